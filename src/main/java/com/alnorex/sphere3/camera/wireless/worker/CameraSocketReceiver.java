/*
 * Reads the socket stream on its own thread and reassembles frames with a three-state parser:
 * header, optional data, then footer. A chunk may hold part of a frame or several frames, so each
 * handler consumes what it can and switches state when its buffer fills. A complete frame goes to
 * the listener as a CameraPacket. End of stream or an error calls onDisconnected, but a stop
 * through stopRunning does not.
 */
package com.alnorex.sphere3.camera.wireless.worker;

import java.io.Closeable;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraSocketReceiver extends Thread
{
    /**
     * Sets the size of each raw read and the starting capacity of a data buffer.
     */
    private static final int DEFAULT_DATA_BUF_SIZE = 1024;
    
    private DataInputStream mInputStream;
    
    private Listener mListener;
    
    private AtomicBoolean mRunning;
    
    private ReadingStatus mCurrentReadingStatus;
    
    private ByteBuffer mHeaderBuf;
    
    private ByteBuffer mDataBuf;
    
    private int mExpectedDataBufSize;
    
    private ByteBuffer mFooterBuf;

    private byte[] mRawReadBuf;
    
    //----------------------------------
    
    public CameraSocketReceiver(
            DataInputStream inputStream, 
            Listener listener) 
    {
        mInputStream = inputStream;
        mListener = listener;
        
        mRunning = new AtomicBoolean(false);
    }
    
    /**
     * The interrupt ends the loop between reads. A read that is already blocked returns only once
     * the socket is closed.
     */
    public void stopRunning() {
        mRunning.set(false);
        // Help to stop the thread immediately
        this.interrupt();
    }
    
    @Override
    public void run()
    {
        mRunning.set(true);
        
        mCurrentReadingStatus = ReadingStatus.WAITING_HEADER;
        mHeaderBuf = ByteBuffer.allocate(CameraPacket.HEADER_SIZE);
        mHeaderBuf.order(ByteOrder.LITTLE_ENDIAN);
        
        mDataBuf = null;
        
        mFooterBuf = ByteBuffer.allocate(CameraPacket.FOOTER_SIZE);
        mFooterBuf.order(ByteOrder.LITTLE_ENDIAN);
        
        mRawReadBuf = new byte[DEFAULT_DATA_BUF_SIZE];
        
        Throwable finalCause = null;
        
        try {
            while(mRunning.get() && !interrupted()) {
                // -1 means the peer closed the stream. The loop then ends, and onDisconnected gets
                // a null cause.
                int totalRead = mInputStream.read(mRawReadBuf);
                
                if(totalRead == -1) {
                    break;
                } 
                else if(totalRead == 0) {
                    continue;
                }
                
                // Copies only the bytes read, at position 0, because tryToFillBuffer indexes the
                // backing array from the current position.
                ByteBuffer currentR = ByteBuffer.allocate(totalRead);
                currentR.put(mRawReadBuf, 0, totalRead);
                currentR.position(0);
            
                while(mRunning.get() && currentR.hasRemaining()) {
                    if(mCurrentReadingStatus == ReadingStatus.WAITING_HEADER) {
                        onReadingHeader(currentR);
                    }
                    else if(mCurrentReadingStatus == ReadingStatus.WAITING_DATA) {
                        onReadingDataBuf(currentR);
                    }
                    else if(mCurrentReadingStatus == ReadingStatus.WAITING_FOOTER) {
                        onReadingFooter(currentR);
                    }
                }
            }
        } catch (java.lang.InterruptedException unused) {
        } catch (Throwable cause) {
            finalCause = cause;
        }finally {
            close(mInputStream);
        }
        
        // Only a loop that ended while still marked running reports a disconnect. stopRunning
        // clears the flag first, so a requested stop stays silent.
        if(mRunning.get() == true) {
            if(mListener != null) {
                mListener.onDisconnected(finalCause);
            }
            
            mRunning.set(false);
        }
    }
    
    /**
     * Copies as much of src as fits and returns true only once dest is full, rewinding dest for
     * reading. Example: for the 20-byte header, a 12-byte chunk returns false at position 12. A
     * following 30-byte chunk supplies 8 more bytes, returns true and leaves 22 bytes in src.
     */
    private boolean tryToFillBuffer(ByteBuffer src, ByteBuffer dest) {
        if(src.remaining() < dest.remaining()) {
            dest.put(src);
            return false;
        }
        else {
            int needCopySize = dest.remaining();
            dest.put(src.array(), src.position(), needCopySize);
            
            src.position(src.position() + needCopySize);
                        
            dest.rewind();
            
            return true;
        }
    }
    
    private void onReadingHeader(ByteBuffer currentR) {
        if(!tryToFillBuffer(currentR, mHeaderBuf)) {
            return;
        }
        
        // Offset 16 skips the four ints (magic, checksum, command, flags) that come before the
        // size field.
        int dataBufSize = mHeaderBuf.getInt(16);
        mHeaderBuf.rewind();
        
        if(dataBufSize > 0) {
            // The buffer grows as the data arrives, up to the size in the header
            mExpectedDataBufSize = dataBufSize;
            mDataBuf = ByteBuffer.allocate(Math.min(dataBufSize, DEFAULT_DATA_BUF_SIZE));
            mDataBuf.order(ByteOrder.LITTLE_ENDIAN);
            mCurrentReadingStatus = ReadingStatus.WAITING_DATA;
        }
        else {
            // len <= 0
            mFooterBuf.rewind();
            mCurrentReadingStatus =  ReadingStatus.WAITING_FOOTER;
        }
    }
    
    /**
     * Whenever the buffer fills short of the expected size, its capacity doubles, capped at that
     * size, and the bytes so far are copied over. For an expected 5000 bytes it grows 1024, 2048,
     * 4096, 5000. The long arithmetic keeps the doubling from overflowing int, and filling resumes
     * at the old capacity.
     */
    private void onReadingDataBuf(ByteBuffer currentR) {
        while(true) {
            if(!tryToFillBuffer(currentR, mDataBuf)) {
                return;
            }
            
            int filledSize = mDataBuf.capacity();
            if(filledSize >= mExpectedDataBufSize) {
                break;
            }
            
            int newSize = (int) Math.min((long) mExpectedDataBufSize, (long) filledSize * 2);
            ByteBuffer grownBuf = ByteBuffer.allocate(newSize);
            grownBuf.order(ByteOrder.LITTLE_ENDIAN);
            grownBuf.put(mDataBuf.array(), 0, filledSize);
            mDataBuf = grownBuf;
        }
        
        mFooterBuf.rewind();
        mCurrentReadingStatus = ReadingStatus.WAITING_FOOTER;
    }
    
    private void onReadingFooter(ByteBuffer currentR) 
            throws InterruptedException 
    {
        if(!tryToFillBuffer(currentR, mFooterBuf)) {
            return;
        }
        
        mHeaderBuf.getInt(); // header magic number
        mHeaderBuf.getInt(); // checksum

        int command = mHeaderBuf.getInt();
        int flags = mHeaderBuf.getInt();
        int dataBufSize = mHeaderBuf.getInt();
        
        mHeaderBuf.rewind();
        
        mFooterBuf.getInt();
        mFooterBuf.rewind();
        
        // The CameraPacket constructor recomputes the checksum from these fields, and the packet
        // keeps mDataBuf itself.
        CameraPacket recvPkt = (dataBufSize <= 0) 
                ? new CameraPacket(command, flags) 
                : new CameraPacket(command, flags, mDataBuf); 

        // The listener runs on this thread, so parsing waits until it returns.
        mListener.onPktReceived(recvPkt);
        
        mHeaderBuf.rewind();
        // Dropping the reference gives the next frame a fresh buffer and leaves the delivered
        // packet's data untouched.
        mDataBuf = null;
        mFooterBuf.rewind();
        mCurrentReadingStatus = ReadingStatus.WAITING_HEADER;
    }
    
    private void close(Closeable c) {
        if(c != null) {
            try {
                c.close();
            } catch (Throwable unused) {
            }
        }
    }
    
    //----------------------------------
    
    private enum ReadingStatus {
        WAITING_HEADER, 
        WAITING_DATA, 
        WAITING_FOOTER
    }
    
    public interface Listener {
        void onPktReceived(CameraPacket recvPkt);
        
        void onDisconnected(Throwable cause);
    }
}
