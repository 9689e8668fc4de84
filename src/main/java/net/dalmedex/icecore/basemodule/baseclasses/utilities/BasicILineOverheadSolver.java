package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import javax.vecmath.Point3f;

import lombok.SneakyThrows;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSharedWorksurfaceContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.ILineSolver;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineOverheadInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;

/**
 * Solves the overhead subILines on one side of an iLine, with one subILine spanning each pair of
 * consecutive breaking intersections.
 */
public class BasicILineOverheadSolver implements ILineSolver {

	private BucketGroup bucketGroup;
	private ILineInterface iLine;
	private ILineSide side;

	/**
	 * Holds subILines removed during validation; they are reused last-in first-out before any new
	 * subILine is cloned or created.
	 */
	private Stack<SubILineOverheadInterface> usedSubILines = new Stack<SubILineOverheadInterface>();
	/**
	 * Creates a new <code>BasicILineOverheadSolver</code>, providing the iLine and side.
	 * @param iLine the ILine.
	 * @param side the side.
	 */
	public BasicILineOverheadSolver(ILineInterface iLine, ILineSide side) {
		this.iLine = iLine;
		this.side = side;
		this.bucketGroup = new BucketGroup(iLine);
	}

	public Iterator<SubILineOverheadInterface> getSortedSubILines() {
		SortedCollection<Float, SubILineOverheadInterface> returnVector = new SortedCollection<Float, SubILineOverheadInterface>();
		Iterator<SubILineOverheadInterface> iter = getSubILines().iterator();
		while (iter.hasNext()) {
			SubILineOverheadInterface currentSubILine = iter.next();
			returnVector.add(currentSubILine.getBasePoint3f().x, currentSubILine);
		}

		return returnVector.iterator();
	}

	/**
	 * Validates subILines along the iLine. It will check that subILines exist only in places 
	 * where they should exist, and where they exist currently and have data that's still good, 
	 * they stay where they are.
	 */
	public void validateSubILines() {
		validateBasedOnIntersections();
	}

	/**
	 * Validates subILines along the iLine based on its breaking intersections. Existing subILines are
	 * reused between consecutive intersections, and subILines that are no longer used are deleted.
	 */
	@SneakyThrows
	private void validateBasedOnIntersections() {
		// Get the current set of subILines, make a copy.
		Vector<SubILineOverheadInterface> currentSubILines = getCurrentSubILines();

		Vector<GeneralIntersectionInterface> intersections = getBreakingIntersections();

		// With fewer than two breaking intersections there is no span to fill, so existing
		// subILines are left as they are, neither reassigned nor deleted.
		if (intersections.size() >= 2) {

			Iterator<GeneralIntersectionInterface> it = intersections.iterator();
			// n breaking intersections give n-1 spans; for example, 4 intersections fill 3
			// subILines.
			GeneralIntersectionInterface currentIntersection = it.next();

			while (it.hasNext()) {

				GeneralIntersectionInterface nextIntersection = it.next();
				
				SubILineOverheadInterface solutionSubILine = null;

				// If there are existing subILines, grab one and set it up.
				if (currentSubILines.size() > 0) {
					// Existing subILines are reused in their current order, and removing one from
					// the copy marks it as used. Whatever is left after the loop is deleted.
					solutionSubILine = currentSubILines.remove(0);
				} else {
					// Otherwise reuse a recycled one, or clone the iLine's overhead subILine.
					solutionSubILine = this.iLine.getOvhSubILine(this.side);
					if (solutionSubILine != null) {
						solutionSubILine = (SubILineOverheadInterface) solutionSubILine.clone();
						// The clone is emptied of children so it does not carry over the segments
						// of the subILine it was copied from.
						solutionSubILine.destroyChildren();
					}
					// A recycled subILine from the stack takes priority over the clone. With
					// neither available, a new one is created.
					solutionSubILine = popSubILineFromStack(solutionSubILine);
					// Only subILines from the stack, a clone or creation are added here; the
					// reused existing ones are already in the tree.
					if (solutionSubILine != null)
						iLine.addToTree((EntityObject) solutionSubILine);
					else
						System.err.println("Error: can't create new subILineOverhead : in BasicILineOverheadSolver::validateBasedOnIntersections");
				}

				if (solutionSubILine != null) {
					// Start, end and side are reset on every validation so reused subILines follow
					// intersections that have moved.
					solutionSubILine.setStartIntersection(currentIntersection);
					solutionSubILine.setEndIntersection(nextIntersection);
					solutionSubILine.setSide(side);
					
					// Flatten the subILine's end points to a height of zero.
					Point3f s0 = solutionSubILine.getStartPoint();
					Point3f s1 = solutionSubILine.getEndPoint();
					// Only z is changed; x and y keep the positions derived from the
					// intersections.
					solutionSubILine.setStartPoint(new Point3f(s0.x, s0.y, 0f));
					solutionSubILine.setEndPoint(new Point3f(s1.x, s1.y, 0f));
				} else {
					System.err.println("Problems validating WS subILines!");
				}
				// Each span's end intersection becomes the next span's start, so adjacent
				// subILines share an intersection.
				currentIntersection = nextIntersection;
			}

			// Wipe out all that haven't been used.
			Iterator<SubILineOverheadInterface> iter = currentSubILines.iterator();
			while (iter.hasNext()) {
				SubILineOverheadInterface removeSubILine = iter.next();
				// Cut children from the tree
				removeSubILine.cutChildrenFromTree();
				// Keep it for reuse before destroying it.
				pushSubILineToStack(removeSubILine);
				removeSubILine.destroy();
			}
		}
	}

	private SubILineOverheadInterface cloneAnotherSubILineCreateNewIfCant() throws CloneNotSupportedException {
		SubILineOverheadInterface newSubILine = null;
		Iterator<SubILineOverheadInterface> iter = getSubILines().iterator();

		// If there are subILines in the wall to clone, then do it.
		if (iter.hasNext()) {
			newSubILine = (SubILineOverheadInterface) iter.next().clone();
			newSubILine.destroyChildren();			
		} else {
			// Create a blank subILine.
			newSubILine = iLine.createNewSubOverheadILine();
		}
		return newSubILine;
	}

	/**
	 * Finds the intersection on the panel, represented by the distance to grab and test, and returns it.
	 */
	private GeneralIntersectionInterface findCorrespondingPanelIntersection(float distance) {
		Point3f testPoint = new Point3f(distance, 0f, 0f);
		testPoint = MathUtilities.convertSpaces(testPoint, (EntityObject) iLine, iLine.getSolution());

		return findPanelIntersection(testPoint);
	}

	/**
	 * Finds the intersection on a panel, represented by the point testPoint.
	 */
	private GeneralIntersectionInterface findPanelIntersection(Point3f testPoint) {
		Iterator<GeneralIntersectionInterface> it = iLine.getSortedIntersections().iterator();
		while (it.hasNext()) {
			GeneralIntersectionInterface currentIntersection = it.next();
			// An intersection matches only if its base point lies within 0.001 of the test point.
			if (MathUtilities.isSamePoint(currentIntersection.getBasePoint3f(), testPoint, 0.001f))
				return currentIntersection;
		}
		return null;
	}

	private Collection<Float> addStartAndEndOneWaysHACK(Collection<Float> intersToOneWayAt) {
		// Vector that ignores values within 0.03 of a value it already holds.
		Collection<Float> returnCollection = new Vector<Float>() {
			public synchronized boolean add(Float f) {
				if (contains(f)) {
					return false;
				} else {
					return super.add(f);
				}
			}

			public boolean contains(Object o) {
				Iterator<Float> dbIter = iterator();
				while (dbIter.hasNext()) {
					if (MathUtilities.isSameFloat(dbIter.next(), (Float) o, 0.03f)) {
						return true;
					}
				}
				return false;
			}
		};
		returnCollection.add(0f);
		for(Iterator<Float> iter = intersToOneWayAt.iterator(); iter.hasNext();) {
			Float value = iter.next();
			returnCollection.add(value);
		}
		returnCollection.add(iLine.getLength());

		return returnCollection;
	}

	/**
	 * Get the current subILines in a Vector, with each subILine referenced by a <code>SubILineOverheadInterface</code>.
	 */
	private Vector<SubILineOverheadInterface> getCurrentSubILines() {
		Vector<SubILineOverheadInterface> currentSubILines = new Vector<SubILineOverheadInterface>();
		Iterator<SubILineOverheadInterface> iter = getSubILines().iterator();
		while (iter.hasNext()) {
			currentSubILines.addElement(iter.next());
		}
		return currentSubILines;
	}

	/**
	 * Return a sorted Map of <code>WorksurfaceIntersections</code>, mapped by their distance along the iLine.
	 * The Map is created from a Collection of <code>WorksurfaceIntersections</code> retrieved previously, as an argument.
	 * @param wsiCollection the Collection of <code>WorksurfaceIntersections</code>
	 * @return the sorted Map of <code>WorksurfaceIntersections</code>, mapped by their distance along the iLine.
	 */
	private Map<Float, WorksurfaceIntersection> filterAndSortIntersections(Collection<WorksurfaceIntersection> wsiCollection) {
		// Sort the array by distance on the plan.
		TreeMap<Float, WorksurfaceIntersection> returnTree = new TreeMap<Float, WorksurfaceIntersection>();

		if (wsiCollection != null) {
			Iterator<WorksurfaceIntersection> iter = wsiCollection.iterator();
			while (iter.hasNext()) {
				WorksurfaceIntersection wsi = iter.next();

				Point3f dist = MathUtilities.convertSpaces(new Point3f(), (EntityObject) wsi, (EntityObject) iLine);

				returnTree.put(dist.x, wsi);
			}
		}
		return returnTree;
	}

	/**
	 * Retrieve the <code>WorksurfaceIntersection</code>s.
	 * @return the Collection of <code>WorksurfaceIntersection</code>s.
	 */
	private Collection<WorksurfaceIntersection> getWorksurfaceIntersections() {
		// Use the GeneralWorksurfaceContainer to get the WSIs for this wall.
		GeneralSharedWorksurfaceContainer gswc = getGeneralSharedWorksurfaceContainer();
		if (gswc != null) {
			return gswc.getWorksurfaceIntersectionsForILine(iLine);
		}
		return null;
	}

	/**
	 * Get the GeneralSharedWorksurfaceContainer for this ILine.
	 * @return the GeneralSharedWorksurfaceContainer.
	 */
	private GeneralSharedWorksurfaceContainer getGeneralSharedWorksurfaceContainer() {
		GeneralSnapSet snapSet = iLine.getGeneralSnapSet();
		if (snapSet != null)
			return snapSet.getGeneralWorksurfaceContainer();
		return null;
	}

	//**********************************************************
	//**********************************************************
	//******** ILineSolver Interface Methods *******************
	//**********************************************************
	//**********************************************************


	public BucketGroup getBucketGroup() {
		return bucketGroup;
	}

	/**
	 * Solves the subILines in order of their base point x coordinate.
	 */
	public void solveSubILines() {
		// SubILines are solved in ascending base point x, so earlier ones along the iLine are
		// solved first.
		Iterator<SubILineOverheadInterface> iter = getSortedSubILines();
		while (iter.hasNext()) {
			SubILineOverheadInterface currentILine = iter.next();
			currentILine.solve();
		}

	}

	/**
	 * Returns whether the solver is active for the side specified.
	 * @return whether the solver is active for the side specified.
	 */
	public boolean isActive() {
		// The attribute must equal exactly "true". A missing value, any other value, or a side
		// other than A or B gives false.
		if (side == ILineSide.A) {
			return "true".equals(iLine.getAttributeValueAsString("HasOverheadSolverA"));
		} else if (side == ILineSide.B) {
			return "true".equals(iLine.getAttributeValueAsString("HasOverheadSolverB"));
		}
		
		return false;
	}

	public void destroySubILines() {
		Iterator<SubILineOverheadInterface> iter = getSubILines().iterator();
		while (iter.hasNext()) {
			SubILineOverheadInterface currentSubILine = iter.next();
			currentSubILine.destroy();
		}
	}

	public boolean isOffsetCleaned() {

		return bucketGroup.isOffsetCleaned();
	}

	/**
	 * Set the starting offset.
	 * @param offset the new starting offset.
	 */
	public void setStartOffset(float offset) {
		bucketGroup.setStartOffset(offset);
	}

	/**
	 * Set the ending offset.
	 * @param offset the new ending offset.
	 */
	public void setEndOffset(float offset) {
		bucketGroup.setEndOffset(offset);
	}

	public void addToBuckets() {
		Iterator<SubILineOverheadInterface> iter = getSubILines().iterator();
		while (iter.hasNext()) {
			SubILineOverheadInterface currentSubILine = iter.next();
			// Add the subILine structure of the subILines to the buckets.
			currentSubILine.addToBuckets();
		}
	}
	/**
	 * Cleans up the buckets in this solver, and also the subILines that make up this. The cleaning 
	 * method is a 2 step process, where the buckets are first cleaned, and then the overlapping
	 * segments of the subILines are cleaned up.
	 */
	public void cleanBuckets() {
		// Buckets are cleaned before the subILine segments; overlapping segments are tidied only
		// after that.
		bucketGroup.cleanBuckets();

		cleanUpOverlappingSegments();
	}

	private void cleanUpOverlappingSegments() {
		Iterator<SubILineOverheadInterface> iter = getSubILines().iterator();
		while (iter.hasNext()) {
			SubILineOverheadInterface currentSubILine = iter.next();
			currentSubILine.cleanUpOverlappingSegments();
		}
	}

	private Vector<SubILineOverheadInterface> getSubILines() {
		return iLine.getOverheadSubILines(side);
	}

	public boolean willSolve(EntityObject unknownSubILine) {
		// Only subILines currently on this solver's side count, so a subILine on the other side
		// returns false.
		return getSubILines().contains(unknownSubILine);
	}

	/**
	 * Get the intersections on this iLine that should break it.
	 */
	public Vector<GeneralIntersectionInterface> getBreakingIntersections() {
		Vector<? extends GeneralIntersectionInterface> iLineIntersections = iLine.getSortedIntersections();
		Vector<GeneralIntersectionInterface> vecBreakingIntersections = new Vector<GeneralIntersectionInterface>();
		GeneralIntersectionInterface currentIntersection = null;
		for (int i = 0; i < iLineIntersections.size(); i++) {
			currentIntersection = (GeneralIntersectionInterface) iLineIntersections.elementAt(i);
			// If the intersection is at the ends, or either of these tests passes, then add it to the 
			// breaking intersections collection.
			if ((isEndIntersection(currentIntersection.getBasePointWorldSpace()))
					|| (currentIntersection.wallShouldBreak(iLine) 
							&& !currentIntersection.overrideWallShouldBreakForWorksurfaces(getILineSide(), iLine))
					|| currentIntersection.worksurfacesShouldBreak(getILineSide(), iLine)) {
				vecBreakingIntersections.addElement(currentIntersection);
			}
		}
		return vecBreakingIntersections;
	}

	/**
	 * Determines if this point is the end of the iLine.
	 * @param point the point in worldspace, to test if it's an end point.
	 * @return whether the point is the end of the iLine.
	 */
	private boolean isEndIntersection(Point3f point) {
		// Points within 0.01 of either end point count as end points.
		if (MathUtilities.isSamePoint(iLine.getStartPoint3f(), point, 0.01f)
				|| MathUtilities.isSamePoint(iLine.getEndPoint3f(), point, 0.01f)) {
			return true;
		} else {
			return false;
		}
	}

	public void stuffWithBlanks() {
		SegmentBase blankSegment = makeABlankSegment();
		if (blankSegment != null) {
			// Set the rough width.
			blankSegment.setLengthFromSubILineSolve(6f);

			bucketGroup.stuffWithBlanks(blankSegment);            
		}
	}

	public void cleanUpOverlappingBlanks() {
		bucketGroup.cleanupOverlappingBlanks();
	}


	/**
	 * Make a blank segment for the wall.
	 * @return the new blank Segment.
	 */
	private SegmentBase makeABlankSegment() {
		// Use a subILine to add and delete a blank segment from the bucket.
		SubILineOverheadInterface subILine = iLine.createNewSubOverheadILine();
		if (subILine != null)
			return subILine.getNewSegment();
		else
			return null;
	}
	/**
	 * Lets each subILine apply its hardcoding and modularity handling.
	 */
	public void handleHardcodingAndModularity() {
		Iterator<SubILineOverheadInterface> iter = getSubILines().iterator();
		while (iter.hasNext()) {
			SubILineOverheadInterface sub = iter.next();
			sub.handleHardcodingAndModularity();
		}
	}

	/**
	 * Shifts the segments of the bucket group to the right.
	 * @param offsetDistance the distance to shift the segment.
	 */
	public void shiftSegmentsToTheRight(float offsetDistance) {

		bucketGroup.shiftSegmentsToTheRight(offsetDistance);
	}

	public ILineSide getILineSide() {
		return side;
	}


	public void mergeBucketGroups(ILineSolver sideSolver, boolean removeBlanks) {
		bucketGroup.merge(sideSolver.getBucketGroup(), removeBlanks);
	}

	//**********************************************************
	//**********************************************************
	//******** SubILine Recycling ******************************
	//**********************************************************
	//**********************************************************

	private void pushSubILineToStack(SubILineOverheadInterface subILine) {
		usedSubILines.push(subILine);
	}

	private SubILineOverheadInterface popSubILineFromStack(SubILineOverheadInterface cloneSubILine) {
		SubILineOverheadInterface solutionSubILine = null;

		if (!usedSubILines.empty()) {
			// use one from the stack
			solutionSubILine = usedSubILines.pop();
		} else {
			// no subILines in stack, use the clone or create a new one
			if (cloneSubILine == null) {
				solutionSubILine = iLine.createNewSubOverheadILine();
			} else {
				solutionSubILine = cloneSubILine;
			}
		}
		return solutionSubILine;
	}

}
