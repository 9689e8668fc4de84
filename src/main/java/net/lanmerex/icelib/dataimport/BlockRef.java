/*
 * Defines how importers see a placed block: its name, transform, vertices, nested references and
 * attribute values by code, plus a way to delete it.
 */
package net.lanmerex.icelib.dataimport;

import java.util.Collection;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.commandmodules.exception.InstaBlockException;

public interface BlockRef {
	
	public void delete() throws InstaBlockException;
	public Matrix4f getBlockTransform();
	public Collection<BlockRef> getChildBlockRefs();
	public Collection<Point3f> getVertices();
	public String getBlockName();
	public boolean attributeCodeExists(String attributeCode);
	public String getAttributeValue(String attributeCode);

}
