/*
 * Builds sets of resource file paths (ase, svg, dwg, jpg, png, bmp, itf) from four sources: disk
 * scans, option attributes in the loaded Solution model, catalog database parts, and text lists
 * the user picks. It compares those sets and writes the differences as path lists into the user's
 * default directory. Most actions run in the same order: choose inputs with openFile or collect
 * directories from plugin adapters, fill TreeSet<File> collections, combine them with set
 * operations, then call a writer that appends per-extension size totals. Textures used by ase
 * models are found by scanning their lines for the _uv1_ marker. Deletion actions remove listed
 * files or move them into a backup tree.
 */
package net.dalmedex.icebox.utilities;

import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.main.CatalogManager;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.catalog.GraphicOption;
import net.dalmedex.icebox.catalog.Record;
import net.dalmedex.icebox.catalog.StructuralOption;
import net.dalmedex.icebox.dataimport.sif.Part;
import net.dalmedex.icebox.dataimport.sif.SIFBroker;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;

import org.apache.log4j.Logger;

/**
 * Keeps no state between runs apart from the static logger and the action field. Every method
 * builds its own collections, so the actions can be called in any order and repeated.
 */
public class ResourcesAnalyzer {


	public static Logger logger = Logger.getLogger(ResourcesAnalyzer.class);
	
	/**
	 * Menu action that runs the unused-resource search rooted at the process working directory. It
	 * logs the action and hands the directory, with a trailing separator, to
	 * searchForNotUsedResources.
	 */
	public IceAction searchForUnusedResources = new IceAction("Search For Unused Resources", null) {

		public void actionPerformed(AppView view) {

			logger.info("Executing action: " + this.getActionInfo());

			// Check to see where we want to look for unused resources
			String currentPath = System.getProperty("user.dir");
			// The trailing backslash is needed because notUsedResources glues this prefix straight
			// onto each option's path and file attribute values with no separator of its own.
			String searchPath = currentPath + "\\";

			searchForNotUsedResources(searchPath);
		}
	};
	
	
	/**
	 * Reads two user-chosen lists of class paths and narrows the full list to the classes not
	 * marked unused. It then scans each of those sources with getUsedFiles so that anything it
	 * references can be taken out of the unused set and the name map. Cancelling either chooser,
	 * or a failed read of either file, returns before any scan starts.
	 */
	public void createFileWithNamesOfUnusedClasses(){
		
		System.out.println("action: createFileWithNamesOfUnusedClasses - started");
		
		File unusedClassesFile = openFile("Please select file with unused classes");
		if (unusedClassesFile == null){
			return;
		}
		
		File allClassesFile = openFile("Please select file with all java classes");
		if (allClassesFile == null){
			return;
		}
	
		// TreeSet<File> sorts entries and collapses repeated lines by File comparison, so a class
		// listed twice in an input file counts once.
		TreeSet<File> unusedClasses = new TreeSet<File>();
		TreeSet<File> allClasses = new TreeSet<File>();
		boolean success = readFile(unusedClassesFile, unusedClasses);
		if (success){
			success = readFile(allClassesFile, allClasses);
		}
		
		if (success == false){
			return;
		}
		
		// After this step allClasses holds only the classes not listed as unused; these are the
		// sources whose contents are scanned for references.
		allClasses.removeAll(unusedClasses);
		

		HashMap<String, TreeSet<String>> usedFilesByName = new HashMap<String, TreeSet<String>>();
		// Keys are lower-cased file names and values are sets of lower-cased parent directories.
		// Two unused classes with the same name in different packages therefore share one key, for
		// example a\X.java and b\x.java give x.java mapped to {a, b}.
		HashMap<String, TreeSet<String>> mapFileName_Directories = createMapFileName_Directories(unusedClasses);
		long start = System.currentTimeMillis();

		// The lists may hold names without an extension. Appending .java turns each entry into a
		// readable source path before getUsedFiles opens it. Entries already ending in .java in
		// any letter case are kept unchanged.
		addExtensionToFileName(allClasses, ".java");
		String formerFileDcoded = "";
		for (File currentFile: allClasses){
			// usedFilesByName is replaced on every pass. Removal happens straight after each scan,
			// so later files work against the already shrunken unusedClasses set and name map.
			usedFilesByName = getUsedFiles(currentFile, mapFileName_Directories);
			removeFilesFromUnUsedFiles(unusedClasses, mapFileName_Directories, usedFilesByName);
		}
		long millisecondsPassed = System.currentTimeMillis() - start;
		// Integer division truncates the elapsed time, so 119999 ms prints as 1 minute and
		// anything under 60000 ms prints as 0.
		System.out.println("action: createFileWithNamesOfUnusedClasses - completed: " + (int) (millisecondsPassed / 60000) + " minutes.");
	}

	/**
	 * Walks the name-to-directories map produced by one scan and removes each rebuilt path from
	 * unUsedFiles; an empty map returns at once. Both unUsedFiles and mapFileName_Directories are
	 * changed in place, so the caller's next iteration sees the reduced collections.
	 */
	public void removeFilesFromUnUsedFiles(TreeSet<File> unUsedFiles, HashMap<String, TreeSet<String>> mapFileName_Directories, HashMap<String, TreeSet<String>> usedFilesByName){
		
		if (usedFilesByName.isEmpty()){
	
			return;
		}
	
		
		for (String currentFileName : usedFilesByName.keySet()){
			TreeSet<String> currentDirectories = usedFilesByName.get(currentFileName);
	
			for (String currentDirectory : currentDirectories){
				// The path is rebuilt as directory, backslash, name. File equality follows the
				// platform's path comparison, so a lower-cased directory taken from
				// createMapFileName_Directories matches a mixed-case set entry only where that
				// comparison ignores letter case.
				String fileName = currentDirectory + "\\" + currentFileName;
				File file = new File(fileName);
				boolean removed = unUsedFiles.remove(file);
				if (removed){
					// This branch runs only when the path was still present in unUsedFiles. It
					// calls remove on the stored set with the file name, and drops the whole map
					// key only when that call removed something and the set is left empty.
					TreeSet<String> storedDirectories = mapFileName_Directories.get(currentFileName);
					removed = storedDirectories.remove(currentFileName ); 		
					if (removed){
						if (storedDirectories.size() == 0){
							mapFileName_Directories.remove(currentFileName);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reads one source file twice. The first pass goes through readFile and keeps only non-empty
	 * lines that don't start with //. The second pass opens the file with its own reader and looks
	 * for _uv1_ markers, each naming a jpg in the file's own directory. Returns foundFiles, the
	 * shape removeFilesFromUnUsedFiles walks: a file name mapped to a set of directories.
	 */
	public HashMap<String, TreeSet<String>> getUsedFiles(File file, HashMap<String, TreeSet<String>> mapFileName_Directories){
		
	
		ArrayList<String> uncomentedFileLines = new ArrayList<String>();

	
		HashMap <String, TreeSet<String>> foundFiles = new HashMap <String, TreeSet<String>>();
		ArrayList<String> fileLines = new ArrayList<String>();
		
		// The result of readFile is not checked here; on a read error the list keeps whatever
		// lines were read before it.
		readFile(file, fileLines);
		
		//remove commented lines
		for (String currentLine : fileLines){
			// Trimming first lets indented // lines be caught by startsWith. Block comments and
			// trailing // comments after code are kept as ordinary lines.
			currentLine = currentLine.trim();
			if (currentLine.isEmpty()){
				continue;
			}
			if (currentLine.startsWith("//")){
				continue;
			}
			uncomentedFileLines.add(currentLine);
		}
		
		// After this swap fileLines holds only the kept lines. The marker scan below reopens the
		// file and reads raw lines rather than using this list.
		fileLines.clear();
		fileLines.addAll(uncomentedFileLines);
		uncomentedFileLines.clear();
		
		String path = file.getPath();
		
		//Path of file
		int indexOfFileName = path.indexOf(file.getName());
		if (indexOfFileName == -1){
			return foundFiles;
		}
		
		String directory = path.substring(0, indexOfFileName);
		int numberOfUnsucsessiveTries = 0;
		
		String currentLine = "";
		String foundFileName = "";
		
		BufferedReader reader = null;
 
		try {
	 
			// Marker that precedes a texture name inside a line; its length, 5, is added to the
			// match index to reach the first character of the name.
			String findString = "_uv1_";
			int findStringLength = findString.length();
	
			reader = new BufferedReader(new FileReader(file));
			while ((currentLine = reader.readLine()) != null){
	 
				foundFileName = "";
				
				// Lower-casing lets the marker match in any case, while the name itself is cut
				// from the original line so its letter case is kept. Only the first marker on each
				// line is looked at.
				int indexOfCharacter = currentLine.toLowerCase().indexOf(findString);
			
				if (indexOfCharacter > -1){
					indexOfCharacter += findStringLength;
					// The name runs from just after the marker up to the next double quote. A line
					// containing x_uv1_oak" gives oak, then oak.jpg, resolved against the source
					// file's directory. A marker with no later quote on the same line yields
					// nothing.
					int quotIndex = currentLine.indexOf('\"', indexOfCharacter);
					if (quotIndex > -1){
						foundFileName =   currentLine.substring(indexOfCharacter, quotIndex);
						foundFileName += ".jpg";								
			
						String fullFileName = directory + foundFileName;
						File currentFile = new File(fullFileName);
					}
				}			
			}
	 
			// This close is reached only when the loop finishes normally; on an IOException
			// control jumps to the catch, which closes the reader itself.
			reader.close();

		} catch (IOException e) {
			// currentLine is null only when the loop had already hit end of input, so the message
			// names the last line read only when the failure came mid-file. The method still
			// returns normally with the map built so far.
			if (currentLine != null){
				System.out.println("class ResourcesAnalyzer: exception happened on deleting of files in BufferedReader for file: " + currentLine);
			}
			else{
				System.out.println("class ResourcesAnalyzer: exception happened on deleting of files in BufferedReader");
			}
	 
			if (reader != null){
				try {
					reader.close();
				} catch (IOException e1) {
					System.out.println("class ResourcesAnalyzer: BufferedReader couldn't close properly: "  + e1.getMessage());
				}
			}
	 
			System.out.println(e.getMessage());
		}
	
		return foundFiles;
	}
	
	/**
	 * Groups files by lower-cased name, collecting every lower-cased parent directory under that
	 * name. Each entry must have a parent, because getParent() returns null for a bare name and
	 * toLowerCase would then throw.
	 */
	public HashMap<String, TreeSet<String>> createMapFileName_Directories(TreeSet<File> allFiles){
		
		//create HashMap file to directories
		HashMap<String, TreeSet<String>> mapFileName_Directories = new HashMap<String, TreeSet<String>>();
		TreeSet<String> storedDirectories = null;
		String currentFileName;
		for (File currentFile : allFiles){
			currentFileName = currentFile.getName().toLowerCase();
			storedDirectories = mapFileName_Directories.get(currentFileName );
			if (storedDirectories == null){
				storedDirectories = new TreeSet<String>();
				mapFileName_Directories.put(currentFileName, storedDirectories);
			}
			
			String directory =  currentFile.getParent().toLowerCase();
			storedDirectories.add(directory);
		}
		return mapFileName_Directories;
	}
	
	/**
	 * Inverse of createMapFileName_Directories: lower-cased parent directory to the set of
	 * lower-cased names inside it, so a\X.java and a\y.java give a mapped to {x.java, y.java}.
	 * Each entry needs a parent directory for the same reason.
	 */
	public HashMap<String, TreeSet<String>> createMapOfDirectory_Files(TreeSet<File> allFiles){
		
		//create HashMap directory to files
		HashMap<String, TreeSet<String>> mapDirectory_Files = new HashMap<String, TreeSet<String>>();
		TreeSet<String> storedFiles = null;
		String currentDirectory;
		for (File currentFile : allFiles){
			currentDirectory = currentFile.getParent().toLowerCase();
			storedFiles = mapDirectory_Files.get(currentDirectory);
			if (storedFiles == null){
				storedFiles = new TreeSet<String>();
				mapDirectory_Files.put(currentDirectory, storedFiles);
			}
			
			String currentFileName =  currentFile.getName().toLowerCase();
			storedFiles.add(currentFileName);
		}
		return mapDirectory_Files;
	}
	/**
	 * Builds the renamed entries in a separate set and then swaps the contents of allFiles, since
	 * TreeSet elements can't be changed in place. Only the path is lower-cased for the check, so
	 * extension must be passed in lower case for already-suffixed entries to be recognised.
	 */
	public void addExtensionToFileName(TreeSet<File> allFiles, String extension){
		
		String newFileName = "";
		TreeSet<File> newFileCase = new TreeSet<File>();
		for (File currentFile : allFiles){
			newFileName =  currentFile.getPath();
			if (newFileName.toLowerCase().endsWith(extension)){
				newFileCase.add(currentFile);
			}
			else{
				newFileCase.add(new File(newFileName + extension));
			}
		}
		
		allFiles.clear();
		allFiles.addAll(newFileCase);
	}
	
	
	/**
	 * Scans two directories, resolved against the working directory, for .java files and writes
	 * the sorted paths plus a size summary to a fixed output name. The elapsed time is reported in
	 * whole seconds, truncated.
	 */
	public void createFileWithNamesOfJavaClasses(){
		
		System.out.println("action: createFileWithNamesOfJavaClasses - started");
		
		long start = System.currentTimeMillis();
		ArrayList<File> directories = new ArrayList<File>();
		directories.add(new File("net\\lanmerex"));
		directories.add(new File("net\\dalmedex"));

		// One-element format array, so the size summary at the end of the output file has a single
		// .java line plus the total.
		String[] format = {".java"};
		
		TreeSet<File> filesInDirectories =  getResourcesThatOnHardDrive(directories, format);
				
		writeFileNamesInFile(filesInDirectories, "classes in net directory.txt", format);
		long millisecondsPassed = System.currentTimeMillis() - start;
		System.out.println("action: createFileWithNamesOfJavaClasses - completed: " + (int) (millisecondsPassed / 1000) + " seconds.");		
		
	}
	
	/**
	 * Splits the chosen unused-class list into two lists: entries not in the database-class list,
	 * and entries that are in it. Either chooser being cancelled, or either read failing, ends the
	 * action before anything is written.
	 */
	public void removeFromCommonUnusedClassesDatabaseClasses(){
	
		File unusedClassesFile = openFile("Please select file with unused classes");
		if (unusedClassesFile == null){
			return;
		}
		
		File databaseClassesFile = openFile("Please select file with database classes");
		if (databaseClassesFile == null){
			return;
		}
	
		TreeSet<File> unusedClasses = new TreeSet<File>();
		TreeSet<File> databaseClasses = new TreeSet<File>();
		boolean success = readFile(unusedClassesFile, unusedClasses);
		if (success){
			success = readFile(databaseClassesFile, databaseClasses);
		}
		
		if (success == false){
			return;
		}
		
		//remove database classes
		TreeSet<File> treeSetCopy = new TreeSet<File>(unusedClasses);
		treeSetCopy.removeAll(databaseClasses);
		
		//extract database classes
		TreeSet<File> commonClasses = new TreeSet<File>(unusedClasses);
		commonClasses.retainAll(databaseClasses);

		
		System.out.println("action: removeFromCommonUnusedClassesDatabaseClasses - started");
		String unusedClassesFileName = unusedClassesFile.getName();
		// The output name drops the last four characters of the input name, meant to strip an
		// extension such as .txt: unused.txt becomes "unused with removed database classes.txt". A
		// name shorter than four characters makes substring throw.
		String fileName = unusedClassesFileName.substring(0, unusedClassesFileName.length() - 4) + " with removed database classes.txt";
		writeMissingFileNamesInFile(treeSetCopy, fileName);
		unusedClassesFileName = unusedClassesFile.getName();
		fileName = unusedClassesFileName.substring(0, unusedClassesFileName.length() - 4) + " among database classes.txt";
		writeMissingFileNamesInFile(commonClasses, fileName);
		System.out.println("action: removeFromCommonUnusedClassesDatabaseClasses - completed");	
						
	}

	/**
	 * Reads two path lists and keeps the entries of the second whose lower-cased file name appears
	 * anywhere among the names in the first, ignoring directories. The result is written under a
	 * fixed name that carries no .txt extension.
	 */
	public void findJpgFilesInArea8AssociatedWithAseFilesInArea7(){
		
		File aseFile = openFile("Please select file with names of missing jpg files");
		if (aseFile == null){
			return;
		}
	
		File jpgFileNumbered = openFile("Please select file with names of equivalent jpg files");
		if (jpgFileNumbered == null){
			return;
		}
		
		String actionName = "findJpgFilesInArea8AssociatedWithAseFilesInArea7";
		System.out.println("action: " + actionName + " - started");
		
		TreeSet<File> sculptorEquivalentCatalog = new TreeSet<File>();
		readFile(aseFile, sculptorEquivalentCatalog);
		
		TreeSet<File> catalogEquivalentSculptor  = new TreeSet<File>();
		readFile(jpgFileNumbered, catalogEquivalentSculptor);
	
		// The first list supplies only the names to look up; the returned entries come from the
		// second list with their own paths.
		TreeSet<File> jpgFilesInArea8AssociatedWithAseFilesInArea7 = getFilesInArea2HavingEquivalentInArea1(sculptorEquivalentCatalog,  catalogEquivalentSculptor);
		
		String outputFileName = "jpgFilesInArea8AssociatedWithAseFilesInArea7";
		String[] formats = {".ase", ".svg", ".dwg", ".jpg", ".png", ".bmp"};
		writeFileNamesInFile(jpgFilesInArea8AssociatedWithAseFilesInArea7 ,  outputFileName , formats);
		System.out.println("action: " + actionName + " - completed");	
	}
	
	/**
	 * Rewrites a chosen list without repeated lines. Reading into a TreeSet<File> both sorts the
	 * lines and drops repeats. Each line passes through new File(...) and back through getPath, so
	 * lines come out in File's normalised path form.
	 */
	public void rewriteFileWithoutDuplicateLines(){
		
		File aseFile = openFile("Please select file with duplicate lines");
		if (aseFile == null){
			return;
		}
	
		System.out.println("action: rewriteFileWithoutDuplicateLines - started");
		
		TreeSet<File> fileLines = new TreeSet<File>();
		readFile(aseFile, fileLines);
	
		//remove duplicates
		String currentFileName = aseFile.getName();
		// Same naming rule as elsewhere: the last four characters of the input name are replaced,
		// so list.txt becomes "list without duplicate lines.txt".
		String fileName = currentFileName.substring(0, currentFileName.length() - 4) + " without duplicate lines.txt";
		writeMissingFileNamesInFile(fileLines, fileName);
		System.out.println("action: rewriteFileWithoutDuplicateLines - completed");	
	}

	/**
	 * Merges a list of catalog-required files with a list of extra ase and jpg files. It then
	 * writes two lists, one of merged entries that exist on disk and one of those that don't. The
	 * size summary covers seven extensions.
	 */
	public void addAseAndJpgFilesToAssetsRequiredInCatalog(){
		File catalogFile = openFile("Please select file with names of catalog files");
		if (catalogFile == null){
			return;
		}
	
		File aseJpgFile = openFile("Please select file with names of ase and jpg files");
		if (aseJpgFile == null){
			return;
		}
		
		TreeSet<File> requiredAssets = new TreeSet<File>();
		TreeSet<File> missingAssets  = new TreeSet<File>();
	
	
		boolean success = readFile(catalogFile, requiredAssets);
		if (success){
			success = readFile(aseJpgFile, missingAssets);
		}
		
		if (success == false){
			return;
		}
		
		String dbName = "NORTHWIND";
		// Union of both lists; TreeSet ordering means a path present in both is written once.
		requiredAssets.addAll(missingAssets);
		String[] format1 = {".ase", ".svg", ".dwg", ".jpg", ".png", ".bmp", ".itf"};
		
		String existingOutputFileName = "existing resources (with ase and jpg files) on catalog drive required by sif database-" + dbName + ".txt";
		// The leading space in this name is part of the output file name as written.
		String nonExistingOutputFileName = " missing resources (with ase and jpg files) on catalog drive required by sif database-" + dbName + ".txt";
		
		TreeSet<File> missingFiles = new TreeSet<File>();
		System.out.println("starting writing names of files in file");
		long start = System.currentTimeMillis();		
		// The missing list must be written after writeExistingFileNamesInFile returns, because
		// that method fills missingFiles and then removes ase entries covered by a twin in the
		// paired ASE/ASE2 folder.
		writeExistingFileNamesInFile(requiredAssets,  existingOutputFileName , format1, missingFiles);
		writeMissingFileNamesInFile(missingFiles, nonExistingOutputFileName);

		long millisecondsPassed = System.currentTimeMillis() - start;
		System.out.println("completed writing names of files in file: " + (int) (millisecondsPassed / 60000) + " minutes.");
		System.out.println("action: add ase and jpg files to assets required in catalog by sif database - completed");
	}
	
		
	/**
	 * Collects, for every defined catalog database, the file paths its parts need under a fixed
	 * catalog root. It then reports which of those exist and which are missing. Expected paths
	 * come from graphic options inside structural options and from the part attributes PV and 3D.
	 */
	public void createFileWithAssetsRequiredInCatalog(){
		
		HashMap<String, Date> dateOfDatabases = createDatabaseNameAndVersion();
		
		Set<String> dbNames = dateOfDatabases.keySet();
		SIFBroker broker = null;
		Date dateOfDatabase = null;

		// Only PV and 3D add paths; an EV value is read but adds nothing to the required set.
		String[] partAttributeNames = {"PV", "3D", "EV"};
		
		String catalogRoot = "Q:\\Catalogs\\KNL\\";
		TreeSet<File> assetsRequiredInCatalog = new TreeSet<File>();
		String source = "";
		// source is the label appended to both output file names; it stays empty unless this
		// application check passes.
		if (IceBoxApp.isLANMEREXVisible()){
			source = "CONTOSO";
		}
		
		long start = System.currentTimeMillis();
		
		for (String dbName: dbNames){
			try {
				// The catalog folder is the database name minus its first four characters:
				// abcdWOOD gives WOOD, so files are expected under the root plus WOOD\. A name
				// shorter than four characters throws an exception this catch block does not
				// handle, which ends the whole action.
				String catalogName = dbName.substring(4);
				String catalogDirectory = catalogRoot + catalogName + "\\";
				dateOfDatabase = dateOfDatabases.get(dbName);
				// Opening a broker may throw IOException. The catch then reports the database and
				// moves on, so one unreadable database skips only its own parts.
				broker = new SIFBroker(dbName, dateOfDatabase );
	
				for (String partName: broker.getParts()){
					Part currentPart = broker.getPart(partName);
					String attributeValue;
					// Graphics of the part's structural options are added before its own
					// attributes; the TreeSet absorbs paths that both sources produce.
					addFilesAssociatedWithPVand3DFromStructuralOptions(currentPart, catalogDirectory, assetsRequiredInCatalog);
					for (String partAttributeName : partAttributeNames){
						// The second argument is a default, and an empty value skips the
						// attribute, so parts without PV or 3D add nothing from this loop.
						attributeValue = currentPart.getAttributeValue(partAttributeName, "");
						if (attributeValue.isEmpty()){
							continue;
						}
						if ("PV".equals(partAttributeName)){
							addFilesAssociatedWithPV(catalogDirectory, attributeValue, assetsRequiredInCatalog);
						}
						else if ("3D".equals(partAttributeName)){
							addFilesAssociatedWith3D(catalogDirectory, attributeValue, assetsRequiredInCatalog);
						}
						else if ("EV".equals(partAttributeName)){
							int a = 0;
							a++;
						}
					}
				}
				
			} catch (IOException e) {
				// dateOfDatabase is assigned before the broker is created, so within this loop the
				// date is known whenever a broker fails.
				if (dateOfDatabase != null ){
					System.out.println("Failed to create SIFBroker for" + dbName + ":" + dateOfDatabase.toString() + ".");
				}
				else{
					System.out.println("Failed to create SIFBroker for" + dbName);
				}
				
				continue;
			}	
		}
		long millisecondsPassed = System.currentTimeMillis() - start;
		System.out.println("completed passing through catalog data in action: existing resources on catalog drive required by sif database. It took time " + (int) (millisecondsPassed / 60000) + " minutes.");
		
	

		String[] format1 = {".ase", ".svg", ".dwg", ".jpg", ".png", ".bmp", ".itf"};
		
		String existingOutputFileName = "existing resources on catalog drive required by sif database - " + source + ".txt";
		String nonExistingOutputFileName = " missing resources on catalog drive required by sif database - " + source + ".txt";
		
		TreeSet<File> missingFiles = new TreeSet<File>();
		System.out.println("starting writing names of files in file");
		start = System.currentTimeMillis();
		// Same ordering rule as in the merge action: writeExistingFileNamesInFile fills
		// missingFiles and prunes paired ase entries before the missing list is written.
		writeExistingFileNamesInFile(assetsRequiredInCatalog,  existingOutputFileName , format1, missingFiles);
		writeMissingFileNamesInFile(missingFiles, nonExistingOutputFileName);
		millisecondsPassed = System.currentTimeMillis() - start;
		System.out.println("completed writing names of files in file. It took time " + (int) (millisecondsPassed / 60000) + " minutes.");
		System.out.println("action: existing resources on catalog drive required by sif database - completed");
	}

	/**
	 * Walks structural options, then their records, then each record's graphics. A graphic keyed
	 * MGPV adds the PV file set and one keyed MG3D adds the 3D set, with the graphic's name as the
	 * base file name. Any other key is ignored.
	 */
	public void addFilesAssociatedWithPVand3DFromStructuralOptions(Part currentPart, String catalogDirectory, TreeSet<File> assetsRequiredInCatalog){
		Collection<StructuralOption> structuralOptions =  currentPart.getStructuralOptions().values();
		String graphicName;
		String graphicType;
		Collection<GraphicOption > graphicInfos;
		String[] graphicTypes = {"MGPV", "MG3D"};
		for (StructuralOption so: structuralOptions){
			Collection<Record > records =  so.getRecords();
			for (Record r: records){
				graphicInfos = r.getGraphics();
				
				for (GraphicOption graphicInfo: graphicInfos ){
					graphicName = graphicInfo.getName();
					graphicType = graphicInfo.getKey();
					if (graphicTypes[0].equals(graphicType)){
						addFilesAssociatedWithPV(catalogDirectory, graphicName, assetsRequiredInCatalog);
					}
					else if (graphicTypes[1].equals(graphicType)){
						addFilesAssociatedWith3D(catalogDirectory, graphicName, assetsRequiredInCatalog);
					}
				}
			}
		}
	}
	
	
	/**
	 * Adds the three 2D files expected for a name. With catalogDirectory D:\cat\ and name P1 it
	 * adds D:\cat\SVG\P1.svg, D:\cat\SVG\P1.itf and D:\cat\CAD\2D\P1.dwg. catalogDirectory must
	 * end with a separator since it is joined directly.
	 */
	public void addFilesAssociatedWithPV(String catalogDirectory, String partName, TreeSet<File> assetsRequiredInCatalog){
		String svgFileName = catalogDirectory + "SVG\\" + partName + ".svg";
		File newFile = new File(svgFileName);
		assetsRequiredInCatalog.add(newFile);
		
		String itfFileName = catalogDirectory + "SVG\\" + partName + ".itf";
		newFile = new File(itfFileName);
		assetsRequiredInCatalog.add(newFile);
		
		String dwdFileName =   catalogDirectory + "CAD\\2D\\" + partName + ".dwg";
		newFile = new File(dwdFileName);
		assetsRequiredInCatalog.add(newFile);
	
	}
	/**
	 * Adds the five 3D files expected for a name. With D:\cat\ and P1 it adds D:\cat\ASE\P1.ase,
	 * D:\cat\ASE2\P1.ase, D:\cat\CAD\3D\P1.dwg, D:\cat\Images\P1-Small.png and
	 * D:\cat\Images\P1-Large.png.
	 */
	public void addFilesAssociatedWith3D(String catalogDirectory, String partName, TreeSet<File> assetsRequiredInCatalog){
		
		String aseFileName = catalogDirectory + "ASE\\" + partName + ".ase";
		File newFile = new File(aseFileName);
		assetsRequiredInCatalog.add(newFile);
	
		aseFileName = catalogDirectory + "ASE2\\" + partName + ".ase";
		newFile = new File(aseFileName);
		assetsRequiredInCatalog.add(newFile);
		
		String cadFileName = catalogDirectory + "CAD\\3D\\" + partName + ".dwg";
		newFile = new File(cadFileName);
		assetsRequiredInCatalog.add(newFile);
	
		String pngFileName = catalogDirectory + "Images\\" + partName + "-Small.png";
		newFile = new File(pngFileName);
		assetsRequiredInCatalog.add(newFile);
	
		pngFileName = catalogDirectory + "Images\\" + partName + "-Large.png";
		newFile = new File(pngFileName);
		assetsRequiredInCatalog.add(newFile);
	}
	/**
	 * Maps each defined catalog database name to the date of the version to use. An entry of the
	 * form name:dd-MM-yyyy uses its own date. Any other entry, including one with extra colons,
	 * asks CatalogManager.getLatestCatalog, passing a fallback date string. A version that fails
	 * to parse is reported and the database is left out.
	 */
	public HashMap<String, Date> createDatabaseNameAndVersion(){

		HashMap<String, Date> dateOfDatabases = new HashMap<String, Date>();
		// SimpleDateFormat is lenient by default, so an out-of-range day such as 32-01-2020 rolls
		// over into the next month instead of failing.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		Date dateOfDatabase = null;
		String dbName = "";
		
		String[] databaseNameAndVersion;
		String version;
		for (String currentDatabaseNameAndVersions: CatalogManager.parseCatalogs(EnvironmentUtilities.getAllDefinedCatalogNames())){
			databaseNameAndVersion = currentDatabaseNameAndVersions.split(":");
			dbName = databaseNameAndVersion[0];
			if (databaseNameAndVersion.length == 2){
				version = databaseNameAndVersion[1];
			}
			else{
				version = CatalogManager.getLatestCatalog(dbName, "01-01-2001");
			}
			try {
				dateOfDatabase = formatter.parse(version);
				// A repeated database name overwrites the earlier entry, so the last version
				// listed wins.
				dateOfDatabases.put(dbName, dateOfDatabase );
			} catch (ParseException e) {
				System.out.println("Failed to load catalog " + dbName  + ":" + version + ". invalid date format");
			}
		}
		
		return dateOfDatabases;
	}
	
	/**
	 * Returns six fixed resource directories, resolved against the working directory. It also sets
	 * a fixed manufacturer label in manufacturer[0], an out-parameter that must have at least one
	 * element.
	 */
	public ArrayList<File> getDirectoriesToLook_general(String[] manufacturer){
		ArrayList<File> directoriesToLook = new ArrayList<File>();
		manufacturer[0] = "";
		String[] namesOfDirectoriesToLook = {"resources\\ProductParts\\SIMO" , "resources\\ProductParts\\Accessories" , "resources\\ProductParts\\Architectural" , "resources\\ProductParts\\Modular_Electrical" , "resources\\ProductParts\\Lanmerex" , "resources\\ProductParts\\SMI" };
		manufacturer[0] = "CONTOSO";
		for (String currentNameOfDirectoryToLook: namesOfDirectoriesToLook){			
		directoriesToLook.add(new File(currentNameOfDirectoryToLook));
		}
		return directoriesToLook;
	}
	
	/**
	 * Asks every plugin adapter for local directory names to scan. The adapter's manufacturer name
	 * is appended to the caller's list only when that adapter returned a non-null list.
	 * manufacturers must be a mutable list because it is filled in place.
	 */
	public ArrayList<File> getDirectoriesToLook(List<String> manufacturers){
		ArrayList<File> directoriesToLook = new ArrayList<File>();
		List<String> lanmerexDirectories;

		Collection<IceCoreFeatureAdapter> adapters = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (IceCoreFeatureAdapter currentAdapter:adapters){
			lanmerexDirectories = currentAdapter.addICEDirectoryInformationForResourceAnalyzer();
			if (lanmerexDirectories != null){
				for (String currentNameOfDirectoryToLook: lanmerexDirectories){			
					directoriesToLook.add(new File(currentNameOfDirectoryToLook));
				}
				String manufacturer = currentAdapter.getManufacturerNameForResourceAnalyzer();
				manufacturers.add(manufacturer);
			}
			
		}
		return directoriesToLook;
	}
	
	/**
	 * Produces nine numbered reports comparing resources found on disk with resources named by
	 * option attributes. With "local" in any case the disk side is the adapters' local
	 * directories; any other value selects the catalog directories. Each report also carries
	 * per-extension size totals for six formats.
	 */
	public void findResourcesThatMayBeNotInUse(String useCatalogDrive){
		
		System.out.println("Action: Find Resources That May Be Not In Use - started");
		List<String> usedDrive= new ArrayList<String>();
		int counter = 0;
		
		ArrayList<File> directoriesToLook = null;
		
		if ("local".equalsIgnoreCase(useCatalogDrive)){
			directoriesToLook = getDirectoriesToLook(usedDrive);
		}
		else{
			directoriesToLook = getDirectoriesToLookInCatalog(usedDrive);
		}
		String driveNames = "";
		for (String currentDriveNames: usedDrive){
			// Manufacturer names are joined with a trailing space each, so two names a and b give
			// "a b " inside every output file name.
			driveNames += currentDriveNames + " ";
		}
		
		String[] format = {".ase", ".svg", ".dwg", ".jpg", ".png", ".bmp"};
		
		String outputFileName = "1-resources on " + useCatalogDrive + " drive acquired by build - " + driveNames + ".txt";
		
		String outputFileName2 = "2-resources on hard drive and in sculptor - " + driveNames + ".txt";
		String outputFileName3 = "3-resources on " +  useCatalogDrive + " drive acquired by build and in sculptor - " + driveNames + ".txt";
		String outputFileName4 = "4-resources on " +  useCatalogDrive + " drive acquired by build and not in sculptor - " + driveNames + ".txt";
		String outputFileName5 = "5-resouces in sculptor that are not among resources on " +  useCatalogDrive + " drive acquired by build - " + driveNames + ".txt";
		String outputFileName6 = "6-resources on " +  useCatalogDrive + " drive and in sculptor and have catalog equivalent - " + driveNames + ".txt";
		
		
		
		String outputFileName7 = "7-resources on " +  useCatalogDrive + " drive and not in sculptor and have catalog equivalent - " + driveNames + ".txt";
		String outputFileName8 = "8-resources on " +  useCatalogDrive + " drive and not in sculptor and don't have catalog equivalent - " + driveNames + ".txt";

		String outputFileName9 = "9-resources from sculptor options and existing in catalog - " + driveNames + ".txt";
		
		// Set D: every file with one of the six extensions under the chosen directories.
		TreeSet<File> existingResourcesOnHardDrive = getResourcesThatOnHardDrive(directoriesToLook, format);
		
		writeFileNamesInFile(existingResourcesOnHardDrive, outputFileName, format);
		System.out.println("1. resources on " + useCatalogDrive + " drive acquired by build - completed");		

		
		TreeSet<File> resourcesForDeletionFromSoftDriveAndCatalogPart = new TreeSet<File>();
		TreeSet<File> catalogPart = new TreeSet<File>();
		
		// Set S: files named by the path and file attributes of options reachable from world
		// types. The two empty sets passed in are filled as side results: sculptor files with a
		// same-named catalog file elsewhere, and all catalog part files.
		TreeSet<File> resourcesThatInSculptorAndOnDrive = getResourcesThatInSculptorAndOnHardDrive(resourcesForDeletionFromSoftDriveAndCatalogPart, catalogPart);
		writeFileNamesInFile(resourcesThatInSculptorAndOnDrive, outputFileName2, format);

		System.out.println("2. resources on local and catalog drive and in sculptor - completed");	
		
		TreeSet<File> resourcesSculptorAndOnDrive1 = new TreeSet<File>(existingResourcesOnHardDrive);
		// Report 3 is D intersected with S, and reports 4 and 5 are D minus S and S minus D. Each
		// works on a fresh copy, so D and S stay intact for the later steps.
		resourcesSculptorAndOnDrive1.retainAll(resourcesThatInSculptorAndOnDrive);
	
		writeFileNamesInFile(resourcesSculptorAndOnDrive1, outputFileName3, format);
		System.out.println("3. resources on " + useCatalogDrive + " drive acquired by build and in sculptor - completed");	
		
		//resources on local drive and not in sculptor
		TreeSet<File> onDriveNotSculptor = new TreeSet<File>(existingResourcesOnHardDrive);
		onDriveNotSculptor.removeAll(resourcesThatInSculptorAndOnDrive);
		writeFileNamesInFile(onDriveNotSculptor, outputFileName4, format);
		System.out.println("4. resources on " + useCatalogDrive + " drive acquired by build and not in sculptor - completed");	
		

		//resources in sculptor and not in local drive
		TreeSet<File> inSculptorNotOnDrive = new TreeSet<File>(resourcesThatInSculptorAndOnDrive);
		inSculptorNotOnDrive.removeAll(existingResourcesOnHardDrive);
		writeFileNamesInFile(inSculptorNotOnDrive, outputFileName5, format);
		System.out.println("5. resouces in sculptor that are not among resources on " + useCatalogDrive + " drive acquired by build - completed");	
		
		writeFileNamesInFile(resourcesForDeletionFromSoftDriveAndCatalogPart, outputFileName6, format);
		System.out.println("6. resources on " + useCatalogDrive + " drive and in sculptor and have catalog equivalent - completed");		
		
		// Report 7 keeps the entries of D minus S whose lower-cased name matches any catalog part
		// file name, regardless of directory. Report 8 is the rest of D minus S.
		TreeSet<File> equivalentCatalogOnDrive = getFilesInArea2HavingEquivalentInArea1(catalogPart,  onDriveNotSculptor);
		writeFileNamesInFile(equivalentCatalogOnDrive, outputFileName7, format);
		System.out.println("7. resources on " + useCatalogDrive + " drive and not in sculptor and have catalog equivalent - completed");	
		
		TreeSet<File> driveNotSculptorNotEquivalentCatalog = new TreeSet<File>(onDriveNotSculptor);
		driveNotSculptorNotEquivalentCatalog.removeAll(equivalentCatalogOnDrive);
		writeFileNamesInFile(driveNotSculptorNotEquivalentCatalog, outputFileName8, format);
		System.out.println("8. resources on " + useCatalogDrive + " drive and not in sculptor and don't have catalog equivalent - completed");	
		
		writeFileNamesInFile(catalogPart, outputFileName9, format);
		System.out.println("9. resources from sculptor options and existing in catalog - completed");	

		System.out.println("Action: Find Resources That May Be Not In Use - completed for manufacture - " + driveNames);
		
	}
	

		
	
	/**
	 * Lists ase and jpg files under the six fixed directories, also passing the folder names ASE
	 * and ASE2 to the file-type scan. Writes them with a two-extension size summary.
	 */
	public void getLocalJpgAndAseFiles(){
		System.out.println("Action: get local jpg and ase files required by build - started");		
		String[] usedDrive1 = {""};
		ArrayList<File> directoriesToLook = getDirectoriesToLook_general(usedDrive1);
		String[] format = {".ase", ".jpg"};
		String[] foldersToLook = {"ASE", "ASE2"};
		String driveNames = usedDrive1[0];
		
		String outputFileName = "local jpg and ase files required by build from ASE directory - "+ driveNames + ".txt";
		
		TreeSet<File> existingResourcesOnHardDrive = getResourcesThatOnHardDrive(directoriesToLook, format, foldersToLook);
		
		writeFileNamesInFile(existingResourcesOnHardDrive, outputFileName, format);
		System.out.println("Action: get local jpg and ase files required by build - completed");	
	}
	

	/**
	 * Returns the entries of the second set whose lower-cased file name occurs among the names in
	 * the first set; directories play no part. A first set {A\Oak.ASE} and a second set
	 * {B\oak.ase, B\pine.ase} give {B\oak.ase}.
	 */
	public TreeSet<File> getFilesInArea2HavingEquivalentInArea1(TreeSet<File> sculptorEquivalentCatalog,  TreeSet<File> catalogEquivalentSculptor){
		
		String problemName = "";
		// A HashSet of names keeps each lookup constant-time, so the cost grows with the sum of
		// both set sizes rather than their product.
		HashSet<String> catalogLookup = new HashSet<String>();
		for (File currentFile1: sculptorEquivalentCatalog){
			String currentName = currentFile1.getName().toLowerCase();
			catalogLookup.add(currentName);
			if (currentName.equalsIgnoreCase(problemName)){
				int a = 0;
				a++;			
						}
		}
		
		
		
		TreeSet<File> catalogEquivalent = new TreeSet<File>();
		
		String currentName2;
		for (File currentFile: catalogEquivalentSculptor){
			currentName2 = currentFile.getName().toLowerCase();
			if (currentName2.equalsIgnoreCase(problemName)){
				int a = 0;
				a++;
			}
			
			if (catalogLookup.contains(currentName2)){
				catalogEquivalent.add(currentFile);
			}
		}
		
		return catalogEquivalent;
	}
	
	/**
	 * Variant of writeFileNamesInFile that writes, after each path, the dependent files listed for
	 * it in foundFiles. Every entry of fileNamesArray needs a map entry; the caller passes only
	 * ase files that were put into the map together with their missing jpg files.
	 */
	public void writeFileNamesInFile1(TreeSet<File> fileNamesArray, HashMap<File, Collection<File>> foundFiles, String outputFileName, String[] format1){
		
		String directoryName =  FileUtilities.getUserDefaultDir()+ "\\";
		File outputFile = new File (directoryName + outputFileName);
		BufferedWriter out= null;
		 
		String currentFileName = "";
		int formatsOfInterestSize = format1.length;
		long[] fileSizes = new long[formatsOfInterestSize];
		long totalSize = 0;
		for (int i = 0; i < formatsOfInterestSize; i++){
			fileSizes[i] = 0;
		}
		 
		try {
			out = new BufferedWriter(new FileWriter(outputFile));
			
			for (File currentFile: fileNamesArray){
				currentFileName = currentFile.getPath();
				out.write(currentFileName + "\n");
	            out.flush();

				String currentFileNameToLowerCase=currentFileName.toLowerCase();
				for (int j = 0; j < formatsOfInterestSize; j++ ){
					if (currentFileNameToLowerCase.endsWith(format1[j])){
						// File.length() is 0 for a file that doesn't exist, so listed but absent
						// paths add nothing to the totals. The break credits each file to the
						// first extension it matches.
						long currentFileSize = currentFile.length();
						fileSizes[j] += currentFileSize;
						break;
					}
				}
				
				Collection<File> dependentFiles = foundFiles.get(currentFile);
				for (File dependentFile: dependentFiles  ){
					currentFileName = dependentFile.getPath();
					out.write(currentFileName + "\n");
		            out.flush();
				}
            }
			
			out.write(" Extensions summary sizes in MB \n");
            out.flush();
			float fileSize;
			float totalSizeFloat = 0;
			
			for (int j = 0; j < formatsOfInterestSize; j++ ){
				// The long is divided by 1000000 before rounding, so each figure is whole
				// megabytes: 2,900,000 bytes gives 2 and prints as 2.0.
				fileSize = MathUtilities.round(fileSizes[j]/1000000, 2);
				out.write(format1[j] + " = " + fileSize + "\n");		
	            out.flush();
	            totalSizeFloat += fileSize;
			}
            out.write("total = " + totalSizeFloat + "\n");
            out.flush();
	
            out.close();
			
		} catch (IOException e) {
			System.out.println("class ResourcesAnalyzer.writeFileNamesInFile: exception happened on creation of BufferedWriter for output file: " + outputFileName);
			System.out.println(e.getMessage());
		}	
	}

	/**
	 * Writes each path on its own line with no size summary, replacing any existing file of that
	 * name in the user's default directory. A write error is printed and the output may be left
	 * partial.
	 */
	public void writeMissingFileNamesInFile(TreeSet<File> fileNames, String outputFileName){
		
		String directoryName =  FileUtilities.getUserDefaultDir()+ "\\";

		File outputFile = new File (directoryName + outputFileName);
		BufferedWriter out= null;
		 
		String currentFileName = "";
		
		try {
			out = new BufferedWriter(new FileWriter(outputFile));
			
			for (File currentFile: fileNames){
				currentFileName = currentFile.getPath();
				out.write(currentFileName + "\n");
	            out.flush();
	            
            }
			
			out.close();
			
		} catch (IOException e) {
			System.out.println("class ResourcesAnalyzer.writeMissingFileNamesInFile: exception happened on creation of BufferedWriter for output file: " + outputFileName);
			System.out.println(e.getMessage());
		}
		
	}	
	
	/**
	 * Writes only the entries that exist on disk and collects the rest into missingFiles, then
	 * appends size totals. Afterwards it prunes missingFiles so an ase file is not reported
	 * missing when its twin in the paired ASE or ASE2 folder exists. Missing entries in a folder
	 * ending in ase2 are then dropped altogether.
	 */
	public void writeExistingFileNamesInFile(TreeSet<File> fileNames, String outputFileName, String[] format1, TreeSet<File> missingFiles){
		
		String directoryName =  FileUtilities.getUserDefaultDir()+ "\\";
		File outputFile = new File (directoryName + outputFileName);
		BufferedWriter out= null;
		 
		String currentFileName = "";
		final String delimitter = "\n";
		int formatsOfInterestSize = format1.length;
		long[] fileSizes = new long[formatsOfInterestSize];
		long totalSize = 0;
		for (int i = 0; i < formatsOfInterestSize; i++){
			fileSizes[i] = 0;
		}
		
		// Existing files are kept aside so the twin check below looks only at files confirmed
		// present.
		TreeSet<File> existingLocalFiles = new TreeSet<File>();
		try {
			out = new BufferedWriter(new FileWriter(outputFile));
			
			for (File currentFile: fileNames){
				if (currentFile.exists() == false){
					missingFiles.add(currentFile);
					continue;
				}

				currentFileName = currentFile.getPath();
				out.write(currentFileName + delimitter);
	            out.flush();
	            String currentFileNameToLowerCase=currentFileName.toLowerCase();
				existingLocalFiles.add(currentFile);
				for (int j = 0; j < formatsOfInterestSize; j++ ){
					if (currentFileNameToLowerCase.endsWith(format1[j])){
						long currentFileSize = currentFile.length();
						fileSizes[j] += currentFileSize;
						break;
					}
				}
	            
            }
			
			out.write(" Extensions summary sizes in MB \n");
            out.flush();
			float fileSize;
			float totalSizeFloat = 0;
			
			for (int j = 0; j < formatsOfInterestSize; j++ ){
				fileSize = MathUtilities.round(fileSizes[j]/1000000, 2);
				out.write(format1[j] + " = " + fileSize + delimitter);		
	            out.flush();
	            totalSizeFloat += fileSize;
			}
            out.write("total = " + totalSizeFloat + delimitter);
            out.flush();
	
            out.close();
			
		} catch (IOException e) {
			System.out.println("class ResourcesAnalyzer.writeFileNamesInFile: exception happened on creation of BufferedWriter for output file: " + outputFileName);
			System.out.println(e.getMessage());
		}
		
		
	
		// an existing ase file in ASE or ASE2 covers the missing twin in the other folder
		String pathString = "";
		
		for (File currentFile: existingLocalFiles){
			if (currentFile.getName().toLowerCase().endsWith(".ase")){
				String parent = currentFile.getParent();
				// Any parent whose name ends in ase counts, not only a folder named exactly ASE.
				// For C:\cat\ASE\p.ase the twin C:\cat\ASE2\p.ase is removed from missingFiles.
				if (parent.toLowerCase().endsWith("ase")){
					pathString = parent +  "2" + "\\" + currentFile.getName();
					File file = new File(pathString);
					boolean removed = missingFiles.remove(file);
					if (removed){
						int a = 0;
						a++;		
					}
				}
				else if (parent.toLowerCase().endsWith("ase2")){
					// Dropping the parent's last character turns ASE2 into ASE: for
					// C:\cat\ASE2\q.ase the twin C:\cat\ASE\q.ase is removed from missingFiles.
					pathString = parent.substring(0, parent.length() - 1 );
					pathString += "\\" + currentFile.getName();
					File file = new File(pathString);
					boolean removed = missingFiles.remove(file);
					if (removed){
						int a = 0;
						a++;		
					}
				}
			}
		}
		
		
		// Any ase still missing under a folder ending in ase2 is removed here, so only missing
		// files in the primary ase folders are reported.
		TreeSet<File> aseFiles = getFilesWithExtension(missingFiles, ".ase");
		String ase2DirectoryName = "ase2";
		for (File currentAseFile:aseFiles){
			String parent = currentAseFile.getParent();
			if (parent.toLowerCase().endsWith(ase2DirectoryName)){					
				missingFiles.remove(currentAseFile);
			}
		}
		
	}

	/**
	 * Writes every path in set order, one per line, whether or not it exists, then one size line
	 * per extension in format1 and a total. Output goes to the user's default directory and
	 * replaces a file of the same name.
	 */
	public void writeFileNamesInFile(TreeSet<File> fileNamesArray, String outputFileName, String[] format1){
		
		String directoryName =  FileUtilities.getUserDefaultDir()+ "\\";
		File outputFile = new File (directoryName + outputFileName);
		BufferedWriter out= null;
		 
		String currentFileName = "";
		int formatsOfInterestSize = format1.length;
		long[] fileSizes = new long[formatsOfInterestSize];
		long totalSize = 0;
		for (int i = 0; i < formatsOfInterestSize; i++){
			fileSizes[i] = 0;
		}
		 
		try {
			out = new BufferedWriter(new FileWriter(outputFile));
			
			for (File currentFile: fileNamesArray){
				currentFileName = currentFile.getPath();
				out.write(currentFileName + "\n");
	            out.flush();
	            String currentFileNameToLowerCase=currentFileName.toLowerCase();
				for (int j = 0; j < formatsOfInterestSize; j++ ){
					if (currentFileNameToLowerCase.endsWith(format1[j])){
						long currentFileSize = currentFile.length();
						fileSizes[j] += currentFileSize;
						break;
					}
				}
            }
			
			out.write(" Extensions summary sizes in MB \n");
            out.flush();
			float fileSize;
			float totalSizeFloat = 0;
			
			for (int j = 0; j < formatsOfInterestSize; j++ ){
				fileSize = MathUtilities.round(fileSizes[j]/1000000, 2);
				out.write(format1[j] + " = " + fileSize + "\n");		
	            out.flush();
	            totalSizeFloat += fileSize;
			}
            out.write("total = " + totalSizeFloat + "\n");
            out.flush();
	
            out.close();
			
		} catch (IOException e) {
			System.out.println("class ResourcesAnalyzer.writeFileNamesInFile: exception happened on creation of BufferedWriter for output file: " + outputFileName);
			System.out.println(e.getMessage());
		}
		
	}
	
	/**
	 * Compares a list of files the SIF data needs with a list of files on the catalog drive. It
	 * writes what is required but absent, and what is present but not required. Both lists are
	 * compared by full path, so the same file must be spelled identically in each.
	 */
	public void compareCatalogResourcesWithRequiredBySifData(){
		
		String actionName = "compare catalog resources with required by sif data";
		System.out.println("action: " + actionName + " - started");		
		File sifFile = openFile("Select file with files names required by sif data on catalog drive");
		if (sifFile == null){
			return;
		}
	
		File catalogFile = openFile("Select file with files names on catalog drive");
		if (catalogFile == null){
			return;
		}
		
		TreeSet<File> existingOnSifResources = new TreeSet<File>();
		TreeSet<File> existingOnCatalogResources = new TreeSet<File>();
		
		// A failed read shows a dialog inside getLocalAndCatalogNames, so here the action only
		// needs to stop.
		boolean success = getLocalAndCatalogNames(sifFile, catalogFile, existingOnSifResources, existingOnCatalogResources);
		if (success == false){
			return;
		}
		
		TreeSet<File> missingOnCatalogResources = new TreeSet<File>(existingOnSifResources);
		missingOnCatalogResources.removeAll(existingOnCatalogResources);
		
		TreeSet<File> notUsedCatalogResources = new TreeSet<File>(existingOnCatalogResources);
		notUsedCatalogResources.removeAll(existingOnSifResources);
		
		String[] format = {".ase", ".svg", ".dwg", ".jpg", ".png", ".bmp", ".itf"};
		String msg = "16-missing resources-required by sif but not on catalog data" +  " - " + "NORTHWIND"+  ".txt";
		String msg1 = "17-unused resources-on catalog drive but not required by sif" +  " - " + "NORTHWIND"+  ".txt";
		
		long start = System.currentTimeMillis();	
		writeFileNamesInFile(missingOnCatalogResources, msg, format);
		writeFileNamesInFile(notUsedCatalogResources, msg1, format);
		long millisecondsPassed = System.currentTimeMillis() - start;
		System.out.println("action: " + actionName + " - completed:" + (int) (millisecondsPassed / 60000) + " minutes.");	
	}	

	
	/**
	 * Splits local resource paths by whether some catalog file has the same lower-cased name.
	 * Matches go to report 11 and the rest to report 12. The summary counts only .ase sizes, since
	 * format holds one extension.
	 */
	public void compareLocalAndCatalogResources(){
		System.out.println("Action: Compare local and catalog resources - started");
		
		
		File sculptorFile = openFile("Select file with files names on local drive");
		if (sculptorFile == null){
			return;
		}
	
		File catalogFile = openFile("Select file with files names on catalog drive");
		if (catalogFile == null){
			return;
		}
		
		TreeSet<File> sculptorResources = new TreeSet<File>();
		TreeSet<File> catalogResources = new TreeSet<File>();
		TreeSet<String> sculptorResourceNames = new TreeSet<String>();
		TreeSet<String> catalogResourceNames = new TreeSet<String>();
		TreeSet<String> sculptorResourcePaths = new TreeSet<String>();
		TreeSet<String> catalogResourcePaths = new TreeSet<String>();
		
		boolean success = getLocalAndCatalogNames(sculptorFile, catalogFile, sculptorResources, catalogResources,
				sculptorResourceNames, sculptorResourcePaths,	catalogResourceNames, catalogResourcePaths);
		if (success == false){
			return;
		}
		
		TreeSet<String> sculptorAndCatalogNamesIntersection = new TreeSet<String>(sculptorResourceNames);
		// Name-only intersection: resources\ASE\p.ase locally and Q:\x\P.ASE on the catalog side
		// both give p.ase, so the local file lands in report 11.
		sculptorAndCatalogNamesIntersection.retainAll(catalogResourceNames);
		
		TreeSet<File> resourcesForDeletionFromSoftDriveAndCatalogPart = new TreeSet<File>();
			
		for (File currentSculptorAseFile: sculptorResources){
			if (sculptorAndCatalogNamesIntersection.contains(currentSculptorAseFile.getName().toLowerCase())){
				resourcesForDeletionFromSoftDriveAndCatalogPart.add(currentSculptorAseFile);
			}
		}
				
		String[] format = {".ase"};
		String extensionForSaving = " - NORTHWIND" + ".txt";
		writeFileNamesInFile( resourcesForDeletionFromSoftDriveAndCatalogPart, "11-resources on local drive and not in sculptor and have catalog equivalent" + extensionForSaving, format);
		
		TreeSet<File> resourcesForDeletionFromSoftDriveWithoutCatalogPart = new TreeSet<File>(sculptorResources);
		// Report 12 is every local path minus those placed in report 11, so each local entry
		// appears in exactly one of the two reports.
		resourcesForDeletionFromSoftDriveWithoutCatalogPart.removeAll(resourcesForDeletionFromSoftDriveAndCatalogPart);

		writeFileNamesInFile(resourcesForDeletionFromSoftDriveWithoutCatalogPart, "12-resources on local drive and not in sculptor and don't have catalog equivalent" + extensionForSaving, format);
		System.out.println("Action: Compare local and catalog resources - completed");	
		
	}
	
	/**
	 * Reads both lists into the given sets, skipping the second read when the first fails, and
	 * shows a dialog if either failed. Entries read before a failure stay in the sets.
	 */
	public boolean getLocalAndCatalogNames(File sculptorFile, File catalogFile, 
			TreeSet<File> existingOnSculptorResources, TreeSet<File> existingOnCatalogResources){
		
		boolean success = readFile(sculptorFile, existingOnSculptorResources);
		if (success){
			success = readFile(catalogFile, existingOnCatalogResources);
		}
		
		if (success == false){
			IceOptionPane.showMessageDialog(null, "reading of files was not completed");
		}
		
		return success;
	}
	
	/**
	 * Same as the two-set form, but also fills name and path sets through the four-argument
	 * readFile. Paths are kept as written and names are lower-cased.
	 */
	public boolean getLocalAndCatalogNames(File sculptorFile, File catalogFile, 
			TreeSet<File> existingOnSculptorResources, TreeSet<File> existingOnCatalogResources,
			TreeSet<String> existingOnSculptorResourceNames, TreeSet<String> existingOnSculptorResourcePaths,
			TreeSet<String> existingOnCatalogResourceNames, TreeSet<String> existingOnCatalogResourcePaths){

		
		boolean success = readFile(sculptorFile, existingOnSculptorResources, existingOnSculptorResourceNames, existingOnSculptorResourcePaths);
		if (success){
			success = readFile(catalogFile, existingOnCatalogResources, existingOnCatalogResourceNames, existingOnCatalogResourcePaths);
		}
		
		if (success == false){
			IceOptionPane.showMessageDialog(null, "reading of files was not completed");
		}
		
		return success;
		
	}
	
	/**
	 * Fills both sets lower-cased, so later lookups against them ignore letter case and
	 * differently cased duplicates collapse.
	 */
	public void createFileNamesTree(TreeSet<File> fileSystem, TreeSet<String> fileNames, TreeSet<String> filePaths){

		String currentFileName = "";
		for (File fileObject: fileSystem){
			currentFileName = fileObject.getName().toLowerCase();
			fileNames.add(currentFileName);
			String currentFilePath = fileObject.getPath().toLowerCase();
			filePaths.add(currentFilePath);
		}
	}
	
	/**
	 * Shows infoMessage as a dialog, then an open chooser with the same title. Returns the chosen
	 * file, or null when the user cancels or nothing comes back. Every caller in this class treats
	 * null as the signal to abort.
	 */
	public File openFile(String infoMessage){
		
		File selectedFile = null;
		String content = "";
		
		IceOptionPane.showMessageDialog(null,infoMessage); 
        IceFileChooser chooser = new IceFileChooser();   
        chooser.setDialogTitle(infoMessage);

		int returnVal = chooser.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			selectedFile=chooser.getSelectedFile();
			if (selectedFile == null){
				IceOptionPane.showMessageDialog(null,"file was selected, but something wrong - action will be aborted" );
			}			
	    }
		else{
			IceOptionPane.showMessageDialog(null,"file was not selected" );

		}
		
		return selectedFile;
		
	}

	
	/**
	 * Asks for a list of files to delete and whether to keep a backup, then passes both to
	 * deleteFilesWithProvidingBackup. Cancelling the chooser ends the action before any file is
	 * touched. A dialog confirms completion only when the whole list was processed without a read
	 * error.
	 */
	public void deleteResources_BackupMayBeProvided(){
		
		//read user file with resources for deletion
		File selectedFile = null;
		String fileWithFilesForDeletion = "Please select file with files for deletion";
		
		
		IceOptionPane.showMessageDialog(null,fileWithFilesForDeletion); 
        IceFileChooser chooser = new IceFileChooser();   
        chooser.setDialogTitle(fileWithFilesForDeletion);
		int returnVal = chooser.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			selectedFile=chooser.getSelectedFile();
			if (selectedFile == null){
				IceOptionPane.showMessageDialog(null,"file with files for deletion was not selected" );
				return;
			}			
        }
		else{
			IceOptionPane.showMessageDialog(null,"file with files for deletion was not selected" );
			return;

		}
	    
	    boolean allResorucesDeleted = false;
	    int option = IceOptionPane.showConfirmDialog(null,"Do you want to create backup?","Backup dialog",JOptionPane.YES_NO_OPTION);
	    // Any answer but Yes, including closing the dialog, deletes without a backup.
	    if (option == JOptionPane.YES_OPTION){
			Calendar calendar = Calendar.getInstance();
			Integer year = new Integer(calendar.get(Calendar.YEAR));
			// Calendar.MONTH counts from 0 and no field is zero-padded, so the third month appears
			// as 2. Two runs in the same hour share one backup directory name.
			Integer month = new Integer(calendar.get(Calendar.MONTH));
			Integer day = new Integer(calendar.get(Calendar.DAY_OF_MONTH));
			Integer hour = new Integer(calendar.get(Calendar.HOUR_OF_DAY));
			
			
			String date = year.toString() + "-" + month.toString() +  "-" + day.toString() + "-" + hour.toString();
			String newDirectoryName = "Backup-" + date;
			String message = "backup will be created in directory: My Documents\\" + newDirectoryName;
			IceOptionPane.showMessageDialog(null, message);
			allResorucesDeleted  = deleteFilesWithProvidingBackup(selectedFile, true, newDirectoryName);
			
	    }
	    else {
	    	String newDirectoryName = "";
	    	allResorucesDeleted  = deleteFilesWithProvidingBackup(selectedFile, false, newDirectoryName);
	    }
	    
	    String message = "";
	    if (allResorucesDeleted){
	    	message = "action Delete Resources - completed";
			IceOptionPane.showMessageDialog(null, message);
	    }
	    else{
	    	message = "action Delete Resources - was aborted";
	    }
	}
	
	/**
	 * Picks one ase file and collects the jpg paths its _uv1_ markers name into a local set.
	 */
	public void getJpgFilesAssociatedWithAseFile(){
		
		File aseFile = openFile("Please select ASE file");
		if (aseFile == null){
			return;
		}
		
		TreeSet<File> jpgTreeSet = new TreeSet<File>();
		getJpgFilesAssociatedWithAseFile(aseFile, jpgTreeSet, true);
		
	}

	/**
	 * Reads a list of paths and splits it into ase and jpg files. It scans each ase file for
	 * referenced textures and writes four reports: jpgs referenced and present, jpgs in the list
	 * but not referenced, ase files with some missing textures, and ase files whose referenced
	 * textures are all missing.
	 */
	public void getJpgFilesAssociatedWithAseFiles(){
		
		File aseFile = openFile("Please select file with names of ase files");
		if (aseFile == null){
			return;
		}
		
		String msg = "Action: get jpg files assotiated with ase files - started";
		TreeSet<File> entryFiles = new TreeSet<File>();
		
		boolean success = readFile(aseFile, entryFiles);
		if (success == false){
			msg = "reading of file: " + aseFile.getPath() + " was not completed";
			IceOptionPane.showMessageDialog(null, msg); 
			return;
		}
		
		
		System.out.println(msg);
		
		TreeSet<File> aseFiles  = getFilesWithExtension(entryFiles, ".ase");
		TreeSet<File> jpgFiles  = getFilesWithExtension(entryFiles, ".jpg");
		TreeSet<File> usedJpgFiles = new TreeSet<File>(); 
		
		TreeSet<File> aseJpgfilesMissing = new TreeSet<File>();
		HashMap<File, Collection<File>> missingJpg = new HashMap<File, Collection<File>>();
		TreeSet<File> noJpgUse = new TreeSet<File>();
		
		
		System.out.println("started to go through ase files");
		long startTimeMillis = System.currentTimeMillis();
		long currentRecordNumber = 0;
		System.out.println("number of ase files = " + aseFiles.size());
		// Progress is printed every 100 ase files; the minute count afterwards is truncated like
		// the other timings.
		for (File currentAseFile: aseFiles){
			currentRecordNumber++;
			getUsedJpgFilesAssotiatedWithAseFile1(currentAseFile, usedJpgFiles, aseJpgfilesMissing, missingJpg, noJpgUse);
			if (currentRecordNumber % 100 == 0){
				System.out.println("passed ase files = " + currentRecordNumber);				
			}
		}
		
		long millisecondsPassed = System.currentTimeMillis() - startTimeMillis;
		msg = "finished to go through ase " + currentRecordNumber + " files. It took time " + (int) (millisecondsPassed / 60000) + " minutes.";
		System.out.println(msg);
		TreeSet<File> unUseJpgFiles = jpgFiles;
		// A copy is taken before removeAll so the set returned by getFilesWithExtension is not
		// changed.
		unUseJpgFiles = new TreeSet<File>(unUseJpgFiles );
		unUseJpgFiles.removeAll(usedJpgFiles);
		String[] format = {".jpg"};
		writeFileNamesInFile( usedJpgFiles , "13-used jpg resources.txt", format);
		writeFileNamesInFile( unUseJpgFiles , "14-unUsed jpg resources.txt", format);
		
		String[] format2 = {".ase"};
		// writeFileNamesInFile1 reads missingJpg for every entry of aseJpgfilesMissing;
		// getUsedJpgFilesAssotiatedWithAseFile1 fills the map before adding an ase file to that
		// set.
		writeFileNamesInFile1(aseJpgfilesMissing, missingJpg, "15-ase files with missing jpg files.txt", format2);
		writeFileNamesInFile(noJpgUse , "16-ase files not having accociated jpg files.txt", format2);
		
		msg = "Action: get jpg files associated with ase files - completed";
		System.out.println(msg);
		msg = "Action: get jpg files associated with ase files - completed";
		System.out.println(msg);
		

	}
	
	/**
	 * Case-insensitive match on the last path component only, so P.ASE matches .ase while a
	 * directory named x.ase in the middle of a path doesn't count.
	 */
	public TreeSet<File> getFilesWithExtension(TreeSet<File> sourceFiles, String extension){
		TreeSet<File> resultFiles = new TreeSet<File>();
		String fileName;
		extension = extension.toLowerCase();
		for (File currentFile:sourceFiles ){
			fileName = currentFile.getName().toLowerCase();
			if (fileName.endsWith(extension)){
				resultFiles.add(currentFile);
			}
		}
		
		return resultFiles;
	}
	
	// jpg texture names in an ase file follow the _uv1_ marker and end at the next quote
	public boolean getUsedJpgFilesAssotiatedWithAseFile1(File aseFile, TreeSet<File> usedJpgFiles, TreeSet<File> aseFilesWithMissingJpgFiles, HashMap<File, Collection<File>> mappingOfAseCurrentJpg, TreeSet<File> noJpgUse ){
		// Sorts each reference by whether its jpg exists: present ones go to usedJpgFiles and
		// absent ones to the map under aseFile. After the file, all-missing sends the ase to
		// noJpgUse, some-missing to aseFilesWithMissingJpgFiles, none-missing to neither.
		// Referencing a.jpg (present) and b.jpg (absent) gives used {a.jpg}, map ase to [b.jpg],
		// ase in aseFilesWithMissingJpgFiles.
		String path = aseFile.getPath();
		String fileName = aseFile.getName();
		// The directory is the path up to the first occurrence of the file name, so referenced
		// jpgs are resolved next to the ase file.
		int indexOfFileName = path.indexOf(fileName);
		if (indexOfFileName == -1){
			return false;
		}
		
		String directory = path.substring(0, indexOfFileName);
		
		boolean aseFileUsesMissingJpgFile = false;
		boolean success = true;
		String currentLine = "";
		String jpgExtension = ".jpg";

		int numberOfProcessedJpgFiles = 0;
			
		BufferedReader reader = null;
 
		try {
	 
			String findString = "_uv1_";
			int findStringLength = findString.length();
	
			reader = new BufferedReader(new FileReader(aseFile));
			while ((currentLine = reader.readLine()) != null){
				
				int indexOfCharacter = currentLine.toLowerCase().indexOf(findString);				

				if (indexOfCharacter == -1){
					continue;
				}
					
				indexOfCharacter += findStringLength;
				
				int quotIndex = currentLine.indexOf('\"', indexOfCharacter);
				if (quotIndex > -1){

					String foundFileName = currentLine.substring(indexOfCharacter, quotIndex);
					foundFileName += jpgExtension;								
		
					String fullFileName = directory + foundFileName;
					
					File currentFile = new File(fullFileName);
					
					if (currentFile.exists() == false){
						aseFileUsesMissingJpgFile = true;
						
						Collection<File> jpgFiles = mappingOfAseCurrentJpg.get(aseFile);
						if (jpgFiles == null){
							jpgFiles = new Vector<File>();
							mappingOfAseCurrentJpg.put(aseFile, jpgFiles);								
						}
						// contains on a Vector is a linear check; it keeps a texture named on
						// several lines listed once per ase file.
						if (jpgFiles.contains(currentFile) == false){
							jpgFiles.add(currentFile);
						}
						
						continue;
					}

					usedJpgFiles.add(currentFile);
					// Counts present references including repeats; only zero versus non-zero
					// matters for the classification below.
					numberOfProcessedJpgFiles++;
				}
			}

			// An ase file with no markers at all, or whose references all exist, goes into neither
			// set.
			if (aseFileUsesMissingJpgFile){
				if (numberOfProcessedJpgFiles == 0){
					noJpgUse.add(aseFile);
				}
				else{
					aseFilesWithMissingJpgFiles.add(aseFile);
				}
			}
		
			reader.close();

		} catch (IOException e) {
			success = false;
			if (currentLine != null){
				System.out.println("class ResourcesAnalyzer: exception happened on deleting of files in BufferedReader for file: " + currentLine);
			}
			else{
				System.out.println("class ResourcesAnalyzer: exception happened on deleting of files in BufferedReader");
			}
	 
			if (reader != null){
				try {
					reader.close();
				} catch (IOException e1) {
					System.out.println("class ResourcesAnalyzer: BufferedReader couldn't close properly: "  + e1.getMessage());
				}
			}
	 
			System.out.println(e.getMessage());
		}
		
		
		return success;

	}
	
	/**
	 * Simpler form of the scan: existing referenced jpgs go into usedJpgFiles, and the ase file
	 * joins aseFilesWithMissingJpgFiles if any reference is absent. It doesn't record which jpgs
	 * are missing or tell apart files with no present texture.
	 */
	public boolean getUsedJpgFilesAssotiatedWithAseFile(File aseFile, TreeSet<File> aseFilesWithMissingJpgFiles, TreeSet<File> usedJpgFiles){
		String path = aseFile.getPath();
		String fileName = aseFile.getName();
		int indexOfFileName = path.indexOf(fileName);
		if (indexOfFileName == -1){
			return false;
		}
		
		String directory = path.substring(0, indexOfFileName);
		
		boolean aseFileUsesMissingJpgFile = false;
		boolean success = true;
		String currentLine = "";
		String jpgExtension = ".jpg";
			
		BufferedReader reader = null;
 
		try {
	 
			String findString = "_uv1_";
			int findStringLength = findString.length();
	
			reader = new BufferedReader(new FileReader(aseFile));
			while ((currentLine = reader.readLine()) != null){
				
				int indexOfCharacter = currentLine.toLowerCase().indexOf(findString);				

				if (indexOfCharacter == -1){
					continue;
				}
					
				indexOfCharacter += findStringLength;
				
				int quotIndex = currentLine.indexOf('\"', indexOfCharacter);
				if (quotIndex > -1){

					String foundFileName = currentLine.substring(indexOfCharacter, quotIndex);
					foundFileName += jpgExtension;								
		
					String fullFileName = directory + foundFileName;
					
					File currentFile = new File(fullFileName);
					
					if (currentFile.exists() == false){
						aseFileUsesMissingJpgFile = true;							
						continue;
					}

					usedJpgFiles.add(currentFile);
				}
			}

			if (aseFileUsesMissingJpgFile){
				aseFilesWithMissingJpgFiles.add(aseFile);
			}
		
			reader.close();

		} catch (IOException e) {
			success = false;
			if (currentLine != null){
				System.out.println("class ResourcesAnalyzer: exception happened on deleting of files in BufferedReader for file: " + currentLine);
			}
			else{
				System.out.println("class ResourcesAnalyzer: exception happened on deleting of files in BufferedReader");
			}
	 
			if (reader != null){
				try {
					reader.close();
				} catch (IOException e1) {
					System.out.println("class ResourcesAnalyzer: BufferedReader couldn't close properly: "  + e1.getMessage());
				}
			}
	 
			System.out.println(e.getMessage());
		}
		
		
		return success;

	}
	
	/**
	 * Collects the path of every jpg named after a _uv1_ marker into jpgFilesUsedByASE, resolved
	 * against the ase file's directory. Returns false when the name can't be located in the path
	 * or reading fails.
	 */
	public boolean getJpgFilesAssociatedWithAseFile(File aseFile, TreeSet<File> jpgFilesUsedByASE, boolean checkExistence){
		String path = aseFile.getPath();
		String fileName = aseFile.getName();
		int indexOfFileName = path.indexOf(fileName);
		if (indexOfFileName == -1){
			return false;
		}
		
		String directory = path.substring(0, indexOfFileName);
		
		boolean success = true;
		String currentLine = "";
		String jpgExtension = ".jpg";
			
		BufferedReader reader = null;
 
		try {
	 
			String findString = "_uv1_";
			int findStringLength = findString.length();
	
			reader = new BufferedReader(new FileReader(aseFile));
			while ((currentLine = reader.readLine()) != null){
				
				int indexOfCharacter = currentLine.toLowerCase().indexOf(findString);				

				if (indexOfCharacter == -1){
					continue;
				}
					
				indexOfCharacter += findStringLength;
				
				int quotIndex = currentLine.indexOf('\"', indexOfCharacter);
				if (quotIndex > -1){

					String foundFileName = currentLine.substring(indexOfCharacter, quotIndex);
					foundFileName += jpgExtension;								
		
					String fullFileName = directory + foundFileName;
					
					File currentFile = new File(fullFileName);
					
					if ((checkExistence) && (currentFile.exists())){
						jpgFilesUsedByASE.add(currentFile);
						continue;
					}

					jpgFilesUsedByASE.add(currentFile);
				}
			}
		
			reader.close();

		} catch (IOException e) {
			success = false;
			if (currentLine != null){
				System.out.println("class ResourcesAnalyzer: exception happened on deleting of files in BufferedReader for file: " + currentLine);
			}
			else{
				System.out.println("class ResourcesAnalyzer: exception happened on deleting of files in BufferedReader");
			}
	 
			if (reader != null){
				try {
					reader.close();
				} catch (IOException e1) {
					System.out.println("class ResourcesAnalyzer: BufferedReader couldn't close properly: "  + e1.getMessage());
				}
			}
	 
			System.out.println(e.getMessage());
		}
		
		
		return success;

	}
	
	/**
	 * Treats each line as a path and adds it as a File, so the set ends up sorted with repeated
	 * lines collapsed. Returns false on an IOException; lines read before the failure remain in
	 * fileArray. FileReader decodes with the platform default charset.
	 */
	public boolean readFile(File file, TreeSet<File> fileArray){
		
	boolean success = true;		

	String currentFileName = "";

	BufferedReader reader = null;
	try {
		
		reader = new BufferedReader(new FileReader(file));
		
		while ((currentFileName = reader.readLine()) != null){
			File currentFile = new File(currentFileName);
			fileArray.add(currentFile);
		}
	
		reader.close();
	
		} catch (IOException e) {
			success = false;
			if (currentFileName != null){
				System.out.println("class ResourcesAnalyzer.readFile: exception happened on reading of files in BufferedReader for file: " + currentFileName);
			}
			else{
				System.out.println("class ResourcesAnalyzer.readFile: exception happened on reading of files in BufferedReader");
			}
	 
			if (reader != null){
				try {
					reader.close();
				} catch (IOException e1) {
					System.out.println("class ResourcesAnalyzer.readFile: BufferedReader couldn't close properly: "  + e1.getMessage());
				}
			}
	 
			System.out.println(e.getMessage());
		}

		return success;
	}
	
	/**
	 * Keeps raw lines in file order, repeats included, unlike the TreeSet form; getUsedFiles
	 * relies on this to see the source exactly as written.
	 */
	public boolean readFile(File file, ArrayList<String> fileArray){
		
	boolean success = true;		

	String currentFileName = "";

	BufferedReader reader = null;
	try {
		
		reader = new BufferedReader(new FileReader(file));
		
		while ((currentFileName = reader.readLine()) != null){
			fileArray.add(currentFileName);
		}
	
		reader.close();
	
		} catch (IOException e) {
			success = false;
			if (currentFileName != null){
				System.out.println("class ResourcesAnalyzer.readFile: exception happened on reading of files in BufferedReader for file: " + currentFileName);
			}
			else{
				System.out.println("class ResourcesAnalyzer.readFile: exception happened on reading of files in BufferedReader");
			}
	 
			if (reader != null){
				try {
					reader.close();
				} catch (IOException e1) {
					System.out.println("class ResourcesAnalyzer.readFile: BufferedReader couldn't close properly: "  + e1.getMessage());
				}
			}
	 
			System.out.println(e.getMessage());
		}

		return success;
	}
	
	/**
	 * For each line adds the raw text to pathFiles, the File to filesOnSystem and the lower-cased
	 * last component to nameFiles. The name set can therefore be used for case-insensitive lookups
	 * while paths keep their original case.
	 */
	public boolean readFile(File file, TreeSet<File> filesOnSystem, TreeSet<String> nameFiles, TreeSet<String> pathFiles){
		
	boolean success = true;		

	String currentFileName = "";

	BufferedReader reader = null;
	try {
		
		reader = new BufferedReader(new FileReader(file));
		
		while ((currentFileName = reader.readLine()) != null){
			pathFiles.add(currentFileName);
			
			File currentFile = new File(currentFileName);
			filesOnSystem.add(currentFile);
			
			String fileName1 = currentFile.getName().toLowerCase();
			nameFiles.add(fileName1);
		}
	
		reader.close();
	
		} catch (IOException e) {
			success = false;
			if (currentFileName != null){
				System.out.println("class ResourcesAnalyzer.readFile: exception happened on reading of files in BufferedReader for file: " + currentFileName);
			}
			else{
				System.out.println("class ResourcesAnalyzer.readFile: exception happened on reading of files in BufferedReader");
			}
	 
			if (reader != null){
				try {
					reader.close();
				} catch (IOException e1) {
					System.out.println("class ResourcesAnalyzer.readFile: BufferedReader couldn't close properly: "  + e1.getMessage());
				}
			}
	 
			System.out.println(e.getMessage());
		}

		return success;
	}
	
	/**
	 * Reads a list of paths and, for each existing file, either deletes it or moves it into a
	 * backup tree under the user's default directory. Returns false if the backup directory can't
	 * be created, in which case no file is touched, or if reading the list fails.
	 */
	public boolean deleteFilesWithProvidingBackup(File inputFile, boolean provideBackup, String newDirectoryName){
		
		String fileSeparatorString = System.getProperty("file.separator");
		File filesForDeletion = null;
		
		String userDirectoryName = "";
		userDirectoryName = FileUtilities.getUserDefaultDir() + "\\";

		
		String fileName = "";
		boolean backupDirectoryWasAlreadyCreated = false;
		if (provideBackup){
	
		    //Create backup directory
			for (File currentChile: new File(userDirectoryName).listFiles()){
				// An existing directory with the same name is reused, so files from an earlier run
				// in the same hour are mixed with the new ones.
				if (currentChile.isDirectory()){
					if (newDirectoryName.equals(currentChile.getName())){
						backupDirectoryWasAlreadyCreated = true;
						break;
					}
				}
			}
			newDirectoryName = userDirectoryName + newDirectoryName + "\\";
			
			
			if (backupDirectoryWasAlreadyCreated == false){
				if (new File(newDirectoryName).mkdir() == false){
					System.out.println("operation of deletion files and creation buckup not proceeded - something wrong !!!!!!!!");
					return false;	
				}
			}
		}
		

		boolean success = true;
		String line = "";

		BufferedReader reader = null;
		
		try {
			reader = new BufferedReader(new FileReader(inputFile));

			while ((line = reader.readLine()) != null) {
				File fileForDeletion = new File(line);
				if (fileForDeletion.exists() == false){
					continue;
				}
				
				if (provideBackup){
					// recreate the file's directory structure under the backup directory and move the file there
					String dirs[] = line.split("\\" + fileSeparatorString);
					fileName = newDirectoryName;
					int directoryCount = dirs.length - 1;
					for (int i = 0; i < directoryCount; i++){
						fileName += dirs[i] + "\\";
						File directory = new File(fileName);
						if (directory.exists() == false){
							directory.mkdir();
						}
					}
				
					fileName = fileName + dirs[directoryCount];				

					filesForDeletion = new File(line);
					File backupFile = new File(fileName);
				
					// renameTo moves the file, so with a backup the original disappears only when
					// the move succeeds. A failed move is printed but doesn't change the returned
					// value.
					boolean success2 = fileForDeletion.renameTo(backupFile);
				
					if (success2 == false){
						System.out.println("operation renameTo didn't succeed for file: " + line);
					}
				}
				else{
					fileForDeletion.delete();
				}
				
			}

			reader.close();
	 
		} catch (IOException e) {
			success = false;
			if (line != null){
				System.out.println("class ResourcesAnalyzer.deleteFiles(File inputFile): exception happened on deleting of files in BufferedReader for file: " + line);
			}
			else{
				System.out.println("class ResourcesAnalyzer.deleteFiles(File inputFile): exception happened on deleting of files in BufferedReader");
			}
	 
			if (reader != null){
				try {
					reader.close();
				} catch (IOException e1) {
					System.out.println("class ResourcesAnalyzer.deleteFiles(File inputFile): BufferedReader couldn't close properly: "  + e1.getMessage());
				}
			}
	 
			System.out.println(e.getMessage());
		}
		return success;
	}
	
	/**
	 * Deletes every listed path that exists; the result of each delete is ignored. Returns false
	 * only when the list itself can't be read, after any deletions done before the error.
	 */
	public boolean deleteFiles(File inputFile){
		
		//read user file with resources for deletion
		File filesForDeletion = inputFile;
		String line = "";
		boolean success = true;
		
		BufferedReader reader = null;
 
		try {
	 
			reader = new BufferedReader(new FileReader(filesForDeletion));
	 
			while ((line = reader.readLine()) != null) {
				File fileForDeletion = new File(line);
				if (fileForDeletion.exists() ){
					fileForDeletion.delete();
				}
			}
 
			reader.close();
 
		} catch (IOException e) {
			success = false;
			if (line != null){
				System.out.println("class ResourcesAnalyzer.deleteFiles(File inputFile): exception happened on deleting of files in BufferedReader for file: " + line);
			}
			else{
				System.out.println("class ResourcesAnalyzer.deleteFiles(File inputFile): exception happened on deleting of files in BufferedReader");
			}
 
			if (reader != null){
				try {
					reader.close();
				} catch (IOException e1) {
					System.out.println("class ResourcesAnalyzer.deleteFiles(File inputFile): BufferedReader couldn't close properly: "  + e1.getMessage());
				}
			}
 
			System.out.println(e.getMessage());
		}
		
		return success;
	}

	
	/**
	 * Sorts names in natural String order and writes one per line to the user's default directory.
	 * Every element must be a String because of the cast, and a null element makes the sort throw.
	 */
	public void sortAndWriteFileNamesInFile(Collection<String> names, String fileName){
		
		String directoryName =  FileUtilities.getUserDefaultDir() + "\\";
		File outputFile = new File (directoryName + fileName);
		BufferedWriter out= null;
		
		Object[] sortedFileNames = names.toArray();
		Arrays.sort(sortedFileNames);
		
		String str = "";
		try {
			out = new BufferedWriter(new FileWriter(outputFile));
			
			for (int i = 0; i < sortedFileNames.length; i ++){
				str = (String) sortedFileNames[i];
				out.write(str + "\n");
	            out.flush();
	        
			}
	
            out.close();
			
		} catch (IOException e) {
			System.out.println("Exception happened on creation of BufferedWriter for output file: " + fileName);
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Prints names in natural order; with printNumbers each line is prefixed with its 1-based
	 * position, as in "1. a".
	 */
	public void sortAndPrintFileNames(Collection<String> names, boolean printNumbers){
		
		Object[] sortedFileNames = names.toArray();
		Arrays.sort(sortedFileNames);
		
		for (int i = 0; i < sortedFileNames.length; i ++){
			if (printNumbers){
				System.out.println((i+1) + ". " + sortedFileNames[i]);	
			}
			else{
				System.out.println(sortedFileNames[i]);	
			}
			
		}
	
	}
	/**
	 * Scans each directory separately into a fresh buffer and merges the results, so a file
	 * reachable from two listed directories is kept once.
	 */
	public TreeSet<File>  getResourcesThatOnHardDrive(ArrayList<File> fileDirectories, String[] fileExtensions){
		
		TreeSet<File> result = new TreeSet<File>();
		for (File directory: fileDirectories){
			TreeSet<File> buffer = new TreeSet<File>();
			IceFileUtilities.getAllFilesOfType(buffer, fileExtensions, directory);
			result.addAll(buffer);
		}
		return result;
	}
	
	/**
	 * Lets every adapter append catalog root locations to one shared list and adds every adapter's
	 * manufacturer name to drive. The scan roots are the immediate subdirectories of each
	 * location; plain files at that level are skipped. Each location must be an existing
	 * directory, since listFiles returns null otherwise.
	 */
	public ArrayList<File> getDirectoriesToLookInCatalog(List<String> drive){
		
		ArrayList<File> directoriesToLook = new ArrayList<File>();
		
		Collection<IceCoreFeatureAdapter> adapters = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		
		ArrayList<String> catalogLocation = new ArrayList<String>();
		
		for (IceCoreFeatureAdapter currentAdapter:adapters){
			currentAdapter.addCatalogDirectoryInformationForResourceAnalyzer(catalogLocation);
			String manufacturer = currentAdapter.getManufacturerNameForResourceAnalyzer();
			drive.add(manufacturer);
		}

		for (String currentLocation: catalogLocation){
			for (File currentFile: new File(currentLocation).listFiles()){
				if (currentFile.isDirectory()){
					directoriesToLook.add(currentFile);
				}
			}
		}
		
		return directoriesToLook;
	
	}
	
	/**
	 * Lists ase and jpg files under the catalog subdirectories, restricted by the folder names ASE
	 * and ASE2 passed to the scan. The manufacturer names are joined into the output file name.
	 */
	public void getCatalogJpgAndAseFiles(){
		
		String actionName = "get catalog jpg and ase files";	
		System.out.println("Action:" + actionName + " - started");
		List<String> drive = new ArrayList<String>();
		
		ArrayList<File> directoriesToLook = getDirectoriesToLookInCatalog(drive);
		
		String driveNames = "";
		for (String currentDriveNames: drive){
			driveNames += currentDriveNames + " ";
		}
		
		String[] format = {".ase", ".jpg"};
		String[] foldersToLook = {"ASE", "ASE2"};
		String outputFileName = "ase and jpg files on catalog drive - " + driveNames + ".txt";
		writeFileNamesInFile(getResourcesThatOnHardDrive(directoriesToLook, format, foldersToLook), outputFileName, format);
		System.out.println("Action:" + actionName + " - completed");		
	}
	
	/**
	 * Lists every file with one of seven resource extensions under the catalog subdirectories and
	 * reports the time taken in whole minutes.
	 */
	public void getResourcesOnCatalogDrive(){
		System.out.println("Action: get resources that on catalog drive - started");
		List<String> drive= new ArrayList<String>();
		
		ArrayList<File> directoriesToLook = getDirectoriesToLookInCatalog(drive);

		
		String driveNames = "";
		for (String currentDriveNames: drive){
			driveNames += currentDriveNames + " ";
		}
		
		String[] format = {".ase", ".svg", ".dwg", ".jpg", ".png", ".bmp", ".itf"};
		
		String outputFileName = "resources on catalog drive - " + driveNames + ".txt";
		long start = System.currentTimeMillis();
		writeFileNamesInFile(getResourcesThatOnHardDrive(directoriesToLook, format), outputFileName, format);
		long millisecondsPassed = System.currentTimeMillis() - start;
		System.out.println("Action: get resources that on catalog drive completed: " + (int) (millisecondsPassed / 60000) + " minutes.");	
	}
	
	/**
	 * Scans each given directory once per subdirectory it contains, merging results into one set
	 * so the repeats add nothing. A directory with no subdirectories contributes nothing.
	 */
	public TreeSet<File>  getResourcesThatOnCatalogDrive(ArrayList<File> fileDirectories, String fileExtension){
		
		TreeSet<File> result = new TreeSet<File>();
		for (File directory: fileDirectories){
			for (File currentChile: directory.listFiles()){
				if (currentChile.isDirectory()){
					TreeSet<File> buffer = new TreeSet<File>();
					IceFileUtilities.getAllFilesOfType(buffer, fileExtension, directory);
					result.addAll(buffer);
				}
			}
		}
		return result;
	}
	
	public TreeSet<File>  getResourcesThatOnHardDrive(ArrayList<File> fileDirectories, String[] fileExtensions, String[] folderNames){
		
		TreeSet<File> result = new TreeSet<File>();
		for (File directory: fileDirectories){
			TreeSet<File> buffer = new TreeSet<File>();
			IceFileUtilities.getAllFilesOfType(buffer, fileExtensions, directory, folderNames);
			result.addAll(buffer);
		}
		return result;
	}
	
	/**
	 * Gathers every option that some world type offers and resolves eleven path and file attribute
	 * pairs on each into files. Returns the files named by the options themselves. The two
	 * parameters are filled as side results: option files with a same-named catalog file
	 * elsewhere, and every catalog part file.
	 */
	public TreeSet<File> getResourcesThatInSculptorAndOnHardDrive(TreeSet<File> commonSculptorandCatalogFiles, TreeSet<File> catalogParts){
		
		TreeSet<File> sculptorFiles = new TreeSet<File>();
		
		HashSet<OptionObject> currentOptions = new HashSet<OptionObject>();
		Collection<TypeObject> worldTypes = Solution.getWorldTypes().values();
		
		for (TypeObject type: worldTypes){
			Vector<OptionObject> possibleOptions = type.getPossibleOptionVector();
			currentOptions.addAll(possibleOptions);
		}
		
		// The two arrays are matched by index and must stay the same length. Option_Icon_Path
		// appears twice because it pairs with both the large and the small icon file, and
		// quote-image is paired with an empty file attribute name.
		String[] attributesPaths = {"ASE_Path", "CAD_Path", "SVG_Path", "Cad_Elevation_Path", "SVG_Elevation_Path", 
				"CAD_Elev_Script_Path", "Option_Icon_Path", "Option_Icon_Path", "CAD3D_Path", "Finish_Texture_Path", "quote-image"};
		String[] attributesFiles = {"ASE_File", "CAD_File", "SVG_File", "Cad_Elevation_File", "SVG_Elevation_File", 
				 "CAD_Elev_Script_File", "Option_Large_Icon_File", "Option_Small_Icon_File", "CAD3D_File", "Finish_Texture_File", ""};
		
		getResourcesFromUsedOptions(currentOptions, attributesPaths, attributesFiles, sculptorFiles, commonSculptorandCatalogFiles, catalogParts);
		
		return sculptorFiles;
	}
	
	/**
	 * For each option, links its catalog part first, then resolves every attribute pair on the
	 * option and on its catalog part. Option files go to sculptorFiles and catalog part files to
	 * catalogFiles. When both exist at different paths with the same name ignoring case, the
	 * option's file goes into commonSculptorandCatalogFiles.
	 */
	public void getResourcesFromUsedOptions(HashSet<OptionObject> usedObjects, String[] atributePathNames, String[] attributeFileNames, 
			TreeSet<File> sculptorFiles, TreeSet<File> commonSculptorandCatalogFiles, TreeSet<File> catalogFiles){
		
		for (OptionObject currentConfigurationObject: usedObjects){
			
			// Linking happens before any attribute is read, so getCatalogPart below returns the
			// part for this option or null.
			currentConfigurationObject.linkToCatalogPart(false);
			
			for (int pathCounter = 0; pathCounter < atributePathNames.length; pathCounter++){
				String atributePathName = atributePathNames[pathCounter];
				String atributeFileName = attributeFileNames[pathCounter];
				
				File sculptorFile = getExistingFile(currentConfigurationObject, atributePathName, atributeFileName);
				if (sculptorFile != null){
					sculptorFiles.add(sculptorFile);
					
				}
				
				CatalogOptionObject catalogPart = currentConfigurationObject.getCatalogPart();
				
				if (catalogPart != null){
					File catalogPartFile = getExistingFile(catalogPart, atributePathName, atributeFileName);
					if (catalogPartFile != null){
						catalogFiles.add(catalogPartFile);
						
						
						if (sculptorFile != null){
							
							// Equal paths mean the option already points at the catalog file, so
							// it isn't counted as a duplicate: resources\ASE\p.ase against
							// Q:\c\ASE\P.ase is counted, while two identical paths are not.
							if (sculptorFile.equals(catalogPartFile) == false){
								
								String catalogNameFile = catalogPartFile.getName();
								String sculptorFileName = sculptorFile.getName();
								
								if ((sculptorFileName != null) && (sculptorFileName.equalsIgnoreCase(catalogNameFile))){						
									commonSculptorandCatalogFiles.add(sculptorFile);
								}
								
							}
						}
					}
				}
				
			}
			
		}
	}
	
	/**
	 * Returns null when the object has no value for the path attribute. A missing file attribute
	 * is replaced by an empty name before getFile builds the file from path and name.
	 */
	private File getExistingFile(OptionObject configurationObject , String atributePathName, String atributeFileName){
		
		File sculptorFile = null;
		
		String sculptorFilePath = configurationObject.getAttributeValueAsString(atributePathName);
		if (sculptorFilePath == null){
			return sculptorFile;
		}
		
		String sculptorFileName = configurationObject.getAttributeValueAsString(atributeFileName);
		if (sculptorFileName == null){
			sculptorFileName = "";
		}
		
		sculptorFile = configurationObject.getFile(sculptorFilePath, sculptorFileName);
		
		return sculptorFile;
	}
	
	/**
	 * Runs the same name match as getResourcesFromUsedOptions for one attribute pair over the
	 * given options. It adds the option's file whenever it differs in path from, but shares its
	 * name with, the catalog part's file. Options without a catalog part, or with either file
	 * unresolved, are skipped.
	 */
	public void getPotentialCatalogEquivalent(String attributeFileName, String attributePathName, TreeSet<File> catalogEquivalentFiles,  Collection<OptionObject> currentOptions){
		
		for (OptionObject currentOption: currentOptions){
			currentOption.linkToCatalogPart(false);
			CatalogOptionObject coo = currentOption.getCatalogPart();
			
			if (coo != null){
				File sculptorFile = currentOption.getFile(currentOption.getAttributeValueAsString(attributePathName), currentOption.getAttributeValueAsString(attributeFileName));
				File catalogPartFile = coo.getFile(coo.getAttributeValueAsString(attributePathName), coo.getAttributeValueAsString(attributeFileName));
				if ((sculptorFile == null) || (catalogPartFile == null)){
					continue;
				}
				
				if (sculptorFile.equals(catalogPartFile) == false){
					
					String name1 = sculptorFile.getName();
					String name2 = catalogPartFile.getName();
					if (name1 == null){
						continue;
					}
					
					if (name1.equalsIgnoreCase(name2)){						
						catalogEquivalentFiles.add(sculptorFile);
					}
				}

			}
			
		}
	}
	
	/**
	 * Gathers options that are neither a super option of some option nor offered by any world type
	 * into a local list.
	 */
	public void testForDisconnectedOptions(){
		
		HashSet<OptionObject> worldTypeOptions = new HashSet<OptionObject>();
		Collection<TypeObject> allTypes = Solution.getWorldTypes().values();

		for (TypeObject currentType: allTypes){
			Vector<OptionObject> possibleOptions = currentType.getPossibleOptionVector();
			worldTypeOptions.addAll(possibleOptions);
		}
		
		Collection<OptionObject> allOptions = Solution.getWorldOptions().values();
		Vector<OptionObject> optionsWithoutWorldTypes = new Vector<OptionObject>(); 
		
		Vector<OptionObject> superOptions =  getSuperOptions();

		for (OptionObject currentOption: allOptions){
			if (superOptions.contains(currentOption)){
				continue;
			}

			if (worldTypeOptions.contains(currentOption)){				
				continue;
			}
			
			optionsWithoutWorldTypes.add(currentOption);
		}
	}	

	/**
	 * Finds options not offered by any world type and not acting as super options. For eight
	 * attribute pairs, it checks whether the files those options name exist under path and whether
	 * any world-type option names the same path and file. Results go to standard output, numbered
	 * continuously across all pairs.
	 */
	public void searchForNotUsedResources(String path){

		HashSet<OptionObject> worldOptionObject = new HashSet<OptionObject>();
		Collection<TypeObject> allTypes = Solution.getWorldTypes().values();
		
		int counter = 0;

		for (TypeObject currentType: allTypes){
			Vector<OptionObject> possibleOptions = currentType.getPossibleOptionVector();
			worldOptionObject.addAll(possibleOptions);
		}
		
		Collection<OptionObject> allOptions = Solution.getWorldOptions().values();
		
		Vector<OptionObject> usedOptionVector = new Vector<OptionObject>();
		Vector<String> checkedFiles = new Vector<String>();
		Vector<String> noUsedResources = new Vector<String>();
		
		Vector<OptionObject> superOptions =  getSuperOptions();

		OptionObject currentOption;
		for (Object currentOptionAsObject: allOptions){
			currentOption = (OptionObject)currentOptionAsObject;
			if (superOptions.contains(currentOption)){
				continue;
			}
			
			if (worldOptionObject.contains(currentOption) == false){
				usedOptionVector.add(currentOption);
			}
		}
		
		Object[] typeArray = null;
		
		String pathAttributeName = "ASE_Path";
		String fileAttributeName = "ASE_File";
		// counter, checkedFiles and noUsedResources are shared by all eight calls. A file named
		// under two attribute pairs is therefore checked once, and numbering carries on from the
		// previous pair.
		counter =  notUsedResources(path, usedOptionVector, worldOptionObject, pathAttributeName , fileAttributeName, counter, checkedFiles, noUsedResources);
		
		pathAttributeName = "CAD_Path";
		fileAttributeName = "CAD_File";
		counter =  notUsedResources(path, usedOptionVector, worldOptionObject, pathAttributeName , fileAttributeName, counter, checkedFiles, noUsedResources);

		pathAttributeName = "SVG_Path";
		fileAttributeName = "SVG_File";
		counter =  notUsedResources(path, usedOptionVector, worldOptionObject, pathAttributeName , fileAttributeName, counter, checkedFiles, noUsedResources);
		
		pathAttributeName = "Cad_Elevation_Path";
		fileAttributeName = "Cad_Elevation_File";
		counter =  notUsedResources(path, usedOptionVector, worldOptionObject, pathAttributeName , fileAttributeName, counter, checkedFiles, noUsedResources);

		pathAttributeName = "SVG_Elevation_Path";
		fileAttributeName = "SVG_Elevation_File";
		counter =  notUsedResources(path, usedOptionVector, worldOptionObject, pathAttributeName , fileAttributeName, counter, checkedFiles, noUsedResources);

		pathAttributeName = "CAD_Elev_Script_Path";				
		fileAttributeName = "CAD_Elev_Script_File";
		counter =  notUsedResources(path, usedOptionVector, worldOptionObject, pathAttributeName , fileAttributeName, counter, checkedFiles, noUsedResources);
		
		pathAttributeName = "Option_Icon_Path";
		fileAttributeName = "Option_Large_Icon_File";
		counter =  notUsedResources(path, usedOptionVector, worldOptionObject, pathAttributeName , fileAttributeName, counter, checkedFiles, noUsedResources);
		
		pathAttributeName = "Option_Icon_Path";
		fileAttributeName = "Option_Small_Icon_File";
		counter =  notUsedResources(path, usedOptionVector, worldOptionObject, pathAttributeName , fileAttributeName, counter, checkedFiles, noUsedResources);

		pathAttributeName = "CAD3D_Path";
		fileAttributeName = "CAD3D_File";
		counter =  notUsedResources(path, usedOptionVector, worldOptionObject, pathAttributeName , fileAttributeName, counter, checkedFiles, noUsedResources);
		
		System.out.println("search for not used resources - finished");
		System.out.println("number of checked files: " + checkedFiles.size());
		System.out.println("number of  unused files: " + noUsedResources.size()); 
	}	

	/**
	 * For each option with both attributes set, joins path, trimmed path attribute and trimmed
	 * file attribute, and checks the result is a regular file. It then reports the file unless
	 * some option in futureCatalogParts names the same path and file. The updated counter is
	 * returned for the next call.
	 */
	public int notUsedResources(String path, Vector<OptionObject> optionsWithoutTypes, HashSet<OptionObject> futureCatalogParts, String pathAttributeName , String fileAttributeName,
			int counter, Vector<String> checkedFiles, Vector<String> noUsedResources){
		for (OptionObject currentOption: optionsWithoutTypes){

			String resourcePath;
			String resourceFile;
			
			resourcePath = currentOption.getAttributeValueAsString(pathAttributeName);
			if (resourcePath == null){
				continue;
			}
			
			resourceFile = currentOption.getAttributeValueAsString(fileAttributeName);
			if (resourceFile == null){
				continue;
			}
			
			// With path C:\app\, path attribute resources\ASE\ and file p.ase this gives
			// C:\app\resources\ASE\p.ase. The comparison below uses only resources\ASE\p.ase,
			// without the prefix.
			String determinedPath = path + resourcePath.trim() + resourceFile.trim();
			if (isFileExists(determinedPath)){
					
				// contains on a Vector is linear, so the cost grows with the square of the number
				// of distinct files checked.
				if (checkedFiles.contains(determinedPath) == false){
					checkedFiles.add(determinedPath);
					if (isResourceUsedByUsedOption(resourcePath.trim() + resourceFile.trim(), futureCatalogParts, pathAttributeName, fileAttributeName)  == false){
						noUsedResources.add(determinedPath);
						counter++;
						// The header prints when the shared counter first reaches 1, so it appears
						// once for the whole search, not once per attribute pair.
						if (counter == 1){
							System.out.println("not used resources");
						}
							
						System.out.println(counter + ". " + determinedPath);
					} 
				}
			}
		}

		return counter;
	}
	
	/**
	 * Linear search for any option whose trimmed path and file values, joined, equal
	 * determinedPath ignoring case. Options missing either attribute are skipped, and the first
	 * match returns true.
	 */
	public boolean isResourceUsedByUsedOption(String determinedPath, HashSet<OptionObject> futureCatalogParts, String pathAttributeName, String fileAttributeName){
		boolean result = false;
		String resourcePath;
		String resourceFile;
		String catalogPartResource;

		for (OptionObject currentOption: futureCatalogParts){
			resourcePath = currentOption.getAttributeValueAsString(pathAttributeName);
			if (resourcePath == null){
				continue;
			}
			
			resourceFile = currentOption.getAttributeValueAsString(fileAttributeName);
			if (resourceFile == null){
				continue;
			}
			
			catalogPartResource = resourcePath.trim() + resourceFile.trim();
			if (determinedPath.equalsIgnoreCase(catalogPartResource)){
				return true;
			}
		}
		
		return result;
	}
	
	/**
	 * Same search fixed to the ASE_Path and ASE_File pair.
	 */
	public boolean isResourceUsedByUsedOption(String determinedPath, HashSet<OptionObject> futureCatalogParts){
		boolean result = false;
		String resourcePath;
		String resourceFile;
		String catalogPartResource;
		String pathAttributeName = "ASE_Path";
		String fileAttributeName = "ASE_File";

		for (OptionObject currentOption: futureCatalogParts){
			resourcePath = currentOption.getAttributeValueAsString(pathAttributeName);
			if (resourcePath == null){
				continue;
			}
			
			resourceFile = currentOption.getAttributeValueAsString(fileAttributeName);
			if (resourceFile == null){
				continue;
			}
			
			catalogPartResource = resourcePath.trim() + resourceFile.trim();
			if (determinedPath.equalsIgnoreCase(catalogPartResource)){
				return true;
			}
		}
		
		return result;
	}
		
	
	/**
	 * isFile is false for directories and for paths that don't exist, so both give null.
	 */
	public File isFileOnHardDrive(String path){
		File f = new File(path);
		if (f.isFile()){
			return f;
		}
		
		return null;
	}
	
	public boolean isFileExists(String path){
		File f = new File(path);
		if (f.isFile()){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Prints three lists of possibly unconnected objects. First, world types that no lightweight
	 * type points to, on standard error. Second, options that are neither super options nor
	 * offered by any world type. Third, lightweight types that appear in no option's type list.
	 */
	public void testForDisconnectedObjects(){
		
		HashSet<OptionObject> worldTypeOptions = new HashSet<OptionObject>(); 
		HashSet<TypeObject> optionWorldTypes = new HashSet<TypeObject>(); 
		Collection<TypeObject> allTypes = Solution.getWorldTypes().values();

		for (TypeObject currentType: allTypes){
			Vector<OptionObject> possibleOptions = currentType.getPossibleOptionVector();
			worldTypeOptions.addAll(possibleOptions);
		}
		
		HashSet<LightWeightTypeObject> optionTypes = new HashSet<LightWeightTypeObject>();
		Collection<OptionObject> allOptions = Solution.getWorldOptions().values();
		
		for (OptionObject currentOption: allOptions){
			// Every option's type list is merged into one set, so the third check is a single hash
			// lookup per lightweight type.
			optionTypes.addAll(currentOption.getTypeList());
		}
		
		Collection<LightWeightTypeObject> allLightWeights = Solution.getWorldLightWeightTypes().values();
		for (LightWeightTypeObject currentLightWeight: allLightWeights){
			optionWorldTypes.add(currentLightWeight.getType());
		}
		
		int counter = 0;
		boolean typeNameListHasBeenPrinted = false;
		for (TypeObject currentWorldType: allTypes){
			if (optionWorldTypes.contains(currentWorldType) == false){
				if (typeNameListHasBeenPrinted == false){
					typeNameListHasBeenPrinted = true;
					System.err.println("may be disconnected Types");
				}
				counter++;
				System.err.println(counter + ". " + currentWorldType.getId());			
			}
		}
		
		Vector<OptionObject> superOptions =  getSuperOptions();
		// The flag and counter are reset before each list so each gets its own header and
		// numbering from 1.
		typeNameListHasBeenPrinted = false;
		counter = 0;
		for (OptionObject currentOption: allOptions){
			if (superOptions.contains(currentOption)){
				continue;
			}
			if (worldTypeOptions.contains(currentOption)){
				continue;
			}
			if (typeNameListHasBeenPrinted == false){
				typeNameListHasBeenPrinted = true;
				System.out.println("may be disconnected options");
			}
			counter++;
			String optionKey = currentOption.getId();
			System.out.println(counter + ". " + optionKey);			
		}
		
		counter = 0;
		typeNameListHasBeenPrinted = false;
		for (LightWeightTypeObject currentOptionType: allLightWeights){
			if (optionTypes.contains(currentOptionType)){				
				continue;
			}
			if (typeNameListHasBeenPrinted == false){
				typeNameListHasBeenPrinted = true;
				System.out.println("may be disconnected LW Types");
			}
			
			counter++;
			String optionKey = currentOptionType.getId();
			System.out.println(counter + ". " + optionKey);
		}
	
	}	
	
	
	/**
	 * Collects the distinct super options of all world options. Vector.contains keeps each one
	 * once but makes the loop quadratic in the number of distinct super options.
	 */
	public Vector<OptionObject> getSuperOptions(){
		
		OptionObject superOption = null;
		OptionObject optionObject = null;
		
		Vector<OptionObject> superOptions = new Vector<OptionObject>();

		Collection<OptionObject> allOptions = Solution.getWorldOptions().values();

		for (OptionObject currentOption: allOptions){
			superOption = currentOption.getSuperOption();
			if ((superOption != null) && (superOptions.contains(superOption) == false)){
				superOptions.add(superOption);
			}
		}
		
		return superOptions;
	
	}	

	/**
	 * Collects super options as getSuperOptions does. It then passes over the remaining options,
	 * adding to a local list those whose getAllPossibleTypesForOption result is empty. The outer
	 * while runs another pass only when some pass sets notEnd.
	 */
	public void testing(){
		
		boolean notEnd = true;

		Vector<OptionObject> optionsWithoutTypes = new Vector<OptionObject>();
		Vector<TypeObject> possibleTypes;

		int arraySize = -1;
		int arraySize1 = -1;

		boolean optionMatch = false;

		OptionObject superOption = null;
		OptionObject optionObject = null;
		
		Vector<OptionObject> superOptions = new Vector<OptionObject>();

		Collection<OptionObject> allOptions = Solution.getWorldOptions().values();

		for (OptionObject currentOption: allOptions){
			superOption = currentOption.getSuperOption();
			if ((superOption != null) && (superOptions.contains(superOption) == false)){
				superOptions.add(superOption);
			}
		}
		
		while (notEnd){
			notEnd = false;
			for (OptionObject currentOption: allOptions){
				if (superOptions.contains(currentOption)){
					continue;
				}
				
				possibleTypes = currentOption.getAllPossibleTypesForOption();
				arraySize = possibleTypes.size();
				if (arraySize == 0){
					optionsWithoutTypes.add(currentOption);
					continue;
				}
				optionMatch = false;
				for (TypeObject currentType: possibleTypes){
				}

				if (optionMatch){
					optionsWithoutTypes.add(currentOption);
					notEnd = true;
					arraySize1++;
				}
			}
		}
		
		arraySize1++;
		System.out.println(arraySize1);
	

		
	}	

	/**
	 * Runs only the deletion action, with its chooser and confirmation dialogs, so it needs a
	 * desktop session able to show Swing windows.
	 */
	public static void main(String[] args) {
		
		ResourcesAnalyzer resourcesAnalyzer = new ResourcesAnalyzer();
		resourcesAnalyzer.deleteResources_BackupMayBeProvided(); 
	}
	
}
