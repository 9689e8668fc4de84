/*
 * Holds a rectangle in model coordinates that can be drawn as a translucent blue-to-red gradient
 * through the current 3D view transform. The rectangle can be resized from a drag diagonal with
 * optional grid snapping, or moved in place. realTimeDraw converts the view matrix to an
 * AffineTransform, fills the transformed rectangle, and restores the caller's paint and composite.
 * Clones get their own copy of the rectangle but share the paintable.
 */
package net.lanmerex.icelib.main;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;

public class ISquare {

	/**
	 * Source-over blending at 10% opacity, so the fill only tints what lies underneath.
	 */
	private AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.1f);

	/**
	 * Cyclic, so the colours repeat every 100 user-space units instead of clamping.
	 */
	private GradientPaint gradient = new GradientPaint(0, 0,
			Color.BLUE, 100, 100, Color.RED, true);
	
	private ISquarePaintable iSquarePaintable;
	
    private Rectangle2D.Float rectangle;
    
    private Matrix4f paintMatrix = new Matrix4f();
    
    private AffineTransform transform;
    
    private Shape transformedShape;

	private Composite originalComposite;

	private Paint originalPaint;
	
    
    public ISquare(){
    	// Unit square centred on the origin.
    	this(-.5f,-.5f,1f,1f);
    }
    
    public ISquare(Point3f origin, float width, float depth){
    	this(origin.x, origin.y, width, depth);
    }
    
    public ISquare(float x, float y, float width, float depth){
    	this(new Rectangle2D.Float(x, y, width, depth));
    }
    
    public ISquare(Rectangle2D.Float rectangle){
        // The rectangle is copied, so later changes to the caller's rectangle do not affect this
        // square; setRectangle, by contrast, stores the reference itself.
        this.rectangle = (Rectangle2D.Float)rectangle.clone();    	
    }

	public void realTimeDraw(Graphics2D g, Transform3D currentViewTransform3D) {
        // Rebuilt on every call; the fields keep only the values from the last draw.
        paintMatrix = new Matrix4f();
        currentViewTransform3D.get(paintMatrix);
        transform = new AffineTransform();
        MathUtilities.setAffineTransform( transform, paintMatrix );
        transformedShape = MathUtilities.getTransformedShape(transform, rectangle);
        originalComposite = g.getComposite();
		originalPaint = g.getPaint();
        
        g.setPaint(gradient);
		g.setComposite(composite);
        g.fill(transformedShape);
        // Restores the caller's paint and composite so drawing that follows is unaffected.
        g.setPaint(originalPaint);
		g.setComposite(originalComposite);
    }

	public void setFrameFromDiagonal(float x1, float y1, float x2, float y2, boolean snap, float gridSize) {
		if(snap) {
			x1 = snapDimensionToGrid(x1, gridSize);
			y1 = snapDimensionToGrid(y1, gridSize);
			x2 = snapDimensionToGrid(x2, gridSize);
			y2 = snapDimensionToGrid(y2, gridSize);
		}
		rectangle.setFrameFromDiagonal(x1, y1, x2, y2);
    }
	
	/**
	 * Snaps to the nearest multiple of gridSize only when x lies within a quarter grid of it. With
	 * grid 10: 22 becomes 20, 28 becomes 30, and 25 stays 25. A grid of 0 gives a NaN remainder,
	 * so x is returned unchanged.
	 */
	private float snapDimensionToGrid(float x, float gridSize) {
		float gridRemainder = x % gridSize;
		float absGridRemainder = Math.abs(gridRemainder);
		float roundingTolerance = 0.25f * gridSize;
		float newX = x;
		if(absGridRemainder < roundingTolerance) {
			newX = x - gridRemainder;
		} else if(absGridRemainder > gridSize - roundingTolerance && absGridRemainder < gridSize) {
			// Java's % keeps the sign of x, so dividing by its absolute value gives ±1 and rounds
			// away from zero. For example, -28 has remainder -8, giving -28 + 8 - 10 = -30.
			newX = x - gridRemainder + (gridSize * gridRemainder / absGridRemainder);
		}
		return newX;
	}

	/**
	 * Copies the rectangle through the copying constructor, then carries over the same paintable
	 * reference.
	 */
	@Override
	public Object clone(){
    	ISquare newISquare = new ISquare(this.getRectangle());
    	return buildClone(newISquare);
    }
    
    private ISquare buildClone(ISquare clone){
    	// set clone members with this's!
    	clone.setISquarePaintable(this.getISquarePaintable());
    	
    	return clone;
    }
    
    @Override
    public String toString(){
    	String result = "";
    	
    	result += "IRectangle:" + "";
    	return result;
    }

	public Rectangle2D.Float getRectangle() {
		return rectangle;
	}

	public void setRectangle(Rectangle2D.Float rectangle) {
		this.rectangle = rectangle;
	}

	public ISquarePaintable getISquarePaintable() {
		return iSquarePaintable;
	}

	public void setISquarePaintable(ISquarePaintable squarePaintable) {
		iSquarePaintable = squarePaintable;
	}

	/**
	 * Moves the stored rectangle in place, which callers holding it from getRectangle will also
	 * see.
	 */
	public void translateRectangle(float dx, float dy) {
		this.rectangle.x += dx;
		this.rectangle.y += dy;
	}



}
