package com.dalmedex.icebox.canvas2d.contributors;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.io.File;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BoxPainter;

/**
 *
 *
 * Creates the coloring that shows a problem when an entities' SVG cannot be found
 */
public class SVGNotFoundBoxProvisionalDrawContributor extends Base2DProvisionalDrawContributor {
    /**
     * Painter of the red rectangle
     */
    private BoxPainter boxPainter;

    /**
     * Both must hold: the entity wants the box, and hasInvalidSVG is true.
     */
    @Override
    protected boolean isContributionEnabled(int depth, IceEntity drawPassEntity,
                                            Ice2DContainer parentContainer,
                                            SolutionSetting activeSetting) {
        return ( ((TransformableEntity) drawPassEntity).drawSVGNotFoundBoxPublic()) && hasInvalidSVG(drawPassEntity);
    }

    @Override
    protected void createContribution(int depth, IceEntity drawPassEntity, Ice2DContainer parentContainer, SolutionSetting activeSetting) {
        // Creation only builds the painter; drawing happens in updateContributionCommon on each
        // pass.
        boxPainter = new BoxPainter((TransformableEntity) drawPassEntity, Color.BLUE, Color.RED);
    }

    @Override
    protected boolean contributionExists(IceEntity drawPassEntity) {
        // A non-null painter counts as an existing contribution.
        return boxPainter != null;
    }

    @Override
    protected void destroyContribution(IceEntity drawPassEntity) {
        detachContribution(drawPassEntity);
        // Cut from the 2D tree before its asset is destroyed.
        boxPainter.destroy2DAsset();

    }

    @Override
    public void detachContribution(IceEntity drawPassEntity) {
        boxPainter.cutFromTree2D();
    }

    /**
     * True only when the entity has a current option whose SVG file is non-null; with no option
     * the result is false. The entity must be a TypeableEntity or the cast fails.
     */
    protected boolean hasInvalidSVG(IceEntity drawPassEntity) {
        OptionObject thisOption = ((TypeableEntity)drawPassEntity).getCurrentOption();
        CatalogOptionObject catOption = thisOption != null ? thisOption.getCatalogPart() : null;

        // Obtain the SVG file -- check if it isn't null
        boolean hasFile = false;
        if(thisOption != null){
            // Get the base version of the SVG File
            File svgFile = thisOption.getSVGFile();

            // Check if the base version of the SVG file is null
            if(svgFile == null) {
                // Check if we have a custom SVG file set
                if(catOption != null) {
                    svgFile = thisOption.getSVGFile();
                }
            }

            if(svgFile != null) {
                hasFile = true;
            }
        }

        return hasFile;
    }

    @Override
    protected void updateContributionCommon(int depth, IceEntity drawPassEntity,
                                            Ice2DContainer parentContainer,
                                            SolutionSetting activeSetting) {
        // Redraws into the current parent container on every pass, using this pass's depth and
        // setting.
        boxPainter.draw2D(depth, parentContainer, activeSetting);
    }
}
