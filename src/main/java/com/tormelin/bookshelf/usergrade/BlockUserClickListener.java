/*
 * Handles taps on the right-hand view of a chat screen by sending a block or unblock request for
 * the chat partner. The request is chosen by the activity's isBlocked flag, and BlockUserListener
 * flips that flag when the reply arrives.
 */
package com.tormelin.bookshelf.usergrade;

import android.view.View;

import com.tormelin.common.image.DataPullRequest;
import com.tormelin.util.DisplayUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.fuchun.reader.R;

class BlockUserClickListener implements View.OnClickListener {
	final SmsDetailActivity activity;

	BlockUserClickListener(SmsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.right_view:
				/** Block or unblock the user */
				if (DisplayUtil.isNotFastClick(view.hashCode(), 1000)) {
					NetWriter netWriter = new NetWriter();
					String url;
					if (activity.isBlocked) {
						netWriter.append("BanUserId", activity.chatUser.uid);
						url = netWriter.url(41002);
					} else {
						netWriter.append("BanUserId", activity.chatUser.uid);
						url = netWriter.url(41001);
					}

					new DataPullRequest().pullNdData(DataPullRequest.LoadSource.ACT, 7001, url, ProtocolData.BaseResponse.class, null, null,
							new BlockUserListener(this), true);

					// Sets the label from the local block list before the reply arrives;
					// BlockUserListener sets it again after a successful reply.
					if (activity.dbHelper != null && activity.dbHelper.checkUserIsInBlank(activity.chatUser.uid)) {
						activity.blockText.setText(R.string.delete_from_blank);
					} else {
						activity.blockText.setText(R.string.add_to_blank);
					}
				}
				break;
		}

	}
}
