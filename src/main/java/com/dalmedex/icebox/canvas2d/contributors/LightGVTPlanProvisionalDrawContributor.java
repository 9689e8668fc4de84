/*
 * Builds and maintains one light GVT node that draws an entity's plan graphic, using the
 * single-node handling inherited from Node2DProvisionalDrawContributor. beforeContribution stores
 * the entity's current GVT object in a field. isContributionEnabled, createContribution and
 * updateOlderContribution then read that field, so they depend on it having been set for the same
 * entity first. A null GVT object disables the contribution.
 */
package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightGVTNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.utils.IceGVTObject;

public class LightGVTPlanProvisionalDrawContributor extends Node2DProvisionalDrawContributor<Ice2DLightGVTNode> {
    /**
     * The last known IceGVTObject we used when generating the draw nodes
     */
    private IceGVTObject gvtObject;

    @Override
    protected void beforeContribution(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        this.gvtObject = getIcePlanGVTObject(drawPassEntity);
    }

    @Override
    protected void createContribution(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        TransformableEntity transEnt = (TransformableEntity) drawPassEntity;
        Ice2DLightGVTNode gvtNode = new Ice2DLightGVTNode(gvtObject, transEnt, transEnt.getLayerName());
        setContribution(gvtNode);
        // Registers the new node on the entity as well, so the entity and this contributor hold
        // the same node.
        transEnt.setIce2DNode(gvtNode);
    }

    @Override
    protected boolean isContributionEnabled(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        return gvtObject != null;
    }

    @Override
    protected boolean shouldReattachContribution(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        // Replaces the inherited rule, which reattaches only when the node has no parent, with a
        // check against this particular container, so a node attached to some other container is
        // also reattached here.
        return !parentContainer.containsNode(getContribution());
    }

    @Override
    protected void updateOlderContribution(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        // The GVT is swapped only when the entity now supplies an object that is not equal to the
        // current one, but the pseudo matrices are reset on every older update either way.
        if (!getContribution().getGVT().equals(gvtObject)) {
            getContribution().setGVT(gvtObject);
        }
        getContribution().resetPseudoMatrices();
    }

    protected IceGVTObject getIcePlanGVTObject(IceEntity drawPassEntity) {
        // Each caller casts the entity to TransformableEntity, so any other entity type fails with
        // a ClassCastException; subclasses can override this to read the GVT object from
        // elsewhere.
        return ((TransformableEntity) drawPassEntity).getIcePlanGVTObjectLegacy();
    }
}
