/*
 * Holds one saved camera view as plain mutable state: a name, the camera position, target and up
 * vector, plus a screenshot file name and size and a flag for showing the view in a proposal.
 * Nothing here computes; callers set and read the fields directly, and the vectors are stored by
 * reference, so later changes to a passed-in point show up in the bookmark.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class BookMark
{
	
	private String name;
	private Point3f camPosition;
	private Point3f camTarget;
	private Vector3f camOrientation;
	private String filename;
	private int screenshotWidth;
	private int screenshotHeight;
	private boolean showInProposal = false;
	
	public BookMark()
	{
		
	}
	/**
	 * Fills the screenshot fields with defaults: a placeholder path so the file name is not null,
	 * and a 394 by 167 size; showInProposal stays false.
	 */
	public BookMark(String name, Point3f position, Point3f target, Vector3f up)
	{
		this.name = name;
		this.camPosition = position;
		this.camTarget = target;
		this.camOrientation = up;
		
		// Not null, place holder.
		this.filename = "screenshots/notgenerated.gif";
		
		this.screenshotWidth = 394;
		this.screenshotHeight = 167;
	}
	
	public Point3f getCamPosition() {
		return camPosition;
	}
	public void setCamPosition(Point3f camPosition) {
		this.camPosition = camPosition;
	}
	public Point3f getCamTarget() {
		return camTarget;
	}
	public void setCamTarget(Point3f camTarget) {
		this.camTarget = camTarget;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Needs both camera points set, since toString is called on each of them.
	 */
	public String toString()
	{
		return "Name :" + name + " Cam Position : " + camPosition.toString() + " Cam Target " + camTarget.toString() ;
	}
	public boolean isShowInProposal() {
		return showInProposal;
	}
	public void setShowInProposal(boolean showInProposal) {
		this.showInProposal = showInProposal;
	}
	public String getFileName() {
		return filename;
	}
	
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public Vector3f getCamOrientation() {
		return camOrientation;
	}
	
	public int getScreenshotHeight() {
		return screenshotHeight;
	}
	
	public void setScreenshotHeight(int screenshotHeight) {
		this.screenshotHeight = screenshotHeight;
	}
	
	public int getScreenshotWidth() {
		return screenshotWidth;
	}
	
	public void setScreenshotWidth(int screenshotWidth) {
		this.screenshotWidth = screenshotWidth;
	}
	/**
	 * @param camOrientation the camOrientation to set
	 */
	public void setCamOrientation(Vector3f camOrientation) {
		this.camOrientation = camOrientation;
	}		
}
