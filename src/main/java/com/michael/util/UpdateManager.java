/*
 * Compares a given version code with the installed one and offers the newer version.
 * checkAppUpdate records the date of automatic checks, stays quiet or shows a toast when nothing
 * is newer, and otherwise asks the user. The positive button starts download, which saves the file
 * to apkFile and opens it with the system package installer.
 */
package com.michael.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.michael.framework.AQuery;

import java.io.File;

/**
 * Compares the latest version with the installed one; a newer one is downloaded on request and
 * handed to the system installer.
 */
public class UpdateManager {

	private Context mContext;
	private File apkFile;
	/**
	 * Set before checkAppUpdate; it decides whether the date is recorded and whether "up to date"
	 * is shown.
	 */
	private boolean isAuto;

	public UpdateManager(Context context, String dir, String fileName) {
		mContext = context;
		apkFile = new File(dir, fileName);
	}

	/** An automatic check stays quiet when there is nothing new, and records the day it ran. */
	public void setIsAuto(boolean isAuto) {
		this.isAuto = isAuto;
	}

	public void checkAppUpdate(int latestCode, final String url, String info) {
		if (isAuto) {
			// Recorded before the comparison, so an automatic check counts even when nothing is
			// newer.
			PreferencesUtils.putString(mContext, "check_date", DateUtils.getCurrentDate());
		}
		// An equal code counts as current, so the dialog appears only for a strictly higher one.
		if (latestCode <= getVersionCode()) {
			if (!isAuto) {
				UIHelper.showToast(mContext, "当前已是最新版本");
			}
			return;
		}
		// Showing a dialog needs an activity context.
		new AlertDialog.Builder(mContext).setTitle("发现新版本").setMessage(info)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(url);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package reads as version 0, so any positive latest code looks newer.
			return 0;
		}
	}

	private void download(String url) {
		// Creates the target folder first so the download can write the file.
		apkFile.getParentFile().mkdirs();
		new AQuery(mContext).download(url, apkFile, new AjaxCallback<File>() {
			@Override
			public void callback(String url, File file, AjaxStatus status) {
				// A null file means the download failed, so the installer is not opened.
				if (file == null) {
					UIHelper.showToast(mContext, "下载失败");
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// Needed because the context may not be an activity, and Android rejects starting
				// a screen from one without this flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
	}
}
