/*
 * Forwards every call to M2ALog. The one-argument overloads use the fixed Map2App tag, and the
 * overload that takes an Exception appends its stack trace after a newline.
 */
package com.fenlara.lib.util;

import com.fenlara.m2acore.helpers.M2ALog;

@Deprecated
public class Log {

	private static final String TAG = "Map2App";

	public static void d(String innerTag, String msg) {
		M2ALog.d(innerTag, msg);
	}

	public static void i(String innerTag, String msg) {
		M2ALog.i(innerTag, msg);
	}
	

	public static void w(String innerTag, String msg, Exception e) {
		M2ALog.w(innerTag, msg + "\n" + android.util.Log.getStackTraceString(e));
	}

	public static void w(String innerTag, String msg) {
		M2ALog.w(innerTag, msg);
	}
	
	public static void w(String msg) {
		M2ALog.w(TAG, msg);
	}

	public static void e(String innerTag, String msg) {
		M2ALog.e(innerTag, msg);
	}

	public static void e(String msg) {
		M2ALog.e(TAG, msg);
	}
}
