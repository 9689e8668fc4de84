/*
 * Turns a dimension into output. The dimension root node's shape is handed to an
 * IceOutputShapeNode and its label to an IceOutputTextNode, both placed by one combined matrix.
 * writeDXFEntity and paint rebuild these helper nodes on every call instead of keeping them.
 * Without a dimension, as after the single-argument constructor, writeDXFEntity only does the base
 * class work and paint draws nothing.
 */
package net.lanmerex.icebox.iceoutput.core;

import java.awt.Graphics2D;
import java.io.BufferedWriter;
import java.io.IOException;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.IceDimensionNode;
import net.lanmerex.icecad.cadtree.ICadDimAlignedNode;
import net.lanmerex.icelib.main.IceDimensionInterface;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public class IceOutputDimNode extends IceOutputNode
{

    /**
     * While this is null, the node produces no dimension output.
     */
    IceDimensionInterface dimension;
    /**
     * Optional extra transform; when it is null, only the entity's world-space matrix is used.
     */
    Matrix4f dimCorrectionMatrix = null;
    private ICadDimAlignedNode cadDim = null;

    public IceOutputDimNode(Paintable inEntity)
    {
        super(inEntity);
    }

    public IceOutputDimNode(Paintable inEntity, IceDimensionInterface inDimension, Matrix4f inDimCorrectionMatrix)
    {
        super(inEntity);
        this.dimCorrectionMatrix = inDimCorrectionMatrix;
        this.dimension = inDimension;
    }

    public IceOutputDimNode(ICadDimAlignedNode inDim, Matrix4f inDimCorrectionMatrix)
    {
        super(inDim.getIceEntity());
        this.dimCorrectionMatrix = inDimCorrectionMatrix;
        this.cadDim = inDim;
        // If getIceDim returns something that is not an IceDimensionInterface, this cast throws
        // ClassCastException.
        this.dimension = (IceDimensionInterface) cadDim.getIceDim();

    }

    @Override
    public void writeDXFEntity(BufferedWriter writer) throws IOException
    {
        if (dimension != null)
        {

            // vecmath mul post-multiplies, so matrix ends up as correction times world space:
            // points pass through the entity's world-space matrix first and the correction second.
            Matrix4f matrix = new Matrix4f();
            matrix.setIdentity();
            if (dimCorrectionMatrix != null)
            {
                matrix.mul(dimCorrectionMatrix);
            }
            matrix.mul(iceEntity.getEntWorldSpaceMatrix());

            IceOutputNode shape = new IceOutputShapeNode(dimension.getDimensionRootNode().getDimShape(), matrix);
            shape.writeDXFEntity(writer);

            int fontSize = getFontSize();

            // Cloned so that the following x shift does not move the dimension's own text point.
            Point3f point = (Point3f) dimension.getDimensionRootNode().getTextPoint().clone();

            // TODO Find proper math to place a text position based on the
            // geometry of the tag element
            point.x = point.x - dimension.getDimensionRootNode().getDimText().length();

            IceOutputTextNode text = new IceOutputTextNode(iceEntity, dimension.getDimensionRootNode().getDimText(), fontSize, 1, 0, point, matrix);
            text.setCentering(true);
            text.writeDXFEntity(writer);

        }
        super.writeDXFEntity(writer);
    }

    @Override
    public void paint(Graphics2D g, Transform3D transformer, boolean canvasViewerMode, float[] region)
    {

        if (dimension != null)
        {
            IceDimensionNode idn = dimension.getDimensionRootNode();

            Matrix4f matrix = new Matrix4f();
            matrix.setIdentity();
            if (dimCorrectionMatrix != null)
            {
                matrix.mul(dimCorrectionMatrix);
            }

            matrix.mul(iceEntity.getEntWorldSpaceMatrix());

            IceOutputShapeNode shape = new IceOutputShapeNode(idn.getDimShape(), matrix);

            int fontSize = getFontSize();

            Point3f point = (Point3f) dimension.getDimensionRootNode().getTextPoint().clone();

            // TODO Find proper math to place a text position based on the
            // geometry of the tag element hack fix to the offset by the # of
            // characters
            point.x = point.x - dimension.getDimensionRootNode().getDimText().length();

            IceOutputTextNode text = new IceOutputTextNode(iceEntity, idn.getDimText(), fontSize, 1, dimension.getRotationOffset(), point, matrix);

            text.calculate();

            text.setCentering(true);

            // Flip is requested only when the dimension asks for its text rotation to be fixed.
            if (dimension.isFixTextRotation())
            {
                text.setFlip(true);
            }

            // The shape is drawn before the label, so the label lands on top of the lines.
            shape.paint(g, transformer, canvasViewerMode, region);
            text.paint(g, transformer, canvasViewerMode, region);
        }
    }

    /**
     * Returns the solution's tag font size, or 6 when the entity has no solution.
     */
    private int getFontSize()
    {
        int fontSize = 6;

        Solution solution = iceEntity.getSolution();
        if (solution != null)
        {
            fontSize = solution.getTagFontSize();
        }
        return fontSize;
    }

}
