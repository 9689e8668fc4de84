/*
 * Transform-data tweaker aspect type with no extra methods, named by
 * TransformWidgetTweakerCommand.
 */
package com.dalmedex.icebox.icecore.tweaker;

public interface IceTransformWidgetTweakerAspect extends IceTweakerAspect<TransformTweakerData>
{
}
