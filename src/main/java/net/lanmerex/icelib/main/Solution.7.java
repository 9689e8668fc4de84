package net.lanmerex.icelib.main;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.IceApp;
import net.lanmerex.PartnerPoints;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.FloorTextureSettings;
import net.lanmerex.icebox.ice3dviewer.UserBookMarksSettings;
import net.lanmerex.icebox.ice3dviewer.UserMusicSettings;
import net.lanmerex.icebox.ice3dviewer.UserSkyBackgroundsSettings;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.filehandling.DBRead;
import net.lanmerex.icelib.filehandling.DatabaseConstants;
import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.OpenCommand;
import net.lanmerex.icelib.main.header.DataHeader;
import net.lanmerex.icelib.main.header.UserFloorTextureSettings;
import net.lanmerex.icelib.main.header.UserLayerSettings;
import net.lanmerex.icelib.main.header.UserTypicalSolutions;
import net.lanmerex.icelib.main.snapping.SnappingRule;
import net.lanmerex.icelib.report.util.ReportUtility;
import net.lanmerex.icelib.utils.IceVersionHistory;
import net.lanmerex.icelib.warnings.underwood.WarningMetaData;
import net.lanmerex.icelib.warnings.underwood.WarningMetaDataManager;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.common.utilities.IceVersion;
import net.dalmedex.icebox.database.ConnectionManager;
import net.dalmedex.icebox.database.SolutionDatabaseUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCableSolver;
import net.dalmedex.icecore.basemodule.util.Mirrorable;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceSolutionHeaderAdapter;
import net.dalmedex.icecore.versioncontrol.FailedVersionMessage;

import org.apache.log4j.Logger;

/**
 * A saved design file's root entity; loading it also writes many static and global settings
 * (units, currency, solver flags, snapping, partner margins), so opening a file changes
 * application-wide state.
 */
public class Solution extends TypeableEntity implements FileNameConstants,DatabaseConstants, VisibleSolutionInterface, Mirrorable {

    private static Logger logger = Logger.getLogger(Solution.class);

    private SolutionSetting solutionSetting = new SolutionSetting();

    // is solution last saved after 1.0.8.3 production version
    public boolean isVersionAfter1083 = false;
    // This file was created before 1.2.0.2
    public boolean isVersionBefore1202 = true;
    // true when the file was saved after 1.58.0.39
    public boolean saveUsedCatalogOnlyVersion = true;

	/**
	 * Static and shared by every solution; the catalog association loader fills it as local
	 * catalogs load.
	 */
	public static HashMap<String, String> catalogSearchTokens;	// for searching catalogs in database

	/**
	 * Static, so a database already loaded for one solution is skipped when another file
	 * references it.
	 */
	public static HashMap<String, Catalog> catalogs = new HashMap<String, Catalog>(); // loaded catalogs (Key: database name)
	private Ice2DRootNode solution2DNode;
	private DataHeader dataHeader;
	private Vector allSavedLayersSettings = new Vector();
	private boolean isTypicalSolution = false;

	/**
	 * The logic for a sample solution is the same as for a typical solution.
	 */
	public boolean isSampleSolution = false;
	public boolean isMainSolution = false;
	private String solutionCreator = "";
	private IceVersion iceFileVersion = null;
	private boolean isMerging = false;
	private UserBookMarksSettings userBookMarkSettings = null;
	private UserTypicalSolutions userTypicalSolutions = null;
	private HashMap<HashMap,Vector3f> reportDiscounts = new HashMap<HashMap,Vector3f>(); // (K: reportKey-reportValue pairs, V: discount vector)
	private String reconfigureFileName = null;
	
	private IceVersionHistory versionHistory = null;
	
	public static boolean OPENING_NEW_FILE = false;

	private static ConnectionManager databaseConnectionManager;	
	/**
	 * -1 means the file did not record an entity count.
	 */
	private int entitiesToLoad = -1;
	
	/**
	 * Restores the solution's settings, reports, data header and flags from its XML node.
	 */
    @Override
    public void setFieldInfoFromXML(Node currentNode, DefaultMutableTreeNode parentNode, PersistentFileManager.FileReader reader) {
        super.setFieldInfoFromXML(currentNode, parentNode, reader);

		cancelLoad = false;
		// Only files that record a count set a progress goal; otherwise the goal is left as it
		// was.
		entitiesToLoad = getIntValueFromXML("totalEntitiesSaved", currentNode, -1);
		if (entitiesToLoad != -1)
		{
			OpenCommand.setProgressGoal(entitiesToLoad);
		}

		String solverVersion = null;
		String oldSolverType = null;
		// The default only applies when the file has no electricalSolverType. New files default to
		// version2, or version3 if any plugin asks for it; existing files without the key are
		// treated as version1.
		if (Solution.OPENING_NEW_FILE) {
			BasicElectricalCableSolver.ELECTRICAL_SOLVER_CHOICE = true;//default to 2, change to 3 later if needed
			oldSolverType = "version2";
			if (checkPluginsForDefaultVersion3ElectricalSolverSystem()) {
				oldSolverType = "version3";
			}
		} else {
			oldSolverType = "version1";
		}

		//If its a main solution, assume it does not use the version 3 electrical solver
		if (isMainSolution()) {
			// Reset here so a version3 flag set by a previously opened file does not carry over;
			// it is set again below only if this file uses version3.
			net.lanmerex.icebox.IceBoxApp.USE_ELECTRICAL_SOLVER_V3 = false;
		}

		solverVersion = XmlFileUtilities.getStringValueFromXML("electricalSolverType", currentNode, oldSolverType);

		if ("version3".equals(solverVersion)) {
			// Version3 also turns on the version2 setting.
			solutionSetting.setUseV2ElectricalCableSolver(true);
			solutionSetting.setUseV3ElectricalCableSolver(true);
			net.lanmerex.icebox.IceBoxApp.USE_ELECTRICAL_SOLVER_V3 = true;
		} else if ("version2".equals(solverVersion) || net.lanmerex.icebox.IceBoxApp.USE_ELECTRICAL_SOLVER_V2) { //If we created a new solution, use version 2
			solutionSetting.setUseV2ElectricalCableSolver(true);
		} else {
			solutionSetting.setUseV2ElectricalCableSolver(false);
		}

        solutionSetting.setCADMetric(getBooleanValueFromXML("ACADMetric", currentNode, false));
        solutionSetting.setDrawCADElevAngus(getBooleanValueFromXML("DrawCADElevAngus", currentNode, true));

        String versionString = getStringValueFromXML("iceBoxversion", currentNode, null);
		if (versionString!=null) {
			iceFileVersion = new IceVersion(versionString);
			isVersionAfter1083 = iceFileVersion.compareTo("1.0.8.3") > 0;
			isVersionBefore1202 = iceFileVersion.compareTo("1.2.0.2") < 0;
			saveUsedCatalogOnlyVersion = iceFileVersion.compareTo("1.58.0.39")>0;
		} else {
			logger.trace("No version in file. Going to assume version is not after 1.0.8.3");
			isVersionAfter1083 = false;
			isVersionBefore1202 = true;
		}

		
		// Must be read before the unit, precision and currency steps, which are skipped for
		// typical and sample solutions so they keep the current global settings.
		setIsTypicalSolution(getBooleanValueFromXML("isTypicalSolution", currentNode, false));
		if (!isTypicalSolution()) {
			MeasurementUtility.setUnitIndex(getIntValueFromXML("unit", currentNode, MeasurementUtility.getUnitIndex()));
		}
		isSampleSolution = getBooleanValueFromXML("saveSampleSolution", currentNode, false);
		if (isTypicalSolution() || isSampleSolution) {

			String iconFileName = getStringValueFromXML("typicalIconFileName", currentNode, null);
			if (iconFileName != null) {
				setIconFileName(iconFileName);
				if (this instanceof SampleSolution) {
					((SampleSolution)this).checkImage(getIceFilePath());
				}
			}
			String relativeTreePath = getStringValueFromXML("relativeTreePath", currentNode, null);
			setRelativeTreePath(relativeTreePath);
		}

		if (!isTypicalSolution() && !isSampleSolution) {
			MeasurementUtility.setCurrentPrecisionSetting(getIntValueFromXML("unitprecision", currentNode, MeasurementUtility.getCurrentPrecisionSetting()));

            String currency = "";

            if (IceBoxApp.isCurrencyToggleButtonDiabled()) {
            	currency = getStringValueFromXML("HomeCurrency", currentNode, IceBoxConfiguration.getHomeCurrency());
            	// With the toggle disabled, any stored currency other than "USD $" is replaced
            	// with "USD $" and the user is told.
            	if (!currency.equals("USD $")) {
            		//show the dialog from its own thread so loading goes on
            		Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
			            	try {
								IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), "The currency for this file has been changed from CDN to USD to reflect accepted manufacturer currencies.",
								        "Warning Message", 2, null);
						    } catch (Exception e) {
								System.out.println("Automatically Generated Exception Log(Solution.java,5646)["
										+ e.getClass() + "]: " + e.getMessage());
								e.printStackTrace();
							}
						}
					});
					t.start();

            		//set the value to what it needs to be
            		currency = "USD $";
            	}
            } else {
            	currency = getStringValueFromXML("HomeCurrency", currentNode, IceBoxConfiguration.getHomeCurrency());
            }

            IceBoxConfiguration.setHomeCurrency(currency);
		}

        // A static threshold, so it applies to all snapping after this load; if the key is absent,
        // the current value is kept.
        SnappingRule.qualityTreshold = XmlFileUtilities.getFloatValueFromXML("SnapThreshHold", currentNode, SnappingRule.qualityTreshold);

		solutionCreator = getStringValueFromXML("solutionCreator", currentNode, "");
		// If the file has no create date, today's date in yyyy-MM-dd form is used.
		setIceFileCreateDate(getStringValueFromXML("createDate", currentNode, new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime())));


		// Without the manufacturing tag view, only the elevation label is forced off; the other
		// tag flags keep their current values.
		if(IceBoxConfiguration.isManufacturingTagView()) {
		solutionSetting.setShownUserTag(getBooleanValueFromXML("showUserTag", currentNode, false));
		solutionSetting.setShownManufactureAssemblyIDTag(getBooleanValueFromXML("showManufactureAssemblyIDTag", currentNode, false));
		solutionSetting.setShownManufactureAssemblyTypeTag(getBooleanValueFromXML("showManufactureAssemblyTypeTag", currentNode, false));
		solutionSetting.setShownNewMSGRTag(getBooleanValueFromXML("showNewMSGRTag", currentNode, false));
		solutionSetting.setShownHiddenExtrusion(getBooleanValueFromXML("showHiddenExtrusion", currentNode, false));
        solutionSetting.setShownElevationLabel(getBooleanValueFromXML("showElevationLabel", currentNode, solutionSetting.isShownElevationLabel()));
        solutionSetting.setShownElevationMarker(getBooleanValueFromXML("showElevationMarkers", currentNode, solutionSetting.isShownElevationMarker()));
        // restore user generated dimension setting
        solutionSetting.setShownElevationDimensions(getBooleanValueFromXML("showElevationDimensions", currentNode, solutionSetting.isShownElevationDimensions()));
		}
		else {
			solutionSetting.setShownElevationLabel(false);
		}

		solutionSetting.setShowDxfInCad(getBooleanValueFromXML("showDxfInCad", currentNode, false));
        // Read after showUserTag, so a stored "userTag" value overrides it; if absent, the value
        // just set is kept.
        solutionSetting.setShownUserTag(getBooleanValueFromXML("userTag", currentNode, solutionSetting.isShownUserTag()));

        // Restore "showStockTags"
        solutionSetting.setShowStockTags(XmlFileUtilities.getBooleanValueFromXML("showStockTags", currentNode, solutionSetting.isShowStockTags()));
        solutionSetting.setHaveIceAssignStock(XmlFileUtilities.getBooleanValueFromXML("haveIceAssignStock", currentNode, solutionSetting.isHaveIceAssignStock()));
        solutionSetting.setShowSelectionAreas(XmlFileUtilities.getBooleanValueFromXML("showSelectionAreas", currentNode, false ));

                // load saved partner margins
                if( PartnerPoints.partnerPointsIsInitialized() && isMainSolution() ){
                    Iterator matches = PartnerPoints.getPartnerPointKeyIterator();
                    while(matches.hasNext()){
                        String manufacturer = (String)matches.next();
                        float partnerPoints = PartnerPoints.getPartnerPointsForManufacturer(manufacturer);
                        PartnerPoints.setPartnerPoints(manufacturer, XmlFileUtilities.getFloatValueFromXML(manufacturer + "PartnerMargin", currentNode, partnerPoints));
                    }
                }

		readVersionHistoryFromXML(currentNode);

		if (!isTypicalSolution() && !isSampleSolution) {
			ReportUtility.setAllReportFlag(true);
            readReportTreeFromXML(currentNode, null, ReportUtility.getReportFlag());
            loadInventoryReportsFromXML(currentNode,  reader);
			readReportDiscountsFromXML(currentNode, null);
			dataHeader = readDataHeadFromXML(currentNode, reader);
            // Local catalogs are loaded before the plugin header adapters below receive the
            // header.
            loadLocalCatalogs(collectLocalCatalogs(dataHeader));
			// read file name
			if (!isTypicalSolution() && !isSampleSolution)
				reconfigureFileName = getStringValueFromXML("reconfigureFileName", currentNode, null);
            if (dataHeader != null) {
                UserLayerSettings usels = (UserLayerSettings) dataHeader.findUserSetting(UserLayerSettings.class.getName());
                if (usels != null) {
                    allSavedLayersSettings = usels.getAllLayerSettings();
                    if (solution2DNode != null) {
                        // Counts failed layer inserts so later saved positions shift down. For
                        // example, with layers saved at 2, 3 and 4, if the insert at 2 fails, the
                        // next two go to 2 and 3.
                        int removeBuffer = 0;
                        for (int i = 0; i < allSavedLayersSettings.size(); i++) {
                            Ice2DLayerNode icelayer = (Ice2DLayerNode) allSavedLayersSettings.get(i);
                            if (!solution2DNode.insertLayer((Ice2DLayerNode) icelayer, icelayer.getSavedLayerLocation() - removeBuffer)) {
                                removeBuffer++;
                            }
                        }
                    }
                }

                userBookMarkSettings = (UserBookMarksSettings) dataHeader.findUserSetting(UserBookMarksSettings.class.getName());
                // Bookmarks are replaced only on a plain open; while merging they are kept for
                // appendBookmarksDuringOpen, which applies a shift.
                if (userBookMarkSettings != null && !isMerging) {
                    ControlView3D.setBookmarksDuringOpen(userBookMarkSettings.getAllSavedBookMarks(null));
                }
                userTypicalSolutions = (UserTypicalSolutions)dataHeader.findUserSetting(UserTypicalSolutions.class.getName());

                UserSkyBackgroundsSettings skyBackgroundSettings = (UserSkyBackgroundsSettings) dataHeader.findUserSetting(UserSkyBackgroundsSettings.class.getName());
                if (skyBackgroundSettings != null) {
                    skyBackgroundSettings.applySettings();
                }

                UserMusicSettings userMusicSettings = (UserMusicSettings) dataHeader.findUserSetting(UserMusicSettings.class.getName());
                if (userMusicSettings != null) {
                    userMusicSettings.applySettings();
                }
                UserFloorTextureSettings floorTexSettings = (UserFloorTextureSettings) dataHeader.findUserSetting(UserFloorTextureSettings.class.getName());
                if (floorTexSettings != null) {
                    try {
                        ControlView3D r = ControlView3D.getAnInstance();
                        if(r != null) {
                            FloorTextureSettings currentSettingsT = floorTexSettings.getCurrentSettings();
                            if(currentSettingsT != null) {
                                r.changeFloorTexture(currentSettingsT.textureName,  currentSettingsT.freqX,  currentSettingsT.freqY, currentSettingsT.flip , currentSettingsT.floorSwitchIndex, currentSettingsT.userFile);
                                r.changeFloorTextureSize(currentSettingsT.textureSize);
                            }
                        } else {
                            // With no 3D view yet, the settings are parked in a static field
                            // instead of being applied now.
                            ControlView3D.currentSetting = floorTexSettings.getCurrentSettings();
                        }
                    } catch(Exception ie) {
                        System.out.println("Automatically Generated Exception Log(Solution.java,5840)[" + ie.getClass()
                                + "]: " + ie.getMessage());
                        ie.printStackTrace();
                        logger.error(" Could not load floor texture settings", ie);
                    } catch(Error e) {//unchecked, but good idea to still catch.
                        logger.error(" Could not load floor texture settings", e);
                    }
                }
                //headers from plugins
                for(IceSolutionHeaderAdapter a : PluginManager.getSolutionCustomizer().getIceSolutionHeaderAdapters()) {
                    a.loadHeader(dataHeader, this);
                }
            }
            // The header is only held while loading; after this, the field is always null.
            dataHeader = null;
        }

        readProfileDataFromXML(currentNode);

        importLegacyWarningMetaData(currentNode);

        //set if CAD project
        setIceCadSolution(getBooleanValueFromXML("iceCadSolution", currentNode, false), false);

        //load attribute flags
        readAttributeInstanceFlagsFromXML(currentNode);
    }

	/**
	 * Relies on child order: a warningNumber must come before its warningPlugin, which does the
	 * lookup, and hidden and note entries apply to the last warning looked up. Names are matched
	 * with contains, so suffixed tags also match.
	 */
	@Deprecated
	private void importLegacyWarningMetaData(Node currentNode){
		NodeList data = currentNode.getChildNodes();
		int number = 0;
		String manufacturer = "";
		WarningMetaData m = null;
		for(int i = 0; i < data.getLength(); i++){
			Node d = data.item(i);
			if(d.getNodeName().contains("warningNumber")){
				// Throws NumberFormatException if the text is not an integer.
				number = Integer.parseInt(d.getTextContent());
			}
			else if(d.getNodeName().contains("warningPlugin")){
				String s = d.getTextContent();
				manufacturer = s != null ? s : "";
				m = WarningMetaDataManager.instance().get(number, manufacturer);
			}
			else if(d.getNodeName().contains("warningHidden")){
				if(m != null){
					m.setHidden(Boolean.parseBoolean(d.getTextContent()));
				}
			}
			else if(d.getNodeName().contains("warningNote")){
				if(m != null){
				String s = d.getTextContent();
				m.setNote(s != null ? s : "");
				}
			}
		}
	}

    private void readAttributeInstanceFlagsFromXML(Node currentNode)
    {
        // Cleared first so mappings from a previously opened file are not kept; parseInt below
        // throws on non-integer text.
        net.dalmedex.icebox.utilities.AttributeUtilities.clearMappingsOfFlagsInFile();

        Node instanceFlagsNode = findChildNodeByName("AttributeInstanceFlags", currentNode);
        if (instanceFlagsNode != null)
        {
            NodeList nlist = instanceFlagsNode.getChildNodes();
            for (int i = 0; i < nlist.getLength(); i++)
            {
                Node flagIDNode = nlist.item(i);
                String iceattributeID = flagIDNode.getNodeName();
                int fileAttributeID = Integer.parseInt(flagIDNode.getTextContent());
                net.dalmedex.icebox.utilities.AttributeUtilities.addMappingOfFlagsInFile(iceattributeID, fileAttributeID);
            }
        }
    }

	/**
	 * Merged bookmarks are appended once, offset by shift; the settings are then dropped, so a
	 * second call does nothing.
	 */
	public void appendBookmarksDuringOpen(Point3f shift){
		if (userBookMarkSettings != null) {
			if (isMerging) {
				ControlView3D.appendBookmarksDuringOpen(userBookMarkSettings.getAllSavedBookMarks(shift));
			}
			userBookMarkSettings = null;
		}
	}

	private static boolean checkPluginsForDefaultVersion3ElectricalSolverSystem(){
		boolean ret = false;
        for (IceCoreFeatureAdapter as : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
			// Non-short-circuit OR asks every plugin; the result is true if any plugin returns
			// true, and false when there are no plugins.
			ret = ret | as.useElectricalSolverVersion3ForDefault();//make it so only one plugin needs to be true for system to use version 3
        }
		return ret;	
	}

	/**
	 * One warning per distinct manufacturer name, so several catalogs from the same manufacturer
	 * give a single warning; an empty list gives no warnings.
	 */
	private List<FailedVersionMessage> createVersionWarningsFromMissingCatalogs(List<Catalog> catRefs){
		List<FailedVersionMessage> warnings = new ArrayList<FailedVersionMessage>();
		Set<String> namesOfMan = new HashSet<String>();
		
		for(Catalog ref : catRefs){
			namesOfMan.add(ref.getManufacturerName());
		}
		
		for(String name : namesOfMan){
			warnings.add(new FailedVersionMessage("ICE file", null,  name, null));
		}
		
		return warnings;
	}	
	
    private void loadLocalCatalogs(HashMap<String, Catalog> localCatalogsRefs) {
        for (String entry : localCatalogsRefs.keySet()) {
            // Databases already in the static catalogs map are skipped. If the local database
            // fails to load, its associations are not built.
            if (!catalogs.containsKey(entry)) {
                // so the file catalog has been added but not loaded until now.
                if (CatalogManager.loadLocalCatalogDatabase(entry)){
                    //Catalog Database Creation
                    //we create the mutually associations for the attributes in the load catalogs.
                    DBRead locReader = new DBRead();
                    for(String dbToLoad : CatalogManager.getRequiredDatabases(entry)) {
                        SolutionDatabaseUtilities.loadCatalogAssociation(databaseConnectionManager, locReader, dbToLoad, entry, catalogSearchTokens); //we fill the global hashMap so we know of all the attributes in the complete list of catalogs.
                    }

                }
            }
        }
    }

    /*
     * this will collect the local catalogs in the file, keyed by database name
     */
    private HashMap<String, Catalog> collectLocalCatalogs(DataHeader dataHeader) {
        HashMap<String, Catalog> localCatalogRefs = new HashMap<String, Catalog>();
        if (dataHeader != null) {
            for (Catalog cat : dataHeader.getChildrenByClass(Catalog.class, false, true)) {    //local catalog
                // Keyed by database name; if two catalogs share a name, the last one read wins.
                localCatalogRefs.put(cat.getDatabaseName(), cat);
            }
        }
        return localCatalogRefs;
    }

    public String getDiscountApprover(){
        String ret = "";

        Attribute a = getAttributeObject("DWL_Discount_Approver");
        if (a != null)
        {
            ret = a.getValueAsString();
        }

       return ret;
    }

    /**
     * Returns the discount of the first map, in HashMap iteration order, that holds key mapped to
     * val. With no match, returns a new zero vector (0%), so changing the result never changes a
     * stored entry.
     */
    public Vector3f getDiscount(String key, String val){//lookup
        if(reportDiscounts.size() > 0){
          for(HashMap h : reportDiscounts.keySet()){
             Set set = h.keySet();
        	 Iterator i = set.iterator();
        	 while( i.hasNext() ) {
        		Object o = i.next();
         		String name = (String)o;             		
             	
         		if (name != null)
         		if( name.equals(key)) {
         			Object v = h.get(o);
         			if (v.equals(val))
        				return reportDiscounts.get(h);
         		}
        	 }
          }
        }
        
        return new Vector3f(0.0f, 0.0f, 0.0f);//set to 0% by default.
    }
    
	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<HashMap,Vector3f> getDiscountHashMap()
	{
		return reportDiscounts;
	}
	
	public void saveDiscountHashMap(HashMap<HashMap,Vector3f> discounts)
	{
		// Merges into the existing entries; matching keys are overwritten and nothing is removed.
		reportDiscounts.putAll(discounts);
	}
	
	public void clearDiscountHashMap()
	{
		reportDiscounts.clear();
	}

	public Vector getAllSavedLayerSettings() {
		return allSavedLayersSettings;
	}
	
	private void readVersionHistoryFromXML(Node currentNode) {
		// Version history is only read if one was attached before loading; otherwise the file's
		// history is ignored.
		if(versionHistory != null){
			versionHistory.readVersionsFromXML(currentNode);
		}
	}

    /**
     * Restores the profiler's persistent data from its child node, if present.
     */
    private void readProfileDataFromXML(Node currentNode) {
        ProfileBroker pb = ProfileBroker.getProfileBroker();
        Node profilerNode = XmlFileUtilities.findChildNodeByName(pb.getXMLtag(), currentNode);
        if(profilerNode!=null)
        {
        	pb.restorePersistentFromXML(profilerNode.asString());
        }

    }

	private DataHeader readDataHeadFromXML(Node currentNode, PersistentFileManager.FileReader reader) {
		Node dataHeaderNode = findChildNodeByName("dataHeader", currentNode);
		IceEntity en = null;
		if (dataHeaderNode != null) {
			NodeList entities = dataHeaderNode.getChildNodes();
			for (int i = 0; i < entities.getLength(); i++) {
				// Every child is added to the tree, but only the last one's result is kept.
				en = addEntityToTreeGeneral(entities.item(i), null, reader);
			}
		}
		// Null when there is no dataHeader node, it has no children, or its last child is not a
		// DataHeader.
		return en instanceof DataHeader ? (DataHeader)en : null;
	}
}
