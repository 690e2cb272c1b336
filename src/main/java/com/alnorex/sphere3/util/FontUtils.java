/*
 * Applies the app's bundled Open Sans typefaces to text views. The regular and semi-bold faces are
 * loaded from assets on first request and cached in static fields. setCustomFont walks a view tree
 * and gives each TextView the bold or regular face according to its current style. The icon face
 * is returned from its static field as is.
 */
package com.alnorex.sphere3.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtils {

    private static Typeface sNormalFont;
    private static Typeface sBoldFont;
    private static Typeface sIconFont;

    public static Typeface normalFont(Context context){
        if (sNormalFont == null) {
            sNormalFont = Typeface.createFromAsset(context.getAssets(),
                    "font/open_sans_regular.ttf");
        }

        return sNormalFont;
    }

    public static Typeface boldFont(Context context){
        if (sBoldFont == null) {
            sBoldFont = Typeface.createFromAsset(context.getAssets(),
                    "font/open_sans_semi_bold.ttf");
        }

        return sBoldFont;
    }

    public static Typeface iconFont(Context context){
        return sIconFont;
    }

    public static void setCustomIconFont(TextView customFontView) {
        Typeface curFont = customFontView.getTypeface();
        Typeface newFont = FontUtils.iconFont(customFontView.getContext());
        if (curFont != newFont) {
            customFontView.setTypeface(newFont);
        }
    }

    /**
     * Children come back typed as View, so recursion re-enters this Object overload and the
     * instanceof checks pick the branch; other views are ignored.
     */
    public static void setCustomFont(Object objectView) {
        if (objectView instanceof ViewGroup) {
            setCustomFont((ViewGroup) objectView);
        } else if (objectView instanceof TextView) {
            setCustomFont((TextView) objectView);
        }
    }

    private static void setCustomFont(ViewGroup customFontView) {

        int child_count = customFontView.getChildCount();
        for (int i = 0; i < child_count; ++i) {
            setCustomFont(customFontView.getChildAt(i));
        }
    }

    private static void setCustomFont(TextView customFontView) {

        Typeface curFont = customFontView.getTypeface();
        // Identity comparison with the cached faces makes repeat calls on the same view do
        // nothing.
        if (curFont == FontUtils.normalFont(customFontView.getContext()) || curFont == FontUtils.boldFont(customFontView.getContext())) {
            return;
        }

        int style = Typeface.NORMAL;
        if (curFont != null) {
            style = curFont.getStyle();
        }
        // A null current face counts as normal. Passing the old style keeps italic, so BOLD_ITALIC
        // picks the semi-bold face with style 3.
        boolean isBold = (curFont != null && (style & Typeface.BOLD) == Typeface.BOLD);


        if (isBold) {
            customFontView.setTypeface(FontUtils.boldFont(customFontView.getContext()), style);
        } else {
            customFontView.setTypeface(FontUtils.normalFont(customFontView.getContext()), style);
        }
    }


}
