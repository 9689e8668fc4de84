/*
 * Collects, in call order, the tree node that PaletteTree.getNode finds for each path passed to
 * transmuteToPaletteNode. getPaletteNodes returns that same list, not a copy.
 */
package net.dalmedex.icebox.palette.xml.transmutable;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import javax.swing.tree.DefaultMutableTreeNode;

import net.dalmedex.icebox.palette.PaletteTree;

import org.w3c.dom.Element;

public class DefaultPaletteTransmutable implements PaletteTransmutable
{

  private List<DefaultMutableTreeNode> paletteNodes = new ArrayList<DefaultMutableTreeNode>();

  @Override
  public void transmuteToPaletteNode(Queue<String> paths, Element element, PaletteTree rootTree)
  {
    DefaultMutableTreeNode node = rootTree.getNode(paths);
    // Duplicates are not checked, so a node reached by two paths is listed twice.
    paletteNodes.add(node);
  }

  public List<DefaultMutableTreeNode> getPaletteNodes()
  {
    return paletteNodes;
  }

}
