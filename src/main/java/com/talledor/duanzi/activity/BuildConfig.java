package com.talledor.duanzi.activity;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
