/*
 * Serializer aspect for hosts that load and save themselves. It reads children through
 * loadEntityFromNode, inherited from the common base class. It writes by passing the context's
 * writers and its recursive setting to the host's writeToXMLFile.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.aspects.utilities.SelectionAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.IOException;

import net.lanmerex.icelib.main.EntityObject;

public class LegacySerializerProvisoryAspect extends CommonSerializerProvisoryAspect {
    /**
     * An EntityObject child is attached through the host's addToTree. Any other entity is added
     * through the editable node aspect, then given a chance to inherit attributes and checked for
     * selection.
     */
    @Override
    public void addNewEntity(IceEntity entity) {
        // Casts the host to EntityObject, so this branch throws ClassCastException on a host of
        // any other type.
        if (entity instanceof EntityObject)
            ((EntityObject) getHostEntity()).addToTree((EntityObject) entity);
        else {
            getHostEntity().getAspect(IceEditableNodeAspect.class).addChild(entity);
            IceTypedProvisoryAspect typedProvisoryAspect = entity.findAspect(IceTypedProvisoryAspect.class);
            // An entity without a typed aspect skips attribute inheritance but is still checked
            // for selection.
            if (typedProvisoryAspect!=null)
                typedProvisoryAspect.handleAttributeInheritance();
            SelectionAspectUtilities.checkAddedEntitySelection(entity);
        }
    }

    @Override
    public void readChildFromXML(IceSerializerProvisoryReadContext readContext) throws IOException {
        loadEntityFromNode( readContext, getHostEntity() );
    }


    /**
     * The host cast means writing also requires an EntityObject host.
     */
    @Override
    public void writeToXML(IceSerializerProvisoryWriteContext writeContext) throws IOException {
        ((EntityObject) getHostEntity()).writeToXMLFile(
                writeContext.getWriter(),
                writeContext.isRecursive(),
                writeContext.getFileWriter());
    }
}
