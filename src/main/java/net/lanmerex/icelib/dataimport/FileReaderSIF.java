package net.lanmerex.icelib.dataimport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/** 
 *  Simple Wrapper around BufferedReader, including some SIF-specific functions.
 *  Implements single-step peeking ahead and behind.
 */
public class FileReaderSIF {
	/** DEBUG Mode. Prints some debug output to the console. */
	public static boolean isDebugMode = false;
	
	/** Estimated number of lines for this file. */
	private long totalNumberOfLines = 0;
	
	/** Percent of file progress since the last read. */
	private int percentDone = 0;
	
	/** Previous value-pair. */
	private ValuePair previousValuePair = null;
	
	/** Current value-pair. */
	private ValuePair currentValuePair = null;
	
	/** Next value-pair. */
	private ValuePair nextValuePair = null;

	/** Reached end-of-file. */
	private boolean reachedEOF = false;

	/** The current file division Id */
	private String currentFileSectionId = "";

	/** Count lines read. */
	private long linesRead = 0;

	/** The current reader. */
	private BufferedReader reader = null;
	
	/**
	 * Creates a new instance of FileReaderSIF.
	 * Nothing else is initializes! To read anything from a file, a call to 
	 * open a file needs to be made (@see openFile).
	 */
	public FileReaderSIF() {
	}

	/**
	 * Creates a new instance of FileReaderSIF.
	 * If the method call to open the file throws an exception, the request will
	 * be ignored!
	 * @param file A SIF file.
	 */
	public FileReaderSIF(File file) {
		// A failed open is only logged. In that case reader stays null, so the read methods print
		// "File not open" instead of reading.
		try {
			openFile(file);
		} catch (IOException e) {
			System.out.println("ERROR [FileReaderSIF:<constructor>] Exception occurred while opening a file " + file.getName());
		}
	}

	/**
	 * Opens a new file path and initializes the reader.
	 * @param filePath The path to a SIF file.
	 * @throws IOException Exception encountered while initializing the reader.
	 */
	public void openFile(String filePath) throws IOException {
		File file = new File(filePath);
		openFile(file);
	}
	
	/**
	 * Opens a new file and initializes the reader.
	 * @param file A SIF file.
	 * @throws IOException Exception encountered while initializing the reader.
	 */
	public void openFile(File file) throws IOException {
		prereadFile(file);
		
		reader = new BufferedReader(new FileReader(file));
		
		initReader();
	}

	/**
	 * Closes the file.
	 * @throws IOException Encountered error closing file.
	 */
	public void closeFile() throws IOException {
		// Resets only the line count. The value pairs, section id and EOF flag keep their last
		// values.
		linesRead = 0;
		reader.close();
		reader = null;
	}
	
	/**
	 * Initializes the line reader,
	 *
	 */
	private void initReader() throws IOException {
		String line = reader.readLine();
		// For an empty file the next pair stays null, so the first readNextLine returns null and
		// sets EOF.
		if (line != null) {
			nextValuePair = new ValuePair(line);
		} else {
			System.out.println("ERROR [FileReaderSIF:initReader] Error initializing reader");
		}
	}
	
	/**
	 * Counts the lines of the file, used to estimate the reading progress.
	 * @param file The file to be preread.
	 */
	private void prereadFile(File file) {
		try {
			reader = new BufferedReader(new FileReader(file));
			
			// Starts at 1 and also counts the final null read, so a 3-line file gives 4 and an
			// empty file gives 1.
			long lines = 1;
			
			String line = reader.readLine();
			while (line != null) {
				line = reader.readLine();
				lines++;
			}
			reader.close();
			
			totalNumberOfLines = lines;
		} catch (Exception e) {
		    System.out.println("Automatically Generated Exception Log(FileReaderSIF.java,110)[" + e.getClass() + "]: " + e.getMessage());
		    e.printStackTrace();
		}
	}

	/**
	 * Get an estimated progress percentage
	 * @return The progress in an overall progressbar
	 */
	public int getProgressPercentage() {
		// Example: after 2 reads with a total of 4, the result is 2 / 4 * 100 = 50.
		return Math.round(((0f + (1f * getCurrentLineNumber()) / (totalNumberOfLines * 1f)) * 100f));
	}
	
	/**
	 * Check if the progress percentage since the last read is has changed.
	 * @return If the progress has changed, ie. changed by at least 1 percent since the last read.
	 */
	public boolean progressChanged() {
		// Stores the new value, so it returns true only once per whole-percent step. Callers can
		// use it to update a progress bar only when the value changes.
		if (getProgressPercentage() != percentDone) {
			percentDone = getProgressPercentage();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks if the second character of a key element is a digit (like "12.409.$").
	 * @param keyElement A line read from the SIF file.
	 * @return If the second character is a number.
	 */
	public static boolean isNumberedKey(String keyElement) {
		// Example: for "12.409.$", charAt(1) is '2', which parses. The key must have at least two
		// characters, because only NumberFormatException is caught.
		boolean isNumberedKey = false;
		
		try {
			Float.parseFloat(keyElement.charAt(1) + "");
			
			isNumberedKey = true;
		} catch (NumberFormatException e) {
		    // not a number
		}
		
		return isNumberedKey;
	}
	
	/**
	 * Reads the next line and retrieves the key element. Peeks ahead and also
	 * saves the previous value-pair.
	 * @return The key element.
	 * @throws IOException File io fails.
	 */
	public ValuePair readNextLine() throws IOException {
		if (reader != null) {
			// Reads one line ahead. This new line becomes the next pair, and the line read on the
			// previous call becomes the current pair.
			String line = reader.readLine();
	
			// Set current line count
			linesRead++;

			// Shift pairs!
			previousValuePair = currentValuePair;
			// Once EOF is reached, each further call shifts null into the current pair and returns
			// null.
			currentValuePair = nextValuePair;
	
			if (line != null) {
				nextValuePair = new ValuePair(line);
			} else {
				if(isDebugMode) {
					System.out.println("[SIFReader:readNextLine] *** Reader reached EOF on Line " + linesRead + " *** ");
				}
				
				nextValuePair = null;
				reachedEOF = true;
			}
			
			// If the file section changed, update the section id
			if (currentValuePair != null) {
				// An FI line updates the section id only when it becomes current, not while it is
				// merely the peeked next pair.
				if(currentValuePair.keyMatches("FI")) {
					currentFileSectionId = currentValuePair.getValue();
				}
			}
			
			if(isDebugMode) {
				System.out.println("[FileReaderSIF:readNextLine] Current line vp=" + currentValuePair + 
						" (next=" + nextValuePair + ")");
			}
		}
		else {
			System.out.println("[FileReaderSIF:readNextLine] File not open");
		}

		return currentValuePair;
	}
	
	/**
	 * Re-Read the previous line. Re-assigns the current and previous value pairs to match the previous.
	 */
	public void readBackOneLine() {
		if (reader != null) {
			// Only one step back is possible. The previous pair is cleared, so a second call in a
			// row leaves the current pair null. The underlying file position does not move.
			nextValuePair = currentValuePair;
			currentValuePair = previousValuePair;
			previousValuePair = null;
		}
		else {
			System.out.println("[SIFReader:readBackOneLine] File not open");
		}
	}
	
	
	/**
	 * Reads the next line and returns its value if it is a file division header (FD).
	 * 
	 * @param typeOfFileDivision The 'type' of file division (currently not used).
	 * @return The FileDivisionID that was read, or null.
	 * @throws IOException
	 */
	public String skipToFileDivisionId(String typeOfFileDivision) throws IOException {
		// The value we're interested in
		String value = null;
		
		String typeOfFileDivisionId = "00.234.$";
		
		if (reader != null) {
			if (typeOfFileDivisionId != null) {
				ValuePair vp = readNextLine();
				// Consumes exactly one line whether or not it is an FD line, and returns null when
				// it is not.
				if (vp != null && vp.keyMatches("FD")) {
					value = vp.getValue();
				}
			}
		} else {
			System.out.println("[FileReaderSIF:skipToFileDivisionId] File not open");
		}
		
		return value;
	}
	
	/**
	 * Skips forward to the line with the given tag key and returns its value.
	 * If the current line already has the tag key, or is a protocol (PO) or
	 * order (ON) note, the current value is returned.
	 * 
	 * @param tagKey The key to skip to.
	 * @return The value in the tagKey line string representation.
	 * @throws IOException
	 */
	public String skipToTagKey(String tagKey) throws IOException {
		String value = null;
		ValuePair vp = null;
		
		if (reader != null) {
			
			if(currentValuePair == null){
				System.out.println("[FileReaderSIF:skipToTagKey] Current Value Pair is null. Prev: " + previousValuePair + ", Next: " + nextValuePair + "; EOF: " + reachedEOF);				
			}
			

			// The current line counts as found if it carries tagKey or is a PO or ON line. In that
			// case its value is returned and nothing is read.
			if (currentValuePair != null && (currentValuePair.keyMatches(tagKey) || currentValuePair.keyMatches("PO")
					|| currentValuePair.keyMatches("ON"))) {
				value = currentValuePair.getValue();
			} else {
				vp = readNextLine();
			}

			// The matching line stays current, so calling again with the same key returns it again
			// without advancing. Hitting EOF first returns null.
			while (vp != null && value == null) {
				if(vp.keyMatches(tagKey)) {
					value = vp.getValue();
				} 
				if(value == null) {
					vp = readNextLine();
				}
			}
		} else {
			System.out.println("[FileReaderSIF:skipToTagKey] File not open");
		}
		
		return value;
	}

	/**
	 * Checks the next value pair for the provided key, if it matches, reads on and
	 * returns its value
	 *
	 * @param key The requested key.
	 * @return The retrieved value.
	 * @throws IOException Read error.
	 */
	public String getNextValueForKey(String key) throws IOException {
		// Returns "" rather than null when there is no next line or its key differs. In that case
		// nothing is consumed.
		String value = "";

		if (reader != null) {
			if (nextValuePair != null) {
				if (nextValuePair.getKey().equalsIgnoreCase(key)) {
					value = readNextLine().getValue();
				}
			}
		} else {
			System.out.println("[FileReaderSIF:getNextValueForKey] File not open");
		}

		return value;
	}
	
	/**
	 * Get the next item.
	 * @return String of next key.
	 */
	public String getPreviewKey() {
		// Returns "" when no file is open or there is no next line.
		String value = "";
		
		if (reader != null && nextValuePair != null) {
			value = nextValuePair.getKey();
		}
		
		return value;
	}
	
	/**
	 * Get next value.
	 * @return The value
	 */
	public String getPreviewValue() {
		String value = "";
		
		if (reader != null && nextValuePair != null) {
			value = nextValuePair.getValue();
		}
		
		return value;
	}
	
	/**
	 * Checks the File Section Id against the current file section id.
	 * @param checkID The ID to compare to.
	 * @return If the file section id matches the provided id.
	 */
	public boolean checkFileDivisionId(String checkID) {
		// The comparison ignores case. The id is "" until the first FI line becomes current.
		return currentFileSectionId.equalsIgnoreCase(checkID);
	}
	
	/**
	 * Parse a line into KeyValuePair. Line must be in the format "key=value".
	 * @param line The line to parse.
	 * @return The ValuePair.
	 */
	public ValuePair parseValuePair(String line) { 
		ValuePair vp = null;
		StringTokenizer tokenizer = new StringTokenizer(line, "=");
		
		// Only exactly two tokens are accepted. Empty tokens are skipped, so "a==b" gives two,
		// "=b" gives one and "a=b=c" gives three. Rejected lines return null.
		if (tokenizer.countTokens() < 3 && tokenizer.countTokens() >= 2) {
			vp = new ValuePair(tokenizer.nextToken(), tokenizer.nextToken());
		} else {
			System.out.println("ERROR [FileReaderSIF:parseValuePair] Not a valid value-pair string: '" + line + "'. # of tokens: " + tokenizer.countTokens());
		}
		
		return vp;
	}


	/**
	 * Skips to the tagKey line whose value equals the given parent value and
	 * returns the value of the following line if it has the value key.
	 * For example, with tagKey 06.022.$ and value key 01.028.$ (width),
	 * this returns the width value for the given parent value.
	 */
	protected String getValueForDoubleKeyPair(String tagKey, String parentValue, String valueKey)
			throws IOException {
		String value = null;
		String parentValue1 = null;
		ValuePair vp = null;
		// go until we find the tagKey with the given parentValue
		while (value == null) {
			
			// A non-matching tagKey line stays current, and skipToTagKey would return it again at
			// once. Reading one line past it is what moves the search on.
			parentValue1 = skipToTagKey(tagKey);
			
			if (parentValue1 != null && parentValue.equalsIgnoreCase(parentValue1))
			{
				// The line read here becomes current. If it lacks valueKey, the next search starts
				// from it.
				vp = readNextLine();
				
				if (vp == null) {
					break;
				}
				
				if (vp.keyMatches(valueKey)) {
					value = vp.getValue();
				} 
				
			} else {
			    //not found, keep looking
				if (readNextLine() == null) {
					break;
				}
			}
			
		}
		
		return value;
		
	}

	/**
	 * Prints info about the current line to the console.
	 */
	public void printCurrentDataSet() {
		System.out.println("Current: " + currentValuePair + "; Next: " + nextValuePair + "; Prev: " + previousValuePair + "; FI: " + this.currentFileSectionId + "; EOF: " + reachedEOF);
	}

	/**
	 * Get the current line number.
	 * @return The line count.
	 */
	public long getCurrentLineNumber() {
		return linesRead;
	}

	/**
	 * Get the Current file Section Id
	 * @return The ID
	 */
    public String getCurrentFileSectionId() {
        return currentFileSectionId;
    }

    /**
     * Set the current file section id.
     * @param currentFI New Id.
     */
    public void setCurrentFileSectionId(String currentFI) {
        currentFileSectionId = currentFI;
    }
    
    /**
     * Is the reader at EOF?
     * @return True or false
     */
    public boolean isEOF() {
    	return reachedEOF;
    }
}
