/*
 * Keeps one TextToSpeech engine behind a lazily created singleton. initialize builds the engine
 * and, once it reports success, switches it to Chinese, showing a Toast if that language is
 * unavailable. speak and speakWithListener stop any current speech before speaking. When no engine
 * exists, they only start initialization and the text is not spoken. release drops the reference
 * without shutting the engine down, while shutdown stops the engine but keeps the reference.
 */
package com.rensavan.schurter.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import java.util.Locale;

/**
 * 
 * 封装android自带的语音播报功能
 */
public class TextToSpeechUtil {
	/**
	 * Null until initialize runs, and again after release. Each method checks it before use.
	 */
	private TextToSpeech textToSpeech;
	
	//单例持有者
	private static class SingletonHolder {
		/**
		 * Created on the first getInstance call, when the holder class is loaded.
		 */
		public static TextToSpeechUtil INSTANCE = new TextToSpeechUtil();
	}
	
	/**
	 * 获取单例
	 */
	public static TextToSpeechUtil getInstance(){
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * 初始化tts引擎，并设置中文语言
	 */
	public void initialize(final Context context){
		textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				AppUtils.logTagged("TextToSpeechUtil", "init status:"+status);
				if(status == TextToSpeech.SUCCESS){
					int status2 = textToSpeech.setLanguage(Locale.CHINA);
					AppUtils.logTagged("TextToSpeechUtil", "language status:"+status2);
					
					if(status2 == TextToSpeech.LANG_NOT_SUPPORTED || status2 == TextToSpeech.ERROR){
						Toast.makeText(context, "不支持语音播放:"+status2+",请检查语音播报设置", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
	
	/**
	 * 置空tts引擎引用
	 */
	public void release(){
		// Does not call shutdown, so shutdown has to come first if the engine is to be freed.
		textToSpeech = null;
	}
	
	/**
	 * 播放文字，引擎未初始化时先初始化
	 * @param text 待播放的文字
	 */
	public void speak(Context context, String text){
		if(textToSpeech != null){
			textToSpeech.stop();
			textToSpeech.speak(text, TextToSpeech.SUCCESS, null);
		}else{
			// The text is dropped here; a later call speaks once the engine exists.
			initialize(context);
		}
	}
	
	/**
	 * 停止播放音频
	 */
	public void stop(){
		if(textToSpeech != null){
			textToSpeech.stop();
		}
	}
	
	/**
	 * 关闭引擎对象
	 */
	public void shutdown(){
		if(textToSpeech != null){
			textToSpeech.shutdown();
		}
	}
	
	/**
	 * 以指定utteranceId播放文字，并注册播放进度监听
	 */
	public void speakWithListener(Context context, String text, String utteranceId, UtteranceProgressListener progressListener){
		if(textToSpeech != null){
			textToSpeech.stop();
			textToSpeech.setOnUtteranceProgressListener(progressListener);
			// A failed speak reports no progress, so it is reported as an error.
			if (textToSpeech.speak(text, TextToSpeech.SUCCESS, null, utteranceId) == TextToSpeech.ERROR) {
				progressListener.onError(utteranceId);
			}
		}else{
			initialize(context);
			// Initialization has only been started, so the listener is told at once that this
			// utterance failed.
			progressListener.onError(utteranceId);
		}
	}
	
	private TextToSpeechUtil() {};
}
