package net.lanmerex.icelib.main;

import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.IceDimensionNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;

/**
 * This interface should be used by objects that are able to be composed in one
 * class for dimensions. <br/>
 * Example 1: the dimension for the length of a wall <br/>
 * Example 2: a dimension that is a paperspace alignedDimension <br/>
 * This has been created to be able to make all of the queries and drawing calls
 * to these objects uniform.
 * 
 */
public interface IceDimensionInterface extends Comparable<IceDimensionInterface> {

    /**
     * @return returns the entity that this dimension is on
     */
    public TransformableEntity getEntity();

    /**
     * This method should return the measured value for this dimension
     * 
     * @return returns the measured value for the dimension
     */
    public float getDimension();

    /**
     * This method will draw a dimension in cad
     * @param rootNode
     * @param mode
     * @param entity
     */
    public void drawCad(ICadTreeNode rootNode, int mode,
            EntityObject entity);

    /**
     * @param isSelectable
     * @see net.lanmerex.icebox.canvas2d.IceDimensionNode#setSelectable(boolean)
     */
    public void setNodeSelectable(boolean isSelectable);

    /**
     * This method will set the layer name to draw the dimension to in 2d
     * @param layerName
     */
    public void setLayerName(String layerName);
    
    /**
     * This method will be used to query how much offset should be used in
     * calculating the item's rotation
     * @return the rotation offset
     */
    public float getRotationOffset();
    
    /**
     * This boolean will be used to set if dimension points need to be 
     * modified 
     * @return if dimension points should be modified
     */
    public boolean isModifyDimPoints();
    
    /**
     * If the dimension text should be rotated for the view
     * @return true if the dimension text should be rotated for the view
     */
    public boolean isFixTextRotation();

    /**
     * This method will set the dimension visible or not
     * @param visible the visible to set
     */
    public void set2DVisible(boolean visible);
    

    /**
     * This method will set the dimensions selected property
     *  (for the 2d drawing)
     * @param selected the selected to set
     */
    public void setPaintSelected(boolean selected);

    /**
     * This method will delete a dimension from a drawing
     */
    public void destroy();

    /**
     * The angular dimension builds its root node on the first call and updates that same node on
     * later calls.
     */
    public void draw2D(
			int mode,
			Ice2DContainer node2D,
			SolutionSetting setting,
			Matrix4f worldMatrix);

	/**
	 * Removes the 2D node from its parent and releases it, leaving the CAD part as it is.
	 */
	public void destroy2D();

    /**
     * For the angular dimension this is null before the first draw2D and after destroy2D.
     */
    public IceDimensionNode getDimensionRootNode();

    /**
     * Implementations may do nothing here. The angular dimension ignores elevation changes.
     */
    public void doModifyDimPointsForElevation(float dcmElevation, float selectedWallHeight);
}
