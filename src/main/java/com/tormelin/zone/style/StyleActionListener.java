/*
 * Receives a loaded page from the style layout and copies its bottom menu, vote and comment
 * addresses and counts into the screen's fields. It then refreshes the comment bar, title, share
 * button and bottom tabs from those fields, and forwards item actions to openActionUrl.
 */
package com.tormelin.zone.style;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.StyleLayout;

/**
 * Takes a loaded page into the screen (title, bottom menu, comment bar and its counts) and hands
 * the page's actions to the screen.
 */
class StyleActionListener implements StyleLayout.OnActionListener
{
	private final StyleActivity activity;

	StyleActionListener(StyleActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPageLoaded(ProtocolData.Response_9002 page)
	{
		activity.response = page;
		activity.bottomStyle = page.bottomMenu;
		activity.hasBottomMenu = page.bottomMenu != null && page.bottomMenu.items != null && !page.bottomMenu.items.isEmpty();
		activity.hasComment = !TextUtils.isEmpty(page.upVoteAction) || !TextUtils.isEmpty(page.commentAction);
		boolean hasUpVote = page.hasUpVote == 1;
		// When the user has already voted (hasUpVote 1), the stored address names action 30003 in
		// place of 30002, so the next tap on the bar sends that action; a null address stays null.
		activity.leftActionUrl = page.upVoteAction == null ? null
				: hasUpVote ? page.upVoteAction.replace("actionid=30002", "actionid=30003") : page.upVoteAction;
		activity.rightActionUrl = page.commentAction;
		activity.upVoteCount = page.upVoteCount;
		activity.commentCount = page.commentCount;
		activity.commentCountView = (TextView) activity.findViewById(R.id.comment_count);
		activity.upVoteCountView = (TextView) activity.findViewById(R.id.up_vote_count);
		activity.upVoteIcon = (ImageView) activity.findViewById(R.id.up_vote_icon);
		// The vote state kept here is what UpVoteClickListener reads on each tap.
		activity.putStyleFlag("data_comment_has_up_vote", hasUpVote);
		activity.upVoteIcon.setBackgroundResource(hasUpVote ? R.drawable.icon_good_sel : R.drawable.icon_good_unsel);
		activity.refreshUpVoteCount();
		activity.refreshCommentCount();
		// A title the screen already has wins over the page's.
		if (TextUtils.isEmpty(activity.title))
		{
			activity.title = page.title;
		}
		activity.updateTitle();
		activity.updateShareButton();
		activity.updateBottomTabs(activity.bottomStyle, activity.hasBottomMenu, false);
	}

	@Override
	public void onAction(String url, Bundle extras)
	{
		activity.openActionUrl(url, extras);
	}
}
