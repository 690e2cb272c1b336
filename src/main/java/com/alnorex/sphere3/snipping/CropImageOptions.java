/*
 * Option holder with public, mutable fields that nothing here checks; a caller passes them on to
 * CropImageView.saveCroppedImageAsync as format, quality, bounds and resize mode.
 */
package com.alnorex.sphere3.snipping;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * How a crop is written out. By default it goes as a JPEG at quality 90, at the size cut, into a
 * temp file the caller picks.
 */
public class CropImageOptions {

    /** When true, the crop is not written at all. */
    public boolean noOutputImage = false;

    /** Where the crop is written; null or Uri.EMPTY lets the caller choose a temp file. */
    public Uri outputUri = null;

    public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;

    /**
     * Passed to Bitmap.compress, which takes 0 to 100; PNG ignores it.
     */
    public int outputCompressQuality = 90;

    /** Upper bounds of the written size in pixels for RESIZE_INSIDE; 0 means no bound. */
    public int outputRequestWidth = 0;
    public int outputRequestHeight = 0;

    public CropImageView.RequestSizeOptions outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE;
}
