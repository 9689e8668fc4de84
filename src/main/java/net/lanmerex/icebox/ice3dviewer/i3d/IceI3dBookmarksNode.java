/*
 * Collects animations and their bookmarks into a list of Animation objects. A caller first
 * allocates entries with addAnimations and addBookmarks, then fills them through the setters by
 * index; a setter on an index not yet allocated throws IndexOutOfBoundsException from ArrayList.
 * Vector values are converted on the way in by swapping Y and Z and negating the new Z. The
 * getters return zero, null or false and never read the list, so data goes in only through the
 * setters and comes out only through getList.
 */
package net.lanmerex.icebox.ice3dviewer.i3d;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import net.dalmedex.i3d.model.I3dExportableBookmarksNode;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;

public class IceI3dBookmarksNode implements I3dExportableBookmarksNode {
	
	/**
	 * The animationNum arguments index this list, and bookmarkNum indexes each Animation's own
	 * bookmark list.
	 */
	private ArrayList<Animation> animList = new ArrayList<Animation>();
	
	/**
	 * Returns the live list, not a copy, so changes made by the caller show up here.
	 */
	public ArrayList<Animation> getList()
	{
		return animList;
	}

	@Override
	public void addAnimations(int count) 
	{
		// Appends count new Animations after any already present, so a second call extends the
		// list rather than replacing it; a count of zero or less adds nothing.
		for (int i = 0; i < count; ++i)
		{
			animList.add(new Animation());
		}
	}

	@Override
	public void addBookmarks(int animationNum, int count) {
		// Throws IndexOutOfBoundsException if addAnimations has not yet created animation
		// animationNum.
		Animation anim = animList.get(animationNum);
		for (int i = 0; i < count; ++i)
		{
			anim.getBookmarks().add(new BookmarkScene());
		}
		
	}

	@Override
	public float getAnimationFlyToTime(int animationNum) {		return 0;	}

	@Override
	public String getAnimationName(int animationNum) {		return null;	}

	@Override
	public float getAnimationWaitTime(int animationNum) {		return 0;	}

	@Override
	public float getBookmarkFieldOfViewHorz(int animationNum, int bookmarkNum) {		return 0;	}

	@Override
	public float getBookmarkFlyToTime(int animationNum, int bookmarkNum) {		return 0;	}

	@Override
	public String getBookmarkName(int animationNum, int bookmarkNum) {		return null;	}

	@Override
	public float[] getBookmarkPosition(int animationNum, int bookmarkNum) {		return null;	}

	@Override
	public float[] getBookmarkTarget(int animationNum, int bookmarkNum) {		return null;	}

	@Override
	public BufferedImage getBookmarkThumbnail(int animationNum, int bookmarkNum) {		return null;	}

	@Override
	public float[] getBookmarkUpVector(int animationNum, int bookmarkNum) {		return null;	}

	@Override
	public boolean getBookmarkUseFlyToTime(int animationNum, int bookmarkNum) {		return false;	}

	@Override
	public boolean getBookmarkUseWaitTime(int animationNum, int bookmarkNum) {		return false;	}

	@Override
	public float getBookmarkWaitTime(int animationNum, int bookmarkNum) {		return 0;	}

	/**
	 * Returns 0 however many animations were added, so counts must be read from getList instead.
	 */
	@Override
	public int getNumAnimations() {		return 0;	}

	@Override
	public int getNumBookmarks(int animationNum) {		return 0;	}

	@Override
	public void setAnimationFlyToTime(int animationNum, float time) {
		animList.get(animationNum).setFlyToTime(time);
		
	}

	@Override
	public void setAnimationName(int animationNum, String name) {
		animList.get(animationNum).setName(name);
	}

	@Override
	public void setAnimationWaitTime(int animationNum, float time) {
		animList.get(animationNum).setWaitTime(time);
		
	}

	@Override
	public void setBookmarkFieldOfViewHorz(int animationNum, int bookmarkNum, float fov) {
		animList.get(animationNum).getBookmarks().get(bookmarkNum).setFov(fov);
		
	}

	@Override
	public void setBookmarkFlyToTime(int animationNum, int bookmarkNum, float time) {
		animList.get(animationNum).getBookmarks().get(bookmarkNum).setFlyToTime(time);
		
	}

	@Override
	public void setBookmarkName(int animationNum, int bookmarkNum, String name) {
		animList.get(animationNum).getBookmarks().get(bookmarkNum).setName(name);
		
	}

	@Override
	public void setBookmarkPosition(int animationNum, int bookmarkNum, float[] position) {
		// Maps (x, y, z) to (x, z, -y); for example, (1, 2, 3) is stored as (1, 3, -2). The array
		// needs at least three elements.
		animList.get(animationNum).getBookmarks().get(bookmarkNum).setOrigin(new float[] {position[0],position[2],-position[1]});
		
	}

	@Override
	public void setBookmarkTarget(int animationNum, int bookmarkNum, float[] target) {
		// Uses the same axis mapping as the position, so the target stays in the same space.
		animList.get(animationNum).getBookmarks().get(bookmarkNum).setTarget(new float[] {target[0],target[2],-target[1]});
		
	}

	@Override
	public void setBookmarkThumbnail(int animationNum, int bookmarkNum, BufferedImage thumb) {
		
	}

	@Override
	public void setBookmarkUpv(int animationNum, int bookmarkNum, float[] upv) {
		// The up vector is mapped the same way, so it stays consistent with the position and
		// target.
		animList.get(animationNum).getBookmarks().get(bookmarkNum).setUpv(new float[] {upv[0],upv[2],-upv[1]});
		
	}

	@Override
	public void setBookmarkUseFlyToTime(int animationNum, int bookmarkNum, boolean use) {
		animList.get(animationNum).getBookmarks().get(bookmarkNum).setUseFlyToTime(use);
		
	}

	@Override
	public void setBookmarkUseWaitTime(int animationNum, int bookmarkNum, boolean use) {
		animList.get(animationNum).getBookmarks().get(bookmarkNum).setUseWaitTime(use);
	}

	@Override
	public void setBookmarkWaitTime(int animationNum, int bookmarkNum, float time) {
		animList.get(animationNum).getBookmarks().get(bookmarkNum).setWaitTime(time);
	}

	@Override
	public String getBookmarkAnnotation(int animationNum, int bookmarkNum) {
		return null;
	}

	@Override
	public void setBookmarkAnnotation(int animationNum, int bookmarkNum, String annotation) {

		animList.get(animationNum).getBookmarks().get(bookmarkNum).setAnnotation(annotation);
	}

	@Override
	public String getAnimationPathType(int animationNum) {
		return null;
	}

	@Override
	public void setAnimationPathType(int animationNum, String pathType) {
		// A null path type falls back to the persist string of LINEAR_PLUS.
		if(pathType == null)
		{
			pathType = Animation.PathType.LINEAR_PLUS.getPersistString();
		}
		Animation anim = animList.get(animationNum);
		Animation.PathType[] types = Animation.PathType.values();
		// Matches by persist string; if no type matches, the animation's path type is left
		// unchanged.
		for(int i = 0; i < types.length; i++)
		{
			if(types[i].getPersistString().equals(pathType))
			{
				anim.setPathType(types[i]);
				break;
			}
		}
	}

}
