/*
 * Places a table model and a flat shadow square in the scene at a given position and turn about
 * the vertical axis. The model and shadow are built once into static fields, and each instance
 * adds shared copies of both under an inner rotation group. That group sits inside an outer
 * translation group, so the table turns about its own origin before it is moved to its location.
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

public class Table3D extends Group implements Serializable {

    private Point3d location;
    /**
     * Half the side of the shadow square: the corners below lie at ±60 on X and Z, at height .1.
     */
    private static float radius = 60;
    private double rotation;
    String name = "Table";
    String description = "Table 3D";
    private TransformGroup transGroup = new TransformGroup();
    private TransformGroup rotGroup = new TransformGroup();
    private static Point3f p1 = new Point3f( -radius, .1f, -radius );
    private static Point3f p2 = new Point3f( radius, .1f, -radius );
    private static Point3f p3 = new Point3f( radius, .1f, +radius );
    private static Point3f p4 = new Point3f( -radius, .1f, +radius );
    /**
     * Loaded once when the class initialises; every table adds a shared copy of this source rather
     * than loading the file again.
     */
    private static TransformGroup modelSource = Utility3D.getModelFromFile( Path.THREE_D_TABLE, "table01.ASE", "Table", 0, 0, 0, 0, 0, 0, 1 );
    private static TransparencyPolygon theShadow = new TransparencyPolygon( p4, p3, p2, p1, Path.PATH_THREE_D_IMAGES_VLAD_SHADOW4_TGA );

    public Table3D() {
        this( new Point3d( 0, 0, 0 ) );
    }

    public Table3D( Point3d location ) {
        this( "Table", "Table 3D", location, 0 );
    }

    public Table3D( Point3d location, double rotation ) {
        this( "Table", "Table 3D", location, rotation );
    }

    public Table3D( String name, String description, Point3d location, double rotation ) {


        Transform3D rot = new Transform3D();
        // rotY takes an angle in radians.
        rot.rotY( ( float ) rotation );


        // The shadow must be the first child so getChild(0) finds it; its bounds are then fixed to
        // a sphere of radius 200 centred at (0, .1, 0).
        rotGroup.addChild( theShadow.sharedCopy() );
        ( ( Shape3D ) rotGroup.getChild( 0 ) ).setBounds( new BoundingSphere( 0f, .1f, 0f, 200f ) );
        rotGroup.addChild( modelSource.sharedCopy() );
        rotGroup.setTransform( rot );


        transGroup.addChild( rotGroup );

        Transform3D trans = new Transform3D();
        // The location's z becomes the up axis and its y is negated for depth: location (10, 20,
        // 5) gives translation (10, 5, -20).
        trans.setTranslation( new Vector3f( ( float ) location.x, ( float ) location.z, -( float ) location.y ) );
        transGroup.setTransform( trans );
        Utility3D.traverse( this );
        addChild( transGroup );
    }
}
