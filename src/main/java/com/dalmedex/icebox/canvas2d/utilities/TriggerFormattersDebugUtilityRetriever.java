/*
 * Hands out two shared TriggerFormattersDebugUtility instances, one for indicators and one for
 * spaces, each created once when the class loads and returned to every caller.
 */
package com.dalmedex.icebox.canvas2d.utilities;

public class TriggerFormattersDebugUtilityRetriever {

	private static TriggerFormattersDebugUtility forIndicators = new TriggerFormattersDebugUtility();
	private static TriggerFormattersDebugUtility forSpaces = new TriggerFormattersDebugUtility();
	
	public static TriggerFormattersDebugUtility getForIndicators() {
		return forIndicators;
	}
	
	public static TriggerFormattersDebugUtility getForSpaces() {
		return forSpaces;
	}
	
}
