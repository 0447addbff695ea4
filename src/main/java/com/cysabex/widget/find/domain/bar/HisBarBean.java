package com.cysabex.widget.find.domain.bar;

import com.acpbase.common.domain.BaseBean;

import java.util.ArrayList;

/*
 * 他人加入的吧列表
 */
public class HisBarBean extends BaseBean {

	/**
	 * Starts empty so the adapter can be built before the first response.
	 */
	public ArrayList<SnsClubResponse> snsClub = new ArrayList<SnsClubResponse>();

}
