/*
 * Lists the AutoCAD installs that are handled. Each one pairs a release, a registry sub-version
 * key, a year, an optional flavour and the IceCadPlugin build it needs. AcadWinRegUtil joins the
 * release string and the sub-version to find or create that install's registry keys. toString
 * builds the display name from the year and the flavour. Within a year, the base, Architecture and
 * Mechanical entries share the release, year and plugin. In the listed constants they differ only
 * in the fourth character of the sub-version (1, 4 or 5) and in the flavour.
 */
package net.dalmedex.icecore.icecad.ice.util;

public enum AutoCADVersion {

	// example
	// Computer\HKEY_LOCAL_MACHINE\SOFTWARE\Autodesk\AutoCAD\R18.1\ACAD-9001:409\Applications\ICEcad
	// Computer\HKEY_CURRENT_USER\Software\Autodesk\AutoCAD\R18.1\ACAD-9001:409\Applications\ICEcad

	// 18.2 ACAD-A001:409
	// 18.1 ACAD-9001:409
	// 18.0 ACAD-8001:409
	// 19.0 ACAD-B001:409
	// 19.1 ACAD-D001:409
	// 20.0 ACAD-E001:409
	// 20.1 ACAD-F001:409
	// 21.0 ACAD-0001:409
	// 22.0 ACAD-1001:409
	// 23.0 ACAD-2001:409

	ACAD_2020(AutoCADMajorMinorVersion.R23_1, "ACAD-3001:409", "2020", null, IceCadPlugin.DOT_NET_4_7), 
	/**
	 * Same release and plugin as ACAD_2020; only the product digit in the sub-version and the
	 * flavour change.
	 */
	ACAD_2020_ARCH(AutoCADMajorMinorVersion.R23_1, "ACAD-3004:409", "2020", "Architecture", IceCadPlugin.DOT_NET_4_7), 
	ACAD_2020_MECH(AutoCADMajorMinorVersion.R23_1, "ACAD-3005:409", "2020", "Mechanical", IceCadPlugin.DOT_NET_4_7), 
	ACAD_2019(AutoCADMajorMinorVersion.R23_0, "ACAD-2001:409", "2019", null, IceCadPlugin.DOT_NET_4_7), 
	ACAD_2019_ARCH(AutoCADMajorMinorVersion.R23_0, "ACAD-2004:409", "2019", "Architecture", IceCadPlugin.DOT_NET_4_7), 
	ACAD_2019_MECH(AutoCADMajorMinorVersion.R23_0, "ACAD-2005:409", "2019", "Mechanical", IceCadPlugin.DOT_NET_4_7), 
	
	/**
	 * The required plugin steps down with the release: DOT_NET_4_7 for 2019–2020, DOT_NET_4_6 for
	 * 2018, DOT_NET_4_5 for 2015–2017, DOT_NET_4_0 for 2013–2014, DOT_NET_3_5 for 2010–2012.
	 */
	ACAD_2018(AutoCADMajorMinorVersion.R22_0, "ACAD-1001:409", "2018", null, IceCadPlugin.DOT_NET_4_6), 
	ACAD_2018_ARCH(AutoCADMajorMinorVersion.R22_0, "ACAD-1004:409", "2018", "Architecture", IceCadPlugin.DOT_NET_4_6), 
	ACAD_2018_MECH(AutoCADMajorMinorVersion.R22_0, "ACAD-1005:409", "2018", "Mechanical", IceCadPlugin.DOT_NET_4_6), 
	
	ACAD_2017(AutoCADMajorMinorVersion.R21_0, "ACAD-0001:409", "2017", null, IceCadPlugin.DOT_NET_4_5), 
	ACAD_2017_ARCH(AutoCADMajorMinorVersion.R21_0, "ACAD-0004:409", "2017", "Architecture", IceCadPlugin.DOT_NET_4_5), 
	ACAD_2017_MECH(AutoCADMajorMinorVersion.R21_0, "ACAD-0005:409", "2017", "Mechanical", IceCadPlugin.DOT_NET_4_5), 
	
	ACAD_2016(AutoCADMajorMinorVersion.R20_1, "ACAD-F001:409", "2016", null, IceCadPlugin.DOT_NET_4_5), 
	ACAD_2016_ARCH(AutoCADMajorMinorVersion.R20_1, "ACAD-F004:409", "2016", "Architecture", IceCadPlugin.DOT_NET_4_5), 
	ACAD_2016_MECH(AutoCADMajorMinorVersion.R20_1, "ACAD-F005:409", "2016", "Mechanical", IceCadPlugin.DOT_NET_4_5), 

	ACAD_2015(AutoCADMajorMinorVersion.R20_0, "ACAD-E001:409", "2015", null, IceCadPlugin.DOT_NET_4_5), 
	ACAD_2015_ARCH(AutoCADMajorMinorVersion.R20_0, "ACAD-E004:409", "2015", "Architecture", IceCadPlugin.DOT_NET_4_5), 
	ACAD_2015_MECH(AutoCADMajorMinorVersion.R20_0, "ACAD-E005:409", "2015", "Mechanical", IceCadPlugin.DOT_NET_4_5),

	ACAD_2014(AutoCADMajorMinorVersion.R19_1, "ACAD-D001:409", "2014", null, IceCadPlugin.DOT_NET_4_0), 
	ACAD_2014_ARCH(AutoCADMajorMinorVersion.R19_1, "ACAD-D004:409", "2014", "Architecture", IceCadPlugin.DOT_NET_4_0), 
	ACAD_2014_MECH(AutoCADMajorMinorVersion.R19_1, "ACAD-D005:409", "2014", "Mechanical", IceCadPlugin.DOT_NET_4_0), 
	
	ACAD_2013(AutoCADMajorMinorVersion.R19_0, "ACAD-B001:409", "2013", null, IceCadPlugin.DOT_NET_4_0), 
	ACAD_2013_ARCH(AutoCADMajorMinorVersion.R19_0, "ACAD-B004:409", "2013", "Architecture", IceCadPlugin.DOT_NET_4_0), 
	ACAD_2013_MECH(AutoCADMajorMinorVersion.R19_0, "ACAD-B005:409", "2013", "Mechanical", IceCadPlugin.DOT_NET_4_0), 
	
	ACAD_2012(AutoCADMajorMinorVersion.R18_2, "ACAD-A001:409", "2012", null, IceCadPlugin.DOT_NET_3_5), 
	ACAD_2012_ARCH(AutoCADMajorMinorVersion.R18_2, "ACAD-A004:409", "2012", "Architecture", IceCadPlugin.DOT_NET_3_5),
	ACAD_2012_MECH(AutoCADMajorMinorVersion.R18_2, "ACAD-A005:409", "2012", "Mechanical", IceCadPlugin.DOT_NET_3_5), 

	ACAD_2011(AutoCADMajorMinorVersion.R18_1, "ACAD-9001:409", "2011", null, IceCadPlugin.DOT_NET_3_5), 
	ACAD_2011_ARCH(AutoCADMajorMinorVersion.R18_1, "ACAD-9004:409", "2011", "Architecture", IceCadPlugin.DOT_NET_3_5), 
	ACAD_2011_MECH(AutoCADMajorMinorVersion.R18_1, "ACAD-9005:409", "2011", "Mechanical", IceCadPlugin.DOT_NET_3_5), 
	
	ACAD_2010(AutoCADMajorMinorVersion.R18_0, "ACAD-8001:409", "2010", null, IceCadPlugin.DOT_NET_3_5), 
	ACAD_2010_ARCH(AutoCADMajorMinorVersion.R18_0, "ACAD-8004:409", "2010", "Architecture", IceCadPlugin.DOT_NET_3_5),
	ACAD_2010_MECH(AutoCADMajorMinorVersion.R18_0, "ACAD-8005:409", "2010", "Mechanical", IceCadPlugin.DOT_NET_3_5), 

	;

	private final AutoCADMajorMinorVersion version;
	/**
	 * Product key placed under the release in the registry path, e.g. "ACAD-2001:409" for
	 * ACAD_2019.
	 */
	private final String subVersion;
	private final String year;
	/**
	 * Null for the base product, which toString relies on to leave the suffix off.
	 */
	private final String flavour;
	/**
	 * Plugin build this install needs; several versions share one build.
	 */
	private final IceCadPlugin requiredPlugin;

	private AutoCADVersion(AutoCADMajorMinorVersion version, String subVersion, String year, String flavour, IceCadPlugin requiredPlugin) {
		this.version = version;
		this.subVersion = subVersion;
		this.year = year;
		this.flavour = flavour;
		this.requiredPlugin = requiredPlugin;
	}

	public String getFlavour() {
		return flavour;
	}

	public String getSubVersion() {
		return subVersion;
	}

	public AutoCADMajorMinorVersion getVersion() {
		return version;
	}

	public String getYear() {
		return year;
	}

	public IceCadPlugin getRequiredPlugin() {
		return requiredPlugin;
	}

	@Override
	public String toString() {
		// For example, ACAD_2019_ARCH gives "AutoCAD 2019 Architecture" and ACAD_2019 gives
		// "AutoCAD 2019".
		StringBuilder sb = new StringBuilder();
		sb.append("AutoCAD").append(" ").append(getYear());
		if (getFlavour() != null) {
			sb.append(" ").append(getFlavour());
		}
		return sb.toString();
	}

}
