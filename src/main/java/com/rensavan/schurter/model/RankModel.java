/*
 * One leaderboard row, read by fastjson. The JSONField names map the server keys, including
 * icon_url and user_level, onto the fields.
 */
package com.rensavan.schurter.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 排行榜的一行；score 为 10000 时表示已参赛未完成的占位成绩
 */
public class RankModel {
	@JSONField(name="uid")
	private String uid;
	@JSONField(name="name")
	private String name;
	@JSONField(name="icon_url")
	private String iconUrl;
	/**
	 * rank is taken from the server as given; nothing here derives it from score.
	 */
	@JSONField(name="rank")
	private int rank;
	/**
	 * Kept as a double so fractional scores are not cut off when parsed.
	 */
	@JSONField(name="score")
	private double score;
	@JSONField(name="user_level")
	private int userLevel;

	public String getIconUrl() {
		return iconUrl;
	}

	public String getName() {
		return name;
	}

	public int getRank() {
		return rank;
	}

	public double getScore() {
		return score;
	}

	public String getUid() {
		return uid;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}
}
