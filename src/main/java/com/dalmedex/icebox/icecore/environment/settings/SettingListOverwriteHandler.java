/*
 * Replaces a setting list outright: the result is a fresh ArrayList of the new settings, and the
 * old list is ignored.
 */
package com.dalmedex.icebox.icecore.environment.settings;

import java.util.ArrayList;
import java.util.List;

public class SettingListOverwriteHandler implements IceEnvironmentSettingListHandler {

	@Override
	public List<IceEnvironmentSetting> setList( List<IceEnvironmentSetting> old, List<IceEnvironmentSetting> set ) {
		return new ArrayList<IceEnvironmentSetting>( set );
	}

}
