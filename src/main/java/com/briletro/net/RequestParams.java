/*
 * Describes one API request: the path chooses the endpoint and the response type, the payload is
 * the outer object ApiRequest fills with h, t and d, and data becomes d. The static factories
 * build the rewards, history and redeem requests. Errors while filling data are swallowed, so data
 * is still set, possibly partly filled.
 */
package com.briletro.net;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestParams
{
	private String path;
	private JSONObject payload;
	private JSONObject data;

	public RequestParams()
	{
		// Created here and never replaced, so getPayload is never null.
		payload = new JSONObject();
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public JSONObject getPayload()
	{
		return payload;
	}

	public JSONObject getData()
	{
		return data;
	}

	public void setData(JSONObject data)
	{
		this.data = data;
	}
	
	public static RequestParams rewardsRequest(final Integer page)
	{
		final RequestParams params = new RequestParams();
		params.setPath("/v2/partner/rewards");
		final JSONObject data = new JSONObject();
		try
		{
			data.put("page", page);
		}
		catch (final Exception e)
		{
		}
		params.setData(data);
		return params;
	}
	
	public static RequestParams historyRequest(final Integer page, final String[] filter)
	{
		final RequestParams params = new RequestParams();
		params.setPath("/v2/partner/history");
		final JSONObject data = new JSONObject();
		try
		{
			data.put("page", page);
			if (filter != null)
			{
				final JSONArray array = new JSONArray();
				for (String f : filter)
				{
					array.put(f);
				}
				data.put("filter", array);
			}
		}
		catch (final Exception e)
		{
		}
		params.setData(data);
		return params;
	}
	
	public static RequestParams redeemRequest(final String id, final Reward.ApiParam[] apiParams)
	{
		final RequestParams params = new RequestParams();
		params.setPath("/v2/partner/redeem");
		final JSONObject data = new JSONObject();
		try
		{
			data.put("id", id);
			if (apiParams != null)
			{
				// Each param becomes a top-level key beside id; a repeated key, including id,
				// overwrites the earlier value.
				for (Reward.ApiParam param : apiParams)
				{
					data.put(param.getKey(), param.getValue());
				}
			}
		}
		catch (final Exception e)
		{
		}
		params.setData(data);
		return params;
	}
}
