/*
 * Records the screen to a video file by mirroring the display, through a MediaProjection and a
 * VirtualDisplay, onto a MediaRecorder's input surface. Callers build intents with
 * getRecordConfigIntent and start the service, and onStartCommand dispatches on the ACTION extra.
 * A start enters the foreground, obtains the projection and configures the recorder, probing for a
 * working audio encoder first. It then creates the virtual display and starts recording, and any
 * failure resets the recorder and broadcasts a failure action. A stop halts and resets the
 * recorder, then releases the display and projection; projection and display callbacks run on a
 * looper thread created in onCreate.
 */
package com.alnorex.sphere3.core.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.util.Pair;

import com.alnorex.sphere3.util.FileUtils;
import com.alnorex.sphere3.util.NotificationUtils;
import com.alnorex.sphere3.util.TimerUtils;

import java.io.File;
import java.util.Objects;

public class ScreenShareService extends Service {
    private static final String SCREENCAP_NAME = "CameraScreenActivity";
    /**
     * Intent extra keys: ACTION holds one of the RECORDING_* values, while RESULT_CODE and DATA
     * carry the screen-capture consent result and are only set for a start.
     */
    private static final String ACTION = "ACTION";
    private static final String RESULT_CODE = "RESULT_CODE";
    private static final String DATA = "DATA";
    // projection
    MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    public static final String RECORDING_START = "START";
    public static final String RECORDING_STOP = "STOP";
    public static final String RECORDING_PAUSE = "PAUSE";
    public static final String RECORDING_RESUME = "RESUME";
    private MediaRecorder mMediaRecorder;
    /**
     * Screen metrics copied from system resources on each start and shared by initRecorder and
     * createVirtualDisplay.
     */
    private int mDensity;
    private int DISPLAY_WIDTH;
    private int DISPLAY_HEIGHT;
    private VirtualDisplay mVirtualDisplay;
    private MediaProjectionStopCallback mMediaProjectionCallback;
    /**
     * Bound to the looper of the thread started in onCreate; it receives projection callbacks and
     * the virtual display's events.
     */
    private Handler captureHandler;
    public static final String QUALITY = "QUALITY";
    public static final String FORMAT = "FORMAT";
    private final String TAG = "ScreenShareService";
    private String mFilePath = null;

    /**
     * Video bit rate in bits per second (1,536,000 is about 1.5 Mbps), used when the data intent
     * has no QUALITY extra.
     */
    private final int defaultQuality = 1536000;
    /**
     * Audio encoder picked by isAudioAvailable; -1 means no encoder worked and the recording has
     * no audio.
     */
    private int mAudioEncoder = -1;

    public ScreenShareService() {
    }

    /**
     * Maps the status string to a code, then fills in the extras for that code. An unknown status
     * leaves the intent without ACTION, so onStartCommand ignores it; a null status throws
     * NullPointerException from the string switch.
     */
    public static Intent getRecordConfigIntent(Context context, String recordingStatus, int resultCode, Intent data) {

        Intent recordIntent = new Intent(context, ScreenShareService.class);
        int status;
        switch (recordingStatus) {
            case RECORDING_START:
                status = 0;
                break;
            case RECORDING_STOP:
                status = 1;
                break;
            case RECORDING_PAUSE:
                status = 2;
                break;
            case RECORDING_RESUME:
                status = 3;
                break;
            default:
                status = -1;
        }

        switch (status) {
            case 0:
                recordIntent.putExtra(ACTION, RECORDING_START);
                recordIntent.putExtra(RESULT_CODE, resultCode);
                recordIntent.putExtra(DATA, data);
                break;
            case 1:
                recordIntent.putExtra(ACTION, RECORDING_STOP);
                break;
            case 2:
                recordIntent.putExtra(ACTION, RECORDING_PAUSE);
                break;
            case 3:
                recordIntent.putExtra(ACTION, RECORDING_RESUME);
                break;
        }

        return recordIntent;
    }

    /**
     * A START intent lacking RESULT_CODE or DATA fails here and matches none of the other
     * branches, so it does nothing.
     */
    private static boolean isStartCommand(Intent intent) {
        return intent.hasExtra(RESULT_CODE)
                && intent.hasExtra(DATA)
                && intent.hasExtra(ACTION)
                && Objects.equals(intent.getStringExtra(ACTION), RECORDING_START);
    }

    /**
     * Binding is not supported; the service is driven only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // One recorder serves every session; reset() after each stop or failure returns it to its
        // initial state so it can be reconfigured.
        mMediaRecorder = new MediaRecorder();
        // Looper.loop() blocks for the thread's lifetime, keeping captureHandler's queue alive.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                captureHandler = new Handler();
                Looper.loop();
            }
        }.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (isStartCommand(intent)) {
            Log.d(TAG, "on start recording");
            Pair<Integer, Notification> notification = NotificationUtils.getNotification(this);
            // Foreground status is entered before the projection is requested, as recent Android
            // versions require for media projection.
            startForeground(notification.first, notification.second);
            int resultCode = intent.getIntExtra(RESULT_CODE, 0);
            Intent data = intent.getParcelableExtra(DATA);

            // A fresh callback per start; it is only registered when a new projection is obtained
            // in startProjection.
            mMediaProjectionCallback = new MediaProjectionStopCallback();
            startProjection(resultCode, data);
        } else if (intent.hasExtra(ACTION) && Objects.equals(intent.getStringExtra(ACTION), RECORDING_STOP)) {
            Log.d(TAG, "on stop recording");
            stopRecording();
            stopProjection();
            // Passing true also removes the notification shown by startForeground.
            stopForeground(true);
        } else if (intent.hasExtra(ACTION) && Objects.equals(intent.getStringExtra(ACTION), RECORDING_PAUSE)) {
            mMediaRecorder.pause();
        } else if (intent.hasExtra(ACTION) && Objects.equals(intent.getStringExtra(ACTION), RECORDING_RESUME)) {
            mMediaRecorder.resume();
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * destroyMediaProjection unregisters this callback before calling stop(), so this handles
     * projections ended elsewhere, such as by the system. Cleanup is posted to the capture thread.
     */
    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.e(TAG, "stopping projection.");
            captureHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mVirtualDisplay != null) mVirtualDisplay.release();
                    mMediaProjection.unregisterCallback(MediaProjectionStopCallback.this);
                    mMediaProjection = null;
                }
            });
        }
    }

    private void startProjection(int resultCode, Intent data) {


        // An existing projection is reused, so a later start's result code and data are then only
        // used for recorder settings.
        if (mMediaProjection == null) {

            mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
            mMediaProjection.registerCallback(mMediaProjectionCallback, captureHandler);
        }
        DISPLAY_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
        DISPLAY_HEIGHT = Resources.getSystem().getDisplayMetrics().heightPixels;
        mDensity = Resources.getSystem().getDisplayMetrics().densityDpi;

        // The recorder must be prepared before createVirtualDisplay, because its input surface is
        // only valid after prepare().
        if (initRecorder(data)) {
            try {
                createVirtualDisplay();
                mMediaRecorder.start();
            } catch (Exception e) {
                Log.d(TAG, "crate virtual Display Fail " + e.toString());
                // Resetting clears the failed configuration so the next start can configure the
                // recorder from scratch.
                mMediaRecorder.reset();
                notifyStartRecordingFail();
            }
        } else {
            Log.d(TAG, "MediaRecorder not ready");
            mMediaRecorder.reset();
            notifyStartRecordingFail();
        }
    }

    private void createVirtualDisplay() {
        // The virtual display renders into the recorder's surface at the full screen size and
        // density, with events on captureHandler.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay(SCREENCAP_NAME,
                DISPLAY_WIDTH,
                DISPLAY_HEIGHT,
                mDensity,
                getVirtualDisplayFlags(), mMediaRecorder.getSurface(), null, captureHandler);
    }

    private void stopProjection() {
        // The projection is stopped even when no virtual display was created.
        if (mVirtualDisplay != null) mVirtualDisplay.release();
        destroyMediaProjection();
    }

    private void destroyMediaProjection() {
        if (mMediaProjection != null) {
            // Unregistering first keeps MediaProjectionStopCallback from also running cleanup on
            // this path.
            mMediaProjection.unregisterCallback(mMediaProjectionCallback);
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        Log.i(TAG, "MediaProjection Stopped");
    }

    /**
     * Calls follow the order MediaRecorder's state machine requires: source, output format,
     * encoders and video settings, output file, then prepare. The audio source and encoder are
     * both set only when the probe found an encoder, so they stay paired; any exception returns
     * false.
     */
    private boolean initRecorder(Intent data) {
        try {
            boolean isSupportAudio = isAudioAvailable();
            // For example, with no QUALITY extra the bit rate is 1536000.
            int videoQuality = data.getIntExtra(QUALITY, defaultQuality);
            Log.d(TAG, "video videoQuality = " + videoQuality);
            String format = data.getStringExtra(FORMAT);
            Log.d(TAG, "video width = " + DISPLAY_WIDTH + ", height = " + DISPLAY_HEIGHT);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            if (isSupportAudio) {
                if (mAudioEncoder >= 0) {
                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                }
            }

            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
            mMediaRecorder.setVideoSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);
            mMediaRecorder.setVideoFrameRate(15);
            mMediaRecorder.setVideoEncodingBitRate(videoQuality);
            if (isSupportAudio) {
                if (mAudioEncoder >= 0) {
                    mMediaRecorder.setAudioEncoder(mAudioEncoder);
                }
            }

            // The format string is appended as-is, so it must include its own dot; for example
            // ".mp4" gives "video_<datetime>.mp4".
            String fileName = "video" + '_' + TimerUtils.getDateTime() + format;
            Log.d(TAG, "video name = " + fileName);
            mMediaRecorder.setOutputFile(new File(FileUtils.createFilePathForScreenShots(2),
                    fileName).getPath());

            mMediaRecorder.prepare();

            // The path is stored only after prepare() succeeds.
            mFilePath = new File(FileUtils.createFilePathForScreenShots(2),
                    fileName).getPath();
        } catch (Exception e) {
            Log.e(TAG, "recording exception");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private void notifyStartRecordingFail() {
        Intent intent = new Intent();
        // Listeners for this broadcast action learn that recording could not start.
        intent.setAction("com.alnorex.start_recording_fail");
        sendBroadcast(intent);
    }

    public void stopRecording() {
        try {
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setOnInfoListener(null);
            mMediaRecorder.setPreviewDisplay(null);
            // stop() throws RuntimeException when the recorder never started or captured no data.
            // It is caught so that reset() still runs.
            mMediaRecorder.stop();
        } catch (RuntimeException Ex) {
            Log.e("Exception", Log.getStackTraceString(Ex));
        }
        mMediaRecorder.reset();
    }

    /**
     * Tries AMR_WB and then DEFAULT by actually starting a throwaway recorder that writes to a
     * cache file. The first encoder that starts is kept; if neither starts (for example, the
     * microphone is unavailable), the method returns false.
     */
    private boolean isAudioAvailable() {

        mAudioEncoder = -1;
        int[] encoders = {
                MediaRecorder.AudioEncoder.AMR_WB,
                MediaRecorder.AudioEncoder.DEFAULT
        };
        for (int encoder : encoders) {
            MediaRecorder recorder = new MediaRecorder();
            try {
                recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                recorder.setAudioEncoder(encoder);
                recorder.setOutputFile(new File(getCacheDir(), "MediaUtil#micAvailTestFile").getAbsolutePath());

                // start recording
                recorder.prepare();
                recorder.start();
                // Set only after start() succeeds, so a failed probe leaves the value at -1.
                mAudioEncoder = encoder;
                Log.d(TAG, "Audio encoder supported: " + encoder);
            } catch (Exception e) {
                Log.d(TAG, "Audio encoder not supported: " + encoder);
            } finally {
                // Each probe recorder is released whether or not it started, so no native recorder
                // leaks.
                recorder.release();
            }
            if (mAudioEncoder >= 0) {
                break;
            }
        }
        return mAudioEncoder >= 0;
    }

    private static int getVirtualDisplayFlags() {
        // Auto-mirror makes the virtual display show the contents of the default display.
        return DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;
    }
}
