/*
 * Keeps the intersections of a snap set as tree children and answers queries about them: by wall,
 * sub-wall, snap line, entity or point, plus sorted and near-point lookups. It also creates,
 * merges, deduplicates, removes, moves, mirrors and repaints those children, and sums their cost.
 * solve() re-validates child types when the factory is flagged modified, then runs the base solve,
 * and destroys the factory once no intersection children remain. Cloning copies the factory;
 * mergeIntersections then folds a cloned factory's children into this one, repointing sub-walls of
 * a snap set onto intersections that already exist at the same point.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCircuitConfiguration;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.ILineIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IntersectionUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionFactoryInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.basemodule.util.Mirror;

public class BasicIntersectionFactory extends TypeableEntity implements IntersectionFactoryInterface {

	/**
	 * Uses the type's default option as the starting option.
	 */
	public BasicIntersectionFactory(String id, TypeObject type) {
		this(id, type, type.getDefaultOption());
	}
	
	/**
	 * Gives the factory a fixed description and a fresh undoable position.
	 */
	public BasicIntersectionFactory(String id, TypeObject type, OptionObject option) {
		this(id, "An Intersection Factory", type, option, new Point3fWithUndo());
	}

	public BasicIntersectionFactory(String id, String description, TypeObject type, OptionObject option, Point3fWithUndo position) {
		super(id, description, type, option, position);
	}

	public void solve() {
		
		if (IceBoxApp.INTERSECTION_DEBUG_EXTRA_PRINTS)
			System.out.println("    Intersection.solve()... " + this.hashCode());
		
		// Child types are re-validated only when the modified flag is set, and this happens before
		// the base solve runs.
		if (this.isModified())
			validateChildTypes();
		
		super.solve();
		
		if (IceBoxApp.INTERSECTION_DEBUG_EXTRA_PRINTS )
			System.out.println("    IntersectionFactory done solve: " + this.hashCode());
		
		if (IceBoxApp.INTERSECTION_DEBUG_EXTRA_PRINTS) {
			Iterator i = getChildren();
			while (i.hasNext()) {
				EntityObject entity = (EntityObject) i.next();
				System.out.println("       -- " + entity);
			}
		}
		
		// Only GeneralIntersectionInterface children are counted, so a factory whose remaining
		// children are of other kinds, such as a circuit configuration, is still destroyed.
		if (this.getChildIntersectionCount() < 1) {
			if (IceBoxApp.INTERSECTION_DEBUG_EXTRA_PRINTS)
				System.out.println("        -- Deleting, because there are no children");
			
			destroy();
		}
		
	}

	/**
	 * Counts children implementing GeneralIntersectionInterface; zero when there are no children.
	 */
	private int getChildIntersectionCount() {
		int count = 0;
		EntityObject entity;
		Iterator i = getChildren();
		while (i.hasNext()) {
			entity = (EntityObject) i.next();
			if ( entity instanceof GeneralIntersectionInterface)
				count++;
		}		
		return count;
	}

	/**
	 * Compares every ordered pair of intersection children and treats two intersections whose
	 * world-space base points are within 0.01 as duplicates. Of the pair, the one with the higher
	 * intersection type survives. For example, with intA of type 3 and intB of type 1 at the same
	 * point, 3 > 1, so intB is destroyed. When the types are equal, intA is destroyed.
	 */
	public void detectDuplicateIntersections(){
		GeneralIntersectionInterface intA = null;
		GeneralIntersectionInterface intB = null;
		for (int n=0; n < getChildCount(); n++) {
			if (getChildEntityAt(n) instanceof GeneralIntersectionInterface) {
				intA = (GeneralIntersectionInterface) getChildEntityAt(n);
				for (int m=0; m < getChildCount(); m++) {
					if (!(getChildEntityAt(m) instanceof GeneralIntersectionInterface))
						continue;
					intB = (GeneralIntersectionInterface) getChildEntityAt(m);
					// Unequal hash codes are what keep an intersection from being compared with
					// itself.
					if ( intA.hashCode() != intB.hashCode()){
						if (MathUtilities.isSamePoint(intA.getBasePointWorldSpace(), intB.getBasePointWorldSpace(), .01f)) {
							
							if ( intA.getIntersectionType() > intB.getIntersectionType() )
								intB.destroy();
							else
								intA.destroy();
							
						}
					}
				}
			}
		}
	}//detectDuplicateIntersections

	//
	// Return all the intersections for the ILine passed in.
	public Vector getIntersectionsForSnappableILine(SnappableILine wall){
		GeneralIntersectionInterface intersection;
		Vector ints = new Vector();
		EntityObject child;
		Iterator children = getChildren();
		while (children.hasNext()){
			child = (EntityObject) children.next();
			if ( child instanceof BasicIntersection ){
				intersection = (BasicIntersection) child;
				// Intersections without any extended arm are skipped, even when they sit on the
				// line.
				if ( intersection.getExtendedArmVector().size() > 0 ){
					if ( intersection.isSnappableILineInThisIntersection(wall) ){
						ints.addElement(intersection);
					}
				}  
			}
		}
		return ints;
	}

	/**
	 * Return all the pure snap line intersections for the ILine passed in.
	 * <p>
	 * <b>PRE: none.</b><br>
	 * This method should only return intersections which are on
	 * pure snapping point intersections.
	 * <p>
	 * <b>POST: returns a Vector with the intersection
	 * which are only on pure SnapLine intersections</b>
	 *
	 * @param wall The snappable line that we want to know
	 * if this intersection is on.
	 * @return A Vector with the intersection which are pure SnapLine Intersections.
	 */
	public Vector getSnapLineIntersections(SnappableILine wall) {
		/** The intersection being processed in the children's Vector. */
		GeneralIntersectionInterface intersection;

		final Vector result = new Vector();

		/** The current child to be tested if its an intersection. */
		EntityObject child;
		/** The children Iterator. */
		Iterator children = getChildren();

		while ( children.hasNext() ) {
			child = (EntityObject) children.next();

			if ( child instanceof BasicIntersection ) {
				intersection = (BasicIntersection) child;

				// The snap-line option name is resolved again for each child. It is compared with
				// equals against the intersection's current option, so only intersections carrying
				// exactly that option and lying on the line are returned.
				String currentSnapLineIntOption = IntersectionUtilities.getNewSnapLineIntersectionOption();
				OptionObject correctSnapType = Solution.optionObjectByName(currentSnapLineIntOption);
				// Is the intersection a SnapLine type?

				if ( intersection.getCurrentOption().equals(correctSnapType) ) {
					// The wall is on the intersection?
					if ( intersection.isIntersectionOnSnapLine(wall) ){
						result.addElement(intersection);
					}
				}
			}
		}
		return result;
	}//getSnapLineIntersections


	/**
	 * Method to get intersections on a wall.
	 * <br>
	 * <b>PRE: none</b><br>
	 * @param wall The wall to gather the intersection from.
	 * @return The vector containing the intersection on this wall.
	 */
	public Vector getIntersectionsForWall(ILineInterface wall){
		BasicIntersection intersection;
		Vector result = new Vector();
		EntityObject child;
		Iterator children = getChildren();
		while (children.hasNext()){
			child = (EntityObject) children.next();
			if (child instanceof BasicIntersection){
				intersection = (BasicIntersection) child;
				// An intersection qualifies if it has regular arms or no-panel arms; an
				// intersection with neither is never returned, whatever its position.
				if ( intersection.getArmVector().size() > 0 ||
						intersection.getNoPanelArmVector().size() > 0) {
					if ( intersection.isWallInThisIntersection(wall) ){
						result.addElement(intersection);
					}
				}  
			}
		}
		return result;
	}//getIntersectionsForWall

	/**
	 * Flattens the connectors of every intersection on the wall into one vector, in intersection
	 * order; connectors are not deduplicated.
	 */
	public Vector getConnectorsForWall(ILineInterface wall) {
		Vector result = new Vector();
		Vector intersections = getIntersectionsForWall(wall);
		for ( Iterator i = intersections.iterator(); i.hasNext();){
			GeneralIntersectionInterface intersection = (GeneralIntersectionInterface) i.next();
			if ( intersection.getConnectors().size() > 0 )
				result.addAll(intersection.getConnectors());
		}
		return result;
	}

	// Returns a vector of all the intersections that have children and lie on the given SubILine.
	public Vector getIntersectionsForSubWall(SubILineInterface subWall) {
		GeneralIntersectionInterface intersection = null;
		Vector result = new Vector();
		Iterator children = getChildren();
		EntityObject child;

		while ( children.hasNext() ) {
			child = (EntityObject) children.next();

			if ( child instanceof GeneralIntersectionInterface ) {
				intersection = (GeneralIntersectionInterface) child;

				// Here membership is decided by child count and by whether the sub-wall contains
				// the base point, not by arm references.
				if ( intersection.getChildCount() > 0 ) {

					if ( subWall.contains(intersection.getBasePoint3f()) ) {
						result.addElement(intersection);
					}
				}
			}
		}

		return result;
	}//getIntersectionsForSubWall

	/**
	 * Selection sort by distance from the wall's start point. Each pass scans the remaining
	 * intersections for the nearest one, moves it into the sorted vector and removes it from the
	 * working list. For example, distances 5, 2 and 8 are emitted in the order 2, 5, 8. On ties,
	 * the earliest remaining entry wins because the comparison is strict.
	 */
	public Vector getSortedIntersectionsForWall(ILineInterface wall) {
		Vector result = new Vector();
		// The working vector is a fresh vector from getIntersectionsForWall, so removing from it
		// does not touch the children.
		Vector intersections = getIntersectionsForWall(wall);

		Vector sortedIntersections = new Vector();
		Point3f startPoint = wall.getStartPoint3f();
		float distance = 0;
		float lowestDistance = Float.MAX_VALUE;
		int intersectionIndex = 0;

		int count = intersections.size();
		for ( int ii = 0; ii < count; ii++ ) {
			int iT = 0;

			while ( iT < intersections.size() ) {
				distance = MathUtilities.calculateLength(startPoint, ((GeneralIntersectionInterface) intersections.elementAt(iT)).getBasePoint3f());

				if ( distance < lowestDistance ) {
					lowestDistance = distance;
					intersectionIndex = iT;
				}

				iT++;
			}
			// Resets the minimum so that the next pass searches only the intersections that
			// remain.
			lowestDistance = Float.MAX_VALUE;

			// Guards the removal so the index always points into the shrinking working list.
			if ( intersectionIndex < intersections.size() ) {
				sortedIntersections.add(intersections.elementAt(intersectionIndex));
				intersections.remove(intersectionIndex);
			}
		}

		return sortedIntersections;
	}//getSortedIntersectionsForWall

	public void cutFromTree(){
		// Tells the owning snap set to drop its factory before this node leaves the tree.
		if ( getWallSnapSet() != null)
			getWallSnapSet().deleteIntersectionFactory();
		super.cutFromTree();
	}//cutFromTree

	/**
	 * For each intersection among the cloned factory's children, an intersection already at the
	 * same base point (within 0.01) wins. If none exists, the clone is added to this tree. If one
	 * exists, every sub-wall of modifiedSet whose start or end references the clone is repointed
	 * to the existing intersection, and the clone is destroyed.
	 */
	public void mergeIntersections(GeneralSnapSet modifiedSet, BasicIntersectionFactory clonedIFactory) {

		Vector startSW = null;
		Vector endSW = null;

		EntityObject child;
		Iterator children = clonedIFactory.getClonedChildren();
		while (children.hasNext()){
			child = (EntityObject) children.next();
			if (child instanceof GeneralIntersectionInterface){
				GeneralIntersectionInterface newInt = (GeneralIntersectionInterface) child;
				GeneralIntersectionInterface oldInt = getIntersectionAt(newInt.getBasePoint3f());   

				if (oldInt == null){
					addToTree((EntityObject) newInt);
				} else { // Intersection exists at the point, we need to change references on all snap lines
					// Both sub-wall lists are gathered before any repointing, and the repointing
					// happens before destroy, because the search matches sub-walls by equality
					// with newInt.
					startSW = getSubWallsReferencingIntersection(modifiedSet, true, newInt);
					endSW = getSubWallsReferencingIntersection(modifiedSet, false, newInt);

					referenceSubWallToNewIntersection(true, startSW, oldInt);
					referenceSubWallToNewIntersection(false,endSW,oldInt);
					newInt.destroy();
				}                                                                     
			}                                                                           
		}
	}//mergeIntersections
	/**
	 * The start flag selects which end of each sub-wall is reassigned; an empty vector changes
	 * nothing.
	 */
	private void referenceSubWallToNewIntersection(boolean start, Vector subwalls, GeneralIntersectionInterface inter) {
		SubILineInterface subILine = null;
		for ( Iterator ii = subwalls.iterator(); ii.hasNext(); ) {
			subILine = (SubILineInterface) ii.next();
			if ( start )
				subILine.setStartIntersection(inter);
			else
				subILine.setEndIntersection(inter);
		}
	}//referenceSubWallToNewIntersection
	
	
	/**
	 * Collects the sub-walls whose start (or end, when start is false) intersection equals newInt;
	 * sub-walls with a null intersection on that end are skipped.
	 */
	private Vector getSubWallsReferencingIntersection(GeneralSnapSet snapSet, boolean start, GeneralIntersectionInterface newInt) {
		Vector result = new Vector();
		SubILineInterface subILine = null;
		for ( Iterator ii = snapSet.getSubWalls().iterator(); ii.hasNext(); ) {
			subILine = (SubILineInterface) ii.next();
			if ( start ) {
				if ( subILine.getStartIntersection() != null && subILine.getStartIntersection().equals(newInt)) {
					result.add(subILine);
				}
			} else if ( subILine.getEndIntersection() != null && subILine.getEndIntersection().equals(newInt) ) {
				result.add(subILine);
			}
		}
		return result;
	}//getSubWallsReferencingIntersection

	public GeneralIntersectionInterface getIntersectionAt(Point3f point3d){
		// Uses the same 0.01 tolerance as the duplicate and merge checks.
		return getIntersectionAt(point3d,.01f);
	}

		/**
		 * Returns the first BasicIntersection child, in child order, within the tolerance of the
		 * point, or null. Other GeneralIntersectionInterface implementations are not considered
		 * here.
		 */
		public GeneralIntersectionInterface getIntersectionAt(Point3f point, float tolerance){
			GeneralIntersectionInterface newIntersection;
			EntityObject child;
			Iterator children = getChildren();
			while (children.hasNext()){
				child = (EntityObject) children.next();
				if (child instanceof BasicIntersection){
					newIntersection = (BasicIntersection) child;
					if (MathUtilities.isSamePoint(point, newIntersection.getBasePoint3f(), tolerance))
						return newIntersection;
				}
			}
			return null;
		}
		
		/***********************************************************************
		 * Makes a clone of this from the passed in BasicIntersectionFactory
		 **********************************************************************/
		public BasicIntersectionFactory buildClone(BasicIntersectionFactory clone) {
			// The base class copies this entity's state into the given instance, which is returned
			// so clone() can hand it back directly.
			super.buildClone(clone);
			return clone;
		}//buildClone
		
		/***********************************************************************
		 * Returns a clone of this
		 **********************************************************************/
		public Object clone() {
			// The new factory starts with the same id, current type and option before buildClone
			// fills in the rest.
			BasicIntersectionFactory intFactory = new BasicIntersectionFactory(getId(), currentType, currentOption);
			return buildClone(intFactory);
		}//clone

		/** *****************************************************************
		 * Clones this object's children and adds the clones to the passed
		 * in entity.
		 **********************************************************************/
		public void cloneChildren(EntityObject entity) {
			// Each child is cloned individually and added under the target entity; this factory's
			// own children stay in place.
			Iterator i = getChildren();
			while (i.hasNext()){
				EntityObject child = (EntityObject) ((EntityObject)i.next()).clone();
				entity.addToTree(child);
			}
		}//cloneChildren
		
		
		/**
		 * Returns the intersection at the given point.
		 * <p><b>PRE: none.</b></br>
		 * @param point3d The point where to locate an intersection.
		 * @return The intersection located at the given point, or null if non could be found.
		 */
		public GeneralIntersectionInterface getIntersection(Point3f point3d) {
			// Delegates to the point lookup with its default 0.01 tolerance.
			return getIntersectionAt(point3d);
		}//getIntersection
		
		/**
		 * The new one-way intersection is returned without being added to the tree, so the caller
		 * must attach it. An IllegalStateException is thrown when no one-way type name is
		 * available.
		 */
		protected GeneralIntersectionInterface createNewIntersection(Point3f point) {
			String oneWayIntType = IntersectionUtilities.getNewOneWayIntersectionType();
			if (null == oneWayIntType)
				throw new IllegalStateException("Cannot create a new one-way intersection; there are no such types installed.");
			BasicIntersection intersection =
				new BasicIntersection(point, Solution.typeObjectByName(oneWayIntType), 1);
			return intersection; 
		}
		
		/**
		 * Matches purely by base point within 0.01 and returns the first BasicIntersection found,
		 * or null.
		 */
		public GeneralIntersectionInterface getEndIntersections(ILineInterface wall, Point3f point3d, float rotation){
			EntityObject child;
			Iterator children = getChildren();
			while (children.hasNext()){
				child = (EntityObject) children.next();
				if (child instanceof BasicIntersection){
					BasicIntersection intersection = (BasicIntersection) child;
					if (MathUtilities.isSamePoint(intersection.getBasePoint3f(),point3d,.01f)){
						return intersection;
					}
				}
			}
			return null;
		}//getEndIntersections
		/**
		 * Compares world rotations with a 0.001 tolerance; entries that are not BasicIntersection
		 * are skipped, and null is returned if nothing matches.
		 */
		private GeneralIntersectionInterface getBestEndIntersection(Vector vi, float rotateAngle){
			// Returns the first intersection whose world rotation matches the given angle.
			BasicIntersection intersection = null;
			EntityObject o;
			for (Iterator i = vi.iterator();i.hasNext();){
				o = (EntityObject) i.next();
				if (o instanceof BasicIntersection){
					intersection = (BasicIntersection) o;
					if ( MathUtilities.isSameFloat(intersection.getRotationWorldSpace(),rotateAngle,.001f))
						return intersection;
				}
			}
			return null;
		}
		
		/**
		 * The wall's arm is added before the intersection is inserted into the tree. The option
		 * comes from getOneWayOption, falling back to the one-way type's default option when that
		 * returns null.
		 */
		public GeneralIntersectionInterface addNewIntersection(ILineInterface wall, Point3f point3d, float rotation) {
			TypeObject t = Solution.typeObjectByName("Base_OneWayIntersectionType");
			OptionObject o = getOneWayOption(wall);
			if (o == null)
				o = t.getDefaultOption();
			GeneralIntersectionInterface intersection = new BasicIntersection("Basic Intersection",t, o, point3d);
			intersection.addArm(wall, rotation);
			addToTree((EntityObject) intersection);
			return intersection;
		}
		/**
		 * Protected hook for choosing a one-way option per wall; this version ignores the wall and
		 * reads a fixed entry from the world options map.
		 */
		protected OptionObject getOneWayOption(ILineInterface wall) {
			return Solution.getWorldOptions().get("Basic_OneWayIntersection");
		}
		/**
		 * Only intersections already associated with rootbox are candidates; the first one within
		 * tolerance of the position is returned, otherwise null.
		 */
		public GeneralIntersectionInterface getSelectedIntersection(TypeableEntity rootbox, Point3f currentPosition, float tolerance) { 
			Vector intersections = getIntersectionsForEntity(rootbox);
			EntityObject child;
			for (Iterator i = intersections.iterator(); i.hasNext();){
				child = (EntityObject) i.next();
				if (child instanceof GeneralIntersectionInterface){
					GeneralIntersectionInterface intersection = (GeneralIntersectionInterface) child;
					if (MathUtilities.isSamePoint(intersection.getBasePoint3f(),currentPosition,tolerance)){
						return intersection;
					}
				}
			}
			return null;
		}
		/**
		 * Because a TypeableEntity argument is more specific than EntityObject, calls made with
		 * this static type resolve here rather than to the EntityObject overload. Entities that
		 * are neither walls nor sub-walls yield an empty vector.
		 */
		public Vector getIntersectionsForEntity(TypeableEntity entity) {
			if (entity instanceof ILineInterface){
				return getIntersectionsForWall((ILineInterface)entity);
			}else if (entity instanceof SubILineInterface)
				return getIntersectionsForSubWall((SubILineInterface)entity);
			else
				return new Vector();
		}
		/**
		 * Selection state is pushed to every child, and each child must be a TypeableEntity for
		 * the cast to succeed.
		 */
		public void setSelected(boolean selected, Solution sln) {
			TypeableEntity child;
			Iterator children = getChildren();
			while (children.hasNext()){
				child = (TypeableEntity) children.next();
				child.setSelected(selected,sln);
			}
		}
		
		
		/**
		 * Method to deselect and redraw in 2D all the intersections managed by 
		 * this IntersectionFactory.
		 */
		public void repaintIntersection(int mode, Ice2DRootNode snapGeometry, SolutionSetting ss){
			EntityObject child;
			GeneralIntersectionInterface inter;
			Iterator children = getChildren();
			while (children.hasNext()){
				child = (EntityObject) children.next();
				if (child instanceof BasicIntersection){
					inter = (BasicIntersection) child;
					// Each intersection is deselected before drawing, so it is always repainted in
					// its unselected state.
					inter.setSelected(false);
					inter.draw2D(mode,snapGeometry,ss);
				}
			}
		}
		
		/**
		 * Writes the factory's hash code and each intersection child to standard error.
		 */
		public void printIntersections(){
			System.err.println(" BasicIntersection Factory: " + hashCode());
			EntityObject child;
			GeneralIntersectionInterface intersection;
			Iterator children = getChildren();
			while (children.hasNext()){
				child = (EntityObject) children.next();
				if (child instanceof GeneralIntersectionInterface){
					intersection = (GeneralIntersectionInterface) child;
					System.err.println("    " + intersection);
				}
			}
		}
		
		/**
		 * Threads the index through the intersection children in child order; each child receives
		 * the value returned by the previous one. For example, starting at 10, if the first child
		 * returns 11, the second child starts from 11. Other children leave the index unchanged.
		 */
		public int assignAssemblyIndex(int index){
			Iterator children = getChildren();
			while (children.hasNext()){
				EntityObject child = (EntityObject) children.next();
				index = ( child instanceof GeneralIntersectionInterface )?
						((GeneralIntersectionInterface)child).assignAssemblyIndex(index):index ;
			}
			return index;
		}//assignAssemblyIndex
		
		/**
		 * Every intersection child within tolerance is returned, including the passed intersection
		 * itself if it is a child.
		 */
		public Vector getIntersectionNearThisIntersection(GeneralIntersectionInterface intersection, float tolerance){
			Vector result = new Vector();
			EntityObject child;
			Iterator children = getChildren();
			while(children.hasNext()){
				child = (EntityObject) children.next();
				if (child instanceof GeneralIntersectionInterface){
					GeneralIntersectionInterface newIntersection = (GeneralIntersectionInterface) child;
					if (MathUtilities.isSamePoint(intersection.getBasePoint3f(),newIntersection.getBasePoint3f(),tolerance)){
						result.add(newIntersection);
					}
				}
			}
			return result;
		}//getIntersectionNearThisIntersection

		/**
		 * Method to update all the intersection moving the intersection from the
		 * given old position to the new position.
		 * <br><br>
		 * @param oldPosition The old position for the intersection.
		 * @param newPosition The new position of the intersection.
		 */
		public void moveIntersection(Point3f oldPosition, Point3fWithUndo newPosition) {
			// Only a type-1 intersection, or one whose IntersectionConnector attribute equals
			// "Cuttable Panel" ignoring case, is moved; any other intersection keeps its base
			// point.
			GeneralIntersectionInterface intersection = getIntersection(oldPosition);
			if ( intersection.getIntersectionType() == 1 )
				intersection.setBasePoint(newPosition);
			else if ( "Cuttable Panel".equalsIgnoreCase(intersection.getAttributeValueAsString("IntersectionConnector")))
				intersection.setBasePoint(newPosition);
		}//moveIntersection

		/**
		 * Method to return how much this intersection factory costs. The factory's own
		 * price is expected to be zero; its children add their own price.
		 * @return The factory's own cost plus the cost of its children that are not quote stoppers.
		 */
		public float getCostingAmount() {
			// Starts from the factory's own cost times its count. A positive value is reported on
			// standard output but still kept in the total.
			float cost = getCost() * getCount();
			
			// Check cost.
			if ( cost > 0 )
				System.out.println("CRITICAL ERROR [IntersectionFactory:getCostingAmount] IntersectionFactory HAS cost (" + cost + ")");

			//
			// Check if the children should add their cost.
			for ( int ii = 0; ii < getChildCount(); ii++ ){
				EntityObject object = getChildEntityAt(ii);
				float childCost = 0;
				// Quote-stopper children contribute nothing. Every other typed child adds its full
				// costing amount, which is reported when positive. For example, own cost 0 and one
				// child at 12.5 returns 12.5 and prints a warning.
				if ( object instanceof TypeableEntity &&
						!(((TypeableEntity)object).isItemQuoteStopper()) ) {  
					TypeableEntity ent = (TypeableEntity) object;
					childCost = ent.getCostingAmount();
					if ( childCost > 0 )
						System.out.println("CRITICAL ERROR [IntersectionFactory:getCostingAmount] IntersectionFactory got cost from " + ent.getOptionId() + ". QES: " + ent.isItemQuoteStopper());
					cost += childCost;
				} 
			}
			return cost;
		}//getCostingAmount

		/**
		 * Returns a vector of GeneralIntersectionInterfaces that reference the provided SubILineInterface.
		 * 
		 * @param subILine				The SubILineInterface to look for.
		 * @return 						The Vector of GeneralIntersectionInterfaces.
		 */
		public Vector getIntersectionsReferencingSubWall(SubILineInterface subILine) {
			// Checks the sub-wall of each extended arm of each intersection child. An intersection
			// is added at most once even when several of its arms reference the sub-wall, and a
			// null sub-wall yields an empty vector.
			Vector v = new Vector();

			IntersectionArmInterface armInterface = null; //This is just for getting the arm's subwall.
			EntityObject entity = null;
			Iterator iterator = this.getChildren();
			GeneralIntersectionInterface intersection = null;

			//Look through the immediate children for intersections.
			while (iterator.hasNext()) {
				entity = (EntityObject) iterator.next();

				if (entity instanceof GeneralIntersectionInterface) {
					intersection = (GeneralIntersectionInterface) entity;

				/*
				 * Check the intersection's SubWalls for the correct one. If we find
				 * the SubWall then we need to make sure we add the intersection to the
				 * vector.
				 */
					for (Iterator arms = intersection.getExtendedArmVector().iterator(); arms.hasNext();) {
						armInterface = (IntersectionArmInterface) arms.next();

						if ((armInterface.getSubWall() != null) & (subILine != null))
							if (armInterface.getSubWall().equals(subILine))
								if ( !VectorUtilities.vectorContains(v,intersection) ) {
									v.add(intersection);
								}
					}
				}
			}

			return v;
		}//getIntersectionsReferencingSubWall
		/**
		 * Only ILineInterface arguments can produce results, and only intersections with at least
		 * one extended arm are tested. This differs from getIntersectionsForWall, which accepts
		 * regular or no-panel arms.
		 */
		public Vector<GeneralIntersectionInterface> getIntersectionsForEntity(EntityObject parameter) {
			EntityObject entity;
			GeneralIntersectionInterface intersection;
			Vector intersections = new Vector();
			Iterator children = getChildren();
			while (children.hasNext()){
				entity = (EntityObject) children.next();
				if (entity instanceof GeneralIntersectionInterface){
					intersection = (GeneralIntersectionInterface) entity;
					if (intersection.getExtendedArmVector().size() > 0){
						if ( parameter instanceof ILineInterface ){
							if ( intersection.isWallInThisIntersection((ILineInterface)parameter) ){
								intersections.addElement(entity);
							}
						}
					}  
				}
			}
			return intersections;
		}
		/**
		 * The type comes from the arm count. If it resolves to null, for example for zero arms,
		 * the getDefaultOption call throws a NullPointerException, which is caught and printed,
		 * and null is returned without anything being added.
		 */
		public GeneralIntersectionInterface createNewIntersection(ILineIntersection newIntersection) { //Implements createNewIntersection
			BasicIntersection intersection = null;
			TypeObject tObject = generateTypeObjectByIntersectionType(newIntersection.getArms().size());
			try{
				intersection = new BasicIntersection("Basic Intersection", tObject, tObject.getDefaultOption());
				intersection.setBasePoint(newIntersection.getIntersectionPoint());
				addToTree(intersection);
			}catch(NullPointerException npe){
				npe.printStackTrace();
			}
			return intersection;
		}
		/**
		 * Arm counts above 4 are clamped to 4, so 6 arms gives the four-way type. Counts of 0 or
		 * less fall to the default branch and return null.
		 */
		public TypeObject generateTypeObjectByIntersectionType(int numberArms) {
			TypeObject tObject = null;
			if(numberArms > 4){
				numberArms = 4;
			}
			switch(numberArms){
			case 1:
				tObject = Solution.typeObjectByName("Base_OneWayIntersectionType");
				break;
			case 2:
				tObject = Solution.typeObjectByName("Base_TwoWayIntersectionType");
				break;
			case 3:
				tObject = Solution.typeObjectByName("Base_ThreeWayIntersectionType");
				break;
			case 4:
				tObject = Solution.typeObjectByName("Base_FourWayIntersectionType");
				break;
			default:
				tObject = null;
				break;
			}
			return tObject;
		}
		
		/**
		 * Walks from the last child to the first, so a destroy that removes a child from this node
		 * does not shift the indexes still to be visited. Validity is tested with the vector's
		 * contains.
		 */
		public void removeInvalidIntersections(Vector<GeneralIntersectionInterface> validIntersections) {
			EntityObject entity = null;
			GeneralIntersectionInterface intersection = null;
			int count = getChildCount() - 1;
			for (int i = count; i >= 0; i--){
				entity = (EntityObject) getChildAt(i);
				
				if (entity instanceof GeneralIntersectionInterface) {
					intersection = (GeneralIntersectionInterface) entity;
					// Destroy intersections that are not in the valid list.
					if (!validIntersections.contains(intersection))
						intersection.destroy();
				}
			}
		}//removeInvalidIntersections
		public void setModified(boolean status){
			super.setModified(status);
			// Setting the flag to true also requests an auto-fix solve; clearing it does not
			// withdraw that request.
			if ( status ){
				setNeedsAutoFixSolve();
			}
		}
		
		@Override
		public BasicElectricalCircuitConfiguration getCircuitConfiguration() {
			// Returns the first circuit-configuration child, or null when there is none.
			EntityObject entity;
			Iterator it = getChildren();
			while (it.hasNext()) {
				entity = (EntityObject) it.next();
				if (entity instanceof BasicElectricalCircuitConfiguration)
					return (BasicElectricalCircuitConfiguration) entity;
			}
			return null;
		}
		
		@Override
		public Collection<Powerable> getPowerIntents() {
			// Collects every Powerable reached by breadth-first enumeration of the tree, at any
			// depth.
			Collection<Powerable> ptePs = new Vector<Powerable>();
			for (Iterator i = new EnumerationIterator(breadthFirstEnumeration()); i.hasNext();) {
				Object o = i.next();
				if (o instanceof Powerable)
					ptePs.add((Powerable) o);
			}
			return ptePs;
		}
		public Collection<GeneralIntersectionInterface> getIntersections() {
			// Builds a new vector of the intersection children in child order.
			Vector<GeneralIntersectionInterface> ins = new Vector<GeneralIntersectionInterface>();
			for (Iterator i = getChildren(); i.hasNext();) {
				Object o = i.next();
				if (o instanceof GeneralIntersectionInterface)
					ins.add((GeneralIntersectionInterface) o);
			}
			return ins;
		}
		@Override
		public void mirror(Mirror mirror) {
			// Only intersection children are mirrored; other children are left as they are.
			for (GeneralIntersectionInterface in : getIntersections())
				in.mirror(mirror);
		}

		@Override
		public void validatePanelRunSupportForSnapSet(Collection<IntersectionFactoryInterface> ifs) {
			// Default implementation is to do nothing.
		}

		@Override
		public boolean needValidatePanelRunSupport() {
			// Default implementation needs no validation.
			return false;
		}//needValidate
		
}//BasicIntersectionFactory
