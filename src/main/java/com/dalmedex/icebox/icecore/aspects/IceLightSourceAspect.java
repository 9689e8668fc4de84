/*
 * Declares access to an EntityObject and a factory that builds LightSourceData from an xith3d
 * Shape3D.
 */
package com.dalmedex.icebox.icecore.aspects;

import net.lanmerex.icelib.main.EntityObject;

import org.xith3d.scenegraph.Shape3D;

public interface IceLightSourceAspect extends IceAspect {

  public EntityObject getEntity();

  LightSourceAspect.LightSourceData createLightSourceData(Shape3D shape);

}
