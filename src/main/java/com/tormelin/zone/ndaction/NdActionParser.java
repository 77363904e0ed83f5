/*
 * Maps the numeric second argument of a readuserdo action address to a frame user-do type.
 */
package com.tormelin.zone.ndaction;

import com.tormelin.netprotocol.NdDataConst;

/**
 * Reads what a reader action of a detail page does from its address.
 */
public class NdActionParser
{
	/** readuserdo argument: batch download of chapters. */
	public static final int USER_DO_BATCH = 1;
	/** readuserdo argument: the chapter list. */
	public static final int USER_DO_CHAPTER = 2;
	public static final int USER_DO_FLOWER = 3;
	public static final int USER_DO_EGG = 4;
	public static final int USER_DO_GET_CM_CONTENT = 5;

	/** The kind of a "ndaction:readuserdo(address,kind)" action; null for any other. */
	public static NdDataConst.FrameUserDoType parseUserDoType(String href)
	{
		NdAction.ActionInfo info = NdAction.ActionInfo.parse(href);
		if (info == null || !ReaduserdoNdAction.NAME.equals(info.getActionName()))
		{
			return null;
		}
		// The second argument is the kind: "ndaction:readuserdo(u,3)" gives FLOWER. A missing or
		// non-numeric kind becomes 0 and gives null, as does any number not listed.
		switch (info.getIntArgument(1, 0))
		{
			case USER_DO_BATCH:
				return NdDataConst.FrameUserDoType.BATCH;
			case USER_DO_CHAPTER:
				return NdDataConst.FrameUserDoType.CHAPTER;
			case USER_DO_FLOWER:
				return NdDataConst.FrameUserDoType.FLOWER;
			case USER_DO_EGG:
				return NdDataConst.FrameUserDoType.EGG;
			case USER_DO_GET_CM_CONTENT:
				return NdDataConst.FrameUserDoType.GET_CM_CONTENT;
			default:
				return null;
		}
	}
}
