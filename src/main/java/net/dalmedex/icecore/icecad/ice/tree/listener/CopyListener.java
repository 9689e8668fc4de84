/*
 * Tracks one copy operation: the original CAD entity, its model object, and the CAD entities
 * created as copies. Each created copy is recorded, and this listener is registered with the
 * application's copied container. The listener can also be placed in the application's clipboard
 * and asked whether it is there. A clipboard entity object stays null until it is set.
 */
package net.dalmedex.icecore.icecad.ice.tree.listener;

import java.util.ArrayList;
import java.util.List;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadEntity;

public class CopyListener {

    private final IceCadEntity originalIceCadEntity;
    private final EntityObject originalEntityObject;
    private final IceCadIceApp iceCadIceApp;
    private final List<IceCadEntity> copies = new ArrayList<>();
    private EntityObject clipboardEntityObject;

    public CopyListener(IceCadEntity iceCadEntity, EntityObject entityObject, IceCadIceApp iceCadIceApp) {
        if (iceCadEntity == null) {
            throw new NullPointerException("ICEcad entity cannot be null");
        }
        if (entityObject == null) {
            throw new NullPointerException("Selectable cannot be null");
        }
        if (iceCadIceApp == null) {
            throw new NullPointerException("IceCadIceApp cannot be null");
        }
        this.originalIceCadEntity = iceCadEntity;
        this.originalEntityObject = entityObject;
        this.iceCadIceApp = iceCadIceApp;
    }

    /**
     * This registers the listener with the copied container on every call, not only for the first
     * copy.
     */
    public void copyCreated(IceCadEntity iceCadEntity) {
        copies.add(iceCadEntity);
        iceCadIceApp.getCopiedContainer().add(this);
    }

    public void addedToClipboard() {
        iceCadIceApp.getClipboard().add(this);
    }

    /**
     * This only tells the original entity it left the clipboard. It does not remove this listener
     * from the clipboard itself.
     */
    public void removedFromClipboard() {
        originalIceCadEntity.removedFromClipboard();
    }

    public boolean isInClipboard() {
        return iceCadIceApp.getClipboard().isInClipboard(this);
    }

    /**
     * Only the list of copies is emptied. The originals and the clipboard entity object stay as
     * they are.
     */
    public void clear() {
        copies.clear();
    }

    public IceCadEntity getOriginalIceCadEntity() {
        return originalIceCadEntity;
    }

    public EntityObject getOriginalEntityObject() {
        return originalEntityObject;
    }

    /**
     * The live list is returned, so callers that change it change this listener's record.
     */
    public List<IceCadEntity> getCopies() {
        return copies;
    }

    public EntityObject getClipboardEntityObject() {
        return clipboardEntityObject;
    }

    public void setClipboardEntityObject(EntityObject clipboardEntityObject) {
        this.clipboardEntityObject = clipboardEntityObject;
    }
}
