/*
 * Paired hooks that report a file object as checked or unchecked.
 */
package com.alnorex.sphere3.callback;

public interface SplitScreenFileCallback {
    void unCheckedFile(Object wifiVideoItem);

    void checkedFile(Object wifiVideoItem);
}
