/*
 * Declares what an entity must provide to host accessory entities: world-space center and base
 * points, conversion to local space, a type check for an accessory, X and Y tolerances, and flags
 * for whether accessories are allowed.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.AccessoryEntity;
import net.lanmerex.icelib.main.TypeableEntity;

public interface Accessorizable 
{
    Point3f getWorldSpaceCenterPoint();

    boolean allowsAccessories();

    void addAccessory(AccessoryEntity componentToAddAccessory);
    
    Point3f convertPointToLocal(Point3f pt);
    
    Point3f getBasePointWorldSpace();
    
    boolean isRealWorksurface();
    
    boolean isSuppressedOrInvalid();
    
    boolean checkType(TypeableEntity accessory);
    
    float getXTolerance();
    
    float getYTolerance();
}
