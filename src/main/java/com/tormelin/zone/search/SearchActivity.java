package com.tormelin.zone.search;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fuchun.reader.R;
import com.tormelin.BaseActivity;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.DrawableLib;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ActionExecutor;
import com.tormelin.zone.style.StyleUrlResolver;
import com.tormelin.zone.style.view.StyleLayout;

/**
 * The search screen: the typed keyword is searched in the store (action {@link #ACTION_SEARCH})
 * and kept in the search history; the results show as a store list with the keyword marked.
 */
public class SearchActivity extends BaseActivity
{
	/** The store's search and its suggestions. */
	public static final int ACTION_SEARCH = 8001;
	EditText input;
	StyleLayout results;
	private DataPullRequest dataPullover;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search);
		input = (EditText) findViewById(R.id.search_input);
		results = (StyleLayout) findViewById(R.id.search_result);
		dataPullover = new DataPullRequest();
		results.setDataPullover(dataPullover);
		results.setDrawablePullover(DrawableLib.getInstance());
		results.setOnActionListener(new StyleLayout.OnActionListener()
		{
			@Override
			public void onPageLoaded(ProtocolData.Response_9002 page)
			{
			}

			@Override
			public void onAction(String url, Bundle extras)
			{
				ActionExecutor.getInstance(SearchActivity.this).execute(null, StyleUrlResolver.resolveUrl(url), null, null, true);
			}
		});
		findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.search_go).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doSearch(SearchActivity.this, input.getText().toString().trim());
			}
		});
		String keyword = getIntent().getStringExtra(SearchConstants.EXTRA_KEYWORD);
		if (!TextUtils.isEmpty(keyword))
		{
			input.setText(keyword);
			doSearch(this, keyword);
		}
	}

	/** Searches the store for the keyword and keeps it in the history. */
	public static void doSearch(SearchActivity activity, String keyword)
	{
		if (TextUtils.isEmpty(keyword))
		{
			return;
		}
		SearchUtils.addHistory(keyword);
		activity.hideSuggestions();
		Bundle arguments = new Bundle();
		arguments.putString("searchkey", keyword);
		arguments.putInt("source_type", 3);
		activity.results.setArguments(arguments);
		activity.results.loadUrl("?actionid=" + ACTION_SEARCH + "&keyword=" + Uri.encode(keyword), false);
	}

	/** The results take the place of the suggestions. */
	public void hideSuggestions()
	{
		results.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy()
	{
		results.destroy();
		dataPullover.destroy();
		super.onDestroy();
	}
}
