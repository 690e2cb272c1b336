// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. One thumbnail picture of an item: where to load it and its size.
package com.onedrive.sdk.extensions;

public class Thumbnail {

    public String url;
    public Integer width;
    public Integer height;
}
