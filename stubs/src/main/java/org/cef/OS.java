// Stand-in for the Chromium Embedded Framework's platform check (org.cef.OS). It does the work: it
// reads the os.name system property.
package org.cef;

public class OS
{
	public static boolean isLinux()
	{
		return System.getProperty("os.name", "").toLowerCase().startsWith("linux");
	}
}
