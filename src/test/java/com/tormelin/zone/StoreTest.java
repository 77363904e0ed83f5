package com.tormelin.zone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.Wait;
import com.tormelin.home.Changdu;
import com.tormelin.home.FirstGenderSelect;
import com.tormelin.stub.StubServer;
import com.tormelin.zone.sessionmanage.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store tab's jobs, from the program's start with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest
{
	private StubServer server;
	private Changdu home;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.start();
		SessionManager.setUserInfo(null);
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean(FirstGenderSelect.KEY_GENDER_FIRST_TAG, true).commit();
		home = (Changdu) Screens.launch();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private static String text(View view)
	{
		return ((TextView) view).getText().toString();
	}

	@Test
	public void sideMenuTopicOpensItsPageAndLosesItsNewMark()
	{
		home.findViewById(R.id.tab_menu).performClick();
		Wait.until(() -> home.findViewById(R.id.rl_item1).getVisibility() == View.VISIBLE);
		assertEquals("书单", text(home.findViewById(R.id.tv_head_menu_title1)));
		// Cut one character shorter on a screen 480 pixels wide or less.
		assertEquals("本周值得一读的十本..", text(home.findViewById(R.id.tv_head_menu_content1)));
		// The download topic (jumpsdk) is not shown.
		assertEquals(View.GONE, home.findViewById(R.id.rl_item3).getVisibility());
		View mark = home.findViewById(R.id.iv_head_menu_new1);
		assertEquals(R.drawable.menu_icon_new, shadowOf(mark.getBackground()).getCreatedFromResId());
		home.findViewById(R.id.rl_item1).performClick();
		assertTrue(home.getCurrentActivity() instanceof ShowInfoBrowserActivity);
		WebView page = (WebView) home.getCurrentActivity().findViewById(R.id.web_view);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/topic/501.html"));
		assertEquals(R.drawable.per_center_right_more_unsel, shadowOf(mark.getBackground()).getCreatedFromResId());
	}
}
