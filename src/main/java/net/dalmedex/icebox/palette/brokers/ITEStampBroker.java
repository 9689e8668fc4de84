/*
 * Turns ITE files on disk into palette stamps, and writes new ITE files. load validates the root
 * and location, then gathers matching files, recursing if asked. It parses each file for its id,
 * description and instawall mode, and builds an ITEStampImple per file. A file that fails to read
 * or parse becomes a blank stamp wrapping a dead stamp, so each collected file yields exactly one
 * stamp. Progress is reported under the broker's own owner id, and createStamp overwrites a
 * solution's XML and icon files before returning a writable stamp.
 */
package net.dalmedex.icebox.palette.brokers;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.xmlFiles.RegisteredEntityParser;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.brokers.stamps.ITEStampImple;
import net.dalmedex.icebox.palette.brokers.stamps.corrupt.BlankStampImple;
import net.dalmedex.icebox.palette.brokers.stamps.corrupt.DeadITEStamp;
import net.dalmedex.icebox.palette.exceptions.InvalidStampException;
import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.IceProgressManager.ICEProgressStatusOwnerID;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class ITEStampBroker {
	private static final Logger logger = Logger.getLogger(ITEStampBroker.class);
	
	/**
	 * Entity keys are this prefix (the Solution class name plus "/fields") joined to one of the
	 * suffixes below; ATTRIBUTE_FIELDS holds the same value.
	 */
	private static String SOLUTION_FIELDS = Solution.class.getName()+"/fields";
	private static String ATTRIBUTE_FIELDS = SOLUTION_FIELDS;
	private static String ID_ENTITY = "/id";
	private static String ICON_ENTITY = "/typicalIconFileName";
	private static String DESCRIPTION_ENTITY = "/description";
	private static String INSTAWALLMODE= "/InstawallMode";
    private static String PATH_ENTITY = "/relativeTreePath";

    /**
     * Existing files are deleted first so the save replaces them. The stamp's tree path is itePath
     * relative to root, with size 0 and write access always granted.
     */
    public Stamp createStamp(Solution solution, File root, File itePath, File iconFile, Image image){
    	
    	if(itePath.exists()) {
    		itePath.delete();
    	}
    	if(iconFile.exists()) {
    		iconFile.delete();
    	}
    	((Solution) solution.clone()).saveToXMLFile(itePath, true);
    	GuiUtilities.saveImageToDisk(image, iconFile);
    	Queue<String> path = ProductPaletteUtilities.getPath(root, itePath);
    	return new ITEStampImple(solution, solution.getId(), solution.getDescription(), 0, path, iconFile, itePath, true, solution.determineInstawallMode());
    }
    
	/**
	 * On an InvalidStampException from validation the error is only logged and an empty array is
	 * returned, so callers never see the exception.
	 */
	public Stamp[] load(File rootDirectory, File location, boolean operateRecursively, boolean writeAccess) {
		List<Stamp> stamps = new LinkedList<Stamp>();
		try {
			validate(rootDirectory, location);
			List<File> toLoad = collectTypicals(new LinkedList<File>(), location, operateRecursively);
			
			// The progress total is the number of collected files; count is posted before each
			// file is handled, so the first update is 0.
			IceProgressManager.startProgressStatus("Loading " + location.getName()+" Typicals...", toLoad.size(), ICEProgressStatusOwnerID.ITE_STAMP_BROKER);
			int count = 0;
			for(File f : toLoad) {
				IceProgressManager.updateProgressStatus(count++,ICEProgressStatusOwnerID.ITE_STAMP_BROKER);
				Stamp toStore = null;
				try {
					RegisteredEntityParser entityParser = parseFile(f);
					Queue<String> path = ProductPaletteUtilities.getPath(rootDirectory, f);
					String id = entityParser.getEntityValue(SOLUTION_FIELDS + ID_ENTITY);
					String description = entityParser.getEntityValue(SOLUTION_FIELDS + DESCRIPTION_ENTITY);
					// valueOf throws IllegalArgumentException for a string that is not a mode
					// name; the catch below turns that file into a blank stamp.
					InstawallMode mode = InstawallMode.valueOf(entityParser.getEntityValue(SOLUTION_FIELDS + INSTAWALLMODE));
					
					// The icon is the file beside the ITE file with ".ite" swapped for ".jpg".
					File  icon = ProductPaletteUtilities.getIconFileForStamp(f, ".ite", ".jpg");
					toStore = new ITEStampImple(id, description, 0, path, icon, f, writeAccess, mode);
				} catch (IOException e) {
					ProductPaletteUtilities.logTypicalLoadException(f.getName(), "Failed to load ITE Style: "+f.getAbsolutePath(), e);
					toStore = getBlankStamp(f, f.getName(), "Failed to load ITE Style: "+f.getAbsolutePath(), rootDirectory, writeAccess);
				} catch (SAXException | IllegalArgumentException e) {
					ProductPaletteUtilities.logTypicalLoadException(f.getName(), "Failed to parse ITE Style: "+f.getAbsolutePath(), e);
					toStore = getBlankStamp(f, f.getName(), "Failed to parse ITE Style: "+f.getAbsolutePath(), rootDirectory, writeAccess);
				}
				stamps.add(toStore);
			}
			IceProgressManager.hideStatusWindow(ICEProgressStatusOwnerID.ITE_STAMP_BROKER);
		} catch (InvalidStampException e) {
			ProductPaletteUtilities.logTypicalLoadException(null, "ITE Style location: "+(location == null ? null : location.getAbsolutePath())+" is invalid.", e);
		}
		return stamps.toArray(new Stamp[0]);
	}	
	
	/**
	 * Builds the placeholder for an unreadable file, keeping its tree path so it still shows in
	 * the right palette folder.
	 */
	private Stamp getBlankStamp(File item, String id, String errorText, File root, boolean writeAccess){
		Queue<String> path = ProductPaletteUtilities.getPath(root, item);
		DeadITEStamp deadStamp = new DeadITEStamp(item, writeAccess);
		return new BlankStampImple(item,id,errorText, 0, path, deadStamp);
	}
	private RegisteredEntityParser parseFile(File file) throws IOException, SAXException {
		RegisteredEntityParser entityParser = new RegisteredEntityParser();
		entityParser.registerEntity(SOLUTION_FIELDS + ID_ENTITY);
		entityParser.registerEntity(SOLUTION_FIELDS + DESCRIPTION_ENTITY);
		// The mode entity is registered with extra arguments, including UNKNOWN's name and the
		// fields prefix, unlike id and description.
		entityParser.registerEntity(SOLUTION_FIELDS+INSTAWALLMODE, true, InstawallMode.UNKNOWN.name(), SOLUTION_FIELDS);
		
		entityParser.parseXML(file);
		return entityParser;
	}
	
	/**
	 * A location that is a file is added only if it matches isITE. In a directory, matching files
	 * are added; every other entry is recursed into only when recursive is set, and a non-matching
	 * file contributes nothing there.
	 */
	private List<File> collectTypicals(List<File> toFill, File location, boolean recursive) {
		if(location.isFile() 	&& isITE(location)){
			toFill.add(location);
		} else if (location.isDirectory()){
			File[] files = location.listFiles();
			for(File f: files) {
				if(f.isFile() && isITE(f)) {
					toFill.add(f);
				} else if (recursive) {
					collectTypicals(toFill, f, recursive);
				} 
			}
		}
		return toFill;
	}
	
	private boolean isITE(File location) {
		// Matches the extension in any case: "wall.ITE" matches, but "wall.ite.bak" does not.
		return location.getName().matches(".*\\.[iI][tT][eE]$");
	}
	
	/**
	 * The location may be a directory or a single ITE file; nothing here checks that it lies under
	 * the root.
	 */
	private void validate(File rootDirectory, File location) throws InvalidStampException {
		if(rootDirectory == null) {
			throw new InvalidStampException("Root folder is null.");
		}
		if(!rootDirectory.exists()) {
			throw new InvalidStampException("Root folder does not exist. "+rootDirectory.getAbsolutePath());
		}
		if(!rootDirectory.isDirectory()) {
			throw new InvalidStampException("Root folder is not a directory."+rootDirectory.getAbsolutePath());
		}
		if(location == null) {
			throw new InvalidStampException("Location is null.");
		}
		if(!location.exists()) {
			throw new InvalidStampException("Location does not exist. "+location.getAbsolutePath());
		}
		if(location.isFile() && !isITE(location) ) {
			throw new InvalidStampException("Location is not a valid ITE file."+location.getAbsolutePath());
		}
	}
}
