/*
 * Declares identity access: a settable string id and a separate read-only long unique id.
 */
package com.dalmedex.icebox.icecore.aspects;

public interface IceIdAspect extends IceAspect {
  
  String getId();
  
  void setId(String id);
  
  long getUniqueId();

}
