/*
 * Mirror of the attach action. Each entity tagged applyTo has its unique id passed to every avenue
 * through the same attachEntityToAvatar call, with the flag set to false to detach it.
 */
package com.dalmedex.icebox.remote.iceremote.components.macro.xml;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenue;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenueManager;
import com.dalmedex.icebox.icecore.aspects.utilities.IdAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.xml.bind.annotation.XmlType;

/**
 * Detaches the 'applyTo'-named object(s) from the avatar. This reverses
 * the AttachEntityToAvatarAction.
 */
@XmlType(name = "DetachEntityFromAvatarAction")
public class DetachEntityFromAvatarAction extends AbstractTaggedEntityAction
{
	public void execute()
	{
		for (IceEntity entity : getEntitiesByTag(getApplyTo()))
		{
			detachEntityFromAvatar(entity);
		}
	}

	private void detachEntityFromAvatar(IceEntity entity)
	{
		long id = IdAspectUtilities.getEntityUniqueId(entity);
		for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
		{
			// Only the last argument differs from AttachEntityToAvatarAction, so the same avenue
			// method handles both directions.
			avenue.attachEntityToAvatar(null, id, false);
		}
	}
}
