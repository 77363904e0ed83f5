/*
 * Lists the fonts from SchemeStore in a single-choice list and checks the row of the current
 * reading font. A tap stores that font for day and night, marks the settings modified so the page
 * is laid out again, and returns RESULT_OK. When a font download ends, onTypefaceDownloaded
 * refreshes SchemeStore and rebuilds the list.
 */
package com.tormelin.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtils;
import com.tormelin.download.DownloadData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.color.SchemeStore;

import java.util.ArrayList;

/**
 * The font chooser: the default font and the fonts downloaded into the font folder; the one
 * picked becomes the reading font. A font download that finishes while it is open joins the list.
 */
public class TypefaceActivity extends BaseActivity
{
	private ListView listView;
	private final ArrayList<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; once content has been added,
		// Android throws on the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_typeface);
		((TextView) findViewById(R.id.name_label)).setText(R.string.font_style);
		View back = findViewById(R.id.common_back);
		back.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.font_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SettingContent.getInstance().setFontName(names.get(position));
				SettingContent.getInstance().setModified(true);
				setResult(RESULT_OK);
				finish();
			}
		});
		showFonts();
	}

	private void showFonts()
	{
		// The names list is cleared and refilled in place, so the rows keep SchemeStore's order,
		// with the default font first.
		names.clear();
		for (ProtocolData.FontInfo info : SchemeStore.getFontInfos())
		{
			names.add(info.fontName);
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		// A font name that is not in the list, such as the empty string stored before any choice,
		// gives indexOf -1, and max turns it into row 0, the default font.
		listView.setItemChecked(Math.max(0, names.indexOf(SettingContent.getInstance().getFontName())), true);
	}

	public void onTypefaceDownloaded(DownloadData data)
	{
		ToastUtils.showFormatted(R.string.hite_download_typeface, data.getTitle());
		SchemeStore.refresh();
		showFonts();
	}
}
