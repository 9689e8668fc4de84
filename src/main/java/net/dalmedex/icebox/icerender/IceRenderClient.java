/*
 * Connects the 3D viewer to an external final renderer. It answers the renderer's questions about
 * the camera, background, field of view, locks and progress, and it walks the scene graph to
 * count, measure, bake or transfer shapes and lights. traverseGeometryTop resets a set of static
 * counters and then recurses through traverseGeometryCore. That method asks a
 * SceneGraphTraversalCallback which mode is active and hands it finished vertices, UVs, normals,
 * colours and materials. Textures found along the way go to PNG files through
 * writeOutTextureForTransferLater. Materials come, in a fixed order, from preset tables,
 * finish-family rules, shape-name rules and an fx.dat rule tree, all held in static maps. Progress
 * in a transfer pass divides by total_count, which only a count pass sets.
 */
package net.dalmedex.icebox.icerender;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.media.j3d.Transform3D;
import javax.swing.JFrame;
import javax.vecmath.Color3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.AmbientOcclusion;
import net.lanmerex.icebox.ice3dviewer.BoundingGrid;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icebox.ice3dviewer.Ice3DLightSource;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.SuperShape;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icebox.ice3dviewer.autolightgrid.AutoLightGrid;
import net.lanmerex.icebox.ice3dviewer.postprocess.DOFEffect;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icecomponents.ICEProgressBar;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.custom.CustomItem;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.AccessoryEntity;
import net.lanmerex.icelib.main.DesignEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.quote.QuoteMaterialContainer;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.IceRender;
import net.dalmedex.IceRenderClientInterface;
import net.dalmedex.finalrender.FinalRenderOptions;
import net.dalmedex.finalrender.FinalRenderPipe;
import net.dalmedex.finalrender.FinalRenderTest;
import net.dalmedex.icebox.custom.CustomizableEntity;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.ImageUtilities;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxy;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor3DPainter;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorLayer;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.industry.walls.FixedWall;
import net.dalmedex.material.IceRenderMaterial;
import net.dalmedex.material.IceRenderMaterialGroup;
import net.dalmedex.material.IceRenderMaterialParameter;
import net.dalmedex.material.IceRenderMaterialParameterDefinition;
import net.dalmedex.material.IceRenderPresetMaterial;
import net.dalmedex.render.effects.dof.DOFEffectLite;
import net.dalmedex.ui.backgrounds.BackgroundsDialog;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.Leaf;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureImage2D;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.TransparencyAttributes;
import org.xith3d.scenegraph.TriangleArray;

/**
 * The one instance comes from getOrCreateIceRenderClient. Its instance fields hold the viewer, the
 * main window and the progress bar; all traversal state, counters and material tables are static
 * and shared by every caller.
 */
public class IceRenderClient implements IceRenderClientInterface {
	private static Logger			 logger										 = Logger.getLogger(IceRenderClient.class);
	/**
	 * Appended to a colour texture's file name to name its grayscale alpha mask, so "123.png" gets
	 * the mask "123.png.alpha.png". writeOutTextureForTransferLater creates that name and the
	 * material builders refer to it, so both must use this suffix.
	 */
	private static final String ICE_RENDER_ALPHA_TEXTURE_SUFFIX = ".alpha.png";
	
	/**
	 * Lights and light materials whose brightness is not above this value are neither counted nor
	 * transferred. The count pass and the transfer pass both test against it, so their totals
	 * agree.
	 */
	public static final float	 BRIGHTNESS_THRESHOLD				= 1.0e-5f;

	private static final boolean NEW_LIBRARIES					 = false;

	/**
	 * Used for the camera, the view matrix, the locks, the field of view and the 3D component.
	 * Only get3dComponent checks it for null before use.
	 */
	private ControlView3D				cv3d;
	private Render3D					 render3d;
	private BranchGroup					root;
	private ICEProgressBar			progressBar;

	/**
	 * Replaced by a new empty map at the start of every traversal, so nothing stored here carries
	 * over from one pass to the next.
	 */
	private static HashMap<File, BufferedImage>	 textureModifiedCache	 = new HashMap<File, BufferedImage>();

	/**
	 * Set on the first call to getOrCreateIceRenderClient and kept from then on.
	 */
	private static IceRenderClient							instance				 = null;

	/**
	 * Holds the cur_count of the last floor shape seen, so bake mode can skip the floor. It is
	 * reset to -1 at the start of each traversal, so no shape matches it until a floor is found.
	 */
	private static int													floor_index			 = -1;
	/**
	 * Number of shapes in the current pass that had a trailing run of repeated points trimmed off.
	 */
	private static int													count_dup				 = 0;
	/**
	 * Running index of the geometry shapes that pass the export filter in traverseGeometryCore. It
	 * rises once per such shape in every mode, so the same shape gets the same index in the count,
	 * bake and transfer passes. It is compared with bakeObject and floor_index and drives the
	 * progress figure.
	 */
	private static int													cur_count				 = 0;

	/**
	 * Next percentage at which transfer progress is logged. It starts at 10 for each traversal and
	 * rises by 10 each time a log line is written.
	 */
	private static int													progress;
	/**
	 * Counts the shapes with a non-empty vertex array that were handed to outputShape in transfer
	 * mode; it is logged at the end of the pass.
	 */
	private static int													count_setupObject	= 0;

	/**
	 * Object id passed to outputShape. It advances only in the branch that builds full geometry,
	 * that is, in transfer and AO-init modes.
	 */
	private static int													obj_i						 = 0;
	/**
	 * Set only by a count pass; the transfer pass reads it as the denominator of its progress
	 * percentage.
	 */
	public static int													total_count			 = 0;
	/**
	 * In AO-push mode it selects the next ambient-occlusion shape. In AO-init mode it advances for
	 * each opaque shape, so both passes number the opaque shapes in the same order.
	 */
	private static int													ao_count				 = 0;
	private static int													cur_count_lights	 = 0;
	/**
	 * Lights counted by a count-lights pass. It includes one extra light when auto lighting is on,
	 * plus light materials above the brightness threshold.
	 */
	public static int													total_count_lights	 = 0;
	/**
	 * The cur_count value of the single shape to bake; set from outside through
	 * setBakeObjectIndex.
	 */
	private static int													bakeObject			 = 0;
	/**
	 * Texture size of the bake object, recorded during a count pass when baking is enabled.
	 */
	private static int													bakeWidth;
	private static int													bakeHeight;

	/**
	 * Scratch list filled by getTexturePath from an entity's material list; it is cleared and then
	 * replaced on each fallback lookup.
	 */
	private static Vector												materials				 = new Vector();
	/**
	 * Entities already turned into a light in the current traversal. A lamp made of several shapes
	 * therefore yields one light, built from the first of its shapes that is visited.
	 */
	private static ArrayList<EntityObject>			lightList				 = new ArrayList<EntityObject>();

	/**
	 * Accumulated local-to-root transform of the current shape. Callers set it to identity before
	 * multiplyParentMatrices, which multiplies the parent transforms into it; the vertex and
	 * extent code then reads it.
	 */
	private static Transform3D									currentTransform	 = new Transform3D();
	/**
	 * Scratch point reused by transformFloatPoints for each vertex.
	 */
	private static Point3f											currentTuple			= new Point3f();

	/**
	 * Scratch list of the parent transforms of one leaf, filled child first by
	 * multiplyParentMatrices and cleared after they are multiplied in.
	 */
	private static Vector<Transform3D>					allMatrices			 = new Vector<Transform3D>();
	/**
	 * Directory for temporary textures. autoSetTexturePath replaces this starting value.
	 */
	private static String												texturePath			 = "C:\\ICE_temp\\";

	/**
	 * Maps an exact shape name to a preset finish id. getPresetIdForSimpleAccessories consults it
	 * only when none of its built-in name rules match.
	 */
	private static HashMap<String, String>			hardCodedFxFinishRegistry = new HashMap<String, String>();

	/**
	 * Scratch point reused by getTransformedTexCoords for each UV pair.
	 */
	static Point3f																		pt									 = new Point3f();

	// render materials shared by the whole application
	private static HashMap<String, IceRenderPresetMaterial>						 presetRenderMaterials	 = new HashMap<String, IceRenderPresetMaterial>();
	/**
	 * Parameter definitions keyed by id. Presets can receive parameters only for ids registered
	 * here first.
	 */
	private static HashMap<String, IceRenderMaterialParameterDefinition>	parameterDefinitions	= new HashMap<String, IceRenderMaterialParameterDefinition>();
	/**
	 * Material groups keyed by id. Options can disable a group through "enableMaterialGroup" plus
	 * the group id.
	 */
	private static HashMap<String, IceRenderMaterialGroup>							renderMaterialGroups	= new HashMap<String, IceRenderMaterialGroup>();
	/**
	 * Set to true before the first attempt to read fx.dat, so the file is tried at most once even
	 * when it is missing or unreadable.
	 */
	private static boolean																						tryToLoadFxFinishesProperties	= false;
	/**
	 * Root of the fx.dat rule tree. The root has a null name, and its children are the first
	 * segment of each rule path.
	 */
	public static FxFinishRegistryEntry fxFinishPropertiesRegistry = new FxFinishRegistryEntry();

	/**
	 * Private, so the only way in is getOrCreateIceRenderClient.
	 */
	private IceRenderClient(ControlView3D cv3d, BranchGroup root) {
		this.cv3d = cv3d;
		this.root = root;
	}

	/**
	 * Returns the single client instance, creating it on first use.
	 * 
	 * @param cv3d
	 * @param root
	 * @return
	 */
	public static IceRenderClient getOrCreateIceRenderClient(ControlView3D cv3d,
	    BranchGroup root) {
		// Later calls return the first instance and ignore their arguments, so a new viewer or
		// root passed afterwards has no effect.
		if (instance == null) {
			instance = new IceRenderClient(cv3d, root);
		}
		return instance;
	}

	/**
	 * Initialize UI components
	 * 
	 * @param render3d
	 * @param progressBar
	 */
	public void initializeUIComponents(Render3D render3d, ICEProgressBar progressBar) {
		// render3d backs getMainFrame, updateMenuItems and rebuildPresetsList, so this must run
		// before those are called.
		this.render3d = render3d;
		this.progressBar = progressBar;
	}

	/**
	 * Checks against prototype key for special features
	 * 
	 * @return
	 */
	public boolean isPrototypeKey() {
		return IceBoxConfiguration.isPrototypeTester();
	}

	/**
	 * Checks against beta flag of "iceRenderDOF"
	 * 
	 * @return
	 */
	public boolean isBetaFlagEnabled() {
		boolean result = false;
		// The property must be exactly "true", and the test is case-sensitive: "TRUE" or "yes"
		// leaves the flag off.
		String beta = System.getProperty("iceRenderDOF");
		if (beta != null && beta.equals("true"))
			result = true;
		return result;
	}

	public String getIceRenderIconPath() {
		return Path.ICE_2D_ICONS + "ICErenderIcon16x16.png";
	}

	public String getIceRenderExePath() {
		return "libs\\dlls\\";
	}

	/**
	 * waits for 3d engine to render current frame
	 */
	public void waitUntilFrameFinished() {
		cv3d.waitUntilFrameFinished();
	}

	/**
	 * locks the 3d engine for writing
	 */
	public void lock3D() {
		// The write lock is static on ControlView3D, not tied to this viewer. Pair each call with
		// unlock3D.
		ControlView3D.getWriteLock();
	}

	/**
	 * unlocks the 3d engine for writing
	 */
	public void unlock3D() {
		ControlView3D.releaseWriteLock();
	}

	/**
	 * locks the solution for reading
	 */
	public void lockSolution() {
		// Takes the solution's read lock; every call needs a matching unlockSolution.
		cv3d.getSolution().getReadLock();
	}

	/**
	 * unlocks the solution for reading
	 */
	public void unlockSolution() {
		cv3d.getSolution().releaseReadLock();
	}

	public void endStatusDisplay() {
		// Closes the status window owned by RENDER_CAPTURE, the same owner that startProgress and
		// updateProgress use.
		IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.RENDER_CAPTURE);

	}

	/**
	 * Get UI Panel
	 */
	@Override
	public Component get3dComponent() {
		// Returns null when no viewer was supplied to the constructor.
		Component comp = null;
		if (this.cv3d != null) {
			comp = this.cv3d.get3dComponent();
		}
		return comp;
	}

	/**
	 * get camera orgin
	 */
	public void getCameraOrigin(float[] arr) {
		// arr must hold at least three floats; the first three receive x, y and z. getCameraTarget
		// and getCameraUpVector fill their arrays the same way.
		Point3f org = this.cv3d.getCameraPosition();
		arr[0] = org.x;
		arr[1] = org.y;
		arr[2] = org.z;
	}

	/**
	 * get camera target
	 */
	public void getCameraTarget(float[] arr) {
		Point3f tg = this.cv3d.getCameraTarget();
		arr[0] = tg.x;
		arr[1] = tg.y;
		arr[2] = tg.z;
	}

	/**
	 * get cam up vec
	 */
	public void getCameraUpVector(float[] arr) {
		Vector3f up = this.cv3d.getCameraOrientation();
		arr[0] = up.x;
		arr[1] = up.y;
		arr[2] = up.z;
	}

	/**
	 * get world up vector
	 */
	public void getWorldUp(float[] arr) {
		// up is y
		arr[0] = 0;
		// Fixed at (0, 1, 0) whatever the camera does.
		arr[1] = 1;
		arr[2] = 0;
	}

	/**
	 * get FOV
	 */
	public float getFieldOfView() {
		return ControlView3D.getFieldOfView();
	}

	/**
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	public float getFieldOfViewHorzAngle(int width, int height) {
		return ControlView3D.getFieldOfViewHorzAngle(width, height);
	}

	public int getBackgroundMappingType() {
		// Returns an ordinal of FinalRenderOptions.MapProjType, or -1 for a solid-colour
		// background or an unmatched mapping type. Hemispherical and spherical mappings both give
		// SPHERE, and window mapping gives SCREEN.
		int mapType = -1;
		if (BackgroundsDialog.BACKGROUND_PAINT_TYPE != BackgroundsDialog.BackgroundPaintType.SOLID_COLOR) {
			if (BackgroundsDialog.BACKGROUND_MAPPING_TYPE == BackgroundsDialog.BackgroundMappingType.HEMISPHERICAL) {
				mapType = FinalRenderOptions.MapProjType.SPHERE.ordinal();
			} else if (BackgroundsDialog.BACKGROUND_MAPPING_TYPE == BackgroundsDialog.BackgroundMappingType.SPHERICAL) {
				mapType = FinalRenderOptions.MapProjType.SPHERE.ordinal();
			} else if (BackgroundsDialog.BACKGROUND_MAPPING_TYPE == BackgroundsDialog.BackgroundMappingType.WINDOW) {
				mapType = FinalRenderOptions.MapProjType.SCREEN.ordinal();
			}
		}
		return mapType;
	}

	/**
	 * Gets the background image for IceRender. If there is a gradient or an
	 * image, it is written to a temp file.
	 */
	public String getBackgroundImage() {
		// The default is the user image path, and it is returned unchanged for solid colours or
		// when no background texture exists. For gradients and images the texture is reshaped,
		// flipped and written to disk.
		String backgroundImage = BackgroundsDialog.USER_IMAGE_FILE_STRING;
		Texture2D texture = ControlView3D.getTextureAccordingToBackgroundOptions();

		if ((BackgroundsDialog.BACKGROUND_PAINT_TYPE == BackgroundsDialog.BackgroundPaintType.GRADIENT || BackgroundsDialog.BACKGROUND_PAINT_TYPE == BackgroundsDialog.BackgroundPaintType.IMAGE)
		    && texture != null) {
			// The texture's first image is taken as a BufferedImage.
			BufferedImage image = texture.getImage0().getBufferedImage(true);
			String imageType = (BackgroundsDialog.BACKGROUND_PAINT_TYPE == BackgroundsDialog.BackgroundPaintType.GRADIENT ? "gradient" : "image");
			// Dealing with hemispherical mapping.
			if (BackgroundsDialog.BACKGROUND_MAPPING_TYPE == BackgroundsDialog.BackgroundMappingType.HEMISPHERICAL) {
				// Hemispherical mapping returns an image twice as tall, with the original in the
				// lower half; see dealWithHemisphereImage.
				image = dealWithHemisphereImage(image);
			}
			// Dealing with tiling of the window for background
			else if (BackgroundsDialog.BACKGROUND_MAPPING_TYPE == BackgroundsDialog.BackgroundMappingType.WINDOW) {
				image = dealWithTiledImage(image);
			}
			// writing image to disk
			try {
				// The image is copied and then flipped vertically before it is written.
				BufferedImage flippedImage = ImageUtilities.copy(image);
				ImageUtilities.flipVertical(flippedImage);
				// No TextureImage2D and no Texture are passed, so the writer uses flippedImage and
				// names the file after the prefix, giving for example "_background_gradient_.png".
				// Because the prefix is non-null, the file is rewritten on every call.
				backgroundImage = writeOutTextureForTransferLater(new TextureInfo(), FinalRenderTest.texturePath, null, true, null, false, flippedImage,
				    "_background_" + imageType + "_");
				// The writer returns only the file name, so the directory is put in front here.
				backgroundImage = FinalRenderTest.texturePath + backgroundImage;
			} catch (IOException e) {
				logger.error("Unable to write out background " + imageType + " texture.", e);
				// On a write failure the renderer gets null instead of a path.
				backgroundImage = null;
			}
		}

		return backgroundImage;
	}

	/**
	 * Tiles the image according to the background tile counts.
	 * 
	 * @param image
	 * @return
	 */
	private static BufferedImage dealWithTiledImage(BufferedImage image) {
		// Setting up the image that is to be rendered out to disk.
		BufferedImage tiledImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		// The output keeps the source size; the source is shrunk to one tile and drawn repeatedly
		// over it.
		Graphics2D g2d = (Graphics2D) tiledImage.getGraphics();

		// Tile counts are fractional. For a 1000 px width and HORZ_TILE 2.5, each tile is 400 px
		// wide.
		float imageTileWidth = image.getWidth() / BackgroundsDialog.HORZ_TILE;
		float imageTileHeight = image.getHeight() / BackgroundsDialog.VERT_TILE;

		// Rounding the size up keeps neighbouring tiles touching instead of leaving one-pixel
		// gaps.
		int tileWidth = (int) Math.ceil(imageTileWidth);
		int tileHeight = (int) Math.ceil(imageTileHeight);
		Image img = image.getScaledInstance(tileWidth, tileHeight, Image.SCALE_SMOOTH);

		int dx1;
		int dy1;
		int x1 = 0;
		int y1 = 0;

		float vertTileFraction = 0;
		float horzTileFraction = 0;

		int totalVertTiles = (int) BackgroundsDialog.VERT_TILE;
		int totalHorzTiles = (int) BackgroundsDialog.HORZ_TILE;

		// For a fractional count, half of the leftover tile is shown at each edge, so two extra
		// partial tiles are drawn. For 2.5 the fraction is 0.5 and four tiles are drawn along that
		// axis.
		if (totalVertTiles != BackgroundsDialog.VERT_TILE) {
			vertTileFraction = BackgroundsDialog.VERT_TILE - totalVertTiles;
			totalVertTiles += 2;
		}

		if (totalHorzTiles != BackgroundsDialog.HORZ_TILE) {
			horzTileFraction = BackgroundsDialog.HORZ_TILE - totalHorzTiles;
			totalHorzTiles += 2;
		}

		// With whole tile counts the tiles start at 0. Otherwise the first tile starts at a
		// negative offset, so only part of it shows.
		for (int iY = 0; iY < totalVertTiles; iY++) {
			if (iY == 0) {
				float yFraction = imageTileHeight * (vertTileFraction / 2.0f);
				if (yFraction != 0) {
					// Offset of the first row: yFraction minus one tile, rounded. In the
					// horizontal example, xFraction = 400 * 0.25 = 100 and x1 = (100 - 400 + 0.5)
					// truncated = -299, so tiles land at -299, 101, 501 and 901, and about 100 px
					// of partial tile shows at each side.
					y1 = (int) ((yFraction - tileHeight) + 0.5f);
					dy1 = y1;
				} else {
					y1 = 0;
					dy1 = 0;
				}
			} else {
				// Each later row starts whole tiles after the first row's start.
				dy1 = (int) (y1 + (iY * tileHeight) + 0.5f);
			}
			for (int iX = 0; iX < totalHorzTiles; iX++) {
				if (iX == 0) {
					float xFraction = imageTileWidth * (horzTileFraction / 2.0f);
					if (xFraction != 0) {
						x1 = (int) ((xFraction - tileWidth) + 0.5f);
						dx1 = x1;
					} else {
						x1 = 0;
						dx1 = 0;
					}
				} else {
					dx1 = (int) (x1 + (iX * tileWidth) + 0.5f);
				}
				// Each call scales the prepared tile image to exactly tileWidth by tileHeight.
				g2d.drawImage(img, dx1, dy1, tileWidth, tileHeight, null);
			}
		}

		return tiledImage;
	}

	private static BufferedImage dealWithHemisphereImage(BufferedImage image) {
		// Setting up the image that is to be rendered out to disk.
		BufferedImage hemisphericalImage = new BufferedImage(image.getWidth(), image.getHeight() * 2, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = (Graphics2D) hemisphericalImage.getGraphics();
		// The whole doubled canvas is first filled with the hemisphere colour; that colour remains
		// only in the upper half.
		g2d.setColor(Ice3d.ice3dClient.getBackgroundHemisphereColor());
		g2d.fillRect(0, 0, hemisphericalImage.getWidth(), hemisphericalImage.getHeight());
		// The source is drawn into the lower half, at y equal to its own height. A 512x256 source
		// gives a 512x512 image with the picture in rows 256 to 511.
		g2d.drawImage(image.getScaledInstance(image.getWidth(), image.getHeight(), Image.SCALE_SMOOTH), 0, image.getHeight(), image.getWidth(),
		    image.getHeight(), null);

		return hemisphericalImage;
	}

	/**
	 * Gets the background color for IceRender.
	 */
	public float[] getBackgroundColor() {
		// Defaults to white (1, 1, 1) when no solid colour is set. The colour is returned whatever
		// the paint type.
		float[] bgColor = new float[3];
		bgColor[0] = 1;
		bgColor[1] = 1;
		bgColor[2] = 1;

		Color3f color3f = BackgroundsDialog.SOLID_COLOR;

		// Getting color information from color3f object
		if (color3f != null) {
			bgColor[0] = color3f.x;
			bgColor[1] = color3f.y;
			bgColor[2] = color3f.z;
		}

		return bgColor;
	}

	public JFrame getMainFrame() {
		return this.render3d;
	}

	public int getObjectCount() {
		return total_count;
	}

	public int getLightCount() {
		return total_count_lights;
	}

	public float getSmoothAngle() {
		return 40.f;
	}

	/**
	 * 
	 * @param matrix
	 */
	public void getViewMatrixValues(float[] matrix) {
		// The view transform is inverted before it is copied out. The matrix array needs 16
		// floats, which Transform3D.get fills in row-major order.
		Transform3D x3dTransform = MathLibraryConversions.toJavaTransform3D(cv3d
		    .getView().getTransform());
		x3dTransform.invert();
		x3dTransform.get(matrix);
	}

	/**
	 * The object that will be "baked".
	 * 
	 * @param number
	 */
	public void setBakeObjectIndex(int number) {
		// Compared with cur_count in the traversal, so it indexes geometry shapes in traversal
		// order, not scene entities.
		IceRenderClient.bakeObject = number;
	}

	public void setFieldOfView(float fieldOfView) {
		cv3d.setFieldOfView(fieldOfView);
	}

	public void setFieldOfViewByHorzAngle(float fieldOfViewHorzAngle, int width,
	    int height) {
		cv3d.setFieldOfViewByHorzAngle(fieldOfViewHorzAngle, width, height);
	}

	public void startProgress(String s1, int number) {
		IceProgressManager.startProgressStatus(s1, number, IceProgressManager.ICEProgressStatusOwnerID.RENDER_CAPTURE);
	}

	/**
	 * Returns true if IceRender materials are enabled.
	 * 
	 * @return
	 */
	public static boolean areFxFinishesEnabled() {
		boolean enableMaterials = false;
		// True when the renderer is enabled and one of three holds: there is no render client yet,
		// there are no options yet, or the options set "materialsEnable". A missing key counts as
		// false, so with options present but no key the result is false.
		if (IceBoxConfiguration.isRendererEnabled() && (IceRender.iceRenderClient == null || IceRender.getOptionsToRenderWith() == null || IceRender.getOptionsToRenderWith().getBoolean("materialsEnable", false))) {
			enableMaterials = true;
		}
		return enableMaterials;
	}

	@Override
	public synchronized void traverseGeometry(FinalRenderTest test,
	    FinalRenderPipe pipe, int frameNumber, IceRenderTraverseGeometryMode mode,
	    float smoothAngle) {
		// A new callback is built for each call and always walks this instance's root.
		IceRenderTraversalCallback callback = new IceRenderTraversalCallback(test, pipe, frameNumber, mode, smoothAngle);
		traverseGeometryTop(callback, root);
	}

	/**
	 * 
	 * @param callback
	 * @param root
	 */
	public synchronized static void traverseGeometryTop(
	    SceneGraphTraversalCallback callback, GroupNode root) {

		// An invalid callback returns before any reset, so the counters keep their values from the
		// previous pass.
		if (!callback.isInitialStateValid()) {
			return;
		}

		// Per-pass state is cleared here. total_count and total_count_lights are cleared only in
		// their own count modes, so a later transfer pass can still use them for progress.
		textureModifiedCache = new HashMap<File, BufferedImage>();
		IceRenderClient.floor_index = -1;
		IceRenderClient.count_dup = 0;
		IceRenderClient.cur_count = 0;
		IceRenderClient.progress = 10;
		IceRenderClient.count_setupObject = 0;
		if (callback.isCountMode()) {
			IceRenderClient.total_count = 0;
		}
		if (callback.isCountLightsMode()) {
			IceRenderClient.total_count_lights = 0;
		}
		IceRenderClient.obj_i = 0;
		IceRenderClient.ao_count = 0;

		// Lights already emitted in an earlier pass must not block the same lights in this pass.
		IceRenderClient.lightList.clear();

		if (callback.isTransferSceneMode()) {
			callback.initializeTransfer();
		}

		// Auto lighting counts as one extra light, on top of those found in the scene.
		if (callback.isCountLightsMode()
		    && FinalRenderTest.frOptions.getBoolean("enableAutoLighting")) {
			IceRenderClient.total_count_lights++;
		}

		if (callback.isTransferSceneMode()) {
			logTransferProgress(callback, 0);
		}

		// The root is passed both as the fixed root and as the first node to visit.
		traverseGeometryCore(callback, root, root,
		    callback.getVNormalAngle());

		if (callback.isTransferSceneMode()) {
			logTransferProgress(callback, 100);
		}

		if (callback.isCountLightsMode()) {
			logger.info("counted lights in scene: " + IceRenderClient.total_count_lights);
		}
		if (callback.isCountMode()) {
			logger.info("counted objects in scene: " + IceRenderClient.total_count);
		}
		if (callback.isTransferSceneMode()) {
			logger.info("counted objects in scene during transfer to "
			    + callback.getTransferName() + ": cur_count = " + IceRenderClient.cur_count);
			logger.info("counted objects transferred to "
			    + callback.getTransferName()
			    + ": count_setupObject = " + IceRenderClient.count_setupObject);
		}

		// The transfer is closed only after the summary counts are logged.
		if (callback.isTransferSceneMode()) {
			callback.finishTransfer();
		}
	}

	/**
	 * Gets temporary texture path.
	 * 
	 * @return
	 */
	public static String getTempTexturePath() {
		return texturePath;
	}

	/**
	 * Automatically sets the texture path.
	 * 
	 */
	public static void autoSetTexturePath() {
		//use the system's temp directory
		String tempDirectory = null;
		try {
			// The temp directory comes from java.io.tmpdir. If reading it throws, the parent
			// folder of a newly created temp file is used instead.
			tempDirectory = System.getProperty("java.io.tmpdir");
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(IceRenderClient.java,367)[" + e.getClass() + "]: "
			    + e.getMessage());
			e.printStackTrace();
			try {
				File file = File.createTempFile("_ICE_tmp", "txt");
				if (file != null) {
					tempDirectory = file.getParent();
				}
			} catch (Exception e1) {
				System.out.println("Automatically Generated Exception Log(IceRenderClient.java,377)[" + e1.getClass()
				    + "]: " + e1.getMessage());
				e1.printStackTrace();
			}
		}

		if (tempDirectory != null) {
			// The folder name is appended directly, so with a tmpdir of "C:\Temp\" the path
			// becomes "C:\Temp\ICE_temp\".
			texturePath = tempDirectory + "ICE_temp\\";
		}

		// Empty the directory, or create it if missing
		File tempFolder = new File(texturePath);
		// Only the folder's direct children are deleted. File.delete does nothing to a non-empty
		// subfolder, so such subfolders remain.
		if (tempFolder.exists()) {
			String[] children = tempFolder.list();
			for (int i = 0; i < children.length; i++) {
				new File(tempFolder, children[i]).delete();
			}
		} else {
			// mkdir creates only the last level of the path.
			tempFolder.mkdir();
		}
	}

	/**
	 * @param verts
	 * @param uvs
	 * @param indices
	 * @param vertsPerFace
	 * @return
	 */
	private static Result removeCollapsedFaces(float[] verts, float[] uvs,
	    int[] indices, int vertsPerFace) {
		// The result starts as the input arrays, so when verts is null or no face collapses the
		// caller gets its own arrays back unchanged.
		Result result = new Result();
		result.verts = verts;
		result.uvs = uvs;
		result.indices = indices;

		if (verts != null) {

			// Faces are stored one after another: vertsPerFace vertices of three floats each, with
			// UVs at two floats per vertex. With vertsPerFace 3, 18 floats are two faces.
			int numFaces = verts.length / 3 / vertsPerFace;
			boolean[] keep = new boolean[numFaces];

			int numFacesKept = 0;

			// looking for collapsed faces...
			for (int i = 0; i < numFaces; i++) {
				int index1 = i * vertsPerFace + 0;
				int index2 = i * vertsPerFace + 1;
				int index3 = i * vertsPerFace + 2;
				int index4 = i * vertsPerFace + 3;

				int vals1 = index1 * 3;
				int vals2 = index2 * 3;
				int vals3 = index3 * 3;
				int vals4 = index4 * 3;

				boolean collapsed = false;

				// A face collapses when any two of its corners agree within 0.001 on all three
				// axes. Triangles test three pairs; quads test all six. index4 is computed for
				// triangles but not read.
				if (vertsPerFace == 3) {
					if ((Math.abs(verts[vals1] - verts[vals2]) < 0.001)
					    && (Math.abs(verts[vals1 + 1] - verts[vals2 + 1]) < 0.001)
					    && (Math.abs(verts[vals1 + 2] - verts[vals2 + 2]) < 0.001)) {
						collapsed = true;
					} else if ((Math.abs(verts[vals1] - verts[vals3]) < 0.001)
					    && (Math.abs(verts[vals1 + 1] - verts[vals3 + 1]) < 0.001)
					    && (Math.abs(verts[vals1 + 2] - verts[vals3 + 2]) < 0.001)) {
						collapsed = true;
					} else if ((Math.abs(verts[vals3] - verts[vals2]) < 0.001)
					    && (Math.abs(verts[vals3 + 1] - verts[vals2 + 1]) < 0.001)
					    && (Math.abs(verts[vals3 + 2] - verts[vals2 + 2]) < 0.001)) {
						collapsed = true;
					}

					if (collapsed) {
						keep[i] = false;
					} else {
						keep[i] = true;
						numFacesKept++;
					}
				} else {
					if ((Math.abs(verts[vals1] - verts[vals2]) < 0.001)
					    && (Math.abs(verts[vals1 + 1] - verts[vals2 + 1]) < 0.001)
					    && (Math.abs(verts[vals1 + 2] - verts[vals2 + 2]) < 0.001)) {
						collapsed = true;
					} else if ((Math.abs(verts[vals1] - verts[vals3]) < 0.001)
					    && (Math.abs(verts[vals1 + 1] - verts[vals3 + 1]) < 0.001)
					    && (Math.abs(verts[vals1 + 2] - verts[vals3 + 2]) < 0.001)) {
						collapsed = true;
					} else if ((Math.abs(verts[vals1] - verts[vals4]) < 0.001)
					    && (Math.abs(verts[vals1 + 1] - verts[vals4 + 1]) < 0.001)
					    && (Math.abs(verts[vals1 + 2] - verts[vals4 + 2]) < 0.001)) {
						collapsed = true;
					} else if ((Math.abs(verts[vals2] - verts[vals3]) < 0.001)
					    && (Math.abs(verts[vals2 + 1] - verts[vals3 + 1]) < 0.001)
					    && (Math.abs(verts[vals2 + 2] - verts[vals3 + 2]) < 0.001)) {
						collapsed = true;
					} else if ((Math.abs(verts[vals2] - verts[vals4]) < 0.001)
					    && (Math.abs(verts[vals2 + 1] - verts[vals4 + 1]) < 0.001)
					    && (Math.abs(verts[vals2 + 2] - verts[vals4 + 2]) < 0.001)) {
						collapsed = true;
					} else if ((Math.abs(verts[vals3] - verts[vals4]) < 0.001)
					    && (Math.abs(verts[vals3 + 1] - verts[vals4 + 1]) < 0.001)
					    && (Math.abs(verts[vals3 + 2] - verts[vals4 + 2]) < 0.001)) {
						collapsed = true;
					}

					if (collapsed) {
						keep[i] = false;
					} else {
						keep[i] = true;
						numFacesKept++;
					}
				}
			}

			// now remove collapsed faces
			if (numFacesKept != numFaces) {
				// Once a face is dropped, new arrays sized for the kept faces are built. In the
				// example, if face 0 has corners 0 and 1 both at the origin, one face is kept: 9
				// vertex floats, 6 UV floats and 3 indices.
				float[] vvout = new float[numFacesKept * vertsPerFace * 3];
				float[] cvout = new float[numFacesKept * vertsPerFace * 2];
				int[] index = new int[numFacesKept * vertsPerFace];

				int v = 0;
				int c = 0;

				// Kept faces are copied in their original order. The new index array stays
				// zero-filled; the caller then either sets it to 0..n-1 or hands it to
				// createVertexNormals.
				for (int i = 0; i < numFaces; i++) {
					if (keep[i]) {
						int index1 = i * vertsPerFace + 0;
						int index2 = i * vertsPerFace + 1;
						int index3 = i * vertsPerFace + 2;
						int index4 = i * vertsPerFace + 3;

						int vals1 = index1 * 3;
						int vals2 = index2 * 3;
						int vals3 = index3 * 3;
						int vals4 = index4 * 3;

						int cvals1 = index1 * 2;
						int cvals2 = index2 * 2;
						int cvals3 = index3 * 2;
						int cvals4 = index4 * 2;

						vvout[v + 0] = verts[vals1];
						vvout[v + 1] = verts[vals1 + 1];
						vvout[v + 2] = verts[vals1 + 2];
						vvout[v + 3] = verts[vals2];
						vvout[v + 4] = verts[vals2 + 1];
						vvout[v + 5] = verts[vals2 + 2];
						vvout[v + 6] = verts[vals3];
						vvout[v + 7] = verts[vals3 + 1];
						vvout[v + 8] = verts[vals3 + 2];

						// When uvs is null the UV slots stay zero, so the result carries a
						// zero-filled UV array rather than null.
						if (uvs != null) {
							cvout[c + 0] = uvs[cvals1];
							cvout[c + 1] = uvs[cvals1 + 1];
							cvout[c + 2] = uvs[cvals2];
							cvout[c + 3] = uvs[cvals2 + 1];
							cvout[c + 4] = uvs[cvals3];
							cvout[c + 5] = uvs[cvals3 + 1];
						}

						if (vertsPerFace == 3) {
							v += 9;
							c += 6;
						} else {
							vvout[v + 9] = verts[vals4];
							vvout[v + 10] = verts[vals4 + 1];
							vvout[v + 11] = verts[vals4 + 2];
							if (uvs != null) {
								cvout[c + 6] = uvs[cvals4];
								cvout[c + 7] = uvs[cvals4 + 1];
							}
							v += 12;
							c += 8;
						}
					}
				}

				// The caller must use these arrays, not the ones it passed in, since the lengths
				// now differ.
				result.verts = vvout;
				result.uvs = cvout;
				result.indices = index;
			}

		}
		return result;
	}

	/**
	 * Returns the name associated with the UV3 if one exists.
	 * 
	 * @param shapeName
	 * @return
	 */
	private static String getUV3Name(String shapeName) {
		// Looking for UV3 in shape.
		String uv3Name = null;
		// Returns the text after the first "_UV3_", so "Top_UV3_Maple" gives "Maple". A name
		// without that marker gives null.
		int uv3Index = shapeName.indexOf("_UV3_");
		if (uv3Index != -1) {
			uv3Name = shapeName.substring(uv3Index + 5, shapeName.length());
		}
		return uv3Name;
	}

	/**
	 * 
	 * @param appearance
	 * @param toExport
	 * @return
	 */
	private static Texture2D getTransferrableTexture(Appearance appearance,
	    TransferrableTexture toExport) {
		// Units are scanned in order, and the scan stops at the first texture that is not a
		// Texture2D; empty units are skipped. LIGHTMAP takes the first 2D texture and COLOR the
		// last one before the stop. With units [A, B] both 2D, LIGHTMAP gives A and COLOR gives B.
		Texture2D result = null;
		Texture texture;
		int count = appearance.getTextureUnitsCount();
		for (int i = 0; i < count; i++) {
			texture = appearance.getTextureUnit(i).getTexture();
			if (texture != null && texture instanceof Texture2D) {
				result = (Texture2D) texture;
				if (toExport == TransferrableTexture.LIGHTMAP) {
					break;
				}
			} else if (texture != null && !(texture instanceof Texture2D)) {
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the number of textures that can be transferred.
	 * 
	 * @param appearance
	 * @return
	 */
	private static int countTransferrableTextures(Appearance appearance) {
		// Counts 2D textures until the first texture of another kind; empty units are skipped.
		// This matches the range that getTransferrableTexture searches.
		int transferrableTextureCount = 0;
		int count = appearance.getTextureUnitsCount();
		Texture texture;
		for (int i = 0; i < count; i++) {
			texture = appearance.getTextureUnit(i).getTexture();
			if (texture != null && texture instanceof Texture2D) {
				transferrableTextureCount++;
			} else if (texture != null) {
				break;
			}
		}
		return transferrableTextureCount;
	}

	/**
	 * @param ice_item
	 * @param shape
	 * @param lanmerexMaterialInfo
	 * @return
	 */
	public static String getLanmerexPresetMaterialIDFromFinishFamily(
	    TypeableEntity ice_item, Shape3D shape, LanmerexMaterialInfo lanmerexMaterialInfo) {
		// Maps the finish family of the shape's entity to a preset id. It may adjust
		// lanmerexMaterialInfo: transparency, colour (only when color is non-null, with did_color
		// set), texture use and castsShadows. Returns null when the family is empty or no rule
		// matches.
		String presetID = null;

		// The entity's own finish family is used first. The render finish family for the shape's
		// UV3 name is used only when the entity's family is null or empty.
		lanmerexMaterialInfo.type = null;

		String uv3Name = getUV3Name(shape.getName());

		lanmerexMaterialInfo.ff = ice_item.getFinishFamily();
		if (lanmerexMaterialInfo.ff == null || lanmerexMaterialInfo.ff.length() == 0) {
			lanmerexMaterialInfo.ff = ice_item.getRenderFinishFamily(uv3Name);
		}

		// Rules are tried in order and the first match wins. For example, family "gls" (the match
		// ignores case), transparency 0.5 and description "X_Mist" skips the "_TCG" rule and
		// yields "frosted glass mist", with transparency set to 0.15.
		if (lanmerexMaterialInfo.ff.length() > 0) {
			String finishDescription = ice_item.getRenderFinishDescription(uv3Name);

			if (lanmerexMaterialInfo.ff.equalsIgnoreCase("ANO")) {
				presetID = "anodized";
				// VENEER
			} else if (lanmerexMaterialInfo.ff.equalsIgnoreCase("VEN")
			    || lanmerexMaterialInfo.ff.equalsIgnoreCase("MEL")) {
				presetID = "veneer";
				// WHITEBOARD
			} else if (lanmerexMaterialInfo.ff.equalsIgnoreCase("WT")
			    || finishDescription.equalsIgnoreCase("WH90-P1625")) {
				presetID = "whiteboard";
				// PAINTED
			} else if (lanmerexMaterialInfo.ff.equalsIgnoreCase("PNT")
			    || lanmerexMaterialInfo.ff.equalsIgnoreCase("VNL")
			    || lanmerexMaterialInfo.ff.equalsIgnoreCase("PWD")) {
				presetID = "painted";
			} else if (lanmerexMaterialInfo.transparency > 0
			    && lanmerexMaterialInfo.ff.equalsIgnoreCase("GLS")
			    && finishDescription.endsWith("_TCG")) {
				// This glass case needs both transparency > 0 and a description ending in "_TCG".
				// It turns the texture off, makes the colour white when a colour array is present,
				// and stops the shape from casting shadows.
				lanmerexMaterialInfo.transparency = 0.92f;
				if (lanmerexMaterialInfo.textureInfo != null) {
					lanmerexMaterialInfo.textureInfo.setUseTexture(false);
				}
				if (lanmerexMaterialInfo.color != null) {
					lanmerexMaterialInfo.color[0] = 1.0f;
					lanmerexMaterialInfo.color[1] = 1.0f;
					lanmerexMaterialInfo.color[2] = 1.0f;
					lanmerexMaterialInfo.did_color = true;
				}
				lanmerexMaterialInfo.castsShadows = false;
				presetID = "clear glass";
			} else if (lanmerexMaterialInfo.ff.equalsIgnoreCase("GLS")
			    && finishDescription.endsWith("_Mist")) {
				lanmerexMaterialInfo.transparency = 0.15f;
				presetID = "frosted glass mist";
			} else if (lanmerexMaterialInfo.ff.equalsIgnoreCase("GLS")
			    && finishDescription.endsWith("_Cloud")) {
				lanmerexMaterialInfo.transparency = 0.15f;
				presetID = "frosted glass cloud";
			} else if (lanmerexMaterialInfo.ff.equalsIgnoreCase("GLS")
			    && finishDescription.endsWith("_Dew")) {
				lanmerexMaterialInfo.transparency = 0.92f;
				presetID = "frosted glass dew";
			} else if (lanmerexMaterialInfo.ff.equalsIgnoreCase("GLS")
			    && finishDescription.endsWith("_Haze")) {
				lanmerexMaterialInfo.transparency = 0.92f;
				presetID = "frosted glass haze";
			} else if (lanmerexMaterialInfo.ff.equalsIgnoreCase("GLS")
			    && finishDescription.startsWith("BGE")) {
				lanmerexMaterialInfo.transparency = 0.35f;
				presetID = "berman glass";
			} else if (lanmerexMaterialInfo.ff.equalsIgnoreCase("GLS")
			    && (finishDescription.endsWith("_Spurt")
			        || finishDescription.endsWith("_Criss")
			        || finishDescription.endsWith("_Cane") || finishDescription.endsWith("_Bloop"))) {
				lanmerexMaterialInfo.transparency = 0.92f;
				presetID = "etched glass";
			} else if (lanmerexMaterialInfo.ff.equalsIgnoreCase("GLS")
			    && finishDescription.startsWith("SKY")) {
				if (finishDescription.endsWith("A")) {
					presetID = "skyline glass a";
				} else {
					presetID = "skyline glass se";
				}
				lanmerexMaterialInfo.transparency = 0.92f;
			} else if (finishDescription.equalsIgnoreCase("NTO")) {
				// This rule tests only the description, so it applies to any family that reached
				// this point, not only "GLS".
				lanmerexMaterialInfo.transparency = 0.92f;
				lanmerexMaterialInfo.castsShadows = false;
				presetID = "glass";
			} else if (lanmerexMaterialInfo.ff.equalsIgnoreCase("GLS")
			    && finishDescription.endsWith("_Snow")) {
				if (lanmerexMaterialInfo.textureInfo != null) {
					lanmerexMaterialInfo.textureInfo.setUseTexture(false);
				}
				if (lanmerexMaterialInfo.color != null) {
					lanmerexMaterialInfo.color[0] = 0.95f;
					lanmerexMaterialInfo.color[1] = 0.95f;
					lanmerexMaterialInfo.color[2] = 0.95f;
					lanmerexMaterialInfo.did_color = true;
				}
				lanmerexMaterialInfo.transparency = 0.4f;
				presetID = "frosted glass snow";
			} else if (lanmerexMaterialInfo.ff.equalsIgnoreCase("GLS")
			    && (finishDescription.startsWith("BCF")
			        || finishDescription.startsWith("BS_")
			        || finishDescription.startsWith("BPS")
			        || finishDescription.startsWith("BSF")
			        || finishDescription.startsWith("BSRPH")
			        || finishDescription.startsWith("BSt")
			        || finishDescription.startsWith("CPCL") || lanmerexMaterialInfo.transparency == 0)) {
				// Any remaining "GLS" finish with transparency 0 ends here whatever its
				// description. The last rule is therefore reached only by transparent "GLS"
				// finishes that no description rule matched.
				presetID = "back-painted glass";
			} else if (lanmerexMaterialInfo.transparency > 0
			    && lanmerexMaterialInfo.ff.equalsIgnoreCase("GLS")) {
				// Fallback for transparent glass: transparency 0.92, no texture, white colour, no
				// shadows. With no match at all, presetID stays null.
				lanmerexMaterialInfo.transparency = 0.92f;
				if (lanmerexMaterialInfo.textureInfo != null) {
					lanmerexMaterialInfo.textureInfo.setUseTexture(false);
				}
				if (lanmerexMaterialInfo.color != null) {
					lanmerexMaterialInfo.color[0] = 1.0f;
					lanmerexMaterialInfo.color[1] = 1.0f;
					lanmerexMaterialInfo.color[2] = 1.0f;
					lanmerexMaterialInfo.did_color = true;
				}
				lanmerexMaterialInfo.castsShadows = false;
				presetID = "clear glass";
			}
		}

		return presetID;
	}

	/**
	 * Walks the scene graph below the given node and handles lights and shapes
	 * according to the callback's current mode.
	 * 
	 * @param callback
	 * @param rootNode
	 * @param parentNode
	 * @param vNormalsAngle
	 */
	private static void traverseGeometryCore(SceneGraphTraversalCallback callback, Node rootNode,
	    Node parentNode, float vNormalsAngle) {
		// These are fresh locals in every recursive call, so a lamp classification applies only to
		// the one shape being handled.
		AccessoryEntity deskLamp = null;
		AccessoryEntity floorLamp = null;
		AccessoryEntity ceilingLight1 = null;
		AccessoryEntity ceilingLight2 = null;
		AccessoryEntity ceilingPotLight = null;
		AccessoryEntity ceilingRectLight = null;
		AccessoryEntity recessedFluorescent = null;
		AccessoryEntity wallSconce = null;
		AccessoryEntity flatscreen_arm = null;
		AccessoryEntity flatscreen_laptop = null;
		ArrayList<String> flatscreen_shapeNames = null;
		CustomItem customItem = null;
		CustomizableEntity customizableEntity = null;
		boolean customLightShiningOn = false;
		IceRenderInteriorSkyLightInterface skyLight = null;

		// rootNode is passed down unchanged; each call looks only at parentNode.
		Node node = parentNode;

		if (node instanceof Leaf) {
			if (node instanceof Shape3D) {
				// A callback can refuse shapes outright; nothing is counted for them and cur_count
				// does not move.
				if (!callback.allowHandleShape()) {
					return;
				}

				Shape3D shape = (Shape3D) node;

				Leaf leaf = (Leaf) node;
				IceRenderLightOrigin lightOrigin = null;
				IceRenderLightTarget lightTarget = null;
				EntityObject lightEntity = null;
				EntityObject objEntity = null;
				Paintable paintable = null;

				shape.getTransformGroup();

				int index = 0;
				int bounds = 0;

				// The entity is looked up only when the shape sits under an IceBranchGroup;
				// otherwise paintable stays null and no light or entity rule applies.
				IceBranchGroup group = Utility3D.getIceBranchGroupFromNode(shape);

				if (group != null) {
					paintable = Utility3D.getEntityFromNode(shape);
					if (paintable instanceof EntityObject) {
						objEntity = (EntityObject) paintable;
					}
				}

				/*
				 * Handle lights first.
				 */
				if (paintable != null) {
					// Light origin and target markers are tested first. Next come accessory
					// options, custom items, customizable entities, sky lights and entities with
					// the shining-on attribute. Only the first branch that matches applies.
					if (paintable instanceof IceRenderLightOrigin) {
						lightOrigin = (IceRenderLightOrigin) paintable;
						index = 1;
					} else if (paintable instanceof IceRenderLightTarget) {
						lightTarget = (IceRenderLightTarget) paintable;
						index = 1;
					} else if (paintable instanceof AccessoryEntity) {
						// Accessory options are compared by exact id, and the first match sets the
						// lamp kind. The flatscreen-on-arm test reads the current type instead of
						// the option.
						if (((AccessoryEntity) paintable).getCurrentOption().getId()
						    .equals("LightDeskLampOption")) {
							deskLamp = (AccessoryEntity) paintable;
							lightEntity = (AccessoryEntity) paintable;
						} else if (((AccessoryEntity) paintable).getCurrentOption().getId()
						    .equals("LightFloorLampOption")) {
							floorLamp = (AccessoryEntity) paintable;
							lightEntity = (AccessoryEntity) paintable;
						} else if (((AccessoryEntity) paintable).getCurrentOption().getId()
						    .equals("LightCeilingLightOption01")) {
							ceilingLight1 = (AccessoryEntity) paintable;
							lightEntity = (AccessoryEntity) paintable;
						} else if (((AccessoryEntity) paintable).getCurrentOption().getId()
						    .equals("LightCeilingLightOption02")) {
							ceilingLight2 = (AccessoryEntity) paintable;
							lightEntity = (AccessoryEntity) paintable;
						} else if (((AccessoryEntity) paintable).getCurrentOption().getId()
						    .equals("LightCeilingPotLightOption01")) {
							ceilingPotLight = (AccessoryEntity) paintable;
							lightEntity = (AccessoryEntity) paintable;
						} else if (((AccessoryEntity) paintable).getCurrentOption().getId()
						    .equals("LightCeilingRectOption01")) {
							ceilingRectLight = (AccessoryEntity) paintable;
							lightEntity = (AccessoryEntity) paintable;
						} else if (((AccessoryEntity) paintable).getCurrentOption().getId()
						    .equals("Recessed_Fluorescent")) {
							recessedFluorescent = (AccessoryEntity) paintable;
							lightEntity = (AccessoryEntity) paintable;
						} else if (((AccessoryEntity) paintable).getCurrentOption().getId()
						    .equals("LightWallSconceOption01")) {
							wallSconce = (AccessoryEntity) paintable;
							lightEntity = (AccessoryEntity) paintable;
						} else if (((AccessoryEntity) paintable).getCurrentType().getId()
						    .equals("FlatscreenOnArmType")) {
							// Flatscreens and laptops get a lightEntity but no light of their own;
							// they only change the material choice further down.
							flatscreen_arm = (AccessoryEntity) paintable;
							lightEntity = (AccessoryEntity) paintable;
						} else if (((AccessoryEntity) paintable).getCurrentOption().getId()
						    .equals("Laptop")) {
							flatscreen_laptop = (AccessoryEntity) paintable;
							lightEntity = (AccessoryEntity) paintable;
						} else {
							// Other accessories may list screen shape names in
							// "IceRenderScreenShapes", separated by commas. " ScreenA, ,ScreenB"
							// gives ["ScreenA", "ScreenB"], and lightEntity is set only when at
							// least one non-empty name is found.
							String shapeNamesStr = ((AccessoryEntity) paintable).getAttributeValueAsString(
							    "IceRenderScreenShapes", null);
							if (shapeNamesStr != null && shapeNamesStr.length() > 0) {
								String[] parts = shapeNamesStr.split(",");
								for (int i = 0; i < parts.length; i++) {
									if (parts[i] != null) {
										parts[i] = parts[i].trim();
										if (parts[i].length() > 0) {
											if (flatscreen_shapeNames == null) {
												flatscreen_shapeNames = new ArrayList<String>(1);
											}
											flatscreen_shapeNames.add(parts[i]);
											lightEntity = (AccessoryEntity) paintable;
										}
									}
								}
							}
						}
					} else if (paintable instanceof CustomItem) {
						customItem = (CustomItem) paintable;
						lightEntity = (CustomItem) paintable;
					} else if (paintable instanceof CustomizableEntity) {
						customizableEntity = (CustomizableEntity) paintable;
						lightEntity = (TransformableEntity) paintable;
					} else if (paintable instanceof IceRenderInteriorSkyLightInterface) {
						// A sky light's lightEntity is the entity the sky light reports, not the
						// paintable itself.
						skyLight = (IceRenderInteriorSkyLightInterface) paintable;
						lightEntity = skyLight.getEntityOfSkyLight();
					} else if (paintable instanceof IceEntity) {
						// A plain entity counts as a custom light only when its attribute aspect
						// sets "IceRenderLightShiningOn" to true.
						IceAttributesProvisoryAspect aspect = ((IceEntity) paintable).findAspect(IceAttributesProvisoryAspect.class);
						if (aspect != null) {
							customLightShiningOn = aspect.booleanValue("IceRenderLightShiningOn");
							if (customLightShiningOn) {
								lightEntity = (EntityObject) paintable;
							}
						}
					}
				}
				// A light origin marker is handled even when hidden; every shape must still be
				// renderable.
				if ((shape.isVisible() || lightOrigin != null) && shape.isRenderable()) {
					// LIGHTS
					if ((callback.isTransferLightsMode() || callback.isCountLightsMode())
					    && (lightOrigin != null || lightTarget != null || deskLamp != null
					        || floorLamp != null || ceilingLight1 != null || ceilingLight2 != null
					        || ceilingPotLight != null || ceilingRectLight != null || recessedFluorescent != null 
					        || wallSconce != null || skyLight != null)) {
						// These defaults are what the origin/target branch uses: a point light
						// with an area of type 1, 120 by 120. The lamp branches override them.
						FinalRenderOptions.LightType lightType = FinalRenderOptions.LightType.POINT;

						float[] v2 = new float[3];
						float[] v1 = new float[3];
						boolean want_v1 = false;
						int areaType = 1;
						float areaXDim = 120;
						float areaYDim = 120;
						boolean doLight = false;

						// If we have a light, get the light and transform it
						// to world coordinates.
						if (lightOrigin == null && lightTarget == null) {
							// lightList stops a lamp with many shapes from producing more than one
							// light; whichever of its shapes comes first does the work.
							if (deskLamp != null) {
								lightEntity = deskLamp;
								if (!IceRenderClient.lightList.contains(lightEntity)) {
									IceRenderClient.lightList.add(lightEntity);
									lightType = FinalRenderOptions.LightType.SPOT;
									// Desk lamp: a (0, -10, 0) offset is turned by the lamp's
									// world Z rotation, and the point is raised by 8. With
									// rotation 0 the origin is base + (0, -10, 8) and the target
									// is base + (0, -10, 0). Both points go through the matrix
									// from Xith3DViewTransform.getViewMatrix().
									float rotationZ = deskLamp.getRotationWorldSpace();
									Vector3f lightAttachedVector = new Vector3f(0, -10, 0);
									Matrix4f rotMat = new Matrix4f();
									rotMat.rotZ(rotationZ);
									rotMat.transform(lightAttachedVector);
									
									javax.vecmath.Point3f basePoint = new javax.vecmath.Point3f(
									    deskLamp.getBasePointWorldSpace());
									basePoint.x = basePoint.x + lightAttachedVector.x;
									basePoint.y = basePoint.y + lightAttachedVector.y;
									basePoint.z = basePoint.z + 8;

									Point3f o1 = new Point3f(basePoint);
									o1.z = o1.z - 8;
									Matrix4f javaViewTransform = Xith3DViewTransform.getViewMatrix();
									Transform3D xformBasePoints = new Transform3D(javaViewTransform);
									xformBasePoints.transform(basePoint);
									xformBasePoints.transform(o1);
									v1[0] = basePoint.x;
									v1[1] = basePoint.y;
									v1[2] = basePoint.z;
									v2[0] = o1.x;
									v2[1] = o1.y;
									v2[2] = o1.z;
									want_v1 = true;
									areaType = 0;
									areaXDim = 3.0f;
									doLight = true;
								}
							} else if (floorLamp != null) {
								lightEntity = floorLamp;
								if (!IceRenderClient.lightList.contains(lightEntity)) {
									IceRenderClient.lightList.add(lightEntity);
									lightType = FinalRenderOptions.LightType.POINT;
									javax.vecmath.Point3f basePoint = new javax.vecmath.Point3f(
									    floorLamp.getBasePointWorldSpace());
									// Floor lamp: origin at base + (-3, 0, 60), o1 at base + (-3,
									// 0, 0). want_v1 stays false, so the target written later is
									// (origin x, 0, origin z).
									basePoint.x = basePoint.x - 3;
									basePoint.z = basePoint.z + 60;

									Point3f o1 = new Point3f(basePoint);
									o1.z = o1.z - 60;
									Matrix4f javaViewTransform = Xith3DViewTransform.getViewMatrix();
									Transform3D xformBasePoints = new Transform3D(javaViewTransform);
									xformBasePoints.transform(basePoint);
									xformBasePoints.transform(o1);
									v1[0] = basePoint.x;
									v1[1] = basePoint.y;
									v1[2] = basePoint.z;
									v2[0] = o1.x;
									v2[1] = o1.y;
									v2[2] = o1.z;
									areaType = 2;
									areaXDim = 1.25f;
									doLight = true;
								}
							} else if (ceilingLight1 != null) {
								lightEntity = ceilingLight1;
								if (!IceRenderClient.lightList.contains(lightEntity)) {
									IceRenderClient.lightList.add(lightEntity);
									lightType = FinalRenderOptions.LightType.POINT;
									javax.vecmath.Point3f basePoint = new javax.vecmath.Point3f(
									    ceilingLight1.getBasePointWorldSpace());
									// The origin sits 16.25 below the base, plus the entity's
									// "IceRenderLightBulbOffset". want_v1 stays false here, so the
									// o1 point 30 further down is not written as the target.
									basePoint.z = basePoint.z - 16.25f;
									float bulbOffset = lightEntity.getAttributeValueAsFloat("IceRenderLightBulbOffset");
									basePoint.z += bulbOffset;

									Point3f o1 = new Point3f(basePoint);
									o1.z = o1.z - 30;
									Matrix4f javaViewTransform = Xith3DViewTransform.getViewMatrix();
									Transform3D xformBasePoints = new Transform3D(javaViewTransform);
									xformBasePoints.transform(basePoint);
									xformBasePoints.transform(o1);
									v1[0] = basePoint.x;
									v1[1] = basePoint.y;
									v1[2] = basePoint.z;
									v2[0] = o1.x;
									v2[1] = o1.y;
									v2[2] = o1.z;
									areaType = 0;
									areaXDim = 2.0f;
									doLight = true;
								}
							}
							else if(skyLight != null) {
								// The sky light sits at the entity's world centre, raised by the
								// sky light's vertical offset, with o1 50 below.
								lightEntity = skyLight.getEntityOfSkyLight();
								if (!IceRenderClient.lightList.contains(lightEntity)) {
									IceRenderClient.lightList.add(lightEntity);
									lightType = FinalRenderOptions.LightType.POINT;
									javax.vecmath.Point3f basePoint = new javax.vecmath.Point3f(
									    skyLight.getEntityOfSkyLight().getGeometricCenterPointWorld());
									basePoint.z += skyLight.getLightVerticalOffset();

									Point3f o1 = new Point3f(basePoint);
									o1.z = o1.z - 50;
									Matrix4f javaViewTransform = Xith3DViewTransform.getViewMatrix();
									Transform3D xformBasePoints = new Transform3D(javaViewTransform);
									xformBasePoints.transform(basePoint);
									xformBasePoints.transform(o1);
									v1[0] = basePoint.x;
									v1[1] = basePoint.y;
									v1[2] = basePoint.z;
									v2[0] = o1.x;
									v2[1] = o1.y;
									v2[2] = o1.z;
									areaType = 1;
									areaXDim = 120.0f;
									areaYDim = 120.0f;
									doLight = true;
								}
							} else if (ceilingLight2 != null) {
								lightEntity = ceilingLight2;
								if (!IceRenderClient.lightList.contains(lightEntity)) {
									IceRenderClient.lightList.add(lightEntity);
									lightType = FinalRenderOptions.LightType.POINT;
									javax.vecmath.Point3f basePoint = new javax.vecmath.Point3f(
									    ceilingLight2.getBasePointWorldSpace());
									basePoint.z = basePoint.z - 15.75f;

									Point3f o1 = new Point3f(basePoint);
									o1.z = o1.z - 30;
									Matrix4f javaViewTransform = Xith3DViewTransform.getViewMatrix();
									Transform3D xformBasePoints = new Transform3D(javaViewTransform);
									xformBasePoints.transform(basePoint);
									xformBasePoints.transform(o1);
									v1[0] = basePoint.x;
									v1[1] = basePoint.y;
									v1[2] = basePoint.z;
									v2[0] = o1.x;
									v2[1] = o1.y;
									v2[2] = o1.z;
									want_v1 = true;
									areaType = 0;
									areaXDim = 2.0f;
								}
							} else if (ceilingPotLight != null) {
								lightEntity = ceilingPotLight;
								if (!IceRenderClient.lightList.contains(lightEntity)) {
									IceRenderClient.lightList.add(lightEntity);
									lightType = FinalRenderOptions.LightType.POINT;
									javax.vecmath.Point3f basePoint = new javax.vecmath.Point3f(
									    ceilingPotLight.getBasePointWorldSpace());
									basePoint.z = basePoint.z - 1.0f;

									Point3f o1 = new Point3f(basePoint);
									o1.z = o1.z - 30;
									Matrix4f javaViewTransform = Xith3DViewTransform.getViewMatrix();
									Transform3D xformBasePoints = new Transform3D(javaViewTransform);
									xformBasePoints.transform(basePoint);
									xformBasePoints.transform(o1);
									v1[0] = basePoint.x;
									v1[1] = basePoint.y;
									v1[2] = basePoint.z;
									v2[0] = o1.x;
									v2[1] = o1.y;
									v2[2] = o1.z;
									want_v1 = true;
									areaType = 0;
									areaXDim = 2.0f;
								}
							} else if (ceilingRectLight != null || recessedFluorescent != null) {
								lightEntity = ceilingRectLight != null ? ceilingRectLight : recessedFluorescent;
								if (!IceRenderClient.lightList.contains(lightEntity)) {
									IceRenderClient.lightList.add(lightEntity);
									lightType = FinalRenderOptions.LightType.POINT;
									javax.vecmath.Point3f basePoint = new javax.vecmath.Point3f(
									    lightEntity.getBasePointWorldSpace());
									basePoint.z = basePoint.z - 0.1f;

									Point3f o1 = new Point3f(basePoint);
									o1.z = o1.z - 30;
									Matrix4f javaViewTransform = Xith3DViewTransform.getViewMatrix();
									Transform3D xformBasePoints = new Transform3D(javaViewTransform);
									xformBasePoints.transform(basePoint);
									xformBasePoints.transform(o1);
									v1[0] = basePoint.x;
									v1[1] = basePoint.y;
									v1[2] = basePoint.z;
									v2[0] = o1.x;
									v2[1] = o1.y;
									v2[2] = o1.z;
									want_v1 = true;
									areaType = 1;
									areaXDim = 24.0f;
									areaYDim = 24.0f;
									// A recessed fluorescent gets twice the Y size of the
									// rectangular ceiling light: 24 by 48 instead of 24 by 24.
									if (recessedFluorescent != null) {
										areaYDim *= 2.0f;
									}
								}
							} else if (wallSconce != null) {
								lightEntity = wallSconce;
								if (!IceRenderClient.lightList.contains(lightEntity)) {
									IceRenderClient.lightList.add(lightEntity);
									lightType = FinalRenderOptions.LightType.POINT;
									// Wall sconce: a (0, -1.5, 0) offset is turned by the sconce's
									// rotation. The target is one more offset along the same
									// direction, so the light aims horizontally away from the
									// base. With rotation 0 the origin is base + (0, -1.5,
									// bulbOffset) and the target is base + (0, -3, bulbOffset).
									float rotationZ = wallSconce.getRotationWorldSpace();
									Vector3f lightVec = new Vector3f(0.0f, -1.5f, 0.0f);
									Matrix4f rotMat = new Matrix4f();
									rotMat.rotZ(rotationZ);
									rotMat.transform(lightVec);

									javax.vecmath.Point3f basePoint = new javax.vecmath.Point3f(
									    wallSconce.getBasePointWorldSpace());
									basePoint.x = basePoint.x + lightVec.x;
									basePoint.y = basePoint.y + lightVec.y;
									float bulbOffset = lightEntity.getAttributeValueAsFloat("IceRenderLightWallSconceBulbOffset");
									basePoint.z += bulbOffset;
									
									Point3f o1 = new Point3f(basePoint);
									o1.x += lightVec.x;
									o1.y += lightVec.y;
									Matrix4f javaViewTransform = Xith3DViewTransform.getViewMatrix();
									Transform3D xformBasePoints = new Transform3D(javaViewTransform);
									xformBasePoints.transform(basePoint);
									xformBasePoints.transform(o1);
									v1[0] = basePoint.x;
									v1[1] = basePoint.y;
									v1[2] = basePoint.z;
									v2[0] = o1.x;
									v2[1] = o1.y;
									v2[2] = o1.z;
									want_v1 = true;
									areaType = 2;
									areaXDim = 1.5f;
									doLight = true;
								}
							}
						} else {
							// For origin/target markers the parent light entity is the light. Its
							// other end is taken from the parent, so handling either marker builds
							// the whole light.
							IceRenderLight parent = null;
							if (lightOrigin != null) {
								parent = (IceRenderLight) lightOrigin.getParent();
							} else if (lightTarget != null) {
								parent = (IceRenderLight) lightTarget.getParent();
							}

							lightEntity = parent;
							if (!IceRenderClient.lightList.contains(parent)) {
								IceRenderClient.lightList.add(parent);
								if (lightOrigin != null) {
									lightTarget = parent.getLightTarget();
								} else if (lightTarget != null) {
									lightOrigin = parent.getLightOrigin();
								}
								// The type string must match exactly. Any other text keeps the
								// point-light default.
								String type = lightEntity.getAttributeValueAsString("IceRenderLightType");
								if (type.equals("Point Light")) {
									lightType = FinalRenderOptions.LightType.POINT;
								} else if (type.equals("Spot Light")) {
									lightType = FinalRenderOptions.LightType.SPOT;
								} else if (type.equals("Distant Light")) {
									lightType = FinalRenderOptions.LightType.DISTANT;
								}

								// A distant light may have no target; o2 then stays null and only
								// the origin is transformed.
								Point3f o1, o2;
								javax.vecmath.Point3f basePoint1 = lightOrigin.getBasePoint3f();
								if (lightTarget != null) {
									javax.vecmath.Point3f basePoint2 = lightTarget.getBasePoint3f();
									o2 = new Point3f(basePoint2);
								} else { // distant light has no target
									o2 = null;
								}
								o1 = new Point3f(basePoint1);

								Matrix4f javaViewTransform = Xith3DViewTransform.getViewMatrix();
								Transform3D xformBasePoints = new Transform3D(javaViewTransform);
								xformBasePoints.transform(o1);
								if (o2 != null) {
									xformBasePoints.transform(o2);
								}

								v1[0] = o1.x;
								v1[1] = o1.y;
								v1[2] = o1.z;
								if (o2 != null) {
									v2[0] = o2.x;
									v2[1] = o2.y;
									v2[2] = o2.z;
									want_v1 = true;
								} else {
									// there is no target point for distant light
									want_v1 = false;
								}
								areaType = 1;
								areaXDim = 120.0f;
								areaYDim = 120.0f;
								doLight = true;
							}
						}

						// The count pass keeps only lights brighter than the threshold, the same
						// test the transfer pass applies, so the two totals match.
						if (doLight) {
							if (callback.isCountLightsMode()) {
								float areaXDim2 = lightEntity.getAttributeValueAsFloat("IceRenderLightBrightness");
								if (areaXDim2 > IceRenderClient.BRIGHTNESS_THRESHOLD) {
									IceRenderClient.total_count_lights++;
								}
							}

							if (callback.isTransferLightsMode()) {
								float areaXDim2 = lightEntity.getAttributeValueAsFloat("IceRenderLightBrightness");
								if (areaXDim2 > IceRenderClient.BRIGHTNESS_THRESHOLD) {

									// The light id comes from the entity's hash code, for example
									// "_userLight_12345".
									int mid = lightEntity.hashCode();
									String s2 = "" + mid;
									String id = "_userLight_" + s2;

									/*
									 * Array of parameters that we will use to configure the light.
									 */
									float[] lightParams = new float[IceRender.LightParams.values().length];

									// Calculating brightness
									float brightness = areaXDim2;
									// The attribute brightness is scaled by the base brightness
									// from the render options; distant lights use 1 instead.
									float nominalBrightness = IceRender.getBaseBrightness(FinalRenderTest.frOptions);
									if (lightType == FinalRenderOptions.LightType.DISTANT) {
										nominalBrightness = 1.0f;
									}
									
									// Lamp kinds scale the attribute: floor lamp 0.25, desk lamp
									// 0.05, wall sconce 0.2, sky light by its own factor. With an
									// attribute of 10 and a base of 2, a floor lamp gets 10 * 0.25
									// * 2 = 5.
									if(floorLamp != null)
									{
										brightness = brightness * 0.25f;
									}
									
									if(deskLamp != null)
									{
										brightness = brightness * 0.05f;
									}
									
									if(wallSconce != null)
									{
										brightness = brightness * 0.2f;
									}
									
									if(skyLight != null)
									{
										brightness = brightness * skyLight.getBrightnessScalingFactor();
									}
									
									// Getting color for light
									String colorStr = lightEntity.getAttributeValueAsString("IceRenderLightColor");
									// The colour attribute is "r,g,b" on a 0 to 255 scale, so
									// "255,128,0" becomes 1.0, about 0.502 and 0.0.
									String[] rgb = colorStr.split(",");

									// Getting general light settings for the light.
									lightParams[IceRender.LightParams.BRIGHTNESS.ordinal()] = brightness
									    * nominalBrightness;
									lightParams[IceRender.LightParams.COLOR_R.ordinal()] = Float.parseFloat(rgb[0]) / 255.0f;
									lightParams[IceRender.LightParams.COLOR_G.ordinal()] = Float.parseFloat(rgb[1]) / 255.0f;
									lightParams[IceRender.LightParams.COLOR_B.ordinal()] = Float.parseFloat(rgb[2]) / 255.0f;

									// currentTransform is reset and rebuilt for this shape. When
									// the callback allows texture output, this also runs
									// getTexturePath.
									TextureInfo textureInfo = new TextureInfo();
									currentTransform.setIdentity();
									// Multiplying matrices
									IceRenderClient.multiplyParentMatrices(textureInfo, callback, leaf, false);

									// Setting coordinates of origin
									lightParams[IceRender.LightParams.ORIGIN_X.ordinal()] = v1[0];
									lightParams[IceRender.LightParams.ORIGIN_Y.ordinal()] = v1[1];
									lightParams[IceRender.LightParams.ORIGIN_Z.ordinal()] = v1[2];

									// Setting coordinates of target
									if (want_v1) {
										lightParams[IceRender.LightParams.TARGET_X.ordinal()] = v2[0];
										lightParams[IceRender.LightParams.TARGET_Y.ordinal()] = v2[1];
										lightParams[IceRender.LightParams.TARGET_Z.ordinal()] = v2[2];
									} else {
										// With no target point, the target is (origin x, 0, origin
										// z).
										lightParams[IceRender.LightParams.TARGET_X.ordinal()] = v1[0];
										lightParams[IceRender.LightParams.TARGET_Y.ordinal()] = 0;
										lightParams[IceRender.LightParams.TARGET_Z.ordinal()] = v1[2];
									}

									// Setting general information regarding light angles
									if (lightType == FinalRenderOptions.LightType.SPOT) {
										// Rectangular, fluorescent and sky lights get fixed angles
										// of 160 and 15; other spot lights read both angles from
										// their entity.
										if (ceilingRectLight != null || recessedFluorescent != null || skyLight != null) {
											lightParams[IceRender.LightParams.SPOT_ANGLE.ordinal()] = 160;
											lightParams[IceRender.LightParams.SPOT_SHADOW_ANGLE.ordinal()] = 15;
										} else {
											float spotAngle = lightEntity.getAttributeValueAsFloat("IceRenderLightSpotAngle");
											lightParams[IceRender.LightParams.SPOT_ANGLE.ordinal()] = spotAngle;

											float spotAngleShadow = lightEntity.getAttributeValueAsFloat("IceRenderLightSpotAngleShadow");
											lightParams[IceRender.LightParams.SPOT_SHADOW_ANGLE.ordinal()] = spotAngleShadow;
										}
									} else if (lightType == FinalRenderOptions.LightType.DISTANT) {
										// For distant lights the spot-angle slot holds a size
										// instead: the larger of 400 and the biggest scene extent
										// found in calc-extents mode. Extents of 600 by 300 give
										// 600, with 60 in the shadow slot.
										lightParams[IceRender.LightParams.SPOT_ANGLE.ordinal()] = Math.max(400,
												    Math.max(IceRender.max_u - IceRender.min_u, IceRender.max_v - IceRender.min_v));
										lightParams[IceRender.LightParams.SPOT_SHADOW_ANGLE.ordinal()] =
												lightParams[IceRender.LightParams.SPOT_ANGLE.ordinal()] * 0.1f;
									} else {
										// Point lights use fixed values of 155 and 10.
										lightParams[IceRender.LightParams.SPOT_ANGLE.ordinal()] = 155;
										lightParams[IceRender.LightParams.SPOT_SHADOW_ANGLE.ordinal()] = 10;
									}

									//General settings
									lightParams[IceRender.LightParams.LIGHT_TYPE.ordinal()] = lightType.ordinal();
									
									String shader = "";
									
									// Setting the type of shadow and shadow quality
									boolean shadowOn = lightEntity.getAttributeValueAsBoolean("IceRenderLightShadows", true);
									if (shadowOn) {
										String shadowType = lightEntity.getAttributeValueAsString("IceRenderLightShadowType");
										if(skyLight != null || shadowType.startsWith("Shadow Maps"))
										{
											lightParams[IceRender.LightParams.SHADOW_TYPE.ordinal()] = FinalRenderOptions.ShadowType.SHADOWMAP.ordinal();
										}
										else
										{
											lightParams[IceRender.LightParams.SHADOW_TYPE.ordinal()] = FinalRenderOptions.ShadowType.AREASHADOWS.ordinal();
										}
									} else {
										lightParams[IceRender.LightParams.SHADOW_TYPE.ordinal()] = FinalRenderOptions.ShadowType.NONE.ordinal();
									}
									// Only "Low", "Medium" and "High" are recognised; any other
									// text leaves the slot at 0.
									String shadowQuality = lightEntity.getAttributeValueAsString("IceRenderLightShadowQuality");
									if (shadowQuality.equals("Low")) {
										lightParams[IceRender.LightParams.SHADOW_QUALITY.ordinal()] = FinalRenderOptions.ShadowQuality.LOW.ordinal();
									} else if (shadowQuality.equals("Medium")) {
										lightParams[IceRender.LightParams.SHADOW_QUALITY.ordinal()] = FinalRenderOptions.ShadowQuality.MEDIUM.ordinal();
									} else if (shadowQuality.equals("High")) {
										lightParams[IceRender.LightParams.SHADOW_QUALITY.ordinal()] = FinalRenderOptions.ShadowQuality.HIGH.ordinal();
									}
									lightParams[IceRender.LightParams.GI_QUALITY.ordinal()] = FinalRenderTest.frOptions.getInt("giQuality");
									
									// Setting the soft shadow quality
									lightParams[IceRender.LightParams.SHADOW_SOFTNESS.ordinal()] = lightEntity.getAttributeValueAsFloat("IceRenderLightShadowSoftness");

									// Sky lights always use softness 1, whatever the entity's
									// attribute says.
									if (skyLight != null) {
										lightParams[IceRender.LightParams.SHADOW_SOFTNESS.ordinal()] = 1.0f;
									}

									// Setting the area type, X and Y dimensions
									lightParams[IceRender.LightParams.AREA_TYPE.ordinal()] = areaType;
									// Area size is scaled by softness / 10. A wall sconce of size
									// 1.5 with softness 5 gets 0.75.
									lightParams[IceRender.LightParams.AREA_DIM_X.ordinal()] = areaXDim
									    * lightParams[IceRender.LightParams.SHADOW_SOFTNESS.ordinal()] / 10.0f;
									lightParams[IceRender.LightParams.AREA_DIM_Y.ordinal()] = areaYDim
									    * lightParams[IceRender.LightParams.SHADOW_SOFTNESS.ordinal()] / 10.0f;

									// The photon multiplier divides the final brightness by the
									// nominal one, which gives back the scaled attribute value. It
									// is 0 when the nominal brightness is not above the threshold,
									// so no division by a near-zero value happens.
									if (nominalBrightness > IceRenderClient.BRIGHTNESS_THRESHOLD) {
										lightParams[IceRender.LightParams.PHOTON_ENERGY_MULT.ordinal()] = lightParams[IceRender.LightParams.BRIGHTNESS.ordinal()]
										    / nominalBrightness;
									} else {
										lightParams[IceRender.LightParams.PHOTON_ENERGY_MULT.ordinal()] = 0.0f;
									}

									// Setting Shadow Quality Settings
									lightParams[IceRender.LightParams.SHADOW_QUALITY_OVERRIDE.ordinal()] = FinalRenderTest.frOptions.getBoolean("shadowQualityOverride") ? 1.0f
									    : 0.0f;
									lightParams[IceRender.LightParams.SHADOW_QUALITY_SHMAP_SIZE_LOW.ordinal()] = FinalRenderTest.frOptions.getInt("shadowQualityShadowMapLow");
									lightParams[IceRender.LightParams.SHADOW_QUALITY_SHMAP_SIZE_MEDIUM.ordinal()] = FinalRenderTest.frOptions.getInt("shadowQualityShadowMapMedium");
									lightParams[IceRender.LightParams.SHADOW_QUALITY_SHMAP_SIZE_HIGH.ordinal()] = FinalRenderTest.frOptions.getInt("shadowQualityShadowMapHigh");
									lightParams[IceRender.LightParams.SHADOW_QUALITY_AREA_SAMPLES_LOW.ordinal()] = FinalRenderTest.frOptions.getInt("shadowQualityAreaSamplesLow");
									lightParams[IceRender.LightParams.SHADOW_QUALITY_AREA_SAMPLES_MEDIUM.ordinal()] = FinalRenderTest.frOptions.getInt("shadowQualityAreaSamplesMedium");
									lightParams[IceRender.LightParams.SHADOW_QUALITY_AREA_SAMPLES_HIGH.ordinal()] = FinalRenderTest.frOptions.getInt("shadowQualityAreaSamplesHigh");

									// Setting Caustic Quality Settings
									lightParams[IceRender.LightParams.PHOTONS_OVERRIDE.ordinal()] = FinalRenderTest.frOptions.getBoolean("lightPhotonsOverride") ? 1.0f
									    : 0.0f;
									lightParams[IceRender.LightParams.PHOTONS_NUMBER.ordinal()] = FinalRenderTest.frOptions.getInt("lightPhotonsNumber");

									// Setting whether to use caustics or not for the light
									lightParams[IceRender.LightParams.CAUSTICS_ENABLE.ordinal()] = FinalRenderTest.frOptions.getBoolean("enableCaustics") ? 1.0f
									    : 0.0f;
																		
									// In the case of a sky light we force shadow map sizes, unless an override occurs
									if (skyLight != null) {
										// Sky lights force shadow-map sizes of 1024, 2048 and 4096
										// unless the user override is already on. The finished
										// parameters then go to writeOutLight, which receives the
										// floor lamp entity or null.
										if (lightParams[IceRender.LightParams.SHADOW_QUALITY_OVERRIDE.ordinal()] == 0.0f) {
											lightParams[IceRender.LightParams.SHADOW_QUALITY_OVERRIDE.ordinal()] = 1.0f;
											lightParams[IceRender.LightParams.SHADOW_QUALITY_SHMAP_SIZE_LOW.ordinal()] = 1024.0f;
											lightParams[IceRender.LightParams.SHADOW_QUALITY_SHMAP_SIZE_MEDIUM.ordinal()] = 2048.0f;
											lightParams[IceRender.LightParams.SHADOW_QUALITY_SHMAP_SIZE_HIGH.ordinal()] = 4096.0f;
										}
									}

									// Writing out the light
									callback.writeOutLight(floorLamp, v1, id, lightParams);
								}
							}
						}
					}

					// Entities can hide themselves from rendering through an attribute whose
					// default is false.
					boolean hideFromRendering = false;
					if (objEntity != null) {
						hideFromRendering = objEntity.getAttributeValueAsBoolean(
						    "IceRenderHideFromRendering", false);
					}

					boolean hideForDome = false;

					String shapeName = shape.getName();
					// Any shape whose name contains "Dome" is left out, but only when the callback
					// ignores the sky dome.
					if (shapeName.contains("Dome")) {
						hideForDome = true;
					}

					// Geometry is exported only for real shapes. Left out are bounding cubes,
					// shapes named "Shadow" (trimmed, any case), children of BoundingGrid,
					// "ACTRL", dome shapes when asked, hidden entities and light markers, and
					// everything during a light-transfer pass.
					if (shape.getGeometry() instanceof Geometry
					    && !leaf.getClass().equals(Ice3DBoundingCube.class)
					    && !leaf.getName().trim().equalsIgnoreCase("Shadow")
					    && !leaf.getParent().getClass().equals(BoundingGrid.class)
					    && !shape.getName().equals("ACTRL") && !(hideForDome && callback.ignoreSkyDome())
					    && !callback.isTransferLightsMode() && hideFromRendering == false
					    && lightOrigin == null && lightTarget == null) {

						// GEOMETRY
						boolean anodized_special_case = false;
						boolean lightMaterial = false;

						// && binds tighter than ||. So, given allowance and a lightEntity, this is
						// true for a "LampBulb_UV1..." shape of a second ceiling light or pot
						// light, for every shape of a rectangular ceiling light, and for
						// "Fluorescent..." shapes of a recessed fluorescent.
						lightMaterial = callback.allowLightMaterials()
										&& lightEntity != null
										&& (shape.getName().startsWith("LampBulb_UV1") && (ceilingLight2 != null || ceilingPotLight != null)
										|| ceilingRectLight != null
										|| recessedFluorescent != null && shape.getName().startsWith("Fluorescent"));
						// In the count pass a dim light material is not counted, matching the
						// brightness test used for real lights.
						if (lightMaterial && callback.isCountLightsMode()) {
							float areaXDim2 = lightEntity.getAttributeValueAsFloat("IceRenderLightBrightness");
							if (areaXDim2 <= IceRenderClient.BRIGHTNESS_THRESHOLD) {
								lightMaterial = false;
							}
						}
						// True for every shape of a flatscreen, laptop, sky light or screen-shape
						// entity. The next steps split the screens from the other parts.
						boolean flatscreenLightMaterial = callback.allowLightMaterials()
										&& (lightEntity != null && (flatscreen_arm != null
					    || flatscreen_laptop != null || skyLight != null || flatscreen_shapeNames != null));
						boolean customLightMaterial = false;
						// A custom light material also needs the entity's
						// "IceRenderLightShiningOn" attribute, whose default is false.
						if(callback.allowLightMaterials()  && (lightEntity != null) && (customItem != null || customizableEntity != null || customLightShiningOn) && lightEntity.getAttributeValueAsBoolean("IceRenderLightShiningOn", false)) {
							customLightMaterial = true;
						}
						boolean flatscreenLightMaterial2 = false;
						boolean flatscreenroxy = false;
						if(flatscreenLightMaterial) {
							// Screen shapes and sky-light shapes get the glowing screen material
							// (flatscreenroxy). Other parts of the same entity get
							// flatscreenLightMaterial2, which means plastic when materials are on.
							if((flatscreen_shapeNames != null && flatscreen_shapeNames.contains(shape.getName())) || shape.getName().equals("FlatScreenScreen_UV3_FlatScreenScreen") || shape.getName().equals("LaptopScreen_UV3_LaptopScreen") || skyLight != null && skyLight.isSkyLightShapeALight(shape.getName())) {
								flatscreenroxy = true;
							} else {
								flatscreenLightMaterial2 = true;
							}
						}
						
						boolean areaFlatscreenLightMaterial = false;
						boolean otherFlatscreenLightMaterial = false;
						// With auto lighting, light and custom light materials are turned into the
						// screen material. The area/other flags record where each came from, so
						// assignRenderMaterialToLights uses intensity 1.0 for them.
						if (FinalRenderTest.frOptions != null && FinalRenderTest.frOptions.getBoolean("enableAutoLighting")) {
							if(lightMaterial || customLightMaterial) {
								if(lightMaterial) {
									areaFlatscreenLightMaterial = true;
								} else {
									otherFlatscreenLightMaterial = true;
								}
								lightMaterial = false;
								customLightMaterial = false;
								flatscreenroxy = true;
							}
						}

						// Count, count-lights, bake, AO-push and calc-extents modes only gather or
						// change data here. Transfer and AO-init modes build the full geometry in
						// the else branch.
						if (!callback.isTransferSceneMode() && !callback.isAoInitMode()) {
							Shape3D shapeAO = null;

							if (callback.isCountMode()) {
								IceRenderClient.total_count++;
								// textureInfo carries a size only for the shape whose cur_count
								// equals bakeObject; getTexturePath and the texture writer set it.
								// So the last assignment in a count pass reflects whatever that
								// shape provided.
								if (callback.allowBaking() && FinalRenderTest.frOptions != null && FinalRenderTest.frOptions.getBoolean("bakeLightmaps")) {
									TextureInfo textureInfo = new TextureInfo();

									// Multiplying matrices
									currentTransform.setIdentity();
									IceRenderClient.multiplyParentMatrices(textureInfo, callback, leaf, false);

									IceRenderClient.bakeWidth = textureInfo.getWidth();
									IceRenderClient.bakeHeight = textureInfo.getHeight();
								}
							} else if (callback.isCountLightsMode()) {
								if (lightMaterial || customLightMaterial) {
									IceRenderClient.total_count_lights++;
								}
							} else if (callback.isBakeMode()) {
								// Only the chosen bake object gets its texture unit 0 replaced by
								// "testBake<bakeNum>.png", and never the floor.
								if (IceRenderClient.cur_count != IceRenderClient.floor_index && IceRenderClient.cur_count == IceRenderClient.bakeObject) {
									int texCoordSetCount = shape.getGeometry().getTexCoordSetCount();
									Appearance appearance = shape.getAppearance();
									// Checking to see if there are any previous textures.
									int transferrableTextureCount = countTransferrableTextures(appearance);
									Texture2D texture = null;
									try {
										texture = ImagePool.getImagePool().getTexture(Path.RESOURCES, "testBake" + FinalRenderTest.frOptions.bakeNum + ".png", true);
									} catch (IOException e) {
										logger.error("Could not load texture from file \"" + Path.RESOURCES
										    + "testBake" + FinalRenderTest.frOptions.bakeNum + ".png\"");
									}
									if (texture != null && texCoordSetCount != 0) {
										boolean primaryTexture = false;
										if (transferrableTextureCount == 0) {
											appearance.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(texture, appearance.getTextureAttributes()));
										} else {
											appearance.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(texture, appearance.getTextureUnit(0).getTextureAttributes()));
										}

										Geometry geom = shape.getGeometry();
										float[] coords = geom.getTexCoordsData(0).getData();
										if (primaryTexture) {
											float upperU = coords[1];
											float lowerU = coords[1];
											for (int i = 1; i < coords.length; i += 2) {
												if (upperU < coords[i]) {
													upperU = coords[i];
												}
												if (lowerU > coords[i]) {
													lowerU = coords[i];
												}
											}
											for (int i = 1; i < coords.length; i += 2) {
												coords[i - 1] = coords[i - 1] - 0.005f;
												coords[i] = 1 - (coords[i] - 0.005f);
											}
											geom.setTextureCoordinates(0, 0, 2, coords);
										}
									}
								}
							} else if (callback.isAoPushMode()) {

								// AO push: each opaque shape takes the next ambient-occlusion
								// shape by ao_count. Its parent group is queued for removal and
								// the AO shape is queued for adding; both lists are applied
								// elsewhere.
								TransparencyAttributes tattr = shape.getAppearance().getTransparencyAttributes();
								float transparency = 0;
								if (tattr != null) {
									transparency = tattr.getTransparency();
								}

								if (transparency == 0) { // add ambient occlusion
									// ao_count rises only for opaque shapes, in the same order as
									// the AO-init branch further down.
									shapeAO = AmbientOcclusion.getAmbientOcclusionShape(IceRenderClient.ao_count);
									IceRenderClient.ao_count++;
								}

								if (shapeAO != null) {
									GroupNode parentBG = shape.getParent();
									AmbientOcclusion.removeShapes.add(parentBG);
									AmbientOcclusion.newShapes.add(shapeAO);
								}

							} else if (callback.isCalcExtentsMode()) {

								Geometry tmpGeom = shape.getGeometry();

								// Triangles and indexed triangles use 3 vertices per face, quads
								// use 4. Other geometry types skip the extent update.
								int vertsPerFace = 3;
								if (tmpGeom instanceof TriangleArray) {
									vertsPerFace = 3;
								} else if (tmpGeom instanceof QuadArray) {
									vertsPerFace = 4;
								} else if (tmpGeom instanceof IndexedTriangleArray) {
									vertsPerFace = 3;
								}

								TextureInfo textureInfo = new TextureInfo();

								// Multiplying matrices
								currentTransform.setIdentity();
								IceRenderClient.multiplyParentMatrices(textureInfo, callback, leaf, false);

								float[] verts;
								float max_x = Float.NEGATIVE_INFINITY;
								float min_x = Float.POSITIVE_INFINITY;
								float max_y = Float.NEGATIVE_INFINITY;
								float min_y = Float.POSITIVE_INFINITY;
								float max_z = Float.NEGATIVE_INFINITY;
								float min_z = Float.POSITIVE_INFINITY;

								Geometry geom = null;
								if (tmpGeom instanceof TriangleArray || tmpGeom instanceof QuadArray|| tmpGeom instanceof IndexedTriangleArray) {

									if (tmpGeom instanceof QuadArray) {
										geom = (QuadArray) shape.getGeometry();
									} else if (tmpGeom instanceof TriangleArray) {
										geom = (TriangleArray) shape.getGeometry();
									} else if (tmpGeom instanceof IndexedTriangleArray) {
										geom = (IndexedTriangleArray) shape.getGeometry();
									}

									index = 0;

									// Indexed geometry is expanded to one vertex per index, so
									// index [0, 1, 2, 2, 3, 0] gives 6 vertices, or 18 floats.
									if (tmpGeom instanceof IndexedTriangleArray) {
										IndexedTriangleArray geom_index = (IndexedTriangleArray) tmpGeom;
										int[] nextIndex = geom_index.getIndex();
										int indexLen = nextIndex.length;

										verts = new float[indexLen * 3];

										org.openmali.vecmath2.Point3f tempCoord = new org.openmali.vecmath2.Point3f();
										for (int i = 0; i < indexLen; i++) {
											geom.getCoordinate(nextIndex[i], tempCoord);
											verts[index] = tempCoord.getX();
											verts[index + 1] = tempCoord.getY();
											verts[index + 2] = tempCoord.getZ();
											index += 3;
										}
									} else {
										int vertexCount = geom.getVertexCount();
										verts = new float[vertexCount * 3];
										float[] originalVertices = geom.getCoordinatesData().getData();
										for (int i = 0; i < vertexCount; i++) {
											verts[index] = originalVertices[index];
											verts[index + 1] = originalVertices[index + 1];
											verts[index + 2] = originalVertices[index + 2];
											index += 3;
										}
									}

									// Vertices are turned into root coordinates in place before
									// the bounds are taken.
									transformFloatPoints(verts, currentTransform);

									for (int i = 0; i < verts.length; i += 3) {
										if (min_x > verts[i]) {
											min_x = verts[i];
										}
										if (min_y > verts[i + 1]) {
											min_y = verts[i + 1];
										}
										if (min_z > verts[i + 2]) {
											min_z = verts[i + 2];
										}

										if (max_x < verts[i]) {
											max_x = verts[i];
										}
										if (max_y < verts[i + 1]) {
											max_y = verts[i + 1];
										}
										if (max_z < verts[i + 2]) {
											max_z = verts[i + 2];
										}
									}

									// Flat shapes that are very large in x and z do not adjust the extents
									if (!((max_y - min_y < 0.000001) && (max_x - min_x > 1000)
									    && (max_z - min_z > 1000))) {
										// Scene extents use X for u and Z for v. Planes thinner
										// than 1e-6 in Y and wider than 1000 in both X and Z, such
										// as a large ground plane, leave them untouched.
										if (IceRender.min_u > min_x) {
											IceRender.min_u = min_x;
										}
										if (IceRender.min_v > min_z) {
											IceRender.min_v = min_z;
										}
										if (IceRender.max_u < max_x) {
											IceRender.max_u = max_x;
										}
										if (IceRender.max_v < max_z) {
											IceRender.max_v = max_z;
										}
									}
								}
							}

						} else {
							Geometry tmpGeom = shape.getGeometry();

							int vertsPerFace = 3;
							if (tmpGeom instanceof TriangleArray) {
								vertsPerFace = 3;
							} else if (tmpGeom instanceof QuadArray) {
								vertsPerFace = 4;
							} else if (tmpGeom instanceof IndexedTriangleArray) {
								vertsPerFace = 3;
							}

							// Only the entity's finish family is checked here, with the render
							// finish family as fallback. An "ANO" family makes getTexturePath also
							// fetch a lightmap texture.
							if (group != null && callback.allowSpecialCaseAnodized() && paintable != null && paintable instanceof TypeableEntity) {
								TypeableEntity ice_item = (TypeableEntity) paintable;
								String uv3Name = getUV3Name(shape.getName());
								String ff = ice_item.getFinishFamily();
								if (ff == null || ff.length() == 0) {
									ff = ice_item.getRenderFinishFamily(uv3Name);
								}
								if (ff.equalsIgnoreCase("ANO")) {
									anodized_special_case = true;
								}
							}

							TextureInfo textureInfo = new TextureInfo();
							
							// Multiplying matrices
							currentTransform.setIdentity();
							// The anodized flag is passed on so the texture lookup also records
							// the lightmap path.
							IceRenderClient.multiplyParentMatrices(textureInfo, callback, leaf, anodized_special_case);
							
							float[] currTransform = new float[16];
							currentTransform.get(currTransform);
							// A NaN or infinite transform drops this shape by returning. cur_count
							// does not advance and no progress is reported for it.
							for(int temp_i = 0; temp_i < 16; ++temp_i) {
								if(Float.isNaN(currTransform[temp_i]) || Float.isInfinite(currTransform[temp_i])) {
									logger.error("Transformation matrix for a shape of this geometry is corrupt: \"" + shape.getName() + "\" "  + (group != null ? group.getIceEntity().getId() : "No ice entity"));
									return;
								}
							}
							
							if (anodized_special_case && textureInfo.getLightMap() == null) {
								logger.error("Special case anodized, yet did not get textureLightMapPath ....");
							}
							
							float[] uvs;
							float max_u = Float.NEGATIVE_INFINITY;
							float min_u = Float.POSITIVE_INFINITY;
							float max_v = Float.NEGATIVE_INFINITY;
							float min_v = Float.POSITIVE_INFINITY;
							boolean doFlip = true;
							
							textureInfo.setUseTexture(false);

							Geometry geom = null;
							if (tmpGeom instanceof TriangleArray || tmpGeom instanceof QuadArray|| tmpGeom instanceof IndexedTriangleArray) {
								if (tmpGeom instanceof QuadArray) {
									geom = (QuadArray) shape.getGeometry();
								} else if (tmpGeom instanceof TriangleArray) {
									geom = (TriangleArray) shape.getGeometry();
								} else if (tmpGeom instanceof IndexedTriangleArray) {
									geom = (IndexedTriangleArray) shape.getGeometry();
								}
								int vertexCount = geom.getVertexCount();
								index = 0;

								float original[] = null;
								int nextIndex[] = null;
								float verts[];

								if (tmpGeom instanceof IndexedTriangleArray) {
									IndexedTriangleArray geom_index = (IndexedTriangleArray) tmpGeom;
									nextIndex = geom_index.getIndex();
									// The index array is cloned so that nothing done later changes
									// the geometry's own indices.
									nextIndex = nextIndex.clone();
									int indexLen = nextIndex.length;
									vertexCount = nextIndex.length;

									verts = new float[vertexCount * 3];

									org.openmali.vecmath2.Point3f tempCoord = new org.openmali.vecmath2.Point3f();
									for (int i = 0; i < vertexCount; i++) {
										geom.getCoordinate(nextIndex[i], tempCoord);
										verts[index] = tempCoord.getX();
										verts[index + 1] = tempCoord.getY();
										verts[index + 2] = tempCoord.getZ();
										index += 3;
									}
								} else {
									verts = new float[vertexCount * 3];
									original = geom.getCoordinatesData().getData();
									for (int i = 0; i < vertexCount; i++) {
										verts[index] = original[index];
										verts[index + 1] = original[index + 1];
										verts[index + 2] = original[index + 2];
										index += 3;
									}
								}

								uvs = new float[vertexCount * 2];
								int[] indices = new int[vertexCount];

								for (int i = 0; i < verts.length; i += 3) {
									if (max_u < verts[i]) {
										max_u = verts[i];
									}
									if (min_u > verts[i]) {
										min_u = verts[i];
									}
									if (max_v < verts[i + 1]) {
										max_v = verts[i + 1];
									}
									if (min_v > verts[i + 1]) {
										min_v = verts[i + 1];
									}
								}
								// Looks for a run of identical consecutive points that reaches the
								// end. new_len marks where the run begins and is reset if a
								// differing pair follows. The loop stops before comparing the last
								// two points.
								int cur_len = verts.length;
								int new_len = cur_len;
								// Finds a trailing run of repeated points to be trimmed off
								boolean in_dup = false;
								// Example with five points A, B, C, C, C (15 floats): the pair
								// checks are A-B, B-C and C-C. The C-C match at index 6 sets
								// new_len to 6, and the rounding below raises it to 9, keeping A,
								// B, C.
								for (int i = 0; i < verts.length - 6; i += 3) {
									if (!in_dup) {
										if ((verts[i] == verts[i + 3])
										    && (verts[i + 1] == verts[i + 4])
										    && (verts[i + 2] == verts[i + 5])) {
											new_len = i;
											in_dup = true;
										}
									} else {
										if ((verts[i] != verts[i + 3])
										    || (verts[i + 1] != verts[i + 4])
										    || (verts[i + 2] != verts[i + 5])) {
											in_dup = false;
											new_len = cur_len;
										}
									}
								}

								// new_len is raised to whole faces: a multiple of 9 floats for
								// triangles, 12 for quads.
								while (new_len % (vertsPerFace * 3) != 0) {
									new_len += 3;
								}

								// In the example, 15 - 9 = 6 floats are trimmed, so the warning
								// reports 2 duplicate points.
								boolean doTrim = false;
								if (new_len != cur_len) {
									System.err.println("WARN: " + shape.getName() + "_" + obj_i + " has " + (cur_len - new_len) / 3 + " DUPLICATE points");
									count_dup++;
									doTrim = true;
								}

								if (doTrim) {
									// indices is still all zeros here, so its copy is too. Only
									// its length matters until the flat-shading loop or
									// createVertexNormals fills it.
									float[] verts2 = new float[new_len];
									for (int i = 0; i < verts2.length; i++) {
										verts2[i] = verts[i];
									}
									int[] indices2 = new int[new_len / 3];
									for (int i = 0; i < indices2.length; i++) {
										indices2[i] = indices[i];
									}

									verts = verts2;
									indices = indices2;
								}

								// The callback turns the vertices into output space with the
								// accumulated transform; its own rules decide how.
								callback.transformVertices(verts,
								    currentTransform);

								// ++++ BAKING LIGHTMAPS ++++
								int num_units = 0;
								boolean doTheBake = false;
								int startUnitIndex = 0;
								// Baking needs the callback's permission, the "bakeLightmaps"
								// option and this shape being the bake object.
								if (callback.allowBaking()) {
									doTheBake = (FinalRenderTest.frOptions != null && FinalRenderTest.frOptions
									    .getBoolean("bakeLightmaps"));
								}
								if (doTheBake && IceRenderClient.cur_count != IceRenderClient.bakeObject) {
									doTheBake = false;

								}
								// startUnitIndex doubles as the search step. +1 scans texture
								// coordinate sets upward from 0 when baking; -1 scans downward
								// when not baking.
								if (doTheBake) {
									startUnitIndex = 1;
								} else {
									startUnitIndex = -1;
								}

								int num_units2 = geom.getNumTextureUnits();
								Appearance appearance = shape.getAppearance();
								
								// Checking to see if there are any previous textures.
								int transferrableTextureCount = countTransferrableTextures(appearance);
								
								// UVs are produced only when the geometry has texture units and a
								// colour texture was found; otherwise uvs becomes null and
								// texturing is turned off.
								if (num_units2 != 0 && textureInfo.getColorTexture() != null) {
									int texCoordSetCount;
									doFlip = true;
									if (transferrableTextureCount == 0) {
										// With no transferrable textures this loop starts at set
										// 0. Not baking, it stops after set 0 (the next step makes
										// it -1). Baking, it stops at the first set whose u values
										// are not all equal, or after the last set.
										for (int texCoordSet = 0; !((startUnitIndex < 0 && texCoordSet < 0) || (startUnitIndex > 0 && texCoordSet >= num_units2)); texCoordSet += startUnitIndex) {
											texCoordSetCount = texCoordSet;
											if (tmpGeom instanceof IndexedTriangleArray) {
												uvs = getExplodedUvs(geom, nextIndex, texCoordSetCount);
											} else {
												uvs = geom.getTexCoordsData(texCoordSetCount).getData();
											}
											if (checkUVs(uvs)) {
												break;
											}
										}
										doFlip = true;
									} else {
										int unitIndex;
										// When the shape has textures, a non-bake pass starts from
										// the last transferrable unit and set and moves down; a
										// bake pass starts at 0 and moves up. With two textures
										// and no baking it tries set 1, then set 0.
										if (startUnitIndex < 0) {
											unitIndex = transferrableTextureCount - 1;
										} else {
											unitIndex = 0;
										}
										int tmpTexCoordSetCount;
										if (startUnitIndex < 0) {
											tmpTexCoordSetCount = transferrableTextureCount - 1;
										} else {
											tmpTexCoordSetCount = 0;
										}
										texCoordSetCount = tmpTexCoordSetCount;
										Transform3D colorTransform = null;
										TextureUnit unit = null;
										// An anodized shape with a lightmap always reads unit 0
										// and set 0.
										if (anodized_special_case && textureInfo.getLightMap() != null) {
											unitIndex = 0;
											texCoordSetCount = 0;
										}
										// The two- and three-unit cases behave the same. If the
										// chosen unit has no texture, unit 0 and set 0 are used
										// instead.
										if (num_units2 == 3) {
											unit = appearance.getTextureUnit(unitIndex);
											if (unit.getTexture() == null) {
												unit = appearance.getTextureUnit(0);
												texCoordSetCount = 0;
											}
											TextureAttributes attr = unit.getTextureAttributes();
											if (unit != null && attr != null) {
												colorTransform = MathLibraryConversions.toJavaTransform3D(attr
												    .getTextureTransform());
											}

											while (!((startUnitIndex < 0 && texCoordSetCount < 0) || (startUnitIndex > 0 && texCoordSetCount >= num_units2))) {
												if (tmpGeom instanceof IndexedTriangleArray) {
													uvs = getExplodedUvs(geom, nextIndex, texCoordSetCount);
												} else {
													uvs = geom.getTexCoordsData(texCoordSetCount).getData();
												}
												uvs = getTransformedTexCoords(uvs, colorTransform);
												// A set whose u values are all equal is treated as
												// unusable, and the next set in the search direction
												// is tried. doFlip ends up false only when no set
												// passes.
												doFlip = checkUVs(uvs);

												if (doFlip) {
													break;
												}
												texCoordSetCount += startUnitIndex;
											}
										} else if (num_units2 == 2) {
											unit = appearance.getTextureUnit(unitIndex);
											if (unit.getTexture() == null) {
												unit = appearance.getTextureUnit(0);
												texCoordSetCount = 0;
											}
											TextureAttributes attr = unit.getTextureAttributes();
											if (unit != null && attr != null) {
												colorTransform = MathLibraryConversions.toJavaTransform3D(attr
												    .getTextureTransform());
											}
											while (!((startUnitIndex < 0 && texCoordSetCount < 0) || (startUnitIndex > 0 && texCoordSetCount >= num_units2))) {
												if (tmpGeom instanceof IndexedTriangleArray) {
													uvs = getExplodedUvs(geom, nextIndex, texCoordSetCount);
												} else {
													uvs = geom.getTexCoordsData(texCoordSetCount).getData();
												}
												uvs = getTransformedTexCoords(uvs, colorTransform);
												doFlip = checkUVs(uvs);
												if (doFlip) {
													break;
												}
												texCoordSetCount += startUnitIndex;
											}
										} else if (num_units2 == 1) {
											// With one unit, set 0 is read and unit 0's texture
											// transform applied; doFlip keeps its earlier true
											// value.
											TextureAttributes attr;
											unit = appearance.getTextureUnit(0);
											if (unit != null) {
												try {
													attr = unit.getTextureAttributes();
													if (attr != null) {
														colorTransform = MathLibraryConversions.toJavaTransform3D(attr
														    .getTextureTransform());
													}
												} catch (Exception e) {
													System.out.println("Automatically Generated Exception Log(IceRenderClient.java,1670)["
													    + e.getClass() + "]: " + e.getMessage());
													logger.error("ICErender Building Scene: can't get texture transform");
													e.printStackTrace();
												}
											}
											if (tmpGeom instanceof IndexedTriangleArray) {
												uvs = getExplodedUvs(geom, nextIndex, 0);
											} else {
												uvs = geom.getTexCoordsData(0).getData();
											}
											uvs = getTransformedTexCoords(uvs, colorTransform);
										}
									}
									if (doFlip && callback.allowFlippingUvs()) {
										// Flipping UVs if flip is true.
										if (uvs != null && uvs.length > 0) {
											float upperV = uvs[1];
											float lowerV = uvs[1];
											for (int i = 1; i < new_len * 2 / 3; i += 2) {
												if (upperV < uvs[i]) {
													upperV = uvs[i];
												}
												if (lowerV > uvs[i]) {
													lowerV = uvs[i];
												}
											}
											int len_vertexData = uvs.length;
											// The V axis is flipped after a small nudge: u becomes
											// u - e and v becomes 1 - (v - e), where e is 0.005,
											// or 0 when baking. (0.25, 0.1) becomes (0.245,
											// 0.905).
											for (int i = 1; i < len_vertexData; i += 2) {
												float fractionError = (doTheBake ? 0.0f : 0.005f);
												uvs[i - 1] = uvs[i - 1] - fractionError;
												uvs[i] = 1 - (uvs[i] - fractionError);
											}
										}
									}
								} else {
									uvs = null;
								}
								// A non-null UV array turns texturing on; after a trim the UVs are
								// cut to two floats per kept vertex, matching verts.
								if (uvs != null) {
									textureInfo.setUseTexture(true);
									if (doTrim) {
										float[] uvs2 = new float[verts.length * 2 / 3];
										for (int i = 0; i < uvs2.length; i++) {
											uvs2[i] = uvs[i];
										}
										uvs = uvs2;
									}
								} else {
									textureInfo.setUseTexture(false);
								}
								
								// Collapsed faces are removed after trimming, and the returned
								// arrays replace the local ones.
								Result r = removeCollapsedFaces(verts, uvs, indices, vertsPerFace);
								verts = r.verts;
								uvs = r.uvs;
								indices = r.indices;
								
								// A NaN or infinite vertex skips the shape entirely with a return,
								// so cur_count and progress are not updated for it.
								for(int temp_i = 0; temp_i < verts.length; ++temp_i) {
									if(Float.isNaN(verts[temp_i]) || Float.isInfinite(verts[temp_i])) {
										String entityId = "";
										if(group != null) {
											entityId += group.getIceEntity().getId();
										}
										int vertexIndex = temp_i / 3;
										String errMsg = "Geometry coordinates are corrupt for: " + entityId + ", for example, vertex[" + 
												vertexIndex + "]" + 
												(verts[vertexIndex * 3] + "," + verts[vertexIndex * 3 + 1] + "," + verts[vertexIndex * 3 + 2])
												+ ". Skipping this one...";
										System.err.println(errMsg);
										return;
									}
								}

								// An empty result is reported but not skipped; the shape still
								// goes on to material assignment and output.
								if (verts == null || verts.length == 0)
								{
									String errMsg = "";
									if(group != null) {
										errMsg += group.getIceEntity().getId();
									}
									System.err.println("Geometry coordinates are missing or corrupt for: " + errMsg);
									
								}	
								Colorf colorf;
								float[] vnomals_f = null;
								int[] faces2 = null;
								// Smooth shading fills the normals, the face index table and the
								// lengths through createVertexNormals. In AO-init mode UVs and
								// indices are not passed, so only positions shape the normals.
								if (callback.computeVertexNormals()
								    && (FinalRenderTest.frOptions == null || FinalRenderTest.frOptions.getBoolean("smoothShading"))) {
									float[] lengths = new float[(indices.length / vertsPerFace) * 3];
									vnomals_f = new float[indices.length * 3];
									faces2 = new int[indices.length];

									Hashtable normal_table = new Hashtable(verts.length / 3, 0.75f);

									Utility3D.createVertexNormals(verts, vertsPerFace,
									    callback.isAoInitMode() ? null : uvs, callback.isAoInitMode() ? null : indices, true,
									    lengths, faces2, vnomals_f, vNormalsAngle, normal_table);
								} else {
									// flat shading: each vertex gets its own index
									for (int i = 0; i < indices.length; i++) {
										// Flat shading gives each vertex its own index, 0 to n-1.
										indices[i] = i;
									}
								}

								TransparencyAttributes tattr = appearance.getTransparencyAttributes();
								float[] transparency = new float[1];
								transparency[0] = 0;
								if (tattr != null) {
									transparency[0] = tattr.getTransparency();
								}

								// An entity's layer transparency applies only when the shape is
								// already transparent; any value above 0.01 becomes 1.
								float layerOffsetFactor = 0;
								if (transparency[0] > 0 && group != null
								&& group.getIceEntity() instanceof TransformableEntity) {
									layerOffsetFactor = ((TransformableEntity) group.getIceEntity()).getLayerTransparency();
								}
								// A factor of 1 later blocks the glass fallback material and turns
								// shadows off.
								if (transparency[0] > 0 && layerOffsetFactor > 0.01f) {
									layerOffsetFactor = 1;
								} else {
									layerOffsetFactor = 0;
								}

								Material mat = appearance.getMaterial();
								
								boolean got_color = false;
								float[] color = new float[3];
								color[0] = 1.0f;
								color[1] = 1.0f;
								color[2] = 1.0f;
								
								// A colour from ColoringAttributes wins over the material's
								// colours. The named lightmap and column shapes also lose their
								// texture unless baking.
								ColoringAttributes coloringAttributes = appearance.getColoringAttributes();
								if (coloringAttributes != null) {
									colorf = coloringAttributes.getColor();
									got_color = true;
									color[0] = colorf.getRed();
									color[1] = colorf.getGreen();
									color[2] = colorf.getBlue();
									
									// Taking into account the neon lights in ICE.
									if (shape.getName().equalsIgnoreCase("Parametric_Segment_LightMap")||
											shape.getName().equalsIgnoreCase("Parametric_Door_LightMap")||
											shape.getName().equalsIgnoreCase("Parametric_Window_LightMap")||
											shape.getName().contains("UV3_ColumnRound")||
											shape.getName().contains("UV3_ColumnSquare")) {
										
										if (!doTheBake) {
											textureInfo.setUseTexture(false);
										}
									}
								}

								boolean castShadows = true;
								String presetMaterialID = null;
								IceRenderMaterial material = null;
								IceRenderPresetMaterial preset = null;
								
								// Fixed walls lose their texture unless the callback transfers
								// wall lightmaps.
								if (group != null
										&& !callback.transferWallLightmaps()
								    && paintable != null && paintable instanceof FixedWall) {
									textureInfo.setUseTexture(false);
								}
								
								String[] mappedTexturesForMaterial = null;
								// Preset ids are tried in order: the entity's IceMaterial, the
								// appearance's fx finish, the finish-family rules, the
								// simple-accessory names and fx.dat. Light materials may override
								// the result afterwards.
								if (paintable != null && paintable instanceof TransformableEntity) {
									IceMaterial iceMaterial = IceRenderClient.getIceMaterialFromShapeAndEntity(shape, (TransformableEntity) paintable);
									if (iceMaterial != null) {
										presetMaterialID = iceMaterial.getPresetMaterialID();

										mappedTexturesForMaterial = iceMaterial.getMappedTexturesForMaterial();
										callback.copyTexturesToRenderTransferFolder(mappedTexturesForMaterial, FinalRenderTest.texturePath);
									}
								}
								if (presetMaterialID == null) {
									presetMaterialID = shape.getAppearance().getFxFinish();
								}
								if (group != null 
										&& callback.allowTransferFxFinish() 
										&& presetMaterialID == null 
								    && paintable != null && paintable instanceof TypeableEntity) {
									TypeableEntity ice_item = (TypeableEntity) paintable;
		
									// The colour array and textureInfo go in by reference, so the
									// rules change them directly. Transparency, colour status and
									// shadows are copied back only when a preset id was found.
									LanmerexMaterialInfo lanmerexMaterialInfo = new LanmerexMaterialInfo(transparency[0], textureInfo, color, true);
									presetMaterialID = getLanmerexPresetMaterialIDFromFinishFamily(ice_item, shape, lanmerexMaterialInfo);
									
									if (presetMaterialID != null) {
										got_color = lanmerexMaterialInfo.did_color;
										transparency[0] = lanmerexMaterialInfo.transparency;
										if (!lanmerexMaterialInfo.castsShadows) {
											castShadows = false;
										}
										
									}
								}
								// material is still null at this point, so any transparency above
								// 0 turns shadows off.
								if (transparency[0] > 0
										&& 
										(material == null 
										|| !material.castsShadows())) {
									castShadows = false;
								}

								if (got_color == false && mat != null) {
									// Sum of diffuse and emissive colors, clamped to 1.
									Colorf diffuseColor = mat.getDiffuseColor();
									// Without an explicit colour, diffuse and emissive are added
									// and clamped at 1. Diffuse (0.8, 0.5, 0.2) plus emissive
									// (0.4, 0, 0) gives (1.0, 0.5, 0.2).
									Colorf emissiveColor = mat.getEmissiveColor();
									if (diffuseColor != null || emissiveColor != null) {
										color[0] = 0;
										color[1] = 0;
										color[2] = 0;
										if (diffuseColor != null) {
											color[0] += diffuseColor.getRed();
											color[1] += diffuseColor.getGreen();
											color[2] += diffuseColor.getBlue();
										}
										if (emissiveColor != null) {
											color[0] += emissiveColor.getRed();
											color[1] += emissiveColor.getGreen();
											color[2] += emissiveColor.getBlue();
										}

										// Maxing out max values to just 1.
										if (color[0] > 1) {
											color[0] = 1;
										}
										if (color[1] > 1) {
											color[1] = 1;
										}
										if (color[2] > 1) {
											color[2] = 1;
										}
									}
								}

								// Adjusting color for special cases
								callback.adjustColorSpecialCase(group, paintable, color);
								
								// The fallbacks run only when fx finishes may be transferred and
								// materials are enabled.
								if (callback.allowTransferFxFinish() && FinalRenderTest.frOptions.getBoolean("materialsEnable")) {
									// If we don't have a preset material yet, we look to see if we 
									// can derive the preset from the Paintable.  
									if (presetMaterialID == null && paintable instanceof EntityObject) {
										// assigning simple accessories materials 
										presetMaterialID = getPresetIdForSimpleAccessories((EntityObject) paintable, shape, textureInfo, color);
									}
									
									// If we still don't have a preset material yet, we look at the fx.dat
									// file and use some rules from there...
									if (presetMaterialID == null && paintable instanceof EntityObject) {
										presetMaterialID = getPresetIdFromFxFinishesPropertiesFile((EntityObject) paintable, shape);
									}
								}

								// Light and screen materials replace whatever material was chosen,
								// and may also change the transparency, colour and texture flag.
								if(callback.allowLightMaterials()) {
									material = assignRenderMaterialToLights(ceilingLight2, ceilingPotLight, ceilingRectLight, recessedFluorescent, skyLight, lightEntity, lightMaterial,
										    customLightMaterial, flatscreenroxy, flatscreenLightMaterial2, areaFlatscreenLightMaterial, otherFlatscreenLightMaterial,
										    textureInfo, transparency, color, material);
								}
								
								// Small transparent pieces get a shared "Glass" material: fewer
								// than 50 corners, not a catalog part, and no layer transparency.
								// Layered transparent shapes instead lose their shadows.
								if (layerOffsetFactor == 0 && transparency[0] > 0 && material == null && (group == null || (vertexCount < 50  && group != null && !(group.getIceEntity() instanceof BasicCatalogPart)))) {
									material = IceRenderMaterial.getNewOrExistingMaterial("Glass", null, false);
								} else if (layerOffsetFactor != 0 && transparency[0] > 0) {
									castShadows = false;
								}

								if (paintable != null) {
									// Floor shapes never cast shadows or bake, and they record
									// their index so bake mode skips them. Reflectivity is a
									// percentage, so 25 becomes 0.25.
									if (paintable instanceof BasicFloorLayer || (paintable instanceof BasicFloor3DPainter && shape.getName().equals("FloorTopSlab"))) {
										castShadows = false;
										doTheBake = false;
										IceRenderClient.floor_index = IceRenderClient.cur_count;
										if(callback.allowTransferFxFinish()) {
											 material = IceRenderMaterialParameter.getFloorMaterial((FinalRenderTest.frOptions.getFloat("floorReflectivity") / 100.0f), color, textureInfo.useTexture() ? textureInfo.getColorTexture() : null, transparency[0], textureInfo.useTexture() && textureInfo.hasTransparencyInAlpha() ? textureInfo.getColorTexture() + ICE_RENDER_ALPHA_TEXTURE_SUFFIX : null);
										}
									}
								}

								boolean quads;
								if (geom instanceof QuadArray) {
									quads = true;
								} else {
									quads = false;
								}

								String renderMaterial = "";
								
								// Material parameters are built only in transfer mode; AO-init
								// mode only advances ao_count.
								if (callback.isTransferSceneMode()) {
									String[] materialParamsStr = null;

									if(callback.allowTransferFxFinish()) { 
										boolean doubleSided = false;
										PolygonAttributes polygonAttributes = appearance.getPolygonAttributes();
										if (polygonAttributes != null) {
											// A BACK face-cull mode marks the material as
											// double-sided.
											if (polygonAttributes.getFaceCullMode() == FaceCullMode.BACK) {
												doubleSided = true;
											}
										}
										
										// A preset applies only when materials are enabled and its
										// group is enabled. The entity's brightness attribute,
										// default 1, is multiplied by 300.
										if (presetMaterialID != null) {
											preset = presetRenderMaterials.get(presetMaterialID);
											if (preset != null 
													&& FinalRenderTest.frOptions.getBoolean("materialsEnable") 
													&& FinalRenderTest.frOptions.getBoolean("enableMaterialGroup"
													    + preset.getMaterialGroup())) {
												float brightnessFactor = 1.0f;
												int shadow_quality = 150;
												
												if (paintable != null && paintable instanceof TransformableEntity) {
													brightnessFactor = ((TransformableEntity)paintable).getAttributeValueAsFloat("IceRenderLightBrightness", brightnessFactor);
													shadow_quality = getObjectAreaQualitySamplesFromDataOrProperties((TransformableEntity) paintable);
												}
												material = preset.getMaterial(presetRenderMaterials, parameterDefinitions, color, textureInfo.useTexture() ? textureInfo.getColorTexture() : null, transparency[0], textureInfo.useTexture() && textureInfo.hasTransparencyInAlpha() ? textureInfo.getColorTexture() + ICE_RENDER_ALPHA_TEXTURE_SUFFIX : null, doubleSided, mappedTexturesForMaterial, castShadows, brightnessFactor * 300.0f, shadow_quality);
											}
										}
										
										// A material in the shape's user data overrides the
										// earlier one. Its texture text is split on '*'. The first
										// part is not used, and the rest fill the mapped texture
										// slots in order, leaving blank parts unset.
										if (shape.getUserData() != null) {
											String renderMat = Render3D.getUserDataMaterial(shape);
											if (renderMat != null && renderMat.length() > 0) {
												preset = presetRenderMaterials.get(renderMat.toLowerCase());
												if (preset != null && FinalRenderTest.frOptions.getBoolean("materialsEnable")  && FinalRenderTest.frOptions.getBoolean("enableMaterialGroup" + preset.getMaterialGroup())) {
													String textureStr = Render3D.getUserDataTexture(shape);
													if (textureStr != null && textureStr.indexOf('*') != -1) {
														if (mappedTexturesForMaterial == null) {
															mappedTexturesForMaterial = new String[IceRenderPresetMaterial.MappedTextureType.values().length];
														}
														
														// For "base*n.png* *s.png" the parts are [base,
														// n.png, " ", s.png]. Slot 0 gets "n.png", slot 1 is
														// left alone and slot 2 gets "s.png", provided the
														// array has at least three slots.
														String[] texParts = textureStr.split("\\*");
														String rt = texParts[0];
														for(int temp_i = 0; temp_i < mappedTexturesForMaterial.length; ++temp_i) {
															if(temp_i + 1 < texParts.length) {
																texParts[temp_i + 1] = texParts[temp_i + 1].trim();
																if(texParts[temp_i + 1].length() > 0) {
																	mappedTexturesForMaterial[temp_i] = texParts[temp_i + 1];
																}
															}
														}
													}
													
													material = preset.getMaterial(presetRenderMaterials, parameterDefinitions, color, textureInfo.useTexture() ? textureInfo.getColorTexture() : null, transparency[0], textureInfo.useTexture() && textureInfo.hasTransparencyInAlpha() ? textureInfo.getColorTexture() + ICE_RENDER_ALPHA_TEXTURE_SUFFIX : null, false, mappedTexturesForMaterial, castShadows, 300.0f, 450);
												}
											}
										}

										
										// Any shape still without a material gets the shared
										// "Generic" matte material built from its colour, texture,
										// transparency and alpha mask.
										if (material == null){
											material = IceRenderMaterial.getNewOrExistingMaterial("Generic", IceRenderMaterialParameter.getDefaultMaterialMatteParams(color, textureInfo.useTexture() ? textureInfo.getColorTexture() : null, transparency[0], textureInfo.useTexture() && textureInfo.hasTransparencyInAlpha() ? textureInfo.getColorTexture() + ICE_RENDER_ALPHA_TEXTURE_SUFFIX : null, doubleSided), true);
										}
										
										ArrayList<IceRenderMaterialParameter> materialParams_tmp = material.getParams();
										
										if (materialParams_tmp != null) {
											// Ambient occlusion is added to this material's own
											// parameter list before the list is turned into
											// strings.
											tryToAddAO(textureInfo, transparency[0], materialParams_tmp);

											materialParamsStr = new String[materialParams_tmp.size()];
											
											for(int temp_i = 0; temp_i < materialParamsStr.length; ++temp_i) {
												materialParamsStr[temp_i] = materialParams_tmp.get(temp_i).toString();
											}
										} else {
											materialParamsStr = new String[1];
											materialParamsStr[0] = new IceRenderMaterialParameter(-1, "none", new Float(0.0f)).toString();
										}
									}
								
									// Only shapes with vertices count as set up; empty ones are
									// still passed to outputShape.
									if (verts != null && verts.length > 0) {
										IceRenderClient.count_setupObject++;
									}
									
									callback.outputShape(IceRenderClient.obj_i, shape, currentTransform,
									    geom, textureInfo, anodized_special_case, castShadows, verts, uvs, indices,
									    doTheBake, vnomals_f, transparency, color, new IceRenderTraversalCallback.PresetMaterialInfo(presetMaterialID, material, materialParamsStr, mappedTexturesForMaterial), quads ? 1 : 0);
								} else {
									// In AO-init mode opaque shapes advance ao_count, keeping the
									// same numbering as the AO-push pass.
									if (transparency[0] == 0) {
										IceRenderClient.ao_count++;
									}
								}

								IceRenderClient.obj_i++;
							}

							// Progress is 10 + 90 * cur_count / total_count. With 50 of 200 shapes
							// done that is 32. The threshold rises by only 10 per shape, so a jump
							// from 10 to 35 logs once and moves the threshold to 20.
							int progressAmount = (int) ((float)IceRenderClient.cur_count * 90.0f / IceRenderClient.total_count + 10.0f);
							
							if (progressAmount >= progress) {
								logTransferProgress(callback, progressAmount);
								progress += 10;
							}

							// updating the transfer window with progress
							if(callback.allowUpdateProgressBar())
							{
								IceProgressManager.updateProgressStatus((int) ((float)IceRenderClient.cur_count * 90.0f / IceRenderClient.total_count + 10.0f), IceProgressManager.ICEProgressStatusOwnerID.RENDER_CAPTURE);
							}
						}
						
						// Every shape that passes the geometry filter advances this, in every
						// mode, which keeps the bake and floor indices consistent across passes.
						IceRenderClient.cur_count++;
					}
				}
			}
		} else if (node instanceof GroupNode) {
			GroupNode sgn = (GroupNode) node;

			// A group that is not renderable cuts off its whole subtree.
			if (!sgn.isRenderable()) {
				return;
			}
			
			if(node instanceof IceBranchGroup) {
				callback.handleIceBranchGroup((IceBranchGroup)node);
			}
			
			// For a group named "LOD", the first-group-child chain is followed down to a Switch,
			// and that Switch's last child is used in place of the group. If no Switch is found,
			// the group itself is used.
			if (((GroupNode)node).getName().equalsIgnoreCase("LOD")) {
				node = getSwitchFromGroup((GroupNode)node);
				if(node != null) {
					node = ((Switch)node).getChild(((Switch)node).numChildren() - 1);					
				}
				if(node == null) {
					node = sgn;
				}
			}
			
			if (node instanceof Switch) {
				boolean fullLODexport = true;
				// When the callback asks for it, switches named "GLODS" and switches owned by an
				// EntityProxy export only child 0.
				if (callback.transferLODMostDetailedChildOnly()) {
					// Only the first child is exported for these level-of-detail switches
					Paintable entity = Utility3D.getEntityFromNode(node);
					if ((node.getName().equals("GLODS"))
							|| (entity != null && entity instanceof EntityProxy)) {
						fullLODexport = false;
						traverseGeometryCore(callback, rootNode, ((GroupNode) node).getChild(0), vNormalsAngle);
					}
				}
				if (fullLODexport) {
					// Otherwise only the visible children of a switch are visited; light origin
					// and target entities have all their children visited.
					Paintable paintable = Utility3D.getEntityFromNode(node);
					for (int i = 0; i < ((GroupNode) node).numChildren(); i++) {
						if (paintable instanceof IceRenderLightOrigin || paintable instanceof IceRenderLightTarget || ((Switch) node).isVisible(((GroupNode) node).getChild(i))) {
							traverseGeometryCore(callback, rootNode, ((GroupNode) node).getChild(i), vNormalsAngle);
						}
					}
				}
			} else {
				for (int i = 0; i < ((GroupNode) node).numChildren(); i++) {
					traverseGeometryCore(callback, rootNode, ((GroupNode) node).getChild(i), vNormalsAngle);
				}
			}
		}
	}
	
  /**
   * Returns the texture coordinates of the given set, one pair per index.
   * 
   * @param geom
   * @param indexes
   * @param texCoordSetCount
   * @return
   */
  private static float[] getExplodedUvs(Geometry geom, int[] indexes, int texCoordSetCount)
  {
  	// Gathers one UV pair per index. For indexes [2, 0] and coordinates [u0, v0, u1, v1, u2, v2],
  	// the result is [u2, v2, u0, v0].
  	float[] explodedUvs = new float[indexes.length * 2];
  	
	float[] texCoords = geom.getTexCoordsData(texCoordSetCount).getData();
    for(int temp_i = 0; temp_i < indexes.length; ++temp_i) {
    	explodedUvs[temp_i * 2 + 0] = texCoords[indexes[temp_i] * 2 + 0];
    	explodedUvs[temp_i * 2 + 1] = texCoords[indexes[temp_i] * 2 + 1];
    }
    
  	return explodedUvs;
  }
  
  /**
	 * 
	 * @param ceilingLight2
	 * @param ceilingPotLight
	 * @param ceilingRectLight
	 * @param recessedFluorescent
	 * @param skyLight
	 * @param lightEntity
	 * @param lightMaterial
	 * @param customLightMaterial
	 * @param flatscreenLightMaterial
	 * @param flatscreenLightMaterial2
	 * @param areaFlatscreenLightMaterial
	 * @param otherFlatscreenLightMaterial
	 * @param textureInfo
	 * @param transparency
	 * @param color
	 * @param material
	 * @return
	 */
  private static IceRenderMaterial assignRenderMaterialToLights(AccessoryEntity ceilingLight2,
			AccessoryEntity ceilingPotLight, AccessoryEntity ceilingRectLight, AccessoryEntity recessedFluorescent, IceRenderInteriorSkyLightInterface skyLight, EntityObject lightEntity,
			boolean lightMaterial, boolean customLightMaterial, boolean flatscreenLightMaterial, boolean flatscreenLightMaterial2,
			boolean areaFlatscreenLightMaterial, boolean otherFlatscreenLightMaterial, TextureInfo textureInfo, float[] transparency,
	    float[] color, IceRenderMaterial material) {

  	if(lightMaterial) {
		// Bulb brightness is the base brightness times the attribute, scaled by lamp kind. With
		// base 2 and attribute 10, a pot light gets 20 * 0.02 = 0.4. A material is built only
		// above the threshold; otherwise the incoming material is returned.
		float brightness = IceRender.getBaseBrightness(FinalRenderTest.frOptions) * lightEntity.getAttributeValueAsFloat("IceRenderLightBrightness");
		if(ceilingLight2 != null) {
			brightness *= 0.01f;
		} else if(ceilingPotLight != null) {
			brightness *= 0.02f;
		} else if(ceilingRectLight != null) {
			brightness *= 0.001f;
		} else if(recessedFluorescent != null) {
			brightness *= 0.001f;
		} else if(skyLight != null) {
			brightness *= 0.0005f;
		}
		// A glowing bulb drops its texture and transparency and takes the light's colour.
		if (brightness > IceRenderClient.BRIGHTNESS_THRESHOLD) {
			textureInfo.setUseTexture(false);
			transparency[0] = 0;
			String colorStr = lightEntity.getAttributeValueAsString("IceRenderLightColor");
			String[] rgb = colorStr.split(",");
			color[0] = Float.parseFloat(rgb[0]) / 255.0f;
			color[1] = Float.parseFloat(rgb[1]) / 255.0f;
			color[2] = Float.parseFloat(rgb[2]) / 255.0f;

			String name = "Light Material";
			ArrayList<IceRenderMaterialParameter> params = new ArrayList<IceRenderMaterialParameter>();
			
			int areaSampleQualityInfo = getObjectAreaQualitySamplesFromDataOrProperties(lightEntity);
			
			params.add(new IceRenderMaterialParameter(0, "intensity", new Float(brightness)));
			params.add(new IceRenderMaterialParameter(0, "samples", new Float(areaSampleQualityInfo)));
			params.add(new IceRenderMaterialParameter(0, "store_with_gi", new Float(0)));
			material = IceRenderMaterial.getNewOrExistingMaterial(name, params, true);
		}
	} else if(flatscreenLightMaterial) {
		// flatscreenLightMaterial is the caller's flatscreenroxy flag. Screens become opaque, and
		// sky-light shapes also take the light's colour and drop their texture.
		transparency[0] = 0;
		if(skyLight != null) {
			textureInfo.setUseTexture(false);
			String colorStr = lightEntity.getAttributeValueAsString("IceRenderLightColor");
			String[] rgb = colorStr.split(",");
			color[0] = Float.parseFloat(rgb[0]) / 255.0f;
			color[1] = Float.parseFloat(rgb[1]) / 255.0f;
			color[2] = Float.parseFloat(rgb[2]) / 255.0f;
		}

		String name = "Screen Material";
		ArrayList<IceRenderMaterialParameter> params = new ArrayList<IceRenderMaterialParameter>();

		// Intensity is the brightness attribute. Bulbs and custom lights converted under auto
		// lighting use 1.0 instead.
		float paramFloat0 = lightEntity.getAttributeValueAsFloat("IceRenderLightBrightness");
		if(areaFlatscreenLightMaterial || otherFlatscreenLightMaterial) {
			paramFloat0 = 1.0f;
		}
		
		int areaSampleQualityInfo = getObjectAreaQualitySamplesFromDataOrProperties(lightEntity);
		
		params.add(new IceRenderMaterialParameter(0, "intensity", new Float(paramFloat0)));
		// Samples are 450 for screens, and follow the shadow-quality setting for sky lights.
		if(skyLight == null) {
			params.add(new IceRenderMaterialParameter(0, "samples", new Float(450.0f)));
		}
		else {
			params.add(new IceRenderMaterialParameter(0, "samples", new Float(areaSampleQualityInfo)));
		}
		params.add(new IceRenderMaterialParameter(0, "", new Float(0)));
		params.add(new IceRenderMaterialParameter(0, "", new Float(0)));
		material = IceRenderMaterial.getNewOrExistingMaterial(name, params, true);
	} else if(customLightMaterial) {
		
		transparency[0] = 0;
		// When "IceRenderLightUseColor" is true (the default) the texture is dropped. The colour
		// is replaced when that flag is set or when a texture is still in use.
		boolean giFlatLight = lightEntity.getAttributeValueAsBoolean("IceRenderLightUseColor", true);
		if (giFlatLight) {
			textureInfo.setUseTexture(false);
		}
		String colorStr = lightEntity.getAttributeValueAsString("IceRenderLightColor");
		String[] rgb = colorStr.split(",");
		if (giFlatLight || textureInfo.useTexture()) {
			color[0] = Float.parseFloat(rgb[0]) / 255.0f;
			color[1] = Float.parseFloat(rgb[1]) / 255.0f;
			color[2] = Float.parseFloat(rgb[2]) / 255.0f;
		}

		String name = "Screen Material";
		ArrayList<IceRenderMaterialParameter> params = new ArrayList<IceRenderMaterialParameter>();
  	
  	float brightness = lightEntity.getAttributeValueAsFloat("IceRenderLightBrightness");
  	
		int areaSampleQualityInfo = getObjectAreaQualitySamplesFromDataOrProperties(lightEntity);
		
		params.add(new IceRenderMaterialParameter(0, "intensity", new Float(brightness)));
		params.add(new IceRenderMaterialParameter(0, "samples", new Float(areaSampleQualityInfo)));
		params.add(new IceRenderMaterialParameter(0, "", new Float(1)));
		params.add(new IceRenderMaterialParameter(0, "", new Float(1)));
		material = IceRenderMaterial.getNewOrExistingMaterial(name, params, true);
		
  	} else if(flatscreenLightMaterial2 && FinalRenderTest.frOptions.getBoolean("materialsEnable")) {
  		// The other parts of screen entities become "Plastic" when materials are enabled.
  		material = IceRenderMaterial.getNewOrExistingMaterial("Plastic", null, true);
  	}
  	
  	return material;
  }
  
  /**
   * Allows direct hard-coding of fxFinish name.
   * @param shapeID
   * @param fxFinish
   */
  public static void registerHardCodedFxFinish(String shapeID, String fxFinish) {
  	// A later registration for the same shape name replaces the earlier one.
  	hardCodedFxFinishRegistry.put(shapeID, fxFinish);
  }
  
  /**
   * Assigns materials/fx to specific accessory objects by shape name.
   * 
   * @param object
   * @param shape
   * @param textureInfo
   * @param colorRgb
   */
  public static String getPresetIdForSimpleAccessories(EntityObject object, Shape3D shape, TextureInfo textureInfo, float[] colorRgb) {
  	String fxMaterialId = null;
  	
  	// Returns null when the renderer or fx finishes are off. Otherwise exact shape names are
  	// matched in a fixed order, and the registry is consulted last.
  	if (IceBoxConfiguration.isRendererEnabled() && areFxFinishesEnabled()) {
      boolean isFloorLamp = false;
      boolean isWallSconce = false;
      if (object instanceof AccessoryEntity || object instanceof DesignEntity) {
      	// Determine if we are on the floor lamp or wall sconce.
      	if (object instanceof AccessoryEntity) {
      		// Only accessories can be floor lamps or wall sconces; a DesignEntity keeps both flags
      		// false.
      		String optionId = ((AccessoryEntity)object).getCurrentOption().getId();
      		if(optionId.equals("LightFloorLampOption")) {
      			isFloorLamp = true;
      		} else if(optionId.equals("LightWallSconceOption01")) {
      			isWallSconce = true;
      		}
      	}
      }
      
      String name = shape.getName();
      if (name.equals("CHAIR_FRAME_SIDE-NO-FINISH_UV1_Generic Wood Side Chair.CHAIR_FRAME_SIDE-NO-FINISHCompleteMap") || // Generic textured chair frame side.
      			name.equals("CHAIR_FRAME-NO-FINISH_UV1_Generic Wood Side Chair.CHAIR_FRAME-NO-FINISHCompleteMap") || // Generic textured chair frame.
      			name.equals("CHAIR_TABLE-NO-FINISH_UV1_GenericTraining Chair.CHAIR_TABLE-NO-FINISHCompleteMap") // Generic textured side table.
      		) {
      	if (textureInfo != null) {
      		textureInfo.setUseTexture(true);
      	}
      	fxMaterialId = "veneer";
      } else if (name.equals("Casters") ||
      			name.equals("PhoneLowRes_UV1_PhoneLowResCompleteMap") ||
      			name.equals("handles") ||
      			name.equals("FaxMachine-NO-FINISH_UV1_FaxMachine.CompleteMap") ||
      			name.equals("KeyboardV2_UV1_KeyboardV2CompleteMap") ||
      			name.equals("Keyboard_UV3_Keyboard") ||
      			name.equals("iPad-NO-FINISH_UV1_Apple-iPad.CompleteMap") ||
      			name.equals("iPhone_UV3_iPhone") ||
      			name.equals("iPod-NO-FINISH_UV1_Apple-iPod.CompleteMap") ||
      			name.equals("StaplerLowRes_UV1_StaplerLowResCompleteMap") ||
      			name.equals("CHAIR-SEAT-NO-FINISH_UV1_GenericTraining Chair.CHAIR-SEAT-NO-FINISHCompleteMap") ||
      			name.equals("CHAIR-SHELL-NO-FINISH_UV1_GenericTraining Chair.CHAIR-SHELL-NO-FINISHCompleteMap") ||
      			name.equals("CHAIR-SHELF-NO-FINISH_UV1_GenericTraining Chair.CHAIR-SHELF-NO-FINISHCompleteMap") || 
      			name.equals("CHAIR-CASTOR-NO-FINISH_UV1_GenericTraining Chair.CHAIR-CASTOR-NO-FINISHCompleteMap") ||
      			name.equals("CHAIR_ARMS-NO-FINISH_UV1_Generic Office Chair.CHAIR_ARMS-NO-FINISHCompleteMap") ||
      			name.equals("CASTOR-NO-FINISH_UV1_Generic Office Chair.CASTOR-NO-FINISHCompleteMap") ||
      			name.equals("CHAIR_FRAME-NO-FINISH_UV1_Generic Office Chair.CHAIR_FRAME-NO-FINISHCompleteMap") 
      		) {
      	fxMaterialId = "plastic";
      } else if (name.equals("Drawer Front") ||
      			name.equals("Main Body") ||
      			name.equals("Lock") ||
      			name.equals("TrashCanLowRes_UV1_TrashCanLowResCompleteMap") ||
      			name.equals("DSCF7204-NO-FINISH_UV1_DSCF7204.DSCF7204-NO-FINISHCompleteMap")
      		) {
      	fxMaterialId = "painted metal";
      } else if (name.equals("BallLowRes") ||
      			name.equals("Chair_Base-Wheels") ||
      			name.equals("Chair_Base-Legs") ||
      			name.equals("Chair_Arm") || 
      			name.equals("Chair_Base-WheelSup") ||
      			name.equals("Chair_Base-Center")
  			) {
      	fxMaterialId = "plastic";
      } else if (name.equals("table top")) {
      	if (textureInfo != null) {
      		textureInfo.setUseTexture(true);
      	}
      	fxMaterialId = "veneer";
      } else if (name.startsWith("Cylinder1") ||
      			name.equals("CHROME-NO-FINISH_UV1_Generic Wood Side Chair.CHROME-NO-FINISHCompleteMap") || // Generic textured side chair.
      			name.equals("CHROME-ARM-NO-FINISH_UV1_GenericTraining Chair.CHROME-ARM-NO-FINISHCompleteMap") ||
      			name.equals("CHROME-NO-FINISH_UV1_Generic Office Chair.CHROME-NO-FINISHCompleteMap") ||
      			name.equals("CHROME-ARMS-NO-FINISH_UV1_Generic Office Chair.CHROME-ARMS-NO-FINISHCompleteMap") ||
      			name.equals("CHROME-BACK-NO-FINISH_UV1_Generic Office Chair.CHROME-BACK-NO-FINISHCompleteMap")
  			) {
      	if (textureInfo != null) {
      		textureInfo.setUseTexture(false);
      	}
      	if (colorRgb != null) {
      		colorRgb[0] = 0.75f;
      		colorRgb[1] = 0.75f;
      		colorRgb[2] = 0.75f;
      	}
      	fxMaterialId = "chrome";
      } else if (name.startsWith("LampBase_UV1") || !(isFloorLamp || isWallSconce) && name.startsWith("LampShade_UV1")) {
      	// Lamp bases, and lamp shades that are not on a floor lamp or sconce, become painted
      	// metal. The grey set first is always overwritten by the "IceRenderAccessoryColor"
      	// attribute, given as 0 to 255 values.
      	if (textureInfo != null) {
      		textureInfo.setUseTexture(false);
      	}
      	if (colorRgb != null) {
      		colorRgb[0] = 0.25f;
      		colorRgb[1] = 0.25f;
      		colorRgb[2] = 0.25f;
      		String colorStr = object.getAttributeValueAsString("IceRenderAccessoryColor");
      		String[] rgb = colorStr.split(",");
      		colorRgb[0] = Float.parseFloat(rgb[0]) / 255.0f;
      		colorRgb[1] = Float.parseFloat(rgb[1]) / 255.0f;
      		colorRgb[2] = Float.parseFloat(rgb[2]) / 255.0f;
      	}
      	fxMaterialId = "painted metal";
      } else if ((isFloorLamp || isWallSconce) && shape.getName().startsWith("LampShade_UV1")) {
      	if (textureInfo != null) {
      		textureInfo.setUseTexture(false);
      	}
      	if (colorRgb != null) {
      		colorRgb[0] = 0.75f;
      		colorRgb[1] = 0.75f;
      		colorRgb[2] = 0.75f;
      	}
      	// The shade of a floor lamp or sconce becomes light grey and is assigned a lamp-shade
      	// preset.
      	if (isFloorLamp) {
      		fxMaterialId = "lamp shade";
      	} else if (isWallSconce) {
      		fxMaterialId = "lamp shade thin";
      	}
      } else {
      	// A shape name with no built-in rule falls back to the hard-coded registry; an unknown
      	// name gives null.
      	String found = hardCodedFxFinishRegistry.get(name);
      	if (found != null) {
      		fxMaterialId = found;
      	}
      }	
  	}
  	
  	return fxMaterialId;
  }
  
  /**
   * 
   * @param callback
   * @param percent
   */
  private static void logTransferProgress(SceneGraphTraversalCallback callback, int percent) {
  	// The percentage is padded to two digits, so 5 is logged as "05 %".
  	logger.info(String.format("transferring data to %s ...%02d %%", callback.getTransferName(), percent));
  }
  
  /**
   * 
   * @param textureInfo
   * @param transparency
   * @param params
   */
  private static void tryToAddAO(TextureInfo textureInfo, float transparency, ArrayList<IceRenderMaterialParameter> params) {
		// Ambient occlusion is skipped for transparent shapes and for textures with alpha
		// transparency.
		boolean ambient_occ = FinalRenderTest.frOptions.getBoolean("aoEnable", false);

		if (ambient_occ && transparency > 0) {
			ambient_occ = false;
		} else if (ambient_occ && textureInfo.hasTransparencyInAlpha()) {
			ambient_occ = false;
		}

		if (ambient_occ) {
			// The AO shader takes the next free shader index, and the diffuse_weight parameter is
			// pointed at that shader's name. If no diffuse_weight exists, shader 0 is used.
			int last_index = IceRenderPresetMaterial.getAvailableShaderIndex(params);
			IceRenderMaterialParameter lastDiffuseShader = IceRenderPresetMaterial.getParameter(params, 0, "diffuse_weight");
			int wt_index;
			if(lastDiffuseShader == null) {
				wt_index = 0;
			}
			else {
				wt_index = lastDiffuseShader.getShaderIndex();
			}
			IceRenderPresetMaterial.updateOrAddParameter(params, wt_index, "diffuse_weight", wt_index, "__shader" + last_index);
			
			params.add(new IceRenderMaterialParameter(last_index, "__shader" + last_index, "ambient_occlusion"));
			params.add(new IceRenderMaterialParameter(last_index, "samples", new Integer(FinalRenderTest.frOptions.getInt("aoSamples"))));
			params.add(new IceRenderMaterialParameter(last_index, "max_distance", new Float(FinalRenderTest.frOptions.getFloat("aoDistance"))));
			
			float darkColor = FinalRenderTest.frOptions.getFloat("aoDark");
			params.add(new IceRenderMaterialParameter(last_index, "dark", new float[] {darkColor, darkColor, darkColor}));
			float brightColor = FinalRenderTest.frOptions.getFloat("aoBright");
			params.add(new IceRenderMaterialParameter(last_index, "bright", new float[] {brightColor,brightColor,brightColor}));
		
			params.add(new IceRenderMaterialParameter(last_index, "ao_mode", new Integer(0)));
			params.add(new IceRenderMaterialParameter(last_index, "spread", new Float(0.6f)));
			params.add(new IceRenderMaterialParameter(last_index, "reflective", new Boolean(false)));
			params.add(new IceRenderMaterialParameter(last_index, "return_type", new Integer(0)));
			params.add(new IceRenderMaterialParameter(last_index, "occlusion_in_alpha", new Boolean(false)));
			params.add(new IceRenderMaterialParameter(last_index, "min_distance", new Float(0.0f)));
			params.add(new IceRenderMaterialParameter(last_index, "transparency", new Boolean(true)));
			params.add(new IceRenderMaterialParameter(last_index, "cliptrans", new Float(0.01f)));
			params.add(new IceRenderMaterialParameter(last_index, "selfonly", new Boolean(false)));
		}
  }
  
  /**
   * Returns the switch found by following the first group child at each level.
   * 
   * @param group
   * @return
   */
  private static GroupNode getSwitchFromGroup(GroupNode group)
  {
  	// Only the first GroupNode child is followed at each level. A Switch in a later sibling is
  	// never found, and the result is null.
  	GroupNode foundSwitch = null;
  	if(group != null)
  	{
	  	if(group instanceof GroupNode && group instanceof Switch) {
	  		return group;
	  	}
	  	else {
	  		ArrayList children = new ArrayList();
	  		group.getChildren(children);
	  		for(Object obj : children) {
	  			if(obj instanceof GroupNode) {
	  				foundSwitch = getSwitchFromGroup((GroupNode)obj);
	  				break;
	  			}
	  		}
	  	}
  	}

  	return foundSwitch;
  }
  
  /**
   * 
   * @param entity
   * @return
   */
  public static int getObjectAreaQualitySamplesFromDataOrProperties(EntityObject entity) {
  	// Low, Medium and High give 50, 150 and 450 samples; a missing or unknown quality gives 50.
  	// When the options override area-object shadow quality, the recognised levels take the option
  	// values instead.
  	int value = 50;
  	
  	String shadowQualityType = entity.getAttributeValueAsString("IceRenderLightShadowQuality");
  	if (shadowQualityType != null) {
  		if(shadowQualityType.equals("Low"))
  		{
  			value = 50;
  		}
  		else if(shadowQualityType.equals("Medium"))
  		{
  			value = 150;
  		}
  		else if(shadowQualityType.equals("High"))
  		{
  			value = 450;
  		}
  		
  		if(FinalRenderTest.frOptions.getBoolean("areaObjectShadowQualityOverride")) {
  			if(shadowQualityType.equals("Low")) {
  				value = FinalRenderTest.frOptions.getInt("areaObjectShadowQualityLow");
  			} else if(shadowQualityType.equals("Medium")) {
  				value = FinalRenderTest.frOptions.getInt("areaObjectShadowQualityMedium");
  			} else if(shadowQualityType.equals("High")) {
  				value = FinalRenderTest.frOptions.getInt("areaObjectShadowQualityHigh");
  			}
  		}
  	}
  	
  	return value;
  }
  
	/**
   * Multiplies all of the parent transformations together.
   * 
   * @param textureInfo
   * @param callback
   * @param leaf
   * @param anodized_special_case
   */
  public static void multiplyParentMatrices(TextureInfo textureInfo, SceneGraphTraversalCallback callback, Leaf leaf, boolean anodized_special_case) {
  	// Callers must set currentTransform to identity first, since this multiplies into it.
  	Transform3D tr = null;
  	
  	// Setting parent node to shape
  	boolean getTransparentPath = false;
  	if(leaf != null && currentTransform != null)
  	{
  		GroupNode parent = leaf.getParent();
  		while(parent != null)
  		{
  			// getTexturePath runs once for each IceBranchGroup ancestor, and each call clears
  			// textureInfo first, so the ancestor nearest the root decides the result.
  			if(parent instanceof IceBranchGroup && callback.allowOutputOfTexture()) {
  				getTexturePath(textureInfo, callback, parent, leaf, anodized_special_case);
  				getTransparentPath = true;
  			}
  			if (parent instanceof TransformGroup && ((TransformGroup)parent).getTransform() != null) {
  				tr = MathLibraryConversions.toJavaTransform3D(((TransformGroup)parent).getTransform());
  				allMatrices.add(tr);
  			}
  			parent = parent.getParent();
  		}
  		
  		tr = null;
  		// Parents were collected child first and are multiplied root first. A leaf under A, which
  		// sits under B, gives identity * B * A, mapping leaf coordinates to root coordinates.
  		for (int i = allMatrices.size()-1; 0 <= i; i--)
  		{
  			tr = allMatrices.get(i);
  			currentTransform.mul(tr);
  		}
  		
  		allMatrices.clear();
  		
  		// A shape with no IceBranchGroup above it still has its appearance textures checked, with
  		// no entity to fall back on.
  		if(callback.allowOutputOfTexture() && getTransparentPath == false) {
  			getTexturePath(textureInfo, callback, null, leaf, anodized_special_case);
  			getTransparentPath = true;
  		}
  	}
  }

  /**
   * Applies the given transform to texture coordinates, in place.
   * 
   * @param vertexData
   * @param parentTransform
   * @return
   */
  public static float[] getTransformedTexCoords(float[] vertexData, Transform3D parentTransform) {
  	// Changes vertexData in place and returns the same array. Each pair is treated as the point
  	// (u, v, 0), and a null transform leaves the data unchanged.
  	float[] uvs = vertexData;
	int uvCount = vertexData.length / 2;
	int index = 0;
  	if(parentTransform != null)
  	{
		for( int i = 0; i < uvCount; i++ ){
			pt.x = vertexData[index++];
			pt.y = vertexData[index++];
			pt.z = 0;
			parentTransform.transform(pt);
			vertexData[index - 2] = pt.x;
			vertexData[index - 1] = pt.y;
		}
  	}
  	return uvs;
  }
  
  /**
   * 
   * @param verts
   * @param parentTransform
   */
  public static void transformFloatPoints(float[] verts, Transform3D parentTransform) {
		int step = 1;
		int index = 0;
    // Changes verts in place, one xyz triple at a time, using the shared currentTuple.
    for (int i = 0; i < verts.length; i = i + 3)
		{
			currentTuple.x = verts[i];
			currentTuple.y = verts[i + step];
			currentTuple.z = verts[i + step + 1];
			parentTransform.transform(currentTuple);
			verts[i] = currentTuple.x;
			verts[i + step] = currentTuple.y;
			verts[i + step + 1] = currentTuple.z;
		}
  }
  
  public static boolean checkUVs(float[] uvs) {
  	boolean flip = false;
  	
    // True when any u value differs from the first one; v values are not compared. [0.5, 0, 0.5,
    // 1] gives false.
    float upperU = uvs[0];
    for (int i = 2; i < uvs.length; i += 2) {
      if (upperU != uvs[i]) {
        flip = true;
        break;
      }
    }
    
    return flip;
  }

  /**
   * Checks whether the entity owning the leaf has any materials.
   * 
   * @param leaf
   * @return
   */
  private static boolean glassHasMaterial(Leaf leaf) {
    // Walks up to the nearest IceBranchGroup and reports whether its entity's compiled material
    // list is non-empty.
    GroupNode branch = leaf.getParent();
    while (branch != null && !(branch instanceof IceBranchGroup)) {
      branch = branch.getParent();
    }
    boolean hasMaterial = false;
    if (branch != null && branch instanceof IceBranchGroup) {
      Paintable entity = ((IceBranchGroup) branch).getIceEntity();
      if (entity != null && entity instanceof TypeableEntity) {
        TypeableEntity ice_item = (TypeableEntity) entity;
        ice_item.compileMaterialList();
        Vector textures = new Vector();
        textures = ice_item.getListOfMaterials();
        if (textures != null && !textures.isEmpty()) {
          hasMaterial = true;
        }
      }
    }
    return hasMaterial;
  }
  
  /**
   * Selects which 2D texture getTransferrableTexture returns: the first one for LIGHTMAP, the last
   * one for COLOR.
   */
  public enum TransferrableTexture {
  	LIGHTMAP,
  	COLOR
  }
  
  /**
   * Get path of texture.
   * 
   * @param textureInfo
   * @param callback
   * @param branch
   * @param leaf
   * @param anodized_special_case
   */
  @SuppressWarnings("unused")
	private static void getTexturePath(TextureInfo textureInfo, SceneGraphTraversalCallback callback, GroupNode branch, Leaf leaf, boolean anodized_special_case) {
    // Checking if there is a texture attached to shape.
  	textureInfo.setColorTexture(null);
  	// Both paths are cleared first, so each call replaces what an earlier ancestor found.
  	textureInfo.setLightMap(null);
    if (textureInfo.getColorTexture() == null && leaf instanceof Shape3D) {
    	Shape3D shape = (Shape3D) leaf;
    	
      if (shape.getAppearance() != null) {
        Appearance appearance = shape.getAppearance();
        // The appearance's own colour texture comes first and is written out; the lightmap is
        // fetched only for anodized shapes.
        Texture colorTexture = getTransferrableTexture(appearance, TransferrableTexture.COLOR);
        Texture lightMapTexture = null;
        if (anodized_special_case) {
        	lightMapTexture = getTransferrableTexture(appearance, TransferrableTexture.LIGHTMAP);
        }
        String colorTexturePath = null;
        String lightMapTexturePath = null;
        TextureImage2D colorTextureImage;
        TextureImage2D lightMapTextureImage;
        if (colorTexture != null) {
        	colorTextureImage = (TextureImage2D) colorTexture.getImage(0);
        	try {
        		// The path stored is the file name the writer returns, or null when the image
        		// could not be written.
        		colorTexturePath = writeOutTextureForTransferLater(textureInfo, callback.getOutputTexturePath(), colorTextureImage, callback.doTextureOutput(), colorTexture, true, null, null);
        	} catch (IOException e) {
        		logger.error("Problem writing out transferrable COLOR texture to " + callback.getTransferName() + " "+ callback.getOutputTexturePath(), e);
        	}
        	textureInfo.setColorTexture(colorTexturePath);
        }
        if (lightMapTexture != null) {
        	lightMapTextureImage = (TextureImage2D) lightMapTexture.getImage(0);
        	try {
        		lightMapTexturePath = writeOutTextureForTransferLater(textureInfo, callback.getOutputTexturePath(), lightMapTextureImage, callback.doTextureOutput(), lightMapTexture, false, null, null);
        	} catch (IOException e) {
        		logger.error("Problem writing out transferrable LIGHTMAP texture to " + callback.getTransferName() + " "+ callback.getOutputTexturePath(), e);
        	}
        	textureInfo.setLightMap(lightMapTexturePath);
        }
      }
    }
    
    // With no appearance texture, the entity's material list is searched. The fallback path is
    // stored as the full image path.
    if(textureInfo.getColorTexture() == null) {
      if (IceRenderClient.materials != null) {
        IceRenderClient.materials.clear();
      }
      if (branch != null) {
        Paintable entity = ((IceBranchGroup) branch).getIceEntity();
        if (entity != null && entity instanceof TypeableEntity) {
          TypeableEntity ice_item = (TypeableEntity) entity;
          ice_item.compileMaterialList();
          IceRenderClient.materials = ice_item.getListOfMaterials();
          if (IceRenderClient.materials != null) {
            Object o;
            String desc = null;
            synchronized (IceRenderClient.materials) {
              for (int i = 0; i < IceRenderClient.materials.size(); i++) {
                o = IceRenderClient.materials.get(i);
                if (o instanceof QuoteMaterialContainer) {
                  QuoteMaterialContainer qmc = (QuoteMaterialContainer) o;
                  desc = qmc.getDescription();
                  // A qualifying entry has a description containing "SurfaceFinish" and an image
                  // path that is not null and does not contain "null". The loop does not stop, so
                  // the last qualifying entry wins.
                  if (desc != null && desc.indexOf("SurfaceFinish") != -1 && qmc.getImagePath() != null && !(qmc.getImagePath().indexOf("null") != -1)) {
                    textureInfo.setColorTexture(qmc.getImagePath());
                    // Checking to see if it is actually a picture.
                    try {
                      // The image header is read through a reader chosen by the file suffix.
                      // Images of 1x1 or smaller are dropped. When the file cannot be read or no
                      // reader exists, the path stays set.
                      int spot = textureInfo.getColorTexture().lastIndexOf(".");
                      ImageReader reader = ImageIO.getImageReadersBySuffix(textureInfo.getColorTexture().substring(spot + 1, textureInfo.getColorTexture().length())).next();
                      ImageInputStream imageInputStream = ImageIO.createImageInputStream(new File(textureInfo.getColorTexture()));
                      if (imageInputStream != null) {
                        reader.setInput(imageInputStream, true);
                        int originalWidth = reader.getWidth(0);
                        int originalHeight = reader.getHeight(0);
                        if (IceRenderClient.cur_count == IceRenderClient.bakeObject) {
                        	textureInfo.setWidth(originalWidth);
                        	textureInfo.setHeight(originalHeight);
                        }
                        if (originalWidth <= 1 && originalHeight <= 1) {
                          textureInfo.setColorTexture(null);
                        }
                      } else {
                      	textureInfo.setColorTexture(null);
                      }
                    } catch (IOException | NoSuchElementException e) {
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * 
   * @param textureInfo
   * @param path
   * @param textureImage
   * @param allowTextureOutput
   * @param texture
   * @param checkForAlphaDifference
   * @param textureBI
   * @param filePrifix
   * @return
   * @throws IOException
   */
  private static String writeOutTextureForTransferLater(TextureInfo textureInfo, String path, TextureImage2D textureImage, boolean allowTextureOutput, Texture texture, boolean checkForAlphaDifference, BufferedImage textureBI, String filePrifix) throws IOException {
  	// Uses the texture's image when there is one, otherwise textureBI. For the texture image, the
  	// unflipped copy is preferred.
  	String textureName = null;
  	BufferedImage bufferedImage = null;
  	if(textureImage != null) {
  		bufferedImage = textureImage.getBufferedImage(false);
  		if(bufferedImage == null) {
  			bufferedImage = textureImage.getBufferedImage(true);
  		}
  	} else {
  		bufferedImage = textureBI;  	
  	}

  	if (bufferedImage != null) {
    	int width = bufferedImage.getWidth();
    	int height = bufferedImage.getHeight();
    	
    	// With output allowed, an image 1 or 2 pixels wide or tall is scaled up so that side
    	// becomes 3. A 2x256 image scales by 1.5 and 1, giving 3x256.
    	if (allowTextureOutput && ((width >= 1 && width <= 2) || (height >= 1 && height <= 2))) {
    		float normalizeX = 3.0f/width;
    		if (width > 2) {
    			normalizeX = 1.0f;
    		}
    		float normalizeY = 3.0f/height;
    		if (height > 2) {
    			normalizeY = 1.0f;
    		}
    		bufferedImage = ImageUtilities.scaleImage(bufferedImage, normalizeX, normalizeY);
    	}
    	
    	// The bake object records its size before any scaling.
    	if (checkForAlphaDifference && cur_count == bakeObject) {
    		textureInfo.setWidth(width);
    		textureInfo.setHeight(height);
    	}
    	
    	if (width >= 1 && height >= 1) {
    		String textureMapPath = "";
    		File textureFile;
    		// The file is named after the texture's hash code, or after the prefix when there is
    		// no texture.
    		if (texture != null) {
    			textureMapPath = texture.hashCode() + "";
    		} else {
    			textureMapPath = filePrifix + "";
    		}
    		textureFile = new File(path + "\\" + textureMapPath + ".png");
    		textureName = textureFile.getName();
    		// An existing file is reused unless a prefix is given, so background images are
    		// rewritten every time.
    		if (!textureFile.exists() || filePrifix != null) {
    			ImageIO.write(bufferedImage, "png", textureFile);
    		}
    		// An existing mask counts only when output is allowed. Otherwise the pixels are
    		// checked for transparency, and the mask is written only when output is allowed.
    		if (bufferedImage.getColorModel().hasAlpha()) {
    			File textureAlphaFile = new File(path + "\\" + textureMapPath + ".png" + ICE_RENDER_ALPHA_TEXTURE_SUFFIX);
    			if (allowTextureOutput && textureAlphaFile.exists()) {
    				textureInfo.setHasTransparencyInAlpha(true);
    			} else if (ImageUtilities.hasTransparency(bufferedImage)) {
    				textureInfo.setHasTransparencyInAlpha(true);
    				if (allowTextureOutput) {
    					ImageIO.write(makeAlphaImage(bufferedImage), "png", textureAlphaFile);
    				}
    			}
    		}
    	} else {
    		textureName = null;
    	}
  	} else {
    	textureName = null;
  	}
  	
  	return textureName;
  }
  
  /**
   * Makes a grayscale mask out of the alpha channel and returns it. If there
   * is no alpha channel, the result is all white.
   * 
   * @param image
   * @return
   */
  private static BufferedImage makeAlphaImage(BufferedImage image) {
  	BufferedImage alphaTexture = null;
  	
  	int width = image.getWidth();
  	int height = image.getHeight();
  	
  	alphaTexture = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
  	int rgbPixel = 0;
  	int alphaValue;
  	
  	for (int y = 0; y < height; y++) {
  		for (int x = 0; x < width; x++) {
  			// Each pixel's alpha becomes an equal grey, so ARGB 0x80FF0000 gives grey 128. Images
  			// without alpha read as 255 and come out white.
  			rgbPixel = (image.getRGB(x, y) >> 24) & 0x000000ff;
  			alphaValue = (255 << 24) | (rgbPixel << 16) | (rgbPixel << 8) | rgbPixel;
  			alphaTexture.setRGB(x, y, alphaValue);
  		}
  	}
  	
  	return alphaTexture;
  }
  
  /**
   * Writes the first image of the texture as a PNG to the specified directory.
   * 
   * @param path
   * @param texture
   * @param suffix
   */
  private static void outputTextures(String path, Texture texture, String suffix) {
    TextureImage2D tex;
    BufferedImage bi = null;
    
    if (texture == null) {
      return;
    }
    int len = texture.getImagesCount();
    
    int prefix = texture.hashCode();
    
    try {
      int mipmap = 0;
      // Only the first mipmap level is written, named "<hash>_<suffix>_0.png". Failures are
      // printed and then ignored.
      tex = (TextureImage2D) texture.getImage(mipmap);
      bi = tex.getBufferedImage();
      ImageIO.write(bi, "png", new File(path + "\\" + prefix + "_" + suffix + "_" + mipmap + ".png"));
    }catch (Exception e) {
    	System.out.println("Automatically Generated Exception Log(IceRenderClient.java,3555)[" + e.getClass()
    	    + "]: " + e.getMessage());
    	e.printStackTrace();
    }
  }

  public void updateMenuItems(FinalRenderOptions o) {
    // Needs initializeUIComponents to have run, since render3d is used directly.
    render3d.updateMenuItems(o);
  }

  public void rebuildPresetsList() {
    render3d.addPresetsToIceRenderMenu();
  }

  public void updateProgress(int number) {
    IceProgressManager.updateProgressStatus(number, IceProgressManager.ICEProgressStatusOwnerID.RENDER_CAPTURE);
  }

  public void updateTextures() {

  }

  public boolean doSetPresetPath() {
    return true;
  }

  public String getPresetPath() {
    return Path.ICE_SKY_IMAGES_BLISS_SKY;
  }

  public void updateIceRenderAnimation() {
    this.cv3d.updateIceRenderAnimation();
  }

	/**
	 * Returns the IceRenderMaterial for a given Shape3D, based on the preset id
	 * from getIceRenderPresetMaterialIdFor3D.
	 * 
	 * @param shape
	 * @return
	 */
	public static IceRenderMaterial getIceRenderMaterialFor3D(Shape3D shape, EntityObject entityObject, IceMaterial iceMaterial, float[] colorRgb, String[] presetMaterialOut) {
  	String presetMaterialID = getIceRenderPresetMaterialIdFor3D(shape, entityObject, iceMaterial, colorRgb);
  	// The id is written even when it is null, so callers can tell that no preset was found.
  	if (presetMaterialOut != null) {
  		presetMaterialOut[0] = presetMaterialID;
  	}
  	if (presetMaterialID != null) {
  		return getIceRenderMaterialFor3D(shape, presetMaterialID, colorRgb);
  	}
  	return null;
  }
  
	/**
	 * Returns the ID of an IceRender preset material for a Shape3D.
	 * 
	 * @param shape
	 * @param entityObject
	 * @param iceMaterial
	 * @param colorRgb 
	 * @return
	 */
	public static String getIceRenderPresetMaterialIdFor3D(Shape3D shape, EntityObject entityObject, IceMaterial iceMaterial, float[] colorRgb) {
  	// Sources are tried in order until one gives an id: the given IceMaterial, the entity's
  	// IceMaterial, the appearance's fx finish, the finish-family rules, the simple-accessory
  	// names, fx.dat, and finally "glass".
  	String presetMaterialID = null;
  	
  	Paintable paintable = null;
  	if (entityObject != null) {
  		paintable = entityObject;
  	}
  	
  	// A supplied IceMaterial skips the entity lookup even when its preset id is null.
  	if (iceMaterial != null) {
	  	presetMaterialID = iceMaterial.getPresetMaterialID();
	  } else {
  		// If have not yet received an EntityObject, let's look it up...
  		if (paintable == null) {
  	  	paintable = Utility3D.getEntityFromNode(shape);
  		}
  		
  		// If we have not found an entity we may have a SuperShape,
  		// which takes its entity from the first of its shapes.
  		if (paintable == null) {
  			// A SuperShape without its own entity takes the entity of its first shape.
  			if (shape instanceof SuperShape) {
  				IceEntity iceEntity = Utility3D.getFirstSuperShapeEntity((SuperShape)shape);
  				if (iceEntity instanceof EntityObject) {
  					paintable = (EntityObject)iceEntity;
  				}
  			}
  		}
  		
	  	if (paintable != null && paintable instanceof TransformableEntity) {
	  		iceMaterial = IceRenderClient.getIceMaterialFromShapeAndEntity(shape, (TransformableEntity)paintable);
	  		if (iceMaterial != null) {
	  			presetMaterialID = iceMaterial.getPresetMaterialID();
	  		}
	  	}
	  }
  		
  	if (presetMaterialID == null) {
  		presetMaterialID = shape.getAppearance().getFxFinish();
  	}
  	
  	if (presetMaterialID == null) {
  		if (paintable == null) {
  			paintable = Utility3D.getEntityFromNode(shape);
  		}
  		// The finish-family rules run with transparency 1.0, so the transparent-glass rules can
  		// match. Any colour change goes to a local array and does not reach colorRgb.
  		if (paintable != null && paintable instanceof TypeableEntity) {
  			float[] color = new float[] {1.0f, 1.0f, 1.0f};
  	    LanmerexMaterialInfo info = new LanmerexMaterialInfo(1.0f, null, color, true);
  			presetMaterialID = getLanmerexPresetMaterialIDFromFinishFamily((TypeableEntity)paintable, shape, info);
  		}
  	}
  	
  	if (presetMaterialID == null) {
  		if (paintable == null) {
  			Paintable entityFromNode = Utility3D.getEntityFromNode(shape);
  	    if (entityFromNode instanceof EntityObject) {
  	      paintable = (EntityObject) entityFromNode;
  	    }
  	  }
  		if (paintable != null && paintable instanceof EntityObject) {
  			// assigning simple accessories materials 
  			presetMaterialID = IceRenderClient.getPresetIdForSimpleAccessories((EntityObject) paintable, shape, null, colorRgb);
  		}
  	}
  	
  	if (presetMaterialID == null && paintable instanceof EntityObject) {
			presetMaterialID = getPresetIdFromFxFinishesPropertiesFile((EntityObject) paintable, shape);
		}
  	
  	if (presetMaterialID == null) {
  		TransparencyAttributes tattr = shape.getAppearance().getTransparencyAttributes();
			float transparency = 0;
			if (tattr != null) {
				transparency = tattr.getTransparency();
				if (transparency > 0) {
					if (paintable == null) {
		  			paintable = Utility3D.getEntityFromNode(shape);
		  		}
					// Transparent shapes with fewer than 50 vertices that are not catalog parts
					// become "glass".
					if ( shape.getGeometry().getVertexCount() < 50  && (paintable == null || !(paintable instanceof BasicCatalogPart))) {
						presetMaterialID = "glass";
					}
				}
			}
  	}
  	
  	return presetMaterialID;
  }
  
  /**
   * 
   * @param paintable
   * @param shape
   * @return
   */
  public static String getPresetIdFromFxFinishesPropertiesFile(EntityObject paintable, Shape3D shape) {
  	// fx.dat is loaded on first use. Only TransformableEntity objects whose shape has a name are
  	// looked up.
  	loadFxFinishesPropertiesFile();
  	String fxFinishId = null;
  	if (paintable instanceof TransformableEntity) {
  		String shapeId = shape.getName();
    	if (shapeId.length() > 0) {
    		TransformableEntity accessory = (TransformableEntity)paintable;
    		String className = accessory.getClass().getSimpleName();
    		String typeId = accessory.getCurrentType().getId();
    		String optionId = paintable.getCurrentOption().getId();
    	
    		// The lookup path is [simple class name, type id, option id, shape name]. Matching
    		// rules are in FxFinishRegistryEntry.getFxFinish.
    		fxFinishId = fxFinishPropertiesRegistry.getFxFinish(new String[] { className, typeId, optionId, shapeId });
    	}
  	}
  	return fxFinishId;
  }
  
  /**
   * Loads the fx.dat file once. The file assigns preset finishes by
   * class, type, option and shape:
   * 
   * 	* "class", "type", "option" and "shape" lines set the current path.
   * 	* "finish" lines give the finish for the current path.
   * 
   */
  private static void loadFxFinishesPropertiesFile() {
  	if (tryToLoadFxFinishesProperties == false) {
  		tryToLoadFxFinishesProperties = true;
  	} else {
  		return;
  	}
  	// A missing file leaves the registry empty, and because of the flag above it is not tried
  	// again.
  	File file = new File(Path.RESOURCES + File.separator + "ICE3D" + File.separator + "fx.dat");
  	if (file == null || !file.exists()) {
  		return;
  	}
  	BufferedReader reader = null;
  	try {
  		reader = new BufferedReader(new FileReader(file));
  	} catch (FileNotFoundException e) {
  		logger.error("Error: FX Finishes data file not found.");
  	}
  	if (reader != null) {
  		try {
  			String line;
  			String[] parts;
  			int lineNumber = 1;
  			
  			String currentClass = null;
  			String currentType = null;
  			String currentOption = null;
  			String currentShape = null;
  			
  			while ((line = reader.readLine()) != null) {
  				// Lines starting with '#' and empty lines are skipped.
  				if (!line.startsWith("#") && line.length() > 0) {
  					parts = line.split("=");
  					// A line must split into exactly two parts on '='. "key=" or a second '=' is
  					// logged as a parse error and skipped.
  					if (parts.length == 2) {
  						parts[0] = parts[0].toLowerCase().trim();
  						parts[1] = parts[1].trim();
  						if (parts[0].length() > 0) {
  							// Each level clears the levels below it. A new "class" resets type,
  							// option and shape; a new "option" resets only shape. An empty value
  							// clears just that level.
  							if (parts[0].equalsIgnoreCase("class")) {
  								if (parts[1].length() > 0) {
  									currentClass = parts[1];
  									currentType = null;
  									currentOption = null;
  									currentShape = null;
  								} else {
  									currentClass = null;
  								}
  							} else if (parts[0].equalsIgnoreCase("type")) {
  								if (parts[1].length() > 0) {
  									currentType = parts[1];
  									currentOption = null;
  									currentShape = null;
  								} else {
  									currentType = null;
  								}
  							} else if (parts[0].equalsIgnoreCase("option")) {
  								if (parts[1].length() > 0) {
  									currentOption = parts[1];
  									currentShape = null;
  								} else {
  									currentOption = null;
  								}
  							} else if (parts[0].equalsIgnoreCase("shape")) {
  								if (parts[1].length() > 0) {
  									currentShape = parts[1];
  								} else {
  									currentShape = null;
  								}
  							} else if (parts[0].equalsIgnoreCase("finish")) {
  								if (parts[1].length() > 0) {
  									ArrayList<String> sPath = new ArrayList<String>();
  									if (currentClass != null && !currentClass.equalsIgnoreCase("<none>")) {
  										sPath.add(currentClass);
  									}
  									if (currentType != null && !currentType.equalsIgnoreCase("<none>")) {
  										sPath.add(currentType);
  									}
  									if (currentOption != null && !currentOption.equalsIgnoreCase("<none>")) {
  										sPath.add(currentOption);
  									}
  									if (currentShape != null && !currentShape.equalsIgnoreCase("<none>")) {
  										sPath.add(currentShape);
  									}
  									if (sPath.size() > 0) {
  										fxFinishPropertiesRegistry.putFxFinish(sPath, parts[1]);
  									}
  								}
  							}
  						}
  					} else {
  						logger.info("Error parsing line " + lineNumber + " in FX Finishes data file.");
  					}
  				}
  				lineNumber++;
  			}
  		} catch (IOException e) {
  			logger.error("Error: Exception reading FX Finishes data file.", e);
  			e.printStackTrace();
  		}
  	}
  }

	/**
   * 
   * @param shape
   * @param fxFinish
   * @param colorRgb
   * @return
   */
  private static IceRenderMaterial getIceRenderMaterialFor3D(Shape3D shape, String fxFinish, float[] colorRgb) {
  	IceRenderMaterial material = null;
  	// Builds a material only when the renderer is on, the preset exists, finishes are enabled, a
  	// client exists, and the preset's group is enabled (or there are no options).
  	if (IceBoxConfiguration.isRendererEnabled() && fxFinish != null) {
    	IceRenderPresetMaterial preset;
    	preset = IceRenderClient.presetRenderMaterials.get(fxFinish);
    	if (preset != null) {
    		boolean doubleSided = false;
    		float[] colorOut = new float[3];
    		if (colorRgb != null) {
    			colorOut[0] = colorRgb[0];
    			colorOut[1] = colorRgb[1];
    			colorOut[2] = colorRgb[2];
    		} else {
    			colorOut[0] = 1;
    			colorOut[1] = 1;
    			colorOut[2] = 1;
    		}
    		
      	Appearance appearance = shape.getAppearance();
      	float transparency = 0;

      	if (appearance != null) {
    			PolygonAttributes polygonAttributes = appearance.getPolygonAttributes();
    			if (polygonAttributes != null) {
    				// A BACK face-cull mode makes the material double-sided.
    				if (polygonAttributes.getFaceCullMode() == FaceCullMode.BACK) {
	    				doubleSided = true;
    				}
    			}

  				ColoringAttributes coloringAttributes = appearance.getColoringAttributes();
  				// The appearance colour is used only when the caller gave no colour; otherwise the
  				// caller's colour wins.
  				if (coloringAttributes != null && colorRgb == null) {
  					Colorf colorf = coloringAttributes.getColor();
  					colorOut[0] = colorf.getRed();
  					colorOut[1] = colorf.getGreen();
  					colorOut[2] = colorf.getBlue();
  				}

  				TransparencyAttributes tattr = appearance.getTransparencyAttributes();
  				if (tattr != null) {
  					transparency = tattr.getTransparency();
  				}
  			}
      	
				if (areFxFinishesEnabled() && IceRender.iceRenderClient != null 
						&& (IceRender.getOptionsToRenderWith() == null
						|| IceRender.getOptionsToRenderWith().getBoolean("enableMaterialGroup" + preset.getMaterialGroup()))) {
					material = preset.getMaterial(presetRenderMaterials, parameterDefinitions, colorOut, null, transparency, null, doubleSided, null, true, 1.0f, 150);
				}
    	}
  	}
  	return material;
  }
  
  /**
	 * Returns the IceRenderMaterialParameterDefinition for the given id.
	 * @param attr
	 * @return
	 */
  public static IceRenderMaterialParameterDefinition getParameterDefinition(String attr) {
  	return IceRenderClient.parameterDefinitions.get(attr);
  }
  
  /**
   * Returns the strings of the various preset materials.
   * @return
   */
  public static String[] getRenderMaterialStrings() {
    String[] presets = null;

    // Ids are sorted as stored, before any capitals are added. Returns null when no presets exist.
    Set<String> set = IceRenderClient.presetRenderMaterials.keySet();
    if (set.size() > 0) {
      presets = set.toArray(new String[set.size()]);
      Arrays.sort(presets);
      // This just capitalizes the first leter of each word in the string
      // array that is being returned.
      for (int i = 0; i < presets.length; i++) {
        StringBuilder nextName = new StringBuilder();
        char[] charArray = presets[i].toCharArray();
        boolean newWord = true;

        // Each letter after whitespace is made upper case, so "frosted glass mist" becomes
        // "Frosted Glass Mist".
        for (int j = 0; j < charArray.length; j++) {
          char nextChar = charArray[j];
          
          if (newWord) {
            nextChar = Character.toUpperCase(nextChar);
            newWord = false;
          }
          nextName.append(nextChar);

          if (Character.isWhitespace(nextChar)) {
            newWord = true;
          }
        }
        
        presets[i] = nextName.toString();
      }
    }

    return presets;
  }

  /**
   * Creates and registers an IceRenderPresetMaterial.
   * 
   * @param id
   * @param shader
   * @param group
   */
  public static void createIceRenderPresetMaterial(String id, String shader, String group) {
    IceRenderPresetMaterial material = IceRenderClient.presetRenderMaterials.get(id);
    // The first registration of an id is kept; a duplicate is logged and ignored.
    if (material == null) {
      material = new IceRenderPresetMaterial(id, shader, group);
      IceRenderClient.presetRenderMaterials.put(id, material);
    } else {
    	logger.error("Trying to create duplicate render material: " + id + "," + shader + "," + group);
    }
  }

  /**
   * 
   * @param id
   * @param value
   * @param description
   */
  public static void addIceRenderMaterialParameterDefinition(String id, String value, String description) {
    IceRenderMaterialParameterDefinition def = IceRenderClient.parameterDefinitions.get(id);
    // As with presets, the first definition of an id is kept and a duplicate is logged.
    if (def == null) {
      def = new IceRenderMaterialParameterDefinition(id, value, description);
      IceRenderClient.parameterDefinitions.put(id, def);
    } else {
    	logger.error("Trying to create duplicate render material: " + id + "," + value + "," + description);
    }
  }

  /**
   * Adds a parameter for the specified material.
   * 
   * @param materialId
   * @param paramDefId
   * @param faceMode
   * @param value
   */
  public static void addIceRenderMaterialParameter(String materialId, String paramDefId, String faceMode, String value) {
    IceRenderPresetMaterial material = IceRenderClient.presetRenderMaterials.get(materialId);
    if (material != null) {
      IceRenderMaterialParameterDefinition paramDef = parameterDefinitions.get(paramDefId);
      // Both the material and the parameter definition must already be registered, so materials
      // and definitions have to be created before their parameters are added.
      if (paramDef != null) {
      	material.addParameter(paramDef, faceMode, value);
      } else {
      	logger.error("Trying to add nonexistent parameter to material: " + materialId + "," + paramDefId + "," + faceMode + "," + value);
      }
    } else {
    	logger.error("Trying to add parameter to material that doesn't exist: " + materialId + "," + paramDefId + "," + faceMode + "," + value);
    }
  }
  
  /**
   * Removes a parameter that matches shaderStr1 and shaderStr2 from the material.
   * 
   * @param materialId
   * @param shaderStr1
   * @param shaderStr2
   */
  public static void removeIceRenderMaterialParameter(String materialId, String shaderStr1, int shaderStr2) {
  	IceRenderPresetMaterial material = IceRenderClient.presetRenderMaterials.get(materialId);
    if (material != null) {
    	material.removeParameter(shaderStr1, shaderStr2);
    } else {
    	logger.error("Trying to delete a parameter of a material that doesn't exist: " + materialId + "," + shaderStr1 + "," + shaderStr2);
    }
  }
  
  /**
   * Removes all parameters for a given material.
   * 
   * @param materialId
   */
  public static void removeIceRenderMaterialParameters(String materialId) {
  	IceRenderPresetMaterial material = IceRenderClient.presetRenderMaterials.get(materialId);
    if (material != null) {
    	material.removeAllParameters();
    } else {
    	logger.error("Trying to delete all parameters of a material that doesn't exist: " + materialId);
    }
  }
  

	/**
	 * Creates and registers an IceRenderMaterialGroup.
	 * 
	 * @param id
	 * @param name
	 */
	public static void createIceRenderMaterialGroup(String id, String name) {
  	IceRenderMaterialGroup materialGroup = IceRenderClient.renderMaterialGroups.get(id);
  	if (materialGroup == null) {
  		materialGroup = new IceRenderMaterialGroup(id, name);
  		IceRenderClient.renderMaterialGroups.put(id, materialGroup);
  	} else {
    	logger.error("Trying to create duplicate render material group: " + id + "," + name);
  	}
  }
  
	/**
	 * Returns a list of IceRenderMaterialGroup objects in alphabetical order by name.
	 * 
	 * @return
	 */
	public ArrayList<IceRenderMaterialGroup> getMaterialGroups()	{
  	// Sorted by insertion on the group name with String.compareTo, which is case-sensitive. Groups
  	// with equal names go after the ones already placed.
  	ArrayList<IceRenderMaterialGroup> unsortedRenderMaterialGroups = new ArrayList<IceRenderMaterialGroup>();
  	unsortedRenderMaterialGroups.addAll(IceRenderClient.renderMaterialGroups.values());
  	
  	ArrayList<IceRenderMaterialGroup> sortedRenderMaterialGroups = new ArrayList<IceRenderMaterialGroup>();
  	IceRenderMaterialGroup group1, group2;
  	int groupIndex, insertIndex;
  	for (groupIndex = 0; groupIndex < unsortedRenderMaterialGroups.size(); groupIndex++) {
  		group1 = unsortedRenderMaterialGroups.get(groupIndex);
  		insertIndex = -1;
  		
  		for (int g2Index = 0; g2Index < sortedRenderMaterialGroups.size(); g2Index++) {
  			group2 = sortedRenderMaterialGroups.get(g2Index);
  			if (group1.getName().compareTo(group2.getName()) < 0) {
  				insertIndex = g2Index;
  				break;
  			}
  		}
  		if (insertIndex != -1) {
    		sortedRenderMaterialGroups.add(insertIndex, group1);
    	} else {
    		sortedRenderMaterialGroups.add(group1);
    	}
  	}

  	return sortedRenderMaterialGroups;
  }
  
	public boolean isLanmerexEnabled() {
		return IceBoxApp.isLANMEREXVisible();
	}
	
	public int getClayColorChoice() {
		return ControlView3D.getCurrentClayColorIndex();
	}

	public boolean isClayModel() {
		return Render3D.isClayFilterOnlyEnabled();
	}

	/**
	 * Returns the IceMaterial of the shape's entity, if any.
	 * 
	 * @param shape
	 * @return
	 */
	public static IceMaterial getIceMaterialFromShape(Shape3D shape) {
	  IceMaterial iceMaterial = null;
	  Paintable paintable = Utility3D.getEntityFromNode(shape);
  	if (paintable != null && paintable instanceof TransformableEntity) {
  		iceMaterial = IceRenderClient.getIceMaterialFromShapeAndEntity(shape, (TransformableEntity)paintable);
  	}
  	return iceMaterial;
  }
	
	/**
	 * Finds the IceMaterial from the TransformableEntity using the 
	 * MaterialKey. If none is found, it looks up the material based on the
	 * 3D Shape. 
	 * 
	 * @param shape
	 * @param paintable
	 * @return
	 */
	public static IceMaterial getIceMaterialFromShapeAndEntity(Shape3D shape, TransformableEntity paintable) {
		IceMaterial iceMaterial = null;
  	// The entity's material key is tried first. The shape-based lookup is used only for shape
  	// names containing "_UV3_".
  	String materialKey = paintable.getMaterialKey();
		if (materialKey != null) {
			iceMaterial = paintable.getIceMaterial(materialKey);
		}
  	if (iceMaterial == null && shape.getName().indexOf("_UV3_") != -1) {
  		// If no material is found, map the 3D shape to an IceMaterial.
  		iceMaterial = paintable.getMaterialFor3DShape(shape);
  	}
  	return iceMaterial;
  }

	public ArrayList<Point3f> generateAutoLightGridPoints() {		
		ArrayList<Point3f> lightSources = new ArrayList<Point3f>();
		// Each grid light's position is copied into a new Point3f.
		AutoLightGrid lightGrid = AutoLightGrid.getSingleton();
		ArrayList sources = new ArrayList();
		
		lightGrid.addLightsFromGrid(sources, AutoLightGrid.CallerId.ICErender);
		
		for(Ice3DLightSource source : (ArrayList<Ice3DLightSource>) sources)
		{
			org.openmali.vecmath2.Vector3f lpos = source.getPosition();
			lightSources.add(new Point3f(lpos.x(), lpos.y(), lpos.z()));
		}
		
		return lightSources;
	}
	
	public void refreshLighting() {
		cv3d.rebuildLighting();
	}
	
	public void updateDynamicLighting(float selectedLightGroup, float selectedCustomFurnitureLight)
	{
		cv3d.getSceneGraphShaderManager().updateDynamicLighting(selectedLightGroup, selectedCustomFurnitureLight);
	}
	
	public void updateDynamicLightingCancel()
	{
		cv3d.getSceneGraphShaderManager().updateDynamicLightingCancel();
	}
	
	public float getDOFFocalDistance() {
		// 200 is returned when no depth-of-field effect exists; getDOFShallowDeepFactor falls back
		// to 0.25 the same way.
		float returnVal = 200;
		DOFEffect dof = ControlView3D.getDepthOfFieldEffect();
		if(dof != null) {
			returnVal = dof.getFocalDistance();
		}
		
		return returnVal;
	}
	
	public float getDOFShallowDeepFactor() {
		float returnVal = 0.25f;
		DOFEffect dof = ControlView3D.getDepthOfFieldEffect();
		if(dof != null) {
			returnVal = dof.getShallowDeepFactor();
		}
		
		return returnVal;
	}
	
	public boolean isDOFEnabled() {
		boolean returnVal = false;
		
		DOFEffectLite dof = ControlView3D.getDepthOfFieldEffect();
		if(dof != null) {
			returnVal = dof.isEnabled();
		}
		
		return returnVal;
	}
	
	public void setSoftLockAllowRender(boolean allowRender) {
		this.cv3d.setSoftLockAllowRender(allowRender);
	}
	
	public static ArrayList<IceRenderMaterialParameter> getPresetMaterialParametersDebug(String fxId) {
		IceRenderPresetMaterial preset = presetRenderMaterials.get(fxId);
		if (preset != null) {
			return preset.getParametersDebug();
		}
		return null;
	}
	
	public static void updateOrAddParameter(String fxId, String paramName, int shaderIndex, Object newValue) {
		IceRenderPresetMaterial preset = presetRenderMaterials.get(fxId);
		if (preset != null) {
			// Applies IceRenderPresetMaterial.updateOrAddParameter to the list returned by
			// getParametersDebug; an unknown fxId does nothing.
			ArrayList<IceRenderMaterialParameter> currentParams = preset.getParametersDebug();
			IceRenderPresetMaterial.updateOrAddParameter(currentParams, shaderIndex, paramName, shaderIndex, newValue);
		}
	}
	
	/**
	 * In/out holder for getLanmerexPresetMaterialIDFromFinishFamily. When color is null, colour
	 * changes are skipped and did_color stays false.
	 */
	public static class LanmerexMaterialInfo {
		public float         transparency;
		public TextureInfo   textureInfo;
		public float[]       color = null;
		public String        type = null;
		public String        ff = null;
		public boolean       castsShadows = true;
		public boolean       did_color = false;
		
		public LanmerexMaterialInfo(float transparency, TextureInfo textureInfo, float[] color, boolean castsShadows) {
			this.transparency = transparency;
			this.textureInfo = textureInfo;
			this.color = color;
			this.castsShadows = castsShadows;
		}
	}
	
	/**
	 * Holds the three arrays returned by removeCollapsedFaces.
	 */
	private static class Result {
		public float[] verts;
		public float[] uvs;
		public int[]   indices;
	}
	
	/**
	 * A node of the fx.dat rule tree. The root has no name; each child is keyed by one path
	 * segment and may hold a finish.
	 */
	public static class FxFinishRegistryEntry {
		
		public String name;
	  public String fxFinish;
	  
	  /**
	   * Children keyed by the next path segment. Created when the first child is added.
	   */
	  public HashMap<String, FxFinishRegistryEntry> registry;
	  
		public void putFxFinish(ArrayList<String> path, String fxFinish) {
	  	putFxFinish(0, path, fxFinish);
	  }
	  
	  private void putFxFinish(int level, ArrayList<String> path, String fxFinish) {
	  	// If a name hasn't been given, then this is the top of the 
	  	// path, we are not allowed specify a fxFinish at this level...
	  	if (name == null) {
	  		// At the root, the first segment selects a child; the root itself never holds a
	  		// finish.
	  		putFxFinishInRegistry(level, path, fxFinish);
	  	} else {
		  	// A named node stores the finish when it is the last segment. Trace for [A, B]: the
		  	// root makes A, A passes level 1 on, B is made and, being last, stores the finish.
		  	if (level == path.size()-1) {
		  		this.fxFinish = fxFinish;
		  	} else {
		  		putFxFinishInRegistry(level+1, path, fxFinish);
		  	}
	  	}
	  }
	  
	  public void putFxFinishInRegistry(int level, ArrayList<String> path, String fxFinish) {
	  	if (registry == null) {
	  		registry = new HashMap<String, FxFinishRegistryEntry>();
	  	}
	  	// A missing child is created and named after the segment at this level, and the call then
	  	// continues in it.
	  	FxFinishRegistryEntry registryEntry = registry.get(path.get(level));
	  	if (registryEntry == null) {
	  		registryEntry = new FxFinishRegistryEntry();
	  		registryEntry.name = path.get(level);
	  		registry.put(registryEntry.name, registryEntry);
	  	}
	  	registryEntry.putFxFinish(level, path, fxFinish);
	  }
	  
	  public String getFxFinish(String[] path) {
	  	return getFxFinish(0, path);
	  }
	  
	  private String getFxFinish(int level, String[] path) {
	  	boolean matchFound = false;
  		// The stored name is the subject and the lookup segment is the pattern, so a segment
  		// containing regex characters matches by pattern. When the name matches, the child search
  		// starts at the next segment; otherwise it starts at this one.
  		if (name == null) {
  			matchFound = false;
  		} else if (name.matches(path[level])) {
  			matchFound = true;
  		}
	  	// A child's finish wins over this node's own finish. Lookup [Chair, T1, O1, Seat] against
	  	// the rule [Chair, Seat] reaches Seat by skipping T1 and O1, and returns its finish.
	  	String fxFinishFound = getFxFinishFromRegistry(level, path, matchFound ? 1 : 0);
	  	if (fxFinishFound != null) {
	  		return fxFinishFound;
	  	}
	  	return fxFinish;
	  }
	  
	  public String getFxFinishFromRegistry(int level, String[] path, int incr) {
	  	String fxFinish = null;
	  	if (registry != null) {
		  	FxFinishRegistryEntry registryEntry;
		  	// Segments are tried in turn, and the first one that names a child decides the
		  	// outcome. If that child gives null, no later segment is tried, and the caller falls
		  	// back to its own finish.
		  	for (int i = level+incr; i < path.length; i++) {
		  		registryEntry = registry.get(path[i]);
		  		if (registryEntry != null) {
		  			fxFinish = registryEntry.getFxFinish(i, path);
		  			break;
		  		}
		  	}
	  	}
	  	return fxFinish;
	  }
	  
	}

}
