/*
 * Filter that matches TransformableEntity instances and casts objects to that type; get assumes
 * matches returned true.
 */
package net.lanmerex.icelib.main;

import net.lanmerex.utilities.TypeFilter;

public class TransformableEntityFilter implements TypeFilter<TransformableEntity> {
    public TransformableEntityFilter() {
    }

    public boolean matches(Object obj) {
        return obj instanceof TransformableEntity;
    }

    public TransformableEntity get(Object obj) {
        return (TransformableEntity) obj;
    }
}
