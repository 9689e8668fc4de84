/*
 * Type filter that accepts only CustomEntity instances and casts them; get assumes matches
 * returned true.
 */
package net.lanmerex.icelib.main.custom;

import net.lanmerex.utilities.TypeFilter;

public class CustomEntityFilter implements TypeFilter<CustomEntity> {

    @Override
    public boolean matches(Object candidate) {
        return candidate instanceof CustomEntity;
    }

    @Override
    public CustomEntity get(Object o) {
        return (CustomEntity) o;
    }

}
