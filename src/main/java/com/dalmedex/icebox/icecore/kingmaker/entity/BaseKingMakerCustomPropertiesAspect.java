package com.dalmedex.icebox.icecore.kingmaker.entity;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceDraw2DProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportedModelContainer;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.LineData;
import com.dalmedex.icebox.icecore.iceblender.importing.utils.ICE3DModelImportUtils;
import com.dalmedex.icebox.icecore.icerender.aspects.GeometryShaderAspect;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerCustomUtilities;

import java.awt.Color;
import java.awt.Shape;
import java.awt.Window;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.j3d.Transform3D;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DDXFLWNode;
import net.lanmerex.icebox.canvas2d.Ice2DGroupedLinesNode;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.DXFUtilities.DXFFile;
import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.undo.iceobjects.TransformWithUndo;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.AssetFileException;
import net.dalmedex.icebox.utilities.DXFContainer;
import net.dalmedex.icebox.utilities.DXFUtilities;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.listener.BlockRefCadListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.CadSelectionListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.CopyListener;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

/**
 * The aspect holds the 2D, 3D and CAD representation state for a customizable entity and applies
 * edits made in the attribute editor.
 */
public abstract class BaseKingMakerCustomPropertiesAspect implements KingMakerCustomPropertiesAspect {

	private static Logger logger = Logger.getLogger(BaseKingMakerCustomPropertiesAspect.class);

	private ImportedModelContainerEntity customizedEntity;
	
	private HashMap<String, String> creationMap;
	
	/**
	 * Container containing all 3D data that can be queried for, or generated, by this entity.
	 */
	private ImportedModelContainer modelContainer;

	/**
	 * The shape we will end up drawing, which essentially joins together generated shapes with selection 
	 * and provides all method hooks. 
	 */
	private Ice2DLightNode drawnShape = null;

	/**
	 * Custom 2D DXF or DWG file that this object may have associated with it.
	 */
	private IceResource custom2DDWGDXFFile;

	/**
	 * Container which contains the parsed DXF or DWG file
	 */
	private DXFContainer dxfContainer;

	/**
	 * 2D DXF node for this object, if it has one
	 */
	private Ice2DDXFLWNode dxf2DNode;

	/**
	 * Node for the DXF found in the parsed DXF or DWG file
	 */
	private IceCadBlockRefNode iceCadBlockRefNode;

	/**
	 * List of DotNet lines used for CAD preview
	 */
	private List<IceCadLineNode> cadLines = null;

	/**
	 * CAD block for the CADNode
	 */
	private IceCadCompositeBlock cadBlock = null;
	
	/**
	 * Name of block
	 */
	private String blockName;
	
	private IceResource custom3DSingleImage;
	private IceResource custom3DFrontImage;
	private IceResource custom3DBackImage;
	private IceResource custom3DLeftImage;
	private IceResource custom3DRightImage;
	private IceResource custom3DTopImage;
	private IceResource custom3DBottomImage;
	
	private boolean controlDown = false;
	private boolean shiftDown = false;
	private boolean boxSelect = false;
	
	/**
	 * This is the drawing's center point, used to offset a user DXF when its original insertion
	 * point is not used.
	 */
	private Point3f original2DInsertionPoint;
	
	/**
	 * If true, the 3D box dimensions are refreshed from the next bounding cube. 
	 */
	private boolean update3DBoxDims = false;
	
	/**
	 * @return natural entity
	 */
	protected IceEntity getIceEntity() {
		return customizedEntity;
	}

	public BaseKingMakerCustomPropertiesAspect(ImportedModelContainerEntity anEntity)  {
		customizedEntity = anEntity;
	}

	@Override
	public boolean updateItem(Map<String, String> changes,boolean changeFileLocation, Window parent) {
		boolean changedSomething = false;
		IceAttributesProvisoryAspect provAspect = customizedEntity.getAspect(IceAttributesProvisoryAspect.class);
		// Keys with no attribute on the entity, and keys whose value is null, are skipped and do
		// not count as a change.
		for (String key : changes.keySet()) {
			if(provAspect.getAttributeObject(key) == null) {
				continue;
			}

			String value = changes.get(key);
			
			if(value == null) {
				continue;
			}

			PossibleValue possibleValue = new PossibleValue(value);
			applyChangesForAttribute(key, possibleValue, changeFileLocation, parent);
			// The attribute is stored only after applyChangesForAttribute runs, because that call
			// may rewrite possibleValue. It can replace a full path with a file name, or put back
			// the previous representation when a choice is refused. The stored value must be read
			// afterwards.
			provAspect.applyChangesForAttribute(key, possibleValue.getValue(), true, true, false);
			
			changedSomething = true;

		}

		return changedSomething;
	}

	@Override
	public boolean isCustomized() {
		return true;
	}

	@Override
	public HashMap<String, String> getAttributeCreationMap() {
		return creationMap;
	}

	@Override
	public void setAttributeCreationMap(HashMap<String, String> creationMap) {
		this.creationMap = creationMap;
	}

	public ImportedModelContainer getModelContainer() {
		return modelContainer;
	}

	public void setModelContainer(ImportedModelContainer modelContainer) {
		this.modelContainer = modelContainer;
	}

	public Ice2DLightNode getDrawnShape() {
		return drawnShape;
	}

	public void setDrawnShape(Ice2DLightNode drawnShape) {
		this.drawnShape = drawnShape;
	}

	public IceResource getCustom2DDWGDXFFile() {
		return custom2DDWGDXFFile;
	}

	public void setCustom2DDWGDXFFile(IceResource custom2DDWGDXFFile) {
		this.custom2DDWGDXFFile = custom2DDWGDXFFile;
	}

	public DXFContainer getDXFContainer(IceResource resource) {
		// The container is built once and then cached. Later calls ignore the resource argument
		// until setDxfContainer or destroyCAD replaces or clears the cache.
		if(dxfContainer == null) {
			dxfContainer = buildDXFContainer(resource);
		}

		return dxfContainer;
	}

	public void setDxfContainer(DXFContainer dxfContainer) {
		this.dxfContainer = dxfContainer;
	}

	public Ice2DDXFLWNode getDxf2DNode() {
		return dxf2DNode;
	}

	public void setDxf2DNode(Ice2DDXFLWNode dxf2DNode) {
		this.dxf2DNode = dxf2DNode;
	}

	public IceCadBlockRefNode getDxfCADNodeNet() {
		return iceCadBlockRefNode;
	}

	public void setDxfCADNodeNet(IceCadBlockRefNode dxfCADNode) {
		this.iceCadBlockRefNode = dxfCADNode;
	}
	

	public IceResource getCustom3DSingleImage() {
		return custom3DSingleImage;
	}

	public void setCustom3DSingleImage(IceResource custom3DSingleImage) {
		this.custom3DSingleImage = custom3DSingleImage;
	}

	public IceResource getCustom3DFrontImage() {
		return custom3DFrontImage;
	}

	public void setCustom3DFrontImage(IceResource custom3DFrontImage) {
		this.custom3DFrontImage = custom3DFrontImage;
	}

	public IceResource getCustom3DBackImage() {
		return custom3DBackImage;
	}

	public void setCustom3DBackImage(IceResource custom3DBackImage) {
		this.custom3DBackImage = custom3DBackImage;
	}

	public IceResource getCustom3DLeftImage() {
		return custom3DLeftImage;
	}

	public void setCustom3DLeftImage(IceResource custom3DLeftImage) {
		this.custom3DLeftImage = custom3DLeftImage;
	}

	public IceResource getCustom3DRightImage() {
		return custom3DRightImage;
	}

	public void setCustom3DRightImage(IceResource custom3DRightImage) {
		this.custom3DRightImage = custom3DRightImage;
	}

	public IceResource getCustom3DTopImage() {
		return custom3DTopImage;
	}

	public void setCustom3DTopImage(IceResource custom3DTopImage) {
		this.custom3DTopImage = custom3DTopImage;
	}

	public IceResource getCustom3DBottomImage() {
		return custom3DBottomImage;
	}

	public void setCustom3DBottomImage(IceResource custom3DBottomImage) {
		this.custom3DBottomImage = custom3DBottomImage;
	}

	private void applySingleImageFinish(Shape3D shape, String entryName) {
		
		// With no single image loaded, the shape is left with whatever material it already has.
		if(custom3DSingleImage == null) {
			return;
		}

		applyCustomFinish(custom3DSingleImage, shape, entryName);
	}

	public void applyColorOrImageFinish(Shape3D shape, String propName, IceResource theImage, String entryPoint) {

		String value = KingMakerCustomUtilities.getPropertyStringValue(getIceEntity(), 
				propName, "Use 3D Model Color");

		// An image is used only when the face's option is "Use Image File" and an image is loaded.
		// Anything else, including a missing option, falls back to the 3D box color.
		if(theImage != null && "Use Image File".equals(value)) {
			applyCustomFinish(theImage, shape, entryPoint);
		} else { //default, use model color
			applyModelColor(get3DBoxColor(), shape);
		}
	}

	public void applyColorOrImageFinish(Shape3D shape, String entryName) {
		// The first matching face wins, checked in the order FRONT, LEFT, RIGHT, BACK, BOTTOM,
		// TOP. An entry name containing none of them gets no finish at all.
		if(entryName.contains("FRONT")) {
			applyColorOrImageFinish(shape, "KingMaker_3DBoxUseImageForFront", 
					custom3DFrontImage, entryName);
		} else if(entryName.contains("LEFT")) {
			applyColorOrImageFinish(shape, "KingMaker_3DBoxUseImageForLeft", 
					custom3DLeftImage, entryName);
		} else if(entryName.contains("RIGHT")) {
			applyColorOrImageFinish(shape, "KingMaker_3DBoxUseImageForRight", 
					custom3DRightImage, entryName);
		} else if(entryName.contains("BACK")) {
			applyColorOrImageFinish(shape, "KingMaker_3DBoxUseImageForBack", 
					custom3DBackImage, entryName);
		} else if(entryName.contains("BOTTOM")) {
			applyColorOrImageFinish(shape, "KingMaker_3DBoxUseImageForBottom", 
					custom3DBottomImage, entryName);
		} else if(entryName.contains("TOP")) {
			applyColorOrImageFinish(shape, "KingMaker_3DBoxUseImageForTop", 
					custom3DTopImage, entryName);
		}
	}

	private void applyModelColor(Color modelColor, Shape3D shape) {

		IceMaterial mat = new IceMaterial("", "", 
				1f, 1f, 0f, 0f, new Colorf(modelColor));
		// The custom color is stored as "r,g,b". The default blue gives "0,0,255".
		mat.setCustomColor(modelColor.getRed() +","+modelColor.getGreen()+","+modelColor.getBlue());



		mat.applyTo(shape, true);

	}

	public void applyCustomFinish(IceResource custom, Shape3D shape, String coordString) {
		String fileLoc = custom.getFile().getName();
		String filePath = custom.getFile().getAbsolutePath();

		// Only legacy images are rotated: TOP by -90° and BOTTOM by +90°. Those become about
		// -1.5708 and 1.5708 radians. Other faces, and null names, stay at 0.
		float rotation = 0f;
		if(isLegacyImage && coordString != null) {
			if(coordString.contains("TOP")) {
				rotation = -90f;
			} else if(coordString.contains("BOTTOM")) {
				rotation = 90f;
			}

			rotation = (float) Math.toRadians(rotation);
		} 

		IceMaterial mat = new IceMaterial(fileLoc, filePath, 
				1f, 1f, rotation, 0f, new Colorf(1f, 1f, 1f));

		mat.applyTo(shape, true);
	}
	
	/**
	 * Is this a legacy image or not?
	 */
	private boolean isLegacyImage = false;

	/**
	 * Mark this as a legacy image for rotation.
	 * 
	 * @param isLegacyImage
	 */
	public void setIsLegacyImage(boolean isLegacyImage) {
		this.isLegacyImage = isLegacyImage;
	}

	private void handleCustom3DImagesFromEditor(String attributeKey,
			PossibleValue newValue) {
		
		// The File is built from the full path before possibleValue is rewritten, so
		// file.getName() still gives the chosen file's name.
		File file = new File(newValue.getValue());

		if(attributeKey.equals("KingMaker_3DTextureImage")) {
			setIsLegacyImage(false);
			// Utility3D.processResource must read the full path here, before the value is cut down
			// to the bare file name further down.
			custom3DSingleImage = Utility3D.processResource(newValue.getValue(), 
					"Problem reading image file. Try using a different file");

			// when applying to single image, automatically set the others to use the image
			custom3DFrontImage = custom3DSingleImage;
			custom3DBackImage = custom3DSingleImage;
			custom3DLeftImage = custom3DSingleImage;
			custom3DRightImage = custom3DSingleImage;
			custom3DTopImage = custom3DSingleImage;
			custom3DBottomImage = custom3DSingleImage;
			// The six per-face finish attributes are also set to the chosen file name, so the
			// per-face editor fields match the single image now shared by every face.
			IceEntity customized = getIceEntity();

			// set it on the rest of the fields
			KingMakerCustomUtilities.applyCustomPropertyValue(customized, 
					"KingMaker_3DBoxFrontFinish",file.getName());
			KingMakerCustomUtilities.applyCustomPropertyValue(customized, 
					"KingMaker_3DBoxBackFinish",file.getName());
			KingMakerCustomUtilities.applyCustomPropertyValue(customized, 
					"KingMaker_3DBoxLeftFinish",file.getName());
			KingMakerCustomUtilities.applyCustomPropertyValue(customized, 
					"KingMaker_3DBoxRightFinish",file.getName());
			KingMakerCustomUtilities.applyCustomPropertyValue(customized, 
					"KingMaker_3DBoxTopFinish",file.getName());
			KingMakerCustomUtilities.applyCustomPropertyValue(customized, 
					"KingMaker_3DBoxBottomFinish",file.getName());
			
			// reset the value so it doesn't use the entire file as the value
			newValue.setValue(file.getName());
		}

		// check to see which image button was the one selected
		if(attributeKey.equals("KingMaker_3DBoxFrontFinish")) {
			// Each face key replaces only its own face image. The key sets do not overlap, so at
			// most one branch here runs per call.
			custom3DFrontImage = Utility3D.processResource(newValue.getValue(), 
					"Problem reading image file. Try using a different file");
			// reset the value so it doesn't use the entire file as the value
			newValue.setValue(file.getName());
		} else if(attributeKey.equals("KingMaker_3DBoxBackFinish")) {
			custom3DBackImage = Utility3D.processResource(newValue.getValue(), 
					"Problem reading image file. Try using a different file");
			// reset the value so it doesn't use the entire file as the value
			newValue.setValue(file.getName());
		} else if(attributeKey.equals("KingMaker_3DBoxLeftFinish")) {
			custom3DLeftImage = Utility3D.processResource(newValue.getValue(), 
					"Problem reading image file. Try using a different file");
			// reset the value so it doesn't use the entire file as the value
			newValue.setValue(file.getName());
		} else if(attributeKey.equals("KingMaker_3DBoxRightFinish")) {
			custom3DRightImage = Utility3D.processResource(newValue.getValue(), 
					"Problem reading image file. Try using a different file");
			// reset the value so it doesn't use the entire file as the value
			newValue.setValue(file.getName());
		} else if(attributeKey.equals("KingMaker_3DBoxTopFinish")) {
			custom3DTopImage = Utility3D.processResource(newValue.getValue(), 
					"Problem reading image file. Try using a different file");
			// reset the value so it doesn't use the entire file as the value
			newValue.setValue(file.getName());
		} else if(attributeKey.equals("KingMaker_3DBoxBottomFinish")) {
			custom3DBottomImage = Utility3D.processResource(newValue.getValue(), 
					"Problem reading image file. Try using a different file");
			// reset the value so it doesn't use the entire file as the value
			newValue.setValue(file.getName());
		}

	}

	/**
	 * Apply finishes based on representation
	 * @param mat
	 * @param shape
	 * @param coordString
	 */
	public void apply3DFinish(IceMaterial mat, Shape3D shape, String coordString) {

		// if we have a custom 3d loaded, then we dont
		// recolor or add finishes to it
		if(coordString == null) {
			return;
		}

		// if representation is a box, or a file with no file selected
		if(get3DRepresentation().equals("Box") || 
				(get3DRepresentation().equals("File")  && 
						get3DFileName().equals("<no file selected>"))) {
			// A File representation with no file chosen is drawn as a box, so it takes box
			// finishes too. The texture mode defaults to plain color.
			IceAttributesProvisoryAspect provA = 
					customizedEntity.getAspect(IceAttributesProvisoryAspect.class);
			String mode = provA.stringValue("KingMaker_Texture3DOption", 
					"All faces use color in 3D view");
			// if the texture option is all one color
			if("All faces use color in 3D view".equals(mode)) {
				applyModelColor(get3DBoxColor(), shape);
			} else if ("All faces use the same image".equals(mode)) {
				// if the option is single image 
				applySingleImageFinish(shape, coordString);
			} else if ("Faces use color in 3D view or image".equals(mode)) {
				// if the option is face-by-face texturing
				applyColorOrImageFinish(shape, coordString);
			}
		} 


	}

	/**
	 * Given the attribute key and the value, handle whatever needs to be done for the custom 
	 * entity model as a result of that change
	 * 
	 * @param attributeKey
	 * @param possibleValue
	 * @param changeFileLocation
	 * @param parent
	 */
	public void applyChangesForAttribute(String attributeKey, PossibleValue possibleValue,
			boolean changeFileLocation, Window parent) {

		// Runs for every key but only acts on the image keys, which it rewrites to bare file names
		// before they are stored.
		handleCustom3DImagesFromEditor(attributeKey, possibleValue);

		if(attributeKey.equals("KingMaker_3DFile")) {
			applyChangesForFile3D(possibleValue, changeFileLocation, parent);
		} else if (attributeKey.equals("KingMaker_3DRepresentation")) {
			applyChangesForRepresentation3D(possibleValue, parent);
		} else if (attributeKey.equals("KingMaker_2DRepresentation")) {
			applyChangesForRepresentation2D(possibleValue, parent);
		} else if(attributeKey.equals("KingMaker_2DFile")) {
			applyChangesForFile2D(possibleValue, parent);
		} else if (attributeKey.equals("KingMaker_Scale2DWith3D") && possibleValue.equals("true")) {
			reset2DFieldsFrom3D();
		} else if("KingMaker_UseOriginalInsertionPoint2D".equals(attributeKey)) {
			applyChangesForOriginalInsertionPoint2D();
		} else if ("KingMaker_LineSelectionOption".equals(attributeKey)) {
			updateLineSelection(possibleValue.equals("Individual line selection"));
		}

		// handle preserving 2d if the user wants sync
		if(isSync2DWith3D()) {
			// Sync runs after the specific handlers, so it sees any value they rewrote.
			handleSync2DWith3DChanges(attributeKey, possibleValue);
		}

	}

	/**
	 * Handles all changes from the 3D fields if the user wants us to generate the 2D view
	 * from the 3D view. 
	 * @param attributeKey
	 * @param possibleValue
	 */
	public void handleSync2DWith3DChanges(String attributeKey, PossibleValue possibleValue) {


		if(attributeKey.equals("KingMaker_3DNudgeX")) {
			KingMakerCustomUtilities.applyCustomPropertyValue(getIceEntity(), "KingMaker_2DNudgeX", possibleValue.getValue());
		} else if(attributeKey.equals("KingMaker_3DNudgeY")) {
			KingMakerCustomUtilities.applyCustomPropertyValue(getIceEntity(), "KingMaker_2DNudgeY", possibleValue.getValue());
		} else if(attributeKey.equals("KingMaker_3DScaleX")) {
			KingMakerCustomUtilities.applyCustomPropertyValue(getIceEntity(), "KingMaker_2DScaleX", possibleValue.getValue());
		} else if(attributeKey.equals("KingMaker_3DScaleY")) {
			KingMakerCustomUtilities.applyCustomPropertyValue(getIceEntity(), "KingMaker_2DScaleY", possibleValue.getValue());
		} else if(attributeKey.equals("KingMaker_3DLength")) {
			KingMakerCustomUtilities.applyCustomPropertyValue(getIceEntity(), "KingMaker_2DLength", possibleValue.getValue());
		} else if(attributeKey.equals("KingMaker_3DWidth")) {
			KingMakerCustomUtilities.applyCustomPropertyValue(getIceEntity(), "KingMaker_2DWidth", possibleValue.getValue());
		} else if(attributeKey.equals("KingMaker_3DRotateZ")) {
			KingMakerCustomUtilities.applyCustomPropertyValue(getIceEntity(), "KingMaker_2DRotateZ", possibleValue.getValue());
		}

		String rep2D = get2DRepresentation();
		String rep3D = get3DRepresentation();
		boolean image3D = "Box".equals(rep3D);
		boolean autoFor2D = "Auto".equals(rep2D);
		// this is if the representation is auto for 2d and box for 3d
		boolean boxToFile = autoFor2D && image3D;
		// With an Auto 2D over a Box 3D, a change to length or width drops the 2D so the next draw
		// rebuilds it from the new size.
		if(boxToFile && (attributeKey.equals("KingMaker_3DLength") || 
				attributeKey.equals("KingMaker_3DWidth"))) {
			destroy2D();
		}

	}

	/**
	 * Handle file reset
	 */
	public void applyChangesForOriginalInsertionPoint2D() {
		if(original2DInsertionPoint != null) {
			original2DInsertionPoint.negate();
		}
	}

	/**
	 * Handle changes to the 2D File field
	 * @param possibleValue 
	 * @param window 
	 */
	public void applyChangesForFile2D(PossibleValue possibleValue, Window window) {
		String targetFilePath = possibleValue.getValue();

		targetFilePath = assign2DAssetFile(window, targetFilePath);
		
		possibleValue.setValue(targetFilePath);
	}

	/**
	 * Handle changes to the 2D Reprentation field
	 * @param possibleValue 
	 * @param window 
	 */
	public void applyChangesForRepresentation2D(PossibleValue possibleValue, Window window) {
		
		// special security case where the user tries to set the 
		// 2D representation to "auto" if the 3D representation is 
		// set to none
		if(possibleValue.equals("Auto")) {
			// if that's the case, attempts to change it will not work
			
			if(get3DRepresentation().equals("None")) {
				// Auto 2D draws from the 3D model, so it is refused while 3D is None, and the old
				// 2D value is written back into possibleValue.
				KingMakerCustomUtilities.show2DCannotBeAutoMessage(window);
				possibleValue.setValue(get2DRepresentation());
			} else {
				// Choosing Auto turns on 2D-with-3D scaling and copies every 3D nudge, scale,
				// rotation and size into the 2D fields.
				KingMakerCustomUtilities.applyCustomPropertyValue(getIceEntity(), 
						"KingMaker_Scale2DWith3D", "true");
				reset2DFieldsFrom3D();
			}
			
		}

		// other special case: if 3D is set to none, and 2D is set
		// to none, then little message that says the 3d representation
		// can't be set to none and 2d none at the same time
		if(get3DRepresentation().equals("None") && possibleValue.getValue().equals("None")) { 
			/// show message
			KingMakerCustomUtilities.show2D3DNoneMessage(window);
			// reset selection to what the 2d was
			possibleValue.setValue(KingMakerCustomUtilities.getPropertyStringValue(getIceEntity(), "KingMaker_2DRepresentation", "Box"));
		} else {
			
			// Every accepted 2D change clears the drawn 2D, the entity's CAD and this aspect's CAD
			// nodes, so the next draw rebuilds them for the new representation.
			customizedEntity.getAspect(IceDraw2DProvisoryAspect.class).erase();
			destroy2D();
			((TransformableEntity)customizedEntity).destroyCad();
			destroyCAD();
			
			
			// special case 2: if they change the selection to Auto and 3D is None
			if(possibleValue.getValue().equals("Auto") && get3DRepresentation().equals("None")) {
				// this is not allowed
				KingMakerCustomUtilities.show2D3DNoneMessage(window);
				// reset selection to what the 2d was
				possibleValue.setValue(KingMakerCustomUtilities.getPropertyStringValue(getIceEntity(), "KingMaker_2DRepresentation", "Box"));
			}
			
		}

		// When called through updateItem, get2DRepresentation() still returns the previous value
		// here. The block runs only when 2D is leaving None with sync on, and then copies the 3D
		// length and width into the 2D fields.
		if(get2DRepresentation().equals("None") && 
				!possibleValue.getValue().equals("None") && 
				isSync2DWith3D()) {
			IceAttributesProvisoryAspect provA = customizedEntity.getAspect(IceAttributesProvisoryAspect.class);
			provA.applyChangesForAttribute("KingMaker_2DLength", Float.toString(get3DLength()), true, false, false);
			provA.applyChangesForAttribute("KingMaker_2DWidth", Float.toString(get3DWidth()), true, false, false);
		}
	}

	/**
	 * Handle changes to the 3D representation field
	 * @param possibleValue 
	 * @param window 
	 */
	public void applyChangesForRepresentation3D(PossibleValue possibleValue, Window window) {

		((TransformableEntity)customizedEntity).destroy3D();

		// if you are setting the 3D rep to none
		if(possibleValue.getValue().equals("None")) {
			// 2D and 3D cannot both be none
			if(get2DRepresentation().equals("None")) {
				// 2D and 3D may not both be None, and 3D may not be None while 2D is Auto, because
				// Auto draws from the 3D model. In either case the previous 3D value is written
				// back into possibleValue.
				KingMakerCustomUtilities.show2D3DNoneMessage(window);
				// reset selection to what the 3d rep was
				possibleValue.setValue(get3DRepresentation());
			} else if (get2DRepresentation().equals("Auto")) {
				KingMakerCustomUtilities.show3DCannotBeNoneMessage(window);
				// reset selection to what the 3d rep was
				possibleValue.setValue(get3DRepresentation());
			}
		} else if(possibleValue.getValue().equals("Original") && get2DRepresentation().equals("Auto")) {

			// if the user switches the 3d type to "Original", and its currently set to Auto
			// then we will reset the 2D to "Original" because otherwise it could end up 
			// being None
			((TransformableEntity)customizedEntity).destroy2D();
			// The 2D representation is written straight to the attribute here, so the Auto check
			// below sees Original and does not wipe the 2D again.
			KingMakerCustomUtilities.applyCustomPropertyValue(getIceEntity(), "KingMaker_2DRepresentation", "Original");
		}

		// if the 2D representation is set to auto, we need to wipe it
		if(get2DRepresentation().equals("Auto")) {
			destroy2D();
			destroyCAD();
		}

		// When called through updateItem, the attribute still holds the previous value here. This
		// check therefore means the 3D representation is leaving None, and only then are the 2D
		// size fields seeded from 3D while sync is on.
		if(get3DRepresentation().equals("None") && 
				!possibleValue.getValue().equals("None") && 
				isSync2DWith3D()) {
			IceAttributesProvisoryAspect provA = customizedEntity.getAspect(IceAttributesProvisoryAspect.class);
			provA.applyChangesForAttribute("KingMaker_2DLength", Float.toString(get3DLength()), true, false, false);
			provA.applyChangesForAttribute("KingMaker_2DWidth", Float.toString(get3DWidth()), true, false, false);
		}
	}

	/**
	 * Handle changes to the 3D file field
	 * @param possibleValue 
	 * @param changeFileLocation passed on to the import wizard
	 * @param parent 
	 */
	public void applyChangesForFile3D(PossibleValue possibleValue, boolean changeFileLocation, Window parent) {
		String fileLocation = possibleValue.getValue();

		fileLocation = assign3DAssetFile(fileLocation, customizedEntity, parent, changeFileLocation);

		possibleValue.setValue(fileLocation);
	}

	/**
	 * Updates the 2D and 3D size attributes from the given bounding cube
	 * 
	 * @param boundingCube
	 */
	public void updateBoxSizeFrom3D(BoundingCube boundingCube) {
		IceAttributesProvisoryAspect provAspect = customizedEntity.getAspect(IceAttributesProvisoryAspect.class);

		// sync the 2D
		if(isSync2DWith3D() && (get2DRepresentation().equals("Box") || 
				get2DRepresentation().equals("Auto") && get3DRepresentation().equals("File")) &&
				getIceEntity() instanceof TransformableEntity) {
			// && binds tighter than ||, so this branch is taken for a Box 2D, or for an Auto 2D
			// over a File 3D, and only when sync is on and the entity is a TransformableEntity.
			float scaleX = getScale3DX();
			float scaleY = getScale3DY();

			// The bounding cube already includes the 3D scale, so dividing by it gives the
			// unscaled size. Example: a cube 40 wide with scaleX 2 stores a 2D width of 20. A zero
			// scale gives Infinity, because this is float division.
			float xDim2D = boundingCube.getXDimension() / scaleX;
			float yDim2D = boundingCube.getYDimension() / scaleY;

			provAspect.applyChangesForAttribute("KingMaker_2DWidth", Float.toString(xDim2D), true, false, false);
			provAspect.applyChangesForAttribute("KingMaker_2DLength", Float.toString(yDim2D), true, false, false);
		}

		// One-shot flag set after a successful 3D import. It is cleared before the attributes are
		// written, so only the first bounding cube after an import overwrites the 3D width, length
		// and height.
		if(update3DBoxDims) {
			update3DBoxDims = false;
			float scaleX = getScale3DX();
			float scaleY = getScale3DY();
			float scaleZ = getScale3DZ();

			float xDim3D = boundingCube.getXDimension() / scaleX;
			float yDim3D = boundingCube.getYDimension() / scaleY;
			float zDim3D = boundingCube.getZDimension() / scaleZ;

			provAspect.applyChangesForAttribute("KingMaker_3DWidth", Float.toString(xDim3D), true, false, false);
			provAspect.applyChangesForAttribute("KingMaker_3DLength", Float.toString(yDim3D), true, false, false);
			provAspect.applyChangesForAttribute("KingMaker_3DHeight", Float.toString(zDim3D), true, false, false);
		}
	}

	/**
	 * Reset shading on imported model
	 */
	private void resetShading() {
		if(getModelContainer() != null) {
			GeometryShaderAspect aspect = getIceEntity().findAspect(GeometryShaderAspect.class);
			if(aspect != null) {
				aspect.setShaded(false);
			}
		}
	}

	/**
	 * Sync all the 2D representation fields with the 3D values
	 */
	public void reset2DFieldsFrom3D() {
		KingMakerCustomUtilities.applyCustomPropertyValue(getIceEntity(), "KingMaker_2DNudgeX", Float.toString(getNudge3DX()));
		KingMakerCustomUtilities.applyCustomPropertyValue(getIceEntity(), "KingMaker_2DNudgeY", Float.toString(getNudge3DY()));
		KingMakerCustomUtilities.applyCustomPropertyValue(getIceEntity(), "KingMaker_2DScaleX", Float.toString(getScale3DX()));
		KingMakerCustomUtilities.applyCustomPropertyValue(getIceEntity(), "KingMaker_2DScaleY", Float.toString(getScale3DY()));
		KingMakerCustomUtilities.applyCustomPropertyValue(getIceEntity(), "KingMaker_2DRotateZ", Float.toString(getRotate3DZ()));
		KingMakerCustomUtilities.applyCustomPropertyValue(getIceEntity(), "KingMaker_2DLength", Float.toString(get3DLength()));
		KingMakerCustomUtilities.applyCustomPropertyValue(getIceEntity(), "KingMaker_2DWidth", Float.toString(get3DWidth()));

	}

	/**
	 * Launches the import wizard for the custom 3D model and returns the file name to show.
	 * 
	 * @param fileLocation
	 * @param entity
	 * @param parent
	 * @param reloadFile passed on to the import wizard
	 */
	public String assign3DAssetFile(final String fileLocation, ImportedModelContainerEntity entity, final Window parent, boolean reloadFile) {

		final ImportedModelContainerEntity entityToUse = customizedEntity;

		final IceAttributesProvisoryAspect provA = customizedEntity.getAspect(IceAttributesProvisoryAspect.class);

		// A one-element array lets the anonymous Runnable write the wizard result back. -2 stands
		// for "not run or failed", and only a result of 1 counts as an import.
		final int[] lastImportResult = {-2};
		
		// FilenameUtils.getExtension returns an empty string for a path with no extension. That
		// string is passed to the wizard and to the I3DX check unchanged.
		final String extension = FilenameUtils.getExtension(fileLocation);
		
		Runnable importRunnable = new Runnable() {
			
			@Override
			public void run() {

				lastImportResult[0] = ICE3DModelImportUtils.launchImportModelWizard(fileLocation, extension, 
						entityToUse, parent, reloadFile);
				
			}
		};
		
		
		try {
			// invokeAndWait blocks until the wizard finishes on the event dispatch thread. Called
			// from that thread itself, it throws an Error, so this method must be called from
			// another thread.
			SwingUtilities.invokeAndWait(importRunnable);
		} catch (InterruptedException e) {
			e.printStackTrace();
			lastImportResult[0] = -2;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			lastImportResult[0] = -2;
		}

		// if the model was imported
		if(lastImportResult[0] == 1) {

			// I3DX geometry is not centered
			if(Utility3D.isI3DXExtension(extension) ) {
				// KingMaker_NonCenteredGeometry switches calculate3DTransform, draw2DBox and the
				// CAD drawing to the non-centered matrix order.
				provA.applyChangesForAttribute("KingMaker_NonCenteredGeometry", "true", true, false, false);
			} else {
				provA.applyChangesForAttribute("KingMaker_NonCenteredGeometry", "false", true, false, false);
			}


			// since we are loading a new custom 3d model, we should nuke 
			// the shading and just make it unshaded
			resetShading();

			// we need to update our box dims now
			update3DBoxDims = true;

			// An Auto 2D is generated from the 3D model, so the entity's 2D, this aspect's 2D and
			// its CAD are all dropped and rebuilt from the new model.
			if(get2DRepresentation().equals("Auto")) {
				((TransformableEntity)getIceEntity()).destroy2D();
				destroy2D();
				destroyCAD();
			}


			// update the filename if it needs updating
			File importedFile = new File(fileLocation);
			// Only the bare file name is returned, and only when the path exists and can be read.
			// Otherwise the stored KingMaker_3DFile value below is kept.
			if(importedFile.exists() && importedFile.canRead()) {
				// use original insertion point false
				provA.applyChangesForAttribute("KingMaker_UseOriginalInsertionPoint", "false", true, false, false);
				return importedFile.getName();
			}
		}

		// This is reached when the import was cancelled or failed, or the file cannot be read. The
		// attribute keeps its previous value, so a failed path is never shown.
		return provA.stringValue("KingMaker_3DFile");
	}

	public String assign2DAssetFile(Window parent, String fileLocation) {

		IceAttributesProvisoryAspect provA = customizedEntity.getAspect(IceAttributesProvisoryAspect.class);
		IceResource persistedResource = persistFile(fileLocation);
		if(persistedResource != null) {

			// The container is built before anything is destroyed. If the file cannot be read, or
			// holds no DXF objects, the current 2D drawing stays intact and the previous file name
			// is returned.
			DXFContainer newContainer = buildDXFContainer(persistedResource);
			if(newContainer == null) {
				return provA.stringValue("KingMaker_2DFile");
			}
			// if we are successful in creating the container, then we are ready to reset 
			// and set it
			destroy2D();
			((TransformableEntity)customizedEntity).destroyCad();
			destroyCAD();
			
			// Assigned only after the old 2D and CAD are destroyed, so no draw can mix the old
			// nodes with the new container.
			setCustom2DDWGDXFFile(persistedResource);
			setDxfContainer(newContainer);
			// The drawing's center point is kept as the insertion offset used whenever
			// KingMaker_UseOriginalInsertionPoint2D is false, which is set just below.
			original2DInsertionPoint = DXFUtilities.calculateCenterPoint(newContainer);
			
			// use original insertion point false
			provA.applyChangesForAttribute("KingMaker_UseOriginalInsertionPoint2D", "false", true, false, false);

			return persistedResource.getOriginalName();
		}

		// This is reached only when the file could not be persisted. Unlike a container failure
		// above, it replaces the shown value with "<no file selected>".
		return "<no file selected>";
	}


	/**
	 * Determine if custom image button should show
	 * @return
	 */
	protected boolean shouldShowCustomImageField(String colorMappingProp) {

		// get the property of what color to use
		String value = KingMakerCustomUtilities.getPropertyStringValue(getIceEntity(), 
				colorMappingProp, "Use 3D Model Color");

		if("Use Image File".equals(value)) { 
			return true;
		}

		return false;
	}

	/**
	 * Do we have "Scale 2D with 3D" from the entity?
	 * @return 
	 */
	public boolean isSync2DWith3D() {

		// Only the exact string "true" counts. A missing attribute reads as "false".
		if("true".equals(
				KingMakerCustomUtilities.getPropertyStringValue(
						getIceEntity(), "KingMaker_Scale2DWith3D", "false"))){
			return true;
		}

		return false;
	}

	private IceResource persistFile(String fileLocation) {

		try {
			File asFile = new File(fileLocation);
			// The file is copied into managed storage through PersistentFileManager. An
			// IOException gives null, which assign2DAssetFile treats as "no file".
			File persistedFile = PersistentFileManager.getInstance().persistFile(asFile);
			
			// The user's original file name is kept on the resource, and assign2DAssetFile returns
			// it for display.
			return new IceResource(persistedFile, asFile.getName(), IceResource.Location.attached);
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * The modifier flags set by handleSelect are used for exactly one call and are then cleared.
	 * handleSelect must run before every setSelected that should see ctrl, shift or box select.
	 */
	public boolean setSelected(boolean selected, Solution solution) {

		boolean handledSelect = false;
		Ice2DLightNode shape = getDrawnShape();
		if(shape != null && shape instanceof Ice2DGroupedLinesNode) {
			Ice2DGroupedLinesNode groupedLines = (Ice2DGroupedLinesNode) shape;
			// if individual line selection is turned on
			if(groupedLines.isIndividualLineSelection()) {
				LineData pickedLine = groupedLines.getPickedLine();
				List<LineData> boxedLines = groupedLines.getBoxSelectedLines();

				// A plain deselect, with no modifier held, clears every picked line before the
				// toggles below run.
				if(!selected && !controlDown && !shiftDown) {
					groupedLines.resetPickedLines();
				}

				// handle ctrl click
				if (pickedLine != null && (controlDown || shiftDown)) {
					// With ctrl or shift held, clicking a line toggles it: a picked line is
					// removed and any other line is added.
					handledSelect = true;
					// if its already in the list, its actually unselecting it
					if(pickedLine.isPicked()) {
						groupedLines.removeSelectedLine(pickedLine);
					} else {
						groupedLines.addSelectedLine(pickedLine);
					}
				}

				// handle box select
				if(boxSelect && boxedLines != null && boxedLines.size() > 0) {
					// A box selection toggles its lines only while ctrl or shift is held. Without
					// a modifier, the lines are added by the plain-select branch below.
					if(controlDown || shiftDown) {
						handledSelect = true;
						for(LineData hit : boxedLines) {
							// if its already in the list, its actually unselecting it
							if(hit.isPicked()) {
								groupedLines.removeSelectedLine(hit);
							} else {
								groupedLines.addSelectedLine(hit);
							}
						}
					}
				}

				// handle regular select!
				if(selected && !handledSelect) {
					if(pickedLine != null) {
						groupedLines.addSelectedLine(pickedLine);
					}

					if (boxedLines != null && boxedLines.size() > 0) {
						for(LineData hit : boxedLines) {
							groupedLines.addSelectedLine(hit);
						}
					}
				}
			}
		}
		
		// reset control down always
		controlDown = false;
		// The flags are cleared even when the shape is not a grouped-lines node, so a stale ctrl
		// or shift never carries over to the next selection.
		shiftDown = false;
		
		return handledSelect;
	}

	public void handleSelect(boolean ctrldown, boolean shiftDown, boolean isBoxSelectOn) {
		this.controlDown = ctrldown;
		this.shiftDown = shiftDown;
		this.boxSelect = isBoxSelectOn;
	}

	public void setColorFromAttributesOnPaintable(Ice2DLightShapeNode shape2D) {

		Color color = get2DBoxColor();
		
		// The outline is always black. Only the fill follows KingMaker_2DColor.
		shape2D.setColor(Color.BLACK);
		shape2D.setFillColor(color);
		
	}

	public Color get2DBoxColor() {
		IceAttributesProvisoryAspect provA = customizedEntity.getAspect(IceAttributesProvisoryAspect.class);
		// Blue is used when the entity has no color attribute.
		Color color = Color.BLUE;

		Attribute attrib = provA.getAttributeObject("KingMaker_2DColor");
		if(attrib != null) {
			color = ConversionUtilities.stringToColor(attrib.getValueAsString());
		}


		return color;
	}

	public Color get3DBoxColor() {
		IceAttributesProvisoryAspect provA = customizedEntity.getAspect(IceAttributesProvisoryAspect.class);
		Color color = Color.BLUE;

		Attribute attrib = provA.getAttributeObject("KingMaker_3DColor");
		if(attrib != null) {
			color = ConversionUtilities.stringToColor(attrib.getValueAsString());
		}


		return color;
	}

	public String get3DFileName() {
		return KingMakerCustomUtilities.getPropertyStringValue(getIceEntity(), "KingMaker_3DFile","<no file selected>");
	}

	public String get2DFileName() {
		return KingMakerCustomUtilities.getPropertyStringValue(getIceEntity(), "KingMaker_2DFile","<no file selected>");
	}

	public String get3DRepresentation() {
		return KingMakerCustomUtilities.getPropertyStringValue(getIceEntity(), "KingMaker_3DRepresentation","Box");
	}

	public String get2DRepresentation() {
		return KingMakerCustomUtilities.getPropertyStringValue(getIceEntity(), "KingMaker_2DRepresentation","Box");
	}

	public Group getCustom3DModel() {

		Group model = null;

		String rep3D = get3DRepresentation();

		// if you want a file and you have a model loaded
		if(rep3D.equals("File")) {

			// A File representation requires a model container. If nothing is loaded, the box is
			// drawn instead.
			model = getModelContainer().getLoadedModel();

			if(model != null) {
				setBoundingCubeFrom3DModel(model);
			} else {
				// fall back to the box model
				model = buildBoxModel();
			}
		} else if (rep3D.equals("Box")) {

			IceResource resToUse = null;
			try {
				// A None representation returns null, and no model is built.
				model = buildBoxModel();
			} catch (AssetFileException e) {
				logger.error("Cannot obtain custom 3D model. "+(resToUse == null ? "null resource" :resToUse.getFile()));
			}
		}

		return model;
	}

	public Group buildBoxModel() {
		File boxFile = new File("resources//3d//box_uv3//CUBE1X1_6FINISHES_Rotated.ASE");
		// The box asset is leased from the shared asset cache and keyed to this entity. Each build
		// also refreshes the bounding cube from it.
		Group loadedBox = AssetCache.getAssetCache().leaseASE(boxFile, (TransformableEntity) customizedEntity);
		setBoundingCubeFrom3DModel(loadedBox);
		return loadedBox;
	}

	/**
	 * Resets the bounding cube from the passed in 3D model
	 * 
	 * @param model
	 */
	public void setBoundingCubeFrom3DModel(Group model) {
		
		// The bounds are measured through the entity's current ASE matrix. With no result, the
		// entity's bounding cube is left as it was.
		BoundingCube bc = getBoundingCubeAtBasePoint(model);
		if(bc == null) {
			return;
		}
		
		float maxX = bc.getUpperX();
		float minX = bc.getLowerX();
		float maxY = bc.getUpperY();
		float minY = bc.getLowerY();
		float maxZ = bc.getUpperZ();
		float minZ = bc.getLowerZ();

		Point3f lower = new Point3f(minX, minY, minZ);
		Point3f upper = new Point3f(maxX, maxY, maxZ);

		BoundingCube boxBound  = ((TransformableEntity)customizedEntity).getBoundingCube();
		boxBound.set(MathLibraryConversions.toXithPoint3f(lower), MathLibraryConversions.toXithPoint3f(upper));

		Point3f finalUpper = MathLibraryConversions.toJavaPoint3f(boxBound.getUpper());
		Point3f finalLower = MathLibraryConversions.toJavaPoint3f(boxBound.getLower());

		// The dimensions are recomputed from upper minus lower. Example: lower x -5 and upper x 15
		// give an X dimension of 20.
		boxBound.setXDimension(finalUpper.x - finalLower.x);
		boxBound.setYDimension(finalUpper.y - finalLower.y);
		boxBound.setZDimension(finalUpper.z - finalLower.z);

		// This may write 2D and 3D size attributes, and it clears the update3DBoxDims flag after a
		// new import.
		updateBoxSizeFrom3D(boxBound);
		
	}

	private BoundingCube getBoundingCubeAtBasePoint(Group model) {
		
		Matrix4f matrix = new Matrix4f();
		((TransformableEntity)customizedEntity).calculateASETransformMatrix();
		
		((TransformableEntity) customizedEntity).getASEAndBeyondMatrix(matrix);
		
		
		
		return Utility3D.calculateBoundingCube(model, true, false,
				matrix);
	}

	public Matrix4f calculate3DTransform() {

		TransformWithUndo transform = new TransformWithUndo();
		
		float nx = getNudge3DX();
		float ny = getNudge3DY();
		float nz = getNudge3DZ();
		
		// Rotations are stored in degrees and converted to radians for the transform.
		float rx = (float) Math.toRadians(getRotate3DX());
		float ry = (float) Math.toRadians(getRotate3DY());
		float rz = (float) Math.toRadians(getRotate3DZ());

		float sx = getScale3DX();
		float sy = getScale3DY();
		float sz = getScale3DZ();

		// if rep is a plain box
		if(get3DRepresentation().equals("Box") || 
				(get3DRepresentation().equals("File")  && 
						get3DFileName().equals("<no file selected>"))) {

			float lengthRaw = get3DLength();
			float widthRaw = get3DWidth();
			float heightRaw = get3DHeight();

			// The box asset is scaled by the dimensions themselves. X gets width × scaleX and Y
			// gets length × scaleY, so a width of 10 with scaleX 2 gives 20.
			transform.setTransform(new Vector3f(nx,ny,nz),
					new Vector3f(rx,ry,rz),
					new Vector3f(widthRaw * sx,
							lengthRaw * sy,
							heightRaw * sz));
			return transform.getMatrix();
		} else {
			// From File
			boolean nonCentered = false;
			IceAttributesProvisoryAspect provAspect = getIceEntity().getAspect(IceAttributesProvisoryAspect.class);
			if(provAspect != null) {
				nonCentered = provAspect.booleanValue("KingMaker_NonCenteredGeometry", false);
			}
			
			// The insertion point stays at the origin unless the geometry is non-centered or the
			// original insertion point is requested.
			Point3f insertionPoint = new Point3f();
			if(nonCentered || useOriginal3DInsertionPoint()) {
				ImportedModelContainer modelContainer = getModelContainer();
				// The copy constructor lets negate() change only the local point, not the offset
				// held by the model container.
				Point3f modelOffset = new Point3f(modelContainer.getOriginalModelOffset());
				if(modelOffset != null) {
					modelOffset.negate();
					insertionPoint = modelOffset;
				}
			}
			
			return calculateTransformMatrixForPainting(nonCentered, nx, ny, nz, sx, sy, sz, rx, ry, rz,
					insertionPoint);
		}
	}

	public float getScale3DX() {
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_3DScaleX",1f);
	}
	
	public float getScale3DY() {
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_3DScaleY",1f);
	}
	
	public float getScale3DZ() {
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_3DScaleZ",1f);
	}
	

	public float getRotate3DX() {
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_3DRotateX",0f);
	}
	
	public float getRotate3DY() {
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_3DRotateY",0f);
	}
	
	public float getRotate3DZ() {
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_3DRotateZ",0f);
	}
	

	public float getNudge3DX() {
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_3DNudgeX",0f);
	}
	
	public float getNudge3DY() {
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_3DNudgeY",0f);
	}
	
	public float getNudge3DZ() {
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_3DNudgeZ",0f);
	}
	

	public float get3DLength() {
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_3DLength",10f);
	}
	
	public float get3DWidth() {
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_3DWidth",10f);
	}
	
	public float get3DHeight() {
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_3DHeight",10f);
	}
	

	public float getNudge2DX() {
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_2DNudgeX",0f);
	}

	public float getNudge2DY() {
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_2DNudgeY",0f);
	}

	public Point3f get2DTransform() {
		Point3f point = new Point3f();
		
		point.x = getNudge2DX();
		point.y = getNudge2DY();
		
		return point;
	}
	
	public Point3f get2DRotation() {
		Point3f point = new Point3f();
		
		point.z = (float) Math.toRadians(getRotate2DZ());
		
		return point;
	}
	
	public Point3f get2DScale() {
		Point3f point = new Point3f();
		point.x = getScale2DX();
		point.y = getScale2DY();
		
		return point;
	}
	
	public float getScale2DX() {
		// 2D scales default to 0, unlike the 3D scales, which default to 1. Until they are set,
		// for example by reset2DFieldsFrom3D, a 2D box has zero size.
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_2DScaleX",0f);
	}
	
	public float getScale2DY() {
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_2DScaleY",0f);
	}
	
	public float getRotate2DZ() {
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_2DRotateZ",0f);
	}
	
	public float get2DLength() {
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_2DLength",10f);
	}
	
	public float get2DWidth() {
		return KingMakerCustomUtilities.getPropertyFloatValue(getIceEntity(), "KingMaker_2DWidth",10f);
	}

	public void draw2DBox(Ice2DContainer container) {
		Matrix4f finalMatrix = null;

		Matrix4f finishedMatrix = new Matrix4f();
		finishedMatrix.setIdentity();
		
		float nx = getNudge2DX();
		float ny = getNudge2DY();
		
		boolean nonCentered = false;
		IceAttributesProvisoryAspect provAspect = getIceEntity().getAspect(IceAttributesProvisoryAspect.class);
		if(provAspect != null) {
			nonCentered = provAspect.booleanValue("KingMaker_NonCenteredGeometry", false);
		}
		
		// The model offset is applied only while 2D follows 3D and the 3D representation is not
		// Box, because a Box has no imported model offset.
		if(isSync2DWith3D() && !get3DRepresentation().equals("Box")) {
			
			// For centered geometry placed at its original point, the negated model offset is
			// added to the 2D nudge.
			if(!nonCentered && useOriginal3DInsertionPoint()) {
				ImportedModelContainer modelContainer = getModelContainer();
				Point3f modelOffset = new Point3f(modelContainer.getOriginalModelOffset());
				if(modelOffset != null) {
					modelOffset.negate();
					nx += modelOffset.x;
					ny += modelOffset.y;
				}
			} else if (nonCentered && useOriginal3DInsertionPoint()) {
				// Non-centered geometry placed at its original point adds the model offset as
				// stored, without negating it.
				ImportedModelContainer modelContainer = getModelContainer();
				Point3f modelOffset = new Point3f(modelContainer.getOriginalModelOffset());
				nx += modelOffset.x;
				ny += modelOffset.y;
			}
		}
		
		float sx = getScale2DX();
		float sy = getScale2DY();
		
		float rz = getRotate2DZ();
		
		// Example: a width of 10 with scaleX 2 gives 20, so the rectangle below runs from x = -10
		// to x = 10, centered on the entity origin.
		float width = get2DWidth() * sx;
		float length = get2DLength() * sy;

		Rectangle2D guide = new Rectangle2D.Float((-width/2f), (-length/2f), 
				width,  length);
		
		// get the shape from the ICE attributes, and upate it in the drawnShape
		// if its a box, like this, then we just create a box
		Ice2DLightNode currentFrame = getDrawnShape();
		
		// The first draw creates the node. Later draws only update its shape, colors and matrix,
		// so the same node stays in the container.
		if(currentFrame == null) {
			Ice2DLightShapeNode instructionModel = new Ice2DLightShapeNode(((TransformableEntity)customizedEntity).getLayerName(), 
					(TransformableEntity)customizedEntity, guide, Color.GRAY);
			
			setColorFromAttributesOnPaintable(instructionModel);
			// The box is filled at 75% opacity.
			instructionModel.setFillOpacity(0.75f);
			instructionModel.setPseudoMoveable(true);
			instructionModel.setFill(true);
			
			setDrawnShape(instructionModel);
		} else if(currentFrame instanceof Ice2DLightShapeNode) {
			Ice2DLightShapeNode frameShape = (Ice2DLightShapeNode) currentFrame;
			frameShape.setShape(guide);
			setColorFromAttributesOnPaintable(frameShape);
			setDrawnShape(frameShape);
		}

		// Read again because the branch above may have created the node. A drawn shape of another
		// kind is kept as it is and only gets the new matrix.
		currentFrame = getDrawnShape();
		
		
		Matrix4f rotateZMatrix = new Matrix4f();
		rotateZMatrix.setIdentity();

		Matrix4f offsetMatrix = new Matrix4f();
		offsetMatrix.setIdentity();

		Matrix4f translateMatrix = new Matrix4f();
		translateMatrix.setIdentity();

		// rotate the points
		rotateZMatrix.rotZ( (float) Math.toRadians(rz) );

		translateMatrix.setTranslation(new Vector3f(nx, ny, 0f));

		// offset = translate × rotate, so the box is turned about its own center before it is
		// nudged. Example: rz = 90° and a nudge of (10,0) send the corner (5,0) to (0,5) and then
		// to (10,5).
		offsetMatrix.mul(translateMatrix);
		offsetMatrix.mul(rotateZMatrix);

		finishedMatrix.mul(offsetMatrix);
		

		finalMatrix = finishedMatrix;
		currentFrame.setManipulationMatrix(finalMatrix);
		
		// now the final box is in currentFrame, and it is in the container, 
		// and our configuration reflects it at the end of this run
		// if the container doesnt have it, then add it
		if(!container.containsNode(currentFrame)) {
			// Added only once. Containment is checked every draw because the shape may already be
			// in this container.
			container.add(currentFrame);
		}
		
	}

	public void draw2D(int viewNumber, Ice2DContainer container, SolutionSetting setting) {
		// Validation runs first, so a shape of the wrong kind for the current representation is
		// removed and rebuilt instead of being reused.
		validate2DShape();
		if(get2DRepresentation().equals("Box")) {
			draw2DBox(container);
		} else if(get2DRepresentation().equals("File")) {
			// if no file selected and rep is file, draw the box instead
			if(get2DFileName().equals("<no file selected>")) {
				draw2DBox(container);
			} else if (getCustom2DDWGDXFFile() != null) {
				draw2DDXFDWG(container);
			} else {
				// rep is file, but there is no file resource: draw the 2d box
				draw2DBox(container);
			}
		} else if (get2DRepresentation().equals("Auto")) {
			draw2DGeneratedFrom3D(container);
		} else if (get2DRepresentation().equals("Original")) {

			// in this case, let the entity draw its own 2D
			((TransformableEntity)getIceEntity()).draw2D(viewNumber, container, setting);
		}
	}

	/**
	 * Checks consistency for the current 2D shape which we want to draw. Sometimes, it can
	 * actually become inconsistent, such as if we switch a box from a path to an image. 
	 * 
	 */
	public void validate2DShape() {
		boolean checkFailure = false;
		
		if(drawnShape!= null) {
			
			String rep2D = get2DRepresentation();
			
			// Box expects a Rectangle2D shape node and Auto expects path geometry. A node of the
			// other kind is dropped so the next draw builds the right one.
			if("Auto".equals(rep2D) || "Box".equals(rep2D)) {

				if(!(drawnShape instanceof Ice2DLightShapeNode)) {
					checkFailure = true;
				} else {
					Ice2DLightShapeNode lightNode = (Ice2DLightShapeNode) drawnShape;
					// This local shadows the drawnShape field. It holds the node's java.awt.Shape,
					// while the field is what gets removed below.
					Shape drawnShape = lightNode.getShape();
					if(drawnShape != null) {
						if(drawnShape instanceof Rectangle2D && 
								"Auto".equals(rep2D)) {
							checkFailure = true;
						} else if (drawnShape instanceof Path2D && "Box".equals(rep2D)) {
							checkFailure = true;	
						}
					}
				}
				
			} else if ("File".equals(rep2D)) {
				// A File representation must be drawn by a DXF node. Any other node kind is
				// discarded.
				if(!(drawnShape instanceof Ice2DDXFLWNode)) {
					checkFailure = true;
				}
			}
			
		}
		
		if(checkFailure) {
			// The node is detached from the scene as well as forgotten, so the container does not
			// keep showing the outdated shape.
			drawnShape.removeFromParent();
			drawnShape = null;
		}
	}

	public void draw2DDXFDWG(Ice2DContainer container) {

		Ice2DDXFLWNode retDXFNode = getDxf2DNode();

		// The DXF node is built once from the cached container. Later draws only reset its
		// matrices, layer and transform.
		if(retDXFNode == null) {

			DXFContainer dxfContainer = getDXFContainer(getCustom2DDWGDXFFile());

			// get the 2D node!
			if(dxfContainer != null) {
				retDXFNode = dxfContainer.get2DBlockNode((TransformableEntity) customizedEntity);
				setDxf2DNode(retDXFNode);
			}
		} 

		// if we couldn't get the node then we can't do anything
		if(retDXFNode != null) {

			// Every draw starts from reset pseudo matrices, so the manipulation matrix is built
			// fresh from the current attributes and never stacks on an earlier one.
			retDXFNode.setPseudoMoveable(true);
			// remember to set layer name, since the solution will send hidden layers into the 
			// meta layer, and we need this to be visible
			retDXFNode.setLayerId(((TransformableEntity)customizedEntity).getLayerName());

			// reset the pseudo matrix
			retDXFNode.resetPseudoMatrices();
			// set the manipulation matrix (nudge, rotate, scale only)
			float sx = 1f;
			float sy = 1f;

			sx = getScale2DX();
			sy = getScale2DY();

			float finalRotation = (float) Math.toRadians(getRotate2DZ());

			// create a new matrix, and fill it with the transforms of this object
			Matrix4f finalMatrix = new Matrix4f();
			// The final matrix is center × drag × spin × xScale × yScale, and Matrix4f.mul
			// post-multiplies, so the rightmost factor acts on points first. Example: with sx = 2,
			// a 90° spin, a nudge of (1,0) and a center of (5,5), the point (1,0) goes to (2,0),
			// then (0,2), then (1,2), then (6,7).
			finalMatrix.setIdentity();

			Matrix4f draggedTransform = new Matrix4f();
			draggedTransform.setIdentity();

			float xPos;
			float yPos;

			xPos = getNudge2DX();
			yPos = getNudge2DY();
			draggedTransform.setTranslation(new Vector3f(xPos, yPos, 0f));

			Matrix4f spinMatrix = new Matrix4f();
			spinMatrix.setIdentity();

			spinMatrix.rotZ(finalRotation);

			// The center offset is used only when the original insertion point is off. It is
			// computed lazily if no file was assigned in this session, for example after loading.
			if(!useOriginal2DInsertionPoint()) {
				
				// well, by default we will always load the blocks with their insertion point in the center
				// but we don't do that for user-added DXF's!!
				if(original2DInsertionPoint == null) {
					original2DInsertionPoint = DXFUtilities.calculateCenterPoint(
							getDXFContainer(getCustom2DDWGDXFFile()));
				}
				
				// get the center position
				Matrix4f centerTransform = new Matrix4f();
				centerTransform.setIdentity();

				centerTransform.setTranslation(new Vector3f(original2DInsertionPoint.x, 
						original2DInsertionPoint.y, 0f));
				
				finalMatrix.mul(centerTransform);
			}
			
			// first just multiply our draggable offset
			finalMatrix.mul(draggedTransform);

			// then the rotation
			finalMatrix.mul(spinMatrix);

			// scale the X scaler
			Matrix4f xScaler = new Matrix4f();
			xScaler.setIdentity();

			// scale the Y scaler
			Matrix4f yScaler = new Matrix4f();
			yScaler.setIdentity();

			// Each axis gets its own scale matrix copied out of a Transform3D. Multiplied together
			// they give diag(sx, sy, 1), and Z is always left unscaled.
			Transform3D transform;
			transform = new Transform3D();
			transform.setScale(new Vector3d(sx, 1.0, 1.0));
			transform.get(xScaler);

			transform = new Transform3D();
			transform.setScale(new Vector3d(1.0, sy, 1.0));
			transform.get(yScaler);

			// combine the scaling
			finalMatrix.mul(xScaler);
			finalMatrix.mul(yScaler);

			// set this matrix as the final matrix!
			retDXFNode.setManipulationMatrix(finalMatrix);

			// check to see if we've already added this node to the container. if not, add it!.
			if(!container.containsNode(retDXFNode)) {
				container.add(retDXFNode);
			}

			// Recording the DXF node as the drawn shape lets validate2DShape and destroy2D act on
			// it.
			setDrawnShape(retDXFNode);
		}
	}

	public boolean useOriginal2DInsertionPoint() {
		
		IceAttributesProvisoryAspect provA = customizedEntity.getAspect(IceAttributesProvisoryAspect.class);
		return "true".equals(provA.stringValue("KingMaker_UseOriginalInsertionPoint2D", "false"));
	}

	private DXFContainer buildDXFContainer(IceResource dxf) {

		DXFContainer dxfContainer = null;
		if(dxf != null) {

			// DXF coordinates are read as inches.
			DXFFile newDXF = new DXFFile(dxf.getFile(), Unit.inch);
			try {
				dxfContainer = AssetCache.getAssetCache().getDXFObject(newDXF);

				// A drawing with no DXF objects is treated the same as an unreadable one, so
				// callers only ever see a non-empty container or null.
				if(dxfContainer != null && dxfContainer.getAllDXFObjects().size() == 0) {
					dxfContainer = null;
				}

			} catch (AssetFileException e) {
				dxfContainer = null;
			}
		}

		return dxfContainer;
	}

	public void draw2DGeneratedFrom3D(Ice2DContainer container) {

		ImportedModelContainer modelContainer = getModelContainer();
		Ice2DLightNode line2DGroup = getDrawnShape();

		// Generated lines are built only when no shape is cached. Later draws reuse them and only
		// recompute the transform further down.
		if(line2DGroup == null) {

			// With no model container there is nothing to generate, so nothing is drawn and no
			// shape is cached.
			if(modelContainer == null) {
				return;// can't do anything
			} else {

				List<LineData> container2D = null;
				if(get3DRepresentation().equals("Box") || 
						(get3DRepresentation().equals("File")  && 
								get3DFileName().equals("<no file selected>"))) {
					container2D = new ArrayList<LineData>();

					Point3d start;
					Point3d end;

					String layerName = ((TransformableEntity)customizedEntity).getLayerName();

					float xLength = get2DWidth();
					float yLength = get2DLength();

					if(get2DRepresentation().equals("Auto")) {
						// For Auto, the box size comes from the bounding cube divided by the 3D
						// scale, not from the 2D fields. Example: a cube 30 wide with scaleX 3
						// gives xLength 10.
						BoundingCube bound = ((TransformableEntity)customizedEntity).getBoundingCube();
						
						float sx = getScale3DX();
						float sy = getScale3DY();
						
						xLength = bound.getXDimension() / sx;
						yLength = bound.getYDimension() / sy;
					}
					
					// Four edges are drawn in the order left, top, right, bottom. Example: xLength
					// 20 and yLength 10 give the corners (-10,-5), (-10,5), (10,5), (10,-5).
					start = new Point3d(-1f * (xLength / 2f), -1f * (yLength / 2f), 0f);
					end = new Point3d(-1f * (xLength / 2f), 1f * (yLength / 2f), 0f);
					container2D.add(new LineData(start, end, layerName));

					start = new Point3d(-1f * (xLength / 2f), 1f * (yLength / 2f), 0f);
					end = new Point3d(1f * (xLength / 2f), 1f * (yLength / 2f), 0f);
					container2D.add(new LineData(start, end, layerName));

					start = new Point3d(1f * (xLength / 2f), 1f * (yLength / 2f), 0f);
					end = new Point3d(1f * ( xLength / 2f), -1f * (yLength / 2f), 0f);
					container2D.add(new LineData(start, end, layerName));

					start = new Point3d(1f * (xLength / 2f), -1f * (yLength / 2f), 0f);
					end = new Point3d(-1f * (xLength / 2f), -1f * (yLength / 2f), 0f);
					container2D.add(new LineData(start, end, layerName));
				} else if(get3DRepresentation().equals("File")) {
					// we reached here because we want to draw the 3D file in 2D!

					// first, get the raw line data and see if its available
					container2D = modelContainer.getRawLineDataFor2D();

					// Line data is generated from the model on first use and stored in the
					// container, so later draws skip the conversion.
					if(container2D == null) {
						// not available. we need to do it NOW
						List<LineData> raw = new ArrayList<LineData>();
						ICE3DModelImportUtils.convert3DModelToLineData(this, null, raw, getCustom3DModel(), null, true, true);

						modelContainer.setRawLineData(raw);

						container2D = modelContainer.getRawLineDataFor2D();
					}
				}

				// at this point, we have lineData for our model, in 2D
				// when we created the basic lineData, we made it 0.0 for Z,
				// and even if the model in 3D composes lines in other ways, 
				// this effectively flattens the 3D model data to 2D

				if(container2D != null) {
					line2DGroup = ICE3DModelImportUtils.build2DShapeFromPointData(container2D, 
							(TransformableEntity) customizedEntity, modelContainer.isExploded(), container);
				}
			}
		}

		if(line2DGroup != null) {
			
			// detach from any previous parent before adding it to the container
			if(line2DGroup.getParent() != null) {
				// The group is detached from any previous parent first, so it never has two
				// parents when it is added to this container.
				line2DGroup.removeFromParent();
			}
			container.add(line2DGroup);
			setDrawnShape(line2DGroup);

			Collection<Ice2DLayerNode> layerNodess = null;
			
			if(line2DGroup instanceof Ice2DGroupedLinesNode && container instanceof Ice2DRootNode) {

				Ice2DGroupedLinesNode groupedLines = (Ice2DGroupedLinesNode) line2DGroup;
				layerNodess = groupedLines.getLineLayers().values();
				
				Ice2DRootNode root = (Ice2DRootNode) container;

				for(Ice2DLayerNode node : layerNodess) {
					// Only layer nodes that have no parent yet are added, so repeated draws do not
					// add a layer twice.
					if(node != null && node.getParent() == null) {
						root.addLayer(node);
					}
				}

			}
		}
		
		if(line2DGroup != null && (line2DGroup instanceof Ice2DGroupedLinesNode)) {
			// set the transform here!
			Ice2DGroupedLinesNode group = (Ice2DGroupedLinesNode) line2DGroup;
	
			// only handle insertion positions if this is for the 3d file auto
			boolean nonCentered = false;
			
			// The offset stays at zero unless the 2D is Auto over a non-Box 3D. A Box or a DXF has
			// no imported model offset to apply.
			Point3f modelOffset = new Point3f();
			if(get2DRepresentation().equals("Auto") && !get3DRepresentation().equals("Box")) {
				IceAttributesProvisoryAspect provAspect = getIceEntity().getAspect(IceAttributesProvisoryAspect.class);
				if(provAspect != null) {
					nonCentered = provAspect.booleanValue("KingMaker_NonCenteredGeometry", false);
				}
				
				if(nonCentered || useOriginal3DInsertionPoint()) {
					modelOffset = new Point3f(getModelContainer().getOriginalModelOffset());
					modelOffset.negate();// for final transform
				}
			} 
	
			// 2D uses the same matrix builder as 3D, with a z nudge of 0, a z scale of 1 and only
			// a Z rotation.
			Matrix4f finalMat = calculateTransformMatrixForPainting(nonCentered, getNudge2DX(),
					getNudge2DY(),0f, 
					getScale2DX(), getScale2DY(), 1f,
					0f,0f,(float) Math.toRadians(getRotate2DZ()),
					modelOffset);
	
	
			group.setManipulationMatrix(finalMat);
		}
	}

	/**
	 * Calculates a transform matrix, whether its handling a non-centered geometry situation
	 * or a typical situation 
	 * 
	 * @param nonCentered
	 * @param nx
	 * @param ny
	 * @param nz
	 * @param sx
	 * @param sy
	 * @param sz
	 * @param rx
	 * @param ry
	 * @param rz
	 * @param insertionPoint
	 * @return
	 */
	private Matrix4f calculateTransformMatrixForPainting(boolean nonCentered, float nx, float ny, 
			float nz, float sx, float sy,
			float sz, float rx, float ry, float rz,
			Point3f insertionPoint) {

		TransformWithUndo transform = new TransformWithUndo();
		
		Vector3f nudge = new Vector3f(nx,ny,nz);

		// if this is a non-centered geometry, we have to use a specific stack
		if(nonCentered) {

			// Used for geometry flagged KingMaker_NonCenteredGeometry. The insertion point becomes
			// its own matrix rather than part of the nudge, so it is combined in a set order with
			// the nudge, rotation and scale.
			Matrix4f transformMat = new Matrix4f();

			transform.setTransform(nudge,
					new Vector3f(rx,ry,rz),
					new Vector3f(sx,sy,sz));

			Matrix4f undoMat = transform.getMatrix();

			if(!useOriginal3DInsertionPoint()) {
				Matrix4f translationMat = new Matrix4f();
				translationMat.setIdentity();
				
				translationMat.setTranslation(new Vector3f(insertionPoint.x, 
						insertionPoint.y, insertionPoint.z));
				
				transformMat.setIdentity();
				
				// The translation is multiplied last, so it acts on points first. The model is
				// shifted by insertionPoint before nudge, rotation and scale, and the shift is
				// itself rotated and scaled.
				transformMat.mul(undoMat);
				transformMat.mul(translationMat);
			} else {
				// otherwise ... order is -1 * model offset
				Matrix4f translationMat = new Matrix4f();
				translationMat.setIdentity();
				
				translationMat.setTranslation(new Vector3f(insertionPoint.x, 
						insertionPoint.y, insertionPoint.z));
				
				translationMat.invert();
				
				transformMat.setIdentity();
				
				// Both multiplications post-multiply, so a point is first moved by insertionPoint,
				// then nudged, rotated and scaled, then moved back. The rotation and scale
				// therefore pivot about -insertionPoint. Example: insertionPoint (-5,0,0) with a
				// pure 90° Z turn maps (5,0,0) to (0,0,0), leaves it there, then returns it to
				// (5,0,0), so that point stays fixed.
				transformMat.mul(translationMat);
				transformMat.mul(undoMat);
				
				// then +1 * model offset
				translationMat.invert();
				
				transformMat.mul(translationMat);
				
			}
			
			return transformMat;
			
		} else {

			// apply the insertion point offset to the nudge
			nudge.x += insertionPoint.x;
			nudge.y += insertionPoint.y;
			nudge.z += insertionPoint.z;
			
			// Centered geometry has the insertion point folded into the nudge translation.
			// Example: nudge (1,2,0) plus insertion point (-3,0,0) gives a nudge of (-2,2,0).
			transform.setTransform(nudge, 
					new Vector3f(rx,ry,rz), 
					new Vector3f(sx,sy,sz));
			
			return transform.getMatrix();
		}
	}
	
	/**
	 * 3D offers no Auto, because Auto is derived from 3D. Keys other than the two representations
	 * return null.
	 */
	public Collection<PossibleValue> getAttributePossibleValues(String attribKey) {
		if(attribKey.equals("KingMaker_2DRepresentation")) {
			ArrayList<PossibleValue> toReturn = new ArrayList<PossibleValue>();
			toReturn.add(new PossibleValue("None"));
			toReturn.add(new PossibleValue("Auto"));
			toReturn.add(new PossibleValue("Box"));
			toReturn.add(new PossibleValue("File"));

			return toReturn;
		} else if (attribKey.equals("KingMaker_3DRepresentation")) {
			ArrayList<PossibleValue> toReturn = new ArrayList<PossibleValue>();
			toReturn.add(new PossibleValue("None"));
			toReturn.add(new PossibleValue("Box"));
			toReturn.add(new PossibleValue("File"));

			return toReturn;
		} else {
			return null;
		}
	}

	public void destroy2D() {
		if(drawnShape != null) {
			// Picked lines are cleared before removal, so a rebuilt group does not start with
			// stale picks.
			if(drawnShape instanceof Ice2DGroupedLinesNode) {
				((Ice2DGroupedLinesNode)drawnShape).resetPickedLines();
			}
			drawnShape.removeFromParent();
			setDrawnShape(null);
			
		}
	}

	public void destroyCAD() {

		if(cadLines != null) {
			for(IceCadLineNode line : cadLines) {
				line.destroy();
			}
			// The list is emptied but kept non-null, which is what makes drawIceCadDotNetBox
			// rebuild the four lines.
			cadLines.clear();
		}
		

		if(cadBlock != null) {
			cadBlock.destroy();
			cadBlock = null;
		}

		Ice2DDXFLWNode dxf2DNode = getDxf2DNode();
		if(dxf2DNode != null) {
			dxf2DNode.removeFromParent();
		}
		setDxf2DNode(null);
		if(iceCadBlockRefNode != null) {
			iceCadBlockRefNode.destroy();
			iceCadBlockRefNode = null;
		}
		// The cached container is dropped, so the next getDXFContainer call builds a fresh one
		// from the resource.
		if(dxfContainer != null) {
			// destroy the block node if it exists
			dxfContainer.destoryCadBlockNode();
			// destroy cad lines
			dxfContainer.finalDestroyCad();
			dxfContainer = null;
		}
		blockName = null;
	}

	public void writeFilesToXML(XMLWriter xmlOut, boolean fullWrite,
			PersistentFileManager.FileWriter persistentFileWriter, ImportedModelContainerEntity mirrorer) throws IOException {
		
		ImportedModelContainer localModelContainer = getModelContainer();
		if(localModelContainer != null) {
			localModelContainer.writeFilesToXML(xmlOut, fullWrite, persistentFileWriter);
		}
		
		// These tags must match the ones loadFilesFromXML reads back. The 3D asset is written by
		// the model container.
		writeOutResource(xmlOut, "asset2D", persistentFileWriter, getCustom2DDWGDXFFile());
		// special custom images
		writeOutResource(xmlOut, "front3D", persistentFileWriter, custom3DFrontImage);
		writeOutResource(xmlOut, "back3D", persistentFileWriter, custom3DBackImage);
		writeOutResource(xmlOut, "left3D", persistentFileWriter, custom3DLeftImage);
		writeOutResource(xmlOut, "right3D", persistentFileWriter, custom3DRightImage);
		writeOutResource(xmlOut, "top3D", persistentFileWriter, custom3DTopImage);
		writeOutResource(xmlOut, "bottom3D", persistentFileWriter, custom3DBottomImage);
		// single image option for all faces
		writeOutResource(xmlOut, "allFaces3D", persistentFileWriter, custom3DSingleImage);
		
	}
	
	/**
	 * Write out resource if it exists. 
	 * @param xmlOut
	 * @param tag
	 * @param persistentFileWriter
	 * @param resource
	 * @throws IOException
	 */
	protected void writeOutResource(XMLWriter xmlOut, String tag, 
			PersistentFileManager.FileWriter persistentFileWriter, IceResource resource) throws IOException {
		
		// A null resource writes no tag. On load the reader is then expected to return null for
		// it.
		if(resource != null) {
			persistentFileWriter.addIceResource(xmlOut, tag, resource);
		}
	}

	public void loadFilesFromXML(Node persistanceInfo,
			PersistentFileManager.FileReader persistentFileReader, ImportedModelContainerEntity mirrorer) throws IOException {
		// 3D model!
		IceResource model = persistentFileReader.getResource("asset3D", persistanceInfo, false);
		if(model != null) {
			
			ImportedModelContainer localProxy = getModelContainer();
			// A saved 3D asset requires a model container to exist before loading.
			localProxy.setModel3D(model);
		}

		IceResource spot2D = persistentFileReader.getResource("asset2D", persistanceInfo, false);
		// Every resource is assigned even when it is null, which clears any value from before the
		// load.
		setCustom2DDWGDXFFile(spot2D);
		
		IceResource singular = persistentFileReader.getResource("allFaces3D", persistanceInfo, false);
		setCustom3DSingleImage(singular);

		IceResource front = persistentFileReader.getResource("front3D", persistanceInfo, false);
		setCustom3DFrontImage(front);
		
		IceResource back = persistentFileReader.getResource("back3D", persistanceInfo, false);
		setCustom3DBackImage(back);
		
		IceResource left = persistentFileReader.getResource("left3D", persistanceInfo, false);
		setCustom3DLeftImage(left);
		
		IceResource right = persistentFileReader.getResource("right3D", persistanceInfo, false);
		setCustom3DRightImage(right);
		
		IceResource top = persistentFileReader.getResource("top3D", persistanceInfo, false);
		setCustom3DTopImage(top);
		
		IceResource bottom = persistentFileReader.getResource("bottom3D", persistanceInfo, false);
		setCustom3DBottomImage(bottom);
	}

	public void setFieldInfoFromXML(Node persistanceInfo,
			DefaultMutableTreeNode metaData, PersistentFileManager.FileReader persistentFileReader, ImportedModelContainerEntity mirrorer) {
		ImportedModelContainer localProxy = getModelContainer();
		localProxy.setFieldInfoFromXML(persistanceInfo, metaData, persistentFileReader);
		
		// shaded models
		GeometryShaderAspect shaderAspect = mirrorer.findAspect(GeometryShaderAspect.class);
		if(shaderAspect != null) {
			String shaded = (XmlFileUtilities.getStringValueFromXML("isShaded",persistanceInfo,"false"));
			
			shaderAspect.setShaded(Boolean.parseBoolean(shaded));
		}
		
		String legacy = (XmlFileUtilities.getStringValueFromXML("legacyImage",persistanceInfo,"false"));
		
		isLegacyImage = Boolean.parseBoolean(legacy);
	}

	public void writeXMLFields(XMLWriter xmlOut, boolean fullWrite,
			PersistentFileManager.FileWriter persistentFileWriter, ImportedModelContainerEntity mirrorer) throws IOException {
		ImportedModelContainer localProxy = getModelContainer();
		if(localProxy != null) {
			localProxy.writeXMLFields(xmlOut, fullWrite, persistentFileWriter);
		}
		
		GeometryShaderAspect shaderAspect = mirrorer.findAspect(GeometryShaderAspect.class);
		if(shaderAspect != null) {
			xmlOut.writeTextElement("isShaded", shaderAspect.isShaded() +"");
		}
		
		// legacyImage is written only when true. Reading it back defaults to false, so the round
		// trip keeps the flag.
		if(isLegacyImage) {
			xmlOut.writeTextElement("legacyImage", Boolean.toString(isLegacyImage));
		}
	}
	
	/**
	 * Only the file and image resource references and the legacy flag are carried over.
	 * Containers, drawn shapes and CAD nodes are rebuilt by the copy on demand.
	 */
	public void clone(BaseKingMakerCustomPropertiesAspect o) {
		o.setCustom2DDWGDXFFile(getCustom2DDWGDXFFile());
		o.setCustom3DSingleImage(getCustom3DSingleImage());
		o.setCustom3DFrontImage(getCustom3DFrontImage());
		o.setCustom3DBackImage(getCustom3DBackImage());
		o.setCustom3DLeftImage(getCustom3DLeftImage());
		o.setCustom3DRightImage(getCustom3DRightImage());
		o.setCustom3DTopImage(getCustom3DTopImage());
		o.setCustom3DBottomImage(getCustom3DBottomImage());
		o.setIsLegacyImage(isLegacyImage);
	}

	@Override
	public boolean canBeCustomized() {
		return true;
	}

	@Override
	public void enableCustomization() {
	}

	@Override
	public void resetCustomization() {
	}

	@Override
	public void removeCustomization() {
	}

	@Override
	public List<String> get2DEditorAttributes() {
		
		// do we WANT to show the 2d?
		ArrayList<String> list2D = new ArrayList<String>();
		
		list2D.add("KingMaker_2DRepresentation");
		
		String rep2D = get2DRepresentation();
		String rep3D = get3DRepresentation();
		
		if(rep2D.equals("File")) {
			list2D.add("KingMaker_2DFile");
			list2D.add("KingMaker_UseOriginalInsertionPoint2D");
		} else if(rep2D.equals("Box")) {
			
			// The 2D size fields are editable only when they are not being synced from 3D, or when
			// there is no 3D to sync from.
			if(!isSync2DWith3D() || rep3D.equals("None")) {
				list2D.add("KingMaker_2DLength");
				list2D.add("KingMaker_2DWidth");
			}
			
			list2D.add("KingMaker_2DColor");
		} else if (rep2D.equals("Auto")) {
			list2D.add("KingMaker_LineSelectionOption");
		}
		
		// Scaling 2D with 3D is offered only when both views are shown.
		if(!rep2D.equals("None") && !rep3D.equals("None")) {
			list2D.add("KingMaker_Scale2DWith3D");
		}
		return list2D;
	}

	@Override
	public List<String> get3DEditorAttributes() {
		// do we WANT to show the 3d?
				ArrayList<String> list3D = new ArrayList<String>();
				
				list3D.add("KingMaker_3DRepresentation");
				
				list3D.add("KingMaker_AddDropShadow");
				
				String rep3D = get3DRepresentation();
				
				if(rep3D.equals("File")) {
					list3D.add("KingMaker_3DFile");
					list3D.add("KingMaker_UseOriginalInsertionPoint");
				} else if(rep3D.equals("Box")) {
					list3D.add("KingMaker_3DLength");
					list3D.add("KingMaker_3DWidth");
					list3D.add("KingMaker_3DHeight");
					list3D.add("KingMaker_Texture3DOption");
					
					String mode = KingMakerCustomUtilities.getPropertyStringValue(getIceEntity(), 
							("KingMaker_Texture3DOption"), "All faces use color in 3D view");
					
					// if single image mode
					if("All faces use the same image".equals(mode)) {
						list3D.add("KingMaker_3DTextureImage");
					} 
					// if single color mode
					else if ("All faces use color in 3D view".equals(mode)) {
						list3D.add("KingMaker_3DColor");
					} else {//color+image per face mode
						
						list3D.add("KingMaker_3DColor");
						
						list3D.add("KingMaker_3DBoxUseImageForFront");
						if(shouldShowCustomImageField("KingMaker_3DBoxUseImageForFront")) {
							list3D.add("KingMaker_3DBoxFrontFinish");
						}
						
						list3D.add("KingMaker_3DBoxUseImageForBack");
						if(shouldShowCustomImageField("KingMaker_3DBoxUseImageForBack")) {
							list3D.add("KingMaker_3DBoxBackFinish");
						}
						
						list3D.add("KingMaker_3DBoxUseImageForTop");
						if(shouldShowCustomImageField("KingMaker_3DBoxUseImageForTop")) {
							list3D.add("KingMaker_3DBoxTopFinish");
						}

						list3D.add("KingMaker_3DBoxUseImageForBottom");
						if(shouldShowCustomImageField("KingMaker_3DBoxUseImageForBottom")) {
							list3D.add("KingMaker_3DBoxBottomFinish");
						}
						
						list3D.add("KingMaker_3DBoxUseImageForLeft");
						if(shouldShowCustomImageField("KingMaker_3DBoxUseImageForLeft")) {
							list3D.add("KingMaker_3DBoxLeftFinish");
						}
						
						list3D.add("KingMaker_3DBoxUseImageForRight");
						if(shouldShowCustomImageField("KingMaker_3DBoxUseImageForRight")) {
							list3D.add("KingMaker_3DBoxRightFinish");
						}
					}
					
				}
				
				return list3D;
	}

	public boolean useOriginal3DInsertionPoint() {
		return KingMakerCustomUtilities.getPropertyStringValue(getIceEntity(), 
				"KingMaker_UseOriginalInsertionPoint", "false").equals("true");
	}
	
	@Override
	public boolean canBeReset() {
		return false;
	}

	@Override
	public void setCustom() {
	}
	
	public void updateLineSelection(boolean individualSelection) {
		IceEntity iceEntity = getIceEntity();
		if(iceEntity instanceof ImportedModelContainerEntity) {
			ImportedModelContainerEntity myEntity = (ImportedModelContainerEntity) iceEntity;
			// Changing the exploded state changes how the 2D lines are grouped, so the entity's 2D
			// is destroyed and regenerated.
			myEntity.getModelContainer().setExploded(individualSelection);
			((TransformableEntity)myEntity).destroy2D();
		}
	}

	@Override
	public Point3f[] getOriginalBounds() {
		IceEntity iceEntity = getIceEntity();
		if(iceEntity instanceof TransformableEntity) {
			// zero out everything so we can see how everything is working from the 0,0,0 pos
			BoundingCube bCube = ((TransformableEntity)iceEntity).getBoundingCube();
			float width2D = bCube.getXDimension();
			float length2D = bCube.getYDimension();
			float height2D = bCube.getZDimension();
			// The result is centered in X and Y with Z running from 0 to the height. Example: a
			// cube 20 × 10 × 30 gives (-10,-5,0) to (10,5,30).
			Point3f ll2 = new Point3f(-width2D / 2f, -length2D / 2f, 0f);
			Point3f ur2 = new Point3f(width2D / 2f, length2D / 2f, height2D);
			return new Point3f[] {ll2, ur2};
		}
		return null;
	}

	/**
	 * Returns the current 3D dimensions
	 * @return
	 */
	@Override
	public Point3f[] getCurrent3DBounds() {
		IceEntity iceEntity = getIceEntity();
		if(iceEntity instanceof TransformableEntity) {
			

			BoundingCube bCube3D = ((TransformableEntity)iceEntity).getBoundingCube();
			
			// get the actual 3d bounds, so we can see how everything is actually moving in 3D, and what
			// the 3D rep is in the world
			org.openmali.vecmath2.Point3f lower3D = bCube3D.getLower();
			org.openmali.vecmath2.Point3f upper3D = bCube3D.getUpper();
			
			// These convert the cube's openmali points into javax.vecmath points, so callers do
			// not hold the cube's own points.
			Point3f ll3 = new Point3f(new Point3f(lower3D.getX(), lower3D.getY(), lower3D.getZ()));
			Point3f ur3 = new Point3f(new Point3f(upper3D.getX(), upper3D.getY(), upper3D.getZ()));
			
			return new Point3f[] {ll3, ur3};
		}
		
		return null;
	}

	@Override
	public boolean is2DAlignmentEnabled() {
		if(get2DRepresentation().equals("None")) {
			return false;
		} else {
			return true;
		}
	}


	@Override
	public boolean is3DAlignmentEnabled() {
		if(get3DRepresentation().equals("None")) {
			return false;
		} else {
			return true;
		}
	}
	
	public boolean drawIceCadDotNet(TransformableEntity entity, int viewNumber, IceCadNodeContainer container, IceCadIceApp app) {

		boolean handledForView = false;
		String rep2D = get2DRepresentation();
		Matrix4f matrix = entity.getEntWorldSpaceMatrix();
		Point3f insPt = new Point3f();
		// Transforming the origin gives the translation part of the entity's world matrix, which
		// is used as the block reference position.
		matrix.transform(insPt);
		// get entity rotatin and scale
		Point3f rot = entity.getBlockRotation();
		Point3f scale = entity.getBlockScale();
		Point3f iPt = new Point3f(entity.getInsertionPoint());
		
		// A None representation counts as handled because there is nothing to draw. Original
		// returns false.
		if(rep2D.equals("File")) {
			
			handledForView = drawIceCadDotNetForCustomFile(entity, container, handledForView, 
					matrix, rot, scale, iPt);
		} else if(rep2D.equals("None")) {
			// nothing to draw
			handledForView = true; 
		} else if(rep2D.equals("Box") || rep2D.equals("Auto")) {
			handledForView = drawIceCadDotNetForAutoAndBox(entity, container, app, rep2D, insPt, rot, scale, iPt);
		}

		return handledForView;
	}

	public boolean drawIceCadDotNetForAutoAndBox(TransformableEntity entity, IceCadNodeContainer container,
			IceCadIceApp app, String rep2D, Point3f insPt, Point3f rot, Point3f scale, Point3f iPt) {

		Matrix4d temp3D = new Matrix4d();
		temp3D.setIdentity();
		
		// we need to add in the insertion point to this transform
		temp3D.setTranslation(new Vector3d(iPt));

		boolean nonCentered = false;
		IceAttributesProvisoryAspect provAspect = getIceEntity().getAspect(IceAttributesProvisoryAspect.class);
		if(provAspect != null) {
			nonCentered = provAspect.booleanValue("KingMaker_NonCenteredGeometry", false);
		}
		
		Point3f modelOffset = new Point3f();
		
		// The box is used when 2D is Box, when 3D is Box, or when 3D is File with no file chosen.
		boolean useBox = false;
		// if repres is box, or 3D is box, or 3D is a file with no file selected
		if(rep2D.equals("Box") || 
				get3DRepresentation().equals("Box") || 
				(get3DRepresentation().equals("File")  && 
						get3DFileName().equals("<no file selected>"))) {
			useBox = true;
		}
		
		if(nonCentered || useOriginal3DInsertionPoint()) {
			ImportedModelContainer modelContainer = getModelContainer();
			Point3f modelPreNeg = new Point3f(modelContainer.getOriginalModelOffset());
			if(modelPreNeg != null) {
				modelPreNeg.negate();
				modelOffset = modelPreNeg;
			}

			
			// A non-centered box does not use the imported model's negated offset. It takes the
			// offset as stored when the original point is requested, and no offset otherwise.
			if(nonCentered && useBox) {
				if(useOriginal3DInsertionPoint()) {
					modelOffset.negate();
				} else {
					modelOffset = new Point3f();
				}
			}
		} 


		Matrix4d finishedMatrix = new Matrix4d();
		finishedMatrix.setIdentity();
		Matrix4d rotMat = new Matrix4d();
		rotMat.setIdentity();
		Matrix4d scaleMat2 = new Matrix4d();
		scaleMat2.setIdentity();
		Transform3D scaleTrans = new Transform3D();

		// The entity's rotation and its block Z rotation are added and applied as a single Z spin.
		float zSpin = entity.getRotation() + rot.z;
		// set up the transforms/etc!!
		
		finishedMatrix.setTranslation(new Vector3d(modelOffset));
		
		rotMat.rotZ(zSpin);
		// The scale is applied to the line points before the line transform, and Z is left at 1.
		scaleTrans.setScale(new Vector3d(scale.x, scale.y, 1d));
		scaleTrans.get(scaleMat2);

		// The block and its reference node are created once. destroyCAD sets cadBlock to null,
		// which makes the next draw create them again.
		if(cadBlock == null)  {
			initCadBlockRefNode(entity, container, app);
		}
		
		// if we are to use a box
		if(useBox) {
			// get the bounding cube for the entity we are drawing
			drawIceCadDotNetBox(container, scaleMat2);
		} else {
			drawIceCadDotNet2DAuto3DFile(container, scaleMat2);
		}
		
		Matrix4d transform = new Matrix4d();
		transform.setIdentity();
		
		if(nonCentered && !useBox) {

			// This builds insertion × rotation × offset, so the model offset is applied first and
			// is rotated with the geometry.
			if(!useOriginal3DInsertionPoint()) {
				transform.mul(temp3D);
				transform.mul(rotMat);
				transform.mul(finishedMatrix);
			} else {
				// otherwise: -1 * model offset
				// then +1 * model offset
				finishedMatrix.invert();
				// This builds inverse(offset) × insertion × rotation × offset. A point is moved by
				// the model offset, rotated, placed at the insertion point, then the offset is
				// removed again, so the rotation pivots about the model offset.
				transform.mul(finishedMatrix);
				transform.mul(temp3D);
				transform.mul(rotMat);
				finishedMatrix.invert();
				transform.mul(finishedMatrix);
			}
		} else {
			// For centered geometry and boxes the order is offset × insertion × rotation. Lines
			// are rotated, moved to the insertion point, and only then shifted by the model
			// offset, which is not rotated.
			transform.mul(finishedMatrix);
			transform.mul(temp3D);
			transform.mul(rotMat);
		}

		// Every CAD line gets the same transform. The geometry differences are already baked into
		// each line's points.
		for(IceCadLineNode cadLine : cadLines) {
			cadLine.setTransform(transform);
		}

		if(iceCadBlockRefNode != null) {
			iceCadBlockRefNode.setBlock(cadBlock);
			iceCadBlockRefNode.setPosition(insPt);
		}

		
		
		return true;
	}

	public void drawIceCadDotNetBox(IceCadNodeContainer container, Matrix4d matrix) {
		float yLength = get2DLength();
		float xLength = get2DWidth();

		if(cadLines == null) {
			cadLines = new ArrayList<IceCadLineNode>();
		}
		
		// The four box lines are built only once. After that only their endpoints are updated, and
		// destroyCAD clears the list to force a rebuild.
		if(cadLines.isEmpty()) {
			buildCadBox(container, yLength, xLength);
		} 
		
		applyScalesToCadBox(matrix, yLength, xLength);
	}

	public void applyScalesToCadBox(Matrix4d matrix, float yLength,
			float xLength) {
		// The eight points are the start and end of the four edges, in the same order buildCadBox
		// uses. Example: xLength 20 and yLength 10 give a first edge from (-10,-5) to (-10,5).
		Point3f firstIntent = new Point3f(-1f * (xLength / 2f), -1f * (yLength / 2f), 0f);
		Point3f secondIntent = new Point3f(-1f * (xLength / 2f), 1f * (yLength / 2f), 0f);
		Point3f thirdIntent = new Point3f(-1f * (xLength / 2f), 1f * (yLength / 2f), 0f);
		Point3f fourthIntent = new Point3f(1f * (xLength / 2f), 1f * (yLength / 2f), 0f);
		Point3f fifthIntent = new Point3f(1f * (xLength / 2f), 1f * (yLength / 2f), 0f);
		Point3f sixthIntent = new Point3f(1f * (xLength / 2f), -1f * (yLength / 2f), 0f);
		Point3f seventhIntent = new Point3f(1f * (xLength / 2f), -1f * (yLength / 2f), 0f);
		Point3f eighthIntent = new Point3f(-1f * (xLength / 2f), -1f * (yLength / 2f), 0f);

		matrix.transform(firstIntent);
		matrix.transform(secondIntent);
		matrix.transform(thirdIntent);
		matrix.transform(fourthIntent);
		matrix.transform(fifthIntent);
		matrix.transform(sixthIntent);
		matrix.transform(seventhIntent);
		matrix.transform(eighthIntent);

		// Indices 0 to 3 assume the list holds exactly the four box lines built by buildCadBox.
		cadLines.get(0).setStartPoint(firstIntent);
		cadLines.get(0).setEndPoint(secondIntent);
		cadLines.get(1).setStartPoint(thirdIntent);
		cadLines.get(1).setEndPoint(fourthIntent);
		cadLines.get(2).setStartPoint(fifthIntent);
		cadLines.get(2).setEndPoint(sixthIntent ); 
		cadLines.get(3).setStartPoint(seventhIntent );
		cadLines.get(3).setEndPoint(eighthIntent);
	}

	public void buildCadBox(IceCadNodeContainer container, float yLength,
			float xLength) {
		// The lines are attached to cadBlock, so initCadBlockRefNode must have run first.
		IceCadLineNode node1 = new IceCadLineNode(container, cadBlock, new Point3f(-1f * (xLength / 2f), -1f * (yLength / 2f), 0f),
				new Point3f(-1f * (xLength / 2f), 1f * (yLength / 2f), 0f));//1
		IceCadLineNode node2 = new IceCadLineNode(container, cadBlock, new Point3f(-1f * (xLength / 2f), 1f * (yLength / 2f), 0f),
				new Point3f(1f * (xLength / 2f), 1f * (yLength / 2f), 0f));//2
		IceCadLineNode node3 = new IceCadLineNode(container, cadBlock, new Point3f(1f * (xLength / 2f), 1f * (yLength / 2f), 0f),
				new Point3f(1f * (xLength / 2f), -1f * (yLength / 2f), 0f));//3
		IceCadLineNode node4 = new IceCadLineNode(container, cadBlock, new Point3f(1f * (xLength / 2f), -1f * (yLength / 2f), 0f),
				new Point3f(-1f * (xLength / 2f), -1f * (yLength / 2f), 0f));//4

		cadLines.add(node1);
		cadLines.add(node2);
		cadLines.add(node3);
		cadLines.add(node4);
	}

	public void initCadBlockRefNode(TransformableEntity entity,
			IceCadNodeContainer container, IceCadIceApp app) {

		// The block name comes from the entity's hashCode, so each entity gets its own block and
		// destroyCAD clears the name along with the block.
		blockName = customizedEntity.hashCode()+"_CUSTOM_BLOCK";
		cadBlock = new IceCadCompositeBlock(container, blockName);
		iceCadBlockRefNode =  new IceCadBlockRefNode(container, 
				container.getLayer("ICE Custom Items"), cadBlock, new Point3f(), 0f, 1f, 1f,1f);
		// The listeners tie the CAD block reference back to this entity for commands, selection
		// and copy.
		iceCadBlockRefNode.setCadListener(new BlockRefCadListener(app.getCommandWrapperContainer(), entity, iceCadBlockRefNode));
		iceCadBlockRefNode.setSelectListener(new CadSelectionListener(app.getSelectionContainer(), entity, iceCadBlockRefNode));
		iceCadBlockRefNode.setCopyListener(new CopyListener(iceCadBlockRefNode, entity, app));
	}

	public void drawIceCadDotNet2DAuto3DFile(IceCadNodeContainer container,
			Matrix4d matrix) {
		ImportedModelContainer modelContainer = getModelContainer();
		if(modelContainer != null) {

			List<LineData> raw = modelContainer.getRawLineDataFor2D();

			if(raw != null && raw.size() > 0) {

				// One CAD line is created per raw line, in the same order, so the index loop below
				// can match the two by position.
				if(cadLines == null) {
					cadLines = new ArrayList<IceCadLineNode>();

					Point3f start;
					Point3f stop;
					IceCadLineNode line;
					for(LineData lD : raw) {

						start = new Point3f(lD.getP1());
						stop = new Point3f(lD.getP2());
						line = new IceCadLineNode(container, cadBlock, start, stop);
						cadLines .add(line);
					}
				}
				
				if(cadLines.isEmpty()) {
					Point3f start;
					Point3f stop;
					IceCadLineNode line;
					for(LineData lD : raw) {

						start = new Point3f(lD.getP1());
						stop = new Point3f(lD.getP2());
						line = new IceCadLineNode(container, cadBlock, start, stop);
						cadLines .add(line);
					}
				}
				
				// This relies on cadLines holding a node for each raw line at the same index.
				for(int i = 0; i < raw.size(); i++) {
					LineData lD = raw.get(i);
					Point3f a = new Point3f(lD.getP1());
					Point3f b = new Point3f(lD.getP2());
					matrix.transform(a); matrix.transform(b);
					IceCadLineNode node = cadLines.get(i);
					node.setStartPoint(a); node.setEndPoint(b);
				}
				
			}
			
		}
	}

	public boolean drawIceCadDotNetForCustomFile(TransformableEntity entity,
			IceCadNodeContainer container, boolean handledForView,
			Matrix4f matrix, Point3f rot, Point3f scale, Point3f iPt) {


			// Without a container the flag passed in is returned unchanged.
			DXFContainer dxfContainer = getDXFContainer(getCustom2DDWGDXFFile());

			// get the 2D node!
			if(dxfContainer != null) {
				IceCadCompositeBlock block = dxfContainer.getCadBlockDotNet(container);
				// The block reference node is created once. Its scale, rotation and position are
				// updated on every draw.
				if(iceCadBlockRefNode == null) {
					IceCadLayer layer = container.getLayer("ICE Custom Items");
					iceCadBlockRefNode = new IceCadBlockRefNode(container, layer, block, new Point3f(), 0f, 1f, 1f, 1f);
				}

				iceCadBlockRefNode.setScaleX(scale.x);
				iceCadBlockRefNode.setScaleY(scale.y);
				iceCadBlockRefNode.setScaleZ(1f);
				iceCadBlockRefNode.setRotation(entity.getRotation() + rot.z);

				// The insertion point is taken through the entity's world matrix to give the block
				// position.
				Point3f blockPosition = new Point3f(iPt);
				// transform by the transform
				matrix.transform(blockPosition);
				iceCadBlockRefNode.setPosition(blockPosition);
				handledForView = true;
			}
		

		return handledForView;
	}

	// need to return with entity.getLocation() and entity.getBlockRotation() and
	// model offset and 2d file transform
	public Point3f getCADInsertionPointTransform(Point3f original) {

		String rep2D = get2DRepresentation();
		Point3f twoDTransform = get2DTransform();
		boolean is2DFile = false;
		if(rep2D.equals("File") && getCustom2DDWGDXFFile() != null) {
			is2DFile = true;
		}

		if(is2DFile) {
			if(!useOriginal2DInsertionPoint()) {
				// well, by default we will always load the blocks with their insertion point in the center
				// but we don't do that for user-added DXF's!!
				if(original2DInsertionPoint == null) {
					original2DInsertionPoint = DXFUtilities.calculateCenterPoint(
							getDXFContainer(getCustom2DDWGDXFFile()));
				}
				
				// get the center position
				Matrix4f centerOffset = new Matrix4f();
				centerOffset.setIdentity();

				// move it to rotation offset
				centerOffset.setTranslation(new Vector3f(original2DInsertionPoint.x, 
						original2DInsertionPoint.y, 0f));
				
				// Example: a 2D nudge of (1,2) with a drawing center of (5,5) gives an insertion
				// point of (6,7).
				centerOffset.transform(twoDTransform);
			}
		} else if (rep2D.equals("Original")) {
			// otherwise add the 2D transform to the original position
			Point3f entityInsertion = new Point3f(original);
			// For Original, the 2D nudge is added to the entity's own insertion point.
			entityInsertion.x += twoDTransform.x;
			entityInsertion.y += twoDTransform.y;
			entityInsertion.z += twoDTransform.z;
			return entityInsertion;
		}

		return twoDTransform;
	}

	public Point3f getCADRotation(Point3f entityRotation) {

		Point3f twoDRotation = get2DRotation();

		// ifDXF, 2D is z, 3D is y, opposite for y. If 3d, its 3D
		if(get2DRepresentation().equals("Original")) {
			// if Original, then its 2D + entity total
			Point3f totalRot = new Point3f(entityRotation);
			// add entity total to 2D
			totalRot.x += twoDRotation.x;
			// get2DRotation only sets Z, so the 2D rotation ends up on the entity's Y. Example: a
			// 2D rotation of 90° adds about 1.5708 radians to Y.
			totalRot.y += twoDRotation.z; //flip
			totalRot.z += twoDRotation.y; //flip
			return totalRot;
		} 
		
		return get2DRotation();
	}

	public Point3f getCADScale(Point3f entityScale) {

		// if DXF, 2D scale is 3D X and Y
		Point3f scale2D = get2DScale();

		// if Original, then its 2D scale * entity scale
		if(get2DRepresentation().equals("Original")) {
			Point3f totalScale = new Point3f(entityScale);
			// multiply by the 2D scale
			totalScale.x *= scale2D.x;
			// Only X and Y are multiplied by the 2D scale. Z keeps the entity's own scale.
			totalScale.y *= scale2D.y;
			// ignore Z
			totalScale.z *= 1f;

			return totalScale;
		}

		// if no file
		return get2DScale();
	}

	public String getBlockName() {
		return blockName;
	}

	public IceCadBlock getBlockForProxyEntity(IceCadNodeContainer container) {

		String rep2D = get2DRepresentation();
		
		// Only a File representation with an assigned drawing supplies a block. Everything else
		// returns null.
		if(rep2D.equals("File") && getCustom2DDWGDXFFile() != null) {
			DXFContainer dxfContainer = getDXFContainer(getCustom2DDWGDXFFile());

			// get the block!
			if(dxfContainer != null) { 
				IceCadCompositeBlock block = dxfContainer.getCadBlockDotNet(container);

				return block;
			}
		}
		
		
		return null;
	}
	
	public Point3f getCADScaleForProxyEntity() {
		

		String rep2D = get2DRepresentation();

		if(rep2D.equals("File") && getCustom2DDWGDXFFile() != null) {

			Point3f retval = new Point3f();
			retval.x = getScale2DX();
			retval.y = getScale2DY();
			retval.z = 1f;
			return retval;
		}
		return null;
	}
	
	public Float getCADRotationForProxyEntity() {
		
		String rep2D = get2DRepresentation();

		if(rep2D.equals("File") && getCustom2DDWGDXFFile() != null) {
			// The rotation is stored in degrees and returned in radians.
			return new Float(Math.toRadians(getRotate2DZ()));
		}
		return null;
	} 
	
	@Override
	public List<String> getLightingAttributes() {		
		IceAttributesProvisoryAspect provA = customizedEntity.getAspect(IceAttributesProvisoryAspect.class);
		ArrayList<String> listLight = new ArrayList<String>();

		listLight.add("IceRenderLightShiningOn");
		listLight.add("IceRenderLightBrightness");
		listLight.add("IceRenderLightUseColor");
		// The color field is listed only while the use-color flag is exactly "true".
		if("true".equals(provA.stringValue("IceRenderLightUseColor"))) {
			listLight.add("IceRenderLightColor");
		}
		listLight.add("IceRenderLightPulsatingPeriod");
		return listLight;
	}

	@Override
	public boolean showAdvancedCustomizationFeatures() {
		IceAttributesProvisoryAspect provA = customizedEntity.getAspect(IceAttributesProvisoryAspect.class);
		return provA.booleanValue("KingMaker_Show_Advanced_Features", false);
	}
}
