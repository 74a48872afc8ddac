/*
 * Shows one of several server-backed lists of jokes or pictures in a pull-to-refresh list, chosen
 * by the Style given to the constructor: Styles 0 and 1 have latest, hot and random classes, and
 * Styles 3, 4 and 5 are the user's posts, comments and favorites. Getdata builds the request from
 * Style, duanzi_class and page and starts Get_Data, whose result replaces or extends datalist and
 * is written to the local duanzi table by Save_data. At start-up, Get_Data_Local fills the list
 * from that table if the network has not answered yet. For the latest class, myhandler polls
 * Get_Gengxin_Num and shows a notice when new items exist. Row buttons start Post_data or
 * Post_deletefavorite, which update the shown rows or reload the list.
 */
package com.talledor.duanzi.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.talledor.duanzi.server.NetworkUtil;
import com.talledor.duanzi.utility.Post;
import com.talledor.duanzi.utility.Request;
import com.talledor.duanzi.view.MyListView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * The lint check for fragment constructors is silenced because Style arrives through a constructor
 * argument rather than through a Bundle.
 */
@SuppressLint("ValidFragment")
public class DuanziFragment extends ParentFragment {

	TextView btn_remen,btn_suiji,btn_zuixin;
	Button button_right;
	MyListView mylistview;
	/**
	 * Rows the adapter shows. A page 1 result replaces them, later pages are appended, and
	 * Post_data changes entries in place by index.
	 */
	ArrayList<Duanzi> datalist = new ArrayList<Duanzi>();
	/**
	 * Chooses the list and request: 0 jokes, 1 pictures, 3 own posts, 4 own comments, 5 favorites.
	 * Together with duanzi_class it also forms the cache key Style*3+duanzi_class.
	 */
	int Style = 0;
	My_adapter adapter = new My_adapter();
	LoadImage loadimg = new LoadImage();
	ProgressBar progressbar;
	/**
	 * Query string of the most recent Getdata request. A Style that Getdata's switch does not list
	 * keeps the previous value.
	 */
	String ls_lasturl = "";
	/**
	 * Index into datalist of the row whose action button was tapped last. Each Post_data copies it
	 * when the task is created.
	 */
	int gi_position=0;
	TextView title;
	/**
	 * 1-based page number sent with each list request. Get_Data steps it back when a later page
	 * fails.
	 */
	int page = 1;
	/**
	 * True from Get_Data.onPreExecute to its onPostExecute. Only the scroll loader checks it.
	 */
	public boolean isTasking = false;
	/**
	 * Size of datalist after the last non-empty Get_Data result. It is compared with lastItem to
	 * detect the bottom of the list.
	 */
	private int listSize; 
	/**
	 * Last visible list position, updated on every scroll.
	 */
	private int lastItem; 
	/**
	 * Cleared when a later page comes back empty. This stops scroll loading until a page 1 result
	 * with rows or a manual refresh sets it again.
	 */
	private boolean lb_working = true;// 判断是否还有数据
	TextView txt_duanzitishi;
	/**
	 * List class sent as type: 1 latest, 2 hot, 3 random, as set by the selector buttons.
	 */
	int duanzi_class = 1;//最新
	/**
	 * Created on the UI thread together with the fragment, so duanzi_Refresh and tishi_Hide run
	 * there and can touch views.
	 */
	Handler myhandler = new Handler();
	/**
	 * The first network load of the fragment happens here, since onActivityCreated only reads the
	 * cache.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Reloads page 1 with the current class. The latest class passes an empty title, so
			// its poll, removed in onPause, starts again. Any exception is ignored.
			page = 1;
			Getdata(duanzi_class == 1 ? "" : title.getText().toString());
		} catch (Exception e) {
		}
	}
	/**
	 * Stops the new-item poll while the fragment is hidden; tishi_Hide stays scheduled.
	 */
	@Override
	public void onPause() {
		super.onPause();
		myhandler.removeCallbacks(duanzi_Refresh);
	}
	/**
	 * Style is fixed for the fragment's life; no other code here assigns it.
	 */
	public DuanziFragment(int Style){
		this.Style = Style;
	}

	/**
	 * public_View runs first because the selector, the list listeners and the cache load depend on
	 * the title, progressbar and notice views it looks up. Style below 2 then gets the class
	 * selector, and Style 1 relabels its buttons for pictures.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//公共
		public_View();
		if (Style<2) {
			duanzifenlei();
		}
		switch (Style) {
		case 1:
			btn_remen.setText("热门精选");
			btn_suiji.setText("随机图片");
			btn_zuixin.setText("最新图片");
			break;

		default:
			break;
		}



		mylistview = (MyListView) getView().findViewById(R.id.mylistview);
		mylistview.setAdapter(adapter);
		// Pulling down always returns to page 1 of the latest class and, for Styles 0 and 1,
		// restarts the poll. lb_working is set again only when that page 1 result has rows.
		mylistview.setonRefreshListener(new MyListView.OnRefreshListener() {

			public void onRefresh() {
				page = 1;
				duanzi_class = 1;
				Getdata("");
			}
		});
		mylistview.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Loads the next page when scrolling stops with the last visible position at listSize
			// and listSize a multiple of 20, which assumes full pages of 20 rows. For example,
			// with 40 rows and lastItem 40, page 3 is requested; with 37 rows the last page was
			// short, so nothing more is asked for. Once Getdata has set the title it is never
			// empty, so a further page also removes the poll, even for the latest class.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 最后一个item的数等于数据的总数时，进行更新
				if (lastItem == listSize && listSize % 20 == 0
						&& !isTasking && lb_working) {
					//请求代码
					page++;
					Getdata(title.getText().toString());
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mylistview.firstItemIndex = firstVisibleItem;
				//计算最后可见条目的索引  
				lastItem = view.getLastVisiblePosition();
			}
		});
	}

	/**
	 * Looks up the shared views and wires the menu and refresh buttons. It shows one-off hint
	 * dialogs for Styles 5 and 1, then starts Get_Data_Local. It must run before anything that
	 * uses title, progressbar or txt_duanzitishi.
	 */
	void public_View(){
		txt_duanzitishi = (TextView) getView().findViewById(R.id.txt_duanzitishi);
		progressbar = (ProgressBar) getView().findViewById(R.id.progressbar);
		progressbar.setVisibility(View.GONE);

		Button button_left = (Button) getView().findViewById(R.id.button_left);
		button_left.setBackgroundResource(R.drawable.caidan);
		button_left.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Toggles MainActivity's static side-menu view between showing its actions and
				// showing its content.
				if (MainActivity.viewActionsContentView.isActionsShown()) {
					MainActivity.viewActionsContentView.showContent();
				} else {
					MainActivity.viewActionsContentView.showActions();
				}		
			}
		});
		button_right = (Button) getView().findViewById(R.id.button_right);
		button_right.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.i("duanzi", "刷新+++++++++++++++++++++++");
				// A manual refresh goes back to page 1 and the latest class, which also restarts
				// polling for Styles 0 and 1.
				page = 1;
				duanzi_class = 1;
				lb_working = true;
				Getdata("");
			}
		});
		title = (TextView) getView().findViewById(R.id.title);
		// The favorites hint image is shown only while Config.isfirst holds, and the flag is
		// cleared first so later fragments skip it. Tapping the image hides it and closes the
		// dialog.
		if (Style == 5 && Config.isfirst) {
			Config.isfirst = false;
			ImageView image_tishi = new ImageView(getActivity());
			image_tishi.setImageResource(R.drawable.tishishanchu);
			final Dialog dd = new Dialog(getActivity(),
					R.style.edit_AlertDialog_style);
			dd.setContentView(image_tishi);
			dd.show();
			image_tishi.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					view.setVisibility(View.GONE);
					dd.dismiss();
				}
			});
		}
		// For the picture list, one notice explains the current picture setting: loadpicture "2"
		// while the APN type is not 1, then loadpicture "3", then APN type 1. The adapter uses the
		// same test to choose placeholders. In each dialog the second button clears
		// Config.is_show, so no notice appears while it stays false.
		if (Style==1&&Config.is_show) {
			String msg = "";
			if (NetworkUtil.getAPNType(getActivity()) != 1 && Config.loadpicture.equals("2")) {
				msg = "您设置的为wifi下加载图片，如需加载图片请前往设置界面设置";
				new AlertDialog.Builder(getActivity())
				.setTitle("提示").setMessage(msg)
				.setPositiveButton("忽略", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Config.is_show = false;
					}
				}).show();
			}else {
				if (Config.loadpicture.equals("3")) {
					msg = "您设置的为不加载图片，如需加载图片请前往设置界面设置";
					new AlertDialog.Builder(getActivity())
					.setTitle("提示").setMessage(msg)
					.setPositiveButton("忽略", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Config.is_show = false;
						}
					}).show();
				}else if (NetworkUtil.getAPNType(getActivity()) == 1) {
					msg = "检测到为wifi模式,加载高清版";
					new AlertDialog.Builder(getActivity())
					.setTitle("提示").setMessage(msg)
					.setPositiveButton("忽略", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Config.is_show = false;
						}
					}).show();
				}
			}
		}




		// Starts the cache read. Its rows are used only if datalist is still empty when it
		// finishes.
		new Get_Data_Local().execute();
	}

	/**
	 * Sets the title and ls_lasturl for the current Style, then starts Get_Data; callers set page
	 * and duanzi_class first. For Styles 0 and 1 an empty ls_title means the latest view: the
	 * title becomes the latest label, and duanzi_Refresh is removed and posted again after
	 * Config.zuixin_time, so only one poll is pending. Any other title is shown as given and
	 * cancels the poll. Example: Style 1, class 2, page 3 requests the picture list with
	 * type=2&page=3.
	 */
	void Getdata(String ls_title ){

		switch (Style) {
		case 0:
			if ("".equals(ls_title)) {
				title.setText("最新段子");
				myhandler.removeCallbacks(duanzi_Refresh);
				myhandler.postDelayed(duanzi_Refresh, Config.zuixin_time);
				Log.i("haoduanzi","进行最新段子监听");
			}else {
				title.setText(ls_title);
				myhandler.removeCallbacks(duanzi_Refresh);
				Log.i("haoduanzi","移除最新段子监听");
			}
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xialaanniu, 0);
			ls_lasturl = "r=api/jokelist&serial="+Config.serial+"&uid="+Config.UID+"&type="+duanzi_class+"&page="+page;
			break;
		case 1:
			//最新图片
			if ("".equals(ls_title)) {
				title.setText("最新图片");
				myhandler.removeCallbacks(duanzi_Refresh);
				myhandler.postDelayed(duanzi_Refresh, Config.zuixin_time);
				Log.i("haoduanzi","进行最新图片监听");
			}else {
				title.setText(ls_title);
				myhandler.removeCallbacks(duanzi_Refresh);
				Log.i("haoduanzi","移除最新图片监听");
			}
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xialaanniu, 0);
			ls_lasturl = "r=api/JokepicList&serial="+Config.serial+"&uid="+Config.UID+"&type="+duanzi_class+"&page="+page;
			break;

		case 3:
			title.setText("我的投稿");
			ls_lasturl = "r=api/Mypublish&serial="+Config.serial+"&uid="+Config.UID+"&type=1&page="+page;
			break;
		case 4:
			title.setText("我的评论");
			ls_lasturl = "r=api/Mycomments&serial="+Config.serial+"&uid="+Config.UID+"&type=1&page="+page;
			break;
		case 5:
			title.setText("我的收藏");
			ls_lasturl = "r=api/ListFavorite&serial="+Config.serial+"&uid="+Config.UID+"&page="+page;
			break;

		// Other Styles change neither the title nor ls_lasturl, so the last query string is sent
		// again.
		default:
			break;
		}
		new Get_Data().execute(ls_lasturl);
	}
	/**
	 * Reads cached rows for the current list from the duanzi table on a background thread. The
	 * style column holds Style*3+duanzi_class, so Style 1 with class 2 reads rows tagged 5,
	 * highest id first.
	 */
	class Get_Data_Local extends AsyncTask<String, Void, ArrayList<Duanzi>>{

		@Override
		protected ArrayList<Duanzi> doInBackground(String... params) {
			ArrayList<Duanzi> duanzilist = new ArrayList<Duanzi>();
			Cursor cursor = Config.db.query("duanzi", new String[] {
					"id","username","content","picture","small_pic","date","time","yes","no","yesno","favorite","reply","face"}, "style=?", new String[] {String.valueOf(Style*3+duanzi_class)}, "", "", "id DESC");
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				Duanzi duanzi = new Duanzi();
				duanzi.setId(cursor.getString(cursor.getColumnIndex("id")));
				duanzi.setContent(cursor.getString(cursor.getColumnIndex("content")));
				duanzi.setDate(cursor.getString(cursor.getColumnIndex("date")));
				duanzi.setFace(cursor.getString(cursor.getColumnIndex("face")));
				duanzi.setFavorite(cursor.getString(cursor.getColumnIndex("favorite")));
				duanzi.setNo(cursor.getString(cursor.getColumnIndex("no")));
				duanzi.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
				duanzi.setReply(cursor.getString(cursor.getColumnIndex("reply")));
				duanzi.setSmall_pic(cursor.getString(cursor.getColumnIndex("small_pic")));
				duanzi.setTime(cursor.getString(cursor.getColumnIndex("time")));
				duanzi.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				duanzi.setYes(cursor.getString(cursor.getColumnIndex("yes")));
				duanzi.setYesno(cursor.getString(cursor.getColumnIndex("yesno")));
				duanzilist.add(duanzi);
			}
			cursor.close();
			return duanzilist;
		}

		@Override
		protected void onPostExecute(ArrayList<Duanzi> result) {
			super.onPostExecute(result);
			if (result==null) {
				Log.i("haoduanzi", "缓存数据读取失败！");
			}else if (result.size()==0) {
				Log.i("haoduanzi", "无缓存数据！");
			}else {
				// A network result that arrived first is neither overwritten nor doubled.
				if (datalist.size()==0) {
					datalist.addAll(result);
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			Log.i("haoduanzi", "加载缓存数据！");
			super.onPreExecute();
		}
	}
	/**
	 * Posted by Show_tishi to hide the new-item notice later.
	 */
	Runnable tishi_Hide = new Runnable() {
		
		@Override
		public void run() {
			Hide_tishi();
		}
	};
	/**
	 * Sends Style+1 as the count type, so 1 from the joke list and 2 from the picture list.
	 */
	Runnable duanzi_Refresh = new Runnable() {
		
		@Override
		public void run() {
			new Get_Gengxin_Num().execute(String.valueOf(Style+1));
		}
	};
	/**
	 * Shows the notice with the count, for example "有3条新段子更新" for jokes, then schedules the next
	 * poll and the hide. duanzi_Refresh is posted only from here and from Getdata, so a count of 0
	 * or a failed check ends polling until the latest view loads again.
	 */
	void Show_tishi(int count){
		switch (Style) {
		case 0:
			txt_duanzitishi.setText("有"+count+"条新段子更新，刷新查看详情");
			break;
		case 1:
			txt_duanzitishi.setText("有"+count+"张新图片更新，刷新查看详情");
			break;

		default:
			break;
		}
		txt_duanzitishi.setVisibility(View.VISIBLE);
		try {
			// A failure while loading the animation is ignored, and the visibility change set
			// above still stands.
			txt_duanzitishi.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_down));
		} catch (Exception e) {
		}
		myhandler.postDelayed(duanzi_Refresh, Config.zuixin_time);
		// The notice hides itself after Config.zuixin_show_time through tishi_Hide.
		myhandler.postDelayed(tishi_Hide, Config.zuixin_show_time);
	}
	void Hide_tishi(){
		txt_duanzitishi.setVisibility(View.GONE);
		try {
			txt_duanzitishi.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_top));
		} catch (Exception e) {
		}
	}
	/**
	 * Wires the class selector that a tap on the title opens. Each class button sets duanzi_class
	 * and page 1, hides the selector and reloads with the title text. Hot and random therefore
	 * cancel the poll, while latest, whose title is cleared first, restarts it.
	 */
	void duanzifenlei(){
		final LinearLayout layout_select = (LinearLayout)getView().findViewById(R.id.layout_select);
		btn_remen = (TextView)getView().findViewById(R.id.btn_remen);
		btn_suiji = (TextView)getView().findViewById(R.id.btn_suiji);
		btn_zuixin = (TextView)getView().findViewById(R.id.btn_zuixin);
		btn_remen.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				duanzi_class = 2;
				title.setText("热门精选");
				Log.i("duanzi", "热门+++++++++++++++++++++++");
				layout_select.setVisibility(View.GONE);
				page = 1;
				Getdata(title.getText().toString());
			}
		});
		btn_suiji.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				duanzi_class = 3;
				if (Style==0) {
					title.setText("随机段子");
				}
				if (Style==1) {
					title.setText("随机图片");
				}
				Log.i("duanzi", "随机+++++++++++++++++++++++");
				layout_select.setVisibility(View.GONE);
				page = 1;
				Getdata(title.getText().toString());
			}
		});
		btn_zuixin.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				duanzi_class = 1;
				if (Style==0) {
					title.setText("");
				}
				if (Style==1) {
					title.setText("");
				}
				Log.i("duanzi", "最新+++++++++++++++++++++++");
				layout_select.setVisibility(View.GONE);
				page = 1;
				Getdata(title.getText().toString());
			}
		});
		title.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Other visibility states, such as INVISIBLE, are left as they are.
				if (layout_select.getVisibility()==View.VISIBLE) {
					layout_select.setVisibility(View.GONE);
				}else if(layout_select.getVisibility()==View.GONE){
					layout_select.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Inflates duanzi_shouye without attaching it; its views are looked up later in
	 * onActivityCreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.duanzi_shouye, container,false);
	}
	/**
	 * Polls the new-item count. A request or JSON failure yields "0", and a non-numeric reply is
	 * caught and logged in onPostExecute, so neither shows a notice.
	 */
	class Get_Gengxin_Num extends AsyncTask<String, Void, String > {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				int count = Integer.valueOf(result);
				if (count>0) {
					Show_tishi(count);
				}
			} catch (Exception e) {
				Log.i("haoduanzi", "异常"+e.toString());
			}
		}
		@Override
		protected String doInBackground(String... params) {

			try {
				return  Request.Get_DuanziNum(params[0]);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return "0";
		}

	}
	/**
	 * Fetches one page through Request.Get_duanzi. null marks a request or JSON failure, kept
	 * apart from an empty list.
	 */
	class Get_Data extends AsyncTask<String, Void, ArrayList<Duanzi>> {

		@Override
		protected ArrayList<Duanzi> doInBackground(String... params) {

			try {
				return  Request.Get_duanzi(params[0]);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(ArrayList<Duanzi> result) {
			super.onPostExecute(result);
			// On a network failure the current list is left as it is, and a failed later page is
			// asked for again on the next scroll.
			if (result == null) {
				GF_ShowLogin.Show_Toast(getActivity(),"数据异常！请检查网络是否正常");
				if (page > 1) {
					page--;
				}
			} else if (result.size()==0&&page==1) {
				// An empty first page clears the list, so a class with no rows shows nothing
				// rather than the previous rows.
				datalist.clear();
				GF_ShowLogin.Show_Toast(getActivity(),"无数据！");
			} else if (result.size()==0&&page!=1){
				// An empty later page marks the end of the list.
				lb_working = false;
			}else {
				// A first page replaces the list and re-enables scroll loading. The rows are
				// appended while Save_data caches them, and listSize is updated for the scroll
				// check.
				if (page==1) {
					datalist.clear();
					lb_working = true;
				}
				new Save_data().execute(result);
				datalist.addAll(result);
				listSize = datalist.size();
			}
			// These steps run for every outcome, so the refresh header and progress bar are always
			// reset and isTasking is cleared.
			adapter.notifyDataSetChanged();
			mylistview.onRefreshComplete();
			progressbar.setVisibility(View.GONE);
			isTasking = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before the background work starts, so a scroll in between sees
			// the load as running.
			isTasking = true;
			progressbar.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Copies a page of rows into the duanzi table, tagged with Style*3+duanzi_class as read when
	 * the background work runs. A row is inserted only when no row with its id exists under any
	 * tag, so an item already cached by another list keeps that list's tag. A non-numeric id or a
	 * database error skips just that row; count holds the number of inserted rows for the log.
	 */
	class Save_data extends AsyncTask<ArrayList<Duanzi>, Void, Void>{
		int count = 0;
		@Override
		protected Void doInBackground(ArrayList<Duanzi>... params) {
			int style_class = Style*3+duanzi_class;
			Log.i("haoduanzi", "缓存分类"+style_class);
			for (int i = 0; i < params[0].size(); i++) {
				try {
					Cursor cursor = Config.db.query("duanzi", new String[] {"username"}, "id=?", new String[] {params[0].get(i).getId()}, "", "", "");
					int cached = cursor.getCount();
					cursor.close();
					if (cached==0) {
						ContentValues cv = new ContentValues();
						cv.put("id", Integer.valueOf(params[0].get(i).getId()));
						cv.put("username", params[0].get(i).getUsername());
						cv.put("content", params[0].get(i).getContent());
						cv.put("picture", params[0].get(i).getPicture());
						cv.put("small_pic", params[0].get(i).getSmall_pic());
						cv.put("date", params[0].get(i).getDate());
						cv.put("time", params[0].get(i).getTime());
						cv.put("yes", params[0].get(i).getYes());
						cv.put("no", params[0].get(i).getNo());
						cv.put("yesno", params[0].get(i).getYesno());
						cv.put("favorite", params[0].get(i).getFavorite());
						cv.put("reply", params[0].get(i).getReply());
						cv.put("face", params[0].get(i).getFace());
						cv.put("style", String.valueOf(style_class));
						Config.db.insert("duanzi", null, cv);
						count ++;
					}
				} catch (Exception e) {
					Log.i("haoduanzi", "缓存添加异常！！！");
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.i("haoduanzi", "数据写入完毕"+count);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("haoduanzi", "数据开始写入");
		}

	}
	class Post_data extends AsyncTask<String, Void, String>{
		/**
		 * Action code taken from params[0]: 0 up-vote, 1 down-vote, 2 favorite, 3 reply.
		 * onPostExecute reads it back.
		 */
		int style = 0;
		// The row tapped when this task was made, so a later tap on another row does not move it.
		int gi_position = DuanziFragment.this.gi_position;
		/**
		 * Sends the action through Post.Post_DingAndCai, passing params[1] to params[4] on: the
		 * row id, the item type and two more strings, the last being the serial for votes. An
		 * unknown code returns "0".
		 */
		@Override
		protected String doInBackground(String... params) {

			String ls_result = "0";
			style = Integer.valueOf(params[0]);
			switch (style) {
			case 0:
				ls_result = Post.Post_DingAndCai("r=api/up", Config.UID, params[1], params[2],params[3],params[4]);
				break;
			case 1:
				ls_result = Post.Post_DingAndCai("r=api/down", Config.UID, params[1], params[2],params[3],params[4]);
				break;
			case 2:
				ls_result = Post.Post_DingAndCai("r=api/AddFavorite", Config.UID, params[1], params[2],params[3],params[4]);
				break;
			case 3:
				ls_result = Post.Post_DingAndCai("r=api/AddReply", Config.UID, params[1], params[2],params[3],params[4]);
				break;

			default:
				break;
			}
			return ls_result;
		}

		/**
		 * A reply of "1" means success. A vote adds one to the shown count, so yes "12" becomes
		 * "13", and marks the row voted, which locks both vote buttons. A favorite marks the row
		 * favorited, and a reply changes nothing locally. A count that is not a number, or an
		 * index no longer in datalist, throws, and the exception is ignored after the toast.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("1".equals(result)) {
				GF_ShowLogin.Show_Toast(getActivity(), "操作成功！！！");
				try {
					// The local row is updated through gi_position, so the click handlers must set
					// it before the task is made.
					switch (style) {
					case 0:
						datalist.get(gi_position).setYes(String.valueOf(Integer.valueOf(datalist.get(gi_position).getYes())+1));
						datalist.get(gi_position).setYesno("1");
						break;
					case 1:
						datalist.get(gi_position).setNo(String.valueOf(Integer.valueOf(datalist.get(gi_position).getNo())+1));
						datalist.get(gi_position).setYesno("1");
						break;
					case 2:
						datalist.get(gi_position).setFavorite("1");
						break;
					default:
						break;
					}
					Log.i("haoduanzi", gi_position+"   gi_position post");
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			}else if ("0".equals(result)) {
				GF_ShowLogin.Show_Toast(getActivity(), "操作失败，请重试！！！");
			}else {
				GF_ShowLogin.Show_Toast(getActivity(), "操作异常，请重试！！！");
			}
			progressbar.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			progressbar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

	}
	/**
	 * Binds datalist rows to duanzi_item views, reusing each row's ViewFinds holder through the
	 * view tag. Item ids are the positions.
	 */
	class My_adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * An item with a non-empty small_pic is type 2 and the rest are type 1. The type is passed
		 * to the detail screen, to sharing and to action requests. A picture loads unless the same
		 * setting test used in public_View gives the placeholder.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewFinds views;
			if (null == convertView) {

				views = new ViewFinds();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.duanzi_item, null);

				views.txt_content = (TextView) convertView
						.findViewById(R.id.txt_content);
				views.txt_time = (TextView) convertView
						.findViewById(R.id.txt_time);
				views.txt_username = (TextView) convertView
						.findViewById(R.id.txt_username);
				views.txt_datatime = (TextView) convertView
						.findViewById(R.id.txt_datatime);
				views.btn_pinglun = (TextView) convertView
						.findViewById(R.id.btn_pinglun);
				views.btn_xihuan = (TextView) convertView
						.findViewById(R.id.btn_xihuan);
				views.btn_cai = (TextView) convertView
						.findViewById(R.id.btn_cai);
				views.btn_shoucang = (TextView) convertView
						.findViewById(R.id.btn_shoucang);
				views.btn_fenxiang = (TextView) convertView
						.findViewById(R.id.btn_fenxiang);
				views.image_touxiang = (ImageView) convertView
						.findViewById(R.id.image_touxiang);
				views.image_content = (ImageView) convertView
						.findViewById(R.id.image_content);
				views.layout_shijianzhou = (RelativeLayout)convertView.findViewById(R.id.layout_shijianzhou);
				views.layout_content = (RelativeLayout)convertView.findViewById(R.id.layout_content);
				views.layout_head = (LinearLayout)convertView.findViewById(R.id.layout_head);
				convertView.setTag(views);
			} else {
				views = (ViewFinds) convertView.getTag();
			}
			views.txt_content.setTextSize(Config.fontsize);
			final int li_position = position;
			int li_type = 1;
			final Duanzi duanzi = datalist.get(position);
			if (duanzi.getSmall_pic()!=null&&!"".equals(duanzi.getSmall_pic())) {
				li_type = 2;
				views.image_content.setVisibility(View.VISIBLE);
				if (NetworkUtil.getAPNType(getActivity()) != 1 && Config.loadpicture.equals("2")) {
					views.image_content.setImageResource(R.drawable.nopic);
				}else if (Config.loadpicture.equals("3")) {
					views.image_content.setImageResource(R.drawable.nopic);
				}else {
					if (duanzi.getSmall_pic()!=null) {
						ImageDownloader.getInstance(getActivity(),R.drawable.loading).download(duanzi.getSmall_pic(), views.image_content);
						Log.d("list", ""+duanzi.getSmall_pic());
					}
				}
			}else {
				li_type = 1;
				views.image_content.setVisibility(View.GONE);
			}
			if (duanzi.getContent()!=null&&!duanzi.getContent().equals("")) {
				views.txt_content.setVisibility(View.VISIBLE);
				views.txt_content.setText(duanzi.getContent());
			}else {
				views.txt_content.setVisibility(View.GONE);
			}
			// The avatar loads through LoadImage when a face is present, with the face value as
			// both tag values.
			ImageTag tmgtag_touxiang = new ImageTag(duanzi.getFace(), duanzi.getFace());

			if (duanzi.getFace()!=null) {
				loadimg.addTask(duanzi.getFace(), views.image_touxiang, tmgtag_touxiang);
				loadimg.doTask();
			}

			views.txt_time.setText(duanzi.getTime());
			views.txt_username.setText(duanzi.getUsername());
			views.txt_datatime.setText(duanzi.getDate());

			views.btn_pinglun.setText(duanzi.getReply());
			views.btn_xihuan.setText(duanzi.getYes());
			views.btn_cai.setText(duanzi.getNo());

			// Both branches are needed because a recycled view would otherwise keep the previous
			// row's colors and enabled state.
			if ("1".equals(duanzi.getYesno())) {
				views.btn_xihuan.setTextColor(Color.rgb(255,166,47));
				views.btn_cai.setTextColor(Color.rgb(255,166,47));
				views.btn_xihuan.setSelected(true);
				views.btn_xihuan.setEnabled(false);
				views.btn_cai.setSelected(true);
				views.btn_cai.setEnabled(false);
			}else {
				views.btn_xihuan.setTextColor(Color.rgb(171,171,171));
				views.btn_cai.setTextColor(Color.rgb(171,171,171));
				views.btn_xihuan.setSelected(false);
				views.btn_xihuan.setEnabled(true);
				views.btn_cai.setSelected(false);
				views.btn_cai.setEnabled(true);
			}
			if ("1".equals(duanzi.getFavorite())) {
				views.btn_shoucang.setTextColor(Color.rgb(255,255,255));
				views.btn_shoucang.setSelected(true);
				views.btn_shoucang.setEnabled(false);
			}else {
				views.btn_shoucang.setTextColor(Color.rgb(171,171,171));
				views.btn_shoucang.setSelected(false);
				views.btn_shoucang.setEnabled(true);
			}
			// This must stay after the state code above, since it overrides it and turns every
			// action off for own posts.
			if (Style==3) {
				//如果是我的投稿
				views.btn_shoucang.setEnabled(false);
				views.btn_xihuan.setEnabled(false);
				views.btn_cai.setEnabled(false);
				views.btn_pinglun.setEnabled(false);
			}
			// The timeline layout is kept only for Styles up to 2 with Config.shijianzhou.
			// Otherwise it is hidden and flat backgrounds are used.
			if (Style<=2&&Config.shijianzhou) {
			}else {
				views.layout_shijianzhou.setVisibility(View.GONE);
				views.layout_head.setBackgroundResource(R.drawable.duanzibeijing_huise2);
				views.layout_content.setBackgroundResource(R.drawable.duanzibeijing_baise2);
			}

			// item_type and li_position are final copies for the listeners below. The listeners
			// are replaced on every bind, so they always refer to the current row.
			final int item_type = li_type;
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				// A long press only acts on the favorites list. Confirming sends the delete with
				// type 2 for an item with empty content and a non-empty picture, and type 1
				// otherwise.
				public boolean onLongClick(View v) {
					if (Style==5) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage("确定删除该条收藏吗？")
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String type = "1";
								try {
									if ("".equals(datalist.get(li_position).getContent())&&!"".equals(datalist.get(li_position).getPicture())) {
										type = "2";
									}
								} catch (Exception e) {
								}
								new Post_deletefavorite().execute(datalist.get(li_position).getId(), type);
							}
						});
						dialog.show();
					}
					return false;
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				// Opens the detail screen with the row's fields, passing the counts and flags as
				// ints. A reply count that is not a number ends the tap before the Intent is
				// built.
				public void onClick(View v) {
					int pinglun;
					try {
						pinglun = Integer.valueOf(datalist.get(li_position).getReply());
					} catch (Exception e) {
						return;
					}
					Intent intent = new Intent(getActivity(), Duanzi_Detail.class)
					.putExtra("style", item_type)
					.putExtra("id", datalist.get(li_position).getId())
					.putExtra("isding", Integer.valueOf(datalist.get(li_position).getYesno()))
					.putExtra("shoucang", Integer.valueOf(datalist.get(li_position).getFavorite()))
					.putExtra("ding", Integer.valueOf(datalist.get(li_position).getYes()))
					.putExtra("cai",  Integer.valueOf(datalist.get(li_position).getNo()))
					.putExtra("pingluncount", pinglun)
					.putExtra("content", datalist.get(li_position).getContent())
					.putExtra("picture", datalist.get(li_position).getPicture())
					.putExtra("username", datalist.get(li_position).getUsername())
					.putExtra("time", datalist.get(li_position).getTime())
					.putExtra("touxiang", datalist.get(li_position).getFace());
					startActivity(intent);
				}
			});

			views.btn_fenxiang.setOnClickListener(new View.OnClickListener() {

				// Text items share their content cut to 100 characters plus "...", followed by the
				// fixed download line. Picture items share the fixed line with the picture as
				// media. For example, a 150-character joke shares its first 100 characters.
				public void onClick(View v) {
					Log.i("duanzi", "分享++++++++++++++");
					UMSocialService controller = UMServiceFactory.getUMSocialService("Rabit", RequestType.SOCIAL);
					String shareContent = "下载地址：http://jokes-app.example/app";
					UMImage mImage = null;
					if (item_type==1) {
						shareContent = (duanzi.getContent().length()>100?duanzi.getContent().substring(0, 100)+"...":duanzi.getContent())+"***下载地址：http://jokes-app.example/app";
					}
					if (item_type==2) {
						mImage = new UMImage(getActivity(), duanzi.getPicture());
						
					}
					controller.setShareContent(shareContent);
					controller.setShareMedia(mImage);
					controller.openShare(getActivity(), false);
				}
			});

			views.btn_shoucang.setOnClickListener(new View.OnClickListener() {

				// Favoriting needs a login. gi_position is set before Post_data is created so that
				// the task copies this row.
				public void onClick(View v) {
					Log.i("duanzi", "收藏++++++++++++++"+datalist.get(li_position).getId());
					if (Config.islogin) {
						gi_position = li_position;
						new Post_data().execute("2",datalist.get(li_position).getId(),String.valueOf(item_type),"","");
					}else {
						GF_ShowLogin.ShowLogin(getActivity(), "登陆后可收藏！");
					}
				}
			});

			views.btn_cai.setOnClickListener(new View.OnClickListener() {

				// Votes send the serial as the last parameter and do not check the login here.
				public void onClick(View v) {
					Log.i("duanzi", "踩++++++++++++++");
					gi_position = li_position;
					new Post_data().execute("1",datalist.get(li_position).getId(),String.valueOf(item_type),"",Config.serial);
				}
			});

			views.btn_xihuan.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Log.i("duanzi", "喜欢++++++++++++++");
					gi_position = li_position;
					new Post_data().execute("0",datalist.get(li_position).getId(),String.valueOf(item_type),"",Config.serial);
				}
			});

			views.btn_pinglun.setOnClickListener(new View.OnClickListener() {

				// Opens the detail screen like a row tap, with the extra pinglun set to 1.
				public void onClick(View v) {
					Log.i("duanzi", "评论++++++++++++++");
					Intent intent = new Intent(getActivity(),Duanzi_Detail.class)
					.putExtra("style", item_type)
					.putExtra("pinglun", 1)
					.putExtra("id", datalist.get(li_position).getId())
					.putExtra("isding", Integer.valueOf(datalist.get(li_position).getYesno()))
					.putExtra("shoucang", Integer.valueOf(datalist.get(li_position).getFavorite()))
					.putExtra("ding", Integer.valueOf(datalist.get(li_position).getYes()))
					.putExtra("cai",  Integer.valueOf(datalist.get(li_position).getNo()))
					.putExtra("pingluncount", Integer.valueOf(datalist.get(li_position).getReply()))
					.putExtra("content", datalist.get(li_position).getContent())
					.putExtra("picture", datalist.get(li_position).getPicture())
					.putExtra("username", datalist.get(li_position).getUsername())
					.putExtra("time", datalist.get(li_position).getTime())
					.putExtra("touxiang", datalist.get(li_position).getFace());
					startActivity(intent);
				}
			});

			return convertView;
		}

		/**
		 * Holds one row's child views as the row view's tag, so findViewById runs only once per
		 * inflated row.
		 */
		class ViewFinds {
			TextView txt_content;
			ImageView image_content;
			TextView txt_time;
			TextView txt_username;
			TextView txt_datatime;
			ImageView image_touxiang;
			TextView btn_fenxiang;
			TextView btn_shoucang;
			TextView btn_cai;
			TextView btn_xihuan;
			TextView btn_pinglun;
			RelativeLayout layout_shijianzhou,layout_content;
			LinearLayout layout_head;
		}
	}

	/**
	 * Removes one favorite through Post.Post_DeleteFavvorite with the item id and type. Any reply
	 * other than "1" shows the failure toast.
	 */
	class Post_deletefavorite extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			return Post.Post_DeleteFavvorite(params[0], params[1]);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("1".equals(result)) {
				GF_ShowLogin.Show_Toast(getActivity(), "删除成功!");
				// A successful delete reloads the favorites list from the server, from page 1.
				page = 1;
				Getdata("");
			}else {
				GF_ShowLogin.Show_Toast(getActivity(), "删除失败!");
			}
			progressbar.setVisibility(View.GONE);
		}
		@Override
		protected void onPreExecute() {
			progressbar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

	}
}
