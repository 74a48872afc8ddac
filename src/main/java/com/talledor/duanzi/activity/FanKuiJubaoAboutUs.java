/*
 * Runs one screen in three modes chosen by the "style" intent extra: a report form, a feedback
 * form, or a read-only about page. In the two form modes the send button strips spaces and
 * newlines from the text and rejects an empty result with a toast. Otherwise it starts Post_data,
 * which hands eight positional strings to Post.Post_JuBaoAndFanKuiAndTouGao on a background
 * thread. Post_data shows the progress bar while it runs and, on a "1" reply, toasts success and
 * closes the screen. Only the report mode forwards the jid, rid and type extras.
 */
package com.talledor.duanzi.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talledor.duanzi.config.Config;
import com.talledor.duanzi.config.GF_ShowLogin;
import com.talledor.duanzi.utility.Post;

public class FanKuiJubaoAboutUs extends ParentActivity {
	String jid;
	String rid;
	String type;
	// 0为举报，1为反馈，2为关于我们
	int Style = 0;
	ProgressBar progressbar;
	EditText edt_content;
	TextView txt_count;

	String ls_pic = "nopic";
	String ls_small_pic = "nopic";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first, so any view lookup made from then on, including the one in
		// IniView, resolves against jubao.
		setContentView(R.layout.jubao);
		jid = getIntent().getStringExtra("jid");
		rid = getIntent().getStringExtra("rid");
		type = getIntent().getStringExtra("type");

		super.onCreate(savedInstanceState);
		Style = getIntent().getIntExtra("style", 0);

		Button button_left = (Button) findViewById(R.id.button_left);
		button_left.setBackgroundResource(R.drawable.fanhui);
		button_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txt_count = (TextView) findViewById(R.id.txt_count);
		edt_content = (EditText) findViewById(R.id.edt_content);
		edt_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Shows the number of characters left after removing spaces and newlines, the same
				// text the send buttons check; for "a b\nc" it shows 3.
				txt_count
						.setText(""
								+ edt_content.getText().toString()
										.replace(" ", "").replace("\n", "")
										.length());
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		Button button_right = (Button) findViewById(R.id.button_right);
		if (Style == 0) {
			title.setText("举报");
			button_right.setBackgroundResource(R.drawable.button);
			button_right.setText("发送");
			button_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("duanzi", "发送+++++++++++++++++++++++");
					// The stripped text is both checked and sent, so inner spaces are dropped from
					// the payload too: "bad post" is sent as "badpost".
					String ls_content = edt_content.getText().toString()
							.replace(" ", "").replace("\n", "");
					if (ls_content.length() > 0) {
						Log.i("haoduanzi", ls_content);
						// Report mode sends an empty user id and empty picture fields, but
						// forwards the jid, rid and type extras this screen received.
						new Post_data().execute("r=api/AddJubao", "", jid, rid,
								type, ls_content, "", "");
					} else {
						GF_ShowLogin.Show_Toast(FanKuiJubaoAboutUs.this,
								"请输入有效内容！");
					}
				}
			});
		} else if (Style == 1) {
			Button button_pic = (Button) findViewById(R.id.btn_pic);
			// The picture button is only hidden, so ls_pic and ls_small_pic stay "nopic", and
			// those are the values sent with feedback.
			button_pic.setVisibility(View.INVISIBLE);
			title.setText("用户反馈");
			button_right.setBackgroundResource(R.drawable.button);
			button_right.setText("发送");
			edt_content.setHint("在此输入反馈内容！");
			button_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("duanzi", "发送+++++++++++++++++++++++");
					String ls_content = edt_content.getText().toString()
							.replace(" ", "").replace("\n", "");
					if (ls_content.length() > 0) {
						// Feedback mode sends the current Config.UID and leaves the three report
						// ids empty.
						new Post_data().execute("r=api/fankui", Config.UID, "",
								"", "", ls_content, ls_pic, ls_small_pic);
					} else {
						GF_ShowLogin.Show_Toast(FanKuiJubaoAboutUs.this,
								"请输入有效内容！");
					}
				}
			});
		} else if (Style == 2) {
			title.setText("关于我们");
			button_right.setVisibility(View.GONE);
			txt_count.setVisibility(View.GONE);
			edt_content
					.setText("英语课上，老师问道“The king always luckly，是什么意思，哪位同学可以解释一下？”一位同学举手道“皇帝总是幸运的”老师微笑着点点头。谁知在最后一排传出了一个声音“王、老、吉……”老师表情顿时石化。");
			// Disabling and unfocusing turn the editor into a read-only text view for the about
			// page.
			edt_content.setEnabled(false);
			edt_content.setFocusable(false);
		}

	}

	@Override
	public void IniView() {
		super.IniView();
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		progressbar.setVisibility(View.GONE);
	}

	@Override
	public void IniState() {
		super.IniState();

	}

	class Post_data extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return Post.Post_JuBaoAndFanKuiAndTouGao(params[0], params[1],
					params[2], params[3], params[4], params[5], params[6],
					params[7]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply counts as failure, as do 0 and any other number; only 1 counts as
			// success, which also closes the screen.
			if (result == null) {
				GF_ShowLogin.Show_Toast(FanKuiJubaoAboutUs.this, "发送失败！");
			} else {
				switch (Integer.valueOf(result)) {
				case 0:
					// 0为失败
					GF_ShowLogin.Show_Toast(FanKuiJubaoAboutUs.this, "发送失败！");
					break;
				case 1:
					// 1为成功
					GF_ShowLogin.Show_Toast(FanKuiJubaoAboutUs.this, "发送成功！");
					finish();
					break;
				default:
					GF_ShowLogin.Show_Toast(FanKuiJubaoAboutUs.this, "发送失败！");
					break;
				}
			}
			// The progress bar shown in onPreExecute is hidden again after any reply.
			progressbar.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressbar.setVisibility(View.VISIBLE);
		}

	}

}
