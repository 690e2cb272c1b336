// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. The folder facet of an Item: set on folders, null on files.
package com.onedrive.sdk.extensions;

/**
 * This stub's Folder facet has no childCount, unlike the SDK's, which tells how many children a
 * folder has.
 */
public class Folder {
}
