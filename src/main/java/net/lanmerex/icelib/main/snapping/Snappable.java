package net.lanmerex.icelib.main.snapping;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;

/**
 * Contract for objects that take part in snapping; rotating point rules also cast them to
 * EntityObject and DesignEntity.
 */
public interface Snappable {
	public final static int SNAPPABLE_BOUNDS_SIZE =10;
    
    // Get the snap data for an item
    public SnappingData getSnapData();
    /**
     * Rules look up candidate entities here by snap key, so this data must already be in world
     * coordinates.
     */
    public WorldSnappingData getWorldSnapData();
    
    /**
     * getBoundingShape - get the bounding Shape of this object.
     * @return the bounding Shape
     */
    public Shape getBoundingShape();
     
    /**
	 * calculateSnap - this method will do all of the work for the calculation
	 * of the snap assistance for the object in question.
	 * @param solution - the solution that is making this request
	 */
    public void calculateSnap(Solution solution);

    /**
     * getBoundingRect - get the non-rotated bounding rectangle for this 
     * 		object.
     * @return the Rectangle for this object.
     */
    public Rectangle getBoundingRect();
    public Rectangle getRealBoundingRect();
    
    // Check if the snap data is hidden from the world data
    public boolean isSnapHide();
    public void setSnapHide(boolean hide);
    
    // Free all edges attached to this object
    public void freeAllEdges();
    
    // Set the bounding shape in world coordinates
    public void setBounds(float borderBuffer);
    
    // Set the bounding shape of the real object
    public void setRealBounds();
    
    /**
     * transformWorldSnapData - transform the world data of the snapping data.
     * @param worldTransform - the transform to apply to this object.
     */
    public void transformWorldSnapData(AffineTransform worldTransform);
    
    // Get the host of this object
    public Hostable getHost();
    
    // Debug info
    public void setSnapDebugPoint(Point3f worldDebugPoint3f);
    /**
     * Debug output only; the two vectors are filled by the implementation.
     */
    public void getDebugSnapDataInfo(Vector vector1, Vector vector2);

    // Manage snapping state
    public boolean isSnapping();
	public boolean canSnapWith(Snappable other);
	public boolean shouldSnap();	
}
