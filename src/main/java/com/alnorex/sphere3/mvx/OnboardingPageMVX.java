/*
 * Contract with one skip choice whose outcome the view receives through skipAccountResult, which
 * carries no data.
 */
package com.alnorex.sphere3.mvx;

public interface OnboardingPageMVX {
    interface Presenter {
        void skipAccount(boolean isSkipSelected);
    }

    interface View {
        void skipAccountResult();
    }
}
