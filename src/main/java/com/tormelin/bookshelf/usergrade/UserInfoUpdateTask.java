/*
 * Saves the edited profile fields in two stages: first as an AsyncTask, then as the loader's
 * callback. onPreExecute shows the activity's waiting state, and doInBackground builds a
 * URL-encoded form body, packing the avatar as PNG and keeping those bytes in avatarBytes.
 * onPostExecute hands the body to DataPullRequest with this task as the ImageLoader.CallBack, so
 * the reply comes back through onResponse. Only when resultState is 10000 does onResponse copy the
 * very fields that were sent into the result intent and the session user, then set RESULT_OK.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;

import com.fuchun.reader.R;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.ImageLoader;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.SessionUser;

import java.io.ByteArrayOutputStream;

/**
 * Saves the profile on the server: the avatar is packed off the main thread, then the profile is
 * posted. Once the server takes it, the changes go into the result of the account screen and the
 * signed-in user; the screen closes when asked to.
 */
class UserInfoUpdateTask extends AsyncTask<Object, Void, byte[]> implements ImageLoader.CallBack
{
	/** Save the profile (the code names no action id: the stand-in answers it). */
	static final int ACTION_UPDATE_INFO = 1003;

	private final UserEditActivity activity;
	private final Intent result;
	private final Bitmap avatar;
	private final String name;
	private final int gender;
	private final String province;
	private final String city;
	private final String birthday;
	private final String country;
	private final boolean finishWhenDone;
	/**
	 * Set only in doInBackground when an avatar is packed and read later in onResponse; while it
	 * stays null, no image extra is put.
	 */
	private byte[] avatarBytes;

	UserInfoUpdateTask(UserEditActivity activity, Intent result, Bitmap avatar, String name, int gender, String province,
			String city, String birthday, String country, boolean finishWhenDone)
	{
		this.activity = activity;
		this.result = result;
		this.avatar = avatar;
		this.name = name;
		this.gender = gender;
		this.province = province;
		this.city = city;
		this.birthday = birthday;
		this.country = country;
		this.finishWhenDone = finishWhenDone;
	}

	@Override
	protected void onPreExecute()
	{
		activity.showWaiting(false, 0);
	}

	@Override
	protected byte[] doInBackground(Object... params)
	{
		// Pairs join as key=value with '&' between them, and null values drop out with their keys,
		// so the server never sees them; e.g. name "A B", gender 1 and the rest null give
		// NAME_KEY=A%20B&GENDER_KEY=1.
		StringBuilder body = new StringBuilder();
		append(body, UserEditActivity.NAME_KEY, name);
		append(body, UserEditActivity.GENDER_KEY, String.valueOf(gender));
		append(body, UserEditActivity.PROVINCE_KEY, province);
		append(body, UserEditActivity.CITY_KEY, city);
		append(body, UserEditActivity.BIRTHDAY_KEY, birthday);
		append(body, UserEditActivity.COUNTRY_KEY, country);
		// A recycled bitmap can't be compressed, so it is treated like no avatar; PNG is lossless,
		// so the quality 100 is ignored.
		if (avatar != null && !avatar.isRecycled())
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
			avatarBytes = out.toByteArray();
			// NO_WRAP keeps the Base64 text on one line, and Uri.encode in append then escapes its
			// '+', '/' and '=' so they survive form decoding.
			append(body, "avatar", Base64.encodeToString(avatarBytes, Base64.NO_WRAP));
		}
		// After Uri.encode every value is ASCII, so the default charset of getBytes does not
		// change the result.
		return body.toString().getBytes();
	}

	private static void append(StringBuilder body, String key, String value)
	{
		if (value != null)
		{
			// The '&' is added only once the builder holds something, so the first pair has no
			// leading separator.
			body.append(body.length() == 0 ? "" : "&").append(key).append('=').append(Uri.encode(value));
		}
	}

	@Override
	protected void onPostExecute(byte[] body)
	{
		// The body built in the background goes along with the request, and this task is the
		// callback, so the reply arrives in onResponse.
		new DataPullRequest().pullNdData(DataPullRequest.LoadSource.ACT, ACTION_UPDATE_INFO,
				new NetWriter().url(ACTION_UPDATE_INFO), ProtocolData.Response_1002.class, null, null, this, body);
	}

	@Override
	public void onRequest(Object key, Object params, Bundle data)
	{
	}

	@Override
	public void onResponse(Object key, Object params, Bundle data)
	{
		// The waiting state is hidden before any check, so it also clears when the save fails.
		activity.hideWaiting();
		ProtocolData.Response_1002 response = (ProtocolData.Response_1002) data.getSerializable(ImageLoaderApi.DATA_KEY);
		// A null response is shown as a network error, and any state other than 10000 shows the
		// server's errMsg. In both cases nothing is stored and the screen stays open.
		if (response == null || response.resultState != 10000)
		{
			ToastUtils.show(response == null ? activity.getString(R.string.network_request_error) : response.errMsg);
			return;
		}
		// The extras carry exactly what was posted, so the calling screen sees the values the
		// server accepted.
		result.putExtra(UserEditActivity.NAME_KEY, name);
		result.putExtra(UserEditActivity.GENDER_KEY, gender);
		result.putExtra(UserEditActivity.PROVINCE_KEY, province);
		result.putExtra(UserEditActivity.CITY_KEY, city);
		result.putExtra(UserEditActivity.BIRTHDAY_KEY, birthday);
		result.putExtra(UserEditActivity.COUNTRY_KEY, country);
		if (avatarBytes != null)
		{
			result.putExtra(UserEditActivity.IMG_KEY, avatarBytes);
		}
		// The cached user is changed in place and written back through setUserInfo; with no
		// signed-in user, only the result intent changes.
		SessionUser user = SessionManager.getCurrentUser();
		if (user != null)
		{
			user.setNickname(name);
			if (response.user != null)
			{
				// The avatar's address the server keeps now.
				user.setAvatarUrl(response.user.avatarUrl);
			}
			SessionManager.setUserInfo(user);
		}
		// The result is set before finish so that the caller receives RESULT_OK with the extras.
		activity.setResult(Activity.RESULT_OK, result);
		if (finishWhenDone)
		{
			activity.finish();
		}
	}
}
