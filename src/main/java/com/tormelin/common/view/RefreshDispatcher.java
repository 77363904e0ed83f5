/*
 * A FrameLayout that stacks a centred progress bar, a full-size retry text and an optional empty
 * view in that order, later ones drawn on top. Each show or hide call sets one view's visibility;
 * showError and showEmpty hide the progress bar but not each other, so the caller hides the state
 * it leaves.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fuchun.reader.R;

/**
 * The state over a list while its data comes: loading, an error (a tap asks again), or empty.
 */
public class RefreshDispatcher extends FrameLayout
{
	/** Hears a tap on the error view: the data is to be asked again. */
	public interface DispatcherListener
	{
		void onRetry();
	}

	private final ProgressBar loadingView;
	private final TextView errorView;
	private View emptyView;
	private DispatcherListener listener;

	public RefreshDispatcher(Context context)
	{
		super(context);
		loadingView = new ProgressBar(context);
		addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		errorView = new TextView(context);
		errorView.setText(R.string.network_retry);
		errorView.setGravity(Gravity.CENTER);
		errorView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a listener the tap does nothing; with one, the error and loading states
				// switch before onRetry, so the listener can set a new state at once.
				if (listener != null)
				{
					hideError();
					showLoading(true);
					listener.onRetry();
				}
			}
		});
		addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Everything starts hidden, and nothing shows until a show call.
		hideContent();
		hideError();
	}

	public void setOnDispatcherListener(DispatcherListener listener)
	{
		this.listener = listener;
	}

	public void setEmptyView(View view)
	{
		if (emptyView != null)
		{
			removeView(emptyView);
		}
		emptyView = view;
		// The view must not be null, as addView rejects a null child; it starts hidden.
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		hideEmpty();
	}

	public void showLoading(boolean show)
	{
		loadingView.setVisibility(show ? VISIBLE : GONE);
	}

	/** Hides the loading state. */
	public void hideContent()
	{
		showLoading(false);
	}

	public void showError()
	{
		showLoading(false);
		errorView.setVisibility(VISIBLE);
	}

	public void hideError()
	{
		errorView.setVisibility(GONE);
	}

	public void showEmpty()
	{
		showLoading(false);
		if (emptyView != null)
		{
			emptyView.setVisibility(VISIBLE);
		}
	}

	public void hideEmpty()
	{
		if (emptyView != null)
		{
			emptyView.setVisibility(GONE);
		}
	}

	public boolean isEmptyShown()
	{
		return emptyView != null && emptyView.getVisibility() == VISIBLE;
	}
}
