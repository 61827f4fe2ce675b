/*
 * Process-wide count of live sessions: changes are synchronized so none are lost, and the volatile
 * field lets getOnline read without locking.
 */
package com.calleto.web.core.onlinecounter;

/**
 * 在线计数器
 * 
 */
public class OnlineCounter{
	private static volatile long online = 0; 

	public static long getOnline() {
		return online;
	}

	public static synchronized void raise() {
		online++;
	}

	public static synchronized void reduce() {
		online--;
	}
}
