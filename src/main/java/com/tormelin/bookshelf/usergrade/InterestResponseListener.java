/*
 * Applies the reply to an interest request made from the user profile screen. On success it
 * toggles isFavorite and hasChanged, sets the interest layout's selected state to match, and swaps
 * the label and the toast text. A failed result shows the server message in a toast, and a network
 * error shows a generic one.
 */
package com.tormelin.bookshelf.usergrade;

import android.util.Log;

import com.tormelin.common.ToastUtils;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.ProtocolData;
import com.fuchun.reader.R;

class InterestResponseListener implements LoadCallback {
	final UserMessageClickListener clickListener;

	InterestResponseListener(UserMessageClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onPulled(int resultCode, Object data, DataPullRequest.CacheEntry entry) {
		this.onInterestResponse(resultCode, (ProtocolData.BaseResponse) data, entry);
	}

	public void onInterestResponse(int resultCode, ProtocolData.BaseResponse response, DataPullRequest.CacheEntry entry) {
		if (response == null) return;

		// If either view is missing, the reply is dropped, even a successful one, and isFavorite
		// stays as it was.
		if (clickListener.activity.interestHint != null && clickListener.activity.interestLayout != null) {
			if (response.resultState == 10000) {
				// Toggling rather than setting the flag keeps it in step with the Op value, which
				// the click listener derived from the old state.
				clickListener.activity.isFavorite = !clickListener.activity.isFavorite;
				clickListener.activity.interestLayout.setSelected(clickListener.activity.isFavorite);
				clickListener.activity.hasChanged = !clickListener.activity.hasChanged;
				clickListener.activity.interestHint.setText(clickListener.activity.getResources().getString(clickListener.activity.isFavorite ? R.string.cancel_interest : R.string.add_interest));
				ToastUtils.show(clickListener.activity.getResources().getString(clickListener.activity.isFavorite ? R.string.cancel_interest_hint : R.string.add_interest_hint));
			} else {
				ToastUtils.show(response.errMsg);
			}
		}
	}

	@Override
	public void onError(int resultCode, int errorCode, DataPullRequest.CacheEntry entry) {
		Log.e("UserMessageActivity", "pullNdData 40024 error:" + errorCode);
		ToastUtils.show(R.string.network_request_error);
	}
}
