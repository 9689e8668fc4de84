package net.lanmerex.xmlFiles;

import net.dalmedex.icebox.utilities.Node;
import net.lanmerex.utilities.PersistentFileManager;

/**
 * Something that sets itself from the root element of an XML file.
 */
public interface XMLLoadable {

	/**
	 * @param root the root element of the file
	 * @param reader gives access to the files stored beside the XML
	 */
	void setFieldInfoFromXML(Node root, PersistentFileManager.FileReader reader);
}
