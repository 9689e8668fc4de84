/*
 * Write-side serialization context exposing the XML writer, a file writer, and whether writing is
 * recursive.
 */
package com.dalmedex.icebox.icecore.aspects.contexts;

import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;

public interface IceSerializerProvisoryWriteContext 
{
	public boolean isRecursive();
	public XMLWriter getWriter();
	public PersistentFileManager.FileWriter getFileWriter();
}
