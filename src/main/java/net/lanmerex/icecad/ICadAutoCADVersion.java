/*
 * Fixed table of supported application releases. Each entry holds a release code, a year label, a
 * COM programmatic identifier and a jar path name, which callers read through the getters.
 */
package net.lanmerex.icecad;

public enum ICadAutoCADVersion {

    /**
     * Constants run from newest to oldest, and values() returns them in this order. Three releases
     * share the same jar path value.
     */
    ACAD_2010("R18.0", "2010", "AutoCAD.Application.18", "cad10"),
    ACAD_2009("R17.2", "2009", "AutoCAD.Application.17.2", "cad07"), 
    ACAD_2008("R17.1", "2008", "AutoCAD.Application.17.1", "cad07"),
    ACAD_2007("R17.0", "2007", "AutoCAD.Application.17", "cad07"),
    ACAD_2006("R16.0", "2006", "AutoCAD.Application.16", "cad06");

    
    private final String version;
    private final String versionYear;
    private final String progId;
    private final String jacozoomJarPath;
    
    private ICadAutoCADVersion(String version, String versionYear,
            String progId, String jacozoomJarPath) {
        this.version = version;
        this.versionYear = versionYear;
        this.progId = progId;
        this.jacozoomJarPath = jacozoomJarPath;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionYear() {
        return versionYear;
    }

    public String getProgId() {
        return progId;
    }

    public String getJacozoomJarPath() {
        return jacozoomJarPath;
    }
}
