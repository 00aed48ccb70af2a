/*
 * A mutable bean with a setter for every field, plus the nested VoucherType and ApiParam types.
 * terms starts as an empty array, so reading it before any parse gives no terms instead of null.
 * fields starts as null, and setTerms also accepts null.
 */
package com.briletro.net;

import java.util.Date;

/**
 * One reward of the partner's catalogue, filled by RewardsResponse. Fields that failed to parse
 * stay null or 0.
 */
public class Reward
{
	public enum VoucherType
	{
		ELECTRONIC, PHYSIC;
	}

	/**
	 * A named value sent with a redeem request, such as the mobile number an electronic reward
	 * asks for.
	 */
	public static class ApiParam
	{
		/**
		 * The key is fixed at construction. The value stays null until setValue is called.
		 */
		private final String key;
		private String value;

		public ApiParam(final String key)
		{
			this.key = key;
		}

		public String getKey()
		{
			return key;
		}

		/**
		 * This returns the key, the same as getKey.
		 */
		public String getName()
		{
			return key;
		}

		public String getValue()
		{
			return value;
		}

		public void setValue(final String value)
		{
			this.value = value;
		}
	}

	private String id;
	private String name;
	private String description;
	private String logo;
	private String image;
	/**
	 * Stays 0 until setPoints is called.
	 */
	private int points;
	private VoucherType type;
	private Date expiry;
	private String[] terms = new String[0];
	/**
	 * Null until setFields is called, so callers must check for null before reading it.
	 */
	private ApiParam[] fields;

	public String getId()
	{
		return id;
	}

	public void setId(final String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(final String description)
	{
		this.description = description;
	}

	public String getLogo()
	{
		return logo;
	}

	public void setLogo(final String logo)
	{
		this.logo = logo;
	}

	public String getImage()
	{
		return image;
	}

	public void setImage(final String image)
	{
		this.image = image;
	}

	public int getPoints()
	{
		return points;
	}

	public void setPoints(final int points)
	{
		this.points = points;
	}

	public VoucherType getType()
	{
		return type;
	}

	public void setType(final VoucherType type)
	{
		this.type = type;
	}

	public Date getExpiry()
	{
		return expiry;
	}

	public void setExpiry(final Date expiry)
	{
		this.expiry = expiry;
	}

	public String[] getTerms()
	{
		return terms;
	}

	public void setTerms(final String[] terms)
	{
		this.terms = terms;
	}

	public ApiParam[] getFields()
	{
		return fields;
	}

	public void setFields(final ApiParam[] fields)
	{
		this.fields = fields;
	}
}
