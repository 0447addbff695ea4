/*
 * Runs doWhat on a java.util.Timer thread after a delay, then again every timePeriod milliseconds,
 * until cancel drops both task and Timer.
 */
package com.cysabex.widget.matchdetail.util.network;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AutoTimeTask {
	private Timer timer; // 定时器
	private AdjustTimerTask task; // 定时器任务
	private long timePeriod; // 时间间隔

	public AutoTimeTask(long timePeriod) {
		this.timePeriod = timePeriod;
	}

	/**
	 * 设置频率
	 * */
	public void setTimePeriod(long timePeriod) {
		this.timePeriod = timePeriod;
	}

	public void schedule()
	{
		schedule(0L);
	}

	/**
	 * Cancels any earlier run, so at most one task is live; timePeriod is read only here, so
	 * setTimePeriod takes effect from the next call.
	 */
	public void schedule(long delay) {
		cancel();
		// 如果为空，则new一个
		if (timer == null) {
			timer = new Timer();
		}
		task = new AdjustTimerTask();
		timer.schedule(task, delay, timePeriod);
	}

	public void cancel()
	{
		while (!(task == null || task.cancel()))
		{

		}
		task = null;
		
		if (timer != null) // 关闭计时器
		{
			timer.cancel();
			timer = null;
		}
	}

	public abstract void doWhat();

	class AdjustTimerTask extends TimerTask {
		@Override
		public void run() {
			doWhat(); // 执行定时任务
		}
	
	}
}
