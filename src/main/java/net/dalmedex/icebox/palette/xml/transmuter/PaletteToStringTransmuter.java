package net.dalmedex.icebox.palette.xml.transmuter;

import java.io.IOException;
import java.io.StringWriter;

import javax.swing.tree.DefaultMutableTreeNode;

import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.xml.PaletteXMLTransmuter;
import net.dalmedex.icebox.palette.xml.transmutable.DefaultXMLTransmutable;
import net.dalmedex.icebox.palette.xml.transmutable.DirectDescendantXMLTransmutable;
import net.dalmedex.icebox.palette.xml.transmutable.WithoutDescendantXMLTransmutable;
import net.dalmedex.icebox.palette.xml.transmutable.XMLTransmutable;

/**
 * Serializes a palette subtree to XML text, using a filter that picks the nodes written.
 */
public class PaletteToStringTransmuter
{

  /**
   * Transmutes the selected tree into an XML String.
   *
   * @param node The tree node to transmute.
   * @param paletteNode The palette node passed on to the transmuter, may be null.
   * @param transmutable Decides which nodes are written.
   *
   * @return The XML String.
   * @throws IOException If writing the XML fails.
   */
  private String processPaletteNode(DefaultMutableTreeNode node, PaletteNode paletteNode, XMLTransmutable transmutable) throws IOException
  {
    PaletteXMLTransmuter paletteTransmuter = new PaletteXMLTransmuter();

    StringWriter stringWriter = new StringWriter();
    // The XML is written into memory. Closing a StringWriter has no effect, so the text is
    // complete once this returns.
    paletteTransmuter.transmuteToXML(node, paletteNode, stringWriter, transmutable);
    String xmlString = stringWriter.toString();
    stringWriter.close();

    return xmlString;
  }

  public String processPaletteNodeAllDescendants(DefaultMutableTreeNode node) throws IOException
  {
    // Every node below node is accepted.
    return processPaletteNode(node, null, new DefaultXMLTransmutable());
  }

  public String processPaletteNodeDirectDescendants(DefaultMutableTreeNode node) throws IOException
  {
    // Only node and its direct children are accepted, and only if visible.
    return processPaletteNode(node, null, new DirectDescendantXMLTransmutable(node));
  }

  public String processPaletteNodeWithoutDescendants(DefaultMutableTreeNode node, PaletteNode paletteNode) throws IOException
  {
    // The filter rejects every tree node. paletteNode is handed to the transmuter as given.
    return processPaletteNode(node, paletteNode, new WithoutDescendantXMLTransmutable(node, paletteNode));
  }
}
