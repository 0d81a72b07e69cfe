/*
 * Handles a click on a voice-message view by reading the clip's path or URL from the view's tag,
 * requesting transient audio focus, and passing playback to VoiceRecorderPlayer with itself as the
 * listener. The player then calls onPlayBegin, onCompletion, onError or onCancel. Begin chooses
 * the audio route and starts the image's frame animation. The ending callbacks route audio to the
 * speaker, drop the shared player reference and stop the animation. The context must be an
 * Activity, because the routing methods cast it to set the volume control stream.
 */
package com.fendavo.sharecom.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.fendavo.sharecom.R;

/**
 * 功能说明:语音播放<br>
 */
public class VoiceOnClickListener implements View.OnClickListener, VoiceRecorderPlayer.OnVoicePlayListener {
	/**
	  * 上下文
	  */
	private Context mContext;
	/**
	  * 语音停止播放时使其停在第一帧
	  */
	private ImageView recordFileImg = null;
    
    public VoiceOnClickListener(Context context, ImageView image) {
        this.mContext = context;
        this.recordFileImg = image;
    }
    
    /**
      * 播放完成后停止动画
      */
    private void completionState() {
       // The type check lets the ending callbacks run even when playback never began and the
       // background is still a plain drawable.
       if (recordFileImg.getBackground() instanceof AnimationDrawable) {
           AnimationDrawable anim = (AnimationDrawable) recordFileImg.getBackground();
           anim.stop();
       }
    }

    @Override
	public void onCancel() {
    	// VoiceRecorderPlayer calls this when a newer play request or onDestroy releases the
    	// player; unlike completion, the image keeps its current frame.
    	setSpeakerphoneon();
		VoiceRecorderPlayer.clear();
		completionState();
	}

	@Override
	public void onClick(View v) {
        // Views without a tag are ignored.
        String voicePath = (String)v.getTag();
        if (voicePath != null) {
            play(voicePath);
        }
	}
	
	/**
	  * 播放url录音
	  */
	private void play(String voicePath) {
		VoiceRecorderPlayer.OtherPlayerManagerImpl.getInstance(mContext).pauseOtherPlayer();
		// If this same path is already playing, VoiceRecorderPlayer stops it and does not restart
		// it, so a second click acts as a stop.
		VoiceRecorderPlayer.play(voicePath, this, mContext);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setSpeakerphoneon();
		VoiceRecorderPlayer.clear();
		completionState();
		recordFileImg.setBackgroundResource(R.drawable.ic_left_rvoice3_n);
	}

	@Override
	public void onError() {
		setSpeakerphoneon();
		VoiceRecorderPlayer.clear();
		completionState();
		recordFileImg.setBackgroundResource(R.drawable.ic_left_rvoice3_n);
	}

	@Override
	public void onPlayBegin(MediaPlayer mp) {
		// With no headset, this plays through the speaker in normal mode; only while the phone is
		// already in another mode, such as a call, does it switch to the earpiece in call mode.
		initSpeakerphone();
		// voice_player_blue_anim must inflate to an AnimationDrawable, or the cast below throws.
		recordFileImg.setBackgroundResource(R.drawable.voice_player_blue_anim);
		AnimationDrawable recordOpenAnimation = (AnimationDrawable) recordFileImg.getBackground();
		recordOpenAnimation.start();
	}
	 /**
	   * 打开扬声器
	   */
	 private void setSpeakerphoneon() {
		  AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		  // The speaker is forced on only when neither Bluetooth A2DP nor a wired headset is
		  // active, and only if it is not already on.
		  if (!audioManager.isBluetoothA2dpOn() && !audioManager.isWiredHeadsetOn()) {
			  // 打开扬声器
			  if (!audioManager.isSpeakerphoneOn()) {
				  audioManager.setSpeakerphoneOn(true);
				  ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			  }
		  }
	 }

	/**
	 * 初始化扬声器
	 */
	private void initSpeakerphone() {
		 AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		 if (!audioManager.isBluetoothA2dpOn() && !audioManager.isWiredHeadsetOn()) {
			 if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
				 audioManager.setSpeakerphoneOn(true);
				 ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			 } else {
				 audioManager.setSpeakerphoneOn(false);
				 // Sends output to the earpiece and enters call mode, so the clip sounds like a
				 // phone call.
				 audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
				 ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
				 audioManager.setMode(AudioManager.MODE_IN_CALL);
			 }
		 } else {
			 // With a headset connected, the speakerphone flag is still set and the music stream
			 // is used.
			 audioManager.setSpeakerphoneOn(true);
			 ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		 }
	}

	@Override
	public void onReplay() {}

	@Override
	public void onDownloadBegin() {}

	@Override
	public void onDownloadEnd() {}
	
	public void onDestroy() {
		// Releases whatever player is current, even one that another listener started.
		VoiceRecorderPlayer.onDestroy();
	}
}
