/*
 * Declares a model's camera paths and the camera stops within each, read and set by animation
 * number and, for stops, by bookmark number as well. I3dWriter reads the animation count and then,
 * for each animation, its name, path type, fly-to and wait times and its stops.
 */
package net.dalmedex.i3d.model;

import java.awt.image.BufferedImage;

/**
 * The camera paths (animations) of a model and the bookmarks (camera stops) in each, addressed by
 * animation and bookmark number. Positions, targets and up vectors are three floats.
 */
public interface I3dExportableBookmarksNode
{
	public void addAnimations(int count);

	public void addBookmarks(int animationNum, int count);

	public float getAnimationFlyToTime(int animationNum);

	public String getAnimationName(int animationNum);

	public float getAnimationWaitTime(int animationNum);

	public float getBookmarkFieldOfViewHorz(int animationNum, int bookmarkNum);

	public float getBookmarkFlyToTime(int animationNum, int bookmarkNum);

	public String getBookmarkName(int animationNum, int bookmarkNum);

	/**
	 * I3dWriter writes exactly three floats from this; a null or shorter array becomes 0, 0, 0.
	 */
	public float[] getBookmarkPosition(int animationNum, int bookmarkNum);

	public float[] getBookmarkTarget(int animationNum, int bookmarkNum);

	public BufferedImage getBookmarkThumbnail(int animationNum, int bookmarkNum);

	/**
	 * A null or short up vector is written as 0, 0, 1.
	 */
	public float[] getBookmarkUpVector(int animationNum, int bookmarkNum);

	/**
	 * I3dWriter stores this and the use-wait-time flag as one byte each, 1 or 0.
	 */
	public boolean getBookmarkUseFlyToTime(int animationNum, int bookmarkNum);

	public boolean getBookmarkUseWaitTime(int animationNum, int bookmarkNum);

	public float getBookmarkWaitTime(int animationNum, int bookmarkNum);

	/**
	 * I3dWriter passes animation numbers 0 through this count minus one to the per-animation
	 * getters.
	 */
	public int getNumAnimations();

	/**
	 * I3dWriter writes this count, then asks for bookmarks 0 through the count minus one.
	 */
	public int getNumBookmarks(int animationNum);

	public void setAnimationFlyToTime(int animationNum, float time);

	public void setAnimationName(int animationNum, String name);

	public void setAnimationWaitTime(int animationNum, float time);

	public void setBookmarkFieldOfViewHorz(int animationNum, int bookmarkNum, float fov);

	public void setBookmarkFlyToTime(int animationNum, int bookmarkNum, float time);

	public void setBookmarkName(int animationNum, int bookmarkNum, String name);

	public void setBookmarkPosition(int animationNum, int bookmarkNum, float[] position);

	public void setBookmarkTarget(int animationNum, int bookmarkNum, float[] target);

	public void setBookmarkThumbnail(int animationNum, int bookmarkNum, BufferedImage thumb);

	public void setBookmarkUpv(int animationNum, int bookmarkNum, float[] upv);

	public void setBookmarkUseFlyToTime(int animationNum, int bookmarkNum, boolean use);

	public void setBookmarkUseWaitTime(int animationNum, int bookmarkNum, boolean use);

	public void setBookmarkWaitTime(int animationNum, int bookmarkNum, float time);

	public String getBookmarkAnnotation(int animationNum, int bookmarkNum);

	public void setBookmarkAnnotation(int animationNum, int bookmarkNum, String annotation);

	/**
	 * Written as a string right after the animation name; null is written as the length -1.
	 */
	public String getAnimationPathType(int animationNum);

	public void setAnimationPathType(int animationNum, String pathType);
}
