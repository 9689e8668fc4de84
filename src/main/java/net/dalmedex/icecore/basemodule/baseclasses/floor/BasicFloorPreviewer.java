/*
 * Draws a closed outline through pointsToPaint as a floor-shape preview on the 2D canvas and, when
 * a 3D canvas exists, as a 3D line loop. The constructor passes the painters, renderers, main
 * solution and points to AbstractPreviewer, whose fields (canvas, canvas3D, painter, render2D and
 * others) the other methods use. calculatePreview gathers the main solution's floors. destroy
 * detaches the listener, switches the painters and render clock back on and clears the 3D preview
 * lines.
 */
package net.dalmedex.icecore.basemodule.baseclasses.floor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.baseclasses.AbstractPreviewer;
import net.dalmedex.icecore.basemodule.util.LinePainter2D;
import net.dalmedex.icecore.basemodule.util.LinePainter3D;

/**
 * This puts a preview of a floor shape into the world.
 * 
 *
 */
public class BasicFloorPreviewer extends AbstractPreviewer
{
	
	/**
	 * Set by calculatePreview: the main solution's floors, or an empty list when there is no main
	 * solution.
	 */
	private List<BasicFloor> floors;
	private BasicFloor floor;

	
	// ======================================================================
	// ======================================================================
	/**
	 * Constructor
	 * @param previewParent
	 * @param painter
	 * @param painter3D
	 * @param render2D
	 * @param controlView3D
	 * @param mainSolution
	 * @param pointsToPaint
	 */
	public BasicFloorPreviewer(BasicFloor previewParent, LinePainter2D painter, LinePainter3D painter3D, Render2D render2D,
			Render3D controlView3D, Solution mainSolution, List<Point3f> pointsToPaint)
	{
		super(painter, painter3D, render2D, controlView3D, mainSolution, pointsToPaint);
		floor = previewParent;
		
		

	}
	// ======================================================================
	// ======================================================================
	/**
	 * Collects the floors of the main solution.
	 */
	public void calculatePreview()
	{
		if (mainSolution != null)
		{
			floors = mainSolution.getEntityInSolutionByClass(BasicFloor.class);

		}
		else{
			floors = new ArrayList<BasicFloor>();
		}
	}
	
	// ======================================================================
	// ======================================================================
	/**
	 * Paints the outline as a closed loop in 2D and, if available, 3D.
	 */
	public void paintComponent(Point3f worldOrigin, Graphics2D g2d, Transform3D lockedScaledTransform)
	{
		// The graphics and transform are set before any drawLine so every line uses this frame's
		// locked scaled transform.
		canvas.setGraphicsAndTransform(g2d, lockedScaledTransform);

		int i;
		for (i = 0; i < pointsToPaint.size() -1; i++)
		{
			Point3f pointValueA = pointsToPaint.get(i);
			Point3f pointValueB = pointsToPaint.get(i+1);
			canvas.drawLine(pointValueA, pointValueB, Color.BLACK);
			
		}
		// Closes the loop from the last point back to the first. Because this reads both ends,
		// pointsToPaint needs at least one point. Three points A, B, C give the lines A-B, B-C,
		// then C-A.
		canvas.drawLine(pointsToPaint.get(pointsToPaint.size() - 1), pointsToPaint.get(0), Color.BLACK);
		
		if(canvas3D != null)
		{
			// paint solid loops
			List<Point3f> localPoints = new ArrayList<Point3f>();
			
			// A copy gets the first point appended, so A, B, C becomes A, B, C, A and forms a
			// closed 3D loop without changing pointsToPaint.
			localPoints.addAll(pointsToPaint);
			localPoints.add(pointsToPaint.get(0));
			
			canvas3D.drawLines(localPoints, Color.BLACK, 4);
		}
		
	}
	
	// ======================================================================
	// ======================================================================
	/**
	 * Removes preview from the canvas.
	 */
	public void destroy()
	{

		if(render2D != null)
		{
			render2D.removeEventListener(this);
		}
		painter.set2DVisible(true);
		
		if(painter3D != null)
		{
			painter3D.togglePreview3DSwitch(true);	
		}
		
		if(controlView3D != null)
		{
			controlView3D.setDisableRenderClock(false);
		}
		
		// remove the preview lines
		if(canvas3D != null)
		{
			canvas3D.destroyPreviewLines();
		}
	}
	
}
