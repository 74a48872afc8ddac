// Plain stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent), written for this
// project: the real SDK can't be had. It checks for nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent
{
	public static void update(Context context)
	{
	}
}
