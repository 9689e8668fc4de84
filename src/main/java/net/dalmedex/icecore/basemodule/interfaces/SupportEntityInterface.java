package net.dalmedex.icecore.basemodule.interfaces;

/**
 * Each support type is a separate boolean, and nothing in this type keeps the flags mutually
 * exclusive.
 */
public interface SupportEntityInterface extends WorksurfaceSupport {
	
	boolean isLeftSupport();


	boolean isRightSupport();


	boolean isMiddleSupport();


	boolean isCornerSupport();


	boolean isDSupport();


	boolean isFrontDSupport();


	boolean isBackDSupport();


	boolean isReplacedByPed();


	float getOffset();

	/**
	 * Returns {@code true} if given named point matches the type of this support.
	 * 
	 * @param pointName
	 * @return {@code true} if given named point matches the type of this support.
	 */
	boolean lwTypeMatchesNamedPoint(String pointName);

	/**
	 * Returns a string describing the invalid support.
	 * 
	 * @return A String describing the invalid support.
	 */
	String getInvalidSupportOptionMessage();


	void clearWarningNum(int warningNum);

}
