/*
 * One ranking record, with name, score and rank read by fastjson through the JSONField key names.
 */
package com.rensavan.schurter.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 用户详情里的一条排行纪录：榜单名、成绩和名次
 */
public class RecodeModel {
	@JSONField(name="name")
	private String name;
	/**
	 * A double, like the score of a leaderboard row.
	 */
	@JSONField(name="score")
	private double score;
	@JSONField(name="rank")
	private int rank;

	public String getName() {
		return name;
	}

	public int getRank() {
		return rank;
	}

	public double getScore() {
		return score;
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
}
