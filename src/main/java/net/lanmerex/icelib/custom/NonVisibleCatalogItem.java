/*
 * Wraps one typed child entity as a counted catalog line that is never drawn. Description, name,
 * icon, quote type, material and promoted-attribute queries are forwarded to that child, with
 * empty or own values used when there is no child. The count lives both in the item counter and in
 * a quantity attribute whose key is read from the CustomCatalogItemQuantityKey attribute. The
 * editor and setter paths parse new quantity values into the count, and solve() writes the count
 * back into the attribute when the item or its child has changed. Loading from XML holds a stored
 * count until the attribute map loads, and addToSolution files the item under a shared container
 * in the solution.
 */
package net.lanmerex.icelib.custom;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.nonvisibles.framework.AttributeConversationError;
import com.dalmedex.icebox.icecore.nonvisibles.utils.CatalogItemUtilities;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;
import net.lanmerex.icelib.warnings.WarningReason0032;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.ItemCounter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.xith3d.scenegraph.Group;

/**
 * The draw methods are empty, so the item produces no CAD, 2D or 3D output; selection and
 * modification are pushed down to the child entity.
 */
public class NonVisibleCatalogItem extends ItemCounter implements NonVisibleItem {

    /**
     * Count read by setFieldInfoFromXML and applied later by setAttributeHashMapFromXML; -1 means
     * no count was stored, since the XML read also defaults to -1.
     */
    private int upgradeCount = -1;

    public NonVisibleCatalogItem(String ID, TypeObject currentType, OptionObject currentOption) {

        super(ID, currentType, currentOption);

        // New items start with a count of one, the same default validateLegacyQuantity assumes
        // when the quantity attribute has no value.
        setCount(1);


    }

    public NonVisibleCatalogItem(String ID, TypeObject currentType) {

        this(ID, currentType, currentType.getDefaultOption());

    }

    public NonVisibleCatalogItem buildClone(NonVisibleCatalogItem in) {

        super.buildClone(in);

        return in;

    }

    /**
     * Builds a fresh item with the same id, type and option, then copies state onto it through
     * buildClone.
     */
    public Object clone() {

        return buildClone(new NonVisibleCatalogItem(getId(), currentType, currentOption));

    }


    /**
     * Selection is applied to this item first, then to each child that is a TypeableEntity; other
     * children are skipped.
     */
    public void setSelected(boolean state) {

        super.setSelected(state);

        Vector v = getChildrenVector();

        Iterator it = v.iterator();

        while(it.hasNext()) {

            EntityObject child = (EntityObject) it.next();

            if(!(child instanceof TypeableEntity)) {

                continue;

            }

            TypeableEntity conChild = (TypeableEntity) child;

            conChild.setSelected(state);

        }

    }

    public void solve() {

        // The modified flag is read before super.solve() runs, so the decision below rests on the
        // state at entry; a modified child also counts as a change.
        IceModificationProvisoryAspect currentSelfModificationAspect = getAspect(IceModificationProvisoryAspect.class);

        boolean selfModified = currentSelfModificationAspect.isModified();

        EntityObject childEntity = getChildEntity();

        if(childEntity != null && childEntity.getAspect(IceModificationProvisoryAspect.class).isModified()) {

            selfModified = true;

        }

        super.solve();

        // Only when something changed are the child's manufacturing description and the quantity
        // attribute refreshed.
        if(selfModified) {

            updateManufacturerInfoFromChildren();

            validateLegacyQuantity();


        }


        // An item left with no children after solving removes itself.
        if(getChildCount() == 0) {

            destroy();

        }
    }

    /**
     * Writes the count into the quantity attribute when the two differ, with a missing value read
     * as 1. For example, a count of 3 against an attribute value of 1 stores the string "3".
     */
    private void validateLegacyQuantity() {

        int ourCount = getCount();
        
        IceAttributesProvisoryAspect currentAspect = getAspect(IceAttributesProvisoryAspect.class);

        if(currentAspect != null) {

            int attCount = currentAspect.integerValue(getQuantityAttributeKey(), 1);
            
            if(ourCount != attCount) {

                currentAspect = getAspect(IceAttributesProvisoryAspect.class);

                currentAspect.applyChangesForAttribute(getQuantityAttributeKey(), ourCount + "", true, true, false);

            }

        }


    }

    /**
     * Copies the child's manufacturing description into the child's
     * CatalogItemFinishChildrenInformation attribute, but only if the child already has that
     * attribute; nothing is created here.
     */
    private void updateManufacturerInfoFromChildren() {

        EntityObject childEnt = getChildEntity();

        if(childEnt != null) {

            IceAttributesProvisoryAspect currentAspect = childEnt.getAspect(IceAttributesProvisoryAspect.class);

            if(currentAspect != null) {

                Attribute attributeObject = currentAspect.getAttributeObject("CatalogItemFinishChildrenInformation");

                if(attributeObject != null) {


                    currentAspect = childEnt.getAspect(IceAttributesProvisoryAspect.class);


                    currentAspect.applyChangesForAttribute("CatalogItemFinishChildrenInformation", childEnt.getManufacturingDescription(), true, true, false);


                }



            }

        }

    }

    public void validateChildTypes() {
    }

    /**
     * Order of precedence: the child's description, then the Custom_Description attribute, then
     * the inherited description.
     */
    public String getDescription() {

        TypeableEntity childEnt = getChildEntity();

        if(childEnt != null) {

            return childEnt.getDescription();

        }


        Attribute theAtt = getAttributeObject("Custom_Description");

        if(theAtt != null) {

            // The cast requires Custom_Description to be held as a StringAttribute.
            return ((StringAttribute)theAtt).getCurrentValue();

        }

        return super.getDescription();

    }

    public String getDescriptionText() {

        return getDescription();


    }

    protected void writeXMLFields(XMLWriter myWriter, PersistentFileManager.FileWriter currentFileWriter)
            throws IOException {

        super.writeXMLFields(myWriter, currentFileWriter);

    }

    protected void setFieldInfoFromXML(Node currentNode, DefaultMutableTreeNode treeNode,
                                                    PersistentFileManager.FileReader currentReader) {

        super.setFieldInfoFromXML(currentNode, treeNode, currentReader);

        // A missing count field yields -1, which leaves the loaded count untouched later.
        int rawCount = getIntValueFromXML("count", currentNode, -1);

        upgradeCount = rawCount;

    }

    public void setAttributeHashMapFromXML(Node currentNode) {

        super.setAttributeHashMapFromXML(currentNode);

        // The stored count is set after the base attribute load in this call, so it is the last
        // value written to the counter here.
        if(upgradeCount != -1) {

            setCount(upgradeCount);

        }

    }

    public void handleWarnings() {

        super.handleWarnings();

        WarningReason0032.addRequiredWarning(this);

    }

    /**
     * Returns the first TypeableEntity child found, or null; most of the forwarding methods below
     * fall back to empty or own values on null.
     */
    public TypeableEntity getChildEntity() {

        return getFirstChildByClass(TypeableEntity.class, true);

    }

    /**
     * Updates the TagName attribute in place, or creates it holding the tag when the item has
     * none.
     */
    public void setUserTag(String user) {

        Attribute attObj = getAttributeObject("TagName");

        if(attObj == null) {

            createNewAttribute("TagName", user);

        } else {

            attObj.setCurrentValueAsString(user);

        }



    }

    public void drawIceCadDotNet(int pathSolution, IceCadNodeContainer currentIceCadNodeContainer, IceCadIceApp iceCadIceApp) {

    }

    public void draw2D(int visibility, Ice2DContainer canvas, SolutionSetting currentSolultionSetting) {

    }

    public void draw3D(Group parent, int pathSolution) {

    }

    /**
     * Reuses the first NonVisibleCatalogItemContainer found under the solution and creates and
     * attaches one only when none is found, so repeated calls gather items into one container.
     */
    public void addToSolution(Solution cSolution) {


        NonVisibleCatalogItemContainer mergableContainer = cSolution.getFirstChildByClass(NonVisibleCatalogItemContainer.class, false);

        if(mergableContainer == null) {

            mergableContainer = createNewCatalogItemContainer(cSolution);

        }

        mergableContainer.addToTree(this);


    }

    public NonVisibleCatalogItemContainer createNewCatalogItemContainer(Solution cSolution) {

        // Every container created here gets this same id, and it is attached to the solution's
        // tree before being returned.
        String id = "CatalogItemContainer";

        NonVisibleCatalogItemContainer currentNewContainer = new NonVisibleCatalogItemContainer(id, "Catalog Item Container");

        cSolution.addToTree(currentNewContainer);

        return currentNewContainer;

    }

    /**
     * The child is always passed true, whatever state this item receives.
     */
    public void setModified(boolean state) {

        super.setModified(state);

        TypeableEntity ent = getChildEntity();

        if(ent != null) {

            ent.setModified(true);


        }

    }

    /**
     * Returns whatever the child returns when there is a child, otherwise a new empty vector.
     */
    public Vector<String> getPossibleQuoteTypes() {

        Vector<String> returnVector = new Vector<String>();

        TypeableEntity child = getChildEntity();

        if(child != null) {

            returnVector = child.getPossibleQuoteTypes();


        }

        return returnVector;

    }

    /**
     * The quote type is fixed once the child names a product manufacturer; the choice stays open
     * otherwise, including when there is no child.
     */
    public boolean allowQuoteTypeChoice() {

        TypeableEntity child = getChildEntity();

        if(child != null && child.getProductManufacturer() != null) {

            return false;

        }

        return true;

    }

    /**
     * The manufacturer name serves as the quote type; the result is an empty string when there is
     * no child or no manufacturer.
     */
    public String getCurrentQuoteType() {

        String retString = "";

        TypeableEntity child = getChildEntity();

        if(child != null && child.getProductManufacturer() != null) {

            retString = child.getProductManufacturer();

        }


        return retString;

    }

    public float getUnitPrice() {

        return getOwnAmount(0, true);


    }

    public boolean canBeDuplicated() {

        return true;

    }

    public boolean canBeTransferred() {

        return true;

    }

    public NonVisibleItemContainer getParentContainer() {

        return getParent(NonVisibleItemContainer.class);

    }


    public String getRawMaterialId() {

        String retString = "";

        TypeableEntity childEntity = getChildEntity();

        if(childEntity != null) {

            retString = childEntity.getRawMaterialId();


        }

        return retString;

    }


    /**
     * The child's material list is recompiled on every call before its details are read, so this
     * getter changes the child's state; the result is empty without a child.
     */
    public String getCatalogItemScheduleDesc() {

        String retString = "";

        TypeableEntity childEntity = getChildEntity();

        if(childEntity != null) {

            childEntity.compileMaterialList();

            retString = childEntity.getMaterialDetails();

        }

        return retString;

    }

    /**
     * The summary and info lists both come from the child's attribute aspect but pass through
     * different CatalogItemUtilities filters; without a child, each returns a new empty list.
     */
    public List<Attribute> getPromotedAttributesForSummary() {

        TypeableEntity childEntity = getChildEntity();

        if(childEntity != null) {



            IceAttributesProvisoryAspect attProvisoryAspect = childEntity.getAspect(IceAttributesProvisoryAspect.class);

            return CatalogItemUtilities.getPromotedAttributesForSummary(attProvisoryAspect);

        }

        return new ArrayList<Attribute>();


    }

    public List<Attribute> getPromotedAttributes() {

        TypeableEntity childEntity = getChildEntity();

        if(childEntity != null) {



            IceAttributesProvisoryAspect attProvisoryAspect = childEntity.getAspect(IceAttributesProvisoryAspect.class);

            return CatalogItemUtilities.getPromotedAttributesForInfo(attProvisoryAspect);

        }

        return new ArrayList<Attribute>();


    }

    public String getItemName() {

        TypeableEntity childEntity = getChildEntity();


        if(childEntity != null) {

            return childEntity.getAttributeValueAsString(getItemNameAttributeKey(), "");

        }

        return "";

    }

    /**
     * Joins the base and extended descriptions with ". ", dropping an extended description that is
     * null, empty or only whitespace. For example, base "Oak panel" and extended "Matte" give "Oak
     * panel. Matte".
     */
    public String getItemDescription() {

        TypeableEntity childEntity = getChildEntity();


        if(childEntity != null) {

            String desc = childEntity.getExtendedDescription();


            if(desc == null || "".equals(desc.trim())) {

                desc = childEntity.getDescription();


            } else {

                String baseDesc = childEntity.getDescription();

                desc = baseDesc + ". " + desc;

            }

            return desc;


        }

        return "";

    }

    /**
     * Returns null when there is no child, no icon file, or no image could be loaded from that
     * file.
     */
    public ImageIcon getIcon() {

        TypeableEntity childEntity = getChildEntity();


        if(childEntity != null) {

            Image img = null;

            IceTypedProvisoryAspect currentAspect = childEntity.getAspect(IceTypedProvisoryAspect.class);

            File iconFile = CatalogItemUtilities.getIconFile(currentAspect);

            if(iconFile != null) {

                img = CatalogItemUtilities.getImageFromPath(iconFile);

            }

            if(img != null) {

                return new ImageIcon(img);

            }


            return null;

        }

        return null;


    }

    public String getItemNameAttributeKey() {

        return null;

    }

    public String getItemDescriptionKey() {

        return null;

    }

    /**
     * The key name comes from the CustomCatalogItemQuantityKey attribute, and if the aspect has no
     * attribute under that key, one is created holding the current count. Calling this getter can
     * therefore add an attribute, which is why the key is read again for the return value.
     */
    public String getQuantityAttributeKey() {

        String retKey = getAttributeValueAsString("CustomCatalogItemQuantityKey");


        IceAttributesProvisoryAspect currentProvisoryAspect = getAspect(IceAttributesProvisoryAspect.class);

        Attribute currentAttribute = currentProvisoryAspect.getAttributeObject(retKey);

        if(currentAttribute == null) {

            currentProvisoryAspect.applyChangesForAttribute(retKey, getCount() + "", true, true, false);


        }





        return getAttributeValueAsString("CustomCatalogItemQuantityKey");
    }

    /**
     * A quantity edit is parsed into the count before the base class applies the change; a
     * non-integer value makes Integer.parseInt throw NumberFormatException before anything is
     * applied.
     */
    public void applyChangesFromEditor(String key, PossibleValue val, Collection<PossibleValue> possibleVals, Collection<String> errorVals, String prevVal,
                                       InheritanceTypes.INHERITANCE newInheritance) {

        if(key.equals(getQuantityAttributeKey())) {

            setCount(Integer.parseInt(val.getValue()));

        }


        super.applyChangesFromEditor(key, val, possibleVals, errorVals, prevVal, newInheritance);


    }

    /**
     * Uses the same count handling as the editor path, then writes the value through the attribute
     * aspect for every key; the result is always null.
     */
    public AttributeConversationError setAttributeValue(String key, String newValue) {

        if(key.equals(getQuantityAttributeKey())) {

            setCount(Integer.parseInt(newValue));


        }

        IceAttributesProvisoryAspect currentAspect = getAspect(IceAttributesProvisoryAspect.class);

        currentAspect.applyChangesForAttribute(key, newValue, true, true, false);




        return null;
    }

    /**
     * Promoted attributes live on the child's aspect when there is a child, otherwise on this
     * item's own aspect.
     */
    public IceAttributesProvisoryAspect getPromotedAttributeHost() {

        TypeableEntity childEntity = getChildEntity();

        if(childEntity != null) {



            return childEntity.getAspect(IceAttributesProvisoryAspect.class);

        }

        return getAspect(IceAttributesProvisoryAspect.class);

    }

    public void refreshPromotedAttributeValues() {


        updateManufacturerInfoFromChildren();

    }

    /**
     * Builds a new list, leaving the inherited collection unchanged, and keeps only the attributes
     * that CatalogItemUtilities.shouldHideAttribute does not hide for this item.
     */
    public Collection<Attribute> getAttributesForAttributeExplorer(AttributeExplorerMode.AE_MODES currentMode) {


        Collection<Attribute> mainAttributes = super.getAttributesForAttributeExplorer(currentMode);

        Collection<Attribute> returnList = new ArrayList<Attribute>();

        for(Attribute currentAttribute : mainAttributes) {

            String key = currentAttribute.getKey();

            if(!CatalogItemUtilities.shouldHideAttribute(this, key)) {

                returnList.add(currentAttribute);

            }


        }

        return returnList;


    }

    protected boolean needUserTag1OTFAttribute() {

        return false;

    }


    public String getManufacturerCategory() {

        return CatalogItemUtilities.getManufacturerCategory(this);

    }


}
