/*
 * Parses palette XML held in a String into nodes of an existing PaletteTree. Each public entry
 * point builds a PaletteTransmutable and passes it, with the text, to the private processXML. That
 * method streams the text to PaletteXMLTransmuter.transmuteFromXML, which feeds the transmutable.
 * The caller then reads what the transmutable collected: either every node found, or the deepest
 * node of one path, optionally checked to be a stamp.
 */
package net.dalmedex.icebox.palette.xml.transmuter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.xml.PaletteXMLTransmuter;
import net.dalmedex.icebox.palette.xml.transmutable.DefaultPaletteTransmutable;
import net.dalmedex.icebox.palette.xml.transmutable.PaletteTransmutable;
import net.dalmedex.icebox.palette.xml.transmutable.SingleNodePaletteTransmutable;

public class StringToPaletteTransmuter
{

  public List<DefaultMutableTreeNode> processXML(PaletteTree rootTree, String xmlData) throws IOException
  {
    DefaultPaletteTransmutable transmutable = new DefaultPaletteTransmutable();
    processXML(rootTree, xmlData, transmutable);
    return transmutable.getPaletteNodes();
  }

  private void processXML(PaletteTree rootTree, String xmlData, PaletteTransmutable transmutable) throws IOException
  {
    PaletteXMLTransmuter paletteXMLTransmuter = new PaletteXMLTransmuter();

    // Java's UTF-16 encoder writes a byte-order mark followed by big-endian bytes, which lets an
    // XML parser detect the encoding from the stream itself.
    byte[] byteArray = xmlData.getBytes("UTF-16");
    InputStream inputStream = new ByteArrayInputStream(byteArray);

    paletteXMLTransmuter.transmuteFromXML(rootTree, inputStream, transmutable);
  }

  public Stamp processSingleStampXML(PaletteTree rootTree, String xmlData) throws IOException
  {
    DefaultMutableTreeNode node = processSingleNodeXML(rootTree, xmlData);
    PaletteNode paletteNode = (PaletteNode) node.getUserObject();

    if (paletteNode.isStamp())
    {
      return (Stamp) paletteNode;
    }
    else
    {
      // The message names the node type that was found instead of a stamp.
      throw new IllegalArgumentException("Found " + paletteNode.getNodeType() + ", expected stamp.");
    }
  }

  public DefaultMutableTreeNode processSingleNodeXML(PaletteTree rootTree, String xmlData) throws IOException
  {
    SingleNodePaletteTransmutable transmutable = new SingleNodePaletteTransmutable();
    processXML(rootTree, xmlData, transmutable);
    return transmutable.getPaletteNode();
  }
}
