package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.concurrent.SolveAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import javax.swing.tree.TreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.StatObject;
import net.lanmerex.icelib.filehandling.DatabaseConstants;
import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.quote.Quote;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportType;
import net.lanmerex.icelib.report.TagRegister;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.ui.StyleEditableSegment;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.SnapshotVector;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.Mirrorable;
import net.dalmedex.icecore.basemodule.util.SolutionComparor;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;
import net.dalmedex.icecore.move.moveaids.snap.ILineSnapManagerWithResult;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteAdapter;
import net.dalmedex.industry.walls.AbstractFrame;
import net.dalmedex.industry.walls.AbstractFrameFilter;

import org.apache.log4j.Logger;

public class Solution extends TypeableEntity implements FileNameConstants, DatabaseConstants, VisibleSolutionInterface, Mirrorable {
    private static Logger logger = Logger.getLogger(Solution.class);

    private SolutionSetting solutionSetting = new SolutionSetting();

    public static HashMap<String, TypeObject> worldTypes;
    public static HashMap<String, OptionObject> worldOptions;
    public static HashMap<String, AttributeProxy> worldAttributeProxy;
    public static Vector<String>
            worldRemovedAttributeProxies = new Vector<String>();

    /**
     * Unlike the other world maps, this one starts non-null. The others stay null until their
     * setters run.
     */
    public static HashMap<String, LightWeightTypeObject> worldLightWeightTypes = new HashMap<String, LightWeightTypeObject>();


    private Ice2DRootNode solution2DNode;

    private Set<Selectable>
            pickedEntities = new LinkedHashSet<Selectable>(); // LinkedHashSet keeps the order in which entities were picked
    private final ReentrantLock pickedEntitiesLock = new ReentrantLock();

    private
    Collection<? extends EntityObject> additonalPickedEntities;

    private Selectable lastPickedEntity; // Keep trace of the last selected entity
    private boolean pickedBoxMode = false;
    private SnapshotVector<IceEntity> selectedEntities = new SnapshotVector<IceEntity>(10, 10);

    private Matrix4f solutionWorldSpaceMatrix = new Matrix4f();

    private String iceFilePath = null;
    private String iceFileName = null;
    private boolean iceFileModified = false;
    private boolean isReadOnlySession = false;

    private String typicalSolutionIconFileName = null;
    private String typicalSolutionImagePath = null;

    public boolean isMainSolution = false;

    private HashMap<Integer, Report> reports = new HashMap<Integer, Report>();

    private HashMap<HashMap, Vector3f> reportDiscounts = new HashMap<HashMap, Vector3f>();
    private TagRegister tagRegister = new TagRegister();

    private Point3f oldBasePoint = new Point3f();

    private void readReportDiscountsFromXML(Node node, EntityObject parent) {
        HashMap map;
        String optionId;
        String description;
        int i;
        Vector3f discount;
        Node reportDiscountTree = findChildNodeByName("reportDiscountTree", node);
        if (reportDiscountTree != null) {
            i = 0;
            if (tagRegister != null) {
                tagRegister.readTagRegisterFromXML(reportDiscountTree);
            }
            NodeList reportDiscountsNodeList = reportDiscountTree.getChildNodes();
            // The index i advances for every child, even null or empty ones, so the suffix in
            // "discount" + i, "description" + i and "option_id" + i stays tied to the child's
            // position.
            for (int j = 0; j < reportDiscountsNodeList.getLength(); j++) {
                Node reportDiscountNode = reportDiscountsNodeList.item(j);
                if (reportDiscountNode != null) {
                    if (reportDiscountNode.getChildNodes().getLength() > 0) {
                        reportDiscountNode.getFirstChild();

                        // The values are looked up by suffixed name on the tree node, not on the
                        // child. Missing values fall back to a zero vector and empty strings.
                        discount = getVector3fValueFromXML("discount" + i, reportDiscountTree, new Vector3f());
                        description = getStringValueFromXML("description" + i, reportDiscountTree, "");
                        optionId = getStringValueFromXML("option_id" + i, reportDiscountTree, "");

                        // Each discount is keyed by a one-entry map from option id to description.
                        map = new HashMap();
                        map.put(optionId, description);
                        reportDiscounts.put(map, discount);
                    }
                }
                i++;

            }
        }
    }

    public void readReportTreeFromXML(Node node, EntityObject parent, boolean isTrashBinEntity[]) {
        // re-construct the reports stored under the report tree

        Node reportTree = findChildNodeByName("reportTree", node);
        if (reportTree != null) {
            tagRegister.readTagRegisterFromXML(reportTree); // re-create the tags for this solution

            Iterator iceQuoteAdapters = PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters().iterator();
            while (iceQuoteAdapters.hasNext()) {
                IceQuoteAdapter adapter = (IceQuoteAdapter) iceQuoteAdapters.next();
                for (ReportType t : adapter.getAllReportTypes()) {
                    if (t.shouldReadWriteXML()) {
                        if (t.shouldResetReportOnLoad()) {
                            setReport(t.getId(), readOneReportFromXML(reportTree, t.getXmlElementString(), reports.get(t.getId()), t.getReportTypeClass()));
                        } else {
                            setReport(t.getId(), readOneReportFromXML(reportTree, t.getXmlElementString(), reports.get(-1), t.getReportTypeClass()));
                        }
                    }
                }
            }

            // static reports: only GeneralQuote instances are kept
            for (ReportType.StaticReport r : ReportType.StaticReport.values()) {
                Report obj = readOneReportFromXML(reportTree, r.name(), reports.get(r.getId()), r.getReportTypeClass());
                // Among the static reports, only a GeneralQuote result is stored.
                if (obj != null && obj instanceof GeneralQuote) {
                    setReport(r.getId(), obj);
                }
            }
        }
    }

    private Report readOneReportFromXML(Node node, String reportName, Report reportObj, Class reportTypeClass) {
        Node reportNode = findChildNodeByName(reportName, node);
        if (reportNode != null) {
            NodeList nl = reportNode.getChildNodes();
            // The old report stops listening to model changes before its replacement is
            // registered.
            if (reportObj != null) { // remove the old report, if it exists, before adding the new one.

                removeDataModelListener(reportObj);
            }
            // Only the first child of the report element is read as the report.
            reportObj = createReportFromXML(nl.item(0), reportTypeClass);
            addDataModelListener(reportObj);
        }
        // When the element is absent, the report passed in is returned, so the caller sets the
        // current report again unchanged.
        return reportObj;
    }

    private Report createReportFromXML(Node node, Class reportTypeClass) {
        Report reportObj = null;

        // The node name must equal the fully qualified report class name, otherwise null is
        // returned. The class needs a public no-argument constructor for newInstance.
        if (node.getNodeName().equals(reportTypeClass.getName())) {

            try {
                reportObj = (Report) reportTypeClass.newInstance();
                // The solution is set before fields and children are read, so they can reach it
                // while loading.
                reportObj.setSolution(this);

                reportObj.setFieldInfoFromXML(findChildNodeByName("fields", node));

                reportObj.readChildrenFromXML(node);
            }
            catch (Exception ex) {
                System.out.println("Automatically Generated Exception Log(Solution.java,6172)[" + ex.getClass() + "]: "
                        + ex.getMessage());
                ex.printStackTrace();
                logger.error(ex.getMessage(), ex);
            }
        }

        return reportObj;
    }


    /**
     * Calculates the snapping between this solution and the incoming solution.
     *
     * @param insertedSolution the new solution to snap to this solution
     * @return object containing the data to snap the insertedSolution to this solution
     */
    public MovementAidResult calculateSnap(Solution insertedSolution) {
        ILineSnapManagerWithResult manager = new ILineSnapManagerWithResult(this);

        MovementAidResult result = manager.calculateSnap(insertedSolution);

        return result;
    }

    public static HashMap getWorldLightWeightTypes() {
        return worldLightWeightTypes;
    }

    public static void setWorldLightWeightTypes(HashMap world) {
        worldLightWeightTypes = world;
    }

    /**
     * Deletes a existing lightweight type from the editor db.
     *
     * @param worldLightWeightTypeID id of the lightweight type to delete
     */
    public static void deleteLWTypeFromEditor(String worldLightWeightTypeID) {
        // The id is removed from the in-memory map first. The delete statements are logged only
        // when it was present, against the database index of the removed type.
        LightWeightTypeObject type = worldLightWeightTypes.remove(worldLightWeightTypeID);
        if (type != null) {
            // escape quotes so the id cannot break out of the SQL literal
            String escapedID = worldLightWeightTypeID == null ? null : worldLightWeightTypeID.replace("'", "''");
            String deleteLWTypeStatement = "delete from required_types where lw_type_id = '" + escapedID + "';";
            QueryLogger.getInstance(type.getDatabaseIndex()).log(deleteLWTypeStatement);

            // Rows in required_types are deleted before the lw_types row itself.
            deleteLWTypeStatement = "delete from lw_types where lw_type_id = '" + escapedID + "';";
            QueryLogger.getInstance(type.getDatabaseIndex()).log(deleteLWTypeStatement);
        }
    }

    /**
     * list of the attributes needed to be removed from the world attribute hashmap
     */
    public static void setWorldRemovedAttributeProxies() {
        // Each call appends again; the Vector keeps duplicates.
        worldRemovedAttributeProxies.add("DWL_Number_Of_Zippers_For_Intersection");
        worldRemovedAttributeProxies.add("TFM_Paper_Varia_Type");
        worldRemovedAttributeProxies.add("TFM_Spray_Varia_Type");
        worldRemovedAttributeProxies.add("DWL_ExtrussionTopCondition_Visible");
        worldRemovedAttributeProxies.add("STOP_ManufacturingDesc");
        worldRemovedAttributeProxies.add("DWL_PowderCoated_Color_HW_Finish");
        worldRemovedAttributeProxies.add("DWL_PowderCoated_Color");
    }

    public static void setWorldAttributeProxy(HashMap world) {
        worldAttributeProxy = world;
    }

    public static void setWorldOptions(HashMap world) {
        worldOptions = world;
    }

    public static void setWorldTypes(HashMap world) {
        worldTypes = world;
    }

    //solves the internal coincidences of all snap sets directly under the solution
    public synchronized void solveAllSnapSetsInternalCoincidences() {
        SnapSetEntity snapSetEntity = null;
        GeneralSnapSet generalSnapSet = null;
        Collection<IceEntity> children = new ArrayList<IceEntity>();

        IceNodeAspect mainTree = this.getAspect(IceNodeAspect.class);
        for (IceEntity entity : mainTree.getChildren()) {
            children.add(entity);
        }

        for (IceEntity entity : children) {
            if (entity instanceof SnapSetEntity) {
                snapSetEntity = (SnapSetEntity) entity;
                snapSetEntity.getSnappableChildren();
                //force the recalculation of the real bounds
                snapSetEntity.setRealBounds();
                snapSetEntity.solveInternalCoincidences();
            } else if (entity instanceof GeneralSnapSet) {
                generalSnapSet = (GeneralSnapSet) entity;
                generalSnapSet.getSnappableChildren();
                //force the recalculation of the real bounds
                generalSnapSet.setRealBounds();
                generalSnapSet.solveInternalCoincidences();
            }
        }
    }

    public void reSolveSolution() {
        // Undo is off so the forced flags and the solve record no undo steps. The previous state
        // is restored after the lock is released.
        boolean undoOn = UndoManager.isUndoOn();
        UndoManager.setUndoOn(false);
        setResized(true);
        setAllChildrenResized(true);
        setModified(true);
        // setChildrenModified runs between the ancestor-access request and its verification.
        SolveAspectUtilities.requestAncestorAccess(this);
        setChildrenModified(true);
        SolveAspectUtilities.verifyNoAncestryAccess();
        getWriteLock();
        try {
            solve();
            solveAllSnapSetsInternalCoincidences();
        } catch (Exception ex) {
            System.out.println("Automatically Generated Exception Log(Solution.java,6415)[" + ex.getClass() + "]: "
                    + ex.getMessage());
            ex.printStackTrace();
            IceApp.showLogError("Error in Solution Solve in method solveWithLock: " + ex.getMessage());
            logger.error(ex.getMessage(), ex);
        } finally {
            releaseWriteLock();
        }
        UndoManager.setUndoOn(undoOn);
    }

    /**
     * Will only solve the selected entities in this solution.
     */
    public void reSolveSelectedEntities() {
        boolean undoLevel = UndoManager.isUndoOn();
        UndoManager.setUndoOn(false);
        // The raw cast views the IceEntity selection as EntityObjects. Any element that is not an
        // EntityObject throws ClassCastException in the loop.
        for (EntityObject entity : (SnapshotVector<EntityObject>) (SnapshotVector) selectedEntities) {
            entity.setModified(true);
            entity.setChildrenModified(true);
        }
        // Unlike reSolveSolution, the snap-set coincidence pass runs after solveWithLock returns,
        // outside that lock.
        solveWithLock();
        solveAllSnapSetsInternalCoincidences();
        UndoManager.setUndoOn(undoLevel);
    }

    public void refreshSnappableBounds() {
        if (getChildCount() > 0) {
            Iterator it = this.getChildren();
            while (it.hasNext()) {
                IceEntity entity = (IceEntity) it.next();
                // Only SnapSetEntity children are refreshed, not GeneralSnapSet ones.
                if (entity instanceof SnapSetEntity) {
                    ((SnapSetEntity) entity).setRealBounds();
                }
            }
        }
    }

    public GeneralSnapSet getFirstWallSnapSet() {
        // Breadth-first order returns the shallowest match. The loop returns on its first pass,
        // and null means none was found.
        TypeIterator iterator = new TypeIterator(breadthFirstEnumeration(), GeneralSnapSet.class);
        while (iterator.hasNext()) {
            return (GeneralSnapSet) iterator.next();
        }
        return null;
    }

    public StyleEditableSegment getFirstStyleEditableSegment() {
        TypeIterator iterator = new TypeIterator(breadthFirstEnumeration(), StyleEditableSegment.class);
        while (iterator.hasNext()) {
            return (StyleEditableSegment) iterator.next();
        }
        return null;
    }

    public Matrix4f getEntWorldSpaceMatrix() {
        return solutionWorldSpaceMatrix;
    }

    public void calculateEntityWorldSpaceMatrix() {
        // The solution is the root, so its world matrix is always identity.
        solutionWorldSpaceMatrix.setIdentity();
    }

    public void setSnapping(boolean snapping) {
        IceNodeAspect mainTree = this.getAspect(IceNodeAspect.class);
        for (IceEntity entity : mainTree.getChildren()) {
            if (entity instanceof SnapSetEntity) {
                ((SnapSetEntity) entity).setSnapping(snapping);
            }
        }
    }

    /**
     * Turns the absolute base point into a move relative to the previous one. For example, old
     * (10,0,0) and new (15,2,0) translate by (5,2,0), and (15,2,0) becomes the reference for the
     * next call.
     */
    public void setBasePoint(float x, float y, float z, boolean moveSolution) {
        Point3f newBasePoint = new Point3f(x, y, z);
        newBasePoint = MathUtilities.getPoint3fSubtract(newBasePoint, oldBasePoint);
        oldBasePoint.set(x, y, z);

        translateBasePoint(newBasePoint.x, newBasePoint.y, newBasePoint.z, moveSolution);
        calculateEntityWorldSpaceMatrix();
    }

    public boolean isSolution() {
        return true;
    }

    public boolean isCreateElevValid() {
        Iterator it = getSelectedEntitiesByClass(ElevationPaintable.class, true).iterator();
        while (it.hasNext()) {
            ElevationPaintable ele = (ElevationPaintable) it.next();
            if (ele.shouldDrawSingleElevation()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every attribute of the first frame found, except DWL_Frame_Style_Name, is removed from that
     * frame's ancestors. Nothing happens when the solution has no frame.
     */
    public void removeAttributesBeforeSetFrameStyle() {
        AbstractFrame frame = (AbstractFrame) getFirstDescendantOfClass(new AbstractFrameFilter());
        HashMap oldAttributes = null;
        TreeNode[] path;
        if (frame != null) {
            oldAttributes = frame.getAttributeHashMap();
            path = frame.getPath();

            for (String key : (Set<String>) oldAttributes.keySet()) {
                if (key.equals("DWL_Frame_Style_Name")) {
                    continue;
                }
                // The path runs from the root to the frame, so starting at length - 2 skips the
                // frame itself and strips each key from every ancestor, root included.
                for (int i = path.length - 2; i >= 0; i--) {
                    ((EntityObject) path[i]).getAttributeHashMap().remove(key);
                }

            }
        }
    }

    public int resetManufactureTag(int tag) {
        Iterator it = this.getChildren();
        while (it.hasNext()) {
            // The counter is threaded through the children in order. If the first child returns 7,
            // the second starts from 7.
            tag = ((EntityObject) it.next()).resetManufactureTag(tag);
        }
        return tag;
    }

    public String getManufactureTag() {
        return "";
    }

    public void solveAllWallSetsMaterials() {
        EntityObject entity = null;
        Iterator it = this.getChildren();
        while (it.hasNext()) {
            entity = ((EntityObject) it.next());
            if (entity instanceof GeneralSnapSet) {
                entity.solveMaterials();
            }
        }
    }

    public float getTotalPrice() {
        Quote solutionQuote = Quote.getInstance();
        // Returns 0 when the quote singleton is not linked to any solution. Otherwise its bucket
        // total is returned without checking which solution it is linked to.
        if (solutionQuote.getSolution() != null) //if the quote is linked to a solution
            return solutionQuote.getBucketTotal();
        return 0.0f;
    }

    public void readChildrenFromXML(Node node, PersistentFileManager.FileReader reader) {
        // The comparer is marked as main only while the superclass reads the children.
        if (IceBoxApp.LOAD_COMPARE) {
            if (isMainSolution()) {
                SolutionComparor.getInstance().setIsMain(true);
            }
        }
        super.readChildrenFromXML(node, reader);
        if (IceBoxApp.LOAD_COMPARE) {
            if (isMainSolution()) {
                SolutionComparor.getInstance().setIsMain(false);
            }
        }
    }

    public String getIceFileName() {
        if (iceFileName == null) {
            return "untitled";
        }
        return iceFileName;
    }

    public void setIceFileName(String iceFileName) {
        this.iceFileName = iceFileName;
    }

    public String getIceFilePath() {
        return iceFilePath;
    }

    public String getAbsoluteIceFileName() {
        // Plain concatenation: the path must end with a separator. It uses the raw name, not
        // "untitled".
        return iceFilePath + iceFileName;
    }

    public void setIceFilePath(String iceFilePath) {
        this.iceFilePath = iceFilePath;
    }

    public boolean isIceFileModified() {
        return iceFileModified;
    }

    public void setIceFileModified(boolean iceFileModified) {
        this.iceFileModified = iceFileModified;
    }

    public boolean isReadOnlySession() {
        return isReadOnlySession;
    }

    public void setReadOnlySession(boolean readOnlySession) {
        isReadOnlySession = readOnlySession;
    }

    public void lockPickedEntities() {
        pickedEntitiesLock.lock();
    }

    public void unlockPickedEntities() {
        pickedEntitiesLock.unlock();
    }

    /**
     * This set of entities is only valid to use while the pickedEntitiesLock is locked.
     *
     * @return the picked entities
     */
    public Set<Selectable> getPickedEntities() {
        // The assertion only runs with assertions enabled; callers must hold the lock while using
        // the returned live set.
        assert (pickedEntitiesLock.isHeldByCurrentThread());
        return pickedEntities;
    }

    public
    Collection<? extends EntityObject> getAdditionalPickedEntities() {
        return additonalPickedEntities;
    }

    public void setAdditionalPickedEntities(
            Collection<? extends EntityObject> additionalPickedEntities) {
        this.additonalPickedEntities = additionalPickedEntities;
    }

    /**
     * The previous selection's first entry, the oldest pick since the set keeps insertion order,
     * becomes lastPickedEntity before the set is replaced. Passing the set returned by
     * getPickedEntities leaves the selection empty, because clear runs before addAll.
     */
    public void setPickedEntities(Set<Selectable> newList) {
        lockPickedEntities();
        try {
            if (pickedEntities != null && pickedEntities.size() > 0) {
                lastPickedEntity = pickedEntities.iterator().next();
            }
            pickedEntities.clear();
            pickedEntities.addAll(newList);
        } finally {
            unlockPickedEntities();
        }
    }

    public void clearPickedEntities() {
        lockPickedEntities();
        try {
            pickedEntities.clear();

            // Clearing the picks also drops the additional picked entities; lastPickedEntity is
            // kept.
            additonalPickedEntities = null;
        } finally {
            unlockPickedEntities();
        }
    }

    public void addPickEntity(Selectable picEntity) {
        lockPickedEntities();
        try {
            // A duplicate pick is ignored and keeps its original position.
            pickedEntities.add(picEntity);
        } finally {
            unlockPickedEntities();
        }
    }

    public int getPickedEntitiesCount() {
        lockPickedEntities();
        try {
            return pickedEntities.size();
        } finally {
            unlockPickedEntities();
        }
    }

    public boolean isPickedBoxMode() {
        return pickedBoxMode;
    }

    public void setPickedBoxMode(boolean mode) {
        pickedBoxMode = mode;
    }

    public StatObject createStatReport() {
        StatObject statReport = new StatObject(true);
        runStatistics(statReport);
        return statReport;
    }

    public void set2DNode(Ice2DRootNode node) {
        solution2DNode = node;
        if (solution2DNode != null) {
            // The 2D node is marked temporary unless this is the main solution.
            solution2DNode.setTemporary(!isMainSolution());
        }
    }

    public Ice2DRootNode get2DNode() {
        return solution2DNode;
    }

    public Selectable getFirstPickedEntity() {
        lockPickedEntities();
        try {
            Set<Selectable> fromJogglerList = getPickedEntities();
            Iterator<Selectable> it = fromJogglerList.iterator();

            if (!it.hasNext())
                return null;

            return it.next();
        } finally {
            unlockPickedEntities();
        }
    }

    public Selectable getLastPickedEntity() {
        return lastPickedEntity;
    }

    public void setLastPickedEntity(TransformableEntity lastEntity) {
        lastPickedEntity = lastEntity;
    }

    private void assignAssemblyIndexForChildren() {
        EntityObject entity = null;
        // Two counters start at zero and are shared by all children, so indexes continue from one
        // child to the next.
        Vector<Integer> solvingList = new Vector<Integer>();
        solvingList.add(0, new Integer(0));
        solvingList.add(1, new Integer(0));
        Iterator it = this.getChildren();
        while (it.hasNext()) {
            entity = ((EntityObject) it.next());
            entity.generateAssemblyIndexForChildren(solvingList);
        }
    }

    public void assignChildrenManufactureAssemblyIDTag() {
        // Assembly indexes must be assigned before the superclass builds the ID tags.
        assignAssemblyIndexForChildren();
        super.assignChildrenManufactureAssemblyIDTag();
    }

    public void assignChildrenManufactureAssemblyTypeTag() {
        Vector tempList = new Vector();
        // The bucket list is only a scratch target and is discarded.
        collectMATypeEntityToBuckets(tempList);
    }

    public SolutionSetting getSolutionSetting() {
        return solutionSetting;
    }

    public void setSolutionSetting(SolutionSetting solutionSetting) {
        this.solutionSetting = solutionSetting;
    }

    public void rebuildAfterUndo() {
        // rebuild the model's fields, then re-solve it
        boolean currentUndoState = UndoManager.isUndoOn();
        UndoManager.setUndoOn(false);

        getWriteLock();
        try {
            rebuildMajorFields();
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(Solution.java,6969)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
        } finally {
            releaseWriteLock();
        }

        // The second solve runs with the snappable bounds refreshed after the first.
        reSolveSolution();
        refreshSnappableBounds();
        reSolveSolution();
        // Events are fired only after both solves, so the screen shows the final state.
        fireModelEvents(); // do a fireEvent, so that the changes are reflected on the screen

        UndoManager.setUndoOn(currentUndoState);
    }

    protected void rebuildMyFields() {
        lockPickedEntities();
        try {
            // The lock is reentrant, so clearPickedEntities can take it again while it is held
            // here.
            clearPickedEntities(); // remove stale references
            selectedEntities.clear();
        } finally {
            unlockPickedEntities();
        }
        // Picks and selection are cleared before the superclass rebuild runs.
        super.rebuildMyFields();
    }

    public void setTypicalSolutionIconFileName(String fileName) {
        typicalSolutionIconFileName = fileName;
    }

    public String getTypicalSolutionIconFileName() {
        return typicalSolutionIconFileName;
    }

    public void setTypicalSolutionImagePath(String path) {
        typicalSolutionImagePath = path;
    }

    public String getTypicalSolutionImagePath() {
        return typicalSolutionImagePath;
    }

    private boolean isDeleteableTypical;

    public boolean isDeleteableTypical() {
        return isDeleteableTypical;
    }

    public void setIsDeleteableTypical(boolean isDeleteable) {
        isDeleteableTypical = isDeleteable;
    }

    private boolean isSameSessionTypical;

    public boolean isSameSessionTypical() {
        return isSameSessionTypical;
    }

    public void setIsSameSessionTypical(boolean isSameSession) {
        isSameSessionTypical = isSameSession;
    }
}
