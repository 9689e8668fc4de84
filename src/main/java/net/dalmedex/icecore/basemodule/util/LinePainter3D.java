/*
 * Draws a cable route, given as a list of points, into a Xith3D scene graph. Consecutive points
 * form segments. When the paintable is a Cable with a 3D model, each segment gets a textured,
 * shared clone of that model: it is placed at the segment's end point, turned toward its start and
 * stretched to the segment's length. Otherwise each segment becomes a plain coloured line and the
 * lines go to the inherited draw3D overload. The per-segment groups are kept in a list so that
 * destroy3D, set3DTransparency and set3DLayer can reach them later.
 */
package net.dalmedex.icecore.basemodule.util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.catalogs.cableSystem.Cable;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture2D;

/**
 * <p>Title: LinePainter3D</p>
 *
 * <p>Description: 3D paints to lines using my cable information</p>
 */
public class LinePainter3D extends AbstractPainter3D {
    /**
     * Transform built from the current view matrix on each draw3D call; only the plain-line path
     * passes it on, to the inherited draw3D.
     */
    private Transform3D mainTransform;
    /**
     * One branch group per segment, filled only on the model path; destroy3D detaches them from
     * their parents and empties the list.
     */
    private Vector<IceBranchGroup> iceBranchGroups = new Vector<IceBranchGroup>();

    public LinePainter3D() {
    }

    /**
     * Rebuilds the whole drawing on each call, so calling it again replaces the earlier segments
     * instead of adding to them. A null list or one with fewer than two points throws
     * IllegalArgumentException before anything is removed. For a Cable, the given colour is
     * overridden by the cable's 2D colour.
     */
    public void draw3D(Group group, List<Point3f> points, Paintable cable3D, Color c) {
        if (points == null || points.size() < 2) {
            throw new IllegalArgumentException("Cannot paint a line, need at least 2 points");
        }
        else {
            // Old segment groups must be detached before new ones are made, or both drawings would
            // stay in the scene.
            destroy3D();

            mainTransform = new Transform3D();

            Matrix4f viewMatrix = Xith3DViewTransform.getViewMatrix();
            Matrix4f myViewMatrix = new Matrix4f();
            myViewMatrix.setIdentity();
            // Multiplying identity by the view matrix gives a separate matrix, which each segment
            // clones and extends without altering the one returned by Xith3DViewTransform.
            myViewMatrix.mul(viewMatrix);
            mainTransform.set(myViewMatrix);

            Point3f startCoord = null;
            Point3f coord = null;
            List<Node> shadows = new ArrayList<Node>();
            Group timeGroup3D = null;

            // Non-cable paintables keep diameter 1; it only matters on the model path, where it
            // scales the model's cross-section.
            float diameter = 1;
            if (cable3D instanceof Cable) {
                Cable cable = (Cable) cable3D;
                timeGroup3D = cable.get3DModel();
                c = cable.get2DColor();
                diameter = cable.getPaintingDiameter();
            }

            previewBranchGroup = new IceBranchGroup(cable3D);
            previewSwitch3D = new Switch();

            if (timeGroup3D != null) {
                boolean first = true;
                for (Iterator<Point3f> iter = points.iterator(); iter.hasNext(); ) {
                    // The first pass takes two points and later passes reuse the previous end
                    // point as the new start. Points A, B, C give segments A-B and B-C, so n
                    // points make n-1 segments.
                    if (startCoord == null) {
                        startCoord = iter.next();
                    }
                    else {
                        startCoord = coord;
                    }
                    coord = iter.next();

                    IceBranchGroup branchGroup3D = new IceBranchGroup(cable3D);
                    iceBranchGroups.add(branchGroup3D);

                    // Only the first segment is passed true; every later one is lengthened
                    // slightly so that it overlaps its neighbour.
                    Matrix4f myMatrix = calculateTransform(coord, startCoord, diameter, first);

                    Matrix4f transform = (Matrix4f) myViewMatrix.clone();
                    transform.mul(myMatrix);
                    Transform3D transl = new Transform3D();
                    transl.set(transform);
                    branchGroup3D.setTransform(transl);

                    // Each segment gets its own clone of the cable model, coloured through
                    // applyMaterialsTo3DModel.
                    Group shadowGroup = Utility3D.shareClone(timeGroup3D);
                    applyMaterialsTo3DModel(shadowGroup, c);

                    // Child 0 is an empty group and child 1 is the model, so set3DLayer(0) hides a
                    // segment and set3DLayer(1) shows it.
                    Switch switcher = new Switch();
                    switcher.addChild(new Group());
                    switcher.addChild(shadowGroup);
                    switcher.setWhichChild(1);

                    branchGroup3D.addChild(switcher);
                    previewSwitch3D.addChild(branchGroup3D);

                    first = false;
                }
                previewBranchGroup.addChild(previewSwitch3D);
                group.addChild(previewBranchGroup);
                previewSwitch3D.setWhichChild(-2);
            }
            else {
                // Without a model, each segment becomes a line shape, and drawing and placement
                // are left to the inherited draw3D overload.
                for (Iterator<Point3f> iter = points.iterator(); iter.hasNext(); ) {
                    if (startCoord == null) {
                        startCoord = iter.next();
                    }
                    else {
                        startCoord = coord;
                    }
                    coord = iter.next();

                    Shape3D p = constructLine(startCoord, coord, c);
                    shadows.add(p);
                }
                draw3D(group, cable3D, shadows, mainTransform);
            }
        }
    }

    /**
     * Builds a single coloured line from coord1 to coord2. The geometry holds room for four
     * vertices but only the first two are set.
     */
    protected Shape3D constructLine(Point3f coord1, Point3f coord2, Color c) {
        Point3f[] p = {coord1, coord2};
        LineArray shadowGeometry = new LineArray(p.length + 2);
        shadowGeometry.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(p));

        // AWT channels run 0 to 255 and Colorf runs 0 to 1, so red 255 becomes 1.0 and 128 becomes
        // about 0.502.
        Colorf shadowColor = new Colorf((float) c.getRed() / 255.0f, (float) c.getGreen() / 255.0f, (float) c.getBlue() / 255.0f);
        Appearance shadowAppearance = new Appearance();
        PolygonAttributes polys = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_LINE,
            PolygonAttributes.CULL_NONE, 0);
        shadowAppearance.setPolygonAttributes(polys);
        RenderingAttributes ra = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, true, 0f,
            RenderingAttributes.LESS_OR_EQUAL);
        ColoringAttributes shadowColorAttrs = Ice3dAppearance.getNewOrExistingColoringAttributes(shadowColor,
            ColoringAttributes.FASTEST);
        // The width of 3 given to the constructor is replaced at once, so lines are drawn 4 wide.
        LineAttributes lineAtt = new LineAttributes(3.0f, LineAttributes.PATTERN_SOLID, false);
        lineAtt.setLineWidth(4.0f);
        shadowAppearance.setRenderingAttributes(ra);
        shadowAppearance.setColoringAttributes(shadowColorAttrs);
        shadowAppearance.setLineAttributes(lineAtt);

        Shape3D shadowLines = new Shape3D(shadowGeometry, shadowAppearance);
        shadowLines.setName("Shadow");

        return shadowLines;
    }

    /**
     * Returns translate(coord) × rotate × scale. The model is scaled along x to the segment length
     * and to the diameter on y and z, then turned toward startCoord and moved to coord.
     */
    private Matrix4f calculateTransform(Point3f coord, Point3f startCoord,
            float diameter, boolean firstRefreshThisRun) {
        Matrix4f myMatrix = new Matrix4f();
        myMatrix.setIdentity();

        Vector3f calculatedCoord = new Vector3f(coord);
        Transform3D myTransl1 = new Transform3D();
        myTransl1.setTranslation(calculatedCoord);

        Matrix4f transform = new Matrix4f();
        myTransl1.get(transform);

        Vector3d vector1 = new Vector3d(coord);
        Vector3d vector2 = new Vector3d(startCoord);
        // vector2 becomes startCoord minus coord, the direction from the segment's end back to its
        // start, from which the rotation angles are derived.
        vector2.sub(vector1);

        Vector3d rot = MathUtilities.getSegmentRotation(vector2);

        Transform3D rx, ry, rz;
        rx = new Transform3D();
        ry = new Transform3D();
        rz = new Transform3D();
        rx.rotX((float) rot.x);
        ry.rotY((float) rot.y);
        rz.rotZ((float) rot.z);

        // The rotations are combined as X then Y then Z, so reordering these multiplications
        // changes the resulting orientation.
        rx.mul(ry);
        rx.mul(rz);

        Matrix4f rotationTransform = new Matrix4f();
        rx.get(rotationTransform);

        float length = MathUtilities.calculate3DLength(coord, startCoord);

        Transform3D myTransl = new Transform3D();

        // Non-first segments grow by a fifth of the diameter to cover joints: with diameter 2 the
        // x-scale gains 0.4.
        if (!firstRefreshThisRun) {
            length = length + diameter / 5f;
        }
        myTransl.setScale(new Vector3d(length, diameter, diameter));
        Matrix4f lengthTransform = new Matrix4f();
        myTransl.get(lengthTransform);

        // Scale is applied first, then rotation, then translation, so the model is resized before
        // it is moved away from the origin.
        myMatrix.mul(transform);
        myMatrix.mul(rotationTransform);
        myMatrix.mul(lengthTransform);

        return myMatrix;
    }

    /**
     * Gives every shape in the model that matches the substring "_UV3" a fresh appearance. It uses
     * a texture for colour c from ImagePool on unit 0, filled back-culled polygons and a material.
     * Shapes that don't match keep their existing appearance.
     */
    private void applyMaterialsTo3DModel(Group group3D, Color c) {
        Vector<Shape3D> shapes = new Vector<Shape3D>();
        Texture2D texture = null;

        texture = ImagePool.getImagePool().getTexture(c, true);

        for (Shape3D shape3D : Utility3D.findShapesBySubstring(group3D, "_UV3", shapes)) {
            Appearance shapeAppearance3D = new Appearance();
            shapeAppearance3D.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(texture, null));
            shapeAppearance3D.setPolygonAttributes(new PolygonAttributes(PolygonAttributes.POLYGON_FILL,
                PolygonAttributes.CULL_BACK, 0.0f));

            shapeAppearance3D.setMaterial(new Material());
            // Full white emissive colour makes the texture show at full brightness regardless of
            // scene lighting.
            shapeAppearance3D.getMaterial().setEmissiveColor(1.0f, 1.0f, 1.0f);

            shape3D.setAppearance(shapeAppearance3D);
        }
    }

    /**
     * Clears the inherited drawing first, then detaches every tracked segment group and empties
     * the list, so a later draw3D starts with no segments.
     */
    @Override
    public void destroy3D() {
        super.destroy3D();
        if (iceBranchGroups != null) {
            for (Iterator<IceBranchGroup> iter = iceBranchGroups.iterator(); iter.hasNext(); ) {
                IceBranchGroup element = iter.next();
                // Groups that were never attached, or were already removed, are skipped.
                if (element.getParent() != null) {
                    Node parentNode = element.getParent();
                    ((Group) parentNode).removeChild(element);
                }
            }
            this.iceBranchGroups.clear();
        }
    }

    /**
     * Passes the value to every tracked segment group; it does nothing on the plain-line path,
     * where the list stays empty.
     */
    public void set3DTransparency(float value) {
        if (iceBranchGroups != null) {
            for (Iterator it1 = iceBranchGroups.iterator(); it1.hasNext();) {
                IceBranchGroup element = (IceBranchGroup) it1.next();

                Utility3D.traverseSetLayerTransparency(element, value);
            }
        }
    }

    /**
     * Sets the shown child on each Switch directly under a segment group. With the layout made in
     * draw3D, 0 shows the empty group and 1 shows the model.
     */
    public void set3DLayer(int value) {
        if (iceBranchGroups != null) {
            for (Iterator it1 = iceBranchGroups.iterator(); it1.hasNext();) {
                IceBranchGroup group = (IceBranchGroup) it1.next();
                for (int i = 0; i < group.numChildren(); i++) {
                    Node child = group.getChild(i);
                    if (child instanceof Switch) {
                        ((Switch)child).setWhichChild(value);
                    }
                }
            }
        }
    }
}
