package com.alnorex.sphere3.mvx;

/**
 * Contract with one email check whose result comes back to the view as an error string.
 */
public interface ForgotPasswordPageMVX {
    interface ForgotPasswordPresenter {
        void validateEmail(String email);
    }

    interface ForgotPasswordView {
        void emailValidationResult(String errorMessage);
    }
}
