package net.ice.profiling.items;

import java.util.Map;
import java.util.TreeMap;

/**
 * Collects key/value entries; each map added is merged in, a key added again takes the new value.
 * As text the entries are written "key=value" in key order, separated by ';'.
 */
public class MapProfileItem extends ProfileItem {

	private final Map<String, String> entries = new TreeMap<String, String>();

	public MapProfileItem(String name) {
		super(name);
	}

	@Override
	public void add(Object value) {
		if (!(value instanceof Map)) {
			throw wrongValue(this, value);
		}
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
			entries.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
	}

	@Override
	public boolean isSet() {
		return !entries.isEmpty();
	}

	@Override
	public void reset() {
		entries.clear();
	}

	@Override
	public String getValueAsString() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : entries.entrySet()) {
			if (text.length() > 0) {
				text.append(';');
			}
			text.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return text.toString();
	}

	@Override
	public void setValueFromString(String value) {
		entries.clear();
		if (value == null || value.isEmpty()) {
			return;
		}
		for (String pair : value.split(";")) {
			int split = pair.indexOf('=');
			if (split > 0) {
				entries.put(pair.substring(0, split), pair.substring(split + 1));
			}
		}
	}
}
