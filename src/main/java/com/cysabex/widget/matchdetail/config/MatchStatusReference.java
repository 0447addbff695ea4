/*
 * Maps integer match-status codes to display text for two separate code sets, each with its own
 * lookup method. Each method fills its own SparseArray on its first call and afterwards only reads
 * it, returning the stored text or null for a code it doesn't hold. The two code ranges don't
 * overlap, so a code passed to the other method gives null rather than a wrong label.
 */
package com.cysabex.widget.matchdetail.config;

import android.util.SparseArray;

public class MatchStatusReference {
	/**
	 * Null until the first getStatusDesc call builds it, then kept for the life of the class.
	 */
	private static SparseArray<String> statusDescMap;
	
	/**
	 * Filled by the first getBKStatusDesc call, independent of statusDescMap.
	 */
	private static SparseArray<String> bkStatusDescMap;
	
	/**
	 * First set: 0 to 4 run from before play through its stages, while the negatives (-1 and -10
	 * to -14) mark ended or stopped matches.
	 */
	public static final int NOT_START		= 0;
	public static final int FIRST_HALF		= 1;
	public static final int HALF_TIME		= 2;
	public static final int SECOND_HALF		= 3;
	public static final int EXTRA_TIME		= 4;
	public static final int WAIT_CONFIRM	=-11;
	public static final int ABORTION		=-12;
	public static final int INTERRUPT		=-13;
	public static final int DELAYED			=-14;
	public static final int COMPLETE		=-1;
	public static final int CANCELED		=-10;
	
	/**
	 * Second set: 50 to 55 cover before play, the four periods and the break, 61 to 70 are ten
	 * overtime codes, and -50 to -55 are end and stop states.
	 */
	public static final int	BK_NO_START				= 50;
	public static final int	BK_ONE_QUARTER			= 51;
	public static final int	BK_TWO_QUARTER			= 52;
	public static final int	BK_THREE_QUARTER		= 53;
	public static final int	BK_FOUR_QUARTER			= 54;
	public static final int	BK_HALF_TIME			= 55;
	public static final int BK_OVER_TIME_1			= 61;
	public static final int BK_OVER_TIME_2			= 62;
	public static final int BK_OVER_TIME_3			= 63;
	public static final int BK_OVER_TIME_4			= 64;
	public static final int BK_OVER_TIME_5			= 65;
	public static final int BK_OVER_TIME_6			= 66;
	public static final int BK_OVER_TIME_7			= 67;
	public static final int BK_OVER_TIME_8			= 68;
	public static final int BK_OVER_TIME_9			= 69;
	public static final int BK_OVER_TIME_10			= 70;
	public static final int	BK_COMPLETED			=-50;
	public static final int	BK_CANCELED				=-51;
	public static final int	BK_DELAYED				=-52;
	public static final int	BK_INTERRUPTED			=-53;
	public static final int	BK_WAIT_CONFIRM			=-54;
	public static final int	BK_ABORTION				=-55;
	
	/**
	 * Only the eleven codes put below have text, so a value such as 5 or 50 returns null.
	 */
	public static final String getStatusDesc(int status) {
		if (statusDescMap == null) {
			statusDescMap = new SparseArray<String>();
			statusDescMap.put(NOT_START, "未开赛");
			statusDescMap.put(FIRST_HALF, "上半场");
			statusDescMap.put(HALF_TIME, "中场休息");
			statusDescMap.put(SECOND_HALF, "下半场");
			statusDescMap.put(EXTRA_TIME, "加时");
			statusDescMap.put(WAIT_CONFIRM, "待定");
			statusDescMap.put(ABORTION, "夭折");
			statusDescMap.put(INTERRUPT, "中断");
			statusDescMap.put(DELAYED, "延期");
			statusDescMap.put(COMPLETE, "完场");
			statusDescMap.put(CANCELED, "取消");
		}
		
		// SparseArray.get yields null for a missing key, so callers must handle null.
		return statusDescMap.get(status);
	}
	
	/**
	 * Same lazy fill as getStatusDesc over its own array; 56 to 60, anything above 70 and any code
	 * of the first set return null.
	 */
	public static final String getBKStatusDesc(int status) {
		if (bkStatusDescMap == null) {
			bkStatusDescMap = new SparseArray<String>();
			bkStatusDescMap.put(BK_NO_START, "未开赛");
			bkStatusDescMap.put(BK_ONE_QUARTER, "第一节");
			bkStatusDescMap.put(BK_TWO_QUARTER, "第二节");
			bkStatusDescMap.put(BK_THREE_QUARTER, "第三节");
			bkStatusDescMap.put(BK_FOUR_QUARTER, "第四节");
			bkStatusDescMap.put(BK_HALF_TIME, "中场");
			bkStatusDescMap.put(BK_COMPLETED, "完场");
			bkStatusDescMap.put(BK_CANCELED, "取消");
			bkStatusDescMap.put(BK_DELAYED, "推迟");
			bkStatusDescMap.put(BK_INTERRUPTED, "中断");
			bkStatusDescMap.put(BK_WAIT_CONFIRM, "待定");
			bkStatusDescMap.put(BK_ABORTION, "夭折");
			// All ten overtime codes share one label, so the text alone doesn't tell which
			// overtime period is running.
			bkStatusDescMap.put(BK_OVER_TIME_1, "加时");
			bkStatusDescMap.put(BK_OVER_TIME_2, "加时");
			bkStatusDescMap.put(BK_OVER_TIME_3, "加时");
			bkStatusDescMap.put(BK_OVER_TIME_4, "加时");
			bkStatusDescMap.put(BK_OVER_TIME_5, "加时");
			bkStatusDescMap.put(BK_OVER_TIME_6, "加时");
			bkStatusDescMap.put(BK_OVER_TIME_7, "加时");
			bkStatusDescMap.put(BK_OVER_TIME_8, "加时");
			bkStatusDescMap.put(BK_OVER_TIME_9, "加时");
			bkStatusDescMap.put(BK_OVER_TIME_10, "加时");
		}
		
		return bkStatusDescMap.get(status);
	}

}
