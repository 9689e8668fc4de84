/*
 * Stamps a copy of a junction so that its junction points line up with lines already in the
 * drawing. setStampableSolution builds a table of target lines, keyed by snap key and line width,
 * from the snap points of lines held in snap sets. It also clones the stamped solution as a
 * movable preview. On each mouse move, calculate first tries to lock the preview onto two crossing
 * lines through trySnap, calculateSnap and orthoSnapLine, and otherwise tries an end snap.
 * calculateSnapResults then records which nearby line ends would be extended to meet junction
 * points. handleStampableAdd applies those extensions and schedules a command that adds a copy of
 * the preview, while paintComponent draws the guides and the preview.
 */
package com.dalmedex.icebox.icecore.junctions;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.dimensions.AlignmentUtilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.StampAssistant;
import net.lanmerex.icelib.events.Render2DEventListener;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.IceCommandThreadRegistry;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.main.snapping.NonILineSnappableILine;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetPoint;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.move.moveaids.snap.BasicSnapController;

public class DroppableJunctionStampAssistant extends StampAssistant implements Render2DEventListener
{
	/**
	 * Distance, in world units, that target lines and line ends are projected when testing whether
	 * a junction point lies on them; junction points beyond this stretch are not matched.
	 */
	private static final double	PROJECTED_LINE_LENGTH		= 24.0;
	/**
	 * Angle tolerance, 0.01 degrees in radians, used by trySnap below its first level, so a second
	 * line is accepted only when it already runs almost exactly in the junction point's direction
	 * after the first snap's turn.
	 */
	private static final double STRICT_ANGLE_SNAP_TOLERANCE	= Math.toRadians(0.01);
	
	/**
	 * Wider angle tolerance, 31 degrees, for the first snap level and for end snaps; a junction
	 * point within this angle of a target line is turned onto it.
	 */
	private static final double	ANGLE_SNAP_TOLERANCE		= Math.toRadians(31);
	
	/**
	 * Largest distance from a junction point to a projected target line that trySnap accepts.
	 */
	private static final double SNAP_TOLERANCE				  = 5.0;
	/**
	 * Largest distance from a junction point to a target's snap point that an end snap accepts.
	 */
	private static final double END_SNAP_TOLERANCE			  = 4.0;
	
	/**
	 * Public distance defaults; this class reads its actual adjustment limits from the aspect
	 * instead.
	 */
	public static final double	DEFAULT_ADJUSTMENT_TOLERANCE	= 5.0;
	public static final double	DEAFULT_INLINE_ADJUSTMENT_TOLERANCE	= 8.0;	
	
	/**
	 * Snap key, then iline width, then target lines; each target is a snap point plus a point one
	 * unit along its snap rotation. loadOrthoPoints fills it, and lookups compare widths within
	 * 0.001 rather than relying on exact Float keys.
	 */
	private Map<String, Map<Float, List<JunctionSnapTarget>>>	orthoLines	                = new HashMap<String, Map<Float, List<JunctionSnapTarget>>>();
	/**
	 * Original junction points grouped by snap key; filled alongside orthoLines.
	 */
	private Map<String, List<DroppableILineJunctionPoint>>	junctionPointsLocal	= new HashMap<String, List<DroppableILineJunctionPoint>>();
	/**
	 * The aspect's junction, whose points decide which snap keys are loaded and whose simple
	 * snapping is switched off while stamping.
	 */
	private DroppableILineJunction						  originalJunction;
	/**
	 * Junction inside the render's stampable solution, reset to base point (0,0); its world-space
	 * points are the unplaced shape that every trial placement transforms.
	 */
	private DroppableILineJunction						  stampableJunction;
	/**
	 * Junction inside clonedSolution; it is the one actually moved and rotated, drawn as the
	 * preview and copied when stamping.
	 */
	private DroppableILineJunction						  snappableJunction;
	private Ice2DRootNode								  previewNode;
	private Solution									  clonedSolution              = null;
	/**
	 * Rebuilt on every calculate; read by paintComponent and applied by handleStampableAdd.
	 */
	private List<JunctionSnapResult>					  snapResults	                = new ArrayList<JunctionSnapResult>();
	/**
	 * True when the last calculate placed the preview on a snap; it gates painting the preview and
	 * chooses the snapped path in handleStampableAdd.
	 */
	private boolean										  snapped	                    = false;
	/**
	 * Inline junctions stop after one line in trySnap, exclude only identical lines, and prefer
	 * targets whose ends are closer in calculateSnap.
	 */
	private boolean isInlineJunction = false;
	
	private DroppableJunctionStampAssistantAspect juntionStampAssistantAspect = null;
	
	/**
	 * Registers itself as a render listener so mouse moves reach calculate; the preview node made
	 * here is replaced by setStampableSolution.
	 */
	public DroppableJunctionStampAssistant(Solution parasol, Render2D render2D, DroppableJunctionStampAssistantAspect juntionStampAssistantAspect)
	{
		super(parasol, render2D);
		this.juntionStampAssistantAspect = juntionStampAssistantAspect;
		originalJunction = juntionStampAssistantAspect.getJunction();
		render2D.addEventListener(this);
		previewNode = new Ice2DRootNode("Junction Stamping Node", render2D);
		isInlineJunction = juntionStampAssistantAspect.isInlineJunction();
	}

	@Override
	public void handleCancel()
	{
		super.handleCancel();
		// Removes the listener and clears the stampable solution string so this assistant stops
		// receiving events after a cancel.
		Render2D render2D = getRender2D();
		if (render2D != null)
		{
			render2D.removeEventListener(this);
			render2D.setStampableSolutionString(null);			
		}
	}

	@Override
	public void setStampableSolution(Solution solution)
	{
		// Uses the original solution, not a clone, as the stampable one, rebuilds the target
		// tables and makes a fresh clone for the preview; this must run before mouse moves, since
		// calculate needs both junction fields.
		Render2D render2D = getRender2D();
		// ensure simple snapping doesnt occuer
		getJunction(getOriginalSolution()).setCanSimpleSnap(false);
		render2D.setTool(5);
		render2D.setStampableSolutionNoClone(getOriginalSolution(), true);
		orthoLines.clear();
		junctionPointsLocal.clear();
		// Targets are loaded only when snapping is on; otherwise orthoLines stays empty,
		// calculateSnap skips every junction point and no snap ever happens.
		if(IceBoxMainPanel.snapState)
			loadOrthoPoints(render2D);

		stampableJunction = getJunction(render2D.getStampableSolution());
		// Base point (0,0) makes the cursor position become the placement's origin in trySnap and
		// adjustSnap.
		stampableJunction.setBasePoint(new Point3f());
		stampableJunction.solve();

		// Clears the earlier preview and clone so repeated calls do not keep stale graphics or a
		// stale solution.
		if (previewNode != null)
		{
			previewNode.removeAll();
		}

		if (clonedSolution != null)
		{
			clonedSolution.clearSolution();
		}
		
		previewNode = new Ice2DRootNode("JunctionStamp Root Node", render2D);

		// A separate clone lets the preview move freely while the stampable junction keeps the
		// reference pose; copying the rotation starts both aligned.
		clonedSolution = (Solution) render2D.getStampableSolution().clone();
		clonedSolution.solve();
		snappableJunction = getJunction(clonedSolution);
		snappableJunction.setBasePoint(new Point3f());	// point (0,0)
		snappableJunction.setRotation(stampableJunction.getRotation());
		snappableJunction.solve();

		// Draws the clone into previewNode, which paintComponent shows only while snapped.
		clonedSolution.draw2D(Integer.MAX_VALUE, previewNode);
	}

	/**
	 * Returns the first DroppableILineJunction child, or null when there is none; callers
	 * dereference the result directly, so each solution passed in must contain one.
	 */
	private DroppableILineJunction getJunction(Solution solution)
	{
		Iterator<DroppableILineJunction> it = NodeAspectUtilities.getFilteredChildren(solution, new EntityClassFilter(DroppableILineJunction.class)).iterator();
		if (it.hasNext())
		{
			return it.next();
		}
		return null;
	}

	private void loadOrthoPoints(Render2D r2D)
	{
		// Collects only ilines
		Map<NonILineSnappableILine, SimpleSnapTargetCollection> ilines = collectILines(r2D.getSolution());
		// For each original junction point, files it under its snap key and fills that key's width
		// map with targets matching either its own key or the opposite key from buildSnapKey.
		if (ilines.size() > 0)
		{
			List<DroppableILineJunctionPoint> junctionPoints =originalJunction.getJunctionPoints();
			if (junctionPoints != null)
			{
				for (DroppableILineJunctionPoint jp : junctionPoints)
				{
					String snapKey = jp.getSnapKey();
					List<DroppableILineJunctionPoint> djctnPointsLocal = junctionPointsLocal.get(snapKey);
					if(djctnPointsLocal == null)
					{
						djctnPointsLocal = new ArrayList<DroppableILineJunctionPoint>();
						junctionPointsLocal.put(snapKey, djctnPointsLocal);
					}
					djctnPointsLocal.add(jp);
					Map<Float, List<JunctionSnapTarget>> orthoPoints = orthoLines.get(snapKey);
					if (orthoPoints == null)
					{
						orthoPoints = new HashMap<Float, List<JunctionSnapTarget>>();
						orthoLines.put(snapKey, orthoPoints);
					}
					BigDecimal bd = new BigDecimal(jp.getILineWidth());
			        bd.setScale(2, RoundingMode.HALF_UP);
			        
					loadOrthoPointsFromSnapPoint(orthoPoints, ilines, snapKey, originalJunction.buildSnapKey(jp));
				}
			}
		}
	}

	private Map<NonILineSnappableILine, SimpleSnapTargetCollection> collectILines(Solution solution)
	{
		// Only lines that are children of GeneralSnapSet entities and are EntityObjects count;
		// each gets a fresh snap-target collection. HashMap keys mean lines are visited in no
		// fixed order.
		Map<NonILineSnappableILine, SimpleSnapTargetCollection> ilines = new HashMap<NonILineSnappableILine, SimpleSnapTargetCollection>();
		Iterator<?> snapSets = NodeAspectUtilities.getFilteredChildren(solution, new EntityClassFilter(GeneralSnapSet.class)).iterator();
		while (snapSets.hasNext())
		{
			GeneralSnapSet snapSet = (GeneralSnapSet) snapSets.next();
			Iterable<NonILineSnappableILine> snapILines = NodeAspectUtilities.getFilteredChildren(snapSet, new EntityClassFilter(NonILineSnappableILine.class));
			for (NonILineSnappableILine l : snapILines)
			{
				if (l instanceof EntityObject)
				{
					SimpleSnapTargetCollection snapTargets = new SimpleSnapTargetCollection();
					((EntityObject) l).collectSimpleSnapTargets(snapTargets, new ArrayList<>());
					ilines.put(l, snapTargets);
				}
			}
		}
		return ilines;
	}

	private void loadOrthoPointsFromSnapPoint(Map<Float, List<JunctionSnapTarget>> orthoPoints, Map<NonILineSnappableILine, SimpleSnapTargetCollection> ilines, String snapKey, String oppositeSnapKey)
	{
		// Targets for the junction point's own key and its opposite key go into the same width
		// map, so either kind of snap point can attract that junction point.
		for (NonILineSnappableILine l : ilines.keySet())
		{
			SimpleSnapTargetCollection snapTargets = ilines.get(l);
			if (snapTargets != null)
			{
				Map<String, Collection<SimpleSnapTargetPoint>> worldSpaceSnapPoints = snapTargets.getWorldSpaceSnapPoints();
				if (worldSpaceSnapPoints != null)
				{
					addSnapPointsForSnapKey(orthoPoints, snapKey, l, worldSpaceSnapPoints);
					addSnapPointsForSnapKey(orthoPoints, oppositeSnapKey, l, worldSpaceSnapPoints);
				}
			}
		}
	}

	private void addSnapPointsForSnapKey(Map<Float, List<JunctionSnapTarget>> orthoPoints, String snapKey, NonILineSnappableILine l, Map<String, Collection<SimpleSnapTargetPoint>> worldSpaceSnapPoints)
	{
		// Each snap point becomes a two-point target: the point itself and a point one unit away
		// along its snap rotation. It is filed under the line's width, so width lists can hold
		// targets from many lines and several targets from one line.
		Collection<SimpleSnapTargetPoint> stps = worldSpaceSnapPoints.get(snapKey);
		if (stps != null)
		{
			for (SimpleSnapTargetPoint point : stps)
			{
				float battenWidth = l.getILineWidth();
				Point3f p1 = point.getWorldSpaceSnapPoint();
				Point3f p2 = MathUtilities.calculateNextPoint(point.getWorldSpaceSnapRotation().floatValue(), 1.0f, p1);
				List<JunctionSnapTarget> ortho = orthoPoints.get(battenWidth);
				if (ortho == null)
				{
					ortho = new ArrayList<JunctionSnapTarget>();
					orthoPoints.put(battenWidth, ortho);
				}
				ortho.add(new JunctionSnapTarget(l, new Point3f[] { p1, p2 }));
			}
		}
	}

	//-------------------------------------------------------------------------
	// Basic Stamping Implementation

	@Override
	public void mouseClicked(Point3f cursorPosition, MouseEvent mouseEvent)
	{
		//do nothing here...
	}

	@Override
	public void handleStampableAdd()
	{
		// When the general snap controller is snapping, it takes priority and the normal add path
		// is used with simple snapping re-enabled.
		Render2D render2D = getRender2D();
		final BasicSnapController snapController = render2D.getSnapController();
		if (snapController != null && snapController.hasSomethingCurrentlySnapping())
		{
			originalJunction.setCanSimpleSnap(true);
			render2D.handleStampableAdd();
		}
		else if (snapped)
		{
			// Line extensions are applied at once, before the stamping command is scheduled.
			for(JunctionSnapResult snapResult : snapResults)
			{
				snapResult.doAdjustment();
			}
			
			// The command runs later; cloning clonedSolution again gives each stamp its own copy
			// and leaves the preview intact for the next one, and simple snapping is re-enabled on
			// the copy only.
			Command command = new Command(render2D.getSolution(), true)
			{
				@Override
				protected boolean doAction() throws CommandException
				{
					Solution clone = (Solution) clonedSolution.clone();
					getJunction(clone).setCanSimpleSnap(true);
					Solution to = getSolution();
					to.addSolution(true, clone, new Point3f(), false, false, false, false);
					// Fires the new graph
					to.fireModelEvents();
					return true;
				}
			};
			
			command.scheduleExecute();			
		}
		else
		{
			// Allow simple snap again
			originalJunction.setCanSimpleSnap(true);
			// With no snap, the plain add path runs as if this assistant had no alignment logic.
			render2D.handleStampableAdd();			
		}
	}

	//-------------------------------------------------------------------------
	// Methods for paint behaviors

	@Override
	public void paintComponent(Point3f cursorPositionWorld, Graphics2D g2d, Transform3D xform)
	{
		// Each result either shows its extension (junction point to the far end of the line, which
		// is the line as it would be after extending) or, when it has no preview points, a blue
		// guide from the line end to the junction point; stroke and colour are restored
		// afterwards.
		Render2D render2D = getRender2D();
		if (render2D != null)
		{
			Stroke old = g2d.getStroke();
			Color oldColor = g2d.getColor();
			for (JunctionSnapResult snapResult : snapResults)
			{
				Point3d[] pts = snapResult.getPreviewPoints();
				if (pts != null)
				{
					// Draw large line
					g2d.setStroke(ILine.extendTrimStroke);
					g2d.setColor(ILine.extendTrimColor);
					Point3d p1 = new Point3d(pts[0]);
					Point3d p2 = new Point3d(pts[1]);
					xform.transform(p1);
					xform.transform(p2);
					g2d.drawLine((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y);
				}
				else
				{
					g2d.setColor(Color.BLUE);
					g2d.setStroke(AlignmentUtilities.AID_STROKE);
					Point3d p1 = new Point3d(snapResult.getConnectionPoint());
					Point3d p2 = new Point3d(snapResult.getJunctionPoint());
					xform.transform(p1);
					xform.transform(p2);
					g2d.drawLine((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y);
				}

			}
			g2d.setColor(oldColor);
			g2d.setStroke(old);

			if (snapped)
			{
				previewNode.paint(g2d, xform);
			}
		}

	}

	//-------------------------------------------------------------------------
	// Event-Catching Methods

	@Override
	public void mouseMoved(Point3f cursorPositionWorld, MouseEvent mouseEvent)
	{
		// Runs the whole snap search on every mouse move.
		calculate(cursorPositionWorld);
	}

	private void calculate(Point3f cursorPositionWorld)
	{
		// Results and snapped are reset first, so a move that finds nothing leaves no preview and
		// no guides.
		snapResults.clear();
		List<Point3d[]> existingLines = new ArrayList<Point3d[]>();
		snapped = false;
		if (stampableJunction != null)
		{
			// Keeps the preview's rotation in step with the stampable junction before the search.
			snappableJunction.setRotation(stampableJunction.getRotation());
			snappableJunction.calculate();
			
			// Searches at most two levels; snap[0] is the level reached. For example, when only
			// one line matches, it is 1 and the code falls back to an end snap; two crossing lines
			// give 2.
			Object[] snap = trySnap(cursorPositionWorld, null, 0, 2, 0, existingLines, SNAP_TOLERANCE);
			if (snap != null)
			{
				if (((Integer) snap[0]) > 1)
				{					
					// Inline junctions without free adjustment never use the two-line placement;
					// they go to an end snap, which then computes results with the inline
					// tolerance.
					if(juntionStampAssistantAspect.isFreeAdjustInlineJunction() || !isInlineJunction)
						adjustSnap(cursorPositionWorld, existingLines, snap);
					else
						tryEndSnap(cursorPositionWorld, existingLines, true);
				}
				else
				{
					tryEndSnap(cursorPositionWorld, existingLines, false);
				}
			}
			else
			{
				tryEndSnap(cursorPositionWorld, existingLines, false);
			}
		}
	}

	private void adjustSnap(Point3f cursorPositionWorld, List<Point3d[]> existingLines, Object[] snap)	
	{
		snapped = true;
		// snap[1] is the accumulated offset from the cursor and snap[2] the rotation taken at the
		// first level.
		Vector3f translate = (Vector3f) snap[1];
		double rotation = (Double) snap[2];

		Matrix4f mat = new Matrix4f();
		mat.setIdentity();
		Vector3f translateBy = new Vector3f(cursorPositionWorld);
		translateBy.add(translate);
		mat.setTranslation(translateBy);
		Point3f basePointWS = stampableJunction.getBasePointWorldSpace();
		// Rotation is about the base point, which the stampable junction keeps at (0,0), so
		// translating the base point alone places it.
		mat.transform(basePointWS);
		snappableJunction.setBasePoint(basePointWS);
		float rot = stampableJunction.getRotation() + (float) rotation;
		snappableJunction.setRotation(rot);
		snappableJunction.calculate();

		// Calculate the snap points

		calculateSnapResults(existingLines, snapResults, snappableJunction, juntionStampAssistantAspect.getAdjustmentTolerance());

	}

	/**
	 * Matches junction points only by distance to a target's snap point and by angle; snap results
	 * are computed only when called for an inline two-line case, so a plain end snap shows the
	 * preview without guides.
	 */
	private void tryEndSnap(Point3f cursorPositionWorld, List<Point3d[]> existingLines, boolean ignoreInlineCheck)
	{
		// Determine ending translation
		Matrix4d mat2 = new Matrix4d();
		mat2.setIdentity();
		mat2.setTranslation(new Vector3d(cursorPositionWorld));

		Object[] snap2 = calculateSnap(mat2, existingLines, END_SNAP_TOLERANCE, ANGLE_SNAP_TOLERANCE, true);
		if (snap2 != null)
		{
			adjustEndSnap(mat2, snap2);
			if(ignoreInlineCheck)
				calculateSnapResults(existingLines, snapResults, snappableJunction, juntionStampAssistantAspect.getInlineAdjustmentTolerance());
		}
	}

	private void adjustEndSnap(Matrix4d mat2, Object[] snap2)
	{
		// snap2[0] is the junction point after the turn, in world space, and snap2[2] the target
		// with its snap point first.
		Point3f snapPoint = ((Point3f) snap2[0]);
		double rotation = (Double) snap2[1];
		Point3d[] line = (Point3d[]) snap2[2];

		// Translate current base point, orient to origin, then
		// apply rotataion of target ortholine and translate
		// to target ortholine snap point
		Point3f basePointWS = new Point3f(stampableJunction.getBasePointWorldSpace());
		mat2.transform(basePointWS);
		// Shifting the base point by target point minus rotated junction point lands that junction
		// point exactly on the target; for example, rotated point (9,1) and target (10,0) shift
		// the base by (1,-1).
		Point3f snapPoint2 = new Point3f(line[0]);
		snapPoint2.sub(snapPoint);
		basePointWS.add(snapPoint2);
		snappableJunction.setBasePoint(basePointWS);
		snappableJunction.setRotation(stampableJunction.getRotation() + (float) rotation);
		snappableJunction.calculate();
		snapped = true;
	}

	/**
	 * Returns ws point and rotation delta
	 * 
	 * @param mat4
	 *            The Placement
	 * @param point
	 *            Snap point in world space
	 * @param rotation
	 *            The snap rotation in world space
	 * @param line
	 *            The target line
	 */
	private Object[] orthoSnapLine(Matrix4d mat4, Point3f[] line, double rotation, Point3f point, double tolerance)
	{
		// The line direction is compared with the junction point's direction. The second and third
		// tests cover angles near a full turn apart, either way round: 6.27 and 0.01 rad differ by
		// 6.26, but by about 0.02 once 2π is added to or taken from the line's angle.
		double tRotation = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(line[0], line[1]), true);
		if (Math.abs(rotation - tRotation) <= tolerance || Math.abs(rotation - (tRotation + 2 * Math.PI)) <= tolerance || Math.abs(rotation - (tRotation - 2 * Math.PI)) <= tolerance)
		{
			// Of the forward and reverse line directions, the code keeps whichever needs the
			// smaller turn; in the wrapped case the same ±2π is applied to both so they remain
			// comparable.
			double rotDel = 0;
			double tRotation2 = MathUtilities.calculateRotation(line[1], line[0]);
			tRotation2 = MathUtilities.normalizeRotation(tRotation2, true);

			if (Math.abs(rotation - tRotation) <= tolerance)
			{
				double rotDel0 = tRotation - rotation;
				double rotDel1 = tRotation2 - rotation;
				rotDel = (Math.abs(rotDel0) < Math.abs(rotDel1)) ? rotDel0 : rotDel1;
			}
			else
			{
				double wrap = (Math.abs(rotation - (tRotation + 2 * Math.PI)) <= tolerance) ? 2 * Math.PI : -2 * Math.PI;
				double rotDel0 = tRotation + wrap - rotation;
				double rotDel1 = tRotation2 + wrap - rotation;
				rotDel = (Math.abs(rotDel0) < Math.abs(rotDel1)) ? rotDel0 : rotDel1;
			}

			// Turns the point about the placement's origin by mapping it into placement-local
			// space, rotating by rotDel and mapping back, so the result is the world point after
			// the junction turns about the cursor.
			Matrix4d mat = (Matrix4d) mat4.clone();
			mat.invert();
			Point3f localPoint = new Point3f(point);
			mat.transform(localPoint);

			Matrix4f tMat = new Matrix4f();
			tMat.setIdentity();
			tMat.rotZ((float) rotDel);
			tMat.transform(localPoint);
			mat4.transform(localPoint);
			
			return new Object[] { localPoint, rotDel };
		}
		return null;
	}

	/**
	 * For each junction point of the placed preview, scans target lines of the same width and
	 * finds the nearest line end that the point lies in line with, within PROJECTED_LINE_LENGTH
	 * outward or inward; usedLines stops one line from serving two junction points.
	 */
	private void calculateSnapResults(List<Point3d[]> existingLines, List<JunctionSnapResult> snapResults, DroppableILineJunction snappableJunction, double aTolerance)
	{
		List<NonILineSnappableILine> usedLines = new ArrayList<NonILineSnappableILine>();
		for (DroppableILineJunctionPoint jp : snappableJunction.getJunctionPoints())
		{
			Point3f pt = new Point3f(jp.getLocation());
			pt = snappableJunction.convertPointToWorldSpace(pt);
			float iLineWidth = jp.getILineWidth();
			Map<Float, List<JunctionSnapTarget>> orthoPoints = orthoLines.get(jp.getSnapKey());
			// Junction points whose snap key has no targets are skipped.
			if(orthoPoints == null)continue;
			Set<Float> rings = orthoPoints.keySet();
			for (Float ring : rings)
			{
				if (!MathUtilities.isSameFloat(iLineWidth, ring, 0.001f))
				{
					continue;
				}

				Float minDist = Float.MAX_VALUE;
				Point3f p2 = null;
				Point3f opLine = null;
				NonILineSnappableILine ent = null;
				boolean isStartPOint = true;

				List<JunctionSnapTarget> jspts = orthoPoints.get(ring);
				for (JunctionSnapTarget jt : jspts)
				{
					NonILineSnappableILine elem = jt.getEntity();
					
					// Only SnappableILine entities can be extended; the stored target line is not
					// used here, only the entity's own end points.
					if (usedLines.contains(elem) || !(elem instanceof SnappableILine)) continue;
					
					SnappableILine sl = (SnappableILine) elem;
					Point3f sP = sl.getStartPoint3f();	//yes, use world space
					Point3f eP = sl.getEndPoint3f();
					Point3f orthoSP = new Point3f(sP);

					Point3f orthoSPMinusEnd = new Point3f(orthoSP);
					orthoSPMinusEnd.sub(eP);
					// dir1 points from the end towards the start, so the first test looks beyond
					// the start point; negating it afterwards looks back along the line itself.
					Vector3f dir1 = new Vector3f(orthoSPMinusEnd);
					dir1.normalize();

					Point3f orthoEP = new Point3f(eP);
					Point3f orthoEPDiff = new Point3f(orthoEP);

					orthoEPDiff.sub(orthoSP);
					// dir2 points from the start towards the end, so the first test looks beyond
					// the end point and the negated one back along the line.
					Vector3f dir2 = new Vector3f(orthoEPDiff);
					dir2.normalize();

					Point3f orthoSPExt = MathUtilities.getPointAlongVector((float) PROJECTED_LINE_LENGTH, sP, new Vector3f(dir1));
					Float bool1 = isOnLineAndClosest(sP, orthoSPExt, pt);
					if (bool1 != null && bool1 < minDist)
					{
						minDist = bool1;
						p2 = sP;
						ent = elem;
						isStartPOint = true;
						opLine = eP;
					}
					else
					{
						dir1.negate();
						bool1 = isOnLineAndClosest(sP, MathUtilities.getPointAlongVector((float) PROJECTED_LINE_LENGTH, sP, new Vector3f(dir1)), pt);
						if (bool1 != null && bool1 < minDist)
						{
							minDist = bool1;
							p2 = sP;
							ent = elem;
							isStartPOint = true;
							opLine = eP;
						}
					}

					Float bool2 = isOnLineAndClosest(eP, MathUtilities.getPointAlongVector((float) PROJECTED_LINE_LENGTH, eP, new Vector3f(dir2)), pt);
					if (bool2 != null && bool2 < minDist)
					{
						minDist = bool2;
						p2 = eP;
						ent = elem;
						isStartPOint = false;
						opLine = sP;
					}
					else
					{
						dir2.negate();
						bool2 = isOnLineAndClosest(eP, MathUtilities.getPointAlongVector((float) PROJECTED_LINE_LENGTH, eP, new Vector3f(dir2)), pt);
						if (bool2 != null && bool2 < minDist)
						{
							minDist = bool2;
							p2 = eP;
							ent = elem;
							isStartPOint = false;
							opLine = sP;
						}
					}
				}
				if (p2 != null)
				{
					// Example with tolerance 5: a point 3 units past an end gets an extension, one
					// exactly on the end gets none, and one 7 units away gets only a guide line.
					usedLines.add(ent);
					JunctionSnapResult jsr = new JunctionSnapResult(ent, pt, p2, opLine, isStartPOint, aTolerance);
					snapResults.add(jsr);
					jsr.calculateAdjustment(minDist);
				}
			}
		}
	}

	/**
	 * Returns the distance from p1 to pt when pt lies on the segment p1 to p2 within 0.001,
	 * otherwise null.
	 */
	private Float isOnLineAndClosest(Point3f p1, Point3f p2, Point3f pt)
	{
		if (MathUtilities.isPointOnLine(p1, p2, pt, true, 0.001f))
		{
			return p1.distance(pt);
		}
		return null;
	}

	private Object[] trySnap(Point3f cursorPositionWorld, Vector3f translate, double rotation, int continueToDepth, int currentDepth, List<Point3d[]> existingLines, double snapTolerance)
	{
		// Recursive search returning [Integer level, Vector3f total offset, Double rotation], or
		// null when the first level finds nothing. The offset accumulates across levels, while the
		// rotation is fixed at level 0.
		Vector3f returnTranslate = null;
		double returnRotation = 0;
		if (translate != null)
		{
			returnTranslate = new Vector3f(translate);
			returnRotation = rotation;
		}
		else
		{
			translate = new Vector3f();
		}

		// The trial placement rotates about the origin and then translates to the cursor plus the
		// offset found so far.
		if (currentDepth < continueToDepth)
		{
			Matrix4d mat4_rotation = new Matrix4d();
			mat4_rotation.setIdentity();
			mat4_rotation.rotZ(rotation);

			Matrix4d mat4_translate = new Matrix4d();
			mat4_translate.setIdentity();
			Vector3d translateBy = new Vector3d(cursorPositionWorld);
			translateBy.add(new Vector3d(translate));
			
			mat4_translate.setTranslation(translateBy);
			
			Matrix4d mat = new Matrix4d();
			mat.setIdentity();
			mat.mul(mat4_translate);
			mat.mul(mat4_rotation);

			// Only the first level may turn the junction; later levels use the strict tolerance,
			// so a second line cannot change the rotation already chosen.
			Object[] snap = calculateSnap(mat, existingLines, snapTolerance, currentDepth == 0 ? ANGLE_SNAP_TOLERANCE : STRICT_ANGLE_SNAP_TOLERANCE, false);
			if (snap != null)
			{
				Point3f snapPointWS = (Point3f) snap[0];
				if (currentDepth == 0)
				{
					rotation = (Double) snap[1];
				}
				Point3d[] line = (Point3d[]) snap[2];
				Point3d rot = new Point3d(snapPointWS);
				Point3d ll0 = line[0];
				Point3d ll1 = line[1];
				// delta moves the snapped junction point onto the target line itself,
				// perpendicular to it.
				Point3d closestPoint = MathUtilities.getClosestPointOnLineToPoint(rot, ll0, ll1);
				Vector3f delta = new Vector3f(closestPoint);
				delta.sub(snapPointWS);

				if (currentDepth > 0)
				{
					// Inline junctions stop as soon as a second line matches and keep only the
					// first offset, so they do not shift sideways.
					if(isInlineJunction)
					{
						return new Object[]{currentDepth + 1, returnTranslate, returnRotation};
					}
						
					
					Vector3f v1 = new Vector3f(translate);
					Vector3f v2 = new Vector3f(delta);
					v1.normalize();
					v2.normalize();
					Vector3f cross = new Vector3f();
					// A zero cross product means the new correction runs along the previous
					// offset, for example from a parallel line; that line is recorded and the same
					// level is searched again, where the same-line checks exclude it.
					cross.cross(v1, v2);
					
					if (!MathUtilities.isSamePoint(new Point3f(cross), new Point3f(), 0.001f))
					{
						translate.add(new Vector3f(delta));
						
						existingLines.add(line);
						
						return trySnap(cursorPositionWorld, translate, rotation, continueToDepth, currentDepth + 1, existingLines, snapTolerance);
					}
					else
					{
						existingLines.add(line);
						return trySnap(cursorPositionWorld, translate, rotation, continueToDepth, currentDepth, existingLines, snapTolerance);
					}
				}
				else
				{
					translate.add(new Vector3f(delta));
					
					existingLines.add(line);
					
					return trySnap(cursorPositionWorld, translate, rotation, continueToDepth, currentDepth + 1, existingLines, snapTolerance);
				}
			}
		}
		// returnTranslate is null only in the top-level call, so null here means no line matched
		// at the first level.
		if (returnTranslate != null)
		{
			return new Object[] { currentDepth, returnTranslate, returnRotation };
		}
		return null;
	}

	/**
	 * Finds the closest snap line matching the junction points of the stamped junction.
	 * 
	 * return [snap point, Double rotation delta, closest line]
	 */
	private Object[] calculateSnap(Matrix4d mat4_offset, List<Point3d[]> existingLines, double snapTolerance, double tolerance, boolean endSnapOnly)
	{
		// Returns [Point3f turned junction point, Double rotation delta, copy of the target's two
		// original points], keeping the closest qualifying target over all junction points.
		Point3f retPoint = null;
		double retRotation = 0;
		Point3d[] retLine = null;

		double tDist = Double.MAX_VALUE;
		double shortestInlineDistance = Double.MAX_VALUE;

		Point3f jpPt;
		Set<Float> rings;
		Point3f nextPoint;
		double rotation;
		Point3f worldSpaceOffset;
		Matrix4d mat42;
		Map<Float, List<JunctionSnapTarget>> orthoPoints;
		for (DroppableILineJunctionPoint jp : stampableJunction.getJunctionPoints())
		{
			jpPt = new Point3f(jp.getLocation());
			float iLineWidth = jp.getILineWidth();
			// A second point one unit along the junction point's direction gives its angle after
			// both points pass through the trial placement.
			nextPoint = MathUtilities.calculateNextPoint((float) Math.toRadians(jp.getRotationDegrees()), 1.0f, jpPt);

			worldSpaceOffset = stampableJunction.convertPointToWorldSpace(new Point3f());
			jpPt = stampableJunction.convertPointToWorldSpace(jpPt);
			nextPoint = stampableJunction.convertPointToWorldSpace(nextPoint);
			mat42 = new Matrix4d(mat4_offset);
			mat42.transform(jpPt);
			mat42.transform(nextPoint);
			mat42.transform(worldSpaceOffset);
			rotation = MathUtilities.calculateRotation(jpPt, nextPoint);
			rotation = MathUtilities.normalizeRotation(rotation, true);

			orthoPoints = orthoLines.get(jp.getSnapKey());
			if(orthoPoints == null)continue;
			rings = orthoPoints.keySet();
			for (Float l : rings)
			{ //test all width orthos
				if (!MathUtilities.isSameFloat(iLineWidth, l, 0.001f))
				{
					continue;
				}
				List<JunctionSnapTarget> poss = orthoPoints.get(l);
				for (JunctionSnapTarget snapTarget : poss)
				{
					Point3f[] line = snapTarget.getLine(); 
					
					if (endSnapOnly)
					{
						// End snaps measure only to the target's snap point and must beat both the
						// tolerance and the best distance so far before the angle is tested.
						double dist = line[0].distance(jpPt);
						if (dist < snapTolerance && dist < tDist)
						{
							Object[] snap = orthoSnapLine(mat4_offset, line, rotation, jpPt, tolerance);
							if (snap != null)
							{
								tDist = dist;
								retPoint = (Point3f) snap[0];
								retRotation = (Double) snap[1];
								retLine = new Point3d[] { new Point3d(line[0]), new Point3d(line[1]) };								
							}
						}
					}
					else
					{
						// Lines already used are skipped: non-inline junctions skip any parallel
						// line lying along an existing one, inline junctions skip only the exact
						// same points. && binds before ||.
						if (!isInlineJunction && isSameLine(existingLines, line) || isInlineJunction && isExactySameLine(existingLines, line))
						{
							continue;
						}
						
						// Get extended orth line
						Point3f sp = line[0];
						Point3f bp = new Point3f(line[1]);
						bp.sub(sp);
						Vector3d vd = new Vector3d(bp);
						vd.normalize();
						Point3f ep = new Point3f(MathUtilities.getPointAlongVector(PROJECTED_LINE_LENGTH, new Point3d(sp), vd));
						
						float MTDtoLine = MathUtilities.getDistanceFromLine(sp, ep, jpPt, true);
						double MTDtoCurrLine = getDistanceToOriginalLine(jpPt, sp, ep);
						
		
						if (MTDtoLine <= snapTolerance && (MTDtoLine < tDist))
						{
							// Inline junctions must also come closer to the target's ends than the
							// best so far; shortestInlineDistance is updated for all junctions but
							// read only for inline ones.
							if((isInlineJunction && (MTDtoCurrLine < shortestInlineDistance)) || !isInlineJunction)
							{
								Object[] snap = orthoSnapLine(mat4_offset, new Point3f[] { sp, ep }, rotation,  jpPt, tolerance);						
								if (snap != null)
								{
									tDist = MTDtoLine;
									shortestInlineDistance = MTDtoCurrLine;
									retPoint = (Point3f) snap[0];
									retRotation = (Double) snap[1];					
									retLine = new Point3d[] { new Point3d(line[0]), new Point3d(line[1]) };
								}
							}
						}
					}
				}
			}
		}
		
		// retLine is set only together with a successful orthoSnapLine, so a null return means no
		// target passed both the distance and angle checks.
		if (retLine != null)
		{
			return new Object[] { retPoint, retRotation, retLine };
		}
		return null;
	}
	/**
	 * Flattens to z=0 and returns the distance to the nearer end of the projected segment.
	 */
	private double getDistanceToOriginalLine(Point3f currentWSPoint, Point3f sp, Point3f ep)
	{
		Point3d pt = new Point3d(currentWSPoint.x, currentWSPoint.y, 0);
		Point3d sp_1 = new Point3d(sp.x, sp.y, 0);
		Point3d ep_1 = new Point3d(ep.x, ep.y, 0);
		
		return Math.min(pt.distance(sp_1), pt.distance(ep_1));
	}

	/**
	 * True when the candidate is parallel, within 0.001, to an existing line and either end of
	 * that line lies within PROJECTED_LINE_LENGTH of the candidate's snap point in either
	 * direction; a parallel line offset sideways does not count.
	 */
	private boolean isSameLine(List<Point3d[]> existingLines, Point3f[] line)
	{
		for (Point3d[] ll : existingLines)
		{
			Point3d ll0 = new Point3d(line[0]);
			Point3d ll1 = new Point3d(line[1]);

			Point3d sp = ll[0];
			Point3d bp = ll[1];

			if (MathUtilities.isParallel(new Point3f(ll0), new Point3f(ll1), new Point3f(sp), new Point3f(bp), 0.001f))
			{
				Point3d ep = new Point3d(ll1);
				ep.sub(ll0);
				Vector3d vd = new Vector3d(ep);
				vd.normalize();
				Point3d ep2 = MathUtilities.getPointAlongVector(PROJECTED_LINE_LENGTH, ll0, vd);
				vd.negate();
				Point3d ep3 = MathUtilities.getPointAlongVector(PROJECTED_LINE_LENGTH, ll0, vd);
				if (MathUtilities.isPointOnLine(ll0, ep2, ll[0], true, 0.001)
						|| MathUtilities.isPointOnLine(ll0, ep2, ll[1], true, 0.001)
						|| MathUtilities.isPointOnLine(ll0, ep3, ll[0], true, 0.001)
						|| MathUtilities.isPointOnLine(ll0, ep3, ll[1], true, 0.001))
				{
						return true;
				}
			}

		}
		return false;
	}
	
	/**
	 * Both points must match in the same order within 0.001; the same line with its points
	 * reversed is not a match.
	 */
	private boolean isExactySameLine(List<Point3d[]> existingLines, Point3f[] line)
	{
		for (Point3d[] ll : existingLines)
		{
			Point3d ll0 = new Point3d(line[0]);
			Point3d ll1 = new Point3d(line[1]);

			Point3d sp = ll[0];
			Point3d bp = ll[1];
			
			if(MathUtilities.isSamePoint(ll0, sp, 0.001f) && MathUtilities.isSamePoint(ll1, bp, 0.001f)) return true;
		}
		return false;
	}
	
	@Override
	public void preSnap(Point3f cursorPositionWorld)
	{
		//do nothing
	}

	@Override
	public void postSnap(Point3f cursorPositionWorld)
	{
		//do nothing
	}
	
	@Override
	public void undoLastSnap()
	{
		//do nothing
	}
	
	@Override
	public void keyPressed(KeyEvent e)
	{
		//do nothing
	}

	@Override
	public void handleKeyPressedHeightChange(boolean up)
	{
		//do nothing
	}

	@Override
	public void handleCancelPath()
	{
		//do nothing
	}

	@Override
	public void actionCanceled()
	{
		//do nothing
	}

	@Override
	public void mouseReleased(Point3f cursorPositionWorld, MouseEvent mouseEvent)
	{
		//do nothing
	}

	@Override
	public void mousePressed(Point3f cursorPositionWorld, MouseEvent mouseEvent)
	{
		//do nothing
	}

	@Override
	public void boxSelectReleased(MouseEvent mouseEvent, Rectangle2D box)
	{
		//do nothing
	}

	@Override
	public void mouseDragged(MouseEvent mouseEvent)
	{
		//do nothing
	}

	@Override
	public void delete()
	{
		//do nothing
	}

	@Override
	public void confirmMove(Point3f cursorPositionWorld)
	{
		//do nothing
	}

	/**
	 * Pairs a line entity with the two-point direction line built from one of its snap points.
	 */
	protected class JunctionSnapTarget
	{
		private NonILineSnappableILine ilineEntity;
		private Point3f[]							line;

		public JunctionSnapTarget(NonILineSnappableILine ilineEntity, Point3f[] line)
		{
			this.ilineEntity = ilineEntity;
			this.line = line;
		}

		public Point3f[] getLine()
		{
			return line;
		}

		public NonILineSnappableILine getEntity()
		{
			return ilineEntity;
		}
	}

	/**
	 * One planned connection between a placed junction point and the nearest end of a line.
	 */
	protected class JunctionSnapResult
	{
		private NonILineSnappableILine	ilineEntity;
		/**
		 * World-space junction point the line end would move to.
		 */
		private Point3f						junctionPoint	= null;
		/**
		 * Line end nearest the junction point; the end that would move.
		 */
		private Point3f						connectionPoint	= null;
		/**
		 * Opposite line end, which stays fixed.
		 */
		private Point3f						otherPoint		= null;

		private boolean						isStartPoint	= true;
		private Point3d[]					previewPoints	= null;
		private double								 adjustmentTolerance;

		public JunctionSnapResult(NonILineSnappableILine ilineEntity, Point3f junctionPoint, Point3f connectionPoint, Point3f otherPoint, boolean isStartPoint, double aTolerance)
		{
			this.ilineEntity = ilineEntity;
			this.junctionPoint = junctionPoint;
			this.connectionPoint = connectionPoint;
			this.isStartPoint = isStartPoint;
			this.otherPoint = otherPoint;
			this.adjustmentTolerance = aTolerance;
		}

		public Point3f getConnectionPoint()
		{
			return connectionPoint;
		}

		public Point3f getOtherPoint()
		{
			return otherPoint;
		}

		public Point3f getJunctionPoint()
		{
			return junctionPoint;
		}

		public NonILineSnappableILine getEntity()
		{
			return ilineEntity;
		}

		public boolean isStartPoint()
		{
			return isStartPoint;
		}

		public void calculateAdjustment(double distance)
		{
			// Distances above 0.001 and up to the tolerance get preview points, so only they are
			// extended; a point already on the end, or farther out, only gets a guide.
			if (distance <= adjustmentTolerance && distance > 0.001)
			{
				previewPoints = new Point3d[] { new Point3d(junctionPoint), new Point3d(otherPoint) };
			}
		}

		public Point3d[] getPreviewPoints()
		{
			return previewPoints;
		}

		// Actually does the adjustment and creates an undo
		public void doAdjustment()
		{
			// Runs only for results with an extension and for lines that can move their ends.
			if (previewPoints != null && ilineEntity instanceof SnappableILine)
			{
				// Registers this thread and sets undo recording from isUndoEnabled for the edit,
				// then unregisters and restores the earlier undo state afterwards; both steps must
				// stay paired around the edit.
				IceCommandThreadRegistry.registerThread(Thread.currentThread());

				boolean prevUndoOn = UndoManager.isUndoOn();
				UndoManager.setUndoOn(UndoManager.isUndoEnabled());

				SnappableILine extendedILine = (SnappableILine) ilineEntity;
				// Moves whichever end was nearest onto the junction point, which extends or
				// shortens the line.
				if (isStartPoint)
				{
					extendedILine.setStartPoint(new Point3f(junctionPoint));
				}
				else
				{
					extendedILine.setEndPoint(new Point3f(junctionPoint));
				}

				IceCommandThreadRegistry.unregisterThread(Thread.currentThread());
				UndoManager.setUndoOn(prevUndoOn);

				// When the line has this aspect, it and its children are flagged as modified.
				IceModificationProvisoryAspect modifiedAspect = extendedILine.findAspect(IceModificationProvisoryAspect.class);
				if (modifiedAspect != null)
				{
					modifiedAspect.setModified(true);
					modifiedAspect.setChildrenModified(true);
				}
			}
		}
	}
}
