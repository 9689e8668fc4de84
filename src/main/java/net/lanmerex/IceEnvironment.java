package net.lanmerex;

import com.dalmedex.icebox.icecore.environment.Environment;

import java.util.Map;
import java.util.Set;

/**
 * A general Environment class to access important settings and information on the environment.
 */
public class IceEnvironment {

	private static Environment environmentCapsule;

	/**
	 * A protected method that allows for setting the underlying central store.
	 * @param environmentCapsule - the central store containing the settings and information.
	 */
	protected static void setInstance(Environment environmentCapsule) {
		IceEnvironment.environmentCapsule = environmentCapsule;
	}

	public static Set<String> getNameSpaces() {
		return environmentCapsule.getNameSpaces();
	}

	public static Object getSetting(String namespace, String label){
		return environmentCapsule.getSetting(namespace,label);
	}

	public static <T> T getSetting(String namespace, String label, Class<T> type) {
		return environmentCapsule.getSetting(namespace, label, type);
	}

	public static Object findSetting(String namespace, String label) {
		return environmentCapsule.findSetting(namespace, label);
	}

	public static <T> T findSetting(String namespace, String label, Class<T> type) {
		return environmentCapsule.findSetting(namespace, label, type);
	}

	public static Map<String,Object> findSettings(String namespace) {
		return environmentCapsule.findSettings(namespace);
	}

	public static <T> Map<String,T> findSettings(String namespace, Class<T> type) {
		return environmentCapsule.findSettings(namespace, type);
	}

	public static Map<String, Map<String,String>> debugSettings() {
		return environmentCapsule.debugSettings();
	}
}
