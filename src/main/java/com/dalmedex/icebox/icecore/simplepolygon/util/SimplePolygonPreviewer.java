/*
 * Shows a temporary outline of a polygon while it is being edited. The constructor registers this
 * object as a Render2D listener, wraps the 2D renderer and the optional 3D renderer in canvases,
 * and pauses the 3D render clock. Each paintComponent call draws the points as a closed black loop
 * in 2D, and also in 3D when there is a 3D renderer. destroy undoes the registration, the clock
 * pause and the 3D preview lines.
 */
package com.dalmedex.icebox.icecore.simplepolygon.util;

import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygonEntity;

import java.awt.Color;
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
import net.lanmerex.icebox.canvas2d.userinteraction.Render2DCanvas;
import net.lanmerex.icebox.canvas3d.Render3DCanvas;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.events.Render2DEventListener;
import net.lanmerex.icelib.main.Solution;

public class SimplePolygonPreviewer implements Render2DEventListener, Preview {


	protected Render2D render2D;
	
	protected Render3D render3D;
	
	protected Render2DCanvas canvas;
	
	protected Render3DCanvas canvas3D;

	protected Solution mainSolution;
	
	/**
	 * The caller's list is kept by reference, so points the caller changes later show on the next
	 * paint.
	 */
	protected List<Point3f> pointsToPaint = new ArrayList<Point3f>();

	protected ControlView3D controlView3D;
	
	public SimplePolygonPreviewer(SimplePolygonEntity entity, Render2D render2D, Render3D render3D, Solution mainSolution, List<Point3f> pointsToPaint){
		this.render2D = render2D;
		canvas = new Render2DCanvas(render2D);
		render2D.addEventListener(this);
		this.mainSolution = mainSolution;
		// Without a 3D renderer, canvas3D and controlView3D stay null, and the 3D drawing and
		// clock handling are skipped.
		if(render3D != null){
			canvas3D = new Render3DCanvas(render3D);
			this.render3D = render3D;
			controlView3D = render3D.getControlView3D();
			if(controlView3D != null){
				controlView3D.setDisableRenderClock(true);
			}
		}
		this.pointsToPaint = pointsToPaint;
		
	}
	
	@Override
	public void calculatePreview() {
		//NOP
	}

	@Override
	public void paintComponent(Point3f pointAtMouseLoc, Graphics2D g2d, Transform3D transform) {
		
		canvas.setGraphicsAndTransform(g2d, transform);
		// With points A, B and C, the loop draws A-B and B-C, and the closing line adds C-A. A
		// single point gives no loop lines and a closing line from the point to itself. The list
		// needs at least one point for the closing line.
		for(int i = 0; i < pointsToPaint.size()-1; i++){
			Point3f pointA = pointsToPaint.get(i);
			Point3f pointB = pointsToPaint.get(i+1);
			canvas.drawLine(pointA, pointB, Color.BLACK);
		}
		
		//draw closing line
		canvas.drawLine(pointsToPaint.get(pointsToPaint.size()-1), pointsToPaint.get(0), Color.BLACK);

		
		if(canvas3D != null){
			List<Point3f> pointsIn3D = new ArrayList<Point3f>();
			pointsIn3D.addAll(pointsToPaint);
			// Repeating the first point at the end closes the 3D polyline, giving A, B, C, A for
			// three points.
			pointsIn3D.add(pointsToPaint.get(0));

			canvas3D.drawLines(pointsIn3D, Color.BLACK, 4);
		}
	}

	@Override
	public void destroy() {
		
		// Cleanup mirrors the constructor, so the listener is not left registered and the 3D clock
		// is turned back on.
		if(render2D != null){
			render2D.removeEventListener(this);
		}
		
		if(controlView3D != null)
			controlView3D.setDisableRenderClock(false);
		
		if(canvas3D != null){
			canvas3D.destroyPreviewLines();
		
		}
	}

	/**
	 * This and the other listener callbacks below do nothing; the preview only paints.
	 */
	@Override
	public void mouseReleased(Point3f point, MouseEvent event) {
		
		
	}

	@Override
	public void actionCanceled() {
		
	}

	@Override
	public void confirmMove(Point3f point) {
		
	}

	@Override
	public void mouseClicked(Point3f point, MouseEvent event) {
		
	}

	@Override
	public void mousePressed(Point3f point, MouseEvent event) {
		
	}

	@Override
	public void keyPressed(KeyEvent event) {
		
	}

	@Override
	public void boxSelectReleased(MouseEvent event, Rectangle2D selectionBox) {
		
	}

	@Override
	public void handleKeyPressedHeightChange(boolean heightChange) {
		
	}

	@Override
	public void mouseDragged(MouseEvent event) {
		
	}

	@Override
	public void mouseMoved(Point3f point, MouseEvent event) {
		
	}


	@Override
	public void delete() {
		
	}

}
