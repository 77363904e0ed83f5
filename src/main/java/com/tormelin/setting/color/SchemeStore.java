/*
 * Keeps the shared list of fonts the settings offer, and makes sure the scheme folder holds
 * something. refresh writes the default schemes when that folder is missing or empty, then
 * rebuilds the font list from the default font plus every .ttf file in the font folder.
 * getFontInfos refreshes lazily and hands out copies; both methods are synchronized on the class,
 * so a refresh never runs while a copy is being taken.
 */
package com.tormelin.setting.color;

import com.fuchun.reader.R;
import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.DefaultScheme;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.scheme.SchemeParser;

import java.io.File;
import java.util.ArrayList;

/**
 * What the settings offer to choose from: the fonts (the default one and those downloaded into the
 * font folder) and the colour schemes of the scheme folder, which an empty folder gets from
 * DefaultScheme.
 */
public class SchemeStore
{
	private static final ArrayList<ProtocolData.FontInfo> fonts = new ArrayList<ProtocolData.FontInfo>();

	/** Reads the fonts again, and writes the default schemes into an empty scheme folder. */
	public static synchronized void refresh()
	{
		File[] schemes = new File(SettingContent.getSchemeDir()).listFiles();
		if (schemes == null || schemes.length == 0)
		{
			try
			{
				// A failure while writing the defaults is only logged, so the font list below is
				// still rebuilt.
				SchemeParser.apply(DefaultScheme.get());
			}
			catch (Exception e)
			{
				LogUtils.e(e);
			}
		}
		fonts.clear();
		fonts.add(font(ApplicationInit.appContext.getString(R.string.string_defaule)));
		File[] files = getFontDir().listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				String name = file.getName();
				// The extension test ignores case and the last four characters are cut off, so
				// "Song.TTF" is listed as "Song".
				if (name.toLowerCase().endsWith(".ttf"))
				{
					fonts.add(font(name.substring(0, name.length() - 4)));
				}
			}
		}
	}

	private static ProtocolData.FontInfo font(String name)
	{
		ProtocolData.FontInfo info = ProtocolData.getInstance().new FontInfo();
		info.fontName = name;
		return info;
	}

	/** The folder fonts are downloaded into. */
	public static File getFontDir()
	{
		return new File(PathUtils.buildPath("/" + ApplicationInit.appContext.getString(R.string.font) + "/"));
	}

	/** The file of a downloaded font; null for the default font. */
	public static File getFontFile(String name)
	{
		File file = new File(getFontDir(), name + ".ttf");
		return file.exists() ? file : null;
	}

	public static synchronized ArrayList<ProtocolData.FontInfo> getFontInfos()
	{
		// refresh always adds the default font, so the list is empty only before the first
		// refresh; later calls reuse it until refresh is called again.
		if (fonts.isEmpty())
		{
			refresh();
		}
		return new ArrayList<ProtocolData.FontInfo>(fonts);
	}
}
