/*
 * Runs the bookshelf screen. onCreate wires the title bar, the shelf views, the edit bar and the
 * adverts, then scans the book folder in the background and binds the download service once the
 * scan is done. refreshShelf is the hub. With reload, it rebuilds mBookItems from the database for
 * the current folder, sorts them and appends an item for each running download. It then shows
 * mVisibleBookItems, which is either that list or the search results, as a paged grid or a list,
 * and updates the title and edit bar. Many helper listeners read and set the edit, folder, search
 * and mode fields, and each change ends in a refresh.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.record.BookIdUtils;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelf.BookShelfItems.BookItem;
import com.tormelin.bookshelfdb.BookShelfDbHelper;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.bookshelfdb.ChapterDb;
import com.tormelin.bookshelfdb.FileInfoStore;
import com.tormelin.browser.filebrowser.FileImageBrowser;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.UrlProcessor;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.DrawableLib;
import com.tormelin.common.image.ImageLoader;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.common.task.TaskManager;
import com.tormelin.common.view.BookShelfBaseLayout;
import com.tormelin.common.view.BookShelfLayout;
import com.tormelin.download.DownloadClient;
import com.tormelin.download.DownloadConnection;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadListener;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.home.Changdu;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.util.DisplayUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The bookshelf tab of the main screen: the books in the book folder and the folders made of them,
 * as pages of covers or as a list. A long press edits the shelf (select, delete, move into a
 * folder, drag to reorder); pulling the shelf down shows the search bar with the sort buttons.
 */
public class BookShelfActivity extends BaseActivity
{
	/**
	 * The preferences file that holds the list or grid choice and the sort index.
	 */
	private static final String PREFS = "bookshelf";
	private static final String[] BOOK_EXTENSIONS = {".txt", ".epub", ".umd", ".ndl"};
	/**
	 * Covers per grid row; the number of rows per page depends on the shelf's height.
	 */
	private static final int COLUMNS = 3;
	private static final int REQUEST_COVER = 2001;

	Activity mActivity;
	View mWifiImage;
	ShelfPopupMenu mPopupMenu;
	View.OnClickListener mModeClickListener;
	BookShelfLayout mListView;
	View mListHeaderView;
	ShelfListAdapter mListAdapter;
	ShelfPagerAdapter mShelfPagerAdapter;
	/**
	 * Refers to the same adapter object as mShelfPagerAdapter.
	 */
	ShelfPagerAdapter mLayoutConfig;
	BookShelfViewPagerWrapper mShelfViewPager;
	ArrayList<BookItem> mSelectedItems = new ArrayList<BookItem>();
	ArrayList<BookItem> mBookItems = new ArrayList<BookItem>();
	/**
	 * Starts as the same list as mBookItems; a search points it at the search results instead.
	 */
	List<BookItem> mVisibleBookItems = mBookItems;
	/**
	 * The downloads the service last reported; null before it connects.
	 */
	List<DownloadData> mDownloadList;
	DownloadClient mDownloadService;
	ArrayList<ProtocolData.Response_8002_Book> mSelectedAdBooks = new ArrayList<ProtocolData.Response_8002_Book>();
	ArrayList<ProtocolData.Response_40025_Item> mAdvertItems = new ArrayList<ProtocolData.Response_40025_Item>();
	AdvertIndicator mAdvertIndicator;
	BaseAdapter mAdvertAdapter;
	boolean mAdLoaded;
	BookShelfDbHelper mBookStore;
	ChapterDb mSettingsStore;
	FileInfoStore mFavoriteStore;
	File mCacheDir;
	FileFilter mBookFilter;
	ShelfDragHelper mDragHelper;
	ShelfSelectionManager mSelectionManager;
	View mDeleteCheckBox;
	Handler mShelfHandler;
	Handler mRefreshHandler;
	Handler mDelayHandler;
	Handler mMainHandler;
	boolean mEditMode;
	boolean mIsListMode;
	boolean mIsOperating;
	boolean mIsRootFolder = true;
	boolean mIsSearching;
	boolean mSearchPanelShown = true;
	boolean mSuppressTouch;
	boolean mDeleteResource;
	boolean mDragPending;
	boolean mInitialized;
	String mCurrentFolder = BookShelfItems.ROOT_FOLDER;
	String mSearchKeyword = "";
	int mLastPage = -1;
	int mSelectedPosition = -1;
	int mTitleBarLocation;

	private ListView shelfList;
	private TextView searchResultRow;
	private ShelfModeHandler shelfModeHandler;
	private TableSearchListener tableSearchListener;
	private EditViewHideListener editViewHideListener;
	private ShelfEditCallbacks editCallbacks;
	/**
	 * Grid rows per page, updated by exeChange from the shelf's height; 2 until the first layout.
	 */
	private int rowCount = 2;
	private AdapterViewFlipper advertFlipper;
	private boolean downloadBound;
	/** The download service's client: it tells the shelf when a download comes, ends or goes. */
	private final DownloadConnection downloadConnection = new DownloadConnection()
	{
		@Override
		public void onConnected(DownloadClient client)
		{
			mDownloadService = client;
			client.addListener(downloadListener);
			// A first call with null reads the current downloads, so they stand on the shelf right
			// after binding.
			downloadListener.onDownloadChanged(null);
		}

		@Override
		public void onDisconnected()
		{
			mDownloadService = null;
		}
	};
	private final DownloadListener downloadListener = new DownloadListener()
	{
		@Override
		public void onDownloadChanged(DownloadData data)
		{
			// Every change replaces the whole list from the service and reloads the shelf.
			mDownloadList = mDownloadService.getDownloads();
			refreshShelf(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookshelf);
		mActivity = this;
		mBookStore = CacheFactory.getBookShelfDbHelper();
		mSettingsStore = CacheFactory.getChapterDb();
		mFavoriteStore = CacheFactory.getFileInfoStore();
		mCacheDir = new File(com.tormelin.changdulib.util.storage.PathUtils.getBookPath());
		mCacheDir.mkdirs();
		mBookFilter = new FileFilter()
		{
			@Override
			public boolean accept(File file)
			{
				// Folders pass the filter as well as book files.
				return file.isDirectory() || isBookFile(file.getName());
			}
		};
		// The list or grid choice is remembered across launches in the shelf's preferences.
		mIsListMode = getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean("list_mode", false);

		mShelfHandler = new ShelfMessageHandler(this);
		mRefreshHandler = new CoverLoadHandler(this);
		mDelayHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// A message with what 9 runs a search for the keyword it carries.
				if (msg.what == 9)
				{
					searchShelf((String) msg.obj);
				}
			}
		};
		mMainHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// A message with what 1 reloads the shelf from the database.
				if (msg.what == 1)
				{
					refreshShelf(true);
				}
			}
		};
		shelfModeHandler = new ShelfModeHandler(this);
		tableSearchListener = new TableSearchListener(this);
		editViewHideListener = new EditViewHideListener(this);
		editCallbacks = new ShelfEditCallbacks(this);
		mSelectionManager = new ShelfSelectionManager();
		mSelectionManager.listener = new ShelfActionCallbacks(this);
		// The system's touch slop lets the drag helper tell a drag from a tap.
		mDragHelper = new ShelfDragHelper(editCallbacks, mSelectionManager, ViewConfiguration.get(this).getScaledTouchSlop());

		initTitleBar();
		initShelf();
		initEditBar();
		initAdverts();

		// Shows what the database already holds at once; the scan that follows refreshes again
		// when it ends.
		refreshShelf(true);
		startLoadingBooks();
		mInitialized = true;
		loadAdverts();
		updateAvatar(false);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// books imported or read on other screens show, in their order, when the shelf comes back
		refreshShelf(true);
	}

	/** The title bar shows the signed-in user's avatar, fetched again when asked; none signed out. */
	public void updateAvatar(boolean reload)
	{
		final ImageView avatar = (ImageView) findViewById(R.id.shelf_avatar);
		final String url = SessionManager.isLoggedIn() ? SessionManager.getCurrentUser().getAvatarUrl() : null;
		avatar.setVisibility(url == null ? View.GONE : View.VISIBLE);
		// The avatar is fetched only when asked, or while it has no picture yet, so coming back to
		// the screen does not fetch it again.
		if (url != null && (reload || avatar.getDrawable() == null))
		{
			DrawableLib.getInstance().loadDrawable(null, UrlProcessor.process(url), 0, new ImageLoader.PullListener()
			{
				@Override
				public void onPulled(int position, Bitmap result, Drawable drawable, String key)
				{
					avatar.setImageDrawable(drawable);
				}
			});
		}
	}

	@Override
	protected void onDestroy()
	{
		if (downloadBound)
		{
			// Only a binding that succeeded is undone, and the listener is removed first so the
			// service no longer calls into this activity.
			if (mDownloadService != null)
			{
				mDownloadService.removeListener(downloadListener);
			}
			// Unbound on the application context, the same context that bound it.
			getApplicationContext().unbindService(downloadConnection);
		}
		super.onDestroy();
	}

	private void initTitleBar()
	{
		findViewById(R.id.shelf_back).setOnClickListener(new ShelfClickListener(this));
		mWifiImage = findViewById(R.id.shelf_menu);
		mWifiImage.setOnClickListener(new ShelfModeClickListener(this));
		mModeClickListener = new DelayedSearchClickListener(this);
		mPopupMenu = new ShelfPopupMenu(this);
		// In list mode the menu's first item offers the way back to the grid; otherwise the mode
		// handler runs at once, with no message, to set up grid mode.
		if (mIsListMode)
		{
			mPopupMenu.setMenuItem(0, R.drawable.switch_mode_selector_shelf, R.string.menu_shelf_mode, mModeClickListener);
		}
		else
		{
			shelfModeHandler.handleMessage(null);
		}
		mPopupMenu.setMenuItem(1, R.drawable.menu_edit, R.string.menu_edit_mode, new EditModeClickListener(this));
		mPopupMenu.setMenuItem(2, R.drawable.menu_clear, R.string.shelf_clear, new ShelfDialogClickListener(this));
		mPopupMenu.setMenuItem(3, R.drawable.menu_import, R.string.menu_import_book, new OpenFileBrowserListener(this));
	}

	private void initShelf()
	{
		mListView = (BookShelfLayout) findViewById(R.id.shelf_layout);
		mListView.setOnLayoutListener(new ShelfLayoutListener(this));
		mListHeaderView = LayoutInflater.from(this).inflate(R.layout.shelf_search_bar, mListView, false);
		mListView.addHeaderView(mListHeaderView);
		mListView.setOnHeaderViewRefreshListener(new BookShelfBaseLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// the search bar stays shown until the shelf is touched or searched
			}

			@Override
			public void onScrollOffset(int dist)
			{
			}
		});
		EditText searchText = (EditText) mListHeaderView.findViewById(R.id.search_text);
		searchText.setOnEditorActionListener(new SearchEditorActionListener(this, searchText));
		searchText.setOnTouchListener(new ShelfTouchListener(this));
		searchText.setOnFocusChangeListener(new ShelfFocusListener(this));
		mListHeaderView.findViewById(R.id.search_button).setOnClickListener(new SearchClickListener(this, searchText));
		ViewGroup sortButtons = (ViewGroup) mListHeaderView.findViewById(R.id.label_panel);
		for (int i = 0; i < sortButtons.getChildCount(); i++)
		{
			final int index = i;
			sortButtons.getChildAt(i).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Each sort button passes its index within the panel to the sort handler.
					new SortModeHandler(BookShelfActivity.this, index).sendEmptyMessage(0);
				}
			});
		}

		shelfList = (ListView) findViewById(R.id.shelf_list);
		// A label row for search results, added to the list as a header only while a search is
		// shown.
		searchResultRow = new TextView(this);
		searchResultRow.setText(R.string.shelf_search_result);
		mListAdapter = new ShelfListAdapter();
		shelfList.setAdapter(mListAdapter);
		shelfList.setOnItemClickListener(new ShelfItemClickListener(this));
		shelfList.setOnItemLongClickListener(new ShelfItemLongClickListener(this));

		mShelfViewPager = (BookShelfViewPagerWrapper) findViewById(R.id.shelf_pager);
		mShelfPagerAdapter = new ShelfPagerAdapter();
		mLayoutConfig = mShelfPagerAdapter;
	}

	private void initEditBar()
	{
		findViewById(R.id.shelf_delete_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				confirmDelete();
			}
		});
		findViewById(R.id.shelf_rename_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				chooseName();
			}
		});
		View move = findViewById(R.id.mov_book_text);
		move.setOnFocusChangeListener(new TextColorFocusListener(this));
		move.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				chooseFolder();
			}
		});
	}

	static boolean isBookFile(String name)
	{
		// Compared in lower case under a fixed locale, so "Book.TXT" counts as a book.
		String lower = name.toLowerCase(Locale.US);
		for (String ext : BOOK_EXTENSIONS)
		{
			if (lower.endsWith(ext))
			{
				return true;
			}
		}
		return false;
	}

	/** Scans the book folder for new and vanished books; the shelf shows them when it is done. */
	void startLoadingBooks()
	{
		new ShelfFileScanTask(this).execute();
	}

	/**
	 * The scan is done: the shelf shows what it found, and the download service, whose downloads
	 * stand on the shelf while they come, is bound (once).
	 */
	void bindDownloadService()
	{
		if (!downloadBound)
		{
			// bindService's result tells whether binding started. Only a started binding is undone
			// in onDestroy, and a failed attempt is tried again after the next scan.
			downloadBound = getApplicationContext().bindService(new Intent(this, DownloadManagerService.class), downloadConnection,
					Context.BIND_AUTO_CREATE);
		}
		refreshShelf(true);
	}

	/** The download of that remark, while it comes; null when there is none. */
	DownloadData findDownloadData(String key)
	{
		// Downloads are matched by their remark, the key that download items carry; a null key or
		// no list gives null.
		for (int i = 0; key != null && mDownloadList != null && i < mDownloadList.size(); i++)
		{
			if (key.equals(mDownloadList.get(i).getRemark()))
			{
				return mDownloadList.get(i);
			}
		}
		return null;
	}

	/** An online book's entry goes with its shelf item: it is nothing without it. */
	boolean shouldDeleteSource(String path)
	{
		return BookIdUtils.isBookFile(path);
	}

	void refreshListItems()
	{
		mListAdapter.notifyDataSetChanged();
	}

	/** Shows the shelf again; reload reads the current folder (or the search) from the database. */
	public void refreshShelf(boolean reload)
	{
		if (reload)
		{
			mBookItems.clear();
			ArrayList<BookItem> all = mBookStore.getAllItems();
			// A null list from the database counts as empty.
			for (int i = 0; all != null && i < all.size(); i++)
			{
				BookItem item = all.get(i);
				if (TextUtils.isEmpty(item.fileName))
				{
					// a row the scan added holds only its path: give it its name and folder
					mBookStore.saveItemRecord(item);
				}
				// Only rows with delFlag 0, in the current folder, whose names are not excluded
				// stand on the shelf.
				if (item.delFlag == 0 && mCurrentFolder.equals(item.bookClass) && !isExcludedName(item.name))
				{
					mBookItems.add(item);
				}
			}
			// Sorted by the saved choice, which is an index into the drag helper's comparators.
			Collections.sort(mBookItems, mDragHelper.getSortTypes()[getSortIndex()]);
			// Downloads show only in the root folder and go after the sorted books, so they always
			// come last.
			for (int i = 0; mIsRootFolder && mDownloadList != null && i < mDownloadList.size(); i++)
			{
				// a book on its way stands on the shelf under its title until it lands
				BookItem coming = new BookItem(mDownloadList.get(i).getUrl());
				coming.name = mDownloadList.get(i).getTitle();
				coming.downloadKey = mDownloadList.get(i).getRemark();
				mBookItems.add(coming);
			}
			// A running search is redone against the fresh data and refreshes the shelf itself, so
			// this call ends here.
			if (mIsSearching)
			{
				searchShelf(mSearchKeyword);
				return;
			}
		}
		// Without a search, the list shown is the folder's list again.
		mVisibleBookItems = mIsSearching ? mVisibleBookItems : mBookItems;
		// Selections that are no longer shown are dropped, so counts and actions apply only to
		// visible items.
		mSelectedItems.retainAll(mVisibleBookItems);
		boolean empty = mVisibleBookItems.isEmpty();
		findViewById(R.id.shelf_empty_wrapper).setVisibility(empty ? View.VISIBLE : View.GONE);
		findViewById(R.id.shelf_list_wrapper).setVisibility(!empty && mIsListMode ? View.VISIBLE : View.GONE);
		mShelfViewPager.setVisibility(!empty && !mIsListMode ? View.VISIBLE : View.GONE);
		// Dragging covers belongs to the grid in edit mode, and it is switched only when it
		// differs.
		if (mDragHelper.isEditing() != (mEditMode && !mIsListMode))
		{
			mDragHelper.setEditing(mEditMode && !mIsListMode);
		}
		mListAdapter.notifyDataSetChanged();
		// Grid pages are rebuilt on every refresh, because their cells were bound to positions in
		// the old list.
		resetTableAdapter();
		updateLabelTop();
		updateEditButtons();
		updateBottomPanel();
	}

	private int getSortIndex()
	{
		return getSharedPreferences(PREFS, MODE_PRIVATE).getInt("sort", 0);
	}

	/** Sorts the shelf in the chosen order, kept for the next time. */
	void onSortClick(Comparator<BookItem> sortType)
	{
		// The comparator is saved as its index in the drag helper's array, which the next reload
		// reads back.
		int index = Arrays.asList(mDragHelper.getSortTypes()).indexOf(sortType);
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putInt("sort", index).commit();
		// Sorted in place and shown without a reload.
		Collections.sort(mBookItems, sortType);
		refreshShelf(false);
	}

	private void searchShelf(String keyword)
	{
		// An empty keyword leaves the shelf as it is.
		if (TextUtils.isEmpty(keyword))
		{
			return;
		}
		mSearchKeyword = keyword;
		List<BookItem> found = mBookStore.searchItems(keyword);
		// Null results are removed before they are shown.
		found.removeAll(Collections.singleton(null));
		// The label row is added once, on the first search.
		if (!mIsSearching)
		{
			mIsSearching = true;
			shelfList.addHeaderView(searchResultRow, null, false);
		}
		mVisibleBookItems = found;
		refreshShelf(false);
	}

	/** The title names the folder shown (or the search); the back button shows where it leads. */
	void updateLabelTop()
	{
		// Shows the last part of the folder path: "a/b" shows "b", and a path without '/' shows
		// whole.
		String folder = mCurrentFolder.substring(mCurrentFolder.lastIndexOf('/') + 1);
		((TextView) findViewById(R.id.shelf_title)).setText(mIsSearching ? getString(R.string.shelf_search_result) : folder);
		// The back button is hidden only at the root, outside search and edit mode, where there is
		// nowhere to go back to.
		findViewById(R.id.shelf_back).setVisibility(mIsRootFolder && !mIsSearching && !mEditMode ? View.INVISIBLE : View.VISIBLE);
		// Once a search is left, its label row comes off the list.
		if (!mIsSearching && shelfList.getHeaderViewsCount() > 0)
		{
			shelfList.removeHeaderView(searchResultRow);
		}
	}

	boolean isListMode()
	{
		return mIsListMode;
	}

	/** Names the shelf leaves out: hidden files. */
	boolean isExcludedName(String name)
	{
		// A null name is left out as well.
		return name == null || name.startsWith(".");
	}

	void switchToShelfMode()
	{
		setListMode(false);
		shelfModeHandler.sendEmptyMessage(0);
	}

	void switchToListMode()
	{
		setListMode(true);
		mPopupMenu.setMenuItem(0, R.drawable.switch_mode_selector_shelf, R.string.menu_shelf_mode, mModeClickListener);
	}

	private void setListMode(boolean list)
	{
		mIsListMode = list;
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean("list_mode", list).commit();
		refreshShelf(false);
	}

	/** A cover was tapped: a folder opens, a book opens in the reader. */
	void onShelfItemClick(BookShelfImageView cover, int downloadCount)
	{
		BookItem item = ((ShelfItemHolder) cover.getTag()).getBookItem();
		// Items for downloads still coming are not opened.
		if (!item.isPlaceholder())
		{
			onBookItemClick(item);
		}
	}

	void onBookItemClick(BookItem item)
	{
		if (item.isFolder())
		{
			// A folder opens at its first grid page and is read anew from the database.
			mCurrentFolder = item.getFolderPath();
			mIsRootFolder = false;
			mShelfViewPager.setCurrentItem(0);
			refreshShelf(true);
		}
		else
		{
			mBookStore.touchItem(item.path, item.bookId, false);
			mSelectionManager.listener.setItemState(item, -1);
			// The reader gets the book's path under "absolutePath".
			startActivity(new Intent(this, TextViewerActivity.class).putExtra("absolutePath", item.path));
		}
	}

	void goUpFolder()
	{
		int slash = mCurrentFolder.lastIndexOf('/');
		// Goes up only when a '/' follows the first character: "x/y" becomes "x". The root flag is
		// set again by comparing with the root folder.
		if (slash > 0)
		{
			mCurrentFolder = mCurrentFolder.substring(0, slash);
			mIsRootFolder = BookShelfItems.ROOT_FOLDER.equals(mCurrentFolder);
			refreshShelf(true);
		}
	}

	/** Moves a book into the folder (run off the main thread by AddBooksTask). */
	void setBookTitle(BookItem item, String targetPath)
	{
		BookFileWriter.moveItemTo(item, targetPath, mBookStore);
	}

	/** Puts the shelf in edit mode (or keeps it there) with what is selected; reload reads it anew. */
	void updateEditMode(boolean reload)
	{
		mEditMode = true;
		mListView.setEditState(true);
		mListView.refreshEditState();
		refreshShelf(reload);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back leaves edit mode, the search or a folder as the title's back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK && (mEditMode || mIsSearching || !mIsRootFolder))
		{
			// performClick runs the title back button's own listener, so both ways out behave the
			// same.
			findViewById(R.id.shelf_back).performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean isEditMode()
	{
		return mEditMode;
	}

	void exitEditMode()
	{
		mEditMode = false;
		// Leaving edit mode drops the selection.
		mSelectedItems.clear();
		mListView.setEditState(false);
		mListView.refreshEditState();
		hideEditMainView();
		refreshShelf(false);
	}

	void refreshEditViews()
	{
		updateEditButtons();
		updateLabelTop();
	}

	void updateEditPanel()
	{
		updateBottomPanel();
	}

	/** In edit mode the edit bar stands where the tab bar was, and the side menu stays shut. */
	void updateBottomPanel()
	{
		findViewById(R.id.shelf_edit_bar).setVisibility(mEditMode ? View.VISIBLE : View.GONE);
		setParentTabBar(!mEditMode);
		// When the parent is the main screen activity, its side menu's sliding is turned off
		// during edit mode.
		if (getParent() instanceof Changdu)
		{
			((Changdu) getParent()).setSlidingEnable(!mEditMode);
		}
	}

	void updateBottomPanelVisibility()
	{
		updateBottomPanel();
	}

	void setParentTabBar(boolean show)
	{
		Changdu.setTabVisibility(this, show ? View.VISIBLE : View.GONE);
	}

	/** The edit bar tells how many are selected; "select all" turns to "unselect all" when all are. */
	void updateEditButtons()
	{
		((TextView) findViewById(R.id.shelf_delete_btn)).setText(getString(R.string.shelf_delete_count, mSelectedItems.size()));
		// Rename works only on exactly one selected item that is not a download still coming.
		findViewById(R.id.shelf_rename_btn).setEnabled(mSelectedItems.size() == 1 && !mSelectedItems.get(0).isPlaceholder());
		findViewById(R.id.shelf_delete_btn).setEnabled(!mSelectedItems.isEmpty());
		findViewById(R.id.mov_book_text).setEnabled(!mSelectedItems.isEmpty());
		TextView selectAll = (TextView) findViewById(R.id.sel_tex);
		// When every visible item is selected the button offers to unselect all; an empty shelf
		// never counts as all selected.
		if (!mVisibleBookItems.isEmpty() && mSelectedItems.size() == mVisibleBookItems.size())
		{
			selectAll.setText(R.string.shelf_unselect_all);
			selectAll.setOnClickListener(new SelectAllClickListener(this));
		}
		else
		{
			selectAll.setText(R.string.nuselect_all);
			selectAll.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mSelectedItems.clear();
					// Select all takes every visible item, which is the search results while a
					// search is shown.
					mSelectedItems.addAll(mVisibleBookItems);
					refreshShelf(false);
				}
			});
		}
	}

	void hideEditMainView()
	{
		findViewById(R.id.shelf_edit_main_view).setVisibility(View.GONE);
	}

	private void confirmDelete()
	{
		// A copy, so later changes to the selection do not change what this dialog deletes.
		final ArrayList<BookItem> books = new ArrayList<BookItem>(mSelectedItems);
		View content = LayoutInflater.from(dialogHost()).inflate(R.layout.shelf_delete_dialog, null);
		// The choice to delete the source starts unticked each time the dialog opens.
		mDeleteResource = false;
		mDeleteCheckBox = content.findViewById(R.id.delete_source);
		mDeleteCheckBox.setBackgroundResource(R.drawable.checkbox_2_unsel);
		mDeleteCheckBox.setOnClickListener(new CheckboxClickListener(this));
		new AlertDialog.Builder(dialogHost()).setTitle(getString(R.string.shelf_delete_confirm, books.size())).setView(content)
				.setPositiveButton(R.string.shelf_delete, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// one book goes at once; several, or books still coming, in the background
						if (books.size() == 1 && books.get(0).isBook())
						{
							new DeleteConfirmListener(BookShelfActivity.this, books.get(0)).onClick(dialog, which);
							exitEditMode();
						}
						else
						{
							new ShelfDownloadTask(BookShelfActivity.this, books).execute();
						}
					}
				}).setNegativeButton(R.string.shelf_cancel, null).show();
	}

	/** Dialogs of a tab child open on the main screen's window. */
	private Activity dialogHost()
	{
		return getParent() != null ? getParent() : this;
	}

	/** Lets the user pick a folder of the shelf shown (or a new one) for the selected books. */
	private void chooseFolder()
	{
		final ArrayList<BookItem> folders = new ArrayList<BookItem>();
		ArrayList<String> names = new ArrayList<String>();
		for (BookItem item : mBookItems)
		{
			// Folders that are themselves selected are not offered as targets, so a folder is
			// never moved into itself.
			if (item.isFolder() && !mSelectedItems.contains(item))
			{
				folders.add(item);
				names.add(item.name);
			}
		}
		// The last entry, after all the folders, makes a new folder; any index at or past the
		// folder count picks it.
		names.add(getString(R.string.shelf_new_folder));
		new AlertDialog.Builder(dialogHost()).setTitle(R.string.shelf_move_to)
				.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String target = which < folders.size() ? folders.get(which).getFolderPath() : createFolder();
						mIsOperating = true;
						new AddBooksTask(BookShelfActivity.this, target).execute();
					}
				}).show();
	}

	/** Makes a folder with a free default name in the folder shown; returns its folder path. */
	private String createFolder()
	{
		String name = getString(R.string.pad_create_folder);
		// Tries the plain name, then the name with 1, 2 and so on, until no row in the current
		// folder has that path.
		for (int count = 1; mBookStore.hasPath("/" + mCurrentFolder + "/" + name); count++)
		{
			name = getString(R.string.pad_create_folder) + count;
		}
		return mBookStore.createItem("/" + mCurrentFolder + "/" + name, name, mCurrentFolder).getFolderPath();
	}

	/** Shows the search bar's search button instead of the sort buttons, ready for typing. */
	void focusToSearch(View header)
	{
		showLabelButtonsPanel(header, false);
		mSearchPanelShown = false;
		mListView.showHeader();
	}

	void showLabelButtonsPanel(View header, boolean show)
	{
		header.findViewById(R.id.label_panel).setVisibility(show ? View.VISIBLE : View.GONE);
		header.findViewById(R.id.search_panel).setVisibility(show ? View.GONE : View.VISIBLE);
	}

	boolean isSearchPanelVisible()
	{
		return mListHeaderView.findViewById(R.id.search_panel).getVisibility() == View.VISIBLE;
	}

	/** Closes the search bar (and, when no search is shown, puts it out of sight). */
	void hideSearchPanel()
	{
		showLabelButtonsPanel(mListHeaderView, true);
		mSearchPanelShown = true;
		if (!mIsSearching)
		{
			mListView.restoreHeader();
		}
	}

	/** Takes the focus off the search box. */
	void requestFocusHide()
	{
		mListHeaderView.findViewById(R.id.search_text).clearFocus();
		DisplayUtil.hideSoftInput(mListHeaderView);
	}

	/** Whether the shelf is pulled below its place, the search bar showing above it. */
	boolean isTitleBarBelow(int location)
	{
		// A scroll offset below the given location means the shelf is pulled down past it.
		return mListView.getScrollOffset() < location;
	}

	/** The layout has been laid out: the grid takes as many rows as fit. */
	void exeChange(int delayMs)
	{
		// One grid row for every 150 dp of shelf height, and at least one. Example: a 700 px shelf
		// at density 2, with 300 px a row, gets 2 rows.
		final int rows = Math.max(1, mListView.getHeight() / DisplayUtil.dipToPx(150));
		// Only a change in the row count schedules a refresh, after the delay given, so repeated
		// layouts do not rebuild the grid.
		if (rows != rowCount)
		{
			rowCount = rows;
			mMainHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					refreshShelf(false);
				}
			}, delayMs);
		}
	}

	int getCurrentPageStart()
	{
		return mShelfViewPager.getCurrentItem() * editCallbacks.getItemsPerPage();
	}

	/** Whether the items fill more than the given number of pages. */
	boolean hasMorePages(int itemCount, int pages)
	{
		// Example: 13 items at 6 a page are more than 2 pages (12), so this returns true.
		return itemCount > pages * editCallbacks.getItemsPerPage();
	}

	void setCurrentPageSafe(int page)
	{
		// Clamped to the pages there are; with no pages the count minus one is -1, and the result
		// is still page 0.
		mShelfViewPager.setCurrentItem(Math.max(0, Math.min(page, mShelfPagerAdapter.getCount() - 1)));
	}

	/** Makes the grid pages anew. */
	void resetTableAdapter()
	{
		mShelfPagerAdapter.pages.clear();
		mShelfViewPager.setSource(mShelfPagerAdapter);
	}

	void updateTableRow(View row, int position, boolean refresh)
	{
		// A row holds COLUMNS cells, so the position modulo COLUMNS picks the cell: position 7 is
		// the second cell of its row.
		bindCell(((ViewGroup) row).getChildAt(position % COLUMNS), position);
	}

	/** A folder shows the folder cover; a book the default one until its own cover is loaded. */
	private void bindCover(BookShelfImageView cover, BookItem item, int position)
	{
		// The tag holds the item and its position, and the click and rename code read the item
		// back from it.
		cover.setTag(new ShelfItemHolder(item, position));
		if (item.isFolder())
		{
			cover.showFolderCover(true);
		}
		else
		{
			cover.showDefaultCover();
			if (item.isBook())
			{
				// A book's own cover loads on the shared executor, away from the main thread.
				TaskManager.getInstance().getExecutor().submit(new BookCoverLoadTask(this, item, mCurrentFolder, cover));
			}
		}
	}

	private void bindCell(View cell, int position)
	{
		BookItem item = mVisibleBookItems.get(position);
		BookShelfImageView cover = (BookShelfImageView) cell.findViewById(R.id.shelf_cover);
		bindCover(cover, item, position);
		cover.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onShelfItemClick((BookShelfImageView) v, mDownloadList == null ? 0 : mDownloadList.size());
			}
		});
		cover.setOnLongClickListener(new ShelfLongClickListener(this, item));
		((TextView) cell.findViewById(R.id.shelf_name)).setText(ShelfSelectionManager.getDisplayTitle(item));
		ImageView mark = (ImageView) cell.findViewById(R.id.shelf_delete);
		mark.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
		// In edit mode every cell shows a mark, filled for the selected items.
		mark.setImageResource(mSelectedItems.contains(item) ? R.drawable.btn_book_select_sel : R.drawable.btn_book_select_unsel);
	}

	/** The header's advert carousel, the advert panel and the panel of recommended books. */
	private void initAdverts()
	{
		mAdvertIndicator = (AdvertIndicator) mListHeaderView.findViewById(R.id.advert_indicator);
		mListHeaderView.findViewById(R.id.advert_close).setOnClickListener(new AdvertCloseListener(this));
		advertFlipper = (AdapterViewFlipper) mListHeaderView.findViewById(R.id.advert_flipper);
		mAdvertAdapter = new BaseAdapter()
		{
			@Override
			public int getCount()
			{
				return mAdvertItems.size();
			}

			@Override
			public Object getItem(int position)
			{
				return mAdvertItems.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent)
			{
				// A recycled view is reused instead of a new one being made.
				TextView title = view != null ? (TextView) view : new TextView(BookShelfActivity.this);
				title.setGravity(android.view.Gravity.CENTER);
				title.setText(mAdvertItems.get(position).title);
				// The indicator follows the advert whose view was built last.
				mAdvertIndicator.setCurrent(position);
				return title;
			}
		};
		advertFlipper.setAdapter(mAdvertAdapter);
		findViewById(R.id.ad_close).setOnClickListener(new AdCloseListener(this));
		findViewById(R.id.ad_cancel).setOnClickListener(new AdHideListener(this));
		findViewById(R.id.ad_panel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadRecommendedBooks();
			}
		});
		findViewById(R.id.add_to_shelf).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!mSelectedAdBooks.isEmpty())
				{
					new SaveBooksTask(BookShelfActivity.this).execute();
				}
			}
		});
	}

	/** Asks the server for the header's adverts (40025) and the shelf's advert (3009). */
	private void loadAdverts()
	{
		new DataPullRequest().pullNdData(DataPullRequest.LoadSource.ACT, 40025, new NetWriter().url(40025),
				ProtocolData.Response_40025.class, null, null, new AdvertPullListener(this), false);
		new DataPullRequest().pullNdData(DataPullRequest.LoadSource.ACT, 3009, new NetWriter().url(3009),
				ProtocolData.Response_3009.class, null, null, new AdLoadListener(this), false);
	}

	/** The header's adverts take turns, the indicator telling which is shown. */
	void startAdvertScroll()
	{
		mListView.refreshHeaderHeight();
		if (mAdvertItems.size() > 1)
		{
			// With more than one advert they change every 5 seconds; a single advert stands still.
			advertFlipper.setFlipInterval(5000);
			advertFlipper.startFlipping();
		}
		else
		{
			advertFlipper.stopFlipping();
		}
	}

	/** The advert the shelf shows: the first of the answer's; null when there is none. */
	ProtocolData.Response_3009_Item getAdItem(ProtocolData.Response_3009 response)
	{
		// Only a result state of 10000 with at least one item gives an advert.
		return response != null && response.resultState == 10000 && response.items != null && !response.items.isEmpty()
				? response.items.get(0) : null;
	}

	/** Shows the advert panel with its text, its picture following when it is fetched. */
	void showAd(ProtocolData.Response_3009_Item item)
	{
		if (item == null)
		{
			return;
		}
		// The main screen's sign-in button waits until every advert pushed has been shown once.
		SharedPreferences shown = getSharedPreferences("ad_push_id", MODE_PRIVATE);
		// Ids build up as one string, each followed by a comma, and an advert shown again is added
		// again.
		shown.edit().putString("push_id", shown.getString("push_id", "") + item.id + ",").commit();
		((TextView) findViewById(R.id.ad_text)).setText(item.title);
		if (item.imgUrl != null)
		{
			String url = UrlProcessor.process(item.imgUrl);
			// The address as the view's tag ties the view to this advert, so showAdImage ignores a
			// picture that arrives for an older one.
			findViewById(R.id.ad_image).setTag(url);
			DrawableLib.getInstance().loadDrawable(null, url, 0, new CoverPulledListener(this));
		}
		findViewById(R.id.ad_panel).setVisibility(View.VISIBLE);
	}

	/** An advert picture has come: it goes where its address is awaited. */
	void showAdImage(Bitmap image, String url)
	{
		ImageView view = (ImageView) findViewById(R.id.ad_image);
		if (image != null && url != null && url.equals(view.getTag()))
		{
			view.setImageBitmap(image);
		}
	}

	/** Asks the server for the recommended books (8002) and lists them to pick from. */
	private void loadRecommendedBooks()
	{
		new DataPullRequest().pullNdData(DataPullRequest.LoadSource.ACT, 8002, new NetWriter().url(8002),
				ProtocolData.Response_8002.class, null, null, new LoadCallback<ProtocolData.Response_8002>()
				{
					@Override
					public void onPulled(int requestCode, ProtocolData.Response_8002 data, DataPullRequest.CacheEntry entry)
					{
						if (data.resultState == 10000 && data.books != null)
						{
							showRecommendedBooks(data.books);
						}
						else
						{
							ToastUtils.show(R.string.network_request_error);
						}
					}

					@Override
					public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry)
					{
						ToastUtils.show(R.string.network_request_error);
					}
				}, false);
	}

	/** The panel of recommended books covers the shelf and the tab bar; a tap picks a book. */
	private void showRecommendedBooks(List<ProtocolData.Response_8002_Book> books)
	{
		// Picks from an earlier list are cleared, and the add button returns to its plain look.
		mSelectedAdBooks.clear();
		findViewById(R.id.add_to_shelf).setBackgroundResource(R.drawable.add_to_bookshelf);
		ViewGroup list = (ViewGroup) findViewById(R.id.ad_book_list);
		list.removeAllViews();
		for (ProtocolData.Response_8002_Book book : books)
		{
			View row = getLayoutInflater().inflate(R.layout.shelf_ad_book_item, list, false);
			ImageView select = (ImageView) row.findViewById(R.id.ad_book_select);
			select.setOnClickListener(new BookSelectListener(this, book));
			row.setOnClickListener(new BookSelectWithIconListener(this, book, select));
			((TextView) row.findViewById(R.id.ad_book_name)).setText(book.bookName);
			list.addView(row);
		}
		findViewById(R.id.shelf_ad_view).setVisibility(View.VISIBLE);
		// The tab bar is hidden while the panel covers the screen.
		setParentTabBar(false);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Only the dialog with id 3100, the confirmation to clear the shelf, is built here.
		if (id != 3100)
		{
			return super.onCreateDialog(id);
		}
		return new AlertDialog.Builder(dialogHost()).setTitle(R.string.shelf_clear).setMessage(R.string.shelf_clear_confirm)
				.setPositiveButton(R.string.shelf_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						new DownloadUnreadTask(BookShelfActivity.this).execute();
					}
				}).setNegativeButton(R.string.shelf_cancel, null).create();
	}

	/** Asks a new name for the one selected book or folder. */
	private void chooseName()
	{
		final BookItem item = mSelectedItems.get(0);
		final EditText name = new EditText(dialogHost());
		name.setSingleLine(true);
		name.setText(ShelfSelectionManager.getDisplayTitle(item));
		// Tagged the way a cover is, with position -1, so renameBook can read the item back from
		// it.
		name.setTag(new ShelfItemHolder(item, -1));
		new AlertDialog.Builder(dialogHost()).setTitle(R.string.shelf_rename).setView(name)
				.setPositiveButton(R.string.shelf_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mSelectionManager.listener.handleViewAction(name, name.getText().toString().trim());
					}
				}).setNegativeButton(R.string.shelf_cancel, null)
				.setNeutralButton(R.string.shelf_change_cover, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						startActivityForResult(new Intent(BookShelfActivity.this, FileImageBrowser.class)
								.putExtra("curBookShelfItem", item), REQUEST_COVER);
					}
				}).show();
	}

	/** The cover picker's answer: the book keeps the picture picked as its cover. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_COVER && resultCode == RESULT_OK && data != null)
		{
			BookItem item = (BookItem) data.getSerializableExtra("newItem");
			// The picture the picker chose becomes the book's custom cover, which is stored and
			// then shown on reload.
			item.customCover = item.coverPath;
			mBookStore.updateCustomCover(item);
			refreshShelf(true);
		}
	}

	/**
	 * Gives the item the view stands for a new name (a book keeps its extension); refused for an
	 * empty name or one its folder already holds. The item is shown anew shortly after.
	 */
	boolean renameBook(View view, String name)
	{
		BookItem item = ((ShelfItemHolder) view.getTag()).getBookItem();
		String oldPath = item.path;
		// A book keeps whatever follows its display title in its file name. If "Tale.txt" shows as
		// "Tale", renaming it "Saga" gives "Saga.txt".
		String fileName = item.isFolder() ? name : name + item.name.substring(ShelfSelectionManager.getDisplayTitle(item).length());
		// An empty or unchanged name is refused without a message.
		if (TextUtils.isEmpty(name) || fileName.equals(item.name))
		{
			return false;
		}
		// First the database is checked for the same name in the folder; for a book, the file
		// system has to agree as well.
		if (mBookStore.hasNamedFileInClass(item.bookClass, fileName))
		{
			ToastUtils.show(R.string.shelf_rename_same_name);
			return false;
		}
		if (item.isFolder())
		{
			String oldFolder = item.getFolderPath();
			item.name = fileName;
			// A folder's path follows its new name, and renameClass takes its contents along.
			item.path = "/" + item.getFolderPath();
			mBookStore.renameClass(oldFolder, item.getFolderPath());
		}
		else
		{
			File dest = new File(item.getFile().getParentFile(), fileName);
			// An existing target file or a failed rename leaves the book as it was and shows the
			// same-name message.
			if (dest.exists() || !item.getFile().renameTo(dest))
			{
				ToastUtils.show(R.string.shelf_rename_same_name);
				return false;
			}
			item.name = fileName;
			item.path = dest.getAbsolutePath();
		}
		item.fileName = fileName;
		// The row is found by the old path, because the path has just changed.
		mBookStore.saveItemAtPath(oldPath, item);
		mSelectionManager.listener.scheduleRefresh(item.path);
		return true;
	}

	/** The grid: pages of rows of covers. */
	class ShelfPagerAdapter implements BookShelfViewPagerWrapper.PageSource
	{
		final ArrayList<BookShelfTableLayout> pages = new ArrayList<BookShelfTableLayout>();

		int getRowCount()
		{
			return rowCount;
		}

		int getColumnCount()
		{
			return COLUMNS;
		}

		@Override
		public int getCount()
		{
			int perPage = getRowCount() * getColumnCount();
			// Ceiling division: 7 items at 6 a page give 2 pages, and no items give 0.
			return (mVisibleBookItems.size() + perPage - 1) / perPage;
		}

		View getCurrentView()
		{
			return mShelfViewPager.getChildCount() > 0 ? mShelfViewPager.getChildAt(0) : null;
		}

		@Override
		public View getPageView(int position)
		{
			// The page cache grows up to the position asked, and pages are built only when they
			// are first shown.
			while (pages.size() <= position)
			{
				pages.add(null);
			}
			if (pages.get(position) == null)
			{
				pages.set(position, makePage(position));
			}
			return pages.get(position);
		}

		private BookShelfTableLayout makePage(int page)
		{
			BookShelfTableLayout table = new BookShelfTableLayout(BookShelfActivity.this, page);
			table.setStretchAllColumns(true);
			table.setDragHelper(mDragHelper);
			table.setSearchCallback(tableSearchListener);
			int perPage = getRowCount() * getColumnCount();
			LayoutInflater inflater = getLayoutInflater();
			for (int r = 0; r < getRowCount(); r++)
			{
				TableRow row = new TableRow(BookShelfActivity.this);
				for (int c = 0; c < COLUMNS; c++)
				{
					// Example: with 2 rows, page 1, row 0, column 2 is position 1*6+0+2 = 8.
					int position = page * perPage + r * COLUMNS + c;
					View cell = inflater.inflate(R.layout.shelf_grid_item, row, false);
					if (position < mVisibleBookItems.size())
					{
						bindCell(cell, position);
					}
					else
					{
						// Cells past the last item keep their place but are invisible, so the
						// grid's columns do not shift.
						cell.setVisibility(View.INVISIBLE);
					}
					row.addView(cell);
				}
				table.addView(row);
			}
			return table;
		}

		@Override
		public void onPageSelected(int position)
		{
			// Turning a page closes any open edit view and lets the search listener react before
			// the page is remembered.
			editViewHideListener.hideEditIfVisible();
			tableSearchListener.onPageSelected(position);
			mLastPage = position;
		}
	}

	/** The list: one row a book or folder. */
	class ShelfListAdapter extends BaseAdapter
	{
		/** A row's views. */
		class ListItemHolder
		{
			BookShelfImageView cover;
			TextView name;
			ImageView mark;
		}

		@Override
		public int getCount()
		{
			return mVisibleBookItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mVisibleBookItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			ListItemHolder holder;
			if (view == null)
			{
				view = getLayoutInflater().inflate(R.layout.shelf_list_item, parent, false);
				holder = new ListItemHolder();
				holder.cover = (BookShelfImageView) view.findViewById(R.id.shelf_cover);
				holder.name = (TextView) view.findViewById(R.id.shelf_name);
				holder.mark = (ImageView) view.findViewById(R.id.shelf_delete);
				view.setTag(holder);
			}
			// A recycled row keeps its holder, so the views are looked up only once per row.
			holder = (ListItemHolder) view.getTag();
			BookItem item = mVisibleBookItems.get(position);
			bindCover(holder.cover, item, position);
			holder.name.setText(ShelfSelectionManager.getDisplayTitle(item));
			holder.mark.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
			holder.mark.setImageResource(mSelectedItems.contains(item) ? R.drawable.btn_book_select_sel : R.drawable.btn_book_select_unsel);
			return view;
		}
	}
}
