/*
 * User profile bound by fastjson: each private field maps to the snake_case JSON key in its
 * @JSONField, covering identity, level and experience, VIP status, PK scores and streaks, a record
 * list and an avatar URL. Getters and setters are plain pass-throughs with no validation or
 * derived values, so callers work out level progress or VIP expiry from the raw numbers.
 */
package com.rensavan.schurter.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class UserModel {
	@JSONField(name="uid")
	private String uid;
	/**
	 * JSON key name fills userName, so the wire name differs from the field name.
	 */
	@JSONField(name="name")
	private String userName;
	@JSONField(name="level")
	private int level;
	@JSONField(name="vip_state")
	private int vipState;
	//vip到期时间戳
	@JSONField(name="vip_expiry_time")
	private long vipExpiryTime;
	@JSONField(name="experience_point")
	private int experiencePoint;
	@JSONField(name="pk_total_score")
	private int pkTotalScore;
	@JSONField(name="pk_win_streak_record")
	private int pkWinStreakRecord;
	/**
	 * Threshold reported alongside experiencePoint; nothing here compares the two.
	 */
	@JSONField(name="next_level_point")
	private int nextLevelPoint;

	@JSONField(name="pk_win_streak")
	private int pkWinStreak; // 连胜
	
	/**
	 * Key record_list fills this list; with no initializer it stays null when the key is absent.
	 */
	@JSONField(name="record_list")
	private ArrayList<RecodeModel> recodeModels;
	
	/**
	 * Defaults to an empty string, so a payload without icon_url leaves "" rather than null.
	 */
	@JSONField(name = "icon_url")
	private String iconUrl = "";

	public int getExperiencePoint() {
		return experiencePoint;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getLevel() {
		return level;
	}
	public int getNextLevelPoint() {
		return nextLevelPoint;
	}
	public int getPkTotalScore() {
		return pkTotalScore;
	}

	public int getPkWinStreak() {
		return pkWinStreak;
	}

	public int getPkWinStreakRecord() {
		return pkWinStreakRecord;
	}

	public ArrayList<RecodeModel> getRecodeModels() {
		return recodeModels;
	}

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public long getVipExpiryTime() {
		return vipExpiryTime;
	}

	public int getVipState() {
		return vipState;
	}

	public void setExperiencePoint(int experiencePoint) {
		this.experiencePoint = experiencePoint;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setNextLevelPoint(int nextLevelPoint) {
		this.nextLevelPoint = nextLevelPoint;
	}

	public void setPkTotalScore(int pkTotalScore) {
		this.pkTotalScore = pkTotalScore;
	}

	public void setPkWinStreak(int pkWinStreak) {
		this.pkWinStreak = pkWinStreak;
	}

	public void setPkWinStreakRecord(int pkWinStreakRecord) {
		this.pkWinStreakRecord = pkWinStreakRecord;
	}

	public void setRecodeModels(ArrayList<RecodeModel> recodeModels) {
		this.recodeModels = recodeModels;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setVipExpiryTime(long vipExpiryTime) {
		this.vipExpiryTime = vipExpiryTime;
	}

	public void setVipState(int vipState) {
		this.vipState = vipState;
	}
}
