package com.a.a.a.a.a;

/** Stand-in for the HTML tag parser's error: the text is not a tag. */
public class c extends Exception
{
	public c(String message)
	{
		super(message);
	}
}
