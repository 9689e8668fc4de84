package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.quote.QuoteMaterialContainer;
import net.lanmerex.icelib.report.IgnoreSkuQuoteReportable;
import net.lanmerex.icelib.report.IndicatorQuoteReportable;
import net.lanmerex.icelib.report.QuoteReportable;
import net.lanmerex.icelib.report.ReportLevelOptimizeQuoteReportable;
import net.lanmerex.icelib.report.quote.Quotable;
import net.lanmerex.icelib.undo.iceobjects.AttributeHashMapWithUndo;
import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.OptionIndicatorable;
import net.dalmedex.icecore.basemodule.interfaces.TypeableInterface;

import org.apache.log4j.Logger;

/**
 * Typeable entity that keeps its own attribute map alongside the current option's attributes;
 * lookups check the local map first and fall back to the option.
 */
public class TypeableEntity extends EntityObject implements TypeableInterface,
        Quotable,
        QuoteReportable,
        ReportLevelOptimizeQuoteReportable,
        IndicatorQuoteReportable,
        IgnoreSkuQuoteReportable,
        DrawingNumberCalculatable,
        OptionIndicatorable {
    
    private static Logger logger = Logger.getLogger(TypeableEntity.class);
    
    protected TypeObject currentType;
    protected LightWeightTypeObject lwTypeCreatedFrom = null;
    protected OptionObject currentOption;

    /**
     * Cleared by compileMaterialList but never filled in this class; the quote containers go into
     * materials.
     */
    protected Vector materialsList = new Vector();
    
    protected Vector<QuoteMaterialContainer> materials = new Vector<QuoteMaterialContainer>();

    private HashMap namedPointHashMap = null;

    /**
     * Carries local attribute values over after the option changes: copies the old local map,
     * rebuilds it from the option, then decides per key whether the old local value survives.
     */
    @Deprecated
    public void migrateAttributeHashMap() {
        HashMapWithUndo attributeCopyOfOldList = new HashMapWithUndo();
        // whacking in all the local values
        Iterator localEntries = getAttributeHashMap().keySet().iterator();
        while (localEntries.hasNext()) {
            String sField = (String) localEntries.next();
            attributeCopyOfOldList.put(sField, getAttributeHashMap().get(sField));
        }
        buildAttributeHashMap();

        Attribute attrPropagationFromMom = null;
        Attribute attrInLocalList = null;
        String[] keysCopy = (String[]) attributeCopyOfOldList.keySet().toArray(
                new String[attributeCopyOfOldList.keySet().size()]);
        String[] keysPropagation = getAttributeKeys();

        // Keys are matched case-insensitively, so an old key may differ in case from the rebuilt
        // one; the new attribute is fetched with the old key's spelling.
        loop1: for (int i = 0; i < keysPropagation.length; i++) {
            for (int j = 0; j < keysCopy.length; j++) {
                if (keysCopy[j].equalsIgnoreCase(keysPropagation[i])) {
                    // found a match
                    attrInLocalList = (Attribute) attributeCopyOfOldList
                            .get(keysCopy[j]);
                    if (attrInLocalList != null) {
                        String sAttrLocal = attrInLocalList.getValueAsString();

                        attrPropagationFromMom = getAttributeObject(keysCopy[j]);
                        String sAttrInParent = attrPropagationFromMom.getValueAsString();

                        // Static indicators always come from the option and are never overridden
                        // locally.
                        if (attrPropagationFromMom.getAttributeProxy().isIndicator()
                                && attrPropagationFromMom.getAttributeProxy().isStatic()) {
                            // Skips every remaining old key for this new key, not only the current
                            // match.
                            continue loop1;
                        }

                        if (!shouldThisAttributeBeAddedToEntitysHashMapOrNot(attrPropagationFromMom)) {
                            continue loop1;
                        }

                        // Non-static indicator: the old local value wins only if it did not ask to
                        // inherit.
                        if (attrInLocalList.getAttributeProxy().isIndicator()
                                && !attrInLocalList.getAttributeProxy().isStatic()) {

                            if (!attrInLocalList.isLikeToInherit()) {
                                // Same value as the new option, so the old local object is kept
                                // with its flags.
                                if (attrInLocalList.getValueAsString().equals(
                                        attrPropagationFromMom.getValueAsString())) {
                                    // Otherwise the new option's attribute goes in, but it takes
                                    // over the user-edited flag and inheritance is switched off,
                                    // so it behaves like a local edit.
                                    putAttributeInLocalHashmap(attrInLocalList.getKey(),
                                            attrInLocalList);
                                } else {
                                    // put attrPropagationFromMom into the hashmap
                                    putAttributeInLocalHashmap(attrInLocalList.getKey(),
                                            attrPropagationFromMom);
                                    if (!attrInLocalList.isWantToReflect()) {
                                        attrPropagationFromMom.setWantToReflect(false);
                                    }
                                    attrPropagationFromMom.setLikeToInherit(false);
                                    attrPropagationFromMom
                                            .setEditedByUser(attrInLocalList
                                                    .isEditedByUser());
                                    // Clearing the flag on the old attribute matters later: the
                                    // leftover pass re-adds edited attributes even when the key
                                    // already exists, which would overwrite the new value.
                                    if(attrInLocalList.getAttributeProxy().isOverrideMigrateAttributeHashMap()) {
                                    	attrInLocalList.setEditedByUser(false);
                                    }
                                }
                            } else {
                            	// Inheriting indicator: kept locally unless its proxy opts out of
                            	// migration.
                            	if(!attrInLocalList.getAttributeProxy().isOverrideMigrateAttributeHashMap()) {
                            		putAttributeInLocalHashmap(attrInLocalList.getKey(),
                                    attrInLocalList);
                            	}
                            }
                        } else {
                            // Plain attributes that allow inheritance are always kept.
                            if (!attrInLocalList.getAttributeProxy().isIndicator()
                                    && attrInLocalList.isAllowsInheritance()) {
                                putAttributeInLocalHashmap(attrInLocalList.getKey(),
                                        attrInLocalList);
                            } else if (attrInLocalList.isAllowsInheritance()
                                    || attrInLocalList.getAttributeProxy().isStatic()
                                    || attrInLocalList.getAttributeProxy().isIndicator()
                                    || (!attrInLocalList.isReadOnly() && attrInLocalList
                                            .getOwner() == this)) {
                                // Remaining cases keep the old attribute only when its value
                                // differs, ignoring case, from the new option's value.
                                if (!sAttrLocal.equalsIgnoreCase(sAttrInParent)) {
                                    // it is not the same
                                    putAttributeInLocalHashmap(attrInLocalList.getKey(),
                                            attrInLocalList);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Receives the whole old copy, including keys already settled above; the filter decides
        // what is re-added.
        handleLeftOverAttributes(attributeCopyOfOldList);
    }

    @Deprecated
    protected void handleLeftOverAttributes(HashMapWithUndo<String, Attribute> attributeCopyOfOldList) {
        Collection leftOverAttributes = null;
        if (attributeCopyOfOldList instanceof AttributeHashMapWithUndo) {
            leftOverAttributes = ((AttributeHashMapWithUndo) attributeCopyOfOldList)
                    .values();
        } else {
            leftOverAttributes = attributeCopyOfOldList.values();
        }

        Iterator iterLostAttributes = leftOverAttributes.iterator();

        while (iterLostAttributes.hasNext()) {
            Attribute attributeLeftOver = (Attribute) iterLostAttributes.next();

            if (shouldLocallyAddLeftOverAttributeFromMigration(attributeLeftOver)) {
                putAttributeInLocalHashmap(attributeLeftOver.getKey(), attributeLeftOver);
            }
        }
    }
    
    @Deprecated
    public void handleLeftOverAttributesPublic(HashMapWithUndo<String, Attribute> attributeCopyOfOldList) {
    	handleLeftOverAttributes(attributeCopyOfOldList);
    }

    @Deprecated
    protected boolean shouldLocallyAddLeftOverAttributeFromMigration(
            Attribute attributeLeftOver) {
		// Parsed as (!(...)) || edited || dynamic, since && binds tighter than ||. User-edited and
		// dynamic attributes are re-added even if the option already holds the key.
		boolean addToCurrentEntity=
            true &&
            // keep the old attribute only if the new option doesn't already hold it,
            // it isn't cleaned up, isn't forced to inherit and may stay locally
            !(
                    containsAttributeKey(attributeLeftOver.getKey())
                            || shouldCleanup(attributeLeftOver.getAttributeProxy())
                            || attributeLeftOver.isForceInheritance() || (!attributeLeftOver.isAllowsInheritance() && attributeLeftOver.getAttributeProxy().isStatic())) ||
            // attributes the user edited are always carried over
            attributeLeftOver.isEditedByUser() ||
            attributeLeftOver.getAttributeProxy().isDynamic();
        return addToCurrentEntity;
    }
    
    public boolean shouldLocallyAddLeftOverAttributeFromMigrationPublic(
            Attribute attributeLeftOver) {
    	return shouldLocallyAddLeftOverAttributeFromMigration(attributeLeftOver);
    }

    /** ************************** PROPAGATE ATTRIBUTES ********************************** */

    // rebuilds the attribute hashmap based off the option's list
    @Deprecated
    public final void buildAttributeHashMap() {
        // With no option the local map is left as it is, not cleared.
        if (getCurrentOption() == null) {
        } else {

            HashMap optionAttributeList = getCurrentOption().getAttributeList();

            // loop for the current option's attributes
            // CONTAINS ATTRIBUTE OBJECTS
            getAttributeHashMap().clear();

            Attribute attr = null;

            // Static attributes stay on the option only, unless they are user strings or static
            // indicators.
            for (String key : (Set<String>) optionAttributeList.keySet()) {
                attr = (Attribute) optionAttributeList.get(key);

                if (shouldThisAttributeBeAddedToEntitysHashMapOrNot(attr)
                        && (attr instanceof UserStringAttribute
                                || !attr.getAttributeProxy().isStatic() || (attr
                                .getAttributeProxy().isStatic() && attr.getAttributeProxy()
                                .isIndicator()))) {

                    // Cloned and re-owned so that edits on the entity never change the option's
                    // shared attribute.
                    Attribute attrClone = (Attribute) attr.clone();
                    attrClone.setOwner(this);
                    putAttributeInLocalHashmap(attrClone.getKey(), attrClone);
                }
            }
        }
    }

    /**
     * Hook for subclasses; it filters rebuild, migration and validation alike. Here every
     * attribute passes.
     */
    @Deprecated
    protected boolean shouldThisAttributeBeAddedToEntitysHashMapOrNot(Attribute attr) {
        return true;
    }

    /**
     * Adds option attributes missing from the local map; local values already present are left
     * untouched. currentOption must not be null.
     */
    @Override
    public void validateAttributesBetweenOptionAndEntity() {

        // Self created items
        HashMap attrHashMap = getAttributeHashMap();

        Attribute attrInCurrentOption = null;

        // Only the option's own keys are checked here.
        Set optionAttrList = currentOption.getOwnAttributeListKeys();

        // Check through all option items
        for (String key : (Set<String>) optionAttrList) {
            attrInCurrentOption = currentOption.getAttributeObject(key);

            // User strings are always recloned and replace any local entry, even an existing one.
            if (attrInCurrentOption instanceof UserStringAttribute) {
                // put in UserString to self list
                Attribute userStringAttributeSelf = (Attribute) attrInCurrentOption
                        .clone();
                userStringAttributeSelf.setOwner(this);
                putAttributeInLocalHashmap(key, userStringAttributeSelf);
                continue;

            }

            // Static attributes that populate their list from possible options are still copied
            // locally.
            AttributeProxy proxy = attrInCurrentOption.getAttributeProxy();
            // add attributes that are not static (or populate their list from the
            // possible options) and are not yet held locally
            if ((!proxy.isStatic() || proxy.isPopulateListFromPossibleOptions())
                    && !(attrHashMap.containsKey(key))
                    && shouldThisAttributeBeAddedToEntitysHashMapOrNot(attrInCurrentOption)) {
                // add it in
                Attribute clonedAttr = (Attribute) attrInCurrentOption.clone();
                clonedAttr.setOwner(this);
                editAttributeOnValidate(clonedAttr);
                putAttributeInLocalHashmap(key, clonedAttr);
            }
        }
    }
    
    public void editAttributeOnValidate(Attribute attr) {
        
    }

    public final void setCurrentTypeOnly(TypeObject typeObj) {
        currentType = typeObj;
    }

    /**
     * A null type or the same type is ignored; nothing is reloaded in either case.
     */
    public void setCurrentType(TypeObject typeObj) {
        if (typeObj == null) {
            // --error, cannot set to a null node
        } else if (typeObj == currentType) {
            // same type, nothing to do
        } else {

            // Loads the whole attribute map before the type and option change.
            getAttributeHashMap().loadAll();

            EntityObject parentContainer = (EntityObject) this.getParentEntity();

            if ((parentContainer != null)
                    && !(parentContainer instanceof EntityObject)) {
                TypeableEntity containingItem = (TypeableEntity) parentContainer;
                OptionObject parentOptionObject = containingItem.getCurrentOption();

                if (parentOptionObject.sizeOfTypeList() == 0) {
                    // NO TYPES IN LIST, KEEP OLD TYPE NODE
                } else {
                    if (parentOptionObject.containsReferenceToHeavyWeightType(typeObj)) {
                        currentType = typeObj;
                    } else {
                        currentType = (parentOptionObject.getType(0));
                    }
                }
            }
            else {
                currentType = typeObj;
            }

            // Must run after currentType is set, since the option is derived from the type.
            modifyCurrentOption(); // -- ALSO MODIFY THE OPTION WITH THE TYPE

        }
    }

    /*
     * Compares every quote-comparable attribute of this entity with the same
     * attribute of the given item. Returns false as soon as an attribute is
     * missing in the item or its value does not match.
     */
    public boolean compareAttributes(TypeableEntity item) {
        int i = 0;
        String temp = new String();
        boolean comparison = true;
        String debugErrorLog = "";
        // Zero disables every trace print below.
        int debug = 0;

        String[] attributeNames = null;
        attributeNames = getAttributeKeys();

        // Iterate through all attributes available in the root component
        for (i = 0; i < attributeNames.length; i++) {
            temp = attributeNames[i];

            // If attribute is quote comparable
            if (Solution.attributeProxyByName(temp).isQuoteComparable()) {
                // Only keys of this entity are checked; attributes found only on the item do not
                // affect the result. A key missing on the item makes the result false.
                if ((item.containsAttributeKey(temp))) {
                    if (debug != 0)
                        System.out
                                .println("\t[TypeableEntity:compareAttributes] Seq[2] Attribute "
                                        + temp + " is in both entities");

                    Attribute temp_attr = item.getAttributeObject(temp);
                    Attribute other_attr = getAttributeObject(temp);

                    // A mismatch counts only when both the proxy and the item's attribute are
                    // quote-comparable.
                    if ((temp_attr.compareTo(other_attr) != 0) && temp_attr.isQuoteComparable()) {
                        if (debug != 0)
                            System.out
                                    .println("\t[TypeableEntity:compareAttributes] Seq[3] Attribute value of "
                                            + temp
                                            + " does not match the value in the other object. V1: "
                                            + temp_attr.getValueAsString() + ", V2: "
                                            + other_attr.getValueAsString()
                                            + ", Cmp: "
                                            + temp_attr.isQuoteComparable());
                        comparison = false;
                        debugErrorLog = "Attribute is quote-comparable but values don't match (this: "
                                + other_attr.getValueAsString()
                                + "; temp: " + temp_attr.getValueAsString();
                    } else if (debug != 0)
                        System.out
                                .println("\t[TypeableEntity:compareAttributes] Seq[3] Attribute value of "
                                        + temp
                                        + " matches the value in the other object");
                } else {
                    comparison = false;
                    debugErrorLog = item.getOptionId() + " doesn't have attribute "
                            + temp;
                    if (debug != 0)
                        System.out
                                .println("\t[TypeableEntity:compareAttributes] Seq[2] Attribute "
                                        + temp + " was not found in "
                                        + item.getOptionId());
                }
            }
            // Stops at the first failing key.
            if (comparison == false) {
                if (debug != 0)
                    System.out
                            .println("[TypeableEntity:compareAttributes] At least one attribute does not match ("
                                    + temp
                                    + ") - stopping comparison on "
                                    + getOptionId()
                                    + " and "
                                    + item.getOptionId()
                                    + "\nMessage: " + debugErrorLog);
                break;
            }
        }
        if (debug != 0)
            System.out
                    .println("[TypeableEntity:compareAttributes] Comparing attributes of "
                            + getOptionId()
                            + " to "
                            + item.getOptionId()
                            + " returned " + comparison);

        return comparison;
    }

    /**
     * Retrieves the local attribute stored under the current option's id
     * followed by the key
     * 
     * @param key
     * @return
     */
    public Attribute retrieveAnAttribute(String key) {
        String sOptionName = getCurrentOption().getId();
        // No separator: option "A1" with key "Width" looks up "A1Width".
        String searchKey = sOptionName + key;
        Attribute retrievedAttr = getAttributeHashMap().get(searchKey);

        return retrievedAttr;
    }

    /**
     * Direct children only; deeper material nodes are not visited.
     */
    protected Vector<MaterialEntity> getFirstLevelMaterialNodes() {
        Vector vecRet = new Vector();

        for ( IceEntity child : NodeAspectUtilities.getChildren(this)) {
            if (child instanceof MaterialEntity) {
                vecRet.addElement((MaterialEntity) child);
            }
        }

        return vecRet;
    }
    
    /**
     * A material counts as a leaf when it has no non-tile-edge child materials; both first-level
     * nodes and their descendants are checked.
     */
    @Deprecated
    public Vector<MaterialEntity> getLeafMaterials() {
        Vector<MaterialEntity> materialsCollector = new Vector<MaterialEntity>();

        for ( MaterialEntity mEntity : getFirstLevelMaterialNodes()) {
        	for (MaterialEntity mEntityChild : mEntity.getChildMaterials(true)) {
                if (mEntityChild.getNonTileEdgeChildMaterials().size() == 0) {
                	materialsCollector.add(mEntityChild);
                }
        	}
        	
        	Vector<MaterialEntity> childTiles = mEntity.getNonTileEdgeChildMaterials();
        	if(childTiles.size()==0) {
        		materialsCollector.add(mEntity);
        	}
        }

        return materialsCollector;
    }
    
    private Collection<MaterialReportable> getLeafMaterialReportables() {
    	LinkedList<MaterialReportable> l = new LinkedList<MaterialReportable>();
    	l.addAll(getLeafMaterials());
    	l.addAll(getLeafBasicMaterials());
    	return l;
    }
    
    /**
     * The set removes duplicates; here a leaf is a node with no children of any kind.
     */
    private Collection<BasicMaterialEntity> getLeafBasicMaterials() {
    	Collection<BasicMaterialEntity> output = new HashSet<BasicMaterialEntity>();
		List<BasicMaterialEntity> list = getChildrenByClass(BasicMaterialEntity.class, true,true);
		for (BasicMaterialEntity bme : list) {
			if(bme.getChildrenVector().isEmpty()) {
				output.add(bme);
			}
			
		}
		return output;
	}

	public List<MaterialEntity> getChildMaterials(boolean recursive){
        final LinkedList<MaterialEntity> linkedList = new LinkedList<MaterialEntity>();
        getDirectMaterials(linkedList, recursive);
        return linkedList;
    }
	
    /**
     * Appends depth-first, each material before its descendants, into the caller's list.
     */
    public void getDirectMaterials(List<MaterialEntity> list, boolean recursive){
        Iterator<MaterialEntity> cur = new TypeIterator(children(), new MaterialEntityFilter());
        while (cur.hasNext()) {
            MaterialEntity curMaterialEntity = (MaterialEntity) cur.next();
            list.add(curMaterialEntity);
                        
            if ( recursive ){
                curMaterialEntity.getDirectMaterials(list, recursive);
            }
        }       
    }

    public void compileMaterialList() {
        // The i-th first-level material is paired with the i-th category name, so child order
        // decides the category; materials after the fifth are ignored.
        Vector tempMaterialVector = getFirstLevelMaterialNodes();

        // The vector itself is the lock shared with composeListOfMaterials.
        synchronized (this.materials) {
            this.materials.clear();
            this.materialsList.clear();

            int i;

            String[] materialSetChecker = { "SurfaceFinish",
                    "EdgeTrimFinish", "Fabric",
                    "FinishColor",
                    "UpholsteryFinish" };

            // note: num vector members matchs num materials categories
            for (i = 0; (i < tempMaterialVector.size())
                    && (i < materialSetChecker.length); i++) {
                MaterialEntity tempMaterialEntity = (MaterialEntity) tempMaterialVector
                        .elementAt(i);

                MaterialEntity matChild = tempMaterialEntity;

                if (matChild != null) {
                    MaterialEntity m = matChild.getFinalMaterial();
                    OptionObject o = m.getCurrentOption();

                    String sIconPath = o.getAttributeValueAsString("Option_Icon_Path");
                    String sSmallIcon = o.getAttributeValueAsString("Option_Small_Icon_File");

                    String sIconPathTemp = sIconPath + sSmallIcon;

                    QuoteMaterialContainer qmaCurrent = new QuoteMaterialContainer(
                            tempMaterialEntity, materialSetChecker[i] + ": "
                                    + m.getMaterialDescription(), m
                                    .getMaterialDescription(), materialSetChecker[i],
                            m.getOrderCode(), sIconPathTemp);

                    this.materials.addElement(qmaCurrent);
                    // Reset once for each container added.
                    setDescription("");
                }
            }
        }
    }

    /**
     * Looks materials up by category name rather than by position; a missing category or final
     * material is skipped. The order code comes from the material found, the description from its
     * final material.
     */
    public void composeListOfMaterials() {
        String[] materialSetChecker = { "SurfaceFinish",
                "EdgeTrimFinish", "Fabric",
                "FinishColor",
                "UpholsteryFinish" };

        synchronized (this.materials) {
            materials.clear();

            for (int i = 0; i < materialSetChecker.length; i++) {
                String materialClass = materialSetChecker[i];
                MaterialEntity material = getMaterial(materialClass);

                if (material != null) {
                    MaterialEntity mFinal = getMaterialIDEntity(material, true);

                    if (mFinal != null) {
                        OptionObject o = mFinal.getCurrentOption();

                        String sIconPath = o
                                .getAttributeValueAsString("Option_Icon_Path");
                        String sSmallIcon = o
                                .getAttributeValueAsString("Option_Small_Icon_File");

                        String sIconPathTemp = sIconPath + sSmallIcon;

                        QuoteMaterialContainer qmaCurrent = new QuoteMaterialContainer(
                                mFinal, (materialClass + ": " + mFinal
                                        .getMaterialDescription()), mFinal
                                        .getDescriptionText(), materialClass, material
                                        .getOrderCode(), sIconPathTemp);

                        materials.addElement(qmaCurrent);
                    }
                }
            }
        }
    }

    /**
     * Returns the live vector that the builders lock on and clear, not a copy.
     */
    public Vector getListOfMaterials() {
        return materials;
    }

    public String getWasteFactorKey() {
        return "DWL_WasteFactor";
    }

    /**
     * get the waste factor as a multiplier (1 plus the attribute value)
     * 
     * @return
     */
    public float getWasteFactor() {
        // With no attribute the factor is 1.0. Values of 1 or more are treated as 0, so 0.15 gives
        // 1.15 while 1.2 gives 1.0. Negative values pass through: -0.1 gives 0.9.
        float wasteFactorValue = 0.0f;
        Attribute wasteFactorAttribute = getAttributeObject(getWasteFactorKey());
        if (wasteFactorAttribute != null) {
            // The attribute must be a FloatAttribute, otherwise the cast throws.
            wasteFactorValue = ((FloatAttribute) wasteFactorAttribute).getCurrentValue();
            if (wasteFactorValue >= 1f) {
            	if(IceBoxConfiguration.isCostView()) {
            		String sCurrentOptionId = getCurrentOption().getId();
                	logger.trace("Illegal DWL_WasteFactor value for " + sCurrentOptionId);
                	logger.trace("        DWL_WasteFactor must be a value between 0.0 and 1.0, current value is " + wasteFactorValue);
                	logger.trace("        ICE will using the default value of 0.0");
                	logger.trace("        Use this query to fix this attribute:");
                	logger.trace("update attributes set value = '0' where ");
                	logger.trace("attribute_id = 'DWL_WasteFactor' and option_id = '"+sCurrentOptionId+"';");
            	}
                wasteFactorValue = 0;
            }
        }
        wasteFactorValue += 1.0f;
        return wasteFactorValue;
    }

    /**
     * get the waste factor as displayed on the attribute info tab
     * 
     * @return
     */
    protected float getWasteFactorDisplayValue() {
        // For example, 1.15 gives back 0.15, subject to float rounding.
        return getWasteFactor() - 1.0f;
    }

    protected float getIndirectFactorAmount() {
        Attribute iFactorAttr = getAttributeObject("DWL_IndirectFactorAmount");
        float iFactor = 0;
        if (iFactorAttr != null) {
            iFactor = ((FloatAttribute) iFactorAttr).getCurrentValue();
        }

        // Converts with the buy rate: 50 at a rate of 1.25 gives 40. This is float division, so a
        // zero rate throws no exception.
        return iFactor
                * (1 / 
                		IceBoxConfiguration.getCurrencyRateBuy(getProductManufacturer(),
                        			getAttributeObject("Indirect_Currency")));
    }

    /**
     * Read from the current option, not from the local map, so a local override has no effect. An
     * absent attribute means false.
     */
    public boolean isItemQuoteStopper() {
        boolean isQuoteStopper = false;
        BooleanAttribute quoteStopperAttr = (BooleanAttribute) getCurrentOption()
                .getAttributeObject("QuoteExplodeStop");
        if (quoteStopperAttr != null) {
            isQuoteStopper = quoteStopperAttr.getCurrentValue();
        }
        return isQuoteStopper;
    }

    /**
     * For example 3.14159 with 2 places: 314.159 rounds to 314, giving 3.14. A negative place
     * count leaves the factor at 1 and rounds to a whole number.
     */
    protected float roundFloat(float num, int decimalPlaces) {
        float fOrderOfMagnitude = (float) 1.0;
        for (int i = 0; i < decimalPlaces; i++) {
            fOrderOfMagnitude *= (float) 10.0;
        }

        // round to manageable order of magnitude
        float numTemp = num * fOrderOfMagnitude;
        // Math.round on a float returns an int, so scaled values beyond the int range clamp.
        // Halves round up: -2.5 becomes -2.
        numTemp = (float) Math.round(numTemp);
        numTemp /= fOrderOfMagnitude;

        return numTemp;
    }
    
    /**
     * Local map first, then the option; with no option only local keys count.
     */
    @Override
    public boolean containsAttributeKey(String key) {
        boolean containsKey = false;
        if (getAttributeHashMap().containsKey(key)) {
            containsKey = true;
        } else {
            if (currentOption == null) {
                // no option to look in
            } else {
                containsKey = currentOption.containsAttributeKey(key);
            }
        }

        return containsKey;
    }

    /**
     * Returns the first key that resolves, in argument order; no keys gives null.
     */
    public Attribute getAttributeObject(String... keys) {

        for (int i = 0; i < keys.length; i++) {
            Attribute attr = getAttributeObject(keys[i]);
            if (attr != null) {
                return attr;
            }
        }
        return null;
    }

    @Override
    protected String lookupAncestorAttribute(String baseAttributeKey) {
        // For example "Color" is looked up as "Color_AncestorLookup".
        String lookupAttributeKey = baseAttributeKey+"_AncestorLookup";
        
        HashMap l = getCurrentOption().getLookUpAttributeList(lookupAttributeKey);
        
        // Returns the value of the first entry whose referenced option sits on an ancestor.
        // HashMap order is unspecified, so when several match, which one wins is not fixed.
        for (Iterator i = l.keySet().iterator(); i.hasNext();) {
            AttributeKey key = (AttributeKey) i.next();
            EntityObject parentCandidate = getParentByOption(key.getRefOptionId());
            Attribute candidateAttribute = (Attribute) l.get(key);
            if (parentCandidate != null) {
                return candidateAttribute.getValueAsString();
            }
        }
        
        return null;
    }
    
    /**
     * Walks up to the root, nearest ancestor first, skipping parents that are not typeable.
     */
    protected EntityObject getParentByOption(String refOptionId) {
        EntityObject parent = getParentEntity();
        while (parent != null){
            if(parent instanceof TypeableEntity && ( (TypeableEntity) parent).currentOption.getId().equals(refOptionId)){
                return parent;
            }
            parent = parent.getParentEntity();
        }
        
        return null;
    }
    
    /**
     * Stores our clone values into the incoming object. Useful in our derived classes to
     * share code.
     * 
     * @return the incoming object with newly cloned values
     */
    public TypeableEntity buildClone(TypeableEntity param) {
        // Type and option are shared by reference with the clone; only the named points are
        // copied.
        super.buildClone(param);
        TypeableEntity cloneeEntity = param;

        // typeableEntity specific
        cloneeEntity.currentType = currentType;
        cloneeEntity.lwTypeCreatedFrom = lwTypeCreatedFrom;
        cloneeEntity.currentOption = currentOption;

        // Each point is copied into a new Point3f, so moving a point on the clone does not move
        // the original.
        if(this.namedPointHashMap!=null) {
        	cloneeEntity.namedPointHashMap=new HashMap<String,Point3f>();
        	for (String key : (Set<String>) namedPointHashMap.keySet()) {
        		if(key==null||namedPointHashMap.get(key)==null) {
        			logger.warn("wtf");
        		}
        		cloneeEntity.namedPointHashMap.put(key,new Point3f( ((Point3f)namedPointHashMap.get(key))));
			}
        }

        return cloneeEntity;
    }
    
    public TypeableEntity buildClone2(TypeableEntity param){
        super.buildClone2(param);
        TypeableEntity cloneeEntity = param;
        
        cloneeEntity.currentType = currentType;
        cloneeEntity.lwTypeCreatedFrom = lwTypeCreatedFrom;
        cloneeEntity.currentOption = currentOption;

        if(this.namedPointHashMap!=null) {
        	cloneeEntity.namedPointHashMap=new HashMap<String,Point3f>();
        	for (String key : (Set<String>) namedPointHashMap.keySet()) {
        		cloneeEntity.namedPointHashMap.put(key,new Point3f( ((Point3f)namedPointHashMap.get(key))));
			}
        }
        return cloneeEntity;
    }
    
    /**
     * Builds a fresh entity with the same id, type and option, then copies the remaining state
     * through buildClone.
     */
    @Override
    public Object clone()
    {
        return buildClone(new TypeableEntity(getId(),this.currentType,this.currentOption));
    }
   
}
