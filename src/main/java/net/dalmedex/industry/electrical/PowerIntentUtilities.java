/*
 * Static checks for whether an entity, or its direct parent entity, implements the
 * PowerIntentHostable marker.
 */
package net.dalmedex.industry.electrical;

import net.lanmerex.icelib.main.EntityObject;

public class PowerIntentUtilities {

    public static boolean isPowerIntentHostable(EntityObject testEntity) {
        return testEntity != null && testEntity instanceof PowerIntentHostable;
    }

    /**
     * checkEntity must be non-null here, because its parent is read before any test; only the
     * direct parent is examined, not further ancestors.
     */
    public static boolean hasPowerIntentHostable(EntityObject checkEntity) {
        EntityObject parentEntity = checkEntity.getParentEntity();
        return parentEntity != null && parentEntity instanceof PowerIntentHostable;
    }

    public static PowerIntentHostable getPowerIntentHostable(EntityObject checkEntity) {
        EntityObject parentEntity = checkEntity.getParentEntity();
        return (PowerIntentHostable) (parentEntity != null && parentEntity instanceof PowerIntentHostable ? parentEntity : null);
    }

}
