/*
 * Models a rectangular VR destination ("stage") in the plan and mirrors it to the VR scene side.
 * The stage sizes itself from the Custom_Width and Custom_Depth attributes with a fixed height,
 * draws a 2D outline, arrow, caption and optional play-area polygon through the nested
 * contributor, and, in demo mode, builds its own 3D group with a calibration marker and four fence
 * walls. initializeVRStages fills the static play-area corners and the playAreaRectRetrieved flag,
 * which later constructors, shouldShowAttribute and the contributor read. calculate sends
 * main-solution stages to SceneGraphTransmitter, and destroy withdraws them from every transmitter
 * avenue. uiIndex is saved to and read from XML.
 */
package com.dalmedex.icebox.engine3d.vr.stages;

import com.dalmedex.icebox.canvas2d.contributors.Node2DProvisionalDrawContributor;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenue;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenueManager;
import com.dalmedex.icebox.engine3d.vr.OpenVRLibrary;
import com.dalmedex.icebox.engine3d.vr.VRDestination;
import com.dalmedex.icebox.engine3d.vr.actions.GoToVRDestinationAction;
import com.dalmedex.icebox.engine3d.vr.movement.ui.VRMovementDialog;
import com.dalmedex.icebox.icecore.aspects.IceDraw2DProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.SnapshotVector;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;

public class VRStage extends TransformableEntity implements VRDestination {
	private static Logger logger = Logger.getLogger(VRStage.class);
	/**
	 * Shared plan colour for the stage outline, arrow, play-area polygon stroke and fill, and,
	 * darkened, the caption text.
	 */
	private static final java.awt.Color MAGENTA_COLOR = new Color(255,0,108);

	/**
	 * Stays -1 only until the constructor asks VRMovementDialog for the next index. Later it is
	 * replaced by the clone logic, XML loading or setIndex, and it is written back out under
	 * "uiIndex".
	 */
	private int uiIndex = -1;
	/**
	 * Nothing in this class reassigns it, so get3DModel adds the four fence walls whenever it
	 * builds its own model.
	 */
	private boolean drawChaperoneBounds = true;
	/**
	 * Held only for the VRDestination accessors. It is stored and returned as given, without
	 * copying.
	 */
	private BufferedImage cachedThumbnail;

	/**
	 * Static and shared by all stages. It is true only after initializeVRStages read a play area
	 * that passed both sanity checks. It gates the DeviceZone attributes, their visibility, and
	 * the 2D play-area polygon.
	 */
	public static boolean playAreaRectRetrieved = false;
	/**
	 * Four play-area corners in inches. x and z are used as plan x and y, and y is ignored by
	 * every reader here. The slots stay null until initializeVRStages runs in a non-headless
	 * environment.
	 */
	public static Point3d playAreaRectPoints[] = new Point3d[4];

	/**
	 * Queries the VR runtime once for the play-area rectangle and caches it in the static fields.
	 * Headless runs do nothing. A missing native library or a detected Oculus headset returns
	 * early, leaving playAreaRectRetrieved false. Otherwise it starts background OpenVR, reads
	 * twelve doubles, validates them, converts them to inches and shuts the background runtime
	 * down again.
	 */
	public static void initializeVRStages() 
	{
		if (!GraphicsEnvironment.isHeadless()) {
			
			// The points are allocated before any early return, so the conversion loop below
			// always has objects to write into.
			for (int i = 0; i < playAreaRectPoints.length; i++) {
				playAreaRectPoints[i] = new Point3d();
			}
		
	// start up VR right now
			try {
				OpenVRLibrary.loadLibraries();
			} catch (UnsatisfiedLinkError e) {
				// no VR runtime on this computer: the stages go on without a play area
				logger.info("OpenVR libraries not available: " + e.getMessage());
				// Nothing has been started yet, so there is nothing to shut down;
				// playAreaRectRetrieved keeps its false value.
				return;
			}
			// With an Oculus headset detected, OpenVR is never started and no play area is read.
			if (SceneGraphTransmitter.isOculusDetected()) {
				return;
			}
			OpenVRLibrary.startBackgroundOpenVR();
			// Three doubles (x, y, z) per corner, so four corners need twelve values laid out
			// corner by corner.
			double playAreaRectLocal[] = new double[3 * playAreaRectPoints.length];
			// Cleared before the query so that a rejected result leaves the flag false rather than
			// keeping an older true.
			playAreaRectRetrieved = false;

			OpenVRLibrary.getPlayAreaRect(playAreaRectLocal);
		// sanity check
			boolean bValid = true;
		
			// First check: any coordinate larger than 1000 in magnitude rejects the whole
			// rectangle.
			for (int i = 0; i < playAreaRectLocal.length; i++) {
				double value = playAreaRectLocal[i];
				if (Math.abs(value) > 1000) {
					bValid = false;
					break;
				}
			
			}
			if (bValid) {
				// Second check: at least one coordinate must exceed 0.001 in magnitude. An
				// all-zero result, which is what an empty play area yields, therefore counts as no
				// play area.
				bValid = false;
				for (int i = 0; i < playAreaRectLocal.length; i++) {
					double value = playAreaRectLocal[i];
					if (Math.abs(value) > .001f) {
					bValid = true;
					break;
				}
			}
		}
		
			if (bValid) {
				// Corner i reads elements 3i, 3i+1 and 3i+2. For example, 1.5 m becomes 1.5 × 100
				// / 2.54 ≈ 59.06 inches.
				for (int i = 0; i < playAreaRectPoints.length; i++) {
					// meters to inches
					playAreaRectPoints[i].x = playAreaRectLocal[i * 3 + 0] * 100d / 2.54d;
					playAreaRectPoints[i].y = playAreaRectLocal[i * 3 + 1] * 100d / 2.54d;
					playAreaRectPoints[i].z = playAreaRectLocal[i * 3 + 2] * 100d / 2.54d;

				}
				// Set only when both checks passed; the constructor and 2D contributor rely on the
				// points being converted by then.
				playAreaRectRetrieved = true;
			}
		
			// The background runtime is alive only for the duration of this query.
			OpenVRLibrary.shutdownBackgroundVR();
			
		}
	
	}
	
	/**
	 * Besides the base setup, it reserves a UI index in the current solution. When a play area is
	 * known, it stores the play area's x and z extent as string attributes. For example, corners
	 * with x in −59..59 and z in −39..39 give DeviceZoneWidth "118.0" and DeviceZoneDepth "78.0".
	 */
	public VRStage(String aId, TypeObject aType, OptionObject aOption) {
		super(aId, aType, aOption);
		
		uiIndex = VRMovementDialog.getNextIndex(this, IceBoxApp.getCurrentSolution());

		if (playAreaRectRetrieved) {
			// Starting at the opposite extremes makes the first corner replace both bounds; only x
			// and z are updated.
			Point3d maxPt = new Point3d(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
			Point3d minPt = new Point3d(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
			for (int i = 0; i < playAreaRectPoints.length; i++){
				maxPt.x = Math.max(maxPt.x, playAreaRectPoints[i].x);
				maxPt.z = Math.max(maxPt.z, playAreaRectPoints[i].z);
				minPt.x = Math.min(minPt.x, playAreaRectPoints[i].x);
				minPt.z = Math.min(minPt.z, playAreaRectPoints[i].z);
			}
			this.modifyAttributeValue("DeviceZoneWidth", ((maxPt.x - minPt.x)) + "");
			this.modifyAttributeValue("DeviceZoneDepth", ((maxPt.z - minPt.z)) + "");
		}
	}
	
	
	
	@Override
	public Object clone() {
		// Going through the constructor means the clone also gets the DeviceZone attributes and an
		// index request before buildClone copies the base state.
		VRStage clone = new VRStage(getId(), currentType, currentOption);
		return buildClone(clone);
	}

	public VRStage buildClone(VRStage clone){
		super.buildClone(clone);
		// uiIndex is requested again after the base copy so the clone gets its own index from the
		// dialog instead of keeping a value taken from the source.
		clone.uiIndex = VRMovementDialog.getNextIndex(clone, IceBoxApp.getCurrentSolution());
		return clone;
	}

	@Override
	public void solve() {
		super.solve();
	}

	/**
	 * After the base calculation, only stages in the main solution refresh their dialog thumbnail
	 * and push an update. A stage is marked default when it is the first element of the sorted
	 * destination list; the list is assumed to contain at least this stage.
	 */
	@Override
	public void calculate()
	{
		super.calculate();

		if (NodeAspectUtilities.getSolution(this).isMainSolution()) {
			VRMovementDialog.captureThumbnailForDialog(this);
			boolean isDefaultStage = false;
			ArrayList<VRDestination> vrDestinations = VRMovementDialog.getSortedVRDestinationList(NodeAspectUtilities.getSolution(this));
			// Reference comparison: default status means this exact object sits at position 0.
			if (this == vrDestinations.get(0)) {
				isDefaultStage = true;
			}
			
			SceneGraphTransmitter.updateVRDestination(this, isDefaultStage);
		}

	}
	

	/**
	 * Plan depth goes on y here, while the play area uses z for depth; the 2D contributor maps
	 * play-area z onto plan y. Height is always 120, whatever the attributes say.
	 */
	@Override
	protected void calculateDimensions() {
		// width is along x axis
		this.setXDimension(this.getAttributeValueAsFloat("Custom_Width"));
		setYDimension(this.getAttributeValueAsFloat("Custom_Depth"));
		float cameraHeight = 120f;
		this.setZDimension(cameraHeight);
		
	}
	
	/**
	 * Uses half of each dimension, so the local box spans from the origin to the dimensions. For
	 * example, a width of 120 and depth of 96 give a centre of (60, 48, 60).
	 */
	@Override
	protected void calculateDimensionsCenterPoint() {
		calculateDimensions();
		
		Shape3D shape3D = null;
		
		// Set the geometric CenterPoint to this Point3f by multiplying each field by 0.5f.
		Point3f pt = new Point3f(
				getXDimension() * 0.5f,
				getYDimension() * 0.5f,
				getZDimension() * 0.5f
				);
		
		setGeometricCenterPointLocal(pt);		
	}

	
	/**
	 * The two device-zone attributes carry values only when the play area was read, so they are
	 * hidden otherwise.
	 */
	@Override
	public boolean shouldShowAttribute(String attributeId) {
		if(attributeId.equals("DeviceZoneWidth") || attributeId.equals("DeviceZoneDepth")) {
			return playAreaRectRetrieved;
		}
		else {
			return super.shouldShowAttribute(attributeId);
		}
	}

	/**
	 * Adds a "Go to Stage" action only when exactly one selected entity is a VR destination and
	 * that entity is this stage. Selecting two stages, or selecting none, adds nothing.
	 */
	@Override
	public void gatherRightClickActions(Solution geometrySolution, JPopupMenu popup) {
		super.gatherRightClickActions(geometrySolution, popup);

		SnapshotVector selectedObjects = geometrySolution.getSelectedEntities();
		
		int numberSelectedVRDestinations = 0;
		
		VRDestination selectedVRDestination = null;
		for (int i = 0; i < selectedObjects.size(); i++) {
			// Every selected entry is cast to Selectable, so the selection must hold only
			// Selectable objects or the cast throws.
			Selectable selected = (Selectable)selectedObjects.get(i);
			
			if (selected instanceof VRDestination) {
				numberSelectedVRDestinations++;
				
				selectedVRDestination = (VRDestination)selected;
			}
			
		}

		// If this stage is the only selected VR destination, add the right-click action to go to it.
		if ((numberSelectedVRDestinations == 1) &&
				(selectedVRDestination == this)) {

			GoToVRDestinationAction action = new GoToVRDestinationAction("Go to Stage", geometrySolution, selectedVRDestination);
			popup.add(action);
		}

	}
	
	/**
	 * Overridden to add no ground shadow for stages.
	 */
	@Override
	protected void addAutoShadow3D(TransformGroup c)  {
		// do nothing, don't need groundplane for VRStages
	}

	
	/**
	 * The last group built by get3DModel. It is detached and replaced on every call.
	 */
	org.xith3d.scenegraph.Group group = null;
	/**
	 * Lazily loaded once and shared by all stages; it stays null if the file could not be read.
	 */
	static BufferedImage calibrationImage = null;
	/**
	 * Two lazily loaded fence images; the slot index is the style passed to getFenceTexture.
	 */
	static BufferedImage fenceImage[] = new BufferedImage[2];
	
	/**
	 * Outside demo mode the base model is returned unchanged. Otherwise each call builds a fresh
	 * group holding an optional calibration square and the four fence walls, all in stage-local
	 * coordinates.
	 */
	@Override
	public Group get3DModel() {
		if (!IceApp.demosAndShows) {
			return super.get3DModel();
		}
		
		// Detaching the previous group first keeps two copies of the stage geometry from staying
		// in the scene.
		if (group != null) {
			group.removeFromParentGroup();
			group = null;
		}
		group = new Group();
		float width = getXDimension();
		float depth = getYDimension();
		
		if (IceApp.showStageCenters) {
			// Places a 12-unit square centred on the stage, raised 0.020 above the floor level.
			// For a width of 120 and depth of 96 it spans x 54..66 and y 42..54.
			float quadSize = 12f;
			float calibrateHeight = .020f;
			
			ArrayList<Point3f> calibrationVerts = new ArrayList<>();
			calibrationVerts.add(new Point3f(width / 2f - quadSize / 2f, depth / 2f - quadSize / 2f, (float)getFloorLevel() + calibrateHeight));
			calibrationVerts.add(new Point3f(width / 2f + quadSize / 2f, depth / 2f - quadSize / 2f, (float)getFloorLevel() + calibrateHeight));
			calibrationVerts.add(new Point3f(width / 2f + quadSize / 2f, depth / 2f + quadSize / 2f, (float)getFloorLevel() + calibrateHeight));
			calibrationVerts.add(new Point3f(width / 2f - quadSize / 2f, depth / 2f + quadSize / 2f, (float)getFloorLevel() + calibrateHeight));
			
			//Convert mesh arrayList values to arrays for xith3D Level Geometry
			Point3f[] mesh = new Point3f[calibrationVerts.size()];
			calibrationVerts.toArray(mesh);
			
			org.openmali.vecmath2.Point3f[] xithMeshPoints = MathLibraryConversions.toXithArrayPoint3f(mesh);
			org.xith3d.scenegraph.QuadArray quadarray = new org.xith3d.scenegraph.QuadArray(4);
			quadarray.setCoordinates(0, xithMeshPoints);
			float textureMinU = 0f;
			float textureMinV = 0f;
			float textureMaxU = 1f;
			float textureMaxV = 1f;
			// UV corners follow the vertex order (min, +x, max, +y), so the image covers the
			// square exactly once.
			float arr[] = new float[]{
					textureMinU, textureMinV,
					textureMaxU, textureMinV,
					textureMaxU, textureMaxV,
					textureMinU, textureMaxV
			};
			
			// Two floats per vertex for texture unit 0, starting at vertex 0.
			quadarray.setTextureCoordinates( 0, 0, 2, arr);
			
			Appearance appearance = new org.xith3d.scenegraph.Appearance();
			appearance.setRenderingAttributes(Ice3dAppearance.getNewOrExistingRenderingAttributes(true, false, 0.0f, org.jagatoo.opengl.enums.TestFunction.ALWAYS));
			
			
			appearance.setTransparencyAttributes(Ice3dAppearance.getNewOrExistingTransparencyAttributes(0f));
			Texture2D texture = getCalibrationTexture();
			// A null texture, from a failed image or texture load, leaves the square untextured
			// instead of failing the build.
			if (texture != null) {
				appearance.setTexture(0, texture);
			}
					
			Shape3D calibrationShape3D = new Shape3D();

			calibrationShape3D.setGeometry(quadarray);
			calibrationShape3D.setAppearance(appearance);
			group.addChild(calibrationShape3D);

		}

		if (drawChaperoneBounds) 
		{
			// The wall height matches the 120 used by calculateDimensions. Walls start 0.5 above
			// the floor level, and chaperonePadding feeds only the texture scale below.
			float chaperoneHeight = 120f;
			float chaperonePadding = 18f;
			float chaperoneQuadWidth = 0.5f;
			float chaperoneLifted = chaperoneQuadWidth + (float)getFloorLevel();
			// Walls 0 and 1 run along y from 0 to depth, and walls 2 and 3 run along x from 0 to
			// width; westExtreme is 0 in every case.
			for (int i = 0; i < 4; i++) {
				float bottomHeight = 0f;
				float topHeight = chaperoneHeight;

				float westExtreme = 0f;
				float eastExtreme = depth;
				if (i >= 2) {
					westExtreme = 0f;
					eastExtreme = width;
				}
				
				ArrayList<Point3f> chaperoneVerts = new ArrayList<>();
				// Each case lists the bottom edge and then the top edge. Walls 1 and 3 run their
				// bottom edge in the opposite direction from walls 0 and 2.
				switch (i) {
				case 0:
					// wall at x = 0
					chaperoneVerts.add(new Point3f(0f, westExtreme, chaperoneLifted + bottomHeight));
					chaperoneVerts.add(new Point3f(0f, eastExtreme, chaperoneLifted + bottomHeight));
					chaperoneVerts.add(new Point3f(0f, eastExtreme, chaperoneLifted + topHeight));
					chaperoneVerts.add(new Point3f(0f, westExtreme, chaperoneLifted + topHeight));
					
					break;
				case 1:
					// wall at x = width
					chaperoneVerts.add(new Point3f(width, eastExtreme, chaperoneLifted + bottomHeight));
					chaperoneVerts.add(new Point3f(width, westExtreme, chaperoneLifted + bottomHeight));
					chaperoneVerts.add(new Point3f(width, westExtreme, chaperoneLifted + topHeight));
					chaperoneVerts.add(new Point3f(width, eastExtreme, chaperoneLifted + topHeight));
					break;
				case 2:
					// wall at y = depth
					chaperoneVerts.add(new Point3f(westExtreme, depth, chaperoneLifted + bottomHeight));
					chaperoneVerts.add(new Point3f(eastExtreme, depth, chaperoneLifted + bottomHeight));
					chaperoneVerts.add(new Point3f(eastExtreme, depth, chaperoneLifted + topHeight));
					chaperoneVerts.add(new Point3f(westExtreme, depth, chaperoneLifted + topHeight));
					
					break;
				case 3:
					// wall at y = 0
					chaperoneVerts.add(new Point3f(eastExtreme, 0f, chaperoneLifted + bottomHeight));
					chaperoneVerts.add(new Point3f(westExtreme, 0f, chaperoneLifted + bottomHeight));
					chaperoneVerts.add(new Point3f(westExtreme, 0f, chaperoneLifted + topHeight));
					chaperoneVerts.add(new Point3f(eastExtreme, 0f, chaperoneLifted + topHeight));
					
					break;
				}
				
				// append the quad again in reverse order so it is visible from both sides
				for (int j = chaperoneVerts.size() - 1; j >= 0; j--) {
					// A new Point3f is made for each copy so the two faces do not share vertex
					// objects. The list grows from 4 to 8 vertices.
					chaperoneVerts.add(new Point3f(chaperoneVerts.get(j)));
				}
				
				//Convert mesh arrayList values to arrays for xith3D Level Geometry
				Point3f[] mesh = new Point3f[chaperoneVerts.size()];
				chaperoneVerts.toArray(mesh);

				org.openmali.vecmath2.Point3f[] xithMeshPoints = MathLibraryConversions.toXithArrayPoint3f(mesh);
				
				
				// texture mapping is computed from the entity's world matrix
				Matrix4f irregularShapeModelMatrix = new Matrix4f();
				irregularShapeModelMatrix.setIdentity();
				Matrix4f entWorldMatrix = getEntWorldSpaceMatrix();
				irregularShapeModelMatrix.mul(new Matrix4f(entWorldMatrix));

				Matrix4f modelTransformMatrix = new Matrix4f();
				modelTransformMatrix.setIdentity();
				// A uniform 1/18 scale is passed to the cube mapping as the model transform,
				// together with the stage's world matrix.
				modelTransformMatrix.setScale(1f / chaperonePadding);
				
				TexCoord2f[] correctCubeMapping = Utility3D.getCorrectCubeMapping(irregularShapeModelMatrix, modelTransformMatrix, mesh, Utility3D.PointsLayout.QUADS);
				
				// Sized from the vertex list, so both faces (8 vertices, 2 quads) fit.
				QuadArray quadarray = new QuadArray(chaperoneVerts.size());
				quadarray.setCoordinates(0, xithMeshPoints);
				
				
				
				quadarray.setTextureCoordinates(0, 0, correctCubeMapping);

				Appearance appearance = new org.xith3d.scenegraph.Appearance();
				appearance.setRenderingAttributes(Ice3dAppearance.getNewOrExistingRenderingAttributes(true, false, 0.0f, org.jagatoo.opengl.enums.TestFunction.ALWAYS));
				
				
				appearance.setTransparencyAttributes(Ice3dAppearance.getNewOrExistingTransparencyAttributes(0f));
				Texture2D texture = null;
				try {
					// All walls use fence style 0. An IOException from texture creation is printed
					// and the wall stays untextured.
					texture = ImagePool.getImagePool().getTexture(getFenceTexture(0), true);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (texture != null) {
					appearance.setTexture(0, texture);
				}

				Shape3D chaperoneMesh = new Shape3D();

				chaperoneMesh.setGeometry(quadarray);
				chaperoneMesh.setAppearance(appearance);
				appearance.setFxFinish("chaperone");
				group.addChild(chaperoneMesh);
			}
		}

		return group;
	}
	
	/**
	 * Returns null when texture creation throws IOException, and get3DModel then skips the
	 * texture.
	 */
	private Texture2D getCalibrationTexture() {

		Texture2D texture = null;

		try {
			BufferedImage bi = getCalibrationImage();
			texture = ImagePool.getImagePool().getTexture(bi,true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return texture;
	}
	

	private void getMinMax(ArrayList<Point3f> pointsArray, Point3f minGeometricCenterPointLocal, Point3f maxGeometricCenterPointLocal) {
		minGeometricCenterPointLocal.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
		maxGeometricCenterPointLocal.set(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
		
		for (int i = 0; i < pointsArray.size(); i++){
			Point3f pt = pointsArray.get(i);
			minGeometricCenterPointLocal.set(Math.min(minGeometricCenterPointLocal.x, pt.x), Math.min(minGeometricCenterPointLocal.y, pt.y),
					Math.min(minGeometricCenterPointLocal.z, pt.z));
			maxGeometricCenterPointLocal.set(Math.max(maxGeometricCenterPointLocal.x, pt.x), Math.max(maxGeometricCenterPointLocal.y, pt.y),
					Math.max(maxGeometricCenterPointLocal.z, pt.z));

		}
	}

	
	/**
	 * Loads from a relative path, which java.io.File resolves against the working directory. On
	 * failure the cache stays null, so the next call tries again.
	 */
	private BufferedImage getCalibrationImage() {
		if (calibrationImage == null) {
			try {
				calibrationImage = ImageIO.read(new File("resources/3d/vr/Calibration Point Icon_512x512.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return calibrationImage;
	}


	/**
	 * Public access to the style-0 fence image, shared with all callers.
	 */
	public static BufferedImage getFenceTexture() {
	return	getFenceTexture(0);
	}
	
	/**
	 * Style 0 reads fenceImage.png and any other style reads fenceImageB.png, so only 0 and 1 fit
	 * the two-slot cache. A failed read leaves the slot null and is retried on the next call.
	 */
	private static BufferedImage getFenceTexture(int style) {
		
			if (fenceImage[style] == null) {
				try {
					if (style == 0) {
						fenceImage[style] = ImageIO.read(new File("resources/3d/vr/fenceImage.png"));
						
					}
					else {
						fenceImage[style] = ImageIO.read(new File("resources/3d/vr/fenceImageB.png"));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		
			return fenceImage[style];
		}

	@Override
	public void draw2D(int tab, Ice2DContainer container, SolutionSetting currentSolutionSetting) {
		super.draw2D(tab, container, currentSolutionSetting);

	}
	
	/**
	 * The base main provisory drawing is added only when the debug menu is shown.
	 */
	@Override
	protected void populateDraw2DProvisoryAspectMain(
			IceDraw2DProvisoryAspect drawAspect) {
		if (IceApp.displayDebugMenu) {
			super.populateDraw2DProvisoryAspectMain(drawAspect);
		}
	}
	
	@Override
	protected void populateDraw2DProvisoryAspect(IceDraw2DProvisoryAspect drawAspect) {
		super.populateDraw2DProvisoryAspect(drawAspect);
		
		// The stage's own plan graphics come from this contributor, added after whatever the base
		// class registers.
		drawAspect.addContributor(new VRStageDraw2DContributor());

	}
	
	/**
	 * Post-multiplying adds a translation of half the width and depth in the stage's own frame.
	 * For example, width 120 and depth 96 shift the plan asset by (60, 48, 0) along the stage's
	 * rotated axes.
	 */
	@Override
	public Matrix4f getWorldMatrixForGVTPlan() {

		Matrix4f ret = new Matrix4f(super.getWorldMatrixForGVTPlan());

		// add offset for default geometric shape of GVTPlanAsset.
		Matrix4f centerOffsetMatrix = new Matrix4f();
		centerOffsetMatrix.setIdentity();
		centerOffsetMatrix.set(new Vector3f(getXDimension() * 0.5f,
				getYDimension() * 0.5f, 0f));

		ret.mul(centerOffsetMatrix);
		
		return ret;
	}

	@Override
	public String getDefaultLayerName() {
		return "Stages";
	}
	

	@Override
	public void destroy() {
		// tell the Unigine side to drop this stage when it is running
		// and this stage belongs to the main solution
		if (SceneGraphTransmitter.isUnigineThreadRunning()) {
			if (NodeAspectUtilities.getSolution(this).isMainSolution()) {
				Iterable<SceneGraphTransmitterAvenue> 
				avenues = SceneGraphTransmitterAvenueManager.getAvenues();
				// Every avenue gets both calls, entity/light removal first and then VR-destination
				// removal, before the base teardown runs.
				for (SceneGraphTransmitterAvenue avenue : avenues) {
					avenue.destroyEntityOrLight(getUniqueId());
				}

				// remove the VR destination as well
				for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
					avenue.destroyVRDestination(getUniqueId());
				}
			}
		}
		super.destroy();
	}
	
	@Override
	public void destroy2DAsset()
	{
		super.destroy2DAsset();
		
		// Only the debug node reference is cleared here.
		debugNode = null;
	}
	

	@Override
	public void cutFromTree2D() {
		super.cutFromTree2D();
		

		// Each node is detached only if it exists; both may be null.
		if (debugNode != null) {
			debugNode.removeFromParent();
		}
		if (captionNode != null) {
			captionNode.removeFromParent();
		}


	}

	private Ice2DTextNode debugNode;

	private Ice2DTextNode captionNode;

	/**
	 * Builds one container node per stage holding the outline rectangle, orientation arrow,
	 * caption and optional play-area polygon. The first call creates the nodes, and later calls
	 * update their shapes, matrices and text in place.
	 */
	public static class VRStageDraw2DContributor extends Node2DProvisionalDrawContributor<Ice2DNode> {


		/**
		 * Null until the first createOrUpdateContribution; it also decides between the create and
		 * update branches.
		 */
		private Ice2DNode containerNode;
		private Ice2DShapeNode paintableNode;
		private Ice2DShapeNode arrowNode;
		private java.awt.geom.Rectangle2D.Float rect;
		private java.awt.geom.Path2D.Float arrow;
		private Ice2DTextNode textNode;
		private org.apache.batik.ext.awt.geom.Polygon2D playAreaBounds;
		private Ice2DShapeNode playAreaBoundsNode;

		/**
		 * Runs after createOrUpdateContribution, which calls setContribution with the container
		 * the first time it joins the root, and then hands that contribution to the stage.
		 */
		@Override
		protected void createContribution(int tab, IceEntity entity,
				Ice2DContainer rootPlanContainer, SolutionSetting solutionSetting) {
			super.createContribution(tab, entity, rootPlanContainer, solutionSetting);

			createOrUpdateContribution(entity, rootPlanContainer);

			VRStage pop = (VRStage)entity;

			// register the contribution node with the stage
			pop.setIce2DNode(getContribution());
		}

		/**
		 * All shapes are in stage-local plan coordinates, and the nodes apply the stage's world
		 * matrix. Because the geometric centre is half the dimensions, the rectangle spans
		 * 0..width by 0..depth; for example, centre (60, 48) gives the rectangle (0, 0, 120, 96).
		 */
		protected void createOrUpdateContribution(IceEntity entity, Ice2DContainer rootPlanContainer) {
			float arrowApex = 5f;
			VRStage entityObject = (VRStage)entity;
			Point3f geometricCenterPointLocal = entityObject.getGeometricCenterPointLocal();
			rect = new Rectangle2D.Float(
					geometricCenterPointLocal.x - entityObject.getXDimension() * 0.5f, 
					geometricCenterPointLocal.y - entityObject.getYDimension() * 0.5f, 
					entityObject.getXDimension(), 
					entityObject.getYDimension());
			
			if (VRStage.playAreaRectRetrieved) {
				playAreaBounds = new org.apache.batik.ext.awt.geom.Polygon2D();
				for (int i = 0; i < VRStage.playAreaRectPoints.length; i++) {
					// Each corner's x and z are offset by the stage centre, so the play area is
					// drawn centred on the stage. For example, corner (−59, _, −39) with centre
					// (60, 48) becomes (1, 9).
					playAreaBounds.addPoint((float)VRStage.playAreaRectPoints[i].x + geometricCenterPointLocal.x, (float)VRStage.playAreaRectPoints[i].z + geometricCenterPointLocal.y);
				}
			}
			
			// The chevron runs from the right edge at a quarter depth above centre, to the top
			// edge midpoint, to the left edge; a cross of ±5 marks the centre. With width 120,
			// depth 96 and centre (60, 48), the chevron is (120,72)→(60,96)→(0,72), and the cross
			// runs (60,53)–(60,43) and (55,48)–(65,48).
			arrow = new Path2D.Float();
			arrow.moveTo(geometricCenterPointLocal.x + entityObject.getXDimension() * 0.5f, 
					geometricCenterPointLocal.y + entityObject.getYDimension() * 0.5f * 0.5f);
			arrow.lineTo(geometricCenterPointLocal.x, geometricCenterPointLocal.y + entityObject.getYDimension() * 0.5f );
			arrow.lineTo(geometricCenterPointLocal.x - entityObject.getXDimension() * 0.5f,
					geometricCenterPointLocal.y + entityObject.getYDimension() * 0.5f * 0.5f);
			arrow.moveTo(geometricCenterPointLocal.x , geometricCenterPointLocal.y + arrowApex);
			arrow.lineTo(geometricCenterPointLocal.x, geometricCenterPointLocal.y - arrowApex);
			arrow.moveTo(geometricCenterPointLocal.x - arrowApex, geometricCenterPointLocal.y );
			arrow.lineTo(geometricCenterPointLocal.x + arrowApex, geometricCenterPointLocal.y);
			
			
			if (containerNode == null) {
				containerNode = new Ice2DNode(entityObject.getLayerName());

				paintableNode = new Ice2DShapeNode(entityObject.getLayerName(), 
						entityObject,
						entityObject.getEntWorldSpaceMatrix(), 
						rect);
				paintableNode.setColor(MAGENTA_COLOR);
				paintableNode.setStroke(3f);
				paintableNode.setFillColor(new Color(207,192,211));
				// A zero fill opacity makes the rectangle draw as an outline only.
				paintableNode.setFillOpacity(0f);
				paintableNode.setSelectedStroke(2f);
				paintableNode.setPseudoMoveable(true);
				
				arrowNode = new Ice2DShapeNode(entityObject.getLayerName(), 
						entityObject,
						entityObject.getEntWorldSpaceMatrix(), 
						arrow);
				arrowNode.setColor(MAGENTA_COLOR);
				arrowNode.setStroke(1f);
				arrowNode.setFillOpacity(0f);
				arrowNode.setSelectedStroke(1f);
				arrowNode.setPseudoMoveable(true);

				

				// The caption sits 2 units beyond the top edge, at y = centre + half depth + 2; a
				// depth of 96 puts it at 98. It is the only node given its own copy of the world
				// matrix.
				textNode = new Ice2DTextNode(entityObject.getLayerName(),
						entityObject,
						new Matrix4f(entityObject.getEntWorldSpaceMatrix()),
						entityObject.getUiName(), 
						MAGENTA_COLOR.darker(),
						new Point3f(geometricCenterPointLocal.x, geometricCenterPointLocal.y  + entityObject.getYDimension() *0.5f + 2f, 0f)
						);
				textNode.setFont(new Font("Tahoma", Font.PLAIN, 10));
				textNode.setText(entityObject.getUiName());
				textNode.setCentered(true);
			}
			else {
				// Update path: styles set at creation persist, while shapes, matrices,
				// pseudo-movability, fill colour and caption are reapplied from the current
				// entity.
				paintableNode.setShape(rect);
				paintableNode.setMatrix(entityObject.getEntWorldSpaceMatrix());
				paintableNode.setPseudoMoveable(true);
				paintableNode.setFillColor(new Color(207,192,211));
				
				arrowNode.setShape(arrow);
				arrowNode.setMatrix(entityObject.getEntWorldSpaceMatrix());
				arrowNode.setPseudoMoveable(true);

				textNode.setText(entityObject.getUiName());
				textNode.setMatrix(new Matrix4f(entityObject.getEntWorldSpaceMatrix()));
				textNode.setInsertPoint( new Point3f(geometricCenterPointLocal.x, geometricCenterPointLocal.y  + entityObject.getYDimension() *0.5f + 2f, 0f));
				
			}
			
			// Without a play area the polygon node is never created, and the null check below
			// keeps it out of the container.
			if (VRStage.playAreaRectRetrieved) {
				if (playAreaBoundsNode == null) {

					playAreaBoundsNode = new Ice2DShapeNode(entityObject.getLayerName(), 
							entityObject,
							entityObject.getEntWorldSpaceMatrix(), 
							playAreaBounds);
					playAreaBoundsNode.setColor(MAGENTA_COLOR);
					playAreaBoundsNode.setStroke(1f);
					playAreaBoundsNode.setFillColor(VRStage.MAGENTA_COLOR);
					playAreaBoundsNode.setFillOpacity(.05f);
					playAreaBoundsNode.setSelectedStroke(0f);
					playAreaBoundsNode.setSelectedOpacity(0f);
					playAreaBoundsNode.setPseudoMoveable(true);
				} else {
					playAreaBoundsNode.setShape(playAreaBounds);
					playAreaBoundsNode.setMatrix(entityObject.getEntWorldSpaceMatrix());
					playAreaBoundsNode.setPseudoMoveable(true);
					playAreaBoundsNode.setFillColor(VRStage.MAGENTA_COLOR);
				}
			}
			
			// The container joins the root, and becomes the contribution, only when it is not
			// already there.
			if (!rootPlanContainer.containsNode(containerNode)) {
				rootPlanContainer.add(containerNode);
				setContribution(containerNode);
			}

			Vector<Ice2DNode> childNodes = containerNode.getChildVector();

			// The contains checks make repeated updates idempotent, so no child is added twice.
			if (!childNodes.contains(paintableNode)) {
				containerNode.add(paintableNode);
			}
			if (!childNodes.contains(arrowNode)) {
				containerNode.add(arrowNode);
			}
			if (!childNodes.contains(textNode)) {
				// Only stages in the main solution get a caption; for others the check repeats on
				// every update without adding it.
				if (NodeAspectUtilities.getSolution(entityObject).isMainSolution()) {
					containerNode.add(textNode);
				}
			}
			if (playAreaBoundsNode != null) {
				if (!childNodes.contains(playAreaBoundsNode)) {
					containerNode.add(playAreaBoundsNode);
				}
			}
		}



		@Override
		protected void updateContributionCommon(int tab, IceEntity entity,
				Ice2DContainer rootPlanContainer, SolutionSetting solutionSetting) {
			super.updateContributionCommon(tab, entity, rootPlanContainer, solutionSetting);

			// Updates go through the same path as creation, which modifies the existing nodes in
			// place.
			createOrUpdateContribution(entity, rootPlanContainer);
		}
		
		@Override
		public void withdraw(IceEntity entity) {
			super.withdraw(entity);

		}
	}
	
	@Override
	public boolean contributeToAutofloorBounds() {
		// Stages are left out of automatic floor bounds.
		return false;
	}
	
	@Override
	protected void setFieldInfoFromXML(Node eventNode, DefaultMutableTreeNode defaultMutableTreeNode, PersistentFileManager.FileReader fileReader) {
		super.setFieldInfoFromXML(eventNode, defaultMutableTreeNode, fileReader);
		
		// Overwrites the index reserved by the constructor; a file without "uiIndex" yields 0.
		uiIndex = XmlFileUtilities.getIntValueFromXML("uiIndex", eventNode, 0);
		
	}

	@Override
	protected void writeXMLFields(XMLWriter xmlWriter, PersistentFileManager.FileWriter fileWriter) throws IOException {
		super.writeXMLFields(xmlWriter, fileWriter);
		
		// Written under the same key that setFieldInfoFromXML reads.
		xmlWriter.writeTextElement("uiIndex", uiIndex + "");
	}
	@Override
	public int getIndex() {
		
		return uiIndex;
	}
	@Override
	public void setIndex(int index) {
		// Accepted without range or duplicate checks.
		uiIndex = index;
		
	}
	@Override
	public void setUiName(String uiName) {
		// The label lives in the VRDestinationLabel attribute, which the plan caption reads
		// through getUiName.
		modifyAttributeValue("VRDestinationLabel", uiName);
		
	}
	@Override
	public String getUiName() {
		return getAttributeValueAsString("VRDestinationLabel");
		
	}
	@Override
	public BufferedImage getCachedThumbnail() {
		
		return cachedThumbnail;
	}
	
	@Override
	public void setCachedThumbnail(BufferedImage thumbnail) {
		cachedThumbnail = thumbnail;
		
	}

	@Override
	public double getFloorLevel() {
		// A float attribute widened to double. It raises the calibration square and the fence
		// walls in get3DModel.
		return getAttributeValueAsFloat("VRDestinationFloorLevel");
	}

	
}
