package net.dalmedex.icecore.plugin.classloader;

/**
 * BridgeableClassLoader allows ClassLoaders to be associated with each other so that class resolution can go through bridging ClassLoaders.
 */
public interface BridgeableClassLoader {
	public Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException, NoClassDefFoundError;
	/**
	 * True while a loadClass call on this loader has not yet returned.
	 */
	public boolean isLoading();
	public String getName();
}
