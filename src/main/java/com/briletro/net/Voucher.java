/*
 * Holds one history entry that HistoryResponse fills through its setters.
 */
package com.briletro.net;

import java.util.Date;

public class Voucher
{
	/**
	 * Text fields stay null when the entry's parsing stopped before reaching them.
	 */
	private String id;
	private String name;
	private String description;
	private String logo;
	private String picture;
	private String logoSmall;
	private String pictureSmall;
	private String code;
	private String sn;
	private String transactionId;
	/**
	 * Both dates are parsed with the shared BaseResponse format and stay null when parsing stopped
	 * before them.
	 */
	private Date timestamp;
	private Date expired;
	/**
	 * Both stay 0 when parsing stopped earlier; each is parsed from a numeric string.
	 */
	private int sequence;
	private int value;
	/**
	 * Set from a numeric type, where 0 means ELECTRONIC and any other number PHYSIC; null if
	 * parsing stopped earlier.
	 */
	private Reward.VoucherType type;
	/**
	 * Defaults to an empty array; setTos stores whatever array it is given, without copying.
	 */
	private String[] tos = new String[0];

	public void setSequence(final int sequence)
	{
		this.sequence = sequence;
	}

	public void setId(final String id)
	{
		this.id = id;
	}

	public Date getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(final Date timestamp)
	{
		this.timestamp = timestamp;
	}

	public String getName()
	{
		return name;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public void setDescription(final String description)
	{
		this.description = description;
	}

	public void setLogo(final String logo)
	{
		this.logo = logo;
	}

	public String getPicture()
	{
		return picture;
	}

	public void setPicture(final String picture)
	{
		this.picture = picture;
	}

	public void setLogoSmall(final String logoSmall)
	{
		this.logoSmall = logoSmall;
	}

	public String getPictureSmall()
	{
		return pictureSmall;
	}

	public void setPictureSmall(final String pictureSmall)
	{
		this.pictureSmall = pictureSmall;
	}

	public Date getExpired()
	{
		return expired;
	}

	public void setExpired(final Date expired)
	{
		this.expired = expired;
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(final int value)
	{
		this.value = value;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(final String code)
	{
		this.code = code;
	}

	public void setSn(final String sn)
	{
		this.sn = sn;
	}

	public String getTransactionId()
	{
		return transactionId;
	}

	public void setTransactionId(final String transactionId)
	{
		this.transactionId = transactionId;
	}

	public String[] getTos()
	{
		return tos;
	}

	public void setTos(final String[] tos)
	{
		this.tos = tos;
	}

	public void setType(final Reward.VoucherType type)
	{
		this.type = type;
	}
}
