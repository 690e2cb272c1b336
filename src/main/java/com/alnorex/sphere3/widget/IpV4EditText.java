/*
 * Combines four inflated EditText boxes into one IPv4 address entry. Each box gets a filter that
 * keeps its text a number from 0 to 255 without a leading zero, and a watcher that moves focus
 * forward at three characters and back when emptied; the first three also move focus on an editor
 * action. getIpString and getIpAddr join the boxes with dots, treating an empty box as 0.
 */
package com.alnorex.sphere3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.alnorex.sphere3.R;
import com.google.common.net.InetAddresses;

import java.net.InetAddress;

public class IpV4EditText extends FrameLayout {
    public static final String TAG = IpV4EditText.class.getSimpleName();

    /**
     * Octet boxes from left to right, looked up by id in the inflated layout.
     */
    private EditText mIP01;
    private EditText mIP02;
    private EditText mIP03;
    private EditText mIP04;

    // 額外指定使用字型
    private int mFontFamilyResID;

    public IpV4EditText(Context context) {
        super(context);
        init(null);
    }

    public IpV4EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * The layout must be inflated into this frame before findViewById, since the boxes exist only
     * after that.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            int[] fontAttr = new int[]{android.R.attr.fontFamily};
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, fontAttr);
            mFontFamilyResID = typedArray.getResourceId(0, 0);
            typedArray.recycle();
        }

        LayoutInflater.from(getContext()).inflate(R.layout.layout_ipv4_edit_text, this);

        mIP01 = findViewById(R.id.ip_1);
        mIP02 = findViewById(R.id.ip_2);
        mIP03 = findViewById(R.id.ip_3);
        mIP04 = findViewById(R.id.ip_4);

        // A zero id means no font was given, so the boxes keep the layout's typeface.
        if (mFontFamilyResID > 0) {
            Typeface typeface = ResourcesCompat.getFont(getContext(), mFontFamilyResID);
            Log.i(TAG, "Use font: " + typeface);
            mIP01.setTypeface(typeface);
            mIP02.setTypeface(typeface);
            mIP03.setTypeface(typeface);
            mIP04.setTypeface(typeface);
        }

        // Each watcher gets its neighbors; the null ends stop focus at the first and last box.
        mIP01.addTextChangedListener(new IpTextWatcher(null, mIP02));
        mIP02.addTextChangedListener(new IpTextWatcher(mIP01, mIP03));
        mIP03.addTextChangedListener(new IpTextWatcher(mIP02, mIP04));
        mIP04.addTextChangedListener(new IpTextWatcher(mIP03, null));

        mIP01.setFilters(new InputFilter[]{new InputFilterMinMax(0, 255)});
        mIP02.setFilters(new InputFilter[]{new InputFilterMinMax(0, 255)});
        mIP03.setFilters(new InputFilter[]{new InputFilterMinMax(0, 255)});
        mIP04.setFilters(new InputFilter[]{new InputFilterMinMax(0, 255)});

        // The fourth box gets no listener, so its editor action keeps the default behavior.
        mIP01.setOnEditorActionListener(new NextActionListener(mIP02));
        mIP02.setOnEditorActionListener(new NextActionListener(mIP03));
        mIP03.setOnEditorActionListener(new NextActionListener(mIP04));
    }

    /**
     * afterTextChanged runs on every edit, deletions included, so backspacing a box empty sends
     * focus to the box on its left.
     */
    private static class IpTextWatcher implements TextWatcher {
        private EditText mPrevEditText;
        private EditText mNextEditText;

        public IpTextWatcher(EditText prevEditText, EditText nextEditText) {
            mPrevEditText = prevEditText;
            mNextEditText = nextEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Three characters is the longest accepted value, e.g. typing 1, 9, 2 jumps to the
            // next box after the 2.
            if (s.length() == 3) {
                if (mNextEditText != null) {
                    mNextEditText.requestFocus();
                }
            } else if (s.length() == 0) {
                if (mPrevEditText != null) {
                    mPrevEditText.requestFocus();
                }
            }
        }
    }

    private static class NextActionListener implements TextView.OnEditorActionListener {
        private EditText mNextEditText;

        public NextActionListener(EditText nextEditText) {
            mNextEditText = nextEditText;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Consumes any editor action, such as the keyboard's next key, and moves to the next
            // box.
            mNextEditText.requestFocus();
            return true;
        }
    }

    private static class InputFilterMinMax implements InputFilter {
        private int mMin;
        private int mMax;

        public InputFilterMinMax(int min, int max) {
            mMin = min;
            mMax = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String oldStr = dest.toString();
            String newStr = source.toString();
            // 先移除被取代的區段,再插入新輸入的文字
            String removedStr = oldStr.substring(0, dstart) + oldStr.substring(dend);
            String resultStr = removedStr.substring(0, dstart) + newStr + removedStr.substring(dstart);

            // For dest 25 with 6 typed at the end, removedStr is 25 and resultStr is 256, which
            // parses but is out of range and falls to the final empty return, rejecting the key.
            try {
                int input = Integer.parseInt(resultStr);
                // An empty removedStr means the whole text was replaced, so a value below mMin
                // becomes mMin. Returning the replaced range leaves the text as it was: typing 1
                // after 0 gives 01 and inserts nothing, and deleting the 2 of 205 would leave 05,
                // so the 2 stays.
                if ((input < mMin) && (removedStr.equals("")))
                    return String.valueOf(mMin);
                else if (resultStr.startsWith("0") && (resultStr.length() > 1))
                    return dest.subSequence(dstart, dend);
                else if (isInRange(mMin, mMax, input))
                    return null;
            } catch (NumberFormatException nfe) {
                // Non-digits and an empty result fail to parse; the empty return drops typed text,
                // while a deletion that empties the box still applies since its replacement is
                // empty anyway.
                return "";
            }
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // Accepts the bounds in either order, inclusive at both ends.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    public InetAddress getIpAddr() {
        String ip_01 = mIP01.getText().toString();
        String ip_02 = mIP02.getText().toString();
        String ip_03 = mIP03.getText().toString();
        String ip_04 = mIP04.getText().toString();
        return InetAddresses.forString(String.format("%1$s.%2$s.%3$s.%4$s",
                com.google.common.base.Strings.isNullOrEmpty(ip_01) ? "0" : ip_01,
                com.google.common.base.Strings.isNullOrEmpty(ip_02) ? "0" : ip_02,
                com.google.common.base.Strings.isNullOrEmpty(ip_03) ? "0" : ip_03,
                com.google.common.base.Strings.isNullOrEmpty(ip_04) ? "0" : ip_04));
    }

    /**
     * Same dotted join as getIpAddr, returned as text without parsing.
     */
    public String getIpString() {
        String ip_01 = mIP01.getText().toString();
        String ip_02 = mIP02.getText().toString();
        String ip_03 = mIP03.getText().toString();
        String ip_04 = mIP04.getText().toString();
        return String.format("%1$s.%2$s.%3$s.%4$s",
                com.google.common.base.Strings.isNullOrEmpty(ip_01) ? "0" : ip_01,
                com.google.common.base.Strings.isNullOrEmpty(ip_02) ? "0" : ip_02,
                com.google.common.base.Strings.isNullOrEmpty(ip_03) ? "0" : ip_03,
                com.google.common.base.Strings.isNullOrEmpty(ip_04) ? "0" : ip_04);
    }
}
