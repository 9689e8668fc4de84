/*
 * Holds only the original EntityObject of a copy that MainSolutionCopyPaste places at a paste
 * delta, grouped with the others sharing that delta.
 */
package net.lanmerex.icelib.main.commandmodules.icecad.copypaste;

import net.lanmerex.icelib.main.EntityObject;

public class CopyPasteData implements CopyData {

    private final EntityObject originalEntityObject;

    public CopyPasteData(EntityObject originalEntityObject) {
        this.originalEntityObject = originalEntityObject;
    }

    @Override
    public EntityObject getOriginalEntityObject() {
        return originalEntityObject;
    }
}
