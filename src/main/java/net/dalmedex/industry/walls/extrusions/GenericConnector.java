/*
 * Declares a connector that returns start and end pull-back adjustments by key and fills a plan
 * detail entity's dimensions through the given updater.
 */
package net.dalmedex.industry.walls.extrusions;

import net.lanmerex.icelib.main.AdjustmentValue;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.PlanDetailEntity;

public interface GenericConnector
{
    AdjustmentValue getStartPullBack(String key);
    
    AdjustmentValue getEndPullBack(String key);
    
    void populateDimensionForPlanDetail(PlanDetailEntity theEntity, IceDimensionUpdater theUpdater);
}
