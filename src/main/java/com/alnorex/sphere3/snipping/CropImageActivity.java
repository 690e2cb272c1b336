/*
 * Crop screen that always finishes at once with RESULT_CANCELED and no data, so a caller's
 * onActivityResult for the crop request only ever sees a cancel.
 */
package com.alnorex.sphere3.snipping;

import android.app.Activity;
import android.os.Bundle;

/**
 * The crop screen CropImage.activity().start opens. The camera screen snips in place, with its
 * own CropImageView over the live view, so this see-through screen has nothing to show: it hands
 * back RESULT_CANCELED and closes at once, and the camera screen comes back with its crop window.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
