/*
 * Declares one hook that receives a solution so implementers can set which actions are enabled.
 */
package net.dalmedex.icecore.plugin.systemInterfaces;

import net.lanmerex.icelib.main.Solution;

public interface IceMenuActivationAdapter
{
    public void setEnableActions(Solution iceBoxSolution);
}
