/*
 * Builds one row of a post feed. The static factory picks a concrete subclass from the post's
 * style type and subscribes the row to a local broadcast action. A subclass's initViews must set
 * layoutRoot before any of the init* helpers look up child views by resource name. setViewValues
 * then copies the bound FindContentBean into the views and attaches every click handler. Image
 * loading is gated by the scroll state that arrives through the broadcast, and the like, follow,
 * share and comment handlers read and write the bound bean at tap time.
 */
package com.cysabex.widget.find.ui.control.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.control.share.ShareBean;
import com.cysabex.widget.control.share.ShareTool;
import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.domain.content.FindContentBean;
import com.cysabex.widget.find.domain.content.ScrollStateBean;
import com.cysabex.widget.find.domain.detail.FindQueryStatusBean;
import com.cysabex.widget.find.tool.EmotionUtil;
import com.cysabex.widget.find.tool.FindLaudMsgTool;
import com.cysabex.widget.find.tool.FindSnsMemberTool;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.ui.activity.bar.BarHomeUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindTieziDetailUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindZiXunDetailUI;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.acpbase.common.config.AcpConfig;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.LocalLocalReceiverTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.member.util.UserTool;

/**
 * Subclasses inflate a layout into layoutRoot and supply setContent. The shared code here fills
 * and wires whichever of the named child views that layout actually contains.
 */
public abstract class BaseContentView extends LinearLayout {

	/**
	 * Click handlers cast this to Activity and to BaseUI, so the view has to be created with a
	 * BaseUI activity as its context.
	 */
	protected Context context;

	protected LayoutInflater inflater;
	public LinearLayout.LayoutParams layoutParams;

	/**
	 * Handlers read this field when they fire, not when they are attached, so binding a new bean
	 * changes what every existing listener acts on.
	 */
	public FindContentBean findContent;
	/**
	 * When true, isShowImgSrc returns true whatever the scroll state is.
	 */
	private boolean isForceShowImg;
	/**
	 * This is the last state taken from the broadcast. While it is null and images are not forced,
	 * isShowImgSrc returns false.
	 */
	protected ScrollStateBean scrollStateBean;

	/**
	 * initViews runs inside this constructor. Because a subclass's constructor reaches this point
	 * before its own field initializers run, initViews can rely on pageType, context and inflater
	 * but not on fields the subclass initializes itself.
	 */
	public BaseContentView(Context context, int pageType) {
		super(context);
		this.context = context;
		this.pageType = pageType;
		inflater = LayoutInflater.from(context);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		initViews();
	}

	/**
	 * Both guandian styles map to the same GuandianContentView, which is built without a pageType
	 * and so keeps pageType 0. Every other mapped style passes pageType through.
	 */
	public static BaseContentView getFindContentView(int type, Context context,
			String receiveAction, int pageType) {
		BaseContentView cotentView = null;
		switch (type) {
			case FindContentBean.G_style_tiezi_no_img:
				cotentView = new Tiezi0ContentView(context, pageType);
				break;
			case FindContentBean.G_style_tiezi_one_img:
				cotentView = new Tiezi1ContentView(context, pageType);
				break;
			case FindContentBean.G_style_tiezi_multi_img:
				cotentView = new Tiezi3ContentView(context, pageType);
				break;
			case FindContentBean.G_style_guandian_zq:
				cotentView = new GuandianContentView(context);
				break;
			case FindContentBean.G_style_guandian_lq:
				cotentView = new GuandianContentView(context);
				break;
			case FindContentBean.G_style_tiezi_toupiao:
				cotentView = new TouPiaoContentView(context, pageType);
				break;
			default:

				break;
		}
		// Subscribes the new view to the caller's action, so it reacts to that list's scroll
		// broadcasts. It should later be paired with unbindLocalReceiverTool.
		cotentView.initLocalRecerverTool(receiveAction);
		return cotentView;
	}

	/**
	 * initViews assigns this field, and all findViewById lookups in this class search under it.
	 */
	public View layoutRoot;
	protected View layoutTitleContainer;
	protected ImageView ivZan, ivShare, ivCommment;
	protected TextView tvZanCount, tvCommmentCount, tvTitle, tvUser, tvTime,
			tvContent, tvFabiao, tvBar, tvBarEnd, tvCorner, tvSelector, tvFlag;

	protected TextView tvUserIcon;
	protected View layoutTieziTop;
	protected View layoutZixunTop;
	/**
	 * This stays null when the layout has no view of that name, and each use checks for null
	 * first.
	 */
	private TextView tv_attention_btn;
	private View iconV;

	/**
	 * It must assign layoutRoot, and it must also assign layoutTitleContainer, layoutTieziTop and
	 * layoutZixunTop if setViewsByMsgType or initZixunViews will run.
	 */
	protected abstract void initViews();

	/**
	 * Views are found by name through UiTool.getResId, so any name missing from the layout leaves
	 * its field null. The two count labels are set to 13sp only when they exist.
	 */
	protected void initBaseViews() {
		ivZan = layoutRoot.findViewById(UiTool.getResId("id", "ivZan"));
		ivCommment = layoutRoot.findViewById(UiTool.getResId("id", "ivCommment"));
		ivShare = layoutRoot.findViewById(UiTool.getResId("id", "ivShare"));

		tvZanCount = layoutRoot.findViewById(UiTool.getResId("id", "tvZanCount"));
		tvCommmentCount = layoutRoot.findViewById(UiTool
                .getResId("id", "tvCommmentCount"));

		if (tvZanCount != null) {
			tvZanCount.setTextSize(13.0F);
		}

		if (tvCommmentCount != null) {
			tvCommmentCount.setTextSize(13.0F);
		}

	}

	/**
	 * Any view not present in the layout stays null. setViewValues checks some of these fields but
	 * uses tvUser, tvTitle and tvCommmentCount without a check.
	 */
	protected void initTieziViews() {
		tvUserIcon = layoutRoot.findViewById(UiTool.getResId("id", "tvUserIcon"));

		tvUser = layoutRoot.findViewById(UiTool.getResId("id", "tvUser"));
		tvTime = layoutRoot.findViewById(UiTool.getResId("id", "tvTime"));

		tvBar = layoutRoot.findViewById(UiTool.getResId("id", "tvBar"));
		tvTitle = layoutRoot.findViewById(UiTool.getResId("id", "tvTitle"));
		tvContent = layoutRoot.findViewById(UiTool.getResId("id", "tvContent"));

		tvFabiao = layoutRoot.findViewById(UiTool.getResId("id", "tvFabiao"));
		tvBarEnd = layoutRoot.findViewById(UiTool.getResId("id", "tvBarEnd"));
		tvCorner = layoutRoot.findViewById(UiTool.getResId("id", "tvCorner"));
		tvSelector = layoutRoot.findViewById(UiTool.getResId("id", "tvSelector"));
		tvFlag = layoutRoot.findViewById(UiTool.getResId("id", "tvFlag"));

		tv_attention_btn = (TextView) layoutRoot.findViewById(UiTool.getResId("id",
				"tv_attention_btn"));
		iconV = layoutRoot.findViewById(UiTool.getResId("id", "icon_v"));
	}

	/**
	 * Hides the post title block and repoints tvTitle, tvTime and tvCorner at the second header's
	 * views, so setViewValues writes into that header. Calling initTieziViews afterwards would
	 * point these fields back at the first header.
	 */
	protected void initZixunViews() {
		layoutTitleContainer.setVisibility(View.GONE);

		tvTitle = layoutRoot.findViewById(UiTool.getResId("id", "tvTitle2"));
		tvTime = layoutRoot.findViewById(UiTool.getResId("id", "tvTime2"));
		tvCorner = layoutRoot.findViewById(UiTool.getResId("id", "tvCorner2"));
	}

	/**
	 * With pageType 1 neither header is touched. Otherwise msgType 3 shows the zixun header and
	 * rebinds its views, and every other msgType shows the tiezi header. For example, pageType 0
	 * with msgType 3 hides layoutTieziTop.
	 */
	protected void setViewsByMsgType() {
		if (pageType != 1) {
			if (findContent.msgType == 3) {
				layoutTieziTop.setVisibility(View.GONE);
				layoutZixunTop.setVisibility(View.VISIBLE);
				initZixunViews();
			} else {
				layoutTieziTop.setVisibility(View.VISIBLE);
				layoutZixunTop.setVisibility(View.GONE);
			}
		}

	}

	public void setAttenBtnVisibility(int visibility) {
		if (tv_attention_btn != null)
			tv_attention_btn.setVisibility(visibility);

	}

	/**
	 * Created lazily on the first follow request. The attention button and the selector menu share
	 * this one instance.
	 */
	private FindSnsMemberTool mFindSnsMemberTool;

	/**
	 * A logged-out user is sent to login. Otherwise a follow or unfollow request is sent for
	 * findContent.memberId, and on success the button's selected state is updated from isFocus.
	 */
	protected void setAttenBtnClick() {
		if (tv_attention_btn != null) {
			final BaseUI baseUI = (BaseUI) context;

			tv_attention_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!UserTool.isLogin()) {
						ActivityTool.toLoginUi(baseUI);
					} else {
						if (mFindSnsMemberTool == null) {
							mFindSnsMemberTool = new FindSnsMemberTool();
						}

						// targetFocus is the requested state (1 follow, 0 unfollow), fixed at tap
						// time. The callback writes that value rather than flipping again. Example:
						// isFocus 1 gives targetFocus 0, and after success isFocus is 0.
						final int targetFocus = findContent.isFocus == 1 ? 0 : 1;
						mFindSnsMemberTool.memberFocus(context,
								baseUI.getNetConnect(), 0,
								findContent.memberId, targetFocus, 0,
								new FindSnsMemberTool.MemberFocusCallBack() {

									@Override
									public void memberFocusSuccess(String respMsg) {
										findContent.isFocus = targetFocus == 1 ? 1 : 0;
										tv_attention_btn.setSelected(
												findContent.isFocus == 1);
										UiTool.DisplayToast(context, respMsg);
									}

									@Override
									public void memberFocusFail(String respMsg) {
										// An empty server message is replaced by a fixed failure
										// text, so the toast is never blank.
										if (StringTool.isNull(respMsg)) {
											respMsg = "操作失败";
										}

										UiTool.DisplayToast(context, respMsg);
									}
								});
					}
				}
			});
		}

	}

	/**
	 * This does nothing when the layout has no selector view.
	 */
	public void setSelectorVisibility(int visibility) {
		if (tvSelector != null) {
			tvSelector.setVisibility(visibility);
		}

	}

	/**
	 * The menu is built at tap time from the login state. A logged-out user gets a one-item menu.
	 * A logged-in user gets a follow or unfollow item labelled from isFocus, followed by the same
	 * second action.
	 */
	protected void setSelectorClick() {
		if (tvSelector != null) {
			tvSelector.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!UserTool.isLogin()) {
						PopwidnowBean popwindowBean = new PopwidnowBean("举报", null, null, null, null);

						CommonPopwindow popwindow = CommonPopwindow.showSelectPopWindow(
								context, popwindowBean);
						popwindowBean.onItemClick = popwindow.new OnItemClick() {

							public void onTop0Click() {
								popwindow.dismiss();
								// Login is checked again when the item is tapped. A user still
								// logged out is forwarded to login with LOGIN_BET set to 2;
								// otherwise the admin manage screen opens with code 3 and the post
								// id.
								if (!UserTool.isLogin()) {
									ActivityTool.forwardTarget(((Activity) context),
											"uikey_user_login", 1,
											new String[][]{
													{"LOGIN_BET", "2"}
											});
								} else {
									FindTool.toAdminManageUI((Activity) context, 3,
											findContent.id
									);
								}

							}
						};
					} else {
						String concerned;
						// The label reflects the current state. For example, isFocus 1 offers the
						// unfollow text and then sends targetFocus 0.
						if (findContent.isFocus == 1) {
							concerned = "取消关注";
						} else {
							concerned = "关注";
						}
						PopwidnowBean popwindowBean = new PopwidnowBean(concerned, "举报",
																		null,
																		null, null);
						CommonPopwindow popwindow = CommonPopwindow.showSelectPopWindow(context,
																						 popwindowBean);
						popwindowBean.onItemClick = popwindow.new OnItemClick() {
							public void onTop0Click() {
								popwindow.dismiss();
								if (mFindSnsMemberTool == null) {
									mFindSnsMemberTool = new FindSnsMemberTool();
								}

								// The target state is fixed at tap time, as on the attention
								// button. This path updates only findContent.isFocus and the
								// toast, not any button's selected state.
								final int targetFocus = findContent.isFocus == 1 ? 0 : 1;
								mFindSnsMemberTool.memberFocus(context,
															   ((BaseUI) context)
																	   .getNetConnect(),
															   0,
															   findContent.memberId,
															   targetFocus,
															   0,
															   new FindSnsMemberTool.MemberFocusCallBack() {

																   @Override
																   public void memberFocusSuccess(
																		   String respMsg) {
																	   findContent.isFocus = targetFocus ==
																							 1 ? 1 : 0;

																	   UiTool.DisplayToast(
																			   context,
																			   respMsg
																	   );
																   }

																   @Override
																   public void memberFocusFail(
																		   String respMsg) {
																	   if (StringTool
																			   .isNull(
																					   respMsg)
																	   ) {
																		   respMsg = "操作失败";
																	   }
																	   UiTool.DisplayToast(
																			   context,
																			   respMsg
																	   );
																   }
															   }
								);
							}

							// The second item always opens the admin manage screen with code 3 and
							// the post id. No login check is needed because this menu is built
							// only for logged-in users.
							public void onTop1Click() {
								popwindow.dismiss();
								FindTool.toAdminManageUI((Activity) context, 3, findContent.id);
							}
						};

					}

				}
			});
		}

	}

	/**
	 * Each of the three action areas is looked up by name and gets a listener only if it exists. A
	 * null layoutRoot attaches nothing.
	 */
	protected void setCommonClicks() {
		if (layoutRoot != null) {

			if (layoutRoot.findViewById(UiTool.getResId("id", "layoutZan")) != null) {
				layoutRoot.findViewById(UiTool.getResId("id", "layoutZan"))
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!UserTool.isLogin()) {
									ActivityTool.forwardTarget(((Activity) context),
											"uikey_user_login",
											new String[][]{
													{"LOGIN_BET", "2"}
											});

								} else {

									// Each tap sends a new NetConnect with the inverse of hasLike
									// as the requested state, so a liked post sends false.
									FindLaudMsgTool.laudMsg(context,
											new NetConnect(),
											findContent.id,
											!findContent.hasLike,
											new FindLaudMsgTool.LaudMsgCallBack() {

												@Override
												public void laudMsgSuccess(
														FindQueryStatusBean bean) {
													// On success hasLike flips and the count shown comes
													// from the server's laudCount. For example,
													// laudCount 0 shows the text label rather than "0",
													// and laudCount 7 shows "7".
													findContent.hasLike = !findContent.hasLike;

													if (bean.laudCount == 0) {
		    											tvZanCount.setText("点赞");
		    										} else {
		    											tvZanCount
		    													.setText(bean.laudCount
		    																 + "");
		    										}
													ivZan.setSelected(
															findContent.hasLike);

												}

												@Override
												public void laudMsgFail(String respMsg) {
													// A fixed failure text is shown, and respMsg is not
													// used.
													UiTool.DisplayToast(context, "操作失败");

												}
											});
								}
							}
						});
			}

			if (layoutRoot.findViewById(UiTool.getResId("id", "layoutCommment")) != null) {
				layoutRoot.findViewById(UiTool.getResId("id", "layoutCommment"))
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The detail screen receives msgId and locationComment=true.
								// msgType 1 or 2 opens the tiezi detail, msgType 3 opens the zixun
								// detail, and any other type opens nothing.
								Intent intent = new Intent();
								intent.putExtra("msgId", findContent.id);
								//跳转到详情页,定位到评论部分
								intent.putExtra("locationComment", true);

								if (findContent.msgType == 1 || findContent.msgType == 2) {
									ActivityTool.forwardTarget(((Activity) context),
											FindTieziDetailUI.class, intent);
								} else if (findContent.msgType == 3) {
									ActivityTool.forwardTarget(((Activity) context),
											FindZiXunDetailUI.class, intent);

								}

							}
						});
			}

			if (layoutRoot.findViewById(UiTool.getResId("id", "layoutShare")) != null) {
				layoutRoot.findViewById(UiTool.getResId("id", "layoutShare"))
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!UserTool.isLogin()) {
									ActivityTool.toLoginUi((Activity) context);
								} else {
									final ShareBean shareBean = new ShareBean();
									shareBean.setContext((Activity) context);
									shareBean.setTitle(findContent.title);

									// For example, id 123 gives S_urlAicai +
									// "/sns/msg/detail/123?shareOrgin=jcob".
									shareBean.setUrl(
											AcpConfig.S_urlAicai + "/sns/msg/detail/"
													+ findContent.id
													+ "?shareOrgin=jcob");
									// Emoji markup is first replaced with an empty string, then
									// the text is cut by FindTool.subStringByLimit with limit 40.
									shareBean.setContent(FindTool.subStringByLimit(
											FindTool.replaceFindEmoji(findContent.content, ""),
											40));
									// msgType 1 gets a fixed prefix plus the title and the same
									// 40-limit excerpt. msgType 3 gets only the title. Other types
									// leave contentWeibo unset.
									if (findContent.msgType == 1) {
										shareBean.contentWeibo =
												"小伙伴们正在热议，梅西看了默默点赞，C罗看了1秒转发:"
														+ findContent.title + "," +
														FindTool.subStringByLimit(
																FindTool.replaceFindEmoji(
																		findContent.content,
																		""), 40);
									} else if (findContent.msgType == 3) {
										shareBean.contentWeibo = findContent.title;
									}
									shareBean.setNum(100);
									shareBean.setShareType(1);
									// Only the one-image and multi-image styles try to attach a
									// picture: the first thumbnail, loaded at 100dp square. The
									// load is asynchronous and ShareTool.share below is not made
									// to wait for it.
									switch (findContent.styleType) {
										case FindContentBean.G_style_tiezi_one_img:
										case FindContentBean.G_style_tiezi_multi_img:
											if (findContent.thumbnailMediaOptionList !=
													null
													&&
													findContent.thumbnailMediaOptionList
															.size() > 0) {
												ImageBean data = new ImageBean(
														findContent.thumbnailMediaOptionList.get(
																0).path,
														UiTool.dpToPx(context, 100),
														UiTool.dpToPx(context, 100),
														0);
												((BaseUI) context)
														.getImageLoaderUtils()
														.loadImageWithCallBack(data,
																new ImageBean.OnLoadBitmapCallBack() {

																	public void loadComplete(
																			Bitmap bitmap) {
																		// A null or recycled bitmap is ignored, which leaves
																		// shareBean without an image.
																		if (bitmap !=
																				null &&
																				!bitmap
																						.isRecycled()
																		) {
																			shareBean.bitmap =
																					bitmap;
																		}

																	}
																});
											}
											break;

										default:
											break;
									}

									// Statistics are sent with the post id on both success and
									// failure, since isSuc is not checked.
									shareBean.onShareCallback = new ShareTool.OnShareCallback() {

										@Override
										public void OnShareResultCallback(boolean isSuc) {
											//大数据统计
											ShareTool.sendStaticsForFind(context,
																		 findContent.id);
										}
									};

									ShareTool.share(shareBean);

								}
							}
						});
			}
		}
	}

	/**
	 * The value 1 turns off header switching in setViewsByMsgType. The constructor overwrites this
	 * default.
	 */
	public int pageType = 0;

	/**
	 * A tap on the whole row opens the detail screen chosen by msgType, with the id passed as a
	 * string. tvBar, when present, opens the bar home screen with clubId.
	 */
	public void setItemOnClick() {
		// 进入帖子详情
		layoutRoot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FindTool.toContentDetailUI(findContent.msgType,
										   ((Activity) context),
										   String.valueOf(findContent.id)
				);

			}
		});

		if (tvBar != null) {
			tvBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("clubId", findContent.clubId);
					ActivityTool.forwardTarget(((Activity) context), BarHomeUI.class,
											   intent);

				}
			});
		}

	}

	/**
	 * findContent must be bound first. Any content length check also needs tvContent, and the text
	 * fields used without checks must exist. The method ends by attaching all click handlers, so
	 * calling it again replaces the earlier listeners.
	 */
	protected void setViewValues() {
		// The selector shows only on msgType 1 posts written by another member.
		setSelectorVisibility(
				findContent.msgType == 1 && !UserTool.isUserSelf(findContent.memberId) ?
						View.VISIBLE
						: View.GONE);

        // Levels 1 and 2 show the badge. Other levels hide it, also on a view bound again.
        if(iconV != null && (findContent.jcobLevel == 1 || findContent.jcobLevel == 2)) {
			iconV.setVisibility(VISIBLE);
            if(findContent.jcobLevel == 1) {
				iconV.setBackgroundResource(UiTool.getResId("drawable", "find_icon_v1"));
			} else {
            	iconV.setBackgroundResource(UiTool.getResId("drawable", "find_icon_v2"));
			}
		} else if (iconV != null) {
			iconV.setVisibility(GONE);
		}

		// 发帖人
		tvUser.setText(findContent.author);

		// 标题
		tvTitle.setText(findContent.title);

		// 时间
		if (tvTime != null) {
			tvTime.setText(findContent.publishTime);
		}

		// 内容
		if (findContent.content != null) {
			// Newlines become spaces and the result is stored back into the bean. Overlong text is
			// cut to exactly textShowSize characters. For example, with textShowSize 50 and a span
			// of 80, characters 47 to 79 become "..." and the final length is 50.
			findContent.content = findContent.content.replace("\n", " ");
			SpannableStringBuilder spanString = EmotionUtil.getSpannableString(context, findContent.content);
			if (spanString.length() > findContent.textShowSize) {
				spanString.replace(findContent.textShowSize - 3, spanString.length(), "...");
			}
			tvContent.setText(spanString);
		}

		// 赞
		if (tvZanCount != null) {
			// A zero count shows the text label instead of "0". The same rule applies in
			// changeZanStatus and in the like callback.
			if (findContent.likeCount == 0) {
			tvZanCount.setText("点赞");
		} else {
			tvZanCount.setText(String.valueOf(findContent.likeCount));
		}
		}
		//赞--end

		//点赞状态
		if (ivZan != null) {
			ivZan.setSelected(findContent.hasLike);
		}

		//评论
		if (findContent.replyCount == 0) {
			tvCommmentCount.setText("评论");
		} else {
			tvCommmentCount.setText(String.valueOf(findContent.replyCount));
		}
		//评论 --end

		// 资讯的话是不需要设置的
		if (findContent.msgType == 1) {
			// The source name goes into tvBar only for msgType 1, and only if the layout has that
			// view.
			if (tvBar != null) {
				tvBar.setText(findContent.source);
			}
		}

		// The corner text selects the flag drawable (jh or hot, otherwise the flag is hidden), and
		// the separate status text fills tvCorner.
		String corner = findContent.getCornerText();
		String statusTxt = findContent.getStatusText();
		if (tvFlag != null) {
			if (FindContentBean.G_corner_jh.equals(corner)) {
				tvFlag.setVisibility(View.VISIBLE);
				tvFlag.setBackgroundResource(
						UiTool.getResId("drawable", "find_tiezi_jinhua")
				);
			} else if (FindContentBean.G_corner_hot.equals(corner)) {
				tvFlag.setVisibility(View.VISIBLE);
				tvFlag.setBackgroundResource(
						UiTool.getResId("drawable", "find_tiezi_hot")
				);
			} else {
				tvFlag.setVisibility(View.GONE);
			}
		}

		//角标
		if (StringTool.isNotNull(statusTxt) && tvCorner != null) {
			// tvCorner is shown and filled only when statusTxt is non-empty. No branch in this
			// method hides it.
			tvCorner.setVisibility(View.VISIBLE);
			tvCorner.setText(statusTxt);
		}

		// The follow state is reflected only on another member's post.
		if (tv_attention_btn != null && !UserTool.isUserSelf(findContent.memberId)) {
			tv_attention_btn.setSelected(findContent.isFocus == 1);
		}

		setCommonClicks();
		setItemOnClick();
		setSelectorClick();
		setAttenBtnClick();
	}

	public abstract void setContent(final FindContentBean findContent);

	/**
	 * Lets callers, for example after returning from a detail screen, push a new like state into
	 * both the bean and the views. It does nothing unless the bean, the icon and the count label
	 * are all present.
	 */
	public void changeZanStatus(boolean hasLike, int likeCount) {
		if (findContent != null && ivZan != null && tvZanCount != null) {
			findContent.hasLike = hasLike;
			findContent.likeCount = likeCount;

			ivZan.setSelected(hasLike);
			if (likeCount == 0) {
				tvZanCount.setText("点赞");
			} else {
				tvZanCount.setText(String.valueOf(likeCount));
			}
		}
	}

	/**
	 * Stores the count in the bean and shows it, with 0 shown as the text label. It does nothing
	 * without a bound bean or a comment label.
	 */
	public void changeCommentCount(int commentCount) {
		if (findContent != null && tvCommmentCount != null) {
			findContent.replyCount = commentCount;

			if (commentCount == 0) {
				tvCommmentCount.setText("评论");
			} else {
				tvCommmentCount.setText(String.valueOf(commentCount));
			}
		}

	}

	private LocalLocalReceiverTool receiverTool;
	private String receiveAction;

	/**
	 * Only the action this view registered is handled, and only after a bean is bound. The scroll
	 * state is stored for isShowImgSrc, and images are reloaded only when the list is not
	 * scrolling.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 只处理本视图注册的广播, 列表滚动中不加载图片
			if (findContent != null && receiveAction != null && receiveAction.equals(
					action
					)) {
				scrollStateBean = (ScrollStateBean) intent
						.getSerializableExtra("scrollStateBean");
				if (scrollStateBean != null &&
						scrollStateBean.scrollState ==
								ScrollStateBean.SCROLL_STATE_SCROLLING) {
					return;
				}
				setAllImgSrc();
			}
		}
	};

	/**
	 * For msgType 1 or 2 with a non-empty headUrl, the avatar is loaded at 160x160 over the
	 * default icon. In every other case only the default icon is set.
	 */
	protected void setAllImgSrc() {
		if ((findContent.msgType == 1 || findContent.msgType == 2)
				&& tvUserIcon != null && StringTool.isNotNull(findContent.headUrl)) {

			setTextViewBg(tvUserIcon, 160, 160, findContent.headUrl,
						  FindTool.S_defaultIconBitmap
			);

		} else {
			if (tvUserIcon != null) {
				tvUserIcon.setBackgroundDrawable(FindTool.S_defaultIconBitmap);
			}
		}
	}

	/**
	 * A forced view always returns true. Otherwise there must be a stored state that is stopped
	 * with position in [posStart, posEnd]. For example, posStart 3 and posEnd 8 give true for
	 * position 5, false for position 9, and false while no state has arrived.
	 */
	protected boolean isShowImgSrc() {
		boolean isShow = true;
		if (!isForceShowImg) {
			isShow = false;
			if (scrollStateBean != null) {
				if (scrollStateBean.scrollState == ScrollStateBean.SCROLL_STATE_STOP
						&& findContent.position >= scrollStateBean.posStart &&
						findContent.position <=
								scrollStateBean.posEnd) {
					isShow = true;
				} else {
					isShow = false;
				}

			}
		}

		return isShow;
	}

	/**
	 * Each call creates a new tool and registers mReceiver for the given action.
	 */
	public void initLocalRecerverTool(String receiveAction) {
		this.receiveAction = receiveAction;
		receiverTool = new LocalLocalReceiverTool();

		receiverTool.registerReceiver(context, mReceiver,
									  receiveAction
		);
	}

	/**
	 * This does nothing if initLocalRecerverTool was never called.
	 */
	public void unbindLocalReceiverTool() {
		if (receiverTool != null) {
			receiverTool.unRegisterReceiver();
		}

	}

	/**
	 * The default background is set on every call, so a reused view drops its old picture first. A
	 * load starts only when images are allowed and the URL is non-empty and not the word "null" in
	 * any case. For the avatar view it uses dealType 1.
	 */
	protected void setTextViewBg(TextView textView, int width, int height, String picUrl,
								 Drawable defalutDrawable) {

		textView.setBackgroundDrawable(defalutDrawable);
		if (isShowImgSrc() && StringTool.isNotNull(picUrl) &&
				!picUrl.equalsIgnoreCase("null")) {
			ImageBean iBean = new ImageBean(picUrl, width, height,
					0);
			if (textView == tvUserIcon) {
				iBean.dealType = 1;
			}

			((BaseUI) context).getImageLoaderUtils().loadImage(iBean,
															   textView

			);

		}

	}

	/**
	 * A fresh load starts only while the view shows nothing or the default drawable, so a picture
	 * already loaded is kept. If images are currently disallowed, a non-default picture is swapped
	 * back to the default.
	 */
	protected void setImgViewSrc(ImageView imageView, int width, int height, String picUrl,
								 Drawable defalutDrawable) {
		if (imageView.getDrawable() == null || imageView.getDrawable() == defalutDrawable) {
			imageView.setImageDrawable(defalutDrawable);

			if (isShowImgSrc() && StringTool.isNotNull(picUrl) &&
					!picUrl.equalsIgnoreCase("null")) {
				ImageBean iBean = new ImageBean(picUrl, width, height,
						0);

				((BaseUI) context).getImageLoaderUtils().loadImage(iBean, imageView);
			}
		} else if (!isShowImgSrc()) {
			imageView.setImageBitmap(null);
			imageView.setImageDrawable(defalutDrawable);
		}
	}

    /**
     * This must be set before the image helpers run for it to affect them.
     */
    public void setIsForceShowImage(boolean isForceShowImg) {
        this.isForceShowImg = isForceShowImg;
    }

    /**
     * This is the reward row added by the last addDashangContent call, and it is null before the
     * first one.
     */
    private View llDashang;

    /**
     * tvContent's parent must be a LinearLayout. A row is added only for type 1 with total > 0, or
     * type 2 with total >= 5. Each call first removes the row the previous call added.
     */
    public void addDashangContent(FindContentBean findContentBean) {
        ((LinearLayout) tvContent.getParent()).removeView(llDashang);
        // With no rewards or an empty showNote, no new row is added after the old one is removed.
        if (findContentBean.rewards== null || StringTool.isNull(findContentBean.rewards.showNote))
            return;

        LinearLayout parent= (LinearLayout)tvContent.getParent();
        LinearLayout llDashangContent=new LinearLayout(context);
        LinearLayout.LayoutParams llParams=new LayoutParams(LayoutParams.MATCH_PARENT, UiTool.dpToPx(context, 34));
        llParams.leftMargin= UiTool.dpToPx(context, 15);
        llParams.rightMargin=UiTool.dpToPx(context, 15);
        llParams.topMargin=UiTool.dpToPx(context, 15);

        llDashangContent.setPadding(UiTool.dpToPx(context, 10),0, UiTool.dpToPx(context, 10),0);
        llDashangContent.setLayoutParams(llParams);
        TextView tv1 = new TextView(context);
        TextView tv2 = new TextView(context);


        // A positive total is required. Type 1 then accepts any total, type 2 needs at least 5,
        // and any other combination returns without adding a row.
        if (findContentBean != null && findContentBean.rewards != null && StringTool.isNotNull(findContentBean.rewards.showNote) && findContentBean.rewards.total > 0) {
            if (findContentBean.rewards.type == 1) {
                setDadashangText(findContentBean.rewards, tv1, tv2);
            } else if(findContentBean.rewards.type == 2 && findContentBean.rewards.total >= 5) {
                setDianzanText(findContentBean.rewards, tv1, tv2);
            } else {
                return;
            }

            tv1.setSingleLine();
            tv1.setTextSize(12);
            tv1.setTextColor(Color.parseColor("#ff4431"));
            LinearLayout.LayoutParams tv1Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tv1Params.gravity =  Gravity.CENTER_VERTICAL;
            tv1Params.leftMargin = UiTool.dpToPx(context, 10);
            tv1.setLayoutParams(tv1Params);


            tv2.setSingleLine();
            tv2.setTextSize(12);
            tv2.setTextColor(Color.parseColor("#666666"));
            LinearLayout.LayoutParams tv2Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tv2Params.gravity =  Gravity.CENTER_VERTICAL;
            tv2.setLayoutParams(tv2Params);

            // The row holds a red name label followed by a grey suffix label, both vertically
            // centred.
            llDashangContent.addView(tv1);
            llDashangContent.addView(tv2);
            // The row is appended as the last child of tvContent's parent with a height of 40dp,
            // and it is remembered so the next call can remove it.
            parent.addView(llDashangContent, LayoutParams.MATCH_PARENT, UiTool.dpToPx(context, 40));
            llDashang = llDashangContent;

            llDashangContent.setBackground(context.getResources().getDrawable(UiTool.getResId("drawable", "find_rewards_info_background")));
        }
    }

    /**
     * A showNote over 40 characters is rebuilt from its comma-separated pieces without the commas,
     * stopping once the length passes 40. For example, three 15-character pieces (47 characters
     * with commas) give 15, 30, then 45, so the result is 45 characters long.
     */
    private void setDianzanText(FindContentBean.Rewards rewards, TextView tv1, TextView tv2) {
        StringBuilder sb = new StringBuilder();
        if(rewards.showNote.length() > 40) {
            String[] split = rewards.showNote.split(",");
            int i = 0;
            while (sb.length() <= 40 && i < split.length) {
                sb.append(split[i]);
                i ++;
            }
            tv1.setText(sb.toString());
        } else {
            tv1.setText(rewards.showNote);
        }

        tv2.setText(" 等" + rewards.total + "人点赞过");
    }

    /**
     * With total 4 or more, names are trimmed with limit 35 and the suffix includes the total.
     * Below 4, the limit is 40 and the suffix has no count. Trimming works as in setDianzanText.
     */
    private void setDadashangText(FindContentBean.Rewards dashangDatas, TextView tv1, TextView tv2) {
        if(dashangDatas.total >= 4) {
            StringBuilder sb = new StringBuilder();
            if(dashangDatas.showNote.length() > 35) {
                String[] split = dashangDatas.showNote.split(",");
                int i = 0;
                while (sb.length() <= 35 && i < split.length) {
                    sb.append(split[i]);
                    i ++;
                }
                tv1.setText(sb.toString());
            } else {
                tv1.setText(dashangDatas.showNote);
            }

            tv2.setText(" 等" + dashangDatas.total + "人打赏过");
        } else {
            StringBuilder sb = new StringBuilder();
            if(dashangDatas.showNote.length() > 40) {
                String[] split = dashangDatas.showNote.split(",");
                int i = 0;
                while (sb.length() <= 40 && i < split.length) {
                    sb.append(split[i]);
                    i ++;
                }
                tv1.setText(sb.toString());
            } else {
                tv1.setText(dashangDatas.showNote);
            }

            tv2.setText(" 打赏过");
        }
    }

}
