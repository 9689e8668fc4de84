/*
 * Keeps point and line snap rules in separate Vectors. The getters return the live lists, so
 * callers see later additions, and duplicates are kept.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import java.util.Collection;
import java.util.Vector;

public class NonEntitySnappablesCollection {
	private Collection<NonEntityPointToPointSnapRule> pointSnaps = new Vector<NonEntityPointToPointSnapRule>();
	private Collection<NonEntityPointToLineSnapRule> lineSnaps = new Vector<NonEntityPointToLineSnapRule>();

	public void addPointToPointSnapRule(NonEntityPointToPointSnapRule rule) {
		pointSnaps.add(rule);
	}

	public void addPointToLineSnapRule(NonEntityPointToLineSnapRule rule) {
		lineSnaps.add(rule);
	}

	public Collection<NonEntityPointToPointSnapRule> getPointSnaps() {
		return pointSnaps;
	}

	public Collection<NonEntityPointToLineSnapRule> getLineSnaps() {
		return lineSnaps;
	}
}
