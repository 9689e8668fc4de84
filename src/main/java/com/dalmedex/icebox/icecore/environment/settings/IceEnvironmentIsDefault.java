package com.dalmedex.icebox.icecore.environment.settings;

/**
 * Efficiency call back / defer method  
 */
@FunctionalInterface
public interface IceEnvironmentIsDefault
{
	/**
	 * Read only if the protection asks for it.
	 */
	boolean isDefault();
}
