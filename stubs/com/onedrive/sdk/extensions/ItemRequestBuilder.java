// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. Names one item of the drive and the requests that can be made of
// it, its children, a search below it and an upload session to it.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;

public class ItemRequestBuilder {

    private final LocalDrive mDrive;
    private final String mId;

    ItemRequestBuilder(LocalDrive drive, String id) {
        mDrive = drive;
        mId = id;
    }

    public ItemRequest buildRequest() {
        return new ItemRequest(mDrive, mId);
    }

    /**
     * @param path a path below this item, e.g. "/AVer/a.jpg"
     */
    public ItemRequestBuilder getItemWithPath(String path) {
        return new ItemRequestBuilder(mDrive, LocalDrive.childId(mId, path));
    }

    /**
     * Only create is offered here, unlike the SDK's children request, which can also list an
     * item's children.
     */
    public ChildrenRequestBuilder getChildren() {
        return new ChildrenRequestBuilder();
    }

    public SearchRequestBuilder getSearch(String query) {
        return new SearchRequestBuilder(query);
    }

    /**
     * The descriptor is ignored here, unlike the SDK, which sends it with the session request; in
     * this stub, conflict handling comes only from the options given to the upload.
     */
    public CreateSessionRequestBuilder getCreateSession(ChunkedUploadSessionDescriptor descriptor) {
        return new CreateSessionRequestBuilder();
    }

    /** The children of the item. */
    public class ChildrenRequestBuilder {

        public ChildrenRequest buildRequest() {
            return new ChildrenRequest();
        }
    }

    public class ChildrenRequest {

        /**
         * Makes the new item (a folder when it has a Folder facet) under this one.
         */
        public void create(Item newItem, ICallback<Item> callback) {
            mDrive.deliver(() -> mDrive.create(mId, newItem), callback);
        }
    }

    /** A search below the item. */
    public class SearchRequestBuilder {

        private final String mQuery;

        SearchRequestBuilder(String query) {
            mQuery = query;
        }

        public SearchRequest buildRequest() {
            return new SearchRequest(mQuery);
        }
    }

    public class SearchRequest {

        private final String mQuery;

        SearchRequest(String query) {
            mQuery = query;
        }

        public void get(ICallback<ISearchCollectionPage> callback) {
            mDrive.deliver(() -> mDrive.search(mId, mQuery), callback);
        }
    }

    /** The start of a chunked upload to the item. */
    public class CreateSessionRequestBuilder {

        public CreateSessionRequest buildRequest() {
            return new CreateSessionRequest();
        }
    }

    public class CreateSessionRequest {

        /**
         * Opens the upload session; blocking, so callers run it off the main thread.
         */
        public UploadSession post() {
            return new UploadSession(mDrive, mId);
        }
    }
}
