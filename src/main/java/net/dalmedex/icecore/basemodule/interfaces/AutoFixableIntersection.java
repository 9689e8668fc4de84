/*
 * Contract for an intersection that can be auto-fixed: a pull-back that can be set, read and
 * capped, a distance test for whether fixing applies, flags for hard-coded post configuration or
 * extension, and the spine post configuration choices.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Collection;

import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.dalmedex.icecore.basemodule.util.MixedIntersectionAutoFixer;

public interface AutoFixableIntersection 
{
	void setAutoFixPullBack(float pullBack);
	float getAutoFixPullBack();
	boolean isAutoFixable(float distance);
	boolean isPostConfigurationHardCoded();
	boolean isPostExtensionHardCoded();
	
	int getPostPullBack();
	void setPostConfigurationAndExtension(MixedIntersectionAutoFixer.PostConfigurationAndExtensionWrapper pcew);

	String getSpinePostConfiguration();	
	Collection<PossibleValue> getPossibleSpinePostConfigurations();
	
	float getMaxAutoFixPullBack(float pullBack);

}
