/*
 * Tests main-screen work that depends on the server against a StubServer: login, the account in
 * the side menu, daily sign-in and its reminder, a session the server drops, and the advert-based
 * gate on the sign-in button. It also covers the reading reminder, first-start handling, push
 * status, the shelf-update badge and first-start reporting. setUp signs out, marks gender as
 * chosen so launch goes straight to Changdu, stores the advert ids already shown, and waits for
 * the floating sign-in button. SessionManager state is static and outlives a test, so tearDown
 * signs out again.
 */
package com.tormelin.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.Wait;
import com.tormelin.bookread.record.BookIdUtils;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.SettingAll;
import com.tormelin.setting.SettingsTest;
import com.tormelin.stub.StubServer;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest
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
		// A comma-terminated list of advert ids already shown, which the sign-in button's
		// visibility is checked against.
		RuntimeEnvironment.getApplication().getSharedPreferences("ad_push_id", Context.MODE_PRIVATE).edit()
				.putString("push_id", "301,").commit();
		home = (Changdu) Screens.launch();
		Wait.until(() -> home.floatLayout.getVisibility() == View.VISIBLE);
	}

	@After
	public void tearDown()
	{
		SessionManager.setUserInfo(null);
		server.stop();
	}

	private String text(int id)
	{
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** Taps the account in the side menu and logs in on the screen it opens; returns that screen. */
	private UserLoginActivity logIn(String account, String password)
	{
		home.findViewById(R.id.side_user).performClick();
		// The main screen started the login screen for a result, so its intent is taken from the
		// for-result queue.
		Intent started = shadowOf((Activity) home).getNextStartedActivityForResult().intent;
		UserLoginActivity login = (UserLoginActivity) Screens.start(started);
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// Ends on either outcome: success finishes the login screen, and a refusal shows the error
		// text.
		Wait.until(() -> login.isFinishing() || login.findViewById(R.id.login_error).getVisibility() == View.VISIBLE);
		if (login.isFinishing())
		{
			// Robolectric does not deliver activity results by itself, so RESULT_OK is fed back to
			// the main screen to let it refresh after a successful login.
			shadowOf((Activity) home).receiveResult(started, Activity.RESULT_OK, null);
		}
		return login;
	}

	private void logIn()
	{
		// These credentials succeed against the stub, while the same account with 654321 is
		// refused.
		logIn("reader01", "123456");
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage()
	{
		UserLoginActivity login = logIn("reader01", "654321");
		assertFalse(login.isFinishing());
		assertEquals("密码错误", ((TextView) login.findViewById(R.id.login_error)).getText().toString());
		assertFalse(SessionManager.isLoggedIn());
	}

	@Test
	public void sideMenuShowsTheLoggedInUser()
	{
		assertEquals("点击登录", text(R.id.side_name));
		logIn();
		// The name and both coin counts come from the stub's answer for this account.
		assertEquals("书虫小明", text(R.id.side_name));
		assertEquals("120", text(R.id.side_coin));
		assertEquals("30", text(R.id.side_gift_coin));
		assertEquals(View.GONE, home.findViewById(R.id.side_name_tip).getVisibility());
		Wait.until(() -> home.avatarBitmap != null);
		Activity shelf = home.getCurrentActivity();
		Wait.until(() -> ((ImageView) shelf.findViewById(R.id.shelf_avatar)).getDrawable() != null);
		// A later start of the app is still signed in.
		ReflectionHelpers.setStaticField(SessionManager.class, "loaded", false);
		ReflectionHelpers.setStaticField(SessionManager.class, "currentUser", null);
		Changdu later = (Changdu) Screens.start(new Intent(home, Changdu.class));
		assertEquals("书虫小明", ((TextView) later.findViewById(R.id.side_name)).getText().toString());
	}

	@Test
	public void webBookReportReachesTheServerAfterLogin()
	{
		// The permission is granted first; the test then expects no webbook request before login
		// and exactly one after.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		assertEquals(0, server.requests("webbook"));
		logIn();
		Wait.until(() -> server.requests("webbook") == 1);
	}

	@Test
	public void dailySignInAddsTheGiftToTheCoinsShown()
	{
		logIn();
		assertEquals(View.VISIBLE, home.findViewById(R.id.sign_point).getVisibility());
		home.floatLayout.performClick();
		// A sign-in adds a 10-coin gift, taking the shown coins from 120 to 130 with "+10" beside
		// them.
		Wait.until(() -> "130".equals(text(R.id.side_coin)));
		assertEquals("+10", text(R.id.side_add_num));
		assertEquals("签到成功，获得10书币", ShadowToast.getTextOfLatestToast());
		assertTrue(SessionManager.getCurrentUser().signedToday);
		assertEquals(View.GONE, home.findViewById(R.id.sign_point).getVisibility());
		Wait.until(() -> home.floatLayout.getVisibility() == View.GONE);
		// a second sign-in the same day is refused, and the day's state is shown
		while (shadowOf((Activity) home).getNextStartedActivity() != null)
		{
		}
		home.floatLayout.performClick();
		Wait.until(() -> shadowOf((Activity) home).peekNextStartedActivity() != null);
		Activity details = Screens.start(shadowOf((Activity) home).getNextStartedActivity());
		Wait.until(() -> ((TextView) details.findViewById(R.id.sign_status)).getText().toString().contains("已签到"));
		// The refused second sign-in leaves the coins at 130.
		assertEquals("130", text(R.id.side_coin));
		// a later start shows the coins with the gift and no sign-in button that day
		ReflectionHelpers.setStaticField(SessionManager.class, "loaded", false);
		ReflectionHelpers.setStaticField(SessionManager.class, "currentUser", null);
		Changdu later = (Changdu) Screens.start(new Intent(home, Changdu.class));
		assertEquals("130", ((TextView) later.findViewById(R.id.side_coin)).getText().toString());
		assertEquals(View.GONE, later.findViewById(R.id.sign_point).getVisibility());
		assertEquals(View.GONE, later.floatLayout.getVisibility());
	}

	@Test
	public void signReminderIsPostedOnlyToASignedInUserWhoHasNotSignedToday()
	{
		NotificationManager notes = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent reminder = new Intent(home, SignNotificationReceiver.class).putExtra("push_sign_notification_flag", 1);
		// While signed out the reminder posts nothing; after login it posts notification 6666;
		// with signedToday set it posts nothing again.
		new SignNotificationReceiver().onReceive(home, reminder);
		assertNull(shadowOf(notes).getNotification(6666));
		logIn();
		new SignNotificationReceiver().onReceive(home, reminder);
		assertNotNull(shadowOf(notes).getNotification(6666));
		notes.cancelAll();
		SessionManager.getCurrentUser().signedToday = true;
		new SignNotificationReceiver().onReceive(home, reminder);
		assertNull(shadowOf(notes).getNotification(6666));
	}

	@Test
	public void signSettingsTurnedOffHideTheButtonAndTheReminder()
	{
		logIn();
		SettingAll settings = SettingsTest.openSettings();
		// Turns off both sign-in settings; afterwards the reminder posts nothing and a fresh
		// launch hides the floating button.
		settings.findViewById(R.id.ll_suspending_sign).performClick();
		settings.findViewById(R.id.everyday_sign).performClick();
		NotificationManager notes = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		new SignNotificationReceiver().onReceive(home, new Intent(home, SignNotificationReceiver.class).putExtra("push_sign_notification_flag", 1));
		assertNull(shadowOf(notes).getNotification(6666));
		Changdu later = (Changdu) Screens.launch();
		// The check waits for suspendState to leave 0 so visibility is read only after the launch
		// has set that state.
		Wait.until(() -> later.suspendState != 0);
		assertEquals(View.GONE, later.floatLayout.getVisibility());
	}

	@Test
	public void signInWhileSignedOutOpensTheLoginScreen()
	{
		// Signed out, the tap opens the login screen for a result instead of signing in, and the
		// coins stay at 0.
		home.floatLayout.performClick();
		Wait.until(() -> UserLoginActivity.class.getName().equals(
				shadowOf((Activity) home).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		assertEquals("0", text(R.id.side_coin));
	}

	@Test
	public void aSessionTheServerRefusesSignsOut() throws Exception
	{
		logIn();
		// a server that no longer knows the session answers the sign-in with 10003
		server.stop();
		// The restarted stub no longer knows the session, so the next sign-in signs the user out
		// and reopens the login screen.
		server = StubServer.start();
		home.floatLayout.performClick();
		Wait.until(() -> !SessionManager.isLoggedIn());
		assertEquals("点击登录", text(R.id.side_name));
		assertEquals("0", text(R.id.side_coin));
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf((Activity) home).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void signInButtonShowsOnlyOnceEveryPushedAdvertWasShown() throws Exception
	{
		// The button is hidden first so any later visibility comes from onPulled alone.
		home.hideSuspendingView();
		ProtocolData.Response_3009 ads = NdDataHelper.parse(
				new JSONObject("{\"resultState\":10000,\"items\":[{\"id\":\"301\"},{\"id\":\"302\"}]}"),
				ProtocolData.Response_3009.class);
		// The pushed adverts are 301 and 302 but only "301," is stored, so the button stays
		// hidden; once "301,302," is stored every advert has been shown and it appears.
		new AdPushIdListener(home).onPulled(3009, ads, null);
		assertEquals(View.GONE, home.floatLayout.getVisibility());
		home.getSharedPreferences("ad_push_id", Context.MODE_PRIVATE).edit().putString("push_id", "301,302,").commit();
		new AdPushIdListener(home).onPulled(3009, ads, null);
		assertEquals(View.VISIBLE, home.floatLayout.getVisibility());
	}

	@Test
	public void aTapOnTheReadingReminderIsNotAFirstStart()
	{
		new RepeatNotificationReceiver().onReceive(home, new Intent(home, RepeatNotificationReceiver.class).putExtra("notification_flag", 1));
		NotificationManager notes = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// Opens the screen from the reminder notification's content intent.
		Changdu opened = (Changdu) Screens.start(shadowOf(shadowOf(notes).getNotification(1236).contentIntent).getSavedIntent());
		Wait.until(() -> opened.findViewById(R.id.shelf_badge).getVisibility() == View.VISIBLE);
		// Idling the main looper for 4 s runs delayed startup work; no toast and no 50016 request
		// show that this start is not treated as a first start.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.requests(50016));
	}

	@Test
	public void firstStartPutsTheBookOpenedOnlineOnTheShelfOnce()
	{
		File entry = new File(PathUtils.getBookPath(), "平凡的世界.ndl");
		// The book entry is removed so the first start has to add it again.
		entry.delete();
		// The gender extra marks a first start; a second such start only reports that the book is
		// already on the shelf.
		Changdu first = (Changdu) Screens.start(new Intent(home, Changdu.class).putExtra(FirstGenderSelect.KEY_FIRST_SELECT_GENDER, 1));
		Wait.until(() -> "已加入书架".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(entry.exists());
		Screens.start(new Intent(home, Changdu.class).putExtra(FirstGenderSelect.KEY_FIRST_SELECT_GENDER, 1));
		Wait.until(() -> "书架上已有这本书".equals(ShadowToast.getTextOfLatestToast()));
		// A tap on it reads its chapters from the server.
		Activity shelf = first.getCurrentActivity();
		Screens.returnTo(shelf);
		java.util.ArrayList<View> names = new java.util.ArrayList<View>();
		// The cover is found through the parent of the view showing the book's title.
		shelf.getWindow().getDecorView().findViewsWithText(names, "平凡的世界", View.FIND_VIEWS_WITH_TEXT);
		((View) names.get(0).getParent()).findViewById(R.id.shelf_cover).performClick();
		Activity reader = Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Wait.until(() -> String.valueOf(reader.findViewById(R.id.text_draw).getContentDescription()).contains("双水村"));
	}

	@Test
	public void pushStatusOfTheShelfsOnlineBooksIsKept()
	{
		BookIdUtils.saveBookInfo(false, "三体", "20001", 5, "/file/20001.txt", -1, 0, false);
		Screens.start(new Intent(home, Changdu.class));
		SharedPreferences status = home.getSharedPreferences("push_status", Context.MODE_PRIVATE);
		// A status of 1 is stored under the shelf book's id 20001, and 29999 gets no entry.
		Wait.until(() -> status.getInt("20001", 0) == 1);
		assertFalse(status.contains("29999"));
	}

	@Test
	public void shelfTabShowsTheServersCountOfUpdatedBooks()
	{
		Wait.until(() -> home.findViewById(R.id.shelf_badge).getVisibility() == View.VISIBLE);
		assertEquals("2", text(R.id.shelf_badge));
		// the main screen's poll asks again
		assertEquals(1, server.requests(Changdu.ACTION_SHELF_UPDATE));
		new PollTimerTask(home).run();
		Wait.until(() -> server.requests(Changdu.ACTION_SHELF_UPDATE) == 2);
	}

	@Test
	public void firstStartIsReportedOnceAndThePushTokenRegistered()
	{
		Wait.until(() -> home.getSharedPreferences("push_token", Context.MODE_PRIVATE).getBoolean("updated", false));
		// An ordinary start registers the push token with a single 41003 request and sends no
		// 50016.
		assertEquals(1, server.requests(41003));
		assertEquals(0, server.requests(50016));
		// A start carrying the gender extra sends 50016 once and does not register the token
		// again.
		Changdu first = (Changdu) Screens.start(new Intent(home, Changdu.class).putExtra(FirstGenderSelect.KEY_FIRST_SELECT_GENDER, 1));
		Wait.until(() -> server.requests(50016) == 1);
		assertEquals(1, server.requests(41003));
	}
}
