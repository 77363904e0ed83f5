/*
 * BaseAdapter with two modes, chosen by constructor. With a FileBrowser it lists a folder's
 * entries and keeps picked paths in selectedPaths; refreshState keeps the select-all, import and
 * delete buttons in step with the picks. Import and delete copy the picks, work on a new thread
 * and then ask the browser for an update. With a FileImageBrowser and a shelf book it lists
 * entries so a cover can be chosen, and the check box marks the book's current cover. In browser
 * mode, setButtons must run before setItems or any change to the picks, because refreshState uses
 * the buttons.
 */
package com.tormelin.browser.iconifiedText;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.bookshelf.BookShelfItems;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.browser.filebrowser.FileImageBrowser;
import com.fuchun.reader.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The phone tab's list: the folders and books of the folder shown. Books not yet on the shelf
 * can be picked, to be imported or deleted together. In the cover picker it lists folders and
 * pictures, and the picture picked becomes the shelf book's cover.
 */
public class FileAdapter extends BaseAdapter {
	/**
	 * The constructor used sets exactly one of browser and picker; getView and refreshState branch
	 * on which one is non-null.
	 */
	private final FileBrowser browser;
	private final FileImageBrowser picker;
	/**
	 * The shelf book whose cover is being chosen; it is null in browser mode, and when it is set,
	 * getView marks the cover rather than the picks.
	 */
	private final BookShelfItems.BookItem book;
	/**
	 * setItems stores the caller's list itself rather than a copy.
	 */
	private ArrayList<FileEntry> items = new ArrayList<FileEntry>();
	/**
	 * Paths of the picked rows; only selectable files are added, and the list is cleared whenever
	 * the items are replaced.
	 */
	private final ArrayList<String> selectedPaths = new ArrayList<String>();
	private Button selectAllButton;
	private Button deleteButton;
	private Button importButton;

	public FileAdapter(FileBrowser browser) {
		this.browser = browser;
		this.picker = null;
		this.book = null;
	}

	public FileAdapter(FileImageBrowser picker, BookShelfItems.BookItem book) {
		this.browser = null;
		this.picker = picker;
		this.book = book;
	}

	public void onResume() {
		notifyDataSetChanged();
	}

	public void onDestroy() {
		// A new empty list rather than null, so getCount and getView still work if the list view
		// asks for rows after this.
		items = new ArrayList<FileEntry>();
	}

	/** The picture of the row becomes the book's cover. */
	private void pickCover(FileEntry entry) {
		// A new BookItem built from the book's path and carrying the chosen picture as coverPath
		// is what updateItem receives.
		BookShelfItems.BookItem cover = new BookShelfItems.BookItem(book.path);
		cover.coverPath = entry.getPath();
		picker.updateItem(cover);
		// getView marks the row whose path equals book.coverPath, so the rows are redrawn after
		// the update.
		notifyDataSetChanged();
	}

	public void setButtons(Button selectAll, Button delete, Button importAll) {
		selectAllButton = selectAll;
		deleteButton = delete;
		importButton = importAll;
	}

	public void setItems(ArrayList<FileEntry> items) {
		this.items = items;
		// Old picks are dropped because they belong to the previous listing.
		selectedPaths.clear();
		refreshState();
	}

	/** Whether the row's book can be picked: a file not yet on the shelf. */
	private boolean isSelectable(FileEntry entry) {
		// The shelf is checked on every call, so a book imported in the meantime stops being
		// selectable.
		return entry.isFile() && !browser.getBookshelfs().contains(entry.getPath());
	}

	public void toggleSelection(int position) {
		FileEntry entry = items.get(position);
		// If remove returns true, the row was picked and is now let go. Otherwise the path is
		// added only when the row is selectable, so tapping a folder or shelf book changes
		// nothing.
		if (!selectedPaths.remove(entry.getPath()) && isSelectable(entry)) {
			selectedPaths.add(entry.getPath());
		}
		refreshState();
		notifyDataSetChanged();
	}

	/** Whether every book that can be picked is picked (false when there is none). */
	public boolean isAllSelected() {
		// With three selectable rows and two of them picked, the result is false at the unpicked
		// row; a listing with only folders returns false because any stays false.
		boolean any = false;
		for (FileEntry entry : items) {
			if (isSelectable(entry)) {
				if (!selectedPaths.contains(entry.getPath())) {
					return false;
				}
				any = true;
			}
		}
		return any;
	}

	/** 1 picks every book that can be picked, 2 lets them all go. */
	public void setSelectMode(int mode) {
		selectedPaths.clear();
		// Any mode other than 1 leaves the picks empty, so clearSelected's 2 clears them.
		for (int i = 0; mode == 1 && i < items.size(); i++) {
			if (isSelectable(items.get(i))) {
				selectedPaths.add(items.get(i).getPath());
			}
		}
		refreshState();
		notifyDataSetChanged();
	}

	public void clearSelected() {
		setSelectMode(2);
	}

	/** The picked books go on the shelf, off the UI thread. */
	public void importSelected() {
		// The picks are copied so that new picks made while the worker runs don't change what it
		// imports.
		final ArrayList<String> paths = new ArrayList<String>(selectedPaths);
		browser.showWaiting(R.string.import_display, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The import, shelf reload and update request all run on the worker thread in this
				// order; the picks themselves are kept until the items are replaced or the mode
				// changes.
				BookShelfItems.importBooks(paths);
				browser.loadBookshelfPaths();
				browser.updateOnUiThread(1);
			}
		}).start();
	}

	/** The picked files are deleted and taken off the shelf, off the UI thread. */
	public void deleteSelected() {
		// The picks are copied so that the worker deletes exactly the paths picked when delete was
		// confirmed.
		final ArrayList<String> paths = new ArrayList<String>(selectedPaths);
		browser.showWaiting(R.string.filedeleteprogresslabel, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String path : paths) {
					new File(path).delete();
				}
				browser.removeBookshelfItems(paths);
				browser.loadBookshelfPaths();
				// Rows are removed on the UI thread because items backs the list being drawn
				// there.
				browser.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A copy is iterated so rows can be removed from items inside the loop.
						for (FileEntry entry : new ArrayList<FileEntry>(items)) {
							if (paths.contains(entry.getPath())) {
								items.remove(entry);
							}
						}
					}
				});
				browser.updateOnUiThread(0);
			}
		}).start();
	}

	/** The buttons follow the picks: the import count, select all or none, and what is enabled. */
	public void refreshState() {
		// The cover picker has no buttons, so there is nothing to update.
		if (browser == null) {
			return;
		}
		// The label is formatted with the pick count; with nothing picked, any (0) text is cut
		// out, so the button shows no zero count.
		String label = browser.getString(R.string.import_all_books, selectedPaths.size());
		importButton.setText(selectedPaths.isEmpty() ? label.replace("(0)", "") : label);
		// Shows cancel-all only when every selectable row is picked, so a listing with nothing
		// selectable shows select-all.
		selectAllButton.setText(isAllSelected() ? R.string.cancel_all_label : R.string.select_all_label);
		importButton.setEnabled(!selectedPaths.isEmpty());
		deleteButton.setEnabled(!selectedPaths.isEmpty());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FileEntry getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so the same entry gets a different id after the listing changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Exactly one of the two is non-null, so rows are inflated with whichever activity owns
		// this adapter.
		android.content.Context context = browser != null ? browser : picker;
		// Recycled rows are reused, so every field below is set on each call, including visibility
		// and listeners, to clear what the previous row left.
		View view = convertView != null ? convertView : View.inflate(context, R.layout.file_list_item, null);
		final FileEntry entry = items.get(position);
		((TextView) view.findViewById(R.id.name)).setText(entry.getName());
		boolean file = entry.isFile();
		((ImageView) view.findViewById(R.id.file_icon)).setImageResource(file ? R.drawable.file_type : R.drawable.folder);
		((TextView) view.findViewById(R.id.file_type)).setText(file ? entry.getTypeLabel() : "");
		((TextView) view.findViewById(R.id.discript)).setText(file ? entry.getDescription(context) : "");
		// The more arrow shows for folders only.
		view.findViewById(R.id.more_file).setVisibility(file ? View.GONE : View.VISIBLE);
		// In the cover picker nothing counts as imported, so every picture file shows its check
		// box.
		boolean imported = browser != null && browser.getBookshelfs().contains(entry.getPath());
		view.findViewById(R.id.check).setVisibility(imported ? View.VISIBLE : View.GONE);
		View checkIcon = view.findViewById(R.id.checkIcon);
		// The check box shows only for files not on the shelf; shelf books show the check view
		// instead.
		checkIcon.setVisibility(file && !imported ? View.VISIBLE : View.GONE);
		// Picker mode marks the book's current cover; browser mode marks the picked paths.
		boolean picked = book != null ? entry.getPath().equals(book.coverPath) : selectedPaths.contains(entry.getPath());
		checkIcon.setBackgroundResource(picked ? R.drawable.checkbox_2_sel : R.drawable.checkbox_2_unsel);
		View container = view.findViewById(R.id.LinearLayout03);
		// Folders and shelf books get a null listener so a recycled row keeps no listener from an
		// earlier position; the listener captures this row's entry and position.
		container.setOnClickListener(file && !imported ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (picker != null) {
					pickCover(entry);
				} else {
					toggleSelection(position);
				}
			}
		} : null);
		// setOnClickListener makes a view clickable but passing null does not undo that, so
		// clickable is set explicitly to turn it off for rows that can't be picked.
		container.setClickable(file && !imported);
		return view;
	}
}
