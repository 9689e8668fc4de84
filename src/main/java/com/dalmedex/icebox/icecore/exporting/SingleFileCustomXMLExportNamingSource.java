/*
 * Returns the fixed file on the first call and null on every later call, so it names at most one
 * output file.
 */
package com.dalmedex.icebox.icecore.exporting;

import java.io.File;

public class SingleFileCustomXMLExportNamingSource implements
		IceCustomXMLExportNamingSource {

	private File fileName;
	private boolean alreadyProvided = false;
	
	public SingleFileCustomXMLExportNamingSource( File fileName ) {
		this.fileName = fileName;
	}
	
	@Override
	public File nextName() {
		if( alreadyProvided ) { return null; }
		alreadyProvided = true;
		return fileName;
	}

}
