/*
 * Drives interactive drawing of a cable between two connections in the 2D view, working on clones
 * of the stamped solution. A Connection1Stamper first lets the user place the first connection; a
 * left press hands off to a Connection2Stamper. The Connection2Stamper moves the second connection
 * with the cursor, drops bend points on single clicks and ends on a double click or snap. Mouse
 * and key events reach the active stamper through the shared connectionStamper field, and both
 * stampers share currentHeight, pointToAdd, the snap controller and the ortho intent. On
 * termination the clone is added as a stamp and drawing restarts with a fresh Connection1Stamper.
 */
package net.dalmedex.catalogs.cableSystem.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.StampAssistant;
import net.lanmerex.icelib.events.Render2DEventListener;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.interactive.InteractivePolygonIntent;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapController;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SnapPreviewEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.catalogs.cableSystem.Cable;
import net.dalmedex.catalogs.cableSystem.CableConnection;

import org.apache.log4j.Logger;

public class ContinuousCableStampAssistant extends StampAssistant implements
		Render2DEventListener {

	/**
	 * Height added above the second connection when a bend point is dropped. Also used for the
	 * cruising height of a path without bends, and subtracted again when an unfinished path ends
	 * on its last bend point.
	 */
	private static final float POINT_OFFSET = 0.20f;
	/**
	 * Ortho guide used to snap the cursor; it is null whenever the global ortho state is off.
	 */
	protected InteractivePolygonIntent orthoMaster = null;

	private SimpleSnapController snapPreviewController;
	private Ice2DRootNode solutionNode;
	private CablePreviewer cablePreviewer;
	private ConnectionStamper connectionStamper;
	/**
	 * Boxed so that null can mean "not yet taken from the second connection"; moveConnection fills
	 * it lazily.
	 */
	protected Float currentHeight;
	private BendRadiusCalculator bendRadiusCalculator = new BendRadiusCalculator();
	/**
	 * Bend point queued by a single press; it joins the cable path only on the next
	 * moveConnection, not at the press itself.
	 */
	private Point3f pointToAdd = null;
	private Logger logger = Logger
			.getLogger(ContinuousCableStampAssistant.class);

	/**
	 * The cable previewer and the event listener are only set up when render2D is non-null, so
	 * handleCancel checks both before releasing them.
	 */
	public ContinuousCableStampAssistant(Solution stampable, Render2D render2D) {
		super(stampable, render2D);
		solutionNode = new Ice2DRootNode("Cable Stamping Node", render2D);
		if (render2D != null) {
			render2D.addEventListener(this);
			render2D
					.setStampableSolutionString("Drawing cable - Click to drop connection end and middle points. Double click or snap to terminate. Change height with Shift + Arrow Keys");
			cablePreviewer = new CablePreviewer(render2D, render2D
					.getIce2dPanel().getMainPanel().getRender3D());
		}
	}

	/**
	 * Rebuilt each time a stamper is set up, which discards any ortho points gathered for the
	 * previous stamper.
	 */
	public void buildInteractiveOrthoIntent() {
		if (IceBoxMainPanel.orthoState) {
			orthoMaster = new InteractivePolygonIntent(null);
			orthoMaster.setPaintSingleLines(false);
			orthoMaster.setPaintClosePath(false);
			orthoMaster.setShouldPaint(true);
			orthoMaster.setShouldSnapToGrid(true);
			orthoMaster.setPaintLength(false);
		} else {
			orthoMaster = null;
		}
	}

	/**
	 * Unboxes currentHeight, so it must only be called after moveConnection or a height change has
	 * given it a value.
	 */
	public float getCurrentHeight() {
		return currentHeight;
	}

	@Override
	public void mouseReleased(Point3f worldPoint, MouseEvent e) {
	}

	@Override
	public void paintComponent(Point3f worldPoint, Graphics2D graphics,
			Transform3D projection) {
		// Nothing is painted until a stamper exists. When ortho is on, the guide is drawn only
		// while nothing snaps; otherwise the stamper's cursor text is shown.
		if (connectionStamper != null) {
			connectionStamper.paintCablePath(worldPoint, graphics, projection);
			paintConnectors(graphics, projection);
			if (orthoMaster != null) {
				if (connectionStamper.shouldOrthoPaint()) {
					orthoMaster.paint(graphics, projection);
					getRender2D().clearCursor();
				} else {
					connectionStamper.paintCursorText();
				}
			}
		}
	}

	protected void paintConnectors(Graphics2D graphics, Transform3D projection) {
		solutionNode.paint(graphics, projection);
	}

	/**
	 * Picks the two endpoints of the final run. The start is always the first connection's point.
	 * The end is either the second connection or, for an unfinished path, the last bend point
	 * taken off the path list. Returns null when there is no bend to end on.
	 */
	private List<Point3f> autoInsertPointsInPathForHeightChange(
			Solution clonedSolution, Cable cable2d,
			boolean shouldEndAtConnection2) {
		Point3f point1 = getC1(clonedSolution).getWorldConnectionPoint();
		Point3f point2 = null;
		List<Point3f> path = cable2d.getWorldPath();
		if (!shouldEndAtConnection2) {
			if (path.size() > 0) {
				point2 = path.remove(path.size() - 1);
			} else {
				return null;
			}
		} else {
			point2 = getC2(clonedSolution).getWorldConnectionPoint();
		}
		return autoInsertPointsInPathForHeightChange(point1, point2, path);
	}

	/**
	 * Makes every height change vertical by repeating each bend at the previous height. For
	 * example, with path (0,0,1),(5,0,2), the result is
	 * (p1.xy,1),(0,0,1),(5,0,1),(5,0,2),(p2.xy,2). An empty path becomes two points over the
	 * endpoints at currentHeight plus POINT_OFFSET.
	 */
	protected List<Point3f> autoInsertPointsInPathForHeightChange(
			Point3f point1, Point3f point2, List<Point3f> path) {
		List<Point3f> newPath = new ArrayList<Point3f>();
		if (path.size() == 0) {
			newPath.add(new Point3f(point1.x, point1.y, getCurrentHeight()
					+ POINT_OFFSET));
			newPath.add(new Point3f(point2.x, point2.y, getCurrentHeight()
					+ POINT_OFFSET));
		} else {
			Point3f pathPoint = path.get(0);
			Point3f pathLastPoint = path.get(path.size() - 1);
			newPath.add(new Point3f(point1.x, point1.y, pathPoint.z));
			for (int i = 0; i < path.size() - 1; i++) {
				pathPoint = path.get(i);
				Point3f nextPoint = path.get(i + 1);
				newPath.add(pathPoint);
				// Heights within 0.001 count as equal, so no extra vertical point is inserted for
				// them.
				if (!MathUtilities.isSameFloat(pathPoint.z, nextPoint.z, 0.001f)) {
					newPath.add(new Point3f(nextPoint.x, nextPoint.y,
							pathPoint.z));
				}
			}
			// The loop stops one short, so the last path point is added here.
			newPath.add(path.get(path.size() - 1));
			newPath.add(new Point3f(point2.x, point2.y, pathLastPoint.z));
		}
		return newPath;
	}

	@Override
	public void actionCanceled() {
		handleCancelFromQueue();
	}

	@Override
	public void mouseClicked(Point3f point, MouseEvent arg0) {
		// The left button goes to the active stamper; the middle button ends the whole stamping
		// session.
		if (arg0.getButton() == MouseEvent.BUTTON1) {
			if (connectionStamper != null) {
				connectionStamper.mouseClicked(point, arg0);
			}
		} else if (arg0.getButton() == MouseEvent.BUTTON2) {
			handleCancel();
		}
	}

	@Override
	public void mousePressed(Point3f arg0, MouseEvent arg1) {
		if (connectionStamper != null) {
			connectionStamper.mousePressed(arg0, arg1);
		}
	}

	@Override
	public void keyPressed(KeyEvent arg0) {
	}

	@Override
	public void boxSelectReleased(MouseEvent event, Rectangle2D selectedArea) {

	}

	@Override
	public void handleKeyPressedHeightChange(boolean shouldIncrementHeight) {
		if (shouldIncrementHeight) {
			// Needs currentHeight to be non-null here; each step moves by the renderer's height
			// increment, up or down.
			currentHeight = currentHeight + getRender2D().getHeightIncrement();
		} else {
			currentHeight = currentHeight - getRender2D().getHeightIncrement();
		}
		getRender2D().setCursorText("Current height = " + currentHeight);
		// Forces a recalculation of the current segment.
		mouseMoved(getRender2D().getCursorWorld(), null);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(Point3f point, MouseEvent arg0) {
		// A tool value of 0 means the stamp tool has been left, so cancellation is queued instead
		// of continuing.
		if (getRender2D().getTool() == 0) {
			handleCancelFromQueue();
		}

		// This will undo the last snap performed, only if it was the
		// SimpleSnapController that made the last snap
		if (snapPreviewController != null && IceBoxMainPanel.snapState) {
			// Undoes the previous frame's snap before the new cursor point is processed, so snaps
			// do not build up across moves.
			snapPreviewController.undoLastSnap();
		}

		Point3f pointInCalculation = point;
		pointInCalculation = checkOrthoSnap(pointInCalculation);

		if (connectionStamper != null) {
			// Rotation runs before the move, so it uses the new cursor point while the second
			// connection is still at its old place.
			connectionStamper.rotateConnection(pointInCalculation);
			connectionStamper.moveConnection(pointInCalculation);
		}

		// This calls the new Simple snap controller.
		if (snapPreviewController != null && IceBoxMainPanel.snapState) {
			// Snap is calculated after the connection has moved; the clone is then redrawn or the
			// snap preview is cleared.
			snapPreviewController.calculateSnap();
			connectionStamper.handleSolutionDraw();
		}
	}

	protected void handleCancelFromQueue() {
		logger
				.warn("Cable stamp assistant didnt detach listener properly");
		// The cancel is deferred to the ICE event queue rather than run inline inside the current
		// event.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable(
				"Cancel Cable Stamp") {

			@Override
			public void executeTask() {
				ContinuousCableStampAssistant.this.handleCancel();
			}

		});
	}

	private Point3f checkOrthoSnap(Point3f pointInCalculation) {
		if (orthoMaster != null && IceBoxMainPanel.orthoState) {
			return orthoMaster.mouseMoved(pointInCalculation, null, null);
		} else {
			return pointInCalculation;
		}
	}

	@Override
	public void delete() {
		// Intentionally blank
	}

	@Override
	public void confirmMove(Point3f worldPoint) {
		// Intentionally blank
	}

	@Override
	public void setStampableSolution(Solution stampable) {
		// Switches the renderer to tool 5 and starts from originalSolution; the stampable argument
		// itself is not read.
		getRender2D().setTool(5);
		initializeConnection1Stamper();
	}

	@Override
	public void handleStampableAdd() {
		// We only draw when a ConnectionStamper draws, so we dont need to worry
		// about it here.
	}

	@Override
	public void undoLastSnap() {
	}

	@Override
	public void preSnap(Point3f point) {
	}

	@Override
	public void postSnap(Point3f point) {
	}

	public static ContinuousCableStampAssistant getStampAssistant(
			DrawMode drawMode, Solution stampable, Render2D render2D) {
		// Returns null unless drawing in DRAW mode on a solution shaped like a cable, so callers
		// must check for null.
		if (drawMode == DrawMode.DRAW && isCableSolution(stampable)) {
			return new ContinuousCableStampAssistant(stampable, render2D);
		}
		return null;
	}

	public static boolean isCableSolution(Solution stampable) {
		// A cable solution here has exactly two transformable children and exactly two
		// CableConnection children.
		return stampable
				.getChildrenByClass(TransformableEntity.class, false, true)
				.size() == 2
				&& stampable
						.getChildrenByClass(CableConnection.class, false, true)
						.size() == 2;
	}

	private void initializeConnection1Stamper() {
		// Clearing the height makes the next moveConnection take it from the connection being
		// placed.
		currentHeight = null;
		getRender2D().clearCursor();
		pointToAdd = null;
		// Works on a fresh clone of the original, leaving the original untouched. The second
		// connection and the cable are destroyed so that only one connection follows the cursor;
		// the cable colour is kept for the preview stub.
		Solution clone = (Solution) originalSolution.clone();
		CableConnection c2 = getC2(clone);
		c2.setConnetion(null);
		c2.destroy();
		Cable cable = getC1(clone).getFirstChildByClass(Cable.class, true);
		cable.destroy();
		connectionStamper = new Connection1Stamper(clone,
				cable.get2DColor());
		// Places the new preview at the cursor at once instead of waiting for the next mouse move.
		mouseMoved(getRender2D().getCursorWorld(), null);
	}

	public void collectCableOrthoSnapsFromSolution(String cableToPlaceTypeId) {
		buildInteractiveOrthoIntent();
		// Ortho points come from snap targets matching the given type id, so the guide aligns with
		// existing connections of that type.
		if (snapPreviewController != null) {
			List<String> relevantTransElements = new ArrayList<String>();
			relevantTransElements.add(cableToPlaceTypeId);
			List<Point3f> matchingSnapTargets = snapPreviewController
					.collectSnapTargetsForSnapID(relevantTransElements);
			fillOrthoWithSolutionPoints(matchingSnapTargets);
		}
	}

	private void fillOrthoWithSolutionPoints(List<Point3f> matchingSnapTargets) {
		if (matchingSnapTargets != null && orthoMaster != null) {
			for (int i = 0; i < matchingSnapTargets.size(); i++) {
				Point3f point = matchingSnapTargets.get(i);
				orthoMaster.addOrthoPoint(point);
			}
		}
	}

	private void initializeConnection2Stamper(Point3f point,
			Vector3f rotationVector, boolean attachedToConnection,
			boolean attachedToConnectionToConnection) {
		// Starts again from the original rather than the first-stage clone. The first connection
		// gets the clicked point and rotation, the second starts at the cursor, and the path is
		// emptied.
		Solution clone = (Solution) originalSolution.clone();
		CableConnection c1 = getC1(clone);
		c1.setBasePoint(point);
		c1.setRotationVector(rotationVector);
		CableConnection c2 = getC2(clone);
		c2.setBasePoint(new Point3f(getRender2D().getCursorWorld()));

		getCable(clone).setWorldPath(new ArrayList<Point3f>());
		connectionStamper = new Connection2Stamper(clone,
				attachedToConnection, attachedToConnectionToConnection);
		mouseMoved(getRender2D().getCursorWorld(), null);
	}

	/**
	 * Connections are told apart only by whether they hold a Cable child. Returns null if no
	 * connection has one.
	 */
	private static CableConnection getC1(Solution clone) {
		for (CableConnection connection : clone.getChildrenByClass(
				CableConnection.class, false, true)) {
			if (connection.getChildrenByClass(Cable.class, false, true).size() != 0) {
				return connection;
			}
		}
		return null;
	}

	/**
	 * Returns the first connection with no Cable child, or null. Connection1Stamper also reaches
	 * its single connection through this lookup.
	 */
	private static CableConnection getC2(Solution clone) {
		for (CableConnection connection : clone.getChildrenByClass(
				CableConnection.class, false, true)) {
			if (connection.getChildrenByClass(Cable.class, false, true).size() == 0) {
				return connection;
			}
		}
		return null;
	}

	private static Cable getCable(Solution clone) {
		CableConnection c1 = getC1(clone);
		if (c1 != null) {
			return c1.getCable();
		} else {
			return null;
		}
	}

	@Override
	public void handleCancel() {
		// Detaches from the renderer and clears the status string; the previewer is destroyed only
		// if the constructor created one.
		if (getRender2D() != null) {
			getRender2D().removeEventListener(this);
			getRender2D().setStampableSolutionString(null);
		}
		if (cablePreviewer != null) {
			cablePreviewer.destroy();
		}
	}
	
	@Override
	public void handleCancelPath() {
		if (connectionStamper != null) {
			connectionStamper.terminateUnfinishedCablePath();
		}
	}

	@Override
	public boolean shouldCancel() {
		if (this.connectionStamper != null) {
			return connectionStamper.shouldCancel();
		} else {
			return super.shouldCancel();
		}
	}

	/**
	 * Base for the two drawing stages. Each one holds its own cloned solution and shares the outer
	 * class's height, snap controller and ortho intent.
	 */
	private abstract class ConnectionStamper {

		protected Solution clonedSolution;

		public ConnectionStamper(Solution clonedSolution) {
			this.clonedSolution = clonedSolution;
			// Runs during construction, so each new stamper replaces the snap controller and
			// rebuilds the ortho guide.
			setupSharedResources();
		}

		protected abstract void terminateUnfinishedCablePath();

		abstract void rotateConnection(Point3f pointInCalculation);

		abstract void paintCablePath(Point3f worldPoint, Graphics2D graphics,
				Transform3D projection);

		abstract void mouseClicked(Point3f point, MouseEvent arg0);

		abstract void mousePressed(Point3f arg0, MouseEvent e);

		void handleSolutionDraw() {
			CableConnection theClonedC2 = getC2(clonedSolution);
			// Redraws the whole clone only while the second connection snaps to something that
			// needs drawing; otherwise its snap preview children are destroyed.
			if (snapPreviewController != null
					&& snapPreviewController.hasSomethingCurrentlySnapping(
							theClonedC2, false)
					&& snapPreviewController.snappableRequiresDraw()) {
				solutionNode.removeAll();
				clonedSolution.draw2D(Integer.MAX_VALUE, solutionNode);
			} else {
				// TODO: A healthy implementation of cleaning up the snap
				// preview path
				for (EntityObject child : theClonedC2.getClonedChildrenVector()) {
					if (child instanceof SnapPreviewEntity) {
						child.destroy();
					}
				}
			}
		}

		abstract void paintCursorText();

		void moveConnection(Point3f pointInCalculation) {
			CableConnection c2 = getC2(clonedSolution);
			// The first call after a reset takes the height from the connection's current base
			// point; later calls keep the user-adjusted height.
			if (currentHeight == null) {
				currentHeight = c2.getBasePointWorldSpace().z;
			}
			c2.setBasePoint(pointInCalculation.x, pointInCalculation.y,
					getCurrentHeight());
		}

		protected void setupSharedResources() {
			// The clone is solved and drawn before the snap controller is created. The controller
			// must exist before ortho targets are collected, because collecting is skipped when it
			// is null.
			clonedSolution.solve();
			redrawClonedSolution();
			snapPreviewController = new SimpleSnapController(
					getMainSolution(), clonedSolution, true, true);
			CableConnection c2 = getC2(clonedSolution);
			String c2TypeId = c2.getCurrentType().getId();
			collectCableOrthoSnapsFromSolution(c2TypeId);
		}

		public boolean shouldOrthoPaint() {
			// Ortho guidance is shown only while the second connection is not snapping.
			return snapPreviewController != null
					&& !snapPreviewController.hasSomethingCurrentlySnapping(
							getC2(clonedSolution), false);
		}

		protected void redrawClonedSolution() {
			solutionNode.removeAll();
			clonedSolution.draw2D(Integer.MAX_VALUE, solutionNode);
		}

		protected abstract boolean shouldCancel();

	}

	private class Connection1Stamper extends ConnectionStamper {

		private Color cableColor;

		public Connection1Stamper(Solution clonedSolution, Color cableColor) {
			super(clonedSolution);
			this.cableColor = cableColor;
		}

		@Override
		void rotateConnection(Point3f pointInCalculation) {
		}

		@Override
		void paintCablePath(Point3f worldPoint, Graphics2D graphics,
				Transform3D projection) {
			CableConnection c2 = getC2(clonedSolution);
			float rotation = c2.getRotation();
			Point3f start = c2.getWorldConnectionPoint();
			// Draws a fixed 5-unit stub from the connection point in the direction it faces,
			// standing in for the cable.
			Point3f end = MathUtilities.calculateNextPoint(rotation, 5f, start);
			cablePreviewer.paintLine(graphics, projection, start, end,
					cableColor);
		}

		@Override
		void mouseClicked(Point3f point, MouseEvent arg0) {
		}

		@Override
		void mousePressed(Point3f arg0, MouseEvent e) {
			// The snap state is read before the handoff. A plain snap adds an ortho point at the
			// first connection's connection point, and a connection-to-connection snap also locks
			// its rotation.
			if (e.getButton() == MouseEvent.BUTTON1) {
				CableConnection c2 = getC2(clonedSolution);
				boolean attachedToConnection = (snapPreviewController != null && snapPreviewController
						.hasSomethingCurrentlySnapping());
				boolean attachedToConnectionToConnection = (snapPreviewController != null && snapPreviewController
						.hasSomethingCurrentlySnapping(c2, true));
				initializeConnection2Stamper(c2.getBasePoint3f(), c2
						.getRotationVector3f(), attachedToConnection,
						attachedToConnectionToConnection);
			}
		}

		@Override
		void paintCursorText() {
		}

		@Override
		protected void terminateUnfinishedCablePath() {
			//Intentionally blank, handled in ContinuousCableStampAssistant parent
			// if Connection1Stamper active then C2 is not placed yet and cable should get canceled automatically
		}

		@Override
		protected boolean shouldCancel() {
			// Cancelling at this stage always drops the whole cable, since the second connection
			// is not placed yet.
			return true;
		}

	}

	private class Connection2Stamper extends ConnectionStamper {

		/**
		 * Cleared when the first connection snapped onto another connection, so its rotation stays
		 * as the snap set it.
		 */
		boolean rotateConnection1 = true;

		public Connection2Stamper(Solution clonedSolution,
				boolean attachedToConnection,
				boolean attachedToConnectionToConnection) {
			super(clonedSolution);
			if (orthoMaster != null) {
				// The ortho anchor is the first connection's connection point when it was snapped,
				// and its base point otherwise.
				if (attachedToConnection) {
					orthoMaster.addOrthoPoint(getC1(clonedSolution)
							.getWorldConnectionPoint());
					if (attachedToConnectionToConnection) {
						rotateConnection1 = false;
					}
				} else {
					orthoMaster.addOrthoPoint(getC1(clonedSolution)
							.getBasePoint3f());
				}
			}
		}

		/**
		 * Set by a press in this stamper. The press that created this stamper went to
		 * Connection1Stamper, so its following click finds the flag false and is ignored.
		 */
		private boolean connectionStamper2Pressed = false;

		@Override
		void moveConnection(Point3f pointInCalculation) {
			// Commits the bend point queued by the last press, and also makes it an ortho point
			// for later segments.
			if (pointToAdd != null) {
				getCable(clonedSolution).getWorldPath().add(pointToAdd);
				if (orthoMaster != null) {
					orthoMaster.addOrthoPoint(pointToAdd);
				}
				pointToAdd = null;
			}
			super.moveConnection(pointInCalculation);
		}

		@Override
		void rotateConnection(Point3f pointInCalculation) {
			List<Point3f> path = getCable(clonedSolution).getWorldPath();
			CableConnection c1 = getC1(clonedSolution);
			CableConnection c2 = getC2(clonedSolution);
			c1.getRotation();
			c2.getRotation();
			Point3f referencePoint = c1.getWorldConnectionPoint();
			// Segments are aimed from the last bend point when there is one, and from the first
			// connection otherwise.
			if (path.size() > 0) {
				referencePoint = path.get(path.size() - 1);
			}
			float newRotation1 = MathUtilities.calculateRotation(
					referencePoint, pointInCalculation);
			// The second connection faces back along the segment, so its rotation is the segment
			// angle plus pi.
			float newRotation2 = newRotation1 + (float) Math.PI;
			// Only rotate c1 if there arent any points yet
			if (path.size() == 0 && rotateConnection1) {
				c1.setRotation(newRotation1);
				c1.calculate();
			}
			c2.setRotation(newRotation2);
			c2.calculate();
		}

		@Override
		void paintCablePath(Point3f worldPoint, Graphics2D graphics,
				Transform3D projection) {
			Cable cable2d = getCable(clonedSolution);
			// The preview always ends at the second connection, so the helper never returns null
			// here.
			List<Point3f> pathWithHeightPoints = autoInsertPointsInPathForHeightChange(
					clonedSolution, cable2d, true);
			if (pathWithHeightPoints != null) {
				CableConnection c1 = getC1(clonedSolution);
				CableConnection c2 = getC2(clonedSolution);
				// The bend radius calculator smooths the height-adjusted path using the cable's
				// bend and straight-length settings, and the previewer paints the result.
				bendRadiusCalculator.calculatePath(c1, c2,
						pathWithHeightPoints, cable2d.getBendRadius(),
						cable2d.getMinStraightLength(), cable2d
								.getNaturalCurveDistance(), cable2d
								.getCableBendArcDepth());
				cablePreviewer.paintComponent(graphics, projection,
						bendRadiusCalculator.getPath(), cable2d.get2DColor(),
						c1, c2);
			}
		}

		@Override
		void mouseClicked(Point3f point, MouseEvent arg0) {
			if (connectionStamper2Pressed) {
				connectionStamper2Pressed = false;
				if (arg0.getButton() == MouseEvent.BUTTON1) {
					CableConnection c2 = getC2(clonedSolution);
					// Ends the cable on a double click, or on a single click while the second
					// connection snaps onto a connection.
					if (arg0.getClickCount() > 1
							|| (snapPreviewController != null && snapPreviewController
									.hasSomethingCurrentlySnapping(c2, true))) {
						terminateCable(c2, true);
					}
				}
			}
		}

		@Override
		void mousePressed(Point3f arg0, MouseEvent e) {
			connectionStamper2Pressed = true;
			if (e.getButton() == MouseEvent.BUTTON1) {
				CableConnection c2 = getC2(clonedSolution);
				// Only the first click of a sequence queues a point, so a double click adds one
				// bend rather than two. The bend sits POINT_OFFSET above the connection's base,
				// for example z 1.0 becomes 1.2.
				if (e.getClickCount() == 1) {
					Point3f basePoint3f = c2.getBasePoint3f();
					pointToAdd = new Point3f(basePoint3f.x, basePoint3f.y,
							(basePoint3f.z + POINT_OFFSET));
				}
			}
		}

		protected void terminateCable(CableConnection c2,
				boolean shouldEndAtConnection2) {
			CableConnection c1 = getC1(clonedSolution);
			Cable cable2d = getCable(clonedSolution);
			OrthoCableSolver currentSolver = cable2d.getCableSolver();
			// Pre-snap locations are cleared and the previous endpoints are recorded on the solver
			// before the final path is built.
			c1.setPreSnapLocation(null);
			c2.setPreSnapLocation(null);
			Point3f worldConnectionPoint1 = c1.getWorldConnectionPoint();
			Point3f previousC2 = null;
			previousC2 = handleConnectionEndForTermination(c2,
					shouldEndAtConnection2, c1, cable2d);
			currentSolver.setPreviousC1(worldConnectionPoint1);
			currentSolver.setPreviousC2(previousC2);
			List<Point3f> pathWithHeightPoints = autoInsertPointsInPathForHeightChange(
					clonedSolution, cable2d, shouldEndAtConnection2);
			// An unfinished path with no bend points yields null, and termination stops without
			// stamping.
			if (pathWithHeightPoints == null) {
				return;
			}
			cable2d.setWorldPath(pathWithHeightPoints);
			// The stamper is cleared before the stamp is added, then a new first-stage stamper
			// starts the next cable.
			connectionStamper = null;
			cable2d.setModified(true);
			getRender2D().addStampToSolution(clonedSolution, new Point3f());
			initializeConnection1Stamper();
		}

		protected Point3f handleConnectionEndForTermination(CableConnection c2,
				boolean shouldEndAtConnection2, CableConnection c1,
				Cable cable2d) {
			List<Point3f> path = cable2d.getWorldPath();
			Point3f previousC2 = null;
			// For an unfinished path, the second connection moves to the last bend point, lowered
			// by POINT_OFFSET to undo the raise from the press. The point is changed in place, and
			// it is rotated to face away from the point before it.
			if (!shouldEndAtConnection2 && path.size() > 0) {
				Point3f newC2 = path.get(path.size() - 1);
				newC2.z -= POINT_OFFSET;
				c2.setBasePoint(newC2);
				Point3f referencePoint = c1.getWorldConnectionPoint();
				if (path.size() > 1) {
					referencePoint = path.get(path.size() - 2);
				}
				float newRotation2 = MathUtilities.calculateRotation(
						referencePoint, newC2) + (float) Math.PI;
				c2.setRotation(newRotation2);
				c2.calculate();
				previousC2 = newC2;
			} else {
				previousC2 = c2.getWorldConnectionPoint();
			}
			return previousC2;
		}

		@Override
		void paintCursorText() {
			if (snapPreviewController != null
					&& snapPreviewController.hasSomethingCurrentlySnapping(
							getC2(clonedSolution), true)) {
				getRender2D().setCursorText("Click to end cable");
			} else {
				getRender2D().clearCursor();
			}
		}

		@Override
		protected void terminateUnfinishedCablePath() {
			terminateCable(getC2(clonedSolution), false);
		}

		@Override
		protected boolean shouldCancel() {
			if (clonedSolution != null) {
				// Cancelling is allowed only while no bend point has been dropped; once the path
				// has points, an unfinished cable is terminated instead.
				if (getCable(clonedSolution).getWorldPath().size() == 0) {
					return true;
				}
			} else {
				return true;
			}
			return false;
		}

	}
}
