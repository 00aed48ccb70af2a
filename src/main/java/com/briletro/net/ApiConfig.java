/*
 * A singleton created on first use. Only getInstance is synchronized; the getters and setters are
 * not. The base URL has no setter and never changes. The context and token stay null, and debug
 * stays false, until they are set.
 */
package com.briletro.net;

import android.content.Context;

/**
 * Process-wide settings of the partner API: the context, the server's base URL, the app's token
 * and the debug flag. SdkManager fills them in.
 */
public class ApiConfig
{
	private static ApiConfig instance;

	/**
	 * The singleton lives as long as the process, so any Context passed here is kept that long.
	 */
	private Context context;
	private String baseUrl = "https://api.rewards.example";
	private String token;
	private boolean debug;

	public static synchronized ApiConfig getInstance()
	{
		if (instance == null)
		{
			instance = new ApiConfig();
		}
		return instance;
	}

	public Context getContext()
	{
		return context;
	}

	public void setContext(final Context context)
	{
		this.context = context;
	}

	public String getBaseUrl()
	{
		return baseUrl;
	}

	public String getToken()
	{
		return token;
	}

	public void setToken(final String token)
	{
		this.token = token;
	}

	public boolean isDebug()
	{
		return debug;
	}

	public void setDebug(final boolean debug)
	{
		this.debug = debug;
	}
}
