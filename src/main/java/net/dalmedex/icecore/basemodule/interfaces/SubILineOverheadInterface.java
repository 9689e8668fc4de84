/*
 * Narrows the sub-line segment list to OverheadSegment and adds stick-length strings plus a check
 * for whether a real overhead is present.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Vector;

public interface SubILineOverheadInterface extends SubILineBaseInterface {

	@Override
	public Vector<OverheadSegment> getSegments();


	public Vector<String> getStickLengthValues();


	public boolean hasRealOverhead();
}
