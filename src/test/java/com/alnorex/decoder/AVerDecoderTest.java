/*
 * Drives AVerDecoder against a fake software AVC decoder registered with Robolectric's
 * ShadowMediaCodec. The fake writes a flat frame whose luma byte comes from each input unit, so
 * the listener's frames show which inputs came out, in what order and at what size. A second test
 * checks that input is refused before the decoder is started.
 */
package com.alnorex.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import com.alnorex.docCam.DCCameraYuv;
import com.alnorex.docCam.Yuv420Data;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AVerDecoderTest {

    /**
     * A 64×32 YUV 4:2:0 frame takes 64 × 32 × 3 / 2 = 3072 bytes: 2048 of luma and 1024 of chroma,
     * which is the output size given to the fake codec.
     */
    private static final int W = 64, H = 32;

    @After
    public void tearDown() {
        // Codecs registered with ShadowMediaCodec are static, so they are removed after each test
        // and cannot leak into the next one.
        ShadowMediaCodec.clearCodecs();
    }

    /** The fake AVC decoder turns each access unit into a frame whose luma is the unit's 5th byte. */
    private static void registerFakeAvcDecoder(String name) {
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(64, W * H * 3 / 2,
                (in, out) -> {
                    // The units queued below are {0, 0, 0, 1, 10 + i}, so the byte at offset 4 is
                    // 10 + i. Unit 0 decodes to luma 10, unit 1 to luma 11, and so on.
                    byte luma = in.get(in.position() + 4);
                    for (int i = 0; i < W * H; i++) out.put(luma);
                    for (int i = 0; i < W * H / 2; i++) out.put((byte) 128);
                }));
    }

    @Test
    public void decodedFramesReachListenerAsYuvOfConfiguredSize() {
        // The fake is registered under MediaCodecCreator's software decoder name. init must
        // succeed before start is called.
        registerFakeAvcDecoder(MediaCodecCreator.DECODER_GOOGLE_SOFTWARE);
        AVerDecoder decoder = new AVerDecoder();
        assertTrue(decoder.init(null, AVerDecoder.DEFAULT_MIME_TYPE, false, W, H,
                new byte[] {0x67, 0x42}, new byte[] {0x68, 0x01}));
        // A real decoder reports its crop rectangle in the output format; the fake one echoes
        // the configured format, so the rectangle is put there.
        MediaFormat format = ReflectionHelpers.getField(decoder, "mMediaFormat");
        format.setInteger("crop-left", 0);
        format.setInteger("crop-top", 0);
        // Crop edges are inclusive, so right W − 1 and bottom H − 1 keep the full 64×32 picture.
        format.setInteger("crop-right", W - 1);
        format.setInteger("crop-bottom", H - 1);

        List<String> frames = new ArrayList<>();
        // Each frame is recorded as its type, its validity, its size and its first luma byte, for
        // example "true true 64x32 11". It is then released at once.
        assertTrue(decoder.start(image -> {
            Yuv420Data yuv = image.getBitmap();
            frames.add((image instanceof DCCameraYuv) + " " + image.isValid() + " "
                    + yuv.w + "x" + yuv.h + " " + yuv.y[0]);
            image.release();
        }));
        for (int i = 0; i < 4; i++) {
            byte[] unit = {0, 0, 0, 1, (byte) (10 + i)};
            // Timestamps step by 33 333: 0, 33 333, 66 666 and 99 999.
            assertTrue(decoder.queueInputFrame(unit, unit.length, i * 33_333L));
        }

        long deadline = System.currentTimeMillis() + 5000;
        // Polls for at most five real seconds and stops as soon as two frames have arrived. Each
        // round runs the main looper so that anything posted to it gets to run.
        while (frames.size() < 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { break; }
        }
        // The decoder is released before the asserts, so a failing assert leaves no codec running.
        decoder.release();

        // The first output frame lands on the start of the timeline and is dropped as late, so
        // the listener sees later frames only (luma 11 and up), in order.
        assertTrue(frames.toString(), frames.get(0).matches("true true 64x32 1[12]"));
        assertTrue(frames.toString(), frames.get(1).matches("true true 64x32 1[23]"));
    }

    @Test
    public void queueInputFrameRefusedBeforeStart() {
        AVerDecoder decoder = new AVerDecoder();
        // The decoder was neither initialised nor started, so queueInputFrame returns false.
        assertEquals(false, decoder.queueInputFrame(new byte[4], 4, 0));
    }
}
