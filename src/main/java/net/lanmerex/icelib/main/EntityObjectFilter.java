/*
 * TypeFilter accepting only EntityObject instances; get casts unchecked, so test matches first.
 */
package net.lanmerex.icelib.main;

import net.lanmerex.utilities.TypeFilter;

public class EntityObjectFilter implements TypeFilter<EntityObject> {

    public boolean matches(Object object) {
        return (object instanceof EntityObject);
    }

    public EntityObject get(Object object) {
        return (EntityObject) object;
    }

}
