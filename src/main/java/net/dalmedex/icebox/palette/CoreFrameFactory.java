package net.dalmedex.icebox.palette;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.xml.parsers.ParserConfigurationException;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.events.LibraryChangeListener;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.custom.material.CustomMaterialAreaEntity;
import net.lanmerex.icelib.ui.FrameInterface;
import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.palette.brokers.stamps.ISFStampImple;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.utilities.Document;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.industry.walls.utilities.StyleImageGenerator;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Class-level registry of frame styles keyed by style name, together with their images and
 * library-change listeners. All state is static and shared.
 */
public abstract class CoreFrameFactory {
	private static Logger logger = Logger.getLogger(CoreFrameFactory.class);

	public static final String NO_FRAME = "No_Frame";
	protected static Vector<LibraryChangeListener> eventListeners = new Vector<LibraryChangeListener>();
	/**
	 * Stays null until initFactory runs. Most readers here check for null, but saveFrameStyle
	 * requires initFactory to have run.
	 */
	protected static HashMap<String, StyleInterface> worldFrameStylesLib;
	//this map holds onto styles that have gotten deleted from the master collection.  It's used for
	//repair of corrupted data files
	protected static HashMap<String, StyleInterface> expiredMasterStyles = new HashMap<String, StyleInterface>();
	protected static HashMap<String, ImageIcon> imagesHashMap = new HashMap<String, ImageIcon>();
	public static final String ICE_STYLE_FILE_EXTENSION = ".isf";
	public static final String XML_FILE_EXTENSION = ".xml";
	public static final String USER_STYLE_PATH="UserStyles";  //used when saving custom styles
	public static final String USER_FRAMESTYLE_FOLDER_NAME = FileUtilities.getUserRegistrationDirectory() + USER_STYLE_PATH + Path.SLASH;

	public static void addLibraryChangeEventListener(LibraryChangeListener listener){
		// Duplicate registrations are ignored, so each listener is notified once per event.
		if(!eventListeners.contains(listener))	eventListeners.addElement(listener);
	}

	public static void removeLibraryPropertiesChangeEventListener(LibraryChangeListener toBeRemoved){
		eventListeners.removeElement(toBeRemoved);
	}

	public static boolean containsKey(String styleName){
		if(worldFrameStylesLib!=null)
			return worldFrameStylesLib.containsKey(styleName);
		else return false;
	}

	/**
	 * Delete all quote-generated images from disc.
	 */
	public static void deleteQuoteImagesFromDisc(){
		if(new File(Path.QUOTE_IMAGES).isDirectory()){
			File[] filez = IceFileUtilities.getAllFilesOfType(".jpg",Path.QUOTE_IMAGES);
			for(int i=0; i<filez.length; i++) filez[i].delete();
		}
	}

	/**
	 * Each listener runs on its own new thread. This call returns at once, and listeners run off
	 * the caller's thread in no fixed order. Null entries are skipped.
	 */
	public static void fireLibraryChangedEvents(){
		for(int i=0; i<eventListeners.size(); i++){
			if (eventListeners.get(i)!=null) {
				Thread t = new Thread(new LibraryChangedEventThread(eventListeners.get(i)), "CoreFrameFactory.fireLibraryChangedEvents");
				t.start();
			}
		}
	}

	/**
	 * Names come back sorted in natural String order. Before initFactory the vector is empty.
	 */
	public static Vector<String> getFrameStyleNames(){
		Vector<String> vRet = new Vector<String>();
		if (worldFrameStylesLib!=null){
			vRet = ConversionUtilities.objectArrayToVector((new TreeSet<String>(worldFrameStylesLib.keySet())).toArray());
		}
		return vRet;
	}

	/**
	 * Returns null for a null name, before initFactory, or when the name is neither in the library
	 * nor among the expired master styles and the library is empty. A name found only among the
	 * expired master styles is saved back to the library; a name found nowhere gets a replacement
	 * style cloned from the first library style.
	 */
	public static StyleInterface getFrameStyleByName(String frameStyleName){
		StyleInterface siRet = null;

		if((frameStyleName!=null)&&(worldFrameStylesLib!=null)){
			// get a reference to the frame structure hash table
			siRet = worldFrameStylesLib.get(frameStyleName);
			if (siRet == null){
				//this is a master style that has expired, but who's still being used.  Get it, resave it to the library so it is no
				//long expired.
				siRet = expiredMasterStyles.get(frameStyleName);
				if (siRet != null){
					saveFrameStyle(siRet,false,true);
				}else{
					Thread.dumpStack();
					Iterator<String> iterator = getFrameStyleNames().iterator();
					while(iterator.hasNext()){
						String frameStyleLibName = iterator.next();
						if(siRet==null){
							siRet = (StyleInterface)(((EntityObject)worldFrameStylesLib.get(frameStyleLibName)).clone());
							siRet.solve();
							siRet.setId(frameStyleName);
							siRet.setStyleName(frameStyleName);
							String newDescription = "Replacement style for missing style: " + frameStyleName;
							siRet.setDescription(newDescription);
							siRet.setReplacementStyleString(newDescription + " please verify.");
							siRet.setShownInPalette(false);
							siRet.createStyleImageIcon();
							siRet.setEditable(true);
							saveFrameStyle(siRet,false,false);
						}//if siRet==null
					}
				}
			}
		}
		return siRet;
	}//getFrameStyleByName


	/**
	 * Return an ImageIcon for the style with the given name
	 * @param styleName the name of the style
	 * @return the stored image, or null if none is stored
	 */
	public static ImageIcon getStyleImage(String styleName) {
		return imagesHashMap.get(styleName);
	}

	/**
	 *
	 * @return The hash map containing all the information for the frames
	 */
	public static HashMap<String,StyleInterface> getWorldFrameStylesLib() {
		return worldFrameStylesLib;
	}

	//Returns a File that holds user styles.
	public static File getUserStyles(){
		return new File(USER_FRAMESTYLE_FOLDER_NAME);
	}

	/**
	 * For each regular .xml or .isf entry: loads the style, re-solves the given solution against
	 * it, and replaces the array entry in place with the sibling file whose derived style name
	 * equals the loaded style's name. If several match, the last one wins. Other entries are left
	 * untouched.
	 */
	public static void loadSampleStyleFromXML(File[] srcFileArray, Solution solution) {
		StyleInterface si = null;
		for(int i=0; i<srcFileArray.length; i++){
			File sourceFile = srcFileArray[i];

			if((sourceFile.isFile() && sourceFile.getName().endsWith(XML_FILE_EXTENSION)) || (sourceFile.isFile() && sourceFile.getName().endsWith(ICE_STYLE_FILE_EXTENSION))) {  //this style looks good;  load it, and be done with it
				si = loadSampleStyleFromXML(sourceFile);

				//point this entry at the style file whose name matches the loaded style
				Vector<File> vStyleFiles = getFrameStyleFiles(sourceFile.getParent());
				int iFileCount = vStyleFiles.size();
				String currentStyleName = null;
				for(int j=0;j< iFileCount;j++){
					currentStyleName = getStyleName(vStyleFiles.get(j));
					if (si != null && currentStyleName.equals(si.getStyleName()))
						srcFileArray[i]=vStyleFiles.get(j);
				}

				if(si!=null) si.reSolveSolutionForStyle(solution);
			}
		}//for each file in the styles directory
	}//loadSampleStyleFromXML(File[] srcFileArray)

	/**
	 * Get all the files from the given directory which end in a ".isf" or ".xml" extension
	 * @param path the directory to search
	 * @return the matching files
	 */
	protected static Vector<File> getFrameStyleFiles(String path) {
		// path must name a readable directory. listFiles returns null otherwise, and the loop then
		// throws NullPointerException.
		File source = new File(path);
		File[] filez = source.listFiles();
		Vector<File> vRet = new Vector<File>();
		for(int i=0; i<filez.length; i++){
			File file = filez[i];
			// && binds tighter than ||, so this accepts regular files ending in either extension.
			if(filez[i].isFile() && filez[i].getName().endsWith(XML_FILE_EXTENSION) || filez[i].isFile() && filez[i].getName().endsWith(ICE_STYLE_FILE_EXTENSION)) vRet.add(file);
		}
		return vRet;
	}

	/**
	 * load sample styles from the directory provided.
	 */
	public static void loadSampleStylesFromXML(String srcDir) {
		Vector<File> vStyleFiles = getFrameStyleFiles(srcDir);
		loadSampleStylesFromXML(vStyleFiles);
	}

	/**
	 * Load the style from the given XML file and perform other sanity checks
	 * @param styleFile the style file
	 * @return the loaded style, or null if it could not be loaded
	 */
	public static StyleInterface loadSampleStyleFromXML(File styleFile){
		// Parse failures, and an IOException from resaving a badly named style, print a stack
		// trace and return null.
		StyleInterface toRet = null;

		try {
			toRet = loadSampleStyleFromXML(styleFile, FileUtilities.loadDocumentFromXMLFile(styleFile));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return toRet;
	}

	/**
	 * Load Frame Styles From Disc in an organized fashion...
	 * @param stylesToLoad
	 */
	public static void loadSampleStylesFromXML(Vector<File> stylesToLoad) {
		// The progress total is file count plus 3, and progress starts at 3. For example, 10 files
		// give 13 steps, running from 3 to 13. A file that fails to load still advances the bar.
		long logoCount = stylesToLoad.size();
		int loadProgress = 3;
		long totalProgressSteps = logoCount+loadProgress;
		IceApp.startProgressStatus("Loading Disk Frame Styles...", (int)totalProgressSteps, IceApp.WORLD_TREE_BUILDER);
		IceApp.updateProgressStatus(loadProgress, IceApp.WORLD_TREE_BUILDER);
		for (File frameStyle : stylesToLoad) {
			loadSampleStyleFromXML(frameStyle);
			loadProgress++;
			IceApp.updateProgressStatus(loadProgress, IceApp.WORLD_TREE_BUILDER);
		}
		IceApp.hideStatusWindow(IceApp.WORLD_TREE_BUILDER);
	}

	/**
	 * If the file name does not yield a valid style name, the old file is deleted by name and the
	 * style is resaved as .isf under its own style name next to the source file.
	 */
	public static StyleInterface loadSampleStyleFromXML(File savedEntityFile, Document myXMLdoc) throws IOException {
		StyleInterface toRet = null;

		String fullSourcePathAndName = savedEntityFile.getPath();
		String currentStyleName = getStyleName(savedEntityFile);
		boolean validStyle = StyleUtilities.isValidStyleName(currentStyleName);
		toRet = loadFrameStyleByName(fullSourcePathAndName, myXMLdoc);
		if(toRet!=null && !validStyle){
			deleteStyleFromDisk(currentStyleName);  //kill off bad-named style
			String savDirPath = savedEntityFile.getParent();
			// getParent is null for a bare file name. The empty prefix then makes the resave path
			// relative to the working directory.
			if(savDirPath==null)savDirPath="";
			else savDirPath+=File.separator;
			int saveRet = toRet.saveToXMLFile(savDirPath+toRet.getStyleName()+ICE_STYLE_FILE_EXTENSION);
			// A nonzero save status indexes IceFileUtilities.statusMessage for the error text.
			if(saveRet!=0) throw new IOException("Error resaving invalid fileName style: "+IceFileUtilities.statusMessage[saveRet]);
		}
		return toRet;
	}

	/**
	 * Tries .xml, then .isf in the DWL frame style folder, then .isf in the user style folder.
	 * Only the first readable candidate is deleted; if none is readable, the delete is tried on
	 * the last. Returns false when nothing was deleted.
	 */
	public static boolean deleteStyleFromDisk(String styleName) {
		String styleSavedPath = IceBoxApp.SAVE_DWL_FRAME_STYLE_FOLDER+styleName;
		File fileToDelete = new File(styleSavedPath+XML_FILE_EXTENSION);
		if(fileToDelete.canRead()==false) fileToDelete = new File(styleSavedPath+ICE_STYLE_FILE_EXTENSION);
		if(fileToDelete.canRead()==false) fileToDelete = new File(USER_FRAMESTYLE_FOLDER_NAME + styleName + ICE_STYLE_FILE_EXTENSION);
		boolean boolRet = fileToDelete.delete();
		if (boolRet) {
			logger.trace("[CoreFrameFactory.deleteStyleFromDisk()], Delete from disk for style: " + styleName);
		} else {
			logger.trace("[CoreFrameFactory.deleteStyleFromDisk()], Cannot delete from disk for style: " + styleName);
		}
		return boolRet;
	}

	/**
	 * Creates the library only once and keeps any existing entries on later calls.
	 */
	public static void initFactory() {
		if (worldFrameStylesLib==null) {
			worldFrameStylesLib=new HashMap<String, StyleInterface>();
		}
	}


	/**
	 * Check to see if this style is editable.  If it is editable it will not be a style
	 * file in the loadDWL_FrameStyleFolder.  If its not there that means its
	 * a user saved style.  So its editable.
	 * @param styleName the name of the style to check for editability
	 * @return true - if this style is a user-saved style (editable).
	 */
	public static boolean isStyleEditable(String styleName) {
		// Matches by substring of the file name, so a style counts as not editable if its name
		// appears in any shipped file name. For example, "Oak" matches "OakTrim.isf".
		boolean bRet = true;
		Vector<File> currentSavedFrameStyles = getFrameStyleFiles(IceBoxApp.LOAD_DWL_FRAME_STYLE_FOLDER);
		for (File file : currentSavedFrameStyles) {
			if (file.getName().contains(styleName)) {
				bRet = false;
				break;
			}
		}
		return bRet;
	}

	public static void printOutInfo() {
		Vector<String> allStyles = getFrameStyleNames();
		StyleInterface temp = null;
		FrameInterface tempFS = null;
		String outString = "";
		for (String styleName : allStyles) {
			temp = StyleUtilities.getFrameStyleByName(styleName);
			outString = "\nStyle: " + temp.getStyleName() + " @: " + temp.hashCode();
			tempFS = temp.getStyleFrameStructure();
			outString += "\t FS: " + tempFS.getId() + " @: " + tempFS.hashCode();
			outString += "\t FinishControl By: "+StyleInterface.FINISH_CONTROL_BY[temp.getFinishControl()];
			logger.debug(outString);
			logger.debug("\tType: " + temp.getCurrentType() + " Option: " + temp.getCurrentOption());
			((EntityObject)tempFS).printAttributeHashmap();
			temp.printAttributeHashmap();
		}
	}

	/**
	 * Regenerates the image and session ISF entry for each style in the missed-color map that is
	 * in the library. Then it empties the map, so each name is handled once and names not in the
	 * library are dropped.
	 */
	public static void refreshUserCustomStyles(){
		Map missedColorFrameStyleMap = CustomMaterialAreaEntity.getMissedColorFrameStyleMap();
		Iterator it = missedColorFrameStyleMap.keySet().iterator();
		while (it.hasNext()){
			String styleName = (String)it.next();
			if (worldFrameStylesLib != null) {
				if (worldFrameStylesLib.containsKey(styleName)) {
					StyleInterface si = worldFrameStylesLib.get(styleName);
					si.createStyleImage();
					ProductPaletteUtilities.populateSessionISF(si, false);
				}
			}
		}
		missedColorFrameStyleMap.clear();
	}

	/**
	 * Get the name of the style from the file.  The file should have a name of the format
	 * name + ".xml/isf"
	 * @param styleFile the file
	 * @return the string name of the style
	 */
	public static String getStyleName(File styleFile) {
		String styleName = styleFile.getName();
		// Cuts at the first dot, so "Oak.v2.isf" gives "Oak" before conversion. A name with no dot
		// throws StringIndexOutOfBoundsException.
		styleName = styleName.substring(0,styleName.indexOf((int)'.'));  // strip off the suffix
		return StyleUtilities.convertToValidStyleName(styleName);
	}

	/**
	 * Returns false and changes nothing when a shipped ISF stamp has the same name, or the
	 * existing entry is a DB master or not editable. Otherwise it replaces the entry, stores its
	 * image (an empty ImageIcon if it has none) and generates the style image.
	 */
	public static boolean saveFrameStyle(StyleInterface styleToSave, boolean broadcastLibChanged, boolean libChangesToSave){
		boolean bRet = true;
		StyleInterface existingStyle = worldFrameStylesLib.get(styleToSave.getStyleName());
		ISFStampImple isfStampByName = ProductPaletteUtilities.getISFStampByName(styleToSave.getStyleName());

		if((isfStampByName!=null) && isfStampByName.isShippedStyle()){  //check for shipped style with the same name
			bRet = false;
		}else if((existingStyle!=null) && (existingStyle.isMasterStyleFromDB() || !existingStyle.isEditable())){ //check for conflicting styles
			bRet = false;
		}else{
			worldFrameStylesLib.put(styleToSave.getStyleName(), styleToSave);
			if (styleToSave.getStyleImageIcon() == null) {
				styleToSave.setStyleImageIcon(new ImageIcon());
			}
			putStyleImage(styleToSave.getStyleName(), styleToSave.getStyleImageIcon());
			StyleImageGenerator.generateImage(styleToSave);
			if(broadcastLibChanged){
				fireLibraryChangedEvents();
			}
		}
		return bRet;
	}

    // Take the specified directory and write the world frame styles, except non-editable master styles, to XML
	public static void saveSampleStyleToXML (String savePath) {
	    File savePathFile = new File(savePath);
	    if (!savePathFile.exists()) savePathFile.mkdirs();

	    StyleInterface si = null;
	    Iterator<String> iterator = getFrameStyleNames().iterator();
	    while (iterator.hasNext()) {
		String frameStyleName = iterator.next();

		si = StyleUtilities.getFrameStyleByName(frameStyleName);
        if (si.isEditable() || !si.isMasterStyleFromDB()) {
		    // savePath must end with a separator, because the file name is appended directly.
		    int saveRc = si.saveToXMLFile(savePath + frameStyleName + ICE_STYLE_FILE_EXTENSION);
		    // A failure shows one dialog for that style and then continues with the rest.
		    if(saveRc!=0) IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), IceFileUtilities.statusMessage[saveRc]);
        }
	    }
	}

	public static void setCustomEntityKeys(String customEntityKey, String oldEntityName, String newEntityName){
		if(worldFrameStylesLib!=null){
			Iterator it = worldFrameStylesLib.values().iterator();
			while(it.hasNext()){
				StyleInterface si = (StyleInterface)it.next();
				si.setCustomEntityKey(customEntityKey, oldEntityName, newEntityName);
			}
		}
	}

    /**
     * Builds the style reflectively from the class registered for DWL_FrameStyleType through its
     * (String, TypeObject, OptionObject) constructor, then loads the file into it. Every
     * exception, including the IOException raised on a nonzero load status, is caught below, so
     * callers get null rather than an exception.
     */
    protected static StyleInterface loadFrameStyleByName(String fileNameIn, Document myXMLdoc) throws IOException {
    	Constructor entityConstructor;
    	StyleInterface aStyle = null;
    	try {
    		TypeObject entityType = Solution.typeObjectByName("DWL_FrameStyleType");
    		Class entityClass = entityType.getEntityClass();
    		entityConstructor = entityClass.getConstructor(new Class[]{String.class, TypeObject.class, OptionObject.class});
    		if (entityConstructor!=null) {
    			try {
    				aStyle = (StyleInterface)entityConstructor.newInstance(new Object[] {fileNameIn, entityType, entityType.getDefaultOption()});
    				if(aStyle!=null && aStyle instanceof EntityObject){
    					EntityObject eo = (EntityObject)aStyle;
    					int loadRet = IceFileUtilities.loadICEFile(eo, new File(fileNameIn), true, null);
    					if (loadRet!=0){
    						throw new IOException(IceFileUtilities.statusMessage[loadRet]);
    	                }
    					aStyle.reSolveStyleFrameStructure();
    				}
    			} catch (ClassCastException cce){
    				aStyle =  null;
    			}
    		}
    	} catch (Exception e) {
    		logger.error("Automatically Generated Exception Log(CoreFrameFactory.java,873)["+e.getClass()+"]: "+e.getMessage());
    		logger.error("CoreFrameStyle.loadFrameStyleByName(), Cannot load : " + fileNameIn, e);
    		aStyle = null;
    	}
    	return aStyle;

    }//loadFrameStyleByName(String fileNameIn, Document myXMLdoc)

    public static void putStyleImage(String styleName, ImageIcon styleImage) {
		// Writes hold the map's own lock.
		synchronized (imagesHashMap){
			imagesHashMap.put(styleName, styleImage);
		}

	}

    /**
     * Carries one listener to its own thread for fireLibraryChangedEvents.
     */
    private static class LibraryChangedEventThread implements Runnable {
    	LibraryChangeListener libraryResourceEventListener;

    	public LibraryChangedEventThread(LibraryChangeListener libraryResourceEventListener){
    		this.libraryResourceEventListener = libraryResourceEventListener;
    	}
		public void run() {
			libraryResourceEventListener.libraryChanged();
		}
    }

    /**
     * Get rid of a style from the hashtable.
     * @param styleName	Style name
     * @param deleteFromDisk set true if the file should also be deleted from the disk
     * @return true if deleted otherwise false
     */
	public static boolean deleteStyle(String styleName, boolean deleteFromDisk) {
		// Returns false when the name is absent or the library is not initialised. The result of
		// the disk deletion does not affect the return value.
		boolean bRet = true;
		if (containsKey(styleName)) {
			worldFrameStylesLib.remove(styleName);
			if (deleteFromDisk) {
				CoreFrameFactory.deleteStyleFromDisk(styleName);
			}
		} else { //style doesnt exist
			bRet = false;
		}
		return bRet;
	}//deleteStyle

	/**
	 * A convenience method.  Get a clone of the frame structure of the style with the given name.
	 * @param frameStructureName the style name
	 * @return the cloned frame structure, or null if none is found
	 */
	public static FrameInterface getFrameStructureByName(String frameStructureName){
		// Returns a clone, reset to the not-edited-by-user state, so callers can change it without
		// touching the library's copy. If the name is missing from the library, it falls back to
		// the expired master styles and re-adds the style found there.
		FrameInterface fiRet = null;

		StyleInterface siRet = null;
		if((frameStructureName!=null)&&(worldFrameStylesLib!=null)){
			// get a reference to the frame structure hash table
			siRet = worldFrameStylesLib.get(frameStructureName);
			if (siRet == null){
				//this is a master style that has expired, but who's still being used.  Get it, resave it to the library so it is no
				//long expired.
				siRet = expiredMasterStyles.get(frameStructureName);
				if (siRet != null) saveFrameStyle(siRet,false,true);
			}
			if (siRet != null){
				fiRet = siRet.getStyleFrameStructure();
				if (fiRet!=null){
					fiRet = (FrameInterface)((EntityObject)fiRet).clone();
					fiRet.resetAttributesEditedByUser(true);
					fiRet.setEditedByUser(false);
				}
			}
		}
		return fiRet;
	}
}
