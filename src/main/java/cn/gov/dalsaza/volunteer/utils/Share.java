/*
 * Shares content through the system share chooser, sent as plain text.
 */
package cn.gov.dalsaza.volunteer.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享：打开系统的分享选择界面，发送标题、文字和链接
 */
public class Share {

	private String title;
	private String text;
	private String link;
	private Activity activity;

	/**
	 * @param picture 图片地址，系统分享只发文字，不带图片
	 */
	public Share(String title, String text, String picture, String link, Activity activity) {
		this.title = title;
		this.text = text;
		this.link = link;
		this.activity = activity;
	}

	public void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The body is the text, a newline, then the link, e.g. "Join us" and a link become two
		// lines.
		intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + link);
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
