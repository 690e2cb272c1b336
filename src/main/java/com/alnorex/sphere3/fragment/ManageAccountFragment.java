/*
 * Shows the manage-account screen: three account rows, each opening a small popup with an edit
 * entry and a log-out entry, anchored under the row that was tapped. onCreateView inflates the
 * layout, and getReferences caches the rows and the dropdown labels. onClick records which row was
 * tapped in mAccountType before displayDropDown builds the popup. Choosing edit swaps
 * EditAccountFragment into the activity's fragment_container, while log out only shows a toast and
 * closes the popup. onActivityCreated retitles the host activity's header and makes its back
 * button return to SettingsFragment.
 */
package com.alnorex.sphere3.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alnorex.sphere3.R;

public class ManageAccountFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Ids stored in mAccountType so later handlers know which of the three rows opened the current
     * menu; the values only need to be distinct.
     */
    private static final int ACCOUNT_ONE_ID = 1;
    private static final int ACCOUNT_TWO_ID = 2;
    private static final int ACCOUNT_THREE_ID = 3;

    /**
     * Labels from the manage_drive_dropdown array. onItemClick compares entries with the literal
     * strings "Edit account" and "Log out", so the array text must match them exactly for a choice
     * to do anything.
     */
    private String[] mDropdownList;
    private int mAccountType;
    private TextView mAccountOne, mAccountTwo, mAccountThree;
    private ListPopupWindow listPopupWindow;
    /**
     * Cached in getReferences. The click handlers cast it to FragmentActivity, so the host must be
     * a FragmentActivity that holds fragment_container.
     */
    private Context mContext;


    //For edit and logout menu implementation...
    private PopupWindow mPopupWindow;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_manage_account, container,false);

        getReferences(view);
        return view;
    }

    private void getReferences(View view) {

        // The fragment is attached while onCreateView runs, so this is non-null here; later
        // callbacks use this cached value for inflation and casts.
        mContext = getContext();

        mAccountOne = view.findViewById(R.id.txt_account_one);
        mAccountTwo = view.findViewById(R.id.txt_account_two);
        mAccountThree = view.findViewById(R.id.txt_account_three);

        mAccountOne.setOnClickListener(this);
        mAccountTwo.setOnClickListener(this);
        mAccountThree.setOnClickListener(this);

        mDropdownList = getResources().getStringArray(R.array.manage_drive_dropdown);

    }

    @Override
    public void onClick(View v) {
        // The three rows share one listener and are told apart by view id. An unknown id matches
        // no case and leaves mAccountType unchanged.
        switch (v.getId()) {
            case R.id.txt_account_one:
                mAccountType = ACCOUNT_ONE_ID;
                displayDropDown(mAccountType,mDropdownList,mAccountOne);
                break;
            case R.id.txt_account_two:
                mAccountType = ACCOUNT_TWO_ID;
                displayDropDown(mAccountType,mDropdownList,mAccountTwo);
                break;
            case R.id.txt_account_three:
                mAccountType = ACCOUNT_THREE_ID;
                displayDropDown(mAccountType,mDropdownList,mAccountThree);
                break;
        }
    }

    /**
     * Builds a fresh PopupWindow from layout_edit_acc_dropdown on every call and anchors it at the
     * tapped row. accType is final so the inner listeners can capture the row that opened this
     * popup.
     */
    private void displayDropDown(final int accType, String[] dropdownItems, View view) {
        // Nothing is shown once the fragment has been detached.
        if (getContext() != null) {

            LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dropDownView = layoutInflater.inflate(R.layout.layout_edit_acc_dropdown,null);
            // Sized to its content; the final true makes the window focusable so it receives key
            // input.
            mPopupWindow = new PopupWindow(dropDownView, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,true);
            // Offsets of 0,0 place it directly below the anchor row, aligned by Gravity.END.
            mPopupWindow.showAsDropDown(view,0,0, Gravity.END);

            dropDownView.findViewById(R.id.txt_edit_acc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text has no space before the id, so the second row shows "account
                    // type2".
                    Toast.makeText(getContext(),"account type" + accType,Toast.LENGTH_SHORT).show();
                    mPopupWindow.dismiss();
                    // Replacing removes this fragment from fragment_container; an empty tag is
                    // passed.
                    EditAccountFragment editAccFragment = new EditAccountFragment();
                    ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container,editAccFragment,"")
                                    .commit();
                }
            });

            dropDownView.findViewById(R.id.txt_logout_acc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same fixed text is shown for every row. Apart from closing the popup,
                    // nothing else happens.
                    Toast.makeText(getContext(),"Log out Acc_one",Toast.LENGTH_SHORT).show();
                    mPopupWindow.dismiss();
                }
            });
        }
    }


    /**
     * Branches first on mAccountType, set in onClick, then on the label at position in
     * mDropdownList. The three branches differ only in the account named in the log-out toast. It
     * expects listPopupWindow to have been shown with this fragment as its item listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mAccountType) {

            case ACCOUNT_ONE_ID:
                // Matching on literal text means a label that differs from both strings falls
                // through and the click does nothing.
                if (mDropdownList[position].equals("Edit account")) {
                    listPopupWindow.dismiss();
                    EditAccountFragment fragment = new EditAccountFragment();
                    ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container,fragment,"")
                            .commit();
                } else if (mDropdownList[position].equals("Log out")) {
                    listPopupWindow.dismiss();
                    Toast.makeText(getContext(),"Log out Acc_one",Toast.LENGTH_SHORT).show();
                }
                break;

            case ACCOUNT_TWO_ID:
                if (mDropdownList[position].equals("Edit account")) {
                    listPopupWindow.dismiss();
                    EditAccountFragment fragment = new EditAccountFragment();
                    ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container,fragment,"")
                            .commit();
                } else if (mDropdownList[position].equals("Log out")) {
                    listPopupWindow.dismiss();
                    Toast.makeText(getContext(),"Log out Acc_two",Toast.LENGTH_SHORT).show();
                }
                break;

            case ACCOUNT_THREE_ID:
                if (mDropdownList[position].equals("Edit account")) {
                    listPopupWindow.dismiss();
                    EditAccountFragment fragment = new EditAccountFragment();
                    ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container,fragment,"")
                            .commit();
                } else if (mDropdownList[position].equals("Log out")) {
                    listPopupWindow.dismiss();
                    Toast.makeText(getContext(),"Log out Acc_three",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title and back button belong to the activity layout, so they are looked up once the
        // activity exists; getActivity is assumed non-null here.
        final TextView txtFragName = getActivity().findViewById(R.id.txt_fragment_name);
        txtFragName.setText(mContext.getString(R.string.manage_acc));

        final Button backBtn = getActivity().findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);

        // Back always goes to SettingsFragment through a replace without addToBackStack, so the
        // system back key does not return to this screen.
        backBtn.setOnClickListener(view -> {
            SettingsFragment fragment = new SettingsFragment();
            ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container,fragment,"")
                    .commit();
        });
    }
}
