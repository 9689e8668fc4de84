package net.lanmerex.icebox.canvas2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.JPanel;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.LayerPropertiesListener;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapController;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.SnapshotVector;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.Mirror;
import net.dalmedex.icecore.move.IceCorePseudoMoveSystem;
import net.dalmedex.icecore.move.moveaids.snap.BasicSnapController;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.doors.DoorInterface;
import org.openmali.spatial.bodies.Plane;

public class Render2D extends JPanel implements DataModelListener, CursorConstants, WindowListener, Printable,
		Render2DInterface, ComponentListener, SelectionListener, CommandModuleStateListener, PropertyChangedListener,
		StatusGuiInterface, LayerPropertiesListener
{
    private float current3DLineHeight = 0;
	private float currentILineZ = 0;
	/**
	 * These view fields are static, so every Render2D shares them and each calcViewTransform
	 * overwrites them.
	 */
	public static float gridSpace = 48;
	public static Point3f viewCubeLeftTopCornerScreen = new Point3f(0, 0, -1000);
	public static Point3f viewCubeRightBottomCornerScreen = new Point3f(1000, 1000, 1000);
	public static Point3f viewCubeLeftTopCornerWorld = new Point3f();
	public static Point3f viewCubeRightBottomCornerWorld = new Point3f(0, 0, 0);
	public static Rectangle2D.Float viewRect = new Rectangle2D.Float();
	private boolean screenCacheInvalid;
    /** @see #getTool() */
	private int tool;
	private int listenerId;
	private Solution solution;
	private Solution stampableSolution;
	public static Solution snappableSolution;
	private Ice2DRootNode stampable2DNode;
	private Ice2DRootNode snappable2DNode;
	private Point3f mousePressedWorld;
	private Point3f mouseDraggedWorld;
	private Point3f cursorWorld = new Point3f();
	private ILine iLine;

	/**
	 * The plane with normal (0, 0, 1) through the origin, that is world z = 0. Mouse rays are
	 * intersected with it.
	 */
	public static Plane worldXYPlane = new Plane(0, 0, 1, 0);
	public static float viewScaleModified = 1;

	private BasicSnapController snapPreviewController;
	private StampAssistant stampAssistant;
	private IceCorePseudoMoveSystem pseudoMoveSystem = null;


	/**
	 * Draws a legend and the snap set bounds of the snappable solution and of the solution.
	 * <li>{@link Color#RED}: Snap Set Real Bounds
	 * <li>{@link Color#GRAY}: Wall Snap Set Real Bounds
	 * <li>{@link Color#BLUE}: Old Bounds
	 */
	private void drawBounds(Graphics2D g2d, Matrix4f viewMatrix)
	{
		g2d.setColor(Color.RED);
		// The legend is stacked up from the panel's bottom edge in 10 px rows. With a 600 px panel
		// the red swatch covers y 580 to 590 and its label baseline is at 590.
		int y = getSize().height;
		int x = 10;
		int w = 20;
		int h = 10;
		g2d.fillRect(x, y - 2 * h, w, h);
		g2d.drawString("Snap Set Real Bounds", 2 * w, y - h);

		g2d.setColor(Color.GRAY);
		g2d.fillRect(x, y - 4 * h, w, h);
		g2d.drawString("Wall Snap Set Real Bounds", 2 * w, y - 3 * h);

		g2d.setColor(Color.BLUE);
		g2d.fillRect(x, y - 6 * h, w, h);
		g2d.drawString("Old Bounds", 2 * w, y - 5 * h);

		if(snappableSolution != null && snappableSolution.getChildCount() > 0)
		{
			Iterator snapSetIterator = snappableSolution.getChildren();

			while(snapSetIterator.hasNext())
			{
				EntityObject eo = (EntityObject) snapSetIterator.next();

				if(eo instanceof SnapSetEntity)
				{
					ArrayList<SnapPoint> worldSnapPoints = ((SnapSetEntity) eo).getWorldSnapData().getWorldSnappingPoints();
					g2d.setColor(Color.GREEN);

					for (SnapPoint snapPoint : worldSnapPoints)
					{
						Point3f point = new Point3f(snapPoint.getWorldPoint());
						viewMatrix.transform(point);
						// Draws a 4 px circle centred on the projected point, with the id at its
						// top-left.
						g2d.drawOval((int) point.x - 2, (int) point.y - 2, 4, 4);
						g2d.drawString(snapPoint.getSnapPointId(), (int) point.x - 2, (int) point.y - 2);
					}

					ArrayList<SnappingEdge> worldSnapEdges = ((SnapSetEntity) eo).getWorldSnapData()
							.getWorldSnappingEdges();
					g2d.setColor(Color.MAGENTA);

					for (SnappingEdge snappingEdge : worldSnapEdges)
					{
						Point3f point = new Point3f(snappingEdge.getWorldMidPoint3f());
						viewMatrix.transform(point);
						g2d.drawString(snappingEdge.getEdgeId(), (int) point.x - 2, (int) point.y - 2);
					}

					Rectangle boundingRect = ((SnapSetEntity) eo).getBoundingRect();
					Rectangle realBounds = ((SnapSetEntity) eo).getSnapSetRealBounds();

					AffineTransform transform = new AffineTransform();
					MathUtilities.setAffineTransform(transform, viewMatrix);

					Shape transformedRealRect = transform.createTransformedShape(realBounds);
					Shape transformedRect = transform.createTransformedShape(boundingRect);

					g2d.setColor(Color.RED);
					g2d.draw(transformedRealRect);

					g2d.setColor(Color.BLUE);
					g2d.draw(transformedRect);
					g2d.setColor(Color.BLACK);
				}
			}
		}
		// Unlike the snappable solution above, solution is not null-checked here, so it must be
		// set before drawing.
		if(solution.getChildCount() > 0)
		{
			Iterator snapSetIterator = solution.getChildren();

			while(snapSetIterator.hasNext())
			{
				EntityObject eo = (EntityObject) snapSetIterator.next();

				if(eo instanceof SnapSetEntity)
				{
					Rectangle realBounds = ((SnapSetEntity) eo).getSnapSetRealBounds();
					Rectangle boundingRect = ((SnapSetEntity) eo).getBoundingRect();

					AffineTransform transform = new AffineTransform();
					MathUtilities.setAffineTransform(transform, viewMatrix);

					Shape transformedRealRect = transform.createTransformedShape(realBounds);
					Shape transformedRect = transform.createTransformedShape(boundingRect);

					g2d.setColor(Color.RED);
					g2d.draw(transformedRealRect);
					g2d.drawString("SS: "+eo.hashCode(),  transformedRealRect.getBounds().x,  transformedRealRect.getBounds().y);

					Vector snappables = ((SnapSetEntity) eo).getSnappableChildren();

					// Iterates over a shallow copy of the vector, so changes to the snap set's
					// children while painting cannot disturb the loop.
					for (SnappableEntityInterface snappable : (Vector<SnappableEntityInterface>) snappables.clone())
					{
						Rectangle sr = snappable.getRealBoundingRect();
						g2d.draw(transform.createTransformedShape((Rectangle) sr.clone()));
					}

					g2d.setColor(Color.BLUE);
					g2d.draw(transformedRect);
					g2d.setColor(Color.BLACK);
				}
				if(eo instanceof GeneralSnapSet)
				{
					Rectangle realBounds = ((GeneralSnapSet) eo).getSnapSetRealBounds();
					Rectangle boundingRect = ((GeneralSnapSet) eo).getBoundingRect();

				    AffineTransform transform = new AffineTransform();
					MathUtilities.setAffineTransform(transform, viewMatrix);

					Shape transformedRealRect = transform.createTransformedShape(realBounds);
					Shape transformedRect = transform.createTransformedShape(boundingRect);

					g2d.setColor(Color.RED);
					g2d.draw(transformedRealRect);
					g2d.drawString("SS: "+eo.hashCode(),  transformedRealRect.getBounds().x,  transformedRealRect.getBounds().y);

					Vector snappables = ((GeneralSnapSet) eo).getSnappableChildren();

					for (SnappableEntityInterface snappable : (Vector<SnappableEntityInterface>) snappables.clone())
					{
						Rectangle sr = snappable.getRealBoundingRect();
						g2d.draw(transform.createTransformedShape((Rectangle) sr.clone()));
					}

					g2d.setColor(Color.BLUE);
					g2d.draw(transformedRect);
					g2d.setColor(Color.BLACK);
					if(((GeneralSnapSet) eo).getArchSnapManager()!=null) ((GeneralSnapSet) eo).getArchSnapManager().paint(g2d, viewMatrix);

				}

				// A GeneralSnapSet is drawn twice. The block above draws its snap set bounds, and
				// this one draws getRealBounds(0) in gray as the wall snap set bounds of the
				// legend.
				if(eo instanceof GeneralSnapSet)
				{
					Rectangle realBounds = ((GeneralSnapSet) eo).getRealBounds(0).getBounds();

					AffineTransform transform = new AffineTransform();
					MathUtilities.setAffineTransform(transform, viewMatrix);

					Shape transformedRealRect = transform.createTransformedShape(realBounds);

					g2d.setColor(Color.GRAY);
					g2d.draw(transformedRealRect);
					g2d.drawString("WSS: "+eo.hashCode(),  transformedRealRect.getBounds().x,  transformedRealRect.getBounds().y);

					g2d.setColor(Color.BLACK);
				}
			}
		}
	}

	private boolean boxSelection = false;

	private void drawBoxSelectRect(Graphics2D g2d)
	{
		// RubberBand select rectangle
		if(boxSelection)
		{
			// The dash pattern is 2 px drawn, then a 3 px gap.
			float[] dash =
					{
							2, 3
					};
			Stroke stroke = g2d.getStroke();
			g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1, dash, 1));

			g2d.setColor(Ice2DColorPallet.COLORB);
			// Both the press and drag points must be set while boxSelection is true.
			// setFrameFromDiagonal sorts the corners, so dragging in any direction gives the same
			// rectangle.
			Point3d topLeft = new Point3d(mousePressedWorld);
			Point3d bottomRight = new Point3d(mouseDraggedWorld);

			viewTransform.transform(topLeft);
			viewTransform.transform(bottomRight);

			Rectangle2D r = new Rectangle2D.Double();
			r.setFrameFromDiagonal(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
			g2d.draw(r);
			// Restores the caller's stroke so later drawing is not dashed.
			g2d.setStroke(stroke);
			g2d.setColor(Color.BLACK);
		}
	}

	private Matrix4f viewMatrix;
	private Transform3D viewTranslateTransform;
	private Transform3D viewScaleTransform;
	private Transform3D viewRotateXTransform;
	private Transform3D viewRotateZTransform;
	private Transform3D viewTransform;
	private Transform3D viewTransformInverse;
	private Vector3d scaleVector;
	private Vector3d panVector;
	private Vector3d rotateVector;

	/**
	 * Builds the view as translate * rotX * rotZ * scale. Transform3D applies the rightmost factor
	 * first, so a world point is scaled, then turned about Z, then about X, then panned. Changing
	 * the multiply order changes what panning and rotation mean.
	 */
	public void calcViewTransform()
	{
		viewScaleTransform.setIdentity();
		viewScaleTransform.setScale(scaleVector);

		viewTranslateTransform.setIdentity();
		viewTranslateTransform.setTranslation(panVector);

		viewRotateXTransform.setIdentity();
		viewRotateZTransform.setIdentity();
		viewRotateXTransform.rotX(rotateVector.x);
		viewRotateZTransform.rotZ(rotateVector.z);

		viewTransform.setIdentity();
		viewTransform.mul(viewTranslateTransform);
		viewTransform.mul(viewRotateXTransform);
		viewTransform.mul(viewRotateZTransform);
		viewTransform.mul(viewScaleTransform);

		viewTransform.get(viewMatrix);

		// The inverse maps screen back to world. It is taken from the finished matrix, so it must
		// come after every mul above.
		viewTransformInverse.set(viewMatrix);
		viewTransformInverse.invert();

		// calculate the left/top and right/bottom corners of the view in world coordinates
		viewCubeLeftTopCornerWorld.set(viewCubeLeftTopCornerScreen);
		viewCubeRightBottomCornerWorld.set(viewCubeRightBottomCornerScreen);
		viewTransformInverse.transform(viewCubeLeftTopCornerWorld);
		viewTransformInverse.transform(viewCubeRightBottomCornerWorld);

		// Grows the world view rectangle by 100 world units per side. The y margins are added to
		// the left-top corner and subtracted from the bottom-right, so they widen the frame only
		// while the left-top screen corner maps to the larger world y.
		int margin = 100;
		viewRect.setFrameFromDiagonal(viewCubeLeftTopCornerWorld.x - margin, viewCubeLeftTopCornerWorld.y + margin,
				viewCubeRightBottomCornerWorld.x + margin, viewCubeRightBottomCornerWorld.y - margin);

		// Runs after viewRect and the world cube corners are refreshed.
		setGridVariables();

		if(!IceApp.isCadRunning())
		{
			// getScale gives the largest scale factor of the transform, and the square root
			// softens it: a view scale of 4 gives 2. While CAD is running it stays at 1.
			viewScaleModified = (float) Math.sqrt(viewTransform.getScale());
		}
		else
		{
			viewScaleModified = 1;
		}
	}


	/**
	 * Returns a new point and leaves the arguments unchanged.
	 */
	public Point3f transformWorldToCanvas(float x, float y, float z)
	{
		Point3f p = new Point3f(x, y, z);
		viewTransform.transform(p);
		return p;
	}

	public Point3f transformWorldToCanvas(Point3f worldPoint)
	{
		return transformWorldToCanvas(worldPoint.x, worldPoint.y, worldPoint.z);
	}

	private void redrawStampableSolution()
	{
		if(stampableSolution != null)
		{
			if(stampable2DNode != null)
			{
				// Clears the old shapes so the new drawing does not pile on top of them.
				stampable2DNode.removeAll();
			}
			stampableSolution.setDirty(listenerId);
			stampableSolution.draw2D(listenerId, stampable2DNode);
		}
	}
	private void redrawSnappableSolution()
	{
		if(snappableSolution != null)
		{
			if(snappable2DNode != null)
			{
				snappable2DNode.removeAll();
			}
			snappableSolution.setDirty(listenerId);
			snappableSolution.draw2D(listenerId, snappable2DNode);
		}
	}
	/**
	 * The order matters. The stamp is mirrored and solved before it is redrawn and pseudo-moved,
	 * and the snappable copy is taken from the mirrored stamp. The panel repaints even when there
	 * is nothing to mirror.
	 */
	public void mirror(Mirror m)
	{
		if(stampableSolution != null)
		{
			stampableSolution.mirror(m);

			stampableSolution.solve();
			redrawStampableSolution();
			pseudoMoveStampableSolution();

			if(snappableSolution != null)
			{
				setSnappableFromStampable();
				snappableSolution.solve();

				// only show the snap preview when the stamped items have something to snap to
				if(IceBoxMainPanel.snapState)
				{
					// This controller only tests for snappables and does not replace
					// snapPreviewController. If snapping is off or nothing is found, the previous
					// preview controller is kept.
					SimpleSnapController ssc = new SimpleSnapController(solution, stampableSolution, false, false);
					if(ssc.hasSnappables())
					{
						snapPreviewController = new SimpleSnapController(solution, snappableSolution, true, true); // makes the preview visible
					}
				}

				redrawSnappableSolution();
				snappableSolution.calculateSnap(solution);
			}
		}

		repaint();
	}

	public void rotateFromQuickKey(float rot)
	{
		if(stampableSolution != null)
		{
			// no rotation while one of the line tools is active
			if(tool == 6 || tool == 8 || tool == 9 || tool == 41 || tool == 42)
			{
				// Returns before the snap preview is recalculated or the panel repainted.
				return;
			}
			// A stamp holding only a wall-segment door rotates the door itself instead of the
			// whole stamp, so the solution is solved again before redrawing.
			if(stampableSolution.hasOnlyDoor() &&
					stampableSolution.getOnlyDoorChild() instanceof AbstractWallSegment)
			{
				DoorInterface door = stampableSolution.getOnlyDoorChild();
				rotateDoorFromQuickKey(door, rot);

				stampableSolution.solve();
				stampableSolution.setDirtyForSolutionRedraw();
				stampableSolution.draw2D(listenerId, stampable2DNode);
				// Moves the redrawn preview back to the cursor.
				stampable2DNode.pseudoTranslate(new Vector3f(cursorWorld));
			}
			else
			{
				// UNDO PSEUDO-MOVE
				pseudoMoveSystem.undoLastSnapAids();

				// undo the stamp assistant's last snap
				if(stampAssistant != null)
				{
					stampAssistant.undoLastSnap();
				}

				// The stamp turns about its base point, while the snappable copy below turns about
				// the cursor.
				stampableSolution.changeRotation(rot, stampableSolution.getBasePoint3f());
				stampableSolution.setDirtyForSolutionRedraw();
				stampableSolution.draw2D(listenerId, stampable2DNode);
				stampable2DNode.pseudoTranslate(new Vector3f(cursorWorld));

				if(snappableSolution != null)
				{
					snappableSolution.changeRotation(rot, cursorWorld);

					snappableSolution.solve();
					snappableSolution.calculateSnap(solution);
				}
			}
		}

		/********** Selected Doors **********/
		else if(getSelectedDoors().size() > 0)
		{
			boolean needsRedraw = false;
			// Each door turns counter-clockwise for rot > 0. The model is solved and its events
			// fired once after all doors, not once per door.
			for (DoorInterface di : getSelectedDoors())
			{
				rotateDoorFromQuickKey(di, rot);
				needsRedraw = true;
			}

			if(needsRedraw)
			{
				solution.solveWithLock();
				solution.fireModelEvents();
			}
		}
		calculateSnapPreviewAndRepaint();
	}

	public void cycleNextActiveLine()
	{
		// Tools 6, 8, 9, 41 and 42 are the line tools, and the other cycle methods and
		// rotateFromQuickKey test the same set. Snap is recomputed only when the line reports it
		// can be, using the current view scale.
		if(tool == 6 ||
				tool == 8 ||
				tool == 9 ||
				tool == 41 ||
				tool == 42)
		{
			iLine.cycleNextActiveLine();
			if(iLine.isSnapCalculable())
			{
				iLine.calculateSnap(solution, IceBoxMainPanel.snapState, true,
						IceBoxMainPanel.orthoState, false, IceBoxMainPanel.gridState, gridSpace, false, true,
						false, viewMatrix.getScale());
				calculateSnapPreviewAndRepaint();
			}
		}
	}

	/**
	 * Static, so shared by every Render2D. Null means no lines are listed.
	 */
	private static Vector<ILine> hackedExtendOrTrimILines;

	public void cyclePreviousActiveLine()
	{
		if(tool == 6 ||
				tool == 8 ||
				tool == 9 ||
				tool == 41 ||
				tool == 42)
		{
			iLine.cyclePreviousActiveLine();
			if(iLine.isSnapCalculable())
			{
				iLine.calculateSnap(solution, IceBoxMainPanel.snapState, true,
						IceBoxMainPanel.orthoState, false, IceBoxMainPanel.gridState, gridSpace, false, true,
						false, viewMatrix.getScale());
				calculateSnapPreviewAndRepaint();
			}
		}
	}

	public void cycleILineThickness()
	{
		if(tool == 6 ||
				tool == 8 ||
				tool == 9 ||
				tool == 41 ||
				tool == 42)
		{
			iLine.cycleActiveLineThickness();
			if(iLine.isSnapCalculable())
			{
				iLine.calculateSnap(solution, IceBoxMainPanel.snapState, true,
						IceBoxMainPanel.orthoState, false, IceBoxMainPanel.gridState, gridSpace, false, true,
						false, viewMatrix.getScale());
				calculateSnapPreviewAndRepaint();
			}
			else
			{
				repaint();
			}
		}
	}

	public void cycleILineSide()
	{
		if(tool == 6 ||
				tool == 8 ||
				tool == 9 ||
				tool == 41 ||
				tool == 42)
		{
			iLine.cycleActiveLineSide();
			if(iLine.isSnapCalculable())
			{
				iLine.calculateSnap(solution, IceBoxMainPanel.snapState, true,
						IceBoxMainPanel.orthoState, false, IceBoxMainPanel.gridState, gridSpace, false, true,
						false, viewMatrix.getScale());
				calculateSnapPreviewAndRepaint();
			}
		}
	}

	public void calculateSnapPreviewAndRepaint()
	{
		calculateSnapPreview();
		// Marks the screen cache stale so the repaint draws anew instead of reusing it.
		screenCacheInvalid = true;
		repaint();
	}

	public static void setHackedExtendOrTrimILines(Vector<ILine> hackedExtendOrTrimILines)
	{
		Render2D.hackedExtendOrTrimILines = hackedExtendOrTrimILines;
	}

	public static boolean isInHackedExtendOrTrimILines(ILine line)
	{
		return hackedExtendOrTrimILines != null && hackedExtendOrTrimILines.contains(line);
	}

	/**
	 * Rotates the door counter-clockwise for a positive value, clockwise otherwise.
	 */
	public void rotateDoorFromQuickKey(DoorInterface door, float rot)
	{
		if(door != null)
		{
			// A rot of 0 counts as clockwise, and a null door is ignored.
			if(rot > 0)
			{
				door.rotateDoorCCW();
			}
			else
			{
				door.rotateDoorCW();
			}
		}
	}

    private Vector<DoorInterface> getSelectedDoors()
    {
        // Builds a new vector on each call. Only entities that are DoorInterface and report
        // isDoor() are kept.
        Vector<DoorInterface> selectedDoors = new Vector<DoorInterface>();
        for (EntityObject eo : (SnapshotVector<EntityObject>) (SnapshotVector) solution.getSelectedEntities())
        {
            if(eo instanceof DoorInterface && ((DoorInterface)eo).isDoor())
            {
                selectedDoors.add((DoorInterface) eo);
            }
        }
        return selectedDoors;
    }

    private boolean isOverlappingEntitySelected()
    {
        // Runs the pick at the press point first, then reads solution's overlapping entities.
        // Returns true as soon as one of them is selected.
        getCommandModule().executePickCommand(solution, mousePressedWorld);
        for (Selectable selectable : solution.getOverLappingEntities())
        {
            if(selectable.isSelected())
            {
                return true;
            }
        }
        return false;
    }

    private Point3f calculateMousePositionWorld(Point location)
    {
        Point3f mouseScreen;
        // Tool 41 lifts the screen point to current3DLineHeight and tool 42 to currentILineZ.
        // Every other tool uses z = 0 before the ray is intersected with the world XY plane.
        if(getTool() == 41){
            mouseScreen = new Point3f(location.x, location.y, current3DLineHeight);
        }else if (getTool() == 42){
            mouseScreen = new Point3f(location.x, location.y, currentILineZ);
        } else {
            mouseScreen = new Point3f(location.x, location.y, 0);
        }
        Point3f mouseWorld = getRayIntersectionToPlane(mouseScreen.x, mouseScreen.y, mouseScreen.z, worldXYPlane, true);
        return mouseWorld;
    }
    public void mousePressed(MouseEvent e)
    {
        // This local variable hides the field of the same name, so the field is not set here.
        Point3f mousePressedWorld = calculateMousePositionWorld(e.getPoint());
        mousePressed(e, mousePressedWorld);
    }
}
