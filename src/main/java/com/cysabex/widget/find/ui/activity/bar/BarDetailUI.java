/*
 * Shows one chat bar's details, found by the "clubId" intent extra. onCreate calls initViews (look
 * up views, register the login receiver), then init (read clubId, wire clicks), then getData, and
 * that order matters: init puts listeners on views found earlier, and getData needs clubId.
 * getData shows a loading popup and sends an async request; its handler parses the reply into
 * barInfo and, when respCode is "0000", fills the screen through updateViews. barInfo is state
 * shared by all click handlers, and the join/exit callbacks change its joinStatus in place, so the
 * quit button's next click takes the other branch. A login broadcast calls getData again; edits to
 * the introduction come back through onActivityResult.
 */
package com.cysabex.widget.find.ui.activity.bar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysabex.widget.control.webview.WebviewUI;
import com.cysabex.widget.find.domain.bar.BarInfo;
import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.tool.FindUrlTool;
import com.cysabex.widget.find.tool.JoinBarTool;
import com.cysabex.widget.find.tool.JoinBarTool.ExitCallBack;
import com.cysabex.widget.find.tool.JoinBarTool.JoinCallBack;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow.OnBtnClick;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.LocalLocalReceiverTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.image.ImageLoader;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.xml.BaseNetHandler;
import com.acpbase.member.util.UserTool;
import com.alibaba.fastjson.JSON;

/**
 * 聊吧详情界面
 */
public class BarDetailUI extends BaseUI {

	/**
	 * An edit button for the introduction, shown only when barInfo.status is 2 or 3.
	 */
	private TextView tv_pen;
	
	private TextView tv_name;
	
	private TextView tv_detail;


	private TextView tv_barhost1;
	private TextView tv_barhost2;

	private ImageView iv_hosticon1;
	private ImageView iv_hosticon2;
	
	private TextView tv_member;

	private TextView tv_check;
	
	private TextView tv_tiezi;

	private TextView tv_silent_user;
	
	private RelativeLayout tv_back;
	
	private RelativeLayout ll_check;
	
	private RelativeLayout ll_silent;

	private BarInfo barInfo;
	
	private Button btn_quit;
	
	/**
	 * This is 0 when the intent has no "clubId" extra, and that 0 is still used in the info
	 * request and in join/exit.
	 */
	private long clubId;
	
	/**
	 * The loading popup from getData; the success path and handleNetError both dismiss it.
	 */
	private CommonPopwindow cpw;
	
	private String introduction;
	
	private LocalLocalReceiverTool localLocalReceiverTool;
	
	/**
	 * This is rebuilt on every quit click that leads to the exit confirmation.
	 */
	public PopwidnowBean popBean;
	
	public ImageLoader loader;
	
/****************************	接收intent	**************************/

	private final String intent_loginsecced = "intent_loginsecced";
	
	private final String intent_loginout = "intent_loginout";
	
	/**
	 * Broadcast actions sent after a successful join or exit, each with a "clubId" extra;
	 * receivers must use these exact strings.
	 */
	private final String intent_joinbar = "intnet_joinbar";
	
	private final String intent_exitbar = "intent_exitbar";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UiTool.getResId("layout", "find_bar_detail"));
		initViews();
		init();
		getData();
	}

	private void getData() {
		cpw = CommonPopwindow.showLoadingPopWindow(this.context);
		BaseNetHandler mHandler =new BaseNetHandler(this.context) {
			@Override
			public void handleFirst() {
			}	
			@Override
			public void handleBean(int returnCode, BaseBean baseBean) {
				switch (returnCode) {
				case 1:
					try {
						// The reply body is JSON in respMesg. If parsing throws, barInfo keeps
						// whatever value it had before.
						barInfo= JSON.parseObject(baseBean.getRespMesg(), BarInfo.class);
						}catch(Exception e) {
							e.printStackTrace();
						}
					if(cpw != null) {
						cpw.dismiss();
					}
					// No bar info yet, because the answer could not be parsed into it.
					if (barInfo == null) {
						Toast.makeText(context, "获取数据失败,请稍后再试", Toast.LENGTH_SHORT).show();
						break;
					}
					// An unknown club comes back without clubInfo: the server's message is shown.
					if (!"0000".equals(barInfo.ro.respCode)) {
						Toast.makeText(context, barInfo.ro.respMesg, Toast.LENGTH_SHORT).show();
						break;
					}
					updateViews();
					break;
				default:
					break;
				}
			}
			@Override
			public void handleNetError() {
				if(cpw != null) {
					cpw.dismiss();
				}
			}
		};
		
		// The URL is built from clubId, so init must have run before this.
		NetParam params = new NetParam(this , FindUrlTool.getBarInfo(clubId),null,
				mHandler,1);
		// netConnect is created lazily and shared; the join and exit calls later reuse the same
		// instance.
		if(netConnect == null) {
			netConnect = new NetConnect();
		}
		netConnect.addNet(params);
	}

	private void init() {
		clubId = getIntent().getLongExtra("clubId", 0);
		// initViews has already registered the login receiver with this tool; onDestroy removes it.
		if (localLocalReceiverTool == null) {
			localLocalReceiverTool = new LocalLocalReceiverTool();
		}
		

		tv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//查看所有成员
		((View) tv_member.getParent()).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clickable area is the parent of the member count text, and it opens the
				// member list for this clubId.
				Intent intent = new Intent();
				intent.putExtra("clubId", clubId);
				ActivityTool.forwardTarget(context,MemberUI.class,intent);
			}
		});
		//跳转到禁言用户界面
		ll_silent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("uiName", "禁言用户");
				// Reads barInfo.clubInfo.id, and updateViews makes this row visible only for
				// status 2 or 3.
				intent.putExtra("url", FindUrlTool.getSlientPage(barInfo.clubInfo.id));
				intent.putExtra("newNavigator", true);
				ActivityTool.forwardTarget(context,WebviewUI.class,intent);
			}
		});
		//跳转到审核界面
		ll_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("uiName", "审核内容");
				intent.putExtra("url", FindUrlTool.getCheckPage(barInfo.clubInfo.id));
				intent.putExtra("newNavigator", true);
				ActivityTool.forwardTarget(context,WebviewUI.class,intent);
			}
		});
		
		//跳转到修改介绍界面
		tv_pen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(barInfo!=null){
					if(UserTool.isLogin()){
						// Only status 2 or 3 may edit. Request code 1 must match the check in
						// onActivityResult.
						if(barInfo.status==2||barInfo.status==3) {
							Intent intent = new Intent();
							intent.setClass(BarDetailUI.this,IntroductionUI.class);
							intent.putExtra("clubId", barInfo.clubInfo.id);
							intent.putExtra("introduction", barInfo.clubInfo.introduction);
							startActivityForResult(intent, 1);
						}
					}else{
						// When the user is not logged in, this opens the login screen with the
						// LOGIN_BET flag "1" instead of acting.
						ActivityTool.forwardTarget(context, "uikey_user_login", 1, new String[][]{{"LOGIN_BET", "1"}});
					}	
				}
			}
		});
		
		/**
		 * 加入退出聊吧
		 */
		btn_quit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(barInfo!=null){
					if(UserTool.isLogin()){
						// A non-zero joinStatus means the user has joined, so the button asks to
						// confirm leaving; 0 joins at once with no prompt.
						if(barInfo.clubInfo.joinStatus!=0) {
							
							//退出聊吧
							popBean = new PopwidnowBean("确认退出该聊吧？","取消",
									"确认");
							popBean.onBtnClick = new OnBtnClick() {
								@Override
								public void onSecondClick() {
									// For status 2 no exit request is sent; a floating popup says
									// the bar-owner role must be removed first.
									if(barInfo.status==2) {
										CommonPopwindow.showFloatingPopWindow(context, new PopwidnowBean("需要解除吧主身份后才能取消！"));
									}else {
										JoinBarTool.exitBar(context, netConnect, clubId, new ExitCallBack() {
											
											@Override
											public void exitSuc() {
												// After a successful exit, the change is broadcast,
												// then the button label and local joinStatus are set
												// back to 0, so the next click joins.
												LocalLocalReceiverTool.notifyegisMsg(context, intent_exitbar, "clubId", clubId);
												Toast.makeText(context, "退出成功" , Toast.LENGTH_SHORT).show();
												btn_quit.setText("加入该聊吧");
												barInfo.clubInfo.joinStatus=0;
											}
											
											@Override
											public void exitFail(String tem) {
												Toast.makeText(context, tem, Toast.LENGTH_SHORT).show();
											}
										});
									}
								}

								@Override
								public void onFirstClick() {
								}
							};
							CommonPopwindow.showTwoBtnPopWindow(context, popBean);
							
							
						}else{
							//加入聊吧
							JoinBarTool.joinBar(context, netConnect, clubId, new JoinCallBack() {
								
								@Override
								public void joinSuc() {
									// Setting joinStatus to 1 sends the next quit click down the
									// exit-confirmation path.
									barInfo.clubInfo.joinStatus = 1;
									LocalLocalReceiverTool.notifyegisMsg(context, intent_joinbar, "clubId", clubId);
									Toast.makeText(context, "加入成功" , Toast.LENGTH_SHORT).show();
									btn_quit.setText("退出该聊吧");
									barInfo.clubInfo.joinStatus=1;
								}
								
								@Override
								public void joinFail(String tem) {
									Toast.makeText(context, tem, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}else{
						ActivityTool.forwardTarget(context, "uikey_user_login", 1, new String[][]{{"LOGIN_BET", "1"}});
					}	
				}
				
			}
		}); 
	}

	public void updateViews() {
		// clubInfo is only read after getData has seen respCode "0000", because the handler does
		// not reach updateViews before that.
		tv_name.setText(barInfo.clubInfo.name.toString());
		tv_detail.setText(barInfo.clubInfo.introduction);
		
		// Appending "" turns the counts into text; setText with a bare int would be treated as a
		// string resource id.
		tv_member.setText(barInfo.clubInfo.memberCount+"");
		tv_tiezi.setText(barInfo.clubInfo.postCount+"");
		tv_silent_user.setText(barInfo.clubInfo.forbidCount+"");
		tv_check.setText(barInfo.clubInfo.auditWaitCount+"");
		if(barInfo.clubInfo.joinStatus!=0) {
			btn_quit.setText("退出该聊吧");
		}else {
			btn_quit.setText("加入该聊吧");
		}
		// Status 2 or 3 shows the review row, the muted-users row and the edit pen; any other
		// status hides all three.
		if(barInfo.status==2||barInfo.status==3) {
			ll_check.setVisibility(View.VISIBLE);
			ll_silent.setVisibility(View.VISIBLE);
			tv_pen.setVisibility(View.VISIBLE);
		}else {
			ll_check.setVisibility(View.GONE);
			ll_silent.setVisibility(View.GONE);
			tv_pen.setVisibility(View.GONE);
		}
		// At most two admins are shown; a list of three fills only the first two slots, and an
		// empty list leaves both host views as they were. An empty headUrl uses the default head
		// drawable, and otherwise a 29 dp image is loaded.
		if(barInfo.clubInfo.barAdmin.size()>=2) {
			tv_barhost1.setText(barInfo.clubInfo.barAdmin.get(0).name);
			tv_barhost2.setText(barInfo.clubInfo.barAdmin.get(1).name);
			if(!StringTool.isNotNull(barInfo.clubInfo.barAdmin.get(0).headUrl)) {
				iv_hosticon1.setImageResource(UiTool.getResId("drawable", "find_user_head_img_default"));
			}else {
				imageLoaderUtils.loadImage(new ImageBean(barInfo.clubInfo.barAdmin.get(0).headUrl, UiTool.dpToPx(29), UiTool.dpToPx(29), 1,2), iv_hosticon1);
			}
			if(!StringTool.isNotNull(barInfo.clubInfo.barAdmin.get(1).headUrl)) {
				iv_hosticon2.setBackgroundResource(UiTool.getResId("drawable", "find_user_head_img_default"));
			}else {
				imageLoaderUtils.loadImage(new ImageBean(barInfo.clubInfo.barAdmin.get(1).headUrl, UiTool.dpToPx(29), UiTool.dpToPx(29), 1,2), iv_hosticon2);
			}
		}else if(barInfo.clubInfo.barAdmin.size()==1){
			tv_barhost1.setText(barInfo.clubInfo.barAdmin.get(0).name);
			if(!StringTool.isNotNull(barInfo.clubInfo.barAdmin.get(0).headUrl)) {
				iv_hosticon1.setBackgroundResource(UiTool.getResId("drawable", "find_user_head_img_default"));
			}else {
				imageLoaderUtils.loadImage(new ImageBean(barInfo.clubInfo.barAdmin.get(0).headUrl, UiTool.dpToPx(29), UiTool.dpToPx(29), 1,2), iv_hosticon1);
			}
		}
	}

	private void initViews() {
		localLocalReceiverTool= new LocalLocalReceiverTool();
		// Only the login-success action is registered here; the receiver is removed in onDestroy.
		localLocalReceiverTool.registerReceiver(context, broadcastReceiver, intent_loginsecced);


		tv_pen = (TextView) findViewById(UiTool.getResId("id", "tv_pen"));

		tv_back = (RelativeLayout) findViewById(UiTool.getResId("id", "tv_back"));

		tv_name= (TextView) findViewById(UiTool.getResId("id", "tv_barName"));

		tv_detail= (TextView) findViewById(UiTool.getResId("id", "tv_detail"));

		tv_barhost1= (TextView) findViewById(UiTool.getResId("id", "tv_host1_name"));

		tv_barhost2= (TextView) findViewById(UiTool.getResId("id", "tv_host2_name"));
		
		iv_hosticon1 = (ImageView) findViewById(UiTool.getResId("id", "tv_host1_icon"));
		
		iv_hosticon2 = (ImageView) findViewById(UiTool.getResId("id", "tv_host2_icon"));

		tv_member= (TextView) findViewById(UiTool.getResId("id", "tv_memberNum"));

		tv_check= (TextView) findViewById(UiTool.getResId("id", "tv_check"));

		tv_tiezi= (TextView) findViewById(UiTool.getResId("id", "tv_tieziNum"));
		
		tv_silent_user = (TextView) findViewById(UiTool.getResId("id", "tv_silent_user"));
		
		btn_quit = (Button) findViewById(UiTool.getResId("id", "quit"));
		
		ll_check = (RelativeLayout) findViewById(UiTool.getResId("id", "re_check"));
		
		ll_silent = (RelativeLayout) findViewById(UiTool.getResId("id", "re_silent"));
		

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 comes from the pen click, and result 2 carries "introduction". Both barInfo
		// and the text view are updated, so the next edit starts from the new text.
		if(requestCode == 1&&resultCode==2) {
			introduction = data.getStringExtra("introduction");
			barInfo.clubInfo.introduction = introduction;
			tv_detail.setText(introduction);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so no broadcast calls getData on a screen that is
		// being destroyed.
		localLocalReceiverTool.unRegisterReceiver();
		super.onDestroy();
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();
			// A login-success or logout action fetches the bar info again, so the join button and
			// admin controls are rebuilt from a new reply.
			if(actionString.equals(intent_loginsecced)||actionString.equals(intent_loginout)) {
				getData();
			}
		}
	};
}
