/*
 * Schedule column made of a title and a horizontal x position.
 */
package net.dalmedex.icecore.basemodule.interfaces.schedules;

public interface IColumn
{
	String getColumnTitle();

	void setColumnTitle(String columnTitle);
	
	float getXPosition();

	void setXPosition(float xPosition);
}
