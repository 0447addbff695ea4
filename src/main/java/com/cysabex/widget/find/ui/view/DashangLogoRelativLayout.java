/*
 * Shows a 9-column grid of 30dp images loaded from the URL strings given to setDatas. Lists of up
 * to 18 appear in full. Longer lists collapse to 17 images plus a down-arrow cell. Tapping that
 * cell rebuilds the grid with every image and shows an up arrow at the bottom right, and tapping
 * the up arrow collapses the grid again. setImageLoadUtils must be called before setDatas, because
 * addLogoViews loads every image through that loader.
 */
package com.cysabex.widget.find.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.newimage.ImageBean;
import com.acpbase.common.util.newimage.ImageLoaderUtils;

import java.util.List;

/**
 * 打赏logo布局
 */
public class DashangLogoRelativLayout extends RelativeLayout {

	private GridLayout mGridLayout;
	private Context mContext;
	/** 图标箭头蓝图 */
	private Bitmap mArrowUp, mArrowDown;
	/** 图标箭头蓝图 */
	private ImageView mArrowUpIv;
	/** 所有数据 */
	private List<String> mDatas;
	/** 图片加载工具类 */
	private ImageLoaderUtils mImageLoadUtils;

	public DashangLogoRelativLayout(Context context) {
		super(context);
		initView(context);
	}

	public DashangLogoRelativLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	private void initView(Context context) {
		this.mContext = context;
		mGridLayout = new GridLayout(mContext);
		LayoutParams gLParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		gLParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mGridLayout.setLayoutParams(gLParam);
		// Nine columns make 18 exactly two full rows, which is the threshold setDatas uses.
		mGridLayout.setColumnCount(9);
		addView(mGridLayout);
		// 图标箭头蓝图
		mArrowDown = BitmapFactory.decodeResource(mContext.getResources(),
				UiTool.getResId("drawable","dashang_logo_xiala"));
		// Matrix顾名思义就是一个3x3的矩阵。通过这个矩阵可以将原来的图片进行上下左右的移动，对图片进行旋转以及放大或缩小。
		Matrix matrix = new Matrix();
		// Rotating the down arrow by 180 degrees gives the up arrow, so one drawable serves both
		// states.
		matrix.postRotate(180);
		// 仍然调用静态方法
		mArrowUp = Bitmap.createBitmap(mArrowDown, 0, 0, mArrowDown.getWidth(),
				mArrowDown.getHeight(), matrix, true);

		mArrowUpIv = new ImageView(mContext);
		mArrowUpIv.setImageBitmap(mArrowUp);
		LayoutParams arrowUpIvParams = new LayoutParams(UiTool.dpToPx(mContext,
				35), UiTool.dpToPx(mContext, 30));
		// 图片对齐方式
		arrowUpIvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		arrowUpIvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mArrowUpIv.setLayoutParams(arrowUpIvParams);
		// 居中显示，不缩放
		mArrowUpIv.setScaleType(ImageView.ScaleType.CENTER);
		addView(mArrowUpIv);
		// The up arrow stays hidden until the grid is expanded.
		mArrowUpIv.setVisibility(View.GONE);
	}

	/**
	 * 设置数据
	 * 
	 * @param datas
	 */
	public void setDatas(List<String> datas) {
		mDatas = datas;
		// Up to 18 items fit in two rows, so they are all shown without an arrow. With 20 items,
		// the collapsed grid shows 17 images plus the arrow cell, which fills 18 cells. An empty
		// list just clears the grid.
		if (mDatas.size() <= 18) {
			addLogoViews(mDatas.size());
		} else {
			showCollapseGrid();
		}

	}

	private void showCollapseGrid() {
		// The up arrow belongs only to the expanded state.
		mArrowUpIv.setVisibility(View.GONE);
		// 17 images plus the arrow cell fill two rows of nine. Only items 0 to 16 are read, which
		// is valid because this path runs only when the list has more than 18 items.
		addLogoViews(17);
		ImageView iv = new ImageView(mContext);
		iv.setImageBitmap(mArrowDown);
		mGridLayout.addView(iv);
		iv.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				showExpandableGrid();
			}
		});
	}

	public void setImageLoadUtils(ImageLoaderUtils imageLoadUrils) {
		this.mImageLoadUtils = imageLoadUrils;
	}

	private void showExpandableGrid() {
		mArrowUpIv.setVisibility(View.VISIBLE);
		addLogoViews(mDatas.size());
		// When the count is a multiple of 9, the last row is full. This blank 30dp cell starts a
		// new grid row, so the bottom-right up arrow gets a row of its own instead of lying over
		// the last full row.
		if (mDatas.size() % 9 == 0) {
			View view = new View(mContext);
			LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(UiTool.dpToPx(mContext, 30),
					UiTool.dpToPx(mContext, 30));
			view.setLayoutParams(llParam);
			mGridLayout.addView(view);
		}
		// Setting the listener again on each expansion simply replaces the previous one.
		mArrowUpIv.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				showCollapseGrid();
			}
		});
	}

	private void addLogoViews(int showCount) {
		// Clearing first means each state switch rebuilds the grid instead of appending to it.
		// This also removes the old down-arrow cell.
		mGridLayout.removeAllViews();
		for (int i = 0; i < showCount; i++) {
			ImageView iv = new ImageView(mContext);
			// drawable.find_user_head_img_default
			iv.setImageResource(UiTool.getResId("drawable","find_user_head_img_default"));
			// Callers pass a showCount no larger than the list size, so get(i) stays in range.
			ImageBean data = new ImageBean(mDatas.get(i), UiTool.dpToPx(
					mContext, 30), UiTool.dpToPx(mContext, 30), 1);
			// The default head image set just above stays visible until the loader fills the view.
			mImageLoadUtils.loadImage(data, iv);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					UiTool.dpToPx(mContext, 30), UiTool.dpToPx(mContext, 30));
			iv.setLayoutParams(params);
			// The 33dp wrapper around each 30dp image leaves 3dp of spacing per cell.
			LinearLayout ll = new LinearLayout(mContext);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					UiTool.dpToPx(mContext, 33), UiTool.dpToPx(mContext, 33));
			ll.setLayoutParams(params2);
			ll.addView(iv);
			mGridLayout.addView(ll);

		}
	}
}
