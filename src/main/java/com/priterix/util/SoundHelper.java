package com.priterix.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * 音效輔助
 */
public class SoundHelper {

	private static final SoundHelper instance = new SoundHelper(new SingletonEnforcer());
	private int bgm = -1;
	private MediaPlayer bgmPlayer;
	private final SoundPool eftPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	private HashMap<Integer, Integer> eftMap = new HashMap<Integer, Integer>();
	// sample ids still loading, each with the sound resource it is for
	private HashMap<Integer, Integer> loadMap = new HashMap<Integer, Integer>();
	
	public SoundHelper(SingletonEnforcer se) {}
	
	public static SoundHelper getInstance() {
		return instance;
	}
	
	/**
	 * 播放效果音
	 * @param rawId 聲音資源
	 */
	public void playEft(Context context, final int rawId) {
		if(eftMap.get(rawId) == null) {
			// Loading is asynchronous, so the sound is played from the load callback instead of
			// here.
			final int id = eftPool.load(context, rawId, 1);
			loadMap.put(id, rawId);
			// Only one listener is kept, so a later load replaces an earlier one that has not
			// finished; the listener finds the sound of each finished load by its sample id.
			eftPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// The id is cached only after loading finishes, so repeated calls before then
					// load the sound again.
					eftMap.put(loadMap.remove(sampleId), sampleId);
					eftPool.play(sampleId, 1, 1, 0, 0, 1);
				}
			});
		} else {
			eftPool.play(eftMap.get(rawId), 1, 1, 0, 0, 1);
		}
	}
	
	/**
	 * 播放背景音樂
	 * @param rawId 聲音資源
	 */
	public void playBGM(Context context, int rawId) {
		// Asking for the track already playing does nothing, so the music does not restart.
		if(this.bgm != rawId) {
			this.stopBGM();
			
			this.bgm = rawId;
			bgmPlayer = MediaPlayer.create(context, bgm);
			bgmPlayer.setLooping(true);
			bgmPlayer.start();
		}
	}
	
	/**
	 * 停止背景音樂
	 */
	public void stopBGM() {
		if(bgmPlayer != null) {
			// Resetting bgm lets the same track be started again after a stop.
			this.bgm = -1;
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
		}
	}
	
}
