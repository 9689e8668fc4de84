package net.dalmedex.i3d.model;

import java.util.Iterator;

/**
 * A node of an I3D model tree: a name and child nodes.
 */
public interface I3dExportable
{
	public void addChild(I3dExportable child);

	/**
	 * Iterates over the children, each an I3dExportable.
	 */
	public Iterator<?> getChildrenIterator();

	public String getName();

	public void setName(String name);
}
