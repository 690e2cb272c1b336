/*
 * Shows a forgot-password form with one e-mail field. The e-mail is checked by
 * ForgotPasswordPresenter when the field loses focus, when the keyboard closes after typing, and
 * when the send button is pressed. The presenter answers through emailValidationResult, which
 * marks the field red and greys the button on error. The next keystroke clears that error state.
 * The send button opens NewForgotPasswordActivity only while no error is flagged.
 */
package com.alnorex.sphere3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.mvx.ForgotPasswordPageMVX;
import com.alnorex.sphere3.presenter.ForgotPasswordPresenter;
import com.alnorex.sphere3.widget.CustomEditText;

public class ForgotPasswordActivity extends AppCompatActivity implements ForgotPasswordPageMVX.ForgotPasswordView, CustomEditText.KeyboardListener {
    private CustomEditText mForgotPwdEmailEditText;
    private TextView mForgotPwdEmailErrorTextView;
    private Button mSendResetPwdButton;
    private String mEmail;
    /**
     * Set by a failed validation and cleared only by the next text change; a passing result does
     * not clear it.
     */
    private boolean isEmailValidationError;
    /**
     * Set by the first edit and never reset, so every later keyboard close triggers a new check.
     */
    private boolean isTextChanged;

    private ForgotPasswordPresenter mForgotPasswordPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        initViews();
    }

    private void initViews(){
        mForgotPwdEmailEditText=findViewById(R.id.forgot_passowrd_email_editTextView);
        mForgotPwdEmailErrorTextView=findViewById(R.id.forgot_passowrd_email_error_textView);
        mSendResetPwdButton=findViewById(R.id.send_reset_password_button);
        ImageView backBtn=findViewById(R.id.back_chevron);

        mForgotPwdEmailEditText.setOnKeyboardListener(this);

        mForgotPasswordPresenter=new ForgotPasswordPresenter(this,this);

        mForgotPwdEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first keystroke after an error restores the normal background and hides the
                // message.
                if(isEmailValidationError){
                    mForgotPwdEmailEditText.setBackground(getResources().getDrawable(R.drawable.rectangle_background));
                    isEmailValidationError=false;
                    mForgotPwdEmailErrorTextView.setVisibility(View.GONE);
                }
                mEmail=s.toString();
                isTextChanged=true;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mForgotPwdEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks the e-mail whenever the field loses focus.
                if(!hasFocus){
                    mForgotPasswordPresenter.validateEmail(mEmail);
                }

            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before leaving, so it does not stay open over the previous
                // screen.
                hideSoftKeyBoard();
                onBackPressed();
            }
        });
        // There is no mail service: an e-mail that passes the check opens the app's own reset screen.
        mSendResetPwdButton.setOnClickListener(v -> {
            // The flag read next reflects this check only if the presenter calls
            // emailValidationResult before validateEmail returns.
            mForgotPasswordPresenter.validateEmail(mEmail);
            if (!isEmailValidationError) {
                startActivity(new Intent(this, NewForgotPasswordActivity.class));
            }
        });
    }

    @Override
    public void emailValidationResult(String errorMsg) {
        if(errorMsg!=null){
            disableCreateAccountButton();
            mForgotPwdEmailEditText.setBackground(getResources().getDrawable(R.drawable.rectangle_red_background));
            isEmailValidationError=true;
            mForgotPwdEmailErrorTextView.setText(errorMsg);
            mForgotPwdEmailErrorTextView.setVisibility(View.VISIBLE);
        }else{
            enabledCreateAccountButton();
        }
    }

    @Override
    public void onKeyboardStateChanged(CustomEditText thisEditText, boolean isOpen) {
        // A keyboard close triggers a check only after the text has been edited at least once.
        if(!isOpen && isTextChanged){
            if(thisEditText.getId()==R.id.forgot_passowrd_email_editTextView){
                mForgotPasswordPresenter.validateEmail(mEmail);
            }
        }
    }

    /**
     * Changes only the background and text colour; the button is never disabled, so taps still
     * reach its listener, which checks again.
     */
    private void enabledCreateAccountButton(){
        mSendResetPwdButton.setBackground(getResources().getDrawable(R.drawable.selector_btn_solid));
        mSendResetPwdButton.setTextColor(getResources().getColor(R.color.button_enabled_text_color));
    }

    private void disableCreateAccountButton(){
        mSendResetPwdButton.setBackground(getResources().getDrawable(R.drawable.background_btn_disable_solid));
        mSendResetPwdButton.setTextColor(getResources().getColor(R.color.background_op_50));
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * hide SoftKeyboard
     */
    private void hideSoftKeyBoard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // There may be no focused view or no window token, so each is checked before hiding.
        if (manager != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    0);
        }
    }
}
