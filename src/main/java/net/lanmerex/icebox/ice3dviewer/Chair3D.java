/*
 * Builds one chair as a scene-graph group. A shadow quad and a chair model are loaded once into
 * static fields, and each instance attaches shared copies of them. The copies sit in a group
 * rotated about Y, which is nested in a group translated to the chair's location.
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
 * class to represent a chair
 * 
 * 
 */
public class Chair3D extends Group implements Serializable {

	// Point <x,y,z>
	private Point3d location;
	/**
	 * Half the side of the shadow square. It is declared before p1 to p4 because static fields
	 * initialize in textual order; moved below them, the corners would be built with 0.
	 */
	private static float radius = 20.0f;
	// The angle in _radians_
	private double rotation;

	String name = "Chair";
	String description = "Chair 3D";

	private TransformGroup transGroup = new TransformGroup();
	
	/**
	 * Corners of a 40 by 40 square raised 0.1 above the floor plane.
	 */
	private static Point3f p1 = new Point3f(-radius, 0.1f, -radius);
	private static Point3f p2 = new Point3f(radius, 0.1f, -radius);
	private static Point3f p3 = new Point3f(radius, 0.1f, radius);
	private static Point3f p4 = new Point3f(-radius, 0.1f, radius);
	
	/**
	 * Loaded once when the class initializes and reused by every chair through sharedCopy.
	 */
	private static TransformGroup modelSource = Utility3D.getModelFromFile(Path.THREE_D_CHAIR, "Chair01.ASE", "Chair", 0, 0, 0, 0, (float) Math.toRadians(165), 0, 1);
	private static TransparencyPolygon theShadow = new TransparencyPolygon(p4, p3, p2, p1, Path.PATH_THREE_D_IMAGES_VLAD_SHADOW4_TGA);

	private TransformGroup rotGroup = new TransformGroup();
	// default constructor
	public Chair3D(){
		this(new Point3d(0, 0, 0));

	}

	// constructor with a position
	public Chair3D(Point3d p) {
		this("Chair", "Chair 3D", p, 0.0d);
	}

	// constructor with a position and orientation
	public Chair3D(Point3d p, double rotation) {
		this("Chair", "Chair 3D", p, rotation);
	}

	// constructor with a position and orientation
	public Chair3D(String name, String description, Point3d p, double rotation) {
		
		Transform3D tf3d1 = new Transform3D();
		// The rotation is in radians and narrowed to float; for example, Math.PI/2 gives a quarter
		// turn.
		tf3d1.rotY((float)rotation) ; 
		
		// The shadow must be child 0, because the next line casts child 0 to Shape3D to give it a
		// bounding sphere of radius 200.
		rotGroup.addChild(theShadow.sharedCopy()) ;
		
		((org.xith3d.scenegraph.Shape3D)rotGroup.getChild(0)).setBounds(new BoundingSphere(0,0.1f,0,200));
		
		rotGroup.addChild(modelSource.sharedCopy()) ;

		rotGroup.setTransform(tf3d1) ; 
		
		transGroup.addChild(rotGroup) ;
		
		Transform3D tf3d2 = new Transform3D(); 
		// Input (x, y, z) is placed at (x, z, -y); for example, (10, 20, 0) goes to (10, 0, -20).
		tf3d2.setTranslation(new Vector3f((float)p.x, (float)p.z, (float)-p.y)) ; 
		
		transGroup.setTransform(tf3d2) ; 

		Utility3D.traverse(this);
	
		addChild(transGroup) ;
	}
	
}
