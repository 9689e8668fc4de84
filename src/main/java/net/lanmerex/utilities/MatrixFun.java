/*
 * Runs a console check that the scale and Euler angles pulled back out of a 4x4 matrix rebuild the
 * same matrix. main feeds compareMatrices a series of rotation and scale vectors, or a ready-made
 * matrix. compareMatrices builds the input matrix, splits it through MathUtilities into a positive
 * scale and angles, and builds a first guess and a determinant-aware reconstruction, printing all
 * of them. Only the reconstruction's comparison goes into the shared tests list, which main counts
 * at the end to print pass and fail totals.
 */
package net.lanmerex.utilities;

import java.util.ArrayList;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class MatrixFun {

    public static void main(String[] args) {

        // Gets one Boolean per compareMatrices call, added by outputEqualityResult for the
        // reconstructed matrix only.
        ArrayList<Boolean> tests = new ArrayList<Boolean>();
        // rot and scale are reused by every case below, so a component a case does not assign
        // keeps the previous case's value; rot.x and rot.y stay 0 until the three-axis cases set
        // them and are zeroed again before the z-only cases.
        Vector3f           rot   = new Vector3f();
        Vector3f           scale = new Vector3f();

        // Angles are stored in radians, and rotVecToStrDegrees converts them back when printing,
        // so this case prints as rotate(0.00, 0.00, 270.00).
        rot.z   = (float) Math.toRadians(270);
        scale.x = 1.0f;
        scale.y = -1.0f;
        scale.z = 1.0f;
        // A null matrix argument makes compareMatrices build its input matrix from rot and scale.
        compareMatrices(rot, scale, tests, null);

        rot.z   = (float) Math.toRadians(90);
        scale.x = -1.0f;
        scale.y = 1.0f;
        scale.z = 1.0f;
        compareMatrices(rot, scale, tests, null);

        rot.z   = (float) Math.toRadians(180);
        scale.x = 1.0f;
        scale.y = -1.0f;
        scale.z = 1.0f;
        compareMatrices(rot, scale, tests, null);

        rot.z   = (float) Math.toRadians(0);
        scale.x = -1.0f;
        scale.y = 1.0f;
        scale.z = 1.0f;
        compareMatrices(rot, scale, tests, null);

        rot.z   = (float) Math.toRadians(-180);
        scale.x = 1.0f;
        scale.y = 1.0f;
        scale.z = 1.0f;
        compareMatrices(rot, scale, tests, null);

        rot.z   = (float) Math.toRadians(0);
        scale.x = -1.0f;
        scale.y = -1.0f;
        scale.z = 1.0f;
        compareMatrices(rot, scale, tests, null);

        rot.z   = (float) Math.toRadians(-180);
        scale.x = -1.0f;
        scale.y = 1.0f;
        scale.z = 1.0f;
        compareMatrices(rot, scale, tests, null);

        rot.z   = (float) Math.toRadians(0);
        scale.x = -1.0f;
        scale.y = -1.0f;
        scale.z = -1.0f;
        compareMatrices(rot, scale, tests, null);

        rot.z   = (float) Math.toRadians(-45);
        scale.x = +1.0f;
        scale.y = +1.0f;
        scale.z = +1.0f;
        compareMatrices(rot, scale, tests, null);

        rot.z   = (float) Math.toRadians(45);
        scale.x = -1.0f;
        scale.y = +1.0f;
        scale.z = +1.0f;
        compareMatrices(rot, scale, tests, null);

        rot.x       = (float) Math.toRadians(0);
        rot.y       = (float) Math.toRadians(45);
        rot.z       = (float) Math.toRadians(-45);
        scale.x     = 1.0f;
        scale.y     = 1.0f;
        scale.z     = 1.0f;
        compareMatrices(rot, scale, tests, null);

        rot.x       = (float) Math.toRadians(-45);
        rot.y       = (float) Math.toRadians(45);
        rot.z       = (float) Math.toRadians(45);
        scale.x     = 1.0f;
        scale.y     = -1.0f;
        scale.z     = 1.0f;
        compareMatrices(rot, scale, tests, null);

        rot.x       = (float) Math.toRadians(-30);
        rot.y       = (float) Math.toRadians(57);
        rot.z       = (float) Math.toRadians(-3);
        scale.x     = 1.0f;
        scale.y     = 1.0f;
        scale.z     = -1.0f;
        compareMatrices(rot, scale, tests, null);


        // rotation about z only
        rot.x   = 0.0f;
        rot.y   = 0.0f;
        rot.z   = (float) Math.toRadians(90);
        scale.x = 1.0f;
        scale.y = 1.0f;
        scale.z = -1.0f;
        compareMatrices(rot, scale, tests, null);

        rot.z   = (float) Math.toRadians(0);
        scale.x = 1.0f;
        scale.y = 1.0f;
        scale.z = -1.0f;
        compareMatrices(rot, scale, tests, null);

        rot.z   = (float) Math.toRadians(0);
        scale.x = 1.0f;
        scale.y = -1.0f;
        scale.z = -1.0f;
        compareMatrices(rot, scale, tests, null);

        // A hand-set matrix with no matching vectors; rot and scale are passed as null, so
        // compareMatrices uses this matrix directly and prints the unknown-scale message.
        Matrix4f m = new Matrix4f();
        m.setIdentity();
        m.m00 = -0.17772126f;
        m.m01 = 51.476147f;
        m.m02 = 5.1479834E-8f;
        m.m03 = 0.0f;

        m.m10 = -0.98408085f;
        m.m11 = -9.296275f;
        m.m12 = 4.301554E-8f;
        m.m13 = 0.0f;

        m.m20 = 5.1479834E-8f;
        m.m21 = -2.250094E-6f;
        m.m22 = 1.0f;
        m.m23 = 0.0f;

        m.m30 = 0.0f;
        m.m31 = 0.0f;
        m.m32 = 0.0f;
        m.m33 = 1.0f;
        compareMatrices(null, null, tests, m);

        // Identity with the y and z rows swapped, a pure reflection whose determinant is -1.
        m = new Matrix4f();
        m.setIdentity();
        m.m11 = 0.0f;
        m.m12 = 1.0f;
        m.m22 = 0.0f;
        m.m21 = 1.0f;
        compareMatrices(null, null, tests, m);

        Vector3f x = new Vector3f();
        Vector3f y = new Vector3f();
        Vector3f z = new Vector3f();
        // Fills x, y and z from m and prints them; nothing in this step is added to tests.
        MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(m, x, y, z);
        System.out.println(x);
        System.out.println(y);
        System.out.println(z);

        // Builds m = T * Rx(-90) * Ry(0) * Rz(-180) * F and only prints it; vecmath's mul(a) sets
        // this = this * a, so for a column point F (x negated) acts first, then the z, y and x
        // rotations, then the translation.
        m = new Matrix4f();
        m.setIdentity();

        Vector3f vp = new Vector3f(-637, 11, 84);
        m.setTranslation(vp);

        Matrix4f m2 = new Matrix4f();
        {
            m2.setIdentity();
            m2.rotZ((float) Math.toRadians(-180f));

            Matrix4f m3 = new Matrix4f();
            m3.setIdentity();
            m3.rotY((float) Math.toRadians(0f));

            Matrix4f m4 = new Matrix4f();
            m4.setIdentity();
            m4.rotX((float) Math.toRadians(-90f));

            Matrix4f mf = new Matrix4f();
            mf.setIdentity();
            mf.m00 = -1;


            m4.mul(m3);
            m4.mul(m2);
            m.mul(m4);
            m.mul(mf);
        }

        System.out.println(m);


        int passed = 0;

        // Counting relies on each entry being non-null, since b == true unboxes the Boolean.
        for (Boolean b : tests)
            if (b == true) passed++;

        System.out.println("\n\nRESULTS ");
        System.out.println("" + passed + " / " + tests.size() + " PASSED.");
        System.out.println("" + (tests.size() - passed) + " / " + tests.size() + " FAILED.");
    }

    /**
     * Runs one round trip for either the given matrix or one built from rot and scale, prints
     * every stage and adds one result to tests.
     */
    private static void compareMatrices(Vector3f        rot,
                                        Vector3f        scale,
                                        ArrayList<Boolean> tests,
                                        Matrix4f           inputMatrix) {

        Matrix4f m1 = inputMatrix;

        if (m1 == null) m1 = MathUtilities.givenVectorsComputeMatrix(rot, scale);

        // The determinant is computed once here and passed to the reconstruction, which can use
        // its sign to pick the final scale and angles.
        float det = MathUtilities.calcDeterminant(m1);

        // These components are treated as the scale: they are divided out below and reused for
        // both rebuilt matrices.
        Vector3f scaleQuats = MathUtilities.getPositveScaleComponents(m1);
        Matrix4f tmpM1      = new Matrix4f(m1);
        // m03, m13 and m23 hold the translation column in vecmath, so zeroing them leaves only the
        // 3x3 part for angle extraction.
        tmpM1.m03 = 0;
        tmpM1.m13 = 0;
        tmpM1.m23 = 0;

        Matrix4f invScale = new Matrix4f();
        invScale.setIdentity();
        invScale.m00 = 1.0f / scaleQuats.x;
        invScale.m11 = 1.0f / scaleQuats.y;
        invScale.m22 = 1.0f / scaleQuats.z;
        // Right-multiplying by diag(1/sx, 1/sy, 1/sz) divides column j by scale component j; for
        // example a column (0, 2, 0) with sy = 2 becomes (0, 1, 0), and a zero component gives
        // infinite entries.
        tmpM1.mul(invScale);

        Vector3f eulers = MathUtilities.rotationMatrixToEulerAngles(tmpM1);

        // The first guess uses only the extracted angles and the positive scale; no translation is
        // passed in.
        Matrix4f m3 = MathUtilities.givenVectorsComputeMatrix(eulers, scaleQuats);

        // actualScale starts as a copy of scaleQuats and actualRot at zero; both go to the
        // reconstruction, and the second report prints them.
        Vector3f actualScale = new Vector3f(scaleQuats);
        Vector3f actualRot   = new Vector3f();

        Matrix4f m2 = MathUtilities.reconstructMatrixUsingDeterminant(m1,
                                                                      m3,
                                                                      det,
                                                                      eulers,
                                                                      scaleQuats,
                                                                      actualRot,
                                                                      actualScale);



        System.out.println("INPUT MATRIX (from input vectors)");

        if (scale != null)
            System.out.println("Matrix : Has Scale by " +
                               scaleVecToStrDegrees(scale) +
                               ", and rotate by " +
                               rotVecToStrDegrees(rot) +
                               " degrees");
        else
            System.out.println("Matrix : unknown scale and rotatiion" );
        System.out.println(m1);
        System.out.println("Matrix : Determinant " + det);






        System.out.println("\nEXTRACT ROTATION AND SCALE FROM THE MATRIX");
        System.out.println("Matrix : guess scale vector " + scaleVecToStrDegrees(scaleQuats) );
        System.out.println("Matrix : guess rot vector " + rotVecToStrDegrees(eulers));





        System.out.println("\nRECONSTRUCT THE MATRIX (FIRST GUESS)");
        // Passing null for tests means the first guess is reported as equal or not but never
        // counted.
        outputEqualityResult(m1, m3, null);
        System.out.println("Matrix : " + scaleVecToStrDegrees(scaleQuats) + " : " + rotVecToStrDegrees(eulers));
        System.out.println(m3);




        System.out.println("\nANALYZE DETERMINANT, AND RECONSTRUCT THE MATRIX AGAIN");
        // This is the only comparison that counts toward the final totals.
        outputEqualityResult(m1, m2, tests);

        System.out.println("Matrix : " + scaleVecToStrDegrees(actualScale) + " : " + rotVecToStrDegrees(actualRot));
        System.out.println(m2);




        System.out.println("\nTEST TRANSFORMATION Matrix");
        Point3f p = new Point3f(20, 15, 10);
        Point3f p3 = new Point3f(p);
        Point3f p2 = new Point3f(p);

        System.out.println("point = " + p);
        // Point3f transform applies the translation and works in place, which is why p was copied
        // twice before this step.
        m1.transform(p);
        m3.transform(p3);
        m2.transform(p2);
        System.out.println("transform by original,        point = " + p );
        System.out.println("transform by guess,           point = " + p3 );
        System.out.println("transform by reconstructed,   point = " + p2 );







        System.out.println("\n--------------------------------");
    }

    private static void outputEqualityResult(Matrix4f   m1,
                                             Matrix4f   m2,
                                             ArrayList<Boolean> tests) {




        // epsilonEquals compares all 16 entries by absolute difference, so 0.70710 against 0.70715
        // differs by 0.00005 and still counts as equal.
        boolean equality = m1.epsilonEquals(m2, 0.0001f);

        if (tests != null) tests.add(equality);

        System.out.println((equality ? "EQUAL to original" : "NOT EQUAL to original matrix"));
    }

    private static String rotVecToStrDegrees(Vector3f rot) {
        // Converts each radian component to degrees with two decimals, so toRadians(-45) prints as
        // -45.00.
        return String.format("rotate(%.2f, %.2f, %.2f)", Math.toDegrees(rot.x), Math.toDegrees(rot.y), Math.toDegrees(rot.z));
    }

    private static String scaleVecToStrDegrees(Vector3f scale) {
        // Prints the raw components with four decimals; no degree conversion is applied.
        return String.format("scale(%.4f, %.4f, %.4f)", scale.x, scale.y, scale.z);
    }

}
