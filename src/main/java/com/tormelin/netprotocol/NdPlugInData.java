/*
 * Describes plug-ins. PlugInInfo names the known ones, and PlugInData holds one entry with its
 * type number, package, name and icon address, read through plain getters.
 */
package com.tormelin.netprotocol;

import java.io.Serializable;

/**
 * Plug-ins the server offers.
 */
public class NdPlugInData extends SuperByteNdData<NdPlugInData>
{
	/** Names of the known plug-ins. */
	public static class PlugInInfo
	{
		public static String PLUGIN_LISTEN = "listen";
	}

	/** One plug-in: type 1 native library, 2 font, 3 app package. */
	public static class PlugInData implements Serializable
	{
		public int type;
		public String packageName;
		public String name;
		public String iconUrl;

		public int getType()
		{
			return type;
		}

		public String getPackageName()
		{
			return packageName;
		}

		public String getName()
		{
			return name;
		}
	}
}
