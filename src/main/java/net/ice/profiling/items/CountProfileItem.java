package net.ice.profiling.items;

/**
 * Keeps a running count: each value added (for example 1 or -1) moves the count up or down. The
 * count does not go below zero.
 */
public class CountProfileItem extends ProfileItem {

	private long count = 0;
	private boolean set = false;

	public CountProfileItem(String name) {
		super(name);
	}

	@Override
	public void add(Object value) {
		if (!(value instanceof Number)) {
			throw wrongValue(this, value);
		}
		count = Math.max(0, count + ((Number) value).longValue());
		set = true;
	}

	@Override
	public boolean isSet() {
		return set;
	}

	@Override
	public void reset() {
		count = 0;
		set = false;
	}

	@Override
	public String getValueAsString() {
		return set ? Long.toString(count) : "";
	}

	@Override
	public void setValueFromString(String value) {
		if (value == null || value.isEmpty()) {
			reset();
		} else {
			count = Math.max(0, Long.parseLong(value.trim()));
			set = true;
		}
	}
}
