/*
 * Holds one download task's fields and progress, carries them between processes as a Parcelable,
 * and acts on the finished file according to its type. Static helpers map numeric types to
 * localized labels and back, and turn a type and a title into a save path under a writable
 * directory named by the label. When a download ends, onDownloadFinished branches on the type. It
 * installs packages, hands books and fonts to an open activity, unpacks plugin archives into the
 * plugin library directory, or shows a completion toast. Every label is read from the app's string
 * resources, so the application context must exist before this class is used.
 */
package com.tormelin.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.browser.compressfile.ZipArchive;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.changdulib.util.StringUtils;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastUtils;
import com.tormelin.plugin.PluginManager;
import com.tormelin.setting.TypefaceActivity;
import com.tormelin.tool.ThirdSoftwareConfig;
import com.tormelin.util.DisplayUtil;
import com.tormelin.util.file.FileUtils;
import com.tormelin.zone.ndaction.ActionExecutor;
import com.fuchun.reader.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Extends Binder so the same object can be handed out as an IBinder (see asBinder) as well as
 * flattened into a Parcel.
 */
@SuppressLint("DefaultLocale")
public class DownloadData extends Binder
		implements
			Parcelable,
			DownloadInfo {
	/**
	 * Values held by state; the software branch of onDownloadFinished also compares pluginState
	 * against STATE_RUNNING.
	 */
	public static final int STATE_PENDING = 0;
	public static final int STATE_RUNNING = 1;
	
	public static final int STATUS_WAITING = 0;
	public static final int STATUS_DONE = 1;
	
	/**
	 * Numeric download types, stored in type and used by getLabel and getTypeByLabel; 7 has no
	 * constant, and getLabel maps 2, 6 and any unlisted value to the "other" label.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_SOFTWARE = 1;
	public static final int TYPE_2 = 2;
	public static final int TYPE_RING = 3;
	public static final int TYPE_WALLPAPER = 4;
	public static final int TYPE_NOVEL = 5;
	public static final int TYPE_6 = 6;
	public static final int TYPE_MESSAGE = 8;
	public static final int TYPE_BOOK = 9;
	public static final int TYPE_CARTOON = 10;
	public static final int TYPE_NEWS = 11;
	public static final int TYPE_FONT = 12;
	public static final int TYPE_SHAKESHARE = 13;
	public static final int TYPE_PLUGIN = 14;
	public static final int TYPE_THIRD_SOFTWARE = 15;
	public static final int TYPE_THIRD_PLUG = 16;
	public static final int TYPE_THIRD_SOFTWARE_1 = 17;

	/**
	 * These are resolved once, when the class is initialized, so they stay in the language that
	 * was active at that moment.
	 */
	public static final String SOFTWARE_LABEL = ApplicationInit.appContext
			.getString(R.string.label_software);
	public static final String THEME_LABEL = ApplicationInit.appContext
			.getString(R.string.label_theme);
	public static final String RING_LABEL = ApplicationInit.appContext
			.getString(R.string.label_ring);
	public static final String WALLPAPER_LABEL = ApplicationInit.appContext
			.getString(R.string.label_wallpaper);
	public static final String NOVEL_LABEL = ApplicationInit.appContext
			.getString(R.string.label_novel);
	public static final String MESSAGE_LABEL = ApplicationInit.appContext
			.getString(R.string.label_message);
	public static final String BOOK_LABEL = ApplicationInit.appContext
			.getString(R.string.label_book);
	public static final String CARTOON_LABEL = ApplicationInit.appContext
			.getString(R.string.label_cartoon);
	public static final String NEWS_LABEL = ApplicationInit.appContext
			.getString(R.string.label_news);
	public static final String FONT_LABEL = ApplicationInit.appContext
			.getString(R.string.font);
	
	/**
	 * -1 marks a task that has no id assigned yet; setTaskId replaces it.
	 */
	private int taskId = -1;
	private int type;
	private String installMode;
	private String remark = "";
	private String title = "";
	private String url = "";
	private String md5 = "";
	private String saveName = "";
	private String filePath = "";
	/**
	 * -1 until progress is first reported.
	 */
	private int progress = -1;
	private String description = "";
	private int versionCode;
	private int state = 0;
	private String errorMessage = null;
	/**
	 * Compared against STATE_RUNNING for shake-share downloads in onDownloadFinished.
	 */
	private int pluginState = 0;
	private String bookId;
	
	/**
	 * Returns TYPE_NONE for a null, empty or unrecognized label.
	 */
	public static int getTypeByLabel(String label) {
		if (!TextUtils.isEmpty(label)) {
			// A numeric label is taken as the type number itself, so "12" returns 12 with no check
			// that 12 is a known type.
			if (StringUtils.isNumeric(label)) {
				return Integer.valueOf(label);
			} else {
				// Labels are compared in this order against the current string resources; the
				// third-software label with "1" appended maps to TYPE_THIRD_SOFTWARE_1, matching
				// what getLabel builds for that type.
				if (ApplicationInit.appContext.getString(R.string.label_novel).equals(
						label))
					return TYPE_NOVEL;
				else if (ApplicationInit.appContext.getString(R.string.label_book)
						.equals(label))
					return TYPE_BOOK;
				else if (ApplicationInit.appContext.getString(R.string.label_cartoon)
						.equals(label))
					return TYPE_CARTOON;
				else if (ApplicationInit.appContext.getString(R.string.label_software)
						.equals(label))
					return TYPE_SOFTWARE;
				else if (ApplicationInit.appContext.getString(R.string.label_ring)
						.equals(label))
					return TYPE_RING;
				else if (ApplicationInit.appContext.getString(R.string.label_wallpaper)
						.equals(label))
					return TYPE_WALLPAPER;
				else if (ApplicationInit.appContext.getString(R.string.label_message).equals(label))
					return TYPE_MESSAGE;
				else if (ApplicationInit.appContext.getString(R.string.label_news).equals(label))
					return TYPE_NEWS;
				else if (ApplicationInit.appContext.getString(R.string.font).equals(label))
					return TYPE_FONT;
				else if (ApplicationInit.appContext.getString(R.string.label_plugin).equals(label))
					return TYPE_PLUGIN;
				else if (ApplicationInit.appContext.getString(R.string.label_third_software).equals(label))
					return TYPE_THIRD_SOFTWARE;
				else if ((ApplicationInit.appContext.getString(R.string.label_third_software)+1).equals(label))
					return TYPE_THIRD_SOFTWARE_1;
				else if (ApplicationInit.appContext.getString(R.string.label_third_plug).equals(label))
					return TYPE_THIRD_PLUG;
			}
		}

		return TYPE_NONE;
	}

	/**
	 * The inverse of getTypeByLabel for every named type, except that getTypeByLabel has no case
	 * for the shake-share label.
	 */
	public static String getLabel(int remark) {
		String res = "";

		switch (remark) {
			case TYPE_SOFTWARE :
				res = ApplicationInit.appContext.getString(R.string.label_software);
				break;
			case TYPE_RING :
				res = ApplicationInit.appContext.getString(R.string.label_ring);
				break;
			case TYPE_WALLPAPER :
				res = ApplicationInit.appContext.getString(R.string.label_wallpaper);
				break;
			case TYPE_NOVEL :
				res = ApplicationInit.appContext.getString(R.string.label_novel);
				break;
			case TYPE_MESSAGE:
				res = ApplicationInit.appContext.getString(R.string.label_message);
				break;
			case TYPE_BOOK:
				res = ApplicationInit.appContext.getString(R.string.label_book);
				break;
			case TYPE_CARTOON:
				res = ApplicationInit.appContext.getString(R.string.label_cartoon);
				break;
			case TYPE_NEWS:
				res = ApplicationInit.appContext.getString(R.string.label_news);
				break;
			case TYPE_FONT:
				res = ApplicationInit.appContext.getString(R.string.font);
				break;
			case TYPE_PLUGIN:
				res = ApplicationInit.appContext.getString(R.string.label_plugin);
				break;
			case TYPE_SHAKESHARE:
				res = ApplicationInit.appContext.getString(R.string.shakeshare_in_label);
				break;
			case TYPE_THIRD_SOFTWARE:
				res = ApplicationInit.appContext.getString(R.string.label_third_software);
				break;
			case TYPE_THIRD_SOFTWARE_1:
				res = ApplicationInit.appContext.getString(R.string.label_third_software)+"1";
				break;
			case TYPE_THIRD_PLUG:
				res = ApplicationInit.appContext.getString(R.string.label_third_plug);
				break;
			// TYPE_NONE also lands here, so getDirName handles it separately.
			default :
				res = ApplicationInit.appContext.getString(R.string.label_other);
		}

		return res;
	}

	/**
	 * Gives the download folder name, so a task with TYPE_NONE is saved under "download" and not
	 * under the "other" label.
	 */
	public static String getDirName(int remark) {
		if (remark == TYPE_NONE)
			return "download";
		return getLabel(remark);
	}

	public String buildSavePath() {
		return buildFileName(getTitle(), getType());
	}

	/**
	 * Joins a writable directory for the type with the title; for example, a font titled "a.ttf"
	 * goes under the font label's folder, and shake-share files go straight into the writable
	 * root.
	 */
	public static String buildFileName(String title, int remark) {
		String diname = (remark == DownloadData.TYPE_SHAKESHARE) ? File.separator : getDirName(remark) + File.separator;

		StringBuffer sb = new StringBuffer();
		// 1024 * 1024 * 20L is 20,971,520 bytes, passed as the size argument for choosing the
		// directory.
		sb.append(PathUtils.getWritableDir(diname, 1024 * 1024 * 20L));

		// When there is no title, the current time in milliseconds is used as the file name, so
		// repeated calls give different names.
		if (TextUtils.isEmpty(title)) {
			sb.append(System.currentTimeMillis());
		} else {
			sb.append(title);
		}

		return sb.toString();
	}

	/*
	 * 下载完毕
	 */
	public void onDownloadFinished() {
		// Nothing happens until a file path has been set.
		if (!TextUtils.isEmpty(getFilePath())) {
			switch (getType()) {
				// Runs the action for the resolved URL on the top activity, then opens the system
				// package installer for the file.
				case TYPE_SOFTWARE : {
					BaseActivity activity = ActivityStack.getInstance().getTopActivity();
					if (activity != null) {
						ActionExecutor.getInstance(activity).execute(resolveUrl(activity, getUrl()), true);
					}
					// The installer starts automatically only while the task is running, or when
					// the install mode equals the "install immediately" label.
					if (getState() == DownloadData.STATE_RUNNING || ApplicationInit.appContext.getString(R.string.label_install_immediately).equals(this.getInstallMode()))
					{
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(
								Uri.parse("file://" + getFilePath()),
								"application/vnd.android.package-archive");
						ApplicationInit.appContext.startActivity(intent);
					}
					break;
				}

				case TYPE_SHAKESHARE : {
					// Only a running shake-share task ends with a toast; otherwise control falls
					// through to the book cases and is handed to the top activity.
					if (getPluginState() == DownloadData.STATE_RUNNING) {
						ToastUtils.showFormatted(R.string.software_download_end, getTitle());
						break;
					}
				}
				case TYPE_NOVEL :
				case TYPE_BOOK :
				case TYPE_CARTOON : {
					// The result is delivered only to a top activity that is not finishing; books
					// use a separate callback from novels and cartoons.
					BaseActivity activity = ActivityStack.getInstance().getTopActivity();
					if (activity != null && !activity.isFinishing()) {
						if (getType() == TYPE_BOOK) {
							activity.onDownloadComplete_book(this);
						} else {
							activity.onDownloadComplete(this);
						}
					}
					break;
				}
				// A font download goes to the activity found through the callback if that activity
				// is a TypefaceActivity; otherwise a toast reports the result.
				case TYPE_FONT : {
					BaseActivity activity = ActivityStack.getInstance().findActivity(new TypefaceDownloadCallback(this));
					if (activity != null && activity instanceof TypefaceActivity) {
						((TypefaceActivity) activity).onTypefaceDownloaded(this);
					} else {
						// Success needs the file to exist and to end in ".ttf" or ".TTF"; any
						// other case keeps the failure message.
						boolean success = new File(getFilePath()).exists() && (getFilePath().endsWith(".ttf") || getFilePath().endsWith(".TTF"));
						String str = ApplicationInit.appContext.getString(R.string.download_fail);
						if (success) {
							// The title is passed through the app's text converter when conversion
							// is enabled.
							String title = com.tormelin.AppConfig.convertText ? ApplicationInit.textConverter.convert(getTitle()) : getTitle();
							str = ApplicationInit.appContext.getString(R.string.hite_download_typeface, title);
						}
						ToastUtils.show(str);
					}
					break;
				}
				case TYPE_PLUGIN: {
					// The library directory is created first so the copy below has a destination.
					new File(PluginManager.LIB_DIR).mkdirs();
					// Called for its effect on the found activity; the returned activity is not
					// used.
					ActivityStack.getInstance().findActivity(new PluginDownloadCallback(this));
					
					// The extension is compared in lower case, so ".APK" and ".Zip" also match.
					if (getFilePath().toLowerCase().endsWith(".apk")) {
						File pluginFile = new File(getFilePath());
						
						if (pluginFile.exists() && pluginFile.isFile()) {
							File dest = new File(PluginManager.getListenPluginPath());
							// The package is moved to the watched plugin path and installed from
							// there, not from where it was downloaded.
							pluginFile.renameTo(dest);
							DisplayUtil.installApk(ApplicationInit.appContext, dest.getAbsolutePath());
						}
					} else if (getFilePath().toLowerCase().endsWith(".zip")) {
						// The archive is unpacked next to itself, and only its first entry is
						// copied into the plugin library.
						ResultMessage result = new ResultMessage(-90);
						if (this != null) {
							if (new File(getFilePath()).exists()) {
								ZipArchive zip = new ZipArchive(getFilePath());
								// The folder of the downloaded file, ending with a separator, for
								// example "/x/plugins/" for "/x/plugins/p.zip".
								String unZipBufName = getFilePath().substring(0, getFilePath().lastIndexOf(File.separator)) + File.separator;
								String unZipInfo = (String) zip.getEntryNames().get(0);
								LogUtils.info("unZipInfo: " + unZipBufName + unZipInfo);
								result = ZipArchive.unzip(getFilePath(), null, null);
								// The copy happens only if unzipping succeeded and the first
								// entry's name stays inside both the download folder and the
								// library folder; a name such as "../p.so" fails the check.
								if (result.getResultState() == 0
										&& isInsideDir(unZipBufName, unZipInfo)
										&& isInsideDir(PluginManager.LIB_DIR, unZipInfo)) {
									FileUtils.copyFile(unZipBufName + unZipInfo, PluginManager.LIB_DIR + unZipInfo);
									ToastUtils.showFormatted(R.string.plugin_install_success, getTitle());
								} else
									ToastUtils.showFormatted(R.string.plugin_install_fail, getTitle());
							} else
								ToastUtils.showFormatted(R.string.plugin_install_fail, getTitle());
						}
					}
					break;
				}
				// Installs the downloaded package in place when it is a regular file.
				case TYPE_THIRD_SOFTWARE: {
					File pluginFile = new File(getFilePath());
					
					if (pluginFile.exists() && pluginFile.isFile()) {
						DisplayUtil.installApk(ApplicationInit.appContext, pluginFile.getAbsolutePath());
					}
					break;
				}
				// Follows the same unzip, containment check and copy as the zip plugin branch, but
				// also requires the archive to be a regular file.
				case TYPE_THIRD_PLUG:{
					if (getFilePath().toLowerCase(Locale.getDefault()).endsWith(".zip")) {
						ResultMessage result = new ResultMessage(-90);
						if (this != null) {
							File zipfile = new File(getFilePath());
							if (zipfile.exists() && zipfile.isFile()) {
								ZipArchive zip = new ZipArchive(getFilePath());
								String unZipBufName = getFilePath().substring(0, getFilePath().lastIndexOf(File.separator)) + File.separator;
								String unZipInfo = (String) zip.getEntryNames().get(0);
								LogUtils.info("unZipInfo: " + unZipBufName + unZipInfo);
								result = ZipArchive.unzip(getFilePath(), null, null);
								if (result.getResultState() == 0
										&& isInsideDir(unZipBufName, unZipInfo)
										&& isInsideDir(PluginManager.LIB_DIR, unZipInfo)) {
									FileUtils.copyFile(unZipBufName + unZipInfo, PluginManager.LIB_DIR + unZipInfo);
									ToastUtils.showFormatted(R.string.plugin_install_success, getTitle());
								} else
									ToastUtils.showFormatted(R.string.plugin_install_fail, getTitle());
							} else
								ToastUtils.showFormatted(R.string.plugin_install_fail, getTitle());
						}
					}
					break;
				}
				case TYPE_THIRD_SOFTWARE_1: {
					// Makes sure the third-software folder exists before the package is moved to
					// the configured path and installed.
					String toolVoicePath = PathUtils.buildPath("/" + ApplicationInit.appContext.getString(R.string.label_third_software) + "/");
					File toolVoiceFile = new File(toolVoicePath);
					if (!toolVoiceFile.exists()){
						toolVoiceFile.mkdirs();
					}
					File pluginFile = new File(getFilePath());
					
					if (pluginFile.exists() && pluginFile.isFile()) {
						File dest = new File(ThirdSoftwareConfig.getApkPath());
						pluginFile.renameTo(dest);
						DisplayUtil.installApk(ApplicationInit.appContext, dest.getAbsolutePath());
					}
					break;
				}
				// Rings, wallpapers, news and any type without a case only show a completion
				// toast.
				case TYPE_RING :
				case TYPE_WALLPAPER :
				case TYPE_NEWS :
				default : {
					ToastUtils.showFormatted(R.string.software_download_end, getTitle());
					break;
				}
			}
		}
	}

	/**
	 * Returns true only when dir + name resolves to a path below dir. With dir "/a/b/", "c.so"
	 * gives "/a/b/c.so" (true) and "../c.so" gives "/a/c.so" (false).
	 */
	private static boolean isInsideDir(String dir, String name) {
		if (dir == null || name == null) {
			return false;
		}
		try {
			// An empty dir is resolved against the current directory.
			String base = new File(dir.length() == 0 ? "." : dir).getCanonicalPath();
			String target = new File(dir + name).getCanonicalPath();
			// The separator is appended before comparing so that "/a/bc" is not treated as inside
			// "/a/b".
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			LogUtils.e(e);
			return false;
		}
	}

	/**
	 * Returns an empty string when the cache lookup throws, after logging the error.
	 */
	private String resolveUrl(Activity context, String dir) {
		String url = "";
		try {
			url = CacheFactory.getInstance().resolveUrl(dir);
		}
		catch (Exception e) {
			LogUtils.e(e);
		}
		return url;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public int getVersionCode() {
		return versionCode;
	}

	@Override
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int getProgress() {
		return progress;
	}

	@Override
	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public String getFilePath() {
		return filePath;
	}

	@Override
	public void setFilePath(String filePath){
		this.filePath = filePath;
	}
	
	@Override
	public String getSaveName() {
		return saveName;
	}
	
	@Override
	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public String getInstallMode() {
		return installMode;
	}

	@Override
	public void setInstallMode(String installMode) {
		this.installMode = installMode;
	}
	
	@Override
	public String getRemark() {
		return remark;
	}

	@Override
	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	/** The book a bought chapter belongs to. */
	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	/** A bought resource's content is its name: the title it is saved and announced under. */
	public void setContent(String content) {
		setTitle(content);
	}

	/** How a bought resource is read is the type that tells what its download opens. */
	public void setReadType(int readType) {
		setType(readType);
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getMd5() {
		return md5;
	}

	@Override
	public void setMd5(String md5) {
		this.md5 = md5;
	}

	@Override
	public final int getTaskId() {
		return taskId;
	}

	@Override
	public final void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	
	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	@Override
	public int getPluginState() {
		return pluginState;
	}

	@Override
	public void setPluginState(int pluginState) {
		this.pluginState = pluginState;
	}
	
	/**
	 * Returns this object itself, since it is already a Binder.
	 */
	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written in a fixed order that readFromParcel must read in exactly; adding a field
	 * means adding it at the same position in both methods.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(taskId);
		dest.writeInt(type);
		dest.writeString(installMode);
		dest.writeString(errorMessage);
		dest.writeString(remark);
		dest.writeString(title);
		dest.writeString(saveName);
		dest.writeString(url);
		dest.writeString(md5);
		dest.writeString(filePath);
		dest.writeInt(progress);
		dest.writeString(description);
		dest.writeInt(versionCode);
		dest.writeInt(state);
		dest.writeInt(pluginState);
		dest.writeString(bookId);
	}
	
	/**
	 * A null string that was written comes back as null, so the empty-string defaults do not
	 * survive a round trip of null values.
	 */
	public void readFromParcel(Parcel source) {
		taskId = source.readInt();
		type = source.readInt();
		installMode = source.readString();
		errorMessage = source.readString();
		remark = source.readString();
		title = source.readString();
		saveName = source.readString();
		url = source.readString();
		md5 = source.readString();
		filePath = source.readString();
		progress = source.readInt();
		description = source.readString();
		versionCode = source.readInt();
		state = source.readInt();
		pluginState = source.readInt();
		bookId = source.readString();
	}

	/**
	 * Android finds this field by the name CREATOR when it rebuilds the object from a Parcel.
	 */
	public static final Parcelable.Creator<DownloadData> CREATOR = new DownloadDataCreator();

	public DownloadData() {
		super();
	}
	
	/**
	 * Rebuilds a copy from a Parcel written by writeToParcel.
	 */
	public DownloadData(Parcel source) {
		readFromParcel(source);
	}

}
