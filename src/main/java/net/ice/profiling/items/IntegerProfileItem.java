package net.ice.profiling.items;

/**
 * Adds up the whole numbers added to it (a total, such as a render time or the number of scenes
 * over all animations).
 */
public class IntegerProfileItem extends ProfileItem {

	private long total = 0;
	private boolean set = false;

	public IntegerProfileItem(String name) {
		super(name);
	}

	@Override
	public void add(Object value) {
		if (!(value instanceof Number)) {
			throw wrongValue(this, value);
		}
		total += ((Number) value).longValue();
		set = true;
	}

	@Override
	public boolean isSet() {
		return set;
	}

	@Override
	public void reset() {
		total = 0;
		set = false;
	}

	@Override
	public String getValueAsString() {
		return set ? Long.toString(total) : "";
	}

	@Override
	public void setValueFromString(String value) {
		if (value == null || value.isEmpty()) {
			reset();
		} else {
			total = Long.parseLong(value.trim());
			set = true;
		}
	}
}
