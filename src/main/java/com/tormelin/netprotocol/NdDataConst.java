/*
 * Maps the numbers found in server data to named constants. Lookups answer null for numbers they
 * do not know.
 */
package com.tormelin.netprotocol;

/**
 * Codes the server's pages use.
 */
public class NdDataConst
{
	/** Form styles, by the server's style number. */
	public enum FormStyle
	{
		WIN_MIX(4), COMMENT(9);

		public final int value;

		FormStyle(int value)
		{
			this.value = value;
		}

		/**
		 * A linear search by value: 4 gives WIN_MIX, 9 gives COMMENT and any other number gives
		 * null.
		 */
		public static FormStyle toFormStyle(int value)
		{
			for (FormStyle style : values())
			{
				if (style.value == value)
				{
					return style;
				}
			}
			return null;
		}
	}

	/** What a row's image shows. */
	public enum ImgType
	{
		BOOK_COVER(0), APP_LOGO(1), NEWS_COVER(2);

		public final int value;

		ImgType(int value)
		{
			this.value = value;
		}
	}

	/** Rows that stand in for tabs of a page. */
	public enum MockType
	{
		TAB_HOME, DETAIL_FLOWER_EGG;

		public static MockType toMockType(int value)
		{
			// Goes by declaration order, so 0 is TAB_HOME, 1 is DETAIL_FLOWER_EGG, and -1 or 2
			// give null. Reordering or inserting constants changes what stored numbers mean.
			return value >= 0 && value < values().length ? values()[value] : null;
		}
	}

	/** How many choices a filter group takes. */
	public enum SelectModel
	{
		RADIO
	}

	/** Which forms show a filter group: bit flags of the form names. */
	public static class ShowFormName
	{
		public static int toShowFormName(int formName)
		{
			return formName;
		}

		public static boolean is(int showFormName, int formName)
		{
			// A bitwise test: with showFormName 6 and formName 2, 6 & 2 = 2 gives true, while
			// formName 1 gives 0 and false.
			return (showFormName & formName) != 0;
		}
	}

	/** Kinds of the reader actions of a detail page. */
	public enum FrameUserDoType
	{
		BATCH, CHAPTER, FLOWER, EGG, GET_CM_CONTENT
	}
}
