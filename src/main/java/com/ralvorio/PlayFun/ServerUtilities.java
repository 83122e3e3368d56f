/*
 * Registers a push id with the app's server by posting it as a form field, retrying failures with
 * growing pauses; register blocks its thread through every request and pause.
 */
package com.ralvorio.PlayFun;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 向应用自己的服务器注册 GCM id
 */
public final class ServerUtilities {
	private static final String SERVER_URL = "http://jifen.example/register";
	private static final int MAX_ATTEMPTS = 3;
	private static final long BACKOFF_MILLI_SECONDS = 1000;

	// Posts regId up to MAX_ATTEMPTS times, the pause doubling after each failure. True once the
	// server answers 200.
	public static boolean register(Context context, String regId) {
		long backoff = BACKOFF_MILLI_SECONDS;
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			try {
				// A reply other than 200 counts as a failed attempt, just like an IOException.
				if (post("regId=" + URLEncoder.encode(regId, "UTF-8")) == HttpURLConnection.HTTP_OK) {
					return true;
				}
			} catch (IOException e) {
				Log.e("ServerUtilities", "attempt " + i + " failed: " + e);
			}
			// There is no pause after the last attempt: the pauses are 1000 ms, then 2000 ms, so
			// at most 3 s of sleep in all.
			if (i < MAX_ATTEMPTS) {
				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e) {
					// An interrupt gives up at once, with no further attempts.
					return false;
				}
				backoff *= 2;
			}
		}
		return false;
	}

	private static int post(String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			// The body is written and closed before getResponseCode reads the server's status.
			out.close();
			return conn.getResponseCode();
		} finally {
			conn.disconnect();
		}
	}
}
