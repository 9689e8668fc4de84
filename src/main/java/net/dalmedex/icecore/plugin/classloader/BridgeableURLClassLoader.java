package net.dalmedex.icecore.plugin.classloader;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * URLClassLoader that has a name and reports whether it is currently loading a class.
 */
public class BridgeableURLClassLoader extends URLClassLoader implements BridgeableClassLoader {

	/**
	 * When the {@code loading} flag is true, the ClassLoader is loading a class.
	 */
    private boolean loading = false;

	/**
	 * Name of this ClassLoader.
	 */
	private String name = "";

	/**
	 * The name is only reported by getName; it plays no part in class lookup.
	 */
	public BridgeableURLClassLoader(URL[] urls, ClassLoader parent, String name){
		super(urls, parent);
		this.name = name;
	}

	/**
	 * Sets the loading flag for the duration of the call; the finally block restores its previous
	 * value even when the load throws.
	 */
	@Override
	public Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException, NoClassDefFoundError {
		boolean wasLoading = loading;
		try{
			loading = true;
			return super.loadClass(className, resolve);
		}finally{
		    loading = wasLoading;
		}
	}

    @Override
    public boolean isLoading(){
    	return loading;
	}

	@Override
	public String getName() {
		return this.name;
	}
}
