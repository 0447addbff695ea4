/*
 * Builds one horizontal row of tappable cells from a module's deskCells, each cell showing an
 * image, a name and an optional corner badge. initViewsAndContent must be called once after
 * construction: it inflates the layout, sizes a GridView to one column per cell at a quarter of
 * the screen width each, and attaches the inner adapter. The adapter and the click listener both
 * read the shared beanArray by position. Tapping a cell with a non-empty locationUrl opens
 * WebviewUI with that url and the cell's gameName, and images load through the ImageLoaderUtils
 * passed in.
 */
package com.cysabex.widget.find.ui.control.hotpoint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysabex.widget.control.webview.WebviewUI;
import com.cysabex.widget.find.domain.content.HuodongModuleBean;
import com.acpbase.common.config.AcpConfig;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.ImageLoaderUtils;

/**
 * 
 * 活动模块
 */
public class HuodongModuleView extends LinearLayout{
	/**
	 * The click listener casts this to Activity, so the view must be built with an Activity
	 * context for cells that carry a locationUrl.
	 */
	protected Context context;

	private GridView mGridView;
	
	private View mViewRoot;
	private ImageLoaderUtils imageLoaderUtils;

	private HdModuleAdapter adapter;

	/**
	 * Set in initViewsAndContent and read with valueAt, so cells appear in ascending key order and
	 * grid position N maps to the N-th entry, not to key N.
	 */
	private SparseArray<HuodongModuleBean.DeskCellBean> beanArray;
	public HuodongModuleView(Context context, ImageLoaderUtils ilUtils) {
		super(context);
		this.context = context;
		imageLoaderUtils = ilUtils;
	}
	

	public void initViewsAndContent(HuodongModuleBean.Module module) {
		mViewRoot = LayoutInflater.from(context).inflate(UiTool.getResId("layout", "find_hd_module_view"),null, false);
		mGridView = (GridView) mViewRoot.findViewById(UiTool.getResId("id", "mGridView"));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HuodongModuleBean.DeskCellBean bean = beanArray.valueAt(position);
				if (StringTool.isNotNull(bean.locationUrl)) {
					ActivityTool.forwardTarget((Activity) context,WebviewUI.class, new String[][] {{"url", bean.locationUrl},{"uiName",bean.gameName},{"type","huodong"}});
				}
			}
		});

		// A column is a quarter of the screen width, so with six cells on a 1080-pixel screen the
		// grid is 270 * 6 = 1620 pixels wide, wider than the screen whenever there are more than
		// four cells.
		int itemWidth = AcpConfig.S_scrWidth / 4;
		adapter = new HdModuleAdapter();
		beanArray = module.deskCells;
		int gridviewWidth = itemWidth * beanArray.size();
		// The grid height is fixed at 95 dp regardless of cell content.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, UiTool.dpToPx(context, 95));
		// One column per cell keeps every cell in a single row, and NO_STRETCH keeps each column
		// at exactly itemWidth.
		mGridView.setNumColumns(beanArray.size());
		mGridView.setColumnWidth(itemWidth);
		mGridView.setStretchMode(GridView.NO_STRETCH);
		mGridView.setLayoutParams(params);
		mGridView.setAdapter(adapter);

		addView(mViewRoot, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Loads only when picUrl is non-empty and not the literal text "null"; the size hints come
	 * from the view's current width and height, which are 0 before the view has been laid out.
	 */
	protected void setImg(View mBgView,String picUrl,int pos){
		mBgView.setBackgroundColor(Color.TRANSPARENT);
		if(StringTool.isNotNull(picUrl) && !picUrl.equalsIgnoreCase("null")){
			ImageBean iBean = new ImageBean(picUrl, mBgView.getWidth(), mBgView.getHeight(), 0, 0);
			imageLoaderUtils.loadImage(iBean, mBgView);
		}
	}
	
	class HdModuleAdapter extends BaseAdapter{


		
		@Override
		public int getCount() {
			return beanArray.size();
		}

		@Override
		public Object getItem(int position) {
			return beanArray.valueAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused through a holder stored in the view tag, so the lookups by id
			// run once per inflated view.
			ViewHolder viewHolder;  
	        if (convertView == null) {  
	            convertView = LayoutInflater.from(context).inflate(UiTool.getResId("layout", "find_hd_module_item"), null);  
	            viewHolder = new ViewHolder();
	            viewHolder.cz_img = (ImageView) convertView.findViewById(UiTool.getResId("id", "more_lottery_cz_img"));
				viewHolder.cz_name = (TextView) convertView.findViewById(UiTool.getResId("id", "more_lottery_cz_name"));
				viewHolder.cz_cornerMark = (TextView) convertView.findViewById(UiTool.getResId("id", "more_lottery_corner_mark"));
	            convertView.setTag(viewHolder);
	        }else{  
	            viewHolder = (ViewHolder) convertView.getTag();  
	        }
			// Clears any background left on a reused view before the new cell is bound.
			viewHolder.cz_img.setBackgroundColor(Color.TRANSPARENT);
			HuodongModuleBean.DeskCellBean bean = beanArray.valueAt(position);
			String picUrl = bean.picUrl;
			ImageView mCz_imgView = viewHolder.cz_img;
			mCz_imgView.setTag(Integer.valueOf(position));
			if(StringTool.isNotNull(picUrl) && !picUrl.equalsIgnoreCase("null")){
				setImg(mCz_imgView,picUrl,position);
			}
			viewHolder.cz_name.setText(StringTool.getNotNullStr(bean.gameName));
			// The colour arrives without a leading '#', so "f33637" becomes "#f33637";
			// Color.parseColor throws IllegalArgumentException on text it cannot parse.
			if(StringTool.isNotNull(bean.gameNameColor) && !"null".equalsIgnoreCase(bean.gameNameColor)){
				viewHolder.cz_name.setTextColor(Color.parseColor("#"+bean.gameNameColor));
			}
			//设置角标
			if (bean.status == 0) {
				// The badge stays visible only when status is 0, tipsStyle is 1 to 4 and tips is
				// non-empty, because the later checks can still hide it.
				viewHolder.cz_cornerMark.setVisibility(View.VISIBLE);
			} else {
				viewHolder.cz_cornerMark.setVisibility(View.GONE);
			}
			// tipsStyle picks the badge background; styles 2 and 4 also set the text colour, while
			// 1 and 3 keep whatever colour the text view already has.
			if (1 == bean.tipsStyle) {
				viewHolder.cz_cornerMark.setBackgroundResource(UiTool.getResId("drawable", "find_hd_corner_mark_bg_frame"));
			} else if (2 == bean.tipsStyle) {
				viewHolder.cz_cornerMark.setBackgroundResource(UiTool.getResId("drawable", "find_hd_corner_mark_bg_frame_1"));
				viewHolder.cz_cornerMark.setTextColor(Color.parseColor("#f33637"));
			} else if (3 == bean.tipsStyle) {
				viewHolder.cz_cornerMark.setBackgroundResource(UiTool.getResId("drawable", "find_hd_corner_mark_bg_frame_2"));
			} else if (4 == bean.tipsStyle) {
				viewHolder.cz_cornerMark.setBackgroundResource(UiTool.getResId("drawable", "find_hd_corner_mark_bg_frame_3"));
				viewHolder.cz_cornerMark.setTextColor(Color.parseColor("#999999"));
			} else {
				viewHolder.cz_cornerMark.setVisibility(View.GONE);
			}
			if (StringTool.isNotNull(bean.tips) && !"null".equalsIgnoreCase(bean.tips)) {
				viewHolder.cz_cornerMark.setText(bean.tips);
			} else {
				viewHolder.cz_cornerMark.setVisibility(View.GONE);
			}
			return convertView;
		}


	}
	
	/**
	 * Holds the three child views of one cell so a reused row skips findViewById.
	 */
	static class ViewHolder {  
		ImageView cz_img;
		TextView cz_name;
		TextView cz_cornerMark;
	} 


}
