package com.tormelin.zone.sessionmanage;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.Wait;
import com.tormelin.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserLoginTest
{
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.start();
		SessionManager.setUserInfo(null);
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private static UserLoginActivity login(String account, String password)
	{
		UserLoginActivity screen = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.login_account)).setText(account);
		((EditText) screen.findViewById(R.id.login_password)).setText(password);
		screen.findViewById(R.id.btn_login).performClick();
		Wait.until(() -> screen.isFinishing() || screen.findViewById(R.id.login_error).getVisibility() == View.VISIBLE);
		return screen;
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage()
	{
		UserLoginActivity screen = login("reader01", "654321");
		assertFalse(screen.isFinishing());
		assertEquals("密码错误", ((TextView) screen.findViewById(R.id.login_error)).getText().toString());
		assertFalse(SessionManager.isLoggedIn());
	}
}
