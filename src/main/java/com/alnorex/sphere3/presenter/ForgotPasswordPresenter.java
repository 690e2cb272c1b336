/*
 * Checks an email typed on the forgot-password screen and sends the view either an error message
 * or null when the address is usable.
 */
package com.alnorex.sphere3.presenter;

import android.content.Context;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.mvx.ForgotPasswordPageMVX;
import com.alnorex.sphere3.pref.AccountSharedPref;
import com.alnorex.sphere3.util.EmailValidationUtil;

public class ForgotPasswordPresenter implements ForgotPasswordPageMVX.ForgotPasswordPresenter {

    private ForgotPasswordPageMVX.ForgotPasswordView mForgotPasswordView;
    private AccountSharedPref mAccountSharedPref;
    private Context mContext;

    public ForgotPasswordPresenter(Context context, ForgotPasswordPageMVX.ForgotPasswordView view) {
        mContext = context;
        mForgotPasswordView = view;
        mAccountSharedPref = AccountSharedPref.instance(mContext);
    }

    @Override
    public void validateEmail(String email) {
        if (!EmailValidationUtil.isValidEmail(email))
            mForgotPasswordView.emailValidationResult(mContext.getString(R.string.email_validation_error));
        else if (!mAccountSharedPref.isUserExists(email))
            mForgotPasswordView.emailValidationResult(mContext.getString(R.string.email_doesnot_exists));
        else {
            mForgotPasswordView.emailValidationResult(null);
        }
    }
}
