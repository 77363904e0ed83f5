/*
 * Finds, checks and installs optional plugins and loads their icons; apart from screen density,
 * all work is in static methods. A native library counts as ready once it sits in `LIB_DIR`, from
 * where it is loaded with `System.load`. A downloaded library is copied there by `installPlugin`.
 * An app package is ready once installed from its downloaded apk, and a font counts as installed
 * when it is the current font. `getPluginStatus` moves from unknown to loaded (download file
 * present) to ready. Icons are read from a temp cache with `EXPIRE_TIME`, showing the bundled icon
 * while `PluginIconLoader` fetches a stale or missing one.
 */
package com.tormelin.plugin;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.common.BitmapUtils;
import com.tormelin.netprotocol.NdPlugInData;
import com.tormelin.setting.SettingContent;
import com.tormelin.util.DisplayUtil;
import com.tormelin.util.file.FileUtils;
import com.fuchun.reader.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PluginManager
{
	/**
	 * Computed once at class load from `PathUtils`.
	 */
	public static final String LIB_DIR = PathUtils.basePath + PathUtils.getAppFolder() + "/lib/";

	/**
	 * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms (three days), which fits in an int before widening.
	 */
	public final static long EXPIRE_TIME = 3 * 24 * 60 * 60 * 1000;

	public static final class PluginState
	{
		public static final int STATE_UNKNOWN = 0;
		public static final int STATE_LOADED = 1;
		public static final int STATE_READY = 2;
	}
	
	private static PluginManager instance;

	/**
	 * Creates the single instance lazily, checking again under the class lock so two threads that
	 * both saw null create only one.
	 */
	public static PluginManager getInstance()
	{
		if (instance == null)
		{
			synchronized (PluginManager.class)
			{
				if (instance == null)
				{
					instance = new PluginManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Read when the instance is built, so `ApplicationInit.appContext` must be set before the
	 * first `getInstance`.
	 */
	private int densityDpi = ApplicationInit.appContext.getResources().getDisplayMetrics().densityDpi;

	public int getDensityDpi()
	{
		return densityDpi;
	}

	// plugin types: 1 native library, 2 font, 3 app package
	public static boolean isPluginInstalled(NdPlugInData.PlugInData data)
	{
		boolean installed = false;
		switch (data.getType())
		{
			case 3 :
				installed = DisplayUtil.isAppInstalled(ApplicationInit.appContext, data.getPackageName());
				break;
			case 1 :
				// `System.mapLibraryName` adds the platform prefix and suffix; on Android
				// "pdfparser" becomes "libpdfparser.so".
				File pluginFile = new File(LIB_DIR + System.mapLibraryName(data.getPackageName()));
				installed = pluginFile.exists() && pluginFile.isFile();
				break;
			case 2 :
				// A font counts only when it is the selected font, not merely present on disk.
				installed = data.getName().equals(SettingContent.getInstance().getFontName());
				break;
		}

		return installed;
	}

	public static String getPdfParserDownloadPath()
	{
		// The same 20 × 1024 × 1024 = 20,971,520 value is passed for every path resolved in this
		// class.
		return PathUtils.getAbsolutePath("/download/" + System.mapLibraryName("pdfparser"), 20 * 1024 * 1024L);
	}

	public static String getListenPluginPath()
	{
		return PathUtils.getAbsolutePath("/download/" + NdPlugInData.PlugInInfo.PLUGIN_LISTEN + ".apk", 20 * 1024 * 1024L);
	}

	/**
	 * Type 1 copies the downloaded pdfparser library into `LIB_DIR`; type 3 hands the downloaded
	 * apk to the installer. Other types do nothing.
	 */
	public static void installPlugin(int type, PluginCallback callback)
	{
		switch (type)
		{
			case 1 :
				String fileName = LIB_DIR + System.mapLibraryName("pdfparser");
				FileUtils.copyFile(getPdfParserDownloadPath(), fileName);
				break;
			case 3 :
				DisplayUtil.installApk(ApplicationInit.appContext, getListenPluginPath());
				break;
		}
	}

	/**
	 * For type 1, the library named by `packageName` in `LIB_DIR` gives ready; otherwise the
	 * pdfparser download file gives loaded. For type 3, an installed package gives ready;
	 * otherwise the apk download gives loaded. Every other case is unknown.
	 */
	public static int getPluginStatus(int type, String packageName)
	{
		String pluginPath;
		File pluginFile;
		switch (type)
		{
			case 1 :
				pluginPath = System.mapLibraryName(packageName);
				File finalFile = new File(LIB_DIR + pluginPath);
				if (finalFile.exists() && finalFile.isFile())
					return PluginState.STATE_READY;

				pluginFile = new File(getPdfParserDownloadPath());
				if (pluginFile.exists() && pluginFile.isFile())
					return PluginState.STATE_LOADED;
				break;

			case 3 :
				if (DisplayUtil.isAppInstalled(ApplicationInit.appContext, packageName))
				{
					return PluginState.STATE_READY;
				}
				else
				{
					pluginFile = new File(getListenPluginPath());
					if (pluginFile.exists() && pluginFile.isFile())
						return PluginState.STATE_LOADED;
				}
				break;
		}

		return PluginState.STATE_UNKNOWN;
	}

	/**
	 * Builds "/temp/<kind>/<name>.png" and resolves it; for example, type 2 with name "Song" gives
	 * "/temp/font/Song.png". Unknown types omit the kind folder.
	 */
	public static String getPluginIconPath(int type, String pluginName)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("/temp");

		switch (type)
		{
			case 3 :
				sb.append("/listen");
				break;
			case 2 :
				sb.append("/font");
				break;
			case 1 :
				sb.append("/pdf");
				break;
		}
		sb.append("/" + pluginName + ".png");
		return PathUtils.getAbsolutePath(sb.toString(), 20 * 1024 * 1024L);
	}

	public static void loadPluginIcon(NdPlugInData.PlugInData pluginInfo, final ImageView imageView)
	{
		String iconPath = getPluginIconPath(pluginInfo.getType(), pluginInfo.getName());
		final File iconFile = new File(iconPath);

		final int resId = R.drawable.plugin_icon;
		// A mutable RGB_565 copy of the bundled icon serves both as the fallback image and as the
		// target size for cached icons.
		final Bitmap bitmap = ((BitmapDrawable) ApplicationInit.appContext.getResources().getDrawable(resId)).getBitmap()
				.copy(Bitmap.Config.RGB_565, true);

		// The cache is used only if the file is non-empty and was modified within the last three
		// days.
		if (iconFile.exists() && iconFile.isFile() && iconFile.length() > 0
				&& System.currentTimeMillis() - iconFile.lastModified() <= EXPIRE_TIME)
		{

			BitmapDrawable bd = new BitmapDrawable(ApplicationInit.appContext.getResources(), iconFile.getAbsolutePath());
			if (bd != null && bd.getBitmap() != null)
			{
				if (!BitmapUtils.isEmpty(bitmap))
				{
					Bitmap source = bd.getBitmap();
					// Scales the cached icon to the bundled icon's size so every plugin icon has
					// the same dimensions.
					Bitmap nbp = Bitmap.createScaledBitmap(source, bitmap.getWidth(), bitmap.getHeight(), true);
					if(source.getWidth()!= bitmap.getWidth() || source.getHeight()!= bitmap.getHeight()){
						// `createScaledBitmap` can return the source itself when sizes match, so
						// the source is recycled only when sizes differ, and only before Ice Cream
						// Sandwich.
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
							source.recycle();
						}
					}
					imageView.setImageBitmap(nbp);
				}					
			}
		}
		else
		{

			imageView.setImageBitmap(bitmap);

			// Removes a directory at the icon path, together with its direct files, so a file can
			// later be written there.
			if (iconFile.isDirectory())
			{
				File[] files = iconFile.listFiles();
				for (int i = 0; i < files.length; i++)
				{
					files[i].delete();
				}
				iconFile.delete();
			}
			else if (iconFile.isFile())
			{
				iconFile.delete();
			}

			// The loader runs on its own thread and reports to the handler, which has the icon
			// file, fallback bitmap and view to update.
			PluginIconHandler callback = new PluginIconHandler(iconFile, bitmap, imageView);
			new PluginIconLoader(pluginInfo, iconPath, callback, iconFile).start();
		}
	}

	/**
	 * Reads until end of stream in 1024-byte chunks and returns all bytes; the caller still owns
	 * and closes the stream.
	 */
	public static byte[] readStream(InputStream inputStream) throws IOException
	{
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1)
		{
			outSteam.write(buffer, 0, len);
		}
		return outSteam.toByteArray();
	}

	/**
	 * Loads `libName` from `LIB_DIR` by full path. An empty name, or any `Throwable` such as
	 * `UnsatisfiedLinkError`, returns false; errors are logged.
	 */
	public static boolean loadLibrary(String libName)
	{
		boolean ok = false;
		if (!TextUtils.isEmpty(libName))
			try
			{
				System.load(LIB_DIR + System.mapLibraryName(libName));
				ok = true;
			}
			catch (Throwable e)
			{
				LogUtils.e(e);
			}

		return ok;
	}

	public interface PluginCallback
	{
		void onFinish();
	}

}
