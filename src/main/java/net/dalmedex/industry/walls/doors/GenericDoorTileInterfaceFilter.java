/*
 * Lets generic type-filtering code pick out door tiles: matches tests the object's runtime type
 * and get casts it.
 */
package net.dalmedex.industry.walls.doors;

import net.lanmerex.utilities.TypeFilter;

public class GenericDoorTileInterfaceFilter implements TypeFilter<GenericDoorTileInterface>{

    public boolean matches(Object object)
    {
        return (object instanceof GenericDoorTileInterface);
    }
    
    /**
     * The cast is unchecked, so call matches first; a non-matching non-null object throws
     * ClassCastException, while null passes through as null.
     */
    public GenericDoorTileInterface get(Object object)
    {
        return (GenericDoorTileInterface)object;
    }

}
