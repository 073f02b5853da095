/*
 * Plays a stream of encoded audio frames as 8 kHz mono 16-bit sound. onDataStart builds the
 * decoder and an AudioTrack, attaches reverb and loudness effects, and starts playback. onData
 * copies each incoming frame into a pooled 2048-byte buffer and queues it. doRender takes one
 * queued frame, decodes it and writes the PCM to the track, then hands the buffer back to the
 * pool. The two queues are shared between the producer (onData) and the consumer (doRender).
 * onDataStop frees the decoder, the effects and the track, and empties both queues.
 */
package com.garroto.vmssdk.player.codec;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.EnvironmentalReverb;
import android.media.audiofx.LoudnessEnhancer;
import android.util.Log;

import com.garroto.media.util.codec.AudioDecoder;
import com.garroto.media.util.codec.Speex;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AudioRenderImpl implements AudioRender {

	private static final String TAG = "AudioRenderImpl";
	public static final int STORAGE_DATA_LENGTH = 12;
	private static final int FRAME_STORAGE_HEAD_LENGTH = 36;
	/**
	 * Slots for the audio effects attached in onDataStart; only the first two are ever filled.
	 */
	private Object[] mAes = new Object[10];
	private AudioTrack mAudioTrack;
	private boolean bPause = false;
	int[] mOutLen = new int[1];
	short mPCM[];
	AudioDecoder mDecoder;
	/**
	 * Pool of reusable frame buffers, filled by doRender and drained by onData.
	 */
	private ArrayBlockingQueue<ByteBuffer> mFrameCache = new ArrayBlockingQueue<>(20);
	/**
	 * Frames waiting to be decoded; onData keeps at most 40 by discarding the oldest.
	 */
	private ArrayBlockingQueue<ByteBuffer> mAudioFrameQueue = new ArrayBlockingQueue<>(40);

	/**
	 * Copies the bytes between position and limit into a new array and moves position to limit.
	 * For example, position 0 and limit 100 give a 100-byte array. A read-only buffer returns null
	 * and is left unread.
	 */
	public byte[] conver(ByteBuffer putData) {
		int len;
		len = putData.limit() - putData.position();
		byte[] bytes = new byte[len];
		if (putData.isReadOnly()) {
			return null;
		} else {
			putData.get(bytes);
		}
		return bytes;
	}

	@Override
	public void doRender() {

		ByteBuffer data = null;
		if (mAudioFrameQueue != null) {
			try {
				// The wait is bounded, so the call returns within about 20 ms when no frame
				// arrives.
				data = mAudioFrameQueue.poll(20, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
			}
		}
		if (data != null) {
			// position() still marks the end of the bytes onData wrote, so a 200-byte frame sizes
			// the PCM array and output length at 200 - 36 = 164.
			mOutLen[0] = data.position() - FRAME_STORAGE_HEAD_LENGTH;
			mPCM = new short[data.position() - FRAME_STORAGE_HEAD_LENGTH];
			((Buffer) data).flip();
			byte[] buff = conver(data);
			// The decoder reads past the first 12 bytes of the copy, and a return of 0 counts as
			// success. While paused, the frame is still consumed but nothing is written to the
			// track.
			int ret = mDecoder.decode(buff, STORAGE_DATA_LENGTH, buff.length - STORAGE_DATA_LENGTH, mPCM, 0, mOutLen);
			if (ret == 0 && !bPause) {
				mAudioTrack.write(mPCM, 0, mPCM.length);
			}
			((Buffer) data).clear();
			// Only array-backed buffers go back to the pool. put blocks while the pool already
			// holds 20.
			if(mFrameCache != null && data.hasArray()) {
				try {
					mFrameCache.put(data);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public boolean isPause() {
		return bPause;
	}

	@Override
	public void onData(ByteBuffer data) {
		if(bPause){
			return;
		}

		// Frames over 2048 bytes are dropped because pooled buffers hold 2048 bytes. The copy
		// reads data.array() from index 0 up to position.
		if(data.position() <= 2048){
			ByteBuffer buf = mFrameCache.poll();
			// When the queue is full, the oldest frame is discarded so the put below does not
			// block. The discarded buffer is not returned to the pool.
			if(mAudioFrameQueue.size() == 40){
				mAudioFrameQueue.poll();
			}
			if(buf == null){
				buf = ByteBuffer.allocate(2048);
			}
			try {
				((Buffer) buf).clear();
				buf.put(data.array(), 0, data.position());
				mAudioFrameQueue.put(buf);
			} catch (InterruptedException e) {
				Log.d(TAG, Log.getStackTraceString(e));
			}
		}
	}

	@Override
	public void onDataStart(int width, int height) {
		mDecoder = new AudioDecoder();
		mDecoder.create();
		Speex.init(320);
		// The track buffer is twice the platform minimum for this rate and format.
		int minBuffSize = AudioTrack
				.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, minBuffSize * 2, AudioTrack.MODE_STREAM);

		// Counts stored effects. Each effect is built in its own try, so if one fails the other
		// can still be attached.
		int i = 0;
		try {
			AudioEffect er;

			er = new EnvironmentalReverb(0, mAudioTrack.getAudioSessionId());
			er.setEnabled(true);
			mAes[i++] = er;
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			AudioEffect le;

			le = new LoudnessEnhancer(mAudioTrack.getAudioSessionId());

			le.setEnabled(true);

			mAes[i++] = le;

		} catch (Exception e) {
			e.printStackTrace();
		}
		mAudioTrack.setStereoVolume(1F, 1F);
		mAudioTrack.play();
	}

	@Override
	public void onDataStop() {
		mDecoder.close();
		// Releases each stored effect and nulls all ten slots so the next start fills them from
		// index 0 again.
		for (int i = 0; i < mAes.length; i++) {
			if (mAes[i] instanceof AudioEffect) {
				((AudioEffect) mAes[i]).release();
			}
			mAes[i] = null;
		}
		// A released track cannot be reused, so a new start must go through onDataStart to build
		// another.
		mAudioTrack.release();
		mFrameCache.clear();
		mAudioFrameQueue.clear();
	}

	@Override
	public void pause() {
		bPause = true;
	}

	@Override
	public void play() {
		bPause = false;
	}

}
