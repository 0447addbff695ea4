package com.cysabex.widget.find.ui.control.autoscrollimg;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 复用页面 view 的 PagerAdapter: 移除的页面 view 放入回收列表, 新页面用 getView 取得,
 * 可复用的旧 view 作为 convertView 传入(与 ListView 的 Adapter 相同)。
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	/** 回收的页面 view */
	private final ArrayList<View> recycledViews = new ArrayList<View>();

	public RecyclingPagerAdapter() {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = recycledViews.isEmpty() ? null : recycledViews.remove(recycledViews.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		recycledViews.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 数据变化后(notifyDataSetChanged)所有页面都重新取 view
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * 取得 position 页的 view
	 * @param convertView 可复用的旧 view, 可能为 null
	 */
	public abstract View getView(int position, View convertView, ViewGroup container);

}
