/*
 * Static entry point of the snipping tool: activity() returns a builder whose start opens
 * CropImageActivity for a result, and ActivityResult carries a finished crop across an Intent as a
 * Parcelable. ActivityResult adds the source uri, crop corners, crop rectangle, rotation,
 * whole-image rectangle and sample size to the output uri and error it inherits from
 * CropImageView.CropResult.
 */
package com.alnorex.sphere3.snipping;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entry point of the snipping tool: opens the crop screen and describes its result.
 */
public final class CropImage {

    /** Request code the crop screen is started with. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /**
     * Private so the class is only used through its static members.
     */
    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /**
     * Builds the intent that opens the crop screen.
     */
    public static final class ActivityBuilder {

        private ActivityBuilder() {
        }

        /** Opens the crop screen; its result comes back under CROP_IMAGE_ACTIVITY_REQUEST_CODE. */
        public void start(Activity activity) {
            // The intent carries no extras, so the crop screen gets no options from here; the
            // caller reads the outcome in onActivityResult under the request code.
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * The result of a crop as handed back in an Intent: where the crop was written or why it
     * failed, and which part of the image it took.
     */
    public static final class ActivityResult extends CropImageView.CropResult implements Parcelable {

        private final Uri mOriginalUri;
        private final float[] mCropPoints;
        private final Rect mCropRect;
        private final int mRotation;
        private final Rect mWholeImageRect;
        private final int mSampleSize;

        public ActivityResult(Uri originalUri, Uri uri, Exception error, float[] cropPoints, Rect cropRect,
                              int rotation, Rect wholeImageRect, int sampleSize) {
            super(uri, error);
            mOriginalUri = originalUri;
            mCropPoints = cropPoints;
            mCropRect = cropRect;
            mRotation = rotation;
            mWholeImageRect = wholeImageRect;
            mSampleSize = sampleSize;
        }

        /**
         * Writes the fields in a fixed order that createFromParcel reads back in the same order;
         * reordering either side alone scrambles every later field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mOriginalUri, flags);
            dest.writeParcelable(getUri(), flags);
            // The error travels as a Serializable, so any exception put here must be serializable,
            // including its cause chain, or writing fails.
            dest.writeSerializable(getError());
            dest.writeFloatArray(mCropPoints);
            dest.writeParcelable(mCropRect, flags);
            dest.writeInt(mRotation);
            dest.writeParcelable(mWholeImageRect, flags);
            dest.writeInt(mSampleSize);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                // Uri and Rect are read with this class's loader; the arguments follow the
                // constructor order, which matches writeToParcel.
                ClassLoader loader = ActivityResult.class.getClassLoader();
                return new ActivityResult(in.readParcelable(loader), in.readParcelable(loader),
                        (Exception) in.readSerializable(), in.createFloatArray(), in.readParcelable(loader),
                        in.readInt(), in.readParcelable(loader), in.readInt());
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
