/*
 * Electrical-tree node for a panel that acts as a rebuild root. It rebuilds only when flagged
 * dirty, and each rebuild or circuit-data notification that reaches it is forwarded to its
 * schedules. It also caches, for each circuit number, the group of circuits that share one pole
 * setting, and it drops that cache when the poles or the circuit count change.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.nodes;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.dalmedex.catalogs.cableSystem.ElectricalPanel;
import net.dalmedex.catalogs.cableSystem.ElectricalSchedule;
import net.dalmedex.catalogs.cableSystem.circuiting.ElectricalPanelEditor;
import net.dalmedex.catalogs.cableSystem.utils.ElectricalPathableEntity;

public class ElectricalPanelNode extends ElectricalNode
{
  private ElectricalPanel entity;
  /**
   * Starts true so the first rebuild runs; it is cleared before the walk and set again by
   * notifyNeedsRebuild or destroyTree.
   */
  private boolean needsRebuild = true;
  private Map<Integer, Integer[]> poleCircuitsMap;

  public ElectricalPanelNode(ElectricalPanel entity)
  {
    super(entity);
    this.entity = entity;
  }

  protected void getPossibleConnections(Collection<ElectricalNode> possibleConnections)
  {
    for (ElectricalPathableEntity child : (Collection<ElectricalPathableEntity>) entity.getChildrenByClass(ElectricalPathableEntity.class, false, true))
    {
      possibleConnections.add(child.getElectricalNode());
    }
  }
  
  public void notifyNeedsRebuild()
  {
    super.notifyNeedsRebuild();
    needsRebuild = true;
    notifyCircuitDataChange();
  }

  public void notifyCircuitDataChange()
  {
    super.notifyCircuitDataChange();
    for (ElectricalSchedule schedule : (Collection<ElectricalSchedule>)entity.getChildrenByClass(ElectricalSchedule.class, false, true))
    {
      schedule.notifyCircuitDataChange();
    }
  }

  public void rebuildElectricalTree(ElectricalNode parent, HashSet<ElectricalNode> used)
  {
    // A clean panel skips the walk entirely, so it is neither marked used nor reattached.
    if (needsRebuild)
    {
      needsRebuild = false;
      super.rebuildElectricalTree(parent, used);
    }
  }

  public void destroyTree()
  {
    super.destroyTree();
    needsRebuild = true;
  }

  public void notifyPolesChanged()
  {
    poleCircuitsMap = null;
    notifyNeedsRebuild();
  }
  
  public void notifyNumberOfCircuitsChanged()
  {
    poleCircuitsMap = null;
    notifyNeedsRebuild();
  }

  public Integer[] getPoleCircuits(int circuit)
  {
    // The map is built lazily on first use; the result is null for circuit numbers outside 1 to
    // the circuit count.
    if (poleCircuitsMap == null)
    {
      poleCircuitsMap = compilePoleMap();
    }
    return poleCircuitsMap.get(circuit);
  }


  private Map<Integer, Integer[]> compilePoleMap()
  {
    Map<Integer, Integer[]> returnValue = new HashMap<Integer, Integer[]>();
    // Odd and even circuit numbers form separate chains because a group's circuits advance by two.
    fillPoleCircuitsMap(returnValue, 1);
    fillPoleCircuitsMap(returnValue, 2);
    return returnValue;
  }

  private void fillPoleCircuitsMap(Map<Integer, Integer[]> poleCircuitsMap, int startingI)
  {
    int circuits = 0;
    Integer[] circuitsInPole = null;
    // Example: with 6 circuits and validatePole returning 2 for circuit 1, circuits 1 and 3 both
    // map to {1, 3}, and circuit 5 then starts a new group from its own pole.
    for (int i = startingI; i <= entity.getNumberOfCircuits(); i += 2)
    {
      if (circuits == 0)
      {
        // The pole is read only at the first circuit of each group, so poles set on the later
        // circuits of a group are ignored.
        circuits = ElectricalPanelEditor.validatePole(entity.getPole(i), i, entity.getNumberOfCircuits(), entity.getPoleType());
        circuitsInPole = new Integer[circuits];
        for (int j = 0; j < circuits; j++)
        {
          circuitsInPole[j] = i + j * 2;
        }
      }
      poleCircuitsMap.put(i, circuitsInPole);
      circuits--;
    }
  }
  
  public int getNumberOfCircuits()
  {
    return entity.getNumberOfCircuits();
  }
}
