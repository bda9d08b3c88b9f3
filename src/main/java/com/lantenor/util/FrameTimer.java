/*
 * Measures wall-clock time in seconds for frame updates. start sets the millisecond-to-second
 * factor and resets; tick records the time since the previous tick in deltaSeconds; getElapsed
 * reads the time since the last tick without moving it.
 */
package com.lantenor.util;

public class FrameTimer {

	double elapsed;

	public void reset() {
		startTime = System.currentTimeMillis();
		lastTime = startTime;
		// speed is zero until start runs, so reset or tick before start leaves every value at
		// zero.
		elapsed = startTime * speed;
		deltaSeconds = 0;
	}

	public void start() {
		this.speed = 1 / 1000.0f;
		reset();
	}

	public void tick() {
		long now = System.currentTimeMillis();
		long deltaMili = now - this.lastTime;
		// elapsed is absolute time in seconds since the epoch, not time since start.
		this.elapsed = now * this.speed;
		this.deltaSeconds = (float) (deltaMili * this.speed);
		this.lastTime = now;
	}

	public double getElapsed() {
		long now = System.currentTimeMillis();
		long deltaMili = now - this.lastTime;
		// 250 ms since the last tick returns 0.25.
		double elapsed = deltaMili * this.speed;
		return elapsed;
	}

	long startTime;
	long lastTime;
	float deltaSeconds;
	double speed;
}
