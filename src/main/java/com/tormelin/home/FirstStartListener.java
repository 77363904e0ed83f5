/*
 * Callback for the first-start request (protocol 50016); it changes no state and only logs. A
 * reply whose `resultState` is not 10000 logs that state, and a failed request logs the error
 * code. A null reply is ignored.
 */
package com.tormelin.home;

import android.util.Log;

import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.ProtocolData;

class FirstStartListener implements LoadCallback
{
	final FirstStartRequest request;

	FirstStartListener(FirstStartRequest firstStartRequest)
	{
		this.request = firstStartRequest;
	}

	@Override
	public void onPulled(int requestId, Object response, DataPullRequest.CacheEntry entry)
	{
		// Casts to `BaseResponse`, the class the request asked for. Any other type throws
		// `ClassCastException`.
		handleResponse(requestId, (ProtocolData.BaseResponse) response, entry);
	}

	public void handleResponse(int requestId, ProtocolData.BaseResponse response, DataPullRequest.CacheEntry entry)
	{
		if (null != response)
		{
			// 10000 is treated as success and produces no log.
			if (response.resultState != 10000)
			{
				Log.e(Changdu.TAG, (new StringBuilder("50016 first start error:")).append(response.resultState).toString());
			}
		}
	}

	@Override
	public void onError(int requestId, int errorCode, DataPullRequest.CacheEntry entry)
	{
		Log.e(Changdu.TAG, (new StringBuilder("50016 first start errorCode:")).append(errorCode).toString());
	}

}
