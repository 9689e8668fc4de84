/*
 * Builds a pedestal scene node from a model loaded once from file and a square shadow polygon.
 * Both are static members, and every instance shares them through sharedCopy. The shorter
 * constructors fill in a default name, the origin and zero rotation. The shadow and model sit in a
 * rotation group turned about y, inside a translation group placed at the given location with its
 * axes remapped.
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

public class Ped3D extends Group implements Serializable {
	private Point3d		   			 	location;					// location where object is placed
	private static float 		 		radius = 30;				
	private double					 	rotation;					// in radians
	String						 		name = "Pedestal";			// name of object
	String						 		description = "Pedestal 3D";// description of object
	private TransformGroup	 			transGroup = new TransformGroup();
	
	/**
	 * The shadow corners sit 0.1 above y = 0 and span -radius to radius on x and z, so radius 30
	 * gives a square 60 wide. Because they are built once at class load, changing radius
	 * afterwards would not resize them.
	 */
	private static Point3f				p1 = new Point3f(-radius, 0.1f, -radius);
	private static Point3f				p2 = new Point3f(radius, 0.1f, -radius);
	private static Point3f				p3 = new Point3f(radius, 0.1f, radius);
	private static Point3f				p4 = new Point3f(-radius, 0.1f, radius);

	/**
	 * Loaded once when the class initialises. Each pedestal adds only a shared copy.
	 */
	private static TransformGroup		modelSource =  Utility3D.getModelFromFile(Path.THREE_D_PEDESTAL,"Ped_Baked01.ASE", "Pedestal", 0, 0, 0, 0, 0, 0, 1);
	private static TransparencyPolygon	theShadow = new TransparencyPolygon(p4, p3, p2, p1, Path.PATH_THREE_D_IMAGES_VLAD_SHADOW4_TGA);
	private TransformGroup				rotGroup = new TransformGroup();

	
	public Ped3D () {
		this(new Point3d(0, 0, 0));
	}
	
	public Ped3D (Point3d initialLoc)  {
		this("Ped3D", "Ped3D", initialLoc, 0);
	}
	
	public Ped3D (Point3d initialLoc, double initialRotation)  {
		this("Ped3D", "Ped3D", initialLoc, initialRotation);
	}
	
	public Ped3D (String initialName,
			String initialDescription,
			Point3d initialLoc,
			double initialRotation)		{
		Transform3D 	tempTrans = new Transform3D();

		// The rotation is in radians about the y axis and is cast to float.
		tempTrans.rotY((float) initialRotation);

		rotGroup.addChild(theShadow.sharedCopy());
		((Shape3D) rotGroup.getChild(0)).setBounds(new BoundingSphere(0, 0.1f, 0, 200));
		rotGroup.addChild(modelSource.sharedCopy());
		rotGroup.setTransform(tempTrans);

		
		transGroup.addChild(rotGroup);
		
		tempTrans = new Transform3D();
		// Location maps (x, y, z) to (x, z, -y), so a point at (1, 2, 3) lands at (1, 3, -2).
		Vector3f tempVec =  new Vector3f((float)initialLoc.x, (float)initialLoc.z, (float)-initialLoc.y);
		tempTrans.setTranslation(tempVec);

		transGroup.setTransform(tempTrans);
		
		Utility3D.traverse(this);
		
		addChild(transGroup);

	}
}
