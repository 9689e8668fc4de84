package net.dalmedex.icebox.palette.utilities;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;
import com.dalmedex.icebox.icecore.vfs.IceResourceManager;
import com.dalmedex.vfs.file.VirtualFile;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.lanmerex.IceApp;
import net.lanmerex.IceEnvironment;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.Render2DPrint;
import net.lanmerex.icebox.log.reporter.StampLoadErrorDialog;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogManager;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.TypeFilter;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icebox.palette.Category;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.brokers.ISFStampBroker;
import net.dalmedex.icebox.palette.brokers.SessionStampBroker;
import net.dalmedex.icebox.palette.brokers.stamps.ISFStamp;
import net.dalmedex.icebox.palette.brokers.stamps.ISFStampImple;
import net.dalmedex.icebox.palette.brokers.stamps.StyleType;
import net.dalmedex.icebox.palette.brokers.stamps.corrupt.BlankStampImple;
import net.dalmedex.icebox.palette.exceptions.InvalidStampException;
import net.dalmedex.icebox.palette.exceptions.StampErrorMessage;
import net.dalmedex.icebox.palette.exceptions.StampErrorMessagesContainer;
import net.dalmedex.icebox.palette.insertion.Inserter;
import net.dalmedex.icebox.palette.ui.Ice2dProductPalette;
import net.dalmedex.icebox.palette.ui.PaletteTreeFilter;
import net.dalmedex.icebox.palette.ui.ProductPaletteFilteredTreeModel;
import net.dalmedex.icebox.palette.ui.ProductPaletteTreeCellRendered;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.inventory.palette.brokers.stamps.StockStampImple;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceProductPaletteAdapter;

import org.apache.log4j.Logger;

/**
 * Static helpers around the single shared palette tree: building it, converting paths, lookups and
 * session stamps. Most methods go through getPaletteTree() and need createProductPalette to have
 * run first.
 */
public class ProductPaletteUtilities {

    /**
     * This must stay declared above the color constants. Static fields initialize in textual
     * order, and getStampColor logs through this logger when a setting is malformed.
     */
    private static final Logger logger = Logger
            .getLogger(ProductPaletteUtilities.class);
    
    /**
     * Color for catalog stamps, read from the main state resource bundle
     * as "r,g,b". Defaults to blue if the value is missing or invalid.
     */
    public static final Color CATALOG_COLOR =
        getStampColor(IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE,
                "productPalette.catalogStampColor", null));
    /**
     * Color for ICE ITE stamps, read from the main state resource bundle
     * as "r,g,b". Defaults to blue if the value is missing or invalid.
     */
    public static final Color ICE_ITE_COLOR =
        getStampColor(IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE,
            "productPalette.iceIteStampColor", null));

    /**
     * Color for ICE ISF stamps, read from the main state resource bundle
     * as "r,g,b". Defaults to blue if the value is missing or invalid.
     */
    public static final Color ICE_ISF_COLOR =
        getStampColor(IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE,
            "productPalette.iceIsfStampColor", null));

    /**
     * Color for error stamps, read from the main state resource bundle
     * as "r,g,b". Defaults to blue if the value is missing or invalid.
     */
    public static final Color ERROR_STAMP_COLOR =
        getStampColor(IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE,
            "productPalette.iceErrorStampColor", null));

    /**
     * Color for information nodes in the palette, read from the main state
     * resource bundle as "r,g,b". Defaults to blue if the value is missing or invalid.
     */
    public static final Color INFORMATION_NODE_COLOR =
        getStampColor(IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE,
            "productPalette.informationNodeColor", null));

    /** Color for the ITE stamps created by the user. */
    public static final Color USER_ITE_COLOR =
        getStampColor(IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE,
            "productPalette.userIteStampColor", null));
    
    /** Color for ISF stamps created by the user. */
    public static final Color USER_ISF_COLOR =
        getStampColor(IceApp.getPropertyValue(IceApp.MAINSTATE_RESOURCE_BUNDLE,
            "productPalette.userIsfStampColor", null));

	/**
	 * Null until createProductPalette runs; shared by all static methods.
	 */
	private static PaletteTree paletteTree = null;

	/**
	 * One bucket per ISF type, set through setISFBucket and null until then.
	 */
	private static Category wallISFRoot = null;
	private static Category doorISFRoot = null;
	private static Category sheetsISFRoot = null;
	
	/**
	 * Cache for getSkeletonFile, filled on its first call.
	 */
	private static Collection<VirtualFile> processedSkeletonFiles = null;
	
	/**
	 * Static factory method. Builds the palette tree on the first call. The world tree builder
	 * and the 2D panel call it at start on two threads: the second waits for the first's tree.
	 * 
	 * @return PaletteTree containing all added stamps.
	 */
	public static synchronized PaletteTree createProductPalette() {
		
		// Only the first call builds the tree. It is assigned before buildStampTree, so after a
		// load failure reported to handleCrash the partly built tree stays cached and is returned
		// on later calls.
		if (paletteTree == null) {
			Catalog[] catalogParts = CatalogManager.getloadedCatalogs();
			// No loaded catalogs is treated as an empty catalog list.
			if (catalogParts == null) {
				catalogParts = new Catalog[0];
			}
			
			String catalogRootPath = ProductPaletteUtilities.getProductPaletteCatalogPath();
			String userTypicalRootPath = IceApp.getUserTypicalDir();
			String iteRootPath = ProductPaletteUtilities.getProductPaletteITERoot();
			ArrayList<String> iteRootPaths = loadITEPaths();
			String productPaletteRootPath = ProductPaletteUtilities
					.getProductPaletteRoot();
			
			/* Get the location of the ice isf root */
			String[] iceISFRootPath = ProductPaletteUtilities.getIceISFRoot();
			
			/* Get the location of the user isf root */
			String userISFRootPath = getUserIsfRoot();
			
			ArrayList<VirtualFile> skeletonFiles = loadSkeletonFiles();
			
			paletteTree = new PaletteTree(productPaletteRootPath,
				catalogParts, catalogRootPath, iteRootPath,
				userTypicalRootPath, iteRootPaths, iceISFRootPath,
				userISFRootPath, skeletonFiles);
				try {
					paletteTree.buildStampTree();
				}
				catch (InvalidStampException ise) {
					IceExceptionHandler.handleCrash("Palette tree failed to load " +
						ise.getMessage(), ise);
				}
				catch (IOException ioe) {
					IceExceptionHandler.handleCrash("Palette tree failed to load " +
							ioe.getMessage(), ioe);
				}
		}
		return paletteTree;
	}
	
	/**
	 * Plugin skeleton files come first and are added only if they exist. Configured ones follow
	 * and are not checked for existence.
	 */
	protected static ArrayList<VirtualFile> loadSkeletonFiles(){
		ArrayList<VirtualFile> skeletonFiles = new ArrayList<VirtualFile>();
		VirtualFile[] pathList = getSkeletonFile();
		
		loadSkeletonFilePathsFromPlugins(skeletonFiles);
		
		for(int i=0;i<pathList.length;++i){
			skeletonFiles.add(pathList[i]);
		}
		
		return skeletonFiles;
	}
	
	/**
	 * Plugin paths come first, then the configured ';'-separated list. The combined list is
	 * cleared of empty, repeated and nested paths.
	 */
	protected static ArrayList<String> loadITEPaths(){

		ArrayList<String> itePaths = new ArrayList<String>();
		loadITEPathsFromPlugins(itePaths);
		String userPathList = getProductPaletteITEPaths();
		String[] pathList = userPathList.split(";");
		
		for(int i=0; i<pathList.length;++i){
			itePaths.add(pathList[i]);
		}
		
		return removeDuplicatedPaths(itePaths);
	}
	
	/**
	 * Drops empty entries and any path that equals or lies below another entry, comparing whole
	 * segments after splitting on '/' or '\'. Survivors are rebuilt with '/' and a trailing '/'.
	 * For example, "C:\ite\" and "C:/ite/walls" leave only "C:/ite/".
	 */
	private static ArrayList<String> removeDuplicatedPaths(ArrayList<String> dirty) {
		// First convert into array lists of paths
		ArrayList<String[]> preClean = new ArrayList<String[]>(dirty.size());
		for (int i = 0; i < dirty.size(); ++i) {
			String[] path = dirty.get(i).split("/|\\\\");
			
			// skip empty paths
			if (path.length == 1 && path[0].isEmpty()) {
				continue;
			}
			
			preClean.add(path);
		}

		// filter out duplicate/child paths
		ArrayList<String[]> secondaryPruner = new ArrayList<String[]>();
		for (int i = 0; i < preClean.size(); ++i){
			String[] path = preClean.get(i);
			
			// if we are already going to remove this child, ignore it.
			if (secondaryPruner.contains(path)) {
				continue;
			}
			
			for (int j = 0; j < preClean.size(); ++j) {
				if (j == i) {
					continue;
				}
				
				// if we are already going to remove the candidate parent, skip it
				if (secondaryPruner.contains(preClean.get(j))) {
					continue;
				}
				
				// remove the child
				String[] parent = preClean.get(j);
				if (isChild(path, parent)){
					secondaryPruner.add(path);
					break;
				}
				
			}
		}
		preClean.removeAll(secondaryPruner);
		
		// rebuild the pure paths as strings
		ArrayList<String> strippedDown = new ArrayList<String>();
		for (String[] cleanPath : preClean) {
			StringBuilder cleanPathStringBuilder = new StringBuilder();
			for (String pathElement : cleanPath) {
				cleanPathStringBuilder.append(pathElement);
				
				// Empty segments, such as those from a doubled separator, are written without a
				// '/', so "a//b" comes back as "a/b/".
				if (!pathElement.isEmpty()) {
					cleanPathStringBuilder.append("/");
				}
			}
			strippedDown.add(cleanPathStringBuilder.toString());
		}
		
		return strippedDown;
	}
	
	/**
	 * True when parent equals child or is a whole-segment prefix of it. ["a","b"] is a parent of
	 * ["a","b","c"] but not of ["a","bc"]. Each step copies the array one segment shorter.
	 */
	private static boolean isChild(String[] child, String[] parent) {
		String[] childCursor = child;
		while (childCursor.length > 0) {
			if (Arrays.equals(childCursor, parent)) {
				return true;
			} else {
				childCursor = Arrays.copyOf(childCursor, childCursor.length - 1);
			}
		}
		return false;
	}

	protected static void loadSkeletonFilePathsFromPlugins(ArrayList<VirtualFile> skeletonFiles){
		
		for(IceProductPaletteAdapter adapter:PluginManager.getProductPaletteCustomizer()
				.getIceProductPaletteAdapters()){
			List<String> files = adapter.getSkeletonFiles();
			if(files!=null){
				for(String file:files){
					VirtualFile addVirtualFile = IceResourceManager.getFile("/Property_Files/skeletons/"+file);
					if(addVirtualFile.exists()){
						skeletonFiles.add(addVirtualFile);
					}
				}
			}
		}
	}
	
	protected static void loadITEPathsFromPlugins(ArrayList<String> itePaths){
		for(IceProductPaletteAdapter adapter:PluginManager.getProductPaletteCustomizer()
				.getIceProductPaletteAdapters()){
			List<String> pluginPaths = adapter.getITEPaths();
			if(pluginPaths!=null){
				itePaths.addAll(pluginPaths);
			}
		}
	}
	
	/**
	 * Returns null when user ISFs are not to be loaded; otherwise the configured user root below
	 * the user style path.
	 */
	private static String getUserIsfRoot() {
    	String userISFRootPath = null;
    	if (shouldLoadProductPaletteUserISFs()) {
    		userISFRootPath = Path.USER_STYLE_PATH + getProductPaletteUserISFRoot();
    	}
		return userISFRootPath;
	}

	public static PaletteTree getPaletteTree() {
		return paletteTree;
	}
	
	/**
	 * Needs createProductPalette to have run. Splits on '/' only and keeps empty segments, so
	 * "/Walls" gives ["", "Walls"].
	 */
	public static boolean pathExists(String path) {
		String[] pathElements = path.split("/");
		Queue<String> pathSegments =  convertPath(pathElements);
		return paletteTree.getNode(pathSegments) != null;
	}
	
	public static Queue<String> getStylePath( ISF_TYPE stypeType, String styleName) {
		Queue<String> path = new LinkedList<String>();
		String[] pathSegments = styleName.split("/");
		
		for (String segment : pathSegments) {
			path.add(segment);
		}
		
		return path;
	}

	/**
	 * For a stamp, the search starts at its containing category. The path must resolve to a node,
	 * and any other node kind is rejected.
	 */
	public static DrawMode getCategoryDefaultDrawMode(Queue<String> path) {
		DefaultMutableTreeNode node = getPaletteTree().getNode(path);
		PaletteNode pNode = (PaletteNode)node.getUserObject();
		DrawMode drawMode = null;
		if (pNode.isStamp()) {
			drawMode = getCategoryDefaultDrawMode((DefaultMutableTreeNode)node.getParent());
		}
		else if (pNode.isCategory()) {
			drawMode = getCategoryDefaultDrawMode(node);
		}
		else {
			throw new IllegalArgumentException("The Path provided does not point" +
					" to a Category[" + pNode.getPath()+"]");
		}
		return drawMode;
	}
	
	/**
	 * Walks from the node up to the root and returns the first default draw mode that is not NONE.
	 * A category thus inherits from its nearest ancestor that sets one, and NONE is returned if
	 * none do. Every node on the way must hold a Category.
	 */
	public static DrawMode getCategoryDefaultDrawMode(DefaultMutableTreeNode node) {
		DrawMode mode = DrawMode.NONE;
		TreeNode cursor = node;
		while (mode == DrawMode.NONE &&
				cursor != null) {
			Category cat = (Category)((DefaultMutableTreeNode)cursor).getUserObject();
			DrawMode catDrawMode = cat.getDefaultDrawMode();
			if (catDrawMode != DrawMode.NONE) {
				mode = catDrawMode;
			}
			cursor = cursor.getParent();
		}
		return mode;
	}
	
	/**
	 * Deletes the DWL frame style with matching name from the palette
	 * and optionally from disk.
	 * 
	 * @return true, if style was completely deleted.
	 */
	public static boolean deleteStyle(String styleName, boolean fromDisk) {
		if (fromDisk) {
			return deleteStyleFromDisk(styleName);
		}
		else {
			/*
			 * Remove Style from in memory library.
			 */
			@SuppressWarnings("deprecation")
			HashMap<?, ?> styles =  CoreFrameFactory.getWorldFrameStylesLib();
			if (styles != null) {
				styles.remove(styleName);
			}
		}
		return true;
	}

	/**
	 * Deletes the DWL Frame Style and its PNG icon from disk.
	 * 
	 * @param framestyleName name of the style
	 * @return true if both the style file and its icon were deleted
	 */
	public static boolean deleteStyleFromDisk(String framestyleName) {
		
		/* try getting styles from user dir */
		File fsFile   = new File( IceBoxApp.SAVE_DWL_FRAME_STYLE_FOLDER + framestyleName + ".xml");
		
		/* Failed to get the xml Style, try the isf file in the same directory */
		if(!fsFile.canRead()) {
			// Lookup order is .xml then .isf in the save folder, then .isf in the user frame style
			// folder. The last candidate is used even when it is unreadable.
			fsFile = new File(IceBoxApp.SAVE_DWL_FRAME_STYLE_FOLDER + framestyleName + ".isf");
		}
			
		if(!fsFile.canRead()) {
			/* try getting frame styles from the user frame style folder */
			fsFile = new File(Path.USER_FRAMESTYLE_FOLDER_NAME + framestyleName + ".isf");
		}
		
		// Check for PNG - to delete
		File fsPNGImage = getIconFileForStamp(fsFile,
				fsFile.getName().endsWith(".xml") ? ".xml" : ".isf", ".png");
		boolean deletedPngFile = false;
		if(fsPNGImage!=null) {
			//need to remove cached image:
			ImagePool.getImagePool().reloadTexture(fsPNGImage);
			deletedPngFile = fsPNGImage.delete();
		}
		
		// The icon has already been deleted at this point. The result is true only when both files
		// are gone.
		return fsFile.delete() && deletedPngFile;
	}
	
	/**
	 * Find a typical node based on name and DWL_Frame_Style_Type.
	 * <p>
	 * NOTE: Does not check "Solution Database Path" attribute.
	 * 
	 * @param typicalName name of the style stamp
	 * @param styleType type of the style stamp
	 * @return the solution, or null if none was found or it failed to load
	 */
	public static Solution getSolutionForStyle(String typicalName, StyleType styleType) {
		
    	/* iterate through the palette tree and find the solution tree nodes */
    	@SuppressWarnings("unchecked")
		Enumeration<DefaultMutableTreeNode> enumerate = (Enumeration) getPaletteTree().getRootNode().breadthFirstEnumeration();
    	DefaultMutableTreeNode tmpNode;
    	PaletteNode tmpStampNode;

    	// Breadth-first, so the shallowest match wins. A stamp that fails to load is replaced by a
    	// blank stamp, an error dialog is shown, and the search continues to later matches.
    	while(enumerate.hasMoreElements()){
    		tmpNode = enumerate.nextElement();
    		tmpStampNode = (PaletteNode) tmpNode.getUserObject();
			if (tmpStampNode.isStamp() && ((Stamp) tmpStampNode).isISF()
					&& ((ISFStamp) tmpStampNode).getStyleType() == styleType
					&& tmpStampNode.getName().equals(typicalName)) {
				try {
					return ((Stamp) tmpStampNode).getSolution();
				} catch (IOException ioe) {
					handleBrokenTypical(((Stamp) tmpStampNode), ioe);
				}
			}
    	}
    	return null;
	}
	
	
	public static Collection<Solution> getAllSolutions(boolean allowPartial) {
		Collection<Solution> solutions = new ArrayList<Solution>();
		
    	/* iterate through the palette tree and find the solution tree nodes */
    	@SuppressWarnings("unchecked")
		Enumeration<DefaultMutableTreeNode> enumerate = (Enumeration) getPaletteTree().getRootNode().breadthFirstEnumeration();
    	DefaultMutableTreeNode tmpNode;
    	PaletteNode tmpStampNode;
    	Stamp stamp;

    	while(enumerate.hasMoreElements()){
    		tmpNode = enumerate.nextElement();
    		tmpStampNode = (PaletteNode) tmpNode.getUserObject();
			// Stamps that fail to load are replaced without a dialog and left out of the result.
			if (tmpStampNode.isStamp()) {
				stamp = (Stamp)tmpStampNode;
				if (stamp.isITE() || stamp.isISF()) {
					try {
						solutions.add(stamp.getSolution());
					} catch (IOException e) {
						handleBrokenTypical(stamp, false, e); // no error dialog here
					}
				}
			}
    	}
		return solutions;
	}

	/**
	 * Converts a file path from "/File/Path/asdf.ext1" to "/File/Path/asdf.ext2"
	 * 
	 * @param file the stamp file
	 * @param startExtension extension to replace
	 * @param endExtension replacement extension
	 * @return the icon file
	 */
	public static File getIconFileForStamp(File file, String startExtension,
			String endExtension) {
		// replace swaps every occurrence anywhere in the absolute path, not just the ending.
		// "/styles/oak.isf" becomes "/styles/oak.png", but "/a.isf/b.isf" becomes "/a.png/b.png".
		return new File(file.getAbsolutePath().replace(startExtension,
				endExtension));
	}

	/**
	 * Converts the file path into a queue for easy insertion and retrieval to the
	 * PaletteTree.
	 *  
	 * @param root the root folder; path segments stop at a folder with its name
	 * @param file the file, which must not be a directory
	 * @return the folder names between root and file
	 */
	public static Queue<String> getPath(File root, File file) {
		
		if(file.isDirectory()) {
			throw new IllegalArgumentException("Given java.io.File is a directory.");
		}
		
		LinkedList<String> pathSegments = new LinkedList<String>();
		
		// NOTE: Pathnames returned from File.getParentFile are
		//       lacking a slash at the end of the pathname
		File pathSegment = file.getParentFile();
		// Stops at the first ancestor whose name, not full path, equals the root's name; the root
		// and the file are excluded. Root ".../palette" with file "/x/palette/Walls/Oak/a.isf"
		// gives [Walls, Oak], each passed through revertFolderName. If no ancestor matches, every
		// ancestor up to the filesystem root is included.
		while (pathSegment != null
				&& !pathSegment.getName().equals(root.getName())) {
			pathSegments.addFirst(GuiUtilities
					.revertFolderName(pathSegment.getName()));
			pathSegment = pathSegment.getParentFile();
		}
		
		return pathSegments;
	}

	/**
	 * Converts the file path into a queue for easy insertion and retrieval to the
	 * PaletteTree.
	 *  
	 * @param rootName name of the root, which is always the first segment
	 * @param file the file to convert
	 * @return the path segments from rootName to the file
	 */
	public static LinkedList<String> getPath(String rootName, File file) {
		
		LinkedList<String> pathSegments = new LinkedList<String>();
		
		File pathSegment = file;
		// Unlike the File overload, names are not reverted, the file's own name is kept, and
		// rootName is prepended even if no ancestor matched. rootName "Palette" with relative file
		// "Walls/a.ite" gives [Palette, Walls, a.ite].
		while (pathSegment != null
				&& !pathSegment.getName().equals(rootName)) {
			pathSegments.addFirst(pathSegment.getName());
			pathSegment = pathSegment.getParentFile();
		}
		pathSegments.addFirst(rootName);
		return pathSegments;
	}
	
	/**
	 * Converts a TreePath object to a string array
	 * 
	 * @param treePath the path to convert
	 * @return the string values of the path components
	 */
    public static String[] getPath(TreePath treePath) {
    	String[] path = new String[treePath.getPathCount()];
    	for (int i = 0; i< treePath.getPathCount(); i++){
    	 // Uses each component's toString, not the PaletteNode name.
    	 path[i] = treePath.getPathComponent(i).toString();
    	}
    	return path;
    }
	
	/**
	 * Walks up the given path until it reaches a node that is not a leaf.
	 * 
	 * @param treePath the selected path
	 * @return the path of the closest non-leaf node, or null
	 */
	public static TreePath getSelectFolderPath(TreePath	 treePath){
		DefaultMutableTreeNode cursor;
		TreePath pathCursor = treePath;
		
		if(treePath != null){
			cursor = (DefaultMutableTreeNode) treePath.getLastPathComponent();
			// Returns null for null input, or when no node up the path has children.
			while (pathCursor != null && cursor.isLeaf()){
				pathCursor = pathCursor.getParentPath();
				if(pathCursor != null){
					cursor = (DefaultMutableTreeNode) pathCursor
							.getLastPathComponent();
				}
			}
		}
		return pathCursor;
	}
	
	/**
	 * Converts the full path of a Stamp to a String 
	 * 
	 * @param selPath
	 * @return
	 */
	public static String convertPath(TreePath selPath) {		
		StringBuffer pathName = new StringBuffer();
		DefaultMutableTreeNode treeNode;
		PaletteNode paletteNode;
		Object[] nodeTrees = selPath.getPath();
		
		// Every name, including the last, is followed by '/', as in "Root/Walls/Oak/".
		for( int i = 0; i < nodeTrees.length; i++) {
			treeNode = (DefaultMutableTreeNode)nodeTrees[i];
			paletteNode = (PaletteNode)treeNode.getUserObject();
			pathName.append(paletteNode.getName());
			if(i < nodeTrees.length) {
				pathName.append("/");
			}
		}
		
		return pathName.toString();
	}

	/**
	 * Each segment is reverted and prefixed with '/', so [Walls, Oak] gives "/Walls/Oak". A null
	 * or empty path gives "".
	 */
	public static String getPathAsString(Queue<String> path) {
		StringBuilder s = new StringBuilder();
		if (path != null) {
			for (String segment : path) {
				segment = GuiUtilities.revertFolderName(segment);
				s.append("/" + segment);
			}
		}
		return s.toString();
	}

	/**
	 * Converts an array of path segments to a queue of path segments.
	 * 
	 * @param right the path segments
	 * @return the path segments in the same order
	 */
	public static Queue<String> convertPath(String[] right) {
		
		// Keeps order and empty segments, and builds a new list on each call.
		LinkedList<String> path = new LinkedList<String>();
		for(int i=0;i<right.length;++i) {
			path.addLast(right[i]);
		}
	
		return path;
	}

	/**
	 * Goes through the Palette tree and finds all the ITE solutions added to the palette tree during
	 * a session.
	 * 
	 * @return A collection of ITE solutions
	 */
	public static Collection<Solution> getSessionITEs() {
		Collection<Solution> solutions = new ArrayList<Solution>();
		
    	@SuppressWarnings("unchecked")
		Enumeration<DefaultMutableTreeNode> enumerate = (Enumeration) getPaletteTree().getRootNode().breadthFirstEnumeration();
    	DefaultMutableTreeNode tmpNode;
    	PaletteNode tmpStampNode;
    	Stamp stamp;
    	
    	while(enumerate.hasMoreElements()){
    		tmpNode = enumerate.nextElement();
    		tmpStampNode = (PaletteNode) tmpNode.getUserObject();
			if (tmpStampNode.isStamp()) {
				stamp = (Stamp)tmpStampNode;
				
				// Load failures here are only logged; the stamp is not replaced.
				if (stamp.containsSessionSolution() && stamp.isITE()) {
					try {
						solutions.add(stamp.getSolution());
					} catch (IOException e) {
						logger.error(e.getStackTrace(), e);
					}
				}
			}
    	}
		return solutions;		
	}

	/**
	 * Adds the typical solutions and icons back to the palette tree. The tree path is taken
	 * from the solution's relative tree path, or else from its icon file name.
	 * 
	 * @param solutions typicals to be added
	 */
	public static void populateSessionITEs(Collection<Solution> solutions) {
		for (Solution solution : solutions) {
			// The solution is re-solved before its icon is rendered. Headless runs get no icon.
			solution.reSolveSolution();
			Image icon =  
					GraphicsEnvironment.isHeadless()?null:Render2DPrint.getIconFromSolution(solution, false, null);
			LinkedList<String> path;
			String relativeTreePath = solution.getRelativeTreePath();
			// The relative tree path is preferred; otherwise the icon file name gives the path.
			// Both are rooted at the palette root name and keep their last name.
			if (relativeTreePath != null) {
				path = getPath(getProductPaletteRoot(), 
						new File(relativeTreePath));
			}
			else {
				path = getPath(getProductPaletteRoot(), 
						new File(solution.getTypicalSolutionIconFileName()));
			}

			Stamp stamp = new SessionStampBroker().createStamp(solution, icon, path);
			try {
				getPaletteTree().addToTree(stamp);
			} catch (IllegalStateException ise) {
				logTypicalLoadException(stamp.getName(), "Duplicate palette tree entry." +
						" Path: " + getPathAsString(stamp.getPath()) + 
						" Typical Name: " + stamp.getName(), ise);
			}			
		}
	}
	
	/**
	 * Add a style to the palette tree during a session (didn't have one and now it was created).
	 * 
	 * @param style
	 * @param isSessionStyle
	 */
	public static void populateSessionISF(StyleInterface style, 
			boolean isSessionStyle) {
		// don't override if it has already been created in a way
		Queue<String> nodePath = convertPath((CoreFrameFactory.getUserStyles() + style.getFolderCategory()).split("/"));
		nodePath.add(style.getStyleName());
		
		// account for possibility of user "overwriting" a stock frame style
		DefaultMutableTreeNode node = getPaletteTree().getNode(nodePath);
		boolean allowCreate = true;
		// An existing entry at this path blocks creation unless it is deletable. A category there
		// fails the Stamp cast.
		if (node != null) {
			Stamp checkCreationNode = ((Stamp) node.getUserObject());
			allowCreate = checkCreationNode.isDeleteable();
		}
		
		if (allowCreate) {
			Stamp stamp = new ISFStampBroker().createStamp(style, !isSessionStyle);
			try {
				getPaletteTree().addToTree(stamp);
			} catch (IllegalStateException se) {
				logTypicalLoadException(stamp.getName(), "Duplicate palette tree entry." +
						" Path: " + getPathAsString(stamp.getPath()) + 
						" Style Name: " + stamp.getName(), se);
				// Unlike session ITEs, a duplicate here is logged, recorded and then rethrown to
				// the caller.
				throw se;
			}
		}
	}

	/**
	 * Removes ITE and ISF stamps from the palette tree that have been added during a session.
	 */
	public static void removeSessionStamps() {
		PaletteTree tree = getPaletteTree();
		
		@SuppressWarnings("unchecked")
		Enumeration<DefaultMutableTreeNode> breadthFirstEnum = (Enumeration) tree.getRootNode().breadthFirstEnumeration();
		DefaultMutableTreeNode tmpNode;
		PaletteNode paletteNode;
		Stamp stamp;
		ArrayList<DefaultMutableTreeNode> sessionNodeList = new ArrayList<DefaultMutableTreeNode>();
		
		while (breadthFirstEnum.hasMoreElements()) {
			tmpNode = breadthFirstEnum.nextElement();
			paletteNode = (PaletteNode)tmpNode.getUserObject();
			if (paletteNode.isStamp()) {
				stamp = (Stamp)paletteNode;
				if (stamp.containsSessionSolution()) {
					sessionNodeList.add(tmpNode);
				}
			}
		}
		
		// Nodes are collected first and removed only after the enumeration ends, because the
		// breadth-first enumeration walks the live tree.
		for (DefaultMutableTreeNode sessionNode : sessionNodeList) {
			tree.removeFromTree(sessionNode, true);
		}
	}

	/**
	 * Logs a load exception for a specific typical and adds it to the stamp error
	 * messages container.
	 * 
	 * @param typicalName name of the typical
	 * @param message the error message
	 * @param t the cause, may be null
	 */
	public static void logTypicalLoadException(String typicalName, String message, Throwable t) {
		// The message is always added to the shared error container, whether or not a cause is
		// given.
		if (t != null) {
			logger.warn(message, t);
		}
		else {
			logger.warn(message);
		}
		StampErrorMessage errorText = new StampErrorMessage(typicalName, message);
		StampErrorMessagesContainer.getInstance().addErrorMessage(errorText);
	}

	/**
	 * Tells the palette that a stamp has been selected and needs to update the elements in 
	 * the ribbon bar and canvas based on that selections. The work is scheduled on the
	 * ICE event queue.
	 *  
	 * @param path The path to the stamp.
	 */
	public static void handleStampSelect(final Queue<String> path) {
		// The path queue is read later on the ICE event queue, so callers must not change it after
		// this call.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable("stamp select") {
					@Override
					public void executeTask() {
						handleStampSelectRunnable(path);
					}
				});
	}
	
	@SuppressWarnings("all")
	private static String convertPathToString(Queue<String> pathChain) {
		// Joins segments with '|', so [Root, Walls, Oak] gives "Root|Walls|Oak", the form recorded
		// for user actions.
		StringBuilder sb = new StringBuilder();
		Iterator<String> pathIt = pathChain.iterator();
		while (pathIt.hasNext()) {
			if(sb.length() > 0) {
				sb.append("|");
			}
			sb.append(pathIt.next());
		}
		return sb.toString();
	}

	/**
	 * Run on the ICE event queue. It handles the real work of updating the ribbon
	 * and canvas when a stamp is selected in the palette.
	 * 
	 * @param pathChain The path to the stamp.
	 */
	private static void handleStampSelectRunnable(Queue<String> pathChain) {

		/*
		 * Find stamp node
		 */
		DefaultMutableTreeNode stampNode = getPaletteTree().getNode(pathChain);
		
		final PaletteNode paletteNode = (PaletteNode)stampNode.getUserObject();
		
		if (paletteNode.isStamp() == false) {
			throw new IllegalArgumentException("Provided path does not point to a" +
					" stamp Path["+paletteNode.getPath()+"]");
		}

		Stamp stamp = (Stamp)paletteNode;
		// get draw mode to be used
		DrawMode drawMode = null;
		// Stock stamps always use STAMP. Other stamps take only their parent category's own
		// default, without the ancestor walk done by getCategoryDefaultDrawMode.
		if (stamp instanceof StockStampImple) {
			drawMode = DrawMode.STAMP;
		}
		else {
			DefaultMutableTreeNode containingCategory = 
					(DefaultMutableTreeNode)stampNode.getParent();

			Category cat = (Category)containingCategory.getUserObject();
			drawMode = cat.getDefaultDrawMode();
		}
		try {
			
			Render2D r2d = IceBoxApp.getMainPanel().getRender2D();
			if (r2d != null) {
				/*
				 * Notify the stamp of the selection; the returned Inserter
				 * holds the draw modes and performs the insertion.
				 */
				final Inserter inserter = stamp.stampSelected(drawMode);
				Ice2dProductPalette prodPalette = r2d.getIce2dPanel().getIce2dProductPalette();
				
				if (prodPalette != null) {
					// Thread order: this method runs on the ICE queue, the palette UI is updated
					// on the Swing event thread, and only then is the insertion scheduled back
					// onto the ICE queue. The panel therefore shows the draw modes before
					// insertion starts.
					SwingUtilities.invokeLater(new Runnable(){
						@Override
						public void run() {
							
							// let the palette image panel know
							prodPalette.getProductPaletteImagePanel().setUserSelectedNode(paletteNode);
							
							// tell the Product palette inserter panel to sync those values.
							prodPalette.reflectInsertTypeOnProductPanel(inserter.getEnabledDrawModes(), inserter.getSelectedDrawMode());
							
							// enqueue the actual insertion event
							ICEEventQueue.scheduleEvent(new IceQueueExecutable("stamp inserter insert") {
									@Override
									public void executeTask() {
										try {
											inserter.insert(stamp.getSolution(), r2d);
										} catch (IOException e) {
											handleBrokenTypical(stamp, e);
										}
									}
								});
						}
					});
				} // end of: if(prodPalette != null)
			} // end of: if(r2d != null)
			// Recorded even when there is no render panel. Skipped when an IOException ends the
			// try block early.
			if (UserActionManager.shouldRecord() ) {
				UserActionManager.record("selectStamp", convertPathToString(pathChain), drawMode.getXMLName());
			}
		}
		catch (IOException e) {
			handleBrokenTypical(stamp, e);
		}
	}

	/**
	 * Handles failure to load typical.
	 * This function is public so that Stamp implementers can succinctly 
	 * deal with load failures.
	 * 
	 * @param stamp
	 * @param t
	 */
	public static void handleBrokenTypical(Stamp stamp, Throwable t) {
		handleBrokenTypical(stamp, true, t);
	}
	
	/**
	 * Replace Stamp node with a Blank Stamp node with text indicating typical failure.
	 * 
	 * @param stamp
	 * @param showErrorDialog
	 * @param t
	 */
	public static void handleBrokenTypical(Stamp stamp, boolean showErrorDialog, Throwable t) {
		// The blank replacement keeps file, name, price, path and dead-stamp state. The tree entry
		// is addressed by the stamp's path plus its name.
		Stamp replacementStamp = new BlankStampImple(stamp.getFile(),
				stamp.getName(), 
				"Failed to load Style or Typical: " + stamp.getErrorText(), 
				stamp.getPrice(), stamp.getPath(), stamp.getDeadStamp());
		
		Queue<String> path = stamp.getPath();
		path.add(stamp.getName());
		getPaletteTree().updateToTree(path, replacementStamp);
		logTypicalLoadException(stamp.getName(), "Failed to load Style or Typical: " + stamp.getErrorText(), t);
		// The dialog is never shown headless, even when requested.
		if(showErrorDialog && ! GraphicsEnvironment.isHeadless()) {
			StampLoadErrorDialog.showErrorDialog();
		}
	}
	
	/**
	 * Sets a JTree's selection path to the last child of the given DefaultMutableTreeNode
	 * 
	 * @param node to find the last child of.
	 * @param tree The JTree whose selection path will be set by the last child.
	 */
	public static void setSelectionPathToLastChild(DefaultMutableTreeNode node, JTree tree) {
		if (node != null) {
			// DefaultMutableTreeNode.getLastChild throws NoSuchElementException for a childless
			// node, so node must have at least one child.
			TreeNode lastChild = node.getLastChild();
			
			if (lastChild != null && lastChild instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode defaultMutableLastChild = (DefaultMutableTreeNode)lastChild;
				TreePath lastChildPath = new TreePath(defaultMutableLastChild.getPath());
				if(lastChildPath != null) {
					tree.setSelectionPath(lastChildPath);
				}
			}
		}
	}
	
	/**
	 * Sets a JTree's selection path to the parent of the node described by the given path.
	 * 
	 * @param path The path pointing to a node to find the parent of.
	 * @param tree The JTree whose selection path will be set by the parent.
	 */
	public static void setSelectionPathToParentFolder(Queue<String> path, JTree tree) {
		// The path must resolve to a node other than the root, or this fails on null.
		DefaultMutableTreeNode node = getPaletteTree().getNode(path);
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
		tree.setSelectionPath(new TreePath(parent.getPath()));
	}
	
	/**
	 * Parses a String with the format "r,g,b" into an instance of Color.
	 * 
	 * @param inputColor The String color to be parsed.
	 * @return A Color that is the parsed inputColor or blue if the inputColor was
	 *         null or not in a valid format.
	 */
	public static Color getStampColor(String inputColor) {
	    
		// Blue is the fallback for null, a wrong field count, non-numeric parts ("255, 0, 0" fails
		// on the spaces) and values outside 0–255. NumberFormatException and Color's range check
		// are both IllegalArgumentException and land in the catch. "255,128,0" gives
		// Color(255,128,0).
		Color toReturn = Color.BLUE;
		
		if (inputColor != null) {
			String rgbElements [] = inputColor.split(",");
			
		
			try{
			    if (rgbElements.length == 3) {
			        toReturn = new Color(Integer.parseInt(rgbElements[0]),
			                               Integer.parseInt(rgbElements[1]),
			                               Integer.parseInt(rgbElements[2]));
			    }
			    else {
			        throw new IllegalArgumentException("String: " 
			            + inputColor + ", is not a valid R,G,B color format.");
			    }
			}
			catch(IllegalArgumentException iae){
			  logger.error(iae);
			  iae.printStackTrace();
			}
		}
		
		return toReturn;
	}

	public enum ISF_TYPE {

		WALLS("Walls"),
		DOORS("Doors"),
		SHEETS("Sheets"),
		NONE("None");        
		
		private String id;
		private ISF_TYPE(String type) {
			this.id = type;
		}
		public String getId() {
			return id;
		}
		
		/**
		 * Matches the id exactly and case-sensitively, so "Walls" works but "WALLS" does not.
		 * Unknown or null input throws.
		 */
		public static ISF_TYPE getIsfType(String type) {
			ISF_TYPE matchingType = null;
			ISF_TYPE[] styleTypes = values();
			for (ISF_TYPE oneType : styleTypes) {
				if(oneType.getId().equals(type)) {
					matchingType = oneType;
					break;
				}
			}
			
			if(matchingType == null) {
				throw new IllegalArgumentException(type+" is not a valid STYLE_TYPE");
			}
			
			return matchingType;
		}
	}
		
	/**
	 * NONE has no bucket and throws. The result stays null until setISFBucket has stored that
	 * type.
	 */
	public static Category getISFBucket(ISF_TYPE isfType) {
		Category bucket = null;
		if (isfType.equals(ISF_TYPE.WALLS)) {
			bucket = wallISFRoot;
		}
		else if (isfType.equals(ISF_TYPE.DOORS)) {
			bucket = doorISFRoot;
		}
		else if (isfType.equals(ISF_TYPE.SHEETS)) {
			bucket = sheetsISFRoot;
		}
		else {
			throw new IllegalArgumentException("No isf bucket exists for " +
					"style type " + isfType.getId());
		}
		return bucket;
	}
	
	/**
	 * The bucket's own ISF type picks the slot; a later call for the same type replaces it.
	 */
	public static void setISFBucket(Category bucket) {
		ISF_TYPE isfType = bucket.getISFType();
		if (isfType.equals(ISF_TYPE.WALLS)) {
			wallISFRoot = bucket;
		}
		else if (isfType.equals(ISF_TYPE.DOORS)) {
			doorISFRoot = bucket;
		}
		else if (isfType.equals(ISF_TYPE.SHEETS)) {
			sheetsISFRoot = bucket;
		}
		else {
			throw new IllegalArgumentException("No isf bucket exists for " +
					"style type " + isfType.getId());
		}
	}

	/**
	 * Parsed once and cached, so later configuration changes are not seen. Blank entries are
	 * skipped. Each call returns a new array over the same cached files.
	 */
	public static VirtualFile[] getSkeletonFile() {
		
		if(processedSkeletonFiles == null) {
			processedSkeletonFiles = new ArrayList<VirtualFile>();
			String skeletonFileList = getProductPaletteSkeletonFiles();
			if( skeletonFileList != null) {				
				String[] skeletonFiles = skeletonFileList.split(";");
				for(int i=0;i<skeletonFiles.length;++i) {				
					if(!skeletonFiles[i].trim().isEmpty()) {
						VirtualFile skeletonFile = IceResourceManager.getFile("/Property_Files/skeletons/" 
								+ skeletonFiles[i]);
						processedSkeletonFiles.add(skeletonFile);
					}
				}
			}
		}
		return processedSkeletonFiles.toArray(new VirtualFile[0]);
	}
	
	/**
	 * A missing setting gives an empty array. Entries are not trimmed, and empty ones are kept.
	 */
	public static String[] getIceISFRoot() {
		String userStyleRoot = getProductPaletteIceISFRoot();
		if( userStyleRoot == null) {
			return new String[0];
		}
		return userStyleRoot.split(";");
	}
	
	/**
	 * Convenience method. Obtain the solution for Stamp at the given path.
	 * 
	 * Note: This method call will incur variable file access and parsing costs.
	 * 
	 * @param pathChain Path to a Stamp.
	 * @return Null If failed to load Stamp.
	 * @throws IllegalArgumentException if the path does not point to a Stamp.
	 */
	public static Solution getSolutionByPath(Queue<String> pathChain) {

		// The path must resolve to a node. A load failure replaces the stamp, shows the dialog and
		// returns null.
		DefaultMutableTreeNode stampNode = getPaletteTree().getNode(pathChain);
		
		PaletteNode stamp = (PaletteNode)stampNode.getUserObject();

		if (stamp.isStamp()) {
			try {
				return ((Stamp)stamp).getSolution();
			}
			catch (IOException e) {
				handleBrokenTypical((Stamp)stamp, e);
			}
		}
		else {
			throw new IllegalArgumentException("Path["+pathChain+"] does not point" +
					" to a Stamp");
		}
		return null;
	}

	/**
	 * Convenience method. Obtain the style by its name.
	 * 
	 * Note: The argument <tt>styleName</tt> is not a file name,
	 * or path, rather it is the style name.
	 * 
	 * @param styleName The style name 
	 * @return null If failed to find style
	 */
	public static ISFStampImple getISFStampByName(String styleName) {
		PaletteTree tree = getPaletteTree();
		DefaultMutableTreeNode rootNode = tree.getRootNode();
		// Searches the whole tree from the root.
		return getISFStampByName(tree, styleName, rootNode);
	}

	/**
	 * Finds the style by its name inside the ISF buckets of the given types.
	 */
	public static ISFStampImple getISFStampByName(PaletteTree paletteTree, 
			String styleName, ISF_TYPE... styleTypes) {

		Vector<DefaultMutableTreeNode> startingNodes =
				new Vector<DefaultMutableTreeNode>();
		Category isfBucket;
		for (ISF_TYPE type : styleTypes) {
			// Types whose bucket is not set yet are skipped; NONE throws.
			isfBucket = getISFBucket(type);
			if (isfBucket != null) {
				startingNodes.add(paletteTree.getNode(isfBucket.getFullPath()));
			}
		}
		ISFStampImple isfStamp = getISFStampByName(paletteTree, styleName, 
				startingNodes.toArray(new DefaultMutableTreeNode[startingNodes.size()]));
		return isfStamp;
	}

	/**
	 * Finds the style by its name below the given starting nodes.
	 */
	public static ISFStampImple getISFStampByName(PaletteTree paletteTree, 
			String styleName, DefaultMutableTreeNode... startingNodes) {
		ISFStampImple stamp = null;
		// Names unknown to StyleUtilities return null without searching. When several nodes match,
		// the first one collected, in starting-node order, wins.
		if (StyleUtilities.containsKey(styleName)) {
			
			PaletteTreeFilter filter = new PaletteTreeFilter() {
				@Override
				protected boolean showPaletteNode(PaletteNode node) {
					if (node.isStamp() && ((Stamp)node).isISF()) {
						return ((ISFStampImple)node).getName().equals(styleName);
					}
					return false;
				}
			};
			List<DefaultMutableTreeNode> foundNodes =
					new LinkedList<DefaultMutableTreeNode>();
			LinkedList<DefaultMutableTreeNode> skipped =
					new LinkedList<DefaultMutableTreeNode>();
			for (DefaultMutableTreeNode root : startingNodes) {
				filter.collectVisibleNodes(foundNodes, skipped , root, true);
			}
			if (foundNodes.isEmpty() == false) {
				stamp = (ISFStampImple)foundNodes.toArray(
						new DefaultMutableTreeNode[0])[0].getUserObject();
			}
		}
		return stamp;
	}

	public static PaletteNode getNodeByName(String styleName) {
		@SuppressWarnings("unchecked")
		Enumeration<DefaultMutableTreeNode> enumeration =
				(Enumeration) ProductPaletteUtilities.getPaletteTree().getRootNode().breadthFirstEnumeration();
		// Breadth-first and over every node kind, so a category with this name can be returned
		// before a deeper stamp.
		while (enumeration.hasMoreElements()) {
			PaletteNode node = (PaletteNode)enumeration.nextElement().getUserObject();
			if (node.getName().equals(styleName)) {
				return node;
			}
		}
		return null;
	}
	
	public static Vector<String> collectUsedStyleNames(Solution solution) {
		Vector<String> styleNames = new Vector<String>();
		IceAttributesProvisoryAspect aAttribute;
		// Breadth-first over the solution's entities. Names are not deduplicated.
		for (IceEntity entity : BreadthFirstIceEntityNodeIteration.iterable(solution)) {
			aAttribute = entity.findAspect(IceAttributesProvisoryAspect.class);
			if (aAttribute != null) {
				String styleName = aAttribute.stringValue("DWL_Frame_Style_Name");
				if (styleName != null) {
					styleNames.add(styleName);
				}
			}
		}
		return styleNames;
	}

	/**
	 * Returns the path of the ISF bucket for the given type, including the
	 * bucket's own name.
	 * 
	 * @param isfType
	 * @return Queue<String>
	 */
	static public Queue<String> getISFBucketPath(ISF_TYPE isfType) {
		// The bucket for this type must already be set, or this fails on null.
		Category isfBucket = getISFBucket(isfType);
		Queue<String> path = isfBucket.getPath();
		path.add(isfBucket.getName());
		return path;
	}
	
	/**
	 * constructTreePath
	 * Returns the TreePath to a tree node given it's TreePath as a string. the pathToNode parameter is
	 *  a '/' separated list of node leafs starting with the child of root.
	 *
	 * @param root
	 * @param pathToNode
	 * @return resultPath
	 */
	public static TreePath constructTreePath(TreeNode root, String pathToNode) {
		Vector<TreeNode> path = new Vector<TreeNode>();
		path.add(root);
		
		String[] pathNodes = pathToNode.split("/");
		
		TreeNode found;
		TreeNode treeNode = root;
		
		// A segment with no matching child is skipped, and the next segment is searched under the
		// last match. The result can be shorter than the segment list: "Walls/Missing/Oak" yields
		// root, Walls, Oak if Oak sits under Walls. Names are compared through toString.
		for (String nodeName : pathNodes) {
			found = null;
			for (Enumeration enumNode = treeNode.children(); enumNode.hasMoreElements();) {
				found = (TreeNode)enumNode.nextElement();
				if (nodeName.equals(found.toString())) {
					treeNode = found;
					path.add(treeNode);
					break;
				}
			}
	    }
	    return new TreePath(path.toArray(new TreeNode[path.size()]));
	}

	/**
	 * Inside the whole of the palette, this method will return the name of the first unused frame style
	 * starting at the frame style name specified (afterName).  If no unused name follows it, or if afterName
	 * appears nowhere throughout the list, the first unused frame style name is returned.
	 * 
	 * @param paletteTree
	 * @param afterName
	 * @param styleTypes names that are already used
	 * @return String name
	 */
	public static String getNextAvailableISFStamp(PaletteTree paletteTree, String afterName, 
			String... styleTypes) {
		String lastName = null;
		
		Vector<Pair<String, Boolean>> candidateNames =
				new Vector<Pair<String, Boolean>>();
		boolean used;
		String candidateName;

		// Candidates are frame style stamps in breadth-first order. lastName ends up as the first
		// unused one and serves as the wrap-around fallback.
		for (PaletteNode frameStyleNode : getFrameStyleNodes()) {
			used = false;
			candidateName = frameStyleNode.getName();
			for (String name : styleTypes) {
				if (candidateName.equals(name)) { used = true; }
			}
			if (lastName == null && used == false) {
				lastName = candidateName;
			}
			candidateNames.add(new Pair<String, Boolean>(candidateName, used));
		} 

		String nextName = null;
		
		int index = -1;
		for (Pair<String, Boolean> nameUsedPair : candidateNames) {
			if (nameUsedPair.first.equals(afterName)) {
				index = candidateNames.indexOf(nameUsedPair);
				break;
			}
		}
		if (index != -1) {
			// The search starts at afterName itself, so an unused afterName is returned unchanged.
			// With A (used), B, C (used), D, asking after "C" gives D; if D is also used, it wraps
			// to B. Returns null when every frame style is used or there are none.
			for (int i = index; i < candidateNames.size(); i++) {
				Pair<String, Boolean> nameUsedPair =
						candidateNames.get(i);
				candidateName = nameUsedPair.first;
				used = nameUsedPair.second;
				if (used == false) {
					nextName = candidateName;
					break;
				}
			} 
			if (nextName == null) {
				nextName = lastName;
			}
		} 
		else {
			nextName = lastName;
		}
		
		return nextName;
	}
	
	/**
	 * Returns an iterator thru the frame style nodes in the palette
	 * 
	 * Can be used directly in for: statements.
	 * 
	 * @return Iteration over frame style palette nodes.
	 */
	public static Iterable<PaletteNode> getFrameStyleNodes() {
		// Matches only ISF stamps whose style type is FRAMESTYLE. The enumeration is taken when
		// this method is called.
		@SuppressWarnings("unchecked")
		TypeIterator<PaletteNode> tableStyleNodes = new TypeIterator<PaletteNode>(
				getPaletteTree().getRootNode().breadthFirstEnumeration(), 
				new TypeFilter<PaletteNode>() {

					@Override
					public PaletteNode get(Object object) {
						PaletteNode toReturn = null;
						if (object instanceof DefaultMutableTreeNode) {
							toReturn = getPaletteNode((DefaultMutableTreeNode)object);
						}
						return toReturn;
					}
					
					@Override
					public boolean matches(Object object) {
						boolean isTableStyleNode = false;
						if (object instanceof DefaultMutableTreeNode) {
							PaletteNode node = getPaletteNode((DefaultMutableTreeNode)object);
							if (node != null) {
								isTableStyleNode = node instanceof PaletteNode &&
										node.isStamp() &&
										((Stamp)node).isISF() &&
										((ISFStamp)node).getStyleType() == StyleType.FRAMESTYLE;
							}
						}
						return isTableStyleNode;
					}
				}
			);
		return tableStyleNodes;
	}
	
	/**
	 * Returns an iterator thru the user ISF stamps in the palette
	 * 
	 * Can be used directly in for: statements.
	 * 
	 * @return Iteration over user ISF stamps.
	 */
	public static Iterable<ISFStampImple> getUserISFStamps() {
		// Matches only ISFStampImple nodes that report isUserStyle.
		@SuppressWarnings("unchecked")
		TypeIterator<ISFStampImple> enumerator = 
			new TypeIterator<ISFStampImple>(getPaletteTree().getRootNode().breadthFirstEnumeration(), 
			new TypeFilter<ISFStampImple>() {
	
				@Override
				public ISFStampImple get(Object object) {
					ISFStampImple toReturn = null;
					if (object instanceof DefaultMutableTreeNode) {
						toReturn = getISFStamp((DefaultMutableTreeNode)object);
					}
					return toReturn;
				}
				
				@Override
				public boolean matches(Object object) {
					boolean isTableStyleNode = false;
					if (object instanceof DefaultMutableTreeNode) {
						ISFStampImple node = getISFStamp((DefaultMutableTreeNode)object);
						if (node != null) {
							isTableStyleNode = node.isUserStyle();
						}
					}
					return isTableStyleNode;
				}
			});
		return enumerator;
	}
	
	private static PaletteNode getPaletteNode(DefaultMutableTreeNode object) {
		PaletteNode toReturn = null;
		Object obj = object.getUserObject();
		if ( obj instanceof PaletteNode) {
			toReturn = (PaletteNode)obj;
		}
		return toReturn;
	}
	
	private static ISFStampImple getISFStamp(DefaultMutableTreeNode object) {
		ISFStampImple toReturn = null;
		PaletteNode paletteNode = getPaletteNode(object);
		if (paletteNode instanceof ISFStampImple) {
			toReturn = (ISFStampImple)paletteNode;
		}
		return toReturn;
	}
	
	/**
	 * @return the productPaletteRoot
	 */
	public static String getProductPaletteRoot() {
		String userStyleRoot = IceEnvironment.findSetting("ICE",
		"productPalette.root", String.class);
		return userStyleRoot;
	}

	/**
	 * @return the productPaletteCatalogPath
	 */
	public static String getProductPaletteCatalogPath() {
		return IceEnvironment.findSetting("ICE", "productPalette.catalogPath", 
				String.class);
	}

	/**
	 * @return the productPaletteIteRoot
	 */
	public static String getProductPaletteITERoot() {
		return IceEnvironment.findSetting("ICE", "productPalette.iteRoot",
				String.class);
	}

	/**
	 * @return the productPaletteIceISFRoot
	 */
	public static String getProductPaletteIceISFRoot() {
		return EnvironmentUtilities.firstStringValue("productPalette.iceIsfRoot");
	}

	/**
	 * @return the productPaletteUserISFRoot
	 */
	public static String getProductPaletteUserISFRoot() {
		return EnvironmentUtilities.firstStringValue("productPalette.userIsfRoot");
	}

	/**
	 * @return the shouldLoadProductPaletteUserISFs
	 */
	public static boolean shouldLoadProductPaletteUserISFs() {
		return EnvironmentUtilities.anyTrue("productPalette.loadUserIsf");
	}

	public static String getProductPaletteSkeletonFiles() {
		return EnvironmentUtilities.appendStringValues(
				IceEnvironment.findSettings("productPalette.skeletonFiles",
				String.class), "\u003B");
	}

	public static String getProductPaletteITEPaths() {
		return EnvironmentUtilities.appendStringValues(
				IceEnvironment.findSettings("productPalette.itePaths",
				String.class), "\u003B");
	}

	/**
	 * @return the searchResultsPreferred
	 */
	public static int getProductPalettePreferredSearchResults() {
		// The setting must exist; a null Integer fails when unboxed to int.
		return IceEnvironment.findSetting("ICE",
				"productPaletteSearch.searchResultsPreferred", Integer.class);
	}

	/**
	 * @return the maximum search history length
	 */
	public static int getProductPaletteSearchHistoryLimit() {
		return IceEnvironment.findSetting("ICE",
				"productPaletteSearch.searchHistoryLimit", Integer.class);
	}

	/**
	 * @return the productPaletteBrokenISFPaths
	 */
	public static String getProductPaletteBrokenISFPaths() {
		return IceEnvironment.findSetting("ICE",
				"productPalette.brokenISFsPath", String.class);
	}

	public static boolean getProductPaletteSupressDuplicateCatalogPartWarning() {
		// The setting must exist; a null Boolean fails when unboxed.
		return IceEnvironment.findSetting("ICE",
				"productPalette.suppressDuplicateCatalogPartWarning", Boolean.class);
	}

	public static JTree getProductPaletteTree(TreeNode root){

		// create a tree model just like the PaletteTree model
		JTree tree = new JTree();

		// Shows every node, so the model mirrors the full tree.
		PaletteTreeFilter treeFilter = new PaletteTreeFilter() {
			@Override
			public boolean
			showPaletteNode(PaletteNode node) {
				return true;
			};
		};

		ProductPaletteFilteredTreeModel hack = new ProductPaletteFilteredTreeModel(root,
				treeFilter);
		tree.setModel(hack);
		tree.setRootVisible(false);
		
		// Set the images to use
		DefaultTreeCellRenderer renderer = new ProductPaletteTreeCellRendered();

		// A missing icon is only logged at debug level, and the renderer keeps its default icon
		// for that state.
		try{
			Icon icon = ImagePool.getImagePool().getIcon(Path.PATH_PRODUCT_PALETTE_OPEN_FOLDER_SMALL_PNG,
					true);
			renderer.setIcon(icon);
			renderer.setOpenIcon(icon);
		}catch(IOException ioe){
			logger.debug(ioe.getMessage(), ioe);
		}

		try{
			Icon icon = ImagePool.getImagePool().getIcon(Path.PATH_PRODUCT_PALETTE_CLOSE_FOLDER_SMALL_PNG,
					true);
			renderer.setClosedIcon(icon);
			renderer.setLeafIcon(icon);
		}catch(IOException ioe){
			logger.debug(ioe.getMessage(), ioe);
		}
		tree.setCellRenderer(renderer);
		
		return tree;
	}
	
	@Deprecated
    public static DefaultMutableTreeNode getNode(DefaultMutableTreeNode rootNode,
    		String childName, boolean breadthFirst) {
    	Enumeration<?> enumChild;
    	
    	// Breadth-first also tests rootNode itself; otherwise only direct children are tested.
    	// Matching is case-insensitive on the palette text, not the name.
    	if(breadthFirst){
    		enumChild = rootNode.breadthFirstEnumeration();
    	}else{
    		enumChild = rootNode.children();
    	}
    	
    	while(enumChild.hasMoreElements()){
    		DefaultMutableTreeNode child = (DefaultMutableTreeNode) enumChild.nextElement();
    		PaletteNode childPNode = (PaletteNode) child.getUserObject();
    		if(childPNode.getPaletteText().equalsIgnoreCase(childName)){
    			return child;
    		}
    	}
		return null;
    }

}
