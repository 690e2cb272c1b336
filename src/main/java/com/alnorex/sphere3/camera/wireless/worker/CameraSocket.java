/*
 * Keeps one TCP connection to the camera and turns it into request and reply calls. connect()
 * opens the socket and starts a receiver thread and a sender thread. send() queues the packet for
 * the sender and records a pending request in FIFO order. The receiver's callback completes the
 * oldest pending request when the command matches. Any disconnect stops both threads, cancels
 * pending futures and tells the listener outside the lock, while the instance ID makes callbacks
 * from an earlier connection do nothing.
 */
package com.alnorex.sphere3.camera.wireless.worker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class CameraSocket
{
    private static final int CONNECT_TIMEOUT = 5 * 1000; // 5 seconds
    
    private static final int STATE_UNCONNECTED  = 0;
    private static final int STATE_CONNECTING   = 1;
    private static final int STATE_CONNECTED    = 2;
    
    private InetAddress mServerIpAddr;
    
    private int mServerPort;
    
    private Listener mListener;
    
    /**
     * Incremented on every disconnect. Each receiver listener captures the value at connect time,
     * so a late callback from an old receiver fails the equality check.
     */
    private int mCurrentInstanceID;
    
    /**
     * A compare-and-set from UNCONNECTED to CONNECTING lets only one connect() proceed at a time.
     * The state becomes CONNECTED under the lock once both threads are running.
     */
    private AtomicInteger mState;
    
    private Socket mClientSocket;
    
    /**
     * Holds requests awaiting replies, in send order. It is touched only under this object's lock
     * and is null while unconnected.
     */
    private Queue<CameraSendRequest> mResponseWaitingQueue;
    
    private BlockingQueue<CameraPacket> mSendingPktQueue;
    
    private CameraSocketReceiver mReceiver;
    
    private CameraSocketSender mSender;
    
    //----------------------------------
    
    public CameraSocket(
            InetAddress serverIpAddr, 
            int serverPort) 
    {
        mServerIpAddr = serverIpAddr;
        mServerPort = serverPort;
        mCurrentInstanceID = 0;
        mState = new AtomicInteger(STATE_UNCONNECTED);
    }
    
    public boolean isConnected() {
        return mState.get() == STATE_CONNECTED;
    }
    
    public InetAddress serverIpAddr() {
        return mServerIpAddr;
    }
    
    public int serverPort() {
        return mServerPort;
    }
    
    public boolean connect(Listener l) {
        return connect(CONNECT_TIMEOUT, l);
    }
    
    public boolean connect(int connectTimeout, Listener l) {
        // Returns false when a connect is already in progress or a connection exists, instead of
        // opening a second socket.
        if(!mState.compareAndSet(STATE_UNCONNECTED, STATE_CONNECTING)) {
            return false;
        }
        
        InetSocketAddress remoteAddr = new InetSocketAddress(mServerIpAddr, mServerPort);
        
        Socket skt = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        
        // Any failure, including a connect timeout, closes whatever was opened, resets the state
        // and returns false rather than throwing.
        try {
            skt = new Socket();
            skt.connect(remoteAddr, connectTimeout);
            dis = new DataInputStream(new BufferedInputStream(skt.getInputStream()));
        } catch (Throwable unused) {
            close(dis, skt);
            mState.set(STATE_UNCONNECTED);
            return false;
        } 
        
        try {
            dos = new DataOutputStream(new BufferedOutputStream(skt.getOutputStream()));
        } catch (Throwable unused) {
            close(dis, skt);
            mState.set(STATE_UNCONNECTED);
            return false;
        }
        
        mClientSocket = skt;
        mResponseWaitingQueue = new LinkedList<>();
        mSendingPktQueue = new LinkedBlockingQueue<>();
        
        InternalReceiverListener receiverListener = 
                new InternalReceiverListener(this, mCurrentInstanceID);
        
        mReceiver = new CameraSocketReceiver(dis, receiverListener);
        mSender = new CameraSocketSender(dos, mSendingPktQueue);
        
        mListener = l;
        
        // Receiver callbacks also take this lock, so even a read that fails at once cannot run its
        // disconnect until CONNECTED has been set.
        synchronized (this) {
            mReceiver.start();
            mSender.start();
            
            mState.set(STATE_CONNECTED);
        }
        
        return true;
    }
    
    /**
     * Pending futures are always cancelled; callbackListener only decides whether the listener is
     * told. Notification runs after the lock is released.
     */
    public void disconnect(boolean callbackListener) {
        ArrayList<CameraSendRequest> waitingRequestList;
        Listener listener;
        
        synchronized (this) {
            if(!isConnected()) {
                return;
            }
            
            waitingRequestList = new ArrayList<CameraSendRequest>();
            listener = (callbackListener== true) ? mListener : null;
            
            doDisconnect(waitingRequestList);
        }
        
        doNotifyDisconnected(waitingRequestList, listener, null);
    }
    
    /**
     * Returns false when not connected, because doDisconnect clears the listener and the next
     * connect() sets its own.
     */
    public boolean changeListener(Listener newListener) {
        synchronized (this) {
            if(!isConnected()) {
                return false;
            }
            
            mListener = newListener;
            
            return true;
        }
    }
    
    /**
     * Adding to both queues under one lock keeps the waiting order equal to the sending order,
     * which reply matching depends on.
     */
    public Future<CameraPacket> send(CameraPacket command) 
            throws IOException
    {
        CameraSendRequest result;
        
        synchronized (this) {
            if(!isConnected()) {
                throw new IOException("Not connected!");
            }
            
            result = new CameraSendRequest(command);
            
            mResponseWaitingQueue.add(result);;
            mSendingPktQueue.offer(command);
        }

        return result.responseFuture();
    }
    
    
    /**
     * Only the oldest pending request is examined, and a reply with a different command is
     * dropped. Example: after sending GET_FOCUS_POS and then GET_FLICKER, a GET_FLICKER reply
     * arriving first is discarded while GET_FOCUS_POS keeps waiting.
     */
    private void onPktReceived(int capturedInstanceID, CameraPacket recvPkt) {
        CameraSendRequest candidate;
        
        synchronized (this) {
            if(mCurrentInstanceID != capturedInstanceID) {
                return;
            }
             
            candidate = mResponseWaitingQueue.peek();
            
            if(candidate == null || candidate.packet().command() != recvPkt.command()) {
                return;
            }
            
            mResponseWaitingQueue.remove();
        }
        
        candidate.responseFuture().set(recvPkt);
    }
    
    /**
     * A stale ID also covers the case where disconnect() already ran, so the listener is not
     * notified twice.
     */
    private void onDisconnected(int capturedInstanceID, Throwable cause) {
        ArrayList<CameraSendRequest> waitingRequestList;
        Listener listener;
        
        synchronized (this) {
            if(mCurrentInstanceID != capturedInstanceID) {
                return;
            }
            
            waitingRequestList = new ArrayList<>();
            listener = mListener;
            
            doDisconnect(waitingRequestList);
        }
        
        doNotifyDisconnected(waitingRequestList, listener, cause);
    }
    
    /**
     * The caller must hold the lock while connected, because the fields used here are non-null
     * only then. Closing the socket makes a receiver blocked in read() throw, and because its
     * running flag is already cleared it reports nothing.
     */
    private void doDisconnect(ArrayList<CameraSendRequest> waitingRequestList) {
        mSender.stopRunning();
        mReceiver.stopRunning();
        
        close(mClientSocket);
        
        waitingRequestList.addAll(mResponseWaitingQueue);
        
        mClientSocket = null;
        mResponseWaitingQueue = null;
        mSendingPktQueue = null;
        mReceiver = null;
        mSender = null;
        mListener = null;
        
        mCurrentInstanceID++;
        
        mState.set(STATE_UNCONNECTED);
    }
    
    private static void doNotifyDisconnected(
            ArrayList<CameraSendRequest> waitingRequestList, 
            Listener listener, 
            Throwable cause) 
    {
        if(waitingRequestList != null) {
            for(CameraSendRequest reqs : waitingRequestList) {
                // cancel(true) makes any get() on these futures throw CancellationException.
                reqs.responseFuture().cancel(true);
            }
        }
        
        if(listener != null) {
            // Listener failures are caught and printed so they cannot break the receiver thread or
            // the caller of disconnect().
            try {
                listener.onDisconnected(cause);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    private static void close(Closeable ...closeables) {
        if(closeables == null) {
            return;
        }
        
        for(Closeable c : closeables) {
            if(c == null) {
                continue;
            }

            try {
                c.close();
            } catch (Throwable unused) {
            }
        }
    }
    
    //----------------------------------
    
    public interface Listener {
        void onDisconnected(Throwable cause);
    }
    
    /**
     * Tags receiver callbacks with the instance ID from connect time so that CameraSocket can
     * discard those from an earlier connection.
     */
    private static class InternalReceiverListener implements CameraSocketReceiver.Listener
    {
        private final CameraSocket mCameraSocket;
        private final int mCapturedInstanceID;
        
        public InternalReceiverListener(CameraSocket cameraSocket, int capturedInstanceID) {
            mCameraSocket = cameraSocket;
            mCapturedInstanceID = capturedInstanceID;
        }
        
        @Override
        public void onPktReceived(CameraPacket recvPkt)
        {
            mCameraSocket.onPktReceived(mCapturedInstanceID, recvPkt);
        }

        @Override
        public void onDisconnected(Throwable cause)
        {
            mCameraSocket.onDisconnected(mCapturedInstanceID, cause);
        }
    }
}
