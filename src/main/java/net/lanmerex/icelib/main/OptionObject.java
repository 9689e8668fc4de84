/*
 * Models one configurable option: an id and description, plain attributes keyed by attribute id,
 * lookup attributes keyed by (attribute id, reference option id), required child types, trigger
 * points, lines and attributes, trigger spaces and indicators filed by type id, named snap points,
 * finish mappings, and cached 3D and SVG graphics. Attribute reads go through the world attribute
 * proxy registry, then this option's own map and its super-option chain, then the linked catalog
 * part, with the proxy flag disable_option_inheritance cutting off the climb up the chain. Methods
 * ending in FromEditor change memory and also log SQL statements through QueryLogger for the
 * option's database index, while the plain add and set methods change memory only. Several getters
 * cache their result on first use (3D model, GVT objects, availability, extension option lists),
 * and the editor-level attribute add and set paths first reset the extension caches of every world
 * option.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.dataimport.Option;
import net.lanmerex.icelib.dataimport.SIFImportable;
import net.lanmerex.icelib.filehandling.ICEBroker;
import net.lanmerex.icelib.filehandling.exceptions.MissingTypeException;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.IntersectionArmAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.SnappingFactory;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SnapSpace;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.database.SimpleSnapable;
import net.lanmerex.icelib.report.ReportMainHeading;
import net.lanmerex.icelib.report.ReportSubHeading;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;
import net.lanmerex.icelib.ui.dataEditor.DeepClonable;
import net.lanmerex.icelib.ui.dataEditor.OptionTreeViewAttribute;
import net.lanmerex.icelib.ui.dataEditor.TreeViewProperties;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.optionview.OptionViewPanel;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.DeepCloneConfiguration;
import net.lanmerex.icelib.ui.dataEditor.utility.DefaultMutableTreeNodeChildrenLoader;
import net.lanmerex.icelib.ui.dataEditor.utility.DefaultMutableTreeNodeLazyLoadChildren;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainer;
import net.lanmerex.icelib.utils.GVTLibrary;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.ui.search.CatalogSearch;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icecore.basemodule.baseclasses.seating.AssetLocation;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerIndicator;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerIndicatorEditor;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerSpace;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerSpaceEditor;
import net.dalmedex.icecore.basemodule.util.FinishMapping;
import net.dalmedex.icecore.basemodule.util.TriggerAttribute;
import net.dalmedex.icecore.basemodule.util.TriggerLine;
import net.dalmedex.icecore.basemodule.util.TriggerPoint;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;

/**
 * Natural order compares ids only, while equals also compares description, both type vectors and
 * both attribute maps, so two options can compare as 0 in sortById or a sorted set without being
 * equal.
 */
@SuppressWarnings("rawtypes")
public class OptionObject implements Comparable<OptionObject>, DataEditorViewable, DeepClonable {
    /**
     * Reference option id used for non-lookup attributes; the attribute add and set paths
     * substitute it for a null reference, and persistToDatabase writes it as the reference column
     * of every own plain attribute.
     */
    public static final String NULL_OPTION_ID = "null_option";
    /**
     * Availability codes kept in the available field; isAvailable starts from UNKNOWN and reports
     * true only when the stored code is YES.
     */
    public static final int UNKNOWN = 0;
    public static final int YES = 2;
    public static final int NOT_ANYMORE = 3;
    public static final int NOT_YET = 4;
    private static Logger logger = Logger.getLogger(OptionObject.class);
    /**
     * Both icons are loaded once when the class is first used, from the shared icons directory;
     * getInheritedAttributeIcon hands back inheritedAttribute.
     */
    public static ImageIcon inheritedAttribute = new ImageIcon(GuiUtilities.createImage(Path.IMAGES_ICONS + "I_Icon.png"));
    public static ImageIcon catalogueAttribute = new ImageIcon(GuiUtilities.createImage(Path.IMAGES_ICONS + "C_Icon.png"));
    /**
     * Static slot that the search view callback in getOldOptionForImport writes into and that
     * method reads back once showView returns; it is reset to null before every search.
     */
    private static OptionObject selectedOptionToCreateImportOptionFrom = null;
    /**
     * Static counter that each new instance reads and then increments, so the first option built
     * gets uniqueId 0, the next 1, and so on.
     */
    private static int lastId = 0;
    private String id;
    private String description;
    /**
     * Holds one of the availability codes; it starts at UNKNOWN, which tells isAvailable to
     * compute the dates once and keep the result.
     */
    private int available;
    /**
     * Stays -1 until setDatabaseIndex is called; every FromEditor method picks its QueryLogger
     * with this index, and getDatabaseNameDefinedIn maps it to a database name.
     */
    public int databaseIndex = -1;
    private int uniqueId = lastId++;
    /**
     * typeList and typeKeyList are kept pairwise in step by addRequiredType and
     * deleteRequiredTypeFromEditor, one lightweight type per required-type container; both grow in
     * steps of five.
     */
    private Vector<LightWeightTypeObject> typeList = new Vector<LightWeightTypeObject>(5, 5);
    private Vector<RequiredChildTypeContainer> typeKeyList = new Vector<RequiredChildTypeContainer>(5, 5);
    /**
     * Trigger spaces, snap spaces, trigger indicators and simple snapables are each filed by a
     * type id or tag; the maps stay null until the first add creates them.
     */
    private HashMap<String, Collection<TriggerSpace>> triggerSpaces;
    private HashMap<String, Collection<SnapSpace>> snapSpaces;
    private HashMap<String, Collection<TriggerIndicator>> triggerIndicators;
    private HashMap<String, Collection<SimpleSnapable>> simpleSnapables;
    /**
     * Built once by getRequiredTypeSnapSpaces from the lightweight types and then returned from
     * the cache.
     */
    private Collection<SnapSpace> requiredTypeSnapSpaces;
    private Collection<FinishMapping> finishMapping = new Vector<FinishMapping>();
    /**
     * Lists of options named by the TriggerIndicatorExtensions and TriggerSpaceExtensions
     * attributes, parsed on first use and reset by clearLocalCaches.
     */
    private Collection<OptionObject> extendedTriggerIndicatorOptions = null;
    private Collection<OptionObject> extendedTriggerSpaceOptions = null;
    /**
     * Parent in the inheritance chain; attribute, trigger, finish mapping and catalog part lookups
     * fall back to it, and isValidSuperOption keeps cycles out when the editor changes it.
     */
    private OptionObject superOption = null;
    /**
     * Filled by linkToCatalogPart; getCatalogPart falls back to the super option's part when this
     * one is null.
     */
    private CatalogOptionObject catalogPart;
    protected Group model3d;
    /**
     * Level-of-detail groups replaced each time get3dModel loads a model; empty until then, and
     * returned as is by getAutoLods.
     */
    private Group[] lodModels = new Group[0];
    /**
     * Three-state cache for hasSVGObject: null means not yet checked.
     */
    private Boolean hasSVGObject = null;
    /**
     * Keys in this Hashmap are the id of the attribute objects
     */
    private HashMap<String, Attribute> attributeList;
    /**
     * The key pairs an attribute id with a reference option id, so one attribute id can hold a
     * separate value for each option it refers to.
     */
    private HashMap<AttributeKey, Attribute> lookupAttributeList;
    /**
     * Kept null instead of empty so getSnapDataGroup can hand out a fresh empty vector.
     */
    private Vector<String> snapDataGroups;
    private SnappingData snapData;
    private HashMap<String, Point3f> namedPoints = new HashMap<String, Point3f>();
    /**
     * Cached elevation script lines; setAttributeValueFromEditor resets it when either
     * CAD_Elev_Script attribute changes, so the next read reloads the file.
     */
    Vector<String> CAD_Elev_Script = null;
    private Collection<TriggerAttribute> triggerAttributes;
    private Collection<TriggerPoint> triggerPoints;
    private Collection<TriggerLine> triggerLines;
    private ReportSubHeading reportSubHeading;
    private ReportMainHeading reportMainHeading;
    /**
     * Report sort index, set and read only through the report item sort index accessors.
     */
    private float itemsortindex;
    protected IceGVTObject iceGVTObject = null;
    protected IceGVTObject iceSvgGvtObject = null;
    /**
     * Caches for the extension checks: -1 means not yet checked, 0 means the attribute is absent
     * and 1 means present.
     */
    int hasExtendedTriggerIndicatorOptions = -1;
    int hasExtendedTriggerSpaceOptions = -1;
    /**
     * The six path names and six file names are index-aligned; LOD level i is used only when both
     * the path and the file attribute at index i resolve.
     */
    private static String ASE_PATHS_LOD[] = { "ASE_Path_Lod_0", "ASE_Path_Lod_1", "ASE_Path_Lod_2", "ASE_Path_Lod_3",
            "ASE_Path_Lod_4", "ASE_Path_Lod_5" };
    private static String ASE_FILES_LOD[] = { "ASE_File_Lod_0", "ASE_File_Lod_1", "ASE_File_Lod_2", "ASE_File_Lod_3",
            "ASE_File_Lod_4", "ASE_File_Lod_5" };
    /**
     * Cache for hasDataLODS, computed on the first call.
     */
    private Boolean hasDataLODS = null;
    public static ImageIcon optionIcon = new ImageIcon(GuiUtilities.createImage(Path.IMAGES_ICONS + "optionIcon.png"));

    /**
     * Minimal constructor: description stays null and only the container list and both attribute
     * maps are created, so callers fill the rest through the add methods.
     */
    public OptionObject(String id) {
        this.id = id;
        typeKeyList = new Vector<RequiredChildTypeContainer>();
        attributeList = new HashMap<String, Attribute>();
        lookupAttributeList = new HashMap<AttributeKey, Attribute>();
    }

    /**
     * The required-type vector is stored as given and shared with the caller, while both attribute
     * maps are shallow-copied; note the first map argument fills the lookup map and the second
     * fills the plain map.
     */
    public OptionObject(String id, String description, Vector<RequiredChildTypeContainer> typeKeyList,
            HashMap<AttributeKey, Attribute> anAttributeList, HashMap<String, Attribute> anAttributeList2) {
        this.id = id;
        this.description = description;
        this.typeKeyList = typeKeyList;
        this.attributeList = (HashMap<String, Attribute>) anAttributeList2.clone();
        this.lookupAttributeList = (HashMap<AttributeKey, Attribute>) anAttributeList.clone();
    }

    /**
     * Builds an option from an imported record: logs the options row first, then maps each
     * imported attribute name through attibuteMap (names not in the map keep their own name),
     * makes sure an attribute proxy exists for it, and adds the value as an own attribute through
     * the editor path so its row is logged too.
     */
    public OptionObject(Option option, HashMap<String, String> attibuteMap) {
        id = option.getId();
        description = option.getDescription();
        typeKeyList = new Vector<RequiredChildTypeContainer>();
        attributeList = new HashMap<String, Attribute>();
        lookupAttributeList = new HashMap<AttributeKey, Attribute>();

        {
            // getDescription is read here before any catalog part is linked, so it yields the
            // imported description.
            String query = "insert into options values ('" + sqlText(getId()) + "', '" + sqlText(getDescription()) + "');";
            // In multiple-database mode the statement goes to the logger of the current editor
            // database; otherwise to the default logger.
            if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
                QueryLogger.getInstance(Solution.getDBIndex(DataEditorMainFrame.CURRENT_DATABASE)).log(query);
            }
            else {
                QueryLogger.getInstance().log(query);
            }
        }
        for (String attKey : option.getAttributes().keySet()) {
            String localKey;
            if (attibuteMap.containsKey(attKey)) {
                localKey = attibuteMap.get(attKey);

            }
            else {
                localKey = attKey;
            }
            // A mapping to an empty name drops the attribute; for example attibuteMap {"Color" ->
            // ""} skips the imported Color value.
            if(localKey.length() == 0) {
            	continue;
            }
            // First see if we have it.
            AttributeProxy proxy = Solution.getWorldAttributeProxy().get(localKey);
            // A missing proxy is created from the editor for the current database; if that also
            // yields null the attribute is skipped, since every later lookup needs a proxy.
            if (proxy == null) {
                proxy = AttributeProxy.createNewFromEditor(localKey, OptionAttributeProxy.class.getCanonicalName(),
                        DataEditorMainFrame.CURRENT_DATABASE);
            }

            if (proxy == null) {
                continue;
            }

            // The attribute object is built only to convert the raw imported value;
            // addAttributeFromEditor receives its key and string value and creates the stored
            // attribute itself.
            Attribute created = Attribute.createAttributeObject(localKey, option.getAttributes().get(attKey));
            if (created != null) {
                addAttributeFromEditor(created.getKey(), NULL_OPTION_ID, created.getValueAsString(), null);
            }
        }
    }

    public final int getUniqueId() {
        return this.uniqueId;
    }

    /**
     * Returns one two-column row per map entry, in key order because the values are read through a
     * TreeMap; for keys "B" and "A", row 0 holds the data of "A". Each row comes from the
     * attribute's getTableData2.
     */
    public Object[][] getAttributeRowData(HashMap attributeList2) {
        Object[][] data = new Object[attributeList2.size()][2];
        int i = 0;

        for (Object orderedAttribute : new TreeMap(attributeList2).values()) {
            data[i] = ((Attribute) orderedAttribute).getTableData2();
            i++;
        }

        return data;
    }

    /**
     * Loads the script once and caches it; both CAD_Elev_Script_File and CAD_Elev_Script_Path must
     * resolve, and they are joined by plain concatenation, so the path value has to end with a
     * separator. On a load failure the cache stays null and the next call tries again.
     */
    public Vector<String> getCadElevationScript() {
        if (CAD_Elev_Script == null) {
            String file = null;
            String path = null;

            if (containsAttributeKey("CAD_Elev_Script_File")) {
                file = getAttributeValueAsString("CAD_Elev_Script_File");
            }
            if (containsAttributeKey("CAD_Elev_Script_Path")) {
                path = getAttributeValueAsString("CAD_Elev_Script_Path");
            }
            if (file != null && path != null) {
                try {
                    CAD_Elev_Script = IceFileUtilities.getElevationScriptCommands(path + file);
                } catch (Exception e) {
                    System.out.println("Automatically Generated Exception Log(OptionObject.java,320)[" + e.getClass()
                            + "]: " + e.getMessage());
                    logger.error(" Can't load cad elevation script for " + this.getId(), e);
                }
            }
        }
        return CAD_Elev_Script;
    }

    public Group get3dModel(String mainPath, String mainFile) {
        return get3dModel(mainPath, mainFile, null);
    }

    /**
     * Returns a shared clone of the cached model, loading it first when nothing is cached or ASE
     * debugging is on. When any LOD path/file pair resolves, every such asset is loaded and
     * corrected and the first becomes the main model; otherwise the main model is loaded from the
     * resolved path and file and, with auto LOD on, two reduced copies are built.
     */
    public Group get3dModel(String mainPath, String mainFile, TransformableEntity ent) {
        // The two thresholds are passed only to ImagePool.getAutoLods in the auto LOD branch.
        float firstLOD = 15;
        float secondLOD = 50;

        if (model3d == null || IceApp.ASE_DEBUG) {
            Vector lodAssetPaths = getLODAssetPaths();

            String path = mainPath;
            String file = mainFile;
            if (lodAssetPaths.size() > 0) {
                path = ((AssetLocation) lodAssetPaths.get(lodAssetPaths.size() - 1)).getPath();
                file = ((AssetLocation) lodAssetPaths.get(lodAssetPaths.size() - 1)).getFileName();
            }

            if (lodAssetPaths.size() == 0) {

                // The ASE attributes are consulted only when the caller left the path or the file
                // null, and then they replace whichever of the two they define; for example
                // mainPath given with mainFile null lets ASE_Path override the given path as well.
                if (path == null || file == null) {
                    if (containsAttributeKey("ASE_File")) {
                        file = getAttributeValueAsString("ASE_File");
                    }
                    if (containsAttributeKey("ASE_Path")) {
                        path = getAttributeValueAsString("ASE_Path");
                    }
                }

                // ThreeDModelFilename replaces only the file name; the path found so far is kept.
                if (path == null || file == null) {
                    if (containsAttributeKey("ThreeDModelFilename")) {
                        file = getAttributeValueAsString("ThreeDModelFilename");
                    }
                }
                model3d = load3DModelFromFile(path, file, ent);

                // Without auto LOD the array holds one empty slot; with it the two slots hold
                // reductions of the main model.
                lodModels = new Group[1];
                if (IceApp.USE_AUTO_LOD) {
                    lodModels = new Group[2];
                    lodModels[0] = ImagePool.getImagePool().getAutoLods(model3d, firstLOD, new Matrix4f(), false);
                    lodModels[1] = ImagePool.getImagePool().getAutoLods(model3d, secondLOD, new Matrix4f(), false);
                }
            }
            else {
                AssetLocation asset = null;
                // One slot per resolved LOD asset, each loaded with the entity and then
                // texture-corrected against its own asset location.
                lodModels = new Group[lodAssetPaths.size()];
                for (int i = 0; i < lodModels.length; i++) {
                    if (i < lodAssetPaths.size()) {
                        asset = (AssetLocation) lodAssetPaths.elementAt(i);
                        lodModels[i] = Utility3D.loadASE(asset, ent);
                        lodModels[i] = Utility3D.createCorrectedModel(lodModels[i], asset);
                    }
                    else {
                        lodModels[i] = Utility3D.loadASE(asset, ent);
                        lodModels[i] = Utility3D.createCorrectedModel(lodModels[i], asset);
                    }

                }
                // The lowest-numbered LOD asset found becomes the main model that copies are made
                // from.
                model3d = lodModels[0];

            }
        }

        // Callers get a share clone, so adding the result to a scene leaves the cached group
        // itself untouched.
        return copy3DModel(model3d);
    }

    /**
     * True once any of the six LOD path/file pairs resolves, which matches getLODAssetPaths
     * returning a non-empty vector; the answer is cached after the first call.
     */
    public boolean hasDataLODS() {
        if (hasDataLODS == null) {
            for (int i = 0; i < ASE_PATHS_LOD.length; i++) {
                Attribute pathAttributeObject = getAttributeObject(ASE_PATHS_LOD[i]);
                Attribute fileAttributeObject = getAttributeObject(ASE_FILES_LOD[i]);
                if (pathAttributeObject != null && fileAttributeObject != null) {
                    AssetLocation asset = new AssetLocation(pathAttributeObject.getValueAsString(), fileAttributeObject.getValueAsString());
                    hasDataLODS = true;
                    break;
                }

            }
            if (hasDataLODS == null) {
                hasDataLODS = false;
            }
        }
        return hasDataLODS;
    }

    /**
     * Collects asset locations in LOD index order, skipping incomplete pairs; if only pairs 0 and
     * 2 resolve, the result has two entries at positions 0 and 1.
     */
    public Vector<AssetLocation> getLODAssetPaths() {
        Vector ret = new Vector();
        for (int i = 0; i < ASE_PATHS_LOD.length; i++) {
            Attribute pathAttributeObject = getAttributeObject(ASE_PATHS_LOD[i]);
            Attribute fileAttributeObject = getAttributeObject(ASE_FILES_LOD[i]);
            if (pathAttributeObject != null && fileAttributeObject != null) {
                AssetLocation asset = new AssetLocation(pathAttributeObject.getValueAsString(), fileAttributeObject.getValueAsString());
                ret.add(asset);
            }

        }
        return ret;
    }

    public static Group copy3DModel(Group model3d) {
        return Utility3D.shareClone(model3d);
    }

    public Group[] getAutoLods() {
        return this.lodModels;
    }

    public static Group load3DModelFromFile(String path, String aFile) {
        return load3DModelFromFile(path, aFile, null);
    }

    /**
     * Loads an ASE model and turns a null or childless result into an empty group, which gets a
     * placeholder box when a file name was given and missing-asset debugging is on, or else a name
     * noting the missing file name. The path is then passed through Resource.processPath and
     * texture mapping is fixed, with models containing a shape named with "_UV2" going through
     * mergeUVs instead.
     */
    public static Group load3DModelFromFile(String path, String file, TransformableEntity ent) {
        Group group3D = Utility3D.loadASE(path, file, ent);

        if (group3D == null || group3D.getChildren().size() < 1) {
            group3D = new Group();
            if (file != null && IceBoxApp.MISSING_3D_ASSET_DEBUG) {
                group3D.addChild(Utility3D.getModelFromFile(Path.THREE_D_BOX, "Box.ASE", " No3DModel ", 0, 0, 0, 0, 0, 0, 10));
            }
            else {
                group3D.setName("3D model file name is NULL ");
            }
        }
        if (path != null) {
            path = Resource.processPath(path);
        }

        Group corrected;
        if (Utility3D.findShapeBySubstring(group3D, "_UV2") != null) {
            corrected = Utility3D.mergeUVs(group3D, path);
        }
        else {
            corrected = Utility3D.correctModelTextureMapping(group3D, path);
        }
        return corrected;
    }

    /**
     * Drops only the cached main model, so the next get3dModel call reloads it; the LOD array is
     * left until that reload replaces it.
     */
    public void dump3DModel() {
        this.model3d = null;
    }

    /**
     * Loads the main model from attributes only, ignoring LOD pairs: ASE_File and ASE_Path, or
     * ThreeDModelFilename when either is missing. Unlike load3DModelFromFile the placeholder box
     * is added whenever a file name is known, and the empty group's name includes the option id.
     */
    public Group get3dModelHack() {
        String file = null;
        String path = null;
        String threeDFile = null;

        if (model3d == null || IceApp.ASE_DEBUG) {

            if (containsAttributeKey("ASE_File")) {
                file = getAttributeValueAsString("ASE_File");
            }
            if (containsAttributeKey("ASE_Path")) {
                path = getAttributeValueAsString("ASE_Path");
            }

            if (containsAttributeKey("ThreeDModelFilename")) {
                threeDFile = getAttributeValueAsString("ThreeDModelFilename");
            }
            String mainFileName = file;
            String mainPath = path;

            if (mainPath == null || mainFileName == null) {
                mainFileName = threeDFile;
            }
            model3d = Utility3D.loadASE(mainPath, mainFileName);

            if (model3d == null || model3d.getChildren().size() < 1) {
                model3d = new Group();
                if (mainFileName != null) {
                    model3d.addChild(Utility3D.getModelFromFile(Path.THREE_D_BOX, "Box.ASE", " No3DModel ", 0, 0, 0, 0, 0, 0, 10));
                }
                else {
                    model3d.setName(id + " 3D model file name is NULL ");
                }
            }
        }

        return copy3DModel(model3d);
    }

    public Group correctModelTextureMapping(Group group) {
        return Utility3D.createCorrectedModel(group, getAttributeValueAsString("ASE_Path"), getId());
    }

    /**
     * Stores under the attribute's own key, replacing any earlier value; nothing is logged to the
     * database.
     */
    public void addAttribute(Attribute att) {
        addAttribute(att.getKey(), att);
    }

    public void addAttribute(String attributeID, Attribute att) {
        this.attributeList.put(attributeID, att);
    }

    /**
     * Memory-only append; the editor path with duplicate check and database work is
     * addFinishMappingFromEditor.
     */
    public void addFinishMapping(FinishMapping mapping) {
        if (finishMapping == null) {
            finishMapping = new Vector<FinishMapping>();
        }
        finishMapping.add(mapping);

    }

    /**
     * Stores under (attribute key, reference option id), replacing any earlier value for that
     * pair; nothing is logged.
     */
    public void addLookUpAttribute(Attribute att, String referenceOptionID) {
        AttributeKey tk = new AttributeKey(att.getKey(), referenceOptionID);
        this.lookupAttributeList.put(tk, att);
    }

    public void setTypeKeyList(Vector<RequiredChildTypeContainer> aTypeKeyList) {
        typeKeyList = aTypeKeyList;
    }

    public File getSVGFile() {
        return Resource.getSVGFile(this);
    }

    public File getFile(String path, String file) {
        return Resource.getFileResource(path, file);
    }

    public String getSVGElevationFilename(String kPath, String kFile) {
        return getFilenameFromAttribute(kPath, kFile);
    }

    /**
     * Resolves two attribute names to a file path: both attributes must resolve, the absolute path
     * of the resolved resource is preferred, and when the resource is not found the raw path and
     * file values are joined; with path "a/" and file "b.svg" missing on disk the result is
     * "a/b.svg". Returns null when either attribute is absent.
     */
    public String getFilenameFromAttribute(String kPath, String kFile) {
        String finalPath = null;
        if (this.containsAttributeKey(kFile) && this.containsAttributeKey(kPath)) {
            String file = this.getAttributeValueAsString(kFile);
            String path = this.getAttributeValueAsString(kPath);
            File filePointer = Resource.getFileResource(path, file);
            if (filePointer != null) {
                finalPath = filePointer.getAbsolutePath();
            }
            if (finalPath == null) {
                finalPath = path + file;
            }
        }
        return finalPath;
    }

    /**
     * Returns the cached plan graphic, building it on the first call. It first links the catalog
     * part; in CAD SVG mode a linked catalog part supplies the graphic unless
     * Should_Draw_Catalog_SVG is present and false. Otherwise the option's SVG file is loaded, and
     * an unavailable option that names SVG_Path and SVG_File but has no file falls back to the
     * missing-graphic image.
     */
    public IceGVTObject getIcePlanGVTObject() {
        if (this.iceGVTObject == null) {
            linkToCatalogPart(false);
            if (IceBoxApp.USE_CAD_SVG && this.catalogPart != null) {
                Attribute drawIcePlan = this.getAttributeObject("Should_Draw_Catalog_SVG");
                // An absent Should_Draw_Catalog_SVG counts as true; a present one is read as a
                // BooleanAttribute.
                if (drawIcePlan == null ? true : ((BooleanAttribute) drawIcePlan).getCurrentValue()) {
                    this.iceGVTObject = catalogPart.getIcePlanGVTObject();
                }
            }
            if (this.iceGVTObject == null) {
                File file = getSVGFile();
                if (file == null) {
                    if (catalogPart != null) {
                        file = this.getSVGFile();
                    }
                    if (file == null && !isAvailable()) {
                        if (this.containsAttributeKey("SVG_Path") && this.containsAttributeKey("SVG_File")) {
                            file = new File(Path.MISSING_GRAPHIC);
                        }
                    }
                }

                if (file != null) {
                    this.iceGVTObject = GVTLibrary.getGVTObject(file.toURI().toString());
                }
                else {
                    this.iceGVTObject = null;
                }
            }
        }
        return this.iceGVTObject;
    }

    /**
     * Shares the iceGVTObject cache with the no-argument variant, so whichever of the two runs
     * first decides the graphic both later return. The given path and file are tried first, then
     * the option's SVG file once a catalog part is linked.
     */
    public IceGVTObject getIcePlanGVTObject(String kPath, String kFile) {
        if (this.iceGVTObject == null) {
            File file = getFile(kPath, kFile);
            if (file == null) {
                if (catalogPart == null) linkToCatalogPart(false);
                if (catalogPart != null) file = this.getSVGFile();
            }
            if (file != null) {
                this.iceGVTObject = GVTLibrary.getGVTObject(file.toURI().toString());
            }
            else {
                this.iceGVTObject = null;
            }
        }
        return this.iceGVTObject;
    }

    /**
     * Same resolution as the variant above but resolved against this option and stored in the
     * separate iceSvgGvtObject cache.
     */
    public IceGVTObject getIcePlanSvgGvtObject(String kPath, String kFile) {
        if (this.iceSvgGvtObject == null) {
            File file = Resource.getFileResource(this, kPath, kFile);
            if (file == null) {
                if (catalogPart == null) linkToCatalogPart(false);
                if (catalogPart != null) file = this.getSVGFile();
            }
            if (file != null) {
                this.iceSvgGvtObject = GVTLibrary.getGVTObject(file.toURI().toString());
            }
            else {
                this.iceSvgGvtObject = null;
            }
        }
        return this.iceSvgGvtObject;
    }

    public boolean hasGVTObject() {
        return iceGVTObject != null;
    }

    public boolean hasSvgGvtObject() {
        return iceSvgGvtObject != null;
    }

    /**
     * Both CAD block getters resolve the same CAD_Path/CAD_File pair (or the CAD3D pair) and
     * return null when the resource is not found.
     */
    public String get2DCadBlockFileName() {
        File cadFile = Resource.getFileResource(this, "CAD_Path", "CAD_File");
        return cadFile == null ? null : cadFile.getName();
    }

    public String get2DCadBlockPath() {
        File cadFile = Resource.getFileResource(this, "CAD_Path", "CAD_File");
        // The directory is obtained by removing the file name from the full path, so "/x/desk.dwg"
        // yields "/x/".
        return cadFile == null ? null : cadFile.getPath().replace(cadFile.getName(), "");
    }

    public String get3DCadBlockFileName() {
        File cadFile = Resource.getFileResource(this, "CAD3D_Path", "CAD3D_File");
        return cadFile == null ? null : cadFile.getName();
    }

    public String get3DCadBlockPath() {
        File cadFile = Resource.getFileResource(this, "CAD3D_Path", "CAD3D_File");
        return cadFile == null ? null : cadFile.getPath().replace(cadFile.getName(), "");
    }

    public boolean validate2DCadFilename() {
        return validateCadFilename("CAD_Path", "CAD_File");
    }

    /**
     * True only when the pair resolves, the file name ends in .dwg in any letter case (for example
     * "Desk.DWG") and the file can be read.
     */
    private boolean validateCadFilename(String cadPath, String cadFile) {
        File resource = Resource.getFileResource(this, cadPath, cadFile);
        return resource == null ? false : resource.getName().matches(".*\\.[dD][wW][gG]$") && resource.canRead();
    }

    /**
     * The copy shares the type vectors, attribute maps and model with this option, because
     * buildClone copies references, so attribute changes made through either are seen by both.
     */
    public Object clone() {
        return buildClone(new OptionObject(this.id));
    }

    /**
     * Copies id, description, both type vectors, both attribute maps, the main model and the
     * hidden flag by reference into the given option; super option, catalog part, triggers, named
     * points and finish mappings keep the target's own values.
     */
    public OptionObject buildClone(OptionObject option) {
        option.id = this.id;
        option.description = this.description;
        option.typeList = this.typeList;
        option.typeKeyList = this.typeKeyList;
        option.attributeList = this.attributeList;
        option.lookupAttributeList = this.lookupAttributeList;
        option.model3d = this.model3d;
        option.hidden = this.hidden;

        return option;
    }

    /**
     * Equal only when the other object is an OptionObject with the same id, description, type
     * vectors and both own attribute maps.
     */
    public boolean equals(Object other) {
        boolean boolValue = false;
        if (other instanceof OptionObject) {
            OptionObject tempOption = (OptionObject) other;
            boolValue = id.equals(tempOption.id) && description.equals(tempOption.description)
                    && typeList.equals(tempOption.typeList) && typeKeyList.equals(tempOption.typeKeyList)
                    && lookupAttributeList.equals(tempOption.lookupAttributeList)
                    && attributeList.equals(tempOption.attributeList);
        }

        return boolValue;
    }

    /**
     * Orders by id with String.compareTo, so "A10" sorts before "A9"; a null argument is rejected
     * explicitly.
     */
    public int compareTo(OptionObject o) {
        if (o == null) {
            throw new NullPointerException("Cannot compare OptionObject with null");
        }
        return id.compareTo(o.getId());
    }

    /**
     * Counts own plain and own lookup attributes only; inherited and catalog attributes are not
     * included.
     */
    public int getAttributeCount() {
        return attributeList.size() + lookupAttributeList.size();
    }

    /**
     * Uses this option's own catalog part field, not an inherited one. A description that is blank
     * after trimming counts as missing, and a linked catalog part's description wins when the own
     * one is missing or the part is available. Otherwise the stored field is returned as is.
     */
    public String getDescription() {
        String retVal = description;

        if (retVal != null && retVal.trim().isEmpty()) {
            retVal = null;
        }

        if (catalogPart != null && (retVal == null || catalogPart.isAvailable())) {
            return catalogPart.getDescription();
        }

        return description;
    }

    /**
     * Reads the boolean attribute shouldOverridePartAvailable, false when absent or not a
     * BooleanAttribute.
     */
    @Deprecated
    private boolean shouldOverridePartAvailable() {
        return getAttributeValueAsBoolean("shouldOverridePartAvailable", false);
    }

    public boolean isPartAvailable() {
        return isPartAvailable(false);
    }

    /**
     * Decides in order: the override attribute makes the part available; a catalog part, own or
     * inherited, answers for itself; otherwise Catalog_Name and Base_SKU are checked against the
     * named catalog's broker. Catalog_Name without Base_SKU counts as available, an unknown
     * catalog name or a broker IOException as unavailable, and no Catalog_Name at all as available
     * unless the caller asked for the stricter default.
     */
    public boolean isPartAvailable(boolean defaultToAvailibilityCheck) {
        boolean available = false;
        if (shouldOverridePartAvailable()) {
            available = true;
        }
        else if (getCatalogPart() != null) {
            available = getCatalogPart().isAvailable();
        }
        else {
            String catalogAtt = getAttributeValueAsString("Catalog_Name");
            if (catalogAtt != null) {
                String sku = getAttributeValueAsString("Base_SKU");
                if (sku != null) {
                    Catalog catalog = Solution.getCatalogs().get(catalogAtt);
                    try {
                        if (catalog != null && sku != null) {
                            available = catalog.getBroker().isAvailable(sku);
                        }
                    } catch (IOException e) {
                        logger.error(e.getMessage(), e);
                    }
                }
                else {
                    available = true;
                }
            }
            else if (!defaultToAvailibilityCheck) {
                available = true;
            }
            else {
                // We default the option to unavailable if there is no catalog.
                available = false;
            }
        }

        return available;
    }

    public String getId() {
        return id;
    }

    /**
     * Fetches the collection of LightWeightTypeObject associated with this object.
     */
    public Vector<LightWeightTypeObject> getTypeList() {
        return typeList;
    }

    /**
     * Returns null when the index is at or beyond the end; a null entry in the list throws inside
     * the try, which is logged and also yields null.
     */
    public TypeObject getType(int which) {
        TypeObject retType = null;

        try {
            if (typeList.size() > which) {
                retType = typeList.get(which).getType();
            }
        } catch (NullPointerException npe) {
            logger.error("ERROR [OptionObject:getType] NullPointer getting the type for " + this.id, npe);
        }

        return retType;
    }

    public RequiredChildTypeContainer getRequiredChildTypeContainer(int which) {
        RequiredChildTypeContainer retChild = null;

        try {
            if (typeKeyList.size() > which) {
                retChild = typeKeyList.get(which);
            }
        } catch (NullPointerException npe) {
            logger.error("ERROR [OptionObject:getType] NullPointer getting the type for " + this.id, npe);
        }

        return retChild;
    }

    /**
     * Searches containers by their child index rather than by position and returns the first
     * match, or null.
     */
    public RequiredChildTypeContainer getRequiredChildTypeContainerByChildIndex(int which) {
        RequiredChildTypeContainer retChild = null;

        try {
            for (Iterator i = typeKeyList.iterator(); i.hasNext();) {
                retChild = (RequiredChildTypeContainer) i.next();
                if (which == retChild.getChildIndex()) {
                    return retChild;
                }
            }
        } catch (NullPointerException npe) {
            logger.error(
                    "ERROR [OptionObject:getRequiredChildTypeContainerByChildIndex()] NullPointer getting the type for " + this.id, npe);
        }
        return null;
    }

    /**
     * Matches by identity, so only the exact lightweight type instance stored in a container is
     * found.
     */
    public RequiredChildTypeContainer getRequiredChildTypeContainerForLwType(LightWeightTypeObject toFind) {
        for (Iterator i = typeKeyList.iterator(); i.hasNext();) {
            RequiredChildTypeContainer container = (RequiredChildTypeContainer) i.next();
            if (container.getLwType() == toFind) {
                return container;
            }
        }
        return null;
    }

    public void setTypeList(Vector<LightWeightTypeObject> typeList) {
        this.typeList = typeList;
    }

    public void setDescription(String newDescription) {
        description = newDescription;
    }

    public void setId(String newId) {
        id = newId;
    }

    public Vector<RequiredChildTypeContainer> getTypeKeyList() {
        return typeKeyList;
    }

    /**
     * Returns the possible-option vector of the first required type with the given id itself, not
     * a copy; an unmatched id yields a new empty list.
     */
    public List<OptionObject> getPossibleOptions(String typeId) {
        for (RequiredChildTypeContainer rctc : typeKeyList) {
            if (rctc.getType().getId().equals(typeId)) {
                return rctc.getType().getPossibleOptionVector();
            }
        }
        return new LinkedList<OptionObject>();
    }

    /**
     * Unions own lookup keys with those of the whole super chain, gathered recursively; unlike
     * getAttributeListKeys no proxy flag filters inherited keys here.
     */
    public Set<AttributeKey> getLookupAttributeListKeys() {
        Set<AttributeKey> attrs = new HashSet<AttributeKey>();
        if (lookupAttributeList != null && lookupAttributeList.keySet() != null) {
            attrs.addAll(lookupAttributeList.keySet());
        }
        if (this.superOption != null) {
            for (AttributeKey key : superOption.getLookupAttributeListKeys()) {
                if (!attrs.contains(key)) {
                    attrs.add(key);
                }
            }
        }
        return attrs;

    }

    /**
     * Unions own keys with the super option's keys (recursively, so they include its catalog keys)
     * and this option's catalog part keys. Inherited and catalog keys whose proxy sets
     * disable_option_inheritance are left out; keys with no proxy are kept.
     */
    public Set<String> getAttributeListKeys() {
        Set<String> attrs = new HashSet<String>();
        boolean doAddAttribute = true;
        AttributeProxy proxy = null;
        if (attributeList != null && attributeList.keySet() != null) {
            attrs.addAll(attributeList.keySet());
        }

        // First lets get the super options attributes and add them.
        if (this.superOption != null) {
            Set<String> superOptionAttributeListKeys = superOption.getAttributeListKeys();
            if (superOptionAttributeListKeys != null) {
                for (String key : superOptionAttributeListKeys) {
                    proxy = Solution.getWorldAttributeProxy().get(key);
                    doAddAttribute = true;

                    if (proxy != null) {
                        doAddAttribute = !proxy.isFlagSet("disable_option_inheritance");
                    }
                    if (doAddAttribute && !attrs.contains(key)) {
                        attrs.add(key);
                    }
                }
            }
        }
        if (this.catalogPart != null) {
            // Now the catalog attributes.
            Set<String> catxKeys = catalogPart.getAttributeListKeys();
            if (catxKeys != null) {
                for (String key : catxKeys) {
                    proxy = Solution.getWorldAttributeProxy().get(key);
                    doAddAttribute = true;
                    if (proxy != null) {
                        doAddAttribute = !proxy.isFlagSet("disable_option_inheritance");
                    }
                    if (doAddAttribute) {
                        attrs.add(key);
                    }
                }
            }
        }
        return attrs;
    }

    /**
     * Resolves each own or inherited lookup key with the given attribute id; keys that resolve to
     * nothing are left out.
     */
    public HashMap<AttributeKey, Attribute> getLookUpAttributeList(String attributeId) {
        HashMap<AttributeKey, Attribute> result = new HashMap<AttributeKey, Attribute>();
        for (AttributeKey key : getLookupAttributeListKeys()) {
            if (key.getAttributeId().equals(attributeId)) {
                Attribute newValue = getLookUpAttributeObject(key);
                if (newValue != null) {
                    result.put(key, newValue);
                }
            }
        }
        return result;
    }

    public HashMap<AttributeKey, Attribute> getLookUpAttributeList() {
        HashMap<AttributeKey, Attribute> result = new HashMap<AttributeKey, Attribute>();
        for (AttributeKey key : getLookupAttributeListKeys()) {
            Attribute newValue = getLookUpAttributeObject(key);
            if (newValue != null) {
                result.put(key, newValue);
            }
        }
        return result;
    }

    /**
     * Builds a new map of resolved attributes for every visible key; a key whose proxy is missing
     * maps to null because getAttributeObject needs a proxy.
     */
    public HashMap<String, Attribute> getAttributeList() {
        HashMap<String, Attribute> value = new HashMap<String, Attribute>();
        for (String key : getAttributeListKeys()) {
            value.put(key, this.getAttributeObject(key));
        }
        return value;
    }

    /**
     * Returns the live own map; changes through it change this option directly and skip the
     * database.
     */
    public HashMap<String, Attribute> getOwnAttributeList() {
        return attributeList;
    }

    /**
     * The own trigger lists are created empty on first request and returned live, so callers add
     * to or remove from the stored list.
     */
    public Collection<TriggerPoint> getOwnTriggerPointList() {
        if (triggerPoints == null) {
            triggerPoints = new Vector<TriggerPoint>();
        }
        return triggerPoints;
    }

    public Collection<TriggerLine> getOwnTriggerLineList() {
        if (triggerLines == null) {
            triggerLines = new Vector<TriggerLine>();
        }
        return triggerLines;
    }

    public Collection<TriggerAttribute> getOwnTriggerAttributeList() {
        if (triggerAttributes == null) {
            triggerAttributes = new Vector<TriggerAttribute>();
        }
        return triggerAttributes;
    }

    public Collection<FinishMapping> getOwnFinishMapping() {
        if (finishMapping == null) {
            finishMapping = new Vector<FinishMapping>();
        }
        return finishMapping;
    }

    /**
     * Merges own mappings with the super chain's merged set, own ones added first. The set orders
     * by hashCode difference and treats a zero difference as the same entry, so when an inherited
     * mapping has the same hash code as an own one, the own one is kept.
     */
    public SortedSet<FinishMapping> getFinishMapping() {
        SortedSet<FinishMapping> tmp = new TreeSet<FinishMapping>(new Comparator<FinishMapping>() {
            public int compare(FinishMapping o1, FinishMapping o2) {
                return (o1.hashCode() - o2.hashCode());
            }
        });

        if (finishMapping != null) {
            tmp.addAll(finishMapping);
        }
        if (this.superOption != null && this.superOption.getOwnFinishMapping() != null) {
            tmp.addAll(this.superOption.getFinishMapping());
        }
        return tmp;
    }

    /**
     * Keyed by ASE name; when two merged mappings share an ASE name, the one later in hash-code
     * order replaces the earlier.
     */
    public HashMap<String, FinishMapping> getFinishMappingHash() {
        HashMap<String, FinishMapping> ret = new HashMap<String, FinishMapping>();
        for (FinishMapping map : getFinishMapping()) {
            ret.put(map.getAse(), map);
        }
        return ret;
    }

    /**
     * Checks only this option's own mappings, using the mapping's equals.
     */
    public boolean isLocalFinishMapping(FinishMapping map) {

        if (getOwnFinishMapping() != null && getOwnFinishMapping().contains(map)) {
            return true;
        }

        return false;
    }

    public void setFinishMapping(Collection<FinishMapping> fm) {
        finishMapping = fm;
    }

    public HashMap<AttributeKey, Attribute> getLookUpOwnAttributeList() {
        return lookupAttributeList;
    }

    public Set<AttributeKey> getLookUpOwnAttributeListKeys() {
        return lookupAttributeList.keySet();
    }

    public Set<String> getOwnAttributeListKeys() {
        return attributeList.keySet();
    }

    public String toString() {
        return "Option id : " + id;
    }

    public void printTriggerAttributes() {
    }

    public void printTriggerPoints() {
    }

    public void printTriggerLines() {
    }

    public void printTriggerInfo() {
        if (getTriggerAttributes() != null) {
            printTriggerAttributes();
        }
        if (getTriggerPoints() != null) {
            printTriggerPoints();
        }
        if (getTriggerLines() != null) {
            printTriggerLines();
        }
    }

    /**
     * The default is returned only when no attribute resolves; a found attribute whose string
     * value is null yields null.
     */
    public String getAttributeValueAsString(String attributeKey, String defString) {
        Attribute att = getAttributeObject(attributeKey);
        String result = defString;
        if (att != null) {
            result = att.getValueAsString();
        }
        return result;
    }

    public String getAttributeValueAsString(String attributeKey) {
        return getAttributeValueAsString(attributeKey, null);
    }

    // throws NumberFormatException
    public float getAttributeValueAsFloat(String attributeKey) throws NumberFormatException {
        if (attributeKey == null) {
            throw new IllegalArgumentException("Attribute key is null");
        }
        // A missing attribute gives a null string here and parseFloat fails on it.
        String temp = getAttributeValueAsString(attributeKey);
        return Float.parseFloat(temp);
    }

    /**
     * A parse failure is logged and the default kept, so "12.5" yields 12.5 while "abc" yields
     * def.
     */
    public float getAttributeValueAsFloat(String attributeKey, float def) throws NumberFormatException {
        Float temp = def;
        String value = getAttributeValueAsString(attributeKey);
        if (value != null) {
            try {
                temp = Float.parseFloat(value);
            } catch (NumberFormatException e) {
                logger.error("Error: value of attribute [" + attributeKey + "] is not a number", e);
            }
        }
        return temp;
    }

    /**
     * Any value that is not a whole number, including a missing attribute (parseInt(null) throws
     * NumberFormatException), yields the default; "7" gives 7, "7.0" gives def.
     */
    public int getAttributeValueAsInt(String attributeKey, int def) throws NumberFormatException {
        if (attributeKey == null) {
            throw new IllegalArgumentException("Attribute key is null");
        }

        int value = -1;
        try {
            value = Integer.parseInt(getAttributeValueAsString(attributeKey));
        } catch (NumberFormatException e) {
            value = def;
        }

        return value;
    }

    /**
     * Only a BooleanAttribute is read; a StringAttribute holding "true" still returns the default.
     */
    public boolean getAttributeValueAsBoolean(String attributeKey, boolean def) {

        Attribute attribute = getAttributeObject(attributeKey);

        if (attribute != null && attribute instanceof BooleanAttribute) {
            return ((BooleanAttribute) attribute).getCurrentValue();
        }
        else {
            return def;
        }
    }

    /**
     * Uses the full resolution of getAttributeObject, so a key with no registered proxy always
     * reads as absent.
     */
    public boolean containsAttributeKey(String attributeKey) {
        return (getAttributeObject(attributeKey) != null);
    }

    public boolean containsLookupAttributeKey(AttributeKey key) {
        return (getLookUpAttributeObject(key) != null);
    }

    public boolean containsLookupAttributeKey(String key, String option) {
        return (containsLookupAttributeKey(new AttributeKey(key, option)));
    }

    /**
     * True when any own lookup key has this attribute id, whatever its reference option; inherited
     * lookups are not searched.
     */
    public boolean containsLookupAttributeKey(String key) {
        if (key == null || lookupAttributeList == null) {
            return false;
        }
        Object[] keys = lookupAttributeList.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            if (((AttributeKey) keys[i]).getAttributeId().equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the keys in the order given and returns the first that resolves;
     * getAttributeObject("A", "B") returns B only when A is absent.
     */
    public Attribute getAttributeObject(String... attributeKey) {
        // Returns the first attribute found among the given keys.
        for (int i = 0; i < attributeKey.length; i++) {
            Attribute at = getAttributeObject(attributeKey[i]);
            if (at != null) {
                return at;
            }
        }
        return null;
    }

    /**
     * Resolves an attribute only when the world has a proxy for the key. The own map and super
     * chain are tried before any catalog part, so option values override catalog values.
     * End_Date_Indicator is always answered, with an empty string attribute when nothing defines
     * it, which makes containsAttributeKey true for it whenever its proxy exists.
     */
    public Attribute getAttributeObject(String attributeKey) {
        // Check if there's a proxy for the requested key
        AttributeProxy ap = Solution.getWorldAttributeProxy().get(attributeKey);
        if (ap == null) {
            return null;
        }
        // Now we know that there should be an attribute available.
        boolean checkUpChain = true;
        Attribute attribute = null;
        // The flag stops both lookups from climbing to the super option; this option's own map and
        // its own catalog part are still consulted.
        checkUpChain = !ap.isFlagSet("disable_option_inheritance");

        // If we have an option override then return it.
        attribute = getNonCatalogAttributeObject(attributeKey, checkUpChain);
        if (attribute == null) {
            attribute = getCatalogAttributeObject(attributeKey, checkUpChain);
        }
        if (attributeKey != null && attribute == null && attributeKey.equals("End_Date_Indicator")) {
            attribute = new StringAttribute("End_Date_Indicator", "");
        }

        return attribute;
    }

    public boolean hasLocalAttribute(String key) {
        return attributeList.containsKey(key);
    }

    /**
     * Searches own maps up the super chain only; catalog parts are never consulted here.
     */
    public Attribute getNonCatalogAttributeObject(String key, boolean checkUpChain) {
        Attribute retVal = null;
        if (attributeList != null) {
            retVal = attributeList.get(key);
        }
        if (retVal == null && superOption != null && checkUpChain) {
            retVal = superOption.getNonCatalogAttributeObject(key, checkUpChain);
        }
        return retVal;
    }

    /**
     * Uses the own catalog part field at each level, then climbs to the super option when allowed,
     * so an inherited catalog part is reached through the chain.
     */
    public Attribute getCatalogAttributeObject(String key, boolean checkUpChain) {
        Attribute retVal = null;
        if (catalogPart != null) {
            retVal = catalogPart.getAttributeObject(key);
        }
        if (retVal == null && checkUpChain && superOption != null) {
            retVal = superOption.getCatalogAttributeObject(key, checkUpChain);
        }
        return retVal;
    }

    /**
     * Returns the nearest option in the chain whose own plain map holds the key, starting with
     * this one, or null.
     */
    public OptionObject getAttributeOwner(String attName) {
        if (attributeList != null) {
            Attribute at = attributeList.get(attName);
            if (at != null) {
                return this;
            }
            if (getSuperOption() != null) {
                return getSuperOption().getAttributeOwner(attName);
            }
        }
        else {
            return null;
        }
        return null;
    }

    /**
     * Ignores proxy flags and catalog parts; only own plain maps along the super chain count.
     */
    public boolean hasNonCatalogAttribute(String attributeKey) {
        return getAttributeOwner(attributeKey) != null;
    }

    /**
     * Tries the exact key in the own lookup map first. Otherwise, when the referenced option
     * exists in the world, the same attribute is retried with the reference replaced by that
     * option's super option, climbing its chain; last, this option's super option is asked with
     * the original key unless the proxy disables inheritance. With key (Price, B) where B extends
     * A, (Price, A) here is tried before asking the parent. An unknown reference option ends the
     * search with null.
     */
    private Attribute getLookUpAttributeObject(AttributeKey key) {
        Attribute at = null;
        if (key == null) {
            return null;
        }
        if (lookupAttributeList != null) {
            at = lookupAttributeList.get(key);
        }
        if (at != null) {
            return at;
        }
        String oid = key.getRefOptionId();
        OptionObject o = Solution.getWorldOptions().get(oid);
        if (o != null) {
            OptionObject ss = o.getSuperOption();
            if (ss != null) {
                Attribute temp2 = getLookUpAttributeObject(new AttributeKey(key.getAttributeId(), ss.getId()));
                if (temp2 != null) {
                    return temp2;

                }
            }
            AttributeProxy ap = Solution.getWorldAttributeProxy().get(key.getAttributeId());
            boolean checkUpChain = true;
            if (ap != null) {
                checkUpChain = !ap.isFlagSet("disable_option_inheritance");
            }
            if (superOption != null && checkUpChain) {
                // Expensive.
                return superOption.getLookUpAttributeObject(key);
            }
        }

        return null;
    }

    public Attribute getLookUpAttributeObject(String attributeKey, String option) {
        return getLookUpAttributeObject(new AttributeKey(attributeKey, option));
    }

    /**
     * Compares each type from getType(i) with equals and stops at the first match.
     */
    public boolean containsReferenceToHeavyWeightType(TypeObject t) {
        boolean flag = false;
        TypeObject tempType = null;

        for (int i = 0; !flag && i < typeList.size(); i++) {
            tempType = typeList.elementAt(i).getType();
            tempType = getType(i);
            if (tempType.equals(t)) {
                flag = true;
            }
        }

        return flag;
    }

    public boolean containsReferenceToLightWeightType(LightWeightTypeObject t) {
        return typeList.contains(t);
    }

    /**
     * Built once through SnappingFactory and then returned from the cache.
     */
    public SnappingData getSnapData() {
        if (snapData == null) {
            snapData = SnappingFactory.getSnappingByName(this);
        }
        return snapData;
    }

    public int sizeOfTypeList() {
        return typeList.size();
    }

    public HashMap<String, Point3f> getNamedPoints() {
        return namedPoints;
    }

    public void setNamedPoints(HashMap<String, Point3f> namedPoints) {
        this.namedPoints = namedPoints;
    }

    public Vector<String> getSnapDataGroup() {
        return (snapDataGroups != null) ? snapDataGroups : new Vector<String>();
    }

    /**
     * An empty vector is stored as null; a non-empty one is kept by reference, not copied.
     */
    public void setSnapDataGroup(Vector<String> g) {
        snapDataGroups = (g.isEmpty()) ? null : g;
    }

    public void addSnapDataGroup(String group) {
        if (snapDataGroups == null) {
            snapDataGroups = new Vector<String>();
        }
        snapDataGroups.add(group);
    }

    /**
     * Refuses a name that is already used and any coordinates that do not all parse, returning
     * false. On success the point is stored and an insert into snap_point_value is logged.
     */
    public boolean addNamedPointFromEditor(String name, String x, String y, String z, String description) {
        if (getNamedPoints().get(name) != null) {
            return false;
        }
        Point3f point = createPoint(x, y, z);

        if (point == null) {
            return false;
        }

        Point3f previous = getNamedPoints().put(name, point);
        if (previous == null) {
            // The insert records the x, y, z strings as the editor typed them, not the parsed
            // floats.
            String query = "insert into snap_point_value values('" + sqlText(name) + "','" + sqlText(getId()) + "','" + sqlText(x)
                    + "','" + sqlText(y) + "','" + sqlText(z) + "','" + sqlText(description) + "');";
            QueryLogger.getInstance(getDatabaseIndex()).log(query);
        }
        else {
            String query = "update snap_point_value set xdimension = '" + point.x + "' where option_id = '" + sqlText(getId())
                    + "' and point_value_id = '" + sqlText(name) + "';";
            QueryLogger.getInstance(getDatabaseIndex()).log(query);
            query = "update snap_point_value set ydimension = '" + point.y + "' where option_id = '" + sqlText(getId())
                    + "' and point_value_id = '" + sqlText(name) + "';";
            QueryLogger.getInstance(getDatabaseIndex()).log(query);
            query = "update snap_point_value set zdimension = '" + point.z + "' where option_id = '" + sqlText(getId())
                    + "' and point_value_id = '" + sqlText(name) + "';";
            QueryLogger.getInstance(getDatabaseIndex()).log(query);
            query = "update snap_point_value set description = '" + sqlText(description) + "' where option_id = '" + sqlText(getId())
                    + "' and point_value_id = '" + sqlText(name) + "';";
            QueryLogger.getInstance(getDatabaseIndex()).log(query);
        }

        return true;
    }

    /**
     * All three strings must parse as floats; any failure shows a dialog and returns null so the
     * caller adds nothing.
     */
    private Point3f createPoint(String x, String y, String z) {
        float fx;
        float fy;
        float fz;

        try {
            fx = Float.parseFloat(x);
            fy = Float.parseFloat(y);
            fz = Float.parseFloat(z);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(OptionObject.java,1676)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
            IceOptionPane.showMessageDialog(null, "Named Point could not be added. X,Y,Z have to be floats");
            return null;
        }

        return new Point3f(fx, fy, fz);
    }

    public Point3f getNamedPoint(String key) {
        return getNamedPoints().get(key);
    }

    /**
     * Drops both cached graphics without calling cleanup on them; the next getter call rebuilds
     * them.
     */
    public void clearGVTObject() {
        this.iceGVTObject = null;
        this.iceSvgGvtObject = null;
    }

    /**
     * Cleans up and releases the GVT objects on the event dispatch thread.
     */
    public void cleanupGVTObject() {
        // The cleanup and the nulling of both caches are handed to the event dispatch thread
        // through GuiUtilities.
        GuiUtilities.runInEventDispatchThread(new Runnable() {

            @Override
            public void run() {
                if (iceGVTObject != null) {
                    iceGVTObject.cleanup();
                    iceGVTObject = null;
                }
                if (iceSvgGvtObject != null) {
                    iceSvgGvtObject.cleanup();
                    iceSvgGvtObject = null;
                }
            }
        });
    }

    /**
     * Joins id and description with " - ", for example "DESK_01 - Desk".
     */
    public String generateOptionChangerAttributeValue() {
        return getId() + " - " + getDescription();
    }

    /**
     * Scans the own plain map for keys that start with "Custom" and end with "Description"; with
     * several matches the last one in HashMap iteration order is returned, which has no fixed
     * order.
     */
    public String getCustomFinishDescriptionAttributeKey() {
        String retVal = null;
        for (String key : this.attributeList.keySet()) {
            if (key.startsWith("Custom") && key.endsWith("Description")) {
                retVal = key;
            }
        }
        return retVal;
    }

    /**
     * An empty string stands for no start date, which is what isAvailable tests for.
     */
    public String getStartDate() {
        String dateString = "";

        if (containsAttributeKey("Start_Date")) {
            dateString = getAttributeValueAsString("Start_Date");
        }
        return dateString;
    }

    /**
     * End_Date takes precedence; otherwise End_Date_Indicator is read, which getAttributeObject
     * answers with an empty string when undefined.
     */
    public String getEndDate() {
        String dateString = "";

        if (containsAttributeKey("End_Date")) {
            dateString = getAttributeValueAsString("End_Date");
        }

        else if (containsAttributeKey("End_Date_Indicator")) {
            dateString = getAttributeValueAsString("End_Date_Indicator");
        }

        return dateString;
    }

    public boolean isLimitedAvailability() {
        // Reads the attribute as a BooleanAttribute; an absent attribute means not limited.
        BooleanAttribute att = (BooleanAttribute) getAttributeObject("IsLimitedAvailability");
        if (att != null) {
            return att.getCurrentValue();
        }
        else {
            return false;
        }
    }

    /**
     * With expiry warnings on, the code is computed once while it is UNKNOWN and then cached. It
     * defaults to YES; a start date after the reference date gives NOT_YET, and an end date before
     * it gives NOT_ANYMORE, which wins because it is checked last. The reference date is the
     * catalog version when a catalog resolves, otherwise the current time; dates use the
     * yyyy-MM-dd pattern and a date that fails to parse is logged and leaves the code unchanged.
     */
    public boolean isAvailable() {
        // Without expiry warnings the option is always reported as available.
        if (!IceBoxApp.SHOW_EXPIRY_WARNINGS) {
            // if we have limited availability and the option dictates we hide, then hide.
            if (isLimitedAvailability() && !IceApp.SHOW_LIMITED_AVAILABILITY_ITEM) {
                // The NOT_YET code is stored for getAvailabilityValue even though this branch
                // still returns true.
                available = OptionObject.NOT_YET;
            }
            return true;
        }

        if (available == UNKNOWN) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
            String startDate = getStartDate();
            String endDate = getEndDate();
            available = OptionObject.YES;
            // With no dates at all, only the limited-availability rule can turn YES into NOT_YET.
            if (startDate.equalsIgnoreCase("") && endDate.equalsIgnoreCase("")) {
                // if we have limited availability and the option dictates we hide, then hide.
                if (isLimitedAvailability() && !IceApp.SHOW_LIMITED_AVAILABILITY_ITEM) {
                    available = OptionObject.NOT_YET;
                }
            }
            if (!startDate.equalsIgnoreCase("")) {
                try {
                    Date startDate2 = format.parse(startDate);
                    Date cDate = new Date();
                    {
                        Catalog cat = this.getCatalog();
                        if (cat != null) {
                            cDate = cat.getVersion();
                        }
                    }
                    if (startDate2.after(cDate)) {
                        available = OptionObject.NOT_YET;
                    }
                } catch (Exception e) {
                    System.out.println("Automatically Generated Exception Log(OptionObject.java,1855)[" + e.getClass()
                            + "]: " + e.getMessage());
                    logger.error(
                            "Problem with getting available date for entity " + this + "  - start: " + startDate, e);
                }
            }
            if (!endDate.equalsIgnoreCase("")) {
                try {
                    Date endDate2 = format.parse(endDate);
                    Date cDate = new Date();
                    {
                        Catalog cat = this.getCatalog();
                        if (cat != null) {
                            cDate = cat.getVersion();
                        }
                    }

                    if (endDate2.before(cDate)) {
                        available = OptionObject.NOT_ANYMORE;
                    }
                } catch (Exception e) {
                    System.out.println("Automatically Generated Exception Log(OptionObject.java,1880)[" + e.getClass()
                            + "]: " + e.getMessage());
                    logger.error(
                            "Problem with getting available date for entity " + this + "  - end: " + endDate, e);
                }
            }
        }
        return available == OptionObject.YES;
    }

    public int getAvailabilityValue() {
        return available;
    }

    /**
     * Moves an own lookup value from the previous reference option to the new one and logs the
     * matching update; the move is refused with a dialog when the new (attribute, reference) pair
     * already exists here, and non-lookup attributes are refused too.
     */
    public void setReferenceOptionFromEditor(Attribute att, OptionObject previousRefOpt, OptionObject newRefOpt) {
        if (att != null && att.isLookup()) {
            AttributeKey oldKey = new AttributeKey(att.getKey(), previousRefOpt.getId());
            AttributeKey newKey = new AttributeKey(att.getKey(), newRefOpt.getId());
            HashMap<AttributeKey, Attribute> temp = getLookUpOwnAttributeList();

            if (!temp.containsKey(newKey)) {
                Attribute oldAtt = temp.remove(oldKey);
                temp.put(newKey, oldAtt);

                String query = "update attributes set reference_option = '" + sqlText(newRefOpt.getId()) + "' where attribute_id = '"
                        + sqlText(att.getKey()) + "' and option_id = '" + sqlText(this.getId()) + "' and reference_option = '"
                        + sqlText(previousRefOpt.getId()) + "';";
                QueryLogger.getInstance(getDatabaseIndex()).log(query);

            }
            else {
                IceOptionPane.showMessageDialog(null, "Reference: " + newRefOpt.getId() + " already exists for attribute: "
                        + att.getKey() + " under option: " + this.getId());
            }

        }
        else {
            IceOptionPane.showMessageDialog(null, "Attribute: " + att.getKey() + " is not a lookup attribute");
        }
    }

    /**
     * Memory-only variant: no parent for dialogs and no statement logged.
     */
    public boolean setAttributeValue(String attributeKey, String referenceOptionID, String value) {
        return setAttributeValueFromEditor(attributeKey, referenceOptionID, value, null, false);
    }

    public boolean setAttributeValueFromEditor(String attributeKey, String referenceOptionID, String value, Component parent) {
        return setAttributeValueFromEditor(attributeKey, referenceOptionID, value, parent, true);
    }

    /**
     * Replaces the value of an existing own attribute with a new attribute of the same class built
     * from the text. Caches of every world option are reset first, the proxy must exist and accept
     * the value, and a lookup attribute is changed only when this option holds that (key,
     * reference) pair; a lookup pair it does not hold changes nothing yet still returns true.
     */
    public boolean setAttributeValueFromEditor(String attributeKey, String referenceOptionID, String value, Component parent,
            boolean writeToDatabase) {
        clearAllOptionCaches();
        if (referenceOptionID == null) {
            referenceOptionID = NULL_OPTION_ID;
        }

        // Either elevation script attribute changing invalidates the cached script lines.
        if (attributeKey.equals("CAD_Elev_Script_File") || attributeKey.equals("CAD_Elev_Script_Path")) {
            CAD_Elev_Script = null;
        }

        String optionID = getId();

        AttributeProxy aProxy = Solution.attributeProxyByName(attributeKey);

        if (aProxy == null) {
            return false;
        }

        if (!aProxy.validateValueFromEditor(value, parent)) {
            return false;
        }

        // The statement is built up front but logged only after a local entry has been replaced
        // and writeToDatabase is set.
        String query = "update attributes set value = '" + sqlText(value) + "' where attribute_id = '" + sqlText(attributeKey)
                + "' and option_id = '" + sqlText(optionID) + "' and reference_option = '" + sqlText(referenceOptionID) + "';";

        HashMap<AttributeKey, Attribute> lookupList = null;
        HashMap<String, Attribute> nonLookupList = null;

        if (aProxy.isFlagSet("is_lookup")) {
            lookupList = getLookUpOwnAttributeList();
            Attribute temp = lookupList.get(new AttributeKey(attributeKey, referenceOptionID));
            if (temp != null) {
                temp = Attribute.createAttributeObject(temp.getClass(), temp.getKey(), value);

                lookupList.put(new AttributeKey(attributeKey, referenceOptionID), temp);
                if (writeToDatabase) {
                    QueryLogger.getInstance(getDatabaseIndex()).log(query);
                }
            }
        }
        else {
            nonLookupList = getOwnAttributeList();
            Attribute temp = nonLookupList.get(attributeKey);
            temp = Attribute.createAttributeObject(temp.getClass(), temp.getKey(), value);
            nonLookupList.put(attributeKey, temp);
            if (writeToDatabase) {
                QueryLogger.getInstance(getDatabaseIndex()).log(query);
            }
        }
        return true;
    }

    /**
     * The description changes in memory and an update of the options row is logged.
     */
    public void setDescriptionFromEditor(String newDescription) {
        String query = "update options set description = '" + sqlText(newDescription) + "' where option_id = '" + sqlText(getId())
                + "';";
        setDescription(newDescription);
        QueryLogger.getInstance(getDatabaseIndex()).log(query);
    }

    public JPanel getEditorPanel() {
        return new OptionViewPanel(this);
    }

    /**
     * Converts the database name to its index through Solution.getDBIndex before delegating.
     */
    public void addRequiredType(LightWeightTypeObject type, int minimum, int maximum, int childIndex, String databaseName) {
        addRequiredType(type, minimum, maximum, childIndex, Solution.getDBIndex(databaseName).intValue());
    }

    /**
     * Builds a container from the type's id and appends the container and the type to the two
     * vectors together, keeping their positions paired; the database index is set on the container
     * only in multiple-database mode.
     */
    public void addRequiredType(LightWeightTypeObject type, int minimum, int maximum, int childIndex, int databaseIndex) {
        if (type == null) {
            throw new IllegalArgumentException("OptionObject::addRequiredType requires a lightweight type object.");
        }
        RequiredChildTypeContainer newContainer = new RequiredChildTypeContainer(type.getId(), minimum, maximum, childIndex);
        if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
            newContainer.setDatabaseIndex(databaseIndex);
        }
        typeKeyList.add(newContainer);
        typeList.add(type);
    }

    /**
     * The required type is added in memory first; the insert is logged with this option's own
     * database index, not with the named database.
     */
    public void addRequiredTypeFromEditor(LightWeightTypeObject type, int minimum, int maximum, int childIndex, String databaseName) {

        addRequiredType(type, minimum, maximum, childIndex, databaseName);
        String query = "insert into required_types values('" + sqlText(type.getId()) + "','" + sqlText(getId()) + "','" + minimum
                + "','" + maximum + "','" + childIndex + "');";
        QueryLogger.getInstance(getDatabaseIndex()).log(query);
    }

    /**
     * Memory-only append with no duplicate check; the editor variant below checks duplicates
     * first.
     */
    public void addTriggerPoint(String TriggerID, String namedPoint, String namedRotation) {
        // In case triggerpoints aren't initialized yet
        if (this.triggerPoints == null) {
            this.triggerPoints = new Vector<TriggerPoint>();
        }
        TriggerPoint newTriggerPoint = new TriggerPoint(TriggerID, namedPoint, namedRotation);
        if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
            newTriggerPoint.setDatabaseIndex(this.getDatabaseIndex());
        }

        triggerPoints.add(newTriggerPoint);
    }

    public void addTriggerPointFromEditor(String TriggerID, String namedPoint, String namedRotation) {

        // A duplicate is any own trigger point with the same trigger id; inherited trigger points
        // are not checked.
        if (isLocalTriggerPoint(new TriggerPoint(TriggerID, namedPoint, namedRotation))) {
            IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Cannot Have Duplicate Trigger Points! " + TriggerID
                    + " Already Exists!");
        }
        else {
            addTriggerPoint(TriggerID, namedPoint, namedRotation);

            String query = "insert into trigger_points values('" + sqlText(getId()) + "','" + sqlText(TriggerID) + "','"
                    + sqlText(namedPoint) + "','" + sqlText(namedRotation) + "');";
            QueryLogger.getInstance(getDatabaseIndex()).log(query);
        }
    }

    public void addTriggerLine(String TriggerID, String start_namedPoint, String end_namedPoint) {
        // In case triggerlines aren't initialized yet
        if (this.triggerLines == null) {
            this.triggerLines = new Vector<TriggerLine>();
        }
        TriggerLine newTriggerLine = new TriggerLine(TriggerID, start_namedPoint, end_namedPoint);
        if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
            newTriggerLine.setDatabaseIndex(this.getDatabaseIndex());
        }
        triggerLines.add(newTriggerLine);
    }

    public void addTriggerLineFromEditor(String TriggerID, String start_namedPoint, String end_namedPoint) {

        if (isLocalTriggerLine(new TriggerLine(TriggerID, start_namedPoint, end_namedPoint))) {
            IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Cannot Have Duplicate Trigger Lines! " + TriggerID
                    + " Already Exists!");
        }
        else {
            addTriggerLine(TriggerID, start_namedPoint, end_namedPoint);

            String query = "insert into trigger_lines values('" + sqlText(getId()) + "','" + sqlText(TriggerID) + "','"
                    + sqlText(start_namedPoint) + "','" + sqlText(end_namedPoint) + "');";
            QueryLogger.getInstance(getDatabaseIndex()).log(query);
        }
    }

    /**
     * Memory-only append; the database name is turned into an index only in multiple-database
     * mode.
     */
    public void addTriggerAttribute(String attID, String TriggerID, boolean isRequired, String value, String databaseName) {
        // In case triggerattributes aren't initialized yet
        if (this.triggerAttributes == null) {
            this.triggerAttributes = new Vector<TriggerAttribute>();
        }
        TriggerAttribute newTriggerAttribute = new TriggerAttribute(TriggerID, attID, isRequired, value);
        if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
            newTriggerAttribute.setDatabaseIndex(Solution.getDBIndex(databaseName));
        }
        triggerAttributes.add(newTriggerAttribute);
    }

    /**
     * The proxy must exist and accept the value, and an own trigger attribute with the same
     * attribute id and trigger id is refused. The required flag is logged as '1' or '0'; any
     * exception shows a dialog and returns false.
     */
    public boolean addTriggerAttributeFromEditor(String attID, String TriggerID, boolean isRequired, String value, Component parent) {
        AttributeProxy ap = Solution.attributeProxyByName(attID);

        if (!(ap != null && ap.validateValueFromEditor(value, parent))) {
            return false;
        }

        try {
            if (isLocalTriggerAttribute(new TriggerAttribute(TriggerID, attID, isRequired, value))) {
                IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(),
                        "Cannot Have Duplicate Trigger Attributes! " + attID + "," + TriggerID + " Already Exists!");
                return false;
            }
            else {
                addTriggerAttribute(attID, TriggerID, isRequired, value,
                        Solution.getDatabasesIndex().get(getDatabaseIndex()));

                String r;

                if (isRequired) {
                    r = "1";
                }
                else {
                    r = "0";
                }

                String query = "insert into trigger_attribute_lookups values('" + sqlText(attID) + "','" + sqlText(getId()) + "','"
                        + sqlText(TriggerID) + "', '" + r + "' ,'" + sqlText(value) + "');";
                QueryLogger.getInstance(getDatabaseIndex()).log(query);

                return true;
            }
        }
        catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(OptionObject.java,2119)[" + e.getClass()
                    + "]: " + e.getMessage());
            e.printStackTrace();
            IceOptionPane.showMessageDialog(null, "Trigger Attribute could not be created. Probably because value of the wrong type");
            return false;
        }
    }

    /**
     * Returns false when an equal mapping is already own; otherwise a new mapping is created
     * through FinishMapping.createNewFinishMappingFromEditor for this option and appended.
     */
    public boolean addFinishMappingFromEditor(FinishMapping fm) {
        if (finishMapping == null) {
            finishMapping = new Vector<FinishMapping>();
        }

        if (this.getOwnFinishMapping().contains(fm)) {
            return false;
        }
        FinishMapping map = FinishMapping.createNewFinishMappingFromEditor(fm.getAse(), fm.getFinish(), this);
        addFinishMapping(map);
        return true;
    }

    /**
     * Memory-only path: the proxy is told not to write to the database.
     */
    public boolean addAttribute(String key, String referenceOptionID, String value) {
        return addAttributeFromEditor(key, referenceOptionID, value, null, false);
    }

    public boolean addAttributeFromEditor(String key, String referenceOptionID, String value, Component parent) {
        return addAttributeFromEditor(key, referenceOptionID, value, parent, true);
    }

    /**
     * Creates and stores a new own attribute. Caches of all world options are reset, a null
     * reference becomes NULL_OPTION_ID, and an existing own entry (by (key, reference) for
     * lookups, by key otherwise) makes it return false. A null value lets the proxy create its
     * default attribute; the proxy also does the database write when asked. The result goes into
     * the lookup or plain map according to the is_lookup flag.
     */
    private boolean addAttributeFromEditor(String key, String referenceOptionID, String value, Component parent, boolean writeToDatabase) {
        clearAllOptionCaches();

        AttributeProxy aProxy = Solution.attributeProxyByName(key);

        if (referenceOptionID == null) {
            referenceOptionID = NULL_OPTION_ID;
        }

        if (aProxy == null) {
            return false;
        }
        Attribute temp = null;

        // Check whether the attribute already exists before creating a new one
        if (aProxy.isFlagSet("is_lookup")) {
            temp = getLookUpOwnAttributeList().get(new AttributeKey(key, referenceOptionID));
        }
        else {
            temp = getOwnAttributeList().get(key);
        }
        if (temp != null) {
            return false;
        }
        try {
            if (value == null) {

                temp = aProxy.createNewAttributeFromEditor(key, getId(), referenceOptionID,
                        Solution.getDatabasesIndex().get(getDatabaseIndex()), writeToDatabase);
            }
            else {
            	 temp = aProxy.createAttributeFromEditor(key, getId(), referenceOptionID, value,
                         Solution.getDatabasesIndex().get(getDatabaseIndex()), writeToDatabase);
            }

           
            if (temp != null) {
                if (aProxy.isFlagSet("is_lookup")) {
                    addLookUpAttribute(temp, referenceOptionID);
                    return true;
                }
                else {
                    addAttribute(temp);
                    return true;
                }
            }
            else {
                IceOptionPane.showMessageDialog(parent, "Attribute could not be created. Probably because value of the wrong type",
                        "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(OptionObject.java,2193)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
            IceOptionPane.showMessageDialog(parent, "Attribute could not be created. Probably because value of the wrong type", "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Memory-only removals from the own maps; true when something was removed.
     */
    public boolean removeAttribute(String key) {
        if (getOwnAttributeList().remove(key) == null) {
            return false;
        }
        return true;
    }

    public boolean removeLookUpAttribute(String key, String referenceOptionID) {
        if (getLookUpOwnAttributeList().remove(new AttributeKey(key, referenceOptionID)) == null) {
            return false;
        }
        return true;
    }

    /**
     * Deletion in memory and database is left to the attribute's proxy; a key with no proxy is
     * ignored.
     */
    public void deleteAttributeFromEditor(String key, String referenceOptionID) {
        AttributeProxy aProxy = Solution.attributeProxyByName(key);
        if (aProxy != null) {
            aProxy.deleteAttributeFromEditor(key, this, referenceOptionID);
        }
    }

    /**
     * Turns an own plain attribute into a lookup attribute named with a "Lookup" suffix that
     * refers to newRefOpt, so "Price" becomes "PriceLookup". When no proxy exists for the new name
     * one is created from the old proxy's settings and its definition statements are logged; then
     * the old attribute is deleted and the new one added with the old value. It stops quietly when
     * the attribute is not own, the target pair already exists, or the old proxy is missing.
     */
    public void changeAttributeIntoLookupFromEditor(Attribute a, String newRefOpt) {

        if (!getOwnAttributeList().containsKey(a.getKey())) {
            return;
        }

        String newKey = a.getKey() + "Lookup";
        if (getLookUpOwnAttributeList().containsKey(new AttributeKey(newKey, newRefOpt))) {
            return;
        }

        AttributeProxy oldProxy = Solution.attributeProxyByName(a.getKey());
        AttributeProxy newProxy = Solution.attributeProxyByName(newKey);

        if (oldProxy == null) {
            return;
        }

        if (newProxy == null) {

            // Visibility is passed as 1f or 0f from the old proxy; the other settings are copied
            // one by one below.
            newProxy = AttributeProxy.createNewProxy(newKey, oldProxy.getPrompt(), oldProxy.getClass(),
                    oldProxy.isVisible() ? 1f : 0f, oldProxy.isFlagSet("is_quote_comparable"), false, 0f, 0f);

            newProxy.setHeadingIndex(oldProxy.getHeadingIndex());

            newProxy.setHeadingCaption(oldProxy.getHeadingCaption()); // Give this same group as old,
            newProxy.setSubHeadingIndex(oldProxy.getSubHeadingIndex());

            newProxy.setUnits(oldProxy.getUnits());
            newProxy.setFlag("is_lookup", 1);
            newProxy.setEditable(oldProxy.isEditable() ? 1 : 0);
            newProxy.setFlag("allow_inheritance", oldProxy.getFlag("allow_inheritance"));
            newProxy.setFlag("force_inheritance", oldProxy.getFlag("force_inheritance"));
            newProxy.setStatic(oldProxy.isStatic());
            newProxy.setFlag("is_indicator", oldProxy.getFlag("is_indicator"));
            newProxy.setFlag("force_all_combinations", oldProxy.getFlag("force_all_combinations"));
            newProxy.setUndoable(oldProxy.isUndoable());
            newProxy.setSearchable(oldProxy.isSearchable());
            newProxy.setConfirmDefault(oldProxy.isConfirmDefault());
            newProxy.setProxyCategory(oldProxy.getC_id(), oldProxy.getProxyCategory());
            newProxy.setProxySubCategory(oldProxy.getProxySubCategory());
            newProxy.setAutoInherited(oldProxy.isAutoInherited());
            newProxy.setMaterial(oldProxy.isMaterial());
            newProxy.setStyleControllable(oldProxy.isStatic());
            newProxy.setCausesImmediatelyResolve(oldProxy.isCausesImmediatelyResolve());
            newProxy.setPersistent(oldProxy.isPersistent());

            for (String str : newProxy.persistToDatabase()) {
                QueryLogger.getInstance(getDatabaseIndex()).log(str);
            }
        }
        deleteAttributeFromEditor(a.getKey(), NULL_OPTION_ID);
        addAttributeFromEditor(newKey, newRefOpt, a.getValueAsString(), null);
    }

    /**
     * Removal matches with equals; the delete statement uses the optionID argument rather than
     * this option's id.
     */
    public void deleteTriggerPointFromEditor(TriggerPoint tp, String optionID) {
        if (getOwnTriggerPointList().remove(tp)) {
            String query = "delete from trigger_points where trigger_id = '" + sqlText(tp.getTriggerID()) + "' and option_id = '"
                    + sqlText(optionID) + "' and named_point = '" + sqlText(tp.getNamedPoint()) + "' and named_rotation = '"
                    + sqlText(tp.getNamedRotation()) + "';";
            QueryLogger.getInstance(getDatabaseIndex()).log(query);
        }
    }

    /**
     * Removes an equal mapping from the own list and logs the delete under the given option's id,
     * or shows a dialog when nothing matched; the same list object is then stored back.
     */
    public void deleteFinishMappingFromEditor(FinishMapping fm, OptionObject option) {
        try {
            Collection ownFinishMapping = getOwnFinishMapping();

            if (ownFinishMapping.remove(fm)) {
                String query = "delete from finish_mapping where option_id = '" + sqlText(option.getId()) + "' and ase_map = '"
                        + sqlText(fm.getAse()) + "' and finish_map = '" + sqlText(fm.getFinish()) + "';";
                QueryLogger.getInstance(getDatabaseIndex()).log(query);
            }
            else {
                IceOptionPane.showMessageDialog(null, "Could not Delete FinishMapping!");
            }
            setFinishMapping(ownFinishMapping);
        } catch (HeadlessException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The delete matches all columns, with the required flag written as 1 or 0 without quotes.
     */
    public void deleteTriggerAttributeFromEditor(TriggerAttribute ta, String optionID) {
        if (getOwnTriggerAttributeList().remove(ta)) {
            String r;
            if (ta.isRequired()) {
                r = "1";
            }
            else {
                r = "0";
            }
            String query = "delete from trigger_attribute_lookups where trigger_id = '" + sqlText(ta.getTriggerID()) + "' and option_id = '"
                    + sqlText(optionID) + "' and required = " + r + "  and value = '" + sqlText(ta.getValue()) + "' and attribute_id = '"
                    + sqlText(ta.getAttID()) + "';";
            QueryLogger.getInstance(getDatabaseIndex()).log(query);
        }
        else {
            IceOptionPane.showMessageDialog(null, "Could not Delete Attribute!");
        }
    }

    public void deleteTriggerLineFromEditor(TriggerLine tl, String optionID) {
        if (getOwnTriggerLineList().remove(tl)) {
            String query = "delete from trigger_lines where trigger_id = '" + sqlText(tl.getTriggerID()) + "' and option_id = '"
                    + sqlText(optionID) + "' and start_named_point = '" + sqlText(tl.getStartNamedPoint()) + "' and end_named_point = '"
                    + sqlText(tl.getEndNamedPoint()) + "';";
            QueryLogger.getInstance(getDatabaseIndex()).log(query);
        }
    }

    /**
     * For each container, removes it and its lightweight type from the two paired vectors and logs
     * a delete by lightweight type id.
     */
    public void deleteRequiredTypeFromEditor(Vector<RequiredChildTypeContainer> type) {

        Vector<RequiredChildTypeContainer> tempTypeKeyList = getTypeKeyList();
        Vector<LightWeightTypeObject> tempTypeList = getTypeList();

        if (tempTypeKeyList != null) {
            for (RequiredChildTypeContainer containerToDelete : type) {
                String query = "delete from required_types where lw_type_id = '" + sqlText(containerToDelete.getLwTypeId())
                        + "' and option_id = '" + sqlText(getId()) + "';";
                tempTypeKeyList.remove(containerToDelete);
                tempTypeList.remove(containerToDelete.getLwType());
                QueryLogger.getInstance(getDatabaseIndex()).log(query);
            }
        }
    }

    /**
     * When options are shown, this option gets its own node whose children are built only when the
     * node loads them; otherwise the types and attributes are added straight under the given root.
     */
    public void createTreeViewBranch(DefaultMutableTreeNode rootNode, final TreeViewProperties properties) {
        if (properties.isShowOptions()) {
            DefaultMutableTreeNodeChildrenLoader loader = new DefaultMutableTreeNodeChildrenLoader() {
                public void loadChildren(DefaultMutableTreeNode node) {
                    createTreeViewBranchChildren(node, properties);
                }
            };

            DefaultMutableTreeNode optionNode = new DefaultMutableTreeNodeLazyLoadChildren(loader);
            optionNode.setUserObject(this);

            rootNode.add(optionNode);
        }
        else {
            createTreeViewBranchChildren(rootNode, properties);
        }

    }

    /**
     * Type branches come first, then one node per resolved attribute; null lightweight types are
     * only traced.
     */
    protected void createTreeViewBranchChildren(DefaultMutableTreeNode rootNode, TreeViewProperties properties) {
        for (LightWeightTypeObject type : typeList) {
            if (type != null) {
                type.createTreeViewBranch(rootNode, properties);
            }
            else {
                logger.trace("LWT is null for Option: " + getId() + " # of lwt types: " + typeList.size());
            }
        }

        for (OptionTreeViewAttribute attribute : getTreeViewAttributes()) {
            attribute.createTreeViewBranch(rootNode, properties);
        }

    }

    /**
     * Plain attributes are listed with NULL_OPTION_ID as reference, lookup attributes with their
     * own reference option; both come from the resolved lists, so inherited and catalog values
     * appear too.
     */
    private Collection<OptionTreeViewAttribute> getTreeViewAttributes() {
        Collection<OptionTreeViewAttribute> returnCollection = new Vector<OptionTreeViewAttribute>();

        HashMap<String, Attribute> localAttributes = getAttributeList();
        HashMap<AttributeKey, Attribute> localLookupAttributes = getLookUpAttributeList();

        for (Attribute attribute : localAttributes.values()) {
            returnCollection.add(new OptionTreeViewAttribute(attribute.getKey(), getId(), OptionObject.NULL_OPTION_ID, attribute
                    .getValueAsString()));
        }

        for (AttributeKey key : localLookupAttributes.keySet()) {
            Attribute attribute = localLookupAttributes.get(key);
            returnCollection.add(new OptionTreeViewAttribute(attribute.getKey(), getId(), key.getRefOptionId(), attribute
                    .getValueAsString()));
        }

        return returnCollection;
    }

    public static OptionObject createNewWithQueries(String defaultText, String databaseName) {
        return createNewWithQueries(defaultText, databaseName, null);
    }

    /**
     * Refuses an id already in the options map with a dialog and returns null for a null id.
     * Otherwise the option is created and registered through createNewOrGetExisting and an options
     * row with an empty description is logged under the named database.
     */
    public static OptionObject createNewWithQueries(String defaultText, String databaseName, HashMap<String, OptionObject> options) {
        String id;
        OptionObject newOption;

        if (options == null) {
            options = Solution.getWorldOptions();
        }

        id = defaultText;
        if (id != null) {

            newOption = options.get(id);
            if (newOption != null) {
                IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "The Option : " + id + " already exists!");
                return null;
            }

            newOption = createNewOrGetExisting(id, databaseName, options);
            if (options != null && newOption != null) {
                String query = "insert into options values ('" + sqlText(newOption.getId()) + "','');";
                if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
                    QueryLogger.getInstance(Solution.getDBIndex(databaseName)).log(query);
                }
                else {
                    QueryLogger.getInstance(Solution.getDBIndex(databaseName)).log(query);
                }

                return newOption;
            }
        }
        return null;
    }

    /**
     * Returns the option registered under the id, or creates one with an empty description,
     * registers it in the map and, in multiple-database mode, gives it the named database's index.
     */
    protected static OptionObject createNewOrGetExisting(String theId, String databaseName, HashMap<String, OptionObject> options) {
        if (options == null) {
            options = Solution.getWorldOptions();
        }

        OptionObject result = options.get(theId);
        if (result == null) {
            result = new OptionObject(theId, "", new Vector<RequiredChildTypeContainer>(), new HashMap<AttributeKey, Attribute>(),
                    new HashMap<String, Attribute>());
            if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
                result.setDatabaseIndex(Solution.getDBIndex(databaseName));
            }
            options.put(result.getId(), result);
        }

        return result;
    }

    public static OptionObject createNew(String database) {
        return createNew(DataEditorMainFrame.getInstance(), database);
    }

    /**
     * Asks for an id; a cancelled dialog or a blank entry returns null without creating anything.
     */
    public static OptionObject createNew(JFrame parentFrame, String database) {
        String id;
        OptionObject newOption;

        id = IceOptionPane.showInputDialog(parentFrame, "Enter new option ID");
        newOption = null;
        if (id != null && !id.trim().isEmpty()) {
            newOption = createNewWithQueries(id, database);
        }

        return newOption;

    }

    public static OptionObject createNewImportOption(String database) {
        return createNewImportOption(getOldOptionForImport(), database);
    }

    /**
     * Needs an old option to copy from; the user then picks a catalog part, and the suggested id
     * joins manufacturer code, produce code and SKU with underscores. If the id dialog is
     * cancelled no option is created and the fill-in step below does nothing.
     */
    public static OptionObject createNewImportOption(OptionObject oldOption, final String database) {
        OptionObject createdOption = null;

        // need the old option to copy
        if (oldOption != null && oldOption.getId() != null) {
            BasicCatalogPart part = CatalogSearch.getBasicCatalogPart(false, null, null);
            if (part == null) {
                return null;
            }

            String catalogId = part.getCatalog().getManufacturerCode() + "_" + part.getCatalog().getProduceCode();
            String sku = part.getSKU();
            String defaultOptionName = catalogId + "_" + sku;

            String theNewOptionString = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter new option ID", defaultOptionName);
            createdOption = createNewWithQueries(theNewOptionString, database);
            createNewImportOption(oldOption, database, part, createdOption);

        }

        return createdOption;
    }

    /**
     * The new option gets the old option's super option (not the old option itself), copies of the
     * old option's own plain attributes, and Catalog_Name and Base_SKU set or added from the part;
     * manufacturer "AB", produce code "X1" and SKU "123" give Catalog_Name "AB_X1" and Base_SKU
     * "123".
     */
    public static void createNewImportOption(OptionObject oldOption, final String database, BasicCatalogPart part, OptionObject newOption) {
        if (part != null && part.getCatalog() != null && part.getSKU() != null && newOption != null) {
            String catalogId = part.getCatalog().getManufacturerCode() + "_" + part.getCatalog().getProduceCode();
            String sku = part.getSKU();
            newOption.setSuperOptionFromEditor(oldOption.getSuperOption());
            newOption.copyLocalAttributesFromOption(oldOption);
            if (newOption.hasLocalAttribute("Catalog_Name")) {
                newOption.setAttributeValueFromEditor("Catalog_Name", OptionObject.NULL_OPTION_ID, catalogId, null);
            }
            else {
                newOption.addAttributeFromEditor("Catalog_Name", OptionObject.NULL_OPTION_ID, catalogId, null);
            }
            if (newOption.hasLocalAttribute("Base_SKU")) {
                newOption.setAttributeValueFromEditor("Base_SKU", OptionObject.NULL_OPTION_ID, sku, null);
            }
            else {
                newOption.addAttributeFromEditor("Base_SKU", OptionObject.NULL_OPTION_ID, sku, null);
            }
        }
    }

    /**
     * Returns whatever the pick callback stored by the time showView returns; null when no option
     * was picked by then.
     */
    private static OptionObject getOldOptionForImport() {
        selectedOptionToCreateImportOptionFrom = null;
        SearchView.showView(new OptionSearchView() {
            public void optionPicked(OptionObject option) {
                selectedOptionToCreateImportOptionFrom = option;
            }
        }, "Select Old Option", "*", DataEditorMainFrame.getInstance());

        return selectedOptionToCreateImportOptionFrom;
    }

    /**
     * Builds an HTML anchor whose target and text are both the option id.
     */
    public String getHyperLinkIDString() {
        return "<a href=\"" + getId() + "\">" + getId() + "</a>";
    }

    /**
     * Copies the resolved attributes of the other option, inherited and catalog ones included, as
     * own attributes through the logged editor path; keys already own here are skipped by
     * addAttributeFromEditor.
     */
    public void copyAttributesFromOption(OptionObject option) {
        if (option != null) {
            HashMap<String, Attribute> regularUniqueAttributeList = option.getAttributeList();
            HashMap<AttributeKey, Attribute> lookupAttributeList = option.getLookUpAttributeList();

            // Copy regular attributes
            for (Attribute attribute : regularUniqueAttributeList.values()) {
                addAttributeFromEditor(attribute.getKey(), null, attribute.getValueAsString(), null);
            }

            // Copy lookup attributes
            for (AttributeKey attributeKey : lookupAttributeList.keySet()) {
                Attribute attribute = lookupAttributeList.get(attributeKey);
                addAttributeFromEditor(attribute.getKey(), attributeKey.getRefOptionId(), attribute.getValueAsString(), null);
            }
        }
    }

    /**
     * Copies only the other option's own plain attributes; lookup and trigger attributes are not
     * copied.
     */
    public void copyLocalAttributesFromOption(OptionObject option) {
        if (option != null) {

            // Copy attributes. This does not copy the triggerAttributes.
            for (Attribute attribute : option.getOwnAttributeList().values()) {
                this.addAttributeFromEditor(attribute.getKey(), null, attribute.getValueAsString(), null);
            }
        }
    }

    /**
     * Walks the other option's merged trigger attributes, own and inherited, and rebuilds each
     * value through an attribute object before adding it through the validated editor path.
     */
    public void copyTriggerAttributesFromOption(OptionObject option) {
        if (option != null) {
            // Copy trigger attributes
            for (TriggerAttribute attribute : option.getTriggerAttributes()) {
                Attribute localAttribute = Attribute.createAttributeObject(attribute.getAttID(), attribute.getValue());
                this.addTriggerAttributeFromEditor(localAttribute.getKey(), attribute.getTriggerID(), attribute.isRequired(),
                        localAttribute.getValueAsString(), null);
            }
        }
    }

    /**
     * Copies the merged mappings, own and inherited; ones already own here are skipped by
     * addFinishMappingFromEditor.
     */
    public void copyFinishMappingFromOption(OptionObject option) {
        if (option != null) {
            for (FinishMapping map : option.getFinishMapping()) {
                this.addFinishMappingFromEditor(map);
            }
        }
    }

    /**
     * For every lookup attribute in the world that references the given option, adds the same lookup attribute referencing this
     * option to the owning option.
     * 
     * @param option
     */
    public void copyReferenceAttributesFromAnotherOption(OptionObject option) {
        // Each entry is [attribute key, owning option id, value]; if option X holds (Price, OLD) =
        // 5 and this option is NEW, X gains (Price, NEW) = 5.
        Vector<Vector> vector = getReferenceAttributesFromAnotherOption(option);
        Vector<String> entry;
        OptionObject tempOption;
        for (int i = 0; i < vector.size(); i++) {
            entry = vector.elementAt(i);

            tempOption = Solution.optionObjectByName(entry.elementAt(1));
            if (tempOption != null) {
                tempOption.addAttributeFromEditor(entry.elementAt(0), this.getId(), entry.elementAt(2), null);
            }
        }
    }

    /**
     * Collects all the lookup attributes in the world that reference the given option.
     * 
     * @param option
     * @return a vector of vectors, each holding the attribute key, the owning option id and the value
     */
    private Vector<Vector> getReferenceAttributesFromAnotherOption(OptionObject option) {
        // Scans every world option's resolved lookup attributes, inherited ones included, for keys
        // whose reference option id equals the given option's id.
        Vector<Vector> attributeObjectsVector = new Vector<Vector>();
        HashMap<AttributeKey, Attribute> per_option_lookupAttributeList;
        AttributeKey per_option_lookupAttributeKey;
        Attribute attributeObject;
        Vector<String> attributeObjectVector;

        if (option != null) {
            HashMap<String, OptionObject> worldOptions = Solution.getWorldOptions();
            Object[] optionObjects = worldOptions.values().toArray();
            OptionObject tempOption;

            // Finds all the options in world scope
            for (int i = 0; i < optionObjects.length; i++) {
                tempOption = (OptionObject) optionObjects[i];
                if (tempOption != null) {
                    // find the lookup attributes for that option
                    per_option_lookupAttributeList = tempOption.getLookUpAttributeList();

                    // finds the lookup attribute keys corresponding to the option
                    for (Object attributeKey : per_option_lookupAttributeList.keySet()) {
                        per_option_lookupAttributeKey = (AttributeKey) attributeKey;
                        if (per_option_lookupAttributeKey.getRefOptionId().equals(option.getId())) {
                            // finds the attribute
                            attributeObject = per_option_lookupAttributeList.get(per_option_lookupAttributeKey);

                            // creates vectors with the lookup attribute key, its option id, and its value.
                            attributeObjectVector = new Vector<String>();
                            attributeObjectVector.add(attributeObject.getKey());
                            attributeObjectVector.add(tempOption.getId());
                            attributeObjectVector.add(attributeObject.getValueAsString());

                            attributeObjectsVector.add(attributeObjectVector);
                        }
                    }
                }
            }
        }

        // returns a list of lookup attribute objects
        return attributeObjectsVector;
    }

    /**
     * Containers already in this option's list (by equals) are skipped; the rest go through the
     * logged editor path under this option's database name.
     */
    public void copyRequiredTypesFromAnotherOption(OptionObject option) {
        if (option != null) {
            Vector<RequiredChildTypeContainer> tempList = option.getTypeKeyList();
            RequiredChildTypeContainer tempContainer;

            for (int i = 0; i < tempList.size(); i++) {
                tempContainer = tempList.get(i);
                if (tempContainer != null && !getTypeKeyList().contains(tempContainer)) {
                    addRequiredTypeFromEditor(tempContainer.getLwType(), tempContainer.getMinimum(), tempContainer.getMaximum(),
                            tempContainer.getChildIndex(), Solution.getDatabasesIndex().get(getDatabaseIndex()));
                }
            }
        }
    }

    public void copyTriggerPointValuesFromAnotherOption(OptionObject option) {
        if (option != null) {
            Collection<TriggerPoint> triggerPoints = option.getTriggerPoints();

            if (triggerPoints == null) {
                triggerPoints = new Vector<TriggerPoint>();
                setTriggerPoints(triggerPoints);
            }

            // Points with any null field are skipped, and ones whose trigger id is already own
            // here are refused with a dialog by addTriggerPointFromEditor.
            for (TriggerPoint point : triggerPoints) {
                if (point != null && point.getNamedPoint() != null && point.getTriggerID() != null && point.getNamedRotation() != null) {
                    addTriggerPointFromEditor(point.getTriggerID(), point.getNamedPoint(), point.getNamedRotation());

                }
            }
        }
    }

    public void copyTriggerLineValuesFromAnotherOption(OptionObject option) {
        if (option != null) {
            for (TriggerLine line : option.getTriggerLines()) {
                if (line != null && line.getTriggerID() != null && this.getId() != null && line.getStartNamedPoint() != null
                        && line.getEndNamedPoint() != null) {
                    addTriggerLineFromEditor(line.getTriggerID(), line.getStartNamedPoint(), line.getEndNamedPoint());
                }
            }
        }
    }

    /**
     * Copies every trigger space under its own type id, skipping any that already match one of
     * this option's own spaces for that type.
     */
    public void copyTriggerSpacesFromAnotherOption(OptionObject option) {
        HashMap<String, Collection<TriggerSpace>> triggerSpaces;

        triggerSpaces = option.getTriggerSpaces();

        if (triggerSpaces != null) {

            for (String tid : triggerSpaces.keySet()) {
                for (TriggerSpace ts : triggerSpaces.get(tid)) {
                    TriggerSpaceEditor tse = ts.getEditor();
                    if (!doesTriggerSpaceExist(tid, tse.getTriggerID(), tse.getPoint1(), tse.getPoint2(), tse.getRotation())) {
                        addTriggerSpaceFromEditor(tid, tse.getTriggerID(), tse.getPoint1(), tse.getPoint2(), tse.getRotation());
                    }
                }
            }
        }
    }

    /**
     * Every space of the other option, whatever type it was filed under, is added under the given
     * type's id.
     */
    public void copyTriggerSpacesFromAnotherOption(OptionObject option, TypeObject type) {
        if (option == null || type == null) {
            return;
        }

        String typeID = type.getId();
        HashMap<String, Collection<TriggerSpace>> triggerSpaces = option.getTriggerSpaces();

        if (triggerSpaces != null) {
            Collection<TriggerSpace> curTriggerSpaces;
            for (String k : triggerSpaces.keySet()) {
                curTriggerSpaces = triggerSpaces.get(k);

                for (TriggerSpace ts : curTriggerSpaces) {
                    TriggerSpaceEditor tse = ts.getEditor();

                    if (!doesTriggerSpaceExist(typeID, tse.getTriggerID(), tse.getPoint1(), tse.getPoint2(), tse.getRotation())) {
                        addTriggerSpaceFromEditor(typeID, tse.getTriggerID(), tse.getPoint1(), tse.getPoint2(), tse.getRotation());
                    }
                }
            }
        }
    }

    /**
     * Indicators keep their type key; matches against this option's own indicators are skipped.
     */
    public void copyTriggerIndicatorsFromAnotherOption(OptionObject option) {
        HashMap<String, Collection<TriggerIndicator>> ti = option.getTriggerIndicators();

        if (ti == null) {
            return;
        }

        for (String k : ti.keySet()) {
            for (TriggerIndicator t : ti.get(k)) {
                TriggerIndicatorEditor tie = t.getEditor();
                if (!doesTriggerIndicatorExist(k, tie.getTriggerID(), tie.getPoint1(), tie.getPoint2(), tie.getRotation(), tie
                        .getAttributeID())) {
                    addTriggerIndicatorFromEditor(k, tie.getTriggerID(), tie.getPoint1(), tie.getPoint2(), tie.getRotation(), tie
                            .getAttributeID(), tie.getAttributeValue(), tie.isPresent(), tie.isPassive(), tie.getMessage(), tie
                            .isCompare2D());
                }
            }
        }
    }

    /**
     * Every indicator of the other option is added under the given type's id, skipping ones this
     * option already has there.
     */
    public void copyTriggerIndicatorsFromAnotherOption(OptionObject option, TypeObject type) {
        if (option == null || type == null) {
            return;
        }

        String typeID = type.getId();
        HashMap<String, Collection<TriggerIndicator>> ti = option.getTriggerIndicators();

        if (ti == null) {
            return;
        }
        Collection<TriggerIndicator> cti;
        for (String k : ti.keySet()) {
            cti = ti.get(k);
            Iterator<TriggerIndicator> i = cti.iterator();
            while (i.hasNext()) {
                TriggerIndicator t = i.next();
                TriggerIndicatorEditor tie = t.getEditor();

                if (!doesTriggerIndicatorExist(typeID, tie.getTriggerID(), tie.getPoint1(), tie.getPoint2(), tie.getRotation(), tie
                        .getAttributeID())) {
                    addTriggerIndicatorFromEditor(typeID, tie.getTriggerID(), tie.getPoint1(), tie.getPoint2(), tie.getRotation(), tie
                            .getAttributeID(), tie.getAttributeValue(), tie.isPresent(), tie.isPassive(), tie.getMessage(), tie
                            .isCompare2D());
                }
            }
        }
    }

    /**
     * Reads four columns per row: lightweight type name, minimum, maximum and child index. Parsing
     * stops at the first bad number, leaving the rest at 0: min "1", max "x", index "2" gives 1,
     * 0, 0. Unknown types and types already in the list are skipped.
     */
    public void importRequiredTypesFromAnotherOption(Vector<HashMap> rows, Vector<String> headings) {
        if (rows != null && headings.size() > 2) {
            HashMap tempNode;
            LightWeightTypeObject tempLWTypeObject;

            String tRecord;
            String minRecord;
            String maxRecord;
            String childIndexStr;

            for (int i = 0; i < rows.size(); i++) {
                tempNode = rows.get(i);

                tRecord = (String) tempNode.get(headings.elementAt(0));
                minRecord = (String) tempNode.get(headings.elementAt(1));
                maxRecord = (String) tempNode.get(headings.elementAt(2));
                childIndexStr = (String) tempNode.get(headings.elementAt(3));
                tempLWTypeObject = Solution.lwTypeObjectByName(tRecord);

                int min = 0;
                int max = 0;
                int childIndex = 0;
                try {
                    min = Integer.parseInt(minRecord);
                    max = Integer.parseInt(maxRecord);
                    childIndex = Integer.parseInt(childIndexStr);
                } catch (Exception e) {
                    System.out.println("Automatically Generated Exception Log(OptionObject.java,3008)[" + e.getClass()
                            + "]: " + e.getMessage());
                    e.printStackTrace();
                }

                if (tempLWTypeObject != null && !getTypeList().contains(tempLWTypeObject)) {
                    addRequiredTypeFromEditor(tempLWTypeObject, min, max, childIndex,
                            Solution.getDatabasesIndex().get(getDatabaseIndex()));
                }
            }
        }
    }

    /**
     * Makes this option a possible option of every type that lists the other option, unless it is
     * already listed.
     */
    public void copyPossibleOptionsFromAnotherOption(OptionObject option) {
        Vector<TypeObject> typeList = option.getAllPossibleTypesForOption();

        for (TypeObject type : typeList) {
            if (!type.getPossibleOptionVector().contains(this)) {
                type.addPossibleOptionFromEditor(this);
            }
        }
    }

    /**
     * Scans all world types and keeps those whose possible-option vector contains this option by
     * equals; an exception while checking is logged along with that type's option list.
     */
    public Vector<TypeObject> getAllPossibleTypesForOption() {
        Vector<TypeObject> typesList = new Vector<TypeObject>();
        HashMap<String, TypeObject> typesHash = Solution.getWorldTypes();
        Iterator<String> typeIter = typesHash.keySet().iterator();
        Vector<OptionObject> optionList;
        String currentTypeKey;
        TypeObject currentType;
        while (typeIter.hasNext()) {
            currentTypeKey = typeIter.next();
            currentType = typesHash.get(currentTypeKey);
            if (currentType != null) {
                optionList = currentType.getPossibleOptionVector();
                try {
                    if (optionList != null) {
                        if (optionList.contains(this)) {
                            typesList.add(currentType);
                        }
                    }
                } catch (Exception e) {
                    logger.error("OptionObject.getAllPossibleTypesForOption() : " + currentType);
                    for (int i = 0; i < optionList.size(); i++) {
                        logger.error("OptionObject.getAllPossibleTypesForOption() : " + optionList.elementAt(i));
                    }
                }
            }
        }

        return typesList;
    }

    /**
     * With two columns each row is (key, value) with NULL_OPTION_ID as reference; with three or
     * more it is (key, reference, value). Keys without a proxy are skipped. Lookup values are only
     * ever added, never overwritten; plain values are added when absent and replaced only when
     * overwrite is set.
     */
    public void importAttributes(Vector<HashMap> rows, Vector<String> headings, boolean overwrite, Component parent) {
        if (rows != null && headings.size() > 1) {
            HashMap hmTemp;
            String key;
            String ref;
            String value;

            for (int i = 0; i < rows.size(); i++) {
                key = null;
                hmTemp = rows.get(i);
                ref = NULL_OPTION_ID;
                value = null;

                if (headings.size() == 2) {
                    key = (String) hmTemp.get(headings.elementAt(0));
                    value = (String) hmTemp.get(headings.elementAt(1));
                }
                else {
                    key = (String) hmTemp.get(headings.elementAt(0));
                    ref = (String) hmTemp.get(headings.elementAt(1));
                    value = (String) hmTemp.get(headings.elementAt(2));
                }

                AttributeProxy ap = Solution.attributeProxyByName(key);

                if (ap != null) {
                    AttributeKey ak = new AttributeKey(key, ref);

                    if (ap.isFlagSet("is_lookup")) {
                        if (!getLookUpOwnAttributeList().containsKey(ak)) {
                            addAttributeFromEditor(key, ref, value, parent);
                        }
                    }
                    else if (!getOwnAttributeList().containsKey(key)) {
                        addAttributeFromEditor(key, ref, value, parent);
                    }
                    else if (overwrite) {
                        setAttributeValueFromEditor(key, ref, value, parent);
                    }
                }
            }
        }
    }

    /**
     * Needs exactly three columns: trigger id, named point, named rotation. With any other count
     * each row shows a dialog and adds nothing, since the fields stay null.
     */
    public void importTriggerPoint(Vector<HashMap> rows, Vector<String> headings, boolean overwrite, Component parent) {
        TriggerPoint localTriggerPoint;
        HashMap node;

        String triggerID = null;
        String namedPoint = null;
        String namedRotation = null;

        if (rows != null && headings.size() > 1) {
            for (int i = 0; i < rows.size(); i++) {
                node = rows.get(i);

                if (headings.size() == 3) {
                    triggerID = (String) node.get(headings.elementAt(0));
                    namedPoint = (String) node.get(headings.elementAt(1));
                    namedRotation = (String) node.get(headings.elementAt(2));
                }
                else {
                    IceOptionPane.showMessageDialog(null, "ImportTriggerPoint(...): Heading size out of bounds");
                }

                if (triggerID != null && namedPoint != null && namedRotation != null) {
                    localTriggerPoint = new TriggerPoint(triggerID, namedPoint, namedRotation);
                    addTriggerPointFromEditor(localTriggerPoint.getTriggerID(), localTriggerPoint.getNamedPoint(), localTriggerPoint
                            .getNamedRotation());
                }
            }
        }
    }

    /**
     * Columns are trigger id, start named point and end named point, read into the same three
     * locals as the trigger point import.
     */
    public void importTriggerLine(Vector<HashMap> rows, Vector<String> headings, boolean overwrite, Component parent) {
        TriggerLine localTriggerLine;
        HashMap node;

        String triggerID = null;
        String namedPoint = null;
        String namedRotation = null;

        if (rows != null && headings.size() > 1) {
            for (int i = 0; i < rows.size(); i++) {
                node = rows.get(i);

                if (headings.size() == 3) {
                    triggerID = (String) node.get(headings.elementAt(0));
                    namedPoint = (String) node.get(headings.elementAt(1));
                    namedRotation = (String) node.get(headings.elementAt(2));
                }
                else {
                    IceOptionPane.showMessageDialog(null, "ImportTriggerLine(...): Heading size out of bounds");
                }

                if (triggerID != null && namedPoint != null && namedRotation != null) {
                    localTriggerLine = new TriggerLine(triggerID, namedPoint, namedRotation);
                    addTriggerLineFromEditor(localTriggerLine.getTriggerID(), localTriggerLine.getStartNamedPoint(), localTriggerLine
                            .getEndNamedPoint());
                }
            }
        }
    }

    /**
     * Needs exactly five columns: type id, trigger id, point 1, point 2, rotation. The literal
     * text "null" in any letter case becomes an empty string, and spaces already present for the
     * type are skipped.
     */
    public void importTriggerSpace(Vector<HashMap> rows, Vector<String> headings, boolean overwrite, Component parent) {
        HashMap node;
        String triggerID = null;
        String typeID = null;
        String point1 = null;
        String point2 = null;
        String rotation = null;

        if (rows != null && headings.size() == 5) {
            for (int i = 0; i < rows.size(); i++) {
                node = rows.get(i);
                try {
                    typeID = (String) node.get(headings.elementAt(0));
                    triggerID = (String) node.get(headings.elementAt(1));
                    point1 = (String) node.get(headings.elementAt(2));
                    point2 = (String) node.get(headings.elementAt(3));
                    rotation = (String) node.get(headings.elementAt(4));
                    if (typeID != null && triggerID != null && point1 != null && point2 != null && rotation != null) {
                        point1 = point1.equalsIgnoreCase("null") ? "" : point1;
                        point2 = point2.equalsIgnoreCase("null") ? "" : point2;
                        rotation = rotation.equalsIgnoreCase("null") ? "" : rotation;

                        if (!doesTriggerSpaceExist(typeID, triggerID, point1, point2, rotation)) {
                            addTriggerSpaceFromEditor(typeID, triggerID, point1, point2, rotation);
                        }
                    }
                } catch (NumberFormatException npe) {
                    // Rows with bad numbers are skipped
                }
            }
        }
    }

    public void importTriggerIndicator(Vector<HashMap> rows, Vector<String> headings, boolean overwrite, Component parent) {
        HashMap node;
        String typeID = null;
        String triggerID = null;
        String point1 = null;
        String point2 = null;
        String rotation = null;
        String attID = null;
        String attValue = null;
        String present = null;
        boolean isPresent = false;
        String message = null;
        String compare2D = null;

        // Needs exactly eleven columns. present and compare2D are true only for the text "true" in
        // any letter case, and a missing compare2D column value reads as false.
        if (rows != null && headings.size() == 11) {
            for (int i = 0; i < rows.size(); i++) {
                node = rows.get(i);
                try {
                    typeID = (String) node.get(headings.elementAt(0));
                    triggerID = (String) node.get(headings.elementAt(1));
                    point1 = (String) node.get(headings.elementAt(2));
                    point2 = (String) node.get(headings.elementAt(3));
                    rotation = (String) node.get(headings.elementAt(4));
                    attID = (String) node.get(headings.elementAt(5));
                    attValue = (String) node.get(headings.elementAt(6));
                    present = (String) node.get(headings.elementAt(7));
                    // Column 8 (passive) is ignored; indicators are imported as not passive.
                    message = (String) node.get(headings.elementAt(9));
                    compare2D = (String) node.get(headings.elementAt(10));
                    if (typeID != null && triggerID != null && point1 != null && point2 != null && rotation != null && attID != null
                            && attValue != null && present != null) {
                        isPresent = Boolean.parseBoolean(present);
                        point1 = point1.equalsIgnoreCase("null") ? "" : point1;
                        point2 = point2.equalsIgnoreCase("null") ? "" : point2;
                        rotation = rotation.equalsIgnoreCase("null") ? "" : rotation;
                        attValue = attValue.equalsIgnoreCase("null") ? "" : attValue;
                        // A missing or "null" message becomes an empty string, while the other
                        // text fields must be present for the row to be used.
                        message = message == null || message.equalsIgnoreCase("null") ? "" : message;
                        if (!doesTriggerIndicatorExist(typeID, triggerID, point1, point2, rotation, attID)) {
                            addTriggerIndicatorFromEditor(typeID, triggerID, point1, point2, rotation, attID, attValue, isPresent,
                                    false, message, Boolean.parseBoolean(compare2D));
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Automatically Generated Exception Log(OptionObject.java,3302)[" + e.getClass()
                            + "]: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Needs exactly four columns, read as attribute id (column 0), trigger id (column 1), value
     * (column 2) and required (column 3); required is true only for "True" in any letter case.
     */
    public void importTriggerAttribute(Vector<HashMap> rows, Vector<String> headings, boolean overwrite, Component parent) {
        TriggerAttribute localTriggerAttribute;
        HashMap node;

        String triggerID = null;
        String attributeID = null;
        String attributeValue = null;
        boolean required = false;

        if (rows != null && headings.size() > 1) {
            for (int i = 0; i < rows.size(); i++) {
                node = rows.get(i);

                if (headings.size() == 4) {
                    triggerID = (String) node.get(headings.elementAt(1));
                    attributeID = (String) node.get(headings.elementAt(0));
                    attributeValue = (String) node.get(headings.elementAt(2));
                    String stringBool = (String) node.get(headings.elementAt(3));
                    if (stringBool.equalsIgnoreCase("True")) {
                        required = true;
                    }
                    else {
                        required = false;
                    }
                }
                else {
                    IceOptionPane.showMessageDialog(null, "ImportTriggerLine(...): Heading size out of bounds");
                }

                if (triggerID != null && attributeID != null && attributeValue != null) {
                    localTriggerAttribute = new TriggerAttribute(triggerID, attributeID, required, attributeValue);
                    addTriggerAttributeFromEditor(localTriggerAttribute.getAttID(), localTriggerAttribute.getTriggerID(),
                            localTriggerAttribute.isRequired(), localTriggerAttribute.getValue(), null);
                }
            }
        }
    }

    /**
     * Needs exactly two columns, ASE name and finish; rows with either missing are skipped and
     * duplicates are refused by addFinishMappingFromEditor.
     */
    public void importFinishMapping(Vector<HashMap> rows, Vector<String> headings, boolean overwrite, Component parent) {
        HashMap node;

        String ase = null;
        String finish = null;

        if (rows != null && headings.size() > 1) {

            if (headings.size() == 2) {
                for (int i = 0; i < rows.size(); i++) {
                    node = rows.get(i);
                    ase = (String) node.get(headings.elementAt(0));
                    finish = (String) node.get(headings.elementAt(1));

                    if (ase != null && finish != null) {
                        addFinishMappingFromEditor(new FinishMapping(ase, finish));
                    }
                }
            }
            else {
                IceOptionPane.showMessageDialog(null, "ImportFinishMapping(...): Heading size out of bounds");
            }
        }
    }

    /**
     * The overloads without a parent component pass null, so any dialogs have no owner window.
     */
    public void importFinishMapping(Vector<HashMap> rows, Vector<String> headings, boolean overwrite) {
        this.importFinishMapping(rows, headings, overwrite, null);
    }

    public void importAttributes(Vector<HashMap> rows, Vector<String> headings, boolean overwrite) {
        this.importAttributes(rows, headings, overwrite, null);
    }

    public void importTriggerPoint(Vector<HashMap> rows, Vector<String> headings, boolean overwrite) {
        this.importTriggerPoint(rows, headings, overwrite, null);
    }

    public void importTriggerAttribute(Vector<HashMap> rows, Vector<String> headings, boolean overwrite) {
        this.importTriggerAttribute(rows, headings, overwrite, null);
    }

    public void importTriggerLine(Vector<HashMap> rows, Vector<String> headings, boolean overwrite) {
        this.importTriggerLine(rows, headings, overwrite, null);
    }

    public void importTriggerSpace(Vector<HashMap> rows, Vector<String> headings, boolean overwrite) {
        this.importTriggerSpace(rows, headings, overwrite, null);
    }

    public void importTriggerIndicator(Vector<HashMap> rows, Vector<String> headings, boolean overwrite) {
        this.importTriggerIndicator(rows, headings, overwrite, null);
    }

    /**
     * Columns are attribute key, owning option id and value: the named option gets the value as a
     * lookup attribute referring to this option when it does not yet resolve that key or that
     * (key, this option) pair.
     */
    public void importAttributesReferenceAttributes(Vector<HashMap> rows, Vector<String> headings) {
        if (rows != null && headings.size() > 2) {
            HashMap hmTemp;
            String key;
            String ref;
            String value;
            OptionObject option;

            for (int i = 0; i < rows.size(); i++) {
                key = null;
                hmTemp = rows.get(i);

                key = (String) hmTemp.get(headings.elementAt(0));
                ref = (String) hmTemp.get(headings.elementAt(1));
                value = (String) hmTemp.get(headings.elementAt(2));
                option = Solution.optionObjectByName(ref);
                if (option != null) {
                    if (option.getAttributeObject(key) == null) {
                        option.addAttributeFromEditor(key, this.getId(), value, null);
                    }

                    if (option.getLookUpAttributeObject(new AttributeKey(key, this.getId())) == null) {
                        option.addAttributeFromEditor(key, this.getId(), value, null);
                    }
                }
            }
        }
    }

    /**
     * Column 0 names a type; this option is added as a possible option of each known type that
     * does not list it yet.
     */
    public void importPossibleOptions(Vector<HashMap> rows, Vector<String> headings) {
        if (rows != null) {

            HashMap optionTypeMap;
            TypeObject type;

            for (int j = 0; j < rows.size(); j++) {
                optionTypeMap = rows.get(j);

                type = Solution.typeObjectByName((String) optionTypeMap.get(headings.elementAt(0)));
                if (type == null) {
                    continue;
                }
                if (!type.getPossibleOptionVector().contains(this)) {
                    type.addPossibleOptionFromEditor(this);
                }
            }
        }
    }

    /**
     * True only when both options resolve the attribute and the string values differ ignoring
     * case; a side missing the attribute never filters.
     */
    @Deprecated
    public boolean isFiltered(OptionObject option, String attName) {
        Attribute otherAttribute = option.getAttributeObject(attName);
        Attribute ownAttribute = getAttributeObject(attName);
        if (otherAttribute == null || ownAttribute == null) {
            return false;
        }

        if (!otherAttribute.getValueAsString().equalsIgnoreCase(ownAttribute.getValueAsString())) {
            return true;
        }

        return false;
    }

    /**
     * Only priorities at positions below filterLevel are compared, and -1 turns filtering off;
     * with filterLevel 2 positions 0 and 1 are checked. Attributes missing on either side are
     * passed over.
     */
    @Deprecated
    public boolean isFiltered(Priority[] prioritiesArray, OptionObject option, Vector nodePriorities, int filterLevel) {
        Attribute otherAttribute = null;
        Attribute ownAttribute = null;

        for (int i = 0; i < nodePriorities.size(); i++) {

            String attributeId = ((Priority) nodePriorities.get(i)).getAttributeID();
            if (attributeId != null) {
                if ((filterLevel != -1) && (filterLevel > i)) {
                    otherAttribute = option.getAttributeObject(attributeId);
                    ownAttribute = getAttributeObject(attributeId);
                    if (otherAttribute == null || ownAttribute == null) {
                        continue;
                    }

                    if (!otherAttribute.getValueAsString().equalsIgnoreCase(ownAttribute.getValueAsString())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Walks the solution's entities breadth first and keeps those whose provisory aspect points at
     * an option equal to this one.
     */
    public Collection<IceEntity> getAllImplementingEntities(Solution solution) {
        Collection<IceEntity> entities = new ArrayList<IceEntity>();
        for (IceEntity next : BreadthFirstIceEntityNodeIteration.iterable(solution)) {
            IceTypedProvisoryAspect provisoryAspect = next.findAspect(IceTypedProvisoryAspect.class);
            if (provisoryAspect != null && this.equals(provisoryAspect.getOption())) {
                entities.add(next);
            }
        }
        return entities;
    }

    public Icon getIcon() {
        return optionIcon;
    }

    public boolean isDeletableFromEditor() {
        return isDeletableFromEditor(new StringBuffer());
    }

    /**
     * An option is kept when any type lists it as a possible option or when it resolves any
     * attribute keys, inherited and catalog ones included; the reason is appended to the buffer.
     */
    public boolean isDeletableFromEditor(StringBuffer errorMessage) {
        // Is the option the child of a type list option
        Vector possibleOptionOfTypes = getAllPossibleTypesForOption();
        if (possibleOptionOfTypes.size() != 0) {
            errorMessage.append("Cannot delete because it is a possible option of some type");
            return false;
        }

        if (getAttributeListKeys().size() > 0) {
            errorMessage.append("Cannot delete because it is still has Attributes");
            return false;
        }

        return true;
    }

    /**
     * Does nothing when not deletable; otherwise removes the option from the world map and logs a
     * delete of its options row only.
     */
    public void deleteFromEditor() {
        if (isDeletableFromEditor()) {
            Solution.getWorldOptions().remove(this.getId());
            String query = "delete from options where option_id = '" + sqlText(this.getId()) + "';";
            QueryLogger.getInstance(getDatabaseIndex()).log(query);
        }
    }

    public void refreshFromEditor() {
        // Reopening the view regenerates the editor panel
        DataEditorMainFrame.getInstance().openView(this, false);
    }

    /**
     * Collects the distinct proxy category ids of the resolved plain attributes in first-seen
     * order; the lookup variant below does the same for resolved lookup attributes and skips null
     * ones.
     */
    public Collection<String> getAttributesProxyCategories() {
        Collection<String> c = new Vector<String>();
        AttributeProxy ap = null;

        for (Attribute attribute : this.getAttributeList().values()) {
            ap = attribute.getAttributeProxy();
            if (ap != null) {
                if (!c.contains(ap.getC_id())) {
                    c.add(ap.getC_id());
                }
            }
        }
        return c;
    }

    public Collection<String> getLookupAttributesProxyCategories() {
        Collection<String> c = new Vector<String>();
        AttributeProxy ap = null;

        for (Attribute attribute : this.getLookUpAttributeList().values()) {
            if (attribute != null) {
                ap = attribute.getAttributeProxy();
                if (ap != null) {
                    if (!c.contains(ap.getC_id())) {
                        c.add(ap.getC_id());
                    }
                }
            }
        }

        return c;
    }

    /**
     * Returns the type of the first lightweight type whose entity class equals the given class, or
     * null; getLWType returns the lightweight wrapper instead.
     */
    public TypeObject getType(Class classId) {
        for (LightWeightTypeObject o : getTypeList()) {
            if (o.getType().getEntityClass().equals(classId)) {
                return o.getType();
            }
        }
        return null;
    }

    public LightWeightTypeObject getLWType(Class classId) {
        for (LightWeightTypeObject o : getTypeList()) {
            if (o.getType().getEntityClass().equals(classId)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Bulk memory-only additions; putAll replaces values already stored under the same keys.
     */
    public void addTypeKeys(Vector<RequiredChildTypeContainer> keys) {
        this.typeKeyList.addAll(keys);
    }

    public void addAttributeList(HashMap<String, Attribute> list) {
        this.attributeList.putAll(list);
    }

    public void addLookUpAttributeList(HashMap<AttributeKey, Attribute> list) {
        this.lookupAttributeList.putAll(list);
    }

    /**
     * Logs the delete only when a point by that name was removed.
     */
    public void deleteNamedPointFromEditor(String name) {
        if (getNamedPoints().remove(name) != null) {
            String query = "delete from snap_point_value where point_value_id = '" + sqlText(name) + "' and option_id = '"
                    + sqlText(getId()) + "';";
            QueryLogger.getInstance(getDatabaseIndex()).log(query);
        }
    }

    /**
     * Renames by removing the point, logging its delete and adding it again under the new name;
     * the coordinates are rewritten from the floats and the description becomes empty.
     */
    public void setPointValueNameFromEditor(String previousName, String name) {

        Point3f p = getNamedPoints().get(previousName);
        if (p == null) {
            return;
        }
        getNamedPoints().remove(previousName);

        String query = "delete from snap_point_value where point_value_id = '" + sqlText(previousName) + "' and option_id = '"
                + sqlText(getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(query);
        addNamedPointFromEditor(name, p.x + "", p.y + "", p.z + "", "");

    }

    /**
     * Changes the stored point in place; the query argument is overwritten before use, the raw
     * newValue text is logged, and a value that does not parse shows a dialog and changes nothing.
     * The Y and Z variants below follow the same steps.
     */
    public void setPointValueXDimensionFromEditor(String name, String query, String newValue) {
        Point3f p = getNamedPoints().get(name);
        if (p == null) {
            return;
        }

        try {
            p.x = Float.parseFloat(newValue);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(OptionObject.java,3767)[" + e.getClass()
                    + "]: " + e.getMessage());
            e.printStackTrace();
            IceOptionPane.showMessageDialog(null, "Named Point could not be added. X,Y,Z have to be floats");
            return;
        }

        getNamedPoints().put(name, p);

        query = "update snap_point_value set xdimension = '" + sqlText(newValue) + "' where point_value_id = '" + sqlText(name)
                + "' and option_id = '" + sqlText(getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(query);
    }

    public void setPointValueYDimensionFromEditor(String name, String query, String newValue) {
        Point3f p = getNamedPoints().get(name);
        if (p == null) {
            return;
        }

        try {
            p.y = Float.parseFloat(newValue);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(OptionObject.java,3793)[" + e.getClass()
                    + "]: " + e.getMessage());
            e.printStackTrace();
            IceOptionPane.showMessageDialog(null, "Named Point could not be added. X,Y,Z have to be floats");
            return;
        }

        getNamedPoints().put(name, p);

        query = "update snap_point_value set ydimension = '" + sqlText(newValue) + "' where point_value_id = '" + sqlText(name)
                + "' and option_id = '" + sqlText(getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(query);
    }

    public void setPointValueZDimensionFromEditor(String name, String query, String newValue) {
        Point3f p = getNamedPoints().get(name);
        if (p == null) {
            return;
        }

        try {
            p.z = Float.parseFloat(newValue);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(OptionObject.java,3819)[" + e.getClass()
                    + "]: " + e.getMessage());
            e.printStackTrace();
            IceOptionPane.showMessageDialog(null, "Named Point could not be added. X,Y,Z have to be floats");
            return;
        }

        getNamedPoints().put(name, p);

        query = "update snap_point_value set zdimension = '" + sqlText(newValue) + "' where point_value_id = '" + sqlText(name)
                + "' and option_id = '" + sqlText(getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(query);
    }

    /**
     * A plain own key counts whatever the reference; otherwise the own lookup pair is checked.
     */
    public boolean isLocalAttribute(String attributeKey, String referenceOptionID) {
        boolean flag = false;
        flag = getOwnAttributeList().containsKey(attributeKey);
        if (!flag) {
            AttributeKey ak = new AttributeKey(attributeKey, referenceOptionID);
            flag = getLookUpOwnAttributeList().containsKey(ak);
        }
        return flag;
    }

    /**
     * True when any own trigger point shares the trigger id; the line and attribute variants below
     * follow the same rule, the attribute one matching attribute id and trigger id together.
     */
    public boolean isLocalTriggerPoint(TriggerPoint tp) {
        boolean flag = false;

        if (getSuperOption() == null && getOwnTriggerPointList() == null) {
            return true;
        }

        for (TriggerPoint t : getOwnTriggerPointList()) {
            if (t.getTriggerID().equals(tp.getTriggerID())) {
                flag = true;
            }
        }
        return flag;
    }

    public boolean isLocalTriggerLine(TriggerLine tl) {
        boolean flag = false;

        if (getSuperOption() == null && getOwnTriggerLineList() == null) {
            return true;
        }

        for (TriggerLine t : getOwnTriggerLineList()) {
            if (t.getTriggerID().equals(tl.getTriggerID())) {
                flag = true;
            }
        }
        return flag;
    }

    public boolean isLocalTriggerAttribute(TriggerAttribute ta) {
        boolean flag = false;

        if (getSuperOption() == null && getOwnTriggerAttributeList() == null) {
            return true;
        }

        for (TriggerAttribute t : getOwnTriggerAttributeList()) {
            if ((t.getAttID().equals(ta.getAttID())) && (t.getTriggerID().equals(ta.getTriggerID()))) {
                flag = true;
            }
        }

        return flag;
    }

    /**
     * A null attribute is reported on standard error and treated as local.
     */
    public boolean isLocalAttribute(Attribute attribute, String referenceOptionID) {
        if (attribute != null) {
            return isLocalAttribute(attribute.getKey(), referenceOptionID);
        }
        else {
            System.err.println("OptionObject.isLocalAttribute(Attribute attribute, String refOpt):: Attribute is null");
            return true;
        }
    }

    public OptionObject getOwnerOption(Attribute attribute, String referenceOptionID) {
        if (attribute != null) {
            return getOwnerOption(attribute.getKey(), referenceOptionID, false);
        }
        else {
            return null;
        }
    }

    /**
     * With searchThis false this option is tested first; with true it is skipped and the search
     * starts at the super option. For an attribute held locally by both this option and its
     * parent, false returns this option and true returns the parent.
     */
    public OptionObject getOwnerOption(String attributeKey, String referenceOptionID, boolean searchThis) {
        if (attributeKey != null) {
            if (!searchThis && isLocalAttribute(attributeKey, referenceOptionID)) {
                return this;
            }
            else {
                if (superOption != null) {
                    return superOption.getOwnerOption(attributeKey, referenceOptionID, false);
                }
            }
        }
        return null;
    }

    /**
     * The finish mapping, trigger point, trigger line and trigger attribute variants follow the
     * same searchThis rule, using the matching isLocal test at each level.
     */
    public OptionObject getOwnerOption(FinishMapping fm, boolean searchThis) {
        if ((fm.getAse() != null) && (fm.getFinish() != null)) {
            if (!searchThis && isLocalFinishMapping(fm)) {
                return this;
            }
            else {
                if (superOption != null) {
                    return superOption.getOwnerOption(fm, false);
                }
            }
        }
        return null;
    }

    public OptionObject getOwnerOption(TriggerPoint tp, boolean searchThis) {
        if (tp.getTriggerID() != null) {
            if (!searchThis && isLocalTriggerPoint(tp)) {
                return this;
            }
            else {
                if (superOption != null) {
                    return superOption.getOwnerOption(tp, false);
                }
            }
        }
        return null;
    }

    public OptionObject getOwnerOption(TriggerLine tl, boolean searchThis) {
        if (tl.getTriggerID() != null) {
            if (!searchThis && isLocalTriggerLine(tl)) {
                return this;
            }
            else {
                if (superOption != null) {
                    return superOption.getOwnerOption(tl, false);
                }
            }
        }
        return null;
    }

    public OptionObject getOwnerOption(TriggerAttribute ta, boolean searchThis) {
        if (ta.getTriggerID() != null) {
            if (!searchThis && isLocalTriggerAttribute(ta)) {
                return this;
            }
            else {
                if (superOption != null) {
                    return superOption.getOwnerOption(ta, false);
                }
            }
        }
        return null;
    }

    /**
     * Walks the super chain comparing ids, so a different instance with the same id still counts
     * as an ancestor.
     */
    public boolean isAncestorOption(OptionObject optionObject) {
        if (superOption != null) {
            if (superOption.getId().equals(optionObject.getId())) {
                return true;
            }
            else {
                return superOption.isAncestorOption(optionObject);
            }
        }
        return false;
    }

    /**
     * Null is allowed so the parent can be removed; the option itself is refused, and so is any
     * candidate that already has this option as an ancestor. If A extends B,
     * B.isValidSuperOption(A) is false because A's chain reaches B.
     */
    public boolean isValidSuperOption(OptionObject o) {
        if (o == null) {
            return true;
        }
        else if (o.getId().equals(this.getId())) {
            return false;
        }
        else if (o.isAncestorOption(this)) {
            // Having the candidate option as an ancestor may cause circular references
            return false;
        }
        else {
            return true;
        }
    }

    public OptionObject getSuperOption() {
        return superOption;
    }

    /**
     * Memory-only, with no cycle check; the editor variant below also logs the change.
     */
    public void setSuperOption(OptionObject superOption) {
        this.superOption = superOption;
    }

    /**
     * Logs an update when both the old and new parent exist, an insert when only the new one does,
     * and a delete when only the old one does; nothing is logged when both are null.
     */
    public void setSuperOptionFromEditor(OptionObject newSuperOption) {

        OptionObject oldSuperOption = superOption;

        setSuperOption(newSuperOption);

        String query = null;

        if (oldSuperOption != null && superOption != null) {
            query = "UPDATE option_extends SET extends = '" + sqlText(superOption.getId()) + "' WHERE option_id = '" + sqlText(getId())
                    + "' LIMIT 1;";
        }
        else if (oldSuperOption == null && superOption != null) {
            query = "INSERT INTO option_extends values('" + sqlText(getId()) + "', '" + sqlText(superOption.getId()) + "');";
        }
        else if (oldSuperOption != null && superOption == null) {
            query = "DELETE FROM option_extends where option_id = '" + sqlText(getId()) + "' LIMIT 1;";
        }

        if (query != null) {
            QueryLogger.getInstance(getDatabaseIndex()).log(query);
        }
    }

    public Icon getInheritedAttributeIcon() {
        return inheritedAttribute;
    }

    /**
     * Adds a node for this option and then one subtree per world option whose super option has
     * this id, recursing the same way, so each level rescans all world options.
     */
    public void createOptionHierarchyView(DefaultMutableTreeNode rootNode, TreeViewProperties properties) {
        HashMap<String, OptionObject> worldOptions = Solution.getWorldOptions();
        DefaultMutableTreeNode optionsNode;
        OptionObject superOption;

        Vector<OptionObject> childOptions = new Vector<OptionObject>();

        for (Object option : worldOptions.values()) {
            superOption = ((OptionObject) option).getSuperOption();
            if (superOption != null && superOption.getId().equals(this.getId())) {
                childOptions.add((OptionObject) option);
            }
        }

        // Ok now we've collected all the currently child nodes

        optionsNode = new DefaultMutableTreeNode();
        optionsNode.setUserObject(this);

        rootNode.add(optionsNode);

        for (OptionObject childOption : childOptions) {
            childOption.createOptionHierarchyView(optionsNode, properties);
        }
    }

    /**
     * The chain always contains this option, so the last element is defined and is the topmost
     * ancestor.
     */
    public OptionObject getHierarchialRoot() {
        OptionObject rootOption;
        Vector<OptionObject> superHierarchy = new Vector<OptionObject>();

        getSuperHierarchy(superHierarchy);

        rootOption = superHierarchy.lastElement();

        return rootOption;

    }

    /**
     * Appends this option and then each ancestor, so C extends B extends A gives [C, B, A].
     */
    public void getSuperHierarchy(Vector<OptionObject> currentHierarchy) {
        OptionObject superOption;

        currentHierarchy.add(this);

        superOption = getSuperOption();

        if (superOption != null) {
            superOption.getSuperHierarchy(currentHierarchy);
        }
    }

    /**
     * Translates the id and returns an earlier clone from the clone group when there is one. An id
     * that already exists in the world is refused with null, and an option found in the master
     * group is not cloned and yields null. Otherwise children are cloned first so the new required
     * types point at cloned types; the new option is registered and logged, made a child of this
     * option (with inheritance) or of this option's parent, and then given the cloned required
     * types.
     */
    public OptionObject deepCopyBranch(TextTranslatorContainer container, CoreDataGroup cloneGroup, CoreDataGroup masterCoreDataGroup,
            boolean includeInheritance, String databaseName, DeepCloneConfiguration clonePredicate) {
        OptionObject clonedCopy = null;

        HashMap<String, RequiredChildTypeContainer> requiredTypeKeys = null;
        String newId = container.translateText(getId());
        if (cloneGroup.options.containsKey(newId)) {
            return cloneGroup.options.get(newId);
        }
        if (!canBeCloned(newId)) {
            System.err.println("OptionObject: " + getId() + " wants to be cloned with | " + newId
                    + " |which already exists");
            return null;
        }

        if (!masterCoreDataGroup.options.containsKey(getId())) {
            requiredTypeKeys = new HashMap<String, RequiredChildTypeContainer>();

            requiredTypeKeys = deepCopyChildren(container, cloneGroup, masterCoreDataGroup, includeInheritance, databaseName, clonePredicate);

            clonedCopy = new OptionObject(newId, getDescription(), new Vector<RequiredChildTypeContainer>(),
                    new HashMap<AttributeKey, Attribute>(), new HashMap<String, Attribute>());
            if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
                clonedCopy.setDatabaseIndex(Solution.getDBIndex(databaseName));
            }
            Solution.getWorldOptions().put(clonedCopy.getId(), clonedCopy);

            String query = "insert into options values ('" + sqlText(clonedCopy.getId()) + "', '" + sqlText(this.getDescription()) + "');";
            QueryLogger.getInstance(Solution.getDBIndex(databaseName)).log(query);
            if (includeInheritance) {
                clonedCopy.setSuperOptionFromEditor(this);
            }
            else {
                clonedCopy.setSuperOptionFromEditor(this.getSuperOption());
            }

            cloneGroup.options.put(clonedCopy.getId(), clonedCopy);

            for (RequiredChildTypeContainer RCTContainer : requiredTypeKeys.values()) {
                clonedCopy.addRequiredTypeFromEditor(RCTContainer.getLwType(), RCTContainer.getMinRequired(), RCTContainer.getMaxRequired(),
                        RCTContainer.getChildIndex(), Solution.getDatabasesIndex().get(clonedCopy.getDatabaseIndex()));
            }
        }

        return clonedCopy;
    }

    /**
     * Iterates over a copy of the container vector, so changes made to this option's list during
     * the recursive clones do not disturb the loop. Results are keyed by the cloned lightweight
     * type id, so two containers cloned to the same id leave one entry.
     */
    public HashMap<String, RequiredChildTypeContainer> deepCopyChildren(TextTranslatorContainer container, CoreDataGroup cloneGroup,
            CoreDataGroup masterCoreDataGroup, boolean includeInheritance, String databaseName, DeepCloneConfiguration clonePredicate) {
        HashMap<String, RequiredChildTypeContainer> requiredTypeKeys = new HashMap<String, RequiredChildTypeContainer>();
        for (RequiredChildTypeContainer RCTContainer : (Vector<RequiredChildTypeContainer>) getTypeKeyList().clone()) {
            if (RCTContainer != null) {
                LightWeightTypeObject child = RCTContainer.getLwType().deepCopyBranch(container, cloneGroup, masterCoreDataGroup,
                        includeInheritance, databaseName, clonePredicate);
                if (child != null) {
                    RequiredChildTypeContainer newRTC = new RequiredChildTypeContainer(child.getId(), RCTContainer.getMinRequired(),
                            RCTContainer.getMaxRequired(), RCTContainer.getChildIndex());
                    if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
                        newRTC.setDatabaseIndex(Solution.getDBIndex(databaseName));
                    }
                    requiredTypeKeys.put(child.getId(), newRTC);
                }
            }
        }
        return requiredTypeKeys;
    }

    /**
     * An id is clonable only when no world option uses it yet.
     */
    public boolean canBeCloned(String newId) {

        if (Solution.getWorldOptions().containsKey(newId)) {
            return false;
        }
        return true;
    }

    /**
     * Acts only when origOp is this option's super option by identity; then this option gets the
     * cloned children of origOp and the other cloned options are linked too.
     */
    public void linkOptionToClonedOptions(TypeObject type, OptionObject origOp, TextTranslatorContainer container) {

        if (getSuperOption() != origOp) {
            return;
        }
        linkOptionToClonedChildOptions(type, origOp, container);

        linkOptionToClonedParentOptions(type, origOp, container);

    }

    /**
     * For each of origOp's containers, translates the lightweight type id and skips it when this
     * option already has a container with that id or the child type has no clone. The translated
     * lightweight type is reused from the world or created with origOp's placement and logged,
     * then added as a required type.
     */
    protected void linkOptionToClonedChildOptions(TypeObject type, OptionObject origOp, TextTranslatorContainer container) {
        for (RequiredChildTypeContainer childContainer : origOp.getTypeKeyList()) {
            String trans = container.translateText(childContainer.getLwTypeId());
            boolean doesAlreadyHaveType = false;
            for (RequiredChildTypeContainer myContainer : this.getTypeKeyList()) {
                if (myContainer.getLwTypeId().equals(trans)) {
                    doesAlreadyHaveType = true;
                    break;
                }
            }
            if (doesAlreadyHaveType) {
                continue;
            }
            TypeObject childType = childContainer.getLwType().getType().findClonedType(container);
            if (childType == null) {
                continue;
            }
            LightWeightTypeObject findClonedType = Solution.getWorldLightWeightTypes().get(trans);

            if (findClonedType == null) {
                findClonedType = new LightWeightTypeObject(trans, childContainer.getLwType().getNamedPoint(), childContainer.getLwType()
                        .getPosition(), childContainer.getLwType().getRotation(), childContainer.getLwType().getScale(), childType);
                Solution.getWorldLightWeightTypes().put(findClonedType.getId(), findClonedType);
                QueryLogger.getInstance(getDatabaseIndex()).log(findClonedType.generateCreationQuery());
            }

            addRequiredTypeFromEditor(findClonedType, childContainer.getMinimum(), childContainer.getMaximum(), childContainer
                    .getChildIndex(), Solution.getDatabasesIndex().get(this.getDatabaseIndex()));
        }
    }

    /**
     * Collects every world option with a container whose type has the given type's id, each once
     * because of the break, and links the cloned children of each of them.
     */
    protected void linkOptionToClonedParentOptions(TypeObject type, OptionObject origOp, TextTranslatorContainer container) {
        Vector<OptionObject> optionsUsingType = new Vector<OptionObject>();
        for (OptionObject option : Solution.getWorldOptions().values()) {
            for (RequiredChildTypeContainer childContainer : option.getTypeKeyList()) {
                LightWeightTypeObject lwType = childContainer.getLwType();
                if (lwType != null) {
                    TypeObject currentType = lwType.getType();
                    if (currentType == null) {
                        continue;
                    }
                    if (currentType.getId().equals(type.getId())) {
                        optionsUsingType.add(option);
                        break;
                    }
                }
            }
        }
        for (OptionObject tempOption : optionsUsingType) {
            Vector<OptionObject> findClonedOptions = tempOption.findClonedOptions(container);
            for (OptionObject child : findClonedOptions) {
                child.linkOptionToClonedChildOptions(type, tempOption, container);
            }

        }
    }

    /**
     * Returns direct children (by identity of their super option) that are possible options of a
     * type whose id equals a translated id of one of this option's possible types; if this option
     * belongs to type "T_A" and the translator maps it to "T_B", a child belonging to "T_B" is
     * returned.
     */
    public Vector<OptionObject> findClonedOptions(TextTranslatorContainer container) {
        Vector<TypeObject> parentTypes = this.getAllPossibleTypesForOption();
        Vector<OptionObject> potentialOptions = new Vector<OptionObject>();
        Vector<OptionObject> possibleChildren = new Vector<OptionObject>();

        for (OptionObject option : Solution.getWorldOptions().values()) {
            if (option.getSuperOption() == this) {
                possibleChildren.add(option);
            }
        }
        for (OptionObject option : possibleChildren) {
            OptionObject hit = null;
            Vector<TypeObject> childrenTypes = option.getAllPossibleTypesForOption();
            for (TypeObject childType : childrenTypes) {
                for (TypeObject parentType : parentTypes) {
                    String translated = container.translateText(parentType.getId());
                    if (translated.equals(childType.getId())) {
                        hit = option;
                        break;
                    }
                }
            }
            if (hit != null) {
                potentialOptions.add(hit);
            }
        }
        return potentialOptions;
    }

    /**
     * Builds a new option from the import record (its constructor logs the option and attribute
     * rows), makes this option its parent, registers it and logs the link. When the id is taken
     * the existing world option is returned unchanged.
     */
    public OptionObject cloneBaseOption(SIFImportable toClone, HashMap<String, String> attributeMap) {
        OptionObject result = null;
        if (canBeCloned(toClone.getId())) {
            result = new OptionObject((Option) toClone, attributeMap);
            result.setSuperOption(this);
            Solution.getWorldOptions().put(result.getId(), result);
            String query = "INSERT INTO option_extends values('" + sqlText(result.getId()) + "', '" + sqlText(getId()) + "');";
            QueryLogger.getInstance(getDatabaseIndex()).log(query);
        }
        else {
            result = Solution.getWorldOptions().get(toClone.getId());
        }
        return result;
    }

    /**
     * Doubles backslashes and single quotes so values can sit inside quoted SQL literals: O'Brien
     * becomes O''Brien and a\b becomes a\\b. Null stays null and prints as null when concatenated.
     */
    private static String sqlText(Object value) {
        return value == null ? null : value.toString().replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Returns delete statements for every table keyed by this option id, including links where it
     * is the parent, without logging them or changing memory.
     */
    public Vector<String> removeFromDatabase() {
        Vector<String> queries = new Vector<String>();
        String optionId = sqlText(this.getId());
        queries.add("DELETE FROM trigger_attribute_lookups WHERE option_id = '" + optionId + "';");
        queries.add("DELETE FROM trigger_points WHERE option_id = '" + optionId + "';");
        queries.add("DELETE FROM trigger_lines WHERE option_id = '" + optionId + "';");
        queries.add("DELETE FROM option_group_link WHERE option_id = '" + optionId + "';");
        queries.add("DELETE FROM option_extends WHERE option_id = '" + optionId + "';");
        queries.add("DELETE FROM option_extends WHERE extends = '" + optionId + "';");
        queries.add("DELETE FROM snap_point_value WHERE option_id = '" + optionId + "';");
        queries.add("DELETE FROM arm_attributes WHERE option_id = '" + optionId + "';");
        queries.add("DELETE FROM attributes WHERE option_id = '" + optionId + "';");
        queries.add("DELETE FROM options WHERE option_id = '" + optionId + "';");
        queries.add("DELETE FROM required_types WHERE option_id = '" + optionId + "';");
        queries.add("DELETE FROM trigger_indicators WHERE option_id = '" + optionId + "';");
        queries.add("DELETE FROM trigger_spaces WHERE option_id = '" + optionId + "';");
        queries.add("DELETE FROM possible_options WHERE option_id = '" + optionId + "';");
        return queries;
    }

    /**
     * Returns the insert statements for this option and the parts not already in the clone group:
     * its lightweight types, its row, its parent link, own attributes with their proxy
     * definitions, own lookups, required types, named points, and the merged trigger attributes,
     * points and lines, inherited ones included. Nothing is logged here.
     */
    public Vector<String> persistToDatabase(CoreDataGroup cloneGroup) {
        Vector<String> queries = new Vector<String>();

        // First persist every type
        for (RequiredChildTypeContainer RCTContainer : this.getTypeKeyList()) {
            if (!cloneGroup.LWTypes.containsValue(RCTContainer.getLwType())) {
                for (String query : RCTContainer.getLwType().persistToDatabase(cloneGroup)) {
                    queries.add(query);
                }
            }
        }

        queries.add("insert into options values ('" + sqlText(this.getId()) + "', '" + sqlText(this.getDescription()) + "');");
        if (this.superOption != null && !cloneGroup.options.containsValue(superOption)) {
            queries.add("INSERT INTO option_extends values('" + sqlText(this.getId()) + "', '" + sqlText(this.superOption.getId())
                    + "');");
        }

        for (Attribute att : this.getOwnAttributeList().values()) {
            AttributeProxy proxy = Solution.getWorldAttributeProxy().get(att.getKey());
            if (proxy != null) {
                for (String str : proxy.persistToDatabase()) {
                    queries.add(str);
                }
            }
            // Intersection arm attributes produce an arm_rotations row and an arm_attributes row
            // instead of a plain attributes row.
            if (att instanceof IntersectionArmAttribute) {
                IntersectionArmAttribute intersectionArm = (IntersectionArmAttribute) att;
                queries.add("insert into arm_rotations values('" + sqlText(intersectionArm.getValueAsString()) + "', '"
                        + intersectionArm.getMinAngle() + "', '" + intersectionArm.getMaxAngle() + "');");

                // Joins the list with commas and no trailing comma, so segments 1, 2, 3 become
                // "1,2,3".
                String allowable = new String();
                for (int i = 0; i < intersectionArm.getAllowableSegments().size(); i++) {
                    allowable = allowable + intersectionArm.getAllowableSegments().elementAt(i);
                    if (i < intersectionArm.getAllowableSegments().size() - 1) {
                        allowable = allowable + ",";
                    }
                }
                String segments = new String();
                for (int i = 0; i < intersectionArm.getInvalidCeilingConditions().size(); i++) {
                    segments = segments + intersectionArm.getInvalidCeilingConditions().elementAt(i);
                    if (i < intersectionArm.getInvalidCeilingConditions().size() - 1) {
                        segments = segments + ",";
                    }
                }
                String segmentMod = intersectionArm.isSegmentModification() ? "1" : "0";
                queries.add("insert into arm_attributes values('" + sqlText(this.getId()) + "', '" + sqlText(intersectionArm.getKey())
                        + "', '" + sqlText(intersectionArm.getValueAsString()) + "', '" + sqlText(allowable) + "', '" + sqlText(segments)
                        + "', '" + segmentMod + "', '" + intersectionArm.getPullBack() + "');");

            }
            else {
                queries.add("insert into attributes values('" + sqlText(att.getKey()) + "','" + sqlText(this.getId()) + "', '"
                        + OptionObject.NULL_OPTION_ID + "', '" + sqlText(att.getValueAsString()) + "');");
            }
        }

        for (AttributeKey attributeKey : this.getLookUpOwnAttributeList().keySet()) {
            Attribute att = this.getLookUpOwnAttributeList().get(attributeKey);
            AttributeProxy proxy = Solution.getWorldAttributeProxy().get(att.getKey());
            if (proxy != null) {
                for (String str : proxy.persistToDatabase()) {
                    queries.add(str);
                }
            }
            else {
                logger.debug("Could not find attribute proxy for attribute " + att.getKey());
            }
            queries.add("insert into attributes values('" + sqlText(att.getKey()) + "','" + sqlText(this.getId()) + "','"
                    + sqlText(attributeKey.getRefOptionId()) + "','" + sqlText(att.getValueAsString()) + "');");
        }

        for (RequiredChildTypeContainer RCTContainer : this.getTypeKeyList()) {
            if (!cloneGroup.LWTypes.containsValue(RCTContainer.getLwType())
                    && !cloneGroup.types.containsValue(RCTContainer.getLwType().getType())) {
                queries.add("insert into required_types values('" + sqlText(RCTContainer.getLwTypeId()) + "','" + sqlText(this.getId())
                        + "','" + RCTContainer.getMinimum() + "','" + RCTContainer.getMaximum() + "', '" + RCTContainer.getChildIndex()
                        + "');");
            }
        }

        for (Map.Entry<String, Point3f> entry : this.getNamedPoints().entrySet()) {
            Point3f p = entry.getValue();
            if (entry != null && p != null) {
                queries.add("insert into snap_point_value values('" + sqlText(entry.getKey()) + "','" + sqlText(this.getId()) + "','"
                        + p.x + "','" + p.y + "','" + p.z + "','');");
            }
        }

        for (TriggerAttribute ta : getTriggerAttributes()) {
            String required;
            if (ta.isRequired()) {
                required = "1";
            }
            else {
                required = "0";
            }
            queries.add("insert into trigger_attribute_lookups values('" + sqlText(ta.getAttID()) + "','" + sqlText(this.getId()) + "','"
                    + sqlText(ta.getTriggerID()) + "', '" + required + "' ,'" + sqlText(ta.getValue()) + "');");
        }

        for (TriggerPoint tPoint : getTriggerPoints()) {
            queries.add("insert into trigger_points values('" + sqlText(this.getId()) + "','" + sqlText(tPoint.getTriggerID()) + "','"
                    + sqlText(tPoint.getNamedPoint()) + "','" + sqlText(tPoint.getNamedRotation()) + "');");
        }

        for (TriggerLine tLine : this.getTriggerLines()) {
            queries.add("insert into trigger_lines values('" + sqlText(this.getId()) + "','" + sqlText(tLine.getTriggerID()) + "','"
                    + sqlText(tLine.getStartNamedPoint()) + "','" + sqlText(tLine.getEndNamedPoint()) + "');");
        }

        return queries;
    }

    /**
     * Options match when the id suffixes from the last underscore are equal ("DESK_48" and
     * "TABLE_48" share "_48"), the resolved attribute key sets have the same size and pair up
     * equal element by element in each set's iteration order, and the required-type containers are
     * equal position by position. An id with no underscore never matches another option.
     */
    public boolean isSimularInStructure(OptionObject other) {
        if (this == other) {
            return true;
        }
        // First see if they share structure
        int foundX = other.getId().lastIndexOf('_');
        int foundY = this.getId().lastIndexOf('_');
        if (foundX == -1 || foundY == -1) {
            return false;
        }

        String substringX = other.getId().substring(foundX);
        String substringY = this.getId().substring(foundY);
        if (!substringX.equals(substringY)) {
            return false;
        }

        // Try the attributes list
        Set<String> theirAttributes = other.getAttributeListKeys();
        Set<String> myAttributes = this.getAttributeListKeys();
        if (theirAttributes.size() != myAttributes.size()) {
            return false;
        }

        Iterator<String> xIter = theirAttributes.iterator();
        Iterator<String> yIter = myAttributes.iterator();
        while (xIter.hasNext()) {
            String x = xIter.next();
            String y = yIter.next();
            if (!x.equals(y)) {
                return false;
            }
        }

        // Check the children now
        Vector<RequiredChildTypeContainer> theirContainers = other.getTypeKeyList();
        Vector<RequiredChildTypeContainer> myContainers = this.getTypeKeyList();
        if (theirContainers.size() != myContainers.size()) {
            return false;
        }

        Iterator<RequiredChildTypeContainer> theirIter = theirContainers.iterator();
        Iterator<RequiredChildTypeContainer> myIter = myContainers.iterator();
        while (theirIter.hasNext()) {
            RequiredChildTypeContainer requiredChildTypeContainer = theirIter.next();
            RequiredChildTypeContainer otherRequiredChildTypeContainer = myIter.next();

            if (!requiredChildTypeContainer.equals(otherRequiredChildTypeContainer)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Memory-only: the other option's resolved lookup attributes are stored here as the same
     * attribute objects, replacing values under equal keys.
     */
    public void copyLookupAttributes(OptionObject o) {
        HashMap<AttributeKey, Attribute> attributes = o.getLookUpAttributeList();
        Iterator<AttributeKey> iter = attributes.keySet().iterator();
        while (iter.hasNext()) {
            AttributeKey key = iter.next();
            Attribute attribute = attributes.get(key);

            addLookUpAttribute(attribute, key.getRefOptionId());
        }
    }

    /**
     * copies the lookup attributes from another option.
     */
    public void copyLookupAttributesFromEditor(OptionObject forOption) {
        // Goes through the logged editor path, so pairs already own here are skipped and new ones
        // are written.
        HashMap<AttributeKey, Attribute> attributes = forOption.getLookUpAttributeList();
        Iterator<AttributeKey> iter = attributes.keySet().iterator();
        while (iter.hasNext()) {
            AttributeKey key = iter.next();
            Attribute attribute = attributes.get(key);
            addAttributeFromEditor(key.getAttributeId(), key.getRefOptionId(), attribute.getValueAsString(), null);
        }
    }

    public Collection<TriggerAttribute> getTriggerAttributes() {
        // Take into account the fact that we have a super option.
        Collection<TriggerAttribute> baseReturnList = null;
        // The super option's merged list is built first, so every call returns a new collection.
        // Own entries replace inherited ones with the same attribute id and trigger id and are
        // appended at the end: super (Width, T1), (Depth, T1) with own (Width, T1) gives Depth
        // from the parent then Width from this option.
        if (superOption != null) {
            baseReturnList = superOption.getTriggerAttributes();
        }
        else {
            baseReturnList = new Vector<TriggerAttribute>();
        }
        // Local trigger attributes override those of the super option.
        if (triggerAttributes != null) {
            for (TriggerAttribute t : triggerAttributes) {
                TriggerAttribute tRemoveTarget = null;
                for (TriggerAttribute tp : baseReturnList) {
                    if (tp.getAttID().equals(t.getAttID()) && tp.getTriggerID().equals(t.getTriggerID())) {
                        tRemoveTarget = tp;
                        break;
                    }
                }
                if (tRemoveTarget != null) {
                    baseReturnList.remove(tRemoveTarget);
                }
                baseReturnList.add(t);
            }
        }
        return baseReturnList;
    }

    /**
     * Own trigger points replace inherited ones with the same trigger id; the result is a new
     * collection built from the top of the chain.
     */
    public Collection<TriggerPoint> getTriggerPoints() {
        // Take into account the fact that we have a super option.
        Collection<TriggerPoint> baseReturnList = null;
        if (superOption != null) {
            baseReturnList = superOption.getTriggerPoints();
        }
        else {
            baseReturnList = new Vector<TriggerPoint>();
        }
        // Local trigger points override those of the super option.
        if (triggerPoints != null) {
            for (TriggerPoint t : triggerPoints) {
                TriggerPoint tRemoveTarget = null;
                for (TriggerPoint tp : baseReturnList) {
                    if (tp.getTriggerID().equals(t.getTriggerID())) {
                        tRemoveTarget = tp;
                        break;
                    }
                }
                if (tRemoveTarget != null) {
                    baseReturnList.remove(tRemoveTarget);
                }
                baseReturnList.add(t);
            }
        }
        return baseReturnList;
    }

    /**
     * Same merge as for trigger points, keyed by trigger id.
     */
    public Collection<TriggerLine> getTriggerLines() {
        // Take into account the fact that we have a super option.
        Collection<TriggerLine> baseReturnList = null;
        if (superOption != null) {
            baseReturnList = superOption.getTriggerLines();
        }
        else {
            baseReturnList = new Vector<TriggerLine>();
        }
        // Local trigger lines override those of the super option.
        if (triggerLines != null) {
            for (TriggerLine t : triggerLines) {
                TriggerLine tRemoveTarget = null;
                for (TriggerLine tp : baseReturnList) {
                    if (tp.getTriggerID().equals(t.getTriggerID())) {
                        tRemoveTarget = tp;
                        break;
                    }
                }
                if (tRemoveTarget != null) {
                    baseReturnList.remove(tRemoveTarget);
                }
                baseReturnList.add(t);
            }
        }
        return baseReturnList;
    }

    public void setTriggerAttributes(Collection<TriggerAttribute> attributes) {
        triggerAttributes = attributes;
    }

    public void setTriggerPoints(Collection<TriggerPoint> triggerPoints) {
        this.triggerPoints = triggerPoints;
    }

    public void setTriggerLines(Collection<TriggerLine> triggerLines) {
        this.triggerLines = triggerLines;
    }

    /**
     * Searches the merged list, so an own trigger attribute shadows an inherited one with the same
     * ids.
     */
    public TriggerAttribute getTriggerAttribute(String triggerID, String attID) {
        Collection<TriggerAttribute> baseReturnList = getTriggerAttributes();
        if (baseReturnList != null) {
            for (TriggerAttribute t : baseReturnList) {
                if ((t.getTriggerID().equals(triggerID)) && (t.getAttID().equals(attID))) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Searches the merged hash-ordered set and returns the first mapping with both names equal.
     */
    public FinishMapping getFinishMapping(String ase, String finish) {
        Collection<FinishMapping> fm = getFinishMapping();
        if (fm != null) {
            for (FinishMapping f : fm) {
                if (f.getAse().equals(ase) && f.getFinish().equals(finish)) {
                    return f;
                }
            }
        }

        return null;
    }

    public TriggerLine getTriggerLine(String triggerID) {
        Collection<TriggerLine> baseReturnList = getTriggerLines();
        if (baseReturnList != null) {
            for (TriggerLine t : baseReturnList) {
                if (t.getTriggerID().equals(triggerID)) {
                    return t;
                }
            }
        }
        return null;
    }

    public TriggerPoint getTriggerPoint(String triggerID) {
        Collection<TriggerPoint> baseReturnList = getTriggerPoints();
        if (baseReturnList != null) {
            for (TriggerPoint t : baseReturnList) {
                if (t.getTriggerID().equals(triggerID)) {
                    return t;
                }
            }
        }
        return null;
    }

    public void setReportSubHeading(ReportSubHeading r) {
        reportSubHeading = r;
    }

    public ReportSubHeading getReportSubHeadingObject() {
        return reportSubHeading;
    }

    /**
     * Headings that are not set sort at index 0.
     */
    public float getReportSubHeadingIndex() {
        if (reportSubHeading != null) {
            return reportSubHeading.index;
        }
        else {
            return 0.0f;
        }
    }

    public void setReportMainHeading(ReportMainHeading r) {
        reportMainHeading = r;
    }

    public float getReportMainHeadingIndex() {
        if (reportMainHeading != null) {
            return reportMainHeading.index;
        }
        else {
            return 0.0f;
        }
    }

    // Uses a combination of catalog hierarchy info and quote table hierarchy info to get the main heading
    public String getReportMainHeading() {
        // Get quote heading if no catalog hierarchy info available or we should override quote sorting
        CatalogOptionObject catalogPart = getCatalogPart();

        // Without a catalog part, own or inherited, or with OverrideCatalogQuoteSorting set, the
        // quote table headings decide; otherwise the catalog's table of contents is climbed to its
        // root, whose description is the main heading, and with no table the catalog name is used.
        if (catalogPart == null || getAttributeValueAsBoolean("OverrideCatalogQuoteSorting", false)) {
            return getReportMainHeadingFromQuoteTables();
        }

        // Get the main heading from the catalog table of contents
        TableOfContents table = catalogPart.getTableOfContents();

        // If no catalog table of contents, use catalog name
        if (table == null) { return catalogPart.getCatalogName(); };

        while (table.getParent() != null) {
            table = table.getParent();
        }

        return table.getDescription();
    }

    /**
     * Reads the main heading through the sub heading's link rather than through the
     * reportMainHeading field.
     */
    public String getReportMainHeadingFromQuoteTables() {
        return reportSubHeading != null ? reportSubHeading.mainheading.description : null;
    }

    // Uses a combination of catalog hierarchy info and quote table hierarchy info to get the sub heading
    public String getReportSubHeading() {
        // Get quote heading if no catalog hierarchy info available or we should override quote sorting
        CatalogOptionObject catalogPart = getCatalogPart();

        // Uses the same choice between quote tables and catalog as the main heading; with a table
        // of contents it climbs until the parent is the root and returns that node's description,
        // so leaf, mid, root gives mid. A table that is itself the root returns its own
        // description, and no table returns the catalog's product name.
        if (catalogPart == null || getAttributeValueAsBoolean("OverrideCatalogQuoteSorting", false)) {
            return getReportSubHeadingFromQuoteTables();
        }

        // If we've got some catalog table of content info, get the heading one level below the main heading
        TableOfContents table = catalogPart.getTableOfContents();

        // If no catalog table of contents, use the product name
        if (table == null) { return catalogPart.getCatalog().getProductName(); };

        // We want to step up a level below the main heading
        TableOfContents parent = table.getParent();

        while (parent != null && parent.getParent() != null) {
            table = parent;
            parent = parent.getParent();
        }

        return table.getDescription();
    }

    public String getReportSubHeadingFromQuoteTables() {
        return reportSubHeading != null ? reportSubHeading.description : null;
    }

    public void setReportItemSortIndex(float f) {
        itemsortindex = f;
    }

    public float getReportItemSortIndex() {
        return itemsortindex;
    }

    /**
     * With extensions requested and present, gathers each extension option's indicators for the
     * type, recursively with their own extensions, into a new collection and appends this option's
     * own ones. When no extension yields any, this option's own stored collection is returned
     * live. Null means nothing was found.
     */
    public Collection<TriggerIndicator> getTriggerIndicators(String typeId, boolean searchExtended) {
        if (searchExtended && optionHasExtendedTriggerIndicatorOptions()) {
            Collection<OptionObject> extendedOptions = getExtendedTriggerIndicatorOptions();
            Collection<TriggerIndicator> collectivelyExtendedItems = null;

            for (OptionObject optionObject : extendedOptions) {
                Collection<TriggerIndicator> extendedIndicatorObjects = optionObject.getTriggerIndicators(typeId, searchExtended);

                if (extendedIndicatorObjects != null) {
                    if (collectivelyExtendedItems == null) {
                        collectivelyExtendedItems = new Vector<TriggerIndicator>();
                    }

                    collectivelyExtendedItems.addAll(extendedIndicatorObjects);
                }
            }

            if (triggerIndicators == null) {
                return collectivelyExtendedItems;
            }
            else {
                if (collectivelyExtendedItems == null) {
                    return triggerIndicators.get(typeId);
                }
                else {
                    Collection<TriggerIndicator> newIndicators = triggerIndicators.get(typeId);
                    if (newIndicators != null) {
                        collectivelyExtendedItems.addAll(newIndicators);
                    }
                    return collectivelyExtendedItems;
                }
            }
        }
        else {
            if (triggerIndicators != null) {
                return triggerIndicators.get(typeId);
            }
            else {
                return null;
            }
        }
    }

    /**
     * The presence of TriggerIndicatorExtensions is checked once and kept until clearLocalCaches
     * resets it.
     */
    private boolean optionHasExtendedTriggerIndicatorOptions() {
        if (hasExtendedTriggerIndicatorOptions == -1) {
            hasExtendedTriggerIndicatorOptions = containsAttributeKey("TriggerIndicatorExtensions") ? 1 : 0;
        }

        return hasExtendedTriggerIndicatorOptions == 1 ? true : false;
    }

    private Collection<OptionObject> getExtendedTriggerIndicatorOptions() {

        if (extendedTriggerIndicatorOptions == null) {
            extendedTriggerIndicatorOptions = parseOptions(getAttributeValueAsString("TriggerIndicatorExtensions"));
        }

        return extendedTriggerIndicatorOptions;
    }

    private boolean optionHasExtendedTriggerSpaceOptions() {
        if (hasExtendedTriggerSpaceOptions == -1) {
            hasExtendedTriggerSpaceOptions = containsAttributeKey("TriggerSpaceExtensions") ? 1 : 0;
        }

        return hasExtendedTriggerSpaceOptions == 1 ? true : false;
    }

    private Collection<OptionObject> getExtendedTriggerSpaceOptions() {

        if (extendedTriggerSpaceOptions == null) {
            extendedTriggerSpaceOptions = parseOptions(getAttributeValueAsString("TriggerSpaceExtensions"));
        }

        return extendedTriggerSpaceOptions;
    }

    /**
     * Resets every world option because these caches are read through attribute resolution, which
     * climbs super chains, so a change on one option can alter what others resolve.
     */
    private static void clearAllOptionCaches() {
        for (OptionObject optionObject : Solution.getWorldOptions().values()) {
            optionObject.clearLocalCaches();
        }
    }

    private void clearLocalCaches() {
        hasExtendedTriggerIndicatorOptions = -1;
        hasExtendedTriggerSpaceOptions = -1;
        extendedTriggerIndicatorOptions = null;
        extendedTriggerSpaceOptions = null;
    }

    /**
     * A multi-value text is split by OptionAttributeProxy, otherwise the whole text is one id; ids
     * with no world option are dropped, and null yields an empty list.
     */
    private Collection<OptionObject> parseOptions(String optionIDs) {
        Collection<OptionObject> ret = new Vector<OptionObject>();

        if (optionIDs != null) {
            if (OptionAttributeProxy.isMultiValueAttribute(optionIDs)) {
                for (String elem : OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(optionIDs)) {
                    OptionObject optionObject = Solution.optionObjectByName(elem);

                    if (optionObject != null) {
                        ret.add(optionObject);
                    }
                }
            }
            else {
                OptionObject optionObject = Solution.optionObjectByName(optionIDs);

                if (optionObject != null) {
                    ret.add(optionObject);
                }
            }
        }
        return ret;
    }

    public HashMap<String, Collection<TriggerIndicator>> getTriggerIndicators() {
        return triggerIndicators;
    }

    /**
     * Same gathering as getTriggerIndicators, for trigger spaces and the TriggerSpaceExtensions
     * attribute.
     */
    public Collection<TriggerSpace> getTriggerSpaces(String typeId, boolean searchExtended) {
        if (searchExtended && optionHasExtendedTriggerSpaceOptions()) {
            Collection<OptionObject> extendedOptions = getExtendedTriggerSpaceOptions();
            Collection<TriggerSpace> collectivelyExtendedItems = null;

            for (OptionObject optionObject : extendedOptions) {
                Collection<TriggerSpace> extendedSpaceObjects = optionObject.getTriggerSpaces(typeId, searchExtended);

                if (extendedSpaceObjects != null) {
                    if (collectivelyExtendedItems == null) {
                        collectivelyExtendedItems = new Vector<TriggerSpace>();
                    }

                    collectivelyExtendedItems.addAll(extendedSpaceObjects);
                }
            }

            if (triggerSpaces == null) {
                return collectivelyExtendedItems;
            }
            else {
                if (collectivelyExtendedItems == null) {
                    return triggerSpaces.get(typeId);
                }
                else {
                    Collection<TriggerSpace> newSpaces = triggerSpaces.get(typeId);
                    if (newSpaces != null) {
                        collectivelyExtendedItems.addAll(newSpaces);
                    }
                    return collectivelyExtendedItems;
                }
            }
        }
        else {
            if (triggerSpaces != null) {
                return triggerSpaces.get(typeId);
            }
            else {
                return null;
            }
        }
    }

    /**
     * These empty collections are returned as is to every caller, so one instance is shared by all
     * options.
     */
    private static final Collection<SimpleSnapable> EMPTY_SNAPPABLES = new Vector<SimpleSnapable>();
    private static final Collection<SnapSpace> EMPTY_SPACES = new Vector<SnapSpace>();

    /**
     * Returns null when the map exists but has no entry for the type; the shared empty collection
     * is returned only when no snapables were ever added.
     */
    public Collection<SimpleSnapable> getSimpleSnapables(String typeId) {
        if (simpleSnapables != null) {
            return simpleSnapables.get(typeId);
        }
        else {
            return EMPTY_SNAPPABLES;
        }
    }

    /**
     * Never returns null: a missing map or entry yields the shared empty collection.
     */
    public Collection<SnapSpace> getSnapSpaces(String typeId) {
        Collection<SnapSpace> snapSpaces = null;
        if (this.snapSpaces != null) {
            snapSpaces = this.snapSpaces.get(typeId);
        }

        if (snapSpaces == null) {
            snapSpaces = EMPTY_SPACES;
        }

        return snapSpaces;
    }

    public Collection<SnapSpace> getRequiredTypeSnapSpaces() {
        if (requiredTypeSnapSpaces == null) {
            requiredTypeSnapSpaces = createRequiredTypeSnapSpaces();
        }

        return requiredTypeSnapSpaces;
    }

    /**
     * Creates one snap space per lightweight type whose type has a TypeSnaps snappable; with none,
     * the shared empty collection is returned.
     */
    private Collection<SnapSpace> createRequiredTypeSnapSpaces() {
        Collection<SnapSpace> snapSpaces = null;
        Vector<LightWeightTypeObject> typeList = getTypeList();

        if (typeList != null) {
            for (LightWeightTypeObject lwTypeObject : typeList) {
                TypeObject type = lwTypeObject.getType();
                if (type != null && TypeSnaps.getTypeSnappable(type) != null) {
                    if (snapSpaces == null) {
                        snapSpaces = new ArrayList<SnapSpace>();
                    }
                    SnapSpace spaceFromLWType = createSnapSpaceFromLWType(type.getId(), lwTypeObject);
                    snapSpaces.add(spaceFromLWType);
                }
            }
        }

        if (snapSpaces == null) {
            snapSpaces = EMPTY_SPACES;
        }

        return snapSpaces;
    }

    /**
     * Builds the position text "x,y,z", wrapped as "Name(x,y,z)" when a named point is set, and
     * the rotation text in degrees converted from the stored radians, wrapped the same way with
     * the named rotation; position (1, 2, 3) with named point "Top" gives "Top(1.0,2.0,3.0)", and
     * a rotation of pi/2 on y reads as about 90.0.
     */
    private SnapSpace createSnapSpaceFromLWType(String typeName, LightWeightTypeObject lwType) {
        Point3f dimension;
        String strPoint;
        String strRot;
        String lwTypeNamedPoint;

        dimension = lwType.getPosition();
        strPoint = dimension.x + "," + dimension.y + "," + dimension.z;
        lwTypeNamedPoint = lwType.getNamedPoint();

        if (lwTypeNamedPoint != null && lwTypeNamedPoint.trim().length() != 0) {
            strPoint = lwTypeNamedPoint + "(" + strPoint + ")";
        }

        strRot = null;

        dimension = lwType.getRotation();
        if (dimension != null) {
            strRot = Math.toDegrees(dimension.x) + "," + Math.toDegrees(dimension.y) + "," + Math.toDegrees(dimension.z);
        }

        lwTypeNamedPoint = lwType.getNamedRotation();

        if (lwTypeNamedPoint != null && lwTypeNamedPoint.trim().length() != 0) {
            strRot = lwTypeNamedPoint + "(" + strRot + ")";
        }

        SnapSpace space = new SnapSpace(typeName, strPoint, null, strRot);

        space.setLWType(lwType);

        return space;
    }

    public HashMap<String, Collection<TriggerSpace>> getTriggerSpaces() {
        return triggerSpaces;
    }

    /**
     * True when any own indicator map exists or the extension attribute is present, even if both
     * turn out empty.
     */
    public boolean hasTriggerIndicators() {
        return (triggerIndicators != null || optionHasExtendedTriggerIndicatorOptions()) ? true : false;
    }

    /**
     * Memory-only: creates the type map and the per-type collection on first use and appends the
     * indicator with no duplicate check.
     */
    public TriggerIndicator addTriggerIndicator(String typeId, String triggerId, String point1, String point2, String rotation,
            String attID, String attValue, boolean present, boolean passive, String message, String databaseName, boolean compare2D) {
        if (triggerIndicators == null) {
            triggerIndicators = new HashMap<String, Collection<TriggerIndicator>>();
        }

        Collection<TriggerIndicator> indicators = triggerIndicators.get(typeId);
        if (indicators == null) {
            indicators = new Vector<TriggerIndicator>();
            triggerIndicators.put(typeId, indicators);
        }

        TriggerIndicator indicator = new TriggerIndicator(triggerId, point1, point2, rotation, attID, attValue, present, passive,
                message, compare2D);
        if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
            TriggerIndicatorEditor triggerEditor = indicator.getEditor();
            triggerEditor.setDatabaseIndex(Solution.getDBIndex(databaseName));
        }
        indicators.add(indicator);

        return indicator;
    }

    /**
     * Checks only this option's own indicators for the type; extension options are not searched.
     */
    public boolean doesTriggerIndicatorExist(String typeId, String triggerId, String point1, String point2, String rotation, String attID) {
        Collection<TriggerIndicator> triggerIndicators = getTriggerIndicators(typeId, false);

        if (triggerIndicators != null) {
            for (TriggerIndicator tii : triggerIndicators) {
                TriggerIndicatorEditor tie = tii.getEditor();
                if (tie.matches(triggerId, point1, point2, rotation, attID)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The indicator is stored first and then its editor logs the insert statements under this
     * option's id.
     */
    public void addTriggerIndicatorFromEditor(String typeId, String triggerId, String point1, String point2, String rotation, String attID,
            String attValue, boolean present, boolean passive, String message, boolean compare2D) {
        TriggerIndicator ti = addTriggerIndicator(typeId, triggerId, point1, point2, rotation, attID, attValue, present, passive, message,
                Solution.getDatabasesIndex().get(getDatabaseIndex()), compare2D);
        ti.getEditor().runInsertQueries(typeId, this.getId());
    }

    /**
     * Matches are collected during the walk and removed together afterwards, so the collection is
     * not changed while it is being iterated; each match logs its delete statements.
     */
    public void removeTriggerIndicatorFromEditor(String typeId, String triggerId, String point1, String point2, String rotation, String attID) {

        Collection<TriggerIndicator> triggerIndicators = getTriggerIndicators(typeId, false);

        if (triggerIndicators != null) {
            Iterator<TriggerIndicator> triggerIterator = triggerIndicators.iterator();
            Collection<TriggerIndicator> triggersToRemove = new Vector<TriggerIndicator>();
            while (triggerIterator.hasNext()) {
                TriggerIndicator tii = triggerIterator.next();
                TriggerIndicatorEditor tie = tii.getEditor();
                if (tie.matches(triggerId, point1, point2, rotation, attID)) {
                    triggersToRemove.add(tii);
                    tie.runDeleteQueries(typeId, getId());
                }
            }
            triggerIndicators.removeAll(triggersToRemove);
        }
    }

    /**
     * Moves an indicator to another type by removing it from the current type and adding it under
     * the new one.
     */
    public void setTriggerIndicatorTypeIdFromEditor(String currentTypeId, String typeId, String triggerId, String point1, String point2,
            String rotation, String attID, String attValue, boolean present, boolean passive, String message, boolean compare2D) {
        removeTriggerIndicatorFromEditor(currentTypeId, triggerId, point1, point2, rotation, attID);
        addTriggerIndicatorFromEditor(typeId, triggerId, point1, point2, rotation, attID, attValue, present, passive, message, compare2D);

    }

    /**
     * Memory-only: creates the map and per-type collection on first use and appends the space; the
     * database index is set only in multiple-database mode.
     */
    public TriggerSpace addTriggerSpace(String typeId, String triggerId, String point1, String point2, String rotation, String databaseName) {
        if (triggerSpaces == null) {
            triggerSpaces = new HashMap<String, Collection<TriggerSpace>>();
        }

        Collection<TriggerSpace> spaces = triggerSpaces.get(typeId);
        if (spaces == null) {
            spaces = new Vector<TriggerSpace>();
            triggerSpaces.put(typeId, spaces);
        }
        TriggerSpace ts = new TriggerSpace(triggerId, point1, point2, rotation);
        if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
            ts.getEditor().setDatabaseIndex(Solution.getDBIndex(databaseName));
        }
        spaces.add(ts);

        return ts;
    }

    /**
     * Memory-only; the effect becomes the snap space's first argument and the fourth value is not
     * passed on.
     */
    public SnapSpace addSnapSpace(String tag, String effect, String a1, String a2, String a3, String a4) {
        if (snapSpaces == null) {
            snapSpaces = new HashMap<String, Collection<SnapSpace>>();
        }

        Collection<SnapSpace> spaces = snapSpaces.get(tag);
        if (spaces == null) {
            spaces = new Vector<SnapSpace>();
            snapSpaces.put(tag, spaces);
        }
        SnapSpace ts = new SnapSpace(effect, a1, a2, a3);
        spaces.add(ts);

        return ts;
    }

    /**
     * Memory-only; the seventh text argument is not passed to the snapable.
     */
    public SimpleSnapable addSimpleSnapable(String tag, String effect, String a1, String a2, String a3, float a4, boolean a5, String a6,
            String a7) {
        if (simpleSnapables == null) {
            simpleSnapables = new HashMap<String, Collection<SimpleSnapable>>();
        }

        Collection<SimpleSnapable> spaces = simpleSnapables.get(tag);
        if (spaces == null) {
            spaces = new Vector<SimpleSnapable>();
            simpleSnapables.put(tag, spaces);
        }
        SimpleSnapable ts = new SimpleSnapable(effect, a1, a2, a3, a4, a5, a6);

        spaces.add(ts);

        return ts;
    }

    /**
     * Checks only this option's own spaces for the type.
     */
    public boolean doesTriggerSpaceExist(String typeId, String triggerId, String point1, String point2, String rotation) {
        Collection<TriggerSpace> triggerSpaces = getTriggerSpaces(typeId, false);

        if (triggerSpaces != null) {
            for (TriggerSpace tsi : triggerSpaces) {
                TriggerSpaceEditor tse = tsi.getEditor();
                if (tse.matches(triggerId, point1, point2, rotation)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void addTriggerSpaceFromEditor(String typeId, String triggerId, String point1, String point2, String rotation) {
        TriggerSpace ts = addTriggerSpace(typeId, triggerId, point1, point2, rotation,
                Solution.getDatabasesIndex().get(getDatabaseIndex()));
        ts.getEditor().runInsertQueries(typeId, this.getId());
    }

    /**
     * Same deferred removal as for indicators, logging each matched space's deletes.
     */
    public void removeTriggerSpaceFromEditor(String typeId, String triggerId, String point1, String point2, String rotation) {

        Collection<TriggerSpace> triggerSpaces = getTriggerSpaces(typeId, false);

        if (triggerSpaces != null) {
            Iterator<TriggerSpace> triggerIterator = triggerSpaces.iterator();
            Collection<TriggerSpace> triggersToRemove = new Vector<TriggerSpace>();
            while (triggerIterator.hasNext()) {
                TriggerSpace ts = triggerIterator.next();
                TriggerSpaceEditor tse = ts.getEditor();
                if (tse.matches(triggerId, point1, point2, rotation)) {
                    triggersToRemove.add(ts);
                    tse.runDeleteQueries(typeId, getId());
                }
            }
            triggerSpaces.removeAll(triggersToRemove);
        }

    }

    public void setTriggerSpaceTypeIdFromEditor(String currentTypeId, String typeId, String triggerId, String point1, String point2,
            String rotation) {
        removeTriggerSpaceFromEditor(currentTypeId, triggerId, point1, point2, rotation);
        addTriggerSpaceFromEditor(typeId, triggerId, point1, point2, rotation);
    }

    public void printTriggerIndicators() {
        if (triggerIndicators == null || triggerIndicators.size() <= 0) {
            return;
        }

        String buff = "";
        for (String key : triggerIndicators.keySet()) {

        }
    }

    public void printTriggerSpaces() {
        if (triggerSpaces == null || triggerSpaces.size() <= 0) {
            return;
        }

        String buff = "";
        for (String key : triggerSpaces.keySet()) {
        }
    }

    /**
     * Sorts a copy by id with repeated swaps and leaves the input untouched; [C, A, B] becomes [A,
     * C, B] after the first pass and [A, B, C] after the second.
     */
    public static Vector<OptionObject> sortById(Vector<OptionObject> originalList) {
        Vector<OptionObject> sortedList = new Vector<OptionObject>(originalList);
        OptionObject tempObj;

        for (int i = 0; i < sortedList.size() - 1; i++) {
            for (int j = i; j < sortedList.size(); j++) {
                if (sortedList.elementAt(j).compareTo(sortedList.elementAt(i)) < 0) {
                    tempObj = sortedList.elementAt(j);
                    sortedList.set(j, sortedList.elementAt(i));
                    sortedList.set(i, tempObj);
                }
            }
        }

        return sortedList;
    }

    public int getDatabaseIndex() {
        return this.databaseIndex;
    }

    public void setDatabaseIndex(int databaseIndex) {
        this.databaseIndex = databaseIndex;
    }

    /**
     * Maps the database index to its name, or "Unknown" when the index is not listed.
     */
    public String getDatabaseNameDefinedIn() {
        String retName = Solution.getDatabasesIndex().get(getDatabaseIndex());

        if (retName == null) {
            return "Unknown";
        }
        return retName;

    }

    /**
     * Adds this option once and recurses through its lightweight types; an option already in the
     * collection ends the recursion, which keeps shared subtrees from being walked twice.
     */
    public void collectOptionsInTree(Collection<OptionObject> collection) {
        if (collection.contains(this)) return;
        collection.add(this);
        for (LightWeightTypeObject lwType : this.typeList) {
            lwType.collectOptionsInTree(collection);
        }
    }

    /**
     * Returns this option's catalog part, or the one inherited from the super option.
     */
    public CatalogOptionObject getCatalogPart() {
        if (catalogPart == null && superOption != null) {
            return superOption.getCatalogPart();
        }
        else {
            return catalogPart;
        }
    }

    public void setCatalogPart(CatalogOptionObject catalog) {
        this.catalogPart = catalog;
    }

    public Catalog getCatalog() {
        return this.getCatalog(getAttributeValueAsString("Base_SKU"));
    }

    /**
     * A Base_SKU of "TBD" in any letter case counts as none; otherwise Catalog_Name picks the
     * catalog from the solution's catalogs.
     */
    private Catalog getCatalog(String baseSKU) {
        if (baseSKU != null && !baseSKU.equalsIgnoreCase("TBD")) {
            String catalogAtt = getAttributeValueAsString("Catalog_Name");

            if (catalogAtt != null) {
                return Solution.getCatalogs().get(catalogAtt);
            }
        }

        return null;
    }

    public void resetCatalogPart() {
        catalogPart = null;
    }

    public boolean linkToCatalogPart(boolean withChildren) {
        return this.linkToCatalogPart(withChildren, getAttributeValueAsString("Base_SKU"));
    }

    /**
     * Checks this option's own link: when linked it only loads children if asked and not yet
     * loaded. Otherwise the catalog is found from Catalog_Name and the SKU, the part is loaded and
     * stored, and false is returned when either step finds nothing.
     */
    public final boolean linkToCatalogPart(boolean withChildren, String baseSKU) {
        if (catalogPart != null) {
            if (withChildren && !catalogPart.hasLoadedRequiredTypes()) {
                return loadCatalogOptionChildren(catalogPart);
            }
            return true;
        }

        Catalog catalog = getCatalog(baseSKU);
        if (catalog != null) {
            CatalogOptionObject loadedOption = OptionObject.loadCatalogOption(catalog, baseSKU, withChildren);
            if (loadedOption != null) {
                setCatalogPart(loadedOption);
                return true;
            }
        }

        return false;
    }

    public final boolean isLinkedToCatalogPart() {
        return getCatalogPart() != null;
    }

    /**
     * This method tries to load catalog option by baseSKU number and returns loaded CatalogOption or null
     * 
     * @param catalog
     * @param baseSKU
     * @param loadChildren
     * @return the loaded catalog option or null
     */
    public final static CatalogOptionObject loadCatalogOption(Catalog catalog, String baseSKU, boolean loadChildren) {
        // A broker is opened for each call and destroyed in the finally block; a loaded option
        // that is not a CatalogOptionObject is dropped, and IO or missing-type errors are logged
        // and yield null.
        CatalogOptionObject catalogOption = null;
        ICEBroker catalogBroker = null;

        try {
            catalogBroker = new ICEBroker(catalog);
            OptionObject option = catalogBroker.loadOption(baseSKU, loadChildren);
            if (option instanceof CatalogOptionObject) {
                catalogOption = (CatalogOptionObject) option;
            }

        } catch (IOException e) {
            logger.error("Failed to load Catalog option " + baseSKU + " from catalog " + catalog.getName(), e);
        } catch (MissingTypeException e) {
            logger.error("Catalog[" + catalog.getName() + "] Cannot load Part[" + baseSKU + "] It is missing a required type.", e);
            logger.error(e.getMessage(), e);
        }
        finally {
            if (catalogBroker != null) {
                catalogBroker.destroy();
            }
        }
        return catalogOption;
    }

    /**
     * This method loads the children of the catalog option from its catalog.
     * 
     * @param catalogOption
     * @return true if children were loaded successfully
     */
    public final static boolean loadCatalogOptionChildren(CatalogOptionObject catalogOption) {
        // The children are loaded through a broker created and destroyed within the call; errors
        // are logged and yield false.
        ICEBroker catalogBroker = null;

        try {
            catalogBroker = new ICEBroker(catalogOption.getCatalog());
            return catalogBroker.loadOptionChildren(catalogOption);

        } catch (IOException e) {
            logger.error(
                    "Failed to load Catalog option children " + catalogOption.getPartName() + " from catalog "
                            + catalogOption.getCatalog().getName(), e);
        } catch (MissingTypeException e) {
            logger.error("Catalog[" + catalogOption.getCatalog().getName() + "] Cannot load Option[" + catalogOption.getId()
                    + "] It is missing a required type.", e);
            logger.error(e.getMessage(), e);
        }
        finally {
            if (catalogBroker != null) {
                catalogBroker.destroy();
            }
        }

        return false;
    }

    /**
     * Assumes true and turns false only when both SVG_Path and SVG_File resolve and the processed
     * combined path cannot be read; the answer is cached after the first call.
     */
    public boolean hasSVGObject() {
        if (hasSVGObject == null) {
            hasSVGObject = true;
            Attribute inList = getAttributeObject("SVG_Path");
            Attribute inList2 = getAttributeObject("SVG_File");
            String path = null;
            if (inList2 != null && inList != null) {
                File f = new File(Resource.processPath(inList.getValueAsString() + inList2.getValueAsString()));
                if (!f.canRead()) {
                    hasSVGObject = false;
                }
            }
        }
        return hasSVGObject;
    }

    /**
     * Copied by buildClone; used only through the accessors below.
     */
    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * An absent isFakePart attribute means not fake.
     */
    public boolean isFakePart() {
        BooleanAttribute isFakePartAttribute = (BooleanAttribute) getAttributeObject("isFakePart");
        return isFakePartAttribute != null ? isFakePartAttribute.getCurrentValue() : false;
    }

    /**
     * A linked catalog part, own or inherited, formats the map; otherwise the ASE file name is
     * returned unchanged.
     */
    public String formatFinishMap(String att, String aseFileName, boolean isReference) {
        String tFinishMap = "";
        CatalogOptionObject catalogOption = getCatalogPart();
        if (catalogOption != null) {
            tFinishMap = catalogOption.formatFinishMap(att, aseFileName, isReference);
        }
        else {
            tFinishMap = aseFileName;
        }
        return tFinishMap;
    }

    public boolean validatePossibleOptions() {
        return this.getAttributeValueAsBoolean("Validate_Possible_Options", false);
    }

    /**
     * Matches attribute ids ignoring case across own and inherited lookup keys and returns every
     * key found.
     */
    public Collection<AttributeKey> getRefOptionIdForAttributeKey(String attributeKey) {
        Collection<AttributeKey> attKeys = new Vector<AttributeKey>();
        if (attributeKey != null) {
            for (AttributeKey attributeRefKey : getLookupAttributeListKeys()) {
                if (attributeRefKey.getAttributeId().equalsIgnoreCase(attributeKey)) {
                    attKeys.add(attributeRefKey);
                }
            }
        }
        return attKeys;
    }

    /**
     * Only a resolved lookup FloatAttribute yields a value; anything else returns null.
     */
    public AdjustmentValue getAdjustmentValue(String attributeKey, String refOptionId) {
        AdjustmentValue value = null;
        Attribute protentialFloatAtt = getLookUpAttributeObject(attributeKey, refOptionId);
        if (protentialFloatAtt != null && protentialFloatAtt instanceof FloatAttribute) {
            FloatAttribute flAtt = (FloatAttribute) protentialFloatAtt;
            value = new AdjustmentValue(this, flAtt.getCurrentValue());
        }
        return value;

    }
}
