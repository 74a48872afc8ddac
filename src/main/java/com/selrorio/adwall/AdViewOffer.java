package com.selrorio.adwall;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.selrorio.adwall.adapters.AdViewAdapter;
import com.selrorio.adwall.logging.AdWallLogger;
import com.selrorio.adwall.obj.Ration;

public class AdViewOffer
{
	public WeakReference activityReference;
	public static AdViewManager adViewManager;
	private AdViewInterface adViewInterface;
	private Ration currentRation;	//正在展示的广告
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AdViewOffer(Activity activity, String appId)
	{
		this.activityReference = new WeakReference(activity);
		adViewManager = new AdViewManager(activity.getApplicationContext(), appId);
	}

	public void setAdViewInterface(AdViewInterface adViewInterface)
	{
		this.adViewInterface = adViewInterface;
	}

	public void showOffer(Context context)
	{
		adViewManager.resetRollover();
		rotateThreadedNow();
	}

	//在后台线程取下一个广告，在UI线程展示
	public void rotateThreadedNow()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				final Ration ration = adViewManager.getRollover();
				if (ration == null)
				{
					AdWallLogger.logInfo("No ration to show");
					return;
				}
				handler.post(new Runnable()
				{
					public void run()
					{
						if (activityReference.get() == null)
							return;
						currentRation = ration;
						AdViewAdapter.handle(AdViewOffer.this, ration);
					}
				});
			}
		}).start();
	}

	public void reportImpression()
	{
		final AdViewInterface callback = adViewInterface;
		if (callback != null)
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					callback.onDisplayAd();
				}
			});
		}
		Ration ration = currentRation;
		Context context = (Context) activityReference.get();
		if (ration == null || context == null)
			return;
		String appVersion = "";
		try
		{
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (versionName != null)
				appVersion = versionName;
		}
		catch (Exception e)
		{
			AdWallLogger.logWarn("No version name", e);
		}
		int simulator = (Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("generic")) ? 1 : 0;
		AdViewManager manager = adViewManager;
		final String url = String.format(AdWallLogger.displayUrl, manager.appId, ration.nid, ration.type,
				String.valueOf(manager.uuid), manager.countryCode, appVersion, simulator, manager.keyDev,
				String.valueOf(System.currentTimeMillis() / 1000), AdViewManager.SDK_VERSION,
				AdViewManager.CONFIG_VERSION);
		new Thread(new Runnable()
		{
			public void run()
			{
				HttpURLConnection connection = null;
				try
				{
					connection = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = connection.getInputStream();
					byte[] buffer = new byte[1024];
					while (in.read(buffer) != -1)
					{
					}
					in.close();
				}
				catch (Exception e)
				{
					AdWallLogger.logError("Impression report failed", e);
				}
				finally
				{
					if (connection != null)
						connection.disconnect();
				}
			}
		}).start();
	}
}
