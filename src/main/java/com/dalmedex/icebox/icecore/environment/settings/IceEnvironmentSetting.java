/*
 * Read interface for every setting, with conversions to boolean, int, String, Object and a list of
 * settings, plus static createDefault factories that wrap a plain value.
 */
package com.dalmedex.icebox.icecore.environment.settings;

import java.util.List;

/**
 * Immutable setting which can return itself.
 *
 * Environment settings can be of any kind, so the basic interface is set to allow a simple
 *  generic structure.
 */
public interface IceEnvironmentSetting
{
	boolean getBoolean();
	
	int getInteger();

	String getString();
	
	Object getObject();
	
	List<IceEnvironmentSetting> getList();
	
	/**
	 * Each createDefault wraps the value in a DefinedEnvironmentSetting that is always ready, has
	 * no list handler and uses RefuseOverrideEnvironmentSettingProtection. Passing isOverride true
	 * starts isDefault as false, so the protection returns ERROR and every setter throws
	 * ProtectedIceEnvironmentSettingException; for example, setBoolean(false) on
	 * createDefault(true) throws.
	 */
	static IceEnvironmentSetting createDefault(boolean defaultValue)
	{
		BooleanEnvironmentSetting simpleSetting = new BooleanEnvironmentSetting(defaultValue);
		
		return new DefinedEnvironmentSetting(simpleSetting,
				AlwaysReadyEnvironmentReadiness.getInstance(),
				RefuseOverrideEnvironmentSettingProtection.getInstance(), null, true);
	}
	
	static IceEnvironmentSetting createDefault(String defaultValue)
	{
		StringEnvironmentSetting simpleSetting = new StringEnvironmentSetting(defaultValue);
		
		return new DefinedEnvironmentSetting(simpleSetting,
				AlwaysReadyEnvironmentReadiness.getInstance(),
				RefuseOverrideEnvironmentSettingProtection.getInstance(), null, true);
	}
	
	static IceEnvironmentSetting createDefault(int defaultValue)
	{
		IntegerEnvironmentSetting simpleSetting = new IntegerEnvironmentSetting(defaultValue);

		return new DefinedEnvironmentSetting(simpleSetting,
				AlwaysReadyEnvironmentReadiness.getInstance(),
				RefuseOverrideEnvironmentSettingProtection.getInstance(), null, true);
	}
}
