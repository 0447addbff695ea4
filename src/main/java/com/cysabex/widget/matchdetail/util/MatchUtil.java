/*
 * Sorts a MatchItem into a phase by comparing matchStatus with MatchStatusReference constants:
 * playing, not started (which also takes WAIT_CONFIRM, DELAYED, CANCELED and ABORTION), or
 * finished. A null item, or a status that is in none of the lists, gives false from every check.
 */
package com.cysabex.widget.matchdetail.util;

import com.cysabex.widget.matchdetail.config.MatchStatusReference;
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
			ret = (item.matchStatus == MatchStatusReference.FIRST_HALF)
					|| (item.matchStatus == MatchStatusReference.HALF_TIME)
					|| (item.matchStatus == MatchStatusReference.SECOND_HALF)
					|| (item.matchStatus == MatchStatusReference.EXTRA_TIME);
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
			ret = (item.matchStatus == MatchStatusReference.NOT_START)
					|| (item.matchStatus == MatchStatusReference.WAIT_CONFIRM)
					|| (item.matchStatus == MatchStatusReference.DELAYED)
					|| (item.matchStatus == MatchStatusReference.CANCELED)
					|| (item.matchStatus == MatchStatusReference.ABORTION)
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
			// Only COMPLETE counts as finished; a CANCELED or ABORTION match reports not started
			// instead.
			ret = (item.matchStatus == MatchStatusReference.COMPLETE);
		}
		return ret;
	}

}
