package net.dalmedex.icebox.dataimport.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Scanner;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.io.NativeBufferFactory;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

/**
 * This class is used to obtain the UV3s from ASE files and to clean them.
 * 
 *
 */
public class UV3Parser extends ParserUtillity {
	
	
	/** Logging Mechannism for the process. */
	protected static Logger logger = Logger.getLogger(UV3Parser.class);
	
	/**
	 * FILTER drives the byte matching in readAndClean, and STRFILTER gives its length when the
	 * line is rebuilt. Both must hold the same text.
	 */
	private static final char[] FILTER = "UV3_".toCharArray();
	private static final String STRFILTER = "UV3_";


	/**
	 * The (.*) group does not cross line ends.
	 */
	public static final Pattern UV3_PATTERN = Pattern.compile("UV3_(.*)\"");


	/**
	 * Instances are created only by main; the static helpers need none.
	 */
	private UV3Parser() {
	}

	/**
	 * Main Method for the UV3 parser
	 * 
	 * @param args
	 *            not used
	 */
	public static void main(String[] args) {
		//Initialize the class.
		UV3Parser.init();
		String fileName = IceOptionPane.showInputDialog(null, "Input file name", "UV3 Parser", IceOptionPane.INFORMATION_MESSAGE);
		if (fileName != null && fileName.length() > 0) {
			try {
				UV3Parser p = new UV3Parser();
				logger.debug("In Main");
				p.readAndCleanDirectory(new File(fileName));
				logger.debug("Done!");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else {
			logger.debug("problem with input data");
		}
	}// end Main

	 
	
	@Override
	public void readAndClean(File file) throws IOException {
		// The suffix check is case-sensitive: only names ending in upper-case .ASE are cleaned.
		if(file == null || file.isDirectory()){
			return;
		}
		
		/** Check to see if we want to handle this file. */
		if(!file.getName().endsWith(".ASE")){
			return;
		}
		
		/** The file to be written out as the temporary file store. */
		File combo = new File(Path.PATH_TEMP_TXT);
		
		//Make sure the Output File is deleted and then create it.
		combo.delete();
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
			
			StringBuffer that = new StringBuffer();
			boolean condition = false;
			int start = -1;

			while (inChannel.position() < inChannel.size()) {
				//Setting the inbuffer.
				inbuffer.rewind();
				inbuffer.limit(inbuffer.capacity());
				//Read the file in to the inbuffer.
				inChannel.read(inbuffer);
				//flip the buffer
				inbuffer.flip();
				while (inbuffer.hasRemaining()) {
					char ch = (char) inbuffer.get();
					that.append(ch);
					// On 'U' the next three bytes are read straight from the buffer, and start is
					// that 'U''s index in the line. A match needs one more byte left in the chunk,
					// and a prefix split across two chunks is not seen. After a match the rest of
					// the line is not searched, so a later 'U' cannot move or clear start.
					if (ch == FILTER[0] && !condition) {
						// Possible start of "UV3_": match the remaining filter characters.
						start = that.length() - 1;
						for (int m = 1; m < FILTER.length; m++) {
							if (inbuffer.hasRemaining()) {
								ch = (char) inbuffer.get();
								that.append(ch);
								if (ch == FILTER[m]) {
									if ((m + 1) == FILTER.length) {
										if (inbuffer.hasRemaining()) {
											condition = true;
											break;
										}
									}
								} else {
									start = -1;
									break;
								}
							}
						}
					}
					// ch is the last byte read, so a line end consumed during the prefix match
					// still closes the line.
					if (ch == '\n' || ch == '\r') {
						// End of line: write it out, rewritten if it holds a UV3.
						String candidate = that.toString();
						// A line with no quote, or whose first quote is not before the character
						// ahead of the prefix (X "UV3_cd"), has no name to copy and is written
						// unchanged.
						if (!condition || candidate.indexOf('"') < 0 || candidate.indexOf('"') >= start - 1) {
							write(that, fout);
						} else {
							// For the line X "ab UV3_cd": start = 6, next = 10, end = 2, left = X
							// "ab UV3_, right = ab, and X "ab UV3_ab" is written with the line end.
							int end = candidate.indexOf('"');
							int next = start + STRFILTER.length();
							StringBuffer sb = new StringBuffer();
							if (end > -1 && start > -1) {
								String left = candidate.substring(0,next);
								String right = candidate.substring(end+1, start-1);
								String got = left + right + "\"" + ch;
								sb.append(got);
							}
							write(sb, fout);
						}
						that = new StringBuffer();
						// State resets per line, so a match never carries into the next line.
						condition = false;
						start = -1;
					}

				}
			}
			// A last line with no line end is written as it is.
			write(that, fout);
		} finally {
			if (fin != null) {
				fin.close();
			}
			if (fout != null) {
				fout.close();
			}

		}
		// Uses the same temp file and write-back as SVGParser.readAndClean.
		copy(combo, file);
	}//end readAndClean
	
	

	
	/**
	 * Returns the filtered list of UV3s from a file.
	 * Uses the UV3_PATTERN to filter the UV3s out.
	 * 
	 * @param file The file to read in.
	 * 
	 * @return The List of UV3s. 
	 * @throws IOException 
	 */
	public static final synchronized SortedSet<String> getUV3(File file) throws IOException {
		/** The SortedSet to be filled and returned. */
		SortedSet<String> uv3s = new TreeSet<String>();

		/** The Scanner to read in the input. */
		Scanner scanner = null;
		try {
			//Check to see if this is a compressed ASE.
			if (isCopmressed(file)){
				// Compressed files are read through GZIPInputStream; both Scanners decode with the
				// platform charset.
				scanner = new Scanner(new GZIPInputStream(new FileInputStream(file)));
			}else{
				scanner = new Scanner(file);
			}
			String got;

			// Horizon 0 lets each search run to the end of input. The TreeSet sorts the names and
			// drops duplicates.
			while ((got = scanner.findWithinHorizon(UV3_PATTERN, 0)) != null) {
				// The greedy group runs to the last quote on the line: "UV3_oak" "x" yields oak x.
				String nice = got.replaceAll("UV3_", "");
				nice = nice.replaceAll("\"", "");
				uv3s.add(nice);
			}
		} finally {
			if (scanner != null) {
				scanner.close();
			}
		}

		return uv3s;
	}//end getUV3s

	/**
	 * Destroys the input buffer. This will release the allocated memory
	 */
	public static final void destroyBuffer() {
		// Destroy the Native Movable buffers.
		inbuffer = null;
	}

	/**
	 * Returns true if the file is GZIP compressed.
	 * 
	 * 
	 * @return true if compressed
	 */
	public static synchronized boolean isCopmressed(File file) {
		FileInputStream fin = null;
		boolean test = true;
		try {
			try {
				fin = new FileInputStream(file);
			} catch (IOException e) {
				logger.error("Error in reading ASE");
			}
			// Building a GZIPInputStream reads the header, so any IOException, such as a wrong
			// magic number or a short file, means the file is not GZIP. Without an exception the
			// result stays true.
			try {
				BufferedInputStream bis = new BufferedInputStream(new GZIPInputStream(fin));
			} catch (IOException e) {
				test = false;
			}

		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (IOException e) {
				logger.error("Error closing ASE");
			}

		}
		return test;
	}

	
	

	/**
	 * @return The the files to clean.
	 * @throws IOException
	 */
	@Override
	public SortedSet<String> parseFileOfFilesToClean(SortedSet<String> toClean) throws IOException {
		return null;
	}

}// end class UV3Parser
