/*
 * Shows one message's detail page in a WebView, loaded from the snsMsgDetail page on the
 * AcpConfig.S_urlAicai host for the message id passed in the intent, with a native comment bar
 * underneath. The page and the activity talk both ways. When loading reaches 100%, the activity
 * runs page scripts that hand the hidden likeCount, commentCount, isLike and id values to the
 * "androidSnsMsg" bridge setters, which update the fields and the comment bar. Native actions such
 * as like, comment, share, manage and delete call network tools or open other screens. They then
 * push changes back into the page with javascript: URLs and send local broadcasts so list screens
 * can update their item. A login-success receiver is registered in onCreate, passes the current
 * URL to the load path again, and is unregistered in onDestroy.
 */
package com.cysabex.widget.find.ui.activity.tiezidetail;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.cysabex.widget.control.share.ShareBean;
import com.cysabex.widget.control.share.ShareTool;
import com.cysabex.widget.control.webview.BaseWebviewUI;
import com.cysabex.widget.control.webview.WebviewUI;
import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.domain.content.FindParamBean;
import com.cysabex.widget.find.domain.detail.FindQueryStatusBean;
import com.cysabex.widget.find.tool.FindCutPostsTool;
import com.cysabex.widget.find.tool.FindLaudMsgTool;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.tool.FindUrlTool;
import com.cysabex.widget.find.ui.activity.bar.BarHomeUI;
import com.cysabex.widget.find.ui.activity.community.CommunityCommonUI;
import com.cysabex.widget.find.ui.activity.community.FindUserHomeUI;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.cysabex.widget.find.ui.view.SendCommentWidget;
import com.acpbase.common.config.AcpConfig;
import com.acpbase.common.domain.AppData;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.LocalLocalReceiverTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.http.HttpParamTool;
import com.acpbase.common.util.image.ImageLoader;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.member.util.UserTool;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * Assigns or reads fields and helpers from BaseWebviewUI: webView, viewShare, loadUrl, lastUrl,
 * num, type, context, netConnect and the share fields.
 */
public class FindZiXunDetailUI extends BaseWebviewUI{
	
	//加载网页之前的url---原url
	private  String initUrl;
	private String url;
	
	//当前页面的名称
	private  String uiName,countName,content;
	/**
	 * Read from the intent first, and replaced later by the page's own id through setMsgId. The
	 * like, comment, share and broadcast code all use this current value.
	 */
	private long msgId;
	private String titleID ;
	private String title ;
	private boolean isLike;
	private ImageLoader imageLoader;
	/**
	 * Mirror the page's hidden counters. The JS bridge setters write them on load, and the native
	 * like and comment actions change them afterwards.
	 */
	private int likeCount,commentCount;
	/**
	 * One-shot flag from the intent. After the first full load it triggers SnsMsg.changeView()
	 * once and is then cleared, so later reloads stay where they are.
	 */
	private boolean locationComment;
	private SendCommentWidget commWidget;
	/**
	 * Request codes that let onActivityResult tell a written comment from a deleted one.
	 */
	private final static int WRITE_COMMENT = 0;
	private final static int DELETE_COMMENT = 1;
	
	private View pb_loading;
	private View tv_back;
	private TextView tv_name_bar;
	private LocalLocalReceiverTool localLocalReceiverTool;
	/**
	 * Reacts only to the "intent_loginsecced" action, so that after a login the page is fetched
	 * again with the new session.
	 */
	private BroadcastReceiver loginBroadcastReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.logInfo("WebviewUI  ----  action: "+action);
            if(action.equals("intent_loginsecced")){
            	
            	refreshWebview("1");
            }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(UiTool.getResId("layout", "find_zixun_detail_ui"));
		
		
		// Must run first, because msgId and uiName are needed to build the URL and the title.
		getIntentParam();
		
		// Assigned after getIntentParam, so it replaces whatever the "url" extra put into initUrl.
		initUrl = AcpConfig.S_urlAicai + "/info/snsMsgDetail.do?vt=5&id=" + msgId;
		
		// initView receives initUrl. Its parameter named url shadows the field, so the field value
		// computed below plays no part in the first load.
		initView(uiName, initUrl);
		
		setClickListener();
		
		url = HttpParamTool.getResultUrl(initUrl,1);
		
		localLocalReceiverTool = new LocalLocalReceiverTool();
		// Registered on the application context. onDestroy removes it.
		localLocalReceiverTool.registerReceiver(getApplicationContext(), loginBroadcastReceiver, "intent_loginsecced");
	}

		@Override
		protected void initView(String title, String url) {
			
			tv_back = findViewById(UiTool.getResId("id", "tv_back"));
			tv_name_bar = (TextView)findViewById(UiTool.getResId("id", "tv_name_bar"));
			pb_loading = findViewById(UiTool.getResId("id", "pb_loading"));
			View tv_extra_funtion = findViewById(UiTool.getResId("id", "tv_extra_funtion"));
			tv_extra_funtion.setVisibility(View.GONE);
			viewShare = findViewById(UiTool.getResId("id", "tv_share"));
			viewShare.setVisibility(View.VISIBLE);
			webView = (WebView) findViewById(UiTool.getResId("id", "uservipwebView"));
			
			commWidget = (SendCommentWidget) findViewById(UiTool.getResId("id", "comment_widget"));
			
			tv_name_bar.setText(title);
			setWebviewAttributes();
			
			WebSettings webSettings = webView.getSettings();
			webSettings.setBuiltInZoomControls(false);
			mHandler = new Handler(); 
			
			// The page scripts call "androidSnsMsg". The progress handler below also depends on
			// that exact name when it pulls the hidden values.
			webView.addJavascriptInterface(new MyAndroidJs(), "GetShareParam");
			webView.addJavascriptInterface(new ZiXunDetailAndroidJs(), "androidSnsMsg");
			webView.requestFocus();
			
			// qfrom=android is appended before getResultUrl(…, 0) produces the final load URL.
			loadUrl = HttpParamTool.addParamToUrl(url.trim(), "qfrom", "android");
			loadUrl = HttpParamTool.getResultUrl(loadUrl,0);
			
			DebugLog.logInfo("fxj", "loadUrl:" + loadUrl);
			webView.setWebViewClient(new MyWebViewClient(){
				// 只有本站网页留在这里(网页可调用androidSnsMsg), 其他网站交给浏览器
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// A network URL whose host differs from S_urlAicai's host (compared ignoring
					// case) is sent to an external ACTION_VIEW activity. Returning true stops the
					// WebView from loading it, even when no app can handle it. Same-host and
					// non-network URLs such as javascript: go to the inherited handling.
					if (URLUtil.isNetworkUrl(url) && !Uri.parse(AcpConfig.S_urlAicai).getAuthority().equalsIgnoreCase(Uri.parse(url).getAuthority())) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
						}
						return true;
					}
					return super.shouldOverrideUrlLoading(view, url);
				}

				public void onPageFinished(WebView view, String url) {
					
				};
			});
			
			webView.setWebChromeClient(new MyWebChromeClient() {
				
				public void onProgressChanged(WebView view, int newProgress) {
					// num keeps the latest progress. The share button acts only when it is exactly
					// 100.
					num = newProgress;
					// At 100 the four javascript: calls pass each SnsMsg.getHiddenValue result
					// back into an androidSnsMsg setter. Those setters run on the WebView's
					// JavaBridge thread.
					if(newProgress == 100){
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(webView != null){
									
									webView.loadUrl("javascript:androidSnsMsg.setLikeCount(SnsMsg.getHiddenValue('likeCount'))");
								    webView.loadUrl("javascript:androidSnsMsg.setCommentCount(SnsMsg.getHiddenValue('commentCount'))");
								    webView.loadUrl("javascript:androidSnsMsg.isLike(SnsMsg.getHiddenValue('isLike'))");
								    webView.loadUrl("javascript:androidSnsMsg.setMsgId(SnsMsg.getHiddenValue('id'))");
								    
								    if(locationComment){
								    	locationComment = false;
								    	
								    	webView.loadUrl("javascript:SnsMsg.changeView()");
								    }
								}
							}
						});
					    
						
						// The spinner is swapped for the WebView only once loading has reached
						// 100.
						if (webView != null) {
							pb_loading.setVisibility(View.GONE);
							webView.setVisibility(View.VISIBLE);
						}
						
					}
					
				};
			});
			
			// Only http or https URLs are loaded. "sid=" is removed into lastUrl. Below API 14 a
			// WebViewTask is used, otherwise synCookies.
			if(URLUtil.isNetworkUrl(loadUrl)){
				lastUrl = HttpParamTool.removeParam(loadUrl, "sid=");
				DebugLog.logInfo("lastUrl:" +lastUrl);
				if(Build.VERSION.SDK_INT < 14){
					webViewTask = new WebViewTask(lastUrl);
					webViewTask.execute();
				}else{
					// 加载需要显示的网页
					synCookies(lastUrl);
				}
			
			}
	}
	

public void setClickListener() {

	// Taps are ignored until the page reports 100% progress.
	viewShare.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (num == 100) {
				loadJsInWebview();
			}
		}
	});
	tv_back.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Steps back through the WebView history first and closes the screen only when there
			// is nothing to go back to.
			if (webView.canGoBack()) {  
				webView.goBack();
			} else {  
				finish();
			}
		}
	});
	
	commWidget.setCustomClick(new SendCommentWidget.CustomClick() {
		
		@Override
		public void commentLikeClicked() {
			if (!UserTool.isLogin()) {
				ActivityTool.forwardTarget(context, "uikey_user_login", 1, new String[][]{{"LOGIN_BET", "2"}});
				return ;
			}
			// The new state is committed only on success. For example, isLike false requests a
			// like (true); on success isLike becomes true and likeCount takes the server's
			// laudCount rather than a local +1.
			final boolean newLike = !isLike;
			FindLaudMsgTool.laudMsg(context, netConnect, msgId, newLike,
					new FindLaudMsgTool.LaudMsgCallBack() {
						
						@Override
						public void laudMsgSuccess(FindQueryStatusBean bean) {
							isLike = newLike;
							likeCount = bean.laudCount;
							commWidget.setLikeCount(likeCount);
							commWidget.setLikeIcon(isLike);
							// 通知列表页--item点赞
							Intent intent = new Intent();
							intent.setAction("com.find.msg_content.haslike");
							intent.putExtra("msgId", msgId);
							intent.putExtra("hasLike", isLike);
							intent.putExtra("likeCount", likeCount);
							LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
				            localBroadcastManager.sendBroadcast(intent);
						}
						
						@Override
						public void laudMsgFail(String respMsg) {
							// An empty server message is replaced by a generic failure text.
							if (StringTool.isNull(respMsg)) {
								respMsg = "操作失败,请稍后再试";
							}
							CommonPopwindow.showFloatingPopWindow(
									context, new PopwidnowBean(respMsg));
						}
					});
		}
		
		@Override
		public void commentEditorClicked() {
			// Writing a comment requires login and then authentication. pinlun_type 0 is used
			// here, while invokeReply uses 1 with an id from the page. The result comes back under
			// WRITE_COMMENT.
			if(!UserTool.isLogin()){
				   ActivityTool.toLoginUi(context);
				   return ;
			}
			if(!UserTool.isAuthen()){
				FindTool.toAuthenUI(context);
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("effect_ui", FindFaTieUI.PINLUN_UI);
			intent.putExtra("pinlun_type", 0);
			intent.putExtra("msgId", msgId);
			intent.putExtra("content_type",1);
			ActivityTool.forwardTarget(context, FindFaTieUI.class, WRITE_COMMENT,intent);
		}
		
		@Override
		public void commentCountClicked() {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The same page call that locationComment triggers after load.
					webView.loadUrl("javascript:SnsMsg.changeView()");
				}
			});
		}
	});
	
}

@Override
public void sharePage() {
	DebugLog.logInfo("fxj", "进入资讯分享sharePage()....");
	DebugLog.logInfo("fxj", "shareTitle:" + mShareTitle);
	DebugLog.logInfo("fxj", "shareContent:" + webContent);
	DebugLog.logInfo("fxj", "shareImgUrl:" + mShareImgUrl);
	if (!UserTool.isLogin()) {
		ActivityTool.toLoginUi(context);
	} else {
		final ShareBean shareBean = new ShareBean();
		shareBean.setContext(context);
		shareBean.setBaiDuCountName("发现分享");
		shareBean.setBaiduCountKey("WXFX001");
		shareBean.setTitle(mShareTitle);
		shareBean.setUrl(AcpConfig.S_urlAicai + "/info/snsMsgDetail.do?vt=5&shareOrgin=jcob&id=" + msgId);
		shareBean.setContent(FindTool.subStringByLimit(FindTool.replaceFindEmoji(webContent, ""), 40));
		shareBean.contentWeibo = mShareTitle;
		shareBean.setNum(100);
		shareBean.setShareType(1);
		if (StringTool.isNotNull(mShareImgUrl)) {
			ImageBean data = new ImageBean(mShareImgUrl, 300, 300, 0, 2);
			// The bitmap is attached only if the load callback delivers a non-null, non-recycled
			// bitmap. ShareTool.share is called without waiting for it.
			imageLoaderUtils.loadImageWithCallBack(data,
					new ImageBean.OnLoadBitmapCallBack() {
						@Override
						public void loadComplete(Bitmap bitmap) {
							if (null != bitmap && !bitmap.isRecycled()) {
								shareBean.bitmap = bitmap;
							}
						}
					});
		}
		shareBean.onShareCallback = new ShareTool.OnShareCallback() {
			@Override
			public void OnShareResultCallback(boolean isSuc) {
				// Statistics are sent on every share result. The toast appears only on success.
				ShareTool.sendStaticsForFind(context, msgId);
				if (isSuc) {
					UiTool.DisplayToast(context, "分享成功~!");
				}
			}
		};
		ShareTool.share(shareBean);
	}
}

/**
 * msgId may arrive as a string or a long. A long extra makes getStringExtra return null, so
 * parseLong throws and the catch reads it with getLongExtra. For example, "123" and 123L both
 * yield 123, and a missing extra yields 0.
 */
private void getIntentParam(){
	try {
		// Read before the parse, so it is already set when the catch path runs.
		locationComment = getIntent().getBooleanExtra("locationComment", false);
		msgId = Long.parseLong(getIntent().getStringExtra("msgId"));
	} catch (Exception e) {
		msgId = getIntent().getLongExtra("msgId", 0l);
	}
	uiName = getIntent().getStringExtra("uiName");
	titleID = getIntent().getStringExtra("titleID");
	title = getIntent().getStringExtra("title");
	content = getIntent().getStringExtra("content");
	initUrl = getIntent().getStringExtra("url");
	// Stored in the inherited type field, which isDirectClose compares to "newUserHd".
	type = getIntent().getStringExtra("type");
	// Falls back to "资讯" whenever StringTool.isNotNull rejects the extra.
	if(!StringTool.isNotNull(uiName)){
		uiName = "资讯";
	}	
}

/**
 * Registered as "androidSnsMsg". Its methods run on the WebView's JavaBridge thread, so widget
 * changes are posted with runOnUiThread. Numeric ids that fail to parse become 0.
 */
public class ZiXunDetailAndroidJs {
	/**
	 * 回复
	 */
	@JavascriptInterface
	public void invokeReply(String id) {
		if (!UserTool.isLogin()) {
			ActivityTool.forwardTarget(context, "uikey_user_login", 1, new String[][]{{"LOGIN_BET", "2"}});
		} else {
			if(!UserTool.isAuthen()){
				FindTool.toAuthenUI(context);
				return;
			}
			// Local msgId shadows the field, so the reply targets the page's id and not the
			// detail's own id.
			long msgId = 0;
			try {
				msgId = Long.parseLong(id);
			} catch (Exception e) {
				
			}
			Intent intent = new Intent();
			intent.putExtra("effect_ui", FindFaTieUI.PINLUN_UI);
			intent.putExtra("pinlun_type", 1);
			intent.putExtra("msgId", msgId);
			intent.putExtra("content_type",1);
			ActivityTool.forwardTarget(context, FindFaTieUI.class, WRITE_COMMENT,intent);
			
		}
	}

	/**
	 * 复制
	 */
	@SuppressLint("NewApi")
	@JavascriptInterface
	public void copy(String content) {
		// API 11+ uses ClipData. Older devices use the text-only android.text.ClipboardManager.
		if(Build.VERSION.SDK_INT >= 11){
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		    ClipData clip = ClipData.newPlainText(null, content);
		    clipboard.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboardManager.setText(content);
		}
	}

	/**
	 * 管理--评论的管理
	 */
	@JavascriptInterface
	public void manage(String json) {
		// Expects JSON like {"type":n,"msgId":m}. Bad or missing JSON leaves type 0, which hits
		// the default branch, shows an error popup and opens nothing. Types 1–4 pick the page
		// title, and the URL from FindUrlTool is opened in WebviewUI.
		if (!UserTool.isLogin()) {
			ActivityTool.forwardTarget(context, "uikey_user_login", 1, new String[][]{{"LOGIN_BET", "2"}});
		} else {
			
			int typeTemp = 0;
			long msgID = 0;
			try {
				JSONObject jsonObject = JSONObject.parseObject(json);
				typeTemp = jsonObject.getIntValue("type");
				msgID = jsonObject.getLongValue("msgId");
				
			} catch (Exception e) {
			}
			Intent intent = new Intent();
			String url = FindUrlTool.getAppgegatePageURL(typeTemp, msgID);
			String title = "";
			
			switch (typeTemp) {
			case 1:// 拉黑
				title = "拉黑";
				break;
			case 2:// 禁言
				title = "禁言";
				break;
			case 3:// 举报
				title = "举报";
				break;
			case 4:// 删除
				
				title = "删除";
				break;
			default:
				CommonPopwindow.showFloatingPopWindow(context,new PopwidnowBean("参数异常,请稍后再试"));
				return ;
			}
			intent.putExtra("uiName", title);
			intent.putExtra("url", url);
			intent.putExtra("newNavigator", true);
			
			// Only deletion (type 4) is started for a result, so that onActivityResult can lower
			// the comment count.
			if(typeTemp == 4){
					ActivityTool.forwardTarget(context, WebviewUI.class, DELETE_COMMENT, intent);
			}else{
					ActivityTool.forwardTarget(context, WebviewUI.class, intent);
					
			}
		}
	}
	
	
	/**
	 * Created on the first delete and reused for later ones.
	 */
	protected FindCutPostsTool mFindCutPostsTool;

	@JavascriptInterface
	public void delete(String id) {
		long msgID = 0;
		try {
			msgID = Long.parseLong(id);
		} catch (Exception e) {
		}
		final long postId = msgID;
		if (mFindCutPostsTool == null) {
			mFindCutPostsTool = new FindCutPostsTool();
		}
		// On success a popup is shown and the count goes down by one through
		// changeCommentCount(false). Empty messages get default texts either way.
		mFindCutPostsTool.cutPosts(context, netConnect, "", postId,
				new FindCutPostsTool.CutPostsCallBack() {
					@Override
					public void cutPostsFail(String respMsg) {
						if (StringTool.isNull(respMsg)) {
							respMsg = "删除失败,请稍后再试";
						}
						CommonPopwindow.showFloatingPopWindow(
								context, new PopwidnowBean(respMsg));
					}
					@Override
					public void cutPostSuccess(String respMsg) {
						DebugLog.logInfo("fxj", "cutPostSuccess()方法被执行");
						if (StringTool.isNull(respMsg)) {
							respMsg = "删除成功";
						}
						CommonPopwindow.showFloatingPopWindow(
								context, new PopwidnowBean(respMsg));
						changeCommentCount(false);
					}
				});
	}

	@JavascriptInterface
	public void inPersonalPage(String id) {
		Intent intent = new Intent();
		
		long memberId = 0;
		try {
			memberId = Long.parseLong(id);
		} catch (Exception e) {
		}
		// The home type is MY_HOME_PAGE only when a logged-in user's member id equals the parsed
		// id. Otherwise it is HIS_HOME_PAGE.
		intent.putExtra("hometype", isUserSelf(memberId) ? FindUserHomeUI.MY_HOME_PAGE : FindUserHomeUI.HIS_HOME_PAGE);
		intent.putExtra("watchId", memberId);
		ActivityTool.forwardTarget(context, FindUserHomeUI.class,intent);
	}
	
	@JavascriptInterface
	public void showBigImg(String json){
		DebugLog.logInfo("fxj", "查看大图:" + json);
		// Expects {"index":i,"images":[urls]}. Any exception, such as one from a missing images
		// array, is caught and logged, and no viewer opens.
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			int index = jsonObject.getIntValue("index");
			JSONArray jsonArray = jsonObject.getJSONArray("images");
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < jsonArray.size(); i++) {
				String imageUrl = jsonArray.getString(i);
				list.add(imageUrl);
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra("img_urls", list);
			intent.putExtra("currentIndex", index);
			ActivityTool.forwardTarget(context,ImageViewDetailUI.class,intent);
		} catch (Exception e) {
			DebugLog.logInfo("fxj", "查看图片失败");
		}
		
		
	}

	/**
	 * 点击--吧名称--进入具体吧主页
	 */
	@JavascriptInterface
	public void inClubPage(String id) {
		Intent intent = new Intent();
		long clubId = 0;
		try {
			clubId = Long.parseLong(id);
		} catch (Exception e) {
		}
		// An unparsable id opens BarHomeUI with clubId 0.
		intent.putExtra("clubId", clubId);
		ActivityTool.forwardTarget(context, BarHomeUI.class,intent);
	}
	
	@JavascriptInterface
	public void inHotPage(String lable) {
		DebugLog.logInfo("fxj", "lable:" + lable);
		//跳转到热点--#热点
		FindParamBean findParamBean = new FindParamBean(10, lable, 0L);
		findParamBean.receiveAction = "_state_hotlable";
		ActivityTool.forwardTarget(context, CommunityCommonUI.class, "findParamBean", findParamBean);
	
	}
	
	@JavascriptInterface
	public void isLike(String like){
		DebugLog.logInfo("fxj", "点赞过:" + like);
		try {
			// Boolean.parseBoolean does not throw. It returns true only for "true" in any case, so
			// "1", "yes" or null all give false.
			isLike = Boolean.parseBoolean(like);
		} catch (Exception e) {
		}
		DebugLog.logInfo("fxj", "点赞过isLike:" + isLike);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				commWidget.setLikeIcon(isLike);
			}
		});
		
	}
	
	@JavascriptInterface
	public void setLikeCount(String count){
		int i = 0;
		try {
			i = Integer.parseInt(count);
		} catch (Exception e) {
		}
		// Non-numeric input such as "" sets the count to 0. The field is written on the bridge
		// thread and the widget on the UI thread.
		likeCount = i;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				commWidget.setLikeCount(likeCount);
			}
		});
		
	}
	
	@JavascriptInterface
	public void setCommentCount(String count){
		int i = 0;
		try {
			i = Integer.parseInt(count);
		} catch (Exception e) {
		}
		commentCount = i;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				commWidget.setCommentCounts(commentCount);
			}
		});
	}
	
	@JavascriptInterface
	public void setMsgId(String id){
		try {
			// If the page id cannot be parsed, the previous msgId is kept.
			msgId = Long.parseLong(id);
		} catch (Exception e) {
		}
	}
	
	@JavascriptInterface
	public void hideCommentWidget(final boolean flag){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// true hides the comment bar (GONE) and false shows it.
				commWidget.setVisibility(flag ? View.GONE : View.VISIBLE);
			}
		});
	}
	
	@JavascriptInterface
	public void showFloatPW(String text) {
	PopwidnowBean popwindowBean = new PopwidnowBean(text);
			// The activity closes once this popup is dismissed.
			popwindowBean.onFloatPopDismiss = new CommonPopwindow.OnFloatPopDismiss() {
				@Override
				public void onPopDismiss() {
					finish();
				}
			};
			CommonPopwindow.showFloatingPopWindow(context, popwindowBean);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK counts: a written comment adds one and a deleted comment removes one.
		if(resultCode == RESULT_OK){
			if(requestCode == WRITE_COMMENT){//发表回复
				changeCommentCount(true);
			}else if(requestCode == DELETE_COMMENT){//删除回复
				changeCommentCount(false);
			}
		}
	}
	
	/**
	 * Asks the page to reload its comments for msgId and moves the local count by one. On the UI
	 * thread, runOnUiThread runs the runnable at once, so the broadcast then carries the new
	 * count.
	 */
	private void changeCommentCount(final boolean flag){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				webView.loadUrl("javascript:SnsMsg.refreshComment(" + msgId + ")");
				// For example, 5 becomes 6 when flag is true and 4 when it is false. No lower
				// bound is applied.
				commentCount = flag ? ++commentCount : --commentCount;
				commWidget.setCommentCounts(commentCount);
			}
		});
		
		//通知列表页--item评论数量变化
		Intent intent = new Intent();
		// Lets list screens update the item's comment count.
		intent.setAction("com.find.msg_content.commnetcount");
		intent.putExtra("msgId", msgId);
		intent.putExtra("commentCount", commentCount);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Does nothing when webView is null or its URL is empty. A URL ending in "#" loses only that
	 * last character before going through the same version-based load path as initView.
	 */
	public void refreshWebview(String type){
		
        if(webView != null){
        	String curUrl = webView.getUrl();
            if(StringTool.isNotNull(curUrl)){
            	if(curUrl.endsWith("#")){//去掉网址的“#”
            		curUrl = curUrl.substring(0, curUrl.length() - 1);
            	}
            	if(Build.VERSION.SDK_INT < 14){
            		webViewTask = new WebViewTask(curUrl);
            		webViewTask.execute();
            	}else{
            		synCookies(curUrl);
            	}
            }
        }
	}


	@Override
	public boolean isDirectClose() {
		// Null-safe because the constant is the receiver. It is true only when the type extra is
		// exactly "newUserHd".
		return "newUserHd".equals(type);
	}
	
	private boolean isUserSelf(long memberId){
		// Logged-out users never match, so profile links from the page then always open as another
		// user's home.
		if(UserTool.isLogin()){
			long account = AppData.userData.getMemberId();
			return account == memberId;
		} else {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, pairing with the registration in onCreate.
		localLocalReceiverTool.unRegisterReceiver();
		super.onDestroy();
	}
	
	}
