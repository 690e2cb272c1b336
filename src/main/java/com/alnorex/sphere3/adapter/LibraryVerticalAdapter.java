/*
 * Outer RecyclerView adapter in which each row is one library section: a title, a nested list of
 * that section's items and a show-all button. The state given at construction chooses the row type
 * for every row: a horizontal row backed by LibraryHorizontalAdapter, or a vertical row backed by
 * LibraryListviewAdapter. Binding a row first sorts the section's item list in place, using the
 * sort option read from LibrarySharedPref. It then builds a new child adapter over that list and
 * passes on the folder callbacks and listener. The show-all button writes the orientation into the
 * shared AppConstant.GRIDTOLISTORIENTATION and then hands the whole section to FolderCallback.
 */
package com.alnorex.sphere3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.DialogFolderCallback;
import com.alnorex.sphere3.callback.FolderCallback;
import com.alnorex.sphere3.callback.LibraryAdatperListener;
import com.alnorex.sphere3.constant.AppConstant;
import com.alnorex.sphere3.model.library.GoogleDriveFileModel;
import com.alnorex.sphere3.model.library.LibraryCameraModel;
import com.alnorex.sphere3.model.library.LocalDriveFileModel;
import com.alnorex.sphere3.model.microsoft.OneDriveModel;
import com.alnorex.sphere3.pref.LibrarySharedPref;

import java.util.ArrayList;
import java.util.Collections;

public class LibraryVerticalAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Holds the sections by reference, so refresh and sortList change the caller's list and its
     * nested item lists directly.
     */
    private ArrayList<LibraryCameraModel> mLibraryList;
    private ArrayList<LibraryCameraModel> mCopyLibraryList;
    private ArrayList<Object> mContentList;
    private FolderCallback mFolderCallback;
    private DialogFolderCallback mDialogFolderCallback;
    private LibraryAdatperListener listener;
    /**
     * Holds either AppConstant.HORIZONTAL_LIST or AppConstant.VERTICAL_LIST. It decides both which
     * holder onCreateViewHolder builds and which display method onBindViewHolder calls, so the two
     * always agree on the row type.
     */
    private int mState;

    private boolean isAlphabeticallySort = false;

    public LibraryVerticalAdapter(Context mContext, ArrayList<LibraryCameraModel> mLibraryList, int state,
                                  FolderCallback mFolderCallback, DialogFolderCallback mDialogFolderCallback,
                                  LibraryAdatperListener listener) {
        this.mContext = mContext;
        this.mLibraryList = mLibraryList;
        mCopyLibraryList = new ArrayList<>();
        this.mCopyLibraryList.addAll(this.mLibraryList);
        this.mContentList = new ArrayList<>();
        this.mState = state;
        this.mFolderCallback = mFolderCallback;
        this.mDialogFolderCallback = mDialogFolderCallback;
        this.listener = listener;
    }

    /**
     * Clears and refills the list passed to the constructor instead of replacing it, so the
     * caller's list ends up with the same content; every row is then redrawn.
     */
    public void refresh(ArrayList<LibraryCameraModel> list) {
        mLibraryList.clear();
        mLibraryList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row uses the same layout, chosen once by mState and not per position.
        if (mState == AppConstant.HORIZONTAL_LIST) {  // Horizontal view
            final View view = LayoutInflater.from(mContext).inflate(R.layout.layout_horizontal_item, viewGroup, false);
            return new HorizontalViewHolder(view);
        } else if (mState == AppConstant.VERTICAL_LIST) {   // vertical view
            final View view = LayoutInflater.from(mContext).inflate(R.layout.layout_vertical_item, viewGroup, false);
            return new ListViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Rows with an empty camera list are bound too, so a recycled holder does not keep
        // whatever it showed before.
        if (mState == AppConstant.HORIZONTAL_LIST) {
            if (mLibraryList != null && mLibraryList.size() > 0) {
                if (mLibraryList.get(i).getmCameraList() != null) {
                    displayHorizontalAdapter(viewHolder, i);
                }
            }
        } else if (mState == AppConstant.VERTICAL_LIST) {
            if (mLibraryList != null && mLibraryList.size() > 0) {
                if (mLibraryList.get(i).getmCameraList() != null) {
                    displayverticalAdapter(viewHolder, i);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mLibraryList.size();
    }

    public class HorizontalViewHolder extends RecyclerView.ViewHolder {
        private TextView mLibraryTitle;
        private RecyclerView mHorizontalList;
        private Button showAll;

        HorizontalViewHolder(final View view) {
            super(view);

            mLibraryTitle = view.findViewById(R.id.title);
            mHorizontalList = view.findViewById(R.id.horizontal_recycleview);
            showAll = view.findViewById(R.id.btn_show_all);
        }

    }

    public class ListViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView mVerticalList;
        private TextView mListTitle;
        private Button showAll;
        private View view;

        ListViewHolder(View view) {
            super(view);
            mVerticalList = view.findViewById(R.id.vertical_recyclerview);
            mListTitle = (TextView) view.findViewById(R.id.txt_listview_title);
            showAll = view.findViewById(R.id.btn_show_all);
        }

    }

    /**
     * Binds one vertical section: its title, its sorted nested list and its show-all button. Each
     * call builds a fresh LinearLayoutManager and LibraryListviewAdapter, so the nested list
     * starts again from its first item whenever the row is rebound.
     */
    private void displayverticalAdapter(RecyclerView.ViewHolder viewHolder, int i) {
        ListViewHolder list = (ListViewHolder) viewHolder;
        list.mListTitle.setText(mLibraryList.get(i).getLibraryTitle());
        ArrayList<Object> mobject = mLibraryList.get(i).getmCameraList();

        // Sorting runs before the child adapter is created and reorders the section's own list, so
        // the child adapter and the show-all callback both see the sorted order.
        sortList(mobject);

        list.mVerticalList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        LibraryListviewAdapter libraryListviewAdapter = new LibraryListviewAdapter(mContext, mobject, true, mFolderCallback, mDialogFolderCallback);
        list.mVerticalList.setAdapter(libraryListviewAdapter);

        libraryListviewAdapter.setListener(listener);
        String quickAccessTitle = mContext.getString(R.string.library_quick_access);

        if (mLibraryList.get(i).getLibraryTitle().equals(quickAccessTitle)) {
            list.showAll.setVisibility(View.GONE);

        }

        // Taken together, the two checks show the button only when the section holds more than
        // four items and its title is not the quick-access title. For example, 5 items in any
        // other section show it, while 4 items, or a quick-access section of 10, hide it. Each
        // branch sets visibility explicitly, so a recycled holder does not keep the previous row's
        // state.
        if (mLibraryList.get(i).getmCameraList().size() > 4) {
            list.showAll.setVisibility(View.VISIBLE);
            if (mLibraryList.get(i).getLibraryTitle().equals(quickAccessTitle)) {
                list.showAll.setVisibility(View.GONE);
            }

        } else {
            list.showAll.setVisibility(View.GONE);
        }

        // The listener captures the bind position i and reads the section again at click time, so
        // it passes the list in its current sorted order.
        list.showAll.setOnClickListener(v -> {
            // The orientation is stored in a static field shared across the app before the
            // callback runs, and the same value is also passed as an argument.
            AppConstant.GRIDTOLISTORIENTATION = AppConstant.VERTICAL_LIST;
            mFolderCallback.showFolderDataForAllDrives(mLibraryList.get(i).getLibraryTitle(), mLibraryList.get(i).getmCameraList(), mLibraryList.get(i).getContentType(), AppConstant.GRIDTOLISTORIENTATION, null);
        });
    }

    /**
     * Binds one horizontal section the same way as displayverticalAdapter, but also passes the row
     * position and the section's content type to the child adapter.
     */
    private void displayHorizontalAdapter(RecyclerView.ViewHolder viewHolder, int i) {

        HorizontalViewHolder list = (HorizontalViewHolder) viewHolder;
        list.mLibraryTitle.setText(mLibraryList.get(i).getLibraryTitle());
        ArrayList<Object> mobject = mLibraryList.get(i).getmCameraList();

        sortList(mobject);
        LibraryHorizontalAdapter libraryHorizontalAdapter = new LibraryHorizontalAdapter(mContext, mobject, i, mLibraryList.get(i).getContentType(), true,
                mFolderCallback, mDialogFolderCallback);

        list.mHorizontalList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        list.mHorizontalList.setAdapter(libraryHorizontalAdapter);

        libraryHorizontalAdapter.setListener(listener);

        String quickAccessTitle = mContext.getString(R.string.library_quick_access);

        if (mLibraryList.get(i).getLibraryTitle().equals(quickAccessTitle)) {
            list.showAll.setVisibility(View.GONE);

        }

        if (mLibraryList.get(i).getmCameraList().size() > 4) {
            list.showAll.setVisibility(View.VISIBLE);
            if (mLibraryList.get(i).getLibraryTitle().equals(quickAccessTitle)) {
                list.showAll.setVisibility(View.GONE);
            }

        } else {
            list.showAll.setVisibility(View.GONE);

        }

        // Same as the vertical case, except that HORIZONTAL_LIST is what both the static field and
        // the callback receive.
        list.showAll.setOnClickListener(v -> {
            AppConstant.GRIDTOLISTORIENTATION = AppConstant.HORIZONTAL_LIST;
            mFolderCallback.showFolderDataForAllDrives(mLibraryList.get(i).getLibraryTitle(), mLibraryList.get(i).getmCameraList(), mLibraryList.get(i).getContentType(), AppConstant.GRIDTOLISTORIENTATION, null);
        });

    }

    /**
     * Sorts a section's items in place. The sort option is read from LibrarySharedPref on every
     * call and stored in isAlphabeticallySort, so a changed preference takes effect at the next
     * bind. Null lists and lists with fewer than two items are left untouched.
     */
    private void sortList(ArrayList<Object> objArrayList) {
        isAlphabeticallySort = LibrarySharedPref.instance(mContext).getSelectedSotOption();
        if (objArrayList != null && objArrayList.size() >= 2) {
            if (isAlphabeticallySort) {
                // Alphabetical mode compares each model type's display name ignoring case, so
                // "beta" and "Alpha" sort as Alpha, beta. The comparator takes the type from o1
                // and casts o2 to that same type, so it expects every item in one section to be of
                // one model type.
                Collections.sort(objArrayList, (o1, o2) -> {
                    if (o1 instanceof LocalDriveFileModel) {
                        return ((LocalDriveFileModel) o1).getCameraName().compareToIgnoreCase(((LocalDriveFileModel) o2).getCameraName());
                    } else if (o1 instanceof OneDriveModel) {
                        return ((OneDriveModel) o1).getName().compareToIgnoreCase(((OneDriveModel) o2).getName());
                    } else if (o1 instanceof GoogleDriveFileModel) {
                        return ((GoogleDriveFileModel) o1).getFileName().compareToIgnoreCase(((GoogleDriveFileModel) o2).getFileName());
                    }

                    // Items of any other type compare equal, and Collections.sort is stable, so
                    // they keep their relative order.
                    return 0;
                });
            } else {
                // Date mode puts newer items first by comparing o2 against o1. Local and OneDrive
                // items use their modified time, and Google Drive items use their created time.
                Collections.sort(objArrayList, (o1, o2) -> {
                    if (o1 instanceof LocalDriveFileModel) {
                        // An item without a time sorts before any item that has one. For example,
                        // times t1 earlier than t2 plus one missing time sort as: missing, t2, t1.
                        if (((LocalDriveFileModel) o1).getModifiedDateAndTime() == null) {
                            return ((LocalDriveFileModel) o2).getModifiedDateAndTime() == null ? 0 : -1;
                        }
                        if (((LocalDriveFileModel) o2).getModifiedDateAndTime() == null) {
                            return 1;
                        }
                        return ((LocalDriveFileModel) o2).getModifiedDateAndTime().compareTo(((LocalDriveFileModel) o1).getModifiedDateAndTime());
                    } else if (o1 instanceof OneDriveModel) {
                        if (((OneDriveModel) o1).getModifiedDateTime() == null) {
                            return ((OneDriveModel) o2).getModifiedDateTime() == null ? 0 : -1;
                        }
                        if (((OneDriveModel) o2).getModifiedDateTime() == null) {
                            return 1;
                        }
                        return ((OneDriveModel) o2).getModifiedDateTime().compareTo(((OneDriveModel) o1).getModifiedDateTime());
                    } else if (o1 instanceof GoogleDriveFileModel) {
                        if (((GoogleDriveFileModel) o1).getCreatedDateAndTime() == null) {
                            return ((GoogleDriveFileModel) o2).getCreatedDateAndTime() == null ? 0 : -1;
                        }
                        if (((GoogleDriveFileModel) o2).getCreatedDateAndTime() == null) {
                            return 1;
                        }
                        return ((GoogleDriveFileModel) o2).getCreatedDateAndTime().compareTo(((GoogleDriveFileModel) o1).getCreatedDateAndTime());
                    }

                    return 0;
                });
            }
        }
    }

    public void setSortingOrder(boolean isAlphabeticallySort) {
        this.isAlphabeticallySort = isAlphabeticallySort;
    }
}
