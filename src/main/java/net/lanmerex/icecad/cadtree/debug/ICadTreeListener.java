package net.lanmerex.icecad.cadtree.debug;

/**
 * Interface for the cad tree debugger.  
 * This can be used to debug the tree 
 * and familiarize someone with the ICECad design
 * tree.
 */

public interface ICadTreeListener
{
   /**
    * ICadTreeDebugger responds by rebuilding its entire JTree from the root.
    */
   public void treeChanged();
}
