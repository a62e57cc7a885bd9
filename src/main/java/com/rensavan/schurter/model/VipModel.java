/*
 * VIP status bound from JSON: expiry_time goes into the long expiryTime, alongside uid and
 * vip_state. The getters and setters pass values through, and nothing checks whether the expiry
 * has passed.
 */
package com.rensavan.schurter.model;

import com.alibaba.fastjson.annotation.JSONField;

public class VipModel {
	/**
	 * 时间戳
	 */
	@JSONField(name="expiry_time")
	private long expiryTime;
	@JSONField(name="uid")
	private String uid;
	@JSONField(name="vip_state")
	private int vipState;

	public long getExpiryTime() {
		return expiryTime;
	}

	public String getUid() {
		return uid;
	}

	public int getVipState() {
		return vipState;
	}

	public void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setVipState(int vipState) {
		this.vipState = vipState;
	}
}
