/*
 * Declares one method that takes HTML text and an elevation and returns a string.
 */
package net.dalmedex.icebox.utilities;

public interface MultiTagAppender {
	public String appendElevationInfoToMultiTags(String htmlText, int elevation);
}
