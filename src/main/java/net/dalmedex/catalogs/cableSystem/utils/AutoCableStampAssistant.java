/*
 * Places a cable from a shared auto-cable template while the user stamps an entity in the 2D view,
 * snapping one cable end to the stamp and the other to the existing drawing. getStampAssistant
 * picks the mode from which snap keys have free targets: one end on the drawing and the other on
 * the stamp, or a WaitOnceStampAssistant when only the drawing has both keys. setStampableSolution
 * merges a centered clone of the template with the user's stamp. preSnap records positions,
 * postSnap snaps both ends to the best-scoring target pair, and undoLastSnap restores the recorded
 * positions. handleStampableAdd reparents the drawing-side end and adds the result; the static
 * template must be set first, and undo recording is paused around internal moves and then put back
 * to its prior state.
 */
package net.dalmedex.catalogs.cableSystem.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.StampAssistant;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetPoint;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimplePointToPointSnapRule;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.dalmedex.catalogs.cableSystem.Cable;
import net.dalmedex.catalogs.cableSystem.CableConnection;

public class AutoCableStampAssistant extends StampAssistant
{
	/**
	 * Template solution shared by all instances; each connection lookup and the constructor read
	 * it, so it must be non-null before an assistant is built.
	 */
	private static Solution autoCableSolution;
	private Solution mainSolution;
	/**
	 * Exactly one of c1Targets and c2Targets is set by getStampAssistant: the set one holds the
	 * stamp's free targets for that end, and the null one marks the end that connects to the main
	 * drawing, whose targets are fetched again on each use.
	 */
	private Collection<SimpleSnapTargetPoint> c1Targets;
	private Collection<SimpleSnapTargetPoint> c2Targets;
	private String c1Key;
	private String c2Key;
	/**
	 * Cable end heights read from the template; if several cables have a path, the last one
	 * iterated wins, and both stay 0 when none does.
	 */
	private Float p1Height = 0f;
	private Float p2Height = 0f;

	private SimplePointToPointSnapRule c1SnappableRule;
	private SimplePointToPointSnapRule c2SnappableRule;
	private SimplePointToPointSnapRule c1StampableRule;
	private SimplePointToPointSnapRule c2StampableRule;

	private AutoCableStampAssistant(Solution originalSolution, Solution mainSolution, Render2D render2D, String c1Key, String c2Key, Collection<SimpleSnapTargetPoint> c1Targets, Collection<SimpleSnapTargetPoint> c2Targets)
	{
		super(originalSolution, render2D);
		this.mainSolution = mainSolution;
		this.c1Targets = c1Targets;
		this.c2Targets = c2Targets;
		this.c1Key = c1Key;
		this.c2Key = c2Key;

		// Reads the z of the first and last world-path points so that target scoring can favour
		// targets at the cable's own end heights.
		for (Iterator iterator = autoCableSolution.getChildrenByClass(Cable.class, true, true).iterator(); iterator.hasNext();)
		{
			Cable cable = (Cable) iterator.next();
			List worldPath = cable.getWorldPath();
			if (worldPath != null && worldPath.size() > 0)
			{
				p1Height = ((Point3f) worldPath.get(0)).z;
				p2Height = ((Point3f) worldPath.get(worldPath.size() - 1)).z;
			}
		}
	}

	/**
	 * Sets the static AutoCableSolution
	 */
	public static void setAutoCableSolution(Solution solution)
	{
		autoCableSolution = solution;
	}

	public static Solution getAutoCableSolution()
	{
		return autoCableSolution;
	}

	/**
	 * Creates a StampAssistant for a CableConnection drop
	 */
	public static StampAssistant getStampAssistant(Solution originalSolution, Solution stampableSolution, Render2D render2D)
	{
		// No assistant is made when the template is missing or auto-cabling is switched off, so
		// stamping proceeds without cable help.
		if (autoCableSolution == null || !IceBoxMainPanel.autoCableState) return null;

		// C1 is the first template connection that owns a Cable and C2 is the first one that owns
		// none.
		CableConnection c1Cable = getC1(autoCableSolution);
		CableConnection c2Cable = getC2(autoCableSolution);

		SimplePointToPointSnapRule c1SnapRule = getSnapRule(c1Cable);
		SimplePointToPointSnapRule c2SnapRule = getSnapRule(c2Cable);

		// Both connections must expose exactly one point snap rule, otherwise getSnapRule returns
		// null and no assistant is made.
		if (c1SnapRule != null && c2SnapRule != null)
		{
			Map<String, Collection<SimpleSnapTargetPoint>> originalTargets = getTargets(originalSolution);
			Map<String, Collection<SimpleSnapTargetPoint>> stampTargets = getTargets(stampableSolution);

			// C1 has free targets in the drawing and C2 in the stamp, so c1Targets stays null
			// (drawing side) and c2Targets gets the stamp's targets.
			if (originalTargets.get(c1SnapRule.getSnapKey()) != null && stampTargets.get(c2SnapRule.getSnapKey()) != null)
				return new AutoCableStampAssistant(originalSolution, stampableSolution, render2D, c1SnapRule.getSnapKey(), c2SnapRule.getSnapKey(), null, stampTargets.get(c2SnapRule.getSnapKey()));

			// Mirror case: C2 connects to the drawing and C1 to the stamp.
			if (originalTargets.get(c2SnapRule.getSnapKey()) != null && stampTargets.get(c1SnapRule.getSnapKey()) != null)
				return new AutoCableStampAssistant(originalSolution, stampableSolution, render2D, c1SnapRule.getSnapKey(), c2SnapRule.getSnapKey(), stampTargets.get(c1SnapRule.getSnapKey()), null);

			// The drawing offers both keys but the stamp offers neither, so the stamp is placed
			// first and the choice is retried afterwards.
			if (originalTargets.get(c1SnapRule.getSnapKey()) != null && originalTargets.get(c2SnapRule.getSnapKey()) != null
					&& stampTargets.get(c1SnapRule.getSnapKey()) == null && stampTargets.get(c2SnapRule.getSnapKey()) == null)
				return new WaitOnceStampAssistant(stampableSolution, render2D);
		}
		return null;
	}

	/**
	 * Returns the CableConnection that was cloned from originalEntity.  If there are no clones, it returns null.
	 */
	private static CableConnection getClonedConnection(CableConnection originalEntity, Solution clonedSolution)
	{
		// A clone is matched by the hash code of the entity it was cloned from, and the first
		// match is returned, so chained clones are found one hop at a time.
		Collection<CableConnection> entities = clonedSolution.getChildrenByClass(CableConnection.class, false, true);
		for (CableConnection entity : entities)
		{
			if (entity.getClonedFromEntityHashCode() == originalEntity.hashCode())
				return entity;
		}
		return null;
	}

	/**
	 * Gets the first CableConnection containing a Cable
	 */
	private static CableConnection getC1(Solution solution)
	{
		Collection<CableConnection> cableConnections = solution.getChildrenByClass(CableConnection.class, false, true);
		for (CableConnection cableConnection : cableConnections)
		{
			if (cableConnection.getChildrenByClass(Cable.class, false, true).size() != 0)
				return cableConnection;
		}
		return null;
	}

	/**
	 * Gets the first CableConnection NOT containing a Cable
	 */
	private static CableConnection getC2(Solution solution)
	{
		Collection<CableConnection> cableConnections = solution.getChildrenByClass(CableConnection.class, false, true);
		for (CableConnection cableConnection : cableConnections)
		{
			if (cableConnection.getChildrenByClass(Cable.class, false, true).size() == 0)
				return cableConnection;
		}
		return null;
	}

	/**
	 * Gets the snap rule from a CableConnection
	 */
	private static SimplePointToPointSnapRule getSnapRule(CableConnection cableConnection)
	{
		ArrayList<SimpleSnapper> simpleSnappers = new ArrayList<SimpleSnapper>();
		cableConnection.collectSimpleSnappables(simpleSnappers, false);
		// Anything other than one snapper holding one point snap is treated as having no rule.
		if (simpleSnappers.size() == 1)
		{
			Collection pointSnaps = simpleSnappers.get(0).getSnappablesCollection().getPointSnaps();
			if (pointSnaps.size() == 1)
				return (SimplePointToPointSnapRule) pointSnaps.iterator().next();
		}
		return null;
	}

	/**
	 * Collects every snap target in the solution, removes those already occupied by the solution's
	 * own snappables, and returns the remaining world-space points grouped by snap key.
	 */
	private static Map<String, Collection<SimpleSnapTargetPoint>> getTargets(Solution solution)
	{
		Collection<SimpleSnapTargetCollection> snapTargetCollections = new ArrayList<SimpleSnapTargetCollection>();
		SimpleSnapTargetCollection snapTargets = new SimpleSnapTargetCollection();
		solution.collectSimpleSnapTargets(snapTargets, new ArrayList<>());

		Collection<SimpleSnapper> simpleSnappers = new Vector<SimpleSnapper>();
		solution.collectSimpleSnappables(simpleSnappers, true);

		snapTargetCollections.add(snapTargets);
		for (SimpleSnapper snapper : simpleSnappers)
		{
			snapper.removeCurrentlyOccupiedTargets(snapTargetCollections);
		}
		return snapTargets.getWorldSpaceSnapPoints();
	}

	/**
	 * Does pre-snap operations.
	 */
	public void preSnap(Point3f worldPoint)
	{
		//  Record the positions of the snapped entities for restoring
		if (c1StampableRule == null || c2StampableRule == null || c1SnappableRule == null || c2SnappableRule == null)
		{
			// Rules are resolved lazily and once: template to stampable clone, then stampable
			// clone to its snappable clone, so the lookup follows two clone hops.
			Render2D render2D = getRender2D();
			CableConnection c1Cable = getClonedConnection(getC1(autoCableSolution), render2D.getStampableSolution());
			CableConnection c2Cable = getClonedConnection(getC2(autoCableSolution), render2D.getStampableSolution());
			c1StampableRule = getSnapRule(c1Cable);
			c2StampableRule = getSnapRule(c2Cable);

			CableConnection c1SnappableCable = getClonedConnection(c1Cable, render2D.getSnappableSolution());
			CableConnection c2SnappableCable = getClonedConnection(c2Cable, render2D.getSnappableSolution());
			c1SnappableRule = getSnapRule(c1SnappableCable);
			c2SnappableRule = getSnapRule(c2SnappableCable);
		}

		// Positions are recorded only when all four rules were found; undoLastSnap returns
		// entities to these recorded positions.
		if (c1StampableRule != null && c2StampableRule != null && c1SnappableRule != null && c2SnappableRule != null)
		{
			c1StampableRule.recordEntitiesPosition();
			c2StampableRule.recordEntitiesPosition();
			c1SnappableRule.recordEntitiesPosition();
			c2SnappableRule.recordEntitiesPosition();
		}
	}

	/**
	 * Once the preSnap has been executed and everything has snapped together, this gets called so that postSnap operations may be
	 * performed.
	 */
	public void postSnap(Point3f worldPoint)
	{
		if (c1StampableRule == null || c2StampableRule == null || c1SnappableRule == null || c2SnappableRule == null)
			return;

		// Snap moves are previews and must not enter undo history; the prior state is restored at
		// the end.
		boolean undoState = UndoManager.isUndoOn();
		UndoManager.setUndoOn(false);

		Render2D render2D = getRender2D();
		Pair<SimpleSnapTargetPoint, SimpleSnapTargetPoint> snapTargetPair;

		// Target points for the stampable solution are scored relative to the cursor.
		snapTargetPair = getSnapTargets(render2D.getStampableSolution(), worldPoint);

		if (snapTargetPair != null)
		{
			Point3f snapPoint1 = snapTargetPair.first.getWorldSpaceSnapPoint();
			Point3f snapPoint2 = snapTargetPair.second.getWorldSpaceSnapPoint();

			// Only the stamp-side end is made cursor-relative, because the stampable solution sits
			// at the origin; e.g. cursor (10,0,0) and stamp target (12,0,0) give (2,0,0). The
			// drawing-side end stays absolute.
			if (c1Targets != null)
			{
				// make the point relative to worldPoint
				snapPoint1 = new Point3f(snapPoint1);
				snapPoint1.sub(worldPoint);
			}
			if (c2Targets != null)
			{
				// make the point relative to worldPoint
				snapPoint2 = new Point3f(snapPoint2);
				snapPoint2.sub(worldPoint);
			}

			CableConnection stampableC1Connection = getClonedConnection(getC1(autoCableSolution), render2D.getStampableSolution());
			CableConnection stampableC2Connection = getClonedConnection(getC2(autoCableSolution), render2D.getStampableSolution());

			// Clear the pre-snap locations of the connections
			stampableC1Connection.setPreSnapLocation(null);
			// Pre-snap locations are cleared before the new snap so the connections take the fresh
			// positions.
			stampableC2Connection.setPreSnapLocation(null);

			// Each stampable end snaps to its target's rotation, rotation vector and the point
			// computed above.
			c1StampableRule.doSnap(snapTargetPair.first.getWorldSpaceSnapRotation(), snapTargetPair.first.getWorldSpaceSnapRotationVector(), snapPoint1, null);
			c2StampableRule.doSnap(snapTargetPair.second.getWorldSpaceSnapRotation(), snapTargetPair.second.getWorldSpaceSnapRotationVector(), snapPoint2, null);

		}

		// The snappable copy is scored in absolute world space, so no cursor point is passed.
		snapTargetPair = getSnapTargets(render2D.getSnappableSolution(), null);

		if (snapTargetPair != null)
		{
			c1SnappableRule.doSnap(snapTargetPair.first.getWorldSpaceSnapRotation(), snapTargetPair.first.getWorldSpaceSnapRotationVector(),
					snapTargetPair.first.getWorldSpaceSnapPoint(), null);
			c2SnappableRule.doSnap(snapTargetPair.second.getWorldSpaceSnapRotation(), snapTargetPair.second.getWorldSpaceSnapRotationVector(),
					snapTargetPair.second.getWorldSpaceSnapPoint(), null);
		}

		UndoManager.setUndoOn(undoState);
	}

	private Pair<SimpleSnapTargetPoint, SimpleSnapTargetPoint> getSnapTargets(Solution solution, Point3f worldPoint)
	{
		float distance;
		float lowestDistance = Float.MAX_VALUE;
		Pair<SimpleSnapTargetPoint, SimpleSnapTargetPoint> targetPair = null;
		// Local copies shadow the fields; the identity checks below tell whether a list is the
		// stored stamp list (cursor-relative) or was just fetched from the drawing.
		Collection<SimpleSnapTargetPoint> c1Targets = this.c1Targets;
		Collection<SimpleSnapTargetPoint> c2Targets = this.c2Targets;

		if (c1Targets == null)  // c1Targets is null when it has been connected to an object.  If it is null, re-get the targets
			c1Targets = getTargets(solution).get(c1Key);
		if (c2Targets == null)
			c2Targets = getTargets(solution).get(c2Key);
		if (c1Targets == null || c2Targets == null)
			return null;

		for (SimpleSnapTargetPoint snap1 : c1Targets)
		{
			for (SimpleSnapTargetPoint snap2 : c2Targets)
			{
				Point3f point1 = snap1.getWorldSpaceSnapPoint();
				Point3f point2 = snap2.getWorldSpaceSnapPoint();

				if (worldPoint != null)
				{
					if (c1Targets == this.c1Targets)
					{
						// make the point relative to worldPoint
						point1 = new Point3f(point1);
						point1.sub(worldPoint);
					}
					if (c2Targets == this.c2Targets)
					{
						// make the point relative to worldPoint
						point2 = new Point3f(point2);
						point2.sub(worldPoint);
					}
				}
				// Score is the planar distance plus how far each target's height is from the
				// cable's own end height; e.g. points (0,0,1) and (3,4,2) with heights 1 and 0
				// give 5 + 0 + 2 = 7.
				if (p1Height != null && p2Height != null)
				{
					Point3f point1_flat = new Point3f(point1.x, point1.y, 0);
					Point3f point2_flat = new Point3f(point2.x, point2.y, 0);
					distance = point1_flat.distance(point2_flat) + Math.abs(p1Height - point1.z) + Math.abs(p2Height - point2.z);
				} else
					distance = point1.distance(point2);

				// The first pair is always taken, and a later pair replaces it only when strictly
				// closer, so ties keep the earliest pair.
				if (targetPair == null || distance < lowestDistance)
				{
					lowestDistance = distance;
					targetPair = new Pair<SimpleSnapTargetPoint, SimpleSnapTargetPoint>(snap1, snap2);
				}
			}
		}
		// Null is returned when either list is missing or empty.
		return targetPair;
	}

	/**
	 * This is called to restore the entities to their preSnap locations.
	 */
	public void undoLastSnap()
	{
		if (c1StampableRule == null || c2StampableRule == null || c1SnappableRule == null || c2SnappableRule == null)
			return;

		boolean undoState = UndoManager.isUndoOn();
		UndoManager.setUndoOn(false);

		// Restores the positions captured in preSnap for all four rules.
		c1StampableRule.returnEntitiesPosition();
		c2StampableRule.returnEntitiesPosition();
		c1SnappableRule.returnEntitiesPosition();
		c2SnappableRule.returnEntitiesPosition();

		UndoManager.setUndoOn(undoState);
	}

	/**
	 * Render2D calls this when the stampableSolution is changed.  This builds a new stampable solution that contains
	 * both the stampable and autoCable solutions.
	 */
	public void setStampableSolution(Solution stampableSolution)
	{
		boolean undoState = UndoManager.isUndoOn();
		UndoManager.setUndoOn(false);
		Render2D render2D = getRender2D();

		//  Remove the stamp assistant while the new stampable solution is set.
		render2D.setStampAssistant(null);

		//  Clone the autoCableSolution and center it on the origin
		Solution masterSolution = (Solution) autoCableSolution.clone();

		// Offset is origin minus the template's centre, so a centre of (5,2,0) moves by (-5,-2,0)
		// and lands on the origin.
		Point3f offset = IEExpertUtilities.getGeometricSolutionCenter(masterSolution);
		Point3f newOrigin = new Point3f();
		offset = MathUtilities.getPoint3fSubtract(newOrigin, offset);
		IEExpertUtilities.moveSolution(masterSolution, offset);

		//  Clone the children of the stampable solution which contains the user's stamps
		for (EntityObject entityObject : stampableSolution.getChildrenVector())
		{
			// Each of the user's stamp entities is cloned into the centred template copy, and the
			// combined solution is then solved.
			masterSolution.addToTree((EntityObject) entityObject.clone());
		}
		masterSolution.solve();

		//  Set the solution as the stampable (don't clone it)
		render2D.setStampableSolutionNoClone(masterSolution);

		// The assistant is reattached only after the merged solution is in place, and a snap
		// preview is computed at once.
		render2D.setStampAssistant(this);
		render2D.calculateSnapPreview();

		UndoManager.setUndoOn(undoState);
	}

	public void handleCancelPath()
	{

	}

	public void handleStampableAdd()
	{
		boolean undoState = UndoManager.isUndoOn();
		UndoManager.setUndoOn(false);

		Render2D render2D = getRender2D();
		Point3f centerPoint = render2D.getMousePressedWorldPoint();
		Point3f point3f = new Point3f(centerPoint);
		if (render2D.getStampableSolution() != null && render2D.getStampableSolution().hasOnlyZMoveablesFirstLevel())
		{
			// When the stamp holds only Z-movable entities at its first level, the drop point
			// takes the current 3D line height as its z.
			point3f = new Point3f(centerPoint.x, centerPoint.y, render2D.getCurrent3DLineHeight());
		}
		//  Do reparenting

		CableConnection stampableC1Connection = getClonedConnection(getC1(autoCableSolution), render2D.getStampableSolution());
		CableConnection stampableC2Connection = getClonedConnection(getC2(autoCableSolution), render2D.getStampableSolution());
		// The stampable solution is cloned and solved, and its connections are found through the
		// clone hash chain; pre-snap locations are copied explicitly onto the solved clones.
		Solution newSolution = (Solution) render2D.getStampableSolution().clone();
		newSolution.solve();
		CableConnection solvedC1Connection = getClonedConnection(stampableC1Connection, newSolution);
		CableConnection solvedC2Connection = getClonedConnection(stampableC2Connection, newSolution);

		// Copy the pre-snap locations of the stampable connections onto the solved connections
		solvedC1Connection.setPreSnapLocation(stampableC1Connection.getPreSnapLocation());
		solvedC2Connection.setPreSnapLocation(stampableC2Connection.getPreSnapLocation());

		SimplePointToPointSnapRule solvedC1Rule = getSnapRule(solvedC1Connection);
		SimplePointToPointSnapRule solvedC2Rule = getSnapRule(solvedC2Connection);
		if (solvedC1Rule != null && solvedC2Rule != null)
		{
			// Targets are chosen against the new solution with the press point as the cursor,
			// matching the scoring used during snapping.
			Pair<SimpleSnapTargetPoint, SimpleSnapTargetPoint> targets = getSnapTargets(newSolution, centerPoint);
			if (targets != null)
			{
				// Only the drawing-side end (null target list) is reparented, and only when the
				// chosen target has both a creator and a type.
				if (c1Targets == null && targets.first.getCreator() != null && targets.first.getLWType() != null)
					solvedC1Rule.doReparent(targets.first.getCreator(), targets.first.getLWType());
				if (c2Targets == null && targets.second.getCreator() != null && targets.second.getLWType() != null)
					solvedC2Rule.doReparent(targets.second.getCreator(), targets.second.getLWType());
			}
		}

		// Undo is restored before the stamp is added, so that addition can be recorded.
		UndoManager.setUndoOn(undoState);

		render2D.addStampToSolution(newSolution, point3f);

		//  Now that it has been added, refresh the targets that are still in use from the main solution.
		if (c1Targets != null) c1Targets = getTargets(mainSolution).getOrDefault(c1Key, new ArrayList<SimpleSnapTargetPoint>());
		// Stamp-side targets are refreshed from the main drawing after the add, minus the ones now
		// occupied; a missing key yields an empty list, which keeps the field non-null so this end
		// keeps its mode.
		if (c2Targets != null) c2Targets = getTargets(mainSolution).getOrDefault(c2Key, new ArrayList<SimpleSnapTargetPoint>());

	}

	/**
	 * Placeholder assistant that does nothing while snapping and, after one stamp is added, tries
	 * to swap in an auto-cable assistant.
	 */
	static class WaitOnceStampAssistant extends StampAssistant
	{
		/**
		 * Solution handed to the follow-up auto-cable stamp assistant
		 */
		private Solution solution;

		WaitOnceStampAssistant(Solution stampableSolution, Render2D render2D)
		{
			super(stampableSolution, render2D);
			// Kept so the follow-up assistant can be built with this stamp as its stampable
			// solution.
			this.solution = stampableSolution;
		}

		public void postSnap(Point3f worldPoint) { }

		public void preSnap(Point3f worldPoint) { }

		public void undoLastSnap() { }

		public void handleCancelPath() { }

		/**
		 * Keeps the solution as the original solution and sets it as the stampable without cloning.
		 */
		public void setStampableSolution(Solution stampableSolution)
		{
			setOriginalSolution(stampableSolution);  // this allows the next stamp assistant to have the right original solution.
			// Uses the solution directly, without cloning, so it stays the same object held in the
			// field.
			getRender2D().setStampableSolutionNoClone(stampableSolution);
		}

		/**
		 * Adds the stamp, then creates an autoCable stamp assistant and replaces this assistant with it.
		 */
		public void handleStampableAdd()
		{
			Render2D render2D = getRender2D();
			// The stamp is added through the normal path first, and a cable assistant is then
			// tried against the original solution.
			render2D.handleStampableAdd();

			StampAssistant autoCableStamp = AutoCableStampAssistant.getStampAssistant(getOriginalSolution(), solution, render2D);
			if (autoCableStamp != null)
			{
				getRender2D().setStampAssistant(autoCableStamp);
				boolean undoState = UndoManager.isUndoOn();
				UndoManager.setUndoOn(false);
				// Installs the merged template-plus-stamp solution with undo paused; if no
				// assistant could be made, this placeholder stays in place.
				autoCableStamp.setStampableSolution(solution);
				UndoManager.setUndoOn(undoState);
			}
		}
	}
}
