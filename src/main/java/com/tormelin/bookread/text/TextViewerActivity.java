package com.tormelin.bookread.text;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;

import com.fuchun.reader.R;
import com.tormelin.ServerConfig;
import com.tormelin.TextReaderActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookshelf.BookShelfItems;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.chapter.load.ChapterLoadResult;
import com.tormelin.changdulib.reader.ChapterSource;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.common.ToastUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.tts.ListenHost;
import com.tormelin.tts.ListenModeController;
import com.tormelin.tts.SpeedSeekListener;

import java.io.File;
import java.util.ArrayList;

/**
 * The text reader. Opens the book named by the extra "absolutePath" (a text or html file, or the
 * text in a zip: "compressFileAbsolutePath" and the entry "chapterName") at the chapter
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

	String bookId;
	int chapterIndex;
	String chapterName;
	int chapterNumber;
	String chapterInfo;
	PendingMark pendingMark;
	TextDraw textDraw;
	String currentUrl;
	Dialog wmlDialog;
	ArrayList<RecommendBook> recommendBooks;
	boolean recommendLoading;
	String commentAction;
	String rewardAction;
	String giftAction;
	View commentPanel;
	/** The book file (for a zip, the zip) and its text. */
	String absolutePath;
	ChapterSource source;
	private String entryName;
	private int listenState;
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
			if (!timerRunning || timerSuspended)
			{
				return;
			}
			timerSeconds--;
			if (timerSeconds <= 0)
			{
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.text_viewer);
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
		findViewById(R.id.menu_listen).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startListen();
			}
		});
		openBook();
	}

	/** Reads the book the extras name and shows the position asked for, else where it was left. */
	private void openBook()
	{
		Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		absolutePath = extras.getString("absolutePath");
		String zip = extras.getString("compressFileAbsolutePath");
		if (!TextUtils.isEmpty(zip))
		{
			entryName = extras.getString("chapterName");
			absolutePath = zip;
		}
		try
		{
			source = ChapterSource.open(absolutePath, entryName);
		}
		catch (Exception e)
		{
			LogUtils.e(e);
			ToastUtils.show(R.string.reader_open_fail);
			finish();
			return;
		}
		ReadPosition position = savedPosition();
		if (extras.containsKey("chapterIndex") || extras.containsKey("location"))
		{
			position = new ReadPosition(extras.getInt("chapterIndex"), (int) extras.getLong("location"));
		}
		showChapter(position.chapterIndex, position.offset);
	}

	private ReadPosition savedPosition()
	{
		long[] saved = CacheFactory.getFileInfoStore().getReadPosition(historyKey());
		return saved == null ? new ReadPosition(0, 0) : new ReadPosition((int) saved[0], (int) saved[1]);
	}

	/** The book's key in the reading history: its file, and in a zip the entry too. */
	private String historyKey()
	{
		return entryName == null ? absolutePath : absolutePath + File.separator + entryName;
	}

	/** Shows the chapter at the character offset (Integer.MAX_VALUE: its last page). */
	void showChapter(int index, int offset)
	{
		if (source == null || index < 0 || index >= source.getChapterCount())
		{
			return;
		}
		chapterIndex = index;
		chapterName = source.getChapterName(index);
		findViewById(R.id.end_page).setVisibility(View.GONE);
		textDraw.setText(chapterName, source.getChapterText(index), offset);
		textDraw.setEndOfBook(index == source.getChapterCount() - 1);
		((android.widget.TextView) findViewById(R.id.menu_title)).setText(chapterName);
	}

	/** The chapter list: a tap on a chapter jumps to its start. */
	void showChapterList()
	{
		showMenu(false);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.reader_chapter_list)
				.setItems(source.getChapterNames().toArray(new String[0]), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						showChapter(which, 0);
					}
				}).create();
		dialog.show();
		dialog.getListView().setSelection(chapterIndex);
	}

	boolean isMenuShown()
	{
		return findViewById(R.id.menu_top).getVisibility() == View.VISIBLE;
	}

	void showMenu(boolean show)
	{
		findViewById(R.id.menu_top).setVisibility(show ? View.VISIBLE : View.GONE);
		findViewById(R.id.menu_bottom).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCenterTap()
	{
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
		if (forward && chapterIndex + 1 >= source.getChapterCount())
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

	/** The page after the book's last: recommendations and the ways on. */
	void showEndPage()
	{
		findViewById(R.id.end_page).setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (listenController != null && listenController.onKeyDown(keyCode, event))
		{
			return true;
		}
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
		if (listenController != null)
		{
			listenController.onHostPause();
		}
		saveReadPosition();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listenController != null)
		{
			listenController.onHostResume();
		}
	}

	/** While listen mode waits, touches are held; a touch in its panel holds the next sentence. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		return listenController != null && listenController.handleTouch(ev) || super.dispatchTouchEvent(ev);
	}

	/** Keeps where the book was left, and puts the time on the shelf's book. */
	void saveReadPosition()
	{
		if (source == null)
		{
			return;
		}
		int percent = (int) ((source.getChapterStart(chapterIndex) + textDraw.getOffset()) * 100L / Math.max(1, source.getLength()));
		CacheFactory.getFileInfoStore().saveReadPosition(historyKey(), bookId, chapterIndex, chapterName, textDraw.getOffset(),
				percent);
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
		return new ReadPosition(chapterIndex, textDraw.getOffset());
	}

	/** The menu's action for the book shown: nothing more than the menu for a local book. */
	void performAction()
	{
		showMenu(true);
	}

	/** An online book has a comment panel on its end page. */
	boolean hasCommentPanel()
	{
		return !TextUtils.isEmpty(bookId);
	}

	/** The chapter asked for again, after a purchase choice. */
	void reloadChapter(boolean fromStart, boolean autoScroll, boolean autoMode)
	{
		showChapter(chapterIndex, fromStart ? 0 : textDraw.getOffset());
	}

	/** A purchase choice of a paid chapter was picked. */
	void loadWml(ProtocolData.MulityWMLInfo item, ChapterLoadResult result)
	{
		reloadChapter(false, false, result != null && result.isAutoMode());
	}

	/** The book id a server address names (its "bookid" parameter); empty when none. */
	String getBookIdFromUrl(String url)
	{
		if (url == null)
		{
			return "";
		}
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

	/** Opens a recommended book. */
	void openBook(RecommendBook book)
	{
	}

	/** Carries out an action address of the end page. */
	void openAction(String url)
	{
	}

	/** Shows the recommendations loaded, in rows of three. */
	void showRecommend(int rows)
	{
	}

	/**
	 * Loads the chapter at chapterIndex + offset; a local book has it already. With a handler, the
	 * result goes there too.
	 */
	ChapterLoadResult loadChapter(int offset, boolean next, boolean fromStart, boolean silent, ReadPosition position,
			boolean forceReload, Handler handler, PageLoadInfo info)
	{
		return new ChapterLoadResult(ChapterLoadResult.STATUS_OK, absolutePath, null);
	}

	/** What the chapter loader sent. */
	void onChapterLoaded(Message msg)
	{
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
			BookShelfItems.BookItem item = CacheFactory.getBookShelfDbHelper().getItemByPath(absolutePath);
			String id = !TextUtils.isEmpty(bookId) ? bookId : item != null ? item.bookId : null;
			listenController = new ListenModeController(this, textDraw, listenHost,
					TextUtils.isEmpty(id) ? null : ServerConfig.SERVER + "/file/" + id + ".wav",
					absolutePath.replaceFirst("\\.[^./]*$", "") + ".wav", 0);
			timerListener = listenController.messageHandler;
			listenController.switchPlayer(true);
			listenController.showPanel();
			listenController.refreshRoleList();
			((SeekBar) findViewById(R.id.listen_speed_seekBar)).setOnSeekBarChangeListener(new SpeedSeekListener(listenController));
		}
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
		timerHandler.removeCallbacks(timerTick);
		if (running && !timerSuspended)
		{
			timerHandler.postDelayed(timerTick, 1000);
		}
	}

	public void setTimerSuspended(boolean suspended)
	{
		timerSuspended = suspended;
		setTimerRunning(timerRunning);
	}

	public void startTimer(int seconds)
	{
		timerSeconds = seconds;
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
