/*
 * Value holder implementing the write context: the constructor captures the XML writer, recursion
 * flag and file writer, and the getters return those same values unchecked.
 */
package com.dalmedex.icebox.icecore.aspects.contexts;

import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;

/**
 * SerializerProvisoryContext used in provisory serialization tasks at writing operation time
 */
public class SerializerProvisoryWriteContext implements IceSerializerProvisoryWriteContext
{
	private PersistentFileManager.FileWriter fileWriter;

	private boolean isRecursiveFlag;
	private XMLWriter writer;
	
	public SerializerProvisoryWriteContext( XMLWriter writer, boolean isRecursiveFlag, PersistentFileManager.FileWriter fileWriter )
	{
		this.writer = writer;
		this.isRecursiveFlag = isRecursiveFlag;
		this.fileWriter = fileWriter;
	}
	
	/**
	 * Defaults the recursion flag to true, so callers that omit it get recursive writing.
	 */
	public SerializerProvisoryWriteContext( XMLWriter writer, PersistentFileManager.FileWriter fileWriter )
	{
		this( writer, true, fileWriter );
	}
	
	@Override
	public PersistentFileManager.FileWriter getFileWriter() {
		return this.fileWriter;
	}

	@Override
	public XMLWriter getWriter() {
		return this.writer;
	}

	@Override
	public boolean isRecursive() {
		return this.isRecursiveFlag;
	}
}
