/*
 * Models a typed entity whose current option may carry a catalog part. It keeps a second attribute
 * map of dynamic attributes, filled from the option's generic attribute container and the
 * catalog's attribute mappings, and rebuilt whenever the option changes. Attribute lookups search
 * that map first, then the entity's own attributes, then the option, and may fall back to the
 * parent. On solve it applies any pending upgrade and copies the description-indicator value into
 * Option_Indicator. Child validation gathers required child types from option bindings, catalog
 * SIF children and a linked child, matches them against existing children, creates what is
 * missing, and moves or destroys unmatched children.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.filehandling.ICEBroker;
import net.lanmerex.icelib.main.AttributeMap;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ExistingChildTypeContainer;
import net.lanmerex.icelib.main.GenericAttributeContainer;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PossibleRequiredType;
import net.lanmerex.icelib.main.PossibleSifChild;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeValidatorEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.questions.BasicCatalogQuestion;
import net.lanmerex.icelib.main.questions.Question;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.undo.iceobjects.AttributeHashMapWithUndo;
import net.lanmerex.utilities.PersistentFileManager;
import net.dalmedex.icebox.utilities.AttributeUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.util.AttributePool;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;

import org.apache.log4j.Logger;

/**
 * Most behaviour depends on two keys: the type's description indicator, which getDynamicAttribute
 * returns, and the fixed key Option_Indicator; both are read through getAttributeObject, so the
 * dynamic map can supply them.
 */
public class BasicCatalogOption extends TypeValidatorEntity
{
    private static final long serialVersionUID = 5884567446464271303L;
    private static Logger logger = Logger.getLogger(BasicCatalogOption.class);
    /**
     * Dynamic attributes live apart from the entity's own attribute map, so containsAttributeKey
     * and getAttributeObject consult both. modifyCurrentOption clears and refills this map, and
     * validateAllChildrenTypeToCreateFrameStructureFromDB adds to it.
     */
    private AttributeHashMapWithUndo dynamicAttributeHashMap =  new AttributeHashMapWithUndo(this);
    /**
     * Pending option set through setUpgrade. It is consumed and reset to null by upgradeOption
     * during the next solve in which the entity is modified.
     */
    private OptionObject upgrade;
    
    /**
     * Delegates with the type's default option, so the type must not be null.
     */
    public BasicCatalogOption(String id, TypeObject type)
    {
        this(id, type, type.getDefaultOption());
    }
    public BasicCatalogOption(String id, TypeObject type, OptionObject option)
    {
        super(id, type, option);
    }
    
    /**
     * The new instance starts with its own empty dynamic map from the field initializer; anything
     * else it carries comes from the superclass buildClone.
     */
    public Object clone()
    {
        BasicCatalogOption aaoClone = new BasicCatalogOption(getId(), getCurrentType(), getCurrentOption());
        return buildClone(aaoClone);
    }
    /**
     * Same construction as clone, but the copy is finished by buildFrameClone against the given
     * parent.
     */
    public EntityObject frameClone(EntityObject parent)
    {
    	BasicCatalogOption aaoClone = new BasicCatalogOption(getId(), getCurrentType(), getCurrentOption());
        return buildFrameClone(aaoClone, parent);
    }
    /**
     * Exists so the superclass copy can be chained while the caller keeps the BasicCatalogOption
     * type.
     */
    public BasicCatalogOption buildClone(BasicCatalogOption aaoClone)
    {
        super.buildClone(aaoClone);
        return aaoClone;
    }
    
    /**
     * The upgrade and indicator steps run only when the entity is modified; the superclass solve
     * runs every time, after them.
     */
    @Override
    public void solve()
    {
    	if(isModified())
    	{
    		if (upgrade != null)
    		{
    			upgradeOption();
    		}
    		// Runs after upgradeOption, so Option_Indicator is copied from the
    		// description-indicator value that was just written.
    		handleDyanmicIndicators();
    	}
        super.solve();
    }

	/**
	 * Writes the upgrade option's catalog part name into the description-indicator attribute. The
	 * pending upgrade is cleared even when that attribute is missing, so each upgrade is attempted
	 * at most once.
	 */
	private void upgradeOption() 
	{
		Attribute dynamicAttribute = getAttributeObject(getDynamicAttribute());
		if (dynamicAttribute != null) 
		{
			dynamicAttribute.setCurrentValueAsString(upgrade.getCatalogPart().getPartName());
		}
		upgrade = null;
	}
    
    /**
     * The map is cleared after the superclass switches options, so attributes of the previous
     * option do not linger. It is refilled only when the new option has a catalog part. Generic
     * attributes go in first; mapDynamicAttributes then skips any key already present, so generic
     * values win over catalog mappings.
     */
    @Override
    public void modifyCurrentOption()
    {
    	super.modifyCurrentOption();
        dynamicAttributeHashMap.clear();
        CatalogOptionObject catalogPart = getCurrentOption().getCatalogPart();
        if (catalogPart != null)
        {
            handleDynamicAttributes();
            mapDynamicAttributes(catalogPart);
        }
    }

    /**
     * Pipeline: collect existing child types, collect required types, resolve untyped containers,
     * eliminate matches by type and then by class, and finally create missing children and recycle
     * or destroy unmatched ones.
     */
    @Override
    public void validateChildTypes()
    {
        Vector existingTypeVector = createExistingChildTypeVector(getChildrenVector());
        // Starts from the current option's type key list; getRequiredChildren copies it before
        // appending catalog-derived requirements.
        Vector requiredTypeVector = getRequiredChildren(getCurrentOption().getTypeKeyList());
        
        getRequiredCatalogChildren(requiredTypeVector);
        
        Iterator iterator = requiredTypeVector.iterator();
        while (iterator.hasNext())
        {
            RequiredChildTypeContainer requiredTypeContainer = (RequiredChildTypeContainer) iterator.next();
            // A container without a TypeObject is resolved from its LW type id. If none is found
            // it stays typeless, and recycleRequiredTypes skips it.
            if (requiredTypeContainer.getType() == null)
            {
                String typeID = requiredTypeContainer.getLwTypeId();
                TypeObject type = getTypeFromLWTypeId(typeID);
                if (type != null)
                {
                    requiredTypeContainer.setType(type);
                    requiredTypeContainer.setEntityClass(type.getEntityClass());
                }
            }
        }

        // Each elimination returns a two-element vector: index 0 holds required types still
        // unmatched, and index 1 holds existing-child containers nobody claimed. Matching by class
        // works only on what matching by type left over.
        Vector firstCheckResultsVector = eliminateRequiredTypesByType(requiredTypeVector, existingTypeVector);
        Vector vectorToEliminate = (Vector) firstCheckResultsVector.elementAt(0);
        Vector requiredTypeLeftOutVector = (Vector) firstCheckResultsVector.elementAt(1);
        Vector secondCheckResultsVector = eliminateRequiredTypesByClass(vectorToEliminate, requiredTypeLeftOutVector);
        
        vectorToEliminate = (Vector) secondCheckResultsVector.elementAt(0);
        requiredTypeLeftOutVector = (Vector) secondCheckResultsVector.elementAt(1);
        recycleRequiredTypes(vectorToEliminate, requiredTypeLeftOutVector);
    }

    /**
     * Receives the required types still unmatched and the existing children still unclaimed. Every
     * typed requirement ends up attached and marked modified. Unclaimed children are either moved
     * under a required catalog option or destroyed.
     */
    private final void recycleRequiredTypes(
            Vector requiredTypeVector, Vector requiredTypeLeftOutVector)
    {
        // Computed once from the parent's ancestry and passed to every createEntity call, so
        // children created inside a type loop get their provisories disabled.
        boolean disableChildProvisories = findLoop(getParentEntity());
        
        Iterator iterator = requiredTypeVector.iterator();
        while (iterator.hasNext())
        {
            RequiredChildTypeContainer requiredTypeContainer = (RequiredChildTypeContainer) iterator.next();
            if (requiredTypeContainer.getType() != null)
            {
            	try
				{
            		// A child of the required type is reused when one exists (the second argument
            		// is true); a new one is created only otherwise.
            		TypeableEntity requiredEntity = getChildByType(requiredTypeContainer.getType(), true);
            		if (requiredEntity == null)
            		{
            			requiredEntity = createEntity(requiredTypeContainer.getType(), requiredTypeContainer, disableChildProvisories);
            		}
            		requiredEntity.setModified(true);
	                addToTree(requiredEntity);
	                // When the required child is itself a catalog option, all unclaimed children
	                // move under its leaf catalog-option entity. Clearing the list means only the
	                // first such child receives them, and they are then not destroyed at the end.
	                if (requiredEntity instanceof BasicCatalogOption)
	                {
	                    BasicCatalogOption requiredCatalogOptionEntity = (BasicCatalogOption) requiredEntity;
	                    EntityObject entityObject = requiredCatalogOptionEntity.getLeafEntity(BasicCatalogOption.class);
	                    Iterator iterator2 = requiredTypeLeftOutVector.iterator();
	                    while (iterator2.hasNext())
	                    {
	                        ExistingChildTypeContainer container = (ExistingChildTypeContainer) iterator2.next();
	                        Iterator iterator3 = container.getEntities().iterator();
	                        while (iterator3.hasNext())
	                        {
	                        	TypeableEntity existingEntity = (TypeableEntity) iterator3.next();
	                            entityObject.addToTree(existingEntity);
	                            entityObject.setModified(true);
	                        }
	                    }
	                    requiredTypeLeftOutVector.clear();
	                }
				}
            	catch (IllegalStateException e)
            	{
            		logger.error(e.getMessage(), e);
				}
            	
            }
        }

        // Whatever is still unclaimed after recycling is destroyed.
        Iterator iterator2 = requiredTypeLeftOutVector.iterator();
        while (iterator2.hasNext())
        {
        	ExistingChildTypeContainer container = (ExistingChildTypeContainer) iterator2.next();
            Iterator iterator3 = container.getEntities().iterator();
            while (iterator3.hasNext())
            {
            	TypeableEntity entityObject = (TypeableEntity) iterator3.next();
                entityObject.destroy();
            }
        }
    }
    
    /**
     * Adds one entry per mapping whose attribute is non-null and whose key is in neither the
     * dynamic map nor the own map. For example, a mapped key already set on the entity is skipped.
     * A mapped attribute that reports migrateToCatalogOption is added to the catalog option
     * instead of this map.
     */
    public void mapDynamicAttributes(CatalogOptionObject catalogOption)
    {
        Collection attributeMapVector = catalogOption.getAttributeMappings(getCatalogType());
        Iterator iterator = attributeMapVector.iterator();
        while (iterator.hasNext())
        {
        	AttributeMap attributeMap = (AttributeMap) iterator.next();
            Attribute attributeObject = attributeMap.getAttribute(catalogOption.getCatalog(), this);
            
            if (attributeObject != null 
            			&& !dynamicAttributeHashMap.containsKey(attributeObject.getKey())
                        && !getAttributeHashMap().containsKey(attributeObject.getKey()))
            {
            	if (attributeObject.migrateToCatalogOption())
            	{
            		catalogOption.addAttribute(attributeObject);
            	}
            	else
            	{
            		dynamicAttributeHashMap.put(attributeObject.getKey(), attributeObject);
            	}
            }
        }
    }
    
    /**
     * Lookup order is dynamic map, then own map, then the current option. If the result is null or
     * NULL and the key's proxy is auto-inherited, the parent's lookup result replaces it, even
     * when that result is null. Example: an own value that isNULL for an auto-inherited key yields
     * the parent's attribute.
     */
    public Attribute getAttributeObject(String attributeKey)
    {
        Attribute attributeObject = dynamicAttributeHashMap.get(attributeKey);
        if (attributeObject == null)
        {
            attributeObject = getAttributeHashMap().get(attributeKey);
        }
        if (attributeObject == null && getCurrentOption() != null)
        {
            attributeObject = getCurrentOption().getAttributeObject(attributeKey);
        }
        
        if (attributeObject == null || attributeObject.isNULL())
        {
            AttributeProxy attributeProxy = AttributeProxy.getAttributeProxyByKey(attributeKey);
            if (attributeProxy != null && attributeProxy.isAutoInherited())
            {
                EntityObject parentEntity = getParentEntity();
                if (parentEntity != null)
                {
                    return parentEntity.getAttributeObject(attributeKey);
                }
            }
        }
        return attributeObject;
    }
    
    /**
     * Attributes found only on the current option are not counted here, although
     * getAttributeObject would return them.
     */
    public boolean containsAttributeKey(String key) 
    {
        return super.containsAttributeKey(key) || dynamicAttributeHashMap.containsKey(key);
    }

    /**
     * Takes each proxy of the generic container for the current type and option, obtains a pooled
     * attribute, and keeps it unless it migrates to the catalog option. put overwrites any earlier
     * entry with the same key. With no container, nothing is added.
     */
    public void handleDynamicAttributes()
    {
        GenericAttributeContainer genericAttributeContainer =
            Solution.getGenericAttribute(getCurrentType(), getCurrentOption());
        
        AttributeProxy[] proxies = null;
        if (genericAttributeContainer != null)
        {
            proxies = genericAttributeContainer.getAttributes();
            for (AttributeProxy proxy : proxies)
            {
	            Attribute tempAttribute = AttributePool.getInstance().get(proxy, genericAttributeContainer.getAttribute(proxy));
	            if(tempAttribute != null && !tempAttribute.migrateToCatalogOption())
	            {
	               	dynamicAttributeHashMap.put(proxy.getKey(), tempAttribute);
	            }
            }
        }
    }

    /**
     * This key names the description-indicator attribute used by upgrades, indicator syncing,
     * question lookup and isLocalAttribute.
     */
    public String getDynamicAttribute()
    {
        return getCurrentType().getDescriptionIndicator();
    }
    
    /**
     * The child is attached first and its indicators are synced afterwards, so the sync runs with
     * the child already in the tree.
     */
    @Override
    public void addToTree(EntityObject childEntity)
    {
        super.addToTree(childEntity);
        
        if (childEntity instanceof BasicCatalogOption)
        {
            BasicCatalogOption catalogOption = (BasicCatalogOption) childEntity;
            catalogOption.handleDyanmicIndicators();
        }
    }
    
    /**
     * For a com catalog type, checks the last possible option, or the second-to-last when the last
     * is ICE_COM and there are at least two. That option is used only if its catalog classifies it
     * as finish material. Example: options [A, B, ICE_COM] check B; if B is finish, B's id drives
     * the bindings; otherwise the current option does.
     */
    public Vector getRequiredChildren(Vector childrenVector)
    {
    	String comOptionID = "ICE_COM";
    	OptionObject optionToUse = getCurrentOption();
    	if(getCatalogType().equals(CatalogOptionObject.Type.com))
    	{
    		List possibleOptions = getPossibleOptions();
    		if(possibleOptions.size() > 0)
    		{
    			OptionObject lastOption = (OptionObject) possibleOptions.get(possibleOptions.size()-1);
    			if(lastOption.getId().equals(comOptionID)&& possibleOptions.size() > 1 )
    			{
    				//get second to last if last one is ICE_COM
    				lastOption = (OptionObject) possibleOptions.get(possibleOptions.size()-2);
    			}
    			
    			Catalog catalog;
    			CatalogOptionObject catalogOption = lastOption.getCatalogPart();
    			CatalogOptionObject.Type type = null;
    			if(catalogOption != null)
    			{
    				catalog = catalogOption.getCatalog();
    				if(catalog != null)
    				{
    					// The material type is derived from the type's description and the first
    					// generic attribute value of the chosen option.
    					type = Catalog.getMaterialType(catalog, getCurrentType().getDescription(), getAttributeValue(getCurrentType(), lastOption, "OD"), false);
    				}
    			}
    			if(type != null && type.equals(CatalogOptionObject.Type.finish))
    			{
    				optionToUse = lastOption;
    			}
    		}
    	}
        // The input is cloned so the caller's vector, which validateChildTypes takes from the
        // option's type key list, is not changed.
        Vector requiredTypeVector = (Vector) childrenVector.clone();
        List bindingVector = Solution.getRequiredTypes(optionToUse.getId(), getRequiredTypeLookupKey());
        if (bindingVector.size() > 0)
        {
            Iterator iterator = bindingVector.iterator();
            while (iterator.hasNext())
            {
                PossibleRequiredType bindingObject = (PossibleRequiredType) iterator.next();
                RequiredChildTypeContainer requiredChildTypeObject = bindingObject.getRequiredChildTypeContainer();
                requiredTypeVector.add(requiredChildTypeObject);
            }
        }
        CatalogOptionObject catalogOption = optionToUse.getCatalogPart();
        if (catalogOption != null)
        {
            Catalog catalog = catalogOption.getCatalog();
            // SIF children and the linked child require a catalog plus both the option id and the
            // type id.
            if (catalog != null && optionToUse.getId() != null && currentType.getId() != null)
            {
                List sifChildren = catalog.getPossibleSifChildren(optionToUse.getId(), currentType.getId());
                if(sifChildren.size() > 0)
                {
                	requiredTypeVector.addAll(sifChildren);
                }
                // The linked child is found by the first non-blank SKU on this entity or its
                // ancestors, which may be null.
                PossibleSifChild linkedChild = catalog.getLinkedChild(getPartSKU(), currentType.getId(), optionToUse.getId());
                if(linkedChild != null)
                	requiredTypeVector.add(linkedChild);
                
            }
        }
        return requiredTypeVector;
    }
    
    /**
     * Returns this entity's SKU if it is non-blank; otherwise walks up parents while they are
     * TypeableEntity. Example: own SKU "  " and parent SKU "A1" gives "A1". It returns null if no
     * typed ancestor has one.
     */
    private String getPartSKU()
    {
    	String sku = null;
    	String candidateSKU = getSKU();
	    if(candidateSKU != null && ! candidateSKU.trim().isEmpty())
	    {
	    	sku = candidateSKU;
	    }
	    EntityObject parent = getParentEntity();
	    while(sku == null && parent instanceof TypeableEntity )
	    {
	    	candidateSKU = ((TypeableEntity)parent).getSKU();
	    	if(candidateSKU != null && ! candidateSKU.trim().isEmpty())
			{
				sku= candidateSKU;
			}
	    	parent = parent.getParentEntity();
	    }
    	return sku;
    }
    
	/**
	 * Builds an attribute from only the first proxy of the generic container (the loop breaks at
	 * once) and returns its string value. It returns null when there is no container or the
	 * container has no proxies.
	 */
	public static String getAttributeValue(TypeObject currentType,
			OptionObject currentOption, String string) 
	{
		// take the value of the first dynamic attribute of the option
		GenericAttributeContainer container = Solution.getGenericAttribute(
				currentType, currentOption);
		Attribute descriptionAttribute = null;
		
		if (container != null) 
		{
			AttributeProxy[] attributeProxyArray = container.getAttributes();
			for (AttributeProxy attributeProxy : attributeProxyArray) 
			{
				descriptionAttribute = Attribute.createAttributeObject(
						attributeProxy.getAttributeClass(), attributeProxy
								.getKey(), container
								.getAttribute(attributeProxy));
				break;
			}
		}

		String descriptionAttributeValue = null;
		if (descriptionAttribute != null) 
		{
			descriptionAttributeValue = descriptionAttribute
					.getValueAsString();
		}

		return descriptionAttributeValue;
		
	}
    /**
     * For a finish type it uses this entity's catalog option; for a com type it uses the passed
     * catalog option. The image comes from the texture path and file attributes and is kept only
     * if readable. Otherwise ICE_COM gets the com image, or the option icon is used. A null result
     * falls back to getOptionIcon(null).
     */
    public File getFinishImage(OptionObject aLocalCurrentOption){
		File fOptionIcon = null;
    	OptionObject thisCurrentOption = getCurrentOption();
		if ((getCatalogType() == CatalogOptionObject.Type.finish && thisCurrentOption instanceof CatalogOptionObject) ||
				(getCatalogType() == CatalogOptionObject.Type.com && aLocalCurrentOption instanceof CatalogOptionObject))
    	{
			// If local variable aLocalCurrentOption is a CatalogOptionObject when this BCO is a COM type use the local variable to get CO related attributes
    		if ( (getCatalogType() == CatalogOptionObject.Type.com)) thisCurrentOption = (CatalogOptionObject) aLocalCurrentOption;
    		CatalogOptionObject catalogOption = (CatalogOptionObject) thisCurrentOption;
    		
			// Only the texture path falls back to this entity's own lookup; the texture file must
			// come from the catalog mapping.
			Attribute textPathAttr = catalogOption.mapDynamicAttribute("Finish_Texture_Path", aLocalCurrentOption, this);
			if (textPathAttr == null)
				textPathAttr = this.getAttributeObject("Finish_Texture_Path");

			Attribute imageFileAttr = catalogOption.mapDynamicAttribute("Finish_Texture_File", aLocalCurrentOption, this);
	    	if ((textPathAttr != null) && (imageFileAttr != null))
	    	{
	    		String fileName = textPathAttr.getValueAsString();
	    		if (IceBoxApp.ICE_ROOT != null) fileName = fileName.replace("ICE_ROOT", IceBoxApp.ICE_ROOT);
	    		if (IceBoxApp.CATALOG_ROOT != null) fileName = fileName.replace("CATALOG_ROOT", IceBoxApp.CATALOG_ROOT);
				// Placeholders are replaced and the file name is appended with no separator, so
				// the path value must end with one. Example: "CATALOG_ROOT/tex/" plus "oak.jpg"
				// gives the catalog root followed by "/tex/oak.jpg".
				fileName += imageFileAttr.getValueAsString();
	
				File temp = new File(fileName);
				if (temp.canRead()) fOptionIcon = temp;
	    	}
	    	else
	    	{
	    		// if attributes not found, use com.jpg
	    		if (aLocalCurrentOption.getId().equals("ICE_COM"))
	    		{
	    			fOptionIcon = new File(Path.PATH_COM_COM_JPG);
	    		}
	    	}
    	}
		else
		{
			if (aLocalCurrentOption.getId().equals("ICE_COM"))
			{
				fOptionIcon = new File(Path.PATH_COM_COM_JPG);
			}
			else fOptionIcon = getOptionIcon(aLocalCurrentOption);			
		}
		//if we're still null here, give them the new image for no selection. 
		if(fOptionIcon == null)
		{
			fOptionIcon = getOptionIcon(null);
		}
		return fOptionIcon;
    }
    
    /**
     * Appends the O1 dynamic attribute as a price. Example: description "Oak" with O1 "25" gives
     * "Oak ($25)"; a null price leaves just "Oak".
     */
    public String getPriceDescription(OptionObject aLocalCurrentOption)
    {
    	String optionDescription = getDescription(aLocalCurrentOption);
    	String optionPrice = CatalogOptionObject.getDynamicAttribute("O1",aLocalCurrentOption,getCurrentType());
    	
    	return optionDescription + (optionPrice == null ? "" : " ($" + optionPrice + ")");
    	
    }
    
    /**
     * Find the OD attribute of the OptionObject for the current type.
     * 
     * @param anOption The OptionObject for which you want the value.
     * 
     * @return "OD" is the Option Description. If not found, returns "getDescription()" from the OptionObject.
     */
    public String getDescription(OptionObject anOption)
    {
    	return getDescription(anOption, getCurrentType());
    }
    
    /**
     * Find the OD attribute of the OptionObject for the given type.
     * 
     * @param anOption The OptionObject for which you want the value.
     * 
     * @return "OD" is the Option Description. If not found, returns "getDescription()" from the OptionObject.
     */
    public static String getDescription(OptionObject anOption, TypeObject aType)
    {
    	// The option's own description is used only when OD is null, so a present OD value always
    	// wins.
    	String partOD = CatalogOptionObject.getDynamicAttribute("OD",anOption,aType);
    	String optionDescription = partOD == null ? anOption.getDescription() : partOD;
    		
		return optionDescription;
    }
    
    
    @Override
    public String getDescription()
    {
        return getDescription(getCurrentOption());
    }

	/**
	 * After loading, makes sure a description-indicator attribute exists; entities saved without
	 * one get one created here.
	 */
	@Override
	public void loadSelfFromXMLGeneral(Node xmlElement, IceEntity iceentity, PersistentFileManager.FileReader reader) 
	{
		super.loadSelfFromXMLGeneral(xmlElement, iceentity, reader);
        upgradeDynamicIndicator();
	}
	
	/**
	 * If there is no attribute that represents the indicator for this entity,
	 * look at all attributes and see if they are all not to reflect all the way down.  If that is the case, then leave the indicator for the entity
	 * to not-reflect.
	 */
	private final void upgradeDynamicIndicator() 
	{
		Attribute dynamicIndicatorAttr = getAttributeObject(getDynamicAttribute());
		if (dynamicIndicatorAttr == null)
		{
			// One own attribute that is both dynamic and wants to reflect makes the created
			// indicator reflective; otherwise it is left non-reflective.
			boolean hasReflective = false;
			String[] attributeKeyList = this.getAttributeKeys();
			for (String att : attributeKeyList) 
			{
				Attribute catalogOptionAtrobiute = this.getAttributeObject(att.toString());
				if (catalogOptionAtrobiute.isDynamic() && catalogOptionAtrobiute.isWantToReflect())
				{
					hasReflective = true;
					break;
				}
			}
			createDynamicIndicator(hasReflective);
		}
	}
	
	/**
	 * Registers a dynamic option proxy for the catalog type and key, then creates the attribute
	 * with the option's Option_Indicator value. The attribute is re-read by key, and reflection is
	 * set only when requested and the attribute exists. It may return null.
	 */
	private final Attribute createDynamicIndicator(final boolean wantToReflect)
	{
		final String dynamicAttribute = getDynamicAttribute();
		final String optionID = getOptionIndicator();
		ICEBroker.createDynamicProxy(getCatalogType(), dynamicAttribute, OptionAttributeProxy.class);
		createNewAttribute(dynamicAttribute, optionID);
		Attribute descriptionAttribute = getAttributeObject(getDynamicAttribute());
		if (wantToReflect && (descriptionAttribute != null)) descriptionAttribute.setWantToReflect(true);
		return descriptionAttribute;
	}
	
    /**
     * Does nothing unless an Option_Indicator attribute exists. A missing description indicator is
     * created as reflective. Reflective defaults are handled only in the main solution and only
     * outside type loops. The indicator is then re-read, because that handling may have replaced
     * it, and its value is copied into Option_Indicator.
     */
    public final void handleDyanmicIndicators() 
    {
        final Attribute optionAttribute = getAttributeObject("Option_Indicator");
        if(optionAttribute != null)
        {
        	Attribute descriptionAttribute = getAttributeObject(getDynamicAttribute());
        	if(descriptionAttribute == null)
        	{
        		descriptionAttribute = createDynamicIndicator(true);
        	}

        	// Handle reflective defaults for this CatalogOption
            Solution solution = getSolution();
            if (solution != null && solution.isMainSolution())
            {
            	// Do not handle reflective defaults if this CatalogOption is part of an infinite loop.
    		    if(!isPartOfInfiniteLoop()) 
    		    {
    				// Handle reflective defaults and get new descriptionAttribute.
    		    	handleReflectiveDefaultsInternal(descriptionAttribute);
    		    }
                descriptionAttribute = getAttributeObject(getDynamicAttribute());
            }
            if(descriptionAttribute != null) 
            {
                optionAttribute.setCurrentValueAsString(descriptionAttribute.getValueAsString());
            }
        }
    }

	@Override
	public Question doesQuestionExistForAttribute(String attributeKey) 
	{
		Question foundQuestion = null;
		// Only the description-indicator key can match, and then the first question in the
		// collection is returned; every other key yields null.
		if (questions != null && attributeKey != null)
		{
			Attribute descriptionAttribute = getAttributeObject(getDynamicAttribute());
			// If the attribute is a descriptionAttribute
			if(descriptionAttribute != null && attributeKey.equals(descriptionAttribute.getKey()))				
			{
				Iterator<Question> temp = questions.iterator();
			    if (temp.hasNext())
				{
			        foundQuestion = temp.next();
			    }
			}
		}
		return foundQuestion;
	}

	/**
	 * Look through the ancestoral lineage starting with our parent to see if "OUR" type is in this entity's ancestoral lineage.
	 * If it is, then return true, otherwise return false.
	 */
	@Override
	public boolean findLoop(IceEntity parent)
	{
		final TypeObject ourType = getCurrentType();
		boolean retVal = false;
		
		IceEntity actuallyAnEntity = parent;
		while(actuallyAnEntity != null && !retVal)
		{
			IceTypedProvisoryAspect typedAspect =  
				actuallyAnEntity.findAspect(IceTypedProvisoryAspect.class);
			if(typedAspect != null && typedAspect.getType().getId().equals(ourType.getId()))
			{
				AttributeProxy indicator = AttributeProxy.getAttributeProxyByKey(ourType.getDescriptionIndicator());
				if(indicator != null)
				{
					indicator.setPartOfInfiniteLoop(true);
				}
				return true;			
			}
			else
			{
				actuallyAnEntity = NodeAspectUtilities.getParent(actuallyAnEntity);
			}
			
		}

		return retVal;
	}
	
	/**
	 * Only attributes in the own map are checked; proxies of dynamic-map attributes are not
	 * consulted.
	 */
	@Override
	public boolean isPartOfInfiniteLoop()
	{
		boolean retVal = false;
		for (Attribute attr : this.getAttributeHashMap().values()) 
		{
			AttributeProxy proxy = attr.getAttributeProxy();
			if(proxy.isPartOfInfiniteLoop())
			{
				retVal = true;
				break;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Only the description-indicator key counts as local.
	 */
	@Override
	public boolean isLocalAttribute(String attributeKey)
	{
		if(attributeKey.equals(getDynamicAttribute()))
			return true;
		return false;
	}

	public final String getOptionIndicator()
	{
		return getOptionIndicator(getCurrentOption());
	}

	/**
	 * Returns null when the option has no Option_Indicator value; getAttributePossibleValues skips
	 * such options.
	 */
	public final static String getOptionIndicator(OptionObject anOptionObject) 
	{
		String keystr = anOptionObject.getAttributeValueAsString("Option_Indicator");
		return keystr;
	}

	/**
	 * Get the Option Indicator and Description values from each option object and add each to and instance of the PossibeValue class.
	 * <br><br>Add this instance of PossibleValue to a collection.
	 * <br>If an attribute exists to validate Custom_Indicator, use that to see if COM option should be added to dropdown.
	 *  
	 * @param aKey
	 * @param buildPictures
	 * 
	 * @return A collection of PossibleValues that contains for each OptionObject:<br>
	 * The Option's indicator value as its unique Key.<br>
	 * The Option's Description value as its Description to show in the Dropdown.<br>
	 * The image File returned from getFinishImage(~OptionObject) when buildPictures is set.<br>
	 *  
	 */
	@Override
	public Collection<PossibleValue> getAttributePossibleValues(String aKey, boolean buildPictures, TypeObject targetType)
	{
		// imageFile is set only when buildPictures is true; otherwise every entry carries null.
		Collection<PossibleValue> values = new Vector();
		OptionObject currentOption = null;
		String unused = "";
		File imageFile = null;
		Iterator iterator = this.getCurrentType().getPossibleOptionVector().iterator();
		
		while (iterator.hasNext()) 
		{
			currentOption = (OptionObject) iterator.next();
			String optionIndicator = getOptionIndicator(currentOption);
			
			// Options lacking an indicator, or whose Custom_Indicator disagrees with this
			// entity's, are left out of the dropdown.
			if(optionIndicator == null || (this.validateOptionForCOM(currentOption) == false))
			{
				continue;
			}
			String description = getDescription(currentOption);
			if (buildPictures) 
			{
				imageFile = getFinishImage(currentOption);
			}
			// The large-view flag defaults to false when the option does not define it.
			boolean showLargeImage = currentOption.getAttributeValueAsBoolean("Option_Icon_Show_Large_View", false);
			values.add(new PossibleValue(optionIndicator, getAttributePossibleDescription(aKey, description, getCurrentType()), imageFile, true, showLargeImage));
		}

		
		return values;
	}
	
	private boolean validateOptionForCOM(OptionObject aCOM) 
	{
		/*
		 * If a COM option has Custom_Indicator value that matches then add it to the collection otherwise don't. 
		 */
		boolean customIndicatorValue = false;
		// This entity's Custom_Indicator counts only as a BooleanAttribute; otherwise it is taken
		// as false.
		Attribute targetCustomIndicatorAttribute = this.getAttributeObject("Custom_Indicator");
		
		if(targetCustomIndicatorAttribute != null && targetCustomIndicatorAttribute instanceof BooleanAttribute)
		{
			customIndicatorValue=((BooleanAttribute)targetCustomIndicatorAttribute).getCurrentValue();
		}
		
		//else use false
		
		Attribute customAttr = aCOM.getAttributeObject("Custom_Indicator");
		// An option passes when it lacks a boolean Custom_Indicator or its value equals this
		// entity's. Example: entity true and option false excludes it; an option without the
		// attribute always passes.
		return customAttr == null || !(customAttr instanceof BooleanAttribute) || ((BooleanAttribute) customAttr).getCurrentValue() == customIndicatorValue;
		
	}

	// Cache of possible values per attribute key and type.
	private static HashMap<String, Collection<PossibleValue>> attributeType = new HashMap<String, Collection<PossibleValue>>();
	
	/**
	 * Results are cached by key plus type id, for example "Color:T1" for key "Color" and type id
	 * "T1". Later calls return the same collection instance. Unlike the instance variant, it skips
	 * null descriptions, applies no Custom_Indicator filter and builds no images.
	 */
	public static Collection<PossibleValue> getAttributePossibleValuesForCatalogMap(String aKey, TypeObject type)
	{
		String hashKey = aKey+":"+type.getId();
		if (attributeType.containsKey(hashKey)) return attributeType.get(hashKey);
		
		Collection<PossibleValue> values = new Vector();
		OptionObject currentOption = null;
		String unused = "";
		Iterator iterator = type.getPossibleOptionVector().iterator();
		
		while (iterator.hasNext()) 
		{
			currentOption = (OptionObject) iterator.next();
			String optionIndicator = getOptionIndicator(currentOption);
			
			if(optionIndicator == null)
			{
				continue;
			}
			String description = getDescription(currentOption,type);
			if (description == null) 
			{
				continue;
			}
			values.add(new PossibleValue(optionIndicator, getAttributePossibleDescription(aKey, description, type), null));
		}
		
		attributeType.put(hashKey, values);
		return values;
	}

	/**
	 * Lists the indicators of getAttributePossibleValues in option order, built without pictures.
	 */
	public Collection<String> getAttributePossibleValuesAsString(String aKey)
	{
		Vector<String> Keys = new Vector();
		Collection PossibleVIs =  getAttributePossibleValues(aKey, false, null);
		Iterator it = PossibleVIs.iterator();
		
		while(it.hasNext())
		{
			PossibleValue pv = (PossibleValue) it.next();
			//Cannot use KEY, because we used Key as optionIndicator
			String optionIndicator  = pv.getValue();
			Keys.add(optionIndicator);
		}
		
		return Keys;
	}

	/**
	 * Returns the field itself, so changes made by callers affect this entity's lookups directly.
	 */
	public AttributeHashMapWithUndo getDynamicAttributeHashMap() 
	{
		return this.dynamicAttributeHashMap;
	}

	/**
	 * A parent's answer decides; the superclass rule applies only when there is no parent.
	 */
	@Override
	public boolean shouldBeReplacedByPreconfig()
	{
		EntityObject parent = getParentEntity();
		if(parent != null)
			return parent.shouldBeReplacedByPreconfig();
		
		return super.shouldBeReplacedByPreconfig();
	}

	@Override
	public boolean shouldBeIncludedUnderPanelBuilder()
	{
		
		return super.shouldBeIncludedUnderPanelBuilder();
	}
	
	/**
	 * The superclass is called exactly once on every path. A reflective own attribute marks the
	 * entity modified and returns early. Otherwise a reflective dynamic attribute marks it
	 * modified. With no current option, neither loop runs.
	 */
	@Override
    public void prepareToHandleDefaults()
    {
		// If any reflective attributes on this CO, set modified to true.
        if(currentOption != null)
        {
            for (Map.Entry<String, Attribute> att : this.getAttributeHashMap().entrySet())
            {
                if (isReflectiveAttribute(att.getValue())) 
                {
                	setModified(true);
                	super.prepareToHandleDefaults();
                	return;
                }
            }
            for (Map.Entry<String, Attribute> att : this.getDynamicAttributeHashMap().entrySet())
            {
                if (isReflectiveAttribute(att.getValue())) 
                {
                	setModified(true);
                	break;
                }
            }
        }
        super.prepareToHandleDefaults();
    }
	
	// Overriden so handleDyanamicIndicators will be used to handle reflective defaults
	// using the indicator.
	@Override
    public boolean handleReflectiveDefaults(boolean wantToRetry)
    {
        return false;
	}
	
	// Overriden so handleDyanamicIndicators will be used to handle reflective defaults
	// using the indicator.
	@Override
    public boolean handleReflectiveDefaults()
    {
        return false;
	}
	
	/**
	 * Dynamic attributes such as Profile and FinishColor have indicator attributes that are indicator/reference attributes and should not normally show a question mark.<br>
	 * The indicator/reference attributes are INVISIBLE and INDICATOR<br>
	 * @return True if the attribute is not visible and is an indicator attribute.<br>
	 * False if the attribute has either of those properties changed
	 */
	@Override
	protected boolean doesIndicatorHaveCorrectFlagsForQuestionMarkDisplay(AttributeProxy proxy)
	{
		return !proxy.isVisible() && proxy.isIndicator();
	}

	/**
	 * The displayed node name is always the type's description. Example: identifier "Walnut", type
	 * "Finish", default "Oak" gives "ICE is using: Walnut", then "Instead of the intended Finish:
	 * Oak", then the availability note.
	 */
	@Override
	protected String createWarningString(String actualUsedName, String defaultName, String actualUsedIdentifier)
	{
		String nodeName = actualUsedName;
		TypeObject type = getCurrentType();
		if(type == null)
		{
			throw new IllegalArgumentException("BasicCatalogOption's Type is NULL");
		}
		nodeName = type.getDescription();
		
		return "ICE is using: " + actualUsedIdentifier + "\n" 
			+ "Instead of the intended "+ nodeName + ": " + defaultName
						+ "\n(Other selections make it no longer available)";
	}
	/**
	 * The question is marked user-defined for finish, com and grade catalog types, compared by id.
	 */
	@Override
	protected Question createQuestion(Collection<EntityObject> entities, String labelText, String unusedText1, String questionText, String leftTabText, boolean bctrue)
	{
		boolean showWarningAboutDifferentFromRest = false;
		
		if(this.getCatalogType().getId().equals(CatalogOptionObject.Type.finish.getId()) || this.getCatalogType().getId().equals(CatalogOptionObject.Type.com.getId()))
		{
			showWarningAboutDifferentFromRest = true;
		}
		
		boolean isGrade =this.getCatalogType().getId().equals(CatalogOptionObject.Type.grade.getId());
		boolean userDefined = showWarningAboutDifferentFromRest || isGrade;
		Question  question = new BasicCatalogQuestion(entities, labelText, unusedText1, questionText, leftTabText, userDefined);
		return question;
		
	}
    /**
     * If this is a moving to the similar type (First or second cousins)
     *
     * 1 if the new type uses the selections of our type
     * then for any attributes in the original type
     * that match to the new type (have the same key)
     * set the new value if possible.
     */
    public void handleTypeChange(TypeObject oldType, TypeObject newType)
    {
        String oldNode = oldType.getDescription();
        String newNode = newType.getDescription();

        String oldAlternateNodeName = Solution.getWorldAlternateAttributeNames().get(oldNode);
        if(oldAlternateNodeName == null)
        {
            oldAlternateNodeName = "mine";
        }
        String newAlternateNodeName = Solution.getWorldAlternateAttributeNames().get(newNode);
        if(newAlternateNodeName == null)
        {
            newAlternateNodeName = "his";
        }
        
        if(!(newNode.equals(oldNode) || newAlternateNodeName.equals(oldNode) || oldAlternateNodeName.equals(newNode) || newAlternateNodeName.equals(oldAlternateNodeName)))
        {
            return;
        }
        String currentDefaultValue = this.getAttributeValueAsString(newType.getDescriptionIndicator());
        
        String oldAttributeKey = oldType.getDescriptionIndicator();
        Attribute oldAttribute = this.getAttributeObject(oldAttributeKey);
        // A non-reflective old attribute takes the matching value from the new type's possibles,
        // with indicators synced before the write. When the old attribute is absent and a plugin
        // approves, the new-key attribute is recreated under the old key, keeping its value and
        // flags, and then removed.
        if((oldAttribute != null) && !oldAttribute.isWantToReflect())
        {
            String newValue = AttributeUtilities.retrieveMatchingAttributeValueFromPossibles(
                true, oldAttributeKey, newType.getDescriptionIndicator(), oldType, newType, currentDefaultValue);
            
            if(newValue != null)
            {
	            	// Update OptionIndicator attribute and (nonUser attr) DynamicIndicator attribute.
	            	handleDyanmicIndicators();
	            modifyAttributeValue(oldAttributeKey, newValue);
	            setModified(true);
        	}
        }
        else if ((oldAttribute == null) && checkPluginForTypeChange(this.getParentEntity()))
        {       	
        	
        	Attribute newAttribute = this.getAttributeObject(newType.getDescriptionIndicator());
        	
        	
        	createNewAttribute(oldAttributeKey, currentDefaultValue);
        	
        	oldAttribute = this.getAttributeObject(oldAttributeKey);
        	
        	if(newAttribute != null)
        	{
        		oldAttribute.setWantToReflect(newAttribute.isWantToReflect());
        		oldAttribute.setEditedByUser(newAttribute.isEditedByUser());
        	}
        	removeAttribute(newType.getDescriptionIndicator());
        	
        }
     }
    
     
    /**
     * The non-short-circuit OR means every adapter is asked even after one returns true; with no
     * adapters the result is false.
     */
    public boolean checkPluginForTypeChange(EntityObject parent)
    {
    	boolean toReturn = false;
    	Collection<IceCoreFeatureAdapter> adapters = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
    	for(IceCoreFeatureAdapter plugin : adapters)
    	{
    		toReturn |= plugin.handleTypeChangeInCatalogPart(parent);
    	}
        return toReturn;
    }
    
    @Override
    public String getQuoteDescription()
    {
    	return this.getDescription();
    }
    
    /**
     * Fills the dynamic map the way modifyCurrentOption does, but without clearing it first,
     * before the superclass builds the frame structure.
     */
    @Override
    protected void validateAllChildrenTypeToCreateFrameStructureFromDB()
    {
    	if(this.getCurrentOption() != null)
    	{
    		 CatalogOptionObject catalogOption = this.getCurrentOption().getCatalogPart();
    	        
    	        if (catalogOption != null)
    	        {
    	            handleDynamicAttributes();
    	            mapDynamicAttributes(catalogOption);
    	        }
    	}
    	super.validateAllChildrenTypeToCreateFrameStructureFromDB();
    }
    /**
     * Passing null cancels a pending upgrade, because solve checks for null before upgrading.
     */
    public void setUpgrade(OptionObject upgrade) 
	{
		// Option whose catalog part name is applied to the dynamic attribute on the next solve.
		this.upgrade = upgrade;
	}

	/**
	 * Uses its own PresetMaterialID, or else recurses through tree parents while they are
	 * BasicCatalogOption. It returns null once a parent of another kind, or no parent, is reached.
	 */
	public String getPresetMaterialID()
	{
		String macID = this.getAttributeValueAsString("PresetMaterialID");
		if(macID == null)
		{
			TreeNode parent = this.getParent();
			if(parent instanceof BasicCatalogOption) {
				macID = ((BasicCatalogOption)parent).getPresetMaterialID();
				}
			}
		return macID;
		}
	}
