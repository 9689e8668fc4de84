/*
 * Protection that accepts every write: check ignores the default checker and returns one shared
 * ACCEPT result, so a DefinedEnvironmentSetting using it can be changed any number of times.
 * getInstance hands out one shared instance.
 */
package com.dalmedex.icebox.icecore.environment.settings;

/**
 *  This protection will allow overrides of default settings
 */
public class AllowOverrideEnvironmentSettingProtection implements IceEnvironmentSettingProtection
{

	private static final IceEnvironmentSettingProtectionCallResult ACCEPT_RESULT =
			new EnvironmentSettingProtectionCallResult();
	private static final IceEnvironmentSettingProtection INSTANCE =
			new AllowOverrideEnvironmentSettingProtection();
	
	@Override
	public IceEnvironmentSettingProtectionCallResult check(IceEnvironmentIsDefault defaultChecker)
	{
		return ACCEPT_RESULT;
	}
	
	public static IceEnvironmentSettingProtection getInstance()
	{
		return INSTANCE;
	}

}
