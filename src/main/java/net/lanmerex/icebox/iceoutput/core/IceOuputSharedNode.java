/*
 * Output node built from a paintable, adding nothing to its base node.
 */
package net.lanmerex.icebox.iceoutput.core;

import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public class IceOuputSharedNode extends IceOutputNode
{

	public IceOuputSharedNode(Paintable paintable)
	{
		super(paintable);
	}

	
}
