/*
 * Models one ramp segment as a triangular wedge. Its length comes from the enclosing
 * ArchRampSubILine and its height from the parent ILine's incline height offset. solve copies the
 * height in before the superclass solve runs, and calculateDimensions sets the length before the
 * superclass dimension pass. Three CAD points trace the wedge's side profile for the elevation
 * script.
 */
package net.lanmerex.icelib.archramp;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.TriangularRamp;
import net.lanmerex.icelib.archincline.ArchInclineSegment;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

import org.xith3d.scenegraph.Group;

public class ArchRampSegment extends ArchInclineSegment
{
	public ArchRampSegment(String id, TypeObject to, OptionObject oo)
	{
	   super(id, to, oo);
	}
	
    public Object clone()
    {
        ArchRampSegment ass = new ArchRampSegment(getId(), currentType, currentOption);
        return buildClone(ass);
    }
	
	public ArchRampSegment buildClone (ArchRampSegment ass)
	{
		super.buildClone(ass);
		
		return ass;
	}
	
	public EntityObject frameClone (EntityObject frameClone)
	{
		ArchRampSegment ass = new ArchRampSegment(getId(), currentType, currentOption);
		return buildFrameClone(ass, frameClone);
	}

	public ArchRampSegment buildFrameClone (ArchRampSegment ass, EntityObject frameClone)
	{
		super.buildFrameClone(ass, frameClone);
		
		return ass;
	}

	public Group get3DModel ()
	{
		Group out = new Group();

		// The dimensions are passed as Z, X, Y, in that order.
		TriangularRamp tri = new TriangularRamp(
	 			  getZDimension(),	
	 			  getXDimension(),
	 			  getYDimension());
		
		out.addChild(tri);
		return out;
	}

	public void calculateDimensions ()
	{
		// Requires an ArchRampSubILine ancestor. The length is set first so the superclass
		// calculation uses it.
		setXDimension(getParent(ArchRampSubILine.class).getLength());
		
		super.calculateDimensions();
	}
	
	public void solve ()
	{
		validateRampHeight();
		
		super.solve();
	}
	
	private void validateRampHeight ()
	{
		// The cast requires the parent ILine to be an ArchRampILine.
		setZDimension((float)((ArchRampILine)getParentILine()).getInclineHeightOffset());
	}
	
	protected void setupNamedPoints ()
	{
		super.setupNamedPoints();
		
		addNamedPoint("CADELP1",new Point3f(0,0,0));
		addNamedPoint("CADELP2",new Point3f(0,0,0));
		addNamedPoint("CADELP3",new Point3f(0,0,0));
	}
	
	protected void calculateNamedPoints ()
	{
		super.calculateNamedPoints();
		
		// A right triangle in the XZ plane: the origin, the far end at height 0, and the far end
		// raised by the height.
		Point3f	p1 = new Point3f();
		Point3f	p2 = new Point3f(getLength(),0,0);
		Point3f	p3 = new Point3f(getLength(),0,getHeight());
		
		getNamedPointLocal("CADELP1").set(p1);
		getNamedPointLocal("CADELP2").set(p2);
		getNamedPointLocal("CADELP3").set(p3);
	}
	
	protected Vector<String> getCadElevationScript (ElevationEntity source)
	{
		Vector<String> v = new Vector<String> ();
		String s;
		
		// Lists the three CAD points and repeats the first, closing the outline; the source
		// argument is not used.
		s = "PL:SS(CADELP1:CADELP2:CADELP3:CADELP1)";
		v.add(s);
		
		return v;
	}

}
