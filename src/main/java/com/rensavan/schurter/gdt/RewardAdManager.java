/*
 * Holds an activity and a reward video ad for one screen, and loads reward videos with
 * GdtController's global settings applied first. loadRewardVideoAd returns the new ad without
 * storing it, so getRewardVideoAd returns that ad only after setRewardVideoAd is called. release
 * clears both references.
 */
package com.rensavan.schurter.gdt;

import android.app.Activity;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;

public class RewardAdManager {
	private static final String TAG = "GdtRewardAdManager";

	private Activity activity;
	private RewardVideoAD rewardVideoAd;
	
	public RewardAdManager(Activity activity) {
		this.activity = activity;
	}

	public void release() {
		if(rewardVideoAd != null) {
			rewardVideoAd = null;
		}
		this.activity = null;
	}

	public RewardVideoAD getRewardVideoAd() {
		return rewardVideoAd;
	}

	public RewardVideoAD loadRewardVideoAd(Activity activity, String posId, RewardVideoADListener adListener) {
		GdtController.getInstance().applyGlobalSettings(activity.getApplicationContext());
		RewardVideoAD rewardVideoAD = new RewardVideoAD(activity, posId, adListener);
		rewardVideoAD.loadAD();
		
		return rewardVideoAD;
	}
	
	public void setRewardVideoAd(RewardVideoAD rewardVideoAd) {
		this.rewardVideoAd = rewardVideoAd;
	}
	
}
