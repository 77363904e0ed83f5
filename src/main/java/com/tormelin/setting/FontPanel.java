/*
 * Keeps the settings screen's font list, loaded from SchemeStore when the panel is built, and
 * redraws the preview panel. reload rereads the store before taking the list again, while
 * setFontList replaces the list directly without touching the store.
 */
package com.tormelin.setting;

import android.view.KeyEvent;

import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.color.SchemeStore;

import java.util.ArrayList;

/**
 * The settings screen's fonts: the list to choose from, which a font download adds to, and the
 * preview drawn in the chosen one.
 */
class FontPanel
{
	final SettingAll activity;
	final TextDemoPanel demoPanel;
	ArrayList<ProtocolData.FontInfo> fonts;

	FontPanel(SettingAll activity, TextDemoPanel demoPanel)
	{
		this.activity = activity;
		this.demoPanel = demoPanel;
		fonts = SchemeStore.getFontInfos();
	}

	/** The panel shows nothing over the screen of its own, so the keys are the screen's. */
	boolean handleKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

	/** The preview in the font chosen now. */
	void refresh()
	{
		// The text is rebuilt before invalidate, so the redraw shows the current font.
		demoPanel.refreshText();
		demoPanel.invalidate();
	}

	/** The fonts read again (a download may have added one), and the preview. */
	void reload()
	{
		// The store is refreshed first, so getFontInfos also returns fonts added since
		// construction.
		SchemeStore.refresh();
		fonts = SchemeStore.getFontInfos();
		refresh();
	}

	void setFontList(ArrayList<ProtocolData.FontInfo> list)
	{
		fonts = list;
	}
}
