/*
 * Serialises the current page settings into the key=value text that SchemeParser.read reads back,
 * overwriting the scheme file of the given name.
 */
package com.tormelin.util.scheme;

import com.tormelin.setting.SettingContent;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Keeps the page colours chosen for the mode shown now in that mode's scheme file, so that the
 * scheme, read again, gives them back.
 */
public class SchemeUtil
{
	public static void apply(String schemeName) throws Exception
	{
		SettingContent s = SettingContent.getInstance();
		StringBuilder text = new StringBuilder("name=").append(schemeName)
				.append("\ntype=").append(s.getBackgroundType());
		// The image line is written only for type 1 with an image set, the only case in which
		// parse reads it.
		if (s.getBackgroundType() == 1 && s.getPageBackgroundImage() != null)
		{
			text.append("\nimage=").append(s.getPageBackgroundImage());
		}
		text.append("\nbackground=").append(hex(s.getPageBackgroundColor()))
				.append("\ntext=").append(hex(s.getTextColor()))
				.append("\nsecondaryText=").append(hex(s.getSecondaryTextColor()))
				.append("\nsecondaryBackground=").append(hex(s.getSecondaryBackgroundColor())).append('\n');
		// The file goes straight into the scheme folder, which must already exist, because
		// FileOutputStream does not create folders.
		try (FileOutputStream out = new FileOutputStream(new File(SettingContent.getSchemeDir(), schemeName)))
		{
			out.write(text.toString().getBytes("UTF-8"));
		}
	}

	private static String hex(int color)
	{
		// %08X prints the int as unsigned eight-digit hex, so -16777216 becomes "#FF000000", which
		// Color.parseColor reads back.
		return String.format("#%08X", color);
	}
}
