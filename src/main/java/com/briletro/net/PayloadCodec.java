/*
 * A stateless singleton. encode turns text into UTF-8 bytes and then into single-line Base64, and
 * decode reverses both steps. isEnabled always returns true.
 */
package com.briletro.net;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Transport encoding of the request payload and the response: UTF-8 text as Base64 without line
 * breaks, so an encoded text never starts with "{".
 */
public class PayloadCodec
{
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static PayloadCodec instance;

	public static synchronized PayloadCodec getInstance()
	{
		if (instance == null)
		{
			instance = new PayloadCodec();
		}
		return instance;
	}

	public boolean isEnabled()
	{
		return true;
	}

	public String encode(final String text)
	{
		// With NO_WRAP there are no line breaks; for example, "hi" encodes to "aGk=".
		return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
	}

	public String decode(final String text)
	{
		// DEFAULT also accepts input with line breaks. Input that is not valid Base64 makes the
		// decode throw IllegalArgumentException.
		return new String(Base64.decode(text, Base64.DEFAULT), UTF8);
	}
}
