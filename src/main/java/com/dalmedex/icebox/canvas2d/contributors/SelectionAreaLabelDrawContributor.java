/*
 * Draws the name of a selection area as one layer text node and passes pseudo translate and rotate
 * operations on to that node. The node's matrix combines the entity's world matrix with its text
 * rotation and is recomputed in both the common and the older update. Creation and the common
 * update cast the entity to SelectionAreaNameTextEntity, so other entity types fail there. The
 * pseudo methods and cancelAllPseudoActions do nothing before a node is created or after
 * destroyContribution has cleared it.
 */
package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.areatool.SelectionAreaNameTextEntity;
import com.dalmedex.icebox.icecore.areatool.SelectionAreaPolygonEntity;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.canvas2d.LayerTextNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

/**
 * Draw contributor for selection area polygon labels
 */
public class SelectionAreaLabelDrawContributor extends Node2DProvisionalDrawContributor<Ice2DTextNode> {
    /**
     * Identity times the world matrix equals the world matrix, so the result is world times text
     * rotation, and the rotation acts on points first.
     */
    protected Matrix4f getCustomMatrix(IceEntity drawPassEntity) {
        Matrix4f m = new Matrix4f();
        m.setIdentity();
        m.mul(((TransformableEntity) drawPassEntity).getEntWorldSpaceMatrix());
        m.mul(((TransformableEntity) drawPassEntity).getTextRotation());
        return m;
    }

    @Override
    protected void createContribution(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        SelectionAreaNameTextEntity selectionAreaNameTextEntity = (SelectionAreaNameTextEntity) drawPassEntity;

        String layerName = selectionAreaNameTextEntity.getLayerName();
        // Uses the layer name of the first parent that is a SelectionAreaPolygonEntity; when there
        // is none, the label's own layer name is passed as both names.
        String parentLayerName = NodeAspectUtilities.getFirstFilteredParent(selectionAreaNameTextEntity,
                                                                            new EntityClassFilter<>(SelectionAreaPolygonEntity.class))
                .map(thisParent -> thisParent.getLayerName()).orElse(layerName);

        setContribution(new LayerTextNode(layerName, parentLayerName,
                                          selectionAreaNameTextEntity,
                                          getCustomMatrix(drawPassEntity),
                                          selectionAreaNameTextEntity.getAreaName(),
                                          selectionAreaNameTextEntity.getTextColor()));
    }

    @Override
    protected void updateContributionCommon(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        SelectionAreaNameTextEntity selectionAreaNameTextEntity = (SelectionAreaNameTextEntity) drawPassEntity;
        Ice2DTextNode textNode = getContribution();
        // Text, matrix and font are all read again from the entity, so a renamed area or a changed
        // font shows up on the next update.
        textNode.setText(selectionAreaNameTextEntity.getAreaName());
        textNode.setMatrix(getCustomMatrix(drawPassEntity));
        textNode.setFont(selectionAreaNameTextEntity.getFont());
    }

    @Override
    protected void updateOlderContribution(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        getContribution().setMatrix(getCustomMatrix(drawPassEntity));
    }

    /**
     * Replaces the node's whole pseudo translate matrix, whereas the vector variant below passes
     * an offset to pseudoTranslate.
     */
    public void setPseudoTranslateMatrixOn2DNodes(Matrix4f m) {
        Ice2DTextNode textNode = getContribution();
        if (textNode != null) {
            textNode.setPseudoTranslateMatrix(m);
        }
    }

    public void setPseudoTranslateVectorOn2DNodes(Vector3f v) {
        Ice2DTextNode textNode = getContribution();
        if (textNode != null) {
            textNode.pseudoTranslate(v);
        }
    }

    /**
     * Same pattern for rotation: the matrix form sets the pseudo rotate matrix, and the vector
     * form calls pseudoRotate.
     */
    public void setPseudoRotateMatrixOn2DNodes(Matrix4f m) {
        Ice2DTextNode textNode = getContribution();
        if (textNode != null) {
            textNode.setPseudoRotateMatrix(m);
        }
    }

    public void setPseudoRotateVectorOn2DNodes(Vector3f v) {
        Ice2DTextNode textNode = getContribution();
        if (textNode != null) {
            textNode.pseudoRotate(v);
        }
    }

    /**
     * Method to cancel any pseudo actions on drawing textNodes
     */
    public void cancelAllPseudoActions() {
        Ice2DTextNode textNode = getContribution();
        if (textNode != null) {
            textNode.resetPseudoMatrices();
        }
    }

    /**
     * Visibility depends only on the active setting; nothing about the entity is checked.
     */
    @Override
    protected boolean isContributionEnabled(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        // Show only if toggled on
        return activeSetting.isShowSelectionAreas();
    }
}
