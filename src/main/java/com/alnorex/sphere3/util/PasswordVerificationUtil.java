package com.alnorex.sphere3.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.alnorex.sphere3.R;

public class PasswordVerificationUtil {

    /**
     * The check is a case-sensitive substring match. On a match it shows the password-policy
     * dialog, whose OK button only dismisses it, and returns true. A null password or user name
     * throws NullPointerException.
     */
    public static boolean isPasswordContainsUsername(Context context, String userName, String password) {
        if (password.contains(userName)) {
            Dialog dialog;
            dialog = new Dialog(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogView = inflater.inflate(R.layout.layout_password_policy, null);
            dialog.setContentView(dialogView);
            dialog.show();
            Button positiveButton = dialogView.findViewById(R.id.btn_ok);

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            return true;
        } else {
            return false;
        }
    }
}
