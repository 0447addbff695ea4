/*
 * Builds one row per interest bar from the list given by setInterestBar, showing a logo, a name, a
 * NEW or HOT mark, the latest highlighted post and a join button. bindLinearLayout clears and
 * rebuilds every row from that list. setInterestBar does not rebind, so callers follow it with
 * bindLinearLayout or notifyDataChange. Joining needs a logged-in user; once the server accepts,
 * the row plays a removal animation, leaves the layout and reports its index through the
 * RemoveItem callback, which must be set by then. The context is cast to BaseUI, so it must be
 * one.
 */
package com.cysabex.widget.find.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.find.domain.bar.SnsClubResponse;
import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.tool.EmotionUtil;
import com.cysabex.widget.find.tool.JoinBarTool;
import com.cysabex.widget.find.ui.activity.bar.BarHomeUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindTieziDetailUI;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.ImageLoaderUtils;
import com.acpbase.member.util.UserTool;

import java.util.ArrayList;

/**
 * 包围LinearLayout
 */
@SuppressLint("InflateParams")
public class BarLinearLayout extends LinearLayout {

	private RemoveItem removeItem;
	/**
	 * Returned and replaced by reference, so changes the caller makes to this list show up at the
	 * next bind.
	 */
	private ArrayList<SnsClubResponse> interestBar = new ArrayList<SnsClubResponse>();
	private Context context;
	private ImageLoaderUtils imageLoaderUtils;
	private Animation animation;
	private NetConnect netConnect;
	public BarLinearLayout(Context context) {
		this(context, null);

	}

	public BarLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		netConnect = new NetConnect();
		animation = AnimationUtils.loadAnimation(context,
				UiTool.getResId("anim", "find_bar_listview_remove"));// 点击加入之后，listview条目移除的动画
		// This cast needs the context to be a BaseUI; any other context throws here.
		imageLoaderUtils = ImageLoaderUtils.getInstance((BaseUI) context);

	}

	public RemoveItem getRemoveItem() {
		return removeItem;
	}

	public void setRemoveItem(RemoveItem removeItem) {
		this.removeItem = removeItem;
	}

	public ArrayList<SnsClubResponse> getInterestBar() {
		return interestBar;
	}

	public void setInterestBar(ArrayList<SnsClubResponse> interestBar) {
		this.interestBar = interestBar;
	}

	/**
	 * 展现列表
	 */
	public void bindLinearLayout() {
		removeAllViews();
		// Rows are made for the part of the list past four entries, capped at four: 10 entries
		// give 4 rows, 6 give 2, and 3 give none. The loop then fills these rows from entries 0
		// onward.
		final int count = interestBar.size() - 4 > 4 ? 4 : Math.max(0,
				interestBar.size() - 4);// 超出四个的部分，最多显示四个
		for (int i = 0; i < count; i++) {
			// The listeners read their entry through this copy of the index at click time, so they
			// see whatever the list holds at that index then.
			final int tem = i;// 内部类中使用
			final View view = LayoutInflater.from(context).inflate(
					UiTool.getResId("layout",
							"find_bar_linearlayout_interest_item"), null);
			ImageView iv_icon = (ImageView) view
					.findViewById(UiTool.getResId("id", "find_myclub_img"));
			TextView tv_name = (TextView) view.findViewById(UiTool.getResId(
					"id", "tv_name"));
			TextView tv_review = (TextView) view.findViewById(UiTool.getResId(
					"id", "tv_review"));
			TextView tv_content = (TextView) view.findViewById(UiTool.getResId(
					"id", "tv_content"));
			final TextView tv_join = (TextView) view.findViewById(UiTool
					.getResId("id", "tv_join"));
			LinearLayout ll_tiezi = (LinearLayout) view.findViewById(UiTool
					.getResId("id", "ll_tiezi"));
			View view_fenge = view.findViewById(UiTool.getResId("id",
					"view_fenge"));
			TextView tv_corner = (TextView) view
					.findViewById(UiTool.getResId("id",
							"find_myclub_cornermark"));
			// A corner value of 2 shows NEW, 1 shows HOT, and any other value hides the mark.
			if (interestBar.get(i).corner == 2) {//最新！！
				tv_corner.setVisibility(View.VISIBLE);
				tv_corner.setTextColor(Color.RED);
				tv_corner.setText("NEW");
				tv_corner.setBackgroundResource(UiTool.getResId("drawable",
						"find_bar_corner_mark_bg_frame"));
			} else if (interestBar.get(i).corner == 1) {//最热！！！
				tv_corner.setVisibility(View.VISIBLE);
				tv_corner.setTextColor(Color.RED);
				tv_corner.setText("HOT");
				tv_corner.setBackgroundResource(UiTool.getResId("drawable",
						"find_bar_corner_mark_bg_frame"));
			} else {
				tv_corner.setVisibility(View.GONE);
			}
			tv_join.setText("+ 加入");
			tv_join.setBackgroundResource(UiTool.getResId("drawable",
					"find_bar_interest_join"));
			tv_join.setTextColor(0xffff9b26);

			iv_icon.setBackgroundResource(UiTool.getResId("drawable",
					"find_bar_logo_default"));
			tv_join.setOnClickListener(new OnClickListener() {

				public void onClick(final View v) {
					// Without a login the join request is not sent, and the login screen opens
					// instead.
					if (UserTool.isLogin()) {
						JoinBarTool.joinBar(context,netConnect, interestBar
								.get(tem).id, new JoinBarTool.JoinCallBack() {
							
							@Override
							public void joinSuc() {
								CommonPopwindow.showFloatingPopWindow(context,new PopwidnowBean( "加入成功"));
								// Each join gets its own animation, so its listener removes this
								// row even when another row is joined meanwhile.
								Animation rowAnimation = AnimationUtils.loadAnimation(context,
										UiTool.getResId("anim", "find_bar_listview_remove"));
								rowAnimation.setAnimationListener(new Animation.AnimationListener() {

									public void onAnimationStart(
											Animation animation) {

									}

									public void onAnimationRepeat(
											Animation animation) {

									}

									public void onAnimationEnd(
											Animation animation) {

										// Removal waits for the end of the animation so the row is
										// not pulled while it is still animating. The callback
										// gets the index the row had when it was built.
										animation.cancel();
										view.clearAnimation();
										removeView(view);
										removeItem.onItemRemove(tem);

									}
								});
								view.startAnimation(rowAnimation);
							}
							
							@Override
							public void joinFail(String result) {
								CommonPopwindow.showFloatingPopWindow(context,new PopwidnowBean(result));
							}
						});
					}else{
						ActivityTool.forwardTarget((BaseUI)context, "uikey_user_login", 1, new String[][]{{"LOGIN_BET","1"}});
					}
					
				}
			});
			// A row with no highlighted post hides the divider and blanks both texts, and its post
			// area then ignores clicks.
			if (interestBar.get(i).prime != null) {
				SpannableStringBuilder conString = EmotionUtil
						.getSpannableString(context,
								interestBar.get(i).prime.title);
				tv_content.setText(conString);
				tv_review.setText(interestBar.get(i).prime.replyCount + "评");
				view_fenge.setVisibility(View.VISIBLE);
			} else {
				view_fenge.setVisibility(View.GONE);
				tv_content.setText("");
				tv_review.setText("");
			}
			tv_name.setText(interestBar.get(i).name);
			// The logo and the name both open the bar's home page with its club id.
			OnClickListener toBarOnclick = new OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("clubId",
							interestBar.get(tem).id);
					ActivityTool.forwardTarget((BaseUI) context,
							BarHomeUI.class, intent);

				}
			};
			OnClickListener toReviewOnclick = new OnClickListener() {

				public void onClick(View v) {
					if (interestBar.get(tem).prime != null) {
						Intent intent = new Intent();
						intent.putExtra("clubId",
								interestBar.get(tem).id);
						intent.putExtra("msgId",
								interestBar.get(tem).prime.id);
						ActivityTool.forwardTarget((BaseUI) context,
								FindTieziDetailUI.class, intent);
					}
				}
			};
			iv_icon.setOnClickListener(toBarOnclick);
			tv_name.setOnClickListener(toBarOnclick);
			ll_tiezi.setOnClickListener(toReviewOnclick);
			ImageBean bean = new ImageBean(interestBar.get(i).logoPath, UiTool.dpToPx(40),
					UiTool.dpToPx(40), 1, 2);
			// The default logo is decoded again for each row and shown while the real logo loads.
			bean.defaultLoadingBitmap = BitmapFactory.decodeResource(context.getResources(), UiTool.getResId("drawable", "find_bar_logo_default"));
			imageLoaderUtils
					.loadImage(
							bean,
							iv_icon);
			addView(view);
		}
	}

	/**
	 * Works the same as bindLinearLayout: all rows are discarded and rebuilt from the current
	 * list.
	 */
	public void notifyDataChange() {
		bindLinearLayout();
	}

	public interface RemoveItem {
		public void onItemRemove(int index);
	}
}
