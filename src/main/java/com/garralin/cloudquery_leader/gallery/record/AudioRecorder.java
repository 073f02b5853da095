/*
 * Wraps one MediaRecorder behind a process-wide instance that records microphone audio to a new
 * file on each start. start() creates the directory, picks a random file name, configures and
 * starts the recorder, then calls the listener before returning. stop() stops and releases the
 * recorder, and cancel() also deletes the file. filePath keeps the last file after stop() so
 * callers can read it.
 */
package com.garralin.cloudquery_leader.gallery.record;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 手机录音管理类
 */
public class AudioRecorder {

    private boolean recording = false;// 是否开始标志位

    private MediaRecorder recorder;
    private String dirPath;// 文件目录

    private String filePath;// 文件路径

    private static AudioRecorder instance;

    private AudioRecorder(String dirPath) {
        this.dirPath = dirPath;
    }


    /**
     * 创建新文件名
     * @return
     */
    private String newFileName(){
        return UUID.randomUUID().toString() + ".mp3";
    }

    /**
     * Only the first call's dirPath is used; later callers change it through setDirPath.
     */
    public static AudioRecorder getInstance(String dirPath) {
        if (instance == null) {
            synchronized (AudioRecorder.class) {
                if (instance == null)
                    instance = new AudioRecorder(dirPath);
            }
        }
        return instance;
    }

    /**
     * Stops first so the file is closed before it is deleted; afterwards getFilePath returns null.
     */
    public void cancel() {
        stop();
        if (filePath != null) {
            File file = new File(filePath);
            file.delete();
            filePath = null;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public int getVolume(int maxLevel) {
        if (recording) {
            try {
                // Amplitudes from 0 to 32767 map to levels 1 to maxLevel; with maxLevel 7, 32767
                // gives 6 + 1 = 7. After stop() the recorder is null, so the call throws inside
                // the try and 1 is returned.
                return maxLevel * recorder.getMaxAmplitude() / 32768 + 1;// 振幅乘以档位除以最大功率
            } catch (Exception e) {
                return 1;
            }
        }
        return 1;
    }

    /**
     * 开始录音
     */
    public boolean start() {

        try {
            recording = false;

            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String filename = newFileName();
            File file = new File(dir, filename);
            // filePath is set before prepare, so after a failed start cancel() can still delete
            // the attempted file.
            filePath = file.getAbsolutePath();

            recorder = new MediaRecorder();
            recorder.setOutputFile(file.getAbsolutePath());
            // MediaRecorder needs the audio source set before the output format, and the encoder
            // after it, all before prepare().
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.prepare();
            recorder.start();

            recording = true;
            if (listener != null) {
                listener.onRecordStart();
            }

            return true;

        } catch (IllegalStateException e) {
            e.printStackTrace();
            stop();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            stop();
            return false;
        }
    }

    /**
     * 停止录音
     *///TODO MediaRecorder.stop()过程中遇到的异常处理
    public void stop() {
        if (recorder == null) {
            return;
        }

        try {
            recorder.setOnErrorListener(null);
            recorder.setOnInfoListener(null);
            recorder.setPreviewDisplay(null);
            // MediaRecorder.stop() throws a RuntimeException when no valid data was recorded; it
            // is logged and release still runs.
            recorder.stop();

        } catch (IllegalStateException e) {
            Log.i("Exception", Log.getStackTraceString(e) + "123");
        } catch (RuntimeException e) {
            Log.i("Exception", Log.getStackTraceString(e) + "123");
        } catch (Exception e) {
            Log.i("Exception", Log.getStackTraceString(e) + "123");
        }
        recorder.release();
        // Nulling the recorder makes later stop() calls return early and makes start() build a
        // fresh one.
        recorder = null;

    }


    public interface RecordListener {
        // 准备完
        void onRecordStart();
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public RecordListener listener;

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

}
