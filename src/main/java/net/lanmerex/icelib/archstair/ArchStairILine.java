/*
 * Defines the top-level stair entity and derives step geometry from the Arch_Incline_Run and
 * Arch_Stair_Step_Count attributes. It registers six named points, four outer corners and two post
 * positions on the centre line, which calculateNamedPoints places after the superclass pass. Snap
 * points combine those corners with each segment's P1 and P2, and the snap tolerance is half a
 * step. The clone paths build a new instance and let the superclass copy state.
 */
package net.lanmerex.icelib.archstair;

import java.util.BitSet;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.archincline.ArchInclineILine;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.interfaces.Segment;

public class ArchStairILine extends ArchInclineILine
{
	public ArchStairILine (String id, TypeObject type, OptionObject option)
	{
		super (id, type, option);
		
		setupNamedPoints ();
	}
	
	public ArchStairILine (String id, TypeObject type)
	{
		super (id, type);
		
		setupNamedPoints ();
	}
	
    public Object clone ()
    {
        ArchStairILine ari = new ArchStairILine(getId(), currentType, currentOption);
        return buildClone (ari);
    }
	
	public ArchStairILine buildClone (ArchStairILine ari)
	{
		super.buildClone (ari);
		
		return ari;
	}
	
	public EntityObject frameClone (EntityObject frameClone)
	{
		ArchStairILine ari = new ArchStairILine(getId(), currentType, currentOption);
		return buildFrameClone (ari, frameClone);
	}
	
	public ArchStairILine buildFrameClone (ArchStairILine ari, EntityObject frameClone)
	{
		super.buildFrameClone (ari, frameClone);
		
		return ari;
	}
	
	public float getStairTotal()
	{
		// Returns the step count attribute as a float; the step methods below divide by it.
		return getAttributeValueAsFloat("Arch_Stair_Step_Count");
	}
	
	public void populateDimensionForElevation(TransformableEntity te, IceDimensionUpdater elm, int elevationID, BitSet handleX, float defaultX, float defaultY)
	{
	}
	
	public float getStepLength()
	{
		// Run divided by step count: a run of 100 with 10 steps gives 10. A count of 0 yields a
		// float infinity or NaN, not an exception.
		return (getAttributeValueAsFloat("Arch_Incline_Run") / getStairTotal());
	}
	
	protected float getPostOffsetBottomEdgeDifferece ()
	{	
		// Divides by one less than the step count: a run of 100 with 10 steps gives about 11.11. A
		// count of 1 divides by zero.
		return (getAttributeValueAsFloat("Arch_Incline_Run") / (getStairTotal() - 1f));
	}
	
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
		
		// Segment points are read in world space and converted into this entity's local space, so
		// n segments give 4 + 2n points.
		for (Segment s: getSegments())
		{
			p1 = convertPointToLocal(s.getNamedPointWorld("P1"));
			p2 = convertPointToLocal(s.getNamedPointWorld("P2"));
			
			v.add(p1);
			v.add(p2);
		}
		
		return v;
	}

	protected void setupNamedPoints ()
	{
		addNamedPoint ("P1", new Point3f());
		addNamedPoint ("P2", new Point3f());
		addNamedPoint ("P3", new Point3f());
		addNamedPoint ("P4", new Point3f());
		
		addNamedPoint ("P5", new Point3f());
		addNamedPoint ("P6", new Point3f());
	}
	
	protected void calculateNamedPoints()
	{
		super.calculateNamedPoints();
		
		getNamedPointLocal("P1").set(0,this.getYDimension()/2F + 6F,0);
		getNamedPointLocal("P2").set(0,(this.getYDimension()/2F) * -1F - 6F,0);
		// Unlike the ramp, the high pair is also pushed 6 units outward.
		getNamedPointLocal("P3").set(this.getXDimension(),this.getYDimension()/2F + 6F,(float) getInclineHeightOffset());
		getNamedPointLocal("P4").set(this.getXDimension(),(this.getYDimension()/2F) * -1F - 6F, (float) getInclineHeightOffset() );
		// P5 and P6 lie on the centre line at z 0, inset from the bottom and top ends by the post
		// offsets.
		getNamedPointLocal("P5").set(this.getPostOffsetFromBottomEdge(),0,0);
		getNamedPointLocal("P6").set(this.getXDimension() - this.getPostOffsetFromTopEdge(),0,0);
	}

	public float getSnapTolerance ()
	{
		// Half a step, so a run of 100 with 10 steps gives 5.
		return getStepLength() / 2F;
	}
	
	public Point3f getElevatedPointForPoint(Point3f point)
	{
		// Points come back unchanged; this entity does not elevate them.
		return point;
	}

	protected void calculateDimensionsCenterPoint ()
	{
		super.calculateDimensionsCenterPoint();
		
		// Replaces the center set by the superclass, with y fixed at 0.
		setGeometricCenterPointLocal(new Point3f((this.getXDimension() * 0.5f),0,(this.getZDimension() * 0.5f)));
	}

	public float getOffsetFromStringerDepth()
	{	
		// sin(pi/2 - a) equals cos(a), so the depth is scaled by the cosine of the run angle in
		// radians. An angle of 0 gives the full depth, and 60 degrees gives half.
		return (float)(getAttributeValueAsFloat("Arch_Stair_Stringer_Depth") * Math.sin(Math.PI/2 - getInclineRunAngle()));
	}
}
