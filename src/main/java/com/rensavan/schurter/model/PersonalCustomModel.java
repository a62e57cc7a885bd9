package com.rensavan.schurter.model;

/**
 * One personal custom training entry, stored by fastjson in a JSON array under
 * "personalCustomContent". content holds the items separated by ";", with a trailing ";".
 */
public class PersonalCustomModel {
	private String title;
	private String content;

	public PersonalCustomModel() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
