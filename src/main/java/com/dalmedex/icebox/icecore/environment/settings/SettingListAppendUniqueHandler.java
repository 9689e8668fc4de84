/*
 * Merges setting lists: copies the old list, then appends each new setting whose getObject value
 * equals none already present, keeping old entries first and new ones in their given order.
 */
package com.dalmedex.icebox.icecore.environment.settings;

import java.util.ArrayList;
import java.util.List;

public class SettingListAppendUniqueHandler implements IceEnvironmentSettingListHandler {

	@Override
	public List<IceEnvironmentSetting> setList( List<IceEnvironmentSetting> old, List<IceEnvironmentSetting> set ) {
		List<IceEnvironmentSetting> newList = new ArrayList<IceEnvironmentSetting>( old );

		for( IceEnvironmentSetting envSetting : set ) {
			boolean found = false;
			// Scans newList rather than old, so repeats within set are dropped too; appending [a,
			// a] onto [] gives [a].
			for( IceEnvironmentSetting oldEnvSetting : newList ) {
				if( oldEnvSetting.getObject().equals( envSetting.getObject() ) ) {
					found = true;
					break;
				}
			}
			
			if( !found ) { newList.add( envSetting ); }
		}
		
		return newList;
	}

}
