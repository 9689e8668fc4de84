/*
 * Creates a snappable highlight node for an entity on the entity's layer, placed by the entity's
 * world matrix as read at creation. The node is enabled only while the global
 * IceBoxApp.SNAP_HIGHLIGHT flag is set.
 */
package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DSimpleSnappableNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

/**
 * A contributor class that concrete knows how to store it's own snap highlight
 */
public class SnapProvisionalDrawContributor extends Node2DProvisionalDrawContributor<Ice2DSimpleSnappableNode> {
    @Override
    protected void createContribution(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        // The world matrix is read only here, and no update method refreshes it.
        setContribution(new Ice2DSimpleSnappableNode(((TransformableEntity) drawPassEntity).getLayerName(),
                                              (TransformableEntity) drawPassEntity,
                                              ((TransformableEntity) drawPassEntity).getEntWorldSpaceMatrix()));
    }

    @Override
    protected boolean isContributionEnabled(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        return IceBoxApp.SNAP_HIGHLIGHT;
    }

    @Override
    protected boolean shouldRecreateContribution(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        // Asks for recreation in every case, so each new node takes the entity's current world
        // matrix.
        return true;
    }
}
