/*
 * Schedule row that stores string values under column keys.
 */
package net.dalmedex.icecore.basemodule.interfaces.schedules;

public interface IRow
{
	String get(String key);

	void put(String key, String value);
}
