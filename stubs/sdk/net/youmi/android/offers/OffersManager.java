// Plain stand-in for the YouMi ad SDK (net.youmi.android.offers.OffersManager), written for this
// project: the real SDK can't be had.
package net.youmi.android.offers;

import android.content.Context;
import android.util.Log;

public class OffersManager
{
	private static OffersManager instance;

	public static synchronized OffersManager getInstance(Context context)
	{
		if (instance == null)
			instance = new OffersManager();
		return instance;
	}

	public void onAppExit()
	{
		Log.i("YouMi", "OffersManager.onAppExit");
	}
}
