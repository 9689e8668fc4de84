/*
 * Sets the render mode of tagged entities and their id-bearing descendants in one call. execute
 * first gathers into a set the unique ids of the entities tagged applyTo and of every descendant
 * that has an id aspect. It then maps the visibility attribute to a render mode and passes the set
 * and the mode to the current solution.
 */
package com.dalmedex.icebox.remote.iceremote.components.macro.xml;

import com.dalmedex.icebox.engine3d.messaging.command.invoker.InitializeEntityCommandInvoker.RenderMode;
import com.dalmedex.icebox.icecore.aspects.IceIdAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.IceEntityFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.HashSet;
import java.util.Iterator;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import net.lanmerex.icebox.IceBoxApp;

/**
 * Allows you to control the visibility (normal, occluding, or invisible) of
 * tagged items in the IceBox 3D window.
 */
@XmlType(name = "VisibilityAction")
public class VisibilityAction extends AbstractTaggedEntityAction
{
	private static final String VISIBLE = "visible";
	private static final String REAL = "real";
	private static final String INVISIBLE = "invisible";

	private String visibility = VISIBLE;

	public void execute()
	{
		// A set, so an id reached twice, such as a tagged entity nested under another tagged one,
		// is passed only once.
		HashSet<Long> ids = new HashSet<Long>();
		for (IceEntity ent : getEntitiesByTag(getApplyTo()))
		{
			// A tagged entity with no id aspect is skipped together with its whole subtree, even
			// when its children have ids.
			if (ent.findAspect(IceIdAspect.class) != null)
			{
				ids.add(ent.getAspect(IceIdAspect.class).getUniqueId());

				for (Iterator<IceEntity> idAspectEntityIterator = NodeAspectUtilities.iterator(ent, new HasIdAspectFilter(), Integer.MAX_VALUE); idAspectEntityIterator.hasNext();)
				{
					IceEntity child = idAspectEntityIterator.next();
					ids.add(child.getAspect(IceIdAspect.class).getUniqueId());
				}
			}
		}

		// visible maps to NORMAL, real to OCCLUSION and invisible to NONE, all case-insensitively;
		// any other text keeps NORMAL.
		RenderMode mode = RenderMode.NORMAL;

		if (getVisibility().equalsIgnoreCase(VISIBLE))
		{
			mode = RenderMode.NORMAL;
		}
		else if (getVisibility().equalsIgnoreCase(REAL))
		{
			mode = RenderMode.OCCLUSION;
		}
		else if (getVisibility().equalsIgnoreCase(INVISIBLE))
		{
			mode = RenderMode.NONE;
		}

		IceBoxApp.getCurrentSolution().assignRenderVisibilityModeToEntities(ids, mode, false);
	}

	@XmlAttribute(name = "visibility")
	public String getVisibility()
	{
		return visibility;
	}

	public void setVisibility(String visibility)
	{
		this.visibility = visibility;
	}

	private class HasIdAspectFilter implements IceEntityFilter<IceEntity>
	{
		public boolean passes(IceEntity ent)
		{
			return ent.findAspect(IceIdAspect.class) != null;
		}
	}
}
