/*
 * Turns a scheme's key=value text into a ColorScheme, pushes it into the reading settings, and
 * writes day and night scheme files. read builds the scheme that both parse and apply use. parse
 * changes the colours of the mode shown now, and apply saves the files and then points each mode
 * at its scheme. The text format is the one SchemeUtil writes, so both sides must keep the same
 * keys.
 */
package com.tormelin.util.scheme;

import android.graphics.Color;

import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.setting.ColorScheme;
import com.tormelin.setting.SettingContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads a colour scheme's text (one "key=value" a line: name, type, image, background, text,
 * secondaryText, secondaryBackground; colours as #AARRGGBB) and applies it to the settings.
 */
public class SchemeParser
{
	/** The scheme the text describes; the name falls back to the given one. */
	public static ColorScheme read(String text, String name)
	{
		ColorScheme scheme = new SchemeFields();
		((SchemeFields) scheme).set("name", name);
		// Lines are split on \n only, and a trailing \r is removed by trim. Later lines overwrite
		// earlier ones, and the given name is set first, so a name line in the text wins.
		for (String line : text.split("\n"))
		{
			int eq = line.indexOf('=');
			// eq > 0 skips lines without '=' and lines that start with it. For example, "text =
			// #FF000000" gives key "text" and value "#FF000000".
			if (eq > 0)
			{
				((SchemeFields) scheme).set(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		return scheme;
	}

	/**
	 * Applies the scheme's colours to the page of the mode shown now; a text colour the user chose
	 * stays when keepCustomColor is set.
	 */
	public static void parse(String text, boolean keepCustomColor)
	{
		// A null name leaves the scheme's default name in place, since set ignores null values.
		ColorScheme scheme = read(text, null);
		SettingContent settings = SettingContent.getInstance();
		settings.setBackgroundType(scheme.getType());
		// Only type 1 also sets a background image; other types keep whatever image was set
		// before.
		if (scheme.getType() == 1)
		{
			settings.setPageBackgroundImage(scheme.getImagePath());
		}
		settings.setPageBackgroundColor(scheme.getBackgroundColor());
		// Text colours are replaced unless keepCustomColor is set and the user has also customised
		// them. The secondary colours below are always replaced.
		if (!keepCustomColor || !settings.isColorCustomized())
		{
			settings.setTextColor(scheme.getTextColor(), -1);
			settings.setSchemeTextColor(scheme.getTextColor());
		}
		settings.setSecondaryTextColor(scheme.getSecondaryTextColor());
		settings.setSecondaryBackgroundColor(scheme.getSecondaryBackgroundColor());
	}

	/**
	 * Writes the schemes into the scheme folder (the first is the day's, the last the night's) and
	 * makes them the day's and night's schemes.
	 */
	public static void apply(String[] texts) throws IOException
	{
		File dir = new File(PathUtils.buildPath(SettingContent.SCHEME_DIR));
		dir.mkdirs();
		for (String text : texts)
		{
			// Each text is saved under the name it declares, replacing any file of that name.
			// try-with-resources closes the stream even when the write fails.
			try (FileOutputStream out = new FileOutputStream(new File(dir, read(text, "").getName())))
			{
				out.write(text.getBytes("UTF-8"));
			}
		}
		SettingContent settings = SettingContent.getInstance();
		boolean night = settings.isNightMode();
		// setSchemePath acts on the mode set at that moment, so the mode is switched to set each
		// one and then restored. With a single text both modes get it, and an empty array fails at
		// texts[0].
		settings.setNightMode(false);
		settings.setSchemePath(read(texts[0], "").getName());
		settings.setNightMode(true);
		settings.setSchemePath(read(texts[texts.length - 1], "").getName());
		settings.setNightMode(night);
	}

	/** A scheme filled from its text's fields. */
	static class SchemeFields extends ColorScheme
	{
		void set(String key, String value)
		{
			// A null value, such as read's null name, changes nothing.
			if (value == null)
			{
				return;
			}
			try
			{
				switch (key)
				{
				case "name":
					name = value;
					break;
				case "type":
					// NumberFormatException from Integer.parseInt and IllegalArgumentException
					// from Color.parseColor both land in the catch below. So a bad value keeps the
					// field's prior value, and unknown keys fall to default and are ignored.
					type = Integer.parseInt(value);
					break;
				case "image":
					imagePath = value;
					break;
				case "background":
					backgroundColor = Color.parseColor(value);
					break;
				case "text":
					textColor = Color.parseColor(value);
					break;
				case "secondaryText":
					secondaryTextColor = Color.parseColor(value);
					break;
				case "secondaryBackground":
					secondaryBackgroundColor = Color.parseColor(value);
					break;
				default:
					break;
				}
			}
			catch (IllegalArgumentException e)
			{
				// a value that can't be read keeps the default
			}
		}
	}
}
