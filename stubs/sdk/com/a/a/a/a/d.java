package com.a.a.a.a;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the HTML tag parser the comment form uses (an outside library no registry serves):
 * parses one tag, such as {@code <img src='x' id='y'>}, into its attributes.
 */
public class d
{
	private static final Pattern TAG = Pattern.compile("^\\s*<\\s*([A-Za-z][\\w-]*)([^>]*)>?", Pattern.DOTALL);
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	/** The tag of the text; a text that is not a tag throws. */
	public static a_2 b(String tag) throws com.a.a.a.a.a.c
	{
		Matcher matcher = tag == null ? null : TAG.matcher(tag);
		if (matcher == null || !matcher.find())
		{
			throw new com.a.a.a.a.a.c("not a tag: " + tag);
		}
		a_2 element = new a_2();
		Matcher attributes = ATTRIBUTE.matcher(matcher.group(2));
		while (attributes.find())
		{
			String value = attributes.group(2) != null ? attributes.group(2) : attributes.group(3) != null ? attributes.group(3) : attributes.group(4);
			element.put(attributes.group(1).toLowerCase(), value);
		}
		return element;
	}
}
