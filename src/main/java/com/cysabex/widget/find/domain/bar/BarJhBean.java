package com.cysabex.widget.find.domain.bar;

import com.acpbase.common.domain.BaseBean;

import java.util.ArrayList;
import java.util.List;

/*
 * 我的吧: 已加入的吧和感兴趣的吧 (只在客户端使用)
 */
public class BarJhBean extends BaseBean {

	/**
	 * Both lists start empty, not null: the adapters are built on them before any data arrives,
	 * and items move between them with add/remove.
	 */
	public List<SnsClubResponse> joinClub = new ArrayList<SnsClubResponse>();	//已加入的吧
	public List<SnsClubResponse> taste = new ArrayList<SnsClubResponse>();		//感兴趣的吧

}
