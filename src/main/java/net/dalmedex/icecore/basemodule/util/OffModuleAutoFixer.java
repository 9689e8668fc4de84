/*
 * Corrects sub-iline length mismatches along one side of a spine iline by pulling back or moving
 * the intersections next to them. The constructor sorts the side's sub-ilines by base-point x and
 * links them into a chain that alternates SubILineWrapper and IntersectionWrapper. Each
 * SubILineWrapper holds its blank length and the increase its length generator reports. For each
 * wrapper that still needs a fix, autoFix asks both directions for a priority. It then passes the
 * accumulated distance through the neighbouring intersections, which either take it as an auto-fix
 * pull-back or move, with everything reachable from them, along the spine's local x axis.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.HashSet;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubIlineBase;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicSegmentLengthsGenerator;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.interfaces.AutoFixableIntersection;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;

public class OffModuleAutoFixer {
	/**
	 * Priority levels returned by the canAutoFix methods; autoFix compares them as numbers, so a
	 * higher value wins and NONE (0) means that direction cannot take the change.
	 */
	public static final int AUTO_FIXED_NONE = 0;
	public static final int AUTO_FIXED_PRIORITY_LOW = 1;
	public static final int AUTO_FIXED_PRIORITY_MID = 2;
	public static final int AUTO_FIXED_PRIORITY_HIGH = 3;

	/**
	 * Spine iline whose side is being fixed; it is also the frame whose local x axis every move is
	 * measured along.
	 */
	private ILineInterface spineILine;
	private ILineSide side;
	/**
	 * Sub-iline wrappers in base-point x order, each linked to shared IntersectionWrappers on both
	 * sides; stays null when the single-argument constructor is used.
	 */
	private Vector<SubILineWrapper> wrappers;

	public OffModuleAutoFixer(final ILineInterface SPINE_ILINE, final ILineSide SIDE, final Vector<? extends SubILineBaseInterface> SUBILINES) {
		this.spineILine = SPINE_ILINE;
		this.side = SIDE;
		this.wrappers = this.wrap(SUBILINES);
	}

	/**
	 * Sets only the spine; side and wrappers stay null, and moveOffModuleIntersection is the only
	 * public method that reads neither.
	 */
	public OffModuleAutoFixer(final ILineInterface SPINE_ILINE) {
		this.spineILine = SPINE_ILINE;
	}

	/**
	 * True as soon as one wrapper has no blank space and a needed increase beyond 0.03.
	 */
	public boolean needsAutoFix() {
		for (final SubILineWrapper WRAPPER : this.wrappers) {
			if (WRAPPER.needsAutoFix()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The base value is twice the count plus one; a worksurface or overhead on the side replaces
	 * it with count plus two, e.g. 3 counted intersections give 7 without either and 5 with one.
	 */
	public int getAutoFixPriority() {
		int priority = this.getNumberOfILines() * 2 + 1;
		if (this.spineILine.hasWorksurfaceAtSide(this.side)) {
			priority = this.getNumberOfILines() + 2;
		} else if (this.spineILine.hasOverheadAtSide(this.side)) {
			priority = this.getNumberOfILines() + 2;
		}

		return priority;
	}

	/**
	 * Counts interior intersections of the spine (start and end excluded) that implement
	 * AutoFixableIntersection and have at least one arm segment from another iline lying on the
	 * chosen side.
	 */
	private int getNumberOfILines() {
		int count = 0;
		final GeneralIntersectionInterface START = this.spineILine.getStartIntersection();
		final GeneralIntersectionInterface END = this.spineILine.getEndIntersection();
		for (final GeneralIntersectionInterface GII : this.spineILine.getIntersections()) {
			if (GII == START || GII == END || !(GII instanceof AutoFixableIntersection)) {
				continue;
			}

			for (final Segment SEGMENT : GII.getSegmentsFromArms()) {
				if (SEGMENT.getMyParentILine() != this.spineILine) {
					// Takes the segment's mid-point along its own x and expresses it in the
					// spine's space; the sign of y tells which side of the spine the segment sits
					// on, negative for A and positive for B.
					final Point3f POINT3F = MathUtilities.convertSpaces(new Point3f(SEGMENT.getXDimension() / 2.0f, 0.0f, 0.0f), (EntityObject) SEGMENT, (EntityObject) this.spineILine);
					if ((this.side == ILineSide.A && POINT3F.y < 0.0f) || (this.side == ILineSide.B && POINT3F.y > 0.0f)) {
						count += 1;
						// One match is enough to count the intersection once, however many of its
						// arms lie on that side.
						break;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Handles each wrapper in turn, in x order; a move fix clears neededIncrease on every wrapper
	 * it passes through, so later wrappers may no longer need a fix by the time they are reached.
	 */
	public void autoFix(final boolean AUTOFIX_FROM_END_INTERSECTION) {
		for (final SubILineWrapper WRAPPER : this.wrappers) {
			if (!WRAPPER.needsAutoFix()) {
				continue;
			}

			final boolean GO_RIGHT_FIRST;
			// Both directions are probed with a starting distance of zero; the wrapper's own
			// neededIncrease is added as the probe enters its neighbour.
			final int RIGHT = WRAPPER.canAutoFixRight(0.0f, AUTOFIX_FROM_END_INTERSECTION);
			final int LEFT = WRAPPER.canAutoFixLeft(0.0f, AUTOFIX_FROM_END_INTERSECTION);

			// Ties go right, so when both sides report the same priority, including NONE, the
			// right side is chosen.
			if (RIGHT >= LEFT) {
				GO_RIGHT_FIRST = true;
			} else {
				GO_RIGHT_FIRST = false;
			}

			if (GO_RIGHT_FIRST && RIGHT != AUTO_FIXED_NONE) {
				WRAPPER.autoFixRight(0.0f, AUTOFIX_FROM_END_INTERSECTION);
			} else if (!GO_RIGHT_FIRST && LEFT != AUTO_FIXED_NONE) {
				WRAPPER.autoFixLeft(0.0f, AUTOFIX_FROM_END_INTERSECTION);
			} else if (WRAPPER.needsAutoFix()) {
				WRAPPER.autoFixRight(0, AUTOFIX_FROM_END_INTERSECTION);
			}
		}
	}

	/**
	 * Sorts the sub-ilines by base-point x through SortedCollection, then chains them. Each
	 * wrapper reuses the previous wrapper's right IntersectionWrapper as its own left, so
	 * neighbouring sub-ilines share one intersection node, and the first wrapper's left node has
	 * no left neighbour.
	 */
	private Vector<SubILineWrapper> wrap(final Vector<? extends SubILineBaseInterface> SUBILINES) {
		final SortedCollection<Float, SubILineBaseInterface> SUBILINE_LIST = new SortedCollection<Float, SubILineBaseInterface>();
		for (final SubILineBaseInterface S : SUBILINES) {
			SUBILINE_LIST.add((S.getBasePoint3f().x), S);
		}

		final Vector<SubILineWrapper> WRAPPERS = new Vector<OffModuleAutoFixer.SubILineWrapper>();
		SubILineWrapper lastWrapper = null;
		for (final SubILineBaseInterface SILBI : SUBILINE_LIST) {
			final GeneralIntersectionInterface START_INTERSECTION = SILBI.getStartIntersection();
			final GeneralIntersectionInterface END_INTERSECTION = SILBI.getEndIntersection();

			final SubILineWrapper SILW = new SubILineWrapper();
			SILW.subILine = SILBI;
			SILW.blankSize = this.getBlankSize(SILBI);
			SILW.neededIncrease = this.getNeededIncrease(SILBI);
			SILW.left = lastWrapper != null ? lastWrapper.right : new IntersectionWrapper();
			// Overwrites the shared node's intersection with this sub-iline's start intersection,
			// replacing the previous sub-iline's end intersection that was stored there.
			SILW.left.intersection = START_INTERSECTION;
			SILW.left.right = SILW;
			SILW.right = new IntersectionWrapper();
			SILW.right.intersection = END_INTERSECTION;
			SILW.right.left = SILW;
			lastWrapper = SILW;
			WRAPPERS.add(SILW);
		}
		return WRAPPERS;
	}

	/**
	 * Total length of the blank segments; the wrappers treat more than 0.1 as room to take a
	 * change locally.
	 */
	private float getBlankSize(final SubILineBaseInterface SUBILINE) {
		float size = 0.0f;
		for (final SegmentBase SB : SUBILINE.getSegments()) {
			if (SB.isBlank()) {
				size += SB.getLength();
			}
		}
		return size;
	}

	/**
	 * Sums the desired lengths of non-blank hardcoded segments that still fit, runs the segment
	 * generator on what is left and returns the generator's reported difference. For example, on a
	 * length of 100 with fixed segments of 30, 50 and 40, the 40 is skipped (120 > 100) and the
	 * generator gets 20.
	 */
	private float getNeededIncrease(final SubILineBaseInterface SUBILINE) {
		float fixedLength = 0f; // The total length of all segments that are not blank and are fixed.
		for (final SegmentBase SB : SUBILINE.getSegments()) {
			// If the segment isn't blank, and the length is hardcoded (fixed)...
			if (!SB.isBlank() && SB.isLengthHardcoded()) {
				// Add this segment if it will fit in the subILine...
				if (fixedLength + SB.getDesiredSegmentLength() <= SUBILINE.getLength() || MathUtilities.isSameFloat(fixedLength + SB.getDesiredSegmentLength(), SUBILINE.getLength(), 0.001f)) {
					fixedLength += SB.getDesiredSegmentLength();
				}
			}
		}

		final float REMAINING_LENGTH = SUBILINE.getLength() - fixedLength; // The length left over.
		// Every sub-iline passed in must be a BasicSubIlineBase; any other implementation throws
		// ClassCastException here.
		final BasicSegmentLengthsGenerator SEG_GENERATOR = ((BasicSubIlineBase) SUBILINE).getSegmentLengthsGenerator(false);
		SEG_GENERATOR.getSegmentLengths(REMAINING_LENGTH);

		return SEG_GENERATOR.getDiffence();
	}

	/**
	 * Moves the intersection, and everything reachable from it through arms and ilines, by
	 * DISTANCE along the spine's local x axis. Putting the spine in the visited set first keeps
	 * the spine in place and stops the walk from passing through it. Putting GII in first stops
	 * the walk from coming back to the starting node.
	 */
	public void moveOffModuleIntersection(final float DISTANCE, final GeneralIntersectionInterface GII) {
		final IntersectionGraphNode FIRST_INTERESCTION = new IntersectionGraphNode(GII);
		final HashSet<EntityInterface> LIST_OF_ALREADY_MOVED = new HashSet<EntityInterface>();
		LIST_OF_ALREADY_MOVED.add(this.spineILine);
		LIST_OF_ALREADY_MOVED.add(GII);
		FIRST_INTERESCTION.buildGraph(LIST_OF_ALREADY_MOVED);
		FIRST_INTERESCTION.move(DISTANCE);
	}

	/**
	 * A sub-iline in the chain, with the intersections on each side, its blank length and its
	 * outstanding increase; the can methods only probe, while the autoFix methods apply the
	 * change.
	 */
	class SubILineWrapper {
		SubILineBaseInterface subILine;
		IntersectionWrapper left, right;
		float blankSize, neededIncrease;

		/**
		 * Returns LOW when this sub-iline can take the distance itself, either through blank space
		 * over 0.1 or because the accumulated distance already cancels its needed increase (within
		 * 0.03). Otherwise it adds its needed increase and asks the left intersection; e.g. an
		 * increase of 2 probed with 0 passes 2 on.
		 */
		int canAutoFixLeft(final float DISTANCE, final boolean AUTOFIX_FROM_END_INTERSECTION) {
			if (this.blankSize > 0.1f || MathUtilities.isSameFloat(-DISTANCE, this.neededIncrease, 0.03f)) {
				return AUTO_FIXED_PRIORITY_LOW;
			}

			if (this.left != null) {
				return this.left.canAutoFixLeft(DISTANCE + this.neededIncrease, AUTOFIX_FROM_END_INTERSECTION);
			}

			return AUTO_FIXED_NONE;
		}

		/**
		 * Adds the needed increase and returns the left intersection's maximum pull-back for that
		 * total, or 0 when there is no left node.
		 */
		public float getMaxAutoFixLeftDistance(final float DISTANCE) {
			if (this.left != null) {
				return this.left.getMaxAutoFixLeftDistance(DISTANCE + this.neededIncrease);
			}

			return 0.0f;
		}

		/**
		 * Passes the accumulated distance left only when there is no blank space to take it, then
		 * clears the needed increase in either case.
		 */
		void autoFixLeft(final float DISTANCE, final boolean AUTOFIX_FROM_END_INTERSECTION) {
			if (this.blankSize < 0.1f && this.left != null) {
				this.left.autoFixLeft(DISTANCE + this.neededIncrease, AUTOFIX_FROM_END_INTERSECTION);
			}
			this.neededIncrease = 0.0f;
		}

		/**
		 * Mirror of canAutoFixLeft, probing toward the right intersection.
		 */
		int canAutoFixRight(final float DISTANCE, final boolean AUTOFIX_FROM_END_INTERSECTION) {
			if (this.blankSize > 0.1f || MathUtilities.isSameFloat(-DISTANCE, this.neededIncrease, 0.03f)) {
				return AUTO_FIXED_PRIORITY_LOW;
			}

			if (this.right != null) {
				return this.right.canAutoFixRight(DISTANCE + this.neededIncrease, AUTOFIX_FROM_END_INTERSECTION);
			}

			return AUTO_FIXED_NONE;
		}

		/**
		 * Mirror of autoFixLeft, passing the distance to the right intersection.
		 */
		void autoFixRight(final float DISTANCE, final boolean AUTOFIX_FROM_END_INTERSECTION) {
			if (this.blankSize < 0.1f && this.right != null) {
				this.right.autoFixRight(DISTANCE + this.neededIncrease, AUTOFIX_FROM_END_INTERSECTION);
			}
			this.neededIncrease = 0.0f;
		}

		boolean needsAutoFix() {
			return this.blankSize < 0.1f && !MathUtilities.isSameFloat(this.neededIncrease, 0.0f, 0.03f);
		}

		@SuppressWarnings("unused")
		private int getAutoFixPriority(final boolean FIRST_LEFT_SECOND_RIGHT) {
			final int LEFT = this.canAutoFixLeft(0.0f, FIRST_LEFT_SECOND_RIGHT);
			final int RIGHT = this.canAutoFixLeft(0.0f, FIRST_LEFT_SECOND_RIGHT);
			return LEFT > RIGHT ? LEFT : RIGHT;
		}

		/**
		 * Sets the extra pull-back flag when the intersection on the right is auto-fixable and
		 * clears it otherwise, including when there is no right node.
		 */
		public void extendLeft() {
			if (this.right != null && this.right.intersection instanceof AutoFixableIntersection) {
				this.subILine.setNeedExtraPullBack(true);
			} else {
				this.subILine.setNeedExtraPullBack(false);
			}
		}

		/**
		 * Mirror of extendLeft, checking the intersection on the left.
		 */
		public void extendRight() {
			if (this.left != null && this.left.intersection instanceof AutoFixableIntersection) {
				this.subILine.setNeedExtraPullBack(true);
			} else {
				this.subILine.setNeedExtraPullBack(false);
			}
		}
	}

	/**
	 * An intersection between two chained sub-ilines; it either takes a distance as pull-back or
	 * moves and passes the same distance to the next sub-iline.
	 */
	class IntersectionWrapper {
		GeneralIntersectionInterface intersection;
		SubILineWrapper left, right;

		/**
		 * Requires canMoveBySide first. When the spine's wall is kept but worksurfaces break, it
		 * only forwards the probe to its left sub-iline and reports any positive answer as LOW.
		 * Otherwise it reports MID if it can take DISTANCE as an auto-fix, which outranks a LOW
		 * from the other direction.
		 */
		int canAutoFixLeft(final float DISTANCE, final boolean AUTOFIX_FROM_END_INTERSECTION) {
			// If the intersection can be moved without disconnecting anything, continue.
			if (this.intersection.canMoveBySide(OffModuleAutoFixer.this.side, OffModuleAutoFixer.this.spineILine, AUTOFIX_FROM_END_INTERSECTION)) {
				// If the wall on the spine iline should not be broken, check if the worksurface should be broken before checking the wall...
				if (OffModuleAutoFixer.this.spineILine != null && !this.intersection.wallShouldBreak(OffModuleAutoFixer.this.spineILine) && this.intersection.worksurfacesShouldBreak(OffModuleAutoFixer.this.side, OffModuleAutoFixer.this.spineILine)) {
					if (this.left != null) {
						final int VALUE = this.left.canAutoFixLeft(DISTANCE, AUTOFIX_FROM_END_INTERSECTION);
						if (VALUE > 0) { return AUTO_FIXED_PRIORITY_LOW; }
					}
				} else {
					// This wall should be broken. If it is auto fixable w/ this intersection then report it.
					if (this.intersection instanceof AutoFixableIntersection) {
						if (((AutoFixableIntersection) (this.intersection)).isAutoFixable(DISTANCE)) { return AUTO_FIXED_PRIORITY_MID; }
					}
				}
			}
			return AUTO_FIXED_NONE;
		}

		/**
		 * Takes the same branch as canAutoFixLeft but skips the canMoveBySide check: it forwards
		 * the distance left or returns the auto-fixable intersection's maximum pull-back, else 0.
		 */
		public float getMaxAutoFixLeftDistance(final float DISTANCE) {
			// If the wall on the spine iline should not be broken, check if the worksurface should be broken before checking the wall...
			if (OffModuleAutoFixer.this.spineILine != null && !this.intersection.wallShouldBreak(OffModuleAutoFixer.this.spineILine) && this.intersection.worksurfacesShouldBreak(OffModuleAutoFixer.this.side, OffModuleAutoFixer.this.spineILine)) {
				if (this.left != null) { return this.left.getMaxAutoFixLeftDistance(DISTANCE); }
			} else {
				// This wall should be broken. If it is auto fixable w/ this intersection then return its maximum pull back.
				if (this.intersection instanceof AutoFixableIntersection) { return ((AutoFixableIntersection) (this.intersection)).getMaxAutoFixPullBack(DISTANCE); }
			}
			return 0.0f;
		}

		/**
		 * Takes the distance as pull-back if the intersection is auto-fixable for it; otherwise,
		 * if it can move, it shifts by -DISTANCE and continues left with the same distance.
		 */
		void autoFixLeft(final float DISTANCE, final boolean AUTOFIX_FROM_END_INTERSECTION) {
			// If the intersection is auto fixable, then set the correct sub ilines to be auto fixed.
			// We pick the sub ilines by finding ones that have the same rotation.
			if (this.intersection instanceof AutoFixableIntersection && ((AutoFixableIntersection) (this.intersection)).isAutoFixable(DISTANCE)) {
				SubILineInterface sili = null;
				for (final IntersectionArmInterface ARM : this.intersection.getExtendedArmVector()) {
					// Matches the arm pointing the same way as the right sub-iline; with several
					// matches the last one wins.
					if ((new Rotation(ARM.getWorldRotation())).equals(new Rotation(this.right.subILine.getRotationWorldSpace()))) {
						sili = ARM.getBasicSubILine();
					}
				}

				if (sili != null) {
					// The matched sub-iline is shifted from its end intersection, for a fix toward
					// the left.
					this.autoFixIntersection(sili, DISTANCE, sili.getEndIntersection());
				}
				return;
			}

			// If the intersection can be moved without disconnecting anything, continue.
			if (this.intersection.canMoveBySide(OffModuleAutoFixer.this.side, OffModuleAutoFixer.this.spineILine, AUTOFIX_FROM_END_INTERSECTION)) {
				// Not autofixable so we should move it.
				this.moveIntersection(-DISTANCE);

				// The same distance goes on to the left sub-iline, which adds its own needed
				// increase before reaching the next intersection.
				if (this.left != null) {
					this.left.autoFixLeft(DISTANCE, AUTOFIX_FROM_END_INTERSECTION);
				}
			}
		}

		/**
		 * Mirror of canAutoFixLeft, forwarding to the right sub-iline.
		 */
		int canAutoFixRight(final float DISTANCE, final boolean AUTOFIX_FROM_END_INTERSECTION) {
			// If the intersection can be moved without disconnecting anything, continue.
			if (this.intersection.canMoveBySide(OffModuleAutoFixer.this.side, OffModuleAutoFixer.this.spineILine, AUTOFIX_FROM_END_INTERSECTION)) {
				// If the wall on the spine iline should not be broken, check if the worksurface should be broken before checking the wall...
				if (OffModuleAutoFixer.this.spineILine != null && !this.intersection.wallShouldBreak(OffModuleAutoFixer.this.spineILine) && this.intersection.worksurfacesShouldBreak(OffModuleAutoFixer.this.side, OffModuleAutoFixer.this.spineILine)) {
					if (this.right != null) {
						final int VALUE = this.right.canAutoFixRight(DISTANCE, AUTOFIX_FROM_END_INTERSECTION);
						if (VALUE > 0) { return AUTO_FIXED_PRIORITY_LOW; }
					}
				} else {
					// This wall should be broken. If it is auto fixable w/ this intersection then report it.
					if (this.intersection instanceof AutoFixableIntersection) {
						if (((AutoFixableIntersection) (this.intersection)).isAutoFixable(DISTANCE)) { return AUTO_FIXED_PRIORITY_MID; }
					}
				}
			}
			return AUTO_FIXED_NONE;
		}

		/**
		 * Mirror of autoFixLeft: takes the distance as pull-back, or moves the intersection by
		 * +DISTANCE and continues right.
		 */
		void autoFixRight(final float DISTANCE, final boolean AUTOFIX_FROM_END_INTERSECTION) {
			// If the intersection is auto fixable, then set the correct sub ilines to be auto fixed.
			// We pick the sub ilines by finding ones that have the same rotation.
			if (this.intersection instanceof AutoFixableIntersection && ((AutoFixableIntersection) (this.intersection)).isAutoFixable(DISTANCE)) {
				SubILineInterface sili = null;
				for (final IntersectionArmInterface ARM : this.intersection.getExtendedArmVector()) {
					// Looks for the arm pointing opposite the left sub-iline (its rotation plus
					// 180 degrees), that is, the one continuing beyond the intersection; the last
					// match wins.
					if ((new Rotation(ARM.getWorldRotation())).equals(new Rotation(this.left.subILine.getRotationWorldSpace() + (float) Math.toRadians(180)))) {
						sili = ARM.getBasicSubILine();
					}
				}

				if (sili != null) {
					// For a fix toward the right, the matched sub-iline is shifted from its start
					// intersection.
					this.autoFixIntersection(sili, DISTANCE, sili.getStartIntersection());
				}
				return;
			}

			// If the intersection can be moved without disconnecting anything, continue.
			if (this.intersection.canMoveBySide(OffModuleAutoFixer.this.side, OffModuleAutoFixer.this.spineILine, AUTOFIX_FROM_END_INTERSECTION)) {
				// Not autofixable so we should move it.
				this.moveIntersection(DISTANCE);

				if (this.right != null) {
					this.right.autoFixRight(DISTANCE, AUTOFIX_FROM_END_INTERSECTION);
				}
			}
		}

		/** Assumes that we want to pull the next intersection back, greater distance = more pull back */
		void autoFixIntersection(final SubILineBaseInterface SILBI, final float DISTANCE, final GeneralIntersectionInterface GII) {
			if (this.intersection instanceof AutoFixableIntersection && !MathUtilities.isSameFloat(0.0f, DISTANCE, 0.03f)) {
				((AutoFixableIntersection) (this.intersection)).setAutoFixPullBack(((AutoFixableIntersection) (this.intersection)).getAutoFixPullBack() + DISTANCE);

				this.intersection.setEntitiesModified();
				this.intersection.setModified(true);
				OffModuleAutoFixer.this.spineILine.setWorksurfaceSubILinesModified(true);
				OffModuleAutoFixer.this.spineILine.setPanelSubILinesModified(true);
				OffModuleAutoFixer.this.spineILine.setOverheadSubILinesModified(true);
				ILineNode.buildGraph(OffModuleAutoFixer.this.spineILine, GII).shiftSubILine(SILBI, DISTANCE);

				for (final IntersectionArmInterface IA : this.intersection.getExtendedArmVector()) {
					IA.getBasicSubILine().resetDifference();
				}
			}
		}

		/**
		 * Moves only when the spine's wall is kept but worksurfaces break; in every other case,
		 * and for distances within 0.03 of zero, nothing moves, though autoFixLeft and
		 * autoFixRight still continue along the chain.
		 */
		void moveIntersection(final float DISTANCE) {
			if (!MathUtilities.isSameFloat(0, DISTANCE, 0.03f)) { // Only bother if the intersection needs to be moved (DISTANCE must not be 0).
				// If the wall on the spine iline should not be broken, check if the worksurface should be broken before checking the wall...
				if (OffModuleAutoFixer.this.spineILine != null && !this.intersection.wallShouldBreak(OffModuleAutoFixer.this.spineILine) && this.intersection.worksurfacesShouldBreak(OffModuleAutoFixer.this.side, OffModuleAutoFixer.this.spineILine)) {
					OffModuleAutoFixer.this.moveOffModuleIntersection(DISTANCE, this.intersection);
				}
			}
		}
	}

	/**
	 * Iline node of the move graph; its children are the intersections first reached through it.
	 */
	class ILineGraphNode {
		ILineInterface iLine;
		Vector<IntersectionGraphNode> connectedIntersections = new Vector<IntersectionGraphNode>();

		ILineGraphNode(final ILineInterface ILINE_INTERFACE) {
			this.iLine = ILINE_INTERFACE;
		}

		/**
		 * The shared visited set lets each entity join the graph once, so the result is a tree and
		 * nothing is moved twice.
		 */
		void buildGraph(final HashSet<EntityInterface> LIST_OF_ALREADY_MOVED) {
			for (final GeneralIntersectionInterface GII : this.iLine.getIntersections()) {
				if (!LIST_OF_ALREADY_MOVED.contains(GII)) {
					LIST_OF_ALREADY_MOVED.add(GII);
					final IntersectionGraphNode NODE = new IntersectionGraphNode(GII);
					NODE.buildGraph(LIST_OF_ALREADY_MOVED);
					this.connectedIntersections.add(NODE);
				}
			}
		}

		/**
		 * Shifts both end points in the spine's local frame and converts them back, so the iline
		 * moves parallel to the spine whatever its own direction. For example, DISTANCE 5 moves
		 * each end 5 units along spine x, and then the child intersections follow.
		 */
		void move(final float DISTANCE) {
			Point3f point3f = OffModuleAutoFixer.this.spineILine.convertPointToLocal(this.iLine.getStartPoint3f());
			point3f.x += DISTANCE;
			point3f = OffModuleAutoFixer.this.spineILine.convertPointToWorldSpace(point3f);
			this.iLine.setStartPoint(point3f);

			point3f = OffModuleAutoFixer.this.spineILine.convertPointToLocal(this.iLine.getEndPoint3f());
			point3f.x += DISTANCE;
			point3f = OffModuleAutoFixer.this.spineILine.convertPointToWorldSpace(point3f);
			this.iLine.setEndPoint(point3f);
			this.iLine.setModified(true);

			for (final IntersectionGraphNode NODE : this.connectedIntersections) {
				NODE.move(DISTANCE);
			}
		}
	}

	/**
	 * Intersection node of the move graph; its children are the wall-set ilines of its arms that
	 * were not yet visited.
	 */
	class IntersectionGraphNode {
		GeneralIntersectionInterface intersection;
		Vector<ILineGraphNode> connectedILines = new Vector<ILineGraphNode>();

		IntersectionGraphNode(final GeneralIntersectionInterface GI_INTERFACE) {
			this.intersection = GI_INTERFACE;
		}

		void buildGraph(final HashSet<EntityInterface> LIST_OF_ALREADY_MOVED) {
			for (final IntersectionArmInterface IA : this.intersection.getExtendedArmVector()) {
				final ILineInterface II = IA.getWallSet();
				if (!LIST_OF_ALREADY_MOVED.contains(II)) {
					LIST_OF_ALREADY_MOVED.add(II);
					final ILineGraphNode NODE = new ILineGraphNode(II);
					NODE.buildGraph(LIST_OF_ALREADY_MOVED);
					this.connectedILines.add(NODE);
				}
			}
		}

		/**
		 * Moves the base point the same way ILineGraphNode.move moves end points, then moves the
		 * connected ilines.
		 */
		void move(final float DISTANCE) {
			Point3f point3f = OffModuleAutoFixer.this.spineILine.convertPointToLocal(this.intersection.getBasePoint3f());
			point3f.x += DISTANCE;
			point3f = OffModuleAutoFixer.this.spineILine.convertPointToWorldSpace(point3f);
			this.intersection.setBasePoint(point3f);
			this.intersection.setModified(true);

			for (final ILineGraphNode NODE : this.connectedILines) {
				NODE.move(DISTANCE);
			}
		}
	}
}
