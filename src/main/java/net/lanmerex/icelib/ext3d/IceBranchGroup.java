/*
 * Transform group that keeps a reference to the Paintable it stands for, which setIceEntity can
 * replace at any time.
 */
package net.lanmerex.icelib.ext3d;

import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.xith.TransformGroup;

public class IceBranchGroup extends TransformGroup
{
	private Paintable entity;
	public IceBranchGroup(Paintable icePiece)
	{
		this.entity=icePiece;
	}
	
	public Paintable getIceEntity()
	{
		return entity;
	}
	
	public void setIceEntity(Paintable ent)
	{
		entity=ent;
	}
}
