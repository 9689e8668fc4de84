package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.SolutionSetting;

/**
 *
 * Base class that manages one Node2D
 *
 * @param <T> the node that manage adding/updating/changing/removing this
 *            contribution from and entity's Node2D
 */
public class Node2DProvisionalDrawContributor<T extends Ice2DNode> extends Base2DProvisionalDrawContributor {
    /**
     * Contribution to the 2D trees
     */
    private T contribution;

    /**
     * Adds unconditionally; whether the node is already attached is decided by
     * shouldReattachContribution, not here.
     */
    @Override
    protected void attachContribution(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        parentContainer.add(contribution);
    }

    @Override
    protected boolean contributionExists(IceEntity drawPassEntity) {
        return contribution != null;
    }

    @Override
    protected void destroyContribution(IceEntity drawPassEntity) {
        // Detach before dropping the reference so the node does not stay in the tree. A null
        // contribution then reads as "does not exist".
        detachContribution(drawPassEntity);
        contribution = null;
    }

    @Override
    public void detachContribution(IceEntity drawPassEntity) {
        // Expects a contribution to be set. A node that was never attached, or was already
        // removed, is left alone.
        if (contribution.getParent() != null) {
            contribution.removeFromParent();
        }
    }

    /**
     * Getter for the contribution backed by this contributor
     *
     * @return the contribution backed by this contributor
     */
    protected T getContribution() {
        return contribution;
    }

    /**
     * Sets the contribution backed by this contributor
     *
     * @param contribution the contribution backed by this contributor
     */
    protected void setContribution(T contribution) {
        this.contribution = contribution;
    }

    @Override
    protected boolean shouldReattachContribution(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        // Reattach only when the node has no parent; a node under a different parent stays where
        // it is.
        return contribution.getParent() == null;
    }
}
