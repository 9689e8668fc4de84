package com.dalmedex.icebox.remote.iceremote.components.macro.xml;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.IceEntityFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

import net.lanmerex.icebox.IceBoxApp;

/**
 * Anything that is in 3D model space, such as visibility and filter actions,
 * require access to the parts of the model that you want to apply whatever the
 * action does. This abstract class does not implement the execute() method, but
 * it uses the applyTo attribute to collect the right parts of the model to
 * apply the Action to.
 */
@XmlTransient
public abstract class AbstractTaggedEntityAction extends AbstractAction
{
	private String applyTo;

	@XmlAttribute(name="applyTo")
	public String getApplyTo()
	{
		return applyTo;
	}

	public void setApplyTo(String applyTo)
	{
		this.applyTo = applyTo;
	}

	protected Iterable<IceEntity> getEntitiesByTag(String tagName)
	{
		// Searches the whole current solution with no depth limit, since Integer.MAX_VALUE is
		// passed as the depth.
		Iterable<IceEntity> tagNamedEntities = NodeAspectUtilities.getFilteredChildren(IceBoxApp.getCurrentSolution(), new TagFilter(tagName), Integer.MAX_VALUE);
		return tagNamedEntities;
	}

	/**
	 * Matches entities by tag; an entity passes if either tag attribute holds the exact value.
	 */
	private class TagFilter implements IceEntityFilter<IceEntity>
	{
		private String tag;

		public TagFilter(String tag)
		{
			this.tag = tag;
		}

		public boolean passes(IceEntity ent)
		{
			IceAttributesProvisoryAspect attributes = null;

			// Entities without an attributes aspect never match, whatever the tag.
			if ((attributes = ent.findAspect(IceAttributesProvisoryAspect.class)) != null)
			{
				// Comparison is exact and case-sensitive, and TagName1 is checked as a second tag
				// slot.
				if (attributes.stringValue("TagName", "").equals(this.tag) || attributes.stringValue("TagName1", "").equals(this.tag))
					return true;
				else
					return false;
			}
			else
				return false;
		}
	}
}
