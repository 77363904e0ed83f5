package com.tormelin.zone.style;

/** The comment bar's comment action: a comment the server took adds one to the count shown. */
class RightActionCallback extends TabActionCallback
{
	private final boolean isClickAction;

	RightActionCallback(StyleActivity activity, boolean isClickAction)
	{
		super(activity);
		this.isClickAction = isClickAction;
	}

	@Override
	public void onEndAction(String message, int messageType)
	{
		super.onEndAction(message, messageType);
		if (isClickAction && messageType == 10000 && activity.commentCountView != null)
		{
			activity.setCommentCount(activity.getCommentCount() + 1);
			activity.refreshCommentCount();
		}
	}
}
