package com.dalmedex.icebox.remote.iceremote.components.macro.xml;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenue;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenueManager;
import com.dalmedex.icebox.icecore.aspects.IceIdAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.HashSet;

import javax.xml.bind.annotation.XmlType;

/**
 * Highlights the tagged items in the 3D window: the entities whose tag matches the applyTo
 * attribute become the entity selection of every 3D view, which shows them highlighted. Tagged
 * entities without an id are left out; no match clears the highlight.
 */
@XmlType(name = "HighlightAction")
public class HighlightAction extends AbstractTaggedEntityAction
{
	public void execute()
	{
		HashSet<Long> ids = new HashSet<Long>();
		for (IceEntity ent : getEntitiesByTag(getApplyTo()))
		{
			if (ent.findAspect(IceIdAspect.class) != null)
			{
				ids.add(ent.getAspect(IceIdAspect.class).getUniqueId());
			}
		}

		for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues())
		{
			avenue.setEntitySelection(ids);
		}
	}
}
