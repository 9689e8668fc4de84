/*
 * Contract for a sub I-line that owns panel segments and buckets. It changes its length, works
 * with segment lengths against sorted standard base and F2C size tables, and exposes the base,
 * stacking and top-position segments. It also carries segment length records with their validator
 * and comparator, stack limits, and the same rackmount, tile and top-cap queries found on
 * PanelSegmentInterface and PanelInterface.
 */
package net.dalmedex.icecore.basemodule.interfaces.panels;

import java.util.Vector;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icecore.basemodule.baseclasses.panels.PanelSegmentLensRecord;
import net.dalmedex.icecore.basemodule.baseclasses.panels.PanelSegmentLensRecordComparatorInterface;
import net.dalmedex.icecore.basemodule.baseclasses.panels.PanelSegmentLensRecordValidatorInterface;
import net.dalmedex.icecore.basemodule.baseclasses.panels.PanelSegmentsModificationRecord;
import net.dalmedex.icecore.basemodule.interfaces.BucketOwnerInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;

public interface PanelSubILineInterface extends SubILineBaseInterface,
		BucketOwnerInterface {
	public void modifyLength(float len);

	public void cleanBuckets();

	public float getDesiredBaseSegmentLength();

	public float[] getSortedStandardBaseSegmentSizeArray();

	public float[] getSortedStandardF2CSegmentSizeArray();

	public float getDesiredF2CSegmentLength();

	public float getClosestStandardBaseSegmentLength(float len);

	public float getClosestStandardF2CSegmentLength(float len);

	public Attribute getDesiredBaseSegmentLengthAttribute();

	public float getMaxStandardSegmentHeight();
	/**
	 * Both methods return PanelSegmentInterface, whose getParentPanelSubILine links back to this
	 * interface.
	 */
	public PanelSegmentInterface getBaseSegment();
	public PanelSegmentInterface getStackingSegment();
	
	public Segment getParentSegment();
	public PanelSegmentLensRecord getExpectedPanelSegmentLensRecord();
	public PanelSegmentsModificationRecord getSegmentLensModificationRecord();
	/**
	 * Takes a boxed Float, so unlike the float parameters elsewhere in this interface, a null can
	 * be passed.
	 */
	public SegmentBase getNewSegmentForSubILineSolve(Float f, String string);
	public String guessStackingPanelSegmentType(float widthToSet, float heightToSet);
	public PanelSegmentLensRecordValidatorInterface getPanelSegmentLensRecordValidator();
	public PanelSegmentLensRecordComparatorInterface getPanelSegmentLensRecordComparator();
	public int getMaxStackNumber();
	public float getMaxStackHeight();

    public String getPanelStyleFromBase();

	public PanelSegmentInterface getTopPositionSegment();

	public int getChildrenSegmentsCount();

	public boolean hasRackmountModule();
	public boolean hasRackmountModuleExcept6U();

	public Vector<TileInterface> getAllTiles(int i);

	/**
	 * Finds a child panel by a single x coordinate rather than by index.
	 */
	public PanelInterface getChildPanelAt(float locationX);

	public float getTopCapAdjustValue();

}
