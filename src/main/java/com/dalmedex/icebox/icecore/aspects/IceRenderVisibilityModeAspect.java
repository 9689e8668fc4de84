/*
 * Declares a getter and setter for a render visibility mode whose type is nested in the 3D
 * engine's InitializeEntityCommandInvoker.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.engine3d.messaging.command.invoker.InitializeEntityCommandInvoker;

public interface IceRenderVisibilityModeAspect extends IceAspect {

  InitializeEntityCommandInvoker.RenderMode getRenderVisibilityMode();

  void setRenderVisibilityMode(InitializeEntityCommandInvoker.RenderMode renderMode);

}
