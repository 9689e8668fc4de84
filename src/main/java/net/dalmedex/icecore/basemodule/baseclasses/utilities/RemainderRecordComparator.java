/*
 * Base for the rules that rank candidate lists of segment lengths against one desired segment
 * length and one remainder length. Subclasses supply compare, while this class gives the
 * comparators an order, equality and hash built from their class and the two lengths, and sums a
 * list for them.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Vector;

public abstract class RemainderRecordComparator implements Comparable<RemainderRecordComparator>
{
	protected float desiredSegmentLength;
	protected float remainderLength;
	public RemainderRecordComparator(float desiredSegmentLength, float remainderLength)
	{
		super();
		this.desiredSegmentLength = desiredSegmentLength;
		this.remainderLength = remainderLength;
	}
	/**
	 * In the subclasses shown, the result is 1 when the first list is the better fit, -1 when the
	 * second is, and 0 on a tie.
	 */
	public abstract int compare(Vector<Float> segmentLengths,Vector<Float> segmentLengths2);
	public int compareTo(RemainderRecordComparator o)
   {
		int ret = this.getClass().getName().compareTo(o.getClass().getName());
		if (ret == 0)
      {
			// The sign of the bits follows the sign of the difference: 2.0 minus 1.0 gives a
			// positive int, and an equal pair gives +0 and so 0.
			ret = Float.floatToIntBits(desiredSegmentLength - o.desiredSegmentLength);
      }
		if (ret == 0)
      {
			ret = Float.floatToIntBits(remainderLength - o.remainderLength);
      }
		return ret;
   }
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (!(obj instanceof RemainderRecordComparator))
			return false;
		RemainderRecordComparator rec = (RemainderRecordComparator) obj;
		return Float.compare(desiredSegmentLength, rec.desiredSegmentLength) == 0 && Float.compare(remainderLength, rec.remainderLength) == 0;
	}
	public int hashCode()
	{
		int result = 17;
		result = 31 * result + Float.floatToIntBits(desiredSegmentLength);
		result = 31 * result + Float.floatToIntBits(remainderLength);
		return result;
	}
	public final float getDesiredSegmentLength() {
		return desiredSegmentLength;
	}
	public final float getRemainderLength() {
		return remainderLength;
	}
	protected float getLength(Vector<Float> lengths)
	{
		// An empty list sums to 0.
		float ret = 0;
		for(Float f: lengths)
		{
			ret+=f;
		}
		return ret;
	}
}
