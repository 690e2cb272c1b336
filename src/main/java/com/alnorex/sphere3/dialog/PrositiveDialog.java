/*
 * Builds a one-button message dialog: the Builder collects a title, message, button text and
 * callback, and build passes them to the private constructor, which inflates the layout and fills
 * in the views. The message is required, while the title and button text are optional. Pressing
 * the button calls the current callback, if any, and then dismisses the dialog.
 */
package com.alnorex.sphere3.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnorex.sphere3.R;
import com.google.common.base.Strings;

public class PrositiveDialog extends Dialog {

    private TextView mTitleTxt;
    private TextView mMessageTxt;
    private Button mPrositiveBtn;

    /**
     * Read when the button is pressed, not when the listener is attached, so a setCallback call
     * made after building still takes effect.
     */
    private Callback mCallback;

    public static class Builder {

        private Context mContext;
        private String mTitle;
        private String mMessage;
        private String mPrositiveBtnText;
        private Callback mCallback;

        /**
         * Private, so instances come only from builder(context).
         */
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

        public Builder prositiveBtnText(String prositiveBtnText) {
            mPrositiveBtnText = prositiveBtnText;
            return this;
        }

        public Builder callback(Callback callback) {
            mCallback = callback;
            return this;
        }

        public PrositiveDialog build() {
            // Fails before any view is inflated, and an empty string is rejected the same way as
            // null.
            if (Strings.isNullOrEmpty(mMessage)) {
                throw  new IllegalArgumentException("Message should not be empty.");
            } else {
                return new PrositiveDialog(mContext, mTitle, mMessage, mPrositiveBtnText, mCallback);
            }
        }
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    private PrositiveDialog(Context context, String title,
                            String message, String prositiveBtnText, Callback callback) {
        super(context);
        setContentView(R.layout.dialog_positive);

        mTitleTxt = findViewById(R.id.txt_title);
        mMessageTxt = findViewById(R.id.txt_message);
        mPrositiveBtn = findViewById(R.id.btn_positive);

        if (Strings.isNullOrEmpty(title)) {
            // GONE removes the title's space entirely, so a message-only dialog has no blank gap
            // at the top.
            mTitleTxt.setVisibility(View.GONE);
        } else {
            mTitleTxt.setText(title);
        }

        if (Strings.isNullOrEmpty(message)) {
            throw  new IllegalArgumentException("Message should not be empty.");
        } else {
            mMessageTxt.setText(message);
        }

        // With no text given, the button keeps whatever label the layout defines.
        if (!Strings.isNullOrEmpty(prositiveBtnText)) {
            mPrositiveBtn.setText(prositiveBtnText);
        }

        mCallback = callback;
        mPrositiveBtn.setOnClickListener(view -> {
            if(mCallback != null) {
                mCallback.onPrositive();
            }
            dismiss();
        });
    }

    public void setTitleText(String text) {
        if (Strings.isNullOrEmpty(text)) {
            mTitleTxt.setVisibility(View.GONE);
        } else {
            mTitleTxt.setText(text);
            // Visibility is restored explicitly because an earlier empty title, whether set here
            // or in the constructor, leaves the view GONE.
            mTitleTxt.setVisibility(View.VISIBLE);
        }
    }

    public void setMessageText(String text) {
        // Null or empty text is ignored and the previous message stays, so the message can never
        // be blanked.
        if (Strings.isNullOrEmpty(text)) {
            return;
        } else {
            mMessageTxt.setText(text);
        }
    }

    public void setPrositiveBtnText(String text) {
        if (Strings.isNullOrEmpty(text)) {
            return;
        } else {
            mPrositiveBtn.setText(text);
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        void onPrositive();
    }
}
