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
import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Controller3D;
import net.lanmerex.icebox.ice3dviewer.Cross3D;
import net.lanmerex.icebox.ice3dviewer.GridPlane;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.BoundingCube;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.ShadeModel;
import org.jagatoo.opengl.enums.TestFunction;
import org.openmali.spatial.bounds.BoundingBox;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.TriangleArray;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import net.lanmerex.icebox.ice3dviewer.SceneGraphShaderManager;
import net.lanmerex.icebox.ice3dviewer.SuperShape;
import net.lanmerex.icebox.ice3dviewer.test3d.Controler3D;
import net.dalmedex.icebox.utilities.ImageUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import org.jagatoo.opengl.enums.DrawMode;
import org.jagatoo.opengl.enums.TextureCombineFunction;
import org.jagatoo.opengl.enums.TextureCombineMode;
import org.jagatoo.opengl.enums.TextureCombineSource;
import org.jagatoo.opengl.enums.TextureMode;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureImage2D;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TransparencyAttributes;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.LightingOptions;
import org.jagatoo.opengl.enums.BlendMode;
import com.sun.j3d.utils.geometry.GeometryInfo;
import java.util.Iterator;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import net.dalmedex.icebox.utilities.Path;
import org.openmali.vecmath2.TexCoord2f;
import net.lanmerex.icebox.ice3dviewer.Billboard3D;
import net.lanmerex.icebox.ice3dviewer.LODable;
import net.lanmerex.icelib.ext3d.IceAnimationBG;
import net.lanmerex.icelib.ext3d.IceTextureSequenceBG;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.utilities.ImageMemoryViewer;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.DynamicImage;
import net.dalmedex.industry.walls.doors.GenericDoorTileInterface;
import net.dalmedex.industry.walls.tiles.GenericTile;
import org.jagatoo.opengl.enums.TextureBoundaryMode;
import java.awt.Point;
import java.awt.Toolkit;
import net.lanmerex.icebox.canvas2d.TargaImage;
import net.lanmerex.icebox.ice3dviewer.i3d.Shape3DVertexAO;
import org.xith3d.scenegraph.QuadArray;
import java.nio.FloatBuffer;
import javax.vecmath.Point2f;
import jp.co.sra.jun.geometry.basic.Jun2dPoint;
import jp.co.sra.jun.geometry.surfaces.Jun2dPolygon;
import jp.co.sra.jun.voronoi.twoD.diagram.JunVoronoi2dProcessor;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineStripArray;
import java.util.Hashtable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import net.dalmedex.xith.util.debug.SceneGraphAnalyzer;
import org.jagatoo.loaders.textures.PixelBuffer;
import org.xith3d.scenegraph.FloatPixelBuffer;
import org.xith3d.scenegraph.GLSLShader;
import org.xith3d.scenegraph.GLSLShaderProgram;
import org.xith3d.scenegraph.IntPixelBuffer;
import org.xith3d.scenegraph.NodeComponent;
import org.xith3d.scenegraph.ShortPixelBuffer;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.util.List;
import javax.vecmath.Matrix4d;
import net.lanmerex.icelib.ext3d.IceEntityGroup;
import net.dalmedex.icescenegraph.geometry.primitives.SphereGeneration;
import org.jagatoo.opengl.enums.LinePattern;
import org.xith3d.loop.UpdatingThread;
import org.xith3d.loop.opscheduler.impl.ScheduledOperationImpl;
import org.xith3d.scenegraph.GLSLContext;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Calendar;
import net.lanmerex.icecad.Render3D;
import net.dalmedex.icebox.dataimport.finishmapper.UVEditEntry;
import com.dalmedex.icebox.icecore.iceblender.importing.skp.Skp3dWarehouseCEF;
import com.dalmedex.icebox.icecore.iceblender.importing.utils.ICE3DModelImportUtils;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelEntityWizardModel;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportSKP3DWarehouselWizardModel;
import com.dalmedex.icebox.sketchupimport.Skp2iceSDK;
import java.awt.color.CMMException;
import java.beans.PropertyChangeListener;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.Map;
import com.dalmedex.icerealdwg.dwgdxfimport.DwgDxfImportManager;
import com.dalmedex.icerealdwg.dwgdxfimport.DwgDxfImportProperties;
import com.dalmedex.icerealdwg.dwgdxfimport.DwgDxfImporter;
import com.dalmedex.icerealdwg.icerealdwgwrappers.IceAcDbMeshable;
import com.dalmedex.icerealdwg.icerealdwgwrappers.IceAcGiMaterialColorType;
import com.dalmedex.icerealdwg.icerealdwgwrappers.dictionaries.IceAcDbMaterial;
import com.dalmedex.icerealdwg.icerealdwgwrappers.dictionaries.IceAcGiMapper;
import com.dalmedex.icerealdwg.icerealdwgwrappers.tables.IceAcDbLayerTable;
import com.dalmedex.icerealdwg.icerealdwgwrappers.tables.IceAcDbLayerTableRecord;
import java.util.Set;
import net.dalmedex.i3d.I3dProgressBarInterface;
import net.dalmedex.tools.newimport.assets.RealDWGException;
import com.dalmedex.icebox.icecore.iceblender.importing.ifc.loader.IFCFileLoader;
import javax.swing.JOptionPane;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icebox.ice3dviewer.i3d.I3dProgressBar;
import net.lanmerex.icebox.ice3dviewer.i3d.ICEI3dExporterHost;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dMaterial;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dShape;
import net.lanmerex.icebox.ice3dviewer.i3d.IceI3dTexture;
import net.lanmerex.icebox.ice3dviewer.render.ao.AOWorkerThread;
import net.lanmerex.icebox.ice3dviewer.render.ao.AmbientOcclusionShading;
import net.lanmerex.icebox.ice3dviewer.render.ao.XithAoGeometry;
import net.dalmedex.icebox.icerender.IceRenderClient;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.render.baking.ao.AmbientOcclusionOptions;
import net.dalmedex.utils.export.I3dExporter;
import org.apache.commons.io.FilenameUtils;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.IndexedQuadArray;
import com.dalmedex.icebox.icecore.aspects.IceBoundingCubeAspect;
import java.awt.image.ColorModel;
import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.Ice3DPopupMenuAdapter;

/**
 * These are static helpers that walk a scene graph recursively. A Shape3D is treated as a leaf,
 * and a GroupNode's children are visited in index order.
 *
 * Static helpers that walk a scene graph recursively from a start node. Switches are handled
 * either by visiting only the current child or by visiting every child, depending on the method.
 *
 * Static helpers that build Xith3D shapes and prune or merge scene-graph nodes in place.
 *
 * This class contains some utility routines that might belong somewhere
 * else, but don't fit in with anything else.
 * 
 * 
 *
 * Class providing common utility methods or convenience methods to use with the 3D
 * scene graph.
 */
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
    /**
     * Holds vertex colour data taken out of geometries by traverseSetLayerTransparency, keyed by
     * geometry identity. Entries are not removed on restore, so a later strip overwrites the same
     * key. The HashMap is unsynchronized.
     */
    private static HashMap<Geometry, GeomNioFloatData> geometryVertexColorsTransMap = new HashMap<Geometry, GeomNioFloatData>();
    private static final HashMap<File, Group> aseFileCache = new HashMap<>();
    private static BufferedImage stripedImage = null;
    private static Utility3D instance = null;

    static {
        instance = null;
    }

    public static void clearGeometryColorsTransMap() {
        geometryVertexColorsTransMap.clear();
    }

    public static BufferedImage get3DDebugBuffImage(EntityObject entity) {
        // Created on the first call and reused by all later calls.
        if (debugRasterizer == null) {
            debugRasterizer = new DebugGraphicsRasterizer();
        }
        return debugRasterizer.getBufferedImageForEntity(entity);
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

	/**
	 * Selects the texture unit layout built by copyTexVertData: three units (source, lightmap
	 * filter, dest) when true, two (source, dest) when false. setFilterTexture only touches shapes
	 * with the three-unit layout.
	 */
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
    /**
     * These public matrices are mutable and are returned as-is by getIncrementMatrix.
     */
    public static Matrix4f HORIZ_SINGLE_STEP = new Matrix4f(Utility3D.H_S_S);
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
	/**
	 * Cube face planes used for correct cube mapping: top, bottom, back, front, right and left
	 */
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

	/**
	 * Controls whether forEach walks every child of a Switch or only the active ones.
	 */
	public static enum SwitchStyle
	{
		VisitAllSwitchChildren,
		VisitActiveSwitchChildren;
	}

	
	/**
	 * Callback for node visits, called once per matching node.
	 */
	public static abstract class NodeCallback
	{
		public abstract void function(Node node);
	}
	
	
	/**
	 * Collects every vertex under node breadth-first and passes each to vertexHandler. Shapes
	 * whose name contains "Shadow" are skipped. Only the active child of a Switch is followed. The
	 * scene read lock is held for the whole walk, and only when a ControlView3D exists; the
	 * finally block releases it even if the handler throws.
	 */
	public static void getVerticesFromModel(GroupNode node, boolean useWorldTransform, boolean stopAtRoot, VertexHandler vertexHandler)
	{
		final ControlView3D controlView = ControlView3D.getControlView3D();
		
		try
		{
			if (controlView != null)
			{
				ControlView3D.getReadLock();
			}
			
			Queue<Node> q = new LinkedList<Node>();
			if (node != null)
			{
				q.add(node);
			}
			
			final org.openmali.vecmath2.Point3f pt = new org.openmali.vecmath2.Point3f();
			org.xith3d.scenegraph.Transform3D tr;
			
			while(!q.isEmpty())
			{
				Node item = q.poll();
				if ((item instanceof Shape3D) && (item.getName().indexOf("Shadow") == -1))
				{
					Shape3D cur = (Shape3D) item;
					
					float[] verts = cur.getGeometry().getCoordinatesData().getData();
					
					tr = null;
					
					if (useWorldTransform || stopAtRoot)
					{
						if (useWorldTransform && (cur.getTransformGroup() != null))
						{
							tr = cur.getTransformGroup().getWorldTransform();
						}
						
						if (tr == null)
						{
							tr = new org.xith3d.scenegraph.Transform3D();
							
							TransformGroup tg = null;
							// With stopAtRoot the loop ends once p reaches node, so node's own
							// transform is never included. Without it, every ancestor up to the
							// scene root is accumulated. The local chain is also used when
							// useWorldTransform is set but no world transform is available.
							Node p = cur.getParent();
							// accumulate the transforms of all ancestors, optionally stopping at the given root
							do
							{
								if (p instanceof org.xith3d.scenegraph.TransformGroup)
								{
									final org.xith3d.scenegraph.TransformGroup ctg = (org.xith3d.scenegraph.TransformGroup) p;
									
									org.xith3d.scenegraph.Transform3D tr2 = new org.xith3d.scenegraph.Transform3D(ctg.getTransform());
									// Each ancestor's transform is multiplied on the left, so the
									// nearest parent is applied to the vertex first. For example,
									// with a parent that translates +1 in x and a grandparent that
									// scales by 2, vertex (1,0,0) becomes (2,0,0) and then
									// (4,0,0).
									tr2.mul(tr);
									tr = tr2;
								}
								
								p = p.getParent();
							}
							while ((p != null) && (!stopAtRoot || (p != node)));
						}
					}
					
					// Coordinates are read as packed x,y,z triples. pt is reused for every vertex,
					// which works because the handler receives plain floats rather than the point
					// itself.
					for (int i=0; i<verts.length; i+=3)
					{
						pt.setX(verts[i + 0]);
						pt.setY(verts[i + 1]);
						pt.setZ(verts[i + 2]);
						
						if (((useWorldTransform) || (stopAtRoot)) && (tr != null))
						{
							tr.transform(pt);
						}
						
						vertexHandler.handleVertex(pt.getX(), pt.getY(), pt.getZ());
					}
				}
				else if (item instanceof Switch)
				{
					final Switch sw = (Switch) item;
					q.add(sw.getChild(sw.getWhichChild()));
				}
				else if (item instanceof GroupNode)
				{
					q.addAll(((GroupNode) item).getChildren()); 
				}
			}
		}
		finally
		{
			if (controlView != null)
			{
				ControlView3D.releaseReadLock();
			}
		}
	}
	
	
	public static final BoundingCube calculateBoundingCube(GroupNode node, boolean useWorldTransform, boolean stopAtRoot, Matrix4f rotate)
	{
		// The rotation matrix is passed to the calculator before any vertex is collected.
		final BoundingCubeCalculator calculator = new BoundingCubeCalculator(rotate);
		
		getVerticesFromModel(node, useWorldTransform, stopAtRoot, calculator);
		
		return(calculator.getBoundingCube());
	}
	

	public static final BoundingCube calculateBoundingCube(GroupNode node, boolean useWorldTransform, boolean stopAtRoot)
	{
		final BoundingCubeCalculator calculator = new BoundingCubeCalculator();
		
		getVerticesFromModel(node, useWorldTransform, stopAtRoot, calculator);
		
		return(calculator.getBoundingCube());
	}
	
	
	/**
	 * Axis-aligned bounds of the points. For example, (1,5,2) and (3,0,4) give min (1,0,2) and max
	 * (3,5,4). A null or empty array gives a box with both corners at the origin.
	 */
	public static BoundingBox createBoundingBox(Point3f[] polyHull)
	{
		Point3f min = new Point3f();
		Point3f max = new Point3f();
		
		if (polyHull != null && polyHull.length > 0)
		{
			min.set(polyHull[0]);
			max.set(polyHull[0]);
			
			for (int i = 1; i < polyHull.length; i++)
			{
				if (polyHull[i].x < min.x)
				{
					min.x = polyHull[i].x;
				}
				
				if (polyHull[i].y < min.y)
				{
					min.y = polyHull[i].y;
				}
				
				if (polyHull[i].z < min.z)
				{
					min.z = polyHull[i].z;
				}
				
				if (polyHull[i].x > max.x)
				{
					max.x = polyHull[i].x;
				}
				
				if (polyHull[i].y > max.y)
				{
					max.y = polyHull[i].y;
				}
				
				if (polyHull[i].z > max.z)
				{
					max.z = polyHull[i].z;
				}
			}
		}
		
		return new BoundingBox(MathLibraryConversions.toXithPoint3f(min),MathLibraryConversions.toXithPoint3f(max));
	}	
	
	
	public static void fixGeometry(Group objectGroup)
	{
		for (Node node : (ArrayList<Node>) (ArrayList) objectGroup.getChildren())
		{
			if (node instanceof Shape3D)
			{
				TriangleArray ta = (TriangleArray) ((Shape3D) node).getGeometry();
				
				Point3f coords[] = new Point3f[ta.getVertexCount()];
				for (int i = 0; i < coords.length; i++)
				{
					org.openmali.vecmath2.Point3f coord = new org.openmali.vecmath2.Point3f();
					ta.getCoordinate(i, coord);

					Point3f coordp = MathLibraryConversions.toJavaPoint3f(coord);
					coord.setX(coordp.x);
					coord.setY(coordp.y);
					coord.setZ(coordp.z);
					
					ta.setCoordinate(i, coord);
				}
			}
		}
	}
	
	
	private static Group load3DS(String filepath, String filename)
	{
		Group result = new Group();
		
		try
		{
			// The file path is built from filepath, the platform separator and filename. The
			// loaded group is wrapped in a new Group. If loading fails or returns null, the empty
			// wrapper is returned.
			Group objectGroup = loadModelFromCache(new File(filepath + File.separator + filename), null);
			
			if (objectGroup != null)
			{
				result.addChild(objectGroup);
				return result;
			}
		}
		catch (IOException ioe)
		{
			IceExceptionHandler.handleCrash("Problem loading 3DS file", ioe);
		}

		return result;
	}
	
	
    /**
     * If the string contains any backslash, only backslashes separate parts; otherwise forward
     * slashes do. The last non-empty part is returned, so "models/chair.3ds" and
     * "models/chair.3ds/" both give "chair.3ds". An empty string gives "".
     */
    public static String parseFilename(String url)
    {
        String filename = new String();
        StringTokenizer st;
        if (url != null)
        {
	        if (url.indexOf("\\") > -1)
	        {
	            st = new StringTokenizer(url, "\\");
	        }
	        else
	        {
	            st = new StringTokenizer(url, "/");
	        }
            
            while (st.hasMoreTokens())
            {
            	filename = st.nextToken();
            }
	
	        return (filename);
        }
        else
		{
			return null;	
		}
    }

    
    /**
     * Joins every part except the last, each followed by "/", whatever separator the input used.
     * For example, "\a\b\c.3ds" gives "a/b/", and a single part gives "".
     */
    public static String parsePath(String url)
    {
        String temp = new String();
        String parsed = new String();
        StringTokenizer st;
        if (url != null)
        {
	        if (url.indexOf("\\") > -1)
	        {
	            st = new StringTokenizer(url, "\\");
	        }
	        else
	        {
	            st = new StringTokenizer(url, "/");
	        }
            
            while (st.hasMoreTokens())
            {
                temp = st.nextToken();
                if (st.hasMoreTokens())
                {
                    parsed += temp + "/";
                }
            }
            
            return (parsed);
		}	
        else
		{
			return null;
		}
    }
    
    
    
	/**
	 * Depth-first search with a case-insensitive name match. Returns the first match in child
	 * order, or null.
	 */
	public static Shape3D findShape(Node node, String nameToFind)
	{
		Shape3D result = null;
		if (node instanceof Shape3D)
		{
			Shape3D shape3d = (Shape3D) node;
			if(shape3d.getName().equalsIgnoreCase(nameToFind))
			{
				return shape3d;
			}
		}
		else if (node instanceof GroupNode)
		{
			GroupNode branch = (GroupNode) node;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					result = findShape(branch.getChild(i), nameToFind);
					if (result != null)
					{
						if (result.getName().equalsIgnoreCase(nameToFind))
						{
							return result;
						}
					}
				}
			}
		}
		return result;
	}
	
	
	public static boolean findByFirstLetter(Node node, String firstLetter)
	{
		boolean result = false;
		
		if (node.getName().startsWith(firstLetter))
		{
			return true;
		}
		else if (node instanceof GroupNode)
		{
			GroupNode group = (GroupNode) node;
			if (group.numChildren() > 0)
			{
				for (int i = 0; i < group.numChildren(); i++)
				{
					result = findByFirstLetter(group.getChild(i), firstLetter);
				}
			}
		}

		return result;
	}
	
	
	/**
	 * Case-sensitive substring match. Matches are appended to the caller's vector, which must not
	 * be null, and the same vector is returned.
	 */
	public static Vector<Shape3D> findShapesBySubstring(Node node, String nameToFind, Vector<Shape3D> shapes)
	{
		if (node instanceof Shape3D)
		{
			if (node.getName().indexOf(nameToFind) != -1)
			{
				shapes.add((Shape3D) node);
			}
		}
		else if (node instanceof GroupNode)
		{
			final GroupNode branch = (GroupNode) node;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					shapes = findShapesBySubstring(branch.getChild(i), nameToFind, shapes);
				}
			}
		}
		
		return(shapes);
	}
	
	
	/**
	 * Case-sensitive substring match. Returns the first match depth-first, or null.
	 */
	public static Shape3D findShapeBySubstring(Node node, String nameToFind)
	{
		Shape3D result = null;

		if (node instanceof Shape3D)
		{
			if (node.getName().indexOf(nameToFind) != -1)
			{
				return (Shape3D) node;
			}
		}
		else if (node instanceof GroupNode)
		{
			final GroupNode branch = (GroupNode) node;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					result = findShapeBySubstring(branch.getChild(i), nameToFind);
					if (result != null)
					{
						return result;
					}
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * Bounding cubes and shapes whose name contains "Shadow" do not count. Cross3D and
	 * Controller3D groups are never searched.
	 */
	public static boolean hasShape3D(Node node)
	{
		boolean result = false;

		if (node instanceof Shape3D)
		{
			if ((!(node instanceof Ice3DBoundingCube)) && (node.getName().indexOf("Shadow") == -1))
			{
				return true;
			}
		}
		else if (node instanceof GroupNode)
		{
			GroupNode branch = (GroupNode) node;
			
			if (branch.numChildren() > 0)
			{
				if ((node instanceof Cross3D) || (node instanceof Controller3D))
				{
					return result;
				}

				for (int i = 0; i < branch.numChildren(); i++)
				{
					result = hasShape3D(branch.getChild(i));
					if (result == true)
					{
						return result;
					}
				}
			}
		}

		return result;
	}
	
	
	/**
	 * Iterates through all Nodes of the given type. Ignores trivial stuff like the <code>Ice3DBoundingCube</code>.
	 * <br><i>GLODS</i> children will be visited once.
	 * <br>If a <code>Switch</code> node is encountered, then the complete set of children will be visited.
	 * 
	 * @param nodeClass the type of Nodes to visit
	 * @param modelRoot the Node to start traversing from
	 * @param callback the callback for the visited nodes
	 */
	public static <NT extends Node> void forEach_ignoreTrivial(Class<NT> nodeClass, Node modelRoot, final NodeCallback callback)
	{
		// With VisitAllSwitchChildren a Switch is walked like any plain group, so every child is
		// visited. The GLODS first-child rule only takes effect under VisitActiveSwitchChildren.
		forEach_ignoreTrivial(nodeClass, modelRoot, SwitchStyle.VisitAllSwitchChildren, true, callback);
	}
	
	
	/**
	 * Iterates through all Nodes of the given type. Ignores trivial stuff like the <code>Ice3DBoundingCube</code>.
	 * 
	 * @param nodeClass the type of Nodes to visit
	 * @param modelRoot the Node to start traversing from
	 * @param switchStyle defines how {@link Switch}es are traversed
	 * @param useGlodsFirstChild defines if <code>GLODS</code>-objects should be treated in a special way during traversal
	 * @param callback the callback for the visited nodes
	 */
	public static <NT extends Node> void forEach_ignoreTrivial(Class<NT> nodeClass, Node modelRoot, final SwitchStyle switchStyle, final boolean useGlodsFirstChild, final NodeCallback callback)
	{
		// The callback runs before the children are visited. Nodes named exactly "Shadow" and
		// bounding cubes are not reported, but their children are still traversed.
		if (nodeClass.isAssignableFrom(modelRoot.getClass()))
		{
			if (modelRoot.getName().equals("Shadow"))
			{
				; // ignore it
			}
			else if (modelRoot instanceof Ice3DBoundingCube)
			{
				; // ignore it
			}
			else
			{
				callback.function(modelRoot);
			}
		}
		
		if ((modelRoot instanceof Switch) && (switchStyle == SwitchStyle.VisitActiveSwitchChildren))
		{
			Switch sw = (Switch) modelRoot;
			
			// For a GLODS switch only child 0 is visited, whatever its whichChild or mask says.
			if (useGlodsFirstChild && "GLODS".equalsIgnoreCase(modelRoot.getName()))
			{
				forEach_ignoreTrivial(nodeClass, sw.getChild(0), switchStyle, useGlodsFirstChild, callback);
			}
			else
			{
				int whichChild = sw.getWhichChild();
				
				// -2: all children are active, -3: the child mask selects the active children
				if ((whichChild == -2) || (whichChild == -3))
				{
					final BitSet mask;
					if (whichChild == -3)
					{
						mask = sw.getChildMask();
					}
					else
					{
						mask = new BitSet(sw.numChildren());
						mask.set(0, sw.numChildren());
					}
					
					for (int i=0; i<((GroupNode) modelRoot).numChildren(); i++)
					{
						if (mask.get(i))
						{
							final Node child = ((GroupNode) modelRoot).getChild(i);
							forEach_ignoreTrivial(nodeClass, child, switchStyle, useGlodsFirstChild, callback);
						}
					}
				}
				else if ((whichChild >= 0) && (whichChild < sw.getTotalNumChildren()))
				{
					forEach_ignoreTrivial(nodeClass, sw.getChild(whichChild), switchStyle, useGlodsFirstChild, callback);
				}
			}
		}
		else if (modelRoot instanceof GroupNode)
		{
			GroupNode branch = (GroupNode) modelRoot;
			if (branch.numChildren() > 0)
			{
				// Cross3D, Controller3D and GridPlane can still be reported themselves above, but
				// nothing beneath them is visited.
				if ((modelRoot instanceof Cross3D) || (modelRoot instanceof Controller3D) || (modelRoot instanceof GridPlane))
				{
					return;
				}
				else
				{
					for (int i = 0; i < branch.numChildren(); i++)
					{
						forEach_ignoreTrivial(nodeClass, branch.getChild(i), switchStyle, useGlodsFirstChild, callback);
					}
				}
			}
		}
	}
	
	
	/**
	 * Iterates through all Nodes of the modelRoot and invokes a callback for each one that passes the test.<br>
	 * <i>GLODS</i> children will be visited once. If a Switch node is encountered, then the complete set of children
	 * will be visited.
	 * 
	 * @param testor the test that checks if a Node should invoke the callback
	 * @param modelRoot the Node to start traversing from
	 * @param callback the callback for the visited nodes
	 */
	public static void forEach(Predicate<Node> testor, GroupNode modelRoot, Consumer<Node> callback)
	{
		forEach(testor, modelRoot, SwitchStyle.VisitAllSwitchChildren, true, callback);
	}
	
	
	/**
	 * Iterates through all Nodes of the modelRoot and invokes a callback for each one that passes the test.
	 * 
	 * @param testor the test that checks if a Node should invoke the callback
	 * @param modelRoot the Node to start traversing from
	 * @param switchStyle defines how {@link Switch}es are traversed
	 * @param useGlodsFirstChild defines if <code>GLODS</code>-objects should be treated in a special way during traversal
	 * @param callback the callback for the visited nodes
	 */
	public static void forEach(Predicate<Node> testor, Node modelRoot, final SwitchStyle switchStyle, final boolean useGlodsFirstChild, final Consumer<Node> callback)
	{
		// The test sees every node, with no trivial nodes skipped. The callback runs before the
		// children are visited.
		if (testor.test(modelRoot))
		{
			callback.accept(modelRoot);
		}
		
		if ((modelRoot instanceof Switch) && (switchStyle == SwitchStyle.VisitActiveSwitchChildren))
		{
			Switch sw = (Switch) modelRoot;
			
			if (useGlodsFirstChild && "GLODS".equalsIgnoreCase(modelRoot.getName()))
			{
				forEach(testor, sw.getChild(0), switchStyle, useGlodsFirstChild, callback);
			}
			else
			{
				int whichChild = sw.getWhichChild();
				
				// -2: all children are active, -3: the child mask selects the active children
				if ((whichChild == -2) || (whichChild == -3))
				{
					final BitSet mask;
					if (whichChild == -3)
					{
						mask = sw.getChildMask();
					}
					else
					{
						mask = new BitSet(sw.numChildren());
						mask.set(0, sw.numChildren());
					}
					
					for (int i=0; i<((GroupNode) modelRoot).numChildren(); i++)
					{
						if (mask.get(i))
						{
							final Node child = ((GroupNode) modelRoot).getChild(i);
							forEach(testor, child, switchStyle, useGlodsFirstChild, callback);
						}
					}
				}
				else if ((whichChild >= 0) && (whichChild < sw.getTotalNumChildren()))
				{
					forEach(testor, sw.getChild(whichChild), switchStyle, useGlodsFirstChild, callback);
				}
			}
		}
		else if (modelRoot instanceof GroupNode)
		{
			GroupNode branch = (GroupNode) modelRoot;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					forEach(testor, branch.getChild(i), switchStyle, useGlodsFirstChild, callback);
				}
			}
		}
	}

	
	/**
	 * Iterates through all Nodes of the given type and invokes a callback for each one.<br>
	 * <i>GLODS</i> children will be visited once. If a Switch node is encountered, then the complete set of children
	 * will be visited.
	 * 
	 * @param nodeClass the type of Nodes to visit
	 * @param modelRoot the Node to start traversing from
	 * @param callback the callback for the visited nodes
	 */
	public static <NT extends Node> void forEach(Class<NT> nodeClass, Node modelRoot, final NodeCallback callback)
	{
		forEach(nodeClass, modelRoot, SwitchStyle.VisitAllSwitchChildren, true, callback);
	}
	
	
	/**
	 * Iterates through all Nodes of the given type and invokes a callback for each one.
	 * 
	 * @param nodeClass the type of Nodes to visit
	 * @param modelRoot the Node to start traversing from
	 * @param switchStyle defines how {@link Switch}es are traversed
	 * @param useGlodsFirstChild defines if <code>GLODS</code>-objects should be treated in a special way during traversal
	 * @param callback the callback for the visited nodes
	 */
	public static <NT extends Node> void forEach(Class<NT> nodeClass, Node modelRoot, final SwitchStyle switchStyle, final boolean useGlodsFirstChild, final NodeCallback callback)
	{
		if (nodeClass.isAssignableFrom(modelRoot.getClass()))
		{
			callback.function(modelRoot);
		}
		
		if ((modelRoot instanceof Switch) && (switchStyle == SwitchStyle.VisitActiveSwitchChildren))
		{
			Switch sw = (Switch) modelRoot;
			
			if (useGlodsFirstChild && "GLODS".equalsIgnoreCase(modelRoot.getName()))
			{
				forEach(nodeClass, sw.getChild(0), switchStyle, useGlodsFirstChild, callback);
			}
			else
			{
				int whichChild = sw.getWhichChild();
				
				// -2: all children are active, -3: the child mask selects the active children
				if ((whichChild == -2) || (whichChild == -3))
				{
					final BitSet mask;
					if (whichChild == -3)
					{
						mask = sw.getChildMask();
					}
					else
					{
						mask = new BitSet(sw.numChildren());
						mask.set(0, sw.numChildren());
					}
					
					for (int i=0; i<((GroupNode) modelRoot).numChildren(); i++)
					{
						if (mask.get(i))
						{
							final Node child = ((GroupNode) modelRoot).getChild(i);
							forEach(nodeClass, child, switchStyle, useGlodsFirstChild, callback);
						}
					}
				}
				else if ((whichChild >= 0) && (whichChild < sw.getTotalNumChildren()))
				{
					forEach(nodeClass, sw.getChild(whichChild), callback);
				}
			}
		}
		else if (modelRoot instanceof GroupNode)
		{
			GroupNode branch = (GroupNode) modelRoot;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					forEach(nodeClass, branch.getChild(i), switchStyle, useGlodsFirstChild, callback);
				}
			}
		}
	}

	
	/**
	 * Iterates through all Shape3D nodes of the modelRoot and invokes a callback for each one.
	 * 
	 * @param modelRoot the Node to start traversing
	 * @param callback the callback for the visited Shape3D-nodes
	 */
	public static void forEachShape(Node modelRoot, final ShapeCallback callback)
	{
		// A node is checked as a Shape3D and then separately as a GroupNode, so a shape that is
		// also a group gets the callback and has its children visited.
		if (modelRoot instanceof Shape3D)
		{
			callback.function((Shape3D) modelRoot);
		}
		
		if (modelRoot instanceof GroupNode)
		{
			GroupNode branch = (GroupNode) modelRoot;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					forEachShape(branch.getChild(i), callback);
				}
			}
		}
	}
	
	
	/**
	 * Iterates through all IceBranchGroup nodes of the modelRoot and invokes a callback for each one.
	 */
	public static void forEachIceBranchGroup(Node modelRoot, final NodeCallback callback)
	{
		// A matching IceBranchGroup is not descended into, so IceBranchGroups nested inside it are
		// never reported.
		if (modelRoot instanceof IceBranchGroup)
		{
			callback.function(modelRoot);
		}
		else
		{
			if (modelRoot instanceof GroupNode)
			{
				GroupNode branch = (GroupNode) modelRoot;
				if (branch.numChildren() > 0)
				{
					for (int i = 0; i < branch.numChildren(); i++)
					{
						forEachIceBranchGroup(branch.getChild(i), callback);
					}
				}
			}
		}
	}
	
	
	/**
	 * Appends every Shape3D, including shadows and bounding cubes, to the caller's vector and
	 * returns that same vector.
	 */
	public static Vector<Shape3D> getAllShapes(Node node, Vector<Shape3D> shapes)
	{
		if (node instanceof Shape3D)
		{
			shapes.add((Shape3D) node);
		}
		else if (node instanceof GroupNode)
		{
			final GroupNode branch = (GroupNode) node;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					shapes = getAllShapes(branch.getChild(i), shapes);
				}
			}
		}
		
		return(shapes);
	}
	
	
	/**
	 * Every shape reached must already have an appearance with a material.
	 */
	public static void setAllNodesLightingEnabled(Node node)
	{
		if (node instanceof Shape3D)
		{
			((Shape3D) node).getAppearance().getMaterial().setLightingEnabled(true);
		}
		else if (node instanceof GroupNode)
		{
			final GroupNode branch = (GroupNode) node;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					setAllNodesLightingEnabled(branch.getChild(i));
				}
			}
		}
	}
	
	
	/**
	 * Each shape's whole appearance is replaced, so its material, textures and other attributes
	 * are dropped. Only a 0.3 grey coloring remains.
	 */
	public static void setAllBlack(Node node)
	{
		if (node instanceof Shape3D)
		{
			final Appearance appearance = new Appearance();
			appearance.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(0.3f, 0.3f, 0.3f)));
			((Shape3D) node).setAppearance(appearance);
		}
		else if (node instanceof GroupNode)
		{
			final GroupNode branch = (GroupNode) node;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					setAllBlack(branch.getChild(i));
				}
			}
		}
	}
	
	
	/**
	 * Breadth-first count of Shape3D nodes. When counts is given, their vertex totals are added to
	 * counts[0], which is never reset here, so the caller must zero it. A null node gives 0.
	 */
	public static int traverseCountShapes(Node node, int counts[])
	{
		int count = 0;
		
		Queue<Node> q = new LinkedList<Node>();
		q.add(node);
		
		while(!q.isEmpty())
		{
			Node item = q.poll();
			if (item instanceof Shape3D)
			{
				count++;
				
				if (counts != null)
				{
					Geometry g = ((Shape3D) item).getGeometry();
					counts[0] += g.getVertexCount();
				}
			}
			else if (item instanceof GroupNode)
			{
				q.addAll(((GroupNode) item).getChildren()); 
			}
		}
		
		return(count);
	}
	
	
	/**
	 * Lighting is turned off and flat shading is set on every shape that has an appearance. Shapes
	 * without an appearance are left as they are.
	 */
	public static void traverseSetLightMode(Node node)
	{
		Queue<Node> q = new LinkedList<Node>();
		q.add(node);
		
		while(!q.isEmpty())
		{
			Node item = q.poll();
			if (item instanceof Shape3D)
			{
				final Shape3D shape3d = (Shape3D) item; 
				
				Appearance app = shape3d.getAppearance();
				if (app != null)
				{
					Material m = app.getMaterial();
					if (m != null)
					{
						m.setLightingEnabled(false);
					}
					
					ColoringAttributes ca = app.getColoringAttributes(true);
					if (ca != null)
					{
						ca.setShadeModel(ShadeModel.FLAT);
					}
					app.setColoringAttributes(ca);
				}
			}
			
			if (item instanceof GroupNode)
			{
				q.addAll(((GroupNode) item).getChildren()); 
			}
		}
	}
	
	
	/**
	 * Only shapes that already have PolygonAttributes are changed. None are added.
	 */
	public static void traverseSetCulling(Node node, FaceCullMode faceCullMode)
	{
		Queue<Node> q = new LinkedList<Node>();
		q.add(node);
		
		while(!q.isEmpty())
		{
			Node item = q.poll();
			if (item instanceof Shape3D)
			{
				final Shape3D shape3d = (Shape3D) item; 
				
				Appearance app = shape3d.getAppearance();
				if (app != null)
				{
					PolygonAttributes pa = app.getPolygonAttributes();
					if (pa != null)
					{
						pa.setFaceCullMode(faceCullMode);
					}
				}
			}
			
			if (item instanceof GroupNode)
			{
				q.addAll(((GroupNode) item).getChildren()); 
			}
		}
	}
	
	
	/**
	 * Shapes whose name starts with "Cross" are left untouched. Every other shape needs an
	 * appearance with a material. It gets filled, back-culled polygons and a full white emissive
	 * color, and its transparency attributes are removed.
	 */
	public static void traverse(Node node)
	{
		if (node instanceof Shape3D)
		{
			if (!node.getName().startsWith("Cross"))
			{
				RenderingAttributes ra = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, false, 0, TestFunction.ALWAYS);
				
				((Shape3D) node).getAppearance().setPolygonAttributes(
						Ice3dAppearance.getNewOrExistingPolygonAttributes(
								PolygonAttributes.POLYGON_FILL,
								PolygonAttributes.CULL_BACK,
								0));
				((Shape3D) node).getAppearance().getMaterial().setEmissiveColor(1.0f, 1.0f, 1.0f);
				((Shape3D) node).getAppearance().setRenderingAttributes(ra);
				((Shape3D) node).getAppearance().setTransparencyAttributes(null);
			}
		}
		else if (node instanceof GroupNode)
		{
			GroupNode branch = (GroupNode) node;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					traverse(branch.getChild(i));
				}
			}
		}
	}

    /**
     * Adds all Controler3D objects that intersect the given ray
     * to the given ArrayList
     *
     * @param n
     * @param intersections
     * @param ray
     */
    public static void traverseIntersectRay(Node n, ArrayList intersections, Ray ray) {
        if (n instanceof Shape3D) {
            // Shape3Ds are leaf nodes, so we're done
            return;
        } else if (n instanceof GroupNode && ((GroupNode) n).numChildren() > 0) {
            // Only groups with at least one child get here, so a Controler3D with no children is
            // never tested. A controller is added before its descendants, so outer controllers
            // come first in intersections.
            if (n instanceof Controler3D) {
                // Test whether the ray intersects the controller
                if (((Controler3D) n).intersectsRay(ray)) {
                    intersections.add(n);
                }
            }
            for (int i = 0; i < ((GroupNode) n).numChildren(); i++)
                traverseIntersectRay(((GroupNode) n).getChild(i), intersections, ray);
        }
    }

    public static void traverseShowBounds(Node n, boolean shouldChangeShapes, boolean showShapes, boolean shouldChangeGroups, boolean showGroups, boolean shouldChangeSuperShapes, boolean showSuperShapes) {
        // Shapes whose name starts with "Cross" keep their bounds setting.
        if (shouldChangeShapes && (n instanceof Shape3D) && (!n.getName().startsWith("Cross"))) {
            ((Shape3D) n).setShowBounds(showShapes);
        }
        // This check runs after the plain-shape step. When both steps apply to the same node,
        // showSuperShapes is the value that remains. A matching SuperShape is not descended into.
        if (shouldChangeSuperShapes && (n instanceof SuperShape)) {
            ((Shape3D) n).setShowBounds(showSuperShapes);
        } else if (n instanceof GroupNode && ((GroupNode) n).numChildren() > 0) {
            for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                if (shouldChangeGroups) {
                    n.setShowBounds(showGroups);
                }
                traverseShowBounds(((GroupNode) n).getChild(i), shouldChangeShapes, showShapes, shouldChangeGroups, showGroups, shouldChangeSuperShapes, showSuperShapes);
            }
        }
    }

    public static void traverseSetIgnoreBounds(Node n, boolean showBounds) {
        // Every node is set, including groups with no children, before its children are visited.
        n.setIgnoreBounds(showBounds);
        if (n instanceof GroupNode) {
            for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                traverseSetIgnoreBounds(((GroupNode) n).getChild(i), showBounds);
            }
        }
    }

    private static void replaceTextureWithNewTexture(Shape3D s, TextureUnit[] tus, int i, BufferedImage nb) {
        try {
            // Only the image changes. The unit's texture attributes and coordinate generation are
            // carried over into the new entry i of tus. On IOException, entry i stays as it was
            // and only an error is logged.
            tus[i] = Ice3dAppearance.getNewOrExistingTextureUnit(
                    ImagePool.getImagePool().getTexture(nb, true),
                    tus[i].getTextureAttributes(), tus[i].getTexCoordGeneration());
        } catch (IOException ioe) {
            logger.error("Did not replace texture properly for " + getEntityAndShapeName(s));
        }
    }

    private static void shrinkSolidTextureOfTexture2D(Shape3D shape, TextureUnit[] tus, int tuIndex, Texture2D t2d) {
        TextureImage2D ti2d = t2d.getImage0();
        if (ti2d != null) {
            BufferedImage bi = ti2d.getBufferedImage();
            if (bi != null) {
                int origWidth = bi.getWidth();
                int origHeight = bi.getHeight();
                // Images only one pixel wide or high are left as they are.
                if (origWidth <= 1 || origHeight <= 1) return;
                BufferedImage nb = ImageUtilities.reduceIfSolid(bi);
                // This is an identity check. Getting the same instance back from reduceIfSolid
                // means no replacement; a different instance is taken as the reduced image.
                if (nb != bi) {
                    replaceTextureWithNewTexture(shape, tus, tuIndex, nb);
                }
            }
        }
    }

    public static void traverseAndShrinkSolidTextures(Node n) {
        if (n instanceof Shape3D) {
            Shape3D shape = (Shape3D) n;
            Appearance app = shape.getAppearance();

            TextureUnit[] tus = null;
            if (app != null) tus = app.getTextureUnits();

            if (tus != null) {
                for (int i = 0; i < tus.length; i++) {
                    Texture t = tus[i].getTexture();
                    if (t != null && t instanceof Texture2D) {
                        Texture2D t2d = (Texture2D) t;
                        if (t2d != null) {
                            shrinkSolidTextureOfTexture2D(shape, tus, i, t2d);
                        }
                    }
                }
            }
        } else if (n instanceof GroupNode) {
            for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                traverseAndShrinkSolidTextures(((GroupNode) n).getChild(i));
            }
        }
    }

    public static void switchToWireFrame(Node n) {
        if (n instanceof Shape3D) {
            Appearance a = ((Shape3D) n).getAppearance();
            if (a != null) {
                PolygonAttributes pa = a.getPolygonAttributes();
                if (pa != null) {
                    // Only the polygon mode changes; cull mode and offset are kept. Shapes without
                    // an appearance or polygon attributes are left unchanged.
                    a.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(
                            PolygonAttributes.POLYGON_LINE,
                            pa.getFaceCullMode(), pa.getPolygonOffset()
                    ));
                }
            }

        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    switchToWireFrame(((GroupNode) n).getChild(i));
                }
            }
        }
    }

    /**
     * Resets shape appearance and changes coloring attributes to yellow.
     *
     * @param n - the node to start at.
     */
    public static void switchToWireSelect(Node n) {
        Colorf selectedColor = new Colorf(1.0f, 1.0f, 0.0f);
        switchToWireSelect(n, selectedColor);
    }

    /**
     * Resets shape appearance and changes coloring attributes to given color.
     *
     * @param n           - the node to start at.
     * @param selectColor - The color to use when highlighting shapes.
     */
    public static void switchToWireSelect(Node n, Colorf selectColor) {
        // The whole appearance is replaced, so the shape's previous material, textures and other
        // attributes are dropped. Names containing "Shadow" or "shadow" are skipped.
        if (n instanceof Shape3D && n.getName().indexOf("Shadow") == -1 && n.getName().indexOf("shadow") == -1) {

            // A null colour is defaulted separately for each shape, because the recursion passes
            // the null on.
            if (selectColor == null) {
                selectColor = new Colorf(1.0f, 1.0f, 0.0f);
            }

            // create and set appearance attributes
            Appearance a = new Appearance();
            PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0.0f);
            a.setPolygonAttributes(pa);
            RenderingAttributes ra = Ice3dAppearance.getNewOrExistingRenderingAttributes(false, true, 0.0f, TestFunction.LESS_OR_EQUAL);
            TransparencyAttributes ta = Ice3dAppearance.getNewOrExistingTransparencyAttributes(.7f);

            LineAttributes la = new LineAttributes(3.0f, LineAttributes.PATTERN_SOLID, false);
            // The width given to the constructor is overridden, so lines are drawn 1 wide.
            la.setLineWidth(1);


            ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(selectColor, ColoringAttributes.NICEST);


            a.setRenderingAttributes(ra);
            a.setColoringAttributes(ca);
            a.setLineAttributes(la);
            a.setTransparencyAttributes(ta);
            ((Shape3D) n).setAppearance(a);

            // Clear texture unit 0 so no texture is applied
            ((Shape3D) n).getAppearance().setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(null, null));

        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    switchToWireSelect(((GroupNode) n).getChild(i), selectColor);
                }
            }
        }
    }

    public static void switchToSolid(Node n) {
        if (n instanceof Shape3D) {
            Appearance a = ((Shape3D) n).getAppearance();
            if (a != null) {
                PolygonAttributes pa = a.getPolygonAttributes();
                if (pa != null) {
                    // Only the polygon mode changes; cull mode and offset are kept. Shapes without
                    // an appearance or polygon attributes are left unchanged.
                    a.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(
                            PolygonAttributes.POLYGON_FILL,
                            pa.getFaceCullMode(), pa.getPolygonOffset()
                    ));
                }
            }

        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    switchToSolid(((GroupNode) n).getChild(i));
                }
            }
        }
    }

    /**
     * Method will count all the geometry vertices of a given node
     *
     * @param n    The node to check
     * @param sumo The current running sum
     * @return The running sum of vertices
     */
    public static int countPolygons(Node n, int sumo) {
        // This adds vertices, not polygons. For example, shapes with 36 and 24 vertices give 60.
        if (n instanceof Shape3D) {
            sumo += ((Shape3D) n).getGeometry().getVertexCount();
        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    sumo = countPolygons(((GroupNode) n).getChild(i), sumo);
                }
            }
        }
        return sumo;
    }

    /**
     * Method will count the total number of vertices in a given node
     * Convenience method for countPolygons(Node n, int sumo)
     *
     * @param n The node to check
     * @return The total number of vertices
     */
    public static int getPolygonCount(Node n) {
        // The sum starts at zero. The static total is passed by value and is not updated by the
        // count.
        total = 0;
        return countPolygons(n, total);
    }

    /**
     * Method converts a TriangleArray geometry to an IndexedTriangleArray.
     *
     * @param s The Shape to convert
     */
    public static void convertToIndexed(Shape3D s) {
        // Only TriangleArray geometry is converted; any other geometry is left unchanged. The
        // index runs 0 to n-1, so no vertex is shared between triangles.
        if (s.getGeometry() instanceof TriangleArray) {
            org.openmali.vecmath2.Point3f tempPoint = new org.openmali.vecmath2.Point3f();
            TriangleArray array = (TriangleArray) s.getGeometry();
            float[] normalData = array.getNormalsData().getData();
            Point3f[] points = new Point3f[array.getVertexCount()];
            Vector3f[] vectors = new Vector3f[array.getVertexCount()];
            int[] index = new int[array.getVertexCount()];

            IndexedTriangleArray newShape = new IndexedTriangleArray(array.getVertexCount(), normalData.length - 3);
            // Set the coordinates
            for (int i = 0; i < array.getVertexCount(); i++) {
                s.getGeometry().getVertex(i, tempPoint);
                points[i] = MathLibraryConversions.toJavaPoint3f(tempPoint);
                for (int j = 0; j < array.getVertexCount(); j++) {
                    index[j] = j;
                    for (int k = 0; k < normalData.length; k += 3) {
                        vectors[j] = new Vector3f(normalData[k], normalData[k + 1], normalData[k + 2]);
                    }
                }
            }
            newShape.setIndex(index);
            newShape.setNormals(0, MathLibraryConversions.toXithArrayVector3f(vectors));
            newShape.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(points));
            newShape.setValidVertexCount(index.length);
            // Now set our new shape
            s.setGeometry(newShape);
        }
    }

    public static void traverseToIndexedGeo(Node n) {
        if (n instanceof Shape3D) {
            convertToIndexed((Shape3D) n);

        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    traverseToIndexedGeo(((GroupNode) n).getChild(i));
                }
            }
        }
    }

    /**
     * Uses white as the default hilight color.
     *
     * @param n - the node to start at.
     */
    public static void traverseHilight(Node n) {
        Colorf hilightColor = new Colorf(1.0f, 1.0f, 1.0f);
        traverseHilight(n, hilightColor);
    }

    /**
     * Older hilight traversal that colours shapes white.
     *
     * @param n
     */
    public static void oldTraverseHilight(Node n) {
        if (n instanceof Shape3D && n.getName().indexOf("Shadow") == -1 && n.getName().indexOf("shadow") == -1 && !(n instanceof Cross3D)) {
            Colorf hilightColor = new Colorf(1.0f, 1.0f, 1.0f);

            ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(hilightColor);
            ((Shape3D) n).getAppearance().setColoringAttributes(ca);

        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    traverseHilight(((GroupNode) n).getChild(i));
                }
            }
        }
    }

    /**
     * Traverses the scene graph and if given node is a shape,
     * applies given color to shape. Then passes node's children
     * back into the method until highlight is called on all the shapes.
     *
     * @param n
     * @param hilightColor
     */
    public static void traverseHilight(Node n, Colorf hilightColor) {
        // Shapes whose parent is a Cross3D are skipped, as are names containing "Shadow" or
        // "shadow".
        if (n instanceof Shape3D && n.getName().indexOf("Shadow") == -1 && n.getName().indexOf("shadow") == -1 && !(n.getParent() instanceof Cross3D)) {
            // The colour is copied so the ColoringAttributes lookup never holds the caller's
            // Colorf instance.
            Colorf newHilightColor = new Colorf(hilightColor);
            ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(newHilightColor);
            ((Shape3D) n).getAppearance().setColoringAttributes(ca);
            // After the coloring attributes change, the shader's colour multiplier for this shape
            // is updated from it. This needs the ControlView3D instance to exist.
            SceneGraphShaderManager sgsm = ControlView3D.getControlView3D().getSceneGraphShaderManager();
            sgsm.setShapeColorMultiplierUniform((Shape3D) n);
        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                // For an IceBranchGroup whose entity is a TransformableEntity, the entity's stored
                // colour replaces the incoming hilight colour for the whole subtree.
                // "GlassPanelTexture" takes precedence over "FixedWallColor". Without either key
                // the subtree starts again from the white default.
                String variableColoredTexKey = "GlassPanelTexture";
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    if (n instanceof IceBranchGroup) {
                        Paintable p = ((IceBranchGroup) n).getIceEntity();
                        if (p instanceof TransformableEntity) {
                            if (((TransformableEntity) p).containsAttributeKey(variableColoredTexKey)) {
                                String originalColorS = ((TransformableEntity) p).getAttributeValueAsString(variableColoredTexKey);
                                traverseHilight(((GroupNode) n).getChild(i), ConversionUtilities.stringToColor3f(originalColorS));
                            } else if (((TransformableEntity) p).containsAttributeKey("FixedWallColor")) {
                                String originalColorS = ((TransformableEntity) p).getAttributeValueAsString("FixedWallColor");
                                traverseHilight(((GroupNode) n).getChild(i), ConversionUtilities.stringToColor3f(originalColorS));
                            } else {
                                traverseHilight(((GroupNode) n).getChild(i));
                            }
                        } else {
                            traverseHilight(((GroupNode) n).getChild(i));
                        }
                    } else {
                        // White goes through the one-argument overload, which applies white
                        // anyway, so both branches pass the same colour down.
                        if (!hilightColor.equals(new Colorf(1.0f, 1.0f, 1.0f))) {
                            traverseHilight(((GroupNode) n).getChild(i), hilightColor);
                        } else {
                            traverseHilight(((GroupNode) n).getChild(i));
                        }
                    }
                }
            }
        }
    }

    /**
     * This will apply select coloring to the object being hilighted.
     */
    public static void traverseSelect(Node n) {
        // Only the capitalised "Shadow" is excluded here. Shapes directly under a Cross3D are
        // skipped.
        if (n instanceof Shape3D && n.getName().indexOf("Shadow") == -1 && !(n.getParent() instanceof Cross3D)) {
            Colorf sc = new Colorf(1.0f, 1.0f, 0.0f);
            ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(sc, ShadeModel.FLAT);
            ((Shape3D) n).getAppearance().setColoringAttributes(ca);
            SceneGraphShaderManager sgsm = ControlView3D.getControlView3D().getSceneGraphShaderManager();
            sgsm.setShapeColorMultiplierUniform((Shape3D) n);
        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    traverseSelect(((GroupNode) n).getChild(i));
                }
            }
        }
    }

    public static void traverseSetColor(Node n, Colorf color, boolean usePrivateAppearance) {
        traverseSetColor(n, color, usePrivateAppearance, false, false);
    }

    /**
     * Builds, once, a striped texture with percentage marks and an orientation label.
     */
    private static BufferedImage getStripedTexture() {
        // The image is built on the first call and the same instance is returned afterwards.
        if (stripedImage == null) {
            stripedImage = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
            int width = stripedImage.getWidth();
            int height = stripedImage.getHeight();
            for (int r = 0; r < height; r++) {
                for (int c = 0; c < width; c++) {
                    // There are 20 vertical stripes, each about 25.6 pixels wide on a 512-wide
                    // image. For example, c = 30 gives 600 / 512 = 1, which is odd, so that column
                    // is grey. Row 0 and column 0 form a black border.
                    int yNotches = 20 * r / height;
                    int xNotches = 20 * c / width;
                    int val;
                    if ((r == 0) || (c == 0)) {
                        val = 0xFF000000;
                    } else if (xNotches % 2 == 0) {
                        val = 0xFFFFFFFF;
                    } else {
                        val = 0xFF777777;
                    }
                    stripedImage.setRGB(c, r, val);
                }
            }
            Graphics2D g2d = (Graphics2D) stripedImage.getGraphics();
            g2d.setColor(Color.black);
            g2d.setFont(new Font("Arial", Font.PLAIN, 70));
            g2d.drawString("Text Orientation", 5, height - 5);

            g2d.setFont(new Font("Arial", Font.PLAIN, 32));
            // height serves both axes, which holds only while the image is square. At 20%, dx =
            // (int)(0.2 * 512 + 0.5) = 102, so the horizontal mark sits at y = 410, measured up
            // from the bottom, and the vertical mark at x = 102.
            for (int xNotch = 20; xNotch <= 80; xNotch += 20) {
                float fx = xNotch / 100f;
                int dx = (int) ((fx * height) + .5f);
                int x = height - dx;
                g2d.setColor(Color.black);
                g2d.drawLine(0, x, 100, x);
                g2d.drawString(xNotch + "%", 20, x - 1);
                g2d.drawLine(dx, height - 1, dx, height - 101);
                g2d.drawString(xNotch + "%", dx + 3, height - 65);
            }
        }
        return stripedImage;
    }

    private static TextureAttributes getStripedTextureAttributes(Colorf color) {
        TextureAttributes ta = new TextureAttributes();
        ta.setTextureMode(TextureMode.COMBINE);
        ta.setTextureBlendColor(color);
        // Two combine stages are multiplied: stage 0 is the constant blend colour and stage 1 is
        // the texture. White stripes come out as the given colour, and the 0x77 grey stripes as
        // that colour scaled by about 0.47 (0x77 / 0xFF).
        ta.setCombineRGBMode(TextureCombineMode.MODULATE);
        ta.setCombineRGBSource(0, TextureCombineSource.CONSTANT_COLOR);
        ta.setCombineAlphaSource(0, TextureCombineSource.CONSTANT_COLOR);
        ta.setCombineRGBFunction(0, TextureCombineFunction.SRC_COLOR);
        ta.setCombineAlphaFunction(0, TextureCombineFunction.SRC_ALPHA);

        ta.setCombineRGBSource(1, TextureCombineSource.TEXTURE_COLOR);
        ta.setCombineAlphaSource(1, TextureCombineSource.TEXTURE_COLOR);
        ta.setCombineRGBFunction(1, TextureCombineFunction.SRC_COLOR);
        ta.setCombineAlphaFunction(1, TextureCombineFunction.SRC_ALPHA);
        return Ice3dAppearance.getNewOrExistingTextureAttributes(ta);
    }

    public static void applyStripedTexture(int numTextureUnits, Appearance a, Colorf color) {
        BufferedImage img = getStripedTexture();
        try {
            Texture2D tex = ImagePool.getImagePool().getTexture(img, true);
            TextureAttributes ta = getStripedTextureAttributes(color);
            TextureUnit[] tus = null;
            if (tus == null) tus = new TextureUnit[numTextureUnits];
            // Only units 0 and 1 are ever filled, and the striped texture goes into a unit only
            // when it is the last one. With 1 unit, unit 0 gets the stripes; with 2, unit 1 gets
            // the stripes and unit 0 a plain white texture; with 0, tuCt is -1, the loop is
            // skipped and an empty array is set.
            int tuCt = Math.min(1, tus.length - 1);
            for (int i = tuCt; i >= 0; i--) {
                if (i == (tus.length - 1)) {
                    tus[i] = Ice3dAppearance.getNewOrExistingTextureUnit(tex, ta);
                } else {
                    tus[i] = Ice3dAppearance.getNewOrExistingTextureUnit(SceneGraphShaderManager.getPlainWhiteTexture(), Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE));
                }
            }
            a.setTextureUnits(tus);
        } catch (IOException ioe) {
            // On IOException the appearance keeps its previous texture units.
            ioe.printStackTrace();
        }
    }

    public static void traverseSetColor(Node n, Colorf color, boolean usePrivateAppearance, boolean striped, boolean showFill) {
        if (n instanceof Shape3D) {
            Shape3D shape = (Shape3D) n;
            Appearance useThisApp = null;
            // The shape gets a deep clone of its appearance. Each texture unit keeps its texture
            // but takes COMBINE texture attributes.
            if (usePrivateAppearance) {
                TextureAttributes ta = null;
                ta = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE);
                Appearance a = shape.getAppearance();
                TextureUnit[] tus = a.getTextureUnits();
                a = a.cloneNodeComponent(true);
                if (tus != null) {
                    for (int i = 0; i < tus.length; i++) {
                        tus[i] = Ice3dAppearance.getNewOrExistingTextureUnit(tus[i].getTexture(), ta);
                    }
                    a.setTextureUnits(tus);
                }
                useThisApp = a;
            } else {
                useThisApp = shape.getAppearance();
            }
            if (striped) {
                // The number of texture units comes from the geometry, not from the appearance.
                int numTUs = ((Shape3D) n).getGeometry().getNumTextureUnits();
                applyStripedTexture(numTUs, useThisApp, color);
                if (showFill) {
                    useThisApp.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(DrawMode.FILL, FaceCullMode.BACK));
                }
            }
            // The emissive colour is set as well, so a lit material shows the colour too.
            if (useThisApp.getMaterial() != null) {
                useThisApp.getMaterial().setEmissiveColor(color);
            }
            ColoringAttributes ca = Ice3dAppearance.getNewOrExistingColoringAttributes(color);
            ca.setColor(color);
            useThisApp.setColoringAttributes(ca);
            {
                // The appearance is marked changed, then removed and set again, so the final
                // setAppearance is a real change even when useThisApp is already the shape's
                // current appearance.
                useThisApp.setChangedRecursive(true);
                shape.setAppearance(null);
                shape.setAppearance(useThisApp);

            }

        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    traverseSetColor(((GroupNode) n).getChild(i), color, usePrivateAppearance);
                }
            }
        }
    }

    public static void traverseSetColor(Node n, Colorf color) {
        traverseSetColor(n, color, false);
    }

    public static void traverseSetLineColor(Node n, Colorf color) {
        if (n instanceof Shape3D) {

            Shape3D shape = (Shape3D) n;
            Appearance a = shape.getAppearance();
            // The existing ColoringAttributes object is changed in place, so every appearance
            // holding that same object sees the new colour.
            a.getColoringAttributes().setColor(color);
        } else if (n instanceof GroupNode) {
            if (((GroupNode) n).numChildren() > 0) {
                for (int i = 0; i < ((GroupNode) n).numChildren(); i++) {
                    traverseSetLineColor(((GroupNode) n).getChild(i), color);
                }
            }
        }
    }

	public static void traverseSetSelectionNodesVisible(Node startNode, boolean b) { //NOT MESHES - CUBES and SHADOWS AND CAGES
		if (startNode == null)
			return;
        
		// Any node whose name starts with "Cross" must be a Shape3D, or the cast below throws.
		if (startNode instanceof Ice3DBoundingCube || startNode.getName().startsWith("Cross")) { //BOUNDING BOX and CAGE
            Shape3D boundingCube = (Shape3D) startNode;
            boundingCube.setVisible(b);
		} else if (startNode instanceof GroupNode && ((GroupNode) startNode).numChildren() > 0) {
            // A Switch only contributes its current child; children that are not selected keep
            // their visibility.
            if (startNode instanceof Switch){
                Switch sw = (Switch)startNode;
                Node nodeChild = sw.getCurrentChild();
                if (nodeChild != null) {
                    traverseSetSelectionNodesVisible(nodeChild, b);
                }
            }
            else{
                for( int i = 0; i < ((GroupNode)startNode).numChildren(); i++ ) {
                    Node nodeChild = ((GroupNode)startNode).getChild(i);
                    traverseSetSelectionNodesVisible(nodeChild, b);
                }
            }
		}

	}

	public static void traverseSetPickable(Node startNode) { //NOT MESHES - CUBES and SHADOWS AND CAGES
        
		// Shadows, bounding cubes and "Cross" cages are never made pickable. An invisible shape is
		// left as it was, not forced to unpickable.
		if (startNode instanceof Shape3D && startNode.getName().indexOf("Shadow") == -1 && startNode.getName().indexOf("shadow") == -1 &&
            !(startNode instanceof Ice3DBoundingCube) && !startNode.getName().startsWith("Cross")) {
            if (((Shape3D)startNode).isVisible())
                ((Shape3D)startNode).setPickable(true);
		} else if (startNode instanceof GroupNode) {
            // An empty group is not marked pickable.
            if (((GroupNode)startNode).numChildren() > 0) {
                startNode.setPickable(true);
                if (startNode instanceof Switch) {
                    Switch sw = (Switch) startNode;
                    Node geometricallyCorrectChild = sw.getCurrentChild();
                    if (geometricallyCorrectChild != null) {
                        traverseSetPickable(geometricallyCorrectChild);
                    } else if (sw.getWhichChild() == Switch.CHILD_ALL) {
                        //ALL CHILDREN SELECTED, SO DO ALL OF THEM
                        traverseChildrenSetPickable(startNode);
                    }
                }
                else{
                    traverseChildrenSetPickable(startNode);
                }
            }
        }

	}

    protected static void traverseChildrenSetPickable(Node startNode){
        for (int i = 0; i < ((GroupNode) startNode).numChildren(); i++) {
            Node nodeChild = ((GroupNode) startNode).getChild(i);
            traverseSetPickable(nodeChild);
        }
    }

	/**
	 * Unlike traverseSetPickable, this has no exclusions and visits every child of a Switch, not
	 * only the current one.
	 */
	public static void traverseSetUnPickable(Node startNode) {
		if (startNode instanceof Shape3D) {
			((Shape3D) startNode).setPickable(false);
		} else if (startNode instanceof GroupNode) {
			startNode.setPickable(false);
			for( int i = 0; i < ((GroupNode) startNode).numChildren(); i++ ) {
				Node nodeChild = ((GroupNode) startNode).getChild(i);
				traverseSetUnPickable(nodeChild);
			}
		}
	}

	public static void traverseSetControllersParentsPickable(Node startNode) {
		if (!(startNode instanceof Shape3D) && startNode instanceof GroupNode) {
			// A controller's own subtree and every ancestor up to the root become pickable.
			// Traversal then continues below it, so nested controllers are handled too.
			if (startNode instanceof Controller3D){
				//to group the controller is on
				startNode.setPickable(true);
				traverseSetPickable(startNode);
				//now up to the root
				setBranchPickable(startNode);
			}
			if (startNode instanceof Switch){
				Switch sw = (Switch)startNode;
				Node nodeChild = sw.getCurrentChild();
				if (nodeChild != null) {
					traverseSetControllersParentsPickable(nodeChild);
				}
			}
			else{
				for( int i = 0; i < ((GroupNode) startNode).numChildren(); i++ ) {
					Node nodeChild = ((GroupNode) startNode).getChild(i);
					traverseSetControllersParentsPickable(nodeChild);
				}
			}
		}
	}

	public static void setBranchPickable(Node startNode) {
		// Walks parent links up to the root. Any failure is passed to the crash handler instead of
		// being thrown to the caller.
		try{
			if (startNode != null){
				startNode.setPickable(true);
				if (startNode.getParent() != null){
					setBranchPickable(startNode.getParent());
				}
			}
		}
		catch (Exception e){
			IceExceptionHandler.handleCrash("Problem setting Branch pickable", e);
		}

	}

	public static void traverseSetShapeNames(Node startNode, String sourceName, String desiredName) {
		// Every Shape3D below gets desiredName, whatever its current name.
		if (startNode instanceof Shape3D) {
			((Shape3D)startNode).setName(desiredName);
		} else if (startNode instanceof GroupNode) {
			if (((GroupNode)startNode).numChildren() > 0) {
				for( int i = 0; i < ((GroupNode)startNode).numChildren(); i++ ) {
					Node nodeChild = ((GroupNode)startNode).getChild(i);
					traverseSetShapeNames(nodeChild, sourceName, desiredName);
				}
			}
		}
	}


	public static void traverseSetTransparency(Node startNode, float transparency) {
		if (startNode instanceof Shape3D) {
			// The shape must already have an appearance, or this throws. Only the transparency
			// attributes are swapped.
			TransparencyAttributes transA = Ice3dAppearance.getNewOrExistingTransparencyAttributes(transparency);
			((Shape3D)startNode).getAppearance().setTransparencyAttributes(transA);

		} else if (startNode instanceof GroupNode) {
			if (((GroupNode)startNode).numChildren() > 0) {
				for( int i = 0; i < ((GroupNode)startNode).numChildren(); i++ ) {
					Node nodeChild = ((GroupNode)startNode).getChild(i);
					traverseSetTransparency(nodeChild, transparency);
				}
			}
		}
	}

	public static void traverseSetLayerTransparency(Node startNode, float transparency) {
		if (startNode instanceof Shape3D) {

			// Get shape
			Shape3D shape = (Shape3D) startNode;

			// Ignore shadows
			if (shape.getName().equals("Shadow")) {
				return;
			}

			// Get original appearance
			Appearance originalAppearance = shape.getAppearance();
			if (originalAppearance != null) {

				// Set transparency through cached appearances
				int oldCacheKey = shape.getAppearanceKey();
				Appearance baseAppearance = shape.getCachedAppearance(0);

				// Key 0 selects the base appearance; any other level becomes 0x400 plus whole
				// hundredths, so 0.5 gives 0x400 | 50 = 0x432. Levels that round to the same
				// hundredth share one cached appearance.
				int cacheKey = 0x400 | (int)(transparency / 0.01f);
				if (transparency < 0.01f) {
					cacheKey = 0;
				}
				if (cacheKey != oldCacheKey) {
					// Only one layer level is kept cached per shape. Moving to another level drops
					// every 0x400 entry, but the base entry at key 0 stays.
					shape.clearCachedAppearancesWithMask(0x400);
				}

				if (shape.hasCachedAppearance(cacheKey)) {
					shape.restoreCachedAppearance(cacheKey);
				}
				else {
					Appearance appearance = originalAppearance.cloneNodeComponent(false);

					float existingTransparency = 0.0f;
					if (baseAppearance.getTransparencyAttributes() != null) {
						existingTransparency = baseAppearance.getTransparencyAttributes().getTransparency();
					}

					// Combines the new layer with the base appearance's own transparency rather
					// than replacing it: 0.5 over an existing 0.2 gives 1 - 0.5 * 0.8 = 0.6.
					transparency = 1 - (1 - transparency) * (1 - existingTransparency);

					TransparencyAttributes transA = Ice3dAppearance.getNewOrExistingTransparencyAttributes(transparency);
					appearance.setTransparencyAttributes(transA);

					shape.addAppearance(cacheKey, appearance);
				}

				// Set color map for lighting
				if (LightingOptions.isLightingEnabled()) {
					ControlView3D.getAnInstance().getSceneGraphShaderManager().setShapeColorMultiplierUniform(shape);
				}
			}

			// When a new appearance was just built, this test sees the combined value from above,
			// not the caller's value.
			if (transparency < 0.01f) {
				Geometry geom = shape.getGeometry();
				if (geom != null) {
					GeomNioFloatData colorData = geometryVertexColorsTransMap.get(geom);
					if (colorData != null) {
						geom.setColorData(colorData);
					}
				}
			} else {
				Geometry geom = shape.getGeometry();
				if (geom != null) {
					// Vertex colours are moved out of the geometry while it is see-through and
					// kept in the static map under the same geometry, so the near-opaque branch
					// above can put them back.
					if (geom.hasColors()) {
						GeomNioFloatData colorData = geom.getColorData();
						if (colorData != null) {
							geom.setColorData(null);
							geometryVertexColorsTransMap.put(geom, colorData);
						}
					}
				}
			}
		}
		else if (startNode instanceof GroupNode) {
			if (((GroupNode)startNode).numChildren() > 0) {
				for( int i = 0; i < ((GroupNode)startNode).numChildren(); i++ ) {
					Node nodeChild = ((GroupNode)startNode).getChild(i);
					traverseSetLayerTransparency(nodeChild, transparency);
				}
			}
		}
	}


	public static void traverseSetTransparencyForSnappable(Node startNode, float transparency) {
		if (startNode instanceof Shape3D && startNode.getName().indexOf("Shadow") == -1) {
			TransparencyAttributes transA = Ice3dAppearance.getNewOrExistingTransparencyAttributes(transparency);
			RenderingAttributes rendA = Ice3dAppearance.getNewOrExistingRenderingAttributes(false, true, 0.0f, TestFunction.LESS_OR_EQUAL);
			ColoringAttributes colA = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(0.25f, 0.55f, 0.95f), ColoringAttributes.NICEST);
			((Shape3D)startNode).setAppearance(new Appearance());
			((Shape3D)startNode).getAppearance().setColoringAttributes(colA);
			((Shape3D)startNode).getAppearance().setTransparencyAttributes(transA);
			((Shape3D)startNode).getAppearance().setRenderingAttributes(rendA);

		} else if (startNode instanceof GroupNode) {
			if (((GroupNode)startNode).numChildren() > 0) {
				for( int i = 0; i < ((GroupNode)startNode).numChildren(); i++ ) {
					Node nodeChild = ((GroupNode)startNode).getChild(i);
					traverseSetTransparencyForSnappable(nodeChild, transparency);
				}
			}
		}
	}

	public static void traverseSetColTransparency(Node startNode, Colorf icc, float transparency) {
		if (startNode instanceof Shape3D) {
			Appearance app = new Appearance();
			TransparencyAttributes transA = Ice3dAppearance.getNewOrExistingTransparencyAttributes(transparency);
			ColoringAttributes colA = Ice3dAppearance.getNewOrExistingColoringAttributes(icc);
			RenderingAttributes rendA = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, false, 0.0f, TestFunction.ALWAYS);
			app.setRenderingAttributes(rendA);
			app.setTransparencyAttributes(transA);
			app.setColoringAttributes(colA);
			((Shape3D)startNode).setAppearance(app);
		} else if (startNode instanceof GroupNode) {
			if (((GroupNode)startNode).numChildren() > 0) {
				for( int i = 0; i < ((GroupNode)startNode).numChildren(); i++ ) {
					Node nodeChild = ((GroupNode)startNode).getChild(i);
					traverseSetColTransparency(nodeChild, icc, transparency);
				}
			}
		}
	}

	public static void createShapeAndAddToModel(GroupNode target, Point3f[] coords, IceMaterial material) {
		Point3f[] triangles = triangulateCoords(coords);

		Geometry shapeGeom = createPolygonViaTriangles(triangles, 0.0f, 0.0f, 0.0f, 0.0f, 15);
		// If triangulation yields no vertices, nothing is added to target.
		if (shapeGeom.getVertexCount() > 0) {

			Shape3D shape = new Shape3D();
			shape.setGeometry(shapeGeom);
			Appearance shapeApp = new Appearance();
			if (material != null) {
				TextureUnit[] newTexUnit = new TextureUnit[1];
				newTexUnit[0] = getTextureFromMaterial(material);
				shapeApp.setTextureUnits(newTexUnit);
			}

			PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, -0.5f);
			shapeApp.setPolygonAttributes(pa);

			shape.setAppearance(shapeApp);
			target.addChild(shape);
		}
	}

	public static void createShapeAndAddToModel(GroupNode target, Point3f[] coords, TextureUnit texUnit) {
		Point3f[] triangles = triangulateCoords(coords);

		Geometry shapeGeom = createPolygonViaTriangles(triangles, 0.0f, 0.0f, 0.0f, 0.0f, 15);
		if (shapeGeom.getVertexCount() > 0) {

			Shape3D shape = new Shape3D();
			shape.setGeometry(shapeGeom);
			Appearance shapeApp = new Appearance();
			if (texUnit != null) {
				TextureUnit[] newTexUnit = new TextureUnit[1];
				newTexUnit[0] = texUnit;
				shapeApp.setTextureUnits(newTexUnit);
			}

			PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, -0.5f);
			shapeApp.setPolygonAttributes(pa);

			shape.setAppearance(shapeApp);
			target.addChild(shape);
		}
	}

	public static Appearance createShadowAppearance(final String form, final String shadowDefaultName) {
		try {
			final Texture2D shadowTexture = ImagePool.getImagePool().getTexture(form, shadowDefaultName, true);
			return (createShadowAppearance(shadowTexture));
		}
		catch (IOException ex) {
			return(null);
		}
	}

	public static Appearance createShadowAppearance(final Texture2D shadowTexture) {
		Appearance shapeApp = new Appearance();
		PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, -1.0f);
		shapeApp.setPolygonAttributes(pa);
		TextureAttributes textattrs = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.BLEND);
		TransparencyAttributes transattrs = Ice3dAppearance.getNewOrExistingTransparencyAttributes(0.78f, BlendMode.BLENDED, false);
		RenderingAttributes rendAttrs = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, false, 0.0f, TestFunction.ALWAYS);
		ColoringAttributes coloringAttrs = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(0, 0, 0), ColoringAttributes.NICEST);

		shapeApp.setColoringAttributes(coloringAttrs);
		shapeApp.setTransparencyAttributes(transattrs);
		shapeApp.setRenderingAttributes(rendAttrs);
		shapeApp.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(shadowTexture, textattrs));

		return(shapeApp);
	}

	public static Appearance createShadowAppearanceForBeams(final Texture2D shadowTexture) {

		Appearance shapeApp = new Appearance();
		PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0.0f);
		shapeApp.setPolygonAttributes(pa);
		TextureAttributes textattrs = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.BLEND);
		TransparencyAttributes transattrs = Ice3dAppearance.getNewOrExistingTransparencyAttributes(0.75f, BlendMode.BLENDED, false);
		RenderingAttributes rendAttrs = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, false, 0.0f, TestFunction.ALWAYS);
		ColoringAttributes coloringAttrs = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(0, 0, 0), ColoringAttributes.NICEST);

		shapeApp.setColoringAttributes(coloringAttrs);
		shapeApp.setTransparencyAttributes(transattrs);
		shapeApp.setRenderingAttributes(rendAttrs);
		shapeApp.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(shadowTexture, textattrs));

		return(shapeApp);
	}

	public static TransformGroup switchShadowTexture(Node shadowNode, String filenameWithPath) {
		// shadowNode must contain a Shape3D and be a TransformGroup, or this throws.
		switchShadowTexture(Utility3D.findFirstShape(shadowNode), filenameWithPath);
		return((TransformGroup)shadowNode);
	}

	public static void switchShadowTexture(Shape3D shadowShape, String filenameWithPath) {
		//Load texture from that path
		Texture2D shadowTexture = null;
		try {
			shadowTexture = ImagePool.getImagePool().getTexture(filenameWithPath, true);
		} catch (IOException ex) {
			// On a load failure a placeholder texture is used, so the shape still gets a shadow
			// appearance.
			shadowTexture = (Texture2D)ImagePool.getImagePool().getFileNotFoundTexture("Could not load texture", filenameWithPath);
		}

		shadowShape.setAppearance(createShadowAppearance(shadowTexture));
	}

	public static void traversePrint3DTree(Node startNode) {
		if (startNode instanceof Shape3D) {
			logger.debug("\t\t-> " + startNode.getName() + " of " + startNode.getClass() + " hash: " + startNode.hashCode());
			logger.debug("\t\t\t-> GEO: " + ((Shape3D) startNode).getGeometry().hashCode());
		}
		else if (startNode instanceof GroupNode) {
			logger.debug("\t-> " + startNode.getName() + " of  " + startNode.getClass() + " hash: " + startNode.hashCode());
			for (int j = 0; j < ((GroupNode) startNode).numChildren(); j++) {
				Node geometryPart = ((GroupNode) startNode).getChild(j);
				traversePrint3DTree(geometryPart);
			}
		}
	}

	/**
	 * Depth-first in child order; returns the first Shape3D found, or null if there is none.
	 */
	public static Shape3D findFirstShape(Node startNode) {

		Shape3D result = null;
		if (startNode instanceof Shape3D) {
			result = (Shape3D)startNode;
		} else if (startNode instanceof GroupNode) {
			if (((GroupNode)startNode).numChildren() > 0) {
				for( int i = 0; i < ((GroupNode)startNode).numChildren(); i++ ) {
					Node nodeChild = ((GroupNode)startNode).getChild(i);
					result = findFirstShape(nodeChild);
					if (result != null) {
						break;
					}
				}


			}
		}

		return(result);
	}

	/**
	 * dstNode must have the same tree shape as srcNode. A group with no children keeps its own
	 * name, because names are only copied inside the loop.
	 */
	public static void copyNodeNames(Node srcNode, Node dstNode) {
		if (!(srcNode instanceof GroupNode)) {
			if (IceApp.TEXTURE_DEBUG) {
				logger.debug("Utility3D.CopyNodesNames: " + srcNode.getName());
			}
			dstNode.setName(srcNode.getName());
		} else {
			for( int i = 0; i < ((GroupNode)srcNode).numChildren(); i++ ) {
				dstNode.setName(srcNode.getName());
				copyNodeNames(((GroupNode)srcNode).getChild(i), ((GroupNode)dstNode).getChild(i));
			}
		}
	}

	public static TransformGroup copyTexVertData(Node src, Node dst, final String shadow_texture, final String texture) {
		TransformGroup result = new TransformGroup();

		Shape3D srcShape = Utility3D.findFirstShape(src);
		Shape3D dstShape = Utility3D.findFirstShape(dst);

		Shape3D newShape = copyTexVertData(srcShape, dstShape, shadow_texture, texture);

		// Wraps the new shape under an identity transform.
		result.setTransform(new Transform3D());
		result.addChild(newShape);

		return (result);
	}

	public static Group createCorrectedModel(final Group model, final String tex_folder, final String id) {
		if (IceApp.TEXTURE_DEBUG) {
			logger.debug("Utility3D.createCorrectedModel(BranchGroup, path, id): id:" + id);
		}
		Group out_model = new Group();
		TransformGroup mesh_tg = new TransformGroup();
		String folder = tex_folder;

		Vector<Shape3D> v = new Vector<Shape3D>();
		Shape3D shadowShape = Utility3D.findShapeBySubstring(model, "Shadow");
		if (IceApp.TEXTURE_DEBUG) {
			logger.debug("  -> ShadowShape: " + shadowShape);
		}
		if (shadowShape != null) {
			final String shadowTexture = shadowShape.getName() + ".tga";
			// The folder is joined by plain concatenation, so tex_folder must end with a path
			// separator.
			Utility3D.switchShadowTexture(shadowShape, folder + shadowTexture);
			if (IceApp.TEXTURE_DEBUG) {
				logger.debug("     Shadow Texture: " + shadowTexture);
			}
			// Only the first shape whose name contains "Shadow" is moved. Its texture is "<shape
			// name>.tga" and is read from the folder.
			shadowShape.getParent().removeChild(shadowShape);
			mesh_tg.addChild(shadowShape);
		}

		Vector<Shape3D> uvOnes = Utility3D.findShapesBySubstring(model, "_UV1", v);
		if (IceApp.TEXTURE_DEBUG) {
			logger.debug("  -> uvOnes, count: " + uvOnes.size());
		}
		for (Shape3D uvOneShape : uvOnes) {
			if (IceApp.TEXTURE_DEBUG) {
				logger.debug("       uvOneShape Name: " + uvOneShape.getName());
			}
			// Shape names must follow "<node>_UV1_<texture>". For example, "Desk_UV1_Oak" gives
			// node "Desk" and texture "Oak.jpg". A name containing "_UV1" but not "_UV1_" has no
			// second part, and names1[1] throws.
			final String[] names1 = uvOneShape.getName().split("_UV1_");
			final String texture = names1[1] + ".jpg";
			final String node_name = names1[0];
			if (IceApp.TEXTURE_DEBUG) {
				logger.debug("          - Widget name:" + node_name);
			}

			if (IceApp.TEXTURE_DEBUG) {
				logger.debug("          - Searching for UV2:" + node_name + "_UV2");
			}
			Shape3D uvTwoShape = Utility3D.findShapeBySubstring(model, node_name + "_UV2");
			if (IceApp.TEXTURE_DEBUG) {
				logger.debug("          - UV2:" + uvTwoShape);
			}

			if (IceApp.TEXTURE_DEBUG) {
				logger.debug("          - Searching for UV3:" + node_name + "_UV3");
			}
			Shape3D uvThreeShape = Utility3D.findShapeBySubstring(model, node_name + "_UV3");
			if (IceApp.TEXTURE_DEBUG) {
				logger.debug("          - UV3:" + uvThreeShape);
			}

			// UV2 takes priority over UV3, and a UV3 partner always gets "LetterF.jpg", which is
			// not prefixed with the folder.
			if (uvTwoShape != null) {
				String[] down2 = uvTwoShape.getName().split("_UV2_");
				String other = down2[1] + ".jpg";
				if (IceApp.TEXTURE_DEBUG) {
					logger.debug("         Use UV2: " + other);
				}

				mesh_tg.addChild(copyTexVertData(uvOneShape, uvTwoShape, folder + texture, folder + other));
			} else {
				if (uvThreeShape != null) {
					String other = "LetterF.jpg";
					if (IceApp.TEXTURE_DEBUG) {
						logger.debug("        Use UV3: " + other);
					}
					mesh_tg.addChild(copyTexVertData(uvOneShape, uvThreeShape, folder + texture, other));
				} else {
					if (IceApp.TEXTURE_DEBUG) {
						logger.debug("        No UV to use, just adding UV1.");
					}

					if (IceApp.TEXTURE_DEBUG) {
						if (IceApp.TEXTURE_DEBUG) {
							logger.debug("               ASE Path: " + folder);
							logger.debug("           NodeList was: ");
						}

						ArrayList<Object> children = new ArrayList<Object>();
						model.getChildren(children);
						for (Object obj : children) {
							if (obj instanceof Node) {
								if (IceApp.TEXTURE_DEBUG) {
									logger.debug("                  Name:  " + ((Node) obj).getName());
								}
							}
							else {
								if (IceApp.TEXTURE_DEBUG) {
									logger.debug("                Object:  " + obj);
								}
							}
						}
					}

					// The shape is detached first because a node can have only one parent, and it
					// is re-added under mesh_tg below.
					uvOneShape.getParent().removeChild(uvOneShape);
					Shape3D nonuv = Utility3D.applyTexVertData(uvOneShape, folder + texture);
					if (IceApp.TEXTURE_DEBUG) {
						logger.debug("          3D Shape: " + nonuv);
					}
					mesh_tg.addChild(nonuv);
				}
			}
		}

		// Only the shadow and the shapes built from "_UV1" parts reach the output. Other shapes in
		// the model are left out.
		out_model.addChild(mesh_tg);
		if (IceApp.TEXTURE_DEBUG) {
			logger.debug("            Converted Model: " + id);
		}
		ArrayList<Object> children = new ArrayList<Object>();
		out_model.getChildren(children);
		for (Object obj : children) {
			if (obj instanceof Node) {
				if (IceApp.TEXTURE_DEBUG) {
					logger.debug("                  Node Name:  " + ((Node) obj).getName());
				}
			}
			else {
				if (IceApp.TEXTURE_DEBUG) {
					logger.debug("                     Object:  " + obj);
				}
			}
		}
		if (IceApp.TEXTURE_DEBUG) {
			logger.debug("Utility3D.correctModelTextureMapping(BranchGroup, path, id): id:" + id + "  DONE");
		}


		return (out_model);
	}
	
  
	/**
	 *  Corrects the texture mapping on the models by scanning for shapes whose names contain UV1, UV2 or UV3.
	 *  UV1 - a "presentation" texture.
	 *  UV2 - a "printable" texture.
	 *  UV3 - an IceMaterial.
	 * 
	 * @param model
	 * @param path
	 * @return The root Group with corrected texture mapping.
	 */
	@Deprecated
	public static Group correctModelTextureMapping (Group model, String path)
	{
		Group root = new Group();
		TransformGroup tgRoot = new TransformGroup();
		
		String correctedPath = path;
		
		Vector vShapesPresent = new Vector();
		
		//---------------------------------------------------------------------------------------
		// handle the shadow
		
		Shape3D shadow = findShapeBySubstring(model, "Shadow");
		if (shadow != null)
		{
			String texturePath = shadow.getName() + ".tga";
			
			switchShadowTexture( shadow, correctedPath + shadow.getName() + ".tga");
			
			// A scene graph node has one parent, so the shadow is detached from the model before
			// joining tgRoot.
			shadow.getParent().removeChild(shadow);
			tgRoot.addChild(shadow);
		}
		
		//---------------------------------------------------------------------------------------
		// handle all the other geom
		
		// find all the UV1 textures
		Vector vShapes = findShapesBySubstring(model, "_UV1", vShapesPresent);
		
		//without UV1 shapes the model is returned unchanged
		if (vShapes.size() == 0)
		{
			return model;
		}
		else
		{
			Iterator it = vShapes.iterator();
			while (it.hasNext())
			{
				Shape3D sh = (Shape3D) it.next();
				String textureFileNameUV1 = null;

				//pull apart the name into the sub part names
				String[] names = sh.getName().split("_UV1_");
				if (names.length > 1)
					textureFileNameUV1 = names[1] + ".jpg";

				//get the other geom
				String modelName = names[0];

				// Partners are found by the part of the UV1 name before "_UV1_"; a UV2 partner
				// takes priority over a UV3 one, which gets the extrusion placeholder texture.
				Shape3D sh2 = findShapeBySubstring(model, modelName + "_UV2");
				Shape3D sh3 = findShapeBySubstring(model, modelName + "_UV3");
				
				if (sh2 != null)
				{
					String textureFileNameUV2 = null;
					
					names = sh2.getName().split("_UV2_");
					// A UV2 shape name must contain "_UV2_" followed by text, or names[1] is out
					// of bounds.
					textureFileNameUV2 = names[1] + ".jpg";

					tgRoot.addChild(copyTexVertData(sh, sh2, correctedPath + textureFileNameUV1, correctedPath + textureFileNameUV2));
				}
				else if (sh3 != null)
				{
					String textureFileNameUV2 = Path.THREE_D_EXTRUSIONS + "LetterF.jpg";
					
					tgRoot.addChild(copyTexVertData(sh, sh3, correctedPath + textureFileNameUV1, textureFileNameUV2));
				}
				else
				{
					sh.getParent().removeChild(sh);
					tgRoot.addChild(applyTexVertData(sh, correctedPath + textureFileNameUV1));
				}
			}
			
			// The returned root holds only tgRoot; model nodes not moved or copied into it are
			// left out.
			root.addChild(tgRoot);
			return root;
		}
	}


	public static Group createCorrectedModel(Group model,  AssetLocation location){
		// Without a location, null path and file name are passed on.
		if(location != null){
			return createCorrectedModel(model,  location.getPath(), location.getFileName());
		}else{
			return createCorrectedModel(model, null, null);
		}
	}


	/**
	 * Triangulates the polygon given by the points and returns the triangle corners.
	 * @param points
	 * @return three points per triangle
	 */
	public static Point3f[] triangulateCoords(Point3f[] points)
	{
		// The triangulation works on copies, so the caller's points are left unchanged.
		Point3f[] pointsCopy = new Point3f[points.length];
		for (int i = 0; i < points.length; i++)
		{
			pointsCopy[i] = new Point3f(points[i].x, points[i].y, points[i].z);
		}
		
		// 5 = polygon array
		GeometryInfo info = new GeometryInfo(5);
		info.setCoordinates(pointsCopy);
		info.setStripCounts(new int[]{pointsCopy.length});
		// The returned array is discarded; the call is made so that info holds triangles before
		// getCoordinates is read below.
		info.getGeometryArray();
		
		Point3f[] triangleCoords = info.getCoordinates();
		ArrayList<Point3f> triangles = new ArrayList<Point3f>();
		for (int i = 0; i < triangleCoords.length; i += 3)
		{
			// The != tests compare references, not coordinate values, so a triangle is dropped
			// only when two of its corners are the same Point3f object; the loop also assumes the
			// corner count is a multiple of three.
			if (triangleCoords[i] != triangleCoords[i + 1] && triangleCoords[i] != triangleCoords[i + 2]
					&& triangleCoords[i + 1] != triangleCoords[i + 2])
			{
				triangles.add(new Point3f(triangleCoords[i].x, triangleCoords[i].y, triangleCoords[i].z));
				triangles.add(new Point3f(triangleCoords[i + 1].x, triangleCoords[i + 1].y, triangleCoords[i + 1].z));
				triangles.add(new Point3f(triangleCoords[i + 2].x, triangleCoords[i + 2].y, triangleCoords[i + 2].z));
			}
		}
		return triangles.toArray(new Point3f[triangles.size()]);
	}


	public static Point3d[] triangulateCoords(Point3d[] points)
	{
		Point3d[] pointsCopy = new Point3d[points.length];
		for (int i = 0; i < points.length; i++)
		{
			pointsCopy[i] = new Point3d(points[i].x, points[i].y, points[i].z);
		}
		
		// 5 = polygon array
		GeometryInfo info = new GeometryInfo(5);
		info.setCoordinates(pointsCopy);
		info.setStripCounts(new int[]{pointsCopy.length});
		info.getGeometryArray();
		
		// GeometryInfo hands back Point3f corners, so the Point3d result is narrowed to float
		// precision even though the input was double.
		Point3f[] triangleCoords = info.getCoordinates();
		ArrayList<Point3d> triangles = new ArrayList<Point3d>();
		for (int i = 0; i < triangleCoords.length; i += 3)
		{
			if (triangleCoords[i] != triangleCoords[i + 1] && triangleCoords[i] != triangleCoords[i + 2]
					&& triangleCoords[i + 1] != triangleCoords[i + 2])
			{
				triangles.add(new Point3d(triangleCoords[i].x, triangleCoords[i].y, triangleCoords[i].z));
				triangles.add(new Point3d(triangleCoords[i + 1].x, triangleCoords[i + 1].y, triangleCoords[i + 1].z));
				triangles.add(new Point3d(triangleCoords[i + 2].x, triangleCoords[i + 2].y, triangleCoords[i + 2].z));
			}
		}
		return triangles.toArray(new Point3d[triangles.size()]);
	}


	/**
	 * Fewer than three points, or a polygon the triangulator rejects, is logged and yields an
	 * empty list instead of an exception.
	 */
	public static ArrayList<Point3f> triangulateCoords(ArrayList<Point3f> points)
	{
		ArrayList<Point3f> triangles = new ArrayList<Point3f>();
		if (points.size() > 2)
		{
			try
			{
				Point3f[] pointsCopy = new Point3f[points.size()];
				for (int i = 0; i < points.size(); i++)
				{
					Point3f point = points.get(i);
					pointsCopy[i] = new Point3f(point.x, point.y, point.z);
				}
				
				// 5 = polygon array
				GeometryInfo info = new GeometryInfo(5);
				info.setCoordinates(pointsCopy);
				info.setStripCounts(new int[]{points.size()});
				info.getGeometryArray();
				
				Point3f[] triangleCoords = info.getCoordinates();
				for (int i = 0; i < triangleCoords.length; i += 3)
				{
					if (triangleCoords[i] != triangleCoords[i + 1] && triangleCoords[i] != triangleCoords[i + 2]
							&& triangleCoords[i + 1] != triangleCoords[i + 2])
					{
						triangles.add(new Point3f(triangleCoords[i].x, triangleCoords[i].y, triangleCoords[i].z));
						triangles.add(new Point3f(triangleCoords[i + 1].x, triangleCoords[i + 1].y, triangleCoords[i + 1].z));
						triangles.add(new Point3f(triangleCoords[i + 2].x, triangleCoords[i + 2].y, triangleCoords[i + 2].z));
					}
				}
			}
			catch (IllegalArgumentException e)
			{
				logger.error("Problem triangulating coordinates", e);
			}
		}
		else
		{
			logger.error("Not enough coordinates to triangulate.");
		}
		return triangles;
	}


	/**
	 * Triangulates a polygon with holes; each strip count gives the number of points of one contour.
	 * @param points
	 * @param stripCounts
	 * @return three points per triangle
	 */
	public static Point3f[] triangulateShapeWithHoles(Point3f[] points, int[] stripCounts)
	{
		Point3f[] pointsCopy = new Point3f[points.length];
		for (int i = 0; i < points.length; i++)
		{
			pointsCopy[i] = new Point3f(points[i].x, points[i].y, points[i].z);
		}
		
		// 5 = polygon array
		GeometryInfo info = new GeometryInfo(5);
		info.setCoordinates(pointsCopy);
		// One contour holds every strip, so the first strip is the outer boundary and each later
		// strip is a hole; the strip counts must add up to points.length.
		info.setContourCounts(new int[]{stripCounts.length});
		info.setStripCounts(stripCounts);
		info.getGeometryArray();
		
		Point3f[] triangleCoords = info.getCoordinates();
		ArrayList<Point3f> triangles = new ArrayList<Point3f>();
		for (int i = 0; i < triangleCoords.length; i += 3)
		{
			if (triangleCoords[i] != triangleCoords[i + 1] && triangleCoords[i] != triangleCoords[i + 2]
					&& triangleCoords[i + 1] != triangleCoords[i + 2])
			{
				triangles.add(new Point3f(triangleCoords[i].x, triangleCoords[i].y, triangleCoords[i].z));
				triangles.add(new Point3f(triangleCoords[i + 1].x, triangleCoords[i + 1].y, triangleCoords[i + 1].z));
				triangles.add(new Point3f(triangleCoords[i + 2].x, triangleCoords[i + 2].y, triangleCoords[i + 2].z));
			}
		}
		return triangles.toArray(new Point3f[triangles.size()]);
	}


	/**
	 * Builds a texture unit from the texture map of the material, scaled by the material's U and V scale.
	 * @param material
	 * @return the texture unit, or null if there is no material or the texture can't be loaded
	 */
	public static TextureUnit getTextureFromMaterial(IceMaterial material)
	{
		if (material == null)
		{
			return null;
		}
		
		Texture2D texture = null;
		int lastSlash = material.getTextureMapName().lastIndexOf('/');
		// A name with no slash, or with its last slash at index 2 or lower, skips loading and
		// leaves texture null; a texture unit is still returned. For "abc/d.jpg" the slash is at
		// 3, giving path "abc" and name "d.jpg".
		if (lastSlash > 2)
		{
			String texturePath = material.getTextureMapName().substring(0, lastSlash);
			String textureName = material.getTextureMapName().substring(lastSlash + 1);
			try
			{
				texture = ImagePool.getImagePool().getTexture(texturePath, textureName, true);
			}
			catch (IOException e)
			{
				logger.error("Can't find texture", e);
				return null;
			}
		}
		
		Transform3D textureTransform = new Transform3D();
		// Texture coordinates are multiplied by 1 / scale, so a U scale of 24 repeats the texture
		// once every 24 units. A zero scale gives an infinite factor.
		textureTransform.setScale(new Vector3d(1.0f / material.getUScale(), 1.0f / material.getVScale(), 1.0));
		return Ice3dAppearance.getNewOrExistingTextureUnit(texture,
				Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE, textureTransform));
	}


	public static Geometry createPolygonViaTriangles(Point3f[] points, float uOffset, float vOffset, float vShift, float secondScale, int scale)
	{
		return createPolygonViaTriangles(points, uOffset, vOffset, vShift, secondScale, scale, true);
	}


	/**
	 * Creates a triangle array from the points with texture coordinates projected onto the plane the first
	 * triangle lies in. The first set is divided by scale, the optional second set by secondScale.
	 * @return the geometry, or null if the point count isn't a non-zero multiple of three
	 */
	public static Geometry createPolygonViaTriangles(Point3f[] points, float uOffset, float vOffset, float vShift, float secondScale, int scale,
			boolean createSecondTexCoords)
	{
		// The projection plane is taken from the first triangle only and applied to every point;
		// later triangles in another plane are mapped onto the same two axes.
		if (points.length != 0 && points.length % 3 == 0)
		{
			TexCoord2f[] texCoords = new TexCoord2f[points.length];
			TexCoord2f[] secondTexCoords = null;
			if (createSecondTexCoords)
			{
				secondTexCoords = new TexCoord2f[points.length];
			}
			
			// constant y
			if (MathUtilities.isSameFloat(points[0].y, points[1].y, 0.1f)
					&& MathUtilities.isSameFloat(points[1].y, points[2].y, 0.1f))
			{
				// Near the origin plane (|y| < 3) the axes swap. With no offsets and scale 12,
				// (10, 1, 20) gives u = 20/12 ≈ 1.67, v = 10/12 ≈ 0.83; with y = 5 it gives u =
				// 10/12, v = 20/12.
				if (Math.abs(points[0].y) < 3.0f && Math.abs(points[1].y) < 3.0f && Math.abs(points[2].y) < 3.0f)
				{
					for (int i = 0; i < texCoords.length; i++)
					{
						texCoords[i] = new TexCoord2f((points[i].z + uOffset) / scale, (points[i].x + vShift + vOffset) / scale);
						if (createSecondTexCoords)
						{
							secondTexCoords[i] = new TexCoord2f((points[i].z + uOffset) / secondScale, (points[i].x + vShift + vOffset) / secondScale);
						}
					}
				}
				else
				{
					for (int i = 0; i < texCoords.length; i++)
					{
						texCoords[i] = new TexCoord2f((points[i].x + uOffset) / scale, (points[i].z + vShift + vOffset) / scale);
						if (createSecondTexCoords)
						{
							secondTexCoords[i] = new TexCoord2f((points[i].x + uOffset) / secondScale, (points[i].z + vShift + vOffset) / secondScale);
						}
					}
				}
			}
			// constant x
			else if (MathUtilities.isSameFloat(points[0].x, points[1].x, 0.1f)
					&& MathUtilities.isSameFloat(points[1].x, points[2].x, 0.1f))
			{
				if (Math.abs(points[0].x) < 3.0f && Math.abs(points[1].x) < 3.0f && Math.abs(points[2].x) < 3.0f)
				{
					for (int i = 0; i < texCoords.length; i++)
					{
						texCoords[i] = new TexCoord2f((points[i].z + uOffset) / scale, (points[i].y + vShift + vOffset) / scale);
						if (createSecondTexCoords)
						{
							secondTexCoords[i] = new TexCoord2f((points[i].z + uOffset) / secondScale, (points[i].y + vShift + vOffset) / secondScale);
						}
					}
				}
				else
				{
					for (int i = 0; i < texCoords.length; i++)
					{
						texCoords[i] = new TexCoord2f((points[i].y + uOffset) / scale, (points[i].z + vShift + vOffset) / scale);
						if (createSecondTexCoords)
						{
							secondTexCoords[i] = new TexCoord2f((points[i].y + uOffset) / secondScale, (points[i].z + vShift + vOffset) / secondScale);
						}
					}
				}
			}
			// constant z
			else if (MathUtilities.isSameFloat(points[0].z, points[1].z, 0.1f)
					&& MathUtilities.isSameFloat(points[1].z, points[2].z, 0.1f))
			{
				for (int i = 0; i < texCoords.length; i++)
				{
					texCoords[i] = new TexCoord2f((points[i].x + uOffset) / scale, (points[i].y + vShift + vOffset) / scale);
					if (createSecondTexCoords)
					{
						secondTexCoords[i] = new TexCoord2f((points[i].x + uOffset) / secondScale, (points[i].y + vShift + vOffset) / secondScale);
					}
				}
			}
			else
			{
				// A triangle not aligned with any axis plane within 0.1 gets all-zero texture
				// coordinates.
				for (int i = 0; i < texCoords.length; i++)
				{
					texCoords[i] = new TexCoord2f(0.0f, 0.0f);
					if (createSecondTexCoords)
					{
						secondTexCoords[i] = new TexCoord2f(0.0f, 0.0f);
					}
				}
			}
			
			TriangleArray geometry = new TriangleArray(points.length);
			geometry.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(points));
			geometry.setTextureCoordinates(0, 0, texCoords);
			if (createSecondTexCoords)
			{
				geometry.setTextureCoordinates(1, 0, secondTexCoords);
			}
			return geometry;
		}
		
		// Reached for an empty point array or a count that isn't a multiple of three.
		if (IceApp.TEXTURE_DEBUG)
		{
			logger.debug("WARNING: An bad polygon has been removed in Utility3D.createPolygonViaTriangles()");
		}
		return null;
	}


	/**
	 * Applies the material to the first UV3 shape whose name ends with the given suffix.
	 * @param model
	 * @param material
	 * @param materialSuffix
	 */
	public static void applyIceMaterialToModel(Group model, IceMaterial material, String materialSuffix)
	{
		// Shapes are visited in the order findShapesBySubstring returns them.
		Vector<Shape3D> vShapesFound = findShapesBySubstring(model, "_UV3", new Vector<Shape3D>());
		if (IceApp.TEXTURE_DEBUG)
		{
			logger.debug("Utility3D.applyIceMaterialToModel(): Searching for UV3: " + materialSuffix + ", applying IceMaterial: "
					+ material);
		}
		
		if (vShapesFound.size() > 0)
		{
			for (Shape3D nextShape : vShapesFound)
			{
				String name = nextShape.getName();
				// Only the text after the last underscore is tested. For "Desk_UV3_Top" that is
				// "Top", which matches the suffix "Top" or "op". Only the first matching shape is
				// changed; a null material changes nothing.
				if (name.substring(name.lastIndexOf("_") + 1, name.length()).endsWith(materialSuffix) && material != null)
				{
					if (IceApp.TEXTURE_DEBUG)
					{
						logger.debug("                                      Applying texture to Node: " + nextShape.getName());
					}
					material.applyTo(nextShape);
					return;
				}
				if (IceApp.TEXTURE_DEBUG)
				{
					logger.debug("                                      Not applying texture to Node: " + nextShape.getName());
				}
			}
		}
	}
	

	/**
	 * Every UV3 shape must have an appearance, since its texture unit count is read without a null
	 * check.
	 */
	public static void changeModel3DTexture(Group model, String textureMapName) {
		Vector<Shape3D> vShapesFound = new Vector<Shape3D>();
		
		String filePath = IceFileUtilities.parsePathNoFileNameFromPath(textureMapName);
		String fileName = IceFileUtilities.parseFileNameFromPath(textureMapName);
		
		//apply the texture to the last texture unit of every UV3 shape
		Iterator<Shape3D> shit = findShapesBySubstring(model, "_UV3", vShapesFound).iterator();
		while (shit.hasNext()) {
			Shape3D nextShape = shit.next();
			changeTextureStateTexture(nextShape, fileName, nextShape.getAppearance().getTextureUnitsCount()-1);
			
		}
	}


	public static Texture2D determineMaterialTexture(Group model) {
		Vector<Shape3D> vShapesFound = new Vector<Shape3D>();
		
		//the material texture is the last unit of a UV3 shape with 2 or 3 texture units
		Iterator<Shape3D> shit = findShapesBySubstring(model, "_UV3", vShapesFound).iterator();
		while (shit.hasNext()) {
			Shape3D nextShape = shit.next();
			// The first UV3 shape with a Texture2D in that unit wins; null when none has one.
			if (nextShape.getAppearance().getTextureUnitsCount()==2)
			{
				TextureUnit tu = nextShape.getAppearance().getTextureUnit(1);
				if (tu.getTexture() instanceof Texture2D)
				{
					return (Texture2D)tu.getTexture();
				}
			}
			else if (nextShape.getAppearance().getTextureUnitsCount()==3)
			{
				TextureUnit tu = nextShape.getAppearance().getTextureUnit(2);
				if (tu.getTexture() instanceof Texture2D)
				{
					return (Texture2D)tu.getTexture();
				}
			}
			
		}
			
		return null;
	}
	

	/**
	 * Builds a new shape, named after the destShape, from the coordinates and texture
	 * coordinates of the sourceShape and the texture coordinates of the destShape.
	 * 
	 * @param sourceShape - Shape whose coordinates and first texture coordinates are used
	 * @param destShape - Shape whose name and texture coordinates are used
	 * @param sourceTexturePath - Full path to the texture
	 * @param destTexturePath - Full path to texture
	 */
	public static Shape3D copyTexVertData(Shape3D sourceShape, Shape3D destShape, String sourceTexturePath, String destTexturePath)
	{

		//create a new clean Shape to perform operations on
		Shape3D mappedShape = new Shape3D();
		mappedShape.setName(destShape.getName());

		//handle coordinates and texture coordinates
		Geometry g2 = sourceShape.getGeometry();
		Geometry g1 = destShape.getGeometry();
		
		GeomNioFloatData sourceTexCoordData = g2.getTexCoordsData(0);
		GeomNioFloatData sourceCoordData = g2.getCoordinatesData();
		
		int vertexCount = g1.getVertexCount();
		// The array is sized for the larger of the two geometries, while its coordinates come from
		// the source shape only.
		if (vertexCount < g2.getVertexCount())
			vertexCount = g2.getVertexCount();
		
		float[] u1 = null;
		float[] texCoordData1 = null;
		
		GeomNioFloatData destTexCoordData = g1.getTexCoordsData(0);
		float[] coordData1 = sourceCoordData.getData();
		if (sourceTexCoordData != null)
			texCoordData1 = sourceTexCoordData.getData();
		if (destTexCoordData != null)
			u1 = destTexCoordData.getData();
		
		if (u1 != null)
			for (int i = 0; i < u1.length; i++) {
				u1[i++] *= 1.0f;
				u1[i] *= 1.0f;
			}
		
		// Unit 0 always holds the source texture with REPLACE; the dest texture is the last unit
		// with MODULATE, and the lightmap filter sits between them with COMBINE ADD when enabled.
		int numTexUnits = 2;
		if (useLightmapFilter)
			numTexUnits = 3;
		
		TriangleArray geometry = new TriangleArray(vertexCount);
		if (useLightmapFilter)
		{
			geometry.setCoordinates(0, coordData1);
			
			// skip null texture coord data
			if(texCoordData1 != null)
			{
				geometry.setTextureCoordinates(0, 0, 2, texCoordData1);
				geometry.setTextureCoordinates(1, 0, 2, texCoordData1);
			}
			
			if(u1 != null)
			   geometry.setTextureCoordinates(2, 0, 2, u1);
		}
		else 
		{
			geometry.setCoordinates(0, coordData1);
			
			// skip null texture coord data
			if(texCoordData1 != null)
			{
				geometry.setTextureCoordinates(0, 0, 2, texCoordData1);
				
				if(u1 != null)
				   geometry.setTextureCoordinates(1, 0, 2, u1);
			}
			else if(u1 != null)
			{
					// Without source texture coordinates the dest coordinates drive both units, so
					// unit 0 is still mapped.
					geometry.setTextureCoordinates(0, 0, 2, u1);
					geometry.setTextureCoordinates(1, 0, 2, u1);
			}
		}
		
		
		//set the texture map
		TextureAttributes[] ta = new TextureAttributes[numTexUnits];

		ta[0] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.REPLACE);

		if (useLightmapFilter)
		{
			ta[1] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE, TextureCombineMode.ADD);
			ta[2] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE);
		}
		else
		{
			ta[1] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE);
		}
		TextureUnit texUnit[] = new TextureUnit[numTexUnits];
		
		File sourceFile = new File(sourceTexturePath);
		File destFile = new File(destTexturePath);	
		Texture2D t1 = null;
		Texture2D t2 = null;
		Texture2D t3 = null;
		try {
			t1 = ImagePool.getImagePool().getTexture(sourceFile, true);
		} catch (IOException ex) {
			// A missing file yields the pool's not-found texture, so no texture unit is built with
			// a null texture.
			t1 = (Texture2D)ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture", sourceTexturePath);
		}
		
		try {
			t2 = ImagePool.getImagePool().getTexture(destFile, true); 
		} catch (IOException ex) {
			t2 = (Texture2D)ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture", destTexturePath);
		}
		
		try {
			t3 = ImagePool.getImagePool().getTexture(Path.IMAGES_LIGHTMAP_FILTERS + "lightmapFilter0.tga", true); 
		} catch (IOException ex) {
			t3 = (Texture2D)ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture", "Lightmap filter");
		}
		
		texUnit[0] = Ice3dAppearance.getNewOrExistingTextureUnit(t1, ta[0]);
		if (useLightmapFilter)
		{
			texUnit[1] = Ice3dAppearance.getNewOrExistingTextureUnit(t3, ta[1]);
			texUnit[2] = Ice3dAppearance.getNewOrExistingTextureUnit(t2, ta[2]);
		}
		else
		{
			texUnit[1] = Ice3dAppearance.getNewOrExistingTextureUnit(t2, ta[1]);
		}
		
		// The source shape's cull mode is kept when it has one; otherwise back faces are culled.
		FaceCullMode cullFace = PolygonAttributes.CULL_BACK;
		if (sourceShape.getAppearance()!=null && sourceShape.getAppearance().getPolygonAttributes()!=null)
		{
			cullFace = sourceShape.getAppearance().getPolygonAttributes().getFaceCullMode();
		}
		PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, cullFace, 0);

		Appearance app = new Appearance(); 
		
		app.setPolygonAttributes(pa);
		app.setMaterial(new Material(false));
		app.getMaterial().setEmissiveColor(1,1,1);
		app.setTextureUnits(texUnit);
		
		mappedShape.setGeometry(geometry);
		mappedShape.setAppearance(app);

		return mappedShape;

	}
	  
	
	public static void setFilterTexture(Group model, String textureMapName) {
		Vector<Shape3D> vShapesFound = new Vector<Shape3D>();

		Iterator<Shape3D> shit = findShapesBySubstring(model, "_UV3", vShapesFound).iterator();
		while (shit.hasNext()) {
			Shape3D nextShape = shit.next();
			setFilterTexture(nextShape, textureMapName);

		}
	}
	
	/**
	 * Unit 1 is the lightmap filter slot in the three-unit layout copyTexVertData builds.
	 */
	public static void setFilterTexture(Shape3D sh, String textureMapName) {
			//if it doesn't have 3 texture units, don't add the texture filter
			if (sh.getAppearance().getTextureUnitsCount() != 3)
				return;
			
			changeTextureStateTexture(sh, textureMapName, 1);
		   
	}

	
	/**
	 * Does nothing when the shape, its geometry, the unit or its data is missing.
	 */
	public static void scaleUvs(Shape3D sh, int textureUnit, float scale)
	{
		Geometry g;
		float[] texCoords;
		if ( (sh == null) || 
				((g = sh.getGeometry()) == null) || 
				(textureUnit >= g.getNumTextureUnits()) || 
				(g.getTexCoordsData(textureUnit) == null) || 
				((texCoords = g.getTexCoordsData(textureUnit).getData()) == null))
			return;

			// Both u and v are scaled; with scale 2, (0.5, 0.25) becomes (1.0, 0.5).
			for (int i = 0; i < texCoords.length; i++)
				texCoords[i] *= scale;
			
			g.setTextureCoordinates(textureUnit, 0, 2, texCoords);
			return;
	}

    /**
     * Used for calculating door states
     */
    public class DoorState{
        private GenericDoorTileInterface door;
        private int state;
        private boolean DONE;
        public DoorState(GenericDoorTileInterface target, int state){
            door = target;
            this.state = state;
            DONE = false;
        }

        public GenericDoorTileInterface getDoor() {
            return door;
        }

        /**
         * Any action other than 0 or 1 is never completed. For those two, the action counts as
         * completed when the stored state differs from it.
         */
        public boolean isActionCompleted(int action) {

            // Only the two door actions 0 and 1 are known
            switch (action) {
                case 0:
                case 1:
                    break;
                default:
                    return false;
            }

            return state != action;
        }
        public void setDoor(GenericDoorTileInterface door) {
            this.door = door;
        }
        public int getState() {
            return state;
        }
        public void setState(int state) {
            this.state = state;
        }
		public boolean isDONE()
		{
			return DONE;
		}
		public void setDONE( boolean done )
		{
			this.DONE = done;
		}
    }

    /**
     * Replaces only the texture of unit textureEnvIndex and keeps that unit's attributes. Gives up
     * silently when no texture can be had or the index is past the last unit.
     */
    public static void changeTextureStateTexture( Shape3D aShape, String fileName, int textureEnvIndex )
    {
    	Appearance oldAppr = null;
    	Texture2D temp = null;
    	oldAppr = aShape.getAppearance();

    	// Load the texture, falling back to the "file not found" texture
    	try
    	{
    		temp = ImagePool.getImagePool().getTexture(fileName, true);
    	}
    	catch (IOException ioe)
    	{
    		temp = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture("Could not load texture", fileName);
    	}

    	if (temp == null)
    	{
    		return;
    	}

    	// Only an existing texture unit can be replaced
        if ( textureEnvIndex >= oldAppr.getTextureUnitsCount())
        {
        	return;
        }
        // A new array of the same length is built and set, not one unit changed in place. A
        // negative index leaves every unit as it was.
        TextureUnit [] newTextureUnits = new TextureUnit[oldAppr.getTextureUnitsCount()];
        for (int i=0; i<oldAppr.getTextureUnitsCount(); i++)
        {
        	newTextureUnits[i] = oldAppr.getTextureUnit(i);
        	if (i == textureEnvIndex)
        	{
                newTextureUnits[i] = Ice3dAppearance.getNewOrExistingTextureUnit( temp, oldAppr.getTextureUnit(i).getTextureAttributes() );
        	}
        }
        oldAppr.setTextureUnits( newTextureUnits );
    }


    /**
     * This will leave the shape appearance in the state it
     * needs to set up to show tex-vert data.  That means
     * polygon attributes fill, material with emissive color and texture
     * for unit state 0.
     */
    public static Shape3D applyTexVertData( Shape3D dirtyShape, String textureFileName )
    {
    	// Keeps the shape's current cull mode and uses CULL_BACK when it has none.
    	FaceCullMode currentCullFace = PolygonAttributes.CULL_BACK;
    	if ( dirtyShape.getAppearance() != null && dirtyShape.getAppearance().getPolygonAttributes() != null )
    	{
    		currentCullFace = dirtyShape.getAppearance().getPolygonAttributes().getFaceCullMode();
    	}
        PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes( PolygonAttributes.POLYGON_FILL, currentCullFace,  0 );
    	// The whole appearance is replaced, so settings from the old one beyond the cull mode are
    	// dropped.
    	Appearance newAppr = new Appearance();
    	newAppr.setPolygonAttributes( pa );
    	// Build lighting
    	Material newMat = new Material(false);
		newMat.setEmissiveColor( 1f, 1f, 1f );
		newAppr.setMaterial(newMat);
        Texture2D newTexture = null;
		try
		{
			newTexture = ImagePool.getImagePool().getTexture(textureFileName, true);
		}
		catch (IOException ioe)
		{
			newTexture = (Texture2D) ImagePool.getImagePool().getFileNotFoundTexture("Could not load texture", textureFileName);
		}
        newAppr.setTextureUnit( 0, Ice3dAppearance.getNewOrExistingTextureUnit( newTexture, null ) );
        dirtyShape.setAppearance( newAppr );
        return dirtyShape;
    }

    /**
     * Shows the "file not found" core texture labelled with the finish signature, in the unit
     * chosen by unit count as in applyColorUVThree.
     */
    public static Shape3D applyNoMaterial( Shape3D dirtyShape, String textureFileName, boolean useCoreDir )
    {
    	Appearance oldAppr = dirtyShape.getAppearance();
    	String finishSig = "Finish Error";
    	try
        {
        	// If the signature can't be derived, the shape name is used when not empty, else
        	// "Finish Error".
        	finishSig = Utility3D.getUV3FinishSignatureKeyFromShapeName( dirtyShape.getName() );
        } catch (Exception e) {
        	if (dirtyShape.getName() != null && dirtyShape.getName().length() > 0)
        	{
        		finishSig = dirtyShape.getName();
        	}
        }
        Texture2D texture3D = (Texture2D) ImagePool.getImagePool().getFileNotFoundTextureCore( finishSig, finishSig, false, useCoreDir );

        if ( texture3D != null )
    	{
    		if ( oldAppr.getTextureUnitsCount() == 3 )
    		{
                oldAppr.setTextureUnit(2, Ice3dAppearance.getNewOrExistingTextureUnit( texture3D, oldAppr.getTextureUnit( 2 ).getTextureAttributes() ) );
    		}
    		else if ( oldAppr.getTextureUnitsCount() == 2 )
    		{
                oldAppr.setTextureUnit(1, Ice3dAppearance.getNewOrExistingTextureUnit( texture3D, oldAppr.getTextureUnit( 1 ).getTextureAttributes() ) );
    		}
    		else
    		{
            	oldAppr.setTextureUnit( 0, Ice3dAppearance.getNewOrExistingTextureUnit( texture3D, oldAppr.getTextureUnit( 0 ).getTextureAttributes() ) );
    		}
    	}
    	return dirtyShape;
    }

    public static Shape3D applyColorUVThree( Shape3D dirtyShape, String color )
    {
    	return Utility3D.applyColorUVThree( dirtyShape, color, true );
    }

    public static Shape3D applyColorUVThree( Shape3D dirtyShape, String color, boolean cache )
    {
    	return Utility3D.applyColorUVThree( dirtyShape, color, 0, cache );
    }

    public static Shape3D applyColorUVThree( Shape3D dirtyShape, String color, float transparency, boolean cache )
    {
    	// The colour goes into the highest unit: 3 units use unit 2, 2 use unit 1, any other count
    	// uses unit 0. This mirrors applyNoMaterial.
    	Appearance oldAppr = dirtyShape.getAppearance();
    	try {
    		Texture2D texture = ImagePool.getImagePool().getColorTexture(color, cache);
    		
    		if ( oldAppr.getTextureUnitsCount() == 3 )
    		{
            	oldAppr.setTextureUnit( 2, Ice3dAppearance.getNewOrExistingTextureUnit( texture, 
                        oldAppr.getTextureUnit( 2 ).getTextureAttributes() ) );
    		}
    		else if ( oldAppr.getTextureUnitsCount() == 2 )
    		{
            	oldAppr.setTextureUnit( 1, Ice3dAppearance.getNewOrExistingTextureUnit( texture, 
                        oldAppr.getTextureUnit( 1 ).getTextureAttributes() ) );
    		}
    		else
    		{
            	oldAppr.setTextureUnit( 0, Ice3dAppearance.getNewOrExistingTextureUnit( texture, 
                        oldAppr.getTextureUnit( 0 ).getTextureAttributes() ) );
    		}
		} catch (NullPointerException e) {
			// On a null pointer, unit 0 is replaced with the "0,0,0" colour texture and no
			// attributes.
			oldAppr.setTextureUnit( 0, Ice3dAppearance.getNewOrExistingTextureUnit( ImagePool.getImagePool().getColorTexture("0,0,0", true), 
                    null ) );
		}
    	// Only a positive transparency removes the material and sets transparency. At 0, the
    	// material and any existing transparency stay as they are.
    	if (transparency > 0) {
    		oldAppr.setMaterial(null);
    		TransparencyAttributes ta = Ice3dAppearance.getNewOrExistingTransparencyAttributes( transparency );
    		oldAppr.setTransparencyAttributes(ta);
    	}
    	return dirtyShape;
    }


	/**
	 * 
	 * @param appr The appearance to operate on
	 * @param texture2d the texture to use
	 */
	private static void applyTextureToFinishTextureUnit(Appearance appr,
			Texture texture2d) {
		// Put the new finish texture in place (replace the old one)
		int which = -1;
		// Picks the last texture unit in the leading run of units holding no texture or a 2D
		// texture, and stops at the first other kind. For units [2D, 2D, cube, 2D] it picks 1.
		// With no units it picks 0 with new MODULATE attributes.
		int unitCount = appr.getTextureUnitsCount();
		TextureAttributes newTA = null;
		for ( int q = 0; q < unitCount; q++ )
		{
			Texture currentTexture = appr.getTexture( q );
			if ( currentTexture == null || currentTexture instanceof Texture2D)
			{
				which = q;
			}
			else
			{
				break;
			}
		}
		if ( which < 0 )
		{
			newTA = Ice3dAppearance.getNewOrExistingTextureAttributes( TextureMode.MODULATE );
			which = 0;
		}
		else
		{
			// Keeps the chosen unit's own attributes, so only the texture changes.
			newTA = appr.getTextureUnit( which ).getTextureAttributes();
		}
		appr.setTextureUnit( which, Ice3dAppearance.getNewOrExistingTextureUnit( texture2d,
				newTA ) );
		// Runs after the unit is set, so the check sees the new finish texture.
		addPerPixelTransparencyIfNeeded( appr, texture2d );
	}


	public static TransparencyAttributes addPerPixelTransparencyIfNeeded( Appearance appr )
	{
    	// Attributes already on the appearance are returned unchanged. Otherwise each 2D texture
    	// is tried in unit order, and the first one that yields attributes ends the search.
    	TransparencyAttributes taA = appr.getTransparencyAttributes();
    	if ( taA == null )
    	{
        	int unitCount = appr.getTextureUnitsCount();
			for ( int q = 0; q < unitCount; q++ )
			{
				Texture currentTexture = appr.getTexture( q );
				if ( currentTexture instanceof Texture2D )
				{
					taA = addPerPixelTransparencyIfNeeded(appr,	(Texture2D)currentTexture);
					if ( taA != null )
					{
						break;
					}
				}
			}

    	}
    	return taA;
	}



	/**
	 * @param appr
	 * @param texture2d
     * @return the transparency attributes set on the appearance, or null if none were set
	 */
	public static TransparencyAttributes addPerPixelTransparencyIfNeeded( Appearance appr, Texture texture2d )
	{
		TransparencyAttributes result = null;
		if ( texture2d != null )
		{
			TextureImage2D temp = (TextureImage2D) texture2d.getImage( 0 );
			if ( temp != null )
			{
    			BufferedImage tempBI = temp.getBufferedImage();
    			// Check image for transparency. If yes, set "background per pixel" transparency.
    			if ( tempBI.getColorModel().hasAlpha() ) {
    				if ( ImageUtilities.hasTransparency(tempBI) ) {
    					TransparencyAttributes ta = appr.getTransparencyAttributes();
   						// Keeps any transparency value already set, else uses 0.
   						TransparencyAttributes newTA = Ice3dAppearance.getNewOrExistingTransparencyAttributes(
   								ta != null ? ta.getTransparency() : 0 );
    					appr.setTransparencyAttributes( newTA );
    					result = newTA;
    				}
    			}
			}
		}
		return result;
	}

    public static Shape3D applyTexUVThree( Shape3D dirtyShape, String textureFileName )
    {
    	return Utility3D.applyTexUVThree( dirtyShape, textureFileName, true, false, TextureBoundaryMode.WRAP );
    }

    public static Shape3D applyTexUVThree( Shape3D dirtyShape, String textureFileName, boolean useMipmaps, boolean restoreOrigIfNecessary, TextureBoundaryMode wrapMode )
    {
    	Appearance oldAppr = dirtyShape.getAppearance();
    	Texture texture3D = null;
		// Waits in 200 ms polls until DynamicImage stops, so the pool returns the finished image.
		// An interrupt is only logged, and the wait goes on.
		try {
			// Don't try to make the texture until DynamicImage is done messing with it. ( or we won't be getting the made one. )
			while ( DynamicImage.isRunning() )
			{
				try {
					Thread.sleep( 200 );
				} catch (InterruptedException e) {
					logger.error( "Interrupted DynamicImage thread while trying to get texture. Going to use missing texture file if texture cannot be made for shape - "+dirtyShape,e );
				}
			}
			texture3D = ImagePool.getImagePool().getTexture( textureFileName, useMipmaps, restoreOrigIfNecessary, wrapMode );
		} catch (NullPointerException e) {
			texture3D = ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture file",textureFileName);
		} catch (IOException e) {
			texture3D = ImagePool.getImagePool().getFileNotFoundTexture("Could not find texture file",textureFileName);
		}
        applyTexUVThreeFromTexture( textureFileName, oldAppr, texture3D );
    	return dirtyShape;
    }


	private static void applyTexUVThreeFromTexture( String textureFileName,
			Appearance oldAppr, Texture texture3D) {
		if (texture3D != null)
    	{
    		// Put the new finish texture in place (replace the old one)
			applyTextureToFinishTextureUnit( oldAppr, texture3D );
    	}
    	// The case where the "file not found" texture is applied should be caught already ...
        else
        {
        	if ( IceApp.TEXTURE_DEBUG )
        	{
        		logger.debug("Utility3D.applyTexUVThree():Texture doesn't exist in the factory...");
        	}
                // Labels the missing texture with the text after the last "/". For "dir/wood.jpg"
                // that is "wood.jpg", and for a trailing "/" it is empty. lastIndexOf is always
                // less than length, so the +1 is always added.
                String displayNameIWant = textureFileName;
                int lastSlashLoc = textureFileName.lastIndexOf("/");
                if (lastSlashLoc > -1)
                {
                	int subStrFrom = lastSlashLoc;
                	if (lastSlashLoc != textureFileName.length())
                	{
                		subStrFrom += 1;
                	}
                     displayNameIWant = textureFileName.substring(subStrFrom);
                }
                oldAppr.setTextureUnit( 0, Ice3dAppearance.getNewOrExistingTextureUnit( ImagePool.getImagePool().getFileNotFoundTexture(" ", displayNameIWant), null ) );
        }
	}


    /**
     * Puts the texture in unit 2 when there are 3 units, else unit 1, and names the appearance
     * after the texture.
     */
    public static Shape3D applyTexUnitStateOne( Shape3D dirtyShape, String textureFileName )
    {
    	Appearance oldAppr = dirtyShape.getAppearance();

        try {
            Texture texture3D = null;
            	texture3D = ImagePool.getImagePool().getTexture(textureFileName, true);
        if (texture3D != null)
            {
                    if ( IceApp.TEXTURE_DEBUG )
            		{
            			logger.debug("Utility3D.applyTexUnitStateOne: fileName: " +textureFileName);
            		}
                    if ( oldAppr.getTextureUnitsCount() == 3 )
                    {
                        oldAppr.setTextureUnit(2, Ice3dAppearance.getNewOrExistingTextureUnit( texture3D, oldAppr.getTextureUnit( 2 ).getTextureAttributes() ) );
                    }
                    else
                    {
                        oldAppr.setTextureUnit(1, Ice3dAppearance.getNewOrExistingTextureUnit( texture3D, oldAppr.getTextureUnit( 1 ).getTextureAttributes() ) );
                    }
            		oldAppr.setName( texture3D.getName() );
            }
            else
            {
            	if ( IceApp.TEXTURE_DEBUG )
            	{
            		logger.debug("Utility3D.applyTexUVThree():Texture doesn't exist in the factory...");
            	}
                    // A missing texture, or a null pointer on the way, falls back to LetterF.jpg
                    // on unit 0. I/O failures go to the crash handler.
                    oldAppr.setTextureUnit( 0, Ice3dAppearance.getNewOrExistingTextureUnit( ImagePool.getImagePool().getTexture( Path.THREE_D_EXTRUSIONS, "LetterF.jpg", true), null ) );
            }
        } catch (NullPointerException e) {
            try {
                oldAppr.setTextureUnit( 0, Ice3dAppearance.getNewOrExistingTextureUnit( ImagePool.getImagePool().getTexture( Path.THREE_D_EXTRUSIONS, "LetterF.jpg", true), null ) );
            } catch (IOException e1) {
                IceExceptionHandler.handleCrash("Problem applying UV three texture", e1 );
            }
        } catch (IOException e) {
            IceExceptionHandler.handleCrash("Problem applying UV three texture", e );
        }

        return dirtyShape;
    }


    /**
     * Gives each shape a deep copy of its appearance, so later edits to one shape don't reach
     * shapes that shared it. Recurses into groups.
     */
    public static void traverseCloneApps( org.xith3d.scenegraph.Node n )
    {
	    	Appearance currApprNew = null;
	    	Appearance currAppr = null;
	    	if ( n instanceof Shape3D )
	    	{
	    		currAppr = ((Shape3D) n).getAppearance();
	    	}
	    	if ( currAppr != null )
	    	{
	    		currApprNew = currAppr.cloneNodeComponent( true );
	    		currApprNew.getName();
	    		( (Shape3D) n ).setAppearance( currApprNew );
	    	}
	    	else if ( n instanceof GroupNode )
	    	{
	    		if ( ((GroupNode) n).numChildren() > 0 )
	    		{
	    			int numChildren = ((GroupNode) n).numChildren();
	    			for ( int q = 0; q < numChildren; q++ )
	    			{
	    				traverseCloneApps( ((GroupNode) n).getChild( q ) );
	    			}
	    		}
	    	}
    }

	/**
	 * Collects image nodes for every texture unit of every shape. Shapes without an appearance are
	 * skipped.
	 */
	public static void traverseCollectImages(Node n, final ArrayList<ImageMemoryViewer.ImageNode> images)
	{
		forEachShape( n, new ShapeCallback() {
			@Override
			public void function( Shape3D shape )
			{
				Appearance appr = shape.getAppearance();
				if ( appr == null )
				{
					return;
				}
				int count = appr.getTextureUnitsCount();
				for ( int q=0; q<count; q++ )
				{
					Texture tex = appr.getTexture( q );
					ImageMemoryViewer.createImageNodeFromTexture(images, tex, null, false);
				}
			}
		} );
	}

	/**
	 * Descent stops at a matching group, so LODable groups nested under a collected one are not
	 * added. The billboard, sequence and animation walks below behave the same way.
	 */
	public static void traverseCollectLods( org.xith3d.scenegraph.Node n, ArrayList arrayToFill )
	{
        if ( n instanceof IceBranchGroup && ((IceBranchGroup)n).getIceEntity() instanceof LODable )
        {
        	arrayToFill.add( n );
        }
        else if ( n instanceof GroupNode )
        {
            if ( ((GroupNode) n).numChildren() > 0 )
            {
            	int numChildren = ((GroupNode) n).numChildren();
            	for ( int q = 0; q < numChildren; q++ )
            	{
            		traverseCollectLods( ((GroupNode) n).getChild( q ), arrayToFill );
            	}
            }
        }
	}

    public static void traverseCollectBillboards( Node n, ArrayList<Billboard3D> arrayToFill )
    {
        if ( n instanceof Billboard3D)
        {
        	arrayToFill.add( (Billboard3D)n );
        }
        else if ( n instanceof GroupNode )
        {
            if ( ((GroupNode) n).numChildren() > 0 )
            {
            	int numChildren = ((GroupNode) n).numChildren();
            	for ( int q = 0; q < numChildren; q++ )
            	{
            		traverseCollectBillboards( ((GroupNode) n).getChild( q ), arrayToFill );
            	}
            }
        }
    }

	/**
	 * Descends through Group, not GroupNode, unlike the LOD and billboard walks.
	 */
	public static void traverseCollectSeqs( org.xith3d.scenegraph.Node n, ArrayList arrayToFill )
	{
        if ( n instanceof IceTextureSequenceBG )
        {
        	arrayToFill.add( n );
        }
        else if ( n instanceof Group )
        {
            if ( ((Group) n).numChildren() > 0 )
            {
            	int numChildren = ((Group) n).numChildren();
            	for ( int q = 0; q < numChildren; q++ )
            	{
            		traverseCollectSeqs( ((Group) n).getChild( q ), arrayToFill );
            	}
            }
        }
	}

	public static void traverseCollectAnims( org.xith3d.scenegraph.Node n, ArrayList arrayToFill )
	{
        if ( n instanceof IceAnimationBG )
        {
        	arrayToFill.add( n );
        }
        else if ( n instanceof Group )
        {
            if ( ((Group) n).numChildren() > 0 )
            {
            	int numChildren = ((Group) n).numChildren();
            	for ( int q = 0; q < numChildren; q++ )
            	{
            		traverseCollectAnims( ((Group) n).getChild( q ), arrayToFill );
            	}
            }
        }
	}

    /**
     * The instance is the enclosing object that DoorState needs, since DoorState is an inner,
     * non-static class. It is created lazily on first use.
     */
    public static Utility3D getInstance(){
        if(instance == null){
            instance = new Utility3D();
        }        
        return instance;
    }
    
    /**
     * returns a collection<DoorState> of doors from the selected objects of the 
     * solution that is passed into it
     */
    public static Collection<DoorState> getDoorTileFromSelectedEntities(Solution curSolution){
        Collection<DoorState> doors = new Vector<DoorState>();
        if(curSolution != null){
            Iterator selectedEntitiesIterator = curSolution.getSelectedEntityIterator();
            while(selectedEntitiesIterator.hasNext()){
                EntityObject next = (EntityObject)selectedEntitiesIterator.next();
                if(next instanceof GenericDoorTileInterface){
                    doors.add(Utility3D.getInstance().new DoorState((GenericDoorTileInterface)next, ((GenericDoorTileInterface)next).getDOOR_STATE()));
                }
            }
            
        }
        return doors;
    }
    
    public static Collection<DoorState> getAllDoors(Solution curSolution){
        Collection<DoorState> doors = new Vector<DoorState>();
        if(curSolution != null){
            // Walks the whole solution breadth first, not just the selection.
            Iterator selectedEntitiesIterator = new EnumerationIterator<>(curSolution.breadthFirstEnumeration());
            while(selectedEntitiesIterator.hasNext()){
                EntityObject next = (EntityObject)selectedEntitiesIterator.next();
                if(next instanceof GenericDoorTileInterface){
                    doors.add(Utility3D.getInstance().new DoorState((GenericDoorTileInterface)next, ((GenericDoorTileInterface)next).getDOOR_STATE()));
                }else if(next instanceof GenericTile){
		    GenericDoorTileInterface gdt = ((GenericTile)next).getGenericDoorTile();
		    if(gdt != null){
			doors.add(Utility3D.getInstance().new DoorState(gdt, gdt.getDOOR_STATE()));
		    }
		}
            }
        }
        return doors;
    }

    /**
     * Determines what is along a set of axis topology.  If the other TE is along the
     * X axis, it returns 1, Y, 2, moving to the MainTG local coords.
     * @param te Translatable entity
     * @param ax axis : 1,2,3 = x,y,z  x,y,z = local coords from front bottom left corner of entity.
     * @param te2 The other entity to dimension
     * @return 1, 2 or 3 for the x, y or z axis, 0 if none
     */
    public static int getParallelDimension(TransformableEntity te, int ax, TransformableEntity te2){
    	if(te == null || te2 == null){
    		return 0;
    	}
    	Point3f basePoint3f = te.getBasePoint3f();
    	Point3f lp = getOpositeEndPointLocal(te, ax);
    	Point3f szLp = MathUtilities.convertSpaces(te2.getBasePoint3f(), te2.getSolution(), te);
    	Point3f pszLpOne = new Point3f( szLp );
    	Point3f pszLpTwo = new Point3f( szLp );
    	pszLpOne.x += te2.getXDimension();
    	pszLpTwo.y += te2.getYDimension();
    	Point3f theIntPoint = MathUtilities.getIntersectionPoint(
    							basePoint3f, lp, szLp, pszLpOne, true );
    	if ( theIntPoint == null )
    	{
    		return 1;
    	}
    	theIntPoint = MathUtilities.getIntersectionPoint(basePoint3f, lp, szLp, pszLpTwo, true );
    	if ( theIntPoint == null )
    	{
    		return 2;
    	}
    	Point3f pszLpThree = new Point3f( szLp );
    	pszLpThree.z += te2.getZDimension();
    	theIntPoint = MathUtilities.getIntersectionPoint(basePoint3f,  lp, szLp, pszLpThree, true );
    	if ( theIntPoint == null )
    	{
    		return 3;
    	}
    	return 0;
    }
    
    /**
     * Moves the base point by the entity's dimension along ax (1 = x, 2 = y, 3 = z). Any other ax
     * returns the base point unmoved. A null entity gives null.
     */
    private static Point3f getOpositeEndPointLocal(TransformableEntity te, int ax){
    	if(te != null){
    		Point3f p = te.getBasePoint3f();
    		switch(ax){
    		case 2:
    			p.y += te.getYDimension();
    			break;
    		case 1:
    			p.x += te.getXDimension();
    			break;
    		case 3:
    			p.z += te.getZDimension();
    			break;
    		}
    		return p;
    	}
    	return null;
    }

    /**
     * Finds transform matrix for the TransformableEntity
     * @param TransformableEntity te
     * @return Matrix4f mf
     */
    public static Matrix4f getTransformMatrix(TransformableEntity te){
    	if(te != null){
    		TransformGroup tg = te.getEntityMainTG();
			if(tg != null){
				Transform3D x3x3 = MathLibraryConversions.toJavaTransform3D(tg.getTransform());
				Matrix4f mid = new Matrix4f();
				x3x3.get(mid);
				return mid;
			}
    	}
    	return null;
    }

    /**
     * Overwrites the whole transform of the main transform group with mf. Does nothing when the
     * entity or its group is null.
     */
    public static void setTransformMatrix(TransformableEntity te, Matrix4f mf){
    	if(te != null){
    		TransformGroup tg = te.getEntityMainTG();
			if(tg != null){
				Transform3D x3x3 = MathLibraryConversions.toJavaTransform3D(tg.getTransform());
				x3x3.set(mf);
				tg.setTransform(x3x3);
			}
    	}
    }

    /**
     * Vertical is tested before horizontal, and anything that is neither gets the diagonal step.
     * The shared static matrix is returned, not a copy, so changing it changes every later result.
     */
    public static Matrix4f getIncrementMatrix(GenericDoorTileInterface gdt){
    	if(isVerticalTransformMatrix(gdt)){
    		return VERTICAL_SINGLE_STEP;
    	}else if(isHorizontalTransformMatrix(gdt)){
    		return HORIZ_SINGLE_STEP;
    	}else{
    		return DIAGONAL_SINGLE_STEP;
    	}

    }
	
	private static boolean isVerticalTransformMatrix(GenericDoorTileInterface gdti)
	{
		Matrix4f trm = null;
		
		if (gdti.isGlassTile())
		{
			trm = getTransformMatrix((TransformableEntity)gdti.getAllGenericTiles().firstElement());
			TransformableEntity gt = (TransformableEntity)gdti.getAllGenericTiles().firstElement();
			
			// A glass tile is judged by its first generic tile rather than by itself. Without a
			// matrix, the non-glass branch returns false.
			return MathUtilities.isSameFloat(Math.abs(gt.getXDimension()), Math.abs(trm.m20), 0.01f);
		}
		else
		{
			trm = getTransformMatrix((TransformableEntity)gdti);
			
			if (trm != null)
			{
				return MathUtilities.isSameFloat(Math.abs(((TransformableEntity)gdti).getXDimension()), Math.abs(trm.m20), 0.01f);
			}
			else
				return false;
		}
	}
	
	private static boolean isHorizontalTransformMatrix(GenericDoorTileInterface gdti)
	{
		Matrix4f trm = null;
		
		if (gdti.isGlassTile())
		{
			trm = getTransformMatrix((TransformableEntity)gdti.getAllGenericTiles().firstElement());
			TransformableEntity gt = (TransformableEntity)gdti.getAllGenericTiles().firstElement();
			
			return MathUtilities.isSameFloat(Math.abs(gt.getXDimension()), Math.abs(trm.m00), 0.01f);
		}
		else
		{
			trm = getTransformMatrix((TransformableEntity)gdti);
			
			if (trm != null)
			{
				return MathUtilities.isSameFloat(Math.abs(((TransformableEntity)gdti).getXDimension()), Math.abs(trm.m00), 0.01f);
			}
			else
				return false;
		}
	}
	
	public static Matrix4f createIncrementMatrix(float offsetX, float offsetZ)
	{
		// The matrix is row-major and holds only m03 and m23; the diagonal is zero. With offsets
		// (5, 2), adding it to a transform shifts the translation by 5 in x and 2 in z and leaves
		// the rotation alone.
		float[] increment = new float[] {0,0,0,1, 0,0,0,0 ,0,0,0,1 , 0,0,0,0};
		increment[3] = offsetX;
		increment[11] = offsetZ;
		return new Matrix4f(increment);
	}
	
	public static Plane createPlane(Point3f p1, Point3f p2, Point3f p3)
	{
		// a, b and c form the unnormalized normal, and d places the plane. The point order decides
		// the normal's direction. For (0,0,0), (1,0,0), (0,1,0) this gives a=0, b=0, c=1, d=0, so
		// z=0 with the normal along +z. Collinear points give all zeros.
		float a = p1.y*(p2.z-p3.z)+p2.y*(p3.z-p1.z)+p3.y*(p1.z-p2.z);
		float b = p1.z*(p2.x-p3.x)+p2.z*(p3.x-p1.x)+p3.z*(p1.x-p2.x);
		float c = p1.x*(p2.y-p3.y)+p2.x*(p3.y-p1.y)+p3.x*(p1.y-p2.y);
		float d = -(p1.x*(p2.y*p3.z-p3.y*p2.z)+p2.x*(p3.y*p1.z-p1.y*p3.z)+p3.x*(p1.y*p2.z-p2.y*p1.z));
		
		return new Plane(a,b,c,d);
	}
	
	public static Plane createPlane(Vector3f normal, Point3f anyPointOnPlane)
	{
		float a = normal.x;
		float b = normal.y;
		float c = normal.z;
		// With d = -n·p, any point x on the plane satisfies n·x + d = 0. The normal is used as
		// given and is not normalized.
		float d = -(normal.x * anyPointOnPlane.x + normal.y * anyPointOnPlane.y + normal.z * anyPointOnPlane.z);
		
		return new Plane(a,b,c,d);
	}
	
	public static void traverseSetIdentities(Node n)
	{
		// Only net.dalmedex.xith.TransformGroup nodes are reset, n included. Plain xith3d
		// TransformGroups are left as they are.
		if (n instanceof TransformGroup)
		{
			Transform3D tran3d = net.dalmedex.vecmath.MathLibraryConversions.toJavaTransform3D(((TransformGroup)n).getTransform());
			tran3d.setIdentity();
			((TransformGroup)n).setTransform(tran3d);
		}
		
		
		if (n instanceof GroupNode && ((GroupNode)n).numChildren() > 0)
		{
			for (int i = 0; i < ((GroupNode)n).numChildren(); i++)
			{
				Utility3D.traverseSetIdentities(((GroupNode)n).getChild(i));
			}
		}
	}
	
	protected static void initialize3DCursors()
	{		
		BufferedImage img3 = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "NE.tga");
		// Every cursor uses hotspot (15, 0) on the top edge of its image.
		curNE = Toolkit.getDefaultToolkit().createCustomCursor(img3, new Point(15,0), "Northeast cursor");

		BufferedImage img2 = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "NW.tga");
		curNW = Toolkit.getDefaultToolkit().createCustomCursor(img2, new Point(15,0), "Northwest cursor");
		
		BufferedImage img5 = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "SE.tga");
		curSE = Toolkit.getDefaultToolkit().createCustomCursor(img5, new Point(15,0), "Southeast cursor");
		
		BufferedImage imgSW = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "SW.tga");
		curSW = Toolkit.getDefaultToolkit().createCustomCursor(imgSW, new Point(15,0), "Southwest cursor");
				
		BufferedImage img1 = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "N.tga");
		curN = Toolkit.getDefaultToolkit().createCustomCursor(img1, new Point(15,0), "North cursor");
		
		BufferedImage img4 = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "E.tga");
		curE = Toolkit.getDefaultToolkit().createCustomCursor(img4, new Point(15,0), "East cursor");
		
		BufferedImage img6 = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "W.tga");
		curW = Toolkit.getDefaultToolkit().createCustomCursor(img6, new Point(15,0), "West cursor");
		
		BufferedImage img7 = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "S.tga");
		curS = Toolkit.getDefaultToolkit().createCustomCursor(img7, new Point(15,0), "South cursor");
		
		stdCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	}
	
	public static Cursor selectCursor(int dx, int dy, float threshold)
	{
		// Only curE is checked, because initialize3DCursors loads all the cursors together.
		if (curE == null) 
			initialize3DCursors();

		// All bounds are strict. A component exactly at ±threshold fails every axis test, so with
		// threshold 5 the pair dx=5, dy=0 gets stdCursor. Positive dy is north. Straight
		// directions are tested before diagonals.
		if (dx > threshold && (dy < threshold && dy > -threshold))
		{
			return curE;
		}
		else if (dx < -threshold && (dy < threshold && dy > -threshold))
		{
			return curW;
		}
		else if ((dx > -threshold && dx < threshold) && dy > threshold)
		{
			return curN;
		}
		else if ((dx > -threshold && dx < threshold) && dy < -threshold)
		{
			return curS;
		}
		else if (dx < -threshold && dy > threshold)
		{
			return curNW;			
		}
		else if (dx > threshold && dy > threshold)
		{
			return curNE;
		}
		else if (dx < -threshold && dy < -threshold)
		{
			return curSW;
		}
		else if (dx > threshold && dy < -threshold)
		{
			return curSE;
		}
		else
			return stdCursor;
	}
	
	public static Group shareClone(Node node)
	{
		Group group = new Group();
		// false keeps texture unit 1 shared with the source instead of taking a new unit.
		Utility3D.shareCloneStructure(group, node, false);
		return cleanupClone(group);		
	}

	/** In cases where we do not have to worry about a branch group above the object
	 * the generated structure is really much too indirect. We use this to remove it.
	 */
	private static Group cleanupClone(Group group)
	{
		Group outgroup = group;
		// Only a single Group child is unwrapped, and it is detached so the returned group has no
		// parent. A single Shape3D child stays wrapped.
		if (group.numChildren() == 1 && !(group instanceof IceBranchGroup))
		{
			Node tmp = group.getChild(0);
			if (tmp instanceof Group)
			{
				tmp.removeFromParentGroup();
				outgroup = (Group) tmp;
			}
		}
		
		return outgroup;
	}

	public static Group shareCloneForProxy(Group group)
	{
		Group ngroup = new Group();
		Utility3D.shareCloneStructure(ngroup, group, false);
		return cleanupClone(ngroup);
	}

	/* Copies the texture units of the original into the clone, depending on
	 * how many texture units the clone has.
	 */
	public static void cloneAppearance(Appearance original, Appearance clone, boolean newTexUnit1)
	{
		// Other unit counts keep the units as cloneNodeComponent produced them. With three units,
		// unit 2 always gets a unit from getNewOrExistingTextureUnit whatever the flag.
		if (clone.getTextureUnitsCount() == 1) // Simple case
		{
			clone.setTextureUnit(0, original.getTextureUnit(0));
		}
		else if (clone.getTextureUnitsCount() == 2)
		{
			clone.setTextureUnit(0, original.getTextureUnit(0));
			if (newTexUnit1)
				clone.setTextureUnit(1, Ice3dAppearance.getNewOrExistingTextureUnit());
			else
				clone.setTextureUnit(1, original.getTextureUnit(1));
		}
		else if (clone.getTextureUnitsCount() == 3)
		{
			clone.setTextureUnit(0, original.getTextureUnit(0));
			clone.setTextureUnit(1, original.getTextureUnit(1));
			clone.setTextureUnit(2, Ice3dAppearance.getNewOrExistingTextureUnit());
		}
	}
	
	public static void shareCloneStructure(GroupNode targetNode, Node sourceNode, boolean newTexUnit1)
	{
		targetNode.setIgnoreBounds(true);
		
		if (sourceNode instanceof Shape3D)
		{
			if (sourceNode instanceof Ice3DBoundingCube)
				return; // Bounding cubes are not share-cloned.
			
			// Only the node is cloned. The geometry is then replaced by the source's own, so
			// vertex data is shared rather than copied.
			Shape3D shape = (Shape3D)(sourceNode.cloneNode(true));
			shape.setIgnoreBounds(true);
						
			shape.setGeometry(((Shape3D)sourceNode).getGeometry());
			
			if (shape instanceof Shape3DVertexAO)
			{
				((Shape3DVertexAO)shape).setAoShades( ((Shape3DVertexAO)sourceNode).getAoShades() );
				((Shape3DVertexAO)shape).setOriginal((Shape3D)sourceNode);
			}

			// The texture units of the clone are shared with the source;
			// the flag decides whether texture unit 1 gets a new unit instead.
			Appearance a = ((Shape3D)sourceNode).getAppearance();
			Appearance app = ((Shape3D)sourceNode).getAppearance().cloneNodeComponent(true);
			cloneAppearance(a, app, newTexUnit1);
			shape.setAppearance(app);
			
			shape.setName(sourceNode.getName());
			targetNode.addChild(shape);
		}
		else if (sourceNode instanceof GroupNode)
		{
			if (sourceNode instanceof IceBranchGroup)
			{
				IceBranchGroup group = new IceBranchGroup(((IceBranchGroup)sourceNode).getIceEntity());
				group.setTransform(((IceBranchGroup)sourceNode).getTransform());
				targetNode.addChild(group);				
				group.setName(sourceNode.getName());
				
				for (int i = 0; i < ((GroupNode)sourceNode).numChildren(); i++)
				{
					Utility3D.shareCloneStructure(group, ((GroupNode)sourceNode).getChild(i), newTexUnit1);
				}
			}
			else if (sourceNode instanceof org.xith3d.scenegraph.TransformGroup)
			{
				// Identity transforms are replaced by plain groups.
				Group group = null;
				
				// A transform within 1e-5 of identity becomes a plain Group, so the copy can hold
				// fewer TransformGroups than the source.
				if (((org.xith3d.scenegraph.TransformGroup)sourceNode).getTransform().getMatrix4f().
				    epsilonEquals(org.openmali.vecmath2.Matrix4f.IDENTITY, 0.00001f))
				{
					group = new Group();
					targetNode.addChild(group);
					group.setName(sourceNode.getName());
					
				}
				else
				{
					group = new org.xith3d.scenegraph.TransformGroup();
					((org.xith3d.scenegraph.TransformGroup)group).setTransform(((org.xith3d.scenegraph.TransformGroup)sourceNode).getTransform());
					targetNode.addChild(group);
					group.setName(sourceNode.getName());
					
				}
								
				for (int i = 0; i < ((GroupNode)sourceNode).numChildren(); i++)
				{
					Utility3D.shareCloneStructure(group, ((GroupNode)sourceNode).getChild(i), newTexUnit1);
				}
				
			}
			else if (sourceNode instanceof Switch)
			{
				Switch group = new Switch();
				targetNode.addChild(group);				
				group.setName(sourceNode.getName());
				
				for (int i = 0; i < ((GroupNode)sourceNode).numChildren(); i++)
				{
					Utility3D.shareCloneStructure(group, ((GroupNode)sourceNode).getChild(i), newTexUnit1);
				}
				
				// Set after the children are added, so the index refers to a child that exists in
				// the copy.
				group.setWhichChild(((Switch)sourceNode).getWhichChild());
			}
			else if (sourceNode instanceof Group)
			{
				Group group = new Group();
				targetNode.addChild(group);				
				group.setName(sourceNode.getName());
				
				for (int i = 0; i < ((GroupNode)sourceNode).numChildren(); i++)
				{
					Utility3D.shareCloneStructure(group, ((GroupNode)sourceNode).getChild(i), newTexUnit1);
				}
			}
			
		}
		
		targetNode.setIgnoreBounds(false);
	}
	
	public static int traverseCountInstances(Node n, Object o)
	{
		int count = 0;
	
		// Only an exact class match counts; subclasses do not. A matching node's children are not
		// searched.
		if (n.getClass() == o.getClass())
		{
			count += 1;
		}
		else if (n instanceof GroupNode && ((GroupNode)n).numChildren() > 0)
		{
			for (int i = 0; i < ((GroupNode)n).numChildren(); i++)
				count += Utility3D.traverseCountInstances(((GroupNode)n).getChild(i), o);
		}
		
		return count;
	}
	
	/**
	 * This must run before getSceneStats(Node), which writes into nodes.
	 */
	public static void getSceneStats()
	{
		geometries = new HashMap<Integer, Object>();
		textures = new HashMap<Integer, Object>();
		nodes = new HashMap<Integer, Object>();
	}
	
	public static void addToHashMap(Object o, HashMap h)
	{
		// Keyed by hashCode: of two objects with equal hashes, only the first is kept.
		if (h.get(o.hashCode()) == null)
			h.put(o.hashCode(), o);
	}
	
	public static void getSceneStats(Node n)
	{
		if (n instanceof Shape3D)
		{
			Shape3D shape = (Shape3D)n;

			int texCount = shape.getAppearance().getTexture().getImagesCount();
			
			if (shape.getAppearance().getTextureUnitsCount() > 1)
			{
								
			}

		}
		else if (n instanceof GroupNode && ((GroupNode)n).numChildren() > 0)
		{
			nodes.put(n.hashCode(), n);
			
			for (int i = 0; i < ((GroupNode)n).numChildren(); i++)
			{
				Utility3D.traverse(((GroupNode)n).getChild(i));
			}
		}
	}
	
	public static void traverseApplyLODs(Node n, float range)
	{
		// The name must match exactly, ignoring case, while getShapeGroups matches a substring.
		// range 1200 picks child 2, 750 picks child 1, 500 or less picks child 0. Children of a
		// matched Switch are not visited.
		if (n instanceof Switch && n.getName().equalsIgnoreCase("GLODS"))
		{
			if (range > 1000f)
				((Switch)n).setWhichChild(2);
			else if (range > 500f)	
				((Switch)n).setWhichChild(1);	
			else
				((Switch)n).setWhichChild(0);
		}
		else if (n instanceof GroupNode && ((GroupNode)n).numChildren() > 0)
		{
			for (int i = 0; i < ((GroupNode)n).numChildren(); i++)
				Utility3D.traverseApplyLODs(((GroupNode)n).getChild(i), range);
		}
	}
	
	public static void mergeAllGeometry(ArrayList v, Node n, ArrayList xforms, Transform3D xform)
	{
		// The pushed transform is taken off by the caller at line 480 after this child returns.
		if (xform != null)
			(xforms).add(xform);
		
		if (n instanceof Shape3D)
		{
			Geometry geom = ((Shape3D)n).getGeometry();
			if (geom instanceof TriangleArray)
			{
				float[] pnts = ((TriangleArray)geom).getCoordinatesData().getData();
				for (int i = 0; i < pnts.length; i++)
				{
					// Each pass consumes three floats: the two post-increments in the constructor
					// plus the loop's own i++ move i by 3, so i=0 reads 0,1,2 and the next pass
					// starts at 3. Transforms are applied from the end of the list, which is the
					// innermost TransformGroup, outward.
					Point3f pt = new Point3f(pnts[i++], pnts[i++], pnts[i]);
					for (int j = xforms.size()-1; j>=0; j--)
					{
						((Transform3D)xforms.get(j)).transform(pt);
					}
					v.add(pt);
				}
			}
		}
		else if (n instanceof GroupNode && ((GroupNode)n).numChildren() > 0)
		{
			for (int i = 0; i < ((GroupNode)n).numChildren(); i++)
			{
				// The transform is converted again for each child and popped after each one, so
				// the list only ever holds the current ancestry.
				if (n instanceof TransformGroup)
				{
					Transform3D childXform = MathLibraryConversions.toJavaTransform3D(((TransformGroup)n).getTransform());
					Utility3D.mergeAllGeometry(v, ((GroupNode)n).getChild(i), xforms, childXform);
					xforms.remove(childXform);
				}
				else
				{
					Utility3D.mergeAllGeometry(v, ((GroupNode)n).getChild(i), xforms, null);
				}
			}
		}
	}
	
	public static ArrayList<Point3f> getTransformVertices(Shape3D shape3D, ArrayList<Transform3D> xformStack)
	{
		ArrayList<Point3f> pntsOut =  new ArrayList<Point3f>();

		float[] pnts;
		Geometry geom = shape3D.getGeometry();
		// Geometry other than triangles or quads gives an empty list.
		if (geom instanceof TriangleArray)
			pnts = ((TriangleArray)geom).getCoordRefFloat();
		else if (geom instanceof QuadArray)
			pnts = ((QuadArray)geom).getCoordRefFloat();
		else
			pnts = new float[0];
		
		for (int i = 0; i < pnts.length; i++)
		{
			// The pre-increments read i, i+1 and i+2, so the stride is 3, as in mergeAllGeometry.
			// Transforms are applied from index 0 up, which matches the nearest-first order built
			// by getTransformStack.
			Point3f pt = new Point3f(pnts[i], pnts[++i], pnts[++i]);
			for (int j = 0; j < xformStack.size(); j++)
			{
				xformStack.get(j).transform(pt);
			}
			pntsOut.add(pt);
		}
		
		return pntsOut;
	}
	
	public static void removeAppearances(Node n)
	{
		if (n instanceof Shape3D)
		{
			((Shape3D)n).setAppearance(null);
		}
		else if (n instanceof GroupNode && ((GroupNode)n).numChildren() > 0)
		{
			for (int i = 0; i < ((GroupNode)n).numChildren(); i++)
			{
				Utility3D.removeAppearances(((GroupNode)n).getChild(i));
			}
		}
	}
		
	/**
	 * Get named groups of Shape node objects. The groups are organized
	 * by the texture maps of each object.
	 * 
	 * This is a little more complicated than necessary because we need 
	 * to create a unique, but deterministic, key for each group combination.
	 */
	public static void getShapeGroups(Node n, HashMap<String, ArrayList<Shape3D>> groups)
	{
		if (n instanceof Shape3D)
		{
			Shape3D shape = (Shape3D)n;
			Geometry geom = shape.getGeometry();
			
			Texture tex0 = null;
			Texture tex1 = null;
			// Only two-unit appearances supply textures. Every other shape has both textures null
			// and is skipped unless its name contains Shadow or Frame.
			if (shape.getAppearance().getTextureUnitsCount() == 2)
			{
				tex0 = shape.getAppearance().getTextureUnit(0).getTexture();
				tex1 = shape.getAppearance().getTextureUnit(1).getTexture();
			}
			
			// Unless both textures exist, or the shape is a shadow or frame, return.
			// These objects should not be merged with others.
			if ((tex0 == null || tex1 == null) 
					&& shape.getName().indexOf("Shadow") == -1
					&& shape.getName().indexOf("Frame") == -1)
				return;
			
			// Key examples: "123:456" when both textures exist, ":456" for tex1 alone. With
			// neither, the geometry's hash is used, so untextured shadows and frames group by
			// shared geometry.
			String key = "";
			if (tex0 != null)
				key += tex0.hashCode();
			if (tex1 != null)
				key += ":" + tex1.hashCode();
			
			if (key.equalsIgnoreCase(""))
				key += geom.hashCode();
			
			ArrayList<Shape3D> shapesGroup = groups.get(key);
			if (shapesGroup == null)
			{
				shapesGroup = new ArrayList<Shape3D>();
				groups.put(key, shapesGroup);
			}
			
			shapesGroup.add(shape);			
		}
		else if (n instanceof Switch && ((Switch)n).getName().indexOf("GLODS") != -1)
		{
			Switch sw = (Switch)n;
			// Always get the lowest level of detail geometry.
			getShapeGroups((GroupNode)sw.getChild(sw.numChildren()-1), groups);
		}
		else if (n instanceof Switch && ((Switch)n).getName().indexOf("LEGACYLODS") != -1)
		{
			Switch sw = (Switch)n;
			// Always use the first child.
			getShapeGroups((GroupNode)sw.getChild(0), groups);
		}
		else if (n instanceof GroupNode && ((GroupNode)n).numChildren() > 0)
		{
			for (int i = 0; i < ((GroupNode)n).numChildren(); i++)
			{
				getShapeGroups(((GroupNode)n).getChild(i), groups);
			}
		}
	}
	
	public static void getTransformStack(Shape3D shape, ArrayList<Transform3D> xforms, Node limit)
	{
		Node src = shape;
		Node dst = src.getParent();
		
		// The node directly below limit is never checked, and neither is the root when limit is
		// null, because the loop stops once dst reaches limit. For shape -> A -> B -> limit, only
		// shape and A are tested.
		while (dst != null && dst != limit)
		{
			if (src instanceof TransformGroup)
			{
				Transform3D tmp = MathLibraryConversions.toJavaTransform3D( ((TransformGroup)src).getTransform() );
			
				xforms.add(tmp);
			}
			
			src = dst;
			dst = dst.getParent();
		}
	}
	
	public static Point3f[] toPoint3fArray(ArrayList<Point3f> v)
	{
		Point3f[] p3fs = new Point3f[v.size()];
		for (int i = 0; i < v.size(); i++)
		{
			p3fs[i] = v.get(i);
		}
		
		return p3fs;
	}
	
	public static float[] toFloatArray(ArrayList<Float> v)
	{
		float[] floats = new float[v.size()];
		for (int i = 0; i < v.size(); i++)
		{
			floats[i] = v.get(i).floatValue();
		}
		
		return floats;
	}
	
	/**
	 * Each point is copied here, while toPoint3fArray puts the same objects into the array.
	 */
	public static Point3f[] toArrayClone(ArrayList<Point3f> v)
	{
		Point3f[] p3fs = new Point3f[v.size()];
		for (int i = 0; i < v.size(); i++)
		{
			p3fs[i] = new Point3f(v.get(i));
		}
		
		return p3fs;
	}
	
	
	public static void removeNodeAndEmptyParents(Node ref)
	{
		GroupNode parent = ref.getParent();
		
		if (parent != null)
		{
			// The state of which child is affected if we are adjusting a Switch node.
			int which=-1;
			
			if (parent instanceof Switch && parent.numChildren()>1)
			{
				int idxToRemove = -1;
				for (int i=0; i < parent.numChildren(); i++)
				{
					if (parent.getChild(i) == ref)
					{
						idxToRemove = i;
						break;
					}
				}
				
				if (idxToRemove != -1)
				{
					int activeIndex = ((Switch) parent).getWhichChild();
					if (idxToRemove < activeIndex)
						which = activeIndex - 1; 
					else if (idxToRemove > activeIndex)
						which = activeIndex;
					else // if (idxToRemove == activeIndex)
					{
						idxToRemove -= 1;
						if (idxToRemove < 0) 
							idxToRemove = 0;
						which = idxToRemove; 
					}
				}
			}
			
			// The index is worked out before removal, because the later children shift down by one
			// afterwards.
			ref.removeFromParentGroup();
			
			if (parent instanceof Switch)
				((Switch) parent).setWhichChild(which);
			
			GroupNode grandParent;
			// This climbs through each ancestor left empty and stops at the first one that still
			// has children, or at the root.
			while (parent != null && parent.numChildren() == 0)
			{
				grandParent = parent.getParent();
				parent.removeFromParentGroup();
				parent = grandParent;
			}
		}
		
	}
	
	/**
	 * This clears some empty groups out of the scenegraph.
	 */
	public static void removeUnnecessaryGroups(Node n) {
		if(n instanceof GroupNode) {
			GroupNode gn = (GroupNode) n;
			// A Switch is replaced by its active child, which is reattached to the Switch's parent
			// and then cleaned in turn. If no valid child is selected, for example whichChild is
			// negative, the whole Switch is dropped.
			if(n instanceof Switch) {
				Switch sw = (Switch) gn;
				int a=sw.getWhichChild();
				if (a>=0 && a<sw.numChildren()) {
					Node active = sw.getChild(a);
					// Detach the active child before removing the Switch, so it can be added to
					// the parent without keeping its old parent.
					active.removeFromParentGroup();
					GroupNode parent = sw.getParent();
					sw.removeFromParentGroup();
					parent.addChild(active);
					removeUnnecessaryGroups(active);
				} else {
					sw.removeFromParentGroup();
				}
			} else {
				// Walk the children backwards, because the recursive call may remove the child at
				// i and shift the later ones down.
				for(int i=gn.numChildren()-1; i>=0; i--) {
					removeUnnecessaryGroups(gn.getChild(i));
				}
				if(gn.numChildren() == 0) {
					// Remove empty groups.
					gn.removeFromParentGroup();
				}
				else if(gn instanceof TransformGroup) {
					TransformGroup trgp = (TransformGroup) gn;
					// A transform within 0.001 of identity on every entry moves nothing, so its
					// children are moved into a plain Group and the matrix is dropped.
					if(trgp.getTransform().getMatrix4f().epsilonEquals(org.openmali.vecmath2.Matrix4f.IDENTITY, 0.001f)) {
						// Only keep the content.
						Group newGroup = new Group();
						for(int i=0; i<gn.numChildren(); i++) {
							// Migrate the contents to a new Group. (Without the extra matrix)
							Node content = gn.getChild(i);
							content.removeFromParentGroup();
							newGroup.addChild(content);
						}
						GroupNode parent = trgp.getParent();
						trgp.removeFromParentGroup();
						parent.addChild(newGroup);
					}
				}
			}
		}
	}
	
	/**
	 * Merges all shapes under n, grouped by key, into one shape per key with transforms baked into
	 * the vertices. Each merged shape takes the first shape's appearance and the last name
	 * containing "Shadow" or "Frame".
	 */
	@Deprecated
	public static void regroupSceneGraph(GroupNode n) {
		// Gather stray shapes into appropriate groups
		HashMap<String, ArrayList<Shape3D> > newShapes = new HashMap<String, ArrayList<Shape3D> >();
		Utility3D.getShapeGroups(n, newShapes);

		// Clear all shapes out of the groups.
		n.removeAllChildren();

		// Iterate through each shape, as sorted above.
		for(Iterator<String> keys = newShapes.keySet().iterator(); keys.hasNext(); )
		{
			boolean isTriangles = true;
			Appearance ca = null;
			String key = keys.next();
			ArrayList<Shape3D> toJoin = newShapes.get(key);
			// Accumulate the attribute lists for the new shape.
			ArrayList<Point3f> pts = new ArrayList<Point3f>();	// Vertices
			ArrayList<Float>   tu0 = new ArrayList<Float>();	// Texture 0
			ArrayList<Float>   tu1 = new ArrayList<Float>();	// Texture 1
			String shapeName=null;
			for(Shape3D shape : toJoin) {
				if(shape.getName() !=null &&  (shape.getName().indexOf("Shadow")!=-1 || shape.getName().indexOf("Frame")!=-1) ) {
					shapeName = shape.getName();
				}
				if(ca == null) {
					ca = shape.getAppearance();
				}
				if(shape.getGeometry() instanceof TriangleArray) {
					ArrayList<Transform3D> transforms = new ArrayList<Transform3D>();
					Utility3D.getTransformStack(shape, transforms, n);
					pts.addAll(Utility3D.getTransformVertices(shape, transforms));

					float[] s0 = null;
					if(((TriangleArray)shape.getGeometry()).getTexCoordSetCount() > 0) {
						try {
							s0 = ((TriangleArray)shape.getGeometry()).getTexCoordRefFloat(0);
						} catch (Exception ex) {
							logger.error("Geometry has no texture coordinates",ex);
						}
					}
					if(s0 != null) {
						for(int i=0; i<s0.length; i++) {
							tu0.add(s0[i]);
						}
					}
					float[] s1 = null;
					if(((TriangleArray)shape.getGeometry()).getTexCoordSetCount() > 1) {
						try {
							s1 = ((TriangleArray)shape.getGeometry()).getTexCoordRefFloat(1);
						} catch (Exception ex) {
							logger.error("Geometry has no texture coordinates",ex);
						}
					}
					if(s1 != null) {
						for(int i=0; i<s1.length; i++) {
							tu1.add(s1[i]);
						}
					}
				} else if(shape.getGeometry() instanceof QuadArray) {
					// A single QuadArray makes the whole merged shape a QuadArray, so triangle
					// vertices in the same key end up read as quads.
					isTriangles = false;

					ArrayList<Transform3D> transforms = new ArrayList<Transform3D>();
					Utility3D.getTransformStack(shape, transforms, n);
					pts.addAll(Utility3D.getTransformVertices(shape, transforms));

					float[] s0 = null;
					if(((QuadArray)shape.getGeometry()).getTexCoordSetCount() > 0) {
						try {
							s0 = ((QuadArray)shape.getGeometry()).getTexCoordRefFloat(0);
						} catch (Exception ex) {
							logger.error("Geometry has no texture coordinates",ex);
						}
					}
					if(s0 != null) {
						for(int i=0; i<s0.length; i++) {
							tu0.add(s0[i]);
						}
					}
					float[] s1 = null;
					if(((QuadArray)shape.getGeometry()).getTexCoordSetCount() > 1) {
						try {
							s1 = ((QuadArray)shape.getGeometry()).getTexCoordRefFloat(1);
						} catch (Exception ex) {
							logger.error("Geometry has no texture coordinates",ex);
						}
					}
					if(s1 != null) {
						for(int i=0; i<s1.length; i++) {
							tu1.add(s1[i]);
						}
					}
				}
				shape.removeFromParentGroup();
			}

			// Create attribute lists for the new shape.
			Shape3D s3d = new Shape3D();
			if(shapeName !=null){
				s3d.setName(shapeName);
			}
			if(isTriangles) {
				TriangleArray ta = new TriangleArray(pts.size());
				Point3f[] ptp = Utility3D.toPoint3fArray(pts);
				float[] t0 = Utility3D.toFloatArray(tu0);
				float[] t1 = Utility3D.toFloatArray(tu1);
				ta.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(ptp));
				// Texture coordinates are taken as two floats per vertex, and sets that came back
				// empty are skipped.
				if(t0 != null && t0.length > 0) ta.setTextureCoordinates(0, 0, 2, t0);
				if(t1 != null && t1.length > 0) ta.setTextureCoordinates(1, 0, 2, t1);
				s3d.setGeometry(ta);
			} else {
				QuadArray qa = new QuadArray(pts.size());
				Point3f[] ptp = Utility3D.toPoint3fArray(pts);
				float[] t0 = Utility3D.toFloatArray(tu0);
				float[] t1 = Utility3D.toFloatArray(tu1);
				qa.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(ptp));
				if(t0 != null && t0.length > 0) qa.setTextureCoordinates(0, 0, 2, t0);
				if(t1 != null && t1.length > 0) qa.setTextureCoordinates(1, 0, 2, t1);
				s3d.setGeometry(qa);
			}

			// Add the new shape back to the Group.
			s3d.setAppearance(ca);
			n.addChild(s3d);
		}
	}

	public static void removeNodeByName(Node n, String name)	{
		// A node whose name contains name anywhere is removed with its whole subtree, and its
		// children are not searched.
		if ((n.getName().indexOf(name) != -1)) {
			n.removeFromParentGroup();
		}
		else if ((n instanceof GroupNode) && (((GroupNode)n).numChildren() > 0)) {
			for (int i = 0; i < ((GroupNode)n).numChildren(); i++)	{
				removeNodeByName(((GroupNode)n).getChild(i), name);
			}
		}
	}

	/**
	 * Assumes that all points lie in the XY plane.
	 * Returns an ArrayList of Point3f - three sequential Point3f can be used to create each triangle in Shape3D.
	 * @return An ArrayList of Point3f, in which each three sequential Point3f can be used to create a triangle in Shape3D.
	 */
	public static ArrayList<Point3f> getTriangulation(ArrayList<Point3f> pts) {
		// Only x and y are used. The polygon is split into convex pieces, each piece is
		// triangulated separately, and the results come back flat with z set to 0.
		Jun2dPoint[] pts2 = new Jun2dPoint[pts.size()];
		for(int i=0; i<pts.size(); i++) {
			pts2[i] = new Jun2dPoint(pts.get(i).x, pts.get(i).y);
		}

		Jun2dPolygon simp = new Jun2dPolygon(pts2);
		Jun2dPolygon[] cnvx = simp.asArrayOfConvexPolygons();
		ArrayList<Point3f> triangles = new ArrayList<Point3f>();
		for(int i=0; i<cnvx.length; i++) {
			Jun2dPoint[] p = cnvx[i].asArrayOfPoints();
			JunVoronoi2dProcessor proc = new JunVoronoi2dProcessor(p);
			proc.compute();
			Jun2dPoint[][] t = proc.triangles();
			for(int j=0; j<t.length; j++) {
				for(int k=0; k<t[j].length; k++) {
					triangles.add(convertJunTo3f(t[j][k]));
				}
			}
		}
		return triangles;
	}
	
	public static Point3f convertJunTo3f(Jun2dPoint h) {
		return new Point3f((float)h.x(), (float)h.y(), 0);
	}

	// Flips the buffer and copies its contents up to the limit.
	public static float[] getFloatData(FloatBuffer f) {
		// flip sets the limit to the current write position and rewinds to 0. For example, after
		// putting 5 floats this returns exactly those 5, and the buffer is left fully read.
		f.flip();
		float[] s = new float[f.limit()];
		int i=0;
		while(f.position() < f.limit()) {
			s[i++] = f.get();
		}
		return s;
	}
	
	/**
	 * The "Frame" tag here is one of the name fragments regroupSceneGraph keeps on merged shapes.
	 */
	public static void setNodesNotOptimized(Node src) {
		traverseSetShapeNames(src, null, "Frame");
	}
	
	public static TexCoord2f[] toTexCoordArray(ArrayList<Point2f> texs) {
		TexCoord2f[] ta = new TexCoord2f[texs.size()];
		int i=0;
		for(Point2f p2 : texs) {
			// Each coordinate is divided by 25.4; for example, 50.8 becomes 2.0.
			ta[i++] = new TexCoord2f(p2.x/25.4f,p2.y/25.4f);
		}
		return ta;
	}

	public static Shape3D getPrelitShapeForTriangles(String texturePath, ArrayList<Point2f> texs, Point3f[] pts, Point3f light, float lightFalloff, float maxDiffuseLight, float minDiffuseLight, Colorf col, boolean culled, float[] diff, Vector3f[] nrms) {
		TriangleArray s = new TriangleArray(pts.length);
		s.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(pts));
		// Add the colors.
		s.setColors(0, getDiffuseColors(getLambertDiffuseValues(pts, light, lightFalloff, maxDiffuseLight, minDiffuseLight, diff, nrms), col));
		if(texs != null) {
			TexCoord2f[] t = toTexCoordArray(texs);
			s.setTextureCoordinates(0, 0, t);
		}
		Shape3D shp = new Shape3D();
		Appearance appearance = new Appearance();
		// culled selects back-face culling, and otherwise front faces are culled, so one face side
		// is always hidden.
		FaceCullMode cm = culled ? PolygonAttributes.CULL_BACK : PolygonAttributes.CULL_FRONT;
		PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, cm, 0.0f);
		appearance.setPolygonAttributes(pa);
		shp.setAppearance(appearance);
		shp.setGeometry(s);
		TextureAttributes[] ta = new TextureAttributes[1];
		ta[0] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.BLEND);
		TextureUnit[] t = new TextureUnit[1];
		try {
			if(texturePath!=null){
				File f=new File(texturePath);
				// An unreadable path falls back to its file name after the last backslash, looked
				// up in a fixed texture directory.
				if(!f.canRead()) {
					texturePath = texturePath.substring(texturePath.lastIndexOf("\\")+1);
					texturePath = "C:\\Documents and Settings\\All Users\\Application Data\\Autodesk\\ACD-A 2009\\enu\\Textures\\"+texturePath;
					f=new File(texturePath);
				}
				t[0] = Ice3dAppearance.getNewOrExistingTextureUnit(ImagePool.getImagePool().getTexture(new File(texturePath), true), ta[0]);
				appearance.setTextureUnits(t);
			}
		} catch (IOException e) {
			// On IOException the crash handler runs, and the shape is still returned with no
			// texture unit.
			IceExceptionHandler.handleCrash("Problem creating prelit shape",e);
		}
		return shp;
	}

	/**
	 * This method creates a Shape3D from TriangleArray geometry, with associated lighting attributes.
	 * Vertices are accumulated three at a time, in the order they are in pts.
	 * Lambert diffuse coloring is applied when wantLighting is set.
	 */
	public static Shape3D getPrelitShapeForTriangles(ArrayList<Point3f> pts, boolean wantLighting, Point3f light, float lightFalloff, float maxDiffuseLight, float minDiffuseLight, Colorf col, boolean culled) {
		// With an empty list, an error is logged and a shape with empty geometry is returned.
		// Colors are set only when wantLighting is true.
		Point3f[] plist = toPoint3fArray(pts);
		TriangleArray s = new TriangleArray(plist.length);
		if(plist.length > 0) {
			s.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(plist));
			// Add the colors.
			if(wantLighting) {
				s.setColors(0, getDiffuseColors(getLambertDiffuseValues(pts, light, lightFalloff, maxDiffuseLight, minDiffuseLight), col));
			}
		} else {
			logger.error("Error:getPrelitShapeForTriangles: creating an object with no points.");
		}
		Shape3D shp = new Shape3D();
		Appearance appearance = new Appearance();
		FaceCullMode cm = culled ? PolygonAttributes.CULL_BACK : PolygonAttributes.CULL_FRONT;
		PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, cm, 0.0f);
		appearance.setPolygonAttributes(pa);
		shp.setAppearance(appearance);
		shp.setGeometry(s);
		return shp;
	}
	
	public static ArrayList<Float> getLambertDiffuseValues(ArrayList<Point3f> pts, Point3f light, float lightFalloff, float maxDiffuseLight, float minDiffuseLight) {
		ArrayList<Float> vals = new ArrayList<Float>();
		// pts must hold whole triangles; a size that is not a multiple of 3 throws
		// IndexOutOfBoundsException. All three vertices share the triangle's face normal.
		for(int i=0; i<pts.size(); i+=3) {
			Point3f one = pts.get(i);
			Point3f two = pts.get(i+1);
			Point3f thr = pts.get(i+2);
			Plane trianglePlane = createPlane(one, two, thr);
			Vector3f n = MathLibraryConversions.toJavaVector3f(trianglePlane.getNormal());
			n.normalize();
			// Calculate the vector from the light to the point.
			Vector3f toLight1 = new Vector3f(one.x-light.x, one.y-light.y, one.z-light.z);
			Vector3f toLight2 = new Vector3f(two.x-light.x, two.y-light.y, two.z-light.z);
			Vector3f toLight3 = new Vector3f(thr.x-light.x, thr.y-light.y, thr.z-light.z);
			// Normalize the toLight vectors.
			toLight1.normalize();
			toLight2.normalize();
			toLight3.normalize();
			// Get the diffuse intensity. Multiplies the intensity level of the light with the dot product of the normalize vector from the light to the point, and the normal vector of the point.
			// Find cos of angle between light and normal. Scale by lightFalloff and maxLightIntensity. The DOT should give us a negative number if the light and the normal is the same direction.
			float diffuseIntensity1 = lightFalloff * maxDiffuseLight * n.dot(toLight1);
			float diffuseIntensity2 = lightFalloff * maxDiffuseLight * n.dot(toLight2);
			float diffuseIntensity3 = lightFalloff * maxDiffuseLight * n.dot(toLight3);
			// Clamp from below. For example, falloff 1, max 0.8 and dot -0.5 give -0.4, which
			// becomes minDiffuseLight, say 0.2.
			diffuseIntensity1 = Math.max(minDiffuseLight, diffuseIntensity1);
			diffuseIntensity2 = Math.max(minDiffuseLight, diffuseIntensity2);
			diffuseIntensity3 = Math.max(minDiffuseLight, diffuseIntensity3);
			vals.add(diffuseIntensity1);
			vals.add(diffuseIntensity2);
			vals.add(diffuseIntensity3);
		}
		return vals;
	}

	/**
	 * Make sure pts, diff, and normals correspond 1-1..
	 */
	public static ArrayList<Float> getLambertDiffuseValues(Point3f[] pts, Point3f light, float lightFall, float maxIntensity, float minIntensity, float[] diff, Vector3f[] normals) {
		// pts, diff and normals are indexed together, so diff and normals need at least pts.length
		// entries, and pts.length must be a multiple of 3.
		ArrayList<Float> vals = new ArrayList<Float>();
		for(int i=0; i<pts.length; i+=3) {
			Point3f one = pts[i];
			Point3f two = pts[i+1];
			Point3f thr = pts[i+2];
			// Calculate the vector from the light to the point.
			Vector3f toLight1 = new Vector3f(one.x-light.x, one.y-light.y, one.z-light.z);
			Vector3f toLight2 = new Vector3f(two.x-light.x, two.y-light.y, two.z-light.z);
			Vector3f toLight3 = new Vector3f(thr.x-light.x, thr.y-light.y, thr.z-light.z);
			// Normalize the toLight vectors.
			toLight1.normalize();
			toLight2.normalize();
			toLight3.normalize();
			// Get the diffuse intensity. Multiplies the intensity level of the light with the dot product of the normalize vector from the light to the point, and the normal vector of the point.
			// Find cos of angle between light and normal. Scale by lightFalloff and maxLightIntensity. The DOT should give us a negative number if the light and the normal is the same direction.
			float diffuseIntensity1 = Math.min(diff[i], Math.max(minIntensity, lightFall * maxIntensity * normals[i].dot(toLight1)));
			float diffuseIntensity2 = Math.min(diff[i+1], Math.max(minIntensity, lightFall * maxIntensity * normals[i+1].dot(toLight2)));
			float diffuseIntensity3 = Math.min(diff[i+2], Math.max(minIntensity, lightFall * maxIntensity * normals[i+2].dot(toLight3)));
			vals.add(diffuseIntensity1);
			vals.add(diffuseIntensity2);
			vals.add(diffuseIntensity3);
		}
		return vals;
	}

	/**
	 * Each channel is scaled by its intensity without clamping, so intensities above 1 pass
	 * through unchanged. The result has one color per intensity.
	 */
	public static Colorf[] getDiffuseColors(ArrayList<Float> diff, Colorf col) {
		Colorf[] pc = new Colorf[diff.size()];
		for(int i=0; i<diff.size(); i++) {
			float di = diff.get(i);
			pc[i] = new Colorf(col.getRed()*di, col.getGreen()*di, col.getBlue()*di);
		}
		return pc;
	}

	/**
	 * Gray colors, with one intensity used for all three channels.
	 */
	public static Colorf[] getDiffuseColors(float[] diff) {
		Colorf[] pc = new Colorf[diff.length];
		for(int i=0; i<diff.length; i++) {
			float di = diff[i];
			pc[i] = new Colorf(di, di, di);
		}
		return pc;
	}

	/**
	 * Pairs of points represent a segment to be drawn, but if a point is repeated multiple times, it is being traversed by the "pen".  Indicate this using LineStripArray.
	 */
	public static Node getOptimalLineShapesFromLineSegs(ArrayList<Point3f> segs, Appearance app) {
		// Turns a flat list of segment endpoints into one LineArray shape, or into a Group of
		// LineStripArray shapes when many points repeat. Fewer than two points throws
		// IllegalArgumentException.
		if(segs.size() <= 1) throw new IllegalArgumentException("Need more than one point for line segments.");

		double undupe = 0.2;
		int dupes = 0;
		boolean usingStrips = false;
		// First scan look for suspicious repetition of identical points.
		// We'll assume numbers of repeated points over a certain ratio mean we'll want to draw strips.
		for(int i=1; i<segs.size(); i++) {
			if(segs.get(i-1).epsilonEquals(segs.get(i), 0.0001f)) {
				dupes++;
			} else {
				continue;
			}
			float c = ((float)dupes/(float)segs.size());
			usingStrips = (c > undupe);
			if(usingStrips) break;
		}

		ArrayList<ArrayList<Point3f>> stripPts = null;
		ArrayList<int[]> stripCts = null;
		if(usingStrips) {
			stripPts = new ArrayList<ArrayList<Point3f>>();
			stripCts = new ArrayList<int[]>();
			ArrayList<Point3f> stripList = new ArrayList<Point3f>();
			ArrayList<Integer> stripSizes = new ArrayList<Integer>();
			int stripCount = 0;
			int stripCountCount = 0;
			// Maximum number of strips gathered into one LineStripArray.
			int MAX_STRIP_COUNT = 35;
			if(segs.size()>1) {
				Point3f last = null;
				for(int i=1; i<segs.size(); i+=2) {
					Point3f a = segs.get(i-1);
					Point3f b = segs.get(i);
					// A segment starts a new strip when its start differs from the previous end. A
					// zero-length segment never adds points; it only moves last.
					if(((last!=null && !a.equals(last)) || (a.equals(b)))) {	// New line segment only if previous point is not equal or source to start the line segment.
						if(last != null && !a.equals(last)) {	// The point isn't repeated from the previous loop.
							if(stripCount > 0) {	// Something to write out.
								stripSizes.add(stripCount);						// Number of points in this strip
								stripCount=0;										// Reset for the next strip
								stripCountCount++;								// Count of strips.
							}
							// Over the limit, start a new strip.
							if(stripCountCount >= MAX_STRIP_COUNT) {
								stripCountCount=0;
								stripPts.add(stripList);
								// Create the size array.
								int[] sizeArray = new int[stripSizes.size()];
								for(int j=0; j<sizeArray.length; j++) {
									sizeArray[j] = stripSizes.get(j);
								}
								stripCts.add(sizeArray);
								stripList = new ArrayList<Point3f>();
								stripSizes = new ArrayList<Integer>();
							}
							if(!a.equals(b)) {	// Look for repeat sequence.
								stripList.add(a);
								stripList.add(b);
								stripCount+=2;
							}
							last=b;
						} else {
							last = b;
						}
					} else {	// The segment continues the current strip.
						// The first segment seeds the strip with its start point, and after that
						// each continuing segment adds only its end point.
						if(last==null) {	// Need to seed first point of strip.
							stripList.add(a);
							stripCount++;
						}
						stripList.add(b);
						stripCount++;
						last = b;
					}
				}
				// Don't let any points go unadded.
				if(stripCount > 0) {	// Something to write out.
					stripSizes.add(stripCount);						// Number of points in this strip
					stripCountCount++;								// Count of strips.
				}
				if(stripCountCount > 0) {
					stripPts.add(stripList);
					// Create the size array.
					int[] sizeArray = new int[stripSizes.size()];
					for(int j=0; j<sizeArray.length; j++) {
						sizeArray[j] = stripSizes.get(j);
					}
					stripCts.add(sizeArray);
				}
			}
		}

		Node lineShape;
		// Create multiple objects for the multiple line strips.
		if(usingStrips && (stripPts != null)) {
			// Wrap all line shapes in a Group.
			Group lineGroup = new Group();
			int ptIndx = 0;
			for(ArrayList<Point3f> ptList : stripPts) {
				int[] stripCounts = stripCts.get(ptIndx++);
				if(ptList.size() > 1) {
					float[] vals = Utility3D.toArrayOfFloats(ptList);
					// Points are flattened to three floats each, so the vertex count is
					// vals.length/3, and stripCounts must add up to it.
					LineStripArray lineArray = new LineStripArray(3, vals.length/3, stripCounts);
					lineArray.setCoordinates(0, vals);
					Shape3D lineShape3d = new Shape3D();
					lineShape3d.setGeometry(lineArray);
					lineShape3d.setAppearance(app);
					lineGroup.addChild(lineShape3d);
				} else {
					logger.error("Problem with points for lines.");
				}
			}
			lineShape = lineGroup;
		} else {
			// Use a LineArray as the geometry.
			float[] vals = Utility3D.toArrayOfFloats(segs);
			LineArray lineArray = new LineArray((vals.length/3));
			lineArray.setCoordinates(0, vals);
			Shape3D lineShape3d = new Shape3D();
			lineShape3d.setGeometry(lineArray);
			lineShape3d.setAppearance(app);
			lineShape = lineShape3d;
		}
		return lineShape;
	}
	
	/**
	 * This assumes that every two sequential entries in segments represents one line segment.
	 */
	public static Node getLineSegsShape3D(ArrayList<Point3f> segments, Colorf colors, boolean alwaysVisible) {
		Node lineShape;
		Appearance grp = new Appearance();
		PolygonAttributes pattr = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0f);
		grp.setPolygonAttributes(pattr);
		LineAttributes lattr = new LineAttributes(3, LineAttributes.PATTERN_SOLID, false);
		lattr.setLineWidth(.1f);
		ColoringAttributes cattr = Ice3dAppearance.getNewOrExistingColoringAttributes(colors, ColoringAttributes.NICEST);
		RenderingAttributes rattr = null;
		// With alwaysVisible set, the depth test is ALWAYS, so lines draw over other geometry.
		// Otherwise LESS_OR_EQUAL keeps normal occlusion.
		if(!alwaysVisible) {
			// Normal 3D line visibility
			rattr = Ice3dAppearance.getNewOrExistingRenderingAttributes(false,true, 0f, TestFunction.LESS_OR_EQUAL);
		} else {
			// On top of everything else
			rattr = Ice3dAppearance.getNewOrExistingRenderingAttributes(true,true, 0f, TestFunction.ALWAYS);
		}
		grp.setRenderingAttributes(rattr);
		grp.setColoringAttributes(cattr);
		grp.setLineAttributes(lattr);
		grp.setRenderingAttributes(rattr);
		grp.setColoringAttributes(cattr);
		grp.setLineAttributes(lattr);
		lineShape = Utility3D.getOptimalLineShapesFromLineSegs(segments, grp);
		return lineShape;
	}

	public enum PointsLayout {TRIANGLES, QUADS, INDEXED_TRI}
;

	public static void createVertexNormals(float[] vertices, int pointsPerFace, float[] textures,
			int[] texIndices, boolean regenFaceNormals, float[] faceNormalsToSet,
			int[] indicesToSet, float[] outputVertexNormals, float faceAngle,
			Hashtable<VertexFiveFloats, VertexIndexListArray> hash)  {
		boolean indexed = true;

		// Integer division: 36 floats with three points per face give 4 faces. Trailing vertices
		// that fill no whole face get no face normal.
		int numFaces = vertices.length/3/pointsPerFace;

		// Supplied arrays are written in place and must hold numFaces*3 face normals,
		// vertices.length/3 indices and vertices.length vertex normals. Supplied face normals are
		// used as given unless regenFaceNormals is set.
		float[] faceNormals = null;
		if (faceNormalsToSet != null) {
			faceNormals = faceNormalsToSet;
		} else {
			// three components per face normal
			faceNormals = new float[numFaces*3];
		}

		int[] texInd = null;
		if (texIndices != null) {
			texInd = texIndices;
		} else if (!indexed) {
			texInd = new int[vertices.length/3];
		}
		
		int[] indices = null; 
		if (indicesToSet != null) {
			indices = indicesToSet;
		} else {
			indices = new int[vertices.length/3];
		}
		

		float[] vertexNormals = null;
		if (outputVertexNormals != null) {
			vertexNormals = outputVertexNormals;
		} else {
			vertexNormals = new float[vertices.length];
		}


		// Calculate face normals
		if (regenFaceNormals || faceNormalsToSet == null) {
			int degenerate = 0;

			Vector3f e1 = new Vector3f();
			Vector3f e2 = new Vector3f();
			Vector3f normal = new Vector3f();

			for (int i=0; i<numFaces; i++) {

				// Face i, vertex k starts at float (i*pointsPerFace+k)*3; with three points per
				// face, face 2 starts at 18. Only the first three points of a face feed its
				// normal.
				int first = (i*pointsPerFace+2)*3;
				int second = (i*pointsPerFace+1)*3;
				int third = (i*pointsPerFace+0)*3;

				e2.x = vertices[first+0] - vertices[second+0];
				e2.y = vertices[first+1] - vertices[second+1];
				e2.z = vertices[first+2] - vertices[second+2];

				e1.x = vertices[second+0] - vertices[third+0];
				e1.y = vertices[second+1] - vertices[third+1];
				e1.z = vertices[second+2] - vertices[third+2];

				// Cross product e1 x e2 with e1 = v1 - v0 and e2 = v2 - v1, as in createNormal(v0,
				// v1, v2), so counter-clockwise faces get the right-hand normal.
				normal.x = (e1.y * e2.z) - (e1.z * e2.y);
				normal.y = -((e1.x * e2.z) - (e1.z * e2.x));
				normal.z = (e1.x * e2.y) - (e1.y * e2.x);

				// Normalize regenerated new normal
				float length = (float)Math.sqrt(normal.x * normal.x +
						normal.y * normal.y + normal.z * normal.z);

				// A degenerate face keeps its near-zero normal unnormalized rather than being
				// divided by a length near zero.
				if(Math.abs(length) > 1e-6)  {
					normal.x /= length;
					normal.y /= length;
					normal.z /= length;
				}  else {
					degenerate++;
				}

				faceNormals[i*3+0] = normal.x;
				faceNormals[i*3+1] = normal.y;
				faceNormals[i*3+2] = normal.z;
			}
		}

		// Done making face normals if not indexed
		if (!indexed) {
			return;
		}

		// Regenerate vertex normals
		Hashtable<VertexFiveFloats, VertexIndexListArray> vertHash = null;
		// A supplied hash is filled in place, and every entry in it, old or new, is written out in
		// the averaging loop below.
		if (hash != null) {
			vertHash = hash;
		} else {
			vertHash = new Hashtable<VertexFiveFloats, VertexIndexListArray>(vertices.length, 0.75f);
		}
		
		Hashtable<VertexFiveFloats, VertexIndexList> tmpHash = null;
		if (texIndices != null) {
			 tmpHash = new Hashtable<VertexFiveFloats, VertexIndexList>(vertices.length, 0.75f);
		}

		// faceAngle is in degrees; 60 gives a cosine of 0.5.
		float cosangle = (float)Math.cos(Math.toRadians(faceAngle));

		for (int i=0; i<vertices.length/3; i++) {

			// Make hash key
			VertexFiveFloats key = VertexIndexListArray.makeHashKey(vertices, null, i);

			// try to grab the value in the hash with key
			VertexIndexListArray list = vertHash.get(key);

			// got null, need to allocate array.
			if (list == null) {
				list = new VertexIndexListArray(i, faceNormals, pointsPerFace, cosangle);

				// make a copy in case we need it later
				VertexFiveFloats tmpKey = new VertexFiveFloats(key);

				vertHash.put((tmpKey), list);

			} else {
				// got existing array, verify whether exists in array.
				// if not, add.
				list.addIndex(i, faceNormals, pointsPerFace, cosangle);
			}

			// If texture indices are wanted, key on texture coords as well
			if (texIndices != null) {
				VertexFiveFloats tmpKey = VertexIndexListArray.makeHashKey(vertices, textures, i);

				VertexIndexList list2 = tmpHash.get(tmpKey);
				
				if (list2 == null) {
					list2 = new VertexIndexList(i);
					tmpHash.put(new VertexFiveFloats(tmpKey), list2);
				} else {
					list2.addVertexIndex(i);
					
				}
			}
		}


		// Read in hash values, avg the normals
		Iterator<VertexIndexListArray> e = vertHash.values().iterator();

		if(e != null)  {
			while (e.hasNext()) {
				VertexIndexListArray tmpArray = e.next();
				VertexIndexList[] lists = tmpArray.getLists();

				// regenerate each vertList
				for (int i=0; i<lists.length; i++) {
					VertexIndexList tmpList = lists[i];
					Vector3f avNorm = tmpList.calc(faceNormals, pointsPerFace);

					// All vertices in one list get the same averaged normal, and their index is
					// set to the list's first vertex.
					int firstval = tmpList.getVertexIndex(0);

					// update all vertexnormals
					for (int j=0; j<tmpList.getSize(); j++)  {
						int vertexIndex = tmpList.getVertexIndex(j);

						vertexNormals[vertexIndex*3+0] = avNorm.x;
						vertexNormals[vertexIndex*3+1] = avNorm.y;
						vertexNormals[vertexIndex*3+2] = avNorm.z;

						indices[vertexIndex] = firstval;
					}
				}
			}	
		}
		
		// fill in texture indices
		for (int i=0; i<vertices.length/3; i++) {
			// Make hash key
			VertexFiveFloats key = VertexIndexListArray.makeHashKey(vertices, textures, i);
			
			if (texIndices != null) {
				VertexIndexList list = tmpHash.get(key);

				// Every vertex was put into tmpHash under this same key in the first loop.
				if (list == null) {
					logger.error("Error: vertex["+i+"] should have a value.");
				} else {
					texInd[i] = list.getVertexIndex(0);
				}
			}
		}
	}
	
	/**
	 * Flattens to x, y, z per point; two points give six floats.
	 */
	public static float[] toArrayOfFloats(ArrayList<Point3f> cloudPoints) {
		float[] p = new float[cloudPoints.size()*3];
		
		for (int i =0; i<cloudPoints.size(); i++) {
			p[i*3] = cloudPoints.get(i).x;
			p[i*3+1] = cloudPoints.get(i).y;
			p[i*3+2] = cloudPoints.get(i).z;
		}
		
		return p;
	}
	
	/**
	 * Only Shape3D nodes change, at any depth of GroupNode; back faces stay culled either way.
	 * Other node types are left as they are.
	 */
	public static void wireframeToggle(Node n, boolean turnWireFrameOn) {
		if(n instanceof Shape3D) {
			Ice3dAppearance.getNewOrExistingRenderingAttributes(true, false, 0f,
			                                                    TestFunction.ALWAYS);

			if (turnWireFrameOn) {
				((Shape3D)n).getAppearance().setPolygonAttributes(
					Ice3dAppearance.getNewOrExistingPolygonAttributes(
						PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_BACK, 0f));

			}
			else {
				((Shape3D)n).getAppearance().setPolygonAttributes(
					Ice3dAppearance.getNewOrExistingPolygonAttributes(
						PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0f));
			}
		} else if (n instanceof GroupNode) {
			if(((GroupNode)n).numChildren() > 0) {
				for(int i = 0; i < ((GroupNode)n).numChildren(); i++) {
					wireframeToggle(((GroupNode)n).getChild(i), turnWireFrameOn);
				}
			}
		}
	}

	public static TexCoord2f[] getCorrectCubeMapping(Matrix4f modelMatrix, Matrix4f texMatrix, Point3f[] vertices) {
		return getCorrectCubeMapping(modelMatrix, texMatrix, vertices, null, PointsLayout.TRIANGLES);
	}
	
	public static TexCoord2f[] getCorrectCubeMapping(Matrix4f modelMatrix, Matrix4f texMatrix,
			Point3f[] vertices, PointsLayout pointsLayout) {
		return getCorrectCubeMapping(modelMatrix, texMatrix, vertices, null, pointsLayout);
	}
	
	public static TexCoord2f[] getCorrectCubeMapping(Matrix4f modelMatrix, Matrix4f texMatrix, 
			Point3f[] vertices, int[] vertexIndices, PointsLayout pointsLayout) {
		// The two arrays line up by index: each plane pairs with the direction its points are
		// projected along.
		Plane[] cubeMappingPlanesInOrderOfCreation = {
				XY_PLANE_POSITIVE_TOP_FACE, XY_PLANE_NEGATIVE_BOTTOM_FACE, XZ_PLANE_POSITIVE_BACK_FACE,
				XZ_PLANE_NEGATIVE_FRONT_FACE, YZ_PLANE_POSITIVE_RIGHT_FACE, YZ_PLANE_NEGATIVE_LEFT_FACE };
		Vector3f[] cubeMappingPlaneDirectionsInOrderOfCreation = {
				XY_PLANE_DIRECTION, XY_PLANE_DIRECTION, XZ_PLANE_DIRECTION, XZ_PLANE_DIRECTION, 
				YZ_PLANE_DIRECTION, YZ_PLANE_DIRECTION};
		boolean applyModelTransformation = false;
		if (modelMatrix != null) {applyModelTransformation = true;}
		
		int numSteps = 3;
		if (pointsLayout == PointsLayout.QUADS) {numSteps =4;}
		// Sized by vertices; an entry no face writes stays null.
		TexCoord2f[] finalCoords = new TexCoord2f[vertices.length];
		// QUADS steps four points per face; TRIANGLES and INDEXED_TRI step three. With
		// vertexIndices the faces are walked through the indices, otherwise through vertices
		// directly.
		for (int f = 0; (vertexIndices != null ? f < vertexIndices.length : f < vertices.length); f+=numSteps) {
			FacePoints facePoints = new FacePoints(pointsLayout, vertices, vertexIndices, f);
			// The model matrix is applied before the plane is chosen, so the choice follows the
			// transformed face; texMatrix is applied later, after flattening.
			if (applyModelTransformation) 
			 {facePoints.transformBy(modelMatrix);}
			Vector3f faceNormal = facePoints.createNormal();
			int closestIndex = 0;
			float closestDot = faceNormal.dot(MathLibraryConversions.toJavaVector3f(cubeMappingPlanesInOrderOfCreation[0].getNormal()));
			for (int i = 1; i < cubeMappingPlanesInOrderOfCreation.length; i++) {
				float dot = faceNormal.dot(MathLibraryConversions.toJavaVector3f(cubeMappingPlanesInOrderOfCreation[i].getNormal()));
				// Strict comparison, so a tie keeps the plane that comes first in the list.
				if (dot > closestDot) {
					closestIndex = i;
					closestDot = dot;
				}
			}
			Plane closestPlane = cubeMappingPlanesInOrderOfCreation[closestIndex];
			Vector3f planeDirection = cubeMappingPlaneDirectionsInOrderOfCreation[closestIndex];
			//project points to the plane
			FacePoints projectedFacePoints = new FacePoints(facePoints);
			projectedFacePoints.projectToPlane(closestPlane, planeDirection);
			
			//Transform points to XY plane
			if (closestPlane == XY_PLANE_POSITIVE_TOP_FACE) {
				applyDefaultTopFaceTransform(projectedFacePoints);
			} else if (closestPlane == XY_PLANE_NEGATIVE_BOTTOM_FACE) {
				applyDefaultBottomFaceTransform(projectedFacePoints);
			} else if (closestPlane == XZ_PLANE_POSITIVE_BACK_FACE) {
				applyDefaultBackFaceTransform(projectedFacePoints);
			} else if (closestPlane == XZ_PLANE_NEGATIVE_FRONT_FACE) {
				applyDefaultFrontFaceTransform(projectedFacePoints);
			} else if (closestPlane == YZ_PLANE_POSITIVE_RIGHT_FACE) {
				applyDefaultRightFaceTransform(projectedFacePoints);
			} else if (closestPlane == YZ_PLANE_NEGATIVE_LEFT_FACE) {
				applyDefaultLeftFaceTransform(projectedFacePoints);
			}
			//transform by user supplied transformation
			if (texMatrix != null) {
				projectedFacePoints.transformBy(texMatrix);
			}
			//save results
			projectedFacePoints.setResultTextureCoords(pointsLayout, finalCoords, vertexIndices, f);
		}
		return finalCoords;
	}

	/**
	 * Input face points should already be projected to the face plane
	 * @param facePoints
	 */
	private static void applyDefaultLeftFaceTransform(
			FacePoints facePoints) {
		// The right face's mapping with x negated: (x, 2, 3) becomes (-2, 3).
		useLeftRightFacingCoordinates(facePoints);
		//multiply by x by -1
		Matrix4f transform = new Matrix4f();
		transform.setIdentity();
		transform.setM00(-1);
		facePoints.transformBy(transform);
	}

	private static void useLeftRightFacingCoordinates(FacePoints facePoints) {
		//moves y to x and z to y
		for (Point3f p : facePoints.f) {
			p.x = p.y;
			p.y = p.z;
			p.z = 0;
		}
	}

	/**
	 * Input face points should already be projected to the face plane
	 * @param facePoints
	 */
	private static void applyDefaultRightFaceTransform(			FacePoints facePoints) {
		useLeftRightFacingCoordinates(facePoints);
	}

	/**
	 * Input face points should already be projected to the face plane
	 * @param facePoints
	 */
	private static void applyDefaultFrontFaceTransform(
			FacePoints facePoints) {
		useFrontBackFacingCoordinates(facePoints);
	}

	private static void useFrontBackFacingCoordinates(FacePoints facePoints) {
		//moves z to y
		for (Point3f p : facePoints.f) {
			p.y = p.z;
			p.z = 0;
		}
	}

	/**
	 * Input face points should already be projected to the face plane
	 * @param facePoints
	 */
	private static void applyDefaultTopFaceTransform(
			FacePoints facePoints) {
		useTopBottomFacingCoordinates(facePoints);
		//rotate 90 degrees about z
		Matrix4f transform = new Matrix4f();
		transform.setIdentity();
		// A 90 degree rotation about z maps (1, 2) to (-2, 1).
		transform.rotZ((float) Math.toRadians(90));
		facePoints.transformBy(transform);
	}

	/**
	 * Input face points should already be projected to the face plane
	 * @param facePoints
	 */
	private static void applyDefaultBackFaceTransform(
			FacePoints facePoints) {
		// (x, y, z) becomes (-x, z).
		useFrontBackFacingCoordinates(facePoints);
		//multiply by x by -1
		Matrix4f transform = new Matrix4f();
		transform.setIdentity();
		transform.setM00(-1);
		facePoints.transformBy(transform);
	}

	private static void useTopBottomFacingCoordinates(FacePoints facePoints) {
		//just throw out the z
		for (Point3f p : facePoints.f) {
			p.z = 0;
		}
	}

	/**
	 * Input face points should already be projected to the face plane
	 * @param facePoints
	 */
	private static void applyDefaultBottomFaceTransform(
			FacePoints facePoints) {
		useTopBottomFacingCoordinates(facePoints);
		//apply two transforms
		Matrix4f transform = new Matrix4f();
		//multiply by x by -1
		transform.setIdentity();
		transform.setM00(-1);
		facePoints.transformBy(transform);
		//rotate -90 degrees about z too
		transform.setIdentity();
		//-90 degrees
		transform.rotZ((float) Math.toRadians(-90));
		facePoints.transformBy(transform);
	}
	
	public static TexCoord2f[] getCubeMapping(Matrix4f transform, Point3f[] vertices) 
	{
		Vector3f xAxis = new Vector3f(1,0,0);
		Vector3f yAxis = new Vector3f(0,1,0);
		Vector3f zAxis = new Vector3f(0,0,1);
		transform.transform(xAxis);
		transform.transform(yAxis);
		transform.transform(zAxis);
		Point3f origin = new Point3f();
		Point3f zp1 = new Point3f(1,0,0);
		Point3f zp2 = new Point3f(0,1,0);
		transform.transform(origin);
		transform.transform(zp1);
		transform.transform(zp2);
		// xyPlane passes through the transformed origin, (1,0,0) and (0,1,0); xyPlane2 through the
		// origin, x and z; xyPlane3 through the origin, y and z.
		Plane xyPlane = createPlane(origin, zp1, zp2);
		Point3f xp1 = new Point3f();
		Point3f xp2 = new Point3f(1,0,0);
		Point3f xp3 = new Point3f(0,0,1);
		transform.transform(xp1);
		transform.transform(xp2);
		transform.transform(xp3);
		Plane xyPlane2 = createPlane(xp1, xp2, xp3);
		Point3f xp4 = new Point3f();
		Point3f xp5 = new Point3f(0,1,0);
		Point3f xp6 = new Point3f(0,0,1);
		transform.transform(xp4);
		transform.transform(xp5);
		transform.transform(xp6);
		Plane xyPlane3 = createPlane(xp4, xp5, xp6);
		ArrayList<TexCoord2f> texCoords = new ArrayList<TexCoord2f>();
		// This inverts the caller's matrix in place, and it stays inverted after return. The axes
		// and planes above must be built before this line, while the matrix is still forward.
		transform.invert();
		// vertices is read three at a time; its length must be a multiple of 3.
		for (int i =0; i<vertices.length; i+=3)
		{
			Point3f point1 = vertices[i];
			Point3f point2 = vertices[i+1];
			Point3f point3 = vertices[i+2];
			Plane plane = createPlane(point1, point2, point3);
			Vector3f normal = MathLibraryConversions.toJavaVector3f(plane.getNormal());
			normal.normalize();
			float piOver2 = (float) (Math.PI/2d);
			float angle = normal.angle(MathLibraryConversions.toJavaVector3f(xyPlane.getNormal()));
			float angle2 = normal.angle(MathLibraryConversions.toJavaVector3f(xyPlane2.getNormal()));
			float angle3 = normal.angle(MathLibraryConversions.toJavaVector3f(xyPlane3.getNormal()));
			float toleranceAngle = (float) (Math.PI/3d);
			Plane chosenPlane = null;
			Vector3f chosenDirection = null;
			// The tolerance is π/3 (60 degrees), either way along the normal. xyPlane is tested
			// first, then xyPlane2, and all other faces fall to xyPlane3, so this order settles
			// faces near more than one.
			if (MathUtilities.isSameFloat(angle, 0, toleranceAngle) || MathUtilities.isSameFloat(angle, (float) Math.PI, toleranceAngle)) {
				chosenPlane = xyPlane;
				chosenDirection = zAxis;
			} else if (MathUtilities.isSameFloat(angle2, 0, toleranceAngle) || MathUtilities.isSameFloat(angle2, (float) Math.PI, toleranceAngle)) {
				chosenPlane = xyPlane2;
				chosenDirection = yAxis;
			} else {
				chosenPlane = xyPlane3;
				chosenDirection = xAxis;
			}
			Point3f project = new Point3f();
			Point3f project1 = new Point3f();
			Point3f project2 = new Point3f();
			MathLibraryConversions.rayIntersectionParametric(chosenPlane, point1, chosenDirection, project);
			MathLibraryConversions.rayIntersectionParametric(chosenPlane, point2, chosenDirection, project1);
			MathLibraryConversions.rayIntersectionParametric(chosenPlane, point3, chosenDirection, project2);
			// Back in untransformed space, the coordinate along the projection axis is dropped
			// below.
			transform.transform(project);
			transform.transform(project1);
			transform.transform(project2);
			if (chosenPlane == xyPlane) {
				texCoords.add(new TexCoord2f(project.x, project.y));
				texCoords.add(new TexCoord2f(project1.x, project1.y));
				texCoords.add(new TexCoord2f(project2.x, project2.y));
			} else if (chosenPlane == xyPlane2) {
				texCoords.add(new TexCoord2f(project.x, project.z));
				texCoords.add(new TexCoord2f(project1.x, project1.z));
				texCoords.add(new TexCoord2f(project2.x, project2.z));
			} else {
				texCoords.add(new TexCoord2f(project.y, project.z));
				texCoords.add(new TexCoord2f(project1.y, project1.z));
				texCoords.add(new TexCoord2f(project2.y, project2.z));
			}
		}
		return texCoords.toArray(new TexCoord2f[]{});
	}
	
	/**
	 * Swapping the first and third point reverses each triangle's winding, in place. The length
	 * must be a multiple of 3.
	 */
	public static void flipTris(Point3f[] verts) {
		for (int i =0; i<verts.length; i+=3) {
			Point3f tmp = verts[i];
			verts[i] = verts[i+2];
			verts[i+2] = tmp;
		}
	}
	
	/**
	 * The new list holds the same Point3f instances, not copies; the input list is unchanged.
	 */
	public static ArrayList<Point3f> flipPointList(ArrayList<Point3f> points) {
		ArrayList<Point3f> flipped = new ArrayList<Point3f>(points.size());
		for (int i = points.size() - 1; i >= 0; i--) {
			flipped.add(points.get(i));
		}
		return flipped;
	}
	
	/**
	 * Extrudes the shape outline along z, returning two triangles (six points) per edge.
	 * 
	 * @param shape
	 * @param length
	 * @return
	 */
	public static ArrayList<Point3f> extrudeShape(ArrayList<Point3f> shape, float length) {
		ArrayList<Point3f> quads = new ArrayList<Point3f>();
		for (int i =0; i<shape.size(); i++) {
			Point3f b1 = new Point3f(shape.get(i));
			Point3f b2 = null;
			//next point, wrap if necessary
			if (i == shape.size() - 1) {
				b2 = new Point3f(shape.get(0));
			} else {
				b2 = new Point3f(shape.get(i+1));
			}
			// Per edge the points are b1, b2, raised b2 twice, raised b1, then b1, giving
			// triangles (b1, b2, b2') and (b2', b1', b1). Edge (0,0,0) to (1,0,0) with length 2
			// gives (0,0,0), (1,0,0), (1,0,2), (1,0,2), (0,0,2), (0,0,0). A length of zero takes
			// the negative branch.
			if (length > 0) {
				//positive extrude
				//add base to list
				quads.add(new Point3f(b1));
				quads.add(new Point3f(b2));
				//move to z
				Point3f f1 = b2;
				f1.z += length;
				quads.add(new Point3f(f1));
				Point3f f2 = f1;
				quads.add(new Point3f(f2));
				b1.z += length;
				quads.add(new Point3f(b1));
				// The closing point is set to z = 0, not back to its input z, so the outline is
				// taken to lie in z = 0.
				b1.z = 0;
				quads.add(new Point3f(b1));
			} else {
				//negative extrude
				//add base to list
				quads.add(new Point3f(b2));
				quads.add(new Point3f(b1));
				//move to z
				Point3f f1 = b1;
				f1.z += length;
				quads.add(new Point3f(f1));
				Point3f f2 = f1;
				quads.add(new Point3f(f2));
				b2.z += length;
				quads.add(new Point3f(b2));
				b2.z = 0;
				quads.add(new Point3f(b2));
			}
				
		}
		return quads;
	}

    public static Vector3f createNormal(Point3f x, Point3f y, Point3f z) {
	    Vector3f v = new Vector3f(y);
		v.sub(x);
		Vector3f v2 = new Vector3f(z);
		v2.sub(y);
		Vector3f n = new Vector3f();
		n.cross(v, v2);
		// Collinear or coincident points give a zero cross product, and normalizing it yields NaN
		// components. (0,0,0), (1,0,0), (1,1,0) gives (0,0,1).
		n.normalize();
		return n;
    }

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

	/**
	 * Traverses the scene graph and collects any GLSLContext stuff
	 */
	public static int traverseCollectSceneGraphStats(GLSLContext context, HashMap<Class<?>, Integer> fields, HashMap<Class<?>, Integer> allObjects, HashMap<Object, Integer> arraysOrStringsClasses) {

		// Only sizeof and the nested overloads contribute to this sum; collectStatsOnClass adds
		// nothing to it.
		int sizeMatters = 0;
		if (context != null) {
			sizeMatters += sizeof(context.getName(), arraysOrStringsClasses);

			// This class
			collectStatsOnClass(context, fields, allObjects, arraysOrStringsClasses);

			sizeMatters += traverseCollectSceneGraphStats(context.getGlobalUniformParameters(), fields, allObjects, arraysOrStringsClasses);

			sizeMatters += traverseCollectSceneGraphStats(context.getUniformParameters(), fields, allObjects, arraysOrStringsClasses);

			sizeMatters += traverseCollectSceneGraphStats(context.getProgram(), fields, allObjects, arraysOrStringsClasses);
		}

		return sizeMatters;
	}

	/**
	 * Traverses a shape's geometry and appearance and collects their statistics
	 * 
	 */
	public static int traverseCollectSceneGraphStats(Shape3D body, HashMap<Class<?>, Integer> fields, HashMap<Class<?>, Integer> allObjects, HashMap<Object, Integer> arraysOrStringsClasses) {

		int sizeMatters = 0;
		if (body != null) {

			sizeMatters += traverseCollectSceneGraphStats(body.getGeometry(), fields, allObjects, arraysOrStringsClasses);

			if (body.getAppearance() != null) {
				sizeMatters += traverseCollectSceneGraphStats(body.getAppearance(), fields, allObjects, arraysOrStringsClasses);

				sizeMatters += traverseCollectSceneGraphStats(body.getAppearance().getColoringAttributes(), fields, allObjects, arraysOrStringsClasses);
				sizeMatters += traverseCollectSceneGraphStats(body.getAppearance().getLineAttributes(), fields, allObjects, arraysOrStringsClasses);

				sizeMatters += traverseCollectSceneGraphStats(body.getAppearance().getMaterial(), fields, allObjects, arraysOrStringsClasses);
				// The material's colours only go into the statistic maps and add nothing to the
				// returned size.
				if (body.getAppearance().getMaterial() != null) {
					collectStatsOnClass(body.getAppearance().getMaterial().getAmbientColor(), fields, allObjects, arraysOrStringsClasses);
					collectStatsOnClass(body.getAppearance().getMaterial().getEmissiveColor(), fields, allObjects, arraysOrStringsClasses);
					collectStatsOnClass(body.getAppearance().getMaterial().getDiffuseColor(), fields, allObjects, arraysOrStringsClasses);
					collectStatsOnClass(body.getAppearance().getMaterial().getSpecularColor(), fields, allObjects, arraysOrStringsClasses);
				}

				sizeMatters += traverseCollectSceneGraphStats(body.getAppearance().getPointAttributes(), fields, allObjects, arraysOrStringsClasses);
				sizeMatters += traverseCollectSceneGraphStats(body.getAppearance().getPolygonAttributes(), fields, allObjects, arraysOrStringsClasses);
				sizeMatters += traverseCollectSceneGraphStats(body.getAppearance().getRenderingAttributes(), fields, allObjects, arraysOrStringsClasses);

				if (body.getAppearance().getShaderProgramContext() != null) {
					// The cast assumes any shader program context here is a GLSLContext; another
					// type throws ClassCastException.
					sizeMatters += traverseCollectSceneGraphStats(body.getAppearance().getShaderProgramContext(), fields, allObjects, arraysOrStringsClasses);
				}

				// Add all texture units to the statistics
				for (int index = 0; index < body.getAppearance().getTextureUnitsCount(); index++) {
					sizeMatters += traverseCollectSceneGraphStats(body.getAppearance().getTextureUnit(index), fields, allObjects, arraysOrStringsClasses);
				}
			}
		}
		return sizeMatters;
	}

	/**
	 * Collects the statistics of a transform and its matrix
	 * 
	 */
	public static int traverseCollectSceneGraphStats(org.xith3d.scenegraph.Transform3D transform, HashMap<Class<?>, Integer> fields, HashMap<Class<?>, Integer> allObjects, HashMap<Object, Integer> arraysOrStringsClasses) {

		if (transform != null) {
			collectStatsOnClass(transform, fields, allObjects, arraysOrStringsClasses);

			collectStatsOnClass(transform.getMatrix4f(), fields, allObjects, arraysOrStringsClasses);
		}

		// Transforms only update the statistic maps and always add 0 to the returned size.
		return 0;
	}

	/**
	 * Traverses the scene graph below a node and collects the statistics of every node found
	 * 
	 */
	public static int traverseCollectSceneGraphStats(Node component, HashMap<Class<?>, Integer> fields, HashMap<Class<?>, Integer> allObjects, HashMap<Object, Integer> arraysOrStringsClasses) {

		int sizeMatters = 0;

		// This overload has no null check, unlike the others, so component must not be null.
		sizeMatters += sizeof(component.getName(), arraysOrStringsClasses);
		collectStatsOnClass(component, fields, allObjects, arraysOrStringsClasses);

		if (component instanceof Shape3D) {
			sizeMatters += traverseCollectSceneGraphStats((Shape3D) component, fields, allObjects, arraysOrStringsClasses);
		}

		if (component instanceof TransformGroup) {
			TransformGroup group = (TransformGroup) component;
			traverseCollectSceneGraphStats(group.getTransform(), fields, allObjects, arraysOrStringsClasses);
			traverseCollectSceneGraphStats(group.getWorldTransform(), fields, allObjects, arraysOrStringsClasses);
		}

		// This test is independent of the TransformGroup case, so a node that is both has its
		// transforms recorded and its children visited.
		if (component instanceof GroupNode) {
			GroupNode group = (GroupNode) component;
			for (int index = 0; index < group.numChildren(); index++) {
				sizeMatters += traverseCollectSceneGraphStats(group.getChild(index), fields, allObjects, arraysOrStringsClasses);
			}
		}

		return sizeMatters;
	}

	/**
	 * Utility method to retrieve information about a named shape. Traverses up the scene graph until it finds the parent IceBranchGroup and
	 * prefixes the shape name with the id and class of its entity. This is useful for printing out name information for information or debug
	 * statements
	 * 
	 * @param shape
	 *            A named shape to fetch the parent name for
	 * @return The entity id and class followed by ":" and the quoted shape name
	 */
	public static String getEntityAndShapeName(Shape3D shape) {
		String result = "";

		Node root = shape;

		// Walk up to the enclosing IceBranchGroup
		while (root != null) {
			if (root instanceof IceBranchGroup) {
				break;
			}
			root = root.getParent();
		}

		if (root != null) {
			Paintable paintable = ((IceBranchGroup) root).getIceEntity();

			if (paintable != null) {
				result += paintable.getId();
				result += ":" + paintable.getClass() + ":";
			}
		}

		// The result looks like 42:class pkg.Panel:"frontFace". Without an enclosing group or
		// entity it is just the quoted name, and a null name prints as "null".
		result += "\"" + shape.getName() + "\"";

		return result;
	}

	/**
	 * Method to fetch the entity from a given scene graph node.
	 * 
	 * @see #getIceBranchGroupFromNode(Node)
	 * @param node
	 *            A scene graph {@link Node} to search above for an {@link IceBranchGroup}
	 * @return A {@link Paintable} or <code>null</code> if there isn't one.
	 */
	public static Paintable getEntityFromNode(Node node) {
		Paintable paintable = null;
		Node root = node;

		// Walk up to the enclosing IceBranchGroup
		while (root != null) {
			if (root instanceof IceBranchGroup) {
				break;
			}
			root = root.getParent();
		}

		if (root != null) {
			Paintable icebg = ((IceBranchGroup) root).getIceEntity();

			if (icebg != null) {
				paintable = icebg;
			}
		}

		return paintable;
	}

	/**
	 * Method to get an IceEntity for a given scene graph node if one exists. This is done by traversing up the tree from the node until an
	 * {@link IceEntityGroup} is found or until there are no more parent nodes.
	 * 
	 * @param node
	 *            A {@link Node} to get the {@link IceEntity} for if one exists
	 * @return An {@link IceEntity} for the {@link Node} or <code>null</code> for not found.
	 */
	public static IceEntity getIceEntityFromNode(Node node) {
		Node root = node;

		// Walk up to the enclosing IceEntityGroup
		while (root != null) {
			if (root instanceof IceEntityGroup) {
				break;
			}
			root = root.getParent();
		}

		if (root != null) {
			return ((IceEntityGroup) root).getIceEntity();
		}

		return null;
	}

	/**
	 * Fetches the IceBranchGroup which has the IceEntity for a given node
	 * 
	 * @see #getEntityFromNode(Node)
	 * @param node
	 *            The scene graph node to start searching from
	 * @return The enclosing {@link IceBranchGroup} or <code>null</code> if there is none
	 */
	public static IceBranchGroup getIceBranchGroupFromNode(Node node) {

		Node root = node;
		IceBranchGroup paintable = null;

		// Walk up to the enclosing IceBranchGroup
		while (root != null) {
			if (root instanceof IceBranchGroup) {
				break;
			}
			root = root.getParent();
		}

		if (root != null) {
			paintable = (IceBranchGroup) root;
		}

		return paintable;
	}

	/**
	 * Method to derive the name of an entity for debug printing purposes
	 * 
	 * @see #getEntityFromNode(Node)
	 * @param node
	 *            The scene graph node to get the entity for
	 * @return A string representing the name of the entity found in a surrounding tree, or an empty string.
	 */
	public static String getEntityNameFromNode(Node node) {
		Paintable entity = getEntityFromNode(node);

		String entityName = "";
		if (entity != null) {
			// The name looks like "(42:class pkg.Panel)". The empty string means there is no
			// enclosing IceBranchGroup or no entity on it.
			entityName = "(" + entity.getId() + ":" + entity.getClass() + ")";
		}

		return entityName;
	}

	/**
	 * Method that extracts the UV3 Finish signature from the shape name.
	 * 
	 * @param shape
	 *            The {@link Shape3D} to get the UV signature from
	 * @return A string containing the UV3 finish signature of the provided shape
	 */
	public static String getUV3FinishSignatureKeyFromShape(Shape3D shape) {
		String name = shape.getName();
		return getUV3FinishSignatureKeyFromShapeName(name);
	}

	/**
	 * Method to extract a UV3 Finish Signature from the name of a shape, i.e. the text after the last "_UV3_".
	 * 
	 * @param name
	 *            The name of the shape
	 * @return The UV3 finish signature embedded in the shape name.
	 */
	public static String getUV3FinishSignatureKeyFromShapeName(String name) {
		// Everything after the last "_UV3_" is returned, e.g. "door_UV3_oak" gives "oak". Without
		// the marker, lastIndexOf is -1, so the result is the name from index 4 on. A name shorter
		// than 4 characters then throws StringIndexOutOfBoundsException, and a null name throws
		// NullPointerException.
		return name.substring(name.lastIndexOf("_UV3_") + "_UV3_".length(), name.length());
	}

	/**
	 * Method to create smooth vertex normals for a given {@link Shape3D} geometry.
	 * 
	 * The normals are smooth shared vertex normals that result from averaging the normals of neighboring triangulations.
	 * 
	 * The following forms are accommodated:<br>
	 * TriangleArray<br>
	 * QuadArray<br>
	 * IndexedTriangleArray<br>
	 * The force parameter can be added to force regeneration of the vertex normals, which is useful if the normals are recalculated due a change in the
	 * shape vertices.
	 * 
	 * @param shape
	 *            A {@link Shape3D} contains a geometry which needs smooth vertex normals.
	 * @param force
	 *            If true then the shape's normals are forced to be recalculated.
	 * @return true if the shape already had normals and force is false, or if normals were created for a TriangleArray or QuadArray.
	 */
	public static boolean calcSharedVertexNormals(Shape3D shape, boolean force) {

		boolean fixed = false;

		Geometry geometry = shape.getGeometry();

		// Existing normals count as success without recomputation unless force is set.
		if ((geometry != null) && geometry.hasNormals() && !force) {
			return true;
		}

		if ((geometry != null) && ((geometry instanceof TriangleArray) || (geometry instanceof QuadArray))) {
			int vertexFormat = (geometry instanceof TriangleArray) ? 3 : 4;

			int vC = geometry.getVertexCount();

			float[] normals = createVertexNormalsForNonIndexed(geometry.getCoordRefFloat(), vC, vertexFormat);
			geometry.setNormals(0, normals);

			fixed = true;
		} else if ((geometry != null) && (geometry instanceof IndexedTriangleArray))

		{
			// This branch leaves fixed false, so an IndexedTriangleArray gets new normals yet the
			// method returns false, as the documented return value states. A null or other
			// geometry type also returns false.
			float[] normals = createVertexNormalsForIndexed(
				((IndexedTriangleArray) geometry).getIndex(),
				geometry.getCoordRefFloat()
				);
			geometry.setNormals(0, normals);
		}

		return fixed;
	}

	/**
	 * Method to create smooth shared normals using a default calculate force of false. This means that if the shape already has normals, they are not
	 * recalculated. This can be used to create smooth or shared vertex normals when a new shape is created.
	 * 
	 * @see #calcSharedVertexNormals(Shape3D, boolean)
	 * @param shape
	 *            The {@link Shape3D} containing the geometry that needs smooth vertex normals
	 * @return the result of {@link #calcSharedVertexNormals(Shape3D, boolean)}
	 */
	public static boolean calcSharedVertexNormals(Shape3D shape) {
		return calcSharedVertexNormals(shape, false);
	}

	/**
	 * Creates smooth shared vertex normals for non indexed triangle or quad coordinates.
	 * 
	 * @param coordinates
	 *            The vertex coordinates, 3 values per vertex
	 * @param vertices
	 *            The number of vertices
	 * @param vertexFormat
	 *            The number of vertices per face (3 for triangles, 4 for quads)
	 * @return The vertex normals, 3 values per vertex
	 */
	public static float[] createVertexNormalsForNonIndexed(float[] coordinates, int vertices, int vertexFormat) {
		// One normal per face and one per vertex. For example, a TriangleArray of 36 vertices
		// gives 12 face normals (36 floats) and 36 vertex normals (108 floats). Integer division
		// drops a trailing partial face.
		float[] polygonNormals = new float[vertices / vertexFormat * 3];
		float[] normals = new float[vertices * 3];

		// smoothing angle of 40 degrees
		createVertexNormals(coordinates, vertexFormat, null, null, true, polygonNormals, new int[vertices], normals, 40.0F,
				new Hashtable<>(vertices, 0.75F));

		return normals;
	}

	/**
	 * Method to return vertex normals for an IndexedTriangleArray.
	 * 
	 * @param index
	 *            - The index array of the IndexedTriangleArray
	 * @param coordinates
	 *            - An array of points for the IndexedTriangleArray.
	 * @return a Float array of vertex normals.
	 */
	public static float[] createVertexNormalsForIndexed(int[] index, float[] coordinates) {
		float[] normals = new float[coordinates.length];

		// First get an array for the normals for each face.
		Vector3f[] faceNormals = new Vector3f[(index.length / 3)];
		// One list per vertex. Every entry of index must be below coordinates.length / 3, or the
		// lookups below throw ArrayIndexOutOfBoundsException.
		List[] surfaceNormals = new List[coordinates.length / 3];

		// Create a list, to accumulate all a vertex's normals (face normals)
		for (int i = 0; i < (coordinates.length / 3); i++) {
			surfaceNormals[i] = new ArrayList();
		}

		// Calc the normals for each face
		for (int i = 0; i < index.length; i += 3) {

			int curindex = i / 3;

			Point3f p1 = new Point3f(coordinates[(index[i + 0] * 3) + 0], coordinates[(index[i + 0] * 3) + 1], coordinates[(index[i + 0] * 3) + 2]);

			Point3f p2 = new Point3f(coordinates[(index[i + 1] * 3) + 0], coordinates[(index[i + 1] * 3) + 1], coordinates[(index[i + 1] * 3) + 2]);

			Point3f p3 = new Point3f(coordinates[(index[i + 2] * 3) + 0], coordinates[(index[i + 2] * 3) + 1], coordinates[(index[i + 2] * 3) + 2]);

			// Calculate the normal unit vector.
			Vector3f ab = MathUtilities.getUnitVector(p1, p2);

			Vector3f ac = MathUtilities.getUnitVector(p1, p3);

			Vector3f faceNormal = new Vector3f();

			// Swapping two indices of a triangle reverses this normal, so the index winding
			// decides which side the smooth normals face.
			faceNormal.cross(ab, ac);
			faceNormal.normalize();

			// A degenerate triangle (repeated or collinear corners) gives a zero cross product,
			// which normalize turns into NaN. Substituting +z keeps one bad face from turning the
			// averaged normals of its three vertices into NaN.
			if (Float.isInfinite(faceNormal.x) || Float.isNaN(faceNormal.x) || Float.isInfinite(faceNormal.y) || Float.isNaN(faceNormal.y) || Float.isInfinite(faceNormal.z)
				|| Float.isNaN(faceNormal.z)) {
				faceNormal.set(0, 0, 1);
			}

			// Add the normal of the face to the list for each of
			// the vertices of the face.
			surfaceNormals[index[i + 0]].add(faceNormal);
			surfaceNormals[index[i + 1]].add(faceNormal);
			surfaceNormals[index[i + 2]].add(faceNormal);
		}

		// Accumulate the face normals for each vertex.
		for (int i = 0; i < surfaceNormals.length; i++) {

			// Add the face normals of each face this vertex is part of.
			Vector3f aC = new Vector3f(0, 0, 0);
			for (Vector3f norm : (List<Vector3f>) surfaceNormals[i]) {
				aC.add(norm);
			}
			// Each face counts once per triangle that uses the vertex, unweighted by area: faces
			// with normals (0,0,1) and (1,0,0) give (0.707, 0, 0.707). A vertex that no triangle
			// references keeps a zero sum, which normalize turns into NaN.
			aC.normalize();

			// Convert vector to float array
			normals[(i * 3) + 0] = aC.x;
			normals[(i * 3) + 1] = aC.y;
			normals[(i * 3) + 2] = aC.z;

		}
		return normals;
	}

	/**
	 * Method to add visual normals to a Shape3D.
	 * 
	 * @param shape
	 *            The Shape3D to add visual normals to.
	 */
	public static void addVisualNormalsToShape(final Shape3D shape) {
		// The geometry work and the scene graph change happen later, when the scheduler calls
		// update, so the shape may have changed by then.
		ControlView3D.getOpScheduler().scheduleOperation(new ScheduledOperationImpl(false) {

			@Override
			public void update(long elapsedTime, long elapsedSystemTime, UpdatingThread.TimingMode timingMode) {

				Geometry geometry = shape.getGeometry();
				if (geometry != null) {
					// create the vertex normals if the geometry has none yet
					if (!geometry.hasNormals()) {
						calcSharedVertexNormals(shape);
					}

					float[] normals = geometry.getNormalRefFloat();

					float[] coordinates = geometry.getCoordRefFloat();
					// Two points per vertex, its position and the tip of its normal: 12 coordinate
					// floats (4 vertices) give 8 points, i.e. 4 line segments.
					org.openmali.vecmath2.Point3f[] points = new org.openmali.vecmath2.Point3f[coordinates.length / 3 * 2];
					// The loop stops at the end of the shorter array. If either array is null it
					// never runs and the points stay null.
					for (int index = 0; ((normals != null) && (coordinates != null)); index += 3) {
						if (!((index < normals.length) && (index < coordinates.length))) {
							break;
						}
						org.openmali.vecmath2.Point3f node1 = new org.openmali.vecmath2.Point3f(coordinates[index + 0], coordinates[index + 1], coordinates[index + 2]);
						// The tip lies twice the normal away from the vertex, so unit normals draw
						// as lines of length 2 in model units.
						org.openmali.vecmath2.Point3f node2 = new org.openmali.vecmath2.Point3f(coordinates[index + 0] + (2 * normals[index + 0]), coordinates[index + 1] + (2 * normals[index + 1]), coordinates[index + 2] + (2 * normals[index + 2]));
						points[(index / 3) * 2] = node1;
						points[((index / 3) * 2) + 1] = node2;
					}

					Appearance appearance = new Appearance();
					appearance.setLineAttributes(new LineAttributes(2.0f, LinePattern.SOLID, true));
					appearance.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(1, .75f, 0)));

					LineArray linearray = new LineArray(points.length);
					linearray.setCoordinates(0, points);
					Shape3D shape3D = new Shape3D(linearray, appearance);
					// The line shape becomes a sibling of the shape, so it sits under the same
					// parent transforms. The shape must have a parent when the operation runs.
					shape.getParent().addChild(shape3D);

				}
			}
		});
	}

	/**
	 * This method will calculate the center of a shape as the average of its transformed vertices.
	 * 
	 * @param shape
	 *            The shape to calculate the center of.
	 * @param transform
	 *            The transform applied to each vertex
	 * @return The average of the transformed vertices
	 */
	public static Point3f calculateCenterOfFace(Shape3D shape, Matrix4f transform) {

		// Sum of the transformed vertex coordinates
		float top_x = 0f;
		float top_y = 0f;
		float top_z = 0f;

		Geometry geom = shape.getGeometry();
		if (geom != null) {
			int v_cnt = geom.getVertexCount();
			for (int i = 0; i < v_cnt; ++i) {
				org.openmali.vecmath2.Point3f p = new org.openmali.vecmath2.Point3f();
				geom.getVertex(i, p);
				Point3f pt = new Point3f(p.x(), p.y(), p.z());

				transform.transform(pt);

				top_x += pt.x;
				top_y += pt.y;
				top_z += pt.z;
			}
			// With no vertices this is 0f / 0, so each coordinate becomes NaN. A null geometry
			// instead yields the origin.
			top_x /= v_cnt;
			top_y /= v_cnt;
			top_z /= v_cnt;
		}

		return new Point3f(top_x, top_y, top_z);
	}

	/**
	 * Utility methods to calculate the normal of face of a shape. Note that a shape is made up of several faces. In the end this method returns a normal
	 * of the first face of a shape or more accurately the first three vertexes.
	 * 
	 * @param shape
	 *            The shape
	 * @param transform
	 *            The transform
	 * @return A Vector3f denoting the normal to the surface.
	 */
	public static org.openmali.vecmath2.Vector3f calculateNormalFromFace(Shape3D shape, Matrix4f transform) {
		// The geometry must be non-null with at least three vertices. Only vertices 0 to 2 are
		// used, so for a TriangleArray this is the normal of the first triangle.
		Geometry geometry1 = shape.getGeometry();
		// Determine the proper orientation of the normal based on the correct
		// face.
		org.openmali.vecmath2.Vector3f v1 = new org.openmali.vecmath2.Vector3f();
		geometry1.getVertex(0, v1);
		org.openmali.vecmath2.Vector3f v2 = new org.openmali.vecmath2.Vector3f();
		geometry1.getVertex(1, v2);
		org.openmali.vecmath2.Vector3f v3 = new org.openmali.vecmath2.Vector3f();
		geometry1.getVertex(2, v3);

		Point3f p1 = new Point3f(v1.x(), v1.y(), v1.z());
		Point3f p2 = new Point3f(v2.x(), v2.y(), v2.z());
		Point3f p3 = new Point3f(v3.x(), v3.y(), v3.z());

		transform.transform(p1);
		transform.transform(p2);
		transform.transform(p3);

		// p3 becomes p3 - p2 and p2 becomes p2 - p1
		MathUtilities.point3fSubtract(p3, new Point3f(p2));
		// p3 has to be reduced while p2 still holds its original value, so these two lines cannot
		// be swapped.
		MathUtilities.point3fSubtract(p2, p1);

		v1.setX(p2.x);
		v1.setY(p2.y);
		v1.setZ(p2.z);

		v2.setX(p3.x);
		v2.setY(p3.y);
		v2.setZ(p3.z);

		// Now generate a unit normal
		org.openmali.vecmath2.Vector3f normal1 = new org.openmali.vecmath2.Vector3f();
		// Normal = (p2 - p1) x (p3 - p2). For p1 (0,0,0), p2 (1,0,0) and p3 (1,1,0) the edges are
		// (1,0,0) and (0,1,0), giving (0,0,1).
		normal1.cross(v1, v2);
		normal1.normalize();

		return normal1;
	}

	/**
	 * Method to create a cube centered at the origin that has sides of the given length.
	 * 
	 * @param length
	 *            The length of the sides of the cube
	 * 
	 * @return <code>Shape3D</code> - the cube
	 */
	public static Shape3D createCubeGeometry(double length) {

		ArrayList<Point3f> vertices = new ArrayList<Point3f>();

		generateCubeCoordinates(length, vertices);

		// 6 faces, 2 triangles each, 3 indices per triangle: this is the index count of 36, not a
		// face count.
		int faces = 3 * 2 * 6; // XXX need to get rid of magic number

		IndexedTriangleArray geometry = new IndexedTriangleArray(vertices.size(), faces);

		float[] coordinates = new float[vertices.size() * 3];
		int[] index = new int[faces];

		int coordinateIndex = 0;
		for (int i = 0; i < vertices.size(); i++) {
			Point3f vertex = vertices.get(i);
			coordinates[coordinateIndex + 0] = vertex.x;
			coordinates[coordinateIndex + 1] = vertex.y;
			coordinates[coordinateIndex + 2] = vertex.z;
			coordinateIndex += 3;
		}

		// -z face
		int start = 0;
		index[start + 0] = 0;
		index[start + 1] = 3;
		index[start + 2] = 1;
		index[start + 3] = 1;
		index[start + 4] = 3;
		index[start + 5] = 2;
		start += 6;

		// +x face
		index[start + 0] = 1;
		index[start + 1] = 2;
		index[start + 2] = 5;
		index[start + 3] = 5;
		index[start + 4] = 2;
		index[start + 5] = 6;
		start += 6;

		// -x face
		index[start + 0] = 3;
		index[start + 1] = 0;
		index[start + 2] = 7;
		index[start + 3] = 7;
		index[start + 4] = 0;
		index[start + 5] = 4;
		start += 6;

		// -y face
		index[start + 0] = 0;
		index[start + 1] = 1;
		index[start + 2] = 4;
		index[start + 3] = 4;
		index[start + 4] = 1;
		index[start + 5] = 5;
		start += 6;

		// +y face
		index[start + 0] = 2;
		index[start + 1] = 3;
		index[start + 2] = 6;
		index[start + 3] = 6;
		index[start + 4] = 3;
		index[start + 5] = 7;
		start += 6;

		// +z face
		index[start + 0] = 4;
		index[start + 1] = 5;
		index[start + 2] = 7;
		index[start + 3] = 7;
		index[start + 4] = 5;
		index[start + 5] = 6;

		geometry.setCoordinates(0, coordinates);
		geometry.setIndex(index);

		Shape3D shape = new Shape3D(geometry);
		return shape;
	}

	/**
	 * Utility method that generates the coordinates for a cube of length 'length'
	 * 
	 * @param length
	 *            The length of the sides of the cube
	 * @param vertices
	 *            The list the eight corner points are added to
	 */
	private static void generateCubeCoordinates(double length, ArrayList<Point3f> vertices) {

		// Half the side, so length 10 puts the corners at ±5 and centers the cube on the origin.
		// The order of the adds below is what the index table in createCubeGeometry refers to.
		float coord = (float) (length / 2);

		vertices.add(new Point3f(-coord, -coord, -coord));
		vertices.add(new Point3f(coord, -coord, -coord));
		vertices.add(new Point3f(coord, coord, -coord));
		vertices.add(new Point3f(-coord, coord, -coord));

		vertices.add(new Point3f((-coord), -coord, coord));
		vertices.add(new Point3f(coord, -coord, coord));
		vertices.add(new Point3f(coord, coord, coord));
		vertices.add(new Point3f((-coord), coord, coord));
	}

	/**
	 * Method to create a cylinder of the specified radius and length
	 * 
	 * @param radius
	 *            - radius of the cylinder
	 * @param length
	 *            - length of the cylinder
	 */
	public static Shape3D createCylinderGeometry(double radius, double length) {
		ArrayList<Point3f> baseVertices = new ArrayList<Point3f>();
		ArrayList<Point3f> topVertices = new ArrayList<Point3f>();
		Matrix4d rotation = new Matrix4d();
		rotation.setIdentity();
		// 32 segments of 360 / 32 = 11.25 degrees each. The cylinder is centred on the z axis and
		// runs from z = 0 to z = length rather than being centred on the origin.
		int numcoords = 32;
		for (int index = 0; index < numcoords; index++) {

			// Rotate the radius vector around the z axis for this segment
			Point3d vertex = new Point3d(radius, 0, 0);
			double rotationAngle = 360 * (((double) index) / ((double) numcoords));
			rotation.rotZ(Math.toRadians(rotationAngle));
			rotation.transform(vertex);
			baseVertices.add(new Point3f(vertex));
			topVertices.add(new Point3f((float) vertex.x, (float) vertex.y, (float) length));

		}

		ArrayList<Point3f> vertices = new ArrayList<Point3f>();
		// Each segment emits 12 vertices forming four triangles: two for the side, one to the top
		// centre and one to the bottom centre. 32 segments therefore give 384 vertices. The bottom
		// triangle lists its rim points in reverse, so its normal points down while the top one
		// points up.
		for (int i = 0; i < numcoords; i++) {
			int next = (i + 1) % numcoords;

			vertices.add(new Point3f(baseVertices.get(i)));
			vertices.add(new Point3f(baseVertices.get(next)));
			vertices.add(new Point3f(topVertices.get(next)));

			vertices.add(new Point3f(topVertices.get(next)));
			vertices.add(new Point3f(topVertices.get(i)));
			vertices.add(new Point3f(baseVertices.get(i)));

			vertices.add(new Point3f(topVertices.get(i)));
			vertices.add(new Point3f(topVertices.get(next)));
			vertices.add(new Point3f(0, 0, (float) length));

			vertices.add(new Point3f(baseVertices.get(next)));
			vertices.add(new Point3f(baseVertices.get(i)));
			vertices.add(new Point3f(0, 0, 0));
		}

		Point3f coordinates[] = new Point3f[vertices.size()];

		vertices.toArray(coordinates);

		Matrix4f transform1 = new Matrix4f();
		transform1.setIdentity();

		Matrix4f transform2 = new Matrix4f();
		transform2.setIdentity();

		transform2.setScale(1f / 19f);

		TexCoord2f[] textureCoordinates = getCorrectCubeMapping(transform1, transform2, coordinates);

		TriangleArray geometry = new TriangleArray(vertices.size());
		float[] coordsfloat = new float[vertices.size() * 3];

		int coordsindex = 0;
		for (int i = 0; i < vertices.size(); i++) {
			Point3f coordinate = vertices.get(i);
			coordsfloat[coordsindex + 0] = coordinate.x;
			coordsfloat[coordsindex + 1] = coordinate.y;
			coordsfloat[coordsindex + 2] = coordinate.z;

			coordsindex += 3;
		}

		geometry.setCoordinates(0, coordsfloat);
		geometry.setTextureCoordinates(0, 0, textureCoordinates);
		Shape3D shape = new Shape3D(geometry);
		return shape;
	}

	/**
	 * Creates a hemisphere or sphere of the given type with a default radius of 5, no center given, a 'real surface' of true and 16 sections
	 * 
	 * @param sphereType
	 *            - the type of sphere to create
	 * @return the shape
	 */
	public static Shape3D createSphereOrHemiGeometry(SphereGeneration.SphereType sphereType) {
		return createSphereOrHemiGeometry(sphereType, 5, null, true);
	}

	/**
	 * Creates a hemisphere or sphere with 16 sections
	 * 
	 * @param sphereType
	 *            - the type of sphere to create
	 * @param radius
	 *            - The radius of the Sphere
	 * @param centerOfTheSphere
	 *            - The center of this sphere in model coordinates
	 * @param isRealSurface
	 *            True if you want a real surface with a backface
	 * @return the shape
	 */
	public static Shape3D createSphereOrHemiGeometry(SphereGeneration.SphereType sphereType, double radius, Point3f centerOfTheSphere, boolean isRealSurface) {
		return createSphereOrHemiGeometry(sphereType, radius, centerOfTheSphere, isRealSurface, 16);
	}

    public static class AseFile {
        public File aseFile;
        public String aseFilename;
        public boolean aseCompanionFileExists;
    }
    
    public static Shape3D createSphereOrHemiGeometry(SphereGeneration.SphereType sphereType, double radius, Point3f offset,
            boolean createForExportMesh, int rtriangleDetail) {
        ArrayList<Point3f> coordinates = new ArrayList<Point3f>();
        ArrayList<Point2f> textureCoordinates = new ArrayList<Point2f>();

        // This changes the caller's Point3f in place, mapping (x, y, z) to (x, z, -y), the same
        // mapping applied to the vertices below.
        if (createForExportMesh && offset != null) {
            // Move offset.z into offset.y and the negated offset.y into offset.z.
            float tempOffsetY = offset.y;
            offset.y = offset.z;
            offset.z = -tempOffsetY;
        }
        
        SphereGeneration.generateSphereCoordinates(radius, offset, 16, rtriangleDetail, sphereType,
                Math.PI / 2.0d, coordinates, textureCoordinates);

        Matrix4f m = new Matrix4f();
        m.setIdentity();
        // The matrix is T(offset)*Rx(-90°)*T(-offset), a quarter turn about X pivoting on the
        // offset. For example, with offset (0,1,0) the vertex (0,2,0) moves to (0,1,-1).
        if (!createForExportMesh) {
            Matrix4f t = new Matrix4f();
            if (offset != null) {
                t.setIdentity();
                t.setTranslation(new Vector3f(offset.x, offset.y, offset.z));
                m.mul(t);
            }
            t.setIdentity();
            t.rotX((float) -Math.PI / 2f);
            m.mul(t);
            if (offset != null) {
                t.setIdentity();
                t.setTranslation(new Vector3f(-offset.x, -offset.y, -offset.z));
                m.mul(t);
            }
        }

        QuadArray quad = new QuadArray(coordinates.size());
        float[] vert = new float[coordinates.size() * 3];
        float[] texs = new float[coordinates.size() * 2];

        int c, t;
        c = 0;
        t = 0;
        for (int x = 0; x < coordinates.size(); x++) {
            Point3f p = coordinates.get(x);
            if (createForExportMesh) {
                vert[c] = p.x;
                vert[c + 1] = p.z;
                vert[c + 2] = -p.y;
            }
            else {
                // transform overwrites the generated point, which is not used again after its
                // values are copied.
                m.transform(p);
                vert[c] = p.x;
                vert[c + 1] = p.y;
                vert[c + 2] = p.z;
            }
            c += 3;
            Point2f tc = textureCoordinates.get(x);
            texs[t] = tc.x;
            texs[t + 1] = tc.y;
            t += 2;

        }
        quad.setCoordinates(0, vert);
        quad.setTextureCoordinates(0, 0, 2, texs);

        return new Shape3D(quad);
    }    

    public static void traverseAndApplyUVVisionToShapes(Node node) {
        forEachShape( node, new ShapeCallback() {
            @Override
            public void function(Shape3D shape) {
                Utility3D.traverseSetColor(shape, new Colorf((float) Math.random(), (float) Math.random(), (float) Math.random()), false, true, true);
            }} );
        // Shaders are refreshed once, after every shape has its random colour.
        Render3D.getInstance().refreshShaders();
    }
    
    public static String matrixAsVectorsString( Matrix4f matrix ) {
        String result=null;
        Vector3f translate = new Vector3f();
        Vector3f scale = new Vector3f();
        Vector3f rotate = new Vector3f();
        MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(matrix, translate, rotate, scale);
        result = " translate: " + translate + " rotate: " + rotate + " scale: " + scale;
        return result;
    }
    
    private static void printMatrixAsVectors( Matrix4f matrix ) {
        String result = matrixAsVectorsString( matrix );
        logger.info(result);
    }
    
    public static void rebakeUVsForModel( final TransformableEntity entity, Group geometryGroup, final boolean extra90X, final boolean extra90Y ) {
        forEachShape(geometryGroup, new ShapeCallback() {
            @Override
            public void function( Shape3D shape ) {
                Geometry g = shape.getGeometry();
                // Only shapes with more than one texture unit are rebaked, and the result is
                // written to unit 1.
                if ( g.getNumTextureUnits()>1 ) {
                    // we need the matrix from the shape up to the root entity object of the solution.
                    Matrix4f parentSpaceToEntMatrix = new Matrix4f();
                    parentSpaceToEntMatrix.setIdentity();
                    if ( extra90X ) 
                        parentSpaceToEntMatrix.rotX( (float) Math.toRadians(90) );
                    if ( extra90Y ) 
                        parentSpaceToEntMatrix.rotY( (float) Math.toRadians(-90) );
                    // The chain is the optional extra rotation, then the matrix up to the entity
                    // root, then the entity's ASE transform.
                    parentSpaceToEntMatrix.mul( new Matrix4f( getMatrixUpToEntityRoot(entity) ) );
                    parentSpaceToEntMatrix.mul( entity.getEntityASETransformMatrix() );
                    
                    Matrix4f uvScaleFactor = new Matrix4f();
                    float scaleFactor = 1f / 19f;
                    uvScaleFactor.setIdentity();
                    uvScaleFactor.setScale( scaleFactor );
                    
                    Point3f vertices[] = new Point3f[ g.getVertexCount() ];
                    float coordinatesData[] = g.getCoordinatesData().getData();
                    // Coordinates are packed as x, y, z triples, one per vertex.
                    for(int i=0, p=0; p<g.getVertexCount(); p++, i+=3 )
                        vertices[p]=new Point3f(coordinatesData[i], coordinatesData[i+1], coordinatesData[i+2]);
                    g.setTextureCoordinates(1, 0, getCorrectCubeMapping( parentSpaceToEntMatrix, uvScaleFactor, vertices ) );
                }
            }} );
    }

   public static Matrix4d getMatrixUpToEntityRoot( EntityObject entityObject ) {
       EntityObject aentityObject = entityObject;
       EntityObject parentEntityObject = null;
       Matrix4d result = new Matrix4d();
       result.setIdentity();
       
       // Walks up from the entity and stops before the entity whose parent is a Solution, so that
       // top-level entity's own parent-space matrix is left out. Each parent matrix is
       // premultiplied, giving parent*...*self. A null input, or an entity whose parent is a
       // Solution, gives identity.
       while ( aentityObject!=null && !((parentEntityObject=aentityObject.getParentEntity()) instanceof Solution) ) {
           if ( aentityObject instanceof TransformableEntity ) {
               Matrix4d m4d=new Matrix4d( ((TransformableEntity)aentityObject).getEntParentSpaceMatrix() );
               m4d.mul( result );
               result=m4d;
           }
           aentityObject = parentEntityObject;
       }
       return result;
   }
   
   public static Matrix4f getOnlyTopLevelWorldMatrix( EntityObject entityObject ) {
       EntityObject aentityObject = entityObject;
       EntityObject parentEntityObject = null;
       TransformableEntity topEntity = null;
       Matrix4f modelMatrix = new Matrix4f();
       modelMatrix.setIdentity();
       
       // Unlike getMatrixUpToEntityRoot, this includes the entity whose parent is a Solution. The
       // highest transformable entity found supplies the bounding-cube matrix, and identity is
       // returned if there is none.
       while ( aentityObject!=null ) {
           if ( aentityObject instanceof TransformableEntity )
               topEntity = (TransformableEntity) aentityObject;
           parentEntityObject = aentityObject.getParentEntity();
           if ( parentEntityObject instanceof Solution ) 
               break;
           aentityObject = parentEntityObject;
       }
       if (topEntity!=null)
           topEntity.calcEntityBoundingCubeMatrix( modelMatrix );
       return modelMatrix;
   }
   
   public static <E> Matrix4d getMatrixUpToEntityOfClass( EntityObject entityObject, Class<E> toThisClass ) {
       EntityObject aentityObject = entityObject;
       Matrix4d result = new Matrix4d();
       result.setIdentity();
       // Stops at the first object that is an instance of toThisClass and leaves its matrix out,
       // so an entity that matches itself gives identity. With no such ancestor the whole chain is
       // multiplied.
       while ( aentityObject!=null && !toThisClass.isInstance(aentityObject) ) {
           if ( aentityObject instanceof TransformableEntity ) {
               Matrix4d m4d=new Matrix4d( ((TransformableEntity)aentityObject).getEntParentSpaceMatrix() );
               m4d.mul( result );
               result=m4d;
           }
           aentityObject = aentityObject.getParentEntity();
       }
       return result;
   }
    
    public static void afterLoadingASEReadAndApplyExt( Group loadedGeometryGroup, File aseFile, TransformableEntity uvEditEntity ) {
        // Edits are replayed in file order, each acting on the UVs left by the one before, so
        // their order affects the result.
        ArrayList<UVEditEntry> aseHistoryItems = loadAseHistoryItems( aseFile, null );
        if ( aseHistoryItems != null && !aseHistoryItems.isEmpty() ) {
            for (UVEditEntry apply : aseHistoryItems) {
                transformUVsOfFaces(apply, null, null, uvEditEntity, loadedGeometryGroup, aseFile.getName());
            }
        }
    }
    
    public static void transformUVsOfFaces( UVEditEntry apply,
            AseFile[] changedFiles, ArrayList<ArrayList<Shape3D>> illuminationNodes,
            TransformableEntity uvEditEntity,
            Group geometry, String aseFilename ) {
        // The finally releases the write lock and requests a redraw even if an edit throws.
        try {
            ControlView3D.getWriteLock();
            // vectors is a shared static array, so locking it keeps two UV edits from running at
            // once while the view's write lock is held.
            synchronized(vectors) {
                if ( changedFiles!=null && illuminationNodes!=null ) {
                    // changedFiles only sets how many entries of illuminationNodes are used, so
                    // illuminationNodes needs at least that many lists.
                    for (int i = 0; i < changedFiles.length; i++) {
                        for (Shape3D shape : illuminationNodes.get(i)) {
                            transformUVsOfShape(shape, apply, shape.getWorldTransform());
                        }
                    }
                } else {
                    if ( geometry !=null && aseFilename !=null ) {
                        //find all the UV3 shapes in the geometry that match aseFilename...
                        final ArrayList<Shape3D> shapesToChange = new ArrayList<Shape3D>();
                        matchShapesList( shapesToChange, geometry, uvEditEntity,
                                apply.getKeys(), aseFilename );
                        
                        //apply all the changes to each of the shapes now that they've been found...
                        ArrayList<org.openmali.vecmath2.Matrix4f> shapesMatrices = apply.getShapeMatrices();
                        for (int i = 0; i < shapesToChange.size(); i++) {
                            Shape3D shape = shapesToChange.get(i);
                            // shapesMatrices is indexed in the order matchShapesList found the
                            // shapes, so a stored list needs at least one matrix per matched
                            // shape. Without stored matrices the live world transform is used.
                            transformUVsOfShape( shape, apply, ( shapesMatrices !=null ? new org.xith3d.scenegraph.Transform3D(shapesMatrices.get(i)) : shape.getWorldTransform() ) );
                        }
                    }
                }
            }
        } finally {
            ControlView3D.releaseWriteLock();
            ControlView3D.setNeedToRender();
        }        
    }
    
    public static void transformUVsOfShape( Shape3D shape, UVEditEntry apply, org.xith3d.scenegraph.Transform3D shapeToHaloWorld ) {
        boolean[] facesToProcess = apply.getFaces();
        //rotate, zoom and translate the UV coordinates of the shape...
        Geometry geometry = shape.getGeometry();
        int verticesProcessed = 0;
        int vertexCount = geometry.getVertexCount();
        org.openmali.vecmath2.Point3f p1 = new org.openmali.vecmath2.Point3f();
        org.openmali.vecmath2.Point3f p2 = new org.openmali.vecmath2.Point3f();
        org.openmali.vecmath2.Point3f p3 = new org.openmali.vecmath2.Point3f();
        Vector3f u = new Vector3f();
        Vector3f v = new Vector3f();
        Vector3f normal = new Vector3f();
        TexCoord2f tc = new TexCoord2f();
        // Edits go only to the last texture unit.
        int textureLayer = geometry.getNumTextureUnits()-1;
        float[] uMin = new float[6];
        float[] uMax = new float[6];
        float[] vMin = new float[6];
        float[] vMax = new float[6];
        for (int i = 0; i < uMin.length; i++) {
            uMin[i] = Float.POSITIVE_INFINITY;
            vMin[i] = Float.POSITIVE_INFINITY;
            uMax[i] = Float.NEGATIVE_INFINITY;
            vMax[i] = Float.NEGATIVE_INFINITY;
        }        
        /*
        this little section finds the bounding rect around the UV coordinates of the
        facesToProcess before applying the uv transformations. this is necessary for the
        zoom function to work. 
        */
        for (; verticesProcessed<vertexCount; verticesProcessed+=3) {
            geometry.getVertex(verticesProcessed, p1);
            geometry.getVertex(verticesProcessed+1, p2);
            geometry.getVertex(verticesProcessed+2, p3);
            shapeToHaloWorld.transform(p1);
            shapeToHaloWorld.transform(p2);
            shapeToHaloWorld.transform(p3);
            u.set(p2.getX() - p1.getX(), p2.getY() - p1.getY(), p2.getZ() - p1.getZ() );
            v.set(p3.getX() - p2.getX(), p3.getY() - p2.getY(), p3.getZ() - p2.getZ() );
            u.normalize();
            v.normalize();
            normal.cross(u, v);
            normal.normalize();
            // A triangle belongs to a face direction when its unit normal's dot product with that
            // direction reaches COS_ANGLE_45. A degenerate triangle gives a NaN normal, every
            // comparison fails, and the triangle is left untouched.
            for (int faceDir = 0; faceDir < facesToProcess.length; faceDir++) {
                if ( facesToProcess[faceDir] 
                        && normal.dot( vectors[faceDir] )>=COS_ANGLE_45 ) {
                    for (int tri = verticesProcessed; tri < verticesProcessed+3; tri++) {
                        geometry.getTextureCoordinate(textureLayer, tri, tc );
                        uMin[faceDir] = Math.min( uMin[faceDir], tc.getS() );
                        uMax[faceDir] = Math.max( uMax[faceDir], tc.getS() );
                        vMin[faceDir] = Math.min( vMin[faceDir], tc.getT() );
                        vMax[faceDir] = Math.max( vMax[faceDir], tc.getT() );
                    }
                }
            }
        }
        /*
        this creates 1 matrix for each of the 6 faces that are selected,
        to apply the UV transformations that are in the apply parameter.
        */
        Matrix4f[] faceMatrices = new Matrix4f[6];
        // facesToProcess[0..5] is read here, so it needs at least six entries. The triangle loops
        // also index vectors and the six-entry bound arrays with faceDir, so more than six entries
        // would overflow them.
        for (int i = 0; i<faceMatrices.length; i++) {
            if ( facesToProcess[i] ) {
                Matrix4f toOrigin = new Matrix4f();
                toOrigin.setIdentity();
                // The centre comes from the rect measured before any edit. A face direction with
                // no matching triangle keeps infinite bounds and gets a NaN centre, but that
                // matrix is never used, because the apply pass uses the same face test.
                toOrigin.setTranslation( new Vector3f(-(uMax[i]+uMin[i])*0.5f, -(vMax[i]+vMin[i])*0.5f, 0) );
                Matrix4f fromOrigin = new Matrix4f();
                fromOrigin.setIdentity();
                fromOrigin.setTranslation( new Vector3f((uMax[i]+uMin[i])*0.5f, (vMax[i]+vMin[i])*0.5f, 0) );
                Matrix4f scaleMatrix = new Matrix4f();
                scaleMatrix.setIdentity();
                scaleMatrix.m00 = apply.getUScale();
                scaleMatrix.m11 = apply.getVScale();
                Matrix4f rotationMatrix = new Matrix4f();
                rotationMatrix.setIdentity();
                rotationMatrix.rotZ((float)Math.toRadians( apply.getAngle() ));
                Matrix4f translationMatrix = new Matrix4f();
                translationMatrix.setIdentity();
                translationMatrix.setTranslation( new Vector3f(apply.getUOffset(), apply.getVOffset(), 0) );
                faceMatrices[i] = new Matrix4f();
                faceMatrices[i].setIdentity();
                // The products apply right to left, so each texture coordinate is scaled first,
                // then moved by the negated rect centre, rotated about Z, moved back by the centre
                // and finally shifted by the U/V offset. Reordering these calls changes the
                // result, since the steps do not commute in general.
                faceMatrices[i].mul( translationMatrix );
                faceMatrices[i].mul( fromOrigin );
                faceMatrices[i].mul( rotationMatrix );
                faceMatrices[i].mul( toOrigin );
                faceMatrices[i].mul( scaleMatrix );
            }
        }
        /*
        this section applies the appropriate matrix from the 6-element array
        from the section above to each triangle as appropriate.
        */
        verticesProcessed = 0;
        Point3f p = new Point3f();
        // This pass recomputes each normal with the same test as the first pass, so only triangles
        // that were measured for the rect get transformed.
        for (; verticesProcessed<vertexCount; verticesProcessed+=3) {
            geometry.getVertex(verticesProcessed, p1);
            geometry.getVertex(verticesProcessed+1, p2);
            geometry.getVertex(verticesProcessed+2, p3);
            shapeToHaloWorld.transform(p1);
            shapeToHaloWorld.transform(p2);
            shapeToHaloWorld.transform(p3);
            u.set(p2.getX() - p1.getX(), p2.getY() - p1.getY(), p2.getZ() - p1.getZ() );
            v.set(p3.getX() - p2.getX(), p3.getY() - p2.getY(), p3.getZ() - p2.getZ() );
            u.normalize();
            v.normalize();
            normal.cross(u, v);
            normal.normalize();
            for (int faceDir = 0; faceDir < facesToProcess.length; faceDir++) {
                if ( facesToProcess[faceDir] 
                        && normal.dot( vectors[faceDir] ) >= COS_ANGLE_45) {
                    for (int tri = verticesProcessed; tri < verticesProcessed+3; tri++) {
                        geometry.getTextureCoordinate(textureLayer, tri, tc );
                        p.set( tc.getS(), tc.getT(), 0f );
                        faceMatrices[faceDir].transform(p);
                        tc.setS(p.x);
                        tc.setT(p.y);
                        geometry.setTextureCoordinate(textureLayer, tri, tc);
                    }
                }
            }
        }
    }
    
    public static void matchShapesList( ArrayList<Shape3D> aList,
            Group illuminationNodes,
            TransformableEntity button, List<String> keys,
            String key) {
        String shapeName, formattedName;
        for (Shape3D l : findShapesBySubstring(illuminationNodes, "_UV3", new Vector<Shape3D>() ) ) {
            // The greedy pattern drops everything up to the last "_UV3_", so "Desk_UV3_Top"
            // becomes "Top". A name containing "_UV3" but no "_UV3_" stays whole.
            shapeName = l.getName().replaceAll(".*_UV3_", "");
            if (button!=null)
                formattedName = button.formatFinishMap(key, shapeName, true);
            else
                formattedName = null;
            // The break adds each shape at most once, even when several keys match.
            for (String b : keys) {
                if ( (formattedName!=null && doesShapeNameMatch(formattedName, "NULL", b, key)) ||
                        doesShapeNameMatch(shapeName, "NULL", b, key) ) {
                    aList.add(l);
                    break;
                }
            }
        }
    }

    public static final boolean doesShapeNameMatch(String formattedName,
            String textureType, String b, String key) {
        boolean match = false;
        // b is spliced into regular expressions unquoted, so regex characters in a key act as
        // patterns. If the key itself matches b, every shape matches. For b "Top", the names
        // "Top", "Top_UV4_x", "a_UV4_Top", "a_UV4_Top_UV5_x" and "a_UV5_Top" all match.
        if ( key.matches("^"+b+"$") )
            match = true;
        else if ( formattedName.matches("^"+b+"$") )
            match = true;
        else if ( formattedName.matches("^"+b+"_UV4_.*$") )
            match = true;
        else if ( formattedName.matches("^.*_UV4_"+b+"$") )
            match = true;
        else if ( formattedName.matches("^.*_UV4_"+b+"_UV5_.*$") )
            match = true;
        else if ( formattedName.matches("^.*_UV5_"+b+"$") )
            match = true;
        return match;
    }

    /**
     * The companion file sits next to the ASE file, with the name that
     * FileUtilities.removeExtension returns plus ".aseExt".
     */
    public static File getCompanionFile( File aseFile ) {
        final String aseFilename = aseFile.getName();
        return new File( aseFile.getParent(), net.dalmedex.icebox.utilities.FileUtilities.removeExtension( aseFilename ) + ".aseExt" );
    }
    
    /**
     * Returns null when there is no companion file and no list was passed. A list that was passed
     * is cleared in that case.
     */
    public static ArrayList<UVEditEntry> loadAseHistoryItems( File aseFile, ArrayList<UVEditEntry> aseHistoryItems ) {
        File aseExtFile = getCompanionFile(aseFile);
        if ( aseExtFile.exists() ) {
            if ( aseHistoryItems==null ) 
                aseHistoryItems = new ArrayList<UVEditEntry>();
            openAndParseAseExtFile( aseExtFile, aseHistoryItems );
        } else {
            if ( aseHistoryItems!=null ) 
                aseHistoryItems.clear();
        }
        return aseHistoryItems;
    }
    
    public static void openAndParseAseExtFile( File aseExtFile, ArrayList<UVEditEntry> uvEditHistoryList ) {
        // The list is cleared first, so it ends empty when the file cannot be opened.
        uvEditHistoryList.clear();
        BufferedReader in=null;

        try {
            in=new BufferedReader( new FileReader( aseExtFile ) );
        } catch (FileNotFoundException e) {
            logger.error( "Unable to open ase extension file for reading " + aseExtFile.getAbsolutePath() );
            e.printStackTrace();
        }
        if ( in!=null ) {
            String line = null;
            int parseState=0;
            try {
                String[] items;
                while ( (line=in.readLine())!=null ) {
                    UVEditEntry parentEntry=null;
                    line = line.trim();
                    // Lines are trimmed, so '#' comments may be indented. Nothing before the
                    // *UV_TEXTURE_COORDINATE_CHANGES header is parsed.
                    if ( line.startsWith("#") )
                        continue;
                    else if ( parseState==0 && line.startsWith("*UV_TEXTURE_COORDINATE_CHANGES") )
                        parseState=1;
                    else if ( parseState!=0 ) {
                        items = line.split("\\|");
                        int version=0;
                        // Only version 1 records with exactly eight '|' fields are read, and other
                        // lines after the header are skipped. A non-numeric first field, including
                        // a blank line, throws NumberFormatException, which is not caught here.
                        if ( items.length>0 && (version=Integer.parseInt( items[0] ))==1 && items.length==8 ) {
                            String[] dateTimeItems=items[1].split("\\,");
                            Calendar dateTime = Calendar.getInstance();
                            dateTime.set( Calendar.YEAR, Integer.parseInt( dateTimeItems[0] ) );
                            // The file stores months from 1 while Calendar counts from 0, so a
                            // stored 1 becomes Calendar.JANUARY. Milliseconds keep the value from
                            // the time of parsing.
                            dateTime.set( Calendar.MONTH, Integer.parseInt( dateTimeItems[1] ) -1 );
                            dateTime.set( Calendar.DAY_OF_MONTH, Integer.parseInt( dateTimeItems[2] ) );
                            dateTime.set( Calendar.HOUR_OF_DAY, Integer.parseInt( dateTimeItems[3] ) );
                            dateTime.set( Calendar.MINUTE, Integer.parseInt( dateTimeItems[4] ) );
                            dateTime.set( Calendar.SECOND, Integer.parseInt( dateTimeItems[5] ) );
                            String author=items[2];
                            UVEditEntry.EditType uvEditType=UVEditEntry.EditType.valueOf( items[3] );
                            String[] keys=items[4].split("\\,");
                            final ArrayList<String> listOfKeys = new ArrayList<String>();
                            for (String anItem : keys) {
                                listOfKeys.add(anItem);
                            }
                            parentEntry = new UVEditEntry(listOfKeys,true);
                            
                            parentEntry.setVersion(version);
                            
                            parentEntry.setAuthor(author);
                            
                            parentEntry.setType(uvEditType);
                            
                            parentEntry.setDateTime(dateTime);
                            
                            String[] faces = items[5].split("\\,");
                            boolean[] faceSelected = new boolean[UVEditEntry.FaceDirections.values().length];
                            UVEditEntry.FaceDirections[] faceDirs = UVEditEntry.FaceDirections.values();
                            // Missing face flags stay false and extra ones are ignored. Any
                            // nonzero integer selects a face.
                            for (int i=0; i<faceSelected.length && i<faces.length; i++) {
                                faceSelected[i] = ( Integer.parseInt(faces[i])!=0 ) ? true : false;
                                parentEntry.setFace( faceDirs[i], faceSelected[i] );
                            }
                            
                            String[] values = items[6].split("\\,");

                            // The angle is in degrees; transformUVsOfShape converts it with
                            // Math.toRadians.
                            final float angle = Float.parseFloat(values[0]);
                            final float uScale = Float.parseFloat(values[1]);
                            final float vScale = Float.parseFloat(values[2]);
                            final float uOffset = Float.parseFloat(values[3]);
                            final float vOffset = Float.parseFloat(values[4]);
                            parentEntry.setAngle(angle);
                            parentEntry.setUScale(uScale);
                            parentEntry.setVScale(vScale);
                            parentEntry.setUOffset(uOffset);
                            parentEntry.setVOffset(vOffset);
                            
                            String[] shapeMatricesStrings = items[7].split( "\\;" );
                            final ArrayList<org.openmali.vecmath2.Matrix4f> shapeMatrices = new ArrayList<org.openmali.vecmath2.Matrix4f>();
                            // Segment 0 is skipped, so whatever precedes the first ';' is ignored.
                            // Empty segments are skipped, and every other segment needs at least
                            // sixteen comma-separated floats.
                            for (int i=1; i<shapeMatricesStrings.length; i++) {
                                String aMatrixString = shapeMatricesStrings[i];
                                if (aMatrixString.length()>0) {
                                    String[] aMatrixRow = aMatrixString.split("\\,");
                                    org.openmali.vecmath2.Matrix4f m4f = new org.openmali.vecmath2.Matrix4f();
                                    float[] mFloats = new float[16];
                                    for( int number=0; number<mFloats.length; number++ )
                                        mFloats[number] = Float.parseFloat(aMatrixRow[number]);
                                    m4f.set( mFloats[0], mFloats[1], mFloats[2], mFloats[3], 
                                            mFloats[4], mFloats[5], mFloats[6], mFloats[7], 
                                            mFloats[8], mFloats[9], mFloats[10], mFloats[11], 
                                            mFloats[12], mFloats[13], mFloats[14], mFloats[15] );
                                    shapeMatrices.add( m4f );
                                }
                            }
                            // When no matrices are present, the entry keeps no shape matrices.
                            if( !shapeMatrices.isEmpty() )
                                parentEntry.setShapeMatrices( shapeMatrices );
                                
                        }
                        if ( parentEntry!=null ) {
                            uvEditHistoryList.add( parentEntry );
                            parentEntry = null;
                        }
                    }
                }
            } catch (IOException e) {
                logger.error( "Error occurred while reading ase extension file " + aseExtFile.getAbsolutePath() );
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                logger.error( "Error occurred while closing the ase extension file for reading " + aseExtFile.getAbsolutePath() );
                e.printStackTrace();
            }
        }
    }
	
	public static ArrayList<Shape3D> buildShapeSKP(final Integer matIndex, final ArrayList<Integer> faceNums, final double[] verts, final double[] texCoords, final boolean useBackTriangles, final double scale, final String[] faceLayers, final double[] transparencies, final String[] texturePathsArray, final float[] materialColors)
	{
		ArrayList<Shape3D> shapes = new ArrayList<Shape3D>(1);
		ArrayList<Point3d> pointList = new ArrayList<Point3d>();
		ArrayList<TexCoord2f> texCoordList = new ArrayList<TexCoord2f>();
	
		int firstFaceNum = -1;
		for (Object faceNumObj : faceNums) {
			int faceNum = (Integer) faceNumObj;
			collectCoords(faceNum, verts, pointList, texCoords, texCoordList, useBackTriangles, scale);
			if (firstFaceNum < 0) {
				firstFaceNum = faceNum;
			}
		}
		
		// When every triangle was degenerate no shape is built and the returned list is empty.
		if (pointList.size() > 0) {
			TriangleArray triangleArray = new TriangleArray(pointList.size());
			Point3d[] pointArray = new Point3d[pointList.size()];
			pointList.toArray(pointArray);
			triangleArray.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(pointArray));
			TexCoord2f[] texCoordArray = new TexCoord2f[texCoordList.size()];
			texCoordList.toArray(texCoordArray);
			triangleArray.setTextureCoordinates(0, 0, texCoordArray);
			String layerName = "layer0";
			try {
				// A lookup that throws leaves the shape named "layer0".
				if (firstFaceNum > 0) { layerName = faceLayers[firstFaceNum]; }
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Shape3D shape = new Shape3D(triangleArray);
			shape.setName(layerName);
			shapes.add(shape);
						
			Appearance appearance = new Appearance();
			appearance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(DrawMode.FILL, FaceCullMode.BACK));
			appearance.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(Colorf.WHITE, ShadeModel.NICEST));
			// A material transparency of 1.0 means opaque; the attribute gets the complement, so
			// 0.25 yields 0.75.
			if (matIndex.intValue() != -1 && Math.abs(transparencies[matIndex] - 1.0) > 0.0001) {
				// Handle translucent materials from SketchUp models
				appearance.setTransparencyAttributes(Ice3dAppearance.getNewOrExistingTransparencyAttributes((float) (1.0 - transparencies[matIndex])));
			}
			
			if (matIndex != -1 && ((texturePathsArray[matIndex] != null) && (texturePathsArray[matIndex].length() > 0))) {
				Texture2D texture = null;
				try {
					texture = ImagePool.getImagePool().getTexture(texturePathsArray[matIndex], true, false, TextureBoundaryMode.WRAP);
				} catch (IOException ioEx) {
					ioEx.printStackTrace();
				} catch (CMMException cmmEx) {
					cmmEx.printStackTrace();
				}
				// If the texture fails to load, the shape keeps the white coloring and gets no
				// texture unit.
				if (texture != null) {
					appearance.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(texture, Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE)));
				}
			} else if (matIndex != -1) {
				// No texture, we just use the material color from SketchUp
				Colorf color = new Colorf(materialColors[0 + (matIndex * 3)], materialColors[1 + (matIndex * 3)], materialColors[2 + (matIndex * 3)]);
				clampDarkestColor(color);
				appearance.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(color, ShadeModel.NICEST));
			}
			shape.setAppearance(appearance);
		}
		return shapes;
	}
	
	/**
	 * Returns null on any network or file error, otherwise the file that was written.
	 */
	public static File convert3DWarehouseSKPIntoFile(String strURL, File file, PropertyChangeListener listener) {    	
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
        	URL url = new URL(strURL);
        	
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            connection.setConnectTimeout(99999999);
            connection.setReadTimeout(99999999);
            connection.connect();

            input = connection.getInputStream();
            output = new FileOutputStream(file);
            
            double lenghtOfFile = connection.getHeaderFieldInt("Content-Length", -1);
            double total = 0;
            
            int count = 0;
            byte[] data = new byte[1024*4];
            long totalRead = 0;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
                total += count;
                if (listener != null) {
                	// Progress is the bytes read so far over Content-Length; 2048 of 8192 bytes
                	// reports 25.
                	ICE3DModelImportUtils.updateProgress(new Object(), listener, "Downloading file...", 0, 100, (int)(100.0 * (total / lenghtOfFile)), false);
                }
            }
            connection.disconnect();
        } catch (SocketException sex) { sex.printStackTrace(); file = null;
        } catch (MalformedURLException muex) { muex.printStackTrace(); file = null;
        } catch (IOException ioex) { ioex.printStackTrace(); file = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioex) { ioex.printStackTrace(); file = null; }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ioex) { ioex.printStackTrace(); file = null; }
            }
        }
        return file;
	}
	
	public static File convert3DWarehouseSKPIntoFile(String strURL, String tempPath, String fileName, PropertyChangeListener listener) {    	
		// Backslashes become slashes and ":" becomes ":/", which restores the "//" after the
		// scheme that java.io.File collapses when the URL was held as a file path.
		strURL = strURL.replace("\\", "/").replace(":", ":/");
		File file = new File(tempPath, fileName);
		try {
			// The file name comes from the URL, so it is rejected unless it resolves inside the
			// temp folder.
			if (!isInsideFolder(new File(tempPath, ""), file)) {
				logger.error("Invalid file name " + fileName);
				return null;
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
			return null;
		}
		return convert3DWarehouseSKPIntoFile(strURL, file, listener);
	}
	
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// Canonical paths resolve ".." and links before comparing. The trailing separator keeps
		// "/tmp/a" from matching "/tmp/ab".
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}
	
	public static Group loadSKPFileInto3D(File file, ImportModelEntityWizardModel model, final PropertyChangeListener listener)
	{
		Group importedModels = null;
		boolean removeFile = false;
		String fileAbsPath = file.getAbsolutePath();
		String tempLocationPath = new File(System.getProperty("java.io.tmpdir"), "tempImportLocation").getAbsolutePath() + File.separator;
	    File tempLocation = new File(tempLocationPath);
	    tempLocation.mkdirs();
		// Files already in the temp folder were fetched by the warehouse browser. This polls every
		// 50 ms until the download finishes, reporting indeterminate progress.
		if (fileAbsPath.contains(tempLocationPath)) {
			// file was already download from 3d warehouse, wait until download is finished
			if (model instanceof ImportSKP3DWarehouselWizardModel) {
				Skp3dWarehouseCEF skp3dWarehouse = ((ImportSKP3DWarehouselWizardModel)model).getSkp3dWarehouse();
				while (!skp3dWarehouse.isDownloadFinished()) {
					while ((int)(100L * (skp3dWarehouse.getRcvBytes() / skp3dWarehouse.getTotalBytes())) < 100) {
						if (listener != null) {
		                	ICE3DModelImportUtils.updateProgress(new Object(), listener, "Downloading file...", 0, 100, 0, true);
		                }
					}
					try {
						(new Thread()).sleep(50);
					} catch (InterruptedException ex) { ex.printStackTrace(); }
				}
				removeFile = true;
			}
		} else if (tempLocation.exists()) {
			String path = file.getPath();
			if (path.startsWith("http")) {
				// The local name is taken from the "fn" query parameter up to "&record":
				// "...&fn=chair.skp&record..." gives "chair.skp".
				String fileName = path.split("&fn=")[1].split("&record")[0];
				file = convert3DWarehouseSKPIntoFile(path, tempLocationPath, fileName, listener);
				if (file == null) { return null; }
			} else {
				// Local files are copied into the temp folder so that the folder can be emptied
				// afterwards. If the copy fails, the original is imported in place and nothing is
				// removed.
				File copyFile = new File(tempLocation, file.getName());
				if (IceFileUtilities.copyFile(file, copyFile)) {
					file = copyFile;
					removeFile = true;
				}
				copyFile = null;
			}
		}

		// Returns null when the download fails, the SKP import fails, or no shape is produced.
		importedModels = processLoadSKPFileInto3D(file, tempLocation, removeFile, listener);
		return importedModels;
	}
	
	public static Group processLoadSKPFileInto3D(File file, File tempLocation, boolean removeFile, PropertyChangeListener listener)
	{
        if (listener != null) {
        	ICE3DModelImportUtils.updateProgress(new Object(), listener, "Analyzing skp geometry...", 0, 100, 0, true);
        }
		Group importedModels = null;
		boolean backworks = true;
    	ArrayList<Shape3D> shapes = new ArrayList<Shape3D>(1);

        // Import SKP file into ICE SDK with an integrated SKP SDK
        Skp2iceSDK skp2ice = new Skp2iceSDK();
        int errCode = skp2ice.importSkpFile(file.getAbsolutePath());
    	// Only error code 0 counts as a successful import; any other code logs and returns null.
    	if(errCode == 0) {
    	    double scale = 1.0;
    	    String UNITS_INCHES = "Inches";
    	    String UNITS_FEET = "Feet";
    	    String UNITS_METER = "meter";
    	    String UNITS_M = "m";
    	    String UNITS_MM = "mm";
    	    String UNITS_CM = "cm";
    	    String unitsString = skp2ice.getUnits();
    	    // Scale converts model units to inches: mm is 1/25.4, cm is 1/2.54, feet is 12 and m
    	    // is 39.37. Unrecognised units keep 1.0 and are treated as inches.
    	    if(unitsString.equalsIgnoreCase(UNITS_INCHES)) {
    	        scale = 1.0;
    	    } else if (unitsString.equalsIgnoreCase(UNITS_MM)) {
    	        scale = 0.03937007874015748;
    	    } else if (unitsString.equalsIgnoreCase(UNITS_CM)) {
    	    	scale = 0.39370078740157477;
    	    } else if (unitsString.equalsIgnoreCase(UNITS_FEET)) {
    	        scale = 12.0;
    	    } else if (unitsString.equalsIgnoreCase(UNITS_METER) || unitsString.equalsIgnoreCase(UNITS_M)) {
    	    	scale = 39.37007874015748;
    	    }

    	    int numFaces = skp2ice.getFaceCount();
    	    // For each triangle, get its material index
    	    int[] faceMatArray = skp2ice.getFaceMaterials();
    	    // For each triangle, get its material index from Back side
    	    int[] faceMatBackArray = backworks ? skp2ice.getFaceMaterialsBackSide() : null;
    	    // Get material color array
    	    float[] matColorArray = skp2ice.getMaterialColors();
    	    // Get material count in the SKP file
    	    int numMats = skp2ice.getMaterialCount();
    	    // Get material texture scale array
    	    double[] matTextureScaleArray = skp2ice.getMaterialTextureScales();
    	    // Get material types array
    	    int[] matTypeArray = skp2ice.getMaterialTypes();
    	    // Texture paths for each material
    	    String[] texturePathsArray = skp2ice.getTexturePaths();
    	    // Vertex texture coordinates
    	    double[] texCoordArray = skp2ice.getTextureVerts();
    	    // Vertex texture coordinates from the back sides
    	    double[] texCoordBackArray = backworks ? skp2ice.getTextureVertsBackSide() : null;
    	    // Vertex count
    	    int numVerts = skp2ice.getVertexCount();
    	    // Vertex array with the 3D coordinates of each vertex
    	    double[] vertArray = skp2ice.getVerts();
    	    // Get material transparencies array for each material
    	    double[] transArray = skp2ice.getMaterialTransparencies();
    	    // Get layer name array for each triangle face
    	    String[] layersArray = skp2ice.getFaceLayers();

    	    // Get the groups with the triangle face ids for each Component 
    	    Map<String, Vector<Integer>> map = skp2ice.getGuidFaceIdsMap();
            double progress = 0;
    	    for (Map.Entry<String, Vector<Integer>> entry : map.entrySet()) {
                if (listener != null) {
                	// Progress counts finished components over all components in the map.
                	ICE3DModelImportUtils.updateProgress(new Object(), listener, "Building geometry...", 0, 100, (int)(100.0 * (progress / (double)map.entrySet().size())), false);
                }
    	    	String guid = entry.getKey();
    	    	// for each group we build a shape
    	    	Vector<Integer> faceUniqueIdsForGUID = entry.getValue();
    	    	Map<Integer, Integer> idMaterialMap = new HashMap<Integer, Integer>();

    	    	int lastFaceNum = 0;
    	    	int lastFaceNumBack = 0;
    	    	int faceNumCount = 0;
    	    	int backFaceNumCount = 0;
            	double facesTotal = 0.0;
    	    	// First we group by face order and material
    	    	Map<String, ArrayList<Integer>> faceNumMaterialMap = new HashMap<String, ArrayList<Integer>>();
    	    	for (Integer faceNumObj : faceUniqueIdsForGUID) {
    				int faceNum = faceNumObj;
        	    	// lastFaceNum holds the previous id plus one, so the count rises whenever an
        	    	// id does not directly follow the previous one. Ids 4,5,6,9 with materials
        	    	// A,A,B,A give keys "A:1", "A:1", "B:1" and "A:2", so each shape is one
        	    	// material within one run of consecutive faces.
        	    	if (lastFaceNum != faceNum) {
        	    		faceNumCount++;
        	    	}
    				Integer matIdx = faceMatArray[faceNum];
    				String fullMatId = (matIdx + ":" + faceNumCount);
    				ArrayList<Integer> listArray = faceNumMaterialMap.get(fullMatId);
    				if (listArray == null) {
    					listArray = new ArrayList<Integer>();
    					listArray.add(faceNum);
    					faceNumMaterialMap.put(fullMatId, listArray);
    				} else {
    					listArray.add(faceNum);
    					faceNumMaterialMap.put(fullMatId, listArray);
    				}
    				lastFaceNum = faceNum + 1;
    				facesTotal += 1;
    	    	}

    	    	// Same grouping for the back sides
    	    	Map<String, ArrayList<Integer>> backFaceNumMaterialMap = new HashMap<String, ArrayList<Integer>>();
    	    	if (backworks) {
        	    	for (Integer faceNumObj : faceUniqueIdsForGUID) {
        				int faceNum = faceNumObj;
            	    	// The back sides are grouped the same way but keyed by the back material,
            	    	// so one face can land in different groups for its two sides.
            	    	if (lastFaceNumBack != faceNum) {
            	    		backFaceNumCount++;
            	    	}
        				Integer matIdx = faceMatBackArray[faceNum];
        				String fullMatId = (matIdx + ":" + backFaceNumCount);
        				ArrayList<Integer> listArray = backFaceNumMaterialMap.get(fullMatId);
        				if (listArray == null) {
        					listArray = new ArrayList<Integer>();
        					listArray.add(faceNum);
        					backFaceNumMaterialMap.put(fullMatId, listArray);
        				} else {
        					listArray.add(faceNum);
        					backFaceNumMaterialMap.put(fullMatId, listArray);
        				}
        				lastFaceNumBack = faceNum + 1;
        				facesTotal += 1;
        	    	}
    	    	}

    	    	// Second we process the previous grouped information
    	    	for (String fullMaterialId : faceNumMaterialMap.keySet()) {
    				ArrayList<Integer> listArray = faceNumMaterialMap.get(fullMaterialId);
					// The material index is recovered from the "material:run" key; -1 for faces
					// without a material parses back to -1.
					int matIdx = Integer.parseInt(fullMaterialId.split(":")[0]);
		    		ArrayList<Shape3D> subShapeArray = buildShapeSKP(matIdx, listArray, vertArray, texCoordArray, false, scale, layersArray, transArray, texturePathsArray, matColorArray);
		    		shapes.addAll(subShapeArray);
    	    	}

    			// We process the previous grouped information again for the back sides
    	    	for (String fullMaterialId : backFaceNumMaterialMap.keySet()) {
    				ArrayList<Integer> listArray = backFaceNumMaterialMap.get(fullMaterialId);
					int matIdx = Integer.parseInt(fullMaterialId.split(":")[0]);
		    		// Back groups use the back texture coordinates and reversed winding, so each
		    		// side becomes its own shape with its own appearance.
		    		ArrayList<Shape3D> subShapeArray = buildShapeSKP(matIdx, listArray, vertArray, texCoordBackArray, true, scale, layersArray, transArray, texturePathsArray, matColorArray);
		    		shapes.addAll(subShapeArray);
    	    	}
    	    	
    	    	progress += 1;
    	    }

    	    // The importer is closed before the temp files are deleted.
    	    skp2ice.close();
        	if (!shapes.isEmpty()) {
        		Group group = new Group();
        		for (Shape3D shape : shapes) {
        			group.addChild(shape);
                }
        		importedModels = group;
        	}
    	} else {
    		logger.error("Failed to import file " + file.getAbsolutePath());
        }

    	// Remove temporary files from folder
    	if (removeFile) {
	    	File[] listFiles = tempLocation.listFiles();
	    	for (File tempFile : listFiles) {
	    		FileUtilities.deleteAllFilesTree(tempFile);
	    	}
    	}
    	
    	return importedModels;
	}
	
	private static void clampDarkestColor(Colorf color)
	{
		// Only colors with all three channels below 0.15 are lifted. The minimum channel is kept
		// and the others are stretched so the brightest becomes 0.15: (0.02, 0.05, 0.10) becomes
		// (0.02, 0.06875, 0.15). A grey with no spread becomes (0.15, 0.15, 0.15).
		if (color.r() < 0.15f && color.g() < 0.15f && color.b() < 0.15f) {
			float max = Math.max(color.r(), Math.max(color.g(), color.b()));
			float min = Math.min(color.r(), Math.min(color.g(), color.b()));
			float delta = max - min;
			// A near-zero spread would divide by about zero in the stretch below.
			if (delta < 0.0001f) {
				color.set(0.15f, 0.15f, 0.15f);
			} else {
				float threshold = 0.15f - min;
				color.r(((color.r() - min) / delta) * threshold + min);
				color.g(((color.g() - min) / delta) * threshold + min);
				color.b(((color.b() - min) / delta) * threshold + min);
			}
		}
	}
	
	/**
	 * Collect 3DPoint and TextPoint coordinates of the SKP triangle faces data
	 */
	private static void collectCoords(final int faceNum, final double[] verts, ArrayList<Point3d> pointList, final double[] texCoords, ArrayList<TexCoord2f> texCoordList, final boolean useBackTriangles, final double scale)
	{
		// Corner k of a face is triangle index faceNum*3+k, and its xyz sits at
		// verts[triNum*3..+2]; for face 2 the front corners are 6,7,8, so pt1 reads verts[18..20].
		// Back triangles take corners in order 2,1,0, reversing the winding so they survive
		// back-face culling when seen from the other side.
		int triNum1 = faceNum * 3 + (useBackTriangles ? 2 : 0);
		int triNum2 = faceNum * 3 + (useBackTriangles ? 1 : 1);
		int triNum3 = faceNum * 3 + (useBackTriangles ? 0 : 2);
		
		Point3d pt1 = new Point3d();
		pt1.x = (float) (verts[0 + (triNum1 * 3)]);
		pt1.y = (float) (verts[1 + (triNum1 * 3)]);
		pt1.z = (float) (verts[2 + (triNum1 * 3)]);
		pt1.scale(scale); // Scale coordinate to inch units in this vector
		TexCoord2f textCoord1 = new TexCoord2f();
		// Texture coordinates use the same stride of 3 per corner as the vertices; only the first
		// two values are read as s and t.
		textCoord1.s((float) (texCoords[0 + (triNum1 * 3)]));
		textCoord1.t((float) (texCoords[1 + (triNum1 * 3)]));
		
		Point3d pt2 = new Point3d();
		pt2.x = (float) (verts[0 + (triNum2 * 3)]);
		pt2.y = (float) (verts[1 + (triNum2 * 3)]);
		pt2.z = (float) (verts[2 + (triNum2 * 3)]);
		pt2.scale(scale); // Scale coordinate to inch units in this vector
		TexCoord2f textCoord2 = new TexCoord2f();
		textCoord2.s((float) (texCoords[0 + (triNum2 * 3)]));
		textCoord2.t((float) (texCoords[1 + (triNum2 * 3)]));
		
		Point3d pt3 = new Point3d();
		pt3.x = (float) (verts[0 + (triNum3 * 3)]);
		pt3.y = (float) (verts[1 + (triNum3 * 3)]);
		pt3.z = (float) (verts[2 + (triNum3 * 3)]);
		pt3.scale(scale); // Scale coordinate to inch units in this vector
		TexCoord2f textCoord3 = new TexCoord2f();
		textCoord3.s((float) (texCoords[0 + (triNum3 * 3)]));
		textCoord3.t((float) (texCoords[1 + (triNum3 * 3)]));
		
		// Skip degenerate triangles
		if (isGoodTriangle(pt1, pt2, pt3)) {
			pointList.add(pt1);
			pointList.add(pt2);
			pointList.add(pt3);
			texCoordList.add(textCoord1);
			texCoordList.add(textCoord2);
			texCoordList.add(textCoord3);
		}
	}
	
	/**
	 * Check that the 3 points int 3D space create a good triangle
	 */
	public static boolean isGoodTriangle(Point3d pt1, Point3d pt2, Point3d pt3) {
		boolean isGoodTriangle = true;
		double delta = 0.00001f;
		// Check Exceptions for triangles that have same point twice, or are a line, or any other special case
		if (!pt1.epsilonEquals(pt2, delta) && !pt1.epsilonEquals(pt3, delta) && !pt2.epsilonEquals(pt3, delta)) {
			Vector3d vect1 = new Vector3d(pt2);
			vect1.sub(pt1);
			// With both edges normalized, the cross product length is the sine of the angle
			// between them, so the collinear test does not depend on triangle size.
			vect1.normalize();
			Vector3d vect2 = new Vector3d(pt3);
			vect2.sub(pt2);
			vect2.normalize();
			Vector3d normal = new Vector3d();
			normal.cross(vect1, vect2);
			if (normal.length() < delta) {
				isGoodTriangle = false;
			}
		} else {
			isGoodTriangle = false;
		}

		return isGoodTriangle;
	}

    /**
     * Imports a DWG or DXF file and returns one Shape3D per material and colour group under a
     * single Group, or null when nothing could be built. Failures are logged rather than thrown.
     */
    public static Group loadDWGOrDXFFileInto3D(final File file) {
        Group group = null;

        File fileToImport = file;
        boolean usedTemporaryDirectory = false;
        // The file is copied into a temp folder before import. If the folder cannot be made or the
        // copy fails, the original is imported in place and no cleanup runs.
        final String tempImportDir = getTempDwgDxfImportLocation();
        final File tempImportDirFile = new File(tempImportDir);
        {
            // create the temp directory
            tempImportDirFile.mkdirs();
            if (tempImportDirFile.exists()) {
                final File destFile = new File(tempImportDirFile, file.getName());
                if (IceFileUtilities.copyFile(file, destFile)) {
                    fileToImport = destFile;
                    usedTemporaryDirectory = true;
                }
            }
        }
        
        
        final ArrayList<Shape3D> arrayToAdd = new ArrayList<Shape3D>(1);
        final DwgDxfImporter importer = new DwgDxfImporter();
        try {
            final DwgDxfImportProperties properties = importer.getImportProperties();
            properties.setFaceterMeshType(2);
            properties.setFaceterMaxGrid(100);
            importer.importDwgFile(fileToImport);
    
            final IceAcDbLayerTable iceAcDbLayerTable = importer.getIceAcDbLayerTable();
            final Set<IceAcDbLayerTableRecord> layers = iceAcDbLayerTable.getLayers();
            final HashMap<Long, Color> layerColorMap = new HashMap<Long, Color>();
            for (final IceAcDbLayerTableRecord layer : layers) {
                layerColorMap.put(layer.getObjectId(), layer.getColor());
            }
    
            
            final DwgDxfImportManager manager = new DwgDxfImportManager(importer);
            final double unitConversion = manager.getDrawingUnit().getFactor();
            final Set<IceAcDbMeshable> allMeshables = manager.getAllMeshableEntities();
           
            importer.getIceAcDbBlockTable();
            final HashMap<Long, IceAcDbMaterial> materialMap = importer.getIceAcDbMaterialDictionary().getMaterialMap();
            final Set<Map.Entry<Long, IceAcDbMaterial>> entrySet = materialMap.entrySet();
            // Faces are gathered only under ids present in the material dictionary. An empty
            // dictionary yields no shapes and a null result.
            final ArrayList<Long> allMaterialIdList = new ArrayList<Long>(1);
            for (final Map.Entry<Long, IceAcDbMaterial> entry : entrySet) {
                allMaterialIdList.add(entry.getKey());
            }
            
            // The set is copied to an array once so every material pass walks the meshes in the
            // same order.
            final IceAcDbMeshable[] meshables = new IceAcDbMeshable[allMeshables.size()];
            allMeshables.toArray(meshables);
            
            // iterate for each, to make groups
    
            //////////////////////////////////////
            // for each unique material
            // then assemble by color map
            for (final long materialId : allMaterialIdList) {
                // A diffuse image or any non-Inherit colour type marks the material as textured or
                // coloured in its own right. That decides the grouping key below.
                boolean usesTextureOrMaterial = false;
                final String globalMap = "__combine___";
                final IceAcDbMaterial materialFromTheOldSkool = materialMap.get(materialId);
                if (materialFromTheOldSkool != null) {
                    final IceAcGiMaterialColorType localMaterialColorType = materialFromTheOldSkool.getMaterialColorType();
                    final String diffuseImage = materialFromTheOldSkool.getDiffuseImage();
                    if (diffuseImage != null && diffuseImage.length() > 0) {
                        // if there is an image, then it uses the texture or material
                        usesTextureOrMaterial = true;
                    }
                    else if (localMaterialColorType == IceAcGiMaterialColorType.Inherit) {
                        usesTextureOrMaterial = false;
                    }
                    else {
                        usesTextureOrMaterial = true;
                    }
                }
                
                // group and extract the information for each color combination
                final HashMap<String, IceAcDbMeshable> localMaterialFirstMeshableMap = new HashMap<String, IceAcDbMeshable>();
                final HashMap<String, ArrayList<Point3f>> localMaterialVertexMap = new HashMap<String, ArrayList<Point3f>>();
                final HashMap<String, ArrayList<TexCoord2f>> localMaterialTextureCoordinateMap = new HashMap<String, ArrayList<TexCoord2f>>();
                for (int i = 0; i < allMeshables.size(); i++) {
                    final IceAcDbMeshable mesh = meshables[i];
                    
                    mesh.getFaceCount();
                    final long[] faceMaterialIds = mesh.getFaceMaterialIds();
                    final Point3d textureVertices[] = mesh.getTextureVertices();
                    mesh.getVertexCount();
                    final int vertexIndices[] = mesh.getVertexIndices();
                    final Point3d vertices[] = mesh.getVertices();
                    
                    final long localDefaultMaterialId = mesh.getMaterialType().getMaterialId(importer, mesh);
                    final IceAcDbMaterial localMaterialFromTheOldSkool = materialMap.get(localDefaultMaterialId);
                    mesh.getColorType().getColor(importer, mesh);
                    
                    // vertexIndices is a run of faces, each a count followed by that many vertex
                    // indices, so [3,0,1,2, 4,2,3,4,5] holds two faces. z jumps 0, 4, 9 and m
                    // counts faces to index faceMaterialIds in step.
                    for (int z = 0, m = 0;  z < vertexIndices.length;) {
                        final int vertexOffsetCount = vertexIndices[z];
                        long faceMaterialId = -1;
                        // A face takes this pass's material when its own id matches. It falls back
                        // to the mesh default when there are no per-face ids, too few of them, or
                        // the id is 0. Otherwise it stays -1 and the check below leaves it out of
                        // this pass.
                        if (faceMaterialIds != null && m < faceMaterialIds.length && materialId == faceMaterialIds[m]) {
                            faceMaterialId = faceMaterialIds[m];
                        }
                        else if (faceMaterialIds == null || (faceMaterialIds != null && m >= faceMaterialIds.length)
                                || (faceMaterialIds != null && m < faceMaterialIds.length && faceMaterialIds[m] == 0)) {
                            faceMaterialId = localDefaultMaterialId;
                        }
                        
                        // only create it if the material id stored is the material id we are looking for in this iteration
                        // and only add faces that have that id defined
                        if (materialId == faceMaterialId) {
                            final String map;
                            // Inherit-coloured materials are split into one shape per resolved
                            // colour, keyed by Color.toString(). Every other material collects all
                            // its faces under the single shared key.
                            if (usesTextureOrMaterial == false) {
                                // For Inherit materials the key is the colour the material
                                // resolves to for this particular mesh. Meshes that resolve to
                                // equal colours end up in one shape.
                                final Color materialColor = localMaterialFromTheOldSkool.getMaterialColorType().getMaterialColor(importer, mesh, localMaterialFromTheOldSkool);
                                map = materialColor.toString();
                            }
                            else {
                                map = globalMap;
                            }
                            
                            
                            // The first mesh to reach a key is kept. Its colour and material
                            // lookups later stand for the whole group.
                            IceAcDbMeshable meshable = localMaterialFirstMeshableMap.get(map);
                            ArrayList<Point3f> vertexList = localMaterialVertexMap.get(map);
                            ArrayList<TexCoord2f> textureList = localMaterialTextureCoordinateMap.get(map);
                            if (meshable == null) {
                                meshable = mesh;
                                localMaterialFirstMeshableMap.put(map, meshable);
                            }
                            
                            
                            if (vertexList == null) {
                                vertexList = new ArrayList<Point3f>(0);
                                localMaterialVertexMap.put(map, vertexList);
                            }
                            if (textureList == null) {
                                textureList = new ArrayList<TexCoord2f>(0);
                                localMaterialTextureCoordinateMap.put(map, textureList);
                            }
                            
                            // there are numerous ways this data defines shapes
                            // Create triangles when the arrays are in the correct order and sizes
                            int idx1, idx2, idx3;
                            boolean doTexture = true;
                            // A four-index face whose last index repeats the third, ignoring sign,
                            // is handled as a triangle. For [4,7,8,9,-9], only 7, 8 and 9 are used
                            // and the repeated fourth index is skipped.
                            final boolean isFacetedQuad = vertexOffsetCount == 4 && vertexIndices[z + 3] == Math.abs(vertexIndices[z + 4]);
                            if (vertexOffsetCount == 3 || isFacetedQuad) {
                                idx1 = vertexIndices[z + 1];
                                idx2 = vertexIndices[z + 2];
                                idx3 = vertexIndices[z + 3];
                                
                                final Point3d point1 = vertices[idx1];
                                final Point3d point2 = vertices[idx2];
                                final Point3d point3 = vertices[idx3];
    
                                // A triangle rejected by isGoodTriangle adds neither vertices nor
                                // texture coordinates. This keeps both lists the same length when
                                // texture data is present.
                                if (isGoodTriangle(point1,point2,point3)) {
                                    vertexList.add(new Point3f(point1));
                                    vertexList.add(new Point3f(point2));
                                    vertexList.add(new Point3f(point3));
                                }
                                else {
                                    doTexture = false;
                                }
                                
                                if (doTexture && textureVertices != null && textureVertices.length == vertices.length) {
                                    // Texture indices drop the sign with Math.abs. textureVertices
                                    // must line up one-to-one with vertices, which the length
                                    // check guarantees.
                                    final Point3f textureLocation1 = new Point3f(textureVertices[Math.abs(idx1)]);
                                    final Point3f textureLocation2 = new Point3f(textureVertices[Math.abs(idx2)]);
                                    final Point3f textureLocation3 = new Point3f(textureVertices[Math.abs(idx3)]);
                                    
                                    textureList.add(new TexCoord2f(textureLocation1.x, textureLocation1.y));
                                    textureList.add(new TexCoord2f(textureLocation2.x, textureLocation2.y));
                                    textureList.add(new TexCoord2f(textureLocation3.x, textureLocation3.y));
                                }
                            }
                            else if (vertexOffsetCount == 4 && isFacetedQuad == false) {
                                final int idx4;
                                idx1 = Math.abs(vertexIndices[z + 1]);
                                idx2 = Math.abs(vertexIndices[z + 2]);
                                idx3 = Math.abs(vertexIndices[z + 3]);
                                idx4 = Math.abs(vertexIndices[z + 4]);
                                
                                final Point3d point1 = vertices[idx1];
                                final Point3d point2 = vertices[idx2];
                                final Point3d point3 = vertices[idx3];
                                final Point3d point4 = vertices[idx4];
                                
                                // split the quad into two triangles
                                if (isGoodTriangle(point1,point2,point3) && isGoodTriangle(point4,point1,point3)) {
                                    vertexList.add(new Point3f(point1));
                                    vertexList.add(new Point3f(point2));
                                    vertexList.add(new Point3f(point3));
        
                                    vertexList.add(new Point3f(point4));
                                    vertexList.add(new Point3f(point1));
                                    vertexList.add(new Point3f(point3));
                                }
                                else {
                                    doTexture = false;
                                }
                                
                                if (doTexture && textureVertices != null && textureVertices.length == vertices.length) {
                                    final Point3f textureLocation1 = new Point3f(textureVertices[Math.abs(idx1)]);
                                    final Point3f textureLocation2 = new Point3f(textureVertices[Math.abs(idx2)]);
                                    final Point3f textureLocation3 = new Point3f(textureVertices[Math.abs(idx3)]);
                                    final Point3f textureLocation4 = new Point3f(textureVertices[Math.abs(idx4)]);
                                    
                                    textureList.add(new TexCoord2f(textureLocation1.x, textureLocation1.y));
                                    textureList.add(new TexCoord2f(textureLocation2.x, textureLocation2.y));
                                    textureList.add(new TexCoord2f(textureLocation3.x, textureLocation3.y));
                                    
                                    textureList.add(new TexCoord2f(textureLocation4.x, textureLocation4.y));
                                    textureList.add(new TexCoord2f(textureLocation1.x, textureLocation1.y));
                                    textureList.add(new TexCoord2f(textureLocation3.x, textureLocation3.y));
                                }
                            }
                           
                        }
                        
                        // skip the count entry and the indices of this face
                        z = z + vertexOffsetCount + 1;
                        m++;
                    }
                }
                
                // The loop below pairs these three arrays by index. Keep the three maps filled
                // with the same keys in the same order, or vertices, texture coordinates and the
                // meshable used for colour will come from different groups.
                ArrayList<Point3f>[] vertexLists = new ArrayList[localMaterialVertexMap.values().size()];
                localMaterialVertexMap.values().toArray(vertexLists);
                ArrayList<TexCoord2f>[] textureCoordLists = new ArrayList[localMaterialTextureCoordinateMap.values().size()];
                localMaterialTextureCoordinateMap.values().toArray(textureCoordLists);
                IceAcDbMeshable[] meshablesAgain = new IceAcDbMeshable[localMaterialFirstMeshableMap.values().size()];
                localMaterialFirstMeshableMap.values().toArray(meshablesAgain);
                
                for (int iterationCount = 0; iterationCount < vertexLists.length; iterationCount++) {
                    IceAcDbMeshable mesh = meshablesAgain[iterationCount];
                    final ArrayList<Point3f> vertexList = vertexLists[iterationCount];
                    final ArrayList<TexCoord2f> textureList = textureCoordLists[iterationCount];
                    if (vertexList.size() > 0) {
                        
                        
                        // scale to the drawing unit
                        for (int count = 0; count < vertexList.size(); count++) {
                            // Scaling happens after grouping, once per gathered vertex. A factor
                            // of 2.0 maps (1,0,3) to (2,0,6).
                            vertexList.get(count).scale((float)unitConversion);
                        }
                        
                        
                        // load the triangleArray Vertexes
                        final TriangleArray triangleArray = new TriangleArray(vertexList.size());
        
                        final Point3f xithVertices[] = new Point3f[vertexList.size()];
                        vertexList.toArray(xithVertices);
                        
                        triangleArray.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(xithVertices));
    
                        // Texture coordinates are used only when there is exactly one per vertex.
                        // A group that mixes meshes with and without texture vertices gets none
                        // here.
                        if (textureList.size() > 0 && textureList.size() == vertexList.size()) {
                            final TexCoord2f xithTextureCoordinates[] = new TexCoord2f[textureList.size()];
                            textureList.toArray(xithTextureCoordinates);
                            triangleArray.setTextureCoordinates(0, 0, xithTextureCoordinates);
                        }
                        
                        final Shape3D shape3D = new Shape3D(triangleArray);
                        arrayToAdd.add(shape3D);
                        
                        if (iceAcDbLayerTable != null) {
                            final Set<IceAcDbLayerTableRecord> recordSet = iceAcDbLayerTable.getLayers();
                            for (final IceAcDbLayerTableRecord r : recordSet) {
                                // The shape is named after the last layer whose material id
                                // matches. A shape with no matching layer keeps no name.
                                if (r.getMaterialId() == materialId) {
                                    shape3D.setName(r.getName());
                                }
                            }
                        }
                        
                        final Appearance appearance = new Appearance();
                        // Back faces are culled, so the winding order of the triangles decides
                        // which side is visible.
                        appearance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(DrawMode.FILL, FaceCullMode.BACK));
                        final IceAcDbMaterial material = materialMap.get(materialId);
                        if (material != null) {
                            // The material colour is resolved against the first mesh of the group
                            // before clampDarkestColor adjusts it.
                            final Color materialColor = material.getMaterialColorType().getMaterialColor(importer, mesh, material);
                            final Colorf colorf = new Colorf(materialColor);
                            clampDarkestColor(colorf);
                            
                            appearance.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(colorf, ShadeModel.NICEST));
                        } else {
                            // This branch uses the first mesh's own colour when the material id
                            // has no dictionary entry.
                            final Color color = mesh.getColorType().getColor(importer, mesh);
                            appearance.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(color), ShadeModel.NICEST));
                        }
                        
                        if (material != null) {
                            final double transparency = material.getTransparency();
                            // The appearance takes 1 - transparency, so a material value of 0.25
                            // is passed as 0.75. Values within 0.0001 of 1.0 set no transparency
                            // attributes at all.
                            if (Math.abs(transparency - 1.0d) > 0.0001d) {
                                appearance.setTransparencyAttributes(Ice3dAppearance.getNewOrExistingTransparencyAttributes((float)(1d - transparency)));
                            }
                        }
                        final String diffuseImage = material != null ? material.getDiffuseImage() : null ;
                        if (material != null && diffuseImage != null && diffuseImage.length() > 0) {
                            // try recreating the scale matrix
                            final Vector3d scale = new Vector3d(1, 1, 1);
                            
                            boolean transformExists = false;
                            // When the mesh supplied no usable texture coordinates, they are
                            // generated from the vertices instead. The scale is taken from the
                            // diffuse mapper's transform, or falls back to 1/19 when it has none.
                            if (vertexList.size() == 0 || vertexList.size() != textureList.size()) {
                                final Matrix4f matrix = new Matrix4f();
                                matrix.setIdentity();
                                {
                                    final IceAcGiMapper diffuseImageMapper = material.getDiffuseImageMapper();
                                    if (diffuseImageMapper != null) {
                                        final Matrix4d matrixd = diffuseImageMapper.getTransform();
                                        
                                        if (matrixd != null) {
                                            transformExists = true;
                                            
                                            // Only the x component of the extracted scale is
                                            // applied, uniformly on all axes.
                                            MathUtilities.extractVectorsFromMatrixIncludingNegativeScale(matrixd, null, null, scale);
                                            
                                            // scale the texture size manually
                                            matrix.setScale((float)scale.x);
                                        }
                                    }
                                    // default texture scale when the mapper has no transform
                                    if (!transformExists) {
                                        matrix.setScale(1 / 19f);
                                    }
                                    
                                    
                                    
                                    final Matrix4f m = new Matrix4f();
                                    m.setIdentity();
                                    triangleArray.setTextureCoordinates(0, 0, getCorrectCubeMapping(m, matrix, xithVertices));
                                }
                            }
                            Texture2D texture2D = null;
                            try {
                                // A texture that fails to load is only printed. The shape still
                                // gets its colour and transparency, just no texture unit.
                                texture2D = ImagePool.getImagePool().getTexture(diffuseImage, true, false, TextureBoundaryMode.WRAP);
                            } catch (final IOException e) {
                                e.printStackTrace();
                            }
                            if (texture2D != null) {
                                // MODULATE combines the texture with the colouring set above.
                                appearance.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(texture2D,
                                        Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.MODULATE)));
                            }
                        }
                        
                        shape3D.setAppearance(appearance);
                    }
                }
            }
            
            
            // The result stays null when the import throws or no face produced a triangle. Callers
            // must handle null.
            if (!arrayToAdd.isEmpty()) {
                final Group group2 = new Group();
                for (final Shape3D shape3D : arrayToAdd) {
                    group2.addChild(shape3D);
                }
                group = group2;
            }
        }
        catch (final FileNotFoundException e) {
            logger.error("loadDWGOrDXFFileInto3D: File not found : " + file.getAbsolutePath(), e);
        }
        catch (final IOException e) {
            logger.error("loadDWGOrDXFFileInto3D: Problem loading file : " + file.getAbsolutePath(), e);
        }
        catch (final RealDWGException e) {
            logger.error("loadDWGOrDXFFileInto3D: Problem with dwg/dxf file, failed to import : " + file.getAbsolutePath(), e);
        }
        catch (final Exception e) {
            logger.error(e);
        }
        finally {
            // Every entry in the temp folder is deleted, not only this import's copy.
            if (usedTemporaryDirectory) {
                final File files[] = tempImportDirFile.listFiles();
                for (final File file2 : files) {
                    FileUtilities.deleteAllFilesTree(file2);
                }
            }
        }
        
        return group;
    }

    private static String getTempDwgDxfImportLocation() {
        return System.getProperty("java.io.tmpdir") + "tempDwgDxfImportLocation" + File.separator;
    }

    /**
     * Exports under the given name, with no output file.
     */
    public static File export3dToI3dx(final List<Group> modelArray, final String name) {
    	return export3dToI3dx(modelArray,name,null);
    }

    /**
     * Exports to the given file, with no name.
     */
    public static File export3dToI3dx(final List<Group> modelArray, final File out) {
    	return export3dToI3dx(modelArray,null,out);
    }

    public static File export3dToI3dx(final List<Group> modelArray, final String name, final File out) {
        return export3dToI3dx(modelArray, name, out, null, null,  null);
    }
    
    /**
     * Passes true as the final argument to the full overload.
     */
    public static File export3dToI3dx(final List<Group> modelArray, final String name, final File out, final PropertyChangeListener propertyChangeListener, final I3dProgressBarInterface i3dProgressBarInterface, Point3d cameraPos) {
    	return export3dToI3dx(modelArray, name, out, propertyChangeListener, i3dProgressBarInterface,  cameraPos, true);
    }

    public static File export3dToI3dx(final List<Group> importedModels, String modelName, File targetI3dxFile,
    		final PropertyChangeListener importProgressListener, I3dProgressBarInterface inputProgBar, Point3d offset, boolean doDebugSave){
    	final IceI3dExportable iceImportedModel = new IceI3dExportable();
    	
    	ArrayList<IceI3dTexture> iceI3dTextures = new ArrayList<IceI3dTexture>();
    	// One-element arrays let the anonymous callbacks below update these counters and flags.
    	final int[] numShapesLeft = { 0 }; // number of unique geometries
    	final HashMap<TextureComparer, IceI3dTexture> i_uniqueTexturesMap = new HashMap<TextureComparer, IceI3dTexture>();
    	final HashMap<MaterialComparer, IceI3dMaterial> i_uniqueMaterialsMap = new HashMap<MaterialComparer, IceI3dMaterial>() ;
    	
        // sum up the total number of shapes
    	final double[] i_shapeCount = { 0.0 };

    	final Point3d i_offset = new Point3d();
    	final Point3d i_max = new Point3d();
    	final Point3d i_min = new Point3d();
    	final boolean[] i_needToSetFirst = {true};
    	final boolean[] i_determineIfInSolution = {true};
    	final boolean[] i_ignoreViewMatrix = {false};
        final BranchGroup sceneGraphRoot = ControlView3D.getSceneGraphRoot();
    	// first count the shapes and compute their bounds to get the offset
    	for (Group group : importedModels) {
	    	forEach_ignoreTrivial(Shape3D.class, group, new NodeCallback() {
	    		public void function(Node n) {
	            	// figure out if we were to process this shape do we need to use the view matrix
	            	if (i_determineIfInSolution[0]) {
	            		i_determineIfInSolution[0] = false;
	           			if (sceneGraphRoot == null)
		            		i_ignoreViewMatrix[0] = true;
		            	else {
		            		BranchGroup bgRoot2 = n.getRoot();
		            		// The view-matrix choice is made once, from the first shape visited,
		            		// and then holds for every shape in every group. The view matrix is
		            		// used only when that shape hangs under the live scene graph root.
		            		if ((bgRoot2 == null) || (bgRoot2 != sceneGraphRoot))
			            		i_ignoreViewMatrix[0] = true;
		            		else
			            		i_ignoreViewMatrix[0] = false;
		            	}
	            	}

	            	Shape3D s = (Shape3D)n;
	            	Matrix4f viewTransform = null;
	            	if (!i_ignoreViewMatrix[0])	// do we need to ignore the view matrix
	            		viewTransform = new Matrix4f(Xith3DViewTransform.getInverseViewMatrix());
	            	else {
	            		viewTransform = new Matrix4f();
	            		viewTransform.setIdentity();
	            	}
	            	Matrix4f toRootMatrix = MathLibraryConversions.toJavaMatrix4f(Utility3D.getTransformToRoot(s));
	            	// The result maps shape-local coordinates to the root and then through the
	            	// inverse view matrix, or through identity when the view matrix is ignored.
	            	viewTransform.mul(toRootMatrix);
	            	// A shape with an infinite or NaN transform adds nothing to the bounds and is
	            	// not counted in i_shapeCount.
	            	if (!validTransform(viewTransform))
	            		return;
	            	float[] coordsInCameraCoord = s.getGeometry().getCoordRefFloat();
	            	// Coordinates are read as packed x, y, z triples.
	            	for (int coordInd = 0; coordInd < coordsInCameraCoord.length; coordInd = coordInd + 3) {
		            	Point3f newPoint3 = new Point3f(coordsInCameraCoord[coordInd], coordsInCameraCoord[coordInd + 1], coordsInCameraCoord[coordInd + 2]);
		            	viewTransform.transform(newPoint3);
		            	// The first transformed point seeds both min and max, so no sentinel
		            	// values are needed.
		            	if (i_needToSetFirst[0]) {
		            		i_max.set(newPoint3);
		            		i_min.set(newPoint3);
		            		i_needToSetFirst[0] = false;	           			
		            	}
		            	else {
		            		i_max.x = Math.max(i_max.x, newPoint3.x);
		            		i_max.y = Math.max(i_max.y, newPoint3.y);
		            		i_max.z = Math.max(i_max.z, newPoint3.z);
		            		i_min.x = Math.min(i_min.x, newPoint3.x);
		            		i_min.y = Math.min(i_min.y, newPoint3.y);
		            		i_min.z = Math.min(i_min.z, newPoint3.z);
		            	}
	            	}
	        		i_shapeCount[0] = i_shapeCount[0] + 1;
	    		}
	    	});
    	}

    	// With no offset given, the model is centred on its x/y bounding-box centre and keeps its
    	// own z. For example, min (0,0,2) and max (10,4,6) give offset (5,2,0). If no shape was
    	// counted, min and max stay at the origin.
    	if (offset == null) {
        	i_offset.set(i_min);
        	i_offset.add(i_max);
        	i_offset.scale(0.5);
        	i_offset.z = 0.0;
    	}
    	else
    		i_offset.set(offset);


    	final double[] i_progress = { 0.0 };
    	final HashMap<Long, IceI3dShape> i_uniqueGeometryMap = new HashMap<Long, IceI3dShape>();
    	for (Group group : importedModels) {
	    	forEach_ignoreTrivial(Shape3D.class, group, new NodeCallback() {
	    		public void function(Node n) {
	    			if(n instanceof Shape3D) {
	    				// notify the progress listener of our progress
	    				boolean fullE3d = false;
	    				// For example, 3 of 12 shapes done gives 25 percent.
	    				int percentDone = (int) (100.0 * (i_progress[0] / i_shapeCount[0]));
	    				if (importProgressListener != null)
	    					ICE3DModelImportUtils.updateProgress(new Object(), importProgressListener, "Finalizing i3Dx - initializing...", 0, 100, percentDone, fullE3d);
	    				
	    				// get the shape3d
	    				Shape3D shapeChildren = (Shape3D)n;
	    				getEntityFromNode(shapeChildren);
	
	                    IndexedTriangleArray indexed = null;
	    				Geometry geom = shapeChildren.getGeometry();
	                    if (geom instanceof IndexedTriangleArray)
	                        indexed = (IndexedTriangleArray) geom;
	                    else if ((geom instanceof TriangleArray) || (geom instanceof QuadArray) || (geom instanceof IndexedQuadArray)) {
	                        // make a IndexedTriangleArray.
	                        XithAoGeometry newG = new XithAoGeometry(shapeChildren, false);
	                        indexed = newG.getIndexedGeom();
	
	                        if (shapeChildren instanceof Shape3DVertexAO) {
	                            float[] ao = newG.getOcclusionValues();
	                            if (ao != null) {
	                                int[] aoShades = new int[ao.length];
	                                for (int i = 0; i < aoShades.length ; i++) {
	                                    // Occlusion values in 0..1 become 0..255 shades. The cast
	                                    // truncates, so 0.5 gives 127.
	                                    aoShades[i] = (int) (255.0f * ao[i]);
	                                }
	                                ((Shape3DVertexAO)shapeChildren).setAoShades(aoShades);
	                            }
	                        }
	                        // This replaces the geometry on the caller's shape, so the imported
	                        // models are changed in place by the export.
	                        shapeChildren.setGeometry(indexed);
	                    }

                        // Geometry types other than indexed or plain triangle and quad arrays are
                        // skipped entirely, without advancing progress.
                        if (indexed != null) {
                            int[] indices = indexed.getIndex();
                            float[] coords = indexed.getCoordRefFloat();

                            // initialize all texture arrays = null
                            float[] tex0 = null;
                            float[] tex1 = null;
                            float[] colors = null;

                            // We only support texture at index 0 or both at indexes 0 & 1
                            // dont support texture at index 1
                            if (indexed.hasColors())
                                colors = indexed.getColorRefFloat();
                            Appearance app = shapeChildren.getAppearance();
                            int texUnitCount = 0;
                            int num = app.getTextureUnitsCount();
                            // A texture unit counts only when it holds a Texture2D. Other texture
                            // types are left out of the hash and the export.
                            if ((num >= 1) && (app.getTexture(0) instanceof Texture2D)) {
                                texUnitCount++;
                                tex0 = indexed.getTexCoordRefFloat(0);
                            }
                            if ((num >= 2) && (app.getTexture(1) instanceof Texture2D)) {
                                texUnitCount++;
                                if (indexed.getNumTextureUnits() >= 2)
                                    tex1 = indexed.getTexCoordRefFloat(1);
                                else {
                                    // A second Texture2D with only one set of texture coordinates
                                    // reuses the unit 0 coordinates. This relies on unit 0 also
                                    // being a Texture2D, so that tex0 was filled above. The copy
                                    // is also written back into the geometry.
                                    tex1 = tex0.clone();
                                    indexed.setTextureCoordinates(1, 0, 2, tex1);
                                }
                            }

	                        // Shapes whose indices, coordinates, texture coordinates and colors
	                        // hash equal share one IceI3dShape. Each occurrence still gets its own
	                        // IceI3dShapeReference. The map is keyed by the hash alone.
	                        long hash = Utility3D.hashOnCoordsAndTexCoords(indices, coords, tex0, tex1, colors);
	                        IceI3dShape geomObject = i_uniqueGeometryMap.get(hash);
	                        if (geomObject == null) {
	                            geomObject = new IceI3dShape(hash, shapeChildren);
	                            i_uniqueGeometryMap.put(hash, geomObject);
	                            iceImportedModel.addChild(geomObject);
	                            numShapesLeft[0]++;
	                        }

	                        IceI3dShapeReference geomRef = new IceI3dShapeReference(hash, shapeChildren, i_offset, i_ignoreViewMatrix[0]);
	                        
	                        // make sure it isn't 'infinity'. if it is, just don't export it.
	                        Matrix4f debugM = MathLibraryConversions.toJavaMatrix4f(geomRef.getTransform());
	                        // The shape geometry was already added above, so only this reference
	                        // is dropped. Progress still advances so the percentage keeps moving.
	                        if (!validTransform(debugM)) {
	                        	i_progress[0] = i_progress[0] + 1.0;
	                        	return;
	                        }
	
	                        for (int i = 0; i < 2; i++) {
	
	                            if (num >= i + 1) {
	                                Texture texture = app.getTexture(i);
	                                if (texture instanceof Texture2D) {
	                                    Texture2D tex = (Texture2D) texture;
	
	                                    IceI3dTexture i3Dtex = new IceI3dTexture();
	
	                                    File origFile = ImagePool.getImagePool().getFileOfTexture(tex);
	
	                                    // A texture the image pool has no file for gets a name
	                                    // built from its hash code.
	                                    if (origFile == null)
	                                        origFile = new File(tex.hashCode() + ".jpg");
	                                    i3Dtex.setFile(origFile);
	                                    i3Dtex.setBufferedImage(tex.getImage0().getBufferedImage());
	                                    // Textures that compare equal share the first
	                                    // IceI3dTexture found. Only that first one goes into the
	                                    // list handed to the exporter.
	                                    TextureComparer tc = new TextureComparer(i3Dtex);
	
	                                    IceI3dTexture first = i_uniqueTexturesMap.get(tc);
	                                    if (first == null) {
	        								i_uniqueTexturesMap.put(tc, i3Dtex);
	        								iceI3dTextures.add(i3Dtex);
	                                    }
	                                    else {
	                                        // there is an identical image before this one in the
	                                        // collection
	                                        // make i3Dtex == this identical.
	                                        i3Dtex = first;
	                                    }
	
	                                    geomRef.exportAddTexture(i3Dtex, app.getTextureAttributes(i));
	                                }
	                            }
	                        }
	
	                        String[] materialName = new String[1];
	                        // The material name comes back through the one-element array.
	                        IceRenderClient.getIceRenderMaterialFor3D(shapeChildren, null, null, null, materialName);
	                        IceI3dMaterial iceI3dMaterial = new IceI3dMaterial(materialName[0], app);
	                        
	                        // Materials that compare equal share the first instance. They reach
	                        // the export only through the references that use them.
	                        MaterialComparer mc = new MaterialComparer(iceI3dMaterial);
	                        IceI3dMaterial first = i_uniqueMaterialsMap.get(mc);
	                        if (first == null)
	                        	i_uniqueMaterialsMap.put(mc, iceI3dMaterial);
	                        else
	                        	iceI3dMaterial = first; // already did this material before this
	                        geomRef.exportSetMaterial(iceI3dMaterial);
	
	                        iceImportedModel.addChild(geomRef);
	
	                        i_progress[0] = i_progress[0] + 1.0;
	                    }
	                }
    			}
	    	});
    	}
    	int i3dxObjects = numShapesLeft[0];
    	ICEI3dExporterHost exporterHost = new ICEI3dExporterHost(iceImportedModel, iceI3dTextures);
    	
        File file = null;
    	if (targetI3dxFile != null) {
	        String path = targetI3dxFile.getAbsolutePath();
	        String extension = FilenameUtils.getExtension(path);
	        // The extension is appended unless it is already i3Dx in any case. "model.I3DX" is
	        // kept, while "model.obj" becomes "model.obj.i3Dx".
	        if (extension == null || !extension.equalsIgnoreCase("i3Dx")) {
	        	path += ".i3Dx";
	        }
        	file = new File(path);
    	}
    	else {
    		File tempI3DXFile = null;
    		try {
            	tempI3DXFile = Files.createTempDirectory("ICE-exportI3dxFolder_").toFile();
            	// deleteOnExit removes entries in reverse order of registration. The file
            	// registered below is therefore deleted before this folder, which is needed
            	// because only an empty folder can be deleted.
            	tempI3DXFile.deleteOnExit();
            }
            catch (IOException e) {
                IceExceptionHandler.handleCrash("Exception caught attempting to create a temp folder", e);
            }

    		if (modelName == null)
    			modelName = "" + (int)(Math.random() * Integer.MAX_VALUE);
        	File tempI3dxFile = new File(tempI3DXFile.getAbsolutePath(), "" + modelName + ".i3Dx");
        	tempI3dxFile.deleteOnExit();
        	file = tempI3dxFile;
    	}
    	    	
    	boolean debugGeom = false;
    	boolean forceZeroWorld = false;
    	// this is where we save the i3Dx
    	I3dProgressBarInterface i3dExporterProgBar = null;
    	if (inputProgBar != null)
    		i3dExporterProgBar = inputProgBar;
    	else
    		i3dExporterProgBar = new I3dProgressBar((int)i_shapeCount[0]);
    	if (importProgressListener != null)
    		ICE3DModelImportUtils.updateProgress(new Object(), importProgressListener, "Finalizing i3Dx - creating 3D objects...", 0, 100, 0, false);
    	try {
			I3dExporter.exportI3DX(exporterHost, file, forceZeroWorld, debugGeom, i3dExporterProgBar, doDebugSave);
		} catch (IOException e) {
			logger.error("Unable to export i3Dx " + file.getAbsolutePath(), e);
			// A failed export returns null rather than throwing.
			file = null;
		}
    	
    	return file;
    }
    
	/**
	 * The matrix is rejected if any of its 16 entries is infinite or NaN.
	 */
	protected static boolean validTransform(Matrix4f m) {
		float[] rowArray = new float[4];
		for (int i = 0; i < 4; i++) {
			m.getRow(i, rowArray);
			for (int j = 0; j < 4; j++)
				if (Float.isInfinite(rowArray[j]))
					return false;
				else if (Float.isNaN(rowArray[j]))
					return false;
		}
		return true;
	}
    
    /**
     * Walks from the shape up to the root, pre-multiplying each TransformGroup's transform. The
     * result is outermost times ... times innermost, which maps shape-local points to root space.
     */
    public static org.xith3d.scenegraph.Transform3D getTransformToRoot(Shape3D n) {
        org.xith3d.scenegraph.Transform3D mAdd3D = new org.xith3d.scenegraph.Transform3D();
        mAdd3D.setIdentity();

        Node child = n;
        while (child != null) {
            if (child instanceof org.xith3d.scenegraph.TransformGroup) {
                org.xith3d.scenegraph.TransformGroup tgc = (org.xith3d.scenegraph.TransformGroup) child;
                org.xith3d.scenegraph.Transform3D mPlus3D = new org.xith3d.scenegraph.Transform3D(tgc.getTransform());
                mPlus3D.mul(mAdd3D);
                mAdd3D = mPlus3D;
            }
            child = child.getParent();
        }
        return mAdd3D;
    }
    
    /**
     * The order of the arrays is fixed, so callers must pass them in the same order for equal
     * geometry to hash equal. A null array contributes nothing, so it hashes the same as an empty
     * one.
     */
    public static long hashOnCoordsAndTexCoords(int[] indices, float[] coords, float[] tex0, float[] tex1, float[] colors) {
        long hash1 = HashUtilities.startHash();
        for (int i = 0; i < indices.length; i++)
            hash1 = HashUtilities.hash(hash1, indices[i]);
        for (int i = 0; i < coords.length; i++)
            hash1 = HashUtilities.hash(hash1, coords[i]);
        if (tex0 != null)
            for (int i = 0; i < tex0.length; i++)
                hash1 = HashUtilities.hash(hash1, tex0[i]);
        if (tex1 != null)
            for (int i = 0; i < tex1.length; i++)
                hash1 = HashUtilities.hash(hash1, tex1[i]);
        if (colors != null)
            for (int i = 0; i < colors.length; i++)
                hash1 = HashUtilities.hash(hash1, colors[i]);
        return hash1;
    }
    
    /**
     * imports .skp and .dwg models
     *
     * @param pathName
     *            the path of the file to import
     * @return the resource for the imported and saved product.
     */
    public static IceResource importShaded3dModel(String pathName) {
        return importShaded3dModel(pathName, null, null);
    }

    /**
     * Only dwg and skp files are accepted. Any other extension throws, but the finally block still
     * hides the status window. The result is null if loading, export or persisting fails.
     */
    public static IceResource importShaded3dModel(String pathName, ImportModelEntityWizardModel wizard, final PropertyChangeListener importProgressListener) {
        IceResource res = null;

        try {
            final String ext = FilenameUtils.getExtension(pathName);
            
            // Four steps: load, shade, export, and persist.
            IceProgressManager.startProgressStatus("Loading " + pathName, 4, IceProgressManager.ICEProgressStatusOwnerID.LOAD_CUSTOM_ITEM);
            Group loadComponent = null;
            if (isDWGExtension(ext)) {
                loadComponent = loadDWGOrDXFFileInto3D(new File(pathName));
            }
            else if (isSketchupExtension(ext)) {
                loadComponent = loadSKPFileInto3D(new File(pathName), wizard, importProgressListener);
            }
            else {
                throw new IllegalArgumentException("importShaded3dModel: not a currently supported file type: " + ext);
            }
            
            if (loadComponent != null) {
            	IceProgressManager.updateProgressStatus(1, IceProgressManager.ICEProgressStatusOwnerID.LOAD_CUSTOM_ITEM);
	            ArrayList<Group> gcList = new ArrayList<Group>(1);
	            gcList.add(loadComponent);
	            // Shading runs before export so that the occlusion shades are part of the exported
	            // shapes.
	            AmbientOcclusionShading.shade3dShapes(gcList);

            	IceProgressManager.updateProgressStatus(2, IceProgressManager.ICEProgressStatusOwnerID.LOAD_CUSTOM_ITEM);
	            File exportedI3DX = export3dToI3dx(gcList, net.dalmedex.icebox.utilities.FileUtilities.getFileName(new File(pathName)));
            	IceProgressManager.updateProgressStatus(3, IceProgressManager.ICEProgressStatusOwnerID.LOAD_CUSTOM_ITEM);

                if (exportedI3DX != null) {
                    String errorMessage = "Problem reading model file. Try using a different file";
                    res = processResource(exportedI3DX.getAbsolutePath(), errorMessage);
                    // The temp i3Dx is deleted once persisted. If it cannot be deleted now, it is
                    // deleted at exit.
                    if (!exportedI3DX.delete())
                        exportedI3DX.deleteOnExit();
                }
            	IceProgressManager.updateProgressStatus(4, IceProgressManager.ICEProgressStatusOwnerID.LOAD_CUSTOM_ITEM);
            }
        }
        finally {
        	IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.LOAD_CUSTOM_ITEM);
        }
        return res;
    }

    /**
     * An IOException is reported to the user in a dialog, and the result is then null.
     */
    public static IceResource processResource(String pathToResource, String errorMessage) {
        IceResource res = null;
        try {
            res = persistFile(pathToResource);
        }
        catch (IOException e) {
            JOptionPane.showMessageDialog(IceBoxApp.getMainPanel(), errorMessage, "Error Reading File",
                    JOptionPane.ERROR_MESSAGE);
        }
        return res;
    }

    public static IceResource persistFile(String pathToResource) throws IOException {
        File sourceFile = new File(pathToResource);
        File persistedFile = PersistentFileManager.getInstance().persistFile(sourceFile);
        // The resource is named after the source file, not the persisted copy.
        IceResource ir = new IceResource(persistedFile, sourceFile.getName(), IceResource.Location.attached);
        return ir;
    }
    
    public static IceResource persistFile(File input) throws IOException {
        File persistedFile = PersistentFileManager.getInstance().persistFile(input);
        IceResource ir = new IceResource(persistedFile, input.getName(), IceResource.Location.attached);
        return ir;
    }

    public static boolean isI3DXExtension(final String ext) {
        return "i3dx".equalsIgnoreCase(ext);
    }

    public static boolean isSketchupExtension(final String ext) {
        return "skp".equalsIgnoreCase(ext);
    }

    public static boolean isDWGExtension(final String ext) {
        return "dwg".equalsIgnoreCase(ext);
    }

    public static boolean isIFCExtension(final String ext) {
        return "ifc".equalsIgnoreCase(ext);
    }
    
	/**
	 * Expands the index list so that each index becomes its own vertex, giving indexCount
	 * vertices. Only coordinates are copied.
	 */
	public static TriangleArray convertToTriangleArray(IndexedTriangleArray itArray) {
        int indexCount = itArray.getIndexCount();
        org.openmali.vecmath2.Point3f[] verts = new org.openmali.vecmath2.Point3f[indexCount];
        for (int i = 0; i < indexCount; i++) {
            int index = itArray.getIndex(i);
            org.openmali.vecmath2.Point3f newPt = new org.openmali.vecmath2.Point3f();
            itArray.getCoordinate(index, newPt);
            verts[i] = newPt;
        }
        TriangleArray newGeom = new TriangleArray(verts.length);
        newGeom.setCoordinates(0, verts);
        return newGeom;
	}
    
    /**
     * A path without an ifc extension, or any exception while loading, gives null. The exception
     * is logged.
     */
    public static Group importIFCGeometry(String pathName, double scale, PropertyChangeListener importProgressListener) {
        Group loadComponent = null;
		try {
			String extension = FilenameUtils.getExtension(pathName);
	        if (Utility3D.isIFCExtension(extension)) {
	            File inFile = new File(pathName);
	            loadComponent = loadIFCGeometry(inFile, scale, importProgressListener);
	        }
		}
	    catch (Exception e) {
			loadComponent = null;
			logger.error(e);
		}
        return loadComponent;
    }
    
    public static AOWorkerThread getGeometryShadingStatistics(Group loadComponent, AmbientOcclusionOptions aoSO) {
        ArrayList<Group> gcList = new ArrayList<Group>(1);
        gcList.add(loadComponent);
        AOWorkerThread aoWT = AmbientOcclusionShading.shade3dShapes(gcList, aoSO, true, false);
        return aoWT;
    }
    
    public static Group shadeGeometry(Group loadComponent) {
    	return null;

    }

	private static Group loadIFCGeometry(File inFile, double scale, PropertyChangeListener importProgressListener) {
		Group loadComponent;
		loadComponent = null;

 		IFCFileLoader fileLoader = new IFCFileLoader(scale, importProgressListener);
        fileLoader.build3DGeometry(inFile);
        loadComponent = fileLoader.getLoadedModel();

        return loadComponent;
	}

	/**
	 * Points are only compared against outMin and outMax, so the caller must seed them before the
	 * first call. Shapes without geometry and nodes that are neither shapes nor groups add
	 * nothing.
	 */
	/**
	 * Moves the coordinates of every shape under the node by the offset.
	 */
	public static void translateGeometry(final Node inNode, Point3d offset) {
		if (inNode instanceof Shape3D) {
			Geometry geom = ((Shape3D) inNode).getGeometry();
			if (geom == null)
				return;
			org.openmali.vecmath2.Point3f p = new org.openmali.vecmath2.Point3f();
			for (int i = 0; i < geom.getVertexCount(); i++) {
				geom.getCoordinate(i, p);
				geom.setCoordinate(i, (float) (p.getX() + offset.x), (float) (p.getY() + offset.y), (float) (p.getZ() + offset.z));
			}
		}
		else if (inNode instanceof GroupNode) {
			GroupNode gn = (GroupNode) inNode;
			for (int i = 0; i < gn.numChildren(); i++) {
				translateGeometry(gn.getChild(i), offset);
			}
		}
	}

	public static void calculateModelMinMax(final Node inNode, Matrix4f tripleAdd, Point3f outMin, Point3f outMax) {
		if (inNode instanceof Shape3D) {
			Geometry geom = ((Shape3D) inNode).getGeometry();
			if (geom == null)
				return;
			Point3f tempPoint = new Point3f();
			float[] tempIntBuffer = geom.getCoordinatesData().getData();
			for (int i = 0; i < tempIntBuffer.length; i = i + 3) {
				tempPoint.x = tempIntBuffer[i];
				tempPoint.y = tempIntBuffer[i + 1];
				tempPoint.z = tempIntBuffer[i + 2];
				
				tripleAdd.transform(tempPoint);
				if (outMin.x > tempPoint.x)
					outMin.x = tempPoint.x;
				if (outMin.y > tempPoint.y)
					outMin.y = tempPoint.y;
				if (outMin.z > tempPoint.z)
					outMin.z = tempPoint.z;

				if (outMax.x < tempPoint.x)
					outMax.x = tempPoint.x;
				if (outMax.y < tempPoint.y)
					outMax.y = tempPoint.y;
				if (outMax.z < tempPoint.z)
					outMax.z = tempPoint.z;
			}
		} 
		else if (inNode instanceof GroupNode) {
			GroupNode gn = (GroupNode)inNode;

			// Plain groups pass the incoming matrix down unchanged. Only a TransformGroup gets a
			// new combined matrix.
			Matrix4f changedTriple = tripleAdd;
			
			if (gn instanceof org.xith3d.scenegraph.TransformGroup) {
				changedTriple = new Matrix4f();
				changedTriple.setIdentity();
				changedTriple.set(tripleAdd);
				// The child transform is post-multiplied, so nested groups compose parent times
				// child, the same order as getTransformToRoot.
				changedTriple.mul(MathLibraryConversions.toJavaMatrix4f(((org.xith3d.scenegraph.TransformGroup)gn).getTransform()));
			}
			int count = gn.numChildren();
			for (int i = 0; i < count; i++) {
				calculateModelMinMax(gn.getChild(i), changedTriple, outMin, outMax);
			}
		}
	}


    /**
     * Combines the geometry of every Shape3D in the group into a single quad array,
     * kept on the first shape; the other shapes are removed from their parent group.
     */
    public static void combineSimilarQuadShapes(Group internalSet) {

        // Get the total number of new vertexes
        int[] totalVertexes = { 0 };
        // The counter is a one-element array so the lambdas can update it. The group must hold at
        // least one Shape3D, or shapes.get(0) at the end throws.
        forEach(__node -> __node instanceof Shape3D, internalSet, (__node) -> {
            totalVertexes[0] += ((Shape3D) __node).getGeometry().getVertexCount();
        });

        // Make a quad array that size
        QuadArray qa = new QuadArray(totalVertexes[0]);

        // Set a running count, and a list of shapes to delete
        List<Shape3D> shapes = new ArrayList<>(2);
        // The counter is reused as the running vertex offset. Two 4-vertex shapes give an 8-vertex
        // array, with the second shape written from offset 4.
        totalVertexes[0] = 0;
        forEach(__node -> __node instanceof Shape3D, internalSet, (__node) -> {
            Shape3D quadShape = (Shape3D) __node;

            shapes.add(quadShape);
            float[] coords = quadShape.getGeometry().getVerticesFast();
            qa.setCoordinates(totalVertexes[0], coords);

            // Copy the coordinates of every texture unit
            for (int texType = 0; texType < quadShape.getGeometry().getNumTextureUnits(); ++texType) {
                float[] builtCoords = quadShape.getGeometry().getTexCoordsData(texType).getData();
                // Texture coordinates for each unit go in at the same vertex offset as the
                // positions, so every vertex keeps its own UVs.
                qa.setTextureCoordinates(texType, totalVertexes[0], quadShape.getGeometry().getTexCoordSize(texType), builtCoords);
            }

            // The vertex array is packed xyz, so each three floats make one vertex.
            totalVertexes[0] += coords.length / 3;
        });
        // Delete all the extra ones
        for (int sIndex = 1; sIndex < shapes.size(); sIndex++) {
            // Only the first shape stays in the scene. It receives the combined geometry, and
            // every later shape is detached.
            shapes.get(sIndex).removeFromParentGroup();
        }
        shapes.get(0).setGeometry(qa);
    }


    /**
     * True only when the group holds exactly two shapes and they use identical texture objects in
     * every unit.
     */
    public static boolean areInternalQuadShapesSimilar(Group internalSet) {
        final boolean[] AreSimilar = { false };

        if (internalSet.getTotalNumShapes() == 2) {


            List<Object> textures = new ArrayList<>(2);
            forEach(__node -> __node instanceof Shape3D, internalSet, (__node) -> {
                Shape3D quadShape = (Shape3D) __node;

                // Shapes without a QuadArray are skipped, so they neither record textures nor take
                // part in the comparison.
                if (!(quadShape.getGeometry() instanceof QuadArray)) {
                    return;
                }

                // The first quad shape records its textures, and the second is compared against
                // them.
                if (textures.size() == 0) {
                    for (int i = 0; i < quadShape.getAppearance().getTextureUnitsCount(); ++i) {
                        textures.add(quadShape.getAppearance().getTexture(i));
                    }
                } else if (quadShape.getAppearance().getTextureUnitsCount() == textures.size()) {
                    AreSimilar[0] = true;
                    for (int i = 0; i < quadShape.getAppearance().getTextureUnitsCount() && AreSimilar[0] == true; ++i) {
                        // Textures are compared by identity, not equals, and the loop stops at the
                        // first mismatch.
                        AreSimilar[0] = textures.get(i) == quadShape.getAppearance().getTexture(i);
                    }
                }
            });
        }

        return AreSimilar[0];
    }


    /**
     * Wraps a material so that materials that look alike compare and hash as equal, such as map
     * keys.
     */
    private static class MaterialComparer {
        IceI3dMaterial material;

        int hash = 0;

        private MaterialComparer() {}

        public MaterialComparer(IceI3dMaterial Material) {
            this.material = Material;
        }

        @Override
        public boolean equals(Object o) {
            MaterialComparer orig = (MaterialComparer) o;

            String thisFinish = material.exportGetFxFinish();
            String thatFinish = orig.material.exportGetFxFinish();
            // Finishes match ignoring case. A null finish matches only another null.
            if ((thisFinish == null && thatFinish != null) || (thisFinish != null && thatFinish == null) || (thisFinish != null && thatFinish != null && !thisFinish.equalsIgnoreCase(thatFinish))) {
                return false;
            }

            float[] thisColor = material.getColor();
            float[] thatColor = orig.material.getColor();

            // The first three colour components and the transparency must all be exactly equal
            // floats.
            if (thisColor[0] == thatColor[0] && thisColor[1] == thatColor[1] && thisColor[2] == thatColor[2]) {
                if (material.getTransparency() != orig.material.getTransparency()) {
                    return false;
                }
            } else {
                return false;
            }



            return true;
        }


        @Override
        public int hashCode() {
            // The hash is cached. Zero means "not yet computed", so a hash that really is zero is
            // recomputed on every call.
            if (hash == 0) {

                long hash1 = HashUtilities.startHash();

                String finish = material.exportGetFxFinish();
                // The finish is lowercased so the hash agrees with the case-insensitive equals.
                if (finish != null && finish.length() > 0)
                    hash1 = HashUtilities.hash(hash1, finish.toLowerCase());

                // Grab the raw rgb
                float[] rgb = material.getColor();

                for (int i = 0; i < rgb.length; ++i) {
                    hash1 = HashUtilities.hash(hash1, rgb[i]);
                }

                hash = HashUtilities.hashToInt(HashUtilities.hash(hash1, material.getTransparency()));

            }
            return hash;

        }

    }


    /**
     * Checks only image level 0. An image with an alpha channel counts as translucent only if some
     * pixel's alpha is below 250.
     */
    public static boolean textureHasAlpha(Texture2D t) {
        boolean textureHasAlpha = false;

        if (t != null) {
            TextureImage2D texImg = (TextureImage2D) t.getImage(0);

            if (texImg != null) {
                BufferedImage bi = texImg.getBufferedImage();

                if (bi != null) {
                    ColorModel cm = bi.getColorModel();

                    if ((cm != null) && (cm.hasAlpha())) {
                        int w = bi.getWidth();
                        int h = bi.getHeight();

                        for (int y = 0; y < h; y++) {
                            for (int x = 0; x < w; x++) {
                                int a = ((bi.getRGB(x, y) >> 24) & 0xFF);

                                if (a < 250) // Noticeably translucent
                                {
                                    // Pushing both counters to their limits ends both loops after
                                    // the first translucent pixel.
                                    x = w;
                                    y = h;
                                    textureHasAlpha = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return textureHasAlpha;
    }

    /**
     * Shapes under switch nodes are collected only from the active child.
     */
    public static ArrayList<Shape3D> collectActiveShapes(Node node) {
        ArrayList<Shape3D> shapes = new ArrayList<Shape3D>();
        forEach_ignoreTrivial(Shape3D.class, node, SwitchStyle.VisitActiveSwitchChildren, true, new NodeCallback() {
            @Override
            public void function(Node shape) {
                shapes.add((Shape3D) shape);
            }
        });
        return shapes;
    }

    /**
     * Returns null when the super shape has no entities. Which entity is "first" depends on the
     * order of its collection.
     */
    public static IceEntity getFirstSuperShapeEntity(SuperShape ss) {
        Iterator<?> entities = ss.getEntities().iterator();
        if (entities.hasNext()) {
            return (IceEntity) entities.next();
        }
        return null;
    }


    public static Matrix4f getIdentityMatrix4f() {
        Matrix4f m = new Matrix4f();
        m.setIdentity();
        return m;
    }


    /**
     * Returns null for a null entity. Otherwise it returns an axis-aligned box around the entity's
     * corners after the entity's matrix is applied.
     */
    public static BoundingCube calculateWorldBoundingCube(TransformableEntity e) {
        if (e != null) {
            BoundingCube wbc = new BoundingCube();
            Matrix4f localMatrix = new Matrix4f();
            BoundingCube bc = e.getBoundingCube();
            e.calcEntityBoundingCubeMatrix(localMatrix);
            // Set the initial bounds to the first corner;
            Point3f firstPoint = MathLibraryConversions.toJavaPoint3f(bc.getLower());
            localMatrix.transform(firstPoint);
            wbc.setLower(firstPoint);
            wbc.setUpper(firstPoint);

            for (Point3f corner : bc.getWorldCorners(localMatrix)) {
                wbc.combineWithPoint(corner.x, corner.y, corner.z);
            }
            wbc.calculateCenterAndDimensions();
            return wbc;
        }
        return null;
    }


    /**
     * Returns null for null input. No transform is applied; the box is rebuilt from the cube's own
     * corners.
     */
    public static BoundingCube calculateWorldBoundingCube(BoundingCube oldBC) {
        if (oldBC != null) {
            BoundingCube wbc = new BoundingCube();

            // Set the initial bounds to the first corner;
            Point3f firstPoint = MathLibraryConversions.toJavaPoint3f(oldBC.getLower());
            wbc.setLower(firstPoint);
            wbc.setUpper(firstPoint);

            for (Point3f corner : oldBC.getCubeCorners()) {
                wbc.combineWithPoint(corner.x, corner.y, corner.z);
            }
            wbc.calculateCenterAndDimensions();
            return wbc;
        }
        return null;
    }

    /**
     * Returns null for a null or empty collection. The single matrix is overwritten for each
     * entity in turn.
     */
    public static BoundingCube calculateTotalWorldBoundingCube(Collection<TransformableEntity> entities) {
        if (entities != null && entities.size() > 0) {
            BoundingCube totalWBC = new BoundingCube();
            Matrix4f localMatrix = new Matrix4f();


            TransformableEntity firstEntity = entities.iterator().next();
            BoundingCube bc = firstEntity.getBoundingCube();
            firstEntity.calcEntityBoundingCubeMatrix(localMatrix);
            // Set the initial bounds to the first corner;
            Point3f firstPoint = MathLibraryConversions.toJavaPoint3f(bc.getLower());
            localMatrix.transform(firstPoint);
            totalWBC.setLower(firstPoint);
            totalWBC.setUpper(firstPoint);


            // The loop includes the first entity again, so its corners are all combined, not just
            // the seed point.
            for (TransformableEntity entity : entities) {
                BoundingCube wbc = entity.getBoundingCube();

                entity.calcEntityBoundingCubeMatrix(localMatrix);

                for (Point3f corner : wbc.getWorldCorners(localMatrix)) {
                    totalWBC.combineWithPoint(corner.x, corner.y, corner.z);
                }

            }

            totalWBC.calculateCenterAndDimensions();
            return totalWBC;
        }
        return null;
    }

    /**
     * Same as the entity version, but each aspect supplies its own box and matrix.
     */
    public static BoundingCube calculateTotalWorldBoundingCubeFromAspects(Collection<? extends IceBoundingCubeAspect> entitiesAspects) {
        if (entitiesAspects != null && entitiesAspects.size() > 0) {
            BoundingCube totalWBC = new BoundingCube();
            Matrix4f localMatrix = new Matrix4f();


            IceBoundingCubeAspect firstAspect = entitiesAspects.iterator().next();
            BoundingCube bc = firstAspect.getBoundingCube();
            firstAspect.calculateBoundingCubeMatrix(localMatrix);
            // Set the initial bounds to the first corner;
            Point3f firstPoint = MathLibraryConversions.toJavaPoint3f(bc.getLower());
            localMatrix.transform(firstPoint);
            totalWBC.setLower(firstPoint);
            totalWBC.setUpper(firstPoint);


            for (IceBoundingCubeAspect entityAspect : entitiesAspects) {
                BoundingCube wbc = entityAspect.getBoundingCube();

                entityAspect.calculateBoundingCubeMatrix(localMatrix);

                for (Point3f corner : wbc.getWorldCorners(localMatrix)) {
                    totalWBC.combineWithPoint(corner.x, corner.y, corner.z);
                }

            }

            totalWBC.calculateCenterAndDimensions();
            return totalWBC;
        }
        return null;
    }



    /**
     * Returns null for a null or empty list. The cubes are combined as given, with no transform.
     */
    public static BoundingCube calculateTotalWorldBoundingCube(List<BoundingCube> entities) {
        if (entities != null && entities.size() > 0) {
            BoundingCube totalWBC = new BoundingCube();


            BoundingCube firstEntity = entities.iterator().next();
            // Set the initial bounds to the first corner;
            Point3f firstPoint = MathLibraryConversions.toJavaPoint3f(firstEntity.getLower());
            totalWBC.setLower(firstPoint);
            totalWBC.setUpper(firstPoint);

            for (BoundingCube entity : entities) {

                for (Point3f corner : entity.getCubeCorners()) {
                    totalWBC.combineWithPoint(corner.x, corner.y, corner.z);
                }

            }

            totalWBC.calculateCenterAndDimensions();
            return totalWBC;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static void loadPopupFromPlugins(Viewer3D viewer, JPopupMenu popup) {
        for (Ice3DPopupMenuAdapter adapter : PluginManager.getMenus3dCustomizer().getIce3DPopupMenuAdapters()) {
            List<?> actions = adapter.build3DPopupMenu(viewer);
            if (actions != null) {
                for (AbstractAction action : (List<AbstractAction>) actions) {
                    popup.add(action);
                }
            }
        }

    }


    /**
     * Wraps a texture so that textures with the same file name or identical pixels compare as
     * equal.
     */
    private static class TextureComparer {
        IceI3dTexture texture;

        int hash = 0;

        private TextureComparer() {}

        public TextureComparer(IceI3dTexture texture2) {
            this.texture = texture2;
        }


        @Override
        public boolean equals(Object o) {
            TextureComparer orig = (TextureComparer) o;

            // A matching file name, ignoring case, counts as equal without any pixel comparison.
            if (texture.getFile().getName().equalsIgnoreCase(orig.texture.getFile().getName()))
                return true;



            // Do a deep image compare
            BufferedImage thisImage = texture.getTextureImage();
            BufferedImage thatImage = orig.texture.getTextureImage();

            if (thisImage == thatImage) {
                return true;
            }
            if (thisImage.getWidth() != thatImage.getWidth()) {
                return false;
            }
            if (thisImage.getHeight() != thatImage.getHeight()) {
                return false;
            }


            // One row buffer per image is enough, because the widths are already known to match.
            int[] thisBuffer = new int[thisImage.getWidth()];
            int[] thatBuffer = new int[thisImage.getWidth()];


            // Compare the pixels row by row
            for (int y = 0; y < thisImage.getHeight(); ++y) {
                thisImage.getRGB(0, y, thisImage.getWidth(), 1, thisBuffer, 0, thisImage.getWidth());
                thatImage.getRGB(0, y, thisImage.getWidth(), 1, thatBuffer, 0, thisImage.getWidth());

                for (int x = 0; x < thisBuffer.length; ++x) {
                    if (thisBuffer[x] != thatBuffer[x]) {
                        return false;
                    }
                }
            }


            return true;
        }


        @Override
        public int hashCode() {
            if (hash == 0) {

                long hash1 = HashUtilities.startHash();

                BufferedImage image = texture.getTextureImage();

                hash1 = HashUtilities.hash(hash1, image.getWidth());
                hash1 = HashUtilities.hash(hash1, image.getHeight());

                // Only the first, middle and last rows are hashed. For a height of 5 those are
                // rows 0, 2 and 4; a 1-row image hashes row 0 three times. The image needs at
                // least one row.
                int[] clipRows = new int[] { 0, image.getHeight() / 2, image.getHeight() - 1 };
                int[] buffer = new int[image.getWidth()];
                for (int row = 0; row < clipRows.length; ++row) {
                    image.getRGB(0, clipRows[row], image.getWidth(), 1, buffer, 0, image.getWidth());

                    for (int x = 0; x < image.getWidth(); ++x) {
                        hash1 = HashUtilities.hash(hash1, buffer[x]);
                    }

                }

                hash = HashUtilities.hashToInt(hash1);

            }
            return hash;

        }

    }

    /**
     * Holds the corner points of one face: three for triangles, four for quads.
     */
    private static class FacePoints {

        public ArrayList<Point3f> f = new ArrayList<Point3f>(3); // triangle initially

        /**
         * Makes a deep copy, so transforming the copy leaves the original points unchanged.
         */
        public FacePoints(FacePoints orig) {
            for (Point3f p : orig.f) {
                Point3f p2 = new Point3f(p);
                f.add(p2);
            }
        }

        /**
         * Transforms the points in place.
         */
        public void transformBy(Matrix4f mat) {
            for (Point3f p : f) {
                mat.transform(p);
            }
        }

        /**
         * Only the first three points are used, so for a quad the fourth point does not affect the
         * normal.
         */
        public Vector3f createNormal() {
            Point3f p1 = f.get(0);
            Point3f p2 = f.get(1);
            Point3f p3 = f.get(2);

            Vector3f normal = Utility3D.createNormal(p1, p2, p3);
            return normal;
        }

        public void projectToPlane(Plane plane, Vector3f projectedNormal) {
            for (Point3f p : f) {
                Point3f result = new Point3f();
                // Each point is moved to where a ray from it, along projectedNormal, meets the
                // plane.
                MathLibraryConversions.rayIntersectionParametric(plane, p, projectedNormal, result);
                p.set(result);
            }
        }

        public ArrayList<TexCoord2f> getTexCoords() {
            ArrayList<TexCoord2f> rc = new ArrayList<TexCoord2f>(f.size());
            for (Point3f p : f) {
                // Only x and y are kept as u and v, so the face should already lie in the plane
                // that maps to texture space.
                TexCoord2f c = new TexCoord2f(p.x, p.y);
                rc.add(c);
            }
            return rc;
        }


        /**
         * c is the position of the face's first vertex. With an index array, c indexes the array
         * and exactly three coordinates are written. Without one, four are written for QUADS. For
         * QUADS the face must therefore hold four points.
         */
        public void setResultTextureCoords(PointsLayout style, TexCoord2f[] inputTexCoords, int[] index, int c) {
            ArrayList<TexCoord2f> fTexCoords = getTexCoords();
            if (index != null) {
                inputTexCoords[index[c]] = new TexCoord2f(fTexCoords.get(0));
                inputTexCoords[index[c + 1]] = new TexCoord2f(fTexCoords.get(1));
                inputTexCoords[index[c + 2]] = new TexCoord2f(fTexCoords.get(2));
            } else {
                inputTexCoords[c] = new TexCoord2f(fTexCoords.get(0));
                inputTexCoords[c + 1] = new TexCoord2f(fTexCoords.get(1));
                inputTexCoords[c + 2] = new TexCoord2f(fTexCoords.get(2));
                if (style == PointsLayout.QUADS) {
                    inputTexCoords[c + 3] = new TexCoord2f(fTexCoords.get(3));
                }
            }

        }

        /**
         * With an index array, the face always gets three points, whatever the style.
         */
        public FacePoints(PointsLayout style, Point3f[] inputVectices, int[] index, int c) {
            if (index != null) {
                f.add(new Point3f(inputVectices[index[c]]));
                f.add(new Point3f(inputVectices[index[c + 1]]));
                f.add(new Point3f(inputVectices[index[c + 2]]));
            } else {
                f.add(new Point3f(inputVectices[c]));
                f.add(new Point3f(inputVectices[c + 1]));
                f.add(new Point3f(inputVectices[c + 2]));
                if (style == PointsLayout.QUADS) {
                    f.add(new Point3f(inputVectices[c + 3]));
                }
            }
        }
    }
}
