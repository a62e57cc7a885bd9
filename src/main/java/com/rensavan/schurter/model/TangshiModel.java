/*
 * Poem record read from JSON: id, title, author, content, training text and note, all strings.
 */
package com.rensavan.schurter.model;

import com.alibaba.fastjson.annotation.JSONField;

public class TangshiModel {
	@JSONField
	public String id;
	@JSONField
	public String title;
	@JSONField
	public String author;
	@JSONField
	public String content;
	@JSONField
	public String trainContent;
	@JSONField
	public String note;
}
