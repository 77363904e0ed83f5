/*
 * Shows a preview in the current colours above a grid of fixed swatches, and a radio group chooses
 * whether a tap sets the background or the text colour. A tap sets a result that carries both
 * colours, only one of them changed, and closes the screen at once.
 */
package com.tormelin.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.BaseActivity;
import com.tormelin.util.DisplayUtil;

/**
 * The colour picker: a colour for the background or for the text (extras "font" and "bg" are the
 * colours now). The colour picked goes back with "change", "font" and "bg"; the result code is 1
 * for a background colour, 0 for a text colour.
 */
public class PickerActivity extends BaseActivity
{
	/**
	 * A grid position maps straight to an index in this table, so a new swatch only needs a new
	 * entry.
	 */
	private static final int[] COLORS = { 0xFFFFFFFF, 0xFFF5F0E1, 0xFFE8D9B5, 0xFFCCE8CF, 0xFFDDEBF5, 0xFFF8E1E6,
			0xFF8C8C8C, 0xFF333333, 0xFF1A1A1A, 0xFF000000, 0xFF1125BA, 0xFFCD0101 };
	private int fontColor;
	private int bgColor;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_color_picker);
		// Missing extras fall back to the defaults given here, and the colour that is not picked
		// is returned as it came in.
		fontColor = getIntent().getIntExtra("font", 0xFF000000);
		bgColor = getIntent().getIntExtra("bg", 0xFFFFFFFF);
		final TextView preview = (TextView) findViewById(R.id.color_preview);
		preview.setTextColor(fontColor);
		preview.setBackgroundColor(bgColor);
		final RadioGroup target = (RadioGroup) findViewById(R.id.color_target);
		GridView grid = (GridView) findViewById(R.id.color_grid);
		grid.setAdapter(new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return COLORS.length;
			}

			@Override
			public Object getItem(int position)
			{
				return COLORS[position];
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Recycled cells are reused. Each swatch is a bare view at least 48 dp high,
				// converted to pixels, and filled with its colour.
				View swatch = convertView != null ? convertView : new View(PickerActivity.this);
				swatch.setMinimumHeight(DisplayUtil.dipToPx(48));
				swatch.setBackgroundColor(COLORS[position]);
				return swatch;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The target is read at tap time, so the radio button chosen before the tap
				// decides which colour changes.
				boolean background = target.getCheckedRadioButtonId() == R.id.color_target_bg;
				if (background)
				{
					bgColor = COLORS[position];
				}
				else
				{
					fontColor = COLORS[position];
				}
				// Result code 1 marks a background change and 0 a text change. change is true
				// whenever a swatch is tapped, since leaving any other way sets no result intent
				// here.
				setResult(background ? 1 : 0,
						new Intent().putExtra("change", true).putExtra("font", fontColor).putExtra("bg", bgColor));
				finish();
			}
		});
	}
}
