/*
 * Hosts the store home page in a StyleLayout, wires in its data loader, image loader and action
 * callback, then loads the home action id. Taps on page items go through openActionUrl. That
 * method either runs an ndaction address through this screen's ActionExecutor or opens the in-app
 * browser on the address. The search button opens the search screen. The data request is created
 * here and released together with the layout in onDestroy.
 */
package com.tormelin.zone;

import android.content.Intent;
import android.os.Bundle;

import com.fuchun.reader.R;
import com.tormelin.AbstractActivityGroup;
import com.tormelin.common.UrlProcessor;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.DrawableLib;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ActionExecutor;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.search.SearchUtils;
import com.tormelin.zone.style.BaseStyleActivity;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.tormelin.zone.style.StyleUrlResolver;
import com.tormelin.zone.style.view.StyleLayout;

/**
 * The store tab of the main screen: the store's home page (action {@link #ACTION_STORE_HOME}).
 * Its items' action addresses run in the app; other links open the in-app web page.
 */
public class BookStoreActivity extends BaseStyleActivity
{
	/** The store's home page (an action id chosen for the stand-in). */
	public static final int ACTION_STORE_HOME = 9002;
	private StyleLayout styleLayout;
	/**
	 * Owned by this activity: created in onCreate and destroyed in onDestroy, after the layout
	 * that uses it.
	 */
	private DataPullRequest dataPullover;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_store);
		dataPullover = new DataPullRequest();
		styleLayout = (StyleLayout) findViewById(R.id.style_content);
		styleLayout.setDataPullover(dataPullover);
		styleLayout.setDrawablePullover(DrawableLib.getInstance());
		styleLayout.setStyleDrawableObserver(StyleDrawableObserver.getInstance());
		styleLayout.setOnActionListener(new StyleLayout.OnActionListener()
		{
			@Override
			public void onPageLoaded(ProtocolData.Response_9002 page)
			{
			}

			@Override
			public void onAction(String url, Bundle extras)
			{
				openActionUrl(url, extras);
			}
		});
		findViewById(R.id.search).setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View v)
			{
				SearchUtils.startSearch(BookStoreActivity.this, null);
			}
		});
		// A query-only address built from the action id, giving "?actionid=9002".
		styleLayout.loadUrl("?actionid=" + ACTION_STORE_HOME, false);
	}

	/** An action address runs in the app; another link opens in the in-app web page. */
	void openActionUrl(String url, Bundle extras)
	{
		// The scheme test runs on the resolved address, not on the raw one.
		url = StyleUrlResolver.resolveUrl(url);
		if (url.startsWith(NdAction.SCHEME))
		{
			ActionExecutor.getInstance(this).execute(null, url, null, null, true);
			return;
		}
		// The caller's extras are put after the address, so an extra under the same key as
		// EXTRA_URL replaces it.
		Bundle bundle = new Bundle();
		bundle.putString(ShowInfoBrowserActivity.EXTRA_URL, UrlProcessor.process(url));
		if (extras != null)
		{
			bundle.putAll(extras);
		}
		AbstractActivityGroup.ActivityLauncher.start(this, ShowInfoBrowserActivity.class, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public StyleLayout getStyleLayout()
	{
		return styleLayout;
	}

	@Override
	protected void onDestroy()
	{
		// The layout is destroyed before its data request, and both before the superclass
		// teardown.
		styleLayout.destroy();
		dataPullover.destroy();
		super.onDestroy();
	}
}
