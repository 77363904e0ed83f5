/*
 * Applies the server's answer to a block or unblock request. On a resultState of 10000 it flips
 * the activity's isBlocked flag, updates the local block list through the message database helper,
 * shows a toast and swaps the button label. Any other result, or a network error, is only logged.
 */
package com.tormelin.bookshelf.usergrade;

import android.util.Log;

import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.ProtocolData;
import com.fuchun.reader.R;

 class BlockUserListener implements LoadCallback {
	final BlockUserClickListener listener;

     BlockUserListener(BlockUserClickListener listener) {
		 this.listener = listener;
	 }

	@Override
	public void onPulled(int resultCode, Object data, DataPullRequest.CacheEntry entry) {
		this.onBlockResponse(resultCode, (ProtocolData.BaseResponse) data, entry);
	}

	public void onBlockResponse(int resultCode, ProtocolData.BaseResponse response, DataPullRequest.CacheEntry entry) {
		// A null reply changes nothing and logs nothing.
		if (response == null) {
			return;
		}
			if (response.resultState == 10000) {

				// The activity may not have a helper yet, so one is fetched from CacheFactory
				// before the block list is touched.
				if (listener.activity.dbHelper == null) {
					listener.activity.dbHelper = CacheFactory.getMessageMetaDBHelper();
				}
				try {
					// isBlocked still holds the state from before the request, so true here means
					// the user has just been unblocked.
					if (listener.activity.isBlocked) {
						listener.activity.isBlocked = false;
						ToastUtils.show(R.string.delete_from_blank_success);
						listener.activity.dbHelper.deleteFromBlank(listener.activity.chatUser.uid);
						listener.activity.blockText.setText(R.string.add_to_blank);
					} else {
						listener.activity.isBlocked = true;
						ToastUtils.show(R.string.add_to_blank_success);
						listener.activity.dbHelper.addToBlank(listener.activity.chatUser.uid, listener.activity.chatUser.nickName, listener.activity.chatUser.headUrl);
						listener.activity.blockText.setText(R.string.delete_from_blank);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.e("ReaderApp", "pullNdData 41001 error:" + response.resultState);
			}
	}

	@Override
	public void onError(int resultCode, int errorCode, DataPullRequest.CacheEntry entry) {
		Log.e("TextViewActivity", "pullNdData 41001 errorCode:" + errorCode);
	}
}
