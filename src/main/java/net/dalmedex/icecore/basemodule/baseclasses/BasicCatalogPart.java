/*
 * Models a manufacturer catalog part placed in a solution. It takes its plan size from the
 * option's SVG, builds a 3D model by leasing files from the asset cache, and draws itself in 2D,
 * 3D and CAD. Most quote queries (price, SKU, description, headings, images) first read values
 * stored by the custom quote aspect when the part is quote-customized, and otherwise fall back to
 * the superclass. Rendering and CAD queries do the same with the custom properties aspect when the
 * part is customized. Delegates created in the constructor receive most lifecycle calls after the
 * superclass has run. XML loading records whether the part was saved after migration, and the
 * first solve of an unmigrated part upgrades its legacy custom and non-visible data.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportedModelContainer;
import com.dalmedex.icebox.icecore.icerender.aspects.GeometryShaderAspect;
import com.dalmedex.icebox.icecore.icerender.aspects.ImportedModelContainerShadeableAspect;
import com.dalmedex.icebox.icecore.kingmaker.entity.CatalogPartKingMakerCustomPropertiesAspect;
import com.dalmedex.icebox.icecore.kingmaker.entity.ImportedModelContainerEntity;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomPropertiesAspect;
import com.dalmedex.icebox.icecore.kingmaker.quote.CatalogItemKingMakerCustomQuoteAspect;
import com.dalmedex.icebox.icecore.kingmaker.quote.KingMakerCustomQuoteAspect;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerCustomUtilities;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerMigrationUtilities;
import com.dalmedex.icebox.icecore.nonvisibles.system.BasicCatalogPartCatalogItem;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DDXFLWNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DPartsIconNode;
import net.lanmerex.icebox.canvas2d.Ice2DSnapNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.custom.CustomItem;
import net.lanmerex.icelib.dataimport.InstaBlockNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.GenericAttributeContainer;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PossibleRequiredType;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.commandmodules.BasicSimplePlanLineHostAspect;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLineHostAspect;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.icelib.report.ManufacturingReportable;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.icelib.warnings.WarningReason0226;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Moveable3D;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.catalog.StructuralOptionUtility;
import net.dalmedex.icebox.custom.CustomProperties;
import net.dalmedex.icebox.custom.CustomizableEntity;
import net.dalmedex.icebox.custom.Utilities.CustomObjectUtilities;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.AssetFileException;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.baseclasses.floor.location.LocationTagable;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import net.dalmedex.icecore.basemodule.util.Mirror;
import net.dalmedex.icecore.basemodule.util.Mirrorable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCatalogAdapter;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;

public class BasicCatalogPart extends TransformableEntity implements Mirrorable, LocationTagable, Moveable3D, ManufacturingReportable, Measureable, CustomizableEntity, ImportedModelContainerEntity {
	
	/**
	 * Returned by getSnapGroupID, so every catalog part reports the same snap group.
	 */
	private static final String SNAP_GROUP_ID = "Spec";
	private static final long serialVersionUID = -8397652483834008927L;
	private static Logger logger = Logger.getLogger(BasicCatalogPart.class);
	/**
	 * Files leased from the asset cache while building the 3D model. destroy3D releases each one
	 * and empties the list. Both places lock on the list itself.
	 */
	private LinkedList<File> leased3DAssets;
	/**
	 * Parts-identifier icon node. drawPartIdentifier creates it lazily, and it is dropped when
	 * identifiers are switched off or the 2D asset is destroyed.
	 */
	private Ice2DPartsIconNode partsNode;
	/**
	 * Shared by all instances and loaded once, the first time any part draws its identifier.
	 */
	public static IceGVTObject partsGVT = null;
	/**
	 * Cached custom properties aspect. createAspects sets it, and getKingMakerCustomAspect reloads
	 * it from the aspect map whenever it is null.
	 */
	private CatalogPartKingMakerCustomPropertiesAspect customPropertiesAspect;
	/**
	 * Cached custom quote aspect, filled by the first call to getKingMakerCustomQuoteAspect.
	 */
	private CatalogItemKingMakerCustomQuoteAspect customQuoteAspect;
	
	//--- Delegation...
	private Collection<BasicCatalogPartDelegate> delegates = null;
	/**
	 * True for parts made in memory. setFieldInfoFromXML overwrites it, and a missing element
	 * gives false. handleKingMakerUpgrades resets it to true before migrating, so the migration
	 * runs at most once per load.
	 */
	private boolean savedAfterKingMaker = true;
	/**
	 * Read from XML only for non-visible parts, defaulting to 1. Stays null otherwise. It is
	 * passed to the non-visible migration as the quantity to create.
	 */
	private Integer nonVisibleUpgradeCount = null;
	/**
	 * Recorded by instaBlock and returned unchanged by getInstaBlockPositionSignature. Null until
	 * an insta-block happens.
	 */
	private Point3f instablockPositionSignature;
	/**
	 * Label node for custom items. Translating, rotating or destroying the 2D view removes it and
	 * sets it to null, so the next draw2D rebuilds it in the new place.
	 */
	private Ice2DTextNode customizedText;
	/**
	 * Custom properties read from an older file format. A non-null value makes
	 * handleKingMakerUpgrades run the legacy upgrade.
	 */
	private CustomProperties legacyCustomProperties = null;
	
	/**
	 * Uses the type's default option as the starting option.
	 */
	public BasicCatalogPart(String id, TypeObject type)
	{
		this(id,type,type.getDefaultOption());
	}
	/**
	 * Instance field initializers, such as savedAfterKingMaker = true and delegates = null, run
	 * after the superclass constructor returns and before the lines below. The model container is
	 * installed last, through the custom properties aspect.
	 */
	public BasicCatalogPart(String id, TypeObject type,OptionObject option)
	{
		super(id,type,option);
		leased3DAssets=new LinkedList<File>();
		initializeDelegates();
		initModelContainer();
    }
	
	
    /**
     * Subclasses can override this to install another container. setModelContainer binds the
     * container to this entity before storing it in the aspect.
     */
    protected void initModelContainer()
    {
    	setModelContainer( new ImportedModelContainer( this));
    }

	@Override
    /**
	 * We override the clone method.
	 * this method builds a new instance of BasicCatalogPart object.
	 */
	public Object clone() {	
		// A new part with the same id, type and option runs the full constructor, so it gets its
		// own delegates and model container before buildClone copies state into it.
		BasicCatalogPart clone = new BasicCatalogPart(getId(),getCurrentType(),getCurrentOption());
		return buildClone(clone);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
    /**
	 * We override the frame clone method.
	 * this method builds a new instance of BasicCatalogPart object.
	 */
	public EntityObject frameClone(EntityObject clone) {	
		// Same construction as clone, but state is copied by buildFrameClone, which also receives
		// the caller's entity.
		BasicCatalogPart cloneEntity=new BasicCatalogPart(getId(),getCurrentType(),getCurrentOption());
		return buildFrameClone(cloneEntity,clone);
	}
	
	/**
	 * This method copies the state of this BasicCatalogPart into the given instance.
	 * @param clone
	 * @return the given instance
	 */
	public BasicCatalogPart buildClone(BasicCatalogPart clone)
	{
		// The superclass state is copied first. After that come the custom 2D file path, model
		// container contents, asset flip (written as the clone's Asset_Flip attribute),
		// non-visible quantity, both aspects and the migration flags.
		super.buildClone(clone);
		clone.getKingMakerCustomAspect().setCustom2DDWGDXFFile(getKingMakerCustomAspect().getCustom2DDWGDXFFile());
		getModelContainer().cloneContainer(  clone.getModelContainer());
		clone.setAssetFlip((Vector3f)getAssetFlip().clone());
		clone.setNonVisibleQuantity(getNonVisibleQuantity());
		getKingMakerCustomAspect().clone( clone.getKingMakerCustomAspect());
		getKingMakerCustomQuoteAspect().clone( clone.getKingMakerCustomQuoteAspect());
		// handleKingMakerUpgrades sets its own flag to true before cloning. The clones it creates
		// therefore carry true and do not migrate again.
		clone.savedAfterKingMaker = savedAfterKingMaker;
		clone.nonVisibleUpgradeCount = nonVisibleUpgradeCount;
		
		return clone;
	}	
	
	protected @Override void calculateDimensions() {
		// Boolean.getBoolean reads a system property, so setting
		// catalogAuditor.disableGVTRendering to true skips SVG sizing. X and Y then keep whatever
		// values they already had.
		if (getCurrentOption().hasSVGObject() && !Boolean.getBoolean("catalogAuditor.disableGVTRendering")) {
			 // Asking the option for its plan GVT object loads it, so the hasGVTObject check below
			 // can succeed on the first call.
			 if(!getCurrentOption().hasGVTObject())
				 getCurrentOption().getIcePlanGVTObject();
			 if(getCurrentOption().hasGVTObject()) { 
				 // The SVG width and height become the part's X and Y size. Z is forced to 1 in
				 // every case.
				 Rectangle2D.Float dim=((CatalogOptionObject)getCurrentOption()).getSVGDimensions();
				 setXDimension(dim.width);
				 setYDimension(dim.height);
			 }
		}
		setZDimension(1);
	}
	
	protected @Override void calculateNamedPoints() {
		// Both asset positions sit at the local origin. The geometric centre starts at the default
		// point (0,0,0).
		addNamedPoint("ASE_POS", new Point3f(0,0,0));
		addNamedPoint("SVG_POS", new Point3f(0,0,0));
		addNamedPoint("geometricCenterPoint", new Point3f());	
	}

    public void calculateBoundingRect() {
    	// Without an SVG the local bounding rectangle falls back to a 10 by 10 square at the
    	// origin.
    	float width=10;
    	float height=10;
    	if (getCurrentOption().hasSVGObject()) {
    		width=getXDimension(); 
    		height=getYDimension(); 
		}    	
		localBoundingRect.setFrame(0,0,width,height);
	}
    
    public void calculateBoundingCube() {
    	// A customized part lets its aspect measure the current 3D model. A part with a drawn
    	// model uses the asset cache. Otherwise the cube is derived from the SVG base point.
    	if (isCustomized()){
    		getKingMakerCustomAspect().setBoundingCubeFrom3DModel(get3DModel());
    	} else if (model3D != null) {
    		AssetCache.calculate3DBoundingCube(this, get3DModel(), getEntityASETransformMatrix(), false || !isCustomized());
    	} else {
    		// Example: base point (5,40), size 20 by 30, Z 1 gives a lower corner (5,40,0) and an
    		// upper corner (25,10,1).
    		Point3f basePointFromSVG = getCurrentOption().getCatalogPart().getSVGBasePoint();
    		boundingCube.setLower(basePointFromSVG.x, basePointFromSVG.y, 0);
    		// Without a 3D model the cube runs from the SVG base point to the base point plus the
    		// part's size. Y runs negative because plan Y is opposite to the model's Y.
    		boundingCube.setUpper(basePointFromSVG.x + getXDimension(), basePointFromSVG.y - getYDimension(), getZDimension());
    	}
	}
	
	
	protected @Override void calculateNamedRotations() {
		// The ASE asset is turned 90 degrees about Y and 90 degrees about Z. The SVG asset is not
		// rotated.
		addNamedRotation("ASE_ROT", new Vector3f(0,(float)Math.toRadians(90),(float)Math.toRadians(90)));
		addNamedRotation("SVG_ROT", new Vector3f(0f,0f,0f));
	}

	protected @Override void calculateNamedScales() {
		// The ASE scale permutes the flip components to (y,z,x), matching the rotated ASE frame.
		// Example: flip (-1,1,1) gives an ASE scale of (1,1,-1) and an SVG scale of (-1,1,1).
		Vector3f scale=getAssetFlip();
		addNamedScale("ASE_SCL", new Vector3f(scale.y,scale.z,scale.x));
		addNamedScale("SVG_SCL", new Vector3f(scale.x,scale.y,scale.z));
	}
	
	@Override
	public void solve() {
		// handleKingMakerUpgrades returns true only after the part destroyed itself during
		// non-visible migration. In that case solve stops without touching the removed part.
		if (handleKingMakerUpgrades() && getMainSolution() != null) {
			return;
		} else {	  
			// A modified part updates its current option and rechecks child types before the
			// superclass solve runs.
			if(isModified()) {
				modifyCurrentOption();			
				validateChildTypes();
			}
			super.solve();
		}
	}
	
	/**
	 * KingMaker updates that work in the entity on the front tree
	 * @return true if front tree should stop processing the entity
	 */
	public boolean handleKingMakerUpgrades() {
		// Runs only on the first call after loading an unmigrated part. The flag is reset
		// immediately, so later calls fall through to return false.
		if (!savedAfterKingMaker) {
			savedAfterKingMaker = true;
			
			if (isNonVisible()) {
				// The three legacy custom-item values are read before any upgrade call runs.
				String nonVisiblePrice = getAttributeValueAsString("Custom_Item_Price", null);
				String nonVisibleDescription = getAttributeValueAsString("customizable_description", null);
				String nonVisibleCode = getAttributeValueAsString("customizable_optioncode", null);
				
				// The legacy properties are upgraded only when the part belongs to a main
				// solution.
				if (getMainSolution() != null && legacyCustomProperties != null) {
					KingMakerMigrationUtilities.upgradeLegacyCustomizableCatalogPart(this);
				}
				
				//If there were legacy values, then all non-visible items have billable quotes
				if (nonVisiblePrice != null || nonVisibleDescription != null || nonVisibleCode != null) {
					IceAttributesProvisoryAspect attribs;
					attribs = this.getAspect(IceAttributesProvisoryAspect.class);
					attribs.createAttribute( "KingMaker_QuoteCustomized", "true", true, false);
					KingMakerMigrationUtilities.migrateDefaultCustomQuote(this);
				}
				
				//create non-visible entities
				BasicCatalogPart clone = (BasicCatalogPart) this.clone();
				KingMakerMigrationUtilities.migrateLegacyNonVisibleCatalogPart(clone, nonVisibleUpgradeCount, false);
				
				//This NON-VISIBLE catalog part needs to be deleted to let the newly 
				//migrated ones take its place
				
				this.destroy();
				
				return true;
			} else if (getMainSolution() != null) {
				String nonVisiblePrice = getAttributeValueAsString("Custom_Item_Price", null);
				String nonVisibleDescription = getAttributeValueAsString("customizable_description", null);
				String nonVisibleCode = getAttributeValueAsString("customizable_optioncode", null);
				
				if (nonVisiblePrice != null || nonVisibleDescription != null || nonVisibleCode != null || legacyCustomProperties != null) {
					KingMakerMigrationUtilities.upgradeLegacyCustomizableCatalogPart(this);
				}
			}
		}
		
		return false;
	}
	
	@Override
	public void handleNonVisibleItemLoad(int nonVisibleQuantity) {
		// Loading as non-visible sets both the flag and the quantity. buildClone later copies the
		// quantity.
		setNonVisible(true);
		setNonVisibleQuantity(nonVisibleQuantity);
	}
	
	@Override
	public void handleWarnings() {
		super.handleWarnings();
		
		//adds missing required type warning
		WarningReason0226.addRequiredWarning(this);
		// The clay-catalog flag is raised only from the main solution, never from other solutions.
		if (getSolution().isMainSolution() && fromClayModelCatalog()) {
			Render3D.setClayCatalogEncountered(true);
		}
	}

	@Override
	/** We've overridden this method to allow for required types to be based upon the 
	 * manufacturer catalog code.
	 */
	public Vector getRequiredChildren(Vector possibleRequiredTypes) {
		// Extra required types are looked up by the current option's id and the lookup key. When
		// any are found, the caller's vector is copied before appending. Example: a caller vector
		// of 2 plus 1 found type returns a new vector of 3, and the caller's vector stays at 2.
		// When none are found, the same vector is returned.
		List<PossibleRequiredType> requiredTypeContainers = 
			Solution.getRequiredTypes( this.getCurrentOption().getId(), this.getRequiredTypeLookupKey());
		if( requiredTypeContainers.size() > 0) {
			possibleRequiredTypes = (Vector) possibleRequiredTypes.clone();
			for(  PossibleRequiredType i:requiredTypeContainers) {
				possibleRequiredTypes.add( i.getRequiredChildTypeContainer());
			}
		}
		return possibleRequiredTypes;
	}

	/**
	 * We've overridden this method to handle Catalog Auditor generated menu
	 */
	@Override 
	public void addToTree(EntityObject entityObject) {
		
		// Catalog options refresh their dynamic indicators before the superclass inserts them into
		// the tree.
		if (entityObject instanceof BasicCatalogOption) {
			((BasicCatalogOption) entityObject).handleDyanmicIndicators();
		}		
		
		super.addToTree(entityObject);
	}

	public void setSelected(boolean selected,Solution solution) {
		super.setSelected(selected, solution);
	}
	
	public ICadLayerTreeNode getMyCadLayerNode(ICadTreeNode root)
	{
		// Delegates are asked in creation order. The first one to return an index other than -1
		// chooses the layer, and index 0 is used when none does.
		if(delegates != null)
		{
			for(BasicCatalogPartDelegate delegate:delegates)
			{
				int layer = delegate.getMyCadLayerNode(root);
				if(layer != -1)
					return root.getRootNode().getLayers().get(layer);
			}
		}
		// Otherwise, the only cad layer we expect parts to be put on is main
		return root.getRootNode().getLayers().get(0);
	}
	
	protected IceCadLayer getCadLayer(IceCadNodeContainer nodeContainer)
	{
		// The first delegate returning a non-null layer wins. Otherwise the part goes on the layer
		// named below.
		if(delegates != null)
		{
			for(BasicCatalogPartDelegate delegate:delegates)
			{
				IceCadLayer layer = delegate.getCadLayer(nodeContainer);
				if(layer != null)
					return layer;
			}
		}
		return nodeContainer.getLayer("Manufacturer Catalog Items");
	}
	
	protected IceGVTObject getIcePlanGVTObject() {
    	// Source order: a structural-option SVG, then the superclass GVT object, then the shared
    	// missing-figure placeholder. The placeholder is used only when both earlier sources give
    	// nothing.
    	IceGVTObject gvt= null;
    	// check and store structural SVG
    	if (StructuralOptionUtility.hasStructuralOptions(this, "MAIN")) {
    		// A new zero Vector4f is passed on each call, so no state carries over between
    		// lookups.
    		File storedFileSVG = StructuralOptionUtility.get2DModel(this, new Vector4f(), "MAIN");
    		if (storedFileSVG != null) {
    			// set generic SVG option
    			gvt= AssetCache.getAssetCache().getGVTObject(storedFileSVG);
    		}
    	} 
    	if (gvt==null) { //draw 2D default figure
    		gvt=super.getIcePlanGVTObject();
    		if (gvt == null) {
    			gvt = CatalogOptionObject.getMissingGVTObject();
    		}
    	}
		return gvt;
	}
	
	@Override
	public boolean isQuoteable(String orientation) {
		// A quote-customized part lets the custom utilities decide quotability for the
		// orientation. Otherwise the superclass decides.
		if (isQuoteCustomized()) {
			return KingMakerCustomUtilities.isQuotable(this, orientation);
		}
		return super.isQuoteable( orientation);
	}
	
	public String getDescription( OptionObject option) {
		// Lookup order: the option's PD attribute, then the PD attribute of the type/option
		// generic attribute container found through the world proxy, then the option's plain
		// description.
		String PD = option.getAttributeValueAsString( "PD");
		if( PD == null) {
			GenericAttributeContainer gac = Solution.getGenericAttribute( getCurrentType(), option);
			if( gac != null) {
				AttributeProxy ap = Solution.getWorldAttributeProxy().get( "PD");
				PD = gac.getAttribute(ap);
			}
			if( PD == null)
				PD = option.getDescription();
		}
		return PD;
	}

	@Override
	public void drawCad(final ICadTreeNode parentNode, final int mode)
	{
		// The dirty check and the clearing of the dirty flag both happen here, around the
		// superclass CAD drawing.
		if (isDirty(mode))
		{			
			boolean wasDrawn = false;
			
			if (wasDrawn == false) {
				super.drawCad(parentNode, mode);
			}
			
			setNotDirty(mode);
		}
	}
	@Override
	public void drawIceCadDotNet(final int mode, final IceCadNodeContainer icn, final IceCadIceApp iceCadApp)
	{
		// The dirty flag is cleared after drawing even when the customized aspect did the drawing,
		// so the superclass does not draw a second time.
		if (isDirty(mode))
		{			
			boolean wasDrawn = false;
			if (isCustomized()) {
				// The aspect returns whether it drew anything. When it returns false, the
				// superclass draws the standard block instead.
				wasDrawn = getKingMakerCustomAspect().drawIceCadDotNet( this, mode, icn, iceCadApp);
			}
			
			if (wasDrawn == false) {
				super.drawIceCadDotNet(mode, icn, iceCadApp);
			}
			
			setNotDirty(mode);
		}
	}
	
	@Override
	public String getXMLImage( boolean isCatalog) {	
		// Whether the part is quote-customized decides if the custom quote image is tried first.
		return getXMLImage( isCatalog, isQuoteCustomized());
	}

	public String getXMLImage( boolean isCatalog, boolean isSolutionTabQuote) {	
		String image = null;
		
		// A null custom path falls back to the superclass image, so the flag only adds a source
		// and never removes one.
		if (isSolutionTabQuote) {
			image  =  KingMakerCustomUtilities.getCustomQuoteImagePath( this, isCatalog);
		}
		
		if (image == null) {
			image  = super.getXMLImage(isCatalog);
		}
		
		return image;
	}
	
	
	@Override
	public String getReportMainHeading() {
		// A stored custom heading replaces the superclass heading only when it is non-null.
		String customMainHeading = getCustomMainHeading();
		return customMainHeading != null ? customMainHeading : super.getReportMainHeading();
	}
	
	@Override
	public String getReportSubHeading() {
		// Uses the same fallback as the main heading, based on the stored sub-heading.
		String customSubHeading = getCustomSubHeading();
		return customSubHeading != null ? customSubHeading : super.getReportSubHeading();
	}
	
	@Override
	public String getLargeQuoteImageFilename() {
		// A custom quote image path is always requested with isCatalog false here. A null path
		// falls back to the superclass file name.
		String image = null;
		
		if (isQuoteCustomized()) {
			image  =  KingMakerCustomUtilities.getCustomQuoteImagePath( this, false );
		}
		
		if (image == null) {
			image  = super.getLargeQuoteImageFilename();
		}
		return image;
	}
	
	public String getCustomProductForQuote() {
		// Returns null for parts whose quote is not customized, and also when no code is stored.
		String customProduct = null;
		
		if (isQuoteCustomized()) {
			customProduct  = getAspect(IceAttributesProvisoryAspect.class).stringValue( "KingMaker_QuoteManufacturerCode");
		}
		
		return customProduct;
	}
	
	public String getCustomMainHeading() {
		// Null unless the quote is customized and a heading is stored. getReportMainHeading relies
		// on this null to fall back.
		String heading = null;
		
		if (isQuoteCustomized()) {
			heading  = getAspect(IceAttributesProvisoryAspect.class).stringValue( "KingMaker_QuoteHeading");
		}
		
		return heading;
	}
	
	public String getCustomSubHeading() {
		// Null unless the quote is customized and a sub-heading is stored. getReportSubHeading
		// falls back on null.
		String subHeading = null;
		
		if (isQuoteCustomized()) {
			subHeading  = getAspect(IceAttributesProvisoryAspect.class).stringValue( "KingMaker_QuoteSubHeading");
		}	
		
		return subHeading;
	}

	
	@Override
	public float getUnitPrice() {
		if (this.isQuoteCustomized()) {
			// The stored price is a string. Example: "125.5" gives 125.5f. When no price is
			// stored, the superclass price is used.
			String priceString = getAspect(IceAttributesProvisoryAspect.class).stringValue( "KingMaker_QuotePrice");
			if( priceString != null)
				return Float.parseFloat( priceString);
		}
		return super.getUnitPrice();
	}
	
	@Override
	public float getOwnAmount( int itemQuantity, boolean groupQuantity) {
		if (this.isQuoteCustomized()) {
			// When a custom price is stored, it is returned as is, whatever itemQuantity and
			// groupQuantity are. Example: price "40" with quantity 3 gives 40.
			String priceString = getAspect(IceAttributesProvisoryAspect.class).stringValue( "KingMaker_QuotePrice");
			if( priceString != null)
				return Float.parseFloat( priceString);
		}
		return super.getOwnAmount( itemQuantity, groupQuantity);
	}
	
	public String getDescription() {
		// The custom quote description wins when present. Otherwise the description is resolved
		// from the current option through the PD lookup.
		String description = null;
		
		if (this.isQuoteCustomized()) {
			description = getAspect(IceAttributesProvisoryAspect.class).stringValue( "KingMaker_QuoteDescription");
		}
		
		if (description == null) {
			description = getDescription( getCurrentOption() );
		}
		
		return description;
	}
	
	public String getQuoteDescription() {
		// Whether the part is quote-customized chooses between the stored quote description and
		// the superclass one.
		return getQuoteDescription(isQuoteCustomized());
	}
	
	public String getQuoteDescription(boolean isSolutionTabQuote) {
		String description = null;
		
		// Passing false skips the stored value. shouldAddCOMFinishes uses that to get the
		// uncustomized description.
		if (isSolutionTabQuote) {
			description = getAspect(IceAttributesProvisoryAspect.class).stringValue( "KingMaker_QuoteDescription");
		}
		
		if (description == null) {
			description = super.getQuoteDescription(  );
		}
		
		return description;
	}
	
	public Catalog getCatalog()
	{
		// Any exception while walking option, catalog part and catalog is printed to standard
		// output, and null is returned.
		try{						
			return getCurrentOption().getCatalogPart().getCatalog();
		} catch( Exception exception) {
			System.out.println("Automatically Generated Exception Log(BasicCatalogPart.java,263)[" + exception.getClass() + "]: " + exception.getMessage());
			exception.printStackTrace();
		}
		return null;
	}
	
	/**
	 * XML image does not exist so do the same as getSKU()
	 */
	public String getCatalogSKUForXML() {
		// A custom quote SKU takes precedence. Otherwise the superclass XML SKU is used.
		String sku = null;
		
		if (isQuoteCustomized()) {
			sku = getAspect(IceAttributesProvisoryAspect.class).stringValue( "KingMaker_QuoteSKU");
		}
		
		if (sku == null) {
			sku = super.getCatalogSKUForXML();
		}
		
		return sku;
	}

	public String getSKU() {
		// Whether the part is quote-customized decides if the stored SKU is tried.
		return getSKU(this.isQuoteCustomized());
	}
	
	public String getSKU(boolean isSolutionTabQuote) {
		String sku = null;

		// With false, the result is always the catalog part's name. shouldAddCOMFinishes compares
		// against that value.
		if (isSolutionTabQuote) {
			sku  = getAspect(IceAttributesProvisoryAspect.class).stringValue( "KingMaker_QuoteSKU");
		}
		
		if (sku == null) {
			sku =  getCurrentOption().getCatalogPart().getPartName();	
		}

		return sku;
	}
	
	public String getSkuForQuote() {
		// The SKU and description are joined with no separator. Example: "AB12" and "Desk" give
		// "AB12Desk".
		return getSKU() + getDescription();
	}
	
	/**Add a simple snappable structure that returns the SVG points when snapping to SVG*/
	protected SimpleSnapper addSimpleSnappablesThatDoNotFilterOccupiedTargets(boolean occupied, SimpleSnapper simpleSnapper) {
		// The SVG snap points are read from the catalog part before the superclass adds its own
		// rules.
		List<Point3f> snapPoints = getCurrentOption().getCatalogPart().getSVGSnapPoints();
		// true is passed regardless of the occupied argument, so occupied targets are always
		// snapped to. Each SVG snap point adds a point rule with radius 5. When
		// CATALOG_SNAP_TO_LANMEREX is set, a line rule with radius 8 against "Lanmerex_Wall" is added as
		// well.
		simpleSnapper = super.addSimpleSnappablesThatDoNotFilterOccupiedTargets(true, simpleSnapper); // even if this checkbox is false, we still want to snap to occupied targets (line snapping)
		for (Point3f p : snapPoints) 
		{
			simpleSnapper.addPointToPointSnapRule( "catalogPart",p,null,  5.0f, true /* contribute to 2D */, true /* contribute to 3D */);
			if (IceBoxApp.CATALOG_SNAP_TO_LANMEREX) {
				simpleSnapper.addPointToLineSnapRule( "Lanmerex_Wall",p,null, 8.0f);
			}
		}
		return simpleSnapper;
	}
	/*
	 * This will determine if the entity line/catalog part has no menu items
	 * other than 'none'
	 */
	@Override
	public boolean handleNonVisible() {
		// Always true, for every catalog part.
		return true;
	}
	
	/*
	 * To use for instablocking
	 */
	@Override
	public boolean instaBlock(InstaBlockNode instaBlockNode, Solution instaBlockSolution) {
		// The node's world-space scale becomes the Asset_Flip attribute before the superclass
		// insert, so the flip is in place when the superclass instaBlock runs.
		setAssetFlip( instaBlockNode.getScaleWorldSpace());
		instablockPositionSignature = instaBlockNode.getPositionSignature();
		return super.instaBlock( instaBlockNode, instaBlockSolution);
	}
	
	@Override
	public Point3f getInstaBlockPositionSignature() 
	{
		// Null until instaBlock has run on this part.
		return instablockPositionSignature;
	}
		
	public void draw2D(int mode, Ice2DContainer ice2DDrawParent, SolutionSetting solutionSetting) {		
		// In finish-map debug mode nothing is drawn in 2D: no body, identifier, delegate nodes or
		// label.
		if (IceBoxApp.FINISHMAP_DEBUG) {
			return;
		}

		// The custom aspect draws the 2D body unless it is set to keep the original 2D drawing.
		if (isCustomized() && ( ! getKingMakerCustomAspect().useOriginal2D())) {
			getKingMakerCustomAspect().draw2D(mode, ice2DDrawParent, solutionSetting);
		} else {
			super.draw2D(mode, ice2DDrawParent, solutionSetting);
		}

		// The outline-selection flag is used once and then cleared. At TRACE level each snap point
		// is marked at the base point minus the snap point. Example: base (10,20) and snap (4,5)
		// give a marker at (6,15).
		if (gvtPlanNode != null && gvtPlanNode.isOutlineSelection())
		{
			gvtPlanNode.setOutlineSelection(false);
			if( logger.getLevel() == Level.TRACE)
			{
				Point3f basePoint = getCurrentOption().getCatalogPart().getSVGBasePoint();
				for(Point3f snapPoint:getCurrentOption().getCatalogPart().getSVGSnapPoints())
				{
					gvtPlanNode.add(new Ice2DSnapNode("Snap Points", this, new Point3f(basePoint.x - snapPoint.x, basePoint.y - snapPoint.y, 0f)));
				}
			}
		}
		// The identifier and delegate nodes are drawn after the body, whichever path drew it.
		drawPartIdentifier(ice2DDrawParent);
		if(delegates != null)
		{
			for(BasicCatalogPartDelegate delegate:delegates)
				delegate.draw2D(mode, ice2DDrawParent, solutionSetting);
		}
		
		// A label appears only when the 2D representation is not "None", the part is visible, and
		// it is either customized or quote-customized. Otherwise any existing label is removed.
		if (! getKingMakerCustomAspect().get2DRepresentation().equals("None")
			&& ! isNonVisible() && (this.isQuoteCustomized() || this.isCustomized() )) {
			//don't add label if none representation
			
			if( customizedText == null) {
				// Created once and reused on later draws while the label conditions still hold.
				customizedText = new Ice2DTextNode("Custom Item Labels", this, getEntWorldSpaceMatrix(), "Custom Item");
			}
			

			String textYouWant = "Custom Item";
			
			// The quantity suffix needs a current custom quote adapter. Example: quantity 3 gives
			// "Custom Item (x3)", while the default quantity of 1 leaves the text unchanged.
			KingMakerCustomQuoteAspect customAspect = this.findAspect(KingMakerCustomQuoteAspect.class);
			if (customAspect != null && customAspect.getCurrentCustomQuoteAdapter() != null) {
				int quantity = this.getAttributeValueAsInt( "KingMaker_CustomQuantity", 1);
				if (quantity > 1) {
					textYouWant = textYouWant + " (x" + quantity + ")";
				}
			}
				
			
			// The badge offset is computed from the final text, so a suffix moves the label.
			Point3f onSelectedOrientation = KingMakerCustomUtilities.calculateTextOffsetForCustomBadge( textYouWant	);
			KingMakerCustomUtilities.drawCustom2DTextTag( ice2DDrawParent, customizedText, textYouWant, this, onSelectedOrientation);	
		} else if (customizedText != null) {
			customizedText.removeFromParent();
			customizedText = null;
		}
	}
	
	@Override
	public void setPseudoTranslateMatrixOn2DNodes(Matrix4f matrix)
	{
		// The superclass, the delegates and the parts icon each receive the matrix. The label is
		// dropped so the next draw2D places it freshly.
		super.setPseudoTranslateMatrixOn2DNodes(matrix);
		if(delegates != null)
		{
			for(BasicCatalogPartDelegate delegate:delegates)
				delegate.setPseudoTranslateMatrixOn2DNodes(matrix);
		}
		if(partsNode != null)
		{
			partsNode.setPseudoTranslateMatrix(matrix);
		}
		
		if( customizedText != null) {
			customizedText.removeFromParent();
			customizedText = null;
		}
	}
	
	@Override
	public void setPseudoRotateMatrixOn2DNodes(Matrix4f matrix)
	{
		// The superclass and the parts icon follow the rotation, and the label is dropped for
		// redrawing. Delegates are not called here.
		super.setPseudoRotateMatrixOn2DNodes(matrix);
		if(partsNode != null)
		{
			partsNode.setPseudoRotateMatrix(matrix);
		}
		
		if( customizedText != null) {
			customizedText.removeFromParent();
			customizedText = null;
		}
	}
	
	private void drawPartIdentifier(Ice2DContainer ice2dContainer)
	{
		// The identifier shows only when the global parts state is on and at least one catalog
		// plugin asks for it. Otherwise the node is removed and forgotten.
		if(IceBoxMainPanel.partsState && enablePartIdentifiersFromPlugins()) {
			if(BasicCatalogPart.partsGVT==null)
			{
				// new File("").toURI() is the working directory's URI, so the icon path resolves
				// against the current directory. It is loaded once for all parts.
				BasicCatalogPart.partsGVT= new IceGVTObject(  new File( "").toURI() + Path.SVG_ICE_ICONS+"Parts.svg");
			}
			
			//start making the proper transforms
			final Matrix4f svgMatrix = new Matrix4f();
			// The icon uses an identity SVG matrix, so only the flattened drawing matrix places
			// it.
			svgMatrix.setIdentity();
			// The node is created and added on first use. Later calls refresh its graphic and
			// matrices and re-add it if the container no longer holds it, for example after
			// cutFromTree2D.
			if (partsNode==null) {
				//create a startup shape node
				partsNode = new Ice2DPartsIconNode("Parts",this, getFlattenedDrawingMatrix(), svgMatrix, partsGVT);
				ice2dContainer.add(partsNode);
			}
			else {
				partsNode.setGVTObject(partsGVT);
				partsNode.setMatrix(getFlattenedDrawingMatrix());
				partsNode.setEntitySVGTransformMatrix(svgMatrix);
				if (!ice2dContainer.containsNode(partsNode))
				{
					ice2dContainer.add(partsNode);	
				}	
			}
		}
		else
		{
			if (partsNode!=null) {
				partsNode.removeFromParent();
				partsNode = null;
			}
		}
	}
	
	private boolean enablePartIdentifiersFromPlugins 	()
	{
		// The answer is the OR of all adapters, so one adapter returning true is enough. With no
		// adapters it is false.
		boolean partIdentifier = false;
		for (IceCatalogAdapter myAdapter : PluginManager.getIceCatalogCustomizer().getIceCatalogAdapters()) {
			partIdentifier |= myAdapter.showPartIdentifier();
		}		
		
		return partIdentifier;
	}
	
	@Override
    public void draw3D(final Group group, final int threeDMode)
    {		
		// Customized parts with a "None" 3D representation and all non-visible parts draw nothing
		// and leave the dirty flag set.
		if (isCustomized() && (getKingMakerCustomAspect().get3DRepresentation().equals( "None"))) { 
			return; 
		} 

		if( isNonVisible()) 
		{
			return;
		}
		if (isDirty(threeDMode))
		{
			// The dirty flag is cleared before rebuilding. destroy3D then releases the assets
			// leased by the previous model, before get3DModel leases new ones.
			setNotDirty(threeDMode);
			destroy3D();
			
			if(draw3D())
			{
                // Storing the model in the field first means calculateBoundingCube uses the
                // asset-cache branch for non-customized parts.
                model3D = get3DModel();			
				
                if(model3D!=null)
                {
                	calculateBoundingCube();

		    		// Transform order: view, then the entity's world matrix, then the ASE asset
		    		// matrix.
		    		TransformGroup transformer = new TransformGroup(get3DTransformMatrix());	

		    		iceBranch = new IceBranchGroup(this);
					// Child 0 is an empty group and child 1 holds the model. Selecting child 1
					// shows the part, and switching to 0 would hide it without removing nodes.
					layer3DSwitch = new Switch();
					layer3DSwitch.addChild(new Group());
					layer3DSwitch.addChild(transformer);
					layer3DSwitch.setWhichChild(1);
					
					iceBranch.addChild(layer3DSwitch);
					applyMaterialsTo3DModel(model3D);
		    		
		    		reload3DTransparencySettings();		    	
		    		
		    		// A flip with an odd number of negative axes reverses the triangle winding.
		    		// Culling is turned off so the faces stay visible.
		    		if( isFlipped()) {
		    			Utility3D.traverseSetCulling( model3D, PolygonAttributes.CULL_NONE);		    			
		    		}
		    		transformer.addChild( model3D);
		    		// The automatic shadow is skipped when the model already contains a shape
		    		// whose name includes "Shadow".
		    		if( isAuto3DShadow() && ( Utility3D.findShapeBySubstring( model3D, "Shadow") == null)) {
		    			addAutoShadow3D( transformer);			
		    		}
		    		

		    		// DRAW2D/3D CODE
					if (ControlView3D.draw2dOn3dFloorEnabled())
					{
						// Create the 2D transform group using the view matrix.
						Matrix4f viewMatrix = new Matrix4f(Xith3DViewTransform.getViewMatrix());
						// Get CAD world matrix to return Matrix4f with world space transformations for this object.
						Matrix4f cadWorldMatrix = new Matrix4f();
						Ice2DUtilities.getCADWorldSpaceMatrix(cadWorldMatrix, true, this);
						Ice2DUtilities.applyCADTransform(cadWorldMatrix, this);
						if(getIceGVTObject()!=null)
						{
							cadWorldMatrix.mul(getIceGVTObject().getInsertionTransform());
						}
						// Final 2D-on-floor transform: view times the CAD world matrix, which
						// already includes the GVT insertion transform.
						viewMatrix.mul(cadWorldMatrix);
						
						Transform3D transform3D = new Transform3D(viewMatrix);
		    			TransformGroup rTransformGroup = new TransformGroup();
		    			rTransformGroup.setTransform(transform3D);
		    			add2dPlanImageTo3dFloor( rTransformGroup);
						iceBranch.addChild(rTransformGroup);
					}
					// The branch is attached only when a model exists. Selection state is synced
					// even when no model was found.
					group.addChild(iceBranch);
				}              
                syncSelections();
			}
		}
    }
	
	public void destroy3D(){		
		// The superclass removes the scene nodes first. Then each leased file is released once and
		// the list is emptied, so a second call releases nothing.
		super.destroy3D();
		AssetCache ac = AssetCache.getAssetCache();
		synchronized (leased3DAssets){
			for (File file: leased3DAssets) {
				 ac.release3DAsset(file);			
			}
			leased3DAssets.clear();
		}
	}
	
	public void calculateASETransformMatrix(){
		// For a customized part that keeps the original 3D model, the result is the custom
		// transform applied after the superclass ASE transform (custom times original). With a
		// custom model, only the custom transform is used.
		if (isCustomized()){
			if (getKingMakerCustomAspect().useOriginal3D() ) {
				super.calculateASETransformMatrix();
				Matrix4f custom = getKingMakerCustomAspect().calculate3DTransform();
				// custom.mul(ase) leaves custom times ASE in custom. Resetting the field to
				// identity and multiplying then stores that product.
				custom.mul(entityASETransformMatrix);
				entityASETransformMatrix.setIdentity();
				entityASETransformMatrix.mul(custom);
			} else {
				entityASETransformMatrix.setIdentity();
				Matrix4f custom = getKingMakerCustomAspect().calculate3DTransform();
				entityASETransformMatrix.mul(custom);
			}
		} else {
			super.calculateASETransformMatrix();
		}
	}
	
	@Override
	public boolean isAuto3DShadow()
	{
		// Customized parts read KingMaker_AddDropShadow, which defaults to true. Other parts, and
		// customized parts without the attribute aspect, follow the superclass.
		if (isCustomized() ) {
			IceAttributesProvisoryAspect attribs = getAspect(IceAttributesProvisoryAspect.class);
			if (attribs!= null) {
				return attribs.booleanValue( "KingMaker_AddDropShadow", true);
			}
		}
		return super.isAuto3DShadow();
	}
    
	public Group get3DModel() {
		Group model3D = null;
		// A null custom model falls back to the original model, so a customized part without its
		// own model still shows the catalog geometry.
		if (isCustomized() && (! getKingMakerCustomAspect().useOriginal3D()) ) {
			model3D = getKingMakerCustomAspect().getCustom3DModel();
		}
        return ( model3D != null ) ? model3D : getOriginal3DModel();
    }
	
	public File getASEFile() {
		// The asset is first located through the catalog's symbol folder. The direct path is tried
		// only when both ASE_Path and ASE_File are non-empty and the path does not contain the
		// catalog's produce code.
		File file=Resource.locateAsset(getCatalog(),getAttributeValueAsString("SymbolFolder"),getAttributeValueAsString("ASE_File"),"ASE_Path",false);
		if(file==null)
		{
			// store paths
			String ASE_path=getAttributeValueAsString("ASE_Path","");
			String ASE_File=getAttributeValueAsString("ASE_File","");
			 if (ASE_path.length()>0&&ASE_File.length()>0&&!ASE_path.contains(getCatalog().getProduceCode())) {
				 file=Resource.getFileResource(ASE_path, ASE_File);
			 }
		}
		
		return file;
    }
	
    private final Transform3D get3DTransformMatrix()
    {
    	// entityDebugT captures view times world before the ASE matrix is applied. The returned
    	// transform includes it.
    	Matrix4f matrix = new Matrix4f();    	
		matrix.setIdentity();
		matrix.mul(Xith3DViewTransform.getViewMatrix());
    	matrix.mul(getEntWorldSpaceMatrix());			
		
		entityDebugT = new Transform3D((Matrix4f)matrix.clone());
		matrix.mul(getEntityASETransformMatrix());
		return new Transform3D(matrix);  
    }
	
    
	public void changeRotation(float rotationAdjustment, Point3f point) {
		// Rotates the part around the given point
		setRotation( MathUtilities.normalizeRotation(getRotation() + rotationAdjustment));
		Point3f clickedPoint = new Point3f(point);
		clickedPoint.z = 0;		
		Point3f basePoint = getBasePoint3f();
		float baseZ = basePoint.z;
		basePoint.z = 0;
		
		float clickAngle = MathUtilities.calculateRotation(clickedPoint, basePoint);
		
		float newAngle = rotationAdjustment + clickAngle;
		// The length is preserved, so a base point 10 units from the click stays 10 units away.
		// Its original Z is restored afterwards.
		float length = MathUtilities.calculateLength(clickedPoint, basePoint);
		
		Point3f newBase = MathUtilities.calculateNextPoint(newAngle, length, clickedPoint);
		newBase.z = baseZ;

		setBasePoint( newBase.x, newBase.y,newBase.z);
	}	
	
	public void addOnTheFlyAttribute(){
		super.addOnTheFlyAttribute();
		// The base point's Z is exposed as a string. Example: Z 30.0 gives "30.0".
		// setLocalVariables writes edits back.
		float height = getBasePoint3f().z;
		createNewAttribute("otf_asset_height", height + "", true, false);
		
		// Add Non-Visible specific Catalog Part attributes
		if (isNonVisible() && getAttributeObject( "Location_Tag_Non_Visible") == null) {
			createNewAttribute( "Location_Tag_Non_Visible", "", false, false );
		}		
		
		if(delegates != null)
		{
			for(BasicCatalogPartDelegate delegate:delegates)
				delegate.addOnTheFlyAttribute();
		}
	}
	
	public void removeOnTheFlyAttribute(){
		// Only the height attribute is removed here. The non-visible location tag stays on the
		// part.
		super.removeOnTheFlyAttribute();
		removeAttribute("otf_asset_height");
		
		if(delegates != null)
		{
			for(BasicCatalogPartDelegate delegate:delegates)
				delegate.removeOnTheFlyAttribute();
		}
	}
	
	@Override
	public void setLocalVariables(String key){
		super.setLocalVariables(key);
		
		// An edited height is parsed into the base point's Z. Example: "42.5" moves the base Z to
		// 42.5. Text that is not a number is logged and leaves the base point unchanged.
		if ("otf_asset_height".equals(key)){
			Attribute attGZ = getAttributeObject("otf_asset_height");
			if (attGZ!=null){
				try{
					Point3f basePoint=getBasePoint3f();
					basePoint.z = Float.parseFloat(attGZ.getValueAsString());
					setBasePoint(basePoint);
				}catch(NumberFormatException e){
					logger.error("Invalid catalog part height: "+attGZ.getValueAsString());
				}
			}
		}
		
		if(delegates != null)
		{
			for(BasicCatalogPartDelegate delegate:delegates)
				delegate.setLocalVariables(key);
		}
	}

	public void getOnTheFlyAttributes(Collection<Attribute> onTheFlyAttributes){
		super.getOnTheFlyAttributes(onTheFlyAttributes);
		Attribute att = getAttributeObject("otf_asset_height");
		if (att != null) {
			onTheFlyAttributes.add(att);
		}
		
		// Add Non-Visible specific Catalog Part attributes		
		if (isNonVisible()) {
			// This attribute comes from addOnTheFlyAttribute, which creates it for non-visible
			// parts.
			onTheFlyAttributes.add(getAttributeObject( "Location_Tag_Non_Visible"));
		}		
		
		if(delegates != null)
		{
			for(BasicCatalogPartDelegate delegate:delegates)
				delegate.getOnTheFlyAttributes(onTheFlyAttributes);
		}
	}
	
	public Color getCustomItemTextColor() {
		// Every catalog part returns black for custom item text.
		return Color.BLACK;
	}
	
	public String getDefaultLayerName()
	{	
		String layerName = null;
		// The first delegate with a non-null layer name wins, and "Parts" is the default.
		if(delegates != null)
		{
			for(BasicCatalogPartDelegate delegate:delegates)
			{
				if((layerName = delegate.getLayerName()) != null)
					break;
			}
		}

		if(layerName == null)
			layerName = "Parts";
		return layerName;
	}

	public Vector3f getAssetFlip()
	{
		// Asset_Flip is stored as "x,y,z". Example: "-1,1,1" gives (-1,1,1). All three numbers are
		// parsed before set is called, so any bad number or a value with fewer than three parts
		// leaves (1,1,1). Parts beyond the third are ignored.
		Vector3f assetFlip = new Vector3f(1,1,1);
		Attribute att = getAttributeObject("Asset_Flip");
		if(att!= null)
		{
			String attVal = att.getValueAsString();			
			String[] values = attVal.split(",");
			try
			{
			assetFlip.set(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2]));
			}
			catch(NumberFormatException nfe){
				logger.error("Invalid Asset_Flip value: "+att.getValueAsString());
			}
			catch(ArrayIndexOutOfBoundsException e){
				logger.error("Invalid Asset_Flip value: "+att.getValueAsString());
			}
		}
		return assetFlip;
	}
	
	public void setAssetFlip(Vector3f flip)
	{
		// Float-to-string gives text such as "-1.0,1.0,1.0", which getAssetFlip parses back to the
		// same vector.
		String value = flip.x + "," + flip.y + "," + flip.z;
		try {
			setAttributeValue("Asset_Flip", value, String.class);
		} catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(BasicCatalogPart.java,608)[" + e.getClass() + "]: " + e.getMessage());
			logger.error("Unable to set Asset_Flip");
			e.printStackTrace();
		}
	}
	
	public boolean isFlipped()
	{
		// The product is negative only for an odd count of negative axes. Example: (-1,1,1) is
		// flipped, while (-1,-1,1) is not.
		Vector3f flip = getAssetFlip();
		return ( (flip.x * flip.y * flip.z) < 0);
	}
	
	/**
	 * Mirrors the catalog part in CAD.
	 * a catalog part only allows for Vertical and Horizontal mirroring but does not
	 * support the 'mirror' parameters of cad insert and mirror endpoints
	 */
	@Override
	public void mirror(Mirror mirror) {
		// Example with only X mirrored: flip.y and the base point's Y change sign and the rotation
		// is negated. With both mirrored, flip X and Y and both base coordinates change sign, and
		// the rotation is negated twice, so it is unchanged.
		Vector3f flip = getAssetFlip();
		if (flip == null)
			flip = new Vector3f( 1, 1, 1);
		int x_val = (mirror.isMirrorX() ?  -1 : 1);
		int y_val = (mirror.isMirrorY() ?  -1 : 1);
		//If X is flipped, we reverse the Y in the asset flip and move the base point in absolute coordinates
		//If Y is flipped, we reverse the X in the asset flip and move the base point in absolute coordinates
		flip.y *= x_val;
		flip.x *= y_val;
		setAssetFlip(flip);
		Point3f basePoint = getBasePoint3f();
		basePoint.x *= y_val;
		basePoint.y *= x_val;
		setBasePoint(basePoint);
		float rot = getRotation();
		if (mirror.isMirrorX()) rot = -rot;
		if (mirror.isMirrorY()) rot = -rot;
		setRotation(rot);
	}
	
	public void destroy2DAsset() {
		// Forgetting partsNode makes drawPartIdentifier create a new icon node on the next draw.
		super.destroy2DAsset();
		partsNode = null;
		if(delegates != null)
		{
			for(BasicCatalogPartDelegate delegate:delegates)
				delegate.destroy2DAsset();
		}
	}	
	
	public void destroyCad(){
		// The custom aspect cleans up its CAD output only for customized parts, after the
		// superclass.
		super.destroyCad();
		if (isCustomized()) {
			getKingMakerCustomAspect().destroyCAD();
		}
	}  
	
	public void destroy2D() {
		// The custom label is removed and forgotten here as well, so a later draw2D recreates it.
		super.destroy2D();
		if (isCustomized()) {
			getKingMakerCustomAspect().destroy2D();
		}
		
		if( customizedText != null) {
			customizedText.removeFromParent();
			customizedText = null;
		}
	}
	
	public void cutFromTree2D() {
		super.cutFromTree2D();
		
		// The icon is detached but its reference is kept. drawPartIdentifier re-adds it because
		// the container no longer holds it.
		if (partsNode != null)
			partsNode.removeFromParent();
		if(delegates != null)
		{
			for(BasicCatalogPartDelegate delegate:delegates)
				delegate.cutFromTree2D();
		}
	}
	
	public float getHeightOffset()
	{
		// Returns 0 when the part has no Height_Offset attribute.
		FloatAttribute att = (FloatAttribute)getAttributeObject("Height_Offset");
		if(att != null)
			return att.getCurrentValue();
		return 0.0f;
	}
	
	public void populateCompareNode(Class filter, CompareNode compareNode) {
		// Delegates add their values after the superclass. Finish and user tag are added only for
		// manufacturing-report filters, and custom quote values are always added last.
		super.populateCompareNode(filter, compareNode);
		if(delegates != null)
		{
			for(BasicCatalogPartDelegate delegate:delegates)
				delegate.populateCompareNode(filter, compareNode);
		}
		if (ManufacturingReportable.class.isAssignableFrom(filter)){
			populateCompareNodeFinishAndUserTag(filter, compareNode);
		}
		KingMakerCustomUtilities.populateCompareNodeForCustomQuote(this, compareNode);
	}

	public void populateCompareNodeFinishAndUserTag(Class filter, CompareNode compareNode) {
		// The finish is the description of the first material child. When there is no material,
		// only the user tag is recorded.
		BasicMaterialEntity material = (BasicMaterialEntity) getChildByClass( BasicMaterialEntity.class);
		if( material != null)
			compareNode.addCompareValue( "finish", material.getDescription());
		compareNode.addCompareValue("usertag", getUserTagNameAttribute("TagName1"));
	}

	@Override
	public boolean showNonVisiblePopup() 
	{
		// The Catalog part we don't want to popup the user again if this has been turned 'off' withing the Solution Tab
		return false;
	}
	
	@Override
	public boolean isManufacturerReportable()
	{
		// Parts whose direct parent is a custom item are left out of manufacturing reports.
		if(getParent() instanceof CustomItem)
			return false;
		return true;
	}
	
	private void initializeDelegates()
	{
		// Delegate creation returns null for names it cannot build, and those are skipped. The
		// collection is non-null from construction until destroy.
		Collection<String> delegateClassNames = BasicCatalogPartDelegate.getDelegateClassNames(this);
		delegates = new Vector<BasicCatalogPartDelegate>();
		for(String delegateClassName:delegateClassNames)
		{
			BasicCatalogPartDelegate delegate = BasicCatalogPartDelegate.createDelegate(delegateClassName, this);
			if(delegate != null)
				delegates.add(delegate);
		}
	}
	
	public Point3f getReferenceForLabeling()
	{
		// A copy is returned, so callers may change it without moving the part's centre.
		return (Point3f)getGeometricCenterPointWorld().clone();
	}

	@Override
	public String getLocationDelegate() {
		// Read straight from the Location_Delegate attribute.
		return getAttributeValueAsString("Location_Delegate");
	}

	@Override
	public boolean isLocationAware() {
		// False when the Is_Location_Aware attribute is absent.
		return getAttributeValueAsBoolean("Is_Location_Aware", false);
	}
	
	@Override
	public String getEntityFloorLocationID(LocationTagable targetTagable) {		
		
		// Non-Visible attribute specific!
		if (isNonVisible()) {
			return getAttributeValueAsString("Location_Tag_Non_Visible");
		} 
		
		if (targetTagable != null && !targetTagable.isLocationAware()) {
			return null; // Catalog part should not be exported at all.
		}
		
		EntityObject parent = getParentEntity();
		if(parent != null)
		{
			return parent.getEntityFloorLocationID(targetTagable);			
		}
		
		return null;
	}

	@Override
	public void handlePreDelete()
	{
		// Delegates get their pre-delete call after the superclass.
		super.handlePreDelete();
		if(delegates != null)
		{
			for(BasicCatalogPartDelegate delegate:delegates)
				delegate.handlePreDelete();
		}
	}
	public void destroy() {
		// A non-visible part tells its catalog-item parent that the removal comes from the child,
		// before the superclass destroys it.
		if (isNonVisible() && NodeAspectUtilities.getParent( this) instanceof BasicCatalogPartCatalogItem) {
			((BasicCatalogPartCatalogItem) NodeAspectUtilities.getParent( this)).setDestroyFromChild( true);			
		}
        super.destroy();
		// Delegates are destroyed after the superclass. The collection is then set to null, so
		// every later delegate loop in this class is skipped.
		if(delegates != null)
		{
			for(BasicCatalogPartDelegate delegate:delegates)
			{
				delegate.destroy();
				delegate = null;
			}
			delegates.clear();
			delegates = null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public <E> E getDelegate(Class<E> delegateClass)
	{
		// Returns the first delegate whose class is the requested class, a subclass of it, or an
		// implementation of it. Returns null when none matches or after destroy.
		if(delegates != null)
		{
			for(BasicCatalogPartDelegate delegate:delegates)
			{
				// also accept delegates that are a subclass of the requested class
				if ((delegate.getClass().equals(delegateClass)) || delegateClass.isAssignableFrom(delegate.getClass())) {
					return (E)delegate;
				}
			}
		}
		return null;
	}
	
	@Override
    public void applyChangesFromEditor(String attributeName, 
  		  PossibleValue newPossibleValue, 
  		  Collection<PossibleValue> oldPossibleValues, 
  		  Collection<String> oldAttributeValues, 
  		  String requestInfo)
    {
		// Delegates see the editor change after the superclass has applied it.
		super.applyChangesFromEditor(attributeName, newPossibleValue, oldPossibleValues, oldAttributeValues, requestInfo);
		if(delegates != null)
		{
			for(BasicCatalogPartDelegate delegate:delegates)
				delegate.applyChangesFromEditor(attributeName, newPossibleValue, oldPossibleValues, oldAttributeValues, requestInfo);
		}
    }
	
	public void addToSolution(Solution solution) {
		// Delegates join the solution after the superclass has added the part.
		super.addToSolution(solution);
		if(delegates != null)
		{
			for(BasicCatalogPartDelegate delegate:delegates)
				delegate.addToSolution(solution);
		}
	}
	
	@Override
	public String getSnapGroupID() {
		// The same group id for every instance.
		return SNAP_GROUP_ID;
	}
	
    public Group getOriginal3DModel() {
    	Group model = null;
    	
    	// Structural options are tried first. Every file the build marks deletable is recorded for
    	// release in destroy3D, and an empty group counts as no model.
    	if (StructuralOptionUtility.hasStructuralOptions(this, "MAIN")) {
			model = new Group();
			LinkedList<File> deleteableFiles = StructuralOptionUtility.build3DModel( this, model, "MAIN", null);
			synchronized (leased3DAssets){
				leased3DAssets.addAll(deleteableFiles);
			}
			if (model.getChildren().isEmpty()) {
				model = null;
			}
        }
		if (model == null) {
			// Falls back to leasing the ASE file. The file is recorded only when the lease
			// succeeds, and a failed lease is logged and returns null.
			try {
				File aseFile = getASEFile();
				model = AssetCache.getAssetCache().leaseASE( aseFile, this);
				synchronized (leased3DAssets){
					leased3DAssets.add( aseFile);
				}
			} catch (AssetFileException e) {
				logger.error("Cannot obtain 3D model. Part number: " + getPartNumber() + ". Option ID: " + getCurrentOption().getId() + ". " + e.getMessage(), e);
			}
        
		}
        return model;
    }
    
    public String getPartNumber() {
    	// The catalog part's name is preferred. The superclass part number is used only when the
    	// option has no catalog part.
    	CatalogOptionObject coo = getCurrentOption().getCatalogPart();
    	return (coo == null) ? super.getPartNumber() : coo.getPartName();
    }
	
	@Override
	public boolean canBeProxied(){
		// Always true for catalog parts.
		return true;
	}

	@Override
	public void addDimensionsToManufacturingReport(TreeMap<String, String> treeMapData) {
		// "#.##" keeps at most two decimals. Depth stays as formatted text, while width and height
		// pass through Double first. Example: 12 gives depth "12" but width "12.0".
		DecimalFormat myFormater = new DecimalFormat ( "#.##" );
		treeMapData.put("Depth", myFormater.format(getTransformDepth())+"");
		treeMapData.put("Width", Double.valueOf(myFormater.format(getWidth()))+"");
		treeMapData.put("Height", Double.valueOf(myFormater.format(getHeight()))+"");
	}

	@Override
	public String getManufacturingReportMaterialOptID() {
		// Every catalog part reports the same material option id.
		return "Option0";
	}

	@Override
	public void addManufacturingInfoToTreeMap( TreeMap<String,String> treeMapData)
	{
		// Type and SubType are written only when their attributes exist. Description and UserTag
		// are always written.
		if( containsAttributeKey("Product_Type"))
		{
			treeMapData.put("Type", getAttributeValueAsString("Product_Type"));
		}
		
		if( containsAttributeKey("SubType"))
		{
			treeMapData.put("SubType", getSubType());
		}
		treeMapData.put("Description", getDescriptionForManufacturingReport());
		treeMapData.put("UserTag", getUserTagNameAttribute("TagName1"));
	}

	@Override
	public String getDescriptionForManufacturingReport() {		
		// Uses getDescription, so a custom quote description also appears in manufacturing
		// reports.
		return getDescription();
	}
	
    public Collection<Attribute> getAttributesForAttributeExplorer(AttributeExplorerMode.AE_MODES aemode)
    {    	
    	// The steps run in order: the superclass list, delegate contributions (each delegate also
    	// sees the full attribute set), the non-visible filter, hiding light attributes, then
    	// hiding the quantity for visible items.
    	Collection<Attribute> attributes = super.getAttributesForAttributeExplorer(aemode);
    	if(delegates != null)
    	{
			Collection<Attribute> allAttributes = getAttributesForAttributeExplorer();
    		for(BasicCatalogPartDelegate delegate:delegates)
				delegate.contributeToAttributeExplorer(attributes, aemode, allAttributes);
    	}
    	
    	filterAttributeForNonVisible( attributes);
    	
    	//Hide the Light Attributes where needed
    	KingMakerCustomUtilities.hideLightAttributes(attributes);
    	KingMakerCustomUtilities.hideQuantityAttributeForVisibleItems(this, attributes);
    	
    	return attributes;
    }
    
    private void filterAttributeForNonVisible( Collection<Attribute> attributes) {
    	// Attributes to drop are collected first and removed afterwards. Removing inside the loop
    	// would fail with a ConcurrentModificationException on standard collections.
    	List<Attribute> attributesToRemove = new ArrayList<Attribute>();
    	if( isNonVisible())
    	{
    		// Remove Attribute Heights from the non-visible since it makes no sense in Attribute Explorer to have it
	    	for(Attribute attribute:attributes)
	    	{
	    		if( attribute.getKey().equals("otf_asset_height"))
	    			attributesToRemove.add(attribute);
	    	}	    	
    	}
    	for(Attribute attribute:attributesToRemove)
    	{
    		attributes.remove(attribute);
    	}    	
    }

	
	@SuppressWarnings("unused")
	public Vector getDimensionPoints()
	{
		// Each SVG snap point is mapped through the part's CAD world matrix. Without snap points
		// an empty vector is returned.
		List<Point3f> snapPoints = getCurrentOption().getCatalogPart().getSVGSnapPoints();
		Vector points = new Vector();
		if(snapPoints != null && !snapPoints.isEmpty())
		{

	        Matrix4f matrix = new Matrix4f();
	        Ice2DUtilities.getCADWorldSpaceMatrix(matrix, true, this);
	        Ice2DUtilities.applyCADTransform(matrix, this);
			for(Point3f p:snapPoints)
			{
				Point3f snapPoint = new Point3f(p);
		        matrix.transform(snapPoint);
		        points.add(snapPoint);
			}
		}
		return points;
	}

    protected void createAspects()
    {
    	// The custom properties aspect is stored in its field. The quote aspect reaches its field
    	// only through the first getKingMakerCustomQuoteAspect call.
    	super.createAspects();
    	this.customPropertiesAspect = KingMakerCustomUtilities.createCatalogCustomPropertiesAspect(this);
    	CatalogItemKingMakerCustomQuoteAspect customQuoteAspect = 
    		new CatalogItemKingMakerCustomQuoteAspect(this);
		
        putAspect (KingMakerCustomPropertiesAspect.class, customPropertiesAspect);
        putAspect (KingMakerCustomQuoteAspect.class, customQuoteAspect);
        
        putAspect( SimplePlanLineHostAspect.class, new BasicSimplePlanLineHostAspect( this));
        putAspect (GeometryShaderAspect.class, new ImportedModelContainerShadeableAspect (this));
    }
    
    public boolean isCustomized() {
    	// Depends on createAspects having registered the custom properties aspect.
    	KingMakerCustomPropertiesAspect customAspect = getAspect(KingMakerCustomPropertiesAspect.class);
    	return (customAspect.isCustomized());
    }
    
    public boolean isQuoteCustomized() {
    	// Depends on createAspects having registered the custom quote aspect.
    	KingMakerCustomQuoteAspect customAspect = getAspect(KingMakerCustomQuoteAspect.class);
    	return (customAspect.isCustomized());
    }
    
	public boolean isCustomizable() {
		// The legacy customizable interface below is answered with fixed values or no-ops.
		// Customization goes through the aspects instead.
		return false;
	}

	/**
	 * Does nothing.
	 */
	public void makeCustomizable(boolean customizable) {		
	}

	/**
	 * Does nothing. Legacy properties arrive only through XML loading.
	 */
	public void setCustomProperties(CustomProperties customProperties, boolean showMessage) {
	}

	/**
	 * Always null.
	 */
	public Ice2DDXFLWNode getCustomIce2DNode() {
		return null;
	}

	/**
	 * Does nothing.
	 */
	public void toggleEntityMarkers(boolean diplayMarkers) {
	}

	public float getOriginalUnitPrice() {
		// Always 0.
		return 0;
	}
	
	@Override
	public CustomProperties getCustomProperties() {
		// Holds what was read from XML, or null for parts created in memory.
		return legacyCustomProperties;
	}
	
    
    public ImportedModelContainer getModelContainer() {
    	// The container lives in the custom properties aspect, so cloning and saving that aspect
    	// carry the container with it.
    	return getKingMakerCustomAspect().getModelContainer();
    }

    public void setModelContainer( ImportedModelContainer aContainer) {
    	// The container is bound to this entity before being stored.
    	aContainer.setEntity( this);
    	getKingMakerCustomAspect().setModelContainer( aContainer);
    }
    
    public CatalogPartKingMakerCustomPropertiesAspect getKingMakerCustomAspect() {
    	// Falls back to the registered aspect when the field is still null, for example before
    	// createAspects has assigned it.
    	if (customPropertiesAspect == null) {
    		customPropertiesAspect = (CatalogPartKingMakerCustomPropertiesAspect) this.getAspect(KingMakerCustomPropertiesAspect.class);
    	}
    	return customPropertiesAspect;
    }
    
    public CatalogItemKingMakerCustomQuoteAspect getKingMakerCustomQuoteAspect() {
    	// Filled lazily, because createAspects registers the quote aspect without setting this
    	// field.
    	if (customQuoteAspect == null) {
    		customQuoteAspect = (CatalogItemKingMakerCustomQuoteAspect) this.getAspect(KingMakerCustomQuoteAspect.class);
    	}
    	return customQuoteAspect;
    }
    
    /**
     * Override this method to check our custom quote aspect for any attributes before passing the buck
     * @param name
     * @return
     */
    public boolean isLocalAttribute(final String name) {
    	// Attributes held by the provisory attribute aspect count as local, and the superclass is
    	// checked only for other names.
    	IceAttributesProvisoryAspect billableAspect = getAspect(IceAttributesProvisoryAspect.class);
		if( billableAspect != null && billableAspect.containsAttribute( name)) {
			return true;
		}
		return super.isLocalAttribute( name);
    }
    
	protected void apply3DFinish( IceMaterial imat, Shape3D shp, String finish) 
	{
		// Finishes go to the custom aspect only when a custom 3D model is used. With the original
		// model, the superclass applies them.
		if (isCustomized() && (! getKingMakerCustomAspect().useOriginal3D())) {
			getKingMakerCustomAspect().apply3DFinish( imat, shp, finish);
		} else {			
			super.apply3DFinish( imat, shp, finish);
		}
	}
	
	@Override
	public Ice2DNode getIce2DNode() {
        // A custom drawn shape replaces the standard 2D node unless the aspect keeps the original
        // 2D drawing.
        if (isCustomized() && ( ! getKingMakerCustomAspect().useOriginal2D())) 
        {
        	return getKingMakerCustomAspect().getDrawnShape();
        } else 
        {
        	return super.getIce2DNode();
        }
	}
	
	@Override
	public Collection<PossibleValue> getAttributePossibleValues(String attributeKey,
			boolean doAdvancedCheck, TypeObject ct) {	
	    
	    // Possible values defined by the custom aspect win. A null result hands the lookup to the
	    // superclass.
	    Collection<PossibleValue> possibleValue =getKingMakerCustomAspect().getAttributePossibleValues(attributeKey);
	    
	    if (possibleValue == null) {	    	
	    	possibleValue = super.getAttributePossibleValues(attributeKey, doAdvancedCheck, ct);
	    }
	    return possibleValue;
	}
	
    public void writeFilesToXML(XMLWriter writer, boolean isSaveAs,	PersistentFileManager.FileWriter fileWriter) throws IOException {
    	// Both aspects write their files after the superclass. Loading reads them in the same
    	// order.
    	super.writeFilesToXML(writer, isSaveAs, fileWriter);
    	getKingMakerCustomAspect().writeFilesToXML( writer, isSaveAs, fileWriter, this);
    	getKingMakerCustomQuoteAspect().writeFilesToXML( writer, isSaveAs, fileWriter, this);
    }
    
	@SuppressWarnings("static-access")
	public void loadFilesFromXML(Node entityNode, PersistentFileManager.FileReader fileReader) throws IOException {
		// Reads in the same order as writeFilesToXML: superclass, custom properties aspect, custom
		// quote aspect.
		super.loadFilesFromXML(entityNode, fileReader);
		getKingMakerCustomAspect().loadFilesFromXML( entityNode, fileReader, this);
		getKingMakerCustomQuoteAspect().loadFilesFromXML( entityNode, fileReader, this);
	}
    protected void writeXMLFields(XMLWriter writer, boolean isSaveAs, PersistentFileManager.FileWriter fileWriter) throws IOException {
    	// Always writes true, so a file saved by this code skips migration on its next load.
    	super.writeXMLFields(writer, isSaveAs, fileWriter);
    	getKingMakerCustomAspect().writeXMLFields( writer, isSaveAs, fileWriter, this);
    	//Everything above this is read in the back tree
    	writer.writeTextElement("savedAfterKingMaker", "true") ;
    }

	@SuppressWarnings("static-access")
    protected void setFieldInfoFromXML(Node entityNode, DefaultMutableTreeNode jTreeNode, PersistentFileManager.FileReader fileReader) {
    	// A missing savedAfterKingMaker element reads as false, so older files migrate on their
    	// first solve.
    	super.setFieldInfoFromXML(entityNode, jTreeNode, fileReader);
    	getKingMakerCustomAspect().setFieldInfoFromXML( entityNode, jTreeNode, fileReader, this);
    	legacyCustomProperties = 
    		CustomObjectUtilities.setFieldInfoFromXML( this, entityNode, jTreeNode, fileReader);
    	savedAfterKingMaker = XmlFileUtilities.getBooleanValueFromXML("savedAfterKingMaker", entityNode, false);	
    	if (isNonVisible()) {//only non-visible items can be duplicated and have different quantities (This data needs to exist in this method for migration)
    		nonVisibleUpgradeCount = XmlFileUtilities.getIntValueFromXML("nonVisibleQuantity", entityNode, 1);
    	}
    }
    
    @Override
    public boolean isShadeable() {
    	// Only customized parts with a "File" 3D representation can be shaded.
    	if (isCustomized()) {
    		return "File".equals(getKingMakerCustomAspect().get3DRepresentation());
		}
    	return false;
    }
    
    protected void calculateCadTransformFromAttribute(String attribute) {
    	// The custom aspect adjusts the superclass block insertion point, rotation and scale in
    	// that order.
    	super.calculateCadTransformFromAttribute( attribute);
    	if (isCustomized()) {
    		CatalogPartKingMakerCustomPropertiesAspect customAspect = getKingMakerCustomAspect();
    		
    		setBlockInsertionPoint( customAspect.getCADInsertionPointTransform( getInsertionPoint()));
    		setBlockRotation( customAspect.getCADRotation( getBlockRotation()));
    		setBlockScale( customAspect.getCADScale( getBlockScale()));
    	} 
    }
    
    protected String get2DCadBlockPathAndFile() {
    	String filePath = null;
    	// A customized part may supply its own 2D CAD block path. A null path falls back to the
    	// superclass path.
    	if (isCustomized()) {
    		filePath  = getKingMakerCustomAspect().get2DCadBlockPathAndFile();
    	}
    	if (filePath == null) {
    		filePath = super.get2DCadBlockPathAndFile();
    	}
    	return filePath;
    }
    
    public IceCadBlock getBlockForProxyEntity( IceCadNodeContainer nodeContainer) {
    	IceCadBlock block = null;
		
    	// A custom block is used only for the "File" 2D representation. Otherwise, or when the
    	// aspect returns null, the superclass block is used.
    	if (isCustomized()) {
    		CatalogPartKingMakerCustomPropertiesAspect customAspect = getKingMakerCustomAspect();
    		
    		if( customAspect.get2DRepresentation().equals( "File")) {
    			block = customAspect.getBlockForProxyEntity(nodeContainer);
    		}
    	}
		
		if (block == null) {
			block = super.getBlockForProxyEntity(nodeContainer);
		}
		
		return block;
	}
    
    public boolean isCadPaintable() {
    	// A customized part with a "None" 2D representation is never painted in CAD.
    	if( isCustomized() && getKingMakerCustomAspect().get2DRepresentation().equals( "None")) {
			return false;
		}
    	
    	return super.isCadPaintable();
    }
    
    public Point3f getCADScaleForProxyEntity() {
    	Point3f proxyScale = null;
		
    	// The custom scale applies only for the "File" 2D representation. A null value falls back
    	// to the superclass scale.
    	if (isCustomized()) {
    		CatalogPartKingMakerCustomPropertiesAspect customAspect = getKingMakerCustomAspect();
    		
    		if( customAspect.get2DRepresentation().equals( "File")) {
    			proxyScale = customAspect.getCADScaleForProxyEntity();
    		}
    	}
		
		if (proxyScale == null) {
			proxyScale = super.getCADScaleForProxyEntity();
		}
		
		return proxyScale;
    }
    
    public float getCADRotationForProxyEntity(EntityObject nonProxiedEntity) {
    	Float proxyRotation = null;
		
    	// The boxed Float lets null mean "no custom rotation", which then falls back to the
    	// superclass value.
    	if (isCustomized()) {
    		CatalogPartKingMakerCustomPropertiesAspect customAspect = getKingMakerCustomAspect();
    		
    		if( customAspect.get2DRepresentation().equals( "File")) {
    			proxyRotation = customAspect.getCADRotationForProxyEntity();
    		}			    	    		
    	}
		
		if (proxyRotation == null) {
			proxyRotation = super.getCADRotationForProxyEntity( nonProxiedEntity);
		}
		
		return proxyRotation;
    }
    
	public int getQuoteQuantity(Vector<EntityObject> entities) {
		int KingMakerCustomQuantity = 0;
		
		// Each entity's quantity is truncated to an int before summing. Example: 2.7 and 1.2 give
		// 2 + 1 = 3.
		for (EntityObject ent : entities) {
			KingMakerCustomQuantity += (int) ent.getAttributeValueAsFloat("KingMaker_CustomQuantity");
		}
		
		return KingMakerCustomQuantity;
	}
	
	/**
	 * If Custom Quantity greater than 1. append " (x#)" to the tool tip
	 */
	@Override
	public String getToolTip(Point3f mousePoint) {
		String customToolTip = null;
		String toolTip = super.getToolTip( mousePoint );
		customToolTip = toolTip;
		
		// The quantity suffix applies only to quote-customized parts with a non-null tooltip.
		// Example: quantity 2 gives "Desk (x2)".
		if (toolTip != null && isQuoteCustomized()) {
			int quantity = this.getAttributeValueAsInt( "KingMaker_CustomQuantity", 1);
			if (quantity > 1) {
				customToolTip = toolTip + " (x" + quantity + ")";
			}
		}
		
		return customToolTip;
	}
	
	public boolean isCustom() {
    	// Always false for catalog parts.
    	return false;
    }
	
	/**
	 * Do not inherit attributes if customized manufacturer item, or customized for quoting
	 */
    public boolean shouldHandleAttributeInheritance() {
    	// Attribute inheritance is skipped as soon as either customization is active.
    	return (! isCustomized() && ! isQuoteCustomized());
    }
    
	/**
	 * Override this since catalog parts can have user abounded attributes.
	 * Check if any quote attributes have been abounded and added a COM finish
	 */
	@Override
	protected boolean shouldAddCOMFinishes() {
		// True only when both the stored quote description and the stored SKU differ from their
		// uncustomized values (the superclass description and the part name). Otherwise the
		// superclass decides. Example: part name "A1" with stored SKU "A1-C" and a changed
		// description gives true.
		if (isQuoteCustomized()) {
			IceAttributesProvisoryAspect aspect = getAspect(IceAttributesProvisoryAspect.class);
			String currentDescription = aspect.stringValue( "KingMaker_QuoteDescription" );
			
			String quotedDescription = getQuoteDescription(false);
			
			String currentSKU = aspect.stringValue( "KingMaker_QuoteSKU");
			String quotedSKU = getSKU(false);
			
			if (quotedDescription != null && ! quotedDescription.equals( currentDescription) && 
					quotedSKU != null && ! quotedSKU.equals( currentSKU)) {
				return true;
			}
		}
		
		return super.shouldAddCOMFinishes();
	}
}
