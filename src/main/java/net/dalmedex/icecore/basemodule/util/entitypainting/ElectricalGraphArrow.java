/*
 * Paints a directed line in 3D as a shaft from start to end, plus two short head strokes at the
 * end when the cable solver's IS_PAINT_DIRECTIONS flag is set. draw3D puts all three line shapes
 * under one transform of the view matrix times the entity's world-space matrix and shares one
 * appearance among them. rotatePointInArrowSpace swings each head base around the tip.
 */
package net.dalmedex.icecore.basemodule.util.entitypainting;

import java.awt.Color;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalEuroUnionCableSolver;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;

public class ElectricalGraphArrow extends IceLine
{

	public ElectricalGraphArrow(TransformableEntity entity, String layerName, Point3f start, Point3f end, Color color)
	{
		super(entity, layerName, start, end, color);
	}
	
	@Override
	public void draw3D(Group showGroup, int layer)
	{
		entityMainTG = new TransformGroup();
		entityMainT = new Transform3D();
		
		Matrix4f view = Xith3DViewTransform.getViewMatrix();
		Matrix4f model = new Matrix4f();
		model.setIdentity();
		model.mul(view);
		// Start and end are in the entity's own space; applied to a point, the world-space matrix
		// acts first and the view matrix after it.
		model.mul(entity.getEntWorldSpaceMatrix());
		
		Point3f start = this.start;
		Point3f end = this.end;
		
		//main shaft of the arrow
		Point3f[] lineArray = new Point3f[2];
		lineArray[0]  = start;
		lineArray[1]  = end;
		
		LineArray xithArrowLineArray = new LineArray(lineArray.length);
		xithArrowLineArray.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(lineArray));
		
		// Example: start (0,0,0), end (10,0,0) gives length 10 and direction (1,0,0), so both head
		// bases start at (9,0,0), a tenth of the length back from the tip. If start equals end the
		// length is zero and normalizing the zero vector gives NaN components.
		float length = end.distance(start);
		Vector3f baseVector = new Vector3f(this.end.x-this.start.x,this.end.y-this.start.y,this.end.z-this.start.z);
		baseVector.normalize();
		
		//points a tenth of the length back from the tip, rotated to either side
		Point3f arrowBase1 = new Point3f(this.end.x-(length/10f)*baseVector.x,this.end.y-(length/10f)*baseVector.y,this.end.z-(length/10f)*baseVector.z);
		Point3f arrowBase2 = new Point3f(this.end.x-(length/10f)*baseVector.x,this.end.y-(length/10f)*baseVector.y,this.end.z-(length/10f)*baseVector.z);
		// The opposite angles, -25 and 25 degrees, turn the two bases in opposite directions
		// around the tip.
		Point3f arrowBase1Rot = rotatePointInArrowSpace(new Point3f(end),arrowBase1, -25f);
		Point3f arrowBase2Rot = rotatePointInArrowSpace(new Point3f(end),arrowBase2, 25f);

		Point3f[] lineArrayLeft = new Point3f[2];
		lineArrayLeft[0] = end;
		lineArrayLeft[1] = arrowBase1Rot;

		
		LineArray xithArrowLineArrayLeft = new LineArray(lineArrayLeft.length);
		xithArrowLineArrayLeft.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(lineArrayLeft));

		
		Point3f[] lineArrayRight = new Point3f[2];
		lineArrayRight[0] = end;
		lineArrayRight[1] = arrowBase2Rot;
		
		LineArray xithArrowLineArrayRight = new LineArray(lineArrayRight.length);
		xithArrowLineArrayRight.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(lineArrayRight));
		
		// java.awt.Color channels run 0 to 255 and Colorf takes 0 to 1, so 255 maps to 1.0.
		Colorf clr = new Colorf(color.getRed()/255f,color.getGreen()/255f,color.getBlue()/255f); 

		Appearance objectAppearance = new Appearance();

		// polygon attributes
		objectAppearance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_LINE,PolygonAttributes.CULL_NONE, 0.0f));

		RenderingAttributes ra = null;
		// A transparent arrow uses the ALWAYS test function and transparency .25; otherwise the
		// test function is LESS_OR_EQUAL.
		if (this.isTransparent3D())
		{
			ra = Ice3dAppearance.getNewOrExistingRenderingAttributes(false, true, 0.0f,RenderingAttributes.ALWAYS);
		}
		else
		{
			ra = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, true, 0.0f,RenderingAttributes.LESS_OR_EQUAL);
		}
		if(this.isTransparent3D())
		{
			objectAppearance.setTransparencyAttributes(Ice3dAppearance.getNewOrExistingTransparencyAttributes(.25f));
		}
		
		ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(clr,ColoringAttributes.FASTEST);
		LineAttributes la = new LineAttributes(3f, LineAttributes.PATTERN_SOLID, false);
		// The width of 3 given to the constructor is replaced here, so the lines draw 4 wide.
		la.setLineWidth(4f);
		
		objectAppearance.setRenderingAttributes(ra);
		objectAppearance.setColoringAttributes(ca);
		objectAppearance.setLineAttributes(la);
		
		Shape3D xithArrowShape = new Shape3D(xithArrowLineArray, objectAppearance);
		// Only the shaft is named "Shadow"; the head strokes get no name.
		xithArrowShape.setName("Shadow");
		Shape3D xithArrowShapeLeft = new Shape3D(xithArrowLineArrayLeft, objectAppearance);
		Shape3D xithArrowShapeRight = new Shape3D(xithArrowLineArrayRight, objectAppearance);
		
		entityMainT.set(model);
		entityMainTG.setTransform(entityMainT);
		
		iceBranch = new IceBranchGroup(entity);		
		
		entityMainTG.addChild(xithArrowShape);
		// The static flag is read at draw time, so a change takes effect on the next draw3D.
		if (BasicElectricalEuroUnionCableSolver.IS_PAINT_DIRECTIONS)
		{			
			entityMainTG.addChild(xithArrowShapeLeft);
			entityMainTG.addChild(xithArrowShapeRight);
		}
		
		iceBranch.addChild(entityMainTG);
		showGroup.addChild(iceBranch);
	}
	
	 /**
	  * Rotates point around origin by the negated angle. One matrix is a plain translation to
	  * origin and the other is the same translation followed by the rotation;
	  * MathUtilities.convertSpaces maps the point between them. draw3D passes a copy of the tip as
	  * origin.
	  */
	 public static Point3f rotatePointInArrowSpace(Point3f origin, Point3f point, float angleInDegrees) {

		 Matrix4f origtrans = new Matrix4f();
		 Matrix4f trans = new Matrix4f();
		 Matrix4f rot = new Matrix4f();
		 
		 origtrans.setIdentity();
		 origtrans.setTranslation(new Vector3f(origin));
		 
		 trans.setIdentity();
		 trans.setTranslation(new Vector3f(origin));
		 
		 rot.setIdentity();
		 rot.rotX((float) Math.toRadians(-angleInDegrees));
		 rot.rotY((float) Math.toRadians(-angleInDegrees));
		 
		 trans.mul(rot);
		 
		 point = MathUtilities.convertSpaces( point, origtrans, trans );
		 
		 return point;
	 } 
}
