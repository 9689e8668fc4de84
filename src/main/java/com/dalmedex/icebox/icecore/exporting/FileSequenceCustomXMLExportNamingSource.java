/*
 * Names numbered output files by formatting the pattern with a counter that starts at 1 and rises
 * on each call; "part%d.xml" gives part1.xml, then part2.xml.
 */
package com.dalmedex.icebox.icecore.exporting;

import java.io.File;

public class FileSequenceCustomXMLExportNamingSource implements
		IceCustomXMLExportNamingSource {
	private String filePattern;
	private int numberInSequence = 0;
	
	public FileSequenceCustomXMLExportNamingSource(String filePattern) {
		this.filePattern = filePattern;
	}
	
	@Override
	public File nextName() {
		numberInSequence++;
		return new File( String.format(filePattern, numberInSequence) );
	}

}
