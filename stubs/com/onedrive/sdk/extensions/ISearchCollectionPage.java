// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. The items a search found.
package com.onedrive.sdk.extensions;

import java.util.List;

public interface ISearchCollectionPage {

    List<Item> getCurrentPage();
}
