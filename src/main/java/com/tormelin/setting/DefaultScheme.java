/*
 * Builds the built-in scheme file texts from a fixed table. Each row becomes one text of key=value
 * lines, always with type=2, so every default is a plain colour scheme without a picture.
 */
package com.tormelin.setting;

/**
 * The colour schemes the app comes with, as the text of their files in the scheme folder (one
 * "key=value" a line, read by SchemeParser): restoring the defaults writes them out again.
 */
public class DefaultScheme
{
	/** The scheme of the day, and of the night, before the user chooses one. */
	public static final String DAY = "白天";
	public static final String NIGHT = "夜间";

	/**
	 * Each row holds five strings in the order the comment names, and get reads them by position,
	 * so adding a column also means changing the concatenation there.
	 */
	private static final String[][] SCHEMES = {
			// name, background, text, secondary text, secondary background
			{ DAY, "#FFF5F0E1", "#FF000000", "#FF666666", "#FFFFFFFF" },
			{ "羊皮纸", "#FFE8D9B5", "#FF3A3226", "#FF5A4A36", "#FFF0E6CC" },
			{ "护眼绿", "#FFCCE8CF", "#FF151F12", "#FF3D4E3D", "#FFE0F0E0" },
			{ "淡粉", "#FFF8E1E6", "#FF271010", "#FF6B4A50", "#FFFFF0F3" },
			{ "淡蓝", "#FFDDEBF5", "#FF212936", "#FF4A5A6B", "#FFF0F6FB" },
			{ NIGHT, "#FF1A1A1A", "#FF8C8C8C", "#FF666666", "#FF000000" } };

	/** The text of each scheme file. */
	public static String[] get()
	{
		String[] texts = new String[SCHEMES.length];
		for (int i = 0; i < SCHEMES.length; i++)
		{
			String[] s = SCHEMES[i];
			texts[i] = "name=" + s[0] + "\ntype=2\nbackground=" + s[1] + "\ntext=" + s[2]
					+ "\nsecondaryText=" + s[3] + "\nsecondaryBackground=" + s[4] + "\n";
		}
		return texts;
	}
}
