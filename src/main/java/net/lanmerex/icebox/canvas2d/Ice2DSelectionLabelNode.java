/*
 * Draws a text label for an entity only while that entity is selected and is either a tile, a
 * line, or the sole transformable item in its solution's selection. Each paint call recomputes
 * that visibility, then composes the view transform, the supplied matrix, the world matrix and
 * optional pseudo-move matrices into one affine transform. It flips y, draws the text centered or
 * at its insert point, and records bounds and shapes for later hit tests.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Iterator;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTile;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class Ice2DSelectionLabelNode extends Ice2DTextNode {

    /**
     * Makes a selection label text node.
     *
     * @param idString      - the unique ID of the text entity.
     * @param currentEntity - the parent entity to use for placement.
     * @param capArray      - transform matrix to plan space - must be non null.
     * @param newTextString - The string to write.
     */
    public Ice2DSelectionLabelNode(String idString, TransformableEntity currentEntity, Matrix4f capArray, String newTextString) {
        super(idString, currentEntity, capArray, newTextString);
    }

    /**
     * Checks whether exactly one of the solution's selected entities is a TransformableInterface.
     *
     * @return - false if 0 or more than 1 transformable objects are selected.  True if exactly 1 selected
     *         item is transformable.
     */
    private boolean onlyHasOneTransformableSelected() {
        // A second transformable item makes the method return false at once, while
        // non-transformable items are skipped; a null solution or a selection with no
        // transformable item also gives false.
        boolean isSingleTransformable = false;

        Solution solution = entity.getSolution();
        if (solution != null) {
            Iterator selectIt = solution.getSelectedEntities().iterator();
            Selectable selectableItem;

            while (selectIt.hasNext()) {
                selectableItem = (Selectable) selectIt.next();
                if (selectableItem instanceof TransformableInterface) {
                    if (isSingleTransformable) {
                        return false;
                    }
                    isSingleTransformable = true;
                }
            }
        }
        return isSingleTransformable;
    }

    /**
     * paint the underlying string.
     */
    public void paint(Graphics2D g2d, Transform3D t3d, Matrix4f matrix, byte paintLOD) {
        try
        {
            // Visibility is recomputed on every paint, so the label hides itself as soon as its
            // entity is no longer selected.
            this.setVisible(entity.isSelected() &&
                    ((entity instanceof BasicTile) || (entity instanceof BasicILine) || onlyHasOneTransformableSelected()));

            // Drawing is also skipped when IceOutputModel.forPlotAndExcluded reports true for this
            // graphics context and node.
            if (this.isVisible() && !IceOutputModel.forPlotAndExcluded(g2d, this))
            {
                // The view matrix is copied in and the others are right-multiplied, giving view ×
                // matrix × world × pseudoTranslate × pseudoRotate, so the rightmost is applied to
                // points first.
                t3d.get(paintMatrix);

                //paintMatrix must be multiplied in this order
                paintMatrix.mul(matrix);
                paintMatrix.mul(worldSpaceMatrix);
                if (needPseudoMoveMatrices) {
                    paintMatrix.mul(pseudoTranslateMatrix);
                    paintMatrix.mul(pseudoRotateMatrix);
                }

                MathUtilities.setAffineTransform(transform, paintMatrix);
                Color prevColor = g2d.getColor();

                // Null or empty text, or a font of 0.1 points or less, draws nothing, though the
                // color is still restored.
                if ((text != null) && (text.length() > 0) && (font.getSize2D() > 0.1F)) {
                    AffineTransform prevTransform = g2d.getTransform();

                    // Flipping y makes Java2D text, whose y grows downward, read upright in y-up
                    // plan space; that is why insertPoint.y is negated when drawing.
                    transform.concatenate(AffineTransform.getScaleInstance(1.0, -1.0));
                    g2d.transform(transform);

                    calculateBounds(g2d);
                    transformedBoundingShape = MathUtilities.getTransformedShape(transform, bounds);
                    calcWorldShape(matrix);

                    Font previousFont = g2d.getFont();
                    g2d.setFont(font);
                    if (isCentered) {
                        // Example: bounds 40 by 10 at insert point (100, 20) draw at (80, -25) in
                        // flipped space and store bounds at x 80, y 25, back in unflipped
                        // coordinates.
                        drawString(g2d, text, (int) (insertPoint.x - 0.5 * bounds.getWidth()), (int) (-insertPoint.y - 0.5 * bounds.getHeight()));
                        bounds.x = (int) (insertPoint.x - 0.5 * bounds.getWidth());
                        bounds.y = (int) (insertPoint.y + 0.5 * bounds.getHeight());
                    } else {
                        drawString(g2d, text, insertPoint.x, (-insertPoint.y));
                        bounds.x = insertPoint.x;
                        bounds.y = insertPoint.y;
                    }
                    // Font and transform are restored so later nodes painting on the same context
                    // are unaffected.
                    g2d.setFont(previousFont);
                    g2d.setTransform(prevTransform);
                }

                g2d.setColor(prevColor);
            }
        }catch(Exception ugh){
            // Exceptions are printed and swallowed, so one failing label does not stop the rest of
            // the paint.
            System.out.println("Automatically Generated Exception Log(Ice2DSelectionLabelNode.java,95)[" + ugh.getClass()
                    + "]: " + ugh.getMessage());
            ugh.printStackTrace();
        }
    }
}
