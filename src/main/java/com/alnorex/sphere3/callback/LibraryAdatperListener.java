/*
 * Listener for a library list adapter: long clicks and plain clicks both report the tapped
 * LocalDriveFileModel, its view and the current selected-file count, and plain clicks also pass
 * the item's checkbox image.
 */
package com.alnorex.sphere3.callback;

import android.view.View;
import android.widget.ImageView;

import com.alnorex.sphere3.model.library.LocalDriveFileModel;

public interface LibraryAdatperListener {
    void onAdapterLongClickListener(LocalDriveFileModel selectedLocalDriveFileModel, final View view, int fileSelectedCount);

    void onViewClick(LocalDriveFileModel selectedLocalDriveFileModel, final View view, int fileSelectedCount, ImageView checkBox);
}
