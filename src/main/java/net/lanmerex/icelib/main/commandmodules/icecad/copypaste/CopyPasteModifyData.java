/*
 * Immutable record of one copy handled as a modify: the original IceCAD entity, its IceCAD entity
 * copy, and the original EntityObject. MainSolutionCopyPasteModify asks the original entity's
 * listener for a copy command. It passes that listener the copied EntityObject found in the copied
 * solution, together with the IceCAD entity copy.
 */
package net.lanmerex.icelib.main.commandmodules.icecad.copypaste;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;

public class CopyPasteModifyData implements CopyData {
    private final IceCadEntity originalIceCadEntity;
    private final IceCadEntity iceCadEntityCopy;
    private final EntityObject originalEntityObject;

    /**
     * @param originalIceCadEntity
     * @param iceCadEntityCopy
     * @param originalEntityObject
     */
    public CopyPasteModifyData(IceCadEntity originalIceCadEntity, IceCadEntity iceCadEntityCopy, EntityObject originalEntityObject) {
        super();
        this.originalIceCadEntity = originalIceCadEntity;
        this.iceCadEntityCopy = iceCadEntityCopy;
        this.originalEntityObject = originalEntityObject;
    }

    /**
     * @return the originalIceCadEntity
     */
    public IceCadEntity getOriginalIceCadEntity() {
        return originalIceCadEntity;
    }

    /**
     * @return the iceCadEntityCopy
     */
    public IceCadEntity getIceCadEntityCopy() {
        return iceCadEntityCopy;
    }

    @Override
    public EntityObject getOriginalEntityObject() {
        return originalEntityObject;
    }

}
