/*
 * Creates a MediaCodec decoder for a format's MIME type and swaps out the platform's default
 * choice when a predicate rejects it. createDecoder asks MediaCodec for the default decoder for
 * the type, logs its capabilities and runs it past sFilteredOutDecodeTesters. If any predicate
 * matches, it releases that decoder and tries each name in sReplacedDecoders in order.
 * createSoftwareDecoder skips this chain and requests the Google software H.264 decoder by name.
 * The static initializer fills both lists once, and afterwards they are only read.
 */
package com.alnorex.decoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.annimon.stream.function.Predicate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaCodecCreator {

    public static final String TAG = MediaCodecCreator.class.getSimpleName();

    public static final String DECODER_SAMSUNG_EXYNOS   = "OMX.Exynos.avc.dec";
    public static final String DECODER_GOOGLE_SOFTWARE  = "OMX.google.h264.decoder";
    public static final String DECODER_MTK              = "OMX.MTK.VIDEO.DECODER.AVC";

    /**
     * A true result from any predicate marks the default decoder as unwanted; the static block
     * adds one that matches the Exynos AVC decoder by exact name.
     */
    private static final List<Predicate<MediaCodec>> sFilteredOutDecodeTesters = new ArrayList<>();
    /**
     * Tried in list order, and the first name that creates successfully is used.
     */
    private static final List<String> sReplacedDecoders = new ArrayList<>();

    static {
        sFilteredOutDecodeTesters.add(codec -> {
            boolean isFilteredOut = codec.getName().equals(DECODER_SAMSUNG_EXYNOS);

            return isFilteredOut;
        });

        sReplacedDecoders.add(DECODER_GOOGLE_SOFTWARE);
    }

    public static MediaCodec createDecoder(Context context, MediaFormat format) {
        String mimeType = format.getString(MediaFormat.KEY_MIME);
        Log.e(TAG, "+++> mimeType: " + mimeType);


        MediaCodec codec = null;
        try {
            // An IOException yields null instead of propagating, so callers must null-check the
            // result.
            codec = MediaCodec.createDecoderByType(mimeType);
        }
        catch (IOException e) {
            Log.e(TAG, "+++> createDecoderByType: ", e);

            return null;
        }


        // for debugging
        Log.e(TAG, "+++> [Default Decoder]");
        dumpCodecInfo(codec, format);


        boolean isFilteredOut = false;
        // The loop stops at the first matching predicate, since one match is enough to reject the
        // decoder.
        for(Predicate<MediaCodec> predicate : sFilteredOutDecodeTesters)
        {
            if(predicate.test(codec))
            {
                isFilteredOut = true;
                break;
            }
        }

        if(isFilteredOut)
        {
            // null when no replacement decoder could be created
            MediaCodec replacedCodec = replaceDecoder(codec, format);
            // The rejected codec is released whatever the replacement outcome, so a filtered-out
            // default decoder is never returned.
            codec.release();
            codec = replacedCodec;
            if(codec != null)
            {
                // for debugging
                Log.e(TAG, "+++> [Replaced Decoder]");
                dumpCodecInfo(codec, format);
            }
        }


        return codec;
    }

    public static void dumpCodecInfo(MediaCodec codec, MediaFormat format)
    {
        String mimeType = format.getString(MediaFormat.KEY_MIME);
        Log.e(TAG, "+++> [Codec] mimeType: " + mimeType);


        MediaCodecInfo codecInfo = codec.getCodecInfo();
        Log.e(TAG, "+++> [Codec] name: " + codecInfo.getName());

        String[] types = codecInfo.getSupportedTypes();
        for (String type: types) {
            Log.e(TAG, "+++> [Codec] supported type: " + type);
        }


        // getCapabilitiesForType throws IllegalArgumentException if the codec does not support
        // this MIME type, so the codec must have been created for the format's type.
        MediaCodecInfo.CodecCapabilities capabilit = codecInfo.getCapabilitiesForType(mimeType);
        // getMaxSupportedInstances exists only from API 23 (M) onward.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Log.e(TAG, "+++> [Codec] MaxSupportedInstances: " + capabilit.getMaxSupportedInstances());
        }
        MediaFormat mf = capabilit.getDefaultFormat();
        Log.e(TAG, "+++> [Codec] Default Media Format: " + mf);


        int[] colorFormats = capabilit.colorFormats;
        for (int colorFormat: colorFormats) {
            Log.e(TAG, "+++> [Codec] Supported Color format: " + Integer.toHexString(colorFormat));
        }
    }

    private static MediaCodec replaceDecoder(MediaCodec codec, MediaFormat format)
    {
        String mimeType = format.getString(MediaFormat.KEY_MIME);
        Log.e(TAG, "+++> [Replaced Decoder] mimeType: " + mimeType);


        MediaCodec tmpCodec = null;

        for(String decoderName : sReplacedDecoders)
        {
            try {
                Log.e(TAG, "+++> [Replaced Decoder] decoderName: " + decoderName);

                // createByCodecName throws IllegalArgumentException for an unknown name and
                // IOException when creation fails; both are logged and the next name is tried.
                tmpCodec = MediaCodec.createByCodecName(decoderName);

                break;
            }
            catch (IOException | IllegalArgumentException e) {
                Log.e(TAG, "+++> [Replaced Decoder] createByCodecName( " + decoderName + " ): ", e);
            }
        }

        // With the single Google software entry, a failure there leaves this null.
        return tmpCodec;
    }

    /**
     * The format's MIME type is only logged; the H.264 software decoder is requested whatever the
     * type, and null is returned if creation fails.
     */
    public static MediaCodec createSoftwareDecoder(Context context, MediaFormat format)
    {
        String mimeType = format.getString(MediaFormat.KEY_MIME);
        Log.e(TAG, "+++> [Software Decoder] mimeType: " + mimeType);


        MediaCodec tmpCodec = null;

        try {
            String decoderName = DECODER_GOOGLE_SOFTWARE;

            Log.e(TAG, "+++> [Software Decoder] decoderName: " + decoderName);

            tmpCodec = MediaCodec.createByCodecName(decoderName);
        }
        catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "+++> [Software Decoder] createByCodecName( " + DECODER_GOOGLE_SOFTWARE + " ): ", e);
        }

        return tmpCodec;
    }

}
