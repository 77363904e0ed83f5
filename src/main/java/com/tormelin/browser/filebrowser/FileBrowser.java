/*
 * Runs the local-file screen of the reader: one tab lists smart-scan results through a grouped
 * adapter, the other browses the device folder tree, and a search panel looks for files by
 * keyword, type and size. Opening a folder cancels any running task and starts a directory scan or
 * a search task held in mScanTask; results come back through populateList, which rebuilds the
 * shared entry lists, and refreshList, which binds them to the list. mCurrentDir, mLastFile,
 * mSearchMode and mBusy are shared by the navigation methods, and back handling leaves search or
 * sort mode before walking up folders. The last opened folder is saved in preferences and restored
 * on the next launch.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelfdb.BookShelfDbHelper;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.browser.iconifiedText.FileAdapter;
import com.tormelin.browser.iconifiedText.FileEntry;
import com.tormelin.browser.sort.ItemComparator;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.common.ServiceBindHelper;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.view.PinnedHeaderListView;
import com.tormelin.common.view.TabGroup;
import com.tormelin.common.widget.dialog.CommonDialog;
import com.tormelin.download.DownloadClient;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadServiceCallback;
import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class FileBrowser extends BaseActivity {
	public static final String KEY_PATH = "Path";
	/**
	 * Folder name constants that end in a slash so they can be appended straight to a base path.
	 */
	public static final String DOWNLOAD_DIR = "download/";
	public static final String TEMP_DIR = "temp/";
	public static final String SKIN_DIR = "skin/";

	/**
	 * Tab indices follow the order the tabs are passed to setTabs in onCreate: smart import first
	 * (0), phone folders second (1).
	 */
	public static final int TAB_SMART = 0;
	public static final int TAB_PHONE = 1;
	public static final int TAB_PHONE_INDEX = 1;
	public static final int TAB_SMART_INDEX = 0;
	public static final int TAB_COUNT = 2;

	/**
	 * Dialog ids for showDialog and onCreateDialog, spaced ten apart so they stay distinct.
	 */
	private static final int DIALOG_IMPORT = 6030;
	private static final int DIALOG_DELETE = DIALOG_IMPORT + 10;
	private static final int DIALOG_FILE_TYPE = DIALOG_IMPORT + 20;
	private static final int DIALOG_FILE_SIZE = DIALOG_IMPORT + 30;
	private static final int DIALOG_SORT = DIALOG_IMPORT + 40;

	/**
	 * What codes the handler receives; onResume sends MSG_REFRESH_LIST when the screen is not in
	 * search mode.
	 */
	private static final int MSG_REFRESH_LIST = 7030;
	private static final int MSG_SEARCH_DONE = 7040;
	private static final int MSG_SEARCH_FAILED = 7050;

	// 默认书籍搜索目录
	public static String DEFAULT_DIR = PathUtils.basePath + "/YouthReading/";

	public static final String SD_ROOT_PATH = PathUtils.getRootPath();
	/**
	 * Keeps the path up to, but not including, the second slash, for example "/storage/emulated/0"
	 * gives "/storage"; isAtRoot compares the current folder with this prefix.
	 */
	private static final String ROOT_PREFIX = SD_ROOT_PATH.substring(0,
			SD_ROOT_PATH.indexOf("/", 1));

	/**
	 * Entry lists rebuilt by each populateList call: mGroupDay holds folder entries, mGroupWeek
	 * file entries, and mItems the merged list the phone-tab adapter shows.
	 */
	private ArrayList<ArrayList<FileEntry>> mGroups = new ArrayList<ArrayList<FileEntry>>();
	private ArrayList<FileEntry> mGroupDay = new ArrayList<FileEntry>();
	private ArrayList<FileEntry> mGroupWeek = new ArrayList<FileEntry>();
	ArrayList<FileEntry> mItems = new ArrayList<FileEntry>();
	/**
	 * Folder or file to return to: the previous folder when a folder is opened, the opened book
	 * file, or the folder a search started from.
	 */
	private File mLastFile = null;
	/**
	 * Row index last opened or selected; onResume scrolls back to it.
	 */
	private int mLastPosition = -1;
	/**
	 * Passed to the text viewer as "fileList" in onActivityResult.
	 */
	private ArrayList<String> mSelectedPaths = new ArrayList<String>();

	/** 是否正繁忙 */
	boolean mBusy = false;
	private boolean mNoBack = false;
	int mFileTypeIndex = 0;
	int mFileSizeIndex = 0;
	String mKeyword = "";
	/** 是否在搜索 */
	boolean mSearchMode = false;

	private Activity mActivity = this;
	File mCurrentDir;
	BrowserHelper mHelper;
	private boolean mDownloadBound;
	private DownloadServiceCallback mDownloadConnection;

	/** 当前文件夹下的内容 */
	FileAdapter mFileAdapter;
	com.tormelin.browser.iconifiedText.FileGroupAdapter mSmartAdapter;
	DownloadClient mDownloadCallback = null;
	File[] mSearchResults = null;


	/**
	 * Whichever directory scan or search task is running; openFile and onDestroy cancel it before
	 * anything new starts.
	 */
	AsyncTask mScanTask;

	String[] mFileTypeNames = null;
	String[] mFileSizeNames = null;

	ItemComparator<Object> mSortHelper = null;

	private Animation mShowJumpAnim = null;
	private Animation mHideJumpAnim = null;
	private Animation mSlideInAnim = null;
	private Animation mSlideOutAnim = null;


	boolean mSortShowing = false;
	boolean mSmartSearch = false;
	SearchTask mSearchTask;
	int mSearchIndex = 0;

	private View mSearchPanel = null; // 搜索面板
	View mResultPanel = null; // 搜索结果面板
	private View mSearchingPanel = null; // 搜索中的面板
	private View mSearchingContent = null; // 搜索中的内容，显示文案和进度条
	private Button mSmartSearchButton = null;

	private Button mCancelButton = null;
	private Button mSelectAllButton = null;
	private Button mDeleteButton = null;
	private Button mImportAllButton = null;

	EditText mSearchEdit = null;
	private TextView mNameLabel = null;
	private TextView mLeftText = null;
	private TextView mRightText = null;
	private TextView mRightView = null;
	ListView mListView = null;
	private TextView mBackView = null;
	TextView mFileTypeView = null;
	TextView mFileSizeView = null;
	TextView mSearchingMessage = null;
	TextView mResultMessage = null;
	ProgressBar mProgressBar = null;

	private View mProgressView = null;

	private final int mPhoneTab;
	private final int mSmartTab;
	int mTab = -1;

	TabGroup mTabGroup;
	private View mPhoneView;
	private View mSmartView;
	private PinnedHeaderListView mSmartListView;
	private View mSmartProgressView;
	private BookShelfDbHelper mDbHelper = CacheFactory.getBookShelfDbHelper();
	private HashSet<String> mBookshelfPaths = null;

	// smart scan
	private Button mSmartSelectAllButton = null;
	private Button mSmartDeleteButton = null;
	private Button mSmartImportButton = null;

	/**
	 * All three methods lock the activity, so a thread calling getBookshelfs sees the set assigned
	 * last by loadBookshelfPaths.
	 */
	public synchronized void loadBookshelfPaths() {
		mBookshelfPaths = mDbHelper.getVisiblePaths();
	}

	public synchronized void removeBookshelfItems(ArrayList<String> paths) {
		mDbHelper.deleteItemsByPath(paths);
	}

	public synchronized HashSet<String> getBookshelfs() {
		return mBookshelfPaths;
	}

	// 页签切换
	private TabGroup.OnTabChangeListener mTabChangeListener = new FileBrowserTabChangeListener(this);

	/**
	 * Posts a refresh for the given row to the UI thread, so code running on a background thread
	 * can call it.
	 */
	public void updateOnUiThread(int position) {		
		((BaseActivity) mContext).runOnUiThread(new FileBrowserUpdateRunnable(this,position));
	}

	// item click listener
	PinnedHeaderListView.OnPinnedItemClickListener mSmartItemClickListener = new SmartItemClickListener(this);

	// item long click
	PinnedHeaderListView.OnPinnedItemLongClickListener mSmartItemLongClickListener = new SmartItemLongClickListener(this);

	private AdapterView.OnItemClickListener mItemClickListener = new FileItemClickListener(this);

	AdapterView.OnItemLongClickListener mItemLongClickListener = new FileItemLongClickListener(this);

	Handler mHandler = new FileBrowserHandler(this);

	private DialogInterface.OnClickListener mDialogClickListener = new FileBrowserDialogClickListener(this);

	/**
	 * Fixes which index counts as the phone tab and which as the smart tab.
	 */
	public FileBrowser() {
		mPhoneTab = TAB_PHONE;
		mSmartTab = TAB_SMART;
	}

	private View.OnClickListener mClickListener = new FileBrowserClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.ListScrollBar);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.lib_layout);
		mHelper = BrowserHelper.create(this);

		// Launch path takes priority: the "Path" extra is used only when it names something that
		// exists; "noBack" makes goBack finish instead of walking up.
		if (getIntent().getExtras() != null) {
			mNoBack = getIntent().getExtras().getBoolean("noBack");
			String path = getIntent().getStringExtra(KEY_PATH);
			if (!TextUtils.isEmpty(path)) {
				File pathFile = new File(path);
				if (pathFile.exists()) {
					mCurrentDir = pathFile;
				}
			}
		}

		// Without a usable extra the base path is the storage root; when that root is the book
		// folder, the folder saved by onDestroy or openFile as "last_accessPath" is used instead,
		// if it still exists.
		if (mCurrentDir == null) {
			String path = PathUtils.getRootPath();

			if(path.equals(PathUtils.sdRoot + PathUtils.getBookDir())){
				String lastPath = getSharedPreferences("setting", 0).getString(
						"last_accessPath", null);
				if (lastPath != null && new File(lastPath).exists()) {
					path = lastPath;
				}
				System.gc();
			}
			mCurrentDir = new File(path);
		}

		mPhoneView = findViewById(R.id.phone);
		mSmartView = findViewById(R.id.smart);

		mNameLabel = (TextView) findViewById(R.id.name_label);

		// List search result panel
		mResultPanel = findViewById(R.id.result_panel);
		mLeftText = (TextView) findViewById(R.id.left_text);
		mRightText = (TextView) findViewById(R.id.right_text);
		mNameLabel.setText(R.string.local_directory_title);

		mProgressView = findViewById(R.id.progress);
		// 列表
		mListView = (ListView) findViewById(R.id.list);
		mListView.setFastScrollEnabled(true);
		mListView.setSelection(0);
		mListView.setDivider(getResources().getDrawable(
				R.color.common_background));
		mListView.setDividerHeight(0);
		mListView.setFadingEdgeLength(0);
		mListView.setCacheColorHint(0);
		mListView.setFooterDividersEnabled(true);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnItemLongClickListener(mItemLongClickListener);

		// The back button
		mBackView = (TextView) findViewById(R.id.common_back);
		mBackView.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		mBackView.setText("");
		mRightView = (TextView) findViewById(R.id.right_view);
		// The import image is set inside a try so a failure to load it does not stop the screen
		// from being built.
		try {
			mRightView
					.setBackgroundResource(R.drawable.shelf_import_book_selector);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mRightView.setVisibility(View.VISIBLE);
		mRightView.setText("");
		mRightView.setOnClickListener(mClickListener);
		mBackView.setOnClickListener(mClickListener);
		mRightText.setOnClickListener(mClickListener);
		mLeftText.setOnClickListener(mClickListener);

		// 全选批量操作
		mSelectAllButton = (Button) findViewById(R.id.btn_select_all);
		mDeleteButton = (Button) findViewById(R.id.btn_delete);
		mImportAllButton = (Button) findViewById(R.id.btn_import_all);
		mSelectAllButton.setOnClickListener(mClickListener);
		mDeleteButton.setOnClickListener(mClickListener);
		mImportAllButton.setOnClickListener(mClickListener);
		
		// smart scan
		mSmartSelectAllButton = (Button) findViewById(R.id.btn_select_all_smart);
		mSmartDeleteButton = (Button) findViewById(R.id.btn_delete_smart);
		mSmartImportButton = (Button) findViewById(R.id.btn_import_all_smart);
		
		mSmartSelectAllButton.setOnClickListener(mClickListener);
		mSmartDeleteButton.setOnClickListener(mClickListener);
		mSmartImportButton.setOnClickListener(mClickListener);
		mSmartListView = (PinnedHeaderListView) findViewById(R.id.list_smart);
		mSmartProgressView = findViewById(R.id.progress_smart);
		mSmartListView.setEmptyView(findViewById(R.id.smart_empty));
		mSmartAdapter = new com.tormelin.browser.iconifiedText.FileGroupAdapter(this);
		mSmartAdapter.setHeaderView(mSmartProgressView);
		mSmartAdapter.setButtons(mSmartSelectAllButton, mSmartDeleteButton,
				mSmartImportButton);
		mSmartListView.setAdapter(mSmartAdapter);
		mSmartListView.setOnItemClickListener(mSmartItemClickListener);
		mSmartListView.setOnItemLongClickListener(mSmartItemLongClickListener);
		mTabGroup = (TabGroup) findViewById(R.id.tabGroup);
		mTabGroup.setTabs(
				new TabGroup.Tab(ApplicationInit.appContext
						.getString(R.string.filebrowser_tab_smartimport)),
				new TabGroup.Tab(ApplicationInit.appContext
						.getString(R.string.filebrowser_tab_phonepath)));
		mTabGroup.setTabDividerResource(R.drawable.title_center_separator, 2);
		mTabGroup.setTabTitleColorStateListResource(R.color.title_text_selector);
		mTabGroup.setTabBackgroundResource(R.drawable.title_selector);
		mTabGroup.setTabPadding(0, 0, 0, 0);
		mTabGroup.setOnTabChangeListener(mTabChangeListener);
		// Opens on the smart import tab; tab changes reach mTabChangeListener.
		mTabGroup.setSelectedTabIndex(TAB_SMART);
	}

	/**
	 * Does nothing when the tab is already shown. Each switch to the smart tab starts the
	 * adapter's scan again; the phone tab just swaps which view is visible.
	 */
	void setTab(int tab) {
		if (mTab != tab) {
			mTab = tab;
			if (mTab == TAB_SMART) {
				mPhoneView.setVisibility(View.GONE);
				mSmartView.setVisibility(View.VISIBLE);
				mSmartAdapter.startScan();
			} else if (mTab == TAB_PHONE){
				mPhoneView.setVisibility(View.VISIBLE);
				mSmartView.setVisibility(View.GONE);

			}
		}
	}
	
	/**
	 * Reloads the shelf path set first, because both adapters' refreshed state is derived from it.
	 * The smart adapter is refreshed only while its isLoading reports true.
	 */
	public void refreshAll() {
		loadBookshelfPaths();
		if (mFileAdapter != null) {
			mFileAdapter.refreshState();
			mFileAdapter.notifyDataSetChanged();
		}
		
		if (mSmartAdapter != null && mSmartAdapter.isLoading()) {
			mSmartAdapter.refreshButtons();
			mSmartAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The listeners are attached again and the last row restored, so the row opened before
		// leaving stays visible on return.
		if (mLastFile != null) { // 条目选中效果要存在
			mListView.setSelection(mLastPosition);
			mListView.setOnItemClickListener(mItemClickListener);
			mListView.setOnItemLongClickListener(mItemLongClickListener);
		}

		if (!mSearchMode) {
			mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
		}
		if (mDbHelper != null) {
			refreshAll();
		}
		// 添加下载服务绑定
		mDownloadConnection = new FileBrowserDownloadCallback(this);
		mDownloadBound = ServiceBindHelper.getInstance().bindService(
				getApplicationContext(), DownloadManagerService.class, null,
				mDownloadConnection, Context.BIND_AUTO_CREATE, true);
		// When isFromBrowser is set, the screen closes right after the service is bound.
		if (isFromBrowser) {
			this.finish();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = true;
		// Normal dispatch unless the searching overlay is visible. Then a touch is passed on only
		// if it falls inside the cancel button's on-screen box, and every other touch is consumed
		// by returning true.
		if (!(mSearchingPanel != null && mSearchingPanel.getVisibility() == View.VISIBLE)) {
			ret = super.dispatchTouchEvent(ev);
		} else {
			// while searching, only touches on the cancel button are dispatched
			int[] lc = new int[2];
			mCancelButton.getLocationOnScreen(lc);
			if (ev.getX() >= lc[0]
					&& ev.getX() <= lc[0] + mCancelButton.getWidth()) {
				if (ev.getY() >= lc[1]
						&& ev.getY() <= lc[1] + mCancelButton.getHeight()) {
					ret = super.dispatchTouchEvent(ev);
				}
			}
		}
		return ret;
	}

	@Override
	public void onDestroy() {
		if (mScanTask != null) {
			mScanTask.cancel(true);
			mScanTask = null;
		}

		// 记录打开到的目录的路径
		if(PathUtils.getRootPath().equals(PathUtils.sdRoot + PathUtils.getBookDir())){
			String currentDir = mCurrentDir.getAbsolutePath();
			if (!currentDir.toLowerCase().startsWith((PathUtils.storageRoot + PathUtils.getTempDir()).toLowerCase())) {//如果根目录时是内置文件阅读中的目录相关的路径，则不记录
				this.getSharedPreferences("setting", 0).edit().putString("last_accessPath", currentDir).commit();
			}
		}
		if (mGroupWeek != null) {
			mGroupWeek.clear();
		}

		if (mGroupDay != null) {
			mGroupDay.clear();
		}

		// mItems and mGroups are set to null after clearing, so populateList cannot run on this
		// instance after destroy.
		if (mItems != null) {
			mItems.clear();
			mItems = null;
		}

		if (mGroups != null) {
			mGroups.clear();
			mGroups = null;
		}

		if (mSmartAdapter != null) {
			mSmartAdapter.stopScan();
		}
		mHelper = null;
		super.onDestroy();
	}

	/**
	 * In search mode the title shows the result count and either the chosen type name or the
	 * generic word "file" when index 0 is chosen; it reads mSearchResults, which must be set
	 * first. Otherwise it shows the current path and shows "up one level" only below the root
	 * prefix.
	 */
	final void updateTitle() {
		if (mSearchMode) {
			mRightText.setVisibility(View.GONE);
			int resultSize = mSearchResults.length;
			if (resultSize <= 0) {
				mLeftText.setText(getString(R.string.title_hint_result_none));
			} else {
				String type = "";
				if (mFileTypeIndex > 0) {
					type = mFileTypeNames[mFileTypeIndex];
				} else {
					type = getString(R.string.file);
				}

				if (AppConfig.convertText) {
					type = ApplicationInit.textConverter.convert(type);
				}

				mLeftText.setText(getString(R.string.title_hint_result,
						resultSize, type));
			}
		} else {
			try {
				String str = mCurrentDir.getAbsolutePath();
				if (AppConfig.convertText) {
					str = ApplicationInit.textConverter.convert(str);
				}
				mLeftText.setText(str);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (isAtRoot()) {
				mRightText.setVisibility(View.GONE);
			} else {
				mRightText.setVisibility(View.VISIBLE);
				mRightText.setText(R.string.menu_up_level);
			}
		}
	}

	/**
	 * Goto parent File level.
	 */
	final void goBack() {
		// Order of checks: a "noBack" launch always finishes, then search mode is left by
		// reopening mLastFile, then the folder tree is walked up until the root prefix or the file
		// system root, where the screen finishes.
		if (mNoBack) {
			this.finish();
		} else {
			if (mSearchMode) {
				// The search mode back, cancel search mode
				mSearchMode = false;
				openFile(mLastFile);
			} else {
				if (mCurrentDir.getParent() != null) {
					if (isAtRoot()) {
						FileBrowser.this.finish();
					} else {
						openFile(mCurrentDir.getParentFile());
					}
				} else {
					FileBrowser.this.finish();
				}
			}
		}
	}

	/**
	 * Cancels the running task first, so results of an older scan do not land after a newer
	 * request.
	 */
	void openFile(File file) {
		if (mScanTask != null) {
			mScanTask.cancel(true);
		}

		if (file == null || !file.exists()) {
			ToastUtils.show(R.string.file_not_exist);
		} else {
			final String name = file.getName().toLowerCase();

			// A folder becomes mLastFile's predecessor. Outside search mode it becomes the current
			// folder, the progress view shows and a directory scan starts; in search mode the
			// current folder stays and the search runs inside the chosen folder. mBusy is not
			// cleared on this path.
			if (file.isDirectory()) {
				mLastFile = mCurrentDir;
				mCurrentDir = mSearchMode ? mCurrentDir : file;

				if (mSearchMode) {
					mScanTask = new SearchTask(this,file).execute(file);
				} else {
					setLoading(false);
					mScanTask = new ScanDirectoryTask(this)
							.execute(file);
				}
			} else {
				// For a file, mLastFile becomes the file when it is a book file; for other files
				// it changes only outside search mode, so back from search still returns to the
				// search start.
				mHelper.openFile(file);
				if (BrowserHelper.isBookFile(name)) {
					mLastFile = file;
				} else {
					mLastFile = (mSearchMode) ? mLastFile : file;
				}

				// 记录打开到的目录的路径
			
				if(PathUtils.getRootPath().equals(PathUtils.sdRoot + PathUtils.getBookDir())){
					String currentDir = mCurrentDir.getAbsolutePath();
					if (!currentDir.toLowerCase().startsWith((PathUtils.storageRoot + PathUtils.getTempDir()).toLowerCase())) {//如果根目录时是内置文件阅读中的目录相关的路径，则不记录
						this.getSharedPreferences("setting", 0).edit()
									.putString("last_accessPath", currentDir).commit();
					}
				
				}
				// Only the file path clears the busy flag here.
				mBusy = false;
			}
		}
	}

	/**
	 * Passing true shows the list and hides the progress view; passing false does the opposite,
	 * which is how openFile shows progress before a scan.
	 */
	void setLoading(boolean loading) {
		mProgressView.setVisibility((loading ? View.GONE : View.VISIBLE));
		mListView.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	/**
	 * Clears all entry lists before refilling, so each call replaces the previous content. Search
	 * results are split locally because they can come from many folders, while a folder listing
	 * goes through BrowserHelper with the current folder. The return value is the row whose title
	 * matches the folder title, or the file title when there is no folder title, for refreshList
	 * to scroll to.
	 */
	int populateList(File[] files) {
		if (mSelectedPaths == null) {
			mSelectedPaths = new ArrayList<String>();
			mSelectedPaths.clear();
		}
		
		mGroupDay.clear();
		mGroupWeek.clear();
		mGroups.clear();
		mItems.clear();

		ArrayList<File> fileList = new ArrayList<File>();
		ArrayList<File> dirList = new ArrayList<File>();

		if (mSearchMode) {
			splitFiles(files, fileList, dirList);
		} else {
			BrowserHelper.splitFiles(mCurrentDir, files, fileList, dirList);
		}

		String dayTitle = BrowserHelper.buildDirEntries(dirList, mGroupDay,
				(File) mLastFile, true);
		String weekTitle = BrowserHelper.buildFileEntries(fileList, mGroupWeek,
				(File) mLastFile, true);

		BrowserHelper.mergeEntries(mItems, mGroupWeek, mGroupDay);
		bindItems(mItems);

		// With no folder title the file title is used; when both are empty the title is null.
		if (TextUtils.isEmpty(dayTitle)) {
			dayTitle = (!TextUtils.isEmpty(weekTitle)) ? weekTitle : null;
		}

		int position = BrowserHelper.findPosition(mItems, dayTitle);
		return position;
	}

	/**
	 * Each entry gets a link to this activity before it is shown.
	 */
	private void bindItems(ArrayList<FileEntry> items) {
		final int size = items.size();
		for (int i = 0; i < size; i++) {
			items.get(i).setBrowser(this);
		}
	}

	// Define the Dialog
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		CommonDialog.Builder alert;
		switch (dialogId) {
			case DIALOG_IMPORT :
				alert = new CommonDialog.Builder(this);
				alert.setTitle(R.string.file_lib_import)
					.setMessage(getResources().getString(R.string.file_lib_import_hit))
					.setNegativeButton(R.string.cancel, new ImportCancelListener(this))
					.setPositiveButton(R.string.common_btn_confirm, new ImportConfirmListener(this));
				dialog = alert.create();
				break;
			case DIALOG_DELETE :
				alert = new CommonDialog.Builder(this);
				alert
					.setTitle(R.string.delete_hint)
					.setMessage(getResources().getString(R.string.hint_deletebook))
					.setNegativeButton(R.string.cancel, new DeleteCancelListener(this))
					.setPositiveButton(R.string.common_btn_confirm, new DeleteConfirmListener(this));
				dialog = alert.create();
				break;
			case DIALOG_FILE_TYPE :
				alert = new CommonDialog.Builder(this);
				// The full-width colon is removed from the resource string so the title has no
				// colon.
				alert.setTitle(mActivity.getResources().getString(R.string.book_type_title).replace("：", ""));
				alert.setSingleChoiceItems(R.array.list_whole_search, mFileTypeIndex,new FileTypeSelectListener(this));
				alert.setNegativeButton(R.string.cancel, new FileTypeCancelListener(this));
				dialog = alert.create();
				break;
			case DIALOG_FILE_SIZE :
				alert = new CommonDialog.Builder(this);
				alert.setTitle(mActivity.getResources().getString(R.string.book_size_title).replace("：", ""));
				alert.setSingleChoiceItems(R.array.search_file_size_tip, mFileSizeIndex,new FileSizeSelectListener(this));
				alert.setNegativeButton(R.string.cancel, new FileSizeCancelListener(this));
				dialog = alert.create();
				break;
			case DIALOG_SORT :
				alert = new CommonDialog.Builder(this);
				alert.setTitle(mActivity.getResources().getString(R.string.book_sort_title));
				// The options' panel: the one tapped is marked (and stays marked) and orders the list.
				View panel = View.inflate(this, R.layout.sort_panel, null);
				View.OnClickListener marks = new SortPanelClickListener(panel.findViewById(R.id.rdo_read_time),
						panel.findViewById(R.id.rdo_lib_time), panel.findViewById(R.id.rdo_fname));
				// Each row passes its sort key to SortSelectListener: 0 file name, 1 shelf time, 2
				// read time.
				panel.findViewById(R.id.panel_sort_fname).setOnClickListener(new SortSelectListener(this, marks, 0));
				panel.findViewById(R.id.panel_sort_lib_time).setOnClickListener(new SortSelectListener(this, marks, 1));
				panel.findViewById(R.id.panel_sort_read_time).setOnClickListener(new SortSelectListener(this, marks, 2));
				alert.setView(panel);
				alert.setNegativeButton(R.string.cancel, new SortCancelListener(this));
				dialog = alert.create();
				break;
			default :
				break;
		}
		return dialog;
	}

	/**
	 * Creates the adapter and buttons on first use and afterwards only swaps the items. A position
	 * of -1 leaves the scroll position and mLastPosition unchanged.
	 */
	void refreshList(int position) {
		if (mFileAdapter == null) {
			mFileAdapter = new FileAdapter(this);
			mFileAdapter.setButtons(mSelectAllButton, mDeleteButton, mImportAllButton);
			mFileAdapter.setItems(mItems);
			mListView.setAdapter(mFileAdapter);
		} else {
			mFileAdapter.setItems(mItems);
			mFileAdapter.notifyDataSetChanged();
		}

		if (position != -1) {
			mLastPosition = position;
			mListView.setSelection(position);
		}
	}

	private void splitFiles(File[] files, ArrayList<File> fileList,
			ArrayList<File> dirList) {
		// Null or empty input leaves both lists as they are.
		if ((files == null) || (files.length <= 0) || (fileList == null)
				|| dirList == null) {
			return;
		}

		for (File file : files) {
			if (file.isDirectory()) {
				dirList.add(file);
			} else {
				fileList.add(file);
			}
		}
	}

	/**
	 * Open a file or directory.
	 */
	final void openItem(int pos) {
		// Search rows carry a full path; folder rows only a name, so the path is built from the
		// current folder.
		if (!mBusy) {
			mBusy = true;
			File file = null;
			if (mSearchMode) {
				file = new File(mItems.get(pos).getPath());
			} else {
				file = new File(mCurrentDir.getAbsolutePath() + '/'
						+ mItems.get(pos).getName());
			}

			if (file.exists()) {
				mLastPosition = pos;
				openFile(file);
			} else {
				// A missing file shows a toast only for rows after the first; row 0 fails
				// silently. Both branches clear mBusy.
				if (pos > 0) {
					ToastUtils.show(R.string.file_not_exist);
					mBusy = false;
				} else {
					mBusy = false;
				}
			}
		}
	}

	/**
	 * Select a file or directory.
	 */
	final void selectItem(int pos) {
		// Toggles the row in the adapter; ignored while another action holds mBusy.
		if (!mBusy) {
			mBusy = true;
			mFileAdapter.toggleSelection(pos);
			mBusy = false;
		}
	}

	/**
	 * Whether the mCurrentDir is at root directory.
	 */
	private boolean isAtRoot() {
		// The comparison ignores case, so "/Storage" also counts as the root.
		return mCurrentDir.getAbsolutePath().equalsIgnoreCase(ROOT_PREFIX);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// While busy, any key cancels the helper's task and is consumed.
		if (mBusy) {
			mHelper.cancel(); // Stop the task
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack(false);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For request code 989, two result codes forward the returned extras with the selected
		// paths to the text viewer; the second also marks the source and sets "autosplitstring".
		// Codes 10000 and 10010 forward the result to the viewer starting at section offset 0.
		switch (requestCode) {
			case (989) :
				if (resultCode == 45) {
					Bundle bundle = data.getExtras();
					bundle.putStringArrayList("fileList", mSelectedPaths);
					Intent it = new Intent(FileBrowser.this,
							TextViewerActivity.class);
					it.putExtras(bundle);
					startActivity(it);
				} else if (resultCode == 82) {
					Bundle bundle = data.getExtras();
					bundle.putStringArrayList("fileList", mSelectedPaths);
					bundle.putString("from", "filebrowser");
					bundle.putString("autosplitstring", "autosplit");
					Intent it = new Intent(FileBrowser.this,
							TextViewerActivity.class);
					it.putExtras(bundle);
					startActivity(it);
				}
				break;
			case (10000):
				if (resultCode == RESULT_OK ) {
					Intent it = new Intent(FileBrowser.this,
							TextViewerActivity.class);
					it.putExtras(data);
					it.putExtra("from", "filebrowser");
					it.putExtra("sectOffset", 0);
					startActivity(it);
				}
				break;
			case (10010):
				if (resultCode == RESULT_OK ) {
					Intent it = new Intent(FileBrowser.this,
							TextViewerActivity.class);
					it.putExtras(data);
					it.putExtra("from", "filebrowser");
					it.putExtra("sectOffset", 0);
					startActivity(it);
				}
				break;
			default :
		}
	}

	/**
	 * True only while the current folder ends with the storage root path. Names are matched with
	 * exact case, except any name starting with "readme" in any case.
	 */
	boolean isSpecialDir(String name) {
		boolean ret = false;
		if (mCurrentDir.getAbsolutePath().endsWith(SD_ROOT_PATH)) {
			if (name.equals("Images")) {
				ret = true;
			} else if (name.equals("RSS")) {
				ret = true;
			} else if (name.equals("TXT")) {
				ret = true;
			} else if (name.equals("covers")) {
				ret = true;
			} else if (name.equals("download")) {
				ret = true;
			} else if (name.toLowerCase().startsWith("readme")) {
				ret = true;
			}
		}
		return ret;
	}

	void handleBack(boolean goToShelf) {
		// Sort mode, search mode and a visible search panel all count as one layer: back restores
		// the tab bar and import button, leaves search, and reopens mLastFile. Only with none of
		// these does back leave the folder (phone tab) or the screen (smart tab).
		if (mSortShowing || mSearchMode
				|| (mSearchPanel != null && mSearchPanel.getVisibility() == View.VISIBLE)) {
			mTabGroup.setVisibility(View.VISIBLE);
			// 搜索界面
			if ((mSearchPanel != null)
					&& (mSearchPanel.getVisibility() == View.VISIBLE)) {
				hideSearchPanel();
			}
			showSort(false);
			mSortShowing = false;

			// 返回列表
			mSearchMode = false;
			mNameLabel.setText(R.string.local_directory_title);
			openFile(mLastFile);
		} else {
			if (mTab == TAB_PHONE) {
				if (goToShelf) {
					FileBrowser.this.finish();
				} else {
					goBack();
				}
			} else {
				finish();
			}

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Selects the list's current selection again when window focus changes.
		mListView.setSelection(mListView.getSelectedItemPosition());
	}

	@Override
	protected void onPause() {
		super.onPause();
			// The last argument is true only when the download database reports no active task.
			if (mDownloadBound) {
					ServiceBindHelper.getInstance()
					.unbindService(
							FileBrowser.this.getApplicationContext(),
							DownloadManagerService.class, mDownloadConnection,
							!CacheFactory.getDownloadDbHelper().hasActiveTask());
			}

	}

	/** Shows the sort button in place of the import one. */
	void enableSort() {
		showSort(true);
		mSortShowing = true;
	}

	/** Searches the folder for the keyword, file type and size of the search panel. */
	void startSearch(File root) {
		mKeyword = mSearchEdit.getText().toString().trim();
		mLastFile = mCurrentDir;
		mSearchTask = new SearchTask(this, root);
		mScanTask = mSearchTask.execute(root);
	}

	/** 显示/隐藏排序标签 */
	private void showSort(boolean showIndraw) {
		// True turns the right view into a text sort button; false brings back the image-only
		// import button.
		if (showIndraw) {
			mRightView.setVisibility(View.VISIBLE);
			mRightView
					.setBackgroundResource(R.drawable.btn_red_selector);
			mRightView.setText(getString(R.string.menu_sort1));
		} else {
			mRightView
					.setBackgroundResource(R.drawable.shelf_import_book_selector);
			mRightView.setVisibility(View.VISIBLE);
			mRightView.setText("");
		}
	}


	/**
	 * The first call finds the panel views and loads the type and size name arrays; later calls
	 * reuse them. The labels show the indices currently chosen.
	 */
	final void showSearchPanel() {
		mNameLabel.setText(R.string.smart_search_label);
		if (mSearchPanel == null) {
			// 搜索选项加载
			mFileTypeNames = getResources().getStringArray(
					R.array.list_whole_search);
			mFileSizeNames = getResources().getStringArray(
					R.array.search_file_size_tip);

			// 搜索面板
			mSearchPanel = findViewById(R.id.search_panel);
			mSearchEdit = (EditText) findViewById(R.id.search_content_tv);
			mSmartSearchButton = (Button) findViewById(R.id.smart_search_btn);
			mFileTypeView = (TextView) findViewById(R.id.file_type_tv);
			mFileSizeView = (TextView) findViewById(R.id.file_size_tv);
			mSmartSearchButton.setOnClickListener(mClickListener);
			mFileTypeView.setOnClickListener(mClickListener);
			mFileSizeView.setOnClickListener(mClickListener);
		}

		if (mSlideInAnim == null) {
			mSlideInAnim = AnimationUtils.loadAnimation(mActivity,
					R.anim.in_from_right);
			mSlideInAnim.setAnimationListener(new SearchPanelInListener(this));
		}

		mFileTypeView.setText(mFileTypeNames[mFileTypeIndex]);
		mFileSizeView.setText(mFileSizeNames[mFileSizeIndex]);

		mSearchPanel.setVisibility(View.VISIBLE);
		mSearchPanel.startAnimation(mSlideInAnim);
	}

	/**
	 * Needs the panel views found by showSearchPanel; handleBack checks the panel for null before
	 * calling this.
	 */
	final void hideSearchPanel() {
		if (mSlideOutAnim == null) {
			mSlideOutAnim = AnimationUtils.loadAnimation(mActivity,
					R.anim.out_to_right);
			mSlideOutAnim.setAnimationListener(new SearchPanelOutListener(this));

		}
		mSearchPanel.setVisibility(View.GONE);
		mSearchPanel.startAnimation(mSlideOutAnim);

	}

	/**
	 * Views are looked up on first use. The overlay fades in over 400 ms while the content jumps
	 * up, and the result line starts at a count of 0 with the chosen type name.
	 */
	final void showSearching() {
		if (mSearchingPanel == null) {
			mSearchingPanel = findViewById(R.id.searching_panel);
			mSearchingContent = findViewById(R.id.searching_panel_content);
			mSearchingMessage = (TextView) findViewById(R.id.message_searching);
			mResultMessage = (TextView) findViewById(R.id.message_result);
			mProgressBar = (ProgressBar) findViewById(R.id.message_progress);
			mCancelButton = (Button) findViewById(R.id.cancel_btn);
			mCancelButton.setOnClickListener(mClickListener);
		}

		if (mShowJumpAnim == null) {
			mShowJumpAnim = AnimationUtils.loadAnimation(mActivity,
					R.anim.show_jump_bottom_anim);
		}

		Animation fadeinAnim = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
		fadeinAnim.setDuration(400);
		mSearchingPanel.startAnimation(fadeinAnim);
		mSearchingPanel.setVisibility(View.VISIBLE);

		mSearchingContent.startAnimation(mShowJumpAnim);
		mSearchingContent.setVisibility(View.VISIBLE);

		String type = "";
		if (mFileTypeIndex > 0) {
			type = mFileTypeNames[mFileTypeIndex];
		} else {
			type = getString(R.string.file);
		}
		mResultMessage.setText(getString(R.string.title_hint_result, 0, type));
	}




	/**
	 * Needs the views found by showSearching. The fade-out listener receives the end of the 400 ms
	 * fade, and the views are set to gone before their animations start.
	 */
	final void hideSearching() {
		if (mHideJumpAnim == null) {
			mHideJumpAnim = AnimationUtils.loadAnimation(mActivity,R.anim.hide_jump_bottom_anim);
		}

		mSearchingContent.setVisibility(View.GONE);
		mSearchingContent.startAnimation(mHideJumpAnim);

		Animation fadeOutAnim = AnimationUtils.loadAnimation(mActivity,R.anim.fade_out);
		fadeOutAnim.setAnimationListener( new SearchingFadeOutListener(this));
		fadeOutAnim.setDuration(400);
		mSearchingPanel.startAnimation(fadeOutAnim);
		mSearchingPanel.setVisibility(View.GONE);

	}
}
