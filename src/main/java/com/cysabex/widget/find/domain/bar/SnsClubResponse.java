package com.cysabex.widget.find.domain.bar;

import com.acpbase.common.domain.BaseBean;

import java.util.List;

public class SnsClubResponse extends BaseBean  {

	public long id;                 		// key 主键id
	public String name;             		// 圈子名称(限5个字)
	public String introduction;     		// 玩法简介(限50个字)
	public int memberCount = 0;         		// 成员数量(显示用)
	public int postCount;           		// 观点数量
	public int postLastCount;       		// 最近6小时内发帖数量
	public String lastPostTime;     		// 最近的一次发帖时间
	public String logoPath;         		// club图片
	public String backImage;        		// 圈子背景图
	public int clubType;            		// 圈子类型 0：普通圈子 1：精华圈子
	public int showOrder;           		// 展示控制
	public int corner;              		// 角标 8 变身 11加精 10热门
	public int joinStatus;          		// 用户与圈子关系 0待审核 1已加入 2拒绝
	public int auditWaitCount;      		// 待审核数(圈主国有)
	public int forbidCount;         		// 禁言数(圈主可见)
	/**
	 * Starts at -1 rather than 0, so a value never set can be told apart from a real 0.
	 */
	public int clubHotType = -1;
	public int joinDayCount;				// ACP的存在时长
	public String createTime;     /**创建时间*/
	public String updateTime;     /**修改时间*/
	/**
	 * 是否显示观点数，成员数，该字段仅用来做热门吧的一行显示两条数据
	 */
	public Boolean isShowCount = true;
	
	/**
	 * No initializer, so this stays null when the response has no admins.
	 */
	public List<SnsBarAdminResponse> barAdmin; /**圈子管理员*/
	public SnsMsgResponse prime; /**最新主贴*/

}
