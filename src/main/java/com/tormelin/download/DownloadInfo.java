/*
 * Plain getter and setter pairs over one download's record, so a holder can be read and filled
 * field by field; because it extends IInterface, an implementation must also provide asBinder.
 */
package com.tormelin.download;

import android.os.IInterface;

/**
 * What a download is: the file to fetch, where it goes, and how far it has come. The service and
 * its clients hand {@link DownloadData} around under this face.
 */
public interface DownloadInfo extends IInterface
{
	int getState();

	void setState(int state);

	int getVersionCode();

	void setVersionCode(int versionCode);

	String getDescription();

	void setDescription(String description);

	int getProgress();

	void setProgress(int progress);

	String getFilePath();

	void setFilePath(String filePath);

	String getSaveName();

	void setSaveName(String saveName);

	int getType();

	void setType(int type);

	String getInstallMode();

	void setInstallMode(String installMode);

	String getRemark();

	void setRemark(String remark);

	String getTitle();

	void setTitle(String title);

	String getUrl();

	void setUrl(String url);

	String getMd5();

	void setMd5(String md5);

	int getTaskId();

	void setTaskId(int taskId);

	String getErrorMessage();

	void setErrorMessage(String errorMessage);

	int getPluginState();

	void setPluginState(int pluginState);
}
