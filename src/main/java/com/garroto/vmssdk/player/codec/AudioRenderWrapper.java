/*
 * Forwards every call to the wrapped AudioRender, but a counter limits the lifecycle to one pass.
 * onDataStart is passed on only once, which moves count to 1. onData is passed on only while count
 * is 1. onDataStop is passed on only at count 1, which moves it to 2. After that, start and data
 * calls are ignored for good. pause, play, isPause and doRender are always forwarded.
 */
package com.garroto.vmssdk.player.codec;

import java.nio.ByteBuffer;

public class AudioRenderWrapper implements AudioRender {

	private AudioRender mProcess;
	/**
	 * 0 means not started, 1 started, and 2 stopped.
	 */
	private int count = 0;

	public AudioRenderWrapper(AudioRender audioRender) {
		mProcess = audioRender;
	}

	@Override
	public void doRender() {
		mProcess.doRender();
	}

	@Override
	public boolean isPause() {
		return mProcess.isPause();
	}

	@Override
	public void onData(ByteBuffer data) {
		if (count == 1) {
			mProcess.onData(data);
		}
	}

	@Override
	public void onDataStart(int width, int height) {
		if (count == 0) {
			mProcess.onDataStart(width, height);
			count++;
		}
	}

	@Override
	public void onDataStop() {
		if (count == 1) {
			mProcess.onDataStop();
			count++;
		}
	}

	@Override
	public void pause() {
		mProcess.pause();
	}

	@Override
	public void play() {
		mProcess.play();
	}
}
