/*
 * Base for match-detail fragments: it builds a server client whose callback routes every load
 * result to onDataLoaded, takes the match from the arguments or fetches it by betId, and holds
 * back the first updateViews until a match is known and the view has reached its first pre-draw.
 * onCreateView calls loadViews, loadMembers and postSetup in that order, so subclasses can use
 * views from loadViews inside loadMembers. A RenderTimer thread waits for the pre-draw signal,
 * then posts to renderHandler so updateViews runs on the handler's thread. Subclasses may set
 * refreshTask, which is released in onDestroy.
 */
package com.cysabex.widget.matchdetail.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.cysabex.widget.matchdetail.module.MatchItem;
import com.cysabex.widget.matchdetail.util.network.CommonServerCallback;
import com.cysabex.widget.matchdetail.util.network.MatchAutoRefresh;
import com.cysabex.widget.matchdetail.util.network.MatchDetailServer;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.ui.BasePlatformFragment;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageLoaderUtils;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;

public abstract class BaseMatchDetailFragment extends BasePlatformFragment {
	/**
	 * -1 means no id; only a positive id leads to a fetch in onCreate.
	 */
	protected long 							betId 			= -1;
	/**
	 * From the "matchType" argument, default 1; 1 picks the FT fetch, 2 the BK fetch, and any
	 * other value fetches nothing.
	 */
	protected int							matchType;
	protected Context						resContext;
	protected ImageLoaderUtils 				imageLoaderUtils;
	protected MatchDetailServer 			matchDetailServer;
	protected MatchDetailServerCallback 	detailServerCallback;
	
	protected MatchItem 					matchItem;
	
	protected View							fragmentView;
	
	protected MatchAutoRefresh 				refreshTask;
	protected RenderTimer					timer;
	/**
	 * Set by the first pre-draw so RenderTimer can skip waiting when drawing already happened.
	 */
	protected boolean 						renderFlag 		= false;
	
	protected final String EXTRA_BET_ID 		= "betId";
	protected final String EXTRA_MATCH_ITEM 	= "matchItem";
	
	/**
	 * Tags the first match fetch so onDataLoaded knows to parse a MatchItemBean from the answer.
	 */
	protected final int RESULT_MATCH_INTEL 	= 1;
	
	/**
	 * Built with the fragment, so it binds to the looper of the thread that created the fragment,
	 * and it holds the fragment only weakly.
	 */
	protected Handler renderHandler = new RenderHandler(this);
	
	protected abstract View loadViews();
	
	protected abstract void loadMembers();
	
	protected abstract void postSetup();
	
	protected abstract void updateViews();
	
	public abstract void startRefresh();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Only a BaseUI host gets an image loader; otherwise imageLoaderUtils stays null.
		if (activity instanceof BaseUI)
			imageLoaderUtils = ImageLoaderUtils.getInstance((BaseUI)activity);
		resContext = getActivity();
		
		// Server and callback are made here, before onCreate, because onCreate may already issue a
		// fetch through them.
		matchDetailServer = new MatchDetailServer(getActivity());
		detailServerCallback = new MatchDetailServerCallback(getActivity());
		matchDetailServer.setServerCallback(detailServerCallback);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			matchType = getArguments().getInt("matchType", 1);
			// The id may be stored as a long or an int: putInt("betId", 42) makes getLong return
			// -1, so the int key is read next and gives 42.
			betId = getArguments().getLong(EXTRA_BET_ID, -1);
			if (betId == -1) {
				betId = getArguments().getInt(EXTRA_BET_ID, -1);
			}
			matchItem = (MatchItem) getArguments().getSerializable(EXTRA_MATCH_ITEM);
		}
		// Without a passed match it arrives later through onDataLoaded; with one, its betId
		// replaces the argument value.
		if (matchItem == null) {
			if (betId > 0) {
				if (matchType==1)
					matchDetailServer.getMatchIntelFT(betId, RESULT_MATCH_INTEL);
				else if (matchType==2)
					matchDetailServer.getMatchIntelBK(betId, RESULT_MATCH_INTEL);
			}
		}else {
			betId = matchItem.betId;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = loadViews();
		fragmentView
		.getViewTreeObserver()
		.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// The listener stays registered and returns true so drawing goes on; every
				// pre-draw pings the timer, which only waits once.
				renderFlag = true;
				if (timer != null)
					timer.notifyRender();
				return true;
			}
		});
		loadMembers();
		postSetup();
		// The timer starts here only if the match is already known; otherwise onDataLoaded starts
		// it after the fetch.
		if (matchItem != null) {
			if (timer == null) {
				timer = new RenderTimer();
				timer.start();
			}
		}
		return fragmentView;
	}
	
	protected void onBeforeLoad(int resultCode) {
		
	}
	
	protected void onDataLoaded(int resultCode, BaseBean bean) {
		// A null bean comes from a network error or an empty answer, both routed here with
		// resultCode -1.
		if (bean == null) {
			UiTool.DisplayToast(getActivity(), "数据获取失败，请检查服务器状态！");
		}else {
			String message = bean.getRespMesg();
			try{
				BaseBean baseData = JSONObject.parseObject(message, BaseBean.class);
				// Response code "1111" opens the login screen and shows the server's message or a
				// fixed fallback text instead of using the data.
				if ("1111".equals(baseData.getRo().respCode)) {
					ActivityTool.forwardTarget(getActivity(), "uikey_user_login");
					UiTool.DisplayToast(getActivity(), StringTool.getDefultNotNullStr(baseData.getRo().respMesg, "请重新登录"));
				} else if (resultCode == RESULT_MATCH_INTEL) {
					MatchItemBean itemBean = JSONObject.parseObject(message, MatchItemBean.class);
					matchItem = itemBean.match;
					
					// Guarded so a later answer never starts a second timer.
					if (timer == null) {
						timer = new RenderTimer();
						timer.start();
					}
				}
			} catch(Exception e){
				;
			}
		}
	}
	
	protected MatchDetailServer getMatchDetailServer() {
		return matchDetailServer;
	}
	
	protected void logD(String msg) {
		Log.d(getLogTag(), msg);
	}
	
	protected void logI(String msg) {
		Log.i(getLogTag(), msg);
	}
	
	protected String getLogTag() {
		return this.getClass().getSimpleName();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only subclasses that set refreshTask have anything released here.
		if (refreshTask != null)
			refreshTask.release();
	}
	
	/**
	 * Forwards each CommonServerCallback outcome to the fragment after the base handling; the
	 * empty-bean and network-error paths both end up as onDataLoaded(-1, null).
	 */
	protected class MatchDetailServerCallback extends CommonServerCallback {
		
		public MatchDetailServerCallback(Context context) {
			super(context);
		}
		
		@Override
		public void handleBeforeLoad(int resultCode) {
			BaseMatchDetailFragment.this.onBeforeLoad(resultCode);
		}
		
		@Override
		public void handleBeanNull() {
			super.handleBeanNull();
			BaseMatchDetailFragment.this.onDataLoaded(-1, null);
		}
		
		@Override
		public void handleNetError() {
			super.handleNetError();
			BaseMatchDetailFragment.this.onDataLoaded(-1, null);
		}
		
		@Override
		public void handleBean(int resultCode, BaseBean bean) {
			super.handleBean(resultCode, bean);
			BaseMatchDetailFragment.this.onDataLoaded(resultCode, bean);
		}
	}
	
	public static class MatchItemBean extends BaseBean {
		public MatchItem match;
	}
	
	/**
	 * Any message, whatever its what value, leads to one updateViews call.
	 */
	protected static class RenderHandler extends Handler {
		
		WeakReference<BaseMatchDetailFragment> fragRef;
		
		public RenderHandler(BaseMatchDetailFragment fragment) {
			fragRef = new WeakReference<BaseMatchDetailFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			BaseMatchDetailFragment fragment = fragRef.get();
			// the fragment may already have been collected
			if (fragment != null)
				fragment.updateViews();
		}
	}
	
	/**
	 * One-shot thread: it waits on signal unless a pre-draw already set renderFlag, then sends a
	 * single message and ends.
	 */
	private class RenderTimer extends Thread {
		
		private final Object signal = new Object();
		
		public void notifyRender() {
			// Called from onPreDraw; notifyAll needs the monitor of signal, hence the synchronized
			// block.
			synchronized (signal) {
				signal.notifyAll();
			}
		}
		
		@Override
		public void run() {
			try {
				if (!renderFlag) {
					synchronized (signal) {
						logI("---Waiting for render---");
						signal.wait();
					}
				}
				logI("---Rendering finished---");
				// Going through the handler moves updateViews off this worker thread.
				if (renderHandler != null) {
					renderHandler.sendEmptyMessage(0);
				}
			} catch(Exception e) {
				;
			}
		}
	};
}
