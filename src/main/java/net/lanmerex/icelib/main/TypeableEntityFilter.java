/*
 * Type filter that accepts any TypeableEntity instance and returns it cast to that type; get
 * relies on matches having returned true first.
 */
package net.lanmerex.icelib.main;

import net.lanmerex.utilities.TypeFilter;

public class TypeableEntityFilter implements TypeFilter<TypeableEntity> {

    @Override
    public boolean matches(Object object) {
        return object instanceof TypeableEntity;
    }

    @Override
    public TypeableEntity get(Object object) {
        return (TypeableEntity) object;
    }
}
