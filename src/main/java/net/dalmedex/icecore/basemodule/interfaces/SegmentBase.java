package net.dalmedex.icecore.basemodule.interfaces;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icecore.basemodule.interfaces.panels.TopCapInterface;
import net.dalmedex.icecore.basemodule.util.HardCodeMode;

/**
 * Tile mode: scenario 1: move pull tile - simple move - tile locations become hard-coded
 * 		      scenario 2: change parent line length/height - this is applied to all tiles simultaneously
 * 
 * scenario 3 - switch tile mode back to dynamic - this is when we detect hard-codes are outside the parent line bounds, and remove them
 * 				 this manual process is preferable to doing it all the time, because changes in length due to keyup
 * 				 can trigger the tile hardcodes getting nuked when really its a transient state
 * 
 * @see Variable definitions in AbstractTile/AbstractFrame
 *
 */

public interface SegmentBase extends TransformableInterface {
	
	//validations
	public void setDestroyReason(String destroyReason);
	/**
	 * Hard-code flags; the class comment describes when tile positions become hard-coded and when
	 * they are cleared.
	 */
	public boolean isLengthHardcoded();
	public boolean isHeightHardcoded();
	public boolean isStyleHardcoded();	
	public boolean isEditedByUser();
	public String getDestroyReason();
	public  String getSegmentHeighKeytAttributeName();
	public  String getSegmentLengthKeyAttributeName();
	public  float getDesiredSegmentLength();
	public String getIcon();
	public void resetLengthFromSubILine(SubILineBaseInterface subILine);
	public void resetDimensionsFromSubILine(SubILineBaseInterface subILine);
	public void resetAttributeFromSubILine(SubILineBaseInterface subILine, String attributeName);  	
	public   boolean contains(Point3f point);
	public SubILineBaseInterface getMyParentSubILine() ;
	/**
	 * This declaration is public too, since interface members are implicitly public.
	 */
	ILineInterface getMyParentILine() ;
	public float getMoveIntentionOffset();
	public void setLengthFromSubILineSolve(float amount);
	public void shift(float offset);
	public boolean isBlank();
	public boolean isStartSegment() ;
	public boolean isEndSegment() ;	
	public Attribute getDesiredSegmentLengthAttribute();
	/**
	 * userHardCodeLength returns nothing and systemHardCodeLength returns a length. The
	 * two-argument form also states whether child hard-codes are erased.
	 */
	public void userHardCodeLength(float desiredLength);
	public float systemHardCodeLength(float desiredLength);
	public float systemHardCodeLength( float desiredLength, boolean	eraseChildHardCodes);
	public void systemTemporyHardCodeLength(float desiredLength);	
	public HardCodeMode getLengthHardCodeMode();
	public void userHardCodeHeight(float desiredHeight);
	public void systemHardCodeHeight(float desiredHeight);
	public HardCodeMode getHeightHardCodeMode();	
	/**
	 * Will notify children in both directions of the change
	 * @param delta
	 * @param notifyStart
	 * @param notifyEnd
	 */
	public void checkLengthChange(float delta, boolean notifyStart, boolean notifyEnd);	
	public SegmentBase getSegmentBefore();
	public SegmentBase getSegmentAfter();
	public boolean isModifiedByUser();
	/**
	 * HardCode chooses whether the extension is hard-coded, and isUserHardcode chooses the user
	 * kind over the system kind.
	 */
	public void extendLeft(float extendDelta, boolean HardCode, boolean isUserHardcode);
	public void extendRight(float extendDelta, boolean HardCode, boolean isUserHardcode);
	public void unHardCodeLength();
	public void increaseSizeToTheRight(float desiredSize, boolean hardCode);
	public void increaseSizeToTheLeft(float desiredSize, boolean hardCode);

	public boolean wantsToBeOnModule();
	public void setWantsToBeOnModule(boolean b);
	public boolean isOnModule();
	/**
	 * Look at the configuration values and what kind of character is on modules this should behave.
	 */
	public void handleHardcodingAndModularity();
	public float hardCodeLength(float desiredLength, boolean copyHardCodeToChildren);
	public boolean likeToSystemHardCodeLength();
	
	public   boolean isSuppressedOrInvalid();
	
	/**
	 * Also declared in Segment with the same signature.
	 */
	public TopCapInterface getMyTopCap();
	

}
