package com.talledor.duanzi.activity;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

/**
 * 所有界面的父类
 * 子类在调用super.onCreate之前设置布局，onCreate中依次调用IniView、IniState
 */
public class ParentActivity extends Activity implements Initialization
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		IniView();
		IniState();
	}

	@Override
	public void IniView()
	{
	}

	@Override
	public void IniState()
	{
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onError(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
