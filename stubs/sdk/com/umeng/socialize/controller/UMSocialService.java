// Plain stand-in for the Umeng social share SDK (com.umeng.socialize.controller.UMSocialService),
// written for this project: the real SDK can't be had. openShare opens the system share chooser
// with the text and, when one is set, the image address.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.UMImage;

public class UMSocialService
{
	private String shareContent = "";
	private UMImage shareMedia;

	public void setShareContent(String content)
	{
		this.shareContent = content;
	}

	public void setShareMedia(UMImage image)
	{
		this.shareMedia = image;
	}

	public void openShare(Activity activity, boolean forceLogin)
	{
		String text = shareContent == null ? "" : shareContent;
		if (shareMedia != null && shareMedia.getUrl() != null && shareMedia.getUrl().length() > 0)
			text = text + " " + shareMedia.getUrl();
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
}
