/*
 * Turns server values into ints, booleans and a comment's reply action, with 0, false or ""
 * standing for anything unreadable.
 */
package com.tormelin.util.convert;

/** Values read from the server's texts and flags. */
public class ConvertUtils
{
	/** The number a text holds; 0 when it holds none. */
	public static int toInt(String text)
	{
		try
		{
			return text == null ? 0 : Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public static boolean toBoolean(int flag)
	{
		// Only exactly 1 is true; 2 or -1 give false.
		return flag == 1;
	}

	/** The action of a comment's reply control (a written action); "" when it has none. */
	public static String getReplyAction(com.tormelin.netprotocol.ProtocolData.PortalItem_Style9 comment)
	{
		// The null check sits in the loop condition, so a missing list gives "". The first control
		// whose parsed action has KIND_WRITE as its argument at index 1 is returned, and a missing
		// argument reads as 0.
		for (int i = 0; comment.controlList != null && i < comment.controlList.size(); i++)
		{
			String href = comment.controlList.get(i).href;
			com.tormelin.zone.ndaction.NdAction.ActionInfo info = com.tormelin.zone.ndaction.NdAction.ActionInfo.parse(href);
			if (info != null && info.getIntArgument(1, 0) == com.tormelin.zone.ndaction.ReaduserdoNdAction.KIND_WRITE)
			{
				return href;
			}
		}
		return "";
	}
}
