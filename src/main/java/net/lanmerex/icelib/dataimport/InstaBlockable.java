/*
 * Contract for compiling instablock nodes and returning the resulting top-level nodes.
 */
package net.lanmerex.icelib.dataimport;

import net.lanmerex.icelib.main.commandmodules.exception.InstaBlockException;

public interface InstaBlockable {
	public InstaBlockNode[] getInstablockNode()
			throws InstaBlockException;
	
	public void compileNodes()
			throws InstaBlockException;
}
