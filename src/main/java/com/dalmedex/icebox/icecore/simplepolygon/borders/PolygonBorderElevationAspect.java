/*
 * Builds elevation views of a polygon border: on-screen side nodes sized from the border's
 * dimensions, and CAD outlines for the left, right, front and rear elevations. Each CAD draw
 * method fills a fresh list with a closed rectangle in local coordinates. The shared private
 * helper then maps those points into world space, applies the cluster correction and emits one
 * polyline. Left and right reuse the outline in the x=0 plane, front and rear reuse the one in the
 * y=0 plane, and bottom and top produce no CAD geometry.
 */
package com.dalmedex.icebox.icecore.simplepolygon.borders;

import com.dalmedex.icebox.icecore.aspects.BasicElevationSetAspect;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DLightNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.ElevationClusterGroup;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadPolylineNode;

public class PolygonBorderElevationAspect extends BasicElevationSetAspect
{
    /**
     * Same object passed to the superclass, kept with its concrete type so the dimension getters
     * can be reached.
     */
    private PolygonBorder border;

    public PolygonBorderElevationAspect(PolygonBorder panel)
    {

        super(panel);

        this.border = panel;
    }

    /**
     * Sides 2 and 3 get a Y-by-Z rectangle and sides 4 and 5 an X-by-Z one, both anchored at the
     * origin. Any other side leaves bounds null and the method returns null, so callers must
     * handle a missing node.
     */
    @Override
    public Ice2DLightNode createNodeForSide(int side, File rs) 
    {
        Rectangle2D.Float bounds = null;
        switch(side)
        {
        case 2: bounds = new Rectangle2D.Float(0, 0, border.getYDimension(), border.getZDimension());break;
        case 3: bounds = new Rectangle2D.Float(0,0,border.getYDimension(),border.getZDimension());break;
        case 4: bounds = new Rectangle2D.Float(0, 0, border.getXDimension(), border.getZDimension());break;
        case 5: bounds = new Rectangle2D.Float(0, 0, border.getXDimension(), border.getZDimension());break;
        }

        if(bounds != null)
        {
            // Black 2-pixel outline over a white fill, placed on the border's own layer.
            Ice2DLightShapeNode node = new Ice2DLightShapeNode(border.getLayerName(), border, bounds, Color.BLACK);
            node.setFill(true);
            node.setStroke(new BasicStroke(2));
            node.setVisible(true);
            node.setFillColor(Color.white);
            return node;
        }
        return null;
    }

    @Override
    public void drawLeftElevationImageCAD(ElevationClusterEntity rootSet, IceCadNodeContainer container, IceCadBlock item)
    {
        final List<Point3f> pts = new ArrayList<Point3f>();
        addPointsForSideShape(pts);

        drawCADLinesForShape(rootSet, pts, container, item);
    }

    @Override
    public void drawRightElevationImageCAD(ElevationClusterEntity rootSet, IceCadNodeContainer container, IceCadBlock item)
    {
        final List<Point3f> pts = new ArrayList<Point3f>();
        addPointsForSideShape(pts);

        drawCADLinesForShape(rootSet, pts, container, item);
    }

    /**
     * Appends five points tracing the Y-by-Z face in the x=0 plane, with the last repeating the
     * first so the polyline closes. For Y=10 and Z=5 that gives (0,0,0), (0,10,0), (0,10,5),
     * (0,0,5), (0,0,0). Points are appended, so pass an empty list to get only this outline.
     */
    public void addPointsForSideShape(final List<Point3f> pts)
    {
        Point3f a = new Point3f(0,0,0);
        Point3f b = new Point3f(0,border.getYDimension(),0);
        Point3f c = new Point3f(0,border.getYDimension(),border.getZDimension());
        Point3f d = new Point3f(0,0,border.getZDimension());
        Point3f e = new Point3f(0,0,0);

        pts.add(a);
        pts.add(b);
        pts.add(c);
        pts.add(d);
        pts.add(e);
    }

    @Override
    public void drawBottomElevationImageCAD(ElevationClusterEntity rootSet, IceCadNodeContainer container, IceCadBlock item)
    {
    }

    @Override
    public void drawFrontElevationImageCAD(ElevationClusterEntity rootSet, IceCadNodeContainer container, IceCadBlock item)
    {
        final List<Point3f> pts = new ArrayList<Point3f>();
        addPointsForFrontShape(pts);
        drawCADLinesForShape(rootSet, pts, container, item);
    }

    @Override
    public void drawRearElevationImageCAD(ElevationClusterEntity rootSet, IceCadNodeContainer container, IceCadBlock item)
    {
        final List<Point3f> pts = new ArrayList<Point3f>();
        addPointsForFrontShape(pts);
        drawCADLinesForShape(rootSet, pts, container, item);
    }

    /**
     * Same closed five-point loop across X and Z in the y=0 plane; X=8 and Z=5 yield (0,0,0),
     * (8,0,0), (8,0,5), (0,0,5), (0,0,0).
     */
    public void addPointsForFrontShape(final List<Point3f> pts)
    {
        Point3f a = new Point3f(0,0,0);
        Point3f b = new Point3f(border.getXDimension(),0,0);
        Point3f c = new Point3f(border.getXDimension(),0,border.getZDimension());
        Point3f d = new Point3f(0,0,border.getZDimension());
        Point3f e = new Point3f(0,0,0);

        pts.add(a);
        pts.add(b);
        pts.add(c);
        pts.add(d);
        pts.add(e);
    }

    /**
     * Transforms the given points in place, so afterwards the caller's list holds corrected world
     * coordinates.
     */
    private void drawCADLinesForShape(ElevationClusterEntity rootSet, List<Point3f> pts, IceCadNodeContainer container, IceCadBlock item)
    {
        Matrix4f correctionMatrix = ElevationClusterGroup.calculateCADElevationClusterCorrectionMatrix(this,rootSet);

        for(Point3f point : pts)
        {
            // Applies local-to-world first, then the elevation correction; matrix transforms do
            // not commute, so swapping them would misplace the outline.
            border.getEntWorldSpaceMatrix().transform(point);
            correctionMatrix.transform(point);
        }
        // Guards against building a polyline from no points; the callers in this class supply
        // five.
        if(!pts.isEmpty())
        {
            // the node attaches itself to the container
            new IceCadPolylineNode(container, item, pts);
        }
    }

    @Override
    public void drawTopElevationImageCAD(ElevationClusterEntity rootSet, IceCadNodeContainer container, IceCadBlock item)
    {
    }
}
