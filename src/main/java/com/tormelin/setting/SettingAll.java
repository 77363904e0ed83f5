/*
 * Shows and edits the reader's settings: typeface and text styles, font and line spacing, screen
 * orientation, eye-strain reminder, screen-on time, page-turn mode, sign-in switches and download
 * options. onCreate builds the views and wires listener objects, each constructed with this
 * activity, to the controls. onResume re-reads the shared SettingContent singleton, binds the
 * download service and repaints everything through refreshUi and refreshDemoPanel; onPause unbinds
 * the service. Values live mostly in SettingContent, with a few SharedPreferences files, so a
 * change made by any listener appears on screen after the next refresh call. Choice dialogs are
 * built once by onCreateDialog and get fresh listeners from onPrepareDialog before each showing.
 */
package com.tormelin.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.common.ServiceBindHelper;
import com.tormelin.common.widget.dialog.CommonDialog;
import com.tormelin.download.DownloadConnection;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadListener;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadTask;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.color.SchemeStore;
import com.tormelin.setting.power.SavePower;
import com.tormelin.setting.power.ScreenOnSetting;
import com.tormelin.tts.TtsConfig;
import com.tormelin.util.DisplayUtil;
import com.tormelin.util.TextCipher;
import com.tormelin.util.scheme.SchemeParser;
import com.fuchun.reader.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * Fields marked package-private are read and written by the separate listener, task and thread
 * classes that are constructed with this activity.
 */
public class SettingAll extends BaseActivity {
	/**
	 * Key under which saveCurrentTab stores the tab index in the "setting" preferences file.
	 */
	private static final String CURRENT_TAB_KEY = "currentTab";
	/**
	 * Request code for font selection; onActivityResult matches it to refresh the typeface label
	 * or fall back to the default font.
	 */
	public static final int REQUEST_CODE_FONT = 4001;
	/**
	 * Dialog ids used as the switch keys in onCreateDialog and onPrepareDialog, so each value must
	 * stay distinct from the others.
	 */
	private static final int DIALOG_FONT_SIZE = 1;
	private static final int DIALOG_FONT_SPACING = 3;
	private static final int DIALOG_LINE_SPACING = 4;
	private static final int DIALOG_SOUND_TYPE = 5;
	private static final int DIALOG_PAGE_SETTING = 9;
	private static final int DIALOG_ORIENTATION = 8;
	private static final int DIALOG_EYE_STRAIN = 6;// 护眼提醒
	private static final int DIALOG_KEEP_SCREEN_ON = 10;// 屏幕时间
	/**
	 * Joins the bold, italic and underline labels in updateStyleText.
	 */
	private static final String SEPARATOR = " ";
	/**
	 * Twelve-entry text color palette. For request code 1, onActivityResult uses the result code
	 * as an index into it, and indexOfColor maps a color back to its index. Index 0 is black and
	 * index 11 is white.
	 */
	private final static int[] TEXT_COLORS = new int[] { Color.rgb(0, 0, 0),
			Color.rgb(17, 37, 186), Color.rgb(20, 71, 100),
			Color.rgb(22, 143, 219), Color.rgb(51, 0, 0),
			Color.rgb(82, 116, 32), Color.rgb(112, 186, 6),
			Color.rgb(127, 26, 242), Color.rgb(153, 153, 153),
			Color.rgb(205, 1, 1), Color.rgb(209, 26, 203),
			Color.rgb(255, 255, 255) };
	TextDemoPanel demoPanel;// 字体预览控件
	private LinearLayout typesetSettingLayout;// 排版设置
	private LinearLayout readSettingLayout;// 阅读设置
	Button everydaySignButton;
	View pageSettingView;
	private LinearLayout pagePanel;// 翻页设置
	Button suspendingSignButton;
	TextView lineSpacingValue;// 行间距标签
	TextView fontSpacingValue;// 字间距标签
	private TextView fontStyleValue;// 字体类型标签
	private TextView fontTypeValue;
	TextView soundTypeValue;// 发音人类型标签
	TextView timingSettingText;
	TextView orientationText;// 横竖屏
	private TextView sortText;// 排序
	TextView eyeStrainText;// 累计阅读x分钟后，提示我们
	TextView keepScreenOnText;// 保持屏幕常亮
	private TextView spacingSettingText;// 文字段间距设置
	ArrayList<ProtocolData.FontInfo> fontList;// 字体列表
	/**
	 * Same object as SettingContent.getInstance(), assigned in onCreate; refreshUiDetail and
	 * initPageSettingView read through this reference.
	 */
	SettingContent settings;
	/**
	 * Stays null if the FontPanel constructor throws; onKeyDown and onResume check for null before
	 * using it.
	 */
	FontPanel readerPanel;
	/**
	 * Every use in this class checks it for null before calling it.
	 */
	private com.tormelin.ui.ActivityPanel sideHelper;
	/** 总体布局父容器 */
	private FrameLayout container;
	private SeekBar lineSpacingSeekBar;
	/**
	 * Result of bindService; onPause unbinds only when this is true.
	 */
	private boolean downloadBound;
	/**
	 * A new connection is created on each onResume, replacing the previous one.
	 */
	private DownloadConnection downloadConnection;
	private SeekBar fontSpacingSeekBar;// 字间距SeekBar
	private TextView orientationOption1;// 横竖屏选项1
	private TextView orientationOption2;// 横竖屏选项2
	private TextView orientationOption3;// 横竖屏选项3
	private TextView eyeStrainOption1;// 护眼选项1-5
	private TextView eyeStrainOption2;
	private TextView eyeStrainOption3;
	private TextView eyeStrainOption4;
	private TextView eyeStrainOption5;
	private TextView screenOnOption1;// 屏幕常亮选项1-4
	private TextView screenOnOption2;
	private TextView screenOnOption3;
	private TextView screenOnOption4;
	private TextView turnPageOption1;// 翻页方式1-4: 上下翻页，覆盖式翻页、平移式翻页、无动画翻页
	private TextView turnPageOption2;
	private TextView turnPageOption3;
	private TextView turnPageOption4;
	/** 每日签到开关 */
	boolean everydaySignEnabled;
	/** 留书架签到开关 */
	boolean suspendingSignEnabled;
	/**
	 * Read once in initLabels with the argument false.
	 */
	private boolean keepSignEnabled;
	/**
	 * Static, so every instance shares it; it decodes scheme text only when
	 * AppConfig.schemeEncoded is set.
	 */
	private static TextCipher cipher = new TextCipher();
	/** 恢复默认设置对话框 */
	private AlertDialog backDefaultDialog = null;
	/** 字体下载任务 */
	DownloadTask fontDownloadTask = null;
	/**
	 * Style labels loaded in initLabels and joined by updateStyleText.
	 */
	private String boldLabel;
	private String italicLabel;
	private String underlineLabel;
	/**
	 * Set by refreshDemoPanel from whether SettingContent holds a bold, italic or underline style
	 * object, and then passed to updateStyleText.
	 */
	private boolean boldEnabled;
	private boolean italicEnabled;
	private boolean underlineEnabled;
	/** Set by an orientation change: the settings are written out by OrientationChangeTask. */
	boolean keepProperties;

	/**
	 * The order of the init calls matters: initLabels sets the sign flags that initViews reads,
	 * initDemoPanel finds demoPanel before initReaderPanel hands it to FontPanel, and
	 * showVersionInfo needs the about views that initViews looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; doing it later
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_layout);
		TextView titletext = (TextView) this.findViewById(R.id.name_label);
		titletext.setText(R.string.common_label_setting);
		View backBtn = findViewById(R.id.common_back);
		backBtn.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		backBtn.setOnClickListener(this.backClickListener);

		// Inflated once and reused: createPageSettingDialog places it in the page-setting dialog
		// and initPageSettingView refreshes its check states.
		pageSettingView = View.inflate(this, R.layout.layout_page_setting, null);
		// Static array indexed by the on-screen orientation index 0 to 2, not by the stored
		// orientation value.
		ORIENTATION_OPTIONS = getResources().getStringArray(
				R.array.orientation_option);
		settings = SettingContent.getInstance();
		initLabels();
		initViews();
		initDemoPanel();
		initReaderPanel();
		showVersionInfo();
	}

	/**
	 * 加载配置设置的样式
	 */
	private void loadSettingScheme() {
		// If the scheme folder is missing or empty, the default scheme is applied first. The
		// current day or night scheme text is then parsed in either case.
		try {
			File dir = new File(PathUtils
					.buildPath("/SettingScheme/"));

			if (!dir.exists()) {
				restoreDefaultScheme();
			} else {
				// listFiles returns null when the path is not a readable directory, and that case
				// is handled the same way as an empty folder.
				File[] listFiles = dir.listFiles();
				if (listFiles == null || listFiles.length == 0) {
					restoreDefaultScheme();
				}
			}

			String acdfHexString;

			// Picks the scheme text that matches the current night mode, which may differ from the
			// saved night mode until applyCurrentScheme resets it.
			if (SettingContent.getInstance().isNightMode()) {
				acdfHexString = SettingContent.getInstance().getNightSchemeText();
			} else {
				acdfHexString = SettingContent
						.getInstance().getDaySchemeText();
			}

			// When AppConfig.schemeEncoded is set, the stored text is decoded with the shared
			// cipher before parsing; otherwise it is parsed as stored.
			String fileText = AppConfig.schemeEncoded ? cipher
					.decode(acdfHexString) : acdfHexString;
			SchemeParser.parse(fileText, false);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * 恢复到默认的样式
	 */
	private void restoreDefaultScheme() {
		// Applies the built-in scheme and raises the reset flag in SettingContent; an exception is
		// logged and the flag is not set.
		try {
			SchemeParser.apply(DefaultScheme.get());
			SettingContent.getInstance().setSchemeReset(true);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * 应用(当前样式)
	 */
	final void applyCurrentScheme() {
		// Loading must come first, because it chooses day or night text from the current mode,
		// which the next line then resets to the saved mode before everything is persisted.
		loadSettingScheme();
		SettingContent.getInstance().setNightMode(SettingContent.getInstance().isSavedNightMode());
		SettingContent.getInstance().save(this);
	}

	/**
	 * Stores the tab index under CURRENT_TAB_KEY in the private "setting" preferences file.
	 */
	private void saveCurrentTab(int tab) {
		SharedPreferences preferences = getSharedPreferences(
				"setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(CURRENT_TAB_KEY, tab);
		// commit writes synchronously on the calling thread and returns only after the write
		// completes.
		editor.commit();
	}

	/**
	 * Must run before initViews, which sets the two sign buttons' selected state from the flags
	 * read here.
	 */
	private void initLabels() {
		boldLabel = this.getString(R.string.bold_type);
		italicLabel = this.getString(R.string.italic_type);
		underlineLabel = this.getString(R.string.underline);
		everydaySignEnabled = DisplayUtil.isEverydaySignEnabled();
		suspendingSignEnabled = DisplayUtil.isSuspendingSignEnabled();
		keepSignEnabled = DisplayUtil.isKeepSignEnabled(false);
	}

	@Override
	public BaseActivity.ActivityType getActivityType() {
		// Reports this screen to BaseActivity as the color_setting activity type.
		return BaseActivity.ActivityType.color_setting;
	}

	/**
	 * Finds the controls, attaches the shared listeners and applies the stored selections to the
	 * highlight rows.
	 */
	private void initViews() {
		// The sound row stays clickable only for one specific package name on Android versions
		// before Lollipop; in every other case the row and its divider are hidden.
		if (getPackageName().compareToIgnoreCase("com.jiasoft.swreader") == 0
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.label_sound_setting).setOnClickListener(
					this.settingClickListener);
		} else {
			findViewById(R.id.label_sound_setting).setVisibility(View.GONE);
			findViewById(R.id.view_sound_setting_div)
					.setVisibility(View.GONE);
			// With engine type 1, refreshDemoPanel always takes the non-zero branch when choosing
			// the engine label.
			TtsConfig.setEngineType(1);
		}
		findViewById(R.id.label_font_style).setOnClickListener(
				this.settingClickListener);
		findViewById(R.id.label_font_spacing).setOnClickListener(
				this.settingClickListener);
		findViewById(R.id.label_line_spacing).setOnClickListener(
				this.settingClickListener);
		findViewById(R.id.label_font_type).setOnClickListener(
				this.settingClickListener);
		findViewById(R.id.layout_clear_cache).setOnClickListener(
				this.settingClickListener);
		findViewById(R.id.panel_about).setOnClickListener(
				this.settingClickListener);
		findViewById(R.id.panel_feed_back).setOnClickListener(
				this.settingClickListener);
		findViewById(R.id.panel_net_check).setOnClickListener(
				this.settingClickListener);
		// Feedback row visibility depends only on the package name check in isFeedbackVisible.
		if (isFeedbackVisible()) {
			findViewById(R.id.panel_feed_back).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.panel_feed_back).setVisibility(View.GONE);
		}

		// These two views are filled by showVersionInfo, which onCreate calls after this method.
		aboutPoint = (ImageView) findViewById(R.id.about_point);
		aboutVersionText = (TextView) findViewById(R.id.text_about_num);

		findViewById(R.id.back_default_setting).setOnClickListener(
				this.settingClickListener);
		// The button and its surrounding row share signClickListener, so a tap on either goes to
		// the same handler.
		everydaySignButton = (Button) findViewById(R.id.everyday_sign_selected);
		everydaySignButton.setSelected(everydaySignEnabled);
		everydaySignButton.setOnClickListener(this.signClickListener);

		findViewById(R.id.everyday_sign).setOnClickListener(
				this.signClickListener);
		suspendingSignButton = (Button) findViewById(R.id.bt_sign_selected);
		suspendingSignButton.setSelected(suspendingSignEnabled);
		suspendingSignButton.setOnClickListener(this.signClickListener);
		findViewById(R.id.ll_suspending_sign).setOnClickListener(
				this.signClickListener);
		soundTypeValue = (TextView) findViewById(R.id.sound_type_value);
		fontStyleValue = (TextView) findViewById(R.id.font_style_value);
		fontSpacingValue = (TextView) findViewById(R.id.font_spacing_value);
		lineSpacingValue = (TextView) findViewById(R.id.line_spacing_value);
		fontTypeValue = (TextView) findViewById(R.id.font_type_value);
		container = (FrameLayout) findViewById(R.id.container);
		// Both seek bars get their progress from SettingContent in refreshDemoPanel and
		// refreshUiDetail.
		lineSpacingSeekBar = (SeekBar) findViewById(R.id.line_spacing_seekbar);
		lineSpacingSeekBar.setOnSeekBarChangeListener(this.lineSpacingListener);
		fontSpacingSeekBar = (SeekBar) findViewById(R.id.font_spacing_seekbar);
		fontSpacingSeekBar.setOnSeekBarChangeListener(this.fontSpacingListener);

		readSettingLayout = (LinearLayout) findViewById(R.id.read_setting_layout);
		readSettingLayout.setOnClickListener(this.settingClickListener);

		typesetSettingLayout = (LinearLayout) findViewById(R.id.typeset_setting_layout);
		typesetSettingLayout.setOnClickListener(this.settingClickListener);

		pagePanel = (LinearLayout) findViewById(R.id.panel_page_setting);
		pagePanel.setOnClickListener(this.settingClickListener);

		orientationText = (TextView) findViewById(R.id.text_orientation);
		eyeStrainText = (TextView) findViewById(R.id.text_eye_strain);
		keepScreenOnText = (TextView) findViewById(R.id.text_keep_screen_on);

		// 下载动画
		downloadAnimationCheck = findViewById(R.id.checkbox_download_animation);
		// The checkbox and its row share one listener, so tapping anywhere on the row toggles the
		// option.
		downloadAnimationCheck.setOnClickListener(this.downloadCheckListener);
		findViewById(R.id.panel_download_animation).setOnClickListener(
				downloadCheckListener);

		// 成功下载后出现提示音
		downloadSoundCheck = findViewById(R.id.checkbox_download_sound);
		downloadSoundCheck.setOnClickListener(this.downloadCheckListener);
		findViewById(R.id.panel_download_sound).setOnClickListener(
				downloadCheckListener);

		// 横竖屏选项
		orientationOption1 = (TextView) findViewById(R.id.screen_orientation_1);
		orientationOption2 = (TextView) findViewById(R.id.screen_orientation_2);
		orientationOption3 = (TextView) findViewById(R.id.screen_orientation_3);
		orientationOption1.setOnClickListener(this.orientationClickListener);
		orientationOption2.setOnClickListener(this.orientationClickListener);
		orientationOption3.setOnClickListener(this.orientationClickListener);
		// The stored orientation s is shown at UI index (s+1)%3. For example, stored 2 gives 0,
		// stored 0 gives 1 and stored 1 gives 2. changeOrientation reverses this with (i+2)%3.
		highlightOrientation((SettingContent.getInstance().getScreenOrientation() + 1) % 3);
		// 护眼提醒
		eyeStrainOption1 = (TextView) findViewById(R.id.eye_strain_1);
		eyeStrainOption2 = (TextView) findViewById(R.id.eye_strain_2);
		eyeStrainOption3 = (TextView) findViewById(R.id.eye_strain_3);
		eyeStrainOption4 = (TextView) findViewById(R.id.eye_strain_4);
		eyeStrainOption5 = (TextView) findViewById(R.id.eye_strain_5);
		eyeStrainOption1.setOnClickListener(this.eyeStrainClickListener);
		eyeStrainOption2.setOnClickListener(this.eyeStrainClickListener);
		eyeStrainOption3.setOnClickListener(this.eyeStrainClickListener);
		eyeStrainOption4.setOnClickListener(this.eyeStrainClickListener);
		eyeStrainOption5.setOnClickListener(this.eyeStrainClickListener);
		// highlightEyeStrain handles only 0 to 4; any other stored value leaves all five options
		// with their current colors.
		highlightEyeStrain(SettingContent.getInstance().getEyeStrainOption());
		// 屏幕常亮
		screenOnOption1 = (TextView) findViewById(R.id.screen_on_1);
		screenOnOption2 = (TextView) findViewById(R.id.screen_on_2);
		screenOnOption3 = (TextView) findViewById(R.id.screen_on_3);
		screenOnOption4 = (TextView) findViewById(R.id.screen_on_4);
		screenOnOption1.setOnClickListener(this.screenOnClickListener);
		screenOnOption2.setOnClickListener(this.screenOnClickListener);
		screenOnOption3.setOnClickListener(this.screenOnClickListener);
		screenOnOption4.setOnClickListener(this.screenOnClickListener);
		// 屏幕翻页
		turnPageOption1 = (TextView) findViewById(R.id.turn_page_ud_tv);
		turnPageOption2 = (TextView) findViewById(R.id.turn_page_sim_tv);
		turnPageOption3 = (TextView) findViewById(R.id.turn_page_sli_tv);
		turnPageOption4 = (TextView) findViewById(R.id.turn_page_no_tv);
		turnPageOption1.setOnClickListener(this.turnPageClickListener);
		turnPageOption2.setOnClickListener(this.turnPageClickListener);
		turnPageOption3.setOnClickListener(this.turnPageClickListener);
		turnPageOption4.setOnClickListener(this.turnPageClickListener);
		// Each highlight method assumes its option views are already assigned, so these calls must
		// stay after the findViewById lookups above.
		highlightScreenOn(ScreenOnSetting.getOption());
		highlightTurnPage(SettingContent.getInstance().getTurnPageMode());
	}

	/**
	 * Instance field initializers like this one run during construction, before onCreate, so every
	 * listener field below already exists when onCreate attaches it.
	 */
	private View.OnClickListener backClickListener = new BackClickListener(this);

	/**
	 * On a constructor failure the exception is logged and readerPanel keeps its previous value,
	 * which is null on first creation.
	 */
	private void initReaderPanel() {
		try {
			readerPanel = new FontPanel(this, demoPanel);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * Performs the same FontPanel construction as initReaderPanel.
	 */
	private void initFloatPanel() {
		try {
			readerPanel = new FontPanel(this, demoPanel);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	/**
	 * 初始化字体预览控件
	 */
	private void initDemoPanel() {
		// Also called again from saveFontStyle to redraw the preview after a typeface change.
		demoPanel = (TextDemoPanel) findViewById(R.id.textDemoPanel);

		// Padding values are in pixels: 5 on the left and right, 20 on top and 0 at the bottom.
		demoPanel.setPadding(5, 20, 5, 0);
		demoPanel.setOnClickListener(this.settingClickListener);
		demoPanel.refreshText();
		demoPanel.initStyle();
		demoPanel.invalidate();
	}

	/**
	 * The back key goes first to readerPanel and then to sideHelper; if either consumes it, the
	 * activity stays open.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (readerPanel != null && readerPanel.handleKeyDown(keyCode, event)) {
				return true;
			}
			if (sideHelper != null && sideHelper.onKey(keyCode, event)) {
				return true;
			}
			// Before finishing, a night mode that differs from the saved one is put back and
			// saved, so a preview toggle does not outlive this screen.
			if (SettingContent.getInstance().isNightMode() != SettingContent.getInstance().isSavedNightMode()) {
				SettingContent.getInstance().setNightMode(SettingContent.getInstance().isSavedNightMode());
				SettingContent.getInstance().save(this);
			}
			finish();
		}
		// Returns false for every other key, and also after finish, without calling
		// super.onKeyDown.
		return false;
	}

	/**
	 * Static, so all instances share it; it is filled in onCreate before any refresh reads it.
	 */
	static String[] ORIENTATION_OPTIONS;

	/**
	 * Builds the page-setting dialog around the shared pageSettingView, with confirm and cancel
	 * handled by separate listener classes.
	 */
	private Dialog createPageSettingDialog() {
		AlertDialog dialog = new CommonDialog.Builder(this)
				.setTitle(R.string.page_setting)
				.setPositiveButton(R.string.common_btn_confirm,
						new PageSettingConfirmListener(this))
				.setNegativeButton(R.string.cancel, new PageSettingCancelListener(this))
				.create();
		// Zero spacing makes the inflated layout fill the dialog's content area.
		dialog.setView(pageSettingView, 0, 0, 0, 0);
		return dialog;
	}

	/**
	 * Runs before every showing of the page-setting dialog: each row and its checkbox share
	 * pageDialogListener, and the check states are reloaded from settings so the dialog always
	 * opens with the stored values.
	 */
	private void initPageSettingView() {
		// 点击监听
		pageSettingView.findViewById(R.id.panel_always_turn_next)
				.setOnClickListener(this.pageDialogListener);
		pageSettingView.findViewById(R.id.panel_save_one_line)
				.setOnClickListener(this.pageDialogListener);
		pageSettingView.findViewById(R.id.checkBox_save_one_line)
				.setOnClickListener(this.pageDialogListener);
		pageSettingView.findViewById(R.id.check_always_turn_next)
				.setOnClickListener(this.pageDialogListener);
		pageSettingView.findViewById(R.id.panel_turn_by_soundkey)
				.setOnClickListener(this.pageDialogListener);
		pageSettingView.findViewById(R.id.checkBox_turn_by_soundkey)
				.setOnClickListener(this.pageDialogListener);
		// 更新UI
		pageSettingView.findViewById(R.id.checkBox_save_one_line).setSelected(
				settings.isSaveOneLine());
		pageSettingView.findViewById(R.id.check_always_turn_next).setSelected(
				settings.isAlwaysTurnNext());
		pageSettingView.findViewById(R.id.checkBox_turn_by_soundkey)
				.setSelected(settings.isTurnBySoundKey());
	}

	/**
	 * Request 1 returns a palette index in resultCode, and the range check rejects anything
	 * outside 0 to 11.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode >= 0
				&& resultCode < TEXT_COLORS.length) {
			demoPanel.setColor(TEXT_COLORS[resultCode]);
			SettingContent.getInstance().setTextColor(TEXT_COLORS[resultCode], resultCode);
			// Index 4 keeps the colorCustomized flag; every other index clears it. For example,
			// result 3 sets rgb(22,143,219) and clears the flag, while result 4 sets rgb(51,0,0)
			// and leaves the flag as it was.
			if (resultCode != 4) {
				SettingContent.getInstance().setColorCustomized(false);
			}
		} else if (requestCode == REQUEST_CODE_FONT) {
			// On success, a font name that is not among SchemeStore's fonts is replaced by the
			// default label through saveFontStyle.
			if (resultCode == RESULT_OK) {
				if (hasFont(SettingContent.getInstance().getFontName())) {
					fontStyleValue.setText(SettingContent.getInstance().getFontName());
				} else {
					saveFontStyle(getString(R.string.string_defaule), true);
					fontStyleValue.setText(SettingContent.getInstance().getFontName());
				}

			}

		} else if (requestCode == 1110) {
			// Request 1110 reloads the font panel.
			refreshPanel();
		}
		// Runs for every request code, including ones not matched above.
		demoPanel.invalidate();
	}

	/**
	 * The activity calls this before each showing of a managed dialog, so the dismiss and cancel
	 * listeners created here carry the dialog id fresh every time.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_FONT_SIZE:
		case DIALOG_FONT_SPACING:
		case DIALOG_LINE_SPACING:
		case DIALOG_SOUND_TYPE:
			dialog.setOnDismissListener(new TextDialogDismissListener(this, id));
			dialog.setOnCancelListener(new TextDialogCancelListener(this, id));
			break;
		case DIALOG_EYE_STRAIN:
		case DIALOG_ORIENTATION:
		case DIALOG_KEEP_SCREEN_ON:
			dialog.setOnDismissListener(new TextDialogDismissListener(this, id));
			dialog.setOnCancelListener(new TextDialogCancelListener(this, id));
			break;
		case DIALOG_PAGE_SETTING:
			// Re-syncs the shared page view with settings instead of attaching listeners.
			initPageSettingView();
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	/**
	 * The activity calls this only the first time a dialog id is shown and then caches the result.
	 * The checked positions are therefore taken from the settings at that moment.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {

		case DIALOG_PAGE_SETTING: {
			Dialog dialog = createPageSettingDialog();
			return dialog;
		}
		case DIALOG_ORIENTATION: {
			CommonDialog.Builder builder = new CommonDialog.Builder(
					this);
			builder.setTitle(R.string.screen_orientation);
			// Uses the same (stored+1)%3 mapping as the orientation row.
			int checkedItem = (SettingContent.getInstance().getScreenOrientation() + 1) % 3;
			builder.setSingleChoiceItems(R.array.orientation_option, checkedItem,
					new OrientationChoiceListener(this));
			builder.setNegativeButton(R.string.cancel, new OrientationCancelListener(this));
			return builder.create();
		}
		case DIALOG_SOUND_TYPE: {
			// The sound list order is inverted relative to the engine type: engine 0 checks item
			// 1, and any other engine checks item 0.
			int sound = TtsConfig
					.getEngineType() == 0 ? 1
					: 0;
			return new CommonDialog.Builder(this).setTitle(R.string.label_menu_read)
					.setSingleChoiceItems(R.array.sound_type, sound,
							new SoundTypeChoiceListener(this))
					.setNegativeButton(R.string.cancel, new SoundTypeCancelListener(this))
					.create();
		}
		// Line spacing is stored starting from 1 while the list starts from 0, so stored 3 checks
		// item 2.
		case DIALOG_LINE_SPACING:
			return new CommonDialog.Builder(this).setTitle(R.string.line_spacing)
					.setSingleChoiceItems(R.array.v_spacing,
							SettingContent.getInstance().getLineSpacing() -
									1,
							new LineSpacingChoiceListener(this))
					.setNegativeButton(R.string.cancel, new LineSpacingCancelListener(this))
					.create();
		// Font spacing and the text size index below are used directly as list positions.
		case DIALOG_FONT_SPACING:
			return new CommonDialog.Builder(this).setTitle(R.string.font_spacing)
					.setSingleChoiceItems(R.array.h_spacing,
							SettingContent.getInstance().getFontSpacing(),
							new FontSpacingChoiceListener(this))
					.setNegativeButton(R.string.cancel, new FontSpacingCancelListener(this))
					.create();
		case DIALOG_FONT_SIZE:
			return new CommonDialog.Builder(this).setTitle(R.string.font_size)
					.setSingleChoiceItems(R.array.font_size,
							SettingContent.getInstance().getTextSizeIndex(),
							new FontSizeChoiceListener(this))
					.setNegativeButton(R.string.cancel, new FontSizeCancelListener(this))
					.create();
		case DIALOG_EYE_STRAIN: {
			return new CommonDialog.Builder(this).setTitle(R.string.setting_eye_strain)
					.setSingleChoiceItems(R.array.options_cumulate_time,
							SettingContent.getInstance().getEyeStrainOption(),
							new EyeStrainChoiceListener(this))
					.setNegativeButton(R.string.cancel, new EyeStrainCancelListener(this))
					.create();
		}
		case DIALOG_KEEP_SCREEN_ON: {
			CommonDialog.Builder builder = new CommonDialog.Builder(
					this);
			builder.setTitle(R.string.label_keep_screen_on);
			// The screen-on option is used directly as the checked position.
			builder.setSingleChoiceItems(R.array.options_keep_screen_on, ScreenOnSetting
					.getOption(),
					new KeepScreenOnChoiceListener(this));
			builder.setNegativeButton(R.string.cancel, new KeepScreenOnCancelListener(this));
			return builder.create();
		}
		}

		// An unknown id yields null, so showing it produces no dialog.
		return null;

	}

	/**
	 * The bind here pairs with the unbind in onPause, so the download service is bound only while
	 * this screen is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// In power-saving mode the current power level is reapplied whenever this screen returns.
		if (SettingContent.getInstance().getPowerMode() == SavePower.POWER_SAVE_MODE) {
			SavePower.getInstance().apply(this,
					SavePower.getInstance().getCurrentLevel());
		}
		// Refreshing SchemeStore first matters, because refreshDemoPanel checks the chosen font
		// against SchemeStore's font list.
		SchemeStore.refresh();
		refreshDemoPanel();
		if (readerPanel != null) {
			readerPanel.refresh();
		}
		if (sideHelper != null) {
			sideHelper.onResume();
		}
		// refreshUi ends by calling refreshDemoPanel again, so the preview is repainted twice on
		// each resume.
		bindDownloadService();
		refreshUi();
	}

	/**
	 * 刷新控件UI面板
	 */
	private void refreshDemoPanel() {

		// Copies color, size, spacing and styles from SettingContent into the preview, then fills
		// the value labels and seek bars.
		demoPanel.setColor(settings.getTextColor());
		demoPanel.showPageBackground();
		// The text size index is clamped at 0 and offset by 12. For example, index -1 gives size
		// 12 and index 6 gives size 18.
		int nTextSize = SettingContent.getInstance().getTextSizeIndex();

		if (nTextSize < 0) {
			nTextSize = 0;
		}

		demoPanel.setTextsize(nTextSize + 12);

		// A stored value of -1 means unset: line spacing then falls back to 4 and font spacing to
		// 0.
		int nSpacing = SettingContent.getInstance().getLineSpacing();
		if (nSpacing != -1) {
			demoPanel.setV_spacing(nSpacing);
		} else {
			demoPanel.setV_spacing(4);
		}

		int hSpacing = SettingContent.getInstance().getFontSpacing();
		if (hSpacing != -1) {
			demoPanel.setH_spacing(hSpacing);
		} else {
			demoPanel.setH_spacing(0);
		}

		// A non-null style object counts as enabled, and the three resulting flags feed
		// updateStyleText at the end.
		if (SettingContent.getInstance().getBoldStyle() != null) {
			boldEnabled = true;
			demoPanel.setBold(true);
		} else {
			boldEnabled = false;
		}
		if (SettingContent.getInstance().getItalicStyle() != null) {
			italicEnabled = true;
			demoPanel.setItalic(true);
		} else {
			italicEnabled = false;
		}
		if (SettingContent.getInstance().getUnderlineStyle() != null) {
			underlineEnabled = true;
			demoPanel.setUnderline(true);
		} else {
			underlineEnabled = false;
		}
		demoPanel.refreshText();
		demoPanel.invalidate();

		// sound type
		if (TtsConfig.getEngineType() == 0) {
			// Engine type 0 shows one engine label and every other value shows the second one.
			soundTypeValue.setText(R.string.sndtt_name);
		} else {
			soundTypeValue.setText(R.string.iflytek);
		}

		// font style
		if (hasFont(SettingContent.getInstance().getFontName())) {
			// An unknown font name is replaced by the default label, which saveFontStyle also
			// persists and marks as modified.
			fontStyleValue.setText(SettingContent.getInstance().getFontName());
		} else {
			saveFontStyle(getString(R.string.string_defaule), true);
			fontStyleValue.setText(SettingContent.getInstance().getFontName());
		}

		// font spacing
		fontSpacingValue.setText(SettingContent.getInstance().getFontSpacing() + "");
		// The labels show the raw stored values, so an unset -1 appears as "-1" here even though
		// the preview uses the fallback.
		lineSpacingValue.setText(SettingContent.getInstance().getLineSpacing() + "");
		// setProgress notifies the seek bar listeners with fromUser false whenever the value
		// changes, so those listeners must accept programmatic updates.
		lineSpacingSeekBar.setProgress(SettingContent.getInstance().getLineSpacing());
		fontSpacingSeekBar.setProgress(SettingContent.getInstance().getFontSpacing());
		updateStyleText(boldEnabled, italicEnabled, underlineEnabled);
		highlightTurnPage(SettingContent.getInstance().getTurnPageMode());
	}

	/**
	 * 设置控件中style文本的变化
	 * 
	 * @param boldEnabled
	 *            加粗
	 * @param italicEnabled
	 *            斜体
	 * @param underlineEnabled
	 *            下划线
	 */
	private void updateStyleText(boolean boldEnabled, boolean italicEnabled,
			boolean underlineEnabled) {
		// Covers all eight combinations; the enabled labels always appear in the order bold,
		// italic, underline, joined by SEPARATOR. For example, bold with underline gives the bold
		// label, a space, then the underline label. With none enabled the text is empty.
		if (boldEnabled && italicEnabled && underlineEnabled) {
			fontTypeValue.setText(boldLabel + SEPARATOR + italicLabel
					+ SEPARATOR + underlineLabel);
		} else if (boldEnabled && italicEnabled && !underlineEnabled) {
			fontTypeValue.setText(boldLabel + SEPARATOR + italicLabel);
		} else if (boldEnabled && !italicEnabled && underlineEnabled) {
			fontTypeValue.setText(boldLabel + SEPARATOR + underlineLabel);
		} else if (!boldEnabled && italicEnabled && underlineEnabled) {
			fontTypeValue.setText(italicLabel + SEPARATOR + underlineLabel);
		} else if (boldEnabled && !italicEnabled && !underlineEnabled) {
			fontTypeValue.setText(boldLabel);
		} else if (!boldEnabled && !italicEnabled && underlineEnabled) {
			fontTypeValue.setText(underlineLabel);
		} else if (!boldEnabled && italicEnabled && !underlineEnabled) {
			fontTypeValue.setText(italicLabel);
		} else {
			fontTypeValue.setText("");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sideHelper != null) {
			sideHelper.onPause();
		}
		// Unbinds only when the last bind succeeded. The final argument is true only when
		// CacheFactory reports no active task.
		if (downloadBound) {
			ServiceBindHelper.getInstance().unbindService(getApplicationContext(),
					DownloadManagerService.class, downloadConnection, !com.tormelin.bookshelfdb.CacheFactory.getInstance().hasActiveTask());
		}
	}

	/**
	 * The preview is released before super.onDestroy, and sideHelper is destroyed afterwards.
	 */
	@Override
	public void onDestroy() {
		demoPanel.release();
		demoPanel = null;
		// This only asks the VM to collect garbage; it gives no guarantee that a collection runs.
		System.gc();
		super.onDestroy();
		if (sideHelper != null) {
			sideHelper.onDestroy();
		}
	}

	/**
	 * Linear search of the palette. A color not in it returns 0, the same result as black, so
	 * callers cannot tell a miss from black. For example, rgb(205,1,1) returns 9.
	 */
	public static int indexOfColor(int color) {
		int result = 0;
		for (int i = 0; i < TEXT_COLORS.length; ++i) {
			if (color == TEXT_COLORS[i]) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Forwards to readerPanel.reload; onActivityResult calls it for request code 1110.
	 */
	public void refreshPanel() {
		readerPanel.reload();
	}

	/**
	 * 设置字体列表
	 * 
	 * @param result
	 */
	public void setFontList(ArrayList<ProtocolData.FontInfo> result) {
		// Hands the font list straight to readerPanel.
		readerPanel.setFontList(result);
	}

	/**
	 * 保存字体类型
	 * 
	 * @param fontName
	 *            字体名
	 * @param isSetDefaultFont
	 *            是否默认字体,true默认
	 */
	public void saveFontStyle(String fontName, boolean isSetDefaultFont) {
		((TextView) findViewById(R.id.font_style_value)).setText(fontName);
		// Re-initialising the preview redraws it with the new typeface before the name is
		// persisted.
		initDemoPanel();
		// The same name is written under both the day and night keys, so both modes share one
		// typeface; commit writes synchronously.
		SharedPreferences pre = this.getSharedPreferences("font",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("fontStyleDayMode", fontName);
		editor.putString("fontStyleNightMode", fontName);
		editor.commit();
		// The argument becomes SettingContent's modified flag, so passing false sets it to false.
		SettingContent.getInstance().setModified(isSetDefaultFont);

	}

	private ImageView aboutPoint;
	private TextView aboutVersionText;
	/**
	 * Selected-state views for the two download options, toggled by downloadCheckListener and
	 * re-synced in refreshUiDetail.
	 */
	View downloadAnimationCheck;
	View downloadSoundCheck;

	/**
	 * Every call replaces downloadConnection with a new one, so onPause always unbinds the
	 * connection from the latest bind.
	 */
	private void bindDownloadService() {
		downloadConnection = new DownloadServiceConnection(this);
		// Binds through the application context rather than the activity, and stores whether the
		// bind succeeded.
		downloadBound = ServiceBindHelper.getInstance().bindService(getApplicationContext(),
				DownloadManagerService.class, null, downloadConnection, 1, true);
	}

	public void startFontDownload(DownloadData root) {
		new StringBuilder(getString(R.string.font)).append(File.separator).toString();
		// The font download runs on its own thread, using the given root data.
		new FontDownloadThread(this, root).start();
	}

	/**
	 * 查询是否有这个字体
	 * 
	 * @param fontStyle
	 * @return
	 */
	private boolean hasFont(String fontStyle) {
		// The match is exact and case-sensitive on fontName. An empty list returns false, which
		// makes callers fall back to the default font.
		ArrayList<ProtocolData.FontInfo> list = getFontList();
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {

				if (fontStyle.equals(list.get(i).fontName)) {
					return true;
				}

			}

		}
		return false;
	}

	/**
	 * 获取字体列表
	 * 
	 * @return
	 */
	private ArrayList<ProtocolData.FontInfo> getFontList() {
		// Reads SchemeStore on every call, so results follow the latest SchemeStore.refresh from
		// onResume.
		return SchemeStore.getFontInfos();
	}

	/** 下载字体的监听器 */
	DownloadListener downloadListener = new FontDownloadListener(this);

	/**
	 * The line-spacing seek bar listener; like every listener field here, it is created during
	 * construction with this activity bound.
	 */
	private SeekBar.OnSeekBarChangeListener lineSpacingListener = new LineSpacingChangeListener(this);

	/** 字间距 */
	private SeekBar.OnSeekBarChangeListener fontSpacingListener = new FontSpacingChangeListener(this);

	/** 每日签到、留书架签到 */
	private View.OnClickListener signClickListener = new SignClickListener(this);

	/** 设置入口 */
	private View.OnClickListener settingClickListener = new SettingClickListener(this);

	/**
	 * 字体的改变
	 */
	public void clickFontStyle() {
		// Simulates a tap on the typeface row, which runs settingClickListener just as a real tap
		// would; the view must already exist, so this works only after onCreate.
		findViewById(R.id.label_font_style).performClick();
	}

	/** 恢复默认设置 */
	final void showBackDefaultDialog() {
		// Built once on first use and shown again on later calls.
		if (backDefaultDialog == null) {
			backDefaultDialog = new CommonDialog.Builder(
					this)
					.setTitle(getString(R.string.back_default_setting_label))
					.setPositiveButton(getString(R.string.common_btn_confirm),
							new BackDefaultConfirmListener(this))
					.setNegativeButton(getString(R.string.cancel),
							new BackDefaultCancelListener(this))
					.create();
		}

		backDefaultDialog.show();
	}

	/**
	 * 点击监听（分发）
	 */
	private View.OnClickListener pageDialogListener = new PageSettingClickListener(this);

	/**
	 * Stores the option first and then updates the label. The option must be a valid index into
	 * options_keep_screen_on, and the highlight row is not changed here.
	 */
	final void setKeepScreenOn(int option) {
		ScreenOnSetting.setOption(option);
		if (keepScreenOnText != null) {
			keepScreenOnText.setText(getResources().getStringArray(
					R.array.options_keep_screen_on)[option]);
		}

	}

	/**
	 * Maps a UI choice to three stored values. Choice 0 gives effect 1, mode 0, animation on;
	 * choice 1 gives effect 1, mode 1, animation on; choice 2 gives effect 0, mode 2, animation
	 * on; choice 3 gives effect 1, mode 3, animation off.
	 */
	final void applyPageMode(int option) {
		switch (option) {
		case 0:
			SettingContent.getInstance().setPageEffect(1);
			SettingContent.getInstance().setTurnPageMode(0);
			SettingContent.getInstance().setPageAnimation(true);
			break;
		case 1:
			SettingContent.getInstance().setPageEffect(1);
			SettingContent.getInstance().setTurnPageMode(1);
			SettingContent.getInstance().setPageAnimation(true);
			break;
		case 2:
			SettingContent.getInstance().setPageEffect(0);
			SettingContent.getInstance().setTurnPageMode(2);
			SettingContent.getInstance().setPageAnimation(true);
			break;
		case 3:
			SettingContent.getInstance().setPageEffect(1);
			SettingContent.getInstance().setTurnPageMode(3);
			SettingContent.getInstance().setPageAnimation(false);
			break;
		default:
			break;
		}
		// Runs for any option, so an unmatched value still marks the settings as modified without
		// changing them.
		SettingContent.getInstance().setModified(true);
	}

	/**
	 * Stores the option and then updates the label; the option must be a valid index into
	 * options_cumulate_time.
	 */
	final void setEyeStrain(int option) {
		SettingContent.getInstance().setEyeStrainOption(option);
		if (eyeStrainText != null) {
			eyeStrainText.setText(getResources().getStringArray(
					R.array.options_cumulate_time)[option]);
		}

	}

	/**
	 * Non-static inner class, since it needs the activity's resources to read the allowed image
	 * endings.
	 */
	public class ImageFileFilter implements FileFilter {

		@Override
		public boolean accept(File pathname) {
			String name = pathname.getName();
			// Accepts a file only if its name has an allowed ending and its length is at most 200
			// * 1024 = 204800 bytes.
			boolean result = endsWithAny(name,
					getResources().getStringArray(R.array.fileEndingImage))
					&& pathname.length() <= 200 * 1024;
			return result;
		}
	}

	/**
	 * Returns false for an empty endings array.
	 */
	private boolean endsWithAny(String path, String[] endings) {
		boolean result = false;
		for (int i = 0; i < endings.length; ++i) {
			// Each ending is tried as given and fully uppercased, so a name whose ending matches
			// neither form, such as a mixed-case one, is rejected.
			if (path.endsWith(endings[i]) || path.endsWith(endings[i].toUpperCase())) {
				result = true;
				break;
			}

		}
		return result;
	}

	/**
	 * 刷新UI面板
	 */
	final void refreshUi() {
		// The clear-cache row is made clickable again once the details are refreshed.
		refreshUiDetail();
		findViewById(R.id.layout_clear_cache).setClickable(true);
	}

	/**
	 * 刷新UI面板细节
	 */
	private void refreshUiDetail() {
		// Label and highlight both use the (stored+1)%3 UI index, which also indexes
		// ORIENTATION_OPTIONS.
		if (orientationText != null) {
			orientationText.setText(ORIENTATION_OPTIONS[(settings
					.getScreenOrientation() + 1) % 3]);
			highlightOrientation((SettingContent.getInstance().getScreenOrientation() + 1) % 3);
		}

		// Does nothing while sortText has no view, as shown in showSortType.
		showSortType(settings.getSortType());
		if (eyeStrainText != null) {
			int eyeValue = settings.getEyeStrainOption();
			// An eye-strain value at or beyond the length of the options array falls back to
			// option 0 for both the label and the highlight.
			if (eyeValue >= getResources().getStringArray(
					R.array.options_cumulate_time).length) {
				eyeValue = 0;
			}
			eyeStrainText.setText(getResources().getStringArray(
					R.array.options_cumulate_time)[eyeValue]);
			highlightEyeStrain(eyeValue);
		}
		// The screen-on option is used as an array index without a range check.
		if (keepScreenOnText != null) {
			keepScreenOnText.setText(getResources().getStringArray(
					R.array.options_keep_screen_on)[ScreenOnSetting
					.getOption()]);
			highlightScreenOn(ScreenOnSetting.getOption());
		}

		if (spacingSettingText != null) {
			spacingSettingText.setText(getResources().getStringArray(
					R.array.options_space_setting)[settings
					.getSpaceSetting()]);
		}

		if (everydaySignButton != null) {
			everydaySignButton.setSelected(DisplayUtil.isEverydaySignEnabled());
		}
		// Unlike the everyday button, this also refreshes the suspendingSignEnabled field from
		// DisplayUtil.
		if (suspendingSignButton != null) {
			suspendingSignEnabled = DisplayUtil.isSuspendingSignEnabled();
			suspendingSignButton.setSelected(suspendingSignEnabled);
		}

		// 设置行间距信息
		if (lineSpacingValue != null) {
			lineSpacingValue.setText(SettingContent.getInstance().getLineSpacing() + "");
			lineSpacingSeekBar.setProgress(SettingContent.getInstance().getLineSpacing());
		}

		// 设置字间距信息
		if (fontSpacingValue != null) {
			fontSpacingValue.setText(SettingContent.getInstance().getFontSpacing() + "");
			fontSpacingSeekBar.setProgress(SettingContent.getInstance().getFontSpacing());
		}

		int sortType = settings.getSortType();
		if (sortType > 0) {
			sortType -= 1;
		}

		// 下载动画、提示音
		downloadAnimationCheck.setSelected(settings.isDownloadAnimation());
		downloadSoundCheck.setSelected(settings.isDownloadSound());
		// Ends with a full preview refresh, so calling refreshUi also updates the font and style
		// labels.
		refreshDemoPanel();
	}

	/**
	 * 设置排序显示
	 * 
	 * @param sortType
	 */
	private void showSortType(int sortType) {
		// Quietly ignores a missing label, a negative index or an index past the end of the list.
		if (sortText == null || sortType < 0) {
			return;
		}
		String[] array = getResources().getStringArray(R.array.list_sort);
		if (array == null || sortType >= array.length) {
			return;
		}
		String name = array[sortType];
		// Cuts the name at the first full-width left parenthesis, so a name such as "AB（CD）"
		// becomes "AB"; a name without one is shown whole.
		int leftIndex = name.indexOf('（');
		if (leftIndex != -1) {
			name = name.substring(0, leftIndex);
		}
		sortText.setText(name);
	}

	/** 下载选项 */
	private View.OnClickListener downloadCheckListener = new DownloadOptionClickListener(this);

	/** 横竖屏显示 */
	private View.OnClickListener orientationClickListener = new OrientationClickListener(this);

	/** 护眼显示 */
	private View.OnClickListener eyeStrainClickListener = new EyeStrainClickListener(this);

	/** 屏幕常亮显示 */
	private View.OnClickListener screenOnClickListener = new ScreenOnClickListener(this);
	/** 屏幕翻页显示 */
	private View.OnClickListener turnPageClickListener = new TurnPageClickListener(this);

	/**
	 * The chosen option, 0 to 3, gets a blue background with white text and the rest get a white
	 * background with gray text; any other value changes nothing.
	 */
	final void highlightScreenOn(int option) {
		switch (option) {
		case 0:
			screenOnOption1.setBackgroundColor(getResources().getColor(
					R.color.common_text_blue));
			screenOnOption1.setTextColor(getResources().getColor(
					R.color.common_white));

			screenOnOption2.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			screenOnOption2.setTextColor(getResources().getColor(
					R.color.common_gray));
			screenOnOption3.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			screenOnOption3.setTextColor(getResources().getColor(
					R.color.common_gray));
			screenOnOption4.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			screenOnOption4.setTextColor(getResources().getColor(
					R.color.common_gray));
			break;
		case 1:
			screenOnOption2.setBackgroundColor(getResources().getColor(
					R.color.common_text_blue));
			screenOnOption2.setTextColor(getResources().getColor(
					R.color.common_white));

			screenOnOption1.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			screenOnOption1.setTextColor(getResources().getColor(
					R.color.common_gray));
			screenOnOption3.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			screenOnOption3.setTextColor(getResources().getColor(
					R.color.common_gray));
			screenOnOption4.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			screenOnOption4.setTextColor(getResources().getColor(
					R.color.common_gray));
			break;
		case 2:
			screenOnOption3.setBackgroundColor(getResources().getColor(
					R.color.common_text_blue));
			screenOnOption3.setTextColor(getResources().getColor(
					R.color.common_white));

			screenOnOption2.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			screenOnOption2.setTextColor(getResources().getColor(
					R.color.common_gray));
			screenOnOption1.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			screenOnOption1.setTextColor(getResources().getColor(
					R.color.common_gray));
			screenOnOption4.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			screenOnOption4.setTextColor(getResources().getColor(
					R.color.common_gray));
			break;
		case 3:
			screenOnOption4.setBackgroundColor(getResources().getColor(
					R.color.common_text_blue));
			screenOnOption4.setTextColor(getResources().getColor(
					R.color.common_white));

			screenOnOption2.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			screenOnOption2.setTextColor(getResources().getColor(
					R.color.common_gray));
			screenOnOption3.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			screenOnOption3.setTextColor(getResources().getColor(
					R.color.common_gray));
			screenOnOption1.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			screenOnOption1.setTextColor(getResources().getColor(
					R.color.common_gray));
		}
	}

	/**
	 * Modes are not in view order. Mode 0 highlights turnPageOption2, mode 1 highlights
	 * turnPageOption3, mode 2 highlights turnPageOption1 and mode 3 highlights turnPageOption4,
	 * matching the modes that applyPageMode stores.
	 */
	final void highlightTurnPage(int option) {
		switch (option) {
		case 0:
			turnPageOption2.setBackgroundColor(getResources().getColor(
					R.color.common_text_blue));
			turnPageOption2.setTextColor(getResources().getColor(
					R.color.common_white));

			turnPageOption1.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			turnPageOption1.setTextColor(getResources().getColor(
					R.color.common_gray));
			turnPageOption3.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			turnPageOption3.setTextColor(getResources().getColor(
					R.color.common_gray));
			turnPageOption4.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			turnPageOption4.setTextColor(getResources().getColor(
					R.color.common_gray));
			break;
		case 1:
			turnPageOption3.setBackgroundColor(getResources().getColor(
					R.color.common_text_blue));
			turnPageOption3.setTextColor(getResources().getColor(
					R.color.common_white));

			turnPageOption2.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			turnPageOption2.setTextColor(getResources().getColor(
					R.color.common_gray));
			turnPageOption1.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			turnPageOption1.setTextColor(getResources().getColor(
					R.color.common_gray));
			turnPageOption4.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			turnPageOption4.setTextColor(getResources().getColor(
					R.color.common_gray));
			break;
		case 2:
			turnPageOption1.setBackgroundColor(getResources().getColor(
					R.color.common_text_blue));
			turnPageOption1.setTextColor(getResources().getColor(
					R.color.common_white));

			turnPageOption3.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			turnPageOption3.setTextColor(getResources().getColor(
					R.color.common_gray));
			turnPageOption2.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			turnPageOption2.setTextColor(getResources().getColor(
					R.color.common_gray));
			turnPageOption4.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			turnPageOption4.setTextColor(getResources().getColor(
					R.color.common_gray));
			break;
		case 3:
			turnPageOption4.setBackgroundColor(getResources().getColor(
					R.color.common_text_blue));
			turnPageOption4.setTextColor(getResources().getColor(
					R.color.common_white));

			turnPageOption1.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			turnPageOption1.setTextColor(getResources().getColor(
					R.color.common_gray));
			turnPageOption3.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			turnPageOption3.setTextColor(getResources().getColor(
					R.color.common_gray));
			turnPageOption2.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			turnPageOption2.setTextColor(getResources().getColor(
					R.color.common_gray));
		}
	}

	/**
	 * Options 0 to 4 highlight eyeStrainOption1 to eyeStrainOption5 in order; any other value
	 * leaves every color unchanged.
	 */
	final void highlightEyeStrain(int option) {
		switch (option) {
		case 0:
			eyeStrainOption1.setBackgroundColor(getResources().getColor(
					R.color.common_text_blue));
			eyeStrainOption1.setTextColor(getResources().getColor(
					R.color.common_white));

			eyeStrainOption2.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption2.setTextColor(getResources().getColor(
					R.color.common_gray));
			eyeStrainOption3.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption3.setTextColor(getResources().getColor(
					R.color.common_gray));
			eyeStrainOption4.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption4.setTextColor(getResources().getColor(
					R.color.common_gray));
			eyeStrainOption5.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption5.setTextColor(getResources().getColor(
					R.color.common_gray));
			break;
		case 1:
			eyeStrainOption2.setBackgroundColor(getResources().getColor(
					R.color.common_text_blue));
			eyeStrainOption2.setTextColor(getResources().getColor(
					R.color.common_white));

			eyeStrainOption1.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption1.setTextColor(getResources().getColor(
					R.color.common_gray));
			eyeStrainOption3.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption3.setTextColor(getResources().getColor(
					R.color.common_gray));
			eyeStrainOption4.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption4.setTextColor(getResources().getColor(
					R.color.common_gray));
			eyeStrainOption5.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption5.setTextColor(getResources().getColor(
					R.color.common_gray));
			break;
		case 2:
			eyeStrainOption3.setBackgroundColor(getResources().getColor(
					R.color.common_text_blue));
			eyeStrainOption3.setTextColor(getResources().getColor(
					R.color.common_white));

			eyeStrainOption2.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption2.setTextColor(getResources().getColor(
					R.color.common_gray));
			eyeStrainOption1.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption1.setTextColor(getResources().getColor(
					R.color.common_gray));
			eyeStrainOption4.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption4.setTextColor(getResources().getColor(
					R.color.common_gray));
			eyeStrainOption5.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption5.setTextColor(getResources().getColor(
					R.color.common_gray));
			break;
		case 3:
			eyeStrainOption4.setBackgroundColor(getResources().getColor(
					R.color.common_text_blue));
			eyeStrainOption4.setTextColor(getResources().getColor(
					R.color.common_white));

			eyeStrainOption2.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption2.setTextColor(getResources().getColor(
					R.color.common_gray));
			eyeStrainOption3.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption3.setTextColor(getResources().getColor(
					R.color.common_gray));
			eyeStrainOption1.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption1.setTextColor(getResources().getColor(
					R.color.common_gray));
			eyeStrainOption5.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption5.setTextColor(getResources().getColor(
					R.color.common_gray));
			break;
		case 4:
			eyeStrainOption5.setBackgroundColor(getResources().getColor(
					R.color.common_text_blue));
			eyeStrainOption5.setTextColor(getResources().getColor(
					R.color.common_white));

			eyeStrainOption2.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption2.setTextColor(getResources().getColor(
					R.color.common_gray));
			eyeStrainOption3.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption3.setTextColor(getResources().getColor(
					R.color.common_gray));
			eyeStrainOption4.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption4.setTextColor(getResources().getColor(
					R.color.common_gray));
			eyeStrainOption1.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			eyeStrainOption1.setTextColor(getResources().getColor(
					R.color.common_gray));
			break;
		}
	}

	/**
	 * Takes the UI index produced by (stored+1)%3, not the stored orientation value.
	 */
	final void highlightOrientation(int option) {
		switch (option) {
		case 0:// 竖
			orientationOption1.setBackgroundColor(getResources().getColor(
					R.color.common_text_blue));
			orientationOption1.setTextColor(getResources().getColor(
					R.color.common_white));

			orientationOption2.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			orientationOption2.setTextColor(getResources().getColor(
					R.color.common_gray));
			orientationOption3.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			orientationOption3.setTextColor(getResources().getColor(
					R.color.common_gray));
			break;
		case 1:// 横
			orientationOption2.setBackgroundColor(getResources().getColor(
					R.color.common_text_blue));
			orientationOption2.setTextColor(getResources().getColor(
					R.color.common_white));

			orientationOption1.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			orientationOption1.setTextColor(getResources().getColor(
					R.color.common_gray));
			orientationOption3.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			orientationOption3.setTextColor(getResources().getColor(
					R.color.common_gray));
			break;
		case 2:// 系统
			orientationOption3.setBackgroundColor(getResources().getColor(
					R.color.common_text_blue));
			orientationOption3.setTextColor(getResources().getColor(
					R.color.common_white));

			orientationOption2.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			orientationOption2.setTextColor(getResources().getColor(
					R.color.common_gray));
			orientationOption1.setBackgroundColor(getResources().getColor(
					R.color.common_white));
			orientationOption1.setTextColor(getResources().getColor(
					R.color.common_gray));
			break;
		}
	}

	/**
	 * Answers false to BaseActivity's fling-exit query for this screen.
	 */
	@Override
	public boolean isNeedExcuteFlingExit() {
		return false;
	}

	/**
	 * 横竖选项
	 * 
	 * @param orientation
	 *            索引
	 */
	final void changeOrientation(int orientation) {
		if (orientationText != null) {
			orientationText.setText(ORIENTATION_OPTIONS[orientation]);
		}
		// Converts the UI index back to a stored value. For example, UI 0 gives 2, UI 1 gives 0
		// and UI 2 gives 1, and each round-trips through (stored+1)%3.
		int ori = (orientation + 2) % 3;
		// Set before the thread starts; Java guarantees that writes made before Thread.start are
		// visible to the started thread.
		keepProperties = true;
		SettingContent.getInstance().setModified(true);
		SettingContent.getInstance().setScreenOrientation(ori);
		new Thread(new OrientationChangeTask(this)).start();
	}

	/**
	 * Shows a marker when a newer version is reported; otherwise it hides the marker and shows the
	 * installed version name.
	 */
	public void showVersionInfo() {
		// 获取版本信息
		com.tormelin.update.VersionInfo ver = com.tormelin.update.UpdateManager.getVersionInfo();
		String versionName = "";
		// If the package lookup fails, versionName stays empty, and an empty name compares lower
		// than any non-empty latest version, so the marker is shown.
		try {
			versionName = getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		String version = ver.getLatestVersion();

		// The comparison is a case-insensitive string comparison, not a numeric one. For example,
		// "1.10" compares lower than "1.9" because '1' sorts before '9'.
		if (!TextUtils.isEmpty(version) &&  versionName.compareToIgnoreCase(version) < 0) {
			aboutPoint.setVisibility(View.VISIBLE);
		} else {
			aboutPoint.setVisibility(View.INVISIBLE);
			aboutVersionText.setText("V" + versionName);
		}
	}

	/**
	 * 根据包名判断是否显示 意见反馈 入口
	 */
	private boolean isFeedbackVisible() {
		// Shows the feedback row only when the package name matches one of three names, ignoring
		// case.
		String packageName = getPackageName();
		boolean isShow = (packageName.compareToIgnoreCase("com.tormelin") == 0
				|| packageName.compareToIgnoreCase("com.jiasoft.swreader") == 0 || packageName
					.compareToIgnoreCase("com.tormelin.play") == 0);
		return isShow;
	}

}
