/*
 * Builds full-screen or compact popup dialogs from a PopwidnowBean through static factory methods.
 * Each factory inflates a layout looked up by name through UiTool.getResId and passes it to
 * setPopWindowView. It then wires click listeners that dismiss the window and forward the tap to
 * the bean's callback interface, and finally shows the window. A single static Handler is shared
 * by every instance: the loading popup's delayed show and the floating popup's retry are posted to
 * it, and dismissing any instance clears all of its pending callbacks. The interfaces at the end
 * are the callback types that the bean's listener fields hold.
 */
package com.cysabex.widget.find.ui.control.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysabex.widget.find.domain.common.PopwidnowBean;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;

/**
 * 公共弹出窗口封装
 */
public class CommonPopwindow extends PopupWindow{
	
	private LayoutInflater inflater;
	private Context context;
	public TextView tvInfo;
	
	public int popType=0;//标记是popType
	
	/**
	 * Every constructor caches a LayoutInflater and the Context. setPopWindowView needs the
	 * context for resources, and the one- and two-button factories inflate through the cached
	 * inflater, so none of these lines can be dropped. The factories only use the single-argument
	 * form.
	 */
	public CommonPopwindow(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflater = LayoutInflater.from(context);
		this.context=context;
	}

	public CommonPopwindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		this.context=context;
	}

	public CommonPopwindow(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context=context;
	}

	/**
	 * Shared setup for every factory. It sets an empty, non-null BitmapDrawable background, which
	 * PopupWindow relies on to handle back-key and outside touches. It also makes the window
	 * focusable and sizes it MATCH_PARENT in both directions, so the inflated layout covers the
	 * screen and decides where its content sits. showCopyStylePopWindow overrides the size
	 * afterwards.
	 */
	private void setPopWindowView(View layout) {
		setContentView(layout);
		setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		setFocusable(true);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
	}
	
	
	/**
	 * Bound to the looper of the thread that first initializes this class. Because it is shared,
	 * removeCallbacksAndMessages(null) on it cancels pending work queued on behalf of any popup,
	 * not just one.
	 */
	private static Handler mHandler = new Handler();
	
	/**
	 * 弹出一个按钮的弹出框 根据popwindowBean显示弹出框<br>
	 * 其中要显示一个按钮必须要有 0按钮的名字 1按钮点击事件监听器(OnBtnClick接口)
	 * @param context
	 * @param popwindowBean
	 * @return
	 */
	public static CommonPopwindow showOneBtnPopWindow(Context context,final PopwidnowBean popwindowBean){
		// Returns null instead of a window when either argument is null, so callers must check the
		// result.
		if(context == null || popwindowBean == null){
			return null;
		}
		final CommonPopwindow cpw = new CommonPopwindow(context);
		View viewPop = cpw.inflater.inflate(UiTool.getResId("layout", "find_one_btn_popup"), null);
		cpw.setPopWindowView(viewPop);
		TextView tvContent = (TextView) viewPop.findViewById(UiTool.getResId("id", "tv_content"));
		TextView tvRight = (TextView) viewPop.findViewById(UiTool.getResId("id", "tv_right"));
		
		// getDefultNotNullStr is given "" as the fallback, so a null content or button name is
		// meant to show as empty text.
		tvContent.setText(StringTool.getDefultNotNullStr(popwindowBean.content, ""));
		tvRight.setText(StringTool.getDefultNotNullStr(popwindowBean.firstBtnName, ""));
		
		tvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The window is dismissed before the callback runs. That dismiss also clears every
				// pending message on the shared handler.
				cpw.dismiss();
				if(popwindowBean.onBtnClick != null){
					popwindowBean.onBtnClick.onFirstClick();
				}
				
			}
		});
		
		// LEFT|TOP at offset 0,0 together with the MATCH_PARENT size pins the popup over the whole
		// screen.
		cpw.showAtLocation(viewPop, Gravity.LEFT|Gravity.TOP, 0, 0);
		return cpw;
	}
	
	
	/**
	 * 弹出两个按钮的弹出框 根据popwindowBean显示弹出框<br>
	 * 其中要显示两个按钮必须要有 0 1按钮的名字 2按钮点击事件监听器(OnBtnClick接口)
	 * @param context
	 * @param popwindowBean
	 * @return
	 */
	public static CommonPopwindow showTwoBtnPopWindow(Context context,final PopwidnowBean popwindowBean){
		// Same null contract as the one-button variant. firstBtnName and onFirstClick belong to
		// the left button, secondBtnName and onSecondClick to the right one.
		if(context == null || popwindowBean == null){
			return null;
		}
		final CommonPopwindow cpw = new CommonPopwindow(context);
		View viewPop = cpw.inflater.inflate(UiTool.getResId("layout", "find_two_btn_popup"), null);
		cpw.setPopWindowView(viewPop);
		TextView tvContent = (TextView) viewPop.findViewById(UiTool.getResId("id", "tv_content"));
		TextView tvLeft = (TextView) viewPop.findViewById(UiTool.getResId("id", "tv_left"));
		TextView tvRight = (TextView) viewPop.findViewById(UiTool.getResId("id", "tv_right"));
		
		tvContent.setText(StringTool.getDefultNotNullStr(popwindowBean.content, ""));
		tvLeft.setText(StringTool.getDefultNotNullStr(popwindowBean.firstBtnName, ""));
		tvLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cpw.dismiss();
				if(popwindowBean.onBtnClick != null){
					popwindowBean.onBtnClick.onFirstClick();
				}	
			}
		});
		
		tvRight.setText(StringTool.getDefultNotNullStr(popwindowBean.secondBtnName, ""));
		tvRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cpw.dismiss();
				if(popwindowBean.onBtnClick != null){
					popwindowBean.onBtnClick.onSecondClick();
				}	
			}
		});
		
		
		cpw.showAtLocation(viewPop, Gravity.LEFT|Gravity.TOP, 0, 0);
		return cpw;
	}
	
	/**
	 * 显示loading的弹出框
	 * <br>!!记得在请求之后移除handler里的消息!!
	 * @param context
	 * @return
	 */
	public static CommonPopwindow showLoadingPopWindow(Context context){
		if(context == null){
			return null;
		}
		// The window is returned before it is shown. Showing is deferred 120 ms through the shared
		// handler, so a caller that finishes quickly can dismiss it first.
		final View popuview = View.inflate(context, UiTool.getResId("layout", "find_loading_popwindow"), null);
		final CommonPopwindow cpw = new CommonPopwindow(context);
		cpw.setPopWindowView(popuview);
		// If dismiss or removeMessage runs within the 120 ms, this runnable is removed and the
		// popup never appears. A show that fails is only logged, so the caller still gets a window
		// that may not be showing.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				try {
					cpw.showAtLocation(popuview, Gravity.LEFT|Gravity.TOP, 0, 0);
				} catch (Exception e) {
					DebugLog.logInfo("fxj", e.getMessage());
				}
			}
		}, 120);
		return cpw;
	}
	/**
	 * 移除handle的消息
	 */
	public static void removeMessage() {
		// Passing null removes every callback and message on the shared handler, including ones
		// posted for other instances.
		mHandler.removeCallbacksAndMessages(null);
	}
	@Override
	public void dismiss() {
		// Clearing the handler first means dismissing a loading popup before its delayed show
		// fires prevents it from appearing afterwards.
		removeMessage();
		super.dismiss();
	}
	/**
	 * 这里的文字将在显示的1.5s后隐藏
	 * @param context
	 * @param popwindowBean
	 */
	public static void showFloatingPopWindow(final Context context,final PopwidnowBean popwindowBean){
		if(context == null || popwindowBean == null){
			return;
		}
		// Unlike the button dialogs, content is set without a null fallback.
		final View popuview = View.inflate(context, UiTool.getResId("layout", "find_floating_popup"), null);
		TextView tv_content = (TextView) popuview.findViewById(UiTool.getResId("id", "tv_content"));
		tv_content.setText(popwindowBean.content);
		final CommonPopwindow cpw = new CommonPopwindow(context);
		cpw.setPopWindowView(popuview);
		try {
			cpw.showAtLocation(popuview, Gravity.LEFT|Gravity.TOP, 0, 0);
		} catch (Exception e1) {
			// 显示失败时延迟重试一次
			mHandler.postDelayed(new Runnable() {
				public void run() {
					try {
						cpw.showAtLocation(popuview, Gravity.LEFT|Gravity.TOP, 0, 0);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}, 120);
		}
		// The auto-dismiss is posted on the popup's own view, not on mHandler, so removeMessage
		// does not cancel it. It fires 1500 ms after this call. onFloatPopDismiss runs only if the
		// window is still showing then, so a popup dismissed earlier never triggers the callback.
		popuview.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(cpw.isShowing()){
						cpw.dismiss();
						if(popwindowBean.onFloatPopDismiss != null){
							popwindowBean.onFloatPopDismiss.onPopDismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}, 1500);
	}
	
	public interface OnFloatPopDismiss{
		public void onPopDismiss();
	}
	
	/**
	 * Receives the tapped view and its title. The bottom sheet's cancel row reports the literal
	 * title "取消".
	 */
	public interface  OnNewItemClick{
		public void onOtherItemClick(View view,String title);
	}
	
	
	/**
	 * 多个选项的底部选择弹框
	 * @param context
	 * @param popwindowBean
	 * @return
	 */
	public static CommonPopwindow showNewSelectPopWindow(Context context,final PopwidnowBean popwindowBean){
		// There is no null guard here: context, popwindowBean and popwindowBean.titles must all be
		// non-null, or this throws.
		View popuview = View.inflate(context, UiTool.getResId("layout", "find_more_btn_new_pop"), null);
		final View tv_cancle = popuview.findViewById(UiTool.getResId("id","tv_cancle"));
		final View ll_contianer = popuview.findViewById(UiTool.getResId("id","ll_container"));
		LinearLayout ll_title_container = (LinearLayout) popuview.findViewById(UiTool.getResId("id","ll_title_container"));
		String[] titles = popwindowBean.titles;
		int length = titles.length;
		final CommonPopwindow cpw = new CommonPopwindow(context);
		cpw.setPopWindowView(popuview);
		for (int i = 0; i < length; i++) {
			// Entries rejected by StringTool.isNotNull get no row, so titles {"A", null, "B"}
			// produce two rows, A and B. Each row keeps its title as the view tag so the shared
			// listener shape can read it back.
			if(StringTool.isNotNull(titles[i])){
				View view = View.inflate(context, UiTool.getResId("layout", "find_more_btn_new_item"), null);
				TextView tv_title = (TextView) view.findViewById(UiTool.getResId("id","tv_title"));
				ll_title_container.addView(view);
				tv_title.setText(titles[i]);
				tv_title.setTag(titles[i]);
				tv_title.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						cpw.dismiss();
						if(popwindowBean.onNewItemClick != null){
							String title = (String) v.getTag();
							popwindowBean.onNewItemClick.onOtherItemClick(v, title);
						}
					}
				});
			}
		}
		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the slide-in animation before dismissing stops it if the user cancels
				// mid-animation.
				ll_contianer.clearAnimation();
				cpw.dismiss();
				if(popwindowBean.onNewItemClick != null){
					popwindowBean.onNewItemClick.onOtherItemClick(v, "取消");
				}
			}
		});
		// Y moves from 1 to 0 of the container's own height. Over 150 ms with deceleration, this
		// slides the option list up from just below its final position. It is started before
		// showAtLocation so it plays on the first draw.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
				Animation.RELATIVE_TO_SELF,0,
				Animation.RELATIVE_TO_SELF,1,
				Animation.RELATIVE_TO_SELF,0);
		animation.setDuration(150);
		animation.setInterpolator(new DecelerateInterpolator());
		ll_contianer.startAnimation(animation);
		cpw.showAtLocation(popuview, Gravity.LEFT|Gravity.TOP, 0, 0);
		return cpw;
	}
	
	/**
	 * 复制风格的选择弹框
	 * @param context
	 * @param popwindowBean
	 */
	public static void showCopyStylePopWindow(Context context,final PopwidnowBean popwindowBean){
		// Returns silently when the context, the bean or its titles array is null.
		if(context == null || popwindowBean == null||popwindowBean.titles==null){
			return;
		}
		
		final int size=popwindowBean.titles.length;
		
		LinearLayout popuview = (LinearLayout) View.inflate(context, UiTool.getResId("layout", "find_comment_style_pw"), null);
		popuview.setGravity(Gravity.CENTER_VERTICAL);
		
		final CommonPopwindow cpw = new CommonPopwindow(context);
		cpw.setPopWindowView(popuview);
		// Overrides the full-screen size from setPopWindowView: the width wraps the buttons and
		// the height is fixed at 40 dp.
		cpw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		cpw.setHeight(UiTool.dpToPx(context, 40));
		
		
		for(int i=0;i<size;i++){
			// An effectively final copy of the loop index, which the click listener needs to look
			// up its own title.
			final int j=i;
			TextView tv_btn=new TextView(context);
			tv_btn.setGravity(Gravity.CENTER);
			tv_btn.setTextColor(Color.WHITE);
			tv_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv_btn.setText(popwindowBean.titles[i]);
			tv_btn.setBackgroundResource(UiTool.getResId("drawable","find_comment_popup_item_bg"));
			// Each button is 60 dp wide. With three titles the row holds three buttons and two
			// dividers, so it is 180 dp plus 2 px wide.
			popuview.addView(tv_btn,UiTool.dpToPx(context, 60),ViewGroup.LayoutParams.MATCH_PARENT);
			
			if(i!=size-1){//非最后一个，则加分割线
				TextView tv_divider=new TextView(context);
				tv_divider.setBackgroundColor(Color.WHITE);
				// The divider is 1 pixel wide (not dp) and full height. It is added after every
				// button except the last.
				popuview.addView(tv_divider,1,ViewGroup.LayoutParams.MATCH_PARENT);
			}
			
			
			tv_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cpw.dismiss();
					
					if(popwindowBean.onNewItemClick != null){
						popwindowBean.onNewItemClick.onOtherItemClick(v, popwindowBean.titles[j]);
					}
				}
			});
			
		}
		
		// Gravity.CENTER places the compact strip in the middle of the screen rather than at the
		// top-left corner.
		cpw.showAtLocation(popuview, Gravity.CENTER, 0, 0);

	}
	// ----------------------------------------------此方法已经废弃不要再使用了------------------------------------------------------------

	/**
	 * 显示多个选择的底部弹框 此方法已经弃用<br>
	 * 建议使用showNewSelectPopWindow显示<br>
	 * <br>其中要显示多个选择的标题 要有 0标题 1标题 2标题 3标题 4标题 5标题   
	 *  <br>     0 ~ 5的标题按钮点击事件监听器(OnItemClick接口)   (0 ~ 5个)有标题即显示按钮
	 * @param context
	 * @param popwindowBean
	 * @return
	 */
	@Deprecated
	public static CommonPopwindow showSelectPopWindow(Context context,final PopwidnowBean popwindowBean){
		// Supports at most six fixed rows, top0 to top5. Like showNewSelectPopWindow, it does not
		// guard against null arguments.
		View popuview = View.inflate(context, UiTool.getResId("layout", "find_more_btn_popup"), null);
		final View ll_contianer = popuview.findViewById(UiTool.getResId("id","ll_contianer"));
		View tv_cancle = popuview.findViewById(UiTool.getResId("id","tv_cancle"));
		TextView tv_top0 = (TextView) popuview.findViewById(UiTool.getResId("id","tv_top0"));
		TextView tv_top1 = (TextView) popuview.findViewById(UiTool.getResId("id","tv_top1"));
		TextView tv_top2 = (TextView) popuview.findViewById(UiTool.getResId("id","tv_top2"));
		TextView tv_top3 = (TextView) popuview.findViewById(UiTool.getResId("id","tv_top3"));
		TextView tv_top4 = (TextView) popuview.findViewById(UiTool.getResId("id","tv_top4"));
		TextView tv_top5 = (TextView) popuview.findViewById(UiTool.getResId("id","tv_top5"));
		tv_top0.setText(popwindowBean.top0);
		tv_top1.setText(popwindowBean.top1);
		tv_top2.setText(popwindowBean.top2);
		tv_top3.setText(popwindowBean.top3);
		tv_top4.setText(popwindowBean.top4);
		tv_top5.setText(popwindowBean.top5);
		
		// A row is visible only when its text passes StringTool.isNotNull. Hidden rows are GONE,
		// so they take no space.
		tv_top0.setVisibility(StringTool.isNotNull(popwindowBean.top0) ? View.VISIBLE : View.GONE);
		tv_top1.setVisibility(StringTool.isNotNull(popwindowBean.top1) ? View.VISIBLE : View.GONE);
		tv_top2.setVisibility(StringTool.isNotNull(popwindowBean.top2) ? View.VISIBLE : View.GONE);
		tv_top3.setVisibility(StringTool.isNotNull(popwindowBean.top3) ? View.VISIBLE : View.GONE);
		tv_top4.setVisibility(StringTool.isNotNull(popwindowBean.top4) ? View.VISIBLE : View.GONE);
		tv_top5.setVisibility(StringTool.isNotNull(popwindowBean.top5) ? View.VISIBLE : View.GONE);
		
		final CommonPopwindow cpw = new CommonPopwindow(context);
		cpw.setPopWindowView(popuview);
		
		// The outer view fills the screen, so this catches taps on the area around the option list
		// and treats them as cancel. Here the callback runs before dismiss, the reverse of the
		// newer methods.
		popuview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_contianer.clearAnimation();
				if(popwindowBean.onItemClick != null){
					popwindowBean.onItemClick.onCancleClick();
				}
				cpw.dismiss();
			}
		});
		
		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_contianer.clearAnimation();
				if(popwindowBean.onItemClick != null){
					popwindowBean.onItemClick.onCancleClick();
				}
				cpw.dismiss();
			}
		});
		
		// Item taps only forward the callback and do not dismiss the window. Closing it is left to
		// the cancel row, the backdrop or the callback itself.
		tv_top0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popwindowBean.onItemClick != null){
					popwindowBean.onItemClick.onTop0Click();
				}
			}
		});
		
		tv_top1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popwindowBean.onItemClick != null){
					popwindowBean.onItemClick.onTop1Click();
				}
			}
		});
		
		tv_top2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popwindowBean.onItemClick != null){
					popwindowBean.onItemClick.onTop2Click();
				}
			}
		});
		
		tv_top3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popwindowBean.onItemClick != null){
					popwindowBean.onItemClick.onTop3Click();
				}
			}
		});
		
		tv_top4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popwindowBean.onItemClick != null){
					popwindowBean.onItemClick.onTop4Click();
				}
			}
		});
		
		tv_top5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popwindowBean.onItemClick != null){
					popwindowBean.onItemClick.onTop5Click();
				}
			}
		});
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
				Animation.RELATIVE_TO_SELF,0,
				Animation.RELATIVE_TO_SELF,1,
				Animation.RELATIVE_TO_SELF,0);
		animation.setDuration(150);
		animation.setInterpolator(new DecelerateInterpolator());
		ll_contianer.startAnimation(animation);
		cpw.showAtLocation(popuview, Gravity.LEFT|Gravity.TOP, 0, 0);
		return cpw;
	}

	@Deprecated
	public abstract class OnItemClick{
		public void onTop0Click(){};
		public void onTop1Click(){};
		public void onTop2Click(){};
		public void onTop3Click(){};
		public void onTop4Click(){};
		public void onTop5Click(){};
		public void onCancleClick(){};
	}
	
	/**
	 * onFirstClick serves the single button of the one-button dialog and the left button of the
	 * two-button dialog. onSecondClick serves only the two-button dialog's right button, but both
	 * methods must be implemented.
	 */
	public interface OnBtnClick{
		public void onFirstClick();
		public void onSecondClick();
	}
	
}
