package com.dalmedex.icebox.icecore.aspects;

/**	Interface for advancing a Projector's Animate state on a given setupxml */

public interface IceAnimateAspect extends IceAspect {
	/**Animates a Projector/Part to advance to the <b>next</b> state (update the AnimatedETP
	* created by the animate. Will set to the default zeroeth position state if not currently animated.*/
	public void advanceState();
	
	/**Gets the current state that the Projector is animated to
	* @return <b>int</b> id number of the the NodeAnimatedLocation aspect of the Projector animated.
	*/
	public int getState();
	
	/**
	 * 
	 * @param secondsThreshold
	 * 		Seconds that must have passed since the state was last updated.
	 * 
	 * @param animationKey
	 * 		Key of the caller, compared with the key set by setKey.
	 * 
	 * @return
	 * 		true iff we are allowed to animate at this time.
	 */
	public boolean allowToAnimate(float secondsThreshold, long animationKey);
	
	/**Animates a Projector/Part to advance to its next state
	* @param reverse whether to step back to the previous state instead.*/
	public void advanceState(boolean reverse);
	
	/** @return the time the state was last updated*/
	public long getLastAnimationTime();
	
	/** Sets a key value to link to an ETP */
	public void setKey(long key);
	/** Clears the key assignment for an Entity to its (x,y,z)*/
	public void resetKey(); 
}
