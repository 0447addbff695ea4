/*
 * Shows one celebrity card with avatar, name, fan count, featured-post count, a follow button and
 * rows of recent post titles built at bind time. setData binds a FamousBean, or hides the whole
 * view when given null, then reinstalls click handlers. Those handlers read mBean when clicked, so
 * a reused card acts on its latest bean. Following requires login; otherwise the follow button
 * toggles the state through FindSnsMemberTool and updates mBean and the button only on success.
 * The Context must be a BaseUI, which is cast to reach the image loader, navigation and network
 * connection.
 */
package com.cysabex.widget.find.ui.control.content;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.find.domain.content.FindCelebrityBean.FamousBean;
import com.cysabex.widget.find.domain.content.FindCelebrityBean.MsgProfileInfo;
import com.cysabex.widget.find.domain.content.FindParamBean;
import com.cysabex.widget.find.tool.FindSnsMemberTool;
import com.cysabex.widget.find.tool.FindSnsMemberTool.MemberFocusCallBack;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.community.CommunityCommonUI;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.member.util.UserTool;

/**
 * 名人馆显示的控件
 *
 */
public class FamousItemView extends LinearLayout
{
	private ImageView headImg;
	private TextView tv_name;
	private TextView tv_atten_btn;
	private TextView tv_fansCount;
	private TextView tv_goodPost;
	private View tv_divider;
	private LinearLayout ll_container;
	private Context context;
	/**
	 * Set by setData and read by every click handler; a null bind hides the view but leaves the
	 * previous bean here.
	 */
	private FamousBean mBean;
	
	public FamousItemView(Context context,AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	public FamousItemView(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public FamousItemView(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context){
		this.context=context;
		View rootView=View.inflate(context, UiTool.getResId("layout", "find_famous"), this);
		headImg=(ImageView)rootView.findViewById(UiTool.getResId("id","tv_headImg"));
		tv_name=(TextView)rootView.findViewById(UiTool.getResId("id","tv_name"));
		tv_atten_btn=(TextView)rootView.findViewById(UiTool.getResId("id", "tv_attention_btn"));
		tv_fansCount=(TextView)rootView.findViewById(UiTool.getResId("id","tv_fansCount"));
		tv_goodPost=(TextView)rootView.findViewById(UiTool.getResId("id","tv_goodPost"));
		tv_divider=rootView.findViewById(UiTool.getResId("id","tv_divider"));
		ll_container=(LinearLayout)rootView.findViewById(UiTool.getResId("id","ll_container"));
	}
	
	public void setData(FamousBean famousBean){
		if(famousBean!=null){
			mBean=famousBean;
			setVisibility(View.VISIBLE);
			headImg.setImageDrawable(FindTool.S_defaultIconBitmap);
			// Requests a 100dp square avatar in pixels, loaded over the shared default drawable
			// set just before.
			ImageBean imageBean=new ImageBean(famousBean.logoUrl,UiTool.dpToPx(((BaseUI)context), 100), UiTool.dpToPx(((BaseUI)context),100),1);
			BaseUI baseUi=(BaseUI)context;
			baseUi.getImageLoaderUtils().loadImage(baseUi,imageBean, headImg);
			tv_name.setText(famousBean.account);
			tv_fansCount.setText("粉丝数:"+famousBean.fansCount);
			tv_goodPost.setText("精华数:"+famousBean.postGoodCount);
			// Both are hidden first and shown again only for a non-empty list, so a null or empty
			// list leaves them hidden even on a reused card.
			ll_container.setVisibility(View.GONE);
			tv_divider.setVisibility(View.GONE);
			if(famousBean.list!=null&&!famousBean.list.isEmpty()){
				ll_container.setVisibility(View.VISIBLE);
				tv_divider.setVisibility(View.VISIBLE);
			}
			
			// A null list counts as size 0. The previous member's rows are removed, then each entry
			// appends a new row to ll_container.
			ll_container.removeAllViews();
			final int size=famousBean.list==null?0:famousBean.list.size();
			for(int i=0;i<size;i++){
				MsgProfileInfo msgProfileInfo=famousBean.list.get(i);
				addMsgProfileInfo(msgProfileInfo);
			}
			// isFocus 1 gives the followed label in grey; any other value gives the follow label
			// in orange. The success callback below repeats this mapping, so the two must be
			// changed together.
			tv_atten_btn.setText(famousBean.isFocus==1?"已关注":"+ 关注");
			tv_atten_btn.setTextColor(famousBean.isFocus==1?Color.parseColor("#999999"):Color.parseColor("#ff9b26"));
			tv_atten_btn.setSelected(famousBean.isFocus==1);
			// The follow button is hidden on the user's own card and shown on every other.
			if(UserTool.isUserSelf(famousBean.memberId)){
				tv_atten_btn.setVisibility(View.GONE);
			}else{
				tv_atten_btn.setVisibility(View.VISIBLE);
			}
			// Runs on every bind, replacing the listeners installed for the previous bean.
			setClickListener();
		}else{
			setVisibility(View.GONE);
		}
	}
	
	private void setClickListener(){
		// The click target is the avatar's parent container, so tapping anywhere in that area
		// opens the member's home page.
		final View viewParent=(View)headImg.getParent();
		viewParent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FindTool.toFindUserHomeUI(((BaseUI)context), mBean.memberId);
			}
		});
		
		ll_container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens CommunityCommonUI with a FindParamBean for this member, passing the custom
				// receiveAction along with it.
				FindParamBean findParamBean=new FindParamBean(3, "TA的帖子", mBean.memberId);
				findParamBean.receiveAction="_state_tatie";//自定义action
				ActivityTool.forwardTarget(((BaseUI)context), CommunityCommonUI.class, "findParamBean", findParamBean);
			}
		});
		
		tv_atten_btn.setOnClickListener(new OnClickListener() {
			// Created on the first logged-in click and reused by later clicks on this listener
			// instance; each setData installs a new listener, so the tool starts fresh after every
			// bind.
			private FindSnsMemberTool mFindSnsMemberTool;
			@Override
			public void onClick(View v) {
				final TextView tv_attention_btn=(TextView)v;
				final BaseUI baseUI=(BaseUI)context;
				//判断是否登录
				if(!UserTool.isLogin()){
					// Logged-out users are sent to the login screen with request code 1 and no
					// follow request is sent.
					ActivityTool.forwardTarget(baseUI, "uikey_user_login", 1, new String[][]{{"LOGIN_BET","1"}});
				}else{
					if(mFindSnsMemberTool==null){
						mFindSnsMemberTool=new FindSnsMemberTool();
					}
					// Example: isFocus 1 gives targetFocus 0 (unfollow); isFocus 0 or any other
					// value gives 1 (follow).
					final int targetFocus=mBean.isFocus==1?0:1;//1为关注，0为取消
					mFindSnsMemberTool.memberFocus(baseUI, baseUI.netConnect, 0, mBean.memberId, targetFocus, 0, new MemberFocusCallBack() {
						@Override
						public void memberFocusSuccess(String respMsg) {
							// The bean and the button change only after the server reports
							// success; on failure both keep their old state.
							mBean.isFocus=targetFocus==1?1:0;//1表示已关注
							tv_attention_btn.setText(mBean.isFocus==1?"已关注":"+ 关注");
							tv_attention_btn.setTextColor(mBean.isFocus==1?Color.parseColor("#999999"):Color.parseColor("#ff9b26"));
							tv_attention_btn.setSelected(mBean.isFocus==1);
							
							UiTool.DisplayToast(((BaseUI)context), respMsg);
						}
						@Override
						public void memberFocusFail(String respMsg) {
							// A null or empty failure message is replaced by a generic fallback
							// before the toast.
							respMsg=StringTool.isNull(respMsg)?"操作失败":respMsg;
							UiTool.DisplayToast(((BaseUI)context), respMsg);
						}
					});
				}
			}
		});
	}
	
	/**
	 * 将最新动态设置到控件上
	 * @param msgProfileInfo
	 */
	private void addMsgProfileInfo(final MsgProfileInfo msgProfileInfo){
		// Each title becomes a full-width, 28dp-tall, single-line row at 15sp, cut off with an
		// ellipsis at the end when too long.
		final TextView tv=new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(Color.parseColor("#333333"));
		tv.setText(msgProfileInfo.title);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setSingleLine();
		ll_container.addView(tv,LayoutParams.MATCH_PARENT,UiTool.dpToPx(context, 28));
		
	}
	
	
}
