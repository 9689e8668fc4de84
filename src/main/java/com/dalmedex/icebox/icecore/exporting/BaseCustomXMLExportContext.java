/*
 * Manages the output file for one export pass. newFile asks the naming source for a path, opens a
 * buffered writer and an XMLWriter over it, and writes the XML declaration and any starting
 * markup. closeFile writes the ending markup, then closes the document and the stream. Calls must
 * alternate newFile then closeFile, and subclasses add fixed markup through the two empty hooks.
 */
package com.dalmedex.icebox.icecore.exporting;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import net.lanmerex.xmlFiles.XMLWriter;

public class BaseCustomXMLExportContext implements IceCustomXMLExportContext {
	public BaseCustomXMLExportContext(IceCustomXMLExportNamingSource namingSource) {
		this.namingSource = namingSource;
	}
	
	private IceEntity currentHeadEntity = null;
	
	@Override
	public IceEntity getCurrentHeadEntity() {
		return currentHeadEntity;
	}
	
	@Override
	public void setCurrentHeadEntity(IceEntity value) {
		currentHeadEntity = value;
	}
	
	private IceCustomXMLExportNamingSource namingSource;
	private Writer output = null;
	public Writer getOutput() {
		return output;
	}
	private XMLWriter writer = null;
	@Override
	public XMLWriter getWriter() {
		return writer;
	}
	
	protected static final String XML_PRE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	
	@Override
	public void newFile() throws IOException {
		File file = namingSource.nextName();
		output = new BufferedWriter( new FileWriter( file ) );
		// If writing the header fails, the stream is closed and both fields are cleared, so a
		// later closeFile throws IllegalStateException instead of writing to a half-open file.
		try {
			writer = new XMLWriter(output);
			output.write(XML_PRE);
			writeStartingXML();
		} catch (IOException e) {
			output.close();
			writer = null;
			output = null;
			throw e;
		}
	}
	
	protected void writeStartingXML() {
		
	}
	
	protected void writeEndingXML() {
		
	}
	
	@Override
	public void closeFile() throws IOException {
		if( writer == null ) { throw new IllegalStateException("Attempted to closeFile without a writer; did newFile fail, or was newFile even called at all?"); }
		if( output == null ) { throw new IllegalStateException("Attempted to closeFile without output; did newFile fail, or was newFile even called at all?"); }

		try {
			writeEndingXML();
			writer.closeDocument( true );
			output.close();
		} finally {
			writer = null;
			output = null;
			
		}
		
	}

}
