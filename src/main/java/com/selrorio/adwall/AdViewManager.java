package com.selrorio.adwall;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.provider.Settings;

import com.selrorio.adwall.logging.AdWallLogger;
import com.selrorio.adwall.obj.AdWallSettings;
import com.selrorio.adwall.obj.Ration;

public class AdViewManager
{
	static final String SDK_VERSION = "1.1.7";
	static final String CONFIG_VERSION = "0";

	final String appId;
	final String keyDev;	//设备标识
	final int uuid;
	final String countryCode;
	private List<Ration> rations;	//第一次getRollover时加载
	private int rolloverIndex = 0;

	public AdViewManager(Context context, String appId)
	{
		this.appId = appId;
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		this.keyDev = (id == null || id.length() == 0) ? "unknown" : id;
		this.uuid = keyDev.hashCode() & 0x7fffffff;
		String country = Locale.getDefault().getCountry();
		this.countryCode = country.length() == 0 ? "CN" : country;
	}

	public synchronized Ration getRollover()
	{
		if (rations == null)
			rations = fetchRations();
		if (rations == null || rolloverIndex >= rations.size())
			return null;
		return rations.get(rolloverIndex++);
	}

	public synchronized void resetRollover()
	{
		rolloverIndex = 0;
	}

	//从服务器读取配置，失败时返回null，下次再读
	private List<Ration> fetchRations()
	{
		List<Ration> list = new ArrayList<Ration>();
		HttpURLConnection connection = null;
		try
		{
			String url = String.format(AdWallLogger.configUrl, appId, uuid, 0, countryCode, SDK_VERSION);
			AdWallLogger.logDebug("config url: " + url);
			int timeout = new AdWallSettings().timeoutSeconds * 1000;
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			JSONArray array = new JSONArray(new String(out.toByteArray(), "UTF-8"));
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject object = array.getJSONObject(i);
				Ration ration = new Ration();
				ration.name = object.optString("name", ration.name);
				ration.nid = object.optString("nid", ration.nid);
				ration.key = object.optString("key", ration.key);
				ration.key2 = object.optString("key2", ration.key2);
				ration.key3 = object.optString("key3", ration.key3);
				ration.logo = object.optString("logo", ration.logo);
				ration.type = object.optInt("type", ration.type);
				ration.type2 = object.optInt("type2", ration.type2);
				ration.priority = object.optInt("priority", ration.priority);
				ration.weight = object.optDouble("weight", ration.weight);
				list.add(ration);
			}
			Collections.sort(list);
		}
		catch (Exception e)
		{
			AdWallLogger.logError("Unable to load the ad wall config", e);
			list = null;
		}
		finally
		{
			if (connection != null)
				connection.disconnect();
		}
		return list;
	}
}
