package net.lanmerex.icebox.ice3dviewer.tweakers;

import com.dalmedex.icebox.icecore.tweaker.LocalClientTweakerManager;
import com.dalmedex.icebox.icecore.tweaker.TransformTweakerAction;
import com.dalmedex.icebox.icecore.tweaker.TransformTweakerData;
import com.dalmedex.polyhedron.math.Plane3d;
import com.dalmedex.polyhedron.utils.PolyhedronPlaneUtilities;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.jagatoo.opengl.enums.LinePattern;
import org.openmali.vecmath2.Colorf;
import org.xith3d.picking.PickRay;
import org.xith3d.render.RenderPassConfig;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Transform3D;

/**
 * Transform widget made of three colored axis lines in the foreground group. Dragging one line
 * measures a move along that object axis, and the move is only sent out on release.
 */
public class TransformWidgetToolSet extends TransformGroup implements TweakerToolSet3D<TransformTweakerData> {

	private long id;
	private long tweakerCommandId;
	private List<LocalClientTweakerManager> clientTweakerManagers = new ArrayList<LocalClientTweakerManager>();
	private static LineAttributes lineAttributes = new LineAttributes(3.0F, LinePattern.SOLID, true);
	private static LineArray xLineArray = null;
	private static LineArray yLineArray = null;
	private static LineArray zLineArray = null;
	private Shape3D xLine = null;
	private Shape3D yLine = null;
	private Shape3D zLine = null;
	private Point dragBasePoint = new Point();
	private Plane3d draggingPlane;
	private Shape3D draggingShape = null;
	private Matrix4f objectToWorld = null;
	private Matrix4f worldToObject = null;
	private double initialDraggingDist;

	@Override
	public void init(long tweakerCommandId, Set<TransformTweakerData> tweakerData, LocalClientTweakerManager clientTweakerManager) {
		this.clientTweakerManagers.add(clientTweakerManager);
		this.tweakerCommandId = tweakerCommandId;
		ControlView3D.getAnInstance().getForegroundGroup().addChild(this);
		updateTransformFromMessage(tweakerData);
		// Axis lines, shared geometry of 39.37008 units per axis
		xLine = new Shape3D();
		// The axis geometry is static, so it is built by the first instance and shared by every
		// later widget; only the Shape3D and its appearance are per instance.
		if (xLineArray == null) {
			xLineArray = new LineArray(2);
			xLineArray.setCoordinate(0, 0, 0, 0);
			xLineArray.setCoordinate(1, 39.37008F, 0, 0);
		}
		xLine.setGeometry(xLineArray);
		xLine.getAppearance(true).setLineAttributes(lineAttributes);
		xLine.getAppearance(true).setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(Colorf.RED));
		yLine = new Shape3D();
		if (yLineArray == null) {
			yLineArray = new LineArray(2);
			yLineArray.setCoordinate(0, 0, 0, 0);
			yLineArray.setCoordinate(1, 0, 39.37008F, 0);
		}
		yLine.setGeometry(yLineArray);
		yLine.getAppearance(true).setLineAttributes(lineAttributes);
		yLine.getAppearance(true).setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(Colorf.GREEN));
		zLine = new Shape3D();
		if (zLineArray == null) {
			zLineArray = new LineArray(2);
			zLineArray.setCoordinate(0, 0, 0, 0);
			zLineArray.setCoordinate(1, 0, 0, 39.37008F);
		}
		zLine.setGeometry(zLineArray);
		zLine.getAppearance(true).setLineAttributes(lineAttributes);
		zLine.getAppearance(true).setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(Colorf.BLUE));
		// The user data lets a picked line be traced back to this tool set; getDragVector then
		// identifies the axis by comparing the clicked shape by identity with these three fields.
		xLine.setUserData(TweakerToolSet3D.class, this);
		yLine.setUserData(TweakerToolSet3D.class, this);
		zLine.setUserData(TweakerToolSet3D.class, this);
		addChild(xLine);
		addChild(yLine);
		addChild(zLine);
	}

	/**
	 * Set the transform widget to the current objectToWorld matrix of the tweaker data.
	 * @param tweakerData
	 */
	protected void updateTransformFromMessage(Set<TransformTweakerData> tweakerData) {
		// Rebuilt on every message so that worldToObject always stays the inverse of
		// objectToWorld; the drag projection depends on both. Only the first element of the set is
		// read, and an empty set throws NoSuchElementException.
		objectToWorld = new Matrix4f(Xith3DViewTransform.getViewMatrix());
		objectToWorld.mul(tweakerData.iterator().next().getTransform());
		org.openmali.vecmath2.Matrix4f transformMatrix = MathLibraryConversions.toXithMatrix4f(objectToWorld);
		setTransform(new Transform3D(transformMatrix));
		worldToObject = new Matrix4f(objectToWorld);
		worldToObject.invert();
	}

	@Override
	public void setId(long tweakerToolSetId) {
		this.id = tweakerToolSetId;
	}

	@Override
	public void cleanUp() {
		removeAllChildren();
		removeFromParentGroup();
	}

	@Override
	public void setActive(boolean activeState) {
	}

	@Override
	public void mouseDragged3D(Point position) {
		getDraggingDistanceForPoint(position);
	}

	/**
	 * The implementation is assuming that the user wants to translate only along a certain axis defined by the line that was selected.
	 * So this method returns the dragging distance, projected on the dragged axis.
	 * 
	 * @param screenPoint position of the pixel on the screen.
	 * @return the distance along the dragged axis, or 0 if the ray does not hit the dragging plane.
	 */
	protected double getDraggingDistanceForPoint(Point screenPoint) {
		// Ray corresponding to mouse position
		PickRay picRay = new PickRay();
		picRay.recalculate((RenderPassConfig) null, ControlView3D.getAnInstance().getCanvas(), screenPoint.x, screenPoint.y);
		double prevTras = 0;
		Point3d intersectionPoint = new Point3d();
		// A NaN parameter means the ray does not meet the plane; the method then returns 0.
		double rayParameter = draggingPlane.rayIntersectionParametric(
				MathLibraryConversions.toJavaPoint3d(picRay.getOrigin()),
				MathLibraryConversions.toJavaVector3d(picRay.getDirection()), intersectionPoint);
		if (Double.isNaN(rayParameter) == false) {
			// Compute the projection on the dragged axis.
			Point3f objectSpacePos = new Point3f(intersectionPoint);
			// Mapping the hit point to object space and taking its dot product with the unit axis
			// gives its coordinate along that axis; for example, object point (5, 2, -1) on the X
			// line gives 5.
			worldToObject.transform(objectSpacePos);
			Vector3d dragVector = getDragVector();
			Vector3d objectSpacePosVector = new Vector3d(objectSpacePos);
			prevTras = dragVector.dot(objectSpacePosVector);
		}
		return prevTras;
	}

	/**
	 * Returns a new unit vector in object space each call, so callers may scale it. It throws
	 * IllegalStateException if no drag has started or the shape belongs to another widget.
	 */
	protected Vector3d getDragVector() {
		Vector3d invDirVector = new Vector3d(1, 0, 0);
		Vector3d invDirVectorY = new Vector3d(0, 1, 0);
		Vector3d invDirVectorZ = new Vector3d(0, 0, 1);
		if (draggingShape == xLine) {
			invDirVector = invDirVector;
		} else if (draggingShape == yLine) {
			invDirVector = invDirVectorY;
		} else if (draggingShape == zLine) {
			invDirVector = invDirVectorZ;
		} else {
			throw new IllegalStateException("The draggingShape is not one of the three shapes for this widget.");
		}
		return invDirVector;
	}
	
	/**
	 * The mouse drag is done ('dragFinished' is called on the mouse release event). The drag vector along
	 * the dragged axis is sent to the control view client tweaker managers and a widget update is requested.
	 * 
	 * @param screenPos position of the pixel on the screen where the user released the mouse.
	 */
	@Override
	public void dragFinished3D(Point screenPos) {
		// The offset is taken relative to the press position, so the grab point on the line does
		// not count; for example, pressing at 12 and releasing at 20 moves the object by 8.
		double distance = getDraggingDistanceForPoint(screenPos) - initialDraggingDist;
		Vector3d dragVector = getDragVector();
		dragVector.scale(distance);
		sendDragFinishedMessage(dragVector, ControlView3DClientTweakerManager.class);
	}
	
	/**
	 * Send a drag finished message directly to the specified client tweaker managers.
	 * 
	 * @param dragVector
	 * @param controlViewClientManagerClass
	 */
	protected void sendDragFinishedMessage(final Vector3d dragVector, Class<? extends LocalClientTweakerManager> controlViewClientManagerClass) {
		// Only managers of the given class get the move. The update request below is queued once
		// per call, even when no manager matched.
		for (LocalClientTweakerManager clientTweakerManager : clientTweakerManagers) {
			if (controlViewClientManagerClass.isInstance(clientTweakerManager)) {
				TransformTweakerAction heavyModifyAction =  clientTweakerManager.getTweakerAction(TransformTweakerAction.class);
				heavyModifyAction.moved(dragVector);
			}
		}
		ControlView3D.queueRequestToUpdateTweaker(this);
	}

	@Override
	public void initializeDrag3D(Point imagePosition, Shape3D shape3D) {
		dragBasePoint.setLocation(imagePosition);
		draggingShape = shape3D;
		// Dragging plane through the widget origin, facing the view
		Vector3f origin = new Vector3f();
		// Matrix4f.get(Vector3f) reads the translation, so the plane passes through the widget
		// origin with its normal along the view direction.
		objectToWorld.get(origin);
		org.openmali.vecmath2.Vector3f facingDirection = ControlView3D.getAnInstance().getView().getFacingDirection();
		draggingPlane = PolyhedronPlaneUtilities.getPlane(new Point3d(origin), MathLibraryConversions.toJavaVector3d(facingDirection));
		// This must come after draggingShape and draggingPlane are set, because the distance uses
		// both.
		initialDraggingDist = getDraggingDistanceForPoint(imagePosition);
	}

	@Override
	public void processMessage(Set<TransformTweakerData> tweakerData, LocalClientTweakerManager clientTweakerManager) {
		updateTransformFromMessage(tweakerData);
	}

	@Override
	public long getTweakerCommandId() {
		return tweakerCommandId;
	}

	@Override
	public void updateSceneGraph() {
	}

	@Override
	public long getId() {
		return id;
	}

}
