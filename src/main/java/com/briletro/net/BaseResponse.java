/*
 * Keeps a reply's raw JSON and a static yyyy-MM-dd HH:mm:ss format that subclasses use to parse
 * dates.
 */
package com.briletro.net;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class BaseResponse
{
	public static DateFormat dateFormat;
	
	static
	{
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	private final JSONObject json;

	public BaseResponse(final JSONObject json)
	{
		this.json = json;
	}
}
