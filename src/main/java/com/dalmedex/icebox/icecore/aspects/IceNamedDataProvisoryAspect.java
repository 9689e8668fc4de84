/*
 * Declares string-keyed storage of named points, scales and rotations. Points are Point3f, while
 * scales and rotations are both carried as Vector3f.
 */
package com.dalmedex.icebox.icecore.aspects;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public interface IceNamedDataProvisoryAspect extends IceAspect {

  Point3f getNamedPoint(String key);

  Vector3f getNamedScale(String key);

  Vector3f getNamedRotation(String key);

  void putNamedPoint(String key, Point3f p);

  void putNamedScale(String key, Vector3f s);

  void putNamedRotation(String key, Vector3f v);

}
