/*
 * An edit text that reports its best guess of soft keyboard visibility to a single
 * KeyboardListener. It reports visible when focus is gained and hidden when focus is lost, when
 * back is released before the input method handles it, and on the Done editor action. Each report
 * is skipped while no listener is set. Every override still passes the event on to the superclass.
 */
package com.alnorex.sphere3.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {

    KeyboardListener listener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Reports visible when focus is gained and hidden when focus is lost.
        if (listener != null) {
            listener.onKeyboardStateChanged(this, focused);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Log.d("devuser", "action = " + event.getAction() + " key pressed = " + event.getKeyCode());
        // Only the release of back counts, so one press reports hidden once rather than on both
        // down and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (listener != null) {
                listener.onKeyboardStateChanged(this, false);
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void onEditorAction(int actionCode) {
        // Other actions, such as Next or Search, report no change.
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            if (listener != null) {
                listener.onKeyboardStateChanged(this, false);
            }
        }
        super.onEditorAction(actionCode);
    }

    /**
     * Setting a listener replaces any earlier one, and null stops the reports.
     */
    public void setOnKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public interface KeyboardListener {
        void onKeyboardStateChanged(CustomEditText editText, boolean isVisible);
    }
}
