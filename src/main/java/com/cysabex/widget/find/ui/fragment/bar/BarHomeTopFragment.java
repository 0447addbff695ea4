/*
 * Shows the header of a club page: name, post count, introduction, logo and a list of pinned
 * posts. onCreateView inflates the layout and finds the views, then refreshData requests the
 * club's home info for the clubId taken from the host activity's intent. A successful response is
 * parsed into homeBean and shown by updateViews. Pinned posts arrive separately through the
 * onContentDataLoad callback, which rebuilds the pinned list on each call, and each row opens that
 * post's detail screen.
 */
package com.cysabex.widget.find.ui.fragment.bar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.find.domain.bar.BarHomeBean;
import com.cysabex.widget.find.domain.content.FindConListBean;
import com.cysabex.widget.find.domain.content.FindContentBean;
import com.cysabex.widget.find.service.community.QueryContentCallBack;
import com.cysabex.widget.find.tool.FindTool;
import com.cysabex.widget.find.tool.FindUrlTool;
import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.ImageLoaderUtils;
import com.acpbase.common.util.xml.BaseNetHandler;
import com.alibaba.fastjson.JSON;

/**
 * 
 * 贴吧－主页滚动内容
 */
public class BarHomeTopFragment extends ContentTopFragment implements
		QueryContentCallBack {
	/**
	 * Set in initViews and used by onContentDataLoad to inflate one row per pinned post.
	 */
	private LayoutInflater inflater;
	private View viewFragment;
	private ImageLoaderUtils imageLoaderUtils;
	/**
	 * Stays null until a response with code 1 parses, so getBarBean returns null before then.
	 */
	private BarHomeBean	homeBean = null;

	// 俱乐部名称
	private TextView tv_name;
	// 帖子数
	private TextView tv_count;
	// 描述信息
	private TextView tv_desc;
	// logo
	private ImageView iv_logo;

	/**
	 * Defaults to 0 when the host intent has no "clubId" extra.
	 */
	private long clubId;

	private LinearLayout layout_zhiding;

	private TextView tv_zhiding_line1;

	private TextView tv_zhiding_line2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initViews must run before refreshData because the response handler calls updateViews,
		// which writes to the views found there.
		viewFragment = inflater.inflate(UiTool.getResId("layout","find_bar_home_top"), null);
		imageLoaderUtils = ImageLoaderUtils.getInstance(baseUI);
		initViews();
		viewFragment.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.refreshData();
		return viewFragment;
	}

	private CommonPopwindow cpw;

	private void initViews() {
		clubId = baseUI.getIntent().getLongExtra("clubId", 0L);
		inflater = LayoutInflater.from(baseUI);
		tv_name = (TextView) viewFragment.findViewById(UiTool.getResId("id", "tv_name"));
		tv_count = (TextView) viewFragment.findViewById(UiTool.getResId("id", "tv_count"));
		tv_desc = (TextView) viewFragment.findViewById(UiTool.getResId("id", "tv_desc"));
		iv_logo = (ImageView) viewFragment.findViewById(UiTool.getResId("id", "iv_logo"));
		// 置顶贴
		layout_zhiding = (LinearLayout) viewFragment.findViewById(UiTool
				.getResId("id", "layout_zhiding"));
		tv_zhiding_line1 = (TextView) viewFragment.findViewById(UiTool
				.getResId("id", "tv_zhiding_line1"));
		tv_zhiding_line2 = (TextView) viewFragment.findViewById(UiTool
				.getResId("id", "tv_zhiding_line2"));
	}

	/**
	 * 更新界面数据
	 */
	public void updateViews() {
		if(homeBean!=null){
			tv_name.setText(homeBean.club.name);
			// Appending an empty string makes this a text value; if postCount is an int,
			// TextView.setText with an int would treat it as a resource id.
			tv_count.setText(homeBean.club.postCount+"");
			tv_desc.setText(homeBean.club.introduction);
			if (StringTool.isNotNull(homeBean.club.logoPath)) {
				// The logo is requested as a 64 dp square, converted to pixels for the loader.
				int wh = UiTool.dpToPx(getActivity(), 64);
				ImageBean data = new ImageBean(homeBean.club.logoPath, wh, wh);
				imageLoaderUtils.loadImage(data, iv_logo);
			}
		}
	}
	
	public BarHomeBean getBarBean(){
		return homeBean;
	}

	private void getData(){

		BaseNetHandler mHandler = new BaseNetHandler(baseUI) {

			@Override
			public void handleFirst() {

			}

			@Override
			public void handleBean(int returnCode, BaseBean baseBean) {
				// Only return code 1 is handled; any other code leaves homeBean and the views as
				// they were.
				switch (returnCode) {
				case 1:
					// A parse failure only prints the trace and keeps the previous homeBean, and
					// updateViews then shows that older data or nothing.
					try{
						homeBean = JSON.parseObject(baseBean.getRespMesg(), BarHomeBean.class);
					}catch(Exception e){
						e.printStackTrace();
					}
					updateViews();
					break;
				default:
					break;
				}
			}
		};
		String url = FindUrlTool.getHomeInfo(clubId, 1, 10);
		NetParam netParam = new NetParam(baseUI, url, null, mHandler, 1);
		// The host activity's NetConnect is created on first use and reused afterwards, so later
		// requests are added to the same instance.
		if (baseUI.netConnect == null) {
			baseUI.netConnect = new NetConnect();
		}
		baseUI.netConnect.addNet(netParam);
	
	}

	/**
	 * 重新获取数据
	 */
	@Override
	public void refreshData() {
		getData();
	}

	@Override
	public void onContentDataLoad(FindConListBean contentListBean) {
		// layout_zhiding is null until onCreateView has run, so a callback that arrives earlier is
		// ignored.
		if(null != layout_zhiding){
			// Old rows are removed first so repeated loads replace the pinned list instead of
			// appending to it.
			layout_zhiding.removeAllViews();
			// A null or empty list hides both pinned-post separator lines and leaves the list
			// empty.
			if (null!=contentListBean.snsMsgData.dataList && !contentListBean.snsMsgData.dataList.isEmpty()) {
				tv_zhiding_line1.setVisibility(View.VISIBLE);
				tv_zhiding_line2.setVisibility(View.VISIBLE);
				DebugLog.logInfo("置顶帖子数量  size: " + contentListBean.snsMsgData.dataList.size());
				// The loop variable is final so each row's click listener opens its own post.
				for (final FindContentBean findContentBean : contentListBean.snsMsgData.dataList) {
					View viewTopTie = inflater.inflate(UiTool.getResId(
							"layout", "find_bar_home_toptie"), null);
					TextView tv_toptie_title = (TextView) viewTopTie
							.findViewById(UiTool.getResId("id",
									"tv_toptie_title"));
					tv_toptie_title.setText(findContentBean.title);
	
					layout_zhiding.addView(viewTopTie, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
	
					viewTopTie.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Passes the post's msgType, the activity and the post id as a string
							// to FindTool to open the detail screen.
							FindTool.toContentDetailUI(findContentBean.msgType, getActivity(), String.valueOf(findContentBean.id));
						}
					});
				}
			} else {
				tv_zhiding_line1.setVisibility(View.GONE);
				tv_zhiding_line2.setVisibility(View.GONE);
			}
		}
	}
}
