/*
 * Runs the app's main screen as an activity group whose content area switches between the
 * bookshelf and the store. A side menu is revealed by shifting the main layout to the right.
 * onCreate wires the views and starts the background pulls through one DataPullRequest, plus two
 * five-minute timers that reach the UI thread through handlers. Login results from
 * LoginStateCallback and onActivityResult feed the side menu's name, avatar and coins. The splash
 * and advert setup comes last, and back presses go first to the open menu, then to the child page.
 */
package com.tormelin.home;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.AbstractActivityGroup;
import com.tormelin.BaseActivity;
import com.tormelin.ServerConfig;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.ShelfUpdateResult;
import com.tormelin.bookshelf.usergrade.UserEditActivity;
import com.tormelin.bookshelf.usergrade.UserInfoLoader;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.guide.GuideManager;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.DrawableLib;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.home.newmenu.HeadGridLinearLayout;
import com.tormelin.home.newmenu.HeadMenuLinearLayout;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.DisplayUtil;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.SessionUser;
import com.tormelin.zone.sessionmanage.UserLoginActivity;

import java.util.Timer;

/**
 * The main screen: an activity group with a tab bar (bookshelf, store) and a side menu that slides
 * the page aside.
 */
public class Changdu extends AbstractActivityGroup implements HeadGridLinearLayout.HeadItemSelectedListener
{
	public static final String TAG = "Changdu";
	static Changdu instance;
	/**
	 * Three days in milliseconds, used as the period of the come-back reminder alarm.
	 */
	private static final long REMIND_INTERVAL = 3 * AlarmManager.INTERVAL_DAY;

	View tabGroup;
	private ViewGroup tabContent;
	private View mainLayout;
	private View sideMenu;
	private View shelfTab;
	private View storeTab;
	/**
	 * Gates only opening the menu; setMenuOpen(false) works whatever its value.
	 */
	private boolean slidingEnabled = true;
	/**
	 * True while the main layout is shifted aside; dispatchKeyEvent reads it so that back closes
	 * the menu.
	 */
	private boolean menuOpen;
	private BackKeyListener backKeyListener;

	/** Ask the server for the day's sign-in gift (the code names no action id: the stand-in answers it). */
	static final int ACTION_SIGN = 41010;
	/** Ask the server how many of the shelf's books have new chapters (the code names no action id). */
	static final int ACTION_SHELF_UPDATE = 1015;
	/** The side menu's topics (an action id chosen for the stand-in). */
	static final int ACTION_TOPICS = 1017;
	/**
	 * Assigned in onCreate and destroyed in onDestroy; the shelf, topics, sign-in and account
	 * requests all go through it.
	 */
	DataPullRequest requestManager;
	ImageLoaderApi imageLoader;
	/**
	 * Decoded from the edit screen's result and handed to UserInfoLoader.open; it is cleared when
	 * another account signs in.
	 */
	Bitmap avatarBitmap;
	ImageView avatarView;
	TextView nameView;
	View nameTipView;
	TextView changduCoinText;
	TextView giftCoinView;
	private TextView addNumView;
	View floatLayout;
	private View signPoint;
	/**
	 * openAccount uses it to choose between the login screen and the profile; retryLoad sets it to
	 * false.
	 */
	boolean userLoggedIn;
	/**
	 * The value 2 hides the floating sign-in button and any other value shows it, as
	 * onSuspendingRefresh applies.
	 */
	int suspendState;
	/**
	 * The value the coin animation counts toward; animateChangduCoin sets it.
	 */
	int changduCoinTarget;
	/**
	 * Drives the coin animation; it is replaced on each new animation and cancelled in onDestroy.
	 */
	Timer timer;
	/**
	 * Five minutes in milliseconds, used both as the first delay and as the gap between polls.
	 */
	static final long POLL_PERIOD = 5 * 60 * 1000;
	/**
	 * One timer carries both the poll task and the refresh task, so cancelling it in onDestroy
	 * stops both.
	 */
	private final Timer pollTimer = new Timer();
	/** What 1 (PollTimerTask): the count of updated books is asked again. */
	Handler pollHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The handler was built on the activity's thread, so the pull starts there rather than
			// on the timer thread that sends the message; msg.what isn't checked.
			pullShelfUpdate();
		}
	};
	/** What 1 (RefreshTimerTask): the shelf is shown again, with the signed-in user's avatar. */
	Handler refreshHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			onTabRefresh();
		}
	};
	ProtocolData.SignGiftResponse signGiftResponse;
	Handler bookCheckHandler = new ChangduMessageHandler(this);
	/** Told after a login: 1000 shows the floating sign-in button. */
	Handler mainHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Expects a signed-in user with a numeric id, because the id goes through
			// Long.parseLong for WebBookReportThread.
			if (msg.what == 1000)
			{
				initSuspending();
				new WebBookReportThread(Changdu.this, Long.parseLong(SessionManager.getCurrentUser().getUserId())).start();
			}
		}
	};
	/**
	 * Every login outcome seen here, from onCreate and onActivityResult, goes through this one
	 * callback.
	 */
	private final LoginStateCallback loginCallback = new LoginStateCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// instance is static, so it points at the latest main screen created.
		instance = this;
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changdu);
		tabGroup = findViewById(R.id.tab_group);
		tabContent = (ViewGroup) findViewById(R.id.tab_content);
		mainLayout = findViewById(R.id.main_layout);
		sideMenu = findViewById(R.id.side_menu);
		shelfTab = findViewById(R.id.tab_shelf);
		storeTab = findViewById(R.id.tab_store);
		backKeyListener = new BackKeyListener(this);

		HeadGridLinearLayout headGrid = (HeadGridLinearLayout) findViewById(R.id.head_grid);
		headGrid.setOnClicklisten(this);
		// popupView is static on HeadGridLinearLayout, so it holds the view of the latest main
		// screen.
		HeadGridLinearLayout.popupView = (ImageView) findViewById(R.id.head_popup);

		View.OnClickListener tabClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Any view other than the store tab switches to the shelf; switchTo also marks
				// which tab is selected.
				switchTo(v == storeTab ? BookStoreActivity.class : BookShelfActivity.class, 0);
			}
		};
		shelfTab.setOnClickListener(tabClick);
		storeTab.setOnClickListener(tabClick);
		findViewById(R.id.tab_menu).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setMenuOpen(!menuOpen);
			}
		});
		imageLoader = DrawableLib.getInstance();
		avatarView = (ImageView) findViewById(R.id.side_avatar);
		nameView = (TextView) findViewById(R.id.side_name);
		nameTipView = findViewById(R.id.side_name_tip);
		changduCoinText = (TextView) findViewById(R.id.side_coin);
		giftCoinView = (TextView) findViewById(R.id.side_gift_coin);
		addNumView = (TextView) findViewById(R.id.side_add_num);
		floatLayout = findViewById(R.id.float_sign);
		signPoint = findViewById(R.id.sign_point);
		findViewById(R.id.side_user).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openAccount();
			}
		});
		floatLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new SignInTask(Changdu.this).execute(new String[0]);
			}
		});

		switchTo(BookShelfActivity.class, 0);
		// Trims the download cache on its own thread; FileTimeComparator decides which files go
		// first.
		new Thread(new DownloadCacheTrimmer(this)).start();
		scheduleReminder();
		// A saved session is applied to the side menu at start.
		if (SessionManager.isLoggedIn())
		{
			loginCallback.onLoginSuccess();
		}
		requestManager = new DataPullRequest();
		// The first start after the gender choice (its intent carries the gender alone) is reported once.
		if (getIntent().getBooleanExtra(FirstGenderSelect.KEY_GENDER_FIRST_TAG, getIntent().hasExtra(FirstGenderSelect.KEY_FIRST_SELECT_GENDER)))
		{
			// getBooleanExtra falls back to whether the gender key is present, so an intent
			// carrying only KEY_FIRST_SELECT_GENDER counts as a first start.
			new FirstStartRequest(this).run();
			// A book the reader opened online before the app was installed goes on the shelf.
			requestManager.pullNdData(DataPullRequest.LoadSource.ACT, 8004, new NetWriter().url(8004),
					ProtocolData.Response_8004_Book.class, null, null, new BookOpenedCheckListener(this), false);
		}
		// Actions 1014 and 3009 are pulled on every start, each answered by its own listener.
		requestManager.pullNdData(DataPullRequest.LoadSource.ACT, 1014, new NetWriter().url(1014),
				ProtocolData.Response_1014.class, null, null, new BookPushStatusListener(this), false);
		requestManager.pullNdData(DataPullRequest.LoadSource.ACT, 3009, new NetWriter().url(3009),
				ProtocolData.Response_3009.class, null, null, new AdPushIdListener(this), false);
		// One count is asked at once, because the timers first fire only after POLL_PERIOD.
		pullShelfUpdate();
		// the count of updated books is polled again, and the shelf refreshed, while the main screen runs
		pollTimer.schedule(new PollTimerTask(this), POLL_PERIOD, POLL_PERIOD);
		pollTimer.schedule(new RefreshTimerTask(this), POLL_PERIOD, POLL_PERIOD);
		// The topic menu is sized to the screen width and added before its topics arrive; the 1017
		// answer fills it later.
		final HeadMenuLinearLayout headMenu = new HeadMenuLinearLayout(this, imageLoader, getResources().getDisplayMetrics().widthPixels);
		((ViewGroup) sideMenu).addView(headMenu);
		requestManager.pullNdData(DataPullRequest.LoadSource.ACT, ACTION_TOPICS, new NetWriter().url(ACTION_TOPICS),
				ProtocolData.Response_1017.class, null, null, new LoadCallback<ProtocolData.Response_1017>()
				{
					@Override
					public void onPulled(int requestCode, ProtocolData.Response_1017 result, DataPullRequest.CacheEntry entry)
					{
						// Only state 10000 with a topic list replaces the menu's items; an error
						// or any other answer leaves the menu as it was built.
						if (result.resultState == 10000 && result.topicList != null)
						{
							headMenu.hideAll();
							headMenu.setTopics(result.topicList);
						}
					}

					@Override
					public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry)
					{
					}
				}, false);
		SharedPreferences push = getSharedPreferences(DisplayUtil.PUSH_PREFS, MODE_PRIVATE);
		// Registration runs on every start while the updated flag in the push preferences is false
		// or absent.
		if (!push.getBoolean("updated", false))
		{
			new DeviceRegisterRunnable(this, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).run();
		}
		startSplash();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Three results are handled separately: the edit screen saving (RESULT_OK), the edit
		// screen switching account (RESULT_FIRST_USER), and the login screen opened by openAccount
		// under 1100.
		if (requestCode == UserInfoLoader.REQUEST_EDIT && resultCode == RESULT_OK && SessionManager.isLoggedIn())
		{
			// The side menu shows the saved profile.
			nameView.setText(SessionManager.getCurrentUser().getNickname());
			byte[] avatar = data.getByteArrayExtra(UserEditActivity.IMG_KEY);
			if (avatar != null)
			{
				avatarBitmap = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
				avatarView.setImageBitmap(avatarBitmap);
				// The shelf is refreshed so it shows the new avatar too.
				onTabRefresh();
			}
		}
		if (requestCode == UserInfoLoader.REQUEST_EDIT && resultCode == RESULT_FIRST_USER)
		{
			// Another account signed in on the account screen: the side menu and the account show it.
			avatarBitmap = null;
			loginCallback.onLoginSuccess();
			openAccount();
		}
		if (requestCode == 1100)
		{
			if (resultCode == RESULT_OK && SessionManager.isLoggedIn())
			{
				loginCallback.onLoginSuccess();
			}
			else
			{
				// Any result from the login screen other than OK with a live session, including
				// backing out, counts as a failure.
				loginCallback.onLoginFailed();
			}
		}
	}

	/** An avatar address as the server gives it, made absolute. */
	String appendToNetWorkUrl(String url)
	{
		// e.g. "/a.png" becomes ServerConfig.SERVER + "/a.png"; anything starting with http, https
		// included, is kept as given, and null passes through.
		return url == null || url.startsWith("http") ? url : ServerConfig.SERVER + url;
	}

	/** The number of updated books on the shelf tab; none hides it. */
	void updateShelfBadge(int count)
	{
		TextView badge = (TextView) findViewById(R.id.shelf_badge);
		badge.setText(String.valueOf(count));
		// The text is set even when the badge is hidden; a count of 0 or less hides it, and 3
		// shows "3".
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** Signs in for the day's gift; waits for the server. */
	ProtocolData.SignGiftResponse getCurrentSignGift()
	{
		// Unlike pullNdData, this returns the parsed answer to its caller, so the caller waits on
		// the network.
		return requestManager.getNdData(DataPullRequest.LoadSource.ACT, ACTION_SIGN, new NetWriter().url(ACTION_SIGN),
				ProtocolData.SignGiftResponse.class);
	}

	/** Shows the side menu signed out. */
	void retryLoad()
	{
		userLoggedIn = false;
		nameView.setText(R.string.side_login);
		nameTipView.setVisibility(View.VISIBLE);
		avatarView.setImageResource(R.drawable.default_big_avatar);
		changduCoinText.setText("0");
		giftCoinView.setText("0");
		updateSignPoint();
	}

	void logout()
	{
		// The session is cleared first so that retryLoad's updateSignPoint finds no user and hides
		// the red dot.
		SessionManager.setUserInfo(null);
		retryLoad();
		hideSuspendingView();
	}

	/** The red dot on the sign-in button: signed in to the account and not yet today. */
	void updateSignPoint()
	{
		SessionUser user = SessionManager.getCurrentUser();
		signPoint.setVisibility(user != null && !user.signedToday ? View.VISIBLE : View.GONE);
	}

	/** The floating sign-in button shows for a signed-in user who has not signed in today, when the settings show it. */
	void initSuspending()
	{
		SessionUser user = SessionManager.getCurrentUser();
		// && binds tighter than ||, so the state is 2 (hidden) when the user signed in today or
		// the floating sign is off, and 1 (shown) otherwise.
		suspendState = user != null && user.signedToday || !DisplayUtil.isSuspendingSignEnabled() ? 2 : 1;
		onSuspendingRefresh();
	}

	void onSuspendingRefresh()
	{
		floatLayout.setVisibility(suspendState == 2 ? View.GONE : View.VISIBLE);
	}

	void hideSuspendingView()
	{
		// Leaves suspendState unchanged, so a later onSuspendingRefresh can show the button again.
		floatLayout.setVisibility(View.GONE);
	}

	/** The shelf shows the signed-in user's avatar. */
	void onTabRefresh()
	{
		// Queued as a message to a new BookShelfRefreshHandler rather than run in place.
		new BookShelfRefreshHandler(this, true).sendEmptyMessage(0);
	}

	/** The side menu stays locked while the shelf is in edit mode. */
	void updateShelfEditState()
	{
		BaseActivity shelf = ActivityStack.getInstance().findActivity(new BookShelfActivityFilter(this));
		// When the stack holds no shelf, it counts as not editing and the menu unlocks.
		setSlidingEnable(shelf == null || !((BookShelfActivity) shelf).isEditMode());
	}

	/** The first login after the first start ends the first run. */
	void markFirstRun(SharedPreferences sp, long loginTime)
	{
		sp.edit().putBoolean(FirstGenderSelect.KEY_FIRST_IN, false).putLong("first_login_time", loginTime).commit();
	}

	/** Counts the coins shown up by the added amount. */
	void animateChangduCoin(int add)
	{
		// The target starts from the number on screen, so during an animation the part already
		// counted is the base; e.g. text 40 and add 10 give 50. Any running timer is cancelled
		// first, so only one animation counts.
		changduCoinTarget = Integer.parseInt(changduCoinText.getText().toString()) + add;
		if (timer != null)
		{
			timer.cancel();
		}
		timer = new Timer();
		// BookCheckTimerTask runs every 40 ms, starting now.
		timer.schedule(new BookCheckTimerTask(this), 0, 40);
	}

	/** The next step of the count: a fifth of what is left, at least one. */
	int getCoinStep(int target)
	{
		// e.g. counting from 40 to 50: (50-40)/5 = 2, then from 42 the gap of 8 gives 1. The floor
		// of 1 keeps the count moving once the gap is under 5.
		return Math.max(1, (target - Integer.parseInt(changduCoinText.getText().toString())) / 5);
	}

	void showAddNum(int add)
	{
		addNumView.setText(getString(R.string.side_add_num, add));
		addNumView.setVisibility(View.VISIBLE);
	}

	/**
	 * Reminds the reader to come back, every three days from now, and to sign in, every day; the
	 * server's push notice is asked for every day.
	 */
	private void scheduleReminder()
	{
		// The three intents name different receivers, so their PendingIntents with request code 0
		// stay separate. FLAG_UPDATE_CURRENT reuses one made by an earlier start and only replaces
		// its extras. RTC alarms don't wake the device.
		Intent reminder = new Intent(this, RepeatNotificationReceiver.class).putExtra("notification_flag", 1);
		Intent sign = new Intent(this, SignNotificationReceiver.class).putExtra("push_sign_notification_flag", 1);
		Intent notice = new Intent(this, PushNotificationReceiver.class).putExtra("push_notification_flag", 1);
		AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarms.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + REMIND_INTERVAL, REMIND_INTERVAL,
				PendingIntent.getBroadcast(this, 0, reminder, PendingIntent.FLAG_UPDATE_CURRENT));
		alarms.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(this, 0, sign, PendingIntent.FLAG_UPDATE_CURRENT));
		alarms.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(this, 0, notice, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The reader asks, through these flags, for the store or the shelf when it closes.
		SharedPreferences redirect = getSharedPreferences("needshop", MODE_PRIVATE);
		// The store wins when both flags are set; the preferences are cleared on every resume, so
		// each request is acted on once.
		if (redirect.getBoolean("showshop", false))
		{
			switchTo(BookStoreActivity.class, 0);
		}
		else if (redirect.getBoolean("showshelf", false))
		{
			switchTo(BookShelfActivity.class, 0);
		}
		redirect.edit().clear().commit();
	}

	/** Asks the server how many books of the shelf have new chapters; the shelf tab's badge shows it. */
	void pullShelfUpdate()
	{
		// A new BookshelfParseCallback is made for each pull; errors are dropped, leaving the
		// badge as it was.
		final BookshelfParseCallback shelfUpdate = new BookshelfParseCallback(this);
		requestManager.pullNdData(DataPullRequest.LoadSource.ACT, ACTION_SHELF_UPDATE, new NetWriter().url(ACTION_SHELF_UPDATE),
				ShelfUpdateResult.class, null, null, new LoadCallback<ShelfUpdateResult>()
				{
					@Override
					public void onPulled(int requestCode, ShelfUpdateResult result, DataPullRequest.CacheEntry entry)
					{
						shelfUpdate.onParsed(result);
					}

					@Override
					public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry)
					{
					}
				}, false);
	}

	@Override
	protected void onDestroy()
	{
		// Both timers run on threads of their own, which would keep posting after the activity is
		// gone unless cancelled here.
		if (timer != null)
		{
			timer.cancel();
		}
		pollTimer.cancel();
		requestManager.destroy();
		super.onDestroy();
	}

	@Override
	protected ViewGroup getContainer()
	{
		return tabContent;
	}

	@Override
	public void switchTo(Class<?> target, int flags)
	{
		super.switchTo(target, flags);
		// Selection follows the target class, so switching to any other page leaves neither tab
		// selected.
		shelfTab.setSelected(target == BookShelfActivity.class);
		storeTab.setSelected(target == BookStoreActivity.class);
	}

	/** Shows or hides the tab bar of the group that hosts the given child. */
	public static void setTabVisibility(Activity child, int visibility)
	{
		// Does nothing for a child hosted by another activity or by none.
		if (child.getParent() instanceof Changdu)
		{
			((Changdu) child.getParent()).tabGroup.setVisibility(visibility);
		}
	}

	/** Whether the side menu may be opened; closing it stays possible. */
	public void setSlidingEnable(boolean enable)
	{
		slidingEnabled = enable;
	}

	public boolean isMenuOpen()
	{
		return menuOpen;
	}

	/** Slides the page aside to show the side menu, or back over it. */
	public void setMenuOpen(boolean open)
	{
		// Opening is refused while sliding is disabled; closing always goes through.
		if (open && !slidingEnabled)
		{
			return;
		}
		menuOpen = open;
		sideMenu.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		// The shift is the menu's layout width in pixels, so the side menu needs a fixed width in
		// its layout params.
		mainLayout.setTranslationX(open ? sideMenu.getLayoutParams().width : 0);
	}

	@Override
	public void onItemSelected(int id)
	{
		// The menu closes before any choice; unknown ids do nothing more.
		setMenuOpen(false);
		if (id == HeadGridLinearLayout.ITEM_COUNT)
		{
			openAccount();
		}
		else if (id == HeadGridLinearLayout.ITEM_HISTORY)
		{
			startActivity(new Intent(this, com.tormelin.favorite.FavoritesActivity.class));
		}
		else if (id == HeadGridLinearLayout.ITEM_SETTING)
		{
			startActivity(new Intent(this, com.tormelin.setting.SettingAll.class));
		}
	}

	/** The account: the login screen, or the signed-in user's own profile. */
	private void openAccount()
	{
		if (!userLoggedIn)
		{
			// onActivityResult matches 1100 to apply the login outcome.
			startActivityForResult(new Intent(this, UserLoginActivity.class), 1100);
		}
		else
		{
			UserInfoLoader.open(this, requestManager, avatarBitmap);
		}
	}

	/** The splash is done: the shelf shows. */
	void onShelfReady()
	{
		// loading_out is the splash cover that startSplash gave SplashController.
		findViewById(R.id.loading_out).setVisibility(View.GONE);
		switchTo(BookShelfActivity.class, 0);
	}

	// The splash, and what follows it: the shelf guide or the app advert; the push notice.
	SplashController loadingController;
	/** A tap on a root-info splash ends it; a tap on the advert ends it on the store. */
	View.OnClickListener loadingListener;
	View.OnClickListener tabListener2;
	SplashController advertFinishCallback;
	/** The splash is on show. */
	boolean exitDialogOpen;
	/** 1: a notice follows the splash (the shelf guide, else the app advert); -9874: the shelf guide was sent. */
	int noticeId = 1;

	/** Covers the main screen with what an earlier start kept (1012); asks for the app advert's settings. */
	private void startSplash()
	{
		// advertFinishCallback is the same controller, so both fields end the same splash.
		loadingController = new SplashController(findViewById(R.id.loading_out), new AdvertDismissCallback(this));
		advertFinishCallback = loadingController;
		loadingListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadingController.onAdvertFinished();
			}
		};
		tabListener2 = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadingController.onAdvertFinished();
				switchTo(BookStoreActivity.class, 0);
			}
		};
		// The advert-config request and the 1012 splash load start together, each answered through
		// its own callback.
		AppAdvertDialog.requestAdvertConfig(this);
		new PandaAdvertHelper().load(this, new PandaAdvertCallback(this));
	}

	/** The shelf's guide, once: how to open the side menu; a tap closes it. */
	void sendShelfMessage()
	{
		// Marked as shown before it appears, so it shows once even if the screen closes before the
		// tap.
		GuideManager.setGuideShown(GuideManager.GuideType.shelf);
		final View guide = findViewById(R.id.shelf_guide);
		guide.setVisibility(View.VISIBLE);
		guide.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				guide.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Both the down and up events are consumed while the menu is open, but only the up closes
		// it, so one press never reaches the page.
		if (menuOpen && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_UP)
			{
				setMenuOpen(false);
			}
			return true;
		}
		Activity child = getCurrentActivity();
		if (child != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// The page shown decides first: it closes itself, or its tab's root closes the group.
			return child.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// closeTopPage is tried first; BackKeyListener handles the press only when no page was
			// closed, and the key is always consumed.
			if (!closeTopPage())
			{
				backKeyListener.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
