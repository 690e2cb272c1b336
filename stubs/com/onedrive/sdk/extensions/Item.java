// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. A file or folder of the drive. Its id is its path below the drive's
// root, or "root" for the root itself.
package com.onedrive.sdk.extensions;

import com.google.gson.JsonObject;

import java.util.Calendar;

public class Item {

    public String id;
    public String name;
    public Folder folder;
    public File file;
    public ItemReference parentReference;
    public Calendar createdDateTime;
    public Calendar lastModifiedDateTime;
    public CollectionPage<ThumbnailSet> thumbnails;
    public CollectionPage<Item> children;
    /**
     * In this stub the object starts empty and holds only what LocalDrive adds, not the JSON the
     * service sent.
     */
    private JsonObject mRawObject = new JsonObject();

    /**
     * The item as the service sent it; files carry "@content.downloadUrl".
     */
    public JsonObject getRawObject() {
        return mRawObject;
    }
}
