/*
 * Protection that accepts a write only while the setting still reports itself as default, and
 * otherwise returns an ERROR result with "Cannot override setting.". One instance is shared
 * through getInstance.
 */
package com.dalmedex.icebox.icecore.environment.settings;

/**
 * This protection will refuse overrides of default settings
 */
public class RefuseOverrideEnvironmentSettingProtection
	implements IceEnvironmentSettingProtection
{
	private static final IceEnvironmentSettingProtectionCallResult VALID_RESULT =
			new EnvironmentSettingProtectionCallResult(); 
	private static final IceEnvironmentSettingProtectionCallResult REFUSE_RESULT =
			new EnvironmentSettingProtectionCallResult("Cannot override setting.");

	private static final IceEnvironmentSettingProtection INSTANCE =
			new RefuseOverrideEnvironmentSettingProtection();
	
	@Override
	public IceEnvironmentSettingProtectionCallResult check(IceEnvironmentIsDefault defaultChecker)
	{
		// In DefinedEnvironmentSetting the first accepted write clears isDefault, so a setting
		// that starts as default accepts one write and then throws on every later one.
		if(!defaultChecker.isDefault())
			return REFUSE_RESULT;
		return VALID_RESULT;
	}
	
	public static IceEnvironmentSettingProtection getInstance()
	{
		return INSTANCE;
	}

}
