/*
 * Holds the numeric code and message passed to a RequestCallback when a request fails.
 */
package com.briletro.net;

public class ApiError
{
	private final int code;
	private final String message;

	protected ApiError(final int code, final String message)
	{
		this.code = code;
		this.message = message;
	}

	public int getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}
}
