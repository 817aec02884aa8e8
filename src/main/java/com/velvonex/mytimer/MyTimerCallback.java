package com.velvonex.mytimer;

/**
 * Called by MyTimer on each tick, off the UI thread.
 */
public interface MyTimerCallback {

	void OnTimeTick(String tag, long stamp, boolean isFinished);
}
