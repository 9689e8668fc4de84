/*
 * Declares the abstract contract that each boundary piece implements: trimming itself into new
 * BRepObject pieces against notch edges, sampling a point path, reporting start, end and midpoint,
 * painting in 2D, filling output nodes, drawing CAD entities and deciding whether a notch applies.
 * No instance state is kept here; the only shared value is a static overlap tolerance.
 */
package net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.brep;

import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputNode;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.Notch;
import net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.NotchEdge;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadSymbolTableRecord;

public abstract class BRepObject {

	public abstract ArrayList<BRepObject> getTrimSegments(ArrayList<NotchEdge> notchEdges, ArrayList<Boolean> isFilleted);
	
	public abstract ArrayList<Point3f> getPath(float angularStep);
	public abstract Point3d getMidpoint();

	public abstract void paint(Graphics2D graphics, Transform3D projectionMatrix, Ice2DPaintableNode paintableNode, Matrix4f mat);
	public abstract Point3d getStartPoint();
	public abstract Point3d getEndPoint();
	/**
	 * The field is static and not final, so changing it alters the tolerance for every subclass at
	 * once.
	 */
	public static double OVERLAP_TEST_DISTANCE = .01;
	
	public abstract void populateOutputNodes(ArrayList<IceOutputNode> outputNodes, Matrix4f modelMatrix, BRepObject nextEdge, BRepObject prevEdge);
	/**
	 * This overload takes a base matrix plus an elevation in place of a model matrix. Like the
	 * other overload, it also receives the neighbouring pieces on either side.
	 */
	public abstract void populateOutputNodes(ArrayList<IceOutputNode> outputNodes, Matrix4f baseMatrix, double elevation, BRepObject nextEdge, BRepObject prevEdge);

	public abstract void drawCad(EntityObject baseUserObject, ICadBlockNode baseBlock);
	
	public abstract void drawIceCadDotNet(IceCadNodeContainer container, IceCadSymbolTableRecord baseRecord);
	
	public abstract boolean shouldNotch(TransformableTriggerUser baseObject, Notch notch, float userElevation);

}
