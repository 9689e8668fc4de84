/*
 * Floor entity that adds horizontal and vertical frequency counts and a flip flag to the base
 * entity fields. It writes these as freqX, freqY and flip XML elements after the base fields and
 * reads them back by the same names.
 */
package net.lanmerex.icelib.main;

import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;

public class UserChosenICEFloor extends EntityObject {
    /**
     * Both frequencies start at 1 and flip starts as "yes" until set or loaded from XML.
     */
    private int frequencyX = 1;
    private int frequencyY = 1;
    private String flip = "yes";

    public UserChosenICEFloor() {
    }

    public int getFrequencyX() {
        return frequencyX;
    }

    public void setFrequencyX(int frequencyX) {
        this.frequencyX = frequencyX;
    }

    public int getFrequencyY() {
        return frequencyY;
    }

    public void setFrequencyY(int frequencyY) {
        this.frequencyY = frequencyY;
    }

    public void setFlip(String flip){
        this.flip = flip;
    }
    public String getFlip(){
        return flip;
    }

    /**
     * Base fields are written first, then the three extra elements; their names must stay in step
     * with setFieldInfoFromXML.
     */
    protected void writeXMLFields(XMLWriter xmlWriter, PersistentFileManager.FileWriter writer) throws IOException {
        super.writeXMLFields(xmlWriter, writer);
        xmlWriter.writeTextElement("freqX", getFrequencyX()+"");
        xmlWriter.writeTextElement("freqY", getFrequencyY()+"");
        xmlWriter.writeTextElement("flip", getFlip()+"");
    }

    /**
     * Reads the base fields first, then parses the frequencies with Integer.parseInt, so a
     * non-numeric freqX or freqY value throws NumberFormatException.
     */
    protected void setFieldInfoFromXML(Node node, DefaultMutableTreeNode treeNode, PersistentFileManager.FileReader reader) {
        super.setFieldInfoFromXML(node, treeNode, reader);
        setFrequencyX(Integer.parseInt(getStringValueFromXML("freqX", node, "")));
        setFrequencyY(Integer.parseInt(getStringValueFromXML("freqY", node, "")));
        setFlip(getStringValueFromXML("flip", node, ""));
    }
}
