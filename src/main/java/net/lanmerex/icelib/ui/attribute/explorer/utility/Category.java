/*
 * Holds a category's name, description and float heading index as a plain mutable value, with
 * getters and setters and no validation or ordering of its own.
 */
package net.lanmerex.icelib.ui.attribute.explorer.utility;

/**
 * This object serves as a wrapper for a category name, description and index
 *
 */
public class Category {
	private String name;
	private String description;
	private float heading_index;

	/**
	 * Stores each argument unchanged; a null name or description is kept as null, since nothing
	 * here checks them.
	 */
	public Category(String name, String description, float heading_index) {
		super();
		this.name = name;
		this.description = description;
		this.heading_index = heading_index;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public float getHeading_index() {
		return heading_index;
	}


	public void setHeading_index(float heading_index) {
		this.heading_index = heading_index;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}
}
