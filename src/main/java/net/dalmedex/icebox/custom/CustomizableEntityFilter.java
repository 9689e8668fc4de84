/*
 * Accepts objects implementing CustomizableEntity; get should follow a true matches, since its
 * cast otherwise throws ClassCastException.
 */
package net.dalmedex.icebox.custom;

import net.lanmerex.utilities.TypeFilter;

public class CustomizableEntityFilter implements TypeFilter<CustomizableEntity> {

    public boolean matches(Object value) {
        return value instanceof CustomizableEntity;
    }

    public CustomizableEntity get(Object value) {
        return (CustomizableEntity) value;
    }
}
