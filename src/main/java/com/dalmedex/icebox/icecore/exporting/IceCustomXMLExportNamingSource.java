/*
 * Supplies the file that each new export output is written to, one file per call.
 */
package com.dalmedex.icebox.icecore.exporting;

import java.io.File;

public interface IceCustomXMLExportNamingSource {
	public File nextName();
}
