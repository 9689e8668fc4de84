/*
 * Declares an electrical wall box's orientation, composition, gang type, desired level,
 * conventional flag and base point in 3D.
 */
package net.dalmedex.industry.walls.electrical;

import javax.vecmath.Point3f;

public interface ElectricalWallBoxInterface
{
    public boolean isHorizontallyOriented();
    
    public String getComposition();
    
    public int getGangType();
    
    public int getDesiredLevel();
    
    public boolean isConventional();
    
    public Point3f getBasePoint3f();
}
