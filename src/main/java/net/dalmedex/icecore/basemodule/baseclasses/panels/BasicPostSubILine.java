/*
 * Models the post line of an intersection, solved by GeneralPostSubILineSolver over
 * BasicPostSegment children. Its start and end points run along X for the post sub-line length
 * reported by the parent intersection. Standard base and stacking segment sizes come from the
 * distinct Panel_Height_Indicator values of the intersection's post types. They are cached per
 * intersection option in a static map that all instances share, and the parent class's sizes are
 * used when those types are missing. The expected lens record is borrowed from the panel sub-line
 * of the intersection's tallest segment, so posts follow the panels beside them.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.BasicPost;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;
import net.dalmedex.icecore.basemodule.util.FloatUtility;

public class BasicPostSubILine extends BasicPanelSubILine implements PostSubILineInterface {

	/**
	 * Shared by every instance and filled in two key forms: an option id plus "Base" or
	 * "Stacking", and a type id plus an attribute name. Nothing shown removes entries, so a cached
	 * array stays until the class is unloaded.
	 */
	private static HashMap<String, float[]> standardPostHeight = new HashMap<String, float[]>();
	
	/**
	 * Creates a new BasicPostSubILine.
	 * 
	 * @param id the id of the entity
	 * @param currentType the type object
	 * @param currentOption the currently selected option
	 */
	public BasicPostSubILine(String id, TypeObject currentType, OptionObject currentOption) {
		super(id, currentType, currentOption);
		
		// Sub-line solving for this class is done by a GeneralPostSubILineSolver bound to this
		// instance.
		solver = new GeneralPostSubILineSolver(this);
	}
	
	public BasicPostSubILine buildClone(BasicPostSubILine retVal) {
		super.buildClone(retVal);
		return retVal;
	}
	
	public BasicPostSubILine buildClone2(BasicPostSubILine retVal) {
		super.buildClone2(retVal);
		return retVal;
	}
	
	@Override
	public Object clone() {
		return buildClone(new BasicPostSubILine(getId(),currentType,currentOption));
	}
	
	@Override
	protected Class<? extends SegmentBase> getSegmentChildInterface() {
		// Segments of this sub-line are expected to be BasicPostSegment instances.
		return BasicPostSegment.class;
	}
	
	@Override
	public Segment getParentSegment() {
		// A post sub-line belongs to an intersection, not to a segment, so there is no parent
		// segment.
		return null;
	}
	
	protected GeneralIntersectionInterface getParentIntersection() {
		// The cast requires the parent to be an intersection or null.
		return (GeneralIntersectionInterface) getParentEntity();
	}
	
	@Override
	protected void setStartAndEndPoints() {
		// Without a parent intersection the start and end points keep their previous values.
		GeneralIntersectionInterface in = getParentIntersection();

		if( in != null )
		{
			float subLineLen = getLength();
			
			float postSubLineLen = in.getPostSubLineLenght();

			// The hook receives the current length and the new one before the points change; here
			// it does nothing, and subclasses may override it.
			validateIndicatorDueToLengthChange(subLineLen, postSubLineLen);
			
			setStartPoint(new Point3f());
			// For example, a post sub-line length of 120 gives points (0,0,0) and (120,0,0).
			setEndPoint(new Point3f(postSubLineLen,0,0));
		}
	}

	
	protected void validateIndicatorDueToLengthChange(float subLineLen, float postSubLineLen) {
	}

	@Override
	public Vector<BasicPost> getAllChildrenPosts() {
		// Collects the first post of each BasicPostSegment child in child order; other children
		// and segments without a post are skipped.
		Vector<BasicPost> allPosts = new Vector<BasicPost>();
		BasicPost childPost = null;
		BasicPostSegment ps = null;
		Iterator childrenIT = getChildren();
		while(childrenIT.hasNext()) {
			EntityObject eo = (EntityObject) childrenIT.next();
			if (eo instanceof BasicPostSegment) {
				ps = (BasicPostSegment) eo;
				
				childPost =  ps.getChildPost();
				if (childPost != null) {
					allPosts.add(childPost);
				} 
			}
		}
		return allPosts;
	}
	
	@Override
	protected boolean shouldDraw2D() {
		return false;
	}
	
	
	/**
	 * Override parent implementation to use the lens record of the panel sub line
	 * of the intersection's tallest segment, if any; otherwise use own option as default solution
	 * @return Return segment lens record defined by the tallest segment or by option if none exists
	 */
	@Override
	public PanelSegmentLensRecord getExpectedPanelSegmentLensRecord() {
		
		// Falls back to super whenever the intersection, its tallest segment or that segment's
		// panel sub-line is missing.
		GeneralIntersectionInterface in = getParentIntersection();
		
		if (in != null) {
			Segment seg = in.getTallestSegment();
			if (seg != null) {
				PanelSubILineInterface panelSubLine = seg.getPanelSubILine();
				if (panelSubLine != null) {
					return panelSubLine.getExpectedPanelSegmentLensRecord();
				}
			}
		}
		
		// fall back to super class to pick up based on option
		return super.getExpectedPanelSegmentLensRecord(); 
		
	}
	
	@Override
	public boolean useStackingPost() {
		// The comparison ignores case, so "yes" also counts; any other value, including null,
		// gives false.
		return "Yes".equalsIgnoreCase(getAttributeValueAsString("Use_Stacking_Post"));
	}
	
	@Override
	public PanelSegmentLensRecordComparatorInterface getPanelSegmentLensRecordComparator() {
		return new GeneralPostSegmentLensRecordComparator(this);
	}
	
	@Override
	public float[] getSortedStandardBaseSegmentSizeArray() {
		// Sizes from the intersection take precedence; null comes back only when there is no
		// BasicIntersection ancestor.
		float[] heightArray = getSortedSegmentSizeArrayFromIntersection(true);
		if (heightArray != null)
			return heightArray;
		return super.getSortedStandardBaseSegmentSizeArray();
	}
	
	@Override
	public float[] getSortedStandardSegmentSizeArray() {
		float[] heightArray = getSortedSegmentSizeArrayFromIntersection(false);
		if (heightArray != null)
			return heightArray;
		return super.getSortedStandardSegmentSizeArray();
	}

	public boolean isValidPanelSegmentLensRecord(PanelSegmentLensRecord r) {
		// A record is valid when its base length matches some base size and every stacking length
		// matches some stacking size, each within 0.1. For example, base 30.05 against 30 passes
		// with a difference of 0.05. An empty base size array gives false, and a matched base with
		// no stacking lengths gives true.
		float tolerence = 0.1f;
		boolean valid = false;
		
		// first check if we can find base segment but compare with the post base segs
		float[] baseHeightArray = getSortedStandardBaseSegmentSizeArray();
		for(float sizeFromPanel : baseHeightArray) {
			if (Math.abs(r.baseSegmentLen - sizeFromPanel) < tolerence) {
				valid = true;
			}
		}
		
		if (valid) {
			// check all stacking segments
			for(float stackSegLen : r.stackingSegmentLens) {
				valid = false;
				// compare with the post stacking segs
				float[] stackingHeightArray = getSortedStandardSegmentSizeArray();
				for(float sizeFromPanel : stackingHeightArray)
				if (Math.abs(sizeFromPanel - stackSegLen) < tolerence) {
					valid = true;
				}
				if (!valid) {
					// don't continue if one is not right
					return false;
				}
			}
		}
		
		return valid;
	}
	
	private float[] getSortedSegmentSizeArrayFromIntersection(boolean base) {
		// getParent finds the BasicIntersection ancestor; without one, null is returned and
		// callers use the parent class's sizes.
		BasicIntersection intersection = getParent(BasicIntersection.class);
		if (intersection != null) {
			
			String optionId = intersection.getCurrentOption().getId();
			// For example, option id "A1" gives the keys "A1Base" and "A1Stacking".
			String key = new StringBuffer().append(optionId).append(base ? "Base" : "Stacking").toString();
			
			// use local cache
			float[] val = standardPostHeight.get(key);
			if (val == null) {
				String postType = intersection.getPostTypeId();
				String stackingPostType = intersection.getStackingPostTypeId();
				
				// Both post ids must be non-null, even though only one is used for the requested
				// array.
				if ((postType != null) && (stackingPostType != null)) {
					// use option of the intersection to get the post height for each option, then cache it
					String postTypeId = base ? postType : stackingPostType;
					// The distinct height indicator values across the post type's possible options
					// become a sorted float array.
					val = FloatUtility.convertSortedFloatArrayFromStringList(BasicPost.getDistinctAttributeValuesFromPossibleOptions(postTypeId, "Panel_Height_Indicator"));
					
				} else {
					// fall back to standard sizes
					val = base ? super.getSortedStandardBaseSegmentSizeArray() : super.getSortedStandardSegmentSizeArray();
				}
			
				// store it
				standardPostHeight.put(key, val);
			}
			
			return val;
		}
		
		return null;
	}
	
	static public float[] getSortedFloatAttributeValueFormPossibleOptions(String typeId, String attrName) {
		// The key is typeId and attrName joined together, stored in the same map as the
		// option-based keys.
		String key = new StringBuffer().append(typeId).append(attrName).toString();
		float[] val = standardPostHeight.get(key);
		if (val == null) {
			val = FloatUtility.convertSortedFloatArrayFromStringList(BasicPost.getDistinctAttributeValuesFromPossibleOptions(typeId, attrName));
			standardPostHeight.put(key, val);
		}
		return val;
	}
	
	static public boolean isInList(float val, float[] list) {
		// Uses the same 0.1 tolerance as record validation, e.g. 29.95 is found in {30}; an empty
		// list gives false.
		float tolerence = 0.1f;
		for(float v : list) {
			if (Math.abs(val - v) < tolerence) {
				return true;
			}
		}
		return false;
	}
}
