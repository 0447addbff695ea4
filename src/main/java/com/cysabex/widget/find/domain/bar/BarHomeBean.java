package com.cysabex.widget.find.domain.bar;

import com.acpbase.common.domain.BaseBean;

/*
 * 聊吧首页(clubIndex.do)返回
 */
public class BarHomeBean extends BaseBean {

	public SnsClubResponse club;	//吧信息: name, postCount, introduction, logoPath

}
