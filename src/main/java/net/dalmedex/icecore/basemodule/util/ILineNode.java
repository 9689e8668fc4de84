/*
 * Builds and edits a spanning tree over lines that are connected through shared intersections, so
 * that a change to one line can be pushed outward to its neighbours. buildGraph walks the lines
 * breadth-first from a first line. Each newly reached line becomes a child anchored at the
 * intersection where it meets its parent, and every node shares one MoveRecorder. move and the
 * shift methods displace lines together with their subtrees and record the moves, so autoFix can
 * later read relative displacements. An intersection with a line that is neither parent nor child
 * acts as a fixed point: shifting stops there, and checkIntersectedILineNotParentOrChildAt
 * re-joins the two lines at their computed crossing.
 */
package net.dalmedex.icecore.basemodule.util;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.icecore.basemodule.interfaces.AutoFixController;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;

public class ILineNode extends DefaultMutableTreeNode {

	static final long serialVersionUID = 10L;

	/**
	 * One recorder shared by every node that buildGraph creates, because children receive their
	 * parent's instance; move writes to it and getRelativeMove reads from it.
	 */
	protected MoveRecorder moveRecorder = null;
	/**
	 * Intersection through which this line was reached from its parent; for the root it is the
	 * start intersection passed to buildGraph.
	 */
	protected GeneralIntersectionInterface anchorIntersection;


	public ILineNode(ILineInterface iLine, GeneralIntersectionInterface anchor, MoveRecorder moveRecorder) {
		super(iLine);
		this.anchorIntersection = anchor;
		this.moveRecorder = moveRecorder;
	}

	public ILineInterface getILine() {
		return (ILineInterface)userObject;
	}

	GeneralIntersectionInterface getAnchor() {
		return anchorIntersection;
	}

	/**
	 * Always searches from the root, so any line in the whole tree can be found from any node;
	 * returns null if the line is absent.
	 */
	ILineNode getNode(ILineInterface iLine) {
		ILineNode root = (ILineNode)this.getRoot();
		return root.getNode0(iLine);
	}

	/**
	 * Depth-first search that matches by identity, not equals, and returns the first node found.
	 */
	ILineNode getNode0(ILineInterface iLine) {
		if (iLine == this.userObject) {
			return this;
		}

		ILineNode result = null;
		for (int i=0; i<super.getChildCount(); i++) {
			result = ((ILineNode)super.getChildAt(i)).getNode0(iLine);
			if (result != null) {
				break;
			}
		}

		return result;
	}
	

	void moveChildrenAt(GeneralIntersectionInterface anchor, float dx, float dy) {
		for (ILineNode node: getChildrenAt(anchor)) {
			node.move(anchor, dx, dy);
		}
	}


	/**
	 * Expects a foreign line to exist at the intersection; a line that shares this node's parent,
	 * i.e. a sibling, is left alone.
	 */
	void checkIntersectedILineNotParentOrChildAt(GeneralIntersectionInterface intersection) {
		ILineNode intersected = getIntersectedILineNotParentOrChildAt(intersection);
		if (intersected.getParent() == this.getParent()) {
			return;
		}

		ILineInterface iLine1 = intersected.getILine();
		ILineInterface iLine2 = this.getILine();
		// Both lines are treated as whole segments from start to end, and the point where they
		// cross becomes the common target.
		Point3f point = MathUtilities.getIntersectionPoint(
				iLine2.getStartPoint3f(), iLine2.getEndPoint3f(), 
				iLine1.getStartPoint3f(), iLine1.getEndPoint3f(), true);

		if(point == null)
			return;

		//fix the length of iLine1
		Point3f tmpPoint = iLine1.convertPointToLocal(point);
		// The crossing is expressed in the other line's local frame, where x runs from 0 at the
		// start to the length at the end; x below 0.0001 means it lies before the start, so the
		// start is extended to it, and x past the length extends the end instead.
		if (tmpPoint.x < 0.0001f) {
			iLine1.setStartPoint(new Point3f(point.x, point.y, iLine1.getStartPoint3f().z));
		} else if (tmpPoint.x > iLine1.getLength()+0.0001f) {
			iLine1.setEndPoint(new Point3f(point.x, point.y, iLine1.getEndPoint3f().z));
		}

		//fix the length of iLine2
		tmpPoint = iLine2.convertPointToLocal(point);
		if (tmpPoint.x < 0.0001f) {
			iLine2.setStartPoint(new Point3f(point.x, point.y, iLine2.getStartPoint3f().z));
		} else if (tmpPoint.x > iLine2.getLength()+0.0001f) {
			iLine2.setEndPoint(new Point3f(point.x, point.y, iLine2.getEndPoint3f().z));
		}

		// The shared intersection is moved only if it is more than 0.001 away, which avoids
		// rewriting an unchanged point; its own z is kept.
		if(!MathUtilities.isSamePoint(intersection.getBasePointWorldSpace(), point, 0.001f))
			intersection.setBasePoint(new Point3f(point.x, point.y, intersection.getBasePoint3f().z));

		// If this intersection is the line's first or last one, the matching endpoint is snapped
		// onto the crossing so that the line ends exactly there.
		GeneralIntersectionInterface start = iLine1.getFirstIntersection();
		GeneralIntersectionInterface end = iLine1.getLastIntersection();
		if(intersection == start) {
			if(!MathUtilities.isSamePoint(iLine1.getStartPoint3f(), point, 0.001f))
				iLine1.setStartPoint(new Point3f(point.x, point.y, iLine1.getStartPoint3f().z));
		} else if (intersection == end) {
			if(!MathUtilities.isSamePoint(iLine1.getEndPoint3f(), point, 0.001f))
				iLine1.setEndPoint(new Point3f(point.x, point.y, iLine1.getEndPoint3f().z));
		}

		start = iLine2.getFirstIntersection();
		end = iLine2.getLastIntersection();
		if(intersection == start) {
			if(!MathUtilities.isSamePoint(iLine2.getStartPoint3f(), point, 0.001f))
				iLine2.setStartPoint(new Point3f(point.x, point.y, iLine2.getStartPoint3f().z));
		} else if (intersection == end) {
			if(!MathUtilities.isSamePoint(iLine2.getEndPoint3f(), point, 0.001f))
				iLine2.setEndPoint(new Point3f(point.x, point.y, iLine2.getEndPoint3f().z));		
		}
	}


	/**
	 * Runs the re-join step at each intersection of this line, in sorted order, that also touches
	 * a line outside the parent and children.
	 */
	void checkIntersectedILineNotParentOrChild() {
		ILineInterface iLine = this.getILine();

		for(GeneralIntersectionInterface intersection : iLine.getSortedIntersections()) {
			if(hasIntersectedILineNotParentOrChildAt(intersection)) {
				checkIntersectedILineNotParentOrChildAt(intersection);
			}
		}
	}

	/**
	 * Order matters: the line, its record and its anchor move first, then foreign crossings are
	 * repaired against the new position, then the whole subtree follows by the same dx and dy,
	 * each child at its own anchor.
	 */
	void move(GeneralIntersectionInterface anchor, float dx, float dy) {
		ILineInterface iLine = getILine();
		iLine.move(dx, dy);
		moveRecorder.record(this, dx, dy);
		anchor.move(dx, dy);

		checkIntersectedILineNotParentOrChild();

		for (int i=0; i<getChildCount(); i++) {
			ILineNode child = (ILineNode)getChildAt(i);
			child.move(child.getAnchor(), dx, dy);
		}
	}


	/**
	 * Compares by identity; returns an empty vector when no child hangs on that intersection.
	 */
	Vector<ILineNode> getChildrenAt(GeneralIntersectionInterface anchor) {
		Vector<ILineNode> result = new Vector<ILineNode>();
		for (int i=0; i<getChildCount(); i++) {
			ILineNode child = (ILineNode)getChildAt(i);
			if (child.getAnchor() == anchor) {
				result.add(child);
			}
		}
		return result;
	}


	/**
	 * The node passed in is handed to the recorder as the end node and this node as the reference,
	 * projected onto the given rotation.
	 */
	float getRelativeMove(ILineNode endNode,  float rotation) {
		return moveRecorder.getRelativeMoveProjection(endNode, this, rotation);
	}


	/**
	 * Breadth-first traversal: pendingWalls is a FIFO queue, and a line is skipped once it is
	 * discovered or pending, so each line gets exactly one node and the result is a tree, even
	 * when the lines form loops.
	 */
	public static ILineNode buildGraph(ILineInterface theFirstILine, GeneralIntersectionInterface startIntersection) {
		ILineNode root = new ILineNode(theFirstILine, startIntersection, new MoveRecorder());

		Vector<ILineInterface> discoveredWalls = new Vector<ILineInterface>();
		Vector<ILineInterface> pendingWalls = new Vector<ILineInterface>();
		pendingWalls.add(theFirstILine);

		while(pendingWalls.size() > 0) {
			ILineInterface wall = pendingWalls.get(0);
			// The node for the dequeued wall was added as a child by an earlier step, so it is
			// looked up from the root.
			ILineNode wallNode = root.getNode(wall);
			discoveredWalls.add(wall);
			pendingWalls.remove(wall);
			wallNode.addIntersectedWallToGraph(discoveredWalls, pendingWalls);
		}

		return root;
	}


	/**
	 * Adds as children all lines that meet this one at any of its intersections and are not yet in
	 * the tree, each anchored at the intersection where it was found.
	 */
	void addIntersectedWallToGraph(Vector<ILineInterface> discoveredWalls, Vector<ILineInterface> pendingWalls) {
		ILineInterface iLine = getILine();
		for(GeneralIntersectionInterface intersection : iLine.getSortedIntersections()) {
			for (ILineInterface tmp : intersection.getWallSetsFromArms()) {
				if(!discoveredWalls.contains(tmp) && !pendingWalls.contains(tmp)) {
					ILineNode tmpNode = new ILineNode(tmp, intersection, moveRecorder);
					this.add(tmpNode);
					pendingWalls.add(tmp);
				}
			}
		}
	} 


	/**
	 * Returns true when at least one arm's line is neither this line, nor the parent's line, nor a
	 * child's line; a null intersection gives false.
	 */
	boolean hasIntersectedILineNotParentOrChildAt(GeneralIntersectionInterface intersection) {
		ILineInterface me = this.getILine();
		if (intersection == null) return false;

		for (IntersectionArmInterface iArm: intersection.getExtendedArmVector()) {
			ILineInterface aWall = iArm.getWallSet();
			if (aWall == me) continue;
			if (this.getParent() != null && aWall == ((ILineNode)this.getParent()).getILine()) continue;

			boolean found = false;
			for (int i=0; i<this.getChildCount(); i++) {
				ILineNode child = (ILineNode)this.getChildAt(i);
				if (aWall == child.getILine()) {
					found = true; break;
				}
			}
			if (!found) {
				return true;
			}
		} 

		return false;
	}


	/**
	 * Uses the same test as hasIntersectedILineNotParentOrChildAt but returns the tree node of the
	 * first such line, or null if there is none.
	 */
	ILineNode getIntersectedILineNotParentOrChildAt(GeneralIntersectionInterface intersection) {
		ILineInterface me = this.getILine();
		for (IntersectionArmInterface iArm: intersection.getExtendedArmVector()) {
			ILineInterface aWall = iArm.getWallSet();
			if (aWall == me) continue;
			if (this.getParent() != null && aWall == ((ILineNode)this.getParent()).getILine()) continue;

			boolean found = false;
			for (int i=0; i<this.getChildCount(); i++) {
				ILineNode child = (ILineNode)this.getChildAt(i);
				if (aWall == child.getILine()) {
					found = true; break;
				}
			}
			if (!found) {
				return getNode(aWall);
			}
		}

		return null;
	}


	public void print(PrintStream output) {
		print(output, 0);
	}

	/**
	 * Each node is printed on one line, indented by one tab per depth level and prefixed with that
	 * level, in pre-order.
	 */
	void print(PrintStream output, int level) {
		for (int i=0; i<level; i++) {
			output.print("\t");
		}
		output.println(level+ "  " + toString());
		for (int i=0; i<super.getChildCount(); i++) {
			ILineNode child = (ILineNode)super.getChildAt(i);
			child.print(output, level + 1);
		}
	}


	@Override
	public String toString() {
		return "ILine Node: " + userObject.hashCode() + ((ILineInterface)userObject).toString();
	}


	/**
	 * Breadth-first, so a parent is always fixed before its children and children can read the
	 * moves their parents recorded.
	 */
	public void autoFix() {
		Vector<ILineNode> queue = new Vector<ILineNode>();
		queue.add(this);
		while (queue.size() > 0) {
			ILineNode node = queue.get(0);
			queue.remove(node);
			node.doAutoFix();

			for (int i=0; i<node.getChildCount(); i++) {
				queue.add((ILineNode)node.getChildAt(i));
			}
		}
	}


	/**
	 * Corrects each sub-line by its own difference, working away from the anchor in both
	 * directions; a crossing with a foreign line blocks the shift and instead passes that line's
	 * recorded relative move on to the next sub-line.
	 */
	void doAutoFix() {
		Vector<SubILineBaseInterface> listFromMyAnchor = new Vector<SubILineBaseInterface>();
		Vector<SubILineBaseInterface> listToMyAnchor = new Vector<SubILineBaseInterface>();

		ILineInterface iLine = this.getILine();

		splitSubILines(listToMyAnchor, listFromMyAnchor, iLine.getAutoFixController());

		float rotation0 = iLine.getRotationWorldSpace();
		float correctionFromChild = 0.0f;
		for (int i=0; i<listToMyAnchor.size(); i++) {
			SubILineBaseInterface ilib = listToMyAnchor.get(i);
			float correctionFromMe = 0.0f;
			// Example: difference 2.0 with a carried correction of 0.5 shifts by 2.5 and then
			// clears the carry; a total within 0.001 of zero shifts nothing.
			if (!hasIntersectedILineNotParentOrChildAt(ilib.getEndIntersection())) {
				float tmpLength = ilib.getDifference() + correctionFromChild;
				correctionFromChild  = 0.0f;
				if (!MathUtilities.isSameFloat(tmpLength, 0.0f, 0.001f)) {
					shiftRight(listToMyAnchor, i, rotation0, tmpLength);
				}
			} else {
				// The foreign line's recorded move, projected on this line's direction, is added
				// to the next sub-line's difference.
				ILineNode tmp = getIntersectedILineNotParentOrChildAt(ilib.getEndIntersection());
				if (tmp != null) {
					correctionFromChild = getRelativeMove(tmp, rotation0);
				}
			}
		}

		// The sub-lines before the anchor are corrected in the opposite direction, rotation plus
		// pi, starting from their start intersections.
		float rotation1 = (float)(Math.PI + rotation0);
		correctionFromChild = 0.0f;
		for (int i=0; i<listFromMyAnchor.size(); i++) {
			SubILineBaseInterface ilib = listFromMyAnchor.get(i);
			float correctionFromMe = 0.0f;
			if (!hasIntersectedILineNotParentOrChildAt(ilib.getStartIntersection())) {
				float tmpLength = ilib.getDifference() + correctionFromChild;
				correctionFromChild  = 0.0f;
				if (!MathUtilities.isSameFloat(tmpLength, 0.0f, 0.001f)) {
					shiftLeft(listFromMyAnchor, i, rotation1, tmpLength);
				} 
			} else {
				ILineNode tmp = getIntersectedILineNotParentOrChildAt(ilib.getStartIntersection());
				if (tmp != null) {
					correctionFromChild = getRelativeMove(tmp, rotation1);
				}
			}
		}

		// Called after both passes so the stored differences are not applied again.
		iLine.resetAutoFix();
	}

	/**
	 * Moves the start intersections from startIndex on, then the start point of the line;
	 * stops without moving the start point at an intersection shared with a line outside
	 * the parent and children.
	 */
	void shiftLeft(Vector<SubILineBaseInterface> subList, int startIndex, float tmpRotation, float distance) {
		ILineInterface me = getILine();
		for (int i=startIndex; i < subList.size(); i++) {
			SubILineBaseInterface sl = subList.get(i);
			GeneralIntersectionInterface tmpAnchor =  sl.getStartIntersection();
			// A foreign crossing ends the shift at once, so neither later intersections nor the
			// line's start point move.
			if (hasIntersectedILineNotParentOrChildAt(tmpAnchor)) return;
			moveChildrenAt(tmpAnchor, tmpRotation, distance);
			// Children anchored here receive the rotation and the distance as their two move
			// values; an intersection that has exactly one arm is not moved itself.
			if (tmpAnchor != null && tmpAnchor.getExtendedArmVector().size() != 1) {
				tmpAnchor.move(tmpRotation, distance);
			}
		}
		// The start point is moved only after every intersection was passed without hitting a
		// foreign line.
		Point3f tmp = MathUtilities.calculateNextPoint(tmpRotation, distance, me.getStartPoint3f());
		me.setStartPoint(tmp.x, tmp.y, tmp.z);
	}

	/**
	 * Moves the end intersections from startIndex on, then the end point of the line;
	 * stops without moving the end point at an intersection shared with a line outside
	 * the parent and children.
	 */
	void shiftRight(Vector<SubILineBaseInterface> subList, int startIndex, float tmpRotation, float distance) {
		ILineInterface me = getILine();
		for (int i=startIndex; i < subList.size(); i++) {
			SubILineBaseInterface sl = subList.get(i);
			GeneralIntersectionInterface tmpAnchor =  sl.getEndIntersection();
			// Same rule as in shiftLeft: a foreign crossing stops the shift before the end point
			// moves.
			if (hasIntersectedILineNotParentOrChildAt(tmpAnchor)) return;
			moveChildrenAt(tmpAnchor, tmpRotation, distance);
			// Unlike shiftLeft, there is no null check, so every sub-line here must have an end
			// intersection.
			if (tmpAnchor.getExtendedArmVector().size() != 1) {
				tmpAnchor.move(tmpRotation, distance);
			}
		}
		Point3f tmp =  MathUtilities.calculateNextPoint(tmpRotation, distance, me.getEndPoint3f());
		me.setEndPoint(tmp.x, tmp.y, tmp.z);
	}

	/**
	 * Returns a node at the greatest depth; when several share that depth, the last one in
	 * pre-order wins because later puts overwrite earlier ones.
	 */
	public ILineNode getFarmostChild() {
		TreeMap<Integer, ILineNode> map = new TreeMap<Integer, ILineNode>();
		addTreeToMap(0, map);

		Object[] arrayKeys = map.keySet().toArray();
		// The map is never empty, since this node itself is always stored at level 0.
		ILineNode node = map.get(arrayKeys[arrayKeys.length-1]);
		return node;
	}


	void addTreeToMap(int level, TreeMap<Integer, ILineNode> map) {
		map.put(level, this);
		for (int i=0; i<this.getChildCount(); i++) {
			((ILineNode)this.getChildAt(i)).addTreeToMap(level+1, map);
		}
	}

	/**
	 * Collects the lines of this node and all its descendants in pre-order.
	 */
	public Vector<ILineInterface> getAllILinesInTree() {
		Vector<ILineInterface> list = new NoDuplicateVector<ILineInterface>();
		exportILines(list);

		return list;
	}


	private void exportILines(Vector<ILineInterface> list) {
		ILineInterface iLine = this.getILine();	
		list.add(iLine);

		for (int i=0; i<this.getChildCount(); i++) {
			((ILineNode)this.getChildAt(i)).exportILines(list);
		}
	}

	public void cutAllILines() {
		cutMeAndChildren();
	}


	/**
	 * Calls cutFromTree on each line of the subtree, parent before children.
	 */
	private void cutMeAndChildren() {
		getILine().cutFromTree();	

		for (int i=0; i<this.getChildCount(); i++) {
			((ILineNode)this.getChildAt(i)).cutMeAndChildren();
		}
	}



	/**
	 * Moves the given sub-line and everything after it away from the anchor by distance, or, for a
	 * sub-line before the anchor, moves it and the ones beyond it the other way; a distance within
	 * 0.001 of zero is ignored.
	 */
	public void shiftSubILine(SubILineBaseInterface subLine, float distance) {
		AutoFixController subController = subLine.getAutoFixController();
		Vector<SubILineBaseInterface> listFromMyAnchor = new Vector<SubILineBaseInterface>();
		Vector<SubILineBaseInterface> listToMyAnchor = new Vector<SubILineBaseInterface>();

		ILineInterface iLine = this.getILine();

		splitSubILines(listToMyAnchor, listFromMyAnchor, subController);

		float rotation0 = iLine.getRotationWorldSpace();
		for (int i=0; i<listToMyAnchor.size(); i++) {
			SubILineBaseInterface ilib = listToMyAnchor.get(i);
			if (ilib == subLine) {
				if (!MathUtilities.isSameFloat(distance, 0.0f, 0.001f)) {
					shiftRight(listToMyAnchor, i, rotation0, distance);
				}
			}
		} 

		float rotation1 = (float)(Math.PI + rotation0);
		for (int i=0; i<listFromMyAnchor.size(); i++) {
			SubILineBaseInterface ilib = listFromMyAnchor.get(i);
			if (ilib == subLine) {
				if (!MathUtilities.isSameFloat(distance, 0.0f, 0.001f)) {
					shiftLeft(listFromMyAnchor, i, rotation1, distance);
				}
			}
		}
	}

	/**
	 * Example: sub-lines A,B,C,D where C starts at the anchor give listToMyAnchor [C,D] and
	 * listFromMyAnchor [B,A], nearest first; if none starts at the anchor, all go reversed into
	 * listFromMyAnchor, and a null iterator leaves both lists empty.
	 */
	private void splitSubILines(final Vector<SubILineBaseInterface> listToMyAnchor, final Vector<SubILineBaseInterface> listFromMyAnchor, AutoFixController subController) {
		ILineInterface iLine = this.getILine();
		boolean start = false;
		Iterator<? extends SubILineBaseInterface> iterator = iLine.getSubILinesIterator(subController);
		while (iterator != null && iterator.hasNext()) {
			SubILineBaseInterface subline = iterator.next();
			// Once set, the flag stays on, so the matching sub-line and all that follow it belong
			// to the first list.
			if (subline.getStartIntersection() == this.anchorIntersection){
				start = true;
			}

			if (start) {
				listToMyAnchor.add(subline);
			} else {
				listFromMyAnchor.add(0, subline);
			}
		}
	}


}
