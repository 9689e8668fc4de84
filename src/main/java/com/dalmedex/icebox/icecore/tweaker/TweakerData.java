/*
 * Base tweaker payload that holds the entity's unique id as a forged element, together with a
 * local reference to the entity itself.
 */
package com.dalmedex.icebox.icecore.tweaker;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedComplexElement;

public abstract class TweakerData
{
    @ForgedComplexElement
    private long uniqueId;
    /**
     * Transient and without the element annotation, unlike uniqueId.
     */
    private transient IceEntity iceEntity;

    public long getUniqueId()
    {
        return uniqueId;
    }

    public void setUniqueId(long uniqueId)
    {
        this.uniqueId = uniqueId;
    }

    public IceEntity getIceEntity()
    {
        return iceEntity;
    }

    public void setIceEntity(IceEntity iceEntity)
    {
        this.iceEntity = iceEntity;
    }
}
