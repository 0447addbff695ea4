package com.cysabex.widget.matchdetail.util;

import com.cysabex.widget.matchdetail.module.MatchItem;

public class MatchUtil {

	/**
	 * 是否是进行中的状态
	 */
	public static boolean isPlaying(MatchItem item)
	{
		boolean ret = false;
		if (item != null)
		{
			// Only statuses 1 to 4 count as playing. A null item gives false from all three
			// checks.
			ret = (item.matchStatus == 1)
					|| (item.matchStatus == 2)
					|| (item.matchStatus == 3)
					|| (item.matchStatus == 4);
		}
		
		return ret;
	}

	/**
	 * 是否是未开始的状态
	 */
	public static boolean isNotStart(MatchItem item)
	{
		boolean ret = false;
		if (item != null)
		{
			// Statuses 0, -10, -11, -12 and -14 count as not started. A status outside every set
			// gives false from all three checks.
			ret = (item.matchStatus == 0)
					|| (item.matchStatus == -11)
					|| (item.matchStatus == -14)
					|| (item.matchStatus == -10)
					|| (item.matchStatus == -12)
					;
		}
		
		return ret;
	}

	/**
	 * 是否已结束
	 */
	public static boolean isMatchFinished(MatchItem item)
	{
		boolean ret = false;
		if (item != null)
		{
			// Only status -1 counts as finished.
			ret = (item.matchStatus == -1);
		}
		return ret;
	}

}
