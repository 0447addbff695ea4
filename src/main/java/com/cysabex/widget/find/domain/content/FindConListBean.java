/*
 * Wraps one group or topic block, with type saying which one it is. snsMsgData holds a page of
 * FindContentBean posts.
 */
package com.cysabex.widget.find.domain.content;

import com.acpbase.common.domain.BaseBean;

import java.util.ArrayList;

/**
 * 发现-内部群组
 */

public class FindConListBean extends BaseBean { //发现-内部群组专门封装的类

	public int type;//类型 1.内部群组数据 2.话题
	public int totalCount;
	public SubBean snsMsgData;
	
	public ArrayList<String> miniLogo;
	
	public boolean followFlag;//关注未关注

	/**
	 * A non-static inner class, so creating a SubBean needs an enclosing FindConListBean instance.
	 */
	public class SubBean extends BaseBean{
		public int pageNo;

		public int totalPage;
		public int pageSize;
		public ArrayList<FindContentBean> dataList; //帖子列表
		
		public ArrayList<FindContentBean> list; //帖子列表
	}
}
