/*
 * Pairs a per-node yes-or-no check, shouldTransmute, with a hook that may add content to that
 * node's element.
 */
package net.dalmedex.icebox.palette.xml.transmutable;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Element;

public interface XMLTransmutable
{

  public void transmuteToXML(DefaultMutableTreeNode treeNode, Element element);

  public boolean shouldTransmute(DefaultMutableTreeNode treeNode);
}
