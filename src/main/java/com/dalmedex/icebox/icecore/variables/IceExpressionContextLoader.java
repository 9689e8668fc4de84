/*
 * Holds one shared registry that merges the maps of registered ContextMapUtility objects into a
 * single lookup from name to object. The constructor seeds it with ExpressionUtilities.
 */
package com.dalmedex.icebox.icecore.variables;

import com.dalmedex.icebox.icecore.variables.execution.ContextMapUtility;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;

public class IceExpressionContextLoader {

	private Map<String, Object> registeredExpressionUtils;
	private static IceExpressionContextLoader utilities = null;
	/**
	 * Set of registered utility objects, deduplicated by their equals; the merged name lookup is
	 * kept separately.
	 */
	private Collection<ContextMapUtility> registeredExpressionUtilityClasses = new HashSet<ContextMapUtility>();

	/**
	 * Ensures the utility, {@link ExpressionUtilities}, is always registered
	 */
	private IceExpressionContextLoader() {
		registeredExpressionUtils = new HashMap<String, Object>();
		registerContextMapUtility(new ExpressionUtilities());
	}

	/**
	 * Creates the instance lazily on the first call; later calls return the same object.
	 */
	public static IceExpressionContextLoader instance() {
		if (utilities == null) {
			utilities = new IceExpressionContextLoader();
		}
		return utilities;
	}

	public void registerContextMapUtility(ContextMapUtility utility) {
		registeredExpressionUtilityClasses.add(utility);
		// Entries are copied into the shared map, so a key already present, such as TAB, takes the
		// value from the utility registered later.
		for (Entry<String, Object> entry : utility.getMap().entrySet()) {
			registeredExpressionUtils.put(entry.getKey(), entry.getValue());
		}
	}

	public Object getUtility(String varName) {
		return registeredExpressionUtils.get(varName);
	}

	public Collection<ContextMapUtility> getRegisteredContextUtils() {
		// Returns the live set itself, not a copy.
		return registeredExpressionUtilityClasses;
	}

}
