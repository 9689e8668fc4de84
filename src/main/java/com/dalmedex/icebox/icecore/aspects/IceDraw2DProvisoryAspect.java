/*
 * Declares the plan 2D drawing contract: draw receives a display pass number, the target container
 * and the solution setting. Contributors are managed through add and clear, and the aspect offers
 * cut and erase operations.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.canvas2d.contributors.Ice2DProvisionalDrawContributor;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;

public interface IceDraw2DProvisoryAspect extends IceAspect {

  void draw(int displayPass, Ice2DContainer grid, SolutionSetting solSetting);

  void addContributor(Ice2DProvisionalDrawContributor contributionHandler);

  void clearContributors();

  void cut();

  void erase();

}
