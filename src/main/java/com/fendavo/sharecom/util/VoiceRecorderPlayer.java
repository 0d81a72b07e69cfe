/*
 * Plays voice clips through one MediaPlayer kept in static state that all callers share. play
 * first calls doPlay, which stops any current clip and then plays a local cache file named after
 * the clip's path. If no cache file exists, downloadAndPlay copies the bytes from an http URL or a
 * local file into the cache on a background task and then calls doPlay again. Listeners receive
 * begin, completion, error, cancel and download callbacks. OtherPlayerManagerImpl is a separate
 * singleton that requests or abandons transient audio focus so that other audio pauses.
 */
package com.fendavo.sharecom.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 播放语音助手
 *
 */
public class VoiceRecorderPlayer {

	/**
     * url上当前的播放路径，用于选择不同的录音播放
     */
	public static String curPlayPath = null;
	/**
     * 当前对语音最为了解的监听
     */
	public static OnVoicePlayListener curOnVoicePlayListener = null;
	/**
     * 当前对语音最为了解的上下文
     */
	public static Context context = null;
	/**
     * 播放语音使用的媒体播放器,需要给外部提供是否需要释放的判断
     */
	public static MediaPlayer player = null;
	
	/**
	 * Holds the paths with a copy in progress. add happens on the caller's thread and remove
	 * happens in onPostExecute, so each path has at most one download task at a time.
	 */
	private static Set<String> downloading = Collections
            .synchronizedSet(new HashSet<String>());
	
	/**
	  * 清空播放器
	  */
	public static void clear() {
		// Drops the reference without releasing the player. The ending callbacks call this, so the
		// next doPlay finds no player and sends no onCancel.
		player = null;
	}
	
	/**
     * 播放url录音
     * 
     * @return 是否可以播放，false表示需要下载后才能播放
     */
	private static boolean doPlay(String voicePath, OnVoicePlayListener listener) {
		// Any current clip is released and its listener gets onCancel, followed by a 300 ms sleep
		// on the calling thread.
		if (player != null) {
			String cpath = curPlayPath;
			try {
				player.release();
				curOnVoicePlayListener.onCancel();
				SystemClock.sleep(300);
			} catch (Exception e) {
			} finally {
				player = null;
				curOnVoicePlayListener = null;
			}
			// A request for the path that was just playing acts as a toggle: playback stops, and
			// true keeps play from starting a download.
			if (cpath != null && cpath.equals(voicePath)) {
				return true;
			}
		}

		// The path is recorded before the cache is checked, so a finishing download can tell
		// whether its path is still the latest request.
		curPlayPath = voicePath;
		curOnVoicePlayListener = listener;
		boolean isCreateVoiceFile = false;
		FileInputStream voiceIS = null;
		File voiceFile = null;
		String fileName = FileUtil.getPathFileNameNoSuffix(voicePath);
	    // The cache file is external storage plus a fixed folder plus the name from
	    // FileUtil.getPathFileNameNoSuffix plus a fixed extension. Paths that give the same name
	    // share one cache file.
	    String path = Environment.getExternalStorageDirectory().getPath() +"/Hhxh/record/" + fileName+ ".hhxh";
	    voiceFile = new File(path);

		if (voiceFile.exists()) {
			try {
				isCreateVoiceFile = false;
	        	player = new MediaPlayer();
				// Playback reads the cache file, which downloadAndPlay filled from voicePath.
				player.setDataSource(path);
				player.prepare();
				player.setOnCompletionListener(curOnVoicePlayListener);
				player.start();
				curOnVoicePlayListener.onPlayBegin(player);
			} catch (Exception e) {
				HhxhLog.i("VoicePlayer:" + e.getMessage());
				// A cache file that fails to play is deleted and onError is sent. false then makes
				// play start a fresh download.
				voiceFile.delete();
				curOnVoicePlayListener.onError();
				return false;
			} finally {
				if (isCreateVoiceFile) {
					try {
						voiceIS.close();
					} catch (Exception e) {
					}
				}
				if (isCreateVoiceFile) {
					voiceFile.delete();
				}
			}
			return true;
		} else {
            // 正在下载时不再重复下载
            if (!downloading.contains(voicePath)) {
                // No cache file and no download running: false makes play call downloadAndPlay.
                // While a download runs, true makes play do nothing.
                return false;
            }
			return true;
		}
	}

	/**
     * 下载录音，播放录音
     * 
     * @param voicePath
     * @param onPlayListener
     */
    private static void downloadAndPlay(final String voicePath, final OnVoicePlayListener onPlayListener) {
        // add returns false for a path that is already downloading, so repeated clicks start no
        // second task.
        if (downloading.add(voicePath)) {
            onPlayListener.onDownloadBegin();
            new AsyncTask<String, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(String... params) {
                    try {
                    	 String fileName = FileUtil.getPathFileNameNoSuffix(voicePath);
                         // This must give the same cache path that doPlay builds, or the copied
                         // file would never be found.
                         String path = Environment.getExternalStorageDirectory().getPath() +"/Hhxh/record/" + fileName+ ".hhxh";
                         File voiceFile = new File(path);
                         voiceFile.getParentFile().mkdirs();
                         if (!voiceFile.exists()) {
							voiceFile.createNewFile();
						}
                        byte[] info = null;
                        if (voicePath != null 
                        		&& voicePath.startsWith("http")) {
                            info = HttpURLTools.downloadBytes(voicePath);
                        } else {
                        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        	if (voicePath != null) {
                        		File voicefiles = new File(voicePath);
                        		InputStream voiceStream = new FileInputStream(voicefiles);
                        		byte[] buff = new byte[1024];
                        		int len = 0;
                        		try {
                        			while ((len = voiceStream.read(buff)) != -1) {
                        				bos.write(buff, 0, len);
                        			}
                        		} finally {
                        			voiceStream.close();
                        		}
                        		info = bos.toByteArray();
                        		bos.close();
                        	}
                        }
                        if (info != null) {
                        	FileOutputStream outputStream = new FileOutputStream(voiceFile);
                            try {
                                outputStream.write(info);
                            } finally {
                                outputStream.close();
                            }
                        }
                    } catch (Exception e) {
						e.printStackTrace();
						// Any failure in creating, reading or writing makes onPostExecute report
						// onError.
						return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    onPlayListener.onDownloadEnd();
                    downloading.remove(voicePath);
                    if (result == false) {
                        onPlayListener.onError();
                    } else {
                        // The clip plays only if no later request for a different path has been
                        // made, so an earlier download that finishes late does not replace the
                        // clip the user chose since.
                        if (curPlayPath==null || curPlayPath.equals(voicePath))
                            doPlay(voicePath, onPlayListener);
                    }
                }
            }.execute("");
        }
    }
    
    /**
     * 释放内存
     */
    public static void onDestroy() {
		if (player != null) {
			// Unlike doPlay, this releases the player and notifies the listener without sleeping.
			player.release();
			if (curOnVoicePlayListener != null) {
				curOnVoicePlayListener.onCancel();
			}
			player = null;
		}
	}
    
    public static void play(String voicePath, OnVoicePlayListener listener, Context context) {
        // A null path is ignored, and no callback fires.
        if (null == voicePath) {
            return;
        }
        
        boolean doSuccess = doPlay(voicePath, listener);
        if (!doSuccess) {
            downloadAndPlay(voicePath, listener);
        }
	}
    
    /**
     * 录音播放开始监听
     */
    public static interface OnVoicePlayListener extends MediaPlayer.OnCompletionListener {
        /**
         * Called after start with the live player, so the listener can begin its playing
         * indicator.
         */
        public void onPlayBegin(MediaPlayer mp);
        public void onError();
        public void onReplay();
        
        public void onDownloadBegin();
        public void onDownloadEnd();
        /**
         * Called when the player is released by a newer play request or by onDestroy.
         */
        public void onCancel();
    }
    
    
    /**
     * 管理两个播放器之间的播放
     * 
     *
     */
    public interface OtherPlayerManagerI {
    	/**
    	  * 暂停其他播放器
    	  */
    	void pauseOtherPlayer();
    	/**
    	  * 恢复其他播汾器
    	  */
    	void replyOtherPlayer();
    	/**
    	  * 释放资源
    	  */
    	void releaseResource();
    }
    
    /**
     * 管理两个播放器之间的播放
     * 
     *
     */
    public static class OtherPlayerManagerImpl implements OtherPlayerManagerI{
    	
    	/**
    	 * getInstance overwrites the context on every call, but it fetches the AudioManager only
    	 * when am is null, which is on the first call or after releaseResource.
    	 */
    	public static Context otcontext = null;
    	/**
    	 * AudioManager
    	 */
		public static AudioManager am = null;
		public static OtherPlayerManagerImpl playerManagerImpl = null;
		
		public static OtherPlayerManagerImpl getInstance(Context context){
			otcontext = context;
			if(playerManagerImpl == null){
				playerManagerImpl = new OtherPlayerManagerImpl();
			}
			if(am == null){
			    am = (AudioManager)otcontext.getSystemService(Context.AUDIO_SERVICE);	
			} 
			return playerManagerImpl ;
		}
    	
		/**
		 * 暂停其它播放器
		 */
		public void pauseOtherPlayer() {
			// The listener passed is null, so later focus changes are not reported back. Transient
			// gain asks other apps to pause for the short clip.
			am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		
		}
		/**
		 * 恢复其他播放器 
		 */
		public void replyOtherPlayer() {
			// Abandons the focus that pauseOtherPlayer requested, which was also registered with a
			// null listener.
			am.abandonAudioFocus(null);
			
		}
		/**
		 * 释放资源
		 */
		public void releaseResource(){
			// Clears all three statics, so the next getInstance builds a new instance and fetches
			// the AudioManager again.
			otcontext = null;
		    am = null;
		    playerManagerImpl = null;
		}
	}
}
