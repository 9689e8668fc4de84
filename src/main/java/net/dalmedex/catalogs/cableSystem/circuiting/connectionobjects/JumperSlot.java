/*
 * Holds a jumper slot's size and jumpered flag. Both values are written to and read from XML as
 * the elements "size" and "jumpered".
 */
package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects;

import java.io.IOException;

import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

public class JumperSlot {

    private int size;
    private boolean jumpered;

    public JumperSlot(int size) {
        this.size = size;
    }

    /**
     * Leaves size 0 and jumpered false, for instances that are filled from XML afterwards.
     */
    public JumperSlot() {
        
    }

    public int getSize() {
        return size;
    }

    public boolean isJumpered() {
        return jumpered;
    }

    public void setJumpered(boolean jumpered) {
        this.jumpered = jumpered;
    }

    /**
     * Overwrites both fields of the supplied slot and returns that same slot.
     */
    public JumperSlot clone(JumperSlot newSlot) {
        newSlot.jumpered = this.jumpered;
        newSlot.size = this.size;

        return newSlot;
    }

    private static final String SIZE_NODE = "size";
    private static final String JUMPERED_NODE = "jumpered";


    public void writeXMLFields(XMLWriter xmlWriter) throws IOException {
        xmlWriter.writeTextElement(SIZE_NODE, size + "");
        xmlWriter.writeTextElement(JUMPERED_NODE, jumpered + "");

    }

    public void setFieldInfoFromXML(Node node) {

        // A null node leaves both fields unchanged; for a missing element the current value is
        // passed as the fallback.
        if(node != null) {

            size = XmlFileUtilities.getIntValueFromXML(SIZE_NODE, node, size);
            jumpered = XmlFileUtilities.getBooleanValueFromXML(JUMPERED_NODE, node, jumpered);
        }
    }
}
