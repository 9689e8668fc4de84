/*
 * Create, update and delete invoker contract specialised to TransformTweakerData.
 */
package com.dalmedex.icebox.icecore.tweaker;

public interface TransformTweakerCommandInvoker extends TweakerCommandInvoker<TransformTweakerData>
{

}
