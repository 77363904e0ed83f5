package com.tormelin.payment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.EditText;
import android.widget.ListView;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.Wait;
import com.tormelin.bookread.record.BookIdUtils;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.home.Changdu;
import com.tormelin.home.FirstGenderSelect;
import com.tormelin.stub.StubServer;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;

/** Paid chapters from the shelf's online book, monthly plans, recharge and auto-renewals, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest
{
	private StubServer server;
	private Changdu home;

	@Before
	public void setUp() throws Exception
	{
		server = StubServer.start();
		SessionManager.setUserInfo(null);
		for (Field f : CacheFactory.class.getDeclaredFields())
		{
			if (SQLiteOpenHelper.class.isAssignableFrom(f.getType()))
			{
				f.setAccessible(true);
				f.set(null, null);
			}
		}
		ShadowStatFs.registerStats(PathUtils.basePath, 100000, 100000, 100000);
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean(FirstGenderSelect.KEY_GENDER_FIRST_TAG, true).commit();
	}

	@After
	public void tearDown()
	{
		SessionManager.setUserInfo(null);
		server.stop();
	}

	/** The program started with the online book on the shelf. */
	private void launch(String name, String bookId)
	{
		File[] books = new File(PathUtils.getBookPath()).listFiles();
		for (int i = 0; books != null && i < books.length; i++)
		{
			books[i].delete();
		}
		BookIdUtils.addOnlineBook(false, name, bookId, 5, "ndaction:readbyte(?bookid=" + bookId + ")", false);
		home = (Changdu) Screens.launch();
		Wait.until(() -> home.getCurrentActivity() != null && home.getCurrentActivity().findViewById(R.id.shelf_cover) != null);
	}

	/** Signs in from the side menu's account, as a user does. */
	private void logIn()
	{
		home.findViewById(R.id.side_user).performClick();
		Intent started = shadowOf((Activity) home).getNextStartedActivityForResult().intent;
		UserLoginActivity login = (UserLoginActivity) Screens.start(started);
		((EditText) login.findViewById(R.id.login_account)).setText("reader01");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		Wait.until(() -> login.isFinishing());
		shadowOf((Activity) home).receiveResult(started, Activity.RESULT_OK, null);
	}

	/** The payment's dialog showing now. */
	private static AlertDialog dialogShowing()
	{
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog)
	{
		return Screens.dump(dialog.getWindow().getDecorView());
	}

	@Test
	public void autoRenewalsListAndOneTurnsOff()
	{
		launch("山海行记", "20001");
		logIn();
		PaymentActivity payment = (PaymentActivity) Screens.start(new Intent(home, PaymentActivity.class));
		ListView list = (ListView) payment.findViewById(R.id.auto_payment_list);
		Wait.until(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.book_auto_close).performClick();
		assertTrue(text(dialogShowing()).contains("关闭《山海行记》的自动续订？"));
		dialogShowing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> list.getAdapter().getCount() == 1);
		PaymentActivity again = (PaymentActivity) Screens.start(new Intent(home, PaymentActivity.class));
		ListView next = (ListView) again.findViewById(R.id.auto_payment_list);
		Wait.until(() -> next.getAdapter() != null);
		assertEquals(1, next.getAdapter().getCount());
		assertTrue(Screens.dump(next.getAdapter().getView(0, null, next)).contains("长安月下"));
	}
}
