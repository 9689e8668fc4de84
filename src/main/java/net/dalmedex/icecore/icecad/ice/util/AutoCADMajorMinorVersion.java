/*
 * Maps each AutoCAD release string used in registry paths to its ObjectArxVersion. Constants are
 * listed newest first, from R23.1 down to R18.0.
 */
package net.dalmedex.icecore.icecad.ice.util;

public enum AutoCADMajorMinorVersion {

	R23_1("R23.1", ObjectArxVersion.OBJECT_ARX_2020), 
	R23_0("R23.0", ObjectArxVersion.OBJECT_ARX_2019), 
	R22_0("R22.0", ObjectArxVersion.OBJECT_ARX_2018), 
	R21_0("R21.0", ObjectArxVersion.OBJECT_ARX_2017), 
	R20_1("R20.1", ObjectArxVersion.OBJECT_ARX_2016), 
	R20_0("R20.0", ObjectArxVersion.OBJECT_ARX_2015), 
	R19_1("R19.1", ObjectArxVersion.OBJECT_ARX_2014), 
	R19_0("R19.0", ObjectArxVersion.OBJECT_ARX_2013), 
	R18_2("R18.2", ObjectArxVersion.OBJECT_ARX_2012),
	R18_1("R18.1", ObjectArxVersion.OBJECT_ARX_2011), 
	R18_0("R18.0", ObjectArxVersion.OBJECT_ARX_2010),
	;

	/**
	 * Path segment such as "R23.0" that AcadWinRegUtil places directly under the AutoCAD registry
	 * root.
	 */
	private final String majMinVersion;
	private final ObjectArxVersion objectArxVersion;

	private AutoCADMajorMinorVersion(String majMinVersion, ObjectArxVersion objectArxVersion) {
		this.majMinVersion = majMinVersion;
		this.objectArxVersion = objectArxVersion;
	}

	public String getMajMinVersion() {
		return majMinVersion;
	}

	public ObjectArxVersion getObjectArxVersion() {
		return objectArxVersion;
	}

}
