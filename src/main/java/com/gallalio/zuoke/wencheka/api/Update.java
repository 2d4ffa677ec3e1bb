/*
 * Keeps one update helper for the whole app: it reads the installed version name and asks the
 * server for a newer release as soon as it is built, keeping the new version, a formatted release
 * note and the APK link. downloadAPP then does one of three things: it installs an APK already
 * saved beside the last download, starts a DownloadManager download and stores its id in default
 * shared preferences, or checks the download already under way. The completion receiver saves the
 * downloaded file path and calls queryDownloadStatus. That method installs on success, and it
 * clears the stored id after a successful install or a failure. The preference keys are shared
 * state that lasts across these calls and across app restarts.
 */
package com.gallalio.zuoke.wencheka.api;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;

import com.gallalio.zuoke.wencheka.base.FileOperation;
import com.gallalio.zuoke.wencheka.tools.util.Util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Update {
	/**
	 * Callbacks for checkVersionWithListening: success after a release is parsed, failed when the
	 * server reports none or parsing throws.
	 */
	public interface checkVersionListening{
		void success();
		void failed();
	}
	
	/**
	 * Set by the first getInstance call only, so the Activity passed to later calls is ignored.
	 */
	private static Update instance;

	/**
	 * Preference key under which the receiver stores the folder of the finished download, trailing
	 * separator included.
	 */
	public static String DL_dir = "downloadDir";

	/**
	 * While this key is present, downloadAPP does not start a new download and checks the stored
	 * one's status instead.
	 */
	private final String DL_ID = "downloadId";
	/**
	 * Preference key for the full local path of the last completed download.
	 */
	private final String DL_file = "downloadFile";
	// 当前版本号
	private String currentVersion = "1.0";
	// 新版本号
	private String newVersion = currentVersion;
	// 新版说明
	private SpannableStringBuilder msp = null;
	// 版本下载地址
	private String apkUrl = null;

	// 下载管理器
	private DownloadManager manager;
	/**
	 * Registered only when a download is enqueued, and unregistered once it sees its own download
	 * id.
	 */
	private DownloadCompleteReceiver receiver = new DownloadCompleteReceiver();
	/**
	 * Kept in memory only; after a restart just the copy under DL_ID remains.
	 */
	private long myDownloadReference; // 下载id
	private Activity context;
	private SharedPreferences prefs;

	/**
	 * getVersion must run before newVersion is reset, so newVersion equals the installed version
	 * until the server answers.
	 */
	private Update(Activity ct){
		context = ct;
		manager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		getVersion();
		newVersion = currentVersion;
		checkVersion();
	}
	
	/**
	 * Synchronized, so concurrent first calls cannot build two instances.
	 */
	static public synchronized Update getInstance(Activity context){
		if(instance==null){
			instance=new Update(context);
		}
		return instance;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void downloadAPP() {
		// For example, newVersion "2.1" gives "wencheka_2.1.apk".
		String apkName = "wencheka_" + newVersion + ".apk";

		String fileName = prefs.getString(DL_file, null);
		String file = null;
		// Swaps the file name of the last download for apkName; "/x/apk/wencheka_2.0.apk" becomes
		// "/x/apk/wencheka_2.1.apk".
		if (fileName != null) {
			file = fileName.substring(0,
					fileName.lastIndexOf(File.separator) + 1)
					+ apkName;
		}
		if (file != null && FileOperation.isFileExist(file)) {
			// 文件已存在，直接安装
			installApk(file);
		} else if (!prefs.contains(DL_ID) && apkUrl != null) {
			// Removes the previous APK before fetching the new one.
			if (fileName != null) {
				// 删除之前下载到的文件
				FileOperation.deleteFile(new File(fileName));
			}
			// 设置下载参数，并启动下载
			DownloadManager.Request down = new DownloadManager.Request(
					Uri.parse(apkUrl));

			down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			// Saves to the app's external "apk" folder under apkName, matching the sibling path
			// checked above on the next call.
			down.setDestinationInExternalFilesDir(context, "apk", apkName);
			down.setTitle("下载");
			down.setDescription("问车咖正在下载");

			// The receiver compares finished ids against this value.
			myDownloadReference = manager.enqueue(down); // 得到下载id

			context.registerReceiver(receiver, new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			// Storing the id makes later calls go to queryDownloadStatus instead of enqueuing
			// again.
			prefs.edit().putLong(DL_ID, myDownloadReference).commit();
		} else {
			// 正在下载中
			queryDownloadStatus();
		}
	}
	
	/**
	 * 获得当前版本号
	 * @return
	 */
	public String getCurrentVersion(){
		return this.currentVersion;
	}

	/**
	 * 获取新版本号
	 * @return
	 */
	public String getNewVersion(){
		return this.newVersion;
	}
	
	/**
	 * 获取当前版本号是否为最新版本
	 * @return
	 */
	public boolean isNewVersion(){
		// True when no different version was reported, that is, when currentVersion equals
		// newVersion.
		return this.currentVersion.equals(this.newVersion);
	}
	
	/**
	 * 获取新版本内容
	 * @return
	 */
	public SpannableStringBuilder  getNewVersionDescription(){
		// Null until a server reply has been parsed.
		return this.msp;
	}
	
	/**
	 * 获取新版本url
	 * @return
	 */
	public String getApkUrl(){
		return this.apkUrl;
	}
	
	/**
	 * Builds the same description as checkVersion, but also reports the outcome to the listener;
	 * newVersion is reset to currentVersion whenever failed is called.
	 */
	public void checkVersionWithListening(final checkVersionListening listening){
		//检查版本号
		Map<String,String> params=new HashMap<String, String>();
		params.put("version", currentVersion);
		new ApiWCK(this.context){
			@Override
			public void AppNew(JSONObject app) {
				try {
					Update.this.newVersion=app.getString("version");
					Update.this.msp = new SpannableStringBuilder();
					Update.this.msp.append("1、新版介绍");
					Update.this.msp.setSpan(new StyleSpan(Typeface.BOLD), 0,
							Update.this.msp.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					Update.this.msp.append("\n\t");
					Update.this.msp.append(app.getString("note"));
					Update.this.msp.append("\n\n");

					// Starts the second bold span on the final newline; with a 10-character note
					// the length is 20, so the span covers indices 19 to 27.
					int len = Update.this.msp.length() - 1;
					Update.this.msp.append("2、新应用信息");
					Update.this.msp.setSpan(new StyleSpan(Typeface.BOLD), len,
							Update.this.msp.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					Update.this.msp.append("\n\t");
					Update.this.msp.append("更新日期: ");
					Update.this.msp.append(Util.serverToClientTime(
							app.getString("release_time"), "yyyy年MM月dd日"));
					Update.this.msp.append("\n\t");
					Update.this.msp.append("应用版本: ");
					Update.this.msp.append(Update.this.newVersion);
					Update.this.msp.append("\n\t");
					Update.this.msp.append("应用大小: ");
					// Shifting right by 10 gives whole KiB, and dividing by 1024 gives MiB;
					// 5,400,000 bytes become 5273, then 5.149, printed as "5.1".
					float size = (app.getInt("size") >> 10) / 1024.0f;
					Update.this.msp
							.append(new DecimalFormat("###.#").format(size));
					Update.this.msp.append("M");

					
					// downloadAPP enqueues a download only when this is non-null.
					Update.this.apkUrl=app.getString("download_url");
					listening.success();
				} catch (JSONException e) {
					Update.this.newVersion = Update.this.currentVersion;
					listening.failed();
					e.printStackTrace();
				}
			}
			@Override
			public void AppNoNew() {
				Update.this.newVersion = Update.this.currentVersion;
				listening.failed();
			}
		}.App(params);
	}

	/**
	 * Called from the constructor; same parsing as checkVersionWithListening, with no callback.
	 */
	private void checkVersion() {
		// 检查版本号
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", currentVersion);
		new ApiWCK(this.context) {
			@Override
			public void AppNew(JSONObject app) {
				try {
					Update.this.newVersion = app.getString("version");
					Update.this.msp = new SpannableStringBuilder();
					Update.this.msp.append("1、新版介绍");
					Update.this.msp.setSpan(new StyleSpan(Typeface.BOLD), 0,Update.this.msp.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					Update.this.msp.append("\n\t");
					Update.this.msp.append(app.getString("note"));
					Update.this.msp.append("\n\n");

					int len = Update.this.msp.length() - 1;
					Update.this.msp.append("2、新应用信息");
					Update.this.msp.setSpan(new StyleSpan(Typeface.BOLD), len,Update.this.msp.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					Update.this.msp.append("\n\t");
					Update.this.msp.append("更新日期: ");
					Update.this.msp.append(Util.serverToClientTime(app.getString("release_time"), "yyyy年MM月dd日"));
					Update.this.msp.append("\n\t");
					Update.this.msp.append("应用版本: ");
					Update.this.msp.append(Update.this.newVersion);
					Update.this.msp.append("\n\t");
					Update.this.msp.append("应用大小: ");
					float size = (app.getInt("size") >> 10) / 1024.0f;
					Update.this.msp.append(new DecimalFormat("###.#").format(size));
					Update.this.msp.append("M");

					
					Update.this.apkUrl=app.getString("download_url");
				} catch (JSONException e) {
					Update.this.newVersion = Update.this.currentVersion;
					e.printStackTrace();
				}
			}
			@Override
			public void AppNoNew() {
				Update.this.newVersion = Update.this.currentVersion;
			}
		}.App(params);
	}

	/**
	 * Handles every download-complete broadcast while registered and acts only on this class's own
	 * download id.
	 */
	class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		@TargetApi(Build.VERSION_CODES.GINGERBREAD)
		public void onReceive(Context context, Intent intent) {
			// get the refid from the download manager
			long referenceId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			// if the download manager is for our download
			if (myDownloadReference == referenceId) {
				// Filters the query to the one download this receiver is waiting for.
				DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
				// set the query filter to our previously Enqueued download
				myDownloadQuery.setFilterById(referenceId);

				// query the download manager
				Cursor myDownload = manager.query(myDownloadQuery);
				// If the row is gone, no path is saved and no status check runs.
				if (myDownload.moveToFirst()) {
					int fileNameIdx = myDownload
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
					String fileName = myDownload.getString(fileNameIdx);

					// 保存文件目录
					if (fileName != null) {
						// downloadAPP uses this path to find an existing APK.
						prefs.edit().putString(DL_file, fileName).commit();
						// "/a/apk/wencheka_2.1.apk" is stored as "/a/apk/".
						prefs.edit()
								.putString(
										DL_dir,
										fileName.substring(
												0,
												fileName.lastIndexOf(File.separator)
														+ 1)).commit();
					}

					// 进行下载状态管理
					queryDownloadStatus();
				}

				// Closed whether or not a row was found.
				myDownload.close();
				// Unregisters only after its own id arrives; broadcasts for other ids leave it
				// registered.
				context.unregisterReceiver(receiver);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		// Uses 0 when no id is stored.
		query.setFilterById(prefs.getLong(DL_ID, 0));
		Cursor c = manager.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c
					.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			// Paused and pending fall through to the running case's break, so all three only log.
			case DownloadManager.STATUS_PAUSED:
				Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				Log.v("down", "STATUS_RUNNING");
				break;
			// Installs and clears the id only when a file path was saved.
			case DownloadManager.STATUS_SUCCESSFUL:
				Log.v("down", "下载完成");
				String fileName = prefs.getString(DL_file, null);
				if (fileName != null) {
					installApk(fileName);
					prefs.edit().remove(DL_ID).commit(); // 删除下载id
				}
				break;
			// Removes the download and its stored id, so the next downloadAPP enqueues a new one.
			case DownloadManager.STATUS_FAILED:
				Log.v("down", "STATUS_FAILED");
				manager.remove(prefs.getLong(DL_ID, 0));
				prefs.edit().remove(DL_ID).commit();
				break;
			}
		}
	}

	/**
	 * Opens the APK with ACTION_VIEW and the package-archive MIME type, which hands it to the
	 * system installer.
	 */
	private void installApk(String fileName) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");

		context.startActivity(intent);
	}

	/**
	 * Uses the package's versionName, or "1.0" if the lookup throws.
	 */
	private void getVersion() {
		PackageManager manager;
		PackageInfo info = null;
		try {
			manager = context.getPackageManager();
			info = manager.getPackageInfo(context.getPackageName(), 0);
			currentVersion = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			currentVersion = "1.0";
		}
	}
}
