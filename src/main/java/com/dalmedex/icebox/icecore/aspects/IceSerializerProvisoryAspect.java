/*
 * Declares XML persistence: reading the aspect itself under a given parent, writing through a
 * write context, reading one child through a read context, and adding an entity. The three XML
 * methods declare IOException, so callers must handle or propagate it; addNewEntity does not.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.IOException;

public interface IceSerializerProvisoryAspect extends IceAspect {   

  public void readSelfFromXML(IceSerializerProvisoryReadContext readContext, 
    IceEntity parent) throws IOException;

  public void writeToXML(IceSerializerProvisoryWriteContext writeContext) throws IOException;

  public void readChildFromXML(IceSerializerProvisoryReadContext readContext) throws IOException;

  public void addNewEntity(IceEntity entity);
    
}
