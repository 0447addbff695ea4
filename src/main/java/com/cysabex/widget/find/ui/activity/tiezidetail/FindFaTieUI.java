/*
 * Runs one screen for either composing a forum post or writing a comment or reply, chosen by the
 * "effect_ui" intent extra. onCreate creates the TieZiManager, registers a local receiver for vote
 * content, reads the extras, builds the views, then queries the member's mute status; a matching
 * mute shows a popup that finishes the screen when dismissed. Picked or captured images return
 * through onActivityResult and become rows in ll_container. Each image is compressed on a worker
 * thread and its file path is stored in tieziManager.mImageFiles back on the UI thread, while
 * imgCompressing holds publishing until all are stored. A global-layout listener measures the
 * keyboard so selectFace can swap it with the emoji popup, and onDestroy saves or clears the draft
 * before nulling tieziManager, which pending callbacks check.
 */
package com.cysabex.widget.find.ui.activity.tiezidetail;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.cysabex.widget.find.domain.detail.FindQueryStatusBean;
import com.cysabex.widget.find.tool.EmotionUtil;
import com.cysabex.widget.find.tool.FatieTool;
import com.cysabex.widget.find.tool.FindQueryStatusTool;
import com.cysabex.widget.find.tool.ImageDealTool;
import com.cysabex.widget.find.tool.TieZiManager;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.LocalLocalReceiverTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.ImageLoaderUtils;
import com.acpbase.member.util.UserTool;

import java.io.File;
import java.util.ArrayList;

/**
 * @description 发帖ui
 */

public class FindFaTieUI extends BaseUI {

	public TextView tv_fabiao;// 发表
	private TextView tv_quxiao, tv_ui_type;
	private View tv_img, tv_paizao, tv_video, tv_face, tv_toupiao;// 添加图片/视频
	private View txt_toupiao;//投票
	public LinearLayout ll_container;// 内容容器
	public LinearLayout ll_indicator_container;
	public EditText et_title;// 标题
	private EditText et_content_default;// 默认的内容(不带左右的两个imagebutton)
	public View popUpView;//表情视图
	public PopupWindow popupWindow;// 表情弹窗
	public ArrayList<String> emotionsKeyList;// 存储读取的每个key
	public EditText current_edit_et;// 记录正在输入的EditText
	public View root_view;// 根布局
	public PopupWindow uploadPop;// 发帖上传中弹窗
	public static final int NATIVE_PIC_REQUEST_CODE = 6;// 本地相片
	public static final int NATIVE_VIDEO_REQUEST_CODE = 7;// 本地视频
	public static final int CAPTURE_PIC_REQUEST_CODE = 8;// 拍摄
	public static final int CAPTURE_VIDEO_REQUEST_CODE = 9;// 录制视频
	private LocalLocalReceiverTool localLocalReceiverTool;// 广播工具
	public static final int FATIE_UI = 1;// 发帖
	public static final int PINLUN_UI = 2;// 评论或回复

	/**
	 * Starting emoji panel height, in pixels. It is replaced by the measured keyboard height the
	 * first time onGlobalLayout sees the keyboard open, so the emoji panel takes the same space as
	 * the keyboard.
	 */
	public int biaoQinAreaHeight = 250;// 默认表情高度
	/**
	 * Read in onGlobalLayout: while it is false, every layout pass with the keyboard open calls
	 * FatieTool.enablePopUpView.
	 */
	public boolean isEnableEmotionPopupView;// 第一次键盘弹出时 才会enable
	private boolean isKeyBoardVisible;// 键盘显示状态
	private boolean isShowEmotion;// 表情显示状态
	/**
	 * Set true by selectFace when it hides the keyboard to show emojis, and cleared once a layout
	 * pass sees the keyboard gone. While true, a keyboard-open layout pass does not call
	 * selectFace again.
	 */
	private boolean other;// 其他开关 用于判断是否激活了非表情内容相关事件
	/**
	 * Number of image compressions still running. It is raised before each worker thread starts
	 * and lowered in that thread's UI callback; the publish click refuses to package content while
	 * it is above zero.
	 */
	private int imgCompressing;// 处理中(压缩+展示)的图片数
	public boolean isFaBiaoing;// 是否处于发布中
	/**
	 * onDestroy reads this to choose between clearing the draft and saving it.
	 */
	public boolean isPostSuccess;// 是否成功发布
	/**
	 * Released and nulled in onDestroy.
	 */
	public FatieTool.CusHttpResponseHandle httpResponseHandle;// 发帖post handler

	public TieZiManager tieziManager;//帖子情况管理器
	private ScrollView scrollView;//滚动层

	private TextView tv_select_bar;//所属吧 文字
	private View tv_select_bar_circle;//所属吧 灰色 圆
	private View tv_select_bar_container;//所属吧 container
	private TextView tv_emotion_placeholder;//表情 占位符

	/**
	 * Must point at the captured photo when a CAPTURE_PIC_REQUEST_CODE result arrives, because
	 * both the thumbnail and the compression read its path.
	 */
	public File captureImgfile;//拍照的图片文件（临时）
	/**
	 * The initializer is replaced in getIntents, where a missing extra falls back to FATIE_UI, not
	 * to 2.
	 */
	public int effect_ui = 2;//1-发帖 2-评论或回复
	public long clubId;//所属吧Id
	public long msgId;//点击的帖子Id

	/**
	 * Picks which mute flag getSnsMemberStatus checks: 0 checks the bar flags, 1 the news flag, 2
	 * the comment flag.
	 */
	private int content_type=0;//内容类型 0-吧 1-资讯 2-评论
	private int pinlun_type;//回复 还是评论

	//论坛禁言管理工具类
	public FindQueryStatusTool queryStatusTool;

	/**
	 * 发帖所属吧
	 */
	public static final int DIRECT_SELECT_BAR_REQUEST_CODE = 10;

	/**
	 * 发同一条主题下所属吧
	 */
	public static final int INDIRECT_SELECT_BAR_REQUEST_CODE = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first because initViews and showViewByStyle write into the manager
		// (maxPicCanUpLoad, mEditTexts).
		tieziManager=new TieZiManager(this);
		imageLoaderUtils=ImageLoaderUtils.getInstance(this);
		if (localLocalReceiverTool == null) {
			localLocalReceiverTool = new LocalLocalReceiverTool();
		}

		// Registered with the application context under the action "find_fatie_toupiao_content";
		// onDestroy unregisters it.
		localLocalReceiverTool.registerReceiver(getApplicationContext(),
				touPiaoContentReceiver, "find_fatie_toupiao_content");

		// Order matters: showViewByStyle reads effect_ui and pinlun_type, and the status query
		// reads content_type and clubId, so the extras are loaded first.
		getIntents();
		initViews();
		getSnsMemberStatus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// FatieTool.showHasDraftPw runs on every resume, not only the first one.
		FatieTool.showHasDraftPw(this);
	}

	/**
	 * Checks run in order and only the first match shows a popup. Example: content_type 0,
	 * memberStatus 0, forbidAtClub 0, clubIds holding the intent's clubId: the third branch fires,
	 * and dismissing the popup finishes the activity. A null bean or no match leaves the screen
	 * usable.
	 */
	private void getSnsMemberStatus() {
		if (queryStatusTool==null) {
			queryStatusTool=new FindQueryStatusTool();
		}
		queryStatusTool.querySnsMemberStatus(context,getNetConnect(),0,new FindQueryStatusTool.QuerySnsMemberStatusCallBack() {
			@Override
			public void querySnsMemberStatusSuccess(FindQueryStatusBean.MemberStatusBean memberStatusBean) {
				if (memberStatusBean!=null) {
					//禁言判断逻辑
					//1账号状态异常
					if (memberStatusBean.memberStatus==1) {
						PopwidnowBean popwindowBean=new PopwidnowBean("账户状态异常,不允许发言");
						popwindowBean.onFloatPopDismiss=new CommonPopwindow.OnFloatPopDismiss() {
							@Override
							public void onPopDismiss() {
								finish();
							}
						};
						CommonPopwindow.showFloatingPopWindow(context,popwindowBean);
					}
					//2吧禁言
					else if (content_type==0&&memberStatusBean.forbidAtClub==1) {
						PopwidnowBean popwindowBean=new PopwidnowBean("您已经被禁言");
						popwindowBean.onFloatPopDismiss=new CommonPopwindow.OnFloatPopDismiss() {
							@Override
							public void onPopDismiss() {
								finish();
							}
						};
						CommonPopwindow.showFloatingPopWindow(context,popwindowBean);
					}
					//3指定吧禁言
					else if (content_type==0&&memberStatusBean.clubIds!=null&&!memberStatusBean.clubIds.isEmpty()&&memberStatusBean.clubIds.contains(clubId)) {
						PopwidnowBean popwindowBean=new PopwidnowBean("您已经被禁言");
						popwindowBean.onFloatPopDismiss=new CommonPopwindow.OnFloatPopDismiss() {
							@Override
							public void onPopDismiss() {
								finish();
							}
						};
						CommonPopwindow.showFloatingPopWindow(context,popwindowBean);
					}
					//4资讯禁言
					else if (content_type==1&&memberStatusBean.forbidAtZX==1) {
						PopwidnowBean popwindowBean=new PopwidnowBean("您正处于禁言期,暂不能发表内容");
						popwindowBean.onFloatPopDismiss=new CommonPopwindow.OnFloatPopDismiss() {
							@Override
							public void onPopDismiss() {
								finish();
							}
						};
						CommonPopwindow.showFloatingPopWindow(context,popwindowBean);
					}
					//5评论禁言
					else if (content_type==2&&memberStatusBean.forbidAtView==1) {
						PopwidnowBean popwindowBean=new PopwidnowBean("您正处于禁言期,暂不能发表内容");
						popwindowBean.onFloatPopDismiss=new CommonPopwindow.OnFloatPopDismiss() {
							@Override
							public void onPopDismiss() {
								finish();
							}
						};
						CommonPopwindow.showFloatingPopWindow(context,popwindowBean);
					}
				}
			}

			@Override
			public void querySnsMemberStatusFail(String reason) {

			}
		});
	}

	/**
	 * 监听投票
	 */
	private BroadcastReceiver touPiaoContentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Keeps the latest vote content from the vote screen; the vote button sends it back so
			// the next edit starts from it.
			if (intent != null) {
				tieziManager.touPiaoContent = intent.getStringExtra("touPiaoContent");
			}
		}
	};


	@Override
	protected void onPause() {
		super.onPause();
		// Closes the upload and emoji popups so they don't outlive the visible window. The
		// following removal drops any queued resort message; the next change to the container's
		// children queues a new one.
		dismissUploadingPop();
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		// 移除待处理的排序消息
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results are handled. A cancelled pick changes nothing and never reaches
		// super.onActivityResult.
		if (RESULT_OK == resultCode) {
			// 发帖所属吧
			if (INDIRECT_SELECT_BAR_REQUEST_CODE == requestCode) {
				// Applies the chosen bar, then clicks publish again so submission goes on with the
				// new clubId; the click still passes the publish button's 3-second guard.
				clubId = data.getLongExtra("clubId", 0);
				setCharBarData(data);
				tv_fabiao.performClick();
			} else if (DIRECT_SELECT_BAR_REQUEST_CODE == requestCode) {
				// A bar chosen from the bar selector only updates clubId and the shown name and
				// icon; nothing is submitted.
				clubId = data.getLongExtra("clubId", 0);
				setCharBarData(data);
			} else {
				Uri uri = null;
				Bitmap bmap = null;
				// path is filled in only for NATIVE_PIC_REQUEST_CODE; every other request code
				// keeps the empty string.
				String path = "";
				if (NATIVE_PIC_REQUEST_CODE == requestCode) {

					if (data == null) {
						UiTool.DisplayToast(context, "图片选择失败");
						return;
					}
					uri = data.getData();
					path = ImageDealTool.getRealFilePath(this, uri);// 根据uri获取真实路径

					if (StringTool.isNull(path)) {
						UiTool.DisplayToast(context, "图片路径错误,选择图片失败");
						return;
					}
					File file = new File(path);
					// The size limits are 10 × 1024 × 1024 = 10,485,760 bytes for any image, and 2
					// × 1024 × 1024 = 2,097,152 bytes for a gif in post mode. A 3 MB gif is
					// refused when posting but accepted in a comment.
					if (file.length() > 10 * 1024 * 1024) {
						UiTool.DisplayToast(context, "上传单张图片不能大于10M");
						return;
					}
					//2M
					if (effect_ui == FATIE_UI && path.endsWith("gif") && file.length() > 2 * 1024 * 1024) {
						UiTool.DisplayToast(context, "gif动图大小不能大于2M");
						return;
					}
				}
				// In post mode the media insert is bracketed: FatieTool.deleteLastNullTextContent
				// runs before the new row and FatieTool.addTextModule after it.
				if (effect_ui == FATIE_UI) {
					FatieTool.deleteLastNullTextContent(this);
				}

				if (CAPTURE_PIC_REQUEST_CODE == requestCode) {
					// A 100dp square thumbnail is decoded on the UI thread for display only; the
					// full file is compressed separately on a worker thread.
					bmap = ImageDealTool.getImageThumbnail(context,
							captureImgfile.getAbsolutePath(), UiTool.dpToPx(context, 100),
							UiTool.dpToPx(context, 100));

					// 评论时达到最大数-直接替换最后一张图片
					if (!tieziManager.canAddPic() && effect_ui == PINLUN_UI) {
						final RelativeLayout reLayout = (RelativeLayout) ll_container.getChildAt(ll_container.getChildCount() - 1);
						final ImageView img_view = (ImageView) reLayout
								.findViewById(UiTool.getResId("id", "iv_img"));
						img_view.setBackgroundColor(Color.WHITE);
						final Bitmap bitmap = bmap;
						// imgCompressing blocks publishing until every image's UI step below has
						// stored its file and counted it down; it is counted up here, before start().
						imgCompressing++;
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Compression runs off the UI thread; an empty result falls back
								// to the original capture path at the put below.
								final String path = ImageDealTool.compressBitmap(context,captureImgfile.getAbsolutePath());
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										imgCompressing--;
										// 界面已关闭, 帖子管理器已释放
										if (tieziManager == null) {
											return;
										}
										tieziManager.mImageFiles.put(reLayout, StringTool.isNull(path)?captureImgfile.getAbsolutePath():path);
										if (bitmap != null && !bitmap.isRecycled())
											img_view.setImageBitmap(bitmap);
										else
											UiTool.DisplayToast(context,
													"图片加载失败,请删除重新添加");
									}
								});
							}
						}).start();

					} else {// 添加新的一行

						tieziManager.img.setBackgroundColor(Color.WHITE);
						// The row and image view are captured here, so the callback updates this
						// row rather than reading the manager's fields again when compression
						// ends.
						final ImageView imgTemp = tieziManager.img;
						final RelativeLayout layoutTemp = tieziManager.layout;
						// The row is visible and listed in mImgContentList at once, but its file
						// path exists only after compression; imgCompressing covers that gap for
						// publishing.
						ll_container.addView(tieziManager.layout,tieziManager. imgParams);// 加入到容器中

						tieziManager.mImgContentList.add(tieziManager.layout);

						final Bitmap bitmap = bmap;
						imgCompressing++;
						new Thread(new Runnable() {

							@Override
							public void run() {
								final String path = ImageDealTool.compressBitmap(context,captureImgfile.getAbsolutePath());
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										imgCompressing--;
										if (tieziManager == null) {
											return;
										}
										tieziManager.mImageFiles.put(layoutTemp, StringTool.isNull(path)?captureImgfile.getAbsolutePath():path);
										if (bitmap != null && !bitmap.isRecycled())
											imgTemp.setImageBitmap(bitmap);
										else
											UiTool.DisplayToast(context,
													"图片加载失败,请删除重新添加");
									}
								});
							}
						}).start();

					}

				}

				// 选择本地相册
				if (NATIVE_PIC_REQUEST_CODE == requestCode) {
					// Gallery picks use the real path resolved above for both the thumbnail and
					// the compression.
					bmap = ImageDealTool.getImageThumbnail(
							getApplicationContext(), path,
							UiTool.dpToPx(context, 100), UiTool.dpToPx(context, 100));

					// 回帖&发表
					if (!tieziManager.canAddPic() && effect_ui == PINLUN_UI) {

						final RelativeLayout reLayout = (RelativeLayout) ll_container.getChildAt(ll_container.getChildCount() - 1);
						final ImageView img_view = (ImageView) reLayout
								.findViewById(UiTool.getResId("id", "iv_img"));
						img_view.setBackgroundColor(Color.WHITE);
						final String picPath = path;
						final Bitmap bitmap = bmap;

						imgCompressing++;
						new Thread(new Runnable() {

							@Override
							public void run() {
								final String compressedPath = ImageDealTool.compressBitmap(context,	picPath);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										imgCompressing--;
										if (tieziManager == null) {
											return;
										}
										tieziManager.mImageFiles.put(
												reLayout,
												StringTool.isNull(compressedPath)?picPath:compressedPath);

										if (bitmap != null
												&& !bitmap.isRecycled())
											img_view.setImageBitmap(bitmap);
										else
											UiTool.DisplayToast(context,
													"图片加载失败,请删除重新添加");
									}
								});
							}
						}).start();
						// 添加新的一行
					} else {
						// gif
						if (path.endsWith(".gif") && effect_ui != PINLUN_UI) {
							tieziManager.img.setImageBitmap(bmap);
							ll_container.addView(tieziManager.layout, tieziManager.imgParams);// 加入到容器中// 装载

							tieziManager.mImgContentList.add(tieziManager.layout);// 添加image

							tieziManager.mImageFiles.put(tieziManager.layout, path);
						} else {

							tieziManager.img.setBackgroundColor(Color.WHITE);
							ll_container.addView(tieziManager.layout, tieziManager.imgParams);// 加入到容器中

							final RelativeLayout layoutTemp = tieziManager.layout;
							final ImageView imgTemp = tieziManager.img;

							// 保存图片文件路径
							tieziManager.mImgContentList.add(layoutTemp);// 添加image
							final String picPath = path;
							final Bitmap bitmap = bmap;

							imgCompressing++;
							new Thread(new Runnable() {

								@Override
								public void run() {
									final String compressedPath = ImageDealTool.compressBitmap(context,picPath);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											imgCompressing--;
											if (tieziManager == null) {
												return;
											}
											// As with captures, the row is the key and an empty
											// compressed path falls back to the picked file.
											tieziManager.mImageFiles.put(layoutTemp,StringTool.isNull(compressedPath)?picPath:compressedPath);
											if (bitmap != null && !bitmap.isRecycled())
												imgTemp.setImageBitmap(bitmap);
											else
												UiTool.DisplayToast(context,
														"图片加载失败,请删除重新添加");

											DebugLog.logInfo(
													"fxj",
													"选择图时验证imageFiles的size:"
															+ tieziManager.mImageFiles
																	.size());
										}
									});
								}
							}).start();

						}
					}
				} else if (NATIVE_VIDEO_REQUEST_CODE == requestCode) {
					// Video rows go into mVideoContentList and mVideos, keyed by row, with no
					// compression step and no imgCompressing count.
					Bitmap bitmap = ImageDealTool.getVideoThumbnail(path, 200,
							200, 2);
					tieziManager.img.setImageBitmap(bitmap);
					tieziManager.mVideoContentList.add(tieziManager.layout);
					tieziManager.mVideos.put(tieziManager.layout, path);
					ll_container.addView(tieziManager.layout, tieziManager.imgParams);
				} else if (CAPTURE_VIDEO_REQUEST_CODE == requestCode) {// 录制的视频
					Bitmap bitmap = ImageDealTool.getVideoThumbnail(path, 200,
							200, 2);
					tieziManager.img.setImageBitmap(bitmap);
					tieziManager.mVideoContentList.add(tieziManager.layout);
					tieziManager.mVideos.put(tieziManager.layout, path);
					ll_container.addView(tieziManager.layout, tieziManager.imgParams);
				}
				// Adds the text row that follows the media in post mode.
				if (effect_ui == FATIE_UI) {
					FatieTool.addTextModule(this);
				}
				// Reached only for successful media results; bar selections return before this
				// line.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Shows the bar name, or an empty label when none came back. It resets the circle to the
	 * default logo so that drawable stays visible until the icon from "iconurl" loads over it.
	 */
	private void setCharBarData(Intent data) {
		String barName = data.getStringExtra("barName");
		String iconurl = data.getStringExtra("iconurl");
		tv_select_bar.setText(StringTool.isNotNull(barName) ? barName : "");
		tv_select_bar_circle.setBackgroundResource(UiTool.getResId("drawable", "find_bar_logo_default"));
		ImageBean dataBean = new ImageBean(iconurl, 0, 0, 0);
		imageLoaderUtils.loadImage(dataBean, tv_select_bar_circle);
	}

	/**
	 * 初始化接受参数
	 */
	private void getIntents() {
		Intent intent = getIntent();
		// Missing extras fall back to post mode, bar id 0, message id 0, bar content type and
		// comment (not reply).
		effect_ui = intent.getIntExtra("effect_ui", FATIE_UI);
		clubId = intent.getLongExtra("clubId", 0);
		msgId = intent.getLongExtra("msgId", 0);
		content_type = intent.getIntExtra("content_type", 0);
		pinlun_type = intent.getIntExtra("pinlun_type", 0);

	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// Every view is looked up by name through UiTool.getResId, so the layout "find_fatie_ui"
		// must define each of these ids.
		setContentView(UiTool.getResId("layout", "find_fatie_ui"));
		tv_fabiao = (TextView) findViewById(UiTool.getResId("id", "tv_fabiao"));
		tv_quxiao = (TextView) findViewById(UiTool.getResId("id", "tv_quxiao"));
		tv_ui_type = (TextView) findViewById(UiTool.getResId("id", "tv_ui_type"));

		tv_fabiao.setText("发表");
		tv_quxiao.setText("取消");

		// 5个选择按钮
		tv_img = findViewById(UiTool.getResId("id", "tv_img"));
		tv_paizao = findViewById(UiTool.getResId("id", "tv_paizao"));
		tv_video = findViewById(UiTool.getResId("id", "tv_video"));
		tv_face = findViewById(UiTool.getResId("id", "tv_face"));
		tv_toupiao = findViewById(UiTool.getResId("id", "tv_toupiao"));
		txt_toupiao = findViewById(UiTool
				.getResId("id", "txt_toupiao"));
		tv_select_bar = (TextView) findViewById(UiTool.getResId("id", "tv_select_bar"));
		tv_select_bar_circle = findViewById(UiTool
				.getResId("id", "tv_select_bar_circle"));
		tv_select_bar_container = findViewById(UiTool.getResId("id", "tv_select_bar_container"));
		tv_emotion_placeholder = (TextView) findViewById(UiTool.getResId("id", "tv_emotion_placeholder"));
		root_view = findViewById(UiTool.getResId("id", "rl_root"));// 根布局
		scrollView = (ScrollView) findViewById(UiTool
				.getResId("id", "scrollView"));
		ll_container = (LinearLayout) findViewById(UiTool.getResId("id",
				"ll_container"));
		et_title = (EditText) findViewById(UiTool.getResId("id", "et_title"));
		et_content_default = (EditText) findViewById(UiTool.getResId("id",
				"et_content_default"));

		// Sets up the mode (visibility, length limits, picture cap) before tieziManager.init runs.
		showViewByStyle();

		// 初始化帖子管理器
		tieziManager.init();
		// 发帖时加入标题输入框
		if (effect_ui == FATIE_UI) {
			// The order of mEditTexts matters: in post mode the title is first and the content box
			// second, and a tap on the scroll view focuses the last entry.
			tieziManager.mEditTexts.add(et_title);
		}
		tieziManager.mEditTexts.add(et_content_default);// 非常重要 标记第一个editView view
		// 初始化emotion
		popUpView = getLayoutInflater().inflate(UiTool.getResId("layout","find_emoticons_popup"), null);
		readEmoticons();
		checkKeyboardHeight(root_view);
		setClickListener();

		// 设置默认选中圈子
		String barName = getIntent().getStringExtra("barName");
		String iconurl = getIntent().getStringExtra("iconurl");
		// The preselected bar icon is loaded only when a bar name is supplied; an icon URL without
		// a name is ignored.
		if (StringTool.isNotNull(barName)) {
			tv_select_bar.setText(barName);
		}
		if (StringTool.isNotNull(barName)) {
			tv_select_bar_circle
					.setBackgroundResource(UiTool.getResId("drawable",
							"find_bar_logo_default"));
			ImageBean dataBean = new ImageBean(iconurl, 0, 0, 0);
			imageLoaderUtils.loadImage(dataBean, tv_select_bar_circle);
		}
	}

	private void showViewByStyle() {
		switch (effect_ui) {
		case FATIE_UI:
			tv_ui_type.setText("发帖");

			et_title.setVisibility(View.VISIBLE);
			tv_video.setVisibility(View.GONE);
			// The filter stops the title at 40 characters, so its length reaches 40 but never goes
			// over, and the watcher warns on exactly 40. Example: typing the 40th character, or
			// pasting 50 characters that get cut to 40, both show the toast.
			InputFilter[] filters0 = { new InputFilter.LengthFilter(40) };
			et_title.setFilters(filters0);
			et_title.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if ((s == null ? 0 : s.toString().length()) == 40) {
						UiTool.DisplayToast(context, "标题长度不能大于40");
					}
				}
			});
			// Picture cap per mode: 6 when posting; the comment branch below sets 1.
			tieziManager.maxPicCanUpLoad = 6;// 最多6张
			break;
		default:
			// pinlun_type 0 labels the screen as a comment; any other value labels it as a reply.
			tv_ui_type.setText(pinlun_type == 0 ? "评论" : "回复");

			et_title.setVisibility(View.GONE);
			tv_video.setVisibility(View.GONE);
			tv_toupiao.setVisibility(View.GONE);
			txt_toupiao.setVisibility(View.GONE);
			tieziManager.maxPicCanUpLoad = 1;
			InputFilter[] filters1 = { new InputFilter.LengthFilter(1000) };
			et_content_default.setFilters(filters1);
			et_content_default.setHint("我也来说说");
			et_content_default.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if ((s == null ? 0 : s.toString().length()) == 1000) {
						UiTool.DisplayToast(context, "评论长度不能大于1000");
					}
				}
			});
			break;
		}
		// The bar selector only appears in post mode.
		tv_select_bar_container.setVisibility(effect_ui ==FATIE_UI ? View.VISIBLE : View.GONE);		
	}

	/**
	 * 读取本地所有key
	 */
	private void readEmoticons() {// 系统默认
		EmotionUtil.initEmotionMap(this);// 初始化源数据
		emotionsKeyList = EmotionUtil.getEmotionsKeyList();// 获得排好序的列表
	}

	/**
	 * 键盘响应
	 * 
	 * @param parentLayout
	 */
	private void checkKeyboardHeight(final View parentLayout) {
		// Each layout pass computes heightDifference as the root view height minus the bottom of
		// the visible frame, and over 100 px counts as an open keyboard. Example: root 1920,
		// visible bottom 1200, difference 720, so the keyboard is open and biaoQinAreaHeight
		// becomes 720. The listener is never removed.
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						Rect r = new Rect();
						parentLayout.getWindowVisibleDisplayFrame(r);
						int screenHeight = parentLayout.getRootView()
								.getHeight();
						int heightDifference = screenHeight - r.bottom;
						DebugLog.logInfo("fxj", "heightDifference:"+ heightDifference);
						if (heightDifference > 100) {// 键盘打开

							isKeyBoardVisible = true;
							biaoQinAreaHeight = heightDifference;
							if (!isEnableEmotionPopupView) {
								FatieTool.enablePopUpView(FindFaTieUI.this);
							}
							// When emojis are showing and the user brings the keyboard back (other
							// is false), selectFace takes its keyboard-and-emoji branch and closes
							// the emoji panel.
							if (isShowEmotion && !other) {
								selectFace();
							}
						} else {
							isKeyBoardVisible = false;
							if (isShowEmotion) {
								other = false;
							}
						}

					}
				});
	}

	// 点击事件
	private void setClickListener() {

		// sc滚动层 获取焦点
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			// A touch counts as a tap when the finger moves 5 px or less between down and up. A
			// tap focuses the last edit text and opens the keyboard if it was hidden. Returning
			// false lets the scroll view still scroll.
			private float y1;
			private float y2;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					y1 = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					y2 = event.getY();
					float change = Math.abs(y2 - y1);
					if (!isKeyBoardVisible && change <= 5) {//当键盘不可见时
						EditText editText = tieziManager.mEditTexts.get(tieziManager.mEditTexts.size() - 1);
						editText.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					else if (isKeyBoardVisible && change <= 5) {
						EditText editText = tieziManager.mEditTexts.get(tieziManager.mEditTexts.size() - 1);
						editText.requestFocus();
					}
				}
				return false;
			}
		});

		// tv_quxiao
		tv_quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Hides the keyboard before finishing so it does not stay up over the previous
				// screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tv_emotion_placeholder.getWindowToken(), 0);
				finish();
			}
		});

		// tv_fabiao
		tv_fabiao.setOnClickListener(new View.OnClickListener() {
			// Lives in this listener only: each accepted click blocks further clicks for 3000 ms.
			// Example: taps at 0 s and 1 s, and the second is ignored.
			boolean canClick = true;

			@Override
			public void onClick(View v) {

				if (canClick) {
					canClick = false;
					tv_fabiao.postDelayed(new Runnable() {
						@Override
						public void run() {
							canClick = true;
						}
					}, 3000);

					if (imgCompressing > 0) {
						CommonPopwindow.showFloatingPopWindow(context, new PopwidnowBean("图片显示完全后,请再次发表"));
					} else {
						// FatieTool.packageTieZiContent gathers the rows into post data; a false
						// result stops the click here.
						boolean contentState = FatieTool.packageTieZiContent(FindFaTieUI.this);// 装配帖子数据

						if (contentState) {
							// The login check comes after packaging; a logged-out user is sent to
							// the login screen and nothing is uploaded.
							if (!UserTool.isLogin()) {
								ActivityTool.forwardTarget(context, "uikey_user_login", 1, new String[][]{{"LOGIN_BET", "2" }});
								return;
							}

							// Posts go through FatieTool.checkFaTieAllState first; comments and
							// replies go straight to FatieTool.uploadToServer.
							if (effect_ui == FATIE_UI) {
								FatieTool.checkFaTieAllState(FindFaTieUI.this);
							} else if (effect_ui == PINLUN_UI) {
								FatieTool.uploadToServer(FindFaTieUI.this);
							}
						}
					}

				}
			}
		});

		// 拍照
		tv_paizao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FatieTool.addCaptureImg(FindFaTieUI.this);
			}
		});

		// 本地图片
		tv_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FatieTool.addNativeImg(FindFaTieUI.this);
			}
		});

		// 表情
		tv_face.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emojis are refused while the title has focus, so emoji text only goes into
				// content boxes.
				if (et_title.hasFocus()) {
					CommonPopwindow.showFloatingPopWindow(context, new PopwidnowBean("标题不能输入表情"));
				} else {
					selectFace();
				}
			}
		});

		// 投票
		tv_toupiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the current vote content to FindTouPiaoUI; its new value comes back
				// through touPiaoContentReceiver.
				Intent intent = new Intent();
				intent.putExtra("touPiaoContent", tieziManager.touPiaoContent);
				ActivityTool.forwardTarget(context, FindTouPiaoUI.class, intent);
			}
		});

		// 发帖-所属吧
		tv_select_bar_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The request code is also put in the extras, so FindSelectChatBarUI receives it
				// as well.
				intent.putExtra("requestCode", DIRECT_SELECT_BAR_REQUEST_CODE);
				// With DIRECT_SELECT_BAR_REQUEST_CODE the result is handled as a plain bar change
				// without submitting.
				ActivityTool.forwardTarget(context, FindSelectChatBarUI.class, DIRECT_SELECT_BAR_REQUEST_CODE, intent);
			}
		});

		// The default content box's parent becomes the first text module. Its entry in mTexts
		// starts empty, and the watcher below rewrites it on every edit, so packaging reads the
		// current text.
		final RelativeLayout parent = (RelativeLayout) et_content_default
				.getParent();

		tieziManager.mTextContentList.add(parent);
		tieziManager.mTexts.put(parent, "");
		et_content_default.setTag(TieZiManager.EDIT_CONTENT_TAG);
		et_content_default.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				CharSequence text = et_content_default.getText();
				if (text == null)
					text = "";
				tieziManager.mTexts.put(parent, text);
			}
		});

		// 监听子视图的改变
		ll_container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

					@Override
					public void onChildViewRemoved(View parent, View child) {
						// Every add or remove of a row queues a resort 500 ms later. Messages are
						// not merged, so several changes in a row each run
						// FatieTool.computModuleSorts.
						mHandler.sendEmptyMessageDelayed(0, 500);// 延迟处理方法
					}

					@Override
					public void onChildViewAdded(View parent, View child) {
						mHandler.sendEmptyMessageDelayed(0, 500);// 延迟处理方法
					}
				});
	}

	/**
	 * 处理表情信息
	 */
	private void selectFace() {
		// Four cases set by keyboard and emoji state. With the keyboard up, the placeholder grows
		// to the keyboard height, the keyboard hides and the popup shows. With the keyboard down
		// and emojis shown, both close and the keyboard toggles back. With both down, only the
		// emojis open. With both up, the emojis close.
		if (isKeyBoardVisible && !isShowEmotion) {
			// Growing the placeholder from 0 to the keyboard height keeps the content above it in
			// place while the keyboard hides under the popup.
			ObjectAnimator animator = ObjectAnimator.ofInt(tv_emotion_placeholder, "height", new int[] { 0, biaoQinAreaHeight });
			animator.start();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(tv_emotion_placeholder.getWindowToken(), 0);
			other = true;
			isShowEmotion = true;
			root_view.post(new Runnable() {
				@Override
				public void run() {
					// Showing the popup is deferred with post until after the current UI work.
					popupWindow.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
				}
			});
		} else if (!isKeyBoardVisible && isShowEmotion) {// 键盘不可见
														
			popupWindow.dismiss();
			tv_emotion_placeholder.setHeight(0);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			isShowEmotion = false;
		} else if (!isKeyBoardVisible && !isShowEmotion) {// 键盘不可见// 表情不可见
			// With the keyboard already hidden, the placeholder is sized at once, without the
			// animation.
			tv_emotion_placeholder.setHeight(biaoQinAreaHeight);
			isShowEmotion = true;
			root_view.post(new Runnable() {
				@Override
				public void run() {

					popupWindow.showAtLocation(root_view, Gravity.BOTTOM, 0, 0);
				}
			});
		} else if (isKeyBoardVisible && isShowEmotion) {
			popupWindow.dismiss();
			tv_emotion_placeholder.setHeight(0);
			isShowEmotion = false;
		}
	}

	/**
	 * Handles only message 0, the delayed resort queued by ll_container's child changes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				FatieTool.computModuleSorts(FindFaTieUI.this);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 关闭上传中的pop
	 */
	public void dismissUploadingPop() {
		// Locks on the activity instance, since this public method can be called from outside the
		// activity.
		synchronized (FindFaTieUI.this) {
			if (uploadPop != null && uploadPop.isShowing()) {
				uploadPop.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// In post mode, an unsent post with content worth keeping is saved as a draft, and a
		// successful post clears the draft; comment mode never touches drafts.
		if (!isPostSuccess && effect_ui == FATIE_UI
				&& tieziManager.hasDraftNeedSave()) {
			tieziManager.saveDraft();
		} else if (isPostSuccess && effect_ui == FATIE_UI) {
			tieziManager.clearDraft();
		}
		localLocalReceiverTool.unRegisterReceiver();
		tieziManager.clear();
		// Nulling the manager is what lets pending compression callbacks see that the screen is
		// gone and return early.
		tieziManager = null;

		if (httpResponseHandle != null) {
			httpResponseHandle.release();
			httpResponseHandle = null;
		}
	}

	public interface KeyClickListener {
		/**
		 * 点击键盘的监听
		 */
		void keyClickedIndex(String str);
	}

}
