/*
 * Represents an option in the imported tree, accepts only Type children, and writes SQL insert
 * statements for itself and its child types into an SQLContainer. getQueries first adds a row to
 * options. It then adds attribute rows keyed by the option id: the max-quantity link, top-level
 * flags, weight, named attributes and dates. Finally it adds one required_types row per child and
 * asks that child for its own queries. Values become single-quoted SQL literals after any single
 * quote is doubled.
 */
package net.lanmerex.icelib.dataimport;

public class Option extends TreeItem implements SIFImportable {


	public Option(String description, TreeItem parent, int type, String validId) {
		super(description, parent, type, validId);
	}

	/**
	 * Non-Type children are dropped with a message on standard output rather than an exception, so
	 * callers see no failure.
	 */
	public void addChild(TreeItem child) {
		if(child instanceof Type) {
			super.addChild(child);
		}
		else {
			System.out.println("ERROR [Option:addChild] Child must be A TYPE."+child);
		}

	}

	public String getItemType() {
		return "OPTION";
	}

	/**
	 * flexibleTypeSubType drives the top-level branches, while maxQuantityOptionId is used only
	 * for options that are neither root nor top level.
	 */
	public void getQueries(SQLContainer extensionContainer, String flexibleTypeSubType, String flexibleTypeSuperType, String maxQuantityOptionId, String typeDescription) {
		extensionContainer.addQuery("options", "INSERT INTO options VALUES ('"+escapeLiteral(this.getId())+"', '"+escapeLiteral(this.getDescription())+"');");

		if(!this.isRoot && !this.isTopLevelOption) {
			extensionContainer.addQuery("attributes", "INSERT INTO attributes VALUES ('"+escapeLiteral(maxQuantityOptionId)+"', '"+escapeLiteral(this.getId())+"', 'null_option', '"+escapeLiteral(this.getValidId())+"');");
		}

		if(flexibleTypeSubType != null && this.isTopLevelOption) {
			extensionContainer.addQuery("attributes", "INSERT INTO attributes VALUES ('QuoteExplodeStop', '"+escapeLiteral(this.getId())+"', 'null_option', 'true');");

			// Spaces become underscores in the description later handed to each child Type, e.g.
			// "Work Surface" becomes "Work_Surface".
			typeDescription = typeDescription.replace(' ', '_');
			for (String key: this.getAttributes().keySet()){
	            extensionContainer.addQuery("attributes","INSERT INTO attributes VALUES ('"+escapeLiteral(getAttributeId(key))+"', '"+escapeLiteral(this.getId())+"', 'null_option', '"+escapeLiteral(this.getAttributes().get(key))+"');");
	        }
		}

		if(this.isTopLevelOption && flexibleTypeSubType != null && flexibleTypeSubType.equalsIgnoreCase("NULL")) {
			String fakeType = "FAKE_TYPE";
		}

		/* Weight */
		if(this.getWeight() != null) {
			extensionContainer.addQuery("attributes", "INSERT INTO attributes VALUES ('Weight', '"+escapeLiteral(this.getId())+"', 'null_option', '"+escapeLiteral(this.getWeight())+"');");
		}


		for (String key: this.getAttributes().keySet()){
        	extensionContainer.addQuery("attributes","INSERT INTO attributes VALUES ('"+escapeLiteral(getAttributeId(key))+"', '"+escapeLiteral(this.getId())+"', 'null_option', '"+escapeLiteral(this.getAttributes().get(key))+"');");
        }

		if(this.getStartDate() != null) {
			extensionContainer.addQuery("attributes", "INSERT INTO attributes VALUES ('Start_Date', '"+ escapeLiteral(this.getId())+"', 'null_option', '"+escapeLiteral(this.getStartDate())+"');");
		}
		if(this.getEndDate() != null) {
			extensionContainer.addQuery("attributes", "INSERT INTO attributes VALUES ('End_Date', '"+ escapeLiteral(this.getId())+"', 'null_option', '"+escapeLiteral(this.getEndDate())+"');");
		}
		if(this.getStartShipDate() != null) {
			extensionContainer.addQuery("attributes", "INSERT INTO attributes VALUES ('Start_Ship_Date', '"+ escapeLiteral(this.getId())+"', 'null_option', '"+escapeLiteral(this.getStartShipDate())+"');");
		}

		// The cast relies on addChild admitting only Type children; each child is required with a
		// minimum and maximum count of 1.
		for(int i = 0; i < getChildCount() ; i++) {
			extensionContainer.addQuery("required_types","INSERT INTO required_types (lw_type_id, option_id, min_count, max_count) VALUES ('"+escapeLiteral(this.getChildAt(i).getId())+"', '"+escapeLiteral(this.getId())+"', 1, 1);");
				((Type)getChildAt(i)).getQueries(extensionContainer, typeDescription, flexibleTypeSuperType);
		}
	}
	/**
	 * Doubles single quotes, so it's becomes it''s; a null value becomes the text null through
	 * String.valueOf.
	 */
	private static String escapeLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * A numbered key loses its last character before the SIFWorker name table is consulted; a
	 * missing or "null" entry falls back to that shortened key.
	 */
	private String getAttributeId(String key) {
		if(FileReaderSIF.isNumberedKey(key)) {
			key = key.substring(0, key.length()-1);

		}
		String toReturn = SIFWorker.getAttributeNames().get(key);
		if(toReturn == null || toReturn.equalsIgnoreCase("null")) {
			toReturn = key;
		}

		return toReturn;

	}
}
