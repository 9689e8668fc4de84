/*
 * Ties two DWG format codes to a description, a parameter string and an integer index.
 * getVersionFromIndex finds the constant with a given index.
 */
package net.dalmedex.icecore.icecad.ice.util;

public enum DwgVersion {
	AC1027("AutoCAD 2013 Drawing", "2013",31),
	AC1024("AutoCAD 2010/LT2010 Drawing", "2010",29);

	private final String description;
	private final String lispParameter;
    private final int index;

	private DwgVersion(String description, String lispParameter,int index) {
		this.description = description;
		this.lispParameter = lispParameter;
        this.index = index;
	}

	public String getDescription() {
		return description;
	}

	public String getLispParameter() {
		return lispParameter;
	}

    public int getIndex()
    {
        return index;
    }

    /**
     * Unknown indexes fall back to AC1027. Example: 29 returns AC1024, while 30 returns AC1027.
     */
    public static DwgVersion getVersionFromIndex(int index)
    {
        DwgVersion dwgVersion = AC1027; //default

        for (DwgVersion version : DwgVersion.values())
        {
            if (index == version.getIndex())
            {
                dwgVersion = version;
                break;
            }
        }

        return dwgVersion;
    }
}
