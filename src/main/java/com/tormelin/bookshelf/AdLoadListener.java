/*
 * Receives the result of an ad data pull and passes it to the shelf activity, which builds an ad
 * item from the response and shows it. Pull errors only print their code.
 */
package com.tormelin.bookshelf;

import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.ProtocolData;

class AdLoadListener implements LoadCallback
{
	final BookShelfActivity shelfActivity;

	AdLoadListener(BookShelfActivity activity)
	{
		shelfActivity = activity;
	}

	@Override
	public void onPulled(int requestId, Object param, DataPullRequest.CacheEntry cacheEntry)
	{
		handleAdResponse(requestId, (ProtocolData.Response_3009)param, cacheEntry);
	}

	public void handleAdResponse(int requestId, ProtocolData.Response_3009 adData, DataPullRequest.CacheEntry cacheEntry)
	{
		try
		{
			// The flag is set before the ad is shown, so it stays true even if building or showing
			// the ad throws and the exception is swallowed below.
			shelfActivity.mAdLoaded = true;
			shelfActivity.showAd(shelfActivity.getAdItem(adData));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onError(int requestId, int errorCode, DataPullRequest.CacheEntry cacheEntry)
	{
		System.out.println(errorCode);
	}
}
