/*
 * Review list of pending jokes for approval or rejection. Get_Data fetches one page on a
 * background thread and replaces or extends datalist, and My_adapter renders each item. Each row's
 * pass and reject buttons start Post_Data, which sends the item id and reloads page 1 on success.
 * The shared fields page, isTasking, lb_working, lastItem and listSize coordinate loads. Loads
 * start at creation, from the refresh button, from pull-to-refresh and when scrolling stops at the
 * end of a full page.
 */
package com.talledor.duanzi.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talledor.duanzi.cache.ImageTag;
import com.talledor.duanzi.cache.LoadImage;
import com.talledor.duanzi.config.Config;
import com.talledor.duanzi.config.GF_ShowLogin;
import com.talledor.duanzi.obj.Duanzi;
import com.talledor.duanzi.server.NetworkUtil;
import com.talledor.duanzi.utility.Post;
import com.talledor.duanzi.utility.Request;
import com.talledor.duanzi.view.MyListView;
import com.talledor.duanzi.view.MyListView.OnRefreshListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;

// 审核段子列表页面。
public class ShenHeFragment extends ParentFragment {
	MyListView mylistview;
	ArrayList<Duanzi> datalist = new ArrayList<Duanzi>();
	My_adapter adapter = new My_adapter();
	LoadImage loadimg = new LoadImage();
	/**
	 * 1-based number of the page most recently requested; lowered again if a later page fails.
	 */
	int page = 1;
	public boolean isTasking = false; // 检查是否正在执行任务
	private int lastItem; // 当前可见的最后一项位置
	private int listSize;// 列表长度
	/**
	 * Becomes false once a later page comes back empty, which stops scroll loading until page 1
	 * loads again.
	 */
	private boolean lb_working = true;// 列表是否还在使用
	ProgressBar progress;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		return inflater.inflate(R.layout.duanzi_shouye, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// View lookups happen here because getView() returns the layout only after onCreateView
		// has run.
		progress = (ProgressBar) getView().findViewById(R.id.progressbar);
		progress.setVisibility(View.GONE);// 隐藏进度条

		// 弹出主菜单
		Button button_left = (Button) getView().findViewById(R.id.button_left);
		button_left.setBackgroundResource(R.drawable.caidan);
		button_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles MainActivity's shared drawer between the menu and the content.
				if (MainActivity.viewActionsContentView.isActionsShown()) {
					MainActivity.viewActionsContentView.showContent();
				} else {
					MainActivity.viewActionsContentView.showActions();
				}
			}
		});

		// 刷新列表
		Button button_right = (Button) getView().findViewById(
				R.id.button_right);
		button_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("duanzi", "刷新+++++++++++++++++++++++");
				// Restarting at page 1 also re-enables scroll loading. Pull-to-refresh below
				// resets only the page; lb_working is restored once page 1 returns rows.
				page = 1;
				lb_working = true;
				new Get_Data().execute();
			}
		});
		TextView title = (TextView) getView().findViewById(R.id.title);
		title.setText("审核列表");
		mylistview = (MyListView) getView().findViewById(R.id.mylistview);
		mylistview.setAdapter(adapter);
		mylistview.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				new Get_Data().execute();
			}
		});
		// 监听listview上拉加载
		mylistview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs only when the scroll state changes, not on every scroll step. listSize % 20
				// == 0 treats a multiple of 20 as a sign that more pages may exist. With 40 rows
				// another page is requested when the last row is visible; with 35 the last page
				// was short and no request is made.
				if (lastItem == listSize && listSize % 20 == 0 && !isTasking
						&& lb_working) { // 滑动页面至最后一个item&&数据正好请求完成&&不在等待网络请求&&数据使用中
					page++;
					new Get_Data().execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Hands the first visible position to the list view's own field on every scroll.
				mylistview.firstItemIndex = firstVisibleItem;
				lastItem = view.getLastVisiblePosition();
				Log.i("msg", "visibleItemCount:" + visibleItemCount
						+ "totalItemCount:" + totalItemCount);
			}
		});
		new Get_Data().execute();
	}

	// 段子列表类
	class My_adapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count comes only from datalist; the null item and zero id below are never
			// consulted by this adapter.
			return datalist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewFinds views;
			// The row layout is inflated once and its views cached in the tag, so recycled rows
			// skip the findViewById lookups.
			if (convertView == null) {
				views = new ViewFinds();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.shenhe_item, null);
				views.txt_content = (TextView) convertView
						.findViewById(R.id.txt_content);
				views.txt_username = (TextView) convertView
						.findViewById(R.id.txt_username);
				views.txt_datatime = (TextView) convertView
						.findViewById(R.id.txt_datatime);
				views.image_touxiang = (ImageView) convertView
						.findViewById(R.id.image_touxiang);
				views.image_content = (ImageView) convertView
						.findViewById(R.id.image_content);
				views.layout_content = (LinearLayout) convertView
						.findViewById(R.id.layout_content);
				views.btn_butongguo = (Button) convertView
						.findViewById(R.id.btn_butongguo);
				views.btn_tongguo = (Button) convertView
						.findViewById(R.id.btn_tongguo);
				convertView.setTag(views);
			} else {
				views = (ViewFinds) convertView.getTag();
			}
			// Read on every bind, so a size chosen in Setting applies as rows are redrawn.
			views.txt_content.setTextSize(Config.fontsize);
			final Duanzi duanzi = datalist.get(position);
			// Null or empty text marks a picture item: the image shows and the text view is
			// hidden.
			if (duanzi.getContent() == null || "".equals(duanzi.getContent())) {// 如果没有文字内容，说明是图片段子
				views.image_content.setVisibility(View.VISIBLE);
				views.txt_content.setVisibility(View.GONE);

				ImageTag tmgtag = new ImageTag(duanzi.getSmall_pic(),
						duanzi.getPicture());// 新建tag

				// An APN type of 1 is treated as Wi-Fi. Pictures are attempted on Wi-Fi or when
				// the mode is not "2". For example, mode "2" on a mobile network shows the
				// placeholder, while mode "1" loads the small picture. Mode "3" always shows the
				// placeholder.
				if (NetworkUtil.getAPNType(getActivity()) == 1
						|| !Config.loadpicture.equals("2")) {// 当是wifi状态或者图片设置不是“仅wifi加载”时才加载图片
					/**
					 * 加载图片
					 * **/
					if (Config.loadpicture.equals("3")) {// 图片加载设置：从不加载的时候

						views.image_content.setImageResource(R.drawable.nopic);
					} else {
						if (duanzi.getSmall_pic() != null) {

							loadimg.addTask(duanzi.getSmall_pic(),
									views.image_content, tmgtag);
							loadimg.doTask();
						}
					}
				} else {
					views.image_content.setImageResource(R.drawable.nopic);

				}
			} else {// 文字段子
				views.image_content.setVisibility(View.GONE);
				views.txt_content.setVisibility(View.VISIBLE);

				views.txt_content.setText(duanzi.getContent());
			}
			// The avatar tag uses the face address for both of its arguments.
			ImageTag tmgtag_touxiang = new ImageTag(duanzi.getFace(),
					duanzi.getFace());// 新建tag
			/**
			 * 加载头像
			 * **/
			if (duanzi.getFace() != null) {

				loadimg.addTask(duanzi.getFace(), views.image_touxiang,
						tmgtag_touxiang);
				loadimg.doTask();
			}
			views.txt_username.setText(duanzi.getUsername());
			views.txt_datatime.setText(duanzi.getTime());
			// Listeners are set on every bind so that a recycled row posts the id of the item it
			// now shows, taken from the final duanzi.
			views.btn_butongguo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {// 审核不同过，将段子id提交给api

					new Post_Data().execute("r=api/checkreject", duanzi.getId());
				}
			});
			views.btn_tongguo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {// 审核同过，将段子id提交给api

					new Post_Data().execute("r=api/checkpass", duanzi.getId());
				}
			});
			return convertView;
		}

		class ViewFinds {
			TextView txt_username, txt_datatime, txt_content;
			ImageView image_touxiang, image_content;
			LinearLayout layout_content;
			Button btn_tongguo, btn_butongguo;

		}
	}

	// 以下为获取段子数据
	class Get_Data extends AsyncTask<Void, Void, ArrayList<Duanzi>> {

		@Override
		protected ArrayList<Duanzi> doInBackground(Void... arg0) {

			try {
				// The page goes out as a string. Any of the three caught exceptions yields null,
				// which onPostExecute reports as a network error.
				return Request.Get_ShenHe(page + ""); // 返回待审核段子的数据
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Duanzi> result) {

			super.onPostExecute(result);
			if (result == null) {

				GF_ShowLogin.Show_Toast(getActivity(), "数据异常！请检查网络是否正常");
				// A failed later page is asked for again on the next scroll.
				if (page > 1) {
					page--;
				}
			} else {
				// An empty first page empties the list. An empty later page leaves the rows
				// already loaded and stops loading more until page 1 is loaded again.
				if (result.size() == 0 && page == 1) {

					datalist.clear();
					GF_ShowLogin.Show_Toast(getActivity(), "无数据！");
				} else if (result.size() == 0 && page != 1) {

					lb_working = false;
				} else {

					// A non-empty page 1 replaces the list; later pages are appended. listSize
					// changes only here.
					if (page == 1) {
						datalist.clear();
						lb_working = true;
					}
					datalist.addAll(result);
					listSize = datalist.size();
				}
			}
			// These final steps run for every outcome, so the pull-to-refresh header closes and
			// isTasking clears even after a failure.
			adapter.notifyDataSetChanged();
			mylistview.onRefreshComplete();
			isTasking = false;
			progress.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {

			// Set on the UI thread before the background work starts, so the scroll listener will
			// not start a second load meanwhile.
			isTasking = true;
			progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
	}

	// 通过点击“审核同过”/“审核不同过”按钮，上传修改的数据
	class Post_Data extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {

			// The first argument is the API route and the second is the item id, in the order the
			// row buttons pass them.
			return Post.Post_ShenHe(arg0[0], arg0[1]);
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			try {
				// "1" means success and reloads from page 1 so the reviewed item disappears. "2"
				// shows a failure toast. Any other number shows nothing. A null or non-numeric
				// reply throws and shows the data-error toast.
				switch (Integer.valueOf(result)) {

				case 1:
					GF_ShowLogin.Show_Toast(getActivity(), "审核成功");
					page = 1;
					new Get_Data().execute();// 重新请求新的数据，更新列表
					break;
				case 2:
					GF_ShowLogin.Show_Toast(getActivity(), "审核失败");
					break;
				}
			} catch (Exception e) {
				GF_ShowLogin.Show_Toast(getActivity(), "审核失败,数据异常！");
			}

			// The bar is hidden in every case, although the reload started after a success shows
			// it again in its own onPreExecute.
			progress.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
	}

}
