/*
 * Holds process-wide mutable static state: the API base address, the database handle, screen
 * metrics, the signed-in user's details and user settings. Other classes read and write these
 * fields directly. Post's sign-in, registration and profile calls overwrite the user fields.
 */
package com.talledor.duanzi.config;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.talledor.duanzi.DB.BlogSQLiteOpenHelper;

public class Config {
	// 软件基本配置信息
	public static String URL = "http://www.jokeapp.example/api/index.php?";
	public static SQLiteDatabase db;

	public static float density;
	public static BlogSQLiteOpenHelper myhelper;
	public static int screenWidth;
	public static int screenHeight;
	public static int densityDpi;
	// 用户登入信息
	public static String username = "";
	public static String password = "";
	public static String notificationTitle;
	public static String notificationMessage;

	public static boolean islogin = false;
	public static String user_image_url;
	public static Bitmap user_image;
	/**
	 * Stays empty until a sign-in or registration reply supplies a uid. Post sends it as "uid" or
	 * "id".
	 */
	public static String UID = "";
	public static String serial = "";
	public static boolean isfirst;
	public static boolean iszidong;
	public static boolean ispush;
	public static String loadpicture;
	public static String textsize;
	public static int fontsize;
	public static boolean rememberme;
	public static boolean is_show = true;
	public static String Cust_UUID;
	public static String Imei;
	public static String Mac;
	public static boolean shijianzhou = true;
	public static int zuixin_time = 180000;
	public static int zuixin_show_time = 5000;
	public static boolean is_admin = false;
}
