// Plain stand-in for the YouMi ad SDK (net.youmi.android.AdManager), written for this project: the
// real SDK can't be had. init only keeps the keys.
package net.youmi.android;

import android.content.Context;

public class AdManager
{
	private static AdManager instance;
	private String appId;
	private String appSecret;
	private boolean testMode;

	public static synchronized AdManager getInstance(Context context)
	{
		if (instance == null)
			instance = new AdManager();
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode)
	{
		this.appId = appId;
		this.appSecret = appSecret;
		this.testMode = testMode;
	}

	public String getAppId()
	{
		return appId;
	}

	public String getAppSecret()
	{
		return appSecret;
	}

	public boolean isTestMode()
	{
		return testMode;
	}
}
