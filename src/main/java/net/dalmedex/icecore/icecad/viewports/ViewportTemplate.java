/*
 * Holds the settings for one sheet viewport and turns them into CAD nodes. The caller sets a
 * placement and fills minExtents and maxExtents in place. It then calls calculateBounds, which
 * turns the sheet size into an aspect ratio, and calculateWorldHeight, which fits the extents into
 * a world window of that ratio. Finally createAcadViewport adds a viewport node plus a title label
 * and a scale label to a named paper space. Each step reads fields written by the one before it,
 * so this order is required.
 */
package net.dalmedex.icecore.icecad.viewports;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadTextAlignment;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadMTextNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadViewportNode;
import net.dalmedex.icecore.icecad.ice.tree.space.AutoCADPaperDrawingSpace;
import net.dalmedex.icecore.icecad.ice.tree.visualstyle.IceCadVisualStyleNode;

public class ViewportTemplate {

	public static enum ViewportType {
		TOP_PLAN_VIEW,
		TOP_WORKSURFACE,
		FRONT_ELEVATION,
		ORTHO_FROM_RIGHT,
		ORTHO_FROM_LEFT
	}
	
	private ViewportType type = ViewportType.FRONT_ELEVATION;
	private String title = "";
	private int id;
	private static int idPool = 0;
	private int pageNumber = 0;
	private Viewport2dPlacement placement;

	private Vector3d frontDirection;
	private double twistAngle;
	private Matrix4d twistMat;
	
	/**
	 * Starting at positive and negative infinity means the first point recorded sets both corners.
	 * This class never writes them after construction, and if they are left untouched, max minus
	 * min is negative infinity, so no derived size is finite.
	 */
	private Point3f minExtents = new Point3f(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
	private Point3f maxExtents = new Point3f(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);

	private String visualStyle;
	
	private double vpPaperSpaceRatio;
	private double worldWidth;
	private double worldHeight;
	private double origWorldHeight;
	private double origWorldWidth;
	private Vector3f viewDirection;
	private static final double EXTENTS_BUFFER = .05;
	/**
	 * Scales each extents span by 5%; for example, a 10-unit span becomes a 10.5-unit window.
	 */
	private static final double EXTENTS_FACTOR = 1.05;
	/**
	 * Added beyond the extents for clip plane values; for example, maxExtents.z of 3 gives a front
	 * clip of 3.1 in a top plan view.
	 */
	private static final double EXTENTS_MARGIN = .1;
	
	public ViewportTemplate(ViewportType type, String title, int pageNumber, String visualStyle){
		setType(type);
		setTitle(title);
		setPageNumber(pageNumber);
		setVisualStyle(visualStyle);
	}
	
	public void setPlacement(Viewport2dPlacement placement){
		this.placement = placement;
	}
	
	public Viewport2dPlacement get2dPlacement(){
		return placement;
	}

	public ViewportType getType() {
		return type;
	}

	public void setType(ViewportType type) {
		this.type = type;
	}

	public String getVisualStyle() {
		return visualStyle;
	}

	public void setVisualStyle(String visualStyle) {
		this.visualStyle = visualStyle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * Copies the direction, so later changes to the caller's vector have no effect. A twist
	 * smaller than 0.001 in magnitude leaves an identity matrix, but the raw twistAngle is still
	 * stored and passed to top views.
	 */
	public void setFrontDirection(Vector3d frontDirection, double twistAngle) {
		this.frontDirection = new Vector3d(frontDirection);
		this.twistAngle = twistAngle;
		this.twistMat = new Matrix4d();
		this.twistMat.setIdentity();
		if(Math.abs(this.twistAngle) > 0.001f)
			this.twistMat.rotZ(this.twistAngle);
	}

	
	/**
	 * Returns the live point rather than a copy, so changing it changes what calculateWorldHeight
	 * and createAcadViewport use.
	 */
	public Point3f getMinExtents() {
		return minExtents;
	}

	
	public Point3f getMaxExtents() {
		return maxExtents;
	}

	
	public Matrix4d getTwistMatrix() {
		return twistMat;
	}
	
	/**
	 * Sets the sheet size on the placement and records the width-to-height ratio of its
	 * margin-reduced rectangle; for example, an inner area of 30 by 20 gives 1.5. This must
	 * precede calculateWorldHeight and setWorldHeight, which both read vpPaperSpaceRatio.
	 */
	public void calculateBounds(float papersizeX, float papersizeY){
		this.placement.setBounds(papersizeX, papersizeY);
		vpPaperSpaceRatio = placement.get2dWidthWithMargins()/placement.get2dHeightWithMargins();
	}
	
	/**
	 * Front elevation uses the X and Z spans, and every other type uses the X and Y spans, each
	 * multiplied by 1.05.
	 */
	public void calculateWorldHeight(){

		if(this.type == ViewportType.FRONT_ELEVATION){
			worldWidth = (maxExtents.x - minExtents.x) * EXTENTS_FACTOR;
			worldHeight = (maxExtents.z - minExtents.z) * EXTENTS_FACTOR;
		}
		else if((this.type == ViewportType.TOP_PLAN_VIEW) || (this.type == ViewportType.TOP_WORKSURFACE)){
			worldWidth = (maxExtents.x - minExtents.x) * EXTENTS_FACTOR;
			worldHeight = (maxExtents.y - minExtents.y) * EXTENTS_FACTOR;
		}
		else if((this.type == ViewportType.ORTHO_FROM_LEFT) || (this.type == ViewportType.ORTHO_FROM_RIGHT)){
			worldWidth = (maxExtents.x - minExtents.x) * EXTENTS_FACTOR;
			worldHeight = (maxExtents.y - minExtents.y) * EXTENTS_FACTOR;
		}
		
		// Keeps the padded but uncorrected size so that createAcadViewport can later shrink the
		// viewport back to it.
		origWorldWidth = worldWidth;
		origWorldHeight = worldHeight;
		
		// For example, with X and Y spans of 20 and 10 and a ratio of 1.5, the window is 21 by
		// 10.5; 21 / 10.5 = 2 exceeds 1.5, so the height becomes 14.
		worldHeight = correctHeight(worldWidth, worldHeight);
		
		// Only the ortho types recompute the width from the corrected height; the other types keep
		// the padded span width even when the height was raised.
		if((this.type == ViewportType.ORTHO_FROM_LEFT) || (this.type == ViewportType.ORTHO_FROM_RIGHT))
			worldWidth = vpPaperSpaceRatio * worldHeight;
		
	}
	
	/**
	 * Raises the height only when the window is wider relative to its height than the paper, so
	 * the full width fits; a relatively taller window is returned unchanged.
	 */
	private double correctHeight(double wWidth, double wHeight){
		if((wWidth/wHeight) > vpPaperSpaceRatio)
			wHeight = wWidth/vpPaperSpaceRatio;
		return wHeight;
	}
	
	public double getWorldHeight(){
		return worldHeight;
	}
	
	/**
	 * Overrides the computed height and derives the width from the current paper ratio; the
	 * origWorld values are left as they are.
	 */
	public void setWorldHeight(double worldHeight){
		this.worldHeight = worldHeight;
		worldWidth = vpPaperSpaceRatio * this.worldHeight;
	}
	
	/**
	 * Requires a placement and a prior run of calculateBounds and calculateWorldHeight. The switch
	 * picks the model-space center, the view direction and the clip planes for each type, while
	 * the paper-space center is always the middle of the margin-reduced placement rectangle.
	 */
	public void createAcadViewport(IceCadIceApp app, String paperSpaceName, IceCadLayer layer, String scale, float titleSize, float scaleSize){
		
		IceCadNodeContainer nodeContainer = app.getIceCadDataModelListener().getNodeContainer();
		IceCadVisualStyleNode vsNode = nodeContainer.getOrCreateVisualStyle(visualStyle);
		Point3f wcenterPoint, wviewDirection;
		AutoCADPaperDrawingSpace cadVPps = nodeContainer.getOrCreatePaperDrawingSpace(paperSpaceName);
		boolean frontClipOn, backClipOn;
		double frontClipValue, backClipValue, twistAngle; 
		Point2f wviewCenter;
		boolean notToScale = false;
		
		switch(type){
		
		case TOP_PLAN_VIEW: 
			wviewCenter = new Point2f((maxExtents.x + minExtents.x) * .5f, (maxExtents.y + minExtents.y) * .5f);
			wcenterPoint = new Point3f((float)(placement.getXWithMargin() + (placement.get2dWidthWithMargins()/2)), (float)(placement.getYWithMargin() + (placement.get2dHeightWithMargins()/2)), 0f);
			wviewDirection = new Point3f(0f, 0f, 1f);
			// Front and back planes bracket the model's Z range with 0.1 on each side.
			frontClipValue = maxExtents.z + EXTENTS_MARGIN;
			backClipValue = minExtents.z - EXTENTS_MARGIN;
			frontClipOn = true;
			backClipOn = true;		
			twistAngle = this.twistAngle;
			break;
			
		case TOP_WORKSURFACE:
			wviewCenter = new Point2f((maxExtents.x + minExtents.x) * .5f, (maxExtents.y + minExtents.y) * .5f);
			wcenterPoint = new Point3f((float)(placement.getXWithMargin() + (placement.get2dWidthWithMargins()/2)), (float)(placement.getYWithMargin() + (placement.get2dHeightWithMargins()/2)), 0f);
			wviewDirection = new Point3f(0f, 0f, 1f);
			frontClipValue = maxExtents.z + EXTENTS_MARGIN;
			// Unlike the plan view, the back plane sits exactly at minExtents.z, with no margin.
			backClipValue = minExtents.z;
			frontClipOn = true;
			backClipOn = true;		
			twistAngle = this.twistAngle;
			break; 
			
		case FRONT_ELEVATION:
			wviewCenter = new Point2f((maxExtents.x + minExtents.x) * .5f, (maxExtents.z + minExtents.z) * .5f);
			wcenterPoint = new Point3f((float)(placement.getXWithMargin() + (placement.get2dWidthWithMargins()/2)), (float)(placement.getYWithMargin() + (placement.get2dHeightWithMargins()/2)), 0f);
			// setFrontDirection must have been called first, or copying the null direction throws
			// a NullPointerException; the clip values are the Y bounds negated, and the twist is
			// forced to zero.
			wviewDirection = new Point3f(frontDirection);
			frontClipValue = -(minExtents.y - EXTENTS_MARGIN);
			backClipValue = -(maxExtents.y + EXTENTS_MARGIN);
			frontClipOn = true;
			backClipOn = true;		
			twistAngle = 0.0f;
			break; 
			
		case ORTHO_FROM_LEFT:
		case ORTHO_FROM_RIGHT:
			wviewCenter = new Point2f((maxExtents.x + minExtents.x) * .5f, (maxExtents.y + minExtents.y) * .5f);
			wcenterPoint = new Point3f((float)(placement.getXWithMargin() + (placement.get2dWidthWithMargins()/2)), (float)(placement.getYWithMargin() + (placement.get2dHeightWithMargins()/2)), 0);
			// Uses the vector given to setViewDirection; these two types are labelled not to
			// scale.
			wviewDirection = new Point3f(viewDirection);
			frontClipValue = minExtents.z - EXTENTS_MARGIN;
			backClipValue = maxExtents.z + EXTENTS_MARGIN;
			frontClipOn = true;
			backClipOn = true;
			twistAngle = 0.0f;
			notToScale = true;
			break;
			
		default: 
			wviewCenter = new Point2f((maxExtents.x + minExtents.x) * .5f, (maxExtents.y + minExtents.y) * .5f);
			wcenterPoint = new Point3f((float)(placement.getXWithMargin() + (placement.get2dWidthWithMargins()/2)), (float)(placement.getYWithMargin() + (placement.get2dHeightWithMargins()/2)), 0f);
			wviewDirection = new Point3f(0f, 0f, 1f);
			frontClipValue = maxExtents.z + EXTENTS_MARGIN;
			backClipValue = minExtents.z - EXTENTS_MARGIN;
			frontClipOn = true;
			backClipOn = true;		
			twistAngle = this.twistAngle;
		}
		
		// Shrinks the viewport to the part of the corrected window that the padded extents fill.
		// For example, an original height of 10.5 against a corrected 14 gives 0.75, so a 20-unit
		// inner rectangle yields a 15-unit viewport showing a 10.5-unit world height; the width
		// ratio is 1 except for the ortho types.
		double heightRatio = origWorldHeight/worldHeight;
		double widthRatio = origWorldWidth/worldWidth;
		this.createViewport(app.getIceCadDataModelListener().getNodeContainer(), paperSpaceName, placement.get2dWidthWithMargins() * widthRatio, placement.get2dHeightWithMargins() * heightRatio,
		                    wcenterPoint, worldHeight * heightRatio, wviewCenter, wviewDirection, frontClipOn, frontClipValue, backClipOn, backClipValue, twistAngle,
		                    vsNode, layer);
	
		double yOffset = placement.getYWithMargin() - (placement.getBottomMargin() * 0.10); //labels sit just below the viewport, inside the bottom margin
		
		// The title sits 0.1 to the right of the placement's outer left edge, ignoring the left
		// margin.
		IceCadMTextNode ct = new IceCadMTextNode(nodeContainer, layer, title, titleSize, 0.0f, new Point3f((float)(placement.getXWithoutMargin() + (.1)), (float)yOffset, 0f), 0.0f, CadTextAlignment.TOP_LEFT);
		ct.setDrawingSpace(cadVPps);
		ct.detach();
		
		String scaleString = "SCALE: ";
		// Ortho views print NOT TO SCALE in place of the caller's scale text.
		if(notToScale){
			scaleString += "NOT TO SCALE";
		}
		else {
			scaleString += scale;
		}
		// The scale label is right-aligned 0.1 inside the outer right edge, at the same height as
		// the title.
		IceCadMTextNode cts = new IceCadMTextNode(nodeContainer, layer, scaleString, scaleSize, 0.0f, new Point3f((float)(placement.getXWithoutMargin() + placement.get2dWidthWithoutMargins() - (.1)), (float)yOffset, 0f), 0.0f, CadTextAlignment.TOP_RIGHT);
		cts.setDrawingSpace(cadVPps);
		cts.detach();

	}
	
	/**
	 * Narrows each double to float for the node constructor and puts the viewport into the named
	 * paper space, fetched or created by name; the visual style is applied after the node is
	 * built.
	 */
	private void createViewport(IceCadNodeContainer nodeContainer, String drawingSpace, double width, double height, Point3f wcenterPoint, double worldHeight, Point2f wviewCenter, Point3f wviewDirection, boolean frontClipOn, double frontClipValue, boolean backClipOn, double backClipValue, double twistAngle, IceCadVisualStyleNode vsNode, IceCadLayer layer) {
		
		AutoCADPaperDrawingSpace cadVPps = nodeContainer.getOrCreatePaperDrawingSpace(drawingSpace);
		
		IceCadViewportNode cadViewport = new IceCadViewportNode(nodeContainer, layer, cadVPps, (float)width, (float) height, wcenterPoint, (float) worldHeight, wviewCenter, wviewDirection, frontClipOn, (float) frontClipValue, backClipOn, (float) backClipValue, twistAngle);
		cadViewport.detach();
		cadViewport.setVisualStyle(vsNode);
		
	}
	
	/**
	 * Stores the reference, unlike setFrontDirection, so the vector is copied only when
	 * createAcadViewport runs.
	 */
	public void setViewDirection(Vector3f wviewDirection) {
		this.viewDirection = wviewDirection;
	}
}
