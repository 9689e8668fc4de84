/*
 * Picks BasicSegment instances out of untyped objects for TypeFilter users: matches checks the
 * runtime type, and get casts an object that matches accepted.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import net.lanmerex.utilities.TypeFilter;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;

public class BasicSegmentFilter implements TypeFilter<BasicSegment>
{
    @Override
    public boolean matches(Object potentialValue)
    {
        return potentialValue instanceof BasicSegment;
    }

    @Override
    public BasicSegment get(Object castableObject)
    {
        // Throws ClassCastException for any non-null object that matches rejects.
        return (BasicSegment) castableObject;
    }
}
