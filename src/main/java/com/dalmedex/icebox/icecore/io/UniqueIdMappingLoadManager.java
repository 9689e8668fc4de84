package com.dalmedex.icebox.icecore.io;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.HashMap;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.memory.CacheRegistry;

/**
 * Class to manage loading of map entities. It will map entities by a unique ID
 * and will store them so that the same entity can be used across file parsing
 */
public class UniqueIdMappingLoadManager {

	/**
	 * Managers for all of the Solutions currently handled, keyed by the
	 * solution's hash code.
	 */
	private static HashMap<Integer, UniqueIdMappingLoadManager> loadManagers = new HashMap<>();

	static {
		// The manager map is handed to the cache registry at class load, before any manager
		// exists.
		CacheRegistry.registerCache(loadManagers);
	}

	/**
	 * Collection of all unique IDs linked to an entity.
	 */
	private HashMap<Long, IceEntity> references;

	public UniqueIdMappingLoadManager() {
		references = new HashMap<>(100);
	}

	/**
	 * Get the UniqueIdMappingLoadManager for the provided solution. If none
	 * exists, it will be created.
	 *
	 * @param solution
	 * @return
	 */
	private static UniqueIdMappingLoadManager getManager(Solution solution) {
		// Managers are keyed by the solution's hashCode, so solutions with equal hash codes share
		// one manager. Every lookup creates a manager on demand, including lookups from
		// getReference.
		UniqueIdMappingLoadManager temp = loadManagers.get(solution.hashCode());
		if (temp == null) {
			temp = new UniqueIdMappingLoadManager();
			UniqueIdMappingLoadManager.loadManagers.put(solution.hashCode(), temp);
		}

		return temp;
	}

	/**
	 * Add a reference link between an IceEntity and its unique ID.
	 *
	 * @param solution
	 * @param entity
	 * @param entityUniqueId
	 */
	public static void addReference(Solution solution, IceEntity entity, long entityUniqueId) {
		UniqueIdMappingLoadManager manager = UniqueIdMappingLoadManager.getManager(solution);
		// A second entity with the same ID replaces the first.
		manager.references.put(entityUniqueId, entity);
	}

	/**
	 * Get a registered entity based on a solution and entity unique ID.
	 *
	 * @param solution
	 * @param entityUniqueId
	 * @return
	 */
	public static IceEntity getReference(Solution solution, long entityUniqueId) {
		UniqueIdMappingLoadManager manager = UniqueIdMappingLoadManager.getManager(solution);
		// Returns null when the ID was never added for this solution.
		return manager.references.get(entityUniqueId);
	}

	/**
	 * Clear all references associated with the provided solution.
	 *
	 * @param solution
	 */
	public static void clearReferences(Solution solution) {
		// Goes through getManager, so clearing an unknown solution creates a manager and then
		// removes it.
		UniqueIdMappingLoadManager manager = UniqueIdMappingLoadManager.getManager(solution);
		manager.references.clear();
		UniqueIdMappingLoadManager.loadManagers.remove(solution.hashCode());
	}
}
