/*
 * Keeps one optional text; null marks it unset, and empty text read back from a plan file also
 * leaves it unset.
 */
package net.ice.profiling.items;

/**
 * Records a piece of text; the last text added wins.
 */
public class StringProfileItem extends ProfileItem {

	private String value = null;

	public StringProfileItem(String name) {
		super(name);
	}

	@Override
	public void add(Object value) {
		if (value == null) {
			throw wrongValue(this, value);
		}
		// Any non-null object is stored through its toString, so a number or date is kept as its
		// text.
		this.value = value.toString();
	}

	@Override
	public boolean isSet() {
		return value != null;
	}

	@Override
	public void reset() {
		value = null;
	}

	@Override
	public String getValueAsString() {
		return (value == null) ? "" : value;
	}

	@Override
	public void setValueFromString(String value) {
		this.value = (value == null || value.isEmpty()) ? null : value;
	}
}
