/*
 * Implements the drag-and-edit callbacks for the shelf, working directly on the activity's
 * mBookItems list, its selection set and its book store. Grid callbacks receive indexes relative
 * to the current page and add getCurrentPageStart() before touching the list. Dropping a book onto
 * a book makes a new folder holding both, and dropping onto a folder moves the book into it.
 * moveOutItem does the reverse and replaces a folder that is left empty. Most changes end with
 * refreshShelf(false) so the views redraw from the updated list.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.fuchun.reader.R;

import java.util.List;

class ShelfEditCallbacks implements ShelfDragHelper.EditModeListener
{
	final BookShelfActivity shelfActivity;

	ShelfEditCallbacks(BookShelfActivity activity)
	{
		shelfActivity = activity;
	}

	@Override
	public void onDataChanged()
	{
		// Only list mode needs its adapter notified directly; the shelf is refreshed in both
		// modes.
		if (shelfActivity.isListMode())
		{
			shelfActivity.mListAdapter.notifyDataSetChanged();
		}

		shelfActivity.refreshShelf(false);
	}

	@Override
	public void onReset()
	{
		shelfActivity.exitEditMode();
		shelfActivity.refreshShelf(false);
	}

	@Override
	public void swapItems(int i1, int i2)
	{
		// Both indexes must lie inside the list; an out-of-range swap is skipped without notice.
		if (shelfActivity.mBookItems.size() > i1 && shelfActivity.mBookItems.size() > i2)
		{
			BookShelfItems.BookItem tmp = shelfActivity.mBookItems.get(i1);
			shelfActivity.mBookItems.set(i1, shelfActivity.mBookItems.get(i2));
			shelfActivity.mBookItems.set(i2, tmp);
		}
	}

	@Override
	public void moveItem(int from, int to)
	{
		// Shifts the items between the two indexes one place toward from, then puts the moved item
		// at to. For example [A,B,C,D] with from 1, to 3 gives [A,C,D,B], and from 3, to 1 gives
		// [A,D,B,C]. Out-of-range indexes do nothing.
		if (shelfActivity.mBookItems.size() > from && shelfActivity.mBookItems.size() > to)
		{
			if (from < to)
			{
				BookShelfItems.BookItem tmp = shelfActivity.mBookItems.get(from);

				for (int i = from; i < to; ++i)
				{
					shelfActivity.mBookItems.set(i, shelfActivity.mBookItems.get(i + 1));
				}

				shelfActivity.mBookItems.set(to, tmp);
			}
			else
			{
				BookShelfItems.BookItem tmp = shelfActivity.mBookItems.get(from);

				for (int i = from; i > to; --i)
				{
					shelfActivity.mBookItems.set(i, shelfActivity.mBookItems.get(i - 1));
				}

				shelfActivity.mBookItems.set(to, tmp);
			}
		}
	}

	@Override
	public BookShelfTableLayout getTableLayout()
	{
		View view = shelfActivity.mShelfPagerAdapter.getCurrentView();
		// Returns null when the pager has no current page or that page is not a table layout.
		return view != null && view instanceof BookShelfTableLayout ? (BookShelfTableLayout)view : null;
	}

	@Override
	public boolean canDropItem(int from, int to)
	{
		boolean result = false;
		// from and to are positions on the visible page, and adding the page start gives list
		// indexes; with page start 12, from 2 becomes index 14.
		int fromIndex = shelfActivity.getCurrentPageStart() + from;
		int toIndex = shelfActivity.getCurrentPageStart() + to;

		if (shelfActivity.mBookItems.size() > fromIndex && shelfActivity.mBookItems.size() > toIndex)
		{
			BookShelfItems.BookItem first = shelfActivity.mBookItems.get(fromIndex);
			BookShelfItems.BookItem second = shelfActivity.mBookItems.get(toIndex);

			if (first.isValid() && second.isValid())
			{
				// A drop onto a folder is refused with a toast when the folder already holds an
				// item of the same name; any other pair of valid items may be dropped.
				if (second.isFolder())
				{
					if (shelfActivity.mBookStore.hasNamedFileInClass(second.getFolderPath(), first.name))
					{
						Toast.makeText(shelfActivity.mActivity, R.string.pad_move_file_failed_for_same_name, Toast.LENGTH_SHORT).show();
						return false;
					}
				}

				result = true;
			}
		}

		return result;
	}

	@Override
	public void dropItem(int from, int to)
	{
		if (!shelfActivity.mIsSearching)
		{
			int fromIndex = from + shelfActivity.getCurrentPageStart();
			int toIndex = to + shelfActivity.getCurrentPageStart();

			if (shelfActivity.mBookItems.size() > fromIndex && shelfActivity.mBookItems.size() > toIndex)
			{
				BookShelfItems.BookItem first = shelfActivity.mBookItems.get(fromIndex);
				BookShelfItems.BookItem second = shelfActivity.mBookItems.get(toIndex);

				if (first.isValid() && second.isValid())
				{
					// Book onto book: a new folder is created in the current folder, and both
					// books go into it.
					if (!second.isFolder())
					{
						int count = 0;
						String newPath = shelfActivity.mCurrentFolder + "/" + shelfActivity.getString(R.string.pad_create_folder);

						// Append a number until the folder name is not taken
						while (true)
						{
							// The first try uses the base name with no number, then base plus "1",
							// base plus "2" and so on, until the book store has no such path.
							String tempPath = newPath + (count > 0 ? String.valueOf(count) : "");

							if (!shelfActivity.mBookStore.hasPath("/" + tempPath))
							{
								if (tempPath != null)
								{
									BookFileWriter.createFolderAt(shelfActivity.mBookItems, fromIndex, tempPath, shelfActivity.mBookStore);
									BookFileWriter.createFolderAt(shelfActivity.mBookItems, toIndex, tempPath, shelfActivity.mBookStore);

									shelfActivity.mSelectedItems.remove(first);
									shelfActivity.mSelectedItems.remove(second);

									// The higher index is removed first so the lower one still
									// points at the right item. For example from 3, to 7 removes 7
									// then 3, and the folder goes in at 3, the lower of the two
									// slots.
									if (fromIndex > toIndex)
									{
										shelfActivity.mBookItems.remove(fromIndex);
										shelfActivity.mBookItems.remove(toIndex);
									}
									else
									{
										shelfActivity.mBookItems.remove(toIndex);
										shelfActivity.mBookItems.remove(fromIndex);
										toIndex = fromIndex;
									}

									// Stripping the current folder and its slash leaves the
									// generated folder name, including any number.
									String displayName = tempPath.substring(shelfActivity.mCurrentFolder.length() + 1);
									String path = "/" + shelfActivity.mCurrentFolder + "/" + displayName;
									shelfActivity.mBookItems.add(toIndex, shelfActivity.mBookStore.createItem(path, displayName, shelfActivity.mCurrentFolder));
								}

								break;
							}

							++count;
						}
					}
					else
					{
						// Book onto folder: the same name check as canDropItem runs first, then
						// the book moves into the folder and leaves the shelf list and the
						// selection.
						if (shelfActivity.mBookStore.hasNamedFileInClass(second.getFolderPath(), first.name))
						{
							Toast.makeText(shelfActivity.mActivity, R.string.pad_move_file_failed_for_same_name, Toast.LENGTH_SHORT).show();
							return;
						}

						BookFileWriter.createFolderAt(shelfActivity.mBookItems, fromIndex, second.getFolderPath(), shelfActivity.mBookStore);
						shelfActivity.mBookItems.remove(fromIndex);
						shelfActivity.mSelectedItems.remove(first);
					}

					// Removals can shrink the page count. When the pager is not on the first page
					// and its index is at or past the adapter's page count, it steps back one page
					// before the shelf is refreshed.
					if (shelfActivity.hasMorePages(shelfActivity.mBookItems.size() + 1, 1) &&
						shelfActivity.mShelfViewPager.getCurrentItem() > 0 &&
						shelfActivity.mShelfViewPager.getCurrentItem() >= shelfActivity.mShelfPagerAdapter.getCount())
					{
						shelfActivity.mShelfViewPager.setCurrentItem(shelfActivity.mShelfViewPager.getCurrentItem() - 1);
					}

					shelfActivity.setCurrentPageSafe(shelfActivity.mShelfViewPager.getCurrentItem());
					shelfActivity.refreshShelf(false);
				}
			}
		}
	}

	@Override
	public void toggleSelection(View view)
	{
		// The cover view's tag must hold a ShelfItemHolder; positions past the end of the list are
		// ignored.
		ShelfItemHolder holder = (ShelfItemHolder)view.findViewById(R.id.shelf_cover).getTag();
		View deleteView = view.findViewById(R.id.shelf_delete);

		if (holder.getPosition() < shelfActivity.mBookItems.size())
		{
			BookShelfItems.BookItem item = holder.getBookItem();

			// remove returns true when the item was selected, so one call both tests and
			// deselects; otherwise the item is added. The icon follows the new state.
			if (shelfActivity.mSelectedItems.remove(item))
			{
				((ImageView)deleteView).setImageResource(R.drawable.btn_book_select_unsel);
			}
			else
			{
				shelfActivity.mSelectedItems.add(item);
				((ImageView)deleteView).setImageResource(R.drawable.btn_book_select_sel);
			}

			shelfActivity.updateEditButtons();
		}
	}

	@Override
	public View getEditMainView()
	{
		return shelfActivity.findViewById(R.id.shelf_edit_main_view);
	}

	@Override
	public int moveOutItem(BookShelfItems.BookItem item)
	{
		int position = 0;

		if (item != null)
		{
			// A name clash at the item's path stops the move with a toast and returns 0.
			if (shelfActivity.mBookStore.hasNamedFileInClass(item.getPath(), item.name))
			{
				int msg = R.string.pad_move_out_file_failed_for_same_name;
				Toast.makeText(shelfActivity.mActivity, msg, Toast.LENGTH_SHORT).show();
				return 0;
			}

			BookShelfItems.BookItem parent = item.getParentItem();
			BookFileWriter.moveItemTo(item, item.getPath(), shelfActivity.mBookStore);

			List<BookShelfItems.BookItem> children = parent == null ? null : parent.getChildren();

			// If the old folder still has children, the item is inserted at the start of the
			// current page.
			if (children != null && children.size() != 0)
			{
				position = shelfActivity.getCurrentPageStart();
				shelfActivity.mBookItems.add(position, item);
			}
			else
			{
				// The folder is now empty: put the item in its place and drop the folder
				shelfActivity.mSelectedItems.remove(parent);
				position = replaceItem(parent, item);
				shelfActivity.mBookStore.deleteItem(parent.path);

				shelfActivity.hideEditMainView();
			}

			shelfActivity.refreshShelf(false);

			// The result is relative to the current page, or 0 in list mode; index 14 with page
			// start 12 returns 2.
			position = shelfActivity.isListMode() ? 0 : position - shelfActivity.getCurrentPageStart();
		}

		return position;
	}

	@Override
	public void onEditExit()
	{
		// In list mode with no drag pending, the drag layer is emptied and the drag state reset;
		// otherwise the active drag is ended.
		if (shelfActivity.isListMode() && !shelfActivity.mDragPending)
		{
			ViewGroup layout = (ViewGroup)shelfActivity.findViewById(R.id.layout_drag);
			layout.removeAllViews();
			shelfActivity.mDragHelper.reset();
			shelfActivity.mSelectionManager.clearDragView();
		}
		else
		{
			shelfActivity.mSelectionManager.endDrag(true);
		}
	}

	@Override
	public int getItemsPerPage()
	{
		// Capacity of one grid page; 3 rows by 4 columns gives 12.
		return shelfActivity.mLayoutConfig.getRowCount() * shelfActivity.mLayoutConfig.getColumnCount();
	}

	private int replaceItem(BookShelfItems.BookItem oldItem, BookShelfItems.BookItem newItem)
	{
		// Finds the first item equal to oldItem, puts newItem in that slot and starts an
		// ItemRefreshTask for the index with the current drag view. It returns that index, or 0
		// when oldItem is not found.
		int size = shelfActivity.mBookItems.size();

		for (int i = 0; i < size; ++i)
		{
			if (shelfActivity.mBookItems.get(i).equals(oldItem))
			{
				shelfActivity.mBookItems.set(i, newItem);
				View itemView = shelfActivity.mSelectionManager.getDragView();
				ItemRefreshTask refreshTask = new ItemRefreshTask(this, itemView);
				refreshTask.execute(new Integer[] {i});
				return i;
			}
		}

		return 0;
	}
}
