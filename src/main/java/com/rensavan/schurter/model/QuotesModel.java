/*
 * Fastjson bean for a quote with date, picture, audio, share image, note, content and sid. Each
 * private field is bound to the JSON key in its @JSONField, and the getters and setters are the
 * only access.
 */
package com.rensavan.schurter.model;

import com.alibaba.fastjson.annotation.JSONField;

public class QuotesModel {
	@JSONField(name="dateline")
	private String dateline;
	/**
	 * All values, including dateline, are kept as raw strings with no parsing.
	 */
	@JSONField(name="picture4")
	private String picture4;
	@JSONField(name="tts")
	private String tts;
	/**
	 * The JSON key differs from the field name here; the annotation, not the field or getter name,
	 * decides which key is read.
	 */
	@JSONField(name="fenxiang_img")
	private String share_img;
	@JSONField(name="note")
	private String note;
	@JSONField(name="content")
	private String content;
	@JSONField(name="sid")
	private String sid;

	public String getContent() {
		return content;
	}

	public String getDateline() {
		return dateline;
	}

	public String getNote() {
		return note;
	}

	public String getPicture4() {
		return picture4;
	}

	public String getShare_img() {
		return share_img;
	}

	public String getSid() {
		return sid;
	}

	public String getTts() {
		return tts;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setPicture4(String picture4) {
		this.picture4 = picture4;
	}

	public void setShare_img(String share_img) {
		this.share_img = share_img;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setTts(String tts) {
		this.tts = tts;
	}
}
