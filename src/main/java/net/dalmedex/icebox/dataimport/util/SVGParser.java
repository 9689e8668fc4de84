package net.dalmedex.icebox.dataimport.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.channels.FileChannel;
import java.util.SortedSet;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.LoggingOutputStream;
import net.dalmedex.common.io.NativeBufferFactory;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * This class cleans SVG files by removing the lines that start with an aftercad rect.
 */
public class SVGParser extends ParserUtillity {

	
	
	/**
	 * Asks for a file or directory name and cleans it.
	 * 
	 * @param args not used
	 */
	public static void main(String[] args) {
		//Set the Logging Mechanism for the application.
		PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);
		if(IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSOUT)!=null){ System.setOut(new PrintStream(new LoggingOutputStream(Logger.getRootLogger(), IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSOUT)),true));} //Redirect the system.out
		if(IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSERR)!=null){System.setErr(new PrintStream(new LoggingOutputStream(Logger.getRootLogger(), IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSERR)),true));}  //Redirect the system.err
		
		String fileName = IceOptionPane.showInputDialog(null, "Input file name", "SVG Parser", IceOptionPane.INFORMATION_MESSAGE);
		if (fileName != null && fileName.length() > 0) {
			try {
				SVGParser parser = new SVGParser();
				System.out.println("In Main");
				parser.readAndCleanDirectory(new File(fileName));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			System.err.println("problem with input data");
		}
	}// end Main
	

	@Override
	public void readAndClean(File file) throws IOException {
		// Directories are skipped here because readAndCleanDirectory does the walking. FileFilter,
		// when set, must match the end of the name, ignoring case.
		if(file == null || file.isDirectory()){
			return;
		}
		
		/** Check to see if we want to handle this file. */
		if(FileFilter!= null && !file.getName().toLowerCase().endsWith(FileFilter.toLowerCase())){
			return;
		}
		/** The file to be written out as the temporary file store. */
		File combo = new File(Path.PATH_TEMP_TXT);
		
		//Make sure the Output File is deleted and then create it.
		combo.delete();
		// All output goes to the single Path.PATH_TEMP_TXT file, and copy then writes it back over
		// the original, so only one file can be processed at a time.
		combo.createNewFile();
		
		//Check and see if we need to initialize the outbuffers.
		if(outbuffer == null){
			//Create the output buffer if needed
			outbuffer = NativeBufferFactory.getInstance().createByteBuffer(NativeBufferFactory.FILE_IO, 5 * 1024 * 1024);
		}

		/** The Stream to write out the file. */
		FileOutputStream fout = null;
		/** Create the Output Stream */
		fout = new FileOutputStream(combo);
		/** Creating the input stream. */
		FileInputStream fin = null;
		
		//Check and see if we need to initialize the inbuffers.
		if(inbuffer == null){
			//Create the input buffer if needed
			inbuffer = NativeBufferFactory.getInstance().createByteBuffer(NativeBufferFactory.FILE_IO, 5 * 1024 * 1024);
		}
		
		try {
			//Input file stream.
			fin = new FileInputStream(file);
			//Input file Stream Channel.
			FileChannel inChannel = fin.getChannel();
			
			// Each chunk of up to 5 MB is cleaned as soon as it is read.
			while (inChannel.position() < inChannel.size()) {
				//Setting the inbuffer.
				inbuffer.rewind();
				inbuffer.limit(inbuffer.capacity());
				//Read the file in to the inbuffer.
				inChannel.read(inbuffer);
				//flip the buffer
				inbuffer.flip();
				//Perform the Cleaning of the inbuffer into the fileout stream
				clean(fout);
				
			}
		} finally {
			if (fin != null) {
				fin.close();
			}
			if (fout != null) {
				fout.close();
			}

		}
		// The original is overwritten only after both streams are closed, so the temp file is
		// complete.
		copy(combo, file);
	}//end readAndClean
	
	
	/**
	 * Will clean the information in the inbuffers into the FileOutputStream derived as an argument.
	 * 
	 * 
	 */
	public void clean(FileOutputStream fout) throws IOException{
		StringBuffer that = new StringBuffer();
		while (inbuffer.hasRemaining()) {
			char ch = (char) inbuffer.get();
			that.append(ch);
			// With CRLF, \r ends the line and the \n is written as its own line, so the next line
			// still starts at column 0.
			if (ch == '\n' || ch == '\r') {
				/** Condition caught up to is hit*/
				boolean condition = false;
				
				String candidate = that.toString();
				
				// Only a line that begins exactly with <rect id="aftercad is dropped; leading
				// spaces or tabs keep it.
				if(candidate.startsWith("<rect id=\"aftercad")){
					condition = true;
				}
				if (!condition) {
					/** Write StringBuffer that to Stream. */
					write(that, fout);
				}
				that = new StringBuffer();	
			}
		}
		if (that.length() > 0 && !that.toString().startsWith("<rect id=\"aftercad")) {
			write(that, fout);
		}
	}
	
	
	
	
	/**
	 * @return the files to clean.
	 * @throws IOException 
	 */
	@Override
	public SortedSet<String> parseFileOfFilesToClean(SortedSet<String> toClean) throws IOException{
		return null;
	}

	
	
	
}// end class SVGParser
