package com.tormelin.zone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.Wait;
import com.tormelin.home.Changdu;
import com.tormelin.home.FirstGenderSelect;
import com.tormelin.stub.StubServer;
import com.tormelin.zone.sessionmanage.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

	/** The store tab, once its page has come. */
	private BookStoreActivity openStore()
	{
		home.findViewById(R.id.tab_store).performClick();
		BookStoreActivity store = (BookStoreActivity) home.getCurrentActivity();
		Wait.until(() -> store.findViewById(R.id.style_state).getVisibility() == View.GONE);
		return store;
	}

	/** The texts shown under an id, in order. */
	static List<String> texts(View root, int id)
	{
		List<String> found = new ArrayList<String>();
		if (root.getVisibility() != View.VISIBLE)
		{
			return found;
		}
		if (root.getId() == id && root instanceof TextView)
		{
			found.add(text(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
		{
			found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
		}
		return found;
	}

	@Test
	public void storePageShowsItsFormsAndPagesInMore()
	{
		BookStoreActivity store = openStore();
		View page = store.getStyleLayout();
		Wait.until(() -> texts(page, R.id.title).size() == 3);
		assertEquals(Arrays.asList("山海行记", "长安月下", "星河彼岸"), texts(page, R.id.title));
		assertTrue(Screens.dump(page).contains("\"精品推荐\""));
		View more = page.findViewById(R.id.style_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Wait.until(() -> texts(page, R.id.title).size() == 5);
		assertEquals(Arrays.asList("山海行记", "长安月下", "星河彼岸", "江南烟雨", "雪落北境"), texts(page, R.id.title));
		assertEquals(View.GONE, more.getVisibility());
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
