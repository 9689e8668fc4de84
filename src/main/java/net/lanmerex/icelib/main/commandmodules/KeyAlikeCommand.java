/*
 * Decides whether an entity can be keyed alike, and gives commands a stored keyAlike flag.
 * isEntityKeyAlikeable ORs three checks. The first passes a transformable trigger user whose
 * current option id contains "Drawer". The second passes an entity with any child EntityObject
 * holding the PREP_FOR_LOCK_SELECTION attribute key. The third passes certain support, storage,
 * overhead and freestanding base classes. The checks only read the entity, so their order does not
 * change the result.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.baseclasses.BasicFreestandingSupport;
import net.dalmedex.icecore.basemodule.baseclasses.BasicOverhead;
import net.dalmedex.icecore.basemodule.baseclasses.BasicStorage;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubSupportEntity;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSupportEntity;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;

public abstract class KeyAlikeCommand extends Command
{
    protected boolean keyAlike = true;

	private static final String KEY_ALIKE_ERROR = "Please select products from the same manufacture";

    public KeyAlikeCommand(Solution solution, boolean updateUndoStack, boolean keyAlike)
    {
        super(solution, updateUndoStack);
        this.keyAlike = keyAlike;
    }

    protected boolean doAction() {
        return true;
    }

    /**
     * Returns true if any check passes; because |= does not short-circuit, the last two checks run
     * on every entity even after an earlier one has already passed.
     */
    public static boolean isEntityKeyAlikeable(EntityObject entityObject) {
        boolean keyAlikable = false;

        if (entityObject instanceof TransformableTriggerUser) {
            keyAlikable |= isTransformableTriggerUserKeyAlikableHACK((TransformableTriggerUser) entityObject);
        }
        keyAlikable |= isCatalogPartKeyAlikable(entityObject);
        keyAlikable |= isEntityInstanceOfKeyAlikeableHACK(entityObject);
        return keyAlikable;
    }

    private static boolean isTransformableTriggerUserKeyAlikableHACK(TransformableTriggerUser transformableTriggerUser) {
        boolean keyAlikable = false;

        if (transformableTriggerUser instanceof TransformableTriggerUser) {
            // A plain substring test: an option id of "TopDrawer" passes while "Shelf" does not,
            // and the match is case-sensitive.
            if (transformableTriggerUser.getCurrentOption().getId().indexOf("Drawer") != -1) {
                keyAlikable = true;
            }
        }
        return keyAlikable;
    }

    private static boolean isCatalogPartKeyAlikable(EntityObject entityObject) {
        boolean keyAlikable = false;

        // Check whether any child of this entity has a PREP_FOR_LOCK_SELECTION attribute. If we find this
        // attribute then we know we are dealing with an entity that is key alikable.
        for (IceEntity ice : NodeAspectUtilities.getChildren(entityObject)) {
            // Every child is scanned with no early exit, and children that are not EntityObject
            // are ignored.
            if ((ice instanceof EntityObject) && ((EntityObject) ice).containsAttributeKey("PREP_FOR_LOCK_SELECTION")) {
                keyAlikable = true;
            }
        }
        return keyAlikable;
    }

    private static boolean isEntityInstanceOfKeyAlikeableHACK(EntityObject entityObject) {
        boolean keyAlikable = false;

        // A BasicSupportEntity counts only if it is not also a BasicSubSupportEntity, storage
        // counts only when it reports itself key-alikable, and overhead and freestanding supports
        // count unconditionally.
        if ((entityObject instanceof BasicSupportEntity && !(entityObject instanceof BasicSubSupportEntity))
            || (entityObject instanceof BasicStorage && ((BasicStorage) entityObject).isKeyAlikable())

            || (entityObject instanceof BasicOverhead)
            || (entityObject instanceof BasicFreestandingSupport)) {
            keyAlikable = true;
        }
        return keyAlikable;
    }
}
