/*
 * Declares reflective override checks that return a two-valued status. Each check is keyed by
 * declaring class, method name and parameter types, and starts from either a Class or an object
 * context.
 */
package com.dalmedex.icebox.icecore.aspects;

public interface IceMethodOverrideDetector {
  public static enum OverrideStatus {
    NOT_OVERRIDDEN, OVERRIDDEN
  };

  public OverrideStatus getOverrideStatus(Class< ? > c, Class< ? > declaringClass, String methodName,
    Class< ? >[] params);

  public OverrideStatus getOverrideStatus(Object context, Class< ? > declaringClass,
    String methodName, Class< ? >[] params);
  
}
