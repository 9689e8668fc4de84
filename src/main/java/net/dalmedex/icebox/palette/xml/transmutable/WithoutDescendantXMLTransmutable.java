/*
 * Rejects every node in shouldTransmute and writes nothing in transmuteToXML, so no node passes
 * its filter. The tree node and PaletteNode given to the constructor are kept in public fields.
 */
package net.dalmedex.icebox.palette.xml.transmutable;

import javax.swing.tree.DefaultMutableTreeNode;

import net.dalmedex.icebox.palette.PaletteNode;

import org.w3c.dom.Element;

public class WithoutDescendantXMLTransmutable implements XMLTransmutable
{

  public DefaultMutableTreeNode parentNode;
  public PaletteNode currentPaletteNode;

  public WithoutDescendantXMLTransmutable(DefaultMutableTreeNode parentNode, PaletteNode currentPaletteNode)
  {
    this.parentNode = parentNode;
    this.currentPaletteNode = currentPaletteNode;
  }

  @Override
  public boolean shouldTransmute(DefaultMutableTreeNode node)
  {
    // The answer is false regardless of the node or the stored fields.
    return false;
  }

  @Override
  public void transmuteToXML(DefaultMutableTreeNode treeNode, Element element)
  {
    // Do nothing
  }

}
