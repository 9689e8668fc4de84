/*
 * Holds one application name with the minimum version it needs and whether that dependency is
 * mandatory; all three values are set only in the constructor and then just read.
 */
package net.dalmedex.icecore.versioncontrol;

import net.dalmedex.installer.common.Version;

public class ApplicationVersionDependency
{

	private String name;
	private Version minimumVersion;
	private boolean required = false;
	
	public ApplicationVersionDependency(String name, Version minimumVersion, boolean required)
	{
		this.name = name;
		this.minimumVersion = minimumVersion;
		this.required = required;
	}

	public String getName()
	{
		return name;
	}

	public Version getMinimumVersion()
	{
		return minimumVersion;
	}

	public boolean isRequired()
	{
		return required;
	}

}
