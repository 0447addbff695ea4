package com.caltabex.xg;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.aicai.yingqiu";
	public static final String BUILD_TYPE = "release";
	public static final int VERSION_CODE = 2090000;
	public static final String VERSION_NAME = "2.9.0";
}
