/*
 * Type filter that accepts only TransformableEntity objects carrying an AutoDimensionDirection
 * attribute key. Any other object, null included, fails the instanceof check and is rejected.
 */
package net.lanmerex.icelib.main;

import net.lanmerex.utilities.TypeFilter;

public class WallAutoDimensionableFilter implements TypeFilter<TransformableEntity> {

    @Override
    public boolean matches(Object object) {
        boolean result = false;
        if(object instanceof TransformableEntity) {
            result = ((TransformableEntity) object).containsAttributeKey("AutoDimensionDirection");
        }
        return result;
    }

    @Override
    public TransformableEntity get(Object object) {
        return (TransformableEntity) object;
    }
}
