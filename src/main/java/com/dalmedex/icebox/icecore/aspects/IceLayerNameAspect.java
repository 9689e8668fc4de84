/*
 * Declares layer naming: a current layer name, a default layer name and a setter.
 */
package com.dalmedex.icebox.icecore.aspects;

public interface IceLayerNameAspect extends IceAspect {

  String getLayerName();

  String getDefaultLayerName();

  void setLayerName(String lineName);

}
