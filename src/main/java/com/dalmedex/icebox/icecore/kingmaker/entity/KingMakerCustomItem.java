/*
 * An entity for a custom catalog item that hands most of its behaviour to two aspects registered
 * in createAspects: a properties aspect and a quote aspect. The properties aspect owns the model
 * container and handles 2D drawing, the 3D model and transform, CAD output, selection and XML
 * persistence. Quote text, SKU, headings, price and image come from KingMaker_* properties and
 * attributes, and fall back to the superclass when those are absent. draw2D keeps a quantity badge
 * text node that other 2D calls tear down. solve can switch the item's type to the one mapped to
 * its current custom quote.
 */
package com.dalmedex.icebox.icecore.kingmaker.entity;

import com.dalmedex.icebox.icecore.actions.PauseVideoPlaybackAction;
import com.dalmedex.icebox.icecore.actions.StartVideoPlaybackAction;
import com.dalmedex.icebox.icecore.actions.SyncAndRestartVideoPlaybackAction;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceLightSourceAspect;
import com.dalmedex.icebox.icecore.aspects.LightSourceAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportedModelContainer;
import com.dalmedex.icebox.icecore.icerender.aspects.GeometryShaderAspect;
import com.dalmedex.icebox.icecore.icerender.aspects.ImportedModelContainerShadeableAspect;
import com.dalmedex.icebox.icecore.kingmaker.entity.nonvisible.NonVisibleKingMakerCatalogItem;
import com.dalmedex.icebox.icecore.kingmaker.quote.BasicKingMakerCustomQuoteAspect;
import com.dalmedex.icebox.icecore.kingmaker.quote.KingMakerCustomQuoteAspect;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerCustomUtilities;

import java.io.IOException;
import java.util.Collection;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.Manufacturers;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.main.AccessoryEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.BasicSimplePlanLineHostAspect;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLineHostAspect;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.SnapshotVector;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

public class KingMakerCustomItem extends TransformableEntity implements ImportedModelContainerEntity {
	private static final long serialVersionUID = -5988262789879240433L;
	
	/**
	 * Cache filled lazily by getKingMakerCustomQuoteAspect from the aspect registered under the
	 * KingMakerCustomQuoteAspect key.
	 */
	private BasicKingMakerCustomQuoteAspect customQuoteAspect;
    
    /**
     * Set directly in createAspects, or looked up lazily by getKingMakerCustomAspect if still
     * null.
     */
    private BaseKingMakerCustomPropertiesAspect customPropertiesAspect;
    
    /**
     * Quantity badge such as "(x3)", made on demand in draw2D. It is set back to null whenever the
     * badge is not needed, on destroy2D, and when a pseudo rotate or translate matrix is applied,
     * so the next draw2D builds it again.
     */
    private Ice2DTextNode customizedText;

    /**
     * The fresh model container is stored in the properties aspect, not on this entity, so that
     * aspect must already be reachable when this runs.
     */
    public KingMakerCustomItem(String id, TypeObject currentType, OptionObject currentOption) {
        super(id, currentType, currentOption);
        
        initModelContainer();
    }
    
	/**
	 * Protected so a subclass can install a different container; setModelContainer links the
	 * container back to this entity.
	 */
	protected void initModelContainer() {
    	setModelContainer(new ImportedModelContainer(this));
	}

    /**
     * Performs all the cloning for this item.
     */
    public KingMakerCustomItem buildClone(KingMakerCustomItem clone) {
      // The clone passed in is returned as is, after the superclass has copied its own state into
      // it.
      super.buildClone(clone);
      return clone;
    }

    /**
     * No bounds are computed here; building the model through get3DModel lays them out as a side
     * effect.
     */
    @Override
    public void calculateBoundingCube() {
    	//calls get3DModel() so the bounds get laid out.
    	get3DModel();
    }

    @Override
    public Object clone() {
      // Copy order: a new instance with the same id, type and option; then the 2D DWG/DXF file and
      // non-visible quantity; then the model container contents; then aspect state; and last the
      // superclass state through buildClone.
      KingMakerCustomItem customItem = new KingMakerCustomItem(getId(), currentType, currentOption);
      
      //Copy over the 2D data.
  	  customItem.getKingMakerCustomAspect().setCustom2DDWGDXFFile(getKingMakerCustomAspect().getCustom2DDWGDXFFile());
      customItem.setNonVisibleQuantity(getNonVisibleQuantity());
      
      getModelContainer().cloneContainer(customItem.getModelContainer());
      
      cloneAspects(customItem);
      
      return buildClone(customItem);
    }

	/**
	 * Performs aspectClone for appropriate aspects.
	 * 
	 * @param result the item receiving the cloned aspect state
	 */
	public void cloneAspects(KingMakerCustomItem result){
		// The shading flag is copied only when both items carry a GeometryShaderAspect; a missing
		// one on either side skips it quietly.
		GeometryShaderAspect src = findAspect(GeometryShaderAspect.class);
		GeometryShaderAspect dest = result.findAspect(GeometryShaderAspect.class);
		if(src != null && dest != null)
			dest.setShaded(src.isShaded());
		
		KingMakerCustomQuoteAspect quoteSrc = findAspect(KingMakerCustomQuoteAspect.class);
		KingMakerCustomQuoteAspect quoteDest = result.findAspect(KingMakerCustomQuoteAspect.class);
		// The quote selection is copied by unique and display name before the quote aspect's own
		// clone runs below.
		if(quoteSrc != null && quoteDest != null)
			quoteDest.setCurrentCustomQuote(quoteSrc.getCustomQuoteUniqueName(), quoteSrc.getCustomQuoteDisplayName());
		
		getKingMakerCustomAspect().clone(result.getKingMakerCustomAspect());
		getKingMakerCustomQuoteAspect().clone(result.getKingMakerCustomQuoteAspect());
	}
    
    /**
     * Looks the aspect up by the interface key and casts it to the base class. A registered aspect
     * of another class throws ClassCastException, and a missing one returns null.
     */
    public BaseKingMakerCustomPropertiesAspect getKingMakerCustomAspect(){
    	if (customPropertiesAspect == null) 
    		customPropertiesAspect = (BaseKingMakerCustomPropertiesAspect) getAspect(KingMakerCustomPropertiesAspect.class);
    	return customPropertiesAspect;
    }

    /**
     * Same lazy lookup as the properties aspect, cast to the basic quote class.
     */
    public BasicKingMakerCustomQuoteAspect getKingMakerCustomQuoteAspect(){
    	if (customQuoteAspect == null) 
    		customQuoteAspect = (BasicKingMakerCustomQuoteAspect) getAspect(KingMakerCustomQuoteAspect.class);
    	return customQuoteAspect;
    }
    
	@Override
	public ImportedModelContainer getModelContainer() {
		// The container lives in the properties aspect, so clone and setModelContainer both go
		// through it.
		return getKingMakerCustomAspect().getModelContainer();
	}
	
		
	@Override
	protected void applyMaterialsTo3DModel(Group custom3DModel)
	{
		// Non-UV shapes get their material from the accessory helper first; the superclass then
		// applies its usual materials.
		AccessoryEntity.applyMaterialToNonUV3Shapes(this, custom3DModel, null);
		
		super.applyMaterialsTo3DModel(custom3DModel);
	}

	/**
     * {@inheritDoc}
     * <p/>
     * If the custom properties aspect provides a custom 3D model, that model will be returned.
     * Otherwise, we give up and return whatever super.get3DModel() returns.
     */
    @Override
    public Group get3DModel() {
    	// A null custom model means the aspect has nothing to offer.
    	Group result = getKingMakerCustomAspect().getCustom3DModel();
    	if(result == null)
    		result = super.get3DModel();
    	return result;
    }

    @Override
    public void calculateASETransformMatrix() {
      // Identity times the custom transform, so the matrix ends up equal to the aspect's 3D
      // transform.
      entityASETransformMatrix.setIdentity();
      Matrix4f customTransform = getKingMakerCustomAspect().calculate3DTransform();
      entityASETransformMatrix.mul(customTransform);
    }

    /**
     * Get layer: the tag name if set, otherwise "Custom Items".
     */
    @Override
    public String getDefaultLayerName()
    {
        // TagName1 is read only when TagName is empty; for example TagName "" and TagName1 "Lobby"
        // gives layer "Lobby".
        String tagName = getAttributeValueAsString("TagName", "");
        if(tagName.isEmpty())
        	tagName = getAttributeValueAsString("TagName1", "");
        
        if(!tagName.isEmpty())
        	return tagName;
        
        return "Custom Items";
    }

    @Override
    public void draw2D(int oid, Ice2DContainer root, SolutionSetting settings) {
    	// Superclass drawing runs first, then the aspect draws its custom shape, then the badge
    	// logic below.
    	super.draw2D(oid, root, settings);
    	
    	getKingMakerCustomAspect().draw2D(oid, root, settings);
    	
		// Check to see if we have a custom quote text badge to display.
		boolean hidden2D = getKingMakerCustomAspect().get2DRepresentation().equals("None");
		// The badge needs all four conditions: a 2D representation other than "None", a visible
		// item, a quantity above 1 and a current quote adapter. For example, quantity 3 gives
		// "(x3)".
		int customQuantity = getAttributeValueAsInt("KingMaker_CustomQuantity", 1);
		KingMakerCustomQuoteAspect customQuoteAspect = getAspect(KingMakerCustomQuoteAspect.class); 
		if (!hidden2D && !isNonVisible() && (customQuantity > 1) && (customQuoteAspect.getCurrentCustomQuoteAdapter() != null))
		{
			// The node is built once with the label of the moment; later passes hand the current
			// label to drawCustom2DTextTag.
			if (customizedText == null){
				customizedText = new Ice2DTextNode("Custom Item Labels", this, getEntWorldSpaceMatrix(), "(x" + customQuantity + ")");
			}
			
			Point3f position = KingMakerCustomUtilities.calculateTextOffsetForCustomBadge("(x" + customQuantity + ")");
			KingMakerCustomUtilities.drawCustom2DTextTag(root, customizedText, "(x" + customQuantity + ")", this, position);
		}
		else if(customizedText != null){
			destroyCustomTextNode();
		}
    }
    
    /**
     * Expects a non-null badge node; every caller checks that first.
     */
    public void destroyCustomTextNode(){
		customizedText.removeFromParent();
		customizedText = null;
    }

    @Override  
    public void destroy2D() {
         super.destroy2D();
         // The aspect's 2D shapes are destroyed after the superclass's.
         getKingMakerCustomAspect().destroy2D();
         
         //Gotta get rid of the text node too.
         if(customizedText != null)
        	 destroyCustomTextNode();
    }

    @Override
	public void cutFromTree2D() {
		super.cutFromTree2D();
	
		// The aspect's drawn shape sits outside the superclass's 2D nodes, so it is detached here
		// too.
		Ice2DLightNode shape = getKingMakerCustomAspect().getDrawnShape();
		if (shape != null)
			shape.removeFromParent();
	}

	@Override
	public Ice2DNode getIce2DNode() {
		// The item's 2D node is the aspect's drawn shape, which is null until the aspect has
		// drawn.
		return getKingMakerCustomAspect().getDrawnShape();
	}
	
	
	@Override
    public void writeFilesToXML(XMLWriter out, boolean isCopy, PersistentFileManager.FileWriter fw) throws IOException {
      // Superclass first, then the properties aspect, then the quote aspect; loadFilesFromXML
      // reads in this same order.
      super.writeFilesToXML(out, isCopy, fw);
      getKingMakerCustomAspect().writeFilesToXML(out, isCopy, fw, this);
      getKingMakerCustomQuoteAspect().writeFilesToXML(out, isCopy, fw, this);
	}

	@Override
	public void loadFilesFromXML(Node xml, PersistentFileManager.FileReader fr) throws IOException { 
	  super.loadFilesFromXML(xml, fr);
	  getKingMakerCustomAspect().loadFilesFromXML(xml, fr, this);
	  getKingMakerCustomQuoteAspect().loadFilesFromXML(xml, fr, this);
	}

	/**
	 * Only the properties aspect adds XML fields; quote state travels through the file methods
	 * above.
	 */
	@Override
	protected void writeXMLFields(XMLWriter out, boolean isCopy, PersistentFileManager.FileWriter fw) throws IOException {
		super.writeXMLFields(out, isCopy, fw);
		this.getKingMakerCustomAspect().writeXMLFields(out, isCopy, fw, this);
    }

    @Override
    protected void setFieldInfoFromXML(Node xml, DefaultMutableTreeNode idNode, PersistentFileManager.FileReader fr) {
      super.setFieldInfoFromXML(xml, idNode, fr);
      this.getKingMakerCustomAspect().setFieldInfoFromXML(xml, idNode, fr, this);
    }
    
	@Override
	public void setModelContainer(ImportedModelContainer mc) {
		// The container is pointed back at this entity before the aspect stores it.
		mc.setEntity(this);
		getKingMakerCustomAspect().setModelContainer(mc);
	}

	@Override
	protected void createAspects()
	{
		super.createAspects();
		GeometryShaderAspect shaderAspect = new ImportedModelContainerShadeableAspect(this);
		BasicKingMakerCustomQuoteAspect quoteAspect = new BasicKingMakerCustomQuoteAspect(this);
		
		// The properties aspect is also stored in the cache field, so the getter does not need a
		// lookup.
		customPropertiesAspect = KingMakerCustomUtilities.createDefaultCustomPropertiesAspect(this);
		
		putAspect(GeometryShaderAspect.class, shaderAspect);
		putAspect(KingMakerCustomQuoteAspect.class, quoteAspect);
		putAspect(KingMakerCustomPropertiesAspect.class, customPropertiesAspect);
		
		putAspect(SimplePlanLineHostAspect.class, new BasicSimplePlanLineHostAspect(this));
		
		// A light source aspect is registered too, although its attributes are hidden from the
		// attribute explorer.
		putAspect(IceLightSourceAspect.class, new LightSourceAspect());
	}
	
	@Override
	public void setSelected(boolean selected, Solution sol){
		// The aspect is asked first. If it reports itself selected, the item is forced selected
		// after the superclass applies the requested state; for example, a deselect request while
		// the aspect returns true leaves the item selected.
		boolean trickySelected = getKingMakerCustomAspect().setSelected(selected, sol);
	    super.setSelected(selected, sol);
	    
	    //Tricksy.  Just figure out if the aspect has been selected and if so make sure the item is selected.
	    if(trickySelected)
	    	super.setSelected(true, sol);
	}
	
	@Override
	public void handleSelect(boolean deselectAll, boolean forceSelect, boolean selectGroup){
		// The aspect sees the selection before the superclass does.
		getKingMakerCustomAspect().handleSelect(deselectAll, forceSelect, selectGroup);
		super.handleSelect(deselectAll, forceSelect, selectGroup);
    }
	
	@Override
	protected void apply3DFinish(IceMaterial aseMat, Shape3D shape, String objectName)
	{
		// The finish is wholly up to the aspect; the superclass version is not called.
		getKingMakerCustomAspect().apply3DFinish(aseMat, shape, objectName);
	}
	
	@Override
	public String getToolTip(Point3f coordinate){
		// Built as description, then SKU, then quantity; for example "Desk", SKU "D-1" and
		// quantity 2 give "Desk D-1 (x2)". A null or empty description gives "Custom Item".
		String toolTipName = appendQuantityForToolTip( appendSKUForToolTip( getQuoteDescription() ) );
		if(toolTipName == null || toolTipName.isEmpty())
			toolTipName = "Custom Item";
		return toolTipName;
	}
	
	/**
	 * Null or empty text is returned unchanged, so no bare "(x2)" appears.
	 */
	public String appendQuantityForToolTip(String toolTipText){
		if(toolTipText != null && toolTipText.isEmpty() == false){
			int customQuantity = getAttributeValueAsInt("KingMaker_CustomQuantity", 1);
			if(customQuantity > 1)
				toolTipText += (" (x" + customQuantity + ")");
		}
		return toolTipText;
	}
	
	public String appendSKUForToolTip(String toolTipText){
		// An SKU that is blank after trimming is not appended.
		if(toolTipText != null && toolTipText.isEmpty() == false){
			String quoteSKU = getSKU();
			if(quoteSKU != null && quoteSKU.trim().isEmpty() == false)
				toolTipText += (" " + quoteSKU);
		}
		return toolTipText;
	}
	
	@Override	
	public boolean isQuoteable(String id) {
		// True only when the id equals the current quote's unique name; an item without a quote
		// aspect is never quoteable.
		KingMakerCustomQuoteAspect quoteAspect = getAspect(KingMakerCustomQuoteAspect.class);
		if (quoteAspect != null && id.equals(quoteAspect.getCustomQuoteUniqueName()))
			return true;
		return false;
	}
	

	@Override
	public boolean isLocalAttribute(String name){
		// Attributes held by the provisory attributes aspect count as local before the superclass
		// rule is consulted.
		IceAttributesProvisoryAspect attribAspect = getAspect(IceAttributesProvisoryAspect.class);
		if (attribAspect != null && attribAspect.containsAttribute(name))
			return true;
		return super.isLocalAttribute(name);
	}
	
	@Override
	public String getQuoteDescription()
	{
		// Any non-null property value wins over the superclass description.
		String desc = KingMakerCustomUtilities.getPropertyStringValue(this, "KingMaker_QuoteDescription", null);
		if(desc != null) 
			return desc;
		
		return super.getQuoteDescription();
	}
	
	/**
	 * The price is KingMaker_QuotePrice, read only when both the quote and attributes aspects
	 * exist; otherwise it is 0.
	 */
	protected float getKingMakerCustomQuotePrice() {
		IceAttributesProvisoryAspect attribAspect = null;
		attribAspect = getAspect(IceAttributesProvisoryAspect.class);
		KingMakerCustomQuoteAspect customQuoteAspect = getAspect(KingMakerCustomQuoteAspect.class);
		if (customQuoteAspect != null && attribAspect != null)
			return attribAspect.floatValue("KingMaker_QuotePrice");
		return 0;
	}
	
	@Override
	public float getUnitPrice(){
		return getKingMakerCustomQuotePrice();
	}
	
	/**
	 * Multiplier and special discount are ignored; the amount is always the quote price.
	 */
	@Override
	public float getOwnAmount(int multiplier, boolean includeSpecialDiscount){
		return getKingMakerCustomQuotePrice();
	}
	
	@Override
	public void populateCompareNode(Class type, CompareNode parent) {
		super.populateCompareNode(type, parent);
		
		// Custom quote values and the non-visible flag are added after the superclass's compare
		// values.
		KingMakerCustomUtilities.populateCompareNodeForCustomQuote(this, parent);
		
		parent.addCompareValue("isNonVisible", isNonVisible());
	}
	
	/**
	 * Returns the selected entity's properties aspect only when exactly one entity is selected.
	 * Zero or several selections, or a selection without the aspect, give null.
	 */
	public static KingMakerCustomPropertiesAspect hasEditableKingMakerItemSelected(Solution sol) {
		SnapshotVector<Selectable> selectedItems = sol.getSelectedEntities();
		if(selectedItems != null && selectedItems.size() == 1){
			return ((IceEntity)selectedItems.get(0)).findAspect(KingMakerCustomPropertiesAspect.class);
		}
		
		return null;
	}

	@Override
	public Collection<PossibleValue> getAttributePossibleValues(String attribName, boolean isAdd, TypeObject newType) {
		// The aspect's values take priority; null means it has none for this attribute.
		Collection<PossibleValue> pv = getKingMakerCustomAspect().getAttributePossibleValues(attribName);
		
		if(pv == null)
			return super.getAttributePossibleValues(attribName, isAdd, newType);
		
		return pv;
	}
	
	@Override
	public String getXMLImage(boolean small)
	{
		// A custom quote image path, when one exists, replaces the catalog image.
		String quoteImagePath = KingMakerCustomUtilities.getCustomQuoteImagePath(this, small);
		if (quoteImagePath != null)
			return quoteImagePath;
		
		return super.getXMLImage(small);
	}
	
	@Override
	public String getLargeQuoteImageFilename() {
		return getXMLImage(false);
	}
    
    /**
     * Shadeable only for a "File" 3D representation with a real file chosen, not the "<no file
     * selected>" placeholder.
     */
    @Override
    public boolean isShadeable()
    {
    	BaseKingMakerCustomPropertiesAspect kingMakerCustomAspect = getKingMakerCustomAspect();
    	return "File".equals(kingMakerCustomAspect.get3DRepresentation()) && !kingMakerCustomAspect.get3DFileName().equals("<no file selected>"); 
    }
	
	@Override
	public String getSKU() {
		String sku = KingMakerCustomUtilities.getPropertyStringValue(this, "KingMaker_QuoteSKU", null);
		if(sku != null) 
			return sku;
		
		return super.getSKU();
	}
	
	@Override
	public String getQuoteHeading(){
		String heading = KingMakerCustomUtilities.getPropertyStringValue(this, "KingMaker_QuoteHeading", null);
		if(heading != null) 
			return heading;
		
		return super.getQuoteHeading();
	}

	@Override
	public String getQuoteSubHeading(){
		String subheading = KingMakerCustomUtilities.getPropertyStringValue(this, "KingMaker_QuoteSubHeading", null);
		if(subheading != null) 
			return subheading;
		
		return super.getQuoteSubHeading();
	}
	
	
	@Override
	public String getReportMainHeading(){
		// Report headings use the same property keys as the quote headings.
		String heading = KingMakerCustomUtilities.getPropertyStringValue(this, "KingMaker_QuoteHeading", null);
		if(heading != null) 
			return heading;
		
		return super.getReportMainHeading();
	}

	@Override
	public String getReportSubHeading(){
		String subheading = KingMakerCustomUtilities.getPropertyStringValue(this, "KingMaker_QuoteSubHeading", null);
		if(subheading != null) 
			return subheading;
		
		return super.getReportSubHeading();
	}
	
	@Override
	public void drawIceCadDotNet(int id, IceCadNodeContainer dwgNode, IceCadIceApp ice) {
		// Nothing is drawn unless the view is dirty. The aspect tries first, the superclass draws
		// only if the aspect returns false, and the dirty flag is cleared in either case.
		if(isDirty(id)){			
			if(!getKingMakerCustomAspect().drawIceCadDotNet(this, id, dwgNode, ice)){
				super.drawIceCadDotNet(id, dwgNode, ice);
			}

			setNotDirty(id);
		}
	}
	
	@Override
	public void destroyCad() {
		super.destroyCad();
		// The aspect's CAD output is destroyed after the superclass's.
		getKingMakerCustomAspect().destroyCAD();
	}

	@Override
	protected void calculateCadTransformFromAttribute(String attributeName){
		super.calculateCadTransformFromAttribute(attributeName);
		
		BaseKingMakerCustomPropertiesAspect kingMakerCustomAspect = getKingMakerCustomAspect();
		
		// The superclass computes the block transform first; the aspect then adjusts insertion
		// point, rotation and scale, each starting from the current value.
		setBlockInsertionPoint(kingMakerCustomAspect.getCADInsertionPointTransform(getInsertionPoint()));
		setBlockRotation(kingMakerCustomAspect.getCADRotation(getBlockRotation()));
		setBlockScale(kingMakerCustomAspect.getCADScale(getBlockScale()));
	}
	
	@Override
	public Collection<Attribute> getAttributesForAttributeExplorer(AttributeExplorerMode.AE_MODES mode)
	{
		// Now let the regular Transformable Entity board its train...
		Collection<Attribute> attribs = super.getAttributesForAttributeExplorer(mode);
		
		// Light attributes are always hidden, and the quantity attribute only for visible items.
		KingMakerCustomUtilities.hideLightAttributes(attribs);
		KingMakerCustomUtilities.hideQuantityAttributeForVisibleItems(this, attribs);
		
		return attribs;
	}
	
	@Override
	public void destroy() {
		// A non-visible child tells a NonVisibleKingMakerCatalogItem parent that the destroy came
		// from the child before the superclass destroys this item.
		if(isNonVisible()){
			IceEntity parent = NodeAspectUtilities.getParent(this);
			if(parent != null && parent instanceof NonVisibleKingMakerCatalogItem)
				((NonVisibleKingMakerCatalogItem)parent).setDestroyFromChild(true);
		}
		super.destroy();
	}
	
	@Override
	public void setPseudoRotateMatrixOn2DNodes(Matrix4f matrix) {
		super.setPseudoRotateMatrixOn2DNodes(matrix);
		
		// The badge is dropped so the next draw2D rebuilds it under the new matrix.
		if(customizedText != null)
       	 	destroyCustomTextNode();
	}
	
	@Override
	public void setPseudoTranslateMatrixOn2DNodes(Matrix4f matrix) {
		super.setPseudoTranslateMatrixOn2DNodes(matrix);
		
		if(customizedText != null)
       	 	destroyCustomTextNode();
	}
	
	@Override
	public boolean isDiscountable() {
		// Never discountable, so the quote price is never reduced.
		return false;
	}
	
	@Override
	public void solve() {
		//Switch to the type mapped to the current custom quote, if it changed.
		if(wasModified && getMainSolution() != null)
		{
			// The type can only change for a modified item that belongs to a main solution; a
			// switch also refreshes the current option.
			if(switchTypeBasedOnQuoteType())
				modifyCurrentOption();
		}
		
		super.solve();
	}
	
	/**
	 * Maps the quote's unique name to a type id through the manufacturers' custom type map;
	 * unmapped names fall back to "KingMakerCustomItem_Type". Returns true only when the type
	 * really changed; an id that resolves to no type object leaves the type alone and returns
	 * false.
	 */
	private boolean switchTypeBasedOnQuoteType()
	{
		boolean makeCurrentOption = false;
		BasicKingMakerCustomQuoteAspect quoteAspect = getKingMakerCustomQuoteAspect();
		if(quoteAspect != null)
		{
			TypeObject currType = getCurrentType();
			if(currType != null)
			{
				String uniqueName = quoteAspect.getCustomQuoteUniqueName();
				String type = Manufacturers.getCustomItemTypeMap().get(uniqueName);
				if(type != null)
				{
					if(!currType.getId().equals(type))
					{
						TypeObject nextType = Solution.typeObjectByName(type);
						if(nextType != null)
						{
							setCurrentType(nextType);
							makeCurrentOption=true;
						}
					}
				}
				else
				{
					if(!currType.getId().equals("KingMakerCustomItem_Type"))
					{
						TypeObject nextType = Solution.typeObjectByName("KingMakerCustomItem_Type");
						if(nextType != null)
						{
							setCurrentType(nextType);
							makeCurrentOption=true;
						}
					}
				}
			}
		}
		
		return makeCurrentOption;
	}

	@Override
	public boolean isAuto3DShadow() {
		//The drop shadow follows the KingMaker_AddDropShadow attribute, off by default.
		IceAttributesProvisoryAspect attribAspect = getAspect(IceAttributesProvisoryAspect.class);
		// Without an attributes aspect the superclass decides the shadow.
		if(attribAspect != null)
			return attribAspect.booleanValue("KingMaker_AddDropShadow", false);
		
		return super.isAuto3DShadow();
	}
	
	@Override
	public boolean shouldShowAttribute(String attributeName)
	{
		//This filters out attributes used only for demos unless demos and shows are enabled.
		if(!IceApp.demosAndShows && ((attributeName.equals("VideoScreen")) ||  (attributeName.equals("VideoHeight")) ||  (attributeName.equals("VideoWidth")) ||  (attributeName.equals("IsWorldChaperone")) ||  (attributeName.equals("Is360Camera")) ||  (attributeName.equals("URL360Video")) || (attributeName.equals("ViewRadius360Video") || (attributeName.equals("GenericCommand")))))
			return false;
		
		// All attributes outside the demo-only list are always shown.
		return true;
	}
	
	@Override
	public void gatherRightClickActions(Solution sol,JPopupMenu popup)
	{
		super.gatherRightClickActions(sol, popup);
		
		// Video playback actions appear only in demos and shows mode, and only on the first
		// selected entity, so a multi-selection does not add them once per item.
		if(IceApp.demosAndShows){
			SnapshotVector<Selectable> selected = sol.getSelectedEntities();
			if(selected.isEmpty() == false &&
					selected.firstElement() == this){
		    	addRightClickActions(sol, popup);
			}
		}
	}
	
	private void addRightClickActions(Solution sol,JPopupMenu popup){
		// Each action is tied to the solution and to this entity's unique id as a long.
		popup.add(new SyncAndRestartVideoPlaybackAction(sol, getUniqueId().longValue()));
		popup.add(new PauseVideoPlaybackAction(sol, getUniqueId().longValue()));
		popup.add(new StartVideoPlaybackAction(sol, getUniqueId().longValue()));
	}

}
