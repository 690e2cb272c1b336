/*
 * Decodes a compressed video stream with an Android MediaCodec in asynchronous mode, using the SPS
 * and PPS passed to init. Decoded frames go either to a Surface or, as pooled YUV images, to a
 * listener. init moves the decoder from NONE to INIT, start moves it to RUNNING, stop returns it
 * to INIT and release returns it to NONE. Input frames and free codec input-buffer indices wait in
 * two bounded queues until an input worker thread pairs them. Output buffers and format changes
 * become commands that an output worker thread paces and renders or copies. stop bumps the
 * instance id in InstanceState so that callbacks and posted notifications created earlier ignore
 * later events.
 */
package com.alnorex.decoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.alnorex.docCam.DCCameraYuv;
import com.alnorex.docCam.Yuv420Data;
import com.alnorex.intf.docCam.CameraYuv;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class AVerDecoder
{
    public static final String TAG = AVerDecoder.class.getSimpleName();

    public static final String DEFAULT_MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC; /* "video/avc" */

    /**
     * Lifecycle states. init, start, stop and release each check the current state and return
     * false when it is not the one they expect.
     */
    public enum State {
        NONE(0),
        INIT(1),
        RUNNING(2);

        private int mVal;

        State(int val) {
            mVal = val;
        }
    }

    /**
     * Used only when start was given a listener. It is invoked through InternalOutputNotifier's
     * Handler, on the Looper of the thread that called start, with one image from the output
     * worker's pool of three.
     */
    public interface OutputListener {
        void onFrameDecoded(CameraYuv image);
    }

    /**
     * Because this is true, the input worker rebases every timestamp onto the local monotonic
     * clock, and doStart passes flag 0 to configure.
     */
    private static final boolean USE_FRAME_RATE = true; /* True if taking into account the PTS of the input frames */
    /**
     * Gives both workers a frame interval of 1e6 / 30, about 33333 us, which is the step used to
     * push late timestamps forward.
     */
    private static final int FRAME_RATE = 30;           /* Assume 30 frames per second for the PTS of input frames */

    /**
     * Bounded capacities. When a queue is full, offer returns false, the item is dropped and only
     * a log line records it.
     */
    private static final int CACHE_SIZE_OF_INPUT_FRAME_QUEUE = 1024;
    private static final int CACHE_SIZE_OF_INPUT_BUFFER_ID_QUEUE = 1024;
    private static final int CACHE_SIZE_OF_OUTPUT_COMMAND_QUEUE = 1024;

    private static final int CONFIGURE_FLAG_DECODE = 0; /* 0 : Decoding */

    /**
     * Holds the instance id shared by the callback, the notifier and stop. Objects capture the id
     * when they are created and compare it on every event.
     */
    private InstanceState mInstState = new InstanceState();

    private Handler mNotifier = null; /* Decoder event notifier */

    private MediaCodec mMediaCodec = null;
    private MediaFormat mMediaFormat;   /* Desired format (SPS/PPS info included) */
    /**
     * Written by onOutputFormatChanged and null until the codec reports its first output format.
     * setRotation and getRotationDegree branch on whether it is null yet.
     */
    private OutputFrameState mOutputFrameState = null;

    private int mViewWidth;
    private int mViewHeight; /* NOTE: mViewWidth and mViewHeight can be different from
                                mOutputFrameState.imgWidth and mOutputFrameState.imgHeight if
                                the output frames are cropped and/or rotated */

    private Surface mSurface = null;
    /**
     * Non-null only in listener mode. In surface mode it stays null, and the output worker then
     * never reaches the path that uses it.
     */
    private InternalOutputNotifier mInternalOutputNotifier = null;

    /**
     * Snapshot of the mode and frame rate, built by doStart and handed to both workers so they do
     * not read this object's fields.
     */
    private Config mConfig = null;
    /* Buffer queues for input frames */
    private BlockingQueue<InputFrame> mInputFrameQueue = null;
    /**
     * Holds indices of codec input buffers that onInputBufferAvailable reported as free. The input
     * worker consumes one index per frame.
     */
    private BlockingQueue<Integer> mInputBufIdQueue = null;
    /* Buffer queue for output frames */
    private BlockingQueue<OutputCommand> mOutputCmdQueue = null;
    /* Input/Output command workers of the decoder */
    private InputCommandWorker mInputCmdWorker = null;
    private OutputCommandWorker mOutputCmdWorker = null;

    private State mState = State.NONE;

    /**
     * Guards mInputFrameAvailable and the read of mInputFrameQueue together. A producer therefore
     * sees either a closed flag or a live queue, never a flag that is open while the queue is
     * null.
     */
    private Object mInputFrameLock = new Object();
    private boolean mInputFrameAvailable = false;
    /**
     * -1 means no rotation is pending. setRotation stores a value here until the first output
     * format exists, and onOutputFormatChanged applies it and resets it to -1.
     */
    private int mInitRotationDegree;
    private RateMonitor mInputFrameMonitor = new RateMonitor(1, TimeUnit.SECONDS);

    /* <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< Public Methods >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> */

    public boolean init(Context context, String mimetype, boolean hwDecoder, int videoWidth,
                        int videoHeight, byte[] sps, byte[] pps) {
        // Each parameter set is stored with a 4-byte start code in front, for example a 10-byte
        // SPS becomes a 14-byte csd-0 buffer. sps and pps must be non-null, because their lengths
        // are read.
        ByteBuffer    t_spsBuf, t_ppsBuf;
        byte[]        t_prefixBytes = { 0, 0, 0, 1 };

        /* The decoder has been initialized, do nothing */
        if (mState != State.NONE)
            return false;

        // mime: "video/avc"
        MediaFormat t_mediaFormat = MediaFormat.createVideoFormat(mimetype, videoWidth, videoHeight);

        t_spsBuf = ByteBuffer.allocate(sps.length + 4);
        t_ppsBuf = ByteBuffer.allocate(pps.length + 4);

        t_spsBuf.put(t_prefixBytes);
        t_spsBuf.put(sps);
        // After the two puts the position sits at the end of the buffer. Wrapping the backing
        // array again gives position 0 and a limit equal to the full length, so the codec sees
        // every byte.
        t_spsBuf = ByteBuffer.wrap(t_spsBuf.array());   /* Limit and position should be valid */

        t_ppsBuf.put(t_prefixBytes);
        t_ppsBuf.put(pps);
        t_ppsBuf = ByteBuffer.wrap(t_ppsBuf.array());

        t_mediaFormat.setByteBuffer("csd-0", t_spsBuf);
        t_mediaFormat.setByteBuffer("csd-1", t_ppsBuf);

        // Requests flexible YUV 4:2:0 output. The layout the codec actually chooses is read later
        // from the output format in OutputFrameState.
        t_mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                                 MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);


        // hwDecoder selects which MediaCodecCreator factory is used. If either factory returns
        // null, the state stays NONE and init can be retried.
        if(hwDecoder == true){
            mMediaCodec = MediaCodecCreator.createDecoder(context, t_mediaFormat);
            if (mMediaCodec == null) {
               Log.e(TAG, "------> init: Failed");
               return false;
            }
        }
        else{
            mMediaCodec = MediaCodecCreator.createSoftwareDecoder(context, t_mediaFormat);
            if (mMediaCodec == null) {
               Log.e(TAG, "------> init: Failed");
               return false;
            }
        }

        mMediaFormat = t_mediaFormat;
        mViewWidth = mMediaFormat.getInteger(MediaFormat.KEY_WIDTH);
        mViewHeight = mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        // Clears any rotation left from an earlier session, so that setRotation before the first
        // output format starts from "none pending".
        mInitRotationDegree = -1;

        Log.e(TAG, "------> Init with MediaFormat: " + t_mediaFormat);
        Log.e(TAG, "------> Init with Width: " + mViewWidth + ", Height: " + mViewHeight);

        // The codec is created but not configured. configure happens in doStart, so the same
        // format is reused on every start.
        mState = State.INIT;
        return true;
    }

    /* The decoded frames will be redirected to the assigned surface */
    public boolean start(Surface surface) {
        /* Return fail if the decoder is not in the state "INIT" */
        if (mState != AVerDecoder.State.INIT)
            return false;

        // Binds the notifier to the calling thread's Looper. A non-null surface then makes doStart
        // configure the codec for surface rendering and put the config in surface mode.
        mNotifier = new Handler(Looper.myLooper());
        mSurface = surface; /* Not NULL, use surface */
        return doStart();
    }

    /* The decoded frames will not be redirected. Instead, use the assigned listener */
    public boolean start(AVerDecoder.OutputListener listener) {
        /* Return fail if the decoder is not in the state "INIT" */
        if (mState != AVerDecoder.State.INIT)
            return false;

        mNotifier = new Handler(Looper.myLooper());
        // The notifier captures the current instance id here. Frames posted after a later stop are
        // therefore discarded even if the Looper runs them afterwards.
        mInternalOutputNotifier = new InternalOutputNotifier(mNotifier, listener);
        return doStart();
    }

    public boolean stop() {
        if(mState != AVerDecoder.State.RUNNING){
            return false;
        }

        // The id is incremented first, so codec callbacks and queued listener posts that arrive
        // during teardown see a stale id and return without acting.
        mInstState.incInstanceIdToDiscardListeners();
        mNotifier = null;
        // Closed under the lock so that queueInputFrame rejects frames from here on. A call that
        // passed the check just before offers to the queue it read under the lock, never to null.
        synchronized(mInputFrameLock){
            mInputFrameAvailable = false;
            mInputFrameMonitor.reset();
        }
        // Each worker is interrupted and returns from its loop on its own thread. Workers hold
        // their own queue references, so nulling the fields below does not take a queue away from
        // a worker that is still finishing.
        mInputCmdWorker.stopRunning();
        mInputCmdWorker = null;
        mOutputCmdWorker.stopRunning();
        mOutputCmdWorker = null;
        mInputFrameQueue.clear();
        mInputFrameQueue = null;
        mInputBufIdQueue.clear();
        mInputBufIdQueue = null;
        mOutputCmdQueue.clear();
        mOutputCmdQueue = null;
        // Stopping the codec returns it to the uninitialized state, so doStart can configure it
        // again on the next start without creating a new codec.
        mMediaCodec.stop();
        mMediaCodec.setCallback(null);
        mOutputFrameState = null;
        mSurface = null;
        mInternalOutputNotifier = null;
        mConfig = null;
        // Only the codec and its format survive a stop. A following start builds new queues,
        // workers, config and callback.
        mState = AVerDecoder.State.INIT;
        return true;

    }

    /* This method will stop the decoder if it is in the state "RUNNING" */
    public boolean release() {

        // Returns false when there is nothing to release, i.e. in state NONE.
        if((mState != AVerDecoder.State.INIT) && (mState != AVerDecoder.State.RUNNING)){
            return false;
        }

        /* Stop the decoder if it is in the state "RUNNING" */
        if(mState == State.RUNNING){
            stop();
        }
        // After release a new init is required, because mMediaCodec is null and the state is back
        // to NONE.
        mMediaCodec.release();
        mMediaCodec = null;
        mState = State.NONE;
        return true;
    }

    public boolean isSurfaceUsed() {
        return (mSurface != null) ? true : false;
    }

    /* Queues an encoded frame; it is handed to the decoder by the input command worker.
     * You may call this method after start().
     */
    public boolean queueInputFrame(final byte[] buf, final int bufLen, long ptsInUs) {
        // The queue reference is read under the lock and offer is called outside it, which keeps
        // the lock short. offer never blocks, so the call returns at once when the queue is full.
        BlockingQueue<InputFrame> t_inputFrameQueue;
        synchronized(mInputFrameLock){
            if(!mInputFrameAvailable){
                Log.e(TAG, "------> queueInputFrame: NOT ready for input frames");
                return false;
            }
            mInputFrameMonitor.watchLog(TAG, "------> queueInputFrame: Input frames per seconds: {0}");
            t_inputFrameQueue = mInputFrameQueue;
        }
        // buf is stored by reference, not copied. The caller must not reuse that array until the
        // input worker has copied it into a codec input buffer.
        InputFrame t_inputFrame = new InputFrame();
        t_inputFrame.buf = buf;
        t_inputFrame.bufLen = bufLen;
        t_inputFrame.ptsInUs = ptsInUs;
        // Fails once 1024 frames are waiting. The frame is dropped and the caller gets false.
        boolean t_retq = t_inputFrameQueue.offer(t_inputFrame);
        if (!t_retq) {
            Log.e(TAG, "------> queueInputFrame: The queue of input frames is full!!!");
        }
        return t_retq;
    }

    /* Sets the rotation of the output frames; applied once the output format is known */
    public void setRotation(int rotationDegree) {
        // Before the first output format exists, the value is only parked for
        // onOutputFormatChanged. After it, the shared state is updated and a copy is queued, so
        // the output worker keeps a snapshot the callback thread cannot change. For example, a
        // 1920x1088 layout with 90 degrees becomes imgWidth 1088 and imgHeight 1920.
        if(mOutputFrameState == null){
            mInitRotationDegree = rotationDegree;
        }
        else{
            mOutputFrameState.setRotation(rotationDegree);
            OutputFrameState t_outputFrameState = new OutputFrameState(mOutputFrameState);
            OutputCommand t_outputCommand = new OutputCommand(t_outputFrameState);
            boolean t_retq = mOutputCmdQueue.offer(t_outputCommand);
            if (!t_retq) {
                Log.e(TAG, "------> setRotation: The queue of output commands is full!!!");
            }
        }
    }

    /**
     * Returns -1 when no output format exists yet and no rotation has been set.
     */
    public int getRotationDegree() {
        if(mOutputFrameState == null){
            return mInitRotationDegree;
        }
        else{
            return mOutputFrameState.rotationDegree;
        }
    }


    /* <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< Private Methods >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> */

    private boolean doStart() {
        // New queues on each start, since stop discards the old ones.
        mInputFrameQueue = new ArrayBlockingQueue<>(CACHE_SIZE_OF_INPUT_FRAME_QUEUE);
        mInputBufIdQueue = new ArrayBlockingQueue<>(CACHE_SIZE_OF_INPUT_BUFFER_ID_QUEUE);
        mOutputCmdQueue  = new ArrayBlockingQueue<>(CACHE_SIZE_OF_OUTPUT_COMMAND_QUEUE);

        // Starting with no output state sends setRotation calls into mInitRotationDegree until the
        // codec reports its format.
        mOutputFrameState = null;

        mConfig = new Config();
        mConfig.isSurfaceUsed = (mSurface != null) ? true : false;
        mConfig.internalOutputNotifier = mInternalOutputNotifier;
        mConfig.frameRate = FRAME_RATE;
        mConfig.ptsDeltaUs = new AtomicLong(0);

        // Both workers are running and blocked on their queues before the callback is attached and
        // the codec starts, so the first buffers are consumed as soon as they arrive.
        mInputCmdWorker = new InputCommandWorker(mConfig, mMediaCodec, mInputFrameQueue, mInputBufIdQueue);
        mInputCmdWorker.start();

        mOutputCmdWorker = new OutputCommandWorker(mConfig, mMediaCodec, mOutputCmdQueue);
        mOutputCmdWorker.start();

        // In asynchronous MediaCodec mode the callback has to be set before configure, which is
        // why these calls come in this order.
        mMediaCodec.setCallback(new DecoderCallback());
        mMediaCodec.configure(mMediaFormat, mSurface, null,
                              !USE_FRAME_RATE ? MediaCodec.CONFIGURE_FLAG_ENCODE : CONFIGURE_FLAG_DECODE);
        mMediaCodec.start();
        mState = State.RUNNING;
        // Producers are admitted only after the codec has started and the state is RUNNING.
        synchronized(mInputFrameLock){
            mInputFrameAvailable = true;
        }
        return true;
    }


    /**
     * Each handler first compares its frozen instance id. Once stop has incremented the shared id,
     * a callback from an old session returns without touching the new queues.
     */
    private class DecoderCallback extends MediaCodec.Callback {
        private int mInstID = mInstState.captureInstanceId();  /* Freeze the instance id to mInstID */

        public DecoderCallback() {
            super();
        }

        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            if (!mInstState.checkInstanceId(mInstID)) { /* The callback has been cancelled */
                return;
            }
            // A free input-buffer index is handed to the input worker. If the queue is full the
            // index is lost and that buffer is not filled.
            boolean t_retq = mInputBufIdQueue.offer(index);
            if (!t_retq) {
                Log.e(TAG, "------> DecoderCallback: onInputBufferAvailable: The queue of input buffers is full!!!");
            }
        }

        @Override
        public void onOutputBufferAvailable(final MediaCodec codec, final int index, MediaCodec.BufferInfo info) {
            if (!mInstState.checkInstanceId(mInstID)) { /* The callback has been cancelled */
                return;
            }

            // Codec-config output carries no picture, so it is returned without rendering.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                Log.e(TAG, "------> DecoderCallback: onOutputBufferAvailable: BUFFER_FLAG_CODEC_CONFIG");
                mMediaCodec.releaseOutputBuffer(index, false);
                return;
            }

            if (info.size <= 0) {
                Log.e(TAG, "------> DecoderCallback: onOutputBufferAvailable: (bufferInfo.size <= 0)");
                mMediaCodec.releaseOutputBuffer(index, false);
                return;
            }
            // Buffers and format changes travel through one queue as commands, so the output
            // worker always applies a new layout before it handles buffers queued after it.
            OutputBuffer t_outputBuffer = new OutputBuffer();
            t_outputBuffer.id = index;
            t_outputBuffer.info = info;
            OutputCommand t_outputCommand = new OutputCommand(t_outputBuffer);
            boolean t_retq = mOutputCmdQueue.offer(t_outputCommand);
            if (!t_retq) {
                Log.e(TAG, "------> DecoderCallback: onOutputBufferAvailable: The queue of output commands is full!!!");
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            // Errors are only logged, and the instance check that follows has no effect.
            Log.e(TAG, "------> onError: ", e);
            if (!mInstState.checkInstanceId(mInstID)) { /* The callback has been cancelled */

            }
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            Log.e(TAG, "------> onOutputFormatChanged: " + format);
            if (!mInstState.checkInstanceId(mInstID)) { /* The callback has been cancelled */
                return;
            }

            // Builds the layout from the new format and applies a pending rotation once. For
            // example, with slice-height 736, stride 1280 and a pending 270, imgWidth becomes 736
            // and imgHeight 1280. A copy is queued, so the worker's snapshot is separate from the
            // object setRotation changes.
            mOutputFrameState = new OutputFrameState(format);
            if(mInitRotationDegree == -1){

            }
            else{
                mOutputFrameState.setRotation(mInitRotationDegree);
                mInitRotationDegree = -1;
            }
            final OutputFrameState t_outputFrameState = new OutputFrameState(mOutputFrameState);
            OutputCommand t_outputCommand = new OutputCommand(t_outputFrameState);
            boolean t_retq = mOutputCmdQueue.offer(t_outputCommand);
            if (!t_retq) {
                Log.e(TAG, "------> DecoderCallback: onOutputFormatChanged: The queue of output commands is full!!!");
            }
        }
    }


    /**
     * Moves frame delivery from the output worker thread to the Handler's thread. The id is
     * checked when the Runnable runs, not when it is posted.
     */
    private class InternalOutputNotifier {
        private Handler mOutputNotifier = null;
        private OutputListener mOutputListener = null;
        private int mInstID = mInstState.captureInstanceId();  /* Freeze the instance id */

        public InternalOutputNotifier(Handler notifier, OutputListener listener) {
            mOutputNotifier = notifier;
            mOutputListener = listener;
        }

        public void onFrameDecoded(final CameraYuv cameraImage) {
            mOutputNotifier.post(new Runnable() {
                @Override
                public void run() {
                    if (!mInstState.checkInstanceId(mInstID)) { /* The callback has been cancelled */
                        return;
                    }
                    mOutputListener.onFrameDecoded(cameraImage);
                }
            });
        }
    }


    /**
     * One encoded frame waiting for a free codec input buffer, with the sender's timestamp in
     * microseconds.
     */
    private static class InputFrame {
        public byte[] buf;      /* Buffer of the frame */
        public int bufLen;      /* Frame size */
        public long ptsInUs;    /* PTS (Presentation time stamp), longer than signed 32-bit integer */
    }

    /**
     * Pairs each queued frame with a free codec input buffer, copies the bytes in and submits them
     * with a timestamp mapped onto the local clock.
     */
    private static class InputCommandWorker extends Thread {
        private AtomicBoolean mRunning;
        private BlockingQueue<InputFrame> mInputFrameQueue;
        private BlockingQueue<Integer> mInputBufIdQueue;
        private MediaCodec mCodec;
        /**
         * 1e6 / 30, about 33333.33 us. It is added to long fields with compound assignment, which
         * truncates to 33333.
         */
        private final double mFrameIntervalUs;
        private final AtomicLong mPtsDeltaUs;

        /**
         * The first frame fixes a local base time and a remote base timestamp. Later timestamps
         * keep their distance from the remote base, plus a correction that grows or shrinks.
         */
        private boolean mIsFirstFrame;
        private long mLocalBasePtsUs;
        private long mRemoteBasePtsUs;
        private long mLocalPtsDeltaUs;

        private RateMonitor mQueueMonitor;

        public InputCommandWorker(Config config, MediaCodec codec, BlockingQueue<InputFrame> inputFrameQueue, BlockingQueue<Integer> inputBufIdQueue) {
            mFrameIntervalUs = 1e6 / config.frameRate;
            mPtsDeltaUs = config.ptsDeltaUs;
            mCodec = codec;
            mInputFrameQueue = inputFrameQueue;
            mInputBufIdQueue = inputBufIdQueue;

            mRunning = new AtomicBoolean(false);
            mIsFirstFrame = true;
            mLocalBasePtsUs = 0;
            mRemoteBasePtsUs = 0;
            mLocalPtsDeltaUs = 0;
            mQueueMonitor = new RateMonitor();
        }

        @Override
        public void run() {
            int t_inputBufId;
            ByteBuffer t_inputBuf;
            InputFrame t_inputFrame;
            long t_localNowTimestampUs;
            long t_localPtsDiffUs;
            long t_localPtsUs;

            mRunning.set(true);

            mIsFirstFrame = true;
            mLocalBasePtsUs = 0;
            mRemoteBasePtsUs = 0;
            mLocalPtsDeltaUs = 0;
            try{
                // After stopRunning the loop exits either here, where interrupted() sees and
                // clears the flag, or at take, which throws InterruptedException.
                while (mRunning.get() || !interrupted()) {
                    /* Block until there is an available input buffer and a frame */
                    try {
                        // The frame is taken first and then the index, so a frame may wait here
                        // for a free buffer and a buffer index may wait for a frame.
                        t_inputFrame = mInputFrameQueue.take();
                        t_inputBufId = mInputBufIdQueue.take();
                    } catch (InterruptedException e) {
                        Log.e(TAG, "------> InputFrameDispatcher: ", e);
                        break;
                    }

                    // A null buffer makes the loop skip both the frame and the index.
                    t_inputBuf = mCodec.getInputBuffer(t_inputBufId);
                    if (t_inputBuf == null) {
                        Log.e(TAG, "------> InputFrameDispatcher: (inputBuf == null)");
                        continue;
                    }
                    mQueueMonitor.watchLog(TAG, "------> InputFrameDispatcher: Input buffers per seconds: {0}");
                    // Resets the limit to capacity before writing. If bufLen exceeded the
                    // capacity, put would throw, and the outer catch would end the worker.
                    t_inputBuf.clear();     /* The capacity of the input buffer can be larger than the frame size */
                    t_inputBuf.position(0); /* Set internal index to index 0 */
                    t_inputBuf.put(t_inputFrame.buf, 0, t_inputFrame.bufLen);

                    if (USE_FRAME_RATE) {
                        /* Presentation time stamp (Unit: us) */
                        t_localNowTimestampUs = (long) (System.nanoTime() / 1000.0);
                        // The first frame sets both bases, so its mapped time equals the clock
                        // reading taken just above.
                        if (mIsFirstFrame) {
                            mLocalBasePtsUs = t_localNowTimestampUs;
                            mRemoteBasePtsUs = t_inputFrame.ptsInUs;
                            mLocalPtsDeltaUs = 0;
                            mIsFirstFrame = false;
                        }

                        // Maps the frame time to local time. Example: the first frame, remote 0,
                        // read at local 1000000, gives difference 0, so the correction becomes
                        // 33333 and the frame gets 1033333. The next frame, remote 33333, read at
                        // 1020000, maps to 1066666. Its difference of 46666 is more than one
                        // interval, so the correction drops by 2000 and the frame gets 1064666.
                        t_localPtsUs = mLocalBasePtsUs + (t_inputFrame.ptsInUs - mRemoteBasePtsUs) + mLocalPtsDeltaUs;
                        t_localPtsDiffUs = t_localPtsUs - t_localNowTimestampUs;
                        if (t_localPtsDiffUs <= 0) {    /* NOTE: Possibly t_localPtsDiffUs may be zero */
                            // A frame at or behind the clock pushes this frame and every later one
                            // forward by one frame interval.
                            mLocalPtsDeltaUs += mFrameIntervalUs;
                            t_localPtsUs = mLocalBasePtsUs + (t_inputFrame.ptsInUs - mRemoteBasePtsUs) + mLocalPtsDeltaUs;
                            Log.e(TAG, "------> InputFrameDispatcher: " + "(localPtsDiffUs <= 0) -> " /* For debugging only! */
                                  + t_localPtsDiffUs + ", mLocalPtsDeltaUs = " + mLocalPtsDeltaUs);
                        }
                        else {
                            // A frame more than one interval ahead pulls the timeline back by 2000
                            // us, which slowly corrects a lead that has built up.
                            if (t_localPtsDiffUs > mFrameIntervalUs) {  /* The frame is arriving too early */
                                double t_ptsDeltaAbsUs = 2000;
                                mLocalPtsDeltaUs -= t_ptsDeltaAbsUs;
                                t_localPtsUs = mLocalBasePtsUs + (t_inputFrame.ptsInUs - mRemoteBasePtsUs) + mLocalPtsDeltaUs;
                            }
                        }
                    }
                    else {
                        t_localPtsUs = t_inputFrame.ptsInUs;
                    }

                    // Submits exactly bufLen bytes from offset 0, with no flags, at the mapped
                    // timestamp.
                    mCodec.queueInputBuffer(t_inputBufId, 0, t_inputFrame.bufLen,
                                            t_localPtsUs, 0);
                }
            }
            catch (Throwable e)
            {
                Log.e(TAG, "InputCommandWorker", e);
            }

        }

        public void stopRunning() {
            mRunning.set(false);
            interrupt();
        }
    }


    /**
     * Values fixed for one start session and shared by both workers.
     */
    private static class Config {
        public boolean isSurfaceUsed;
        public InternalOutputNotifier internalOutputNotifier;
        public int frameRate;
        public AtomicLong ptsDeltaUs;
    }

    private static class OutputBuffer {
        public int id;
        public MediaCodec.BufferInfo info;
    }

    /**
     * Carries either a layout change or a decoded buffer through one queue. obj casts without
     * checking, so the caller must request the type that type() reports.
     */
    private static class OutputCommand {
        public enum Type {
            FRAME_STATE,
            OUTPUT_BUFFER,
        }

        private Type mType;
        private Object mObject;

        public OutputCommand(OutputFrameState frameState) {
            mType = Type.FRAME_STATE;
            mObject = frameState;
        }

        public OutputCommand(OutputBuffer outputBuffer) {
            mType = Type.OUTPUT_BUFFER;
            mObject = outputBuffer;
        }

        public Type type() {
            return mType;
        }

        @SuppressWarnings("unchecked")
        public <T> T obj() {
            return (T)mObject;
        }
    }

    /**
     * Consumes layout changes and decoded buffers in order. It drops late frames, renders to the
     * surface at a scheduled time, or copies pixels into a pooled image for the listener.
     */
    private static class OutputCommandWorker extends Thread {
        private AtomicBoolean mRunning;
        private BlockingQueue<OutputCommand> mOutputCmdQueue;
        private MediaCodec mCodec;
        private OutputFrameState mOutputFrameState;
        private final boolean mIsSurfaceUsed;
        private final InternalOutputNotifier mInternalOutputNotifier;
        private final double mFrameIntervalUs;
        private final AtomicLong mPtsDeltaUs;

        /**
         * Three images rotate between the decoder and the listener. A buffer is skipped when none
         * of them is back in the decoding pool.
         */
        private static final int SIZE_OF_YUV_IMAGE_BUFS = 3;
        private DCCameraYuv[] cameraImages;

        private boolean mIsFirstFrame;
        private long mLocalBasePtsUs;
        private long mRemoteBasePtsUs;
        private long mLocalPtsDeltaUs;

        private RateMonitor mFpsMonitor;

        public OutputCommandWorker(Config config, MediaCodec codec, BlockingQueue<OutputCommand> outputCmdQueue) {
            mIsSurfaceUsed = config.isSurfaceUsed;
            mInternalOutputNotifier = config.internalOutputNotifier;
            mFrameIntervalUs = 1e6 / config.frameRate;
            mPtsDeltaUs = config.ptsDeltaUs;
            mCodec = codec;
            mOutputFrameState = null;
            mOutputCmdQueue = outputCmdQueue;

            mRunning = new AtomicBoolean(false);
            mIsFirstFrame = true;
            mLocalBasePtsUs = 0;
            mRemoteBasePtsUs = 0;
            mLocalPtsDeltaUs = 0;

            mFpsMonitor = new RateMonitor(1, TimeUnit.SECONDS);

            cameraImages = new DCCameraYuv[SIZE_OF_YUV_IMAGE_BUFS];
        }

        @Override
        public void run() {
            OutputCommand t_outputCommand;

            mRunning.set(true);

            mIsFirstFrame = true;
            mLocalBasePtsUs = 0;
            mRemoteBasePtsUs = 0;
            mLocalPtsDeltaUs = 0;

            try {
                while(mRunning.get() || !interrupted()){
                    /* Block until an output command is available */
                    try {
                        t_outputCommand = mOutputCmdQueue.take();
                        mFpsMonitor.watchLog(TAG, "------> OutputBufferDispatcher: Output buffers per seconds: {0}");
                    } catch (InterruptedException e) {
                        Log.e(TAG, "------> OutputBufferDispatcher: ", e);
                        break;
                    }

                    if (t_outputCommand.type() == OutputCommand.Type.FRAME_STATE) {
                        handleOutputFrameState(t_outputCommand.<OutputFrameState>obj());
                    } else if (t_outputCommand.type() == OutputCommand.Type.OUTPUT_BUFFER) {
                        handleOutputBuffer(t_outputCommand.<OutputBuffer>obj());
                    }
                }
            }catch (Throwable e)
            {
                Log.e(TAG, "OutputCommandWorker: ", e);
            }

            // Runs after the loop ends by stop or by any exception, and frees the pooled images on
            // the worker's own thread.
            releaseCameraImage();
        }

        public void stopRunning() {
            mRunning.set(false);
            interrupt();
        }

        /**
         * Each layout command replaces the whole pool with images sized to the padded stride and
         * slice-height dimensions. A rotation change therefore also rebuilds the pool.
         */
        private void handleOutputFrameState(OutputFrameState outputFrameState) {
            mOutputFrameState = outputFrameState;
            allocateCameraImages(mOutputFrameState.videoWidth, mOutputFrameState.videoHeight);
        }

        private void handleOutputBuffer(final OutputBuffer outputBuffer) {
            long t_localNowTimestampUs;
            long t_localPtsDiffUs;
            long t_localPtsUs;

            DCCameraYuv t_cameraImage;
            ByteBuffer t_outputBuf;
            ByteBuffer t_cloneBuf;
            Yuv420Data t_yuvData;

            // Buffers that arrive before the first layout command return here.
            if (mOutputFrameState == null) {
                return;
            }


            /* Timestamp is nanosecond = 10^-9, microsecond = 10^-6 */
            t_localNowTimestampUs = (long) (System.nanoTime() / 1000.0);
            // Uses the same rebasing as the input worker, but on the decoder's output timestamps.
            // The first buffer always gets difference 0, so it is dropped and the correction
            // starts at 33333.
            if(mIsFirstFrame)
            {
                mLocalBasePtsUs = t_localNowTimestampUs;
                mRemoteBasePtsUs = outputBuffer.info.presentationTimeUs;
                mLocalPtsDeltaUs = 0;
                mIsFirstFrame = false;
            }

            t_localPtsUs = mLocalBasePtsUs + (outputBuffer.info.presentationTimeUs - mRemoteBasePtsUs) + mLocalPtsDeltaUs;
            t_localPtsDiffUs = t_localPtsUs - t_localNowTimestampUs;
            // A late buffer is returned without rendering. The correction grows by one interval,
            // so following buffers are scheduled later and are more likely to be kept.
            if (t_localPtsDiffUs <= 0) {    /* NOTE: Possibly t_localPtsDiffUs may be zero */
                mLocalPtsDeltaUs += mFrameIntervalUs;
                Log.e(TAG, "------> OutputBufferDispatcher: " + "(localPtsDiffUs <= 0) -> " /* For debugging only! */
                      + t_localPtsDiffUs + ", mLocalPtsDeltaUs = " + mLocalPtsDeltaUs);
                mCodec.releaseOutputBuffer(outputBuffer.id, false);
                return;
            }

            if (mIsSurfaceUsed) {
                // A buffer more than one interval early moves the timeline 2000 us earlier. It is
                // then released with a render time converted from microseconds to nanoseconds,
                // which lets the codec display it at that moment.
                if (t_localPtsDiffUs > mFrameIntervalUs) {  /* The frame is arriving too early */
                    double t_ptsDeltaAbsUs = 2000;
                    mLocalPtsDeltaUs -= t_ptsDeltaAbsUs;
                    t_localPtsUs = mLocalBasePtsUs + (outputBuffer.info.presentationTimeUs - mRemoteBasePtsUs) + mLocalPtsDeltaUs;
                }
                mCodec.releaseOutputBuffer(outputBuffer.id, t_localPtsUs * 1000);   /* Timestamp to nanosecond */
                return;
            }

            /* The surface is not used, use yuv frame instead */
            t_cameraImage = acquireCameraImage();
            if (t_cameraImage == null) {
                Log.e(TAG, "------> OutputBufferDispatcher: (cameraImage == null) -> " + (t_cameraImage == null));
                mCodec.releaseOutputBuffer(outputBuffer.id, false);
                return;
            }

            t_outputBuf = mCodec.getOutputBuffer(outputBuffer.id);
            // Copies the pixels into a heap array, so the codec buffer can be returned right after
            // delivery while the listener still reads the copy.
            t_cloneBuf = byteBufferClone(t_outputBuf);

            t_cameraImage.lockImageObjectAndMarkDrawable();
            t_yuvData = t_cameraImage.getCurrentImageObject();
            // The image must match the rotated size. Example: with a 1920x1088 layout at 90
            // degrees it is reallocated to 1088x1920 if it was allocated unrotated.
            if (t_yuvData.w != mOutputFrameState.imgWidth || t_yuvData.h != mOutputFrameState.imgHeight) {
                t_cameraImage.allocateImageBuffer(mOutputFrameState.imgWidth, mOutputFrameState.imgHeight);
                t_yuvData = t_cameraImage.getCurrentImageObject();
            }
            // Passes the padded dimensions, the crop box, the color format and the rotation, and
            // leaves the conversion to the image's data object.
            t_yuvData.set(t_cloneBuf.array(),
                          mOutputFrameState.videoWidth, mOutputFrameState.videoHeight,
                          mOutputFrameState.cropLeft, mOutputFrameState.cropTop,
                          mOutputFrameState.cropRight, mOutputFrameState.cropBottom,
                          mOutputFrameState.colorFormat, mOutputFrameState.rotationDegree);

            /* NOTE: The presentation time of each output buffer has to be adjusted to thereby meet the clock time.
               It affects the smoothness of video playback */
            t_localNowTimestampUs = (long) (System.nanoTime() / 1000.0);
            // Waits until close to the scheduled time before delivering. Example: 10000 us early
            // means sleeping 9000 us, and the timeline also moves 1000 us earlier. Waits of 2000
            // us or less are skipped.
            long t_releaseWaitTimeUs = t_localPtsUs - t_localNowTimestampUs;
            if (t_releaseWaitTimeUs > 2000) {
                mLocalPtsDeltaUs -= 1000;
                t_releaseWaitTimeUs -= 1000;
                try {
                    TimeUnit.MICROSECONDS.sleep(t_releaseWaitTimeUs);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the loop check or the next take ends the
                    // worker.
                    Thread.currentThread().interrupt();
                }
            }

            // Posts the image to the listener's thread, then returns the codec buffer. The pixels
            // are already in the copy.
            mInternalOutputNotifier.onFrameDecoded(t_cameraImage);
            mCodec.releaseOutputBuffer(outputBuffer.id, false);
        }

        /**
         * Copies the bytes between position and limit into a new heap buffer and leaves the source
         * position unchanged. An empty source yields a one-byte zero array instead of a
         * zero-length one.
         */
        private static ByteBuffer byteBufferClone(ByteBuffer buffer) {
            ByteBuffer t_clone;

            if(buffer.remaining() == 0) {
                return ByteBuffer.wrap(new byte[] {0});
            }
            else {
                t_clone = ByteBuffer.allocate(buffer.remaining());
                if (buffer.hasArray()) {
                    System.arraycopy(buffer.array(),
                                     buffer.arrayOffset() + buffer.position(),
                                     t_clone.array(), 0,
                                     buffer.remaining());
                }
                else {
                    // A buffer without an accessible array is read through a duplicate, so the
                    // codec's buffer keeps its position. flip then rewinds the copy to its start.
                    t_clone.put(buffer.duplicate());
                    t_clone.flip();
                }
                return t_clone;
            }
        }

        private void allocateCameraImages(int imgWidth, int imgHeight) {
            for (int i = 0; i < SIZE_OF_YUV_IMAGE_BUFS; ++i) {
                cameraImages[i] = new DCCameraYuv();
                cameraImages[i].allocateImageBuffer(imgWidth, imgHeight);
            }
        }

        /**
         * Returns the first image whose isInDecodingPool is true. It returns null when the pool
         * was never allocated or every image is still with the listener.
         */
        private DCCameraYuv acquireCameraImage() {
            for (int i = 0; i < SIZE_OF_YUV_IMAGE_BUFS; ++i) {
                if (cameraImages == null || cameraImages[i] == null) {
                    break;
                }
                if (cameraImages[i].isInDecodingPool()) {
                    return cameraImages[i];
                }
            }
            return null;
        }

        /**
         * Releases and clears every slot, so a later acquire finds no images and returns null.
         */
        private void releaseCameraImage() {
            for(int i = 0; i < SIZE_OF_YUV_IMAGE_BUFS; i++)
            {
                if(cameraImages[i] != null)
                {
                    cameraImages[i].releaseImage();
                }

                cameraImages[i] = null;
            }

            System.gc();
        }
    }

    /**
     * Describes the memory layout of decoded frames. videoWidth and videoHeight are the padded
     * stride and slice height when the codec reports them, crop values are inclusive pixel bounds,
     * and imgWidth and imgHeight are the padded size after rotation.
     */
    private static class OutputFrameState {
        /* Input parameters */
        public MediaFormat mediaFormat;
        public int colorFormat;
        public int videoWidth;
        public int videoHeight;
        public int marginTop;
        public int marginBottom;
        public int marginLeft;
        public int marginRight;
        public int cropTop;
        public int cropBottom;
        public int cropLeft;
        public int cropRight;

        /* Output parameters */
        public int rotationDegree;
        public int imgWidth;
        public int imgHeight;


        public OutputFrameState(MediaFormat mediaFormat) {
            int t_value;

            this.colorFormat = mediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            this.videoWidth  = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            this.videoHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);

            this.imgWidth  = this.videoWidth;
            this.imgHeight = this.videoHeight;

            // A positive stride replaces the width as the row pitch. Example: a 1920-wide picture
            // with stride 2048 gets videoWidth 2048.
            if (mediaFormat.containsKey("stride")) {
                t_value = mediaFormat.getInteger("stride");
                if (t_value > 0) {
                    this.videoWidth = t_value;
                }
            }
            if (mediaFormat.containsKey("slice-height")) {
                t_value = mediaFormat.getInteger("slice-height");
                if (t_value > 0) {
                    this.videoHeight = t_value;
                }
            }

            // All four crop keys are read without checking, so a format that lacks any of them
            // makes getInteger throw in this constructor.
            this.cropLeft   = mediaFormat.getInteger("crop-left");
            this.cropTop    = mediaFormat.getInteger("crop-top");
            this.cropRight  = mediaFormat.getInteger("crop-right");
            this.cropBottom = mediaFormat.getInteger("crop-bottom");
            this.marginLeft   = this.cropLeft;
            this.marginTop    = this.cropTop;
            // The crop bounds are inclusive, hence the extra 1. Example: videoHeight 1088 and
            // crop-bottom 1079 give a bottom margin of 8, and stride 1920 with crop-right 1919
            // gives 0.
            this.marginRight  = this.videoWidth - this.cropRight - 1;
            this.marginBottom = this.videoHeight - this.cropBottom - 1;

            // This overrides the imgWidth and imgHeight set earlier, so both end up equal to the
            // padded dimensions.
            setRotation(0);
        }

        /**
         * Copies every field, so a queued snapshot does not change when setRotation later modifies
         * the original.
         */
        public OutputFrameState(OutputFrameState other) {
            copyFrom(other);
        }

        public void copyFrom(OutputFrameState other) {
            mediaFormat    = other.mediaFormat;
            colorFormat    = other.colorFormat;
            videoWidth     = other.videoWidth;
            videoHeight    = other.videoHeight;
            marginTop      = other.marginTop;
            marginBottom   = other.marginBottom;
            marginLeft     = other.marginLeft;
            marginRight    = other.marginRight;
            cropTop        = other.cropTop;
            cropBottom     = other.cropBottom;
            cropLeft       = other.cropLeft;
            cropRight      = other.cropRight;
            rotationDegree = other.rotationDegree;
            imgWidth       = other.imgWidth;
            imgHeight      = other.imgHeight;
        }

        /**
         * Only 90 and 270 swap the dimensions. Every other value, including -1, keeps the
         * unrotated size.
         */
        public void setRotation(int rotationDegree) {
            this.rotationDegree = rotationDegree;
            if (this.rotationDegree == 90 || this.rotationDegree == 270) {
                this.imgWidth  = this.videoHeight;  /* Use the aspect ratio after rotation */
                this.imgHeight = this.videoWidth;
            }
            else {
                this.imgWidth  = this.videoWidth;
                this.imgHeight = this.videoHeight;
            }
        }
    }
}
