/*
 * Mirrors one AutoCAD point entity as a tree node that holds only its position and a name used for
 * display. addToCad creates the point in a model space or block, tags it with extended data and
 * registers it in the id map. setInsertionPoint, also reached through updateNode, stores a real
 * move and raises updateIP, and updateInCad then sends it with setCoordinates.
 * refreshValuesFromCadEntity copies the entity's coordinates back, and deleteFromCad processes
 * children, unregisters the node and deletes the entity. Every call on the entity needs addToCad
 * to have assigned cadPoint first.
 */
package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import javax.vecmath.Point3f;

import jcw.AutoCAD.AcadBlock;
import jcw.AutoCAD.AcadPoint;
import jcw.AutoCAD.IAcadModelSpace;

import net.lanmerex.utilities.ConversionUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;

import org.apache.log4j.Logger;

public class ICadPointNode extends ICadTreeNode
{
    private static Logger logger = Logger.getLogger(ICadPointNode.class);
    /**
     * Kept as doubles for getCadArray; getIpArray hands out this same array.
     */
    private double[] ipArray = new double[3];               // insertion point
    /**
     * Null until addToCad succeeds, and null again after deleteFromCad.
     */
    private AcadPoint cadPoint = null;

    //updating
    private boolean updateIP = false;
    
    private boolean visible = false;
    /**
     * Read only by toString.
     */
    private String pointName = "";

    /**
     * Only stores the values; nothing is sent to AutoCAD until addToCad.
     */
    public ICadPointNode(CADPaintable iceEnt, Point3f ip, String name)
    {
        super(iceEnt);
        
        // cad insertion point
        ipArray[0] = ip.x;
        ipArray[1] = ip.y;
        ipArray[2] = ip.z;
        
        pointName = name;
    }

    /**
     * Adds the point to the given model space or block.
     */
    @Override
    public void addToCad(Object cadObject)
    {
        // Any container that is neither a model space nor a block is ignored without a log entry.
        if(cadObject instanceof IAcadModelSpace)
        {
            IAcadModelSpace cadModelSpace = (IAcadModelSpace) cadObject;
            try
            {
                // add to cad
                cadPoint = cadModelSpace.addPoint(ConversionUtilities.getCadArray(ipArray));
                // One counter step for each COM call, so a successful add counts three operations.
                incrementCadOpsCounter();
                cadObjectId = cadPoint.getObjectID();
                incrementCadOpsCounter();

                // set Xdata on the point
                ICadDocumentController.setXData(cadPoint, "Ice_Point");
                incrementCadOpsCounter();
                
                // Reached only when all three calls succeeded; after an exception the node stays
                // out of the id map.
                addToIdMap();
            }catch(Exception e)
            {
                System.out.println("Automatically Generated Exception Log(ICadPointNode.java,59)[" + e.getClass()
                        + "]: " + e.getMessage());
                logger.debug(" Error adding PointNode to ModelSpace, node: " + toString());
            }
        }//end if ModelSpace

        if(cadObject instanceof AcadBlock)
        {
            // add to the block
            AcadBlock block = (AcadBlock)cadObject;
            try
            {
                // Same steps as the model space branch, with the block as the container.
                cadPoint = block.addPoint(ConversionUtilities.getCadArray(ipArray));
                incrementCadOpsCounter();
                cadObjectId = cadPoint.getObjectID();
                incrementCadOpsCounter();

                // set Xdata on the point
                ICadDocumentController.setXData(cadPoint, "Ice_Point");
                incrementCadOpsCounter();

                addToIdMap();
            }catch(Exception e)
            {
                System.out.println("Automatically Generated Exception Log(ICadPointNode.java,84)[" + e.getClass()
                        + "]: " + e.getMessage());
                logger.debug(" Error adding PointNode to Block, node: " + toString());
            }
        }// end if Block
    }

	/**
	 * Deletes the point from cad and nulls out the cad object reference.
	 */
	@Override
	public void deleteFromCad(Object cadObject)
	{
		// Children are processed first, then the node leaves the id map and its parent, and its id
		// is reset to -1 before the entity is deleted.
		try
		{
			// recursively delete all children
			processChildNodes(cadObject);
			
			// delete the object from cad
    		removeFromIdMap();
		    removeFromParent();
            cadObjectId = -1;
			// If cadPoint is null, the exception is caught below after the node has already left
			// the map and its parent.
			cadPoint.delete();
			incrementCadOpsCounter();
			cadPoint.release();
			cadPoint = null;
		}catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log(ICadPointNode.java,104)[" + e.getClass() + "]: "
			        + e.getMessage());
			logger.debug(" Error deleting PointNode, node: " + toString());
		}
	}

	public void setInsertionPoint(Point3f ip)
	{
	    // Moves shorter than 0.002 in straight-line distance are ignored: from (1,1,0), a new
	    // point (1.001,1.001,0) is about 0.0014 away and is dropped.
	    Point3f pt = new Point3f((float)ipArray[0], (float)ipArray[1], (float)ipArray[2]);
	    if(pt.distance(ip) > 0.002F)
	    {
	        updateIP = true;
	        ipArray[0] = ip.x;
	        ipArray[1] = ip.y;
	        ipArray[2] = ip.z;
	    }
	}

	/**
	 * Set Autocad Entity layer.
	 * 
	 * @param layerName the layer name to be set
     * @throws ComJniException 
	 * 
	 */
    @Override
    public void setLayer(String layerName) throws ComJniException
	{
		// Acts only once addToCad has assigned the entity; otherwise it logs the call and returns.
		if(cadPoint != null)
			cadPoint.setLayer(layerName);
        else
            logger.debug(" Error setLayer ICadPointNode, node is null");
	}

	/**
	 * Updates the point in AutoCAD.
	 *  
	 * @param cadObjectRef
	 */
	@Override
	public void updateInCad(Object cadObjectRef)
	{
		try
		{
    		// The flag is cleared before sending, so a failed setCoordinates is not retried on a
    		// later call.
    		if(this.updateIP)
    		{
    			updateIP = false;
    			Variant ipVariant = ConversionUtilities.getCadArray(ipArray);
    			cadPoint.setCoordinates(ipVariant);
    			incrementCadOpsCounter();
    		}
       }catch(Exception e)
       {
           System.out.println("Automatically Generated Exception Log(ICadPointNode.java,139)[" + e.getClass() + "]: "
                   + e.getMessage());
           logger.debug(" Error updating PointNode, node: " + toString());
       }
	}

    public double[] getIpArray()
    {
        // Returns the live array; writing into it moves the stored point without raising updateIP.
        return ipArray;
    }

	/**
	 * Updates this cad object node with the given node.
	 * 
	 * @param node
	 */
	@Override
	public boolean updateNode(ICadTreeNode node)
	{
	    // Only the other node's position is used; its name is not copied, and false is returned
	    // only for a node of another class.
	    if(node instanceof ICadPointNode)
	    {
	        ICadPointNode point = (ICadPointNode)node;
	        double[] ipArray = point.getIpArray();
	        Point3f ip = new Point3f((float)ipArray[0], (float)ipArray[1], (float)ipArray[2]);
	        setInsertionPoint(ip);
	    }else
	    {
	        logger.debug("ICadPointNode can't update with the node of class " + node.getClass());
	        return false;
	    }
	    return true;
	}

	/**
	 * Returns a string representation of the icad point node object.
	 * @return
	 */
	@Override
	public String toString()
	{
		Point3f ip = new Point3f((float) ipArray[0], (float) ipArray[1], (float) ipArray[2]);
		// iceEntity is concatenated as an object, so its own toString output is printed.
		return "ICadPointNode " + pointName + " ent: " + iceEntity + " ip: " + ip;
	}

    @Override
	public String getHandle()
	{
		// Returns null when no entity exists or when reading the handle throws; the exception is
		// only printed.
		String handle = null;
		if(cadPoint != null)
		{
			try
            {
	            handle = cadPoint.getHandle();
            }
            catch( ComJniException e )
            {
	            e.printStackTrace();
            }
		}
		return handle;
	}

    @Override
    public void refreshValuesFromCadEntity()
    {
        try
        {
            // Overwrites the stored position directly and leaves updateIP as it is.
            Variant cadPtVariant = cadPoint.getCoordinates();
            Point3f cadPt = ConversionUtilities.getIcePoint(cadPtVariant);
            ipArray[0] = cadPt.x;
            ipArray[1] = cadPt.y;
            ipArray[2] = cadPt.z;
        }
        catch (Exception e)
        {
            System.out.println("Automatically Generated Exception Log(ICadPointNode.java,196)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
        }
    }
}
