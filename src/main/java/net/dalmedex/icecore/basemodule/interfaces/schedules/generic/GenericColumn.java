/*
 * Mutable column holding a title and an x position. Both are set in the constructor and can be
 * changed later through the setters, with no checks on either value.
 */
package net.dalmedex.icecore.basemodule.interfaces.schedules.generic;

import net.dalmedex.icecore.basemodule.interfaces.schedules.IColumn;

public class GenericColumn implements IColumn {

	private String columnName;
	private float xPosition;

	public GenericColumn(String columnName, float xPosition) {
		this.columnName = columnName;
		this.xPosition = xPosition;
	}

	public float getXPosition() {
		return xPosition;
	}

	public String getColumnTitle() {
		return columnName;
	}

	public void setColumnTitle(String columnName) {
		this.columnName = columnName;
	}

	public void setXPosition(float xPosition) {
		this.xPosition = xPosition;
	}
}
