/*
 * Builds a styled stat line off the UI thread, then shows it. The background step combines the
 * text with the adapter's image loader, its style and the coin dimension. The UI-thread step puts
 * the result into the view and makes it visible.
 */
package com.tormelin.zone.search;

import android.os.AsyncTask;
import android.view.View;

import com.tormelin.common.view.StriketTextView;
import com.tormelin.zone.style.StyleHelper;
import com.fuchun.reader.R;

class CoinTextLoadTask extends AsyncTask<Void, Void, CharSequence> {
	final SearchAdapter adapter;
	private final String text;
	private final StriketTextView view;

	CoinTextLoadTask(SearchAdapter adapter, String text, StriketTextView view) {
		super();
		this.adapter=adapter;
		this.text = text;
		this.view = view;
	}

	@Override
	protected CharSequence doInBackground(Void... params) {
		return loadCoinText(params);
	}

	@Override
	protected void onPostExecute(CharSequence result) {
		showCoinText(result);
	}

	protected CharSequence loadCoinText(Void... params) {
		return StyleHelper.buildStyledText(text, adapter.drawablePuller, (int) view.getResources().getDimension(R.dimen.book_list_coin), adapter.style);
	}

	protected void showCoinText(CharSequence result) {
		view.setText(result);
		view.setVisibility(View.VISIBLE);
	}

}
