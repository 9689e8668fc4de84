package net.lanmerex.icelib.main;

import net.lanmerex.utilities.TypeFilter;

/**
 * Filter used to find MaterialEntities.
 */
public class MaterialEntityFilter implements TypeFilter<MaterialEntity> {

    /* (non-Javadoc)
     * @see net.lanmerex.utilities.TypeFilter#matches(java.lang.Object)
     */
    public boolean matches(Object object) {
        // Null never matches, and subclasses such as MaterialAreaEntity do.
        return (object instanceof MaterialEntity);
    }

    /* (non-Javadoc)
     * @see net.lanmerex.utilities.TypeFilter#get(java.lang.Object)
     */
    public MaterialEntity get(Object object) {
        // Only call this on objects that matches accepted; anything else fails the cast.
        return (MaterialEntity) object;
    }

}
