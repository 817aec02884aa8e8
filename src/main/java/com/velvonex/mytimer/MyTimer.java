/*
 * Wraps a java.util.Timer on a daemon thread: StartTimer cancels any running timer and schedules a
 * new one whose first tick comes one period later, and StopTimer cancels it. Both are
 * synchronized, so calls from different threads do not leave two timers running.
 */
package com.velvonex.mytimer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Repeating timer: every period ms it calls the callback until StopTimer.
 */
public class MyTimer {

	private final long period;
	private String tag = "";
	private MyTimerCallback callback;
	private Timer timer;

	public MyTimer(long period) {
		this.period = period;
	}

	public void setOnTimeCallback(MyTimerCallback callback) {
		this.callback = callback;
	}

	public synchronized void StartTimer() {
		StopTimer();
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (callback != null) {
					callback.OnTimeTick(tag, System.currentTimeMillis(), false);
				}
			}
		}, period, period);
	}

	public synchronized void StopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
