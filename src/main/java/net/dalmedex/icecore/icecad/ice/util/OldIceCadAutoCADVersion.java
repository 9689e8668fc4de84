/*
 * Enumerates three AutoCAD releases, each pairing a release code with a year string; toString
 * shows only the year, so ACAD_2008 prints as "AutoCAD 2008".
 */
package net.dalmedex.icecore.icecad.ice.util;

public enum OldIceCadAutoCADVersion {

	ACAD_2007("R17.0", "2007"), 
	ACAD_2008("R17.1", "2008"),
	ACAD_2009("R17.2", "2009");
	
	private final String version;
	private final String year;
	
	OldIceCadAutoCADVersion(String version, String year) {
		this.version = version;
		this.year = year;
	}
	
	public String getVersion() {
		return this.version;
	}
	
	public String getYear() {
		return this.year;
	}
	
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("AutoCAD ");
		b.append(getYear());
		return b.toString();
	}
}
