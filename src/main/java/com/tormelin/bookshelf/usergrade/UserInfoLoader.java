/*
 * open sends the profile request with no parameters, using a loader that holds the activity and
 * the avatar. On resultState 10000 the answer becomes an Intent for UserEditActivity, carrying
 * each profile field under its key plus the avatar as PNG bytes when one is usable. That Intent is
 * started for result under REQUEST_EDIT. Any other state shows the server's errMsg, and a network
 * failure shows a generic error, without opening anything.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.fuchun.reader.R;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.io.ByteArrayOutputStream;

/**
 * Opens the account screen: asks the server for the signed-in user's profile and hands it, with
 * the avatar already shown, to {@link UserEditActivity}, whose result comes back under
 * {@link #REQUEST_EDIT}.
 */
public class UserInfoLoader implements LoadCallback<ProtocolData.Response_1002>
{
	/** The signed-in user's profile (the code names no action id: the stand-in answers it). */
	static final int ACTION_USER_INFO = 1002;
	/**
	 * The calling activity's onActivityResult must check for this code to pick up what the account
	 * screen returns.
	 */
	public static final int REQUEST_EDIT = 1101;

	private final Activity activity;
	/**
	 * The avatar already on screen; may be null, in which case no image extra is sent.
	 */
	private final Bitmap avatar;

	private UserInfoLoader(Activity activity, Bitmap avatar)
	{
		this.activity = activity;
		this.avatar = avatar;
	}

	public static void open(Activity activity, DataPullRequest request, Bitmap avatar)
	{
		request.pullNdData(DataPullRequest.LoadSource.ACT, ACTION_USER_INFO, new NetWriter().url(ACTION_USER_INFO),
				ProtocolData.Response_1002.class, null, null, new UserInfoLoader(activity, avatar), false);
	}

	@Override
	public void onPulled(int requestCode, ProtocolData.Response_1002 info, DataPullRequest.CacheEntry entry)
	{
		if (info.resultState != 10000)
		{
			ToastUtils.show(info.errMsg);
			return;
		}
		Intent intent = new Intent(activity, UserEditActivity.class);
		// A recycled bitmap can't be compressed, so it is treated the same as having no avatar.
		if (avatar != null && !avatar.isRecycled())
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the quality of 100 is ignored. The bytes travel inside the
			// Intent, so a large avatar makes a large extra.
			avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
			intent.putExtra(UserEditActivity.IMG_KEY, out.toByteArray());
		}
		// info.user is read without a null check, so an answer with resultState 10000 must carry a
		// profile.
		ProtocolData.UserProfile user = info.user;
		intent.putExtra(UserEditActivity.NAME_KEY, user.nickname);
		intent.putExtra(UserEditActivity.GENDER_KEY, user.gender);
		intent.putExtra(UserEditActivity.ACCOUNT_KEY, user.account);
		intent.putExtra(UserEditActivity.MONEY_KEY, user.changduCoin);
		intent.putExtra(UserEditActivity.GIFT_MONEY_KEY, user.giftCoin);
		intent.putExtra(UserEditActivity.VIP_SCORE_KEY, user.vipscore);
		intent.putExtra(UserEditActivity.VIP_LEVEL_KEY, user.viplv);
		intent.putExtra(UserEditActivity.INFO_URL_KEY, user.infoUrl);
		intent.putExtra(UserEditActivity.EMAIL_KEY, user.eMail);
		intent.putExtra(UserEditActivity.AUTO_ACCOUNT_KEY, user.isAutoAccount);
		intent.putExtra(UserEditActivity.EXP_LEVEL_KEY, user.explv);
		intent.putExtra(UserEditActivity.USER_IMG_KEY, user.avatarUrl);
		intent.putExtra(UserEditActivity.PHONE_KEY, user.phone);
		intent.putExtra(UserEditActivity.EXP_IMG_KEY, user.expImg);
		intent.putExtra(UserEditActivity.PROVINCE_KEY, user.province);
		intent.putExtra(UserEditActivity.CITY_KEY, user.city);
		intent.putExtra(UserEditActivity.BIRTHDAY_KEY, user.birthday);
		intent.putExtra(UserEditActivity.COUNTRY_KEY, user.country);
		// Started from the activity that was given, so the result returns to that activity under
		// REQUEST_EDIT.
		activity.startActivityForResult(intent, REQUEST_EDIT);
	}

	@Override
	public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry)
	{
		ToastUtils.show(R.string.network_request_error);
	}
}
