/*
 * Keeps private copies of files in a per-process temp folder and moves them in and out of zip
 * archives under a files/ directory. persistFile copies a file once and reuses the earlier copy
 * while the source's bytes are unchanged. For .ase files it also copies the images they mention
 * into a sibling .folder. FileWriter accepts only files recorded in persistedFiles, writes a file
 * element for each into XML, then streams the files into the zip. FileReader extracts the entries
 * to fresh temp files and resolves identifiers from a files DOM node to them. Both share the outer
 * folder, counter, buffer and persisted set.
 */
package net.lanmerex.utilities;

import com.dalmedex.icebox.icecore.io.resourceWriters.InternalIceFileResource;
import com.dalmedex.icebox.icecore.io.resourceWriters.InternalIceFileResourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.lanmerex.LoadConstants;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.common.io.zip.Archiver;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.exception.IceCadConnectException;
import net.dalmedex.icecore.icecad.ice.util.IceCadFileLock;
import net.dalmedex.icecore.icecad.ice.util.IceCadFileUtilities;

import org.apache.log4j.Logger;

public class PersistentFileManager {
	private static Logger logger = Logger.getLogger(PersistentFileManager.class);

	/**
	 * This is a non-final switch. When true, persistFile reuses an earlier copy of the same source
	 * path if the content still matches.
	 */
	private static boolean CHECK_SAME_FILES = true;
	private static final String ZIP_SUBDIRECTORY = "files";
	
	private static PersistentFileManager manager;
	
	private File tempFolder;
	/**
	 * A single 1024-byte buffer, shared by the extractFile calls of every FileReader.
	 */
	private byte[] buffer;
	/**
	 * Counter behind the temp file names. It only increases, so each getTempFile attempt tries a
	 * number this instance has not tried before.
	 */
	private int lastId;
	/**
	 * Maps each source file to its persisted copy, and maps each copy's absolute path to the copy
	 * itself.
	 */
	private Map<File, File> fileLookup;
	/**
	 * Every file this manager has copied or extracted. Membership gates FileWriter and
	 * FileReader.getResource, and destroyInstance deletes these files.
	 */
	private Set<File> persistedFiles;
	
	private PersistentFileManager() {
		//setting up the temp folder
		tempFolder = new File("temp"+(LoadConstants.UNIQUE_NAME != null ? File.separator+LoadConstants.UNIQUE_NAME : ""));
		tempFolder.mkdirs();

		//creating the set that holds all files.
		persistedFiles = new HashSet<File>();
		fileLookup = new HashMap<File, File>();
		
		buffer = new byte[1024];
		lastId = 0;
	}

	/**
	 * This method will make a copy of the file stored in the temp folder to  
	 * avoid having it removed by someone else
	 * @param file
	 * @return The file to be added to the object for persistence
	 * @throws IOException 
	 */
	public File persistFile(File file) throws IOException{
		return persistFile(file, false);
	}
	public File persistFile(File file, boolean overwriteExtras) throws IOException {
		//making sure that the file is valid
		if( file == null || !file.exists()){
			throw new FileNotFoundException("File does not exist. "+(file != null ? file.getAbsolutePath() : "null"));
		}
		if( !file.isFile() ){
			throw new IOException("Cannot add folder to persisted files. "+file.getAbsolutePath());
		}
		
		//getting a permenent file
		File newFile = file;
		
		//making sure we aren't re-persisting the same file
		if( !persistedFiles.contains(file) ){
			//checking and possible importing
			boolean doIT = true;
			// A file that is itself a persisted copy skips this block and is returned as is.
			// Otherwise, a source that was persisted before is compared with its copy, first by
			// length and then byte by byte, and a match reuses the copy.
			if(CHECK_SAME_FILES){
				newFile = fileLookup.get(file);
				if( newFile != null ){
					doIT = !(file.length() == newFile.length() && binaryCompare(file, newFile));
				}
			}
			//importing the file
			if(doIT){
				// Reached when checking is off, the source is new, or its content changed. A
				// changed source gets a new copy and its lookup entry is replaced, while the older
				// copy stays in persistedFiles.
				newFile = getTempFile(file.getName());
				Files.copy(file.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				persistedFiles.add(newFile);
				fileLookup.put(file, newFile);
				
				// File equality compares path strings, and the copy's path is relative.
				// Registering the absolute form lets a later call with the copy's absolute path
				// find the copy itself, so it is reused rather than copied again.
				fileLookup.put(new File(newFile.getAbsolutePath()),newFile);
			}
		}

		// This runs even when the copy was reused, so the images an ASE file mentions are copied
		// again on each call.
		dealWithASE(file, newFile);
		return newFile;
	}
	public File persistFileFromStream(InputStream stream, String name) throws IOException{
		//getting a permenent file
		File newFile = getTempFile(name);
		// Files.copy reads the stream to its end but does not close it, so the caller keeps
		// ownership. No content check is made here; every call makes a new copy.
		Files.copy(stream, newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		persistedFiles.add(newFile);
		fileLookup.put(new File(newFile.getAbsolutePath()), newFile);

		return newFile;
	}
	private void dealWithASE(File file, File newFile) {
		// Only files ending in .ase, in any letter case, are scanned. Read errors are logged and
		// are not passed on to persistFile's caller.
		if( file.getAbsolutePath().matches(".*\\.[aA][sS][eE]$") ){
			//persist the images referenced by the ASE file
			try {
				BufferedReader input = new BufferedReader(new java.io.FileReader(file));
				String line = null;
				while((line = input.readLine()) != null ){
					// Any line mentioning .jpg or .png counts as an image reference; lines naming
					// other image types are not followed.
					if(line.matches(".*\\.[jJ][pP][gG].*") || line.matches(".*\\.[pP][nN][gG].*")){
						String strFilename = parseFilenameFromLine(line);
						
						File image = PersistentFileManager.getInstance().persistASEDependentFile(file, newFile, strFilename);
						if(image != null){//register the folders dependent on the ase files so they don't get deleted too soon
							ImagePool.registerPath(image.getParent());
						}
					}
				}
				input.close();
			}catch(IOException e){
				logger.error("Problem reading file "+file.getAbsolutePath(), e);
			}
		}
	}
	private String parseFilenameFromLine(String line) {
		String strFilename = "";
		// Walks back from the last '.' in the line until it finds a slash, backslash, colon, tab,
		// CR, LF or quote, then keeps three characters after the dot. For the line *BITMAP
		// "maps\wood.jpg" this yields wood.jpg. Folder parts of the reference are therefore
		// dropped, and the image is looked up directly beside the ASE file.
		int extenderIndex = line.lastIndexOf(".");
		int count = -1;
		while(true){
			char c = line.charAt(extenderIndex+count);
			if(c != '/' &&
			   c != '\\' &&
			   c != ':' &&
			   c != '\t' &&
			   c != '\n' &&
			   c != '\r' &&
			   c != '"'){
				count--;
			}else{
				count++;
				break;
			}
		}
		strFilename = line.substring(extenderIndex+count, extenderIndex+4);
		return strFilename;
	}
	public File persistASEDependentFile(File asePath, File persistedAsePath, String strPath) throws IOException {
		//making sure that the file is valid
		if( asePath == null || !asePath.exists()){
			throw new FileNotFoundException("File does not exist. "+(asePath != null ? asePath.getAbsolutePath() : "null"));
		}
		if( !asePath.isFile() ){
			throw new IOException("ASE path must be a file. "+asePath.getAbsolutePath());
		}
		
		File aseFolder = asePath.getParentFile();
		// strPath is resolved against the folder that holds the source ASE file. Only an existing
		// file inside that folder, judged by canonical path, is copied; anything else returns
		// null.
		File fToImport = new File(aseFolder, strPath);
		File dependentNew = null;
		if( fToImport.exists() && isInsideFolder(aseFolder, fToImport) ){//we want to copy the file to the new location,
			// The copy goes under temp/<persisted ASE name>.folder/ and keeps strPath's relative
			// layout; a target that resolves outside this folder returns null. zipToASEx later
			// packs this same folder together with the ASE.
			File dependentPath = new File(tempFolder, persistedAsePath.getName()+".folder");
			File dependentTarget = new File(dependentPath, strPath);
			if( !isInsideFolder(dependentPath, dependentTarget) ){
				return null;
			}
				dependentPath.mkdirs();
			dependentNew = dependentTarget;
			// A leftover file at the target that this manager did not create is deleted first. A
			// file it did create is simply overwritten by the copy.
			if( !persistedFiles.contains(dependentNew) && dependentNew.exists() ){
				dependentNew.delete();
			}
			
			Files.copy(fToImport.toPath(), dependentNew.toPath(), StandardCopyOption.REPLACE_EXISTING);
			persistedFiles.add(dependentNew);
			fileLookup.put(fToImport, dependentNew);
		}
		
		return dependentNew;
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = (folder == null ? new File(".") : folder).getCanonicalPath();
		// The trailing separator keeps out a sibling with a longer name: /a/bc does not start with
		// /a/b/, so it is not inside /a/b. Canonical paths resolve .. and links before the check,
		// and a null folder means the current directory.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return file.getCanonicalPath().startsWith(prefix);
	}

	private File getTempFile(String name){
		File f = null;
		String start = name;
		String extension = "";
		// Only the extension, taken from the last '.', survives: photo.jpg may become 7.jpg, and a
		// name without a dot gets no extension.
		int index = start.lastIndexOf('.');
		if( index != -1 ){
			extension = start.substring(index);
		}
		do{
			f = new File(tempFolder, (lastId++)+extension);
			// If a file at this name was not created by this manager, it is deleted and the name
			// is reused. If it was created here, or cannot be deleted, the loop tries the next
			// number.
			if( !persistedFiles.contains(f) && f.exists() ){
				f.delete();
			}
		}while(f.exists());
		return f;
	}
	private boolean binaryCompare(File file1, File file2) throws IOException {
		boolean isSame = true;

		byte[] a1 = new byte[1024];
		byte[] a2 = new byte[1024];
		
		InputStream stream1 = null;
		InputStream stream2 = null;
		try{
			stream1 = new FileInputStream(file1);
			stream2 = new FileInputStream(file2);
			
			// read may return fewer bytes than the buffer holds, so each stream keeps its own
			// index and byte count and the two buffers can drift apart. Whichever buffer is used
			// up is refilled, until a byte differs or either stream returns -1.
			int i=0,max1 = stream1.read(a1),j=0,max2 = stream2.read(a2);
			while(isSame && max1 >= 0 && max2 >= 0){
				if( i >= max1 ){
					max1 = stream1.read(a1);
					i=0;
				}else if( j >= max2 ){
					max2 = stream2.read(a2);
					j=0;
				}else{
					isSame = a1[i++] == a2[j++];
				}
			}
			if( isSame ){
				// Reached at the end of one stream; any bytes still available on the other stream
				// mean the lengths differ.
				isSame = stream1.available()-stream2.available() == 0;
			}
		}finally{
			if( stream1 != null )stream1.close();
			if( stream2 != null )stream2.close();
		}
		
		return isSame;
	}
	
	public FileWriter getWriter(){
		return new FileWriter();
	}
	public FileReader getReader(){
		FileReader reader = new FileReader();
		// This prefix matches the directory that writeFiles stores entries under, so loadFile
		// recognises the writer's entries.
		reader.setResourceDirectory(ZIP_SUBDIRECTORY+"/");
		return reader;
	}
	
	public static PersistentFileManager getInstance(){
		if( manager == null ){
			// The instance is created lazily on first use. Each creation registers one more
			// shutdown hook that calls destroyInstance at JVM exit.
			manager = new PersistentFileManager();
			Runtime.getRuntime().addShutdownHook(new Thread(){
				public void run(){
					destroyInstance();
				}
			});
		}
		return manager;
	}
	public static void destroyInstance(){
		if( manager != null ){
			// Only recorded files are deleted; the temp folder and any .folder directories stay on
			// disk.
			for( File f : manager.persistedFiles ){
				f.delete();
			}
		}
		manager = null;
	}
	
	public class FileReader {
		/**
		 * Maps the path that a saved file element names, inside tempFolder, to the temp file
		 * actually extracted for it, because extraction assigns a new numbered name.
		 */
		private final Map<File, File> fileMapping;
		private String resourceDirectory;
		
		protected FileReader(){
			fileMapping = new HashMap<File, File>();
		}
		
		public void setResourceDirectory(String s){
			resourceDirectory = s;
		}
		
		/**
		 * Inside this method the parameter named manager shadows the static singleton field.
		 * Entries under resourceDirectory become temp files through loadFile. Any other entry is
		 * treated as the ICEcad file when requested, or else handed to the resource manager, whose
		 * start and finish calls bracket the loop.
		 */
		public void loadFiles(ZipFile zip, boolean loadIceCadFile, InternalIceFileResourceManager manager) throws IOException{
			if( manager != null ){
				manager.handleLoadStarting();
			}
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while( entries.hasMoreElements() ){
				ZipEntry zipEntry = entries.nextElement();
				//this will import directly to the main temp directory
				if( !loadFile(zip.getInputStream(zipEntry), zipEntry)){
					if( loadIceCadFile && zipEntry.getName().equals(IceCadFileUtilities.getIceCadFile().getName())){
						try {
							File icecadFile = IceCadFileUtilities.getIceCadFile();
							icecadFile.mkdirs();
							extractFile(zip, zipEntry, icecadFile);
							// When an application is connected but has no document open, the
							// drawing is loaded at once; in every other case the extracted file is
							// only locked.
							if( IceCadIceApp.getInstance() != null && IceCadIceApp.getInstance().isConnected() && !IceCadIceApp.getInstance().isConnectedToDocument()){
								IceCadIceApp.getInstance().loadIceCadDwg();
							}else{
								IceCadFileLock.getInstance().lock();
							}
						} catch (IceCadConnectException e) {
							throw new IOException("Error loading ICEcad data", e);
						}
					}else if( manager != null ){
						InternalIceFileResource resource = manager.getResourceToLoad(zipEntry);
						if( resource != null ){
							resource.load(zipEntry, zip.getInputStream(zipEntry));
						}
					}
				}
			}
			if( manager != null ){
				manager.handleLoadFinished();
			}
		}
		public boolean loadFile(InputStream stream, ZipEntry zipEntry) throws IOException{
			boolean loaded = false;
			// resourceDirectory is used as a regex prefix. Example: entry files/3.ase gives
			// temp/3.ase as the mapping key, while its bytes land in a new numbered file such as
			// temp/12.ase, which getResource later returns for fileName 3.ase.
			if( zipEntry.getName().matches("^"+resourceDirectory+".*")){
				String relative = zipEntry.getName().replaceFirst("^"+resourceDirectory,"");
				File inObject = new File(tempFolder, relative);
				File inTemp = extractFile(stream, getTempFile(inObject.getName()));
				// An .asex archive is replaced by the .ase unpacked from it, so the mapping and
				// the persisted set point at the ASE and not at the archive.
				if( inTemp.getName().matches(".*\\.[aA][sS][eE][xX]$")){
					inTemp = unzipToASE(inTemp);
				}
				fileMapping.put(inObject, inTemp);
				persistedFiles.add(inTemp);
				loaded = true;
			}
			return loaded;
		}
		private File unzipToASE(File zipfile) {
			Archiver.unzipFileToFolder(zipfile.getAbsoluteFile(), zipfile.getParentFile(), true);
			// The default guess drops the trailing x, so 12.asex gives 12.ase. A top-level .ase
			// entry inside the archive overrides this guess.
			File out = new File(zipfile.getParent(), zipfile.getName().substring(0, zipfile.getName().length()-1));
			try (ZipFile archive = new ZipFile(zipfile)) {
				Enumeration<? extends ZipEntry> aseEntries = archive.entries();
				while( aseEntries.hasMoreElements() ){
					String entryName = aseEntries.nextElement().getName();
					if( entryName.matches("[^/\\\\]*\\.[aA][sS][eE]") ){
						out = new File(zipfile.getParent(), entryName);
						break;
					}
				}
			} catch (IOException e) {
				logger.error("Problem reading file "+zipfile.getAbsolutePath(), e);
			}
			// Every directory beside the archive is registered with ImagePool, not just the one
			// this archive unpacked.
			for(File folder : zipfile.getParentFile().listFiles()){
				if( folder.isDirectory() ){
					ImagePool.registerPath(folder.getAbsolutePath());
				}
			}
			return out;
		}
		private File extractFile(ZipFile zipfile, ZipEntry zipEntry, File targetFile) throws IOException {
			return extractFile(zipfile.getInputStream(zipEntry), targetFile);
		}
		private File extractFile(InputStream is, File targetFile) throws IOException {
			// Both streams are closed before returning, including the input stream that was passed
			// in.
			if( targetFile.exists() ){
				targetFile.delete();
			}
			
			OutputStream out = new FileOutputStream(targetFile);

			// Transfer bytes from the ZIP file to the output file
			int len;
			while ((len = is.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}

			// Close the streams
			is.close();
			out.close();
			return targetFile;
		}
	
		public File getFile(String identifier, Node filesNode, boolean required) throws FileNotFoundException{
			IceResource resource = getResource(identifier, filesNode, required);
			
			return resource == null ? null : resource.getFile();
		}
		/**
		 * Finds the first file child whose identifier attribute equals identifier. With no match
		 * it returns null, or throws IllegalArgumentException when required. The stored fileName
		 * is mapped through fileMapping to the extracted copy, and the result must be in
		 * persistedFiles, so loadFiles has to run first for archived files.
		 */
		public IceResource getResource(String identifier, Node filesNode, boolean required) throws FileNotFoundException{
			//error checking to make sure we can find a file
			if( !filesNode.getLocalName().equals("files") ){
				throw new IllegalArgumentException("DOM node is not a FILES node");
			}
			String fileName=null,strOriginalName=null;
			NodeList nodes = filesNode.getChildNodes();
			for( int i=0;i<nodes.getLength();i++ ){
				Node node = nodes.item(i);
				if( node.getLocalName().equals("file") && node.getAttributes().getNamedItem("identifier").getTextContent().equals(identifier)){
					fileName = node.getAttributes().getNamedItem("fileName").getTextContent();
					Node origName = node.getAttributes().getNamedItem("originalName");
					strOriginalName = origName == null ? null : origName.getTextContent();
					break;
				}
			}
			//if no filename was found we cannot continue to resolve this method.
			if( fileName == null ){
				if( required ){
					throw new IllegalArgumentException("No file associated with the given identifyer "+identifier);
				}
				return null;
			}
			
			//finding the file from the filename
			File file = new File(tempFolder, fileName);
			//checking that we've mapped something related to this file.
			File f = fileMapping.get(file);
			if( f != null ){file = f;}
			if( !persistedFiles.contains(file) ){
				throw new FileNotFoundException("No file exists with the given id "+file);
			}
			
			return new IceResource(file, strOriginalName, IceResource.Location.attached);
		}
	}
	public class FileWriter {
		/**
		 * Because this is a set, a file added under several identifiers is written to the archive
		 * only once.
		 */
		private final Set<File> filesToSave;
		
		protected FileWriter(){
			filesToSave = new HashSet<File>();
		}

		public void addFile(XMLWriter writer, String identifier, File file) throws IOException{
			if( !PersistentFileManager.this.persistedFiles.contains(file) ){
				throw new IOException("File must be persisted before it can be written. "+"Identifier: '"+identifier+"', File: "+file);
			}
			
			writer.addAttribute("fileName", file.getName());
			writer.addAttribute("identifier", identifier);
			writer.writeElement("file", true);
			filesToSave.add(file);
		}
		public void addIceResource(XMLWriter writer, String identifier, IceResource resource) throws IOException{
			if( resource.getLocation() != IceResource.Location.attached ){
				throw new IOException("IceResource must be attached before it can be written. "+"Identifier: '"+identifier+"', File: "+resource);
			}
			File file = resource.getFile();
			if( !PersistentFileManager.this.persistedFiles.contains(file) ){
				throw new IOException("File must be persisted before it can be written. "+"Identifier: '"+identifier+"', File: "+resource);
			}
			
			// An ASE file is written as an .asex archive that bundles its image folder, and the
			// element names the archive; the reader unpacks it back into an ASE.
			if( file.getName().matches(".*\\.[aA][sS][eE]$") ){
				file = zipToASEx(file);
			}
			
			writer.addAttribute("fileName", file.getName());
			writer.addAttribute("identifier", identifier);
			writer.addAttribute("originalName", resource.getOriginalName());
			writer.writeElement("file", true);
			filesToSave.add(file);
		}
		public void writeFiles(ZipOutputStream stream) throws IOException {
			writeFilesToZip(stream, ZIP_SUBDIRECTORY+"/");
		}
		public void writeFilesToZip(ZipOutputStream zipfile, String relDirectory) throws IOException {
			// Entries are stored flat under relDirectory by file name; the numbered temp names
			// keep them apart.
			for(File f : filesToSave){
				zipfile.putNextEntry(new ZipEntry(relDirectory+f.getName()));

				Files.copy(f.toPath(), zipfile);

				zipfile.closeEntry();
			}
		}
		public void writeFilesToDisk(String relDirectory) throws IOException {
			for(File f : filesToSave){
				// relDirectory is joined to the name by plain concatenation, so it needs a
				// trailing separator. Files.copy without REPLACE_EXISTING throws if the target
				// already exists.
				File f2 = new File(relDirectory+f.getName());
				Files.copy(f.toPath(), f2.toPath());
			}
		}
		private File zipToASEx(File f) {
			ArrayList<File> filesToFold = new ArrayList<File>();
			filesToFold.add(f);
			// This is the image folder that persistASEDependentFile filled for this copy; the
			// archive is created beside the ASE as <name>x.
			File extraFolder = new File(f.getParent()+File.separator+f.getName()+".folder");
			if( extraFolder.exists() ){
				filesToFold.add(extraFolder);
			}
			File zippedFile = new File(f.getParent(), f.getName()+"x");
			Archiver.zipFilesOrFolder(filesToFold, null, false, zippedFile.getAbsolutePath());
			return zippedFile;
		}
		
	}
}
