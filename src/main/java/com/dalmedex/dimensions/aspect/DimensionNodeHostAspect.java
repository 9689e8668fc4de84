package com.dalmedex.dimensions.aspect;

import com.dalmedex.dimensions.nodes.DimensionNode;
import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectCloning;
import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;
import com.dalmedex.icebox.icecore.aspects.IceAspectSerialization;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.List;

/**
 * An aspect of an entity that offers dimension nodes: the points of the entity that dimensions
 * can be drawn to.
 */
public interface DimensionNodeHostAspect extends IceAspect, IceAspectInitialization, IceAspectCloning, IceAspectSerialization {

	/**
	 * @return the entity's dimension nodes (never null)
	 */
	public List<DimensionNode> getDimensionNodes();

	/**
	 * Places the entity's dimension nodes where they belong by default.
	 */
	public void autoPlaceDimensionNodes();

	public IceEntity getHostEntity();
}
