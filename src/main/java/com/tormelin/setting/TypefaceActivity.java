package com.tormelin.setting;

import com.fuchun.reader.R;
import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtils;
import com.tormelin.download.DownloadData;

/**
 * The font screen: a font download that finishes while it is open is announced here.
 */
public class TypefaceActivity extends BaseActivity
{
	public void onTypefaceDownloaded(DownloadData data)
	{
		ToastUtils.showFormatted(R.string.hite_download_typeface, data.getTitle());
	}
}
