/*
 * Holds three per-axis drag flags and persists them as the elements DragX, DragY and DragZ.
 * Reading sets every flag from its element, passing false as the fallback, and writing emits each
 * flag as "true" or "false" text.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;

import java.io.IOException;
import java.util.Collection;

import net.lanmerex.xmlFiles.XmlFileUtilities;

public class DefaultDragDirectionAspect implements IceDragDirectionAspect,IceAspectSerialization {
	private static final String DRAG_X = "DragX";
	private static final String DRAG_Y = "DragY";
	private static final String DRAG_Z = "DragZ";
	/**
	 * Each flag is false until it is set or read, and a read overwrites all three.
	 */
	private boolean x;
	private boolean y;
	private boolean z;
	
	@Override
	public void readAspectFromXML(IceSerializerProvisoryReadContext context, Class<? extends IceAspect> variant)
			throws IOException {
		// The element names must match the ones written in writeAspectToXML, or a saved flag would
		// read back as the fallback false.
		x = XmlFileUtilities.getBooleanValueFromXML(DRAG_X, context.getNode(), false);
		y = XmlFileUtilities.getBooleanValueFromXML(DRAG_Y, context.getNode(), false);
		z = XmlFileUtilities.getBooleanValueFromXML(DRAG_Z, context.getNode(), false);
	}

	@Override
	public Collection<Class<? extends IceAspect>> getReadAspectDependencies() {
		return null;
	}

	@Override
	public void writeAspectToXML(IceSerializerProvisoryWriteContext context, Class<? extends IceAspect> variant)
			throws IOException {
		// String concatenation of a boolean yields "true" or "false", the same text the reader
		// parses.
		context.getWriter().writeTextElement(DRAG_X, x+"");
		context.getWriter().writeTextElement(DRAG_Y, y+"");
		context.getWriter().writeTextElement(DRAG_Z, z+"");
	}

	@Override
	public boolean isDraggableX() {
		return x;
	}

	@Override
	public boolean isDraggableY() {
		return y;
	}

	@Override
	public boolean isDraggableZ() {
		return z;
	}

	@Override
	public void setDraggableX(boolean x) {
		this.x = x;
	}

	@Override
	public void setDraggableY(boolean y) {
		this.y = y;
	}

	@Override
	public void setDraggableZ(boolean z) {
		this.z = z;
	}

}
