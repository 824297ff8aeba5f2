/*
 * Handles the text reply of an update check. A subclass reads the reply and the app's version code
 * and name, then decides whether a newer build exists and where to fetch it. If one exists, a
 * dialog offers the download. The download writes the file into mApkFile behind a progress dialog
 * and then opens the package installer on it. Otherwise, or if the check fails, a short toast is
 * shown.
 */
package com.dratania.ofa.httpclient.expand;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dratania.ofa.utils.PhoneUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * 检查更新回调：有新版本时询问用户，下载apk到mApkFile并打开安装界面；否则提示已是最新版本
 */
public abstract class AppUpdateHttpResponseHandler extends TextHttpResponseHandler {
	protected Context mContext;
	/** 下载的apk文件*/
	protected File mApkFile;

	public AppUpdateHttpResponseHandler(Context context, File apkFile) {
		mContext = context;
		mApkFile = apkFile;
	}

	/**
	 * 是否有新版本
	 * @param response 服务器返回
	 */
	public abstract boolean compare(String response, int currentVersionCode, String currentVersionName);

	/**
	 * 从服务器返回中取出apk下载地址
	 */
	public abstract String getAppDownloadUrl(String response);

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		// PhoneUtil falls back to 0 and a blank name when the package info can't be read, so
		// compare may receive those values.
		if (compare(responseString, PhoneUtil.getCurrentVersionCode(mContext), PhoneUtil.getCurrentVersionName(mContext))) {
			// The URL is read once per reply, before the dialog, and is final so the click
			// listener can capture it.
			final String url = getAppDownloadUrl(responseString);
			new AlertDialog.Builder(mContext).setTitle("发现新版本").setMessage("是否下载并安装新版本？")
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							download(url);
						}
					}).setNegativeButton("以后再说", null).show();
		} else {
			Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Toast.makeText(mContext, "检查更新失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 下载apk到mApkFile，完成后打开安装界面
	 */
	private void download(String url) {
		final ProgressDialog progress = ProgressDialog.show(mContext, null, "正在下载...");
		new AsyncHttpClient().get(url, new FileAsyncHttpResponseHandler(mApkFile) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				progress.dismiss();
				// the installer, another app, reads the apk; no other app may write it
				file.setReadable(true, false);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// mContext may not be an activity, and starting an activity from such a context
				// needs FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				// Both outcomes dismiss the progress dialog, so it does not stay on screen after
				// the request ends.
				progress.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
