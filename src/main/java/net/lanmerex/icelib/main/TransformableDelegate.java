/*
 * Contract for an object that carries an entity's drawing and lifecycle work: drawing into and
 * removing from the 2D container, building and tearing down nodes in the CAD and IceCad trees in
 * two destroy steps, and reading and writing its fields as XML.
 */
package net.lanmerex.icelib.main;

import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

public interface TransformableDelegate {
    public void draw2D(int state, Ice2DContainer container, SolutionSetting settings);
    public void destroy2DAsset();
    public void cutFromTree2D();
    public void drawCad(ICadTreeNode root, int state);
    public void drawIceCadDotNet(int state, IceCadNodeContainer root, IceCadIceApp app);
    public void destroyCad();
    public void finalDestroyCad();
    public void setFieldInfoFromXML(Node node, DefaultMutableTreeNode mutableTreeNode, PersistentFileManager.FileReader file);
    public void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter file) throws IOException;
}
