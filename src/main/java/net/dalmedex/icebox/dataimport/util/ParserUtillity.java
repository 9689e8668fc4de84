package net.dalmedex.icebox.dataimport.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.SortedSet;
import java.util.TreeSet;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.utilities.LoggingOutputStream;
import net.dalmedex.common.io.NativeBufferFactory;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * This class is the base class for SVG and UV3 parsers. or any other class that needs to read write text files.
 */
public abstract	class ParserUtillity {

	/**
	 * Subclasses may declare their own static logger with this name; static fields hide rather
	 * than override, so code in this class always logs under ParserUtillity.
	 */
	protected static Logger logger = Logger.getLogger(ParserUtillity.class);
	
	/** The movable byte buffers are expensive to allocate. Create them once as needed. */
	protected static ByteBuffer inbuffer = null;
	/** The movable byte buffers are expensive to allocate. Create them once as needed. */
	protected static ByteBuffer outbuffer = null;
	/** The Temporary File is used to transfer the information from the input file to the output file. */
	protected static File tempFile = null;
	/** The file filter indicates what kind of files this Parser will look at.*/
	protected static String FileFilter = null;
	
	/** The Files to Clean.*/
	private SortedSet<String> toclean = null;
	
	
	/**
	 * This method sets up the logging and redirects System.out and System.err to it.
	 */
	public static void init(){
		//Set the Logging Mechanism for the application.
		PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);
		// Needs log4j configured by the line above. A stream is redirected only when a level is
		// set for it, and the PrintStream autoflushes so each println reaches the root logger at
		// once.
		if(IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSOUT)!=null){ System.setOut(new PrintStream(new LoggingOutputStream(Logger.getRootLogger(), IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSOUT)),true));} //Redirect the system.out
		if(IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSERR)!=null){System.setErr(new PrintStream(new LoggingOutputStream(Logger.getRootLogger(), IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSERR)),true));}  //Redirect the system.err
		
	}
	
	/**
	 * Returns the file Temporary Storage space. 
	 * If the file object does not exist, then it is created.
	 * 
	 * @return The temporary file object.
	 */
	public static File getTempFile(){
		// Created once and shared by every caller; it always points at Path.PATH_TEMP_TXT.
		if (tempFile == null){
			tempFile = new File(Path.PATH_TEMP_TXT);
		}
		return tempFile;
	}
	
	
	/**
	 * This method will set the Output Stream To be written to the Temporary File.
	 * 
	 * @param outputFile The file whose path (moved from H: to C:) is used for the temporary file.
	 * @return The Output Stream to be written also initializes everything.
	 */
	public static FileOutputStream initTempOutFileStream(File outputFile){
		
		try {
			// Get the outputFile Absolute Path
			String absoPat = outputFile.getAbsolutePath();
			// Only a path on the H: drive is moved to C:, e.g. H:\data\a.svg becomes
			// C:\data\a.svg. String.replace swaps every occurrence, not just the prefix. Any other
			// path is kept as is, so the file at outputFile's own location is deleted and
			// recreated below.
			if (absoPat.startsWith("H:/")){
				absoPat = absoPat.replace("H:/", "C:/");
			}else if(absoPat.startsWith("H:\\")){
				absoPat = absoPat.replace("H:\\", "C:\\");
			}else{
				logger.debug("Error in Creating New Path for Temp File");
			}
			//Creates the Output File in C:/
			File tempOutFile = new File(absoPat);
			//Make sure the Output File is deleted and then create it.
			tempOutFile.delete();
			// Delete then create always leaves an empty file, whether or not one existed.
			tempOutFile.createNewFile();
			
			//Set the Output Buffer
			if(outbuffer == null){
				//Create the output buffer if needed
				outbuffer = NativeBufferFactory.getInstance().createByteBuffer(NativeBufferFactory.FILE_IO, 5 * 1024 * 1024);
			}
			
			return new FileOutputStream(tempOutFile);
			
		} catch (FileNotFoundException e) {
			// Both failures return null instead of throwing, so callers must check the result.
			logger.debug("FileNotFoundException While initiating FileOutputStream for Temporary File, will return null");
		    e.printStackTrace();
		    return null;
		} catch (IOException e) {
			logger.debug("IOException While initiating FileOutputStream for Temporary File, will return null");
		    e.printStackTrace();
		    return null;
		}
		
				
	}
	
	/**
	 * The main loop that clean the entire directory.
	 * 
	 * @param file
	 * @throws IOException
	 */
	public void readAndCleanDirectory(File file) throws IOException {
		// Null is ignored; a plain file is cleaned only when shouldClean accepts it.
		if (file == null) {
			return;
		}
		if (!file.isDirectory()) {
			if (shouldClean(file)) {
				readAndClean(file);
			}
			return;
		} else {
	
			File[] files = file.listFiles();
			if (files == null) {
				return;
			}
			int len = files.length;
	
			// Progress marks are entry indexes: for 8 entries q = 2, h = 4, tq = 6. The test i > x
			// - 1 && i < x + 1 means i == x.
			int q = (0) + len / 4;
			int h = (0) + len / 2;
			int tq = (0) + len - q;
	
			boolean quartiledone = false;
			boolean halfdone = false;
	
			logger.debug("In Directory: " + file.getPath());
			for (int i = 0; i < files.length; i++) {
				// Recursion finishes a subdirectory before the progress check, so the marks count
				// entries of this directory only.
				readAndCleanDirectory(files[i]);
				// Checks run 75, 50, 25 so each mark needs the previous one set on an earlier
				// index. With fewer than 4 entries q is 0 and tq equals len, so 75% never logs.
				if (halfdone) {
					if (i > tq - 1 && i < tq + 1)
						logger.debug("75% complete");
				}
	
				if (quartiledone) {
					if (i > h - 1 && i < h + 1) {
						logger.debug("50% complete");
						halfdone = true;
					}
				}
	
				if (!quartiledone) {
					if (i > q - 1 && i < q + 1) {
						logger.debug("25% complete");
						quartiledone = true;
					}
				}
			}
			logger.debug("Completed Directory: " + file.getPath());
			return;
		}
	}// end Method readAndCleanDirectory
	
    
	/**
	 * This method should make sure to get all the files that shouldn't be included in the data repository.
	 * 
	 * @return files to clean
	 * @throws IOException
	 */
	public SortedSet<String> getFilesToClean() throws IOException {
		//Initialize the file list if it is null
		if(toclean == null){
			// The parsed set is cached; a null result leaves toclean null, so the subclass is
			// asked again on the next call.
			toclean = parseFileOfFilesToClean(new TreeSet<String>());
		}
		
		//If it is not null then it has already been initialized.
		return toclean;
	}
	
	
	/**
	 * This method should be implemented by the subclass.
	 * 
	 * @param toClean	The SortedSet to be transferred.
	 * @return The SortedSet with some of the files for cleaning included.
	 * @throws IOException
	 */
	public abstract SortedSet<String> parseFileOfFilesToClean(SortedSet<String> toClean) throws IOException;
	
	
	/**
	 * This method is called to see wether or not a particular file needs to be cleaned.
	 * 
	 * @param file The File to be checked.
	 * @return true if the file needs to be cleaned.
	 */
	public boolean shouldClean(File file) {
		try {
			/** The name of the file. */
			String name = file.getName();
			
			/** The base name of the file (i.e. everything up to the extension) */
			String base = "";
			
			/** The first index of the dot marking the extension */
			int firstDot = name.indexOf(".");
			// The base is the text before the first dot, so "a.b.svg" checks "a" and "a.b.svg",
			// not "a.b".
			if (firstDot>-1){
				base = name.substring(0,firstDot);
			}
					
			//Use the Set.contains() method to figure this out.. With no list (null) every file is handed on.
			return getFilesToClean() == null || getFilesToClean().contains(base) || getFilesToClean().contains(name);
		} catch (IOException e) {
			// If the list cannot be loaded the file is left alone.
			logger.debug("IOException caught in ParserUtillity.shouldClean() Dont know if the file should be cleaned or not. " +
					" Will return false to prevent unexcepted errors.",e);
		}
		//Default we dont want to clean the files.
		return false;
	}
	
	
	/**
	 * This is the main function that handles the cleaning and writing of the buffers.
	 * Since the content, and data that are stored in the SVG's and UV3's are different, this function should be implemeted by the
	 * classes.
	 * More parsers can be added by extending the ParserUtillity class.
	 * 
	 * @param file
	 * @throws IOException
	 */
	public  abstract void readAndClean(File file) throws IOException; 

	
	/**
	 * Simple method for writing a string to fileout stream.
	 * 
	 * @param that
	 * @param fout
	 * @throws IOException
	 */
	public static void write(StringBuffer that, FileOutputStream fout) throws IOException {
		// FileOutputStream.write(int) keeps only the low 8 bits of each char. This matches the
		// byte-to-char reads in the parsers; chars above 255 do not survive.
		for (int p = 0; p < that.length(); p++) {
			fout.write(that.charAt(p));
		}
	}//end write

	
	/**
	 * Simple method to copy the content of one file to another file.
	 * 
	 * @param myoutfile The file to copy from.
	 * @param outfile The file to copy to.
	 * @throws IOException
	 */
	public static void copy(File myoutfile, File outfile) throws IOException {
		
		//Delete the old file and create the new output file.
		outfile.delete();
		// The target is emptied first; the copy never appends.
		outfile.createNewFile();
		
		// Buffers are static, 5 * 1024 * 1024 = 5,242,880 bytes each, and shared by every parser,
		// so only one copy or clean may run at a time.
		if(outbuffer == null){
			//Create the output buffer if needed
			outbuffer = NativeBufferFactory.getInstance().createByteBuffer(NativeBufferFactory.FILE_IO, 5 * 1024 * 1024);
		}
		//create the Output Stream that we are copying the data over to.
		FileOutputStream fout = new FileOutputStream(outfile);
		
		
		// Set up the in buffers.
		if(inbuffer == null){
			//Create the input buffer if needed
			inbuffer = NativeBufferFactory.getInstance().createByteBuffer(NativeBufferFactory.FILE_IO, 5 * 1024 * 1024);
		}
		FileInputStream fin = null;
		try {
			
			//Input file stream.
			fin = new FileInputStream(myoutfile);
			//Input file Stream Channel.
			FileChannel inChannel = fin.getChannel();
			
			//Reads the file information in to the buffer.
			
			
			while (inChannel.position() < inChannel.size()) {
				
				// rewind plus limit(capacity) makes the whole buffer free for a fresh read; flip
				// then limits it to the bytes just read.
				inbuffer.rewind();
				inbuffer.limit(inbuffer.capacity());
				
				inChannel.read(inbuffer);
				inbuffer.flip();
				//Writes the information out.
				while(inbuffer.hasRemaining()){
					fout.write((char)inbuffer.get());
				}
				
			}
		} finally {
			// Both streams are closed even when a read or write fails.
			if (fin != null) {
				fin.close();
			}
			if (fout != null) {
				fout.close();
			}

		}
	}//end copy
	
	
	
	
}// end class ParserUtillity
