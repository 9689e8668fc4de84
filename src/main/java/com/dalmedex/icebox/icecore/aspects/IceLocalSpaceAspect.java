/*
 * Declares one computation of local space from a parent TransformableEntity.
 */
package com.dalmedex.icebox.icecore.aspects;

import net.lanmerex.icelib.main.TransformableEntity;

public interface IceLocalSpaceAspect extends IceAspect {

  void calculateLocalSpace(TransformableEntity parent);

}
