/*
 * Builds folder paths for the wizard from the registry's working folder and from the current
 * client's catalog date, abbreviation and name, each getter nesting one level inside another.
 * generateFilePath joins the parts with the platform separator and collapses doubled separators,
 * so the paths it builds end without a separator. The client-based getters and the tree builder
 * call methods on Registry.getClient(), so the registry must return a client first. The class also
 * builds a tree model mirroring the data folder layout for that client's catalogs, and can print
 * any such tree.
 */
package net.dalmedex.icebox.catalogWizard.constants;

import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.utility.XMLUtility;
import net.dalmedex.icebox.catalogWizard.wrapper.structures.Catalog;

public class DirectoryStructure {	
	
	public static String getCatalogsFolder(){
		return generateFilePath(Registry.getWorkingFolder(),CATALOGS_FOLDER_NAME);
	}
	
	/**
	 * The date comes before the abbreviation here, while getCatalogsClientFolder skips the date
	 * level, so the two families of getters point into different trees.
	 */
	public static String getCatalogsDateFolder(){
		return generateFilePath(getCatalogsFolder(),Registry.getClient().getCatalogCreateDate());
	}
	
	public static String getCatalogsDateClientFolder(){
		return generateFilePath(getCatalogsDateFolder(),Registry.getClient().getAbbreviation());
	}
	
	public static String getCatalogsDateClientCatalogFolder(String catalog){
		return generateFilePath(getCatalogsDateClientFolder(),catalog);
	}
	
	public static String getCatalogsClientFolder(){
		return generateFilePath(getCatalogsFolder(),Registry.getClient().getAbbreviation());
	}
	
	public static String getCatalogsClientCatalogFolder(String catalog){
		return generateFilePath(getCatalogsClientFolder(),catalog);
	}
	
	/**
	 * Starts from the catalog root rather than the working folder: the root, then the view, then
	 * the catalog, then the images folder.
	 */
	public static String getClientCatalogImagesPath(String cView, String catalog){
		return generateFilePath(getClientCatalogPath(),cView,catalog,CATALOG_IMAGE_FOLDER_NAME);
	}
	
	/**
	 * The catalog root is used when it has non-blank text, otherwise the ice root. Forward slashes
	 * become backslashes. When both roots are null or blank, the crash handler is called before
	 * the value is returned.
	 */
	public static String getClientCatalogPath(){
		String path = IceBoxApp.CATALOG_ROOT;
		if(path == null || path.trim().length() == 0)
			path = IceBoxApp.ICE_ROOT;
		//format path
		if(path != null && path.trim().length() != 0){
			path = path.replace("/","\\");			
		}else{
			IceExceptionHandler.handleCrash("Failed to load root directory", new Throwable());
		}		
		return path;
	}
	
	public static String getCatalogsClientTexturesFolder(){
		return generateFilePath(getCatalogsClientFolder(),CATALOG_TEXTURES_FOLDER_NAME);
	}
	
	public static String getCatalogsClientCatalogASEFolder(String catalog){
		return generateFilePath(getCatalogsClientCatalogFolder(catalog),CATALOG_ASE_FOLDER_NAME);
	}
	
	public static String getCatalogsClientCatalogSVGFolder(String catalog){
		return generateFilePath(getCatalogsClientCatalogFolder(catalog),CATALOG_SVG_FOLDER_NAME);
	}
	
	public static String getCatalogsClientCatalogCADFolder(String catalog){
		return generateFilePath(getCatalogsClientCatalogFolder(catalog),CATALOG_CAD_FOLDER_NAME);
	}
	
	public static String getCatalogsClientCatalogCAD2DFolder(String catalog){
		return generateFilePath(getCatalogsClientCatalogCADFolder(catalog),CATALOG_CAD_2D_FOLDER_NAME);
	}
	
	public static String getCatalogsClientCatalogCAD3DFolder(String catalog){
		return generateFilePath(getCatalogsClientCatalogCADFolder(catalog),CATALOG_CAD_3D_FOLDER_NAME);
	}
	
	public static String getCatalogsClientCatalogImagesFolder(String catalog){
		return generateFilePath(getCatalogsClientCatalogFolder(catalog),CATALOG_IMAGE_FOLDER_NAME);
	}
	
	public static String getDataFolder(){
		return generateFilePath(Registry.getWorkingFolder(), DATA_FOLDER_NAME);
	}
	
	/**
	 * The data tree is keyed by the client's full name, whereas the catalogs tree uses the
	 * abbreviation.
	 */
	public static String getDataClientFolder(){
		return generateFilePath(getDataFolder(),Registry.getClient().getName());
	}
	
	public static String getDataClientDateFolder(){
		return generateFilePath(getDataClientFolder(),Registry.getClient().getCatalogCreateDate());
	}
	
	public static String getDataClientDateSIFFolder(){
		return generateFilePath(getDataClientDateFolder(),CATALOG_SIF_FOLDER_NAME);
	}
	
	public static String getDataClientDateXRefFolder(){
		return generateFilePath(getDataClientDateFolder(),CATALOG_XREF_FOLDER_NAME);
	}
	
	public static String getDataClientDateAnalysisFolder(){
		return generateFilePath(getDataClientDateFolder(),CATALOG_ANALYSIS_FOLDER_NAME);
	}
	
	/**
	 * Gives the same path as getDataClientDateFolder, built from three parts in one call instead
	 * of nested calls.
	 */
	public static String getScratchSQLFolder(){
		return generateFilePath(getDataFolder(), Registry.getClient().getName(), Registry.getClient().getCatalogCreateDate());
	}
	
	public static String getScratchImportFolder(){
		return "";
	}
	
	/**
	 * Example with a backslash separator: the parts "C:\work\" and "Data" join to
	 * "C:\work\\Data\", and cleanup gives "C:\work\Data". A null part becomes the text "null", by
	 * Java string concatenation.
	 */
	public static String generateFilePath(String... strs){
		String fullPath = "";
		for(int x = 0; x < strs.length; x++){
			fullPath += strs[x] + File.separator;
		}		
		return removeDuplicateSeparators(fullPath);
	}
	
	// collapses repeated separators and drops the last character (the trailing separator)
	public static String removeDuplicateSeparators(String str){
		String returnStr = "";
		// A separator is kept only when the next character is not one, so each run keeps its last
		// separator. For "a//b/" with a slash separator, the loop keeps a, skips the first slash,
		// keeps the second slash and b, and never reaches the final slash, giving "a/b". Empty
		// input gives an empty string.
		for(int x = 0; x < str.length()-1; x++){
			if(str.charAt(x) == File.separatorChar && str.charAt(x+1) == File.separatorChar){
				continue;
			}else{
				returnStr += str.toCharArray()[x];
			}
		}
		return returnStr;	
	}
	
	public static final String CATALOGS_FOLDER_NAME = "Catalogs";
	public static final String CATALOG_ASE_FOLDER_NAME = "ASE";
	public static final String CATALOG_SVG_FOLDER_NAME = "SVG";
	public static final String CATALOG_CAD_FOLDER_NAME = "CAD";
	public static final String CATALOG_CAD_2D_FOLDER_NAME = "2D";
	public static final String CATALOG_CAD_3D_FOLDER_NAME = "3D";
	public static final String CATALOG_IMAGE_FOLDER_NAME = "Images";
	public static final String CATALOG_TEXTURES_FOLDER_NAME = "Textures";
	public static final String DATA_FOLDER_NAME = "Data";
	public static final String CATALOG_SIF_FOLDER_NAME = "SIF";
	public static final String CATALOG_XREF_FOLDER_NAME = "XRef";
	public static final String CATALOG_ANALYSIS_FOLDER_NAME = "Analysis";

	/**
	 * Builds the tree Data, then the client name, then the catalog date. Under the date sit SIF
	 * and XRef, each with one child per catalog short name, followed by one Assets node per
	 * catalog holding that catalog with 2D, 3D and Images children. With no catalogs, SIF and XRef
	 * have no children and no Assets node is added.
	 */
	public static DefaultTreeModel createDataDirectoryStructure(){
		//create root
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(DATA_FOLDER_NAME);
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		DefaultMutableTreeNode mfgTreeNode, folderTreeNode;		
		
		//add SIF node
		folderTreeNode = new DefaultMutableTreeNode(CATALOG_SIF_FOLDER_NAME);
		for(int x = 0; x < Registry.getClient().getCatalogs().size(); x++){
			String catalog = (Registry.getClient().getCatalogs().get(x)).getShortName();
			folderTreeNode.add(new DefaultMutableTreeNode(catalog));				
		}
		
		//add XRef node
		DefaultMutableTreeNode xrefTreeNode = new DefaultMutableTreeNode(DirectoryStructure.CATALOG_XREF_FOLDER_NAME);
		for(int x = 0; x < Registry.getClient().getCatalogs().size(); x++){
			String catalog = (Registry.getClient().getCatalogs().get(x)).getShortName();
			xrefTreeNode.add(new DefaultMutableTreeNode(catalog));				
		}
		
		//add create date node
		DefaultMutableTreeNode dateTreeNode = new DefaultMutableTreeNode(Registry.getClient().getCatalogCreateDate());	
		// SIF and XRef are attached before the loop, so they come ahead of every Assets node among
		// the date node's children.
		dateTreeNode.add(folderTreeNode);
		dateTreeNode.add(xrefTreeNode);
		
		//add client node folders given for each catalog create date
		DefaultMutableTreeNode clientTreeNode;
		for(int x = 0; x < Registry.getClient().getCatalogs().size(); x++){
			//add catalog node folders for 2D, 3D and Images
			String catalog = (Registry.getClient().getCatalogs().get(x)).getShortName();
			clientTreeNode = new DefaultMutableTreeNode(catalog);
			clientTreeNode.add(new DefaultMutableTreeNode("2D"));
			clientTreeNode.add(new DefaultMutableTreeNode("3D"));
			clientTreeNode.add(new DefaultMutableTreeNode("Images"));
			
			//add folder to date folder
			DefaultMutableTreeNode assetsTreeNode = new DefaultMutableTreeNode("Assets");			
			assetsTreeNode.add(clientTreeNode);
			dateTreeNode.add(assetsTreeNode);
		}
		mfgTreeNode = new DefaultMutableTreeNode(Registry.getClient().getName());
		mfgTreeNode.add(dateTreeNode);

		// Only the model is returned; its root is the Data node made first, which now holds the
		// whole client branch.
		root.add(mfgTreeNode);
		return treeModel;
	}
	
	/**
	 * Prints the node's text after the prefix from XMLUtility.makeTabs(indent), then recurses into
	 * each child with indent plus one. The output lists the tree depth first, each parent before
	 * its children; pass 0 for the top node.
	 */
	public static void printTree(DefaultMutableTreeNode aNode, int indent) {
		String output;
		String tabs = XMLUtility.makeTabs(indent);
		output = tabs + aNode.toString();
		System.out.println(output);
		
		//loop child elements
		for(int x = 0; x < aNode.getChildCount(); x++){
			//recursively call method to display child elements
			printTree((DefaultMutableTreeNode)aNode.getChildAt(x), indent+1);
		}
	}
}
