/*
 * Draws an elevation cluster's section plane as a green 2D line and keeps the plane's named points
 * in step with the parent ElevationClusterEntity. calculateNamedPoints copies the cluster's view
 * point, plane start and plane end into this entity's local "ViewPoint", "Left" and "Right"
 * points. draw2D then reads them back in world space, removes the previous nodes and adds a fresh
 * line to the 2D container. The line is visible only while the entity is selected. The entity
 * cannot be moved or rotated in 2D, and solve destroys it when its parent is the main solution.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLineNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Render2DActionSchedulable;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

public class ClusterElevationPlaneEntity extends TransformableEntity implements Render2DActionSchedulable
{
	/* 2D Clickable Planes */
	Ice2DLineNode clusterPlaneLine = null;
	Ice2DLineNode clusterPOVLine = null;
	private Ice2DShapeNode selectBoxShapeNode;
	/**
	 * Rectangle in entity-local coordinates, reset by calculateShape and handed to the
	 * selection-box node, which keeps using this same object.
	 */
	private Rectangle2D.Float selectBox = new Rectangle2D.Float();

	public ClusterElevationPlaneEntity(String id, TypeObject typeObject)
	{
		super(id, typeObject);
	}

	/**
	 * Only this constructor registers the "ViewPoint", "Left" and "Right" points and the
	 * "Plane_ROT" rotation. clone() uses it, so copies have these names registered before
	 * super.buildClone runs.
	 */
	public ClusterElevationPlaneEntity(String id, TypeObject typeObject, OptionObject o)
	{
		super(id, typeObject, o);
		setupNamedPoints();
		setupNamedRotations();
	}

	public ClusterElevationPlaneEntity(String id, String name, TypeObject typeObject, OptionObject o)
	{
		super(id, name, typeObject, o);
	}

	public ClusterElevationPlaneEntity(String id, String name, TypeObject typeObject, OptionObject o,
			Point3fWithUndo location)
	{
		super(id, name, typeObject, o, location);
	}

	public TransformableEntity buildClone(ClusterElevationPlaneEntity clone)
	{
		super.buildClone(clone);
		return clone;
	}

	public TransformableEntity buildClone2(ClusterElevationPlaneEntity clone)
	{
		super.buildClone2(clone);
		return clone;
	}

	@Override
	public Object clone()
	{
		// The copy is built through the three-argument constructor so that its named points and
		// rotation exist before buildClone copies state into it.
		return buildClone(new ClusterElevationPlaneEntity(getId(), currentType, currentOption));
	}

	public EntityObject buildFrameClone(ClusterElevationPlaneEntity clone, EntityObject framedEntity)
	{
		super.buildFrameClone(clone, framedEntity);
		return clone;
	}
	
	//Get the parent of this entity if it is an elevation cluster
	public ElevationClusterEntity getClusterElevation()
	{
		// Any other parent gives null, including a Solution, so every caller checks for null
		// before using the cluster.
		EntityObject entityObject = getParentEntity();
		if (entityObject instanceof ElevationClusterEntity)
		{
			return (ElevationClusterEntity) entityObject;
		}
		return null;
	}

	/* Draws the 2D line for the cluster plane */
	public void drawClusterElevationPlane(int renderID, Ice2DContainer nodeContainer, SolutionSetting setting,
			Matrix4f entWorldSpaceMatrix)
	{
		// Old nodes are removed first so that repeated draw2D calls replace the line rather than
		// stacking copies; this also drops the selection-box node.
		destroyClusterPlanes();
		Point3f leftEndPoint = getNamedPointWorld("Left");
		Point3f rightEndPoint = getNamedPointWorld("Right");
		Point3f viewPointWorld = getNamedPointWorld("ViewPoint");

		Point3f planeMidPoint = MathUtilities.calculateMidpoint(rightEndPoint, leftEndPoint);
		if (leftEndPoint != null && rightEndPoint != null && viewPointWorld != null)
		{
			// planeVector points from Right toward Left and invertPlaneVector the opposite way.
			// After normalizing, length alone sets the step passed to calculateNextPoint; e.g.
			// Left (10,0,0) and Right (0,0,0) give directions (1,0,0) and (-1,0,0).
			Vector3f planeVector = new Vector3f(leftEndPoint.x - rightEndPoint.x, leftEndPoint.y - rightEndPoint.y,
					leftEndPoint.z - rightEndPoint.z);
			Vector3f invertPlaneVector = new Vector3f(planeVector.x * -1, planeVector.y * -1, planeVector.z * -1);
			planeVector.normalize();
			invertPlaneVector.normalize();

			float length = 100000F;
			
			Point3f newLeftEndPoint = MathUtilities.calculateNextPoint(planeVector, length, planeMidPoint);
			Point3f newRightEndPoint = MathUtilities.calculateNextPoint(invertPlaneVector, length, planeMidPoint);
			
			// The line goes on the "Elevations" layer, green normally and red when selected.
			clusterPlaneLine = new Ice2DLineNode("Elevations", this, getSolution().getEntWorldSpaceMatrix(),
					newLeftEndPoint, newRightEndPoint, false);
			clusterPlaneLine.setColor(Color.GREEN);
			clusterPlaneLine.setAllowPickInCube(false);
			clusterPlaneLine.setSelectedColor(Color.RED);
			// Starts hidden unless the entity is already selected; setSelected toggles it
			// afterwards.
			clusterPlaneLine.setVisible(this.isSelected());
			nodeContainer.add(clusterPlaneLine);
		}
	}
	
	/*Used for the box around the cluster element
	 */
	private void drawSelectionBox(Ice2DContainer container) {
		// The node is created once, and later calls only refresh its shape and matrix. It is added
		// to the container only when it has no parent, so it is never added twice.
		if (selectBoxShapeNode == null) {
			selectBoxShapeNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(),selectBox);
		} else {
			selectBoxShapeNode.setShape(selectBox);
			selectBoxShapeNode.setMatrix(getEntWorldSpaceMatrix());
		}
		if (selectBoxShapeNode.getParent() == null) {
			container.add(selectBoxShapeNode);
		}
	}

	
	/*Used for the box around the cluster element
	 */
	@Override
	public void calculateShape() {
		super.calculateShape();
		// The box spans x -3 to 17 and y -15 to 5, so its centre (7, -5) matches the geometric
		// centre set below and its 20-unit sides match the dimensions.
		selectBox.setRect(-3f, -15f, 20f, 20f);
	}

	
	//Removes the 2D plane nodes
	private void destroyClusterPlanes()
	{
		// Each node is detached and its field nulled, so calling this again is harmless and
		// setSelected's null check skips nodes that are gone.
		if (clusterPlaneLine != null)
		{
			clusterPlaneLine.removeFromParent();
			clusterPlaneLine = null;
		}
		if (clusterPOVLine != null)
		{
			clusterPOVLine.removeFromParent();
			clusterPOVLine = null;
		}
		if (selectBoxShapeNode != null) {
			selectBoxShapeNode.removeFromParent();
			selectBoxShapeNode = null;
		}
	}

	@Override
	public void destroy2DElevation()
	{
		super.destroy2DElevation();
		destroyClusterPlanes();
	}

	@Override
	public void setSelected(boolean selected, Solution s)
	{
		super.setSelected(selected, s);
		// The line is null before the first draw2D and after destroy; in that case the next draw
		// picks up the selection state instead.
		if (clusterPlaneLine != null)
			clusterPlaneLine.setVisible(selected);

	}
	
	//Show or hide the highlighters of the cluster's referenced entities
	public void setHighlightersSelected(boolean visible)
	{
		// Walks the cluster's referenced parents and sets the highlighter on each
		// TransformableEntity among them. Other entries are skipped, and a missing cluster or a
		// null list changes nothing.
		ElevationClusterEntity cluster = getClusterElevation();
		if (cluster != null)
		{
			List<IceEntity> children = cluster.getReferencedParents();
			if (children != null)
			{
				for (IceEntity child : children)
				{
					if (child instanceof TransformableEntity)
					{
						((TransformableEntity) child).setHighlighterVisible(visible);
					}
				}
			}
		}
	}

	/* drawClusterElevationPlane is called to render the 2D object */
	@Override
	public void draw2D(int renderID, Ice2DContainer nodeContainer, SolutionSetting setting)
	{
		super.draw2D(renderID, nodeContainer, setting);
		drawClusterElevationPlane(renderID, nodeContainer, setting, getEntWorldSpaceMatrix());
	}

	@Override
	public void destroy()
	{
		// The cluster is fetched and highlighters are hidden before this entity is torn down. The
		// cluster is destroyed last, so removing the plane also removes its cluster.
		ElevationClusterEntity cluster = getClusterElevation();
		setHighlightersSelected(false);
		super.destroy();
		destroy2DElevation();
		if (cluster != null)
		{
			cluster.destroy();
		}
	}

	@Override
	protected void calculateDimensions()
	{
		super.calculateDimensions();
		// Fixed 20-unit size on every axis, matching the selection box.
		setXDimension(20f);
		setYDimension(20f);
		setZDimension(20f);
	}

	/** calculate geometric center. */
	@Override
	protected void calculateGeometricCenter()
	{
		super.calculateGeometricCenter();
		// (7, -5, 0) is the centre of the selection box rectangle.
		setGeometricCenterPointLocal(new Point3f(7f, -5f, 0f));
	}

	@Override
	public void solve()
	{
		super.solve();
		validateClusterPlane();
	}

	/**
	 * If the parent is the main solution drop it.
	 */
	private void validateClusterPlane()
	{
		// The plane only has meaning under a cluster, so one parented directly by the main
		// solution destroys itself during solve.
		EntityObject parentEntityObject = getParentEntity();
		if (parentEntityObject instanceof Solution)
		{
			Solution parentSolution = (Solution) parentEntityObject;
			if (parentSolution.isMainSolution())
			{
				destroy();
			}
		}
	}

	@Override
	public void handle2DDragStart()
	{
		// 2D dragging is ignored; move and rotate are refused below.
		return;
	}

	@Override
	public void stopMove2D(Solution solution)
	{
		
	}

	@Override
	public boolean isMove2DAllowed()
	{
		return false;
	}

	@Override
	public boolean isRotate2DAllowed()
	{
		return false;
	}

	@Override
	public void stopRotate2D(Solution solution)
	{
		// Ending a 2D rotation only deselects the entity.
		setSelected(false);
	}
	

	@Override
	public void performAction()
	{
	}

	@Override
	public void addToSolution(Solution solution)
	{
		super.addToSolution(solution);
	}
	
	@Override
	public void addToCutSolution(Vector modules, Vector nodes, Solution solution, boolean hascustomElevation) 
	{
	}

	/**
	 * The points are registered at the origin and filled in by calculateNamedPoints.
	 */
	public void setupNamedPoints()
	{
		addNamedPoint("ViewPoint", new Point3f());
		addNamedPoint("Left", new Point3f());
		addNamedPoint("Right", new Point3f());
	}

	@Override
	public void calculateNamedPoints()
	{
		super.calculateNamedPoints();
		ElevationClusterEntity cluster = getClusterElevation();
		if (cluster != null)
		{
			// Each cluster point is cloned, passed through convertSpaces with the solution and
			// this entity, and written into the existing named point with set. The cluster point
			// maps to ViewPoint, the plane end to Right and the plane start to Left.
			Point3f viewPoint = (Point3f) cluster.getClusterPoint().clone();
			viewPoint = MathUtilities.convertSpaces(viewPoint, getSolution(), this);
			getNamedPointLocal("ViewPoint").set(viewPoint.x, viewPoint.y, viewPoint.z);

			Point3f rightEnd = (Point3f) cluster.getClusterPlaneEnd().clone();
			rightEnd = MathUtilities.convertSpaces(rightEnd, getSolution(), this);
			getNamedPointLocal("Right").set(rightEnd.x, rightEnd.y, rightEnd.z);

			Point3f leftEnd = (Point3f) cluster.getClusterPlaneStart().clone();
			leftEnd = MathUtilities.convertSpaces(leftEnd, getSolution(), this);
			getNamedPointLocal("Left").set(leftEnd.x, leftEnd.y, leftEnd.z);
		}
	}
	
	protected void setupNamedRotations()
	{
		addNamedRotation("Plane_ROT", new Vector3f());
	}

	@Override
	protected void calculateNamedRotations()
	{
		ElevationClusterEntity cluster = getClusterElevation();
		if (cluster != null)
		{
			// Only the Y component carries the cluster's normalized plane world rotation; X and Z
			// are zero. Without a cluster the stored rotation is left unchanged.
			Vector3f channelVector = getNamedRotationLocal("Plane_ROT");
			channelVector
					.set(
							0f,
							ElevationUtility.normalizeTextRotation(cluster.getClusterPlaneWorldRotation()),
							0f);
		}
	}

	@Override
	public void drawCad(ICadTreeNode parentNode, int layerIndex)
	{
		super.drawCad(parentNode, layerIndex);
	}

	@Override
	public ICadLayerTreeNode getMyCadLayerNode(ICadTreeNode parent)
	{
		// Always uses the root's layer at index 2.
		return parent.getRootNode().getLayers().get(2);
	}
	
	@Override
	protected IceCadLayer getCadLayer(IceCadNodeContainer root)
	{
		return root.getLayer("ICE Elevations");
	}

	public void selectYourEntities(boolean selected)
	{
		ElevationClusterEntity cluster = getClusterElevation();
		if (cluster != null)
		{
			// Selection of the cluster's entities is delegated to the cluster. Without a cluster,
			// nothing happens.
			cluster.selectYourEntities(selected);
		}
	}
}
