/*
 * Fragment for writing and sending a text submission. Its views are looked up in
 * onActivityCreated, because getView() is available only after onCreateView has inflated the
 * layout. The left button opens or closes MainActivity's side menu. The right button starts a
 * Post_data task, but only when the text still has characters after spaces and newlines are
 * removed. The counter under the editor shows that same stripped length. Post_data shows the
 * progress bar, posts the text, and turns the server's numeric reply into a toast.
 */
package com.talledor.duanzi.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talledor.duanzi.R;
import com.talledor.duanzi.config.Config;
import com.talledor.duanzi.config.GF_ShowLogin;
import com.talledor.duanzi.utility.Post;

public class TouGao extends ParentFragment {
	EditText edt_content;// 内容输入
	TextView txt_count;// 字数
	ProgressBar progressbar;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		progressbar = (ProgressBar) getView().findViewById(R.id.progressbar);
		progressbar.setVisibility(View.GONE);

		// 菜单键
		Button button_left = (Button) getView().findViewById(R.id.button_left);
		button_left.setBackgroundResource(R.drawable.caidan);
		button_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button toggles the menu: it hides the actions when they are shown and shows
				// them otherwise.
				if (MainActivity.viewActionsContentView.isActionsShown()) {
					MainActivity.viewActionsContentView.showContent();
				} else {
					MainActivity.viewActionsContentView.showActions();
				}
			}
		});
		// 发表
		Button button_right = (Button) getView()
				.findViewById(R.id.button_right);
		button_right.setBackgroundResource(R.drawable.button);
		button_right.setText("发表");
		button_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("duanzi", "发送+++++++++++++++++++++++");
				// Only spaces and newlines are removed, so input like "  \n " is refused but tabs
				// still count.
				String ls_content = edt_content.getText().toString()
						.replace(" ", "").replace("\n", "");
				if (ls_content.length() > 0) {
					new Post_data().execute();
				} else {
					GF_ShowLogin.Show_Toast(getActivity(), "请输入有效内容！");
				}
			}
		});
		TextView title = (TextView) getView().findViewById(R.id.title);
		title.setText("我要投稿");

		Button btn_pic = (Button) getView().findViewById(R.id.btn_pic);
		btn_pic.setVisibility(View.GONE);
		txt_count = (TextView) getView().findViewById(R.id.txt_count);
		edt_content = (EditText) getView().findViewById(R.id.edt_content);
		edt_content.setHint("这里输入投稿内容");
		// The watcher recounts the whole text after every edit, using the same stripping as the
		// send check.
		edt_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence charsequence, int i, int j,
					int k) {

			}

			@Override
			public void beforeTextChanged(CharSequence charsequence, int i,
					int j, int k) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// 字数统计
				txt_count.setText(edt_content.getText().toString()
						.replace(" ", "").replace("\n", "").length() + "");

			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.jubao, container, false);
	}

	class Post_data extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// The full unstripped text is sent with the stored user id, three empty fields and
			// "nopic" for both picture fields.
			return Post.Post_JuBaoAndFanKuiAndTouGao("r=api/Push", Config.UID,
					"", "", "", edt_content.getText().toString(),"nopic","nopic");

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				GF_ShowLogin.Show_Toast(getActivity(), "发送失败！");
			} else {
				// Reply "1" means sent and clears the editor. "2" means rejected for sensitive
				// content. Every other value shows the failure toast.
				switch (Integer.valueOf(result)) {
				case 0:
					GF_ShowLogin.Show_Toast(getActivity(), "发送失败！");
					break;
				case 1:
					GF_ShowLogin.Show_Toast(getActivity(), "发送成功！");

					edt_content.setText("");
					break;
				case 2:
					GF_ShowLogin.Show_Toast(getActivity(), "内容含敏感信息，提交失败！！");
					break;
				default:
					GF_ShowLogin.Show_Toast(getActivity(), "发送失败！");
					break;
				}
			}
			// The bar is hidden after every reply, including null.
			progressbar.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground, so the bar is visible for the whole
			// request.
			progressbar.setVisibility(View.VISIBLE);
		}
	}
}
