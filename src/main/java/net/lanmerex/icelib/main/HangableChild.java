/*
 * Marker interface with no methods; implementers only declare the type.
 */
package net.lanmerex.icelib.main;

public interface HangableChild {
	
}
