package com.tormelin;

/**
 * Constants shared by the store pages.
 */
public class AppConstants
{
	/** A page id ending with this suffix hides the share button. */
	public static final String NO_SHARE_ID_SUFFIX = "_noshare";
}
