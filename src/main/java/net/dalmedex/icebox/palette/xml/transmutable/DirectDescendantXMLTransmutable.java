/*
 * Limits output to a parent node and its direct children by climbing from each node toward the
 * root and counting the steps. Nodes two or more levels below the parent are rejected, and any
 * other node defers to its PaletteNode visibility.
 */
package net.dalmedex.icebox.palette.xml.transmutable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import net.dalmedex.icebox.palette.PaletteNode;

import org.w3c.dom.Element;

public class DirectDescendantXMLTransmutable implements XMLTransmutable
{

  public DefaultMutableTreeNode parentNode;

  public DirectDescendantXMLTransmutable(DefaultMutableTreeNode parentNode)
  {
    this.parentNode = parentNode;
  }

  @Override
  public boolean shouldTransmute(DefaultMutableTreeNode node)
  {
    TreeNode currentNode = (TreeNode) node;
    int depth = 0;

    while (currentNode != null)
    {
      if (parentNode.equals(currentNode))
      {
        // Depth 0 is the parent itself and depth 1 is a child, so a grandchild meets the parent at
        // depth 2 and is rejected.
        if (depth > 1)
        {
          return false;
        }
        return ((PaletteNode) node.getUserObject()).isVisible();
      }

      currentNode = currentNode.getParent();
      depth++;
    }
    // A node outside the parent's subtree also falls back to visibility.
    return ((PaletteNode) node.getUserObject()).isVisible();
  }

  @Override
  public void transmuteToXML(DefaultMutableTreeNode treeNode, Element element)
  {
    // Do nothing
  }

}
