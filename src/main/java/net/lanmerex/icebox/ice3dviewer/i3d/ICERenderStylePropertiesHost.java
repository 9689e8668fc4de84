/*
 * Gives the exporter fixed render-style answers. The current and default shading style are always
 * TEXTURE_AO_SHADED, and only that style reports as solved. Every setter and the property save and
 * load hooks do nothing, so no state is kept.
 */
package net.lanmerex.icebox.ice3dviewer.i3d;

import java.util.Properties;

import net.dalmedex.render.renderstyles.RenderStyleShadingEnum;
import net.dalmedex.utils.RenderStylePropertiesHost;

public class ICERenderStylePropertiesHost implements RenderStylePropertiesHost {
	
	
	@Override
	public String getCurrentShadingRenderStyle() {
		// The string is the default style's toString, so it always matches getDefaultShadingStyle.
		return getDefaultShadingStyle().toString();
	}
	
	@Override
	public void saveExtraProperties(Properties props)
	{
		//nothing
	}

	@Override
	public void loadExtraProperties(Properties props)
	{
		//nothing
	}

	@Override
	public RenderStyleShadingEnum getDefaultShadingStyle() {
		return RenderStyleShadingEnum.TEXTURE_AO_SHADED;
	}

	@Override
	public boolean hasBeenSolved(RenderStyleShadingEnum style) {
		if(style == RenderStyleShadingEnum.TEXTURE_AO_SHADED)
		{
			return true;
		}
		return false;
	}

	@Override
	public void setCurrentShadingRenderSyle(RenderStyleShadingEnum style) {
		//nothing
		
	}

	@Override
	public void setHasBeenSolved(boolean value, RenderStyleShadingEnum style) {
		//nothing
		
	}

	@Override
	//	nothing
	public void updateUIItemsAccordingToRenderStyleOptions() {
	}

}
