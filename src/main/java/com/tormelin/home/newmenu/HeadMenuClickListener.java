/*
 * Handles a tap on one of HeadMenuLinearLayout's three topic rows. It maps the tapped view id to
 * the matching entry of the layout's topicItems and switches that row's new marker to the read
 * image. It then records the topic id as read in the layout's SharedPreferences, which
 * updateNewBadge checks. A non-empty detail action URL is resolved next: a result starting with
 * "ndaction:" goes to ActionExecutor, and anything else is processed and opened in
 * ShowInfoBrowserActivity.
 */
package com.tormelin.home.newmenu;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.common.UrlProcessor;
import com.tormelin.util.DisplayUtil;
import com.tormelin.netprotocol.ProtocolData.TopicQuickItem;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.ActionExecutor;
import com.tormelin.zone.style.StyleUrlResolver;
import com.fuchun.reader.R;

class HeadMenuClickListener implements android.view.View.OnClickListener {

	final HeadMenuLinearLayout layout;

	HeadMenuClickListener(HeadMenuLinearLayout l) {
		layout = l;
	}

	@Override
	public void onClick(View v) {
		if(!DisplayUtil.isNotFastClick(v.hashCode(), 1000)){
			return;
		}
		int id = v.getId();

		TopicQuickItem topicItem = null;
		// 编辑SharedPreferences

		if (layout.prefsEditor == null) {
			// layout.prefs is set by setTopics, and that is also where rows receive this listener,
			// so prefs exists by the time a tap arrives.
			layout.prefsEditor = layout.prefs.edit();
		}
		// If topicItems is shorter than the tapped row, for example after hideAll cleared it, get
		// throws and the tap is ignored.
		try {
			if (R.id.rl_item1 == id) {
				topicItem = layout.topicItems.get(0);
				layout.item1New
						.setBackgroundResource(R.drawable.per_center_right_more_unsel);
			} else if (R.id.rl_item2 == id) {
				topicItem = layout.topicItems.get(1);
				layout.item2New
						.setBackgroundResource(R.drawable.per_center_right_more_unsel);
			} else if (R.id.rl_item3 == id) {
				topicItem = layout.topicItems.get(2);
				layout.item3New
						.setBackgroundResource(R.drawable.per_center_right_more_unsel);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if (topicItem != null) {
			// 标记 主题 已读
			layout.prefsEditor.putBoolean(
					String.format("%d", topicItem.topicId), true);
			// The key is the decimal topic id, for example 1234 gives "1234", the same format
			// updateNewBadge reads.
			layout.prefsEditor.commit();
			if (!TextUtils.isEmpty(topicItem.detailActionUrl)) {
				String action = topicItem.detailActionUrl;
				String resolved = StyleUrlResolver.resolveUrl(action);
				// Requires the prefix at the very start; a URL that only contains "ndaction:"
				// later on is opened in the browser activity.
				if (resolved.indexOf("ndaction:") == 0) {
					// The layout's context must be an Activity, or this cast throws.
					ActionExecutor.getInstance((Activity) layout.context).execute(
							null, resolved, null, null, true);
				} else {
					String url = UrlProcessor.process(resolved);

					Bundle bundle = new Bundle();
					bundle.putString("code_visit_url", url);
					bundle.putBoolean(
							"need_to_append_sessionid",
							false);
					AbstractActivityGroup.ActivityLauncher.start((Activity) layout.context,ShowInfoBrowserActivity.class, bundle, 4194304);
				}
			}
		}
	}
}
