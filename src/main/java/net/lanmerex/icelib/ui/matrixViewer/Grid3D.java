package net.lanmerex.icelib.ui.matrixViewer;

import java.awt.Color;
import java.awt.Graphics;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

/** This class will just take the matrix passed to it in the draw method and project some x-y
 * lines onto the surface of it (which should result in a 3d grid drawing of the plane represented by it */
public class Grid3D
{
	private static final float DEFAULT_GRID_X_MIN=-100;
	private static final float DEFAULT_GRID_Y_MIN=-100;
	private static final float DEFAULT_GRID_X_MAX=100;
	private static final float DEFAULT_GRID_Y_MAX=100;
	private static final float DEFAULT_GRID_SIZE=10;
	private Point3f gridCenter=new Point3f(0,0,0);
	private Point3f gridLineStart=new Point3f();
	private Point3f gridLineEnd=new Point3f();
	private Point3f gridLineStartView=new Point3f();
	private Point3f gridLineEndView=new Point3f();

	/** draws a simple grid in space */
	public void drawGrid(Graphics inGraphics,Matrix4f inMatrix)
	{
		drawGrid(inGraphics,DEFAULT_GRID_X_MIN,DEFAULT_GRID_Y_MIN,DEFAULT_GRID_X_MAX,DEFAULT_GRID_Y_MAX,DEFAULT_GRID_SIZE,Color.GRAY,inMatrix);
	}

	/** Draws a simple grid in some piece of 3d space*/
	public void drawGrid(Graphics inGraphics,float inMinX,float inMinY,float inMaxX,float inMaxY,float inGridSize,Color inGridColor,Matrix4f inMatrix)
	{
		// Reset on every call because transform below overwrites it in place.
		gridCenter.x=0;
		gridCenter.y=0;
		gridCenter.z=0;

		Color originalColor=inGraphics.getColor();
		inGraphics.setColor(inGridColor);

		inMatrix.transform(gridCenter);

		// vertical lines, if we are in an x-y grid
		for(float gridLineX=inMinX;gridLineX<=inMaxX;gridLineX+=inGridSize)
		{
			gridLineStart.x=gridLineX;
			gridLineStart.y=inMinY;
			gridLineEnd.x=gridLineX;
			gridLineEnd.y=inMaxY;
			// Copies are transformed so gridLineStart and gridLineEnd stay in grid space.
			gridLineStartView=new Point3f(gridLineStart);
			gridLineEndView=new Point3f(gridLineEnd);
			inMatrix.transform(gridLineStartView);
			inMatrix.transform(gridLineEndView);

			inGraphics.drawLine((int)gridLineStartView.x,(int)gridLineStartView.y,(int)gridLineEndView.x,(int)gridLineEndView.y);
		}

		// horizontal lines, if we are in an x-y grid
		for(float gridLineY=inMinY;gridLineY<=inMaxY;gridLineY+=inGridSize)
		{
			gridLineStart.x=inMinX;
			gridLineStart.y=gridLineY;
			gridLineEnd.x=inMaxX;
			gridLineEnd.y=gridLineY;
			gridLineStartView=new Point3f(gridLineStart);
			gridLineEndView=new Point3f(gridLineEnd);
			inMatrix.transform(gridLineStartView);
			inMatrix.transform(gridLineEndView);

			inGraphics.drawLine((int)gridLineStartView.x,(int)gridLineStartView.y,(int)gridLineEndView.x,(int)gridLineEndView.y);
		}

		// Marks the transformed origin with a 4 pixel circle.
		inGraphics.drawOval((int)(gridCenter.x)-2,(int)(gridCenter.y)-2,4,4);
		inGraphics.setColor(originalColor);
	}
}
