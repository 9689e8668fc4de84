/*
 * Defines the top-level ramp entity: it registers four corner snap points, places them from the
 * current dimensions and incline height offset, and uses that geometry to bound, draw and elevate
 * points. Both constructors call setupNamedPoints after the superclass constructor, so the points
 * exist before calculateNamedPoints fills them. Each clone path builds a new instance from the id,
 * type and option, and lets the superclass buildClone or buildFrameClone copy the rest.
 */
package net.lanmerex.icelib.archramp;

import java.awt.Color;
import java.awt.geom.Path2D;
import java.util.BitSet;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icelib.archincline.ArchInclineILine;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;

public class ArchRampILine extends ArchInclineILine
{
	public ArchRampILine (String id, TypeObject type, OptionObject option)
	{
		super (id, type, option);
		
		setupNamedPoints ();
	}
	
	public ArchRampILine (String id, TypeObject type)
	{
		super (id, type);
		
		setupNamedPoints ();
	}
	
    public Object clone ()
    {
        ArchRampILine ari = new ArchRampILine(getId(), currentType, currentOption);
        return buildClone (ari);
    }
	
	public ArchRampILine buildClone (ArchRampILine ari)
	{
		super.buildClone (ari);
		
		return ari;
	}
	
	public EntityObject frameClone (EntityObject frameClone)
	{
		ArchRampILine ari = new ArchRampILine(getId(), currentType, currentOption);
		return buildFrameClone (ari, frameClone);
	}
	
	public ArchRampILine buildFrameClone (ArchRampILine ari, EntityObject frameClone)
	{
		super.buildFrameClone (ari, frameClone);
		
		return ari;
	}

	/**
	 * Returns only the four corners P1 to P4 in local space, low pair first; no segment points are
	 * added.
	 */
	public Vector<Point3f> getSnapPoints()
	{
		Vector<Point3f> v = new Vector<Point3f> ();

		Point3f	p1 = getNamedPointLocal("P1");
		Point3f	p2 = getNamedPointLocal("P2");
		Point3f	p3 = getNamedPointLocal("P3");
		Point3f	p4 = getNamedPointLocal("P4");
		
		v.add(p1);
		v.add(p2);
		v.add(p3);
		v.add(p4);
		
		return v;
    }

	protected void setupNamedPoints ()
	{
		addNamedPoint ("P1", new Point3f());
		addNamedPoint ("P2", new Point3f());
		addNamedPoint ("P3", new Point3f());
		addNamedPoint ("P4", new Point3f());
	}
	
	protected void calculateNamedPoints()
	{
		super.calculateNamedPoints();
		
		// The low pair sits at x 0 and z 0, 6 units beyond each side. The high pair sits at the
		// full X length, raised by the incline height offset, and stays on the side edges. With a
		// Y of 36, P1 and P2 get y 24 and -24, while P3 and P4 get 18 and -18.
		getNamedPointLocal("P1").set(0,this.getYDimension()/2F + 6F,0);
		getNamedPointLocal("P2").set(0,(this.getYDimension()/2F) * -1F - 6F,0);
		getNamedPointLocal("P3").set(this.getXDimension(),this.getYDimension()/2F,(float) getInclineHeightOffset());
		getNamedPointLocal("P4").set(this.getXDimension(),(this.getYDimension()/2F) * -1F , (float) getInclineHeightOffset());
	}

	public float getSnapTolerance ()
	{
		return 4f;
	}
	
	/**
	 * The body is empty, so no elevation dimensions are added for this entity.
	 */
	public void populateDimensionForElevation(TransformableEntity te, IceDimensionUpdater elm, int elevationID, BitSet handleX, float defaultX, float defaultY)
	{
	}
	
	protected float getPostOffsetBottomEdgeDifferece ()
	{
		// Twice the top-edge post offset; draw2DElevation doubles it again, so an offset of 3
		// starts the outline at x 12.
		return getPostOffsetFromTopEdge() * 2;
	}
	
	public void calculateBoundingCube ()
	{
		Point3f npc = null;
		
		npc = getGeometricCenterPointLocal();
		
		// Without a geometric center, the box is centred on the local origin.
		if (npc == null)
			npc = new Point3f ();
		
		// X and Z are centred on the geometric center, but Y is always centred on 0. For X 120 and
		// a center x of 60, the box runs from 0 to 120 in x.
		boundingCube.setLower(npc.x - (0.5f * getXDimension()), -(0.5f * getYDimension()), npc.z - (0.5f * getZDimension()));
		boundingCube.setUpper(npc.x + (0.5f * getXDimension()), (0.5f * getYDimension()), npc.z + (0.5f * getZDimension()));
	}
	
	public void draw2DElevation(int elevationID, Ice2DContainer container,boolean selected,SolutionSetting settings)
	{
		super.draw2DElevation(elevationID, container, selected, settings);
		Path2D.Float fp2d = new Path2D.Float();
		// A right triangle: along the base for the incline run, up by the Z dimension, then closed
		// back to the start.
		fp2d.moveTo(getPostOffsetBottomEdgeDifferece()*2,0);
		fp2d.lineTo(getPostOffsetBottomEdgeDifferece()*2+getAttributeValueAsFloat("Arch_Incline_Run"),0);
		fp2d.lineTo(getPostOffsetBottomEdgeDifferece()*2+getAttributeValueAsFloat("Arch_Incline_Run"),getZDimension());
		fp2d.closePath();
		
		// The matrix is cloned so that the rotation does not change the entity's own matrix.
		Matrix4f mat4 = (Matrix4f)(getEntWorldSpaceMatrix().clone());
		Matrix4f rotXMat = new Matrix4f();
		rotXMat.rotX((float)(Math.PI/2D)); // set the x rotation to the same as in the 3D cube
		// Right-multiplying applies the quarter turn about X before the entity transform, so the
		// path's second coordinate becomes local height.
		mat4.mul(rotXMat);
		
		Ice2DShapeNode bullseye = new Ice2DShapeNode("Architectural",this,mat4,fp2d);
		bullseye.setUnSelectedVisible(true);
		bullseye.setStroke(1.5F);
		bullseye.setColor(Color.black);
		container.add(bullseye);
	}
	
	public Point3f getElevatedPointForPoint(Point3f point)
	{
		Point3f localPoint = convertPointToLocal(point);
		// Only points inside the local bounding box go to the superclass; any other point is
		// returned as the same object.
		if (getBoundingCube().contains(localPoint.x,localPoint.y,localPoint.z))
			return super.getElevatedPointForPoint(point);
		return point;
	}
}
