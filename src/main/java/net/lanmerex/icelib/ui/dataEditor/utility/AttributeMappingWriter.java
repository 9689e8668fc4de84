/*
 * Saves a map of attribute ids as XML, with one mapping element per entry inside a doc root. It
 * uses the sifAttrId/iceAttrId form that AttributeMappingReader reads back.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

public class AttributeMappingWriter 
{
	protected HashMap<String, String> mapping;
	
	public AttributeMappingWriter(HashMap<String, String> map)
	{
		mapping = map;
	}
	
	/**
	 * Header, body and footer go out in this order through one buffered writer. Any IOException
	 * turns the result into false, and the file may then be left partly written.
	 */
	public boolean write(File fileAutoIdMappings)
	{
		boolean success = true;
		try 
		{
			BufferedWriter writer = new BufferedWriter(new FileWriter(fileAutoIdMappings));
			writeHeader(writer);
			writeBody(writer, "  ");
			writeFooter(writer);
			writer.close();
		} 
		catch (IOException e) 
		{
			success = false;
		}
		return success;
	}

	public void writeHeader(Writer writer) throws IOException
	{
		writer.write("<?xml version=\"1.0\"?>\n");
		writer.write("<doc>\n");
	}
	
	public void writeFooter(Writer writer) throws IOException
	{
		writer.write("</doc>\n");
	}
	
	public void writeBody(Writer writer, String indent) throws IOException
	{
		// Entries come out in HashMap iteration order, which is not fixed from run to run.
		for (String sifAttrId : mapping.keySet())
		{
			writer.write(indent);
			writer.write("<mapping ");
			writer.write("sifAttrId=\"" + escapeXml(sifAttrId) + "\" ");
			writer.write("iceAttrId=\"" + escapeXml(mapping.get(sifAttrId)) + "\" ");
			writer.write("/>\n");
		}
	}
	
	// Escapes characters that are not allowed inside an XML attribute value
	private static String escapeXml(String value)
	{
		if (value == null)
		{
			return null;
		}
		// "&" is replaced first so the entities added afterwards are not escaped again. For
		// example, "a<b" becomes "a&lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
}
