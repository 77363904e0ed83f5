package com.tormelin.zone.search;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fuchun.reader.R;
import com.tormelin.BaseActivity;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.DrawableLib;
import com.tormelin.common.image.LoadConstants;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.ActionExecutor;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.tormelin.zone.style.StyleUrlResolver;
import com.tormelin.zone.style.view.StyleLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The search screen. While the user types, suggestions follow the text: the shelf's books, the
 * store's books and names (action {@link #ACTION_SEARCH}) and the history; with no text the
 * history shows, with a row that clears it. A search shows the store's results as a store list
 * with the keyword marked, and is kept in the history.
 */
public class SearchActivity extends BaseActivity
{
	/** The store's search and its suggestions. */
	public static final int ACTION_SEARCH = 8001;

	/** The state handed with a suggestion request: its parameters, the keyword among them. */
	public static class SearchEntry extends DataPullRequest.CacheEntry
	{
		private final HashMap<String, String> params = new HashMap<String, String>();

		SearchEntry(String keyword)
		{
			flag = LoadConstants.STATUS_5002;
			params.put("keyword", keyword);
		}

		public String getParam(String name)
		{
			return params.get(name);
		}
	}

	/** The rows the suggestion list fills, blank ones included. */
	int padCount = 8;
	SearchAdapter adapter;
	EditText input;
	ListView suggestions;
	StyleLayout results;
	private DataPullRequest dataPullover;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search);
		input = (EditText) findViewById(R.id.search_input);
		suggestions = (ListView) findViewById(R.id.search_list);
		results = (StyleLayout) findViewById(R.id.search_result);
		dataPullover = new DataPullRequest();
		adapter = new SearchAdapter(this);
		adapter.setDrawablePuller(DrawableLib.getInstance());
		adapter.setStyle(StyleDrawableObserver.getInstance());
		suggestions.setAdapter(adapter);
		suggestions.setOnItemClickListener(new SearchItemClickListener(this));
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
		input.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				suggest(s.toString().trim());
			}
		});
		String keyword = getIntent().getStringExtra(SearchConstants.EXTRA_KEYWORD);
		if (!TextUtils.isEmpty(keyword))
		{
			input.setText(keyword);
			doSearch(this, keyword);
		}
		else
		{
			suggest("");
		}
	}

	/** Suggestions for the text typed: the history when there is none. */
	void suggest(String keyword)
	{
		suggestions.setVisibility(View.VISIBLE);
		results.setVisibility(View.GONE);
		adapter.setKeyword(keyword);
		adapter.setAllItems(null);
		if (TextUtils.isEmpty(keyword))
		{
			ArrayList<SearchItem> history = SearchUtils.toSearchItems(4097, SearchUtils.loadHistory(""));
			if (history != null)
			{
				history.add(SearchUtils.clearHistoryItem());
			}
			adapter.setDataList(SearchUtils.padItems(history, padCount));
			adapter.notifyDataSetChanged();
			return;
		}
		NetWriter writer = new NetWriter();
		writer.append("keyword", keyword);
		dataPullover.pullNdData(DataPullRequest.LoadSource.ACT, LoadConstants.STATUS_5002, writer.url(ACTION_SEARCH),
				ProtocolData.Response_8001.class, new SearchEntry(keyword), null, new SearchResultListener(this), false);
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
		suggestions.setVisibility(View.GONE);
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
