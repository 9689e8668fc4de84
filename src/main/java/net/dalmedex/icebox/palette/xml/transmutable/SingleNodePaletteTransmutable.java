/*
 * Across successive calls, keeps the deepest node of a single root-to-leaf path. Each new node
 * must be a child of the node held so far, and it then replaces that node. A node off this chain
 * raises IllegalStateException.
 */
package net.dalmedex.icebox.palette.xml.transmutable;

import java.util.Queue;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import net.dalmedex.icebox.palette.PaletteTree;

import org.w3c.dom.Element;

public class SingleNodePaletteTransmutable implements PaletteTransmutable
{

  private DefaultMutableTreeNode paletteNode = null;

  @Override
  public void transmuteToPaletteNode(Queue<String> paths, Element rootElement, PaletteTree rootTree)
  {
    DefaultMutableTreeNode node = rootTree.getNode(paths);

    // While nothing is held, including after a null lookup, any node is taken as the start of the
    // chain.
    if (paletteNode == null)
    {
      paletteNode = node; 
    }
    else if (node == null)
    {
      return;
    } else {

      TreeNode nodeParent = node.getParent();
      if (nodeParent == null)
      {
        return;
      } else if (nodeParent.equals(paletteNode)) {
        paletteNode = node;
      } else {
        // For example, after paths a and a/b, a sibling a/c has parent a rather than b, so it
        // throws.
        throw new IllegalStateException("Found multiple paths while transmuting palette XML, expecting a single path.");
      }
      
    }
  }

  public DefaultMutableTreeNode getPaletteNode()
  {
    return paletteNode;
  }

}
