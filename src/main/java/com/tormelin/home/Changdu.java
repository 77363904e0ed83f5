package com.tormelin.home;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.fuchun.reader.R;
import com.tormelin.AbstractActivityGroup;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.home.newmenu.HeadGridLinearLayout;
import com.tormelin.zone.BookStoreActivity;

/**
 * The main screen: an activity group with a tab bar (bookshelf, store) and a side menu that slides
 * the page aside.
 */
public class Changdu extends AbstractActivityGroup implements HeadGridLinearLayout.HeadItemSelectedListener
{
	public static final String TAG = "Changdu";
	static Changdu instance;
	private static final long REMIND_INTERVAL = 3 * AlarmManager.INTERVAL_DAY;

	View tabGroup;
	private ViewGroup tabContent;
	private View mainLayout;
	private View sideMenu;
	private View shelfTab;
	private View storeTab;
	private boolean slidingEnabled = true;
	private boolean menuOpen;
	private BackKeyListener backKeyListener;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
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
		HeadGridLinearLayout.popupView = (ImageView) findViewById(R.id.head_popup);

		View.OnClickListener tabClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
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
		switchTo(BookShelfActivity.class, 0);
		new Thread(new DownloadCacheTrimmer(this)).start();
		scheduleReminder();
	}

	/** Reminds the reader to come back, every three days from now. */
	private void scheduleReminder()
	{
		Intent reminder = new Intent(this, RepeatNotificationReceiver.class).putExtra("notification_flag", 1);
		AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarms.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + REMIND_INTERVAL, REMIND_INTERVAL,
				PendingIntent.getBroadcast(this, 0, reminder, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The reader asks, through these flags, for the store or the shelf when it closes.
		SharedPreferences redirect = getSharedPreferences("needshop", MODE_PRIVATE);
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

	@Override
	protected ViewGroup getContainer()
	{
		return tabContent;
	}

	@Override
	public void switchTo(Class<?> target, int flags)
	{
		super.switchTo(target, flags);
		shelfTab.setSelected(target == BookShelfActivity.class);
		storeTab.setSelected(target == BookStoreActivity.class);
	}

	/** Shows or hides the tab bar of the group that hosts the given child. */
	public static void setTabVisibility(Activity child, int visibility)
	{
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
		if (open && !slidingEnabled)
		{
			return;
		}
		menuOpen = open;
		sideMenu.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
		mainLayout.setTranslationX(open ? sideMenu.getLayoutParams().width : 0);
	}

	@Override
	public void onItemSelected(int id)
	{
		setMenuOpen(false);
	}

	/** The splash is done: the shelf shows. */
	void onShelfReady()
	{
		findViewById(R.id.loading_out).setVisibility(View.GONE);
		switchTo(BookShelfActivity.class, 0);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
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
			if (!closeTopPage())
			{
				backKeyListener.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
