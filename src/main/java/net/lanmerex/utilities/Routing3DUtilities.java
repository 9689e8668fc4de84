/*
 * Collects a 3D route of points interactively and builds 2D selection outlines for polylines.
 * collectPointsForRouting runs a loop of plan-canvas point requests. A RoutingPreviewer is passed
 * to each request as the point renderer. It draws the route in the plan and mirrors it into the 3D
 * scene under the control view's root. Each accepted point is read back from the previewer so that
 * snapping applies, and the previewer and the loop share one point list, which backspace can
 * shorten. Heights travel in IcePoint.height next to z and are copied into z only after the loop
 * ends; the selection-path methods stand apart and only build GeneralPath outlines.
 */
package net.lanmerex.utilities;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.appviews.pointrenders.PlanCanvas;
import net.lanmerex.appviews.pointrenders.PointRenderer;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.interactive.IntentSnapUtilities;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;

public class Routing3DUtilities
{
	/**
	 * Returns an empty list unless appView is an IceBoxMainPanel. Otherwise it puts render2D into
	 * 3D routing mode with lineThickness as the starting height and pauses the 3D render clock. It
	 * then loops until the plan interactor returns null. Each returned point has z set to the
	 * height it had when it was added. When startList is non-empty, its last point seeds the route
	 * and is dropped from the result, so the returned list holds only new points.
	 */
	public static List<Point3f> collectPointsForRouting(AppView appView, List<Point3f> startList, List<Point3f> endList, float lineThickness)
	{
		LinkedList<Point3f> points = new LinkedList<Point3f>();
		
		if (appView instanceof IceBoxMainPanel)
		{
			BranchGroup routingRoot = null;
			IceBoxMainPanel panel = (IceBoxMainPanel) appView;
			Render2D render2D = panel.getRender2D();
			ControlView3D cv3 = null;
			Render3D render3d = panel.getRender3D();
			Point3f point = null;
			float currentHeight;
			RoutingPreviewer routingPreviewer;
			// when continuing from a start list, the first point keeps its own height
			boolean isFirstBlock = false;
			if (render3d != null)
			{
				cv3 = render3d.getControlView3D();
				if (cv3 != null)
				{
					routingRoot = cv3.getRoot();
					// The clock stays disabled until routing ends, and it is re-enabled only if a
					// control view was found.
					cv3.setDisableRenderClock(true);
				}

			}
			render2D.setRouting3D(true);
			render2D.setCurrent3DLineHeight(lineThickness);
			currentHeight = render2D.getCurrent3DLineHeight();
			 // The previewer shares the points list, so points added here appear in its drawing,
			 // and points it removes on backspace disappear from the result.
			 routingPreviewer = new RoutingPreviewer(points, routingRoot, Color.BLACK, render2D, true, startList, endList);
			 IcePoint iceP = null;
			 if (startList != null && startList.size() > 0)
			 {

				Point3f lastPoint = new Point3f(startList.get(startList.size() -1));
				// The seed keeps z at 0 and carries the start list's last z as its height, so the
				// first new segment leaves from the existing route's end height; e.g. a start list
				// ending at (10, 5, 96) seeds IcePoint(10, 5, 0) with height 96.
				iceP = new IcePoint(lastPoint.x, lastPoint.y, 0, lastPoint.z);
				isFirstBlock  = true;
			 }
			 else
			 {
				// Without a start list, the first point is requested with the height shown in the
				// prompt. Its height is overwritten with the current line height on the first
				// pass. A null answer skips the loop and yields an empty list.
				point = appView.getPlanInteractor().getPoint("Current Height = " + currentHeight, routingPreviewer);
				if (point != null)
				{
					iceP = new IcePoint(point.x,point.y, point.z, point.z);
				} 
			 }
			
			 while (iceP != null)
			{
				// If the 3D view was not available when routing began, each pass retries. Once a
				// root is found, a new previewer is built so its 3D preview shapes are created
				// under that root. The earlier previewer had no branch group and so built no 3D
				// shapes that would need removing.
				if (routingRoot == null)
				{
					render3d = panel.getRender3D();
					if (render3d != null)
					{
						cv3 = render3d.getControlView3D();
						if (cv3 != null)
						{
							routingRoot = cv3.getRoot();
							cv3.setDisableRenderClock(true);
							routingPreviewer = new RoutingPreviewer(points, routingRoot, Color.BLACK, render2D, true, startList, endList);
						}
					}
				}
				
				// Every point except the start-list seed takes the height current at the moment it
				// is added, so changing the height mid-route gives later segments a different
				// elevation.
				if (!isFirstBlock)
				{
					currentHeight = render2D.getCurrent3DLineHeight();
					iceP.setHeight(currentHeight);
				}
				else
				{
					isFirstBlock = false;
				}
				
				points.add(iceP);
				point = appView.getPlanInteractor().getPoint("Add Next Point", routingPreviewer);
				if (point != null)
				{
					// The raw point from the interactor is replaced by the previewer's last
					// painted point, which mouseMoved swaps for the snap target when ortho or
					// end-point snapping applied.
					point = routingPreviewer.getLastPoint();
					iceP = new IcePoint(point.x,point.y, point.z, currentHeight);
				} 
				else
				{
					break;
				}
			}
			// Preview shapes are detached once input ends; if the 3D root was never found, the
			// previewer holds no shapes and this does nothing.
			routingPreviewer.removeAll3DPreviewLines(routingRoot);
			if (startList != null && startList.size() > 0)
			{
				// Drops the seed copied from the start list's end, which already belongs to the
				// existing route.
				points.remove(0);
			}
			for (Point3f p : points)
			{
				if (p instanceof IcePoint)
				{
					// Moves each stored height into z so callers receive the routed elevations;
					// before this, z holds the plan-canvas value.
					p.z = ((IcePoint)p).getHeight();
				}
			}
			render2D.setRouting3D(false);
			if (cv3 != null)
			{
				cv3.setDisableRenderClock(false);
			}
		}
		return points;
	}

	/**
	 * Joins one band outline per consecutive pair into a single path. A list with zero or one
	 * point returns an empty path, and e.g. three points give two closed subpaths.
	 */
	public static GeneralPath generateSelectionPathForMuliLines(List<Point3f> lineList, float halfThickness)
	{
		GeneralPath gp = new GeneralPath();
		Point3f p1, p2;
		for (int lineCount = 0; lineCount < lineList.size() - 1; lineCount++)
		{
			p1 = lineList.get(lineCount);
			p2 = lineList.get(lineCount + 1);
			addLineSelectionPath(gp, p1, p2, halfThickness);
		}
		return gp;
	}

	/**
	 * Appends one closed quadrilateral around segment p1-p2, 2 × halfThickness wide, using only x
	 * and y. Segments equal in x within 0.001 are treated as vertical, and those equal in y as
	 * horizontal. Only a segment that differs in both axes reaches the diagonal branch, so the
	 * length divided by there is never zero.
	 */
	public static void addLineSelectionPath(GeneralPath gp, Point3f p1, Point3f p2, float halfThickness)
	{

		final float epsilon = 0.001f;
		float sideSquared = halfThickness * halfThickness;
		float side;
		float x1, y1, x2, y2;
		// Vertical case: the rectangle spans x ± halfThickness, from p1.y + halfThickness to p2.y
		// − halfThickness. With p1=(5,10), p2=(5,0) and h=1, the corners are (6,11), (6,-1),
		// (4,-1) and (4,11).
		if (MathUtilities.isSameFloat(p1.x, p2.x, epsilon))
		{
			x1 = p1.x;
			y1 = p1.y + halfThickness;
			x2 = p2.x;
			y2 = p2.y - halfThickness;

			gp.moveTo(x1 + halfThickness, y1);
			gp.lineTo(x2 + halfThickness, y2);
			gp.lineTo(x2 - halfThickness, y2);
			gp.lineTo(x1 - halfThickness, y1);
			gp.lineTo(x1 + halfThickness, y1);
			gp.closePath();
		}

		else if (MathUtilities.isSameFloat(p1.y, p2.y, epsilon))
		{
			// Horizontal case: x runs from p1.x − halfThickness to p2.x + halfThickness and y
			// spans ± halfThickness; e.g. p1=(0,2), p2=(10,2) and h=1 give corners (-1,3), (11,3),
			// (11,1) and (-1,1).
			x1 = p1.x - halfThickness;
			y1 = p1.y;
			x2 = p2.x + halfThickness;
			y2 = p2.y;

			gp.moveTo(x1, y1 + halfThickness);
			gp.lineTo(x2, y2 + halfThickness);
			gp.lineTo(x2, y2 - halfThickness);
			gp.lineTo(x1, y1 - halfThickness);
			gp.lineTo(x1, y1 + halfThickness);
			gp.closePath();
		}
		else
		{

			// The diagonal band offsets each end by halfThickness along both normals of the
			// segment. side = halfThickness / segment length scales the direction to that offset.
			side = halfThickness / (float) Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y));
			// The offset is the segment direction rotated by 90 degrees and scaled to
			// halfThickness. With p1=(0,0), p2=(3,4) and h=5, side is 1 and the offset is (-4,3),
			// so the corners are (-4,3), (4,-3), (7,1) and (-1,7).
			float offsetX = -(p2.y - p1.y) * side;
			float offsetY = (p2.x - p1.x) * side;

			gp.moveTo(p1.x + offsetX, p1.y + offsetY);
			gp.lineTo(p1.x - offsetX, p1.y - offsetY);
			gp.lineTo(p2.x - offsetX, p2.y - offsetY);
			gp.lineTo(p2.x + offsetX, p2.y + offsetY);
			gp.lineTo(p1.x + offsetX, p1.y + offsetY);
			gp.closePath();

		}
	}

	/**
	 * Point renderer handed to every point request in collectPointsForRouting. Each mouseMoved
	 * redraws the route on the plan canvas. When built with a branch group, it also replaces the
	 * geometry of line shapes under that group: the route at its heights, the route at its plan z,
	 * and the optional start and end lists with their z=0 copies. It resolves snapping and exposes
	 * the result through getLastPoint.
	 */
	private static class RoutingPreviewer implements PointRenderer
	{
		/**
		 * Same list object the routing loop appends to; keyPressed removes from it.
		 */
		private java.util.List<Point3f> points;
		private Color lineColor;
		private BranchGroup branchGroup;

		/**
		 * In effect shadow3D is drawn in lineColor and shows the route at its heights, while
		 * real3D is drawn in SHADOW_COLOR and shows the plan-level route, as set up by
		 * buildShapesFor3DPainting and update3DShapes.
		 */
		private Shape3D shadow3D = null;
		private Shape3D real3D = null;
		private Shape3D startLines3D = null;
		private Shape3D endLines3D = null;
		private Shape3D startLinesShadow3D = null;
		private Shape3D endLinesShadow3D = null;
	
		private final Color SHADOW_COLOR = Color.LIGHT_GRAY;
		
		private TransformGroup shadowTransformGroup = null;
		private TransformGroup realLineTransformGroup = null;
		private TransformGroup startLinesTransformGroup = null;
		private TransformGroup endLinesTransformGroup = null;
		private TransformGroup startLinesShadowTransformGroup = null;
		private TransformGroup endLinesShadowTransformGroup = null;
		
		private Render2D render2d = null;
		
		/**
		 * Inverse of the plan view scale, recomputed on each mouse move and used to scale snap
		 * ranges and the text offset; e.g. a view scale of 2 gives 0.5.
		 */
		private float viewScale = 1;
		/**
		 * Snap target chosen while drawing the last segment, or null; it replaces the mouse point
		 * in listToPaint.
		 */
		private Point3f realSnapped = null;
		private Point3f shadowSnapped = null;
		/**
		 * Holds the start point (if any), the stored points and the mouse point, rebuilt on every
		 * mouse move; null until the first move.
		 */
		private List<Point3f> listToPaint = null;
		private boolean showLengthTags = false;
		/**
		 * Set from points.get(0) only when points is non-empty at construction and a start list
		 * exists; otherwise null.
		 */
		private Point3f startPoint;
		/**
		 * First end-list point; the end-point snap and the green connector aim at it.
		 */
		private Point3f endPoint;
		
		private List<Point3f> startList = null;
		private List<Point3f> endList = null;
		
		/**
		 * Copies of the start and end lists flattened to z = 0, built once at construction for the
		 * gray 3D lines.
		 */
		private List<Point3f> startListShadowList = null;
		private List<Point3f> endListShadowList = null;
		
		/**
		 * The route shapes are built before the start and end lists are read. The extra shapes are
		 * built whenever a start or end list argument is non-null, even if it is empty.
		 */
		public RoutingPreviewer(java.util.List<Point3f> points, BranchGroup branchGroup, Color lineColor, Render2D render2d, boolean showLengthTags, List<Point3f> startList, List<Point3f> endList)
		{
			this.points = points;
			this.lineColor = lineColor;
			this.branchGroup = branchGroup;
			buildShapesFor3DPainting();
			this.render2d = render2d;
			this.showLengthTags = showLengthTags;
			if (points.size() > 0)
			{
				startPoint = points.get(0);
			}
			initializeStartAndEndLists(startList, endList);
		}
		/**
		 * Empty lists are treated as absent: the fields become null and mouseMoved skips them.
		 */
		private void initializeStartAndEndLists(List<Point3f> startList, List<Point3f> endList)
		{
			if (startList != null && startList.size() > 0)
			{
				this.startList = startList;
				startListShadowList = new LinkedList<Point3f>();
				for (Point3f p : startList)
				{
					startListShadowList.add(new Point3f(p.x, p.y, 0));
				}
				
			}
			else
			{
				startPoint = null;
				this.startList = null;
				startListShadowList = null;
			}
			if (endList != null && endList.size() > 0)
			{
				this.endList = endList; 
				endPoint = endList.get(0);
				
				endListShadowList = new LinkedList<Point3f>();
				for (Point3f p : endList)
				{
					endListShadowList.add(new Point3f(p.x, p.y, 0));
				}
			}
			else
			{
				endPoint = null;
				this.endList = null;
				endListShadowList = null;
			}
			
			if (startList != null || endList != null)
			{
				buildExtraShapesFor3DPainting();
			}
		}

		/**
		 * Rebuilds the whole preview on every move. Each segment of listToPaint is drawn twice on
		 * the canvas, once with plan points and once with heights, and the same segments are
		 * packed as vertex pairs for the 3D shapes. Only the last segment, which ends at the
		 * mouse, is snapped and uses the live line height.
		 */
		@Override
		public void mouseMoved(Point3f mousePoint, PlanCanvas canvas)
		{
			viewScale = 1f / (float) render2d.getViewTransform().getScale();
			render2d.setCursorText("Current Height = " + render2d.getCurrent3DLineHeight() );
			this.listToPaint = new LinkedList<Point3f>();
			boolean lastLine = false;
			Point3f fisrtPoint;
			Point3f secondPoint = null;
			Point3f firstShadowPoint = null;
			Point3f secondShadowPoint = null;
			LineArray realLines = null;
			LineArray shadowLines = null;
			// add the startPoint
			if (startPoint != null)
			{
				listToPaint.add(new IcePoint(startPoint.x, startPoint.y, startPoint.z, startPoint.z));
			}
			// add the points already added
			listToPaint.addAll(points);
			// add the main point
			listToPaint.add(mousePoint);
			
			// A LineArray needs both ends of each segment, so n points give 2(n-1) vertices; e.g.
			// 3 points give 4 slots, filled as p0, p1, p1, p2. With only the mouse point the
			// arrays are empty and the loop does not run.
			realLines = new LineArray(((listToPaint.size() - 2) * 2) + 2);
			shadowLines = new LineArray(((listToPaint.size() - 2) * 2) + 2);
			
			Point3f[] paintPoints = new Point3f[((listToPaint.size() - 2) * 2) + 2];
			Point3f[] shadowPaintPoints = new Point3f[((listToPaint.size() - 2) * 2) + 2];
			
			int pointCounter = 1;
			
			for (int listCounter = 0; listCounter < listToPaint.size() - 1; listCounter++)
			{
				lastLine =  lastLine(listCounter);
				fisrtPoint = listToPaint.get(listCounter);
				secondPoint = listToPaint.get(listCounter + 1);
				// A null point ends the move without touching the 3D shapes.
				if (fisrtPoint == null || secondPoint == null)
				{
					return;
				}
			
				realSnapped = null;
				// Snapping applies only to the last segment and only while ortho mode is on. Each
				// later test overrides an earlier one: first the ortho target, then the previous
				// point itself, then the ortho target relative to the end point, then the end
				// point.
				if (lastLine && IceBoxMainPanel.orthoState)
				{
					Point3f orthoPoint = IntentSnapUtilities.getOrthoTarget(fisrtPoint, secondPoint);
					if (secondPoint.distance(orthoPoint) < IntentSnapUtilities.getSnapRangeForILines(viewScale))
					{
						realSnapped = orthoPoint;
					}

					if (MathUtilities.calculateLength(secondPoint, fisrtPoint) <= IntentSnapUtilities.getSnapRangeForILines(viewScale))
					{
						realSnapped = new Point3f(fisrtPoint);
					}
					
					if (endPoint != null)
					{
						// End-point snaps are measured against the end point dropped to z = 0,
						// starting from the already snapped point when there is one.
						Point3f endPointShadow = new Point3f(endPoint.x, endPoint.y, 0);
						Point3f spiderSnapped = null;
						Point3f snapToPoint;
						if (realSnapped != null)
						{
							snapToPoint = realSnapped;
						}
						else
						{
							snapToPoint = secondPoint;
						}
						spiderSnapped = IntentSnapUtilities.getOrthoTarget(endPointShadow, snapToPoint);
						if (snapToPoint.distance(spiderSnapped) < IntentSnapUtilities.getSnapRangeForILines(viewScale))
						{
							realSnapped = spiderSnapped;
						} 
						
						if (MathUtilities.calculateLength(snapToPoint, endPointShadow) <= IntentSnapUtilities.getSnapRangeForILines(viewScale))
						{
							realSnapped = endPointShadow;
						}
					}
				}
				
				// The cast holds because every point before the mouse point is an IcePoint from
				// the routing loop or the startPoint wrapper; the mouse point only ever appears as
				// the second point of the last segment.
				firstShadowPoint = new Point3f(fisrtPoint.x, fisrtPoint.y,((IcePoint) fisrtPoint).getHeight());
				secondShadowPoint = new  Point3f();
				if (lastLine )
				{
					// The mouse point has no stored height, so the last segment ends at the
					// current line height.
					secondShadowPoint = new Point3f(secondPoint.x, secondPoint.y, render2d.getCurrent3DLineHeight());
				} 
				else
				{
					secondShadowPoint = new Point3f(secondPoint.x, secondPoint.y,((IcePoint) secondPoint).getHeight());
				}
				

				// When snapped, both drawn lines end at the snap target, and the elevated one sits
				// at the current height.
				if (realSnapped != null)
				{
					secondPoint = new Point3f(realSnapped);
					shadowSnapped = new Point3f(realSnapped.x, realSnapped.y, render2d.getCurrent3DLineHeight());
					secondShadowPoint = new Point3f(shadowSnapped);
					canvas.drawLine(fisrtPoint, secondPoint, lineColor);
					canvas.drawLine(firstShadowPoint, secondShadowPoint, lineColor);
				} 
				else
				{
					canvas.drawLine(fisrtPoint, secondPoint, lineColor);
					canvas.drawLine(firstShadowPoint, secondShadowPoint, lineColor);
				}

				// The last segment's tag sits by the mouse point; the others sit at their
				// midpoints.
				if (lastLine)
				{
					drawLengthString(canvas, firstShadowPoint, secondShadowPoint, mousePoint);
				} 
				else
				{
					drawLengthString(canvas, firstShadowPoint, secondShadowPoint, MathUtilities.calculateMidpoint(firstShadowPoint, secondShadowPoint));
				}
				
				// Index 0 and the final slot take the route's outer ends. Each inner point fills
				// two adjacent slots, as the end of one segment and the start of the next, with
				// pointCounter advancing by 2.
				if (listCounter == 0)
				{
					paintPoints[0] = fisrtPoint;
					shadowPaintPoints[0] = firstShadowPoint;
					if (lastLine)
					{
						paintPoints[paintPoints.length - 1] = secondPoint;
						shadowPaintPoints[shadowPaintPoints.length - 1] = secondShadowPoint;
					}

				} 
				else if (lastLine)
				{
					paintPoints[paintPoints.length - 1] = secondPoint;
					shadowPaintPoints[shadowPaintPoints.length - 1] = secondShadowPoint;
				}
				
				if (listCounter != 0)
				{
					paintPoints[pointCounter] = fisrtPoint;
					paintPoints[pointCounter + 1] = fisrtPoint;
					shadowPaintPoints[pointCounter] = firstShadowPoint;
					shadowPaintPoints[pointCounter + 1] = firstShadowPoint;
					pointCounter += 2;
				}
			}
			
			// The height-carrying vertices go to realLines and the plan vertices to shadowLines.
			// update3DShapes then gives realLines to shadow3D (lineColor) and shadowLines to
			// real3D (gray).
			realLines.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(shadowPaintPoints));
			shadowLines.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(paintPoints));
			
			LineArray startLinesRealLA = null;
			LineArray startLinesShadowLA = null;
			LineArray endLinesRealLA = null;
			LineArray endLinesShadowLA = null;
			if (startList != null)
			{
				
				pointCounter = 1;
				int startListSize;
				// A start list needs at least two points to form a segment. With only one, the
				// arrays stay null and updateExtra3DShapes installs a one-vertex placeholder.
				if (startList != null && (startListSize = startList.size()) > 1)
				{
					startLinesRealLA = new LineArray(((startList.size() - 2) * 2) + 2);
					startLinesShadowLA = new LineArray(((startList.size() - 2) * 2) + 2);
					Point3f[] paintPointsStartList = new Point3f[((startList.size() - 2) * 2) + 2];
					Point3f[] shadowPaintPointsStartList = new Point3f[((startList.size() - 2) * 2) + 2];
					for (int startListCounter = 0; startListCounter < startListSize - 1; startListCounter++)
					{
						canvas.drawLine(startList.get(startListCounter), startList.get(startListCounter + 1), lineColor);
						if (startListCounter == 0)
						{
							paintPointsStartList[startListCounter] = startList.get(startListCounter);
							shadowPaintPointsStartList[startListCounter] = startListShadowList.get(startListCounter);
						}
						
						if (startListCounter + 1 == startList.size() - 1)
						{
							paintPointsStartList[paintPointsStartList.length - 1] = startList.get(startListCounter + 1);
							shadowPaintPointsStartList[shadowPaintPointsStartList.length - 1] = startListShadowList.get(startListCounter + 1);
						}
						

						if (startListCounter != 0)
						{
							paintPointsStartList[pointCounter] = startList.get(startListCounter);
							paintPointsStartList[pointCounter + 1] = startList.get(startListCounter);
							shadowPaintPointsStartList[pointCounter] = startListShadowList.get(startListCounter);
							shadowPaintPointsStartList[pointCounter + 1] = startListShadowList.get(startListCounter);
							pointCounter += 2;
						}
					}
					startLinesRealLA.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(paintPointsStartList));
					startLinesShadowLA.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(shadowPaintPointsStartList));

				}
			}
			
			if (endList != null)
			{
				
				pointCounter = 1;
				int endListSize;
				if (endList != null && (endListSize = endList.size()) > 0)
				{
					// Two extra vertices, in slots 0 and 1, hold a connector from the cursor or
					// its snap target, at the current height, to the first end-list point. The
					// list's own segments start at offset 2. E.g. a 2-point end list gives 4
					// slots: connector start, e0, e0, e1. A single-point end list gives only the
					// connector.
					endLinesRealLA = new LineArray(((endList.size() - 2) * 2) + 2 + 2);
					endLinesShadowLA = new LineArray(((endList.size() - 2) * 2) + 2 + 2);
					Point3f[] paintPointsendList = new Point3f[((endList.size() - 2) * 2) + 2 + 2];
					Point3f[] shadowPaintPointsendList = new Point3f[((endList.size() - 2) * 2) + 2 + 2];
					if (realSnapped != null)
					{
						paintPointsendList[0] = new Point3f(realSnapped.x, realSnapped.y,render2d.getCurrent3DLineHeight());
						shadowPaintPointsendList[0] = new Point3f(realSnapped.x, realSnapped.y, 0);
						canvas.drawLine(endPoint, realSnapped, Color.GREEN);
					} 
					else
					{
						paintPointsendList[0] = new Point3f(mousePoint.x, mousePoint.y,render2d.getCurrent3DLineHeight());
						shadowPaintPointsendList[0] = new Point3f(mousePoint.x, mousePoint.y,0);
						canvas.drawLine(endPoint, mousePoint, Color.GREEN);
					}
					paintPointsendList[1] = endList.get(0);
					shadowPaintPointsendList[1] = endListShadowList.get(0);
					
					int offset = 2;
					
					for (int endListCounter = 0; endListCounter < endListSize - 1; endListCounter++)
					{
						
						canvas.drawLine(endList.get(endListCounter), endList.get(endListCounter + 1), lineColor);
						if (endListCounter == 0)
						{
							paintPointsendList[endListCounter + offset] = endList.get(endListCounter);
							shadowPaintPointsendList[endListCounter + offset] = endListShadowList.get(endListCounter);
						}
						
						if (endListCounter + 1 == endList.size() - 1)
						{
							paintPointsendList[paintPointsendList.length - 1] = endList.get(endListCounter + 1);
							shadowPaintPointsendList[shadowPaintPointsendList.length - 1] = endListShadowList.get(endListCounter + 1);
						}
						

						if (endListCounter != 0)
						{
							paintPointsendList[pointCounter + offset] = endList.get(endListCounter);
							paintPointsendList[pointCounter + 1 + offset] = endList.get(endListCounter);
							shadowPaintPointsendList[pointCounter + offset] = endListShadowList.get(endListCounter);
							shadowPaintPointsendList[pointCounter + 1 + offset] = endListShadowList.get(endListCounter);
							pointCounter += 2;
						}
					}
				endLinesRealLA.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(paintPointsendList));
				endLinesShadowLA.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(shadowPaintPointsendList));
				}
			}
			
			updateExtra3DShapes(startLinesRealLA, endLinesRealLA, startLinesShadowLA, endLinesShadowLA);
			update3DShapes(realLines, shadowLines);
			// Putting the snap target in place of the mouse point is what makes getLastPoint, and
			// so the routing loop, store the snapped point.
			if (realSnapped != null)
			{
				listToPaint.remove(listToPaint.size() - 1);
				listToPaint.add(realSnapped);
			}
		}
		
		/**
		 * True when the segment starting at counter ends at the last list entry, the mouse point;
		 * e.g. with 4 entries only counter 2 qualifies.
		 */
		private boolean lastLine(int counter)
		{
			return  (counter + 1) == (listToPaint.size() - 1);	
		}
		/**
		 * Draws the segment length only when showLengthTags is set. The anchor is shifted by 10
		 * and -40 units scaled by viewScale, so the gap stays constant on screen, and is then
		 * mapped through the view matrix to screen space.
		 */
		private void drawLengthString(PlanCanvas canvas, Point3f first, Point3f second, Point3f pointToPaintText)
		{
			if (showLengthTags)
			{
				Matrix4f viewMat = new Matrix4f();
				render2d.getViewTransform().get(viewMat);
				Point3f pointToPaint = new Point3f(pointToPaintText);
				pointToPaint.y -= viewScale * 40;
				pointToPaint.x += viewScale * 10;
				viewMat.transform(pointToPaint);
				
				// length in feet, shown with one decimal
				float length =  (MathUtilities.calculateLength(first, second) / 12f);
				String lengthText = length + "";
				String decimals = null;
				String one = null;
				String two = null;
				// The text is cut after the first digit past the decimal point, not rounded: 3.47
				// shows as 3.4 ft. When no digit follows the point, a 0 is used.
				int temp = lengthText.indexOf(".") + 1;
				one =  lengthText.substring(0, temp);
				two = lengthText.substring(temp);
				if (two.length() > 0)
				{
					decimals = two.charAt(0) + "";
				}
				else
				{
					decimals = "0";
				}
				lengthText = one + decimals+ " ft";
				canvas.drawStringScreenSpace(lengthText, pointToPaint.x, pointToPaint.y, Color.BLACK, 30);
			}
		}
		
		/**
		 * Builds the two route shapes, each under its own transform group set to the current
		 * Xith3D view matrix, and attaches both to the branch group. The line-colored appearance
		 * goes to shadow3D and the gray one to real3D, and each starts with a one-vertex
		 * placeholder until the first mouse move. Without a branch group nothing is built, and the
		 * 3D update methods then do nothing.
		 */
		public void buildShapesFor3DPainting()
		{
			if (branchGroup != null)
			{

				Appearance realAppearance = buildAppearanceFor3DLine(lineColor, 4);
				Appearance shadowAppearance = buildAppearanceFor3DLine(SHADOW_COLOR, 4);
				shadow3D = new Shape3D(null, realAppearance);
				real3D = new Shape3D(null, shadowAppearance);
				
				shadow3D.setName("shadow preview");
				real3D.setName("real preview");
				
				shadowTransformGroup = new TransformGroup();
				Transform3D lineTransform3D = new Transform3D();
				realLineTransformGroup = new TransformGroup();
				Transform3D realLineTransform3D = new Transform3D();
				
				
				
				Matrix4f viewMatrix = Xith3DViewTransform.getViewMatrix();
				Matrix4f transformMatrix = new Matrix4f();
				transformMatrix.setIdentity();
				// Identity times the view matrix leaves just the view matrix.
				transformMatrix.mul(viewMatrix);
				lineTransform3D.set(transformMatrix);
				shadowTransformGroup.setTransform(lineTransform3D);
				realLineTransform3D.set(transformMatrix);
				realLineTransformGroup.setTransform(lineTransform3D);
				real3D.setGeometry(new LineArray(1));
				shadow3D.setGeometry(new LineArray(1));
				shadowTransformGroup.addChild(shadow3D);
				realLineTransformGroup.addChild(real3D);
				branchGroup.addChild(shadowTransformGroup);
				branchGroup.addChild(realLineTransformGroup);
			}
		}
		
		private void update3DShapes(LineArray realSide, LineArray shadowSide)
		{

			// Does nothing when no branch group was given or after removeAll3DPreviewLines has
			// nulled the shapes.
			if (shadow3D != null && real3D != null && branchGroup != null)
			{
				shadow3D.setGeometry(realSide);
				real3D.setGeometry(shadowSide);
				
				if (shadowTransformGroup != null && realLineTransformGroup != null)
				{
					shadowTransformGroup.removeChild(shadow3D);
					realLineTransformGroup.removeChild(real3D);
					shadowTransformGroup.addChild(shadow3D);
					realLineTransformGroup.addChild(real3D);
				}
			}
		}
		/**
		 * Builds four shapes and groups, for the start list, the end list and their z=0 copies,
		 * all with the same view transform as the route shapes. The list lines use lineColor and
		 * the copies use SHADOW_COLOR.
		 */
		public void buildExtraShapesFor3DPainting()
		{

			if (branchGroup != null)
			{

				
				Matrix4f viewMatrix = Xith3DViewTransform.getViewMatrix();
				Matrix4f transformMatrix = new Matrix4f();
				transformMatrix.setIdentity();
				transformMatrix.mul(viewMatrix);
				
				Appearance realAppearance = buildAppearanceFor3DLine(lineColor, 4);
				startLines3D = new Shape3D(null, realAppearance);
				
				startLines3D.setName("startLine preview");
				
				startLinesTransformGroup = new TransformGroup();
				Transform3D startLinesTransform3D = new Transform3D();
				
				startLinesTransform3D.set(transformMatrix);
				startLinesTransformGroup.setTransform(startLinesTransform3D);
				startLines3D.setGeometry(new LineArray(1));
				startLinesTransformGroup.addChild(startLines3D);
				branchGroup.addChild(startLinesTransformGroup);
				
				Appearance realAppearance2 = buildAppearanceFor3DLine(lineColor, 4);
				endLines3D = new Shape3D(null, realAppearance2);
				
				endLines3D.setName("endLine preview");
				
				endLinesTransformGroup = new TransformGroup();
				Transform3D endLinesTransform3D = new Transform3D();
				
				endLinesTransform3D.set(transformMatrix);
				endLinesTransformGroup.setTransform(endLinesTransform3D);
				endLines3D.setGeometry(new LineArray(1));
				endLinesTransformGroup.addChild(endLines3D);
				branchGroup.addChild(endLinesTransformGroup);
				
				Appearance shadowAppearance = buildAppearanceFor3DLine(SHADOW_COLOR, 4);
				startLinesShadow3D = new Shape3D(null, shadowAppearance);
				startLinesShadow3D.setName("startLineShadow preview");
				
				startLinesShadowTransformGroup = new TransformGroup();
				Transform3D startLinesShadowTransform3D = new Transform3D();
				
				startLinesShadowTransform3D.set(transformMatrix);
				startLinesShadowTransformGroup.setTransform(startLinesShadowTransform3D);
				startLinesShadow3D.setGeometry(new LineArray(1));
				startLinesShadowTransformGroup.addChild(startLinesShadow3D);
				branchGroup.addChild(startLinesShadowTransformGroup);
				
				Appearance shadowAppearance2 = buildAppearanceFor3DLine(SHADOW_COLOR, 4);
				endLinesShadow3D = new Shape3D(null, shadowAppearance2);
				endLinesShadow3D.setName("endLine preview");
				
				endLinesShadowTransformGroup = new TransformGroup();
				Transform3D endLinesShadowTransform3D = new Transform3D();
				endLinesShadowTransform3D.set(transformMatrix);
				endLinesShadowTransformGroup.setTransform(endLinesShadowTransform3D);
				endLinesShadow3D.setGeometry(new LineArray(1));
				endLinesShadowTransformGroup.addChild(endLinesShadow3D);
				branchGroup.addChild(endLinesShadowTransformGroup);
				
			}
		}
		
		private Appearance buildAppearanceFor3DLine(Color colorType, float thickness)
		{
			// AWT channels 0–255 become 0–1 floats; e.g. LIGHT_GRAY's 192 gives about 0.753.
			Colorf color = new Colorf(colorType.getRed() / 255f, colorType.getGreen() / 255f, colorType.getBlue() / 255f);
			Appearance ap = new Appearance();
			PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0);
			ap.setPolygonAttributes(pa);
			ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(color, ColoringAttributes.FASTEST);
			// The width of 3 passed here is replaced by thickness below; every caller in this
			// class passes 4.
			LineAttributes la = new LineAttributes(3, LineAttributes.PATTERN_SOLID, false);
			RenderingAttributes ra = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, true, 0, RenderingAttributes.LESS_OR_EQUAL);
			la.setLineWidth(thickness);
			ap.setRenderingAttributes(ra);
			ap.setColoringAttributes(ca);
			ap.setLineAttributes(la);
			return ap;
		}
		/**
		 * A null array means the list had too few points, so a one-vertex placeholder replaces the
		 * old geometry. The shadow shapes are not null-checked separately because
		 * buildExtraShapesFor3DPainting creates them together with the list shapes.
		 */
		private void updateExtra3DShapes(LineArray startLines, LineArray endLines, LineArray startShadowLines, LineArray endShadowLines)
		{
			if (branchGroup != null)
			{
				if (startLines3D != null)
				{
					if (startLines == null)
					{
						startLines3D.setGeometry(new LineArray(1));
					}
					else
					{
						startLines3D.setGeometry(startLines);
					}
					if (startShadowLines == null)
					{
						startLinesShadow3D.setGeometry(new LineArray(1));
					}
					else
					{
						startLinesShadow3D.setGeometry(startShadowLines);
					}
				}
				if (endLines3D != null)
				{
					if (endLines == null)
					{
						endLines3D.setGeometry(new LineArray(1));
					}
					else
					{
						endLines3D.setGeometry(endLines);
					}
					if (endShadowLines == null)
					{
						endLinesShadow3D.setGeometry(new LineArray(1));
					}
					else
					{
						endLinesShadow3D.setGeometry(endShadowLines);
					}
				}
				if (startLinesTransformGroup != null && startLinesShadowTransformGroup != null) 
				{
					// Removal is wrapped so that a shape not currently in its group does not stop
					// it from being re-added.
					try{startLinesTransformGroup.removeChild(startLines3D);
					} catch (IllegalArgumentException ex){}
					startLinesTransformGroup.addChild(startLines3D);
					
					
					try{startLinesShadowTransformGroup.removeChild(startLinesShadow3D);}
					catch (IllegalArgumentException ex){}
					startLinesShadowTransformGroup.addChild(startLinesShadow3D);
				}
				if (endLinesTransformGroup != null && endLinesShadowTransformGroup != null) 
				{
					
					try{endLinesTransformGroup.removeChild(endLines3D);} 
					catch (IllegalArgumentException ex){}
					try{endLinesShadowTransformGroup.removeChild(endLinesShadow3D);}
					catch (IllegalArgumentException ex){}
					endLinesTransformGroup.addChild(endLines3D);
					endLinesShadowTransformGroup.addChild(endLinesShadow3D);
				}

			}
		}

		/**
		 * Detaches every preview shape and transform group from the scene and nulls the fields,
		 * which turns later update calls into no-ops. Each shadow shape is removed together with
		 * its list shape because they are created together.
		 */
		public void removeAll3DPreviewLines(BranchGroup routingRoot)
		{
			if (shadow3D != null)
			{
				shadow3D.removeFromParentGroup();
				shadow3D = null;
			}
			if (real3D != null)
			{
				real3D.removeFromParentGroup();
				real3D = null;
			}
			if (startLines3D != null)
			{
				startLines3D.removeFromParentGroup();
				startLines3D = null;
				startLinesShadow3D.removeFromParentGroup();
				startLinesShadow3D = null;
			}
			if (endLines3D != null)
			{
				endLines3D.removeFromParentGroup();
				endLines3D = null;
				endLinesShadow3D.removeFromParentGroup();
				endLinesShadow3D = null;
			}
			if (startLinesTransformGroup != null)
			{
				startLinesTransformGroup.removeFromParentGroup();
				startLinesTransformGroup = null;
			}
			if (endLinesTransformGroup != null)
			{
				endLinesTransformGroup.removeFromParentGroup();
				endLinesTransformGroup = null;
			}
			if (shadowTransformGroup != null)
			{
				shadowTransformGroup.removeFromParentGroup();
				shadowTransformGroup = null;
			}
			if (realLineTransformGroup != null)
			{
				realLineTransformGroup.removeFromParentGroup();
				realLineTransformGroup = null;
			}
			if (startLinesShadowTransformGroup != null)
			{
				startLinesShadowTransformGroup.removeFromParentGroup();
				startLinesShadowTransformGroup = null;
			}
			if (endLinesShadowTransformGroup != null)
			{
				endLinesShadowTransformGroup.removeFromParentGroup();
				endLinesShadowTransformGroup = null;
			}
		}
		
		
		
		public void setShapes(Shape3D shadow3D, Shape3D real3D)
		{
			this.shadow3D = shadow3D;
			this.real3D = real3D;
		}
		public java.util.List<Point3f> getPoints()
		{
			return points;
		}

		public void setPoints(java.util.List<Point3f> points)
		{
			this.points = points;
		}
		/**
		 * Returns the last entry of listToPaint, which is the mouse point or its snap target.
		 * listToPaint is null until mouseMoved has run once, so this must not be called before
		 * then.
		 */
		public Point3f getLastPoint()
		{
			return listToPaint.get(listToPaint.size() - 1);	
		}
		@Override
		public Point3f getModifiedPoint3f()
		{
			return null;
		}
		/**
		 * Backspace drops the newest stored point but never the first, so at least one point
		 * remains. Because the list is shared, the dropped point is also gone from the routing
		 * result.
		 */
		@Override
		public void keyPressed(KeyEvent e)
		{
			if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
			{
				if (points.size() > 1)
				{
					points.remove(points.size() - 1);
					if (render2d != null)
					{
						render2d.repaint();
					}
				}
			}
		}
	}
	
	// plan point that carries its routing height separately from z
	private static class IcePoint extends Point3f
	{
		/**
		 * Routing height; it stays separate from z until collectPointsForRouting copies it into z
		 * when routing ends.
		 */
		private float height = 0;
		public IcePoint(float x, float y, float z, float height)
		{
			this.x = x;
			this.y = y;
			this.z = z;
			this.height = height;
		}
		public float getHeight()
		{
			return height;
		}
		public void setHeight(float height)
		{
			this.height = height;
		}
		
	}

}
