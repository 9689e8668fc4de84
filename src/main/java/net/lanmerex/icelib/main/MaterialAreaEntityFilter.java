/*
 * A TypeFilter that matches MaterialAreaEntity instances and returns a matched object as that
 * type. get casts without checking, so callers must confirm matches first, or any other type
 * throws ClassCastException.
 */
package net.lanmerex.icelib.main;

import net.lanmerex.utilities.TypeFilter;

/**
 * Filter used to find MaterialAreaEntities.
 */
public class MaterialAreaEntityFilter implements TypeFilter<MaterialAreaEntity> {

    /* (non-Javadoc)
     * @see net.lanmerex.utilities.TypeFilter#matches(java.lang.Object)
     */
    public boolean matches(Object object) {
        return object instanceof MaterialAreaEntity;
    }

    /* (non-Javadoc)
     * @see net.lanmerex.utilities.TypeFilter#get(java.lang.Object)
     */
    public MaterialAreaEntity get(Object object) {
        return (MaterialAreaEntity)object;
    }

}
