package net.dalmedex.icecore.memory;

import java.util.LinkedList;
import java.util.Map;

/**
 * This class tracks caches in use by ICE.
 *
 * ICE uses a variety of Map implementations to track objects throughout ICE, including
 *  Map (Generally HashMap or TreeMap or Properties), LinkedHashMap, and WeakHashMap.
 * These maps can be registered with the CacheRegistry so that memory clean up, reporting,
 *  and investigation all become simpler.
 */
public class CacheRegistry {
    /**
     * Guarded by its own monitor. Registering the same map twice stores it twice.
     */
    private static LinkedList<Map<?, ?>> maps = new LinkedList<Map<?, ?>>();

    /**
     * Registers a map that represents a cache that will exist for the life of the application.
     *  Create the map before calling this method. The registry expects you under no circumstances to destroy the map
     *  or to attempt to remove the map from the registry.
     */
    public static void registerCache(Map<?, ?> map) {
	synchronized (maps) {
	    maps.add(map);
	}
    }

    /**
     * Removes all registered caches from the registry.
     */
    public static void clearRegisteredCaches() {
	// Only the registry's references are dropped; the maps keep their contents.
	synchronized (maps) {
	    // Rarely, even with a Map registered, some other fields in ICE may keep a hard link to the Map,
	    //  so we don't want to simply call clear() on all the maps or they won't be freed as quickly,
	    //  if they are still in scope.
	    maps.clear();
	}
    }
}
