package com.dalmedex.icebox.icecore.aspects;

/**
 * A simple base class for {@link IceZoomToAspect}s.
 *
 */
public abstract class BaseZoomToAspect implements IceZoomToAspect {

}
