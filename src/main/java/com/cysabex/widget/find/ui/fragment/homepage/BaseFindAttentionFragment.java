/*
 * Base for a recommended-follow fragment whose view is a TuijianLinearLayout filled by an adapter
 * built from subclass hooks. Once the activity is created, getData is called; the subclass fills
 * datas and then calls notifyDataLoadCompletet, which builds a new adapter and hands it to the
 * view. datas is a list of lists: the outer index is the item type and the inner list holds that
 * type's items. The adapter takes its row size, lines per page and item views from the abstract
 * methods.
 */
package com.cysabex.widget.find.ui.fragment.homepage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cysabex.widget.find.service.community.TuiJianAttentionCallBack;
import com.cysabex.widget.find.tool.FindSnsMemberTool;
import com.cysabex.widget.find.ui.view.TuijianLinearLayout;
import com.acpbase.common.ui.BaseFragment;
import com.acpbase.common.util.UiTool;

import java.util.ArrayList;

/**
 * 推荐关注
 * @param <T>
 */
public abstract class BaseFindAttentionFragment<T> extends BaseFragment
{
	protected FindSnsMemberTool mFindSnsMemberTool;
	protected TuijianLinearLayout viewFragment;
	/**
	 * The outer index is the type passed to getCount and setItemView, and getDataTypes is its
	 * size, so a null datas gives zero types.
	 */
	protected ArrayList<ArrayList<T>> datas;
	protected TuijianLinearLayout.TuijianAdapter<T> mAdapter;

	protected TuiJianAttentionCallBack callback;

	public BaseFindAttentionFragment()
	{
	}

	public BaseFindAttentionFragment(TuiJianAttentionCallBack callback)
	{
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The cast requires the layout's root to be a TuijianLinearLayout; inflating with no
		// parent means the root's layout_ attributes are not applied against a container.
		viewFragment = (TuijianLinearLayout) inflater.inflate(UiTool.getResId("layout", "find_base_tuijian_attention_fragment"), null);
		return viewFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// By this point onCreateView has set viewFragment, which notifyDataLoadCompletet later
		// needs when the subclass reports its data.
		getData();
	}

	/**
	 * 获取数据
	 */
	protected abstract void getData();

	/**
	 * 数据加载完成（刷新）
	 */
	protected void notifyDataLoadCompletet()
	{
		// Each call builds a fresh adapter, so a reload replaces the previous adapter rather than
		// updating it.
		newInstanceAdapter();
		viewFragment.setAdapter(mAdapter);
	}

	/**
	 * 创建适配器实例
	 */
	protected void newInstanceAdapter()
	{
		mAdapter = new TuijianLinearLayout.TuijianAdapter<T>()
		{
			
			@Override
			public View getView(View reUseView, int position, int type, LinearLayout parent)
			{
				return setItemView(reUseView, position, type, parent);
			}
			
			@Override
			public int getPerRowSize()
			{
				return setPerRowSize();
			}
			
			@Override
			public int getPerPageLines()
			{
				return setPerPageLines();
			}
			
			@Override
			public int getDataTypes()
			{
				return datas == null ? 0 : datas.size();
			}

			@Override
			public int getCount(int type)
			{
				// A null inner list counts as zero items; unlike getDataTypes, this reads datas
				// without a null check, so type must lie below getDataTypes.
				return datas.get(type) == null ? 0 : datas.get(type).size();
			}
		};
	}
	
	/**
	 * 设置每页行数
	 * @return
	 */
	protected abstract int setPerPageLines();

	/**
	 * 设置每行个数
	 * @return
	 */
	protected abstract int setPerRowSize();

	/**
	 * 设置 itemView（在继承的类中实现）
	 * 若reUseView为null，实现类中应创建，若复用不为空，实现类中应创建复用
	 * @param reUseView
	 * @param position
	 * @param type
	 * @return
	 */
	protected abstract View setItemView(View reUseView, int position, int type, LinearLayout parent);

	/**
	 * 改变数据
	 */
	public void changeData()
	{
		// Until notifyDataLoadCompletet has run, mAdapter is null and this call does nothing.
		if (mAdapter != null) {
			mAdapter.changeData();
		}
	}
}
