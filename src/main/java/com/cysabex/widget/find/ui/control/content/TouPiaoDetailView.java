/*
 * Shows a vote in full: a single- or multi-choice label, the end time, the options in a
 * TouPiaoOptionContainerView, the voter count and a vote button. setData stores the bean and
 * switches it to detail style so the options become selectable. It then sets the button text from
 * the ended and voted flags. The button color follows the container's selection through a
 * HasSelectedListener. A click checks the vote state, login and selection before passing the bean
 * and the chosen options to the TouPiaoListener.
 */
package com.cysabex.widget.find.ui.control.content;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.find.domain.detail.TouPiaoDetailBean;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.member.util.UserTool;

import java.util.ArrayList;

/**
 * 投票详情布局
 */
public class TouPiaoDetailView extends LinearLayout {
    
	private Context mContext;
	private TouPiaoOptionContainerView mOptionsContainer;
	private TextView tv_multiSel;
	private TextView tv_endTime;
	private TextView tv_tp_count;
	private TextView tv_tp_btn;
	private TouPiaoListener mTouPiaoListener;
	private TouPiaoDetailBean detailBean;

	public TouPiaoDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public TouPiaoDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public TouPiaoDetailView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		mContext = context;
		setOrientation(VERTICAL);
		View.inflate(mContext, UiTool.getResId("layout", "find_toupiao_detail_view"), this);
		
		tv_multiSel = (TextView) findViewById(UiTool.getResId("id", "tv_multiSel"));
		tv_endTime = (TextView) findViewById(UiTool.getResId("id", "tv_endTime"));
		mOptionsContainer = (TouPiaoOptionContainerView) findViewById(UiTool.getResId("id", "ll_tp_content_container"));
		// Must be set before the first setContent, because the container reads this flag only when
		// it inflates a new row.
		mOptionsContainer.setBottomLineVisible(true);
		tv_tp_btn = (TextView) findViewById(UiTool.getResId("id", "tv_tp_btn"));
		tv_tp_count = (TextView) findViewById(UiTool.getResId("id", "tv_tp_count"));
		// Runs after the lookups above, since it attaches listeners to tv_tp_btn and
		// mOptionsContainer.
		setClickListener();
	}

    public void setData(TouPiaoDetailBean detailBean) {
		if (detailBean != null) {
			this.detailBean = detailBean;
			// Only the value 1 means multiple choice; any other value shows the single-choice
			// label.
			tv_multiSel.setText(detailBean.isMultipleVote == 1 ? "(多选)" : "(单选)");
			tv_endTime.setText(detailBean.endTime);
			// 设置详情显示样式
			this.detailBean.style = TouPiaoDetailBean.DetailStyle;
			mOptionsContainer.setContent(this.detailBean);

			tv_tp_count.setText(detailBean.totalMember + "人投票");
			// An ended vote takes precedence over a voted one. Every branch sets the button grey,
			// in step with the container clearing its selection count on setContent.
			if (this.detailBean.isEnd == 1) {
				tv_tp_btn.setTextColor(Color.parseColor("#999999"));
				tv_tp_btn.setText("已截止");
			} else {
				if (this.detailBean.isMemberVoted == 1) {
					tv_tp_btn.setTextColor(Color.parseColor("#999999"));
					tv_tp_btn.setText("已投票");
				} else {
					tv_tp_btn.setTextColor(Color.parseColor("#999999"));
					tv_tp_btn.setText("投票");
				}
			}
		}
    }
    
    public void updateData(TouPiaoDetailBean detailBean) {
    	setData(detailBean);
    }
    
    private void setClickListener(){
		tv_tp_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (detailBean.isMemberVoted == 1 || detailBean.isEnd == 1) {
					return;
				} else {
					if (detailBean.isMemberVoted == 0 && detailBean.isEnd == 0) {
					} else {
						return;
					}
					if (!UserTool.isLogin()) {
						// Logged-out users are sent to the login screen instead, and no vote is
						// passed on.
						ActivityTool.forwardTarget((Activity) mContext, "uikey_user_login", new String[][] {{"LOGIN_BET", "2" }});
					} else {
						// The selection comes from the options' isSelected flags in the bean, not
						// from the row views.
						ArrayList<TouPiaoDetailBean.VoteOptionBean> selectedOptions = mOptionsContainer.getSelectedOptions();
						if (selectedOptions == null || selectedOptions.isEmpty()) {
							UiTool.DisplayToast(mContext, "请选择选项");
							return;
						}
						if (mTouPiaoListener != null) {
							// Without a listener a valid click does nothing; this view changes no
							// state of its own here, and updateData redraws it from a new bean.
							mTouPiaoListener.onClick(detailBean, selectedOptions);
						}
					}
				}
			}
		});
		mOptionsContainer.setHasSelectedChangedListener(new TouPiaoOptionContainerView.HasSelectedListener() {

			@Override
			public void hasSelected(boolean selected) {
				// The button is red while any option is selected and grey when none is.
				tv_tp_btn.setTextColor(selected ? Color.parseColor("#ff4431") : Color.parseColor("#999999"));
			}
		});
    }
    
    public void setTouPiaoListener(TouPiaoListener touPiaoListener){
    	this.mTouPiaoListener = touPiaoListener;
    }
    
    public interface TouPiaoListener{
    	/**
    	 * 投票按钮监听
    	 * @param selectedOptions 选中的值
    	 * @param detailBean 实体类
    	 */
    	public void onClick(TouPiaoDetailBean detailBean, ArrayList<TouPiaoDetailBean.VoteOptionBean> selectedOptions);
    }
    
}
