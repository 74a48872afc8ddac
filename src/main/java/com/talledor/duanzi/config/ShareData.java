/*
 * Wraps one SharedPreferences file in static state, so the app reads and writes settings without
 * passing an instance around. The constructor must run first: it sets the static preferences and
 * editor that every other method uses, and each of them throws NullPointerException before that.
 * Writes are buffered in the shared editor until submitConfig saves them. ReadConfig then returns
 * the keys it knows as strings.
 */
package com.talledor.duanzi.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class ShareData {
	public static SharedPreferences ShareConfig = null;
	static SharedPreferences.Editor edit;

	/**
	 * Each construction replaces the static preferences and editor for all callers. The static
	 * methods then work on the file named by the most recent construction.
	 */
	public ShareData(Context context, String sharename) {

		ShareConfig = context.getSharedPreferences(sharename,
				Context.MODE_PRIVATE);
		edit = ShareConfig.edit();

	}

	// 读取共享参数
	public static HashMap<String, String> ReadConfig() {

		// Each key is read as a string with a default for when it is absent. isfirst, iszidong,
		// ispush, loadpicture, isshow and shijianzhou default to "1". islogin and is_admin default
		// to "0", textsize to "2" and rememberme to "true". The other keys default to the empty
		// string.
		HashMap<String, String> hm = new HashMap<String, String>();

		String username = ShareConfig.getString("username", "");
		hm.put("username", username);

		String password = ShareConfig.getString("password", "");
		hm.put("password", password);

		String user_image_url = ShareConfig.getString("user_image", "");
		hm.put("user_image", user_image_url);

		String uid = ShareConfig.getString("uid", "");
		hm.put("uid", uid);

		String serial = ShareConfig.getString("serial", "");
		hm.put("serial", serial);

		String isfirst = ShareConfig.getString("isfirst", "1");
		hm.put("isfirst", isfirst);

		String iszidong = ShareConfig.getString("iszidong", "1");
		hm.put("iszidong", iszidong);

		String islogin = ShareConfig.getString("islogin", "0");
		hm.put("islogin", islogin);

		String is_admin = ShareConfig.getString("is_admin", "0");
		hm.put("is_admin", is_admin);

		String ispush = ShareConfig.getString("ispush", "1");
		hm.put("ispush", ispush);

		String loadpicture = ShareConfig.getString("loadpicture", "1");
		hm.put("loadpicture", loadpicture);

		String textsize = ShareConfig.getString("textsize", "2");
		hm.put("textsize", textsize);

		String rememberme = ShareConfig.getString("rememberme", "true");
		hm.put("rememberme", rememberme);

		String isshow = ShareConfig.getString("isshow", "1");
		hm.put("isshow", isshow);

		String shijianzhou = ShareConfig.getString("shijianzhou", "1");
		hm.put("shijianzhou", shijianzhou);

		return hm;
	}

	// 写入共享参数
	public static void WriteConfig(String name, String values) {
		// Only buffered in the shared editor. Nothing reaches storage until submitConfig is
		// called.
		edit.putString(name, values);
	}

	public static void WriteConfig(String name, Boolean value) {
		// Stored as a boolean entry. ReadConfig reads every key it knows with getString.
		edit.putBoolean(name, value);
	}

	// 提交共享参数
	public static void submitConfig() {
		// commit writes synchronously on the calling thread and returns whether it succeeded,
		// which is dropped here.
		edit.commit();
	}
}
