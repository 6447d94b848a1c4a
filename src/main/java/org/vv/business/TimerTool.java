/*
 * Counts down seconds on the main looper for one shared instance. startCountDown sets the seconds
 * and posts a tick one second later. Each tick decrements the count, reports it to the listener,
 * and either reposts itself or, at zero or below, calls timeout and stops. pauseTime drops the
 * pending tick, so the seconds left stay in surplusTime for a later start. A listener must be set
 * before the first tick runs.
 */
package org.vv.business;

import android.os.Handler;
import android.os.Looper;

/**
 * The exam clock: counts down once a second on the main thread, reporting the seconds left at each
 * tick and timing out at 0.
 */
public class TimerTool {

	public interface TimeListener {
		void timeout();

		void timePerTarget(int surplus);
	}

	private static TimerTool instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private TimeListener timeListener;
	private int surplusTime;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			surplusTime--;
			timeListener.timePerTarget(surplusTime);
			if (surplusTime <= 0) {
				timeListener.timeout();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public static synchronized TimerTool getInstance() {
		if (instance == null) {
			instance = new TimerTool();
		}
		return instance;
	}

	public void setTotalTime(int seconds) {
		surplusTime = seconds;
	}

	public void setTimeListener(TimeListener timeListener) {
		this.timeListener = timeListener;
	}

	public void startCountDown(int seconds) {
		// Removing the pending tick first keeps at most one tick queued, so starting twice doesn't
		// make the clock run twice as fast.
		handler.removeCallbacks(tick);
		surplusTime = seconds;
		handler.postDelayed(tick, 1000);
	}

	public void pauseTime() {
		handler.removeCallbacks(tick);
	}

	public int getSurplusTime() {
		return surplusTime;
	}
}
