/*
 * Handles action 1012 when it is fetched again for the next start. For an accepted answer it
 * downloads, into the directory the splash reads, the image of each root info whose app is
 * installed and whose file is absent, and the first advert's image.
 */
package com.tormelin.home;

import android.content.Context;

import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.ProtocolData;

import java.io.File;
import java.util.List;

/**
 * The 1012 answer fetched again after the splash failed: keeps the images of the root infos that
 * apply and of the advert, for the next start.
 */
class PandaRetryCallback implements LoadCallback<ProtocolData.Response_1012>
{
	private final PandaRootPullListener listener;
	private final Context context;
	private final String pandaDir;
	private final String advertPath;

	PandaRetryCallback(PandaRootPullListener listener, Context context, String pandaDir, String advertPath)
	{
		this.listener = listener;
		this.context = context;
		this.pandaDir = pandaDir;
		this.advertPath = advertPath;
	}

	@Override
	public void onPulled(int requestCode, ProtocolData.Response_1012 data, DataPullRequest.CacheEntry entry)
	{
		// A null answer or any state other than 10000 keeps nothing.
		if (data == null || data.resultState != 10000)
		{
			return;
		}
		List<ProtocolData.PandaRootInfo> infoList = data.pandaRootInfoList;
		for (int i = 0; infoList != null && i < infoList.size(); i++)
		{
			ProtocolData.PandaRootInfo item = infoList.get(i);
			// Files are named by the root info's iD, so an image already kept isn't fetched again;
			// a root info whose app isn't installed at the given version is skipped.
			if (item != null && PandaAdvertHelper.isRootValid(context, item.name, item.version) && !new File(pandaDir + item.iD).exists())
			{
				listener.owner.downloadImage(pandaDir + item.iD, item.imgSrc);
			}
		}
		if (data.pandaAdvInfoList != null && !data.pandaAdvInfoList.isEmpty() && data.pandaAdvInfoList.get(0) != null)
		{
			// Only the first advert is used, and its image is always requested, even when one is
			// already kept, so the next start finds the latest.
			listener.owner.downloadImage(advertPath, data.pandaAdvInfoList.get(0).imgSrc);
		}
	}

	@Override
	public void onError(int requestCode, int statusCode, DataPullRequest.CacheEntry entry)
	{
	}
}
