/*
 * Robolectric tests of the settings screen itself: font size and spacing, font type, turn mode,
 * orientation, eye-strain and screen-on choices, page settings, restoring defaults and a
 * downloaded font. Each test shows its choice on the screen and checks that SettingContent or a
 * reopened screen keeps it. The file also holds helpers used by the other setting tests:
 * openSettings goes from the home screen's side menu to SettingAll, choose picks from a row's list
 * dialog, and readerPages opens a book and returns its page count. Because SettingContent lives as
 * long as the process, setUp resets night mode before each test.
 */
package com.tormelin.setting;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.home.Changdu;
import com.tormelin.home.newmenu.HeadGridLinearLayout;
import com.tormelin.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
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

	/** The main screen, its side menu, its settings item: the settings screen. */
	public static SettingAll openSettings()
	{
		// Starts the home screen and opens its menu tab. It then builds the grid item at
		// ITEM_SETTING from the adapter and clicks that position.
		Changdu home = (Changdu) Screens.start(new Intent(RuntimeEnvironment.getApplication(), Changdu.class));
		home.findViewById(R.id.tab_menu).performClick();
		GridView grid = (GridView) home.findViewById(R.id.gv_menu_item);
		// The item's view is built first because performItemClick passes a view on to the
		// listener.
		View item = grid.getAdapter().getView(HeadGridLinearLayout.ITEM_SETTING, null, grid);
		grid.performItemClick(item, HeadGridLinearLayout.ITEM_SETTING, 0);
		Intent next = Shadows.shadowOf((Activity) home).getNextStartedActivity();
		// The recorded intent must start SettingAll, or the cast fails.
		return (SettingAll) Screens.start(next);
	}

	static String text(Activity a, int id)
	{
		// The view must be a TextView, or the cast fails.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a row, then the item of the list its dialog shows. */
	static void choose(Activity a, int row, int item)
	{
		a.findViewById(row).performClick();
		// Idling first lets the dialog appear. Idling after the click lets the item's handler
		// update the screen before it is read.
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Shadows.shadowOf(dialog).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void fontSizeAndSpacingShowInThePreviewAndAreKept()
	{
		SettingAll settings = openSettings();
		assertEquals("设置", text(settings, R.id.name_label));
		// Item 8 is stored as the text size index unchanged.
		choose(settings, R.id.typeset_setting_layout, 8);
		assertEquals(8, SettingContent.getInstance().getTextSizeIndex());
		// Font spacing shows the item index itself: item 3 shows "3". Line spacing shows the index
		// plus one: item 6 shows and stores 7.
		choose(settings, R.id.label_font_spacing, 3);
		assertEquals("3", text(settings, R.id.font_spacing_value));
		choose(settings, R.id.label_line_spacing, 6);
		assertEquals("7", text(settings, R.id.line_spacing_value));
		assertEquals(7, SettingContent.getInstance().getLineSpacing());
		assertEquals(3, SettingContent.getInstance().getFontSpacing());
		// The next time the screen opens, it shows what was kept.
		SettingAll again = openSettings();
		assertEquals("3", text(again, R.id.font_spacing_value));
		assertEquals("7", text(again, R.id.line_spacing_value));
	}

	private static int background(Activity a, int id)
	{
		// The view's background must be a ColorDrawable, or the cast fails.
		return ((android.graphics.drawable.ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void boldItalicUnderlineShowAsTheFontType()
	{
		SettingAll settings = openSettings();
		settings.findViewById(R.id.label_font_type).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog toggles items: 0 turns bold on and 2 turns underline on, and the label joins
		// them with a space. Clicking 0 again turns bold off, and getBoldStyle then returns null.
		Shadows.shadowOf(dialog).clickOnItem(0);
		Shadows.shadowOf(dialog).clickOnItem(2);
		assertEquals("粗体 下划线", text(settings, R.id.font_type_value));
		Shadows.shadowOf(dialog).clickOnItem(0);
		assertEquals("下划线", text(settings, R.id.font_type_value));
		assertNull(SettingContent.getInstance().getBoldStyle());
		assertNotNull(SettingContent.getInstance().getUnderlineStyle());
	}

	@Test
	public void turnPageModeIsHighlightedAndKept()
	{
		SettingAll settings = openSettings();
		int blue = settings.getResources().getColor(R.color.common_text_blue);
		// The simulated mode is highlighted by default. A click moves the highlight and stores
		// turn mode 2 with page effect 0.
		assertEquals(blue, background(settings, R.id.turn_page_sim_tv));
		settings.findViewById(R.id.turn_page_ud_tv).performClick();
		assertEquals(blue, background(settings, R.id.turn_page_ud_tv));
		assertNotEquals(blue, background(settings, R.id.turn_page_sim_tv));
		assertEquals(2, SettingContent.getInstance().getTurnPageMode());
		assertEquals(0, SettingContent.getInstance().getPageEffect());
		settings.findViewById(R.id.turn_page_no_tv).performClick();
		// The no-animation mode turns page animation off.
		assertFalse(SettingContent.getInstance().isPageAnimation());
	}

	@Test
	public void orientationEyeStrainAndScreenOnShowTheirChoice()
	{
		SettingAll settings = openSettings();
		assertEquals("竖屏", text(settings, R.id.text_orientation));
		settings.findViewById(R.id.screen_orientation_2).performClick();
		assertEquals("横屏", text(settings, R.id.text_orientation));
		settings.findViewById(R.id.eye_strain_3).performClick();
		assertEquals("60分钟", text(settings, R.id.text_eye_strain));
		settings.findViewById(R.id.screen_on_4).performClick();
		assertEquals("一直常亮", text(settings, R.id.text_keep_screen_on));
		// The next opening shows the landscape label (the label once took the stored value as its index).
		SettingAll again = openSettings();
		assertEquals("横屏", text(again, R.id.text_orientation));
		assertEquals("60分钟", text(again, R.id.text_eye_strain));
		assertEquals("一直常亮", text(again, R.id.text_keep_screen_on));
		// The fourth screen-on button is stored as option 3.
		assertEquals(3, com.tormelin.setting.power.ScreenOnSetting.getOption());
	}

	@Test
	public void pageSettingsTurnVolumeKeysOff()
	{
		SettingAll settings = openSettings();
		// Volume-key turning starts on, and its check box is shown selected.
		assertTrue(SettingContent.getInstance().isTurnBySoundKey());
		settings.findViewById(R.id.panel_page_setting).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View check = settings.pageSettingView.findViewById(R.id.checkBox_turn_by_soundkey);
		assertTrue(check.isSelected());
		settings.pageSettingView.findViewById(R.id.panel_turn_by_soundkey).performClick();
		settings.pageSettingView.findViewById(R.id.panel_save_one_line).performClick();
		// Both toggles are saved only by the positive button, and idling lets the save run.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(SettingContent.getInstance().isTurnBySoundKey());
		assertTrue(SettingContent.getInstance().isSaveOneLine());
	}

	@Test
	public void restoreDefaultsAfterItsConfirm()
	{
		SettingAll settings = openSettings();
		// Item 8 gives line spacing 9. The negative button keeps it, so "9" still shows.
		choose(settings, R.id.label_line_spacing, 8);
		settings.findViewById(R.id.eye_strain_2).performClick();
		SettingContent.getInstance().setPageBackgroundColor(0xFF123456);
		settings.findViewById(R.id.back_default_setting).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("9", text(settings, R.id.line_spacing_value));
		settings.findViewById(R.id.back_default_setting).performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// After the positive button, line spacing shows 4 and the eye-strain option returns to 0,
		// labelled as no reminder.
		assertEquals("4", text(settings, R.id.line_spacing_value));
		assertEquals("不提醒", text(settings, R.id.text_eye_strain));
		assertEquals(0, SettingContent.getInstance().getEyeStrainOption());
		// The page takes the default day scheme's colours again.
		assertEquals(0xFFF5F0E1, SettingContent.getInstance().getPageBackgroundColor());
	}

	@Test
	public void chooseADownloadedFont() throws Exception
	{
		java.io.File dir = com.tormelin.setting.color.SchemeStore.getFontDir();
		dir.mkdirs();
		// An empty .ttf file in the font folder is enough for the font list to offer it, next to
		// the default, which makes two rows.
		new java.io.FileOutputStream(new java.io.File(dir, "楷体.ttf")).close();
		SettingAll settings = openSettings();
		assertEquals("默认", text(settings, R.id.font_style_value));
		settings.findViewById(R.id.label_font_style).performClick();
		Intent open = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
		TypefaceActivity fonts = (TypefaceActivity) Screens.start(open);
		android.widget.ListView list = (android.widget.ListView) fonts.findViewById(R.id.font_list);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 picks the file. The font screen finishes, and its result is passed back with
		// RESULT_OK and no data.
		list.performItemClick(null, 1, 1);
		assertTrue(fonts.isFinishing());
		Shadows.shadowOf(settings).receiveResult(open, Activity.RESULT_OK, null);
		// The label and the stored name drop the .ttf ending.
		assertEquals("楷体", text(settings, R.id.font_style_value));
		assertEquals("楷体", SettingContent.getInstance().getFontName());
		// The reader's pages are drawn in it.
		android.graphics.Canvas canvas = new android.graphics.Canvas();
		ReaderSettingsTest.page(ReaderSettingsTest.openReader()).draw(canvas);
		// Drawn text event 1 is the first line after the title, and its paint must carry the
		// chosen file's typeface.
		android.graphics.Typeface drawn = Shadows.shadowOf(canvas).getDrawnTextEvent(1).paint.getTypeface();
		assertEquals("楷体.ttf", Shadows.shadowOf(drawn).getFontDescription().getFamilyName());
	}

	/**
	 * The program started with a book on the shelf, the book tapped: the reader shows its pages on
	 * the page colour of the settings; their number.
	 */
	static int readerPages() throws java.io.IOException
	{
		// The same first-start flag and 120-paragraph book as ReaderSettingsTest.openReader,
		// written before the home screen launches.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", android.content.Context.MODE_PRIVATE).edit()
				.putBoolean(com.tormelin.home.FirstGenderSelect.KEY_GENDER_FIRST_TAG, true).commit();
		java.io.File book = new java.io.File(com.tormelin.changdulib.util.storage.PathUtils.getBookPath(), "长夜.txt");
		book.getParentFile().mkdirs();
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 120; i++)
		{
			text.append("　　这是长夜的第").append(i).append("段，灯下的人还在读书。\n");
		}
		java.io.FileOutputStream out = new java.io.FileOutputStream(book);
		out.write(text.toString().getBytes("UTF-8"));
		out.close();
		Changdu home = (Changdu) Screens.launch();
		ShadowLooper.idleMainLooper();
		((com.tormelin.bookshelf.BookShelfActivity) home.getCurrentActivity()).findViewById(R.id.shelf_cover).performClick();
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity reader = Screens.start(started);
		ShadowLooper.idleMainLooper();
		com.tormelin.bookread.text.textpanel.TextDraw draw = (com.tormelin.bookread.text.textpanel.TextDraw) reader.findViewById(R.id.text_draw);
		// The page background must be a ColorDrawable, so this holds only while the background is
		// a colour.
		assertEquals(SettingContent.getInstance().getPageBackgroundColor(),
				((android.graphics.drawable.ColorDrawable) draw.getBackground()).getColor());
		int pages = draw.getPageCount();
		// The page count is read before the reader is finished.
		reader.finish();
		return pages;
	}

	@Test
	public void theReaderLaysItsPagesOutWithTheSizeAndSpacingChosen() throws Exception
	{
		// Text size index 11 and line spacing item 9, shown as 10, leave fewer lines per page, so
		// the same book needs more pages.
		int before = readerPages();
		SettingAll settings = openSettings();
		choose(settings, R.id.typeset_setting_layout, 11);
		choose(settings, R.id.label_line_spacing, 9);
		settings.finish();
		assertTrue(readerPages() > before);
	}
}
