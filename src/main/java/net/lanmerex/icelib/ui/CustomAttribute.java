package net.lanmerex.icelib.ui;

/**
 * An attribute that a custom item file declares: its name, id, value class, whether it may be
 * changed, its default value and whether it is hidden.
 */
public class CustomAttribute {

	private final String name;
	private final String id;
	private final Class<?> valueClass;
	private final boolean immutable;
	private final Object defaultValue;
	private final boolean hidden;

	public CustomAttribute(String name, String id, Class<?> valueClass, boolean immutable, Object defaultValue, boolean hidden) {
		this.name = name;
		this.id = id;
		this.valueClass = valueClass;
		this.immutable = immutable;
		this.defaultValue = defaultValue;
		this.hidden = hidden;
	}

	public String getId() {
		return id;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}
}
