/*
 * Entry pairing an id and display name with an activity class and an optional background value.
 */
package com.rensavan.schurter.model;

public class ProjectModel {
	public String id;
	public String name;
	public Class activityClass;
	public int background;
	

	public ProjectModel(String id, String name, Class activityClass, int background) {
		this.id = id;
		this.name = name;
		this.activityClass = activityClass;
		this.background =background;
	}

	/**
	 * Leaves background at its default of 0.
	 */
	public ProjectModel(String id, String name, Class activityClass) {
		this.id = id;
		this.name = name;
		this.activityClass = activityClass;
	}
}
