/*
 * Click handler for a user's profile screen. Back closes it, and the avatar opens UserHeadActivity
 * with the avatar URL. The interest button sends request 40024, whose reply
 * InterestResponseListener applies. Send opens SmsDetailActivity for a result, and more links
 * launches the target resolved from moreLink.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.util.DisplayUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.fuchun.reader.R;

class UserMessageClickListener implements View.OnClickListener {
	final UserMessageActivity activity;

	UserMessageClickListener(UserMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (DisplayUtil.isNotFastClick(v.hashCode(), 1000)) {
			switch (v.getId()) {
				case R.id.common_back:
					activity.finish();
					break;
				case R.id.head_avatar:
					// A null or empty avatar URL makes the tap do nothing.
					if (!TextUtils.isEmpty(activity.avatarUrl)) {
						Intent intent = new Intent(activity, UserHeadActivity.class);
						intent.putExtra("head_url", activity.avatarUrl);
						activity.startActivity(intent);
					}

					break;
				case R.id.flow_interest:
					NetWriter netWriter = new NetWriter();
					// Op is 1 when isFavorite is set and 0 otherwise; the flag itself flips only
					// in InterestResponseListener, on success.
					netWriter.append("Op", activity.isFavorite ? 1 : 0);
					netWriter.append("UserId", activity.userId);
					netWriter.append("Source", activity.source);
					String url = netWriter.url(40024);
					new DataPullRequest().pullNdData(DataPullRequest.LoadSource.ACT, 7001, url, ProtocolData.BaseResponse.class, null, null,
							new InterestResponseListener(this), true);

					break;
				case R.id.send_sms:
					Intent intentMsg = new Intent(activity, SmsDetailActivity.class);
					// The activity's entry is changed in place, with noRead set to source, before
					// it is passed as the message_user extra.
					activity.entry.noRead = activity.source;
					intentMsg.putExtra("message_user", activity.entry);
					activity.startActivityForResult(intentMsg, 17895681);
					break;

				case R.id.more_links:
					Bundle bundle = new Bundle();
					bundle.putString("code_visit_url", activity.moreLink);
					AbstractActivityGroup.ActivityLauncher.start(activity, DisplayUtil.resolveTarget(activity.moreLink), bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
					break;
			}
		}
	}
}
