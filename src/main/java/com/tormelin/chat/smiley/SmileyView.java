/*
 * Shows every smiley code as a tappable image in a grid and, on a tap, writes that code into the
 * attached edit box at its cursor, then redraws the box's text with smiley images. The adapter
 * reads straight from Smileyhelper's CODES and drawables, so a grid position and a CODES index are
 * the same number. Taps do nothing until setParam has been called.
 */
package com.tormelin.chat.smiley;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * The smiley panel under an edit box: a tap puts the smiley's code into the box at the cursor.
 */
public class SmileyView extends GridView implements AdapterView.OnItemClickListener
{
	private EditText editText;
	/** What the panel was opened for: 1 a comment, 0 a private message. */
	private int mode;

	public SmileyView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Half the code count per row: the eight codes give four columns, so two rows.
		setNumColumns(Smileyhelper.CODES.length / 2);
		setAdapter(new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return Smileyhelper.CODES.length;
			}

			@Override
			public Object getItem(int position)
			{
				return Smileyhelper.CODES[position];
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				ImageView view = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
				view.setImageDrawable(Smileyhelper.getInstance().getDrawable(position));
				view.setContentDescription(Smileyhelper.CODES[position]);
				return view;
			}
		});
		setOnItemClickListener(this);
	}

	/** The edit box the smileys go into. */
	public void setParam(EditText editText)
	{
		this.editText = editText;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setShow(boolean show)
	{
		setVisibility(show ? VISIBLE : GONE);
	}

	public boolean isShow()
	{
		return getVisibility() == VISIBLE;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (editText != null)
		{
			// getSelectionStart is -1 when the box has no cursor, and that case inserts at the
			// start.
			int at = Math.max(editText.getSelectionStart(), 0);
			editText.getText().insert(at, Smileyhelper.CODES[position]);
			// Setting the re-parsed text replaces the whole content and moves the cursor, so the
			// cursor is put back right after the inserted code: a cursor at 2 and a 4-character
			// code end at 6.
			editText.setText(Smileyhelper.getInstance().parseContent(editText.getText()));
			editText.setSelection(at + Smileyhelper.CODES[position].length());
		}
	}
}
