/*
 * Holds one entity's render visibility mode, which defaults to NORMAL, and carries it through XML
 * reading and writing and through entity cloning. The mode is written as its toString text and
 * read back with RenderMode.valueOf, so the two must stay matched for a round trip. Cloning reuses
 * any visibility aspect the clone already has and attaches a new one otherwise, then copies the
 * mode.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.engine3d.messaging.command.invoker.InitializeEntityCommandInvoker;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;

import java.io.IOException;
import java.util.Collection;

import net.lanmerex.xmlFiles.XmlFileUtilities;

public class BasicRenderVisibilityModeAspect implements IceRenderVisibilityModeAspect,IceAspectInitialization,IceAspectSerialization,IceAspectCloning {
	private static final String RENDER_VISIBILITY_MODE_FIELD = "renderVisibilityMode";

	//This aspect simply returns the proper visibility mode, each entity has its own, but it is commonly NORMAL.
	private InitializeEntityCommandInvoker.RenderMode renderVisibilityMode;
	
	private IceEntity hostEntity;
	
	public BasicRenderVisibilityModeAspect(){
		this.renderVisibilityMode = InitializeEntityCommandInvoker.RenderMode.NORMAL;
	}
	
	/**
	 * cloneTo uses this constructor, so a fresh aspect starts with the source's mode and has no
	 * host assigned.
	 */
	public BasicRenderVisibilityModeAspect(InitializeEntityCommandInvoker.RenderMode renderVisibilityMode){
		this.renderVisibilityMode = renderVisibilityMode;
	}

	@Override
	public void    assignHost(IceEntity entity){
		this.hostEntity=entity;
	}
	
	@Override
	public void    readAspectFromXML(IceSerializerProvisoryReadContext context, Class<? extends IceAspect> aspectInterface) throws IOException{
		// Enum.valueOf throws IllegalArgumentException when the text matches no constant, and
		// NullPointerException when it gets null.
		this.renderVisibilityMode = InitializeEntityCommandInvoker.RenderMode.valueOf(XmlFileUtilities.getStringValueFromXML(RENDER_VISIBILITY_MODE_FIELD, context.getNode(), null));		
	}

	@Override
	public Collection<Class<? extends IceAspect>> getReadAspectDependencies() {
		return null;
	}
	
	@Override
	public void writeAspectToXML(IceSerializerProvisoryWriteContext context,Class<? extends IceAspect> aspectInterface) throws IOException{
		context.getWriter().writeTextElement(RENDER_VISIBILITY_MODE_FIELD, this.renderVisibilityMode.toString());
	}
	
	@Override
	public void cloneTo(IceEntity clonedEntity){
		// Looking the aspect up first means an existing aspect on the clone is updated in place
		// rather than replaced.
		IceRenderVisibilityModeAspect existingAspect = clonedEntity.findAspect(IceRenderVisibilityModeAspect.class);
		// The cast to MutableTreeNodeEntity is only reached on this branch, so a clone of another
		// entity type fails here with a ClassCastException.
		if(existingAspect == null){
			//Copy construct a Render Visibility Mode Aspect for the cloned entity.
			existingAspect = new BasicRenderVisibilityModeAspect(this.renderVisibilityMode);
			
			//Assign the clone aspect to the cloned entity...
			((MutableTreeNodeEntity)clonedEntity).putAspect(IceRenderVisibilityModeAspect.class,existingAspect);
		}
		
		//Set the render visibility mode within the aspect...
		existingAspect.setRenderVisibilityMode(this.renderVisibilityMode);
	}

	@Override
	public void initialize() {		
		
	}

	@Override
	public InitializeEntityCommandInvoker.RenderMode getRenderVisibilityMode() {		
		return this.renderVisibilityMode;
	}

	@Override
	public void setRenderVisibilityMode(InitializeEntityCommandInvoker.RenderMode renderVisibilityMode) {
		this.renderVisibilityMode = renderVisibilityMode;		
	}	
}
