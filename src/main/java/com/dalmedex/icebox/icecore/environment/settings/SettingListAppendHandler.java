package com.dalmedex.icebox.icecore.environment.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Default / basic list handler appends the new settings to the list.
 */
public class SettingListAppendHandler implements IceEnvironmentSettingListHandler
{
	
	@Override
	public List<IceEnvironmentSetting> setList(List<IceEnvironmentSetting> existingSettingList,
			List<IceEnvironmentSetting> newSettings)
	{
		// Copies first so the existing list is not modified; e.g. [a] plus [b, c] gives [a, b, c].
		List<IceEnvironmentSetting> returnList = new ArrayList<>(existingSettingList);
		returnList.addAll(newSettings);
		return returnList;
	}
}
