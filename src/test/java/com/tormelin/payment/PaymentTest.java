/*
 * Walks paid reading through the app's screens against the StubServer. launch() puts one online
 * book on the shelf and starts the app, and logIn() signs in from the side menu. buyChapter()
 * opens the book, taps forward until the paid chapter's dialog shows and taps its buy. Payment
 * dialogs are found as the latest showing AlertDialog and read by dumping their views' text. setUp
 * signs out, zeroes the pay user's coins, drops CacheFactory's static database helpers and
 * registers free space, and server.setPaid switches whether the server lets payment go through.
 */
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.Wait;
import com.tormelin.bookread.record.BookIdUtils;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.home.Changdu;
import com.tormelin.home.FirstGenderSelect;
import com.tormelin.stub.StubServer;
import com.tormelin.zone.pay.RechargeManager;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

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
		// Zeroes the coin count left in the pay user singleton by an earlier test.
		com.changdupay.app.PayUserManager.getInstance().userInfo.coin = 0;
		// Every static SQLiteOpenHelper field of CacheFactory is set to null by reflection, so no
		// helper made in an earlier test's application is reused.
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
		// Empties the book directory so the shelf holds only the online book added next; listFiles
		// gives null when the directory is missing.
		File[] books = new File(PathUtils.getBookPath()).listFiles();
		for (int i = 0; books != null && i < books.length; i++)
		{
			books[i].delete();
		}
		// The readbyte action carries the same book id as the entry, so opening the cover reads
		// that book from the server.
		BookIdUtils.addOnlineBook(false, name, bookId, 5, "ndaction:readbyte(?bookid=" + bookId + ")", false);
		home = (Changdu) Screens.launch();
		// The shelf's cover must exist before buyChapter clicks it.
		Wait.until(() -> home.getCurrentActivity() != null && home.getCurrentActivity().findViewById(R.id.shelf_cover) != null);
	}

	private void logIn()
	{
		logIn("reader01", "123456");
	}

	/** Signs in from the side menu's account, as a user does. */
	private void logIn(String account, String password)
	{
		home.findViewById(R.id.side_user).performClick();
		// Login is started for a result, which Robolectric only records. The test builds the
		// screen from that intent and, once it finishes, feeds RESULT_OK back to the home screen
		// as the system would.
		Intent started = shadowOf((Activity) home).getNextStartedActivityForResult().intent;
		UserLoginActivity login = (UserLoginActivity) Screens.start(started);
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishing is the sign of a successful sign-in; only after it is the
		// result delivered.
		Wait.until(() -> login.isFinishing());
		shadowOf((Activity) home).receiveResult(started, Activity.RESULT_OK, null);
	}

	/** Opens the shelf's book, turns pages up to its paid chapter and taps the chapter dialog's "buy". */
	private TextViewerActivity buyChapter(int pages)
	{
		home.getCurrentActivity().findViewById(R.id.shelf_cover).performClick();
		TextViewerActivity reader = (TextViewerActivity) Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		View draw = reader.findViewById(R.id.text_draw);
		Wait.until(() -> page(reader).startsWith("第一章"));
		for (int i = 0; i < pages; i++)
		{
			long t = SystemClock.uptimeMillis();
			// A tap at 90% of the width turns forward. Each tap waits for the paid dialog or for a
			// page past chapter one, so every tap must do one of these. For book 20001, two taps
			// go to chapter two and then to the dialog; for 20002, one tap shows the dialog while
			// chapter one stays.
			draw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, draw.getWidth() * 0.9f, draw.getHeight() / 2f, 0));
			draw.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, draw.getWidth() * 0.9f, draw.getHeight() / 2f, 0));
			Wait.until(() -> chapterDialog() != null || !page(reader).startsWith("第一章"));
		}
		Wait.until(() -> chapterDialog() != null);
		chapterDialog().findViewById(R.id.wml_buy).performClick();
		return reader;
	}

	/** The paid chapter's dialog, if it shows. */
	private static Dialog chapterDialog()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a showing dialog with the buy button counts, so payment AlertDialogs that replace
		// it later are not taken for it.
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.wml_buy) != null ? dialog : null;
	}

	private static String page(TextViewerActivity reader)
	{
		CharSequence shown = reader.findViewById(R.id.text_draw).getContentDescription();
		// Empty until the reader has drawn a page, so startsWith checks keep waiting instead of
		// failing on null.
		return shown == null ? "" : shown.toString();
	}

	/** The payment's dialog showing now. */
	private static AlertDialog dialogShowing()
	{
		// This waits only for some AlertDialog to be showing. Where the dialog's content changes
		// after a click, callers also wait on its text.
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog)
	{
		return Screens.dump(dialog.getWindow().getDecorView());
	}

	@Test
	public void thePurchaseDialogShowsThePrice()
	{
		launch("山海行记", "20001");
		logIn();
		buyChapter(2);
		// Two taps lead to 20001's paid chapter, whose dialog states its price in coins.
		assertTrue(text(dialogShowing()).contains("本章需要 20 书币"));
	}

	@Test
	public void signedOutTheLoginOpensFirst()
	{
		launch("山海行记", "20001");
		TextViewerActivity reader = buyChapter(2);
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// Signed out, buy starts the login for a result with PaymentHandler's request code, and no
		// order has been sent yet.
		Wait.until(() -> (started[0] = shadowOf(reader).getNextStartedActivityForResult()) != null
				&& started[0].intent.getComponent().getClassName().equals(UserLoginActivity.class.getName()));
		assertEquals(PaymentHandler.REQUEST_LOGIN_RESULT, started[0].requestCode);
		assertEquals(0, server.requests(PaymentTask.ACTION_ORDER));
		UserLoginActivity login = (UserLoginActivity) Screens.start(started[0].intent);
		((EditText) login.findViewById(R.id.login_account)).setText("reader01");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		Wait.until(login::isFinishing);
		// Handing RESULT_OK back to the reader carries on the purchase, which now shows the price
		// dialog.
		shadowOf(reader).receiveResult(started[0].intent, Activity.RESULT_OK, null);
		assertTrue(text(dialogShowing()).contains("本章需要 20 书币"));
		dialogShowing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> text(dialogShowing()).contains("余额不足，请先充值"));
		// Confirming with the signed-in account leads to the recharge prompt showing that
		// account's coins and vouchers.
		assertTrue(text(dialogShowing()).contains("余额：120 书币，30 礼券"));
	}

	@Test
	public void unpaidTheRechargeDialogShows()
	{
		launch("山海行记", "20001");
		logIn();
		TextViewerActivity reader = buyChapter(2);
		dialogShowing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> text(dialogShowing()).contains("余额不足，请先充值"));
		AlertDialog recharge = dialogShowing();
		assertTrue(text(recharge).contains("余额：120 书币，30 礼券"));
		// The recharge dialog lists four choices; its positive button sends one recharge request
		// and closes the dialog.
		assertEquals(4, recharge.getListView().getCount());
		recharge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> server.requests(RechargeManager.ACTION_RECHARGE) == 1 && !recharge.isShowing());
		// the refusal comes back after the request has reached the server
		Wait.until(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		// The purchase request was never sent, and the reader stays on chapter two, the last free
		// one.
		assertEquals(0, server.requests(PaymentTask.ACTION_PURCHASE));
		assertTrue(page(reader).startsWith("第二章 渡河"));
	}

	@Test
	public void aRechargeThatGoesThroughOrdersAgain()
	{
		launch("山海行记", "20001");
		logIn();
		buyChapter(2);
		dialogShowing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> text(dialogShowing()).contains("余额不足，请先充值"));
		// Switched only after the first refusal, so the second confirm goes through: the first
		// order was refused and the second ended in "购买成功", two in all.
		server.setPaid(true);
		dialogShowing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> text(dialogShowing()).contains("购买成功"));
		assertEquals(2, server.requests(PaymentTask.ACTION_ORDER));
	}

	@Test
	public void paidTheChapterDownloadsAndOpens()
	{
		server.setPaid(true);
		launch("山海行记", "20001");
		logIn();
		TextViewerActivity reader = buyChapter(2);
		dialogShowing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> text(dialogShowing()).contains("购买成功"));
		dialogShowing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] download = new Intent[1];
		// Started services without the download_data extra are passed over in start order.
		Wait.until(() -> (download[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& download[0].hasExtra("download_data"));
		// The test runs the download service itself; when the chapter is stored, the reader moves
		// on to chapter three.
		Robolectric.buildService(DownloadManagerService.class, download[0]).create().startCommand(0, 1);
		Wait.until(() -> page(reader).startsWith("第三章 登峰"));
	}

	@Test
	public void theMonthlyPlanDialogShowsAndCancels()
	{
		launch("长安月下", "20002");
		logIn();
		TextViewerActivity reader = buyChapter(1);
		AlertDialog monthly = dialogShowing();
		String shown = text(monthly);
		// One tap into book 20002 shows the monthly plan's dialog, with the chapter price, the
		// balance and auto-renewal.
		assertTrue(shown, shown.contains("包月畅读") && shown.contains("本章需要 15 书币") && shown.contains("余额：120 书币")
				&& shown.contains("到期自动续订"));
		monthly.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Wait.until(() -> !monthly.isShowing());
		// Cancelling sends no order and leaves the reader on chapter one.
		assertEquals(0, server.requests(PaymentTask.ACTION_ORDER));
		assertTrue(page(reader).startsWith("第一章 月夜"));
	}

	/** The side menu's account, then its coins' row: the auto-renewals screen. */
	private PaymentActivity openAutoRenewals()
	{
		// Empties the queue of activities the home screen started for a result, such as the
		// earlier login, so the next one taken is the account screen.
		while (shadowOf((Activity) home).getNextStartedActivityForResult() != null)
		{
			// Drops what the main screen started before.
		}
		home.findViewById(R.id.side_user).performClick();
		Wait.until(() -> shadowOf((Activity) home).peekNextStartedActivityForResult() != null);
		Activity account = Screens.start(shadowOf((Activity) home).getNextStartedActivityForResult().intent);
		// The account screen's coins row starts PaymentActivity with a plain start, and that
		// screen holds the auto-renewal list.
		account.findViewById(R.id.et_money_rt).performClick();
		return (PaymentActivity) Screens.start(shadowOf(account).getNextStartedActivity());
	}

	@Test
	public void autoRenewalsListAndOneTurnsOff()
	{
		launch("山海行记", "20001");
		logIn();
		ListView list = (ListView) openAutoRenewals().findViewById(R.id.auto_payment_list);
		Wait.until(() -> list.getAdapter() != null);
		// reader01 has two auto-renewals on the server.
		assertEquals(2, list.getAdapter().getCount());
		// getView builds row 0 apart from the list's own layout, and its close button still runs
		// that row's handler.
		list.getAdapter().getView(0, null, list).findViewById(R.id.book_auto_close).performClick();
		assertTrue(text(dialogShowing()).contains("关闭《山海行记》的自动续订？"));
		dialogShowing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming drops the closed renewal from the list in place. A screen opened afresh also
		// lists only 长安月下, so the change holds.
		Wait.until(() -> list.getAdapter().getCount() == 1);
		ListView next = (ListView) openAutoRenewals().findViewById(R.id.auto_payment_list);
		Wait.until(() -> next.getAdapter() != null);
		assertEquals(1, next.getAdapter().getCount());
		assertTrue(Screens.dump(next.getAdapter().getView(0, null, next)).contains("长安月下"));
	}

	@Test
	public void anotherReaderHasNoAutoRenewals()
	{
		launch("山海行记", "20001");
		logIn("reader02", "abc123");
		PaymentActivity renewals = openAutoRenewals();
		ListView list = (ListView) renewals.findViewById(R.id.auto_payment_list);
		Wait.until(() -> list.getAdapter() != null);
		// reader02's list is empty, and the screen shows its empty view instead.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, renewals.findViewById(R.id.auto_payment_empty).getVisibility());
	}

	@Test
	public void aSessionTheServerRefusesSignsOutAndAsksToSignInAgain() throws Exception
	{
		launch("山海行记", "20001");
		logIn();
		server.stop();
		// A server started afresh refuses the session made with the one before, so the order is
		// refused.
		server = StubServer.start();
		TextViewerActivity reader = buyChapter(2);
		dialogShowing().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		Wait.until(() -> (started[0] = shadowOf(reader).getNextStartedActivityForResult()) != null
				&& started[0].intent.getComponent().getClassName().equals(UserLoginActivity.class.getName()));
		// The refusal signs the user out and starts the login again, after exactly one order
		// request.
		assertFalse(SessionManager.isLoggedIn());
		assertEquals(1, server.requests(PaymentTask.ACTION_ORDER));
	}
}
