/*
 * Parses a history page from the reply's d object into paging numbers and a list of Voucher
 * entries. Paging and list sit in separate try blocks, so a bad paging field does not block the
 * list. Within an item, the first missing or malformed field stops filling that voucher, yet it is
 * still added with later fields at their defaults.
 */
package com.briletro.net;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryResponse extends BaseResponse
{
	/**
	 * Starts empty and stays empty when d or list is missing.
	 */
	private List<Voucher> items = new ArrayList<Voucher>();
	private int page;
	private int pageCount;
	private int pageSize;
	private int count;
	private boolean more;

	public HistoryResponse(final JSONObject json)
	{
		super(json);
		try
		{
			final JSONObject wrapper = json.getJSONObject("d");
			// Numbers arrive as JSON strings and are parsed; more is true only for the exact
			// string Y.
			this.page = Integer.parseInt(wrapper.getString("page"));
			this.pageCount = Integer.parseInt(wrapper.getString("pageCount"));
			this.pageSize = Integer.parseInt(wrapper.getString("size"));
			this.count = Integer.parseInt(wrapper.getString("count"));
			this.more = "Y".equals(wrapper.getString("more"));
		}
		catch (final Exception e)
		{
			// ignore any error
		}
		try
		{
		
			final JSONObject wrapper = json.getJSONObject("d");
			final JSONArray array = wrapper.getJSONArray("list");
			for (int index = 0; index < array.length(); index++)
			{
				final Voucher voucher = new Voucher();
				try
				{
					final JSONObject item = array.getJSONObject(index);
					voucher.setId(item.getString("id"));
					voucher.setName(item.getString("name"));
					voucher.setDescription(item.getString("description"));
					voucher.setLogo(item.getString("logo"));
					voucher.setPicture(item.getString("picture"));
					voucher.setLogoSmall(item.getString("logo_small"));
					voucher.setPictureSmall(item.getString("picture_small"));
					voucher.setCode(item.getString("code"));
					voucher.setSn(item.getString("sn"));
					voucher.setTransactionId(item.getString("transaction_id"));
					voucher.setTimestamp(dateFormat.parse(item.getString("timestamp")));
					voucher.setExpired(dateFormat.parse(item.getString("expired")));
					voucher.setSequence(Integer.parseInt(item.getString("sequence")));
					voucher.setValue(Integer.parseInt(item.getString("value")));
					// Type 0 maps to ELECTRONIC and any other number to PHYSIC.
					voucher.setType(Integer.parseInt(item.getString("type")) == 0 ? Reward.VoucherType.ELECTRONIC : Reward.VoucherType.PHYSIC);
					try
					{
						// Parsed in its own try, so a missing tos keeps the voucher's empty
						// default.
						final JSONArray tos = item.getJSONArray("tos");
						final String[] termsOfService = new String[tos.length()];
						for (int j = 0; j < tos.length(); j++)
						{
							termsOfService[j] = tos.getString(j);
						}
						voucher.setTos(termsOfService);
					}
					catch (final Exception e)
					{
						// ignore any error
					}
				}
				catch (final Exception e)
				{
					// ignore any error
				}
				// Added even when only partly filled, so the list length matches the array length.
				items.add(voucher);
			}
		}
		catch (final Exception e)
		{
			// ignore any error
		}
	}

	public List<Voucher> getItems()
	{
		return items;
	}
}
