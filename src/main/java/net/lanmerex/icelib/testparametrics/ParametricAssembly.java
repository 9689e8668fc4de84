/*
 * Builds a test hydraulic-cylinder style assembly from three child cylinders, sized from the
 * ParameterA, ParameterB and ParameterC attributes. solve clamps ParameterC and sets each
 * cylinder's length, radius, rotation and base point. It then measures the combined child bounds
 * to set the X, Y and Z dimensions and the geometric center. draw2D and draw3D redraw only when
 * dirty: draw2D paints a grey footprint rectangle, and draw3D draws dimension lines with a text
 * label.
 */
package net.lanmerex.icelib.testparametrics;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.DXFUtilities.DXFText;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.proxy.FloatAttributeProxy;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Group;

public class ParametricAssembly extends TransformableEntity
{
	/**
	 * Footprint rectangle centered on geometricCenter; updateDimensions rebuilds it and draw2D
	 * uses it as the 2D shape.
	 */
	private Rectangle2D.Float rect;
	/**
	 * Midpoint of the children's bounding box, set by updateDimensions and passed on in
	 * calculateGeometricCenter.
	 */
	private Point3f geometricCenter = new Point3f();
	/**
	 * Lazily created 2D node; destroy2D clears it so the next dirty draw2D makes a new one.
	 */
	private Ice2DShapeNode paintableNode;
	
	public ParametricAssembly(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}
	
	public Object clone()
	{
		// The base class buildClone copies the entity state into the new instance built from the
		// same id, type and option.
		return(buildClone(new ParametricAssembly(getId(), currentType, currentOption)));
	}
		
    public ParametricAssembly buildClone(ParametricAssembly tempClone)
    {
    	super.buildClone(tempClone);
    	return(tempClone);
    }
	
	public void solve()
	{
		validateChildTypes();

		// ParameterC is bounded to 50%–75% of ParameterA. For example, length 10 gives max 7.5 and
		// min 5, so a value of 12 becomes 9.75 (below length), then 7.5 (the max).
		float length = getAttributeValueAsFloat("ParameterA");
		float cylDiam = getAttributeValueAsFloat("ParameterC");
		
		((FloatAttributeProxy)getAttributeProxy(getAttributeObject("ParameterC"))).setMaxValue(length*.75f);			
		((FloatAttributeProxy)getAttributeProxy(getAttributeObject("ParameterC"))).setMinValue(length*.5f);
		
		//TODO figure out how to set these...
		if (cylDiam > length)
		{
			cylDiam = length - .25f;
		}
		if (cylDiam > ((FloatAttributeProxy)getAttributeProxy(getAttributeObject("ParameterC"))).getMaxValue())
		{
			cylDiam = ((FloatAttributeProxy)getAttributeProxy(getAttributeObject("ParameterC"))).getMaxValue();
		}
		if (cylDiam < ((FloatAttributeProxy)getAttributeProxy(getAttributeObject("ParameterC"))).getMinValue())
		{
			cylDiam = ((FloatAttributeProxy)getAttributeProxy(getAttributeObject("ParameterC"))).getMinValue();
		}
		
		((FloatAttribute)getAttributeObject("ParameterC")).setCurrentValue(cylDiam);
		// ParameterB sets the third cylinder's length (1.6 times this value) and is shown as the
		// second value in the dimension label.
		float rodThickness = getAttributeValueAsFloat("ParameterB");
		
		ParametricCylinder temp = null;
		ParametricCylinder temp2 = null;
		ParametricCylinder temp3 = null;
		
		//TODO is this on purpose???
		for (Iterator c = getBreadthFirstEnumerationIterator(ParametricCylinder.class); c.hasNext();)
		{
			// Each pass takes three cylinders, so the loop relies on the cylinder descendants
			// coming in groups of three. After the loop the variables hold the last three visited.
			temp = (ParametricCylinder)c.next();
			temp2 = (ParametricCylinder)c.next();
			temp3 = (ParametricCylinder)c.next();
		}
		
		temp.setColor(new Colorf(.5f,.5f,.5f));
		temp2.setColor(new Colorf(.7f,.7f,.7f));
		temp3.setColor(new Colorf(1,1,1));
		
		temp3.setDrawHoseAttHole(true);
		
		((FloatAttribute)temp.getAttributeObject("CylinderLength")).setCurrentValue(4f);
		((FloatAttribute)temp2.getAttributeObject("CylinderLength")).setCurrentValue(6f);
		((FloatAttribute)temp3.getAttributeObject("CylinderLength")).setCurrentValue(rodThickness*1.6f);			
		((FloatAttribute)temp.getAttributeObject("CylinderRadius")).setCurrentValue(cylDiam);
		((FloatAttribute)temp2.getAttributeObject("CylinderRadius")).setCurrentValue(cylDiam+.5f);
		((FloatAttribute)temp3.getAttributeObject("CylinderRadius")).setCurrentValue(length*1.2f);
		
		// All three cylinders are rotated -90° about X and stacked by base point at y 0, 6 and 14.
		temp.setRotationVector((float)-Math.PI/2, 0, 0);
		temp2.setRotationVector((float)-Math.PI/2, 0, 0);
		temp3.setRotationVector((float)-Math.PI/2, 0, 0);
		temp.setBasePoint(0,0,0);
		temp2.setBasePoint(0,6,0);
		temp3.setBasePoint(0,14,0);
		
		// Each cylinder is recalculated before the children are processed, so the processing sees
		// the new sizes.
		temp.calculate();
		temp2.calculate();
		temp3.calculate();

		//Continuing from the top...
		getChildSolver().processChildren();
		
		// Must run before calculateGeometricCenter, which only copies the center that
		// updateDimensions stores. It runs again after super.solve so the dimensions reflect the
		// final child state.
		updateDimensions();
		calculateGeometricCenter();
		setModified(true);
		
		super.solve();
		updateDimensions();
	}

	public void updateDimensions()
	{
		Point3f[] corners;
		Vector v = new Vector(); 
		// Gathers the world bounding-cube corners of every descendant TransformableEntity except
		// this one, each passed through convertSpaces with this entity's world matrix.
		for (Iterator i = getBreadthFirstEnumerationIterator(TransformableEntity.class); i.hasNext(); )
		{
			TransformableEntity tE = (TransformableEntity)i.next();
			if (tE != this && tE.getBoundingCube() != null)
			{
				corners = tE.getWorldBoundingCube().getCubeCorners();
				for (int ii = 0; ii < corners.length; ii++)
				{
					corners[ii] = MathUtilities.convertSpaces(corners[ii], getEntWorldSpaceMatrix());
					v.add(corners[ii]);
				}
			}
		}		
		// corners[0] and corners[1] are opposite box corners, so the extents are absolute
		// differences. For example, (-2,0,1) and (4,10,3) give 6, 10, 2 and center (1,5,2).
		corners = MathUtilities.calcAxisAlignedBoundingRectXYZ(v);
		float xD = Math.abs(corners[1].x - corners[0].x);
		float yD = Math.abs(corners[1].y - corners[0].y);
		float zD = Math.abs(corners[1].z - corners[0].z);
		geometricCenter = new Point3f(corners[0].x + xD / 2, corners[0].y	+ yD / 2, corners[0].z + zD / 2);	
		rect = new Rectangle2D.Float(geometricCenter.x - getXDimension() / 2, geometricCenter.y - getYDimension() / 2, getXDimension(), getYDimension());
		// set attrs
		if (getAttributeObject("XDimension") != null)
			((FloatAttribute) getAttributeObject("XDimension")).setCurrentValue(xD);
		setXDimension(xD);
		if (getAttributeObject("YDimension") != null)
			((FloatAttribute) getAttributeObject("YDimension")).setCurrentValue(yD);
		setYDimension(yD);
		if (getAttributeObject("ZDimension") != null)
			((FloatAttribute) getAttributeObject("ZDimension")).setCurrentValue(zD);
		setZDimension(zD);
		
	}
	public void draw2D(int solutionID, Ice2DContainer mainPanel, SolutionSetting solutionSetting)
	{
		// Children are drawn first and on every call; this entity's own node is refreshed only
		// when dirty.
		drawChildren2D(solutionID, mainPanel, solutionSetting);
		if (isDirty(solutionID) == true)
		{		
			if (paintableNode == null)
			{
				paintableNode = new Ice2DShapeNode(getLayerName(),this,getEntWorldSpaceMatrix(),rect);
				paintableNode.setColor(Color.GRAY);
				paintableNode.setStroke(1);
				paintableNode.setFillOpacity(.75f);
				paintableNode.setSelectedStroke(2);
				paintableNode.setPseudoMoveable(true);
			}
			else
			{
				paintableNode.setShape(rect);
				paintableNode.setMatrix(getEntWorldSpaceMatrix());
				paintableNode.setPseudoMoveable(true);
			}			
			// Adds the node only if it has no parent, so repeated redraws don't add it twice.
			if (paintableNode.getParent()==null)
			{
				mainPanel.add(paintableNode);
			}			
			drawBoundingCubeNode(mainPanel);
			drawNamedPointsDebug(mainPanel);
			drawWarning(mainPanel);
			setNotDirty(solutionID);
		}
	}
	
	public void destroy2D()
	{
		super.destroy2D();
		if (paintableNode != null)
		{
			paintableNode.removeFromParent();
			paintableNode = null;
		}
	}
	
	protected void calculateGeometricCenter()
	{
		setGeometricCenterPointLocal(geometricCenter);
	}
	public void draw3D(Group parentTG, int solutionNumber)
	{	
		//TODO the attributes for this item really don't update the dimensions...man.
		//Need to figure out a way to do that
		if (isDirty(solutionNumber))
		{			
			// Clears the previous 3D branch before building a new one, so one branch stays
			// attached per redraw.
			destroy3D();
			
			entityDebugT=new Transform3D();
			TransformGroup dimTG = new TransformGroup();		

			Transform3D localXform = new Transform3D();

			dimTG.addChild(Utility3D.getLineSegsShape3D(getDimensionsGeometry(), new Colorf(1,1,0),false));

			Matrix4f tempMatrix4f=new Matrix4f();
			// Transform is identity × view matrix × entity world matrix; the same matrix also goes
			// into entityDebugT.
			Matrix4f v=Xith3DViewTransform.getViewMatrix();			
			Matrix4f c=new Matrix4f();
			c.setIdentity();
			c.mul(v);
			c.mul(getEntWorldSpaceMatrix());		
			
			
			localXform.set(c);
			
			tempMatrix4f.set(c);
			entityDebugT.set(tempMatrix4f);

			dimTG.setTransform(localXform);		
			
			iceBranch = new IceBranchGroup(this);
			iceBranch.addChild(dimTG);
	
			parentTG.addChild(iceBranch);
						
			syncSelections();
		}		
		// Children are drawn whether or not this entity was dirty.
		drawChildren3D(parentTG, solutionNumber);
		
	}
	
	public ArrayList<Point3f> getDimensionsGeometry()
	{
		//TODO the attributes for this item really don't update the dimensions...man.
		//Need to figure out a way to do that
		float length = getAttributeValueAsFloat("ParameterA");
		float cylDiam = getAttributeValueAsFloat("ParameterB");
		float xInc = 15;
		float yInc = getYDimension()-.5f;
		
		Point3f xDim = new Point3f();
		Point3f yDim = new Point3f(0,yInc,0);
		Point3f xDim3d = new Point3f();
		xDim3d.x = getXDimension()/2+xInc;

		Point3f xDim3dTxt = new Point3f();
		xDim3dTxt.x = getXDimension()/2+xInc;
		xDim3dTxt.y = yInc;

		
		Point3f xDim3dXHatch1 = new Point3f(xDim3d);
		Point3f xDim3dXHatch2 = new Point3f(xDim3dTxt);
		xDim3dXHatch1.x = xDim3d.x-1;
		xDim3dXHatch2.x = xDim3dTxt.x-1;
	
		ArrayList<Point3f> al = new ArrayList<Point3f>();
		
		// Text is built at the origin first so its width can be measured. The first label shows
		// the Y value used for the lines (YDimension − 0.5); the second shows ParameterA and
		// ParameterB.
		DXFText yText = new DXFText(""+yInc+"\"",new Point3f(),0,2);
		DXFText txtText = new DXFText("Bore:" + length + "\"" + "Stroke:" + cylDiam + "\"",new Point3f(0,-3,0),0,2);

		yText.get3DGeometry(al);	
		txtText.get3DGeometry(al);	
		Point3f[] rect = MathUtilities.calcAxisAlignedBoundingRectXY(al);
		// Measured along X before rotation; it becomes the label's vertical span after the 90°
		// turn.
		float yDis = Math.abs(rect[1].x-rect[0].x);		

		Matrix4f moveMat = new Matrix4f();
		Matrix4f m2 = new Matrix4f();
		Matrix4f m3 = new Matrix4f();
		Matrix4f m4 = new Matrix4f();
		moveMat.setIdentity();
		m2.setIdentity();
		m3.setIdentity();
		m4.setIdentity();
		m4.rotZ((float)Math.PI/2);
		
		// Product is translation × identity × rotZ(90°), so points are rotated first, then moved
		// right of the part and centered on Y/2. For example, X=10, Y=20 and width 8 give offset
		// (22,6,0), so the text spans y 6–14.
		moveMat.setTranslation(new Vector3f(getXDimension()/2+xInc+2,getYDimension()/2-yDis/2,0));
		moveMat.mul(m3);
		moveMat.mul(m4);
		
		Point3f tP;
		for (Iterator i2 = al.iterator(); i2.hasNext();)
		{
			tP = (Point3f)i2.next();
			moveMat.transform(tP);
		}
		
		// Dimension line segments are added as point pairs
		al.add(xDim);	
		al.add(xDim3d);	
		al.add(yDim);	
		al.add(xDim3dTxt);	
		al.add(xDim3dXHatch1);	
		al.add(xDim3dXHatch2);	

		return(al);
	}
}
