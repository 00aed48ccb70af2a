/*
 * Reads the redeem reply's d object into id, code, sn, ref, transaction_id, expired and tos, in
 * that order. The first missing or malformed field ends parsing, so later fields stay null and tos
 * stays empty.
 */
package com.briletro.net;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiVoucher extends BaseResponse
{
	private String id;
	private String code;
	private String sn;
	private String transactionId;
	private String ref;
	private Date expired;
	/**
	 * Replaced only after the whole array is read, so it is never null.
	 */
	private String[] tos = new String[0];
	
	public ApiVoucher(final JSONObject json)
	{
		super(json);
		try
		{
			final JSONObject wrapper = json.getJSONObject("d");
			this.id = wrapper.getString("id");
			this.code = wrapper.getString("code");
			this.sn = wrapper.getString("sn");
			this.ref = wrapper.getString("ref");
			this.transactionId = wrapper.getString("transaction_id");
			// Uses the shared pattern yyyy-MM-dd HH:mm:ss; a mismatch throws and leaves expired
			// and tos unset.
			this.expired = dateFormat.parse(wrapper.getString("expired"));
			final JSONArray arr = wrapper.getJSONArray("tos");
			final String[] tos = new String[arr.length()];
			for (int index = 0; index < arr.length(); index++)
			{
				tos[index] = arr.getString(index);
			}
			this.tos = tos;
		}
		catch (final Exception e)
		{
			// ignore any error
		}
	}

	public String getId()
	{
		return id;
	}

	public String getCode()
	{
		return code;
	}

	public String getSn()
	{
		return sn;
	}

	public String getTransactionId()
	{
		return transactionId;
	}

	public Date getExpired()
	{
		return expired;
	}

	public String[] getTos()
	{
		return tos;
	}
}
