/*
 * Represents a 3D ray by a base point, a second point on the ray and the direction between them.
 * Each constructor and setRayBaseAndAnother fill all three, deriving direction as another minus
 * base or anotherPoint as base plus direction. transform maps both points and builds a new ray, so
 * the direction is recomputed from the mapped points. Getters return the internal objects, and the
 * Xith getters copy into cached openmali objects reused on every call.
 */
package net.lanmerex.utilities;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;


//------------------------------------------------------------------------------------------------

public class Ray {

    // Most general form of a 3D Ray
    private Point3f       basePoint = new Point3f();
    /**
     * Always base plus direction, so the direction vector is neither normalized nor of fixed
     * length.
     */
    private Point3f       anotherPoint = new Point3f();
    private Vector3f      direction  = new Vector3f(0.0f,0.0f,0.0f);
    
    /**
     * Reused buffers for the openmali getters; each call overwrites and returns the same instance.
     */
    private org.openmali.vecmath2.Point3f xithBase = new org.openmali.vecmath2.Point3f();
    private org.openmali.vecmath2.Vector3f xithDir = new org.openmali.vecmath2.Vector3f();
    
    
    //---------------------------------------------------------------------------------------------
    
    public Ray() {}
    
    //---------------------------------------------------------------------------------------------
    
    public Ray(Point3f base, Point3f another)
    {
    	setRayBaseAndAnother(base, another);
    }

    //---------------------------------------------------------------------------------------------
    
    public void setRayBaseAndAnother(Point3f base, Point3f another)
    {
        // Components are copied rather than the references kept, so later changes to the arguments
        // do not move the ray.
        basePoint.x          = base.x;
        basePoint.y          = base.y;
        basePoint.z          = base.z;
        anotherPoint.x       = another.x;
        anotherPoint.y       = another.y;
        anotherPoint.z       = another.z;
        // Example: base (1,2,3) and another (4,6,3) give direction (3,4,0), unnormalized.
        direction.x         = another.x - base.x;
        direction.y         = another.y - base.y;
        direction.z         = another.z - base.z;
    }
    
    // ---------------------------------------------------------------------------------------------
    
    public Ray(float x, float y, float z, Vector3f dir) {
        
        basePoint.x          = x;
        basePoint.y          = y;
        basePoint.z          = z;
        direction.x         = dir.x;
        direction.y         = dir.y;
        direction.z         = dir.z;
        // need to calculate the another Point in case it's needed in the future
        anotherPoint.x       = x + dir.x; 
        anotherPoint.y       = y + dir.y; 
        anotherPoint.z       = z + dir.z; 

    }

    // ---------------------------------------------------------------------------------------------

    public Ray(Point3f base, Vector3f dir) {
        // Delegates so both direction-based constructors fill anotherPoint the same way.
        this(base.x, base.y, base.z, dir);
    }
    
    // ---------------------------------------------------------------------------------------------
    
    public Ray transform(Matrix4f lMat) {
        // Copies leave this ray untouched; both points are mapped as points, including any
        // translation, and the new direction is their difference.
        Point3f bP     = new Point3f(basePoint); 
        Point3f anoP   = new Point3f(anotherPoint);
        lMat.transform(bP); 
        lMat.transform(anoP);
        return new Ray(bP, anoP);
    }

 // ---------------------------------------------------------------------------------------
    
    public Ray transform(Transform3D t) {
        Point3f bP     = new Point3f(basePoint); 
        Point3f anoP   = new Point3f(anotherPoint);
        // Same point-based mapping as the Matrix4f overload, using the Transform3D.
        t.transform(bP);
        t.transform(anoP);
        return new Ray(bP, anoP);

    }
    
    // ---------------------------------------------------------------------------------------------
    
    public Point3f getAnotherPoint() {
        // Returns the internal point; changing it does not update direction.
        return anotherPoint;
    }
    
    // ---------------------------------------------------------------------------------------------
    
    public Point3f getBasePoint() {
        return basePoint;
    }
    
    // ---------------------------------------------------------------------------------------------
    
    public org.openmali.vecmath2.Point3f getXithBasePoint() {
        // Refreshed from basePoint on each call, so a returned reference changes on the next call.
        xithBase.setX(basePoint.x);
        xithBase.setY(basePoint.y);
        xithBase.setZ(basePoint.z);

        return xithBase;
    }

    // ---------------------------------------------------------------------------------------------
    
    public Vector3f getDirection() {
        return direction;
    }
    
    // ---------------------------------------------------------------------------------------------
    
    public org.openmali.vecmath2.Vector3f getXithDir() {
        // Refreshed from direction on each call and shared between callers.
        xithDir.setX(direction.x);
        xithDir.setY(direction.y);
        xithDir.setZ(direction.z);

        return xithDir;
    }


    // ---------------------------------------------------------------------------------------------
    
    public String toString() {
        return "Ray[ BasePoint: " + basePoint + " Direction: " + direction + " AnotherPoint: " + anotherPoint + " ]"; 
    }

}
