/*
 * Supplies the start and end points an entity contributes when drawn in a given elevation cluster.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.ElevationClusterEntity;

public interface ClusterElevationPaintable 
{
	Point3f getStartPoint3fForClusterElevation(ElevationClusterEntity elevationCluster);
	Point3f getEndPoint3fForClusterElevation(ElevationClusterEntity elevationCluster);
}
