/*
 * Declares two sets of float size accessors, X, Y and Z dimensions and width, height and depth.
 * Each set has its own getters and setters, so whether one set maps onto the other is left to
 * implementations.
 */
package com.dalmedex.icebox.icecore.aspects;

public interface IceSizeProvisoryAspect extends IceAspect {

  public abstract float getXDimension();

  public abstract float getYDimension();

  public abstract float getZDimension();

  public abstract void setXDimension(float d);

  public abstract void setYDimension(float d);

  public abstract void setZDimension(float d);

  public abstract float getWidth();

  public abstract float getHeight();

  public abstract float getDepth();

  public abstract void setWidth(float d);

  public abstract void setHeight(float d);

  public abstract void setDepth(float d);

}
