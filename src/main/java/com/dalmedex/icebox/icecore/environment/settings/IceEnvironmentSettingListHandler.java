package com.dalmedex.icebox.icecore.environment.settings;

import java.util.List;

/**
 * Returns the list of settings required by the setList call
 */
public interface IceEnvironmentSettingListHandler
{

	/**
	 * Returns the list to store; the handler decides whether to merge with the existing list or
	 * replace it.
	 */
	List<IceEnvironmentSetting> setList(List<IceEnvironmentSetting> existingSettingList,
			List<IceEnvironmentSetting> newSettings);

	
}
