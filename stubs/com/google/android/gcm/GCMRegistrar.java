package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google's GCM client library; the push service itself is not rebuilt. The id
 * lives in the app's SharedPreferences, and register stands in for the service's answer by
 * storing a newly made id.
 */
public final class GCMRegistrar {
	private static final String PREFS = "gcm", KEY_REG_ID = "regId";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// The real library checks the manifest's GCM entries; this stand-in has none to check.
	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	/**
	 * senderIds are ignored here; the real call returns before any id exists.
	 */
	public static void register(Context context, String... senderIds) {
		prefs(context).edit().putString(KEY_REG_ID, UUID.randomUUID().toString()).commit();
	}

	public static void unregister(Context context) {
		prefs(context).edit().remove(KEY_REG_ID).commit();
	}
}
