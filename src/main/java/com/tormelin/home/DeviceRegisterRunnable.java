/*
 * Reports the device push token to the server with protocol 41003, sending the token as both
 * ClientId and MacToken. The reply goes to `PushTokenUpdateListener`.
 */
package com.tormelin.home;

import com.tormelin.common.image.DataPullRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

class DeviceRegisterRunnable implements Runnable
{
	final Changdu activity;
	private final String deviceToken;

	DeviceRegisterRunnable(Changdu activity, String token)
	{
		this.activity = activity;
		this.deviceToken = token;
	}

	@Override
	public void run()
	{
		NetWriter netWriter = new NetWriter();
		netWriter.append("ClientId", this.deviceToken);
		netWriter.append("MacToken", this.deviceToken);
		String url = netWriter.url(41003);

		// Creates the activity's request manager if needed, so later requests from the activity
		// reuse this instance.
		if (activity.requestManager == null)
		{
			activity.requestManager = new DataPullRequest();
		}
		activity.requestManager.pullNdData(DataPullRequest.LoadSource.ACT, 7001, url, ProtocolData.BaseResponse.class, null, null,
				new PushTokenUpdateListener(this, deviceToken), true);
	}
}
