/*
 * Holds one page colour scheme as plain fields with getters only, so the values are set by code
 * that can reach the protected fields directly. A new scheme starts as type 2, a plain colour,
 * until something sets it otherwise.
 */
package com.tormelin.setting;

/**
 * A colour scheme of the page: a background colour or picture, the text colour, and the colours of
 * the bars above and under the page. Read from a scheme file by SchemeParser.
 */
public class ColorScheme
{
	protected String name;
	/** 1: a picture under the page, 2: a colour. */
	protected int type = 2;
	protected String imagePath;
	/**
	 * The four colour fields are int colours as passed to Android views, and stay 0 until set.
	 */
	protected int backgroundColor;
	protected int textColor;
	protected int secondaryTextColor;
	protected int secondaryBackgroundColor;

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}

	public String getImagePath()
	{
		return imagePath;
	}

	public int getBackgroundColor()
	{
		return backgroundColor;
	}

	public int getTextColor()
	{
		return textColor;
	}

	public int getSecondaryTextColor()
	{
		return secondaryTextColor;
	}

	public int getSecondaryBackgroundColor()
	{
		return secondaryBackgroundColor;
	}
}
