/*
 * Finds every entity whose TagName or TagName1 attribute equals applyTo and, for each one, sends
 * its unique id to every scene graph transmitter avenue with the attach flag set to true.
 */
package com.dalmedex.icebox.remote.iceremote.components.macro.xml;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenue;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenueManager;
import com.dalmedex.icebox.icecore.aspects.utilities.IdAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.xml.bind.annotation.XmlType;

/**
 * Attaches entities with the tag applyTo to the avatar in 3D.
 */
@XmlType(name = "AttachEntityToAvatarAction")
public class AttachEntityToAvatarAction extends AbstractTaggedEntityAction
{
	public void execute()
	{
		// An applyTo that matches no entity leaves this loop empty, so nothing is sent.
		for (IceEntity entity : getEntitiesByTag(getApplyTo()))
		{
			attachEntityToAvatar(entity);
		}
	}

	private void attachEntityToAvatar(IceEntity entity)
	{
		long id = IdAspectUtilities.getEntityUniqueId(entity);
		for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
		{
			avenue.attachEntityToAvatar(null, id, true);
		}
	}
}
