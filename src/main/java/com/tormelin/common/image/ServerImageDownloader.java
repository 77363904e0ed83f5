/*
 * Extends Universal Image Loader's downloader so that an address starting with a slash is read
 * over the network from ServerConfig.SERVER joined to that path.
 */
package com.tormelin.common.image;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tormelin.ServerConfig;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches images as Universal Image Loader does; an address the server gives relative to itself
 * ("/img/avatar.png") is fetched from the server set now.
 */
class ServerImageDownloader extends BaseImageDownloader
{
	ServerImageDownloader(Context context)
	{
		super(context);
	}

	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException
	{
		// Any other address goes to the base class unchanged; "/img/a.png" is fetched from
		// ServerConfig.SERVER + "/img/a.png".
		return imageUri.startsWith("/") ? getStreamFromNetwork(ServerConfig.SERVER + imageUri, extra)
				: super.getStreamFromOtherSource(imageUri, extra);
	}
}
