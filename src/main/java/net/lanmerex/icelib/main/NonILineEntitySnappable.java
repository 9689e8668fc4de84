/*
 * Snapping contract for NonILine entities: creating and returning snap point info, plus
 * world-space rotation as an angle and as a unit vector.
 */
package net.lanmerex.icelib.main;

import java.util.List;

import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;

public interface NonILineEntitySnappable extends SnappableEntityInterface
{
	public void createSnapPointList();
	
	public List<NonILineSnapPointInfo> getSnapPointList();
	
	public float getEntityRotationInWorldSpace();
    
    public Vector3f getEntityRotationUnitVectorInWorldSpace();
}
