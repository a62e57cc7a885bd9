/*
 * Serializable training result for one mode type and date string, with attempt count and best,
 * total and average times.
 */
package com.rensavan.schurter.model;

import java.io.Serializable;

public class TrainDataModel implements Serializable {
	private static final long serialVersionUID = -5453453454354351L;
	
	public int id;
	
	/**
	 * 每种类型中的不同模式
	 */
	public int type;

	public String date;

	/**
	 * 总共尝试的次数
	 */
	public int times;

	/**
	 * 最好的时间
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
}
