package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for Umeng's analytics agent (an analytics service, not rebuilt): onResume notes
 * when the session started, onPause logs its length.
 */
public final class MobclickAgent {
	private static long sessionStart;

	/**
	 * Nothing is recorded or sent here, unlike the real agent.
	 */
	public static void onResume(Context context) {
		sessionStart = SystemClock.elapsedRealtime();
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", "session of " + (SystemClock.elapsedRealtime() - sessionStart) + " ms");
	}
}
