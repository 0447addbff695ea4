package com.cysabex.widget.matchdetail.module;

import com.acpbase.common.domain.BaseBean;

public class MatchStatBean extends BaseBean{
	public FootballStat guestStat;	// 客队
	public FootballStat hostStat;	// 主队
	/**
	 * teamStat carries basketball figures. guestStat and hostStat carry football figures.
	 */
	public BKTeamStat teamStat;

	/**
	 * 足球统计
	 */
	public static class FootballStat extends BaseBean{
		public int ballPossession;    // 控球
		public int shotsOnGoal;       // 射门
		public int shotsOffGoal;      // 射偏
		public int cornerKicks;       // 角球
		public int fouls;             // 犯规
		public int freeKicks;         // 任意球
		public int offSides;          // 越位
		public int throwIns;          // 界外球
		public int goalKicks;         // 球门球
		public int goalKeeperSaves;   // 门将扑救
		public int redCard;           // 红牌
		public int yellowCard;        // 黄牌
		public int yellowRedCard;     // 两黄一红
		public int missingPlayerCount;// 缺阵球员数
	}

	public static class BasketballStat extends BaseBean{
			/**
			 * Every counter starts at 0, so a value absent from the response stays 0.
			 */
			public int steal = 0;            //抢断
			public int block = 0;            //盖帽
			public int assist = 0;           //助攻
			public int shoot = 0;            //投篮
			public int shootHit = 0;         //投篮命中
			public int foul = 0;             //犯规
			public int defRebound = 0;       //防守篮板
			public int attRebound = 0;       //进攻篮板
			public int misplay = 0;         	//失误
			public int shoot3 = 0;           //三分
			public int shoot3Hit = 0;        //三分球命中
			public int freeThrow = 0;        //罚篮
			public int freeThrowHit = 0;       //罚篮命中
	}

	/**
	 * This is an inner class, not a static one, so every instance needs an enclosing
	 * MatchStatBean. The two stat classes above are static.
	 */
	public class BKTeamStat extends BaseBean{
			public BasketballStat hostTeamStat;
			public BasketballStat awayTeamStat;
	}
}
