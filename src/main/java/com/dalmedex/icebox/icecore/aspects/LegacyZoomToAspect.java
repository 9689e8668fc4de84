/*
 * Extends the legacy bounding-cube aspect with zoom-to support. Zooming is enabled only for hosts
 * that draw in 3D, and the look vector is +Y unless a 3D host is on side 1, where it flips to -Y.
 */
package com.dalmedex.icebox.icecore.aspects;

import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.catalogs.cableSystem.WallFixture;

public class LegacyZoomToAspect extends LegacyBoundingCubeAspect implements IceZoomToAspect {

	@Override
	public boolean zoomToEnabled() {
		TransformableEntity entity = this.getHostEntity();
		return entity.draw3D();
	}

	@Override
	public Vector3f getLookVector() {
		TransformableEntity entity = this.getHostEntity();
		Vector3f lookVector = new Vector3f(0, 1, 0);
		if(entity.draw3D()){
			int side = entity.getRealSide();
			// A real side of -1 on a WallFixture falls back to the fixture's own side.
			if(side == -1 && entity instanceof WallFixture){
				side = ((WallFixture)entity).getSide();
			}
			if(side == 1){
				lookVector = new Vector3f(0, -1, 0);
			}
			
		}
		return lookVector;
	}

}
