/*
 * Task record with id, name, content, publisher, receiver, date and prize, all but id plain
 * strings.
 */
package com.rensavan.schurter.model;

public class TaskModel {
	public int id;
	public String name;
	public String content;
	public String publisher;
	public String receiver;
	public String date;
	public String prize;
	
	public TaskModel() {
	}
}
