/*
 * Shows a three-slide image carousel with dot indicators and previous/next arrows, and sends the
 * user on to login, sign-up, or, through skip, a tour or the dashboard. onCreate builds the views
 * first and then, if sign-in preferences record a skipped account, signs out and clears the stored
 * cloud credentials. The ViewPager, the arrows and the dots all share mImgPosition. Swipes and
 * arrow taps both end in tabSelected, which repaints the dots and sets arrow visibility. Skip is
 * handed to OnboardingPresenter, and skipAccountResult is the view callback that picks the next
 * screen.
 */
package com.alnorex.sphere3.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.alnorex.sphere3.R;
import com.alnorex.sphere3.adapter.ImagePagerAdapter;
import com.alnorex.sphere3.core.CoreApplication;
import com.alnorex.sphere3.db.AVerDatabase;
import com.alnorex.sphere3.model.gsuite.GsuiteLogin;
import com.alnorex.sphere3.model.microsoft.MicrosoftLogin;
import com.alnorex.sphere3.mvx.OnboardingPageMVX;
import com.alnorex.sphere3.pref.AVerTouchSharedPref;
import com.alnorex.sphere3.pref.SignInSharedPref;
import com.alnorex.sphere3.presenter.OnboardingPresenter;

import java.util.ArrayList;

public class OnboardingActivity extends AppCompatActivity implements OnboardingPageMVX.View{
    public static final String TAG = OnboardingActivity.class.getSimpleName();
    private static final int NUM_OF_IMAGES = 3;
    private ViewPager mImageViewPager;
    private LinearLayout mPageIndicatorLayout;
    private ImagePagerAdapter mImagePagerAdapter;
    private ArrayList<ImagePagerAdapter.Item> mImageItems;
    /**
     * Holds the number of dots, which is set to the number of carousel items.
     */
    private int mIndicatorSize;
    /**
     * Index of the page on screen, which the arrow listeners read. Swipes update it in
     * onPageSelected, so arrows and swipes stay in step.
     */
    private int mImgPosition;
    private ImageView mPreviousBtn, mNextBtn;
    private TextView mLoginText;
    private Button mCreateAccountBtn;
    private OnboardingPresenter mOnboardingPresenter;
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_onboarding);

        initViews();
        clearPreferences();

    }

    private void clearPreferences() {
        SignInSharedPref signInSharedPref = SignInSharedPref.instance(this);
        // Runs only when the skip flag is set. OneDrive is always signed out here, and Microsoft
        // takes precedence over Google Drive: if both flags are set, only the Microsoft branch
        // runs.
        if (signInSharedPref.isSkippedAccount()) {
            signInSharedPref.setDefaultDrive(null);
            CoreApplication.getsInstance().signOutOneDrive();
            signInSharedPref.removeOneDriveSigninCredentilas(null);
            if (signInSharedPref.isMicrosoftSignedIn()) {
                MicrosoftLogin mMicrosoftLogin = new MicrosoftLogin(this, null);
                mMicrosoftLogin.signOutFromMicrosoftAccount();
                signInSharedPref.removeMicrosoftSigninCredentilas(signInSharedPref.getMicrosoftSignedIn().getEmail());
                // Marks the stored user row as logged out for the "microsoftLogin" login type.
                AVerDatabase.instance(this).userDataDao().updateLogout(signInSharedPref.getMicrosoftSignedIn().getEmail(), "microsoftLogin", false);
            } else if (signInSharedPref.isGDriveSignedIn()) {
                GsuiteLogin gsuiteLogin = new GsuiteLogin(this);
                // The G Suite client is set up before the sign-out call is made on it.
                gsuiteLogin.setGsuiteClient();
                gsuiteLogin.signOutFromGmailAccount();
                signInSharedPref.removeSignedInCredentials(signInSharedPref.getGDriveLibrarySignedIn().getEmail());
            }
        }
    }

    private void initViews() {
        TextView mSkipText = findViewById(R.id.txt_skip);
        mImageViewPager = findViewById(R.id.viewPager_image);
        mPreviousBtn = findViewById(R.id.btn_previous);
        mNextBtn = findViewById(R.id.btn_next);
        mPageIndicatorLayout = findViewById(R.id.layout_page_indicator);
        mCreateAccountBtn = findViewById(R.id.btn_create_new_acc);
        mLoginText = findViewById(R.id.txt_login);
        // Html.fromHtml renders the markup in the login string resource instead of showing the
        // tags as text.
        mLoginText.setText(Html.fromHtml(getString(R.string.login)));

        int[] images = {
                R.drawable.onboarding_1,
                R.drawable.onbording_2,
                R.drawable.onbording_3
        };
        String[] title = getResources().getStringArray(R.array.title_welcome);
        String[] desc = getResources().getStringArray(R.array.title_desc);

        mImageItems = new ArrayList<>();
        // Indexes title and desc by image index, so each string array needs at least three entries
        // or this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < images.length; i++) {
            mImageItems.add(new ImagePagerAdapter.Item(images[i], title[i], desc[i]));
        }
        mImagePagerAdapter = new ImagePagerAdapter(this, mImageItems);
        mImageViewPager.setAdapter(mImagePagerAdapter);
        mImgPosition = 0;
        mIndicatorSize = mImageItems.size();
        // Builds one dot per item, so the dot positions match the page indexes that tabSelected
        // uses.
        addPageIndicator(mIndicatorSize);
        mOnboardingPresenter = new OnboardingPresenter(this, this);
        mSkipText.setOnClickListener(v -> {
            mOnboardingPresenter.skipAccount(true);
        });

        mImageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mImgPosition = position;
                tabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Both arrows act on mImgPosition rather than on their own counter, so a swipe followed by
        // a tap still moves from the page being shown.
        mPreviousBtn.setOnClickListener(v -> {
            changeOnPrevious(mImgPosition);
        });

        mNextBtn.setOnClickListener(v -> {
            changeOnNext(mImgPosition);
        });

        mLoginText.setOnClickListener(v -> {
            Intent mIntent = new Intent(OnboardingActivity.this, LoginActivity.class);
            startActivity(mIntent);
            // finish() takes onboarding off the back stack, so Back from login does not return
            // here.
            finish();
        });

        mCreateAccountBtn.setOnClickListener(v -> {
            Intent mIntent = new Intent(OnboardingActivity.this, SignUpActivity.class);
            // Extra that tells SignUpActivity it was opened from onboarding.
            mIntent.putExtra("fromOnboarding", "fromOnboarding");
            startActivity(mIntent);
            finish();
        });
    }


    /**
     * If the inflater service is null, no dots are added. Otherwise the first dot is drawn black
     * and the rest grey, which matches the starting position of 0.
     */
    private void addPageIndicator(int sizes) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < sizes; i++) {

            if (inflater != null) {
                // Inflated with a null parent and then added by index. The cast below assumes the
                // indicator layout's root is a LinearLayout holding R.id.dot.
                View view = inflater.inflate(R.layout.layout_indicator, null);
                mPageIndicatorLayout.addView(view, i);
                if (i == 0) {
                    ImageView image = ((LinearLayout) mPageIndicatorLayout.getChildAt(i)).findViewById(R.id.dot);
                    image.setImageResource(R.drawable.ic_indicator_black_24dp);
                } else {
                    ImageView image = ((LinearLayout) mPageIndicatorLayout.getChildAt(i)).findViewById(R.id.dot);
                    image.setImageResource(R.drawable.ic_indicator_grey_24dp);
                }
            }
        }
    }

    /**
     * Advances only below the last index. With 3 items, taps from positions 0 and 1 move forward,
     * and a tap at 2 does nothing. setCurrentItem also fires onPageSelected, so tabSelected may
     * run twice for one tap; each run repaints the same final state.
     */
    private void changeOnNext(int tabPosition){

        if( tabPosition < mImageItems.size()-1) {
            mImageViewPager.setCurrentItem(tabPosition + 1);
            tabSelected(tabPosition + 1);
        }
    }

    /**
     * Moves back only from index 1 or more, so position 0 is a no-op.
     */
    private void changeOnPrevious(int tabPosition) {

        if (tabPosition > 0) {
            mImageViewPager.setCurrentItem(tabPosition - 1);
            tabSelected(tabPosition - 1);
        }
    }

    /**
     * Arrow visibility is rewritten on every loop pass, so the final pass decides it. With count 3
     * and position 1, the non-matching passes make both arrows visible. With position 2, the
     * matching pass comes last and hides next. With position 0, each later pass re-hides previous.
     */
    private void tabSelected(int position) {
        int count = mPageIndicatorLayout.getChildCount();

        for(int i =0 ;i<count;i++) {
            ImageView image = ((LinearLayout) mPageIndicatorLayout.getChildAt(i)).findViewById(R.id.dot);
            if(position==i) {
                if (position == 0) {
                    mPreviousBtn.setVisibility(View.INVISIBLE);
                    mNextBtn.setVisibility(View.VISIBLE);
                } else if (position == count-1) {
                    mPreviousBtn.setVisibility(View.VISIBLE);
                    mNextBtn.setVisibility(View.INVISIBLE);
                }
                image.setImageResource(R.drawable.ic_indicator_black_24dp);
            } else {
                mNextBtn.setVisibility(View.VISIBLE);
                mPreviousBtn.setVisibility(View.VISIBLE);
                if (position == 0) {
                    mPreviousBtn.setVisibility(View.INVISIBLE);
                    mNextBtn.setVisibility(View.VISIBLE);
                }
                image.setImageResource(R.drawable.ic_indicator_grey_24dp);
            }
        }
    }

    @Override
    public void skipAccountResult() {
        // The tour-viewed preference chooses the destination: AVerTourActivity if the tour has not
        // been seen, otherwise the dashboard. Both paths call finish().
        boolean isAVerTouchTourViewd = AVerTouchSharedPref.instance(this).getAVerTourInfo();
        if (!isAVerTouchTourViewd) {
            Intent mIntent = new Intent(OnboardingActivity.this, AVerTourActivity.class);
            startActivity(mIntent);
            finish();
        } else {
            Intent mIntent = new Intent(OnboardingActivity.this, DashboardActivity.class);
            startActivity(mIntent);
            finish();
        }
    }
}
