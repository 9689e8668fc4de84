package net.lanmerex.icebox.com;

/**
 * An entry of a combo box: a key (such as an option or attribute id) shown by its description.
 * Without a description the key itself is shown.
 */
public class ComboBoxItem {

	private final String key;
	private final String description;

	public ComboBoxItem(String key) {
		this(key, null);
	}

	public ComboBoxItem(String key, String description) {
		this.key = key;
		this.description = description;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return (description != null) ? description : String.valueOf(key);
	}
}
