package net.dalmedex.icecore.basemodule.util;

/** 
 *  Implemented by entities that can be flipped.
 */

public interface Flippable
{
	/**
	 * Takes no arguments, so each implementation chooses how it flips.
	 */
	public void flip();
}
