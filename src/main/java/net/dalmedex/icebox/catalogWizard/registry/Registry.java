/*
 * Holds the catalog wizard's shared state in static fields, so every caller reads and writes the
 * same values without creating an instance. The step controls sit in an ordered list whose
 * positions line up with the tabs of the wizard window's step pane, and the current step is found
 * through that index. Some getters create an empty collection on first access, while others return
 * null until their setter has run. File locations are built by appending fixed relative paths to
 * the ICE_HOME or ICE environment variable. setWizardControl must run before getCurrentStep, which
 * reads the window through it.
 */
package net.dalmedex.icebox.catalogWizard.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.tree.DefaultMutableTreeNode;

import net.dalmedex.icebox.catalogWizard.client.Client;
import net.dalmedex.icebox.catalogWizard.pojo.FinishOption;
import net.dalmedex.icebox.catalogWizard.pojo.FinishType;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;
import net.dalmedex.icebox.catalogWizard.wizard.window.WizardControl;

public class Registry {
	
	/**
	 * Stays null until setWizardControl is called, and getCurrentStep dereferences it without a
	 * check.
	 */
	private static WizardControl wizardControl;
	private static Client client;
	
	/**
	 * These lookup maps start as null and their getters never create them, so readers get null
	 * until the matching setter has run.
	 */
	private static HashMap<String, ArrayList<String>> uv3Asset;	
	private static HashMap<String, ArrayList<String>> assetType;
	private static HashMap<String, ArrayList<String>> typeAsset;
	private static HashMap<String, ArrayList<String>> mappedUV3Type;
	private static HashMap<String, ArrayList<String>> typeObject;
	
	private static DefaultMutableTreeNode finishOptions;
	private static HashMap<String, ArrayList<DefaultMutableTreeNode>> uv3TreeNode;
	
	/**
	 * Both map levels are LinkedHashMaps, so iteration follows insertion order; the outer map is
	 * created lazily in getAssetLists.
	 */
	private static LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> assetLists;  
	private static String currentFinishMapCatalog;
	
	private static String asset3DLocationFilename;
	private static String batchLoopFilename;
	/**
	 * Appended to the environment variable's value in getAsset3DPath, with backslash separators.
	 */
	private static final String asset3DLocation = "\\net\\dalmedex\\icebox\\catalogWizard\\resources\\3dsMax_ROOT";
	/**
	 * Rebuilt on every getAsset3DPath call, so the field only keeps the last computed value.
	 */
	private static String asset3DPath; 
	/**
	 * Separate from getEnvVar, which reads the process environment directly and never reads or
	 * writes this field.
	 */
	private static String iceEnvironmentVariable = "";
	private static HashMap<String,String> chosenDBLogin;
	private static String chosenDBHost;
	private static String rootPass;
	/**
	 * Appended to getEnvVar() in getTableScriptLocation. The trailing backslash lets a filename
	 * such as getTableScript() be concatenated onto it directly.
	 */
	private static final String tableScriptLocation = "\\net\\iceedge\\icebox\\catalogWizard\\resources\\";
	/**
	 * Created eagerly here. Its order must match the step pane's tab order, because getCurrentStep
	 * maps the selected tab index straight to a list position.
	 */
	private static ArrayList<AbstractStepControl> stepList = new ArrayList<AbstractStepControl>();
	private static String lastOpenedFolder = "";
	private static String finalDestinationFolder = "";
	private static String workingFolder = "";
	
	private static ArrayList<String> catalogList;
	private static String sessionFilename = "";
	
	private static LinkedHashMap<String,String> propertyFileValues;
	private static ArrayList<String> possibleCatalogNames;
	private static LinkedHashMap<String, FinishOption> uniqueFinishOptions;
	private static ArrayList<FinishType> uniqueFinishTypes;
	/**
	 * Scans the list in order and compares names case-insensitively, so "login" finds a step named
	 * "Login". If two steps share a name, the first one wins. Returns null when nothing matches.
	 */
	public static AbstractStepControl getStep(String stepName) {
		for(int i = 0; i < stepList.size(); i++) {
			if(stepList.get(i).getStepName().equalsIgnoreCase(stepName)) {
				return stepList.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Creates an empty list on first use. After setCatalogList(null), the next call starts over
	 * with a new empty list.
	 */
	public static ArrayList<String> getCatalogList() {
		if(catalogList == null) {
			catalogList = new ArrayList<String>();
		}
		return catalogList;
	}
	
	public static void setCatalogList(ArrayList<String> catalogList) {
		Registry.catalogList = catalogList;
	}
	
	public static String getFinalDestinationFolder() {
		return finalDestinationFolder;
	}
	
	public static void setFinalDestinationFolder(String finalDestinationFolder) {
		Registry.finalDestinationFolder = finalDestinationFolder;
	}
	
	public static String getLastOpenedFolder() {
		return lastOpenedFolder;
	}
	
	public static void setLastOpenedFolder(String lastOpenedFolder) {
		Registry.lastOpenedFolder = lastOpenedFolder;
	}
	
	public static ArrayList<AbstractStepControl> getStepList() {
		if(stepList == null) {
			stepList = new ArrayList<AbstractStepControl>();
		}		
		return stepList;
	}
	
	/**
	 * JTabbedPane-style panes report -1 when no tab is selected, and this method then returns
	 * null. Otherwise the index is used as is: selecting the third tab (index 2) returns the third
	 * step in the list. The list needs at least as many entries as the pane has tabs.
	 */
	public static AbstractStepControl getCurrentStep() {
		int i = wizardControl.getWindow().getStepPane().getSelectedIndex();
		
		if(i == -1) {
			return null;
		}
		
		return Registry.getStepList().get(i);
	}
	
	public static void setStepList(ArrayList<AbstractStepControl> stepList) {
		Registry.stepList = stepList;
	}
	
	/**
	 * Builds a default Client on first use and hands back that same instance until setClient
	 * replaces it.
	 */
	public static Client getClient() {
		if(client == null) {
			client = new Client();
		}
		return client;
	}
	
	public static void setClient(Client client) {
		Registry.client = client;
	}
	
	public static String getSessionFilename() {
		return sessionFilename;
	}
	
	public static void setSessionFilename(String sessionFilename) {
		Registry.sessionFilename = sessionFilename;
	}
	
	public static WizardControl getWizardControl() {
		return wizardControl;
	}
	
	public static void setWizardControl(WizardControl wizardControl) {
		Registry.wizardControl = wizardControl;
	}
	
	public static HashMap<String, ArrayList<String>> getUv3Asset() {
		return uv3Asset;
	}
	
	public static void setUv3Asset(HashMap<String, ArrayList<String>> uv3Asset) {
		Registry.uv3Asset = uv3Asset;
	}
	
	public static HashMap<String, ArrayList<String>> getAssetType() {
		return assetType;
	}
	
	public static void setAssetType(HashMap<String, ArrayList<String>> assetType) {
		Registry.assetType = assetType;
	}
	
	public static HashMap<String, ArrayList<String>> getTypeAsset() {
		return typeAsset;
	}
	
	public static void setTypeAsset(HashMap<String, ArrayList<String>> typeAsset) {
		Registry.typeAsset = typeAsset;
	}
	
	public static HashMap<String, ArrayList<String>> getMappedUV3Type() {
		return mappedUV3Type;
	}
	
	public static void setMappedUV3Type(HashMap<String, ArrayList<String>> mappedUV3Type) {
		Registry.mappedUV3Type = mappedUV3Type;
	}
	
	public static String getCurrentFinishMapCatalog() {
		return currentFinishMapCatalog;
	}
	
	public static void setCurrentFinishMapCatalog(String currentFinishMapCatalog) {
		Registry.currentFinishMapCatalog = currentFinishMapCatalog;
	}
	
	public static String getAsset3DLocationFilename() {
		return asset3DLocationFilename;
	}
	
	public static void setAsset3DLocationFilename(String asset3dLocationFilename) {
		asset3DLocationFilename = asset3dLocationFilename;
	}
	
	/**
	 * Returns the value exactly as it was set, without the suffix handling in
	 * getBatchLoopFilename.
	 */
	public static String getBatchLoopFilenameRaw() {
		return batchLoopFilename;
	}
	
	/**
	 * Appends ".lnk" unless the text already contains it somewhere. For example, "loop" becomes
	 * "loop.lnk", while "loop.lnk" is returned unchanged. A null value stays null.
	 */
	public static String getBatchLoopFilename() {
		if(batchLoopFilename != null && !batchLoopFilename.contains(".lnk"))
			return batchLoopFilename+".lnk";
		return batchLoopFilename;
	}
	
	public static void setBatchLoopFilename(String batchLoopFilename) {
		Registry.batchLoopFilename = batchLoopFilename;
	}
	
	/**
	 * Returns null when neither variable is set in the process environment.
	 */
	public static String getEnvVar() {
		    // ICE_HOME takes precedence, ICE is the fallback
		    String location = System.getenv("ICE_HOME");
	        if (location == null) location = System.getenv("ICE");
	        return location;
		}
	
	/**
	 * Recomputed on each call from the current environment. For example, ICE_HOME set to C:\ice
	 * yields C:\ice followed by the 3dsMax_ROOT resource path.
	 */
	public static String getAsset3DPath() {
		String iceHome = getEnvVar();
		asset3DPath = iceHome + asset3DLocation;
		return asset3DPath;
	}
	
	public static LinkedHashMap<String, LinkedHashMap<String, ArrayList<String>>> getAssetLists() {
		if(assetLists == null) {
			assetLists = new LinkedHashMap<String, LinkedHashMap<String,ArrayList<String>>>();
			
		}
		
		return assetLists;
	}
	
	
	public static void setAssetLists(LinkedHashMap<String, LinkedHashMap<String,ArrayList<String>>> assetLists) {
		Registry.assetLists = assetLists;
	}
	
	public static String getWorkingFolder() {
		return workingFolder;
	}
	
	public static void setWorkingFolder(String workingFolder) {
		Registry.workingFolder = workingFolder;
	}
	
	public static String getIceEnvironmentVariable() {
		return iceEnvironmentVariable;
	}
	
	public static void setIceEnvironmentVariable(String iceEnvironmentVariable) {
		Registry.iceEnvironmentVariable = iceEnvironmentVariable;
	}
	
	public static HashMap<String, String> getChosenDBLogin() {
		return chosenDBLogin;
	}
	
	public static void setChosenDBLogin(HashMap<String, String> chosenDBLogin) {
		Registry.chosenDBLogin = chosenDBLogin;
	}
	
	/**
	 * Each read also prints the host to standard output.
	 */
	public static String getChosenDBHost() {
		System.out.println("HOST: " + chosenDBHost);
		return chosenDBHost;
	}
	
	public static void setChosenDBHost(String chosenDBHost) {
		Registry.chosenDBHost = chosenDBHost;
	}

	/**
	 * Fixed filename, not tied to any of the stored folders.
	 */
	public static final String getCatalogMappingStagingScript() {
		return "Catalog_Mapping_Staging_Script.txt";
	}
	
	/**
	 * Fixed script filename; the full path comes from joining it to getTableScriptLocation().
	 */
	public static final String getTableScript() {
		return "table_creation.2008-04-21.sql";
	}
	
	/**
	 * Recomputed from the environment on every call, like getAsset3DPath.
	 */
	public static String getTableScriptLocation()
	{
		return getEnvVar() + tableScriptLocation;
		
	}

	public static String getRootPass()
	{
		return rootPass;
	}

	public static void setRootPass(String rootPass)
	{
		Registry.rootPass = rootPass;
	}

	/**
	 * Created lazily as a LinkedHashMap, so properties come back in the order they were put in.
	 */
	public static LinkedHashMap<String, String> getPropertyFileValues() {
		if(propertyFileValues == null) {
			propertyFileValues =  new LinkedHashMap<String,String>();
		}
		return propertyFileValues;
	}

	public static void setPropertyFileValues(
			LinkedHashMap<String, String> propertyFileValues) {
		Registry.propertyFileValues = propertyFileValues;
	}

	public static HashMap<String, ArrayList<String>> getTypeObject() {
		return typeObject;
	}

	public static void setTypeObject(HashMap<String, ArrayList<String>> typeObject) {
		Registry.typeObject = typeObject;
	}

	/**
	 * Root of the finish option tree; null until setFinishOptions is called.
	 */
	public static DefaultMutableTreeNode getFinishOptions()
	{
		return finishOptions;
	}

	public static void setFinishOptions(DefaultMutableTreeNode finishOptions)
	{
		Registry.finishOptions = finishOptions;
	}

	/**
	 * Returns the stored map as is, without lazy creation, so it is null until set.
	 */
	public static HashMap<String, ArrayList<DefaultMutableTreeNode>> getUv3TreeNode()
	{
		return uv3TreeNode;
	}

	public static void setUv3TreeNode(HashMap<String, ArrayList<DefaultMutableTreeNode>> uv3TreeNode)
	{
		Registry.uv3TreeNode = uv3TreeNode;
	}

	/**
	 * Insertion-ordered map; it has no lazy creation and is null until set.
	 */
	public static LinkedHashMap<String, FinishOption> getUniqueFinishOptions()
	{
		return uniqueFinishOptions;
	}

	public static void setUniqueFinishOptions(LinkedHashMap<String, FinishOption> uniqueFinishOptions)
	{
		Registry.uniqueFinishOptions = uniqueFinishOptions;
	}

	/**
	 * Creates an empty list on first access, the same pattern as getCatalogList.
	 */
	public static ArrayList<String> getPossibleCatalogNames()
	{
		if(possibleCatalogNames == null) {
			possibleCatalogNames = new ArrayList<String>();
		}
		return possibleCatalogNames;
	}

	public static void setPossibleCatalogNames(ArrayList<String> possibleCatalogNames)
	{
		Registry.possibleCatalogNames = possibleCatalogNames;
	}

	/**
	 * Creates an empty list on first access. Passing null to the setter makes the next call create
	 * a new one.
	 */
	public static ArrayList<FinishType> getUniqueFinishTypes()
	{
		if(uniqueFinishTypes == null) {
			uniqueFinishTypes = new ArrayList<FinishType>();
		}
		return uniqueFinishTypes;
	}
	
	public static void setUniqueFinishTypes(ArrayList<FinishType> uniqueFinishTypes)
	{
		Registry.uniqueFinishTypes = uniqueFinishTypes;
	}
	
}
