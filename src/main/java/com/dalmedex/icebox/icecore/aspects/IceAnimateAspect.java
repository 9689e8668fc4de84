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
	 * @param deltaTime
	 * 		Given delta of how much time passed.
	 * 
	 * @param currentTime
	 * 		millisecond updated state of the {@link IceDesignSystem} to get values for comparison from.
	 * 
	 * @return
	 * 		true iff we are allowed to animate at this time.
	 */
	public boolean allowToAnimate(float deltaTime, long currentTime);
	
	/**Animates a Projector/Part to advance to its next state
	* @param loop whether the animation should loop.*/
	public void advanceState(boolean loop);
	
	/** @return the time the state was last updated*/
	public long getLastAnimationTime();
	
	/** Sets a key value to link to an ETP */
	public void setKey(long key);
	/** Clears the key assignment for an Entity to its (x,y,z)*/
	public void resetKey(); 
}
