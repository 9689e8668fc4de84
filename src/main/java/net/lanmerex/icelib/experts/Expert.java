/*
 * Entity type that adds nothing to EntityObject; each constructor passes its arguments unchanged
 * to the matching EntityObject constructor.
 */
package net.lanmerex.icelib.experts;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;

public class Expert extends EntityObject
{

    public Expert()
    {
        super();
    }

    public Expert(String sLWType)
    {
        super(sLWType);
    }

    public Expert(String sLWType, String sName, Point3fWithUndo location)
    {
        super(sLWType, sName, location);
    }

}
