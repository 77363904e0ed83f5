/*
 * Sends the first-start report (protocol 50016) through the activity's request manager, creating
 * that manager if it is missing. The reply goes to `FirstStartListener`.
 */
package com.tormelin.home;

import com.tormelin.common.image.DataPullRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

class FirstStartRequest implements Runnable
{
	final Changdu activity;

	FirstStartRequest(Changdu activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		NetWriter netWriter = new NetWriter();
		String url = netWriter.url(50016);

		if (activity.requestManager == null)
		{
			activity.requestManager = new DataPullRequest();
		}
		activity.requestManager.pullNdData(DataPullRequest.LoadSource.ACT, 7001, url, ProtocolData.BaseResponse.class, null, null,
				new FirstStartListener(this), true);
	}
}
