/*
 * Hosts a BookNoteFragment page with a back button and a popup menu that stands in for the options
 * menu. The intent extras become the page's arguments; with none, it shows every note whose ids
 * the store lists. Lifecycle calls and menu choices pass through to the page, and deleting the
 * selected entries asks for confirmation first.
 */
package com.tormelin.favorite;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupMenu;

import com.fuchun.reader.R;
import com.tormelin.BaseActivity;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.common.widget.dialog.CommonDialog;

/**
 * The bookmarks and notes: every one from the side menu (a tap opens it), a book's from the
 * reader (a tap picks it, a long press offers open, delete, edit). The menu edits them: pick and
 * delete, or delete all of the chapter's.
 */
public class FavoritesActivity extends BaseActivity
{
	private BaseFavoriteContent content;
	private Bundle arguments;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorites);
		findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		arguments = getIntent().getExtras();
		// No extras: list the notes whose ids the store reports.
		if (arguments == null)
		{
			arguments = new Bundle();
			arguments.putInt(BookNoteFragment.KEY_TYPE, BookNoteFragment.TYPE_BY_IDS);
			arguments.putString("ids", CacheFactory.getFileInfoStore().getNoteIds());
		}
		content = new BookNoteFragment();
		content.attach(this, arguments, savedInstanceState);
		((ViewGroup) findViewById(R.id.favorite_content)).addView(content.getContentView());
		// the theme has no title bar: the top bar's menu button opens the menu
		View menuButton = findViewById(R.id.right_view);
		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				PopupMenu popup = new PopupMenu(FavoritesActivity.this, v);
				// The popup is filled by the same method as the options menu and its choices go to
				// onOptionsItemSelected, so both paths act alike.
				onCreateOptionsMenu(popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item)
					{
						return onOptionsItemSelected(item);
					}
				});
				popup.show();
			}
		});
	}

	/** The page's arguments are its saved state. */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The page's arguments ride in the saved state, which attach hands to the page's onCreate
		// when the activity is recreated.
		outState.putAll(arguments);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item ids: 997 edit, 998 delete selected, 996 done, 999 delete all; only 998 is handled
		// in this activity.
		menu.add(0, 997, 0, R.string.favorite_edit);
		menu.add(0, 998, 0, R.string.favorite_delete_selected);
		menu.add(0, 996, 0, R.string.favorite_done);
		// Delete-all appears only when the page lists one chapter's entries.
		if (arguments.getInt(BookNoteFragment.KEY_TYPE) == BookNoteFragment.TYPE_BY_CHAPTER)
		{
			menu.add(0, 999, 0, R.string.favorite_delete_all);
		}
		return true;
	}

	/** Deleting the picked ones asks first; the rest goes to the page. */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		if (item.getItemId() != 998)
		{
			return content.onOptionsItemSelected(item);
		}
		new CommonDialog.Builder(this).setTitle(R.string.favorite_delete_selected_confirm)
				.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						content.onOptionsItemSelected(item);
					}
				}).setNegativeButton(R.string.cancel, null).show();
		// Reported as handled even though the deletion waits for the dialog's confirm button;
		// cancel does nothing.
		return true;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		content.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		content.onResume();
	}

	@Override
	protected void onPause()
	{
		// Going down, the page pauses or stops before the activity; coming up, in onStart and
		// onResume, it follows the activity.
		content.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		content.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		content.onDestroy();
		super.onDestroy();
	}
}
