/*
 * Robolectric tests that drive the account screen (UserEditActivity) row by row while signed in.
 * Each test opens the account screen with the inherited openAccount helper and clicks a row. It
 * then fills in the screen that row starts and checks two things: the value shown when control
 * returns, and the value on a freshly opened account screen, which shows what the server kept.
 * Results from child screens and from the account screen to home are handed back explicitly with
 * returnResult or receiveResult. server.requests counts calls by action id (1003, 606, 1006), so a
 * test can prove how many saves or sends reached the server.
 */
package com.tormelin.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.Screens;
import com.tormelin.Wait;
import com.tormelin.bookshelf.usergrade.UserEditActivity;
import com.tormelin.wheel.widget.WheelView;
import com.tormelin.zone.sessionmanage.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screen, opened from the side menu of the program's start, signed in on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountScreens
{
	@Test
	public void accountShowsTheProfileFromTheServer()
	{
		// Every field is filled from the profile of the signed-in account reader01; 未设置 and 未绑定
		// are the texts shown for an address not set and an email not bound.
		UserEditActivity account = openAccount();
		assertEquals("reader01", text(account, R.id.tv_account));
		assertEquals("书虫小明", text(account, R.id.et_name));
		assertEquals("男", text(account, R.id.sp_gender));
		assertEquals("13800000001", text(account, R.id.tv_phone));
		assertEquals("1990-05-20", text(account, R.id.tv_brithday));
		assertEquals("未设置", text(account, R.id.tv_life_addr));
		assertEquals("未绑定", text(account, R.id.tv_email));
		assertEquals("30", text(account, R.id.et_giftmoney));
	}

	@Test
	public void switchedAccountShowsOnTheAccountScreenAndTheSideMenu()
	{
		// switchTo signs in as reader02 and returns the account screen that results; the same
		// switch must also reach the side menu of home.
		UserEditActivity account = switchTo(openAccount(), "reader02", "abc123");
		assertEquals("reader02", text(account, R.id.tv_account));
		assertEquals("夜读人", text(account, R.id.et_name));
		// reader02 has a balance of 0 coins and 5 gift coins, and the side menu shows the same two
		// values.
		assertEquals("0", text(account, R.id.et_money));
		assertEquals("夜读人", text(home, R.id.side_name));
		assertEquals("0", text(home, R.id.side_coin));
		assertEquals("5", text(home, R.id.side_gift_coin));
	}

	@Test
	public void giftMoneyRecordsAreTheUsersOwnWithTodaysSignIn()
	{
		// Finishing the account screen leaves home in front, so the floating sign-in button can be
		// tapped.
		switchTo(openAccount(), "reader02", "abc123").finish();
		home.findViewById(R.id.float_sign).performClick();
		// The sign-in is credited asynchronously, so the test polls until the side menu's coin
		// count reads 10.
		Wait.until(() -> "10".equals(text(home, R.id.side_coin)));
		UserEditActivity account = openAccount();
		account.findViewById(R.id.et_gift_money_rt).performClick();
		ListView records = next(account).findViewById(R.id.gift_money_list);
		// The records list gets its adapter only once the server answers, so the test polls before
		// counting rows.
		Wait.until(() -> records.getAdapter() != null);
		// A single row means the list holds only reader02's own record, the sign-in just made, and
		// none of reader01's.
		assertEquals(1, records.getCount());
		// Formatted the same way the record's date is expected to appear, yyyy-MM-dd, in the
		// default time zone.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// 每日签到 is the daily sign-in label on that record.
		assertTrue(Screens.dump(records.getAdapter().getView(0, null, records)).contains("每日签到"));
		assertTrue(Screens.dump(records.getAdapter().getView(0, null, records)).contains(today));
	}

	@Test
	public void changedNameAndGenderAreSavedAndShowInTheSideMenu()
	{
		UserEditActivity account = openAccount();
		account.findViewById(R.id.et_name_rt).performClick();
		Activity name = openForResult(account);
		((EditText) name.findViewById(R.id.et_edit_name)).setText(" ");
		// right_view is the confirm button in the title bar of these edit screens; the same id
		// also saves on the account screen.
		name.findViewById(R.id.right_view).performClick();
		// A name of one space counts as blank and raises the toast 昵称不能为空 (nickname must not be
		// empty). The screen must stay open so the user can retry.
		Wait.until(() -> "昵称不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(name.isFinishing());
		((EditText) name.findViewById(R.id.et_edit_name)).setText("月下读书人");
		name.findViewById(R.id.right_view).performClick();
		// Hands the name screen's result back to the account screen, which shows the new name
		// before anything is saved.
		returnResult(account, name);
		assertEquals("月下读书人", text(account, R.id.et_name));
		account.findViewById(R.id.sp_gender).performClick();
		AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
		// Position 1 in the gender dialog is the second choice, 女.
		genders.getListView().performItemClick(null, 1, 1);
		assertEquals("女", text(account, R.id.sp_gender));

		// Saving finishes the account screen; the wait covers the asynchronous save to the server.
		account.findViewById(R.id.right_view).performClick();
		Wait.until(account::isFinishing);
		// Passes the account screen's result to home under accountIntent, the request home used to
		// open it, so home can refresh its side menu.
		shadowOf((Activity) home).receiveResult(accountIntent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
		assertEquals("月下读书人", ((TextView) home.findViewById(R.id.side_name)).getText().toString());
		// A fresh account screen loads from the server, so the name and gender here prove they
		// were stored and not just shown.
		UserEditActivity again = openAccount();
		assertEquals("月下读书人", text(again, R.id.et_name));
		assertEquals("女", text(again, R.id.sp_gender));
	}

	@Test
	public void birthdayFromTheWheelIsSavedAtOnce()
	{
		UserEditActivity account = openAccount();
		account.findViewById(R.id.rt_brithday).performClick();
		// The birthday row opens an inline wheel panel, not a new screen.
		assertEquals(View.VISIBLE, account.findViewById(R.id.wheel_time).getVisibility());
		((WheelView) account.findViewById(R.id.id_year)).setCurrentItem(100);
		((WheelView) account.findViewById(R.id.id_month)).setCurrentItem(1);
		((WheelView) account.findViewById(R.id.id_day)).setCurrentItem(30);
		// The three wheel positions confirm to 2000-02-29, a leap day, and the panel closes again.
		account.findViewById(R.id.time_confirm).performClick();
		assertEquals("2000-02-29", text(account, R.id.tv_brithday));
		assertEquals(View.GONE, account.findViewById(R.id.wheel_time).getVisibility());
		// One 1003 request arrives without pressing save: the birthday is sent as soon as it is
		// confirmed.
		Wait.until(() -> server.requests(1003) == 1);
		assertEquals("2000-02-29", text(openAccount(), R.id.tv_brithday));
	}

	@Test
	public void addressIsCutToItsLengthAndSaved()
	{
		UserEditActivity account = openAccount();
		account.findViewById(R.id.rt_life_addr).performClick();
		Activity address = openForResult(account);
		((EditText) address.findViewById(R.id.et_country)).setText("中国");
		((EditText) address.findViewById(R.id.et_province)).setText("浙江");
		((EditText) address.findViewById(R.id.et_city)).setText("杭州市余杭区");
		// The city field holds at most four characters, so 杭州市余杭区 (six) is cut to its first four,
		// 杭州市余.
		assertEquals("杭州市余", text(address, R.id.et_city));
		// Cutting the text raises the toast 输入的字数超过上限 (too many characters).
		Wait.until(() -> "输入的字数超过上限".equals(ShadowToast.getTextOfLatestToast()));
		address.findViewById(R.id.right_view).performClick();
		returnResult(account, address);
		// The account row joins province and city and leaves out the country: 浙江 + 杭州市余.
		assertEquals("浙江杭州市余", text(account, R.id.tv_life_addr));
		Wait.until(() -> server.requests(1003) == 1);
		assertEquals("浙江杭州市余", text(openAccount(), R.id.tv_life_addr));
	}

	@Test
	public void avatarFromAPickedImageIsSavedAndShowsInTheSideMenu()
	{
		UserEditActivity account = openAccount();
		// The avatar row opens a dialog offering sources; ly_from_gallery picks from the gallery.
		account.findViewById(R.id.et_avatar_rt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ly_from_gallery).performClick();
		// The gallery choice starts an ACTION_PICK for a result; the test answers it with a media
		// content Uri.
		Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// Once a picture is picked, the account screen starts a crop request with the action
		// com.android.camera.action.CROP.
		Intent crop = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A 360×360 all-red bitmap stands in as the crop result, returned in the "data" extra.
		Bitmap picked = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.RED);
		shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		Bitmap shown = ((BitmapDrawable) ((ImageView) account.findViewById(R.id.iv_change_head)).getDrawable()).getBitmap();
		// The centre pixel of the head image must be red, which proves the cropped bitmap itself
		// is shown.
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

		account.findViewById(R.id.right_view).performClick();
		Wait.until(account::isFinishing);
		shadowOf((Activity) home).receiveResult(accountIntent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
		Bitmap side = ((BitmapDrawable) ((ImageView) home.findViewById(R.id.side_avatar)).getDrawable()).getBitmap();
		// (180, 180) is the centre of the 360×360 bitmap, now shown in home's side menu.
		assertEquals(Color.RED, side.getPixel(180, 180));
		// Exactly one 1003 request covers the whole save, avatar included.
		assertEquals(1, server.requests(1003));
		// The next start shows the avatar the server keeps.
		org.robolectric.util.ReflectionHelpers.setStaticField(SessionManager.class, "loaded", false);
		// A fresh launch reloads the session, so the avatar it shows comes from the server and not
		// from memory.
		ImageView later = Screens.launch().findViewById(R.id.side_avatar);
		// The server's image may load later and at another size, so the centre is taken from the
		// drawable's own intrinsic width and height.
		Wait.until(() -> later.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) later.getDrawable()).getBitmap().getPixel(
				later.getDrawable().getIntrinsicWidth() / 2, later.getDrawable().getIntrinsicHeight() / 2) == Color.RED);
	}

	@Test
	public void theAvatarOpensLargeWhereTwoFingersZoomItAndATapClosesIt()
	{
		UserEditActivity account = openAccount();
		// Tapping the small avatar opens the picture full size on its own screen.
		account.findViewById(R.id.iv_change_head).performClick();
		Activity head = next(account);
		View image = head.findViewById(R.id.zoom_image_view);
		// One finger down, a second beside it, and the two spread apart.
		head.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50));
		// The second finger's pointer index, 1, is shifted into the action; both fingers start 100
		// px apart, at x 50 and 150.
		head.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 150));
		// The fingers spread to 360 px and then 480 px apart, which ScaleGestureDetector reads as
		// growing scale factors. ZoomImageView keeps the result between 1 and 4.
		head.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 400));
		head.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 500));
		head.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 500));
		// Because a pinch began, ZoomImageView consumes the final ACTION_UP, so the lift is not
		// taken as a tap.
		head.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20));
		assertTrue(image.getScaleX() > 1f);
		assertFalse(head.isFinishing());
		// A fresh ACTION_DOWN clears the pinched flag; the lift that follows goes unconsumed and
		// reaches the screen as a tap, which closes it.
		head.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		head.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100));
		assertTrue(head.isFinishing());
	}

	/** A touch of one finger, or two, at these x positions. */
	private static MotionEvent touch(int action, float... xs)
	{
		// One PointerProperties and one PointerCoords per x value; the pointer count is xs.length.
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++)
		{
			fingers[i] = new MotionEvent.PointerProperties();
			// Pointer ids match pointer indexes (0, 1), so the id in a POINTER_DOWN action lines
			// up with the second finger.
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xs[i];
			// Every finger sits at y 200, so all movement in these events is horizontal.
			at[i].y = 200;
		}
		long now = android.os.SystemClock.uptimeMillis();
		// Down time and event time are equal. The arguments are meta and button state 0, precision
		// 1, device 0, edge flags 0, the touchscreen source and flags 0.
		return MotionEvent.obtain(now, now, action, xs.length, fingers, at, 0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void emailIsBoundAndShownNextTime()
	{
		UserEditActivity account = openAccount();
		account.findViewById(R.id.rt_set_message).performClick();
		Activity mail = openForResult(account);
		EditText email = (EditText) mail.findViewById(R.id.et_email);
		// An address with no dot after the @ is rejected with the toast 邮箱格式不正确 (bad email
		// format).
		email.setText("reader01@example");
		mail.findViewById(R.id.right_view).performClick();
		Wait.until(() -> "邮箱格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		email.setText("reader01@example.com");
		mail.findViewById(R.id.right_view).performClick();
		// A valid address is saved and closes the email screen; the wait covers the server round
		// trip.
		Wait.until(mail::isFinishing);
		returnResult(account, mail);
		assertEquals("reader01@example.com", text(account, R.id.tv_email));
		// A fresh account screen shows the address the server kept.
		assertEquals("reader01@example.com", text(openAccount(), R.id.tv_email));
	}

	@Test
	public void passwordResetIsMailedOnlyToTheBoundAddress()
	{
		UserEditActivity account = openAccount();
		account.findViewById(R.id.rt_set_message).performClick();
		Activity mail = openForResult(account);
		((EditText) mail.findViewById(R.id.et_email)).setText("reader01@example.com");
		mail.findViewById(R.id.right_view).performClick();
		Wait.until(mail::isFinishing);
		account.findViewById(R.id.rt_set_passward).performClick();
		Activity reset = next(account);
		// The reset screen shows the account the reset is for.
		assertEquals("reader01", text(reset, R.id.tv_reset_account));
		// only the address bound gets the mail
		for (String[] email : new String[][] {{"somebody.else@qq.com", "该邮箱未绑定此账号"}, {"reader01@example.com", "重置密码的邮件已发送，请查收"}})
		{
			// Each round opens a new dialog, so the latest dialog is always this round's.
			reset.findViewById(R.id.btn_reset_by_email).performClick();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.et_reset_email)).setText(email[0]);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The unbound address gets 该邮箱未绑定此账号 (not bound to this account); the bound one gets
			// 重置密码的邮件已发送，请查收 (reset mail sent).
			Wait.until(() -> email[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		// Both attempts reach the server as action 606, so the bound-address check is made by the
		// server's answer.
		assertEquals(2, server.requests(606));
	}

	@Test
	public void phoneIsBoundWithTheTextedCode()
	{
		UserEditActivity account = openAccount();
		account.findViewById(R.id.rt_set_phone).performClick();
		Activity binding = openForResult(account);
		((EditText) binding.findViewById(R.id.et_phone)).setText("13900000002");
		// Asking for a code starts a countdown on the button; its text ends with 秒后重新获取 (seconds
		// until it can be asked again).
		binding.findViewById(R.id.btn_phone_code).performClick();
		Wait.until(() -> text(binding, R.id.btn_phone_code).endsWith("秒后重新获取"));
		// The button stays disabled while counting down, so a second code can't be asked for at
		// once.
		assertFalse(binding.findViewById(R.id.btn_phone_code).isEnabled());
		// Exactly one 1006 request: one text sent.
		assertEquals(1, server.requests(1006));
		((EditText) binding.findViewById(R.id.et_phone_code)).setText("000000");
		binding.findViewById(R.id.btn_bind_phone).performClick();
		// A wrong code gets the toast 验证码错误 (wrong code) and the binding screen stays open.
		Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(binding.isFinishing());
		((EditText) binding.findViewById(R.id.et_phone_code)).setText(server.textedCode("13900000002"));
		// With the code the server texted, the binding succeeds and the screen closes.
		binding.findViewById(R.id.btn_bind_phone).performClick();
		Wait.until(binding::isFinishing);
		returnResult(account, binding);
		assertEquals("13900000002", text(account, R.id.tv_phone));
		assertEquals("13900000002", text(openAccount(), R.id.tv_phone));
	}

	@Test
	public void signInRecordAndPresentsPagesShowTheServersRecords()
	{
		UserEditActivity account = openAccount();
		account.findViewById(R.id.et_gift_money_rt).performClick();
		Activity giftMoney = next(account);
		// reader01 has two gift-money records from the server, unlike reader02's single sign-in
		// record.
		Wait.until(() -> ((ListView) giftMoney.findViewById(R.id.gift_money_list)).getCount() == 2);
		giftMoney.findViewById(R.id.rt_sign_details).performClick();
		Activity sign = next(giftMoney);
		// The sign-in details screen fills sign_status once the server answers.
		Wait.until(() -> text(sign, R.id.sign_status).length() > 0);
		// Both record screens are started from the gift-money screen, so each next(giftMoney)
		// takes the screen just started.
		giftMoney.findViewById(R.id.rt_received_presents).performClick();
		Activity received = next(giftMoney);
		ListView presents = (ListView) received.findViewById(R.id.present_list);
		Wait.until(() -> presents.getCount() == 1);
		// The received present is 鲜花 (flowers).
		assertTrue(Screens.dump(presents.getAdapter().getView(0, null, presents)).contains("鲜花"));
		received.findViewById(R.id.send_present).performClick();
		Activity sent = next(received);
		ListView given = (ListView) sent.findViewById(R.id.present_list);
		Wait.until(() -> given.getCount() == 1);
		// The sent present listed is 月票 (monthly ticket).
		assertTrue(Screens.dump(given.getAdapter().getView(0, null, given)).contains("月票"));
	}
}
