/*
 * Shows one text or picture post with its comments. The launching Intent supplies the post's
 * fields and counters, which fill a header above a two-group expandable list of hot and latest
 * comments. At start, Get_Data_Local reads cached comments from the pinglun table while Get_data
 * fetches page 1 from the server. The cache is used only if pinglunlist is still null, and a
 * network page 1 always replaces it. Every network result goes to Save_data, which inserts only
 * comments not yet stored. Votes, favourites, new comments and comment likes all run through
 * Post_data, which updates whichever TextView the click handler stored in a txt_ field.
 */
package com.talledor.duanzi.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.talledor.duanzi.cache.ImageDownloader;
import com.talledor.duanzi.cache.ImageTag;
import com.talledor.duanzi.cache.LoadImage;
import com.talledor.duanzi.config.Config;
import com.talledor.duanzi.config.GF_ShowLogin;
import com.talledor.duanzi.obj.Duanzi;
import com.talledor.duanzi.obj.PingLun;
import com.talledor.duanzi.obj.PingLunList;
import com.talledor.duanzi.utility.Post;
import com.talledor.duanzi.utility.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;

@SuppressLint("NewApi")
public class Duanzi_Detail extends ParentActivity {

	/**
	 * Root of external storage with a trailing slash. The download button saves images into its
	 * haoduanzi/ subfolder.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/";
	String id = "";
	ArrayList<Duanzi> datalist_hot = new ArrayList<Duanzi>();
	ArrayList<Duanzi> datalist_new = new ArrayList<Duanzi>();
	ProgressBar progress;
	String content, username, touxiang, picture, time;
	/**
	 * 1 means a text post. IniView rewrites any other value to 2 (picture), so later switches on
	 * Style only meet 1 or 2.
	 */
	int Style = 0;
	/**
	 * Zero makes IniView pop up the soft keyboard on the comment box.
	 */
	int ispinglun = 0;
	ExpandableListView mylist;
	My_adtapter adapter;
	EditText edt_content;
	TextView title;
	TextView gt_content;
	/**
	 * One-based comment page. "Load more" increments it, a failed later page decrements it, and a
	 * successful new comment resets it to 1.
	 */
	int page = 1;
	int ding;
	int cai;
	int isshoucang;
	int isding;
	int pinglun;
	TextView txt_ding, txt_cai, txt_shoucang, txt_pinglun, txt_xihuan;
	/**
	 * Stays null until a cached or network result arrives. While it is null the adapter reports
	 * zero groups.
	 */
	PingLunList pinglunlist = null;

	LoadImage loadimg = new LoadImage();
	/**
	 * The single comment action panel currently shown. Tapping another comment hides it first, so
	 * at most one panel is open.
	 */
	LinearLayout layout_view = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every extra is read before super.onCreate, so any IniView call made during it already
		// sees id, Style, the counters and the adapter.
		this.setContentView(R.layout.duanzi_detail);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		Style = intent.getIntExtra("style", 0);
		ispinglun = intent.getIntExtra("pinglun", 0);
		ding = intent.getIntExtra("ding", 0);
		cai = intent.getIntExtra("cai", 0);
		isshoucang = intent.getIntExtra("shoucang", 0);
		isding = intent.getIntExtra("isding", 0);
		pinglun = intent.getIntExtra("pingluncount", 0);

		content = intent.getStringExtra("content");
		picture = intent.getStringExtra("picture");
		Log.d("detail", picture + "");
		touxiang = intent.getStringExtra("touxiang");
		username = intent.getStringExtra("username");
		time = intent.getStringExtra("time");
		adapter = new My_adtapter();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void IniView() {
		super.IniView();
		progress = (ProgressBar) this.findViewById(R.id.progressbar);
		progress.setVisibility(View.GONE);
		Button button_left = (Button) this.findViewById(R.id.button_left);
		button_left.setBackgroundResource(R.drawable.fanhui);
		button_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button button_right = (Button) this.findViewById(R.id.button_right);
		button_right.setBackgroundResource(R.drawable.button);
		button_right.setText("举报");
		button_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Duanzi_Detail.this,
						FanKuiJubaoAboutUs.class);
				startActivity(intent.putExtra("style", 0).putExtra("jid", id)
						.putExtra("rid", "0")
						.putExtra("type", String.valueOf(Style))
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		title = (TextView) this.findViewById(R.id.title);
		if (Style == 1) {

			title.setText("段子详情");
		} else {
			// Normalises every non-1 style to 2, because the fetch, cache and save code only
			// handle 1 and 2.
			Style = 2;

			title.setText("图片详情");

		}

		mylist = (ExpandableListView) this.findViewById(R.id.my_list);

		// The header must be added before setAdapter, because ListView-based views reject header
		// changes once an adapter is attached on older platforms.
		mylist.addHeaderView(ViewFinds_Head());
		mylist.setGroupIndicator(null);

		mylist.setAdapter(adapter);
		mylist.expandGroup(0);
		mylist.expandGroup(1);

		// 先读取数据库
		new Get_Data_Local().execute();

		// 启动后台线程获取数据
		new Get_data().execute();

		edt_content = (EditText) this.findViewById(R.id.edt_content);

		if (ispinglun == 0) {
			// Delayed by 500 ms inside onFocusChange, so the window can take focus before the
			// keyboard is requested.
			onFocusChange(edt_content, true);
		}

		Button btn_send = (Button) findViewById(R.id.btn_send);

		Button btn_clear = (Button) findViewById(R.id.btn_clear);

		btn_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				edt_content.setText("");
			}
		});

		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (Config.islogin) {
					if (edt_content.getText().toString().trim().equals("")) {
						GF_ShowLogin.Show_Toast(Duanzi_Detail.this, "评论内容不可为空！");
					} else {
						// Post_data parameters: action code 3 (add reply), post id, style, the
						// comment text, and an empty fifth value in place of the serial used by
						// votes.
						new Post_data().execute("3", id,
								String.valueOf(Style), edt_content.getText()
										.toString(), "");
					}
				} else {
					GF_ShowLogin.ShowLogin(Duanzi_Detail.this, "登陆后可评论！");
				}

			}
		});

	}

	// 弹出或隐藏软键盘
	void onFocusChange(final View v, final boolean hasFocus) {
		(new Handler()).postDelayed(new Runnable() {
			// toggleSoftInput flips the keyboard state rather than forcing it, so the true branch
			// opens the keyboard only when it is currently hidden.
			public void run() {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				v.setFocusable(hasFocus);
				if (hasFocus) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}, 500);
	}

	// 改变状态
	@Override
	public void IniState() {

		super.IniState();

	}

	// listview 表头
	View ViewFinds_Head() {
		// Builds the non-recycled header from the Intent fields and wires its vote, favourite,
		// share, download and image buttons. Each vote button records itself and its partner in
		// txt_ding/txt_cai, so Post_data can update both after the server answers.
		View convertView = LayoutInflater.from(this).inflate(
				R.layout.duanzi_detail_head, null);
		TextView btn_pinglun = (TextView) convertView
				.findViewById(R.id.btn_pinglun);
		TextView btn_xihuan = (TextView) convertView
				.findViewById(R.id.btn_xihuan);
		TextView btn_cai = (TextView) convertView.findViewById(R.id.btn_cai);
		TextView btn_shoucang = (TextView) convertView
				.findViewById(R.id.btn_shoucang);
		TextView btn_fenxiang = (TextView) convertView
				.findViewById(R.id.btn_fenxiang);

		TextView txt_username = (TextView) convertView
				.findViewById(R.id.txt_username);
		TextView txt_datatime = (TextView) convertView
				.findViewById(R.id.txt_datatime);
		ImageView image_touxiang = (ImageView) convertView
				.findViewById(R.id.image_touxiang);
		ImageView image_content = (ImageView) convertView
				.findViewById(R.id.image_content);
		TextView txt_content = (TextView) convertView
				.findViewById(R.id.txt_content);

		btn_cai.setText(cai + "");
		btn_xihuan.setText(ding + "");

		btn_pinglun.setText(pinglun + "");
		
		// When pinglunlist is loaded, the count is nums plus the hot list size: nums "20" with 3
		// hot comments shows 23. Any failure, including a null list or a non-numeric nums, keeps
		// the extra's value.
		try{
	int count = Integer.valueOf( pinglunlist.getNums()) + pinglunlist.getHot().size();
	btn_pinglun.setText(count + "");
		}
	catch(Exception e){}
	
		// Kept so a successful new comment can bump this number in Post_data case 3.
		txt_pinglun = btn_pinglun;

		// Liking and disliking share one isding flag, so a single vote locks both buttons.
		if (isding == 1) {
			btn_xihuan.setTextColor(Color.rgb(255, 166, 47));
			btn_cai.setTextColor(Color.rgb(255, 166, 47));
			btn_xihuan.setSelected(true);
			btn_xihuan.setEnabled(false);
			btn_cai.setSelected(true);
			btn_cai.setEnabled(false);
		} else {
			btn_xihuan.setTextColor(Color.rgb(171, 171, 171));
			btn_cai.setTextColor(Color.rgb(171, 171, 171));
			btn_xihuan.setSelected(false);
			btn_xihuan.setEnabled(true);
			btn_cai.setSelected(false);
			btn_cai.setEnabled(true);
		}

		if (isshoucang == 1) {
			btn_shoucang.setTextColor(Color.rgb(255, 255, 255));
			btn_shoucang.setSelected(true);
			btn_shoucang.setEnabled(false);
		} else {
			btn_shoucang.setTextColor(Color.rgb(171, 171, 171));

			btn_shoucang.setSelected(false);
			btn_shoucang.setEnabled(true);

		}

		txt_datatime.setText(time);
		txt_username.setText(username);
		ImageTag tmgtag_touxiang = new ImageTag(touxiang, touxiang);

		loadimg.addTask(touxiang, image_touxiang, tmgtag_touxiang);
		loadimg.doTask();

		txt_content.setText(content);

		txt_content.setVisibility(View.VISIBLE);
		if (Style == 1) {
			image_content.setVisibility(View.GONE);
		} else {
			image_content.setVisibility(View.VISIBLE);
			// A picture post with an empty caption hides the text row entirely.
			if ("".equals(content)) {
				txt_content.setVisibility(View.GONE);
			}

			TextView btn_xiazai = (TextView) convertView
					.findViewById(R.id.btn_xiazai);
			btn_xiazai.setVisibility(View.VISIBLE);

			// With no picture URL the image view keeps its layout default.
			if (picture != null) {
				ImageDownloader.getInstance(Duanzi_Detail.this,
						R.drawable.loading).download(picture, image_content);
			}
			
			btn_xiazai.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Log.i("duanzi","下载++++++++++++++");
					try {
						// mkdir creates only this one level, which is enough because ALBUM_PATH
						// already exists as the storage root.
						File dirFile = new File(ALBUM_PATH + "haoduanzi/");
						if (!dirFile.exists()) {
							// 如果不存在则创建这个目录
							dirFile.mkdir();
						}
						// A millisecond timestamp names the file, so repeated saves never
						// overwrite each other.
						String path = ALBUM_PATH + "haoduanzi/"
								+ System.currentTimeMillis() + ".jpg";
						// 转换为jpg并保存到SD卡中
						// 开启Cache功能
						image_content.setDrawingCacheEnabled(true);
						// The drawing cache holds what the ImageView currently displays, so the
						// saved JPEG (quality 100) is the on-screen image, including the loading
						// placeholder if the download has not finished.
						Bitmap bmp = image_content.getDrawingCache();
						if (bmp == null) {
							GF_ShowLogin.Show_Toast(Duanzi_Detail.this, "保存失败");
						} else {
							FileOutputStream out = new FileOutputStream(new File(path));
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.close();
							// 关闭Cache
							image_content.setDrawingCacheEnabled(false);
							GF_ShowLogin.Show_Toast(Duanzi_Detail.this,
									"保存成功,保存至" + path);
						}
					} catch (IOException e) {
						GF_ShowLogin.Show_Toast(Duanzi_Detail.this, "保存失败");
					}
				}
				
			});
			
		}
		// An empty listener makes the header clickable, so taps on it are consumed and do nothing.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		image_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Duanzi_Detail.this, ShowImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("middle_pic", picture);
				// The same URL is passed as both the middle and the large picture, because only
				// one image address is known here.
				bundle.putString("large_pic", picture);
				intent.putExtras(bundle);
				startActivity(intent);
			}

		});

		
		//分享
		btn_fenxiang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("duanzi","分享++++++++++++++");
				// Text posts share their wording cut to 100 characters between markers: a
				// 250-character post shares only its first 100. Picture posts share the image with
				// the default text, and other styles send a null media object.
				final UMSocialService controller = UMServiceFactory.getUMSocialService("Rabit", RequestType.SOCIAL);
				String content="下载地址：http://jokeapp.example/app";
				UMImage mImage=null;
				if(Style==1)
				{
					content="刚发现一款好的应用！***"+
					(Duanzi_Detail.this.content.length()>100?Duanzi_Detail.this.content.substring(0, 100):Duanzi_Detail.this.content) +
					"***下载地址：http://jokeapp.example/app";
				}
				
				if(Style==2)
				{
					mImage = new UMImage(Duanzi_Detail.this,picture);
				}
				
				controller.setShareContent(content);
				controller.setShareMedia(mImage);
				
				controller.openShare(Duanzi_Detail.this, false);
			}
		});
		
		
		btn_shoucang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("duanzi","收藏++++++++++++++");
				// Only logged-in users can favourite. Otherwise a dialog offers to open Login, and
				// the negative button just dismisses it.
				if (Config.islogin) {
					txt_shoucang = (TextView) v;
					new Post_data().execute("2", id,
							String.valueOf(Style), "", "");
				} else {
					new AlertDialog.Builder(Duanzi_Detail.this)
							.setTitle("提示")
							.setMessage("登陆后可收藏，前往登陆？")
							.setPositiveButton("马上登陆",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											startActivity(new Intent(
													Duanzi_Detail.this,
													Login.class));
										}
									})
							.setNegativeButton("稍后再说",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
				}
			}
		});

		btn_cai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("duanzi","踩++++++++++++++");
				// Dislike stores itself and the like button so both can be locked on success. The
				// device serial goes as the fifth Post_data parameter.
				txt_cai = (TextView) v;
				txt_ding = btn_xihuan;
				new Post_data().execute("1", id,
						String.valueOf(Style), "", Config.serial);
			}
		});

		btn_xihuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("duanzi","喜欢++++++++++++++");
				txt_ding = (TextView) v;
				txt_cai = btn_cai;
				new Post_data().execute("0", id,
						String.valueOf(Style), "", Config.serial);
			}
		});

		btn_pinglun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("duanzi","评论++++++++++++++");
			}
		});
		return convertView;
	}

	// 内部类Get_data 获取最新数据
	class Get_data extends AsyncTask<Void, Void, PingLunList> {

		@Override
		protected PingLunList doInBackground(Void... params) {
			// The route depends on Style, and serial and UID are appended to it.
			// Request.Get_PingLun receives the post id and current page separately.
			String lasturl = "";
			switch (Style) {
			case 1:
				lasturl = "r=api/getreply" + "&serial="
						+ Config.serial + "&uid=" + Config.UID;
				break;
			case 2:
				lasturl = "r=api/rejokepic" + "&serial="
						+ Config.serial + "&uid=" + Config.UID;
				break;
			}
			try {

				return Request.Get_PingLun(lasturl, id, String.valueOf(page));

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Any network, URL or JSON failure ends up as null, which onPostExecute reports as a
			// network error.
			return null;
		}

		@Override
		protected void onPostExecute(PingLunList result) {
			super.onPostExecute(result);

			if (result == null) {
				GF_ShowLogin
						.Show_Toast(Duanzi_Detail.this, "数据异常!请检查网络是否正常");
				// A failed later page is asked for again by the next "load more".
				if (page > 1) {
					page--;
				}
			} else if (page > 1) {

				// An empty later page means no more comments, so the load-more row clicked (saved
				// in gt_content) is hidden. page is left at the empty page's number.
				if (result.getCommon().size() == 0) {
					gt_content.setVisibility(View.GONE);
				} else {

					// Later pages append to the existing common list and hand the same adapter back
					// to the list. position is the old size, so the view can move near the first
					// newly loaded row.
					int position = pinglunlist.getCommon().size();
					ArrayList<PingLun> common = new ArrayList<PingLun>();
					common.addAll(pinglunlist.getCommon());
					common.addAll(result.getCommon());
					pinglunlist.setCommon(common);
					mylist.setAdapter(adapter);

					mylist.expandGroup(0);
					mylist.expandGroup(1);
					try {
						// Selects a row three before the first new one: with 20 old comments it
						// selects child 17. A negative index for short lists is swallowed by the
						// catch.
						mylist.setSelectedChild(1, position - 3, true);
					} catch (Exception e) {

					}
				}
			} else {
				// Page 1 replaces the whole list, hot comments included, which also discards any
				// cached list shown earlier.
				pinglunlist = result;
				adapter.notifyDataSetChanged();
			}
			// Runs for failures too, since Save_data ignores a null list, and for every page, so
			// later pages are cached as well.
			new Save_data().execute(result);
			progress.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

	}

	// 获取缓存

	class Get_Data_Local extends AsyncTask<String, Void, PingLunList> {

		@Override
		protected void onPostExecute(PingLunList result) {
			super.onPostExecute(result);

			if (result == null) {
				Log.i("haoduanzi", "缓存数据读取失败！");
			}
			if ((result.getCommon().size() + result.getHot().size()) == 0) {
				Log.i("haoduanzi", "暂无缓存评论！");
			}
			// Cached data only fills an empty screen. If the network page 1 already arrived, this
			// result is dropped.
			if (pinglunlist == null) {
				pinglunlist = result;
				adapter.notifyDataSetChanged();
			}

		}

		@Override
		protected void onPreExecute() {
			Log.i("haoduanzi", "加载缓存数据！");
			super.onPreExecute();
		}

		@Override
		protected PingLunList doInBackground(String... params) {

			// Hot comments are stored with style "1" and latest with style "2". Both are keyed by
			// "duanzi_" or "tupian_" plus the post id and ordered by descending comment id.
			PingLunList pl_list = new PingLunList();
			Cursor cursor_hot = null;
			Cursor cursor_new = null;
			switch (Style) {
			case 1:

				cursor_hot = Config.db.query("pinglun", new String[] { "id",
						"username", "face", "content", "time", "yesnum",
						"yseno" }, "style=? and duanzi_id=?", new String[] {
						"1", "duanzi_" + id }, "", "", "id DESC");

				cursor_new = Config.db.query("pinglun", new String[] { "id",
						"username", "face", "content", "time", "yesnum",
						"yseno" }, "style=? and duanzi_id=?", new String[] {
						"2", "duanzi_" + id }, "", "", "id DESC");
				break;
			case 2:

				cursor_hot = Config.db.query("pinglun", new String[] { "id",
						"username", "face", "content", "time", "yesnum",
						"yseno" }, "style=? and duanzi_id=?", new String[] {
						"1", "tupian_" + id }, "", "", "id DESC");

				cursor_new = Config.db.query("pinglun", new String[] { "id",
						"username", "face", "content", "time", "yesnum",
						"yseno" }, "style=? and duanzi_id=?", new String[] {
						"2", "tupian_" + id }, "", "", "id DESC");

				break;
			}

			if (cursor_hot != null) {
				ArrayList<PingLun> pl_hot = new ArrayList<PingLun>();
				// Copies each row into a PingLun, reading columns by name, so the projection order
				// above does not matter.
				for (int i = 0; i < cursor_hot.getCount(); i++) {
					PingLun pl = new PingLun();
					cursor_hot.moveToPosition(i);
					pl.setContent(cursor_hot.getString(cursor_hot
							.getColumnIndex("content")));
					pl.setFace(cursor_hot.getString(cursor_hot
							.getColumnIndex("face")));
					pl.setId(cursor_hot.getString(cursor_hot
							.getColumnIndex("id")));
					pl.setTime(cursor_hot.getString(cursor_hot
							.getColumnIndex("time")));
					pl.setUsername(cursor_hot.getString(cursor_hot
							.getColumnIndex("username")));
					pl.setYesnum(cursor_hot.getString(cursor_hot
							.getColumnIndex("yesnum")));
					pl.setYseno(cursor_hot.getString(cursor_hot
							.getColumnIndex("yseno")));
					pl_hot.add(pl);

				}
				pl_list.setHot(pl_hot);
			}

			if (cursor_new != null) {
				ArrayList<PingLun> pl_new = new ArrayList<PingLun>();
				for (int i = 0; i < cursor_new.getCount(); i++) {
					PingLun pl = new PingLun();
					cursor_new.moveToPosition(i);
					pl.setContent(cursor_new.getString(cursor_new
							.getColumnIndex("content")));
					pl.setFace(cursor_new.getString(cursor_new
							.getColumnIndex("face")));
					pl.setId(cursor_new.getString(cursor_new
							.getColumnIndex("id")));
					pl.setTime(cursor_new.getString(cursor_new
							.getColumnIndex("time")));
					pl.setUsername(cursor_new.getString(cursor_new
							.getColumnIndex("username")));
					pl.setYesnum(cursor_new.getString(cursor_new
							.getColumnIndex("yesnum")));
					pl.setYseno(cursor_new.getString(cursor_new
							.getColumnIndex("yseno")));
					pl_new.add(pl);

				}
				// nums becomes the number of cached latest comments, so the group header shows the
				// cached count until the server's total replaces it.
				pl_list.setNums(String.valueOf(cursor_new.getCount()));
				pl_list.setCommon(pl_new);
			}
			// Both cursors are closed after copying. They exist only because Style is always 1 or
			// 2 by the time this runs.
			cursor_hot.close();
			cursor_new.close();
			return pl_list;
		}

	}

	// 内部类Post_data 顶、踩、收藏、评论、顶评论
	class Post_data extends AsyncTask<String, Void, String> {

		/**
		 * Holds the action code from params[0] so onPostExecute knows which view to update: 0
		 * like, 1 dislike, 2 favourite, 3 reply, 4 comment like.
		 */
		int style = 0;

		@Override
		protected String doInBackground(String... params) {
			// Parameters are action code, target id, Style, text and serial. An unknown code skips
			// the request and returns "0", shown as a failure.
			String ls_result = "0";
			style = Integer.valueOf(params[0]);
			switch (style) {
			case 0:
				ls_result = Post.Post_DingAndCai("r=api/up",
						Config.UID, params[1], params[2], params[3], params[4]);
				break;
			case 1:
				ls_result = Post.Post_DingAndCai("r=api/down",
						Config.UID, params[1], params[2], params[3], params[4]);
				break;
			case 2:
				ls_result = Post.Post_DingAndCai("r=api/AddFavorite",
						Config.UID, params[1], params[2], params[3], params[4]);
				break;
			case 3:
				ls_result = Post.Post_DingAndCai("r=api/AddReply",
						Config.UID, params[1], params[2], params[3], params[4]);
				break;
			case 4:
				ls_result = Post.Post_DingAndCai("r=api/upreply",
						Config.UID, params[1], params[2], params[3], params[4]);
				break;
			}

			return ls_result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Server replies: "1" success, "0" failure, "2" already done (reported specially only
			// for comment likes), anything else a generic error.
			if ("1".equals(result)) {
				GF_ShowLogin.Show_Toast(Duanzi_Detail.this, "操作成功！");
				try {
					// Every UI update sits in one try, so a missing stored view (such as a null
					// txt_xihuan) silently skips the rest of that case.
					switch (style) {
					case 0:
						// The new count comes from the Intent value, not the shown text: ding 12
						// displays 13. Both vote buttons are then locked, as in the header.
						txt_ding.setText(((ding + 1) + ""));
						txt_ding.setTextColor(Color.rgb(171, 171, 171));
						txt_cai.setTextColor(Color.rgb(171, 171, 171));
						txt_ding.setSelected(true);
						txt_ding.setEnabled(false);
						txt_cai.setSelected(true);
						txt_cai.setEnabled(false);
						isding = 1;
						break;
					case 1:
						txt_cai.setText(((cai + 1) + ""));

						txt_ding.setTextColor(Color.rgb(171, 171, 171));
						txt_cai.setTextColor(Color.rgb(171, 171, 171));
						txt_ding.setSelected(true);
						txt_ding.setEnabled(false);
						txt_cai.setSelected(true);
						txt_cai.setEnabled(false);
						isding = 1;
						break;
					case 2:
						txt_shoucang.setSelected(true);
						txt_shoucang.setEnabled(false);
						isshoucang = 1;
						break;
					case 3:
						// After a new comment, the box is cleared, the count text is incremented,
						// and page 1 is refetched so the new comment appears in a freshly replaced
						// list.
						edt_content.setText("");
						page = 1;
						try {
							// The count is parsed back from the label, and a non-numeric label
							// leaves it unchanged.
							txt_pinglun.setText((Integer.valueOf(String
									.valueOf(txt_pinglun.getText())) + 1) + "");
						} catch (Exception e) {

						}

						new Get_data().execute();
						break;
					case 4:

						// Adds one to the liked comment's count label and disables that button.
						// Other rows keep their state until the list is rebound.
						txt_xihuan.setText((Integer.valueOf(String
								.valueOf(txt_xihuan.getText())) + 1) + "");
						txt_xihuan.setSelected(true);
						txt_xihuan.setEnabled(false);

						break;
					}
				} catch (Exception e) {

				}
			} else if ("0".equals(result)) {
				GF_ShowLogin.Show_Toast(Duanzi_Detail.this, "操作失败，请重试！！！");
			} else if ("2".equals(result)) {
				if (style == 4) {
					GF_ShowLogin.Show_Toast(Duanzi_Detail.this, "已经顶过该评论！！！");
				} else {
					GF_ShowLogin.Show_Toast(Duanzi_Detail.this, "操作异常！！！");
				}
			} else

			{
				GF_ShowLogin.Show_Toast(Duanzi_Detail.this, "操作异常！！！");
			}
			progress.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

	}

	// 将数据写入缓存类
	class Save_data extends AsyncTask<PingLunList, Void, Void> {

		/**
		 * Counts only rows actually inserted, for the completion log.
		 */
		int count = 0;

		@Override
		protected Void doInBackground(PingLunList... params) {

			if (params[0] != null) {

				String ls_style = "";
				switch (Style) {
				case 1:
					ls_style = "duanzi_";
					break;
				case 2:
					ls_style = "tupian_";
					break;
				}

				// Each hot comment is inserted only if no row with the same comment id and style
				// "1" exists. The check ignores duanzi_id, so a comment id already cached under
				// another post is skipped.
				for (int i = 0; i < params[0].getHot().size(); i++) {
					Cursor cursor_hot = Config.db.query("pinglun",
							new String[] { "username" }, "id=? and style=?",
							new String[] { params[0].getHot().get(i).getId(),
									"1" }, "", "", "");
					if (cursor_hot.getCount() == 0) {
						ContentValues cv = new ContentValues();

						cv.put("duanzi_id", ls_style + id);
						// Integer.valueOf throws NumberFormatException on a non-numeric comment
						// id.
						cv.put("id", Integer.valueOf(params[0].getHot().get(i).getId()));
						cv.put("style", "1");
						cv.put("content", params[0].getHot().get(i)
								.getContent());
						cv.put("face", params[0].getHot().get(i).getFace());
						cv.put("time", params[0].getHot().get(i).getTime());

						cv.put("yesnum", params[0].getHot().get(i).getYesnum());

						cv.put("username", params[0].getHot().get(i)
								.getUsername());
						cv.put("yseno", params[0].getHot().get(i).getYseno());

						Config.db.insert("pinglun", null, cv);

						count++;
					}
					cursor_hot.close();
				}

				// Same insert-if-absent pass for latest comments, stored with style "2".
				for (int i = 0; i < params[0].getCommon().size(); i++) {
					Cursor cursor_common = Config.db.query("pinglun",
							new String[] { "username" }, "id=? and style=?",
							new String[] { params[0].getCommon().get(i).getId(),
									"2" }, "", "", "");
					if (cursor_common.getCount() == 0) {
						ContentValues cv = new ContentValues();

						cv.put("duanzi_id", ls_style + id);
						cv.put("id", Integer.valueOf(params[0].getCommon().get(i).getId()));
						cv.put("style", "2");
						cv.put("content", params[0].getCommon().get(i)
								.getContent());
						cv.put("face", params[0].getCommon().get(i).getFace());
						cv.put("time", params[0].getCommon().get(i).getTime());

						cv.put("yesnum", params[0].getCommon().get(i)
								.getYesnum());

						cv.put("username", params[0].getCommon().get(i)
								.getUsername());
						cv.put("yseno", params[0].getCommon().get(i).getYseno());

						Config.db.insert("pinglun", null, cv);

						count++;
					}
					cursor_common.close();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.i("haoduanzi", "数据写入完毕" + count);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("haoduanzi", "数据开始写入");
		}

	}

	/**
	 * Two fixed groups: 0 lists hot comments, 1 lists latest comments plus a trailing load-more
	 * row. Children are built straight from pinglunlist, and getChild returns null.
	 */
	class My_adtapter extends BaseExpandableListAdapter {

		class ViewFinds {
			Button btn_fenxiang, btn_fuzhi, btn_jubao, btn_huifu;
			TextView txt_time, txt_content;
			ImageView image_touxiang;
			TextView txt_username;
			TextView txt_datatime;
			TextView btn_pinglun;
			LinearLayout layout_tanchukuang;
		}

		String[] grouparray = { "热门评论", "最新评论" };
		/**
		 * Per-group child counts, refreshed in getGroupCount. getChildrenCount and getChildView
		 * rely on getGroupCount having run since the last data change.
		 */
		int[] childcount = new int[3];

		// 返回一级标签对象
		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		// 返回一级标签个数
		@Override
		public int getGroupCount() {
			int group_count = 0;
			if (pinglunlist == null) {

			} else

			{
				try {
					// If either list is null, the catch treats both groups as empty instead of
					// failing.
					childcount[0] = pinglunlist.getHot().size();
					childcount[1] = pinglunlist.getCommon().size();
				} catch (Exception e) {
					childcount[0] = 0;
					childcount[1] = 0;
				}
				Log.i("duanzi", childcount[0] + "$$" + childcount[1]);
				group_count = 2;
			}
			return group_count;
		}

		// 返回一级标签的ID
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// 设置一级标签要显示的view（每次都重新生成）
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// The group row is always inflated anew, so convertView is never reused.
			convertView = LayoutInflater.from(Duanzi_Detail.this).inflate(
					R.layout.singletext, null);
			TextView txt_content = (TextView) convertView
					.findViewById(R.id.txt_item);

			convertView.setTag(txt_content);
			try {
				if (groupPosition == 0) {
					txt_content.setText(grouparray[groupPosition] + "("
							+ pinglunlist.getHot().size() + ")");
				}

				if (groupPosition == 1) {
					// The latest header shows nums as the server reported it, which can exceed the
					// number of rows loaded so far.
					txt_content.setText(grouparray[groupPosition] + "("
							+ pinglunlist.getNums() + ")");
				}
			} catch (Exception e) {

			}

			return convertView;
		}

		// 返回二级标签的个数
		@Override
		public int getChildrenCount(int groupPosition) {

			Log.i("haoduanzi", groupPosition + "   !!!getChildrenCount+groupPosition");

			// Group 1 gets one extra child for the load-more row whenever it has comments: 20
			// comments give 21 children, and child 20 is the button.
			if (groupPosition == 1) {
				try {
					if (pinglunlist.getCommon().size() != 0) {
						return childcount[groupPosition] + 1;
					}
				} catch (Exception e) {

				}
			}
			return childcount[groupPosition];
		}

		// 返回二级标签对象
		@Override
		public Object getChild(int groupPosition, int childPosition) {

			return null;
		}

		// 返回二级标签的ID
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		// 设置二级标签的view
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			View view = null;

			// This position matches only the extra row counted in getChildrenCount.
			if (childPosition == childcount[groupPosition]
					&& groupPosition == 1) {
				TextView txt_item = (TextView) LayoutInflater.from(Duanzi_Detail.this).inflate(
						R.layout.singletext, null).findViewById(R.id.txt_item);
				view = txt_item;
				txt_item.setTextSize(Config.fontsize);
				txt_item.setText("加载更多评论");
				txt_item.setTextColor(Color.rgb(0, 0, 0));
				txt_item.setGravity(Gravity.CENTER);
				txt_item.setBackgroundColor(Color.rgb(255, 255, 255));

				txt_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// page advances before the fetch. Get_data rolls it back if the request
						// fails.
						page++;
						gt_content = (TextView) v;
						new Get_data().execute();

					}
				});

			} else {
				ViewFinds views;
				if (null == convertView) {
					views = new ViewFinds();
					convertView = LayoutInflater.from(Duanzi_Detail.this)
							.inflate(R.layout.pinglun_item, null);

					views.txt_content = (TextView) convertView
							.findViewById(R.id.txt_content);
					views.txt_username = (TextView) convertView
							.findViewById(R.id.txt_username);
					views.txt_datatime = (TextView) convertView
							.findViewById(R.id.txt_datatime);
					views.btn_pinglun = (TextView) convertView
							.findViewById(R.id.btn_pinglun);

					views.image_touxiang = (ImageView) convertView
							.findViewById(R.id.image_touxiang);
					views.layout_tanchukuang = (LinearLayout) convertView
							.findViewById(R.id.layout_tanchukuang);
					views.btn_fenxiang = (Button) convertView
							.findViewById(R.id.btn_fenxiang);

					views.btn_huifu = (Button) convertView
							.findViewById(R.id.btn_huifu);
					views.btn_fuzhi = (Button) convertView
							.findViewById(R.id.btn_fuzhi);
					views.btn_jubao = (Button) convertView
							.findViewById(R.id.btn_jubao);
					convertView.setTag(views);

				} else {

					// A recycled view without a ViewFinds tag, such as a load-more row, is
					// replaced by a fresh inflate instead of being reused.
					views = (ViewFinds) convertView.getTag();
					if (views == null) {
						views = new ViewFinds();
						convertView = LayoutInflater.from(Duanzi_Detail.this)
								.inflate(R.layout.pinglun_item, null);

						views.txt_content = (TextView) convertView
								.findViewById(R.id.txt_content);
						views.txt_username = (TextView) convertView
								.findViewById(R.id.txt_username);
						views.txt_datatime = (TextView) convertView
								.findViewById(R.id.txt_datatime);
						views.btn_pinglun = (TextView) convertView
								.findViewById(R.id.btn_pinglun);

						views.image_touxiang = (ImageView) convertView
								.findViewById(R.id.image_touxiang);
						views.layout_tanchukuang = (LinearLayout) convertView
								.findViewById(R.id.layout_tanchukuang);
						views.btn_fenxiang = (Button) convertView
								.findViewById(R.id.btn_fenxiang);

						views.btn_huifu = (Button) convertView
								.findViewById(R.id.btn_huifu);
						views.btn_fuzhi = (Button) convertView
								.findViewById(R.id.btn_fuzhi);
						views.btn_jubao = (Button) convertView
								.findViewById(R.id.btn_jubao);
						convertView.setTag(views);

					}

				}
				// The font size is reapplied on each bind, so recycled rows pick up a changed
				// Config.fontsize.
				views.txt_content.setTextSize(Config.fontsize);

				// A tap toggles this row's action panel. When a different panel was open, it is
				// hidden first, and the catch covers the first tap when layout_view is still null.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						LinearLayout layout = (LinearLayout) v
								.findViewById(R.id.layout_tanchukuang);
						if (layout_view == null || layout_view != layout) {
							try {
								layout_view.setVisibility(View.GONE);
							} catch (Exception e) {

							}
							layout_view = layout;
						}

						if (layout.getVisibility() == View.GONE) {
							layout.setVisibility(View.VISIBLE);
						} else {
							layout.setVisibility(View.GONE);
						}

					}
				});

				// Looks up the comment id from the bound group and position, then posts action 4.
				// txt_xihuan keeps the button so a success can bump its count.
				views.btn_pinglun.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i("duanzi","喜欢+1》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》" + childPosition);
						String id = "";
						if (groupPosition == 0) {
							id = pinglunlist.getHot().get(childPosition)
									.getId();
						} else if (groupPosition == 1) {
							id = pinglunlist.getCommon()
									.get(childPosition).getId();
						}

						txt_xihuan = (TextView) v;
						new Post_data().execute("4", id,
								String.valueOf(Style), "", Config.serial);

					}
				});

				views.btn_huifu.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i("duanzi","回复+1》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》" + childPosition);
					}
				});
				views.btn_fenxiang.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i("duanzi","分享+1》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》" + childPosition);
						layout_view.setVisibility(View.GONE);
						String pl_content = "";
						if (groupPosition == 0) {
							pl_content = pinglunlist.getHot().get(childPosition)
									.getContent();
						} else if (groupPosition == 1) {
							pl_content = pinglunlist.getCommon()
									.get(childPosition).getContent();
						}
    
						// The shared text is the comment cut to 100 characters, and the picture is
						// the post author's avatar, not the commenter's.
						final UMSocialService controller = UMServiceFactory.getUMSocialService("Rabit", RequestType.SOCIAL);
						
						if(pl_content.length()>100)
						{
							pl_content=pl_content.substring(0, 100);
						}
						String content=pl_content+"***下载地址：http://jokeapp.example/app";
						

						UMImage mImage = new UMImage(Duanzi_Detail.this,touxiang);
						
						controller.setShareContent(content);
						controller.setShareMedia(mImage);
						
						controller.openShare(Duanzi_Detail.this, false);
					}
				});

				views.btn_fuzhi.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i("duanzi","复制+1》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》" + childPosition);
						String content = "";
						if (groupPosition == 0) {
							content = pinglunlist.getHot()
									.get(childPosition).getContent();
						} else if (groupPosition == 1) {
							content = pinglunlist.getCommon()
									.get(childPosition).getContent();
						}

						try {
							// Uses the android.text ClipboardManager, whose setText stores plain
							// text. A failure shows the exception in the toast.
							ClipboardManager c = (ClipboardManager) Duanzi_Detail.this
									.getSystemService(Context.CLIPBOARD_SERVICE);
							c.setText(content);
							layout_view.setVisibility(View.GONE);
							GF_ShowLogin
									.Show_Toast(Duanzi_Detail.this, "成功复制到剪切板！");
						} catch (Exception e) {
							GF_ShowLogin.Show_Toast(Duanzi_Detail.this,
									"复制失败" + e.toString());
						}

					}
				});

				views.btn_jubao.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i("duanzi","举报+1》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》》" + childPosition);
						String rid = "";
						if (groupPosition == 0) {
							rid = pinglunlist.getHot().get(childPosition)
									.getId();
						} else if (groupPosition == 1) {
							rid = pinglunlist.getCommon()
									.get(childPosition).getId();
						}

						layout_view.setVisibility(View.GONE);
						Intent intent = new Intent(Duanzi_Detail.this,
								FanKuiJubaoAboutUs.class);
						// jid is the post id from the activity field, and rid is the reported
						// comment's id.
						startActivity(intent.putExtra("style", 0)
								.putExtra("jid", id).putExtra("rid", rid)
								.putExtra("type", String.valueOf(Style))
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

					}
				});

				if (groupPosition == 0) {
					// Binding reads the list directly by position, so pinglunlist must hold the
					// data that getGroupCount counted.
					PingLun pl = pinglunlist.getHot().get(childPosition);
					try {
						views.btn_pinglun.setText(pl.getYesnum());
					} catch (Exception e) {

					}
					views.txt_content.setText(pl.getContent());

					views.txt_datatime.setText(pl.getTime());
					views.txt_username.setText(pl.getUsername());
					ImageTag tmgtag = new ImageTag(pl.getFace(), pl.getFace());
					if(pl.getFace()!=null){
					loadimg.addTask(pl.getFace(), views.image_touxiang, tmgtag);
					loadimg.doTask();
					}
					// yseno "1" marks a comment the user already liked, so its like button is
					// shown selected and disabled.
					if ("1".equals(pl.getYseno())) {
						views.btn_pinglun.setSelected(true);
						views.btn_pinglun.setEnabled(false);
					} else {
						views.btn_pinglun.setSelected(false);
						views.btn_pinglun.setEnabled(true);
					}

				} else if (groupPosition == 1) {
					PingLun pl = pinglunlist.getCommon().get(childPosition);
					try {
						views.btn_pinglun.setText(pl.getYesnum());
					} catch (Exception e) {

					}
					views.txt_content.setText(pl.getContent());

					views.txt_datatime.setText(pl.getTime());
					views.txt_username.setText(pl.getUsername());
					ImageTag tmgtag = new ImageTag(pl.getFace(), pl.getFace());
					if(pl.getFace()!=null){
					loadimg.addTask(pl.getFace(), views.image_touxiang, tmgtag);
					loadimg.doTask();
					}
					if ("1".equals(pl.getYseno())) {
						views.btn_pinglun.setSelected(true);
						views.btn_pinglun.setEnabled(false);
					} else {
						views.btn_pinglun.setSelected(false);
						views.btn_pinglun.setEnabled(true);
					}
				}

				view = convertView;
			}

			return view;
		}

		// ID 是否稳定
		@Override
		public boolean hasStableIds() {

			// Ids are plain positions, which change when pages are appended, so they are not
			// stable.
			return false;
		}

		// 二级标签是否可选中
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			// Rows are not selectable through the list. Row taps and button taps go only to the
			// view listeners set in getChildView.
			return false;
		}

	}

}
