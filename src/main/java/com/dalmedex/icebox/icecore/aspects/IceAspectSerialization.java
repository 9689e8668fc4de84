package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;

import java.io.IOException;
import java.util.Collection;

/**
 * An interface that defines the serialization/deserialization support for the Aspect to support in parsing XML with a host entity that supports it.
 */
public interface IceAspectSerialization {
	
	/** A callback, tied to the load methodology within {@link DynamicEntityFactory#loadFromXML(Element, boolean, Object)}, that the host should defer to for loading in any serialized components of the aspect.
	 * @param	context	The context in which the entity is being read.
	 * @param	dependentAspect		For, currently, notation purposes only, this is the class of the IceAspect which is depending on the IceSerializationProvisoryAspect as a read context.
	 * @throws	IOException	iff there is an issue with reading or parsing
	 */
	public void readAspectFromXML(IceSerializerProvisoryReadContext context, Class<? extends IceAspect> dependentAspect) throws IOException;
	
	/** A callback, tied to the write methodology within {@link DynamicEntityFactory#saveToXML(Element, IceEntity)}, that the host should defer to for writing out any serialized components of the aspect.
	 * @param	context	The context in which the entity is being written to.
	 * @param	dependentAspect		For, currently, notation purposes only, this is the class of the IceAspect which is depending on the IceSerializationProvisoryAspect as a write context.
	 * @throws	IOException	iff there is an issue with writing or parsing.
	 */
	public void writeAspectToXML(IceSerializerProvisoryWriteContext context, Class<? extends IceAspect> dependentAspect) throws IOException;


	/** A dependent-aware ordering of the aspects.<br />
	 * <br />
	 * This allows specifying aspects that provide support for serialization/deserialization to be 
	 * specific as to which aspects should be processed and updated PRIOR to another aspect being processed.<br />
	 * <br />
	 * 
	 * @return A collection of all IceAspect classes which MUST be available to deserialize from XML before the implementing IceAspect class can do its job.
	 * This should be defined statically per class, such that, {@link DynamicEntityFactory} can cache the definitions for you.
	 */
	public Collection<Class<? extends IceAspect>> getReadAspectDependencies();
}
