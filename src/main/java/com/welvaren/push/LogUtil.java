package com.welvaren.push;

import android.util.Log;

public class LogUtil {
	public static final String TAG = "PushSDK";

	// Set by PushManager.initFLog; i and w print only while it is on.
	public static boolean sDebug = true;

	public static void i(String tag, String msg) {
		if (sDebug)
			Log.i(tag, msg);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (sDebug)
			Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}
}
