/*
 * Passes the sign status reply to the sign details activity for display. On a network error it
 * shows a centered failure toast and tells the activity that the load failed.
 */
package com.tormelin.bookshelf.usergrade;

import android.view.Gravity;

import com.tormelin.common.ToastUtils;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.ProtocolData;
import com.fuchun.reader.R;

 class SignDetailsListener implements LoadCallback {
	 final SignDetailsActivity activity;

     SignDetailsListener(SignDetailsActivity activity) {
		 this.activity = activity;
	 }

	@Override
	public void onPulled(int resultCode, Object data, DataPullRequest.CacheEntry entry) {
		this.onSignStatusResponse(resultCode, (ProtocolData.GetSignStatusResponse) data, entry);
	}

	public void onSignStatusResponse(int resultCode, ProtocolData.GetSignStatusResponse response, DataPullRequest.CacheEntry entry) {
		// A null reply is not filtered out here; showSignStatus receives it as is.
		activity.showSignStatus(response);
	}

	@Override
	public void onError(int resultCode, int errorCode, DataPullRequest.CacheEntry entry) {
		ToastUtils.show(R.string.sign_details_fail, Gravity.CENTER, 0);
		activity.onLoadFailed();
	}
}
