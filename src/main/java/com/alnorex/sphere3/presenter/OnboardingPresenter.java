/*
 * Handles the onboarding screen's skip action by marking the account as skipped in the sign-in
 * preferences and then notifying the view.
 */
package com.alnorex.sphere3.presenter;

import android.content.Context;

import com.alnorex.sphere3.mvx.OnboardingPageMVX;
import com.alnorex.sphere3.pref.SignInSharedPref;

public class OnboardingPresenter implements OnboardingPageMVX.Presenter {

    private OnboardingPageMVX.View mOnboardingView;
    private Context mContext;
    private SignInSharedPref mSignInSharedPref;

    public OnboardingPresenter(Context context, OnboardingPageMVX.View view) {
        mContext = context;
        mOnboardingView = view;
        mSignInSharedPref = SignInSharedPref.instance(mContext);
    }

    @Override
    public void skipAccount(boolean skipped) {
        // The flag is written before the view callback, so the view's handler already sees the
        // skipped state in preferences.
        mSignInSharedPref.setSkippedAccount(true);
        mOnboardingView.skipAccountResult();
    }
}
