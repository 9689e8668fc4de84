/*
 * Keeps the solution library tree in static state and builds, places, saves and prunes sample
 * solutions within it. addSolutionFilesToParent makes a SampleSolution from each file and marks
 * the first panel of each id as instawallable. populateUserTypicalSolutions files user typicals
 * under folder-matched solution sets and creates missing sets for folder paths.
 * writeSampleSolutionToDisk writes a set tree back to .ite files. Other methods collect ILine
 * paintables, delete styles from the wall and door sets, build surface solutions and notify a
 * single library change listener on a new thread.
 */
package net.lanmerex.icelib.main;

import java.awt.Image;
import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.TreePath;

import net.lanmerex.IceApp;
import net.lanmerex.LoadConstants;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Render2DPrint;
import net.lanmerex.icelib.events.LibraryChangeListener;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.AbstractILine;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.AbstractWallSet;

import org.apache.log4j.Logger;

@SuppressWarnings("rawtypes")
public class SampleSolutionFactory {
    private static Logger logger = Logger.getLogger(SampleSolutionFactory.class);

    /**
     * Shared library sets read by the methods below; getAllTypicalSolutions and
     * getProductsSolutionSetPath check productsSolutionSet for null, while the other methods use
     * these sets directly.
     */
    private static SolutionSet productsSolutionSet;
    private static SolutionSet lanmerexWallsSolutionSet;
    private static SolutionSet lanmerexDoorsSolutionSet;
    private static SolutionSet accessoriesSolutionSet;
    
	public static final ImageIcon SOLUTION_SET_ICON = new ImageIcon(Path.PATH_ICE_2D_ICONS_SOLUTION_ICONS_ICE_CLOSED_FOLDER_PNG);
	
	public static boolean isIceCAD = false;
	/**
	 * Boolean.valueOf is true only for the text "true" in any case, so a missing property leaves
	 * fast load enabled.
	 */
	public static boolean disableFastLoad = Boolean.valueOf(IceApp.getPropertyValue(IceApp.DEBUG_RESOURCE_BUNDLE,"debug.disableFastLoad"));

	private static LibraryChangeListener libraryChangeListener;
	/**
	 * Running count across all addSolutionFilesToParent calls, sent to the world tree progress
	 * display; it is not reset here.
	 */
	private static int typicalNumber;
	/**
	 * Lower-cased ids of panels already marked instawallable, stored as both key and value; only
	 * containsKey is used, so the first file with a given id wins.
	 */
	static final HashMap typicalMapList = new HashMap();

	/**
	 * Each call starts a new thread, so the listener runs off the caller's thread; with no
	 * listener set nothing happens.
	 */
	public static void fireLibraryChangeEvent() {
		if (libraryChangeListener != null) {
			new Thread(new LibraryChangedEventThread(libraryChangeListener), "SampleSolutionFactory.fireLibraryChangedEvents").start();
		}			
	}

	/**
	 * rootSet is not used; the palette is built by ProductPaletteUtilities.
	 */
	public static void populateTree(SolutionSet rootSet) {
		ProductPaletteUtilities.createProductPalette();
	}

	
	/**
	 * The first child of ss is cast to the typicals set; each of its child sets is pruned first
	 * (iterating a cloned child list), then the typicals set itself.
	 */
	public static void removeEmptySolutionSets(SolutionSet ss) {
		SolutionSet typicals = (SolutionSet) ss.getChildAt(0);

		Iterator ti = typicals.getClonedChildren();
		while (ti.hasNext()) {
			Object item = ti.next();
			if (item instanceof SolutionSet) {
				((SolutionSet) item).clearEmptySubSolutionSets();
			}
		}

		typicals.clearEmptySubSolutionSets();
	}

	/**
	 * Each solution's typical icon file name is treated as a folder path into the tree under the
	 * parent of productsSolutionSet. A solution is skipped when no set matches or the set already
	 * holds a child with its id. Added ones are marked same-session and deletable, so
	 * removeSameSessionTypicals destroys them later. The icon is rendered before the lookup, even
	 * when the solution ends up skipped.
	 */
	public static void populateUserTypicalSolutions(Collection<Solution> solutions, boolean addIcon) {

		if (!LoadConstants.ENABLE_POPULATE_TREE) return;

		for(Solution solution : solutions){
			solution.reSolveSolution();

			Image icon = null;
			if (addIcon) icon = Render2DPrint.getIconFromSolution(solution,false,null);

			String solutionSetPath     = solution.getTypicalSolutionIconFileName();
			File solutionSetFolder     = new File(solutionSetPath);
			// With a trailing separator, missing sets along the path are created; without one,
			// every set on the path must already exist.
			boolean folderPathContainsFolderNameCJ   = (solutionSetPath.endsWith("\\") || solutionSetPath.endsWith("/")); // a trailing separator means the path names a folder
			SolutionSet foundSolutionSet = findSampleSolutionToMatchFolder(solutionSetFolder, productsSolutionSet.getParentSolutionSet(), folderPathContainsFolderNameCJ);

			if (foundSolutionSet != null && foundSolutionSet.getSolutionChildById(solution.getId())==null) {
				foundSolutionSet.addSolution(solution);
				solution.setIsSameSessionTypical(true);
				solution.setIsDeleteableTypical(true);
				
				if(icon!=null) solution.setIcon(new ImageIcon(icon));
			}
		}
	}
	
	public static void removeSameSessionTypicals() {
		for (Solution solution : getAllTypicalSolutions()) {
			if (solution.isSameSessionTypical()) {
				solution.destroy();
			}
		}
	}
	
    public static Vector<Solution> getAllTypicalSolutions() {
        Vector<Solution> solutions = new Vector<Solution>();
        if (productsSolutionSet != null){
        	SolutionSet root = productsSolutionSet.getParentSolutionSet();
			solutions.addAll(root.getAllTypicalSolutions());
        }       
        return solutions;
    }

    /**
     * Walks the tree from root one path component at a time, for example "Typicals/Panels/Glass/"
     * gives ["Typicals","Panels","Glass"], and after the first is dropped as standing for root,
     * "Panels" is looked up under root and "Glass" under it. When a lookup fails and creation is
     * off, foundSet stays null for the remaining components and null is returned.
     */
    private static SolutionSet findSampleSolutionToMatchFolder(File sampleSolutionIconFile, SolutionSet root, boolean folderPathContainsFolderName) {
        SolutionSet foundSet = root;
        Vector<String> pathToRoot = new Vector<String>();
        
        fillSampleSolutionIDsInOrder(sampleSolutionIconFile, pathToRoot);
        pathToRoot.remove(0);
        
        String solutionSetID;
        Iterator<String> solutionSetIDs = pathToRoot.iterator();
        SolutionSet lastSolutionSet = null;
        while (solutionSetIDs.hasNext()){
            solutionSetID = solutionSetIDs.next();
            if(foundSet!=null) {
                lastSolutionSet = foundSet;
                foundSet = foundSet.getSolutionSetChildById(solutionSetID);
                if(foundSet==null && folderPathContainsFolderName){
                	foundSet = new SolutionSet(solutionSetID, solutionSetID);
                	foundSet.setIcon(SOLUTION_SET_ICON);    
                	lastSolutionSet.addSolutionSet(foundSet,-1);
                }
            }
        }
        
        return foundSet;
    }
    
    /**
     * Recurses up through parent files and inserts each name at the front, so "A/B/C" yields [A,
     * B, C] in root-first order.
     */
    private static void fillSampleSolutionIDsInOrder(File sampleSolutionIconFile, Vector<String> sampleSolutionList) {
        if (sampleSolutionIconFile != null) {
            sampleSolutionList.insertElementAt(sampleSolutionIconFile.getName(),0);
            fillSampleSolutionIDsInOrder(sampleSolutionIconFile.getParentFile(), sampleSolutionList);
        }
    }

	/**
	 * Depth-first over the tree: each Solution is saved as id + ".ite" in the folder that
	 * GuiUtilities maps from its parent's tree path under prefix, and each SolutionSet is recursed
	 * into.
	 */
	public static void writeSampleSolutionToDisk(String prefix, SolutionSet solutionSet) {

		Iterator childrenIterator = solutionSet.getChildren();
		while (childrenIterator.hasNext()) {
			Object object = childrenIterator.next();
			if (object instanceof Solution) {
				Solution theSolution = (Solution) object;

				// The flag is set before saving and stays set even if the save fails.
				theSolution.isSampleSolution = true;

				try {
					TreePath path = new TreePath(theSolution.getPath());
					path = path.getParentPath();
					File file = GuiUtilities.getFileFromPath(path, prefix, theSolution.getId() + ".ite");
					int   status = theSolution.saveToXMLFile(file.getAbsolutePath(),true);

					// A nonzero save status is shown to the user as its statusMessage text, and
					// the loop goes on to the next child.
					if (status!=0)
					{
						IceOptionPane.showMessageDialog(IceApp.getAMainWindow(),IceFileUtilities.statusMessage[status]);
					}
				}
				catch (Exception e) {
					System.out.println("Automatically Generated Exception Log(SampleSolutionFactory.java,1050)["+e.getClass()+"]: "+e.getMessage());
					logger.error("\tCan't write: " + theSolution.getId() + " Exception: ", e);
					e.printStackTrace();
				}
			}
			else if (object instanceof SolutionSet) writeSampleSolutionToDisk(prefix, (SolutionSet) object);
		}

	}

	/**
	 * Returns subdirectories except ".svn" and "CVS" folders; File.listFiles returns null when
	 * folder is not a directory or cannot be read.
	 */
	public static File[] getAllDirsInFolder(File folder) {
		FileFilter solutionDirectoryFilter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				if(!file.isDirectory()) return false;
				if(file.getName().equals(".svn")) return false;
				if(file.getName().equals("CVS")) return false;

				return true;
			}
		};
		return folder.listFiles(solutionDirectoryFilter);
	}
	
	/**
	 * A null or empty array does nothing, not even a progress update. Otherwise every file is
	 * constructed and added to parentSet. Only a lower-cased id containing "panel" but not "light"
	 * and not seen before gets isInsta, so "Glass_Panel_A" qualifies once, while "PanelLight"
	 * never does. A NullPointerException, such as from a null id, skips that file, but progress
	 * still advances.
	 */
	public static void addSolutionFilesToParent(File[] solutionFiles, SolutionSet parentSet, boolean isInsta, boolean isDeleteable) {
		if (solutionFiles != null && solutionFiles.length != 0) {
			for (int i = 0; i < solutionFiles.length; i++) {
				try{
					SampleSolution solution = new SampleSolution(solutionFiles[i]);
					
					solution.setIsDeleteableTypical(isDeleteable);
					if(solution.getId().toLowerCase().contains("panel") && !solution.getId().toLowerCase().contains("light") && !typicalMapList.containsKey(solution.getId().toLowerCase())){
						solution.setInstawallable(isInsta);
						typicalMapList.put(solution.getId().toLowerCase(), solution.getId().toLowerCase());					
					}
					
					parentSet.addSolution(solution);										
				}
				catch(NullPointerException npe){
					logger.error("SampleSolutionFactory.addSolutionFilesToParent(): " + npe.getMessage());					
				}
				IceProgressManager.updateProgressStatus(++typicalNumber, IceProgressManager.ICEProgressStatusOwnerID.WORLD_TREE_BUILDER);
			}
		}
	}
	
	public static SolutionSet getAccessoriesSolutionSet() {
		return accessoriesSolutionSet;
	}

    /**
     * The tree is not walked from root: iterateTreeAndCollectPaintables takes every solution from
     * ProductPaletteUtilities, and the progress window it opens is closed here after it finishes.
     */
    public static SolutionSet populateILinePaintableCollection(SolutionSet root) {
        SolutionSet paintableSolutions = new SolutionSet("ILine Paintables","ILine Paintables");
        iterateTreeAndCollectPaintables(paintableSolutions, root);
        IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.PAINTABLE_STYLES);
        return paintableSolutions;
    }
    
    @SuppressWarnings("unchecked")
    private static void iterateTreeAndCollectPaintables(SolutionSet paintableSolutions, SolutionSet theSolutionSet) {
		int currentLoadingStatus = 0;
		Collection solutions = ProductPaletteUtilities.getAllSolutions(false);
    	IceProgressManager.startProgressStatus("Loading Paintable Styles...",solutions.size(),IceProgressManager.ICEProgressStatusOwnerID.PAINTABLE_STYLES);
    	for(Solution solution : (Collection<Solution>) solutions){
    		addSolutionToILinePaintables(paintableSolutions, solution);
    	
			IceProgressManager.updateProgressStatus(++currentLoadingStatus,IceProgressManager.ICEProgressStatusOwnerID.PAINTABLE_STYLES);
    	}
    }
    
    /**
     * Returns true for any Solution, whether or not addSolutionToILinePaintables actually added a
     * clone.
     */
    public static boolean populateILinePaintableWithSolution(SolutionSet paintableILineLibrary, Object newSolutionObject) {
    	boolean changedTree = false;
    	if (!(newSolutionObject instanceof EntityObject)) return changedTree;
    	
    	EntityObject solutionObject = (EntityObject) newSolutionObject;
    	if(solutionObject instanceof Solution ){
    			addSolutionToILinePaintables(paintableILineLibrary, (Solution)solutionObject);
    			changedTree = true;
    	}
    	
    	return changedTree;
    }
    
    /**
     * Adds clones of solution to paintableSolutions. An unloaded instawallable SampleSolution is
     * cloned as it is, without its children being examined. Each direct InstaWallable child adds
     * another clone when it is valid for instawall and no door or frame-monogamy segment was
     * found. The door flags are not reset between children, so once one is seen, no later child of
     * this solution adds a clone.
     */
    public static void addSolutionToILinePaintables(SolutionSet paintableSolutions, Solution solution) {    
        boolean isDoorOrFrameMonogamy=false;
        boolean isDoor = false;
        boolean isFrameMonogamy=false;

		// typical solutions qualify only when they hold exactly one ILine
        if (!solution.isTypicalSolution() || (solution.getChildrenByClass(AbstractILine.class, true, true).size() == 1)) {
	        if (solution instanceof SampleSolution) {
	        	SampleSolution sampleSolution = (SampleSolution)solution; 
				// In Panduit display mode an unloaded sample is loaded instead of cloned, so its
				// loaded children can be checked below.
				if (IceBoxApp.displayPanduit() && !sampleSolution.isLoaded()) sampleSolution.load();
				else if(!(sampleSolution.isLoaded()) && sampleSolution.isInstawallable()){
		            paintableSolutions.addSolution((Solution)sampleSolution.clone());
				}
	        }
            Iterator entityChildren = solution.getChildren();
            while(entityChildren.hasNext()){
                // Every child is cast to EntityObject.
                EntityObject instaEntityObject = (EntityObject) entityChildren.next();
	            if(instaEntityObject instanceof InstaWallable){
		    		Iterator gsSetIt;
		    		EntityObject generalSnapSet;
		            if(instaEntityObject instanceof GeneralSnapSet){
			    		gsSetIt= instaEntityObject.getChildren();
			    		while(gsSetIt.hasNext()){
			    			generalSnapSet =(EntityObject) gsSetIt.next();
			    			// Only the first wall segment of each wall set's first sub-wall is
			    			// checked; the scan stops at the first door or frame-monogamy segment.
			    			if(generalSnapSet instanceof AbstractWallSet){
			    				AbstractSubWall firstSubWall = ((AbstractWallSet)generalSnapSet).getFirstSubWall();
			    				if(firstSubWall!=null ){
			    					AbstractWallSegment wallSegment=firstSubWall.getFirstWallSegment();
			    					if(wallSegment!=null){
				    					isDoor =wallSegment.isDoor();	
				    					isFrameMonogamy= wallSegment.isFrameMonogamy();
				    					isDoorOrFrameMonogamy =isDoor|| isFrameMonogamy;
				    					if (isDoorOrFrameMonogamy){
				    						break;
				    					}
			    					}
			    				}
			    			}
			    		}	            	
		            }		            
		            if(((InstaWallable)instaEntityObject).isValidForInstaWall() && !isDoor && !isFrameMonogamy)paintableSolutions.addSolution((Solution)solution.clone());		            
	            }
            }
        }
    }

    public static void deleteStyle(String styleID){deleteStyle(styleID, true);}
    /**
     * The walls set is searched first and the doors set only when the id is not found there; only
     * the first match is cut, and an unknown id changes nothing. reFlatten also prunes sub-sets
     * left empty.
     */
    private static void deleteStyle(String styleID, boolean reFlatten) {
    	Solution rs = null;

    	rs = lanmerexWallsSolutionSet.findSolutionById(styleID);
    	if (rs!=null){
    		rs.cutFromTree();
    		if(reFlatten){
    			lanmerexWallsSolutionSet.clearEmptySubSolutionSets();
    		}
    	}
		else{      
			rs = lanmerexDoorsSolutionSet.findSolutionById(styleID);
			if (rs!=null){
				rs.cutFromTree();
				if(reFlatten){
					lanmerexDoorsSolutionSet.clearEmptySubSolutionSets();
				}
			}  
		}
    }
    
	/**
	 * The option id is taken from the default option of the composition option's first type; when
	 * that type is null, a trace is logged and null is returned.
	 */
	public static Solution getSurfaceForSampleSolution(String solutionType, String baseCompositionID, String defaultTexture,String texturePath,  String typicalIconPath,  String frameStyleID, String frameStyleCompositionID) {
		OptionObject frameStyleComp = Solution.optionObjectByName(frameStyleCompositionID);		
		TypeObject frameStyleCompType = frameStyleComp.getType(0);
		if (frameStyleCompType !=null) {
			return getSurfaceForSampleSolution(solutionType,baseCompositionID,defaultTexture,texturePath,  typicalIconPath,  frameStyleID, frameStyleCompositionID,frameStyleCompType.getDefaultOption().getId());
		}
		else {
			logger.trace("Null pointer was just about to happen... SolutionName is " + baseCompositionID + " and option is " + frameStyleComp);
			return null;
		}
	}

	/**
	 * Builds a new Solution of type "SolutionType" from the composition id and texture, sets its
	 * icon and tags it for search. For example, defaultTexture "oak" with frameStyleOptionID "std"
	 * gives the Name attribute "oak std".
	 */
	public static Solution getSurfaceForSampleSolution(String solutionType, String baseCompositionID, String defaultTexture,String texturePath,  String typicalIconPath,  String frameStyleID, String frameStyleCompositionID,String frameStyleOptionID) {
		TypeObject solutionTypeCollection = Solution.typeObjectByName("SolutionType");
		
		Solution    solution         = new Solution(baseCompositionID, defaultTexture, texturePath, solutionTypeCollection);
		solution.setIconFileName(typicalIconPath);

		TypeObject entityTypeCollection      = Solution.typeObjectByName(solutionType);
				
		OptionObject frameStyleOptionCollection = Solution.optionObjectByName(frameStyleID);
		TypeObject frameStyleTypeCollection = frameStyleOptionCollection.getType(0);
		OptionObject frameStyleOption = Solution.optionObjectByName(frameStyleCompositionID);
		
		if(frameStyleOption==null){
			logger.trace("shape option is null, looking for "+frameStyleCompositionID);
		}
		TypeObject surfaceTypeCollection = frameStyleOption.getType(0);
		OptionObject selectedOption      = Solution.optionObjectByName(frameStyleOptionID);
		
		
		// The first child entity of the new solution is cast to SnapSetEntity, and the result of
		// getSnappableChildren is not kept.
		SnapSetEntity gss = (SnapSetEntity)solution.getChildEntityAt(0);
		gss.getSnappableChildren();

		setSearchAttributes(solution,defaultTexture + " " + frameStyleOptionID);
		return solution;
	}
	
	/**
	 * Null when there is no products set.
	 */
	public static TreePath getProductsSolutionSetPath(){
		if (productsSolutionSet != null){
			return new TreePath(productsSolutionSet.getPath());
		}
		return null;
	}
	
	public static SolutionSet getProductsSolutionSet(){
		return productsSolutionSet;
	}

	/**
	 * Uses "Name" as the attribute key.
	 */
	public static void setSearchAttributes(Solution solution, String searchAttributeValue){
		setSearchAttributes(solution, "Name", searchAttributeValue);
	}
	
	/**
	 * The attribute's owner is set before it is stored under its own key in the solution's
	 * attribute map.
	 */
	public static void setSearchAttributes(Solution solution, String userDefinedAttributeKey, String userDefinedAttributeValue){
		UserStringAttribute userStringAttribute = new UserStringAttribute(userDefinedAttributeKey, userDefinedAttributeValue);
		userStringAttribute.setOwner(solution);
		solution.getAttributeHashMap().put(userStringAttribute.getKey(), userStringAttribute);
	}	
	
	/**
	 * Only one listener is kept; a new call replaces the previous one.
	 */
	public static void setLibraryChangeListener(LibraryChangeListener libraryChangeListener){
		SampleSolutionFactory.libraryChangeListener = libraryChangeListener;
	}
	
	/**
	 * Holds the listener captured when the event fired, so a later setLibraryChangeListener does
	 * not change an event already started.
	 */
	private static class LibraryChangedEventThread implements Runnable{
		LibraryChangeListener listener;
		public LibraryChangedEventThread(LibraryChangeListener libraryChangeListener){
			this.listener = libraryChangeListener;
		}
		@Override
		public void run() {
			listener.libraryChanged();
		}
	}
}
