/*
 * Models a catalog entity whose 3D model, 2D plan drawing and quote image come from user-supplied
 * resources instead of catalog data, with its quote details (code, price, part, headings,
 * manufacturer, description) kept as named attributes. A CustomContainer holds optional
 * customization state; once makeCustomizable(true) initializes it, its properties and assets take
 * precedence over the resources and attributes in nearly every getter, draw and quote method, with
 * the plain values as fallback. The 3D model and the DXF plan are obtained lazily from the shared
 * AssetCache and handed back in destroy3D and destroy. The 2D and CAD nodes are created on first
 * draw, updated on later draws, and torn down by the destroy, cut and finalDestroyCad methods.
 */
package net.dalmedex.icebox.custom;

import com.dalmedex.icebox.icecore.icerender.aspects.GeometryShaderAspect;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerMigrationUtilities;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DDXFLWNode;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.DXFUtilities.DXFFile;
import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.quote.QuoteBucketCompiler;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.custom.Utilities.CustomObjectUtilities;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.AssetFileException;
import net.dalmedex.icebox.utilities.DXFContainer;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

public class CustomObject extends TransformableTriggerUser implements CustomizableEntity {

	private static final long serialVersionUID = -619402034604922726L;
	private static Logger logger = Logger.getLogger(CustomObject.class);

	/**
	 * Created eagerly and never replaced, so methods call it without null checks; whether it is
	 * customized is tracked by its own initialized state, not by this reference.
	 */
	private CustomContainer customContainer = new CustomContainer();

	private IceResource custom3D;
	private IceResource custom2D;
	private IceResource customQuoteImage;
	/**
	 * Lazily filled by getDXFContainer from custom2D and released in destroy; stays null while
	 * custom2D is null.
	 */
	private DXFContainer dxfContainer;
	/**
	 * Plan node built from dxfContainer in drawLightGVTPlan and reused on later draws until
	 * destroy2DAsset drops it.
	 */
	private Ice2DDXFLWNode dxf2DNode;
	/**
	 * CAD block reference created on the first non-customized drawCad and moved on later ones.
	 */
	private ICadBlockRefNode dxfCADNode;
	private IceCadBlockRefNode dxfCADNodeNet;

	public CustomObject(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	/**
	 * Copies the resources, description, customization and shading flag onto an object already
	 * built by the caller. The properties are wrapped in a new CustomProperties so the copy gets
	 * its own instance, and it is passed false for the refresh-icon flag.
	 */
	public CustomObject buildClone(CustomObject copy) {
		super.buildClone(copy);
		copy.setCustom2D(getCustom2D());
		copy.setDescription(getDescription());
		copy.setCustom3D(getCustom3D());
		copy.setQuoteImage(getQuoteImage());
		if(isCustomized()) {
			copy.customContainer.setProperties(new CustomProperties(getCustomProperties()), false);
		}
		// Reads the shaded flag from this object's aspect and writes it to the copy's; the flag is
		// only carried over when both objects have the aspect.
		GeometryShaderAspect copyShadingAspect = findAspect(GeometryShaderAspect.class);
		GeometryShaderAspect myShadingAspect = copy.findAspect(GeometryShaderAspect.class);
		if(copyShadingAspect != null && myShadingAspect != null) {
			myShadingAspect.setShaded(copyShadingAspect.isShaded());
		}
		return copy;
	}

	@Override
	public Object clone() {
		// Builds the copy with the same id, type and option, then lets buildClone fill in the
		// rest.
		return buildClone(new CustomObject(getId(), currentType, currentOption));
	}

	public IceResource getCustom3D() {
		return custom3D;
	}

	public void setCustom3D(IceResource path) {
		custom3D = path;
	}

	public IceResource getCustom2D() {
		return custom2D;
	}

	public void setCustom2D(IceResource path) {
		custom2D = path;
	}

	public IceResource getQuoteImage() {
		return customQuoteImage;
	}

	public void setQuoteImage(IceResource imageFile) {
		customQuoteImage = imageFile;
	}

	public boolean isUsingDefaultQuoteIcon() {
		// Defaults to true when the attribute is absent; the setter stores the boolean as the text
		// "true" or "false".
		return getAttributeValueAsBoolean("Use_Default_Quote_Icon", true);
	}

	public void setUsingDefaultQuoteIcon(boolean flag) {
		createNewAttribute("Use_Default_Quote_Icon", flag + "");
	}

	public void setCatalogName(String name) {
		createNewAttribute("Custom_Catalog_Code", name);
	}

	public String getCatalogName() {
		return getAttributeValueAsString("Custom_Catalog_Code", "");
	}

	public void setItemPrice(float f) {
		createNewAttribute("Custom_Item_Price", f + "");
	}

	@Override
	public float getItemPrice() {
		// A missing attribute gives a price of 0; a stored value that is not a number makes
		// Float.parseFloat throw NumberFormatException.
		String price = getAttributeValueAsString("Custom_Item_Price");
		return price == null ? 0 : Float.parseFloat(price);
	}

	public void setQuoteManufacturer(String mCode) {
		createNewAttribute("Custom_Manufacturer_Code", mCode);
	}

	public String getQuoteManufacturer() {
		// Falls back to "-None-", which is the value passed to the container's manufacturer-based
		// quote check when no code is set.
		return getAttributeValueAsString("Custom_Manufacturer_Code", "-None-");
	}

	public void setPartNumber(String name) {
		createNewAttribute("Custom_Part", name);
	}

	@Override
	public String getPartNumber() {
		return getAttributeValueAsString("Custom_Part", "");
	}

	public void setQuoteHeading(String name) {
		createNewAttribute("Custom_QuoteHeading", name);
	}

	@Override
	public String getQuoteHeading() {
		return getAttributeValueAsString("Custom_QuoteHeading", "");
	}

	public void setQuoteSubHeading(String name) {
		createNewAttribute("Custom_QuoteSubHeading", name);
	}

	@Override
	public String getQuoteSubHeading() {
		return getAttributeValueAsString("Custom_QuoteSubHeading", "");
	}

	@Override
	public boolean isCustomizable() {
		return true;
	}

	@Override
	public CustomProperties getCustomProperties() {
		return customContainer.getProperties();
	}

	@Override
	public void setCustomProperties(CustomProperties properties, boolean setRefreshIcon) {
		customContainer.setProperties(properties, setRefreshIcon);
	}

	@Override
	public boolean isCustomized() {
		// True only after makeCustomizable(true) has initialized the container and until
		// makeCustomizable(false) destroys it.
		return customContainer.isInitalized();
	}

	@Override
	public void makeCustomizable(boolean flag) {
		// Initializing must come before getProperties, since the properties are created by
		// initialize. They are then seeded with this object's quote image and default-icon flag so
		// the customization starts from the current quote settings.
		if(flag) {
			customContainer.initialize(this);
			CustomProperties properties = customContainer.getProperties();
			properties.setQuoteImageFile(customQuoteImage);
			properties.setUsingDefaultQuoteIcon(isUsingDefaultQuoteIcon());
		} else {
			customContainer.destroy();
		}
	}

	@Override
	public Matrix4f getUser3DTransform() {
		if(isCustomized()) {
			// Null when not customized, so callers such as get3DModel and
			// calculateASETransformMatrix must handle null.
			return getCustomProperties().get3DTransform();
		} else {
			return null;
		}
	}

	@Override
	public Group getOriginal3DModel() {
		Group model = null;
		try {
			if(custom3D != null) {
				File asset = custom3D.getFile();
				// Leases the ASE model with this object as lessee; destroy3D hands the lease back
				// by file, so each successful lease should be matched by that release. A failed
				// load is logged and returns null rather than throwing.
				model = AssetCache.getAssetCache().leaseASE(asset, this);
			}
		} catch(AssetFileException e) {
			logger.error("Cannot obtain custom 3D model. " + (custom3D == null ? "null resource" : custom3D.getFile()), e);
		}
		return model;
	}

	@Override
	public void destroy3D() {
		super.destroy3D();
		if(custom3D != null) {
			AssetCache.getAssetCache().release3DAsset(custom3D.getFile());
		}
		customContainer.release3DAsset();
	}

	@Override
	public Group get3DModel() {
		// Prefers the customized 3D asset, falls back to the leased original model, and sizes the
		// bounding cube from whichever was found.
		Group model = null;
		if(isCustomized()) {
			model = customContainer.get3DAsset();
		}
		if(model == null) {
			model = getOriginal3DModel();
		}

		if(model != null) {
			Matrix4f transform3D = getUser3DTransform();
			// An uncustomized object has no user transform, so an identity matrix is used and the
			// bounding cube is computed from the untransformed model.
			if(transform3D == null) {
				transform3D = new Matrix4f();
				transform3D.setIdentity();
			}
			AssetCache.calculate3DBoundingCube(this, model, transform3D, false);
		}
		return model;
	}

	@Override
	public void destroyCad() {
		super.destroyCad();
		// Unlike finalDestroyCad, this only schedules the block reference and erases the .NET
		// node; the .NET reference is kept so a later drawIceCadDotNet can update it instead of
		// creating a new one.
		int action = 1;
		if(dxfCADNode != null) {
			dxfCADNode.setScheduledAction(action);
			dxfCADNode = null;
		}

		if(dxfCADNodeNet != null) {
			dxfCADNodeNet.erase();
		}

		if(dxf2DNode != null) {
			dxf2DNode.destroyCad();
		}

		customContainer.destroyCAD();
	}

	@Override
	public void finalDestroyCad() {
		// Destroys and drops the .NET node, then the container's and DXF's CAD data, and calls
		// super last so the base cleanup runs after this object's own nodes are gone.
		if(dxfCADNodeNet != null) {
			dxfCADNodeNet.destroy();
			dxfCADNodeNet = null;
		}
		if(customContainer != null) {
			customContainer.finalDestroyCad();
		}
		if(dxfContainer != null) {
			dxfContainer.finalDestroyCad();
		}
		super.finalDestroyCad();
	}

	@Override
	public void destroy2DAsset() {
		super.destroy2DAsset();
		// Drops the plan node reference, so the next drawLightGVTPlan rebuilds it from the DXF
		// container.
		dxf2DNode = null;
		customContainer.destory2D();
	}

	@Override
	public void cutFromTree2D() {
		super.cutFromTree2D();
		if(dxf2DNode != null) {
			// Only detaches the node and keeps the reference, so drawLightGVTPlan can re-add the
			// same node later.
			dxf2DNode.removeFromParent();
		}
		customContainer.destory2D();
	}

	@Override
	public Vector<Shape3D> getMappableShapes(Vector<Shape3D> result, Group root) {
		// Two outcomes: when customized and addCustomShapes returns false, each shape under root
		// is kept if it has a custom mapping and reset otherwise; in every other case, including a
		// non-customized object, all shapes under root are reset and none are added.
		if(isCustomized() && !customContainer.addCustomShapes(result, root)) {
			if(root != null) {
				Vector<Shape3D> shapes = Utility3D.getAllShapes(root, new Vector<Shape3D>());
				for(Shape3D shape : shapes) {
					String customMapping = customContainer.getCustomMapping(shape);
					if(customMapping != null) {
						result.add(shape);
					} else {
						customContainer.resetShape(shape);
					}
				}
			}
		} else {
			Vector<Shape3D> shapes = Utility3D.getAllShapes(root, new Vector<Shape3D>());
			for(Shape3D shape : shapes) {
				customContainer.resetShape(shape);
			}
		}
		return result;
	}

	@Override
	public String getMappableShapeName(Shape3D shape) {
		// A custom mapping name wins over the inherited shape name.
		String result = customContainer.getCustomMapping(shape);
		return result == null ? super.getMappableShapeName(shape) : result;
	}

	@Override
	public void setPseudoTranslateVectorOn2DNodes(Vector3f v) {
		super.setPseudoTranslateVectorOn2DNodes(v);
		// Pseudo moves are forwarded to both plan nodes so the plain DXF node and the customized
		// node follow the entity during interactive dragging.
		if(dxf2DNode != null) {
			dxf2DNode.pseudoTranslate(v);
		}
		if(customContainer.get2DNode() != null) {
			customContainer.get2DNode().pseudoTranslate(v);
		}
	}

	@Override
	public void setPseudoRotateVectorOn2DNodes(Vector3f v) {
		super.setPseudoRotateVectorOn2DNodes(v);
		if(dxf2DNode != null) {
			dxf2DNode.pseudoRotate(v);
		}
		if(customContainer.get2DNode() != null) {
			customContainer.get2DNode().pseudoRotate(v);
		}
	}

	@Override
	public Rectangle2D getRealBounds(float extraSpace) {
		// Uses the customized 2D asset's DXF when there is one, otherwise this object's own DXF,
		// and returns its bounds in world space; with neither, the inherited bounds are returned
		// and extraSpace is only used there.
		Rectangle bounds = null;
		DXFContainer container = getDXFContainer();
		if(customContainer.hasCustom2DAsset()) {
			container = customContainer.getDXFContainer();
		}

		if(container != null) {
			Rectangle2D.Float dxfBounds = container.getBounds();
			Matrix4f transform2D = getEntWorldSpaceMatrix();
			if(isCustomized()) {
				// The world matrix is copied before the custom 2D transform is multiplied in,
				// because Matrix4f.mul changes the matrix it is called on and the one returned by
				// getEntWorldSpaceMatrix would otherwise be altered.
				transform2D = new Matrix4f(transform2D);
				transform2D.mul(getCustomProperties().get2DTransform());
			}

			AffineTransform at = new AffineTransform();
			MathUtilities.setAffineTransform(at, transform2D);
			// The DXF rectangle is pushed through the affine transform as a path and getBounds
			// takes its integer enclosing Rectangle, so a rotated plan yields the larger
			// axis-aligned box around it.
			bounds = MathUtilities.getTransformedShape(at, dxfBounds, new Path2D.Float()).getBounds();
		}
		return bounds == null ? super.getRealBounds(extraSpace) : bounds;
	}

	@Override
	public void calculateASETransformMatrix() {
		// A customized 3D asset starts from identity instead of the inherited ASE matrix; in both
		// cases the user 3D transform, if any, is then multiplied on the right.
		if(customContainer.hasCustom3DAsset() && entityASETransformMatrix != null) {
			entityASETransformMatrix.setIdentity();
		} else {
			super.calculateASETransformMatrix();
		}

		if(entityASETransformMatrix != null) {
			Matrix4f transform3D = getUser3DTransform();
			if(transform3D != null) {
				entityASETransformMatrix.mul(transform3D);
			}
		}
	}

	@Override
	protected void addAutoShadow3D(TransformGroup asset3DRootTG) {
		//no automatic shadow is added for CustomObjects.
	}

	@Override
	public String getSKU() {
		String printCode = null;
		if(isCustomized()) {
			// The customized product number takes precedence; the Custom_Part attribute is used
			// when there is none.
			printCode = getCustomProperties().getProductNumber();
		}
		if(printCode == null) {
			printCode = getPartNumber();
		}
		return printCode;
	}

	@Override
	public String getSubType() {
		String printSubType = null;
		CustomProperties properties = getCustomProperties();
		if(properties != null) {
			String productName = properties.getProductName();
			if(productName != null) {
				printSubType = productName;
			}
		}
		if(printSubType == null) {
			printSubType = super.getSubType();
		}
		return printSubType;
	}

	@Override
	public boolean isQuoteable(String quoteType) {
		int index = 0;
		boolean result;
		// The container either decides alone or decides using this object's quote manufacturer
		// code.
		if(customContainer.overrideQuote()) {
			result = customContainer.isQuoteable(quoteType);
		} else {
			result = customContainer.isQuoteable(getQuoteManufacturer(), quoteType);
		}
		return result;
	}

	@Override
	public boolean addToQuoteBuckets(QuoteBucketCompiler compiler, int quoteQuantity, String quoteType) {
		// Only when quoteQuantity is 0 is the object added to the compiler here, under the same
		// rule as isQuoteable; the inherited handling always runs afterwards and its result is
		// returned.
		if(quoteQuantity == 0) {
			if(customContainer.overrideQuote()) {
				if(customContainer.isQuoteable(quoteType)) {
					compiler.add(this);
				}
			} else {
				if(customContainer.isQuoteable(getQuoteManufacturer(), quoteType)) {
					compiler.add(this);
				}
			}
		}
		return super.addToQuoteBuckets(compiler, quoteQuantity, quoteType);
	}

	@Override
	protected IceGVTObject getIcePlanGVTObject() {
		// Always supplies the catalog's missing-object graphic as the plan object passed to the
		// customized 2D drawing.
		return CatalogOptionObject.getMissingGVTObject();
	}

	private DXFContainer getDXFContainer() {
		// Loads on first use, reading custom2D as a DXF in inches, and caches the result; it stays
		// null while custom2D is null, and destroy clears it so a later call loads it again.
		if(dxfContainer == null && custom2D != null) {
			File sourceFile = custom2D.getFile();
			DXFFile dxfSource = new DXFFile(sourceFile, Unit.inch);
			dxfContainer = AssetCache.getAssetCache().getDXFObject(dxfSource);
		}
		return dxfContainer;
	}

	@Override
	public void destroy() {
		super.destroy();
		if(dxfContainer != null) {
			// Hands the DXF back to the AssetCache by its source and clears the field, pairing
			// with the load in getDXFContainer.
			AssetCache.getAssetCache().releaseDXF(dxfContainer.getSource());
			dxfContainer = null;
		}
	}

	@Override
	public String getProductForQuote() {
		String catalogName = getCatalogName();
		return catalogName == null ? super.getProductForQuote() : catalogName;
	}

	@Override
	public String getXMLImage(boolean isLarge) {
		String result = null;
		if(isCustomized()) {
			result = customContainer.getCustomImage(false);
		}
		if(result == null) {
			// Falls back to the image built from the custom quote image resource when the
			// customization gives none.
			result = customContainer.getCustomImage(customQuoteImage, false);
		}
		return result;
	}

	@Override
	public String getLargeQuoteImageFilename() {
		String result = null;
		if(isCustomized()) {
			result = customContainer.getCustomImage(true);
		}
		if(result == null) {
			result = customContainer.getCustomImage(customQuoteImage, true);
		}
		return result;
	}

	@Override
	protected void drawLightGVTPlan(int currentRotation, Ice2DContainer safeContainer) {
		// Without a 2D resource the inherited drawing is used. Otherwise the DXF node is built
		// once, its pseudo matrices reset and layer reapplied on every draw, and it is added to
		// the container only when not already there, so repeated draws never add it twice.
		if(custom2D == null) {
			super.drawLightGVTPlan(currentRotation, safeContainer);
		} else {
			boolean doContains;
			if(dxf2DNode == null) {
				DXFContainer container = getDXFContainer();
				if(container != null) {
					dxf2DNode = container.get2DBlockNode(this);
				}
			}

			if(dxf2DNode != null) {
				dxf2DNode.setPseudoMoveable(true);
				dxf2DNode.setLayerId(getLayerName());
				dxf2DNode.resetPseudoMatrices();
				Matrix4f transform = null;
				if(isCustomized()) {
					transform = getCustomProperties().get2DTransform();
				}
				// The custom 2D transform is applied as the manipulation matrix only when
				// customized; otherwise the node keeps whatever matrix it already had.
				if(transform != null) {
					dxf2DNode.setManipulationMatrix(transform);
				}
				doContains = safeContainer.containsNode(dxf2DNode);
				if(!doContains) {
					safeContainer.add(dxf2DNode);
				}
			}
		}
	}

	@Override
	public String getDescription() {
		String quoteDesc = getQuoteDescription();
		// The quote description is the customized description if any, else the Custom_Description
		// attribute with its "Description not defined." default.
		return quoteDesc == null ? super.getDescription() : quoteDesc;
	}

	@Override
	public String getQuoteDescription() {
		String description = null;
		if(isCustomized()) {
			description = getCustomProperties().getDescription();
		}
		if(description == null) {
			description = getCustomDescription();
		}
		return description;
	}

	@Override
	protected String getCustomDescription() {
		return getAttributeValueAsString("Custom_Description", "Description not defined.");
	}

	public void setCustomDescription(String description) {
		createNewAttribute("Custom_Description", description);
	}

	@Override
	protected void drawGVTPlan(int currentRotation, Ice2DContainer safeContainer) {
		// With a 2D resource the full plan drawing is the same as the light one.
		if(custom2D == null) {
			super.drawGVTPlan(currentRotation, safeContainer);
		} else {
			drawLightGVTPlan(currentRotation, safeContainer);
		}
	}

	@Override
	public void draw2D(int currentRotation, Ice2DContainer safeContainer, SolutionSetting setting) {
		boolean customized = false;
		// The paint marker is drawn first in every case; a customized object that draws its own
		// plan replaces the inherited drawing, otherwise the inherited drawing is done.
		customContainer.drawPaintMarker(this, currentRotation, safeContainer);
		if(isCustomized()) {
			customized = customContainer.draw2D(this, getIcePlanGVTObject(), currentRotation, safeContainer);
		}

		if(!customized) {
			super.draw2D(currentRotation, safeContainer, setting);
		}
	}

	@Override
	public void draw3D(Group mainModelForSolution, int currentRotation) {
		super.draw3D(mainModelForSolution, currentRotation);
		if(iceBranch != null) {
			// The 3D marker is attached only when the inherited draw left a branch to attach it
			// to.
			customContainer.draw3DMarker(this, iceBranch, currentRotation);
		}
	}

	@Override
	public void drawCad(ICadTreeNode parent, int currentRotation) {
		// Work is done once per rotation: the dirty flag for currentRotation is cleared at the end
		// even when nothing was drawn. The customized container gets the first chance; the DXF
		// block is used only when it does not draw.
		if(isDirty(currentRotation)) {
			boolean wasCustomized = false;
			if(isCustomized()) {
				wasCustomized = customContainer.drawCad(this, currentRotation, parent);
			}
			if(!wasCustomized) {
				DXFContainer dxfContainer = getDXFContainer();
				if(dxfContainer != null) {
					Point3f insertionPoint = customContainer.getCadBasePoint(this);
					Vector3f scaleVector = customContainer.getCadScale(this);
					// Insertion point, scale and extra rotation come from the container, and the
					// rotation is added to the entity's own, e.g. 90 and 15 give a block rotation
					// of 105.
					float rotation = customContainer.getCadRotation(this);
					if(dxfCADNode == null) {
						ICadBlockNode bn = dxfContainer.getCadBlockNode(parent);
						// The reference is created inside the block node from the DXF, uses its
						// block name for both name arguments, takes only the x and y scale with z
						// fixed at 1, and is scheduled with action 0; later draws move it and
						// schedule action 2.
						dxfCADNode = new ICadBlockRefNode(this, bn.getBlockName(), bn.getBlockName(), insertionPoint, getRotation() + rotation,
								scaleVector.x, scaleVector.y, 1);
						bn.addChild(dxfCADNode);
						dxfCADNode.setScheduledAction(0);
						dxfCADNode.setUpdateBRef(true);
					} else {
						dxfCADNode.setInsertionPoint(insertionPoint);
						dxfCADNode.setRotation(getRotation() + rotation);
						dxfCADNode.setXScale(scaleVector.x);
						dxfCADNode.setYScale(scaleVector.y);
						dxfCADNode.setScheduledAction(2);
						dxfCADNode.setUpdateBRef(true);
						int b = 1;
					}
				} else {
					// With no DXF to draw, any existing CAD output is removed.
					destroyCad();
				}
			}
			setNotDirty(currentRotation);
		}
	}

	@Override
	public void drawIceCadDotNet(int currentRotation, IceCadNodeContainer parent, IceCadIceApp app) {
		// Same flow as drawCad but for the .NET CAD tree: the node is created on the first draw on
		// the LAYER_1 layer and only repositioned, rotated and rescaled afterwards. No cleanup is
		// done when there is no DXF.
		if(isDirty(currentRotation)) {
			boolean wasCustomized = false;
			if(isCustomized()) {
				wasCustomized = customContainer.drawCadDotNet(this, currentRotation, parent, app);
			}
			if(!wasCustomized) {
				DXFContainer dxfContainer = getDXFContainer();
				if(dxfContainer != null) {
					IceCadCompositeBlock ccb = dxfContainer.getCadBlockDotNet(parent);
					Point3f insertionPoint = customContainer.getCadBasePoint(this);
					Vector3f scaleVector = customContainer.getCadScale(this);
					float rotation = customContainer.getCadRotation(this);
					if(dxfCADNodeNet == null) {
						IceCadLayer layer = parent.getLayer(CadLayer.LAYER_1.getLayer().getName());
						dxfCADNodeNet = new IceCadBlockRefNode(parent, layer, ccb, insertionPoint, getRotation() + rotation, scaleVector.x,
								scaleVector.y, 1);
					} else {
						dxfCADNodeNet.setPosition(insertionPoint);
						dxfCADNodeNet.setRotation(getRotation() + rotation);
						dxfCADNodeNet.setScaleX(scaleVector.x);
						dxfCADNodeNet.setScaleY(scaleVector.y);
					}
				}
				int b = 1;
			}
			setNotDirty(currentRotation);
		}
	}

	@Override
	public void applyChangesFromEditor(String attribute, PossibleValue value, Collection<PossibleValue> secondValueList,
			Collection<String> skipList, String location) {
		super.applyChangesFromEditor(attribute, value, secondValueList, skipList, location);
		// A chosen custom image is also stored as the 3D texture, split into folder and file name;
		// on Windows, C:\tex\wood.png gives Texture3DPath C:\tex\ and Texture3DFile wood.png.
		if(attribute.equals("CustomImage")) {
			String fileString = value.getValue();
			File selectedFile = new File(fileString);
			applyChangesForAttribute("Texture3DPath", selectedFile.getParentFile().getPath() + "\\");
			applyChangesForAttribute("Texture3DFile", selectedFile.getName());
		}

	}

	@Override
	public List<TypeableEntity> getFinishRoots() {
		// Adds the BasicMaterialEntity children to the list returned by the inherited method, so
		// that list is extended in place.
		List<TypeableEntity> v = super.getFinishRoots();
		v.addAll(getChildrenByClass(BasicMaterialEntity.class, true));
		return v;
	}

	@Override
	protected boolean shouldUseNewFinishSystem() {
		return true;
	}

	@Override
	public void loadFilesFromXML(Node pNode, PersistentFileManager.FileReader fr) throws IOException {
		super.loadFilesFromXML(pNode, fr);
		// The keys read here match those written in writeFilesToXML, and a resource left out on
		// write reads back as whatever getResource gives for a missing key.
		custom3D = fr.getResource("asset3D", pNode, false);
		custom2D = fr.getResource("asset2D", pNode, false);
		customQuoteImage = fr.getResource("quoteImage", pNode, false);
	}

	@Override
	public void writeFilesToXML(XMLWriter pWriter, boolean pBringAll, PersistentFileManager.FileWriter fw) throws IOException {
		super.writeFilesToXML(pWriter, pBringAll, fw);
		// Each resource is written only when set, so a null resource leaves no element.
		if(custom3D != null) {
			fw.addIceResource(pWriter, "asset3D", custom3D);
		}
		if(custom2D != null) {
			fw.addIceResource(pWriter, "asset2D", custom2D);
		}
		if(customQuoteImage != null) {
			fw.addIceResource(pWriter, "quoteImage", customQuoteImage);
		}
	}

	@Override
	protected void writeXMLFields(XMLWriter pXMLWriter, PersistentFileManager.FileWriter fw) throws IOException {
		super.writeXMLFields(pXMLWriter, fw);
		CustomObjectUtilities.writeXMLFields(this, pXMLWriter, fw);
		GeometryShaderAspect shadingAspect = this.findAspect(GeometryShaderAspect.class);
		if(shadingAspect != null) {
			// Written as "true" or "false" and read back in setFieldInfoFromXML, where a missing
			// element defaults to "false".
			pXMLWriter.writeTextElement("isShaded", shadingAspect.isShaded() + "");
		}
	}

	@Override
	protected void setFieldInfoFromXML(Node e, DefaultMutableTreeNode treeNode, PersistentFileManager.FileReader fr) {
		super.setFieldInfoFromXML(e, treeNode, fr);
		CustomObjectUtilities.setFieldInfoFromXML(this, e, treeNode, fr);
		GeometryShaderAspect shadingAspect = this.findAspect(GeometryShaderAspect.class);
		if(shadingAspect != null) {
			shadingAspect.setShaded(Boolean.parseBoolean(XmlFileUtilities.getStringValueFromXML("isShaded", e, "false")));
		}
	}

	@Override
	public String getCustomProductForQuote() {
		String printCode = null;
		if(isCustomized()) {
			// Each customized quote value takes precedence, with the matching attribute as
			// fallback; the report headings below fall back further to the inherited headings.
			printCode = getCustomProperties().getCatalogName();
		}
		if(printCode == null) {
			printCode = getCatalogName();
		}
		return printCode;
	}

	@Override
	public String getCustomMainHeading() {
		String heading = null;
		if(isCustomized()) {
			heading = getCustomProperties().getQuoteHeading();
		}
		if(heading == null) {
			heading = getQuoteHeading();
		}
		return heading;
	}

	@Override
	public String getCustomSubHeading() {
		String heading = null;
		if(isCustomized()) {
			heading = getCustomProperties().getQuoteSubHeading();
		}
		if(heading == null) {
			heading = getQuoteSubHeading();
		}
		return heading;
	}

	@Override
	public String getReportMainHeading() {
		String mainHeading = getCustomMainHeading();
		return mainHeading != null ? mainHeading : super.getReportMainHeading();
	}

	@Override
	public String getReportSubHeading() {
		String subHeading = getCustomSubHeading();
		return subHeading != null ? subHeading : super.getReportSubHeading();
	}

	@Override
	public float getUnitPrice() {
		float price;
		if(isCustomized()) {
			// A customized price string overrides the Custom_Item_Price attribute; it must parse
			// as a float or Float.parseFloat throws.
			String unitPriceString = getCustomProperties().getPrice();
			if(unitPriceString != null) {
				price = Float.parseFloat(unitPriceString);
				return price;
			}
		}
		return getItemPrice();
	}

	@Override
	public float getOwnAmount(int currentRotation, boolean printing) {
		// The customized price is returned directly as the amount, bypassing the inherited
		// calculation.
		if(isCustomized()) {
			String unitPriceString = getCustomProperties().getPrice();
			if(unitPriceString != null) {
				return Float.parseFloat(unitPriceString);
			}
		}
		return super.getOwnAmount(currentRotation, printing);
	}

	@Override
	public Ice2DDXFLWNode getCustomIce2DNode() {
		return customContainer.get2DNode();
	}

	public Ice2DDXFLWNode get2DNode() {
		return dxf2DNode;
	}

	@Override
	public void toggleEntityMarkers(boolean doMark) {
		// Marker visibility is held by the container and used by drawPaintMarker and draw3DMarker
		// on the next draws.
		customContainer.setPaintMarkers(doMark);
	}
	
	@Override
	protected void populateCompareNodeWithExtraValues( Class compareClass, CompareNode node )
	{
		super.populateCompareNodeWithExtraValues(compareClass, node);
		CustomObjectUtilities.populateCompareNode( this, node );
	}

	@Override
	public float getOriginalUnitPrice() {
		// Always the attribute price, ignoring any customized price used by getUnitPrice.
		return getItemPrice();
	}

	@Override
	public String getProductManufacturer() {
		return getAttributeValueAsString("Custom_Manufacturer_Code");
	}

	@Override
	public void solve() {
		// After the inherited solve, the object is migrated into the main solution only when there
		// is one.
		super.solve();
		if(getMainSolution() != null) {
			KingMakerMigrationUtilities.upgradeLegacyCustomizableEntityToKingMakerCustomItem(getMainSolution(), this);
		}
	}

}
