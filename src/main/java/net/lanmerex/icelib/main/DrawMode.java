/*
 * Maps XML attribute strings to draw modes. Each mode also names a CAD draw mode that is resolved
 * back to a constant through the same lookup.
 */
package net.lanmerex.icelib.main;

public enum DrawMode {
	//These are the modes that correspond to XML attribute values
	DRAW("Draw", "Draw"), 
	STAMP("Stamp", "Stamp"), 
	/**
	 * Both this mode and CUSTOM_CATALOG_ITEM have the CAD mode "None", so getCadDrawMode maps them
	 * to NONE.
	 */
	NON_VISIBLE("NonVisible", "None"),
	CUSTOM_CATALOG_ITEM("CustomCatalogItem", "None"),
	
	//Constant definition
	NONE("None", "None");
	
	private String xmlName;	
	private String cadDrawMode;
	
	private DrawMode(String xmlName, String cadDrawMode) {
		this.xmlName = xmlName;
		this.cadDrawMode = cadDrawMode;
	}
	
	public String getXMLName() {
		return xmlName;
	}
	
	public DrawMode getCadDrawMode() {
		return getDrawMode(cadDrawMode);
	}
	
	/**
	 * The match is exact and case-sensitive; null or an unknown name such as "stamp" gives NONE.
	 */
	public static DrawMode getDrawMode(String xmlName) {
		for (DrawMode drawMode : DrawMode.values()) {
			if (drawMode.getXMLName().equals(xmlName))
				return drawMode;
		}		
		
		return DrawMode.NONE;
	}
}
