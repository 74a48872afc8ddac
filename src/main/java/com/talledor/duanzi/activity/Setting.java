/*
 * Settings screen that shows and changes shared values on Config: text size, image-loading mode,
 * push and timeline switches, and login state. IniView looks up the views, marks the current
 * choices from Config and attaches listeners. Listeners write the new values straight back to
 * Config's static fields. onClick handles the six size and image-mode buttons, so the fields
 * holding them must be set in IniView before any click arrives. Logging out also updates
 * MainActivity's static drawer button and adapter, so the menu reflects the change without being
 * rebuilt.
 */
package com.talledor.duanzi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.android.common.logging.Log;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.talledor.duanzi.cache.DeleteSDCardFileCache;
import com.talledor.duanzi.cache.ImageFileCache;
import com.talledor.duanzi.config.Config;
import com.talledor.duanzi.config.GF_ShowLogin;

// 设置页面。
public class Setting extends ParentActivity implements OnClickListener {

	/**
	 * Kept as fields rather than locals because onClick, outside IniView, must clear the selection
	 * of the two buttons in a group that were not pressed.
	 */
	Button btn_congbu, btn_wifi, btn_yizhi;// 加载图片方式 自动加载 从不加载
	Button btn_da, btn_zhong, btn_xiao;// 字号设置

	/**
	 * The layout is set before super.onCreate so the views exist for any findViewById call made
	 * from then on.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void IniView() {
		super.IniView();
		Button button_left = (Button) findViewById(R.id.button_left);
		button_left.setBackgroundResource(R.drawable.fanhui);
		button_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button bt = (Button) findViewById(R.id.button_right);
		bt.setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText("设置");
		TextView txt_about = (TextView) findViewById(R.id.txt_about);
		TextView txt_clear = (TextView) findViewById(R.id.txt_clear);
		TextView txt_friend = (TextView) findViewById(R.id.txt_friend);
		TextView txt_fankui = (TextView) findViewById(R.id.txt_fankui);
		// 【退出】
		TextView line_exit = (TextView) findViewById(R.id.line_exit);
		TextView txt_exit = (TextView) findViewById(R.id.txt_exit);
		// The logout entry is wired only if the user is logged in when the screen is built;
		// otherwise it and its divider line are hidden.
		if (Config.islogin) {
			txt_exit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					// Checked again at click time; the else branch runs only if Config.islogin
					// became false after the listener was attached.
					if (Config.islogin) {// 已登陆，退出登陆状态
						// 清空数据
						Config.UID = "";
						Config.user_image = null;
						Config.username = "";
						Config.password = "";
						Config.islogin = false;
						MainActivity.btn_logo
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.touxiang_zuocedaohang, 0, 0,
										0);
						MainActivity.btn_logo.setText("点击登陆");
						Config.is_admin = false;
						MainActivity.my_adapter.notifyDataSetChanged();
						GF_ShowLogin.Show_Toast(Setting.this, "已退出登陆");

						Setting.this.finish();
					} else {// 未登陆

						GF_ShowLogin.Show_Toast(Setting.this, "尚未登陆，无需退出！");

					}
				}
			});
		} else {
			txt_exit.setVisibility(View.GONE);
			line_exit.setVisibility(View.GONE);
		}

		CheckBox ck_tuisong = (CheckBox) findViewById(R.id.ck_tuisong);
		CheckBox ck_shijianzhou = (CheckBox) findViewById(R.id.ck_shijianzhou);
		btn_congbu = (Button) findViewById(R.id.btn_congbu);
		btn_wifi = (Button) findViewById(R.id.btn_wifi);
		btn_yizhi = (Button) findViewById(R.id.btn_yizhi);
		btn_da = (Button) findViewById(R.id.btn_da);
		btn_zhong = (Button) findViewById(R.id.btn_zhong);
		btn_xiao = (Button) findViewById(R.id.btn_xiao);
		// Config.textsize holds "1", "2" or "3" for small, medium or large. A value that does not
		// parse, including null, throws and falls back to medium. A number such as "4" parses but
		// selects no button.
		try {
			switch (Integer.valueOf(Config.textsize)) {// 字号设置
			case 1:
				btn_xiao.setSelected(true);
				btn_xiao.setTextColor(Color.rgb(255, 255, 255));
				break;
			case 2:
				btn_zhong.setSelected(true);
				btn_zhong.setTextColor(Color.rgb(255, 255, 255));
				break;
			case 3:
				btn_da.setSelected(true);
				btn_da.setTextColor(Color.rgb(255, 255, 255));
				break;
			}
		} catch (Exception e) {
			btn_zhong.setSelected(true);
			btn_zhong.setTextColor(Color.rgb(255, 255, 255));
		}
		try {
			// Config.loadpicture holds "1" (always load), "2" (Wi-Fi only) or "3" (never). An
			// unparsable value falls back to always.
			switch (Integer.valueOf(Config.loadpicture)) {// 加载图片设置
			case 1:
				btn_yizhi.setSelected(true);
				btn_yizhi.setTextColor(Color.rgb(255, 255, 255));
				break;
			case 2:
				btn_wifi.setSelected(true);
				btn_wifi.setTextColor(Color.rgb(255, 255, 255));
				break;
			case 3:
				btn_congbu.setSelected(true);
				btn_congbu.setTextColor(Color.rgb(255, 255, 255));
				break;
			}
		} catch (Exception e) {
			btn_yizhi.setSelected(true);
			btn_yizhi.setTextColor(Color.rgb(255, 255, 255));
		}
		// 初始化
		ck_shijianzhou.setChecked(Config.shijianzhou);
		ck_tuisong.setChecked(Config.ispush);
		btn_congbu.setOnClickListener(this);
		btn_wifi.setOnClickListener(this);
		btn_yizhi.setOnClickListener(this);
		btn_da.setOnClickListener(this);
		btn_zhong.setOnClickListener(this);
		btn_xiao.setOnClickListener(this);
		ck_tuisong
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton compoundbutton,
							boolean flag) {
						// The new switch value takes effect in Config at once; the other checkbox
						// below does the same for Config.shijianzhou.
						Config.ispush = flag;
						Log.i("haoduanzi", flag + "");
					}
				});
		ck_shijianzhou
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton compoundbutton,
							boolean flag) {
						Config.shijianzhou = flag;
						Log.i("haoduanzi", flag + "");
					}
				});
		txt_clear.setOnClickListener(new OnClickListener() {// 清理缓存

					@Override
					public void onClick(View v) {
						// Clearing only runs when external storage is mounted. The target folder
						// is the SD root from ImageFileCache plus "/cache/haoduanzi", and
						// DeleteSDCardFileCache does the actual removal.
						boolean sdCardExist = Environment
								.getExternalStorageState().equals(
										Environment.MEDIA_MOUNTED);
						if (sdCardExist) {
							String path = new ImageFileCache().getSDPath()
									+ "/" + "cache/haoduanzi";
							DeleteSDCardFileCache deleteCache = new DeleteSDCardFileCache(
									Setting.this, path);
							deleteCache.startDelete();
						} else {
							GF_ShowLogin.Show_Toast(Setting.this, "未检测到SD卡");
						}
					}
				});

		txt_friend.setOnClickListener(new OnClickListener() {// 分享好友

			@Override
			public void onClick(View v) {// 分享代码
				// A new share panel with fixed text and image is built on every click and opened
				// over this activity.
				final UMSocialService mController = UMServiceFactory
						.getUMSocialService("Rabit", RequestType.SOCIAL);
				// 设置分享内容
				UMImage mImage = new UMImage(
						Setting.this,
						"http://production.xypht.com/ios_icon/9eadb5/s240/mzl.xqxuckns.512x512-75.jpg");
				mController
						.setShareContent("刚发现一款好的应用！***下载地址：http://url.cn/SbQns0");

				mController.setShareMedia(mImage);
				mController.openShare(Setting.this, false);
			}
		});
		txt_about.setOnClickListener(new OnClickListener() {
			// 关于我们
			@Override
			public void onClick(View v) {
				// The about page is a web page whose address is Config.URL with "r=api/Aboutus"
				// appended.
				startActivity(new Intent(Setting.this,
						WebIntroduceActivity.class)
						.putExtra("title", "关于我们")
						.putExtra("URL", Config.URL + "r=api/Aboutus")
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		txt_fankui.setOnClickListener(new OnClickListener() {
			// 意见反馈
			@Override
			public void onClick(View v) {
				// The shared screen receives style 1 from this entry; FLAG_ACTIVITY_CLEAR_TOP
				// reuses an existing instance in the task instead of stacking another.
				startActivity(new Intent(Setting.this, FanKuiJubaoAboutUs.class)
						.putExtra("style", 1).addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
	}

	@Override
	public void IniState() {

		super.IniState();
	}

	@Override
	public void onClick(View view) {
		// Each size case stores both the code read by IniView and the point size that list rows
		// pass to setTextSize: 1→16, 2→18, 3→20. The pressed button turns white and the other two
		// in its group turn grey (118,118,118), so exactly one is highlighted.
		switch (view.getId()) {
		case R.id.btn_xiao:
			Config.textsize = "1";
			Config.fontsize = 16;
			btn_zhong.setSelected(false);
			btn_xiao.setSelected(true);
			btn_da.setSelected(false);
			btn_xiao.setTextColor(Color.rgb(255, 255, 255));
			btn_zhong.setTextColor(Color.rgb(118, 118, 118));
			btn_da.setTextColor(Color.rgb(118, 118, 118));
			break;
		case R.id.btn_zhong:
			Config.textsize = "2";
			Config.fontsize = 18;
			btn_zhong.setSelected(true);
			btn_xiao.setSelected(false);
			btn_da.setSelected(false);
			btn_zhong.setTextColor(Color.rgb(255, 255, 255));
			btn_da.setTextColor(Color.rgb(118, 118, 118));
			btn_xiao.setTextColor(Color.rgb(118, 118, 118));
			break;
		case R.id.btn_da:
			Config.textsize = "3";
			Config.fontsize = 20;
			btn_zhong.setSelected(false);
			btn_xiao.setSelected(false);
			btn_da.setSelected(true);
			btn_da.setTextColor(Color.rgb(255, 255, 255));
			btn_zhong.setTextColor(Color.rgb(118, 118, 118));
			btn_xiao.setTextColor(Color.rgb(118, 118, 118));
			break;
		// The image-mode cases store the code that ShenHeFragment compares against "2" and "3"
		// when binding picture rows.
		case R.id.btn_yizhi:// 无论何时都自动加载图片
			Config.loadpicture = "1";
			btn_congbu.setSelected(false);
			btn_wifi.setSelected(false);
			btn_yizhi.setSelected(true);
			btn_yizhi.setTextColor(Color.rgb(255, 255, 255));
			btn_congbu.setTextColor(Color.rgb(118, 118, 118));
			btn_wifi.setTextColor(Color.rgb(118, 118, 118));
			break;
		case R.id.btn_wifi:// 只有wifi状态联网才加载图片
			Config.loadpicture = "2";
			btn_congbu.setSelected(false);
			btn_wifi.setSelected(true);
			btn_yizhi.setSelected(false);
			btn_wifi.setTextColor(Color.rgb(255, 255, 255));
			btn_congbu.setTextColor(Color.rgb(118, 118, 118));
			btn_yizhi.setTextColor(Color.rgb(118, 118, 118));
			break;
		case R.id.btn_congbu:// 无论何时都不自动加载图片
			Config.loadpicture = "3";
			btn_congbu.setSelected(true);
			btn_wifi.setSelected(false);
			btn_yizhi.setSelected(false);
			btn_congbu.setTextColor(Color.rgb(255, 255, 255));
			btn_wifi.setTextColor(Color.rgb(118, 118, 118));
			btn_yizhi.setTextColor(Color.rgb(118, 118, 118));
			break;

		default:
			break;
		}
	}
}
