/*
 * Hands every caller one shared caching override detector, created when the class loads.
 */
package com.dalmedex.icebox.icecore.aspects;

public class MethodOverrideDetectorObtainer {

	private static IceMethodOverrideDetector detector = new CachingMethodOverrideDetector();
	
	public static IceMethodOverrideDetector get(){
		
		return detector;
	}
	
}
