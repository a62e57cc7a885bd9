/*
 * Serializable record of per-mode statistics holding attempt count, card draws, best, total and
 * average time; the two-argument constructor sets only type and mode name and leaves every counter
 * at zero.
 */
package com.rensavan.schurter.model;

import java.io.Serializable;

public class AnalysisDataModel implements Serializable {
	private static final long serialVersionUID = -7850948093840L;
	
	public int id;
	
	/**
	 * 每种类型中的不同模式
	 */
	public int type;
	
	/**
	 * 模式/ 难度
	 */
	public String modeName;
	
	/**
	 * 抽到某一张牌的次数
	 */
	public int cardTimes;
	
	/**
	 * 总共尝试的次数
	 */
	public int times;

	/**
	 * 最佳
	 */
	public float bestTime;

	/**
	 * 总共的时间(用于计算总平均时间)
	 */
	public float totalTime;
	
	/**
	 * 平均时间
	 */
	public float avgTime;

	
	public AnalysisDataModel() {
	}
	
	public AnalysisDataModel(int type, String name) {
		this.type = type;
		this.modeName = name;
	}
}
