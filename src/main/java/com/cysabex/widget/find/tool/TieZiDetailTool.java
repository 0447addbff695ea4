/*
 * Static helpers that drive a FindTieziDetailUI post page: they fill its header, body, match panel
 * and vote view from a FindTieZiDetailBean, and they start the actions that follow. setHeadData is
 * the main entry point. It writes labels, counters, author and badges, then builds the body by
 * cutting msgInfo.content at each image's mark offset, alternating text views with image views
 * from addImageModul, and ends with setTouPiaoView. showNewMenuPop builds an action menu that
 * depends on the user's role; its handlers call FindAdminCompetenceTool, showDeletePopup or
 * FindTool and write the result back into the same bean, so the isHot and hotTopFlag read on the
 * next menu build reflect it. goPinLunUI and inHotPage only build intents and forward to other
 * screens.
 */
package com.cysabex.widget.find.tool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.domain.content.FindContentImgBean;
import com.cysabex.widget.find.domain.content.FindParamBean;
import com.cysabex.widget.find.domain.detail.FindTieZiDetailBean;
import com.cysabex.widget.find.domain.detail.FindTieZiDetailBean.MatchView;
import com.cysabex.widget.find.domain.detail.TouPiaoDetailBean;
import com.cysabex.widget.find.domain.detail.TouPiaoDetailBean.VoteOptionBean;
import com.cysabex.widget.find.domain.detail.VoteBackBean;
import com.cysabex.widget.find.tool.FindAdminCompetenceTool.AdminCompetenceCallBack;
import com.cysabex.widget.find.tool.FindCutPostsTool.CutPostsCallBack;
import com.cysabex.widget.find.tool.FindLaudMsgTool.VoteCallBack;
import com.cysabex.widget.find.ui.activity.bar.BarHomeUI;
import com.cysabex.widget.find.ui.activity.community.CommunityCommonUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindFaTieUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindTieziDetailUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.ImageViewDetailUI;
import com.cysabex.widget.find.ui.control.content.TouPiaoDetailView;
import com.cysabex.widget.find.ui.control.content.TouPiaoDetailView.TouPiaoListener;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow.OnFloatPopDismiss;
import com.cysabex.widget.find.ui.view.RatioLayout;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.LocalLocalReceiverTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.member.util.UserTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no state; every method is static and works on the views and bean passed in.
 */
public class TieZiDetailTool {

	/**
	 * Opens the FindFaTieUI reply screen for a post or comment, but sends a user who is not
	 * authenticated to the authentication screen instead. The extras carry the club, the target
	 * msgId and the caller's type, which is also passed as the third argument to forwardTarget.
	 */
	public static void goPinLunUI(BaseUI context, FindTieZiDetailBean mTieZiDetailBean, long msgId, int type) {
		if (!UserTool.isAuthen()) {
			FindTool.toAuthenUI(context);
		} else {
			Intent intent = new Intent();
			intent.putExtra("effect_ui", FindFaTieUI.PINLUN_UI);
			intent.putExtra("clubId", mTieZiDetailBean.msgInfo.clubId);
			intent.putExtra("msgId", msgId);
			intent.putExtra("pinlun_type", type);
			// content_type follows msgType: 1 maps to 0, 2 maps to 2, and any other value keeps
			// the default 0.
			int content_type = 0;
			if (mTieZiDetailBean.msgInfo.msgType == 1) {
				content_type = 0;
			} else if (mTieZiDetailBean.msgInfo.msgType == 2) {
				content_type = 2;
			}
			intent.putExtra("content_type", content_type);
			ActivityTool.forwardTarget(context, FindFaTieUI.class, type, intent);
		}
	}

	/** 弹出更多操作 */
	public static void showNewMenuPop(final BaseUI context, final int topFlag, final int goodFlag, int userStatus,
			final FindTieZiDetailBean mTieZiDetailBean) {
		// Menu entries depend on userStatus: 1 offers only "删除", while 2 and 3 add moderation
		// entries, and status 3 also gets the two hot-list entries for posts whose msgType is not
		// 2. Any other status leaves titles null. The top and good labels are picked from the
		// passed topFlag and goodFlag, and the handlers below match on these exact strings, so
		// changing a label here means changing it there too.
		final String[] titles;
		switch (userStatus)
		{
		case 1:
			titles = new String[] { "删除" };
			break;
		case 2:
			if (mTieZiDetailBean.msgInfo.msgType == 2) {
				titles = new String[] { "禁言", "拉黑" };
			} else {
				// Under status 2, "删除" appears only when the current user wrote the post.
				if (UserTool.isUserSelf(mTieZiDetailBean.msgInfo.memberId)) {
					titles = new String[] { topFlag == 1 ? "置顶" : "取消置顶", goodFlag == 1 ? "评精" : "取消评精", "删除", "禁言",
							"拉黑" };
				} else {
					titles = new String[] { topFlag == 1 ? "置顶" : "取消置顶", goodFlag == 1 ? "评精" : "取消评精", "禁言", "拉黑" };
				}
			}
			break;
		case 3:
			if (mTieZiDetailBean.msgInfo.msgType == 2) {
				titles = new String[] { "删除", "禁言", "拉黑" };
			} else {
				titles = new String[] { mTieZiDetailBean.isHot == 1 ? "取消推荐至热点" : "推荐至热点",
						mTieZiDetailBean.hotTopFlag == 1 ? "取消热点置顶" : "热点置顶", topFlag == 1 ? "置顶" : "取消置顶",
						goodFlag == 1 ? "评精" : "取消评精", "删除", "禁言", "拉黑" };
			}
			break;
		default:
			titles = null;
			break;
		}

		PopwidnowBean popwidnowBean = new PopwidnowBean(titles);
		CommonPopwindow.showNewSelectPopWindow(context, popwidnowBean);
		popwidnowBean.onNewItemClick = new CommonPopwindow.OnNewItemClick() {
			// Created on the first click and reused for later clicks on this menu.
			private FindAdminCompetenceTool adminCompetenceTool;

			@Override
			public void onOtherItemClick(View view, final String title) {
				if (adminCompetenceTool == null) {
					adminCompetenceTool = new FindAdminCompetenceTool();
				}
				// Every action first needs a login; without one the user is forwarded to the
				// "uikey_user_login" target with LOGIN_BET set to "2", and nothing else runs.
				if (!UserTool.isLogin()) {
					ActivityTool.forwardTarget(context, "uikey_user_login", 1, new String[][] { { "LOGIN_BET", "2" } });
				} else {
					// Three labels share one server call. operation is 1 only for "热点置顶"; "推荐至热点"
					// (shown while isHot is 0) and "取消热点置顶" (shown only while isHot is 1) both
					// send 0.
					if ("推荐至热点".equals(title) || "热点置顶".equals(title) || "取消热点置顶".equals(title)) {
						final int operation = "热点置顶".equals(title) ? 1 : 0;
						adminCompetenceTool.recommendOrTopToHot(context, context.getNetConnect(), operation,
								mTieZiDetailBean.msgInfo.id, new AdminCompetenceCallBack() {
									@Override
									public void operationSuccess(String respMsg) {
										String s;
										// With operation 0, the bean's isHot tells which label was
										// tapped: isHot 1 means the hot top was cancelled, so only
										// hotTopFlag drops to 0; isHot 0 means the post was
										// recommended, so isHot becomes 1. Pinning to the hot top
										// also marks the post as hot.
										if (operation == 0) {
											if (mTieZiDetailBean.isHot == 1) {
												s = "取消置顶成功";
												mTieZiDetailBean.hotTopFlag = 0;
											} else {
												s = "推荐至热点成功";
												mTieZiDetailBean.isHot = 1;
											}
										} else {
											s = "置顶成功";
											mTieZiDetailBean.hotTopFlag = 1;
											mTieZiDetailBean.isHot = 1;
										}
										CommonPopwindow.showFloatingPopWindow(context, new PopwidnowBean(s));
									}

									@Override
									public void operationFail(String respMsg) {
										// The failure text falls back to "操作失败" when the server
										// sends no message; every admin action below uses the same
										// fallback.
										String s = StringTool.isNull(respMsg) ? "操作失败" : respMsg;
										CommonPopwindow.showFloatingPopWindow(context, new PopwidnowBean(s));
									}
								});
					} else if ("取消推荐至热点".equals(title)) {
						adminCompetenceTool.cutHotMsg(context, context.getNetConnect(), mTieZiDetailBean.msgInfo.id,
								new AdminCompetenceCallBack() {
							@Override
							public void operationSuccess(String respMsg) {
								// Both flags are cleared together, so the next menu offers "推荐至热点"
								// and "热点置顶" again.
								mTieZiDetailBean.isHot = 0;
								mTieZiDetailBean.hotTopFlag = 0;
								CommonPopwindow.showFloatingPopWindow(context, new PopwidnowBean(respMsg));
							}
							@Override
							public void operationFail(String respMsg) {
								String s = StringTool.isNull(respMsg) ? "操作失败" : respMsg;
								CommonPopwindow.showFloatingPopWindow(context, new PopwidnowBean(s));
							}
						});
					} else if ("置顶".equals(title) || "取消置顶".equals(title)) {
						// The passed topFlag is sent unchanged and, on success, copied into
						// msgInfo.topFlag; the toast text is chosen from that stored value.
						adminCompetenceTool.topFlag(context, context.getNetConnect(), topFlag, mTieZiDetailBean.msgInfo.id,
								new AdminCompetenceCallBack()
						{
							@Override
							public void operationSuccess(String respMsg) {
								mTieZiDetailBean.msgInfo.topFlag = topFlag;
								CommonPopwindow.showFloatingPopWindow(context, new PopwidnowBean(mTieZiDetailBean.msgInfo.topFlag == 1 ? "置顶成功"
										: "取消置顶成功"));
							}

							@Override
							public void operationFail(String respMsg) {
								String s = StringTool.isNull(respMsg) ? "操作失败" : respMsg;
								CommonPopwindow.showFloatingPopWindow(context, new PopwidnowBean(s));
							}
						});
					} else if ("评精".equals(title) || "取消评精".equals(title)) {
						// Works like the top branch above, using goodFlag and upGoodFlag.
						adminCompetenceTool.upGoodFlag(context, context.getNetConnect(), goodFlag, mTieZiDetailBean.msgInfo.id,
								new AdminCompetenceCallBack()
						{
							@Override
							public void operationSuccess(String respMsg) {
								mTieZiDetailBean.msgInfo.goodFlag = goodFlag;
								CommonPopwindow.showFloatingPopWindow(context, new PopwidnowBean(mTieZiDetailBean.msgInfo.goodFlag == 1 ? "评精成功"
										: "取消评精成功"));
							}

							@Override
							public void operationFail(String respMsg) {
								String s = StringTool.isNull(respMsg) ? "操作失败" : respMsg;
								CommonPopwindow.showFloatingPopWindow(context, new PopwidnowBean(s));
							}
						});
					} else if ("删除".equals(title)) {
						// The user's own posts are deleted directly with type 0, so the page
						// closes after the success toast; deleting someone else's post opens the
						// admin manage screen with code 4 instead.
						if (UserTool.isUserSelf(mTieZiDetailBean.msgInfo.memberId)) {
							TieZiDetailTool.showDeletePopup(context, 0, mTieZiDetailBean.msgInfo.id, 0);
						} else {
							FindTool.toAdminManageUI(context, 4, mTieZiDetailBean.msgInfo.id);
						}
					} else if ("禁言".equals(title)) {
						// Muting and blacklisting are not done here; they open the admin manage
						// screen with codes 2 and 1.
						FindTool.toAdminManageUI(context, 2, mTieZiDetailBean.msgInfo.id);
					} else if ("拉黑".equals(title)) {
						FindTool.toAdminManageUI(context, 1, mTieZiDetailBean.msgInfo.id);
					}
				}
			}
		};
	}

	/* 
	 * 删除成功则销毁退出页面；删除评论时，进行删除评论list中删除指定的position
	 */
	public static void showDeletePopup(final BaseUI context, final int type, long msgId, final int position) {
		// Deletes msgId on the server through FindCutPostsTool, with an empty string as the third
		// argument. On failure a toast shows the server message or "删除失败,请稍后再试". Type 0 closes the
		// whole page after the success toast is dismissed; any other type removes the comment at
		// position from the page at once.
		FindCutPostsTool mFindCutPostsTool = new FindCutPostsTool();
		mFindCutPostsTool.cutPosts(context, context.getNetConnect(), "", msgId, new CutPostsCallBack() {
			@Override
			public void cutPostsFail(String respMsg) {
				String s = StringTool.isNull(respMsg) ? "删除失败,请稍后再试" : respMsg;
				CommonPopwindow.showFloatingPopWindow(context, new PopwidnowBean(s));
			}

			@Override
			public void cutPostSuccess(String respMsg) {
				String s = StringTool.isNull(respMsg) ? "删除成功" : respMsg;
				PopwidnowBean popwidnowBean = new PopwidnowBean(s);
				// Finishing waits for the toast's dismiss callback, so the result is shown before
				// the activity closes. A non-zero type casts context to FindTieziDetailUI, so that
				// type must only be used from that screen.
				if (type == 0) {
					popwidnowBean.onFloatPopDismiss = new OnFloatPopDismiss() {
						@Override
						public void onPopDismiss() {
							context.finish();
						}
					};
				} else {
					((FindTieziDetailUI) context).deleteCommentAtPosition(position);
				}
				CommonPopwindow.showFloatingPopWindow(context, popwidnowBean);
			}
		});
	}

	/**
	 * Fills the detail page from the bean. It needs msgInfo to be present. It appends views to
	 * fl_lable_container and ll_tiezi_content_container without clearing them first. It also
	 * replaces imgPaths and imgBeanList on the page, which addImageModul and the image viewer read
	 * later.
	 */
	public static void setHeadData(final FindTieziDetailUI detailUI, final FindTieZiDetailBean mTieZiDetailBean) {
		if (mTieZiDetailBean != null) {
			detailUI.setMemberId(mTieZiDetailBean.msgInfo.memberId);
		}
		//设置标签
		Context context = detailUI;
		String lables = mTieZiDetailBean.msgInfo.labels;
		if (StringTool.isNull(lables)) { //标签隐藏
			detailUI.fl_lable_container.setVisibility(View.GONE);
		} else {
			detailUI.fl_lable_container.setVisibility(View.VISIBLE);
			// Labels are separated by commas and at most the first four are shown, each as
			// "#label" in 15sp blue; for "a,b,c,d,e" the views read #a, #b, #c and #d.
			String[] lableArr = lables.split(",");
			List<String> tags = Arrays.asList(lableArr);
			int n;
			if (tags.size() > 4) {
				n = 4;
			} else {
				n = tags.size();
			}
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < n; i++) {
				TextView tv = new TextView(context);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				String str = tags.get(i);
				tv.setText("#" + str);
				tv.setTextColor(Color.parseColor("#1094fc"));
				detailUI.fl_lable_container.addView(tv, params);
			}
		}

		detailUI.tv_comment_counts.setText(String.valueOf(mTieZiDetailBean.msgInfo.replyCount));
		detailUI.commentWidget.setCommentCounts(mTieZiDetailBean.msgInfo.replyCount);
		detailUI.commentWidget.setLikeCount(mTieZiDetailBean.msgInfo.likeCount);
		detailUI.commentWidget.setLikeIcon(mTieZiDetailBean.msgInfo.hasLike);
		detailUI.tv_author_name.setText(mTieZiDetailBean.msgInfo.author);
		detailUI.setAuthorName(mTieZiDetailBean.msgInfo.author);
		// The V badge is shown only for jcobLevel 1 or 2, each with its own drawable; for other
		// levels its visibility is left as it was.
		if (detailUI.icon_v != null && (mTieZiDetailBean.msgInfo.jcobLevel == 1 || mTieZiDetailBean.msgInfo.jcobLevel == 2)) {
			detailUI.icon_v.setVisibility(View.VISIBLE);
			detailUI.icon_v.setBackgroundResource(mTieZiDetailBean.msgInfo.jcobLevel == 1 ? UiTool.getResId("drawable", "find_icon_v1")
					: UiTool.getResId("drawable", "find_icon_v2"));
		}

		// msgType 1 is a bar post with title, bar link and follow button; msgType 2 is a viewpoint
		// on a match, which hides those views and shows the match panel instead.
		if (mTieZiDetailBean.msgInfo.msgType == 1) {
			detailUI.tv_name_bar.setText(mTieZiDetailBean.msgInfo.source);
			detailUI.tv_time_send.setText(mTieZiDetailBean.msgInfo.publishTime + "发表于   ");
			detailUI.tv_tiezi_title.setText(mTieZiDetailBean.msgInfo.title);
			detailUI.setTieziTitle(mTieZiDetailBean.msgInfo.title);
			detailUI.tv_tiezi_title.setTypeface(Typeface.DEFAULT_BOLD);
			detailUI.tv_bar_send.setText(mTieZiDetailBean.msgInfo.source);
			detailUI.tv_bar_send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("clubId", mTieZiDetailBean.msgInfo.clubId);
					ActivityTool.forwardTarget(detailUI, BarHomeUI.class, intent);
				}
			});
			detailUI.tv_attention_icon.setSelected(mTieZiDetailBean.msgInfo.isFocus == 1);
			// The follow button is hidden for clubId 1 and for the user's own posts.
			detailUI.tv_attention_icon.setVisibility(mTieZiDetailBean.msgInfo.clubId == 1 || UserTool.isUserSelf(mTieZiDetailBean.msgInfo.memberId) ? View.GONE
					: View.VISIBLE);
			detailUI.tv_attention_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Following needs a login and uses the same login target as the menu actions.
					if (!UserTool.isLogin()) {
						ActivityTool.forwardTarget(detailUI, "uikey_user_login", 1, new String[][] { { "LOGIN_BET", "2"
							} });
					} else {
						detailUI.focus(mTieZiDetailBean.msgInfo);
					}
				}
			});
		} else if (mTieZiDetailBean.msgInfo.msgType == 2) { // 观点
			detailUI.find_tiezi_detail_content.findViewById(UiTool.getResId("id", "ll_tiezi_title_container")).setVisibility(View.GONE);
			detailUI.tv_bar_send.setVisibility(View.GONE);
			detailUI.tv_attention_icon.setVisibility(View.GONE);
			detailUI.tv_name_bar.setText("观点");
			detailUI.tv_time_send.setText(mTieZiDetailBean.msgInfo.publishTime + "  发表了观点");
			// 显示比赛信息
			detailUI.ll_match_info_container.setVisibility(View.VISIBLE);
			MatchView matchView = mTieZiDetailBean.msgInfo.view;
			if (matchView != null) {
				detailUI.tv_match_info.setText(matchView.leagueName + " " + matchView.matchDateTime);
				// For matchType 1 the three result tabs are children 0, 2 and 4 of ll_match_view:
				// host win, draw and away win. fcst picks the highlighted tab: 3 marks the host
				// tab, 1 marks the draw tab with a green rectangle, 0 marks the away tab, and any
				// other value leaves all three plain.
				if (matchView.matchType == 1) {
					LinearLayout firstTab = (LinearLayout) detailUI.ll_match_view.getChildAt(0);
					LinearLayout secondTab = (LinearLayout) detailUI.ll_match_view.getChildAt(2);
					LinearLayout thirdTab = (LinearLayout) detailUI.ll_match_view.getChildAt(4);
					TextView hostName = (TextView) firstTab.findViewById(UiTool.getResId("id", "tv_name"));
					TextView hostResult = (TextView) firstTab.findViewById(UiTool.getResId("id", "tv_result"));
					hostName.setText(matchView.hostTeamName);
					hostResult.setText("主胜");

					TextView pinName = (TextView) secondTab.findViewById(UiTool.getResId("id", "tv_name"));
					TextView pinResult = (TextView) secondTab.findViewById(UiTool.getResId("id", "tv_result"));
					pinName.setText("平");
					pinResult.setVisibility(View.GONE);

					TextView awayName = (TextView) thirdTab.findViewById(UiTool.getResId("id", "tv_name"));
					TextView awayResult = (TextView) thirdTab.findViewById(UiTool.getResId("id", "tv_result"));
					awayName.setText(matchView.awayTeamName);
					awayResult.setText("客胜");
					switch (matchView.fcst) {
						case 0:
							thirdTab.setBackgroundResource(UiTool.getResId("drawable", "find_match_result_right_tab_bg"));
							awayName.setTextColor(0xffffffff);
							awayResult.setTextColor(0xffffffff);
							break;
						case 1:
							GradientDrawable drawable = new GradientDrawable();
							drawable.setShape(GradientDrawable.RECTANGLE);
							drawable.setColor(Color.parseColor("#2eb670"));
							secondTab.setBackgroundDrawable(drawable);
							pinName.setTextColor(0xffffffff);
							break;
						case 3:
							firstTab.setBackgroundResource(UiTool.getResId("drawable", "find_match_result_left_tab_bg"));
							hostName.setTextColor(0xffffffff);
							hostResult.setTextColor(0xffffffff);
							break;
					}
				} else if (matchView.matchType == 2) {
					// matchType 2 has no draw: children 1 and 2 are hidden, the two remaining tabs
					// are widened to 150 by 36 dp, and the order flips so the away team is on the
					// left. fcst 0 highlights the away tab and 3 highlights the host tab.
					detailUI.ll_match_view.getChildAt(1).setVisibility(View.GONE);
					detailUI.ll_match_view.getChildAt(2).setVisibility(View.GONE);
					LinearLayout firstTab = (LinearLayout) detailUI.ll_match_view.getChildAt(0);
					LinearLayout thirdTab = (LinearLayout) detailUI.ll_match_view.getChildAt(4);
					UiTool.setViewWidth(firstTab, UiTool.dpToPx(context, 150), UiTool.dpToPx(context, 36));
					UiTool.setViewWidth(thirdTab, UiTool.dpToPx(context, 150), UiTool.dpToPx(context, 36));

					TextView awayName = (TextView) firstTab.findViewById(UiTool.getResId("id", "tv_name"));
					TextView awayResult = (TextView) firstTab.findViewById(UiTool.getResId("id", "tv_result"));
					awayName.setText(matchView.awayTeamName);
					awayResult.setText("客胜");

					TextView hostName = (TextView) thirdTab.findViewById(UiTool.getResId("id", "tv_name"));
					TextView hostResult = (TextView) thirdTab.findViewById(UiTool.getResId("id", "tv_result"));
					hostName.setText(matchView.hostTeamName);
					hostResult.setText("主胜");
					switch (matchView.fcst) {
						case 0:
							firstTab.setBackgroundResource(UiTool.getResId("drawable", "find_match_result_left_tab_bg"));
							awayName.setTextColor(0xffffffff);
							awayResult.setTextColor(0xffffffff);
							break;
						case 3:
							thirdTab.setBackgroundResource(UiTool.getResId("drawable", "find_match_result_right_tab_bg"));
							hostName.setTextColor(0xffffffff);
							hostResult.setTextColor(0xffffffff);
							break;
					}
				}
			}
		}

		// auditStatus 0 and 2 show a status label. Any other value hides the label and may show
		// one corner icon, where top wins over good and good wins over hot. If none of the three
		// flags is 1, the corner icon keeps its current state.
		if (mTieZiDetailBean.msgInfo.auditStatus == 0) {
			detailUI.tv_audit_icon.setVisibility(View.VISIBLE);
			detailUI.tv_audit_icon.setText("审核中");
		} else if (mTieZiDetailBean.msgInfo.auditStatus == 2) {
			detailUI.tv_audit_icon.setVisibility(View.VISIBLE);
			detailUI.tv_audit_icon.setText("审核未通过");
		} else {
			detailUI.tv_audit_icon.setVisibility(View.GONE);
			if (mTieZiDetailBean.msgInfo.topFlag == 1) { // 置顶
				detailUI.iv_corner_icon.setVisibility(View.VISIBLE);
				detailUI.iv_corner_icon.setImageResource(UiTool.getResId("drawable", "find_bar_zhiding"));
			} else if (mTieZiDetailBean.msgInfo.goodFlag == 1) { // 精华
				detailUI.iv_corner_icon.setVisibility(View.VISIBLE);
				detailUI.iv_corner_icon.setImageResource(UiTool.getResId("drawable", "find_tiezi_jinhua"));
			} else if (mTieZiDetailBean.msgInfo.hotFlag  == 1) { // 热门
				detailUI.iv_corner_icon.setVisibility(View.VISIBLE);
				detailUI.iv_corner_icon.setImageResource(UiTool.getResId("drawable", "find_tiezi_hot"));
			}
		}

		// The default head image is set as the background first, so a post without headUrl still
		// shows it.
		detailUI.tv_headImg.setBackgroundResource(UiTool.getResId("drawable", "find_user_head_img_default"));
		if (StringTool.isNotNull(mTieZiDetailBean.msgInfo.headUrl)) {
			ImageBean data = new ImageBean(mTieZiDetailBean.msgInfo.headUrl, UiTool.dpToPx(context, 100), UiTool
					.dpToPx(context, 100), 1);
			detailUI.setHeadImageUrl(mTieZiDetailBean.msgInfo.headUrl);
			detailUI.getImageLoaderUtils().loadImage(data, detailUI.tv_headImg);
		}

		// Each image's mark is a character offset into content. An image whose mark does not parse
		// is left out of all three lists, and the lists only grow together, so index i refers to
		// the same image in positions, imgPaths and imgBeanList.
		List<FindContentImgBean> imgList = mTieZiDetailBean.msgInfo.mediaOptionList;
		ArrayList<Integer> positions = new ArrayList<Integer>();
		detailUI.imgPaths = new ArrayList<String>();
		detailUI.imgBeanList = new ArrayList<>();
		if (imgList != null && imgList.size() != 0) {
			for (int i = 0; i < imgList.size(); i++) {
				FindContentImgBean imgBean = imgList.get(i);
				try {
					positions.add(Integer.parseInt(imgBean.mark.trim()));
					detailUI.imgPaths.add(imgBean.path);
					detailUI.imgBeanList.add(imgBean);
				} catch (Exception e) {
					// 图片位置无效时跳过该图片
				}

			}
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin = UiTool.dpToPx(context, 8);
		params.topMargin = UiTool.dpToPx(context, 8);

		LinearLayout.LayoutParams txtparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Text views get 15 dp side margins; image layouts reuse params, and addImageModul sets
		// their width and side margins.
		txtparams.leftMargin = UiTool.dpToPx(15);
		txtparams.rightMargin = UiTool.dpToPx(15);
		// Content is cut at each offset, clamped to the content length. For content of length 10
		// with marks "3" and "7", the order is text 0..3, image 0, text 3..7, image 1, then the
		// tail 7..10. A mark of 15 is treated as 10, and an image whose offset is not past the
		// previous cut is added with no text before it.
		if (!positions.isEmpty()) {
			int startPosition = 0;
			for (int i = 0; i < positions.size(); i++) {
				int img_position = positions.get(i);
				if (img_position > mTieZiDetailBean.msgInfo.content.length()) {
					img_position = mTieZiDetailBean.msgInfo.content.length();
				}
				if (startPosition >= img_position) {
					addImageModul(detailUI, detailUI.imgBeanList.get(i), detailUI.imgPaths.get(i), params);
				} else {
					TextView tv = new TextView(context);
					tv.setGravity(Gravity.CENTER_VERTICAL);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					tv.setLineSpacing(UiTool.dpToPx(context, 8), 1.0f);
					tv.setTextColor(context.getResources().getColor(UiTool.getResId("color", "find_tiezi_detail_black")));
					String sub_content = mTieZiDetailBean.msgInfo.content.substring(startPosition, img_position);
					SpannableStringBuilder spannableString = EmotionUtil.getSpannableString(context, sub_content);
					tv.setText(spannableString);
					detailUI.ll_tiezi_content_container.addView(tv, txtparams);
					addImageModul(detailUI, detailUI.imgBeanList.get(i), detailUI.imgPaths.get(i), params);
				}
				startPosition = img_position;
			}
			// The text after the last image is added only when it is not empty, so a post that
			// ends in an image gets no blank text view.
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tv.setLineSpacing(UiTool.dpToPx(context, 8), 1.0f);
			String sub_content = mTieZiDetailBean.msgInfo.content.substring(startPosition);
			if (StringTool.isNotNull(sub_content)) {
				SpannableStringBuilder spannableString = EmotionUtil.getSpannableString(context, sub_content);
				tv.setTextColor(context.getResources().getColor(UiTool.getResId("color", "find_tiezi_detail_black")));
				tv.setText(spannableString);
				detailUI.ll_tiezi_content_container.addView(tv, txtparams);
			}
		} else {
			// With no valid image mark, the whole content becomes one text view.
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tv.setLineSpacing(UiTool.dpToPx(context, 8), 1.0f);
			tv.setTextColor(context.getResources().getColor(UiTool.getResId("color", "find_tiezi_detail_black")));
			SpannableStringBuilder spannableString = EmotionUtil.getSpannableString(context, mTieZiDetailBean.msgInfo.content);
			tv.setText(spannableString);
			detailUI.ll_tiezi_content_container.addView(tv, txtparams);
		}
		// Runs last, so the vote view sits below all text and images.
		setTouPiaoView(detailUI, mTieZiDetailBean);
	}

	/**
	 * 向帖子详情文本中添加图片
	 * @param detailUI
	 * @param imgBean
	 * @param imgPath
	 * @param params
	 */
	public static void addImageModul(final FindTieziDetailUI detailUI, FindContentImgBean imgBean, String imgPath, LinearLayout.LayoutParams params) {
		// setWidthAndHeight is called before the ratio is taken; RatioLayout keeps that
		// width-over-height ratio for the image.
		imgBean.setWidthAndHeight();
		final float ratio = 1.0f * imgBean.getWidth() / imgBean.getHeight();
		final RatioLayout ratioLayout = new RatioLayout(detailUI);
		ratioLayout.setRatio(ratio);
		// The tag stores the image's index in imgPaths. A tap reads it back to open
		// ImageViewDetailUI at that image with the full list. When two images share a path,
		// indexOf returns the first one.
		int img_index = detailUI.imgPaths.indexOf(imgPath);
		ratioLayout.setTag(img_index);

		ratioLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("img_urls", detailUI.imgPaths);
				intent.putExtra("currentIndex", (Integer) ratioLayout.getTag());
				ActivityTool.forwardTarget(detailUI, ImageViewDetailUI.class, intent);
			}
		});
		// The width is screenWidth minus 32 dp, and the load request keeps the ratio: with a width
		// of 984 px and an 800x600 image, the ratio is about 1.333 and the height ceil(984 /
		// 1.333...) is 738.
		int width = detailUI.screenWidth - UiTool.dpToPx(detailUI, 32);
		// params is the caller's shared object, so each call overwrites its width and side margins
		// before the view is added.
		params.width = width;
		params.leftMargin = UiTool.dpToPx(15);
		params.rightMargin = UiTool.dpToPx(15);
		detailUI.ll_tiezi_content_container.addView(ratioLayout, params);
		ratioLayout.setBackgroundColor(Color.parseColor("#f3f3f3"));
		ImageBean data = new ImageBean(imgPath, width, (int) Math.ceil(width / ratio), 0);
		detailUI.getImageLoaderUtils().loadImage(data, ratioLayout);
	}

	/** 投票 */
	public static void setTouPiaoView(final FindTieziDetailUI detailUI, final FindTieZiDetailBean mTieZiDetailBean) {
		// A post has a vote only when msgInfo.vote is set. In that case the title gets a "[投票]"
		// prefix, replacing the title setHeadData wrote, and a TouPiaoDetailView is appended to
		// the content. tpBean is told whether the current user wrote the post before setData is
		// called.
		TouPiaoDetailBean tpBean = mTieZiDetailBean.msgInfo.vote;
		if (tpBean != null) {
			detailUI.tv_tiezi_title.setText("[投票]" + mTieZiDetailBean.msgInfo.title);
			final TouPiaoDetailView detailView = new TouPiaoDetailView(detailUI);
			detailUI.ll_tiezi_content_container.addView(detailView);
			tpBean.setIsAuthor(UserTool.isUserSelf(mTieZiDetailBean.msgInfo.memberId));
			detailView.setData(tpBean);
			detailView.setTouPiaoListener(new TouPiaoListener() {
				@Override
				public void onClick(TouPiaoDetailBean bean, ArrayList<VoteOptionBean> selectedOptions) {
					// Selected option ids are joined with commas, so ids 5, 7 and 9 give "5,7,9";
					// an empty selection sends an empty string.
					StringBuilder voteOptionStr = new StringBuilder();
					for (int i = 0; i < selectedOptions.size(); i++) {
						voteOptionStr.append(selectedOptions.get(i).optionId);
						if (i != selectedOptions.size() - 1) {
							voteOptionStr.append(",");
						}
					}
					FindLaudMsgTool.vote(detailUI,detailUI.getNetConnect(), mTieZiDetailBean.msgInfo.id, bean.id, voteOptionStr.toString(), new VoteCallBack() {
						@Override
						public void voteSuccess(VoteBackBean bean) {
							// On success, a local broadcast with action
							// "com.find.msg_content.voted" carries the new vote and msgId to local
							// receivers. Then the bean and the view are both updated with the
							// returned vote.
							Intent intent = new Intent();
							intent.setAction("com.find.msg_content.voted");
							intent.putExtra("vote", bean.vote);
							intent.putExtra("msgId", mTieZiDetailBean.msgInfo.id);
							LocalLocalReceiverTool.notifyegisMsg(detailUI, intent);
							UiTool.DisplayToast(detailUI, "投票成功");
							mTieZiDetailBean.msgInfo.vote = bean.vote;
							detailView.updateData(bean.vote);
						}

						@Override
						public void voteFail(String respMsg) {
							// 投票失败
							UiTool.DisplayToast(detailUI, !StringTool.isNotNull(respMsg) ? "投票失败" : respMsg);
						}
					});
				}
			});
		}
	}

	/**
	 * Opens CommunityCommonUI for one label, passing a FindParamBean built from 10, the label and
	 * 0L, with receiveAction set to "_state_hotlable".
	 */
	public static void inHotPage(BaseUI context, String lable) {
		FindParamBean findParamBean = new FindParamBean(10, lable, 0L);
		findParamBean.receiveAction = "_state_hotlable";
		ActivityTool.forwardTarget(context, CommunityCommonUI.class, "findParamBean", findParamBean);
	}
}
