/*
 * Shows one address in a WebView. The address comes from the intent, and session parameters are
 * added unless the intent turns this off or they are already there. The page title fills the
 * header when loading finishes. Action-scheme links are caught and run by this screen's
 * ActionExecutor instead of being loaded. Back steps through the page history before closing, and
 * the WebView is destroyed with the activity.
 */
package com.tormelin.zone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.BaseActivity;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.ActionExecutor;
import com.tormelin.zone.ndaction.NdAction;

/**
 * The in-app web page: shows the address of the extra "code_visit_url" (or "cm_phone_url"), with
 * the signed-in user's session appended unless "need_to_append_sessionid" is false. Links to
 * action addresses ("ndaction:...") run in the app.
 */
public class ShowInfoBrowserActivity extends BaseActivity
{
	public static final String EXTRA_URL = "code_visit_url";
	public static final String EXTRA_PHONE_URL = "cm_phone_url";
	public static final String EXTRA_APPEND_SESSION = "need_to_append_sessionid";
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_info_browser);
		webView = (WebView) findViewById(R.id.web_view);
		final TextView title = (TextView) findViewById(R.id.name_label);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (url.startsWith(NdAction.SCHEME))
				{
					ActionExecutor.getInstance(ShowInfoBrowserActivity.this).execute(url, true);
					// Returning true tells the WebView the link was handled, so it does not
					// navigate.
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				title.setText(view.getTitle());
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
		String url = getIntent().getStringExtra(EXTRA_URL);
		// The phone extra is only a fallback, used when the main extra is missing or empty.
		if (TextUtils.isEmpty(url))
		{
			url = getIntent().getStringExtra(EXTRA_PHONE_URL);
		}
		if (!TextUtils.isEmpty(url))
		{
			// The session is added only when the flag (default true) allows it and the address has
			// no "session=" yet. The second argument says whether the address already has a query,
			// as "a?b=1" does and "a" does not.
			webView.loadUrl(getIntent().getBooleanExtra(EXTRA_APPEND_SESSION, true) && !url.contains("session=")
					? NetWriter.addBaseParatoUrl(url, url.contains("?")) : url);
		}
	}

	/** Back goes back in the page's history first. */
	@Override
	public void onBackPressed()
	{
		if (webView.canGoBack())
		{
			webView.goBack();
		}
		else
		{
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		webView.destroy();
		super.onDestroy();
	}
}
