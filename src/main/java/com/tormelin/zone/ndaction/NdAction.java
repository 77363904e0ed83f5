/*
 * Defines the action scheme prefix and a parser that splits an action address into a name and
 * comma-separated arguments. Its accessors trim the arguments and fall back to defaults.
 */
package com.tormelin.zone.ndaction;

/**
 * An action address of a server page: {@code ndaction:name(argument,argument...)}.
 */
public class NdAction
{
	public static final String SCHEME = "ndaction:";

	/** The parts of an action address. */
	public static class ActionInfo
	{
		private final String actionName;
		private final String[] arguments;

		private ActionInfo(String actionName, String[] arguments)
		{
			this.actionName = actionName;
			this.arguments = arguments;
		}

		/** The parts of "ndaction:name(a,b)"; null for an address of another kind. */
		public static ActionInfo parse(String url)
		{
			if (url == null || !url.startsWith(SCHEME))
			{
				return null;
			}
			String body = url.substring(SCHEME.length());
			int open = body.indexOf('(');
			if (open < 0)
			{
				// With no '(' the whole body, trimmed, is the name and there are no arguments, as
				// in "ndaction:back".
				return new ActionInfo(body.trim(), new String[0]);
			}
			int close = body.lastIndexOf(')');
			// Arguments run up to the last ')', or to the end when that is missing or comes before
			// '(', so "x(a,b" gives "a,b". Commas inside an argument cannot be escaped.
			String inner = body.substring(open + 1, close > open ? close : body.length());
			return new ActionInfo(body.substring(0, open).trim(), inner.isEmpty() ? new String[0] : inner.split(","));
		}

		public String getActionName()
		{
			return actionName;
		}

		/** The first argument, the address the action works on; "" when there is none. */
		public String getUrl()
		{
			return arguments.length > 0 ? arguments[0].trim() : "";
		}

		/** The argument at the index, or the default when there is none. */
		public int getIntArgument(int index, int defaultValue)
		{
			try
			{
				return index < arguments.length ? Integer.parseInt(arguments[index].trim()) : defaultValue;
			}
			catch (NumberFormatException e)
			{
				return defaultValue;
			}
		}
	}
}
