/*
 * Holds the item's Z position fixed: it reports that it cannot move in Z, and it leaves out the Z
 * range check that the parent class runs after dimensions are computed. Its Z grip is never passed
 * the selection state. Its clones keep this subclass.
 */
package net.dalmedex.icecore.basemodule.baseclasses.innerstorage;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

public class FixedZPositionInnerStorageItem extends InnerStorageItem
{
    
    public FixedZPositionInnerStorageItem(String id, TypeObject currentType, OptionObject option)
    {
        super(id, currentType, option);
    }
    
    public Object clone()
    {
        return buildClone(new FixedZPositionInnerStorageItem(getId(), currentType, currentOption));
    }
    
    public EntityObject frameClone(EntityObject oldEntity)
    {
        return buildFrameClone(new FixedZPositionInnerStorageItem(getId(), currentType, currentOption), oldEntity);
    }
    
    /**
     * Because this returns false, the container leaves this item out of the Z-movable list it
     * builds for the Move menu.
     */
    @Override
    public boolean canMoveZ()
    {
        return false;
    }
    
    @Override
    protected void validateInnerStorageZPosition(Point3f basePoint, InnerStorageContainer container)
    {
        //intentionally blank
    }
    
    @Override
    protected void setZGripSelected(boolean selected)
    {
        //intentionally blank
    }
}
