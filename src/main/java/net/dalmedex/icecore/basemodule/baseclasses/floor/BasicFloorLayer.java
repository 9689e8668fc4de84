/*
 * Represents a textured floor surface layer that belongs to a parent BasicFloor and builds a slab
 * mesh from that floor's outline, texturing it from two attributes that hold a file name and a
 * directory. For the "BasicFloorLayer_Custom" option, the image lives in an undoable resource, and
 * syncCustomImage copies its name and directory into those attributes. That sync runs before
 * cloning, on solve when the layer is modified, and when the on-the-fly file attribute is added.
 * Editing that attribute reaches setCustomImage through setLocalVariables, which persists the
 * file. Dimensions, geometric center and selection follow the parent when it is a BasicFloor.
 */
package net.dalmedex.icecore.basemodule.baseclasses.floor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.LightingOptions;
import net.lanmerex.icebox.ice3dviewer.ShaderManager;
import net.lanmerex.icebox.ice3dviewer.shaders.FloorShader;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.shape.IShape;
import net.lanmerex.icelib.main.shape.gridmaker.GridTile;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.undo.iceobjects.FileWithUndo;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.TriangleArray;

public class BasicFloorLayer extends TransformableTriggerUser {
	private static Logger logger = Logger.getLogger(BasicFloorLayer.class);

	/**
	 * Undoable holder for the custom layer's image; its value is null until an image is set, read
	 * from XML, or rebuilt from the texture attributes by syncCustomImage.
	 */
	private FileWithUndo customBackground = new FileWithUndo();

	public static final String IS_FLOOR_LAYER_VISIBLE_ATT_ID = "FloorLayerVisible";

	public BasicFloorLayer(String ID, TypeObject type, OptionObject option) {
		super(ID, type, option);
	}

	@Override
	public Object clone() {
		return buildClone(new BasicFloorLayer(getId(), currentType, currentOption));
	}

	/**
	 * The image is copied only for the custom option; syncing first guarantees the resource is
	 * non-null, so getValue().getFile() cannot fail on a layer that was never given an image.
	 */
	public BasicFloorLayer buildClone(BasicFloorLayer clone) {
		super.buildClone(clone);
		if (isCustomLayer()) {
			syncCustomImage();
			clone.setCustomImage(this.customBackground.getValue().getFile());
		}
		return clone;
	}

	/**
	 * Persists the chosen file and stores the persisted copy as an attached resource that keeps
	 * the original file name; the texture attributes then point at the persisted copy's name and
	 * directory. On IOException nothing changes; the error is logged and shown to the user.
	 */
	protected void setCustomImage(File fullFile) {
		try {
			File file = PersistentFileManager.getInstance().persistFile(fullFile);
			customBackground.setValue(new IceResource(file, fullFile.getName(), IceResource.Location.attached));
			modifyAttributeValue("BasicFloorLayerTextureFile", file.getName());
			modifyAttributeValue("BasicFloorLayerTexturePath", file.getParent());
		} catch (IOException e) {
			logger.error("An error occured setting the custom floor: " + fullFile.getAbsolutePath(), e);
			IceBoxApp.showLogError("An error occured setting the custom floor.\n\n" + fullFile.getAbsoluteFile());
		}
	}

	/**
	 * When no resource exists yet, one is built from the current texture attributes with the ice
	 * location, so the value is non-null afterwards. The attributes are then rewritten from the
	 * resource, keeping both in agreement.
	 */
	private void syncCustomImage() {
		if (customBackground.getValue() == null) {
			File tmp = new File(getLayerTexturePath(), getLayerTextureFile());
			customBackground.setValue(new IceResource(tmp, tmp.getName(), IceResource.Location.ice));
		}

		modifyAttributeValue("BasicFloorLayerTextureFile", customBackground.getValue().getFile().getName());
		modifyAttributeValue("BasicFloorLayerTexturePath", customBackground.getValue().getFile().getParent());
	}

	public void loadFilesFromXML(Node xmlNode, PersistentFileManager.FileReader reader) throws IOException {
		super.loadFilesFromXML(xmlNode, reader);

		// The resource is optional; when it is absent, the value already held is kept.
		IceResource res = reader.getResource("customImage", xmlNode, false);
		if (res != null) {
			customBackground.setValue(res);
		}
	}

	public void writeFilesToXML(XMLWriter writer, boolean writeFairycads, PersistentFileManager.FileWriter fileWriter)
			throws IOException {
		super.writeFilesToXML(writer, writeFairycads, fileWriter);

		IceResource res = customBackground.getValue();
		// Only attached resources are written out; ice-located ones rebuilt from the attributes
		// are not saved as files.
		if (res != null && res.getLocation() == IceResource.Location.attached) {
			fileWriter.addIceResource(writer, "customImage", res);
		}
	}

	public void solve() {
		// Syncing before super.solve lets the solve see texture attributes that match the custom
		// image.
		if (isModified() && isCustomLayer()) {
			syncCustomImage();
		}
		super.solve();
	}

	/**
	 * Returns null when the parent is not a BasicFloor, so callers must allow for it; the slab is
	 * shifted 0.3 down the negative z axis inside its group.
	 */
	public Group get3DModel() {
		BasicFloor basicFloor = getFloor();
		if (basicFloor == null) {
			return null;
		}

		Group group = new Group();
		TransformGroup solutionsGroup = new TransformGroup();
		Transform3D trans = new Transform3D();
		trans.setTranslation(new Vector3f(0, 0, -.3f));
		solutionsGroup.addChild(getLayerShape3D(basicFloor.getIShape()));
		solutionsGroup.setTransform(trans);
		group.addChild(solutionsGroup);
		return group;
	}

	public void addToSceneGraphRoot(Group sceneRoot, GroupNode child) {
		// Index 0 makes the layer the first child of the scene root.
		sceneRoot.addChild(child, 0);
	}

	/**
	 * Builds a closed slab from three parts: the top from the triangulated outline, the sides from
	 * the outline extruded by -0.15, and the bottom from a reversed offset of the outline at
	 * -0.15. Lighting is baked in with a fixed light position and a grey colour. The tile size
	 * attribute becomes a uniform scale of the matrix used for cube-mapped texture coordinates;
	 * for example, a size of 2 scales all three axes by 2.
	 */
	private Shape3D getLayerShape3D(IShape floor) {
		Matrix4f localMat = new Matrix4f();
		localMat.setIdentity();
		float tileSize = getAttributeValueAsFloat("BasicFloorLayerTileSize");
		localMat.setScale(tileSize);

		// Get the top, then add in the sides
		ArrayList<Point3f> geom = Utility3D.triangulateCoords(floor.getShape());
		geom.addAll(Utility3D.extrudeShape(floor.getShape(), -.15f));

		// Get the bottom geometry!
		geom.addAll(Utility3D.triangulateCoords(GridTile.getReversedOffsetShape(floor.getShape(), -.15f)));

		Shape3D shape = Utility3D.getPrelitShapeForTriangles(geom, false, new Point3f(1000, 1000, -3000), 1f, 1f, 1f,
				new Colorf(0.4f, 0.4f, 0.4f), true);
		shape.setName("Floor Surface");

		// The bounding box covers only the outline points, not the extruded sides or the bottom.
		Point3f[] l = new Point3f[floor.getShape().size()];
		floor.getShape().toArray(l);
		shape.setBounds(Utility3D.createBoundingBox(l));

		// Apply new texture coords
		TexCoord2f[] cubeMapping = Utility3D.getCubeMapping(localMat, Utility3D.toPoint3fArray(geom));
		TriangleArray quadArray = (TriangleArray) shape.getGeometry();
		// The coordinates are computed from the same geom list the shape was built from, so they
		// line up vertex for vertex from index 0.
		quadArray.setTextureCoordinates(0, 0, cubeMapping);

		String TEXTURE_PATH = getLayerTexturePath();
		String TEXTURE_FILE = getLayerTextureFile();

		// Apply the texture to the geometry
		Appearance faceApperance = new Appearance();
		Texture texture = null;
		try {
			// An IOException yields a placeholder texture that is not null, so the fallback below
			// runs only when getTexture returns null.
			texture = ImagePool.getImagePool().getTexture(TEXTURE_PATH, TEXTURE_FILE, true);
		} catch (IOException ex) {
			texture = ImagePool.getImagePool().getFileNotFoundTexture("Could not load texture", TEXTURE_FILE);
		}
		// If the value is not in the content texture library, check the ice texture library
		if (texture == null) {
			texture = updateFloorTexturePath(TEXTURE_FILE, texture);
		}
		faceApperance.setTextureUnit(0, Ice3dAppearance.getNewOrExistingTextureUnit(texture, null));

		faceApperance.setPolygonAttributes(Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL,
				PolygonAttributes.CULL_BACK, 0));
		shape.setAppearance(faceApperance);
		return shape;
	}

	/**
	 * Retries the file name in Path.ICE_FLOOR_IMAGES; on success, the path attribute is rewritten
	 * to that folder so later loads go there directly. The texture argument is overwritten, never
	 * read.
	 */
	private Texture updateFloorTexturePath(String TEXTURE_FILE, Texture texture) {
		try {
			texture = ImagePool.getImagePool().getTexture(Path.ICE_FLOOR_IMAGES, TEXTURE_FILE, true);
			if (texture != null) {
				applyChangesForAttribute("BasicFloorLayerTexturePath", Path.ICE_FLOOR_IMAGES);
			}
		} catch (IOException ex) {
			texture = ImagePool.getImagePool().getFileNotFoundTexture("Could not load texture", TEXTURE_FILE);
		}
		return texture;
	}

	/**
	 * Returns a context only when lighting is enabled; that context is also stored in
	 * shaderContext, and GLSL debugging is switched on globally. Otherwise the result is null.
	 */
	public GLSLContext createShaderProgramContext(Shape3D shape) {
		if (LightingOptions.isLightingEnabled()) {
			GLSLContext.setDebuggingEnabled(true);
			shaderContext = new GLSLContext(ShaderManager.getInstance().getNewOrExistingShaderProgram(FloorShader.class));
			return shaderContext;
		}
		return null;
	}

	public BasicFloor getFloor() {
		if (getParentEntity() instanceof BasicFloor) {
			return (BasicFloor) getParentEntity();
		}
		return null;
	}

	public String getAttributeExplorerCategory() {
		return "Floor";
	}

	/**
	 * After the superclass applies the edit, the parent floor is marked modified as well.
	 */
	public void applyChangesFromEditor(String modifiedAttributeId, PossibleValue newValue,
			Collection<PossibleValue> variablePollResponses, Collection<String> addedVariables, String instancePrefix) {
		super.applyChangesFromEditor(modifiedAttributeId, newValue, variablePollResponses, addedVariables, instancePrefix);
		BasicFloor floor = getFloor();
		if (floor != null) {
			floor.setModified(true);
		}
	}

	/**
	 * Whether the layer is custom depends only on the current option id.
	 */
	public boolean isCustomLayer() {
		return getCurrentOption().getId().equals("BasicFloorLayer_Custom");
	}

	public String getLayerTextureFile() {
		return getAttributeValueAsString("BasicFloorLayerTextureFile");
	}

	public String getLayerTexturePath() {
		return getAttributeValueAsString("BasicFloorLayerTexturePath");
	}

	/**
	 * The custom file attribute is created only for the custom option, starting from the
	 * resource's string form; syncing first ensures the resource is non-null.
	 */
	public void addOnTheFlyAttribute() {
		super.addOnTheFlyAttribute();
		if (isCustomLayer()) {
			syncCustomImage();
			createNewAttribute("BasicFloorCustomTextureFile", customBackground.getValue().toString());
		}
	}

	/**
	 * An edit to the custom file attribute is read as a file path and goes through setCustomImage,
	 * which persists it and updates the texture attributes.
	 */
	public void setLocalVariables(String modifiedAttributeId) {
		super.setLocalVariables(modifiedAttributeId);
		Attribute att = getAttributeObject(modifiedAttributeId);

		if (modifiedAttributeId.equals("BasicFloorCustomTextureFile")) {
			File file = new File(att.getValueAsString());
			setCustomImage(file);
		}
	}

	public void getOnTheFlyAttributes(Collection<Attribute> list) {
		super.getOnTheFlyAttributes(list);
		list.add(getAttributeObject("BasicFloorCustomTextureFile"));
	}

	public void removeOnTheFlyAttribute() {
		super.removeOnTheFlyAttribute();
		removeAttribute("BasicFloorCustomTextureFile");
	}

	@Override
	public boolean contributeToAutofloorBounds() {
		return false;
	}

	@Override
	public boolean isFloorEntity() {
		return true;
	}

	@Override
	public String getDefaultLayerName() {
		return "Floor";
	}

	/**
	 * The center point is created at the origin when missing, then copied from the parent floor's
	 * local center when the parent is a BasicFloor.
	 */
	protected void calculateGeometricCenter() {
		if (getNamedPointLocal("geometricCenterPoint") == null) {
			addNamedPoint("geometricCenterPoint", new Point3f());
		}

		EntityObject parent = getParentEntity();
		if (parent != null && parent instanceof BasicFloor) {
			getNamedPointLocal("geometricCenterPoint").set(((BasicFloor) parent).getGeometricCenterPointLocal());
		} else {
			super.calculateGeometricCenter();
		}
	}

	/**
	 * A BasicFloor parent supplies the x and y dimensions; otherwise the superclass computes them.
	 */
	protected void calculateDimensions() {
		EntityObject parent = getParentEntity();

		if (parent != null && parent instanceof BasicFloor) {
			BasicFloor floor = (BasicFloor) parent;
			setXDimension(floor.getXDimension());
			setYDimension(floor.getYDimension());
		} else {
			super.calculateDimensions();
		}
	}

	public boolean isUserDeletable() {
		return false;
	}

	/**
	 * Selecting the layer also selects or deselects its parent, before the layer itself.
	 */
	@Override
	public void setSelected(boolean selected) {
		EntityObject parent = getParentEntity();
		if (parent != null) {
			parent.setSelected(selected);
		}
		super.setSelected(selected);
	}

	/**
	 * Returns null when no custom resource is held.
	 */
	public File getCustomLayerFile() {
		if (customBackground != null && customBackground.getValue() != null) {
			return customBackground.getValue().getFile();
		}
		return null;
	}
}
