package net.dalmedex.utils;

import java.util.Properties;

import net.dalmedex.render.renderstyles.RenderStyleShadingEnum;

/**
 * The program that hosts the render styles: it knows the current shading style, which styles
 * have been solved, and keeps extra render style properties.
 */
public interface RenderStylePropertiesHost
{
	public String getCurrentShadingRenderStyle();

	public void saveExtraProperties(Properties props);

	public void loadExtraProperties(Properties props);

	public RenderStyleShadingEnum getDefaultShadingStyle();

	public boolean hasBeenSolved(RenderStyleShadingEnum style);

	public void setCurrentShadingRenderSyle(RenderStyleShadingEnum style);

	public void setHasBeenSolved(boolean value, RenderStyleShadingEnum style);

	public void updateUIItemsAccordingToRenderStyleOptions();
}
