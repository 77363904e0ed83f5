/*
 * Receives the reply to sending one chat message and records in the message database whether that
 * entry was delivered. A success stores the server's ts and ts2 with a sent state. A non-success
 * result or a network error shows a toast and stores a failed state with an empty time and -1.
 * After every non-null reply the list is reloaded, when it exists, and scrolled to the last
 * message.
 */
package com.tormelin.bookshelf.usergrade;

import android.util.Log;

import com.tormelin.common.ToastUtils;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.personal.MessageMetaData;
import com.fuchun.reader.R;

 class SendMessageListener implements LoadCallback {
	final SmsDetailActivity activity;
     private final MessageMetaData.Entry entry;

     SendMessageListener(SmsDetailActivity activity, MessageMetaData.Entry entry) {
		 this.activity = activity;
		 this.entry = entry;
	 }

	@Override
	public void onPulled(int resultCode, Object data, DataPullRequest.CacheEntry entry) {
		this.onSendResponse(resultCode, (ProtocolData.SendMessageResponse) data, entry);
	}

	@Override
	public void onError(int resultCode, int errorCode, DataPullRequest.CacheEntry entry) {
		Log.e("UserMessageActivity", "pullNdData 40024 error:" + errorCode);
		ToastUtils.show(R.string.network_request_error);

		if (this.entry != null) {
			// If the activity has no helper yet, one is created for SmsDetailActivity.getUid(), so
			// the failure can still be recorded.
			if (activity.dbHelper == null) {
				activity.dbHelper = new MessageMetaDBHelper(SmsDetailActivity.getUid() + "");
			}
			activity.dbHelper.updateSendState(false, this.entry, "", -1L);
		}

		if (activity.messageList != null) {
			activity.refreshList(activity.messageList.size());
			if (activity.listView != null) {
				// Selecting size - 1 keeps the newest message in view.
				activity.listView.setSelection(activity.messageList.size() - 1);
			}
		}
	}

	public void onSendResponse(int resultCode, ProtocolData.SendMessageResponse response, DataPullRequest.CacheEntry entry) {
		if (response == null)
			return;

		if (response.resultState == 10000) {
			// Precondition: dbHelper must already exist here, because only the failure paths
			// create it.
			activity.dbHelper.updateSendState(true, this.entry, response.ts, response.ts2);

			if (activity.messageList != null) {
				activity.refreshList(activity.messageList.size());
				if (activity.listView != null) {
					activity.listView.setSelection(activity.messageList.size() - 1);
				}
			}
		} else {
			ToastUtils.show(response.errMsg);

			if (this.entry != null) {
				if (activity.dbHelper == null) {
					activity.dbHelper = new MessageMetaDBHelper(SmsDetailActivity.getUid() + "");
				}
				activity.dbHelper.updateSendState(false, this.entry, "", -1L);
			}

			if (activity.messageList != null) {
				activity.refreshList(activity.messageList.size());
				if (activity.listView != null) {
					activity.listView.setSelection(activity.messageList.size() - 1);
				}
			}
		}
	}

}
