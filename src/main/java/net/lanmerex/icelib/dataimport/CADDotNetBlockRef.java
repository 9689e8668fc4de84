/*
 * Holds one block reference as values that were parsed beforehand (name, handle, vertices,
 * attributes, transform and children) and answers every query from them. Only delete goes back to
 * the CAD application, by sending the stored handle through its delete-by-handles command.
 */
package net.lanmerex.icelib.dataimport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.commandmodules.exception.InstaBlockException;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.commands.invoker.DeleteByHandlesCommand;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;

import org.apache.log4j.Logger;

public class CADDotNetBlockRef implements BlockRef{

	private final IceCadIceApp iceCadIceApp;
	private final String blockName;  
	private final Long handle;
	private final Collection<Point3f> vertices;
	private final Map<String, String> attributes;
	private final Collection<BlockRef> childBlockRefs; 
	private Matrix4f blockTransform;
	private static final Logger LOG= Logger.getLogger(CADDotNetBlockRef.class);
	
	/**
	 * Stores the given collections and map as passed, so each getter returns the same object the
	 * caller supplied, and later changes to that object show through.
	 */
	public CADDotNetBlockRef(IceCadIceApp iceCadIceApp, String blockName, Long handle, Collection<Point3f> vertices, Map<String, String> attributes, Matrix4f blockTransform, Collection<BlockRef> childBlockRefs){
		this.iceCadIceApp = iceCadIceApp;
		this.blockName = blockName;
		this.handle = handle;
		this.vertices = vertices;
		this.attributes = attributes;
		this.blockTransform = blockTransform;
		this.childBlockRefs = childBlockRefs;
	}
	
	@Override
	public void delete() throws InstaBlockException{
		try {
			// The delete command takes a list of handles, so this reference's single handle is
			// wrapped in a one-element list.
			List<Long> handles = new ArrayList<Long>();
			handles.add(this.handle);
			iceCadIceApp.getCommandContainer().getCommand(DeleteByHandlesCommand.class).delete(handles);
		} catch (CommandInvokeException e) {
			// A failed command is rethrown as an InstaBlockException with the original as its
			// cause, so callers deal with a single exception type.
			throw new InstaBlockException("Error deleting block references", e );
		}
	}
	
	@Override
	public boolean attributeCodeExists(String attributeCode) {
		return attributes.containsKey(attributeCode);
	}


	@Override
	public String getAttributeValue(String attributeCode) {
		// Returns null when the code is absent. CADDotNetInstaBlocker maps an attribute with no
		// value to an empty string, so attributeCodeExists is what tells the two cases apart.
		return attributes.get(attributeCode);
	}

	@Override
	public String getBlockName() {
		return blockName;
	}

	@Override
	public Collection<BlockRef> getChildBlockRefs() {
		return childBlockRefs;
	}

	@Override
	public Collection<Point3f> getVertices() {
		return this.vertices;
	}
	
	@Override
	public Matrix4f getBlockTransform() {
		return blockTransform;
	}

}
