package com.cysabex.widget.find.domain.bar;

import com.acpbase.common.domain.BaseBean;

import java.util.ArrayList;
import java.util.List;

/*
 * 我加入的吧 / 感兴趣的吧列表
 */
public class MyBarBean extends BaseBean {

	/**
	 * Starts empty, so a body without snsClub reads as "no bars" instead of null.
	 */
	public List<SnsClubResponse> snsClub = new ArrayList<SnsClubResponse>();

}
