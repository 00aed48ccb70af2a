/*
 * Lazily creates one shared instance and passes setup values through to ApiConfig's own singleton;
 * nothing is kept in this class, so initialize must run before any code reads ApiConfig's context
 * or token.
 */
package com.briletro.net;

import android.content.Context;

/**
 * Entry point of the partner API: sets up ApiConfig with the app's context and key.
 */
public class SdkManager
{
	private static SdkManager instance;

	public static synchronized SdkManager getInstance()
	{
		if (instance == null)
		{
			instance = new SdkManager();
		}
		return instance;
	}

	public void initialize(final Context context, final String appKey)
	{
		// The application context is stored, so a passed Activity is not held by the long-lived
		// config.
		ApiConfig.getInstance().setContext(context.getApplicationContext());
		ApiConfig.getInstance().setToken(appKey);
	}

	public void setDebug(final boolean debug)
	{
		ApiConfig.getInstance().setDebug(debug);
	}
}
