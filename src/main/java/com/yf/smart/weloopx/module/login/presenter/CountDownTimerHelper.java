/*
 * Wraps an Android CountDownTimer so that only one countdown runs at a time and reports the
 * remaining seconds to a CountDownListener. start builds a fresh timer from the stored duration
 * and interval and marks it running. onFinish clears the flag and sends 0. reset cancels and drops
 * the timer and zeroes both values, so the setters must be called again before the next start.
 */
package com.yf.smart.weloopx.module.login.presenter;

import android.os.CountDownTimer;

import com.yf.smart.weloopx.module.base.common.NetworkHelper;

public class CountDownTimerHelper extends NetworkHelper {
	private CountDownTimer timer;
	private long millisInFuture;
	private long countDownInterval;
	private CountDownListener listener;

	public static int TICK_INTERVAL = 1000;
	public static int TOTAL_DURATION = 60 * 1000;

	private boolean running = false;

	public CountDownTimerHelper(CountDownListener listener, long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
		this.listener = listener;
	}

	public void start() {
		if (running) {
			return;
		}
		createTimer();
		startTimer();
	}

	public void release() {
		// The listener is cleared before the timer is cancelled, so no later tick reaches a
		// released caller.
		listener = null;
		reset();
	}

	public void reset() {
		millisInFuture = 0;
		countDownInterval = 0;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		running = false;
	}

	public void setMillisInFuture(long millisInFuture) {
		this.millisInFuture = millisInFuture;
	}

	public void setCountDownInterval(long countDownInterval) {
		this.countDownInterval = countDownInterval;
	}

	private void createTimer() {

		timer = new CountDownTimer(millisInFuture, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (listener != null) {
					// Integer division truncates, so 59,999 ms left is reported as 59.
					listener.onCountDownTick((int) (millisUntilFinished / 1000));
				}
			}

			@Override
			public void onFinish() {
				running = false;
				if (listener != null) {
					listener.onCountDownTick(0);
				}
			}
		};

	}

	public boolean isRunning() {
		return running;
	}

	private void startTimer() {

		if (running) {
			return;
		}

		running = true;
		timer.start();
	}
}
