/*
 * Enables the inherited warning drawing only when the entity asks for a plan warning and its
 * review aspect holds a notification.
 */
package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.warnings.underwood.IceReviewAspect;

/**
 * Persistent Warning contributor, that creates warnings when there are notifications
 * that are warrenting persistance...
 */
public class PersistentWarningDrawContributor extends WarningProvisionalDrawContributor {

    @Override
    protected boolean isContributionEnabled(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer,
        SolutionSetting activeSetting) {
        // Short-circuit order skips the aspect lookup when plan warnings are off; a
        // non-TransformableEntity fails on the cast.
        return ((TransformableEntity) drawPassEntity).shouldDrawPlanWarningPublic() &&
                ((TransformableEntity) drawPassEntity).getAspect(IceReviewAspect.class).hasNotification();
    }

}
