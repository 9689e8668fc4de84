package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import javax.swing.tree.TreeNode;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.constants.OptionNameConstants;
import net.lanmerex.icelib.constants.TypeNameConstants;
import net.lanmerex.icelib.filehandling.DatabaseConstants;
import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.NonVisibleItem;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.utilities.SnapshotVector;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.attribute.filters.AlternateAttributeValue;
import net.dalmedex.icebox.camera.IceCamera;
import net.dalmedex.icebox.listeners.IceListener;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.BasicArchFloor;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloorFactory;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.Mirrorable;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteAdapter;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.doors.DoorInterface;

public class Solution extends TypeableEntity implements FileNameConstants, DatabaseConstants, VisibleSolutionInterface, Mirrorable {

    public static HashMap<String, HashMap<PossibleRequiredType,PossibleRequiredType>> possibleRequiredTypes;
    public static HashMap<String, HashMap<String,AlternateAttributeValue>> alternateAttributeValues;
    /**
     * Static, so this map is shared by every Solution instance.
     */
    public static HashMap<String, Collection<String>> worldAlternateNamesToAttributeID = new HashMap<String, Collection<String>>();
    /**
     * Static, shared by every Solution instance, and returned directly by getAttributeProxyFlags.
     */
    public static HashMap<String, FlagObject> flags = new HashMap<String, FlagObject>();

    private SnapshotVector<IceEntity> selectedEntities = new SnapshotVector<IceEntity>(10, 10);
    public boolean isSnappableSolution = false;
    private boolean isSnapped = false;

    private String id;
    private boolean icepackExportable = true;
    private String icepackExportableMessage = "";
    private boolean isAddSolution = false;

    private boolean isCutting = false;

    private HashMap<String, UserChosenICEFloor> userImageObjectMap = new HashMap<String, UserChosenICEFloor>();

    private Vector<IceListener> listeners = new Vector<IceListener>();
    private BasicFloorFactory basicFloorFactory = null;
    private HashMap<String, List<TransformableEntity>> keyAlikeMap;
    public static final Map<String, String> AVAILABLE_QUOTES = Collections.unmodifiableMap(Solution.availableQuotes);

    /**
     * Returns the Attributes whose editor mode is the given AttributeExplorerMode
     * and which are not reflective defaults.
     *
     * @return collection of Attributes in this solution to be shown in this mode
     */
    @Override
    public Collection<Attribute> getAttributesForAttributeExplorer(AttributeExplorerMode.AE_MODES aeMode) {
        // Attributes that are null, or have no proxy, are skipped. Only those whose proxy's editor
        // mode is this exact mode and that are not reflective defaults are kept.
        Collection returnMe = new Vector();
        Collection attributesForAttributeExplorer = getAttributesForAttributeExplorer();
        if (attributesForAttributeExplorer != null) {
            Iterator atributes = attributesForAttributeExplorer.iterator();
            while (atributes.hasNext()) {
                Attribute attribute = (Attribute) atributes.next();
                if (attribute != null) {
                    AttributeProxy attributeProxy = attribute.getAttributeProxy();
                    if (attributeProxy != null) {
                        if ((aeMode == attributeProxy.getEditorMode())&&(!attributeProxy.isReflectiveDefaults())) {
                            returnMe.add(attribute);
                        }
                    }
                }
            }
        }
        return returnMe;
    }

    public boolean isIcepackExportable() {
        return icepackExportable;
    }

    public void setIcepackExportable(boolean icepackExportable) {
        this.icepackExportable = icepackExportable;
    }

    public String getIcepackExportableMessage() {
        return icepackExportableMessage;
    }

    public void setIcepackExportableMessage(String icepackExportableMessage) {
        this.icepackExportableMessage = icepackExportableMessage;
    }

    /**
     * Copies the values of the reflective attributes of the given solution
     * into new attributes of this solution.
     *
     * @param sourceSolution
     */
    public void copyReflectiveDefaultAttributes(Solution sourceSolution) {
        // Only reflective attributes with a non-null string value are copied. Each is recreated
        // under the same key from its string form.
        String[] attributeKeys = sourceSolution.getAttributeKeys();
        for (int i = 0; i < attributeKeys.length; i++) {
            Attribute atrSource = sourceSolution.getAttributeObject(attributeKeys[i]);
            if ((atrSource != null) && (isReflectiveAttribute(atrSource))) {
                String valueAsString = atrSource.getValueAsString();
                if (valueAsString != null) {
                    createNewAttribute(attributeKeys[i],valueAsString);
                }
            }
        }
    }

    public HashMap<String, UserChosenICEFloor> getUserImageObjectMap() {
        return userImageObjectMap;
    }

    public void setUserImageObjectMap(HashMap<String, UserChosenICEFloor> userImageObjectMap) {
        this.userImageObjectMap = userImageObjectMap;
    }

    /**
     * returns true if any of the selected entities is an instance of the given class
     *
     * @param propertyClass
     */
    public boolean hasEntitySelectedByClass(Class propertyClass) {
        // Stops at the first match. Null entries never match, because isInstance(null) is false.
        boolean returnMe = false;
        Iterator<IceEntity> it = selectedEntities.iterator();
        while (it.hasNext()) {
            if(propertyClass.isInstance(it.next())) {
                returnMe = true;
                break;
            }
        }
        return returnMe;
    }

    /**
     * Wraps the single matching value in a set, which is empty when nothing matches.
     */
    @Deprecated // see getAlternateAttributeValue
    public static SortedSet<AlternateAttributeValue> getAlternateAttributeValues(String attributeName, String value) {
        TreeSet returnMe = new TreeSet();
        AlternateAttributeValue attributeValue = getAlternateAttributeValue(attributeName, value);
        if (attributeValue!=null) {
            returnMe.add(attributeValue);
        }
        return returnMe;
    }

    /**
     * Returns null when no alternates have been registered, or when the name or the value is
     * unknown.
     */
    public static AlternateAttributeValue getAlternateAttributeValue(String attributeName, String value) {
        AlternateAttributeValue attributeValue = null;
        if (alternateAttributeValues!=null) {
            HashMap<String,AlternateAttributeValue> fetch = alternateAttributeValues.get(attributeName);
            if (fetch!=null) {
                attributeValue = fetch.get(value);
            }
        }
        return attributeValue;
    }



    /**
     * A null argument is ignored, and the nested maps are created on first use. Registering the
     * same attribute name and value again replaces the earlier entry.
     */
    public static void addAlternateAttributeValues(AlternateAttributeValue alternateAttributeValue) {
        if (alternateAttributeValue==null) {
            return;
        }
        if (alternateAttributeValues==null) {
            alternateAttributeValues = new HashMap<String,HashMap<String,AlternateAttributeValue>>();
        }
        String attributeName = alternateAttributeValue.getAttributeName();
        HashMap<String,AlternateAttributeValue> valueMap = alternateAttributeValues.get(attributeName);
        if (valueMap==null) {
            valueMap = new HashMap<String,AlternateAttributeValue>();
            alternateAttributeValues.put(attributeName, valueMap);
        }

        valueMap.put(alternateAttributeValue.getValue(), alternateAttributeValue);
    }

    public static HashMap<String, Collection<String>> getWorldAlternateNamesToAttributeID() {
        return worldAlternateNamesToAttributeID;
    }

    /**
     * Removes and destroys every non-visible typeable descendant that equals the given item.
     * Matches are collected first and detached afterwards, so the tree is not changed while the
     * matches are being gathered.
     */
    public void remove(NonVisibleItem nonVisibleItem) {
        List<TypeableEntity> typeables =  this.getChildrenByClass(TypeableEntity.class, true, true);
        List<TypeableEntity> toRemove = new LinkedList<TypeableEntity>();
        for (TypeableEntity typeableEntity : typeables) {
            if (typeableEntity.isNonVisible()) {
                if (nonVisibleItem.equals(typeableEntity)) {
                    toRemove.add(typeableEntity);
                }
            }
        }
        for (TypeableEntity typeableEntity : toRemove) {
            // Each match is detached from its parent before it is destroyed.
            typeableEntity.removeFromParent();
            typeableEntity.destroy();
        }
    }

    public boolean isAddSolution() {
        return isAddSolution;
    }

    public void setAddSolution(boolean isAddSolution) {
        this.isAddSolution = isAddSolution;
    }

    /**
     * Keeps exactly one PlotManager among the direct children. Surplus managers are destroyed from
     * the front of the list, so the last one found survives. The one added for an empty tree is
     * not in the local list and is never destroyed here.
     */
    public void validatePlotManager() {
        LinkedList<PlotManager> plotManagers = (LinkedList)getChildrenByClass(new LinkedList(), PlotManager.class, false, false);
        if (plotManagers.isEmpty()) {
            TypeObject to = Solution.typeObjectByName("PlotManagerType");
            addEntity(new PlotManager("Plot Manager", to, to.getDefaultOption()), false);
        }
        while(plotManagers.size()>1) {
            plotManagers.removeFirst().destroy();
        }
    }

    public PlotManager getPlotManager() {
        PlotManager returnMe = null;
        Iterator it = this.getChildren();
        while (it.hasNext()){
            EntityObject nextEntity = (EntityObject) it.next();
            if (nextEntity instanceof PlotManager) {
                returnMe = (PlotManager) nextEntity;
                break;
            }
        }
        return returnMe;
    }

    /**
     * True only when the solution has exactly one child and that child is a door.
     */
    public boolean hasOnlyDoor() {

        boolean returnMe = false;
        if (this.getChildCount() == 1) {
            returnMe = getFirstChild() instanceof DoorInterface;
        }
        return returnMe;
    }

    /**
     * Returns null unless the sole child is a door.
     */
    public DoorInterface getOnlyDoorChild() {
        if (this.getChildCount() == 1) {
            TreeNode firstChild = getFirstChild();
            if (firstChild instanceof DoorInterface) {
                return (DoorInterface) firstChild;
            }
        }
        return null;
    }

    /**
     * A missing or empty attribute falls back to a fixed placeholder. The other dealer getters
     * below follow the same rule.
     */
    public String getDealerName() {
        String returnMe;
        String dealerName = getAttributeValueAsString("DealerName");
        if (dealerName == null || dealerName.equals("")) {
            returnMe = "Sample Interiors Inc.";
        } else {
            returnMe = dealerName;
        }
        return returnMe;
    }

    public String getDealerAddress() {
        String returnMe;
        String dealerAddress = getAttributeValueAsString("DealerAddress");
        if (dealerAddress == null || dealerAddress.equals("")) {
            returnMe = "100 Sample Road ";
        } else {
            returnMe = dealerAddress;
        }
        return returnMe;
    }

    public String getDealerCity() {
        String returnMe;
        String dealerCity = getAttributeValueAsString("DealerCity");
        if (dealerCity == null || dealerCity.equals("")) {
            returnMe = "Sampleton";
        } else {
            returnMe = dealerCity;
        }
        return returnMe;
    }

    public String getDealerProvince() {
        String returnMe;
        String dealerProvince = getAttributeValueAsString("DealerProvince");
        if (dealerProvince == null || dealerProvince.equals("")) {
            returnMe = "AB";
        } else {
            returnMe = dealerProvince;
        }
        return returnMe;
    }

    public String getDealerPostalCode() {
        String returnMe;
        String dealerPostalCode = getAttributeValueAsString("DealerPostalCode");
        if (dealerPostalCode == null || dealerPostalCode.equals("")) {
            returnMe = "A1A 1A1";
        } else {
            returnMe = dealerPostalCode;
        }
        return returnMe;
    }

    public String getDealerCountry() {
        String returnMe;
        String dealerCountry = getAttributeValueAsString("DealerCountry");
        if (dealerCountry == null || dealerCountry.equals("")) {
            returnMe = "Canada";
        } else {
            returnMe = dealerCountry;
        }
        return returnMe;
    }

    public String getDealerPhone() {
        String returnMe;
        String dealerPhone = getAttributeValueAsString("DealerPhone");
        if (dealerPhone == null || dealerPhone.equals("")) {
            returnMe = "(555)010-0100";
        } else {
            returnMe = dealerPhone;
        }
        return returnMe;
    }

    public String getDealerFax() {
        String returnMe;
        String dealerFax = getAttributeValueAsString("DealerFax");
        if (dealerFax == null || dealerFax.equals("")) {
            returnMe = "(555)010-0199";
        } else {
            returnMe = dealerFax;
        }
        return returnMe;
    }

    public String getDealerEmail() {
        String returnMe;
        String dealerEmail = getAttributeValueAsString("DealerEmail");
        if (dealerEmail == null || dealerEmail.equals("")) {
            returnMe = "support@dealer.example";
        } else {
            returnMe = dealerEmail;
        }
        return returnMe;
    }

    /**
     * checks segments for the existence of a style name
     *
     * @return true if any wall segment has a style name
     */
    public boolean shouldShowStyleUsage() {
        // Only a null style name counts as unused, so an empty string still turns this on.
        boolean wallStylesInUse = false;
        Collection<AbstractWallSegment> segments = getSegments();
        for (AbstractWallSegment segment : segments) {
            String wallStyleName = segment.getAttributeValueAsString(segment.getStyleNameAttributeName());
            if (wallStyleName != null) {
                wallStylesInUse = true;
                break;
            }
        }
        return wallStylesInUse;
    }

    /**
     * The map is created on first use, so getKeyAlikeMap returns null before any entity is added.
     * Adding the same entity twice lists it twice.
     */
    public void addKeyAlike(String key, TransformableEntity transformableEntity) {
        if (keyAlikeMap ==null) {
            keyAlikeMap = new HashMap<String, List<TransformableEntity>>();
        }
        if (!keyAlikeMap.containsKey(key)) {
            keyAlikeMap.put(key, new LinkedList<TransformableEntity>());
        }
        keyAlikeMap.get(key).add(transformableEntity);
    }

    public HashMap<String, List<TransformableEntity>> getKeyAlikeMap() {
        return keyAlikeMap;
    }

   /**
    * Attribute elements are numbered Attribute1, Attribute2 and so on. The counter advances only
    * for attributes actually written, so the numbers stay contiguous when purged ones are skipped.
    * With vpm set, the purged dealer and client attributes are written as well.
    */
   @Override
   protected void writeXMLAttributes(XMLWriter xmlWriter, boolean vpm) throws IOException {
       String[] attArray = null;
       String atributeHead = "Attribute";
       int attNumber = 1;
       Collection<Attribute> attributes = getAttributeHashMap().values();
       for (Attribute attribute : attributes) {
           if ((!vpm) && (getPurgedAttributes().contains(attribute.getKey()))) {
               continue;
           }
           String key = attribute.getKey();
           xmlWriter.writeElement(atributeHead + attNumber);
           xmlWriter.writeTextElement("key", attribute.getKey());
           // The current value is written only when this solution owns the attribute. An attribute
           // owned by another entity is written with just its key and flags.
           boolean isOtherOwner = attribute.getOwner() != this;
           if (!isOtherOwner) {
               xmlWriter.writeTextElement("currentSetting",attribute.getValueAsString()+"");
           }
           int instanceFlags = net.dalmedex.icebox.utilities.AttributeUtilities.gatherAttributeInstanceFlagsToWrite(xmlWriter, attribute, isOtherOwner);
           xmlWriter.writeTextElement("flags",instanceFlags +"");
           xmlWriter.closeElement(atributeHead + attNumber++);
       }
   }

    /**
     * These dealer and client keys are left out of non-vpm XML output. The list is rebuilt on
     * every call, and contains() scans its twenty entries in order.
     */
    private List<String> getPurgedAttributes() {
        List<String> returnMe = new LinkedList<String>();
        returnMe.add("DealerCity");
        returnMe.add("DealerFax");
        returnMe.add("ClientPhone");
        returnMe.add("ClientProvince");
        returnMe.add("DealerPhone");
        returnMe.add("ClientFax");
        returnMe.add("ClientAddress");
        returnMe.add("DealerContact");
        returnMe.add("ClientName");
        returnMe.add("ClientCountry");
        returnMe.add("DealerEmail");
        returnMe.add("DealerAddress");
        returnMe.add("DealerCountry");
        returnMe.add("DealerProvince");
        returnMe.add("DealerName");
        returnMe.add("DealerPostalCode");
        returnMe.add("ClientCity");
        returnMe.add("ProductInfo");
        returnMe.add("ClientEmail");
        returnMe.add("ClientPostalCode");
        return returnMe;
    }

    public static void setPossibleRequiredTypes(HashMap<String, HashMap<PossibleRequiredType,PossibleRequiredType>> possibleRequiredTypes) {
        Solution.possibleRequiredTypes = possibleRequiredTypes;
    }

    /**
     * traverses selected entities
     * asks dxfs
     * @return the total explodable count of the selected DXF entities
     */
    public int getSelectedExplodableDXFsCount() {
        // Sums getSelectedExplodableCount over the selected DXF entities. Other selections add
        // nothing, so an empty selection gives 0.
        int explodableDXFCount = 0;
        Iterator selectedEntityIterator = getSelectedEntityIterator();
        while (selectedEntityIterator.hasNext()) {
            Selectable selectable = (Selectable) selectedEntityIterator.next();
            if (selectable instanceof DXFEntity) {
                DXFEntity selectedDXFEntity = (DXFEntity) selectable;
                explodableDXFCount += selectedDXFEntity.getSelectedExplodableCount();
            }
        }
        return explodableDXFCount;
    }

    @Override
    public void getOnTheFlyAttributes(Collection<Attribute> onTheFlys) {
        // The base attributes are gathered first, then each extension adapter appends to the same
        // collection in adapter order.
        super.getOnTheFlyAttributes(onTheFlys);
        List<IceCoreExtensionAdapter> iceCoreExtensionAdapters = PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters();
        for (IceCoreExtensionAdapter iceCoreExtensionAdapter : iceCoreExtensionAdapters) {
            iceCoreExtensionAdapter.getOnTheFlyAttributesForSolution(this, onTheFlys);
        }
    }

    private void addConditionalAttributes() {
        List<IceCoreExtensionAdapter> iceCoreExtensionAdapters = PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters();
        for (IceCoreExtensionAdapter iceCoreExtensionAdapter : iceCoreExtensionAdapters) {
            iceCoreExtensionAdapter.addConditionalAttributes(this);
        }
    }

    @Override
    public void setLocalVariables(String text) {
        super.setLocalVariables(text);
    }

    public void addListener(IceListener iceListener) {
        listeners.add(iceListener);
    }

    public Collection<IceListener> getListeners() {
        return listeners;
    }

    public boolean isCutting() {
        return isCutting;
    }

    public void setCutting(boolean isCutting) {
        this.isCutting = isCutting;
    }

    public boolean isGSAPricingEnabled() {
        // A missing attribute reads as "No". Any casing of "yes" enables GSA pricing.
        if ("Yes".equalsIgnoreCase(getAttributeValueAsString("EnableGSAPricing", "No"))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first matching child group. When none exists, a group is created only if asked,
     * using this solution's id; otherwise the result is null.
     */
    public ElevationClusterGroup getElevationClusterGroup(boolean createIfNotExists) {
        ElevationClusterGroup elevationClusterGroup = null;
        Iterable<ElevationClusterGroup> iterable = NodeAspectUtilities.getFilteredChildren(
            this,
            new ElevationClusterGroupTypeFilter());
        Iterator<ElevationClusterGroup> it = iterable.iterator();
        if (it.hasNext()) {
            elevationClusterGroup = it.next();
        }
        if (elevationClusterGroup == null && createIfNotExists) {
            elevationClusterGroup = new ElevationClusterGroup(
                getId(),
                getSolution().getWorldTypes().get(TypeNameConstants.ELEVATION_CLUSTER_GROUP_TYPE),
                getSolution().getWorldOptions().get(OptionNameConstants.ELEVATION_CLUSTER_GROUP));
            addToTree(elevationClusterGroup);
        }
        return elevationClusterGroup;
    }

    /**
     * Builds a new Vector on every call, so changing it does not change the tree.
     */
    public Vector<BasicCatalogPart> getPartsInSolution() {
        return new Vector<BasicCatalogPart>(getChildrenByClass(BasicCatalogPart.class, true));
    }

    public BasicArchFloor getBasicFloor() {
        if (IceApp.SHOW_FLOOR) {
            return null;
        }
        TypeObject to = Solution.typeObjectByName("Basic_Arch_Floor_Type");
        return BasicArchFloor.getInstance(to, to.getDefaultOption(), this);
    }

    /**
     * This only acts for prototype testers, and does nothing while a cut is in progress. With 3D
     * open, only the view's camera stays among the children, and it is moved into this solution if
     * needed. With 3D closed, every camera child is removed.
     */
    private void validateCamera() {
        IceCamera camera = null;
        if (!IceBoxConfiguration.isPrototypeTester()) {
            return;
        }
        if (isCutting()) {
            return;
        }
        if (IceBoxApp.is3DOpen()) {
            ControlView3D controlView3D = IceBoxApp.getMainPanel().getRender3D().getRenderer();
            if (controlView3D != null) {
                removeExistingCameras(controlView3D);
                addCameraFromView(controlView3D);
            }
        } else {
            removeExistingCameras(null);
        }
    }

    /**
     * A null view preserves nothing, so every IceCamera child is removed. Otherwise the view's own
     * camera is kept, matched by identity rather than equals().
     */
    private void removeExistingCameras(ControlView3D controlView3D) {
        IceCamera preserveUs = null;
        if (controlView3D != null) {
            preserveUs = controlView3D.getIceCamera();
        }
        Enumeration children = children();
        while (children.hasMoreElements()) {
            Object oNext = children.nextElement();
            if (oNext instanceof IceCamera) {
                IceCamera camera = (IceCamera) oNext;
                if (camera != preserveUs) {
                    camera.removeFromParent();
                }
            }
        }
    }

    private void addCameraFromView(ControlView3D controlView3D) {
        IceCamera iceCamera = controlView3D.getIceCamera();
        if (iceCamera==null) {
            return;
        }
        // A camera that belongs to another solution is detached there before being added here, so
        // it never has two parents.
        if (iceCamera.getSolution() != this) {
            iceCamera.removeFromParent();
            addEntity(iceCamera, false);
        }
    }

    public static HashMap<String, FlagObject> getAttributeProxyFlags(){
        return flags;
    }

    /**
     * Guarantees this solution ends with exactly one floor factory, which is kept in
     * basicFloorFactory. With none, a new one is built from BasicFloorFactoryType and added. With
     * several, every factory but the last one found is destroyed.
     */
    public void validateFloorFactory() {
        LinkedList<BasicFloorFactory> basicFloorFactories = (LinkedList)getChildrenByClass(new LinkedList(), BasicFloorFactory.class, false, false);
        if (basicFloorFactories.isEmpty()) {
            TypeObject to = Solution.typeObjectByName("BasicFloorFactoryType");
            basicFloorFactory = new BasicFloorFactory(null, to, to.getDefaultOption());
            addEntity(basicFloorFactory, false);
        } else {
            Vector<BasicFloor> oldFloorsToSave = new Vector<BasicFloor>();
            while(basicFloorFactories.size()>1) {
                BasicFloorFactory first = basicFloorFactories.removeFirst();
                /* The floors of the extra factories are cloned
                 * and put into the one remaining floor factory
                */
                for(BasicFloor bf : first.getChildrenByClass(BasicFloor.class, false, true)) {
                    // Floors are cloned before their factory is destroyed, so the copies outlive
                    // destroy() and can be moved to the surviving factory.
                    oldFloorsToSave.add((BasicFloor)bf.clone());
                }
                first.destroy();
            }
            basicFloorFactory = basicFloorFactories.getFirst();
            for (BasicFloor basicFloor : oldFloorsToSave) {
                basicFloorFactory.addToTree(basicFloor);
            }
        }
    }

    public BasicFloorFactory getFloorFactory() {
        return basicFloorFactory;
    }

    public boolean isSnappableSolution() {
        return this.isSnappableSolution;
    }

    public void setIsSnappable(boolean bool) {
        this.isSnappableSolution = bool;
    }

    public boolean isSnapped() {
        return this.isSnapped;
    }

    public void setSnapped(boolean bool) {
        this.isSnapped = bool;
    }

    protected boolean anIlineHasSnappables() {
        // One accumulator is shared across every iline, so the first snappable found ends the
        // search.
        Vector snappableObjects = new Vector();
        for (GeneralSnapSet gsSet : getGeneralSnapSets()) {
            for (BasicILine bil : gsSet.getChildrenByClass(BasicILine.class, false, true)) {
                bil.collectSimpleSnappables(snappableObjects, false);
                if (snappableObjects.size() > 0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A quote is listed only if its adapter supplies a short name, a long name and an action, and
     * that action is visible. When two adapters share a short name, the later one replaces the
     * earlier.
     */
    private static Map<String, String> getAvailableQuotes() {
        Map<String, String> quotes = new HashMap<String, String>();

        for (IceQuoteAdapter adapter : PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters()) {
            String code = adapter.getManufacturerQuoteShortName();
            String name = adapter.getManufacturerQuoteLongName();
            IceAction action = adapter.getQuoteAction();
            boolean quoteActionIsAvailableToUser = (name != null) && (code != null) && (action != null) && (action.isVisible());
            if (quoteActionIsAvailableToUser) {
                quotes.put(code, name);
            }
        }
       return quotes;
    }

    /**
     * Reverse lookup from the long name to its short code. The first matching code wins. An
     * unknown name comes back unchanged, so passing a code returns that code.
     */
    public static String lookupQuoteCode(String fullName) {
        String returnMe = fullName;

        Set<String> codesSet = AVAILABLE_QUOTES.keySet();
        for (String nextCode : codesSet) {
            String nextFullName = AVAILABLE_QUOTES.get(nextCode);
            if (fullName.equals(nextFullName)) {
                returnMe = nextCode;
                break;
            }
        }

        return returnMe;
    }

    /**
     * An unregistered code is returned as is. For example, "X" with no entry gives "X".
     */
    public static String lookupQuoteName(String code) {
        String returnMe;

        String possibleName = AVAILABLE_QUOTES.get(code);
        returnMe = possibleName == null ? code : possibleName;

        return returnMe;
    }

    private static void initCustomItemsAttributeProxies() {
        // Quote list
        initCustomQuoteProxy();
    }
}
