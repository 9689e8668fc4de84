/*
 * Keeps a list of any number of 2D nodes that one entity contributes, and attaches, detaches or
 * drops them together. Subclasses fill the list through addContribution. The contribution counts
 * as existing while the list is non-empty, and destroying it removes each node from its parent
 * before emptying the same list object.
 */
package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.List;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.SolutionSetting;

/**
 * A class that manages an entity contributing any number of 2D nodes
 */
public class Nodes2DProvisionalDrawContributor extends Base2DProvisionalDrawContributor {
    private List<Ice2DNode> contributions;

    public Nodes2DProvisionalDrawContributor() {
        contributions = new ArrayList<>();
    }

    @Override
    protected void attachContribution(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        for (Ice2DNode contribution : contributions) {
            parentContainer.add(contribution);
        }
    }

    @Override
    protected boolean contributionExists(IceEntity drawPassEntity) {
        return contributions.size() > 0;
    }

    @Override
    protected void destroyContribution(IceEntity drawPassEntity) {
        detachContribution(drawPassEntity);
        contributions.clear();
    }

    @Override
    public void detachContribution(IceEntity drawPassEntity) {
        for (Ice2DNode contribution : contributions) {
            if (contribution.getParent() != null) {
                contribution.removeFromParent();
            }
        }
    }

    @Override
    protected boolean shouldReattachContribution(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        // Always true, unlike the single-node contributor, which asks for reattachment only when
        // its node has no parent.
        return true;
    }

    /**
     * Returns the live list itself, so callers see any nodes added later.
     */
    protected Iterable<Ice2DNode> getContributions() {
        return contributions;
    }

    protected void addContribution(Ice2DNode contribution) {
        this.contributions.add(contribution);
    }
}
