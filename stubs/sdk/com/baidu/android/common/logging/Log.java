// Plain stand-in for the Baidu SDK logger (com.baidu.android.common.logging.Log), written for this
// project: the real SDK can't be had. It hands on to android.util.Log.
package com.baidu.android.common.logging;

public class Log
{
	public static void i(String tag, String message)
	{
		android.util.Log.i(tag, message);
	}
}
