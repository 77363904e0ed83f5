/*
 * Robolectric tests of the screens reached from the settings screen: the background and text
 * colour chooser for day and night, clearing the cache, the network check and its feedback, a
 * gallery picture as the page background, and the colour picker. Child activities are started from
 * the intents their parents recorded. Their results are passed back by hand with receiveResult,
 * because Robolectric does not carry them itself. Choices land in the SettingContent singleton, so
 * setUp resets night mode, and each test reads the singleton after closing the chooser.
 */
package com.tormelin.setting;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.Wait;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest
{
	/**
	 * A StubServer is started for each test and stopped after it.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.start();
		// The settings are a singleton of the process: a night mode another test previewed is not this start's.
		SettingContent.getInstance().setNightMode(false);
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	/** The cell of the chooser's grid whose item has that 1-based index. */
	private static View cell(BackgroundChooseActivity chooser, int index)
	{
		TableLayout table = (TableLayout) chooser.findViewById(R.id.tablelayout);
		for (int r = 0; r < table.getChildCount(); r++)
		{
			TableRow row = (TableRow) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++)
			{
				Object tag = row.getChildAt(c).getTag();
				if (tag != null && ((BackgroundChooseActivity.ChooserItem) tag).getIndex() == index)
				{
					return row.getChildAt(c);
				}
			}
		}
		throw new AssertionError("no cell " + index);
	}

	@Test
	public void backgroundAndTextColourFromThePreviewByDayAndNight() throws Exception
	{
		SettingAll settings = SettingsTest.openSettings();
		settings.findViewById(R.id.textDemoPanel).performClick();
		Intent open = Shadows.shadowOf(settings).getNextStartedActivity();
		// setup takes the chooser through create, start and resume, so its grid is filled before
		// cells are looked up.
		ActivityController<BackgroundChooseActivity> controller = Robolectric.buildActivity(BackgroundChooseActivity.class, open).setup();
		BackgroundChooseActivity chooser = controller.get();
		// The schemes but the day's own, then the three swatches: "豆沙绿" is the last.
		swatch(chooser, "豆沙绿").performClick();
		// After radio1, cell 10 sets the text colour checked below instead of a page colour.
		chooser.findViewById(R.id.radio1).performClick();
		cell(chooser, 10).performClick();
		// The chooser is destroyed before SettingContent is read, the same order the other chooser
		// tests use.
		controller.pause().stop().destroy();
		assertEquals(0xFF6B7D65, SettingContent.getInstance().getPageBackgroundColor());
		assertEquals(0xFF212936, SettingContent.getInstance().getTextColor());
		// Back on the settings screen the preview draws with the new text colour, on the new page colour.
		SettingAll again = SettingsTest.openSettings();
		assertEquals(0xFF212936, ((TextDemoPanel) again.findViewById(R.id.textDemoPanel)).getColor());
		assertEquals(0xFF6B7D65, ((TextDemoPanel) again.findViewById(R.id.textDemoPanel)).getBgColor());
		// The reader shows the page in green.
		SettingsTest.readerPages();
		// The night keeps its own colours.
		SettingContent.getInstance().setNightMode(true);
		// With night mode on, the page colour differs from the day swatch. The mode is turned off
		// again so the rest of the test works in day mode.
		assertEquals(0xFF1A1A1A, SettingContent.getInstance().getPageBackgroundColor());
		SettingContent.getInstance().setNightMode(false);
		// Opened again with green marked, another swatch is picked.
		SettingAll third = SettingsTest.openSettings();
		third.findViewById(R.id.textDemoPanel).performClick();
		// A new chooser is built from the third settings screen's intent; the old controller was
		// already destroyed.
		controller = Robolectric.buildActivity(BackgroundChooseActivity.class, Shadows.shadowOf(third).getNextStartedActivity()).setup();
		swatch(controller.get(), "暗卡其色").performClick();
		controller.pause().stop().destroy();
		assertEquals(0xFF7C7364, SettingContent.getInstance().getPageBackgroundColor());
	}

	private static View swatch(BackgroundChooseActivity chooser, String name)
	{
		// Tries indices 1, 2, 3 and so on until a cell's text equals the name. If none matches,
		// cell throws once the index passes the last cell.
		for (int i = 1; ; i++)
		{
			View c = cell(chooser, i);
			if (name.equals(((BackgroundChooseActivity.ChooserItem) c.getTag()).getText()))
			{
				return c;
			}
		}
	}

	@Test
	public void clearCacheShowsItsSizeThenFreesIt() throws Exception
	{
		// A 2048-byte file of zeros is put into the cache folder so the total shown is at least
		// that size.
		java.io.File cache = new java.io.File(com.tormelin.changdulib.util.storage.PathUtils.buildPath("/cache/page_1"));
		cache.getParentFile().mkdirs();
		java.io.FileOutputStream out = new java.io.FileOutputStream(cache);
		out.write(new byte[2048]);
		out.close();
		SettingAll settings = SettingsTest.openSettings();
		settings.findViewById(R.id.layout_clear_cache).performClick();
		final ClearCacheActivity dialog = (ClearCacheActivity) Screens.start(Shadows.shadowOf(settings).getNextStartedActivity());
		// The stand-in's answers the main screen kept are cached too.
		assertTrue(ClearCacheActivity.totalCacheSize >= 2048);
		// The size is formatted with the same helper the dialog uses, so the expected notice
		// matches exactly.
		String size = com.tormelin.util.cache.CacheFolderCleaner.formatSize(ClearCacheActivity.totalCacheSize);
		assertEquals("缓存共 " + size + "，确定清除吗？", SettingsTest.text(dialog, R.id.tv_clear_notice));
		dialog.findViewById(R.id.btn_clear_ok).performClick();
		// Clearing ends with the dialog finishing, so the file is checked only after isFinishing
		// turns true.
		Wait.until(dialog::isFinishing);
		assertFalse(cache.exists());
		// what it freed (the cache's own store may have written its journal since the size was shown)
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("已清除 [0-9.]+ KB 缓存"));
	}

	@Test
	public void networkCheckReportsWhatItReachedAndSendsItAsFeedback()
	{
		// the public sites the check asks are reached through the stand-in, which knows none of them:
		// no request leaves this machine
		java.net.URI stand = java.net.URI.create(com.tormelin.ServerConfig.SERVER);
		// The HTTP proxy properties point at the host and port of ServerConfig.SERVER. URI.getPort
		// gives -1 when SERVER names no port.
		System.setProperty("http.proxyHost", stand.getHost());
		System.setProperty("http.proxyPort", String.valueOf(stand.getPort()));
		try
		{
			checkNetwork();
		}
		finally
		{
			// Cleared in finally so the proxy never reaches later tests, even when the check
			// fails.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	private void checkNetwork()
	{
		SettingAll settings = SettingsTest.openSettings();
		settings.findViewById(R.id.panel_net_check).performClick();
		final NetCheckActivity check = (NetCheckActivity) Screens.start(Shadows.shadowOf(settings).getNextStartedActivity());
		// The report is read only once it contains its public-address line.
		Wait.until(() -> SettingsTest.text(check, R.id.tv_info).contains("本机公网地址"));
		String report = SettingsTest.text(check, R.id.tv_info);
		// ServerConfig.REQUEST_URL must be listed as reachable.
		assertTrue(report, report.contains(com.tormelin.ServerConfig.REQUEST_URL + " : 可以连接"));
		// The email button sends the report as feedback. The last reply in the default
		// conversation must hold the whole report text.
		check.findViewById(R.id.btn_email).performClick();
		Wait.until(() -> "反馈已发送，谢谢".equals(ShadowToast.getTextOfLatestToast()));
		java.util.List<com.umeng.fb.model.Reply> sent = new com.umeng.fb.FeedbackAgent(check).getDefaultConversation().getReplyList();
		assertEquals(report, sent.get(sent.size() - 1).content);
	}

	/** The gallery: one picture, the newest first. */
	public static class Gallery extends android.content.ContentProvider
	{
		/**
		 * Static, so the test sets it before the provider is registered. Every query returns one
		 * row with this path in the DATA column, whatever the uri, projection, selection or order.
		 */
		static String picture;

		@Override
		public boolean onCreate()
		{
			// Returning true marks the provider as loaded.
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order)
		{
			android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] { android.provider.MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picture });
			return cursor;
		}

		@Override
		public String getType(android.net.Uri uri)
		{
			// The write methods change nothing: insert and getType give null, and delete and
			// update report 0 rows.
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args)
		{
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	@Test
	public void pictureFromTheGalleryGridBecomesThePageBackground() throws Exception
	{
		java.io.File picture = new java.io.File(com.tormelin.changdulib.util.storage.PathUtils.sdRoot + "DCIM/p.png");
		picture.getParentFile().mkdirs();
		android.graphics.Bitmap.createBitmap(40, 60, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(picture));
		Gallery.picture = picture.getPath();
		// Registered under the "media" authority, the one MediaStore's content URIs use, so the
		// picker's gallery queries reach Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
		SettingAll settings = SettingsTest.openSettings();
		settings.findViewById(R.id.textDemoPanel).performClick();
		ActivityController<BackgroundChooseActivity> controller = Robolectric
				.buildActivity(BackgroundChooseActivity.class, Shadows.shadowOf(settings).getNextStartedActivity()).setup();
		BackgroundChooseActivity chooser = controller.get();
		chooser.findViewById(R.id.picker_pic).performClick();
		Intent toList = Shadows.shadowOf(chooser).getNextStartedActivityForResult().intent;
		WallpaperListActivity list = (WallpaperListActivity) Screens.start(toList);
		android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.wallpaper_list);
		// The first row of the wallpaper list leads on to the gallery picker.
		rows.performItemClick(null, 0, 0);
		Intent toGallery = Shadows.shadowOf(list).getNextStartedActivityForResult().intent;
		ImagePickerActivity gallery = (ImagePickerActivity) Screens.start(toGallery);
		android.widget.GridView grid = (android.widget.GridView) gallery.findViewById(R.id.gv);
		// With one picture the grid holds two items, and the picture is at position 1.
		assertEquals(2, grid.getAdapter().getCount());
		// The confirm button stays disabled until an item is checked.
		assertFalse(gallery.findViewById(R.id.bt1).isEnabled());
		View item = grid.getAdapter().getView(1, null, grid);
		((android.widget.CheckBox) item.findViewById(R.id.cb1)).setChecked(true);
		assertTrue(gallery.findViewById(R.id.bt1).isEnabled());
		gallery.findViewById(R.id.bt1).performClick();
		Intent picked = Shadows.shadowOf(gallery).getResultIntent();
		assertEquals(picture.getPath(), picked.getStringExtra("path"));
		// Results are passed back by hand: the gallery's result goes to the list with code 100,
		// then the list's result goes to the chooser with RESULT_OK.
		Shadows.shadowOf(list).receiveResult(toGallery, 100, picked);
		Shadows.shadowOf(chooser).receiveResult(toList, Activity.RESULT_OK, Shadows.shadowOf(list).getResultIntent());
		controller.pause().stop().destroy();
		// Background type 1 is the value the test expects once a picture is chosen.
		assertEquals(1, SettingContent.getInstance().getBackgroundType());
		// The picture is stored as a file that must exist at the saved path.
		assertTrue(new java.io.File(SettingContent.getInstance().getPageBackgroundImage()).exists());
		// the settings screen's preview draws on the picture
		android.graphics.Canvas preview = new android.graphics.Canvas();
		SettingsTest.openSettings().findViewById(R.id.textDemoPanel).draw(preview);
		// The canvas description names the bitmap drawn, so it must contain the stored image path.
		assertTrue(Shadows.shadowOf(preview).getDescription().contains(SettingContent.getInstance().getPageBackgroundImage()));
	}

	@Test
	public void customTextColourFromTheColourPicker()
	{
		SettingAll settings = SettingsTest.openSettings();
		settings.findViewById(R.id.textDemoPanel).performClick();
		ActivityController<BackgroundChooseActivity> controller = Robolectric
				.buildActivity(BackgroundChooseActivity.class, Shadows.shadowOf(settings).getNextStartedActivity()).setup();
		BackgroundChooseActivity chooser = controller.get();
		chooser.findViewById(R.id.picker_color).performClick();
		Intent toPicker = Shadows.shadowOf(chooser).getNextStartedActivityForResult().intent;
		PickerActivity picker = (PickerActivity) Screens.start(toPicker);
		// color_target_text makes the grid pick set the text colour.
		picker.findViewById(R.id.color_target_text).performClick();
		android.widget.GridView grid = (android.widget.GridView) picker.findViewById(R.id.color_grid);
		// Grid position 11 gives the colour asserted below.
		grid.performItemClick(null, 11, 11);
		// The picker finishes with result code 0, and that same code is passed on to the chooser.
		assertEquals(0, Shadows.shadowOf(picker).getResultCode());
		Shadows.shadowOf(chooser).receiveResult(toPicker, 0, Shadows.shadowOf(picker).getResultIntent());
		// The chooser's preview takes the colour at once. SettingContent holds it only after the
		// chooser is destroyed.
		assertEquals(0xFFCD0101, ((TextDemoPanel) chooser.findViewById(R.id.text_draw)).getColor());
		controller.pause().stop().destroy();
		assertEquals(0xFFCD0101, SettingContent.getInstance().getTextColor());
	}
}
