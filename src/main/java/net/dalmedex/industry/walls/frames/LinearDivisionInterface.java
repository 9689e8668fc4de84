/*
 * Contract for types that write their field data through an XMLWriter and read it back from a
 * parsed Node.
 */
package net.dalmedex.industry.walls.frames;

import java.io.IOException;

import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;

public interface LinearDivisionInterface {
	void writeFieldToXML(XMLWriter out) throws IOException;
	void setFieldInfoFromXML(Node child);
}
