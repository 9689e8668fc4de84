package com.dalmedex.icebox.icecore.aspects;

/**
 * This is a convenience class to be used when creating an aspect representing a bounding cube around its host.
 * 
 */
public abstract class BaseIceBoundingAspect implements IceBoundingCubeAspect {

}
