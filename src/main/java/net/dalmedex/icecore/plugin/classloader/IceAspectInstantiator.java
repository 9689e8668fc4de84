/*
 * Resolves a class name through PluginManager's IceClassInstantiator and narrows it to an
 * IceAspect subtype. A class that exists but is not assignable is reported as
 * ClassNotFoundException.
 */
package net.dalmedex.icecore.plugin.classloader;

import com.dalmedex.icebox.icecore.aspects.IceAspect;

import net.dalmedex.icecore.plugin.PluginManager;

/**
 * Loads classes that must be compatible with IceAspect.
 */
public class IceAspectInstantiator {
	@SuppressWarnings("unchecked")
	public Class<? extends IceAspect> forName(String className) throws ClassNotFoundException {
		Class<?> clazz = PluginManager.getIceClassInstantiator().forName(className);

		if (clazz != null && !(IceAspect.class.isAssignableFrom(clazz))) {
			throw new ClassNotFoundException(String.format("%s was found, but it was not compatible", className));
		}
		// The unchecked cast rests on the assignability check above.
		return (Class<? extends IceAspect>) clazz;	}
}
