/*
 * Draws a filled, outlined circle around a point as a temporary marker in the 2D view. The
 * constructor fixes the circle's geometry once; the first draw2D call builds the shape node from
 * it and adds it to the container passed in, and later calls reuse that node, adding it again only
 * when the container no longer holds it. setOpacity may be called before or after the first draw,
 * and destroy removes the node from the last container it was added to.
 */
package com.dalmedex.icebox.icecore.entity.primitive;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Ellipse2D;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

/**
 * This is a special TransformableEntity that will create a temporary highlight
 * graphic around an area.
 *
 */
public class TemporaryHighlight extends TransformableEntity { 
     
    /**
     * Stroke width given to BasicStroke for the outline.
     */
    private final int LINE_THICKNESS = 5; 
    /**
     * Lower bound for each scaled side, so a zero-sized area still gets a visible circle: width 0
     * gives max(0, 6) = 6.
     */
    private final float MINIMUM_DIMENSION = 6;
    /**
     * Factor applied to width and height to leave a margin between the area and the circle.
     */
    private final float BUFFER_AMOUNT = 1.5f; 
    private Ice2DLightShapeNode shapeNode = null;
    private Ellipse2D boundingCircle;  
    private Ice2DContainer rootContainer;
    /**
     * Kept so that an opacity set before the node exists is applied when draw2D creates it.
     */
    private float myOpacity = 1;
    /**
     * Layer name passed to the shape node, separate from the value getDefaultLayerName returns.
     */
    private final String LAYER_NAME = "ZoomToHighlight";

    public TemporaryHighlight(float x, float y, float width, float height) {        
        super("TemporaryHighlight", Solution.typeObjectByName("Marker"));
         
        //Establish the bounding circle...
        float internalWidth = Math.max(width * BUFFER_AMOUNT, MINIMUM_DIMENSION);
        // Example: width 10 and height 2 give 15 and max(3, 6) = 6.
        float internalHeight =  Math.max(height * BUFFER_AMOUNT, MINIMUM_DIMENSION);
        // The larger side is used as the circle's diameter, so the highlight stays round; for the
        // example above it is 15.
        float radius = internalWidth > internalHeight  ? internalWidth : internalHeight; 
        // Shifting the origin by half the diameter centres the circle on (x, y); the example gives
        // a 15 by 15 box starting at (x - 7.5, y - 7.5).
        boundingCircle = new Ellipse2D.Float(x - radius * 0.5f, y - radius * 0.5f, radius, radius); 
         
    }
      
    @Override
    public void draw2D(int layer, Ice2DContainer rootContainer, SolutionSetting settings) {

        // Built lazily once and then reused, so repeated draws don't create new nodes.
        if (shapeNode == null) { 
            shapeNode = new Ice2DLightShapeNode(LAYER_NAME,this,boundingCircle,new Color(0,155,72));
            
            shapeNode.setColor(new Color(0,155,72));
            shapeNode.setFill(true);
            shapeNode.setFillColor(new Color (120, 224, 120));   
            shapeNode.setSemiTransparent(true);
            shapeNode.setFillOpacity(myOpacity);    
            shapeNode.setStroke(new BasicStroke(LINE_THICKNESS));
            shapeNode.setPseudoMoveable(true);
            shapeNode.setSelectable(false);
        } 
        // Added only when missing, which avoids duplicates on redraw and re-adds the node to a new
        // or cleared container; the container is remembered for destroy.
        if (!rootContainer.containsNode(shapeNode)) {

            this.rootContainer = rootContainer; 
            this.rootContainer.add(shapeNode);
        } 
        super.draw2D(layer, rootContainer, settings);
    }

    public void setOpacity(float newOpacity) { 
        this.myOpacity = newOpacity;
        // Before the first draw there is no node yet; the stored value is applied when it is
        // created.
        if (shapeNode !=null) {
            shapeNode.setFillOpacity(newOpacity);
        }
        
    }
     

    @Override
    public String getDefaultLayerName() {
        return "Temporary";
    } 

	@Override
	public void destroy() {
		// Skipped when draw2D never ran, since the node was then never added anywhere.
		if(rootContainer!=null) {
			this.rootContainer.removeNode(shapeNode);
		}
		super.destroy();
	}
}
