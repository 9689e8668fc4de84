/*
 * Declares a single destroy operation that implementations provide as part of the IceAspect
 * family.
 */
package com.dalmedex.icebox.icecore.aspects;

public interface IceDestroyProvisoryAspect extends IceAspect {

  void destroy();

}
