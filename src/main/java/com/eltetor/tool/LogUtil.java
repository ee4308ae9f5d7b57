/*
 * Writes error-level log lines only in debug builds; release builds log nothing.
 */
package com.eltetor.tool;

import android.util.Log;

import com.eltetor.BuildConfig;

public class LogUtil {

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
