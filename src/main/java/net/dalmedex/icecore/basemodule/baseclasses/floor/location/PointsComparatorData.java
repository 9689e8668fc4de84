/*
 * Orders points by their distance from a fixed start point, treating distances within 0.01 of each
 * other as equal. If the start point is null, every pair compares as equal.
 */
package net.dalmedex.icecore.basemodule.baseclasses.floor.location;

import java.util.Comparator;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;

public class PointsComparatorData implements Comparator<Point3f> {
	Point3f startPoint = null;
	
	public PointsComparatorData(Point3f origin){
		this.startPoint = origin;
	}
	
	@Override
    public int compare(Point3f arg1, Point3f arg2) {
		int flag = 0;
		
		if(this.startPoint != null){
			Point3f p1 = arg1;
			Point3f p2 = arg2;
			
			float d1 = this.startPoint.distance(p1);
			float d2 = this.startPoint.distance(p2);
			
			// Returning 0 for near-equal distances makes any TreeMap that uses this comparator
			// keep only one of those points.
			if(MathUtilities.isSameFloat(d1, d2, 0.01f)){
				flag = 0;
			}else if(MathUtilities.isLessThanOrEqualTo(d1, d2, 0.01f)){
				flag = -1;
			}else {
				flag = 1;
			}
		}
		
		return flag;
	}

}
