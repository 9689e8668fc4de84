/*
 * TypeFilter accepting only ElevationPaintable objects; get casts without checking, so callers
 * test matches first or risk a ClassCastException.
 */
package net.lanmerex.icelib.main;

import net.lanmerex.utilities.TypeFilter;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;

public class ElevationPaintableFilter implements TypeFilter<ElevationPaintable> {

    public boolean matches(Object object) {
        return (object instanceof ElevationPaintable);
    }

    public ElevationPaintable get(Object object) {
        return (ElevationPaintable) object;
    }

}
