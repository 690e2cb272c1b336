/*
 * Wraps a native RTSP streaming library for one H.264 camera stream at a time. The current client
 * lives in a static instance, and native code reaches it through the static callback methods.
 * createNew builds the stream URL and replaces any earlier client, and run passes that URL to
 * startStream. Native code then calls back to start or stop its event-loop thread and to deliver
 * parameter sets, video and audio frames, drops and state changes, and each of these is forwarded
 * to the registered listeners. A watchdog thread, started on the first video frame while
 * connecting, reports State_Interrupted when frames stop arriving.
 */
package com.alnorex.docCam;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public class UQRTSPClient implements Runnable {
	private static final String TAG = "UQRTSPClient";
	/**
	 * Connection states passed to listeners; _setState stores any value it receives modulo 6, so
	 * stored values stay in this range for non-negative input.
	 */
	public static final int State_Idling = 0;
	public static final int State_Initializing = 1;
	public static final int State_Connecting = 2;
	public static final int State_Playing = 3;
	public static final int State_Disconnecting = 4;
	public static final int State_Interrupted = 5;
	
	protected native static int startStream(byte[] url, boolean needDrop);
	protected native static int stopStream();
	protected native static void doStartRtspLoop();
	protected native static void doStopRtspLoop();
	
	private List<UQRTSPClientListener> listeners;
	private int state = State_Idling;
	/**
	 * Wall-clock time of the last video frame, read by the watchdog thread to detect a stalled
	 * stream.
	 */
	private long lastRecvFrameTime = 0;
	
	private static UQRTSPClient instance;
	private String url;
	private byte[] sps, pps;
	private Thread rtspThread, checkThread;
	private boolean mNeedDrop = false;
	private static Handler mainThreadHandler;
	
	static {
		// Loads the native library once, before any native method of this class can be called.
		System.loadLibrary("Streamer");
		mainThreadHandler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * ptsDiff holds the gap between the last two video timestamps and ptsTemp the previous
	 * timestamp; both are updated on every grabbed frame.
	 */
	double ptsDiff = 0.0, ptsTemp = 0.0;
	
	// this is checking I Frame
	// without decode, too expense.
	// type 5 is I frame
	public static boolean isIFrame(byte[] data){
		if(data == null || data.length < 4)
			return false;

		int type = data[3] & 0x1f;
		if(type == 5)
			return true;
		else
			return false;
	}
	
	/**
	 * Any port of zero or below falls back to 8557. The previous client is stopped before the new
	 * one replaces it, so static callbacks from native code reach only the newest instance.
	 */
	public static UQRTSPClient createNew(String host, int rtspPort, boolean needDrop) {
		if(rtspPort <= 0) rtspPort = 8557;
		if(instance != null) instance.stop();
		instance = new UQRTSPClient(host, rtspPort, needDrop);
		return instance; 
	}
	
	public static UQRTSPClient getInst() {
		return instance;
	}
	
	/**
	 * Ends the watchdog before asking native code to stop streaming; being synchronized, it blocks
	 * while run holds the lock.
	 */
	public synchronized void stop() {
		if(checkThread != null) {
			checkThread.interrupt();
			checkThread = null;
		}
		stopStream();
	}
	
	/**
	 * Duplicates are ignored, so a listener receives each event once.
	 */
	public synchronized void regListener(UQRTSPClientListener l) {
		if(!listeners.contains(l)) listeners.add(l);
	}
	
	public synchronized void unregListener(UQRTSPClientListener l) {
		listeners.remove(l);
	}
	
	public int getState() {
		return state;
	}

	/**
	 * Holds the instance lock for the whole startStream call, so stop and listener registration on
	 * this client wait until that call returns. The URL is sent as US-ASCII bytes; if that
	 * encoding is unavailable the stream is never started.
	 */
	@Override
	synchronized public void run() {
		byte[] utfBytes = null;
		try {
			utfBytes = url.getBytes("US-ASCII");
			startStream(utfBytes, mNeedDrop);
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
	}
	
	// these are internal functions called by static functions that are called by JNI.
	
	protected void _setParameterSets(byte[] sps, byte[] pps) {
		if(sps != null) this.sps = sps.clone();
		if(pps != null) this.pps = pps.clone();
		for(UQRTSPClientListener l: listeners)
			l.parametersChanged(this.sps, this.pps);
	}
	
	/**
	 * The first pts difference equals the pts itself because ptsTemp starts at 0; e.g. pts 1.00
	 * then 1.04 gives ptsDiff 0.04. While connecting, the first frame starts the watchdog, and
	 * only a frame of type 5 moves the state to playing; a type is read only when size is at least
	 * 4.
	 */
	protected void _grabVideo(byte[] data, int size, double pts) {
		ptsDiff = pts - ptsTemp;
		ptsTemp = pts;
		lastRecvFrameTime = System.currentTimeMillis();
		if(state == State_Connecting) {
			int type = size >= 4 ? data[3] & 0x1f : 0;
			if(type == 5) _setState(State_Playing);
			if(checkThread == null) startCheckTimer();
		}
		for(UQRTSPClientListener l: listeners)
			l.videoFrameGrabbed(data, size, pts);
	}
	
	protected void _grabAudio(byte[] data, int size) {
		for(UQRTSPClientListener l: listeners)
			l.audioFrameGrabbed(data, size);
	}
	
	protected void _dropVideo() {
		for(UQRTSPClientListener l: listeners)
			l.videoFrameDropped();
	}
	
	/**
	 * Repeats are checked against the raw value, then state % 6 is stored, e.g. 7 stores 1.
	 * Entering State_Interrupted stops the watchdog.
	 */
	protected void _setState(int state) {
		if(this.state == state) return;
		this.state = state % 6;
		if(this.state == State_Interrupted && checkThread != null) {
			checkThread.interrupt();
			checkThread = null;
		}
		Log.i("AVer", "RTSP state changed - " + String.valueOf(this.state));
		for(UQRTSPClientListener l: listeners)
			l.stateChanged(this.state);
	}
	
	/**
	 * An existing loop thread is joined first, so this call blocks until that loop returns before
	 * starting another.
	 */
	protected void _startRtspEventLoop() {
		if(rtspThread != null) {
			_stopRtspEventLoop();
		}
		
		rtspThread = new Thread() {			
			@Override
			public void run() {
				doStartRtspLoop();
			}
		};
		rtspThread.start();
	}
	
	/**
	 * join blocks the caller until doStartRtspLoop returns on the loop thread; if the wait is
	 * interrupted, the reference is still cleared.
	 */
	protected void _stopRtspEventLoop() {
		if (rtspThread == null || !rtspThread.isAlive()) {
			return;
		}
		try {
			if (rtspThread.isAlive()) {
				rtspThread.join();
			}
		} catch (InterruptedException e) {
			Log.i("UQRTSPClient", "_stopRtspEventLoop: ", e);
		} finally {
			rtspThread = null;
		}
	}
	
	/**
	 * Checks every 5 seconds, so a stall is reported between 10 and about 15 seconds after the
	 * last frame. Interrupting the thread ends it without changing state.
	 */
	protected void startCheckTimer() {
		checkThread = new Thread() {			
			@Override
			public void run() {
				try {
					while((System.currentTimeMillis() - lastRecvFrameTime) <= 10000) {
						sleep(5000);
					}
					Log.e(TAG, "startCheckTimer(): (System.currentTimeMillis() - lastRecvFrameTime) > 10000");
					_setState(State_Interrupted);
				} catch (InterruptedException e) {
					Log.e(TAG, "startCheckTimer(): ", e);
				}
			}
		};
		
		checkThread.start();
	}
	
	// these are functions called by JNI
	
	protected static void setParameterSets(byte[] sps, byte[] pps) {
		if(instance != null) instance._setParameterSets(sps, pps);
	}
	
	protected static void grabVideo(byte[] data, int size, double pts) {
		if(instance != null) instance._grabVideo(data, size, pts);
	}
	
	protected static void grabAudio(byte[] data, int size) {
		if(instance != null) instance._grabAudio(data, size); 
	}
	
	protected static void dropVideo() {
		if(instance != null) instance._dropVideo();
	}
	
	protected static void startRtspEventLoop() {
		if(instance != null) instance._startRtspEventLoop();
	}
	
	protected static void stopRtspEventLoop() {
		if(instance != null) instance._stopRtspEventLoop();
	}
	
	protected static void setState(int state) {
		if(instance != null) instance._setState(state);
	}
	
	UQRTSPClient(String host, int rtspPort, boolean needDrop) {
		url = new String("rtsp://" + host + ":" + String.valueOf(rtspPort)
				+ "/PSIA/Streaming/channels/2?videoCodecType=H.264");
		listeners = new CopyOnWriteArrayList<UQRTSPClientListener>();
		mNeedDrop = needDrop;
	}
}
