/*
 * Declares the 3D drawing contract: draw takes a pass number and an xith3d scene-graph Group, with
 * contributor add and clear and erase, but no cut, unlike the 2D variants.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.canvas3d.contributors.Ice3DProvisionalDrawContributor;

import org.xith3d.scenegraph.Group;

public interface IceDraw3DProvisoryAspect extends IceAspect {

  void draw(int pass, Group TG);

  void addContributor(Ice3DProvisionalDrawContributor contributionHandler);

  void clearContributors();

  void erase();

}
