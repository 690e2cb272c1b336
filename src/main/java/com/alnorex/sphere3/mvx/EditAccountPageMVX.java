package com.alnorex.sphere3.mvx;

import com.alnorex.sphere3.util.PasswordStrengthChecker;

/**
 * Contract for the account editing page: the email check answers with an error string, while the
 * password check answers with a PasswordStrengthChecker object.
 */
public interface EditAccountPageMVX {
    interface EditAccountPresenter {
        void validateEmail(String email);

        void validatePassword(String password);

        void logoutFromApp();
    }

    interface EditAccountView {
        void emailValidationResult(String errorMessage);

        void passwordValidationResult(PasswordStrengthChecker isPasswordStrong);
    }
}
