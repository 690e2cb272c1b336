// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. A request on one item: read it (with its children and thumbnails
// as expanded), change it, or delete it.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;

public class ItemRequest {

    private final LocalDrive mDrive;
    private final String mId;
    private String mExpand;

    ItemRequest(LocalDrive drive, String id) {
        mDrive = drive;
        mId = id;
    }

    /**
     * @param value e.g. "children(expand=thumbnails),thumbnails"
     */
    public ItemRequest expand(String value) {
        mExpand = value;
        return this;
    }

    /**
     * Reads the item on the calling thread.
     *
     * @throws com.onedrive.sdk.core.ClientException when there is no such item
     */
    public Item get() {
        return mDrive.get(mId, mExpand);
    }

    public void get(ICallback<Item> callback) {
        mDrive.deliver(() -> mDrive.get(mId, mExpand), callback);
    }

    /**
     * Renames (name) and moves (parentReference.id) the item as the changes say.
     */
    public void patch(Item changes, ICallback<Item> callback) {
        mDrive.deliver(() -> mDrive.patch(mId, changes), callback);
    }

    public void update(Item changes, ICallback<Item> callback) {
        patch(changes, callback);
    }

    public void delete(ICallback<Void> callback) {
        mDrive.deliver(() -> mDrive.delete(mId), callback);
    }
}
