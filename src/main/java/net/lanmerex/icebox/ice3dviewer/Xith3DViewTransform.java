/*
 * Holds the fixed rotation between plan space and 3D view space, a turn of −π/2 about X that maps
 * (x,y,z) to (x, z, −y). calcViewMatrix builds the float matrix, its inverse and their double
 * copies once into static fields, guarded by a flag. Every getter and transform method calls it
 * first. The getters for those matrices return fresh copies, while the transform methods change
 * the given point in place.
 */
package net.lanmerex.icebox.ice3dviewer;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;

import org.apache.log4j.PropertyConfigurator;

public class Xith3DViewTransform {
    private static Transform3D viewRotX = new Transform3D();
    private static Matrix4f view3DMatrix = new Matrix4f();
    private static Matrix4f invView3DMatrix = new Matrix4f();
    private static Matrix4d view3DMatrix4d;
    private static Matrix4d invView3DMatrix4d;
    private static Matrix4f view2DMatrix = new Matrix4f();
    /**
     * Once true, calcViewMatrix does nothing, so the matrices are built only on the first call.
     */
    private static boolean calculated=false;

    public static void calcViewMatrix() {
        if (!calculated) {
            viewRotX.setIdentity();
            // The rotation sends plan (1,2,3) to view (1,3,−2), putting plan y along view −z and
            // plan z up along view y.
            viewRotX.rotX(-(float) Math.PI / 2);
            viewRotX.get(view3DMatrix);
            invView3DMatrix.invert(view3DMatrix);
            view3DMatrix4d = new Matrix4d(view3DMatrix);
            invView3DMatrix4d = new Matrix4d(invView3DMatrix);
            calculated = true;
        }
    }

    public static Matrix4f getViewMatrix(){
        calcViewMatrix();
        // Returns a copy, so callers cannot change the cached matrix.
        return new Matrix4f(view3DMatrix);
    }

    public static Matrix4f getView2DMatrix(){
        // Unlike the other getters, this resets the shared static instance to identity and returns
        // it rather than a copy.
        view2DMatrix.setIdentity();
        return view2DMatrix;
    }

    public static Matrix4f getInverseViewMatrix(){
        calcViewMatrix();
        return new Matrix4f(invView3DMatrix);
    }

    public static Matrix4d getInverseViewMatrix4d(){
        calcViewMatrix();
        // The double result is widened from the float inverse, not taken from invView3DMatrix4d.
        return new Matrix4d(invView3DMatrix);
    }
    public static Matrix4d getViewMatrix4d(){
        calcViewMatrix();
        return new Matrix4d(view3DMatrix);
    }

    public static void main(String[] args) {
        // Logging is configured from IceBoxApp.LOG_CONFIG before the matrices are built.
        PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);

        calcViewMatrix();

    }


    public static void transformPoint3fToViewFromPlan(Point3f point){
        calcViewMatrix();
        // Changes the point in place, for example (1,2,3) into (1,3,−2).
        view3DMatrix.transform(point);
    }

    public static void transformPoint4fToPlanFromView(Point3f point){
        calcViewMatrix();
        // Applies the inverse in place, turning (1,3,−2) back into (1,2,3).
        invView3DMatrix.transform(point);
    }

    public static void transformPoint3fToViewFromPlan(Point3d point){
        calcViewMatrix();
        // The double overload uses the cached double copy.
        view3DMatrix4d.transform(point);
    }

    public static void transformPoint4fToPlanFromView(Point3d point){
        calcViewMatrix();
        invView3DMatrix4d.transform(point);
    }
}
