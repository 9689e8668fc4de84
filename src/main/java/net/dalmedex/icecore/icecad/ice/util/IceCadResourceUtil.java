/*
 * Builds paths to ICEcad resources by appending a 32-bit or 64-bit folder, and optionally a file
 * name, to the ObjectARX resource location of the given AutoCAD version.
 */
package net.dalmedex.icecore.icecad.ice.util;

import java.io.File;

/**
 * Resolves ICEcad resource locations for the running architecture
 */
public class IceCadResourceUtil
{
    /**
     * Chosen once when the class loads: an os.arch of "x86" gives "/32bit/", and "amd64" gives
     * "/64bit/".
     */
    private static final String BIT_PATH = System.getProperty("os.arch").contains("86") ? "/32bit/" : "/64bit/";

    public static File getIceCadDir(final AutoCADMajorMinorVersion autoCADMajorMinorVersion)
    {
        return new File(autoCADMajorMinorVersion.getObjectArxVersion().getResourceLocation() + BIT_PATH);
    }

    public static File getIceCadResourceFile(final AutoCADMajorMinorVersion autoCADMajorMinorVersion, final String fileName)
    {
        return new File(autoCADMajorMinorVersion.getObjectArxVersion().getResourceLocation() + BIT_PATH + fileName);
    }
}
