package net.lanmerex.icelib.main.commandmodules.ifcexport;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.ice3dviewer.BoundingGrid;
import net.lanmerex.icebox.ice3dviewer.GridPlane;
import net.lanmerex.icebox.ice3dviewer.GripShape3D;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorLayer;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.jagatoo.opengl.enums.GeometryArrayType;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Leaf;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.SceneGraphObject;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransparencyAttributes;

/**
 * This Class is responsible for all the necessary data that is written to the
 * IFC File and the creation of the file itself.
 */
public class IFCWriter {
  /**
   * Smallest corner angle, in radians, that a face needs in order to be exported.
   */
  private static final double MIN_ANGLE = .05;
  private final BufferedWriter out;
  private int nextID;
  private boolean closed;
  private static final char[] BASE_64 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz_$".toCharArray();
  /**
   * Always at least one decimal and at most six. Worked example: 1 is written as "1.0" and
   * 0.1234567 as "0.123457".
   */
  private static final DecimalFormat POINT_FORMAT = new DecimalFormat("0.0#####", DecimalFormatSymbols.getInstance(Locale.ROOT));
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
  private final TreeSet<Point> pointCloud;
  private final Map<Geometry, Integer[]> geometryCache;
  private final Map<Texture, Colorf> colorCache;
  private final Transform3D viewTransform;
  private static final Colorf DEFAULT_COLOR = new Colorf(0.5f, 0.5f, 0.5f);
  private final String author;
  private final String company;
  private static final String EMPTY_FIELD = "''";
  private static final String NULL_FIELD = "$";
  private final File file;
  /**
   * Maximum number of faces, not vertices, per IfcConnectedFaceSet.
   */
  private static final int VERTEX_LIMIT = 250;

  /**
   * The writer starts out closed. open() must be called before writeGeometry(), otherwise the
   * first writeEntity throws. The expected order is open, writeGeometry, close.
   */
  public IFCWriter(File file, String author, String company) throws IOException {
    this.out = new BufferedWriter(new FileWriter(file));
    this.nextID = 0;
    this.closed = true;
    this.pointCloud = new TreeSet<Point>();
    this.geometryCache = new HashMap<Geometry, Integer[]>();
    this.colorCache = new HashMap<Texture, Colorf>();
    this.file = file;
    this.author = author;
    this.company = company;
    // Holds the inverse of the view matrix, so that world transforms taken from the scene graph
    // can be undone back out of view space.
    this.viewTransform = new Transform3D(MathLibraryConversions.toXithMatrix4f(Xith3DViewTransform.getViewMatrix()));
    this.viewTransform.invert();
  }

  /**
   * This method takes the scene graph's geometry as a parameter and
   * begins the process for the creation of the IFC file from the objects
   * inside of that scene graph.
   * 
   * @param geometry
   * @throws IOException
   */
  public void writeGeometry(Node geometry) throws IOException {
    IceProgressManager.startProgressStatus("Exporting IFC - Writing geometry", 3, IceProgressManager.ICEProgressStatusOwnerID.IFC_WRITER);

    writeLine(out, "DATA;");

    int ownerID = writeOwnerHistory(out);
    int geoContextID = writeGeometricContext(out);
    int unitAssignID = writeUnitAssignments(out);
    // Because writePoint deduplicates, every later point at 0,0,0 in the file reuses this entity's
    // id. This includes the site location and each model's local origin.
    int worldPoint = writePoint(out, 0, 0, 0);
    int xDirID = writeEntity(out, getEntity("IfcDirection", groupValues("1.0", "0.0", "0.0")));
    int zDirID = writeEntity(out, getEntity("IfcDirection", groupValues("0.0", "0.0", "1.0")));
    int axis2PlacementID = writeEntity(out, getEntity("IfcAxis2Placement3D", reference(worldPoint), reference(zDirID), reference(xDirID)));
    // This context, with the one from writeGeometricContext, makes two representation contexts in
    // the file. The project references the other one, while every shape representation goes
    // through the subcontext below, which references this one.
    int geoRepID = writeEntity(out, getEntity("IfcGeometricRepresentationContext", NULL_FIELD,
        literalValue("PLAN"), "3", "1.E-006",
        reference(axis2PlacementID), NULL_FIELD));
    int geoRepSubID = writeEntity(out, getEntity("IfcGeometricRepresentationSubContext", literalValue("Body"),
        literalValue("MODEL"), "*", "*", "*",
        "*", reference(geoRepID), NULL_FIELD, ".MODEL_VIEW.", NULL_FIELD));

    int projectID = writeEntity(out, getEntity("IfcProject", literalValue(getUUID()), reference(ownerID),
        EMPTY_FIELD, EMPTY_FIELD, EMPTY_FIELD, literalValue("Ice Export"),
        NULL_FIELD, groupValues(reference(geoContextID)), reference(unitAssignID)));

    int buildingID = writeBuilding(out, projectID, ownerID);

    IceProgressManager.updateProgressStatus(1, IceProgressManager.ICEProgressStatusOwnerID.IFC_WRITER);

    List<Model> instantiatedShapes = new LinkedList<Model>();

    instantiatedShapes = traverseGeometry(out, geometry, instantiatedShapes);

    IceProgressManager.updateProgressStatus(2, IceProgressManager.ICEProgressStatusOwnerID.IFC_WRITER);

    writeModel(out, instantiatedShapes, buildingID, geoRepSubID, ownerID);

    IceProgressManager.updateProgressStatus(3, IceProgressManager.ICEProgressStatusOwnerID.IFC_WRITER);

    writeLine(out, "ENDSEC;");

    IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.IFC_WRITER);
  }

  /**
   * Writes out material information based on the color and
   * returns the id to be referenced later.
   * 
   * @param color
   * @return
   * @throws IOException
   */
  private int writeMaterial(Colorf color) throws IOException {
    int colorRGB = writeEntity(out, getEntity("IfcColourRgb", NULL_FIELD,
        roundValue(color.r()), roundValue(color.g()), roundValue(color.b())));

    int shading = writeEntity(out, getEntity("IfcSurfaceStyleShading", reference(colorRGB)));

    int shell = writeEntity(out, getEntity("IfcSurfaceStyle", NULL_FIELD, ".BOTH.", groupValues(reference(shading))));

    return writeEntity(out, getEntity("IfcPresentationStyleAssignment", groupValues(reference(shell))));
  }

  /**
   * Writes out the instantiated model of the scene.
   * 
   * @param writer
   * @param instantiatedShapes
   * @param buildingID
   * @param geoRepID
   * @param ownerID
   * @throws IOException
   */
  private void writeModel(BufferedWriter writer, List<Model> instantiatedShapes, int buildingID, int geoRepID, int ownerID) throws IOException {
    int black = writeEntity(writer, getEntity("IfcColourRgb", literalValue("black"), "0.0", "0.0", "0.0"));
    int curveID = writeEntity(writer, getEntity("IfcCurveStyle", NULL_FIELD, NULL_FIELD, NULL_FIELD, reference(black)));

    // Each distinct color is written as a material only once per export. Models without their own
    // color share the DEFAULT_COLOR instance.
    Map<Colorf, Integer> materialCache = new HashMap<Colorf, Integer>();
    int[] elementIds = new int[instantiatedShapes.size()];
    int index = 0;
    for (Model model : instantiatedShapes) {
      Integer materialID = materialCache.get(model.getColor());

      if (materialID == null) {
        materialID = writeMaterial(model.getColor());
        materialCache.put(model.getColor(), materialID);
      }
      // Combines the inverted view matrix with the shape's world transform. The columns of the
      // upper 3x3 are the local axes, and their lengths are the per-axis scale factors. Worked
      // example: a column (0, 2, 0) gives a scale of 2 on that axis.
      Transform3D localToWorld = new Transform3D(viewTransform);
      localToWorld.mul(model.getTransform());
      Matrix4f writeMatrix = new Matrix4f(localToWorld.getMatrix4f());
      Vector3f xVec = new Vector3f(writeMatrix.m00(), writeMatrix.m10(), writeMatrix.m20());
      Vector3f yVec = new Vector3f(writeMatrix.m01(), writeMatrix.m11(), writeMatrix.m21());
      Vector3f zVec = new Vector3f(writeMatrix.m02(), writeMatrix.m12(), writeMatrix.m22());
      Vector3f scale = new Vector3f(xVec.length(), yVec.length(), zVec.length());

      // The placement translation is derived from localToWorld through these multiplications and
      // inversions. Matrix products do not commute, so their order must stay as written.
      Transform3D writeTransform = new Transform3D();
      Vector3f translation = localToWorld.getTranslation();
      writeTransform.setTranslation(translation);
      writeTransform.invert();
      localToWorld.mul(writeTransform);
      localToWorld.invert();
      localToWorld.transform(translation);

      int localOrigin = writePoint(writer, 0, 0, 0);
      int location = writePoint(writer, translation.getX(), translation.getY(), translation.getZ());

      int axisPlacement = writeEntity(writer, getEntity("IfcAxis2Placement3D",
          reference(location), NULL_FIELD, NULL_FIELD));

      // The directions are the raw, unnormalized columns, so they still contain the scale. The
      // scale itself is passed separately in the operator.
      int xDirectionID = writeEntity(writer, getEntity("IfcDirection",
          groupValues(roundValue(writeMatrix.m00()), roundValue(writeMatrix.m10()), roundValue(writeMatrix.m20()))));
      int yDirectionID = writeEntity(writer, getEntity("IfcDirection",
          groupValues(roundValue(writeMatrix.m01()), roundValue(writeMatrix.m11()), roundValue(writeMatrix.m21()))));
      int zDirectionID = writeEntity(writer, getEntity("IfcDirection",
          groupValues(roundValue(writeMatrix.m02()), roundValue(writeMatrix.m12()), roundValue(writeMatrix.m22()))));
      // Arguments follow the IFC attribute order Axis1, Axis2, LocalOrigin, Scale, Axis3, Scale2,
      // Scale3. That order is why the z direction sits between the x scale and the y and z scales.
      int transformOperator = writeEntity(writer, getEntity("IfcCartesianTransformationOperator3DnonUniform",
          reference(xDirectionID), reference(yDirectionID), reference(localOrigin), roundValue(scale.getX()),
          reference(zDirectionID), roundValue(scale.getY()), roundValue(scale.getZ())));

      int shellModel = writeEntity(writer, getEntity("IfcFaceBasedSurfaceModel", groupReferences(model.getShell())));
      int compositeRepresentation = writeEntity(writer, getEntity("IfcShapeRepresentation", reference(geoRepID),
          literalValue("Body"), literalValue("SurfaceModel"), groupValues(reference(shellModel))));
      int representationMap = writeEntity(writer, getEntity("IfcRepresentationMap", reference(axisPlacement), reference(compositeRepresentation)));
      int mappedItem = writeEntity(writer, getEntity("IfcMappedItem", reference(representationMap), reference(transformOperator)));
      int mappedRep = writeEntity(writer, getEntity("IfcShapeRepresentation", reference(geoRepID), literalValue("Body"),
          literalValue("MappedRepresentation"), groupValues(reference(mappedItem))));

      writeEntity(writer, getEntity("IfcStyledItem", reference(mappedItem),
          groupValues(reference(materialID)), NULL_FIELD));
      writeEntity(writer, getEntity("IfcPresentationLayerWithStyle", literalValue("0"),
          EMPTY_FIELD, groupValues(reference(mappedRep)), NULL_FIELD, ".T.", ".F.", ".F.", groupValues(reference(curveID))));

      int rep2 = writeEntity(writer, getEntity("IfcProductRepresentation", NULL_FIELD, NULL_FIELD, groupValues(reference(mappedRep))));

      elementIds[index] = writeEntity(writer, getEntity("IfcBuildingElementProxy", literalValue(getUUID()),
          reference(ownerID), EMPTY_FIELD, EMPTY_FIELD,
          EMPTY_FIELD, NULL_FIELD, reference(rep2), NULL_FIELD, NULL_FIELD));
      index++;
    }
    // Places every proxy element in the building. With no models, the list is written as "()".
    writeEntity(writer, getEntity("IfcRelContainedInSpatialStructure", literalValue(getUUID()), reference(ownerID),
        NULL_FIELD, NULL_FIELD, groupReferences(elementIds), reference(buildingID)));
  }

  /**
   * Recursively walks through the scene graph objects and writes out
   * the geometry for each of the objects it finds while filtering
   * out the ones that we do not wish to write.
   * 
   * @param writer
   * @param geometry - This is the scene graph object that may or may not have children.
   * @param instantiatedShapes - This is the list containing all of the instantiations of the objects that will be written out.
   * 
   * @return
   * @throws IOException
   */
  private List<Model> traverseGeometry(BufferedWriter writer, SceneGraphObject geometry, List<Model> instantiatedShapes) throws IOException {
    // Only GroupNode children are followed. Shapes with no geometry, or with zero vertices, are
    // skipped.
    if (geometry instanceof GroupNode) {
      GroupNode group = ((GroupNode) geometry);
      int numChildren = group.numChildren();
      for (int i = 0; i < numChildren; i++) {
        traverseGeometry(writer, group.getChild(i), instantiatedShapes);
      }
    } else if ((geometry instanceof Shape3D) && (geometry instanceof Leaf)) {
      Shape3D leaf = (Shape3D) geometry;
      if (shouldExport(leaf)) {
        Geometry leafGeometry = leaf.getGeometry();
        if (leafGeometry != null && leafGeometry.getVertexCount() != 0) {
          readGeometry(writer, leaf, leafGeometry, instantiatedShapes);
        }
      }
    }
    return instantiatedShapes;
  }

  /**
   * Reads the geometry and writes out the necessary data to support it.
   * 
   * @param writer
   * @param leaf
   * @param leafGeometry
   * @param instantiatedShapes
   * @throws IOException
   */
  private void readGeometry(BufferedWriter writer, Shape3D leaf, Geometry leafGeometry, List<Model> instantiatedShapes) throws IOException {
    // Geometry shared by several leaves is written once. Every leaf still gets its own Model with
    // its own world transform.
    Integer[] faceSets = geometryCache.get(leafGeometry);

    Transform3D localToWorld = leaf.getWorldTransform();
    if (faceSets == null) {
      // Only triangle and quad arrays are written. Other types produce no model.
      if (leafGeometry.getType() == GeometryArrayType.TRIANGLES || leafGeometry.getType() == GeometryArrayType.QUADS) {
        faceSets = writeGeometry(writer, leaf, leafGeometry);
        // An empty result is not cached, so the geometry is written again, with the same outcome,
        // each time it is met.
        if (faceSets.length == 0) {
          faceSets = null;
        }
        if (faceSets != null) {
          geometryCache.put(leafGeometry, faceSets);
        }
      }
    }
    if (faceSets != null) {
      Model model = new Model(faceSets, localToWorld);
      instantiatedShapes.add(model);
      Appearance appearance = leaf.getAppearance();
      if (appearance != null) {
        Colorf colorf = getTextureColor(appearance);
        if (colorf != null) {
          model.setColor(colorf);
        }
        model.setTransparency(getTransparency(appearance));
      }
    }
  }

  /**
   * Returns the objects transparency value.
   * 
   * @param appearance - Appearance of the object
   * 
   * @return
   */
  private float getTransparency(Appearance appearance) {
    // A missing TransparencyAttributes counts as fully opaque (0).
    float transparency = 0;
    TransparencyAttributes transparencyAttributes = appearance.getTransparencyAttributes();
    if (transparencyAttributes != null) {
      transparency = transparencyAttributes.getTransparency();
    }
    return transparency;
  }

  /**
   * Retrieves the texture color of the object.
   * 
   * @param appearance - Appearance of the object
   * 
   * @return
   */
  private Colorf getTextureColor(Appearance appearance) {
    Colorf colorf = null;
    TextureUnit[] textureUnits = appearance.getTextureUnits();
    if (textureUnits != null) {
      // Only the last texture unit decides the color. Texture colors are cached per Texture
      // instance.
      TextureUnit texUnit = textureUnits[textureUnits.length - 1];
      Texture textureObject = texUnit.getTexture();
      if (textureObject != null) {
        colorf = colorCache.get(textureObject);
        if (colorf == null) {
          if (textureObject instanceof Texture2D) {
            colorf = getAverageColor(((Texture2D) textureObject).getImage0().getBufferedImage());

          }
          colorCache.put(textureObject, colorf);
        }
      } else {
        // ColoringAttributes are read only when texture units exist and the last one has no
        // texture. With no texture units at all, the model keeps DEFAULT_COLOR.
        ColoringAttributes colorAttr = appearance.getColoringAttributes();
        if (colorAttr != null) {
          colorf = colorAttr.getColor();
        }
      }
    }
    return colorf;
  }

  /**
   * Gets the average color of the objects texture.
   * 
   * @param bufferedImage - The Java local version of the objects image
   * 
   * @return
   */
  private Colorf getAverageColor(BufferedImage bufferedImage) {
    Colorf colorf = new Colorf(0, 0, 0);

    // The sums are kept as longs so that large images cannot overflow them.
    long red = 0;
    long green = 0;
    long blue = 0;
    Color c;
    for (int i = 0; i < bufferedImage.getWidth(); i++) {
      for (int j = 0; j < bufferedImage.getHeight(); j++) {
        // The alpha channel is ignored, so transparent pixels count at full weight.
        c = new Color(bufferedImage.getRGB(i, j));
        red += c.getRed();
        green += c.getGreen();
        blue += c.getBlue();
      }
    }
    // Integer division truncates. Worked example: red values 10, 11 and 11 average to 32 / 3 = 10,
    // which becomes 10 / 255f.
    red /= (bufferedImage.getWidth() * bufferedImage.getHeight());
    green /= (bufferedImage.getWidth() * bufferedImage.getHeight());
    blue /= (bufferedImage.getWidth() * bufferedImage.getHeight());

    colorf.setRed(red / 255f);
    colorf.setGreen(green / 255f);
    colorf.setBlue(blue / 255f);

    return colorf;
  }

  /**
   * Writes the faces for the object, split into connected face sets of at most
   * VERTEX_LIMIT faces each, and returns the ids of those face sets.
   * 
   * @param writer
   * @param shape
   * @param geometry
   * 
   * @return
   * 
   * @throws IOException
   */
  private Integer[] writeGeometry(BufferedWriter writer, Shape3D shape, Geometry geometry) throws IOException {
    Point3f point = new Point3f();
    int pointCount = 0;
    // Sized for the largest possible number of faces, vertexCount / faceSize. The array is reused
    // from index 0 for every face set, which is why groupReferences is called with an explicit
    // count. Trailing vertices that do not fill a whole face never reach the face-size check and
    // are dropped.
    int[] pointIDs = new int[geometry.getVertexCount() / geometry.getFaceSize()];

    List<Integer> faceSets = new LinkedList<Integer>();

    int ifcLoopIndex = 0;
    int[] loopPoints = new int[geometry.getFaceSize()];
    Point3f[] vector3fs = new Point3f[loopPoints.length];
    int pointsInFaceSet = 0;
    for (int i = 0; i < geometry.getVertexCount(); i++) {
      geometry.getVertex(i, point);

      // Points are written before the face is validated, so the vertices of rejected faces still
      // get IfcCartesianPoint entities and stay in the point cloud.
      loopPoints[ifcLoopIndex] = writePoint(writer, point.getX(), point.getY(), point.getZ());
      vector3fs[ifcLoopIndex] = new Point3f(point);
      ifcLoopIndex++;
      if (ifcLoopIndex == geometry.getFaceSize()) {

        ifcLoopIndex = 0;
        // validateFace may reorder the ids in loopPoints in place. vector3fs keeps the original
        // vertex order.
        if (validateFace(loopPoints, vector3fs)) {
          int loopPointID = writeEntity(writer, getEntity("IfcPolyLoop", groupReferences(loopPoints)));
          int boundID = writeEntity(writer, getEntity("IfcFaceOuterBound", reference(loopPointID), ".T."));
          pointIDs[pointCount] = writeEntity(writer, getEntity("IfcFace", groupValues(reference(boundID))));
          pointCount++;
          pointsInFaceSet++;
        }
      }
      // Flushes a face set once it holds VERTEX_LIMIT faces. Worked example: 600 valid triangles
      // give connected face sets of 250, 250 and 100 faces.
      if (pointCount >= VERTEX_LIMIT && pointsInFaceSet > 0) {
        int geometrySetId = writeEntity(writer, getEntity("IfcConnectedFaceSet", groupReferences(pointCount, pointIDs)));

        faceSets.add(geometrySetId);
        pointCount = 0;
        pointsInFaceSet = 0;
      }
    }

    if (pointCount != 0 && pointsInFaceSet > 0) {
      int geometrySetId = writeEntity(writer, getEntity("IfcConnectedFaceSet", groupReferences(pointCount, pointIDs)));

      faceSets.add(geometrySetId);
    }

    return faceSets.toArray(new Integer[0]);
  }

  /**
   * Determines if the face is valid and is able to represent a valid face.
   * 
   * @param loopFaces
   * @param loopVectors
   * @return
   */
  private boolean validateFace(int[] loopFaces, Point3f[] loopVectors) {
    // Rejects a face when two of its first three vertices lie within 0.01 of each other, as judged
    // by MathUtilities.isSamePoint. It also rejects a face when no corner among the first three
    // has an angle of at least MIN_ANGLE. For quads, the fourth vertex is never inspected.
    boolean valid = true;
    double[] point = new double[]{loopVectors[0].getX(), loopVectors[0].getY(), loopVectors[0].getZ()};
    double[] reference = new double[]{loopVectors[1].getX(), loopVectors[1].getY(), loopVectors[1].getZ()};
    double[] check = new double[]{loopVectors[2].getX(), loopVectors[2].getY(), loopVectors[2].getZ()};

    if (MathUtilities.isSamePoint(point, reference, .01f)) {
      valid = false;
    }

    if (valid && MathUtilities.isSamePoint(reference, check, .01f)) {
      valid = false;
    }
    if (valid && MathUtilities.isSamePoint(check, point, .01f)) {
      valid = false;
    }
    if (valid) {
      double vectorAngle = getAngle(loopVectors[0], loopVectors[1], loopVectors[2]);
      double startToEndAngle = getAngle(loopVectors[1], loopVectors[2], loopVectors[0]);
      double checkAngle = getAngle(loopVectors[2], loopVectors[0], loopVectors[1]);

      // A face with a narrow angle at its first vertex is kept by moving another vertex to the
      // front. All ids are shifted cyclically, and loopVectors is not changed.
      if (vectorAngle < MIN_ANGLE) {
        if (startToEndAngle > MIN_ANGLE) {
          rotateFaceCounterclockwise(loopFaces);
          vectorAngle = startToEndAngle;
        } else if (checkAngle > MIN_ANGLE) {
          rotateFaceClockwise(loopFaces);
          vectorAngle = checkAngle;
        }
      }
      valid = vectorAngle >= MIN_ANGLE;
    }

    return valid;
  }

  /**
   * Rotates the face of the points in the counter clockwise fashion.
   * 
   * @param loopFaces
   */
  private void rotateFaceCounterclockwise(int[] loopFaces) {
    // Cyclic shift of all ids, [a,b,c] becomes [c,a,b]. A cyclic shift keeps the
    // face's winding direction.
    int tmp = loopFaces[loopFaces.length - 1];
    for (int i = loopFaces.length - 1; i > 0; i--) {
      loopFaces[i] = loopFaces[i - 1];
    }
    loopFaces[0] = tmp;
  }

  /**
   * Rotates the face of the points in the clockwise fashion.
   * 
   * @param loopFaces
   */
  private void rotateFaceClockwise(int[] loopFaces) {
    // Cyclic shift of all ids, [a,b,c] becomes [b,c,a]. The winding direction is kept.
    int tmp = loopFaces[0];
    for (int i = 0; i < loopFaces.length - 1; i++) {
      loopFaces[i] = loopFaces[i + 1];
    }
    loopFaces[loopFaces.length - 1] = tmp;
  }

  /**
   * Returns the angle that is given by the three points in 3D space.
   * 
   * @param vector3f
   * @param vector3f2
   * @param vector3f3
   * 
   * @return
   */
  private double getAngle(Point3f vector3f, Point3f vector3f2, Point3f vector3f3) {
    // Returns the angle at the first point between the edges to the other two points. atan2 of
    // |cross| and dot yields 0 to π and stays accurate near 0, where acos of a normalized dot
    // product loses precision.
    double vectorAngle;
    Vector3f v1 = new Vector3f(vector3f.getX() - vector3f2.getX(), vector3f.getY() - vector3f2.getY(), vector3f.getZ() - vector3f2.getZ());
    Vector3f v2 = new Vector3f(vector3f.getX() - vector3f3.getX(), vector3f.getY() - vector3f3.getY(), vector3f.getZ() - vector3f3.getZ());
    Vector3f v3 = new Vector3f().cross(v1, v2);

    vectorAngle = Math.atan2(v3.length(), v1.dot(v2));
    return vectorAngle;
  }

  /**
   * Writes the building, aggregates it into the project and returns the building ID so that it can be used elsewhere in the file
   * 
   * @param writer
   * @param projectID
   * @param ownerID
   * @return
   * @throws IOException
   */
  private int writeBuilding(BufferedWriter writer, int projectID, int ownerID) throws IOException {
    int postalAddress = writeEntity(writer, getEntity("IfcPostalAddress", NULL_FIELD, NULL_FIELD,
        NULL_FIELD, NULL_FIELD, groupValues(EMPTY_FIELD),
        NULL_FIELD, NULL_FIELD, NULL_FIELD,
        NULL_FIELD, NULL_FIELD));

    int siteLocation = writePoint(writer, 0, 0, 0);
    int siteLocationTopID = writeEntity(writer, getEntity("IfcAxis2Placement3D", reference(siteLocation), NULL_FIELD, NULL_FIELD));
    int buildingPlacementID = writeEntity(writer, getEntity("IfcLocalPlacement", NULL_FIELD, reference(siteLocationTopID)));

    int buildingID = writeEntity(writer, getEntity("IfcBuilding", literalValue(getUUID()), reference(ownerID), literalValue("One-Poly"), EMPTY_FIELD,
        EMPTY_FIELD, reference(buildingPlacementID), NULL_FIELD,
        NULL_FIELD, ".ELEMENT.", "0.0", "0.0", reference(postalAddress)));

    writeEntity(writer, getEntity("IfcRelAggregates", literalValue(getUUID()), reference(ownerID), NULL_FIELD, NULL_FIELD, reference(projectID), groupValues(reference(buildingID))));
    return buildingID;
  }

  /**
   * This method's main job is to write out units that are needed when working within the program
   * 
   * @param writer
   * @return
   * @throws IOException
   */
  private int writeUnitAssignments(BufferedWriter writer) throws IOException {
    int eZeroID = writeEntity(writer, getEntity("IfcDimensionalExponents", "0", "0", "0", "0", "0", "0", "0"));
    int eLinearID = writeEntity(writer, getEntity("IfcDimensionalExponents", "1", "0", "0", "0", "0", "0", "0"));
    int eSquareID = writeEntity(writer, getEntity("IfcDimensionalExponents", "2", "0", "0", "0", "0", "0", "0"));
    int eCubeID = writeEntity(writer, getEntity("IfcDimensionalExponents", "3", "0", "0", "0", "0", "0", "0"));

    int siLinearID = writeEntity(writer, getEntity("IfcSIUnit", "*", ".LENGTHUNIT.", ".MILLI.", ".METRE."));
    int siSquareID = writeEntity(writer, getEntity("IfcSIUnit", "*", ".AREAUNIT.", ".MILLI.", ".SQUARE_METRE."));
    int siCubicID = writeEntity(writer, getEntity("IfcSIUnit", "*", ".VOLUMEUNIT.", ".MILLI.", ".CUBIC_METRE."));
    int siAngleID = writeEntity(writer, getEntity("IfcSIUnit", "*", ".PLANEANGLEUNIT.", NULL_FIELD, ".RADIAN."));
    int siTimeID = writeEntity(writer, getEntity("IfcSIUnit", "*", ".TIMEUNIT.", NULL_FIELD, ".SECOND."));

    //conversion to mm
    int inchLengthID = writeEntity(writer, getEntity("IfcMeasureWithUnit", "IFCREAL(25.4)", reference(siLinearID)));
    // 25.4 is millimetres per inch. The measures that follow are the foot equivalents: 304.8 ×
    // 304.8 = 92903.04 mm² per square foot and 304.8³ = 28316846.592 mm³ per cubic foot. A degree
    // is π/180 radians.
    int inchID = writeEntity(writer, getEntity("IfcConversionBasedUnit", reference(eLinearID), ".LENGTHUNIT.", literalValue("inch"), reference(inchLengthID)));

    //conversion to mm2
    int inch2ID = writeEntity(writer, getEntity("IfcMeasureWithUnit", "IFCREAL(92903.04000000001)", reference(siSquareID)));
    int square_footID = writeEntity(writer, getEntity("IfcConversionBasedUnit", reference(eSquareID), ".AREAUNIT.", literalValue("square foot"), reference(inch2ID)));

    //conversion to mm3
    int inch3ID = writeEntity(writer, getEntity("IfcMeasureWithUnit", "IFCREAL(28316846.592)", reference(siCubicID)));
    int cubic_footID = writeEntity(writer, getEntity("IfcConversionBasedUnit", reference(eCubeID), ".VOLUMEUNIT.", literalValue("cubic foot"), reference(inch3ID)));

    //conversion to angles
    int siAngleValueID = writeEntity(writer, getEntity("IfcMeasureWithUnit", "IFCREAL(0.0174532925199433)", reference(siAngleID)));
    int degreeID = writeEntity(writer, getEntity("IfcConversionBasedUnit", reference(eZeroID), ".PLANEANGLEUNIT.", literalValue("degree"), reference(siAngleValueID)));

    // Model lengths are interpreted as inches, areas and volumes in feet, and angles in degrees.
    // The millimetre SI units are reached only through these conversions, while the second is
    // assigned directly.
    return writeEntity(writer, getEntity("IfcUnitAssignment", groupValues(reference(inchID), reference(square_footID), reference(cubic_footID), reference(degreeID), reference(siTimeID))));
  }

  /**
   * Writes the geometric representation context and returns its id.
   * 
   * @param writer
   * @return
   * @throws IOException
   */
  private int writeGeometricContext(BufferedWriter writer) throws IOException {
    int geoPoint1 = writePoint(writer, 0, 0, 0);
    int geoZDirectionID = writeEntity(writer, getEntity("IfcDirection", groupValues("1.0", "0.0", "0.0")));
    int geoXDirectionID = writeEntity(writer, getEntity("IfcDirection", groupValues("0.0", "0.0", "1.0")));
    // geoXDirectionID holds (0,0,1) and fills the axis (Z) slot. geoZDirectionID holds (1,0,0) and
    // fills the reference (X) slot. The result is the same placement as the one built in
    // writeGeometry.
    int axis2Placement1 = writeEntity(writer, getEntity("IfcAxis2Placement3D", reference(geoPoint1), reference(geoXDirectionID), reference(geoZDirectionID)));
    return writeEntity(writer, getEntity("IfcGeometricRepresentationContext", NULL_FIELD, literalValue("PLAN"), "3", "1.0E-006", reference(axis2Placement1), NULL_FIELD));
  }

  /**
   * Simple helper method that writes out the person and organization that is executing the command to export out to IFC and returns the new owner ID that is needed to be declared.
   * 
   * @param writer
   * @return
   * @throws IOException
   */
  private int writeOwnerHistory(BufferedWriter writer) throws IOException {
    int organization = writeEntity(writer, getEntity("IfcOrganization", "''", literalValue(company), "''", NULL_FIELD, NULL_FIELD));
    int application = writeEntity(writer, getEntity("IfcApplication", reference(organization), literalValue(IceApp.iceVersion.toString()), literalValue("IceBox"), literalValue("IceBox")));
    int person = writeEntity(writer, getEntity("IfcPerson", "''", "''", "''", NULL_FIELD, NULL_FIELD, NULL_FIELD, NULL_FIELD, NULL_FIELD));
    int owningUser = writeEntity(writer, getEntity("IfcPersonAndOrganization", reference(person), reference(organization), NULL_FIELD));

    // The last attribute is the creation date, written as whole seconds since the epoch.
    return writeEntity(writer, getEntity("IfcOwnerHistory",
        reference(owningUser), reference(application), NULL_FIELD, ".NOCHANGE.", NULL_FIELD, NULL_FIELD,
        NULL_FIELD, System.currentTimeMillis() / 1000 + ""));
  }

  /**
   * Marks the writer as open and then writes out the header information that is needed for the IFC exchange.
   * 
   * @throws IOException
   */
  public void open() throws IOException {
    // Must precede any entity write. The header names the IFC2X3 schema.
    closed = false;
    writeLine(out, "ISO-10303-21;");
    writeLine(out, "HEADER;");
    writeLine(out, "FILE_DESCRIPTION(('ViewDefinition [CoordinationView, QuantityTakeOffAddOnView, SpaceBoundary1stLevelAddOnView]'),'2;1');");
    writeLine(out, "FILE_NAME(" + literalValue(file.getName()) + ",'" + DATE_FORMAT.format(new Date()) + "',(" + literalValue(author) + "),(" + literalValue(company) + ",''),'ICE Box export','ICE Box export','');");
    writeLine(out, "FILE_SCHEMA(('IFC2X3'));");
    writeLine(out, "ENDSEC;");
  }

  /**
   * Closes the writer and writes the final line of the IFC data.
   * 
   * @throws IOException
   */
  public void close() throws IOException {
    // Writes the terminator without a trailing newline. Any entity write after this throws.
    out.write("END-ISO-10303-21;");
    closed = true;
    out.close();
  }

  /**
   * Writes a raw line to the IFC file.
   * 
   * @param out2
   * @param string
   * @throws IOException
   */
  private void writeLine(BufferedWriter out2, String string) throws IOException {
    out2.write(string);
    out2.newLine();
  }

  /**
   * Writes out a literal point to the IFC file that is referrenced by the object geometry point and saves off the result in the point cloud so that the point just written can be referenced later without having to write it again.
   * 
   * @param writer
   * @param x
   * @param y
   * @param z
   * @return
   * @throws IOException
   */
  private final int writePoint(BufferedWriter writer, float x, float y, float z) throws IOException {
    // Points are deduplicated on their exact float coordinates, before rounding. Any later request
    // for the same x, y, z returns the first entity's id and writes nothing. Coordinates that
    // differ only below the six-decimal output precision still get separate entities. ceiling()
    // returns the smallest stored point not below this one, so it matches only when compareTo
    // finds all three coordinates equal.
    Point point = new Point(x, y, z);
    Point cloudPoint = pointCloud.ceiling(point);
    if (cloudPoint == null || !cloudPoint.equals(point)) {
      int pointID = writeEntity(writer, getEntity("IfcCartesianPoint", groupValues(
          roundValue(point.getPoint()[0]), roundValue(point.getPoint()[1]), roundValue(point.getPoint()[2]))));
      point.setId(pointID);
      pointCloud.add(point);
    } else {
      point = cloudPoint;
    }
    return point.getId();
  }

  private final String roundValue(float point) {
    return POINT_FORMAT.format(point);
  }

  private String reference(int number) {
    return "#" + number;
  }

  private String literalValue(String string) {
    return "'" + String.valueOf(string).replace("'", "''") + "'";
  }

  private String groupValues(String... values) {
    StringBuilder builder = new StringBuilder();
    builder.append('(');
    boolean first = true;
    for (String v : values) {
      if (!first) {
        builder.append(",");
      } else {
        first = false;
      }
      builder.append(v);
    }
    builder.append(')');
    return builder.toString();
  }

  private String groupReferences(int... values) {
    return groupReferences(values.length, values);
  }

  private String groupReferences(Integer... values) {
    StringBuilder builder = new StringBuilder();
    builder.append('(');
    boolean first = true;
    for (int v = 0; v < values.length; v++) {
      int value = values[v];
      if (!first) {
        builder.append(",");
      } else {
        first = false;
      }
      builder.append(reference(value));
    }
    builder.append(')');
    return builder.toString();
  }

  /**
   * Only the first length entries are used, so stale ids left from an earlier face set in a reused
   * array are ignored.
   */
  private String groupReferences(int length, int... values) {
    StringBuilder builder = new StringBuilder();
    builder.append('(');
    boolean first = true;
    for (int l = 0; l < length; l++) {
      int v = values[l];
      if (!first) {
        builder.append(",");
      } else {
        first = false;
      }
      builder.append(reference(v));
    }
    builder.append(')');
    return builder.toString();
  }

  /**
   * Entity names are upper-cased and the parameters joined by commas. For example,
   * getEntity("IfcDirection", "(1.0,0.0,0.0)") gives "IFCDIRECTION((1.0,0.0,0.0));".
   */
  private String getEntity(String type, String... params) {
    StringBuilder builder = new StringBuilder();
    builder.append(type.toUpperCase());
    builder.append('(');
    boolean first = true;
    for (String p : params) {
      if (!first) {
        builder.append(",");
      } else {
        first = false;
      }
      builder.append(p);
    }
    builder.append(");");
    return builder.toString();
  }

  /**
   * Ids are pre-incremented, so the first entity is #1 and every id is unique within the file.
   * This is the only write path that checks closed. writeLine does not.
   */
  private int writeEntity(BufferedWriter writer, String entity) throws IOException {
    if (closed) {
      throw new IOException("Writer has been closed.");
    }
    writer.write("#" + ++nextID + "=");
    writer.write(entity);
    writer.newLine();
    return nextID;
  }

  /**
   * Determines if the shape passed in should be exported to the IFC file and returns the result as a boolean.
   * 
   * @param shape3D
   * @return
   */
  private boolean shouldExport(Shape3D shape3D) {
    boolean shouldExport = true;
    // The bounding cube and grid parents are matched by exact class, so subclasses are still
    // exported. The name "Shadow" is matched trimmed and ignoring case.
    if (shape3D.getClass().equals(Ice3DBoundingCube.class)) {
      shouldExport = false;
    } else if (shape3D.getName().trim().equalsIgnoreCase("Shadow")) {
      shouldExport = false;
    } else if (shape3D.getParent().getClass().equals(BoundingGrid.class)) {
      shouldExport = false;
    } else if (shape3D.getParent().getClass().equals(GridPlane.class)) {
      shouldExport = false;
    } else {
      Node node = shape3D.getParent();
      while (node != null && shouldExport) {
        // The walk stops at the first IceBranchGroup. Floors and floor layers are excluded, as is
        // anything under a GripShape3D found before that group.
        if (node instanceof IceBranchGroup) {
          // the nearest entity group decides
          IceBranchGroup group = (IceBranchGroup) node;
          if (group.getIceEntity() instanceof BasicFloorLayer) {
            shouldExport = false;
          } else if (group.getIceEntity() instanceof BasicFloor) {
            shouldExport = false;
          }
          return shouldExport;
        } else {
          if (node.getClass().equals(GripShape3D.class)) {
            shouldExport = false;
          }
        }
        node = node.getParent();
      }
    }
    return shouldExport;
  }

  /**
   * Retrieves a file safe UUID.
   * 
   * @return
   */
  private String getUUID() {
    // Builds a 22-character id from a random UUID. Each 64-bit half is split into two unsigned
    // 32-bit values; the mask after the shift drops the sign extension of >>, so every value
    // passed to buildBase64 is non-negative. Each value yields one to six digits (64^5 is below
    // 2^32), least significant first. Short results are padded with '0', so after the reversal the
    // padding comes first. Only the first 22 characters after the reversal are kept.
    UUID uuid = UUID.randomUUID();
    long mostSigHigh = uuid.getMostSignificantBits() >> 32 & 0xFFFFFFFFL;
    long mostSigLow = uuid.getMostSignificantBits() & 0xFFFFFFFFL;
    long leastSigHigh = uuid.getLeastSignificantBits() >> 32 & 0xFFFFFFFFL;
    long leastSigLow = uuid.getLeastSignificantBits() & 0xFFFFFFFFL;
    StringBuilder builder = new StringBuilder(22);
    buildBase64(builder, mostSigHigh);
    buildBase64(builder, mostSigLow);
    buildBase64(builder, leastSigHigh);
    buildBase64(builder, leastSigLow);
    while (builder.length() < 22) {
      builder.append(BASE_64[0]);
    }
    return builder.reverse().substring(0, 22).toString();
  }

  /**
   * Non recursive method that turns the bits into a Base64 string.
   * 
   * @param builder
   * @param bits
   * @return
   */
  private boolean buildBase64(StringBuilder builder, long bits) {
    long rem;
    do {
      // Appends digits least significant first, so the caller must reverse. Worked example: 100
      // gives 36 ('a') and then 1 ('1'), so "a1" is appended, which reads "1a" once reversed (1*64
      // + 36 = 100). The do-while always writes at least one digit, so 0 becomes "0". The loop
      // only ends for non-negative input.
      rem = bits % 64;
      int index = (int) (rem % 64);
      builder.append(BASE_64[index]);
      bits = (bits / 64);
    } while (bits > 0);
    return true;
  }

  /**
   * Ordered by x, then y, then z, for the point cloud's ceiling lookups. The id is set only after
   * the point's entity has been written.
   */
  private class Point implements Comparable<Point> {
    private float[] point;
    private int id;

    public Point(float x, float y, float z) {
      this.point = new float[]{x, y, z};
    }

    /**
     * @return the point
     */
    public float[] getPoint() {
      return point;
    }

    /**
     * @return the id
     */
    public int getId() {
      return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
      this.id = id;
    }

    @Override
    public int compareTo(Point o) {
      if (this.point[0] > o.point[0]) {
        return 1;
      }
      if (this.point[0] < o.point[0]) {
        return -1;
      }
      if (this.point[1] > o.point[1]) {
        return 1;
      }
      if (this.point[1] < o.point[1]) {
        return -1;
      }
      if (this.point[2] > o.point[2]) {
        return 1;
      }
      if (this.point[2] < o.point[2]) {
        return -1;
      }
      return 0;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof Point) {
        Point p = (Point) obj;
        if (this.point[0] == p.point[0] && this.point[1] == p.point[1] && this.point[2] == p.point[2]) {
          return true;
        }
      }
      return false;
    }

    /**
     * Points with equal coordinates give equal products, which keeps this consistent with equals.
     */
    @Override
    public int hashCode() {
      return (int) (this.point[0] * this.point[1] * this.point[2]);
    }
  }

  /**
   * A single placed instance of a written shell: the face set ids, the shape's world transform and
   * its color, which defaults to DEFAULT_COLOR.
   */
  private class Model {
    private Integer[] shell;
    private Transform3D transform;
    private Colorf color;
    private float transparency;

    public Model(Integer[] shell, Transform3D transform) {
      this.shell = shell;
      this.transform = transform;
      this.color = DEFAULT_COLOR;
    }

    /**
     * @return the shell
     */
    public Integer[] getShell() {
      return shell;
    }

    /**
     * @return the transform
     */
    public Transform3D getTransform() {
      return transform;
    }

    /**
     * @return the color
     */
    public Colorf getColor() {
      return color;
    }

    /**
     * @param color the color to set
     */
    public void setColor(Colorf color) {
      this.color = color;
    }

    /**
     * @return the transparency
     */
    public float getTransparency() {
      return transparency;
    }

    /**
     * @param transparency the transparency to set
     */
    public void setTransparency(float transparency) {
      this.transparency = transparency;
    }
  }
}
