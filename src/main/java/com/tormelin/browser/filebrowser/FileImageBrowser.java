/*
 * Activity that lets the user browse storage folders, listing each folder's subfolders and files
 * and optionally returning an edited BookShelfItems.BookItem to its caller. A row tap goes through
 * openItem to navigateTo, which lists a folder on a background ListDirRunnable or runs a
 * SearchDirTask in search mode; showFiles turns a File array into the adapter's display list.
 * goBack and exitBrowser move up one level at a time until the storage root, then finish.
 * onDestroy saves the last folder and onCreate reads it back under the same condition, and the
 * download service is bound in onResume and unbound in onPause.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.bookshelf.BookShelfItems;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.common.ServiceBindHelper;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.widget.dialog.CommonDialog;
import com.tormelin.download.DownloadManagerService;
import com.fuchun.reader.R;

import java.io.File;
import java.util.ArrayList;

public class FileImageBrowser extends BaseActivity
{
    /**
     * True when bindService succeeded in onResume; onPause unbinds only in that case.
     */
    private boolean mDownloadBound;
    
    com.tormelin.browser.iconifiedText.FileAdapter mAdapter;

    /**
     * showFiles clears all four entry lists at its start; mDisplayItems, refilled from the folder
     * and file lists, is what the adapter shows.
     */
    private ArrayList<ArrayList<com.tormelin.browser.iconifiedText.FileEntry>> mSectionItems = new ArrayList<ArrayList<com.tormelin.browser.iconifiedText.FileEntry>>();

    //These are the list of the Folder items
    private ArrayList<com.tormelin.browser.iconifiedText.FileEntry> mDirItems = new ArrayList<com.tormelin.browser.iconifiedText.FileEntry>();

    //These are the list of the file items
    private ArrayList<com.tormelin.browser.iconifiedText.FileEntry> mFileItems = new ArrayList<com.tormelin.browser.iconifiedText.FileEntry>();
    
    private ArrayList<com.tormelin.browser.iconifiedText.FileEntry> mDisplayItems = new ArrayList<com.tormelin.browser.iconifiedText.FileEntry>(); 
    //This is the direct of the previous dir .

    
    private File mPreviousDir = null;
    /**
     * -1 means no row has been chosen yet; the value is set when an item is opened or when
     * showFiles finds a row to reselect, and onResume restores it.
     */
    private int mSelectedPosition = -1;

    private ArrayList<String> mPathList = new ArrayList<String>();

    /**
     * Set by openItem and cleared when the item is missing or is not a directory; while it is set,
     * further taps are ignored and any key press cancels the helper instead.
     */
    boolean mBusy = false;
    /**
     * Read from the noBack extra; when true, goBack finishes the activity instead of moving up.
     */
    private boolean mNoBack = false;

    /**
     * Indexes into the R.array.list_image and R.array.search_file_size_tip choices; 0 is the
     * default, and updateHeader uses a type name only for indexes above 0.
     */
    int mSelectedFileType = 0;
    int mSelectedFileSize = 0;
    String mFilter = "";
    /**
     * In search mode navigateTo runs a SearchDirTask without changing mCurrentDir, openItem uses
     * each entry's own path, and onResume skips the refresh.
     */
    boolean mSearchMode = false;

    private Activity mActivity = this;
    private com.tormelin.download.DownloadServiceCallback mServiceConnection;
    com.tormelin.download.DownloadClient mDownloadBinder = null;

    /**
     * Must be non-null whenever mSearchMode is true, because updateHeader reads its length.
     */
    File[] mSearchResults = null;

    String[] mFileTypeNames = null;
    String[] mFileSizeNames = null;

    SearchDirTask mSearchTask = null;

    /** The list's order; by name until one is picked. */
    com.tormelin.browser.sort.ItemComparator<Object> mSortOrder = null;

    EditText mSearchEdit = null;
    //---------------------
    //引用从R文件中取出的控件
    //---------------------
    private TextView mNameLabel = null;
    private TextView mLeftText = null;
    private TextView mRightText = null;
    ListView mListView = null;
    private TextView mBackButton = null;
   
    TextView mTitleText = null;
    TextView mSubtitleText = null;
    TextView mHintText = null;
    TextView mCountText = null;
    ProgressBar mProgressBar = null;

    /**
     * Handler tied to this activity; onResume sends MSG_REFRESH through it.
     */
    Handler mHandler = new ImageBrowserHandler(this);

    BrowserHelper helper;
    
    private BookShelfItems.BookItem mBookShelfItem;
    /**
     * Intent extra key for the starting folder, which is used only if that path exists.
     */
    public static final String EXTRA_PATH = "Path";
    public static final String DOWNLOAD_DIR = "download/";

    public static final String TEMP_DIR = "temp/";
    public static final String SKIN_DIR = "skin/";

    private static final int DIALOG_IMPORT_LIB = 6030;
    private static final int DIALOG_DELETE = 6040;
    private static final int DIALOG_FILE_TYPE = 6050;
    private static final int DIALOG_FILE_SIZE = 6060;
    private static final int DIALOG_SORT = 6070;
    private static final int MSG_REFRESH = 7030;
    private static final int MSG_SEARCH_PROGRESS = 7040;
    private static final int MSG_SEARCH_FINISH = 7050;
    
    File mCurrentDir;
    public static final String ROOT_PATH = com.tormelin.changdulib.util.storage.PathUtils.getRootPath();
	/**
	 * First path segment of ROOT_PATH; for example "/mnt/sdcard/books/" gives "/mnt", and isAtRoot
	 * compares the current folder with it. ROOT_PATH needs a '/' after its first character, or
	 * indexOf returns -1 and substring throws while the class is set up.
	 */
	private static final String STORAGE_ROOT = ROOT_PATH.substring(0, ROOT_PATH.indexOf("/", 1));
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTheme(R.style.ListScrollBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lib_img_layout);
        helper = BrowserHelper.create(this);
        // Extras are optional; without them the browser starts from a default folder.
        if(getIntent().getExtras()!=null){
        	mNoBack = getIntent().getExtras().getBoolean("noBack");
            String path = getIntent().getStringExtra(EXTRA_PATH);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                // A path that does not exist is ignored, leaving mCurrentDir null for the fallback
                // below.
                if(file.exists())
                    mCurrentDir = file;
            }
            mBookShelfItem=(BookShelfItems.BookItem)getIntent().getExtras().getSerializable("curBookShelfItem");
        }
        
        final String dirPath;
        if (null == mCurrentDir) {
            String defaultPath = com.tormelin.changdulib.util.storage.PathUtils.getRootPath();
            String path = defaultPath;
            // The saved last_imagePath is used only when the root path is the book folder under
            // sdRoot, the same condition under which onDestroy saves it; a missing saved path, or
            // one that no longer exists, falls back to the root path.
            if (defaultPath.equals(com.tormelin.changdulib.util.storage.PathUtils.sdRoot + com.tormelin.changdulib.util.storage.PathUtils.getBookDir())) {
                path = getSharedPreferences("setting", Context.MODE_PRIVATE).getString("last_imagePath", null);
                if (path == null || !new File(path).exists()) {
                    path = defaultPath;
                }

                System.gc();
            }

            dirPath = path;
            mCurrentDir = new File(dirPath);
        }

        mLeftText = (TextView) findViewById(R.id.left_text);
        mRightText = (TextView) findViewById(R.id.right_text);
        mNameLabel = (TextView) findViewById(R.id.name_label);
        mNameLabel.setText(R.string.local_directory_title);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setFastScrollEnabled(true);
        mListView.setSelection(0);
        mListView.setDivider(this.getResources().getDrawable(R.color.common_background));
        mListView.setDividerHeight(0);
        mListView.setFadingEdgeLength(0);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setFooterDividersEnabled(true);
        mListView.setOnItemClickListener(mItemClickListener);

        mBackButton = (TextView) findViewById(R.id.common_back);
        mBackButton.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        mBackButton.setText("");

        mBackButton.setOnClickListener(mClickListener);
        mRightText.setOnClickListener(mClickListener);
    }

    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Once a folder has been left, the saved row is reselected and the item listener is
    	// attached again.
    	if (mPreviousDir != null) {
            mListView.setSelection(mSelectedPosition);
            mListView.setOnItemClickListener(mItemClickListener);
        }
    	
    	// Outside search mode the folder is listed again on every resume through MSG_REFRESH; in
    	// search mode the results are kept.
    	if (!mSearchMode) {
            mHandler.sendEmptyMessage(MSG_REFRESH);
        }
    	if(mAdapter!=null){
    		mAdapter.onResume();
    	}
    	// A new connection is made on each resume, paired with the unbind in onPause.
    	mServiceConnection = new ImageBrowserServiceConnection(this);
        mDownloadBound = ServiceBindHelper.getInstance().bindService(getApplicationContext(), DownloadManagerService.class, null, mServiceConnection, Context.BIND_AUTO_CREATE, true);
        // isFromBrowser is inherited from the base activity; when it is set, the activity closes
        // right after resuming.
        if (isFromBrowser) {
            finish();
        } 
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        // Same book-folder condition as in onCreate; the current path is saved unless it lies
        // under the temp folder, compared in lower case, so if that folder were "/sdcard/temp/"
        // then "/SDCARD/Temp/a" would not be saved.
        if (com.tormelin.changdulib.util.storage.PathUtils.getRootPath().equals(
                com.tormelin.changdulib.util.storage.PathUtils.sdRoot + com.tormelin.changdulib.util.storage.PathUtils.getBookDir())) {
            String absPath = mCurrentDir.getAbsolutePath();
            if (!absPath
                    .toLowerCase()
                    .startsWith(
                           ( com.tormelin.changdulib.util.storage.PathUtils.storageRoot
                                    + com.tormelin.changdulib.util.storage.PathUtils.getTempDir()).toLowerCase())) {
                this.getSharedPreferences("setting", MODE_PRIVATE).edit()
                        .putString("last_imagePath", absPath).commit();
            }
        }
        if(mAdapter!=null){
        	mAdapter.onDestroy();
    	}
        if(mFileItems!=null){
        	mFileItems.clear();
        }
        if(mDirItems!=null){
        	mDirItems.clear();
        }
        if(mDisplayItems!=null){
        	mDisplayItems.clear();
        	mDisplayItems = null;
        }
        if(mSectionItems!=null){
        	mSectionItems.clear();
        	mSectionItems = null;
        }
        helper = null;
        super.onDestroy();
    }

    //---------------------
    //设置标题头的文字，根据当前的路径设置
    //---------------------
    final void updateHeader() {
        String text;
        // In search mode the left text shows the result count and the chosen type name, or the
        // generic file word when the type is 0; otherwise it shows the current absolute path.
        if (mSearchMode) {
            mRightText.setVisibility(View.GONE);
            int results = mSearchResults.length;
            if (results <= 0) {
                mLeftText.setText(getString(R.string.title_hint_result_none));
            } else {
                if (mSelectedFileType > 0) {
                    text = mFileTypeNames[mSelectedFileType];
                } else {
                    text = getString(R.string.file);
                }
                // The text goes through ApplicationInit.textConverter only when
                // AppConfig.convertText is on.
                mLeftText.setText(getString(R.string.title_hint_result, results, com.tormelin.AppConfig.convertText ? ApplicationInit.textConverter.convert(text) : text));
            }
        } else {
            try {
                String curPath = mCurrentDir.getAbsolutePath();
                mLeftText.setText(com.tormelin.AppConfig.convertText ? ApplicationInit.textConverter.convert(curPath) : curPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The up-level button is hidden at the storage root because goBack there finishes
            // instead of moving up.
            if (isAtRoot()) {
                mRightText.setVisibility(View.GONE);
            } else {
                mRightText.setVisibility(View.VISIBLE);
                mRightText.setText(R.string.menu_up_level);
            }
        }
        
    }

    final void goBack() {
        // The checks run in a set order: noBack comes before search mode, which comes before
        // walking up; for example, in search mode with noBack false, the first back leaves search
        // and returns to mPreviousDir.
        if (mNoBack) {
            finish();
            return;
        }
        if (mSearchMode) {
            mSearchMode = false;
            navigateTo(mPreviousDir);
        } else if (mCurrentDir.getParent() != null) {
            // At the storage root the result item is set before finishing, so the caller receives
            // the edited BookItem.
            if (isAtRoot()) {
                setResultItem();
                this.finish();
            } else {
                navigateTo(mCurrentDir.getParentFile());
            }
        } else {
            // No parent means the file-system root itself, so there is no level above to move to.
            this.finish();
        }
    }
    
    private void navigateTo(File dir) {
        // A missing folder only shows a toast; an existing item that is not a directory just
        // releases mBusy, so tapping a file opens nothing here.
        if (dir != null && dir.exists()) {
            String path = dir.getName().toLowerCase();

            if (dir.isDirectory()) {
                mPreviousDir = mCurrentDir;
                // In search mode mCurrentDir is kept, so mPreviousDir ends up equal to it and
                // goBack returns there.
                mCurrentDir = mSearchMode ? mCurrentDir : dir;

                if (mSearchMode) {
                    new SearchDirTask(this, dir).execute(dir);
                } else {
                	// Listing runs on a plain background thread so the UI thread is not blocked.
                	new Thread(new ListDirRunnable(this, dir)).start();
                }
            } else {
                mBusy = false;
            }

        } else {
            ToastUtils.show(R.string.file_not_exist);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The framework's showDialog builds each id once through this method; an unknown id
        // returns null.
        Dialog dialog = null;
        switch (id) {
        case DIALOG_IMPORT_LIB: {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setTitle(R.string.file_lib_import)
                    .setMessage(getResources().getString(R.string.file_lib_import_hit))
                    .setNegativeButton(R.string.cancel, new ImportCancelListener(this))
                    .setPositiveButton(R.string.common_btn_confirm, new ImportConfirmListener(this));
            dialog = builder.create();
            break;
        }
        case DIALOG_DELETE: {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setTitle(R.string.delete_hint)
                    .setMessage(getResources().getString(R.string.hint_deletebook))
                    .setNegativeButton(R.string.cancel, new DeleteCancelListener(this))
                    .setPositiveButton(R.string.common_btn_confirm, new DeleteConfirmListener(this));
            dialog = builder.create();
            break;
        }
        case DIALOG_FILE_TYPE: {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setTitle(mActivity.getResources().getString(R.string.book_type_title).replace("：", ""));
            // The single-choice list starts with the current mSelectedFileType checked.
            builder.setSingleChoiceItems(R.array.list_image, mSelectedFileType, new FileTypeChoiceListener(this));
            builder.setNegativeButton(R.string.cancel, new FileTypeCancelListener(this));
            dialog = builder.create();
            break;
        }
        case DIALOG_FILE_SIZE: {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setTitle(mActivity.getResources().getString(R.string.book_size_title).replace("：", ""));
            builder.setSingleChoiceItems(R.array.search_file_size_tip, mSelectedFileSize, new FileSizeChoiceListener(this));
            builder.setNegativeButton(R.string.cancel, new FileSizeCancelListener(this));
            dialog = builder.create();
            break;
        }
        case DIALOG_SORT: {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setTitle(mActivity.getResources().getString(R.string.book_sort_title));
            // The options' panel without reading time: the one tapped is marked and orders the list.
            View panel = View.inflate(this, R.layout.sort_panel, null);
            panel.findViewById(R.id.panel_sort_read_time).setVisibility(View.GONE);
            // One shared listener marks the name or library-time option; SortChoiceListener
            // receives 0 for name and 1 for library time.
            View.OnClickListener marks = new SortOptionClickListener(panel.findViewById(R.id.rdo_fname), panel.findViewById(R.id.rdo_lib_time));
            panel.findViewById(R.id.panel_sort_fname).setOnClickListener(new SortChoiceListener(this, marks, 0));
            panel.findViewById(R.id.panel_sort_lib_time).setOnClickListener(new SortChoiceListener(this, marks, 1));
            builder.setView(panel);
            builder.setNegativeButton(R.string.cancel, new SortCancelListener(this));
            dialog = builder.create();
            break;
        }
        default:
            break;
        }
        return dialog;
    }
    
    //-----------------------------------
    //把文件和目录转换为列表项并显示
    //-----------------------------------
    void showFiles(File[] fs) {
    	if (mPathList == null) {
            mPathList = new ArrayList<String>();
            mPathList.clear();
        }
        // All lists are emptied first so entries from the previous folder never remain.
        mDirItems.clear();
        mFileItems.clear();
        mSectionItems.clear();
        mDisplayItems.clear();
        ArrayList<File> dirFileList = new ArrayList<File>();
        ArrayList<File> fileFileList = new ArrayList<File>();
        if (mSearchMode) {
            splitFiles(fs, fileFileList, dirFileList);
        } else {
            splitFiles(fs, fileFileList, dirFileList);
        }
        //Add the folder to the right format to display
        String pos1 = BrowserHelper.buildDirEntries(dirFileList, mDirItems, mPreviousDir, true);

        //Add the file to the right format to display
        String pos2 = BrowserHelper.buildFileEntries(fileFileList, mFileItems, mPreviousDir, true);
        BrowserHelper.mergeEntries(mDisplayItems, mFileItems, mDirItems);
        // A non-empty folder name is preferred, then a non-empty file name, else null; for
        // example, pos1 "" and pos2 "a.jpg" selects "a.jpg".
        String nameToSelect = TextUtils.isEmpty(pos1) ? (TextUtils.isEmpty(pos2) ? null : pos2) : pos1;
        int position = BrowserHelper.findPosition(mDisplayItems, nameToSelect);
        // The adapter is created and attached only once; later listings swap its items and notify
        // it.
        if (mAdapter == null) {
            mAdapter = new com.tormelin.browser.iconifiedText.FileAdapter(this, mBookShelfItem);
            mAdapter.setItems(mDisplayItems);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setItems(mDisplayItems);
            mAdapter.notifyDataSetChanged();
        }
        // When findPosition returns -1, the list's current scroll position is left alone.
        if (position != -1) {
            mSelectedPosition = position;
            mListView.setSelection(position);
        }
    }

    private void splitFiles(File[] files, ArrayList<File> fileList, ArrayList<File> dirList) {
        // Null or empty input, or a null output list, leaves both lists untouched.
        if (files != null && files.length > 0 && fileList != null && dirList != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    dirList.add(file);
                } else {
                    fileList.add(file);
                }
            }
        }
    }



    /**
     * open the item.
     */
    private void openItem(int selectIndex) {

        // mBusy makes a second tap do nothing while one is still being handled.
        if (!mBusy) {
            mBusy = true;

            File item;
            if (mSearchMode) {
                // Search results may come from any folder, so the entry's full path is used
                // instead of joining its name to mCurrentDir.
                item = new File(mDisplayItems.get(selectIndex).getPath());
            } else {
                item = new File(mCurrentDir.getAbsolutePath() + '/' + mDisplayItems.get(selectIndex).getName());
            }

            if (item.exists()) {
                mSelectedPosition = selectIndex;
                navigateTo(item);
            } else {
                // A missing item shows a toast only for rows after the first, and row 0 fails
                // silently; in both cases mBusy is released.
                if (selectIndex > 0) {
                    ToastUtils.show(R.string.file_not_exist);
                    mBusy = false;
                } else {
                    mBusy = false;
                }
            }
        }
    }
    
    private boolean isAtRoot() {
        // The comparison ignores case, so "/MNT" matches a STORAGE_ROOT of "/mnt".
        return mCurrentDir.getAbsolutePath().equalsIgnoreCase(STORAGE_ROOT);
    }

    //-----------------------------------
    //返回键！！！
    //-----------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // While busy, any key, not only back, cancels the helper's work and is consumed.
        if (mBusy) {
            helper.cancel();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBrowser(false);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * true, from the top back button, returns the result and finishes at once; false, from the
     * hardware back key, walks up like the up-level button.
     */
    void exitBrowser(boolean isFromButton) {
        if(isFromButton){
        	setResultItem();
        	this.finish();
        }else{
        	goBack();
        }
    }
    
    //------------------------------------------------------------------------------
    //重写窗口焦点
    //------------------------------------------------------------------------------
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The list's selected row is applied again after focus changes.
        int pos = mListView.getSelectedItemPosition();
        mListView.setSelection(pos);

    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (mDownloadBound) {
            // The final flag is true only when CacheFactory reports no active task.
            ServiceBindHelper.getInstance().unbindService(getApplicationContext(), DownloadManagerService.class, mServiceConnection, !CacheFactory.getInstance().hasActiveTask());
        }
    }
    
    public void updateItem(BookShelfItems.BookItem bookItem){
    	// Only the cover is copied into the held item; a non-empty cover path also sets coverFlag
    	// to 1 and coverType to 2.
    	if(mBookShelfItem!=null){
    		mBookShelfItem.coverPath = bookItem.coverPath;
    		if(!TextUtils.isEmpty(mBookShelfItem.coverPath)){
    			mBookShelfItem.coverFlag=1;
    			mBookShelfItem.coverType=2;
    		}
    	}
    }
    

    private void setResultItem(){
    	// Without a BookItem from the intent no result is set, so the activity's default result
    	// stays.
    	if(mBookShelfItem!=null){
    		Intent intent = new Intent();
    		Bundle bundle = new Bundle();
    		bundle.putSerializable("newItem", mBookShelfItem);
    		intent.putExtras(bundle);
    		setResult(Activity.RESULT_OK,intent);
    	}
    }
    
    //监听事件代码块
    //-----------------------------------
    //对话框的响应
    //-----------------------------------
    private DialogInterface.OnClickListener mDialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
            }
        }

    };
    
    /* 列表项点击监听 */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            openItem(position);
        }
    };

    /* 按钮事件监听 */
    private View.OnClickListener mClickListener = new ImageBrowserClickListener(this);

}
