// Plain stand-in for the Umeng social share SDK (com.umeng.socialize.media.UMImage), written for
// this project: the real SDK can't be had. It only keeps the image address.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage
{
	private final String url;

	public UMImage(Context context, String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}
}
