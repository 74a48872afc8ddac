/*
 * Contract splitting screen setup into a layout step and a data-loading step.
 */
package com.talledor.duanzi.activity;

/**
 * 该接口使用于初始化
 * IniView:用于初始化布局，初始化中只能进行布局的初始化
 * IniState:用于初始化数据，初始化中进行数据的读入初始化
 */
public interface Initialization
{
	public void IniView();
	public void IniState();
	
	
	
}
