package net.dalmedex.icebox.dataimport.finishmapper.sifLinker.datamodels.databeans;

/**
 * Represents linked catalog type in a different catalog. This class is a
 * data bean class.
 */
public class LinkedType {
	private final String catalogCode;
	private final String typeName;

	/**
	 * Constructor.
	 *
	 * @param catalogCode
	 *            Catalog Code of the linked type.
	 * @param typeName
	 *            Type Name of the linked type.
	 */
	public LinkedType(final String catalogCode, final String typeName) {
		// Blank or whitespace-only values are rejected, but accepted values are stored untrimmed.
		if (catalogCode == null || catalogCode.trim().isEmpty()) {
			throw new IllegalArgumentException(
					"The catalogCode parameter cannot be null or empty string!");
		}

		if (typeName == null || typeName.trim().isEmpty()) {
			throw new IllegalArgumentException(
					"The typeName parameter cannot be null or empty string!");
		}

		this.catalogCode = catalogCode;
		this.typeName = typeName;
	}

	/**
	 * Get the catalog code of the linked type.
	 *
	 * @return String catalog code for the linked type.
	 */
	public String getCatalogCode() {
		return catalogCode;
	}

	/**
	 * Get the type name of the linked type.
	 *
	 * @return String type name for the linked type.
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * There is no equals override, so two LinkedType objects with the same code and name are still
	 * different objects.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();

		sb.append("[Catalog: ");
		sb.append(catalogCode);
		sb.append(", Type: ");
		sb.append(typeName);
		sb.append(']');

		return sb.toString();
	}
}
