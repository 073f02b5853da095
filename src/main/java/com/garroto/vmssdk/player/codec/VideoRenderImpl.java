/*
 * Decodes an H.264 stream with Android MediaCodec onto a Surface. onDataStart records the video
 * size, raising small sizes to 1080x720, and fires the prepared callback. onData configures the
 * decoder lazily from the SPS and PPS found in a frame, then queues each frame's bytes from offset
 * 40, timed by the header value at offset 4. doRender is meant to be called repeatedly; it drains
 * decoded buffers to the surface and reports the first shown frame. A shared pause flag stops both
 * loops, setSurface rebuilds the decoder from the saved format, and onDataStop stops and releases
 * it.
 */
package com.garroto.vmssdk.player.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;

import com.garroto.vmssdk.player.MediaPlayer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VideoRenderImpl implements VideoRender {
    private static final String TAG = VideoRenderImpl.class.getName();

    /**
     * The info listener receives onInfo(null, 5, 0) when the first frame is output. The prepared
     * listener is called from onDataStart.
     */
    public VideoRenderImpl(Surface surface, MediaPlayer.OnInfoListener infoListener,
                           MediaPlayer.OnPreparedListener preparedListener) {
        mSurface = surface;
        this.mInfoListener = infoListener;
        this.mPreparedListener = preparedListener;
    }

    /**
     * Set only by onDataStart and stays 0 until then. initCodec builds the MediaFormat from this
     * value and mHeight.
     */
    private int mWidth;

    /**
     * Returns the width of the video.
     */
    @Override
    public int getVideoWidth() {
        return mWidth;
    }

    private int mHeight;

    /**
     * Returns the height of the video.
     */
    @Override
    public int getVideoHeight() {
        return mHeight;
    }

    private MediaCodec mMediaCodec;

    /**
     * Returns null before a decoder has been configured from SPS/PPS, and again after onDataStop.
     */
    @Override
    public MediaCodec getMediaCodeC() {
        return mMediaCodec;
    }

    /**
     * Replaces the stored reference without configuring, starting or releasing anything. onData
     * and doRender then use whichever codec is stored here.
     */
    @Override
    public void setMediaCodec(MediaCodec mMediaCodec) {
        this.mMediaCodec = mMediaCodec;
    }

    private Surface mSurface;

    /**
     * With no decoder yet, only the surface is stored and initCodec uses it later. Otherwise both
     * loops are paused while the decoder is released and a new one is configured on the new
     * surface from the saved mediaFormat, including csd-0 and csd-1. This path scales with
     * SCALE_TO_FIT, while initCodec uses SCALE_TO_FIT_WITH_CROPPING.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setSurface(Surface mSurface) {
        this.mSurface = mSurface;
        if (mMediaCodec == null) {
            return;
        }
        bPause = true;
        mMediaCodec.release();
        mMediaCodec = null;
        try {
            mMediaCodec = MediaCodec.createDecoderByType("video/avc");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaCodec.configure(mediaFormat, mSurface, null, 0);
        mMediaCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);

        mMediaCodec.start();
        bPause = false;
    }

    /**
     * Read by both onData and doRender. While it is true, each call sleeps 20 ms and returns
     * without touching the codec, so callers looping on them do not spin.
     */
    private boolean bPause = false;
    private boolean bFixVideoRender = false;

    @Override
    public void play() {
        bPause = false;
    }

    @Override
    public void pause() {
        bPause = true;
    }

    @Override
    public void setSpeed(float f) {
        mSpeed = f;
    }

    private float mSpeed = 1.0f;

    @Override
    public void setFixRenderTime(boolean bFix) {
        bFixVideoRender = bFix;
    }

    /**
     * Scales a sleep by e raised to the lag in seconds, rounded to nearest. Example: sleepUs
     * 10,000 with currentTime 1,000,000 µs past frameTime gives 10,000 × 2.718 ≈ 27,183. A lag of
     * −1,000,000 gives ≈ 3,679.
     */
    private static final long fixSleepTime(
            long sleepUs,
            long frameTime, long currentTime) {

        return (long) (sleepUs * Math.exp((currentTime - frameTime) / 1000000.0) + 0.5);
    }

    /**
     * Set once, from the first output buffer. mLastPresentationTimeUs is updated on every released
     * buffer, and getCurrentPosition subtracts the two.
     */
    private long mFirstPresentationTimeUs = -1;
    private long mLastPresentationTimeUs = -1;
    private long mLastWallTime = -1;
    private long mLastQueuedTimeUs = -1;

    private MediaPlayer.OnInfoListener mInfoListener;
    private MediaPlayer.OnPreparedListener mPreparedListener;


    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void doRender() {
        int outIndex;
        try {

            if (!bStartRender)
                return;

            if (bPause || mMediaCodec == null) {
                Thread.sleep(20);
                return;
            }

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            outIndex = mMediaCodec.dequeueOutputBuffer(info, 20 * 1000);
            while (outIndex >= 0) {
                boolean bRender = true;

                // 首帧已输出，通知监听者
                if (!bFirstShow && !bPause) {
                    bFirstShow = true;
                    mFirstPresentationTimeUs = info.presentationTimeUs;
                    mInfoListener.onInfo(null, 5, 0);
                }

                // Every dequeued index must be given back to the codec. Passing true renders the
                // frame to the surface; while paused the frame is dropped but the buffer is still
                // returned.
                mMediaCodec.releaseOutputBuffer(outIndex, bRender && !bPause);
                mLastWallTime = SystemClock.currentThreadTimeMillis();
                mLastPresentationTimeUs = info.presentationTimeUs;

                outIndex = mMediaCodec.dequeueOutputBuffer(info, 20 * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCurrentPosition() {
        // Milliseconds since the first shown frame. Example: (5,500,000 - 1,000,000) / 1,000 =
        // 4,500. Before any frame both values are -1, giving 0.
        int ms = (int) ((mLastPresentationTimeUs - mFirstPresentationTimeUs) / 1000);
        return ms;
    }

    /**
     * Searches sps from spsOffset for a 00 00 01 start code whose next byte has the requested low
     * 4 bits (7 for SPS, 8 for PPS), then for the next 00 00 00 after it. spsLen is an end index
     * into the array, not a count. The unit is copied with a leading 0, producing a 4-byte start
     * code. Example: start 10 and end 30 copy 20 bytes to dst[1..20] and set dstLen to 21. Returns
     * 0 on success, −1 with no start, −2 with no end, −3 if dst is too small.
     */
    private static int getXPS(byte[] sps, int spsOffset, int spsLen,
                              byte[] dst, final int[] dstLen, final int type) {
        int start = -1;
        for (int i = spsOffset; i < spsLen - 4; i++) {
            if (sps[i] == 0x0 && sps[i + 1] == 0x0 && 1 == sps[i + 2] && type == (sps[i + 3] & 0xf)) {
                start = i;
                break;
            }
        }
        if (-1 == start) {
            return -1;
        }
        int end = -1;
        for (int i = start + 4; i < spsLen - 4; i++) {
            if (sps[i] == 0x0 && sps[i + 1] == 0x0 && sps[i + 2] == 0x0) {
                end = i;
                break;
            }
        }
        if (-1 == end) {
            return -2;
        }

        // The extra 1 counts the leading zero byte prepended in dst.
        if (end - start + 1 > dstLen[0]) {
            return -3;
        }

        dst[0] = 0;
        System.arraycopy(sps, start, dst, 1, end - start);
        dstLen[0] = end - start + 1;

        return 0;
    }

    /**
     * Kept so setSurface can configure a replacement decoder with the same size and codec data.
     */
    private MediaFormat mediaFormat;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initCodec(ByteBuffer buffer) {
        if (mMediaCodec == null) {
            byte[] sps = new byte[128];
            int[] length = new int[1];

            try {
                Log.i(TAG, "开始初始化");
                mediaFormat = MediaFormat.createVideoFormat("video/avc", mWidth, mHeight);//创建视频格式
                mMediaCodec = MediaCodec.createDecoderByType("video/avc");//创建解码器
                //长宽
                mediaFormat.setInteger(MediaFormat.KEY_WIDTH, mWidth);
                mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, mHeight);
                mediaFormat.setInteger("push-blank-buffers-on-shutdown", 0);

                //将sps获取并设置
                length[0] = sps.length;
                // length[0] is an in/out value: it enters as the 128-byte capacity and leaves as
                // the copied size.
                if (0 != getXPS(buffer.array(), buffer.position(), buffer.limit(), sps, length, 7)) {
                    mMediaCodec.release();
                    mMediaCodec = null;
                    return;
                }
                ByteBuffer sps_bb = ByteBuffer.allocate(length[0]);
                sps_bb.put(sps, 0, length[0]);
                ((Buffer) sps_bb).clear();
                // clear() after put rewinds position to 0 and restores the limit to the allocated
                // size. Without it, the codec would see the csd buffer as empty.
                mediaFormat.setByteBuffer("csd-0", sps_bb);


                //将pps获取并设置
                length[0] = sps.length;
                // length[0] was reset to 128 just before this call; otherwise this PPS search
                // would be capped at the SPS size. The sps array is reused for the PPS.
                if (0 != getXPS(buffer.array(), buffer.position(), buffer.limit(), sps, length, 8)) {
                    mMediaCodec.release();
                    mMediaCodec = null;
                    return;
                }
                ByteBuffer pps_bb = ByteBuffer.allocate(length[0]);
                pps_bb.put(sps, 0, length[0]);
                ((Buffer) pps_bb).clear();
                mediaFormat.setByteBuffer("csd-1", pps_bb);
                mediaFormat.setString(MediaFormat.KEY_MIME, "video/avc");
                //设置surface，并开启解码
                mMediaCodec.configure(mediaFormat, mSurface, null, 0);
                mMediaCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                mMediaCodec.start();
            } catch (IOException e) {
                e.printStackTrace();
                mMediaCodec = null;
                Log.i(TAG, "初始化异常");
            }
        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onData(ByteBuffer data) {
        try {
            if (bPause) {
                Thread.sleep(20);
                return;
            }
            long pt_us = unsignedToLong(data.getInt(4));

            // 帧数据从偏移40处开始
            initCodec(ByteBuffer.wrap(data.array(), 40, data.position() - 40));

            if (mMediaCodec == null) {
                return;
            }
            ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
            int index = -1;
            // Blocks the feeding thread in 20 ms waits until the decoder frees an input slot, or
            // the thread is interrupted.
            do {
                index = mMediaCodec.dequeueInputBuffer(20 * 1000);
            } while (index < 0 &&
                    !Thread.currentThread().isInterrupted());

            if (index >= 0) {

                ByteBuffer buffer = inputBuffers[index];
                ((Buffer) buffer).clear();
                // Payload size is position minus the header. Example: position 1,040 queues 1,000
                // bytes.
                buffer.put(data.array(), 40, data.position() - 40);

                mLastQueuedTimeUs = pt_us * 1000;

                mMediaCodec.queueInputBuffer(index, 0, data.position() - 40,
                        mLastQueuedTimeUs, 0);

                bStartRender = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataStart(int mWidth, int mHeight) {
        Log.i("PlayVideo_DataStart", "硬解码" + mWidth + "," + mHeight);
        if (mWidth < 500 && mHeight < 500) {
            mWidth = 1080;
            mHeight = 720;
        }

        VideoRenderImpl.this.mWidth = mWidth;
        VideoRenderImpl.this.mHeight = mHeight;
        if (mPreparedListener != null) {
            mPreparedListener.onPrepared(null);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onDataStop() {
        try {
            if (mMediaCodec != null) {
                mMediaCodec.stop();
                mMediaCodec.release();
                mMediaCodec = null;
            }
        } catch (Exception ex) {
            mMediaCodec = null;
        }
    }

    /**
     * Reinterprets the int's 32 bits as unsigned. Example: −1 becomes 4,294,967,296 − 1 =
     * 4,294,967,295.
     */
    private static long unsignedToLong(int xx) {
        long xxL = xx;
        if (xx < 0) {
            xxL = 0x100000000L + xx;
        }
        return xxL;
    }

    // 是否已显示首帧画面 / 是否已开始送入数据
    boolean bFirstShow = false;
    boolean bStartRender = false;

}
