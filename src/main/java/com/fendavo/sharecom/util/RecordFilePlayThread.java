/*
 * Plays a file of raw 16-bit mono samples through a streaming AudioTrack on its own thread, then
 * posts PLAY_COMPLETE to the given Handler. The track is made in the constructor, so setSampleRate
 * can be called before start, and exit ends the copy loop from another thread.
 */
package com.fendavo.sharecom.util;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class RecordFilePlayThread extends Thread
{
	//播放完成的消息
	public static final int PLAY_COMPLETE = 1003;
	private AudioTrack audioTrack;
	private int sampleRate;
	/**
	 * volatile so that a call to exit from another thread is seen by the loop in run.
	 */
	private volatile boolean exitTag;
	private String filePath = null;
	private short[] mBuffer;
	private Handler mHandler = null;
	
	public RecordFilePlayThread(String filePath, Handler handler) {
		mHandler = handler;
		this.filePath = filePath;
		sampleRate = 8000;
		exitTag = false;
	    int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
	    // minBufferSize is in bytes and each short takes two, so the chunk is half the minimum
	    // buffer: 640 bytes would give 160 shorts.
	    mBuffer = new short[minBufferSize / 4];
	    
	    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
	            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
	            minBufferSize, AudioTrack.MODE_STREAM);
	}
	
	/**
	 * The AudioTrack was built at 8000 Hz in the constructor, so its playback rate is set to match.
	 */
	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
		audioTrack.setPlaybackRate(sampleRate);
	}
	
	public void exit() {
		exitTag = true;
	}
	
	@Override
	public void run() {
		DataInputStream dis = null;
	    try
	    {
	    	audioTrack.play();
	    	dis = new DataInputStream(new BufferedInputStream(new FileInputStream(new File(filePath))));
	        int i = 0;
	        // available() is checked here and per sample, so the last chunk may be partial; i
	        // counts the shorts to write.
	        while (!exitTag && dis.available() > 0)
	        {
	            i = 0;
	            while (dis.available() > 0 && i < mBuffer.length)
	            {
	            	// readShort takes two bytes, high byte first.
	            	mBuffer[i] = dis.readShort();
	                i++;
	            }
	            audioTrack.write(mBuffer, 0, i);
	        }
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
	    finally
	    {
	    	try {
	        	if(dis != null)
	        		dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
		// Reached after the stream is closed, even if playback threw. A track that failed to
		// initialize cannot be stopped. mHandler must be non-null.
		if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
			audioTrack.stop();
		audioTrack.release();
		// Cleared after release, so this object cannot play again.
		audioTrack = null;
	    mHandler.sendEmptyMessage(PLAY_COMPLETE);
	}
}
