/*
 * Sets a panel's content view to GONE when the slide animation ends, so the panel no longer takes
 * space or touches. Start and repeat events are ignored, and nothing happens when the panel has no
 * content view.
 */
package com.tormelin.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides a panel's view once its slide-out animation is over.
 */
class HideAnimationListener implements Animation.AnimationListener
{
	final ActivityPanel panel;

	HideAnimationListener(ActivityPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		View view = panel.getContentView();
		if (view != null)
		{
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
