/*
 * Builds a two-button confirmation dialog: the Builder gathers a title, message, both button
 * labels and a callback, and build hands them to the private constructor, which inflates the
 * layout and fills in the views. The message is required. Each button reports its choice to the
 * current callback, if one is set, and then dismisses the dialog. Setters can change the text or
 * the callback after the dialog is built.
 */
package com.alnorex.sphere3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnorex.sphere3.R;
import com.google.common.base.Strings;

public class YesOrNoDialog extends Dialog {

    private TextView mTitleTxt;
    private TextView mMessageTxt;
    private Button mYesBtn;
    private Button mNoBtn;

    /**
     * Both listeners look this up at click time, so a callback set later replaces the builder's
     * callback for both buttons.
     */
    private Callback mCallback;

    public static class Builder {

        private Context mContext;
        private String mTitle;
        private String mMessage;
        private String mYesBtnText;
        private String mNoBtnText;
        private Callback mCallback;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder message(String message) {
            mMessage = message;
            return this;
        }

        public Builder yesBtnText(String yesBtnText) {
            mYesBtnText = yesBtnText;
            return this;
        }

        public Builder noBtnText(String noBtnText) {
            mNoBtnText = noBtnText;
            return this;
        }

        public Builder callback(Callback callback) {
            mCallback = callback;
            return this;
        }

        /**
         * A null or empty message throws IllegalArgumentException here, before the dialog is
         * created.
         */
        public YesOrNoDialog build() {
            if (Strings.isNullOrEmpty(mMessage)) {
                throw  new IllegalArgumentException("Message should not be empty.");
            } else {
                return new YesOrNoDialog(mContext, mTitle, mMessage, mYesBtnText, mNoBtnText, mCallback);
            }
        }
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    private YesOrNoDialog(Context context, String title, String message,
                          String yesBtnText, String noBtnText, Callback callback) {
        super(context);
        setContentView(R.layout.dialog_yes_or_no);

        mTitleTxt = findViewById(R.id.txt_title);
        mMessageTxt = findViewById(R.id.txt_message);
        mYesBtn = findViewById(R.id.btn_yes);
        mNoBtn = findViewById(R.id.btn_no);

        // A missing title collapses with GONE, so the message sits at the top of the dialog.
        if (Strings.isNullOrEmpty(title)) {
            mTitleTxt.setVisibility(View.GONE);
        } else {
            mTitleTxt.setText(title);
        }

        if (Strings.isNullOrEmpty(message)) {
            throw  new IllegalArgumentException("Message should not be empty.");
        } else {
            mMessageTxt.setText(message);
        }

        // A label left null or empty keeps the layout's default, and each button is checked
        // separately.
        if (!Strings.isNullOrEmpty(yesBtnText)) {
            mYesBtn.setText(yesBtnText);
        }

        if (!Strings.isNullOrEmpty(noBtnText)) {
            mNoBtn.setText(noBtnText);
        }

        mCallback = callback;
        // The callback runs before dismiss, so it executes while the dialog is still open.
        mYesBtn.setOnClickListener(view -> {
            if(mCallback != null) {
                mCallback.onYes();
            }
            dismiss();
        });

        // Only this button fires onNo; closing the dialog any other way, such as with the back
        // key, calls neither callback method.
        mNoBtn.setOnClickListener(view -> {
            if(mCallback != null) {
                mCallback.onNo();
            }
            dismiss();
        });
    }

    public void setTitleText(String text) {
        if (Strings.isNullOrEmpty(text)) {
            mTitleTxt.setVisibility(View.GONE);
        } else {
            mTitleTxt.setText(text);
            // Shown again explicitly because an earlier empty title set the view to GONE.
            mTitleTxt.setVisibility(View.VISIBLE);
        }
    }

    public void setMessageText(String text) {
        if (Strings.isNullOrEmpty(text)) {
            return;
        } else {
            mMessageTxt.setText(text);
        }
    }

    /**
     * Sets the yes button's label; null or empty text leaves the label unchanged.
     */
    public void setOkBtnText(String text) {
        if (Strings.isNullOrEmpty(text)) {
            return;
        } else {
            mYesBtn.setText(text);
        }
    }

    /**
     * Applies the same rule to the no button's label.
     */
    public void setNoBtn(String text) {
        if (Strings.isNullOrEmpty(text)) {
            return;
        } else {
            mNoBtn.setText(text);
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        void onYes();
        void onNo();
    }
}
