/*
 * Declares one accessor returning a List of IceEntity for snappable ILines.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.List;

public interface IceSnappableCollectorAspect extends IceAspect {

  public List< IceEntity > getSnappableILines();

}
