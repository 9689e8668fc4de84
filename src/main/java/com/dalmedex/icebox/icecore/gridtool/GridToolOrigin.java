/*
 * Marks the origin of a parent grid entity and keeps it consistent with that grid. During solve()
 * the origin is destroyed if it sits in the main solution without a grid parent. When it is
 * modified, it is moved onto the plane of the grid's reference polygon and takes that polygon's x
 * and y rotation while keeping its own z rotation. A rotation typed in the editor is staged in
 * rotationToSet and applied on the next validation. Cut and paste record the grid in
 * addToCutSolution() and re-attach to it in addToSolution(). The CAD view builds one block of a
 * rectangle plus crosshair, which later draws only reposition.
 */
package com.dalmedex.icebox.icecore.gridtool;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygon;
import com.dalmedex.polyhedron.math.Plane3d;
import com.dalmedex.polyhedron.points.MeshPoint3d;
import com.dalmedex.polyhedron.utils.PolyhedronPlaneUtilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.listener.BlockRefCadListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.CadSelectionListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.CopyListener;
import net.dalmedex.icecore.move.moveaids.snap.SimpleSnapAspect;

public class GridToolOrigin extends TransformableEntity{

	/**
	 * Set only by addToCutSolution() and read by addToSolution() and setBasePoint(); unlike
	 * getMyGrid() it is not refreshed from the current tree.
	 */
	private GridToolEntity myGrid = null;
	/**
	 * Rotation in degrees from the editor, pending until validatePositionAndRotation() applies it
	 * and resets it to null.
	 */
	private Float rotationToSet = null;
	/**
	 * The three CAD fields are created together on the first drawIceCadDotNet() call, and any one
	 * being non-null counts as already built; finalDestroyCad() nulls them so the next draw
	 * rebuilds.
	 */
	private LinkedList<IceCadLineNode> cadShapes = null;
	private IceCadCompositeBlock cadBlock = null;
	private IceCadBlockRefNode iceCadBlockRefNode = null;
	
	public GridToolOrigin(String id, TypeObject parentType,
			OptionObject currentOption) 
	{
		super(id, parentType, currentOption);
	}
	
	/**
	 * Only base-class state is copied, so the clone starts with no grid reference, no staged
	 * rotation and no CAD objects.
	 */
	public GridToolOrigin buildClone(GridToolOrigin clone) {
		super.buildClone(clone);
		return clone;
	}
	@Override
	public Object clone() {
		return buildClone(new GridToolOrigin(getId(), currentType, currentOption));
	}
	
	public EntityObject frameClone(GridToolOrigin clone) {
		return buildFrameClone(new GridToolOrigin(getId(), currentType, currentOption), clone);
	}
	
	public EntityObject buildFrameClone(GridToolOrigin clone, EntityObject root) {
		return super.buildFrameClone(clone, root);
	}

	@Override
	public void addToCutSolution(Vector parts, Vector cleaved, Solution sol, boolean fullCut) 
	{
		// Remember the owning grid; the origin is placed into it in addToSolution()
		if (getParentEntity() instanceof GridToolEntity) {
			myGrid = (GridToolEntity) getParentEntity();
		}
		super.addToCutSolution(parts, cleaved, sol, fullCut);
	}
	
	@Override
	public void addToSolution(Solution sol) {
		super.addToSolution(sol);
		if(sol.isMainSolution() && myGrid != null) {
			// Only in the main solution and after a cut recorded a grid: the world-space base
			// point is re-expressed in the grid's entity space, the grid takes this origin through
			// replaceOrigin(), and the local point becomes the new base point before calculate()
			// refreshes the transform.
			Point3f localPoint = MathUtilities.convertSpaces(getBasePointWorldSpace(), sol.getEntWorldSpaceMatrix(), myGrid.getEntWorldSpaceMatrix());
			myGrid.replaceOrigin(this);
			setBasePoint(localPoint);
			calculate();
		}		
	}
	
	@Override
	public void draw2D(int level, Ice2DContainer node, SolutionSetting sol) {
		super.draw2D(level, node, sol);
	}

	private GridToolEntity getMyGrid() 
	{
		// Looked up through getParent on every call rather than cached, so it reflects where the
		// origin currently sits.
		return getParent(GridToolEntity.class);
	}

	@Override
	public void solve() 
	{
		// An origin in the main solution without a grid is orphaned
		if(getMainSolution() != null){
			if (getMyGrid() == null) {
				destroy();
			}
		}
		// Read once before super.solve(), so the same flag decides both the validation before
		// solving and the attribute update after it.
		boolean modified = getAspect(IceModificationProvisoryAspect.class).isModified();
		if (modified) {
			modifyCurrentOption();
			validateChildTypes();
			validatePositionAndRotation();
		}
		
		super.solve();
		
		if (modified) {
			Vector3f rotation = getRotationVector3f();
			// Publishes the z rotation back to the editor attribute in degrees as a string; a z of
			// π/2 radians gives a value of about 90.
			applyChangesForAttribute("GridOriginRotation", Math.toDegrees(rotation.z)+"");
		} 
	}
	
	private void validatePositionAndRotation()
	{
		// The grid is this node's direct parent, and the grid's own parent is the frame whose
		// world matrix is used; the base point is checked before the rotation.
		IceEntity parentsParent = getAspect(IceNodeAspect.class).getParent();
		if (parentsParent != null && parentsParent instanceof GridToolEntity) {
			GridToolEntity grid = (GridToolEntity) parentsParent;
			if (grid != null) {
				GridToolAspect aspect = grid.findAspect(GridToolAspect.class);
				if(aspect != null) {
					IceEntity gridFrame = grid.getAspect(IceNodeAspect.class).getParent();
					if (gridFrame != null && gridFrame instanceof TransformableEntity) {
						validateBasePoint(aspect, (TransformableEntity) gridFrame);
						validateRotation(aspect, (TransformableEntity) gridFrame);
					}
				}
			}
		}
		// Applied last, so an editor value overrides the z rotation that validateRotation() kept;
		// 45 degrees becomes about 0.785 radians.
		if (rotationToSet != null) {
			Vector3f rotation = getRotationVector3f();
			rotation.z = (float) Math.toRadians(rotationToSet);
			setRotationVector(rotation);
			rotationToSet = null;
		}
	}
	
	private void validateRotation(GridToolAspect aspect, TransformableEntity gridFrame)
	{
		// The polygon transform is split into scale, rotation and translation, with negative scale
		// handled by the helper; only the x and y rotation are used.
		SimplePolygon gridPolygon = aspect.getReferencePolygon();
		if (gridPolygon != null) {
			Matrix4d polyTrans = gridPolygon.getPolyTransform();
			Vector3f finalScale = new Vector3f();
			Vector3f frameRotation = new Vector3f();
			Vector3f frameTranslation = new Vector3f();
			MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(
					convertMatrix4dTo3f(polyTrans), finalScale, frameRotation, frameTranslation);
			
			//Take x and y rotation from the frame, keep our own z rotation
			Vector3f myRotation = getRotationVector3f();
			setRotationVector(new Vector3f(frameRotation.x, frameRotation.y, myRotation.z));
		}
	}
	
	/**
	 * Copies all sixteen elements with a narrowing cast to match the float-based extraction
	 * helper, so precision beyond float is dropped.
	 */
	private Matrix4f convertMatrix4dTo3f(Matrix4d polyTrans)
	{
		Matrix4f fmat = new Matrix4f();
		fmat.m00 = (float) polyTrans.m00; fmat.m01 = (float) polyTrans.m01; fmat.m02 = (float) polyTrans.m02; fmat.m03 = (float) polyTrans.m03;
		fmat.m10 = (float) polyTrans.m10; fmat.m11 = (float) polyTrans.m11; fmat.m12 = (float) polyTrans.m12; fmat.m13 = (float) polyTrans.m13;
		fmat.m20 = (float) polyTrans.m20; fmat.m21 = (float) polyTrans.m21; fmat.m22 = (float) polyTrans.m22; fmat.m23 = (float) polyTrans.m23;
		fmat.m30 = (float) polyTrans.m30; fmat.m31 = (float) polyTrans.m31; fmat.m32 = (float) polyTrans.m32; fmat.m33 = (float) polyTrans.m33;
		return fmat;
	}
	
	private void validateBasePoint(GridToolAspect aspect, TransformableEntity gridFrame)
	{
		// If no three distinct points can be found in the polygon, the base point is left as it
		// is.
		LinkedList<Point3f> polyPoints = aspect.getReferencePolygonInParentSpace();
		if (polyPoints != null) {
			Point3d[] planePoints = getPointsFromPolygonForPlane(polyPoints);
			if (planePoints[0] != null && planePoints[1] != null && planePoints[2] != null) {
				validateBasePointFromPlane(planePoints, aspect.getReferencePolygon().getPolyTransform(), gridFrame, polyPoints);
			}
		} 
	}
	
	private void validateBasePointFromPlane(Point3d[] planePoints, Matrix4d polyTransform, TransformableEntity gridFrame, LinkedList<Point3f> polyPoints)
	{
		// Get the plane for the grid polygon
		LinkedList<MeshPoint3d> plane = calculateMeshPointOrder(planePoints);
		// The plane is built from the three points in the winding chosen by
		// calculateMeshPointOrder().
		Plane3d pl = PolyhedronPlaneUtilities.getPlane(plane);

		// is origin point on plane
		if (!PolyhedronPlaneUtilities.isPointOnPlane(pl, new Point3d(getBasePoint3f()))) 
		{
			Matrix4f originInverseMatrix = new Matrix4f();
			originInverseMatrix.setIdentity();
			
			// Translate the origin point from this origin's space to the frame's space
			Point3f originTransformedIntoFrameSpace = MathUtilities.convertSpaces(new Point3f(), getEntWorldSpaceMatrix(), gridFrame.getEntWorldSpaceMatrix());
			Vector3d zBasis = new Vector3d(0,0,-1);
			//Transform the downward direction into the frame's local space
			//using the inverse of the frame's world space matrix.
			Matrix4d gridWorldSpaceMat = new Matrix4d(gridFrame.getEntWorldSpaceMatrix());
			gridWorldSpaceMat.invert();
			// vecmath's transform of a Vector3d ignores the translation column, so only the
			// frame's inverse rotation and scale act on the downward direction.
			gridWorldSpaceMat.transform(zBasis);
			//determine intersection parameter 'u' of the ray with the plane
			Point3d intersectionPoint  = new Point3d();
			// A NaN parameter is taken as no hit, and the origin then falls back to the polygon's
			// first point; otherwise it moves to the hit point.
			double u = PolyhedronPlaneUtilities.rayPlaneIntersectionParametric(pl, new Point3d(originTransformedIntoFrameSpace), zBasis, intersectionPoint);
			if (Double.isNaN(u)) {
				//set to the first point in the grid polygon
				setBasePoint(polyPoints.get(0));
			}
			else {
				setBasePoint(new Point3f(intersectionPoint));
			}
		}
	}
	
	
	/**
	 * The normal of the three points is computed with Newell's method. Any result not equal to +Z
	 * within 0.00001 swaps the last two points, which reverses the winding and so flips the
	 * normal; a horizontal triangle facing down therefore ends up facing up.
	 */
	private LinkedList<MeshPoint3d> calculateMeshPointOrder(Point3d[] planePoints) 
	{
		LinkedList<MeshPoint3d> plane = new LinkedList<MeshPoint3d>();
		MeshPoint3d mp0 = new MeshPoint3d(planePoints[0]);
		MeshPoint3d mp1 = new MeshPoint3d(planePoints[1]);
		MeshPoint3d mp2 = new MeshPoint3d(planePoints[2]);
		plane.add(mp0);
		plane.add(mp1);
		plane.add(mp2);
		Vector3d v = PolyhedronPlaneUtilities.calculatePolygonNormalUsingNewellsMethod(plane);
		// Reverse the winding unless the normal already points up
		if (!MathUtilities.isSamePoint(new Point3d(0,0,1), new Point3d(v.x, v.y, v.z),0.00001f)) {
			plane.clear();
			plane.add(mp0);
			plane.add(mp2);
			plane.add(mp1);
		}
		return plane;
	}

	private Point3d[] getPointsFromPolygonForPlane(LinkedList<Point3f> polyPoints)
	{
		Point3d[] planePoints = new Point3d[3];
		Iterator<Point3f> it = polyPoints.iterator();
		// Scans until three points are set or the list runs out, skipping points within 0.001 of
		// one already chosen. For example, (0,0,0), (0,0,0), (1,0,0), (1,0,0), (1,1,0) yields
		// (0,0,0), (1,0,0), (1,1,0); unfilled slots stay null.
		while (it.hasNext() && !(planePoints[0] != null && planePoints[1] != null && planePoints[2] != null)) {
			Point3f point = it.next();
			
			if (planePoints[0] == null) {
				//set first point
				planePoints[0] = new Point3d(point);
			}
			else if (planePoints[1] == null) {
				//set second point
				Point3d p0 = new Point3d(planePoints[0]);
				Point3d dp = new Point3d(point);
				if (!MathUtilities.isSamePoint(p0, dp, 0.001f)) {
					planePoints[1] = new Point3d(point);
				}
			}
			else if (planePoints[2] == null) {
				//set third point if it differs from the first two
				Point3d p0 = new Point3d(planePoints[0]);
				Point3d p1 = new Point3d(planePoints[1]);
				Point3d dp = new Point3d(point);
				if (!MathUtilities.isSamePoint(p0, dp, 0.001f)
						&& !MathUtilities.isSamePoint(p1, dp, 0.001f)) {
					planePoints[2] = new Point3d(point); 
				}
			}
		}
		return planePoints;
	}
	
	@Override
	public boolean isUserDeletable() {
		// The user can never delete the origin; it is removed only by the destroy() in solve().
		return false;
	}
	
	@Override
	public void setBasePoint(float x, float y, float z) {
		//mark the owning grid modified and drop its 2D graphics before moving
		if (myGrid != null) {
			// Flags the cut-recorded grid before moving, so a move invalidates the grid's 2D
			// graphics.
			myGrid.setModified(true);
			myGrid.destroy2D();
		}
		
		super.setBasePoint(x, y, z);
	}

	@Override
	protected Point3f calculateLocalOriginPointFromLWtype(LightWeightTypeObject typeXO, TypeableEntity typeEntity) 
	{
		// The local origin comes from this entity's own base point; the type arguments are
		// ignored, as in the rotation variant below.
		return getBasePoint3f();
	}

	@Override
	protected Vector3f calculateLocalOriginRotationFromLWtype(LightWeightTypeObject typeXO, TypeableEntity typeEntity) {
		return getRotationVector3f();
	}
	
	@Override
	public void applyChangesFromEditor(String attribute, PossibleValue value, Collection<PossibleValue> fullList, Collection<String>oldValues, String oldValueString) 
	{
		if ("GridOriginRotation".equals(attribute)) {
			// Float.parseFloat throws NumberFormatException for non-numeric text before anything
			// else runs; otherwise the value is staged and the parent grid is marked modified, and
			// the base handler still receives the edit.
			rotationToSet = Float.parseFloat(value.getValue());
			IceEntity parentsParent = getAspect(IceNodeAspect.class).getParent();
			if (parentsParent != null && parentsParent instanceof GridToolEntity) {
				GridToolEntity grid = (GridToolEntity) parentsParent;
				grid.getAspect(IceModificationProvisoryAspect.class).setModified(true);
			}
		}
		super.applyChangesFromEditor(attribute, value, fullList, oldValues, oldValueString);
	}

	@Override
		public void addToCutSolutionForNonSolutionParent(Vector parts, Vector cleaved, Solution sol, boolean fullCut) {
			// Captured before any change so that both branches place the result at the same world
			// position.
			Point3f basePoint = new Point3f(getBasePointWorldSpace());
			
			// A full cut moves this entity itself out of the tree into the solution; otherwise a
			// clone is added and this origin stays in place.
			if(fullCut){
				setBasePoint(basePoint);
				cutFromTree();
				sol.addEntity(this, false);
				calculate();
			}else{
				TransformableEntity clone = (TransformableEntity) clone();
				clone.setBasePoint(basePoint);
				sol.addEntity(clone, false);
				clone.calculate();
			}
			// Children are removed from the caller's parts list, so it no longer holds them.
			Iterator it = getChildren();
			while(it.hasNext()){
				EntityObject eo = (EntityObject)it.next();
				if(parts.contains(eo)){
					parts.remove(eo);
				}
			}
		}

		@Override
		protected void createAspects() {
			super.createAspects();
			// Registered after super.createAspects() under the SimpleSnapAspect key, so it is the
			// snap aspect found for this entity even if the base class put one there.
			GridOriginSnapAspect myAsp = new GridOriginSnapAspect(this);
			putAspect(SimpleSnapAspect.class, myAsp);
		}

		//// IceCad methods
	@Override
	public void drawIceCadDotNet(int level, IceCadNodeContainer worldSpaceNode, IceCadIceApp iceCadIceApp) {
		super.drawIceCadDotNet(level, worldSpaceNode, iceCadIceApp);
		
		// Rectangle corners at plus and minus the x and y dimensions, in the local z=0 plane, with
		// the crosshair ticks reaching 0.5 beyond; for X=2 and Y=1 the box spans (-2,-1) to (2,1)
		// and the vertical tick spans y=-1.5 to 1.5.
		Point3f tl = new Point3f(-getXDimension(), -getYDimension(), 0);
		Point3f tr = new Point3f(getXDimension(), -getYDimension(), 0);
		Point3f br = new Point3f(getXDimension(), getYDimension(), 0);
		Point3f bl = new Point3f(-getXDimension(), getYDimension(), 0);
		
		Point3f vbottom = new Point3f(0, -getYDimension() - .5f, 0);
		Point3f vtop = new Point3f(0, getYDimension() + .5f, 0);
		Point3f hleft = new Point3f(-getXDimension() - .5f, 0, 0);
		Point3f hright = new Point3f(getXDimension() + .5f, 0, 0);
		
		// Once built, only the reference's block, position and rotation are refreshed; the line
		// geometry is not rebuilt until finalDestroyCad() clears the fields.
		if(cadBlock != null || cadShapes != null || iceCadBlockRefNode != null){
			// already built, just update the reference
			if(iceCadBlockRefNode != null){
				iceCadBlockRefNode.setBlock(cadBlock);
				iceCadBlockRefNode.setPosition(getBasePointWorldSpace());
				iceCadBlockRefNode.setRotation(getRotation());
			}
			
			return;
		}else{
			// first time, create the block and its reference
			cadBlock = new IceCadCompositeBlock(worldSpaceNode);
			cadShapes = new LinkedList<IceCadLineNode>();
			IceCadLineNode line = new IceCadLineNode(worldSpaceNode, cadBlock, tl, tr);
			IceCadLineNode line2 = new IceCadLineNode(worldSpaceNode, cadBlock, tr, br);
			IceCadLineNode line3 = new IceCadLineNode(worldSpaceNode, cadBlock, br, bl);
			IceCadLineNode line4 = new IceCadLineNode(worldSpaceNode, cadBlock, bl, tl);
			
			IceCadLineNode tickVert = new IceCadLineNode(worldSpaceNode, cadBlock, vtop, vbottom);
			IceCadLineNode tickHor = new IceCadLineNode(worldSpaceNode, cadBlock, hright, hleft);
			
			line.setCadColor(-1);
			line2.setCadColor(-1);
			line3.setCadColor(-1);
			line4.setCadColor(-1);
			tickVert.setCadColor(-1);
			tickHor.setCadColor(-1);
		
			cadShapes.add(line);
			cadShapes.add(line2);
			cadShapes.add(line3);
			cadShapes.add(line4);
			cadShapes.add(tickVert);
			cadShapes.add(tickHor);
			// The block reference sits at the world base point with this origin's rotation, unit
			// scale and layer 0; the three listeners route CAD commands, selection and copying
			// back to this entity.
			iceCadBlockRefNode = new IceCadBlockRefNode(worldSpaceNode, CadLayer.LAYER_0.getLayer(), cadBlock, getBasePointWorldSpace(), getRotation(), 1, 1, 1);
			iceCadBlockRefNode.setCadListener(new BlockRefCadListener(iceCadIceApp.getCommandWrapperContainer(), this, iceCadBlockRefNode));
			iceCadBlockRefNode.setSelectListener(new CadSelectionListener(iceCadIceApp.getSelectionContainer(), this, iceCadBlockRefNode));
			iceCadBlockRefNode.setCopyListener(new CopyListener(iceCadBlockRefNode, this, iceCadIceApp));		
		}	
	}
	/**
	 * Sets both endpoints of a line, doing nothing for a null line.
	 */
	private void updateNode(IceCadLineNode line, Point3f tl, Point3f tr) {
		if(line != null){
			line.setStartPoint(tl);
			line.setEndPoint(tr);
		}
	}

	@Override
	public void destroyCad() {
		super.destroyCad();
		if(cadShapes != null)
			for (IceCadLineNode iceCadAddinShapeNode : cadShapes) {
				if(iceCadAddinShapeNode != null){
					iceCadAddinShapeNode.erase();
				}
			}
		if(iceCadBlockRefNode != null){
			iceCadBlockRefNode.destroy();
		}
		if(cadBlock != null)
			cadBlock.destroy();
	}
	@Override
	public void finalDestroyCad() {
		super.finalDestroyCad();
		if(cadShapes != null)
			for (IceCadLineNode iceCadLineNode : cadShapes) {
				iceCadLineNode.destroy();
			}
		if(iceCadBlockRefNode != null)
			iceCadBlockRefNode.destroy();
		if(cadBlock != null)
			cadBlock.destroy();
		
		iceCadBlockRefNode = null;
		cadBlock = null;
		if(cadShapes != null)
			cadShapes.clear();
		cadShapes = null;
	}

}
