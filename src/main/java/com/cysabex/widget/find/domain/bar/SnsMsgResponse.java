/*
 * Holds a club's latest top post: its id, title and reply count.
 */
package com.cysabex.widget.find.domain.bar;

import com.acpbase.common.domain.BaseBean;

/*
 * 吧的最新主贴
 */
public class SnsMsgResponse extends BaseBean {

	public long id;				//帖子id
	public String title;		//标题
	public int replyCount;		//回复数

}
