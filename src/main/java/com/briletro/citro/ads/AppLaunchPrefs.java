/*
 * Static helpers over one private SharedPreferences file. The getters return "NULL" or false for
 * keys that were never stored, and callers compare against those values. The setters use apply,
 * which updates the in-memory values at once and writes the file in the background. encodeTime
 * stores nothing and does not depend on the preferences.
 */
package com.briletro.citro.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;

/**
 * The app's stored preferences, plus the timestamp token the servers' URL paths carry.
 */
public class AppLaunchPrefs {
	private static final String PREFS_NAME = "AppLaunchPrefs";

	private static SharedPreferences prefs(Context context) {
		// The file is looked up on every call. The platform returns the same instance for the same
		// name, so all helpers share one set of values.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The stored text, or "NULL" for a key never stored. */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, "NULL");
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	/** The stored flag, false for a key never stored. */
	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/** The token of a timestamp for URL paths: the MD5 digest of its decimal text, in hex. */
	public static String encodeTime(long timestamp) {
		try {
			// For example, the timestamp 12345 is hashed as the text "12345", giving a 16-byte
			// digest and 32 hex characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(timestamp).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a negative byte into 0 to 255, so -1 prints as "ff" and every
				// byte gives exactly two characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// The Java platform must support MD5 and UTF-8, so this branch only wraps the checked
			// exceptions into an unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
