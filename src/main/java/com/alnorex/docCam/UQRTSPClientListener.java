/*
 * Callbacks UQRTSPClient invokes to forward parameter sets, video and audio frames, dropped frames
 * and state changes.
 */
package com.alnorex.docCam;

public interface UQRTSPClientListener {
	void parametersChanged(byte[] sps, byte[] pps);
	void videoFrameDropped();
	void videoFrameGrabbed(byte[] frame, int size, double pts);
	void audioFrameGrabbed(byte[] frame, int size);
	void stateChanged(int state);
}
