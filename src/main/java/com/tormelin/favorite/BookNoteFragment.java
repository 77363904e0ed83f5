/*
 * Lists the stored book notes (excerpts with optional note text) for one book or chapter inside a
 * host activity, and lets the user open, delete or edit them. A bundle chooses the query: by ids,
 * by book and chapter, or by web book id. The bundle comes from saved state or from setArguments.
 * reloadData runs that query against the FileInfoStore, sorts the rows by time, feeds them to the
 * FavoriteAdapter, and switches between the empty layout and the list. A tap either toggles
 * selection (in edit or check mode) or opens the note's book, routing by file extension to the
 * matching reader activity. Long presses and the options menu lead to confirm dialogs whose
 * actions write to the store and then reload.
 */
package com.tormelin.favorite;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.ndb.MagazineDispatchActivity;
import com.tormelin.bookread.ndb.NdbType1Activity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelf.BookShelfItems;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.bookshelfdb.FileInfoStore;
import com.tormelin.browser.compressfile.CompressFile;
import com.tormelin.browser.compressfile.CompressFileFactory;
import com.tormelin.browser.iconifiedText.FileEntry;
import com.tormelin.browser.sort.NaturalPinyinComparator;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.parser.ndb.NdbPathInfo;
import com.tormelin.changdulib.parser.umd.UmdParser;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.SkinResources;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.common.text.TextConverter;
import com.tormelin.common.widget.dialog.CommonDialog;
import com.tormelin.favorite.data.FavoriteEntry;
import com.tormelin.favorite.ndview.FavoriteAdapter;
import com.tormelin.util.DisplayUtil;
import com.tormelin.util.RarBookOpener;
import com.tormelin.zone.ndaction.ActionExecutor;
import com.tormelin.zone.novelzone.NovelZoneState;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.fuchun.reader.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 书摘
 */
public class BookNoteFragment extends BaseFavoriteContent{
    /**
     * Bundle key read by reloadData and addCurrentBookmark to choose the query; when the key is
     * absent the type defaults to TYPE_BY_IDS.
     */
    public static final String   KEY_TYPE  = "type";  	  
    /**
     * Bundle key copied into editMode on every reload; when the bundle holds false, long presses
     * are consumed without showing a dialog.
     */
    public static final String   KEY_EDIT_MODE  = "editMode"; 
    /**
     * TYPE_BY_IDS reads "ids", or "webBookId" when "webBookName" is set. TYPE_BY_CHAPTER reads
     * bookName, bookID, url, chapterIndex and chapterName. Any other type leaves favorites null.
     */
    public static final int TYPE_BY_IDS = 0;
    public static final int TYPE_BY_CHAPTER = 1;
    
    /**
     * Dialog kinds accepted by showActionDialog; a value outside these five opens nothing.
     */
    protected static final int ACTION_OPERATION_2 = 4;
    protected static final int ACTION_DELETE = 0;
    protected static final int ACTION_DELETE_ALL = 1;
    protected static final int ACTION_MENU = 2;
    protected static final int ACTION_EDIT_NOTE = 3;
	
    /**
     * Arguments for updateEmptyState.
     */
    private static final int STATE_EMPTY = 1;
    private static final int STATE_LIST = 2;
    
    /**
     * Result of the last query, replaced on each reload. It is null when no row matched or the
     * query failed before any row was read. deleteItems collects the selection flags from this
     * list.
     */
    private ArrayList<FavoriteEntry> favorites;
    private FavoriteAdapter adapter;
    
    private View contentView;
    private TextView rightView;
    private View noneLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView emptyDetail;

    private View hasLayout;
    private ListView listView;
    /**
     * Query parameters taken from saved state in onCreate or from setArguments. While null,
     * reloadData shows the empty layout and long presses are not blocked.
     */
    private Bundle arguments;
    /**
     * Mirrors KEY_EDIT_MODE of the arguments at the last reload, or false when there are none.
     * Together with checkMode it makes a tap toggle selection instead of opening the entry.
     */
    boolean editMode;
    /**
     * Switched on and off by menu items 997 and 996 and pushed to the adapter; onCreate starts it
     * as false.
     */
    private boolean checkMode;	//编辑标志
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Saved state, when there is any, stands in for the arguments. setArguments can replace them later and takes
		// precedence at the next reload.
		if (savedInstanceState != null)
			this.arguments = savedInstanceState;
		// Inflated with no parent and handed to the host through getContentView.
		this.contentView = View.inflate(hostActivity, R.layout.label_nddata, null);
		
		this.resetState();
		// initViews must run after the inflate, because it looks up every child view in
		// contentView. It must also run before reloadData, because the adapter is attached to the
		// ListView only when it is first created.
		this.initViews();
		reloadData();
	}

	private void resetState()
	{
		this.checkMode = false;
		this.editMode = false;
	}
	
	private void initViews()
	{
		// right_view belongs to the host activity rather than contentView; it is cleared and
		// hidden here.
		this.rightView = (TextView)this.hostActivity.findViewById(R.id.right_view);
		this.rightView.setBackgroundResource(R.drawable.shelf_menu_selector);
		this.rightView.setText("");
		this.rightView.setVisibility(View.GONE);
		
		// The empty layout starts visible and the list layout hidden; reloadData switches them
		// once rows exist.
		this.noneLayout = this.contentView.findViewById(R.id.layout_none);
		this.noneLayout.setVisibility(View.VISIBLE);
		this.emptyImage = (ImageView) this.contentView.findViewById(R.id.image);
        this.emptyText  = (TextView) this.contentView.findViewById(R.id.text);
        this.emptyText.setText(R.string.booknote_none);
        
        this.emptyDetail = (TextView) this.contentView.findViewById(R.id.detail);
        this.emptyDetail.setText(R.string.booknote_detail);
        this.emptyDetail.setVisibility(View.VISIBLE);
        this.hasLayout = this.contentView.findViewById(R.id.layout_has);
        this.hasLayout.setVisibility(View.GONE);
        
		this.listView = (ListView) this.contentView.findViewById(R.id.listView);
		// A transparent selector, background and cache color hint, plus a zero fading edge, let
		// the list draw over whatever background the mode below sets.
		this.listView.setDrawSelectorOnTop(false);
		listView.setScrollingCacheEnabled(false);
		this.listView.setBackgroundResource(R.color.transparent);
		this.listView.setSelector(this.hostActivity.getResources().getDrawable(R.color.transparent));
		this.listView.setSelector(R.color.transparent);
		this.listView.setCacheColorHint(this.hostActivity.getResources().getColor(R.color.transparent));
		this.listView.setFadingEdgeLength(0);
		this.listView.setOnItemClickListener(itemClickListener);
		this.listView.setOnItemLongClickListener(itemLongClickListener);
		
		//夜间模式
		if(this.hostActivity instanceof ContentActivity)
		{
			if(((ContentActivity)this.hostActivity).isDayMode)
			{
				this.emptyImage.setImageResource(R.drawable.dn_day_bookmark_none);
				this.listView.setDivider(this.hostActivity.getResources().getDrawable(R.color.transparent));
			}
			else
			{
				//设置背景
				this.contentView.setBackgroundResource(SkinResources.getResourceId("color", "content_background", R.color.transparent, skinMode));
				this.emptyImage.setImageResource(SkinResources.getResourceId("drawable", "booknote_none", R.drawable.dn_day_bookmark_none, skinMode));
				this.listView.setDivider(this.hostActivity.getResources().getDrawable(SkinResources.getResourceId("drawable", "blank", R.drawable.blank, skinMode)));
				//设置文字颜色
				this.emptyText.setTextColor(this.hostActivity.getResources().getColor(R.color.dn_night_content_title_color_unsel));
				this.emptyDetail.setTextColor(this.hostActivity.getResources().getColor(R.color.dn_night_content_list_item_color_second));
			}
		}
		else
		{
			this.emptyImage.setImageResource(R.drawable.dn_day_bookmark_none);
			this.listView.setDivider(this.hostActivity.getResources().getDrawable(R.color.transparent));
		}
		
		// The one-pixel divider height applies in every mode; the divider drawable itself is
		// either transparent or the skin's "blank".
		this.listView.setDividerHeight(1);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() 
    {
       @Override
       public void onItemClick(final AdapterView<?> adapter, final View view,
               final int position, final long id) 
       {
    	   // In edit or check mode a tap flips the row's selected flag and redraws; deleteItems
    	   // later collects exactly these flags.
    	   if(editMode || checkMode)
           {
        	   // Positions at or past the adapter's count, and null items, are ignored instead of
        	   // toggled.
        	   if(position >= BookNoteFragment.this.adapter.getCount())
        		   return;
        	   
        	   FavoriteEntry entry = (FavoriteEntry) BookNoteFragment.this.adapter.getItem(position);
        	   if(entry == null)
        		   return;
        	   
        	   entry.setSelected(!entry.isSelected());
        	   BookNoteFragment.this.adapter.notifyDataSetChanged();
           }
           else
           {
	           // Here adapter is the listener's AdapterView parameter, which shadows the adapter
	           // field.
	           openEntry((FavoriteEntry)adapter.getItemAtPosition(position));
           }
       }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() 
    {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) 
		{
			// When arguments exist and their edit flag is false, the press is swallowed; returning
			// true also stops the click that would follow.
			if(BookNoteFragment.this.arguments != null 
					&& !BookNoteFragment.this.arguments.getBoolean(KEY_EDIT_MODE))
				return true;
			
			FavoriteEntry entry = (FavoriteEntry)parent.getItemAtPosition(position);
			// An entry with note text gets the full operation menu (open, delete, edit). An entry
			// without note text goes straight to the delete confirmation.
			if(!TextUtils.isEmpty(entry.getNote()))
			{
				showActionDialog(ACTION_MENU, entry);
			}
			else
				showActionDialog(ACTION_DELETE, entry);
			
			return true;
		}
    };
    
    /**
     * Opens the book a note points at. In a text_chapter host a .txt note is returned to the
     * caller instead. Otherwise any open reader is closed, openFileEntry launches the right
     * viewer, and the host usually finishes.
     */
    private void openEntry( final FavoriteEntry favoriteEntry)
	{
        if (favoriteEntry == null)
            return;
        
		// In a text_chapter host a .txt note is handed back as the activity result (code 45) with
		// its position extras, and the host finishes. Every other extension falls through to the
		// general path below.
		if(((BaseActivity)hostActivity).getActivityType().equals(BaseActivity.ActivityType.text_chapter))
		{
            String webBookId = favoriteEntry.getWebBookId();
	        // When the entry has no web book id, setCurrentBook receives the path together with
	        // that empty id; otherwise only the path is recorded.
	        if(TextUtils.isEmpty(webBookId)){
	            BookShelfItems.setCurrentBook(favoriteEntry.getAbsolutePath(), webBookId);
	        }else {
	            BookShelfItems.setCurrentBookPath(favoriteEntry.getAbsolutePath());
	        }
			Bundle b = new Bundle();
			String _entryPath = favoriteEntry.getAbsolutePath();
			// The extension runs from the last '.' of the path and is lowercased, so
			// "/sdcard/Book.TXT" gives ".txt". With no dot, the index is 0 and the whole path is
			// compared, which matches none of the checks.
			int index = Math.max(0,_entryPath.lastIndexOf(46));
			String _entry = _entryPath.substring(index);
			String ext = _entry.toLowerCase();
			if(ext.equals(".txt"))
			{
				Intent intent = new Intent(hostActivity, TextViewerActivity.class);
				
				String absolutePath = favoriteEntry.getAbsolutePath();
				String bookName = favoriteEntry.getBookName();
				// A web book is marked by the "db_web_book_" prefix on its name. Stripping the
				// prefix gives the name passed on, so "db_web_book_Foo" becomes "Foo".
				if(!TextUtils.isEmpty(bookName) && bookName.startsWith("db_web_book_"))
				{
					b.putString("chapterName", favoriteEntry.getChapterName());
					b.putInt("web_chapter_index", favoriteEntry.getChapterIndex());
					b.putString("web_book_id", favoriteEntry.getWebBookId());
					b.putString("web_book_name", bookName.replace("db_web_book_", ""));
					b.putString("web_book_siteid", favoriteEntry.getSiteId());
				}
				b.putString("absolutePath", absolutePath);
				b.putLong("location", favoriteEntry.getLocation());
				b.putInt("sectOffset", favoriteEntry.getSectOffset());
				// actualOffset is held as a long but sent as an int, so values beyond the int
				// range wrap.
				b.putInt("actualOffset", (int)favoriteEntry.getActualOffset());
				intent.putExtras(b);
				// NovelZoneState is reset before the reader takes over.
				NovelZoneState.reset();
				hostActivity.setResult(45, intent);
				hostActivity.finish();
				return;
			}
		}

        // Outside ROChapterActivity, any reader activity found on the ActivityStack through
        // ReaderActivityFilter is finished before the new one opens.
        if(!(hostActivity instanceof ROChapterActivity)){
            BaseActivity activity = ActivityStack.getInstance().findActivity(new ReaderActivityFilter(this));
            if(activity != null){
                activity.finish();
            }
        }

		openFileEntry(favoriteEntry);
		// After opening, the host closes itself unless its type is ndbtype1, ndbtype1_online or
		// ro_chapter; those hosts stay in the back stack.
		if(hostActivity != null && !((BaseActivity)hostActivity).getActivityType().equals(BaseActivity.ActivityType.ndbtype1)
				&& !((BaseActivity)hostActivity).getActivityType().equals(BaseActivity.ActivityType.ro_chapter)
                && !((BaseActivity)hostActivity).getActivityType().equals(BaseActivity.ActivityType.ndbtype1_online)){
			hostActivity.finish();
		}
	}
	
	/**
	 * Launches a viewer for an entry. Local entries are tried first as magazines and then handed
	 * to ActionExecutor when they carry a book name. Only entries with an empty book name, or with
	 * a web book name, reach the extension dispatch below.
	 */
	final void openFileEntry(FavoriteEntry entry)
	{
		if (entry == null)
			return;
		
		String bookName = entry.getBookName();
		if(TextUtils.isEmpty(bookName) || !bookName.startsWith("db_web_book_"))
		{
			// NdbPathInfo parses the stored path. A magazine path with a magazine part goes to
			// MagazineDispatchActivity using the path's string form.
			NdbPathInfo ndbFile = new NdbPathInfo(entry.getAbsolutePath());
			if(ndbFile.isMagazine() && ndbFile.getMagazine() != null)
			{
				Intent intent = new Intent(hostActivity, MagazineDispatchActivity.class);
				intent.putExtra("absolutePath", ndbFile.toString());
				hostActivity.startActivity(intent);
				return;
			}
			else if(!TextUtils.isEmpty(bookName))
			{
				ActionExecutor.getInstance(hostActivity).execute(entry);
				return;
			}
		}
		String filePath = entry.getAbsolutePath();
		File file = new File(filePath);
		// The file must exist on disk; otherwise a toast is shown and nothing opens.
		if (!file.exists()) {
			ToastUtils.show(R.string.common_message_fileNotExist);
			return;
		}
		Bundle bundle = new Bundle();
		String _entryPath = entry.getAbsolutePath();
		int index = Math.max(0,_entryPath.lastIndexOf(46));
		String _entry = _entryPath.substring(index);
		String ext= _entry.toLowerCase();
		
		// pos doubles as the request code of the .txt branch (0) and, in the zip branch, as the
		// index of the noted file in the sorted list.
		int pos=0;
		if (ext.equals(".txt")) {
			Intent intent = new Intent(hostActivity, TextViewerActivity.class);
			if(!TextUtils.isEmpty(bookName) && bookName.startsWith("db_web_book_"))
			{
				bundle.putString("chapterName", entry.getChapterName());
				bundle.putInt("web_chapter_index", entry.getChapterIndex());
				bundle.putString("web_book_id", entry.getWebBookId());
				bundle.putString("web_book_name", bookName.replace("db_web_book_", ""));
				bundle.putString("web_book_siteid", entry.getSiteId());
			}
			bundle.putString("absolutePath", entry.getAbsolutePath());
			bundle.putLong("location", entry.getLocation());
			bundle.putInt("sectOffset", entry.getSectOffset());
			bundle.putInt("actualOffset", (int)entry.getActualOffset());
			intent.putExtras(bundle);
			NovelZoneState.reset();
			hostActivity.startActivityForResult(intent, pos);
		} else if (ext.equals(".zip")) {				
			// For a zip, the archive's file list and entry names are read. The noted file is
			// located among them, and the whole readable list goes to TextViewerActivity so the
			// viewer can step between files.
			CompressFile cz = CompressFileFactory.create(_entryPath);	//解压当前路径下的压缩文件
			ArrayList fileNames = new ArrayList();
			ArrayList filePathList = new ArrayList();
			ArrayList compressEntryIdList = new ArrayList();
			
			ArrayList<FileEntry> files = new ArrayList();
			ArrayList fileList = cz.getFileList();	//获取压缩文件中所有文件的路径
			
			ArrayList elements = cz.getEntryNames();	//获取文件名
			if (fileList == null || elements == null)
				return;
			
			Collections.sort(fileList, new NaturalPinyinComparator(this.hostActivity));
			// Only names with HTML or text endings are kept. Each keeps its index in the unsorted
			// getEntryNames list as its entry id, so after sorting the id still identifies the
			// archive entry.
			for (int i = 0; i < elements.size(); i++) {
				String temp = (String)elements.get(i);
				if ((!DisplayUtil.matchesFileEnding(temp, R.array.fileEndingHTML)) && (!DisplayUtil.matchesFileEnding(temp, R.array.fileEndingText)))
				{
					continue;
				}
				FileEntry fileEntry = new FileEntry(temp);
				fileEntry.setEntryId(i);
				files.add(fileEntry);
			}
			
			Collections.sort(files, new NaturalPinyinComparator(hostActivity));
			// pos stays -1 when no kept entry's id equals the note's chapter index.
			pos = -1;
			for (int i=0; i < files.size(); i++){
				fileNames.add(((FileEntry)files.get(i)).getPath());
				int chapterIndex = ((FileEntry)files.get(i)).getEntryId();
				compressEntryIdList.add(Integer.toString(chapterIndex));
				// Example: if the note's chapter index is 4 and the entry with id 4 sorts to
				// position 1, filePosition becomes 1.
				if(chapterIndex == entry.getChapterIndex())
					pos = i;
			}
			
			Intent intent = new Intent(hostActivity, TextViewerActivity.class);
			bundle.putString("chapterName", entry.getChapterName());
			bundle.putString("absolutePath", entry.getAbsolutePath());
			bundle.putLong("location", entry.getLocation());
			bundle.putInt("sectOffset", entry.getSectOffset());
			bundle.putInt("actualOffset", (int)entry.getActualOffset());
			bundle.putInt("chapterIndex", entry.getChapterIndex());
			bundle.putString("from", "RARBrowser");
			bundle.putStringArrayList("filePathList", fileNames);
			bundle.putStringArrayList("fileList", fileList);
			bundle.putStringArrayList("compressEntryIdList", compressEntryIdList);
			bundle.putInt("filePosition", pos);
			bundle.putString("compressFileAbsolutePath", _entryPath);
			intent.putExtras(bundle);
			hostActivity.startActivity(intent);
		}
		else if (ext.equals(".rar")) {
			// RAR handling is delegated to RarBookOpener, with a callback bound to this fragment.
			RarBookOpener.open(hostActivity, entry, new RarOpenCallback(this));
		}
		else if (ext.equals(".html")||ext.equals(".htm")) {
		
			Intent intent = new Intent(hostActivity, TextViewerActivity.class);
			bundle.putString("absolutePath", entry.getAbsolutePath());
			bundle.putLong("location", entry.getLocation());
			bundle.putInt("sectOffset", entry.getSectOffset());
			bundle.putInt("actualOffset", (int)entry.getActualOffset());
			intent.putExtras(bundle);
			hostActivity.startActivity(intent);
		}
		else if(ext.equals(".chm")) {
			Intent intent = new Intent(hostActivity, TextViewerActivity.class);
			bundle.putString("absolutePath", entry.getAbsolutePath());
			bundle.putLong("location", entry.getLocation());
			bundle.putInt("sectOffset", entry.getSectOffset());
			bundle.putInt("chapterIndex", entry.getChapterIndex());
			bundle.putInt("actualOffset", (int)entry.getActualOffset());
			intent.putExtras(bundle);
			hostActivity.startActivity(intent);
		}
		else if (ext.endsWith(".umd")) {
			// Only UMD type 1 opens in TextViewerActivity; any other type does nothing and shows
			// no message.
			int umdType = new UmdParser(entry.getAbsolutePath()).getType();
			switch (umdType) {
			case 1:
				Intent intent = new Intent(hostActivity, TextViewerActivity.class);
				bundle.putString("chapterName", entry.getChapterName());
				bundle.putString("absolutePath", entry.getAbsolutePath());
				bundle.putLong("location", entry.getLocation());
				bundle.putInt("sectOffset", entry.getSectOffset());
				bundle.putInt("actualOffset", (int)entry.getActualOffset());
				intent.putExtras(bundle);
				hostActivity.startActivity(intent);
				break;
			default:
				break;
			}
		}
		else if (ext.equals(".ndb") )
		{
			final NdbBook ndbBook = NdbBook.open(entry.getAbsolutePath());
			// A null or invalid NDB book shows the cannot-open toast instead.
			if ((ndbBook != null) && (ndbBook.isValid()))
			{
				Intent intent;
				if (ndbBook.getBookType() == 1) //changdu type1
				{
					intent = new Intent(hostActivity, TextViewerActivity.class);
					intent.putExtra("absolutePath", entry.getAbsolutePath());
                    intent.putExtra("location", entry.getLocation());
                    intent.putExtra("sectOffset", entry.getSectOffset());
                    intent.putExtra("actualOffset", (int)entry.getActualOffset());
                    intent.putExtra("from", "chapterlist");
                    // Inside NdbType1Activity the viewer is started for a result with request
                    // 1100, so that host hears back; elsewhere it is a plain start.
                    if(hostActivity instanceof NdbType1Activity)
                    {
                    	hostActivity.startActivityForResult(intent, 1100);
                    }
                    else
                    {
                    	hostActivity.startActivity(intent);
                    }
				}
				else
				{
					// NDB books of any type other than 1 go to MagazineDispatchActivity with the
					// same position extras.
					intent = new Intent(hostActivity, MagazineDispatchActivity.class);
					intent.putExtra("absolutePath", entry.getAbsolutePath());
					intent.putExtra("location", entry.getLocation());
                    intent.putExtra("sectOffset", entry.getSectOffset());
                    intent.putExtra("actualOffset", (int)entry.getActualOffset());
					hostActivity.startActivity(intent);
				}
			}
			else
			{
				ToastUtils.show(R.string.can_not_open_ndb);
			}
		} 
		else if (ext.endsWith(".epub"))
		{
			// EPUB, like CHM, also passes the chapter index to the viewer.
			Intent intent = new Intent(hostActivity, TextViewerActivity.class);
			bundle.putString("absolutePath", entry.getAbsolutePath());
			bundle.putLong("location", entry.getLocation());
			bundle.putInt("sectOffset", entry.getSectOffset());
			bundle.putInt("chapterIndex", entry.getChapterIndex());
			bundle.putInt("actualOffset", (int)entry.getActualOffset());
			intent.putExtras(bundle);
			hostActivity.startActivity(intent);
		}
	}
	
	/**
	 * The lifecycle overrides below only forward to the base class.
	 */
	@Override
	public void onStart() 
	{
		super.onStart();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handles menu ids 996 to 999; any other id is passed to the superclass.
		boolean ret = false;
		switch (item.getItemId()) {
		case 999:
			// Nothing is deleted until the user confirms; the confirm button then runs
			// addCurrentBookmark.
			showActionDialog(ACTION_DELETE_ALL, null);
			ret = true;
			break;
		//进入编辑模式
		case 997:
			// Entering check mode redraws the adapter, so taps now toggle selection.
			this.checkMode = true;
        	if(this.adapter != null)
        	{
        		this.adapter.setCheckMode(this.checkMode);
        		this.adapter.notifyDataSetChanged();
        	}
			ret = true;
			break;
		//进入浏览模式
		case 996:
			// Leaving check mode reloads, which builds fresh entries from the store, so no
			// selection carries over.
			this.checkMode = false;
        	if(this.adapter != null)
        	{
        		this.adapter.setCheckMode(this.checkMode);
        	}
        	reloadData();
			ret = true;
			break;
	    //删除书签
		case 998:
			// Deletes only the entries of the current list whose selected flag is set.
			deleteItems(favorites);
			ret = true;
			break;
		}
		return ret ? true : super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shows the dialog for one action kind; every cancel button only dismisses. For ACTION_MENU
	 * and ACTION_OPERATION_2, the chosen item may open a further dialog through a recursive call.
	 */
	public void showActionDialog(int type, final FavoriteEntry entry)
	{
		switch (type) {
		case ACTION_DELETE:
		{
			CommonDialog.Builder builder = new CommonDialog.Builder(hostActivity);
			builder.setTitle(R.string.bookMark_message_isDelTheBookNote);
			builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The note is removed by its id, after which the list reloads.
					deleteEntry(entry);
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			builder.show();
		}
		break;
		
		case ACTION_DELETE_ALL:
		{
			CommonDialog.Builder builder = new CommonDialog.Builder(hostActivity);
			builder.setTitle(R.string.bookMark_message_isDelAllBookNote);
			builder.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// addCurrentBookmark deletes the chapter's notes only when the arguments hold
					// TYPE_BY_CHAPTER.
					addCurrentBookmark();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			
			builder.show();
		}
		break;
		case ACTION_MENU:
		{
			CommonDialog.Builder builder = new CommonDialog.Builder(hostActivity);
			builder.setTitle(R.string.fileoperationtitle);
			// Items of history_operation map by position: 0 opens the entry, 1 asks to delete, 2
			// edits the note; other positions are ignored.
			builder.setItems(R.array.history_operation,
	        		new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {						
                 	switch (which) {
                 	case 0:
                 		openEntry(entry);
						break;
                 	case 1:
                 		{
                 			showActionDialog(ACTION_DELETE, entry);
                 			return;
                 		}
                 	case 2:
                 		{
                 			showActionDialog(ACTION_EDIT_NOTE, entry);
                 			return;
                 		}
                 	}			
                 }
				}); 
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.create().show();
		}
		break;
		
		case ACTION_EDIT_NOTE:
			// With a null entry no editor is shown.
			if(entry != null)
			{
				final EditText editText = new EditText(hostActivity);
				editText.setLines(3);
				editText.setGravity(Gravity.TOP);
				editText.setHint(hostActivity.getString(R.string.hint_booknote));
				// The note is capped at 250 characters as typed.
				InputFilter[] inputFilters = {new InputFilter.LengthFilter(250)};
				editText.setFilters(inputFilters);
				// When AppConfig.convertText is on, the stored note is shown after TextConverter
				// conversion; in either case it is trimmed.
				String strNote = (AppConfig.convertText ? TextConverter.convert(entry.getNote()) : entry.getNote()).trim();
				editText.setText(strNote);
				CommonDialog.Builder builderTempNote = new CommonDialog.Builder(hostActivity).setTitle(R.string.note_mark);
				builderTempNote.setView(editText);
				builderTempNote.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The in-memory entry takes the edited text first; the store gets a copy
						// afterwards.
						CharSequence str = editText.getText();
						if (str == null) {
							entry.setNote("");
						} else {
							entry.setNote(str.toString());
						}

						FileInfoStore store = null;
						boolean updateResult = true;
						try {
							store = CacheFactory.getFileInfoStore();
							if(!TextUtils.isEmpty(entry.getNote())){
								// Newlines are stored as spaces, so a two-line note is saved as a
								// single line; an empty note is written as "".
								updateResult = store.updateNote(entry.getNote().replace("\n", " "), entry.getId());
							}else{
								updateResult = store.updateNote("", entry.getId());
							}
							// The reload sits inside the try, so it is skipped when the store
							// throws; the exception is only logged.
							reloadData();
						} catch (Exception e) {
							LogUtils.e(e);
						} finally {
							// The toast reports updateResult as returned by the store.
							if(updateResult){
								ToastUtils.show(R.string.booknote_note_save_success);
							}else{
								ToastUtils.show(R.string.booknote_note_save_fail);
							}
						}

					}
				});
				builderTempNote.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builderTempNote.show();
			}
			break;
		case ACTION_OPERATION_2:
			{
				CommonDialog.Builder builder = new CommonDialog.Builder(hostActivity);
				builder.setTitle(R.string.fileoperationtitle);
				// Items of history_operation_2 map by position: 0 runs addCurrentBookmark, 1 asks
				// to delete, 2 edits the note.
				builder.setItems(R.array.history_operation_2,
		        new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int which) {
	                	 switch (which) {
	                	 case 0:
	                		 addCurrentBookmark();
	                		 break;
	                	 case 1: 
	                	 	 showActionDialog(ACTION_DELETE, entry);
	                   	 	 break;
	                	 case 2: 
                	 	 	 showActionDialog(ACTION_EDIT_NOTE, entry);
                   	 	 	 break;		
	                	 }	 	
	                 }
					}); 
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.show();
			}
			break;
		}
	}

	
	/**
	 * A null entry skips the store call, but the list still reloads. Errors are logged, and the
	 * reload in finally always runs.
	 */
	public void deleteEntry(FavoriteEntry entry)
	{
		try {
			FileInfoStore store = CacheFactory.getFileInfoStore();
			if(entry != null)
				store.deleteNote(entry.getId());
		} catch (Exception ex) {
			LogUtils.e(ex);
		} finally {
			reloadData();
		}
	}
	
	/**
	 * Calls deleteChapterNotes with the same chapter keys that reloadData queries with, only for
	 * TYPE_BY_CHAPTER. Any other type, or null arguments, deletes nothing, yet the list reloads in
	 * every case.
	 */
	public void addCurrentBookmark() 
	{
		try {
			FileInfoStore store = CacheFactory.getFileInfoStore();
			int type = 0;
			if(this.arguments != null)
				type = this.arguments.getInt(KEY_TYPE, 0);
			
			switch (type) {
			case TYPE_BY_CHAPTER:
				String bookName = arguments.getString("bookName");
				String serialNum = arguments.getString("bookID");
				String url = arguments.getString("url");
				// chapterIndex defaults to -1 when the bundle lacks it.
				int chapterIndex = arguments.getInt("chapterIndex", -1);
				String chapterName = arguments.getString("chapterName");
				store.deleteChapterNotes(bookName, serialNum, url, chapterIndex, chapterName);
				break;
			}
		} catch (Exception ex) {
			LogUtils.e(ex);
		} finally {
			reloadData();
		}
		
	}
	//删除书摘
	public void deleteItems(ArrayList<FavoriteEntry> entries) {
		if(entries == null || entries.isEmpty())
			return;
		
		// Joins the ids of selected entries in list order with commas; for example, selected ids 3
		// and 7 give "3,7".
		String bookmarksIds="";
		int length = entries.size();
		for(int i=0; i <length; i++)
		{
			FavoriteEntry entry = entries.get(i);
			if(!entry.isSelected())
				continue;
			
			if(bookmarksIds.equals("")){
				bookmarksIds=String.valueOf(entries.get(i).getId());
			}else{
				bookmarksIds+=","+String.valueOf(entries.get(i).getId());				
			}
		}
		// With nothing selected, the method returns without touching the store or reloading.
		if(TextUtils.isEmpty(bookmarksIds))
			return;
		
		try {
			CacheFactory.getFileInfoStore().deleteNotes(bookmarksIds);
		} catch (Exception ex) {
			LogUtils.e(ex);
		} finally {
			reloadData();
		}
	}
	
	@Override
	public void reloadData()
	{
		// The base class reloads first, then this fragment rebuilds its own list.
		super.reloadData();
		if(this.favorites != null)
		{
			// The previous list is emptied and dropped before the new query runs.
			this.favorites.clear();
			this.favorites = null;
		}
		
		if(this.arguments != null)
		{
			// The type and edit flag are read again on each reload, so a bundle passed to
			// setArguments takes effect here.
			int type = arguments.getInt(KEY_TYPE, 0);
			editMode = arguments.getBoolean(KEY_EDIT_MODE, false);
			switch (type) {
			case TYPE_BY_IDS:
				//判断是否为在线文件的书摘，分别进行查询
				if(TextUtils.isEmpty(arguments.getString("webBookName")))
					this.favorites = this.queryByIds(arguments.getString("ids"));
				else
					this.favorites = this.queryByWebBookId(arguments.getString("webBookId"));	
				break;
			case TYPE_BY_CHAPTER:
				String bookName = arguments.getString("bookName");
				String serialNum = arguments.getString("bookID");
				String url = arguments.getString("url");
				int album = arguments.getInt("chapterIndex", -1);
				String chapter = arguments.getString("chapterName");
				
				// The same web switch applies here: a web book ignores the chapter keys and is
				// queried by webBookId.
				if(TextUtils.isEmpty(arguments.getString("webBookName")))
					this.favorites = this.queryByBookInfo(bookName, serialNum, url, album, chapter);
				else
					this.favorites = this.queryByWebBookId(arguments.getString("webBookId"));	
				break;
			}
			
			// The adapter is created once, with its callback, and attached to the list only at
			// that moment; later reloads swap its data and notify it.
			if(this.adapter == null)
			{
				this.adapter = new FavoriteAdapter(this.hostActivity);
				this.adapter.setCallback(new NoteAdapterCallback(this));
				this.adapter.setData(this.favorites);
				if(this.listView != null)
				{
					this.listView.setAdapter(this.adapter);
				}
			}
			else
			{
				this.adapter.setData(this.favorites);
				this.adapter.notifyDataSetChanged();
			}
			
			
        	// The list is shown only when the adapter has at least one row.
        	updateEmptyState(this.adapter != null && this.adapter.getCount() > 0 ? STATE_LIST : STATE_EMPTY);
		}
		else
		{
			// Without arguments the adapter is left as it was; only editMode is cleared and the
			// empty layout is shown.
			editMode = false;
        	updateEmptyState(STATE_EMPTY);
		}
		
	}
	
    /**
     * STATE_EMPTY means the empty layout is shown, and STATE_LIST means the list is shown. Any
     * other value changes nothing.
     */
    private void updateEmptyState(int state) {
        switch(state) {
        default:
            return;
        case STATE_EMPTY:
            if(this.noneLayout != null)
                this.noneLayout.setVisibility(View.VISIBLE);
            if(this.hasLayout != null)
                this.hasLayout.setVisibility(View.GONE);
            return;
        case STATE_LIST:
            if(this.noneLayout != null)
                this.noneLayout.setVisibility(View.GONE);
            if(this.hasLayout != null)
                this.hasLayout.setVisibility(View.VISIBLE);
            return;
        }
    }
    
	/**
	 * Walks the cursor from its last row to its first, building one FavoriteEntry per row, then
	 * sorts the result by time. The result is null when the cursor is null or empty. If an
	 * exception occurs mid-loop, the rows read so far are returned.
	 */
	private ArrayList<FavoriteEntry> queryByIds(String bookmarksIds) {
		ArrayList bookmarks = null;
		Cursor cursor = null;
		int count = 0;
		FileInfoStore store = null;

		try {
			store = CacheFactory.getFileInfoStore();
			cursor = store.queryNotesByIds(bookmarksIds);
			int i;
			if (cursor != null && cursor.getCount() > 0) {
				count = cursor.getCount();
				cursor.moveToLast();				
					bookmarks = new ArrayList();
						
					for (i = 0; i < count; i++) {
						FavoriteEntry item = new FavoriteEntry();
						// Column 1 holds the path. It is decoded by PathUtils, and the raw value
						// is kept when decoding returns null.
						String path = PathUtils.decodePath(cursor.getString(1));

						if (path == null) {
							path = cursor.getString(1);
						}

						// The same column-to-field mapping is repeated in the other two query
						// methods, so a change to one must be made to all three.
						item.setId(cursor.getInt(0));
						item.setBookName(cursor.getString(12));
						item.setChapterName(cursor.getString(11));
						item.setAbsolutePath(path);
                        item.setPercent(cursor.getInt(8));
                        item.setMarkTime(cursor.getLong(6));
						item.setLocation(cursor.getLong(3));
						item.setArchivePath(cursor.getString(2));
						item.setSectOffset(cursor.getInt(4));
						item.setSerialNumber(cursor.getString(9));
						item.setChapterIndex(cursor.getInt(10));
                        item.setNote(cursor.getString(14));
                        item.setActualOffset(cursor.getLong(17));
                        item.setEndOffset(cursor.getLong(18));
                        item.setChapterCount(cursor.getInt(19));
						item.setSiteId(cursor.getString(20));
                        item.setWebBookId(cursor.getString(15));
						bookmarks.add(item);
						cursor.moveToPrevious();
					}
				
			}
		} catch (Exception ex) {
			LogUtils.e(ex);
		} finally {
			// Closing the cursor and sorting both happen in finally, so even a partly read list
			// comes back sorted.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			sortByDate(bookmarks);
		}

		return bookmarks;
	}
	
	/**
	 * Same row mapping as queryByIds, but rows are selected by book name, serial number and url.
	 * The album and chapter parameters are not used in the query.
	 */
	private ArrayList<FavoriteEntry> queryByBookInfo(String bookName, String serialNum, String url, final int album, String chapter) {
		ArrayList bookmarks = null;
		Cursor cursor = null;
		int count = 0;
		FileInfoStore store = null;

		try {
			store = CacheFactory.getFileInfoStore();
			cursor = store.queryNotesByBook(bookName, serialNum, url);
			int i;
			if (cursor != null && cursor.getCount() > 0) {
				count = cursor.getCount();
				cursor.moveToLast();
				
					bookmarks = new ArrayList();
						
					for (i = 0; i < count; i++) {
						FavoriteEntry item = new FavoriteEntry();
						String path = null;
						
						// For a url-based book the path is not read from the row: it is the book
						// name, or the file name taken from the url when the name is empty.
						if(url != null && !url.equals(""))
						{
							if(TextUtils.isEmpty(bookName))
								path = DisplayUtil.getFileNameFromUrl(url);
							else
								path = bookName;
						}
						else
						{
							path = PathUtils.decodePath(cursor.getString(1));
							if (path == null) {
								path = cursor.getString(1);
							}
						}

						item.setId(cursor.getInt(0));
						item.setBookName(cursor.getString(12));
						item.setChapterName(cursor.getString(11));
						item.setAbsolutePath(path);
                        item.setPercent(cursor.getInt(8));
                        item.setMarkTime(cursor.getLong(6));
						item.setLocation(cursor.getLong(3));
						item.setArchivePath(cursor.getString(2));
						item.setSectOffset(cursor.getInt(4));
						item.setSerialNumber(cursor.getString(9));
						item.setChapterIndex(cursor.getInt(10));
                        item.setNote(cursor.getString(14));
                        item.setActualOffset(cursor.getLong(17));
                        item.setEndOffset(cursor.getLong(18));
                        item.setChapterCount(cursor.getInt(19));
						item.setSiteId(cursor.getString(20));
                        item.setWebBookId(cursor.getString(15));
						bookmarks.add(item);
						cursor.moveToPrevious();
					}


			}
		} catch (Exception ex) {
			LogUtils .e(ex);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			sortByDate(bookmarks);
		}

		return bookmarks;
	}


	/**
	 * Same reverse walk, row mapping and sort as queryByIds, selecting notes by web book id.
	 */
	private ArrayList<FavoriteEntry> queryByWebBookId(String bookId )
	{
		ArrayList bookmarks = null;
		Cursor cursor = null;
		int count = 0;
		FileInfoStore store = null;

		try {
			store = CacheFactory.getFileInfoStore();
            //书摘显示
			cursor = store.queryNotesByWebBookId(bookId);
			if (cursor != null && cursor.getCount() > 0) {
				count = cursor.getCount();
				cursor.moveToLast();				
					bookmarks = new ArrayList();
					for (int i = 0; i < count; i++) {
						FavoriteEntry item = new FavoriteEntry();
						String path = PathUtils.decodePath(cursor.getString(1));
						if (path == null)
							path = cursor.getString(1);
						item.setId(cursor.getInt(0));
						item.setBookName(cursor.getString(12));
						item.setChapterName(cursor.getString(11));
						item.setAbsolutePath(path);
                        item.setPercent(cursor.getInt(8));
                        item.setMarkTime(cursor.getLong(6));
						item.setLocation(cursor.getLong(3));
						item.setArchivePath(cursor.getString(2));
						item.setSectOffset(cursor.getInt(4));
						item.setSerialNumber(cursor.getString(9));
						item.setChapterIndex(cursor.getInt(10));
                        item.setNote(cursor.getString(14));
                        item.setActualOffset(cursor.getLong(17));
                        item.setEndOffset(cursor.getLong(18));
						item.setChapterCount(cursor.getInt(19));
						item.setSiteId(cursor.getString(20));
                        item.setWebBookId(cursor.getString(15));
						bookmarks.add(item);
						cursor.moveToPrevious();
					}

			}
		} catch (Exception ex) {
			LogUtils .e(ex);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			sortByDate(bookmarks);
		}

		return bookmarks;
	}
    /**
     * Sorts in place with NoteTimeComparator, which is given a "yyyy-MM-dd HH:mm:ss" format built
     * fresh on each call; a null list is left alone.
     */
    private void sortByDate(ArrayList<FavoriteEntry> list) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Comparator comparator = new NoteTimeComparator(this, simpleDateFormat);

        if (list != null)
            Collections.sort(list, comparator);

    }
    /**
     * Returns null until onCreate has inflated the view.
     */
    @Override
    public View getContentView() {
        return this.contentView;
    }
	
	/**
	 * The bundle is only stored here and replaces any saved-state bundle; the list changes at the
	 * next reloadData.
	 */
	@Override
	public void setArguments(Bundle arguments) {
		super.setArguments(arguments);
		this.arguments = arguments;
	}
}
