/*
 * Splash screen that shows the app version and starts Baidu push. It opens the local database into
 * Config.db and posts startupTask. startupTask schedules jumpTask for 2000 ms later, then copies
 * saved preferences and screen metrics into static Config fields. jumpTask opens MainActivity and
 * finishes this screen. If the user returns from the WiFi settings screen that netState's dialog
 * opens with request code 1, startup is posted again.
 */
package com.talledor.duanzi.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.talledor.duanzi.DB.BlogSQLiteOpenHelper;
import com.talledor.duanzi.R;
import com.talledor.duanzi.config.Config;
import com.talledor.duanzi.config.ShareData;
import com.talledor.duanzi.server.NetworkUtil;
import com.talledor.duanzi.server.Utils;

import java.util.HashMap;
import java.util.UUID;

/**
 * 欢迎界面
 * 
 */
public class WelcomeActivity extends ParentActivity {
	Handler handler = new Handler();
	private boolean ReConnect = false;
	HashMap<String, String> UserMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置显示layout
		setContentView(R.layout.welcome);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		TextView txt_version = (TextView) findViewById(R.id.txt_version);
		txt_version.setText("版本：" + getVersionName());
		// 读取配置并延时跳转
		handler.post(startupTask);
		// 启动百度推送
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(this, "api_key"));

		// 打开本地数据库
		BlogSQLiteOpenHelper myhelper = new BlogSQLiteOpenHelper(this);
		try {
			// If the database cannot be opened, the error is only printed and startup goes on.
			Config.db = myhelper.getReadableDatabase();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	private void GetPhoneInfo() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		Config.screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		Config.screenHeight = metric.heightPixels; // 屏幕高度（像素）
		Config.density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		Config.densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
		// Only an empty string gets a new random UUID, so an existing serial is kept.
		if ("".equals(Config.serial)) {
			Config.serial = UUID.randomUUID().toString();
		}
		Log.i("haoduanzi", "serial:" + Config.serial);
	}

	Runnable startupTask = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(jumpTask, 2000);
			// getUserShare runs before GetPhoneInfo because it loads Config.serial, which
			// GetPhoneInfo checks.
			getUserShare();
			GetPhoneInfo();
		}
	};

	private String getVersionName() {

		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

	// 页跳转
	Runnable jumpTask = new Runnable() {
		@Override
		public void run() {
			ReConnect = false;
			JumpNextPage();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 matches the WiFi settings screen opened from netState's dialog.
		case 1: {
			handler.post(startupTask);
			ReConnect = true;
			break;
		}
		}
	}

	private boolean netState() {
		boolean netState = true;
		// The network counts as usable only when both checks pass. Otherwise a dialog either opens
		// WiFi settings or closes the app.
		if (NetworkUtil.isnetWorkAvilable(this)
				&& NetworkUtil.haveInternet(this)) {
			netState = true;
		} else {
			netState = false;
			// 弹出选择框
			new AlertDialog.Builder(this)
					.setTitle("没有可用的网络")
					.setMessage("是否对网络进行设置?")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_WIFI_SETTINGS); // 直接进入手机中的wifi网络设置界面
							startActivityForResult(intent, 1);
						}
					})
					.setNeutralButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									finish();
								}
							}).create().show();
		}
		return netState;
	}

	/**
	 * 获取用户资料
	 */
	private void getUserShare() {
		ShareData share = new ShareData(this, "sharedata");
		HashMap<String, String> param = share.ReadConfig();
		// Saved login data is loaded only when "rememberme" is exactly "true".
		if (param.get("rememberme") != null
				&& param.get("rememberme").equals("true")) {
			Config.username = param.get("username");
			Config.password = param.get("password");
			Config.user_image_url = param.get("user_image");
			Config.UID = param.get("uid");
			// Saved flags are stored as "1" for true; any other value, or a missing key, gives
			// false.
			Config.is_admin = "1".equals(param.get("is_admin"));
			Config.islogin = "1".equals(param.get("islogin"));
			Config.rememberme = true;
		}
		Config.serial = param.get("serial");
		Config.iszidong = "1".equals(param.get("iszidong"));
		Config.isfirst = "1".equals(param.get("isfirst"));
		Config.ispush = "1".equals(param.get("ispush"));
		Config.loadpicture = param.get("loadpicture");
		Config.textsize = param.get("textsize");
		Config.is_show = "1".equals(param.get("isshow"));
		Config.shijianzhou = "1".equals(param.get("shijianzhou"));
		// When username, avatar URL and UID are all non-empty, the login state follows the saved
		// auto-login flag.
		if (!Config.username.equals("") && !Config.user_image_url.equals("")
				&& !Config.UID.equals(""))
			Config.islogin = Config.iszidong;

		int ti_size = Integer.valueOf(Config.textsize);
		// Sizes 1, 2 and 3 map to 14, 16 and 18. Any other number leaves fontsize unchanged.
		switch (ti_size) {
		case 1:// 小
			Config.fontsize = 14;
			break;
		case 2:// 中
			Config.fontsize = 16;
			break;
		case 3:// 大
			Config.fontsize = 18;
			break;
		}
	}

	/**
	 * 进入主页面
	 */
	private void JumpNextPage() {
		Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
		startActivity(intent);
		// The fade is applied to the switch that startActivity just began.
		this.overridePendingTransition(R.anim.exchange_fade_in,
				R.anim.exchange_fade_out);
		// finish removes the splash from the back stack, so Back in MainActivity does not return
		// here.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
