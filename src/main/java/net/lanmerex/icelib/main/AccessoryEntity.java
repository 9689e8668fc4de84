/*
 * Places, snaps and renders accessory models such as desk items, screens and lights, relative to
 * worksurfaces and the floor. solve() reads the attributes into fields and applies floor
 * interaction to types that are not mounted lights. It then either fixes the mount height from
 * AccessoryHeight or snaps the accessory to the closest accessorizable surface, pushes a
 * wastepaper basket off lift worksurfaces, and converts a legacy encoded image into a persisted
 * file. draw3D builds the scene nodes and stores objTransform, which getLightPos later uses to
 * place the light that getLightSource builds. The custom screen image file is persisted through
 * PersistentFileManager, saved and loaded with the XML, and reloaded into ImagePool when its
 * modification time changes.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.IceLightSourceAspect;
import com.dalmedex.icebox.icecore.aspects.LightSourceAspect;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector4f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.ice3dviewer.Ice3DLightSource;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.LightingOptions;
import net.lanmerex.icebox.ice3dviewer.ShaderManager;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icebox.ice3dviewer.shaders.LightShader;
import net.lanmerex.icelib.custom.CustomImageTexturable;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.utilities.BinaryToTextConversionBase64;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.icerender.IceRenderLight;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.AbstractBaseWorksurface;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCornerWorksurface;
import net.dalmedex.icecore.basemodule.interfaces.Accessorizable;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;

public class AccessoryEntity extends TransformableEntity implements CustomImageTexturable
{
	/**
	 * Material name given to every material created by applyMaterialToNonUV3Shapes and
	 * applyAccessoryMaterialToShape.
	 */
	public static final String ACCESSORY_MATERIAL = "Accessory_Material";
	private static Logger logger = Logger.getLogger(AccessoryEntity.class);
	/**
	 * Set by draw3D to the view times world times asset matrix. getLightPos applies it only when
	 * it is non-null, so before the first draw the light position is just the local offset.
	 */
	protected Transform3D objTransform;
	/**
	 * Nullable. Clones get their own Float copy, and the value is written to XML only when it is
	 * non-null.
	 */
	private Float randomRotation = null;
	/**
	 * Saved as its id and restored through Solution.lwTypeObjectByName. Clones share the same
	 * reference.
	 */
	private LightWeightTypeObject originalLWType = null;
	private float accessoryHeight;
	private int solveCount = 0;
	/**
	 * Used only inside checkConflictWithLiftWorksurface: once the basket has been pushed to one
	 * side, the other side is closed so repeated moves don't alternate. Both flags are reset to
	 * true after the loop.
	 */
	private boolean allowMoveToLeftSide = true;
	private boolean allowMoveToRightSide = true;

	@Deprecated private String encodedImageString = null; // moved to imageFile
	private File imageFile;
	/**
	 * Modification time of imageFile at the last texture reload. The value -1 forces a reload on
	 * the next draw3D, because it never equals a value returned by File.lastModified.
	 */
	private long imageFileModified = -1;

	public AccessoryEntity(String id, TypeObject theType)
	{
		super(id, theType);
	}

	public AccessoryEntity(String id, TypeObject theType, OptionObject theOption)
	{
		super(id, theType, theOption);
	}

	@Override
	public EntityObject frameClone(EntityObject frameClass)
	{
		// The new instance keeps the same id, type and option, and buildFrameClone then copies the
		// frame state onto it.
		return buildFrameClone(new AccessoryEntity(getId(), currentType, currentOption), frameClass);
	}

	@Override
	public void translateBasePoint(float distance, float angle, float slope, boolean record)
	{
		super.translateBasePoint(distance, angle, slope, record);
	}

	public EntityObject buildFrameClone(AccessoryEntity clone, EntityObject frameClass)
	{
		super.buildFrameClone(clone, frameClass);
		// A new Float keeps the clone's value independent of this instance's field.
		if (randomRotation != null) clone.randomRotation = new Float(randomRotation);
		return clone;
	}

	@Override
	protected void createAspects()
	{
		super.createAspects();
		// The light-source aspect is registered under the IceLightSourceAspect key so it can be
		// looked up through that interface.
		putAspect(IceLightSourceAspect.class, new LightSourceAspect());
	}


	@Override
	public void solve()
	{

		// Attribute values are copied into fields first so every later step reads current values.
		setFieldsFromAttributeHashMap();

		if (isModified()) {
			modifyCurrentOption();
			validateChildTypes();
		}

		// Ceiling and wall lights skip floor interaction, and their height always comes from
		// AccessoryHeight rather than from snapping.
		boolean mountedLightType = isMountedLightType();
		if (!mountedLightType)
		{
			floorInteraction();
		}
		super.solve();

		// For example, a user-edited AccessoryHeight of "30" sets the base point z to 30 and skips
		// snapping. Otherwise the accessory snaps to a nearby surface.
		if (isAccessoryHeightEditedByUser() || mountedLightType)
		{
			setMountHeight(getAccessoryHeight());
		}
		else
		{
			snapToCloseWorksurface();
		}

		// Placement is checked after snapping, so a basket is tested at its final position.
		validatePlacement();

		// Converts an image stored in the legacy encoded form into a persisted file
		validateLegacyImage();

		solveCount++;
	}

	private boolean isMountedLightType()
	{
		// Covers the ceiling and wall light types, a subset of the types isLight accepts.
		return  getCurrentType().getId().equals("LightCeilingAccessoryType") ||
				getCurrentType().getId().equals("LightWallAccessoryType");
	}

	public boolean isLight()
	{
		return  getCurrentType().getId().equals("LightCeilingAccessoryType") ||
				getCurrentType().getId().equals("LightWallAccessoryType") ||
				getCurrentType().getId().equals("LightFloorAccessoryType") ||
				getCurrentType().getId().equals("LightDeskAccessoryType");
	}

	/**
	 * Floor, desk, pendant and pot lights use light type 1, and every other light uses 0.
	 * Thresholds are cosines of angles in radians, for example cos(PI/2) = 0 for a pot light's max
	 * threshold. The blocks run in order, so a pot light ends at brightness 0.5 and a wall sconce
	 * at 0.2, while all others stay at 1.
	 */
	public Ice3DLightSource getLightSource()
	{
		//Determine the light source type
		int lightType = 0;
		String nodeId = getCurrentType().getId();
		boolean isPendantLight = isPendantLight();
		boolean isPotLight = isPotLight();
		if(nodeId.equals("LightFloorAccessoryType") ||
				nodeId.equals("LightDeskAccessoryType") ||
				isPendantLight||
				isPotLight)
		{
			lightType = 1;
		}

		Ice3DLightSource spotlight = new Ice3DLightSource(this, MathLibraryConversions.toXithVector3f(getLightPos()), lightType);
		spotlight.setBrightness(1.f);
		if(nodeId.equals("LightFloorAccessoryType") || nodeId.equals("LightDeskAccessoryType"))
		{
			spotlight.setMinSpotThreshold((float) Math.cos(0.8726646259971648));
			spotlight.setMaxSpotThreshold((float) Math.cos(Math.PI/3.f));
		}
		if (isPendantLight)
		{
			spotlight.setMinSpotThreshold((float) Math.cos(0.6108652381980153));
			spotlight.setMaxSpotThreshold((float) Math.cos(Math.PI/4.f));
		}
		if (isPotLight)
		{
			spotlight.setMinSpotThreshold((float) Math.cos(Math.PI/2.25f));
			spotlight.setMaxSpotThreshold((float) Math.cos(Math.PI/2.f));
			spotlight.setBrightness(0.5f);
		}
		if (isWallSconce())
		{
			spotlight.setBrightness(0.2f);
		}

		return spotlight;
	}

	private boolean isPendantLight()
	{
		// Returns false when no option is set, and so do isPotLight and isWallSconce.
		return currentOption != null &&
				(currentOption.getId().equals("LightCeilingLightOption01") ||
						currentOption.getId().equals("LightCeilingLightOption02"));
	}

	private boolean isPotLight()
	{
		return currentOption != null &&
				currentOption.getId().equals("LightCeilingPotLightOption01");
	}

	private boolean isWallSconce()
	{
		return currentOption != null &&
				currentOption.getId().equals("LightWallSconceOption01");
	}

	/**
	 * w = 1 so the matrix translation applies. Each type adds its own offset, and bulbOffset
	 * shifts z. For a ceiling light z = bulbOffset - 18, so a bulbOffset of 4 gives -14. A floor
	 * light with offset 0 gets z = 60.
	 */
	public Vector4f getLightPos()
	{
		Vector4f src = new Vector4f(0.0f, 0.0f, 0.0f,1.0f);
		float bulbOffset = getAttributeValueAsFloat("IceRenderLightBulbOffset");

		String nodeId = getCurrentType().getId();
		if (nodeId.equals("LightFloorAccessoryType"))		{ src.z += 60.0f+bulbOffset; }
		else if (nodeId.equals("LightCeilingAccessoryType")){ src.z -= 18.0f-bulbOffset; }
		else if (nodeId.equals("LightDeskAccessoryType"))	{ src.x -= 8.0f; src.z += 24.0f+bulbOffset; }
		else if (nodeId.equals("LightWallAccessoryType"))	{ src.x += 3.0f; src.y -= 18.0f; src.z += 4.0f+bulbOffset; }
		else 												{ src.z += 6.0f+bulbOffset;}

		// Moves the local light point into view space with the transform from the last draw3D.
		if (objTransform != null)
		{
			Matrix4f matrix = new Matrix4f();
			objTransform.get(matrix);

			matrix.transform(src);
		}

		// Special handling for special lights
		if(nodeId.equals("LightCeilingAccessoryType"))
		{
			// After the transform, a ceiling light is shifted by the center of the bounding cube
			// of model3D as built by draw3D.
			BoundingCube bbox = Utility3D.calculateBoundingCube(model3D, false, false);

			src.x += bbox.getCenterX();
			src.y += bbox.getCenterY();
			src.z += bbox.getCenterZ();
		}

		return src;
	}

	@Override
	public GLSLContext createShaderProgramContext(Shape3D shape)
	{
		// The light shader is used only when lighting is enabled globally and this entity is a
		// light type.
		if(LightingOptions.isLightingEnabled() && isLight())
		{
			//If the node is a light source
			return new GLSLContext(ShaderManager.getInstance().getNewOrExistingShaderProgram(LightShader.class));
		}
		else
		{
			return super.createShaderProgramContext(shape);
		}
	}

	/**
	 * Decodes the string to temp/customImage.jpg, relative to the working directory, persists a
	 * copy and deletes the temporary file. On IOException the image is dropped. The encoded string
	 * is cleared on both paths, so the conversion runs once.
	 */
	private void validateLegacyImage()
	{
		if (encodedImageString != null)
		{
			try
			{
				File f = new File("temp", "customImage.jpg");
				BinaryToTextConversionBase64.decodeStringToImage(encodedImageString, f.getAbsolutePath());
				imageFile = PersistentFileManager.getInstance().persistFile(f, true);
				f.delete();
				encodedImageString = null;
			}
			catch (IOException e)
			{
				logger.error("Failed to load legacy custom image from file. Using default", e);
				imageFile = null;
				encodedImageString = null;
			}
		}
	}

	public AccessoryEntity buildClone(AccessoryEntity clone)
	{
		super.buildClone(clone);
		if (randomRotation != null) clone.randomRotation = new Float(randomRotation);
		//make sure cloning is not using the same reference
		if(imageFile != null)
			clone.setCustomImageFile(imageFile);

		clone.originalLWType = originalLWType;
		return clone;
	}

	/**
	 * Rotation and scale come from the lightweight type only when the parent is a TypeableEntity
	 * other than Solution. In every other case the current rotation and scale are kept.
	 */
	public void calculateLocalSpace(boolean addHistory)
	{
		//Define the object with orientation from tool bar
		LightWeightTypeObject lwTypeObj = getLwTypeCreatedFrom();

		//Every thing related scale/rotation will be defined by the parent
		EntityObject parent = getParentEntity();

		if(lwTypeObj != null && parent instanceof TypeableEntity)
		{
			if(!(parent instanceof Solution))
			{
				setRotationVector(calculateLocalOriginRotationFromLWtype(lwTypeObj, (TypeableEntity) parent));
				setScaleVector(calculateLocalOriginScaleFromLWtype(lwTypeObj, (TypeableEntity) parent));
			}
		}
	}


	@Override
	public void calculate()
	{
		calculate(false);
	}

	/**
	 * Order matters: local space and the parent-space matrix come first, because dimensions,
	 * bounds, shape and asset transforms are derived from them.
	 */
	public void calculate(boolean addHistory)
	{
		calculateLocalSpace(addHistory);
		calculateEntityParentSpaceMatrix();

		calculateDimensionsCenterPoint();
		calculateNamedData();

		calculateBoundingRect();
		calculateBoundingCube();
		calculateShape();

		calculateAllAssetTransforms();
	}

	@Override
	public void calculateLocalSpace()
	{
		calculateLocalSpace(false);
	}

	@Override
	public boolean moveDirectlyWithFloor()
	{
		EntityObject parent = getParentEntity();
		// Moves with the floor only when a parent exists, is not a TransformableEntity and is not
		// described as "Cut Solution".
		if(parent == null || parent instanceof TransformableEntity || parent.getDescription().equals("Cut Solution"))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	@Override
	protected SimpleSnapper addSimpleSnappables(boolean addSelf, SimpleSnapper snapper)
	{
		// Adds two point-to-point rules at the geometric center with a 270 degree angle. They
		// differ only in their tag and final flag.
		SimpleSnapper mySnapper = super.addSimpleSnappables(true, snapper);
		mySnapper.addPointToPointSnapRule("RAISED_FLOOR_PLANE", getGeometricCenterPointLocal(), (float) Math.toRadians(270), 10, false);
		mySnapper.addPointToPointSnapRule("RACK_UNIT_SNAP", getGeometricCenterPointLocal(), (float) Math.toRadians(270), 10, true);
		return mySnapper;
	}

	@Override
	public String getDefaultLayerName()
	{
		return "Desk Accessories";
	}

	@Override
	public void draw2D(int lod, Ice2DContainer template, SolutionSetting settings)
	{
		if(isLight())
		{
			// The 2D symbol of a light is chosen from its brightness before normal drawing.
			IceRenderLight.setupCorrectSVGBasedOnBrightness(this, this);
		}

		super.draw2D(lod, template, settings);
	}

	@Override
	public void getASEAndBeyondMatrix(Matrix4f matrix4f)
	{
		//Get assumed asset matrix
		super.getASEAndBeyondMatrix(matrix4f);

		//Add hard coded rotation values for accessory assets
		Matrix4f rotationMatrix = new Matrix4f();
		// The fixed PI/2 rotation about X and Y is multiplied on the right, so it acts on the
		// model before the asset matrix.
		MathLibraryConversions.rotXYZ(rotationMatrix, (float) Math.PI * 0.5f, (float) Math.PI * 0.5f, 0.0f);
		matrix4f.mul(rotationMatrix);
	}


	@Override
	public void draw3D(Group parent, int revision)
	{
		// The scene nodes are rebuilt only when dirty, but children are drawn on every call.
		if (isDirty(revision))
		{
			String selectedLayer = getLayerName();
			destroy3D();
			// On a hidden layer the old nodes are still destroyed and the revision is still marked
			// clean, so nothing is drawn until the next dirty revision.
			if (isLayerVisible3D(selectedLayer))
			{

				entityDebugTG = new TransformGroup();
				objTransGroup = new TransformGroup();
				model3D = new Group();
				iceBranch = new IceBranchGroup(this);
				objTransform = new Transform3D();

				Matrix4f worldSpaceEntityMatrix = Xith3DViewTransform.getViewMatrix();
				worldSpaceEntityMatrix.mul(getEntWorldSpaceMatrix());

				entityDebugT = new Transform3D();
				// The debug transform gets a clone, taken before the asset matrix is multiplied in
				// below.
				entityDebugT.set((Matrix4f) worldSpaceEntityMatrix.clone());
				entityDebugTG.setTransform(entityDebugT);

				Matrix4f objTransformMatrix = new Matrix4f();
				//Assume matrix that shows the ASE values for objects
				getASEAndBeyondMatrix(objTransformMatrix);
				worldSpaceEntityMatrix.mul(objTransformMatrix);

				objTransform.set(worldSpaceEntityMatrix);
				objTransGroup.setTransform(objTransform);

				Vector uv3Shapes = new Vector();
				Shape3D curShape;
				model3D = currentOption.get3dModelHack();
				// Only models with a _UV1 shape get corrected texture mapping and have their _UV3
				// shapes collected. In every other case uv3Shapes stays empty, so the screen
				// branches below apply nothing.
				if (Utility3D.findShapeBySubstring(model3D, "_UV1") != null)
				{
					model3D = currentOption.correctModelTextureMapping(model3D);

					uv3Shapes = Utility3D.findShapesBySubstring(model3D, "_UV3", uv3Shapes);
					if(uv3Shapes.size() > 0)
					{
						IceMaterial material = null;
						for(Object aShape : uv3Shapes)
						{
							curShape = (Shape3D) aShape;
							material = getIceMaterial(curShape);
							if (material != null) material.applyTo(curShape);
						}
					}
				}

				//If not a particular node set
				if(!(
						getCurrentType().getId().equals("FlatscreenOnArmType") ||
								getCurrentOption().getId().equals("Laptop") ||
								getCurrentType().getId().equals("MonitorOnArm_Type") ||
								getCurrentType().getId().equals("MonitorRearMount_Type") ||
								getCurrentType().getId().equals("MonitorStand_Type") ||
								getCurrentType().getId().equals("PictureFrame_Type") ||
							getCurrentType().getId().equals("Apple_MacBook_Type") ||
							getCurrentType().getId().equals("Laptop_HP_Envy_Type") ||
							getCurrentType().getId().equals("iPad_Air_Type") ||
							getCurrentType().getId().equals("AppleIphone_Type") ||
								getCurrentType().getId().equals("MicrosoftSurface_Type")
				))
				{
					// The listed types and the Laptop option carry screen or picture shapes. Every
					// other accessory gets the accessory material on all its non-_UV3 shapes.
					applyMaterialToNonUV3Shapes(this, model3D, null);
				}
				else
				{
					if(imageFile != null)
					{
						// The texture is reloaded when the file changed on disk, or after
						// setCustomImageFile reset the stamp to -1.
						if (imageFileModified != imageFile.lastModified())
						{
							ImagePool.getImagePool().reloadTexture(imageFile);
							imageFileModified = imageFile.lastModified();
						}

						// One material instance is shared by all matching screen or picture
						// shapes.
						IceMaterial imageMaterial = new IceMaterial("customScreen", imageFile.getAbsolutePath(), 1.f, 1.f, 0.0f, 0.0f, new Colorf(1.0f, 1.0f, 1.0f));
						for(Object aShape : uv3Shapes)
						{
							curShape = (Shape3D) aShape;
							String name = curShape.getName();
							if(	name.contains("FlatScreenScreen") ||
								name.contains("LaptopScreen") ||
								name.contains("iPadScreen_UV3_iPadScreen") ||
								name.contains("iPhoneScreen") ||
								name.contains("Picture_UV3_Picture")
								)
							{
								imageMaterial.applyTo(curShape);
							}
						}
					}
					else
					{
						// The default texture goes only to flat-screen and laptop screens. Other
						// screen shapes keep the material from the _UV3 pass above.
						String defaultFolder = Path.THREE_D_MONITOR_DEFAULTS;
						//Pick a texture
						String resource = (defaultFolder + "screen1.jpg");
						IceMaterial textureMaterial = new IceMaterial("DefaultScreen", resource, 1.f, 1.f, 0.0f, 0.0f, new Colorf(1.0f, 1.0f, 1.0f));
						for(Object aShape : uv3Shapes)
						{
							curShape = (Shape3D) aShape;
							String name = curShape.getName();
							if(	name.contains("FlatScreenScreen") ||
									name.contains("LaptopScreen")
									)
							{
								textureMaterial.applyTo(curShape);
							}
						}
					}
				}

				model3D.setName("model3D");
				objTransGroup.addChild(model3D);

				iceBranch.setName("IceBranch : " + getId());

				// Child 0 is an empty group and child 1 the model. setWhichChild(1) shows the
				// model.
				layer3DSwitch = new Switch();
				layer3DSwitch.addChild(new Group());
				layer3DSwitch.addChild(objTransGroup);
				layer3DSwitch.setWhichChild(1);
				iceBranch.addChild(layer3DSwitch);

				parent.addChild(iceBranch);
			}

			syncSelections();
			setNotDirty(revision);

		}
		drawChildren3D(parent, revision);
	}



	/**
	 * A null shape gets the default tint. A shape without an appearance or coloring attributes
	 * yields null.
	 */
	public static Colorf getTintColorFromCurrShape(Shape3D shape)
	{
		Colorf answer = null;
		if(shape != null)
		{
			Appearance appearance = shape.getAppearance();
			if(appearance != null)
			{
				ColoringAttributes atr = appearance.getColoringAttributes();
				if(atr != null)
				{
					answer = atr.getColor();
				}
			}
		}
		else
		{
			answer = IceMaterial.getDefaultTintColor();
		}
		return answer;
	}

	/**
	 * Covers every shape whose name lacks "_UV3". A given replacement is the same instance for all
	 * shapes; otherwise each shape gets a new material built from its own tint.
	 */
	public static void applyMaterialToNonUV3Shapes(TypeableEntity entity, Group model, IceMaterial replacementMaterial)
	{
		Vector<Shape3D> allShapes = new Vector<Shape3D>();
		allShapes = Utility3D.getAllShapes(model, allShapes);
		IceMaterial material;

		if(!allShapes.isEmpty())
		{
			for(Shape3D currShape : allShapes)
			{
				if(!currShape.getName().contains("_UV3"))
				{
					if(replacementMaterial != null)
					{
						applyAccessoryMaterialToShape(entity, currShape, replacementMaterial);
					}
					else
					{
						material = new IceMaterial(ACCESSORY_MATERIAL, null, 1.f, 1.f, 0.0f, 0.0f, getTintColorFromCurrShape(currShape));
						applyAccessoryMaterialToShape(entity, currShape, material);
					}
				}
			}
		}
	}

	/**
	 * A null replacement becomes a default-tint accessory material. The material actually applied
	 * is returned.
	 */
	public static IceMaterial applyAccessoryMaterialToShape(TypeableEntity entity, Shape3D shape, IceMaterial replacementMaterial)
	{
		IceMaterial material = null;
		if(replacementMaterial == null)
		{
			material = new IceMaterial(ACCESSORY_MATERIAL, null, 1.f, 1.f, 0.0f, 0.0f, IceMaterial.getDefaultTintColor());
		}
		else
		{
			material = replacementMaterial;
		}
		material.applyTo(shape, 1.f, 1.f, false, false, false, entity);
		return material;
	}

	/**
	 * A missing or non-numeric AccessoryHeight is logged and yields 0.
	 */
	private float getAccessoryHeight()
	{
		float answer = 0;
		String accessoryHeightStr = getAttributeValueAsString("AccessoryHeight");
		try
		{
			answer = Float.parseFloat(accessoryHeightStr);
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(AccessoryEntity.java,414)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		return answer;
	}

	@Override
	public Object clone()
	{
		return (buildClone(new AccessoryEntity(getId(), currentType, currentOption)));
	}

	public boolean shouldUseTransformableDrawCAD()
	{
		return true;
	}

	@Override
	public void changeRotation(float changeInAngle, Point3f refPoint)
	{
		// The rotation is normalized first, and then the base point is orbited around refPoint by
		// the same angle in the XY plane.
		setRotation(MathUtilities.normalizeRotation(getRotation()+changeInAngle));

		Point3f bPoint = getBasePoint3f();
		bPoint.z = 0;
		// Zeroing z changes the caller's refPoint object as well, and keeps the orbit flat.
		refPoint.z = 0;
		// Rotate the base point around the reference point
		float refAngle = MathUtilities.calculateRotation(refPoint, bPoint);
		float refLength = MathUtilities.calculateLength(refPoint, bPoint);

		Point3f newLoc = MathUtilities.calculateNextPoint(refAngle+changeInAngle, refLength, refPoint);
		setBasePoint(newLoc.x, newLoc.y, newLoc.z);
	}

	@Override
	public void addToCutSolution(Vector rackingTransformableEntities, Vector nonRackTransformableEntities, Solution solution, boolean isDrawEntity)
	{
		// Joins a cut only when no ancestor is selected, so a selected parent carries its
		// children.
		if(isCuttable())
		{
			super.addToCutSolution(rackingTransformableEntities, nonRackTransformableEntities, solution, isDrawEntity);
		}
	}

	private void snapToCloseWorksurface()
	{
		EntityObject parent = getParentEntity();
		Solution solution = getSolution();
		// Runs only when a parent and a solution exist and global snapping is on.
		if(parent != null && solution != null && IceBoxMainPanel.snapState)
		{
			Point3f center = getBasePointWorldSpace();
			//Check if the parent is a workarea and it is close to the its center
			//if it is then the closest workarea is the parent and do not try to search for others
			if(parent instanceof Accessorizable)
			{
				Point3f parentCenter = ((Accessorizable) parent).getWorldSpaceCenterPoint();
				float distance = center.distance(parentCenter);
				// Within 50 units of the current accessorizable parent's center, the accessory
				// stays put.
				if(distance < 50)
				{
					return;
				}
			}
			Accessorizable workSurface = solution.getClosestAccessorizableEntity(center, this);
			if(workSurface != null)
			{
				// The base point becomes local to the surface. With allowUserControlLocation, z is
				// AccessoryHeight minus the surface's world z. If the option does not drop when
				// snapped, a worksurface's default accessory height overrides that z.
				Point3f newLocation = workSurface.convertPointToLocal(getBasePointWorldSpace());
				if(isAllowUserControlLocation())
				{
					newLocation.z = getAccessoryHeight() - workSurface.getBasePointWorldSpace().z;
				}
				if(!dropWhenSnapped() && workSurface instanceof AbstractBaseWorksurface)
				{
					newLocation.z = ((AbstractBaseWorksurface) workSurface).getDefaultAccessoryHeight();
				}
				setBasePoint(newLocation);

				workSurface.addAccessory(this);

			}
		}
	}

	public boolean isOverAccessorizableEntity(TransformableEntity potentialParent)
	{
		// The adjustment cancels the parent's base x, so the range is 0 to width. For a width of
		// 60, a local x of 30 is inside. The y test uses the absolute local y against the base y
		// plus depth.
		float centerX = potentialParent.convertPointToLocal(getBasePointWorldSpace()).x;
		float centerY = Math.abs(potentialParent.convertPointToLocal(getBasePointWorldSpace()).y);
		float adjustment = 0 - potentialParent.getBasePoint3f().x;
		float minX = potentialParent.getBasePoint3f().x + adjustment;
		float maxX = potentialParent.getBasePoint3f().x + potentialParent.getWidth() + adjustment;
		float minY = potentialParent.getBasePoint3f().y;
		float maxY = potentialParent.getBasePoint3f().y + potentialParent.getTransformDepth();
		if(centerX >= minX && centerX <= maxX && centerY >= minY && centerY <= maxY)
		{
			return true;
		}
		return false;
	}

	public Float getRandomRotation()
	{
		return randomRotation;
	}

	public void setRandomRotation(Float randomRotation)
	{
		this.randomRotation = randomRotation;
	}

	/**
	 * Walks up the full ancestor chain and stops at the first selected TypeableEntity.
	 */
	private boolean isCuttable()
	{
		/*Once a parent object is clicked unable to click on the children*/
		boolean cuttable = true;
		EntityObject entity = getParentEntity();
		while(entity != null)
		{
			if(entity instanceof TypeableEntity)
			{
				if(((TypeableEntity) entity).isSelected())
				{
					cuttable = false;
					break;
				}
			}
			entity = entity.getParentEntity();
		}
		return cuttable;
	}

	@Override
	protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		super.writeXMLFields(writer, fileWriter);
		if(getRandomRotation() != null)
			writer.writeTextElement("randomRotation", getRandomRotation() + "");
		if(originalLWType != null)
			writer.writeTextElement("originalLWType", originalLWType.getId());
	}

	@Override
	public void writeFilesToXML(XMLWriter writer, boolean compress, PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		super.writeFilesToXML(writer, compress, fileWriter);
		if (imageFile != null)
		{
			// The image is stored under the "textureImage" key, which loadFilesFromXML reads back.
			fileWriter.addFile(writer, "textureImage", imageFile);
		}
	}

	@Override protected void setFieldInfoFromXML(Node xmlNode, DefaultMutableTreeNode treeNode, PersistentFileManager.FileReader imageReader)
	{
		super.setFieldInfoFromXML(xmlNode, treeNode, imageReader);
		setRandomRotation(XmlFileUtilities.getFloatValueFromXML("randomRotation", xmlNode, (Float) null));
		String lwTypeId = getStringValueFromXML("originalLWType", xmlNode, null);
		// A null or empty id leaves originalLWType unchanged.
		if (lwTypeId != null && lwTypeId.length() != 0)
		{
			originalLWType = Solution.lwTypeObjectByName(lwTypeId);
		}
		// A legacy string read here is converted by validateLegacyImage on the next solve.
		encodedImageString = getStringValueFromXML("encodedImageString", xmlNode, null);
	}

	@Override
	public void loadFilesFromXML(Node xmlNode, PersistentFileManager.FileReader reader) throws IOException
	{
		super.loadFilesFromXML(xmlNode, reader);

		// A file already set, for example by the legacy conversion, is not replaced.
		if (imageFile == null)
		{
			imageFile = reader.getFile("textureImage", xmlNode, false);
		}
	}

	@Override
	public void setCustomImageFile(File imageFile)
	{
		try
		{
			// Null clears the image. Otherwise a persisted copy is kept, and the stamp is reset so
			// draw3D reloads the texture. On IOException the previous file stays.
			this.imageFile = (imageFile == null ? null : PersistentFileManager.getInstance().persistFile(imageFile));
			this.imageFileModified = -1L;
		}
		catch (IOException e)
		{
			logger.error("Failed to set custom image file " + imageFile.getAbsolutePath(), e);
		}
	}

	private boolean isAllowUserControlLocation()
	{
		boolean answer = false;
		// Only the exact string "true" enables the flag. A missing attribute gives false.
		if("true".equals(getAttributeValueAsString("allowUserControlLocation")))
		{
			answer = true;
		}
		return answer;
	}

	private boolean snapToParentRotation()
	{
		boolean answer = false;
		Attribute attr = getCurrentOption().getAttributeObject("SnapRotation");
		if(attr != null)
		{
			// The attribute must be a BooleanAttribute. If it is absent the result is false, and
			// dropWhenSnapped follows the same rule.
			answer = ((BooleanAttribute) attr).getCurrentValue();
		}
		return answer;
	}

	public boolean dropWhenSnapped()
	{
		boolean answer = false;
		Attribute attr = getCurrentOption().getAttributeObject("DropWhenSnapped");
		if(attr != null)
		{
			answer = ((BooleanAttribute) attr).getCurrentValue();
		}
		return answer;
	}

	private void validatePlacement()
	{
		//A wastepaper basket is moved away from lift worksurfaces it intersects
		if(getCurrentOption().getId().equals("WastepaperBasket"))
		{
			checkConflictWithLiftWorksurface();
		}
	}

	private void checkConflictWithLiftWorksurface()
	{
		Solution solution = getSolution();
		if(solution != null)
		{
			Vector liftWorksurfaces = solution.getAllLiftWorksurface();
			boolean hasMoved;
			int attempts = 0;
			int removeAttempt = 0;
			do
			{
				hasMoved = false;
				// Create general path for wastepaper basket
				Point3f p1 = convertPointToWorldSpace(getBoundingCube().getLowerCorner(0));
				Point3f p2 = convertPointToWorldSpace(getBoundingCube().getLowerCorner(1));
				Point3f p3 = convertPointToWorldSpace(getBoundingCube().getLowerCorner(2));
				Point3f p4 = convertPointToWorldSpace(getBoundingCube().getLowerCorner(3));
				GeneralPath accessoryPath = new GeneralPath();
				accessoryPath.moveTo(p1.x, p1.y);
				accessoryPath.lineTo(p2.x, p2.y);
				accessoryPath.lineTo(p3.x, p3.y);
				accessoryPath.lineTo(p4.x, p4.y);
				accessoryPath.closePath();

				Area aArea = new Area(accessoryPath);
				for(Object liftWSObj : liftWorksurfaces)
				{
					AbstractBaseWorksurface liftWorksurface = (AbstractBaseWorksurface) liftWSObj;
					p1 = liftWorksurface.convertPointToWorldSpace(liftWorksurface.getBoundingCube().getLowerCorner(0));
					p2 = liftWorksurface.convertPointToWorldSpace(liftWorksurface.getBoundingCube().getLowerCorner(1));
					p3 = liftWorksurface.convertPointToWorldSpace(liftWorksurface.getBoundingCube().getLowerCorner(2));
					p4 = liftWorksurface.convertPointToWorldSpace(liftWorksurface.getBoundingCube().getLowerCorner(3));

					float xLength = liftWorksurface.getXDimension();
					// Create general path for worksurface
					GeneralPath wsPath = new GeneralPath();
					wsPath.moveTo(p1.x, p1.y);
					wsPath.lineTo(p2.x, p2.y);
					wsPath.lineTo(p3.x, p3.y);
					wsPath.lineTo(p4.x, p4.y);
					wsPath.closePath();

					Area wsArea = new Area(wsPath);
					wsArea.intersect(aArea);

					// Only the first overlapping worksurface is handled per pass, and then the
					// loop starts again.
					if(wsArea.isEmpty() == false)
					{
						removeAttempt++;
						//Set the accessory's (wastepaper basket's) rotation the same as the worksurface
						Point3f ptRef = new Point3f(getGeometricCenterPointWorld());
						Point3f newBasePoint;
						float rotationThreshold = 0.1F;
						// A rotation difference of more than 0.1 makes the basket take the
						// worksurface's rotation, and it is recalculated before its center is
						// reused.
						if(!MathUtilities.isSameFloat(liftWorksurface.getRotationWorldSpace(), this.getRotationWorldSpace(), rotationThreshold))
						{
							this.setRotation(liftWorksurface.getRotationWorldSpace());
							calculate();
						}

						Point3f localPtRef = liftWorksurface.convertPointToLocal(ptRef);

						// Left is chosen when the center is in the left half and left is allowed,
						// or when right is closed. Corner worksurfaces always go right. The offset
						// is half the worksurface plus half the basket plus 10. For example, with
						// xLength 60 and a basket 20 wide, the distance from (30, y) is 50, giving
						// x -20 on the left or 80 on the right.
						if(((localPtRef.x <= xLength / 2.f && allowMoveToLeftSide) || !allowMoveToRightSide)
								&& !(liftWorksurface instanceof BasicCornerWorksurface))
						{
							//Try Left side first
							Point3f ptCurr = new Point3f(xLength / 2.f, localPtRef.y, 0.0f);

							newBasePoint = MathUtilities.calculateNextPoint((float) Math.PI, (xLength / 2.f + this.getXDimension() / 2.f + 10), ptCurr);
							allowMoveToRightSide = false;
						}
						else
						{
							//try right side
							Point3f ptCurr = new Point3f(xLength / 2.f, localPtRef.y, 0.0f);
							newBasePoint = MathUtilities.calculateNextPoint(0.0f, (xLength / 2.f + this.getXDimension() / 2.f + 10), ptCurr);
							allowMoveToLeftSide = false;
							if(liftWorksurface instanceof BasicCornerWorksurface)
							{
								allowMoveToRightSide = true;
							}
						}
						newBasePoint.z = 0.0f;
						// The point is in worksurface coordinates and is converted to the parent's
						// space when the parent is another entity.
						if(liftWorksurface != this.getParentEntity() && this.getParentEntity() != null)
						{
							newBasePoint = MathUtilities.convertSpaces(newBasePoint, liftWorksurface, this.getParentEntity());
						}
						setBasePoint(newBasePoint);
						hasMoved = true;
						this.calculate();
						modifyAttributeValue("allowUserControlLocation", "true");
						setFieldsFromAttributeHashMap();

						break;

					}
				}
				// Stops after more passes than the worksurface count plus three, even when the
				// basket is still moving.
				if(removeAttempt > liftWorksurfaces.size() + 3)
				{
					logger.trace("Move too many times");
					hasMoved = false;
				}
			}
			while(hasMoved);
			allowMoveToLeftSide = true;
			allowMoveToRightSide = true;
		}
	}

	public void setMyMountHeightWhenAddToTree()
	{
		// A user-edited height is applied directly. Baskets and mounted lights keep their current
		// position.
		if(this.isAccessoryHeightEditedByUser())
		{
			setMountHeight(getAccessoryHeight());//Adjust AccessoryHeight when edit by user
			return;
		}
		else if(this.getCurrentOption().getId().equals("WastepaperBasket"))
		{
			return;
		}
		else if(isMountedLightType())
		{
			return;
		}
		EntityObject parent = getParentEntity();
		if(parent != null)
		{
			if(parent instanceof AbstractBaseWorksurface)
			{
				// On a worksurface, the height is the surface height plus its asset thickness and
				// is written to both the attribute and the base z. For example, 72 plus 3 gives
				// 75. On a Solution the height is 0.
				float height = ((AbstractBaseWorksurface) parent).getWorksurfaceHeight() + ((AbstractBaseWorksurface) parent).getWorksurfaceASEThickness();
				modifyAttributeValue("AccessoryHeight", height + "");
				Point3f basePt = getBasePoint3f();
				basePt.z = height;
				setBasePoint(basePt);
			}
			else if(parent instanceof Solution)
			{
				modifyAttributeValue("AccessoryHeight", "0");
				Point3f basePt = getBasePoint3f();
				basePt.z = 0;
				setBasePoint(basePt);
			}
		}
	}

	private boolean isAccessoryHeightEditedByUser()
	{
		boolean isEditByUser = false;
		Attribute attr = getAttributeObject("AccessoryHeight");
		if(attr != null)
		{
			isEditByUser = attr.isEditedByUser();
		}
		return isEditByUser;
	}

	private void setMountHeight(float height)
	{
		Point3f basePoint3f = getBasePoint3f();
		basePoint3f.z = height;
		setBasePoint(basePoint3f);
	}

	/**
	 * Empty, so the modifyCurrentOption call in solve() has no effect here.
	 */
	@Override public void modifyCurrentOption() {}

	@Override public boolean isUsingCustomImageFile()
	{
		return imageFile != null;
	}
	@Override
	protected boolean shouldDrawIceCadDimensionsDotNet()
	{
		// Dimensions are drawn only when a dimension object exists.
		return getIceDimension() != null;
	}

	@Override
	public void addToSolution(Solution solution)
	{
		super.addToSolution(solution);
	}
}
