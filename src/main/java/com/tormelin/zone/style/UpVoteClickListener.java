/*
 * Click handler of the bar's vote part: at tap time it reads the icon, count view, vote address
 * and stored vote flag (false if never stored) from the screen and passes them to
 * handleUpVoteClick.
 */
package com.tormelin.zone.style;

import android.view.View;

/** A tap on the up-vote part of the comment bar: votes, or takes the vote back. */
class UpVoteClickListener implements View.OnClickListener
{
	private final StyleActivity activity;

	UpVoteClickListener(StyleActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		activity.handleUpVoteClick(v, activity.upVoteIcon, true, activity.upVoteCountView, activity.leftActionUrl,
				activity.getStyleFlag("data_comment_has_up_vote", false));
	}
}
