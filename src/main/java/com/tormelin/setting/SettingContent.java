/*
 * Holds the reader's settings in one SharedPreferences file, reached through a single shared
 * instance. Every getter reads the stored value, with a default, on each call, and every setter
 * writes through put. Colour and scheme keys pass through modeKey, which adds a suffix for the
 * night mode shown at the moment of the call, so the value goes to the day set or the night set
 * depending on isNightMode then. The font name lives in a separate preferences file. A few flags
 * live only in memory and carry state between screens until the process ends.
 */
package com.tormelin.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.storage.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The reading settings: one instance, kept in the preferences "read_setting" (the font in "font",
 * as the settings screen writes it). The colours of the page are kept apart for day and night:
 * their keys end in the mode they belong to. Night mode itself can be previewed: setNightMode
 * changes what is shown, save keeps it.
 */
public class SettingContent
{
	public static final String PREFS_NAME = "read_setting";
	/** The folder of the colour schemes, under the app's folder. */
	public static final String SCHEME_DIR = "/SettingScheme/";

	/**
	 * Created when the class loads; preferences are only reached later through prefs, so
	 * ApplicationInit.appContext must be set before the first getter or setter runs.
	 */
	private static final SettingContent instance = new SettingContent();

	/**
	 * Null means not loaded yet: isNightMode fills it from the saved value on first use, and
	 * restoreDefaults sets it back to null so the next read picks up the cleared default, false.
	 */
	private Boolean nightMode;
	/**
	 * These four flags are never written to preferences; they keep their value until a caller
	 * changes them, and restoreDefaults only touches modified.
	 */
	private boolean modified;
	private boolean schemeChanged;
	private boolean schemeReset;
	private int changeFlag;

	public static SettingContent getInstance()
	{
		return instance;
	}

	private static SharedPreferences prefs()
	{
		return ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Picks the editor method by the value's runtime type: Boolean and Integer go to their own
	 * putters, and anything else is cast to String, so a Long or Float throws ClassCastException
	 * here. Each call uses its own editor, so two puts are two separate writes.
	 */
	private static void put(String key, Object value)
	{
		SharedPreferences.Editor editor = prefs().edit();
		if (value instanceof Boolean)
		{
			editor.putBoolean(key, (Boolean) value);
		}
		else if (value instanceof Integer)
		{
			editor.putInt(key, (Integer) value);
		}
		else
		{
			editor.putString(key, (String) value);
		}
		// apply updates the in-memory preferences at once, so the next getter already sees the
		// value, and writes the file in the background.
		editor.apply();
	}

	/** The key of a value kept apart for day and night, in the mode shown now. */
	private String modeKey(String key)
	{
		// For example, with night mode shown, "page_color" becomes "page_color_night"; a key read
		// in one mode and written in the other refers to two different entries.
		return key + (isNightMode() ? "_night" : "_day");
	}

	// ---- day and night ----

	public boolean isNightMode()
	{
		if (nightMode == null)
		{
			nightMode = isSavedNightMode();
		}
		return nightMode;
	}

	public void setNightMode(boolean night)
	{
		// Only the in-memory mode changes: modeKey and the colour getters follow it at once, while
		// isSavedNightMode keeps returning the stored value until save runs.
		nightMode = night;
	}

	public boolean isSavedNightMode()
	{
		return prefs().getBoolean("night_mode", false);
	}

	/** Keeps the night mode shown now, and writes every setting out at once. */
	public void save(Context context)
	{
		// commit writes synchronously, unlike put's apply, so the stored mode is on disk when save
		// returns; if nothing was previewed, isNightMode loads the saved mode first and the same
		// value is written back.
		prefs().edit().putBoolean("night_mode", isNightMode()).commit();
	}

	/** Forgets every setting: what is read next is the default. */
	public void restoreDefaults()
	{
		// Both files are cleared with commit, so the defaults are in place before the caller reads
		// anything; the "font" file is cleared too because the reading font is kept there.
		prefs().edit().clear().commit();
		ApplicationInit.appContext.getSharedPreferences("font", Context.MODE_PRIVATE).edit().clear().commit();
		nightMode = null;
		// Set so that the page is laid out again with the defaults.
		modified = true;
	}

	// ---- colour schemes ----

	public String getDaySchemeName()
	{
		// The key matches modeKey("scheme") in day mode, which is where setSchemePath writes; when
		// nothing is stored, the DefaultScheme name is used.
		return prefs().getString("scheme_day", DefaultScheme.DAY);
	}

	public String getNightSchemeName()
	{
		return prefs().getString("scheme_night", DefaultScheme.NIGHT);
	}

	/** Makes the scheme of that name the one of the mode shown now. */
	public void setSchemePath(String schemeName)
	{
		// The mode is read at call time, so a caller setting the night scheme must have called
		// setNightMode(true) first.
		put(modeKey("scheme"), schemeName);
	}

	/** The folder of the colour schemes, with a trailing slash. */
	public static String getSchemeDir()
	{
		return PathUtils.buildPath(SCHEME_DIR);
	}

	public String getDaySchemeText()
	{
		return readScheme(getDaySchemeName());
	}

	public String getNightSchemeText()
	{
		return readScheme(getNightSchemeName());
	}

	private static String readScheme(String name)
	{
		// A missing file has length 0 and makes the FileInputStream constructor throw
		// FileNotFoundException, an IOException, so the method returns an empty string.
		File file = new File(getSchemeDir(), name);
		byte[] data = new byte[(int) file.length()];
		try (FileInputStream in = new FileInputStream(file))
		{
			int read = 0;
			// read may return fewer bytes than asked, so the loop keeps filling the rest of the
			// buffer until it is full or the stream ends (n is -1); only the bytes actually read
			// are decoded as UTF-8.
			while (read < data.length)
			{
				int n = in.read(data, read, data.length - read);
				if (n < 0)
				{
					break;
				}
				read += n;
			}
			return new String(data, 0, read, "UTF-8");
		}
		catch (IOException e)
		{
			return "";
		}
	}

	public void setSchemeReset(boolean reset)
	{
		schemeReset = reset;
	}

	public boolean isSchemeReset()
	{
		return schemeReset;
	}

	public void setSchemeChanged(boolean changed)
	{
		schemeChanged = changed;
	}

	public boolean isSchemeChanged()
	{
		return schemeChanged;
	}

	public void setChangeFlag(int flag)
	{
		changeFlag = flag;
	}

	public int getChangeFlag()
	{
		return changeFlag;
	}

	/** Marks that the page must be laid out again with the settings. */
	public void setModified(boolean changed)
	{
		modified = changed;
	}

	public boolean isModified()
	{
		return modified;
	}

	// ---- page colours (day and night apart) ----

	public int getTextColor()
	{
		// Key and default both follow the mode shown now: after setNightMode(true) with nothing
		// stored under text_color_night, the night default comes back even if a day colour is
		// stored.
		return prefs().getInt(modeKey("text_color"), isNightMode() ? 0xFF8C8C8C : 0xFF000000);
	}

	/** The text colour, and its place in the settings screen's palette (-1: a colour of its own). */
	public void setTextColor(int color, int paletteIndex)
	{
		put(modeKey("text_color"), color);
		put(modeKey("text_color_index"), paletteIndex);
	}

	public void setColorCustomized(boolean customized)
	{
		put(modeKey("color_customized"), customized);
	}

	public boolean isColorCustomized()
	{
		return prefs().getBoolean(modeKey("color_customized"), false);
	}

	public void setSchemeTextColor(int color)
	{
		put(modeKey("scheme_text_color"), color);
	}

	public int getPageBackgroundColor()
	{
		return prefs().getInt(modeKey("page_color"), isNightMode() ? 0xFF1A1A1A : 0xFFF5F0E1);
	}

	public void setPageBackgroundColor(int color)
	{
		put(modeKey("page_color"), color);
	}

	/** The picture under the page, when the background type is 1. */
	public String getPageBackgroundImage()
	{
		// Null when no picture has been chosen for this mode.
		return prefs().getString(modeKey("page_image"), null);
	}

	public void setPageBackgroundImage(String path)
	{
		put(modeKey("page_image"), path);
	}

	/** 1: a picture under the page, 2: a colour. */
	public int getBackgroundType()
	{
		return prefs().getInt(modeKey("background_type"), 2);
	}

	public void setBackgroundType(int type)
	{
		put(modeKey("background_type"), type);
	}

	/** The colour of the bars above and under the page (title, progress). */
	public int getSecondaryBackgroundColor()
	{
		return prefs().getInt(modeKey("secondary_background"), isNightMode() ? 0xFF000000 : 0xFFFFFFFF);
	}

	public void setSecondaryBackgroundColor(int color)
	{
		put(modeKey("secondary_background"), color);
	}

	/** The colour of the text on the bars above and under the page. */
	public int getSecondaryTextColor()
	{
		// The key is kept per mode, but the default is the same grey in both.
		return prefs().getInt(modeKey("secondary_text"), 0xFF666666);
	}

	public void setSecondaryTextColor(int color)
	{
		put(modeKey("secondary_text"), color);
	}

	// ---- the text ----

	/** The font chosen for reading (kept by the settings screen in "font"). */
	public String getFontName()
	{
		// An empty string comes back when no font was ever chosen or after restoreDefaults cleared
		// the file; the font chooser then checks its first row, the default font.
		return ApplicationInit.appContext.getSharedPreferences("font", Context.MODE_PRIVATE)
				.getString(isNightMode() ? "fontStyleNightMode" : "fontStyleDayMode", "");
	}

	/** Makes the font of that name the reading font, by day and by night. */
	public void setFontName(String name)
	{
		// Both mode keys get the same name in one apply, so day and night then read the same font.
		ApplicationInit.appContext.getSharedPreferences("font", Context.MODE_PRIVATE).edit()
				.putString("fontStyleDayMode", name).putString("fontStyleNightMode", name).apply();
	}

	/** The text size's place in the sizes offered; the size is the index plus 12. */
	public int getTextSizeIndex()
	{
		// The default 6 stands for size 18 (6 plus 12).
		return prefs().getInt("text_size_index", 6);
	}

	public void setTextSizeIndex(int index)
	{
		put("text_size_index", index);
	}

	/** The room between two characters. */
	public int getFontSpacing()
	{
		return prefs().getInt("font_spacing", 0);
	}

	public void setFontSpacing(int spacing)
	{
		put("font_spacing", spacing);
	}

	/** The room between two lines, from 1. */
	public int getLineSpacing()
	{
		return prefs().getInt("line_spacing", 4);
	}

	public void setLineSpacing(int spacing)
	{
		put("line_spacing", spacing);
	}

	/** Non-null when the text is bold. */
	public Object getBoldStyle()
	{
		// Returns Boolean.TRUE or null rather than a boolean, so callers test for non-null.
		return prefs().getBoolean("bold", false) ? Boolean.TRUE : null;
	}

	public void setBoldStyle(boolean bold)
	{
		put("bold", bold);
	}

	/** Non-null when the text is in italics. */
	public Object getItalicStyle()
	{
		return prefs().getBoolean("italic", false) ? Boolean.TRUE : null;
	}

	public void setItalicStyle(boolean italic)
	{
		put("italic", italic);
	}

	/** Non-null when the text is underlined. */
	public Object getUnderlineStyle()
	{
		return prefs().getBoolean("underline", false) ? Boolean.TRUE : null;
	}

	public void setUnderlineStyle(boolean underline)
	{
		put("underline", underline);
	}

	/** The setting of the room between paragraphs (a place in options_space_setting). */
	public int getSpaceSetting()
	{
		return prefs().getInt("space_setting", 0);
	}

	// ---- turning pages and the screen ----

	/** 0 a page folds over, 1 slides, 2 scrolls up and down, 3 no animation. */
	public int getTurnPageMode()
	{
		return prefs().getInt("turn_page_mode", 0);
	}

	public void setTurnPageMode(int mode)
	{
		put("turn_page_mode", mode);
	}

	/** 0: the text scrolls, 1: the text is cut into pages. */
	public int getPageEffect()
	{
		return prefs().getInt("page_effect", 1);
	}

	public void setPageEffect(int effect)
	{
		put("page_effect", effect);
	}

	public boolean isPageAnimation()
	{
		return prefs().getBoolean("page_animation", true);
	}

	public void setPageAnimation(boolean animation)
	{
		put("page_animation", animation);
	}

	/** 0 landscape, 1 as the system turns, 2 portrait. */
	public int getScreenOrientation()
	{
		return prefs().getInt("screen_orientation", 2);
	}

	public void setScreenOrientation(int orientation)
	{
		put("screen_orientation", orientation);
	}

	/** The place in options_cumulate_time: after how long a reading the eyes are to rest (0 never). */
	public int getEyeStrainOption()
	{
		return prefs().getInt("eye_strain", 0);
	}

	public void setEyeStrainOption(int option)
	{
		put("eye_strain", option);
	}

	/**
	 * SavePower.POWER_SAVE_MODE is 1, so with nothing stored the power mode is not power saving.
	 */
	public int getPowerMode()
	{
		return prefs().getInt("power_mode", 0);
	}

	/** A page keeps its last line on the next one. */
	public boolean isSaveOneLine()
	{
		return prefs().getBoolean("save_one_line", false);
	}

	public void setSaveOneLine(boolean save)
	{
		put("save_one_line", save);
	}

	/** A tap anywhere on the page turns to the next one. */
	public boolean isAlwaysTurnNext()
	{
		return prefs().getBoolean("always_turn_next", false);
	}

	public void setAlwaysTurnNext(boolean always)
	{
		put("always_turn_next", always);
	}

	/** The volume keys turn pages. */
	public boolean isTurnBySoundKey()
	{
		return prefs().getBoolean("turn_by_sound_key", true);
	}

	public void setTurnBySoundKey(boolean turn)
	{
		put("turn_by_sound_key", turn);
	}

	// ---- the shelf and downloads ----

	public int getSortType()
	{
		return prefs().getInt("sort_type", 0);
	}

	public boolean isDownloadAnimation()
	{
		return prefs().getBoolean("download_animation", true);
	}

	public void setDownloadAnimation(boolean animation)
	{
		put("download_animation", animation);
	}

	public boolean isDownloadSound()
	{
		return prefs().getBoolean("download_sound", true);
	}

	public void setDownloadSound(boolean sound)
	{
		put("download_sound", sound);
	}
}
