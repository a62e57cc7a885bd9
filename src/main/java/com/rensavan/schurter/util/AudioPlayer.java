/*
 * Plays one audio URL at a time through one MediaPlayer and, when given a SeekBar, keeps that bar
 * in step with playback. play() prepares the source and starts a 300 ms Timer whose thread only
 * posts a message. progressHandler then updates the bar on the thread that built this object, so
 * that thread must have a Looper. Completion and buffering callbacks also land on this same
 * object.
 */
package com.rensavan.schurter.util;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音频播放帮助类
 *
 */
public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {
	public static final String TAG = "YGMediaPlayer";
	/**
	 * Null after stop() or release(). Only play() recreates it, so pause() and start() need a
	 * play() call after either of those.
	 */
	public MediaPlayer player;
	//捕获准备好的事件,开始播放
	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
		Log.e("mediaPlayer", "onPrepared");
	}

	private Timer progressTimer;
	public void pause(){
		this.player.pause();
	}

	public void start(){
		this.player.start();
	}
	/**
	 * reset() comes before setDataSource() so an already used player can take a new URL. prepare()
	 * blocks until buffering is done, and any failure is only printed, which leaves the timer
	 * unstarted.
	 */
	public void play(String url){
		if (player == null) {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnBufferingUpdateListener(this);
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
		}
		try {
			player.reset();//重置多媒体
			player.setDataSource(url);//指定音源
			player.prepare();//进行缓冲
			startProgressTimer();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void release(){
		if (player != null) {
			player.release();
			player = null;
		}
		if (progressTimer != null) {
			progressTimer.cancel();
		}
	}

	/**
	 * Cancelling the old timer first keeps at most one ticking. A cancelled Timer cannot be
	 * scheduled again, so a new one is made each time.
	 */
	public void startProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		progressTimer = new Timer();
		progressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				AppUtils.logTagged(TAG, "Time run:" + System.currentTimeMillis());
				// The field is copied into a local so a stop() on another thread cannot null it
				// between the check and isPlaying().
				MediaPlayer current = player;
				try {
					if (current != null && current.isPlaying()) {
						// Posting is skipped while the user holds the bar, so a drag is not
						// overwritten.
						if (seekBar != null && !seekBar.isPressed()) {
							progressHandler.sendEmptyMessage(0);
						}
					}
				} catch (IllegalStateException e) {
					// The player was released on another thread; skip this tick.
				}
			}
		}, 0, 300);

	}

	@SuppressLint("HandlerLeak")
	Handler progressHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (player != null && player.isPlaying()){
				int currentPosition = player.getCurrentPosition();
				int duration = player.getDuration();
				if (duration > 0){
					// Scales milliseconds into bar units: with max 100, position 30000 and
					// duration 120000 this gives 25. seekBar is not null-checked here because the
					// timer posts only when a bar is set.
					long progress = seekBar.getMax() * currentPosition / duration;
					AppUtils.logEvent("SeekProgress:" + progress);
					seekBar.setProgress((int) progress);
				}
			}
		}
	};
	private  SeekBar seekBar;

	public AudioPlayer(){
		super();
		try {
			player = new MediaPlayer();// 实例化MediaPlayer的对象
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置流
			player.setOnBufferingUpdateListener(this); // 监听 状态
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop(){
		// 停止，就不用release() 了  ，play() 再次播放，需要一开始的初始化
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		if (progressTimer != null) {
			progressTimer.cancel();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (seekBar == null || player == null) {
			return;
		}
		seekBar.setSecondaryProgress(percent);
		int currentProgress = seekBar.getMax() * player.getCurrentPosition() / player.getDuration();
		Log.e(currentProgress + "% play", percent + " buffer");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.e("mediaPlayer", "onCompletion");
		if (seekBar != null) {
			seekBar.setProgress(seekBar.getMax());
		}
		if (progressTimer != null) {
			progressTimer.cancel();
		}
	}

	public AudioPlayer(SeekBar seekBar){
		super();
		this.seekBar = seekBar;
		try {
			player = new MediaPlayer();// 实例化MediaPlayer的对象
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置流
			player.setOnBufferingUpdateListener(this); // 监听 状态
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
