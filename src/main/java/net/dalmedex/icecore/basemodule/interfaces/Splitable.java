/*
 * Declares vertical and horizontal splitting at an int position, plus queries for whether each
 * kind of split is allowed.
 */
package net.dalmedex.icecore.basemodule.interfaces;

public interface Splitable 
{

	public void verticalSplit(int point);


	/**
	 * An overload of the one-argument horizontalSplit that adds a boolean last flag.
	 */
	public void horizontalSplit(int point, boolean last);


	public void horizontalSplit(int point);


	public boolean isVerticallySplitable() ;


	public boolean isHorizontallySplitable() ;
}
