package net.lanmerex.icelib.main;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import javax.vecmath.Vector3f;
import net.lanmerex.IceApp;
import net.lanmerex.PartnerPoints;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.FloorTextureSettings;
import net.lanmerex.icebox.ice3dviewer.UserBookMarksSettings;
import net.lanmerex.icebox.ice3dviewer.UserMusicSettings;
import net.lanmerex.icebox.ice3dviewer.UserSkyBackgroundsSettings;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.filehandling.DatabaseConstants;
import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.main.commandmodules.OpenCommand;
import net.lanmerex.icelib.main.header.DataHeader;
import net.lanmerex.icelib.main.header.UserFloorTextureSettings;
import net.lanmerex.icelib.main.header.UserInfo;
import net.lanmerex.icelib.main.header.UserLayerSettings;
import net.lanmerex.icelib.main.header.UserTypicalSolutions;
import net.lanmerex.icelib.main.snapping.SnappingRule;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportType;
import net.lanmerex.icelib.report.TagRegister;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.report.util.ReportUtility;
import net.lanmerex.icelib.utils.IceVersionHistory;
import net.lanmerex.icelib.warnings.underwood.WarningMetaData;
import net.lanmerex.icelib.warnings.underwood.WarningMetaDataManager;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.icebox.palette.wrappers.WrapperManager;
import net.dalmedex.icebox.utilities.AttributeUtilities.AttributeInstanceFlagsEnum;
import net.dalmedex.icecore.basemodule.util.Mirrorable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceProfileAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceSaveLoadAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceSolutionHeaderAdapter;
import net.dalmedex.icecore.versioncontrol.ICEFileOpenState;
import net.dalmedex.icecore.versioncontrol.VersionControlActiveApplications;
import net.dalmedex.icecore.versioncontrol.VersionControlUtilities;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;

import org.apache.log4j.Logger;

/**
 * A solution is the root entity that gets saved, together with its settings, reports, discount
 * table, tag register and version history. Typical and sample solutions save a reduced form with
 * no report data and no data header.
 */
public class Solution extends TypeableEntity implements FileNameConstants, DatabaseConstants, VisibleSolutionInterface, Mirrorable
{
	private static Logger logger = Logger.getLogger(Solution.class);
	private SolutionSetting solutionSetting = new SolutionSetting();
	private DataHeader dataHeader;
	private String iceFilePath = null;
	private String iceFileName = null;
	private boolean isTypicalSolution = false;
	public boolean isSampleSolution = false;
	private String solutionCreator = "";
	private HashMap<Integer,Report> reports = new HashMap<Integer,Report>();
	private HashMap<HashMap, Vector3f> reportDiscounts = new HashMap<HashMap,Vector3f>();
	private TagRegister tagRegister = new TagRegister();
	private String reconfigureFileName = null;
	private IceVersionHistory versionHistory = null;
	private boolean shouldClear = false;
	private int entitiesToLoad = -1;
	
	public void createHeader()
	{
		// Typical and sample solutions get no header, so dataHeader stays null for them.
		if (!isTypicalSolution() && !isSampleSolution)
		{
			dataHeader = new DataHeader("DataHeader-"+getId());
			dataHeader.addToTree(new UserInfo("UserInfo-"+getId()));
			for (Catalog catalog : getUsedCatalogs())
			{
				dataHeader.addToTree(catalog);
			}
			if (get2DNode() != null)
			{
				dataHeader.addToTree(new UserLayerSettings("User Layer Settings", get2DNode()));
			}
			Collection sessionITEs = WrapperManager.getIcePaletteWrapper().getSessionITEs();
			dataHeader.addToTree(new UserTypicalSolutions("User Typical Solutions", sessionITEs, this));
			dataHeader.addToTree(new UserBookMarksSettings("User Saved 3D BookMarks", ControlView3D.getAnimations() ));
			dataHeader.addToTree(new UserSkyBackgroundsSettings("User Sky and Backgrounds Settings"));
			dataHeader.addToTree(new UserMusicSettings("Music Settings"));
			ControlView3D anInstance = ControlView3D.getAnInstance();
			if(IceApp.SHOW_FLOOR){
				FloorTextureSettings textureSettings = null;
				// With no live 3D view, in that display mode and with one-ice mode off, a fixed
				// default texture setting is stored. Otherwise the live view's settings are used,
				// or the static current setting when there is no view.
				if(IceBoxApp.displayPanduit() && anInstance == null && !IceApp.TURN_ON_ONE_ICE)
					 textureSettings = new FloorTextureSettings("User Floor Texture Settings", 21, 1, 1f, 1f, false, "No");
				else
					textureSettings = (anInstance != null) ? anInstance.getCurrentFloorSettings() : ControlView3D.currentSetting;
				dataHeader.addToTree(new UserFloorTextureSettings("User Floor Texture Settings",textureSettings));
			}
			

			// Plugin adapters run last, so they see and can extend the fully built header tree.
			for (IceSolutionHeaderAdapter adapter: PluginManager.getSolutionCustomizer().getIceSolutionHeaderAdapters())
			{
				adapter.createHeader(dataHeader, this);
			}
		}
	}
	
	private void setupProfileData(){
		ProfileBroker broker = ProfileBroker.getProfileBroker();
		
		if (IceCadIceApp.getInstance() != null && IceCadIceApp.getInstance().isIceCadRunning())
		{ 
			broker.add("isIceCADStarted", true);
		}
		
   		// The scene count is cleared before the bookmarks of each animation are added again, so a
   		// previous save's value is not carried over.
   		broker.reset("numberScenes");
		for (Animation animation : ControlView3D.getAnimations()) {
			broker.add("numberScenes", animation.getBookmarks().size());
		}
		
		if (isGSAPricingEnabled()) 
		{
			ProfileBroker.getProfileBroker().add("isGSA", true);
		}

		broker.add("numberUniqueMSGRTags", getTagRegister().getNumberOfTags());

		if (isInventoryReportingActive())
		{
			broker.add("isICECycle", true);
		}
	}

	@Override
	protected void writeXMLFields(XMLWriter writer, net.lanmerex.utilities.PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		writeXMLFields(writer, true, fileWriter);
	}

	/**
	 * Writing order matters to readers of the file. Base fields come first, then version control,
	 * profiling and settings, then the report and header data, and finally the warnings.
	 */
	@Override
	protected void writeXMLFields(XMLWriter writer, boolean includeDetails, net.lanmerex.utilities.PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		super.writeXMLFields(writer, fileWriter);

		HashMap pluginNamesAndVersions = PluginManager.getInstance().getAllLoadedPlugins();

		// --- Version Control: begin ---
		VersionControlActiveApplications activeApps = VersionControlUtilities.handleActiveApplicationValidation(this);
		activeApps.writeFilesToXML(writer, pluginNamesAndVersions);
		VersionControlActiveApplications versionControlActiveApplications = activeApps;

		for (IceProfileAdapter ia: PluginManager.getIceProfileCustomizer().getAttributesAdapters())
		{
			ia.handleActiveCatalogs(versionControlActiveApplications.getVersionsSimple());
		}
		// --- Version Control: end ---
		
		// Call anything associated with profiling and setting their data
		setupProfileData();

		List unresolvedConflicts = new ArrayList();
		List installedPluginComponentsForVersionHistory = getInstalledPluginComponentsForVersionHistory();
		IceVersionHistory.writeSolutionVersionHistoryCommaSeparated(writer, installedPluginComponentsForVersionHistory, "installedComponents");

		// Conflicts are written only when the last open reported conflicts. Otherwise the version
		// history below receives an empty list.
		if (OpenCommand.getOpenState().equals(ICEFileOpenState.FILE_OPENED_WITH_CONFLICTS)) {
			unresolvedConflicts = OpenCommand.getUnresolvedConflictsFromLastOpenSession();

			IceVersionHistory.writeSolutionVersionHistoryCommaSeparated(writer, unresolvedConflicts, "unresolvedConflicts");
		}



		// The total is written only if a header already exists at this point, because the lazy
		// creation happens further down.
		if (getDataHeader() != null) {
			int totalEntitiesSaved = getNumberOfEntitiesToSave() + getDataHeader().getNumberOfEntitiesToSave();

			writer.writeTextElement("totalEntitiesSaved", totalEntitiesSaved + "");
		}

		if (IceApp.isCadRunning())
		{
			writer.writeTextElement("ACADMetric", solutionSetting.isCADMetric() + "");
			writer.writeTextElement("DrawCADElevAngus", solutionSetting.drawCADElevAngus() + "");	
		}
		
		if (includeDetails)
		{
			writer.writeTextElement("solutionCreator", solutionCreator);
			writer.writeTextElement("iceBoxversion", IceApp.getIceVersion().toString());
		}
		writer.writeTextElement("InstawallMode", determineInstawallMode().name());
		writer.writeTextElement("unit", MeasurementUtility.getUnitIndex() + "");
		writer.writeTextElement("unitprecision", MeasurementUtility.getCurrentPrecisionSetting() + "");

		if (includeDetails)
		{
			writer.writeTextElement("createDate", getIceFileCreateDate());
		}

		//Fill in version notes
		if(iceFileName != null && versionHistory != null && isVersionHistoryEnable())
		{
			SimpleDateFormat dateFormatDay = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm");
			Calendar cal = Calendar.getInstance();
			Vector<String> notes = getVersionNotes();
			addCatalogVersionsToNotes(notes);
			versionHistory.addVersion(createIceVersionString(), dateFormatDay.format(cal.getTime()), dateFormatTime.format(cal.getTime()), iceFilePath, iceFileName, IceBoxConfiguration.getName(), notes,installedPluginComponentsForVersionHistory, unresolvedConflicts);
			versionHistory.writeToXMLFile(writer);
		}
		// Version history is enabled again after every save
		setVersionHistoryEnable(true);

		if(IceBoxConfiguration.getSelectedCurrency() != null)
			writer.writeTextElement("SelectedCurrency", IceBoxConfiguration.getSelectedCurrency().getName());
		writer.writeTextElement("HomeCurrency", IceBoxConfiguration.getHomeCurrency());
		writer.writeTextElement("SnapThreshHold", String.valueOf(SnappingRule.qualityTreshold));
		writer.writeTextElement("showElevationLabel", solutionSetting.isShownElevationLabel() + "");
		writer.writeTextElement("showElevationMarkers", solutionSetting.isShownElevationMarker() + "");
		writer.writeTextElement("showElevationDimensions", solutionSetting.isShownElevationDimensions() + "");
		writer.writeTextElement("showUserTag", solutionSetting.isShownUserTag() + "");
		writer.writeTextElement("showManufactureAssemblyIDTag", solutionSetting.isShownManufactureAssemblyIDTag() + "");
		writer.writeTextElement("showManufactureAssemblyTypeTag", solutionSetting.isShownManufactureAssemblyTypeTag() + "");
		writer.writeTextElement("showNewMSGRTag", solutionSetting.isShownNewMSGRTag() + "");
		writer.writeTextElement("showDxfInCad", solutionSetting.showDxfInCad() + "");
		// Version 3 is tested first, so it wins when both newer solvers are enabled.
		if(solutionSetting != null && solutionSetting.useV3ElectricalCableSolver()){
			writer.writeTextElement("electricalSolverType", "version3");
		} else if(solutionSetting != null && solutionSetting.useV2ElectricalCableSolver()){
			writer.writeTextElement("electricalSolverType", "version2");
		} else {
			writer.writeTextElement("electricalSolverType", "version1");
		}

		writer.writeTextElement("showHiddenExtrusion", solutionSetting.isShownHiddenExtrusion() + "");
		writer.writeTextElement("showStockTags", solutionSetting.isShowStockTags() + "");
		writer.writeTextElement("haveIceAssignStock", solutionSetting.isHaveIceAssignStock() + "");
		writer.writeTextElement("showSelectionAreas", String.valueOf(solutionSetting.isShowSelectionAreas()));

		// One element is written per partner key, named as the key followed by "PartnerMargin".
		Iterator iterator = PartnerPoints.getPartnerPointKeyIterator();

		while (iterator.hasNext())
		{
			String pointKey = (String) iterator.next();
			Float margin = PartnerPoints.getPartnerPointsForManufacturer(pointKey);
			writer.writeTextElement(pointKey+"PartnerMargin", margin.toString());
		}

		writer.writeTextElement("isTypicalSolution", isTypicalSolution() + "");
		writer.writeTextElement("typicalIconFileName", getTypicalSolutionIconFileName());
		writer.writeTextElement("relativeTreePath", getRelativeTreePath());
		writer.writeTextElement("saveSampleSolution", isSampleSolution + "");

		if (!isTypicalSolution() && !isSampleSolution)
		{
			
			// All report flags are set before the report tree is written.
			ReportUtility.setAllReportFlag(true);
			saveReportTreeToXML(writer, ReportUtility.getReportFlag());
			saveInventoryReportsToXML(writer, fileWriter);
			saveReportDiscountsToXML(writer);
			writer.writeTextElement("reconfigureFileName", reconfigureFileName);

			// Save all XML data nodes (and their children) (e.g.: Catalogs)
			writer.writeElement("dataHeader");

			// The header is built lazily here and dropped again after writing. Each save therefore
			// rebuilds it from the current tree, catalogs and view state.
			if (dataHeader == null)
			{
				createHeader();
			}

			if (dataHeader != null)
			{
				dataHeader.writeToXMLFile(writer, includeDetails, fileWriter);
			}

			dataHeader = null;
			writer.closeElement("dataHeader");
		}

		ProfileBroker broker = ProfileBroker.getProfileBroker();
		if(broker.needsToReport())
		{
			writer.getWriter().write(broker.convertPersistentToXML());
		}

		writeOutAttributeInstanceFlags(writer);
		
		// The count comes first so a reader knows how many indexed warning elements follow. Their
		// suffixes run from 0 to count minus one.
		writer.writeTextElement("numOfWarningMetaData", WarningMetaDataManager.instance().size()+"");
		for (int i = 0; i < WarningMetaDataManager.instance().size(); i++) {
			WarningMetaData element = WarningMetaDataManager.instance().get(i);
			writer.writeTextElement("warningNumber"+i, element.getWarningNumber()+"");
			writer.writeTextElement("warningPlugin"+i, element.getPlugin()+"");
			writer.writeTextElement("warningHidden"+i, element.isHidden()+"");
			writer.writeTextElement("warningNote"+i, element.getNote()+"");
		}
		
		writer.writeTextElement("iceCadSolution", String.valueOf(isIceCadSolution()));
		
	}

	/**
	 * Each enum constant name is written with its ordinal. Reordering or inserting constants
	 * changes the numbers that get saved.
	 */
	private void writeOutAttributeInstanceFlags(XMLWriter writer) throws IOException {
		writer.writeElement("AttributeInstanceFlags");
		
		AttributeInstanceFlagsEnum[] attributeInstanceFlagsEnums = AttributeInstanceFlagsEnum.values();
		for (int i = 0; i < attributeInstanceFlagsEnums.length; i++) {
			writer.writeTextElement(attributeInstanceFlagsEnums[i].toString(), ""+i);
		}
		
		writer.closeElement("AttributeInstanceFlags");
	}

	/**
	 * Component names are trimmed, and blank names and duplicates are dropped. The result keeps
	 * the adapter order.
	 */
	private List<String> getInstalledPluginComponentsForVersionHistory()
	{
		List<String> pluginComponents = new ArrayList<String>();
		Collection<IceSaveLoadAdapter> saveLoadAdapters = PluginManager.getIceBoxMainPanelCustomizer().getIceSaveLoadAdapters();
		for (IceSaveLoadAdapter adapter : saveLoadAdapters)
		{
			String componentName = adapter.getComponentNameForSolutionHistory();
			if (componentName != null)
			{
				componentName = componentName.trim();
				if ((componentName.length() > 0) && !pluginComponents.contains(componentName))
					pluginComponents.add(componentName);
			}
		}
		return pluginComponents;
	}

	/**
	 * Collects the catalog of every typeable entity's current option in a preorder walk. As a side
	 * effect it reports the retained manufacturer codes to the profile broker.
	 */
	private Collection<Catalog> getUsedCatalogs()
	{
		HashSet<Catalog> catalogSet = new HashSet<Catalog>();
		HashSet<String> manufacturerCodesSet = new HashSet<String>();
		Enumeration e = preorderEnumeration();
		while (e.hasMoreElements())
		{
			Object o = e.nextElement();
			if (o instanceof TypeableEntity)
			{
				TypeableEntity te = (TypeableEntity) o;
				Option option = te.getCurrentOption();
				CatalogOptionObject coo = option.getCatalogPart();
				if (coo != null)
				{
					Catalog catalog = coo.getCatalog();
					catalogSet.add(catalog);
					manufacturerCodesSet.add(catalog.getManufacturerCode());
				}
			}
		}
		if (manufacturerCodesSet.isEmpty() == false)
		{
			if (logger.isInfoEnabled())
			{
				String usedCats = manufacturerCodesSet.toString();
				usedCats = usedCats.replaceAll("([\\[\\] ])", "");
				logger.info(new StringBuilder("PROFILING").append(" - setting used catalogs from \"").append(usedCats).append("\"").toString());
			}
			List profileCatalogs = new ArrayList();
			for (IceProfileAdapter ia: PluginManager.getIceProfileCustomizer().getAttributesAdapters())
			{
				profileCatalogs.addAll(ia.getUsedCatalogsToRetain());
			}
			// The set's text form has its brackets and spaces stripped, e.g. "[AB, CD]" becomes
			// "AB,CD", and is then split back into codes. Only codes that some profile adapter
			// asks to retain are kept.
			List tempSet = new ArrayList(Arrays.asList(manufacturerCodesSet.toString().replaceAll("([\\[\\] ])", "").split(",")));
			tempSet.retainAll(profileCatalogs);
			StringBuilder catalogs = new StringBuilder();
			for (Iterator it = tempSet.iterator(); it.hasNext();) {
				String catalog = (String) it.next();
				catalogs.append(",").append(catalog);
			}
			if (catalogs.length() > 0)
			{
				// The leading comma is dropped, so "AB" and "CD" are reported as "AB,CD". The
				// order follows HashSet iteration, so it is not fixed.
				ProfileBroker.getProfileBroker().add("usedCatalogs", catalogs.deleteCharAt(0).toString());
			}
		}

		return catalogSet;
	}

	/**
	 * Appends a block of installed catalogs to the notes, grouped by version date in ascending
	 * order, with database names sorted within each date.
	 */
	private void addCatalogVersionsToNotes(Vector<String> notes)
	{
		notes.add("----- Installed Catalogs ---------\n");
		Collection<Catalog> catalogs = getCatalogs().values();

		SimpleDateFormat dateFormatDay = new SimpleDateFormat("yyyy-MM-dd");
		// Get catalogs in chronological order
		TreeMap<Date, TreeSet<String>> sortedVersions = new TreeMap<Date, TreeSet<String>>();
		for (Catalog catalog : catalogs)
		{
			Date version = catalog.getVersion();

			// Catalogs with no specific version have a null date.
			// Setting them to epoch so we can sort them with other null version dates.
			if (version == null)
				version = new Date(0);

			TreeSet<String> ids = sortedVersions.get(version);

			if (ids == null)
			{
				ids = new TreeSet<String>();
				sortedVersions.put(version, ids);
			}
			ids.add(catalog.getDatabaseName());
		}

		for (Date date : sortedVersions.keySet())
		{
			String displayDate = dateFormatDay.format(date);
			notes.add("\n" + displayDate + "\ndraw");
			// Ids are written four to a line, with the separator kept at each line break. For
			// example, A to E give "A, B, C, D, " and then "E".
			int i = 1;
			StringBuffer idsSB = new StringBuffer();
			TreeSet<String> ids = sortedVersions.get(date);
			for (Iterator<String> it = ids.iterator(); it.hasNext();)
			{
				idsSB.append(it.next());
				if(it.hasNext())
					idsSB.append(", ");
				else
				{
					if (idsSB.length() > 0)
						addToNotes(notes, idsSB);
				}
				i++;
				if (i > 4)
				{
					addToNotes(notes, idsSB);
					i = 1;
				}
			}
		}

		notes.add("----------------------------------\n");
	}

	/**
	 * Ends the line, stores it and empties the buffer so the next line starts fresh.
	 */
	private void addToNotes(Vector<String> notes, StringBuffer idsSB)
	{
		idsSB.append("\n");
		notes.add(idsSB.toString());
		idsSB.setLength(0);
	}

	/**
	 * Combines the application version, its manufacturers and the distinct catalog manufacturers,
	 * as "version [manufacturers] [catalog manufacturers]".
	 */
	private String createIceVersionString()
	{
		return IceApp.getIceVersion().toString() + " [" + IceApp.getManufacturers() + "] [" + getDistinctCatalogManufacturers() + "]";
	}

	private void saveReportDiscountsToXML(XMLWriter writer) throws IOException
	{
		//Save report discounts
		writer.writeElement("reportDiscountTree");
		int i = 0;
		for (HashMap discountTable : reportDiscounts.keySet())
		{
			String optionG = "";
			String description = "";
			Vector3f discount = reportDiscounts.get(discountTable);
			// Only the last key and value of each discount table survive this loop, so one entry
			// per table is expected.
			Iterator iter = discountTable.keySet().iterator();
			while (iter.hasNext())
			{
				optionG = (String) iter.next();
				description = (String) discountTable.get(optionG);
			}
			// Discounts whose x component is zero are skipped. The index only advances on written
			// nodes, so node0, node1 and so on stay contiguous.
			if (discount.x != 0)
			{
				writer.writeElement("node" + i);
				writer.writeTextElement("discount" + i, discount + "");
				writer.writeTextElement("description" + i, description + "");
				writer.writeTextElement("option_id" + i, optionG + "");
				writer.closeElement("node" + i);
				i++;
			}
		}
		if(tagRegister != null){
			tagRegister.writeTagRegisterToXML(writer);
		}
		writer.closeElement("reportDiscountTree");

	}

	/**
	 * Only report types that opt into XML reading and writing and that have a report in this
	 * solution are written. The tag register is also written inside reportDiscountTree.
	 */
	public void saveReportTreeToXML(XMLWriter writer, boolean[] reportFlag) throws IOException
	{
		writer.writeElement("reportTree");
		writer.writeTextElement("iceVersion", IceApp.getIceVersion().toString());
		Collection<IceQuoteAdapter> allQuoteAdapters = PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters();
		Report report;
		for(Iterator<IceQuoteAdapter> iter = allQuoteAdapters.iterator(); iter.hasNext(); ){
			IceQuoteAdapter qadapter = iter.next();
			Collection<ReportType> coll = qadapter.getAllReportTypes();
			for(Iterator<ReportType> iter2 = coll.iterator(); iter2.hasNext(); ){
				ReportType rtype = iter2.next();
				if(rtype.shouldReadWriteXML())
				{
					final int iD = rtype.getId();
					report = getReport(iD);
					if(report != null)
					{
						writer.writeElement(rtype.getXmlElementString());
						report.writeToXMLFile(writer);
						writer.closeElement(rtype.getXmlElementString());
					}
				}
			}
		}
		saveFurnitureReports(writer);
		if (tagRegister != null) {
			tagRegister.writeTagRegisterToXML(writer);
		}
		writer.closeElement("reportTree");

	}

	/**
	 * Writes general-quote reports that ask to be saved. Each one is wrapped in an element named
	 * after its report type's class name, so renaming or moving that class changes the saved
	 * element name.
	 */
	private void saveFurnitureReports(XMLWriter writer) throws IOException {
		Report report;
		for (Iterator<Report> iter3 = reports.values().iterator(); iter3.hasNext(); ) {
			report = (Report)iter3.next();
			if(report instanceof GeneralQuote && report.shouldSaveFurnitureReport())
			{
				ReportType rtype2 = ReportType.getReportTypeByReport( report);
				if(rtype2 != null)
				{
					String name = rtype2.getClass().getName();
					writer.writeElement(name);
					report.writeToXMLFile(writer);
					writer.closeElement(name);
				}
			}
		}
		
	}
	
	/**
	 * Saves this solution to the given report file.
	 * @param reportFile
	 * @param isCompressed
	 * @return
	 * 	the result of the save, or 2 if no file is given.
	 */
	public int exportReport(File reportFile, boolean isCompressed){
		// 2 is returned when no file is given. Otherwise the file utility's result is passed
		// through.
		int result = 2;
		if(reportFile != null){
			if (isCompressed)
				result = IceFileUtilities.saveCompressedFile(reportFile, this, true);
			else
				result = IceFileUtilities.saveNonCompressedFile(reportFile, this, true);
		}
		return result;
	}

	/**
	 * Only sets the flag; nothing in this class resets it.
	 */
	public void scheduleClear() {
		shouldClear = true;
	}
	public boolean shouldClear(){
		return shouldClear;
	}

	public int getEntitiesToLoad() {
		return entitiesToLoad;
	}
	
}
