/*
 * Declares a worksurface that is a TransformableInterface with two sides, A and B, and supports on
 * left, right and middle. Most queries come in A/B or left/right pairs: available width, support
 * offsets, modesty panel widths, depth transitions and panel mounting. Support lookups tie it to
 * SupportEntityInterface, WorksurfaceSupport, BasicModestyPanelGroup and BasicFreestandingSupport,
 * and getSegment links it back to its WorksurfaceSegment.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.baseclasses.BasicFreestandingSupport;
import net.dalmedex.icecore.basemodule.baseclasses.BasicModestyPanelGroup;

public interface WorksurfaceInterface extends TransformableInterface {

	String getSharedSupportContainerTypeName();


	/**
	 * Triggers are keyed by String, with values of some SupportTrigger subtype.
	 */
	public Map<String, ? extends SupportTrigger> getWorksurfaceTriggers();


	public void calculatePanelMountedSideA();


	public void calculatePanelMountedSideB();


	public float getAvailableWidthAAttribute();


	public float getAvailableWidthBAttribute();


	/**
	 * Four offset getters cover each pairing of side A or B with the left or right support.
	 */
	public float getWidthALeftSupportOffset();

	public float getWidthBLeftSupportOffset();
	
	public float getWidthARightSupportOffset();

	public float getWidthBRightSupportOffset();


	/**
	 * Front left and right points are given as Point3f for support placement.
	 */
	public Point3f getFrontLeftPointForSupport();


	public Point3f getFrontRightPointForSupport();


	public WorksurfaceSegment getSegment();


	public ILineSide getSide();


	public float getWorksurfaceWidth();


	public float getWorksurfaceDepthA();


	public boolean isWave();


	public boolean isSuppressedOrInvalid();


	public boolean isSnappedFreestandingWorksurface();


	public void toggleFreestandingSnappedAttribute();


	public float getSuggestedModestyPanelAWidth();


	public float getSuggestedModestyPanelBWidth();


	/**
	 * Both closest-to-center lookups take the modesty panel width as a float.
	 */
	public WorksurfaceSupport getClosestToCenterLeftSupport(float modestyPanelWidth);


	public WorksurfaceSupport getClosestToCenterRightSupport(float modestyPanelWidth);

	
	/**
	 * Returns a Collection, while getMiddleSupportsValidOrNot below returns a Vector filtered by a
	 * String prefix.
	 */
	public Collection<SupportEntityInterface> getNonPedSupports();


	public SupportEntityInterface getMiddleSupport();


	public boolean isOverlayedModestyPanel();


	public boolean isInsetModestyPanel();

	public float getWorksurfaceHeight();

	
	public float getCurrentModestyPanelLocationFromBackOfWorksurface();
	
	public float getSupportsYOffset();


	public boolean isLeftPositionedDModestyPanel();


	public float getMaxSupportingSpanDistance();


	/**
	 * Depth A and depth B transitions are each checked against a String option.
	 */
	public boolean canTransitionDepthATo(String user_option);


	public boolean canTransitionDepthBTo(String user_option);


	public boolean useDepthForMIDSupportDepth();


	public boolean isPanelMounted();


	public void handleFlip();


	/**
	 * getWorksurfaceDefaultHeight and getWorksurfaceASEHeight are also declared, with the same
	 * signatures, on WorksurfaceIntersection.
	 */
	public float getWorksurfaceDefaultHeight();


	public float getWorksurfaceASEHeight();


	/**
	 * Minimum and maximum depths are asked per BasicFreestandingSupport, so they can differ
	 * between supports.
	 */
	public float getMaximumWorksurfaceDepthFor(BasicFreestandingSupport basicFreestandingSupport);


	public float getMinimumWorksurfaceDepthFor(BasicFreestandingSupport basicFreestandingSupport);


	public SupportEntityInterface getLeftNonPedSupport();


	public SupportEntityInterface getRightNonPedSupport();


	public Vector<SupportEntityInterface> getMiddleSupportsValidOrNot(String prefix);


	/**
	 * Left and right support lookups both take a BasicModestyPanelGroup and a float recommended
	 * location, as getFlushLength takes the same group.
	 */
	public WorksurfaceSupport getLeftSupport(BasicModestyPanelGroup modestyPanelGroup,float recommendedSupportLocation);


	public WorksurfaceSupport getRightSupport(BasicModestyPanelGroup modestyPanelGroup,float recommendedSupportLocation);


	public float getFlushLength(BasicModestyPanelGroup modestyPanelGroup);


	public void calculateMidSupportPoint();
}
