/*
 * Base of a tree of electrical nodes, built on Swing's DefaultMutableTreeNode, that mirrors how
 * scene entities are wired together. rebuildElectricalTree walks outward depth-first from a
 * starting node, asks each subclass for its possible connections and attaches each one not yet
 * visited as a child, so the shared used set cuts the connection graph down to a tree. Queries
 * such as wire lines and ground counts climb toward ancestors, while highlighting, wiring
 * notifications and circuit-data gathering fan out to children. checkNeedsRebuild compares fresh
 * connections with those recorded at the last rebuild and tears down the subtree when they differ.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.nodes;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.catalogs.cableSystem.circuiting.CircuitDataCollection;
import net.dalmedex.catalogs.cableSystem.circuiting.WireLine;

public abstract class ElectricalNode extends DefaultMutableTreeNode
{
  protected TransformableEntity entity;
  /**
   * Connections seen at the last rebuild; null until this node has been rebuilt once.
   */
  private Collection<ElectricalNode> lastPossibleConnections;

  public ElectricalNode(TransformableEntity entity)
  {
    super();
    this.entity = entity;
  }

  public TransformableEntity getEntity()
  {
    return entity;
  }

  /**
   * Filters the direct children by type into a new list, so callers can detach children while they
   * iterate.
   */
  public <E> Collection<E> getChildren(Class<E> ofType)
  {
    Collection<E> returnValue = new ArrayList<E>();
    if (children != null)
    {
      for (Object child : children)
      {
        if (ofType.isAssignableFrom(child.getClass()))
        {
          returnValue.add(ofType.cast(child));
        }
      }
    }
    return returnValue;
  }

  /**
   * Returns the nearest ancestor, never this node itself, whose class is ofType or a subtype, or
   * null when there is none.
   */
  public <E> E getParent(Class<E> ofType)
  {
    for (TreeNode parent = getParent(); parent != null; parent = parent.getParent())
    {
      if (ofType.isAssignableFrom(parent.getClass()))
      {
        return (E) parent;
      }
    }
    return null;
  }

  public void rebuildElectricalTree(ElectricalNode parent, HashSet<ElectricalNode> used)
  {
    // A node already in used is skipped, which breaks cycles: when cable A lists connection B and
    // B lists A back, B's call on A returns at once, so A stays B's parent.
    if (!used.contains(this))
    {
      // Old children are cleared first so stale subtrees do not survive; add also detaches this
      // node from any earlier parent.
      removeAllChildren();
      used.add(this);
      if (parent != null)
      {
        parent.add(this);
      }
      lastPossibleConnections = new ArrayList<ElectricalNode>();
      getPossibleConnections(lastPossibleConnections);
      Iterator<ElectricalNode> iter = lastPossibleConnections.iterator();
      while (iter.hasNext())
      {
        ElectricalNode possibleConnection = iter.next();
        possibleConnection.rebuildElectricalTree(this, used);
      }
    }
  }

  protected abstract void getPossibleConnections(Collection<ElectricalNode> possibleConnections);

  public void notifyNeedsRebuild()
  {
    ElectricalNode parent = getParent(ElectricalNode.class);
    if (parent != null)
    {
      parent.notifyNeedsRebuild();
    }
  }
  
  public void notifyCircuitDataChange()
  {
    ElectricalNode parent = getParent(ElectricalNode.class);
    if (parent != null)
    {
      parent.notifyCircuitDataChange();
    }
  }

  public void checkNeedsRebuild()
  {
    Collection<ElectricalNode> possibleConnections = new ArrayList<ElectricalNode>();
    getPossibleConnections(possibleConnections);
    
    // A node that was never rebuilt never triggers; otherwise ArrayList equality compares in
    // order, so the same connections in a new order also count as a change.
    if (lastPossibleConnections == null || lastPossibleConnections.equals(possibleConnections))
    {
      return;
    }
    else
    {
      // The notification climbs to the ancestors; the teardown detaches only this node's
      // descendants, and the node stays attached to its own parent.
      notifyNeedsRebuild();
      destroyTree();
    }
  }

  public void destroyTree()
  {
    // Iterates a copied list, so removeFromParent does not disturb the loop.
    Iterator<ElectricalNode> iter = getChildren(ElectricalNode.class).iterator();
    while (iter.hasNext())
    {
      ElectricalNode child = iter.next();
      child.removeFromParent();
      child.destroyTree();
    }
  }

  public WireLine getWireLine(int circuit)
  {
    ElectricalNode parent = getParent(ElectricalNode.class);
    // The base node holds no wire lines, so it defers to the nearest ancestor and yields null when
    // there is none.
    WireLine returnValue = parent != null ? parent.getWireLine(circuit) : null;
    return returnValue;
  }

  public void notifyWiringPropertiesChanged()
  {
    Iterator<ElectricalNode> iter = getChildren(ElectricalNode.class).iterator();
    while (iter.hasNext())
    {
      ElectricalNode child = iter.next();
      child.notifyWiringPropertiesChanged();
    }
  }

  public Integer getGroundCount()
  {
    ElectricalNode parent = getParent(ElectricalNode.class);
    return parent != null ? parent.getGroundCount() : null;
  }
  
  public void highLightDevices(Color color)
  {
    Iterator<ElectricalNode> iter = getChildren(ElectricalNode.class).iterator();
    while (iter.hasNext())
    {
      ElectricalNode child = iter.next();
      child.highLightDevices(color);
    }
  }

  public void gatherCircuitData(CircuitDataCollection circuitDataCollection)
  {
    Iterator<ElectricalNode> iter = getChildren(ElectricalNode.class).iterator();
    while (iter.hasNext())
    {
      ElectricalNode child = iter.next();
      child.gatherCircuitData(circuitDataCollection);
    }
  }
  
  public String toString()
  {
    return getClass().getSimpleName();
  }

}
