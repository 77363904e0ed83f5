/*
 * Shared setup and helpers for the account-screen tests. setUp starts StubServer, clears the
 * session, writes the first-gender flag, launches the main screen and signs in through the login
 * screen that the side menu starts for a result. The helpers work through Robolectric's record of
 * started activities: an intent is taken from the starting screen's shadow, started with
 * Screens.start, and its result code and intent go back through receiveResult. accountIntent keeps
 * the main screen's last request for the account screen, so a test can hand that screen's result
 * back to the main screen.
 */
package com.tormelin.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.Wait;
import com.tormelin.bookshelf.usergrade.UserEditActivity;
import com.tormelin.bookshelf.usergrade.UserMessageActivity;
import com.tormelin.friend.FriendsActivity;
import com.tormelin.home.Changdu;
import com.tormelin.home.FirstGenderSelect;
import com.tormelin.stub.StubServer;
import com.tormelin.zone.sessionmanage.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** The program started, signed in on the stand-in, and the account screen opened from its side menu. */
public abstract class AccountScreens
{
	/**
	 * Started fresh for each test and stopped in tearDown. Tests read its request counts and
	 * texted codes.
	 */
	StubServer server;
	/**
	 * The main screen. Its side menu starts the login screen in setUp and the account screen
	 * afterwards, and it takes the account screen's results.
	 */
	Changdu home;
	/** How the main screen opened the account screen last. */
	Intent accountIntent;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.start();
		// Drops any user left by an earlier test. setUp relies on the first side-menu tap starting
		// the login screen.
		SessionManager.setUserInfo(null);
		// Written with commit, which stores the value before returning, so the flag is in place
		// when the main screen launches on the next line.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean(FirstGenderSelect.KEY_GENDER_FIRST_TAG, true).commit();
		home = (Changdu) Screens.launch();
		home.findViewById(R.id.side_user).performClick();
		// The tap starts the login screen for a result. Popping its intent here gives the intent
		// the screen is started from and the one matched by receiveResult below.
		Intent login = shadowOf((Activity) home).getNextStartedActivityForResult().intent;
		Activity screen = Screens.start(login);
		((EditText) screen.findViewById(R.id.login_account)).setText("reader01");
		((EditText) screen.findViewById(R.id.login_password)).setText("123456");
		screen.findViewById(R.id.btn_login).performClick();
		// The login screen closes itself. The wait makes sure it has, before RESULT_OK with no
		// data goes back to the main screen.
		Wait.until(screen::isFinishing);
		shadowOf((Activity) home).receiveResult(login, Activity.RESULT_OK, null);
	}

	@After
	public void tearDown()
	{
		// Clears the session again so the signed-in user does not carry into the next test, then
		// stops the server.
		SessionManager.setUserInfo(null);
		server.stop();
	}

	/** Taps the account in the side menu; the account screen it opens once the profile came. */
	UserEditActivity openAccount()
	{
		// Each call removes one pending for-result intent until none is left. After this, the wait
		// below can only see the intent this tap starts.
		while (shadowOf((Activity) home).getNextStartedActivityForResult() != null)
		{
			// Drops what the main screen started before.
		}
		home.findViewById(R.id.side_user).performClick();
		// The account screen is requested some time after the tap, so this polls with peek, which
		// leaves the intent queued, before popping it.
		Wait.until(() -> shadowOf((Activity) home).peekNextStartedActivityForResult() != null);
		// Stored so later results from the account screen are delivered to the main screen against
		// this same intent.
		accountIntent = shadowOf((Activity) home).getNextStartedActivityForResult().intent;
		return (UserEditActivity) Screens.start(accountIntent);
	}

	/** 切换账号 on the account screen, signing in as another account; the account screen that opens then. */
	UserEditActivity switchTo(UserEditActivity account, String name, String password)
	{
		// The tap starts the login screen for a result. openForResult only peeks that intent, so
		// returnResult below can still pop it.
		account.findViewById(R.id.change_user).performClick();
		Activity login = openForResult(account);
		((EditText) login.findViewById(R.id.login_account)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		Wait.until(login::isFinishing);
		returnResult(account, login);
		// A successful login's result has to close the account screen. Its own result code and
		// intent then go to the main screen, which requests a new account screen that the
		// following lines wait for and start.
		assertTrue(account.isFinishing());
		shadowOf((Activity) home).receiveResult(accountIntent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
		Wait.until(() -> shadowOf((Activity) home).peekNextStartedActivityForResult() != null);
		accountIntent = shadowOf((Activity) home).getNextStartedActivityForResult().intent;
		return (UserEditActivity) Screens.start(accountIntent);
	}

	/** Starts the screen the activity opened last, for a result or not. */
	static Activity next(Activity from)
	{
		// getNextStartedActivity removes the intent it returns, so a second call on the same
		// activity does not see the same start again.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Screens.start(intent);
	}

	static String text(View row, int id)
	{
		// Throws if the row has no view with this id, or if that view is not a TextView.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Runs the screen the account screen opened for a result and hands its result back. */
	static Activity openForResult(Activity from)
	{
		// Only peeks, so the intent stays in the starter's shadow for a later returnResult. This
		// throws if nothing was started for a result.
		return Screens.start(shadowOf(from).peekNextStartedActivityForResult().intent);
	}

	static void returnResult(Activity from, Activity screen)
	{
		// Pops the starter's pending for-result intent, which should be the one openForResult
		// peeked. It then delivers the started screen's result code and intent to the starter.
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The friends screen, opened from the account screen, with its following list loaded. */
	FriendsActivity openFriends()
	{
		UserEditActivity account = openAccount();
		account.findViewById(R.id.rt_friends).performClick();
		FriendsActivity friends = (FriendsActivity) next(account);
		// The following list loads after the screen starts, so the test waits for getDatas to have
		// at least one entry.
		Wait.until(() -> friends.getDatas().size() > 0);
		return friends;
	}

	/** The names a friends list shows. */
	static String names(FriendsActivity friends)
	{
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < friends.getAdapter().getCount(); i++)
		{
			// Each row view is built fresh by the adapter with no parent. A space follows every
			// name, and trim removes the last one, so two rows give "A B" and an empty list gives
			// "".
			names.append(text(friends.getAdapter().getView(i, null, null), R.id.friend_nicename)).append(' ');
		}
		return names.toString().trim();
	}

	/** Opens the profile of the friend at a position of a list (its id). */
	static UserMessageActivity openFriend(FriendsActivity friends, int listId, int position)
	{
		((ListView) friends.findViewById(listId)).performItemClick(null, position, position);
		// The item click starts the profile for a result. Callers hand it back with returnResult
		// on the friends screen, or the next openFriend would peek this old intent.
		return (UserMessageActivity) openForResult(friends);
	}
}
