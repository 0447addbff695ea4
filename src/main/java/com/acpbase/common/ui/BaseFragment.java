package com.acpbase.common.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.acpbase.common.util.UiTool;

/**
 * Fragment基类. baseUI is the host activity when it is a BaseUI (set in onAttach);
 * fragmentManager is the child fragment manager.
 */
public class BaseFragment extends Fragment {

	public BaseUI baseUI;
	public FragmentManager fragmentManager;

	private BroadcastReceiver fragmentReceiver;
	private LocalBroadcastManager broadcastManager;

	public BaseFragment() {
	}

	@Override
	public void onAttach(Context context) {
		// Set before super.onAttach, which calls the subclasses' onAttach(Activity).
		if (context instanceof BaseUI) {
			baseUI = (BaseUI) context;
		}
		UiTool.init(context);
		super.onAttach(context);
		fragmentManager = getChildFragmentManager();
	}

	@Override
	public void onDestroy() {
		unregisterFragmentBroadcast();
		super.onDestroy();
	}

	/**
	 * 注册本地广播: onFragmentReceiveLocalBroadcast gets the intents of these actions until the
	 * fragment is destroyed. A second call replaces the actions of the first.
	 */
	public void registerFragmentBroadcast(String... actions) {
		Context ctx = getActivity() != null ? getActivity() : UiTool.getAppContext();
		if (ctx == null || actions == null) {
			return;
		}
		unregisterFragmentBroadcast();
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			if (action != null) {
				filter.addAction(action);
			}
		}
		broadcastManager = LocalBroadcastManager.getInstance(ctx);
		fragmentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				onFragmentReceiveLocalBroadcast(intent);
			}
		};
		broadcastManager.registerReceiver(fragmentReceiver, filter);
	}

	/** 收到本地广播 */
	public void onFragmentReceiveLocalBroadcast(Intent intent) {
	}

	/** 注销本地广播 (safe to call more than once) */
	protected void unregisterFragmentBroadcast() {
		if (broadcastManager != null && fragmentReceiver != null) {
			broadcastManager.unregisterReceiver(fragmentReceiver);
		}
		fragmentReceiver = null;
	}

	/** 替换子fragment */
	public void replaceChildFragment(int containerId, BaseFragment fragment, String tag, boolean addToBackStack) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(containerId, fragment, tag);
		if (addToBackStack) {
			transaction.addToBackStack(tag);
		}
		transaction.commitAllowingStateLoss();
	}
}
