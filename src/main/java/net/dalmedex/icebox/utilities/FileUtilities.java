package net.dalmedex.icebox.utilities;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.common.utilities.RegistryPreferences;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Static helpers for user directories, file choosers, extensions, zipping, and loading ICE XML
 * files into Document/Element trees.
 */
public class FileUtilities 
{
	public static String LEGACY_XML_SAVE_NAME = "data.xml";
	public static String XML_SAVE_NAME = "solution.xml";
	
	private static Logger logger = Logger.getLogger(FileUtilities.class);
	
	private static String REGISTRATION = "Ice_Registration";
	
	public static final int SAME_EXTENSION = 1;
	public static final int DIFFERENT_EXTENSION = 2;
	public static final int NO_EXTENSION = 3;
	
	private static final String USER_DEFAULT_DIR_REG_KEY = "UserDefaultDir";
	
	
	/**
	 * Kinds that checkFileType can detect from a file's first bytes; getName gives the display
	 * text.
	 */
	public static enum FileType
	{
		xml("XML"),
		acad("Autocad"),
		unknown("Unknown");
		
		
		private String name;
		
		private FileType(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
	}
	
	
	/**
	 * The result always ends with a separator, so callers can append a file name directly. It may
	 * show dialogs or exit the JVM through getUserDefaultDir.
	 */
	public static String getUserRegistrationDirectory()
	{
		File defaultUserDir = getUserDefaultDir();			
		return defaultUserDir + File.separator + REGISTRATION + File.separator;
	}
	
	
	/**
	 * This will return the user's preferred default directory, or ask them to select one. This provides a central
	 * location for getting the default user directory.
	 * 
	 * @return - the file object for the default user directory
	 */
	public static File getUserDefaultDir()
	{
		
		// Default dir should be MyDocuments
		FileSystemView fileSystemView = FileSystemView.getFileSystemView();
		// With no system default folder, a dialog is shown only when a display exists, and the
		// NullPointerException is thrown either way.
		File systemUserFile = fileSystemView.getDefaultDirectory();
		if(systemUserFile == null)
		{
			if(!GraphicsEnvironment.isHeadless())
				IceOptionPane.showMessageDialog(null, "Could not locate your 'My Documents' folder for registration.", "Registration Error", JOptionPane.ERROR_MESSAGE);
			
			throw new NullPointerException("Unable to locate 'My Documents' folder for registration.");
		}
		
		
		// A stored preference wins over the system default. The default is used only when the key
		// is absent.
		String userDir = RegistryPreferences.get(USER_DEFAULT_DIR_REG_KEY, systemUserFile.getAbsolutePath());
		File userDirFile = new File(userDir);

		// This loop ends only when a readable existing directory is chosen or the user exits. A
		// cancelled chooser yields null, which is invalid, so the user is asked again. Only valid
		// choices are stored.
		while(FileUtilities.isInvalidUserDir(userDirFile))
		{
			System.out.println("User Directory was invalid: " + userDir);
			System.out.println("- Asking user to pick a different directory");
			
			Component parentComponent = null;
			String message = "ICE cannot access the directory:\n" + userDirFile + "\nPress OK to choose another directory";
			Object[] options = {"Ok", "Exit"};
			int response = IceOptionPane.showOptionDialog(parentComponent, message, "User Directory Error", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
			// Index 1 is the second entry of options, "Exit".
			if(response == 1) {
				IceOptionPane.showMessageDialog(parentComponent, "ICE is exiting", "Exit", JOptionPane.INFORMATION_MESSAGE);
				System.exit(1);
			}
			
			userDirFile = chooseDirectory(parentComponent, "Choose default user directory");
			if (!FileUtilities.isInvalidUserDir(userDirFile))
			{
				userDir = userDirFile.getAbsolutePath();
				RegistryPreferences.put(USER_DEFAULT_DIR_REG_KEY, userDir);
			}
		}
		
		
		return userDirFile;
	}
	
	/**
	 * Checks the directory that should be the user directory is valid
	 * 
	 * @param userDirFile	- the directory to check, may be null
	 * @return			- true if the user directory is NOT valid, false otherwise
	 */
	private static boolean isInvalidUserDir(File userDirFile)
	{
		// Null counts as invalid, so a cancelled chooser keeps the caller's loop going.
		return (userDirFile == null || !userDirFile.exists() ||  !userDirFile.isDirectory() || !userDirFile.canRead());
	}
	
	/**
	 * Returns null when the dialog is cancelled or the selection is not a directory.
	 */
	private static File chooseDirectory(Component parent, String title)
	{
		IceFileChooser userDirChooser = getChooserWithFilter(new FileFilter() {
			public String getDescription()
			{
				return "Directories";
			}

			public boolean accept(File f)
			{
				return f.isDirectory();
			}
		});
		userDirChooser.setMultiSelectionEnabled(false);
		userDirChooser.setFileSelectionMode(IceFileChooser.DIRECTORIES_ONLY);
		userDirChooser.setAcceptAllFileFilterUsed(false);
		userDirChooser.setDialogTitle(title);
		userDirChooser.setApproveButtonText("Ok");

		
		if (userDirChooser.showDialog(parent, null) == IceFileChooser.APPROVE_OPTION)
		{
			File dirFile = userDirChooser.getSelectedFile();
			if (dirFile.isDirectory())
			{
				return dirFile;
			}
		}

		return null;
	}

	/**
	 * This is a fast way to check if a file matches a certain extension.
	 * @param filename the full filename of the file whose extension is being checked
	 * @param extension the extension to check for
	 * @return SAME_EXTENSION, DIFFERENT_EXTENSION, or NO_EXTENSION
	 */
	public static int checkFileExtension (String filename, String extension){
		// A null filename fails with a NullPointerException at lastIndexOf. Examples:
		// ("a.txt","txt") gives SAME, ("a.txt","xml") gives DIFFERENT, ("readme","txt") gives
		// NO_EXTENSION. ("a.tar.gz","gz") gives SAME because only the ending is compared.
		if (extension == null){
			throw new NullPointerException();
		}
		if (!extension.startsWith(".")){
			extension = "." + extension;
		}
		int loc = filename.lastIndexOf(".");
		if (loc == -1){
			return NO_EXTENSION;
		} else if (!filename.endsWith(extension)) {
			return DIFFERENT_EXTENSION;
		} else {
			return SAME_EXTENSION;
		}
	}

	public static String getFileName( File file )
	{
		String ret = null;
		ret = removeExtension( file.getName() );
		return ret;
	}

	public static String removeExtension( String filename )
	{
		// Only the last extension is removed: "a.tar.gz" becomes "a.tar", ".hidden" becomes "",
		// and a name without a dot is returned unchanged.
		int i = filename.lastIndexOf( '.' );
		return i == -1 ? filename : filename.substring( 0, i );
	}

	public static IceFileChooser getChooserWithFilter(FileFilter filter)
	{
		IceFileChooser chooser = FileUtilities.getChooser();
		chooser.setFileFilter(filter);
		return chooser;
	}

	/**
	 * This is called to make sure all file choosers are configured the same
	 * (allows easy filters to be added)
	 */
	public static IceFileChooser getChooser()
	{
		IceFileChooser chooser = new IceFileChooser();
		return chooser;
	}

	/**
	 * Writes text (the second argument) to a file (the first argument).
	 * Any characters of the old file are replaced by the new file's text.
	 * If the file doesn't exist it is created. Returns false if the writing was unsuccessful
	 */
	public static boolean writeTextFile(File file, String text)
	{
		try
		{
			// FileWriter truncates an existing file and uses the platform default charset. Only
			// IOException is turned into a false result.
			BufferedWriter out = new BufferedWriter(new FileWriter(file));
			out.write(text);
			out.close();
			return true;
		}
		catch(IOException e)
		{
			logger.error("IOException: " + e.getMessage() + " while writing to file: " + file + " in writeTextFile[FileUtilities]");
			return false;
		}
	}



	/** This is a convenience method for the File version of writeTextFile */
	public static void writeTextFile(String filPath, String text)
	{
		// The boolean result is dropped, so a failure here shows up only in the log.
		writeTextFile(new File(filPath), text);
	}


	/**
	 * Null is ignored and close failures are only logged at debug level, so this never throws.
	 */
	public static void close(Closeable target)
	{
		if (target != null)
		{
			try
			{
				target.close();
			}
			catch (IOException e)
			{
				if(logger.isDebugEnabled())
				{
					logger.debug("Unable to close ['" + target + "]. It may already be closed");
				}
			}
		}
	}

	/**
	 * Compresses files from a list into a ZIP file
	 * @param zipFile - the zip file that needs to be created
	 * @param filesToZip - MUST NOT BE NULL
	 * @return the zip file
	 * @throws IOException if a file cannot be read or the zip file cannot be written
	 */
	public static File zipFiles(File zipFile, List<File> filesToZip) throws IOException
	{
		// Entries are named by file name alone, so two files with the same name in different
		// folders give a duplicate entry, which ZipOutputStream rejects with a ZipException.
		byte[] buf = new byte[1024];

		ZipOutputStream zipOut = null;
		try
		{
			zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
			for (File file: filesToZip)
			{
				FileInputStream in = null;
				try
				{
					in = new FileInputStream(file);
					ZipEntry zipEntry = new ZipEntry(file.getName());
					zipEntry.setComment(file.getName());
					zipOut.putNextEntry(zipEntry);

					int readBytes = 0;
					while ((readBytes = in.read(buf)) != -1)
					{
						zipOut.write(buf, 0, readBytes);
					}
					zipOut.closeEntry();
				}
				finally
				{
					// Each source stream is closed even when writing its entry fails, before the
					// exception leaves the method.
					if (in != null)
					{
						close(in);
					}
				}
			}
		}
		finally
		{
			if (zipOut!=null)
			{
				close(zipOut);
			}
		}
		return zipFile;
	}
	
	/**
	 * Returns false on any exception instead of throwing. The caller still owns inputStream and
	 * must close it.
	 */
	public static boolean zipIntoFile(File zipFile, String zipEntryName, InputStream inputStream)
	{
		boolean success = false;
		byte buf[] = new byte[1024];
	    ZipOutputStream out = null;
		try 
		{
	        out = new ZipOutputStream(new FileOutputStream(zipFile));
	        ZipEntry zipEntry = new ZipEntry(zipEntryName);
	        zipEntry.setComment(zipEntryName);
	        out.putNextEntry(zipEntry);

	        int len = 0;
	        while ((len = inputStream.read(buf)) != -1) 
	        {
	          out.write(buf, 0, len);
	        }
	        out.closeEntry();
	        success = true;
	    } 
		catch (Exception e) 
		{
			logger.error("Failed to compress stream into the file " + zipFile.getName(), e);
	    } 
		finally
		{
			if(out != null) 
			{
				close(out);
			}		
		}
		
		return success;
	}
	
	public static String readFileAsString(String filePath) throws IOException 
	{
		// The whole file is held in memory and decoded with the platform default charset.
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(filePath));
			char[] buf = new char[1024];
			int numRead=0;
			while((numRead=reader.read(buf)) != -1){
				String readData = String.valueOf(buf, 0, numRead);
				fileData.append(readData);
				buf = new char[1024];
			}
		}
		finally 
		{
			if(reader != null) {
				reader.close();	
			}				
		}
		return fileData.toString();
	}
	
	/**
	 * Returns null when the dialog is not approved. A selected directory is logged but still
	 * returned.
	 */
	public static File getSaveFile(Component parent, FileFilter filter) 
	{
		IceFileChooser fc = filter == null ? getChooser() : getChooserWithFilter(filter);
		fc.setMultiSelectionEnabled(false);

		File file = null;
		int returnVal = fc.showSaveDialog(parent);
		if (returnVal == IceFileChooser.APPROVE_OPTION)
		{
			file = fc.getSelectedFile();
			if(file.isDirectory())
			{
				logger.error("Selected file [" + file + "] is a directory.");
			}
		}
		else
		{
			if(logger.isInfoEnabled())
			{
				logger.info("User closed save dialog");
			}
		}
		return file;
	}
	
	/**
	 * If a file exists, this method will change the name of the file
	 * to be file(N).ext. The N to be appended will be automatically
	 * determined based on existing files in that directory.
	 * If the original file doesn't exist, it will be returned.
	 * @return a unique file that does not exist
	 */
	public static File appendNumberToFile(File originalFile){
		// Rules: the file needs a parent path and a dot in its name, or the substring and endsWith
		// calls throw. The name is split at the first dot, so "plan.v2.xml" gives name "plan" and
		// ext ".v2.xml". If the original does not exist, it is returned unchanged.
		File file = originalFile;
		String fullpath = file.getParent();
		if (!fullpath.endsWith(File.separator)){
			fullpath = fullpath + File.separator;
		}
		String myFileName = file.getName();
		String name = myFileName.substring(0,myFileName.indexOf("."));
		String ext = myFileName.substring(myFileName.indexOf("."));
		int dupNum = 1;
		//check to see if the name already contains a number for you
		Pattern patternNumber = Pattern.compile(".*([0-9])");
		Matcher matcherNumber = patternNumber.matcher(name);
		// A name holding a digit and "(" is cut at "(" and counting resumes after the number:
		// "plan(3).xml" next tries "plan(4).xml". "room(a)2" is cut to "room", the parse fails,
		// and counting starts at 1.
		if (matcherNumber.find() && name.indexOf("(") != -1){
			String nameNumSubstring = name.substring(name.indexOf("("));
			name = name.substring(0,name.indexOf("("));
			nameNumSubstring = nameNumSubstring.replace("(", "");
			nameNumSubstring = nameNumSubstring.replace(")", "");
			try {
				dupNum = Integer.parseInt(nameNumSubstring);
				dupNum++;
			} catch (NumberFormatException nfe){
				if(logger.isDebugEnabled())
				{
					logger.debug("Unable to parse number [" + nameNumSubstring + "]");
				}
			}
		}
		while (file.exists()){
			file = new File (fullpath + name + "(" + dupNum + ")" + ext);
			dupNum++;
		}
		return file;
	}

	public static File validateFileExtension(File selectedFile, String ext) 
	{
		// The check runs before the dot is added, so ("planxml","xml") is returned unchanged while
		// ("plan","xml") becomes "plan.xml".
		if(!selectedFile.getName().endsWith(ext))
		{
			if( !ext.startsWith(".") )
			{
				ext = "." + ext;
			}			
			selectedFile = new File(selectedFile.getParentFile(), selectedFile.getName() + ext);
		}
		return selectedFile;
	}
	
	public static FileType checkFileType(File file) throws IOException {
		FileType fileType = FileType.unknown;
		// Only the first 32 bytes are examined. A short read leaves the rest zero.
		byte[] b = new byte[32];

		// Open file for reading
		InputStream fis = null;
		try 
		{
			fis = IceFileUtilities.openStreamToFile(file);

			// Read the start of the file
			fis.read(b);
			
			String fileStart = new String(b);
			// The bytes are decoded both in the default charset and in UTF-16, so "xml" in a
			// declaration is found in either encoding. The xml tests run before the "AC" test.
			String fileStartUTF16 = new String(b, "UTF16");
			
			if(fileStart.contains("xml")) 
			{
				fileType = FileType.xml;
			}
			else if (fileStartUTF16.contains("xml")) {
				fileType = FileType.xml;
			}
			else if(fileStart.startsWith("AC")) 
			{
				fileType = FileType.acad;
			}				
		} 
		catch (IOException e) 
		{
			// Open or read failures yield unknown, but a failure while closing still propagates.
			logger.warn("Error occured checking file type for file " + file.getAbsolutePath() + " - " + e.getMessage());
		}
		finally 
		{
			if (fis != null)
			{
				fis.close();
			}
		}

		return fileType;
	}
	
	/**
	 * Drops the nine characters \ / : * ? " < > |, e.g. "a:b?.txt" becomes "ab.txt". Null is
	 * returned as null.
	 */
	public static String removeInvalidCharactersForFilename(String fileName){
		if (fileName != null){
			StringBuffer sb = new StringBuffer();
			for (int x = 0; x < fileName.length(); x++){
				char c = fileName.charAt(x);
				if (c != '\\' && c != '/' && c != ':' && c != '*' && c != '?' && c != '"' && c != '<' 
					&& c != '>' && c != '|'){
					sb.append(c);
				}
			}
			return sb.toString();
		}
		return fileName;
	}
	
	public static String replaceInvalidCharactersForFilename(String fileName, String replacePerCharacter)
	{
		String newFileName = fileName;
		if(newFileName != null)
		{		
			// This class holds the same nine characters. replacePerCharacter is a replaceAll
			// replacement, so "$" and "\" in it are special; ("a:b","_") gives "a_b".
			String regex = "[\\\\/:*?\"<>|]";
			newFileName = newFileName.replaceAll(regex, replacePerCharacter);
		}
		return newFileName;
	}

	/**
	 * This method copies the contents of one file to another file.
	 * If the destination file does not exist, it will be created.
	 * @param source - the source file
	 * @param destination - the destination file
	 * @throws IOException if either file cannot be found, if an I/O error occurs
	 */
	public static void copy(File source, File destination) throws IOException{
		// Only one missing parent level is created, since mkdir does not create ancestors. A
		// destination without a parent fails with a NullPointerException.
		if (!destination.exists()){
			if (!destination.getParentFile().exists()){
				destination.getParentFile().mkdir();
			}
			destination.createNewFile();
		}
		FileChannel sourceChannel = null;
	    FileChannel destinationChannel = null;
	    try {
	        sourceChannel = new FileInputStream(source).getChannel();
	        destinationChannel = new FileOutputStream(destination).getChannel();
	        destinationChannel.transferFrom(sourceChannel, 0, sourceChannel.size());
	    }
	    finally {
	       close(sourceChannel);
	       close(destinationChannel);
	    }
	}
	
	/**
	 * This loads the file and preforms the validation mechanisms to confirm that it is an Ice Edge file
	 * @param xmlFile	File to be converted
	 * @return	Document with the xml contents from the ice file, if any. Null if the file failed validation
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	public static Document loadDocumentFromXMLFile(File xmlFile) throws IOException, ParserConfigurationException, SAXException
	{
		Document doc = null;
		// Returns null when the file is not detected as XML or when stream parsing fails. The zip
		// branch and the plain branch both need checkFileType to report xml first.
		if(checkFileType(xmlFile) == FileType.xml) 
		{
			InputStream  inputStream = null;			
			ZipFile zipFile = IceFileUtilities.openZipFile(xmlFile);
								
			if(zipFile != null)//zip file
			{
				inputStream = getInputStreamForXMLFile(zipFile);
			}
			else //xml file
			{				
				inputStream = IceFileUtilities.openStreamToFile(xmlFile);
			}

			try 
			{
				doc = loadSolutionFromXMLStream(inputStream);
			} 
			catch (XMLStreamException e) 
			{
				logger.error("Error building XML Nodes from ICE File", e);
			} 					
			
			// The entry stream is closed before the ZipFile that backs it.
			inputStream.close();
			if(zipFile != null)
			{
				zipFile.close();
			}
		}
		return doc;
	}
	
	public static InputStream getInputStreamForXMLFile(ZipFile zipFile) throws IOException 
	{
		// solution.xml is preferred. data.xml is used only when solution.xml is missing, and
		// neither gives an IOException.
		ZipEntry zipEntry =  zipFile.getEntry(XML_SAVE_NAME);
		ZipEntry zipEntryLegacy = zipFile.getEntry(LEGACY_XML_SAVE_NAME);
		
		if(zipEntry == null && zipEntryLegacy != null)
		{
			zipEntry = zipEntryLegacy;
		}
		else if(zipEntry == null && zipEntryLegacy == null)		
		{
			throw new IOException("Unable to load " + LEGACY_XML_SAVE_NAME +  " or " + XML_SAVE_NAME + " from zip file");			
		}
		
		return zipFile.getInputStream(zipEntry);
	}
	
	
	/**
	 * Checks if the file ends with ".csv". If it does, it returns a new file with the same name,
	 * otherwise it adds ".csv" to the end and returns the new file.
	 * @param selectedFile the file to validate
	 * @return the new file with the proper ".csv" extension
	 */
	public static final File validateCSVFileExtension(File selectedFile){
		// Null gives null. The result is always absolute, and the test is case-sensitive, so
		// "a.CSV" becomes "a.CSV.csv".
		File validatedFile = null;
		if (selectedFile != null){
			if (!selectedFile.getAbsolutePath().endsWith(".csv")){
				validatedFile = new File (selectedFile.getAbsolutePath() + ".csv");
			} else {
				validatedFile = new File (selectedFile.getAbsolutePath());
			}
		}
		return validatedFile;
	}
	
	/**
	 * Looks for fileName in destinationDir, then in destinationDir/libs/dlls, and copies
	 * it into destinationDir unless it is already there. If the fileName is a directory, all dll files
	 * directly inside it will be copied.
	 * @param destinationDir the dir to put the files
	 * @param fileName the name of the file or dir to search for
	 */
	public static void copyToJavaLibraryPath(String destinationDir, String fileName){
		// destinationDir is searched first. libs/dlls is searched only when nothing was found
		// there.
		File localFile = new File(destinationDir, fileName);
		boolean dllFound = localFile.isFile() || tryCopy(destinationDir, localFile);
		if (!dllFound){
			File scriptDir = null;
			scriptDir = new File(destinationDir + File.separator + "libs" + 
					File.separator + "dlls" + File.separator + fileName);
			// Files found in libs/dlls are copied into destinationDir.
			tryCopy(destinationDir, scriptDir);
		}
		
	}
	
	/**
	 * Attempts to copy files from the fileLocation to the destinationDir. If the fileLocation is a directory, will
	 * copy all of the dll files found directly within the directory.
	 * @param destinationDir the destination of the copied files
	 * @param fileLocation the file or directory to copy
	 * @return true if the file or directory existed
	 */
	public static boolean tryCopy(String destinationDir, File fileLocation){
		// Only direct children whose path ends in lower-case ".dll" are copied. The result reports
		// existence, not copy success.
		boolean fileExists = false;
		if (fileLocation.exists()){
			fileExists = true;
			if (fileLocation.isDirectory()){
				File[] fileList = fileLocation.listFiles();
				for (int x = 0; x < fileList.length; x++){
					if (fileList[x].isFile() && fileList[x].getAbsolutePath().matches(".*\\.dll$")){
						IceFileUtilities.copyFile(fileList[x], new File (destinationDir, fileList[x].getName()));
					}
				}
			} else {
				IceFileUtilities.copyFile(
						fileLocation, new File(destinationDir, fileLocation.getName()));
			}
		}
		return fileExists;
	}
	
	/**
	 * solution.xml is preferred and data.xml is used when it is missing; an archive holding neither
	 * raises an IOException. Returns null when the file is not XML. The caller must close the stream; the
	 * ZipFile stays open behind it.
	 */
	public static InputStream getXMLFileStreamFromICEFile(File inputFile) throws IOException, ParserConfigurationException, SAXException
	{		
		if(checkFileType(inputFile) == FileType.xml) 
		{
			InputStream xmlStream = null;
			ZipFile zipFile = IceFileUtilities.openZipFile(inputFile);
			
			if(zipFile != null)//zip file
			{
				ZipEntry zipEntry =  zipFile.getEntry(XML_SAVE_NAME);
				if(zipEntry == null)
				{
					zipEntry = zipFile.getEntry(LEGACY_XML_SAVE_NAME);
				}
				if(zipEntry == null)
				{
					throw new IOException("Unable to load " + LEGACY_XML_SAVE_NAME +  " or " + XML_SAVE_NAME + " from zip file");
				}
				else
				{
					xmlStream = zipFile.getInputStream(zipEntry);
				}
			}
			else //xml file
			{				
				xmlStream = IceFileUtilities.openStreamToFile(inputFile);
			}
			
			return xmlStream;
		}
		
		return null;
	}
	
	public static Document loadSolutionFromXMLStream(InputStream inputStream) throws IOException, XMLStreamException
	{		
		Element tempElement = null;
		try
		{
			// Coalescing matters because handleCharacterTag overwrites the value, so split text
			// would keep only its last piece. External entities are off, so the document cannot
			// pull in outside resources.
			XMLInputFactory input = XMLInputFactory.newInstance();
			input.setProperty(XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, true);
			input.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			input.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, true);
			input.setProperty(XMLInputFactory.IS_COALESCING, true);

			XMLStreamReader xmlReader = input.createXMLStreamReader(inputStream);
			Map<String, String> tagNamePool = new HashMap<String, String>();

			// Parsing starts with no parent and no tag name. Any exception is printed and gives
			// null.
			tempElement  = traverseStream(null, xmlReader, null, tagNamePool);
			return new Document(tempElement);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Recurses once per nesting level, so stack depth grows with document depth. Within one
	 * element, the last text event wins, including whitespace after its final child.
	 */
	protected static Element traverseStream(Element parentElement, XMLStreamReader xmlReader, String tagName, Map<String, String> tagNamePool) throws XMLStreamException 
	{
		Element currentElement = parentElement;

		while (xmlReader.hasNext())
		{
			int next = xmlReader.next();
			if(XMLStreamConstants.START_ELEMENT == next) 
			{
				currentElement = handleStartTag(currentElement, xmlReader, tagNamePool);
			}
			else if(XMLStreamConstants.CHARACTERS == next) 
			{
				handleCharacterTag(currentElement, xmlReader, tagNamePool);
			}
			else if(XMLStreamConstants.END_ELEMENT == next) 
			{
				// tagName is null only at top level, where no END_ELEMENT arrives, because the
				// root's end is consumed inside its own call.
				if(tagName.equals(xmlReader.getLocalName()))
				{
					break;
				}
			}
			else if(XMLStreamConstants.END_DOCUMENT == next)
			{
				// Closing the XMLStreamReader does not close the underlying stream; the caller
				// keeps that.
				xmlReader.close();
				break;
			}
		}
		return currentElement;
	}
	
	private static void handleCharacterTag(Element currentElement, XMLStreamReader xmlReader, Map<String, String> tagNamePool) 
	{
		currentElement.setTagValue(pool(xmlReader.getText(), tagNamePool));
	}

	/**
	 * Returns the new element only for the root. Otherwise it returns the parent, so the caller's
	 * current element does not move. Children are filled in before returning.
	 */
	private static Element handleStartTag(Element currentElement, XMLStreamReader xmlReader, Map<String, String> tagNamePool) throws XMLStreamException 
	{		
		String tagName = pool(xmlReader.getLocalName(), tagNamePool);
		Element element = null;
		Element toReturn = null;
		if(currentElement == null) 
		{
			element = new Element();
			toReturn = element;
		}
		else
		{
			element = new Element();
			currentElement.addChild(element);
			toReturn = currentElement;
		}
		
		element.setTagName(tagName);
		// Attributes must be read while the reader still sits on START_ELEMENT, before
		// traverseStream advances it.
		handleAttributes(xmlReader, tagNamePool, element);
			
		traverseStream(element, xmlReader, tagName, tagNamePool);
		
		return toReturn;
	}
	
	private static void handleAttributes(XMLStreamReader xmlReader, Map<String, String> tagNamePool, Element currentElement) {
		int attributes = xmlReader.getAttributeCount();
		if(attributes > 0) 
		{
			for(int i = 0; i < attributes; i++) 
			{
				String key = xmlReader.getAttributeLocalName(i);
				String value = xmlReader.getAttributeValue(i);
				currentElement.setAttribute(pool(key, tagNamePool), pool(value, tagNamePool));
			}
		}
	}
	
	/**
	 * Equal names and values share one String instance for the whole document; the first
	 * occurrence becomes the shared copy.
	 */
	public static String pool(String tagName, Map<String, String> tagNamePool)
	{
		String value = tagNamePool.get(tagName);
		if(value == null)
		{
			tagNamePool.put(tagName, tagName);
			value = tagName;
		}
		return value; 	
	}
	
	/**
	 * Blocks until the process closes its standard output, reading lines even when debug is off.
	 * Standard error is not read.
	 */
	public static void captureOutputFromProcess(Process p, String processName) throws IOException
	{
		InputStream input = p.getInputStream();
		InputStreamReader reader = new InputStreamReader(input);
		BufferedReader bufferedReader = new BufferedReader(reader);
		
		logger.debug("Output of " + processName + " START");
		String line;
		while((line = bufferedReader.readLine()) != null)
		{
			logger.debug(line);
		}
		logger.debug("Output of " + processName + " END");
	}
	
	public static boolean hasValidExtension(String fileName, String[] validExtensions)
	{
		boolean validFileName = false;
		for (int x = 0; x < validExtensions.length; x++){
			// Each entry is a full regular expression matched against the whole name, so
			// ".*\\.xml" matches "a.xml" but "xml" matches only the name "xml".
			if (fileName.matches(validExtensions[x])){
				validFileName = true;
				break;
			}
		}
		return validFileName;
	}

	public static void openFileLocation(File fileLocation)
	{
		if (fileLocation != null && fileLocation.exists())
		{
			try
			{
				// This uses a Windows Explorer command. Null or nonexistent locations are silently
				// ignored.
				Runtime.getRuntime().exec("explorer /select," + fileLocation.getAbsolutePath());
			}
			catch (IOException e)
			{
				logger.error("Unable to browse to file location " + fileLocation.getAbsolutePath(), e);
			}
		}
	}	
}
