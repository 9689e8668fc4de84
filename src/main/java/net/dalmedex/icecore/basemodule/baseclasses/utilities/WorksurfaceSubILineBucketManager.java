/*
 * A sub-ILine bucket manager for worksurfaces that adds only a package-visible minimum blank
 * segment length and passes construction straight to its parent.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;

public class WorksurfaceSubILineBucketManager extends SubILineBucketManager{
	
	/**
	 * Static and not final, so any change applies to every instance at once.
	 */
	static float Min_Blank_Segment_Length = 6.0f;
	
	public WorksurfaceSubILineBucketManager(SubILineBaseInterface subILine, BucketGroup group){
		super(subILine, group);
	}
}
