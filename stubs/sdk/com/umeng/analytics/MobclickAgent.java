// Plain stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), written for this
// project: the real SDK can't be had. It records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent
{
	public static void onResume(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}

	public static void onError(Context context)
	{
	}
}
