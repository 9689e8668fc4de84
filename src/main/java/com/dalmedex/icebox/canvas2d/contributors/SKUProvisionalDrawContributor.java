/*
 * Draws an entity's SKU text as one dark grey layer text node. The node is placed by a matrix
 * built from the entity's world matrix, the entity's own SKU-text offset and its text rotation.
 * createContribution builds the node, updateContributionCommon refreshes the text, font size and
 * flags, and updateOlderContribution only recomputes the matrix. The text is shown only when both
 * the entity and the active setting allow SKU text.
 */
package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Font;

import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.canvas2d.LayerTextNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

public class SKUProvisionalDrawContributor extends Node2DProvisionalDrawContributor<Ice2DTextNode> {
    protected Matrix4f getCustomMatrix(IceEntity drawPassEntity) {
        Matrix4f m = new Matrix4f();
        // Multiplying identity by the world matrix just copies it. moveSKUTextPublic then changes
        // m in place before the text rotation is multiplied on, so the order of these three steps
        // decides where the text lands.
        m.setIdentity();
        m.mul(((TransformableEntity) drawPassEntity).getEntWorldSpaceMatrix());
        ((TransformableEntity) drawPassEntity).moveSKUTextPublic(m);
        m.mul(((TransformableEntity) drawPassEntity).getTextRotation());
        return m;
    }

    /**
     * Creates the SKU text node; elevation entities attach it to their parent entity
     */
    @Override
    protected void createContribution(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        TransformableEntity transEnt = (TransformableEntity) drawPassEntity;
        // Elevation entities pass their TransformableEntity parent to the node instead of
        // themselves, while the layer name still comes from the entity itself.
        setContribution(new LayerTextNode("SKUs", transEnt.getLayerName(),
                                          !transEnt.isElevationEntity() ? transEnt : transEnt.getParent(TransformableEntity.class),
                                          getCustomMatrix(drawPassEntity), transEnt.getSKUText(), new Color(69, 69, 69)));

    }

    @Override
    protected boolean isContributionEnabled(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        return (((TransformableEntity) drawPassEntity).showSKU() && activeSetting.isShowSKUText());
    }

    @Override
    protected void updateContributionCommon(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer,
                                            SolutionSetting activeSetting) {
        getContribution().setText(((TransformableEntity) drawPassEntity).getSKUText());
        getContribution().setMoveOnPseudoTranslate(false);
        getContribution().setSelectable(false);
        // A new font is built on each update from the entity's text size, in plain style, from the
        // family named Sans.
        Font font = new Font("Sans", Font.PLAIN, ((TransformableEntity) drawPassEntity).getTextSize());
        getContribution().setFont(font);
    }

    @Override
    protected void updateOlderContribution(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        getContribution().setMatrix(getCustomMatrix(drawPassEntity));
    }
}
