/*
 * Report root that writes fabric and veneer output into a supplied temporary directory.
 */
package net.lanmerex.icelib.main;

import java.io.File;

public interface MaterialReportRootInterface
{
	public void getFabricVeneerOutput(File tempDir);
	
}
