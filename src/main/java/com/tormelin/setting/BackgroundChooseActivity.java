/*
 * Screen where the reader picks a page background and a text color, previewed live on a demo text
 * panel. Color schemes are loaded from the files of a SettingScheme directory. One of them is
 * dropped according to the day or night scheme in use, and the rest are shown with fixed swatches
 * in a TableLayout grid whose column count depends on the shorter screen side. Grid clicks, the
 * two picker views and results from the wallpaper and color picker activities update the preview
 * and record choices in settingValues and colorSettings. onPause writes these to SettingContent
 * unless skipSave is set, and stores the selected cell indexes in preferences, one entry each for
 * day and night.
 */
package com.tormelin.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.changdulib.util.storage.PathInfo;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.common.BitmapUtils;
import com.tormelin.util.DisplayUtil;
import com.tormelin.util.scheme.SchemeUtil;
import com.fuchun.reader.R;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 背景选择界面
 */
public class BackgroundChooseActivity extends BaseActivity {

	private final int fixedCount = 12;
	/**
	 * Overwritten in onCreate before any list is built: 5 when the shorter side is at least
	 * LARGE_SIDE_THRESHOLD, else 4. Both item lists are padded to a multiple of it.
	 */
	private int columnCount = 5; // 每行个数
	private View pickPicView;
	private View pickColorView;
	private RadioGroup radioGroup;
	private TableLayout tableLayout;
	private final int MODE_BACKGROUND = 1;
	private final int MODE_FONT = 0;
	/**
	 * Chooses which list populateGrid shows. It also decides whether a click or a restored
	 * selection index applies to the background or to the font.
	 */
	int mode = MODE_BACKGROUND;

	/**
	 * Both lists hold 1-based indexes equal to each item's position, because each add passes the
	 * list size plus one.
	 */
	private List<ChooserItem> presetItems;
	private List<ChooserItem> fontItems;

	/**
	 * Selected cell indexes compared with ChooserItem.getIndex. The value -1 marks a custom color
	 * or picture that has no cell, and 0 matches no cell since indexes start at 1.
	 */
	int selectedBgIndex = 0;
	int selectedFontIndex = -1;
	int selectedSchemeIndex = 0;

	/**
	 * Each prefix is joined with the boolean nightMode, so day and night keep separate saved
	 * indexes, for example bgKeyPrefix + true.
	 */
	String bgKeyPrefix = "fitst";
	String fontKeyPrefix = "second";

	private static final int DEFAULT_PAGE_COLOR = 0xCC7A7A7A;

	/**
	 * Keyed by ItemKind codes. Because BG and PICK_PIC share 4096, a picture stored under PICK_PIC
	 * and a color stored under BG occupy the same entry, and the later put replaces the earlier
	 * one.
	 */
	HashMap<Integer, PaintValue> settingValues = null;

	/**
	 * key：bgColorKey / fontColorKey，value：对应的颜色
	 */
	SparseIntArray colorSettings = null;

	/**
	 * Keys into colorSettings for the secondary background and secondary text colors later passed
	 * to SettingContent.
	 */
	int bgColorKey = 1;
	int fontColorKey = 16;

	/**
	 * Holds either a picture Uri or a color. A value built from a Uri keeps the default color,
	 * whose alpha is zero.
	 */
	public class PaintValue {
		// 图片
		Uri uri = null;
		// 颜色
		int color = 0x00FFFFFF;

		PaintValue(int color) {
			this.color = color;
		}

		PaintValue(Uri uri) {
			this.uri = uri;
		}
	}

	TextDemoPanel demoPanel;
	String backgroundPath;
	private final SettingContent settingContent = SettingContent.getInstance();

	private String prefsName = "backgroundChoose";

	TableRow.LayoutParams rowLayoutParams;
	/**
	 * Shorter and longer screen side, used as the target size when decoding and scaling background
	 * bitmaps.
	 */
	int minSide;
	int maxSide;
	public static final String TEXT_BACK_IMAGE_PREFIX = "TextBackImage/";
	public static final String CUSTOM_SMILEY_DIR = "/smiley_image/Custom/";
	/**
	 * Cells currently drawn as selected: selectedPicView in background mode, selectedColorView for
	 * swatch clicks. populateGrid resets both before rebinding.
	 */
	View selectedPicView = null;
	View selectedColorView = null;
	View previewView = null;

	private ColorScheme schemeArray[] = null;

	private boolean nightMode = true;
	private int schemeCount = 0;
	/**
	 * allSchemes copies the loaded schemes once. schemes and visibleThumbnails hold the filtered
	 * subset at matching positions, so a SchemeItem value indexes both.
	 */
	private File schemeFiles[] = null;
	private ColorScheme allSchemes[] = null;
	ColorScheme schemes[] = null;
	private Drawable thumbnails[] = null;
	private Drawable visibleThumbnails[] = null;
	ColorScheme activeScheme = null;
	private ColorScheme currentScheme;
	/**
	 * Set just before opening a picker activity, so the onPause caused by leaving for it does not
	 * persist settings. It is cleared again in onActivityResult and onResume.
	 */
	boolean skipSave = false;
	private final int LARGE_SIDE_THRESHOLD = 720;

	public void clearSelectedViews() {
		selectedColorView = null;
		selectedPicView = null;
	}

	/**
	 * The sides are read from the intent on a fresh start and from the saved state otherwise.
	 * onRestoreInstanceState runs after onCreate and sets them again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_background_choose);
		settingValues = new LinkedHashMap<Integer, PaintValue>(
				ItemKind.values().length, 1);
		colorSettings = new SparseIntArray();
		demoPanel = (TextDemoPanel) findViewById(R.id.text_draw);
		tableLayout = (TableLayout) findViewById(R.id.tablelayout);
		radioGroup = (RadioGroup) findViewById(R.id.rg);
		pickPicView = findViewById(R.id.picker_pic);
		pickColorView = findViewById(R.id.picker_color);

		pickPicView.setOnClickListener(pickerClickListener);
		pickColorView.setOnClickListener(pickerClickListener);
		demoPanel.setOnClickListener(pickerClickListener);

		// Set from the globally applied scheme path and may be null. applyScheme and onPause use
		// its name as a preferences key and scheme path.
		currentScheme = ColorSchemeFactory.fromPath(DisplayUtil.getCurrentSchemePath());
		SharedPreferences sp = getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		nightMode = settingContent.isNightMode();
		// Restores the last highlighted cells for the current day/night mode. These preferences
		// are written at the end of onPause.
		selectedBgIndex = sp.getInt(bgKeyPrefix + nightMode, selectedBgIndex);
		selectedFontIndex = sp.getInt(fontKeyPrefix + nightMode,
				selectedFontIndex);

		if (null == savedInstanceState) {
			maxSide = getIntent().getIntExtra("width", 0);
			minSide = getIntent().getIntExtra("height", 0);
			int temp = maxSide;
			// Orders the two extras so maxSide is the larger. For example, width 1080 and height
			// 1920 give maxSide 1920 and minSide 1080, hence 5 columns.
			maxSide = Math.max(maxSide, minSide);
			minSide = Math.min(minSide, temp);
		} else {
			maxSide = savedInstanceState.getInt("background_height");
			minSide = savedInstanceState.getInt("background_width");
		}

		if (minSide >= LARGE_SIDE_THRESHOLD)
			columnCount = 5;
		else
			columnCount = 4;

		// prepareSchemes must run first, because buildItemLists reads schemes.length and
		// SchemeItem indexes into schemes. columnCount must already be set because the padding
		// depends on it.
		prepareSchemes();
		buildItemLists();

		// When no current scheme could be read, the preview starts from the first filtered scheme.
		if (currentScheme != null) {
			activeScheme = currentScheme;
		} else {
			selectedSchemeIndex = 0;
			activeScheme = schemes[selectedSchemeIndex];
		}

		// setupDemoPanel initialises the panel and builds the first grid before applyScheme sets
		// its bitmap and colors.
		setupDemoPanel();
		applyScheme(activeScheme);
	}

	@Override
	public boolean isNeedExcuteFlingExit() {
		return false;
	}

	private void applyScheme(ColorScheme scheme) {
		// 类型 1：图片背景
		if (scheme.getType() == 1) {
			// Type 1 uses an image. An empty path returns at once, leaving the preview,
			// settingValues and colorSettings untouched by this call.
			backgroundPath = scheme.getImagePath();
			Bitmap bm = null;
			if (TextUtils.isEmpty(backgroundPath))
				return;

			// Paths without TEXT_BACK_IMAGE_PREFIX are decoded from the file system. Paths with it
			// are opened from assets and scaled to minSide by maxSide. If the asset open fails,
			// the stream stays null and is still passed to decodeStream.
			if (backgroundPath.contains(TEXT_BACK_IMAGE_PREFIX) == false) {
				bm = BitmapFactory.decodeFile(backgroundPath);
			} else {
				InputStream inStream = null;
				try {
					inStream = getAssets().open(scheme.getImagePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				bm = BitmapFactory.decodeStream(inStream);
				bm = BitmapUtils.scaleBitmap(bm, minSide, maxSide, null,
						false);
			}

			demoPanel.setBitmap(bm);
			settingValues.put(ItemKind.BG.code, new PaintValue(
					Uri.parse(backgroundPath)));
		} else {
			demoPanel.clearBitmap();
			demoPanel.setBackgroundColor(scheme.getBackgroundColor());
			settingValues.put(ItemKind.BG.code, new PaintValue(
					scheme.getBackgroundColor()));
			backgroundPath = null;
		}

		// Every applied scheme, image or color, also resets the secondary colors that onPause
		// saves.
		colorSettings.put(fontColorKey, scheme.getSecondaryTextColor());
		colorSettings.put(bgColorKey, scheme.getSecondaryBackgroundColor());
		try {
			SharedPreferences sp = mContext.getSharedPreferences(
					"back_page_color",
					Context.MODE_PRIVATE);

			// Reads the stored page color for the applied scheme, defaulting by night mode, and
			// writes it under currentScheme's name. Any exception here, including a null
			// currentScheme, is caught and printed so the font color below is still applied.
			int color = sp.getInt(
					scheme.getName(),
					nightMode ? 0xA0FBFBE3 : 0xB5222222);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(currentScheme.getName(), color).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		settingValues.put(ItemKind.FONT.code, new PaintValue(
				scheme.getTextColor()));
		demoPanel.setColor(scheme.getTextColor());

		demoPanel.invalidate();
	}

	// 构建 选项list
	private void buildItemLists() {
		// Preset list order: one SchemeItem per filtered scheme, with value i into schemes, then
		// three fixed background/text swatches, then invisible padding.
		presetItems = new ArrayList<BackgroundChooseActivity.ChooserItem>();
		fontItems = new ArrayList<BackgroundChooseActivity.ChooserItem>();

		try {
			for (int i = 0; i < schemes.length; i++) {
				presetItems.add(new SchemeItem(i, schemes[i].getName(),
						null, ItemKind.SCHEME, presetItems.size() + 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// TextSwatchItem value is the background color and textColor the label color. Clicking one
		// in background mode uses value for both the preview background and bgColorKey.
		presetItems.add(new TextSwatchItem(0xFF7C7364, "暗卡其色", 0xFF26211A,
				ItemKind.BG_FONT, presetItems.size() + 1));
		presetItems.add(new TextSwatchItem(0xFF3A3226, "槟榔子染", 0xFF8C7861,
				ItemKind.BG_FONT, presetItems.size() + 1));
		presetItems.add(new TextSwatchItem(0xFF6B7D65, "豆沙绿", 0xFF151F12,
				ItemKind.BG_FONT, presetItems.size() + 1));

		// Pads with PaddingItem, whose kind is null, until the size is a multiple of columnCount.
		// For example, 6 schemes plus 3 swatches give 9 items; with 4 columns, 3 padding cells
		// make 12. The loop ends at the first multiple.
		for (int i = 0; i < columnCount; i++) {
			int size = presetItems.size();
			if (size % columnCount != 0) {
				presetItems.add(new PaddingItem(0, null, size + 1));
			} else
				break;
		}

		// Fifteen fixed font colors. With 5 columns none are padded; with 4 columns one null-kind
		// item makes 16.
		fontItems.add(new FontSwatchItem(0xffffffff, ItemKind.FONT, fontItems
				.size() + 1));
		fontItems.add(new FontSwatchItem(0xffC0C0C0, ItemKind.FONT, fontItems
				.size() + 1));
		fontItems.add(new FontSwatchItem(0xff8c8c8c, ItemKind.FONT, fontItems
				.size() + 1));
		fontItems.add(new FontSwatchItem(0xff666666, ItemKind.FONT, fontItems
				.size() + 1));
		fontItems.add(new FontSwatchItem(0xff333333, ItemKind.FONT, fontItems
				.size() + 1));
		fontItems.add(new FontSwatchItem(0xff000000, ItemKind.FONT, fontItems
				.size() + 1));
		fontItems.add(new FontSwatchItem(0xffE2DBD2, ItemKind.FONT, fontItems
				.size() + 1));
		fontItems.add(new FontSwatchItem(0xffD0DFD1, ItemKind.FONT, fontItems
				.size() + 1));
		fontItems.add(new FontSwatchItem(0xffB8D2CF, ItemKind.FONT, fontItems
				.size() + 1));
		fontItems.add(new FontSwatchItem(0xff212936, ItemKind.FONT, fontItems
				.size() + 1));
		fontItems.add(new FontSwatchItem(0xff454039, ItemKind.FONT, fontItems
				.size() + 1));
		fontItems.add(new FontSwatchItem(0xff3D4E4E, ItemKind.FONT, fontItems
				.size() + 1));
		fontItems.add(new FontSwatchItem(0xff271010, ItemKind.FONT, fontItems
				.size() + 1));
		fontItems.add(new FontSwatchItem(0xff44393A, ItemKind.FONT, fontItems
				.size() + 1));
		fontItems.add(new FontSwatchItem(0xffB5BA9A, ItemKind.FONT, fontItems
				.size() + 1));

		// Padding here reuses FontSwatchItem with a null kind, which bindItem hides the same way
		// as PaddingItem.
		for (int i = 0; i < columnCount; i++) {
			int size = fontItems.size();
			if (size % columnCount != 0)
				fontItems.add(new FontSwatchItem(0, null, size + 1));
			else
				break;
		}
	}

	/**
	 * 初始化demo panel
	 */
	void setupDemoPanel() {
		demoPanel = (TextDemoPanel) findViewById(R.id.text_draw);
		demoPanel.init();
		demoPanel.setDrawMode(1);

		demoPanel
				.setParagraphData(
						this.getResources().getString(R.string.demo_paragraph_1),
						this.getResources().getString(R.string.demo_paragraph_2));

		// 点击事件
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						if (checkedId == R.id.radio0) {
							BackgroundChooseActivity.this
									.setMode(MODE_BACKGROUND);
						} else if (checkedId == R.id.radio1) {
							BackgroundChooseActivity.this
									.setMode(MODE_FONT);
						}
					}
				});

		// Zero width with weight 1 makes every cell in a row share the width equally. This must be
		// set before showMode, which uses it for each cell.
		rowLayoutParams = new TableRow.LayoutParams(0,
				TableRow.LayoutParams.WRAP_CONTENT);
		rowLayoutParams.weight = 1;
		rowLayoutParams.setMargins(24, 12, 24, 12);
		showMode(mode);
	}

	private void setMode(int targetMode) {
		// Skips rebuilding the grid when the radio button matches the mode already shown.
		if (mode == targetMode)
			return;
		showMode(targetMode);
	}

	@Override
	protected void onPause() {
		// bgValue and picValue come from the same key, 4096, so they are one entry. A color entry
		// takes the background color branch and type 2; a Uri entry takes the image branch and
		// type 1.
		if (settingValues.size() > 0 && !skipSave) {
			// 图片、背景色
			PaintValue bgValue = settingValues.get(ItemKind.BG.code);
			// 文本颜色
			PaintValue fontValue = settingValues.get(ItemKind.FONT.code);
			// 背景类型为图片
			PaintValue picValue = settingValues.get(ItemKind.PICK_PIC.code);

			// 设置图片
			if (bgValue != null && picValue.uri == null) {
				settingContent.setPageBackgroundColor(bgValue.color);
				settingContent.setSecondaryBackgroundColor(colorSettings.get(bgColorKey));
			} else if (picValue != null && picValue.uri != null) {
				settingContent.setPageBackgroundImage(bgValue.uri.getPath());
				settingContent.setSecondaryBackgroundColor(colorSettings.get(bgColorKey));
				settingContent.setSecondaryTextColor(colorSettings.get(fontColorKey));
			}

			// 设置字体颜色
			if (fontValue != null) {
				settingContent.setTextColor(fontValue.color, -1);
				settingContent.setSchemeTextColor(fontValue.color);
				// Pictures stored under the external storage root force a black secondary text
				// color. Other backgrounds use the color recorded in colorSettings.
				if (backgroundPath != null && backgroundPath.contains(Environment.getExternalStorageDirectory().getPath())) {
					settingContent.setSecondaryTextColor(Color.BLACK);
				} else {
					settingContent.setSecondaryTextColor(colorSettings.get(fontColorKey));
				}
			}

			// 设置配色方案
			if (currentScheme != null) {
				// Scheme changes are applied only when a current scheme was read in onCreate. Its
				// name serves as both the saved scheme path and the argument to SchemeUtil.apply,
				// whose failure is only logged.
				String filePath = currentScheme.getName();
				if (bgValue != null && bgValue.uri == null) {
					settingContent.setBackgroundType(2);
				} else if (picValue != null && picValue.uri != null) {
					settingContent.setBackgroundType(1);
				}

				settingContent.setSchemePath(filePath);
				try {
					SchemeUtil.apply(filePath);
				} catch (Exception e) {
					LogUtils.e(e);
				}
			}

			settingContent.setSchemeChanged(true);

			// 其他设置
			settingContent.setChangeFlag(2);
		}

		// Selection indexes are saved on every pause, even when skipSave kept the settings above
		// from being written.
		super.onPause();
		SharedPreferences sp = getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(bgKeyPrefix + nightMode, selectedBgIndex);
		editor.putInt(fontKeyPrefix + nightMode, selectedFontIndex);
		editor.commit();
	}

	/**
	 * 正文/背景
	 */
	private void showMode(int targetMode) {
		// The picture picker view is shown only in background mode. The grid is then rebuilt from
		// the list that matches the mode.
		mode = targetMode;
		if (mode == MODE_BACKGROUND)
			pickPicView.setVisibility(View.VISIBLE);
		else
			pickPicView.setVisibility(View.GONE);

		populateGrid(targetMode == MODE_BACKGROUND ? presetItems : fontItems);
	}

	private void populateGrid(List<ChooserItem> items) {
		selectedColorView = null;
		selectedPicView = null;

		tableLayout.removeAllViews();
		// Rounds up so a partial final row is still built. For example, 12 items in 4 columns give
		// 3 rows. The lists are padded, so the last row is always full.
		int rowCount = (int) Math.ceil((double) items.size() / columnCount);
		int index = 0;
		try {
			for (int i = 0; i < rowCount; i++) {
				TableRow row = new TableRow(this);
				row.setOrientation(TableRow.HORIZONTAL);

				// Each cell inflates a fresh item layout. If an index ran past the list, the
				// exception is caught and the remaining rows are not added.
				for (int j = 0; j < columnCount; j++) {
					View child = View.inflate(this,
							R.layout.layout_background_choose_item, null);
					bindItem(child, items, index);
					row.addView(child, rowLayoutParams);
					index++;
				}

				tableLayout.addView(row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null-kind padding cells stay invisible, keeping the table layout intact, and get no tag or
	 * listener, so clicks ignore them.
	 */
	private void bindItem(View child, List<ChooserItem> items, int targetIndex) {
		ChooserItem targetItem = items.get(targetIndex);
		if (targetItem.getKind() == null) {
			child.setVisibility(View.INVISIBLE);
			return;
		}

		View color = child.findViewById(R.id.color);
		TextView textView = (TextView) child.findViewById(R.id.text);

		if (targetItem.getKind() == ItemKind.BG) {
			color.setBackgroundColor(targetItem.getValue());
		} else if (targetItem.getKind() == ItemKind.SCHEME) {
			textView.setText(targetItem.getText());
			textView.setTextColor(schemes[targetItem.getValue()].getTextColor());
			color.setBackgroundDrawable(targetItem.getPreviewDrawable());
		} else if (targetItem.getKind() == ItemKind.BG_FONT) {
			textView.setText(targetItem.getText());
			textView.setTextColor(targetItem.getTextColor());
			color.setBackgroundColor(targetItem.getBgColor());
		} else if (targetItem.getKind() == ItemKind.FONT) {
			color.setBackgroundColor(targetItem.getTextColor());
		} else {
			color.setBackgroundDrawable(targetItem.getPreviewDrawable());
		}

		child.setTag(targetItem);
		child.setOnClickListener(itemClickListener);

		// Re-highlights the cell whose index matches the saved selection for the mode shown.
		int itemIndex = targetItem.getIndex();
		if (mode == MODE_BACKGROUND) {
			if (itemIndex == selectedBgIndex) {
				selectedPicView = child;
				selectedPicView.setSelected(true);
			}
		} else {
			if (itemIndex == selectedFontIndex) {
				selectedColorView = child;
				selectedColorView.setSelected(true);
			}
		}
	}

	/**
	 * Shared by every visible grid cell. The cell's tag is the ChooserItem it was bound to.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			// Index 0, untagged views and the already selected background cell are ignored.
			if (tag == null
					|| ((Item) tag).getIndex() == 0
					|| (selectedPicView != null && selectedPicView == v)) {
				return;
			}

			ChooserItem item = (ChooserItem) tag;
			skipSave = false;
			// A scheme click applies the scheme to the preview and settingValues but does not move
			// the highlight or change selectedBgIndex.
			if (item.getKind() == ItemKind.SCHEME) {
				ColorScheme scheme = schemes[item.getValue()];
				activeScheme = scheme;

				applyScheme(scheme);

			} else if (item.getKind() == ItemKind.BG_FONT
					|| item.getKind() == ItemKind.FONT) {
					// Only one swatch stays highlighted: the previous highlight is cleared in both
					// fields before the clicked cell is marked.
					if (selectedColorView != null)
						selectedColorView.setSelected(false);
					if (selectedPicView != null)
						selectedPicView.setSelected(false);
					selectedPicView = null;
					selectedColorView = v;
					selectedColorView.setSelected(true);
				// Background mode records the background color under BG.code and clears
				// backgroundPath. Font mode records the text color under FONT.code.
				if (mode == MODE_BACKGROUND) {
					selectedBgIndex = item.getIndex();
					demoPanel.clearBitmap();
					demoPanel.setBackgroundColor(item.getValue());
					backgroundPath = null;
					settingValues.put(ItemKind.BG.code,
							new PaintValue(item.getValue()));
					colorSettings.put(bgColorKey, item.getBgColor());
				} else {
					selectedFontIndex = item.getIndex();
					demoPanel.setColor(item.getTextColor());
					colorSettings.put(fontColorKey, item.getTextColor());
					settingValues.put(ItemKind.FONT.code,
							new PaintValue(item.getTextColor()));
					demoPanel.invalidate();
				}

			} else if (item.getKind() == ItemKind.PICK_PIC) {
				// skipSave is set before starting the activity so the following onPause leaves
				// settings unsaved until a result or resume clears it.
				skipSave = true;
				Intent intent = new Intent(BackgroundChooseActivity.this,
						WallpaperListActivity.class);
				startActivityForResult(intent, ItemKind.PICK_PIC.code);
			} else if (item.getKind() == ItemKind.PICK_COLOR) {
				skipSave = true;
				Intent intent = new Intent(BackgroundChooseActivity.this,
						PickerActivity.class);
				intent.putExtra("font", demoPanel.getColor());
				intent.putExtra("bg", demoPanel.getBgColor());
				BackgroundChooseActivity.this.startActivityForResult(intent,
						ItemKind.PICK_COLOR.code);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		skipSave = false;
	}

	private View.OnClickListener pickerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.picker_pic) {
				// The demo panel click shares the else branch with picker_color, so tapping the
				// preview also opens the color picker with the current font and background colors.
				skipSave = true;

				Intent intent = new Intent(BackgroundChooseActivity.this,
						WallpaperListActivity.class);
				startActivityForResult(intent, ItemKind.PICK_PIC.code);
			} else {
				skipSave = true;
				Intent intent = new Intent(BackgroundChooseActivity.this,
						PickerActivity.class);
				intent.putExtra("font", demoPanel.getColor());
				intent.putExtra("bg", demoPanel.getBgColor());
				BackgroundChooseActivity.this.startActivityForResult(intent,
						ItemKind.PICK_COLOR.code);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs before onResume on return, so settings may be saved again on the next pause. A null
		// data intent, for example after the user backs out, changes nothing else.
		skipSave = false;
		if (data == null) {
			return;
		}

		// The color picker must set "change" to true. resultCode 1 means a new background color
		// and 0 a new font color; any other code is ignored.
		if (requestCode == ItemKind.PICK_COLOR.code) {
			boolean selected = data.getBooleanExtra("change", false);
			if (!selected) {
				return;
			}

			int fontColor = data.getIntExtra("font", demoPanel.getColor());
			int bgColor = data.getIntExtra("bg", demoPanel.getBgColor());
			// 背景色修改标志
			if (resultCode == 1) {
				demoPanel.clearBitmap();
				demoPanel.setBackgroundColor(bgColor);
				backgroundPath = null;
				// PICK_COLOR.code is 69632, binary 0x11000. ANDing with BG.code 0x1000 yields
				// 4096, the BG key, and ANDing with FONT.code 0x10000 yields 65536, the FONT key.
				settingValues.put(requestCode & ItemKind.BG.code, new PaintValue(
						bgColor));
				colorSettings.put(bgColorKey, bgColor);
				if (selectedPicView != null) {
					selectedPicView.setSelected(false);
				}
				selectedBgIndex = -1;
			}
			// 字体色修改标志
			else if (resultCode == 0) {
				demoPanel.setColor(fontColor);
				colorSettings.put(fontColorKey, fontColor);
				settingValues.put(requestCode & ItemKind.FONT.code, new PaintValue(
						fontColor));
				demoPanel.invalidate();
				if (selectedColorView != null) {
					selectedColorView.setSelected(false);
				}
				selectedFontIndex = -1;
			}
		} else if (requestCode == ItemKind.PICK_PIC.code) {
			// A picked picture clears the grid selection and resets the secondary colors to white
			// background and black text. It also stores DEFAULT_PAGE_COLOR under the current
			// scheme name.
			String path = data.getStringExtra("path");
			if (path != null) {
				if (selectedPicView != null) {
					selectedPicView.setSelected(false);
				}
				selectedBgIndex = -1;
				colorSettings.put(bgColorKey, Color.WHITE);
				colorSettings.put(fontColorKey, Color.BLACK);
				SharedPreferences sp = mContext.getSharedPreferences(
						"back_page_color",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				if (currentScheme != null)
					editor.putInt(currentScheme.getName(), DEFAULT_PAGE_COLOR)
							.commit();

				Bitmap bm = null;
				try {
					// Decoded with maxSide and minSide as targets. On failure bm stays null and
					// nothing further changes apart from the resets above.
					bm = BitmapUtils.decodeSampledBitmap(path, maxSide, minSide);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bm != null) {
					File file = new File(path);
					// The copy is named from the source file's length and modification time. For
					// example, length 20480 and lastModified 99 give the writable dir plus
					// 20480.jpg99, so the same unchanged file maps to the same name.
					backgroundPath = PathUtils.getWritableDir(CUSTOM_SMILEY_DIR, 0)
							+ file.length() + ".jpg" + file.lastModified();
					BitmapUtils.saveBitmap(bm, 100, backgroundPath, true);
					demoPanel.setBitmap(bm);
					demoPanel.invalidate();
					settingValues.put(ItemKind.PICK_PIC.code, new PaintValue(
							Uri.parse(backgroundPath)));
				}
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Called after onCreate. Only the fields are updated; the grid built in onCreate is left
		// as it is.
		mode = savedInstanceState.getInt("background_mode");
		maxSide = savedInstanceState.getInt("background_height");
		minSide = savedInstanceState.getInt("background_width");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The longer side is stored under background_height and the shorter under
		// background_width. onCreate and onRestoreInstanceState read them back the same way.
		outState.putInt("background_mode", mode);
		outState.putInt("background_height", maxSide);
		outState.putInt("background_width", minSide);
		super.onSaveInstanceState(outState);
	}

	private void prepareSchemes() {
		// Files are read only once per activity instance. Later calls reuse schemeArray and skip
		// thumbnail loading once the thumbnails array exists.
		if (schemeArray == null) {
			schemeArray = loadSchemes();
		}

		schemeCount = 0;
		if (schemeArray != null) {
			schemeCount = schemeArray.length;
		}

		boolean thumbnailsLoaded = false;
		if (thumbnails != null) {
			thumbnailsLoaded = true;
		} else {
			if (schemeCount > 0) {
				thumbnails = new Drawable[schemeCount];
				visibleThumbnails = new Drawable[schemeCount - 1];
				visibleThumbnails = new Drawable[schemeCount - 1];
			}
		}

		if (schemeArray != null)
			for (int i = 0; i < schemeCount; i++) {
				try {
					// Only image schemes, type 1, get a thumbnail. A failure on one scheme is
					// printed and leaves its slot null.
					if (!thumbnailsLoaded
							&& (schemeArray[i].getType() == 1)) {
						thumbnails[i] = loadThumbnail(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		// allSchemes is filled once. The filtering below always reads from it, so repeated calls
		// start from the full set.
		if (allSchemes == null) {
			allSchemes = new ColorScheme[schemeCount];
			if (schemeArray != null)
				for (int i = 0; i < schemeCount; i++) {
					allSchemes[i] = schemeArray[i];
				}
		}
		// 日间与夜间配色相同时只显示第一个配色
		// (with one scheme at most; among more, the one in use is left out as below)
		if (schemeCount <= 1 && SettingContent.getInstance().getDaySchemeName()
				.equals(SettingContent.getInstance().getNightSchemeName())) {
			assert schemeCount == 0 || schemeCount == 1;
			if (schemeCount == 1) {
				if (nightMode) {
					schemes = new ColorScheme[1];
					schemes[0] = allSchemes[0];
				} else {
					schemes = new ColorScheme[1];
					schemes[0] = allSchemes[0];
				}
			}
		} else {
			// With several schemes, one entry is left out: the one named as the current night or
			// day scheme, or index 5 when isDefaultPageColor is true. schemes gets schemeCount - 1
			// slots and the loop stops once they are full.
			if (schemeCount < 1)
				schemeCount = 1;
			int j = 0;
			if (nightMode) {
				schemes = null;
				visibleThumbnails = null;
				schemes = new ColorScheme[schemeCount - 1];
				visibleThumbnails = new Drawable[schemeCount - 1];
				boolean isDefaultPageColor = DisplayUtil.isDefaultPageColor(SettingContent.getInstance().getNightSchemeName());
				// For example, with 4 schemes and the current scheme at index 1, schemes becomes
				// entries 0, 2 and 3. If no name matches, the loop fills 0, 1 and 2 and the last
				// scheme is not shown.
				for (int i = 0; i < schemeCount && j < schemeCount - 1; i++) {
					if (i < allSchemes.length) {
						try {
							// thumbnails[i] is copied to the same position j as the scheme,
							// keeping visibleThumbnails aligned with schemes.
							if ((!isDefaultPageColor && allSchemes[i].getName()
									.equals(SettingContent.getInstance().getNightSchemeName()))
									|| (isDefaultPageColor && i == 5)) {
								continue;
							}

							schemes[j] = allSchemes[i];
							visibleThumbnails[j] = thumbnails[i];
							j++;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				schemes = null;
				visibleThumbnails = null;
				schemes = new ColorScheme[schemeCount - 1];
				visibleThumbnails = new Drawable[schemeCount - 1];
				boolean isDefaultPageColor = DisplayUtil.isDefaultPageColor(SettingContent.getInstance().getDaySchemeName());
				for (int i = 0; i < schemeCount && j < schemeCount - 1; i++) {
					if (i < allSchemes.length) {
						try {
							if ((!isDefaultPageColor && allSchemes[i].getName()
									.equals(SettingContent.getInstance().getDaySchemeName()))
									|| (isDefaultPageColor && i == 5)) {
								continue;
							}
							schemes[j] = allSchemes[i];
							visibleThumbnails[j] = thumbnails[i];
							j++;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

		}

	}

	/**
	 * 获取所有配色
	 */
	private ColorScheme[] loadSchemes() {
		// The primary storage path is used when available, otherwise the secondary one. A null
		// path returns null, which prepareSchemes treats as zero schemes.
		String path = null;
		PathInfo pathInfo = PathUtils.getPathInfo("/SettingScheme/", 0L);

		if (pathInfo.hasPrimaryPath()) {
			path = pathInfo.getPrimaryPath();
		} else {
			path = pathInfo.getSecondaryPath();
		}

		ColorScheme schemes[] = null;
		if (path != null) {
			File dir = new File(path);
			// Only regular files are parsed, one ColorScheme each, in the order listFiles returns
			// them. A directory that cannot be listed yields an empty array.
			schemeFiles = dir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isFile();
				}
			});
			int count = schemeFiles == null ? 0 : schemeFiles.length;
			schemes = new ColorScheme[count];
			for (int i = 0; i < count; i++) {
				schemes[i] = ColorSchemeFactory.fromFile(schemeFiles[i]);
			}
		}

		return schemes;
	}

	private Drawable loadThumbnail(int index) {
		// replaceAll treats ".jpg" as a regular expression, so the dot matches any character and
		// every match is removed. For example, bg/a.jpg becomes bg/a and the thumbnail is loaded
		// from bg/as1.jpg.
		String path = schemeArray[index].getImagePath();
		Drawable thumbnail = null;
		if (!TextUtils.isEmpty(path)) {
			path = path.replaceAll(".jpg", "");
			thumbnail = BitmapUtils.loadDrawable(path + "s1" + ".jpg");
		}
		return thumbnail;
	}

	public static enum ItemKind {

		/**
		 * Codes serve as settingValues keys and activity request codes. BG is 0x1000, FONT
		 * 0x10000, PICK_COLOR 0x11000 (the two combined), BG_FONT 0x11111, and PICK_PIC equals BG.
		 */
		BG(4096),
		FONT(65536),
		PICK_COLOR(69632),
		PICK_PIC(4096),
		SCHEME(1),
		BG_FONT(69905);

		int code;

		ItemKind(int code) {
			this.code = code;
		}
	}

	/**
	 * Common view of a grid cell: the kind chooses how bindItem draws it and how a click acts on
	 * it. A null kind marks padding.
	 */
	public interface ChooserItem {

		/**
		 * @return 该Item在列表中的序号（从1开始）
		 */
		public int getIndex();

		public int getValue();

		public void setView(View view);

		public View getView();

		public String getText();

		public Class<?> getTargetClass();

		public ItemKind getKind();

		public Drawable getPreviewDrawable();

		int getTextColor();

		int getBgColor();
	}

	/**
	 * By default a single value serves as the background color, the text color and the SchemeItem
	 * position, depending on the kind.
	 */
	public abstract class Item implements ChooserItem {
		int value;
		int index;
		View view;
		ItemKind kind;

		public Item(int value, ItemKind kind, int index) {
			super();
			this.value = value;
			this.kind = kind;
			this.index = index;
		}

		@Override
		public int getIndex() {
			return index;
		}

		@Override
		public int getValue() {
			return value;
		}

		public void setView(View view) {
			this.view = view;
		}

		public View getView() {
			return view;
		}

		@Override
		public String getText() {
			return null;
		}

		@Override
		public ItemKind getKind() {
			return kind;
		}

		@Override
		public Drawable getPreviewDrawable() {
			return null;
		}

		@Override
		public int getTextColor() {
			return value;
		}

		@Override
		public int getBgColor() {
			return value;
		}
	}

	public abstract class PlainItem extends Item {

		public PlainItem(int value, ItemKind kind, int index) {
			super(value, kind, index);
		}

		@Override
		public Class<?> getTargetClass() {
			return null;
		}
	}

	public abstract class NamedItem extends Item {
		String label;
		Class<?> targetClass;

		public NamedItem(int value, String label, Class<?> targetClass,
				ItemKind kind, int index) {
			super(value, kind, index);
			this.label = label;
			this.targetClass = targetClass;
		}

		@Override
		public String getText() {
			return label;
		}

		@Override
		public Class<?> getTargetClass() {
			return targetClass;
		}
	}

	public class SchemeItem extends NamedItem {
		public SchemeItem(int value, String label, Class<?> targetClass,
				ItemKind kind, int index) {
			super(value, label, targetClass, kind, index);
		}

		/**
		 * value is the position in the filtered schemes. Image schemes show the thumbnail at the
		 * same position, which may be null, and others show their background color.
		 */
		@Override
		public Drawable getPreviewDrawable() {
			ColorScheme scheme = schemes[value];
			if (scheme.getType() == 1) {
				return visibleThumbnails[value];
			} else {
				return new ColorDrawable(scheme.getBackgroundColor());
			}
		}
	}

	@SuppressWarnings("unused")
	public class ResizedDrawableItem extends NamedItem {
		int width;
		int height;

		public ResizedDrawableItem(int value, String label, int width,
				int height, Class<?> targetClass, ItemKind kind, int index) {
			super(value, label, targetClass, kind, index);
			this.width = width;
			this.height = height;
		}

		@Override
		public Drawable getPreviewDrawable() {
			// Here value is used as a drawable resource id, drawn at width by height with the
			// label.
			return BitmapUtils.createLabeledDrawable(label,
					width, height, BackgroundChooseActivity.this
							.getResources().getDrawable(getValue()));
		}
	}

	/**
	 * Built with kind null by buildItemLists, so bindItem hides it and clicks never reach it.
	 */
	public class PaddingItem extends PlainItem {
		public PaddingItem(int value, ItemKind kind, int index) {
			super(value, kind, index);
		}

		@Override
		public int getBgColor() {
			return value;
		}
	}

	/**
	 * Returns the background color through value and getBgColor, and a separate label color
	 * through getTextColor. bindItem draws BG_FONT cells from both.
	 */
	public class TextSwatchItem extends PlainItem {
		String label;
		int textColor;

		public TextSwatchItem(int value, String label, int textColor,
				ItemKind kind, int index) {
			super(value, kind, index);
			this.textColor = textColor;
			this.label = label;
		}

		@Override
		public int getBgColor() {
			return value;
		}

		@Override
		public String getText() {
			return label;
		}

		@Override
		public int getTextColor() {
			return textColor;
		}
	}

	public class FontSwatchItem extends PlainItem {
		public FontSwatchItem(int color, ItemKind kind, int index) {
			super(color, kind, index);
		}
	}

}
