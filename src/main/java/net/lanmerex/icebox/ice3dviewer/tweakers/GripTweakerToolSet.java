/*
 * Keeps the grips of a tweaker command as an xith3d transform group and draws them both in the 3D
 * scene and on a 2D canvas, so the user can drag a grip to change its dimension. Each message from
 * a tweaker manager rebuilds the grip list and, for grips painted in 3D, a line shape and a box
 * shape that are paired in a map. A mouse-over test or initializeDrag3D picks the dragging grip.
 * Drag events then project the pointer onto that grip's direction and snap the change to an
 * increment. The finish events send the moved amount to the matching managers through
 * GripTweakerAction. A painter chosen per grip does the drawing, and the grips list is locked
 * while it is rebuilt, hit-tested or drawn in 2D.
 */
package net.lanmerex.icebox.ice3dviewer.tweakers;

import com.dalmedex.icebox.icecore.tweaker.Grip;
import com.dalmedex.icebox.icecore.tweaker.Grip.GripPainter;
import com.dalmedex.icebox.icecore.tweaker.GripData;
import com.dalmedex.icebox.icecore.tweaker.GripTweakerAction;
import com.dalmedex.icebox.icecore.tweaker.GripTweakerData;
import com.dalmedex.icebox.icecore.tweaker.LocalClientTweakerManager;
import com.dalmedex.polyhedron.math.Plane3d;
import com.dalmedex.polyhedron.utils.PolyhedronPlaneUtilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.tweakers.Render2DClientTweakerManager;
import net.lanmerex.icebox.canvas2d.tweakers.TweakerToolSet2D;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.commons.lang.StringUtils;
import org.xith3d.picking.PickRay;
import org.xith3d.render.RenderPassConfig;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.primitives.Box;
import org.xith3d.scenegraph.primitives.TextBillboard;

public class GripTweakerToolSet extends TransformGroup implements
		TweakerToolSet3D<GripTweakerData>, TweakerToolSet2D<GripTweakerData> {

	/**
	 * Key under which grip shapes carry their Grip as user data; adjustDraggingShape and
	 * initializeDrag3D read it back.
	 */
	protected static final String	GRIP							= "grip";
	/**
	 * Greatest distance, in the canvas units isMouseOver works in, from a 2D grip line at which
	 * the pointer still counts as over it.
	 */
	private static final float			MOUSE_OVER_LINE_DIST_2D			= 4;
	private long								id;
	private long								tweakerCommandId;
	/**
	 * Every manager passed to init is kept, and the finish messages go only to those of the
	 * matching class.
	 */
	private List<LocalClientTweakerManager>					clientTweakerManagers				= new ArrayList<LocalClientTweakerManager>();
	private static GripPainterInterface				defaultGripPainter	= new DefaultGripTweakerPainter();
	private Plane3d											draggingPlane;
	private Shape3D											draggingShape			= null;
	private float												initialDraggingDist;
	private Shape3D											boxPreview				= null;
	private float												dragDist					= 0;
	private List<Grip>											grips						= new ArrayList<Grip>(3);
	private Grip												draggingGrip		= null;
	private Point3f											min, max;
	private DraggingState								draggingState			= DraggingState.NotDragging;
	private TextBillboard									text							= null;
	private Point3f											dragPoint;
	/**
	 * Step the dragged dimension snaps to; see roundOffDraggingDist.
	 */
	private float												dragIncrement = 0.25f;
	private static GripPainterInterface				widthGripPainter = new HorizontalWidthGripTweakerPainter();
	private static GripPainterInterface				heightGripPainter = new VerticalHeightGripTweakerPainter();
	private static HashMap<GripPainter, GripPainterInterface> gripPainterMap = new HashMap<Grip.GripPainter, GripPainterInterface>();
	
	/**
	 * Dragging is set by the drag events and FinishedDragging by the finish events; painters and
	 * updateSceneGraph draw previews and text according to it.
	 */
	enum DraggingState {
		NotDragging, Dragging, FinishedDragging
	}

	//To maintain correspondance, 1 shape for draggable line and the other to render for visual clarity.
	HashMap<Shape3D, Shape3D> gripShapes3DArray = new HashMap<Shape3D, Shape3D>();
	/**
	 * Only these three painter kinds are mapped; any grip whose painter name fails to resolve uses
	 * the default painter instead.
	 */
	static
	{
		gripPainterMap.put(GripPainter.DEFAULT, defaultGripPainter);
		gripPainterMap.put(GripPainter.WIDTH_PAINTER, widthGripPainter);
		gripPainterMap.put(GripPainter.HEIGHT_PAINTER, heightGripPainter);
	}
	
	@Override
	public void init(long tweakerCommandId, Set<GripTweakerData> data,
			LocalClientTweakerManager manager) {
		// Managers accumulate, so a tool set initialised by several managers reports finished
		// drags to each of them.
		clientTweakerManagers.add(manager);
		this.tweakerCommandId = tweakerCommandId;

		// Only the 3D view manager puts the group into the view's foreground, so its shapes are
		// rendered there.
		if (manager instanceof ControlView3DClientTweakerManager) {
			ControlView3D.getAnInstance().getForegroundGroup().addChild(this);
		}

		updateGripsFromMessage(data);
	}

	@Override
	public void processMessage(Set<GripTweakerData> data, LocalClientTweakerManager manager) {
		updateGripsFromMessage(data);
	}
	
	private GripPainterInterface getGripPainterForGrip(Grip grip){
		String painterName = grip.getGripPainter();
		GripPainter painter = null;
		GripPainterInterface gripPainterInterface = null;
		// A missing or empty painter name falls back to the default asset path before lookup.
		if (painterName == null || painterName.length() == 0) {
			painterName = "resources/IceCad/blocks/tweaker/defaultgrip.dwg";
		}
		try {
			// Enum valueOf throws for any string that is not a constant name, and the catch below
			// then returns the default painter.
			painter = GripPainter.valueOf(painterName);
			if (painter == null) {
				painter = GripPainter.valueOf("resources/IceCad/blocks/tweaker/defaultgrip.dwg");
			}
			gripPainterInterface = gripPainterMap.get(painter);
		} catch (Exception e) {
			gripPainterInterface = defaultGripPainter;
		}
		return gripPainterInterface;
	}
	
	private void updateGripsFromMessage(Set<GripTweakerData> data) {
		// Dropping all children first also removes any earlier box preview or drag text, so
		// nothing from the previous message stays in the scene.
		removeAllChildren();
		Color color = null;
		Point3f pos = null;
		Vector3f dir = null;
		float dimension;
		
		synchronized (grips) {
			grips.clear();
			gripShapes3DArray.clear();
			for (GripTweakerData gripMsg : data) {
				for (GripData gripData : gripMsg.getGripData()) {
					String name = gripData.getName();
					pos = gripData.getPos();
					dir = gripData.getDir();
					color = gripData.getColor();
					dimension = gripData.getDimension();
					
						
					boolean paints3d = gripData.isPaints3d();
					boolean paints2d = gripData.isPaints2d();
					String gripIconSpec = gripData.getCadAssetPath();
					float gripLineLength = gripData.getGripLineLength();
					

					Grip grip = new Grip(name,"",dimension, pos,dir, color, gripMsg.getUniqueId(), 
							paints2d, paints3d, gripIconSpec, gripData.getGripPainter(), gripLineLength);
					grips.add(grip);
					

					//--------Draw LineGrip for 2D----------
					dir.normalize();
					// The grip's handle end is pos plus the direction scaled by the line length;
					// for example, pos (1,0,0), dir (0,1,0) and length 2 give (1,2,0).
					Point3f endPt = new Point3f(dir);
					endPt.scale(grip.getGripLineLength());
					endPt.add(pos);
					
					// Shapes are made only for grips painted in 3D; 2D-only grips exist just in
					// the list that draw2D and isMouseOver walk.
					if(paints3d){
						Shape3D lineGripShape = getGripPainterForGrip(grip).getLineGripShapeFor2D(this, grips.get(grips.size()-1), pos, color, endPt);
						addChild(lineGripShape);// This is the linearray shape of the grip
				
	
						//--------Draw BoxGrip for 3D----------
						Shape3D boxGripShape = getGripPainterForGrip(grip).getBoxShapeFor3D(this, grips.get(grips.size()-1), color, endPt);
						// The line shape is the key so that adjustDraggingShape can find the
						// grip's box after moving its line.
						gripShapes3DArray.put(lineGripShape, boxGripShape);
						addChild(boxGripShape);
					}
				}

				if (gripShapes3DArray.size() > 0)
					boxPreview = null;

				// Bounds are set per message, so when the set holds several messages the last one
				// decides min and max for the previews.
				if(gripMsg.getMin() != null && gripMsg.getMax() != null){
					min = gripMsg.getMin();
					max = gripMsg.getMax();
				}
				else{
					min = null;
					max = null;
				}
			}
		}//end sync
	}


	@Override
	public void updateSceneGraph() {
		// Runs only during a 3D drag; the preview is removed and rebuilt on every call so that it
		// follows the current drag distance.
		if (draggingShape != null) {
			ControlView3D.setNeedToRender();
			if (boxPreview != null) {
				boxPreview.removeFromParentGroup();
			}
			boxPreview = null;

			if (draggingState == DraggingState.Dragging) {

				if(min != null && max != null)
				{
					boxPreview = getGripPainterForGrip(draggingGrip).createBoxPreview3D(draggingGrip, draggingShape, dragDist,min,
								max);
					addChild(boxPreview);
				}

				// The grip shapes are moved before the text is added, and the text is placed at
				// the current drag point.
				adjustDraggingShape();

				addDragText();
			}
		}
	}

	@Override
	public void setActive(boolean b) {

	}


	@Override
	public void cleanUp() {
		removeAllChildren();
		removeFromParentGroup();
	}

	@Override
	public void setId(long id) {
		this.id = id;
	}

	@Override
	public void draw2D(Graphics2D g2d, Transform3D transform3D) {
		Matrix4f matrix4f = new Matrix4f();
		transform3D.get(matrix4f);
		Color origColor = g2d.getColor();

		boolean needToClear = false;
		// needToClear is passed through every painter call. If one reports it and a grip is being
		// dragged, its preview and text are drawn again after the loop so they sit on top.
		synchronized (grips) {
			for (Grip grip : grips) {
				needToClear = getGripPainterForGrip(grip).drawGripIn2d(g2d, matrix4f, needToClear, grip, draggingGrip, dragDist);
				getGripPainterForGrip(grip).drawBoxPreview2D(matrix4f, g2d, draggingGrip, dragDist, draggingState, min, max);
				getGripPainterForGrip(grip).drawText2D(matrix4f, g2d, draggingGrip, dragPoint, draggingState, dragDist, origColor);
			}
		}
		
		if(needToClear && draggingGrip!= null)
		{
			getGripPainterForGrip(draggingGrip).drawBoxPreview2D(matrix4f, g2d, draggingGrip, dragDist, draggingState, min, max);
			getGripPainterForGrip(draggingGrip).drawText2D(matrix4f, g2d, draggingGrip, dragPoint, draggingState, dragDist, origColor);
		}
	}

	@Override
	public boolean isMouseOver(Point3f mousePt) {
		// Hit-testing also picks the grip: a hit makes it the dragging grip and records the
		// pointer's projection as the zero point of the drag, and a miss clears the dragging grip.
		Point3f tempPt = new Point3f(mousePt);
		synchronized (grips) {
			for (Grip grip : grips) {

				if (grip.isPaints2d()) {
					Point3f pos = new Point3f();
					Point3f endPt = new Point3f();
					getGripPainterForGrip(grip).calculateGripPoints(grip, pos, endPt);
					// Only x and y are used, so the test runs in the canvas plane.
					double distance = Line2D.ptSegDist(pos.x, pos.y, endPt.x,
							endPt.y, tempPt.x, tempPt.y);
					if (distance < MOUSE_OVER_LINE_DIST_2D) {
						draggingGrip = grip;
						dragPoint = new Point3f(mousePt);
						initialDraggingDist = getDistanceAlongDragVector();
						dragDist = 0;
						return true;
					}
				}
			}
		}
		draggingGrip = null;
		return false;
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public void mouseDragged2D(Point3f thePoint) {
		draggingState = DraggingState.Dragging;
		calculateDraggingDistForPoint2D(thePoint);
	}

	protected void calculateDraggingDistForPoint2D(Point3f thePoint) {
		if(draggingGrip != null)
		{
			dragPoint = new Point3f(thePoint);
			// The distance is measured from the projection recorded when the drag began, so it
			// starts at zero at the grab point.
			dragDist = getDistanceAlongDragVector() - initialDraggingDist;
			dragDist = roundOffDraggingDist(dragDist);
		}
	}

	/**
	 * Snaps the resulting dimension, not the offset. For example, with dimension 2.1, offset 0.3
	 * and increment 0.25, 2.4/0.25 = 9.6 rounds to 10, giving 2.5 and a returned offset of 0.4.
	 * Needs a dragging grip.
	 */
	protected float roundOffDraggingDist(float dist) {
		float dim = draggingGrip.getDimension();
		
		// Snap the resulting dimension to the nearest multiple of the increment
		float nearestMultOfIncr = Math.round((dim + dist) / dragIncrement) * dragIncrement;
		dist = nearestMultOfIncr - dim;

		return dist;
	}

	/**
	 * Returns a copy of the grip direction, or null when no grip is being dragged, and
	 * sendDragFinishedMessage then sends nothing.
	 */
	protected Vector3f getDragVector() {
		Vector3f dragVector = null;

		if (draggingGrip != null) {
			dragVector = new Vector3f(draggingGrip.getDir());
		}
		return dragVector;
	}

	protected float getDraggingDistanceForPoint3D(Point pt) {
		float dragDist = getInitialDraggingDistanceForPoint3D(pt)
				- initialDraggingDist;
		dragDist = roundOffDraggingDist(dragDist);
		return dragDist;
	}

	/**
	 * Casts a pick ray through the screen pixel onto draggingPlane, so initializeDrag3D must have
	 * set the plane. Without an intersection it returns 0 and leaves dragPoint as it was.
	 */
	protected float getInitialDraggingDistanceForPoint3D(Point pt) {
		PickRay pickRay = new PickRay();
		pickRay.recalculate((RenderPassConfig) null, ControlView3D.getAnInstance().getCanvas(), pt.x, pt.y);

		float initialDraggingDist = 0;
		Point3d intersectPoint = new Point3d();

		if (!Double.isNaN(draggingPlane.rayIntersectionParametric(
				MathLibraryConversions.toJavaPoint3d(pickRay.getOrigin()),
				MathLibraryConversions.toJavaVector3d(pickRay.getDirection()),
				intersectPoint))) {
			dragPoint = new Point3f(intersectPoint);
			initialDraggingDist = getDistanceAlongDragVector();
		}
		return initialDraggingDist;
	}

	protected void adjustDraggingShape() {
		if (draggingShape != null && draggingGrip != null) {
			// Walks all paired shapes and acts only on the line whose user data is the dragging
			// grip itself, compared by reference.
			for(Shape3D lineShape : gripShapes3DArray.keySet()) {
				if (draggingGrip == lineShape.getUserData(GRIP))
				{
					// Both ends of the line are offset by the direction scaled by dragDist from
					// the painter's resting grip points.
					Vector3f dirVect = new Vector3f(draggingGrip.getDir());
					dirVect.scale(dragDist);
					Point3f[] points = new Point3f[2];
					points[0] = new Point3f();
					points[1] = new Point3f();
					
					getGripPainterForGrip(draggingGrip).calculateGripPoints(draggingGrip, points[0], points[1]);
					
					Geometry geometry = lineShape.getGeometry();
					if (geometry instanceof LineArray) {
						for(int i = 0; i < 2; i++)
						{
							points[i].add(dirVect); 
							((LineArray) geometry).setCoordinate(i, points[i].x, points[i].y, points[i].z);
						}//Moves points for lineShape
					}
					
					//BoxShape
					Shape3D boxShape = gripShapes3DArray.get(lineShape);
					if(boxShape instanceof Box){
						// When the line was not a LineArray its end point has not been moved yet,
						// so it is shifted here before the box is rebuilt around it.
						if (!(geometry instanceof LineArray)) {
							points[1].add(dirVect);
						}
						boxShape.setGeometry(getGripPainterForGrip(draggingGrip).createBoxGeometry(points[1]));
						
					}
				}
			}
		}
	}

	@Override
	public void initializeDrag3D(Point pt, Shape3D shape) {

		// The picked shape must carry a Grip under GRIP. Shapes of grips not painted in 3D start
		// no drag.
		if(((Grip) shape.getUserData(GRIP)).isPaints3d()){
			draggingGrip = (Grip) shape.getUserData(GRIP);
			draggingState = DraggingState.NotDragging;

			draggingShape = shape;
			Vector3f rayVec = new Vector3f();
			org.openmali.vecmath2.Vector3f facingDirection = ControlView3D.getAnInstance().getView().getFacingDirection();
			// The drag plane passes through the origin with the view's facing direction as its
			// normal, and pointer positions are projected onto it.
			draggingPlane = PolyhedronPlaneUtilities.getPlane(new Point3d(rayVec),
					MathLibraryConversions.toJavaVector3d(facingDirection));
			initialDraggingDist = getInitialDraggingDistanceForPoint3D(pt);
			dragDist = 0;
		}
	}

	@Override
	public void mouseDragged3D(Point pt) {
		dragDist = getDraggingDistanceForPoint3D(pt);
		draggingState = DraggingState.Dragging;
		// The scene update is queued instead of done here, and updateSceneGraph later rebuilds the
		// preview, shapes and text.
		ControlView3D.queueRequestToUpdateTweaker(this);
	}

	@Override
	public void dragFinished2D(Point3f thePoint) {
		calculateDraggingDistForPoint2D(thePoint);
		draggingState = DraggingState.FinishedDragging;
		// The message is sent before the grip is cleared because sending reads the grip's name and
		// host id.
		sendDragFinishedMessage(dragDist, Render2DClientTweakerManager.class);
		dragDist = 0;
		draggingGrip = null;
	}

	protected void sendDragFinishedMessage(float dragDist,
			Class<? extends LocalClientTweakerManager> clazz) {
		Vector3f dragVec = getDragVector();
		if (dragVec != null) {
			dragVec.scale(dragDist);
			for (LocalClientTweakerManager manager : clientTweakerManagers) {
				if (clazz.isInstance(manager)) {
					// Managers receive the snapped distance along the grip direction, not a
					// vector.
					manager.getTweakerAction(GripTweakerAction.class).gripMoved(dragDist, draggingGrip.getName(),
							draggingGrip.getHostID());
				}
			}
			ControlView3D.queueRequestToUpdateTweaker(this);
		}
	}

	@Override
	public void dragFinished3D(Point pt) {
		// The distance is recomputed from the release point instead of reusing the last drag
		// event.
		float dragDist = getDraggingDistanceForPoint3D(pt);
		draggingState = DraggingState.FinishedDragging;
		sendDragFinishedMessage(dragDist, ControlView3DClientTweakerManager.class);
		float dragPoint = 0;
		draggingGrip = null;
		draggingShape = null;
	}

	/**
	 * Projects dragPoint, taken as a vector from the origin, onto the grip direction; needs both a
	 * dragging grip and a drag point.
	 */
	protected float getDistanceAlongDragVector() {
		return getDragVector().dot(new Vector3f(dragPoint));
	}

	@Override
	public long getTweakerCommandId() {
		return tweakerCommandId;
	}
	
	private void addDragText() {
		// Add text
		if (text != null) {
			text.removeFromParentGroup();
		}
		text = null;

		text = getGripPainterForGrip(draggingGrip).getDragTextBillboard(calculateDragString(),
				dragPoint);
		addChild(text);

	}

	protected String calculateDragString() {
		// The label shows the grip's name and its dimension after the drag, formatted by
		// MeasurementUtility and padded to ten characters.
		String dragStr = StringUtils.rightPad(
				MeasurementUtility
						.parseUnitToString(draggingGrip.getDimension()
								+ dragDist), 10);
		return draggingGrip.getName() + " = " + dragStr;
	}
}
