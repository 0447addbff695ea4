package com.acpbase.common.ui;

/**
 * 平台Fragment基类: a BaseFragment whose owner may drop the broadcast receiver itself.
 */
public class BasePlatformFragment extends BaseFragment {

	public BasePlatformFragment() {
	}

	/** 注销本地广播 */
	public void unRegisterFragmentReceiver() {
		unregisterFragmentBroadcast();
	}
}
