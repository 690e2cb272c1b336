// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. Points at an item's parent: its id and its path ("/drive/root:" and
// the folders below the root).
package com.onedrive.sdk.extensions;

public class ItemReference {

    public String id;
    public String path;
}
