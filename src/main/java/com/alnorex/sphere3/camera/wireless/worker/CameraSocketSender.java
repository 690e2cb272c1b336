/*
 * Drains a blocking queue of CameraPacket objects on its own thread, writing each packet's
 * complete buffer to the output stream and flushing after every one. The loop ends on stopRunning
 * or on a failed write, and the stream is closed either way. The listener hears of a disconnect
 * only if the running flag was still set, so a requested stop stays silent.
 */
package com.alnorex.sphere3.camera.wireless.worker;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraSocketSender extends Thread {
    private DataOutputStream mOutputStream;
    private BlockingQueue<CameraPacket> mPktQueue;
    private AtomicBoolean mRunning;
    private Listener mListener;

    // constructor
    public CameraSocketSender(DataOutputStream outputStream, BlockingQueue<CameraPacket> pktQueue)
    {
        this(outputStream, pktQueue, null);
    }
    private CameraSocketSender(DataOutputStream outputStream, BlockingQueue<CameraPacket> pktQueue, Listener listener)
    {
        this.mOutputStream = outputStream;
        this.mPktQueue = pktQueue;
        this.mListener = listener;
        this.mRunning = new AtomicBoolean(false);
    }
    public void stopRunning() {
        mRunning.set(false);
        // Clearing the flag before interrupting makes run skip the disconnect callback, and the
        // interrupt wakes a take() blocked on an empty queue.
        this.interrupt();
    }
    public void run()
    {
        Throwable throwable = null;
        mRunning.set(true);
        try {
            // interrupted() also clears this thread's interrupt flag, so an interrupt caught here
            // ends the loop with no exception.
            while (mRunning.get() && !interrupted()) {
                CameraPacket packet = mPktQueue.take();
                ByteBuffer buf = packet.toCompleteBuf();
                // Writes the whole backing array, whatever the buffer's position and limit.
                mOutputStream.write(buf.array());
                mOutputStream.flush();
            }
        } catch (InterruptedException e) {

        } catch (Throwable t) {
            throwable = t;
        } finally {
            close(mOutputStream);
        }
        if (mRunning.get()) {
            if (mListener != null) {
                mListener.onDisconnected(throwable);
            }
            mRunning.set(false);
        }
    }

    private void close(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Throwable t) {}
    }
    public interface Listener {
        void onDisconnected(Throwable tr);
    }
}
