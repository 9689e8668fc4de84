package net.lanmerex.utilities;

import java.io.IOException;

import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;

/**
 * Implemented by classes whose field values can be written to
 * and set from XML.
 *
 */
public interface CompareNodeValue
{
    /**
     * Writes this object's field values. Writer I/O errors reach the caller.
     */
    public void writeFieldToXML(XMLWriter out) throws IOException;
    /**
     * Sets the fields back from a node in the same form.
     */
    public void setFieldInfoFromXML(Node docWall);
}
