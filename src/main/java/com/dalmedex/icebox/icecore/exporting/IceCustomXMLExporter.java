package com.dalmedex.icebox.icecore.exporting;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.IOException;

/**
 * The role of an exporter is to describe how the pieces of an export process 
 *  interact with each other.
 *
 */
public interface IceCustomXMLExporter {
	/**
	 * Writes the tree under root into one or more files opened through context.
	 */
	public void export(IceEntity root, IceCustomXMLExportContext context) throws IOException;
}
