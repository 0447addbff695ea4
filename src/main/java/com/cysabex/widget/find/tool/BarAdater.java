/*
 * Base adapter for club lists. Subclasses supply the row views and the row count, while this class
 * serves items from the list given at construction.
 */
package com.cysabex.widget.find.tool;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cysabex.widget.find.domain.bar.SnsClubResponse;

import java.util.List;

/**
 * 吧列表适配器: 子类只提供行视图和条数, 其余由这里完成
 */
public abstract class BarAdater extends BaseAdapter {

	private List<SnsClubResponse> barList;

	public BarAdater(List<SnsClubResponse> barList) {
		this.barList = barList;
	}

	/**
	 * 行视图, 与getView相同
	 */
	public abstract View getItemView(int position, View convertView, ViewGroup parent);

	/**
	 * 显示的条数(可以少于列表的长度)
	 */
	public abstract int getAdapterCount();

	@Override
	public int getCount() {
		return getAdapterCount();
	}

	@Override
	public Object getItem(int position) {
		// The count comes from the subclass and may differ from the list, so an out-of-range
		// position or a null list gives null instead of throwing.
		if (barList != null && position >= 0 && position < barList.size()) {
			return barList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}
}
