package com.cysabex.widget.find.domain.content;

import com.acpbase.common.domain.BaseBean;

import java.util.List;

/*
 * 话题列表(queryTopics.do)
 */
public class FindTopicsBean extends BaseBean {

	/**
	 * 话题, 元素的结构由服务器决定, 解析为 JSONObject
	 */
	public List<Object> topics;

}
