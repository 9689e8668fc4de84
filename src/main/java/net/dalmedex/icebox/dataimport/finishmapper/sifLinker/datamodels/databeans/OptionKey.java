package net.dalmedex.icebox.dataimport.finishmapper.sifLinker.datamodels.databeans;

/**
 * Represents a unique key for an option in a linked catalog. This class is a
 * data bean class.
 */
public class OptionKey {
	private final String partName;
	private final String typeName;
	private final String optionName;

	/**
	 * Constructor.
	 *
	 * @param partName
	 *            SKU of the part.
	 * @param typeName
	 *            Type name of the type.
	 * @param optionName
	 *            Name of the option.
	 */
	public OptionKey(final String partName, final String typeName,
			final String optionName) {
		// The option name is required. Whitespace-only names are rejected, but names are kept
		// untrimmed, so "A" and " A" are different keys.
		if (optionName == null || optionName.trim().isEmpty()) {
			throw new IllegalArgumentException(
					"The optionName parameter cannot be null or empty string!");
		}

		// A null part or type becomes "", so equals and hashCode never see null. A null value and
		// an empty string therefore give equal keys.
		if (partName != null) {
			this.partName = partName;
		}
		else {
			this.partName = "";
		}

		if (typeName != null) {
			this.typeName = typeName;
		}
		else {
			this.typeName = "";
		}

		this.optionName = optionName;
	}

	/**
	 * Get the SKU of the part of the option
	 *
	 * @return String SKU of the part.
	 */
	public String getPartName() {
		return partName;
	}

	/**
	 * Get the name of the type of the option.
	 *
	 * @return String name of the type.
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * Get the name of the option.
	 *
	 * @return String name of the option.
	 */
	public String getOptionName() {
		return optionName;
	}

	@Override
	public boolean equals(final Object o) {
		boolean result = false;

		if (o instanceof OptionKey) {
			final OptionKey key = (OptionKey)o;
			result = optionName.equals(key.optionName) &&
					typeName.equals(key.typeName) &&
					partName.equals(key.partName);
		}

		return result;
	}

	@Override
	public int hashCode() {
		int code;

		code = 17;
		// This uses the same three fields as equals, so equal keys always hash alike, as
		// hash-based collections require.
		code = 31 * code + optionName.hashCode();
		code = 31 * code + typeName.hashCode();
		code = 31 * code + partName.hashCode();

		return code;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();

		sb.append("[SKU: ");
		sb.append(partName);
		sb.append(", Type: ");
		sb.append(typeName);
		sb.append(", Option: ");
		sb.append(optionName);
		sb.append(']');

		return sb.toString();
	}
}
