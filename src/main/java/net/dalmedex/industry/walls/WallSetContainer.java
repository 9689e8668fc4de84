/*
 * Orders a group of wall sets by where each one starts along a reference wall. It also maps ranges
 * and segments from any member into that shared track. getStart and getEnd project a wall's
 * endpoints onto the reference's local x axis, and the comparator sorts members by that start.
 * Members whose world rotation differs from the reference are mirrored.
 */
package net.dalmedex.industry.walls;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.VectorUtilities;

//Holds wall sets ordered by their start position along the original wall
public class WallSetContainer {
	private SortedSet<AbstractWallSet> walls;
	private AbstractWallSet original;

	public WallSetContainer(HashSet<AbstractWallSet> original) {
		walls = new TreeSet<AbstractWallSet>(new SortedWallsCompare());
		for (AbstractWallSet wall : original) {
			if (walls.isEmpty()) {
				// The reference is the first wall the HashSet yields, so which wall it is follows
				// hash order. It must be set before the first add, because the comparator calls
				// getStart, which uses it.
				this.original = wall;
			}
			walls.add(wall);
		}
	}

	public SortedSet<AbstractWallSet> getWalls() {
		return walls;
	}

	public boolean contains(AbstractWallSet set) {
		return walls.contains(set);
	}

	public AbstractWallSet getOriginalWall() {
		return original;
	}

	public AbstractWallSet getControllingWall() {
		return walls.first();
	}

	/**
	 * Mirrors the range within a flipped wall, then shifts it by this wall's start minus the
	 * controlling wall's start. For example, with length 10, (2,5) becomes (5,8), and a start 3
	 * beyond the first wall's start gives (8,11).
	 */
	public void convertTrackSpace(Pair<Float, Float> per, AbstractWallSet wall) {
		if (!matchesRotation(wall)) {
			float temp = per.first;
			per.first = wall.getLength() - per.second;
			per.second = wall.getLength() - temp;
		}
		float offset = getStart(wall) - getStart(walls.first());
		per.first += offset;
		per.second += offset;
	}

	public float getStart(AbstractWallSet wall) {
		float a = original.convertPointToLocal(wall.getStartPoint3f()).x;
		float b = original.convertPointToLocal(wall.getEndPoint3f()).x;
		return (a > b ? b : a);
	}

	public float getEnd(AbstractWallSet wall) {
		float a = original.convertPointToLocal(wall.getStartPoint3f()).x;
		float b = original.convertPointToLocal(wall.getEndPoint3f()).x;
		return (a > b ? a : b);
	}

	public boolean matchesRotation(AbstractWallSet wall) {
		return !isFlipped(wall, original);
	}

	/**
	 * Returns true only when both walls are non-null and their world rotations differ beyond 0.01.
	 * Any mismatch counts as flipped, not only a half turn.
	 */
	public static boolean isFlipped(AbstractWallSet a, AbstractWallSet b) {
		if (a != null && b != null && !MathUtilities.isSameFloat(a.getRotationWorldSpace(), b
				.getRotationWorldSpace(), 0.01f)) {
			return true;
		}
		return false;
	}

	public List<AbstractWallSegment> getWallSegments() {
		List<AbstractWallSegment> segments = new LinkedList<AbstractWallSegment>();
		for (AbstractWallSet wall : walls) {
			Vector<AbstractWallSegment> wallSegs = wall.getSegments();
			Iterator<AbstractWallSegment> iterator = null;
			// Flipped walls are read from the last index down, so every wall's segments run in the
			// reference direction.
			if (!matchesRotation(wall)) {
				iterator = new VectorUtilities.CustomListIterator<AbstractWallSegment>(wallSegs, wallSegs.size() - 1, -1);
			} else {
				iterator = new VectorUtilities.CustomListIterator<AbstractWallSegment>(wallSegs, 0, 1);
			}
			while (iterator.hasNext()) {
				segments.add(iterator.next());
			}
		}
		return segments;
	}

	private class SortedWallsCompare implements Comparator<AbstractWallSet> {
		public int compare(AbstractWallSet a, AbstractWallSet b) {
			// Starts are compared as floats, so only walls with exactly equal starts compare equal
			// and the set keeps only one of those walls.
			return Float.compare(getStart(a), getStart(b));
		}
	}
}
