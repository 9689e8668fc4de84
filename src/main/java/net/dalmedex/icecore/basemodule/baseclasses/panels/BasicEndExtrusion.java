/*
 * Describes an end cap variant of the vertical frame extrusion that clones as its own type and
 * mirrors the inherited tag distance by negating it. It counts as variable-angle whenever its end
 * cut angle differs from a right angle by more than 0.001 radians.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.panels.EndExtrusionInterface;

/**
*
* Used to store the rectangle and additional information for the end cap extrusion.
*
*/
public class BasicEndExtrusion extends BasicFrameVerticalExtrusion implements EndExtrusionInterface
{
    public BasicEndExtrusion(String id, TypeObject typeObject, OptionObject optionObject)
    {
        super(id, typeObject, optionObject);
    }

    public BasicEndExtrusion buildClone(BasicEndExtrusion panel)
    {
        super.buildClone(panel);
        return panel;
    }

    public Object clone()
    {
        BasicEndExtrusion panel = new BasicEndExtrusion(getId(), currentType, currentOption);
        return buildClone(panel);
    }

    public EntityObject frameClone(EntityObject entityObject)
    {
        BasicEndExtrusion panel = new BasicEndExtrusion(getId(), currentType, currentOption);
        return buildFrameClone(panel, entityObject);
    }

    protected boolean isVariableAngle()
    {
        // For example, an angle of 1.5710 is within 0.001 of a half pi of about 1.5708, so this
        // returns false, while 1.4 returns true.
        if (!MathUtilities.isSameFloat(getEndCutAngle(), HALF_PI, 0.001f))
        {
            return true;
        }
        return false;
    }

    public float getTagDistance(ElevationEntity elevation)
    {
        return -super.getTagDistance(elevation);
    }

    public int getTreeIndex()
    {
        // A fixed index of minus 20 for every end extrusion.
        return -20;
    }
}
