package com.dalmedex.icebox.icecore.libraries.system.aspects;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryEditorConfiguration;

/**
 * A library aspect that exposes a method to provide configuration for the library item editors.
 */
public interface IceLibraryEditorConfigurationProviderAspect extends IceAspect {

	/**
	 * Compiles the configuration for the editors used by this library.
	 */
	IceLibraryEditorConfiguration getEditorConfiguration();
}
