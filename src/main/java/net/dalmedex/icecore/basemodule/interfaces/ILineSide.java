/*
 * Identifies side A, side B or the middle of an i-line, with an opposite-side lookup and an int
 * encoding.
 */
package net.dalmedex.icecore.basemodule.interfaces;

public enum ILineSide	{

	A, 
	B, 
	Middle;	
	
	public ILineSide getOppositeSide() {
		return getOppositeSideOf( this );
	}
	
	/**
	 * Middle is its own opposite; only a null argument reaches the null return.
	 */
	public static ILineSide getOppositeSideOf( ILineSide side ) {
		if( side == A ) {
			return B;
		}
		else if( side == B ) {
			return A;
		}
		else if( side == Middle ) {
			return Middle;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Unlike getOppositeSideOf, a null side throws NullPointerException here.
	 */
	public static int getIntSide( ILineSide side ) {
		return side.getIntSide();
	}
	
	/**
	 * A maps to 0, B to 1 and Middle to -1.
	 */
	public int getIntSide() {
		if( this == A ) {
			return 0;
		}
		else if( this == B ) {
			return 1;
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Any int other than 0 or 1, including -1, decodes to Middle, so every side round-trips
	 * through getIntSide.
	 */
	public static ILineSide getILineSideFromInt( int side ) {
		if( side == 0 ) {
			return A;
		}
		else if( side == 1 ) {
			return B;
		}
		else {
			return Middle;
		}		
	}
	

}
