package net.lanmerex.icelib.main;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.ReportDataModelListener;
import net.lanmerex.icelib.filehandling.DatabaseConstants;
import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.licensing.Authorization;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.IntegerAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.quote.JDICBrowserPanel;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportType;
import net.lanmerex.icelib.report.TagRegister;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.utils.IceVersionHistory;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.SnapshotVector;
import net.lanmerex.utilities.Utility3D;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.audio.MusicDialog;
import net.dalmedex.catalogs.cableSystem.WallBoxHostable;
import net.dalmedex.catalogs.cableSystem.utils.AutoCableStampAssistant;
import net.dalmedex.common.utilities.IceVersion;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCornerWorksurface;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.BasicArchWall;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicRemainderManager;
import net.dalmedex.icecore.basemodule.interfaces.Accessorizable;
import net.dalmedex.icecore.basemodule.interfaces.Arm;
import net.dalmedex.icecore.basemodule.util.Mirrorable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.util.IceCadFileLock;
import net.dalmedex.icecore.icecad.ice.util.IceCadFileUtilities;
import net.dalmedex.icecore.inventory.ReconfigurationQuoteDialog;
import net.dalmedex.icecore.memory.CacheRegistry;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceGlobalItemCounterAdapter;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.ui.backgrounds.BackgroundsDialog;
import net.dalmedex.xith.MemorySensitiveGroup;

import org.apache.log4j.Logger;

/**
 * Holds the user's selection, the reports keyed by report type id, the tag register and
 * per-solution settings; resetSolution returns it to an empty "untitled" state and clears
 * process-wide caches.
 */
public class Solution extends TypeableEntity implements FileNameConstants, DatabaseConstants, VisibleSolutionInterface, Mirrorable {
    private static Logger logger = org.apache.log4j.Logger.getLogger(Solution.class);
    private SolutionSetting solutionSetting = new SolutionSetting();
    public static Vector classListing = new Vector();
    private Collection<DataModelListener> reportDataModelListeners = new Vector<>(10, 10);
    private SnapshotVector<IceEntity> selectedEntities = new SnapshotVector<>(10, 10); // This keeps track of the selection made by users. It's useful when you need to check some selected entities.
    public boolean isMainSolution = false;
    private String solutionCreator = "";
    private String description;
    private String id;
    /**
     * Version of the icefile this solution was read from; null when unknown.
     */
    private IceVersion iceFileVersion = null;
    private HashMap<Integer, Report> reports = new HashMap<>();
    private HashMap<HashMap, Vector3f> reportDiscounts = new HashMap<>();
    private TagRegister tagRegister = new TagRegister();
    private String reconfigureFileName = null;
    /**
     * Reset to 0 by resetSolution.
     */
    private int wallCount = 0;
    private IceVersionHistory versionHistory = null;

    /**
     * Stops at the first selected EntityObject with a warning; other selected types are ignored,
     * and an empty selection gives false.
     */
    public boolean hasWarningEntitySelected(){
        EntityObject entity = null;
        for (IceEntity iceEntity : selectedEntities) {
            if (iceEntity instanceof EntityObject) {
                entity = (EntityObject) iceEntity;
                if (entity.hasWarning()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a new Vector in selection order, empty when nothing selected has a warning.
     */
    public Vector<EntityObject> getSelectedWarningEntities(){
        EntityObject entity = null;
        Vector<EntityObject> warningEntities = new Vector<>();
        for (IceEntity iceEntity : selectedEntities) {
            if (iceEntity instanceof EntityObject) {
                entity = (EntityObject) iceEntity;
                if (entity.hasWarning()) {
                    warningEntities.add(entity);
                }
            }
        }
        return warningEntities;
    }

    /**
     * Checks all WallBoxHostables and finds the wall box host whose cutout is closest to the given point.
     */

    public WallBoxHostable getClosestWallBoxHost(Point3f intersectionPoint, float threshold, boolean includeInvisible) {

        List<WallBoxHostable> accessorizableEntities = getChildrenByClass(WallBoxHostable.class, true, true);

        WallBoxHostable returnEntity = null;
        // Hosts at distance 50 or more are never returned, and the result is null when none is
        // nearer. The strict comparison keeps the first of several equally near hosts.
        float minDistance = 50.0f;
        float entityDistance = 0.0f;

        // Only entities that report themselves as wall box hosts are measured.
        for (WallBoxHostable accessorizableEntity : accessorizableEntities) {//cable entities
            if (accessorizableEntity.isWallBoxHost()) {
                entityDistance = accessorizableEntity.getDistanceToCutout(intersectionPoint);
                if (entityDistance < minDistance) {
                    returnEntity = accessorizableEntity;
                    minDistance = entityDistance;
                }
            }
        }


        return returnEntity;

    }

    /**
     * Checks all AbstractWallSets and finds the one closest to the given point.
     */
    public AbstractWallSet getClosestWallSet(Point3f intersectionPoint, boolean includeInvisible) {
        AbstractWallSet returnEntity = null;
        List<AbstractWallSet> accessorizableEntities = getChildrenByClass(AbstractWallSet.class, true, true);

        // Same 50 cutoff as the other searches; null when no wall set is nearer.
        float minDistance = 50.0f;
        float entityDistance = 0.0f;

        for (AbstractWallSet accessorizableEntity : accessorizableEntities) {

            entityDistance = MathUtilities.calculateDistanceFromPointToLine(intersectionPoint,
                    accessorizableEntity.getStartPoint3f(),
                    accessorizableEntity.getEndPoint3f());

            if (entityDistance < minDistance) {

                returnEntity = accessorizableEntity;
                minDistance = entityDistance;
            }
        }


        return returnEntity;
    }

    public AbstractWallSet findClosestWallSet(Point3f point3f, boolean includeInvisible) {
        return getClosestWallSet(point3f, includeInvisible);
    }

    public BasicILine findClosestILine(Point3f point3f) {
        // Uses a fixed 50 cutoff and no power intent, so power compatibility plays no part.
        return getClosestBasicILine(point3f, 50f, null);
    }

    public BasicILine getClosestBasicILine(Point3f point3f, float threshold, BasicPowerIntent powerIntent) {
        BasicILine lineEntity = null;
        // Lines at distance 50 or more are never returned; null when none is nearer.
        float closestDistance = 50;
        BasicILine returnEntity = null;
        List<BasicILine> potentialMatches = getChildrenByClass(BasicILine.class, true, true);

        for (Object potentialMatch : potentialMatches) {
            // Arch wall sets are skipped here; findClosestArchWallSet searches them separately.
            if (!(potentialMatch instanceof ArchWallSet))  {
                lineEntity = (BasicILine) potentialMatch;

                // A null intent lets every line qualify; otherwise a line must accept the intent.
                if (powerIntent == null || lineEntity.canAcceptPowerIntent(powerIntent)) {

                    float distance = MathUtilities.calculateDistanceFromPointToLine(
                            point3f,
                            lineEntity.getStartPoint3f(),
                            lineEntity.getEndPoint3f());

                    if (distance < closestDistance) {

                        if (lineEntity instanceof BasicILine) {
                            returnEntity = lineEntity;
                            closestDistance = distance;
                        }
                    }
                }
            }
        }

        return returnEntity;
    }

    /**
     * Keeps every line that, at its turn, was nearer than the running best or within 0.5 of it.
     * Earlier entries are never removed, and the running best moves to each accepted distance, so
     * it can rise by up to 0.5 on a near-tie.
     */
    public Vector<BasicILine> getClosestBasicILinesRespectingHeight(Point3f point3f, float closestDistance) {
        BasicILine lineEntity = null;
        Vector<BasicILine> returnEntities = new Vector<BasicILine>();
        List<BasicILine> potentialMatches = getChildrenByClass(BasicILine.class, true, true);

        for (Object potentialMatch : potentialMatches) {
            if (!(potentialMatch instanceof ArchWallSet))  {
                lineEntity = (BasicILine) potentialMatch;

                // Only the line endpoints are flattened to z = 0; the query point keeps its own z.
                float distance = MathUtilities.calculateDistanceFromPointToLine(
                        point3f,
                        new Point3f(lineEntity.getStartPoint3f().x, lineEntity.getStartPoint3f().y, 0),
                        new Point3f(lineEntity.getEndPoint3f().x, lineEntity.getEndPoint3f().y, 0));

                // Near-ties are judged by MathUtilities.isSameFloat with tolerance 0.5.
                if (distance < closestDistance || MathUtilities.isSameFloat(distance, closestDistance, .5f)) {
                    returnEntities.add(lineEntity);
                    closestDistance = distance;
                }

            }
        }

        return returnEntities;
    }

    public ArchWallSet findClosestArchWallSet(Point3f point3f) {
        Object entity = null;
        ArchWallSet wallEntity = null;
        float closestDistance = 50;
        ArchWallSet returnEntity = null;

        // A breadth-first walk, so among equally near walls the one found first in that order
        // wins.
        Enumeration enumeration = breadthFirstEnumeration();

        while (enumeration.hasMoreElements()) {
            entity = enumeration.nextElement();

            if (entity instanceof ArchWallSet) {
                wallEntity = (ArchWallSet) entity;

                float distance = MathUtilities.calculateDistanceFromPointToLine(
                        point3f,
                        wallEntity.getStartPoint3f(),
                        wallEntity.getEndPoint3f());

                if (distance < closestDistance) {
                    if (wallEntity instanceof ArchWallSet) {
                        returnEntity = wallEntity;
                        closestDistance = distance;
                    }
                }

            }
        }

        return returnEntity;
    }


    public BasicIntersection findClosestIntersection(Point3f point3f) {
        Object entity = null;
        BasicIntersection intxEntity = null;
        float closestDistance = 50;
        BasicIntersection returnEntity = null;

        Enumeration enumeration = breadthFirstEnumeration();

        while (enumeration.hasMoreElements()) {
            entity = enumeration.nextElement();

            if (entity instanceof BasicIntersection) {

                intxEntity = (BasicIntersection) entity;

                // Measured point to point against the intersection's world-space base point, not
                // against a line.
                float distance = MathUtilities.calculateLength(point3f, intxEntity.getBasePointWorldSpace());

                if (distance < closestDistance) {
                    if (intxEntity instanceof BasicIntersection) {
                        returnEntity = intxEntity;
                        closestDistance = distance;
                    }
                }

            }
        }

        return returnEntity;
    }

    // Find intersection that can accept this power intent.
    public BasicIntersection findClosestIntersectionUsingPowerIntent(Point3f point3f, BasicPowerIntent powerIntent) {
        BasicIntersection intxEntity = null;
        float closestDistance = 50;
        BasicIntersection returnEntity = null;

        Enumeration enumeration = breadthFirstEnumeration();

        while (enumeration.hasMoreElements()) {
            Object entity = enumeration.nextElement();

            // Intersections that reject the intent are skipped before any distance is computed.
            if (entity instanceof BasicIntersection && ((BasicIntersection) entity).canAcceptPowerIntent(powerIntent)) {

                intxEntity = (BasicIntersection) entity;

                float distance = MathUtilities.calculateLength(point3f, intxEntity.getBasePointWorldSpace());

                if (distance < closestDistance) {
                    if (intxEntity instanceof BasicIntersection) {
                        returnEntity = intxEntity;
                        closestDistance = distance;
                    }
                }

            }
        }

        return returnEntity;
    }


    public BasicArchWall findClosestBasicArchWall(Point3f point3f) {
        Object entity = null;
        BasicArchWall wallEntity = null;
        float closestDistance = 50;
        BasicArchWall returnEntity = null;

        Enumeration enumeration = breadthFirstEnumeration();

        while (enumeration.hasMoreElements()) {
            entity = enumeration.nextElement();

            if (entity instanceof BasicArchWall) {
                wallEntity = (BasicArchWall) entity;

                float distance = MathUtilities.calculateDistanceFromPointToLine(
                        point3f,
                        wallEntity.getStartPoint3f(),
                        wallEntity.getEndPoint3f());


                if (distance < closestDistance) {
                    if (wallEntity instanceof BasicArchWall) {
                        returnEntity = wallEntity;
                        closestDistance = distance;
                    }
                }

            }
        }

        return returnEntity;
    }

    public Accessorizable getClosestAccessorizableEntity(Point3f intersectionPoint, AccessoryEntity accessEntity) {
        Point3f entityPosition = null;
        // The wide 5000 cutoff leaves the real limit to the per-entity tolerance box in
        // shouldAddAccessory.
        float minDistance = 5000;
        float entityDistance = 0f;

        Accessorizable accessorizableEntity;
        Accessorizable returnEntity = null;

        //loop through all accessorizable entities
        //search for entities accepting this accessory
        //return closest entity

        List<Accessorizable> accessorizableEntities = getChildrenByClass(Accessorizable.class, true, true);

        for (Accessorizable e : accessorizableEntities) {
            accessorizableEntity = e;

            // Every Accessorizable found must also be a TransformableEntity, or this cast throws;
            // entities without a center point are skipped.
            entityPosition = ((TransformableEntity) accessorizableEntity).getGeometricCenterPointWorld();
            if (entityPosition != null) {
                entityDistance = intersectionPoint.distance(entityPosition);


                //make sure the entity lies within its x and y tolerances of the intersection and is not suppressed

                if (shouldAddAccessory(entityPosition, intersectionPoint, accessorizableEntity) && entityDistance < minDistance && accessorizableEntity.checkType(accessEntity)) {


                    returnEntity = accessorizableEntity;

                    minDistance = entityDistance;
                }

            }
        }
        return returnEntity;

    }

    /**
     * The tolerance box is inclusive at its edges: with intersection x = 100 and x tolerance 10,
     * positions from 90 to 110 pass. Suppressed or invalid entities, and corner worksurfaces that
     * are blank or have either arm suppressed, always fail.
     */
    private boolean shouldAddAccessory(Point3f entityPosition, Point3f intersectionPoint, Accessorizable accessorizableEntity) {
        // the entity must lie within -xTolerance to xTolerance on x and -yTolerance to yTolerance on y of the
        // intersection, and must be neither suppressed nor invalid


        boolean returnFlag = true;

        float checkHigh = intersectionPoint.x + accessorizableEntity.getXTolerance();
        float checkLow = intersectionPoint.x - accessorizableEntity.getXTolerance();

        float tolYHigh = intersectionPoint.y + accessorizableEntity.getYTolerance();
        float tolYLow = intersectionPoint.y - accessorizableEntity.getYTolerance();

        // Every check runs without an early return, and any single failure makes the result false.
        if (entityPosition.x > checkHigh)
            returnFlag = false;
        if (entityPosition.y > tolYHigh)
            returnFlag = false;

        if (entityPosition.x < checkLow)
            returnFlag = false;
        if (entityPosition.y < tolYLow)
            returnFlag = false;
        if (accessorizableEntity.isSuppressedOrInvalid())
            returnFlag = false;

        if (accessorizableEntity instanceof BasicCornerWorksurface)
            if (((BasicCornerWorksurface) accessorizableEntity).isBlank() || ((BasicCornerWorksurface) accessorizableEntity).isSuppressed(Arm.ONE) || ((BasicCornerWorksurface) accessorizableEntity).isSuppressed(Arm.TWO))
                returnFlag = false;

        return returnFlag;
    }

    /**
     * Collects every Accessorizable from a breadth-first walk into a new list, empty when none is
     * found.
     */
    private List<Accessorizable> getAccessorizableEntities() {
        Enumeration enumeration = breadthFirstEnumeration();

        List<Accessorizable> accessorizables = new LinkedList();


        while (enumeration.hasMoreElements()) {
            Object o = enumeration.nextElement();
            if (Accessorizable.class.isAssignableFrom(o.getClass()) || o instanceof Accessorizable)
                accessorizables.add((Accessorizable) o);

        }

        return accessorizables;
    }

    /**
     * Counts snappable children only under direct SnapSetEntity children; every direct child must
     * be an EntityObject, or the cast throws.
     */
    private int getSnappableChildrenCount() {
        EntityObject child;
        Iterator iterator = getChildren();

        int count = 0;
        while (iterator.hasNext()) {
            child = (EntityObject) iterator.next();
            if (child instanceof SnapSetEntity) {
                count += ((SnapSetEntity) child).getSnappableChildren().size();
            }
        }
        return count;
    }

    /**
     * This method returns a HashMap of the searchable attributes actually being used
     * on this specific solution.  This HashMap will be non-null.  It can be
     * empty.
     *
     * @return HashMap
     */
    public HashMap getSearchableAttsToSave() {
        HashMap savedAtts = new HashMap();
        HashMap thisAtts = getAttributeHashMap();
        Object[] keys = thisAtts.keySet().toArray();
        Attribute att;

        // Check each attribute in the hashmap to see if it should be saved.
        for (int i = 0; i < keys.length; ++i) {
            // The lookup uses the key's string form, so it finds an entry only where the map is
            // keyed by that string.
            att = (Attribute) thisAtts.get(keys[i] + "");  // get each attribute
            if ((att != null) && att.isSearchable()) {
                // Stored under the attribute's own key rather than the map key it was found under.
                savedAtts.put(att.getKey(), att); // if key is searchable then store it
            }
        } // for i

        return savedAtts;
    }

    /**
     * This method stores the given attributes in this solution's attribute hash map, owned by this solution.
     *
     * @param searchableAtts HashMap of the attributes that were previously being used in the solution.
     */
    public void saveSearchableAtts(HashMap searchableAtts) {
        Object[] keys = searchableAtts.keySet().toArray();
        Attribute att;

        // Every value must be a non-null Attribute. Ownership passes to this solution, and an
        // existing attribute with the same key is replaced.
        for (int i = 0; i < keys.length; ++i) {
            att = (Attribute) searchableAtts.get(keys[i]);
            att.setOwner(this);
            getAttributeHashMap().put(att.getKey(), att);

        } // for i
    }

    public static Vector getClassListing() {
        return classListing;
    }

    public void setSolutionCreator(String property) {
        solutionCreator = property;
    }

    public String getSolutionCreator() {
        return solutionCreator;
    }

    /**
     * Order matters here: auto-cable and 2D preview state are dropped first, then the entity tree
     * and CAD data, then static caches, and only then are profiling, attributes and identity
     * fields set up fresh for the new solution.
     */
    public void resetSolution() {
        if (IceBoxApp.ALLOW_AUTO_CABLE) {
            IceBoxMainPanel.autoCableState = false;
            AutoCableStampAssistant.setAutoCableSolution(null);
            if (IceBoxApp.getMainPanel() != null) {
                IceBoxApp.getMainPanel().handleAutoCableSwitch();
            }
        }
        if (IceBoxApp.getMainPanel() != null && IceBoxApp.getMainPanel().getRender2D() != null) {
            IceBoxApp.getMainPanel().getRender2D().destroyPreviews();
            IceBoxApp.getMainPanel().getRender2D().setStampAssistant(null);
        }

        destroy();
        destroyChildren();
        finalDestroyCad();
        clearSolution();
        ControlView3D.clearCaches();
        ControlView3D.emptyScheduledScreenshotsQueue();
        Utility3D.clearGeometryColorsTransMap();
        Solution.cleanUp3DModels();
        Utility3D.clearAseFileCache();
        //caches
        AssetCache.clearAll();
        ImagePool.clearAll();
        Ice3dAppearance.clearAllCaches();
        MemorySensitiveGroup.resetFlags();
        Resource.clearFileCache();
        ControlView3D.clearBookmarks();
        BackgroundsDialog.resetAndUpdate();
        MusicDialog.clearBackgroundMusic();
        CacheRegistry.clearRegisteredCaches();
        SceneGraphTransmitter.clearedSolution();

        IceLibraries.getInstance().resetAllLibraries();

        // Make sure we are collecting profiling data for the new solution.
        ProfileBroker.getProfileBroker().reset();
        ProfileBroker.getProfileBroker().add("iceboxVersion", IceApp.getIceVersion().toString());
        ProfileBroker.getProfileBroker().add("requestID", Authorization.getCIDWithIce64Encoding());

        // false because this is a reset, not a save.
        closeIceCadDocument(false);

        CommandModule.setPanelStyle(null);
        // The attribute map is rebuilt only after the tree and caches are cleared, so the new
        // solution starts from default attributes.
        buildAttributeHashMap();
        setIceFileName(null);
        setId("untitled");
        setIceFileModified(false);
        setSolutionCreator(IceBoxConfiguration.getName());
        solutionSetting.reset();
        wallCount = 0;
        resetGlobalItemCounters();
        reportDiscounts.clear();
        if (versionHistory != null) {
            versionHistory.clearHistory();
        }

        reconfigureFileName = null;
        ReconfigurationQuoteDialog.resetFlags();
        BasicRemainderManager.clearCache();
    }

    public void closeIceCadDocument(boolean isSaving) {
        // This runs only when legacy save is off; the file lock is then released and the file
        // deleted even when no IceCadIceApp instance exists.
        if (!IceApp.USE_LEGACY_ICECAD_SAVE) {
            if (IceCadIceApp.getInstance() != null) {
                IceCadIceApp.getInstance().closeIceCadDocument();
            }
            IceCadFileLock.getInstance().unlock();
            IceCadFileUtilities.deleteIceCadFile();
            setIceCadSolution(false, isSaving);
        }
    }

    /**
     * Resets the counters of all global item counter adapters, which keep track of how many instances of an item exist.
     * This function will be called from under reset solution.
     */
    private void resetGlobalItemCounters() {
        for (final IceGlobalItemCounterAdapter adapter : PluginManager.getSolutionCustomizer().getIceGlobalItemCounterAdapters()) {
            adapter.reset(this);
        }
    }

    /**
     * Returns the icefile version (if known) as read from an icefile.
     * null otherwise
     *
     * @return IceVersion
     */
    public IceVersion getIceFileVersion() {
        return iceFileVersion;
    }


    /**
     * This method sets the description
     *
     * @param description String
     */
    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void setId(String id) {
        // The explorer receives the old id, then the new one, because the field is assigned only
        // after the call.
        if (AttributeExplorerMainFrame.getInstance() != null)
            AttributeExplorerMainFrame.getInstance().updateSolution(this.id, id);
        this.id = id;
    }

    @Override
    protected String getExtraMATypeChar() {
        // Assumes the attribute is a StringAttribute; returns "" when it is absent.
        StringAttribute keyAtt = (StringAttribute) getAttributeObject("ExtraMATypeChar");
        if (keyAtt != null) {
            return keyAtt.getCurrentValue();
        }
        return "";
    }

    public int getTagFontSize() {
        // Defaults to 4 when the attribute is absent.
        IntegerAttribute keyAtt = (IntegerAttribute) getAttributeObject("TagFontSize");
        if (keyAtt != null) {
            return keyAtt.getCurrentValue();
        }
        return 4;
    }


    public float getElevationLabelFontSize() {
        // The integer value is widened to float; defaults to 6 when the attribute is absent.
        IntegerAttribute keyAtt = (IntegerAttribute) getAttributeObject("ElevationFontSize");
        if (keyAtt != null) {
            return keyAtt.getCurrentValue();
        }
        return 6;
    }


    public boolean reportExists(int id) {
        return reports.get(id) != null;
    }

    /**
     * Matches by equals and takes the first matching key; returns false when the report is not
     * registered.
     */
    public boolean turnOffReport(Report report) {
        int id = -1;
        for (int i : reports.keySet()) {
            if (report.equals(reports.get(i))) {
                id = i;
                break;
            }
        }

        if (id != -1) {
            turnOffReport(id);
            return true;
        }
        return false;
    }

    /**
     * The report is removed from the map before it is reset; an unknown id is only logged at trace
     * level.
     */
    public void turnOffReport(int reportId) {
        Report report = reports.remove(reportId);
        if (report != null) {
            resetReport(report);
        } else
            logger.trace("No Report is found for " + reportId + " in Solution.turnOFfReport()");
    }

    /**
     * The report is registered as a data model listener and stored under its type id. A report
     * already stored under that id is replaced without resetReport, unlike setReport.
     */
    public Report buildUnCompiledReport(ReportType reportType) {
        Report report = reportType == null ? null : reportType.createReport(this);
        if (report != null) {
            addDataModelListener(report);
            reports.put(reportType.getId(), report);
        } else {
            logger.trace("Attempted to build uncompiled report for invalid report type " + reportType);
        }
        return report;
    }

    /**
     * Keyed by the given int; returns null and stores nothing when no report type matches.
     */
    public Report buildUnCompiledReport(int reportType) {
        ReportType reportTypeObj = ReportType.getReport(reportType);
        Report report = reportTypeObj == null ? null : reportTypeObj.createReport(this);
        if (report != null) {
            addDataModelListener(report);
            reports.put(reportType, report);
        } else {
            logger.trace("Attempted to build uncompiled report for invalid report type " + reportType);
        }
        return report;
    }

    public Report getReport(int reportType) {
        return reports.get(reportType);
    }

    /**
     * Builds and registers the report on demand only when buildReport is true.
     */
    public Report getReport(int reportType, boolean buildReport) {
        Report report = getReport(reportType);

        if (report == null && buildReport)
            report = buildUnCompiledReport(reportType);

        return report;
    }

    /**
     * Returns the live map, so changes made by callers change this solution's reports.
     */
    public HashMap<Integer, Report> getAllReports() {
        return reports;
    }

    public void setReport(int key, Report report) {
        // A null report is ignored; otherwise the report previously stored under the key is handed
        // to resetReport.
        if (report != null) {
            Report existingReport = reports.put(key, report);
            resetReport(existingReport);
        }
    }

    public void suspendAllReports() {
        Collection<Report> allReports = reports.values();
        for (Report report : allReports) {
            report.setSuspended(true);
        }
    }

    /**
     * Each report is reset before the map is cleared, then the listeners and tags are cleared; the
     * quote window closes only for the main solution.
     */
    public void resetAllReports() {
        Collection<Report> allReports = reports.values();
        for (Report report : allReports) {
            resetReport(report);
        }

        reports.clear();

        destroyReportDataModelListeners();

        if (tagRegister != null)
            tagRegister.resetRegister();

        if (isMainSolution())
            JDICBrowserPanel.closeQuoteWindow();
    }

    public void destroyReportDataModelListeners() {
        // Iterates over a fresh filtered copy, so removing listeners inside the loop does not
        // disturb the iteration.
        for (ReportDataModelListener dataListener : getReportDataModelListeners()) {
            dataListener.destroy();
            removeDataModelListener(dataListener);
        }
    }

    /**
     * Returns a new Vector holding only the ReportDataModelListener entries; other listeners are
     * left out.
     */
    public Collection<ReportDataModelListener> getReportDataModelListeners() {
        Vector<ReportDataModelListener> reportDataModelListeners = new Vector<>();
        for (Object obj : this.reportDataModelListeners) {
            if (obj instanceof ReportDataModelListener)
                reportDataModelListeners.add((ReportDataModelListener) obj);
        }
        return reportDataModelListeners;
    }

}
