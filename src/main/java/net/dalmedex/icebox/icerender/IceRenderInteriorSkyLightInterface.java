/*
 * Supplies what an interior sky light needs: its entity, vertical offset, brightness scaling, and
 * which named shapes are lights.
 */
package net.dalmedex.icebox.icerender;

import net.lanmerex.icelib.main.TransformableEntity;

public interface IceRenderInteriorSkyLightInterface {
	public TransformableEntity getEntityOfSkyLight();
	public float getLightVerticalOffset();
	public float getBrightnessScalingFactor();
	public boolean isSkyLightShapeALight(final String shapeName);
}
