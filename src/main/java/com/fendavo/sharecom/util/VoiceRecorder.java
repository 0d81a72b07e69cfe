package com.fendavo.sharecom.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

/**
 * 语音录制
 *
 */
public class VoiceRecorder {

    /**
     * recorder
     */
    private MediaRecorder recorder = new MediaRecorder();

    /**
     * handler
     */
    private Handler handler;

    /**
     * ObtainDecibelThread
     */
    private ObtainDecibelThread thread;

    /**
     * constructor
     * @param handler Handler
     * @param cxt Context
     */
    public VoiceRecorder(Handler handler, Context cxt) {
        this.handler = handler;
    }

    /**
     * 开始语音录制<br>
     *
     * @param path String
     * @throws IOException
     */
    public void start(String path) throws IOException {
        // The check happens before any recorder setup, so nothing is configured when storage is
        // missing.
        String state = android.os.Environment.getExternalStorageState();
        if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            throw new IOException("SD卡不可用");
        }
        // MediaRecorder requires this order: source, then output format, then encoder and file,
        // then prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setAudioChannels(1);
        recorder.setAudioEncodingBitRate(4000);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);

        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        recorder.start();  //开始录制
        thread = new ObtainDecibelThread();
        thread.start();
    }

    /**
     * 停止语音录制<br>
     *
     */
    public synchronized void stopRecord() {
        // The thread stops before the recorder is released. The recorder is nulled, so this
        // instance cannot record again. stop throws when almost nothing was recorded; the recorder
        // is released all the same.
        if (thread != null) {
            thread.exit();
            thread = null;
        }
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 通过amplitude获得分贝
     */
    private class ObtainDecibelThread extends Thread {

    	/**
    	 * running
    	 */
        private volatile boolean running = true;

        public void exit() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    // This polls every 200ms. getMaxAmplitude reports the peak since the previous
                    // call.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // This is rechecked after sleeping, because exit may have been called during the
                // sleep. The lock keeps stopRecord from releasing the recorder during the read.
                int amplitude;
                synchronized (VoiceRecorder.this) {
                    if (recorder == null || !running) {
                        break;
                    }
                    amplitude = recorder.getMaxAmplitude();
                }
                // Zero is skipped because log(0) is negative infinity.
                if (amplitude != 0) {
                    // This gives 10*log10(amplitude). For example, 1000 gives 30, which maps to
                    // level 1.
                    int decibel = (int) (10 * Math.log(amplitude) / Math.log(10));
                    Message volumeMsg = new Message();
                    volumeMsg.what = 1;
                    // Levels are: below 26 gives 0, 26 to 31 gives 1, 32 to 37 gives 2, and 38 or
                    // more gives 3. They are sent with what = 1.
                    if (decibel < 26) {
                    	volumeMsg.arg1 = 0;
                    } else if (decibel < 32) {
                    	volumeMsg.arg1 = 1;
                    } else if (decibel < 38) {
                    	volumeMsg.arg1 = 2;
                    } else {
                    	volumeMsg.arg1 = 3;
                    }
                    handler.sendMessage(volumeMsg);
                }
            }

        }
    }

}
