package com.cysabex.widget.matchdetail.module;

import com.acpbase.common.domain.BaseBean;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 赛事实体
 */
public class MatchItem extends BaseBean implements Serializable{
	public boolean isBasket=false;					//是否是篮球
	public int focusMatchType=-1;
	public String matchName;				// 赛事名称
	public long betId;						// 赛事id
	public int matchType;					// 赛事类型
	public String round;					// 轮数
	public String matchNo;					// 赛事批次
	public String stadium;					// 球场
	public String matchTime;				// 比赛时间
	public String weather;					// 天气
	public String temperature;				// 气温
	public String season;					// 赛季
	public String matchReason;
	public String hostImgUrl;				// 主队图片url
	public String awayImgUrl;				// 客队图片url
	public String guestImgUrl;
	public int matchStatus;					// 赛事状态
	public String matchStatusDesc;			// 赛事状态描述
	public long leagueId;					// 联赛id
	public long hostTeamId;					// 主队id
	public String hostTeamName;				// 主队名称
	public long awayTeamId;					// 客队id
	public String awayTeamName;				// 客队名称
	public long guestTeamId;
	public String guestTeamName;

	public int awayScore;					// 客队分数
	public int guestScore;					// 篮球客队分数
	public int hostHalfScore;				// 主队上半场分数
	public int hostScore;					// 主队分数
	public int guestHalfScore;				// 篮球客队上半场分数
	public int guest120Score;				// 加时后客队比分
	public int host120Score;				// 加时后主队比分
	public int quarters;
	public int remainTime;					// 剩余时间
	public String minutes;					// 赛事进行的时间(文字描述)
	public Integer quizId;              //作战记录id
	public int isFocus;					// 是否关注(1:关注；0:没有关注)
	public int isHot;					// 是否热门赛事(1：热门赛事；0:不是热门赛事)

	/**
	 * Two items are equal whenever their betId values match. Every other field is ignored, in
	 * hashCode too.
	 */
	@Override
	public boolean equals(Object o)
	{
		MatchItem other = (MatchItem)o;
		return this.betId == other.betId;
	}

	@Override
	public int hashCode()
	{
		return (int) (betId ^ (betId >>> 32));
	}
	
	/**
	 * Copies each field declared in MatchItem by name from the map. A key missing from the map, or
	 * mapped to null, leaves the field at its default. A value must fit its field's type, and a
	 * primitive field accepts its wrapper, e.g. Long for betId. Fields of BaseBean are not read.
	 */
	public static MatchItem fromMap(Map<String, Object> map){
        MatchItem item = new MatchItem();
        Field[] fList = MatchItem.class.getDeclaredFields();
        for (Field f : fList) {
            f.setAccessible(true);
            try {
                if (map.get(f.getName()) != null)
                    f.set(item, map.get(f.getName()));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Uses the runtime class, so a subclass writes only its own declared fields. Primitive values
     * come back boxed.
     */
    public Map<String, Object> toMap() {
        Class c = this.getClass();
        Map<String, Object> map = new HashMap<String, Object>();
        Field[] fList = c.getDeclaredFields();
        for (Field f : fList) {
            f.setAccessible(true);
            try {
                map.put(f.getName(),f.get(this));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
