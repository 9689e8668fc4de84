/*
 * One pick uses a handler in order: the manager calls setSceneGraphUnpickable, then
 * setSceneGraphPickable, then onPick per hit until one returns non-null, or pickingMissed when
 * nothing is hit.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.pickhandlers;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

import org.xith3d.picking.PickResult;

public interface PickHandler
{
	public void setSceneGraphPickable(Solution solution, Ray pickRay);
	public void setSceneGraphUnpickable();
	public Selectable onPick(Selectable pickable, PickResult pickResult);
	public void pickingMissed();
}
