/*
 * A NumberPicker built on a context themed with PickerTheme, which can tint its selection divider.
 * It applies the app font through FontUtils after construction and again after the displayed
 * values change. The tint list comes from the first CustomNumberPicker styleable attribute. On
 * each drawable-state change, the color for the current state replaces the divider drawable by
 * reflection on NumberPicker's private mSelectionDivider field. When that field cannot be reached,
 * tinting is skipped and a warning is logged.
 */
package com.alnorex.sphere3.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.util.FontUtils;

import java.lang.reflect.Field;

public class CustomNumberPicker extends NumberPicker {
    private static final String TAG = "CustomNumberPicker";

    public CustomNumberPicker(@NonNull Context context) {
        // wrappedContext is static so it can run inside the super call. This constructor reads no
        // attributes, so mTint stays null and the divider is never tinted.
        super(wrappedContext(context));
        FontUtils.setCustomFont(CustomNumberPicker.this);
    }

    public CustomNumberPicker(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(wrappedContext(context), attrs);
        init(getContext(), attrs, 0);
        FontUtils.setCustomFont(CustomNumberPicker.this);
    }

    public CustomNumberPicker(@NonNull Context context, @NonNull AttributeSet attrs, int defStyle) {
        super(wrappedContext(context), attrs, defStyle);
        init(getContext(), attrs, defStyle);
        FontUtils.setCustomFont(CustomNumberPicker.this);
    }

    public static Context wrappedContext(@NonNull Context context) {
        return new ContextThemeWrapper(context, R.style.PickerTheme);
    }

    @Override
    public void setDisplayedValues(String[] displayedValues) {
        super.setDisplayedValues(displayedValues);
        // The font is applied again once the superclass has taken the new values.
        FontUtils.setCustomFont(CustomNumberPicker.this);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomNumberPicker, defStyle, 0);

        // Index 0 is the first attribute of the CustomNumberPicker styleable. getColorStateList
        // returns null when that attribute is unset, which leaves tinting off.
        mTint = a.getColorStateList(0);

        a.recycle();
    }

    private ColorStateList mTint;

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (mTint != null) {
            updateTintColor();
        }
    }

    private void updateTintColor() {
        // Picks the color matching the current states, such as pressed or focused. When the list
        // has no match it uses 0, which is transparent.
        int color = mTint.getColorForState(getDrawableState(), 0);
        setDividerTint(this, color);
    }

    static void setDividerTint(@NonNull final NumberPicker picker, final int color) {
        try {
            // An absent field or a refused access is caught below and logged, so the picker keeps
            // its default divider.
            final Field f = NumberPicker.class.getDeclaredField("mSelectionDivider");
            if (null != f) {
                f.setAccessible(true);
                // Replaces the divider drawable with a flat ColorDrawable of the given color.
                f.set(picker, new ColorDrawable(color));
            } else {
                Log.w(TAG, "Could not change picker tint. mSelectionDivider does not exist.");
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Could not change picker tint", e);
        } catch (IllegalAccessException e) {
            Log.w(TAG, "Could not change picker tint", e);
        } catch (NoSuchFieldException e) {
            Log.w(TAG, "Could not change picker tint", e);
        }
    }

     /**
      * Walks the view tree depth first and tints every NumberPicker it finds. A picker is also a
      * ViewGroup, so pickers nested inside pickers are reached too.
      */
     static void tintInternalNumberPicker(@NonNull final View view, @ColorInt int color) {
        if (view instanceof NumberPicker) {
            setDividerTint((NumberPicker) view, color);
        }
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                tintInternalNumberPicker(viewGroup.getChildAt(i), color);
            }
        }
    }


}
