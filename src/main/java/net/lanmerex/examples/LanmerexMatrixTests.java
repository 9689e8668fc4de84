package net.lanmerex.examples;

import java.awt.geom.AffineTransform;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

// AffineTransforms can be set from a 4x4 matrix:
//     affineTransform.setTransform(m00,m10,m01,m11,m03,m13);
// Where the ms correspond to matching ms as displayed here:
//      [ m00  m01  m02  m03 ]
//      [ m10  m11  m12  m13 ]
//      [ m20  m21  m22  m23 ]
//      [ m30  m31  m32  m33 ]

// A simple class for experimenting with Matrices.
public class LanmerexMatrixTests {
    public static void main(String[] args) {
        // A new Matrix4f starts as all zeros, so setIdentity is needed before the translation is
        // set.
        Matrix4f mat = new Matrix4f();    
        mat.setIdentity();
        System.out.println("ident:\n" + mat);
        //Matrix4f != Matrix4d

        mat.setTranslation(new Vector3f(1.0f,2.0f,3.0f));
        System.out.println("trans 1,2,3:\n" + mat);

        Transform3D transform = new Transform3D(mat);
        // A zero z scale flattens the transform onto the XY plane; only x and y carry over to the
        // AffineTransform below.
        Vector3d scale = new Vector3d(1.0,-1.0,0.0);
        transform.setScale(scale);

        Matrix4f _tempMat4f = new Matrix4f();
        transform.get(_tempMat4f);
        System.out.println("scale 1,-1,0:\n" + _tempMat4f);
    
        Vector3f vect = new Vector3f();    
        transform.get(vect);
        System.out.println("Trans:\n" + vect);
    
        Matrix3f rot = new Matrix3f();
        transform.get(rot);
        System.out.println("\nRot:\n" + rot);
        
        AffineTransform directAffine = new AffineTransform();             
        transform.get(_tempMat4f);
        // Keeps only the 2D part of the 4x4 matrix: m00, m10, m01, m11 for scale and rotation, and
        // m03, m13 for translation.
        setAffineTransform(directAffine, _tempMat4f);
        System.out.println("directAffine:\n" + directAffine);
         
        
        AffineTransform scaleA = AffineTransform.getScaleInstance(scale.x,scale.y);
        AffineTransform transA = AffineTransform.getTranslateInstance(vect.x,vect.y);    
        AffineTransform aff = new AffineTransform();
        // Concatenating translate then scale applies the scale to points first: with a translation
        // of (1,2), (2,3) becomes (2,-3) and then (3,-1).
        aff.concatenate(transA);
        aff.concatenate(scaleA);
        System.out.println("Aff:\n" + aff);
    
    }
    
   /**
    * Row and column 2 and row 3 of tm are ignored, so any z component is lost.
    */
   public static void setAffineTransform(AffineTransform atrans, Matrix4f tm){ 
    atrans.setTransform(tm.m00,tm.m10,tm.m01,tm.m11,tm.m03,tm.m13);
    
  }
}
