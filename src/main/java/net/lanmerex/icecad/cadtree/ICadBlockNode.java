package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.SafeArray;
import com.inzoom.comjni.Variant;

import java.util.Vector;

import jcw.AutoCAD.AcadBlock;
import jcw.AutoCAD.IAcadModelSpace;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;

import org.apache.log4j.Logger;

/**
 * The ICadBlockNode represents an AcadBlock entity in IcePanel.
 */
public class ICadBlockNode extends ICadTreeNode {
    
    /** logger. */
    private static Logger logger = Logger.getLogger(ICadBlockNode.class);

    /** the AcadBlock corresponding to this ICadBlockNode. */
    private AcadBlock block;
    
    /**
     * Name of the CAD block this node creates. Child block references are matched against it
     * case-insensitively.
     */
    private String blockName;
    
    /**
     * Shared by all block nodes. Starting at -1 makes the first node Ice_Block_0, the next
     * Ice_Block_1, and so on. This class never decrements it, so names are not reused after a
     * delete.
     */
    public static int blockIndex = -1;
    
//  ---------------------------------------------------------- 

    /**
     * ICadBlockNode constructor for a block node.
     * 
     * @param iceEntity
     */
    public ICadBlockNode(CADPaintable iceEntity) {
        super(iceEntity);
        // add 1 to the current count of blocks so far to get the index.
        blockIndex++;
        blockName = "Ice_Block_" + blockIndex;
    }

//  ---------------------------------------------------------- 

    /**
     * @see net.lanmerex.icecad.cadtree.ICadTreeNode#addToCad(Object)
     */
    public void addToCad(Object cadObject) {
        // Only a model-space target creates the block. It is added to the document's block
        // collection, reached from the root node, not to cadObject itself.
        if (cadObject instanceof IAcadModelSpace) {
        	try {
	        	// add a new block with its base point at the origin.
	        	double[] basePoint = {0, 0, 0};
	        	// The origin base point is wrapped as a SafeArray inside a Variant, the form the
	        	// blocks add call takes.
	        	SafeArray eachPointArraySafeArray = new SafeArray(basePoint);
	        	Variant basePointVariant = new Variant(eachPointArraySafeArray, true);
	
	        	block = getRootNode().getCadDocument().getBlocks().add(basePointVariant, blockName);
	        	
	        	incrementCadOpsCounter();
	        	ICadDocumentController.setXData(block, "Ice_Block");
	            
	            // Read after the XData is attached and before addToIdMap, which needs the id.
	            cadObjectId = block.getObjectID(); 
	            
	            incrementCadOpsCounter();
	            addToIdMap();
        	} catch (Exception e) {
        		System.out.println("Automatically Generated Exception Log(ICadBlockNode.java,56)[" + e.getClass()
        				+ "]: " + e.getMessage());
        		e.printStackTrace();
        		logger.error(" Error adding BlockNode to Model Space, node: " + this.toString());
        	}
        }
    }

//  ---------------------------------------------------------- 

    @Override
    public void setLayer(String name) throws ComJniException {
    }

//  ---------------------------------------------------------- 
    
    /**
     * @see net.lanmerex.icecad.cadtree.ICadTreeNode#updateInCad(Object)
     */
    public void updateInCad(Object cadObject) {
        // nothing to do.
    }

//  ---------------------------------------------------------- 
    
    /**
     * @see net.lanmerex.icecad.cadtree.ICadTreeNode#deleteFromCad(Object)
     */
    public void deleteFromCad(Object cadTextArray) {
    	try {
	    	// Children go first so their entities are removed from this block while it still
	    	// exists. The block itself is deleted last.
	    	processChildNodes(cadTextArray);
	    	
	        // remove this node from parent.
	    	removeFromIdMap();
	        removeFromParent();
	        
	        // delete this AutoCAD block from the AutoCAD document.
	        block.delete();
	        incrementCadOpsCounter();
	        block.release();
	        block = null;
    	} catch (Exception e) {
    		System.out.println("Automatically Generated Exception Log(ICadBlockNode.java,80)[" + e.getClass() + "]: "
    				+ e.getMessage());
    		e.printStackTrace();
    		logger.error(" Error deleting BlockNode, node: " + this.toString());
    	}
    }

//  ---------------------------------------------------------- 
    
    /** 
     * delete all the child nodes except the DimAligned children.
     * 
     * when processing the children of this block node, we make 
     * a special case for DimAligned nodes as we do not want to delete them.
     * this is because their associated cadEntity text block would be deleted
     * which we do not want to do. 
     * 
     * @param object, the object passed from the parent.
     */
    protected void processChildNodes(Object object) {
    	try {
	        if (childrenList != null) {
	            // Walks backwards so the remaining indices stay valid if processing a child
	            // removes it from this list, as deleteFromCad does through removeFromParent.
	            for (int index = childrenList.size() - 1; index >= 0; index--) {
	                ICadTreeNode node = childrenList.get(index);
	                
	                // if the child node is of type ICadDimAlignedNode or a ICadBlockRefNode
	                // referencing this block, do not process it with this block node.
	                if (node instanceof ICadDimAlignedNode
	                        || (node instanceof ICadBlockRefNode && 
	                                ((ICadBlockRefNode)node).getBlockName().equalsIgnoreCase(blockName))) {
	                    // do not process this child node here!!! 
	                	// process the child node at the level of the parent of this block node.
	                	// otherwise the DimensionAligned child 
	                    // will be deleted from the CAD document too.
	                    node.processNode(object);
	                }
	                else {
	                	// process this child node. Note that the 
	                	// associated CAD entity of this child node will be deleted 
	                	// from the block that this node represents.
	                    node.processNode(block);
	                }
	            }
	        }
    	} catch (Exception e) {
    		System.out.println("Automatically Generated Exception Log(ICadBlockNode.java,109)[" + e.getClass() + "]: "
    				+ e.getMessage());
    		e.printStackTrace();
    	}
    }
    
//  ---------------------------------------------------------- 

    /**
     * Return the nodes that are mapped to the given ice entity
     * 
     * @param entity The ICE entity to look up
     * @return Vector The nodes that are mapped to the ICE entity
     */
    public Vector<ICadTreeNode> getNodesForEntity(EntityObject entity)
    {
    	// Only direct children are checked, by reference identity. An unmatched or null entity
    	// yields an empty vector, never null.
    	Vector<ICadTreeNode> nodes = new Vector<ICadTreeNode>();
    	
    	if (childrenList != null)
    	{
	    	for (int i = 0; i < childrenList.size(); i++)
	    	{
	    		ICadTreeNode node = childrenList.get(i);
	    		
	    		if (entity == node.getIceEntity())
	    		{
	    			nodes.add(node);
	    		}
	    	}
    	}
    	
    	return nodes;
    }
    
//  ---------------------------------------------------------- 

    public String getBlockName() {
        return this.blockName;
    }
    
    public String toString()
    {
    	return "ICadBlockNode: " + blockName + " ent: " + iceEntity;
    }
    
    public String getHandle()
	{
		if (block != null)
		{
			try
			{
				return block.getHandle();
			}
			catch (ComJniException jce)
			{
				jce.printStackTrace();
				return null;
			}
		}
		
		return null;
	}
    
    public void refreshValuesFromCadEntity()
    {
    	// Nothing to do here
    }
}
