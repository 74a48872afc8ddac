/*
 * Fragment that fetches a page of notices from Request.Get_Notice and lists their titles. Get_data
 * runs the request off the main thread, showing the progress bar until it finishes. It then fills
 * datalist and refreshes the adapter, which reads datalist directly. The left button toggles
 * MainActivity's navigation panel, the right button reloads, and tapping a row opens
 * WebIntroduceActivity with that notice's url.
 */
package com.talledor.duanzi.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talledor.duanzi.config.GF_ShowLogin;
import com.talledor.duanzi.utility.Request;
import com.talledor.duanzi.view.MyListView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

@SuppressLint("ValidFragment")
public class Notice extends ParentFragment
{
	ProgressBar progress;
	TextView title;
	/**
	 * Nothing in this class changes page, so every load requests page 1 and replaces the whole
	 * list.
	 */
	int page = 1;
	dahang_adaper adapter = new dahang_adaper();
	/**
	 * Each map holds one notice; the adapter reads its "title" and "url" keys.
	 */
	ArrayList<HashMap<String, String>> datalist = new ArrayList<HashMap<String, String>>();
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Button button_left = (Button) getView().findViewById(R.id.button_left);
		button_left.setBackgroundResource(R.drawable.caidan);
		button_left.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{

				// Uses MainActivity's static panel reference, so this fragment depends on
				// MainActivity having run onCreate.
				if (MainActivity.viewActionsContentView.isActionsShown())
					MainActivity.viewActionsContentView.showContent();
				else
					MainActivity.viewActionsContentView.showActions();
				
			}
		});
		Button button_right = (Button) getView().findViewById(R.id.button_right);
		button_right.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Log.i("duanzi", "刷新+++++++++++++++++++++++");
				new Get_data().execute();
			}
		});
		title = (TextView) getView().findViewById(R.id.title);
		title.setText("通知");
		progress = (ProgressBar) getView().findViewById(R.id.progressbar);
		progress.setVisibility(View.GONE);

		MyListView mylistview = (MyListView) getView().findViewById(R.id.mylistview);
		mylistview.setBackgroundResource(R.drawable.zhijiao_bg);
		mylistview.setDividerHeight(1);
		mylistview.setDivider(getResources().getDrawable(R.drawable.xian_tongzhi));
		mylistview.setAdapter(adapter);
		// Started only after progress is looked up, because onPreExecute makes it visible.
		new Get_data().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		return inflater.inflate(R.layout.duanzi_shouye, container, false);
	}

	class Get_data extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> 
	{
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result)
		{
			super.onPostExecute(result);
			// A null result means the request threw; the toast is shown and the current list stays
			// unchanged.
			if (result==null)
			{
				GF_ShowLogin.Show_Toast(getActivity(), "数据异常");
			}else
			{
				// Page 1 replaces the list; later pages would append after the existing rows.
				if (page == 1)
					datalist.clear();
				datalist.addAll(result);
				adapter.notifyDataSetChanged();
			}
			
			// Runs in both outcomes, so the bar never stays visible after a request ends.
			progress.setVisibility(View.GONE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... params)
		{
			try
			{
				// Request exceptions are printed and turned into a null result that onPostExecute
				// handles.
				return Request.Get_Notice(page + "");
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
		}

	}
	class dahang_adaper extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return datalist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			TextView txt_content;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.notice_item, null);
				txt_content = (TextView) convertView.findViewById(R.id.txt_content);
				convertView.setTag(txt_content);
			} else
			{
				txt_content = (TextView) convertView.getTag();
			}
			txt_content.setText("    " + datalist.get(position).get("title"));
			// The listener is set again on every bind and captures the final position, so a
			// recycled row opens its current notice.
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					// The notice url goes in the "URL" extra, with a fixed page title.
					startActivity(new Intent(getActivity(),WebIntroduceActivity.class).putExtra("URL", datalist.get(position).get("url"))
							.putExtra("title", "通知详情"));
				}
			});
			return txt_content;
		}
	}
}
