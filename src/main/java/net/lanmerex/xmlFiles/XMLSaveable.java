package net.lanmerex.xmlFiles;

import java.io.IOException;

import net.lanmerex.utilities.PersistentFileManager;

/**
 * Something that writes itself into a plan or catalog XML file.
 */
public interface XMLSaveable {

	/**
	 * Writes this object as XML.
	 *
	 * @param writer the XML being written
	 * @param withChildren true to write the children of this object too
	 * @param fileWriter collects the files (images, models...) that are stored beside the XML
	 */
	void writeSelfToXMLFile(XMLWriter writer, boolean withChildren, PersistentFileManager.FileWriter fileWriter) throws IOException;
}
