/*
 * Declares one no-argument solve operation with no return value.
 */
package com.dalmedex.icebox.icecore.aspects;

public interface IceSolveProvisoryAspect extends IceAspect {

  public void solve();

}
