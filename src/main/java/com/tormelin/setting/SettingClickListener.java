/*
 * Handles taps on the settings rows by view id. Most rows open a numbered dialog of the activity
 * and others start a screen. The font style row builds its own multi-choice dialog, whose choices
 * are written to the shared settings at once.
 */
package com.tormelin.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.fuchun.reader.R;
import com.tormelin.common.widget.dialog.CommonDialog;

/**
 * The rows of the settings screen: each opens its dialog or screen.
 */
class SettingClickListener implements View.OnClickListener
{
	final SettingAll activity;

	SettingClickListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.label_sound_setting)
		{
			// These numbers are dialog ids passed to Activity.showDialog, so they must match the
			// ids the activity creates dialogs for.
			activity.showDialog(5);
		}
		else if (id == R.id.label_font_style)
		{
			// Started for a result with REQUEST_CODE_FONT, so the activity can tell this screen's
			// answer apart from others.
			activity.startActivityForResult(new Intent(activity, TypefaceActivity.class), SettingAll.REQUEST_CODE_FONT);
		}
		else if (id == R.id.typeset_setting_layout)
		{
			activity.showDialog(1);
		}
		else if (id == R.id.label_font_spacing)
		{
			activity.showDialog(3);
		}
		else if (id == R.id.label_line_spacing)
		{
			activity.showDialog(4);
		}
		else if (id == R.id.label_font_type)
		{
			showStyleDialog();
		}
		else if (id == R.id.panel_page_setting)
		{
			activity.showDialog(9);
		}
		else if (id == R.id.back_default_setting)
		{
			activity.showBackDefaultDialog();
		}
		else if (id == R.id.layout_clear_cache)
		{
			// The row is made unclickable before the cache screen starts, so a quick second tap
			// cannot start it twice. The cache size computation is started before the screen
			// opens.
			v.setClickable(false);
			ClearCacheActivity.computeCacheSize(null, null);
			activity.startActivity(new Intent(activity, ClearCacheActivity.class));
		}
		else if (id == R.id.textDemoPanel)
		{
			// The preview opens the chooser of its colours, sized as the screen.
			android.util.DisplayMetrics screen = activity.getResources().getDisplayMetrics();
			activity.startActivity(new Intent(activity, BackgroundChooseActivity.class)
					.putExtra("width", screen.widthPixels).putExtra("height", screen.heightPixels));
		}
		else if (id == R.id.panel_net_check)
		{
			activity.startActivity(new Intent(activity, NetCheckActivity.class));
		}
	}

	/** Bold, italics and underline, each on or off; the preview follows at once. */
	private void showStyleDialog()
	{
		// The starting checks come from whether each style is set, a non-null value meaning on.
		// Their order of bold, italic and underline matches the which indexes below.
		final SettingContent settings = SettingContent.getInstance();
		boolean[] checked = { settings.getBoldStyle() != null, settings.getItalicStyle() != null,
				settings.getUnderlineStyle() != null };
		new CommonDialog.Builder(activity).setTitle(R.string.font_type)
				.setMultiChoiceItems(new String[] { activity.getString(R.string.bold_type),
						activity.getString(R.string.italic_type), activity.getString(R.string.underline) }, checked,
						new DialogInterface.OnMultiChoiceClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked)
							{
								// Each toggle is stored at once rather than on confirm. The
								// confirm button only closes the dialog, and there is no cancel to
								// undo a change.
								if (which == 0)
								{
									settings.setBoldStyle(isChecked);
								}
								else if (which == 1)
								{
									settings.setItalicStyle(isChecked);
								}
								else
								{
									settings.setUnderlineStyle(isChecked);
								}
								settings.setModified(true);
								// The preview rereads its styles before refreshUi redraws the
								// screen, so it shows the new style.
								activity.demoPanel.initStyle();
								activity.refreshUi();
							}
						})
				.setPositiveButton(R.string.common_btn_confirm, null).show();
	}
}
