/*
 * Keeps one repeating timer per match id and calls onUpdata with that id from the timer's thread,
 * first after REFRESH_TIME_INTERVAL milliseconds (15000) and then at that interval. cachedItems
 * records every added id not yet removed, while listRefreshMatch holds only the tasks now running.
 * pause cancels and empties the running list but keeps the ids, resume rebuilds a task for each
 * cached id, and release empties both lists.
 */
package com.cysabex.widget.matchdetail.util.network;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MatchAutoRefresh {
	public static int REFRESH_TIME_INTERVAL=1000*15;

	private boolean paused=false;
	private int refreshInterval = REFRESH_TIME_INTERVAL;  //刷新的频率
	List<RunningRefreshTask> listRefreshMatch = new ArrayList<RunningRefreshTask>();
	private List<Long> cachedItems = new ArrayList<Long>();

	//-------------------------------------------------------------------
	public MatchAutoRefresh()
	{
	}
	
	//set ------------------------------------------------------------------
	public void setRefreshInterval(int interval)
	{
		refreshInterval = interval;
	}
	
	//------------------------------------------------------------------
	/**
	 * 加赛事到刷新队列中
	 */
	public boolean addMatch(final long matchId)
	{
		boolean ret = false;
		if (listRefreshMatch == null)
		{
			listRefreshMatch = new ArrayList<RunningRefreshTask>();
		}

		if (cachedItems == null)
		{
			cachedItems = new ArrayList<Long>();
		}

		//1.先记录起来
		if (!cachedItems.contains(matchId))
		{
			cachedItems.add(matchId);
		}

		//2.判断是否已经暂停,暂停的时候不允许插入表
		if (!paused)
		{
			//3.如果已经存在,就无需再创建
			RunningRefreshTask tarTask = new RunningRefreshTask(matchId);
			if (listRefreshMatch.contains(tarTask))
			{
				//已经存在了,暂时就不再创建了
				ret = false;
			}
			else
			{
				AutoTimeTask autoTask = new AutoTimeTask(REFRESH_TIME_INTERVAL)
				{
					@Override
					public void doWhat()
					{
						onUpdata(matchId);
					}
				};
				
				//创建新任务
				tarTask.autoTimeTask = autoTask;
				
				//延迟指定间隔后再执行
				autoTask.schedule(REFRESH_TIME_INTERVAL);
				listRefreshMatch.add(tarTask);
				ret = true;				
			}			
		}
		else
		{
			// While paused the call returns true with only the id recorded.
			ret = true;
		}
		
		return ret;
	}

	/**
	 * 删除赛事
	 */
	public boolean removeMatch(final long matchId)
	{
		boolean ret = false;
		if (listRefreshMatch == null
				|| cachedItems == null
				)
		{
			return ret;
		}
		
		//1.先移除缓存列表
		cachedItems.remove(matchId);
		
		//2.再搜索它
		RunningRefreshTask tarTask = searchForTask(matchId);
		if (tarTask != null)
		{
			tarTask.autoTimeTask.cancel();
		}
		
		// When no task was found, remove(null) matches nothing and false is returned, although the
		// id has already left cachedItems.
		ret = listRefreshMatch.remove(tarTask);
		return ret;
	} 

	//--------------------------------------
	/**
	 * 将所有定时任务终止
	 */
	public void pause()
	{
		if (!paused)
		{
			paused = true;
			if (listRefreshMatch != null)
			{
				for (RunningRefreshTask item: listRefreshMatch)
				{
					item.autoTimeTask.cancel();
				}
				// Emptying the list is what lets resume recreate every task, since resume skips
				// any id whose task is still listed.
				listRefreshMatch.clear();
			}
		}
	}
	
	/**
	 * 回复暂停的定时任务
	 */
	public void resume()
	{
		if (!paused)
		{
			return;
		}
		paused = false;
		
		//查看缓存列表中所有项目
		for (long item: cachedItems)
		{
			RunningRefreshTask tarTask = new RunningRefreshTask(item);			
			//如果存在,则不变
			if (listRefreshMatch.contains(tarTask))
			{
				continue;
			}
			
			AutoTimeTask autoTask = new AutoTimeTask(REFRESH_TIME_INTERVAL)
			{				
				@Override
				public void doWhat()
				{
					onUpdata(item);
				}
			};

			tarTask.autoTimeTask = autoTask;
			
			//延迟指定间隔后再执行
			autoTask.schedule(REFRESH_TIME_INTERVAL);
			listRefreshMatch.add(tarTask);
		} 
	}

	
	/**
	 * 释放掉所有定时任务
	 */
	public void release()
	{
		if (listRefreshMatch != null)
		{
			for (RunningRefreshTask item: listRefreshMatch)
			{
				item.autoTimeTask.cancel();
			}
			listRefreshMatch.clear();
		}
		// With the ids gone too, a later resume starts nothing; paused keeps its value.
		cachedItems.clear();
	}

	/**
	 * 刷新数据
	 */
	public abstract void onUpdata(final long matchId);

	/**
	 * 搜索一个任务
	 * matchId 是赛事表里面的id
	 */
	private RunningRefreshTask searchForTask(long matchId)
	{
		Iterator<RunningRefreshTask> iterator = listRefreshMatch.iterator();
		while (iterator.hasNext())
		{
			RunningRefreshTask item = iterator.next();
			if (item.matchId == matchId)
			{
				return item;
			}			
		}
		return null;
	}

	//-------------------
	class RunningRefreshTask
	{
		/**
		 * 赛事id
		 */
		long matchId;
		
		/**
		 * 自定义频率定时器
		 */
		AutoTimeTask autoTimeTask;
		
		public RunningRefreshTask(long matchId)
		{
			this.matchId = matchId;
		}
		
		
		@Override
		public boolean equals(Object o)
		{
			// Comparing only matchId lets contains() find a running task from a probe built with
			// the same id.
			RunningRefreshTask other = (RunningRefreshTask)o;
			return this.matchId == other.matchId;
		}
	}
}
