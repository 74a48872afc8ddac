package com.talledor.duanzi.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.talledor.duanzi.activity.Login;

import java.util.regex.Pattern;

/*
 * 提示框、登录提示
 */
public class GF_ShowLogin {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

	public static void Show_Toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	// 未登录时提示登录
	public static void ShowLogin(final Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("马上登陆", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(context, Login.class));
					}
				})
				.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	public static boolean Is_Email(String email) {
		if (email == null) {
			return false;
		}
		return EMAIL.matcher(email).matches();
	}
}
