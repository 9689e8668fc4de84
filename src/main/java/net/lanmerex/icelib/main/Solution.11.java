package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.ReflectiveDefaultUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.swing.JOptionPane;
import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.filehandling.DatabaseConstants;
import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportRootInterface;
import net.lanmerex.icelib.ui.NonVisibleItemController;
import net.lanmerex.icelib.ui.dataEditor.optionview.TransformAdjustmentMode;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.NoDuplicateVector;
import net.lanmerex.utilities.ShowConflictedDialog;
import net.lanmerex.utilities.SnapshotVector;
import net.dalmedex.icebox.database.ConnectionManager;
import net.dalmedex.icecore.basemodule.baseclasses.AbstractBaseWorksurface;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.BasicArchWall;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularIntentContainer;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.baseclasses.seating.BasicChair;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.triggersystem.SupportOptionData;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerAttributeMappingData;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerSnappingEdgeData;
import net.dalmedex.icecore.basemodule.util.Mirror;
import net.dalmedex.icecore.basemodule.util.Mirrorable;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractWallSet;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class Solution extends TypeableEntity implements FileNameConstants, DatabaseConstants,VisibleSolutionInterface,Mirrorable
{
    private static Logger logger = Logger.getLogger(Solution.class);

    /**
     * Null until assigned. It maps a lightweight type id to its possible required types, each
     * stored as both key and value.
     */
    public static HashMap<String,HashMap<PossibleRequiredType,PossibleRequiredType>> possibleRequiredTypes;
    public static HashMap<String,OptionObject> worldOptions;
    public static HashMap<String, String> worldAlternateAttributeNames = new HashMap<String,String>();
    public static SupportOptionData supportOptionData = new SupportOptionData();
    public static TriggerSnappingEdgeData triggerSnappingEdgeData = new TriggerSnappingEdgeData();
    public static TriggerAttributeMappingData triggerAttributeMappingData = new TriggerAttributeMappingData();
    
    /**
     * Shared by every Solution. It is filled directly by addGenericAttribute(TypeObject, ...) and
     * by promotion from unloadedGenericAttributes on first lookup.
     */
    public static HashMap<Long,GenericAttributeContainer> genericAttributes = new HashMap<Long,GenericAttributeContainer>();
    // Key is "<typeId>,<optionId>"
    public static HashMap<String,GenericAttributeContainer> unloadedGenericAttributes = new HashMap<String,GenericAttributeContainer>();
    private NoDuplicateVector<Selectable> overLappingEntities = new NoDuplicateVector<Selectable>();
    private SnapshotVector<IceEntity> selectedEntities = new SnapshotVector<IceEntity>(10,10);
    public boolean isMainSolution = false;
    private HashMap<Integer,Report> reports = new HashMap<Integer,Report>();
    private boolean autoFixSegmentLength = true;
    private boolean continueMerging = true;
    private boolean checkConflictedStyle = false;
    private boolean needToConvertProduct = false;

    public static HashMap<Integer, String> databasesIndex = new HashMap<Integer, String>();

    private static ConnectionManager databaseConnectionManager;

    /**
     * Checks that the Path and filename combination in the options link to a valid asset.
     * @param attributeKeyA key of the path attribute
     * @param attributeKeyB key of the filename attribute
     * @param attributeKeyBaseFolder key of the base folder attribute
     * @param count running counter
     * @return the counter incremented by one
     */
    public static int testOptionAssets_AssetName(String attributeKeyA, String attributeKeyB, String attributeKeyBaseFolder, int count) {
        // The counter goes up by one on every call, whatever the options hold. worldOptions must
        // be assigned before this call.
        count++;
        String optionOnlyPath = "Path DOESN'T Exist";
        String optionOnlyFilename = "File DOESN'T Exist";

        for (Object obj : Solution.worldOptions.values()) {
            if(obj instanceof OptionObject){
                OptionObject option = (OptionObject) obj;
                String optionID = option.getId();
                Attribute assetPathAttribute = option.getAttributeObject(attributeKeyA); // PATH
                Attribute assetFilenameAttribute = option.getAttributeObject(attributeKeyB); // FILENAME

                if(assetPathAttribute != null && assetFilenameAttribute != null ) {
                    String assetPathValue = assetPathAttribute.getValueAsString();
                    String assetFilenameValue = assetFilenameAttribute.getValueAsString();

                    String assetPathAndFilename = assetPathValue + assetFilenameValue;

                    File assetFile = new File(assetPathAndFilename);
                    if(!assetFile.exists()) {
                    }

                }else if(assetPathAttribute == null && assetFilenameAttribute != null) {
                    String fileNotFound = "NULL";
                    String assetFilenameValue = assetFilenameAttribute.getValueAsString();

                }else if(assetPathAttribute != null && assetFilenameAttribute == null) {
                    String fileNotFound = "NULL";
                    String assetPathValue = assetPathAttribute.getValueAsString();
                }
            }
        }
        return count;
    }

    public static SupportOptionData getSupportOptionData() {
        return supportOptionData;
    }

    public static TriggerSnappingEdgeData getTriggerSnappingEdgeData() {
        return triggerSnappingEdgeData;
    }

    public static TriggerAttributeMappingData getTriggerAttributeMappingData() {
        return triggerAttributeMappingData;
    }

    public boolean hasMultipleIntersectionSelected() {
        boolean result = false;
        int count = 0;
        EntityObject objMinX = null;
        // The unchecked cast needs every selected entity to be an EntityObject, or iteration
        // throws ClassCastException. Both intersection kinds count toward the same total, and the
        // loop stops at the second one.
        for (EntityObject entity : (SnapshotVector<EntityObject>) (SnapshotVector) selectedEntities) {
            if (entity instanceof AbstractIntersection || entity instanceof BasicIntersection) {
                count++;
                if (count > 1) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Sets the <code>ILine</code> of every <code>AbstractWallSet</code> to moving or not moving.
     * @param isILineMoving true if it is moving
     */
    public void setILineMoving(boolean isILineMoving) {
        List<AbstractWallSet> allElementswallSets = getChildrenByClass(AbstractWallSet.class, true, true);
        ILine iLine;
        // Wall sets without an ILine are skipped.
        for (AbstractWallSet object : allElementswallSets) {
            iLine = object.getILine();
            if (iLine != null) {
                iLine.setMoving(isILineMoving);
            }
        }
    }

    public Vector<Snappable> getAllSnapSetEntities() {
        Vector<Snappable> result = new Vector<Snappable>();

        for (IceEntity child : getAspect(IceNodeAspect.class).getChildren()) {
            // Only direct children are checked. A GeneralSnapSet must also be Snappable, or the
            // cast throws.
            if (child instanceof SnapSetEntity || child instanceof GeneralSnapSet) {
                result.add((Snappable) child);
            }
        }
        return result;
    }

    public GeneralSnapSet getFirstGeneralSnapSet() {
        return getChild(GeneralSnapSet.class, true);
    }

    public SnapSetEntity getFirstSnapSetEntity() {
        return getChild(SnapSetEntity.class, true);
    }

    public boolean hasSnappableChildren() {
        boolean result = false;

        // Only the first child is checked
        for (IceEntity child : getAspect(IceNodeAspect.class).getChildren()) {
            if (child instanceof Snappable) {
                result = ((Snappable) child).shouldSnap();
            } else {
                result = (getFirstSnapSetEntity() != null || getFirstGeneralSnapSet() != null);
            }
            break;
        }

        return result;
    }

    public Snappable getFirstSnappingSnapSetEntity() {
        Snappable result = null;

        // Returns the first snapping entry in child order, or null if none is snapping.
        for (Snappable child : getAllSnapSetEntities()) {
            if (child.isSnapping()) {
                result = child;
                break;
            }
        }

        return result;
    }

    public void setAutoFixSegmentLength(boolean autoFixSegmentLength) {
        this.autoFixSegmentLength = autoFixSegmentLength;
    }

    public boolean isAutoFixSegmentLength() {
        return autoFixSegmentLength;
    }

    public Vector<Selectable> getOverLappingEntities() {
        // Returns the field itself, so changes by the caller change the solution's overlap list.
        return overLappingEntities;
    }

    public void setOverLappingEntities(NoDuplicateVector<Selectable> overLappingEntities) {
        this.overLappingEntities = overLappingEntities;
    }

    public Collection<GeneralSnapSet> getGeneralSnapSets(){
        return getChildrenByClass(GeneralSnapSet.class, false, true);
    }

    /**
     * Power intents from the snap sets come first, then the generic container's, if there is one.
     * Duplicates are kept.
     */
    public Collection<Powerable> getPowerIntents(){
        Collection<Powerable> result = new Vector<Powerable>();
        Collection<GeneralSnapSet> sets = getGeneralSnapSets();
        for(GeneralSnapSet set : sets){
            result.addAll(set.getPowerIntents());
        }

        ModularIntentContainer container = getGenericIntentContainer();
        if (container != null) {
            result.addAll(container.getAllPowerables());
        }
        return result;
    }

    public Vector<ILineInterface> getILineInterfaces() {
        Vector<ILineInterface> result = new Vector<ILineInterface>();
        Iterator i = new EnumerationIterator<>(breadthFirstEnumeration());
        while (i.hasNext()) {
            Object obj = i.next();
            // Walks the whole subtree breadth first and keeps only entries that report a real
            // ILine.
            if (obj instanceof ILineInterface && ((ILineInterface) obj).isRealILine()) {
                result.add((ILineInterface) obj);
            }
        }

        return result;
    }


    public boolean checkGlobalProperties(Component parentWin, Solution targetSolution) {
        boolean continueContinue = true;
        Vector<ShowConflictedDialog.ConflictedAttribute> conflictedAtts = null;
        String title = null;
        String message = null;
        String[] header = null;
        boolean isConflictSetProperties = false;

        conflictedAtts = new Vector<ShowConflictedDialog.ConflictedAttribute>();
        // Only keys present in both solutions are compared. A key that exists in just one of them
        // is never reported as a conflict.
        for (String key : getAttributeHashMap().keySet()) {
            Attribute targetAttribute = targetSolution.getAttributeObject(key);
            if (targetAttribute != null) {
                Attribute attribute = getAttributeObject(key);
                if (!attribute.equals(targetAttribute)) {
                    conflictedAtts.add(new ShowConflictedDialog.ConflictedAttribute(
                            AttributeProxy.getAttributeProxyByKey(key).getPrompt(),
                            attribute.getValueAsString(), targetAttribute.getValueAsString()));
                }
            }
        }
        if (conflictedAtts.size() > 0) {
            isConflictSetProperties = true;
            title = "Conflicted Global Properties";
            message = "There are some conflicted global attributes. " +
                            "ICE will use attributes from solution \"" +
                            getIceFileNameWithoutExtension() + "\".\n\r" +
                            "Do you want to merge these files now?";
            header = new String[] {"Attribute", getIceFileNameWithoutExtension(), targetSolution.getIceFileNameWithoutExtension()};
        }

        if (isConflictSetProperties) {
            ShowConflictedDialog conflictedDialog =
                new ShowConflictedDialog(title, message, header, JOptionPane.YES_NO_OPTION, conflictedAtts);
            // Any way of closing the dialog other than Yes stops the merge. With no conflicts, no
            // dialog is shown and the result is true.
            continueContinue =
                conflictedDialog.getClosedStatus() == JOptionPane.YES_OPTION ? true : false;
        }
        return continueContinue;
    }

    public boolean isContinueMerging(){
        return continueMerging;
    }

    /**
     * Set whether the solution uses Styles with conflict styles or not.
     * 
     * @param isConflicted True to set the solution to use potentially conflicted Styles; false otherwise.
     */
    public void setCheckConflictedStyles(boolean isConflicted) {
    	this.checkConflictedStyle = isConflicted;
    }

    public boolean isConflictedStyle() {
        return checkConflictedStyle;
    }

    public void recalculateAllAssetsTransforms(TransformAdjustmentMode.TRANSFORM_TYPE transformType){
        Iterator i = new EnumerationIterator<>(breadthFirstEnumeration());
        while (i.hasNext()) {
            Object obj = i.next();
            if (obj instanceof TransformableEntity) {
                ((TransformableEntity) obj).calculateAllAssetTransforms();
            }
        }
    }

    public static List<PossibleRequiredType> getRequiredTypes(String lightWeightTypeId,String flatCatalogType){
        List<PossibleRequiredType> result = new LinkedList<PossibleRequiredType>();
        // possibleRequiredTypes must have been assigned before this call. An unknown type id gives
        // an empty list. Entries with an empty lightweight type id are skipped, and the order
        // follows the HashMap, so it is unspecified.
        HashMap<PossibleRequiredType,PossibleRequiredType> requiredClassHashMap = possibleRequiredTypes.get(lightWeightTypeId);
        if(requiredClassHashMap != null){
            Set<PossibleRequiredType> rqClasses = requiredClassHashMap.keySet();
            for(PossibleRequiredType possibleClass : rqClasses){
                if(possibleClass.getLwTypeId().length() > 0){
                    if(possibleClass.compareKey(flatCatalogType)){
                        result.add(possibleClass);
                    }
                }
            }
        }
        return result;
    }

    public static Map<String,HashMap<PossibleRequiredType,PossibleRequiredType>> getPossibleRequiredTypes() {
        return possibleRequiredTypes;
    }


    /**
     * Find all of the children types for a given parent type and catalog.
     * @param parentLightWeightTypeId
     * @param flatCatalogType
     * @return the required and possible SIF child types
     */
    public static List<RequiredChildTypeContainer> getRequiredChildTypes(String parentLightWeightTypeId, String flatCatalogType){

        List<RequiredChildTypeContainer> requiredChildTypes = new LinkedList<RequiredChildTypeContainer>();

        //Get the possible children required types for the given parentType and flatCatalogType
        HashMap<PossibleRequiredType,PossibleRequiredType> requiredClassHashMap = possibleRequiredTypes.get(parentLightWeightTypeId);

        // If there is some child requirements, then process them
        if(requiredClassHashMap != null){

            //Get all of the possible children IDs
            Set<PossibleRequiredType> rqClasses = requiredClassHashMap.keySet();

            // Get the Type for each child.
            for(PossibleRequiredType possibleClass : rqClasses){

                //If the child has a LwTypeID, then it can be processed for having a TypeId
                if(possibleClass.getLwTypeId().length() > 0){

                    //If the child is for the given flatCatalogType then process the childID.
                    if(possibleClass.compareKey(flatCatalogType)){

                        //Get the light weight type for the TypeID
                        String lwTypeId = possibleClass.getLwTypeId();
                        // A child whose lightweight type or TypeObject is not in the world is
                        // skipped silently.
                        LightWeightTypeObject lightWeightTypeObject = (LightWeightTypeObject)getWorldLightWeightTypes().get(lwTypeId);

                        // If the lightweight type can be found in the world
                        if(lightWeightTypeObject != null ){

                            //Get the Type object for the lightWeightTypeObject
                            TypeObject typeObject = lightWeightTypeObject.getType();

                            // Found the type in the world
                            if(typeObject != null ){

                                RequiredChildTypeContainer rTypeContainer = new RequiredChildTypeContainer(lwTypeId, typeObject,typeObject.getEntityClass(),possibleClass.getMinRequired(),possibleClass.getMaxRequired(), possibleClass.getChildIndex());

                                // Keeps the first container for each equal entry, so a repeated
                                // entry in the map adds nothing.
                                if(!requiredChildTypes.contains(rTypeContainer)){
                                    requiredChildTypes.add(rTypeContainer);
                                }
                            }
                        }
                    }
                }
            }
        }

        // SIF child types are appended after the required ones and are not checked against them
        // for duplicates.
        requiredChildTypes.addAll(getPossibleSifChildTypes(parentLightWeightTypeId, flatCatalogType));

        return requiredChildTypes;
    }

    public static List<RequiredChildTypeContainer> getPossibleSifChildTypes(String parentLightWeightTypeId, String flatCatalogType){

        List<RequiredChildTypeContainer> requiredChildTypes = new LinkedList<RequiredChildTypeContainer>();

        // A value that is not an OptionObject makes the cast below throw. A missing option,
        // catalog part, catalog or id gives an empty list.
        Object parentLwOptObj = Solution.getWorldOptions().get(parentLightWeightTypeId);

        OptionObject parentOption = null;
        if(parentLwOptObj != null){
            parentOption = (OptionObject)parentLwOptObj;
        }

        if(parentOption != null){

            //Get the catalog part of the parent option
            CatalogOptionObject parentCatOpt = parentOption.getCatalogPart();

            if(parentCatOpt != null){

                Catalog parentCatalog = parentCatOpt.getCatalog();

                if(parentCatalog != null && parentOption.getId() != null){

                    // The raw list is added into a typed list, so every element must be a
                    // RequiredChildTypeContainer or callers fail later on access.
                    List possibleSifChildCatOpts = parentCatalog.getPossibleSifChildren(parentOption.getId(),flatCatalogType);

                    if(possibleSifChildCatOpts.size() > 0){
                        requiredChildTypes.addAll(possibleSifChildCatOpts);
                    }
                }
            }
        }

        return requiredChildTypes;
    }

    public boolean isNeedToConvertProduct() {
        return needToConvertProduct;
    }

    public void setNeedToConvertProduct(boolean needToConvertProduct) {
        this.needToConvertProduct = needToConvertProduct;
    }

    public static void addGenericAttribute(String typeId, String optionId, GenericAttributeContainer gaContainer) {
        String key = typeId + "," + optionId;
        unloadedGenericAttributes.put(key, gaContainer);
    }

    public static GenericAttributeContainer getGenericAttribute(String typeId, String optionId) {
        String key = typeId + "," + optionId;
        return unloadedGenericAttributes.get(key);
    }

    private static void removeGenericAttribute(String typeId, String optionId) {
        String key = typeId + "," + optionId;
        unloadedGenericAttributes.remove(key);
    }

    public static void addGenericAttribute(TypeObject type, OptionObject option, GenericAttributeContainer gaContainer) {
        // Must build the key the same way as getGenericAttribute(TypeObject, OptionObject), or
        // promoted and directly added entries will not meet.
        long key = (((long)type.getUniqueId()) << 32) + option.getUniqueId();
        genericAttributes.put(key,gaContainer);
    }

    /**
     * Get generic attributes for a given type and option.
     * @param type
     * @param option
     * @return GenericAttributeContainer null if no attributes.
     */
    public static GenericAttributeContainer getGenericAttribute(TypeObject type, OptionObject option) {
        // Packs both ids into one long: the type id fills the upper 32 bits and the option id is
        // added to the lower ones. For example, type 3 and option 5 give 3 * 2^32 + 5 =
        // 12884901893. Pairs stay distinct only while the option id is non-negative and below
        // 2^32.
        long key = (((long)type.getUniqueId()) << 32) + option.getUniqueId();
        GenericAttributeContainer gaContainer = genericAttributes.get(key);

        // On a miss, the container is looked up in the string-keyed map and moved into the
        // long-keyed map. After this, getGenericAttribute(String, String) returns null for that
        // pair, and a later addGenericAttribute(String, String, ...) for it is never read, because
        // the long-keyed map is checked first.
        if(gaContainer == null){ //not yet loaded
            gaContainer = getGenericAttribute(type.getId(), option.getId());
            if(gaContainer != null){ //loaded
                addGenericAttribute(type,option,gaContainer);
                removeGenericAttribute(type.getId(), option.getId());
            }
        }
        return gaContainer;
    }

    public static HashMap<Integer, String> getDatabasesIndex() {
        return databasesIndex;
    }

    public static void setDatabasesIndex(HashMap<Integer, String> databasesIndex) {
        Solution.databasesIndex = databasesIndex;
    }


    public int[] getSegmentCount(){
        int[] result = {0,0,0};

        Iterator iterator = getChildren();
        while (iterator.hasNext()){
            Object obj = iterator.next();
            if (obj instanceof GeneralSnapSet){
                // Each snap set must return at least three counts. For example, {1,2,0} plus
                // {3,0,4} gives {4,2,4}. Only direct GeneralSnapSet children are summed.
                int[] temp = ((GeneralSnapSet)obj).getWallSegmentCount();
                result[0] += temp[0];
                result[1] += temp[1];
                result[2] += temp[2];
            }
        }

        return result;
    }

    public Vector<ArchWallSet> getAllArchWallSet(){
        Vector<ArchWallSet> result = new Vector<ArchWallSet>();

        // Only looks two levels down, at children of direct GeneralSnapSet children. Arch wall
        // sets nested deeper are not returned.
        for (IceEntity child : NodeAspectUtilities.getChildren(this)) {
            if (child instanceof GeneralSnapSet){
                for (IceEntity childChild : NodeAspectUtilities.getChildren(child)) {
                    if (childChild instanceof ArchWallSet){
                        result.add((ArchWallSet)childChild);
                    }
                }
            }
        }

        return result;
    }

    public Vector<BasicArchWall> getAllBasicArchWall() {
        Vector<BasicArchWall> result = new Vector<BasicArchWall>();

        // Same two-level limit as getAllArchWallSet. Deeper BasicArchWall entities are not found.
        for (IceEntity child : NodeAspectUtilities.getChildren(this)) {
            if (child instanceof GeneralSnapSet) {
                for (IceEntity childChild : NodeAspectUtilities.getChildren(child)) {
                    if (childChild instanceof BasicArchWall) {
                        result.add((BasicArchWall)childChild);
                    }
                }
            }
        }

        return result;
    }

    public Vector<AbstractBaseWorksurface> getAllLiftWorksurface() {
        Vector<AbstractBaseWorksurface> list = new Vector<AbstractBaseWorksurface>();
        Iterator iterator = getBreadthFirstEnumerationIterator(AbstractBaseWorksurface.class);
        AbstractBaseWorksurface worksurface = null;
        while(iterator.hasNext()){
            worksurface = (AbstractBaseWorksurface)iterator.next();
            if(worksurface.isLiftWorksurface()){
                list.add(worksurface);
            }
        }
        return list;
    }

    public List<ElevationEntity> getAllElevations() {
        return getChildrenByClass(ElevationEntity.class, true, true);
    }

    @Override
    public SolutionSet getParentSolutionSet(){
        // Null whenever the parent is missing or is not a SolutionSet.
        EntityObject parentEntity = getParentEntity();
        if(parentEntity != null && (parentEntity instanceof SolutionSet)) {
            return (SolutionSet)parentEntity;
        } else
            return null;
    }

    @Override
    public void mirror(Mirror mirror){
        Iterator children = getClonedChildren();
        Object child;
        while(children.hasNext()){
            child = children.next();
            // Children that are not Mirrorable are left as they are.
            if(child instanceof Mirrorable){
                ((Mirrorable)child).mirror(mirror);
            }
        }
    }


    public static ConnectionManager getDatabaseConnectionManager() {
        return databaseConnectionManager;
    }



    @Override
    public String getDisplayDescription() {
        // The id doubles as the display text.
        return getId();
    }

    /**
     * Find all <code>BasicChair</code> that are direct children of this solution.
     * @return Vector the result collection
     */
    public Vector<BasicChair> getIsolatedChairs() {
        Vector<BasicChair> result = new Vector<BasicChair>();
        Iterator iterator = getChildren();
        EntityObject entity = null;

        while (iterator.hasNext()) {
            // Each direct child must be an EntityObject, or the cast throws. Chairs deeper in the
            // tree are not returned.
            entity = (EntityObject)iterator.next();
            if (entity instanceof BasicChair) {
                result.add((BasicChair)entity);
            }
        }
        return result;
    }

    public void setShowInstallDrawingDimensions(boolean showInstallDrawingDimensions) {
        Iterator<ElevationEntity> elevations = getAllElevations().iterator();
        while(elevations.hasNext()){
            ElevationEntity elevation = elevations.next();
            elevation.setShowInstallDrawingDimensions(showInstallDrawingDimensions);
        }

        // Runs once, after every elevation has the new flag, and before events fire, so listeners
        // see the re-solved state.
        reSolveSolution();

        fireModelEvents();
    }


    public void printAllReports(String title){
        logger.debug("=====================================================");
        logger.debug("ALL REPORTS "+title);
        for(Report report : reports.values()){
            logger.debug("-----------------------------------------------------");
            printReport(report);
        }
        logger.debug("=====================================================");
    }
    public void printReport(Report report){
        logger.debug("REPORT "+report);
        ReportRootInterface root = report.getRoot();
        if(root instanceof ReportNode){
            printReportNode((ReportNode)root,1,0);
        }
    }

    public void printReportNode(ReportNode node,int depth,int index){
        StringBuilder str = new StringBuilder();
        // Indent is "-" followed by 4 spaces per depth level. For example, depth 2 gives "-" plus
        // 8 spaces. Detail lines get 8 more spaces. Child indexes restart at 0 for each parent.
        String s = "-"+repeatChars(' ',4*depth);
        String t = s+"        ";
        logger.debug(s+index+". "+node);
        logger.debug(t+"qty="+node.getQuantity());
        logger.debug(t+"tag="+node.getTag());
        int i=0;
        for(ReportNode child : node.getChildrenVector()){
            printReportNode(child,depth+1,i++);
        }
    }

    public String repeatChars(char c,int count){
        // A count of zero gives an empty string. A negative count throws
        // NegativeArraySizeException.
        char[] s = new char[count];
        for(int i=0;i<count;i++){
            s[i] = c;
        }
        return new String(s);
    }

    @Override
    public String getAttributeExplorerCategory() {
        return "Global";
    }

    public static HashMap<String, String> getWorldAlternateAttributeNames() {
        return worldAlternateAttributeNames;
    }

    @Override
    protected Attribute findDefaultValueLookingUp(Attribute attribute,
                Collection<IceEntity> parentColl, IceEntity parentEntity){

        Attribute defaultAttribute = null;

        if(attribute != null && parentEntity != null){

            // When both the attribute and the parent are given, the solution creates a missing
            // attribute from the incoming value. This makes the solution itself the last source of
            // the default.
            if(getAttributeObjectIncludingAlternates(attribute.getKey()) == null){
                createNewAttribute(attribute.getKey(),attribute.getValueAsString());
            }

            Attribute candidateAttribute = getAttributeObjectIncludingAlternates(attribute.getKey());

            // If the parent does not accept the value, null is returned without falling back to
            // super. Super is only reached when the attribute or the parent entity is null.
            if(candidateAttribute != null && ReflectiveDefaultUtilities.isValueAcceptable(parentEntity,candidateAttribute,candidateAttribute.getValueAsString() )) {
                defaultAttribute = candidateAttribute;

                if (IS_HANDLE_REFLACTIVE_DEFAULTS_DEBUG && isMainSolution()) {
                    if (REFLACTIVE_DEFAULTS_DEBUG_ATTRIBUTE_ID != null &&
                        REFLACTIVE_DEFAULTS_DEBUG_ATTRIBUTE_ID.equals(attribute.getKey())) {}
                }
                return defaultAttribute;

            } else {
                if (IS_HANDLE_REFLACTIVE_DEFAULTS_DEBUG && isMainSolution()) {
                    if (REFLACTIVE_DEFAULTS_DEBUG_ATTRIBUTE_ID != null &&
                    REFLACTIVE_DEFAULTS_DEBUG_ATTRIBUTE_ID.equals(attribute.getKey())) {}
                }
                return null;
            }
        } return super.findDefaultValueLookingUp(attribute, parentColl, parentEntity);
    }

    @Override
    protected Attribute findDefaultValueLookingDown(Attribute attribute,
                Collection<IceEntity> parentColl, IceEntity parentEntity){
        // Always null, so no default is ever taken from entities below the solution.
        return null;
    }

    @Override
    public boolean isLocalAttribute(String attributeKey) {
        Attribute att = getAttributeObject(attributeKey);
        // Reflective attributes without hybrid inheritance always count as local here. Every other
        // case defers to the superclass.
        if(att != null && isReflectiveAttribute(att) && !att.isHybridInheritance()){
            return true;
        }
        return super.isLocalAttribute(attributeKey);
    }

    @Override
    protected boolean isIgnoreCategories() {
        return true;
    }

    public void loadNonVisibleIntoList() {
        NonVisibleItemController.createInstance(this).addWaitingItems();
    }
}
