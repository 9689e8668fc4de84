/*
 * Draws a rectangular grid of lines over a polygon's bounds, using a spacing, an offset and an
 * anchor given at construction. setGridVariables turns the polygon bounds and offsets into four
 * line counts and the edge coordinates once, in the constructor. paint then combines the canvas
 * and entity world matrices and hands them to drawGrid. drawGrid clips to the polygon mapped by
 * the canvas matrix alone and draws vertical lines rightward and leftward from local x zero. It
 * draws horizontal lines upward and downward from local y zero, then restores the previous clip.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

public class Ice2DGridNode extends Ice2DPaintableNode 
{	
	private int verticalGridLineCountLeft = 0;
	private int horizontalGridLineCountTop = 0;
	private int verticalGridLineCountRight = 0;
	private int horizontalGridLineCountBottom = 0;
	
	private Line2D.Float gridLine = new Line2D.Float();
	private float maxWidth;
	private float maxHeight;
	float scale = 1.0f;
	
	int startX = 0; //the offset of the grid used to find what lines to draw
	int startY = 0;
	int floorX = 0; //the grid anchor x
	int floorY = 0;
	
	Polygon shape = null;
	Color color = Color.BLACK;
	
	int gridSpace = 10;
	
	/**
	 * Loop counter shared by the two vertical line loops, reset to zero before each.
	 */
	int gridLineCounter;
	float bottom = 0f;
	float top = 0f;
	float left = 0f;
	float right = 0f;
	
	public Ice2DGridNode( String name, TransformableEntity ent, Matrix4f pickMat, int _offsetX, int _offsetY, int _gridAnchorX, int _gridAnchorY, Polygon _shape, Color color, int gridSpaceIn ) 
	{
		super( name, ent, pickMat );
		
		startX = _offsetX;
		startY = _offsetY;
		floorX = _gridAnchorX;
		floorY = _gridAnchorY;
		
		this.shape = _shape;
		
		this.color = color;
		gridSpace = gridSpaceIn;
				
		setGridVariables();
	}
	
	/**
	 * The counts come from bounds taken once here, so changing the polygon afterwards does not
	 * resize the grid. gridSpace must be non-zero, because the left and bottom counts use int
	 * division, which throws on zero. Example with width 100, startX 25, floorX 0 and gridSpace
	 * 10: the right count is (int)(75/10)+1 = 8 and the left count is 25/10+1 = 3. That gives
	 * lines at x = 0 to 70 and at x = 0, -10 and -20.
	 */
	private void setGridVariables()
	{
		this.maxWidth = (float) this.shape.getBounds().width;
		this.maxHeight = (float) this.shape.getBounds().height;
		this.bottom = floorY;  
		this.top = floorY+maxHeight;
		this.left = floorX;  
		this.right = floorX+maxWidth;
		this.verticalGridLineCountRight = (int) ((maxWidth -startX+floorX) / gridSpace) + 1; //get the highest number of lines you'd need + 1
		this.verticalGridLineCountLeft = ((startX - floorX) / gridSpace) + 1; //get the highest number of lines you'd need + 1
		this.horizontalGridLineCountTop = (int) ((maxHeight -startY+floorY) / gridSpace)+ 1; //get the highest number of lines you'd need + 1
		this.horizontalGridLineCountBottom = ((startY - floorY) / gridSpace)+ 1; //get the highest number of lines you'd need + 1		
	}

	public void drawGrid(Graphics2D g, Matrix4f worldSpaceMatrix, Matrix4f frameSpaceMatrix, Shape clipShape)
	{
		AffineTransform transform = new AffineTransform();
		MathUtilities.setAffineTransform(transform, frameSpaceMatrix);
		
		// The clip is mapped by frameSpaceMatrix only, while the line endpoints below go through
		// worldSpaceMatrix, so the two are in different spaces unless those matrices match.
		Shape tempClip = MathUtilities.getTransformedShape(transform, clipShape);
		Shape oldClip = g.getClip();		
		g.setColor( color );
		g.setClip( tempClip );
		gridLineCounter = 0;
	    // Each vertical line is built in grid-local space from bottom-startY to top-startY, then
	    // mapped before drawing. Starting at zero means the x = 0 line is drawn here and again in
	    // the left loop.
	    while( gridLineCounter < verticalGridLineCountRight )
	    {
	    	Point3f pStart = new Point3f((gridLineCounter)*gridSpace, (bottom-startY), 0);	    	
	    	Point3f pEnd   = new Point3f((gridLineCounter)*gridSpace, (top-startY)   , 0);	    	
	    	worldSpaceMatrix.transform(pStart);	
	    	worldSpaceMatrix.transform(pEnd);	    	

	    	gridLine.setLine( pStart.x, pStart.y, pEnd.x, pEnd.y);
	    	g.draw( gridLine );	
	    	gridLineCounter ++;
	    }
	    gridLineCounter = 0;
	    while( gridLineCounter < verticalGridLineCountLeft )
	    {
	    	Point3f pStart = new Point3f(-1*(gridLineCounter)*gridSpace, (bottom-startY), 0);	    	
	    	Point3f pEnd   = new Point3f(-1*(gridLineCounter)*gridSpace, (top-startY)   , 0);	    	

			worldSpaceMatrix.transform(pStart);	
			worldSpaceMatrix.transform(pEnd);
			
	    	gridLine.setLine( pStart.x, pStart.y, pEnd.x, pEnd.y);
	    	g.draw( gridLine );	
	    	gridLineCounter ++;
	    }

	    // Horizontal lines run from left-startX to right-startX at y = i * gridSpace, with i
	    // counting upward here and downward in the next loop.
	    for( int i = 0; i < horizontalGridLineCountTop; i++ ) 
	    {
	    	Point3f pStart = new Point3f(left-startX, i*gridSpace, 0);	    	
	    	Point3f pEnd   = new Point3f(right-startX , i*gridSpace, 0);	
			
	    	worldSpaceMatrix.transform(pStart);	
			worldSpaceMatrix.transform(pEnd);			
	    	
	    	gridLine.setLine( pStart.x, pStart.y, pEnd.x, pEnd.y );
	    	g.draw( gridLine );	
	    }	    
	    
	    for( int i = 0; i < horizontalGridLineCountBottom; i++ ) 
	    {
	    	Point3f pStart = new Point3f(left-startX, -1*i*gridSpace, 0);	    	
	    	Point3f pEnd   = new Point3f(right-startX , -1*i*gridSpace, 0);	    	

			worldSpaceMatrix.transform(pStart);	
			worldSpaceMatrix.transform(pEnd);			
	    	
	    	gridLine.setLine( pStart.x, pStart.y, pEnd.x, pEnd.y );
	    	g.draw( gridLine );	
	    }
	    
	    // Restoring the old clip keeps the grid's clip from cutting off whatever is painted after
	    // this node.
	    g.setClip(oldClip);
	}

	@Override
	public void paint(Graphics2D g, Transform3D canvasTransformMatrix, Matrix4f currentFrameMatrix, byte lod )
	{		
		// Lines go through the canvas matrix times the entity's world space matrix, while the clip
		// gets the canvas matrix alone, copied into a second matrix.
		Matrix4f entWorldSpaceMatrix = this.entity.getEntWorldSpaceMatrix();
		Matrix4f combinedWorldSpaceMatrix = new Matrix4f();
		
		canvasTransformMatrix.get(combinedWorldSpaceMatrix); // grab the current canvas matrix 

		combinedWorldSpaceMatrix.mul(entWorldSpaceMatrix); // multiply it by the space we live in to get our final matrix		
		
		Matrix4f frameMatrix = new Matrix4f();
		canvasTransformMatrix.get(frameMatrix);
		
		drawGrid(g, combinedWorldSpaceMatrix, frameMatrix, this.shape );
		
	}	
	
}
