/*
 * Draws one line segment, three units wide, between two plan points in a given colour, with
 * transparency attributes requested at 0.25. Each point is mapped from plan (x,y,z) to view (x, z,
 * −y) before it goes into a two-vertex LineArray. The group's transform stays at identity, so
 * these coordinates are where the line is drawn. The update methods rewrite the same LineArray or
 * swap the colouring attributes on the same appearance, so the wire can follow moving points
 * without being rebuilt.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.jagatoo.opengl.enums.TestFunction;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TransparencyAttributes;

//This class connects two points with a line
public class Wire3D extends TransformGroup {
    private Transform3D lineTrans;
    /**
     * The constructor creates this array and update(Point3f, Point3f) writes into it, so the
     * constructor must run first.
     */
    private LineArray myCoords = null;

    /**
     * This appearance is per instance; update(Colorf) changes it in place.
     */
    Appearance lineApp = new Appearance();


    public Wire3D(Point3f startIce2DCoord, Point3f endIce2DCoord, Colorf color) {
        Point3f[] startEnd = new Point3f[2];
        // A plan point (1,2,3) becomes (1,3,−2) in view space.
        startEnd[0] = new Point3f(startIce2DCoord.x, startIce2DCoord.z, -startIce2DCoord.y);
        startEnd[1] = new Point3f(endIce2DCoord.x, endIce2DCoord.z, -endIce2DCoord.y);

        myCoords = new LineArray(startEnd.length);
        myCoords.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(startEnd));

        PolygonAttributes polygonAttributes = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0f);
        lineApp.setPolygonAttributes(polygonAttributes);

        RenderingAttributes renderingAttributes = Ice3dAppearance.getNewOrExistingRenderingAttributes(false, true, 0f, TestFunction.LESS_OR_EQUAL);

        ColoringAttributes coloringAttributes = Ice3dAppearance.getNewOrExistingColoringAttributes(color, ColoringAttributes.NICEST);
        // The width of 3 is given to the constructor and set again on the next line.
        LineAttributes lineAttributes = new LineAttributes(3.0f, LineAttributes.PATTERN_SOLID, false);
        lineAttributes.setLineWidth(3.0f);

        TransparencyAttributes transAtt = Ice3dAppearance.getNewOrExistingTransparencyAttributes(0.25f);
        lineApp.setRenderingAttributes(renderingAttributes);
        lineApp.setColoringAttributes(coloringAttributes);
        lineApp.setLineAttributes(lineAttributes);
        lineApp.setTransparencyAttributes(transAtt);


        Shape3D wire = new Shape3D(myCoords, lineApp);
        wire.setName("Line");

        // Identity keeps the vertex coordinates in the parent's frame, which is why update only
        // has to touch the geometry.
        lineTrans = new Transform3D();
        lineTrans.setIdentity();
        this.setTransform(lineTrans);
        this.addChild(wire);


    }

    /**
     * Repeats the constructor's plan-to-view mapping and overwrites both vertices from index 0,
     * without a new array or shape.
     */
    public void update(Point3f startIce2DCoord, Point3f endIce2DCoord) {
        Point3f[] startEnd = new Point3f[2];
        startEnd[0] = new Point3f(startIce2DCoord.x, startIce2DCoord.z, -startIce2DCoord.y);
        startEnd[1] = new Point3f(endIce2DCoord.x, endIce2DCoord.z, -endIce2DCoord.y);
        myCoords.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(startEnd));
    }


    /**
     * Only the colouring attributes are replaced; width, transparency and rendering settings stay
     * as they are.
     */
    public void update(Colorf color) {
        ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(color, ColoringAttributes.NICEST);
        lineApp.setColoringAttributes(ca);

    }
}
