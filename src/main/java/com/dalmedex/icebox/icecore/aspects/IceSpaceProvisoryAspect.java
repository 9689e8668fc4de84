/*
 * Declares world and relative space matrices in double and float precision, plus a recalculation
 * of world space.
 */
package com.dalmedex.icebox.icecore.aspects;

import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;

public interface IceSpaceProvisoryAspect extends IceAspect {

  Matrix4d getWorldSpace();

  Matrix4f getWorldSpaceFloat();

  void calculateWorldSpace();

  Matrix4d getRelativeSpace();

  Matrix4f getRelativeSpaceFloat();

}
