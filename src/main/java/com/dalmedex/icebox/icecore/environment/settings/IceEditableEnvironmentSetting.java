package com.dalmedex.icebox.icecore.environment.settings;

import java.util.List;

/**
 *   Any modifiable environment setting takes in the base types, or a list of settings.  
 *   
 *   This setting should not include a reference to the parent environment, the parent environment
 *    should never be modified from a setting.
 *
 */
public interface IceEditableEnvironmentSetting extends IceEnvironmentSetting
{
	/**
	 * Implementations convert the given value to their own type and may throw when they cannot.
	 */
	void setBoolean(boolean value);
	void setInteger(int value);
	void setString(String value);
	void setObject(Object value);
	void setList(List<IceEnvironmentSetting> value);
}
