/*
 * Software video rendering: decodes queued frames with VideoDecoder and draws them to a Surface.
 * onDataStart fixes the frame size and allocates the output buffer. onData copies each frame into
 * a pooled buffer, queues it and enables rendering. doRender lazily opens the decoder, then polls
 * one frame, decodes it and draws it, and recycles the buffer. doRender and onDataStop are
 * synchronized, so the decoder is never closed while a frame is being decoded.
 */
package com.garroto.vmssdk.player.codec;

import android.media.MediaCodec;
import android.util.Log;
import android.view.Surface;

import com.garroto.media.util.codec.VideoDecoder;
import com.garroto.vmssdk.player.MediaPlayer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SWVideoRenderImpl implements VideoRender {

	private static final String TAG = "SWVideoRenderImpl_";
	private Surface mSurface;
	private int mWidth, mHeight;
	private boolean bPause = false;
	private boolean bFixVideoRender = false;
	private float mSpeed = 1.0f;
	private VideoDecoder mVideoDecoder;
	/**
	 * Header timestamp of the last frame accepted by onData.
	 */
	private long mPresentationTime = -1; //ms
	private long mFirstPresentationTime = -1; //ms
	private byte mRGB[];
	boolean bFirstShow = false;
	boolean bStartRender = false;
	private MediaPlayer.OnInfoListener mInfoListener;
	private MediaPlayer.OnPreparedListener mPreparedListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	VideoDecoder.DecodeParam mParam = new VideoDecoder.DecodeParam();
	private ArrayBlockingQueue<ByteBuffer> mFrameCache;
	private ArrayBlockingQueue<ByteBuffer> mVideoFrameQueue;

	public SWVideoRenderImpl(Surface surface, MediaPlayer.OnInfoListener onInfoListener, MediaPlayer.OnPreparedListener onPreparedListener,
							 MediaPlayer.OnErrorListener onErrorListener) {
		mSurface = surface;
		mInfoListener = onInfoListener;
		mPreparedListener = onPreparedListener;
		this.onErrorListener = onErrorListener;
		mFrameCache = new ArrayBlockingQueue<>(20);
		mVideoFrameQueue = new ArrayBlockingQueue<>(40);
	}

	/**
	 * Byte 28 of the frame header equal to 0x06 marks H.265. The absolute get leaves position
	 * unchanged.
	 */
	private static boolean isH265(ByteBuffer data) {
		if (data.get(28) == 0x06) {
			return true;
		}
		return false;
	}

	@Override
	public synchronized void doRender() {
		if (!bStartRender) {
			return;
		}
		// The decoder is opened on the first render after start, using the size from onDataStart.
		// It is opened again after onDataStop has nulled it.
		if (mVideoDecoder == null) {
			mVideoDecoder = new VideoDecoder();
			Log.i("分辨率", mWidth + " x " + mHeight);
			mVideoDecoder.open(mWidth, mHeight, mSurface);
		}
		try {
			ByteBuffer data = null;
			try {
				data = mVideoFrameQueue.poll(20, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (data != null) {
				// The payload follows a 40-byte header, and position marks the end of the copied
				// frame. For example, position 1040 gives 1000 payload bytes at offset 40. Decoded
				// pixels go into mRGB.
				mParam.buffer = data.array();
				mParam.offset = 40;
				mParam.length = data.position() - 40;
				mParam.rgb = mRGB;
				mParam.rgb_offset = 0;
				mParam.rgb_length = mRGB.length;
				mParam.width = mWidth;
				mParam.height = mHeight;
				mParam.h265 = isH265(data) ? 1 : 0;
				Log.i(TAG, "ish265=" + mParam.h265);
				// The first frame decoded while not paused fires info code 5 once. It also sets
				// the position baseline to the newest header timestamp.
				if (!bFirstShow && !bPause) {
					bFirstShow = true;
					mInfoListener.onInfo(null, 5, 0);
					mFirstPresentationTime = mPresentationTime;
				}
				mVideoDecoder.decodeAndRender(mParam);
					try {
						// The buffer goes back to the cache for reuse. It is dropped while 20 are
						// held.
						mFrameCache.offer(data, 0, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCurrentPosition() {
		// Both values are header timestamps in milliseconds, so this is the time elapsed since the
		// first shown frame, truncated to int.
		return (int) (mPresentationTime - mFirstPresentationTime);
	}

	@Override
	public MediaCodec getMediaCodeC() {
		return null;
	}

	@Override
	public int getVideoHeight() {
		return mHeight;
	}

	@Override
	public int getVideoWidth() {
		return mWidth;
	}

	@Override
	public void onData(final ByteBuffer data) {
		try {
			// While paused or before a size is set, frames are dropped and rendering is switched
			// off until a frame is accepted again.
			if (bPause) {
				bStartRender = false;
				return;
			}
			if (mWidth == 0) {
				bStartRender = false;
				return;
			}
			// Header bytes 4 to 7, read in the buffer's byte order, are taken as an unsigned
			// millisecond timestamp.
			mPresentationTime = uint2Long(data.getInt(4));
			ByteBuffer outData = mFrameCache.poll();
			if (outData == null) {
				// A frame larger than 921600 bytes overflows the buffer, and the exception handler
				// below drops it.
				outData = ByteBuffer.allocate(921600);
			}
			try {
				((Buffer) outData).clear();
				outData.put(data.array(), 0, data.position());
				// put blocks while 40 frames are queued, until doRender takes one.
				mVideoFrameQueue.put(outData);
				bStartRender = true;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDataStart(int width, int height) {
		Log.i("PlayVideo_DataStart", "软解码" + width + "," + height);
		mWidth = width;
		mHeight = height;
		// If either dimension is zero, both fall back to 1080 x 720.
		if (width == 0 || height == 0) {
			mWidth = 1080;
			mHeight = 720;
		}
		if (mPreparedListener != null) {
			mPreparedListener.onPrepared(null);
		}
		// Two bytes per pixel, so 1080 x 720 gives 1,555,200 bytes.
		mRGB = new byte[mWidth * mHeight * 2];
	}

	@Override
	public synchronized void onDataStop() {
		bStartRender = false;
		if (mVideoDecoder != null) {
			mVideoDecoder.close();
			mVideoDecoder = null;
		}
		mFrameCache.clear();
		mVideoFrameQueue.clear();
	}

	@Override
	public void pause() {
		bPause = true;
	}

	@Override
	public void play() {
		bPause = false;
	}

	@Override
	public void setFixRenderTime(boolean isClock) {
		this.bFixVideoRender = isClock;
	}

	@Override
	public void setMediaCodec(MediaCodec MediaCodec) {

	}

	@Override
	public void setSpeed(float v) {

	}

	@Override
	public void setSurface(Surface surface) {

	}

	/**
	 * Reads a signed int as unsigned 32-bit, so -1 becomes 4294967296 - 1 = 4294967295.
	 */
	protected long uint2Long(int s) {
		long l = (long) s;
		l = s >= 0 ? l : 0x100000000L + l;
		return l;
	}
}
