/*
 * Backs a checkable subject list whose visible rows come from the static
 * EditAccountFragment.mSubjectList, while a private copy taken at construction keeps the full set
 * for filtering. getView ticks each row whose name appears in the user's whitespace-separated
 * subject string and reports it through SelectSubjectCallback. Row clicks and checkbox changes
 * then report select and unselect events the same way. filter rewrites the shared static list in
 * place from the private copy, so the copy must exist before any filtering, and
 * notifyDataSetChanged then redraws from the shared list.
 */
package com.alnorex.sphere3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.callback.SelectSubjectCallback;
import com.alnorex.sphere3.db.user.entity.UserData;
import com.alnorex.sphere3.fragment.EditAccountFragment;

import java.util.ArrayList;
import java.util.Locale;

public class SelectSubjectAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Full unfiltered subject list, copied once in the constructor; filter always rebuilds from
     * it, never from the shared static list that it changes.
     */
    private ArrayList<String> mSubjectList;

    private SelectSubjectCallback selectSubjectCallback;

    private UserData mTeacherInfo;

    public SelectSubjectAdapter(Context mContext, UserData userData, SelectSubjectCallback callback) {
        this.mContext = mContext;
        mSubjectList = new ArrayList<>();
        mSubjectList.addAll(EditAccountFragment.mSubjectList);
        this.selectSubjectCallback = callback;
        this.mTeacherInfo = userData;
    }

    /**
     * Counts the shared static list, not mSubjectList, so the row count follows whatever the last
     * filter left there.
     */
    public int getCount() {
        return EditAccountFragment.mSubjectList.size();
    }

    public Object getItem(int position) {
        return EditAccountFragment.mSubjectList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.layout_subject_item, null);
            holder.mLayout = convertView.findViewById(R.id.layout_subject_item);
            holder.mTxtSubjectName = convertView.findViewById(R.id.subject_name);
            holder.mCheckBox = convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mTxtSubjectName.setText(EditAccountFragment.mSubjectList.get(position));
        // The old listener is removed first so that resetting a recycled checkbox to unchecked
        // does not fire unSelectedSubject for the row's previous subject.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setChecked(false);

        if (mTeacherInfo != null) {
            if (mTeacherInfo.subjectStrList() != null) {
                // Splits on single whitespace characters, so "Math Physics" gives the tokens
                // "Math" and "Physics"; each token is matched exactly, case included, against this
                // row's name.
                String[] subjects = mTeacherInfo.subjectStrList().split("\\s");
                for (String subject : subjects) {
                    if (subject.equals(EditAccountFragment.mSubjectList.get(position))) {
                        holder.mCheckBox.setChecked(true);
                        // selectSubject fires each time a matching row is bound, so scrolling a
                        // row back into view reports the same subject again.
                        selectSubjectCallback.selectSubject(EditAccountFragment.mSubjectList.get(position));
                    }
                }
            }
        }

        // Tapping anywhere on the row toggles the box; the setChecked calls here also trigger the
        // checkbox listener set below.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!holder.mCheckBox.isChecked()) {
                    holder.mCheckBox.setChecked(true);
                    selectSubjectCallback.selectSubject(EditAccountFragment.mSubjectList.get(position));
                } else {
                    holder.mCheckBox.setChecked(false);
                    selectSubjectCallback.unSelectedSubject(EditAccountFragment.mSubjectList.get(position));
                }
            }
        });

        // Registered after the initial setChecked calls above, so binding itself does not reach
        // it; only later changes, from a direct tap or from the row click, do.
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    holder.mCheckBox.setChecked(true);
                    selectSubjectCallback.selectSubject(EditAccountFragment.mSubjectList.get(position));
                } else {
                    holder.mCheckBox.setChecked(false);
                    selectSubjectCallback.unSelectedSubject(EditAccountFragment.mSubjectList.get(position));
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views in the row's tag so that a recycled row skips findViewById.
     */
    public class ViewHolder {
        LinearLayout mLayout;
        TextView mTxtSubjectName;
        CheckBox mCheckBox;


    }

    /**
     * Lower-cases both sides with the default locale, so "math" matches "Mathematics". An empty
     * query restores every subject from the copy. queryText must not be null.
     */
    public void filter(String queryText) {
        String subjectText = queryText.toLowerCase(Locale.getDefault());

        EditAccountFragment.mSubjectList.clear();
        if (subjectText.length() == 0) {
            EditAccountFragment.mSubjectList.addAll(mSubjectList);
        } else {
            for (String subjectName : mSubjectList) {
                if (subjectName.toLowerCase(Locale.getDefault()).contains(subjectText)) {
                    EditAccountFragment.mSubjectList.add(subjectName);
                }
            }
        }
        notifyDataSetChanged();
    }
}
