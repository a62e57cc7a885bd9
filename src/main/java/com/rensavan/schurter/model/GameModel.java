/*
 * Bean bound by fastjson: each @JSONField name is the JSON key read into or written from its field
 * through the getters and setters. The top three ranks arrive as a list, and the player's own
 * entry arrives under the record key.
 */
package com.rensavan.schurter.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class GameModel {
	@JSONField(name="first_three")
	private ArrayList<RankModel> firstThree;
	/**
	 * JSON key record fills rankModel, so the wire name differs from the field name.
	 */
	@JSONField(name="record")
	private RankModel rankModel;
	@JSONField(name="name")
	private String name;
	@JSONField(name="state")
	private int state;
	@JSONField(name="id")
	private String id;
	@JSONField(name="content")
	private String content;

	public String getContent() {
		return content;
	}

	public ArrayList<RankModel> getFirstThree() {
		return firstThree;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public RankModel getRankModel() {
		return rankModel;
	}

	public int getState() {
		return state;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFirstThree(ArrayList<RankModel> firstThree) {
		this.firstThree = firstThree;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRankModel(RankModel rankModel) {
		this.rankModel = rankModel;
	}

	public void setState(int state) {
		this.state = state;
	}
}
