/*
 * Picks post configuration and extension settings for the start and end intersections of a spine
 * line so that, on one side, their pullbacks add up to the half depth panels taken by other lines
 * crossing that side. The constructor caches both end intersections. getNumberOfILines counts the
 * crossing lines, and needsAutoFix compares twice that count with the summed pullbacks. autoFix
 * looks the count up in two fixed tables, one of allowed pairs and one of single choices, keeps
 * any hard-coded configuration, and applies the first row that fits. getAutoFixPriority derives an
 * ordering number from the same count.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.Collection;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.AutoFixableIntersection;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.Segment;

/**
 * To aid resolve complexity in Spine and TEnd intersections
 */
public class MixedIntersectionAutoFixer {
	
	/**
	 * The line and side are fixed at construction, and the end intersections are read only once,
	 * in the constructor, so later changes to the line's ends are not seen by this instance.
	 */
	private ILineInterface spineILine = null;
	private ILineSide side = null;
	private GeneralIntersectionInterface startIntersection; 
	private GeneralIntersectionInterface endIntersection;
	
	/**
	 * Each constant pairs a configuration name, which the tables match against, with an extension
	 * string; the whole wrapper is handed to setPostConfigurationAndExtension when a row is
	 * chosen.
	 */
	static final PostConfigurationAndExtensionWrapper SPINE_END_FLUSH = new PostConfigurationAndExtensionWrapper("SpineEnd", "flush", -1);
	static final PostConfigurationAndExtensionWrapper SPINE_END_ONE_PANEL = new PostConfigurationAndExtensionWrapper("SpineEnd", "onepanel", 1);
	static final PostConfigurationAndExtensionWrapper SPINE_END_TWO_PANEL = new PostConfigurationAndExtensionWrapper("SpineEnd", "twopanel", 3);
	static final PostConfigurationAndExtensionWrapper T_END_0 = new PostConfigurationAndExtensionWrapper("TEnd", "0",1);
	static final PostConfigurationAndExtensionWrapper T_END_1 = new PostConfigurationAndExtensionWrapper("TEnd", "1", 2);
	static final PostConfigurationAndExtensionWrapper T_END_3 = new PostConfigurationAndExtensionWrapper("TEnd", "3", 4);

	/*
	 * Allowed post configurations for the start and end intersections,
	 * by number of half depth panels on the side
	 */
	private static final TwoIntersectionsInfo[] TWO_INTERSECTIONS_INFO = new TwoIntersectionsInfo[]{
		new TwoIntersectionsInfo(0, T_END_0, T_END_0),
		new TwoIntersectionsInfo(0, T_END_0, SPINE_END_ONE_PANEL),
		new TwoIntersectionsInfo(0, T_END_1, SPINE_END_FLUSH),
		new TwoIntersectionsInfo(0, SPINE_END_ONE_PANEL, T_END_0),
		new TwoIntersectionsInfo(0, SPINE_END_FLUSH, T_END_1),
		new TwoIntersectionsInfo(0, SPINE_END_ONE_PANEL, SPINE_END_ONE_PANEL),
		new TwoIntersectionsInfo(2, T_END_1, T_END_1),
		new TwoIntersectionsInfo(2, T_END_0, SPINE_END_TWO_PANEL),
		new TwoIntersectionsInfo(2, SPINE_END_TWO_PANEL, T_END_0),
		new TwoIntersectionsInfo(2, SPINE_END_ONE_PANEL, SPINE_END_TWO_PANEL),
		new TwoIntersectionsInfo(2, SPINE_END_TWO_PANEL, SPINE_END_ONE_PANEL),
		new TwoIntersectionsInfo(4, T_END_3, T_END_1),
		new TwoIntersectionsInfo(4, T_END_1, T_END_3),
		new TwoIntersectionsInfo(4, SPINE_END_TWO_PANEL, SPINE_END_TWO_PANEL),
		new TwoIntersectionsInfo(6, T_END_3, T_END_3)
	};
	
	/*
	 * Allowed post configuration for a single intersection,
	 * by number of half depth panels it has to cover
	 */
	private static final OneIntersectionInfo[] ONE_INTERSECTION_INFO = new OneIntersectionInfo[]{
		new OneIntersectionInfo(0, T_END_0),
		new OneIntersectionInfo(0, SPINE_END_ONE_PANEL),
		new OneIntersectionInfo(1, T_END_1),
		new OneIntersectionInfo(2, SPINE_END_TWO_PANEL),
		new OneIntersectionInfo(3, T_END_3),
		new OneIntersectionInfo(4, T_END_3),
		new OneIntersectionInfo(5, T_END_3),
		new OneIntersectionInfo(6, T_END_3)
	};
	
	/**
	 * spineILine must be non-null because its ends are read here straight away.
	 */
	public MixedIntersectionAutoFixer(ILineInterface spineILine, ILineSide side) {
		this.spineILine = spineILine;
		this.side = side;
		this.startIntersection = this.spineILine.getStartIntersection();
		this.endIntersection = this.spineILine.getEndIntersection();
	}
	
	/**
	 * True when at least one end is an AutoFixableIntersection whose post extension is not
	 * hard-coded.
	 */
	public boolean canAutoFix() {
		return canAutoFixIntersection(true) || canAutoFixIntersection(false);
	}
	
	/**
	 * A null or non-fixable intersection fails the instanceof test and gives false.
	 */
	private boolean canAutoFixIntersection(boolean isStart) {
		GeneralIntersectionInterface intersection = null;
		if (isStart) {
			intersection = startIntersection;
		} else {
			intersection = endIntersection;
		}
		return intersection instanceof AutoFixableIntersection && !((AutoFixableIntersection) intersection).isPostExtensionHardCoded();
	}
	
	/**
	 * This is a separate check from the extension one: an end can be fixable while its
	 * configuration is fixed, and then autoFix must match that configuration exactly instead of
	 * choosing from the possible values.
	 */
	private boolean isIntersectionPostConfigurationHardCoded(boolean isStart) {
		GeneralIntersectionInterface intersection = null;
		if (isStart) {
			intersection = startIntersection;
		} else {
			intersection = endIntersection;
		}
		return intersection instanceof AutoFixableIntersection && ((AutoFixableIntersection) intersection).isPostConfigurationHardCoded();
	}
	
	/**
	 * Gives null for a non-fixable end; doesMatchPostConfiguration then returns false, because
	 * equals(null) is false.
	 */
	private String getIntersectionPostConfiguration(boolean isStart) {
		GeneralIntersectionInterface intersection = null;
		if (isStart) {
			intersection = startIntersection;
		} else {
			intersection = endIntersection;
		}
		String postConfiguration = null;
		if (intersection instanceof AutoFixableIntersection) {
			postConfiguration = ((AutoFixableIntersection) intersection).getSpinePostConfiguration();
		}
		return postConfiguration;
	}
	
	/**
	 * Non-fixable ends give 0; a fixable end reporting a post pullback of 3 gives 2.
	 */
	private int getPullBack(GeneralIntersectionInterface intersection) {
		//TEnd and SpineEnd will pullback at least 1 half depth so subtract 1
		int pullBack = 0;
		if (intersection instanceof AutoFixableIntersection) {
			pullBack = ((AutoFixableIntersection) intersection).getPostPullBack() - 1;  
		}
		return pullBack;
	}
	
	/**
	 * Example: with two crossing lines the target is 4; post pullbacks of 3 and 3 give 2 + 2 = 4,
	 * so no fix is needed, while 1 and 1 give 0 and a fix is needed.
	 */
	public boolean needsAutoFix() {
		int pullBack1 = getPullBack(startIntersection);
		int pullBack2 = getPullBack(endIntersection);

		return getNumberOfILines() * 2 != pullBack1 + pullBack2;
	}
	
	public void autoFix() {
		// Each crossing line takes two half depth panels; more than three lines gives over 6,
		// which no table row covers, so the method returns without changing anything.
		int numberOfHalfDepthPanel = getNumberOfILines() * 2;
		if (numberOfHalfDepthPanel < 0 || numberOfHalfDepthPanel > 6) {
			return;
		}
		
		boolean canAutoFixIntersection1 = canAutoFixIntersection(true);
		boolean canAutoFixIntersection2 = canAutoFixIntersection(false);
		boolean isStartPostConfigurationHardCoded = isIntersectionPostConfigurationHardCoded(true);
		boolean isEndPostConfigurationHardCoded = isIntersectionPostConfigurationHardCoded(false);
		String startPostConfig = getIntersectionPostConfiguration(true);
		String endPostConfig = getIntersectionPostConfiguration(false);
		Collection<PossibleValue> possiblePostConfiguration1 = null;
		Collection<PossibleValue> possiblePostConfiguration2 = null;

		if (startIntersection instanceof AutoFixableIntersection) {
			possiblePostConfiguration1 = ((AutoFixableIntersection) startIntersection).getPossibleSpinePostConfigurations();
		}
		if (endIntersection instanceof AutoFixableIntersection) {
			possiblePostConfiguration2 = ((AutoFixableIntersection) endIntersection).getPossibleSpinePostConfigurations();
		}
		
		// With both ends free, a hard-coded end must equal the row's configuration exactly, and a
		// free end must offer that configuration among its possible values. Rows are scanned in
		// table order and the first fit wins, so the order of the table sets the preference.
		if (canAutoFixIntersection1 && canAutoFixIntersection2) {
			// find two info
			boolean foundInfo = false;
			TwoIntersectionsInfo info = null;
            // Example: count 2, nothing hard-coded, start offers TEnd and SpineEnd, end offers
            // only SpineEnd; row (2, T_END_1, T_END_1) fails on the end, then (2, T_END_0,
            // SPINE_END_TWO_PANEL) fits, so the start gets TEnd "0" and the end SpineEnd
            // "twopanel".
            for (int index=0; index<TWO_INTERSECTIONS_INFO.length; index++) {
                info = TWO_INTERSECTIONS_INFO[index];
                if (info.getNumberOfHalfDepthPanel() == numberOfHalfDepthPanel) {
                	if (isStartPostConfigurationHardCoded && isEndPostConfigurationHardCoded) {
                    	if (info.getWrapper1().doesMatchPostConfiguration(startPostConfig) && info.getWrapper2().doesMatchPostConfiguration(endPostConfig)) {
                    		foundInfo = true;
                    		break;
                    	}
                	} else if (isStartPostConfigurationHardCoded) {
                		if (info.getWrapper1().doesMatchPostConfiguration(startPostConfig) && info.getWrapper2().doesFitInPostConfiguration(possiblePostConfiguration2)) {
                			foundInfo = true;
                			break;
                		}
                	} else if (isEndPostConfigurationHardCoded) {
                		if (info.getWrapper2().doesMatchPostConfiguration(endPostConfig) && info.getWrapper1().doesFitInPostConfiguration(possiblePostConfiguration1)) {
                			foundInfo = true;
                			break;
                		}
                	} else {
                		if (info.getWrapper1().doesFitInPostConfiguration(possiblePostConfiguration1) && info.getWrapper2().doesFitInPostConfiguration(possiblePostConfiguration2)) {
                			foundInfo = true;
                			break;
                		}
                	}
                }
            }
            
			// info still holds the last row examined even when nothing fit, so foundInfo decides;
			// with no fit both ends stay unchanged.
			if (foundInfo && info != null) {
				((AutoFixableIntersection) startIntersection).setPostConfigurationAndExtension(info.getWrapper1());
				((AutoFixableIntersection) endIntersection).setPostConfigurationAndExtension(info.getWrapper2());
			}
		} else if (canAutoFixIntersection1) {
			// Only the start is free; the end keeps its current pullback, which
			// autoFixIntersection subtracts from the count.
			autoFixIntersection(numberOfHalfDepthPanel, isStartPostConfigurationHardCoded, startPostConfig, startIntersection, endIntersection);
		} else if (canAutoFixIntersection2) {
			autoFixIntersection(numberOfHalfDepthPanel, isEndPostConfigurationHardCoded, endPostConfig, endIntersection, startIntersection);
		}
	} 
	
	/**
	 * The other end's pullback is subtracted from the required half depth count, and the free end
	 * takes the row for the remainder. Example: count 4, other end post pullback 3 gives 2,
	 * remainder 2, so SPINE_END_TWO_PANEL if it fits. A remainder below 0 or above 6 matches no
	 * row. The cast relies on callers having checked the end with canAutoFixIntersection.
	 */
	private void autoFixIntersection(int halfNumberOfDepthPanel, boolean isPostConfigurationHardCoded, String hardCodedPostConfiguration, GeneralIntersectionInterface fixIntersection, GeneralIntersectionInterface nonFixIntersection) {
		boolean foundInfo = false;
		int pullBack = getPullBack(nonFixIntersection);
		int actualHalfNumberOfDepthPanel = halfNumberOfDepthPanel - pullBack;
		OneIntersectionInfo info = null;
		Collection<PossibleValue> possiblePostConfigurations = ((AutoFixableIntersection) fixIntersection).getPossibleSpinePostConfigurations();
        for (int index=0; index<ONE_INTERSECTION_INFO.length; index++) {
            info = ONE_INTERSECTION_INFO[index];
            // A remainder of 0 has two rows; TEnd "0" is tried before SpineEnd "onepanel".
            if (info.getNumberOfHalfDepthPanel() == actualHalfNumberOfDepthPanel) {
            	if (isPostConfigurationHardCoded) {
                	if (info.getWrapper1().doesMatchPostConfiguration(hardCodedPostConfiguration)) {
                		foundInfo = true;
                		break;
                	}
            	} else {
            		if (info.getWrapper1().doesFitInPostConfiguration(possiblePostConfigurations)) {
            			foundInfo = true;
            			break;
            		}
            	}
            }
        }
        if (foundInfo && info != null) {
        	((AutoFixableIntersection) fixIntersection).setPostConfigurationAndExtension(info.getWrapper1());
        }
	}
	
	/**
	 * Counts intersections other than the two ends that are fixable and have at least one arm
	 * segment from another line lying on the chosen side. The break counts each intersection once
	 * even when several arms qualify. A midpoint with y exactly 0 counts for neither side.
	 */
	private int getNumberOfILines() {
		int numberOfILines = 0;
		for (GeneralIntersectionInterface intersection : this.spineILine.getIntersections()) {
			if (intersection != startIntersection && intersection != endIntersection && intersection instanceof AutoFixableIntersection) {
                for (Segment segment : intersection.getSegmentsFromArms()) {
					if (segment.getMyParentILine() != this.spineILine) {
						// The point halfway along the segment's own x axis is moved into the spine
						// line's space, where the sign of y tells the side; both objects must be
						// EntityObjects for the casts.
						Point3f intersectionLocation = new Point3f(segment.getXDimension() / 2, 0, 0);
						intersectionLocation = MathUtilities.convertSpaces(intersectionLocation, (EntityObject) segment, (EntityObject) this.spineILine);
						if ((side == ILineSide.A && intersectionLocation.y < 0)
								|| (side == ILineSide.B && intersectionLocation.y > 0)) {
							numberOfILines++;
							break;
						}
					}
				}
			}
		}
		return numberOfILines;
	}
	
	/**
	 * With n crossing lines the default is 2n + 1; with a worksurface or an overhead on the side
	 * it is n + 2. Example: for n = 2 that is 5 without and 4 with. Both branches give the same
	 * value, so their order does not change the result.
	 */
	public int getAutoFixPriority() {
		int priority = getNumberOfILines() * 2 + 1;
		
		if (this.spineILine.hasWorksurfaceAtSide(side)){
			priority = (getNumberOfILines() + 1) + 1;
		} else if (this.spineILine.hasOverheadAtSide(side)){
			priority = (getNumberOfILines() + 1) + 1;
		}
		return priority;
	}
	
	/**
	 * Matching compares only the configuration name, not the extension or pullBack1;
	 * postConfiguration must be non-null because equals is called on it.
	 */
	public static class PostConfigurationAndExtensionWrapper {
		private String postConfiguration = null;
		private String postExtension = null;
		private int pullBack1;
		
		public PostConfigurationAndExtensionWrapper(String postConfiguration, String postExtension, int pullBack1) {
			this.postConfiguration = postConfiguration;
			this.postExtension = postExtension;
			this.pullBack1 = pullBack1;
		}
		
		public boolean doesMatchPostConfiguration(String postConfig) {
			return this.postConfiguration.equals(postConfig);
		}
		
		
		/**
		 * A null collection never fits; otherwise each possible value's getValue() is compared
		 * with the configuration name.
		 */
		public boolean doesFitInPostConfiguration(Collection<PossibleValue> possiblePostConfigurations) {
			if (possiblePostConfigurations == null) return false;
			
			for (PossibleValue possibleValue : possiblePostConfigurations) {
				if (this.postConfiguration.equals(possibleValue.getValue())) {
					return true;
				}
			}
			return false;
		}
		
		public String getPostConfiguration() {
			return postConfiguration;
		}
		public void setPostConfiguration(String postConfiguration) {
			this.postConfiguration = postConfiguration;
		}
		public String getPostExtension() {
			return postExtension;
		}
		public void setPostExtension(String postExtension) {
			this.postExtension = postExtension;
		}
		public int getPullBack1() {
			return pullBack1;
		}
		public void setPullBack1(int pullBack1) {
			this.pullBack1 = pullBack1;
		}
	}
	
	/**
	 * A row that maps the half depth count one free end has to cover to a single allowed wrapper.
	 */
	static class OneIntersectionInfo {
		private int numberOfHalfDepthPanel;
		private PostConfigurationAndExtensionWrapper wrapper1;
		
		public OneIntersectionInfo(int numberOfHalfDepthPanel, PostConfigurationAndExtensionWrapper wrapper1) {
			this.numberOfHalfDepthPanel = numberOfHalfDepthPanel;
			this.wrapper1 = wrapper1;
		}

		public int getNumberOfHalfDepthPanel() {
			return numberOfHalfDepthPanel;
		}

		public void setNumberOfHalfDepthPanel(int numberOfHalfDepthPanel) {
			this.numberOfHalfDepthPanel = numberOfHalfDepthPanel;
		}

		public PostConfigurationAndExtensionWrapper getWrapper1() {
			return wrapper1;
		}

		public void setWrapper1(PostConfigurationAndExtensionWrapper wrapper1) {
			this.wrapper1 = wrapper1;
		}
	}
	
	/**
	 * A row that maps a half depth count to an allowed pair of wrappers: wrapper1 goes to the
	 * start intersection and wrapper2 to the end.
	 */
	static class TwoIntersectionsInfo {
		private int numberOfHalfDepthPanel;
		private PostConfigurationAndExtensionWrapper wrapper1;
		private PostConfigurationAndExtensionWrapper wrapper2;
		
		public TwoIntersectionsInfo(int numberOfHalfDepthPanel, PostConfigurationAndExtensionWrapper wrapper1, PostConfigurationAndExtensionWrapper wrapper2) {
			this.numberOfHalfDepthPanel = numberOfHalfDepthPanel;
			this.wrapper1 = wrapper1;
			this.wrapper2 = wrapper2;
		}

		public int getNumberOfHalfDepthPanel() {
			return numberOfHalfDepthPanel;
		}

		public void setNumberOfHalfDepthPanel(int numberOfHalfDepthPanel) {
			this.numberOfHalfDepthPanel = numberOfHalfDepthPanel;
		}

		public PostConfigurationAndExtensionWrapper getWrapper1() {
			return wrapper1;
		}

		public void setWrapper1(PostConfigurationAndExtensionWrapper wrapper1) {
			this.wrapper1 = wrapper1;
		}

		public PostConfigurationAndExtensionWrapper getWrapper2() {
			return wrapper2;
		}

		public void setWrapper2(PostConfigurationAndExtensionWrapper wrapper2) {
			this.wrapper2 = wrapper2;
		}
	}
}
