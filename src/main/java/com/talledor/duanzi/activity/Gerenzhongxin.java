/*
 * Lets the user change their avatar and nickname and pushes both to the server in two steps.
 * Tapping the avatar row opens the image picker and asks for a 1:1 crop saved to sdcardTempFile;
 * onActivityResult decodes that file into bitmap for preview. Submit runs UploadFiles, which posts
 * the file as multipart data and stores the server's "success" field in path. Its onPostExecute
 * then either shows an upload error or starts Post_data with the nickname and path. On a "1" reply
 * Post_data writes the new nickname, image and file path into Config and MainActivity.btn_logo, so
 * sdcardTempFile, bitmap and path are shared across all three stages.
 */
package com.talledor.duanzi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talledor.duanzi.cache.LoadImage;
import com.talledor.duanzi.config.Config;
import com.talledor.duanzi.config.GF_ShowLogin;
import com.talledor.duanzi.utility.Post;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Gerenzhongxin extends ParentActivity implements
		View.OnClickListener {
	private static final String CHARSET = "utf-8";
	LoadImage loadimg = new LoadImage();
	LinearLayout layout_touxiang;
	LinearLayout layout_nickname;
	ImageView image_touxiang;
	EditText edt_nickname;

	// 临时文件
	private File sdcardTempFile;

	// 适当的图片大小
	private int crop = 180;

	// 上传结果
	String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.gerenzhongxin);
		super.onCreate(savedInstanceState);

		// The temp file name carries the thread clock time. The file exists only after a pick, so
		// until then its length is 0, which the submit check and the upload read as no new avatar.
		sdcardTempFile = new File("/mnt/sdcard/cache/haoduanzi_head/",
				"tmp_pic_" + SystemClock.currentThreadTimeMillis() + ".jpg");
		File files = new File("/mnt/sdcard/cache/haoduanzi_head/");
		// mkdir creates only the last folder level of this path.
		if (!files.exists()) {
			files.mkdir();
		}

		Button button_left = (Button) findViewById(R.id.button_left);
		button_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button button_right = (Button) findViewById(R.id.button_right);
		button_right.setBackgroundResource(R.drawable.daohang_anniu);
		button_right.setText("提交");
		button_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submitting is skipped only when no image was picked and the nickname is
				// unchanged. A nickname-only change still goes through UploadFiles, which skips
				// the network step for an empty file and then sends the nickname with an empty
				// path.
				if (sdcardTempFile.length() == 0
						&& edt_nickname.getText().toString()
								.equals(Config.username)) {
					GF_ShowLogin.Show_Toast(Gerenzhongxin.this,
							"未做任何修改，无需提交！");
				} else {
					new UploadFiles().execute();
				}
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("个人中心");

		layout_touxiang = (LinearLayout) findViewById(R.id.layout_touxiang);
		layout_touxiang.setOnClickListener(this);

		image_touxiang = (ImageView) findViewById(R.id.image_touxiang);
		edt_nickname = (EditText) findViewById(R.id.edt_nickname);

		// The avatar is taken from the image cache first; if that misses, user_image_url is
		// decoded as a local file, which is what it holds after a successful change here.
		Bitmap bmp = loadimg.getBitmap(Config.user_image_url);
		if (bmp == null) {
			bmp = BitmapFactory.decodeFile(Config.user_image_url);
		}
		image_touxiang.setBackgroundDrawable(new BitmapDrawable(bmp));
		edt_nickname.setText(Config.username);
	}

	@Override
	public void IniView() {
		super.IniView();
	}

	@Override
	public void IniState() {
		super.IniState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 修改头像
		case R.id.layout_touxiang:
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			// The extras ask for a 1:1 crop of 180 by 180 pixels saved into sdcardTempFile;
			// request code 1 routes the reply to the matching case in onActivityResult.
			intent.putExtra("output", Uri.fromFile(sdcardTempFile));
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", crop);
			intent.putExtra("outputY", crop);
			startActivityForResult(intent, 1);

			break;
		default:
			break;
		}

	}

	// 发送数据-----------------------------------------------------------------------
	class Post_data extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return Post.Post_Gerenzhongxin(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Integer.valueOf throws on a null or non-numeric reply, which the catch turns
				// into the data-error toast; values other than 1, 0 and -2 show nothing.
				switch (Integer.valueOf(result)) {
				// 1为成功
				case 1:
					Config.username = edt_nickname.getText().toString();
					// bitmap is set only by a successful pick, so the shared avatar image and the
					// main button icon change only when a new picture was chosen.
					if (bitmap != null) {
						Config.user_image = bitmap;
						MainActivity.btn_logo
								.setCompoundDrawablesWithIntrinsicBounds(
										new BitmapDrawable(bitmap), null, null,
										null);
					}
					if (sdcardTempFile.length() > 0) {
						// Storing the local path lets onCreate fall back to decoding this file the
						// next time the screen opens.
						Config.user_image_url = sdcardTempFile
								.getAbsolutePath();
					}

					MainActivity.btn_logo.setText(edt_nickname.getText()
							.toString());

					GF_ShowLogin.Show_Toast(Gerenzhongxin.this, "修改成功！");
					finish();
					break;
				// 0为失败
				case 0:
					GF_ShowLogin.Show_Toast(Gerenzhongxin.this, "修改失败！");
					break;
				// -2为昵称重复
				case -2:
					GF_ShowLogin.Show_Toast(Gerenzhongxin.this,
							"昵称已存在，请修改后重新上传！");
					break;
				default:
					break;
				}

			} catch (Exception ex) {
				GF_ShowLogin.Show_Toast(Gerenzhongxin.this, "数据异常！");
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	// 图片选择结果
	Bitmap bitmap;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				System.out.println(data.getExtras().get("total"));
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				// The file is decoded right away for preview; UploadFiles later uploads this same
				// file.
				bitmap = BitmapFactory.decodeFile(sdcardTempFile
						.getAbsolutePath());

				image_touxiang.setImageBitmap(bitmap);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void alert() {
		Dialog dialog = new AlertDialog.Builder(
				Gerenzhongxin.this).setTitle("提示")
				.setMessage("您选择的不是有效文件").setPositiveButton("确定", null)
				.create();
		dialog.show();
	}

	// 文件上传---------------------------------------------------------

	private class UploadFiles extends AsyncTask<Object, Integer, Void> {

		private ProgressDialog dialog = null;
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		DataInputStream inputStream = null;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		/**
		 * A fresh random boundary per task separates the multipart parts; the same value goes into
		 * the Content-Type header and the closing marker.
		 */
		String boundary = UUID.randomUUID().toString();
		File uploadFile = null;
		long totalSize = 0;// 每个文件的全部数据量的大小
		private int MaxSize = 10;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(Gerenzhongxin.this);
			// path is cleared for each upload, so a failed upload never sends an earlier result.
			path = "";
			dialog.setMessage("正在上传图片...");
			dialog.setIndeterminate(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			dialog.show();
			uploadFile = sdcardTempFile;
			totalSize = uploadFile.length();
			Log.d("tranfer", "totalSize=" + totalSize);

			// MaxSize 10 gives a limit of 10,485,760 bytes; a 12,000,000-byte file is reported as
			// 11 M because the size is divided by 1,048,576 with integer division.
			if (totalSize > 1024 * 1024 * MaxSize) {
				new AlertDialog.Builder(Gerenzhongxin.this)
						.setTitle("提示")
						.setMessage(
								"文件限制大小为" + MaxSize + "M，\r\n所上传文件大小为："
										+ totalSize / (1024 * 1024) + "M"
										+ "\r\n上传失败！").setPositiveButton("确定", null)
						.create().show();
				// A zero size makes doInBackground skip the upload and leaves path empty.
				totalSize = 0;
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Object... params) {

			// The network step runs only for a file whose size is above zero, so an oversized file
			// or a pick that never happened sends nothing and path stays empty.
			if (uploadFile != null && totalSize > 0) {
				long length = 0;
				int progress;
				int maxBufferSize = 512;
				InputStream fileInputStream = null;
				try {
					URL url = new URL(Config.URL + "r=api/Addhead");
					connection = (HttpURLConnection) url.openConnection();
					connection.setReadTimeout(10000);
					connection.setConnectTimeout(10000);
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setUseCaches(false);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Connection", "Keep-Alive");
					connection.setRequestProperty("Charset", "UTF-8");
					connection.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + boundary);
					fileInputStream = new FileInputStream(
							sdcardTempFile);
					outputStream = new DataOutputStream(
							connection.getOutputStream());
					// The part header names the form field file and uses the temp file's name; the
					// blank line after it separates the headers from the raw bytes.
					StringBuffer sb = new StringBuffer();
					sb.append(twoHyphens + boundary + lineEnd);
					sb.append("Content-Disposition: form-data; name=\"file\"; filename=\""
							+ uploadFile.getName() + "\"" + lineEnd);
					sb.append("Content-Type: application/octet-stream; charset="
							+ CHARSET + lineEnd);
					sb.append(lineEnd);
					outputStream.write(sb.toString().getBytes());
					int available = 0;
					byte[] buffer = null;
					int read = 0;
					available = fileInputStream.available();
					// Each chunk is the smaller of what available() reports and 512 bytes; once
					// nothing is left the size becomes 0, a zero-length read returns 0, and the
					// loop ends.
					int bufferSize = Math.min(available, maxBufferSize);
					// 每次读取的最大数据量为512字节
					buffer = new byte[bufferSize];
					read = fileInputStream.read(buffer, 0, bufferSize);
					while (read > 0) {
						outputStream.write(buffer, 0, bufferSize);
						length += bufferSize;
						Log.d("tranfer", "length=" + length);
						// Progress is a whole percent of the file size: for a 2,000-byte file the
						// chunks are 512, 512, 512 and 464 bytes, giving 25, 51, 76 and 100.
						progress = (int) ((length * 100) / totalSize);
						Log.d("tranfer", "progress=" + progress);

						publishProgress(progress);

						available = fileInputStream.available();
						bufferSize = Math.min(available, maxBufferSize);
						buffer = new byte[bufferSize];
						read = fileInputStream.read(buffer, 0, bufferSize);
					}
					// The trailing CRLF ends the file part, and the boundary followed by two
					// hyphens closes the multipart body.
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(twoHyphens + boundary + twoHyphens
							+ lineEnd);
					// Only a 200 reply is read; with any other status path keeps the empty value
					// set in onPreExecute.
					int code = connection.getResponseCode();
					if (code == 200) {
						InputStream input = connection.getInputStream();
						StringBuffer sb1 = new StringBuffer();
						int ss;
						// Each byte becomes one char, so the body is read as single-byte text
						// before parsing.
						while ((ss = input.read()) != -1) {
							sb1.append((char) ss);
						}
						input.close();
						path = sb1.toString();

						JSONObject jobject;
						try {
							jobject = new JSONObject(path);
							// If the body is not JSON or has no success field, the exception is
							// swallowed and path keeps the raw body text, which onPostExecute then
							// treats as an image path.
							path = jobject.getString("success");

						} catch (JSONException e) {
							e.printStackTrace();
						}
						Log.e("haoduanzi", "result : " + path);
					}

					// close streams (the picked file is closed below)
					outputStream.flush();
					outputStream.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();

				} finally {
					// Closes the picked file and the connection on every path, errors included.
					try {
						if (fileInputStream != null) {
							fileInputStream.close();
						}
					} catch (IOException e) {
					}
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			Log.i("haoduanzi", "" + progress[0]);
			// The percentages from doInBackground fill the dialog's 0 to 100 bar.
			dialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Void result) {

			String info = "";

			// "2" to "5" are upload error codes, and "" after an upload means no usable reply. With
			// no image picked the nickname is sent alone. Any other value is taken as the image
			// path and sent with the nickname.
			if (path.equals("2")) {
				info += "路径不正确";
				GF_ShowLogin.Show_Toast(Gerenzhongxin.this, info);
			} else if (path.equals("3")) {
				info += "超出上传限制";
				GF_ShowLogin.Show_Toast(Gerenzhongxin.this, info);
			} else if (path.equals("4")) {
				info += "类型不匹配";
				GF_ShowLogin.Show_Toast(Gerenzhongxin.this, info);
			} else if (path.equals("5")) {
				info += "上传信息为空";
				GF_ShowLogin.Show_Toast(Gerenzhongxin.this, info);
			} else if ((path.equals("") || path == null) && uploadFile.length() > 0) {
				info += "上传失败：服务器错误";
				GF_ShowLogin.Show_Toast(Gerenzhongxin.this, info);
			} else {
				new Post_data().execute(edt_nickname.getText().toString(), path);
			}
			// The dialog from onPreExecute is dismissed after every outcome, whether an error
			// toast or the start of Post_data.
			dialog.dismiss();
		}
	}

}
