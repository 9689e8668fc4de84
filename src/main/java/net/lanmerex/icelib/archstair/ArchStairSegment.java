/*
 * Models one stair step: a triangular solid for 3D, a two-edge profile for the 2D elevation, and
 * matching CAD points for the elevation script. Both the 2D path and the CAD points rise from the
 * base at x 0 by the height, then run along the top for the length. P1 and P2 sit at the top of
 * the step beyond each side, and ArchStairILine collects them as snap points.
 */
package net.lanmerex.icelib.archstair;

import java.awt.Color;
import java.awt.geom.Path2D;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.ice3dviewer.TriangularStep;
import net.lanmerex.icelib.archincline.ArchInclineSegment;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;

import org.xith3d.scenegraph.Group;

/**

<p>Simple encapsulation to logically divide stairs into steps</p>

*/


public class ArchStairSegment extends ArchInclineSegment 
{
	public ArchStairSegment (String id, TypeObject to, OptionObject oo)
	{
	   super(id, to, oo);
	}
	
    public Object clone ()
    {
        ArchStairSegment ass = new ArchStairSegment(getId(), currentType, currentOption);
		return buildClone(ass);
    }
	
	public ArchStairSegment buildClone (ArchStairSegment ass)
	{
		super.buildClone(ass);
		
		return ass;
	}
	
	public EntityObject frameClone (EntityObject frameClone)
	{
		ArchStairSegment ass = new ArchStairSegment(getId(), currentType, currentOption);
		return buildFrameClone(ass, frameClone);
	}

	public ArchStairSegment buildFrameClone (ArchStairSegment ass, EntityObject frameClone)
	{
		super.buildFrameClone(ass, frameClone);
	
		return ass;
	}

	public Group get3DModel ()
   	{
		Group out = new Group();
		// The dimensions are passed as Z, X, Y, in that order.
		TriangularStep ts = new TriangularStep(getZDimension(),getXDimension(),getYDimension());

		out.addChild(ts);

		return out;
	}
	
	public void draw2DElevation(int elevationID, Ice2DContainer container,boolean selected,SolutionSetting settings)
	{
		// The step outline is added on top of what the superclass draws.
		super.draw2DElevation(elevationID, container, selected, settings);
		
		Ice2DShapeNode shapeStep;

		shapeStep = new Ice2DShapeNode("Architectural",this,getStepDrawMatrix(),getStepShape());
		shapeStep.setUnSelectedVisible(true);
		shapeStep.setStroke(1.5f);
		shapeStep.setColor(Color.black);
		container.add(shapeStep);
	}
	
	/**
	 * Builds the outline of the step from its dimensions so it can be
	 * rendered in the ice 2D viewer
	 */
	private Path2D.Float getStepShape()
	{
	    Path2D.Float fp2d = new Path2D.Float();
	    // The path is never closed, so only two edges are stroked: up by Z at x 0, then across by
	    // X at height Z.
	    fp2d.moveTo(0, 0);
	    fp2d.lineTo(0, getZDimension());
        fp2d.lineTo(getXDimension(), getZDimension());
	    return fp2d;
	}
	
	/**
	 * sets up a matrix for the the 2d viewer
	 */
	private Matrix4f getStepDrawMatrix()
	{
        // Building into a new matrix leaves the entity's own world matrix unchanged.
        Matrix4f ret = new Matrix4f();
        Matrix4f r90 = new Matrix4f();
        r90.setIdentity();
        r90.rotX(((float) Math.PI)/2f);
        ret.setIdentity();
	    ret.mul(getEntWorldSpaceMatrix());
	    // Right-multiplying applies the quarter turn about X first, so the path's second
	    // coordinate maps to local z.
	    ret.mul(r90);
        return ret;
	}
	
	protected void setupNamedPoints ()
	{
		super.setupNamedPoints();
		
		addNamedPoint("CADELP1",new Point3f(0,0,0));
		addNamedPoint("CADELP2",new Point3f(0,0,0));
		addNamedPoint("CADELP3",new Point3f(0,0,0));
		
		addNamedPoint ("P1", new Point3f());
		addNamedPoint ("P2", new Point3f());
	}
	
	protected void calculateNamedPoints ()
	{
		super.calculateNamedPoints();
		
		Point3f	p1 = new Point3f();
		// The origin, then straight up by the height, then along by the length at that height.
		Point3f	p2 = new Point3f(0,0,getHeight());
		Point3f	p3 = new Point3f(getLength(),0,getHeight());
		
		getNamedPointLocal("CADELP1").set(p1);
		getNamedPointLocal("CADELP2").set(p2);
		getNamedPointLocal("CADELP3").set(p3);
		
		// Both points sit at the top of the step, 6 units beyond each side, with x at the top-edge
		// post offset.
		getNamedPointLocal("P1").set(getPostOffsetFromTopEdge(),this.getYDimension()/2F + 6F,getZDimension());
		getNamedPointLocal("P2").set(getPostOffsetFromTopEdge(),(this.getYDimension()/2F) * -1F - 6F,getZDimension());
	}
	
	protected Vector<String> getCadElevationScript (ElevationEntity source)
	{
		Vector<String> v = new Vector<String> ();
		String s;

		// The script does not return to CADELP1, so the CAD outline stays open like the 2D path.
		// The source argument is not used.
		s = "PL:SS(CADELP1:CADELP2:CADELP3)";
		
		v.add(s);
		
		return v;
	}
}
