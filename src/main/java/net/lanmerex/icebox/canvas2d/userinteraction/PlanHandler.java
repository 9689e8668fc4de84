/*
 * Lets a command wait until the user clicks a point on the 2D plan. getClickedPoint calls
 * setupPoint to register this object as a listener and select the custom-command tool, then waits
 * on ICEEventQueue. continueWaitingForPoint reports true until mouseClicked stores a point or
 * cancelFromQueue or actionCanceled sets the cancel flag. During the wait, paintComponent and
 * keyPressed forward to the optional PointRenderer, which draws through one shared Render2DCanvas.
 * resetPoint then removes the listener and restores the cursor and tool.
 */
package net.lanmerex.icebox.canvas2d.userinteraction;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Collection;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.appviews.PlanInteractor;
import net.lanmerex.appviews.pointrenders.PointRenderer;
import net.lanmerex.appviews.pointrenders.SimpleLinePointRenderer;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.PlanHandlerable;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.Render2DEventListener;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;

public class PlanHandler implements PlanInteractor, Render2DEventListener, PlanHandlerable{

	private Render2D render2D = null;
	private boolean canceled = false;
	private PointRenderer pointRenderer = null;
	/**
	 * Set only by mouseClicked, and it may be replaced by the renderer's modified point. It stays
	 * null when the wait ends by cancellation before any click.
	 */
	private Point3f pointClicked = null;
	/**
	 * Created once and reused for every paint. paintComponent gives it the current Graphics2D and
	 * transform before each use.
	 */
	private Render2DCanvas canvas;
	
	public PlanHandler(Render2D render2D){
		this.render2D = render2D;
		canvas = new Render2DCanvas(render2D);
	}

	@Override
	public Point3f getPoint(String statusBarTitle) {
		return getClickedPoint(statusBarTitle, null, CursorConstants.cursorPrecise);
	}
	
	@Override
	public Point3f getNextPoint(String statusBarTitle, Point3f previousPoint) {
		return getClickedPoint(statusBarTitle, new SimpleLinePointRenderer(previousPoint), CursorConstants.cursorPrecise);
	}

	@Override
	public Point3f getPoint(String statusBarTitle, Cursor cursor) {
		return getClickedPoint(statusBarTitle, null, cursor);
	}
	
	@Override
	public boolean continueWaitingForPoint() {
		// getClickedPoint resets both flags before each wait, so a point or cancel left over from
		// an earlier wait cannot end the next one at once.
		if(pointClicked == null && !canceled){
			return true;
		}else{
			return false;
		}
	}

	private Point3f getClickedPoint(String statusBarTitle, PointRenderer pointRenderer, Cursor cursor){
		setupPoint(statusBarTitle, cursor);
		pointClicked = null;
		canceled = false;

		// Stored before the wait so paintComponent and keyPressed can forward to it while the
		// mouse moves. A null renderer means no preview is drawn.
		this.pointRenderer = pointRenderer;

		//wait for the pointClicked variable to be filled
		ICEEventQueue.waitForPoint(this);

		//if the Point3fRenderer has point modification capabilities, return that point
		if(pointRenderer != null && !canceled){
			// A renderer may adjust the click, and a non-null modified point replaces the raw one.
			// This is skipped on cancel, so a cancelled wait returns null unless a click had
			// already arrived.
			if(pointRenderer.getModifiedPoint3f() != null){
				pointClicked = pointRenderer.getModifiedPoint3f();
			}
		}
		
		// Cleared before resetPoint so that later paints and key presses no longer reach this
		// renderer.
		this.pointRenderer = null;
		
		resetPoint();
		return pointClicked;
	}

	public void setupPoint(String statusBarTitle, Cursor cursor){
		render2D.setCursor(cursor);
		render2D.setCursorText(statusBarTitle);
		// waiting for a point to be clicked
		render2D.setTool(Render2D.CUSTOM_COMMAND);
		// Registering makes this object receive the mouse, key and paint callbacks below.
		// resetPoint removes it again, so the two calls must stay paired.
		render2D.addEventListener(this);
		render2D.repaint();
	}

	/**
	 * Like a "finalize" method to handle after a point has been waited for
	 */
	public void resetPoint(){
		render2D.removeEventListener(this);
		render2D.setCursor(CursorConstants.cursorDefault);
		render2D.resetTool();
		render2D.repaint();
	}

	@Override
	public void cancelFromQueue() {
		// This only sets the flag, which makes continueWaitingForPoint return false. pointClicked
		// is left as it is.
		canceled = true;
	}

	@Override
	public void actionCanceled() {
		canceled = true;
	}

	@Override
	public void paintComponent(Point3f point3f, Graphics2D g2d, Transform3D transform3d) {
		if(pointRenderer != null){
			// The canvas gets this paint's graphics and transform first, because Render2DCanvas
			// draws with whatever it was last given.
			canvas.setGraphicsAndTransform(g2d, transform3d);
			pointRenderer.mouseMoved(point3f, canvas);
		}
	}
	
	public Point3f getTransformedPoint(final Point3f p, final Transform3D transform) {
        // Works on a copy so the transform does not change the caller's point.
        Point3f q = new Point3f(p);
        transform.transform(q);
        return q;
    }
	
	@Override
	public void mouseClicked(Point3f point3f, MouseEvent mouseEvent) {
        // Must match the tool set in setupPoint. Clicks made under any other tool are
        // ignored.
        if(render2D.getTool() == Render2D.CUSTOM_COMMAND){
        	pointClicked = point3f;
        }
	}

	@Override
	public void mouseReleased(Point3f point3f, MouseEvent mouseEvent) {
	}

	@Override
	public void mousePressed(Point3f point3f, MouseEvent mouseEvent) {
	}

	@Override
	public void mouseDragged(MouseEvent mouseEvent) {
	}

	@Override
	public void confirmMove(Point3f newLocation) {
	}

	@Override
	public void delete() {
	}

	@Override
	public void handleKeyPressedHeightChange(boolean up) {
	}

	@Override
	public void boxSelectReleased(MouseEvent mouseEvent, Rectangle2D box) {
	}

	@Override
	public void mouseMoved(Point3f point3f, MouseEvent mouseEvent) {
		if(render2D != null){
			render2D.setCursor(CursorConstants.cursorPrecise);
		}
	}

	@Override
	public Point3f getPoint(String statusBarTitle, PointRenderer pointRenderer) {
		return getClickedPoint(statusBarTitle, pointRenderer, CursorConstants.cursorPrecise);
	}

	@Override
	public Collection<SimplePlanLine> getSelectedLines() {
		return render2D.getSolution().getSelectedLineEntities();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (pointRenderer != null){
			// Keys reach a renderer only while a wait with a renderer is active. Otherwise they
			// are ignored here.
			pointRenderer.keyPressed(e);
		}
	}
	
}
