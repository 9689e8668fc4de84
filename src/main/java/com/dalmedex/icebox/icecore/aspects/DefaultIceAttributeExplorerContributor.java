/*
 * Base for attribute-explorer contributors with empty defaults: destroy does nothing and
 * contributeToAttributeExplorer adds nothing. It is abstract, so subclasses supply the other
 * contributor methods, such as getAttributeObject and applyChangesFromEditor.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;

/**
 * Default implementation of the {@link IceAttributeExplorerContributor}.
 *
 */
public abstract class DefaultIceAttributeExplorerContributor implements
		IceAttributeExplorerContributor {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalmedex.icebox.icecore.aspects.IceAttributeExplorerContributor#destroy()
	 */
	public void destroy() {
		// no op
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalmedex.icebox.icecore.aspects.IceAttributeExplorerContributor#
	 * contributeToAttributeExplorer(com.dalmedex.icebox.icecore.entity.IceEntity,
	 * net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode.AE_MODES)
	 */
	public Collection<Attribute> contributeToAttributeExplorer(IceEntity eObj, AttributeExplorerMode.AE_MODES mode) {
		// Null rather than an empty collection; the aggregating aspect skips null results.
		return null;
	}

}
