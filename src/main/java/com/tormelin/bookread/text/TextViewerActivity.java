/*
 * The reader has two sources of text. One is a local file opened into a ChapterSource. The other
 * is an online book, where source is null and the chapter list and chapter files come from the
 * server on a background thread and arrive through loadHandler. showChapter is the single entry
 * point for moving. For a local book it shows the text at once. For an online book it moves
 * chapterIndex ahead, and onChapterLoaded sets shownIndex when the text arrives, or puts
 * chapterIndex back on failure. Priced chapters yield purchase choices, and a finished download of
 * the book marks the chapter bought and shows it.
 */
package com.tormelin.bookread.text;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.SeekBar;

import com.fuchun.reader.R;
import com.tormelin.ServerConfig;
import com.tormelin.BaseActivity;
import com.tormelin.TextReaderActivity;
import com.tormelin.bookread.bookinfo.BookInfo;
import com.tormelin.bookread.ndb.ComicActivity;
import com.tormelin.bookread.record.BookIdUtils;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookshelf.BookShelfItems;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.browser.compressfile.CompressFileFactory;
import com.tormelin.browser.filebrowser.BrowserHelper;
import com.tormelin.favorite.ReaderNotes;
import com.tormelin.favorite.data.FavoriteEntry;
import com.tormelin.chapter.load.ChapterLoadResult;
import com.tormelin.changdulib.reader.ChapterSource;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.common.ActivityHelper;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.UrlProcessor;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.download.DownloadData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.payment.ChapterPaymentHandler;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PaymentHandler;
import com.tormelin.setting.SettingContent;
import com.tormelin.setting.power.ScreenOnSetting;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.util.file.FileUtils;
import com.tormelin.zone.ndaction.ActionExecutor;
import com.tormelin.zone.ndaction.NdActionHandler;
import com.tormelin.tts.ListenHost;
import com.tormelin.tts.ListenModeController;
import com.tormelin.tts.SpeedSeekListener;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The text reader. Opens the book named by the extra "absolutePath" (a text or html file, or the
 * text in a zip: "compressFileAbsolutePath" and the entry at "filePosition" of "filePathList") at the chapter
 * "chapterIndex" and character "location", else where it was left, and shows it page by page in
 * {@link TextDraw}: a tap on the page's sides or a swipe turns the page, a tap in the middle shows
 * the menu (chapter list, previous and next chapter). Where the book was left is kept when the
 * reader closes, and the shelf's read time with it.
 */
public class TextViewerActivity extends TextReaderActivity implements TextDraw.PageListener
{
	/** A position in the book: its chapter and the character offset in it. */
	public static class ReadPosition
	{
		public final int chapterIndex;
		public final int offset;

		public ReadPosition(int chapterIndex, int offset)
		{
			this.chapterIndex = chapterIndex;
			this.offset = offset;
		}
	}

	/** What a mark left for the next load points at. */
	interface PendingMark
	{
		String getMark();
	}

	/**
	 * Dialog id for showDialog and onCreateDialog; only this id builds a dialog here.
	 */
	static final int DIALOG_CHAPTERS = 1;
	/**
	 * Request codes. REQUEST_LOGIN comes back through onActivityResult and reloads the chapter;
	 * REQUEST_SPLIT travels to the split service in its intent.
	 */
	static final int REQUEST_LOGIN = 1101;
	static final int REQUEST_SPLIT = 1102;

	/**
	 * Non-empty for an online book, taken from its entry file or the 'web_book_id' extra. It
	 * decides the comment panel, the web fields of a note, the real-voice address and whether
	 * chapters load online.
	 */
	String bookId;
	/**
	 * The chapter being moved to. It runs ahead of shownIndex while an online chapter loads and is
	 * put back to shownIndex when the load fails.
	 */
	int chapterIndex;
	String chapterName;
	int chapterNumber;
	String chapterInfo;
	PendingMark pendingMark;
	TextDraw textDraw;
	String currentUrl;
	Dialog wmlDialog;
	ArrayList<RecommendBook> recommendBooks;
	/**
	 * Set at the start of a recommendation request so that showEndPage does not start a second
	 * one; it is cleared here only on error.
	 */
	boolean recommendLoading;
	String commentAction;
	String rewardAction;
	String giftAction;
	View commentPanel;
	RecommendPager recommendPager;
	/** The book file (for a zip, the zip) and its text; an online book has its chapters instead. */
	String absolutePath;
	ChapterSource source;
	/**
	 * Chapter list of an online book, fetched once on the first load. It is null until then, and
	 * always null for a local book.
	 */
	ArrayList<ProtocolData.ChapterInfo> webChapters;
	/** The chapter shown (chapterIndex runs ahead while one loads), the one asked of the loader, and where to show it. */
	int shownIndex;
	int loadingIndex;
	/** The chapter being bought, and its payment. */
	int payingIndex;
	PaymentHandler payment;
	/**
	 * Offset at which to show the online chapter once its text arrives; a backward turn passes
	 * Integer.MAX_VALUE.
	 */
	private int pendingOffset;
	/**
	 * Chapter indexes whose download finished while this screen lived. loadChapter skips the
	 * purchase step for them, and the set is not kept once the screen closes.
	 */
	private final HashSet<Integer> boughtChapters = new HashSet<Integer>();
	/**
	 * Entry name inside a zip, or null for a plain file. It forms part of the history key and of a
	 * note's entry id.
	 */
	private String entryName;
	private int listenState;
	/**
	 * Sleep timer state: the seconds left, the minutes chosen, whether it runs and whether it is
	 * paused. setTimerRunning keeps the queued tick in line with these.
	 */
	private int timerSeconds;
	private int timerMinutes;
	private boolean timerRunning;
	private boolean timerSuspended;
	/** Gets the sleep timer's ticks (what 1, arg1 seconds left) and its end (what 2): listen mode's. */
	public Handler timerListener;

	/** Listen mode, while it runs. */
	ListenModeController listenController;

	/** What listen mode asks of the reader. */
	final ListenHost listenHost = new ListenHost()
	{
		public void onListenStopped()
		{
		}

		public void onExitListen()
		{
			// Dropping both references returns key, touch and tap handling to the reader and stops
			// timer ticks from reaching the old controller.
			listenController = null;
			timerListener = null;
		}

		public void refreshReader()
		{
			textDraw.refresh();
		}

		/** Reading goes on at the place listening reached. */
		public void onListenReleased()
		{
			saveReadPosition();
		}

		public void onMusicActive()
		{
			ToastUtils.show(R.string.listen_music_active);
		}

		/** The next sentence waits while the listen panel is in use. */
		public void onPlayBlocked(boolean showPrompt)
		{
			// The controller is captured now, so the retry one second later is skipped if listen
			// mode was left or restarted in between. The retry also requires play state 1.
			final ListenModeController controller = listenController;
			textDraw.postDelayed(new Runnable()
			{
				public void run()
				{
					if (controller == listenController && controller.getPlayState() == 1)
					{
						controller.startPlayback(false, false);
					}
				}
			}, 1000);
		}

		public void onPlayStarted(int state)
		{
		}
	};

	/** Hides the menu (message 0). */
	Handler menuHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				showMenu(false);
			}
		}
	};

	/** Results of the chapter loader (see PageLoadThread). */
	Handler loadHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			onChapterLoaded(msg);
		}
	};

	/** Message 4: the page is redrawn once the loader is done with it. */
	Handler uiHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// textDraw is null until onCreate finds it.
			if (msg.what == 4 && textDraw != null)
			{
				textDraw.refresh();
			}
		}
	};

	private final Handler timerHandler = new Handler(Looper.getMainLooper());
	private final Runnable timerTick = new Runnable()
	{
		@Override
		public void run()
		{
			// A stopped or paused timer drops this tick. setTimerRunning posts a fresh tick when
			// the timer resumes, so two ticks are never queued.
			if (!timerRunning || timerSuspended)
			{
				return;
			}
			// Example: startTimer(3) sends ticks with 2 and then 1 second left, one second apart.
			// On the third run the count reaches 0, so the timer is cancelled and message 2 is
			// sent instead of a tick.
			timerSeconds--;
			if (timerSeconds <= 0)
			{
				// cancelTimer runs before message 2, so the listener already sees the timer reset.
				cancelTimer();
				if (timerListener != null)
				{
					timerListener.sendEmptyMessage(2);
				}
				return;
			}
			if (timerListener != null)
			{
				timerListener.sendMessage(timerListener.obtainMessage(1, timerSeconds, 0));
			}
			timerHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.text_viewer);
		ActivityHelper.onCreated(this);
		textDraw = (TextDraw) findViewById(R.id.text_draw);
		textDraw.setPageListener(this);
		commentPanel = findViewById(R.id.comment_panel);
		findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.menu_chapters).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showChapterList();
			}
		});
		findViewById(R.id.menu_prev_chapter).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Indexes before the first chapter or past the last are ignored further down the
				// call.
				showChapter(chapterIndex - 1, 0);
			}
		});
		findViewById(R.id.menu_next_chapter).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showChapter(chapterIndex + 1, 0);
			}
		});
		findViewById(R.id.end_page).setOnClickListener(new IgnoreClickListener(this));
		commentPanel.setOnClickListener(new PlaceholderClickListener(this));
		findViewById(R.id.menu_detail).setOnClickListener(new ActionClickListener(this));
		recommendPager = new RecommendPager((GridView) findViewById(R.id.layout_recommend_container));
		((GridView) findViewById(R.id.layout_recommend_container)).setOnItemClickListener(new RecommendItemClickListener(this));
		findViewById(R.id.recommend_refresh).setOnClickListener(new ResetAdapterClickListener(this));
		View.OnClickListener actions = new ActionTextClickListener(this);
		findViewById(R.id.comment).setOnClickListener(actions);
		findViewById(R.id.send_author).setOnClickListener(actions);
		findViewById(R.id.present).setOnClickListener(actions);
		findViewById(R.id.end_to_store).setOnClickListener(new ShopRedirectClickListener(this));
		findViewById(R.id.end_to_shelf).setOnClickListener(new ShelfRedirectClickListener(this));
		findViewById(R.id.menu_listen).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startListen();
			}
		});
		findViewById(R.id.menu_bookmark).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ReaderNotes.addBookmark(place());
			}
		});
		findViewById(R.id.menu_note).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ReaderNotes.addNote(TextViewerActivity.this, place(), textDraw.getPageText());
			}
		});
		findViewById(R.id.menu_notes).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ReaderNotes.showNotes(TextViewerActivity.this, place());
			}
		});
		// Called last, after every view is found, because openBook may show text or finish the
		// screen at once.
		openBook();
	}

	/** The place read, for a bookmark or note: its offset in the whole book, the book's file as its id. */
	private FavoriteEntry place()
	{
		FavoriteEntry place = new FavoriteEntry();
		place.setAbsolutePath(absolutePath);
		place.setSerialNumber(bookId != null ? bookId : absolutePath);
		place.setChapterIndex(shownIndex);
		place.setChapterName(chapterName);
		// The location is an offset in the whole book: the chapter's start plus the offset on the
		// page. An online book has no source, so only the page offset counts.
		place.setLocation((source != null ? source.getChapterStart(shownIndex) : 0) + textDraw.getOffset());
		// Example: a location of 2,500 in a 10,000-character book gives 25. Math.max(1, …) keeps
		// an empty book from dividing by zero.
		place.setPercent(source != null ? (int) (place.getLocation() * 100 / Math.max(1, source.getLength())) : 0);
		if (absolutePath != null && absolutePath.toLowerCase().endsWith(".zip"))
		{
			// In a zip, the entry's id (its place among the zip's entries), by which the notes list finds it again.
			ArrayList<String> names = CompressFileFactory.create(absolutePath).getEntryNames();
			int id = names.indexOf(entryName);
			// When the entry name is missing or not found, the loop settles on the first text
			// entry. Each step sets id to i for a text entry or back to -1, and the loop stops
			// once id is non-negative. A zip with no text entry leaves -1.
			for (int i = 0; id < 0 && i < names.size(); i++)
			{
				id = ChapterSource.isText(names.get(i)) ? i : -1;
			}
			place.setChapterIndex(id);
		}
		if (source == null && !TextUtils.isEmpty(bookId))
		{
			// An online book's note is a web book's (of the app's own store, no other site), at the chapter kept on the device.
			BookInfo info = BookIdUtils.parseBookInfo(absolutePath);
			place.setBookName("db_web_book_" + (info != null ? info.getBookName() : getIntent().getStringExtra("web_book_name")));
			place.setWebBookId(bookId);
			place.setSiteId("");
			// The same relative path under which loadChapter saves that chapter's text.
			place.setAbsolutePath(PathUtils.getAbsolutePath("/chapters/" + bookId + "/" + shownIndex + ".txt"));
		}
		return place;
	}

	/**
	 * Reads the book the extras name and shows the position asked for, else where it was left. An
	 * online book ("web_book_id", or the entry file of one on the shelf) loads its chapters from
	 * the server.
	 */
	private void openBook()
	{
		// With no extras an empty bundle is used, so the lookups below need no null checks.
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		absolutePath = extras.getString("absolutePath");
		if (absolutePath == null && extras.containsKey("code_visit_url"))
		{
			// A readbyte address alone: the book is fetched from it and opened as the read button opens it.
			ActionExecutor.getInstance(this).execute(null, extras.getString("code_visit_url"), null, new NdActionHandler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					// The handler finishes this screen on any message, so the reader closes once
					// the action reports back.
					finish();
				}
			}, true);
			return;
		}
		String zip = extras.getString("compressFileAbsolutePath");
		if (!TextUtils.isEmpty(zip))
		{
			// A zip's note: its entry, found by its id, and the place in it its location.
			int file = extras.getInt("filePosition", -1);
			// filePosition indexes filePathList. A negative or missing position leaves entryName
			// null.
			entryName = file >= 0 ? extras.getStringArrayList("filePathList").get(file) : null;
			// The chapter index is dropped so that the position comes from 'location' as a
			// whole-book offset further down.
			extras.remove("chapterIndex");
			absolutePath = zip;
		}
		// A .cbz or .cbr path, in any case, goes to ComicActivity with the same extras, and this
		// screen finishes.
		if (absolutePath != null && absolutePath.toLowerCase().matches(".*\\.cb[zr]$"))
		{
			// A picture book is shown by the picture reader.
			startActivity(new Intent(this, ComicActivity.class).putExtras(extras));
			finish();
			return;
		}
		// parseBookInfo returns null for a null path or a file that is not an entry, so the
		// extra's id is the fallback.
		BookInfo online = BookIdUtils.parseBookInfo(absolutePath);
		bookId = online != null ? online.getBookId() : extras.getString("web_book_id");
		if (extras.containsKey("web_book_siteid"))
		{
			// A web book's chapter: the web-book loader keeps it on the device and opens it in a reader.
			BrowserHelper.openWebChapter(this, bookId, extras.getInt("web_chapter_index"), extras.getString("chapterName"));
			finish();
			return;
		}
		try
		{
			// Only books without an id are read locally. With an id, source stays null and every
			// chapter goes through the online path.
			if (TextUtils.isEmpty(bookId))
			{
				source = ChapterSource.open(absolutePath, entryName);
			}
		}
		catch (Exception e)
		{
			LogUtils.e(e);
			ToastUtils.show(R.string.reader_open_fail);
			finish();
			return;
		}
		// Position priority: 'chapterIndex' with 'location' first, then a whole-book 'location'
		// for local books only, then 'web_chapter_index', and otherwise the saved position or the
		// book's start.
		ReadPosition position = savedPosition();
		if (extras.containsKey("chapterIndex"))
		{
			position = new ReadPosition(extras.getInt("chapterIndex"), (int) extras.getLong("location"));
		}
		else if (extras.containsKey("location") && source != null)
		{
			// A bookmark's place: its offset in the whole book.
			int index = 0;
			// Finds the last chapter that starts at or before the location. Example: with chapter
			// starts 0, 1000 and 2400, a location of 1500 stops at index 1 with offset 500.
			while (index + 1 < source.getChapterCount() && source.getChapterStart(index + 1) <= extras.getLong("location"))
			{
				index++;
			}
			position = new ReadPosition(index, (int) (extras.getLong("location") - source.getChapterStart(index)));
		}
		else if (extras.containsKey("web_chapter_index"))
		{
			position = new ReadPosition(extras.getInt("web_chapter_index"), 0);
		}
		showChapter(position.chapterIndex, position.offset);
		// Automatic splitting runs only for a local book, and only after its first chapter is
		// shown.
		if ("autosplit".equals(extras.getString("autosplitstring")) && source != null)
		{
			startAutoSplit();
		}
	}

	/** The chapter-split service splits the book and records its chapters; the reader hears the end. */
	private void startAutoSplit()
	{
		// The intent carries the file, the entry name or else the file's name, code 0 and
		// REQUEST_SPLIT; binding with BIND_AUTO_CREATE also creates the service.
		Intent service = new Intent(this, SmartSplitChapter.class).putExtra("absolutePath", absolutePath)
				.putExtra("chapterName", entryName != null ? entryName : new File(absolutePath).getName()).putExtra("code", 0)
				.putExtra("request", REQUEST_SPLIT);
		bindService(service, splitConnection, BIND_AUTO_CREATE);
	}

	private final ServiceConnection splitConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder)
		{
			try
			{
				// The callback is registered as soon as the binding is up. A RemoteException is
				// only logged.
				ISplitChapterService.Stub.asInterface(binder).registerCallback(splitCallback);
			}
			catch (RemoteException e)
			{
				LogUtils.e(e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}
	};

	/** Once split, the reader says into how many chapters. */
	private final ISplitChapterCallback splitCallback = new ISplitChapterCallback()
	{
		@Override
		public void onProgress(int progress)
		{
		}

		@Override
		public void onFinished(int requestCode)
		{
			// Unbinds first, then reads the split count back from the chapter database by the same
			// file and entry names the intent carried.
			unbindService(splitConnection);
			ToastUtils.showFormatted(R.string.reader_split_done, CacheFactory.getChapterDb()
					.querySplitIndex(absolutePath, entryName != null ? entryName : new File(absolutePath).getName()));
		}
	};

	private ReadPosition savedPosition()
	{
		long[] saved = CacheFactory.getFileInfoStore().getReadPosition(historyKey());
		// The store returns the chapter index, then the offset. A book with nothing saved opens at
		// chapter 0, offset 0.
		return saved == null ? new ReadPosition(0, 0) : new ReadPosition((int) saved[0], (int) saved[1]);
	}

	/** The book's key in the reading history: its file, and in a zip the entry too. */
	private String historyKey()
	{
		// An online book without a path is keyed by its id, as 'book:' plus bookId.
		if (absolutePath == null)
		{
			return "book:" + bookId;
		}
		// Example: '/books/a.zip' with the entry 'b.txt' gives '/books/a.zip/b.txt' where the
		// separator is '/'.
		return entryName == null ? absolutePath : absolutePath + File.separator + entryName;
	}

	/** Shows the chapter at the character offset (Integer.MAX_VALUE: its last page). */
	void showChapter(int index, int offset)
	{
		if (source == null)
		{
			loadOnlineChapter(index, offset);
			return;
		}
		if (index < 0 || index >= source.getChapterCount())
		{
			return;
		}
		chapterIndex = index;
		// last is true only for the final chapter.
		showText(source.getChapterName(index), source.getChapterText(index), offset, index == source.getChapterCount() - 1);
	}

	private void showText(String name, String text, int offset, boolean last)
	{
		// A chapter counts as shown only once its text is in the view. Showing it also hides the
		// end page.
		shownIndex = chapterIndex;
		chapterName = name;
		findViewById(R.id.end_page).setVisibility(View.GONE);
		textDraw.setText(chapterName, text, offset);
		textDraw.setEndOfBook(last);
		((TextView) findViewById(R.id.menu_title)).setText(chapterName);
	}

	private int chapterCount()
	{
		// 0 until an online book's list has arrived.
		return source != null ? source.getChapterCount() : webChapters == null ? 0 : webChapters.size();
	}

	private ArrayList<String> chapterNames()
	{
		if (source != null)
		{
			return source.getChapterNames();
		}
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; webChapters != null && i < webChapters.size(); i++)
		{
			names.add(webChapters.get(i).chapterName);
		}
		return names;
	}

	/** Loads an online chapter off the UI thread (its list first, the first time); the load handler shows it. */
	private void loadOnlineChapter(final int index, int offset)
	{
		// Before the list is known, only negative indexes are rejected here. The background check
		// after the fetch catches an index that is too large.
		if (index < 0 || webChapters != null && index >= webChapters.size())
		{
			return;
		}
		chapterIndex = index;
		pendingOffset = offset;
		textDraw.setWaiting(true);
		new Thread()
		{
			@Override
			public void run()
			{
				// The list is fetched only once; later chapters go straight to the page loader.
				if (webChapters == null)
				{
					NetWriter writer = new NetWriter();
					writer.append("bookid", bookId);
					ProtocolData.Response_1100 list = new DataPullRequest().getNdData(DataPullRequest.LoadSource.ACT, 1100,
							writer.url(1100), ProtocolData.Response_1100.class);
					// Result state 10003 sends the reader to the login flow with REQUEST_LOGIN.
					// loadingIndex is set first, so reloadChapter asks for this chapter again
					// after a successful login.
					if (list != null && list.resultState == 10003)
					{
						// A book for signed-in readers: the login screen first, then the chapter again.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								textDraw.setWaiting(false);
								loadingIndex = index;
								new LoginCheckCallback(TextViewerActivity.this, false, 0, 0, REQUEST_LOGIN).onParsed(true);
							}
						});
						return;
					}
					// Any other failure, including an index beyond the list, sends message 3.
					// onChapterLoaded treats that as a failure, restores chapterIndex and shows
					// the generic load error.
					if (list == null || list.resultState != 10000 || list.chapters == null || index >= list.chapters.size())
					{
						loadHandler.sendEmptyMessage(3);
						return;
					}
					webChapters = list.chapters;
				}
				// run() rather than start(): the loader works on this background thread and posts
				// its results to loadHandler.
				new PageLoadThread(TextViewerActivity.this, false, pendingOffset == 0, false).run();
			}
		}.start();
	}

	/** The chapter list: a tap on a chapter jumps to its start. */
	void showChapterList()
	{
		showMenu(false);
		showDialog(DIALOG_CHAPTERS);
	}

	/** The chapter list, made anew each time it shows (its dialog is removed when it closes). */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		if (id != DIALOG_CHAPTERS)
		{
			return super.onCreateDialog(id);
		}
		// Chapter names are read when the dialog is built, so an online list that arrived later is
		// used the next time it opens.
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.reader_chapter_list)
				.setItems(chapterNames().toArray(new String[0]), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						showChapter(which, 0);
					}
				}).create();
		dialog.setOnCancelListener(new CancelRemoveDialogListener(this, id));
		dialog.setOnDismissListener(new DismissRemoveDialogListener(this, id));
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface d)
			{
				// Scrolls to the chapter that is shown, not to the one loading.
				dialog.getListView().setSelection(shownIndex);
			}
		});
		return dialog;
	}

	boolean isMenuShown()
	{
		return findViewById(R.id.menu_top).getVisibility() == View.VISIBLE;
	}

	void showMenu(boolean show)
	{
		// The detail entry is shown only for an online book.
		findViewById(R.id.menu_detail).setVisibility(hasCommentPanel() ? View.VISIBLE : View.GONE);
		findViewById(R.id.menu_top).setVisibility(show ? View.VISIBLE : View.GONE);
		findViewById(R.id.menu_bottom).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCenterTap()
	{
		// While listen mode runs, a middle tap toggles its panel instead of the menu.
		if (listenController != null)
		{
			if (listenController.isPanelVisible())
			{
				listenController.hidePanel(false);
			}
			else
			{
				listenController.resumePanel();
			}
			return;
		}
		showMenu(!isMenuShown());
	}

	@Override
	public void onChapterEdge(boolean forward)
	{
		// Example: with 5 chapters, a forward edge at index 4 shows the end page. Before an online
		// book's list arrives chapterCount is 0, so any forward edge shows it.
		if (forward && chapterIndex + 1 >= chapterCount())
		{
			showEndPage();
		}
		else if (!forward && chapterIndex == 0)
		{
			ToastUtils.show(R.string.reader_first_page);
		}
		else
		{
			showChapter(chapterIndex + (forward ? 1 : -1), forward ? 0 : Integer.MAX_VALUE);
		}
	}

	@Override
	public void onPageChanged()
	{
		showMenu(false);
	}

	/**
	 * The page after the book's last: recommendations, and for an online book its comment panel
	 * (comment, reward, gift); the ways on to the shelf and the store.
	 */
	void showEndPage()
	{
		findViewById(R.id.end_page).setVisibility(View.VISIBLE);
		commentPanel.setVisibility(hasCommentPanel() ? View.VISIBLE : View.GONE);
		// Recommendations are requested only once: never while a request runs, nor after
		// recommendBooks is filled. The adapter type follows hasCommentPanel.
		if (recommendBooks == null && !recommendLoading)
		{
			recommendPager.setAdapter(hasCommentPanel() ? new CommentAdapter() : new RecommendAdapter(), 0);
		}
	}

	/** The end page's list of recommended books: it shows the first rows of {@link #recommendBooks}. */
	abstract class RecommendBaseAdapter extends BaseAdapter
	{
		final TextViewerActivity activity = TextViewerActivity.this;
		int rows;

		/** Asks the server for the books (and, for the comment panel, its actions). */
		abstract void load();

		@Override
		public int getCount()
		{
			// Three books per row. Example: rows 2 with 10 books loaded gives 6. rows starts at 0,
			// so nothing shows until showRecommend sets it.
			return recommendBooks == null ? 0 : Math.min(recommendBooks.size(), rows * 3);
		}

		@Override
		public Object getItem(int position)
		{
			return recommendBooks.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			if (view == null)
			{
				view = getLayoutInflater().inflate(R.layout.recommend_item, parent, false);
			}
			((TextView) view.findViewById(R.id.recommend_name)).setText(recommendBooks.get(position).bookName);
			return view;
		}

		/** Pulls 40026 of the book (when it has an id) and hands the answer on; null on failure. */
		void pull(final CommentPanelListener listener)
		{
			// Set before the request and cleared here only in onError.
			recommendLoading = true;
			listener.onStart();
			NetWriter writer = new NetWriter();
			// Without an id, the request carries no book parameter.
			if (!TextUtils.isEmpty(bookId))
			{
				writer.append("bookid", bookId);
			}
			new DataPullRequest().pullNdData(DataPullRequest.LoadSource.ACT, 40026, writer.url(40026),
					ProtocolData.Response_40026.class, null, null, new LoadCallback<ProtocolData.Response_40026>()
					{
						@Override
						public void onPulled(int requestCode, ProtocolData.Response_40026 data, DataPullRequest.CacheEntry entry)
						{
							// Only result state 10000 counts as data; anything else reaches the
							// listener as null. The grid refreshes after the listener has handled
							// the answer.
							listener.onLoaded(data != null && data.resultState == 10000 ? data : null);
							notifyDataSetChanged();
						}

						@Override
						public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry)
						{
							listener.onLoaded(null);
							recommendLoading = false;
						}
					}, false);
		}
	}

	/** Recommendations alone (a local book). */
	class RecommendAdapter extends RecommendBaseAdapter
	{
		@Override
		void load()
		{
			final RecommendListener callback = new RecommendLoadingCallback(this);
			pull(new CommentPanelListener()
			{
				@Override
				public void onStart()
				{
					callback.onStart();
				}

				@Override
				public void onLoaded(ProtocolData.Response_40026 response)
				{
					// Each book from the server becomes a RecommendBook. A null response or a
					// missing book list hands null on.
					ArrayList<RecommendBook> books = null;
					if (response != null && response.books != null)
					{
						books = new ArrayList<RecommendBook>();
						for (ProtocolData.BookInfo info : response.books)
						{
							books.add(new RecommendBook(info.authorName, info.bookName, info.bookId, info.restypecaption, info.imgUrl,
									info.readOnlineHref, info.introduce, info.sameAuthor, info.extMsg));
						}
					}
					callback.onLoaded(books);
				}
			});
		}
	}

	/** Recommendations with the comment panel's counts and actions (an online book). */
	class CommentAdapter extends RecommendBaseAdapter
	{
		@Override
		void load()
		{
			pull(new CommentPanelCallback(this));
		}
	}

	/** Shows an adapter of recommendations on the end page's grid and has it load. */
	class RecommendPager
	{
		private final GridView grid;

		RecommendPager(GridView grid)
		{
			this.grid = grid;
		}

		/**
		 * Setting an adapter always starts its request straight away.
		 */
		void setAdapter(RecommendBaseAdapter adapter, int page)
		{
			grid.setAdapter(adapter);
			adapter.load();
		}

		RecommendBaseAdapter getAdapter()
		{
			return (RecommendBaseAdapter) grid.getAdapter();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Listen mode gets the first chance at every key.
		if (listenController != null && listenController.onKeyDown(keyCode, event))
		{
			return true;
		}
		// Volume keys turn pages only outside listen mode and only when the setting allows;
		// otherwise they keep their usual role.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && listenController == null
				&& SettingContent.getInstance().isTurnBySoundKey())
		{
			// The volume keys turn pages, as the page settings say: down to the next one.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			{
				textDraw.nextPage();
			}
			else
			{
				textDraw.previousPage();
			}
			return true;
		}
		// Back first closes the end page, then the menu, and only after that reaches the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && findViewById(R.id.end_page).getVisibility() == View.VISIBLE)
		{
			findViewById(R.id.end_page).setVisibility(View.GONE);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && isMenuShown())
		{
			showMenu(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The position is saved on every pause, not only on closing. The eye-strain reminder is
		// stopped here and posted again with its full delay in onResume.
		if (listenController != null)
		{
			listenController.onHostPause();
		}
		saveReadPosition();
		textDraw.removeCallbacks(eyeStrainReminder);
	}

	/** The eye-strain reminder: after the minutes of reading the settings give (30 a step), and again after as many. */
	private final Runnable eyeStrainReminder = new Runnable()
	{
		@Override
		public void run()
		{
			// Example: option 2 gives 60 minutes, posted as 3,600,000 ms. With option 0, onResume
			// never starts the reminder.
			int minutes = SettingContent.getInstance().getEyeStrainOption() * 30;
			ToastUtils.showFormatted(R.string.reader_eye_strain, minutes);
			textDraw.postDelayed(this, minutes * 60000L);
		}
	};

	/** The end of keeping the screen on; listen mode keeps it on for itself. */
	private final Runnable screenOnEnd = new Runnable()
	{
		@Override
		public void run()
		{
			if (listenController == null)
			{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	};

	/** The screen stays on as the settings say: always (3), 5 or 10 minutes after the last touch (1, 2), else as the system does. */
	@Override
	public void onUserInteraction()
	{
		super.onUserInteraction();
		int option = ScreenOnSetting.getOption();
		// Each touch cancels the pending end and posts a new one, so the screen stays on for the
		// full time after the last touch. Example: option 2 posts 2 × 5 × 60000 = 600,000 ms, ten
		// minutes. Option 3 adds the flag with no end, and 0 changes nothing.
		textDraw.removeCallbacks(screenOnEnd);
		if (option > 0)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (option == 1 || option == 2)
		{
			textDraw.postDelayed(screenOnEnd, option * 5 * 60000L);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Called directly so the screen-on rule applies before the first touch.
		onUserInteraction();
		int minutes = SettingContent.getInstance().getEyeStrainOption() * 30;
		if (minutes > 0)
		{
			textDraw.postDelayed(eyeStrainReminder, minutes * 60000L);
		}
		if (listenController != null)
		{
			listenController.onHostResume();
		}
	}

	/** While listen mode waits, touches are held; a touch in its panel holds the next sentence. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// When the controller handles a touch, neither the views nor BaseActivity's swipe detector
		// see it.
		return listenController != null && listenController.handleTouch(ev) || super.dispatchTouchEvent(ev);
	}

	/** Keeps where the book was left, and puts the time on the shelf's book. */
	void saveReadPosition()
	{
		// Nothing is saved while no text is open: no source and no online list.
		if (source == null && webChapters == null)
		{
			return;
		}
		// For a local book: the offset in the whole book over its length. Example: chapter start
		// 4,000 plus page offset 1,000 in a 20,000-character book gives 25. For an online book:
		// shownIndex plus the view's getReadPercent(), times 100, over the chapter count.
		int percent = source != null
				? (int) ((source.getChapterStart(shownIndex) + textDraw.getOffset()) * 100L / Math.max(1, source.getLength()))
				: (int) ((shownIndex + textDraw.getReadPercent()) * 100 / chapterCount());
		CacheFactory.getFileInfoStore().saveReadPosition(historyKey(), bookId, shownIndex, chapterName, textDraw.getOffset(),
				percent);
		// Touching the shelf item updates its read time.
		CacheFactory.getBookShelfDbHelper().touchItem(absolutePath, bookId, false);
	}

	/** A swipe turns pages here: it does not close the reader. */
	@Override
	public boolean isNeedExcuteFlingExit()
	{
		return false;
	}

	@Override
	public ActivityType getActivityType()
	{
		return ActivityType.text_chapter;
	}

	@Override
	protected void onDestroy()
	{
		// The controller's player is released, and timer and menu messages are removed so none of
		// them fire after this screen is gone.
		if (listenController != null)
		{
			listenController.destroyPlayer();
		}
		cancelTimer();
		menuHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/** The position being read, for the chapter loader. */
	ReadPosition getReadPosition()
	{
		return new ReadPosition(shownIndex, textDraw.getOffset());
	}

	/** The menu's "detail": the online book's detail page, in place of one already open. */
	void performAction()
	{
		showMenu(false);
		// Keeps at most one detail screen: one already open, matched by SynopsisActivityFilter, is
		// finished before the new one starts.
		BaseActivity open = ActivityStack.getInstance().findActivity(new SynopsisActivityFilter(this));
		if (open != null)
		{
			open.finish();
		}
		startActivity(new Intent(this, SidebarActivity.class).putExtra(SidebarActivity.BOOK_ID_EXTRA, bookId)
				.putExtra(SidebarActivity.BOOK_NAME_EXTRA, getIntent().getStringExtra("web_book_name")));
	}

	/** An online book has a comment panel on its end page. */
	boolean hasCommentPanel()
	{
		return !TextUtils.isEmpty(bookId);
	}

	/** The chapter asked for again, after a purchase choice. */
	void reloadChapter(boolean fromStart, boolean autoScroll, boolean autoMode)
	{
		// Asks again for loadingIndex, the chapter last requested, either from its start or at the
		// pending offset.
		showChapter(loadingIndex, fromStart ? 0 : pendingOffset);
	}

	/**
	 * Buys the chapter being loaded with the purchase choice picked: its payment asks, orders and
	 * fetches it; the chapter shows once it has come down (onDownloadComplete).
	 */
	void loadWml(ProtocolData.MulityWMLInfo item, ChapterLoadResult result)
	{
		// The chapter being bought is remembered, and chapterIndex goes back to the chapter shown,
		// because the requested one is not shown until it has been bought.
		payingIndex = loadingIndex;
		chapterIndex = shownIndex;
		payment = new ChapterPaymentHandler(this, new PaymentEntity(item.href));
		payment.startPayment();
	}

	/** A bought chapter of this book has come down: it shows. */
	@Override
	public void onDownloadComplete(DownloadData data)
	{
		// Any finished download carrying this book's id marks payingIndex as bought and shows it
		// from its start. Other downloads go on the shelf, as the base class does.
		if (!TextUtils.isEmpty(bookId) && bookId.equals(data.getBookId()))
		{
			boughtChapters.add(payingIndex);
			showChapter(payingIndex, 0);
		}
		else
		{
			super.onDownloadComplete(data);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A successful login reloads the chapter that asked for it.
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK)
		{
			reloadChapter(false, false, false);
		}
		else if (requestCode == PaymentHandler.REQUEST_LOGIN_RESULT && payment != null && SessionManager.isLoggedIn())
		{
			// A sign-in the payment asked for goes on to the price.
			payment.requestPayCheck();
		}
	}

	/** The book id a server address names (its "bookid" parameter); empty when none. */
	String getBookIdFromUrl(String url)
	{
		if (url == null)
		{
			return "";
		}
		// The 'ndaction:' prefix is stripped so the rest parses as a URI. The parameter name
		// matches in any case, and the first match wins.
		android.net.Uri uri = android.net.Uri.parse(url.replace("ndaction:", ""));
		for (String name : uri.getQueryParameterNames())
		{
			if ("bookid".equalsIgnoreCase(name))
			{
				return uri.getQueryParameter(name);
			}
		}
		return "";
	}

	/** Opens a recommended book: its read address fetches it and opens it in the reader. */
	void openBook(RecommendBook book)
	{
		ActionExecutor.getInstance(this).execute(book.href, true);
	}

	/** Carries out an action address of the end page (comment, reward, gift). */
	void openAction(String url)
	{
		ActionExecutor.getInstance(this).execute(url, true);
	}

	/** Shows the first rows (of three books) of the recommendations loaded. */
	void showRecommend(int rows)
	{
		// Does nothing until the end page has set an adapter.
		RecommendBaseAdapter adapter = recommendPager.getAdapter();
		if (adapter != null)
		{
			adapter.rows = rows;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads the chapter at chapterIndex + offset, for the chapter loader (off the UI thread): a
	 * local book has it already; an online chapter not bought yet gives its purchase choices
	 * (status 1), else its text is fetched and kept (status 6); null when it can't be had.
	 */
	ChapterLoadResult loadChapter(int offset, boolean next, boolean fromStart, boolean silent, ReadPosition position,
			boolean forceReload, Handler handler, PageLoadInfo info)
	{
		if (source != null)
		{
			// A local book needs no load: the result only names the book file.
			return new ChapterLoadResult(ChapterLoadResult.STATUS_OK, absolutePath, null);
		}
		int index = chapterIndex + offset;
		// loadingIndex records the request even when it fails, so reloadChapter and loadWml aim at
		// it.
		loadingIndex = index;
		if (webChapters == null || index < 0 || index >= webChapters.size())
		{
			return null;
		}
		ProtocolData.ChapterInfo chapter = webChapters.get(index);
		chapterName = chapter.chapterName;
		currentUrl = chapter.payHref;
		// A priced chapter not bought while this screen lives returns a purchase result instead of
		// text. The result holds one choice: this chapter at its price, paid through buyHref.
		if (chapter.price > 0 && !boughtChapters.contains(index))
		{
			ProtocolData.MulityWMLInfo buy = ProtocolData.getInstance().new MulityWMLInfo();
			buy.name = getString(R.string.wml_buy_this);
			buy.price = chapter.price;
			buy.href = chapter.buyHref;
			ArrayList<ProtocolData.MulityWMLInfo> choices = new ArrayList<ProtocolData.MulityWMLInfo>();
			choices.add(buy);
			ChapterLoadResult result = new ChapterLoadResult(ChapterLoadResult.STATUS_WML, null, null);
			result.setWml(choices, getString(R.string.wml_price, chapter.price));
			return result;
		}
		// The chapter is saved under '/chapters/<bookId>/<index>.txt' in the app's storage and
		// recorded in the chapter database. An online note's place points at the same file.
		String relative = "/chapters/" + bookId + "/" + index + ".txt";
		try
		{
			File file = new File(PathUtils.getAbsolutePath(relative));
			FileUtils.writeFile(new URL(UrlProcessor.process(chapter.url)).openStream(), file);
			CacheFactory.getChapterDb().saveChapter(bookId, index, chapter.chapterName, relative, chapter.url);
			return new ChapterLoadResult(ChapterLoadResult.STATUS_OK, file.getAbsolutePath(), null);
		}
		catch (Exception e)
		{
			LogUtils.e(e);
			// Any download or write failure returns null.
			return null;
		}
	}

	/** What the chapter loader sent: a chapter to show (1, 8) or a failure (the rest). */
	void onChapterLoaded(Message msg)
	{
		// Waiting ends for every kind of message.
		textDraw.setWaiting(false);
		hideWaiting();
		String path = null;
		// Messages 1 and 8 carry a PageLoadInfo: message 1 holds the path directly, and message 8
		// holds a result that names the file.
		if (msg.what == 1)
		{
			path = ((PageLoadInfo) msg.obj).path;
		}
		else if (msg.what == 8)
		{
			path = ((PageLoadInfo) msg.obj).result.getFilePath();
		}
		if (path != null)
		{
			try
			{
				// The chapter file is decoded as text and shown at pendingOffset. Only a
				// RuntimeException from the decode or the view falls through to the failure
				// handling below.
				showText(chapterName, ChapterSource.decode(com.tormelin.common.image.FileUtils.readBytes(path)), pendingOffset, chapterIndex == chapterCount() - 1);
				return;
			}
			catch (RuntimeException e)
			{
				LogUtils.e(e);
			}
		}
		// On failure the target falls back to the chapter still shown.
		chapterIndex = shownIndex;
		// Message 2 carries a ChapterLoadResult, whose message is shown when it has one. Message
		// 12 shows nothing. Every other failure, including message 2 without a message, shows the
		// generic load error.
		if (msg.what == 2 && !TextUtils.isEmpty(((ChapterLoadResult) msg.obj).getMessage()))
		{
			ToastUtils.show(((ChapterLoadResult) msg.obj).getMessage());
		}
		else if (msg.what != 12)
		{
			ToastUtils.show(R.string.reader_load_fail);
		}
	}

	/**
	 * Listen mode from the menu: reads aloud from the page shown. Real voice is the book's audio
	 * beside its file (".wav"), else the server's for its book id.
	 */
	void startListen()
	{
		showMenu(false);
		if (listenController == null)
		{
			// The id comes from the online book, else from the shelf's record for the file. The
			// real-voice address is built from that id, or is null without one.
			BookShelfItems.BookItem item = CacheFactory.getBookShelfDbHelper().getItemByPath(absolutePath);
			String id = !TextUtils.isEmpty(bookId) ? bookId : item != null ? item.bookId : null;
			listenController = new ListenModeController(this, textDraw, listenHost,
					TextUtils.isEmpty(id) ? null : ServerConfig.SERVER + "/file/" + id + ".wav",
					absolutePath == null ? null : absolutePath.replaceFirst("\\.[^./]*$", "") + ".wav", 0);
			// Sleep timer ticks go to the controller's handler.
			timerListener = listenController.messageHandler;
			listenController.switchPlayer(true);
			listenController.showPanel();
			listenController.refreshRoleList();
			((SeekBar) findViewById(R.id.listen_speed_seekBar)).setOnSeekBarChangeListener(new SpeedSeekListener(listenController));
		}
		// The state is set and playback is tried on every call, even when the controller already
		// exists.
		setListenState(1);
		listenController.tryStartListen(false, false);
	}

	/** 0: not listening. */
	public void setListenState(int state)
	{
		listenState = state;
	}

	public int getListenState()
	{
		return listenState;
	}

	// The sleep timer of listen mode: it counts seconds down while running and not suspended.

	public boolean isTimerCounting()
	{
		return timerRunning && !timerSuspended;
	}

	public boolean isTimerSuspended()
	{
		return timerSuspended;
	}

	public boolean isTimerActive()
	{
		return timerRunning;
	}

	/**
	 * A timer that is set but not started: seconds left, and not running.
	 */
	public boolean hasPendingTimer()
	{
		return !timerRunning && timerSeconds > 0;
	}

	public int getTimerRemaining()
	{
		return timerSeconds;
	}

	public int getTimerMinutes()
	{
		return timerMinutes;
	}

	public void setTimerSeconds(int seconds)
	{
		timerSeconds = seconds;
	}

	public void setTimerMinutes(int minutes)
	{
		timerMinutes = minutes;
	}

	public void setTimerRunning(boolean running)
	{
		timerRunning = running;
		// Any queued tick is dropped before a new one is posted, so at most one tick is ever
		// queued.
		timerHandler.removeCallbacks(timerTick);
		if (running && !timerSuspended)
		{
			timerHandler.postDelayed(timerTick, 1000);
		}
	}

	public void setTimerSuspended(boolean suspended)
	{
		timerSuspended = suspended;
		// Re-applies the running state: pausing drops the queued tick, and resuming posts a new
		// one a second later.
		setTimerRunning(timerRunning);
	}

	public void startTimer(int seconds)
	{
		timerSeconds = seconds;
		// Clears any pause, so a fresh timer always counts down.
		timerSuspended = false;
		setTimerRunning(true);
	}

	public void cancelTimer()
	{
		timerSeconds = 0;
		timerMinutes = 0;
		timerSuspended = false;
		setTimerRunning(false);
	}
}
