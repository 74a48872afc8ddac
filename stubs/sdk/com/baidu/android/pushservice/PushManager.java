// Plain stand-in for the Baidu push SDK (com.baidu.android.pushservice.PushManager), written for
// this project: the real SDK can't be had. It starts nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager
{
	public static void startWork(Context context, int loginType, String apiKey)
	{
	}
}
