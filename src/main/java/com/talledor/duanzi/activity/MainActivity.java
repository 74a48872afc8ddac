/*
 * Hosts the main screen: a sliding navigation list next to a content area whose fragment is
 * swapped according to the tapped row. onCreate wires the header login button, the settings
 * button, the navigation adapter and the ad offer, then shows row 0. The tapped index is kept in
 * temp_position, which the adapter reads to highlight the current row. Rows 2 to 5 open only when
 * Config.islogin is set. The back key first reveals the navigation panel; a second press within
 * waitTime writes the Config values through ShareData and ends the process.
 */
package com.talledor.duanzi.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrorio.adwall.AdViewInterface;
import com.selrorio.adwall.AdViewOffer;
import com.umeng.update.UmengUpdateAgent;
import com.talledor.duanzi.cache.LoadImage;
import com.talledor.duanzi.config.Config;
import com.talledor.duanzi.config.GF_ShowLogin;
import com.talledor.duanzi.config.ShareData;
import com.talledor.duanzi.view.ActionsContentView;

import java.util.List;

public class MainActivity extends FragmentActivity implements AdViewInterface
{
	/**
	 * Static so fragments such as Notice can open or close the navigation panel without a
	 * reference to this activity.
	 */
	public static ActionsContentView viewActionsContentView;
	public static dahang_adaper my_adapter;
	public static TextView btn_logo;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 means no such
	 * press yet.
	 */
	private long touchTime = 0;
	/**
	 * Window in milliseconds within which a second back press exits.
	 */
	private long waitTime = 2000;
	private AdViewOffer adViewOffer;
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	    
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Set to true once this method has handled the key, so the superclass does not also act on
		// it.
		boolean flag = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
					// Exit is possible only while the navigation panel is visible. Example: a
					// press at 10000 ms with touchTime 0 gives a gap of 10000, which is at least
					// 2000, so it shows the toast and stores 10000. A press at 11500 gives a gap
					// of 1500, so the app saves and exits.
					if (viewActionsContentView.isActionsShown())
					{
						long currentTime =System.currentTimeMillis();
						if (currentTime - touchTime >= waitTime) 
						{
							Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
							touchTime = currentTime;
						} else 
						{
					
							// Booleans are stored as "1" or "0" strings, and isfirst is written as
							// "0" on every exit; submitConfig is called after all the WriteConfig
							// calls.
							ShareData shareData = new ShareData(this, "sharedata");
							ShareData.WriteConfig("username", Config.username);
							ShareData.WriteConfig("password", Config.password);
							ShareData.WriteConfig("user_image", Config.user_image_url);
							ShareData.WriteConfig("uid", Config.UID);
							ShareData.WriteConfig("serial",Config.serial);
							ShareData.WriteConfig("isfirst","0");
							ShareData.WriteConfig("islogin", Config.islogin ? "1" : "0");
							ShareData.WriteConfig("iszidong", Config.iszidong ? "1" : "0");
							ShareData.WriteConfig("ispush", Config.ispush ? "1" : "0");
							ShareData.WriteConfig("loadpicture", Config.loadpicture);
							ShareData.WriteConfig("textsize", Config.textsize);
							ShareData.WriteConfig("rememberme", Config.rememberme+"");
							ShareData.WriteConfig("isshow", Config.is_show ? "1" : "0");
							ShareData.WriteConfig("is_admin", Config.is_admin ? "1" : "0");
							ShareData.WriteConfig("shijianzhou", Config.shijianzhou ? "1" : "0");
							ShareData.submitConfig();
							// finish is followed by System.exit, so the whole process ends, not
							// just this activity.
							finish();
							System.exit(0);
							
							
						}
					} else
					{
						viewActionsContentView.showActions();
					}
					flag = true;
					break;
			}
		}
		// Keys other than back, and key events other than ACTION_DOWN, fall through to the default
		// handling.
		return flag || super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResumeFragments()
	{
		super.onResumeFragments();
		System.out.println("MainActivity onResumeFragments");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		UmengUpdateAgent.update(this);
		System.out.println("MainActivity onCreate");
		btn_logo = (TextView) findViewById(R.id.btn_logo);
		// With a saved auto-login, the avatar and username are loaded in the background; otherwise
		// the header shows the default icon and a login prompt.
		if (Config.islogin&&Config.iszidong)
		{
			new ini_view().execute();
		} else
		{
			btn_logo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.touxiang_zuocedaohang, 0, 0, 0);
			btn_logo.setText("\t\t点击登录");
		}
		btn_logo.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Login state is checked at click time, so the same button leads to the user
				// center or to the login screen.
				if (Config.islogin)
				{
					startActivity(new Intent(MainActivity.this, Gerenzhongxin.class));
				} else
				{
					startActivity(new Intent(MainActivity.this, Login.class));
				}
			}
		});
		Button btn_setting = (Button) findViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(MainActivity.this, Setting.class));
			}
		});

		viewActionsContentView = (ActionsContentView) findViewById(R.id.actionsContentView);
		// The panel spacing is three quarters of the screen width, for example 1080 becomes
		// (int)810.0, which is 810.
		viewActionsContentView.setSpacingWidth((int)(Config.screenWidth*0.75));
		ListView viewActionsList = (ListView) findViewById(R.id.actions);
		Log.d("tranfer", Config.is_admin?"true":"false");
		my_adapter =new dahang_adaper();
		viewActionsList.setAdapter(my_adapter);
		viewActionsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long flags)
			{
				// temp_position changes even when a row is refused for lack of login, or is the
				// offer row, so the highlight follows the tapped row at the next redraw.
				temp_position=position;
				switch (position)
				{
					// Rows 2 to 5 are user-specific; without a login they show a login prompt
					// instead of switching content.
					case 2:
						if (Config.islogin)
						{
							showFragment(position);
							my_adapter.notifyDataSetChanged();
						}else 
						{
							GF_ShowLogin.ShowLogin(MainActivity.this,"登陆后可投稿！");
						}
						break;
					case 3:
						if (Config.islogin)
						{
							showFragment(position);
							my_adapter.notifyDataSetChanged();
						}else 
						{
							GF_ShowLogin.ShowLogin(MainActivity.this,"登陆后可查看我的投稿！");
						}
						break;
					case 4:
						if (Config.islogin)
						{
							showFragment(position);
							my_adapter.notifyDataSetChanged();
						}else 
						{
							GF_ShowLogin.ShowLogin(MainActivity.this,"登陆后可查看我的评论！");
						}
						
						break;
					case 5:
						if (Config.islogin)
						{
							showFragment(position);
							my_adapter.notifyDataSetChanged();
						}else 
						{
							GF_ShowLogin.ShowLogin(MainActivity.this,"登陆后可查看我的收藏！");
						}
						
						break;
					// Row 7 opens the offer wall rather than a fragment, so a tap never reaches
					// showFragment's case 7.
					case 7:
						adViewOffer.showOffer(MainActivity.this);
						break;

					// Covers rows 0, 1, 6 and 8, which need no login.
					default:
						showFragment(position);
						my_adapter.notifyDataSetChanged();
						break;
				}
			}
		});
		// Created after the list listener is attached; the listener reads adViewOffer only when a
		// row is tapped, by which time this assignment has run.
		adViewOffer = new AdViewOffer(this, "ADVIEW_APP_ID_PLACEHOLDER");
		adViewOffer.setAdViewInterface(this);
		// Initial content is row 0, which matches the default temp_position of 0.
		showFragment(0);
	}

	/**
	 * 切换Fragment
	 * 
	 * @param position
	 *            导航列表中的位置
	 */
	private void showFragment(int position)
	{
		// Rows 0, 1, 3, 4 and 5 all use DuanziFragment with the row index as its argument; rows 6
		// and 7 both use Notice; any index above 8 returns without changing the content.
		Fragment f = null;
		switch (position)
		{
			case 0:
				f = new DuanziFragment(0);
				break;
			case 1:
				f = new DuanziFragment(1);
				break;
			case 2:
				f = new TouGao();
				break;
			case 3:
				f = new DuanziFragment(3);
				break;
			case 4:
				f = new DuanziFragment(4);
				break;
			case 5:
				f = new DuanziFragment(5);
				break;
			case 6:
				f = new Notice();
				break;
			case 7:
				f = new Notice();
				break;
			case 8:
				f = new ShenHeFragment();
				break;
			default:
				return;
		}
		// Puts the new fragment into the content container, then slides the content back over the
		// navigation panel.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, f).commit();
		viewActionsContentView.showContent();
	}

	/**
	 * Navigation list adapter over two parallel arrays, one of labels and one of icons, both
	 * indexed by row position.
	 */
	class dahang_adaper extends BaseAdapter
	{
		final String[] values = new String[]{"段子","图片","我要投稿","我的投稿","我的评论","我的收藏","通知","推荐","审核"};
		final Integer[] image = new Integer[] { R.drawable.tubiao_duanzi, R.drawable.tubiao_tupian, R.drawable.tubiao_tougao, R.drawable.tubiao_wodetougao, R.drawable.tubiao_wodepinglun, R.drawable.tubiao_wodeshoucang, R.drawable.tubiao_tongzhi, R.drawable.tubiao_tuijian,R.drawable.tubiao_shenhe };
		/**
		 * Admins see all 9 rows; other users see 8, so only admins can reach row 8.
		 */
		@Override
		public int getCount()
		{
			// 非管理员不显示最后的“审核”项
			return Config.is_admin ? values.length:values.length - 1;
		}

		@Override
		public Object getItem(int position)
		{
			// Click handling works from the position alone, so no item object or id is needed.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView txt_content;
			// The row's TextView is stored in the view tag, so a recycled row skips the
			// findViewById lookup.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.text_image_left, null);
				txt_content = (TextView) convertView.findViewById(R.id.txt_item);
				convertView.setTag(txt_content);
			} else
			{
				txt_content = (TextView) convertView.getTag();
			}
			txt_content.setText("    "+values[position]);
			txt_content.setCompoundDrawablesWithIntrinsicBounds(image[position], 0, 0, 0);
			// The plain background is reset on every bind because a recycled view may still carry
			// the selected background.
			txt_content.setBackgroundResource(R.drawable.daohanglanbeijing);
			if (position==temp_position)
			{
				txt_content.setBackgroundResource(R.drawable.daohanglanbeijing_xuanzhongkuang);
			}
			return txt_content;
		}

	}

	/**
	 * Written by the background task and read in onPostExecute, which runs after doInBackground
	 * finishes.
	 */
	Bitmap bmp;
	LoadImage loadimg = new LoadImage();
	/**
	 * Loads the user's avatar off the main thread, then shows it with the username in the header
	 * button.
	 */
	class ini_view extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			btn_logo.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(bmp), null, null, null);
			btn_logo.setText("\t\t" + Config.username);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// Tries the image loader first, then treats the same string as a local file path;
				// any exception is swallowed, which can leave bmp null.
				bmp = loadimg.getBitmap(Config.user_image_url);
				if (bmp==null)
					bmp = BitmapFactory.decodeFile(Config.user_image_url);
			} catch (Exception e)
			{
			}
			return null;
		}
	}

	int temp_position = 0;
	/**
	 * The ad callbacks are left empty; no action is taken on wall, display or click events.
	 */
	@Override
	public void onShowWall(List arg0)
	{
		
	}

	@Override
	public void onDisplayAd()
	{
		
	}

	@Override
	public void onClickAd()
	{
		
	}

}
