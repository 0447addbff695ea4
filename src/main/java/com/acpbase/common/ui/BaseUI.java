/*
 * Sets up the shared base of each screen. onCreate fills the public fields before calling super.
 * netConnect and imageLoaderUtils are created lazily by their getters and reused.
 * add/replaceFragment commit transactions on fragmentManager. registerBroadcast gathers actions
 * into one local receiver that forwards to onReceiveLocalBroadcast, and onDestroy unregisters it.
 */
package com.acpbase.common.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import com.acpbase.common.config.AcpConfig;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.newimage.ImageLoaderUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 界面基类. onCreate sets context, records the screen size and keeps the application context for
 * UiTool; it sets no content view, theme or window feature.
 */
public class BaseUI extends FragmentActivity {

	/**
	 * Refers to this activity itself; null only before onCreate runs.
	 */
	public Context context;
	public NetConnect netConnect;
	public ImageLoaderUtils imageLoaderUtils;
	public FragmentManager fragmentManager;
	public FragmentTransaction fragmentTransaction;

	/** local broadcast receiver of registerBroadcast */
	private BroadcastReceiver localReceiver;
	/**
	 * Insertion-ordered, so the filter lists actions in the order they were first registered.
	 */
	private final Set<String> localActions = new LinkedHashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate: restored fragments may already use them.
		context = this;
		UiTool.init(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// These are static fields, so each screen created later overwrites them with its own
		// display metrics for the whole process.
		AcpConfig.S_scrWidth = dm.widthPixels;
		AcpConfig.S_scrHeight = dm.heightPixels;
		fragmentManager = getSupportFragmentManager();
		// Screens such as the post detail hand netConnect and imageLoaderUtils on straight away.
		initNet();
		getImageLoaderUtils();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		unregisterLocalReceiver();
		super.onDestroy();
	}

	/**
	 * Created on the first call and reused afterwards; initNet relies on this.
	 */
	public NetConnect getNetConnect() {
		if (netConnect == null) {
			netConnect = new NetConnect();
		}
		return netConnect;
	}

	/**
	 * Fetched once and then kept in the field, so later calls return the same object.
	 */
	public ImageLoaderUtils getImageLoaderUtils() {
		if (imageLoaderUtils == null) {
			imageLoaderUtils = ImageLoaderUtils.getInstance(this);
		}
		return imageLoaderUtils;
	}

	/** 初始化网络 */
	public void initNet() {
		getNetConnect();
	}

	/**
	 * 注册本地广播: onReceiveLocalBroadcast gets every intent of the registered actions until the
	 * screen is destroyed.
	 */
	public void registerBroadcast(String action) {
		// Set.add returns false for an action that is already present, so registering the same
		// action twice changes nothing.
		if (action == null || !localActions.add(action)) {
			return;
		}
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		// The single receiver is taken off and registered again with a filter rebuilt from every
		// collected action, so after "a" and then "b" it hears both.
		if (localReceiver != null) {
			manager.unregisterReceiver(localReceiver);
		} else {
			localReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					onReceiveLocalBroadcast(intent);
				}
			};
		}
		IntentFilter filter = new IntentFilter();
		for (String a : localActions) {
			filter.addAction(a);
		}
		manager.registerReceiver(localReceiver, filter);
	}

	/** 收到本地广播 */
	public void onReceiveLocalBroadcast(Intent intent) {
	}

	private void unregisterLocalReceiver() {
		if (localReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
			localReceiver = null;
		}
		// Clearing the actions lets a later registerBroadcast build a fresh receiver from nothing.
		localActions.clear();
	}

	/** 添加fragment */
	public void addFragment(int containerId, BaseFragment fragment, String tag, boolean addToBackStack) {
		// The field is replaced on each call and keeps the last transaction after it is committed.
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(containerId, fragment, tag);
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(tag);
		}
		// commitAllowingStateLoss does not throw after state is saved, but the change may be lost
		// if the activity is later restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	/** 替换fragment */
	public void replaceFragment(int containerId, BaseFragment fragment, String tag, boolean addToBackStack) {
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(containerId, fragment, tag);
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(tag);
		}
		fragmentTransaction.commitAllowingStateLoss();
	}
}
