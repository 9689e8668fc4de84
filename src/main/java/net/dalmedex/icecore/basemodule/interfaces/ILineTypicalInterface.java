/*
 * Gives an item access to the i-line and sub i-line that own it.
 */
package net.dalmedex.icecore.basemodule.interfaces;

public interface ILineTypicalInterface {

	public ILineInterface getMyParentILine();

	public SubILineBaseInterface getMyParentSubILine();
	
}
