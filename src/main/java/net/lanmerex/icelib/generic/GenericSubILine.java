/*
 * Turns a line length into segment lengths and reads facts back from the segments held by the
 * CoreSubWall base: the remainder segment, x order, first-segment size and summed size
 * differences. Segment sizes come from an attribute, capped at getMaxSegmentSize, and the leftover
 * piece is placed by getRemainderBias.
 */
package net.lanmerex.icelib.generic;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.CoreSubWall;

public class GenericSubILine extends CoreSubWall {

	
	/**
	 * Falls back to the type's default option; the three-argument form then supplies an empty
	 * name.
	 */
	public GenericSubILine(String id, TypeObject type) {
		this(id, type, type.getDefaultOption());
	}
	
	public GenericSubILine(String id, TypeObject type, OptionObject option) {
		this(id, "", type, option);
	}

	public GenericSubILine(String id, String name, TypeObject type, OptionObject option) {
		super(id, name, type, option);
	}
	
	public Object clone() {

	  return buildClone(new GenericSubILine(getId(), getCurrentType(), getCurrentOption()));
	}
	
	public GenericSubILine buildClone(GenericSubILine subILine) {
		super.buildClone(subILine);
		return subILine;
	}

	@Override
	protected AbstractWallSegment getNewSegment() {
		return null;
	}
	
	@Override
	protected void setDimensionFromAttributes(){
		super.setDimensionFromAttributes();
	}
	
	
	@Override
	protected float getMaxSegmentSize() {
		// Cap applied to the desired segment size in getDesiredSegments.
		return 48f;
	}
	
	protected void drawCeilingTrimElevation(Ice2DContainer container) {
		// Do nothing, no ceiling trim
	}	
	
	/**
	 * Returns the first GenericSegment child reporting isRealRemainder, or null when none does;
	 * other child types are skipped.
	 */
	public GenericSegment getRealRemainder() {
		Object realRemainder = null;
		Object secondToLastSegment = null;
		Iterator segmentIter = getChildren();
		while (segmentIter.hasNext()) {
			EntityObject segmentCandidate = (EntityObject)segmentIter.next();
			if (segmentCandidate instanceof GenericSegment) {
				GenericSegment genSegment = (GenericSegment)segmentCandidate;
				if (genSegment.isRealRemainder()) {
					realRemainder = genSegment;
					break;
				}
			}
		}
		return (GenericSegment)realRemainder;
	}
	
	/**
	 * Example with bias 0 and size 48: length 100 gives two 48s and remainder 4, returned as [4,
	 * 48, 48]; any other bias gives [48, 48, 4]. Length 30 gives no full piece and returns [30].
	 */
	protected Vector getDesiredSegments(float length) {
		float desiredSegmentSize = 48f;
		float maxSegmentSize_ = getMaxSegmentSize();
		Vector segments = new Vector();
		// At zero length the attribute is not read, and the result is empty.
		if (length > 0f) {
			Attribute desiredSegmentSizeAttr = getAttributeObject(getSegmentLengthAttributeName());
			if (desiredSegmentSizeAttr != null && !isFrameStyleAttStickBuilt()) {
				String desiredSegmentSizeStr;
				desiredSegmentSizeStr = desiredSegmentSizeAttr.getValueAsString();
				// Throws NumberFormatException if the attribute text is not a number.
				desiredSegmentSize = Float.parseFloat(desiredSegmentSizeStr);
			}
		} // else length was zero, no segments
		if(desiredSegmentSize > maxSegmentSize_){
		 desiredSegmentSize = maxSegmentSize_;
		}

		float remainder = 0f;
		// A zero size from the attribute skips splitting and returns an empty vector.
		if (desiredSegmentSize != 0f) {
			int sizeInt = (int)(length / desiredSegmentSize);
			if (sizeInt > 0) {
				remainder = length - (sizeInt * desiredSegmentSize);
			}
			else {
				remainder = length;
			}
			for (int i = 0; i < sizeInt; i++) {
				segments.add(new Float(desiredSegmentSize));
			}
			// A leftover within 0.01 of zero adds no piece.
			if(!MathUtilities.isSameFloat(remainder, 0f, 0.01f)){
				// bias 0 puts the remainder first, otherwise it goes last
				if (getRemainderBias()==0){
					segments.insertElementAt(new Float(remainder), 0);
				}
				else if(getRemainderBias()==1){
					segments.add(new Float(remainder));
				}else {
					segments.add(new Float(remainder));
				}
			}
		}
		return segments;
	}
	
	public void solve() {
		// Attribute dimensions are applied after the base solve.
		super.solve();
		
		setDimensionFromAttributes();
	}
	
	
	public Object[] getSortedSegments() {
		// Keyed by base-point x, so values come out in ascending x; a segment with the same x as
		// an earlier one replaces it. A non-GenericSegment entry makes the cast throw.
		TreeMap segmentMap = new TreeMap();
		Object lastSegment = null;
		Point3f baseLocation = new Point3f();
		Iterator segmentIter = getSegments().iterator();
		while (segmentIter.hasNext()){
			GenericSegment tempSegment = (GenericSegment)segmentIter.next();
		 baseLocation = tempSegment.getBasePoint3f();   
		 segmentMap.put(new Float(baseLocation.x),tempSegment);
		}
		return segmentMap.values().toArray();
	}

	/**
	 * Returns the first wall segment's thickness, or the passed value when there is none; height
	 * below works the same way.
	 */
	protected float calculateThicknessByFirstSegment(float calculateThickness) {
		float mySegmentThickness = calculateThickness;
		AbstractWallSegment segment_ = getFirstWallSegment();
		if (segment_ != null) {
			mySegmentThickness = segment_.getThickness();
		}
		return mySegmentThickness;

	}
	protected float calculateHeightByFirstSegment(float calculateHeight) {
		float mySegmentHeight = calculateHeight;
		AbstractWallSegment segment_ = getFirstWallSegment();
		if (segment_ != null) {
			mySegmentHeight = segment_.getHeight();
		}
		return mySegmentHeight;

	}
	
	public float getDimLabelDistance() {
    return 40f;
  }
	
	/**
	 * Sums getDifference over GenericSegment entries only. With exactly one segment and a negative
	 * sum, the result becomes that segment's shortest standard size minus its X dimension, so 12
	 * and 10 give 2.
	 */
	public float getDifference(){
		float difference = 0;
		Vector segments = getSegments();
		for(Iterator iterator = segments.iterator(); iterator.hasNext();){
			AbstractWallSegment abstractwallsegment1 = (AbstractWallSegment)iterator.next();
			if(abstractwallsegment1 instanceof GenericSegment){
				GenericSegment genSegment = (GenericSegment)abstractwallsegment1;
				difference += genSegment.getDifference();
			}
		}
		if(segments.size() == 1 && difference < 0){
			AbstractWallSegment abstractwallsegment1 = (AbstractWallSegment)segments.get(0);
			if(abstractwallsegment1 instanceof GenericSegment){
				GenericSegment genSegment = (GenericSegment)abstractwallsegment1;
				difference = genSegment.getShortestStandardSize() - genSegment.getXDimension();
			}
		}
		return difference;
	}
	
	
	

}
