/*
 * Turns a JSON answer into a list of Reward objects, reading the array at "d"."list" after
 * BaseResponse has been given the whole object. Each element is read field by field in a fixed
 * order inside its own try, so the outer loop goes on past a bad element. If "d" or "list" is
 * missing or of the wrong type, the outer catch leaves the list empty. getRewards returns the live
 * list, not a copy.
 */
package com.briletro.net;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The rewards list from "d"."list". Like HistoryResponse, a reward whose parsing fails partway is
 * still added with the fields read before the failure.
 */
public class RewardsResponse extends BaseResponse
{
	private List<Reward> rewards = new ArrayList<Reward>();

	public RewardsResponse(final JSONObject json)
	{
		super(json);
		try
		{
			final JSONArray array = json.getJSONObject("d").getJSONArray("list");
			for (int index = 0; index < array.length(); index++)
			{
				// Created before the inner try so that rewards.add below runs for every element,
				// even one whose getJSONObject throws; such a reward then has no fields set.
				final Reward reward = new Reward();
				try
				{
					final JSONObject item = array.getJSONObject(index);
					reward.setId(item.getString("id"));
					reward.setName(item.getString("name"));
					reward.setDescription(item.getString("description"));
					reward.setLogo(item.getString("logo"));
					reward.setImage(item.getString("picture"));
					// value and type arrive as strings; Integer.parseInt throws on a non-number,
					// which ends this reward at that field.
					reward.setPoints(Integer.parseInt(item.getString("value")));
					// Type 0 is electronic; any other number is physical.
					reward.setType(Integer.parseInt(item.getString("type")) == 0 ? Reward.VoucherType.ELECTRONIC : Reward.VoucherType.PHYSIC);
					reward.setExpiry(dateFormat.parse(item.getString("expired")));
					reward.setTerms(strings(item.getJSONArray("tos")));
					final String[] names = strings(item.getJSONArray("fields"));
					final Reward.ApiParam[] fields = new Reward.ApiParam[names.length];
					for (int j = 0; j < names.length; j++)
					{
						fields[j] = new Reward.ApiParam(names[j]);
					}
					reward.setFields(fields);
				}
				catch (final Exception e)
				{
					// ignore any error
				}
				rewards.add(reward);
			}
		}
		catch (final Exception e)
		{
			// ignore any error
		}
	}

	/**
	 * Copies a JSON array into a String array of the same length; any exception goes to the
	 * caller's catch and ends that reward.
	 */
	private static String[] strings(final JSONArray array) throws Exception
	{
		final String[] strings = new String[array.length()];
		for (int j = 0; j < array.length(); j++)
		{
			strings[j] = array.getString(j);
		}
		return strings;
	}

	public List<Reward> getRewards()
	{
		return rewards;
	}
}
