package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.IceAttributeExplorerAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.SimpleSnapAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.utils.IceLibraryUtils;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DDrawable;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.LibraryLinkPossibleValue;
import net.lanmerex.icelib.main.attributes.LibraryLinkValueAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AccessiblePossibleValues;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleOccupiedSnapSpace;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SnapPreviewEntityPainter;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.report.worksheet.utils.IceWorksheetRowSelectionState;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.ui.attribute.explorer.tree.entity.AttributeExplorerEntityObjectWrapper;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerUtilities;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.xmlFiles.XMLSaveable;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icebox.attribute.OnTheFlyAttributeInterface;
import net.dalmedex.icebox.attribute.filters.AlternateAttributeValue;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.triggersystem.EntitySolveManager;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;

import org.apache.log4j.Logger;

public class EntityObject extends MutableTreeNodeEntity implements EntityInterface, Cloneable, Ice2DDrawable,
        Reportable, AllEditorOnTheFlyAttributeInterface, Selectable, Moveable, Paintable, CADPaintable, XMLSaveable {
    private static Logger logger = Logger.getLogger(EntityObject.class);


    /**
     * Determine if attribute should show up on Attribute Explorer tree (look at overrides)
     *
     * @param attribute to determine
     */
    public boolean shouldShowAttribute(String attribute) {
        // By default every attribute key is shown. Subclasses narrow this.
        return true;
    }

    /**
     * Determine if this object should show attributes in the attribute explorer dialog
     */
    protected boolean shouldShowAttributesForAttributeExplorer() {
        // By default an entity contributes none of its own attributes to the explorer.
        return false;
    }

    /**
     * Handling for inherited classes to add wrapper it contains to appropriate wrapper hierarchy
     */
    protected AttributeExplorerEntityObjectWrapper injectIntoChainingFinishHierarchyForAttributeExplorer(HashMap<Long, EntityObject> previousLevelParents) {
        // Null means this entity injects no wrapper.
        return null;
    }

    /**
     * Function call to create wrappers for children and add those wrappers to correct wrapper hierarchy
     */
    private final void createChildFinishHierarchy(HashMap<Long, EntityObject> previousLevelParents, AttributeExplorerEntityObjectWrapper mostRecent, Collection<AttributeExplorerEntityObjectWrapper> allAes, AttributeExplorerMode.AE_MODES mode) {
        // create wrappers for children
        Iterator it = getClonedChildren();
        while (it.hasNext()) {
            EntityObject child = (EntityObject) it.next();
            // Each child builds its own wrappers recursively into the same hierarchy.
            child.createFinishHierachy(previousLevelParents, mostRecent, allAes, mode);
        }
    }

    /**
     * Gathering portion of contribute to attribute explorer
     */
    protected Collection<? extends AttributeExplorerEntityObjectWrapper> childrenContributeToAttributeExplorer(Collection<AttributeExplorerEntityObjectWrapper> entityObjects, HashMap<Long, EntityObject> previousLevelParents, AttributeExplorerMode.AE_MODES mode) {
        Collection<IceEntity> childs = this.getAspect(IceNodeAspect.class).getChildren();

        for (IceEntity e : childs) {

            if (e instanceof EntityObject) {
                EntityObject o = (EntityObject) e;
                // Entities whose unique id is already in previousLevelParents are skipped, so they
                // do not contribute a second time.
                if (previousLevelParents.get(o.getUniqueId()) == null) {
                    entityObjects.addAll(o.contributeToAttributeExplorer(previousLevelParents, mode));
                }
            } else {
                // see if there are additional children
                childrenContributeToAttributeExplorerForIceEntityChain(e, entityObjects, previousLevelParents, mode);
            }

        }

        return entityObjects;
    }

    /**
     * Descends through entities that are not EntityObjects to reach EntityObjects below them. A
     * branch ends at an entity without an IceNodeAspect.
     */
    protected void childrenContributeToAttributeExplorerForIceEntityChain(IceEntity ie, Collection<AttributeExplorerEntityObjectWrapper> entityObjects, HashMap<Long, EntityObject> previousLevelParents, AttributeExplorerMode.AE_MODES mode) {

        IceNodeAspect ina = ie.findAspect(IceNodeAspect.class);
        if (ina != null) {
            Collection<IceEntity> iecs = ina.getChildren();
            for (IceEntity e : iecs) {

                if (e instanceof EntityObject) {
                    EntityObject o = (EntityObject) e;
                    if (previousLevelParents.get(o.getUniqueId()) == null) {
                        entityObjects.addAll(o.contributeToAttributeExplorer(previousLevelParents, mode));
                    }
                } else {
                    // see if there are additional children
                    childrenContributeToAttributeExplorerForIceEntityChain(e, entityObjects, previousLevelParents, mode);
                }

            }
        }
    }

    /**
     * Get collection of attributes that show up in attribute explorer
     */
    protected Collection<Attribute> getAttributesForAttributeExplorer() {
        Collection<Attribute> attributes = new Vector<Attribute>();

        // Add on the fly attributes
        if (this instanceof AllEditorOnTheFlyAttributeInterface) {
            // EntityObject implements AllEditorOnTheFlyAttributeInterface, so this always runs. It
            // creates TagName1 before the keys are read, so the tag can appear in the key list.
            addOnTheFlyAttribute();
        }

        // Can be turned off by subclasses
        if (shouldShowAttributesForAttributeExplorer()) {
            // With the base defaults (no local attributes), only visible on-the-fly attributes
            // pass this filter. The contains check keeps an attribute from being added twice.
            String[] keys = getAttributeKeys();
            for(int ii = 0; ii < keys.length; ii++){
                String key = keys[ii];
                Attribute attribute = getAttributeObject(key);

                // Filters logic
                if(attribute != null &&
                        attribute.isVisible() &&
                        (isLocalAttribute(attribute.getKey()) || isOnFlyAttribute(attribute.getKey())) &&
                        !attributes.contains(attribute)){
                    if (shouldShowAttribute(key)) {
                        attributes.add(attribute);
                    }
                }

            }
        }

        return attributes;
    }

    public boolean isLocalAttribute(String attbute) {
        // Overrideable
        return false;
    }

    public boolean isOnFlyAttribute(String key) {

        // Check OTF and add
        if (this instanceof AllEditorOnTheFlyAttributeInterface) {
            Collection<Attribute> otfAtts = new Vector<Attribute>();
            getOnTheFlyAttributes(otfAtts);
            for (Attribute otf : otfAtts) {
                // An on-the-fly attribute using hybrid inheritance is not counted. Null entries,
                // which getOnTheFlyAttributes can add, are skipped.
                if (otf != null && otf.getKey().equals(key) && !getAttributeObject(key).isHybridInheritance()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Get attributes for use only in the attribute explorer gui
     * This call will usually also call getAttributesForAttributeExplorer
     *
     * @param editorMode EditorMode
     * @return Collection of attributes for the gui to display
     */
    public Collection<Attribute> getAttributesForAttributeExplorer(AttributeExplorerMode.AE_MODES editorMode) {
        Collection<Attribute> results = new Vector<Attribute>();


        // Add my attributes
        Collection<Attribute> atts = getAttributesForAttributeExplorer();
        if (atts != null) {
            for (Attribute att : atts) {
                if (att != null) {
                    AttributeProxy ap = att.getAttributeProxy();
                    // Attributes without a proxy, or whose proxy belongs to another editor mode,
                    // are dropped. Aspect-contributed attributes are added without this mode
                    // filter.
                    if (ap != null && editorMode == ap.getEditorMode()) {
                        results.add(att);
                    }
                }
            }
        }

        // Add my child atts
        IceAttributeExplorerAspect attributeExplorerAspect = findAspect(IceAttributeExplorerAspect.class);
        if (attributeExplorerAspect != null) {
            Collection<Attribute> attributes = attributeExplorerAspect.contributeToAttributeExplorer(editorMode);
            if (attributes != null && attributes.size() > 0) {
                results.addAll(attributes);
            }
        }


        return results;
    }


    public File getOptionIcon(OptionObject option) {
        // This should be overwritten in any sub classes that want an icon.
        return new File(Path.PRODUCT_PARTS + "NoImage.jpg");
    }

    public File getAttributeImage(String attribute, String optionValue, OptionObject option) {
        File image = null;
        AttributeProxy ap = (AttributeProxy) Solution.getWorldAttributeProxy().get(attribute);
        if (ap != null) {
            if (ap.isImage() && ap instanceof AccessiblePossibleValues) {
                if (IceBoxApp.ICE_ROOT != null) {
                    // Substitutes the "ICE_ROOT" token with the install root before the image
                    // lookup. The token is left as is when the root is unset.
                    optionValue = optionValue.replace("ICE_ROOT", IceBoxApp.ICE_ROOT);
                }
                // Fallback order is proxy image, then the stored image of an indicator option
                // proxy, then getOptionIcon. The result is null when the proxy is missing, is not
                // an image proxy, or has no accessible values.
                image = ((AccessiblePossibleValues) ap).getImage(optionValue);
                if (image == null && ap.isIndicator() && ap instanceof OptionAttributeProxy) {
                    image = ((OptionAttributeProxy) ap).getStoredImage(optionValue);
                }
                if (image == null) {
                    image = getOptionIcon(option);
                }
            }
        }
        return image;
    }

    public static String getAttributeDescription(String attribute, String value) {
        String descrip = null;
        AttributeProxy ap = (AttributeProxy) Solution.getWorldAttributeProxy().get(attribute);
        if (ap != null) {
            descrip = ap.getIndicatorDescription(value);
        }
        return descrip;
    }

    public Collection<PossibleValue> getAttributePossibleValues(String attributeKey, boolean includeImages, TypeObject asOption) {
        Collection<PossibleValue> values = new Vector<PossibleValue>();

        if (attributeKey != null) {

            File image = null;
            AttributeProxy ap = (AttributeProxy) Solution.getWorldAttributeProxy().get(attributeKey);

            if (ap != null) {
                if (ap.isIndicator()) {
                    logger.warn("Attribute is an indicator but used on non typeable entity: " + this);
                }
            }

            // Add possible values
            if (ap instanceof AccessiblePossibleValues) {
                @SuppressWarnings("unchecked")
                Vector<OptionProxyValue> options = getPossibleValues((AccessiblePossibleValues) ap);
                if (options != null) {
                    for (OptionProxyValue v : options) {
                        if (v == null) {
                            continue;
                        }
                        // Each entry pairs the raw value with its display description. Without
                        // images the image stays null.
                        String visValue = getAttributePossibleDescription(attributeKey, v.getValue(), asOption);
                        if (includeImages) {
                            image = getAttributeImage(attributeKey, visValue, null);
                        }
                        values.add(new PossibleValue(v.getValue(), visValue, image));
                    }
                }
            }


            Attribute att = getAttributeObject(attributeKey);
            if (att != null) {
                String value = att.getValueAsStringForEditor();
                // The current value is appended when it is not among the possible values, so the
                // editor can still show it. A null current value is not added.
                if (!possibleValuesContains(values, value)) {
                    String visValue = value;
                    if (visValue != null) {
                        visValue = getAttributePossibleDescription(attributeKey, visValue, asOption);

                        if (includeImages) {
                            image = getAttributeImage(attributeKey, value, null);
                        }

                        values.add(new PossibleValue(value, visValue, image));
                    }
                }
            }

        }
        return values;
    }

    private boolean possibleValuesContains(Collection<PossibleValue> values, String value) {
        for (PossibleValue pv : values) {
            if (pv.equals(value)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    protected Vector<OptionProxyValue> getPossibleValues(AccessiblePossibleValues ap) {
        // Vector.clone is shallow: the list is copied but the OptionProxyValue elements are shared
        // with the proxy.
        return (Vector<OptionProxyValue>) ap.getPossibleValues().clone();
    }

    public static String getAttributePossibleDescription(String attributeKey, String value, TypeObject asOption) {

        // Falls back to the raw value when the indicator has no description. Example: "RED" with
        // no description yields "RED".
        String result = getAttributeDescription(attributeKey, value);
        if (result == null || result.equals("")) {
            result = value;
        }

        // Check for alternate value override
        AlternateAttributeValue alternateAttributeValue = Solution.getAlternateAttributeValue(attributeKey, result);
        if (alternateAttributeValue != null) {
            result = alternateAttributeValue.perform(result, alternateAttributeValue.getModifier(),
                    alternateAttributeValue.getDescription(), asOption);
            result = result.trim();
        }

        // Final default is value
        if (result == null || result.equals("")) {
            result = value;
        }
        return result;
    }

    public void applyChangesFromEditor(String attributeKey, PossibleValue value, Collection<PossibleValue> orignalValues, Collection<String> applyToModes, String applyTocatalogName, InheritanceTypes.INHERITANCE inheritanceType) {
        applyChangesFromEditor(attributeKey, value, orignalValues, applyToModes, applyTocatalogName);
    }

    public void applyChangesFromEditor(String attributeKey, PossibleValue value, Collection<PossibleValue> orignalValues, Collection<String> applyToModes, String applyTocatalogName) {

        // Do we have this attribute and is an on the fly?
        if (this instanceof TypeableEntity && (isLocalAttribute(attributeKey)|| isOnFlyAttribute(attributeKey))) {
            value = PossibleValue.validatePossibleValue(attributeKey, this, value);
            // Apply value
            handleAttributeChange(attributeKey, value.getValue());

            // If nothing then apply
            boolean catalogOk = true;
            // A null catalog name means any catalog is accepted. A non-null name must equal this
            // entity's catalog exactly.
            if (applyTocatalogName != null) {
                String catname = AttributeExplorerUtilities.getCatalogName(this);
                if (!applyTocatalogName.equals(catname)) {
                    catalogOk = false;
                }
            }

            // Do we match the applyToMode
            String mode = getAttributeExplorerCategory();
            // && binds tighter than ||, so isIgnoreCategories() alone passes this check even when
            // applyToModes is null. Otherwise the entity's category must be in applyToModes.
            if (applyToModes != null && applyToModes.contains(mode) || isIgnoreCategories()) {
                if (catalogOk) {
                    // Original aka.. unchanged case
                    Attribute att = getAttributeObject(attributeKey);
                    boolean applied = false;
                    // With original values given, only entities whose current value is one of them
                    // are changed. A null collection applies the value unconditionally.
                    if (orignalValues != null) {
                        if (orignalValues.contains(new PossibleValue(att.getValueAsString()))) {
                            AttributeExplorerUtilities.applyChangesForAttribute(attributeKey, value.getValue(), this, true);
                            applied = true;
                        }
                    } else {
                        // Apply the new value
                        AttributeExplorerUtilities.applyChangesForAttribute(attributeKey, value.getValue(), this, true);
                        applied = true;
                    }

                    // Runs even when nothing was applied. The applied flag makes the library link
                    // step a no-op then.
                    handleLibraryLinkAttributeApply(value, getAttributeObject(attributeKey), applied);

                    // ====== After Set =====
                    // Local variables only for OTF right now
                    if (this instanceof OnTheFlyAttributeInterface) {
                        setLocalVariables(attributeKey);
                    } else {
                        setLocalVariables();
                    }

                    // Modified?
                    setModified(true);
                    if (applied && att.isMaterial()) {
                        setMaterialsModified(true);
                    }
                }
            }
        }


    }

    public void handleLibraryLinkAttributeApply(PossibleValue value, Attribute att, boolean applied) {
        if (applied && value instanceof LibraryLinkPossibleValue) {
            LibraryLinkPossibleValue librarypossible = (LibraryLinkPossibleValue) value;
            // Precondition: a LibraryLinkPossibleValue is only passed with a
            // LibraryLinkValueAttribute. Any other attribute type fails this cast.
            LibraryLinkValueAttribute libraryAtt = (LibraryLinkValueAttribute) att;
            libraryAtt.setLibraryLink(librarypossible.getLibraryItem());

            // then also apply the assignment if the attribute's library is found
            IceLibrary library = IceLibraries.getInstance().findLibrary(libraryAtt.getLibraryID());
            // The link is always set. The assignment is applied only when the attribute's library
            // id resolves to a loaded library.
            if (library != null) {
                IceLibraryUtils.applyAssignmentToEntity(this, Arrays.asList(new IceLibraryItemShell[]{librarypossible.getLibraryItem()}), library);
            }
        }
    }

    protected boolean isIgnoreCategories() {
        return false;
    }


    // --- Adding To Solution Handlers ----

    /**
     * Handle before adding to a solution
     */
    public void preAddToSolution() {
    }

    public void copyAttribute(String key, String value) {
        if (value != null) {
            // A null source value copies nothing and leaves any existing attribute untouched.
            createNewAttribute(key, value);
            // Handle confirmed stuff
            Attribute a = getAttributeObject(key);
            if (a != null) {
                // The copied value is flagged as edited by the user and confirmed, with
                // inheritance turned off.
                a.setEditedByUser(true);
                a.setAlreadyConfirmed(true);
                a.setLikeToInherit(false);
            }
        }
    }

    public void copyAttributes(Collection<String> keysToCopy, EntityObject source) {
        for (String key : keysToCopy) {
            copyAttribute(key, source.getAttributeValueAsString(key));
        }
    }


    /***
     * Convert this entity to new Product Line.  Pass into children as well
     */
    public void convertProductLine() {
        convertChildProductLine();
    }

    public void convertChildProductLine() {
        Iterator it = getClonedChildren();
        while (it.hasNext()) {
            EntityObject obj = (EntityObject) it.next();
            obj.convertProductLine();
        }
    }

    public final CatalogOptionObject.Type getCatalogType() {
        // Entities that are not typeable always report the unknown catalog type.
        return this instanceof TypeableEntity ? Catalog.getCatalogType((TypeableEntity) this) : CatalogOptionObject.Type.unknown;
    }

    private boolean nonVisible = false;
    private int nonVisibleQuantity = 0;

    public final boolean isNonVisible() {
        return nonVisible;
    }

    public final void setNonVisible(boolean nonVisible) {
        this.nonVisible = nonVisible;
    }


    public int getNonVisibleQuantity() {
        return nonVisibleQuantity;
    }

    public void setNonVisibleQuantity(int nonVisibleQuantity) {
        this.nonVisibleQuantity = nonVisibleQuantity;
    }

    public boolean isPreconfigured() {
        return false;
    }

    public boolean isPanelBuilder() {
        return false;
    }

    public boolean isChildOfPreconfig() {
        // Walks every ancestor, not just the direct parent. Each ancestor must be an IceEntity
        // with an IceNodeAspect for the casts below to hold.
        IceNodeAspect parentAspect = getAspect(IceNodeAspect.class);
        Object parent = parentAspect.getParent();
        while (parent != null) {
            if (parent instanceof EntityObject && ((EntityObject) parent).isPreconfigured()) {
                return true;
            } else {
                parentAspect = ((IceEntity) parent).getAspect(IceNodeAspect.class);
                parent = parentAspect.getParent();
            }
        }
        return false;
    }

    public boolean isChildOfPanelBuilder() {
        // Same ancestor walk as isChildOfPreconfig, testing isPanelBuilder instead.
        IceNodeAspect parentAspect = getAspect(IceNodeAspect.class);
        Object parent = parentAspect.getParent();
        while (parent != null) {
            if (parent instanceof EntityObject && ((EntityObject) parent).isPanelBuilder()) {
                return true;
            } else {
                parentAspect = ((IceEntity) parent).getAspect(IceNodeAspect.class);
                parent = parentAspect.getParent();
            }
        }
        return false;
    }

    public boolean shouldBeIncludedUnderPanelBuilder() {
        return false;
    }

    public boolean shouldBeReplacedByPreconfig() {
        return false;
    }

    // *** Merge Priority ***

    @Override
    public int compareMergePriority(EntityInterface entity) {
        // return above zero if entity has a lower priority, below zero if it's higher.
        int m = getMergePriority();
        int ie = entity.getMergePriority();
        // Compares rather than subtracts, so extreme priorities cannot overflow. Example: this
        // priority 3 and the other 1 gives 1; equal priorities give 0.
        return m == ie ? 0 : m > ie ? 1 : -1;
    }

    @Override
    public int getMergePriority() {
        return 0;
    }

    // *** On the fly user tag ***

    protected boolean needUserTag1OTFAttribute() {
        String lanmerexName = "LANMEREX";
        String coreName = "Core";
        // The tag is considered only when is3FormVisible() is false and the entity has no
        // "TagName" attribute.
        boolean needed = !IceBoxApp.is3FormVisible() && getAttributeObject("TagName") == null;
        if (needed) {
            OptionObject option = getCurrentOption();
            if (option != null) {
                String databaseName = option.getDatabaseNameDefinedIn();
                // Non-short-circuit & evaluates every operand. A database name containing "LANMEREX"
                // never needs the tag. One containing "Core" needs it only when the option id does
                // not start with "DWL_". Example: "CoreParts" with id "DWL_12" gives false, but id
                // "X_DWL_1" has indexOf 2 and gives true.
                needed = needed & !databaseName.contains(lanmerexName)
                        & (!databaseName.contains(coreName) || option.getId().indexOf("DWL_") != 0);
            }
        }
        return needed;
    }

    @Override
    public void addOnTheFlyAttribute() {
        // The null check keeps repeated calls from creating a second TagName1.
        if (needUserTag1OTFAttribute() && getAttributeObject("TagName1") == null) {
            createNewAttribute("TagName1", "", false, false);
        }
    }

    /**
     * Remove the user tag attribute when it has been left blank
     */
    protected void handleBlankUserTag1() {
        Attribute tag = getAttributeObject("TagName1");
        // Only a blank tag is removed. "".equals keeps a null value string from throwing.
        if (tag != null && "".equals(tag.getValueAsString())) {
            removeAttribute("TagName1");
        }
    }

    @Override
    public void removeOnTheFlyAttribute() {
        handleBlankUserTag1();
    }

    @Override
    public void getOnTheFlyAttributes(Collection<Attribute> attributes) {
        if (needUserTag1OTFAttribute()) {
            // Adds null when TagName1 has not been created yet. Callers must tolerate null
            // entries.
            attributes.add(getAttributeObject("TagName1"));
        }
    }

    @Override
    public void setLocalVariables(String key) {
    }

    // *** Warning stuff ***

    protected WarningObject warning = new WarningObject();

    public Collection<WarningReason> getWarnings() {
        return warning.getWarnings();
    }

    public <E> E getWarningByClass(Class<E> clazz) {
        // Matches the exact class only, so subclasses of clazz are not returned. Returns the first
        // match, or null when none match.
        for (WarningReason reason : getWarnings()) {
            if (clazz.equals(reason.getClass())) {
                return clazz.cast(reason);
            }
        }

        return null;
    }

    /**
     * Collect in a collection of simple snappers the representing all this entity's snappable surfaces
     */
    public void collectSimpleSnappables(Collection<SimpleSnapper> snappers, boolean top) {
        SimpleSnapAspectUtilities.collectSimpleSnappables(this, snappers, top);
    }

    /**
     * Collect in a collection of SimpleOccupiedSnapSpaces the positions this entity occupies and is available for snapping.
     */
    public void collectSimpleOccupiedSpaces(Collection<SimpleOccupiedSnapSpace> occupiedSnapSpaces, Collection<EntityObject> ignore) {
        SimpleSnapAspectUtilities.collectSimpleOccupiedSpaces(this, occupiedSnapSpaces, ignore);
    }


    /**
     * Collect all the target positions for my children.
     */

    public void collectSimpleSnapTargets(SimpleSnapTargetCollection simpleSnapTargetCollection, Collection<EntityObject> ignore) {
        SimpleSnapAspectUtilities.collectSimpleSnapTargets(this, simpleSnapTargetCollection, ignore);
    }

    /**
     * paint snap preview if there's a preview available
     */
    public void collectSnapPreviewPainters(Map<Object, SnapPreviewEntityPainter> previews, Map<Object, SnapPreviewEntityPainter> filteredPreviews) {
    }

    public boolean handleNonVisible() {
        return false;
    }

    public TypeableEntity getNonVisible() {
        return null;
    }

    @Override
    public void handleCadSelection() {
        Solution solution = getSolution();
        // Outside a solution the pick is silently ignored.
        if (solution != null) {
            solution.addPickEntity(this);
        }
    }

    public void handleWorksheetSelection() {
        Solution solution = getSolution();
        if (solution != null) {
            solution.addPickEntity(this);
        }
    }

    @Override
    public IceWorksheetRowSelectionState getSelectionStateForWorksheet() {
        return IceWorksheetRowSelectionState.NONE;
    }

    public TriggerManager getTriggerManager() {
        TriggerManager triggerManager = null;
        EntityObject parentEntity = getParentEntity();
        if (parentEntity != null) {
            // Resolved by walking up the parent chain. Without an overriding ancestor, the root
            // returns null.
            triggerManager = parentEntity.getTriggerManager();
        }
        return triggerManager;
    }

    public EntitySolveManager getSolveManager() {
        EntitySolveManager solveManager = null;
        EntityObject parentEntity = getParentEntity();
        if (parentEntity != null) {
            // Resolved the same way as the trigger manager.
            solveManager = parentEntity.getSolveManager();
        }
        return solveManager;
    }

    public boolean setParentTransformableModified() {
        boolean applied = false;
        // Returns whether a TransformableEntity parent was found and marked modified.
        EntityObject tParent = getParent(TransformableEntity.class);
        if (tParent != null) {
            tParent.setModified(true);
            applied = true;
        }
        return applied;
    }

    public void resetValuesForAutoFixMove() {
        Vector<EntityObject> eos = getChildrenVector();
        // Recurses depth-first through all descendants. The base class itself resets nothing.
        for (EntityObject s : eos) {
            s.resetValuesForAutoFixMove();
        }
    }

    /**
     * - Should I grey Out and show my children? 
     *
     * Default: yes
     */
    public boolean handleCatalogPart() {
        return true;
    }

    public void handleCatalogPartIncludeChildren() {
        // The result of handleCatalogPart is ignored here, so children are always handled.
        handleCatalogPart();
        handleChildrenCatalogPart();
    }

    /**
     * Handle parts catalog for children
     */
    public void handleChildrenCatalogPart() {
        handleChildrenCatalogPart(this);
    }
}
