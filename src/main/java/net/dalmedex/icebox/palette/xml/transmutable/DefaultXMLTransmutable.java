/*
 * Answers true for every node from shouldTransmute and leaves the element untouched in
 * transmuteToXML.
 */
package net.dalmedex.icebox.palette.xml.transmutable;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Element;

public class DefaultXMLTransmutable implements XMLTransmutable
{

  @Override
  public boolean shouldTransmute(DefaultMutableTreeNode node)
  {
    // There is no filtering, so a node at any depth is accepted.
    return true;
  }

  @Override
  public void transmuteToXML(DefaultMutableTreeNode treeNode, Element element)
  {
    // Do nothing
  }

}
