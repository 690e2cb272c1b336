// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. The thumbnails of an item in one size class.
package com.onedrive.sdk.extensions;

public class ThumbnailSet {

    /**
     * The stub has only the medium size, while the SDK's set also has small and large.
     */
    public Thumbnail medium;
}
