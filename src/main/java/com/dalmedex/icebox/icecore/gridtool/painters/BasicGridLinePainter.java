/*
 * Paints a grid tool's lines into three targets: a 2D canvas container, a Xith3D scene graph and a
 * CAD block reference. Each draw method takes two lists of point lists, the grid lines and the
 * drawn lines, and turns each list into segments by pairing consecutive points (0-1, 2-3, and so
 * on). The objects it creates are held in fields, and each draw method first clears what that same
 * target painted before. The host supplies the host entity, layer name, color and line thickness.
 * The destroy methods detach or erase each target's output.
 */
package com.dalmedex.icebox.icecore.gridtool.painters;

import com.dalmedex.icebox.icecore.gridtool.GridPoint;
import com.dalmedex.icebox.icecore.gridtool.GridToolHost;
import com.dalmedex.icebox.icecore.gridtool.GridToolOrigin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.listener.BlockRefCadListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.CadSelectionListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.CopyListener;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;

public class BasicGridLinePainter {
	private GridToolHost 	gridHost;
	/**
	 * Null until draw2D runs and again after destroy2D; the pseudo-transform methods do nothing
	 * while it is null.
	 */
	private List<Ice2DLightShapeNode> paintedLines;
	/**
	 * Root of the 3D output, added to the caller's view group by the protected draw3D and detached
	 * by destroy3D.
	 */
	private IceBranchGroup iceBranchGroup;
	private Switch previewSwitch3D;
	/**
	 * Created in the public draw3D, but it receives no children there; destroy3D empties it and
	 * drops it.
	 */
	private IceBranchGroup previewBranchGroup;
	private Transform3D mainTransform;
	/**
	 * The three CAD fields are set together in drawIceCadDotNet and cleared together by
	 * finalDestroyCad.
	 */
	private List<IceCadLineNode> cadLines = null;
	private IceCadCompositeBlock cadBlock = null;
	private IceCadBlockRefNode iceCadBlockRefNode = null;


	public BasicGridLinePainter(GridToolHost host){
		gridHost = host;
	}
	
	/**
	 * selectedGridLine takes no part in the 2D drawing; grid lines are painted first, then drawn
	 * lines, and both use the host's grid color.
	 */
	public void draw2D(int selectedGridLine, Ice2DContainer container, SolutionSetting solutionSetting, List<LinkedList<GridPoint>> gridLines, List<LinkedList<GridPoint>> drawnLines, GridToolOrigin origin) {
		// destroy2D sets paintedLines to null, so the check below always builds a fresh list for
		// this draw.
		destroy2D();
		
		if (paintedLines==null)
			paintedLines = new ArrayList<Ice2DLightShapeNode>();
		
		for (LinkedList<GridPoint> points: gridLines)
			drawLines(container, origin, points);
		for (LinkedList<GridPoint> points: drawnLines)
			drawLines(container, origin, points);
	}
	
	private void drawLines(Ice2DContainer container,GridToolOrigin origin, LinkedList<GridPoint> gridLines) {
		TransformableEntity parent = gridHost.getHostEntity();	
		// Steps by two so each pair of points is one segment: with 5 points, i is 0 and 2, giving
		// segments 0-1 and 2-3, and point 4 is ignored; with 0 or 1 points no segment is drawn.
		for (int i = 0;i<gridLines.size()-1;i++,i++) {
			GridPoint start = gridLines.get(i);
			GridPoint end = gridLines.get(i+1);
			// Maps each grid point through the origin into the host entity's space; only x and y
			// go into the Line2D, so z is dropped.
			Point3f actualStart = MathUtilities.convertSpaces(start, origin, parent);
			Point3f actualEnd = MathUtilities.convertSpaces(end, origin, parent);
			Line2D.Double line = new Line2D.Double(actualStart.x, actualStart.y, actualEnd.x, actualEnd.y);
			Ice2DLightShapeNode node = new Ice2DLightShapeNode(gridHost.getLayerName(),parent, line, gridHost.getGridColor());
			node.setStroke(new BasicStroke(gridHost.getGridLineThickness()));
			// The nodes cannot be selected but accept pseudo moves, which the pseudo-translate and
			// pseudo-rotate methods below forward to them.
			node.setSelectable(false);
			node.setPseudoMoveable(true);
			node.setVisible(true);
			paintedLines.add(node);
			container.add(node);
		}
	}
	
	/**
	 * Same pairing as drawLines, but points are converted to world space through the origin alone,
	 * and each pair becomes its own Shape3D appended to shapes.
	 */
	private void createLineShapes(List<Node> shapes,GridToolOrigin origin, LinkedList<GridPoint> gridLines,Color color) {
		for (int i = 0;i<gridLines.size()-1;i++,i++) {
			GridPoint start = gridLines.get(i);
			GridPoint end = gridLines.get(i+1);
			List<Point3f> startEnd = new ArrayList<Point3f>();
			startEnd.add(origin.convertPointToWorldSpace(start));
			startEnd.add(origin.convertPointToWorldSpace(end));
			Shape3D line = constructLine(origin.convertPointToWorldSpace(start),origin.convertPointToWorldSpace(end),color);
			shapes.add(line);
		}
	}
	
	/**
	 * Clears the 2D, 3D and CAD output in turn; destroyCAD erases the CAD lines but leaves the CAD
	 * fields set.
	 */
	public void destroy() {
		destroy2D();
		destroy3D();
		destroyCAD();
	}
	
	public void destroy2D() {
		if (paintedLines!= null) {	
			for (Ice2DLightShapeNode node: paintedLines) {				
				node.removeFromParent();				
			}
		}
		paintedLines = null;
	}
	
	/**
	 * Detaches the 2D nodes but keeps the list, so pseudo transforms still reach them and a later
	 * destroy2D removes them again before dropping the list.
	 */
	public void cutFromTree2D()
	{
		if (paintedLines!= null) {	
			for (Ice2DLightShapeNode node: paintedLines) {				
				node.removeFromParent();				
			}
		}
	}
	/**
	 * Each of these four methods forwards one pseudo transform to every painted 2D node, in list
	 * order.
	 */
	public void setPseudoTranslateMatrixOn2DNodes(Matrix4f m) {
		if(paintedLines != null){
			for (Ice2DLightShapeNode node: paintedLines) {
				node.setPseudoTranslateMatrix(m);
			}
		}
	}

	public void setPseudoTranslateVectorOn2DNodes(Vector3f v) {
		if(paintedLines != null){
			for (Ice2DLightShapeNode node: paintedLines) {
				node.pseudoTranslate(v);
			}
		}
	}

	public void setPseudoRotateMatrixOn2DNodes(Matrix4f m) {
		if(paintedLines != null){
			for (Ice2DLightShapeNode node: paintedLines) {
				node.setPseudoRotateMatrix(m);
			}
		}
	}

	public void setPseudoRotateVectorOn2DNodes(Vector3f v) {
		if(paintedLines != null){
			for (Ice2DLightShapeNode node: paintedLines) {
				node.pseudoRotate(v);
			}
		}
	}

	public void cancelAllPseudoActions() {
		if(paintedLines != null){
			for (Ice2DLightShapeNode node: paintedLines) {
			}
		}
	}
	
	/**
	 * Builds a transform from the current view matrix and shapes from both point lists, then hands
	 * the host entity as the paintable to the protected draw3D; selectedGridLine is not used.
	 */
	public void draw3D(Group viewGroup, int selectedGridLine, List<LinkedList<GridPoint>> gridLines, List<LinkedList<GridPoint>> drawnLines, GridToolOrigin origin) {
		mainTransform = new Transform3D();

		// Set View Transform first.
		Matrix4f viewMat = Xith3DViewTransform.getViewMatrix();
		Matrix4f perspectiveMat = new Matrix4f();
		
		perspectiveMat.setIdentity();
		// Identity multiplied by the view matrix is the view matrix itself, so mainTransform ends
		// up as a copy of the current view transform.
		perspectiveMat.mul(viewMat);  
		mainTransform.set(perspectiveMat);
		
		List<Node> shapes = new ArrayList<Node>();
		for (LinkedList<GridPoint> points: gridLines)
			createLineShapes(shapes,origin, points,gridHost.getGridColor());
		for (LinkedList<GridPoint> points: drawnLines)
			createLineShapes(shapes,origin, points,gridHost.getGridColor());
		TransformableEntity parent = gridHost.getHostEntity();	
		previewBranchGroup = new IceBranchGroup(parent);

		previewSwitch3D = new Switch();

		
		draw3D(viewGroup,parent,shapes,mainTransform);
	}
	/**
	 * Color channels go from 0-255 to 0-1, e.g. red 255 becomes 1.0 and 128 becomes about 0.502.
	 * Polygon, rendering and coloring attributes come from Ice3dAppearance's getNewOrExisting
	 * methods, while a new LineAttributes is built for every shape.
	 */
	protected Shape3D constructLine(Point3f startNode, Point3f secondNode,Color color){
		     Point3f pts[] = {startNode, secondNode};
		     LineArray ls = new LineArray(pts.length + 2);
		     ls.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(pts));
		     Colorf cf = new Colorf((color.getRed()/255f), (color.getGreen()/255f), (color.getBlue()/255f));
			    Appearance app = new Appearance();
			    app.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_LINE,PolygonAttributes.CULL_NONE, 0.0f));
			    RenderingAttributes rend = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, true, 0.0f,RenderingAttributes.LESS_OR_EQUAL);
			    ColoringAttributes colorAttr = Ice3dAppearance.getNewOrExistingColoringAttributes(cf, ColoringAttributes.FASTEST);
			    LineAttributes l = new LineAttributes(3.0f, LineAttributes.PATTERN_SOLID, false);
			    l.setLineWidth(4.0f);
			    app.setRenderingAttributes(rend);
			    app.setColoringAttributes(colorAttr);
			    app.setLineAttributes(l);
			    Shape3D shape = new Shape3D(ls,app);
			    shape.setName("Shadow");
		     return shape;
	}	
	
	/**
	 * Calls destroy3D first so a repeated draw does not leave the previous group attached; a null
	 * transform leaves the group untransformed.
	 */
	protected void draw3D(Group viewGroup,Paintable paintable,List<Node> shapes,Transform3D mainTransform) {
		destroy3D();
		iceBranchGroup = new IceBranchGroup(paintable);
		if (mainTransform!=null)
			iceBranchGroup.setTransform(mainTransform);
		previewSwitch3D = new Switch();
		// All shapes go under one Switch, which sits inside the branch group that is added to
		// viewGroup last.
		for (Node s : shapes) {
			previewSwitch3D.addChild(s);				
		}
		iceBranchGroup.addChild(previewSwitch3D);
		previewSwitch3D.setWhichChild(-2);
		viewGroup.addChild(iceBranchGroup);
	}


    /**
     * A group that still has a parent is removed from it and stays referenced; one with no parent
     * is dropped. previewBranchGroup is emptied and dropped.
     */
    public void destroy3D() {
        if (iceBranchGroup!=null)
        {
	        if (iceBranchGroup.getParent()!=null)
	        {
	        	((Group)iceBranchGroup.getParent()).removeChild(iceBranchGroup);
	        }
	        else iceBranchGroup = null;        
        }
        if (previewBranchGroup!=null)
        {
        	previewBranchGroup.removeAllChildren();
        	previewBranchGroup=null;
        }
    }
    
	/**
	 * destroyCAD followed by finalDestroyCad releases every earlier CAD object and leaves all
	 * three CAD fields null before any new ones are built.
	 */
	public void drawIceCadDotNet(int selectedGridLine, IceCadNodeContainer container, IceCadIceApp app,
			List<LinkedList<GridPoint>> gridLines,List<LinkedList<GridPoint>> drawnLines, GridToolOrigin origin) {
		destroyCAD();
		finalDestroyCad();
		
		TransformableEntity parent = gridHost.getHostEntity();
		
		if(cadBlock == null && cadLines == null && iceCadBlockRefNode==null)
		{
			cadBlock = new IceCadCompositeBlock(container);
			cadLines = new ArrayList<IceCadLineNode>();
			// The block reference sits at the host entity's world base point, on the layer named
			// by the host.
			iceCadBlockRefNode = new IceCadBlockRefNode(container, container.getLayer(gridHost.getLayerName()), cadBlock, parent.getBasePointWorldSpace(), 0.0f, 1.0f, 1.0f, 1.0f);

			//make the new listener for the cad ref node (for moving/duping/selecting)
			BlockRefCadListener newCopyCadListener = new BlockRefCadListener(app.getCommandWrapperContainer(), parent, iceCadBlockRefNode);
			iceCadBlockRefNode.setCadListener(newCopyCadListener);
			
			CadSelectionListener selectListener = new CadSelectionListener(app.getSelectionContainer(), parent, iceCadBlockRefNode);
			iceCadBlockRefNode.setSelectListener(selectListener);

			CopyListener copyListener = new CopyListener(iceCadBlockRefNode, parent, app);
			iceCadBlockRefNode.setCopyListener(copyListener);
		}
		else
		{
			// Reuses the existing reference node, pointing it at the current block and moving it
			// to the host's current base point.
			iceCadBlockRefNode.setBlock(cadBlock);
			iceCadBlockRefNode.setPosition(parent.getBasePointWorldSpace());
		}
		
		for (LinkedList<GridPoint> points: gridLines)
			drawLinesCad(selectedGridLine, container, app, origin, points,cadBlock);
		for (LinkedList<GridPoint> points: drawnLines)
			drawLinesCad(selectedGridLine, container, app, origin, points,cadBlock);
	}

	
	private void drawLinesCad(int selectedGridLine, IceCadNodeContainer container, IceCadIceApp app, GridToolOrigin origin, LinkedList<GridPoint> gridLines, IceCadCompositeBlock cadDlg)
	{
		TransformableEntity parent = gridHost.getHostEntity();
		// Uses the same pairing as the 2D and 3D painters (0-1, 2-3), skipping an odd trailing
		// point.
		for (int i = 0;i<gridLines.size()-1;i++,i++) 
		{
			GridPoint start = gridLines.get(i);
			GridPoint end = gridLines.get(i+1);	
		
			Point3f actualStart = MathUtilities.convertSpaces(start, origin, parent);
			Point3f actualEnd = MathUtilities.convertSpaces(end, origin, parent);
			
			// Each line is created inside the given block and recorded in cadLines, so destroyCAD
			// and finalDestroyCad can reach it later.
			final IceCadLineNode cadLine = new  IceCadLineNode(container, cadDlg, actualStart, actualEnd);
			cadLine.setCadColor(-1);
			cadLines.add(cadLine);
		}
	}

	/**
	 * Erases the lines and destroys the reference node and block, but keeps all three fields, so
	 * finalDestroyCad can still walk and clear them.
	 */
	public void destroyCAD() {
		if (cadLines!=null) {
			for (IceCadLineNode cadLine: cadLines)
			{
				
				// Null entries in cadLines are skipped.
				if(cadLine!=null)
				{
					cadLine.erase();
				}
			}
		}
		if(iceCadBlockRefNode!=null)
		{
			iceCadBlockRefNode.destroy();
		}
		if(cadBlock!=null)
		{
			cadBlock.destroy();
		}
	}

	/**
	 * Destroys every recorded line, empties the list, destroys the reference node and block, then
	 * nulls all three CAD fields.
	 */
	public void finalDestroyCad() {
		if (cadLines!=null) {
			for (IceCadLineNode cadLine: cadLines)
			{	
				cadLine.destroy();
			}
			cadLines.clear();
		}
		if(iceCadBlockRefNode!=null)
		{
			iceCadBlockRefNode.destroy();
		}
		if(cadBlock!=null)
		{
			cadBlock.destroy();
		}
		iceCadBlockRefNode = null;
		cadBlock = null;
		cadLines = null;
	}

	
	/**
	 * Returns the host given to the constructor.
	 */
	public GridToolHost getGridHost() {
		return gridHost;
	}


}
