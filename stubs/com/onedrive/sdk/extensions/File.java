// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. The file facet of an Item: set on files, null on folders.
package com.onedrive.sdk.extensions;

public class File {

    public String mimeType;
}
