package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import javax.vecmath.Point3f;

import jcw.AutoCAD.AcadBlock;
import jcw.AutoCAD.AcadCircle;
import jcw.AutoCAD.IAcadModelSpace;

import net.lanmerex.icelib.main.CircleEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleWork;
import net.lanmerex.utilities.ConversionUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;

import org.apache.log4j.Logger;

/**
 * The ICadCircleNode represents an AcadCircle entity in IcePanel.
 */
public class ICadCircleNode extends ICadTreeNode {
    /** logger. */
    private static Logger logger = Logger.getLogger(ICadCircleNode.class);

    /** the cad circle entity corresponding to this node. */
    private AcadCircle cadCircle;
    
    /** the center point passed in from IcePanel for circle creation. */
    private double[] circleCenterArray = new double[3];

    /** the radius passed in from IcePanel for circle creation. */
    private double radius;

    /** the color of the cad circle (1 is red). */
    private int color = 1;
    
    

//  ------------------------------------------------------------------------ 

    /** the update flags for directly updating the center point, radius and color of the cad circle. */
    /** update center point. */
    private boolean updateCenter = false;

    /** update radius. */
    private boolean updateRadius = false;

    /** update color. */
    private boolean updateColor = false;
    
//  ------------------------------------------------------------------------ 
    
    /**
     * @param ptCenter The circle center.
     * @param radius The circle radius.
     */
    public ICadCircleNode(CADPaintable iceEntity, Point3f ptCenter, double radius) {
        // Radii below 0.0001, including zero and negatives, become 0.001; e.g. 0 becomes 0.001.
        // The arc node uses 0.01 for the same case.
        super(iceEntity);
        
        this.radius = radius;
        if (radius < 0.0001f)
        	this.radius = 0.001f;

        // The center is widened from float to double, so it keeps only float precision.
        circleCenterArray[0] = ptCenter.x;
        circleCenterArray[1] = ptCenter.y;
        circleCenterArray[2] = ptCenter.z;
    }

//  ------------------------------------------------------------------------ 

    /**
     * @see net.lanmerex.icecad.cadtree.ICadTreeNode#addToCad(Object)
     */
    public void addToCad(Object cadObject) {

        // add this AcadCircle to the model space.
        if (cadObject instanceof IAcadModelSpace) {
            // Only model space and blocks are handled. Any other target leaves the node unadded,
            // without error.
            IAcadModelSpace modelSpace = (IAcadModelSpace)cadObject;
        	
            try {

                Variant centerPointCad = ConversionUtilities.getCadArray(circleCenterArray);
              
                incrementCadOpsCounter();
                // The radius is narrowed to float and passed through getCADFloat before it reaches
                // CAD.
                cadCircle = modelSpace.addCircle(centerPointCad, ConversionUtilities.getCADFloat((float)radius));
                
                incrementCadOpsCounter();
                cadObjectId = cadCircle.getObjectID();
                
                incrementCadOpsCounter();
                ICadDocumentController.setXData(cadCircle, "Ice_Circle");
                
                incrementCadOpsCounter();
                // set the color of the cadCircle
                cadCircle.setColor(color);
                
                incrementCadOpsCounter();
                // addToIdMap runs last, so any earlier failure leaves the node out of the id map.
                addToIdMap();
            } catch (Exception e) {
            	System.out.println("Automatically Generated Exception Log(ICadCircleNode.java,78)[" + e.getClass()
            			+ "]: " + e.getMessage());
            	logger.debug(" Error adding CircleNode to Model Space, node: " + this.toString());
            }
        }
        
        // this is to add the Circle entity to a block in CAD.
        if (cadObject instanceof AcadBlock) {
        	AcadBlock cadBlock = (AcadBlock)cadObject;
        	
            try {
                cadCircle = cadBlock.addCircle(ConversionUtilities.getCadArray(circleCenterArray), 
                											  ConversionUtilities.getCADFloat((float)radius));
                
                incrementCadOpsCounter();
                cadObjectId = cadCircle.getObjectID();
                
                incrementCadOpsCounter();
                ICadDocumentController.setXData(cadCircle, "Ice_Circle");
              
                incrementCadOpsCounter();
                cadCircle.setColor(color);
                
                incrementCadOpsCounter();
                addToIdMap();
            } catch (Exception e) {
            	System.out.println("Automatically Generated Exception Log(ICadCircleNode.java,107)[" + e.getClass()
            			+ "]: " + e.getMessage());
            	logger.debug(" Error adding CircleNode to Block, node: " + this.toString());
            }
        }
    }

//  ------------------------------------------------------------------------ 

    /**
     * @see net.lanmerex.icecad.cadtree.ICadTreeNode#deleteFromCad(Object)
     */
    public void deleteFromCad(Object cadTextArray) {
        
    	try {	
    		processChildNodes(cadTextArray);
    		
	    	// remove this node from parent.
	    	removeFromIdMap();
	        removeFromParent();
	        
	        // delete this AutoCAD Circle from the AutoCAD document.
	        cadObjectId = -1;
	        // With no CAD circle, cadCircle is null and the exception is only logged; the id has
	        // already been cleared by then.
	        cadCircle.delete();
	        incrementCadOpsCounter();
	        cadCircle.release();
	        cadCircle = null;
    	} catch (Exception e) {
    		System.out.println("Automatically Generated Exception Log(ICadCircleNode.java,128)[" + e.getClass() + "]: "
    				+ e.getMessage());
    		logger.debug(" Error deleting CircleNode, node: " + this.toString());
    	}
    }

//  ------------------------------------------------------------------------ 

    
    
    /**
     * Set the layer of the Cad Entity
     * 
     * @see net.lanmerex.icecad.cadtree.ICadTreeNode#setLayer(String)
     */
    public void setLayer(String name) throws ComJniException {
        if(cadCircle != null) {
            cadCircle.setLayer(name);    
        } else
        {
            logger.debug(" Error setLayer ICadCircleNode, node is null" );
        }
    }
    
//  ------------------------------------------------------------------------ 

    /**
     * @see net.lanmerex.icecad.cadtree.ICadTreeNode#updateInCad(Object)
     */
    public void updateInCad(Object cadObject) {
        
    	try {
	    	// if the Center is updated
	        if (updateCenter) {
	            // Flags are cleared before each COM call, so a failing call is not retried, and
	            // the updates after it in this method are skipped.
	            updateCenter = false;
	            
	            Variant centerPointArray = ConversionUtilities.getCadArray(circleCenterArray);
	            cadCircle.setCenter(centerPointArray);
	        }
	        
	        // if the Radius is updated
	        if (updateRadius) {
	            updateRadius = false;
	            
	            // the radius of the CADCircle is a Float type
	            float radiusFloat = ConversionUtilities.getCADFloat((float)radius);
	            
	            cadCircle.setRadius(radiusFloat);
	        }
	        
	        
	        // if the Color is updated
	        if (updateColor) {
	            updateColor = false;
	            
	            cadCircle.setColor(color);
	        }
    	} catch (Exception e) {
    		System.out.println("Automatically Generated Exception Log(ICadCircleNode.java,163)[" + e.getClass() + "]: "
    				+ e.getMessage());
    		logger.debug(" Error updating CircleNode, node: " + this.toString());
    	}
    }

//  ------------------------------------------------------------------------ 

    /**
     * @param ptCenter, the center of the CADCircle
     */
    public void setCenter(Point3f ptCenter) {
        
    	// check to see if the center of the circle has moved 
        // more than the AutoCAD tolerance to update it
        // in the AutoCAD document.
        Point3f currentCenter = new Point3f((float)circleCenterArray[0], (float)circleCenterArray[1], (float)circleCenterArray[2]);
        
        // Moves of 0.002 or less are ignored; e.g. a shift of 0.001 leaves both the stored center
        // and the CAD circle as they are. The distance is computed in float.
        if (currentCenter.distance(ptCenter) > 0.002f) {
            
        	circleCenterArray[0] = ptCenter.x;
	        circleCenterArray[1] = ptCenter.y;
	        circleCenterArray[2] = ptCenter.z;

	        updateCenter = true;
        }
    }
    
    public Point3f getCenter() {
    	// Builds a new point on each call, so changing the result does not affect the node.
    	return new Point3f((float)circleCenterArray[0], (float)circleCenterArray[1], (float)circleCenterArray[2]);
    }
    
    
    
    /**
     * We only update instances of the same node type
     * 
     * @see net.lanmerex.icecad.cadtree.ICadTreeNode#updateNode(net.lanmerex.icecad.cadtree.ICadTreeNode)
     */
    public boolean updateNode(ICadTreeNode node)
    {
    	// Only ICadCircleNode sources are used. Each setter applies its own change test, so
    	// unchanged values set no flag.
    	if (node instanceof ICadCircleNode)
    	{
    		ICadCircleNode circleNode = (ICadCircleNode)node;
    		
    		// update center
    		double[] center = circleNode.getCircleCenterArray();
    		setCenter(new Point3f((float)center[0], (float)center[1], (float)center[2]));
    		
    		// update radius
    		setRadius(circleNode.getRadius());
    		
    		// update color
    		setColor(circleNode.getColor());
    		
    		return true;
    	}
    	else
    	{
    		logger.debug("ICadCircleNode can't update with the node of class " + node.getClass());
    		return false;
    	}
    }

//  ------------------------------------------------------------------------ 
    
    public double getRadius() {
        return radius;
    }

//  ------------------------------------------------------------------------ 
    
    public double getCadEntityRadius() {
    	try {
    		// Returns -1 when the radius cannot be read; refreshValuesFromCadEntity stores that
    		// value as is.
    		return (double)ConversionUtilities.getIceFloat((float)cadCircle.getRadius());
    	} catch(ComJniException e) {
    		e.printStackTrace();
    		return -1;
    	}
    }
    
//  ------------------------------------------------------------------------ 
    
    public void setRadius(double radius) {
        // Changes within 0.002 are dropped. Unlike the constructor, no minimum radius applies
        // here.
        if (Math.abs(this.radius - radius) > 0.002f) {
            this.radius = radius;

            updateRadius = true;
        }
    }

//  ------------------------------------------------------------------------ 
    
    public int getColor() {
        return color;
    }
    
//  -----------------------------------------------
    
    public int getCadEntityColor() {
    	try {
    		return cadCircle.getColor();
    	} catch(ComJniException e) {
    		e.printStackTrace();
    		// On a failed read this falls back to 1, the same value as the default color.
    		return 1;
    	}
    }
    
//  ------------------------------------------------------------------------ 
    
    public void setColor(int color) {
        // Any different color number counts as a change; there is no tolerance.
        if (this.color != color) {
            this.color = color;

            updateColor = true;
        }
    }
    
//  ---------------------------------------------------- 
    
    public double[] getCircleCenterArray() {
		// Returns the live array; writes through it bypass setCenter and set no update flag.
		return circleCenterArray;
	}
    
//  ---------------------------------------------------- 
    
    public Point3f getCadCircleCenter() {
    	try {
    		return ConversionUtilities.getIcePoint(cadCircle.getCenter());
    	} catch(ComJniException e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    
//  ---------------------------------------------------- 
    
    public void setCircleCenterArray(double[] circleCenterArray) {
		// Stores the given array itself, so later writes by the caller change the center without
		// setting updateCenter.
		this.circleCenterArray = circleCenterArray;
	}
    
//  ---------------------------------------------------- 
    
    public void refreshValuesFromCadEntity() {
    	try {
    		// A null center from a failed read throws here and is caught before any field changes.
    		Point3f center = getCadCircleCenter();
    		
    		circleCenterArray[0] = center.x;
	        circleCenterArray[1] = center.y;
	        circleCenterArray[2] = center.z;
	        
	        radius = (float) getCadEntityRadius();
	        
	        color = getCadEntityColor();
	        
    	}
    	catch (Exception e)
    	{
    		System.out.println("Automatically Generated Exception Log(ICadCircleNode.java,303)[" + e.getClass() + "]: "
    				+ e.getMessage());
    		e.printStackTrace();
    	}
    }

//  ---------------------------------------------------- 
	 
     /**
     * Called when we detect that a value has been modified.  Here we should make the proper changes to the Ice Entity and propagate
     * to other Cad Entities if necessary
     * 
     * @param listener The Listener that was the object of the modification
     */
    public boolean handleModifiedNode(ICadIceDocumentListener listener, int objectId)
    {
        super.handleModifiedNode(listener, objectId);
    	
    	try
    	{	
	        // get the CAD info
    		CADPaintable iceEntity = this.getIceEntity();
    		
	        // All CAD values are read before the entity type is checked, even when only the center
	        // is used.
	        Point3f center = getCadCircleCenter();
	        
	        double radius = this.getCadEntityRadius();
	        
	        int color = this.getCadEntityColor();
	        
	        Solution solution = listener.getSolution();
	        
	        if (iceEntity instanceof CircleEntity)
	        {
	        	CircleEntity circle = (CircleEntity) iceEntity;
	        	
		        // go through the command module to handle the changes
		        CommandModule commandModule = CommandModule.getInstance(solution);
		        
		        commandModule.executeModifyCircleCommand(listener, circle, (float) radius, center, color);
	        }
	        // If it's some other type of entity, it'll be handled as a "move"
	        else if (iceEntity instanceof TransformableEntity)
	        {
	        	TransformableEntity transformableEntity = (TransformableEntity) iceEntity;
	        	
			    // Other transformable entities are moved from their base point to the CAD circle
			    // center. Radius and color changes are not applied to them.
			    CommandModuleWork.moveCommandDoAction(solution, transformableEntity.getBasePoint3f(), center, null, null);
	        }
	        
    	}
    	catch (Exception e)
    	{
    		System.out.println("Automatically Generated Exception Log(ICadCircleNode.java,336)[" + e.getClass() + "]: "
    				+ e.getMessage());
    		e.printStackTrace();
    	}
    	
    	// Always reports true, even after a caught exception or when the entity matches neither
    	// type.
    	return true;
    }
    
//  ---------------------------------------------------- 	 
	 
	public String toString() {
		Point3f point = new Point3f((float)circleCenterArray[0], (float)circleCenterArray[1], (float)circleCenterArray[2]);
        return "ICadCircleNode" +  
        		" ent: " + iceEntity +
                " center: " + point +
                " radius: " + radius + 
                " color: " + color;
	}
}
