package com.talledor.duanzi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talledor.duanzi.cache.LoadImage;
import com.talledor.duanzi.config.Config;
import com.talledor.duanzi.config.GF_ShowLogin;
import com.talledor.duanzi.utility.Post;

/**
 * 登录界面
 * 注册、找回密码跳转到RegAndZhaohuimima，返回的用户名、密码填入输入框
 */
public class Login extends ParentActivity {
	EditText edt_username, edt_password;
	ProgressBar progressbar;
	LoadImage loadimg = new LoadImage();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void IniView() {
		super.IniView();
		Button button_left = (Button) findViewById(R.id.button_left);
		button_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button button_right = (Button) findViewById(R.id.button_right);
		button_right.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("登录");
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		progressbar.setVisibility(View.GONE);
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_password = (EditText) findViewById(R.id.edt_password);

		Button btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String username = edt_username.getText().toString();
				String password = edt_password.getText().toString();
				if ("".equals(username.trim()) || "".equals(password.trim())) {
					GF_ShowLogin.Show_Toast(Login.this, "用户名和密码不能为空！");
				} else {
					new Post_login().execute(username, password);
				}
			}
		});

		Button btn_zhuce = (Button) findViewById(R.id.btn_zhuce);
		btn_zhuce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Login.this,
						RegAndZhaohuimima.class).putExtra("style", 0), 0);
			}
		});

		Button btn_zhaohuimima = (Button) findViewById(R.id.btn_zhaohuimima);
		btn_zhaohuimima.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Login.this,
						RegAndZhaohuimima.class).putExtra("style", 1), 1);
			}
		});
	}

	@Override
	public void IniState() {
		super.IniState();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String username = data.getStringExtra("username");
			String password = data.getStringExtra("password");
			if (username != null && !"".equals(username)) {
				edt_username.setText(username);
			}
			if (password != null && !"".equals(password)) {
				edt_password.setText(password);
			}
		}
	}

	class Post_login extends AsyncTask<String, Void, String> {
		Bitmap bmp;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = Post.Post_Login(params[0], params[1]);
			if ("1".equals(result)) {
				// 侧边栏头像，与MainActivity的ini_view相同
				try {
					bmp = Config.user_image;
					if (bmp == null)
						bmp = loadimg.getBitmap(Config.user_image_url);
					if (bmp == null)
						bmp = BitmapFactory.decodeFile(Config.user_image_url);
				} catch (Exception e) {
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressbar.setVisibility(View.GONE);
			if ("1".equals(result)) {
				if (MainActivity.btn_logo != null) {
					MainActivity.btn_logo.setCompoundDrawablesWithIntrinsicBounds(
							new BitmapDrawable(bmp), null, null, null);
					MainActivity.btn_logo.setText("\t\t" + Config.username);
				}
				if (MainActivity.my_adapter != null) {
					// 管理员登录后显示“审核”项
					MainActivity.my_adapter.notifyDataSetChanged();
				}
				GF_ShowLogin.Show_Toast(Login.this, "登录成功");
				finish();
			} else {
				GF_ShowLogin.Show_Toast(Login.this, "登录失败，用户名或密码错误");
			}
		}
	}
}
