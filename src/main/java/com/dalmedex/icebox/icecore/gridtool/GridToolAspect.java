/*
 * Contract for the aspect that builds a grid over a reference SimplePolygon: the polygon is set
 * and validated, calculateGrid computes the grid, and the measurement getters read the results.
 * Each quantity comes in three forms: the grid's own value (getPerimeter), the summed contributor
 * values (getTotal...Contribution) and a final value (getFinal...). The remaining methods create,
 * move and tear down the grid's 2D, 3D and CAD drawings.
 */
package com.dalmedex.icebox.icecore.gridtool;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygon;

import java.util.LinkedList;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.xith3d.scenegraph.Group;

public interface GridToolAspect extends IceAspect
{

    public void setReferencePolygon(SimplePolygon polygon);

    public void validateReferencePolygon();

    public void calculateGrid();

    /**
     * Gives the polygon's points as a linked list in the parent's coordinate space, while
     * getReferencePolygon returns the polygon object itself.
     */
    public LinkedList<Point3f> getReferencePolygonInParentSpace();

    public SimplePolygon getReferencePolygon();

    public double getPerimeter();

    public double getGridArea();

    public double getCellCount();

    public double getXSeamTotalLength();

    public double getYSeamTotalLength();

    public double getInnerXSeamTotalLength();

    public double getInnerYSeamTotalLength();

    /**
     * Spacing between grid lines along x and y, matching the GRID_X_SPACING_KEY and
     * GRID_Y_SPACING_KEY attributes by name.
     */
    public double getXSpacing();

    public double getYSpacing();

    public double getFinalPerimeter();

    public double getFinalCellCount();

    public double getFinalXSeamTotalLength();

    public double getFinalYSeamTotalLength();

    public double getFinalInnerXSeamTotalLength();

    public double getFinalInnerYSeamTotalLength();

    public double getFinalGridArea();

    public double getTotalPerimeterContribution();

    public double getTotalCellCountContribution();

    public double getTotalXSeamTotalLengthContribution();

    public double getTotalYSeamTotalLengthContribution();

    public double getTotalInnerXSeamTotalLengthContribution();

    public double getTotalInnerYSeamTotalLengthContribution();

    public double getTotalGridAreaContribution();

    public void draw2D(int indexForShadow, Ice2DContainer container2D, SolutionSetting solutionSetting);

    public void destroy2D();

    public void cutFromTree2D();

    /**
     * The four pseudo setters take a matrix in local space or a vector in world space, as their
     * parameter names state; cancelAllPseudoActions is the single call covering all of them.
     */
    public void setPseudoTranslateMatrixOn2DNodes(Matrix4f translationMatrixLocalSpace);

    public void setPseudoTranslateVectorOn2DNodes(Vector3f translationVectorWorldSpace);

    public void setPseudoRotateMatrixOn2DNodes(Matrix4f rotationMatrixLocalSpace);

    public void setPseudoRotateVectorOn2DNodes(Vector3f axisRotation);

    public void cancelAllPseudoActions();

    /**
     * Drawing comes in three families, each with its own draw and destroy calls: 2D on an
     * Ice2DContainer, 3D under a scene-graph Group, and CAD under an IceCadNodeContainer.
     */
    public void destroy3D();

    public void draw3D(Group parent, int i);

    public void drawIceCadDotNet(int shadowMap, IceCadNodeContainer parentContainer, IceCadIceApp app);

    public void finalDestroyCad();

    public void destroyCad();

    public Group get3DModel();
}
