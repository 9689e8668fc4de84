/*
 * TypeFilter accepting only ElevationEntity objects; get casts unchecked, so calling it on a
 * non-matching object throws ClassCastException.
 */
package net.lanmerex.icelib.main;

import net.lanmerex.utilities.TypeFilter;

public class ElevationEntityFilter implements TypeFilter<ElevationEntity> {
    
    public boolean matches(Object object) {
        return (object instanceof ElevationEntity);
    }
    
    public ElevationEntity get(Object object) {
        return (ElevationEntity) object;
    }
    
}
