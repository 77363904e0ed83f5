package com.a.a.a.a;

import java.util.HashMap;

/** Stand-in for the HTML tag parser's element: a tag's attributes. */
public class a_2
{
	private final HashMap<String, String> attributes = new HashMap<String, String>();

	void put(String attribute, String value)
	{
		attributes.put(attribute, value);
	}

	/** The attribute's value; "" when the tag has none. */
	public String a(String attribute)
	{
		String value = attributes.get(attribute.toLowerCase());
		return value == null ? "" : value;
	}
}
