package net.lanmerex.utilities;
import java.awt.Cursor;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.ice3dviewer.DebugGraphicsRasterizer;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dExportable;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dFactory;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dShapeReference;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.common.io.FastFileInputStream;
import net.dalmedex.common.io.FileUtilities;
import net.dalmedex.common.io.NativeBufferFactory;
import net.dalmedex.common.io.zip.Archiver;
import net.dalmedex.i3d.I3dOptionsHeader;
import net.dalmedex.i3d.I3dReader;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.baseclasses.seating.AssetLocation;
import net.dalmedex.icecore.basemodule.util.VertexCollection;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;
import org.apache.log4j.Logger;
import org.openmali.spatial.bodies.Plane;
import org.openmali.vecmath2.Colorf;
import org.xith3d.loaders.models.ModelLoader;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.GeomNioFloatData;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.SceneGraphObject;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TexCoordGeneration;

public class Utility3D {

    public static final String MODEL_3D_ERROR_MESSAGE = "Problem reading model file. Try using a different file";

    private static Logger logger = Logger.getLogger(Utility3D.class);
    private static TexCoordGeneration texCoordGeneration = new TexCoordGeneration(TexCoordGeneration.REFLECTION_MAP,
            TexCoordGeneration.TEXTURE_COORDINATE_3);
    public static boolean isDebugMode = true;
    public static long counter = 1;
    private static int total = 0;
    private static DebugGraphicsRasterizer debugRasterizer = null;
    public static final Point3f POINT3F_ZERO = new Point3f(0, 0, 0);
    public static String UV1_SEARCH_STRING = "_UV1_";
    public static String UV2_SEARCH_STRING = "_UV2_";
    public static String UV3_SEARCH_STRING = "_UV3_";
    public static String UV1_TEX_FILE_EXTENSION = ".jpg";
    public static String UV2_TEX_FILE_EXTENSION = ".tga";
    public static String DEFAULT_UV_THREE_FILENAME = "resources/3d/Extrusions/LetterF.jpg";
    private static HashMap<Geometry, GeomNioFloatData> geometryVertexColorsTransMap = new HashMap<>();
    private static final HashMap<File, Group> aseFileCache = new HashMap<>();
    private static BufferedImage stripedImage = null;
    private static Utility3D instance = null;

    public static void clearGeometryColorsTransMap() {
        geometryVertexColorsTransMap.clear();
    }

    public static BufferedImage get3DDebugBuffImage(EntityObject entity) {
        // Created on the first call and reused by all later calls.
        if (debugRasterizer == null) {
            debugRasterizer = new DebugGraphicsRasterizer();
        }
        BufferedImage img = debugRasterizer.getBufferedImageForEntity(entity);
        return img;
    }

    public static void traverseSetSameGeo(SceneGraphObject node, SceneGraphObject copy) {
        // Walks node and copy in parallel by child index, so copy must have the same child layout
        // as node. Only GroupNodes with children recurse.
        if ((Object) node instanceof Geometry) {
            Geometry nodeGeo = (Geometry) (Object) node;
        } else if (node instanceof GroupNode && ((GroupNode) node).numChildren() > 0) {
            for (int i = 0; i < ((GroupNode) node).numChildren(); i++) {
                traverseSetSameGeo(((GroupNode) node).getChild(i), ((GroupNode) copy).getChild(i));
            }
        }
    }

    /**
     * Traverses a node recursively. Every Shape3D encountered gets a
     * reflection-mapped cube map texture and coloring attributes for the
     * specified Color.
     *
     * @param node
     * @param color
     * @param percentReflective
     */
    public static void traverseSetReflection(Node node, Colorf color, float percentReflective) {
        if (node instanceof Shape3D) {
            // The Shape3D must already have an Appearance; it is changed in place. Texture unit 0
            // is replaced by the cube map.
            Appearance nodeAppearance = ((Shape3D) node).getAppearance();
            ColoringAttributes colorAttributes = Ice3dAppearance.getNewOrExistingColoringAttributes(color);
            nodeAppearance.setTexCoordGeneration(texCoordGeneration);
            try {
                nodeAppearance.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(
                        ImagePool.getImagePool().getCubeMap(), nodeAppearance.getTextureAttributes()));
            } catch (IOException ioe) {
                // A cube map that cannot be read is replaced by the not-found texture, so the
                // shape still gets a unit-0 texture.
                nodeAppearance.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(
                        ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture map", "Cube Map"), nodeAppearance.getTextureAttributes()));
            }
            nodeAppearance.setColoringAttributes(colorAttributes);
            ((Shape3D) node).setAppearance(nodeAppearance);
            convertToIndexed(((Shape3D) node));

        } else if (node instanceof GroupNode && ((GroupNode) node).numChildren() > 0) {
            for (int i = 0; i < ((GroupNode) node).numChildren(); i++) {
                traverseSetReflection(((GroupNode) node).getChild(i), color, percentReflective);
            }
        }
    }

    protected static boolean useLightmapFilter = false;

    public static boolean getUseLightmapFilter() {
        return useLightmapFilter;
    }

    public static void setUseLightmapFilter(boolean useBlackmapFilterIn) {
        Utility3D.useLightmapFilter = useBlackmapFilterIn;
    }

    //Branchgroups with "attached" transform groups.
    public static TransformGroup getModelFromFile(String path, String file, String modelName, float xTra, float yTra,
            float zTra, float xRot, float yRot, float zRot, float s) {

        Transform3D rot = new Transform3D();
        Transform3D trans = new Transform3D();
        Transform3D sca = new Transform3D();
        // Rotation arguments are in units of pi, so xRot = 0.5 turns 90 degrees about x.
        MathLibraryConversions.rotXYZ(rot, (float) Math.PI * xRot, (float) Math.PI * yRot, (float) Math.PI * zRot);
        trans.setTranslation(new Vector3f(xTra, yTra, zTra));
        sca.setScale(s);
        TransformGroup totalTrans = new TransformGroup(rot);
        TransformGroup posTrans = new TransformGroup(trans);
        TransformGroup model = new TransformGroup(sca);
        totalTrans.setName(modelName + "RotGroup");
        posTrans.setName(modelName + "TraGroup");
        model.setName(modelName + "ScaGroup");
        Group branchGroup = new Group();
        String str = "";
        // The format comes from the last three characters, compared ignoring case, so "Chair.ase"
        // and "CHAIR.ASE" both load as ASE. A name shorter than three characters throws
        // StringIndexOutOfBoundsException.
        str = file.substring(file.length() - 3, file.length());  //takes extension from file
        if (str.compareToIgnoreCase("ASE") == 0) {
            branchGroup = loadASE(path, file);
        } else if (str.compareToIgnoreCase("3DS") == 0) {
            branchGroup = load3DS(path, file);
        } else {
            logger.error("Model loading failed: file format not supported. Use ASE or 3DS");
            // An unsupported extension ends the whole JVM with status -3; no group is returned.
            System.exit(-3);
        }
        branchGroup.setName(modelName + "Branch");
        // Nesting is rotation outside translation outside scale. A vertex is scaled first, then
        // translated, then rotated about the origin. With xTra = 1 and yRot = 0.5, the point
        // (0,0,0) ends up at (0,0,-1).
        model.addChild(branchGroup);
        posTrans.addChild(model);
        totalTrans.addChild(posTrans);
        return totalTrans;
    }

    public static Group loadASE(String path, String file) {
        return loadASE(path, file, null);
    }

    public static Group loadASE(String path, String file, TransformableEntity entity) {
        if (path == null) {
            path = parsePath(file);
            file = parseFilename(file);
        }
        if (file == null) {
            return null;
        }
        Group branchGroup = null;
        path = Resource.processPath(path);
        if (path != null && file != null
                && !path.isEmpty() && !file.isEmpty()) {
            // Trimming happens after the emptiness check. A path of only blanks therefore reaches
            // loadASEFile empty, and its IllegalArgumentException goes to the crash handler, not
            // the log.
            path = path.trim();
            file = file.trim();
            Group modelGroup = null;
            try {
                ImagePool.registerPath(path);
                modelGroup = loadASEFile(path, file, entity);
            } catch (IOException | NullPointerException ex) {
                logger.error("Problem loading ASE file:" + path + file);
            } catch (Exception e) {
                IceExceptionHandler.handleCrash("Problem loading ASE file", e);
            } catch (Error e) {
                IceExceptionHandler.handleCrash("Problem loading ASE file", e);
            }

            // Once path and file pass the check, a non-null Group is returned even when loading
            // failed; it is then simply empty.
            branchGroup = new Group();
            if (modelGroup != null) {
                branchGroup.addChild(modelGroup);
            }
            traverseSetLightMode(branchGroup);
        } else {
            logger.error("Problem loading ASE file: " + path + file);
        }
        return branchGroup;
    }

    public static void fixPreloadedNormals(Group branchGroup) {
        if (branchGroup != null) {
            ShapeCallback normalsCallback = new ShapeCallback() {
                @Override
                public void function(Shape3D object) {
                    Geometry geo = object.getGeometry();
                    if (geo != null) {
                        // Only shapes whose geometry already has normals get shared vertex normals
                        // recalculated; others are left as they are.
                        if (geo.hasNormals()) {
                            calcSharedVertexNormals(object, true);
                        }
                    }
                }
            };
            forEachShape(branchGroup, normalsCallback);
        }
    }

    private static final Group loadASEFile(String path, String file, TransformableEntity entity) throws IOException {
        // Callers reaching here through loadASE have IllegalArgumentException caught as Exception
        // and passed to the crash handler.
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Cannot load ASE file with null or empty path");
        }
        if (file == null || file.isEmpty()) {
            throw new IllegalArgumentException("Cannot load ASE file with null or empty file name");
        }
        ImagePool.registerPath(path);
        Group modelGroup = null;
        File f = new File(path + file);
        if (f.exists() == false) {
            logger.error("Could not find ASE file to load:" + path + file);
        } else {
            modelGroup = loadModelFromCache(f, entity);
        }

        // handle double sided geometry
        if (modelGroup != null && AssetCache.isDoubleSided(f)) {
            // This runs on each returned copy, not on the cached master, so every load of a
            // double-sided file sets CULL_NONE again.
            traverseSetCulling(modelGroup, PolygonAttributes.CULL_NONE);
        }

        return modelGroup;
    }

    public static void clearAseFileCache() {
        synchronized (aseFileCache) {
            aseFileCache.clear();
        }
    }

    /**
     * Only one thread at a time loads from here (the method is static synchronized); the inner
     * locks on aseFileCache also order it against clearAseFileCache. The cached group is the
     * master; callers only ever get a shareClone of it.
     */
    private static synchronized Group loadModelFromCache(File file, TransformableEntity transformableEntity) throws IOException {
        InputStream input = null;
        Group groupCopy = null;
        Node modelGroup = null;

        synchronized (aseFileCache) {
            modelGroup = aseFileCache.get(file);
        }
        if (modelGroup == null) {
            // it isn't in the file cache, so we need to load it
            try {
                // GZIPInputStream reads the gzip header in its constructor and throws IOException
                // for a plain file. So compressed and uncompressed ASE files both load, the latter
                // through the raw stream below.
                input = new GZIPInputStream(new FileInputStream(file));
            } catch (IOException ex) {
                try {
                    input = new FileInputStream(file);
                } catch (FileNotFoundException e2) {
                    logger.error("Could not find file:" + file.getAbsolutePath());
                } catch (NullPointerException e3) {
                    throw e3;
                }
            }

            // Everything from here to the put runs only on a cache miss. Later loads of the same
            // File reuse the master as it stood after the first load, including what
            // afterLoadingASEReadAndApplyExt applied for the first entity.
            ModelLoader.getInstance().setFlag(32, false);
            modelGroup = ModelLoader.getInstance().loadModel(file.getAbsolutePath(), input);
            if (modelGroup != null) {
                // Textures are shrunk before the put, so the cached master and every clone of it
                // hold the shrunk textures.
                traverseAndShrinkSolidTextures(modelGroup);
                // add it to the cache now
                synchronized (aseFileCache) {
                    ((HashMap) aseFileCache).put(file, modelGroup);
                }

                // Normals and extension data are applied after the put, to the same object that
                // sits in the cache, so they reach later clones too.
                fixPreloadedNormals((Group) modelGroup);
                afterLoadingASEReadAndApplyExt((Group) modelGroup, file, transformableEntity);
            }
        }
        // make sure that what we return is a copy
        groupCopy = shareClone(modelGroup);

        return groupCopy;
    }

    public static Group loadI3D(String path, String file, TransformableEntity transformableEntity) throws IOException {
        if (path == null) {
            path = parsePath(file);
            file = parseFilename(file);
        }
        if (file == null) {
            return null;
        }
        Group branchGroup = null;
        // The ICE_ROOT placeholder is replaced only when IceBoxApp.ICE_ROOT is set and not blank;
        // otherwise it stays in the path.
        if (path != null && IceBoxApp.ICE_ROOT != null && IceBoxApp.ICE_ROOT.trim().length() != 0) {
            path = path.replace("ICE_ROOT", IceBoxApp.ICE_ROOT);
        }

        File tmpDirF = null;
        boolean success = false;
        try {
            File f = new File(path + file);
            if (f.exists() == false) {
                throw new FileNotFoundException("i3Dx File not found " + f.getAbsolutePath());
            }

            if (!f.isFile()) {
                throw new IOException("Cannot read directory " + f.getAbsolutePath());
            }

            if (!f.canRead()) {
                throw new IOException("Cannot read from file " + f.getAbsolutePath());
            }

            tmpDirF = Files.createTempDirectory("ICE_i3dx_tmp_").toFile();
            // deleteOnExit only removes an empty directory, so the finally block below deletes the
            // unzipped tree itself.
            tmpDirF.deleteOnExit();

            if (tmpDirF != null && Archiver.unzipFileToFolder(f, tmpDirF, false)) {
                //load the i3d file now

                File i3dFile = null;
                // The first regular file in the listing is taken as the i3d file, and
                // subdirectories are skipped. File.listFiles gives no ordering guarantee, so an
                // archive should hold a single file at its top level.
                File[] fArr = tmpDirF.listFiles();
                for (int i = 0; i < fArr.length; i++) {
                    if (fArr[i].isFile()) {
                        i3dFile = fArr[i];
                        break;
                    }
                }

                if (i3dFile != null) {
                    String absPath = i3dFile.getAbsolutePath();
                    // The textures file is looked up next to the i3d file. For "model.i3d" it
                    // tries "model.i3d.textures", then "model.textures". For "model.bin" it tries
                    // "model.bin.textures", then "model.bin.i3d.textures".
                    File textureFileF = new File(absPath + ".textures");
                    if (textureFileF.exists() == false) {
                        if (absPath.endsWith(".i3d")) {
                            String s = absPath.substring(0, absPath.length() - 4);
                            textureFileF = new File(s + ".textures");
                        } else {
                            textureFileF = new File(absPath + ".i3d.textures");
                        }
                    }

                    IceI3dFactory factory = new IceI3dFactory(textureFileF);
                    // Read buffer of 1024 * 1024 * 16 = 16,777,216 bytes.
                    FastFileInputStream in2 = new FastFileInputStream(i3dFile, NativeBufferFactory.getInstance().createByteBuffer(NativeBufferFactory.FILE_IO, 1024 * 1024 * 16));
                    I3dReader reader = new I3dReader(in2, factory);
                    I3dOptionsHeader optionHeader = reader.getHeader();
                    boolean stopZooming = false;
                    // The doubleSidedRendering header option selects CULL_NONE for every branch
                    // below; without the option, CULL_BACK is used.
                    if (optionHeader.hasOption(I3dOptionsHeader.Option.doubleSidedRendering)) {
                        stopZooming = optionHeader.getOption(I3dOptionsHeader.Option.doubleSidedRendering);
                    }
                    IceI3dExportable loadedModel = (IceI3dExportable) reader.getRoot();
                    in2.close();

                    loadedModel.postProcessAllShapes(factory);
                    loadedModel.postProcessAllBranches(factory, (stopZooming ? PolygonAttributes.CULL_NONE : PolygonAttributes.CULL_BACK), transformableEntity);

                    branchGroup = (Group) loadedModel.getNode();
                    fArr = null;
                    f = null;
                    success = true;
                }
            }

            // Reached when unzipping fails or the archive holds no regular file; the finally block
            // still runs.
            if (success == false) {
                throw new IOException("Could not read file: " + path + file);
            }


        } finally {
            // The visited set for normal fixing and the temp folder are cleared on success and on
            // every exception alike.
            IceI3dShapeReference.clearFixNormalsVisited();
            if (tmpDirF != null) {
                FileUtilities.deleteAllFilesTree(tmpDirF);
            }
        }
        return branchGroup;
    }

    public static Group loadASE(AssetLocation assetLoc, TransformableEntity transformableEntity) {
        if (assetLoc != null) {
            return loadASE(assetLoc.getPath(), assetLoc.getFileName(), transformableEntity);
        }
        return null;
    }

    public static Collection<Point3f> getVerticesFromModel(TransformableEntity transformableEntity) {
        VertexCollection coll = new VertexCollection(transformableEntity.getEntityASETransformMatrix());
        getVerticesFromModel(transformableEntity.get3DModel(), true, false, coll);
        return coll.getVertices();
    }

    public abstract static class ShapeCallback {

        public abstract void function(Shape3D shape3d);
    }
    /**
     * Matrix4f(float[]) reads row-major. Index 3 is m03 (x translation) and index 11 is m23 (z
     * translation). Every other entry, the diagonal included, is zero, so these hold only a
     * one-unit step.
     */
    private static float[] H_S_S = {0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    private static float[] V_S_S = {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f};
    private static float[] D_S_S = {0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f};
    public static Matrix4f HORIZ_SINGLE_STEP = new Matrix4f(H_S_S);
    public static Matrix4f VERTICAL_SINGLE_STEP = new Matrix4f(V_S_S);
    public static Matrix4f DIAGONAL_SINGLE_STEP = new Matrix4f(D_S_S);
    public static Cursor curN;
    public static Cursor curS;
    public static Cursor curW;
    public static Cursor curE;
    public static Cursor curNW;
    public static Cursor curNE;
    public static Cursor curSW;
    public static Cursor curSE;
    public static Cursor stdCursor;
    public static HashMap<Integer, Object> geometries = null;
    public static HashMap<Integer, Object> textures = null;
    public static HashMap<Integer, Object> nodes = null;
    private static final Plane XY_PLANE_POSITIVE_TOP_FACE;
    private static final Plane XY_PLANE_NEGATIVE_BOTTOM_FACE;
    private static final Plane XZ_PLANE_POSITIVE_BACK_FACE;
    private static final Plane XZ_PLANE_NEGATIVE_FRONT_FACE;
    private static final Plane YZ_PLANE_POSITIVE_RIGHT_FACE;
    private static final Plane YZ_PLANE_NEGATIVE_LEFT_FACE;

    static {
        Point3f point1 = new Point3f();
        Point3f point2 = new Point3f(1, 0f, 0f);
        Point3f point3 = new Point3f(0f, 1f, 0f);
        XY_PLANE_POSITIVE_TOP_FACE = createPlane(point1, point2, point3);
        // Each NEGATIVE plane gets the same points as its POSITIVE partner with the last two
        // swapped, which reverses the winding.
        XY_PLANE_NEGATIVE_BOTTOM_FACE = createPlane(point1, point3, point2);
        Point3f xzPoint1 = new Point3f();
        Point3f xzPoint2 = new Point3f(0f, 0f, 1f);
        Point3f xzPoint3 = new Point3f(1f, 0f, 0f);
        XZ_PLANE_POSITIVE_BACK_FACE = createPlane(xzPoint1, xzPoint2, xzPoint3);
        XZ_PLANE_NEGATIVE_FRONT_FACE = createPlane(xzPoint1, xzPoint3, xzPoint2);
        Point3f yzPoint1 = new Point3f();
        Point3f yzPoint2 = new Point3f(0f, 1f, 0f);
        Point3f yzPoint3 = new Point3f(0f, 0f, 1f);
        YZ_PLANE_POSITIVE_RIGHT_FACE = createPlane(yzPoint1, yzPoint2, yzPoint3);
        YZ_PLANE_NEGATIVE_LEFT_FACE = createPlane(yzPoint1, yzPoint3, yzPoint2);
    }
    private static final Vector3f XY_PLANE_DIRECTION = new Vector3f(0, 0, 1);
    private static final Vector3f XZ_PLANE_DIRECTION = new Vector3f(0, 1, 0);
    private static final Vector3f YZ_PLANE_DIRECTION = new Vector3f(1, 0, 0);
    private static int stringClassSize = 0;
    private static Vector3f upFacing = new Vector3f(0f, 1f, 0f);
    private static Vector3f downFacing = new Vector3f(0f, -1f, 0f);
    private static Vector3f xFacing = new Vector3f(1f, 0f, 0f);
    private static Vector3f xNegFacing = new Vector3f(-1f, 0f, 0f);
    /**
     * The "y" vectors point along z: yFacing is -z and yNegFacing is +z.
     */
    private static Vector3f yFacing = new Vector3f(0f, 0f, -1f);
    private static Vector3f yNegFacing = new Vector3f(0f, 0f, 1f);
    private static final Vector3f[] vectors = new Vector3f[]{upFacing, downFacing, xFacing, xNegFacing, yFacing, yNegFacing};
    /**
     * About 0.7071.
     */
    private static final float COS_ANGLE_45 = (float) Math.cos(Math.toRadians(45.0));
    /**
     * Dimension codes; 0 means none was determined.
     */
    public static final int UNKNOWN_DIMENSION = 0;
    public static final int X_DIMENSION = 1;
    public static final int Y_DIMENSION = 2;
    public static final int Z_DIMENSION = 3;

    static {
        // clear leftovers of earlier DWG/DXF imports
        File importDir = new File(getTempDwgDxfImportLocation());
        if (importDir.exists()) {
            File[] files = importDir.listFiles();
            if (files != null) {
                for (File child : files) {
                    FileUtilities.deleteAllFilesTree(child);
                }
            }
        }
    }
}
