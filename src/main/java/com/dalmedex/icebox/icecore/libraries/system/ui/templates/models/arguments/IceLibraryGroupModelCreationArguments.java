/*
 * Empty base type for the arguments passed when creating a group model.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.arguments;

public class IceLibraryGroupModelCreationArguments
{

	public IceLibraryGroupModelCreationArguments()
	{

	}
}
