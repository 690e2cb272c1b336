// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. One page of a collection (an item's children or thumbnails); the
// local drive always gives everything on the first page.
package com.onedrive.sdk.extensions;

import java.util.List;

public class CollectionPage<T> {

    private final List<T> mCurrentPage;

    public CollectionPage(List<T> currentPage) {
        mCurrentPage = currentPage;
    }

    public List<T> getCurrentPage() {
        return mCurrentPage;
    }
}
