package net.ice.profiling.items;

/**
 * One named value that is profiled during a session. Subclasses decide what adding a value does
 * (set, count, sum, collect). An item that is not resetable keeps its value through a reset of
 * the profile; a summarizable item is listed in the profile's summary.
 */
public abstract class ProfileItem {

	private final String name;
	private boolean resetable = true;
	private boolean summarizable = false;

	protected ProfileItem(String name) {
		if (name == null) {
			throw new IllegalArgumentException("A profile item needs a name.");
		}
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isResetable() {
		return resetable;
	}

	/**
	 * @return this item, so that the call can be chained onto the constructor
	 */
	public ProfileItem setResetable(boolean resetable) {
		this.resetable = resetable;
		return this;
	}

	public boolean isSummarizable() {
		return summarizable;
	}

	/**
	 * @return this item, so that the call can be chained onto the constructor
	 */
	public ProfileItem setSummarizable(boolean summarizable) {
		this.summarizable = summarizable;
		return this;
	}

	/**
	 * Adds a value to this item.
	 *
	 * @throws IllegalArgumentException when the value is not of the kind this item keeps
	 */
	public abstract void add(Object value);

	/**
	 * @return true once a value has been added since the last reset
	 */
	public abstract boolean isSet();

	/**
	 * Forgets the value.
	 */
	public abstract void reset();

	/**
	 * @return the value as text, or an empty string when nothing is set
	 */
	public abstract String getValueAsString();

	/**
	 * Sets the value from text written by {@link #getValueAsString()}.
	 */
	public abstract void setValueFromString(String value);

	protected static IllegalArgumentException wrongValue(ProfileItem item, Object value) {
		return new IllegalArgumentException("Profile item '" + item.getName() + "' can not take the value " + value
				+ (value == null ? "" : " (" + value.getClass().getName() + ")"));
	}
}
