/*
 * Sleeps the calling thread for ms milliseconds. An interruption ends the sleep early and is
 * swallowed.
 */
package com.alnorex.sphere3.util;

public class ThreadUtil {
	
	public static void sleepSilently(int ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) {}
	}	

}
