package com.dalmedex.icebox.icecore.environment.settings;

/**
 * Returns a protection response indicating the acceptance of the function.  
 */
public interface IceEnvironmentSettingProtection
{
	/**
	 * defaultChecker reports whether the setting is still at its default; implementations may
	 * ignore it.
	 */
	IceEnvironmentSettingProtectionCallResult check(IceEnvironmentIsDefault defaultChecker);
}
