// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. An option that the service reads from the query string.
package com.onedrive.sdk.options;

public class QueryOption extends Option {

    public QueryOption(String name, String value) {
        super(name, value);
    }
}
