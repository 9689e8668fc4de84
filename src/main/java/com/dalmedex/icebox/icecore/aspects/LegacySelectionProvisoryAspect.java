/*
 * Forwards selection state to a TypeableEntity host, so the aspect holds no selection flag of its
 * own. assignHost rejects any other host type with an IllegalArgumentException and must run before
 * isSelected or setSelected.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.TypeableEntity;

public class LegacySelectionProvisoryAspect implements IceSelectionProvisoryAspect, IceAspectInitialization {
    private TypeableEntity typeableEntity;

    @Override
    public void assignHost(IceEntity host) {
        if (!(host instanceof TypeableEntity))
            throw new IllegalArgumentException("The legacy selection aspect can only be applied to TypeableEntitys");
        this.typeableEntity = (TypeableEntity) host;
    }

    protected IceEntity getHostEntity() {
        return typeableEntity;
    }

    @Override
    public void initialize() {

    }
    @Override
    public boolean isSelected() {
        return typeableEntity.isSelected();
    }

    @Override
    public void setSelected(boolean set) {
        typeableEntity.setSelected(set);
    }
}
