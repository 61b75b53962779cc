/*
 * Lazily creates one Handler on the main looper and returns that same instance to every caller.
 * synchronized keeps two concurrent first calls from creating two handlers.
 */
package com.alvatix.youli.constants;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler：QQ 分享等必须在主线程完成的操作经它投递
 */
public class ThreadManager {

	private static Handler mainHandler;

	public static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
}
