package net.lanmerex.icelib.filehandling;

/**
 * A price catalog listed in a catalog database: its name and its description.
 */
public class PriceCatalog {

	private final String name;
	private final String description;

	public PriceCatalog(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
