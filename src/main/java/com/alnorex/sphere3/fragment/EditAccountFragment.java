/*
 * Shows the signed-in user's account details and lets them change their email or password, save
 * teacher details (school, role and subjects), log out, or delete their profile. onCreateView
 * looks up every view once, fills it from the stored credentials and database, then wires
 * listeners that all route back into this fragment. Typed email and password text goes to
 * EditAccountPresenter, which reports back through emailValidationResult and
 * passwordValidationResult. Those callbacks set boolean flags that the Update and Save click
 * handlers check before writing through the database DAO. Subject choice uses a searchable dialog
 * whose adapter reports picks through SelectSubjectCallback into mSelectedSubjectList.
 */
package com.alnorex.sphere3.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.activity.NewForgotPasswordActivity;
import com.alnorex.sphere3.adapter.SelectSubjectAdapter;
import com.alnorex.sphere3.callback.SelectSubjectCallback;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.db.user.entity.UserData;
import com.alnorex.sphere3.model.UserCredentials;
import com.alnorex.sphere3.mvx.EditAccountPageMVX;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.presenter.EditAccountPresenter;
import com.alnorex.sphere3.util.PasswordStrengthChecker;
import com.alnorex.sphere3.util.PasswordVerificationUtil;
import com.alnorex.sphere3.widget.CustomEditText;
import com.alnorex.sphere3.widget.RoundedHorizontalProgressBar;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The fragment acts as the listener for clicks, popup item picks, presenter results, keyboard
 * focus changes, search text and subject selection, so each handler below can read and change the
 * same fields directly.
 */
public class EditAccountFragment extends Fragment  implements View.OnClickListener, AdapterView.OnItemClickListener, EditAccountPageMVX.EditAccountView, CustomEditText.KeyboardListener, SearchView.OnQueryTextListener, SelectSubjectCallback{

    /**
     * Stored in mDropDownType when a picker opens, so onItemClick knows which list the tapped
     * position belongs to.
     */
    private static final int TEACHER_OF_ID = 1;
    private static final int SUBJECT_OF_ID = 2;
    public TextView mTxtTeacherOf, mTxtSubject;
    private EditText mEditTxtPassword, mEditTxtUpdateCurrentPass, mEdittxtSaveCurrentPassword,  mEditTxtSchoolLocation, mEditTxtSchoolName;
    private TextView mTxtChangeEmail, mTxtEmail, mTxtUserName, mTxtPasswordError, mTxtPasswordStrength,
            mTxtPasswordInstruction, mTxtEmailError, mTxtForgotPassword, mTxtChangePassword, mTxtDeleteProfile;
    private Button mBtnUpdateEmail, mBtnSavePassword, mBtnLogOut, mBtnSaveTeacherInfo;
    private LinearLayout mLayoutUpdateEmail, mLayoutSavePassword, mLayoutNewPassword, mLayoutPassword;
    private ImageView mBtnShowUpdateCurrentPass, mBtnShowSaveNewPass, mBtnShowSaveCurrentPass;
    private CustomEditText mEditTxtUpdateEmail, mEditTxtSaveNewPassword;
    private RoundedHorizontalProgressBar mPasswordStrengthIndicator;
    private LinearLayout mLayoutPasswordInstructions;

    private Context mContext;

    private SignInSharedPref mSignInSharedPref = null;
    private UserCredentials mUserCredentials;
    private EditAccountPresenter editAccountPresenter;

    /**
     * The email flags are reset on every keystroke in the new-email field, and
     * isEmailValidationSuccess becomes true only after the presenter reports no error; it is what
     * lets the Update email button act.
     */
    private boolean isValidEmail = true;
    private boolean isEmailValidationSuccess;
    private boolean isTextChanged;
    private boolean isEmailValidationError;
    /**
     * isPasswordValidationSuccess mirrors the latest password strength result and gates the Save
     * password handler; isTextChanged lets a focus loss trigger email validation.
     */
    private boolean isPasswordValidationSuccess;
    private boolean isPasswordEmpty;
    private boolean isValidPassword;

    private String mEmail, mPassword;
    private Dialog mSearchDialog;
    private SelectSubjectAdapter adapter;
    /**
     * Subjects ticked in the subject dialog. It is seeded from the stored teacher row, grown and
     * shrunk by selectSubject and unSelectedSubject, and cleared when the dialog's Done or Close
     * button is pressed.
     */
    private ArrayList<String> mSelectedSubjectList;
    private ListPopupWindow listPopupWindow;
    private int mDropDownType;
    /**
     * Rebuilt from the subject_list string array each time the subject dialog opens.
     */
    public static  ArrayList<String> mSubjectList;
    private String[] mTeacherOfList;
    private UserData mTeacherInfo;

    public EditAccountFragment() {}

    /**
     * The presenter is created here, before any view exists, with this fragment as its callback
     * target; the later view code assumes mContext, the sign-in prefs and the presenter are
     * already set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        mSignInSharedPref = SignInSharedPref.instance(mContext);
        editAccountPresenter = new EditAccountPresenter(mContext,this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView =  inflater.inflate(
                R.layout.fragment_edit_account, container, false);
        // Changes the host activity's window so the soft keyboard pans the content instead of
        // resizing it, which keeps the lower password fields visible while typing.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
        getReferences(rootView);
        return rootView;
    }

    /**
     * Besides finding views, this fills them with user data and installs listeners, so the lookups
     * must come first: getUserLoggedInData and setClickListener both write to these fields.
     */
    private void getReferences(View rootView) {
        mTxtTeacherOf = rootView.findViewById(R.id.txt_teacher_of);
        mTxtSubject = rootView.findViewById(R.id.txt_subject_list);
        mBtnLogOut = rootView.findViewById(R.id.btn_log_out);
        mTxtChangeEmail = rootView.findViewById(R.id.txt_change_email);
        mTxtChangePassword = rootView.findViewById(R.id.txt_change_password);
        mTxtDeleteProfile = rootView.findViewById(R.id.txt_delete_your_profile);
        mLayoutUpdateEmail = rootView.findViewById(R.id.layout_change_email);
        mLayoutSavePassword = rootView.findViewById(R.id.layout_save_password);
        mTxtForgotPassword = mLayoutSavePassword.findViewById(R.id.txt_forgot_password);
        mLayoutNewPassword = rootView.findViewById(R.id.layout_new_password);
        mLayoutPassword = rootView.findViewById(R.id.layout_password);
        mTxtEmailError = rootView.findViewById(R.id.txt_email_error);
        mTxtPasswordError = rootView.findViewById(R.id.txt_password_error);
        mPasswordStrengthIndicator = rootView.findViewById(R.id.password_strength_indicator);
        mLayoutPasswordInstructions = rootView.findViewById(R.id.linearLayout_password_instructions);
        mTxtPasswordInstruction = rootView.findViewById(R.id.sign_up_password_instruction_text);
        mTxtPasswordStrength = rootView.findViewById(R.id.sign_up_password_strength_text);
        mBtnUpdateEmail = rootView.findViewById(R.id.btn_update_email);
        mBtnSavePassword = rootView.findViewById(R.id.btn_save_password);
        mBtnSaveTeacherInfo = rootView.findViewById(R.id.btn_save_teacher_info);
        mBtnShowUpdateCurrentPass = rootView.findViewById(R.id.btn_show_update_current_password);
        mBtnShowSaveNewPass = rootView.findViewById(R.id.btn_save_show_new_password);
        mBtnShowSaveCurrentPass = rootView.findViewById(R.id.btn_save_show_current_pass);
        mTxtUserName = rootView.findViewById(R.id.txt_username);
        mTxtEmail = rootView.findViewById(R.id.txt_email);
        mEditTxtPassword = rootView.findViewById(R.id.txt_password);
        mEditTxtUpdateEmail = rootView.findViewById(R.id.edittxt_update_new_email);
        mEditTxtUpdateCurrentPass = rootView.findViewById(R.id.edittxt_update_current_password);
        mEditTxtSaveNewPassword = rootView.findViewById(R.id.edittxt_save_new_password);
        mEdittxtSaveCurrentPassword = rootView.findViewById(R.id.edittxt_save_current_pass);
        mEditTxtSchoolLocation = rootView.findViewById(R.id.editTxt_school_location);
        mEditTxtSchoolName = rootView.findViewById(R.id.edittxt_school_name);
        // Registering the keyboard listener is what makes onKeyboardStateChanged fire when these
        // two custom fields gain or lose focus.
        mEditTxtUpdateEmail.setOnKeyboardListener(this);
        mEditTxtSaveNewPassword.setOnKeyboardListener(this);
        // Must be created before getUserLoggedInData, which appends the stored subjects to it.
        mSelectedSubjectList = new ArrayList<>();

        mTeacherOfList = getResources().getStringArray(R.array.teacher_of_list);
        mSubjectList = new ArrayList<>();

        // A guest sees the log-out button relabelled as login, with no delete link and no
        // teacher-info save button; a signed-in user gets their data filled in and the
        // change-password link shown.
        if (mSignInSharedPref.isSignedIn()) {
            getUserLoggedInData();
            mTxtChangePassword.setVisibility(View.VISIBLE);
        }
        else {
            mBtnLogOut.setText(getString(R.string.login_button_text));
            mTxtDeleteProfile.setVisibility(View.GONE);
            mBtnSaveTeacherInfo.setVisibility(View.GONE);
        }

        setClickListener();
    }

    /**
     * Only appends, so calling it twice without clearing would list every subject twice;
     * displaySubjectList clears the list first for that reason.
     */
    private void setSubjects() {
            String[] subjectList = getResources().getStringArray(R.array.subject_list);
            for (String s : subjectList){
                mSubjectList.add(s);
            }
    }

    /**
     * Reads the signed-in credentials, fills the name, email and password fields, then loads the
     * teacher row and copies its fields into the form.
     */
    private void getUserLoggedInData() {
        mUserCredentials = mSignInSharedPref.getCurrentlySignedInCredentials();
        if (mUserCredentials != null) {
            mTxtUserName.setText(mUserCredentials.getUserName());
            mTxtEmail.setText(mUserCredentials.getEmail());
            mEditTxtPassword.setText(mUserCredentials.getPassword());
        }

        if(mUserCredentials != null) {
            // Any login type other than "localLogin" hides the password row and the change-email
            // and delete links, and disables change-email, so those accounts can only edit teacher
            // details.
            if(!mUserCredentials.getLoginType().equals("localLogin")) {
                mLayoutPassword.setVisibility(View.GONE);
                mTxtChangeEmail.setVisibility(View.GONE);
                mTxtDeleteProfile.setVisibility(View.GONE);
                mTxtChangeEmail.setEnabled(false);
            }
        }


        mTeacherInfo = getTeacherInfo();
        if (mTeacherInfo != null) {
            if(mTeacherInfo.subjectStrList() != null){
                // Stored subjects are one space-separated string, so splitting on whitespace
                // recovers the list; for example "Math Science " gives ["Math", "Science"],
                // because String.split drops trailing empty strings.
                String[] mSelectedSubjects =  mTeacherInfo.subjectStrList().split("\\s");
                for(String sub: mSelectedSubjects){
                    mSelectedSubjectList.add(sub);
                }
            }

            mEditTxtSchoolName.setText(mTeacherInfo.schoolName());
            mEditTxtSchoolLocation.setText(mTeacherInfo.schoolLocation());
            mTxtTeacherOf.setText(mTeacherInfo.teacherOf());
            mTxtSubject.setText(mTeacherInfo.subjectStrList());

        }

    }

    /**
     * Looks up the teacher row by the current email and login type, running the DAO query on the
     * calling thread; without credentials it returns null, which callers treat as no saved info.
     */
    private UserData getTeacherInfo(){
        if(mUserCredentials != null) {

            return AVerDatabase.instance(mContext)
                    .userDataDao()
                    .getTeacherInfo(mUserCredentials.getEmail(),
                            mUserCredentials.getLoginType());
        }
        return null;
    }

    /**
     * Every clickable view shares onClick, which tells them apart by view id.
     */
    private void setClickListener() {
        mTxtTeacherOf.setOnClickListener(this);
        mTxtSubject.setOnClickListener(this);
        mTxtChangeEmail.setOnClickListener(this);
        mTxtChangePassword.setOnClickListener(this);
        mTxtDeleteProfile.setOnClickListener(this);
        mBtnShowSaveCurrentPass.setOnClickListener(this);
        mBtnShowSaveNewPass.setOnClickListener(this);
        mBtnShowUpdateCurrentPass.setOnClickListener(this);
        mBtnSavePassword.setOnClickListener(this);
        mBtnUpdateEmail.setOnClickListener(this);
        mBtnSaveTeacherInfo.setOnClickListener(this);
        mBtnLogOut.setOnClickListener(this);
        mTxtForgotPassword.setOnClickListener(this);

        mEditTxtUpdateEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // After a failed validation, the first edit restores the normal background and
                // hides the error text, so the red state lasts only until the user starts
                // correcting.
                if (isEmailValidationError) {
                    mEditTxtUpdateEmail.setBackground(getResources().getDrawable(R.drawable.selector_edit_text));
                    isEmailValidationError = false;
                    mTxtEmailError.setVisibility(View.GONE);
                }
                // Any edit invalidates an earlier result, so the Update button stays blocked until
                // the presenter validates the new text, which happens when the field loses focus.
                mEmail = s.toString();
                isTextChanged = true;
                isValidEmail = false;
                isEmailValidationSuccess = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEditTxtSaveNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The strength bar and hints appear as soon as the new-password text changes, even
                // when the text is cleared.
                mPasswordStrengthIndicator.setVisibility(View.VISIBLE);
                mTxtPasswordInstruction.setVisibility(View.VISIBLE);
                mTxtPasswordStrength.setVisibility(View.VISIBLE);
                mLayoutPasswordInstructions.setVisibility(View.VISIBLE);

                mPassword = s.toString();
                isTextChanged = true;
                isValidPassword = false;

                if (!mPassword.isEmpty() && isPasswordEmpty) {
                    isPasswordEmpty = false;
                }

                // Empty text resets the bar to zero with a transparent fill without calling the
                // presenter; any non-empty text is validated on each keystroke.
                if(mPassword.isEmpty()) {
                    mPasswordStrengthIndicator.setProgressColors(R.color.password_strength_indicator_background,
                            Color.TRANSPARENT);
                    mPasswordStrengthIndicator.setProgress(0);
                } else {
                    editAccountPresenter.validatePassword(mPassword);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sets the activity toolbar title and shows its back button, which swaps this fragment for a
     * new SettingsFragment in fragment_container; these views belong to the activity layout, so
     * this runs once the activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TextView pageName = getActivity().findViewById(R.id.txt_fragment_name);
        pageName.setText(getContext().getString(R.string.edit_acc));

        Button backBtn = getActivity().findViewById(R.id.btn_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener((View v) -> {
            Fragment settingsFragment = new SettingsFragment();
            ((FragmentActivity) mContext).getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, settingsFragment)
                    .commit();
        });
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; ids not listed fall through and do nothing.
        switch (v.getId()) {

            case R.id.btn_log_out:
                editAccountPresenter.logoutFromApp();

                break;

            case R.id.btn_save_password:
                // The normalised copies are used only for the emptiness and username checks; for
                // example "  My Pass 1" becomes "mypass1". The password actually stored is read
                // again, untouched, in updatePassword.
                String password  =  Objects.requireNonNull(mEditTxtSaveNewPassword.getText()).toString()
                                            .replaceAll("\\s+", "").trim().toLowerCase();
                String username  =  Objects.requireNonNull(mTxtUserName.getText()).toString()
                                            .replaceAll("\\s+", "").trim().toLowerCase();

                // Checks run in order: an empty new password shows a toast, a password that failed
                // strength validation returns silently, a password that contains the username
                // returns, and only then is the current password compared with the stored one.
                if(password.isEmpty()){
                    Toast.makeText(mContext,R.string.please_enter_new_password, Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    if(!isPasswordValidationSuccess)
                        return;

                }

                if(PasswordVerificationUtil.isPasswordContainsUsername (mContext, username, password))
                    return;

                if (isPasswordValidationSuccess && PasswordVerificationUtil.isPasswordMatching(
                        mEdittxtSaveCurrentPassword.getText().toString(), mUserCredentials.getPassword())) {

                    // On success the new-password styling and strength UI are reset, and the
                    // button is greyed out again until a new valid password is typed.
                    updatePassword();
                    mLayoutNewPassword.setBackground(getResources().getDrawable(R.drawable.selector_edit_text));
                    mLayoutPasswordInstructions.setVisibility(View.GONE);
                    mPasswordStrengthIndicator.setVisibility(View.GONE);
                    disableSavePassword();

                } else {
                    Toast.makeText(mContext, R.string.please_enter_correct_password, Toast.LENGTH_SHORT).show();
                }

                break;

            // The button's selected state is the show/hide toggle: unselected means the text is
            // masked, so a tap reveals it and a second tap masks it again.
            case R.id.btn_save_show_current_pass:
                if (!mBtnShowSaveCurrentPass.isSelected()) {
                    mBtnShowSaveCurrentPass.setImageDrawable(mContext.getDrawable(R.drawable.ic_black_hide));
                    mEdittxtSaveCurrentPassword.setInputType( InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mBtnShowSaveCurrentPass.setSelected(true);
                } else {
                    mBtnShowSaveCurrentPass.setImageDrawable(mContext.getDrawable(R.drawable.ic_black_show));
                    mEdittxtSaveCurrentPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                                                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mBtnShowSaveCurrentPass.setSelected(false);
                }
                break;

            // The strength hints are shown again here because they may have been hidden after a
            // save or by the change-password toggle.
            case R.id.btn_save_show_new_password:
                mLayoutPasswordInstructions.setVisibility(View.VISIBLE);
                mPasswordStrengthIndicator.setVisibility(View.VISIBLE);

                if (!mBtnShowSaveNewPass.isSelected()) {
                    mBtnShowSaveNewPass.setImageDrawable(mContext.getDrawable(R.drawable.ic_black_hide));
                    mEditTxtSaveNewPassword.setInputType( InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mBtnShowSaveNewPass.setSelected(true);
                } else {
                    mBtnShowSaveNewPass.setImageDrawable(mContext.getDrawable(R.drawable.ic_black_show));
                    mEditTxtSaveNewPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                                                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mBtnShowSaveNewPass.setSelected(false);
                }
                break;

            case R.id.btn_save_teacher_info:

                // Needs signed-in credentials. It refuses only when all four fields are empty, so
                // filling any one of them is enough to save. The write runs through the DAO on the
                // UI thread.
                if (mUserCredentials != null) {

                    if (mEditTxtSchoolName.getText().toString().isEmpty() && mEditTxtSchoolLocation.getText().toString().isEmpty()
                    && mTxtTeacherOf.getText().toString().isEmpty() && mTxtSubject.getText().toString().isEmpty()){
                        Toast.makeText(mContext,R.string.enter_the_teacher_info, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    AVerDatabase.instance(mContext)
                            .userDataDao()
                            .saveTeacherInfo(mUserCredentials.getEmail(),
                                    mUserCredentials.getLoginType(), mEditTxtSchoolName.getText().toString(),
                                    mEditTxtSchoolLocation.getText().toString(), mTxtTeacherOf.getText().toString(),
                                    mTxtSubject.getText().toString());

                    Toast.makeText(mContext,R.string.save_info_successfully, Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_show_update_current_password:
                if (!mBtnShowUpdateCurrentPass.isSelected()) {
                    mBtnShowUpdateCurrentPass.setImageDrawable(mContext.getDrawable(R.drawable.ic_black_hide));
                    mEditTxtUpdateCurrentPass.setInputType( InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mBtnShowUpdateCurrentPass.setSelected(true);
                } else {
                    mBtnShowUpdateCurrentPass.setImageDrawable(mContext.getDrawable(R.drawable.ic_black_show));
                    mEditTxtUpdateCurrentPass.setInputType(InputType.TYPE_CLASS_TEXT |
                                                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mBtnShowUpdateCurrentPass.setSelected(false);
                }
                break;
            case R.id.btn_update_email:

                // Acts only after a successful email validation; the current password must then
                // match the stored one before updateEmail runs.
                if (isEmailValidationSuccess && mEditTxtUpdateEmail.getText() != null
                        && mEditTxtUpdateCurrentPass.getText()!= null) {
                    if (mUserCredentials != null && PasswordVerificationUtil.isPasswordMatching(
                            mEditTxtUpdateCurrentPass.getText().toString(), mUserCredentials.getPassword())) {
                        updateEmail();
                    } else {
                        Toast.makeText(mContext, R.string.please_enter_correct_password, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // The link's selected state toggles the email section, and the link text switches
            // between hide and change.
            case R.id.txt_change_email:
                if (!mTxtChangeEmail.isSelected()) {
                    mTxtChangeEmail.setText(getString(R.string.hide));
                    mLayoutUpdateEmail.setVisibility(View.VISIBLE);
                    mTxtChangeEmail.setSelected(true);
                } else {
                    mTxtChangeEmail.setText(getString(R.string.change));
                    mLayoutUpdateEmail.setVisibility(View.GONE);
                    mTxtChangeEmail.setSelected(false);
                }
                break;
            case R.id.txt_change_password:

                // Both reveal toggles are forced back to masked so the section always opens with
                // hidden text.
                if (mBtnShowSaveCurrentPass.isSelected()) {
                    mBtnShowSaveCurrentPass.setImageDrawable(mContext.getDrawable(R.drawable.ic_black_show));
                    mEdittxtSaveCurrentPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mBtnShowSaveCurrentPass.setSelected(false);
                }
                if (mBtnShowSaveNewPass.isSelected()) {
                    mBtnShowSaveNewPass.setImageDrawable(mContext.getDrawable(R.drawable.ic_black_show));
                    mEditTxtSaveNewPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mBtnShowSaveNewPass.setSelected(false);
                }

                // Clearing the new password fires its TextWatcher, which makes the strength bar
                // visible, so the hide calls must come after these setText calls.
                mEditTxtSaveNewPassword.setText(null);
                mEdittxtSaveCurrentPassword.setText(null);
                mPasswordStrengthIndicator.setVisibility(View.GONE);
                mTxtPasswordError.setVisibility(View.GONE);
                mLayoutPasswordInstructions.setVisibility(View.GONE);
                if (!mTxtChangePassword.isSelected()) {
                    mTxtChangePassword.setText(getString(R.string.hide));
                    mLayoutSavePassword.setVisibility(View.VISIBLE);
                    mTxtChangePassword.setSelected(true);
                } else {
                    mTxtChangePassword.setText(getString(R.string.change));
                    mLayoutSavePassword.setVisibility(View.GONE);
                    mTxtChangePassword.setSelected(false);
                }

                break;

            // Opens a custom confirm dialog; Cancel only dismisses it, and Delete acts only when
            // credentials are loaded.
            case R.id.txt_delete_your_profile:
                View deleteView = LayoutInflater.from(mContext)
                        .inflate(R.layout.layout_delete_alert_dialog, null);
                TextView txtDeleteMsg = deleteView.findViewById(R.id.txt_delete_msg);
                txtDeleteMsg.setText("Do you want to delete your profile ?");

                Button btnCancel = deleteView.findViewById(R.id.btn_cancel);
                Button btnDelete = deleteView.findViewById(R.id.btn_delete);
                final Dialog deleteAlertDialog = new Dialog(mContext);
                deleteAlertDialog.setContentView(deleteView);

                deleteAlertDialog.show();

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteAlertDialog.dismiss();
                    }
                });

                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mUserCredentials != null){
                            // Logs out first, then removes the user's row, matched by email and
                            // login type, on a new background thread.
                            editAccountPresenter.logoutFromApp();
                            Thread t = new Thread(() -> AVerDatabase.instance(mContext)
                                    .userDataDao()
                                    .deleteUser(mUserCredentials.getEmail(), mUserCredentials.getLoginType()));
                            t.start();
                        }
                    }
                });


                break;
            case R.id.txt_forgot_password:

                // Opens the forgot-password screen as a separate activity, leaving this fragment
                // in place.
                startActivity(new Intent(getActivity(),NewForgotPasswordActivity.class));
                break;

            case R.id.txt_subject_list:
                // mDropDownType is set before the picker opens so later item callbacks can tell
                // which list they came from.
                mDropDownType = SUBJECT_OF_ID;
                displaySubjectList(mTxtSubject);
                break;

            case R.id.txt_teacher_of:
                mDropDownType = TEACHER_OF_ID;
                // The arrow points up while the list is open; the popup's dismiss listener points
                // it back down.
                mTxtTeacherOf.setCompoundDrawablesWithIntrinsicBounds(null ,null,
                        mContext.getDrawable(R.drawable.ic_black_arrow_up),
                        null );
                displayDropDown(mTeacherOfList, mTxtTeacherOf);
                break;
        }

    }

    /**
     * Saves only when a "localLogin" row exists for the current email. The raw new-password text
     * is hashed before it is stored under the current email and login type, then both password
     * fields are cleared, which also fires the new-password watcher.
     */
    private void updatePassword() {
        if (mUserCredentials != null && AVerDatabase.instance(mContext)
                .userDataDao()
                .isUserExistsInDB(mUserCredentials.getEmail(), "localLogin" ) != null) {
            String password = mEditTxtSaveNewPassword.getText().toString();

            AVerDatabase.instance(mContext)
                    .userDataDao()
                    .updateUserPassword(
                            mUserCredentials.getEmail(),
                            mUserCredentials.getLoginType(),
                            PasswordVerificationUtil.hashPassword(password));

            Toast.makeText(mContext, R.string.save_password_successfully, Toast.LENGTH_SHORT).show();
            mEditTxtSaveNewPassword.setText(null);
            mEdittxtSaveCurrentPassword.setText(null);
        }
    }

    /**
     * Also requires a "localLogin" row for the current email, then replaces the stored email with
     * the text typed in the new-email field.
     */
    private void updateEmail() {

        if (mUserCredentials != null && AVerDatabase.instance(mContext)
                                                    .userDataDao()
                                                    .isUserExistsInDB(mUserCredentials.getEmail(), "localLogin" ) != null) {
            String email = mEditTxtUpdateEmail.getText().toString();

            AVerDatabase.instance(mContext)
                        .userDataDao()
                        .updateUserEmail(
                                mUserCredentials.getEmail(),
                                mUserCredentials.getLoginType(),
                                email);

            Toast.makeText(mContext,R.string.email_is_updated, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The parameter shadows the field of the same name. The dialog is not cancelable, so only Done
     * or Close can dismiss it, and the adapter gets the current stored teacher row along with this
     * fragment as its selection callback.
     */
    private void displaySubjectList(TextView mTxtSubject) {

        if(!mSubjectList.isEmpty()){
            mSubjectList.clear();
        }

        setSubjects();

        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.layout_select_subject_list, null);

        Button doneBtn = popupView.findViewById(R.id.btn_subject_done);
        Button closeBtn = popupView.findViewById(R.id.btn_close);

        mSearchDialog = new Dialog(mContext);
        mSearchDialog.setContentView(popupView);
        mSearchDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        mSearchDialog.setCancelable(false);

        mSearchDialog.show();
        ListView listView = popupView.findViewById(R.id.listview_subjects);
        adapter = new SelectSubjectAdapter(mContext, getTeacherInfo(),this );
        listView.setAdapter(adapter);

        SearchView searchView = popupView.findViewById(R.id.search);
        searchView.setOnQueryTextListener(this);

        // Done writes the picks as space-separated text, so ["Math", "Art"] becomes "Math Art ".
        // Nothing reaches the database until the teacher-info save button is pressed.
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    mSearchDialog.dismiss();
                    mTxtSubject.setText(null);
                    for (String s: mSelectedSubjectList){
                        mTxtSubject.append(s+" ");
                    }
                    mSelectedSubjectList.clear();
            }
        });

        // Close drops the picks and restores the subject text from the stored teacher row, or
        // leaves it empty when no row or no subjects exist.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchDialog.dismiss();
                mTxtSubject.setText(null);
                mSelectedSubjectList.clear();
                if (mUserCredentials != null) {
                    UserData teacherInfo = getTeacherInfo();
                    if(teacherInfo != null && teacherInfo.subjectStrList() != null){
                        String[] mSelectedSub =  teacherInfo.subjectStrList().split("\\s");
                        for(String sub: mSelectedSub){
                            mTxtSubject.append(sub+" ");
                        }
                    }
                }
            }
        });

    }


    /**
     * Positions index mTeacherOfList because the teacher-of popup's adapter is built from that
     * same array; the subject branch only closes the popup.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (mDropDownType) {
            case TEACHER_OF_ID:

                mTxtTeacherOf.setText(mTeacherOfList[position]);
                mTxtTeacherOf.setCompoundDrawablesWithIntrinsicBounds(null ,null,
                        mContext.getDrawable(R.drawable.ic_black_arrow_down),
                        null );
                listPopupWindow.dismiss();

                break;
            case SUBJECT_OF_ID:

                listPopupWindow.dismiss();

                break;
        }

    }

    /**
     * Builds a modal popup anchored under the given view, sized to its content and shifted 10
     * pixels down; a tapped row goes to onItemClick.
     */
    private void displayDropDown(String[] mItems, View mTxtView) {
        listPopupWindow = new ListPopupWindow(mContext);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.layout_spinner_item, R.id.txt_spinner_title, mItems);
        listPopupWindow.setAdapter(adapter);
        listPopupWindow.setAnchorView(mTxtView);
        listPopupWindow.setContentWidth(ListPopupWindow.WRAP_CONTENT);
        listPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        listPopupWindow.setVerticalOffset(10);
        listPopupWindow.setModal(true);
        listPopupWindow.setOnItemClickListener(this);
        listPopupWindow.show();
        // Runs on every dismiss, whether from a pick or an outside tap, so the arrow always
        // returns to pointing down.
        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mTxtTeacherOf.setCompoundDrawablesWithIntrinsicBounds(null ,null,
                        mContext.getDrawable(R.drawable.ic_black_arrow_down),
                        null );
            }
        });
        listPopupWindow.setBackgroundDrawable(mContext.getResources().
                getDrawable(R.drawable.list_view_background));
    }


    /**
     * A null message means the email passed validation; otherwise the button is greyed out, the
     * field turns red and the message is shown until the next edit clears it.
     */
    @Override
    public void emailValidationResult(String errorMessage) {
        if (errorMessage != null) {
            isEmailValidationSuccess = false;
            disableUpdateEmail();
            isValidEmail = false;
            mEditTxtUpdateEmail.setBackground(getResources().getDrawable(R.drawable.rectangle_red_background));
            isEmailValidationError = true;
            mTxtEmailError.setText(errorMessage);
            mTxtEmailError.setVisibility(View.VISIBLE);
        } else {
            isValidEmail = true;
            if (isValidEmail) {
                enabledUpdateEmail();
                isEmailValidationSuccess = true;
            }
        }
    }

    /**
     * This changes only the look of the button; whether it acts is decided by
     * isEmailValidationSuccess in onClick.
     */
    private void enabledUpdateEmail() {
        mBtnUpdateEmail.setBackground(getResources().getDrawable(R.drawable.selector_btn_solid));
        mBtnUpdateEmail.setTextColor(getResources().getColor(R.color.button_enabled_text_color));
    }

    private void disableUpdateEmail() {
        mBtnUpdateEmail.setBackground(getResources().getDrawable(R.drawable.background_btn_disable_solid));
        mBtnUpdateEmail.setTextColor(getResources().getColor(R.color.background_op_50));
    }

    /**
     * Validity comes from the static PasswordStrengthChecker.getPasswordStrength(), while the tier
     * shown comes from psc.getText. Every tier branch also requires a valid password, so an
     * invalid one leaves the bar at its previous progress.
     */
    @Override
    public void passwordValidationResult(PasswordStrengthChecker psc) {
        // update password strength colors after calculation
        mTxtPasswordInstruction.setTextColor(psc.getColor());
        mTxtPasswordStrength.setTextColor(psc.getColor());

        // must meet all requirements before its considered a 'valid password'
        if (PasswordStrengthChecker.getPasswordStrength()) {
            isValidPassword = true;
        } else {
            isValidPassword = false;
            // disable save password and reset the new password layout when the typed password becomes invalid
            disableSavePassword();
            mLayoutNewPassword.setBackground(mContext.getDrawable(R.drawable.selector_linear_layout));
        }

        if (isValidPassword) {
            enabledSavePassword();
            isPasswordValidationSuccess = true;
        } else {
            isPasswordValidationSuccess = false;
        }

        // display different password strengths
        if (psc.getText(mContext).equals(getString(R.string.password_strength_weak)) && isValidPassword) {

            mTxtPasswordStrength.setText(getString(R.string.password_strength_weak));
            mTxtPasswordStrength.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_red_weak_pass, 0);
            mLayoutNewPassword.setBackground(mContext.getDrawable(R.drawable.rectangle_red_background));
            mPasswordStrengthIndicator.setProgressColors(R.color.password_strength_indicator_background, (psc.getColor() ));
            mPasswordStrengthIndicator.setProgress(25);

        } else if (psc.getText(mContext).equals(getString(R.string.password_strength_not_bad)) && isValidPassword) {

            mTxtPasswordStrength.setText(getString(R.string.password_strength_not_bad));
            mTxtPasswordStrength.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_yellow_not_bad, 0);
            mLayoutNewPassword.setBackground(mContext.getDrawable(R.drawable.rectangle_yellow_background));
            mPasswordStrengthIndicator.setProgressColors(R.color.password_strength_indicator_background, (psc.getColor() ));
            mPasswordStrengthIndicator.setProgress(50);

        } else if (psc.getText(mContext).equals(getString(R.string.password_strength_great)) && isValidPassword) {

            mTxtPasswordStrength.setText(getString(R.string.password_strength_great));
            mTxtPasswordStrength.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_green_check, 0);
            mLayoutNewPassword.setBackground(mContext.getDrawable(R.drawable.rectangle_green_background));
            mPasswordStrengthIndicator.setProgressColors(R.color.password_strength_indicator_background, (psc.getColor() ));
            mPasswordStrengthIndicator.setProgress(100);

        }
    }

    /**
     * This changes only the look of the button; the save handler relies on
     * isPasswordValidationSuccess.
     */
    private void disableSavePassword() {
        mBtnSavePassword.setBackground(getResources().getDrawable(R.drawable.background_btn_disable_solid));
        mBtnSavePassword.setTextColor(getResources().getColor(R.color.background_op_50));
    }

    private void enabledSavePassword() {
        mBtnSavePassword.setBackground(getResources().getDrawable(R.drawable.selector_btn_solid));
        mBtnSavePassword.setTextColor(getResources().getColor(R.color.button_enabled_text_color));
    }

    /**
     * Email validation is requested when the new-email field loses focus after an edit. The
     * new-password field also reports here, but it has no case because it is validated on each
     * keystroke.
     */
    @Override
    public void onKeyboardStateChanged(CustomEditText view, boolean hasFocus) {
        if(!hasFocus && isTextChanged) {
            switch(view.getId()) {
                case R.id.edittxt_update_new_email:
                    editAccountPresenter.validateEmail(mEmail);
                    break;
            }
        }

    }

    /**
     * Returning false leaves submission to the SearchView's default behaviour.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * Filters the subject adapter on each keystroke in the dialog's search box.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        adapter.filter(s);
        return false;
    }

    /**
     * Ignores a subject already in the list, so repeated selection callbacks never add duplicates.
     */
    @Override
    public void selectSubject(String sub) {
        if(!mSelectedSubjectList.contains(sub)) {
            mSelectedSubjectList.add(sub);
        }
    }

    @Override
    public void unSelectedSubject(String sub) {
        mSelectedSubjectList.remove(sub);
    }
}
