package net.lanmerex.icebox.iceoutput.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Utility class that wraps a map so IceOutputNodes are filed into lists by their layer ID.
 * Nodes without a layer ID are skipped.
 */
public class IceOutputNodeLayerWrapper
{
   private HashMap<String, ArrayList<IceOutputNode>> layerMap = null;

   /**
    * The caller's map is used directly, so adds are visible to the caller. A null map is replaced
    * on the first add.
    */
   public IceOutputNodeLayerWrapper(HashMap<String, ArrayList<IceOutputNode>> map)
   {
      layerMap = map;
   }

   public void add(String layerId, IceOutputNode node)
   {
      ArrayList<IceOutputNode> buckList;
      if (layerMap == null)
      {
         layerMap = new HashMap<String, ArrayList<IceOutputNode>>();
      }
      // The map is still created even when the node is skipped.
      if (layerId == null)
      {
         return; // NOT IN ANY LAYER
      }
      buckList = layerMap.get(layerId);
      if (buckList == null)
      {
         buckList = new ArrayList<IceOutputNode>();
         layerMap.put(layerId, buckList);
      }
      // Nodes are appended in call order, and duplicates are allowed.
      buckList.add(node);
   }
}
