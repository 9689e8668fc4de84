/*
 * Declares 2D drawing for a node: drawing at a depth into a container with solution settings,
 * removing or detaching its 2D asset, and exposing its paintable node.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icelib.main.SolutionSetting;

public interface Painter {

    public void draw2D(int depth, Ice2DContainer container, SolutionSetting sS);

    public void destroy2DAsset();

    public void cutFromTree2D();

    public Ice2DPaintableNode getIce2DNode();
}
