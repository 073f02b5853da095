/*
 * Hardware H.265 decoding through MediaCodec, rendering straight to a Surface. onDataStart records
 * the size. Each onData call first makes sure the codec exists. The codec is configured with csd-0
 * built from the VPS, SPS and PPS found near the start of the frame. Until those are found, the
 * frame is dropped and the next one is tried. The payload after the 40-byte header is queued with
 * its header timestamp converted to microseconds. doRender drains the decoded output, showing
 * frames unless paused and tracking the first and last presentation times for getCurrentPosition.
 * onDataStop stops and releases the codec.
 */
package com.garroto.vmssdk.player.codec;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.garroto.vmssdk.player.MediaPlayer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoH265RenderImpl implements VideoRender {

	private static final String TAG = VideoRenderImpl.class.getName();
	private static final int NAL_VPS = 32;
	private static final int NAL_SPS = 33;
	private static final int NAL_PPS = 34;
	private MediaCodec mMediaCodec;
	private Surface mSurface;
	private int mWidth, mHeight;
	private boolean bPause = false;
	private boolean bFixVideoRender = false;
	private float mSpeed = 1.0f;
	private long mFirstPresentationTimeUs = -1;
	private long mLastPresentationTimeUs = -1;
	private long mLastWallTime = -1;
	private long mLastQueuedTimeUs = -1;
	boolean bFirstShow = false;
	boolean bStartRender = false;
	private MediaPlayer.OnInfoListener mInfoListener;
	private MediaPlayer.OnPreparedListener mPreparedListener;

	private android.media.MediaFormat mediaFormat = null;
	private MediaPlayer.OnProgressListener mProgressListener;

	public VideoH265RenderImpl(Surface surface, MediaPlayer.OnInfoListener onInfoListener, MediaPlayer.OnPreparedListener onPreparedListener) {
		mSurface = surface;
		mInfoListener = onInfoListener;
		mPreparedListener = onPreparedListener;
	}
	// Copies the bytes from the VPS start code up to the start code after the PPS, for use as csd-0.
	private static byte[] getvps_sps_pps(byte[] bytes, int start, int totalSize) {
		// Each value is the index of a 00 00 01 start code, moved back one byte when a zero
		// precedes it, so a 4-byte start code is copied whole. The HEVC NAL type is (header byte
		// >> 1) & 0x3F: 32 is VPS, 33 SPS, 34 PPS. Each scan begins at the previous match, so they
		// must appear in that order. The bound totalSize - 4 keeps i + 3 in range.
		int vps = -1, sps = -1, pps = -1;
		for (int i = Math.max(start, 0); i < totalSize - 4; i++) {
			if (bytes[i] == 0 && bytes[i + 1] == 0 && 1 == bytes[i + 2] && (32 == (bytes[i + 3] >> 1 & 0x3F))) {
				vps = i;
				if (vps > 0 && bytes[vps - 1] == 0) {
					vps = i - 1;
				}
				break;
			}
		}
		if (vps != -1)
			for (int i = vps; i < totalSize - 4; i++) {
				if (bytes[i] == 0 && bytes[i + 1] == 0 && 1 == bytes[i + 2] && (33 == (bytes[i + 3] >> 1 & 0x3F))) {
					sps = i;
					if (sps > 0 && bytes[sps - 1] == 0) {
						sps = i - 1;
					}
					break;
				}
			}
		if (sps != -1)
			for (int i = sps; i < totalSize - 4; i++) {
				if (bytes[i] == 0 && bytes[i + 1] == 0 && 1 == bytes[i + 2] && (34 == (bytes[i + 3] >> 1 & 0x3F))) {
					pps = i;
					if (pps > 0 && bytes[pps - 1] == 0) {
						pps = i - 1;
					}
					break;
				}
			}
		byte[] result = null;
		// null is returned if any parameter set or the start code after the PPS is missing within
		// totalSize. For example, a VPS at 40 with the next start code at 140 yields 100 bytes.
		if (vps != -1 && sps != -1 && pps != -1) {
			int nextSpsIndex = -1;
			// The scan starts past the PPS start code and NAL header, so the first match is the
			// start code that follows the PPS.
			for (int i = pps + 4; i < totalSize - 4; i++) {
				if (bytes[i] == 0 && bytes[i + 1] == 0 && 1 == bytes[i + 2]) {
					nextSpsIndex = i;
					if (nextSpsIndex > 0 && bytes[nextSpsIndex - 1] == 0) {
						nextSpsIndex = i - 1;
					}
					break;
				}
			}
			if (nextSpsIndex != -1) {
				if (nextSpsIndex >= vps) {
					int length = nextSpsIndex - vps;
					result = new byte[length];
					System.arraycopy(bytes, vps, result, 0, length);
				}
			}
		}
		return result;
	}
	@SuppressLint("NewApi")
	@TargetApi(16)
	private void initCodec(ByteBuffer data) {
		// The codec is built only once; each later call returns at once.
		if (mMediaCodec == null) {
			try {
				mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, mWidth, mHeight);
				mMediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
				mediaFormat.setInteger(MediaFormat.KEY_WIDTH, mWidth);
				mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, mHeight);
				mediaFormat.setInteger(MediaFormat.KEY_PUSH_BLANK_BUFFERS_ON_STOP, 0);
				// The scan covers array indices 40 to at most 200 of the full backing array, so
				// the parameter sets must appear in the first bytes of the payload.
				byte[] bytes = getvps_sps_pps(data.array(), 40, Math.min(data.array().length, 200));
				if (bytes == null) {
					// Without parameter sets the codec is freed and left null, so onData drops
					// this frame and the next call tries again.
					mMediaCodec.release();
					mMediaCodec = null;
					return;
				}
				ByteBuffer bb = ByteBuffer.wrap(bytes);
				mediaFormat.setByteBuffer("csd-0", bb);
				mediaFormat.setInteger(MediaFormat.KEY_WIDTH, mWidth);
				mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, mHeight);
				mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_HEVC);
				mMediaCodec.configure(mediaFormat, mSurface, null, 0);
				mMediaCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
				mMediaCodec.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static long uint2Long(int s) {
		long l = (long) s;
		l = s >= 0 ? l : 0x100000000L + l;
		return l;
	}

	@TargetApi(18)
	@Override
	public void doRender() {
		try {
			if (!bStartRender) {
				return;
			}
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			// Each dequeue waits up to 20000 microseconds. The loop drains every ready output
			// buffer.
			int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 20000);
			while (outputBufferIndex >= 0) {
				if (!bFirstShow && !bPause) {
					bFirstShow = true;
					mFirstPresentationTimeUs = bufferInfo.presentationTimeUs;
					mInfoListener.onInfo(null, 5, 0);
				}
				// A frame goes to the surface only when not paused. Paused frames are still
				// released so the decoder keeps draining.
				mMediaCodec.releaseOutputBuffer(outputBufferIndex, !bPause);
				mLastWallTime = SystemClock.currentThreadTimeMillis();
				mLastPresentationTimeUs = bufferInfo.presentationTimeUs;
				outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 20000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "");
		}
	}

	/**
	 * Both times are in microseconds, so dividing by 1000 gives milliseconds.
	 */
	@Override
	public int getCurrentPosition() {
		// Milliseconds between the first shown frame and the last released frame.
		return (int) ((mLastPresentationTimeUs - mFirstPresentationTimeUs) / 1000);
	}

	@Override
	public MediaCodec getMediaCodeC() {
		return mMediaCodec;
	}

	@Override
	public int getVideoHeight() {
		return mHeight;
	}

	@Override
	public int getVideoWidth() {
		return mWidth;
	}

	@TargetApi(18)
	@Override
	public void onData(ByteBuffer data) {
		try {
			final long time = uint2Long(data.getInt(4));
			// The wrap views the payload after the 40-byte header, but initCodec reads the whole
			// backing array through array().
			final ByteBuffer tmp = ByteBuffer.wrap(data.array(), 40, data.position() - 40);
			initCodec(tmp);
			if (mMediaCodec == null) {
				return;
			}
			final ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
			int inputBufferIndex;
			// Each attempt waits up to 20 ms. The loop ends only when an input buffer frees up or
			// the thread is interrupted.
			do {
				inputBufferIndex = mMediaCodec.dequeueInputBuffer(20000);
			} while (inputBufferIndex < 0 && !Thread.currentThread().isInterrupted());

			if (inputBufferIndex >= 0) {
				ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
				((Buffer) inputBuffer).clear();
				inputBuffer.put(data.array(), 40, data.position() - 40);
				// Header milliseconds become MediaCodec microseconds, so 1500 ms gives 1,500,000.
				mLastQueuedTimeUs = time * 1000;
				mMediaCodec.queueInputBuffer(inputBufferIndex, 0, data.position() - 40, mLastQueuedTimeUs, 0);
				bStartRender = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("videoRendel_Exception", e.toString());
		}
	}

	@Override
	public void onDataStart(int width, int height) {
		Log.i("PlayVideo_DataStart", "硬解码265:" + width + "," + height);
		// Only when both dimensions are under 500 are they replaced: 352 x 288 becomes 1080 x 720,
		// while 640 x 480 is kept.
		if (width < 500 && height < 500) {
			width = 1080;
			height = 720;
		}
		mWidth = width;
		mHeight = height;
		if (mPreparedListener != null) {
			mPreparedListener.onPrepared(null);
		}
	}

	@TargetApi(16)
	@Override
	public void onDataStop() {
		// After this, the next onData call builds and configures a fresh codec.
		if (mMediaCodec != null) {
			mMediaCodec.stop();
			mMediaCodec.release();
			mMediaCodec = null;
		}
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
		// A non-null codec set here makes initCodec skip creating and configuring one.
		mMediaCodec = MediaCodec;
	}

	@Override
	public void setSpeed(float v) {
		mSpeed = v;
	}

	@Override
	public void setSurface(Surface surface) {

	}
}
