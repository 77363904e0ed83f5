/*
 * A background thread that downloads the plug-in's processed icon address to iconPath and messages
 * the handler only when the download's result state is 0 and iconFile is non-empty.
 */
package com.tormelin.plugin;

import com.tormelin.common.UrlProcessor;
import com.tormelin.download.Downloader;
import com.tormelin.netprotocol.NdPlugInData;

import java.io.File;

/**
 * Fetches a plug-in's icon to its file, then lets the handler show it.
 */
class PluginIconLoader extends Thread
{
	private final NdPlugInData.PlugInData plugin;
	private final String iconPath;
	private final PluginIconHandler handler;
	private final File iconFile;

	PluginIconLoader(NdPlugInData.PlugInData plugin, String iconPath, PluginIconHandler handler, File iconFile)
	{
		this.plugin = plugin;
		this.iconPath = iconPath;
		this.handler = handler;
		this.iconFile = iconFile;
	}

	@Override
	public void run()
	{
		// A null icon address skips the download, and a non-zero state skips the length check;
		// iconFile must name the file at iconPath for that check to mean anything.
		if (plugin.iconUrl != null && Downloader.getInstance().download(UrlProcessor.process(plugin.iconUrl), iconPath, 0).getResultState() == 0
				&& iconFile.length() > 0)
		{
			// Only a signal; the handler then reads the file itself.
			handler.sendEmptyMessage(0);
		}
	}
}
