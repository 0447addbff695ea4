/*
 * Holds a club administrator's display name and avatar url.
 */
package com.cysabex.widget.find.domain.bar;

import com.acpbase.common.domain.BaseBean;

/*
 * 吧管理员
 */
public class SnsBarAdminResponse extends BaseBean {

	public String name;		//管理员名称
	public String headUrl;	//头像

}
