// Plain stand-in for the YouMi ad SDK (net.youmi.android.diy.DiyManager), written for this
// project: the real SDK can't be had. The recommend wall is a plain dialog naming it.
package net.youmi.android.diy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import net.youmi.android.AdManager;

public class DiyManager
{
	public static void showRecommendWall(Context context)
	{
		if (!(context instanceof Activity))
		{
			Log.w("YouMi", "showRecommendWall needs an Activity");
			return;
		}
		AdManager manager = AdManager.getInstance(context);
		new AlertDialog.Builder(context)
				.setTitle("YouMi 推荐墙")
				.setMessage("有米推荐墙\nAppId: " + manager.getAppId() + "\nSecret: " + manager.getAppSecret()
						+ (manager.isTestMode() ? "\n(测试模式)" : ""))
				.setPositiveButton("关闭", null)
				.show();
	}
}
