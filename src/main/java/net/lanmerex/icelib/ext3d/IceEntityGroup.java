/*
 * Scene-graph group tied to one IceEntity, which is fixed at construction and read through
 * getIceEntity.
 */
package net.lanmerex.icelib.ext3d;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import org.xith3d.scenegraph.Group;

public class IceEntityGroup extends Group
{
	private IceEntity entity;
	public IceEntityGroup(IceEntity entity)
	{
		this.entity=entity;
	}
	
	public IceEntity getIceEntity()
	{
		return entity;
	}
}
