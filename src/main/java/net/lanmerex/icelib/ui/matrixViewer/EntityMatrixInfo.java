/*
 * Lays out and paints one entity of a hierarchy as a node in a 2D matrix viewer. Each node is
 * shown as a rounded box or a snap-data panel, with text for its option, type, matrices, base
 * points or snap points. Positions are kept in parent space in centerPoint and parentCenterPoint,
 * and each call turns them into viewer space with the paint matrix it is given. draw must run
 * before drawLines, because draw computes paintCenterPoint, which drawLines uses as one end of the
 * gray line to the parent. draw also stores the font height that the output helpers use for row
 * spacing, and setMouseOver passes hover state into the entity's selection and debug visuals.
 */
package net.lanmerex.icelib.ui.matrixViewer;

import java.awt.Color;
import java.awt.Graphics;
import java.text.DecimalFormat;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3d;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.industry.walls.AbstractWallSet;

public class EntityMatrixInfo
{
	/**
	 * Draw type codes for draw; they also index TYPESTR, so they must stay 0, 1 and 2 in this
	 * order.
	 */
	public static final int MATRICES=0;
	public static final int SNAP_DATA=1;
	public static final int BASE_POINTS=2;

	private static final String TYPESTR[]={"Matrices","Snap","Base points"};

	public static String typeToString(int theType)
	{
		// Any value outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return(TYPESTR[theType]);
	}
	private Point3f centerPoint=new Point3f();	// This is our position in PARENT space
	private Point3f centerBoxPoint=new Point3f();	// This is our position in PARENT space, offset by some size so x(center) at left edge
													// and y (center) at bottom line of box
	private Point3f paintCenterPoint=new Point3f();	// this is our position in viewer space (post-mouse, etc)
	private Point3f parentCenterPoint=new Point3f();		// this is our parents position in parent space
	private Point3f parentPaintCenterPoint=new Point3f();		// this is our parents position in viewer space (post-mouse,etc)
	private int level;						// Our depth in the hierarchy structure
	private EntityObject theEntity;
	/**
	 * Line height of the Graphics font at the last draw; it is 0 until draw runs, and the output
	 * helpers space their rows by it.
	 */
	private int fontHeight;
	private boolean mouseOver=false;

	/**
	 * Unscaled box size in pixels; getBoxXSize and getBoxYSize multiply it by the paint matrix
	 * scale.
	 */
	private static final  int BOX_SIZE_X=25;
	private static final int BOX_SIZE_Y=17;
	/**
	 * Below this font height, draw and outputSnapData paint only the shapes and skip all text.
	 */
	private static final int MIN_FONT_SIZE=5;

	private static final DecimalFormat decimalFmt=new DecimalFormat("0.00");
	private static final Color DARK_GREEN=new Color(0,100,0);


	public EntityMatrixInfo(EntityObject inEntity,int inLevel,Point3f inParentCenterPt)
	{
		// The starting center comes from the point passed in; setCenterPoint later places the node
		// and its box point.
		MathUtilities.assignPoint3f(centerPoint,inParentCenterPt);
		level=inLevel;
		theEntity=inEntity;
	}

	/** This will draw the lines from our paint center point to the paint center point of our parent*/
	public void drawLines(Graphics inGraphics,Matrix4f inPaintMatrix)
	{
		// The parent point is transformed again on every call, so the line follows the current
		// paint matrix, while the other end uses paintCenterPoint from the latest draw.
		MathUtilities.assignPoint3f(parentPaintCenterPoint,parentCenterPoint);
		inPaintMatrix.transform(parentPaintCenterPoint);
		inGraphics.setColor(Color.GRAY);
		inGraphics.drawLine((int)paintCenterPoint.x,(int)paintCenterPoint.y,(int)parentPaintCenterPoint.x,(int)parentPaintCenterPoint.y);
		inGraphics.setColor(Color.BLACK);
	}

	/** Our paint center point is our center point transformed to paint space */
	public void defineParentCenterPoint(Matrix4f inPaintMatrix)
	{
	    // Writes the transformed centerPoint into paintCenterPoint, which draw, the output helpers
	    // and drawLines all use as this node's screen position.
	    MathUtilities.assignPoint3f(paintCenterPoint,centerPoint);
		inPaintMatrix.transform(paintCenterPoint);
	}

	private String vector2String(Tuple3f inV)
	{
	    return(decimalFmt.format(inV.x)+","+decimalFmt.format(inV.y)+","+decimalFmt.format(inV.z));
	}
	private String vector2String(Tuple3d inV)
	{
	    return(decimalFmt.format(inV.x)+","+decimalFmt.format(inV.y)+","+decimalFmt.format(inV.z));
	}
    private String rotation2String(Tuple3f inV)
    {
        // Components are treated as radians and printed in degrees, so 1.5708 prints as 90.00.
        return(decimalFmt.format(Math.toDegrees(inV.x))+","+decimalFmt.format(Math.toDegrees(inV.y))+","+decimalFmt.format(Math.toDegrees(inV.z)));
    }
    
	/** This will draw our box at our current paint center point, sized based on the scale of the matrix */
	public void draw(Graphics inGraphics,Matrix4f inPaintMatrix,int inDrawType)
	{
		// This must come first, because everything below reads paintCenterPoint.
		defineParentCenterPoint(inPaintMatrix);
		// The paint matrix scale sets the box size and offset, so zooming the view grows the box.
		float matScale=inPaintMatrix.getScale();
		fontHeight=inGraphics.getFontMetrics().getHeight();

		int yPosition=(int)paintCenterPoint.y;
		Color paintColor=Color.GRAY;
		// Orange marks a selected transformable entity, yellow an unselected one, and gray any
		// other entity.
		if(theEntity instanceof TransformableEntity)
		{
			if(((TransformableEntity) theEntity).isSelected())
			{
				paintColor=Color.ORANGE;
			}
			else
			{
				paintColor=Color.YELLOW;
			}
		}
		inGraphics.setColor(paintColor);
		// A SnapSetEntity always shows its snap panel whatever inDrawType is; other Snappable
		// entities show it only in SNAP_DATA mode, and all others get a rounded box.
		if(theEntity instanceof SnapSetEntity)
		{
			outputSnapData(inGraphics,(int)paintCenterPoint.x,yPosition,(SnapSetEntity) theEntity);
		}
		else if(theEntity instanceof Snappable && inDrawType==SNAP_DATA)
		{
			inGraphics.setColor(Color.LIGHT_GRAY);
			outputSnapData(inGraphics,(int)paintCenterPoint.x,yPosition,(Snappable) theEntity);
		}
		else
		{
			// The corner moves up and left by matScale and the size is scaled with rounding; at
			// scale 2 the box is 50 by 34 pixels with its corner at (x-2, y-2).
			inGraphics.fillRoundRect((int)(paintCenterPoint.x-matScale),(int)(paintCenterPoint.y-matScale),getBoxXSize(matScale),getBoxYSize(matScale),12,12);
		}
		// With a font this small, stop after the shape.
		if(fontHeight<MIN_FONT_SIZE)return;
		yPosition+=fontHeight/4;
		if(theEntity instanceof TypeableEntity)
		{
			inGraphics.setColor(Color.DARK_GRAY);
			inGraphics.drawString("O: "+((TypeableEntity) theEntity).getCurrentOption().getId(),(int)paintCenterPoint.x, yPosition);
			inGraphics.drawString("T: "+theEntity.getClass().getSimpleName(),(int)paintCenterPoint.x, yPosition+fontHeight);
		}
		yPosition+=3*fontHeight; // leave a gap before we do matrices etc.

		// Only transformable entities get matrix or base-point text, and SNAP_DATA adds nothing
		// here.
		if(theEntity instanceof TransformableEntity)
		{
			if(inDrawType==MATRICES)
			{
				outputMatrices(inGraphics,(int)paintCenterPoint.x,yPosition,(TransformableEntity) theEntity);
			}
			else if(inDrawType==BASE_POINTS)
			{
				outputBasPoint(inGraphics,(int)paintCenterPoint.x,yPosition,(TransformableEntity) theEntity);
			}

		}

	}
	/**
	 * Stacks the parent-space matrix in blue, the world-space matrix in red, then rotation,
	 * translation and scale rows in dark green, plus the optional type-object and wall-line rows;
	 * every row starts at the node's paint x.
	 */
	private void outputMatrices(Graphics inGraphics,int inXPosition,int inYPosition,TransformableEntity inEnt)
	{
		int yPosition=inYPosition;
		inGraphics.setColor(Color.BLUE);
		output4X4Matrix(inGraphics,inEnt.getEntParentSpaceMatrix(),(int)paintCenterPoint.x,yPosition);
		// Each matrix takes three text rows, hence the 3*fontHeight step.
		yPosition+=3*fontHeight;		

		inGraphics.setColor(Color.RED);
		output4X4Matrix(inGraphics,inEnt.getEntWorldSpaceMatrix(),(int)paintCenterPoint.x,yPosition);
		yPosition+=3*fontHeight;		

		inGraphics.setColor(DARK_GREEN);
        Vector3f rotVector=inEnt.getRotationVector3f();
		inGraphics.drawString("RV: ("+rotation2String(rotVector)+")",(int)paintCenterPoint.x, yPosition);
		yPosition += fontHeight;
		inGraphics.drawString("TV: ("+vector2String(inEnt.getTranslationVector())+")",(int)paintCenterPoint.x, yPosition);
		yPosition += fontHeight;
		inGraphics.drawString("SV: ("+vector2String(inEnt.getScaleVector3d())+")",(int)paintCenterPoint.x, yPosition);
		LightWeightTypeObject myLwObject=inEnt.getLwTypeCreatedFrom();
		// Only entities created from a lightweight type object get the LWT row of position,
		// rotation in degrees and scale.
		if(myLwObject!=null)
		{
		    yPosition += fontHeight;
		    inGraphics.drawString("LWT: ("+vector2String(myLwObject.getPosition())+","+
			        rotation2String(myLwObject.getRotation())+","+
			        vector2String(myLwObject.getScale())+")",
			        (int)paintCenterPoint.x, yPosition);
		    
		}
		if(this.theEntity instanceof AbstractWallSet)
		{
		    yPosition+=fontHeight;
		    inGraphics.drawString("WallILine2DNode: SP: "+((AbstractWallSet) theEntity).getPaintableILineNode().getStartPoint()+
		            " EP: "+((AbstractWallSet) theEntity).getPaintableILineNode().getEndPoint(),(int)paintCenterPoint.x, yPosition);
		}
	}
	/**
	 * Draws two rows, the base point and the same point in world space, one font height apart.
	 */
	void outputBasPoint(Graphics inGraphics,int inXPosition,int inYPosition,TransformableEntity inEnt)
	{
		inGraphics.setColor(Color.BLACK);
		inGraphics.drawString("BasePt: ("+vector2String(inEnt.getBasePoint3f())+")", (int)paintCenterPoint.x, inYPosition);
		inGraphics.drawString("WorldPt: ("+vector2String(inEnt.getBasePointWorldSpace())+")", (int)paintCenterPoint.x, inYPosition+fontHeight);
	}

	/**
	 * Fills a panel sized to the snap data, then writes one yellow row per world snapping point
	 * and one orange row per edge. The best snapping rule is added in red when it exists and the
	 * entity is snapping.
	 */
	private void outputSnapData(Graphics inGraphics,int inXPosition,int inYPosition,Snappable inEnt)
	{
		WorldSnappingData snapData=inEnt.getWorldSnapData();

		int numPoints=snapData.getWorldSnappingPoints().size();
		int numLines=snapData.getWorldSnappingEdges().size();
		// Three spare rows plus one per point and edge; with 2 points, 1 edge and a font height of
		// 12, the panel is 72 pixels tall and 720 wide.
		int snapBoxHeight=(3+numPoints+numLines)*fontHeight;
		inGraphics.fillRoundRect((int)(paintCenterPoint.x-fontHeight),(int)(paintCenterPoint.y-fontHeight),60*fontHeight,snapBoxHeight,12,12);
		if(fontHeight<MIN_FONT_SIZE)return;

		// Text starts two rows below the node point, so it sits inside the panel, whose top is one
		// row above that point.
		int yPosition=(int)paintCenterPoint.y+2*fontHeight;
		int pointDrawXStart=(int)(paintCenterPoint.x );

		for(int i=0;i<numPoints;i++)
		{
			inGraphics.setColor(Color.YELLOW);
			inGraphics.drawString(snapData.getWorldSnappingPoints().get(i).toString(),pointDrawXStart,yPosition);
			yPosition   +=   fontHeight;
		}

		for(int i=0;i<numLines;i++)
		{
			inGraphics.setColor(Color.ORANGE);
			inGraphics.drawString(snapData.getWorldSnappingEdges().get(i).toString(),pointDrawXStart,yPosition);
			yPosition   +=   fontHeight;
		}

		if(inEnt instanceof SnapSetEntity)
		{
			SnapSetEntity mySnapEnt=((SnapSetEntity) inEnt);
			if(mySnapEnt.getBestSnappingRule() !=null && mySnapEnt.isSnapping())
			{
				inGraphics.setColor(Color.RED);
				inGraphics.drawString(mySnapEnt.getBestSnappingRule().toString(),pointDrawXStart,yPosition);
			}
		}

	}
	/**
	 * Prints rows 0 to 2 of the matrix with four columns each, spaced five font heights apart; at
	 * a font height of 12 the columns sit at x offsets 0, 60, 120 and 180.
	 */
	private void output4X4Matrix(Graphics inGraphics,Matrix4f inMatrix,int inXPosition,int inYPosition)
	{
		int colStartX=inXPosition;
		// done so we can offset the text its size (by font)  from the edge of the box in X and Y
		for(int r=0;r<3;r++)
		{
			for(int c=0;c<4;c++)
			{
				inXPosition=colStartX+c*fontHeight*5;
				inGraphics.drawString(decimalFmt.format(inMatrix.getElement(r,c)),inXPosition,inYPosition+r*fontHeight);
			}
		}
	}

	/** a distance to our center point based on our current centerBoxPoint.*/
	public float distanceFromCenter(Point3f inPt)
	{ 									// distance from the "center" which is actually positioned at one corner of the box
		// Only x and y of centerBoxPoint are ever assigned, so its z stays 0 and the given point's
		// z adds to the distance.
		return(centerBoxPoint.distance(inPt));
	}

	public Point3f getCenterPoint()
	{
		return(centerPoint);
	}

	/**
	 * Also moves centerBoxPoint by half the unscaled box size using integer division, 12 in x and
	 * 8 in y, so distanceFromCenter measures from that offset point.
	 */
	public void setCenterPoint(float inX,float inY,float inZ)
	{
		centerPoint.x=inX;
		centerPoint.y=inY;
		centerPoint.z=inZ;
		centerBoxPoint.x=inX+BOX_SIZE_X/2;
		centerBoxPoint.y=inY+BOX_SIZE_Y/2;
	}

	/**
	 * Set this before drawLines, which draws its line to this point.
	 */
	public void setParentCenter(Point3f in)
	{
		MathUtilities.assignPoint3f(parentCenterPoint,in);
	}

	public int getLevel()
	{
		return(level);
	}

	@Override
	public String toString()
	{
		return("EntMtrxInfo: "+theEntity.getId());
	}

	/**
	 * @return the theEntity
	 */
	public EntityObject getMyEntity()
	{
		return(theEntity);
	}

	public boolean isMouseOver()
	{
		return(mouseOver);
	}

	/** Turn on/off entity sub drawings via selecting it*/
	public void setMouseOver(boolean inMouseOver)
	{
		// Hovering selects the entity, so the next draw paints it orange. The debug switch shows
		// child 0 when hovered and child 1 otherwise, and the bounding cube and extra debug
		// visuals follow the same flag.
		mouseOver=inMouseOver;
		if(theEntity instanceof TransformableEntity)
		{
			TransformableEntity myEnt=((TransformableEntity) theEntity);
			myEnt.setSelected(mouseOver);
			if(myEnt.get3DDebugSwitch()!=null)
			{
				myEnt.get3DDebugSwitch().setWhichChild(mouseOver?0:1);
			}
			if(myEnt.getBoundingCubeNode()!=null)
			{
				myEnt.getBoundingCubeNode().setVisible(mouseOver);
			}
			myEnt.setExtraDebugVisible(mouseOver);
		}
	}

	/**
	 * Rounds half up, so at scale 1.3, 25*1.3+0.5 = 33.0 gives 33.
	 */
	public int getBoxXSize(float inMatScaleFactor)
	{
		return((int)(BOX_SIZE_X*inMatScaleFactor+.5));
	}
	/**
	 * At scale 1.3, 17*1.3+0.5 = 22.6 truncates to 22.
	 */
	public int getBoxYSize(float inMatScaleFactor)
	{
		return((int)(BOX_SIZE_Y*inMatScaleFactor+.5));
	}

	/**
	 * The value is valid only after draw has run with the current paint matrix.
	 */
	public Point3f getPaintCenterPoint()
	{
		return paintCenterPoint;
	}
}
