/*
 * Turns a Shape3D's triangle geometry into a list of IFC polygons in world coordinates.
 * getPolygonListFromShape transforms each vertex with the given transform and drops faces with NaN
 * coordinates or coinciding points, and for plain triangle arrays also faces that fail the angle
 * check. For indexed geometry it then splits the triangles into runs of consecutive triangles with
 * matching normals. Each run goes to getMergedPolygons, which joins triangles that share edges
 * into larger polygons. The helper checks assume three-vertex faces.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport;

import java.util.ArrayList;
import java.util.List;

import net.lanmerex.utilities.MathUtilities;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TriangleArray;

public class IFCModelUtilities
{

    /**
     * computes polygons from a shape3d and its associated transform.
     */
    public static List<IFCPolygon> getPolygonListFromShape(Shape3D shape,
                                                           Transform3D tr,
                                                           float limitangle)
    {
        // Plain TriangleArray input yields only triangles. IndexedTriangleArray input yields
        // merged polygons, or null if no triangle survives. Any other geometry type yields an
        // empty list.
        Geometry gemetry = shape.getGeometry();
        List<IFCPolygon> polygonlist = new ArrayList<IFCPolygon>();

        int index = 0;
        Point3f p = new Point3f();

        // Faces are expected to have three vertices: shellstemp and the validators use indices 0
        // to 2 only.
        final int FACE_LENGTH = gemetry.getFaceSize();

        Integer[] faceIndex = new Integer[FACE_LENGTH];
        Point3f[] faceCoord = new Point3f[FACE_LENGTH];

        if (gemetry instanceof TriangleArray)
        {
            List<IFCTriangle> trianglestemp = new ArrayList<IFCTriangle>();
            Point3f[] shellstemp = new Point3f[3];
            for (int j = 0; j < gemetry.getVertexCount(); j++)
            {
                gemetry.getVertex(j, p);

                Point3f np = new Point3f(p.x(), p.y(), p.z()).clone();
                tr.getMatrix4f().transform(np);

                // check for valid numbers
                if (Float.isNaN(np.getX()) || Float.isNaN(np.getY()) || Float.isNaN(np.getZ()))
                {
                    // A NaN ends the whole vertex loop in this branch, so later vertices are
                    // skipped and only triangles completed before it are returned.
                    break;
                }

                faceIndex[index] = j;
                faceCoord[index] = new Point3f(np);
                shellstemp[index++] = np;

                // Vertices are consumed in consecutive groups of FACE_LENGTH; with three, vertices
                // 0 to 2 form the first face and 3 to 5 the second.
                if ((index) == FACE_LENGTH)
                {
                    // shellstemp is refilled for each face, but built triangles keep their points
                    // intact because every vertex gets a fresh Point3f.
                    if (validateFace(faceIndex, faceCoord) && validateDupFace(faceIndex))
                    {
                        IFCTriangle temptrig =
                            new IFCTriangle(shellstemp[0], shellstemp[1], shellstemp[2]);
                        trianglestemp.add(temptrig);
                    }
                    index = 0;
                }

            }
            polygonlist.addAll(trianglestemp);
            return polygonlist;
        }
        else if (gemetry instanceof IndexedTriangleArray)
        {
            // The index array lists vertex numbers face by face, and its length is assumed to be a
            // multiple of FACE_LENGTH.
            int[] indexs = ((IndexedTriangleArray) gemetry).getIndex();

            int totalIndexs = indexs.length;

            List<IFCTriangle> trianglestemp = new ArrayList<IFCTriangle>();

            for (int m = 0; m < totalIndexs; m = m + FACE_LENGTH)
            {
                List<Integer> indexsList = new ArrayList<Integer>();
                for (int k = 0; k < FACE_LENGTH; k++)
                {
                    indexsList.add(indexs[m + k]);
                }

                Point3f[] shellstemp = new Point3f[3];
                Integer[] faceindex = new Integer[FACE_LENGTH];

                // each face starts filling its own points from the beginning
                index = 0;

                for (Integer indexs2 : indexsList)
                {
                    gemetry.getVertex(indexs2, p);

                    Point3f np = new Point3f(p.x(), p.y(), p.z()).clone();
                    tr.getMatrix4f().transform(np);

                    // check for valid numbers
                    if (Float.isNaN(np.getX()) || Float.isNaN(np.getY()) || Float.isNaN(np.getZ()))
                    {
                        // Here a NaN only abandons the current face; the next face starts again
                        // from index 0.
                        break;
                    }

                    shellstemp[index++] = np;
                    if ((index % FACE_LENGTH == 0) && (shellstemp.length >= 3))
                    {
                        index = 0;

                        // Indexed faces are rejected when two corners agree within 0.001 on every
                        // axis or when IFCTriangle reports an invalid normal. The angle check of
                        // validateFace is not applied in this branch.
                        if (validateDupPoint3f(shellstemp))
                        {
                            IFCTriangle temptrig =
                                new IFCTriangle(shellstemp[0], shellstemp[1], shellstemp[2]);
                            if (temptrig.isValidateNormal())
                            {
                                trianglestemp.add(temptrig);
                            }
                        }
                    }

                    p = new Point3f();
                }
            }

            if (trianglestemp.size() < 1)
            {
                return null;
            }

            // Splits triangles into runs of consecutive triangles whose normal stays within
            // limitangle of the first triangle of the run, not of the previous one. Example:
            // normals A, A, B, A give runs [A, A], [B] and [A]; the last A is not rejoined with
            // the first run.
            List<List<IFCTriangle>> triangles = new ArrayList<List<IFCTriangle>>();
            List<IFCTriangle> restemp1 = new ArrayList<IFCTriangle>();
            IFCTriangle currentT = (trianglestemp.get(0)).clone();
            restemp1.add(currentT);

            for (int i = 1; i < trianglestemp.size(); i++)
            {
                IFCTriangle temp = (trianglestemp.get(i)).clone();
                if (currentT.isSameNormal(temp, limitangle))
                {
                    restemp1.add(temp);
                }
                else
                {
                    triangles.add(restemp1);
                    restemp1 = new ArrayList<IFCTriangle>();
                    currentT = temp.clone();
                    restemp1.add(temp);
                }
            }
            triangles.add(restemp1);

            for (List<IFCTriangle> list : triangles)
            {
                // Each run is non-empty, which getMergedPolygons needs because it starts from the
                // first element.
                polygonlist.addAll(getMergedPolygons(list));
            }
        }

        return polygonlist;
    }


    /**
     * Returns false if any two of the three points agree within 0.001 on every axis; arrays
     * shorter than three always pass.
     */
    private static boolean validateDupPoint3f(Point3f[] shellf)
    {
        boolean flag = true;

        if (shellf.length >= 3)
        {

            if (MathUtilities.isSameFloat(shellf[0].x(), shellf[1].x(), 0.001f)
                && MathUtilities.isSameFloat(shellf[0].y(), shellf[1].y(), 0.001f)
                && MathUtilities.isSameFloat(shellf[0].z(), shellf[1].z(), 0.001f))
            {
                flag = false;
            }

            if (MathUtilities.isSameFloat(shellf[0].x(), shellf[2].x(), 0.001f)
                && MathUtilities.isSameFloat(shellf[0].y(), shellf[2].y(), 0.001f)
                && MathUtilities.isSameFloat(shellf[0].z(), shellf[2].z(), 0.001f))
            {
                flag = false;
            }

            if (MathUtilities.isSameFloat(shellf[1].x(), shellf[2].x(), 0.001f)
                && MathUtilities.isSameFloat(shellf[1].y(), shellf[2].y(), 0.001f)
                && MathUtilities.isSameFloat(shellf[1].z(), shellf[2].z(), 0.001f))
            {
                flag = false;
            }
        }
        return flag;
    }


    /**
     * Compares the three index entries pairwise with == and returns false on any match; arrays
     * shorter than three pass.
     */
    private static boolean validateDupFace(Integer[] shell)
    {
        boolean flag = true;

        if (shell.length >= 3)
        {

            if (shell[0] == shell[1])
                flag = false;
            if (shell[0] == shell[2])
                flag = false;
            if (shell[1] == shell[2])
                flag = false;

        }
        return flag;
    }


    /**
     * check that every faces has meaningful triangle - 0.01 is chosen weak.
     * This Check is not for aggressive merging triangle to single face.
     * A face whose angles are all too small is rejected.
     */
    private static boolean validateFace(Integer[] shellf, Point3f[] faceCoord)
    {
        // 0.05 radians is about 2.9 degrees.
        final double VALIDATE_TIANGLE = 0.05d;

        double[] coordArray0 =
            {faceCoord[0].getX(), faceCoord[0].getY(), faceCoord[0].getZ()};
        double[] coordArray1 =
            {faceCoord[1].getX(), faceCoord[1].getY(), faceCoord[1].getZ()};
        double[] coordArray2 =
            {faceCoord[2].getX(), faceCoord[2].getY(), faceCoord[2].getZ()};

        // Corners closer than 0.01 by MathUtilities.isSamePoint fail before any angle is computed.
        boolean result = !MathUtilities.isSamePoint(coordArray0, coordArray1, 0.01f);

        if (result)
            result = !MathUtilities.isSamePoint(coordArray1, coordArray2, 0.01f);
        if (result)
            result = !MathUtilities.isSamePoint(coordArray2, coordArray0, 0.01f);

        if (result)
        {
            double angle_beta = getAngle(faceCoord[0], faceCoord[1], faceCoord[2]);
            double angle2 = getAngle(faceCoord[1], faceCoord[2], faceCoord[0]);
            double angle3 = getAngle(faceCoord[2], faceCoord[0], faceCoord[1]);

            // If the angle at corner 0 is too small but another corner's angle exceeds the
            // threshold, that angle is used instead and shellf is rotated one step in place, which
            // the caller's faceIndex sees. Example: angles 0.01, 1.5, 1.6 take the first branch,
            // so [a, b, c] becomes [c, a, b] and the face is accepted.
            if (angle_beta < VALIDATE_TIANGLE)
            {
                if (angle2 > VALIDATE_TIANGLE)
                {
                    angle_beta = angle2;
                    rotateFaceCounterclockwise(shellf);
                }
                else if (angle3 > VALIDATE_TIANGLE)
                {
                    angle_beta = angle3;
                    rotateFaceClockwise(shellf);
                }
            }

            return (angle_beta >= VALIDATE_TIANGLE);
        }

        return result;
    }


    /**
     * Returns the angle at p0 between the edges to p1 and p2, in radians from 0 to pi. atan2 of
     * the cross-product length and the dot product stays well defined even when the cosine is near
     * plus or minus one.
     */
    private static double getAngle(Point3f p0, Point3f p1, Point3f p2)
    {
        // return Arc angle between vector v01 and v02.

        Vector3f aV =
            new Vector3f(p0.getX() - p1.getX(), p0.getY() - p1.getY(), p0.getZ()
                - p1.getZ());
        Vector3f bV =
            new Vector3f(p0.getX() - p2.getX(), p0.getY() - p2.getY(), p0.getZ()
                - p2.getZ());

        Vector3f temp = new Vector3f();
        temp.cross(aV, bV);

        double magnitude = temp.length();

        return Math.atan2(magnitude, aV.dot(bV));
    }


    /**
     * Moves each entry one place right: [a, b, c] becomes [c, a, b].
     */
    private static void rotateFaceCounterclockwise(Integer[] shell)
    {
        int tempformat = shell[0];
        shell[0] = shell[2];
        shell[2] = shell[1];
        shell[1] = tempformat;
    }


    /**
     * Moves each entry one place left: [a, b, c] becomes [b, c, a].
     */
    private static void rotateFaceClockwise(Integer[] shell)
    {
        int tempformat = shell[0];
        shell[0] = shell[1];
        shell[1] = shell[2];
        shell[2] = tempformat;
    }


    /**
     * merge ONLY when there has clear solution Polygon polygons/(triangles
     * usually) that ONLY have one shared bounding edge.
     * <p>
     * No aggressive algorithm here. If something cannot be decided then not
     * processed further as no strong argument for that decision
     * <p>
     * Merge triangular into polygon as many as possible.
     */
    private static List<IFCPolygon> getMergedPolygons(List<? extends IFCPolygon> triangles)
    {
        // Expects a non-empty list whose elements after the first are IFCTriangle, since they are
        // cast. A forward pass and, when useful, a backward pass each grow a current polygon from
        // consecutive triangles, and the pass giving fewer polygons is returned.
        List<IFCPolygon> polymerger = new ArrayList<IFCPolygon>();
        List<IFCPolygon> polymerger2 = new ArrayList<IFCPolygon>();

        boolean needreversepass = false;
        int index = 0;

        boolean finish = false;

        IFCPolygon tempPolygon = triangles.get(0).clone();

        // first pass to build polymerger
        for (int i = 1; i < triangles.size(); i++)
        {
            IFCTriangle triTemp = (IFCTriangle) triangles.get(i).clone();

            List<IFCEdge> sameList = tempPolygon.getSameEdge(triTemp);

            // One shared edge merges directly, and two shared edges merge only if their lengths
            // match within 0.001. Otherwise the triangles since the current polygon began are
            // added one by one unmerged, and the last of them becomes the current polygon.
            if (sameList.size() > 0)
            {
                if (sameList.size() == 1)
                {

                    tempPolygon.mergePolygon(triTemp, sameList.get(0).clone());
                }
                else
                {
                    if (MathUtilities.isSameFloat((sameList.get(0)).getLength(),
                        (sameList.get(1)).getLength(), 0.001f))
                    {
                        tempPolygon.mergePolygon(triTemp, sameList);

                    }
                    else
                    {
                        needreversepass = true;

                        for (int j = index; j <= i; j++)
                        {
                            tempPolygon = triangles.get(j).clone();
                            polymerger.add(tempPolygon);
                        }

                        finish = false;
                    }
                }
            }
            else
            {
                // A triangle with no shared edge closes the current polygon and starts a new one
                // from itself.
                polymerger.add(tempPolygon);
                tempPolygon = triTemp.clone();
                index = i;
            }
        }

        // The current polygon is already in the list if the last step took the unmerged branch, so
        // it is only added otherwise.
        finish = polymerger.contains(tempPolygon);

        if (!finish)
            polymerger.add(tempPolygon);

        // The backward pass runs only when the forward result has more than one polygon and no
        // pair of shared edges with unequal lengths was met.
        if (!(polymerger.size() == 1) && !needreversepass)
        {
            // second pass to build polymerger2
            index = triangles.size() - 1;
            tempPolygon = (triangles.get(triangles.size() - 1)).clone();

            for (int i = triangles.size() - 2; i >= 0; i--)
            {
                IFCTriangle triTemp = (IFCTriangle) (triangles.get(i)).clone();

                List<IFCEdge> sameList = tempPolygon.getSameEdge(triTemp);

                if (sameList.size() > 0)
                {
                    if (sameList.size() == 1)
                    {
                        tempPolygon.mergePolygon(triTemp, sameList.get(0).clone());
                    }
                    else
                    {
                        if (MathUtilities.isSameFloat((sameList.get(0)).getLength(),
                            (sameList.get(1)).getLength(), 0.001f))
                        {
                            tempPolygon.mergePolygon(triTemp, sameList);

                        }
                        else
                        {
                            needreversepass = true;

                            for (int j = index; j >= i; j--)
                            {
                                tempPolygon = triangles.get(j).clone();
                                polymerger2.add(tempPolygon);
                            }
                            finish = false;
                        }
                    }
                }
                else
                {
                    polymerger2.add(tempPolygon);
                    tempPolygon = triTemp.clone();
                    index = i;
                }
            }

            finish = polymerger2.contains(tempPolygon);

            // finish with second pass
            if (!finish)
                polymerger2.add(tempPolygon);

            // Example: three forward polygons against two backward ones returns the backward list,
            // while equal counts keep the forward list.
            if ((polymerger.size() > 0) && (polymerger.size() <= polymerger2.size()))
            {
                return polymerger;
            }
            else
            {
                return polymerger2;
            }
        }
        else
            return polymerger;
    }
}
