// Stand-in for the OneDrive SDK (com.onedrive.sdk), which no package registry here serves: written
// from the app's callers. A name and value handed along with a request.
package com.onedrive.sdk.options;

public class Option {

    private final String mName;
    private final String mValue;

    public Option(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
