/*
 * Paired hooks that report a file object as selected or unselected.
 */
package com.alnorex.sphere3.callback;

public interface SelectFileCallback {
    void selectFile(Object file);
    void unSelectFile(Object file);
}
