/*
 * Wraps LocalBroadcastManager. An instance remembers each receiver it registered so that one
 * unRegisterReceiver call removes them all. The static notifyegisMsg overloads build an Intent
 * from an action and an optional extra, then send it in-process.
 */
package com.acpbase.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地广播工具 (LocalBroadcastManager). An instance keeps the receivers it registered so that
 * unRegisterReceiver can drop them all.
 */
public class LocalLocalReceiverTool {

	/**
	 * Overwritten on each register call and used by unRegisterReceiver to remove every receiver.
	 */
	private LocalBroadcastManager manager;
	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	public void registerReceiver(Context context, BroadcastReceiver receiver, String... actions) {
		if (context == null || receiver == null || actions == null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			if (action != null) {
				filter.addAction(action);
			}
		}
		manager = LocalBroadcastManager.getInstance(context);
		manager.registerReceiver(receiver, filter);
		// A receiver registered twice is listed twice and is unregistered twice.
		receivers.add(receiver);
	}

	public void unRegisterReceiver() {
		if (manager != null) {
			for (BroadcastReceiver receiver : receivers) {
				manager.unregisterReceiver(receiver);
			}
		}
		// Cleared even when nothing was ever registered, so a second call does nothing.
		receivers.clear();
	}

	/** 发送本地广播 */
	public static void notifyegisMsg(Context context, Intent intent) {
		// A null context or intent is silently ignored, and nothing is sent.
		if (context == null || intent == null) {
			return;
		}
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public static void notifyegisMsg(Context context, String action) {
		notifyegisMsg(context, new Intent(action));
	}

	/**
	 * The value goes in as a long extra, so a receiver must read it with getLongExtra.
	 */
	public static void notifyegisMsg(Context context, String action, String key, long value) {
		Intent intent = new Intent(action);
		intent.putExtra(key, value);
		notifyegisMsg(context, intent);
	}

	/** value travels as a Serializable extra (e.g. a ScrollStateBean) */
	public static void notifyegisMsg(Context context, String action, String key, Serializable value) {
		Intent intent = new Intent(action);
		intent.putExtra(key, value);
		notifyegisMsg(context, intent);
	}
}
