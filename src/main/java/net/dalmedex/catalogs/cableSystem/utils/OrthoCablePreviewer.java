/*
 * Drives a live 2D preview of a cable between two connections. The constructor hides the painter's
 * own 2D drawing, registers this object with the 2D renderer and records each connection's world
 * point. Each calculatePreview copies the stored path and lets OrthoCableSolver reshape it when an
 * end moved or is snapping, then hands it to BendRadiusCalculator. paintComponent draws that
 * calculator's path, so it needs a prior calculatePreview. destroy unregisters this object and
 * restores the painter.
 */
package net.dalmedex.catalogs.cableSystem.utils;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Preview;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.events.Render2DEventListener;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.catalogs.cableSystem.CableConnection;

public class OrthoCablePreviewer implements Render2DEventListener, Preview {

	private OrthoCableSolver solver;
	private BendRadiusCalculator bendRadiusCalculator = new BendRadiusCalculator();
	private CablePreviewer cablePreviewer;

	private CablePainter painter;
	private List<Point3f> worldPath;
	private List<Point3f> calculatedWorldPath;
	private CableConnection c1;
	private CableConnection c2;

	private Float bendRadius;
	private Float minStraightLength;
	private Float naturalCurveDistance;
	private boolean retainCableAngle = false;
	private int cableBendArcDepth = 2;

	/**
	 * Reference end points pushed into the solver before every solve; set from the connections at
	 * construction or through the setters below.
	 */
	private Point3f previousC1, previousC2;

	private Render2D render2D;

	public OrthoCablePreviewer(CablePainter painter, CableConnection c1, CableConnection c2, List<Point3f> worldPath,
			Float bendRadius, Float minStraightLength, Float naturalCurveDistance, Render2D render2D, Render3D render3D,
			boolean retainCableAngle, int cableBendArcDepth) {
		this.worldPath = worldPath;
		this.solver = new OrthoCableSolver();
		this.painter = painter;
		this.bendRadius = bendRadius;
		this.minStraightLength = minStraightLength;
		this.naturalCurveDistance = naturalCurveDistance;
		this.retainCableAngle = retainCableAngle;
		this.cableBendArcDepth = cableBendArcDepth;
		// Hidden while the preview draws; destroy shows it again.
		painter.set2DVisible(false);
		cablePreviewer = new CablePreviewer(render2D, render3D);
		setRender2D(render2D);
		if (c1 != null) {
			setConnection1(c1);
		}
		if (c2 != null) {
			setConnection2(c2);
		}
	}

	@Override
	public void calculatePreview() {
		// Points are copied one by one, so solver edits never change worldPath; a null worldPath
		// yields an empty path.
		calculatedWorldPath = new ArrayList<Point3f>();
		if (worldPath != null) {
			for (Point3f pt : worldPath) {
				calculatedWorldPath.add(new Point3f(pt));
			}
		}
		// Written on every call, overriding the points the solver saved in its last solve, so an
		// end that moved 5 units since these were set counts as changed on every call.
		solver.setPreviousC1(previousC1);
		solver.setPreviousC2(previousC2);
		if (solver.needsSolve(c1, c2)) {
			solver.solve(c1, c2, calculatedWorldPath, retainCableAngle);
		}
		// Runs even when no solve was needed, rebuilding the drawn path from the current copy.
		bendRadiusCalculator.calculatePath(c1, c2, calculatedWorldPath, bendRadius, minStraightLength,
				naturalCurveDistance, cableBendArcDepth);
	}

	@Override
	public void paintComponent(Point3f cursorLocation, Graphics2D g, Transform3D orthoTransform) {
		cablePreviewer.paintComponent(g, orthoTransform, bendRadiusCalculator.getPath(), painter.get2DColor(), c1, c2);
	}

	@Override
	public void destroy() {
		if (render2D != null) {
			render2D.removeEventListener(this);
		}
		painter.set2DVisible(true);
		cablePreviewer.destroy();
	}

	private void setRender2D(Render2D render2D) {
		this.render2D = render2D;
		render2D.addEventListener(this);
	}

	private void setConnection1(CableConnection c1) {
		this.c1 = c1;
		calculateSpace(c1);
		// Read after calculateSpace so the point reflects current parent matrices.
		previousC1 = c1.getWorldConnectionPoint();
	}

	private void setConnection2(CableConnection c2) {
		this.c2 = c2;
		calculateSpace(c2);
		previousC2 = c2.getWorldConnectionPoint();
	}

	// This function calculates the parent spaces of the cable connections so
	// the world connection point will update while it moves
	private void calculateSpace(TransformableEntity e) {
		// Recurses to the topmost parent first, so each parent's matrix is computed before its
		// child's; null ends the recursion.
		if (e != null) {
			TransformableEntity cursorParent = e.getParent(TransformableEntity.class);
			calculateSpace(cursorParent);
			e.calculateEntityParentSpaceMatrix();
		}
	}

	/**
	 * Input callbacks are empty; the preview reacts only to calculatePreview, paintComponent and
	 * destroy.
	 */
	@Override
	public void actionCanceled() {
	}

	@Override
	public void boxSelectReleased(MouseEvent arg0, Rectangle2D arg1) {
	}

	@Override
	public void confirmMove(Point3f arg0) {
	}

	@Override
	public void delete() {
	}

	@Override
	public void handleKeyPressedHeightChange(boolean arg0) {
	}

	@Override
	public void keyPressed(KeyEvent arg0) {
	}

	@Override
	public void mouseClicked(Point3f loc, MouseEvent arg1) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(Point3f loc, MouseEvent arg1) {
	}

	@Override
	public void mousePressed(Point3f loc, MouseEvent arg1) {
	}

	@Override
	public void mouseReleased(Point3f loc, MouseEvent arg1) {
	}

	public void setPreviousC1(Point3f oldWorldC1) {
		this.previousC1 = oldWorldC1;
	}

	public void setPreviousC2(Point3f oldWorldC2) {
		this.previousC2 = oldWorldC2;
	}
}
