/*
 * Supplies one full-size ImageView per ad for the banner pager, reading bitmaps from the vector
 * passed in by the caller. With infinite looping on, getCount reports Integer.MAX_VALUE and every
 * position is wrapped by modulo onto the vector, so the pager can keep scrolling forward. Tapping
 * a page passes its ad to setGgImgClick, which opens a screen chosen by the ad's actionType.
 */
package com.cysabex.widget.find.ui.control.autoscrollimg;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysabex.widget.control.webview.WebviewUI;
import com.cysabex.widget.find.tool.FindTool;
import com.acpbase.common.domain.AdImgListBean;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.StringTool;

import java.util.Vector;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private Vector<AdImgListBean.AdImgBean> imageVector;
	private ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	
	
	/**
	 * Off by default; the caller switches it on once there are at least two images.
	 */
	private boolean isInfiniteLoop;

	public ImagePagerAdapter(Context context, Vector<AdImgListBean.AdImgBean> imageVector) {
		this.context=context;
		this.imageVector=imageVector;
		this.isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : imageVector.size();
	}

	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// With 3 images, position 10 maps to index 1; without looping, positions are already below
		// the size.
		return isInfiniteLoop ? position % imageVector.size() : position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		ViewHolder holder;
		// Views are recycled through RecyclingPagerAdapter, so the ViewHolder kept in the tag lets
		// a reused view skip creating a new ImageView.
		if (view == null) {
			holder = new ViewHolder();
			view=holder.imageView=new ImageView(context);
			holder.imageView.setLayoutParams(params);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// An empty vector leaves the page blank rather than indexing into it.
		if (imageVector!= null&&imageVector.size()!=0) {
			holder.imageView.setImageBitmap(imageVector.get(getPosition(position)).bitmap);
		} else {
			holder.imageView.setImageBitmap(null);
		}
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (imageVector != null && imageVector.size() != 0) {
					// The modulo gives the same index as getPosition in both modes, since
					// positions without looping are already below the size.
					setGgImgClick((Activity) context, imageVector.get(position % imageVector.size()));
				}
			}
		});
		return view;
	}
	
	/**
	 * Needs an Activity context. Both actionType and actionUrl must pass StringTool.isNotNull;
	 * then "0" opens the URL in WebviewUI, "3" or "4" opens content detail with 1, "2" with 3, and
	 * any other type does nothing.
	 */
	public void setGgImgClick(Activity act, AdImgListBean.AdImgBean ggBean) {
		String urltype = ggBean.actionType;
		String actionurl = ggBean.actionUrl;
		DebugLog.logInfo("热点广告图  urltype:" + urltype + " actionurl:" + actionurl);
		if (StringTool.isNotNull(urltype) && StringTool.isNotNull(actionurl)) {
			if (urltype.equals("0")) {
				ActivityTool.forwardTarget(act, WebviewUI.class, new String[][] { { "url", actionurl }, { "type", "deskTopImg" }});
			} else if (urltype.equals("3")||urltype.equals("4")) {
				FindTool.toContentDetailUI(1, (Activity) context, actionurl);
			} else if (urltype.equals("2")) {
				FindTool.toContentDetailUI(3, (Activity) context, actionurl);
			}
		}
	}

	private static class ViewHolder {
		ImageView imageView;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this so the call can be chained right after construction.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

}
