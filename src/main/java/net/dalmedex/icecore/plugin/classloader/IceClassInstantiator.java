package net.dalmedex.icecore.plugin.classloader;

import java.util.HashMap;

import net.dalmedex.icecore.plugin.PluginManager;

/**
 * Loads ICE classes through the PluginManager's ClassLoader.
 */
public class IceClassInstantiator {
	private static HashMap<String,Class<?>> classNameMap = null;

	public Class<?> forName(String className) throws ClassNotFoundException {
		// Outside a beginLoad/endLoad window every call goes to the class loader. Passing false
		// means static initializers are not run by this lookup.
		if(classNameMap == null)
			return Class.forName(className, false, PluginManager.getInstance().getClassLoader());

		Class<?> clazz = classNameMap.get(className);
		// Class.forName throws rather than returning null, so a failed name is never cached and is
		// looked up again on the next call.
		if(clazz == null){
			clazz = Class.forName(className, false, PluginManager.getInstance().getClassLoader() );;
			classNameMap.put(className, clazz);
		}
		return clazz;
	}

	/*
	 * Between beginLoad and endLoad, loaded classes are cached by name.
	 */
	public static void beginLoad(){
		// Replaces any existing map, dropping classes cached earlier.
		classNameMap = new HashMap<String,Class<?>>();
	}

	public static void endLoad(){
		classNameMap = null;
	}
}
