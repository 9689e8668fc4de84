/*
 * Overhead contract that adds access to its overhead segment and an invalid flag.
 */
package net.dalmedex.icecore.basemodule.interfaces;

public interface ILineOverheadInterface extends OverheadInterface {
	
	public OverheadSegment getSegment();
	public boolean isInvalid();

}
