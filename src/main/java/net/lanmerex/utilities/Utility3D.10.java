package net.lanmerex.utilities;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.util.debug.SceneGraphAnalyzer;
import org.jagatoo.loaders.textures.PixelBuffer;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.TestFunction;
import org.jagatoo.opengl.enums.TextureMode;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.FloatPixelBuffer;
import org.xith3d.scenegraph.GLSLShader;
import org.xith3d.scenegraph.GLSLShaderProgram;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.IntPixelBuffer;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.NodeComponent;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.ShortPixelBuffer;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TransparencyAttributes;
import org.xith3d.scenegraph.TriangleArray;

public class Utility3D
{
    public static String UV1_SEARCH_STRING = "_UV1_";
    public static String UV2_SEARCH_STRING = "_UV2_";
    public static String UV3_SEARCH_STRING = "_UV3_";
    public static String UV1_TEX_FILE_EXTENSION = ".jpg";
    public static String UV2_TEX_FILE_EXTENSION = ".tga";
    public static String DEFAULT_UV_THREE_FILENAME = "resources/3d/Extrusions/LetterF.jpg";
    private static int stringClassSize = 0;

    /**
     * Returns a list of triangles in the form of a flat list for a
     * parent-relative axis-aligned cube-shaped volume, defined by the passed in
     * min and max corners of the bounding volume box.
     */
    public static ArrayList<Point3f> getCubeTriangles(Point3f minCorner, Point3f maxCorner)
    {
        ArrayList<Point3f> toReturn = new ArrayList<Point3f>();

        Point3f xMinYMinZMin = minCorner;
        Point3f xMaxYMinZMin = new Point3f(maxCorner.x, minCorner.y, minCorner.z);
        Point3f xMaxYMaxZMin = new Point3f(maxCorner.x, maxCorner.y, minCorner.z);
        Point3f xMinYMaxZMin = new Point3f(minCorner.x, maxCorner.y, minCorner.z);

        Point3f xMinYMinZMax = new Point3f(minCorner.x, minCorner.y, maxCorner.z);
        Point3f xMaxYMinZMax = new Point3f(maxCorner.x, minCorner.y, maxCorner.z);
        Point3f xMinYMaxZMax = new Point3f(minCorner.x, maxCorner.y, maxCorner.z);

        // Back side
        toReturn.add(new Point3f(xMinYMinZMin));
        toReturn.add(new Point3f(xMinYMaxZMin));
        toReturn.add(new Point3f(xMaxYMaxZMin));

        toReturn.add(new Point3f(xMinYMinZMin));
        toReturn.add(new Point3f(xMaxYMaxZMin));
        toReturn.add(new Point3f(xMaxYMinZMin));

        // Front side
        toReturn.add(new Point3f(xMinYMinZMax));
        toReturn.add(new Point3f(xMaxYMinZMax));
        toReturn.add(new Point3f(maxCorner));

        toReturn.add(new Point3f(xMinYMinZMax));
        toReturn.add(new Point3f(maxCorner));
        toReturn.add(new Point3f(xMinYMaxZMax));

        // Bottom Side
        toReturn.add(new Point3f(xMinYMinZMin));
        toReturn.add(new Point3f(xMaxYMinZMin));
        toReturn.add(new Point3f(xMaxYMinZMax));

        toReturn.add(new Point3f(xMaxYMinZMax));
        toReturn.add(new Point3f(xMinYMinZMax));
        toReturn.add(new Point3f(xMinYMinZMin));

        // Right side
        toReturn.add(new Point3f(xMaxYMinZMin));
        toReturn.add(new Point3f(xMaxYMaxZMin));
        toReturn.add(new Point3f(xMaxYMinZMax));

        toReturn.add(new Point3f(xMaxYMinZMax));
        toReturn.add(new Point3f(xMaxYMaxZMin));
        toReturn.add(new Point3f(maxCorner));

        // Top Side
        toReturn.add(new Point3f(xMaxYMaxZMin));
        toReturn.add(new Point3f(xMinYMaxZMin));
        toReturn.add(new Point3f(maxCorner));

        toReturn.add(new Point3f(xMinYMaxZMin));
        toReturn.add(new Point3f(xMinYMaxZMax));
        toReturn.add(new Point3f(maxCorner));

        // Left side
        toReturn.add(new Point3f(xMinYMaxZMin));
        toReturn.add(new Point3f(minCorner));
        toReturn.add(new Point3f(xMinYMinZMax));

        toReturn.add(new Point3f(xMinYMinZMax));
        toReturn.add(new Point3f(xMinYMaxZMax));
        toReturn.add(new Point3f(xMinYMaxZMin));

        return toReturn;
    }

    /**
     * Returns a list of tiled triangles in the form of an arraylist of
     * Point3fs, which represents a grid of square or rectangle tiles. If the
     * (margin) is between (0.0f and 0.5f) then each of the tiles will be
     * spaced at (size), while the tiles themselves will be sized
     * (size - 2*margin) to leave a gap. With (boundary) the tile sides are
     * added up to (extrudeHeight) above the plane.
     */
    public static ArrayList<Point3f> getTrisForXYGridTiles(Point3f minCorner, Point3f maxCorner, float size, float margin, float extrudeHeight, boolean flip, boolean boundary)
    {
        float zCoord = minCorner.z;
        ArrayList<Point3f> toReturn = new ArrayList<Point3f>();
        // size must be positive, or these loops never end. Each tile adds 6 points, or 30 with
        // boundary, since each of the four side walls adds two more triangles.
        for (float tileStartYCoord = minCorner.y; tileStartYCoord < maxCorner.y; tileStartYCoord += size)
        {
            for (float tileStartXCoord = minCorner.x; tileStartXCoord < maxCorner.x; tileStartXCoord += size)
            {
                Point3f xMinYMinZ = new Point3f(tileStartXCoord + margin, tileStartYCoord + margin, zCoord);
                // The last tile in a row or column is clipped to maxCorner. For example, with x
                // from 0 to 5 and size 2, tiles start at 0, 2 and 4, and the last spans 4 to 5;
                // with margin 0.1 it becomes 4.1 to 4.9.
                float minXMaxX = Math.min(tileStartXCoord + size, maxCorner.x);
                Point3f xMaxYMinZ = new Point3f(minXMaxX - margin, tileStartYCoord + margin, zCoord);
                float minYMaxY = Math.min(tileStartYCoord + size, maxCorner.y);
                Point3f xMaxYMaxZ = new Point3f(minXMaxX - margin, minYMaxY - margin, zCoord);
                Point3f xMinYMaxZ = new Point3f(tileStartXCoord + margin, minYMaxY - margin, zCoord);
                
                Point3f xMinYMinZMax = new Point3f(xMinYMinZ.x, xMinYMinZ.y, zCoord+extrudeHeight);
                Point3f xMaxYMinZMax = new Point3f(xMaxYMinZ.x, xMaxYMinZ.y, zCoord+extrudeHeight);
                Point3f xMaxYMaxZMax = new Point3f(xMaxYMaxZ.x, xMaxYMaxZ.y, zCoord+extrudeHeight);
                Point3f xMinYMaxZMax = new Point3f(xMinYMaxZ.x, xMinYMaxZ.y, zCoord+extrudeHeight);
                
                // Each corner object is added to several triangles by reference rather than
                // copied, so transforming the returned list in place (as transformPoints does)
                // moves a shared corner once per occurrence.
                toReturn.add(xMaxYMaxZ);
                toReturn.add(xMaxYMinZ);
                toReturn.add(xMinYMinZ);
                
                toReturn.add(xMinYMaxZ);
                toReturn.add(xMaxYMaxZ);
                toReturn.add(xMinYMinZ);
                
                if (boundary)
                {
                    toReturn.add(xMaxYMinZ);
                    toReturn.add(xMaxYMaxZ);
                    toReturn.add(xMaxYMinZMax);
                    
                    toReturn.add(xMaxYMinZMax);
                    toReturn.add(xMaxYMaxZ);
                    toReturn.add(xMaxYMaxZMax);
                    
                    toReturn.add(xMinYMinZ);
                    toReturn.add(xMaxYMinZ);
                    toReturn.add(xMaxYMinZMax);
                    
                    toReturn.add(xMinYMinZ);
                    toReturn.add(xMaxYMinZMax);
                    toReturn.add(xMinYMinZMax);
                    
                    toReturn.add(xMinYMaxZ);
                    toReturn.add(xMinYMinZ);
                    toReturn.add(xMinYMinZMax);
                    
                    toReturn.add(xMinYMaxZ);
                    toReturn.add(xMinYMinZMax);
                    toReturn.add(xMinYMaxZMax);
                    
                    toReturn.add(xMaxYMaxZ);
                    toReturn.add(xMinYMaxZ);
                    toReturn.add(xMinYMaxZMax);
                    
                    toReturn.add(xMaxYMaxZ);
                    toReturn.add(xMinYMaxZMax);
                    toReturn.add(xMaxYMaxZMax);
                }                
                
                if (flip)
                {
                    toReturn = flipPointList(toReturn);                    
                }
            }
        }

        return toReturn;
    }

    /**
     * Extrudes the points along (direction) by (span) into a strip of
     * triangles. With (wrapPoints) the points are taken as a path, closed back
     * to the first point when (includeEnd) is set; otherwise they are taken as
     * consecutive pairs.
     */
    public static ArrayList<Point3f> extrudeShape(ArrayList<Point3f> pointList, Vector3f direction, float span, boolean includeEnd, boolean wrapPoints)
    {
        ArrayList<Point3f> toReturn = new ArrayList<Point3f>();
        if (wrapPoints)
        {
            // When includeEnd is false the loop stops before the last point, leaving the path
            // open. When it is true the last point joins back to the first, so n points give n
            // quads instead of n-1. A single point with includeEnd produces a degenerate quad.
            for (int i=0; i < pointList.size() && (includeEnd || i != pointList.size()-1); i++)
            {
                Point3f firstCurFrontPt = new Point3f(pointList.get(i));
                Point3f firstCurBackPt = null;
                
                Point3f nextCurFrontPt;
                if (i==pointList.size()-1)
                {
                    nextCurFrontPt =  new Point3f(pointList.get(0));
                }
                else
                {
                    nextCurFrontPt = new Point3f(pointList.get(i + 1));
                }
                Point3f nextCurBackPt;
                
                firstCurBackPt = pointAt(firstCurFrontPt, direction, span);
                nextCurBackPt = pointAt(nextCurFrontPt, direction, span);
                // Each segment becomes two triangles: front, back, next back, and front, next
                // back, next front.
                toReturn.add(firstCurFrontPt);
                toReturn.add(firstCurBackPt);
                toReturn.add(nextCurBackPt);

                toReturn.add(firstCurFrontPt);
                toReturn.add(nextCurBackPt);
                toReturn.add(nextCurFrontPt);
            }                   
        }
        else
        {
            // Points are read in pairs, so the list must have an even size; an odd size makes
            // get(i + 1) throw IndexOutOfBoundsException.
            for (int i=0; i < pointList.size(); i+=2)
            {            
                Point3f curFrontPt = new Point3f(pointList.get(i));
                Point3f curBackPt = new Point3f(pointList.get(i + 1));
                Point3f newFrontPt = pointAt(curFrontPt, direction, span);
                Point3f newBackPt = pointAt(curBackPt, direction, span);
                toReturn.add(curFrontPt);
                toReturn.add(newFrontPt);
                toReturn.add(newBackPt);

                toReturn.add(curFrontPt);
                toReturn.add(newBackPt);
                toReturn.add(curBackPt);
            }                     
        }

        return toReturn;
    }

    /**
     * Return the point that is (distance) units into the direction from point.
     */
    public static Point3f pointAt(Point3f point, Vector3f direction, float distance)
    {
        Point3f toReturn = new Point3f();

        // direction is not normalised, so its length scales the offset. Direction (0,0,2) with
        // distance 3 moves the point by 6 in z.
        toReturn.x = point.x + direction.x * distance;
        toReturn.y = point.y + direction.y * distance;
        toReturn.z = point.z + direction.z * distance;

        return toReturn;
    }
    
    
    public static Point3f pointAt(Point3f point, Vector3f direction, float distance, float degreeAngle)
    {
        Point3f pointAtDistance = pointAt(point, direction, distance);
        // The angle is given in degrees and converted to radians. The axis passed is +Z, and the
        // original point is handed to IvQuat with it.
        IvQuat quatVal = new IvQuat(new Vector3f(0,0,1), (float)Math.toRadians(degreeAngle), point);
        return quatVal.rotate(pointAtDistance);
    }

    /**
     * Transform all points in a list by the matrix
     */
    public static void transformPoints(Matrix4f matrix, ArrayList<Point3f> pointList)
    {
        for (Point3f point : pointList)
        {
            // Points are changed in place. A point object that appears several times in the list
            // is transformed each time.
            matrix.transform(point);
        }
    }

    public static Group mergeUVs(Group obj, String fileLocationToLookInForTextures)
    {
        Group toReturn = new Group();
        Vector<Shape3D> uv1Shapes = new Vector<Shape3D>();
        Vector<Shape3D> uv2Shapes = new Vector<Shape3D>();
        Vector<Shape3D> uvCShapes = new Vector<Shape3D>();
        findShapesBySubstring(obj, UV1_SEARCH_STRING, uv1Shapes);

        for (Shape3D uv1Shape : uv1Shapes)
        {
            Shape3D uvShape = new Shape3D();

            boolean leatherOrCombinedIn = false;

            // Find UV1 stuff first
            String[] uv1ShapeList = uv1Shape.getName().split(UV1_SEARCH_STRING);
            String objName = uv1ShapeList[0];
            // The folder is prefixed as is, so it needs its own trailing separator. A name with
            // nothing after the marker makes index 1 throw ArrayIndexOutOfBoundsException.
            String uv1Filename = fileLocationToLookInForTextures + uv1ShapeList[1] + UV1_TEX_FILE_EXTENSION;

            String uv2Filename = null;
            uvShape.setName(objName);

            // The matching UV2 and UV3 shapes are found by the object name plus their marker.
            Shape3D uv2Shape = findShapeBySubstring(obj, objName + UV2_SEARCH_STRING);
            Shape3D uv3Shape = findShapeBySubstring(obj, objName + UV3_SEARCH_STRING);
            float[] uv1TexCoords = null;
            float[] uv2TexCoords = null;
            float[] uv3TexCoords = null;

            Geometry uv1Geometry = uv1Shape.getGeometry();
            Geometry uv2Geometry = null;
            Geometry uv3Geometry = uv3Shape.getGeometry();

            if (uv2Shape != null)
            {
                uv2Geometry = uv2Shape.getGeometry();
                String[] uv2ShapeList = uv2Shape.getName().split(UV2_SEARCH_STRING);
                uv2Filename = fileLocationToLookInForTextures + uv2ShapeList[1] + UV2_TEX_FILE_EXTENSION;
                // A UV2 shape switches on a fourth texture unit holding the UV2 texture, and it
                // also sets transparency attributes.
                leatherOrCombinedIn = true;
            }

            TriangleArray finalGeom = null;
            Appearance finalAppearance = null;
            Point3f[] coordinates = null;

            if (uv1Geometry instanceof TriangleArray)
            {
                finalGeom = (TriangleArray) uv1Geometry;
                coordinates = toArray(finalGeom.getCoordinatesData().getData());
                uv1TexCoords = finalGeom.getTexCoordsData(0).getData();

            }

            if (uv2Geometry != null && uv2Geometry instanceof TriangleArray)
            {
                TriangleArray uvcGeom = (TriangleArray) uv2Geometry;
                uv2TexCoords = uvcGeom.getTexCoordsData(0).getData();
            }

            if (uv3Geometry instanceof TriangleArray)
            {
                TriangleArray uvcGeom = (TriangleArray) uv3Geometry;
                uv3TexCoords = uvcGeom.getTexCoordsData(0).getData();
            }

            // Only UV1 shapes with TriangleArray geometry produce output; any other geometry is
            // skipped.
            if (coordinates != null)
            {
                finalGeom = new TriangleArray(coordinates.length);

                finalGeom.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(coordinates));

                // Coordinate set 0 holds UV1, sets 1 and 2 hold the UV3 coordinates, and set 3
                // holds UV2. Texture units follow the same order.
                finalGeom.setTextureCoordinates(0, 0, 2, uv1TexCoords);
                finalGeom.setTextureCoordinates(1, 0, 2, uv3TexCoords);
                finalGeom.setTextureCoordinates(2, 0, 2, uv3TexCoords);
                if (leatherOrCombinedIn)
                {
                    finalGeom.setTextureCoordinates(3, 0, 2, uv2TexCoords);
                }

                TextureAttributes[] texAttr = new TextureAttributes[4];

                texAttr[0] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE);
                texAttr[1] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE);
                texAttr[2] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE);
                texAttr[3] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE);

                TextureUnit texUnit[] = null;

                if (leatherOrCombinedIn)
                {
                    texUnit = new TextureUnit[4];
                }
                else
                {
                    texUnit = new TextureUnit[2];
                }

                File tex1File = new File(uv1Filename);
                File tex2File = null;
                if (leatherOrCombinedIn)
                {
                    tex2File = new File(uv2Filename);
                }
                File tex3File = new File(DEFAULT_UV_THREE_FILENAME);

                Texture2D tex1 = null;
                Texture2D tex2 = null;
                Texture2D tex3 = null;

                try
                {
                    tex1 = ImagePool.getImagePool().getTexture(tex1File, true);
                }
                catch (IOException e)
                {
                    tex1 = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture("Could not load texture", uv1Filename);
                }
                if (leatherOrCombinedIn)
                {
                    try
                    {
                        tex2 = ImagePool.getImagePool().getTexture(tex2File, true);
                    }
                    catch (IOException e)
                    {
                        tex2 = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture("Could not load texture", uv2Filename);
                    }
                }

                try
                {
                    tex3 = ImagePool.getImagePool().getTexture(tex3File, true);
                }
                catch (IOException e)
                {
                    tex3 = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture("Could not load texture", tex3File.toString());
                }

                if (leatherOrCombinedIn)
                {
                    texUnit[0] = Ice3dAppearance.getNewOrExistingTextureUnit(tex1, texAttr[0]);
                    texUnit[1] = Ice3dAppearance.getNewOrExistingTextureUnit(tex3, texAttr[1]);
                    texUnit[2] = Ice3dAppearance.getNewOrExistingTextureUnit(tex3, texAttr[2]);
                    texUnit[3] = Ice3dAppearance.getNewOrExistingTextureUnit(tex2, texAttr[3]);
                }
                else
                {
                    texUnit[0] = Ice3dAppearance.getNewOrExistingTextureUnit(tex1, texAttr[0]);
                    texUnit[1] = Ice3dAppearance.getNewOrExistingTextureUnit(tex3, texAttr[1]);
                }

                // The source shape's face culling is kept when it has one; otherwise back faces
                // are culled.
                FaceCullMode currentFaceCull = PolygonAttributes.CULL_BACK;
                if (uv1Shape.getAppearance() != null && uv1Shape.getAppearance().getPolygonAttributes() != null)
                {
                    currentFaceCull = uv1Shape.getAppearance().getPolygonAttributes().getFaceCullMode();
                }

                PolygonAttributes shaderAppPoly = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, currentFaceCull, 0.0f);
                TransparencyAttributes shaderChangeTrans = Ice3dAppearance.getNewOrExistingTransparencyAttributes();

                RenderingAttributes shaderChangeRend = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, false, 0.0f, TestFunction.ALWAYS);

                finalAppearance = new Appearance();
                finalAppearance.setPolygonAttributes(shaderAppPoly);

                if (leatherOrCombinedIn)
                {
                    finalAppearance.setTransparencyAttributes(shaderChangeTrans);
                }

                finalAppearance.setRenderingAttributes(shaderChangeRend);

                new Material().setEmissiveColor(1f, 1f, 1f);

                finalAppearance.setTextureUnits(texUnit);
                uvShape.setGeometry(finalGeom);
                uvShape.setAppearance(finalAppearance);

                toReturn.addChild(uvShape);
            }

        }

        return toReturn;
    }

    public static Point3f[] toArray(float[] coordinatesData)
    {
        Point3f[] toReturn = new Point3f[coordinatesData.length / 3];
        int coordi = 0;
        for (int x = 0; x < coordinatesData.length;)
        {
            // Java evaluates the three arguments left to right, so the x++ calls take x, y and z
            // in order. The length must be a multiple of 3; with, say, 4 floats the second pass
            // reads past the end and throws ArrayIndexOutOfBoundsException.
            toReturn[coordi] = new Point3f(coordinatesData[x++], coordinatesData[x++], coordinatesData[x++]);
            coordi++;
        }
        
        return toReturn;
    }

    public static Point3f[] mergeArrays(Point3f[]... pointsLists)
    {
        ArrayList<Point3f> arrayListVersion = new ArrayList<Point3f>();
        for (Point3f[] pointsList : pointsLists)
        {
            for (int i = 0; i<pointsList.length; i++)
            {
                arrayListVersion.add(pointsList[i]);
            }
        }
        
        return toPoint3fArray(arrayListVersion);
    }
    
    private static int computeSceneGraphGLWeightiness(Node node, HashMap<Geometry, Integer> geoms, HashMap<Texture, Integer> textures, HashMap<Shape3D, Integer> shapes)
    {
        int vertexCount = 0;
        if (node instanceof Shape3D)
        {
            Shape3D testShape = (Shape3D) node;
            Geometry geom = testShape.getGeometry();
            // A Geometry is counted only the first time it is met. A shape that shares an
            // already-counted geometry adds 0 vertices and is not entered in the shapes map.
            if (geom != null && geoms.get(geom)==null)
            {
                vertexCount = geom.getVertexCount();
                geoms.put(geom, vertexCount);
                Appearance app = ((Shape3D)node).getAppearance();
                // Texture and shape statistics are gathered only when the caller passes non-null
                // maps. Vertex counting does not depend on them.
                if (app != null && textures != null)
                {
                    TextureUnit[] texUnits = app.getTextureUnits();
                    if (texUnits != null)
                    {
                        for (TextureUnit text : texUnits)
                        {
                            Texture theTex = text.getTexture();                            
                            if (textures.get(theTex)==null && theTex != null)
                            {
                                int numImages = theTex.getImagesCount();
                                int textureTotal = 0;
                                for (int i=0; i<numImages; i++)
                                {                                    
                                    PixelBuffer buf = theTex.getImage(i).getDataBuffer();
                                    int buffsize = 0;
                                    if (buf != null)
                                    {
                                        // capacity() is in elements, so it is scaled to bytes. For
                                        // example, an IntPixelBuffer of 256 elements counts 1024
                                        // bytes, and byte buffers count one byte per element.
                                        buffsize = buf.capacity();
                                        // byte size per element depends on the buffer type
                                        if ((Object) buf instanceof IntPixelBuffer || (Object) buf instanceof FloatPixelBuffer)
                                        {
                                            buffsize *= 4;
                                        }
                                        else if ((Object) buf instanceof ShortPixelBuffer)
                                        {
                                            buffsize *= 2;
                                        }
                                        
                                        textureTotal += buffsize;
                                    }                                                                        
                                }
                                textures.put(theTex, textureTotal);
                            }
                        }
                    }                    
                }
                
                if (shapes != null)
                {
                    shapes.put(testShape, vertexCount);                                        
                }
            }
        }
        else
        {
            // Nodes that are neither shapes nor groups with children contribute 0.
            if (node instanceof GroupNode && ((GroupNode) node).numChildren() > 0)
            {
                for (int i=0; i<((GroupNode)node).numChildren(); i++)
                {
                    vertexCount += computeSceneGraphGLWeightiness(((GroupNode)node).getChild(i), geoms, textures, shapes);
                }
            }
        }
        
        return vertexCount;
    }
    
    public static int countUniqueVertices(Node node)
    {
        return countSceneGraphGLWeightiness(node, false, false, false);
    }

    public static int countSceneGraphGLWeightiness(Node node, boolean printResults, boolean printFullTextureBreakdown, boolean printWorldSpacePickBounds)
    {
        // The geometry map is always needed because it removes duplicates from the vertex count.
        // The other maps exist only when results are printed.
        HashMap<Geometry, Integer> totalGeometries = new HashMap<Geometry, Integer>();
        HashMap<Shape3D, Integer> totalShapes = null;
        HashMap<Texture, Integer> totalTextures = null;
        if (printResults)
        {
            totalShapes = new HashMap<Shape3D, Integer>();
            totalTextures = new HashMap<Texture, Integer>();
        }
        int result = computeSceneGraphGLWeightiness(node, totalGeometries, totalTextures, totalShapes);
        if (printResults)
        {
            SceneGraphAnalyzer.displayResults(result, totalShapes, totalTextures, node, printFullTextureBreakdown, printWorldSpacePickBounds);
        }
        return result;
    }

    
    /**
     * Estimates the instance field bytes of a class by summing primitive widths and one reference
     * size per object field. Static fields, object headers and padding are not counted. For
     * example, a class declaring an int and a double, extending Object, gives 12.
     */
    public static int sizeof(Class<?> cls)
    {
        // References count 8 bytes when sun.arch.data.model reports a 64-bit VM, otherwise 4.
        int refSize = System.getProperty("sun.arch.data.model").contains("64") ? 8 : 4;
        int result = 0;
        Field[] field = cls.getDeclaredFields();
        for (Field f : field)
        {
            if ((f.getModifiers() & Modifier.STATIC) != 0)
                continue;
            Class fieldType = f.getType();
            if (fieldType.equals(Integer.TYPE))
                result += 4;
            else if (fieldType.equals(Long.TYPE))
                result += 8;
            else if (fieldType.equals(Float.TYPE))
                result += 4;
            else if (fieldType.equals(Double.TYPE))
                result += 8;
            else if (fieldType.equals(Boolean.TYPE))
                result++;
            else if (fieldType.equals(Byte.TYPE))
                result++;
            else if (fieldType.equals(Short.TYPE))
                result += 2;
            else if (fieldType.equals(Character.TYPE))
                result += 2;
            else
                result += refSize;
        }
        if (cls.equals(org.openmali.vecmath2.Matrix4f.class))
        {
            // Matrix4f is a special case
            result += 16*4; // Always 16 floats
        }
        // Inherited fields are added by recursing up to Object, whose superclass is null.
        Class superClass = cls.getSuperclass();
        if (superClass != null)
        {
            result += sizeof(superClass);
        }
        return result;
    }

    private static int sizeof(String str, HashMap<Object, Integer> handlesSeen)
    {
        int result = 0;
        if (str != null && handlesSeen.get(str)==null)
        {
            // Zero marks the String instance size as not yet computed. It is computed once, then
            // reused.
            if (stringClassSize == 0)
            {
                stringClassSize = sizeof(String.class);
            }
            
            // Two bytes per char on top of the String instance estimate; "abc" gives
            // stringClassSize + 6.
            result = stringClassSize + (str.length() * 16)/8;
            // handlesSeen is a HashMap, so strings that are equal but distinct objects are counted
            // only once.
            handlesSeen.put(str, result);
        }
        return result;
    }
    
    public static void collectStatsOnClass(Object o, HashMap<Class<?>,Integer> sizes, HashMap<Class<?>,Integer> counts, HashMap<Object, Integer> handlesSeen)
    {
        if (o != null && handlesSeen.get(o)==null)
        {
            Class currClass = o.getClass();
            Integer currSize = sizes.get(currClass);
            if (currSize==null)
            {
                currSize = Utility3D.sizeof(currClass);
                sizes.put(currClass, currSize);
            }
            int currCount = 0;
            if (counts.get(currClass)!=null)
            {
                currCount = counts.get(currClass);
            }
            counts.put(currClass, currCount+1);
            // Deduplication goes by equals/hashCode, not identity, so objects that compare equal
            // are counted once. Objects already in handlesSeen leave both sizes and counts
            // unchanged.
            handlesSeen.put(o, currSize);
        }
    }
    
    public static int traverseCollectSceneGraphStats(NodeComponent node, HashMap<Class<?>,Integer> size, HashMap<Class<?>,Integer> counts, HashMap<Object, Integer> references)
    {
        int result = 0;
        if (node != null)
        {
            result += sizeof(node.getName(), references);
            collectStatsOnClass(node, size, counts, references);
        }
        return result;
    }
    
    public static int traverseCollectSceneGraphStats(TextureUnit unit, HashMap<Class<?>,Integer> size, HashMap<Class<?>,Integer> counts, HashMap<Object, Integer> references)
    {
        int result = 0;
        if (unit != null)
        {
            result += sizeof(unit.getName(), references);
            collectStatsOnClass(unit, size, counts, references);
            traverseCollectSceneGraphStats(unit.getTexture(), size, counts, references);
            traverseCollectSceneGraphStats(unit.getTexCoordGeneration(), size, counts, references);
            traverseCollectSceneGraphStats(unit.getTextureAttributes(), size, counts, references);       
        }
        return result;
    }

    public static int traverseCollectSceneGraphStats(GLSLShaderProgram shader, HashMap<Class<?>,Integer> size, HashMap<Class<?>,Integer> counts, HashMap<Object, Integer> references)
    {
        int result = 0;
        if (shader != null)
        {
            result += sizeof(shader.getName(), references);
            collectStatsOnClass(shader, size, counts, references);
            // Only the first fragment shader and the first vertex shader, along with their code
            // strings, are examined.
            collectStatsOnClass(shader.getFragmentShader(0), size, counts, references);
            result += sizeof(((GLSLShader) (Object) shader.getFragmentShader(0)).getShaderCode(), references);
            collectStatsOnClass(shader.getVertexShader(0), size, counts, references);
            result += sizeof(((GLSLShader) (Object) shader.getVertexShader(0)).getShaderCode(), references);                
        }
        return result;
    }
}
