/*
 * Builds a scene-graph group holding a shared ball model with a flat textured shadow square under
 * it, turned about the vertical axis and moved to a given location. The model and shadow are
 * loaded once into static fields, and each instance attaches shared copies of them to its own
 * rotation group, which sits inside a positioning group added to this group.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.io.Serializable;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.xith.TransformGroup;

import org.openmali.spatial.bounds.BoundingSphere;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

/**
 *  A ball model with a shadow beneath it.
 */
public class Ball3D extends Group implements Serializable {

    private Point3d location;
    /**
     * Half the side of the shadow square; static fields are initialised in textual order, so it
     * must stay above the corner points that read it.
     */
    private static float radius = 20f;
    private double rotation;
    String name = "Ball";
    String description = "Ball";

    private TransformGroup transGroup = new TransformGroup();

    // And this defines the 4 corners of the square in its own coord system
    private static Point3f corner1 = new Point3f(-radius,0.1f,-radius);
    /**
     * The corners lie 0.1 units above y = 0, giving a 40 by 40 square centred on the ball's local
     * origin.
     */
    private static Point3f corner2 = new Point3f(radius,0.1f,-radius);
    private static Point3f corner3 = new Point3f(radius,0.1f,radius);
    private static Point3f corner4 = new Point3f(-radius,0.1f,radius);

    private static TransformGroup modelSource = Utility3D.getModelFromFile(
            Path.THREE_D_BALL, "Ball01.ASE", "Ball", 0.00f, 0.0f, 0.0f, 0.0f, 0.0f, 0f, .037f);


    private static TransparencyPolygon theShadow =
        new TransparencyPolygon(corner4,corner3,corner2,corner1,Path.PATH_THREE_D_IMAGES_VLAD_SHADOW4_TGA);
    private TransformGroup rotGroup = new TransformGroup();

    public Ball3D(){
        this(new Point3d(0,0,0));
    }
    public Ball3D(Point3d loc) {
        this("Ball3D","Ball3D",loc,0);
    }


    public Ball3D(Point3d loc, double rotation) {
        this("Ball3D","Ball3D",loc,rotation);
    }


    public Ball3D(String name, String description, Point3d loc, double rotation) {
        Transform3D rotTransform = new Transform3D();
        rotTransform.rotY((float) rotation);

        //---- SHADOW -----------------

        rotGroup.addChild(theShadow.sharedCopy());
        ((Shape3D)rotGroup.getChild(0)).setBounds(new BoundingSphere(0,0.1f,0,200));
        //---- BALL -----------------
        rotGroup.addChild(modelSource.sharedCopy());
        rotGroup.setTransform(rotTransform);
        transGroup.addChild(rotGroup);
        //---- POSITION -----------------
        Transform3D posTransform = new Transform3D();
        // The location's axes are remapped: x stays, z becomes height and y is negated into depth,
        // so loc (10, 5, 2) becomes the translation (10, 2, -5).
        posTransform.setTranslation(new Vector3f((float)loc.x,(float)loc.z,-(float)loc.y));
        transGroup.setTransform(posTransform);
        Utility3D.traverse(this);
        this.addChild(transGroup);
    }


}
