/*
 * Toolbar actions over a selected list (delete, upload, cancel), plus a query for whether multiple
 * selection is on.
 */
package com.alnorex.sphere3.callback;

import java.util.ArrayList;

public interface UpdateToolbarListener {
    void deleteFile(final ArrayList selectedList);

    void uploadFile(final ArrayList<String> selectedList);

    void cancelFile(final ArrayList selectedList);

    boolean getMultipleSelect();
}
