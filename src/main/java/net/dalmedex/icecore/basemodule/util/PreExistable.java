/*
 * Contract for objects with a pre-existing flag, set or cleared with an undo indicator, exposing a
 * base point.
 */
package net.dalmedex.icecore.basemodule.util;

import javax.vecmath.Point3f;

public interface PreExistable {
  public boolean isPreviouslyExisting();
  public void setPreExistingTrue(boolean undoing);
  public void setPreExistingFalse(boolean undoing);
  public void handlePreExisting();
  public Point3f getBasePoint3f();
}
