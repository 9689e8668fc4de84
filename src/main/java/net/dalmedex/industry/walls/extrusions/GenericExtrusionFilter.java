/*
 * Picks out extrusions for generic type filtering: matches tests the runtime type and get casts.
 */
package net.dalmedex.industry.walls.extrusions;

import net.lanmerex.utilities.TypeFilter;

public class GenericExtrusionFilter implements TypeFilter<GenericExtrusion>
{

    public boolean matches(Object object)
    {
        return object instanceof GenericExtrusion;
    }

    /**
     * The cast is unchecked, so call matches first or risk ClassCastException.
     */
    public GenericExtrusion get(Object object)
    {
        return (GenericExtrusion)object;
    }

}
