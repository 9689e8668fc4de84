/*
 * Builds a cylinder with chamfered ends, plus its dimension lines and an optional hole marker,
 * from the entity's attributes, and shows it both in a 3D scene graph and as an outline in a 2D
 * plan. calculate reads the length and radius attributes, sets the entity's size, and fills the
 * triangle and line-segment lists held in fields. draw3D and draw2D only turn those stored fields
 * into scene nodes, so calculate must run first. The hole marker and the angle dimension read the
 * "A_Angle" attribute of the parent entity. Selection is passed on to that parent.
 */
package net.lanmerex.icelib.testparametrics;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.ArrayList;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.DXFUtilities.DXFArc;
import net.lanmerex.icelib.main.DXFUtilities.DXFText;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Group;

public class ParametricCylinder extends TransformableEntity {
   /**
    * Flat triangle list: each run of three points is one triangle of the cylinder mesh. It stays
    * null until calculate runs.
    */
   private ArrayList<Point3f> triangles = null;
   /**
    * Point pairs, each pair one line segment, for the length and radius dimensions and their
    * labels.
    */
   private ArrayList<Point3f> dimensionsGeometry = null;
   /**
    * Point pairs for the arc, extension lines and label of the parent's angle. They are drawn only
    * when drawHoseAttHole is set.
    */
   private ArrayList<Point3f> angularDimGeometry = null;
   /**
    * Triangles of a small cylinder in its own local frame. draw3D places it around the cylinder
    * axis by the parent's angle.
    */
   private ArrayList<Point3f> holeTriangles = null;
   /**
    * Mesh colour handed to the triangle shape builder. It is null until setColor is called.
    */
   private Colorf color = null;
   private Ice2DShapeNode shapeNode = null;
   /**
    * The next four values are only defaults, because calculate overwrites each of them from the
    * attributes.
    */
   private float bevelLength = 1;
   private float cylinderLength = 20;
   private float radius = 10;
   private float bevelRadius = 9.8f;
   /**
    * Set through setDrawHoseAttHole. It is read only when draw3D rebuilds a dirty entity.
    */
   private boolean drawHoseAttHole = false;


   public ParametricCylinder(String id, TypeObject currentType, OptionObject currentOption) {
        super(id, currentType, currentOption);
    }

    /**
     * The copy keeps the id, type and option. Only the superclass's buildClone state is carried
     * over, so the geometry lists, colour and hole flag in the copy keep their defaults until its
     * own calculate runs or its setters are called.
     */
    public Object clone() {
        ParametricCylinder au = new ParametricCylinder(getId(), currentType, currentOption);
        return buildClone(au);
    }

    public ParametricCylinder buildClone(ParametricCylinder au) {
        super.buildClone(au);
        return au;
    }


    /**
     * Order matters here. The dimension lists read the radius, bevelLength and cylinderLength
     * fields set above. calculateGeometricCenter reads the Z dimension set below. For a length of
     * 20 and a radius of 10, the X and Y sizes are 20, the Z size is 22 and the chamfer ends at
     * radius 9.
     */
    public void calculate() {
        cylinderLength = ((FloatAttribute)getAttributeObject("CylinderLength")).getCurrentValue();
        radius = ((FloatAttribute)getAttributeObject("CylinderRadius")).getCurrentValue();
        bevelRadius = radius-1;
        bevelLength = 1;

        setXDimension(radius*2);
        setYDimension(radius*2);
        setZDimension(cylinderLength + (2 * bevelLength));

        // With 80 sides the step is 4.5 degrees, giving 8 × 80 = 640 triangles, or 1920 points.
        triangles = createGeometry(radius, bevelRadius, bevelLength, cylinderLength, 80);

        dimensionsGeometry = getDimensionsGeometry();
        angularDimGeometry = getAngularDimensionGeometry();

        // Hole marker: radius 0.5, chamfer to 0.1 over 0.1 at each end, length 1, so its total
        // height is 1.2.
        holeTriangles = createGeometry(0.5f, 0.1f, 0.1f, 1, 40);

        //this should really be done based upon geometry.
        calculateGeometricCenter();

        calculateBoundingCube();

        calculateEntityParentSpaceMatrix();
    }

    public void setBasePoint(float x, float y, float z) {
        super.setBasePoint(x,y,z);
    }

    public void solve() {
        super.solve();
    }

    /**
     * Rebuilds the 3D nodes only when the entity is dirty at the level asked for. Earlier nodes
     * are removed first, so repeated draws don't stack copies under the parent group.
     */
    public void draw3D(Group parentEntityGroup, int dirtyLevelLookingFor) {
        if (isDirty(dirtyLevelLookingFor)) {
                    destroy3D();

                    entityDebugT = new Transform3D();

                TransformGroup cylinderGroup = new TransformGroup();
                Transform3D cylinderTrans = new Transform3D();

                // The mesh is lit once from a fixed point, using the given colour and the three
                // numeric factors passed along with it.
                cylinderGroup.addChild(
                    Utility3D.getPrelitShapeForTriangles(triangles, true,
                        new Point3f(500,-1000,-500), 1, 0.75f, 0.5f, color, false));

                // The length and radius dimensions are always drawn as yellow line segments. The
                // angle dimension is drawn only inside the hole branch below.
                cylinderGroup.addChild(
                    Utility3D.getLineSegsShape3D(dimensionsGeometry, new Colorf(1,1,0), false));

                if (drawHoseAttHole) {
                    cylinderGroup.addChild(
                        Utility3D.getLineSegsShape3D(angularDimGeometry, new Colorf(1,1,0), false));

                    TransformGroup alphaTriangles = new TransformGroup();
                    Transform3D alphaTrans = new Transform3D();

                    alphaTriangles.addChild(
                        Utility3D.getPrelitShapeForTriangles(holeTriangles, true,
                            new Point3f(500,-1000,-500), 0, 0, 0, new Colorf(1,1,1), false));

                    float angle = ((FloatAttribute)((TransformableEntity)getParentEntity()).getAttributeObject("A_Angle")).getCurrentValue();

                    Matrix4f rotMat = new Matrix4f();
                    Matrix4f transMat = new Matrix4f();

                    transMat.setIdentity();
                    rotMat.setIdentity();
                    // rotMat.mul(transMat) gives rot × trans, so the marker is first moved out to
                    // x = radius − 2 and then turned about Z. Example: with radius 10 and angle 90
                    // the turn is 0 and the marker sits at (8, 0). With angle 0 the −90 degree
                    // turn moves it to (0, −8). The z offset of −0.2 makes the 1.2-high marker
                    // span z from −0.2 to 1.0.
                    transMat.setTranslation(new Vector3f(radius - 2, 0,-0.2f));
                    rotMat.rotZ((float)Math.toRadians(-90+angle));
                    rotMat.mul(transMat);

                    alphaTrans.set(rotMat);
                    alphaTriangles.setTransform(alphaTrans);

                    cylinderGroup.addChild(alphaTriangles);
                }

                // Composed as view × entity world, so each vertex is placed in the world first and
                // then in view space. The same matrix is copied into entityDebugT.
                Matrix4f rawMatrix = Xith3DViewTransform.getViewMatrix();
                Matrix4f extraLocalMatrix = new Matrix4f();

                extraLocalMatrix.setIdentity();
                extraLocalMatrix.mul(rawMatrix);
                extraLocalMatrix.mul(getEntWorldSpaceMatrix());

                cylinderTrans.set(extraLocalMatrix);

                entityDebugT.set(extraLocalMatrix);

                cylinderGroup.setTransform(cylinderTrans);

                // The branch group ties the nodes back to this entity. syncSelections runs after
                // attaching so that the new nodes reflect the current selection.
                iceBranch = new IceBranchGroup(this);
                iceBranch.addChild(cylinderGroup);

                parentEntityGroup.addChild(iceBranch);

                syncSelections();
        }
    }

    /**
     * Adds a single plan node per dirty rebuild, after destroy2D drops the old one. The outline
     * from getShape2D is mapped by world × rotX(π/2). That quarter turn sends a local point (x, y,
     * 0) to (x, 0, y), so the rectangle's y extent lies along the cylinder's Z axis.
     */
    public void draw2D(int dirtyLevelLookingFor, Ice2DContainer ice2DNodeContainer, SolutionSetting solutionSetting) {
        if (isDirty(dirtyLevelLookingFor)) {
            destroy2D();

            Shape baseCube = getShape2D();

            Matrix4f t = new Matrix4f();
            Matrix4f rot = new Matrix4f();
            rot.setIdentity();
            rot.rotX((float)Math.PI/2);

            t.setIdentity();
            t.mul(getEntWorldSpaceMatrix());

            t.mul(rot);

            shapeNode = new Ice2DShapeNode("Parametric", this, t, baseCube);
            shapeNode.setColor(Color.BLACK);
            shapeNode.setStroke(1);
            shapeNode.setFillOpacity(0.75f);
            shapeNode.setSelectedStroke(2);


            // Pseudo-moveable, and selection goes to the parent through handleSelect, so the plan
            // node acts as part of the parent.
            shapeNode.setPseudoMoveable(true);
            ice2DNodeContainer.add(shapeNode);
        }
    }

    public Matrix4f getEntitySVGPlanTransformMatrix() {

        Matrix4f t = new Matrix4f();
        Matrix4f rot = new Matrix4f();
        rot.setIdentity();
        // Same quarter turn about X that draw2D applies after the world matrix.
        rot.rotX((float)Math.PI/2);

        t.setIdentity();
        t.mul(getEntWorldSpaceMatrix());

        t.mul(rot);

        return rot;
    }

    /**
     * The cylinder is never selected by itself: every selection request goes to the parent entity
     * with the same flags.
     */
    public void handleSelect(boolean unselect, boolean addTogether, boolean desElement) {
        getParentEntity().handleSelect(unselect,addTogether,desElement);
    }

    /**
     * Clearing the field makes a second call do nothing and makes getIce2DNode return null.
     */
    public void destroy2D() {
        if (shapeNode != null) {
            shapeNode.removeFromParent();
            shapeNode = null;
        }
    }

    /**
     * Each segment is appended with connect set to true, so the four edges form one continuous
     * outline. With radius 10 and length 20 the corners are (−10, 0), (10, 0), (10, 22) and (−10,
     * 22). The y axis is the cylinder axis, running from 0 to the full length including both
     * chamfers.
     */
    public Shape getShape2D() {
        GeneralPath gp = new GeneralPath();
        float zdim = cylinderLength + (2 * bevelLength);
        gp.append(new Line2D.Float(-radius, 0, radius, 0),true);
        gp.append(new Line2D.Float(radius, 0, radius, zdim),true);
        gp.append(new Line2D.Float(radius, zdim, -radius, zdim),true);
        gp.append(new Line2D.Float(-radius, zdim, -radius, 0),true);

        return gp;
    }

        /**
         * Builds four rings of points around the Z axis: the chamfer radius at the base, the full
         * radius one bevel up, the full radius at bevel plus length, and the chamfer radius at the
         * top. It then fills the bottom cap, three side bands and the top cap with triangles.
         * Every vertex is a fresh Point3f copy, so no two triangles share an instance. The result
         * holds 8 × numSides triangles.
         */
        public static ArrayList<Point3f> createGeometry(float radius, float bevelRadius, float bevel1, float cylLength, int numSides) {
            // For the 80 and 40 sides used here the step is 4.5 or 9 degrees, both exact in float,
            // so each ring gets exactly numSides points. All four loops share the same bounds, so
            // the later code may index points2 to points4 by points1.size().
            float step = 360.0f/numSides;

            // rings: bottom bevel, cylinder bottom, cylinder top, top bevel
            ArrayList<Point3f> points1= new ArrayList<Point3f>();
            ArrayList<Point3f> points2= new ArrayList<Point3f>();
            ArrayList<Point3f> points3= new ArrayList<Point3f>();
           ArrayList<Point3f> points4= new ArrayList<Point3f>();
            for (float a = 0; a < 360; a+=step) {
                Point3f p = DXFArc.getPointAtAngle(a, bevelRadius);
                points1.add(p);
            }
            for (float a = 0; a < 360; a += step) {
                Point3f p = DXFArc.getPointAtAngle(a, radius);
                p.z+=bevel1;
                points2.add(p);
            }
            for (float a = 0; a < 360; a += step) {
                Point3f p = DXFArc.getPointAtAngle(a, radius);
                p.z = p.z + bevel1 + cylLength;
                points3.add(p);
            }
            for (float a = 0; a < 360; a += step) {
                Point3f p = DXFArc.getPointAtAngle(a, bevelRadius);
                // The top chamfer ring sits at bevel1 + cylLength + bevel1, the same height as the
                // top cap's apex.
                p.z = p.z + bevel1 + cylLength + bevel1;
                points4.add(p);
            }

            Point3f center = new Point3f();
            Point3f top = new Point3f(0,0,cylLength + 2 * bevel1);

            ArrayList<Point3f> triangles = new ArrayList<Point3f>();

            // Bottom cap: a fan from the origin through consecutive ring points. The extra
            // triangle after the loop joins the last point back to the first.
            for (int a = 0; a < points1.size()-1; a++) {
                triangles.add(new Point3f(center));
                triangles.add(new Point3f(points1.get(a)));
                triangles.add(new Point3f(points1.get(a+1)));
            }
            triangles.add(new Point3f(center));
            triangles.add(new Point3f(points1.get(points1.size()-1)));
            triangles.add(new Point3f(points1.get(0)));

            // Each band step is a quad split into two triangles, (low[a−1], high[a−1], high[a])
            // and (high[a], low[a], low[a−1]). The block after the loop closes the seam between
            // the last index and index 0.
            for (int a = 1; a < points1.size(); a++) {
                Point3f temp1 = points1.get(a-1);
                Point3f temp2 = points2.get(a-1);
                Point3f temp3 = points2.get(a);
                Point3f temp4 = points1.get(a);
                triangles.add(new Point3f(temp1));
                triangles.add(new Point3f(temp2));
                triangles.add(new Point3f(temp3));
                triangles.add(new Point3f(temp3));
                triangles.add(new Point3f(temp4));
                triangles.add(new Point3f(temp1));
            }
                Point3f temp1 = points1.get(points1.size()-1);
                Point3f temp2 = points2.get(points1.size()-1);
                Point3f temp3 = points2.get(0);
                Point3f temp4 = points1.get(0);
                triangles.add(new Point3f(temp1));
                triangles.add(new Point3f(temp2));
                triangles.add(new Point3f(temp3));
                triangles.add(new Point3f(temp3));
                triangles.add(new Point3f(temp4));
                triangles.add(new Point3f(temp1));

            for (int a = 1; a < points2.size(); a++) {
                Point3f temp12 = points2.get(a-1);
                Point3f temp22 = points3.get(a-1);
                Point3f temp32 = points3.get(a);
                Point3f temp42 = points2.get(a);
                triangles.add(new Point3f(temp12));
                triangles.add(new Point3f(temp22));
                triangles.add(new Point3f(temp32));
                triangles.add(new Point3f(temp32));
                triangles.add(new Point3f(temp42));
                triangles.add(new Point3f(temp12));
            }
                Point3f temp13 = points2.get(points1.size()-1);
                Point3f temp23 = points3.get(points1.size()-1);
                Point3f temp33 = points3.get(0);
                Point3f temp43 = points2.get(0);
                triangles.add(new Point3f(temp13));
                triangles.add(new Point3f(temp23));
                triangles.add(new Point3f(temp33));
                triangles.add(new Point3f(temp33));
                triangles.add(new Point3f(temp43));
                triangles.add(new Point3f(temp13));

            for (int a = 1; a< points1.size(); a++) {
                Point3f temp14 = points3.get(a-1);
                Point3f temp24 = points4.get(a-1);
                Point3f temp34 = points4.get(a);
                Point3f temp44 = points3.get(a);
                triangles.add(new Point3f(temp14));
                triangles.add(new Point3f(temp24));
                triangles.add(new Point3f(temp34));
                triangles.add(new Point3f(temp34));
                triangles.add(new Point3f(temp44));
                triangles.add(new Point3f(temp14));
            }
                Point3f temp15 = points3.get(points1.size()-1);
                Point3f temp25 = points4.get(points1.size()-1);
                Point3f temp35 = points4.get(0);
                Point3f temp45 = points3.get(0);
                triangles.add(new Point3f(temp15));
                triangles.add(new Point3f(temp25));
                triangles.add(new Point3f(temp35));
                triangles.add(new Point3f(temp35));
                triangles.add(new Point3f(temp45));
                triangles.add(new Point3f(temp15));

            // Top fan with the winding reversed from the bottom cap (a+1, a, apex instead of
            // centre, a, a+1), so the two caps face opposite ways.
            for (int a = 0; a < points4.size()-1;a++) {
                triangles.add(new Point3f(points4.get(a+1)));
                triangles.add(new Point3f(points4.get(a)));
                triangles.add(new Point3f(top));
            }
                triangles.add(new Point3f(points4.get(0)));
                triangles.add(new Point3f(points4.get(points4.size()-1)));
                triangles.add(new Point3f(top));

            
            return triangles;
        }

        /**
         * Builds the angle dimension as line-segment pairs: a 3.6-degree polyline arc at the
         * cylinder radius from −90 to angle − 90 degrees, two extension lines from the axis at
         * radius + 1, and the angle label. When the angle is 0 or below, only the label is
         * returned.
         */
        public ArrayList<Point3f> getAngularDimensionGeometry() {
            ArrayList<Point3f> angularLines = new ArrayList<Point3f>();

            float theRadius = radius;
            float extLineDist = 1;
            float step = 3.6f;

            float angle = ((FloatAttribute)((TransformableEntity)getParentEntity()).getAttributeObject("A_Angle")).getCurrentValue();


            if (angle > 0) {
                // Example: for an angle of 10, the loop adds the segments −90 to −86.4 and −86.4
                // to −82.8, then stops at 10.8. The code below then adds −82.8 to −80 to finish
                // the arc.
                for (float a = step; a < angle; a += step) {
                    Point3f p1 = DXFArc.getPointAtAngle(-90+a-step, theRadius);
                    Point3f p2 = DXFArc.getPointAtAngle(a-90, theRadius);
                    angularLines.add(p1);
                    angularLines.add(p2);
                }

                // Both branches add exactly one point, which the next line pairs with the end
                // point at the full angle. For angles up to 3.6 the loop adds nothing, so the arc
                // is one segment from −90 degrees.
                if (angularLines.isEmpty()) {
                    angularLines.add(DXFArc.getPointAtAngle(-90, theRadius));
                } else {
                    angularLines.add(new Point3f(angularLines.get(angularLines.size() - 1)));
                }

                angularLines.add(DXFArc.getPointAtAngle(angle-90, theRadius));
                angularLines.add(new Point3f());
                angularLines.add(DXFArc.getPointAtAngle(-90, theRadius + extLineDist));
                angularLines.add(new Point3f());
                angularLines.add(DXFArc.getPointAtAngle(angle-90, theRadius + extLineDist));
            }

            ArrayList<Point3f> dimTextLines = new ArrayList<Point3f>();
            DXFText text = new DXFText(""+angle+"\u00ba", new Point3f(), 0.0f, 1);
            text.get3DGeometry(dimTextLines);

            Matrix4f rot = new Matrix4f();
            Matrix4f tmat = new Matrix4f();
            tmat.setIdentity();
            rot.setIdentity();
            // The label is shifted by (1, radius, 0) first and then turned half way about X, which
            // negates y and z. It therefore lands near (1, −radius), mirrored.
            rot.rotX((float)Math.PI);
            tmat.setTranslation(new Vector3f(1, radius, 0));
            rot.mul(tmat);
            for (Point3f point : dimTextLines) {
                rot.transform(point);
            }
            angularLines.addAll(dimTextLines);
            return angularLines;
        }

        /**
         * Returns line-segment pairs for two dimensions. The first is the full length along Z,
         * drawn beside the cylinder at x = radius + 10. The second is a width dimension across Y,
         * drawn just below the base and labelled with the radius.
         */
        public ArrayList<Point3f> getDimensionsGeometry() {
            ArrayList<Point3f> pointsList = new ArrayList<Point3f>();
            float verGap = radius+10;
            float tickLen = 3;
            ArrayList<Point3f> textGeom = new ArrayList<Point3f>();
            ArrayList<Point3f> textGeom2 = new ArrayList<Point3f>();

            Point3f dimP1 = new Point3f();
            Point3f dimP2 = new Point3f(0,0,(2*bevelLength+cylinderLength));

            Point3f dimP4 = new Point3f(verGap,0,0);

            Point3f dimP5 = new Point3f(dimP2);
            dimP5.x = verGap;

            Point3f dimP7 = new Point3f(dimP4);
            dimP7.x -= tickLen;

            Point3f dimP8 = new Point3f(dimP5);
            dimP8.x -= tickLen;

            // The label value is the full length including both chamfers, so it is 22.0 for a
            // length of 20.
            float dist1 = dimP1.distance(dimP2);
            DXFText text = new DXFText(""+dist1+"\"", new Point3f(), 0, 2);
            text.get3DGeometry(textGeom);
            Point3f[] rect = MathUtilities.calcAxisAlignedBoundingRectXY(textGeom);
            float botWidth = Math.abs(rect[1].x-rect[0].x);
            Matrix4f tempy = new Matrix4f();
            Matrix4f tempx = new Matrix4f();
            Matrix4f m = new Matrix4f();
            Matrix4f rmat = new Matrix4f();
            tempy.setIdentity();
            tempx.setIdentity();
            m.setIdentity();
            rmat.setIdentity();
            tempx.rotX((float)Math.PI/2);
            rmat.rotZ((float)Math.PI/2);

            // Applied to a point, the matrix does rotZ, then rotX, then the shift. rotZ(π/2) then
            // rotX(π/2) sends the text's x direction to +Z and its up direction to −X. The shift
            // centres the label along the length: it starts at 11 − width/2 for a total of 22.
            tempy.setTranslation(new Vector3f(radius + 10, 0,(2 * bevelLength + cylinderLength)/2-botWidth/2));
            tempy.mul(tempx);
            tempy.mul(rmat);
            for (Point3f p : textGeom) {
                tempy.transform(p);
            }
            textGeom.add(dimP1);
            textGeom.add(dimP4);
            textGeom.add(dimP2);
            textGeom.add(dimP5);
            textGeom.add(dimP7);
            textGeom.add(dimP8);


            pointsList.addAll(textGeom);

            // Extension lines at y = −radius and y = +radius run from z = 1 down to z = −2. The
            // pair at z = −1.5 spans between them across the full width.
            Point3f dimP15 = new Point3f(0, -radius,1);
            Point3f dimP17 = new Point3f(0, radius, 1);

            Point3f dimP16 = new Point3f(0, -radius,-2);
            Point3f dimP18 = new Point3f(0, radius, -2);

            Point3f dimP12 = new Point3f(dimP16);
            dimP12.z += 0.5f;

            Point3f dimP14 = new Point3f(dimP18);
            dimP14.z += 0.5f;

            DXFText text2 = new DXFText(""+radius+"\"", new Point3f(), 0, 1);
            text2.get3DGeometry(textGeom2);
            Point3f[] rect2 = MathUtilities.calcAxisAlignedBoundingRectXY(textGeom2);
            float botWidth2 = Math.abs(rect2[1].x-rect2[0].x);
            Matrix4f tempy2 = new Matrix4f();
            Matrix4f tempx2 = new Matrix4f();
            Matrix4f m2 = new Matrix4f();
            Matrix4f rmat2 = new Matrix4f();
            tempy2.setIdentity();
            tempx2.setIdentity();
            m2.setIdentity();
            rmat2.setIdentity();
            tempx2.rotX((float)Math.PI/2);
            rmat2.rotZ((float)Math.PI/2);
            rmat2.rotY((float)Math.PI/2);

            // The combined turn lays the label's baseline along +Y with its up direction along +Z.
            // The shift by −botWidth2/2 centres it across the axis, starting at z = −2.5 just
            // below the line at z = −1.5.
            tempy2.setTranslation(new Vector3f(0, -botWidth2/2,-2.5f));
            tempy2.mul(tempx2);
            tempy2.mul(m2);
            tempy2.mul(rmat2);
            for (Point3f p : textGeom2) {
                tempy2.transform(p);
            }

            textGeom2.add(dimP15);
            textGeom2.add(dimP16);
            textGeom2.add(dimP17);
            textGeom2.add(dimP18);
            textGeom2.add(dimP12);
            textGeom2.add(dimP14);


            pointsList.addAll(textGeom2);            

            return pointsList;
        }

    /**
     * Puts the centre on the axis at half the Z size, so 11 for a total length of 22. This is
     * correct only after calculate has set the Z dimension.
     */
    @Override
    protected void calculateGeometricCenter() {
        setGeometricCenterPointLocal(new Point3f(0,0,getZDimension()*0.5f));
    }

    public Ice2DNode getIce2DNode() {
            return shapeNode;
    }

    public void setDrawHoseAttHole(boolean b) {
            drawHoseAttHole = b;
    }

    /**
     * Same lookup that calculate and draw3D make. The casts throw ClassCastException unless the
     * parent is a TransformableEntity whose "A_Angle" attribute is a FloatAttribute.
     */
    public float getAngleFromParent() {
            return ((FloatAttribute)((TransformableEntity)getParentEntity()).getAttributeObject("A_Angle")).getCurrentValue();
    }

    /**
     * Takes effect only when draw3D next rebuilds the mesh on a dirty entity.
     */
    public void setColor(Colorf col) {
            color = col;
    }

}
