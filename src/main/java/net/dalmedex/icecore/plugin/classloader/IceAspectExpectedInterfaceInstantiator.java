/*
 * Resolves a class name through the IceClassInstantiator from PluginManager. It accepts the class
 * only if it is an IceAspect subtype that is also an interface, and turns either mismatch into
 * ClassNotFoundException.
 */
package net.dalmedex.icecore.plugin.classloader;

import com.dalmedex.icebox.icecore.aspects.IceAspect;

import net.dalmedex.icecore.plugin.PluginManager;

/**
 * Loads IceAspect classes that are expected to be interfaces.
 */
public class IceAspectExpectedInterfaceInstantiator {
	@SuppressWarnings("unchecked")
	public Class<? extends IceAspect> forName(String className) throws ClassNotFoundException {
		Class<?> clazz = PluginManager.getIceClassInstantiator().forName(className);

		// Both checks skip a null lookup result, so null would be returned unchanged.
		if(clazz != null && !IceAspect.class.isAssignableFrom(clazz))
			throw new ClassNotFoundException(String.format("%s was found, but it was not compatible", className));
		Class<? extends IceAspect> result = (Class<? extends IceAspect>) clazz;

		if(result != null && !result.isInterface())
			throw new ClassNotFoundException(String.format("%s was found, but it was not an interface", className));
		return result;
	}
}
