package com.dalmedex.icefileversioncontrol.messaging;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.lanmerex.IceApp;

/**
 * Which types, options and lightweight types are left out when the applications a file depends on
 * are worked out. The ids are read from the main settings as comma-separated lists under
 * "versioncontrol.filter.types", "versioncontrol.filter.options" and
 * "versioncontrol.filter.lwtypes"; by default nothing is left out.
 */
public class ICEFileVersionControlRules {
	private final Set<String> types;
	private final Set<String> options;
	private final Set<String> lwtypes;

	public ICEFileVersionControlRules() {
		types = readIds("versioncontrol.filter.types");
		options = readIds("versioncontrol.filter.options");
		lwtypes = readIds("versioncontrol.filter.lwtypes");
	}

	public boolean typeFiltered(String typeId) {
		return types.contains(typeId);
	}

	public boolean optionFiltered(String optionId) {
		return options.contains(optionId);
	}

	public boolean lwtypeFiltered(String lwtypeId) {
		return lwtypes.contains(lwtypeId);
	}

	private static Set<String> readIds(String key) {
		String value;
		try {
			value = IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE, key, "");
		} catch (RuntimeException e) {
			value = "";
		}
		if (value == null || value.trim().isEmpty()) {
			return Collections.emptySet();
		}
		Set<String> ids = new HashSet<String>();
		for (String id : Arrays.asList(value.split(","))) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}
}
